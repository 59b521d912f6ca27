/*
 * Wraps the Editors UI annotation preference lookup. Every annotation type that begins with
 * AUTHOR_ANNOTATION_TYPE and a dot resolves to the preference of that base type. All other
 * annotations are passed to the wrapped lookup unchanged.
 */
package com.ibm.team.foundation.ide.ui.internal.styledtextviewer;

import org.eclipse.jface.text.source.Annotation;
import org.eclipse.ui.texteditor.AnnotationPreference;
import org.eclipse.ui.texteditor.AnnotationPreferenceLookup;

public class AnnotationPreferenceLookupProxy {

	public static final String AUTHOR_ANNOTATION_TYPE = "com.ibm.magnolia.editor.author";

	private AnnotationPreferenceLookup fAnnotationPreferenceLookup;

	public AnnotationPreferenceLookupProxy(AnnotationPreferenceLookup annotationPreferenceLookup) {
		fAnnotationPreferenceLookup = annotationPreferenceLookup;
	}
	
	public AnnotationPreference getAnnotationPreference(Annotation annotation) {
		String mappedType = getMappedType(annotation.getType());
		if (mappedType != null) {
			return fAnnotationPreferenceLookup.getAnnotationPreference(mappedType);
		}
		return fAnnotationPreferenceLookup.getAnnotationPreference(annotation);
	}

	/**
	 * Null for null types, unmatched types and the base type itself, since a dot must follow the
	 * prefix.
	 */
	public String getMappedType(String annotationType) {
		// TODO Read definitions from plugin.xml?
		if (annotationType != null && annotationType.startsWith(AUTHOR_ANNOTATION_TYPE + ".")) //$NON-NLS-1$
			return AUTHOR_ANNOTATION_TYPE;
		return null;
	}

}
