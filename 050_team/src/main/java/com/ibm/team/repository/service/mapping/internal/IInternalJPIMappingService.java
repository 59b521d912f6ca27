package com.ibm.team.repository.service.mapping.internal;

import com.ibm.team.jfs.app.util.jpimapping.URIPair;
import com.ibm.team.jfs.app.util.jpimapping.algorithm.IPersistentUriPairOperations;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.common.model.JPIMapping;

import java.util.List;

/**
 * This interface contains internal API and should not be used by other clients.
 */
public interface IInternalJPIMappingService  {

		/*
		 * This method is internal and should not be used 
		 */
		 boolean addMapping(String url, String oslcUri, UUID eventId) throws TeamRepositoryException;
		 
		 /**
		  * Adds every pair in the list under one event ID and reports the result as a boolean.
		  */
		 boolean addMappings(List<URIPair> mappings, UUID eventId) throws TeamRepositoryException;
		 
		/**
		 * Takes the same input as addMappings, but returns the persistent-pair operations instead
		 * of a boolean.
		 */
		IPersistentUriPairOperations addMappings2(List <URIPair> mappings,  UUID eventId) throws TeamRepositoryException;
	
		/**
		 * Gets all url mappings.
		 * This method is internal and should not be used 
		 * 
		 * 
		 * @return The corresponding URL mappings for all
		 *         items.
		 */
		 List<JPIMapping> getAllMappings() throws TeamRepositoryException;

		/**
		 * Return the mapping for a given repository URL.
		 * This method is internal and should not be used.
		 * 
		 * @return A URL mapping of an item,
		 *         <code>null</code> if none could be found.
		 */
		 JPIMapping getMappingForUrl(String url) throws TeamRepositoryException;
		
		/**
		 * Completely remove all entries
		 * 
		 *  This method is internal and should not be used.
		 * @throws TeamRepositoryException
		 */
		void clearMappings() throws TeamRepositoryException;


		
		/**
		 * This is used to reset the caching and have mappings read from the server again.
		 */
		void invalidateCachedMappingData() throws TeamRepositoryException;
	
		public void removeAllQueryableMappings() throws TeamRepositoryException;

		void loadInitialQueryableURLMappings() throws TeamRepositoryException;
		
		/**
		 * The trigger ID is passed through as a UUID; the same type is returned by
		 * getLastProcessedMappingEventId.
		 */
		void updateQueryableURLMappings(UUID triggerId) throws TeamRepositoryException;

		public UUID getLastProcessedMappingEventId() throws TeamRepositoryException;		

		/**
		 * Throws TeamRepositoryException, the same checked exception as every other method here.
		 */
		void assertStorageMatchesExpectedMappings() throws TeamRepositoryException;
}
