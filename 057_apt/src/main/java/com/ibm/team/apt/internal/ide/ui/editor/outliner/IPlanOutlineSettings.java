package com.ibm.team.apt.internal.ide.ui.editor.outliner;

import com.ibm.team.apt.internal.common.plantype.IPlanModeDescription;
import com.ibm.team.apt.internal.ide.ui.common.IOutlineSettings;

/**
 * The grouping transformer casts a view model's outline settings to this type and adds its
 * settings-change listener through it.
 */
public interface IPlanOutlineSettings extends IPlanModeDescription, IOutlineSettings {

	/**
	 * Retrieves whether the outline's details field should be used and how much space it should reserve.
	 */
	@Deprecated
	boolean getShowDetails();
	
	/**
	 * Such settings are usable to configure plan viewmodels / outlines.
	 */
	boolean isUsable();

	/**
	 * Retrieves whether the settings are for the taskboard viewmode.
	 * 
	 * @return
	 * 		<code>true</code> if the taskboard viewmode is selected.
	 */
	boolean isTaskboardViewmode();
}
