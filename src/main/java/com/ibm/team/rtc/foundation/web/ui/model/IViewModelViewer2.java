/*
 * Adds read access to the view model shown by the viewer.
 */
package com.ibm.team.rtc.foundation.web.ui.model;

import com.ibm.team.rtc.foundation.api.ui.model.IViewModel;

public interface IViewModelViewer2 extends IViewModelViewer {

	public IViewModel getViewModel();

}
