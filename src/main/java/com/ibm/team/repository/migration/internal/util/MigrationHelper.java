/*
 * A process-wide singleton that looks up repository, query, component and migration services from
 * the service registry and sets the current service context to the admin contributor. It can also
 * load the server's package descriptions and derive lists of auditable, versionable and simple
 * item types from them. login must succeed before the getters return services. refreshPackages
 * fills the description map and clears the cached type lists. The type accessors rebuild all three
 * lists together on first use, all under repoLock.
 */
package com.ibm.team.repository.migration.internal.util;

import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.internal.IRepositoryRemoteService;
import com.ibm.team.repository.common.model.Contributor;
import com.ibm.team.repository.common.model.PackageDescription;
import com.ibm.team.repository.common.model.ServerDescription;
import com.ibm.team.repository.common.service.IQueryService;
import com.ibm.team.repository.common.transport.services.TeamServiceRegistry;
import com.ibm.team.repository.common.util.NLS;
import com.ibm.team.repository.migration.internal.nls.Messages;
import com.ibm.team.repository.migration.internal.service.IIncrementalMigrationService;
import com.ibm.team.repository.migration.internal.service.IMigrationService;
import com.ibm.team.repository.service.IComponentService;
import com.ibm.team.repository.service.IRepositoryItemService;
import com.ibm.team.repository.service.internal.TeamServiceContext;
import com.ibm.team.repository.service.internal.rdb.IDatabaseStateService;
import com.ibm.team.repository.service.internal.replication.util.ReplicationUtil;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.emf.ecore.EPackage;

public class MigrationHelper {
	
	/**
	 * Message key for a pattern whose placeholder is filled with a service's display name by
	 * createUnableToInitializeMessage.
	 */
	private static final String UNABLE_TO_INITIALIZE_SERVICE = "MigrationHelper.UnableToInitializeService";
	/**
	 * Repository URL recorded in the service context by the no-argument login.
	 */
	public static final String SERVER_URI_LOCAL = "local://com.ibm.team.repository.common";
	
	private IRepositoryItemService repositoryItemService;
	private IRepositoryRemoteService repositoryRemoteService;
	private IComponentService componentService;
	private IQueryService queryService;
	private IMigrationService migrationService;
	private IIncrementalMigrationService incrementalMigrationService;
	
	/**
	 * Guards packageDescriptions, the three cached type lists and the service fields cleared by
	 * logout.
	 */
	private Object repoLock = new Object();
	/**
	 * Null means not yet computed; the type accessors rebuild this and its two siblings from
	 * packageDescriptions.
	 */
	private List auditableItemTypes;
	private List versionableItemTypes;
	private List simpleItemTypes;
	
	/**
	 * Keyed by namespace URI, so a later description with the same URI replaces an earlier one.
	 */
	private final Map packageDescriptions= new HashMap();
	
	/**
	 * Built once on the first getNamespaceURI call; neither refreshPackages nor logout resets it.
	 */
	private Map nsPrefixToURI;
	
	
	/**
	 * The constructor is private, so callers share this one instance and its state.
	 */
	public static MigrationHelper INSTANCE = new MigrationHelper();	

	private MigrationHelper (){
	}
	
	
	/**
	 * Uses the local repository URI and skips package loading, so the type lists stay empty until
	 * packages are refreshed.
	 */
	public void login()  throws TeamRepositoryException {
		login(SERVER_URI_LOCAL, false);
	}
	
	/**
	 * Services are fetched one by one and the first failure throws, leaving any earlier fields
	 * already set. The item-service step also checks that the database exists, so a missing
	 * database fails before anything else is looked up. The context is set only after every
	 * service is found.
	 */
	public void login(String serverURI, boolean initializePackages)  throws TeamRepositoryException {
		
		initializeRepositoryItemService();
		initializeRepositoryRemoteService();
		initializeRepositoryItemService();
		initializeQueryService();
		initializeComponentService();
		initializeRepositoryMigrationService();
		initializeIncrementalRepositoryMigrationService();
		
		// Later service calls made under this context run as the admin contributor against
		// serverURI.
		TeamServiceContext tsc = TeamServiceContext.getCurrent();
		tsc.setContributorUUID(Contributor.ADMIN_UUID);
		tsc.setUserid("ADMIN");
		tsc.setRepositoryURL(serverURI);
		
		// Package loading needs repositoryRemoteService, which was set above.
		if(initializePackages) {
			ServerDescription  serverDescription = repositoryRemoteService.describe();
			refreshPackages(serverDescription.getPackageDescriptions());
		}
	}
	
	
	/**
	 * Throws with the database-missing message before trying the item-service lookup.
	 */
	private void initializeRepositoryItemService() throws TeamRepositoryException{		
		IDatabaseStateService databaseStateService = (IDatabaseStateService) getService(IDatabaseStateService.class);
		if (!databaseStateService.databaseExists()){
			throw new TeamRepositoryException(Messages.getServerString("MigrationHelper.DatabaseDoesNotExist"));
		}
		repositoryItemService=(IRepositoryItemService)getService(IRepositoryItemService.class);
		if(repositoryItemService==null){
			String message = createUnableToInitializeMessage(
			"repository item service");
			throw new TeamRepositoryException(message);
		}
	}
	
	private void initializeRepositoryRemoteService() throws TeamRepositoryException{
		repositoryRemoteService=(IRepositoryRemoteService)getService(IRepositoryRemoteService.class);
		if(repositoryRemoteService==null){
			String message = createUnableToInitializeMessage(
					"repository remote service");
			throw new TeamRepositoryException(message);
		}
	}
	
	private void initializeComponentService() throws TeamRepositoryException{
		componentService=(IComponentService)getService(IComponentService.class);
		if(componentService==null){
			String message = createUnableToInitializeMessage(
					"component service");
			throw new TeamRepositoryException(message);
		}
	}
	
	private void initializeQueryService() throws TeamRepositoryException{
		queryService=(IQueryService)getService(IQueryService.class);
		if(queryService==null){
			String message = createUnableToInitializeMessage(
					"query service");
			throw new TeamRepositoryException(message);
		}
	}
	
	private void initializeRepositoryMigrationService() throws TeamRepositoryException{
		migrationService=(IMigrationService)getService(IMigrationService.class);
			if(migrationService==null){
				String message = createUnableToInitializeMessage(
						"migration service");
				throw new TeamRepositoryException(message);
			}
	}
	
	private void initializeIncrementalRepositoryMigrationService() throws TeamRepositoryException{
		incrementalMigrationService= (IIncrementalMigrationService)getService(IIncrementalMigrationService.class);
		if(incrementalMigrationService==null){
			String message = createUnableToInitializeMessage(
					"incremental migration service");
			throw new TeamRepositoryException(message);
		}
	}
	
	/**
	 * For example, "query service" is bound into the localized pattern's placeholder.
	 */
	private String createUnableToInitializeMessage(String messageValue) {
		
		String pattern= Messages.getServerString(UNABLE_TO_INITIALIZE_SERVICE);
		String message=NLS.bind(pattern, new Object[] {messageValue});
		return message;
	}
	
	/**
	 * Each description is first loaded from its Java class or resource URI. Namespaces that are
	 * still unregistered are collected and fetched together in one remote call, then registered.
	 * The map is replaced wholesale, so descriptions from an earlier refresh do not survive.
	 */
	private void refreshPackages(List packageDescriptionsList) throws TeamRepositoryException {
		Set unknownPackageURIs = new HashSet();
		synchronized(repoLock)
		{
			packageDescriptions.clear();
			for(int i= 0; i < packageDescriptionsList.size(); i++) 
			{
				PackageDescription description= (PackageDescription)packageDescriptionsList.get(i);
				ReplicationUtil.INSTANCE.loadEPackageUsingJavaOrResourceURI(description);
				if(!ReplicationUtil.INSTANCE.isEPackageRegistered(description.getNsURI()))
				{
					unknownPackageURIs.add(description.getNsURI());
				}
				packageDescriptions.put(description.getNsURI(), description);
			}
			
			if(!unknownPackageURIs.isEmpty())
			{
				// The set removes duplicate URIs before the single remote request.
				String[] _unknownPackageURIs = (String[])unknownPackageURIs.toArray(new String[unknownPackageURIs.size()]);
				EPackage[] newPackages = ReplicationUtil.INSTANCE.getPackages(repositoryRemoteService, _unknownPackageURIs);			
				for(int i=0; i<newPackages.length; i++)
				{
					ReplicationUtil.INSTANCE.registerEPackage(newPackages[i].getNsURI(), newPackages[i]);
				}
			}
		}	
		
		// Dropping the cached lists forces the next type accessor to recompute them from the new
		// descriptions.
		synchronized(repoLock) 
		{
			auditableItemTypes= null;
			versionableItemTypes= null;
			simpleItemTypes= null;
		}	
	}
	
	public void logout (IProgressMonitor monitor) throws TeamRepositoryException {
		synchronized(repoLock)
		{
			repositoryItemService = null;
			repositoryRemoteService = null;
			queryService = null;
			migrationService = null;
			incrementalMigrationService = null;			
		}
	}
	
	/**
	 * A null check under the lock makes the first caller build all three lists at once; later
	 * calls return the same unmodifiable list.
	 */
	public List auditableItemTypes() {
		synchronized(repoLock) 
		{
			if(auditableItemTypes== null) 
			{
				initItemTypes();
			}
			return auditableItemTypes;
		}
	}
	
	
	public List versionableItemTypes() {
		synchronized(repoLock) 
		{
			if(versionableItemTypes== null) 
			{
				initItemTypes();
			}
			return versionableItemTypes;
		}
	}
	
	
	public List simpleItemTypes() {
		synchronized(repoLock) 
		{
			if(simpleItemTypes== null)
			{
				initItemTypes();
			}
			return simpleItemTypes;
		}
	}
	
	/**
	 * Callers hold repoLock. Only packages that are present in the global EMF registry and whose
	 * version check returns null add types; any other description is skipped silently.
	 */
	private void initItemTypes() {
		List auditables= new ArrayList();
		List versionables= new ArrayList();
		List simpleItems= new ArrayList();
		Iterator i= packageDescriptions.entrySet().iterator();
		while(i.hasNext())
		{
			Map.Entry entry = (Map.Entry)i.next();
			String nsURI = (String)entry.getKey();
			PackageDescription description = (PackageDescription)entry.getValue();
			EPackage ePackage = EPackage.Registry.INSTANCE.getEPackage(nsURI);
			if (ePackage != null && ReplicationUtil.INSTANCE.checkVersion(ePackage, description) == null) {
				ReplicationUtil.INSTANCE.computeItemTypes(ePackage, auditables, versionables, simpleItems);
			}
		}
		auditableItemTypes= Collections.unmodifiableList(auditables);
		versionableItemTypes= Collections.unmodifiableList(versionables);
		simpleItemTypes= Collections.unmodifiableList(simpleItems);
	}
	
	/**
	 * Returns null for an unknown prefix. componentService must have been set by login before the
	 * first call.
	 */
	public String getNamespaceURI(String nsPrefix) {
		initializePrefixToURIMap(getComponentService());
		return (String)nsPrefixToURI.get(nsPrefix);
	}
		

	/**
	 * Null packages are skipped, and when two packages share a prefix the one iterated last wins.
	 */
	private void initializePrefixToURIMap(IComponentService componentService) {
		if(nsPrefixToURI == null) {
			nsPrefixToURI= new HashMap(10);
			Collection verticalPackages= componentService.getComponentPackages();
			Iterator i= verticalPackages.iterator();
			while(i.hasNext())
			{
				EPackage ePackage= (EPackage)i.next();
				if(ePackage != null) {
					nsPrefixToURI.put(ePackage.getNsPrefix(),ePackage.getNsURI());
				}
			}
		}
	}
	
	/**
	 * @param serviceClass
	 * @return the requested service or null.
	 */
	private <T> T getService(Class<T> serviceClass) {
		return TeamServiceRegistry.INSTANCE.getService(serviceClass);
	}
	
	/**
	 * Null until login has found the component service.
	 */
	private IComponentService getComponentService(){
		return componentService;
	}
	
	/**
	 * Null before a successful login and after logout.
	 */
	public IRepositoryRemoteService getRemoteService(){
		return repositoryRemoteService;
	}
	
	public IQueryService getQueryService(){
		return queryService;
	}

	public IMigrationService getMigrationService(){
		return migrationService;
	}
	
	public IIncrementalMigrationService getIncrementalMigrationService(){
		return incrementalMigrationService;
	}
	
}
