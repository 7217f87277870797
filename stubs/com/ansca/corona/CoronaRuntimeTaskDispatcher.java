// Stand-in for the Corona runtime's CoronaRuntimeTaskDispatcher (the engine is not served): runs a
// task on the runtime's Lua thread, which in this stand-in is the main looper's thread, where the
// host runs Lua.
package com.ansca.corona;

import android.os.Handler;
import android.os.Looper;

public class CoronaRuntimeTaskDispatcher
{
    private final CoronaRuntime runtime;

    public CoronaRuntimeTaskDispatcher(CoronaRuntime runtime)
    {
        this.runtime = runtime;
    }

    public void send(final CoronaRuntimeTask task)
    {
        new Handler(Looper.getMainLooper()).post(new Runnable()
        {
            @Override
            public void run()
            {
                task.executeUsing(runtime);
            }
        });
    }
}
