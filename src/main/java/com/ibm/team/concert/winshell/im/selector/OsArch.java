package com.ibm.team.concert.winshell.im.selector;

/**
 * This interface is to provide OS Architecture Detection for VC Runtime
 * detection.
 * 
 */
interface OsArch {
    /**
     * The x86 and x64 values match the SupportedArchs constants. ARCH_IA64 has no matching
     * SupportedArchs entry.
     */
    public static final String ARCH_X86 = "x86";
    public static final String ARCH_X64 = "x64";
    public static final String ARCH_IA64 = "ia64";

    /**
     * Get architecture string for a supported (implementing) Architecture.
     * 
     * @return Architecture.
     */
    public String GetArch();

    /**
     * Get 2008 VCRuntime Key.
     * 
     * @return 2008 VC Runtime Key.
     */
    public String Get2008RuntimeKey();

    /**
     * Get 2010 VC Runtime Key.
     * 
     * @return 2010 VC Runtime Key.
     */
    public String Get2010RuntimeKey();

    /**
     * Get 2008 SP1 VC Runtime Key.
     * 
     * @return 2008 SP1 VC Runtime Key.
     */
    public String Get2008SP1RuntimeKey();
}
