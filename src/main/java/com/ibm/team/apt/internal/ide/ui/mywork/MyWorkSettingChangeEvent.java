package com.ibm.team.apt.internal.ide.ui.mywork;

import com.ibm.team.apt.internal.ide.ui.common.OutlineSettingChangeEvent;
import com.ibm.team.apt.internal.ide.ui.common.OutlineSettingsProperty;

/**
 * Event used for changing a setting of the My Work pane.
 * 
 * 
 */
public class MyWorkSettingChangeEvent extends OutlineSettingChangeEvent {

	/**
	 * An enumeration that can be used to determine which property of the view has changed.
	 * 
	 * 
	 */
	static public enum Property implements OutlineSettingsProperty {
		/**
		 * REFRESH carries no value, so its value class is null. No entry passes parameter classes,
		 * so each holds an empty array, not null.
		 */
		REFRESH(null),
		TIMESPANS_MODE(TimeSpansMode.class),
        DEFAULT_WORK_ITEM_TYPE(String.class);

		private final Class fValueClass;
		private final Class[] fParameterClasses;

		Property(Class valueClass, Class... parameterClasses) {
			fValueClass= valueClass;
			fParameterClasses= parameterClasses;
		}

		public Class[] getParameterClasses() {
			return fParameterClasses;
		}
		
		public Class getValueClass() {
			return fValueClass;
		}
	}
	
	public MyWorkSettingChangeEvent(Property property, Object newValue, Object... parameters) {
		super(property, newValue, parameters);
	}
	
	public Property getChangedProperty() {
		// The constructor accepts only a Property, which this cast relies on.
		return (Property) super.getChangedProperty();
	}

}
