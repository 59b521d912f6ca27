/*
 * View part contract for plan editor tabs: apply view options, activate and deactivate.
 */
package com.ibm.team.apt.web.ui.editor;

import com.ibm.team.rtc.foundation.api.ui.IViewPart;

public interface IPlanEditorTab extends IViewPart {

	void applyViewOptions(PlanViewOptions viewOptions);

	void activateTab();

	void deactivateTab();

}
