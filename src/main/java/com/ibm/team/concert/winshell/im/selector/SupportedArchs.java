package com.ibm.team.concert.winshell.im.selector;

/**
 * SupportedArchs
 * <p>
 * This utility class checks to see if an OS architecture string is supported by
 * the Selector.
 * 
 */
class SupportedArchs {
    /**
     * Matching is exact and case-sensitive, so "X64" is not supported.
     */
    public static final String X86 = "x86"; //$NON-NLS-1$
    public static final String X64 = "x64"; //$NON-NLS-1$

    /**
     * ia64 is left out, so IsSupportedArch("ia64") returns false.
     */
    private static String Archs[] = { X86, X64 };

    /**
     * Checks to see if the Selector supports the given O/S architecture name.
     * 
     * @param arch
     *            The O/S architecture to check.
     * @return True if the O/S Architecture is supported, false otherwise.
     */
    static public boolean IsSupportedArch(String arch) {
        // A null arch returns false, because the array entries are on the left of equals.
        for (int i = 0; i < Archs.length; i++) {
            if (Archs[i].equals(arch)) {
                return true;
            }
        }
        return false;
    }
}
