/*
 * Shared names for the split code: HTTP header names, SQL over the context tables with
 * brace-marked names for the query rewriter, the public context's UUID string and a size limit.
 */
package com.ibm.team.serversplit.util;

import com.ibm.team.repository.common.IContext;

public class ServerSplitConstants {

	public final static String HEADER_LINK_TYPE = "linkTypeIds"; //$NON-NLS-1$ 
	public final static String HEADER_SOURCE_REPO_URL = "sourceRepositoryURL"; //$NON-NLS-1$ 
	public final static String HEADER_TARGET_REPO_URL = "targetRepositoryURL"; //$NON-NLS-1$ 
	public static final String SUBCONTEXTS_QUERY = "select {CONTEXT_UUID}, {SUBCONTEXT_UUID}, {OWNING_CONTEXT_UUID}, {REVISION_NUMBER} from {REPOSITORY.CONTEXT_SUBCONTEXTS} "; //$NON-NLS-1$
	public static final String CONTEXT_URL_MAPPING_QUERY = "select {CONTEXT_URL}, {CONTEXT_UUID} from {REPOSITORY.CONTEXT_URL_MAPPING} "; //$NON-NLS-1$
	public static final String CONTEXT_UUID="{CONTEXT_UUID}"; //$NON-NLS-1$
	public static final String PUBLIC_CONTEXT = IContext.PUBLIC.getUuidValue();
	/**
	 * Equals 1,073,741,824, which is 2^30, so the product still fits in an int before it is boxed.
	 */
	public static final Long MAX_LENGTH = new Long(1024*1024*1024);

}
