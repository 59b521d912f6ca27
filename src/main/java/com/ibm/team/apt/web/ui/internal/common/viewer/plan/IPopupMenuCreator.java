/*
 * JavaScript-callable function that fills a popup menu manager with entries.
 */
package com.ibm.team.apt.web.ui.internal.common.viewer.plan;

import com.ibm.jdojo.lang.IJSFunction;
import com.ibm.team.rtc.foundation.api.ui.actions.IPopupMenuManager;

public interface IPopupMenuCreator
	extends
		IJSFunction {

	void fill(IPopupMenuManager fMenuManager);

}
