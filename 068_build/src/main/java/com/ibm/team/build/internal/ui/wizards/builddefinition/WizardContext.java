/*
 * Holds the state that the pages of the new build definition wizard share: the target repository,
 * project area, process area and folder, the definition being built, an optional definition being
 * copied, and the build definitions that already exist. The existing definitions are stored as an
 * array, and a filtered copy of them is built lazily and thrown away whenever a new array is set.
 * getSuggestedBuildName uses the existing definitions to propose a name nobody has taken yet.
 * setBuildTemplate resets eight phase lists of configuration element ids and refills them from the
 * chosen template, and pages then read and change these lists through the getters.
 */
package com.ibm.team.build.internal.ui.wizards.builddefinition;

import com.ibm.team.build.common.builddefinition.BuildConfigurationRegistry;
import com.ibm.team.build.common.builddefinition.IBuildDefinitionTemplate;
import com.ibm.team.build.common.model.BuildPhase;
import com.ibm.team.build.common.model.IBuildConfigurationElement;
import com.ibm.team.build.common.model.IBuildDefinition;
import com.ibm.team.build.common.model.IBuildFolderHandle;
import com.ibm.team.build.common.model.IBuildProperty;
import com.ibm.team.build.internal.ui.helper.EnterpriseHelper;
import com.ibm.team.process.common.IProcessArea;
import com.ibm.team.process.common.IProjectAreaHandle;
import com.ibm.team.repository.client.ITeamRepository;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;

import org.eclipse.osgi.util.NLS;

public class WizardContext {
    private final NewBuildDefinitionWizard fWizard;

    private IProjectAreaHandle fProjectAreaHandle;
    private ITeamRepository fTeamRepository;
    private IBuildFolderHandle fBuildFolderHandle;

    /**
     * Starts as an empty array, so name lookups and filtering work before any definitions are
     * loaded.
     */
    private IBuildDefinition[] fExistingBuildDefinitions = new IBuildDefinition[0];
    // Cache filtered list of build definitions (filter excludes items like enterprise definitions)
    private IBuildDefinition[] fFilteredDefinitions = new IBuildDefinition[0];

    private IBuildDefinition fBuildDefinition;
    private IProcessArea fProcessArea;
    /**
     * Set only when the wizard copies a definition; a non-null value switches
     * getSuggestedBuildName to the copy naming pattern.
     */
    private IBuildDefinition fExistingBuildDefinition;

    private IBuildDefinitionTemplate fBuildTemplate;

    /**
     * Each list below is cleared and refilled in place by setBuildTemplate. The list objects
     * themselves never change, so references that pages obtained from the getters stay valid.
     */
    private List<IBuildProperty> fGenericProperties = new ArrayList<IBuildProperty>();
    private List<String> fPreBuildElementIds = new ArrayList<String>();
    private List<String> fBuildElementIds = new ArrayList<String>();
    private List<String> fPostBuildElementIds = new ArrayList<String>();
    private List<String> fUnspecifiedElementIds = new ArrayList<String>();
    private List<String> fSelectedPreBuildElementIds = new ArrayList<String>();
    private List<String> fSelectedBuildElementIds = new ArrayList<String>();
    private List<String> fSelectedPostBuildElementIds = new ArrayList<String>();
    private List<String> fSelectedUnspecifiedElementIds = new ArrayList<String>();

    public WizardContext(NewBuildDefinitionWizard wizard) {
        fWizard= wizard;
    }

    public NewBuildDefinitionWizard getWizard() {
        return fWizard;
    }

    public ITeamRepository getTeamRepository() {
        return fTeamRepository;
    }

    public void setTeamRepository(ITeamRepository teamRepository) {
        this.fTeamRepository = teamRepository;
    }

    public IBuildDefinition getBuildDefinition() {
        return fBuildDefinition;
    }

    public void setBuildDefinition(IBuildDefinition buildDefinition) {
        this.fBuildDefinition = buildDefinition;
    }

    public IProcessArea getProcessArea() {
        return this.fProcessArea;
    }

    public void setProcessArea(IProcessArea processArea) {
        this.fProcessArea = processArea;
    }

    public IBuildDefinition getExistingBuildDefinition() {
        return fExistingBuildDefinition;
    }

    public void setExistingBuildDefinition(IBuildDefinition buildDefinition) {
        fExistingBuildDefinition = buildDefinition;
    }

    public boolean isExistingBuildDefinition() {
        if (fExistingBuildDefinition != null) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * These three methods synchronize on this instance, so replacing the array and invalidating
     * its filtered cache happen together relative to readers.
     */
    public synchronized IBuildDefinition[] getExistingBuildDefinitions() {
        return fExistingBuildDefinitions;
    }

    public synchronized void setExistingBuildDefinitions(IBuildDefinition[] buildDefinitions) {
        fExistingBuildDefinitions = buildDefinitions;
        // A null cache marks the filtered copy as stale, and the next getFilteredDefinitions call
        // rebuilds it from the new array.
        fFilteredDefinitions = null;

    }

    /**
     * Builds the filtered array at most once per setExistingBuildDefinitions call and then returns
     * the same array instance. Before any set call it returns the initial empty array.
     */
    protected synchronized IBuildDefinition[] getFilteredDefinitions() {
        if (fFilteredDefinitions == null) {
            List<IBuildDefinition> buildDefinitions = filterExistingDefinitions(Arrays.asList(getExistingBuildDefinitions()));
            fFilteredDefinitions = buildDefinitions.toArray(new IBuildDefinition[buildDefinitions.size()]);
        }
        return fFilteredDefinitions;
    }

    /**
     * Keeps the input order and keeps only definitions that includeExistingDefinition accepts. An
     * empty input gives an empty list.
     */
    private List<IBuildDefinition> filterExistingDefinitions(List<IBuildDefinition> existingDefinitions) {
        LinkedList<IBuildDefinition> filteredDefinitions = new LinkedList<IBuildDefinition>();
        for (IBuildDefinition definition : existingDefinitions) {
            if (includeExistingDefinition(definition)) {
                filteredDefinitions.add(definition);
            }
        }
        return filteredDefinitions;
    }

    /**
     * Leaves out enterprise definitions. The method is protected, so a subclass can change which
     * definitions the filtered view shows.
     */
    protected boolean includeExistingDefinition(IBuildDefinition definition) {
        return !EnterpriseHelper.isEnterpriseDefinition(definition);
    }

    /**
     * When no definition is being copied, the process area must already be set, because its name
     * supplies the base name. Uniqueness is checked against every existing definition, not the
     * filtered view.
     */
    public String getSuggestedBuildName() {
        String buildName = null;
        // Set the default name of the build definition
        if (isExistingBuildDefinition()) {
            // the wizard is run as part of the 'copy' process so suggest a build name based on that
            buildName = NLS.bind(Messages.WizardContext_BUILD_NAME_COPY, fExistingBuildDefinition.getId());
        } else {
            // this is the 'create definition' case, so derive the build name from the process area
            buildName = NLS.bind(Messages.WizardContext_BUILD_NAME_TEAM_AREA, getProcessArea().getName());
        }
        // The counter starts at 2. For example, if the base name and the variant for 2 both exist,
        // the loop tries the counter pattern with 3 and returns the first candidate that is not
        // taken. If the base name is free, it is returned unchanged.
        int i = 2;
        String suggestedBuildName = buildName;
        while (buildNameAlreadyExists(suggestedBuildName)) {
            suggestedBuildName = NLS.bind(Messages.WizardContext_BUILD_NAME_COUNTER, buildName, i);
            i++;
        }
        return suggestedBuildName;
    }

    /**
     * Compares against each definition id with String.equals, so the match is exact and
     * case-sensitive. An empty definitions array always gives false.
     */
    public boolean buildNameAlreadyExists(String buildName) {
        for (IBuildDefinition definition : getExistingBuildDefinitions()) {
            if (definition.getId().equals(buildName)) {
                return true;
            }
        }

        return false;
    }

    public IProjectAreaHandle getProjectAreaHandle() {
        return fProjectAreaHandle;
    }

    public void setProjectAreaHandle(IProjectAreaHandle projectAreaHandle) {
        this.fProjectAreaHandle = projectAreaHandle;
    }

    public IBuildFolderHandle getParentBuildFolder() {
        return fBuildFolderHandle;
    }

    public void setParentBuildFolder(IBuildFolderHandle parentBuildFolderHandle) {
        this.fBuildFolderHandle = parentBuildFolderHandle;
    }

    /**
     * The template must be non-null, because its properties are read at once. All phase lists are
     * cleared first, so nothing from an earlier template remains.
     */
    public void setBuildTemplate(IBuildDefinitionTemplate buildTemplate) {
        this.fBuildTemplate = buildTemplate;
        this.fGenericProperties.clear();
        this.fGenericProperties.addAll(Arrays.asList(buildTemplate.getGenericProperties()));
        this.fPreBuildElementIds.clear();
        this.fBuildElementIds.clear();
        this.fPostBuildElementIds.clear();
        this.fUnspecifiedElementIds.clear();
        this.fSelectedPreBuildElementIds.clear();
        this.fSelectedBuildElementIds.clear();
        this.fSelectedPostBuildElementIds.clear();
        this.fSelectedUnspecifiedElementIds.clear();
        // Elements that the template configures go into both the phase list and the matching
        // selected list, so they start out selected. Their ids are looked up in the build
        // configuration registry to learn their phase.
        for (String elementId : buildTemplate.getConfigurationElementIds()) {
            IBuildConfigurationElement element = BuildConfigurationRegistry.getInstance().getBuildConfigurationElement(elementId);
            if (element.getBuildPhase() == BuildPhase.PRE_BUILD) {
                this.fPreBuildElementIds.add(element.getElementId());
                this.fSelectedPreBuildElementIds.add(element.getElementId());
            } else if (element.getBuildPhase() == BuildPhase.BUILD) {
                this.fBuildElementIds.add(element.getElementId());
                this.fSelectedBuildElementIds.add(element.getElementId());
            } else if (element.getBuildPhase() == BuildPhase.POST_BUILD) {
                this.fPostBuildElementIds.add(element.getElementId());
                this.fSelectedPostBuildElementIds.add(element.getElementId());
            } else if (element.getBuildPhase() == BuildPhase.UNSPECIFIED) {
                this.fUnspecifiedElementIds.add(element.getElementId());
                this.fSelectedUnspecifiedElementIds.add(element.getElementId());
            }
        }
        // Elements that are only available go into the phase list but not the selected list, and
        // they come after the configured ones. An element whose phase matches none of the four
        // cases is dropped.
        for (String elementId : buildTemplate.getAvailableConfigurationElementIds()) {
            IBuildConfigurationElement element = BuildConfigurationRegistry.getInstance().getBuildConfigurationElement(elementId);
            if (element.getBuildPhase() == BuildPhase.PRE_BUILD) {
                this.fPreBuildElementIds.add(element.getElementId());
            } else if (element.getBuildPhase() == BuildPhase.BUILD) {
                this.fBuildElementIds.add(element.getElementId());
            } else if (element.getBuildPhase() == BuildPhase.POST_BUILD) {
                this.fPostBuildElementIds.add(element.getElementId());
            } else if (element.getBuildPhase() == BuildPhase.UNSPECIFIED) {
                this.fUnspecifiedElementIds.add(element.getElementId());
            }
        }
    }

    public IBuildDefinitionTemplate getBuildTemplate() {
        return fBuildTemplate;
    }

    /**
     * Returns the live list rather than a copy. Changes made by a page stay in this context until
     * the next setBuildTemplate call.
     */
    public List<IBuildProperty> getGenericProperties() {
        return fGenericProperties;
    }

    public List<String> getSelectedPreBuildElementIds() {
        return fSelectedPreBuildElementIds;
    }

    public List<String> getSelectedPostBuildElementIds() {
        return fSelectedPostBuildElementIds;
    }

    public List<String> getSelectedUnspecifiedElementIds() {
        return fSelectedUnspecifiedElementIds;
    }

    public List<String> getPreBuildElementIds() {
        return fPreBuildElementIds;
    }

    public List<String> getSelectedBuildElementIds() {
        return fSelectedBuildElementIds;
    }

    public List<String> getBuildElementIds() {
        return fBuildElementIds;
    }

    public List<String> getPostBuildElementIds() {
        return fPostBuildElementIds;
    }

    public List<String> getUnspecifiedBuildElementIds() {
        return fUnspecifiedElementIds;
    }
}
