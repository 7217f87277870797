// Stand-in for the Corona runtime's CoronaEnvironment (the engine is not served): the application
// that the host hands in, and the runtime listeners.
package com.ansca.corona;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public final class CoronaEnvironment
{
    static Context applicationContext;
    private static CoronaRuntime loadedRuntime;
    private static final List<CoronaRuntimeListener> listeners = new ArrayList<CoronaRuntimeListener>();

    public static Context getApplicationContext()
    {
        return applicationContext;
    }

    /** A listener added while a runtime is loaded hears onLoaded at once. */
    public static void addRuntimeListener(CoronaRuntimeListener listener)
    {
        listeners.add(listener);
        if (loadedRuntime != null)
        {
            listener.onLoaded(loadedRuntime);
        }
    }

    static void loaded(CoronaRuntime runtime)
    {
        loadedRuntime = runtime;
        for (CoronaRuntimeListener listener : listeners)
        {
            listener.onLoaded(runtime);
        }
    }

    /** Tells the listeners onExiting; they end with the runtime. */
    static void exiting(CoronaRuntime runtime)
    {
        for (CoronaRuntimeListener listener : listeners)
        {
            listener.onExiting(runtime);
        }
        listeners.clear();
        loadedRuntime = null;
    }
}
