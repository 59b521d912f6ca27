/*
 * Declares, as a stub, the parts of the work item editor widget used from Java: a map of editor
 * parts, attachment lookup by reference id, save and createWidget. createWidget takes a
 * WidgetConfigurationParams that bundles the parent widget and a PresentationConfigurationParams
 * naming the widget class to build. It also carries the work item, its working copy, and the
 * attribute and layout context.
 */
package com.ibm.team.workitem.web.ui.internal.view.editor;

import com.ibm.jdojo.dijit._Widget;
import com.ibm.jdojo.dom.HTMLElement;
import com.ibm.jdojo.lang.annotations.Stub;
import com.ibm.jdojo.util.JSMap;
import com.ibm.team.workitem.api.common.WorkItem;
import com.ibm.team.workitem.web.cache.internal.WorkItemProxy;
import com.ibm.team.workitem.web.client.dtos.PresentationDTO;
import com.ibm.team.workitem.web.ui.internal.page.WorkItemViewConfiguration;
import com.ibm.team.workitem.web.ui.internal.view.layout.SectionLayout;

@Stub
public class WorkItemEditor extends _Widget {
	
	public JSMap<Object> _editorParts;
	
	public native Object getAttachmentInfo(int referenceId);

	public native void save(boolean cancel);
	
	public native void createWidget(WidgetConfigurationParams params);
	
	public static class PresentationConfigurationParams {
		public Class<_Widget> widget;
		public String widgetName;
		public String originalWidgetName;
		public boolean isMissingWidget;
		/**
		 * This regular expression and its message are kept alongside isNumber as the validation
		 * settings for the created widget.
		 */
		public String validationRegex;
		public String validationMessage;
		public boolean isNumber;
		public String[] modifiers;
	}

	public static class WidgetConfigurationParams {
		public _Widget parentWidget;
		public PresentationConfigurationParams creationSpec;
		public WorkItem workItem;
		public WorkItemProxy workingCopy;
		public WorkItemEditor parentController;
		public String attributeId;
		public String attributeTypeId;
		public Object attributeValue;
		public PresentationDTO presentation;
		public Object[] values;
		public HTMLElement valueNode;
		public SectionLayout sectionLayout;
		public String[] modifiers;
		public WorkItemViewConfiguration viewConfig;
	}
}
