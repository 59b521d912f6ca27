package com.ibm.team.interop.service;

import com.ibm.team.interop.common.IExternalRepositoryConnection;
import com.ibm.team.interop.common.ISyncRule;
import com.ibm.team.interop.common.dto.ITypeInfoDTO;
import com.ibm.team.process.common.IProcessArea;
import com.ibm.team.process.common.IProjectAreaHandle;
import com.ibm.team.repository.common.IItemHandle;
import com.ibm.team.repository.common.TeamRepositoryException;

import java.net.URI;
import java.util.List;
import java.util.Map;

/**
 * Client-implemented manager for an external repository.
 */
public interface IInteropExternalManager extends IInteropRepositoryManager {
	/**
	 * This is a record containing information about the external object created by a call to <code>IInteropExternalManager.createObject(..)</code>.  
	 * The record will never be <code>null</code>.
	 */
	public static class CreationInfo {
		/** The URI of the newly created external object.  If error is not <code>null</code>, this will be <code>null</code>. */
		public final URI uri;
		/** The exception that caused the creation to fail, or <code>null</code>.  If <code>null</code>, the object was successfully created and uri is not <code>null</code>. */
		public final Throwable error;
		
		/**
		 * Constructs an instance of this class to describe a successful creation.
		 */
		public CreationInfo(URI _uri) {
			// The success form always leaves error null. Callers should decide success by testing
			// error == null.
			uri = _uri;
			// Both fields are final and are set only in these constructors, so a record cannot
			// change after it is created.
			error = null;
		}
		
		/**
		 * Constructs an instance of this class to describe a failed creation.
		 */
		public CreationInfo(URI _uri, Throwable _error) {
			// The uri is taken as given, so a failure record may still carry a uri. Test error
			// before using uri.
			uri = _uri;
			// A non-null error marks the creation as failed.
			error = _error;
		}
	}

	/**
	 * Returns descriptors for the types of objects that may be found or
	 * created in the external repository specified by the given external
	 * repository connection.
	 * @param externalConnection the connection to the external repository
	 * @return descriptors for supported types of objects
	 */
	public ITypeInfoDTO[] getSupportedTypeInfo(IExternalRepositoryConnection externalConnection);

	/**
	 * Returns the URI of an external object of the specified type, satisfying
	 * the given property values. The properties are expected to identify a
	 * unique object within the external repository.
	 * <p>
	 * The property names will also appear in <code>propertyNames</code>, which
	 * specifies the properties to synchronize between Jazz work items and
	 * external repository objects.
	 * @param typeName the external object type name
	 * @param name the name to use in diagnostic messages 
	 * @param properties property values to satisfy (work item property name -&gt; value)
	 * @param cacheManager the map cache of inputs to outputs during one synchronization operation. The caller shall provide this map for the same set of operations such as one transaction. It helps to reduce hitting the external repository with redundant repeated requests. The cached data shall not be used across different transactions because there might be a change between two.
	 * @param propertyNames a list of property names of objects to synchronize
	 * @param externalConnection the connection to the external repository
	 * @return the URI of the object found, or <code>null</code> if no object is found
	 */
	public URI findObject(String typeName, String name, Map<String, ?> properties, Map<String, Object> cacheManager, List<String> propertyNames, IExternalRepositoryConnection externalConnection);

    /**
     * Gets a map containing property data for the specified object. The caller
     * is responsible for disposing any opaque-binary properties in the
     * resulting <code>Map</code>; see <code>Map.dispose()</code>.
     * @param uri the URI of the external object
     * @param propertyNames property names to be synced
     * @param externalConnection the connection to the external repository
     */
	public Map<String, ?> getState(URI uri, List<String> propertyNames, IExternalRepositoryConnection externalConnection);
    
    /**
     * Gets a map containing property data for the specified object. The caller
     * is responsible for disposing any opaque-binary properties in the
     * resulting <code>Map</code>; see <code>Map.dispose()</code>.
     * @param uri the URI of the external object
     * @param propertyNames property names to be synced
     * @param externalConnection the connection to the external repository
     * @param projectArea the projectArea where the artifact is synced
     */
    public Map<String, ?> getState(URI uri, List<String> propertyNames, IExternalRepositoryConnection externalConnection, IProjectAreaHandle projectArea);

	/**
	 * Indicates whether the given type of external object may be created in the
	 * external repository.
	 * @param typeName type name of object
	 * @return <code>true</code> if creation is allowed; <code>false</code>
	 *     otherwise
	 */
	public boolean canCreateObject(String typeName);
	
	/**
	 * Creates an object of the specified type with the given property values
	 * in the external repository.
	 * <p>
	 * The property names will also appear in <code>propertyNames</code>, which
	 * specifies the properties to synchronize between Jazz work items and
	 * external repository objects.
	 * @param typeName the external object type name
	 * @param properties property values
	 * @param cacheManager the map cache of inputs to outputs during one synchronization operation. The caller shall provide this map for the same set of operations such as one transaction. It helps to reduce hitting the external repository with redundant repeated requests. The cached data shall not be used across different transactions because there might be a change between two.
	 * @param propertyNames a list of property names of objects to synchronize
	 * @param externalConnection the connection to the external repository
	 * @param processArea - the process area of the type being created.
	 * @return a struct holding the new object's URI and an optional exception that occurred while creating it.  The caller of this method shall not pass in <code>null</code>.
	 */
	public CreationInfo createObject(String typeName, Map<String, ?> properties, Map<String, Object> cacheManager, List<String> propertyNames, IExternalRepositoryConnection externalConnection, IProcessArea processArea);

	/**
	 * Updates the given external object's state with the given state (property
	 * values).
	 * <p>
	 * The property names will also appear in <code>propertyNames</code>, which
	 * specifies the properties to synchronize between Jazz work items and
	 * external repository objects.
	 * @param typeName the external object type name
	 * @param uri the URI of the object to be updated
	 * @param properties property values
	 * @param lastState the last synchronized state of the object; must not be <code>null</code>
	 * @param cacheManager the map cache of inputs to outputs during one synchronization operation. The caller shall provide this map for the same set of operations such as one transaction. It helps to reduce hitting the external repository with redundant repeated requests. The cached data shall not be used across different transactions because there might be a change between two.
	 * @param propertyNames a list of property names of objects to synchronize
	 * @param externalConnection the connection to the external repository 
	 * @param processArea - the process area of the type being updated.
	 * @return <code>true</code> if the update succeed; <code>false</code> otherwise
	 */
	public boolean updateState(String typeName, URI uri, Map<String, ?> properties, Map<String, ?> lastState, Map<String, Object> cacheManager, List<String> propertyNames, IExternalRepositoryConnection externalConnection, IProcessArea processArea);

	/**
	 * Indicates whether <code>syncRule</code> applies to the external object
	 * <code>uri</code>, given its state from the last sync.
	 * @param syncRule the synchronization rule
	 * @param uri the uri
	 * @param lastState the state of the external object from the last sync, or
	 *     <code>null</code> if the object has not yet been synced
	 * @return <code>true</code> if the sync rule should apply to
	 *     <code>uri</code>; <code>false</code> otherwise
	 */
	public boolean syncRuleApplies(ISyncRule syncRule, URI uri, Map<String, ?> lastState);
	
	/**
	 * Suspend the synchronization. See for example <code>IWorkitemServerService.suspendSynchronization(..)</code>
	 * @param projectArea the process area where the suspension is scoped.
	 * @param externalConnection the connection to the external repository 
	 * @param remoteURL the URL of remote server. It has the format of "connectionId::Server URL". 
	 */
	public void suspendSynchronization(IProjectAreaHandle projectArea, IExternalRepositoryConnection externalConnection, String remoteURL);
	
	/**
	 * Resume the synchronization. See for example <code>IWorkitemServerService.resumeSynchronization(..)</code>
	 * @param projectArea the process area where the resumption is scoped.
	 * @param externalConnection the connection to the external repository 
	 * @param remoteURL the URL of remote server. It has the format of "connectionId::Server URL". 
	 */
	public void resumeSynchronization(IProjectAreaHandle projectArea, IExternalRepositoryConnection externalConnection, String remoteURL);
	
	/**
	 * Get the user and Base64 encoded password of Jazz Server as specified in external repository. Only required and 
	 * must be implemented for OSLC usecase
	 * @param externalConnection - the connection to the external repository
	 * @return the Base64 encoded String of format userid:password.
	 */
	public String getJazzServerCredentials(IExternalRepositoryConnection externalConnection);

	/**
	 * Create the OSLC link in external repository. Only required and must be implemented for OSLC usecase. This method will be called after the target item has been successfully updated and saved into Jazz.
	 * @param externalConnection - the connection to the external repository
	 * @param targetItemHandle - the handle of the target item that has been modified. 
	 * @param jazzUrl - the Jazz server URL that shall be used for creating the OSLC URL. 
	 * @param projectArea the handle of the synced project area. 
	 * @param uri - the URI of the external object that shall be linked to.
	 * @throws TeamRepositoryException
	 */
	public void createOslcLink(IExternalRepositoryConnection externalConnection, IItemHandle targetItemHandle, String jazzUrl, IProjectAreaHandle projectArea, URI uri) throws TeamRepositoryException;
	
	/**
	 * Notification that a sync rule has changed. This method should clear any client side caching, and, if necessary, initialize caching for the given sync rule.
	 * @param syncRule the synchronization rule which has changed. If null, this indicates that all rules have changed.
	 */
	public void syncRuleChanged(ISyncRule syncRule);
}
