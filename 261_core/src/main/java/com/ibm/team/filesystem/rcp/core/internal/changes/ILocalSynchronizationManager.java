package com.ibm.team.filesystem.rcp.core.internal.changes;

import com.ibm.team.filesystem.client.internal.utils.LoadedConfigurationDescriptor;
import com.ibm.team.filesystem.rcp.core.internal.changes.model.IComponentSyncModel;
import com.ibm.team.repository.client.util.IEventSource;
import com.ibm.team.scm.common.IComponentHandle;
import com.ibm.team.scm.common.IWorkspaceHandle;

import java.util.Collection;

public interface ILocalSynchronizationManager extends IEventSource {

	/**
	 * Property name for property change events.
	 */
	public static final String SHAREABLES_CHANGED_REFRESHED = "shareablesChangedRefreshed";
	
	/**
	 * Property name for property change events about getLoadedComponents.
	 */
	public static final String LOADED_COMPONENTS = "loadedComponents";

	public IComponentSyncModel getComponentSyncModel();
	
	/**
	 * @return the auto save setting
	 */
	public boolean getAutoSave();
	
	/**
	 * @param autoSave The autoSave to set.
	 */
	public void setAutoSave(boolean autoSave);
	
	/**
	 * @return the autoComplete setting
	 */
	public boolean getAutoComplete();
	
	/**
	 * @param autoComplete The autoComplete to set.
	 */
	public void setAutoComplete(boolean autoComplete);
	
	/**
	 * Updates this manager
	 */
	public void update();
	
	/**
	 * Tells whether the component of the given workspace is shared.
	 */
	public boolean isShared(IWorkspaceHandle workspace, IComponentHandle component);
	
	public Collection<LoadedConfigurationDescriptor> getLoadedComponents();
	
}
