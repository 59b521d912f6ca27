package com.ibm.team.process.ide.ui;

import com.ibm.team.process.common.IDevelopmentLine;
import com.ibm.team.process.common.IProcessDefinitionHandle;
import com.ibm.team.process.common.IProjectArea;
import com.ibm.team.process.common.ITeamArea;
import com.ibm.team.process.internal.ide.ui.wizards.AbstractWizardContext;
import com.ibm.team.repository.client.ITeamRepository;

import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.eclipse.ui.IWorkbenchPage;

/**
 * Class used to maintain wizard state.
 *
 */
@SuppressWarnings("rawtypes")
public class WizardContext extends AbstractWizardContext {

	/**
	 * Constructor.
	 */
	public WizardContext() {
		super();
	}

	/**
	 * Resets only the values entered for one area; the team repository, page, selection, locale
	 * and selected project areas map keep their values across a clear.
	 */
	@Override
	public void clear() {
		fName = null;
		fSummary = null;
		fDevelopmentLine = null;
		fProcessDefinitionId = null;
		fProcessDefinition = null;
		fProjectArea = null;
		fParentTeamArea = null;
		// Set back to true, the same value as its initializer, so a cleared context starts with
		// project area initialization on, as a new one does.
		fInitializeProjectArea = true;
	}

	public void setTeamRepository(ITeamRepository repo) {
		fTeamRepository = repo;
	}

	public ITeamRepository getTeamRepository() {
		return fTeamRepository;
	}

	public void setName(String name) {
		fName = name;
	}

	public String getName() {
		return fName;
	}

	/**
	 * Workbench page and selection.
	 */
	public IWorkbenchPage fPage;
	public Object fSelection;

	/**
	 * Whether the project area should be initialized.
	 */
	public boolean fInitializeProjectArea = true;

	/**
	 * Project Area values.
	 */
	public IProjectArea fProjectArea;
	public ITeamArea fParentTeamArea;

	/**
	 * Map of project areas selected for a given project area
	 */
	@SuppressWarnings("unchecked")
	public Map<String,List> fSelectedProjectAreasMap = new HashMap<String,List>();

	/**
	 * Stream values.
	 */
	public String fSummary;
	public IDevelopmentLine fDevelopmentLine;

	/**
	 * Process definition data.
	 */
	public String fProcessDefinitionId;

	public IProcessDefinitionHandle fProcessDefinition;
	public Locale fLocale;
}
