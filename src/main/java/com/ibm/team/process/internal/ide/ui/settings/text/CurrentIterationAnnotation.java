package com.ibm.team.process.internal.ide.ui.settings.text;

import org.eclipse.jface.text.source.Annotation;

/**
 * Process source interface for defining an annotation used to decorate 
 * the text editor with the current iteration region.
 * 
 */
public class CurrentIterationAnnotation extends Annotation {

	/**
	 * Constant id for the current iteration plan text annotation type.
	 */
	private static final String CURRENT_ITERATION_ANNOTATION_TYPE = "com.ibm.team.process.internal.CurrentIterationAnnotation";//$NON-NLS-1$
	
	/**
	 * Not persistent. Every instance is a distinct key, so each element gets its own annotation.
	 */
	public CurrentIterationAnnotation() {
		super(CURRENT_ITERATION_ANNOTATION_TYPE, false/*isPersistent*/, Messages.CurrentIterationAnnotation_1);
	}
}
