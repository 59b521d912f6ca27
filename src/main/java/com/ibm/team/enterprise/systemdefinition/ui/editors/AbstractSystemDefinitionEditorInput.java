package com.ibm.team.enterprise.systemdefinition.ui.editors;

import com.ibm.team.enterprise.systemdefinition.common.model.ISystemDefinition;
import com.ibm.team.process.common.IProjectAreaHandle;
import com.ibm.team.repository.client.ITeamRepository;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IPersistableElement;

/**
 * This abstract class defines the behavior of the editor input for the System
 * Definition UI Framework. Sub classes of this class must implement the
 * <code>createSystemDefinition</code> and <code>initializeSystemDefinition</code>
 * methods according to the type of system definition they are operating on.
 */
public abstract class AbstractSystemDefinitionEditorInput implements
		IEditorInput {
	private ISystemDefinition fSystemDefinition;

	private boolean fNewSystemDefinition;

	private ITeamRepository fTeamRepository;

	private final IProjectAreaHandle fProjectArea;

	/**
	 * Constructs a new {@link AbstractSystemDefinitionEditorInput} given a
	 * System Definition and its associated Project Area
	 * 
	 * @param systemDefinition
	 *            {@link ISystemDefinition}
	 * @param projectArea
	 *            {@link IProjectAreaHandle}
	 */
	public AbstractSystemDefinitionEditorInput(
			ISystemDefinition systemDefinition, IProjectAreaHandle projectArea) {
		// The repository is taken from the handle's origin. With a null project area, both the
		// repository and fProjectArea stay null.
		if (projectArea != null) {
			fTeamRepository = (ITeamRepository) projectArea.getOrigin();
		}
		fProjectArea = projectArea;

		// A null definition means "create new". createSystemDefinition is called from this
		// constructor, before any subclass field initializer has run, so subclass implementations
		// must not rely on their own fields.
		if (systemDefinition == null) {
			// New system definition is created
			fNewSystemDefinition = true;

			fSystemDefinition = createSystemDefinition();
			// The project area is set before initializeSystemDefinition, so the initialization can
			// read it from the new definition.
			fSystemDefinition.setProjectArea(fProjectArea);
			initializeSystemDefinition();
		} else {
			// Editing existing system definition
			fNewSystemDefinition = false;
			fSystemDefinition = systemDefinition;

		}
	}

	abstract public ISystemDefinition createSystemDefinition();

	/**
	 * Initialize system definition
	 */
	abstract public void initializeSystemDefinition();

	/**
	 * Indicates whether a new System Definition is being worked on
	 * 
	 * @return boolean
	 */
	public boolean isNewSystemDefinition() {
		return fNewSystemDefinition;
	}

	/**
	 * Returns the System Definition
	 * 
	 * @return {@link ISystemDefinition}
	 */
	public ISystemDefinition getSystemDefinition() {
		return fSystemDefinition;
	}

	/**
	 * Returns the Team Repository associated with this System Definition
	 * 
	 * @return
	 */
	public ITeamRepository getTeamRepository() {
		return fTeamRepository;
	}

	/**
	 * This always returns true, whether or not the definition has been saved.
	 */
	public boolean exists() {
		// This feature is not used
		return true;
	}

	public ImageDescriptor getImageDescriptor() {
		// This feature is not used
		return null;
	}

	public String getName() {
		return fSystemDefinition.getName();
	}

	public String getToolTipText() {
		return fSystemDefinition.getName();
	}

	public IPersistableElement getPersistable() {
		// This feature is not used
		return null;
	}

	public Object getAdapter(Class adapter) {
		// This feature is not used
		return null;
	}

	/**
	 * Equality and hashCode use only the item id. Two inputs for the same system definition are
	 * equal even when they hold different versions, so the workbench treats them as the same
	 * editor input.
	 */
	public boolean equals(Object obj) {
		if (!(obj instanceof AbstractSystemDefinitionEditorInput)) {
			return false;
		}
		AbstractSystemDefinitionEditorInput input = (AbstractSystemDefinitionEditorInput) obj;
		return getSystemDefinition().sameItemId(input.getSystemDefinition());
	}

	public int hashCode() {
		return getSystemDefinition().getItemId().hashCode();
	}

}
