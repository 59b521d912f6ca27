/*
 * Adds to the service context a two-legged OAuth flag and an optional user ID.
 */
package com.ibm.team.process.internal.authoring.service.utils;

import com.ibm.team.process.internal.service.rest.IServiceContext;

public interface IOAuthAwareServiceContext extends IServiceContext {
	public boolean isTwoLeggedOAuth();
	public String getUserId();
}
