/*
 * Offers one static native entry point, with no instance state, that lays out a single section
 * presentation under a parent, given the section map, parent widget, content and a string-keyed
 * layout context.
 */
package com.ibm.team.workitem.web.ui.internal.view.layout;

import com.ibm.jdojo.dijit._Widget;
import com.ibm.jdojo.lang.annotations.Stub;
import com.ibm.jdojo.util.JSMap;
import com.ibm.team.workitem.web.client.dtos.SectionPresentationDTO;
import com.ibm.team.workitem.web.ui.internal.view.editor.WorkItemHLayout;

/**
 * The method body is native, so Java code here only declares its signature.
 */
@Stub
public class LayoutUtil extends _Widget {

	/**
	 * Layout the requested section.
	 */
	public static native void layoutSection(Object parent, SectionPresentationDTO sectionPresentation, WorkItemHLayout.SectionMap workItemEditor, _Widget parentWidget, Object content, JSMap<String> layoutContext);

}
