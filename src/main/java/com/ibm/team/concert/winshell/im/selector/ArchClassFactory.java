package com.ibm.team.concert.winshell.im.selector;

/**
 * OS Architecture detection class factory.
 * 
 */
class ArchClassFactory {

    /**
     * Created lazily on first call and reused by every later call.
     */
    private static ArchClassFactory instance = null;

    /**
     * Get a factory instance.
     * 
     * @return ArchClassFactory instance.
     */
    public static ArchClassFactory GetArchClassFactory() {
        if (instance == null) {
            instance = new ArchClassFactory();
        }
        return instance;
    }

    /**
     * Get OS Architecture instance.
     * 
     * @param arch
     *            Name of the Architecture.
     * @return Architecture detector instance.
     */
    public OsArch GetArchInstance(String arch) {
        // arch must not be null. Names other than "x64" and "x86" get a Default detector, and so
        // does "ia64".
        if (arch.equals(SupportedArchs.X64)) {
            return new X64();
        } else if (arch.equals(SupportedArchs.X86)) {
            return new X86();
        }
        return new Default();
    }
}
