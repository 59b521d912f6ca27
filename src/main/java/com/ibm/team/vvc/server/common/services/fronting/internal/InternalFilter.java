/*
 * Ties the Internal annotation to a check, run against the current request, that it is an internal
 * REST call.
 */
package com.ibm.team.vvc.server.common.services.fronting.internal;

import com.ibm.team.vvc.server.common.services.RequestContext;
import com.ibm.team.vvc.server.common.services.fronting.annotation.Internal;
import com.ibm.team.vvc.server.common.util.HttpUtils;

import java.lang.annotation.Annotation;

public class InternalFilter extends AnnotationHandler {
	public InternalFilter() {
		super(Internal.class);
	}

	@Override
	public void handleAnnotation(RequestContext context,
			RestMethodCall targetMethod, Annotation annotation) {
		// Only the request is inspected; the target method and annotation instance go unused.
		HttpUtils.checkForInternalRestCall(context.getRequest());
	}

}
