// Stand-in for the Corona runtime (the engine is not served): it holds the LuaState, runs a Lua
// file, and resolves require "plugin.NAME" as the engine does, by creating plugin.NAME.LuaLoader
// and calling its invoke with the module name as argument 1. The host that starts it hands it the
// Android application and exits it when done.
package com.ansca.corona;

import android.content.Context;

import com.naef.jnlua.JavaFunction;
import com.naef.jnlua.LuaState;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

public class CoronaRuntime
{
    private final LuaState luaState = new LuaState();

    public CoronaRuntime(Context applicationContext)
    {
        CoronaEnvironment.applicationContext = applicationContext;
        luaState.load("table.insert(package.searchers, ...)", "=plugins");
        luaState.pushJavaFunction(new JavaFunction()
        {
            @Override
            public int invoke(LuaState L)
            {
                String moduleName = L.checkString(1);
                if (!moduleName.startsWith("plugin."))
                {
                    L.pushString("\n\tno plugin '" + moduleName + "'");
                    return 1;
                }
                try
                {
                    Class<?> loader = Class.forName(moduleName + ".LuaLoader");
                    L.pushJavaFunction((JavaFunction) loader.getDeclaredConstructor().newInstance());
                }
                catch (ReflectiveOperationException ex)
                {
                    Throwable cause = ex.getCause() != null ? ex.getCause() : ex;
                    L.pushString("\n\tno plugin '" + moduleName + "': " + cause);
                }
                return 1;
            }
        });
        luaState.call(1, 0);
        CoronaEnvironment.loaded(this);
    }

    public LuaState getLuaState()
    {
        return luaState;
    }

    public void runFile(String path) throws IOException
    {
        String chunk = new String(Files.readAllBytes(Paths.get(path)), StandardCharsets.UTF_8);
        luaState.load(chunk, "@" + path);
        luaState.call(0, 0);
    }

    public void exit()
    {
        CoronaEnvironment.exiting(this);
    }
}
