package com.ibm.team.foundation.documentation.annotation;

/**
 * An example in the API documentation: a title, a description and the example text.
 */
public class Example {

	public String title = ""; //$NON-NLS-1$

	public String description = ""; //$NON-NLS-1$

	public String example = ""; //$NON-NLS-1$
}
