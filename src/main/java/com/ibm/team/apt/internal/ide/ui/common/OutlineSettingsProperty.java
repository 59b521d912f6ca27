/*
 * Declares a setting's value class, where null allows any value, and its parameter classes.
 * OutlineSettingChangeEvent validates against both.
 */
package com.ibm.team.apt.internal.ide.ui.common;

public interface OutlineSettingsProperty {
	public Class getValueClass();
	public Class[] getParameterClasses();
}
