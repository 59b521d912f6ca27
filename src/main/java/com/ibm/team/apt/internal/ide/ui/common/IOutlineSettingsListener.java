/*
 * Callback for IOutlineSettings changes, receiving the changed property with its new value and
 * parameters.
 */
package com.ibm.team.apt.internal.ide.ui.common;

public interface IOutlineSettingsListener {
	public void settingChanged(OutlineSettingChangeEvent event);
}
