package com.ibm.team.apt.internal.ide.ui.mywork;

import com.ibm.team.apt.internal.ide.ui.common.IOutlineSettingsListener;
import com.ibm.team.apt.internal.ide.ui.common.OutlineSettingChangeEvent;

/**
 * Implementors of this allow you to easily receive {@link MyWorkSettingChangeEvent}s and update the setting change
 * certain elements of the UI in a consistent manner.
 *
 * 
 */
public class MyWorkSettingsListener implements IOutlineSettingsListener {

	private final IMyWorkSettings fSettings;

	/**
	 * Creates a MyWorkSettingsListener
	 */
	public MyWorkSettingsListener() {
		this(null);
	}

	/**
	 *  Creates a MyWorkSettingsListener
	 *  @param settings the settings to listen to, can be null
	 */
	public MyWorkSettingsListener(IMyWorkSettings settings) {
		fSettings = settings;
	}

	/**
	 * Refreshes this listener, can be called as often as needed.
	 */
	public void refresh() {
		// Without settings, refresh and REFRESH events do nothing.
		if (fSettings != null) {
			timeSpansModeChanged(fSettings.getTimeSpansMode());
		}
	}

	/**
	 * Hook for subclasses; the default does nothing. It is reached both from refresh() and from
	 * TIMESPANS_MODE events.
	 */
	public void timeSpansModeChanged(TimeSpansMode mode) {
		// nothing
	}

	public void settingChanged(OutlineSettingChangeEvent event) {
		// Every event property must be a MyWorkSettingChangeEvent.Property, or the cast throws.
		// DEFAULT_WORK_ITEM_TYPE is deliberately not handled.
		switch ((MyWorkSettingChangeEvent.Property) event.getChangedProperty()) {
			case REFRESH:
				refresh();
				break;
			case TIMESPANS_MODE:
				timeSpansModeChanged((TimeSpansMode) event.getNewValue());
				break;
		}
	}
}
