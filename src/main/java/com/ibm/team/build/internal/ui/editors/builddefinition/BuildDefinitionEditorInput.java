package com.ibm.team.build.internal.ui.editors.builddefinition;

import com.ibm.team.build.common.model.IBuildDefinition;
import com.ibm.team.build.common.model.IBuildDefinitionHandle;
import com.ibm.team.build.common.model.IBuildFolderHandle;
import com.ibm.team.build.internal.common.helper.ValidationHelper;
import com.ibm.team.build.internal.ui.BuildUIPlugin;
import com.ibm.team.process.common.IProcessArea;
import com.ibm.team.repository.client.ITeamRepository;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IPersistableElement;

/**
 * Editor input for a build definition: the definition (new or existing), the process area it
 * belongs to, its repository, and for a new definition the folder it goes into and the definition
 * it is a copy of.
 */
public class BuildDefinitionEditorInput implements IEditorInput {

    private IBuildDefinition fBuildDefinition;
    private boolean fNewBuildDefinition;
    private ITeamRepository fTeamRepository;
    private IProcessArea fProcessArea;
    private IBuildFolderHandle fParentFolder;
    private IBuildDefinitionHandle fBuildDefinitionTemplate;
    private String fInitialPageId;

    /**
     * @param buildDefinition the build definition to edit
     * @param processArea the process area of the build definition
     * @param teamRepository the repository of the build definition
     * @param newBuildDefinition whether the build definition is a new one, not yet saved
     */
    public BuildDefinitionEditorInput(IBuildDefinition buildDefinition, IProcessArea processArea,
            ITeamRepository teamRepository, boolean newBuildDefinition) {
        this(buildDefinition, processArea, teamRepository, null, newBuildDefinition);
    }

    /**
     * @param buildDefinition the build definition to edit
     * @param processArea the process area of the build definition
     * @param teamRepository the repository of the build definition
     * @param parentFolder the build folder a new build definition is put into, or <code>null</code>
     * @param newBuildDefinition whether the build definition is a new one, not yet saved
     */
    public BuildDefinitionEditorInput(IBuildDefinition buildDefinition, IProcessArea processArea,
            ITeamRepository teamRepository, IBuildFolderHandle parentFolder, boolean newBuildDefinition) {
        super();

        // Preconditions
        ValidationHelper.validateNotNull("teamRepository", teamRepository); //$NON-NLS-1$

        fBuildDefinition = buildDefinition;
        fProcessArea = processArea;
        fTeamRepository = teamRepository;
        fParentFolder = parentFolder;
        fNewBuildDefinition = newBuildDefinition;
    }

    public boolean isNewBuildDefinition() {
        return fNewBuildDefinition;
    }

    public IBuildDefinition getBuildDefinition() {
        return fBuildDefinition;
    }

    public IProcessArea getProcessArea() {
        return fProcessArea;
    }

    public ITeamRepository getTeamRepository() {
        return fTeamRepository;
    }

    /**
     * @return the build folder a new build definition is put into, or <code>null</code>
     */
    public IBuildFolderHandle getParentFolder() {
        return fParentFolder;
    }

    /**
     * @return the build definition a new build definition is a copy of, or <code>null</code>
     */
    public IBuildDefinitionHandle getBuildDefinitionTemplate() {
        return fBuildDefinitionTemplate;
    }

    /**
     * @param buildDefinitionTemplate the build definition a new build definition is a copy of
     */
    public void setBuildDefinitionTemplate(IBuildDefinitionHandle buildDefinitionTemplate) {
        fBuildDefinitionTemplate = buildDefinitionTemplate;
    }

    /**
     * @return the id of the page the editor opens on, or <code>null</code> for its first page
     */
    public String getInitialPageId() {
        return fInitialPageId;
    }

    /**
     * @param initialPageId the id of the page the editor opens on
     */
    public void setInitialPageId(String initialPageId) {
        fInitialPageId = initialPageId;
    }

    public boolean exists() {
        return true;
    }

    public ImageDescriptor getImageDescriptor() {
        return BuildUIPlugin.getImageDescriptor("icons/obj16/build_type_obj.gif"); //$NON-NLS-1$
    }

    public String getName() {
        return fBuildDefinition.getId();
    }

    public String getToolTipText() {
        return fBuildDefinition.getId();
    }

    public IPersistableElement getPersistable() {
        return null;
    }

    public Object getAdapter(Class adapter) {
        return null;
    }

    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof BuildDefinitionEditorInput)) {
            return false;
        }
        BuildDefinitionEditorInput other = (BuildDefinitionEditorInput) obj;
        return getBuildDefinition().getItemId().equals(other.getBuildDefinition().getItemId());
    }

    @Override
    public int hashCode() {
        return getBuildDefinition().getItemId().hashCode();
    }
}
