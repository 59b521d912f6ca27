/*
 * Wraps a named property of a model object as a JFace data-binding observable value, handing the
 * model, field name and property name directly to ObservableJFacePropertyValue.
 */
package com.ibm.team.enterprise.metadata.ui.query.util;

import com.ibm.team.filesystem.ide.ui.internal.util.ObservableJFacePropertyValue;

import org.eclipse.core.databinding.observable.value.IObservableValue;

/**
 * Methods for creating JFace observables. 
 */
public class JFaceObservables {

	public static IObservableValue observeProperty(Object model, String fieldName, String propertyName) {
		return new ObservableJFacePropertyValue(model, fieldName, propertyName);
	}
}
