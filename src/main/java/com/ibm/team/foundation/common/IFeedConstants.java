package com.ibm.team.foundation.common;

/**
 * Constants of the repository's feed service.
 */
public interface IFeedConstants {

	/**
	 * The name of the feed service, as it appears in its URL after <code>service/</code>.
	 */
	public static final String SERVICE_NAME = "com.ibm.team.repository.common.internal.IFeedService"; //$NON-NLS-1$
}
