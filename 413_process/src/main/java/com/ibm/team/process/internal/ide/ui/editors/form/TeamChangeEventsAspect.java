/*
 * Change events aspect for team customization. It reports itself as a team aspect and not a
 * project aspect. Its configuration element is the team behavior element found under the parent,
 * and its sibling test also comes from Util. The HTML description is a fixed message string.
 */
package com.ibm.team.process.internal.ide.ui.editors.form;

import com.ibm.team.process.common.ModelElement;
import com.ibm.team.process.internal.common.model.AbstractElement;
import com.ibm.team.process.internal.ide.ui.editors.form.util.Util;

public class TeamChangeEventsAspect extends AbstractChangeEventsAspect {

	/**
	 * Constructor
	 * @param parent
	 */
	public TeamChangeEventsAspect(AbstractProcessAspect parent) {
		// The first id names the aspect and the second names the element it lives in.
		super("team.events", "behavior", parent); //$NON-NLS-1$ //$NON-NLS-2$
	}

	/* (non-Javadoc)
	 * @see AbstractProcessAspect#getHtmlDescription()
	 */
	@Override
	public String getHtmlDescription() {
		return Messages.TeamChangeEventsAspect_0;
	}

	/* (non-Javadoc)
	 * @see AbstractProcessAspect#isProjectAspect()
	 */
	@Override
	public boolean isProjectAspect() {
		return false;
	}

	/* (non-Javadoc)
	 * @see AbstractProcessAspect#isTeamAspect()
	 */
	@Override
	public boolean isTeamAspect() {
		return true;
	}

	/* (non-Javadoc)
	 * @see com.ibm.team.process.internal.ide.ui.editors.form.AbstractProcessAspect#getConfigurationElement(com.ibm.team.process.common.ModelElement)
	 */
	@Override
	protected ModelElement getConfigurationElement(ModelElement parent) {
		// Locates the team behavior element under the given parent; the result is whatever Util
		// returns.
		return Util.getTeamBehaviorElement(parent);
	}

	/* (non-Javadoc)
	 * @see com.ibm.team.process.internal.ide.ui.editors.form.AbstractProcessAspect#isNextSibling(com.ibm.team.process.internal.common.model.AbstractElement)
	 */
	@Override
	protected boolean isNextSibling(AbstractElement sibling) {
		// Delegates to the same Util that finds the behavior element, so both team-specific
		// element lookups stay in one place.
		return Util.isTeamBehaviorNextSibling(sibling);
	}
}
