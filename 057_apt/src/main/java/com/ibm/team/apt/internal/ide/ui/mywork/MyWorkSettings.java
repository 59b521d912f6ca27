/*
 * Holds the My Work view's time span mode and default work item type, saves them to and restores
 * them from a memento, and notifies registered listeners when they change. The setters fire a
 * property-specific event only when the value actually changes. Loading fires a single REFRESH
 * event instead, so listeners re-read all settings at once. Subclasses supply the remaining
 * IMyWorkSettings members.
 */
package com.ibm.team.apt.internal.ide.ui.mywork;

import com.ibm.team.apt.internal.ide.ui.common.IOutlineSettingsListener;
import com.ibm.team.apt.internal.ide.ui.common.structure.ItemMovePolicy;
import com.ibm.team.foundation.common.util.IMemento;

import org.eclipse.core.runtime.ListenerList;

/**
 * Settings for the My Work Viewer
 *
 */
public abstract class MyWorkSettings implements IMyWorkSettings {

	/**
	 * Memento keys; saveState and loadState must use the same keys for values to survive a round
	 * trip.
	 */
	private final String TIMESPANS_MODE = "timespansMode"; //$NON-NLS-1$
	private final String DEFAULT_WORK_ITEM_TYPE = "defaultWorkItemType"; //$NON-NLS-1$

	private TimeSpansMode fTimeSpansMode = TimeSpansMode.Progressive;

	private String fDefaultWorkItemType;

	/**
	 * IDENTITY mode compares listeners with ==, so adding the same listener object twice keeps
	 * only one registration.
	 */
	private final ListenerList fSettingListeners = new ListenerList(ListenerList.IDENTITY);

	/* (non-Javadoc)
	 * @see com.ibm.team.apt.internal.ide.ui.mywork.IMyWorkSettings#getItemMovePolicy()
	 */
	public ItemMovePolicy getItemMovePolicy() {
		throw new UnsupportedOperationException();
	}

	/* (non-Javadoc)
	 * @see com.ibm.team.apt.internal.ide.ui.mywork.IMyWorkSettings#getTimeSpansMode()
	 */
	public TimeSpansMode getTimeSpansMode() {
		return fTimeSpansMode;
	}

	public void setTimeSpansMode(TimeSpansMode timeSpansMode) {
		// TimeSpansMode is an enum, so a reference comparison is enough to detect a real change.
		if (fTimeSpansMode != timeSpansMode) {
			fTimeSpansMode = timeSpansMode;
			fireChangeEvent(new MyWorkSettingChangeEvent(MyWorkSettingChangeEvent.Property.TIMESPANS_MODE, fTimeSpansMode));
		}
	}

	/* (non-Javadoc)
	 * @see com.ibm.team.apt.internal.ide.ui.mywork.IMyWorkSettings#getDefaultWorkItemType()
	 */
	public String getDefaultWorkItemType() {
		return fDefaultWorkItemType;
	}

	public void setDefaultWorkItemType(String workItemType) {
		// Null-aware change test: null to "task" fires, "task" to "task" does not, and "task" to
		// null fires because equals(null) is false.
		if ((fDefaultWorkItemType == null && workItemType != null)
				|| (fDefaultWorkItemType != null && !fDefaultWorkItemType.equals(workItemType))) {
			fDefaultWorkItemType = workItemType;
			fireChangeEvent(new MyWorkSettingChangeEvent(MyWorkSettingChangeEvent.Property.DEFAULT_WORK_ITEM_TYPE,
					fDefaultWorkItemType));
		}
	}

	// -------------------------------------------------------------------------
	//
	// UI State
	//
	// -------------------------------------------------------------------------

	public void saveState(IMemento memento) {
		memento.putString(TIMESPANS_MODE, fTimeSpansMode.getId());
		// A null type is left out, so a later loadState reads it back as null.
		if (fDefaultWorkItemType != null) {
			memento.putString(DEFAULT_WORK_ITEM_TYPE, fDefaultWorkItemType);
		}
	}

	public void loadState(IMemento uiState) {
		String timeSpansModeString = uiState.getString(TIMESPANS_MODE);
		// A missing or unknown stored id matches no constant, so the current mode is kept.
		for (TimeSpansMode timeSpansMode : TimeSpansMode.values()) {
			if (timeSpansMode.getId().equals(timeSpansModeString)) {
				fTimeSpansMode = timeSpansMode;
				break;
			}
		}
		fDefaultWorkItemType = uiState.getString(DEFAULT_WORK_ITEM_TYPE);
		// Fired even if nothing changed; the null value means listeners must query the settings
		// themselves.
		fireChangeEvent(new MyWorkSettingChangeEvent(MyWorkSettingChangeEvent.Property.REFRESH, null));
	}

	/**
	 * Adds an {@link IOutlineSettingsListener}
	 * @param listener
	 */
	public void addSettingsChangeListener(IOutlineSettingsListener listener) {
		fSettingListeners.add(listener);
	}

	/**
	 * Removes an {@link IOutlineSettingsListener}
	 * @param listener
	 */
	public void removeSettingsChangeListener(IOutlineSettingsListener listener) {
		fSettingListeners.remove(listener);
	}

	/**
	 * Fires a {@link MyWorkSettingChangeEvent}
	 * @param event
	 */
	private void fireChangeEvent(MyWorkSettingChangeEvent event) {
		// Listeners are called in the order of the array returned by getListeners.
		Object[] listeners = fSettingListeners.getListeners();
		for (int i = 0; i < listeners.length; i++) {
			final IOutlineSettingsListener listener = (IOutlineSettingsListener) listeners[i];
			listener.settingChanged(event);
		}
	}

	private boolean readBoolean(IMemento memento, String key, boolean defaultValue) {
		String value = memento.getString(key);
		return value != null ? Boolean.valueOf(value).booleanValue() : defaultValue;
	}

}
