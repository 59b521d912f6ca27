/*
 * Root of the team customization aspect tree. Its fixed children are role definitions,
 * permissions, operations, change events and iteration types, followed by one iteration aspect for
 * each non-archived iteration of the team's development line. rebuild clears and recreates all of
 * them, including when the iteration structure changes. The configuration element is the root of
 * the team customization model.
 */
package com.ibm.team.process.internal.ide.ui.editors.form;

import com.ibm.team.process.client.workingcopies.ITeamAreaWorkingCopy;
import com.ibm.team.process.common.IDevelopmentLine;
import com.ibm.team.process.common.ModelElement;
import com.ibm.team.process.internal.client.workingcopies.ProcessModelHandle;
import com.ibm.team.process.internal.common.model.customization.TeamCustomizationModel;
import com.ibm.team.process.internal.ide.ui.settings.model.TeamCustomizationEditorModel;

public class TeamAspects extends RootAspect implements IIterationContainerAspect {

	private TeamPermissionsAspect fPermissionsAspect;
	private IterationTypesAspect fIterationTypesAspect;

	public TeamAspects(IProcessModelHandleProvider modelHandleProvider, ITeamAreaWorkingCopy workingCopy) {
		// The first id names this aspect and the second the element it edits, both passed
		// unchanged to RootAspect along with the provider and the working copy.
		super("team.customization", "team-customization", modelHandleProvider, workingCopy); //$NON-NLS-1$ //$NON-NLS-2$
		rebuild();
	}

	@Override
	public void rebuild() {
		// Clears the old children first so that repeated rebuilds don't duplicate them.
		removeAllChildren();

		addChild(new RoleDefinitionAspect(this));
		// The permissions and iteration types aspects are kept for their getters and are replaced
		// by new objects on each rebuild.
		addChild(fPermissionsAspect = new TeamPermissionsAspect(this));
		addChild(new TeamOperationsAspect(this));
		addChild(new TeamChangeEventsAspect(this));
		addChild(fIterationTypesAspect = new IterationTypesAspect(this));

		buildIterations();
	}

	private void buildIterations() {

		//
		//  Add the iteration children.
		//

		IIterationStructureProxy iterationStructure = getIterationStructure();
		// The cast relies on the container being the team area working copy given to the
		// constructor.
		ITeamAreaWorkingCopy workingCopy = (ITeamAreaWorkingCopy) getProcessContainerWorkingCopy();
		IDevelopmentLine developmentLine = workingCopy.getDevelopmentLineItem();
		if (iterationStructure != null) {
			IDevelopmentLineProxy developmentLineProxy;
			// A team without a development line item falls back to the project's development line.
			// Nothing is added when the structure or the line proxy is null.
			if (developmentLine != null) {
				developmentLineProxy = iterationStructure.getDevelopmentLineProxy(developmentLine);
			} else {
				developmentLineProxy = iterationStructure.getProjectDevelopmentLine();
			}
			if (developmentLineProxy != null) {
				IIterationProxy[] iterations = developmentLineProxy.getIterations();
				for (int i = 0; i < iterations.length; i++) {
					IIterationProxy iteration = iterations[i];
					// Archived iterations get no aspect and don't show up in the tree.
					if ( ! iteration.isArchived() ) {
						addChild(new IterationAspect(this, iteration));
					}
				}
			}
		}
	}
	
	/**
	 * Get the root element of the team customization model of the provider's model handle.
	 * @param parentElement The parent element (not used)
	 * @return The root element or <code>null</code> if not available
	 */
	@Override
	protected ModelElement getConfigurationElement(ModelElement parentElement) {
		IProcessModelHandleProvider provider = getSpecificationModelHandleProvider();
		ProcessModelHandle abstractModelHandle = provider.getProcessModelHandle();
		// Only a TeamCustomizationEditorModel handle yields a root; any other handle, or a missing
		// customization model, gives null.
		if (abstractModelHandle instanceof TeamCustomizationEditorModel) {
    		TeamCustomizationEditorModel modelHandle = (TeamCustomizationEditorModel)abstractModelHandle;
    		TeamCustomizationModel customizationModel = modelHandle.getTeamCustomizationModel();
    		if (customizationModel != null) {
    			return customizationModel.getRoot();
    		}
		}
		return null;
	}
	
	public AbstractPermissionsAspect getPermissionsAspect() {
		return fPermissionsAspect;
	}
	
	public IterationTypesAspect getIterationTypesAspect() {
		return fIterationTypesAspect;
	}

	/* (non-Javadoc)
	 * @see IIterationContainerAspect#rebuildIterationStructure()
	 */
	@Override
	public void rebuildIterationStructure() {
		// Rebuilds every child, not only the iterations, which also replaces the permissions and
		// iteration types aspects.
		rebuild();
	}

}
