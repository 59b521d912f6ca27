package com.ibm.team.vvc.server.common.services.fronting.internal;

import com.ibm.team.vvc.server.common.services.fronting.annotation.CONNECT;
import com.ibm.team.vvc.server.common.services.fronting.annotation.DELETE;
import com.ibm.team.vvc.server.common.services.fronting.annotation.GET;
import com.ibm.team.vvc.server.common.services.fronting.annotation.HEAD;
import com.ibm.team.vvc.server.common.services.fronting.annotation.OPTIONS;
import com.ibm.team.vvc.server.common.services.fronting.annotation.POST;
import com.ibm.team.vvc.server.common.services.fronting.annotation.PUT;
import com.ibm.team.vvc.server.common.services.fronting.annotation.TRACE;

import java.lang.annotation.Annotation;

/**
 * The HTTP verbs a fronting service method can serve, each with the annotation that marks such a
 * method (the keys of PathRegistry's routers), in the order PathRegistry registers them.
 */
public enum HttpMethod {
	HEAD(HEAD.class),
	GET(GET.class),
	POST(POST.class),
	PUT(PUT.class),
	DELETE(DELETE.class),
	OPTIONS(OPTIONS.class),
	CONNECT(CONNECT.class),
	TRACE(TRACE.class);

	private final Class<? extends Annotation> annotation;

	private HttpMethod(Class<? extends Annotation> annotation) {
		this.annotation = annotation;
	}

	public Class<? extends Annotation> getAnnotation() {
		return annotation;
	}
}
