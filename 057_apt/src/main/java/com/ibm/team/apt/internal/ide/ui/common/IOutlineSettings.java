/*
 * Outline settings shared with a plan canvas: the item move policy and the default work item type,
 * plus listeners notified of setting changes.
 */
package com.ibm.team.apt.internal.ide.ui.common;

import com.ibm.team.apt.internal.ide.ui.common.structure.ItemMovePolicy;

public interface IOutlineSettings {
	
	public void addSettingsChangeListener(IOutlineSettingsListener listener);
	public void removeSettingsChangeListener(IOutlineSettingsListener listener);
	
	public ItemMovePolicy getItemMovePolicy();
	
	public String getDefaultWorkItemType();
	public void setDefaultWorkItemType(String type);
	
}
