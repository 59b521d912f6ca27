package com.ibm.team.collaboration.sametime.core;

/**
 * Sametime provider wide constants.
 */
public interface ISametimeProviderConstants {
    /** Constant defining the Sametime7.5.1 provider. */
    public static final String SAMETIME_751_PROVIDER_ID = "com.ibm.team.collaboration.provider.sametime"; //$NON-NLS-1$

    /** Constant defining the Sametime8 provider. */
    public static final String SAMETIME_8_PROVIDER_ID = "com.ibm.team.collaboration.provider.sametime8"; //$NON-NLS-1$
}
