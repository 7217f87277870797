// Stand-in for JNLua's LuaState (JNLua is not served): a real Lua 5.2 state on LuaJ that keeps
// JNLua's stack rules for the members that this project calls, and no others.
package com.naef.jnlua;

import org.luaj.vm2.Globals;
import org.luaj.vm2.LuaError;
import org.luaj.vm2.LuaTable;
import org.luaj.vm2.LuaValue;
import org.luaj.vm2.Varargs;
import org.luaj.vm2.lib.VarArgFunction;
import org.luaj.vm2.lib.jse.JsePlatform;

import java.util.ArrayList;
import java.util.List;

public class LuaState
{
    public static final int REGISTRYINDEX = -10000;

    private final Globals globals = JsePlatform.standardGlobals();
    private final LuaTable registry = new LuaTable();
    private int lastRef = 0;
    /** The stack of the Java function that Lua is calling now, or the host's own stack. */
    private List<LuaValue> stack = new ArrayList<LuaValue>();

    // Stack access

    private LuaValue get(int index)
    {
        if (index == REGISTRYINDEX)
        {
            return registry;
        }
        int position = index > 0 ? index - 1 : stack.size() + index;
        return position >= 0 && position < stack.size() ? stack.get(position) : LuaValue.NONE;
    }

    private void push(LuaValue value)
    {
        stack.add(value);
    }

    private LuaValue popValue()
    {
        return stack.remove(stack.size() - 1);
    }

    public void pop(int count)
    {
        for (int i = 0; i < count; i++)
        {
            popValue();
        }
    }

    public void pushValue(int index)
    {
        push(get(index));
    }

    /** Moves the top value to the given index, shifting the values above it up. */
    public void insert(int index)
    {
        int position = index > 0 ? index - 1 : stack.size() + index;
        stack.add(position, popValue());
    }

    public void pushNil()
    {
        push(LuaValue.NIL);
    }

    public void pushBoolean(boolean b)
    {
        push(LuaValue.valueOf(b));
    }

    public void pushNumber(double n)
    {
        push(LuaValue.valueOf(n));
    }

    public void pushString(String s)
    {
        push(s == null ? LuaValue.NIL : LuaValue.valueOf(s));
    }

    public void pushJavaFunction(JavaFunction function)
    {
        push(toLua(function));
    }

    private LuaValue toLua(final JavaFunction function)
    {
        return new VarArgFunction()
        {
            @Override
            public Varargs invoke(Varargs args)
            {
                // The function gets a stack of its own, holding its arguments at 1..n.
                List<LuaValue> callerStack = stack;
                stack = new ArrayList<LuaValue>();
                for (int i = 1; i <= args.narg(); i++)
                {
                    stack.add(args.arg(i));
                }
                try
                {
                    int count = function.invoke(LuaState.this);
                    List<LuaValue> results = stack.subList(stack.size() - count, stack.size());
                    return LuaValue.varargsOf(results.toArray(new LuaValue[count]));
                }
                catch (LuaError ex)
                {
                    throw ex;
                }
                catch (RuntimeException ex)
                {
                    throw new LuaError(ex);
                }
                finally
                {
                    stack = callerStack;
                }
            }
        };
    }

    public void newTable()
    {
        push(new LuaTable());
    }

    // Type checks and conversions

    public LuaType type(int index)
    {
        int type = get(index).type();
        return type < 0 ? null : LuaType.values()[type];
    }

    public boolean isNoneOrNil(int index)
    {
        return get(index).isnil();
    }

    public boolean isBoolean(int index)
    {
        return get(index).isboolean();
    }

    public boolean isNumber(int index)
    {
        return get(index).isnumber();
    }

    public boolean isTable(int index)
    {
        return get(index).istable();
    }

    public boolean isFunction(int index)
    {
        return get(index).isfunction();
    }

    public boolean toBoolean(int index)
    {
        return get(index).toboolean();
    }

    public int toInteger(int index)
    {
        return get(index).toint();
    }

    public double toNumber(int index)
    {
        return get(index).todouble();
    }

    public String toString(int index)
    {
        LuaValue value = get(index);
        return value.isstring() ? value.tojstring() : null;
    }

    // Argument checks, raising a Lua error that names the argument

    private LuaError argumentError(int index, String expected)
    {
        LuaValue value = get(index);
        String actual = value == LuaValue.NONE ? "no value" : value.typename();
        return new LuaError("bad argument #" + index + " (" + expected + " expected, got " + actual + ")");
    }

    public boolean checkBoolean(int index)
    {
        if (!isBoolean(index))
        {
            throw argumentError(index, "boolean");
        }
        return toBoolean(index);
    }

    public double checkNumber(int index)
    {
        LuaValue number = get(index).tonumber();
        if (number.isnil())
        {
            throw argumentError(index, "number");
        }
        return number.todouble();
    }

    public String checkString(int index)
    {
        String s = toString(index);
        if (s == null)
        {
            throw argumentError(index, "string");
        }
        return s;
    }

    // Tables

    /** Pops a key and pushes the next key and value of the table at index; false at the end. */
    public boolean next(int index)
    {
        LuaValue table = get(index);
        Varargs entry = table.next(popValue());
        if (entry.arg1().isnil())
        {
            return false;
        }
        push(entry.arg1());
        push(entry.arg(2));
        return true;
    }

    public void getField(int index, String key)
    {
        push(get(index).get(key));
    }

    /** Pops a value and stores it under key in the table at index. */
    public void setField(int index, String key)
    {
        LuaValue table = get(index);
        table.set(key, popValue());
    }

    public void rawGet(int index, int key)
    {
        push(get(index).rawget(key));
    }

    /** Pops a value and keeps it in the table at index under a new number, which it returns. */
    public int ref(int index)
    {
        LuaValue table = get(index);
        LuaValue value = popValue();
        if (value.isnil())
        {
            return -1;
        }
        // Numbers freed by unref are never handed out again in this stub, unlike Lua's luaL_ref,
        // which reuses freed references.
        table.rawset(++lastRef, value);
        return lastRef;
    }

    public void unref(int index, int ref)
    {
        get(index).rawset(ref, LuaValue.NIL);
    }

    /**
     * Makes a table of the functions, sets package.loaded[moduleName] to it and leaves it on the
     * stack.
     */
    public void register(String moduleName, NamedJavaFunction[] functions)
    {
        LuaTable module = new LuaTable();
        for (NamedJavaFunction function : functions)
        {
            module.set(function.getName(), toLua(function));
        }
        globals.get("package").get("loaded").set(moduleName, module);
        push(module);
    }

    // Chunks and calls

    /** Compiles a chunk and pushes it as a function. */
    public void load(String chunk, String chunkName)
    {
        // A chunk that fails to compile throws LuaJ's LuaError in this stub, unlike JNLua, which
        // throws LuaSyntaxException.
        push(globals.load(chunk, chunkName));
    }

    /**
     * Pops a function and its nargs arguments, calls it, and pushes nresults results, or all of
     * them when nresults is -1.
     */
    public void call(int nargs, int nresults)
    {
        LuaValue[] args = new LuaValue[nargs];
        for (int i = nargs - 1; i >= 0; i--)
        {
            args[i] = popValue();
        }
        // A Lua error in the call leaves as LuaJ's LuaError in this stub, unlike JNLua, which
        // throws LuaRuntimeException.
        Varargs results = popValue().invoke(LuaValue.varargsOf(args));
        int count = nresults < 0 ? results.narg() : nresults;
        for (int i = 1; i <= count; i++)
        {
            push(results.arg(i));
        }
    }
}
