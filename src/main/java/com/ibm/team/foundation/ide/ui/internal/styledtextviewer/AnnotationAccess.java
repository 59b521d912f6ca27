/*
 * Answers JFace's annotation queries for the styled text viewer. Labels and layers come from the
 * annotation preference found by the plug-in's shared AnnotationPreferenceLookupProxy, so author
 * subtypes share the author type's preference. Painting is left to annotations that implement
 * IAnnotationPresentation. Type relations use the same proxy, so a type's only supertype is its
 * mapped type, when it has one.
 */
package com.ibm.team.foundation.ide.ui.internal.styledtextviewer;

import com.ibm.team.foundation.ide.ui.internal.FoundationIDEUIPlugin;

import org.eclipse.jface.text.source.Annotation;
import org.eclipse.jface.text.source.IAnnotationAccess;
import org.eclipse.jface.text.source.IAnnotationAccessExtension;
import org.eclipse.jface.text.source.IAnnotationPresentation;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Canvas;
import org.eclipse.ui.texteditor.AnnotationPreference;

public class AnnotationAccess implements IAnnotationAccess,
		IAnnotationAccessExtension {

	public Object getType(Annotation annotation) {
		return annotation.getType();
	}

	/**
	 * Every annotation is reported as multi-line.
	 */
	public boolean isMultiLine(Annotation annotation) {
		return true;
	}

	/**
	 * Non-persistent annotations count as temporary.
	 */
	public boolean isTemporary(Annotation annotation) {
		return !annotation.isPersistent();
	}

	public String getTypeLabel(Annotation annotation) {
		AnnotationPreference annotationPreference = getAnnotationPreference(annotation);
		// Null when no preference matches.
		return annotationPreference != null ? annotationPreference.getPreferenceLabel() : null;
	}

	/**
	 * Layer priority: the preference's presentation layer, then the annotation's own layer, else
	 * 0.
	 */
	public int getLayer(Annotation annotation) {
		AnnotationPreference annotationPreference = getAnnotationPreference(annotation);
		if (annotationPreference != null)
			return annotationPreference.getPresentationLayer();
		if (annotation instanceof IAnnotationPresentation) {
			IAnnotationPresentation annotationPresentation = (IAnnotationPresentation) annotation;
			return annotationPresentation.getLayer();
		}
		return 0;
	}

	public void paint(Annotation annotation, GC gc, Canvas canvas,
			Rectangle bounds) {
		if (annotation instanceof IAnnotationPresentation) {
			IAnnotationPresentation annotationPresentation = (IAnnotationPresentation) annotation;
			annotationPresentation.paint(gc, canvas, bounds);
		}
	}

	/**
	 * Agrees with paint, which draws only IAnnotationPresentation annotations and does nothing for
	 * others.
	 */
	public boolean isPaintable(Annotation annotation) {
		return annotation instanceof IAnnotationPresentation;
	}

	/**
	 * True for equal types, or when a String type maps through the proxy to the candidate; e.g.
	 * AUTHOR_ANNOTATION_TYPE + ".x" is a subtype of AUTHOR_ANNOTATION_TYPE, while unrelated or
	 * null types give false.
	 */
	public boolean isSubtype(Object annotationType,
			Object potentialSupertype) {
		if (annotationType != null && potentialSupertype != null && annotationType.equals(potentialSupertype))
			return true;
		
		AnnotationPreferenceLookupProxy annotationPreferenceLookup = getAnnotationPreferenceLookup();
		if (annotationPreferenceLookup != null && annotationType instanceof String) {
			annotationType = annotationPreferenceLookup.getMappedType((String)annotationType);
			if (annotationType != null && potentialSupertype != null && annotationType.equals(potentialSupertype))
				return true;
		}
		
		// TODO Walk up the plugin.xml specs?
		return false;
	}

	/**
	 * Returns a one-element array with the mapped type, or an empty array when the type is not a
	 * String or has no mapping.
	 */
	public Object[] getSupertypes(Object annotationType) {
		AnnotationPreferenceLookupProxy annotationPreferenceLookup = getAnnotationPreferenceLookup();
		if (annotationPreferenceLookup != null && annotationType instanceof String) {
			String mappedType = annotationPreferenceLookup.getMappedType((String)annotationType);
			if (mappedType != null)
				return new Object[] { mappedType };
		}
		
		return new Object[0];
	}

	private AnnotationPreference getAnnotationPreference(Annotation annotation) {
		AnnotationPreferenceLookupProxy annotationPreferenceLookup = getAnnotationPreferenceLookup();
		if (annotationPreferenceLookup != null) {
			return annotationPreferenceLookup.getAnnotationPreference(annotation);
		}
		return null;
	}

	/**
	 * Fetched through the plug-in singleton on every call, so the plug-in must be started.
	 */
	private AnnotationPreferenceLookupProxy getAnnotationPreferenceLookup() {
		AnnotationPreferenceLookupProxy annotationPreferenceLookup = FoundationIDEUIPlugin.getDefault().getAnnotationPreferenceLookup();
		return annotationPreferenceLookup;
	}
	
}
