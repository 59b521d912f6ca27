/*
 * Mutable holder for the automation wizard's choices: the chosen build definition, the selected
 * work item handles, the repository, the report and preview flags, and container mapping text.
 * Each setter stores its value directly, except the selection, which is copied into a list this
 * object owns.
 */
package com.ibm.team.enterprise.automation.internal.ui.wizards;

import com.ibm.team.build.common.model.IBuildDefinition;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.workitem.common.model.IWorkItemHandle;

import java.util.ArrayList;
import java.util.List;

public class AutomationWizardConfiguration implements IAutomationWizardConfiguration {

    private IBuildDefinition chosenDefinition;
    private List<IWorkItemHandle> workItemSelectionList;
    private ITeamRepository teamRepository;
    private boolean isOpenReportWorkItem;
    private boolean isPreview;
    private String containerMappings;

    /**
     * Starts with no definition, repository or mappings, an empty selection and both flags false;
     * isPreview relies on the boolean default.
     */
    public AutomationWizardConfiguration() {
        super();
        isOpenReportWorkItem = false;
        chosenDefinition = null;
        teamRepository = null;
        containerMappings = null;
        workItemSelectionList = new ArrayList<IWorkItemHandle>();
    }

    @Override
	public IBuildDefinition getChosenDefinition() {
        return this.chosenDefinition;
    }

    @Override
	public List<IWorkItemHandle> getSelectionResult() {
        // Returns the owned list itself, so a caller's changes to it change the stored selection.
        return this.workItemSelectionList;
    }

    @Override
	public ITeamRepository getTeamRepository() {
        return this.teamRepository;
    }

    @Override
	public void setChosenDefinition(IBuildDefinition newDefinition) {
        this.chosenDefinition = newDefinition;
    }

    @Override
	public void setSelectionResult(List<IWorkItemHandle> newSelections) {
        // Reuses the owned list: it is cleared, then filled from newSelections. A null argument
        // makes addAll throw, and passing the list from getSelectionResult clears it first,
        // leaving the selection empty.
        if (this.workItemSelectionList == null) {
            this.workItemSelectionList = new ArrayList<IWorkItemHandle>();
        } else {
            this.workItemSelectionList.clear();
        }
        this.workItemSelectionList.addAll(newSelections);
    }

    @Override
	public void setTeamRepository(ITeamRepository newRepository) {
        this.teamRepository = newRepository;
    }

    @Override
	public boolean isOpenReportWorkItem() {
        return isOpenReportWorkItem;
    }

    @Override
	public void setOpenReportWorkItem(boolean isOpenReportWorkItem) {
        this.isOpenReportWorkItem = isOpenReportWorkItem;

    }

    @Override
	public boolean getIsPreviewMode() {
        return this.isPreview;
    }

    @Override
	public void setPreviewMode(boolean isPreview) {
    		this.isPreview = isPreview;
    }

    @Override
	public String getContainerMappings() {
        return this.containerMappings;
    }

    @Override
	public void setContainerMappings(String containerMappings) {
        this.containerMappings = containerMappings;
    }
}
