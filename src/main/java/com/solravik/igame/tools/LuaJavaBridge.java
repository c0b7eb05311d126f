/*
 * Native entry points into the engine's Lua runtime; Lua functions cross as int handles, with
 * fixed counts of string arguments.
 */
package com.solravik.igame.tools;

/**
 * Calls into the engine's Lua runtime; the engine library implements these.
 */
public class LuaJavaBridge {
    public static native int callLuaFunction(int luaFunction, String methodName, String p1, String p2, String p3, String p4, String p5);

    public static native int callLuaGlobalFunction(String functionName, String p1, String p2, String p3, String p4, String p5, String p6);

    public static native int retainLuaFunction(int luaFunction);

    public static native int releaseLuaFunction(int luaFunction);
}
