/*
 * Load-wizard input that can carry a build definition. When the load finishes and the superclass
 * has done its own finish step, and a build definition has been set, it calls Utils to delete and
 * then store build-definition metadata. That metadata is keyed by the loaded workspace's UUID and
 * given the build definition's UUID.
 */
package com.ibm.team.enterprise.metadata.ui.query;

import com.ibm.team.build.common.model.IBuildDefinition;
import com.ibm.team.enterprise.metadata.ui.query.util.Utils;
import com.ibm.team.filesystem.ide.ui.internal.wizards.load.LoadWizardInput;
import com.ibm.team.filesystem.ide.ui.internal.wizards.load.NamedSiloedItem;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.scm.client.IWorkspaceConnection;
import com.ibm.team.scm.common.IComponentHandle;

import java.util.Collection;
import java.util.Set;

import org.eclipse.core.runtime.IProgressMonitor;

public class SparseLoadWizardInput extends LoadWizardInput {

	private IBuildDefinition buildDefinition;

	public SparseLoadWizardInput(IWorkspaceConnection workspace, Collection<? extends IComponentHandle> components, Set<NamedSiloedItem> initialSelection,
			IProgressMonitor monitor) throws TeamRepositoryException {
		// The components are handed to the superclass as a raw Collection.
		super(workspace, (Collection) components, initialSelection, monitor);
	}

	public IBuildDefinition getBuildDefinition() {
		return buildDefinition;
	}

	public void setBuildDefinition(IBuildDefinition buildDefinition) {
		this.buildDefinition = buildDefinition;
	}

	@Override
	public void finished() {
		super.finished();

		if (getBuildDefinition() != null) {
			String workspaceUUID = getWorkspaceConnection().getResolvedWorkspace().getItemId().getUuidValue();
		
			// Delete runs before store for the same workspace UUID, so the stored entry is for
			// this build definition's UUID.
			Utils.deleteBuildDefinitionMetadata(workspaceUUID);
			Utils.storeBuildDefinitionMetadata(workspaceUUID, getBuildDefinition().getItemId().getUuidValue());
		}
	}

}
