/*
 * Adds tooltips to a build section control and opens a build definition node in the given view
 * site when the user asks to open a hovered element.
 */
package com.ibm.team.build.internal.ui.teamcentral;

import com.ibm.team.build.internal.ui.domain.BuildDefinitionQueryNode;
import com.ibm.team.jface.tooltip.TooltipSupport;

import org.eclipse.swt.widgets.Control;
import org.eclipse.ui.IViewSite;

public class BuildSectionTooltipSupport extends TooltipSupport {

	private IViewSite fViewSite;

	public BuildSectionTooltipSupport(IViewSite viewSite, Control control) {
		super(control, true, true);
		
		fViewSite = viewSite;
	}
	
	protected void openRequested(Object element) {
		// Only BuildDefinitionQueryNode elements can be opened; open requests for any other
		// element do nothing.
		if (element instanceof BuildDefinitionQueryNode) {
			BuildDefinitionQueryNode buildDefinitionQueryNode = (BuildDefinitionQueryNode) element;
			buildDefinitionQueryNode.open(fViewSite);
		}
	}
}
