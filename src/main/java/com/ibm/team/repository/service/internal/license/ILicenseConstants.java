package com.ibm.team.repository.service.internal.license;

import java.text.MessageFormat;

/**
 * Internal constants for the license service.
 */
public interface ILicenseConstants {

	/** The method used to sign licenses. */
	String SIGNATURE_METHOD = "SHA1withRSA"; //$NON-NLS-1$
	/** The manifest attribute in which the license signature is stored. */
	String SIGNATURE_ATTRIBUTE = MessageFormat.format("X-Signature-{0}", SIGNATURE_METHOD); //$NON-NLS-1$

	/** The number of used allocations of the license */
	String ATTRIBUTE_USED = "used"; //$NON-NLS-1$
	/** The information on the checked out license clients */
	String ATTRIBUTE_CHECKOUTS = "checkouts"; //$NON-NLS-1$
	/** The root element for the individual checked out license*/
	String ATTRIBUTE_REQUESTOR = "requestor"; //$NON-NLS-1$
	/** The operation id of the checked out license*/
	String ATTRIBUTE_OPERATION_ID = "operationId"; //$NON-NLS-1$
	/** The user Id of the user who checked out the floating license*/
	String ATTRIBUTE_USER_ID = "userId"; //$NON-NLS-1$
	/** The server that the floating license was checkouted out to */
	String ATTRIBUTE_SERVER = "server"; //$NON-NLS-1$
	/** The timeout of the checked out license*/
	String ATTRIBUTE_TIMEOUT_PERIOD = "timeoutPeriod"; //$NON-NLS-1$
	/** The time when the checkout happened*/
	String ATTRIBUTE_START_TIME = "startTime"; //$NON-NLS-1$
	/** The time when the checkout will timeout*/
	String ATTRIBUTE_END_TIME = "endTime"; //$NON-NLS-1$
	/** The name of the repository root the checkout was done against*/
	String ATTRIBUTE_REPO_ROOT = "repoRoot"; //$NON-NLS-1$

	/** The operation used to check out a floating license*/
	String OPERATION_ID_FLOATING_LICENSES = "com.ibm.team.repository.support.floatingLicenses"; //$NON-NLS-1$
	
	/**
	 * Any server policy id starting with this prefix counts as a test license.
	 * FloatingLicenseServiceConfigurationValidator then skips its checkout-time minimum, so
	 * changing this value changes which servers bypass that check.
	 */
	String TEST_LICENSE_PREFIX = "com.ibm.team.repository.test"; //$NON-NLS-1$
}
