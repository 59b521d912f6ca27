package com.ibm.team.repository.common.serialize;

import org.eclipse.emf.ecore.xml.type.internal.DataValue;

/**
 * This class provides helper routines to deal with XML serialization.
 * 
 */
public class XMLHelper {
    /**
     * Filters string for invalid XML characters. Such characters are stripped
     * from the doc.
     * 
     * @param doc the text to filter, may be null
     * @return the filtered text, or null if doc is null
     */
    public static String filterInvalidXMLCharacters(String doc) {
        if (doc == null) {
            return null;
        }
        int len = doc.length();
        int cp = 0;
        char ch = 0;
        // create buffer of size len, eventually the string will have
        // at most len characters.
        StringBuilder sb = new StringBuilder(len);
        for (int i = 0; i < len; i++) {
            ch = doc.charAt(i);
            boolean consume2Chars = false;
            // A high surrogate followed by a low one is tested as a single code point; a lone
            // surrogate is tested as its own char value.
            if (Character.isHighSurrogate(ch) && i + 1 < len && Character.isLowSurrogate(doc.charAt(i + 1))) {
                consume2Chars = true;
                // Reads the pair starting at i, then i++ moves past the high surrogate so the low
                // one is not visited again.
                cp = doc.codePointAt(i++);
            }
            else {
                cp = ch;
            }
            if (!DataValue.XMLChar.isInvalid(cp)) {
                // For a pair, ch is the high surrogate and the low one at i follows, so a pair is
                // kept or dropped whole.
                sb.append(ch);
                if (consume2Chars) {
                    // surrogate pairs get appended in multiples of 2
                    // into the stringbuilder.
                    sb.append(doc.charAt(i));
                }
            }
        }
        return sb.toString();
    }
}
