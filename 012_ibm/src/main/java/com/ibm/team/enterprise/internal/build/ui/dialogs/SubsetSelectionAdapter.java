/*
 * Handles toggling of the personal-build button in an EnterpriseRequestBuildSection by recording
 * the choice on the section and its site and enabling or disabling the artifact location controls.
 * For subset builds it reads a subset label from the build definition property or from the
 * personal property map. It then checks that label against the repository through
 * SubsetBusyRunnable, which may clear it. A non-empty label that survives fills the subset text
 * only when no slug is set yet, and the combo and build-changes-only button are updated last.
 */
package com.ibm.team.enterprise.internal.build.ui.dialogs;

import com.ibm.team.build.common.model.IBuildDefinition;
import com.ibm.team.build.common.model.IBuildProperty;
import com.ibm.team.enterprise.buildablesubset.client.IBuildableSubsetClient;
import com.ibm.team.enterprise.buildablesubset.common.impl.BuildableSubset;
import com.ibm.team.repository.client.ITeamRepository;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Control;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.progress.IProgressService;

class SubsetSelectionAdapter extends SelectionAdapter {
    /**
     * Shared with SubsetBusyRunnable, which may reset it to null while widgetSelected waits on the
     * busy cursor.
     */
    String subsetLabel = null;
	final EnterpriseRequestBuildSection section;

	SubsetSelectionAdapter(EnterpriseRequestBuildSection
			enterpriseRequestBuildSection) {
		section = enterpriseRequestBuildSection;
	}

	public void widgetSelected(SelectionEvent e)
	{
		this.section.isPersonalBuild = this.section.fPersonalBuildButton.getSelection();
		this.section.getSite().setProperty("personalBuild", this.section.isPersonalBuild); //$NON-NLS-1$

		boolean isEnabled = this.section.isPersonalBuild;

		// Artifact location controls are enabled only for personal builds.
		Control[] children = this.section.fArtifactLocationComposite.getChildren();
		for (Control c : children) {
			c.setEnabled(isEnabled);
		}
		if (this.section.fIsBuildSubset) {
			if (!this.section.isPersonalBuild) {
				// Non-personal builds take the label from the build definition; a missing property
				// gives null and skips the repository check.
				IBuildProperty subsetProperty = this.section.getSite().getBuildDefinition().getProperty("team.enterprise.build.ant.buildableSubset"); //$NON-NLS-1$
				setSubsetLabel(subsetProperty!=null?subsetProperty.getValue(): null);
			} else {
				// Personal builds look up the label stored for this build definition's UUID.
				setSubsetLabel(this.section.fetchPersonalPropertyValue("team.enterprise.build.ui.buildSubsetMap", this.section.getSite().getBuildDefinition().getItemId().getUuidValue())); //$NON-NLS-1$
			}
			if (getSubsetLabel() != null)
			{
				IProgressService ps = PlatformUI.getWorkbench().getProgressService();
				IBuildDefinition buildDef = this.section.getSite().getBuildDefinition();
				ITeamRepository fRepository = (ITeamRepository) buildDef.getOrigin();
				IBuildableSubsetClient client = (IBuildableSubsetClient) fRepository.getClientLibrary(IBuildableSubsetClient.class);

				BuildableSubset subsetToTest = new BuildableSubset();
				subsetToTest.setLabel(getSubsetLabel());
				subsetToTest.setBuildDefinitionUUID(buildDef.getItemId().getUuidValue());
				try
				{
					// busyCursorWhile returns once the check finishes, so the label read below
					// already reflects any clearing; failures are printed and leave the label
					// unchanged.
					ps.busyCursorWhile(new SubsetBusyRunnable(this, client, subsetToTest));
				}
				catch (Exception ex)
				{
					ex.printStackTrace();
				}

			}

			// Fill in the subset text only when a label was found and no
			// subset slug has been set yet
			String fSubsetLabel = getSubsetLabel();
			if (fSubsetLabel != null &&
					!fSubsetLabel.equalsIgnoreCase("") && //$NON-NLS-1$
					(this.section.fSubsetResultSlug == null || this.section.fSubsetResultSlug.equalsIgnoreCase("")))//$NON-NLS-1$
			{
				this.section.fSubsetResultSlug = fSubsetLabel;
				this.section.fPersonalSubsetText.setText(fSubsetLabel);
				this.section.validateSubset();
				this.section.getSite().revalidate();
			}
		}
		this.section.updateComboState();
		// The build-changes-only option can only be changed for personal builds
		// or by users allowed to request full builds
		if (this.section.isPersonalBuild || this.section.hasPermission2RequestFullBuild) {
			if (!this.section.fBuildChangesOnlyButton.isEnabled()){
				this.section.fBuildChangesOnlyButton.setEnabled(true);
			}
		}
		else{
			// Without personal build or full-build permission, the button is locked and its
			// selection reset to the original value.
			this.section.fBuildChangesOnlyButton.setEnabled(false);
			this.section.fIsBuildChangedItems = this.section.isBuildChangedItems_original;
			this.section.fBuildChangesOnlyButton.setSelection(this.section.fIsBuildChangedItems);
		}
	}

	void setSubsetLabel(String newLabel)
	{
		this.subsetLabel = newLabel;
	}

	String getSubsetLabel()
	{
		return this.subsetLabel;
	}
}
