/*
 * Base source-side handler for a component in a server split. It supplies defaults for the hooks
 * the split calls on the source repository, picks the item types to copy and purge, and deletes
 * and sizes items. getItemTypesToCopy starts from the item types of the EMF package registered
 * under namespaceURI, drops those named by getExcludedItemTypes, and passes the rest to
 * sortItemTypes; getItemTypesToPurge reuses that list. purgeItemByItemDelete changes the current
 * TeamServiceContext configuration and a JVM system property while it deletes, and its finally
 * block resets both. The other hooks do nothing or return fixed values until a subclass overrides
 * them.
 */
package com.ibm.team.serversplit.handler.internal;

import com.ibm.team.links.internal.links.AuditableLink;
import com.ibm.team.repository.common.IConfigurationAwareItemHandle;
import com.ibm.team.repository.common.IItem;
import com.ibm.team.repository.common.IItemHandle;
import com.ibm.team.repository.common.IItemType;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.query.IItemQuery;
import com.ibm.team.repository.common.query.ast.ISingleItemQueryModel;
import com.ibm.team.repository.common.util.JazzLog;
import com.ibm.team.repository.service.ConfigurationQueryType;
import com.ibm.team.repository.service.IConfigurationAwareRepositoryItemService;
import com.ibm.team.repository.service.IRepositoryItemService;
import com.ibm.team.repository.service.internal.TeamServiceContext;
import com.ibm.team.repository.service.internal.vvc.UnpersistedConfiguration;
import com.ibm.team.repository.service.vvc.model.IConfiguration;
import com.ibm.team.repository.service.vvc.model.IConfigurationHandle;
import com.ibm.team.serversplit.common.service.IServerSplitHelperService;
import com.ibm.team.serversplit.handler.IComponentSourceHandler;
import com.ibm.team.serversplit.service.internal.ServerSplitTargetRestService;
import com.ibm.team.serversplit.util.ServerSplitUtils;

import java.io.OutputStream;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.emf.ecore.EPackage;

public abstract class AbstractComponentSourceHandler extends AbstractServerSplitHandler implements IComponentSourceHandler {
    

    private final JazzLog logger= JazzLog.getLog(AbstractComponentSourceHandler.class);
    
    public static final long NO_ANALYSIS= -1;
    
    @Override
    public List<IItemType> getItemTypesToCopy() {
        // namespaceURI is set through setNamespaceURI on AbstractServerSplitHandler, and the EMF
        // package registered under it supplies the candidate item types.
        EPackage ePackage= EPackage.Registry.INSTANCE.getEPackage(namespaceURI);
        List<IItemType> allItemTypes= ServerSplitUtils.computeItemTypes(ePackage);
        List<IItemType> excludedItemTypeList= getExcludedItemTypes();
        // A null exclusion list, which is the default from getExcludedItemTypes, keeps every
        // computed type, and so does an empty list.
        if (excludedItemTypeList != null) {
            // find each excluded item type in the list returned
            // by computeItemTypes and remove it
            for (IItemType exItemType : excludedItemTypeList) {
                if (exItemType != null) {
                    Iterator<IItemType> allTypesIterator= allItemTypes.iterator();
                    while (allTypesIterator.hasNext()) {
                        IItemType tempItemType= allTypesIterator.next();
                        // Types match by namespace URI and name, not by object identity, so an
                        // equal type built elsewhere still excludes. The break removes only the
                        // first match. Example: computed [A, B, C] with exclusions [B] leaves [A,
                        // C].
                        if (tempItemType.getNamespaceURI().equals(exItemType.getNamespaceURI()) && tempItemType.getName().equals(exItemType.getName())) {
                            allTypesIterator.remove();
                            break;
                        }
                    }
                }
            }
        }

        return sortItemTypes(allItemTypes);
    }
        
    
    /**
     * Subclass hook for item types to leave out of copying and purging; null means none.
     */
    public List<IItemType> getExcludedItemTypes() {
        return null;
    }
    
    @Override
    public ISingleItemQueryModel getProjectAreaQueryModel(IItemType itemType) {
        return null;
    }
    

    @Override
    public List<IItemType> getItemTypesToPurge() {
        // Purging covers exactly the copied types, in the order sortItemTypes produced.
        return getItemTypesToCopy();
    }
    
    /**
     * Hook for subclasses to order the item types to be moved; the default keeps the given order.
     * 
     * @param allItemTypes The item types to be moved
     * @return Ordered list of item types
     */
    protected List<IItemType> sortItemTypes(List<IItemType> allItemTypes) {
        return allItemTypes;
    }

    @Override
    public IItemQuery getCopiedItemQuery(IItemType itemType, List<IItemHandle> projectAreasMoved) {
        return null;
    }

    @Override
    public IItemQuery getPurgedItemQuery(IItemType itemType, List<IItemHandle> projectAreasMoved) {
        return null;
    }
    
    @Override
    public void purgeItem(IItemHandle itemHandle, IServerSplitHelperService helperService) throws TeamRepositoryException {
        AbstractComponentSourceHandler.purgeItemByItemDelete(itemHandle, helperService);
    }
    
    
    /**
     * Deletes one item from the source repository, and returns without doing anything if the
     * handle or the service is null. A configuration-aware handle first has all its states
     * deleted, then is deleted once inside each stream, change set and baseline that still
     * contains it. Any other handle is deleted once.
     */
    public static void purgeItemByItemDelete(IItemHandle itemHandle, IServerSplitHelperService helperService)
            throws TeamRepositoryException {
        if (itemHandle == null || helperService == null) {
            return;
        }
        
        
        // The property is true only for the length of the delete; the finally block sets it to
        // false, also after an early return or an exception.
        System.setProperty("com.ibm.team.repository.service.internal.ComponentRepositoryItemService.checkComponentPermission.ignoreComponentId", Boolean.TRUE.toString());
        
        
        IConfiguration oldConfig= null;
        
        try {
            // Only this branch records oldConfig, so only a handle that reports not
            // configuration-aware gets the previous configuration back in finally. The
            // configuration-aware branch leaves the common configuration current after its loop.
            if (itemHandle != null && !itemHandle.isConfigurationAware()) {
                // Temporarily switch to the common configuration while deleting the item
                oldConfig= TeamServiceContext.getCurrent().getConfiguration();
                TeamServiceContext.getCurrent().setConfiguration(UnpersistedConfiguration.COMMON_CONFIGURATION);
            }
            
            
            if (itemHandle instanceof IConfigurationAwareItemHandle) {
                IConfigurationAwareRepositoryItemService configItemService= helperService.getConfigItemService();
                IRepositoryItemService itemService= helperService.getItemService();
                configItemService.deleteAllStates((IConfigurationAwareItemHandle) itemHandle);
                
                // Delete the item from every stream, change set and baseline that still contains it
                List<IConfigurationHandle> configurationHandles= configItemService
                        .getConfigurationsForConfigurationQueryTypesContainingItem((IConfigurationAwareItemHandle) itemHandle, new HashSet<ConfigurationQueryType>(Arrays.asList(ConfigurationQueryType.STREAM, ConfigurationQueryType.CHANGE_SET, ConfigurationQueryType.BASELINE)));
                if (configurationHandles != null) {
                    for (IConfigurationHandle configHandle : configurationHandles) {
                        // Uses the handle's own full state when it has one, otherwise fetches the
                        // complete configuration. A null result leaves the current configuration
                        // in place for this delete.
                        IConfiguration configuration= configHandle.hasFullState() ? (IConfiguration) configHandle.getFullState() : (IConfiguration)itemService.fetchItem(configHandle, IRepositoryItemService.COMPLETE);
                        if (configuration != null) {
                            TeamServiceContext.getCurrent().setConfiguration(configuration);
                        }
                        // A failure in one configuration is only logged
                        try {
                            itemService.deleteItem(itemHandle);
                        } catch (Throwable t) {
                            t.printStackTrace();
                        }
                        // Resetting to the common configuration after each delete keeps one
                        // configuration's context out of the next iteration.
                        TeamServiceContext.getCurrent().setConfiguration(UnpersistedConfiguration.COMMON_CONFIGURATION);
                    }
                } else {
                    // With no configuration list there is nothing more to delete after
                    // deleteAllStates, and the finally block still runs.
                    return;
                }
            } else {
                IRepositoryItemService itemService= helperService.getItemService();
                itemService.deleteItem(itemHandle);
            }
            
            
            
        }catch (TeamRepositoryException tre) {
            // Repository exceptions propagate unchanged. Any other Throwable is wrapped in a
            // TeamRepositoryException, so callers only see the declared type.
            tre.printStackTrace();
            throw tre;
        } catch (Throwable t) {
            t.printStackTrace();
            throw new TeamRepositoryException(t); 
        } finally {
            if (oldConfig != null) {
                TeamServiceContext.getCurrent().setConfiguration(oldConfig);
            }
            System.setProperty("com.ibm.team.repository.service.internal.ComponentRepositoryItemService.checkComponentPermission.ignoreComponentId", Boolean.FALSE.toString());
        }
    }
    
    @Override
    public long analyzeItem(IItemHandle itemHandle, IServerSplitHelperService helperService) throws TeamRepositoryException {
        
        // The size comes from calculateItemStorageSize, called with a one-element array holding
        // this handle.
        return helperService.getInternalRepositoryItemSerice().calculateItemStorageSize(new IItemHandle[]{itemHandle}, true);

    
    }
    
    @Override
    public IStatus preServerSplitOnSource(List<IItemHandle> projectAreas, String targetRepositoryURL) throws TeamRepositoryException {
            
        // The default pre-split hook reports success: an OK status whose plugin id is namespaceURI
        // and whose message is empty.
        return createOKStatus();
        
    }
    
    @Override
    public IStatus postServerSplitOnSource(List<IItemHandle> projectAreas, String targetRepositoryURL) throws TeamRepositoryException {
      
        return createOKStatus();
    
    }
    
    @Override
    public IItem preItemCopyOnSource(IItem item, List<IItemHandle> projectAreasToBeMoved, String targetRepositoryURL) {
        // The default returns null rather than the item; DefaultItemTypeSourceHandler overrides
        // this to return the item unchanged.
        return null;
    }
    
    @Override
    public void postItemCopyOnSource(IItem item, ServerSplitTargetRestService.ItemCopyStatusCode itemCopyStatus, String targetRepositoryURL) {
    }
    
    @Override
    public void sendAdditionalContentToTarget(IItem item, List<IItemHandle> projectAreasMoved, String targetRepositoryURL, OutputStream outputStream) {
    }
    
    @Override
    public boolean shouldAddItemIdMapping(IItem item, ServerSplitTargetRestService.ItemCopyStatusCode itemCopyStatus) {
        // By default no item id mapping is recorded for copied items.
        return false;
    }
    
    @Override
    public void preItemPurgeOnSource(List<IItemHandle> projectAreasToBeMoved, String targetRepositoryURL) {
    }

    @Override
    public void postItemPurgeOnSource(List<IItemHandle> projectAreasToBeMoved, String targetRepositoryURL) {
    }
    
    @Override
    public AuditableLink preLinkCopyOnSource(AuditableLink link, List<IItemHandle> projectAreasToBeMoved, String targetRepositoryURL) {
        // Links pass through unchanged unless a subclass replaces or alters them.
        return link;
    }
    
    @Override
    public boolean isItemAssociatedWithProjectAreas(IItem item, List<IItemHandle> projectAreasMoved) {
        // By default no item is treated as belonging to the moved project areas.
        return false;
    }
    
    @Override
    public void validateOnSource(List<IItemHandle> projectAreasToBeMoved, String targetRepositoryURL) {
    }


}
