/*
 * Keeps global configuration contribution trees as repository items and serves them by
 * configuration URI. A URI is resolved to a handle through GlobalConfigurationCache, the item is
 * fetched from the repository, and its child URI pairs are read through UrlPairCache to build or
 * tear down the tree. Reads take the shared side of one fair read/write lock and changes take the
 * exclusive side. When a lookup finds several entries for one URI, the lock is released and
 * retaken as a write lock so the duplicates can be deleted. The caller then gets an
 * ItemNotFoundException.
 */
package com.ibm.team.repository.service.internal.globalconfiguration;

import com.ibm.team.repository.common.IContext;
import com.ibm.team.repository.common.IItem;
import com.ibm.team.repository.common.IItemHandle;
import com.ibm.team.repository.common.IItemType;
import com.ibm.team.repository.common.ItemNotFoundException;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.query.IItemQuery;
import com.ibm.team.repository.common.util.NLS;
import com.ibm.team.repository.service.AbstractService;
import com.ibm.team.repository.service.IItemQueryResult;
import com.ibm.team.repository.service.IRepositoryItemService;
import com.ibm.team.repository.service.IServerQueryService;
import com.ibm.team.repository.service.ITransactionRunnable;
import com.ibm.team.repository.service.ITransactionService;
import com.ibm.team.repository.service.globalconfiguration.IGlobalConfigurationCacheService;
import com.ibm.team.repository.service.globalconfiguration.IInternalGlobalConfigurationCacheService;
import com.ibm.team.repository.service.globalconfiguration.model.ContributionPair;
import com.ibm.team.repository.service.globalconfiguration.model.ContributionTree;
import com.ibm.team.repository.service.globalconfiguration.model.IContributionTree;
import com.ibm.team.repository.service.globalconfiguration.model.IContributionUriPair;
import com.ibm.team.repository.service.globalconfiguration.model.IGlobalConfiguration;
import com.ibm.team.repository.service.globalconfiguration.model.IUriPair;
import com.ibm.team.repository.service.globalconfiguration.model.IUriPairHandle;
import com.ibm.team.repository.service.internal.counters.ICounterService;
import com.ibm.team.repository.service.internal.globalconfiguration.GlobalConfigurationCache.MultipleCacheEntriesForUriException;
import com.ibm.team.repository.service.internal.globalconfiguration.GlobalConfigurationModel.GlobalConfiguration;
import com.ibm.team.repository.service.internal.globalconfiguration.GlobalConfigurationModel.GlobalConfigurationHandle;
import com.ibm.team.repository.service.internal.globalconfiguration.GlobalConfigurationModel.GlobalConfigurationModelPackage;
import com.ibm.team.repository.service.internal.globalconfiguration.GlobalConfigurationModel.UriPair;
import com.ibm.team.repository.service.internal.globalconfiguration.GlobalConfigurationModel.query.BaseGlobalConfigurationQueryModel;
import com.ibm.team.repository.service.internal.globalconfiguration.nls.Messages;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.locks.ReentrantReadWriteLock;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Global Configuration Cache Service implementation.
 * 
 * Global configurations are looked up by URI through a
 * {@link GlobalConfigurationCache}, and their URI pairs are fetched through a
 * {@link UrlPairCache}. Access is guarded by a fair read/write lock.
 */
public class GlobalConfigurationCacheService extends AbstractService implements IGlobalConfigurationCacheService, IInternalGlobalConfigurationCacheService {
	
	/**
	 * Used to warn about duplicate cache entries and about configurations that are replaced
	 * because they were already stored.
	 */
	private static final Log LOG = LogFactory.getLog(GlobalConfigurationCacheService.class);

	
	/**
	 * Both caches are null until activate() runs, so every method that reads them depends on the
	 * service having been activated first.
	 */
	private GlobalConfigurationCache globalConfigurationCache;
	private UrlPairCache urlPairsCache;
	/**
	 * The lock is fair, so waiting threads get it roughly in arrival order and a writer is not
	 * starved by a steady stream of readers. It is reentrant, so a thread holding the write lock
	 * can call other locking methods of this class.
	 */
	private ReentrantReadWriteLock readWriteLock = new ReentrantReadWriteLock(true);
 	
	
	@Override
	protected void activate() {
		super.activate();
		// Each cache gets its own service lookups: the configuration cache resolves URIs through
		// queries, and the pair cache fetches items by handle.
		globalConfigurationCache = new GlobalConfigurationCache(getService(ICounterService.class),getService(IServerQueryService.class));
		urlPairsCache = new UrlPairCache(getService(ICounterService.class),getService(IRepositoryItemService.class));
	}
	

	/**
	 * Walks the stored pair handles depth first and appends an in-memory ContributionPair for each
	 * one under the given parent list. For a pair A with child A1, A is added to the parent list
	 * and then A1 is added to A's own children list.
	 */
	private void buildInMemoryTree(List<IContributionUriPair> parent, List<IUriPairHandle> pairs) throws TeamRepositoryException{
		for(IUriPairHandle handle : pairs){
			IUriPair pair = urlPairsCache.get(handle);
			ContributionPair inMemoryPair = new ContributionPair(pair.getComponentURI(), pair.getConfigurationURI(), pair.getOverriddenConfigurationURI());
			inMemoryPair.setProjectAreaURI(pair.getProjectAreaURI());
			inMemoryPair.setOslcServiceProviderURI(pair.getOslcServiceProviderURI());
			parent.add(inMemoryPair);
			// Recursing into the copy's child list, not the parent's, is what keeps the in-memory
			// nesting the same as the stored nesting.
			buildInMemoryTree(inMemoryPair.getChildren(), pair.getChildren());
		}					
	}
	
	/**
	 * {@inheritDoc}
	 */
	@Override
	public IContributionTree getContributionTree(String globalConfigurationUri) throws TeamRepositoryException, IllegalArgumentException, ItemNotFoundException {
		
		MultipleCacheEntriesForUriException multipleCacheEntriesException = null;
		try{
			// Only a read lock is held here, so many threads can build trees at once while no add,
			// delete or clear is running.
			readWriteLock.readLock().lock();
			if(globalConfigurationUri == null){
				throw new IllegalArgumentException(Messages.getServerString("GlobalConfigurationCacheService.callValidation"));
			}
			
			IGlobalConfiguration globalConfiguration = getGlobalConfiguration(globalConfigurationUri);
			ContributionTree contribution = new ContributionTree(globalConfiguration.getComponentURI(), 
					globalConfiguration.getConfigurationURI(), globalConfiguration.getEtag(), 
					globalConfiguration.isMutable(), globalConfiguration.getContributionVersion());
			contribution.setProjectAreaURI(globalConfiguration.getProjectAreaURI());
			contribution.setOslcServiceProviderURI(globalConfiguration.getOslcServiceProviderURI());
			List<IUriPairHandle> pairs = globalConfiguration.getChildren();
			// A configuration with no pairs, or a null child list, yields a tree with just the
			// root values.
			if(pairs != null && !pairs.isEmpty()){
				buildInMemoryTree(contribution.getChildren(), pairs);
			}
			return contribution;
		}
		catch(MultipleCacheEntriesForUriException exception){
			multipleCacheEntriesException = exception;

		}
		finally{
			// The read lock has to be released before the write lock is requested. A
			// ReentrantReadWriteLock does not upgrade a held read lock, and a thread asking for
			// the write lock while holding the read lock would wait forever.
			readWriteLock.readLock().unlock();
		}

		//Upgrade to Write Lock to delete the invalid entries (duplicates) identified by the exception, 
		//then convert the exception into an ItemNotFoundException (a MultipleCacheEntriesException is ItemNotFound by definition)
		try{
			// This block is reached only after a MultipleCacheEntriesForUriException, because
			// every other path returns or throws inside the first try.
			readWriteLock.writeLock().lock();
			deleteMultipleCacheEntries(multipleCacheEntriesException);
			throw new ItemNotFoundException(multipleCacheEntriesException.getMessage());
		}
		finally{
			readWriteLock.writeLock().unlock();
		}
	}
	
	@Override
	public List<String> getGlobalConfigurations() throws TeamRepositoryException{
		// Reads straight from the repository by query, bypassing both caches and the lock, and
		// collects the configuration URI of every stored GlobalConfiguration.
		List<String> configIds = new ArrayList<String>();
		final IItemQueryResult queryResult = getService(IServerQueryService.class).queryItems(queryAllGlobalConfigurationsQuery(), new Object[] {});
		while (queryResult.hasNext()) {
			// Handles are fetched in batches of up to 2048, so a repository with 5000
			// configurations takes three fetchItems calls (2048, 2048, 904).
			final IItemHandle[] configurationHandles = queryResult.nextHandles(2048);
			final IItem[] allConfigurations = getService(IRepositoryItemService.class).fetchItems(configurationHandles, IRepositoryItemService.COMPLETE);
			for (final IItem configurationItem : allConfigurations) {
				final GlobalConfiguration configuration = (GlobalConfiguration) configurationItem;
				configIds.add(configuration.getConfigurationURI());
			}
		}
		return configIds;
	}
	
	/**
	 * Callers must hold the lock. The method returns null when the cache has no handle for the
	 * URI, and lets the duplicate-entry exception propagate so each caller can choose its own
	 * recovery.
	 */
	private IGlobalConfiguration getGlobalConfiguration(String globalConfigurationUri) throws ItemNotFoundException, MultipleCacheEntriesForUriException, TeamRepositoryException{
		if(globalConfigurationUri == null){
			throw new IllegalArgumentException(Messages.getServerString("GlobalConfigurationCacheService.callValidation"));
		}
		GlobalConfigurationHandle handle = globalConfigurationCache.get(globalConfigurationUri);
		if(handle != null){
			return (GlobalConfiguration) getService(IRepositoryItemService.class).fetchItem(handle,IRepositoryItemService.COMPLETE);
		}
		return null;
	}

	/**
	 * Same read-then-write-lock recovery as getContributionTree, shared by the single-value
	 * getters. It returns the configuration or throws ItemNotFoundException, and duplicates are
	 * deleted before that exception is thrown.
	 */
	private IGlobalConfiguration getGlobalConfigurationWithLockAndRecoveryFromMultipleEntries(String globalConfigurationUri) throws ItemNotFoundException, TeamRepositoryException{
		MultipleCacheEntriesForUriException multipleCacheEntriesException = null;
		try{
			readWriteLock.readLock().lock();
			return getGlobalConfiguration(globalConfigurationUri);
		}
		catch(MultipleCacheEntriesForUriException exception){
			multipleCacheEntriesException = exception;
		}
		finally{
			readWriteLock.readLock().unlock();
		}
		
		//Upgrade to Write Lock to delete the invalid entries (duplicates) identified by the exception, 
		//then convert the exception into an ItemNotFoundException (a MultipleCacheEntriesException is ItemNotFound by definition)
		try{
			readWriteLock.writeLock().lock();
			deleteMultipleCacheEntries(multipleCacheEntriesException);
			throw new ItemNotFoundException(multipleCacheEntriesException.getMessage());
		}
		finally{
			readWriteLock.writeLock().unlock();
		}		
	}
	
	/**
	 * {@inheritDoc}
	 */
	@Override
	public String getGlobalConfigurationEtag(String globalConfigurationUri) throws TeamRepositoryException{
		
		if(globalConfigurationUri == null){
			throw new IllegalArgumentException(Messages.getServerString("GlobalConfigurationCacheService.callValidation"));
		}
		try {
			IGlobalConfiguration globalConfiguration = getGlobalConfigurationWithLockAndRecoveryFromMultipleEntries(globalConfigurationUri);
			// Both a missing configuration and a duplicate entry give a null etag rather than an
			// exception.
			return globalConfiguration.getEtag();
		} catch (ItemNotFoundException | MultipleCacheEntriesForUriException e) {
			return null;
		}
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public boolean isMutable(String globalConfigurationUri) throws TeamRepositoryException, ItemNotFoundException{
		
		if(globalConfigurationUri == null){
			throw new IllegalArgumentException(Messages.getServerString("GlobalConfigurationCacheService.callValidation"));
		}

		// Unlike the etag getter, an ItemNotFoundException from the lookup reaches the caller
		// here, because isMutable has no value to fall back on.
		IGlobalConfiguration globalConfiguration = getGlobalConfigurationWithLockAndRecoveryFromMultipleEntries(globalConfigurationUri);
		return globalConfiguration.isMutable();
	}
	
	/**
	 * Deletes the pair subtree depth first, so each pair's descendants are gone before the pair
	 * itself. Each handle is also dropped from the pair cache after its repository item is
	 * deleted, so the cache never returns a deleted pair.
	 */
	private void deleteUriPairs(List<IUriPairHandle> pairs) throws TeamRepositoryException{
		for(IUriPairHandle handle : pairs){
			IUriPair pair = urlPairsCache.get(handle);
			deleteUriPairs(pair.getChildren());
			getService(IRepositoryItemService.class).deleteItem(handle);
			urlPairsCache.remove(handle);
		}
	}
	
	@Override
	public void deleteGlobalConfiguration(String globalConfigurationUri) throws TeamRepositoryException, IllegalArgumentException, ItemNotFoundException {
		
		try{
			// The null check runs under the write lock. Its IllegalArgumentException still passes
			// through the finally, which releases the lock.
			readWriteLock.writeLock().lock();
			if(globalConfigurationUri == null){
				throw new IllegalArgumentException(Messages.getServerString("GlobalConfigurationCacheService.callValidation"));
			}

			try{
				final IGlobalConfiguration globalConfiguration;
				globalConfiguration = getGlobalConfiguration(globalConfigurationUri);
				deleteGlobalConfigurationInternal(globalConfiguration);
			}
			catch(MultipleCacheEntriesForUriException exception){
				// With duplicates present, every duplicate entry is deleted and no
				// ItemNotFoundException is raised, so after the call the URI has no stored entry
				// either way.
				deleteMultipleCacheEntries(exception);
			}
		} finally{
			readWriteLock.writeLock().unlock();
		}
	}
	
	/**
	 * Deletes every configuration the exception lists as a duplicate. Each handle is fetched again
	 * in full, because deletion needs the item's children and configuration URI.
	 */
	private void deleteMultipleCacheEntries(MultipleCacheEntriesForUriException exception) throws TeamRepositoryException{
		
		LOG.warn(exception.getMessage());
		IRepositoryItemService repoItemService = getService(IRepositoryItemService.class);
		for(GlobalConfigurationHandle gcHandle: exception.getHandlesForDuplicateEntries()){
			IGlobalConfiguration globalConfiguration = (IGlobalConfiguration) repoItemService.fetchItem(gcHandle,IRepositoryItemService.COMPLETE);
			deleteGlobalConfigurationInternal(globalConfiguration);
		}
	}
	/**
	 * In one transaction, deletes the configuration item, then its whole pair tree, and finally
	 * removes its URI from the configuration cache.
	 */
	private void deleteGlobalConfigurationInternal(final IGlobalConfiguration globalConfiguration)
			throws TeamRepositoryException {
		//Run all the deleteItem calls under the same Transaction context.
		getService(ITransactionService.class).runInTransaction(false, new ITransactionRunnable<Void>() {
			@Override
			public Void run() throws TeamRepositoryException {
				getService(IRepositoryItemService.class).deleteItem(globalConfiguration.getItemHandle());
				if(globalConfiguration.getChildren() != null){
					deleteUriPairs(globalConfiguration.getChildren());
				}
				globalConfigurationCache.remove(globalConfiguration.getConfigurationURI());
				return null;
			}
		});
	}
	
	/**
	 * Creates a new, unsaved UriPair item that copies the five URI fields of an in-memory pair.
	 * Children are not copied here; buildTree attaches them.
	 */
	private UriPair getUriPair(IContributionUriPair pair){
		//IItemType is needed by IItem.createItem()
		IItemType uriPairType = IItemType.IRegistry.INSTANCE.getItemType(GlobalConfigurationModelPackage.eINSTANCE.getUriPair().getName(),"com.ibm.team.globalconfiguration"); //$NON-NLS-1$
		
		final UriPair modelPair = (UriPair) uriPairType.createItem();
		modelPair.setComponentURI(pair.getComponentURI());
		modelPair.setConfigurationURI(pair.getConfigurationURI());
		modelPair.setOverriddenConfigurationURI(pair.getOverriddenConfigurationURI());
		modelPair.setProjectAreaURI(pair.getProjectAreaURI());
		modelPair.setOslcServiceProviderURI(pair.getOslcServiceProviderURI());
		modelPair.setContextId(IContext.PUBLIC);
		return modelPair;
	}
	
	/**
	 * Adds the given pairs below the parent pair recursively, then saves the parent pair.
	 */
	private void buildTree(IContributionUriPair parentPair, List<IContributionUriPair> pairs) throws TeamRepositoryException{
		if(pairs != null){
			for(IContributionUriPair pair: pairs){	
				UriPair modelPair =getUriPair(pair);
				parentPair.getChildren().add(modelPair);
				buildTree(modelPair, pair.getChildren());
			}
		}
		getService(IRepositoryItemService.class).saveItem((IUriPair) parentPair);
	}
	
	/**
	 * Attaches the top-level pairs to the configuration and saves each pair subtree, but does not
	 * save the configuration itself; saveContributionTreeinRepo saves it after setting the
	 * remaining fields.
	 */
	private void buildTree(GlobalConfiguration gc, List<IContributionUriPair> childPairs) throws TeamRepositoryException{
		if(childPairs != null){
			for(IContributionUriPair pair: childPairs){	
				UriPair modelPair =getUriPair(pair);
				gc.getChildren().add(modelPair);
				buildTree((IContributionUriPair)modelPair, pair.getChildren());
			}
		}
		return;
	}
	
	/**
	 * {@inheritDoc}
	 */
	@Override
	public void addGlobalConfigurations(IContributionTree contributions) throws TeamRepositoryException, IllegalArgumentException{
		
		try{
			// The write lock covers the check for an existing entry, its removal and the save, so
			// no reader sees a URI with zero or two entries while the replacement is under way.
			readWriteLock.writeLock().lock();
			if(contributions == null){
				throw new IllegalArgumentException(Messages.getServerString("GlobalConfigurationCacheService.callValidation"));
			}

			try{
				//Check at runtime if this configuration is already cached, in that case delete the duplicate entry
				//BEFORE saving the new entries.
				final IGlobalConfiguration globalConfiguration = getGlobalConfiguration(contributions.getConfigurationURI());
				if(globalConfiguration != null){
					String message = NLS.bind(Messages.getServerString("GlobalConfigurationCacheService.ConfigurationAlreadyCached"),contributions.getConfigurationURI());
					LOG.warn(message);
					deleteGlobalConfigurationInternal(globalConfiguration);
				}
			}
			catch(ItemNotFoundException itemNotFoundException){
			} 
			catch(MultipleCacheEntriesForUriException exception){
				deleteMultipleCacheEntries(exception);
			}
			
			saveContributionTreeinRepo(contributions);
		}
		finally{
			readWriteLock.writeLock().unlock();
		}
	}


	/**
	 * Builds a new GlobalConfiguration item from the contribution tree and saves it together with
	 * all its pairs in one transaction. The pairs are saved inside buildTree before the
	 * configuration is saved.
	 */
	private void saveContributionTreeinRepo(final IContributionTree contributions)
			throws TeamRepositoryException {
		getService(ITransactionService.class).runInTransaction(false,new ITransactionRunnable<Void>() {
			@Override
			public Void run() throws TeamRepositoryException {
				//IItemType is needed by IItem.createItem()
				IItemType type = IItemType.IRegistry.INSTANCE.getItemType(GlobalConfigurationModelPackage.eINSTANCE.getGlobalConfiguration().getName(),"com.ibm.team.globalconfiguration");
				
				final GlobalConfiguration gc = (GlobalConfiguration) type.createItem();
				gc.setComponentURI(contributions.getComponentURI());
				gc.setConfigurationURI(contributions.getConfigurationURI());
				gc.setProjectAreaURI(contributions.getProjectAreaURI());
				gc.setOslcServiceProviderURI(contributions.getOslcServiceProviderURI());
				gc.setContextId(IContext.PUBLIC);
				
				buildTree(gc, contributions.getChildren());
				gc.setEtag(contributions.getEtag());
				gc.setMutable(contributions.isMutable());
				gc.setContributionVersion(contributions.getContributionVersion());
				gc.setContextId(IContext.PUBLIC);
				getService(IRepositoryItemService.class).saveItem(gc);
				return null;
			}
		});
	}
	
	/**
	 * Writes the tree with no lock, no null check and no check for an existing entry for the same
	 * URI.
	 */
	@Override
	public void createGlobalConfigurationCacheEntryRepoOnly(IContributionTree contributionTree) throws TeamRepositoryException, IllegalArgumentException {
		saveContributionTreeinRepo(contributionTree);
		
	}

	
	/**
	 * The root query model carries no filter, so the query matches every stored
	 * GlobalConfiguration. Callers pass an empty parameter array to match.
	 */
	private IItemQuery queryAllGlobalConfigurationsQuery() {
		final BaseGlobalConfigurationQueryModel.GlobalConfigurationQueryModel model = BaseGlobalConfigurationQueryModel.GlobalConfigurationQueryModel.ROOT;
		IItemQuery query = (IItemQuery) IItemQuery.FACTORY.newInstance(model);
		return query;
	}

	@Override
	public void updateCachedGlobalConfiguration(IContributionTree contribution)	throws TeamRepositoryException, IllegalArgumentException,
			ItemNotFoundException {
		
		try{
			// Holding the write lock across both calls keeps readers from seeing the moment
			// between delete and add. The inner calls take the same lock again, which the
			// reentrant lock allows. If the delete throws, the add is not reached.
			readWriteLock.writeLock().lock();
			deleteGlobalConfiguration(contribution.getConfigurationURI());
			addGlobalConfigurations(contribution);
		} finally{
			readWriteLock.writeLock().unlock();
		}
	}

	@Override
	public void clear() throws TeamRepositoryException{
		// Removes every stored configuration and its pairs under the write lock, one configuration
		// at a time, each through deleteGlobalConfigurationInternal.
		try{
			readWriteLock.writeLock().lock();
			IRepositoryItemService repoItemService = getService(IRepositoryItemService.class);
			final IItemQueryResult queryResult = getService(IServerQueryService.class).queryItems(queryAllGlobalConfigurationsQuery(), new Object[] {});
			while (queryResult.hasNext()) {
				final IGlobalConfiguration globalConfiguration = (IGlobalConfiguration) repoItemService.fetchItem(queryResult.nextHandle(),IRepositoryItemService.COMPLETE);
				//Run all the deleteItem calls under the same Transaction context.
				getService(ITransactionService.class).runInTransaction(false, new ITransactionRunnable<Void>() {
					@Override
					public Void run() throws TeamRepositoryException {
						deleteGlobalConfigurationInternal(globalConfiguration);
						return null;
					}
				});
			}
		} finally{
			readWriteLock.writeLock().unlock();
		}
	}


}
