package com.ibm.team.vvc.shared.common.util;

import java.text.Normalizer;

/**
 * Collection of utility functions related to handling unicode
 */
public class UnicodeUtils {

    /**
     * Changes to use Unicode's Normalization Form C (NFC). Normalization applies
     * when two or more combining characters will combine with to create a single
     * or more composed characters. 
     * <p>
     * NOTE: Normalization of the same unicode characters between Java versions may be differed 
     * since the set of characters is evolving. 
     * 
     * @param string Unicode string to normalize
     * @return normalized Normalized string
     */
    public static String nfcNormalize(String string) {
        // A null string throws NullPointerException. NFC composes, e.g. 'e' followed by a
        // combining acute accent becomes one precomposed character.
        return Normalizer.normalize(string, Normalizer.Form.NFC);
    }

    private UnicodeUtils() throws UnsupportedOperationException {
        throw new UnsupportedOperationException("Do not instantiate");
    }

}
