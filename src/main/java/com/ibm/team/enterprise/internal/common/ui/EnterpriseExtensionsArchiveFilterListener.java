/*
 * Mirrors the "teamArtifactsNavigator.showArchived" preference in a boolean flag, reading it once
 * at construction and updating it on each matching property change event.
 */
package com.ibm.team.enterprise.internal.common.ui;

import com.ibm.team.process.rcp.ui.ProcessRCPUI;

import org.eclipse.jface.util.IPropertyChangeListener;
import org.eclipse.jface.util.PropertyChangeEvent;

public class EnterpriseExtensionsArchiveFilterListener implements IPropertyChangeListener {

	protected boolean showArchived = false;

	public EnterpriseExtensionsArchiveFilterListener() {
		registerShowArchiveListener();
	}

	private void registerShowArchiveListener() {
		// The current value is read before registering, so the flag is correct even if no change
		// event ever fires.
		setShowArchived(ProcessRCPUI.getPreferenceStore().getBoolean("teamArtifactsNavigator.showArchived")); //$NON-NLS-1$
		ProcessRCPUI.getPreferenceStore().addPropertyChangeListener(this);
	}

	public void propertyChange(PropertyChangeEvent event) {
		if (event.getProperty().equals("teamArtifactsNavigator.showArchived")) { //$NON-NLS-1$
			Object flag = event.getNewValue();
			setShowArchived(flag);
		}
	}

	private void setShowArchived(Object flag) {
		// The value is either a String, parsed so that "true" gives true and any other text gives
		// false, or otherwise cast to Boolean.
		if (flag != null && flag instanceof String) {
			showArchived = Boolean.parseBoolean((String) flag);
		} else
			showArchived = ((Boolean) flag).booleanValue();

	}

	public boolean isShowArchived() {
		return showArchived;
	}
}
