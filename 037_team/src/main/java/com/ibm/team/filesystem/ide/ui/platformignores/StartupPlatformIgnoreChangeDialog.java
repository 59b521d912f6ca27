/*
 * Same dialog with a startup-specific explanation text; overriding getExplanation is its only
 * change.
 */
package com.ibm.team.filesystem.ide.ui.platformignores;

import com.ibm.team.internal.filesystem.ui.Messages;

import org.eclipse.team.core.IIgnoreInfo;

public class StartupPlatformIgnoreChangeDialog extends PlatformIgnoreChangeDialog {

	public StartupPlatformIgnoreChangeDialog(IIgnoreInfo[] oldMatchers, IIgnoreInfo[] newMatchers, PlatformIgnoreChangeCollector collector) {
		super(oldMatchers, newMatchers, collector);
	}

	@Override
	protected String getExplanation() {
		return Messages.StartupPlatformIgnoreChangeDialog_ExplanationLabel;
	}

}
