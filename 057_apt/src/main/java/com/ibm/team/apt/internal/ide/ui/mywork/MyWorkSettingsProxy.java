/*
 * Presents the shared My Work settings under a particular grouping. The item move policy comes
 * from the grouping description. Every other query, the default type setter and listener
 * registration are passed to the wrapped settings. As a result, several proxies over one settings
 * object share state and listeners, and events fired by the wrapped settings reach listeners
 * registered through any proxy.
 */
package com.ibm.team.apt.internal.ide.ui.mywork;

import com.ibm.team.apt.internal.ide.ui.common.IOutlineSettingsListener;
import com.ibm.team.apt.internal.ide.ui.common.structure.GroupByDescription;
import com.ibm.team.apt.internal.ide.ui.common.structure.ItemMovePolicy;

/**
 * Proxy for the My Work Viewer settings.
 *
 */
public class MyWorkSettingsProxy implements IMyWorkSettings {

	final private IMyWorkSettings fMyWorkSettings;
	final private GroupByDescription fGroupMode;

	public MyWorkSettingsProxy(IMyWorkSettings settings, GroupByDescription groupMode) {
		fMyWorkSettings = settings;
		fGroupMode = groupMode;
	}

	/* (non-Javadoc)
	 * @see com.ibm.team.apt.internal.ide.ui.mywork.IMyWorkSettings#getItemMovePolicy()
	 */
	public ItemMovePolicy getItemMovePolicy() {
		// This is the only member that depends on the grouping rather than on the shared settings.
		return fGroupMode.getItemMovePolicy();
	}

	/* (non-Javadoc)
	 * @see com.ibm.team.apt.internal.ide.ui.mywork.IMyWorkSettings#getTimeSpansMode()
	 */
	public TimeSpansMode getTimeSpansMode() {
		return fMyWorkSettings.getTimeSpansMode();
	}

	/* (non-Javadoc)
	 * @see com.ibm.team.apt.internal.ide.ui.mywork.IMyWorkSettings#addSettingsChangeListener(com.ibm.team.apt.internal.ide.ui.common.IOutlineSettingsListener)
	 */
	public void addSettingsChangeListener(IOutlineSettingsListener listener) {
		// Registers on the wrapped settings, which fire the events; removal must go through the
		// same wrapped object.
		fMyWorkSettings.addSettingsChangeListener(listener);
	}

	/* (non-Javadoc)
	 * @see com.ibm.team.apt.internal.ide.ui.mywork.IMyWorkSettings#removeSettingsChangeListener(com.ibm.team.apt.internal.ide.ui.common.IOutlineSettingsListener)
	 */
	public void removeSettingsChangeListener(IOutlineSettingsListener listener) {
		fMyWorkSettings.removeSettingsChangeListener(listener);
	}

	public String getDefaultWorkItemType() {
		return fMyWorkSettings.getDefaultWorkItemType();
	}

	public void setDefaultWorkItemType(String value) {
		// Any change event is fired by the wrapped settings, not by this proxy.
		fMyWorkSettings.setDefaultWorkItemType(value);
	}

	public boolean isTempoEnabled() {
		return fMyWorkSettings.isTempoEnabled();
	}

}
