package com.ibm.team.enterprise.systemdefinition.ui.editors;

import com.ibm.team.enterprise.common.ui.domain.AbstractEnterpriseExtensionsNode;
import com.ibm.team.enterprise.systemdefinition.common.model.ISystemDefinition;
import com.ibm.team.process.common.IProjectArea;
import com.ibm.team.process.common.IProjectAreaHandle;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.TeamRepositoryException;

import java.util.Arrays;

import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IPersistableElement;

public abstract class AbstractEditorInput implements IEditorInput
{
	private ITeamRepository fTeamRepository;

	protected IProjectAreaHandle fProjectArea;
	
	//flag to indicate if this is for a new system definition or not
	protected boolean fIsNewSystemDefinition = true;
	
	private AbstractEnterpriseExtensionsNode fNode;

	/**
	 * Returns true if this editor input has the latest state of the system
	 * definition. Returns false if this editor input contains a system definition
	 * of a specified state Id
	 * 
	 * @return true if this editor input has the latest state of the system
	 *         definition. Returns false if this editor input contains a system
	 *         definition of a specified state Id
	 */
	public boolean isLatest() {
		return isLatest;
	}

	/**
	 * Sets this object to be of the latest system definition state or a system
	 * definition with a specified state id.
	 * 
	 * @param isLatest true if this object contains the latest system definition state
	 */
	public void setLatest(boolean isLatest) {
		this.isLatest = isLatest;
	}

	/**
	 * Returns a string identifying the type of associated with this editor input.
	 * 
	 * @return a string identifying the type of associated with this editor input
	 */
	public abstract String getEditorId();

	public abstract ISystemDefinition getSystemDefinition();

	public abstract void initializeEditorInput(ISystemDefinition systemDefinition);

	/**
	 * New inputs start as the latest state until setLatest(false) is called.
	 */
	private boolean isLatest = true; // keeps track whether the object represents the latest system definition

	public AbstractEditorInput(ISystemDefinition systemDefinition, IProjectAreaHandle projectArea)
			throws TeamRepositoryException
	{
		this(systemDefinition, projectArea, null);
	}

	public AbstractEditorInput(ISystemDefinition systemDefinition, IProjectAreaHandle projectArea,
			AbstractEnterpriseExtensionsNode node) throws TeamRepositoryException
		{
			fProjectArea = projectArea; // set even if its null
			if (projectArea != null) {
				// save the TeamRepository
				fTeamRepository = (ITeamRepository) projectArea.getOrigin();
				// The project area is fetched only when the handle is not yet a full item and its
				// repository is known. Otherwise the handle is kept as given.
				if (!(projectArea instanceof IProjectArea) && fTeamRepository != null) {
					// retrieve project area if not already initialized
					fProjectArea = (IProjectArea) fTeamRepository.itemManager()
							.fetchPartialItem(projectArea, 1, Arrays.asList("name"), new NullProgressMonitor()); //$NON-NLS-1$
				}
			}
			fNode = node;
			// This runs from the constructor, before any field initializers in the subclass. A
			// subclass field given an initial value is reset after this call returns.
			initializeEditorInput(systemDefinition);
	}

	public IProjectAreaHandle getProjectArea() {
		return fProjectArea;
	}

	public Object getAdapter(Class adapter) {
		return null;
	}

	/**
	 * With no persistable element, an editor using this input is not restored when the workbench
	 * restarts.
	 */
	public IPersistableElement getPersistable() {
		return null;
	}

	public ImageDescriptor getImageDescriptor() {
		return null;
	}

	public boolean exists() {
		return true;
	}

	/**
	 * Returns the TeamRepository of the project area provided in the constructor
	 * or null if none was provided.
	 * 
	 * @return the TeamRepository of the project area provided in the constructor
	 *         or null if none was provided
	 */
	public ITeamRepository getTeamRepository()
	{
		return fTeamRepository;
	}
	
	public AbstractEnterpriseExtensionsNode getNode() {
		return fNode;
	}
	public String getName()
	{
		// getSystemDefinition must not return null. A null name yields an empty string.
		String partName = getSystemDefinition().getName();
		return (partName != null) ? partName : ""; //$NON-NLS-1$
	}

	public String getToolTipText()
	{
		String tooltipText = getSystemDefinition().getName();
		return (tooltipText != null) ? tooltipText : ""; //$NON-NLS-1$
	}

	
	/**
	 * Returns true if the object is an instance of an AbstractEditorInput and their
	 * equivalent parameters are the same.
	 * 
	 * @param obj Object to compare
	 * @return true if the object is an instance of an AbstractEditorInput and their
	 * equivalent parameters are the same
	 */
	@Override
	public boolean equals(Object obj) {
		if (!(obj instanceof AbstractEditorInput)) {
			return false;
		}
		AbstractEditorInput input = (AbstractEditorInput) obj;
		// The checks below run in order. An input without a state id equals any input with the
		// same item id that is marked latest, even if that input has a state id. Moving this check
		// below the one-null case changes the results.
		if (getSystemDefinition().sameItemId(input.getSystemDefinition())) {
			if (getSystemDefinition().getStateId() != null && input.getSystemDefinition().getStateId() != null) {
				if (getSystemDefinition().getStateId().equals(input.getSystemDefinition().getStateId())) {
					return true; // the states are the same
				} else {
					return false; // the states are not the same
				}
			} else if (getSystemDefinition().getStateId() == null && input.isLatest) {
				return true; // both objects are of the latest system definition
			} else if ((getSystemDefinition().getStateId() == null && input.getSystemDefinition().getStateId() != null)
					|| (getSystemDefinition().getStateId() != null && input.getSystemDefinition().getStateId() == null)) {
				return false; // only one of the states is null
			} else {
				return true; // the states are both null, ids are the same.
			}
		} else {
			return false;
		}
	}
	
	/**
	 * Returns a hash code value for the object.
	 * 
	 * @return a hash code value for the object.
	 */
	@Override
	public int hashCode() {
		// The key is the item UUID followed by the state UUID, or the item UUID alone when there
		// is no state id. Inputs without a state id therefore hash the same.
		String hashCodeString = getSystemDefinition().getItemId().getUuidValue()
				+ ((getSystemDefinition().getStateId() != null) ? getSystemDefinition().getStateId().getUuidValue() : "");
		return hashCodeString.hashCode();
	}
	
	/**
	 * Returns true if the system definition for this editor is not yet saved.
	 * 
	 * @return true if the system definition for this editor is not yet saved
	 */
	public boolean isNewSystemDefinition()
	{
		return fIsNewSystemDefinition;
	}
	
	/**
	 * Marks the system definition referenced by this editor object as saved.
	 */
	public void markSystemDefinitionSaved()
	{
		// The flag only goes from true to false. Nothing here sets it back.
		if (fIsNewSystemDefinition)
		{
			fIsNewSystemDefinition = false;
		}
	}

}
