/*
 * Stores global configurations in the repository, each as a root item that owns a tree of
 * component and configuration URI pairs, and answers lookups on them by configuration URI. A
 * GlobalConfigurationCache maps each configuration URI to the handle of its root item. A
 * UrlPairCache turns pair handles into pair items, and every tree walk goes through it. Writes
 * create or delete a root and all of its pairs inside a repository transaction, and they evict the
 * affected entries from both caches. A fair read/write lock lets the two tree reads run together,
 * while add, delete, update and clear exclude each other and those reads.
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
import com.ibm.team.repository.service.globalconfiguration.model.ContributionPair;
import com.ibm.team.repository.service.globalconfiguration.model.ContributionTree;
import com.ibm.team.repository.service.globalconfiguration.model.IContributionTree;
import com.ibm.team.repository.service.globalconfiguration.model.IContributionUriPair;
import com.ibm.team.repository.service.globalconfiguration.model.IGlobalConfiguration;
import com.ibm.team.repository.service.globalconfiguration.model.IUriPair;
import com.ibm.team.repository.service.globalconfiguration.model.IUriPairHandle;
import com.ibm.team.repository.service.internal.counters.ICounterService;
import com.ibm.team.repository.service.internal.globalconfiguration.GlobalConfigurationModel.GlobalConfiguration;
import com.ibm.team.repository.service.internal.globalconfiguration.GlobalConfigurationModel.GlobalConfigurationHandle;
import com.ibm.team.repository.service.internal.globalconfiguration.GlobalConfigurationModel.GlobalConfigurationModelPackage;
import com.ibm.team.repository.service.internal.globalconfiguration.GlobalConfigurationModel.UriPair;
import com.ibm.team.repository.service.internal.globalconfiguration.GlobalConfigurationModel.query.BaseGlobalConfigurationQueryModel;
import com.ibm.team.repository.service.internal.globalconfiguration.nls.Messages;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.concurrent.locks.ReentrantReadWriteLock;

public class GlobalConfigurationCacheService extends AbstractService implements IGlobalConfigurationCacheService {

  /**
   * Maps a configuration URI to the handle of its stored root item. getGlobalConfiguration treats
   * a URI with no entry here as an unknown configuration.
   */
  private GlobalConfigurationCache globalConfigurationCache;
  /**
   * Resolves a UriPair handle to its fetched item. deleteUriPairs removes each deleted handle from
   * it, so later walks do not get a pair that has been deleted.
   */
  private UrlPairCache urlPairsCache;
  /**
   * Fair, so waiting threads get the lock roughly in the order they arrived, and a stream of
   * readers cannot starve a writer. It is reentrant, so updateCachedGlobalConfiguration can call
   * the delete and add methods while it already holds the write lock.
   */
  private ReentrantReadWriteLock readWriteLock = new ReentrantReadWriteLock(true);
  
  @Override
  protected void activate() {
    super.activate();
    // Both caches are created only here, so activate must run before any method that reads or
    // writes configurations.
    globalConfigurationCache = new GlobalConfigurationCache(getService(ICounterService.class), getService(IServerQueryService.class));
    urlPairsCache = new UrlPairCache(getService(ICounterService.class), getService(IRepositoryItemService.class));
  }
  
  /**
   * Walks the pairs depth-first: a pair's configuration URI is appended before those of its
   * children, and the walk goes into the children whether or not the pair matched. For example,
   * with pairs (B,cB) and under it (A,cA2), and the component set {A}, only cA2 is added.
   */
  private void collectConfiguration(List<String> configurations, List<IUriPairHandle> pairs,Set<String> componentUris) throws TeamRepositoryException{
    for(IUriPairHandle handle:pairs){
      IUriPair pair = urlPairsCache.get(handle);
      if(componentUris.contains(pair.getComponentURI())){
       configurations.add(pair.getConfigurationURI());
      }
      collectConfiguration(configurations, pair.getChildren(), componentUris);
    }
  }
  
  /**
   * Mirrors the stored pair tree as detached ContributionPair objects. Each pair is appended to
   * its parent's list before its own children are filled in, so sibling order matches the stored
   * order.
   */
  private void buildInMemoryTree(List<IContributionUriPair> parent, List<IUriPairHandle> pairs) throws TeamRepositoryException{
    for(IUriPairHandle handle:pairs){
      IUriPair pair = urlPairsCache.get(handle);
      IContributionUriPair inMemoryPair = new ContributionPair(pair.getComponentURI(), pair.getConfigurationURI(), pair.getOverriddenConfigurationURI());
      parent.add(inMemoryPair);
      buildInMemoryTree(inMemoryPair.getChildren(), pair.getChildren());
    }
  }
  
  @Override
  public IContributionTree getContributionTree(String globalConfigurationUri) throws TeamRepositoryException, IllegalArgumentException, ItemNotFoundException {
    try{
      readWriteLock.readLock().lock();
      if (globalConfigurationUri == null) {
        throw new IllegalArgumentException(Messages.getServerString("GlobalConfigurationCacheService.callValidation")); //$NON-NLS-1$
      }
      IGlobalConfiguration globalConfiguration = getGlobalConfiguration(globalConfigurationUri);
      IContributionTree contribution = new ContributionTree(globalConfiguration.getComponentURI(), 
                                                            globalConfiguration.getConfigurationURI(), 
                                                            globalConfiguration.getEtag(),
                                                            globalConfiguration.isMutable(), 
                                                            globalConfiguration.getContributionVersion());
      List<IUriPairHandle> pairs = globalConfiguration.getChildren();
      if(pairs == null || pairs.isEmpty()) {
        return contribution;
      } else{
        buildInMemoryTree(contribution.getChildren(),pairs);
      }
      return contribution;
    }finally{
      readWriteLock.readLock().unlock();
    }
    
  }
  
  @Override
  public List<String> getLocalConfigurations(String globalConfigurationUri, Set<String> componentUris, boolean all) throws TeamRepositoryException, IllegalArgumentException, ItemNotFoundException {
    try{
      readWriteLock.readLock().lock();
      ArrayList<String> configurations = new ArrayList<String>();
     
      if (globalConfigurationUri == null) {
        throw new IllegalArgumentException(Messages.getServerString("GlobalConfigurationCacheService.callValidation")); //$NON-NLS-1$
      }
      IGlobalConfiguration globalConfiguration = getGlobalConfiguration(globalConfigurationUri);
      if (componentUris == null || componentUris.isEmpty() || componentUris.contains("")) { //$NON-NLS-1$
        throw new IllegalArgumentException(Messages.getServerString("GlobalConfigurationCacheService.callValidation")); //$NON-NLS-1$
      }
      if(componentUris.contains(globalConfiguration.getComponentURI())) {
        configurations.add(globalConfiguration.getConfigurationURI());
      }
      List<IUriPairHandle> pairs = globalConfiguration.getChildren();
      if(pairs == null || pairs.isEmpty()) {
        return configurations;
      } else{
        collectConfiguration(configurations,pairs,componentUris);
      }
      return configurations;
    
    }finally{
      readWriteLock.readLock().unlock();
    }
  }
  

  @Override
  public List<String> getGlobalConfigurations() throws TeamRepositoryException {
    List<String> configIds = new ArrayList<String>();
    IItemQueryResult queryResult = getService(IServerQueryService.class).queryItems(queryAllGlobalConfigurationsQuery());
    while (queryResult.hasNext()) {
      IItemHandle[] configurationHandles = queryResult.nextHandles(2048);
      IItem[] allConfigurations = getService(IRepositoryItemService.class).fetchItems(configurationHandles, IRepositoryItemService.COMPLETE);
      for (IItem configurationItem : allConfigurations) {
        GlobalConfiguration configuration = (GlobalConfiguration) configurationItem;
        configIds.add(configuration.getConfigurationURI());
      }
    }
    return configIds;
  }
  
  /**
   * Returns null only when the cache holds no handle for the URI. An ItemNotFoundException from
   * the fetch is passed to the caller: the etag lookup turns it into null, and
   * addGlobalConfigurations treats it as the configuration being absent.
   */
  private IGlobalConfiguration getGlobalConfiguration(String globalConfigurationUri) throws TeamRepositoryException, ItemNotFoundException {
    GlobalConfigurationHandle handle = globalConfigurationCache.get(globalConfigurationUri);
    if(handle != null){
      return (GlobalConfiguration) getService(IRepositoryItemService.class).fetchItem(handle, IRepositoryItemService.COMPLETE);
    } else{
      return null;
    }
  }
  
  @Override
  public String getGlobalConfigurationEtag(String globalConfigurationUri) throws TeamRepositoryException {
    if (globalConfigurationUri == null) {
      throw new IllegalArgumentException(Messages.getServerString("GlobalConfigurationCacheService.callValidation")); //$NON-NLS-1$
    }
    try{
      GlobalConfigurationHandle handle = globalConfigurationCache.get(globalConfigurationUri);
      if(handle == null){
        return null;
      }
      IGlobalConfiguration conf = (GlobalConfiguration) getService(IRepositoryItemService.class).fetchItem(handle, IRepositoryItemService.COMPLETE);
      return conf.getEtag();
    }catch(ItemNotFoundException e){
      return null;
    }
  }

  @Override
  public boolean isMutable(String globalConfigurationUri) throws TeamRepositoryException, ItemNotFoundException {
    if (globalConfigurationUri == null) {
      throw new IllegalArgumentException(Messages.getServerString("GlobalConfigurationCacheService.callValidation")); //$NON-NLS-1$
    }
    IGlobalConfiguration globalConfiguration = getGlobalConfiguration(globalConfigurationUri);
    if(globalConfiguration == null){
      throw new ItemNotFoundException("GlobalConfigurationCacheService.ConfigurationNotFound"); //$NON-NLS-1$
    }
    return globalConfiguration.isMutable();
  }

  /**
   * Deletes in post-order. Each pair is fetched before any deletion so that its children list can
   * still be read. Its subtree is deleted first, and then the pair itself and its cache entry.
   */
  private void deleteUriPairs(List<IUriPairHandle> pairs) throws TeamRepositoryException {
    for(IUriPairHandle handle:pairs){
      IUriPair pair = urlPairsCache.get(handle); 
      deleteUriPairs(pair.getChildren());
      getService(IRepositoryItemService.class).deleteItem(handle);
      urlPairsCache.remove(handle);
    }
  }
  
  @Override
  public void deleteGlobalConfiguration(String globalConfigurationId) throws TeamRepositoryException, IllegalArgumentException, ItemNotFoundException {
    try{
      readWriteLock.writeLock().lock();
      if (globalConfigurationId == null) {
        throw new IllegalArgumentException(Messages.getServerString("GlobalConfigurationCacheService.callValidation")); //$NON-NLS-1$
      }
      IGlobalConfiguration globalConfiguration = getGlobalConfiguration(globalConfigurationId);
      deleteGlobalConfigurationInternal(globalConfiguration);
    }finally{
      readWriteLock.writeLock().unlock();
    }
  }
  
  /**
   * The root and all of its pairs are deleted within one transaction. The URI's cache entry is
   * dropped inside it, after the item deletions have been issued.
   */
  private void deleteGlobalConfigurationInternal(final IGlobalConfiguration globalConfiguration) throws TeamRepositoryException {
    getService(ITransactionService.class).runInTransaction(false, new ITransactionRunnable<Void>() {
      @Override
      public Void run() throws TeamRepositoryException {
        getService(IRepositoryItemService.class).deleteItem(globalConfiguration.getItemHandle());
        if(globalConfiguration.getChildren() != null) {
          deleteUriPairs(globalConfiguration.getChildren());
        }
        globalConfigurationCache.remove(globalConfiguration.getConfigurationURI());
        return null;
      }
    });
  }
  
  /**
   * Creates a new, unsaved UriPair item of the model's pair type, registered under the
   * "com.ibm.team.globalconfiguration" namespace, and copies the three URIs into it with the
   * public context.
   */
  private UriPair getUriPair(IContributionUriPair  pair){
    IItemType uriPairType = IItemType.IRegistry.INSTANCE.getItemType(
               GlobalConfigurationModelPackage.eINSTANCE.getUriPair().getName(),
               "com.ibm.team.globalconfiguration");
    final UriPair modelPair = (UriPair) uriPairType.createItem();
    modelPair.setComponentURI(pair.getComponentURI());
    modelPair.setConfigurationURI(pair.getConfigurationURI());
    modelPair.setOverriddenConfigurationURI(pair.getOverriddenConfigurationURI());
    modelPair.setContextId(IContext.PUBLIC);
    return modelPair;
  }
  
  /**
   * Saves bottom-up: each child's subtree is created and saved before parentPair itself is saved,
   * and a pair with null children is still saved. For example, P with child C, which has child D,
   * saves D, then C, then P.
   */
  private void buildTree(IContributionUriPair parentPair, List<IContributionUriPair> pairs) throws TeamRepositoryException{
    if(pairs != null) {
      for(IContributionUriPair pair: pairs) {
        UriPair modelPair = getUriPair(pair);
        parentPair.getChildren().add(modelPair);
        buildTree(modelPair,pair.getChildren());
      }
    }
    getService(IRepositoryItemService.class).saveItem((IUriPair) parentPair);
    
  }
  
  /**
   * The root variant attaches the converted top-level pairs to gc but does not save gc. The caller
   * saves gc after setting its remaining fields. A null list leaves gc with no children.
   */
  private void buildTree(GlobalConfiguration gc, List<IContributionUriPair> childPairs) throws TeamRepositoryException{
    if(childPairs != null) {
      for(IContributionUriPair pair: childPairs){
        UriPair modelPair = getUriPair(pair);
        gc.getChildren().add(modelPair);
        buildTree(modelPair, pair.getChildren());
      }
    } else{
      return;
    }
  }
  
  @Override
  public void addGlobalConfigurations(final IContributionTree contributions) throws TeamRepositoryException, IllegalArgumentException {
   
    try{
      readWriteLock.writeLock().lock();
      if(contributions == null) {
        throw new IllegalArgumentException(Messages.getServerString("GlobalConfigurationCacheService.callValidation")); //$NON-NLS-1$
      }
      try{
        if(getGlobalConfiguration(contributions.getConfigurationURI())!=null) { 
          throw new IllegalArgumentException(NLS.bind(Messages.getServerString("GlobalConfigurationCacheService.ConfigurationAlreadyCached"), contributions.getConfigurationURI())); //$NON-NLS-1$
        }
     
      }catch(ItemNotFoundException e){
        //all ok
      }
      // All pair saves and the final root save happen in one transaction. The pairs are saved
      // before the root that refers to them.
      getService(ITransactionService.class).runInTransaction(false, new ITransactionRunnable<Void>() {
        @Override
        public Void run() throws TeamRepositoryException {
    
          IItemType type = IItemType.IRegistry.INSTANCE.getItemType(
                     GlobalConfigurationModelPackage.eINSTANCE.getGlobalConfiguration().getName(),
                     "com.ibm.team.globalconfiguration");
          final GlobalConfiguration gc = (GlobalConfiguration) type.createItem();
          gc.setComponentURI(contributions.getComponentURI());
          gc.setConfigurationURI(contributions.getConfigurationURI());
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
    } finally {
      readWriteLock.writeLock().unlock();
    }
    
  }
  
  /**
   * Queries the model root with no filter, so the query matches every stored global configuration.
   */
  private IItemQuery queryAllGlobalConfigurationsQuery() {
    BaseGlobalConfigurationQueryModel.GlobalConfigurationQueryModel model = 
        BaseGlobalConfigurationQueryModel.GlobalConfigurationQueryModel.ROOT;
    final IItemQuery query = (IItemQuery)IItemQuery.FACTORY.newInstance(model);
    return query;
  }
  
  @Override
  public void updateCachedGlobalConfiguration(IContributionTree contribution) throws TeamRepositoryException, IllegalArgumentException, ItemNotFoundException {
    try{
      readWriteLock.writeLock().lock();
      deleteGlobalConfiguration(contribution.getConfigurationURI());
      addGlobalConfigurations(contribution);
    }finally{
      readWriteLock.writeLock().unlock();
    }
   
  }

  @Override
  public void clear() throws TeamRepositoryException{
    try{
      readWriteLock.writeLock().lock();
      final IRepositoryItemService repoItemService = getService(IRepositoryItemService.class);
      IItemQueryResult queryResult = getService(IServerQueryService.class).queryItems(queryAllGlobalConfigurationsQuery());
      while (queryResult.hasNext()) {
        final IGlobalConfiguration globalConfiguration = (IGlobalConfiguration) repoItemService.fetchItem(queryResult.nextHandle(), IRepositoryItemService.COMPLETE);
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
