/*
 * The concrete bridge class; its public no-argument constructor lets it be created by reflection.
 */
package com.solravik.igame;

/**
 * The bridge that IJavaInterface.getInstance() loads by name.
 */
public class JavaInterface extends IJavaInterface {
    public JavaInterface() {
    }

    /**
     * This build carries no Firebase.
     */
    public static String ISFirebaseEnabled() {
        // The answer is text, not a boolean.
        return "false";
    }
}
