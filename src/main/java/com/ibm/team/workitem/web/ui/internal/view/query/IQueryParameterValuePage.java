/*
 * Common contract for the query parameter wizard's pages: the dialog asks each page for its
 * condition section and attribute label, and pushes the selected condition values into it.
 */
package com.ibm.team.workitem.web.ui.internal.view.query;

import com.ibm.jdojo.util.JSMap;
import com.ibm.team.workitem.web.client.internal.query.UIItem;
import com.ibm.team.workitem.web.ui.internal.view.IWizardDialogPage;
import com.ibm.team.workitem.web.ui.internal.view.queryeditor.ConditionSection;

public interface IQueryParameterValuePage extends IWizardDialogPage
{
	public ConditionSection getSection();

	String getAttributeLabel();

	void updateContents(JSMap<UIItem[]> selectedConditionValues);
}
