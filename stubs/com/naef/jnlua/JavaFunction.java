// Stand-in for JNLua's JavaFunction (JNLua is not served): a Java function that Lua can call.
package com.naef.jnlua;

public interface JavaFunction
{
    /**
     * Called from Lua with the arguments at stack indexes 1..n. Returns how many values on top of
     * the stack are handed back to Lua.
     */
    int invoke(LuaState L);
}
