package plugin.appnext;

import com.ansca.corona.CoronaLua;
import com.ansca.corona.CoronaRuntime;
import com.ansca.corona.CoronaRuntimeTask;
import com.ansca.corona.CoronaRuntimeTaskDispatcher;
import com.naef.jnlua.LuaState;

/**
 * Sends ad events to the Lua listener that init stored. Each event is named LuaLoader.EVENT_NAME
 * and carries the ad's key and a phase; an error event also carries isError = true and the
 * message. While no runtime or no listener is held, an event is dropped.
 */
public class PluginAppnextAdsEventHelper
{
    /**
     * These strings reach Lua as event.phase, and the tests compare them as written, so renaming
     * one changes what listeners receive.
     */
    static final String PHASE_LOADED = "loaded";
    static final String PHASE_OPENED = "opened";
    static final String PHASE_CLICKED = "clicked";
    static final String PHASE_CLOSED = "closed";
    static final String PHASE_VIDEO_ENDED = "videoEnded";
    static final String PHASE_ERROR = "error";

    // Set by LuaLoader.onLoaded.
    CoronaRuntime runtime = null;
    // The Lua registry reference of the listener, or CoronaLua.REFNIL while none is held.
    int adListener = CoronaLua.REFNIL;

    void sendAdLoadedCallback(String adKey)
    {
        sendEvent(adKey, PHASE_LOADED, null);
    }

    void sendAdOpenedCallback(String adKey)
    {
        sendEvent(adKey, PHASE_OPENED, null);
    }

    void sendAdClickedCallback(String adKey)
    {
        sendEvent(adKey, PHASE_CLICKED, null);
    }

    void sendAdClosedCallback(String adKey)
    {
        sendEvent(adKey, PHASE_CLOSED, null);
    }

    void sendVideoEndedCallback(String adKey)
    {
        sendEvent(adKey, PHASE_VIDEO_ENDED, null);
    }

    void sendAdErrorCallback(String adKey, String message)
    {
        sendEvent(adKey, PHASE_ERROR, message);
    }

    /**
     * Dispatches the event on the runtime's Lua thread. The errorMessage goes only with the error
     * phase.
     */
    private void sendEvent(final String adKey, final String phase, final String errorMessage)
    {
        // Checked before a task is queued. Without a runtime there is no dispatcher, and without a
        // listener the event is dropped rather than kept for a later init.
        if (runtime == null || adListener == CoronaLua.REFNIL)
        {
            return;
        }

        new CoronaRuntimeTaskDispatcher(runtime).send(new CoronaRuntimeTask()
        {
            @Override
            public void executeUsing(CoronaRuntime runtime)
            {
                // The listener may have been released since the event was sent.
                if (adListener == CoronaLua.REFNIL)
                {
                    return;
                }

                LuaState L = runtime.getLuaState();
                CoronaLua.newEvent(L, LuaLoader.EVENT_NAME);

                // Each value is pushed above the event table, so setField(-2, ...) stores it in
                // that table and pops the value.
                L.pushString(adKey);
                L.setField(-2, "adKey");
                L.pushString(phase);
                L.setField(-2, "phase");

                // Other phases set no isError, so Lua reads nil there, not false.
                if (PHASE_ERROR.equals(phase))
                {
                    L.pushBoolean(true);
                    L.setField(-2, "isError");
                    L.pushString(errorMessage);
                    L.setField(-2, "message");
                }

                // Asks for no results, so nothing the listener returns stays on the stack.
                CoronaLua.dispatchEvent(L, adListener, 0);
            }
        });
    }
}
