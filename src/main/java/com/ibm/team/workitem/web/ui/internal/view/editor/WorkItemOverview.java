/*
 * Base widget that WorkItemHLayout extends. It declares the page presentation, work item and
 * shared sectionMap and allWidgets fields that the subclass fills in postCreate. It also declares
 * two native column-count methods, which the subclass overrides and calls through super.
 * WorkItemLayoutCreationParams carries pageProps, workItem and parentController, matching the
 * widget's fields of the same names.
 */
package com.ibm.team.workitem.web.ui.internal.view.editor;

import com.ibm.jdojo.dijit._Widget;
import com.ibm.jdojo.lang.annotations.Stub;
import com.ibm.jdojo.util.JSMap;
import com.ibm.team.workitem.web.cache.internal.WorkItemProxy;
import com.ibm.team.workitem.web.client.dtos.PagePresentationDTO;
import com.ibm.team.workitem.web.client.dtos.SectionPresentationDTO;
import com.ibm.team.workitem.web.ui2.internal.widget.AbstractEditor;

@Stub
public class WorkItemOverview extends _Widget {
	public PagePresentationDTO pageProps;
	public WorkItemProxy workItem;
	public WorkItemProxy _workItem;
	protected native int _getCorrectedLeftColumnCount(SectionPresentationDTO section, int leftColumnCount);
	protected native int _getCorrectedRightColumnCount(SectionPresentationDTO section, int rightColumnCount);
	public WorkItemHLayout.SectionMap sectionMap;
	public JSMap<String> allWidgets; 
	public static class WorkItemLayoutCreationParams extends AbstractEditor.AbstractEditorParameters {
		public PagePresentationDTO pageProps;
		public WorkItemProxy workItem;
		public Object parentController;
	}
	public WorkItemOverview(WorkItemLayoutCreationParams params) {
	}
}
