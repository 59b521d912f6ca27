/*
 * Declares the import-side hooks of the migration service: turning an exported item and its XML
 * resource into a repository item, importing a previously deferred state, initialising services,
 * and deleting and recreating the repository root.
 */
package com.ibm.team.repository.migration.internal.service;

import com.ibm.team.repository.common.IItem;
import com.ibm.team.repository.common.IItemHandle;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.migration.internal.export.ExportedItem;

import java.util.Map;

import org.eclipse.emf.ecore.xmi.XMLResource;

public interface IInternalMigrationService {
	
    /**
     * Both import methods take preserveRootId and a string parameter map, so callers pass the same
     * migration settings to each.
     */
    public IItem processItemToBeImported(ExportedItem exportedItem, XMLResource resource, boolean preserveRootId, boolean isDeferred, Map<String,String> migrationParameters) throws TeamRepositoryException;
	
	/**
	 * Signal to the Migration Service to import a previously deferred item <code>state</code>.
	 * 
	 * @throws TeamRepositoryException on failure
	 */
	public void importDeferredItemState(IItemHandle state, boolean preserveRootId, Map<String,String> migrationParameters) throws TeamRepositoryException;
	
	public void initializeServices();
	
	public void deleteAndRecreateRepositoryRoot(IItem repositoryRoot, boolean preserveContents, boolean preserveRepositoryRootUUIDAndName) throws TeamRepositoryException;

}
