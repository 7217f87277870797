// Stand-in for the Corona runtime's CoronaRuntimeListener (the engine is not served): hears the
// runtime's life cycle. This stand-in tells onLoaded and onExiting.
package com.ansca.corona;

public interface CoronaRuntimeListener
{
    void onLoaded(CoronaRuntime runtime);

    void onStarted(CoronaRuntime runtime);

    void onSuspended(CoronaRuntime runtime);

    void onResumed(CoronaRuntime runtime);

    void onExiting(CoronaRuntime runtime);
}
