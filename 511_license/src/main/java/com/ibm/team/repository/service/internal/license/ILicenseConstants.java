package com.ibm.team.repository.service.internal.license;

import java.text.MessageFormat;

/**
 * Interface fields are implicitly public, static and final. SIGNATURE_ATTRIBUTE evaluates to
 * "X-Signature-SHA1withRSA", so changing SIGNATURE_METHOD also renames the manifest attribute.
 */
public interface ILicenseConstants {

	/**
	 * The signature algorithm used to generate license keys.
	 */
	static final String SIGNATURE_METHOD = "SHA1withRSA"; //$NON-NLS-1$

	/** manifest attribute name where the digital signature is placed */
	static final String SIGNATURE_ATTRIBUTE = MessageFormat.format("X-Signature-{0}", //$NON-NLS-1$
			new Object[] { SIGNATURE_METHOD });

	/**
	 * Each attribute constant's value is the literal key text, and it can differ from the constant
	 * name.
	 */
	static final String ATTRIBUTE_USED = "used"; //$NON-NLS-1$

	static final String ATTRIBUTE_CHECKOUTS = "checkouts"; //$NON-NLS-1$

	/** used in {@link UserDataItem} to identify the caller */
	static final String ATTRIBUTE_REQUESTOR = "requestor"; //$NON-NLS-1$

	/** used in {@link UserDataItem} to return the operation ID */
	static final String ATTRIBUTE_OPERATION_ID = "operationId"; //$NON-NLS-1$

	/** used in {@link UserDataItem} to return the user ID */
	static final String ATTRIBUTE_USER_ID = "userId"; //$NON-NLS-1$

	/** used in {@link UserDataItem} to return the server */
	static final String ATTRIBUTE_SERVER = "server"; //$NON-NLS-1$

	/**
	 * The timeout period attribute, paired with the start and end time attributes below.
	 */
	static final String ATTRIBUTE_TIMEOUT_PERIOD = "timeoutPeriod"; //$NON-NLS-1$

	static final String ATTRIBUTE_START_TIME = "startTime"; //$NON-NLS-1$

	static final String ATTRIBUTE_END_TIME = "endTime"; //$NON-NLS-1$

	static final String ATTRIBUTE_REPO_ROOT = "repoRoot"; //$NON-NLS-1$

	static final String ATTRIBUTE_REPO_URL = "repoURL"; //$NON-NLS-1$	

    static final String ATTRIBUTE_TOKEN_COST = "tokenCost"; //$NON-NLS-1$

    /**
     * The key text is "appName", not "applicationName".
     */
    static final String ATTRIBUTE_APPLICATION_NAME = "appName"; //$NON-NLS-1$
	
    /** Internal operation ID for floating licenses. */
    static final String OPERATION_ID_FLOATING_LICENSES = "com.ibm.team.repository.support.floatingLicenses"; //$NON-NLS-1$
    
    /** The prefix for test licenses to identify common tests */
    static final String TEST_LICENSE_PREFIX = "com.ibm.team.repository.test"; //$NON-NLS-1$

    /** A key for the product name attribute and the feature set */
    public static final String ATTRIBUTE_PRODUCT_NAME = "productName"; //$NON-NLS-1$
}
