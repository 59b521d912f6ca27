/*
 * Callback contract through which a control hands over its list of configured build items.
 */
package com.ibm.team.build.internal.ui;

import com.ibm.team.build.internal.common.MicrosoftBuildItem;

import java.util.List;

public interface IMicrosoftBuildItemControlListener {

	public void buildItemsChanged(List<MicrosoftBuildItem> configuredBuildItems);
	
}
