package com.ibm.team.vvc.server.common.services.fronting.internal;

import com.ibm.team.vvc.server.common.services.RequestContext;

import java.lang.annotation.Annotation;

/**
 * Subclasses handle the annotation types given to the constructor.
 */
public abstract class AnnotationHandler {

	private final Class<? extends Annotation>[] annotationClasses;
	
	/**
	 * The varargs array is kept and returned as is, so callers should not change it.
	 */
	public AnnotationHandler(Class<? extends Annotation>... annotationClass) {
		this.annotationClasses = annotationClass;
	}

	public Class<? extends Annotation>[] getAnnotationClasses() {
		return annotationClasses;
	}

	/**
	 * 
	 * @param context
	 *            the context
	 * @param methodCall
	 *            the method that will be called
	 * @param annotation
	 *            the annotation on the method.
	 */
	public abstract void handleAnnotation(RequestContext context, RestMethodCall methodCall, Annotation annotation);
	
	
}
