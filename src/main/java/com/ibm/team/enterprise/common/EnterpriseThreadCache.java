package com.ibm.team.enterprise.common;

/**
 * The per-thread cache of a request or build, split into named subcaches, under the name that
 * the enterprise services use: the cache of {@link com.ibm.team.enterprise.common.common.EnterpriseThreadCache}.
 */
public final class EnterpriseThreadCache extends com.ibm.team.enterprise.common.common.EnterpriseThreadCache {

	private EnterpriseThreadCache() {
	}
}
