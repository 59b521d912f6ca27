package com.ibm.team.build.internal.ui.wizards.buildengine;

import com.ibm.team.build.common.buildengine.BuildEngineConfigurationRegistry;
import com.ibm.team.build.common.buildengine.IBuildEngineTemplate;
import com.ibm.team.build.common.model.IBuildConfigurationElement;
import com.ibm.team.build.common.model.IBuildEngine;
import com.ibm.team.build.common.model.IBuildProperty;
import com.ibm.team.process.common.IProcessArea;
import com.ibm.team.process.common.IProjectAreaHandle;
import com.ibm.team.repository.client.ITeamRepository;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.eclipse.osgi.util.NLS;

/**
 * A wizard context object storing the states of the
 * "Build Engine" wizard to simplify sharing state between pages.
 */
public class WizardContext {


	private NewBuildEngineWizard fWizard;


	// Data from the wizard and its pages

	/** Resolved project area for this wizard. */
	private IProjectAreaHandle fProjectAreaHandle;
	
	/** Resolved team repository for this wizard. */
	private ITeamRepository fTeamRepository;

	/**
	 * Starts as an empty array, so name checks find no match before the engines of a project area
	 * are set.
	 */
	private IBuildEngine[] fExistingBuildEngines = new IBuildEngine[0];
	private IProcessArea fProcessArea;

	private IBuildEngine fBuildEngine;
	private IBuildEngine fExistingBuildEngine;
	/** Generic properties of the build engine. */
	private List<IBuildProperty> fGenericProperties = new ArrayList<IBuildProperty>();

	/** Identifiers of the configuration elements of the selected template. */
	private List<String> fBuildEngineElementIds = new ArrayList<String>();

	/** Extension point identifiers for the selected configuration elements. */
	private List<String> fSelectedBuildEngineElementIds = new ArrayList<String>();
	/** The build engine template selected. */
	private IBuildEngineTemplate fBuildEngineTemplate;


	/**
	 * The wizard is kept only so pages sharing this context can reach it through getWizard().
	 */
	public WizardContext(NewBuildEngineWizard wizard) {
		fWizard = wizard;
	}

	public NewBuildEngineWizard getWizard() {
		return fWizard;
	}

	public ITeamRepository getTeamRepository() {
		return fTeamRepository;
	}

	public void setTeamRepository(ITeamRepository teamRepository) {
		fTeamRepository = teamRepository;

	}

	public IBuildEngine getBuildEngine() {
		return fBuildEngine;
	}

	public void setBuildEngine(IBuildEngine buildEngine) {
		fBuildEngine = buildEngine;
	}

	public IProcessArea getProcessArea() {
		return fProcessArea;
	}

	public void setProcessArea(IProcessArea processArea) {
		fProcessArea = processArea;
	}

	/**
	 * @return the existing build engine
	 */
	public IBuildEngine getExistingBuildEngine() {
		return fExistingBuildEngine;
	}

	/**
	 * @param buildEngine the existing build engine
	 */
	public void setExistingBuildEngine(IBuildEngine buildEngine){
		fExistingBuildEngine = buildEngine;
	}

	// Utility methods

	/**
	 * Return whether an existing build engine has been set.
	 * @return True if an existing build engine has been set.
	 */
	public boolean isExistingBuildEngine() {
		if (fExistingBuildEngine != null) {
			return true;
		}
		return false;
	}

	/**
	 * Returns all the existing build engines in the currently-selected project area.
	 * This returns an empty array if no build engines exist
	 *
	 * @return Any existing build engines in the currently-selected project area
	 */
	public IBuildEngine[] getExistingBuildEngines() {
		return fExistingBuildEngines;
	}

	/**
	 * Sets the set of existing build engines in the currently-selected project area.
	 *
	 * @param buildEngines a set of build engines or an empty array if none exist
	 */
	public void setExistingBuildEngines(IBuildEngine[] buildEngines) {
		fExistingBuildEngines = buildEngines;
	}

	/**
	 * Provides a suggested build name. If copying an existing build engine,
	 * the name is based on the id of that engine. Otherwise, it is based on
	 * the name of the process area.
	 *
	 * @return Text containing a suggested name for the build
	 */
	public String getSuggestedBuildName() {
		// When no existing engine is set, getProcessArea() must be non-null, because its name is
		// used as the base.
		String buildName = null;
		// If we are copying an existing build engine
		if (isExistingBuildEngine()) {
			buildName = NLS.bind(Messages.WizardContext_BUILD_ENGINE_NAME_COPY, fExistingBuildEngine.getId());
		} else {
			buildName = NLS.bind(Messages.WizardContext_BUILD_ENGINE_NAME_TEAM_AREA, getProcessArea().getName());
		}
		// If there are already build engines defined, then pick a name that doesn't match
		// any existing names by appending a number to the end of the suggested name
		int i = 2;
		String suggestedBuildName = buildName;
		while (buildEngineNameAlreadyExists(suggestedBuildName)) {
			suggestedBuildName = NLS.bind(Messages.WizardContext_BUILD_ENGINE_NAME_COUNTER, buildName, Integer.valueOf(i));
			i++;
		}
		return suggestedBuildName;
	}

	/**
	 * @param buildEngineName
	 *            The value to check for against the current set of build engine names
	 * @return True if the build engine name matches the name of an existing build engine in the current project area.
	 */
	public boolean buildEngineNameAlreadyExists(String buildEngineName) {
		// Compare with existing build engine names
		for (int i = 0 ; i < fExistingBuildEngines.length; i++) {
			// Names are compared with engine ids by exact, case-sensitive String.equals.
			if (fExistingBuildEngines[i].getId().equals(buildEngineName)) {
				return true;
			}
		}
		return false;
	}

	public IProjectAreaHandle getProjectAreaHandle() {
		return fProjectAreaHandle;
	}

	public void setProjectAreaHandle(IProjectAreaHandle projectAreaHandle){
		fProjectAreaHandle = projectAreaHandle;
	}

	public void setBuildEngineTemplate(IBuildEngineTemplate buildEngineTemplate) {
		fBuildEngineTemplate = buildEngineTemplate;
		// Clearing first makes a newly chosen template replace the previous one's properties and
		// element ids instead of adding to them. The template must be non-null.
		fGenericProperties.clear();
		fGenericProperties.addAll(Arrays.asList(buildEngineTemplate.getGenericProperties()));
		fBuildEngineElementIds.clear();
		fSelectedBuildEngineElementIds.clear();
		// Only elements known to the registry are added
		for (String elementId : buildEngineTemplate.getConfigurationElementIds()){
			// Ids the registry does not know are dropped without notice, so both lists can be
			// shorter than the template's id list.
			IBuildConfigurationElement element = BuildEngineConfigurationRegistry.getInstance().getBuildEngineConfigurationElement(elementId);
			if(element != null){
				fBuildEngineElementIds.add(element.getElementId());
				// Both lists get the same ids, so every known element starts out selected.
				fSelectedBuildEngineElementIds.add(element.getElementId());
			}
		}
	}

	public IBuildEngineTemplate getBuildEngineTemplate(){
		return fBuildEngineTemplate;
	}

	public List<IBuildProperty> getGenericProperties() {
		// Each of these getters returns the live list, not a copy, so a caller's edits change the
		// wizard state directly.
		return fGenericProperties;
	}

	public List<String> getSelectedBuildEngineElementIds() {
		return fSelectedBuildEngineElementIds;
	}

	public List<String> getBuildEngineElementIds() {
		return fBuildEngineElementIds;
	}

	public boolean isExistingEngineId(String engineId) {
		// Get the existing build engine id list
		IBuildEngine[] existingBuildEngines = getExistingBuildEngines();
		if (existingBuildEngines != null) {
			for (IBuildEngine engine : existingBuildEngines) {
				// engineId must be non-null because equals is called on it; an engine with a null
				// id just fails to match.
				if (engineId.equals(engine.getId())) {
					return true;
				}
			}
		}

		return false;
	}

}
