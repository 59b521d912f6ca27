/*
 * Enforces a role requirement on service calls: the constructor registers RequireRole with the
 * superclass, and each RequireRole annotation handed to this filter has its value passed to
 * HttpUtils.assertRole with the request context.
 */
package com.ibm.team.vvc.server.common.services.fronting.internal;

import com.ibm.team.vvc.server.common.services.RequestContext;
import com.ibm.team.vvc.server.common.services.fronting.annotation.RequireRole;
import com.ibm.team.vvc.server.common.util.HttpUtils;

import java.lang.annotation.Annotation;

/**
 * Asserts the current user has the required role 
 * before performing the requested service.
 */
public class RoleFilter extends AnnotationHandler {

	@SuppressWarnings("unchecked")
	public RoleFilter() {
		// The annotation type given here is the one this handler serves.
		super(RequireRole.class);
	}

	@Override
	public void handleAnnotation(RequestContext context, RestMethodCall methodCall, Annotation annotation) {
		RequireRole requireRole = (RequireRole) annotation;
		HttpUtils.assertRole(context, requireRole.value());
	}

}
