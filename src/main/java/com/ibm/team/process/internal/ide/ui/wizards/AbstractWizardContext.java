/*
 * Base for wizard state shared between pages: the chosen repository and a name, with clearing left
 * to subclasses.
 */
package com.ibm.team.process.internal.ide.ui.wizards;

import com.ibm.team.repository.client.ITeamRepository;

public abstract class AbstractWizardContext
{
	public ITeamRepository fTeamRepository;
	public String fName;
	
	public abstract void clear();
}
