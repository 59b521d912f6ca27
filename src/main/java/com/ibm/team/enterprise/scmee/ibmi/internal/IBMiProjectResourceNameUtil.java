package com.ibm.team.enterprise.scmee.ibmi.internal;

import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * IBMiProjectResourceNameUtil
 */

@SuppressWarnings("nls")
public class IBMiProjectResourceNameUtil {

    public static String copyright = "\ufffd Copyright IBM Corp 2008, 2010.";

    // Add other special characters here as needed
    static private char[] escapableCharacters = {
        '\\', // 0x5C
        '/', // 0x2F
        ':', // 0x3A
        '"', // 0x22
        '<', // 0x3C
        '>', // 0x3E
        '|', // 0x7C
        '%',
        '#',
          (char)165, // 0xA5
        (char)162,  // 0xA2
          (char)166, // 0xA6
          (char)172  // 0xAC
    };

    /**
     * Every escape sequence starts with '#', and '#' is itself escapable, as "#035".
     */
    static private Character escapeTrigger = new Character('#');

    // Pattern to recognise a escapcable character
    // and its decimal (3 digit) escape sequence.
    // ex: #169
    static private Pattern escapePattern = Pattern.compile("#\\d\\d\\d");

    // The length of an escape sequence
    static private int escapeSequenceLength = 4;

    // map of escapable Character to Escape Sequence
    static private HashMap<Character,String> escapeMap = new HashMap<Character,String>();

    // map of Escape Sequence to escapable Character
    static private HashMap<String,Character> unescapeMap = new HashMap<String,Character>();

    /**
     * Maps each escapable character to "#" plus its decimal code padded to three digits, and back
     * again, e.g. ':' (58) gives "#058" and '\\' (92) gives "#092". The largest code listed is
     * 172, so three digits always hold it.
     */
    static
    {

        String newValue;
        String escapeValue;
        for (int x =0; x<escapableCharacters.length; x++)
        {
            Character c =  escapableCharacters[x];
            newValue = "000" + Integer.toString(c.charValue());
            // Keeps the last three digits, e.g. "00058" becomes "058".
            newValue = newValue.substring(newValue.length()-3);
            escapeValue = "#" + newValue;

            escapeMap.put(c, escapeValue);
            unescapeMap.put(escapeValue, c);
        }
    }


    /**
     * Returns the escape sequence of a character starting at location 'i'
     * @param i index to look for escape sequence
     * @param name
     * @return the escape sequence , 0 length String if not found
     */
    private static String getEscapeSequenceAt(int i, String name) {
        // Only a sequence present in unescapeMap counts, so "#999" at i gives "".
        String result = "";
        Character c = new Character(name.charAt(i));
        int n = name.length();
        if (c.equals(escapeTrigger))
        {
            if( i+escapeSequenceLength <= n)
            {
                String lookAhead = name.substring(i, i + escapeSequenceLength);
                Character d = unescapeMap.get(lookAhead);
                if (d != null)
                {
                    result = lookAhead;
                }
            }
        }
        return result;
    }



    /**
     * True when any known sequence appears, e.g. "A#058" is true while "A#999" is false.
     */
    public static boolean isEscaped( String name )
    {
        boolean found = false;
        Matcher m = escapePattern.matcher( name );
        while ( m.find() && !found )
        {
            String s = m.group();
            Character c = unescapeMap.get( s );
            found = (c != null );
        }
        return found;
    }

    /**
     * Can use the String to specify a unEscaped Name.
     * <i>i.e. String contains any escapcable Character</i>
     */
    public static boolean isUnescaped(String name)
    {
        // True when an escapable character lies outside a known sequence, e.g. "A:B" and "A#B" are
        // true while "A#058" is false.
        int n = name.length();
        boolean found = false;
        int i = 0;
        String escapeSequence;
        while (i < n && !found)
        {
            escapeSequence = getEscapeSequenceAt( i, name );
            if (escapeSequence.length() == 0)
            {
                // No escape sequence found, look for escapable char
                Character c = new Character(name.charAt(i));
                String s = escapeMap.get(c);
                found = (s != null);
                i++;
            } else
            {
                // found an escape sequence, get past it
                i += escapeSequence.length();
            }
        }

        return found;
    }


    /**
     * Converts an unescaped name to a string with escaped characters,
     * so that the text is allowable in a filespec.
     */
    public static String escapeFileName( String name )
    {
        // Known sequences are copied as they stand, so escaping twice gives the same text, e.g.
        // "A:#058" becomes "A#058#058". Text that already matches a known sequence is kept, so
        // unescaping later turns it into its character.
        String result = name;
        // quick check to see if it is unescaped
        if( !isUnescaped(name) )
        {
            return result;
        }

        StringBuilder buffer = new StringBuilder( 2 * name.length() );
        String escapeSequence;
        int n = name.length();
        int i = 0;
        while (i < n)
        {
            escapeSequence = getEscapeSequenceAt(i, name);

            if (escapeSequence.length() == 0)
            {
                // Not already escaped, check if it should be escaped
                Character c = new Character(name.charAt(i));
                String s = (String) escapeMap.get(c);

                if (s == null)
                {
                    // not in escape character table, add it
                    buffer.append(c);
                } else
                {
                    // add escaped sequence
                    buffer.append(s);
                }

                i += 1;
            } else
            {
                // already escaped
                buffer.append( escapeSequence );
                i += escapeSequence.length();
            }
        }
        result = buffer.toString();
        return result;
    }


    /**
     * converts an escaped name to a string
     */
    public static String unEscapeFileName( String name )
    {
        // Replaces each known "#ddd" with its character and leaves unknown ones as they are, e.g.
        // "A#058B#999" gives "A:B#999". Names with no known sequence are returned unchanged.
        String result = name;
        // quick check to see if it is being escaped
        if( !isEscaped(name) )
        {
            return result;
        }

        StringBuilder buffer = new StringBuilder( name.length() );
        String s;
        Character c;

        Matcher m = escapePattern.matcher( name );

        int pStart=0;
        int pEnd=0;
        while ( m.find() )
        {
            pEnd = m.start();
            buffer.append(name.substring( pStart, pEnd ));
            s = m.group();
            c = unescapeMap.get( s );
            if( c != null )
            {
                buffer.append( c );
            }
            else
            {
                //this is not an escape seq, just add the text
                buffer.append(s);
            }
            pStart = m.end();
        }
        pEnd = name.length();
        buffer.append(name.substring( pStart, pEnd ));
        result = buffer.toString();

        return result;
    }



}
