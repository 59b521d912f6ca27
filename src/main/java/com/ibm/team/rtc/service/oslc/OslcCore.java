package com.ibm.team.rtc.service.oslc;

/**
 * OSLC Core constants
 */
public final class OslcCore {

    // OSLC Core Version
    public static final String OSLC_CORE_VERSION_HEADER = "OSLC-Core-Version"; //$NON-NLS-1$
    /**
     * The value paired with OSLC_CORE_VERSION_HEADER to select OSLC 2.0.
     */
    public static final String OSLC_CORE_VERSION_20 = "2.0"; //$NON-NLS-1$

    private OslcCore() {
        throw new RuntimeException("Do not create instances of " + getClass().getName()); //$NON-NLS-1$
    }
}
