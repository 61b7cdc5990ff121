/*
 * Keeps six shared static display strings that other code can read and set, with Default putting
 * each back to its starting value.
 */
package com.android.itransport.classes;

public class GlobalViewText {
    public static String CodeActivityResponseText = "";
    public static String CodeActivityErrorText = "";
    public static String CodeActivityRightUnderTimesText = "(00:00:00) GPS:(00:00:00)";
    public static String CodeActivityRightUnderVervoertjesText = "(00:00:00)";
    public static String CodeActivityRightUnderLastGpsText = "(00:00:00)";
    public static String CodeActivityDebugText = "";

    /**
     * Default repeats the field initialisers, so a start value changed in one place must be
     * changed in the other.
     */
    public static void Default() {
        CodeActivityResponseText = "";
        CodeActivityErrorText = "";
        CodeActivityRightUnderTimesText = "(00:00:00) GPS:(00:00:00)";
        CodeActivityDebugText = "";
        CodeActivityRightUnderVervoertjesText = "(00:00:00)";
        CodeActivityRightUnderLastGpsText = "(00:00:00)";
    }
}
