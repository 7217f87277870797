// Stand-in for the Corona runtime's CoronaLua (the engine is not served): listener references and
// event dispatch on a LuaState.
package com.ansca.corona;

import com.naef.jnlua.LuaState;

public final class CoronaLua
{
    public static final int REFNIL = -1;

    /** True for a function, or for a table with a field named eventName. */
    public static boolean isListener(LuaState L, int index, String eventName)
    {
        if (L.isFunction(index))
        {
            return true;
        }
        if (!L.isTable(index))
        {
            return false;
        }
        L.getField(index, eventName);
        boolean hasField = !L.isNoneOrNil(-1);
        L.pop(1);
        return hasField;
    }

    public static int newRef(LuaState L, int index)
    {
        L.pushValue(index);
        return L.ref(LuaState.REGISTRYINDEX);
    }

    public static void deleteRef(LuaState L, int ref)
    {
        if (ref != REFNIL)
        {
            L.unref(LuaState.REGISTRYINDEX, ref);
        }
    }

    /** Pushes an event table whose name field is eventName. */
    public static void newEvent(LuaState L, String eventName)
    {
        L.newTable();
        L.pushString(eventName);
        L.setField(-2, "name");
    }

    /**
     * Pops the event table on top of the stack and calls the listener with it: a function as
     * listener(event), a table as listener[event.name](listener, event).
     */
    public static void dispatchEvent(LuaState L, int listenerRef, int nresults)
    {
        L.rawGet(LuaState.REGISTRYINDEX, listenerRef);
        L.insert(-2);
        if (!L.isTable(-2))
        {
            L.call(1, nresults);
            return;
        }
        L.getField(-1, "name");
        String eventName = L.toString(-1);
        L.pop(1);
        L.getField(-2, eventName);
        L.insert(-3);
        L.call(2, nresults);
    }
}
