/*
 * Outline settings extended with a time-span mode and a tempo flag.
 */
package com.ibm.team.apt.internal.ide.ui.mywork;

import com.ibm.team.apt.internal.ide.ui.common.IOutlineSettings;

public interface IMyWorkSettings extends IOutlineSettings {
	public TimeSpansMode getTimeSpansMode();
	public boolean isTempoEnabled();
}
