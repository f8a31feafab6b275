// Stand-in for the share SDK's global switches (com.umeng.socialize.Config).
package com.umeng.socialize;

public class Config {
    /** Whether the SDK shows its own progress dialog; this stand-in shows none either way. */
    public static boolean dialogSwitch = true;
}
