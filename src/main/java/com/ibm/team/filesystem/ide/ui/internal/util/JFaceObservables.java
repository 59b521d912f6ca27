/*
 * Factory that wraps one named property of a model object, read and written through its accessors,
 * as an observable value in the default realm.
 */
package com.ibm.team.filesystem.ide.ui.internal.util;

import org.eclipse.core.databinding.observable.value.IObservableValue;

public class JFaceObservables {
    public static IObservableValue observeProperty(Object model, String fieldName, String propertyName) {
        return new ObservableJFacePropertyValue(model, fieldName, propertyName);
    }
}
