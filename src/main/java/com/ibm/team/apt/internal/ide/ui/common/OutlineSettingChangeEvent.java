/*
 * Describes one outline setting change: the property, its new value and extra parameters. Each is
 * checked against the classes the property declares.
 */
package com.ibm.team.apt.internal.ide.ui.common;

public class OutlineSettingChangeEvent {
	
	private final OutlineSettingsProperty fProperty;
	private final Object fNewValue;
	private final Object[] fParameters;
	
	public OutlineSettingChangeEvent(OutlineSettingsProperty property, Object newValue, Object... parameters) {
		// The value type check is skipped when the value is null or the property declares no value
		// class.
		if (property.getValueClass() != null && newValue != null) {
			if (!property.getValueClass().isInstance(newValue))
				throw new IllegalArgumentException();
		}
		
		// The count must match exactly, but nulls pass at any position; for example, declared
		// {String} accepts (null) and rejects ("a", "b").
		if (property.getParameterClasses().length != parameters.length)
			throw new IllegalArgumentException();
		for (int i = 0; i < parameters.length; i++) {
			if (parameters[i] != null && !property.getParameterClasses()[i].isInstance(parameters[i]))
				throw new IllegalArgumentException();
		}
		
		fProperty = property;
		fNewValue = newValue;
		// The varargs array is stored as given and returned directly by getParameters.
		fParameters = parameters;
	}
	
	public OutlineSettingsProperty getChangedProperty() {
		return fProperty;
	}
	
	public Object getNewValue() {
		return fNewValue;
	}
	
	public Object[] getParameters() {
		return fParameters;
	}

}
