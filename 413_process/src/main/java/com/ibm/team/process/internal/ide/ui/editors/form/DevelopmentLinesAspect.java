/*
 * Creates the "development.lines" node under a team configuration, with one DevelopmentLineAspect
 * child per non-archived development line in the iteration structure. Children are built once in
 * the constructor, from whatever getIterationStructure returns at that time. It has no element of
 * its own: it passes its parent's element through, so each child resolves its configuration from
 * the team element.
 */
package com.ibm.team.process.internal.ide.ui.editors.form;

import com.ibm.team.process.common.ModelElement;
import com.ibm.team.process.internal.common.model.AbstractElement;

public class DevelopmentLinesAspect extends AbstractProcessAspect {

	public static final String ASPECT_ID = "development.lines"; //$NON-NLS-1$

	/**
	 * Creates a development lines aspect.
	 * 
	 * @param parent      the parent
	 */
	public DevelopmentLinesAspect(TeamConfigurationAspect parent) {
		super(ASPECT_ID, Messages.DevelopmentLinesAspect_0, null, parent);
		buildDevelopmentLineAspects();
	}

	public String getHtmlDescription() {
		return Messages.DevelopmentLinesAspect_1
				+ "<br><br>" + TeamConfigurationAspect.getLookupDescription(); //$NON-NLS-1$
	}

	/**
	 * Builds the children development line aspects.
	 */
	private void buildDevelopmentLineAspects() {
		// A null iteration structure or a null line array leaves this node with no children.
		IIterationStructureProxy iterationStructure = getIterationStructure();
		if (iterationStructure != null) {
			IDevelopmentLineProxy[] developmentLines = iterationStructure.getDevelopmentLines();
			if (developmentLines != null) {
				for (int i = 0; i < developmentLines.length; i++) {
					IDevelopmentLineProxy developmentLine = developmentLines[i];
					// Archived lines are skipped; the others are added in the proxy's array order.
					if (developmentLine.isArchived()) {
						continue;
					}
					addChild(new DevelopmentLineAspect(this, developmentLine));
				}
			}
		}
	}

	public boolean hasSortedChildren() {
		return false;
	}

	public boolean isBehaviorAspect() {
		return false;
	}

	public boolean isPermissionsAspect() {
		return false;
	}

	public boolean isTeamAspect() {
		return true;
	}

	public boolean isProjectAspect() {
		return false;
	}

	public boolean isConfigurable() {
		return false;
	}

	protected ModelElement getConfigurationElement(ModelElement parentElement) {
		// Returns the parent unchanged so DevelopmentLineAspect children receive the
		// TeamConfigurationElement they search.
		return parentElement;
	}

	protected boolean isNextSibling(AbstractElement sibling) {
		return false;
	}

	public boolean isConfigured() {
		return super.isConfigured();
	}
}
