package com.ibm.team.repository.migration.internal.impl;

import com.ibm.team.repository.common.IItem;
import com.ibm.team.repository.common.IItemHandle;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.common.Version;
import com.ibm.team.repository.common.util.JazzLog;
import com.ibm.team.repository.migration.internal.service.INewTypeMigrationService;
import com.ibm.team.repository.service.IRepositoryItemService;
import com.ibm.team.repository.service.IServerQueryService;

import java.sql.Timestamp;
import java.util.Map;

/**
 * Handler that adds a new item type during migration
 */
public interface INewTypeHandler<T extends IItem> {

	/**
	 * isFolder tells the handler whether the item being added is a folder.
	 */
	public void handle(T item, Version version, boolean isFolder) throws TeamRepositoryException;
	
	  /**
	   * Resolves the context id a configuration-aware item is stored under.
	   */
	  public UUID getContextIdForConfigurationAwareItem(T item) throws TeamRepositoryException;
	
	/**
	 * Return the original class type for the item being added to BB table
	 * 
	 */
	public Class<? extends IItem> getOldItemClass() throws TeamRepositoryException; 

	/**
	 * The version data is being migrated from; handlers can read it back through
	 * getMigratingFromVersion.
	 */
	public void setMigratingFromVersion(Version migrateFrom);
	
	public Version getMigratingFromVersion();
	
	/**
	 * Returns a raw INewTypeHandler, so callers do not get the item type parameter.
	 */
	public INewTypeHandler getImplementation();
	
	/**
	 * onPreTransactionComplete is called before a transaction commits; onTransactionFailed is
	 * called when it does not complete.
	 */
	public void onPreTransactionComplete() throws TeamRepositoryException;
	
	public void onTransactionFailed();
	
	/**
	 * Set the INewTypeMigrationService 
	 */
	public void setNewTypeMigrationService(INewTypeMigrationService service);
	
	/**
	 * Get the INewTypeMigrationService 
	 */
	public INewTypeMigrationService getNewTypeMigrationService();

	/**
	 * Declarative way to replace types
	 */
	public Map<Class<? extends IItem>, Class<? extends IItem>> replaceTypes();
	
	/**
	 * If the handler wishes to implement any logic that will only happen
	 * if the Migration framework needs to revert the change, do so in
	 * this method
	 */
	public void onRevert() throws TeamRepositoryException;
	
	  /**
     * If the handler wishes to implement any logic that will only happen
     * after the online migration is switched, do so in this method.
     */
    public void onPostOnlineMigration() throws TeamRepositoryException;
	
	/**
	 * Messages go to the log returned by getStatesLog.
	 */
	public void logStateMsg(Object msg);
	
	public JazzLog getStatesLog();

    /**
     * Records a change event for an item whose state could not be handled, with the relationship
     * type and the time processing started.
     */
    public abstract void logChangeEventForStateFailure(IItemHandle itemHandle, String relationshipType,
        Timestamp startTime) throws TeamRepositoryException;
	
    /**
     * Decides per version whether this handler should run; it returns a boxed Boolean, not a
     * primitive.
     */
    public abstract Boolean executeHandlerForVersion(Version version);
    
    /**
     * Informs the framework whether or not the initial config-aware migration has completed.
     */
    public abstract boolean hasInitialConfigAwareMigrationCompleted( IServerQueryService aServerQueryService,
                                                                                  IRepositoryItemService aRepositoryItemService) throws TeamRepositoryException;
}
