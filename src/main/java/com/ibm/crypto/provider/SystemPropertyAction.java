/*
 * Returns the value of one system property, or null when it is unset. The property name is built
 * once at class load by XORing a literal with uniqueMask.
 */
package com.ibm.crypto.provider;

import java.security.PrivilegedAction;

final class SystemPropertyAction implements PrivilegedAction {
    private final static String propertyName;

    static {
    char[] uniqueMask = {'\027', '\005', 'X', '\020', 'I'};
    // Masked property name literal
    char[] chars = "".toCharArray();
    for (int i = 0; i < chars.length; i++)
    chars[i] = (char) (chars[i] ^ uniqueMask[i%5]);
    String scratch2 = new String(chars).intern();

    propertyName = scratch2;
    }

    @Override
    public Object run() {
    return System.getProperty(propertyName);
    }
}
