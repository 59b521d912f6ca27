/*
 * Represents one timeline under a team configuration. The constructor adds team permissions,
 * operations and change-event children, then one IterationAspect per non-archived iteration, in
 * that order. The displayed name and description come from the IDevelopmentLineProxy. The model
 * element is found by matching the proxy's id against the development line configurations of a
 * TeamConfigurationElement, and the same id is written as the element's "id" attribute.
 */
package com.ibm.team.process.internal.ide.ui.editors.form;

import com.ibm.team.process.common.ModelElement;
import com.ibm.team.process.internal.common.model.AbstractElement;
import com.ibm.team.process.internal.common.model.specification.DevelopmentLineConfiguration;
import com.ibm.team.process.internal.common.model.specification.TeamConfigurationElement;

import org.eclipse.osgi.util.NLS;

public class DevelopmentLineAspect extends AbstractProcessAspect {
	private final IDevelopmentLineProxy fDevelopmentLine;
	private final AbstractPermissionsAspect fPermissionsAspect;

	/**
	 * Creates a development line aspect.
	 * 
	 * @param parent      the parent
	 * @param developmentLine the development line
	 */
	public DevelopmentLineAspect(DevelopmentLinesAspect parent, IDevelopmentLineProxy developmentLine) {
		// An empty name is passed up because getName is overridden to read the proxy's name on
		// each call.
		super(developmentLine.getId(), "", "timeline", parent); //$NON-NLS-1$ //$NON-NLS-2$
		fDevelopmentLine = developmentLine;
		// The permissions child is kept in a field as well as added, so getPermissionsAspect can
		// return it without searching the children.
		fPermissionsAspect = new TeamPermissionsAspect(this);
		addChild(fPermissionsAspect);
		addChild(new TeamOperationsAspect(this));
		addChild(new TeamChangeEventsAspect(this));
		buildIterations(fDevelopmentLine);
	}

	public String getHtmlDescription() {
		// Joins the localized text, filled with the line's name, and the shared lookup explanation
		// from TeamConfigurationAspect with a blank line between them.
		return NLS.bind(Messages.DevelopmentLineAspect_2, fDevelopmentLine.getName())
				+ "<br><br>" + TeamConfigurationAspect.getLookupDescription(); //$NON-NLS-1$
	}

	public String getName() {
		return getDevelopmentLine().getName();
	}

	/**
	 * Builds the children iteration aspects, skipping archived iterations.
	 * 
	 * @param developmentLine
	 */
	private void buildIterations(IDevelopmentLineProxy developmentLine) {
		IIterationProxy[] iterations = developmentLine.getIterations();
		// Archived iterations get no node; the rest keep the proxy's array order after the three
		// fixed children.
		for (int i = 0; i < iterations.length; i++) {
			IIterationProxy iteration = iterations[i];
			if (iteration.isArchived()) {
				continue;
			}
			addChild(new IterationAspect(this, iteration));
		}
	}

	public IDevelopmentLineProxy getDevelopmentLine() {
		return fDevelopmentLine;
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

	/**
	 * Scans the team element's development line configurations and returns the first one whose id
	 * equals this line's id. It returns null when none matches or the parent is not a
	 * TeamConfigurationElement.
	 */
	protected ModelElement getConfigurationElement(ModelElement parentElement) {
		if (parentElement instanceof TeamConfigurationElement) {
			DevelopmentLineConfiguration[] configurations = ((TeamConfigurationElement) parentElement).getDevelopmentLineConfigurations();
			for (int i = 0; i < configurations.length; i++) {
				DevelopmentLineConfiguration configuration = configurations[i];
				if (fDevelopmentLine.getId().equals(configuration.getId())) {
					return configuration;
				}
			}
			return null;
		}
		return null;
	}

	protected String createElementStart(String parentLineIndent, boolean advanceIndent, String lineDelimiter) {
		// Adds an "id" attribute carrying the development line id to the start tag, so the written
		// element matches the lookup in getConfigurationElement.
		return createElementStart(parentLineIndent, advanceIndent, lineDelimiter, "id", fDevelopmentLine.getId()); //$NON-NLS-1$
	}

	protected boolean isNextSibling(AbstractElement sibling) {
		return false;
	}

	public AbstractPermissionsAspect getPermissionsAspect() {
		return fPermissionsAspect;
	}
}
