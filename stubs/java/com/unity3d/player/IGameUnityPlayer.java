/*
 * Stand-in for the engine's native side as the Java side sees it. The engine library
 * (stubs/jni/lilithgame.c) hands every native call here: each is printed as "native <- …" and kept,
 * so the console and tests can read what the engine received, the calls of the privacy guard it
 * holds until the player agrees included.
 */
package com.unity3d.player;

import java.util.ArrayList;
import java.util.List;

public class IGameUnityPlayer {
    private static final List<String> sCalls = new ArrayList<>();

    public static void enableGuardBeforeConsent() {
        nativeCall("guardBeforeConsent", new String[0]);
    }

    public static void notifyPrivacyAgreed() {
        nativeCall("privacyAgreed", new String[0]);
    }

    /**
     * One call into the engine. msgCallback prints as its message number and the strings after
     * it, trailing empty ones dropped; other calls print as their name and all their arguments.
     * Lua calls answer 0.
     */
    public static synchronized int nativeCall(String name, String[] args) {
        List<String> parts = new ArrayList<>();
        if (!name.equals("msgCallback")) {
            parts.add(name);
        }
        for (String arg : args) {
            parts.add(arg == null ? "null" : arg);
        }
        while (name.equals("msgCallback") && parts.size() > 1 && parts.get(parts.size() - 1).isEmpty()) {
            parts.remove(parts.size() - 1);
        }
        String line = String.join(" ", parts);
        sCalls.add(line);
        System.out.println("native <- " + line);
        return 0;
    }

    /**
     * What the engine has received so far, oldest first.
     */
    public static synchronized List<String> received() {
        return new ArrayList<>(sCalls);
    }

    public static synchronized void clearReceived() {
        sCalls.clear();
    }
}
