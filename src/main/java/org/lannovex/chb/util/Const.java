/*
 * Shared app-wide settings and constants: a mutable debug flag, a database path, default values
 * and an integer-to-string lookup map.
 */
package org.lannovex.chb.util;

import java.util.HashMap;

public class Const {

    /**
     * Read by Util.log, which prints nothing while this is false.
     */
    public static boolean DEBUG = false;
    public static String DB_PATH = "";
    public static final int UNDEFINED = -1;
    public static final int DEFAULT_CHAPTER = 1;
    public static final int DEFAULT_VERSE_NUMBER = 1;
    public static final int DEFAULT_TYPEFACE = 0;
    public static final int HINDI_TYPEFACE = 1;
    public static HashMap<Integer, String> hindiAsciiUnicodeVal =
            new HashMap<Integer, String>();

}
