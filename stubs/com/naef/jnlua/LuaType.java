// Stand-in for JNLua's LuaType (JNLua is not served): the Lua value types, in Lua's own order.
package com.naef.jnlua;

public enum LuaType
{
    NIL, BOOLEAN, LIGHTUSERDATA, NUMBER, STRING, TABLE, FUNCTION, USERDATA, THREAD;

    public String displayText()
    {
        return name().toLowerCase();
    }
}
