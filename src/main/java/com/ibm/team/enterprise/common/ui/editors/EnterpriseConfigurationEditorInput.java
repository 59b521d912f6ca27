package com.ibm.team.enterprise.common.ui.editors;

import com.ibm.team.enterprise.common.common.IEnterpriseConfiguration;
import com.ibm.team.enterprise.common.ui.nls.Messages;
import com.ibm.team.enterprise.internal.common.client.EnterpriseConfigurationCache;
import com.ibm.team.process.common.IProjectArea;
import com.ibm.team.process.common.IProjectAreaHandle;
import com.ibm.team.repository.client.ITeamRepository;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IPersistableElement;

/**
 * Editor input for enterprise configurations
 */
public class EnterpriseConfigurationEditorInput implements IEditorInput {

	/** repository */
	private final ITeamRepository teamRepository;

	/** projectArea */
	private final IProjectArea projectArea;

	/** configuration */
	private IEnterpriseConfiguration configuration;

	/** workingCopy */
	private IEnterpriseConfiguration workingcopy;

	/**
	 * @param teamRepository
	 * @param projectArea
	 */
	public EnterpriseConfigurationEditorInput(ITeamRepository teamRepository, IProjectArea projectArea) {
		this.teamRepository = teamRepository;
		this.projectArea = projectArea;

		// get from cache; if null go create
		this.configuration = EnterpriseConfigurationCache.getInstance().get(projectArea);
		if (this.configuration == null) {
			this.configuration = (EnterpriseConfigurationCache.getInstance().create(projectArea));
		}

		// The working copy is taken once, here. It is replaced only through setWorkingCopy.
		this.workingcopy = (IEnterpriseConfiguration) this.configuration.getWorkingCopy();
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see org.eclipse.ui.IEditorInput#exists()
	 */
	public boolean exists() {
		// The input always reports that it exists; nothing is checked against the repository.
		return true;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see org.eclipse.core.runtime.IAdaptable#getAdapter(java.lang.Class)
	 */
	public Object getAdapter(Class adapter) {
		// Every adapter type gets null.
		return null;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see org.eclipse.ui.IEditorInput#getImageDescriptor()
	 */
	public ImageDescriptor getImageDescriptor() {
		return null;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see org.eclipse.ui.IEditorInput#getName()
	 */
	public String getName() {
		return Messages.EnterpriseConfigurationEditorInput_LABEL;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see org.eclipse.ui.IEditorInput#getPersistable()
	 */
	public IPersistableElement getPersistable() {
		// With no persistable element, the workbench does not restore this editor across sessions.
		return null;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see org.eclipse.ui.IEditorInput#getToolTipText()
	 */
	public String getToolTipText() {
		return getName();
	}

	/**
	 * @return the id of the editor for this input
	 */
	public String getEditorId() {
		// This id finds the editor only if the editor is declared with its class name as the id.
		return EnterpriseConfigurationEditor.class.getName();
	}

	/**
	 * @return configuration
	 */
	public IEnterpriseConfiguration getConfiguration() {
		return configuration;
	}

	/**
	 * @return workingCopy
	 */
	public IEnterpriseConfiguration getWorkingCopy() {
		return workingcopy;
	}

	/**
	 * @return projectAreaHandle
	 */
	public IProjectAreaHandle getProjectAreaHandle() {
		// The project area is returned under its handle type.
		return projectArea;
	}

	/**
	 * @return teamRepository
	 */
	public ITeamRepository getTeamRepository() {
		return teamRepository;
	}

	/**
	 * @param configuration
	 *            sets the instance of the configuration
	 */
	public void setConfiguration(IEnterpriseConfiguration configuration) {
		// The working copy is left unchanged. Call setWorkingCopy to derive a new one from this
		// configuration.
		this.configuration = configuration;
	}

	/**
	 * @param configuration
	 *            the configuration whose working copy is used
	 */
	public void setWorkingCopy(IEnterpriseConfiguration configuration) {
		// The stored object is the argument's working copy, not the argument itself. A null
		// argument throws NullPointerException.
		this.workingcopy = (IEnterpriseConfiguration) configuration.getWorkingCopy();
	}
}
