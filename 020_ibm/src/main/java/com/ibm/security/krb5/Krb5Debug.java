/*
 * Provides per-category debug output for Kerberos code. The static initializer reads a debug
 * property through a privileged action, and parseConfig turns its tokens into bits of a shared
 * static BitSet. updateDescription then builds the summary string that toString returns. Each
 * instance holds a prefix and a hex encoder, and its out and exception methods print only when on
 * reports the category's bit or the ALL bit as set. The bit set is static, so set, unset and any
 * failure caught inside an output method affect every instance; a caught failure replaces the set
 * with an empty one, which turns off all output.
 */
package com.ibm.security.krb5;

import com.ibm.misc.HexDumpEncoder;

import java.security.AccessController;
import java.util.BitSet;
import java.util.StringTokenizer;

public class Krb5Debug {

    private HexDumpEncoder hexEncoder;
    private String prefix;
    /**
     * These values index bits in enabledFlags and entries in flagNames. ALL and OFF are control
     * values rather than categories, and LAST is the upper bound that isValidFlag accepts.
     */
    public static final int ALL = 1;              // enable all flags
    public static final int OFF = 2;              // disable all debugging
    public static final int CCACHE = 3;           // Credentials cache
    public static final int AS = 4;
    public static final int CONFIG = 5;           // Configuration
    public static final int EXCEPTION = 6;        // Exceptions
    public static final int CRYPTO = 7;           // Cryptographic functions
    public static final int KTAB = 8;             // Key table
    public static final int KDC = 9;              // KDC
    public static final int RCACHE = 10;          // Replay cache
    public static final int TGS = 11;             // Ticket-granting service
    public static final int TOOL = 12;
    public static final int UTIL = 13;
    public static final int LAST = 13;
    /**
     * One more than LAST, so that index 13 fits both in the BitSet and in the 14-entry flagNames
     * array.
     */
    private static final int FLAG_COUNT = 14;
    /**
     * Masked text table read by position (indexes 0 to 38) for messages, description pieces and
     * the tokens parseConfig accepts; each entry is unmasked once, when the class loads.
     */
    private static final String[] decodedStrings = new String[] {
            decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars("")),
            decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars("")),
            decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars("")),
            decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars("")),
            decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars("")),
            decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars("")),
            decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars("")),
            decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars("")),
            decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars("")),
            decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars("")),
            decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars("")),
            decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars("")),
            decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars(""))
    };
    /**
     * Shared by all instances. Several paths swap in a new BitSet instead of clearing this one, so
     * a reader sees either the old set or the new set.
     */
    private static BitSet enabledFlags = new BitSet(FLAG_COUNT);
    /**
     * Raw value returned by DebugPropertyAction; null makes parseConfig turn all category output
     * off.
     */
    private static String debugProperty;
    private static String exitMessage;
    private static String description;
    /**
     * Indexed by flag value and put at the start of every line that out and exception print.
     */
    private static final String[] flagNames = new String[] {
            decodeString(decodeChars("")), decodeString(decodeChars("")),
            decodeString(decodeChars("")), decodeString(decodeChars("")),
            decodeString(decodeChars("")), decodeString(decodeChars("")),
            decodeString(decodeChars("")), decodeString(decodeChars("")),
            decodeString(decodeChars("")), decodeString(decodeChars("")),
            decodeString(decodeChars("")), decodeString(decodeChars("")),
            decodeString(decodeChars("")), decodeString(decodeChars(""))
    };

    static {
        // The steps must run in this order: parseConfig reads debugProperty, and updateDescription
        // reads the bits that parseConfig set.
        String usage = decodeString(decodeChars(""));
        try {
            exitMessage = usage;
            debugProperty = (String) AccessController.doPrivileged(new DebugPropertyAction());
            parseConfig();
            updateDescription();
        } catch (Exception exc) {
            // The fallback keeps only the KDC bit and drops the property. updateDescription is not
            // called here, so toString returns null if the failure came before that call had run.
            System.err.println(decodeString(decodeChars("")) + exc.toString());
            enabledFlags.set(KDC);
            debugProperty = null;
        }
    }

    public Krb5Debug() {
        this(null);
    }

    /**
     * A null prefix is stored as an empty string. prefix is assigned only here, so it is never
     * null afterwards and the prefix != null branches always take their first arm.
     */
    public Krb5Debug(String str) {
        hexEncoder = new HexDumpEncoder();
        if (str != null) {
            prefix = str;
        } else {
            prefix = "";
        }
    }

    /**
     * Output is formatted as flag name, prefix, space, thread name, space, message. The thread
     * name is left out only when the prefix contains it at an index above 0. With prefix "[main]"
     * and thread "main", indexOf gives 1, so the name is omitted; with prefix "main-x", indexOf
     * gives 0, so the name is still printed.
     */
    public void out(int i, String str) {
        String tname = Thread.currentThread().getName();
        
        try {
            // OFF and ALL are not categories, so they never print, even when the ALL bit is set.
            if (i == ALL || i == OFF){
                return;
            }
            
            if (on(i)) {
                String s;
                if (prefix != null) {                    
                    s = flagNames[i] + prefix + " " + (prefix.indexOf(tname) > 0 ? "" : tname) + " " + str;
                } else {
                    s = flagNames[i] + " " + (prefix.indexOf(tname) > 0 ? "" : tname) + " " + str;
                }
                
                System.out.println(s);
                System.out.flush();
            }
        } catch (Exception ex) {
            // Any failure while formatting or printing disables every category and refreshes the
            // description.
            System.out.println(decodedStrings[38] + ex.toString());
            enabledFlags = new BitSet(FLAG_COUNT);
            updateDescription();
        }
    }

    /**
     * Formats a byte array the same way as the String overload, using the hex dump from
     * HexDumpEncoder.encodeBuffer. A null array prints a fixed masked suffix after the flag name
     * instead.
     */
    public void out(int i, byte[] abyte0) {
        String tname = Thread.currentThread().getName();
        
        try {
            if (i == ALL || i == OFF){
                return;
            }
            
            if (on(i)) {
                String s;
                if (abyte0 != null) {
                    String s1 = hexEncoder.encodeBuffer(abyte0);
                    if (prefix != null) {                        
                        s = flagNames[i] + prefix + " " + (prefix.indexOf(tname) > 0 ? "" : tname) + " " + s1;
                    } else {
                        s = flagNames[i] + " " + (prefix.indexOf(tname) > 0 ? "" : tname) + " " + s1;
                    }
                } else if (prefix != null) {
                    s = flagNames[i] + prefix + decodedStrings[1];
                } else {
                    s = flagNames[i] + decodedStrings[2];
                }
                System.out.println(s);
                System.out.flush();
            }
        } catch (Throwable throwable) {
            // This catches Throwable rather than Exception, so even an Error raised during hex
            // encoding resets all flags.
            enabledFlags = new BitSet(FLAG_COUNT);
            updateDescription();
        }
    }

    void logBytes(int i, byte[] abyte0, String s) {
        out(i, abyte0);
    }

    public static boolean on() {
        // Checks bits 1 and 3 to 13 but not bit 2 (OFF). The OFF bit that parseConfig sets for a
        // missing property therefore does not count as enabled.
        return enabledFlags.get(1) || enabledFlags.get(9) || enabledFlags.get(3) || enabledFlags.get(5) || enabledFlags.get(6) || enabledFlags.get(7) || enabledFlags.get(4) || enabledFlags.get(11) || enabledFlags.get(8) || enabledFlags.get(10) || enabledFlags.get(13) || enabledFlags.get(12);
    }

    public static boolean on(int i) {
        // The ALL bit enables every category. No range check is made: BitSet.get throws for a
        // negative index and returns false for any index past the highest set bit.
        return enabledFlags.get(i) || enabledFlags.get(ALL);
    }

    /**
     * set(OFF) replaces the whole set, and values outside 1 to 13 are ignored. Nothing here calls
     * updateDescription, so toString keeps its previous text.
     */
    public synchronized void set(int i) {
        if (i == 2) {
            enabledFlags = new BitSet(FLAG_COUNT);
        } else if (isValidFlag(i)) {
            enabledFlags.set(i);
        }
    }
    
    private boolean isValidFlag(int i){
        if(i >= ALL && i <= LAST){
            return true;
        }else{            
            return false;
        }
    }

    /**
     * unset(OFF) has no effect, and unset(ALL) clears every bit, not only bit 1.
     */
    public void unset(int i) {
        if (i == 2) {
        } else if (i == 1) {
            enabledFlags = new BitSet(FLAG_COUNT);
        } else if (isValidFlag(i)) {
            enabledFlags.clear(i);
        }
    }

    @Override
    public String toString() {
        return description;
    }

    /**
     * Builds the text as the header plus one of three things: the ALL text, the off text when on()
     * is false, or one piece per set category in a fixed order. For example, with KDC (9) and
     * CONFIG (5) set, the result is header + decodedStrings[4] + decodedStrings[13].
     */
    private static synchronized void updateDescription() {
        String s = decodedStrings[3];
        if (enabledFlags.get(1)) {
            description = s + decodedStrings[5];
        } else {
            if (!on()) {
                description = s + decodedStrings[8];
            } else {
                StringBuffer stringbuffer = new StringBuffer(s);
                if (enabledFlags.get(9)) {
                    stringbuffer.append(decodedStrings[4]);
                }
                if (enabledFlags.get(5)) {
                    stringbuffer.append(decodedStrings[13]);
                }
                if (enabledFlags.get(6)) {
                    stringbuffer.append(decodedStrings[16]);
                }
                if (enabledFlags.get(3)) {
                    stringbuffer.append(decodedStrings[7]);
                }
                if (enabledFlags.get(4)) {
                    stringbuffer.append(decodedStrings[15]);
                }
                if (enabledFlags.get(11)) {
                    stringbuffer.append(decodedStrings[6]);
                }
                if (enabledFlags.get(7)) {
                    stringbuffer.append(decodedStrings[14]);
                }
                if (enabledFlags.get(8)) {
                    stringbuffer.append(decodedStrings[9]);
                }
                if (enabledFlags.get(10)) {
                    stringbuffer.append(decodedStrings[10]);
                }
                if (enabledFlags.get(13)) {
                    stringbuffer.append(decodedStrings[11]);
                }
                if (enabledFlags.get(12)) {
                    stringbuffer.append(decodedStrings[12]);
                }
                // A trailing space is turned into ']'; otherwise appending "" leaves the buffer as
                // it is.
                int i = stringbuffer.length() - 1;
                if (stringbuffer.charAt(i) == ' ') {
                    stringbuffer.setCharAt(i, ']');
                } else {
                    stringbuffer.append("");
                }
                description = stringbuffer.toString();
            }
        }
    }

    public void out(int flag, Exception ex) {
        if (ex == null) return;
        try {
            // Passing EXCEPTION prints whatever the bits say, because that test comes before
            // on(flag). Only the exception's toString is printed.
            if (flag == EXCEPTION || on(flag)) {
                System.out.println(ex.toString());
                System.out.flush();
            }
        } catch (Exception e) {
            System.out.println(decodedStrings[0] + e.toString());
            enabledFlags = new BitSet(FLAG_COUNT);
            updateDescription();
        }
    }

    /**
     * Uses the same print condition as out(int, Exception). The header goes to standard output,
     * while printStackTrace writes the trace to standard error. A flag outside 0 to 13 makes the
     * flagNames lookup throw inside the try, which turns all debugging off.
     */
    public void exception(int flag, Exception ex) {
        if (ex == null) return;
        try {
            if (flag == EXCEPTION || on(flag)) {
                String header;
                if (prefix != null) {
                    header = flagNames[flag] + prefix;
                } else {
                    header = flagNames[flag];
                }
                System.out.println(header);
                ex.printStackTrace();
                System.out.flush();
            }
        } catch (Exception e) {
            System.out.println(decodedStrings[37] + e.toString());
            enabledFlags = new BitSet(FLAG_COUNT);
            updateDescription();
        }
    }

    private static void parseConfig() {
        // With no property, only OFF is set; on() ignores that bit, so nothing prints.
        if (debugProperty == null) {
            enabledFlags.set(OFF);
            return;
        }
        Object excFlag = null;
        // Tokens are split on the delimiter characters in entry 27 and compared without regard to
        // case. Unknown tokens are skipped.
        StringTokenizer strS = new StringTokenizer(debugProperty, decodedStrings[27]);
        while (strS.hasMoreTokens()) {
            String tok = strS.nextToken();
            if (tok.equalsIgnoreCase(decodedStrings[17])) {
                // This token clears any flags set by earlier tokens and stops parsing, so later
                // tokens are never read.
                enabledFlags = new BitSet(FLAG_COUNT);
                break;
            }
            if (tok.equalsIgnoreCase(decodedStrings[29])) {
                // The ALL token also stops parsing, because ALL already covers every category.
                enabledFlags.set(ALL);
                break;
            }
            if (tok.equalsIgnoreCase(decodedStrings[36])) {
                enabledFlags.set(KDC);
                continue;
            }
            if (tok.equalsIgnoreCase(decodedStrings[22])) {
                enabledFlags.set(CCACHE);
                continue;
            }
            if (tok.equalsIgnoreCase(decodedStrings[24])) {
                enabledFlags.set(4);
                continue;
            }
            if (tok.equalsIgnoreCase(decodedStrings[18])) {
                enabledFlags.set(TGS);
                continue;
            }
            if (tok.equalsIgnoreCase(decodedStrings[31])) {
                enabledFlags.set(CRYPTO);
                continue;
            }
            if (tok.equalsIgnoreCase(decodedStrings[33])
                    || tok.equalsIgnoreCase(decodedStrings[32])) {
                enabledFlags.set(CONFIG);
                continue;
            }
            if (tok.equalsIgnoreCase(decodedStrings[19])) {
                enabledFlags.set(KTAB);
                continue;
            }
            if (tok.equalsIgnoreCase(decodedStrings[26])
                    || tok.equalsIgnoreCase(decodedStrings[28])) {
                enabledFlags.set(EXCEPTION);
                continue;
            }
            if (tok.equalsIgnoreCase(decodedStrings[23])) {
                enabledFlags.set(RCACHE);
                continue;
            }
            if (tok.equalsIgnoreCase(decodedStrings[30])) {
                enabledFlags.set(UTIL);
                continue;
            }
            if (tok.equalsIgnoreCase(decodedStrings[34])
                    || tok.equalsIgnoreCase(decodedStrings[20])) {
                enabledFlags.set(TOOL);
                continue;
            }
            if (tok.equalsIgnoreCase(decodedStrings[35])
                    || tok.equalsIgnoreCase(decodedStrings[21])
                    || tok.equalsIgnoreCase("")
                    || tok.equalsIgnoreCase(decodedStrings[25])) {
                // Prints the usage text and ends the whole JVM with status 0 while the class is
                // still being initialized.
                System.out.println(exitMessage);
                System.out.flush();
                System.exit(0);
            }
            continue;
        }

        if (enabledFlags.size() == 0) {
            enabledFlags.set(KDC);
        }
    }

    // Single-character strings get their first char masked with a fixed key
    private static char[] decodeChars(String enc) {
        // Returns the array from toCharArray, which decodeString then changes in place.
        char[] encChars = enc.toCharArray();
        int length;
        do {
            length = encChars.length;
            if (length >= 2) {
                return encChars;
            }
        } while (length == 0);
        encChars[0] ^= 0x1b;
        return encChars;
    }

    // Each char is masked with a key chosen by its position modulo 5
    private static String decodeString(char[] input) {
        char[] chars = input;
        int i = 0;
        do {
            int key;
            switch (i % 5) {
                case 0: key = 48;
                         break;
                case 1: key = 92;
                         break;
                case 2: key = 31;
                         break;
                case 3: key = 2;
                         break;
                default: key = 27;
                         break;
            }
            // Keys repeat every five characters: 48, 92, 31, 2, 27. For example, index 7 gives 7 %
            // 5 = 2, so key 31. Applying the same XOR again restores the input.
            chars[i] = (char) (chars[i] ^ key);
            i++;
        } while (i < chars.length);
        // Interning makes equal decoded strings share one instance.
        return new String(chars).intern();
    }
}
