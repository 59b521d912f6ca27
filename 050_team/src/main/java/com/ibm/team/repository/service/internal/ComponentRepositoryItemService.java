package com.ibm.team.repository.service.internal;

import com.ibm.team.foundation.documentation.annotation.Comment;
import com.ibm.team.foundation.documentation.annotation.ServiceDescription;
import com.ibm.team.foundation.documentation.annotation.ServiceName;
import com.ibm.team.foundation.documentation.annotation.Visibility;
import com.ibm.team.repository.common.IAuditable;
import com.ibm.team.repository.common.IAuditableHandle;
import com.ibm.team.repository.common.IConfigurationAwareItem;
import com.ibm.team.repository.common.IConfigurationAwareItemHandle;
import com.ibm.team.repository.common.IContent;
import com.ibm.team.repository.common.IFetchResult;
import com.ibm.team.repository.common.IItem;
import com.ibm.team.repository.common.IItemHandle;
import com.ibm.team.repository.common.IItemType;
import com.ibm.team.repository.common.IManagedItem;
import com.ibm.team.repository.common.IManagedItemHandle;
import com.ibm.team.repository.common.IRepositoryRoot;
import com.ibm.team.repository.common.InternalRepositoryException;
import com.ibm.team.repository.common.PermissionDeniedException;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.common.internal.IReadOnlyContextManagerService;
import com.ibm.team.repository.common.internal.util.ComponentRegistry;
import com.ibm.team.repository.common.internal.util.ItemUtil;
import com.ibm.team.repository.common.model.RepositoryPackage;
import com.ibm.team.repository.common.transport.ITeamServiceContext;
import com.ibm.team.repository.common.util.NLS;
import com.ibm.team.repository.service.ConfigurationQueryType;
import com.ibm.team.repository.service.IComponentPermissionParticipant;
import com.ibm.team.repository.service.IConfigurationAwareRepositoryItemService;
import com.ibm.team.repository.service.IInternalCurrentRepositoryItemService;
import com.ibm.team.repository.service.IItemQueryResult;
import com.ibm.team.repository.service.IRepositoryItemService;
import com.ibm.team.repository.service.internal.nls.Messages;
import com.ibm.team.repository.service.internal.permission.read.IInternalReadOnlyContextManagerService;
import com.ibm.team.repository.service.internal.permission.read.ReadPermissionHelpers;
import com.ibm.team.repository.service.internal.permission.read.dataaccess.ComponentPermissionParticipantRegistry;
import com.ibm.team.repository.service.internal.verticalRegistry.MappingException;
import com.ibm.team.repository.service.vvc.model.IChangeSetHandle;
import com.ibm.team.repository.service.vvc.model.IComponentHandle;
import com.ibm.team.repository.service.vvc.model.IConfiguration;
import com.ibm.team.repository.service.vvc.model.IConfigurationHandle;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.eclipse.emf.ecore.EClass;

@ServiceName("Component Repository Item Service")
@ServiceDescription("Provides generic operations for creating, retrieving, updating, and deleting items from the repository. Enforces the restrictions documented in <link>repository:com.ibm.team.repository.service.IRepositoryItemService</link> regarding which components are allowed to access Items of a specific ItemType.")
@Comment("Repository item CRUD operations that enforce component-related restrictions")
@Visibility("public")
public class ComponentRepositoryItemService implements IRepositoryItemService, IConfigurationAwareRepositoryItemService, IInternalCurrentRepositoryItemService {
    private static final EClass ITEM_HANDLE = RepositoryPackage.eINSTANCE.getItemHandle();

    private static final EClass ITEM = RepositoryPackage.eINSTANCE.getItem();

    private static final EClass UNMANAGED_ITEM = RepositoryPackage.eINSTANCE.getUnmanagedItem();

    private static final int READ_ALLOWED = 0;

    private static final int READ_DENIED = 1;

    private static final int APPLICATION_MANAGED = 2;

    private final IRepositoryItemService delegate;

    private final IConfigurationAwareRepositoryItemService configurationAwareDelegate;

    private final String componentId;

    private final ConcurrentMap<IItemType, String> okToSave = new ConcurrentHashMap<IItemType, String>();

    private final IReadOnlyContextManagerService contextManager;

    private final IInternalReadOnlyContextManagerService internalContextManager;

    private static Log logger = LogFactory.getLog(ComponentRepositoryItemService.class);

    private static Log securityLogger = LogFactory.getLog("readAccessPermissionsLogger");

    private static final String[] CONTEXT_ID_PROPERTY = new String[] { IItem.CONTEXT_ID_PROPERTY };

    /**
     * Setting this system property to true disables the component id check when writing items
     */
    public static final String IGNORECHECKCOMPONENTPERMISSION = "com.ibm.team.repository.service.internal.ComponentRepositoryItemService.checkComponentPermission.ignoreComponentId";

    private static final String NO_PERMISSION_PARTICIPANT_WARNING = "The component \"{0}\" contains an APPLICATION_MANAGED type without a registered IComponentPermissionParticipant.";

    /**
     * Constructs the service from an IRepositoryItemService component item service.
     * 
     * @param delegate the IRepositoryItemService component item service.
     * @param contextManager the context manager for reading non-resource-based permissions
     * @param internalContextManager the internal context manager for reading non-resource-based permissions
     * @param componentId the id of the component that is using this service
     * @throws IllegalArgumentException if any of the arguments is null
     */
    public ComponentRepositoryItemService(IRepositoryItemService delegate, IReadOnlyContextManagerService contextManager, IInternalReadOnlyContextManagerService internalContextManager, String componentId) {
        super();
        if (delegate == null)
            throw new IllegalArgumentException("Failed to initialize repository item service - check server logs");
        if (contextManager == null)
            throw new IllegalArgumentException("Context manager must not be null");

        if (internalContextManager == null) 
            throw new IllegalArgumentException("Internal context manager must not be null"); //$NON-NLS-1$

        if (componentId == null)
            throw new IllegalArgumentException("Component id must not be null");
        this.delegate = delegate;
        this.configurationAwareDelegate = null;
        this.componentId = componentId;
        this.contextManager = contextManager;
        this.internalContextManager = internalContextManager;
    }

    /**
     * Constructs the service from an IConfigurationAwareRepositoryItemService component item service.
     * 
     * @param delegate the IConfigurationAwareRepositoryItemService component item service.
     * @param contextManager the context manager for reading non-resource-based permissions
     * @param internalContextManager the internal context manager for reading non-resource-based permissions
     * @param componentId the id of the component that is using this service
     * @throws IllegalArgumentException if any of the arguments is null
     */
    public ComponentRepositoryItemService(IConfigurationAwareRepositoryItemService delegate, IReadOnlyContextManagerService contextManager, IInternalReadOnlyContextManagerService internalContextManager, String componentId) {
        super();
        if (delegate == null)
            throw new IllegalArgumentException("Failed to initialize repository item service - check server logs");
        if (contextManager == null)
            throw new IllegalArgumentException("Context manager must not be null");

        if (internalContextManager == null) 
            throw new IllegalArgumentException("Internal context manager must not be null"); //$NON-NLS-1$

        if (componentId == null)
            throw new IllegalArgumentException("Component id must not be null");
        this.delegate = null;
        this.configurationAwareDelegate = delegate;
        this.componentId = componentId;
        this.contextManager = contextManager;
        this.internalContextManager = internalContextManager;
    }

    /**
     * Check whether the item type is associated with the component that is using the service.  If so, then the
     * save operation is allowed, otherwise it generates an exception.
     *
     * @param itemType the item type to check
     */
    private void checkComponentPermission(IItemType itemType) throws TeamRepositoryException {
        // The "ok to save" cache memoizes the result per item type, storing "" to indicate "ok to save"
        // and the violation message otherwise.

        String msg = okToSave.get(itemType);
        if (msg == null) {
            // Get the component ID for this item type
            String componentIdForType = getEffectiveComponentId(itemType);

            if (componentIdForType == null) {
                StringBuffer buf = new StringBuffer("Unknown component id for the item type: "); //$NON-NLS-1$
                buf.append(itemType.getNamespaceURI());
                buf.append('#');
                buf.append(itemType.getName());
                throw new IllegalStateException(buf.toString());
            }

            // check whether we need to bypass the component id check.

            boolean bypassComponentIdCheck = false;

            final StackTraceElement[] stack = Thread.currentThread().getStackTrace();
            for (StackTraceElement elem : stack) {
                if (elem.getClassName().contains("serversplit")) {
                     bypassComponentIdCheck = true;
                     break;
                }
            }
        
            // Check against the service ID.
            if (bypassComponentIdCheck || componentIdForType.equals(this.componentId) || Boolean.getBoolean(IGNORECHECKCOMPONENTPERMISSION)) {
                // OK (component ID authorization check passes)
                msg = ""; //$NON-NLS-1$
            } else {
                // Not OK
                StringBuffer buf = new StringBuffer("Access violation in component item service.  Service component: "); //$NON-NLS-1$
                buf.append(this.componentId);
                buf.append(", Model component: "); //$NON-NLS-1$
                buf.append(componentIdForType);
                buf.append(", Item type: "); //$NON-NLS-1$
                buf.append(itemType.getNamespaceURI());
                buf.append('#');
                buf.append(itemType.getName());
                msg = buf.toString();
            }

            String msg2 = okToSave.putIfAbsent(itemType, msg);
            if (msg2 != null) {
                // Race with another add; it wins
                msg = msg2;
            }
        }
        
        if (msg.length() > 0) {
            throw new ItemsWithSameKeyException(msg);
        }
    }

    /**
     * Checks to see whether a user should have permission to read a specific item.
     *
     * @param item 
     * @param fetchingStates  true if the items are a states, false if they are base items
     * @return
     * @throws TeamRepositoryException
     * @throws InternalRepositoryException
     */
    private boolean allowedToRead(IItem item, boolean fetchingStates) throws TeamRepositoryException {
        // look up context id
        if (fetchingStates && item.isAuditable()) {
            // in this case, we have an item state that may itself have a different context
            // from the base item, so we have to do a second fetch to find out this item state's
            // context id
            item = delegate.fetchItem(item, CONTEXT_ID_PROPERTY);
        }

        UUID contextId = item.getContextId();
        return contextManager.isUserInContext(contextId);
    }

    /**
     * Checks to see whether a user should have permission to read some items.
     *
     * @param items
     * @param fetchingStates  true if the items are states, false if they are base items
     * @return a map from each supplied item to whether the user is in the item's context
     * @throws TeamRepositoryException
     * @throws InternalRepositoryException
     */
    private Map<IItem, Boolean> allowedToRead(Set<IItem> items, boolean fetchingStates) throws TeamRepositoryException {
        if (items == null) {
            return null;
        }
        if (items.size() == 0) {
            return Collections.<IItem, Boolean>emptyMap();
        }
        
        // look up the context ids for all the items 
        Map<IItem, UUID> contextIdMap = new HashMap<IItem, UUID>(items.size() * 4 / 3);
        Set<UUID> contextsToFetch = new HashSet<UUID>(items.size() * 4 / 3);
        
        for (IItem item : items) {
            IItem contextIdSource = item;
            if (item.isAuditable() && fetchingStates) {
                // in this case, we have an item state that may itself have a different context
                // from the base item, so we have to do a second fetch to find out this item state's
                // context id
                contextIdSource = delegate.fetchItem(item, CONTEXT_ID_PROPERTY);
            }
            UUID currentContextId = contextIdSource.getContextId();
            contextIdMap.put(item, currentContextId);
            contextsToFetch.add(currentContextId);
       }

        Map<UUID, Boolean> inContexts = internalContextManager.isUserInContexts(contextsToFetch);
        Map<IItem, Boolean> results = new HashMap<IItem, Boolean>(items.size() * 4 / 3); 
        for (IItem item: items) {
           UUID contextId = contextIdMap.get(item);
           results.put(item, inContexts.get(contextId));
       }
        
        return results;
    }

    private boolean userHasJazzAdminsRole() {
        ITeamServiceContext context = TeamServiceContext.getCurrent();
        return context.isUserInRole("JazzAdmins");
    }
    

    /**
     * Checks to see whether users should have permission to read a list of items
     * 
     * @param items
     * @param fetchingStates true if the items are a states, false if they are base items
     * @return an array where category for the item in items[0] at index 0, and so forth
     * @throws TeamRepositoryException
     */
    private int[] checkReadPermissionCategories(List<IItem> items, boolean fetchingStates) throws InternalRepositoryException, TeamRepositoryException {
        if (items == null) {
            return null;
        }
        if (items.size() == 0) {
            return new int[0];
        }

        Map<IItem, Integer> results = new HashMap<IItem, Integer>(items.size() * 4 / 3);

        Set<IItem> leftToLookup = new HashSet<IItem>(items); 
 
        Iterator<IItem> iter = leftToLookup.iterator();
        while (iter.hasNext()) {
            IItem item = iter.next();
            Integer easyCategory = findEasyReadPermissionCategory(item, fetchingStates);
            if (easyCategory != null) {
                iter.remove();
                results.put(item, easyCategory);
            }
        }
    
        // Call the authorization code in batch to reduce the number of round trips.
        Map<IItem, Boolean> allowedToRead;
        allowedToRead = this.allowedToRead(leftToLookup, fetchingStates);

        for (Map.Entry<IItem, Boolean> entry : allowedToRead.entrySet()) {
            IItem item = entry.getKey();
            Boolean value = entry.getValue();
            results.put(item, value == Boolean.TRUE ? READ_ALLOWED : READ_DENIED);
        }
        int[] returnArray = new int[items.size()];
        for (int i = 0; i < items.size(); i++) {
            returnArray[i] = results.get(items.get(i));
        }
        return returnArray;
    }
    
    /**
     * Checks to see whether a user should have permission to read a specific item.
     * 
     * @param item 
     * @param fetchingStates true if the item is a state, false if it is a base item
     * @return READ_ALLOWED, READ_DENIED or APPLICATION_MANAGED
     */
    private int checkReadPermissionCategory(IItem item, boolean fetchingStates) throws TeamRepositoryException {

        Integer easyCategory = findEasyReadPermissionCategory(item, fetchingStates);
        if (easyCategory != null) {
            return easyCategory;
        }
        
        return allowedToRead(item, fetchingStates) ? READ_ALLOWED : READ_DENIED;
    }

    /**
     * Category determination optimization
     * 
     * @param item 
     * @param fetchingStates
     * @return null if category determination is inconclusive; otherwise READ_ALLOWED
     *         or APPLICATION_MANAGED 
     * @throws InternalRepositoryException
     * @throws TeamRepositoryException
     */
    private Integer findEasyReadPermissionCategory(IItem item, boolean fetchingStates) throws InternalRepositoryException, TeamRepositoryException {
        if (item == null) {
            return READ_ALLOWED;
        }
        IItemType itemType = item.getItemType();

        if (ReadPermissionHelpers.treatAsApplicationManaged(contextManager, itemType)) {

            String componentIdForType = getEffectiveComponentId(item.getItemType());
            if(userHasJazzAdminsRole()) {
                boolean allowAdminsToReadItems = shouldAllowAdminsToReadAppManagedItems(componentIdForType);
                if (allowAdminsToReadItems) {
                    return READ_ALLOWED;
                }
            }
            // Items of the repository component are always checked by their permission participant
            if (componentIdForType.equals("com.ibm.team.repository")) {
                return APPLICATION_MANAGED;
            }
            // The owning component may read its own items
            if (this.componentId.equals(componentIdForType)) {
                return READ_ALLOWED;
            }
            // Foreign component: run the application to determine permission
            return APPLICATION_MANAGED;
        } else {

            // For normal permissions (e.g. based on roles, groups) allow for now,
            // these will be checked below based on resource access 
            if (!contextManager.isReadPermissionEnabled()) {
                return READ_ALLOWED;
            }
            
            if(userHasJazzAdminsRole()) {
                return READ_ALLOWED;
            }
        }

        // determination not conclusive; look up the item's context and permissions
        return null;
    }

    /**
     * An application may grant additional or reduced permissions to JazzAdmins that allows or
     * denies JazzAdmins read access to the items that they manage. Check whether Jazz admins
     * should be allowed to read items of this application.
     * 
     * @param componentIdForType the id of the component owning the item type
     * @return true to allow the JazzAdmins role to read, false to run read permission rules
     */
    private boolean shouldAllowAdminsToReadAppManagedItems(final String componentIdForType) {
        final IComponentPermissionParticipant permissionParticipant = getPermissionParticipant(componentIdForType);
        if (permissionParticipant == null) {
            return true;
        } else {
            return permissionParticipant.allowAdminsToFetchItems();
        }
    }

    /**
     * Checks to see whether a user should have permission to read a specific managed item.
     * 
     * @param item 
     * @param fetchingStates 
     * @return 
     */
    private boolean checkReadPermission(IManagedItem item, boolean fetchingStates) throws TeamRepositoryException {
        
        int permissionCategory = checkReadPermissionCategory(item, fetchingStates);
        
        if (permissionCategory == READ_ALLOWED) {
            return true;
        } else if (permissionCategory == READ_DENIED) {
            return false;
        }

        String componentIdForType = getEffectiveComponentId(item.getItemType());
        IComponentPermissionParticipant permissionParticipant = getPermissionParticipant(componentIdForType);

        if (permissionParticipant == null) {
            
            /*
             * The component should have a registered permission participant if the item is APPLICATION_MANAGED.
             */
            logger.warn(NLS.bind(NO_PERMISSION_PARTICIPANT_WARNING, componentIdForType));

            return false;
        }

        boolean[] perm = permissionParticipant.isAuthorizedItems(new IManagedItem[] { item });
        return perm[0];
    }

    
    /**
     * Replaces the items the user is not permitted to read with null.
     * 
     * @param items 
     * @param fetchingStates 
     * @return the same array with denied items set to null
     */
    private IItem[] checkReadPermissions(IItem[] items, boolean fetchingStates) throws TeamRepositoryException {
        List<IItem> denied = findPermissionDeniedItems(Arrays.asList(items), fetchingStates);
        
        if (!denied.isEmpty()) {
            for (int i = 0; i < items.length; i++) {
                if (denied.contains(items[i])) {
                    items[i] = null;
                }
            }
            securityLogger.trace(buildMultiPermissionDeniedServerMessage(denied));
            return items;
        }
        
        return items;
    }

    private List<IItem> findPermissionDeniedItems(List<IItem> items, boolean fetchingStates) throws TeamRepositoryException {

        // Keep a list of the index positions of items for each component participant
        // so that we don't have to expose the index positions to the participants.
        Map<IComponentPermissionParticipant, List<Integer>> byComponent = new HashMap<IComponentPermissionParticipant, List<Integer>>();
        
        int permissionCategories[] = checkReadPermissionCategories(items, fetchingStates);

        List<IItem> denied = new ArrayList<IItem>(); 
        
        for (int i = 0; i < items.size(); i++) {
            
            IItem item = items.get(i);

            if (item == null) {
                continue;
            }
            
            int permissionCategory = permissionCategories[i];
            
            if (permissionCategory == READ_DENIED) {
                denied.add(item);
            } else if (permissionCategory == APPLICATION_MANAGED) {
                String componentIdForType = getEffectiveComponentId(item.getItemType());
                IComponentPermissionParticipant participant = getPermissionParticipant(componentIdForType);
                if (participant == null) {
                    /*
                     * The component should have a registered permission participant if the item is APPLICATION_MANAGED.
                     */
                    logger.warn(NLS.bind(NO_PERMISSION_PARTICIPANT_WARNING, componentIdForType));
                    denied.add(item);
                } else {
                    if (!byComponent.containsKey(participant)) {
                        byComponent.put(participant, new ArrayList<Integer>());
                    }
                    byComponent.get(participant).add(i);
                }
            }
        }

        Iterator<Map.Entry<IComponentPermissionParticipant, List<Integer>>> iter = byComponent.entrySet().iterator();
        while (iter.hasNext()) {
            
            Map.Entry<IComponentPermissionParticipant, List<Integer>> entry = iter.next();
            List<Integer> indices = entry.getValue();
            IManagedItem[] checked = new IManagedItem[indices.size()];
            
            for (int i = 0; i < checked.length; i++) {
                checked[i] = (IManagedItem)items.get(indices.get(i));
            }
            
            boolean[] perms = entry.getKey().isAuthorizedItems(checked);
            
            for (int i = 0; i < perms.length; i++) {
                if (!perms[i]) {
                    denied.add(checked[i]);
                }
            }
        }

        return denied;
    }

    private IFetchResult checkReadPermissions(IItemHandle origHandles[], IFetchResult result, boolean fetchingStates) throws TeamRepositoryException {
        List<IItem> denied = findPermissionDeniedItems(result.getRetrievedItems(), fetchingStates);        
        
        Iterator it = result.getRetrievedItems().iterator();
        while (it.hasNext()) {
            IItem item = (IItem)it.next();
            if (denied.contains(item)) {
                // Add the corresponding handle to the deny fetch permissions list of
                // the result:
                boolean sameItem;
                for (int i = 0; i < origHandles.length; i++) {
                    if (fetchingStates) {
                        sameItem = origHandles[i].sameStateId(item);
                    }
                    else {
                        sameItem = origHandles[i].sameItemId(item);
                    }
                    if (sameItem) {
                        // Yes, this handle requested the item we currently iterate.
                        // Add it to the permission list:
                        result.getPermissionDeniedItems().add(origHandles[i]);
                        break; // start with next item from the current result.
                    }
                }
                
                // Remove the now denied item from the result returned by the delegate:
                it.remove();
            }
        }
        return result;
    }

    private IComponentPermissionParticipant getPermissionParticipant(String componentIdForType) {
        return ComponentPermissionParticipantRegistry.INSTANCE.getPermissionParticipantByComponent(componentIdForType);
    }

    private static String getEffectiveComponentId(IItemType itemType)  throws InternalRepositoryException {
        if (itemType.isUnmanaged()) {
            IItemType effectiveItemType = getFirstSubTypeOfUnmanagedItem(itemType);
            String result = ComponentRegistry.INSTANCE.getComponentId(effectiveItemType);
            return result;
        } else {
            String result = ComponentRegistry.INSTANCE.getComponentId(itemType);
            return result;
        }
    }
    
    private static IItemType getFirstSubTypeOfUnmanagedItem(IItemType itemType) throws InternalRepositoryException {
        EClass eClass = (EClass) itemType.getAdapter(EClass.class);
        EClass ePrevClass = null;
        while (eClass != null && eClass != UNMANAGED_ITEM) {
            ePrevClass = eClass;
            eClass = ComponentRepositoryItemService.getLogicalSupertype(eClass);
        }
        if (eClass == null) {
            throw new MappingException(NLS.bind("Unable to find UnmanagedItem in the superclasses of {0}", itemType.getName())); //$NON-NLS-1$
        }
        IItemType type = ItemUtil.itemTypeFor(ePrevClass);
        if (type == null) {
            throw new InternalRepositoryException(NLS.bind("Unable to find the IItemType for {0}", ePrevClass.getName())); //$NON-NLS-1$
        }
        return type;
    }

    private static EClass getLogicalSupertype(EClass eClass) throws MappingException {
        List<EClass> supertypes = eClass.getESuperTypes();
        EClass supertype = null;
        for (int i = 0; i < supertypes.size(); i++) {
            EClass possibleSupertype = supertypes.get(i);
            if (isHandle(possibleSupertype))
                ; // ignore the handle
            else if (possibleSupertype.isInterface())
                ;
            else if (supertype == null)
                supertype = possibleSupertype;
            else {
                throw new MappingException(
                                                 NLS.bind(
                                                          "The class ''{0}'' has more than one supertype: ({1}) and ({2})", eClass.getName(), new Object[] { supertype.getName(), possibleSupertype.getName() })); //$NON-NLS-1$
            }
        }
        return supertype;
    }

    private static boolean isHandle(EClass eClass) {
        if (ITEM_HANDLE.isSuperTypeOf(eClass) && !ITEM.isSuperTypeOf(eClass)) {
            return true;
        } else {
            return false;
        }
    }

    private String buildPermissionDeniedServerMessage(IManagedItem item) {
        String pattern = Messages.getClientString("ComponentRepositoryItemService.IllegalReadAccessAttemptedServer");

        return NLS.bind(pattern, new String[] { getUserId(), item.getItemId().getUuidValue(), item.getItemType().getName(), item.toString() });
    }
    
    private String buildPermissionDeniedClientMessage(IItemHandle handle) {
        String pattern = Messages.getClientString("ComponentRepositoryItemService.IllegalReadAccessAttempted");

        return NLS.bind(pattern, new String[] { getUserId(), handle.getItemId().getUuidValue(), handle.getItemType().getName() });
    }
    
    
    private String getUserId() {
        TeamServiceContext context = TeamServiceContext.getCurrent();
        return context.getUserid();
    }

    private String buildMultiPermissionDeniedServerMessage(List<IItem> handles) {
        TeamServiceContext context = TeamServiceContext.getCurrent();

        String userid = context.getUserid();
        Set<String> names = new HashSet<String>();
        for (IItem handle : handles) {
            names.add(handle.getItemType().getName());
        }
        StringBuilder b = new StringBuilder();
        for (String name : names) {
            b.append(name);
            b.append(", "); //$NON-NLS-1$
        }
        // Remove the trailing separator
        b.delete(b.length() - 2, b.length() - 1);
        String joined = b.toString();
        String pattern = Messages.getServerString("ComponentRepositoryItemService.IllegalReadAccessAttempted");
        return NLS.bind(pattern, userid, new Object[] { joined });
    }

    /**
     * @return
     * @throws TeamRepositoryException
     *
     */
    @Override
    public IRepositoryRoot getRepositoryRoot() throws TeamRepositoryException {
        return delegate.getRepositoryRoot();
    }

    /**
     * @param itemHandle
     * @throws TeamRepositoryException
     *
     */
    @Override
    public void deleteItem(IItemHandle itemHandle) throws TeamRepositoryException {
        if (itemHandle == null)
            throw new IllegalArgumentException("Item handle must not be null");

        // check permission
        checkComponentPermission(itemHandle.getItemType());
        delegate.deleteItem(itemHandle);
    }

    /**
     * @param auditableHandle
     * @throws TeamRepositoryException
     *
     */
    @Override
    public IAuditable deleteHistory(IAuditableHandle auditableHandle) throws TeamRepositoryException {
        if (auditableHandle == null)
            throw new IllegalArgumentException("Auditable handle must not be null");

        // check permission
        checkComponentPermission(auditableHandle.getItemType());
        return delegate.deleteHistory(auditableHandle);
    }

    /**
     * @param itemHandle
     * @return
     * @throws TeamRepositoryException
     *
     */
    @Override
    public IAuditableHandle[] fetchAllStates(IAuditableHandle itemHandle) throws TeamRepositoryException {
        return delegate.fetchAllStates(itemHandle);
    }

    /**
     * @param itemHandle 
     * @param properties 
     * 
     */
    @Override
    public IItem fetchItem(IItemHandle itemHandle, String[] properties) throws TeamRepositoryException {
        IItem result = delegate.fetchItem(itemHandle, properties);
        if (!checkReadPermission((IManagedItem) result, false)) {
            String serverMessage = buildPermissionDeniedServerMessage((IManagedItem) result);
            securityLogger.trace(serverMessage);
            String clientMessage = buildPermissionDeniedClientMessage(itemHandle);
            throw new PermissionDeniedException(clientMessage);
        }
        return result;
    }

    /**
     * @param itemHandles
     * @param properties
     * @return
     * @throws TeamRepositoryException
     *
     */
    @Override
    public IItem[] fetchItems(IItemHandle[] itemHandles, String[] properties) throws TeamRepositoryException {
        IItem[] result = delegate.fetchItems(itemHandles, properties);
        return checkReadPermissions(result, false);
    }

    /**
     * @param itemHandles
     * @param properties 
     * @return
     * @throws TeamRepositoryException
     *
     */
    @Override
    public IFetchResult fetchItemsPermissionAware(IItemHandle[] itemHandles, String[] properties) 

        throws TeamRepositoryException {
        IFetchResult result = delegate.fetchItemsPermissionAware(itemHandles, properties);
        return checkReadPermissions(itemHandles, result, false);
    }

    /**
     * @param itemStateHandle
     * @param properties 
     * @return
     * @throws TeamRepositoryException
     *
     */
    @Override
    public IAuditable fetchState(IAuditableHandle itemStateHandle, String[] properties) throws TeamRepositoryException {
        IAuditable result = delegate.fetchState(itemStateHandle, properties);
        if (!checkReadPermission(result, true)) {
            String serverMessage = buildPermissionDeniedServerMessage(result);
            securityLogger.trace(serverMessage);
            String clientMessage = buildPermissionDeniedClientMessage(itemStateHandle);
            throw new PermissionDeniedException(clientMessage);
        }
        return result;
    }

    /**
     * @param itemStateHandles
     * @param properties 
     * @return
     * @throws TeamRepositoryException
     *
     */
    @Override
    public IAuditable[] fetchStates(IAuditableHandle[] itemStateHandles, String[] properties) throws TeamRepositoryException {
        IAuditable[] result = delegate.fetchStates(itemStateHandles, properties);
        return (IAuditable[]) checkReadPermissions(result, true);
    }

    /**
     * @param itemStateHandles
     * @return
     * @throws TeamRepositoryException
     * 
     */
    @Override
    @Deprecated
    public IItem[] fetchStates2(IItemHandle[] itemStateHandles, String[] properties) throws TeamRepositoryException {
        IItem[] result = delegate.fetchStates2(itemStateHandles, properties); 
        return checkReadPermissions(result, true);
    }

    /**
     * Fetches the states of the requested items. States that the user is not authorized to read are removed from the
     * result and their handles are added to the {@link IFetchResult#getPermissionDeniedItems() permission denied list}.
     * 
     * @param itemHandles the items whose state to fetch
     * @param properties the properties to fetch
     * @return the fetch result of the delegate, filtered by read permission
     * @throws TeamRepositoryException on server errors
     */
    @Override
    public IFetchResult fetchStatesPermissionAware(IAuditableHandle[] itemHandles, String[] properties) throws TeamRepositoryException {
        IFetchResult result = delegate.fetchStatesPermissionAware(itemHandles, properties); 
        return checkReadPermissions(itemHandles, result, true);
    }

    /**
     * @param itemHandle
     * @throws TeamRepositoryException
     *
     */
    @Override
    public boolean itemExists(IItemHandle itemHandle) throws TeamRepositoryException {
        return delegate.itemExists(itemHandle);
    }

    /**
     * @param itemHandle
     * @return
     * @throws TeamRepositoryException
     *
     */
    @Override
    public IItemHandle fetchStateHandle(IItemHandle itemHandle) throws TeamRepositoryException {
        return delegate.fetchStateHandle(itemHandle);
    }

    /**
     * @param itemHandles
     * @return
     * @throws TeamRepositoryException
     *
     */
    @Override
    public IItemHandle[] fetchStateHandles(IItemHandle... itemHandles) throws TeamRepositoryException {
        return delegate.fetchStateHandles(itemHandles);
    }

    /**
     * @param itemWorkingCopy
     * @return
     * @throws TeamRepositoryException
     *
     */
    @Override
    public IManagedItem saveItem(IManagedItem itemWorkingCopy) throws TeamRepositoryException {
        if (itemWorkingCopy == null)
            throw new IllegalArgumentException("Working copy must not be null");

        // check permission
        checkComponentPermission(itemWorkingCopy.getItemType());
        return delegate.saveItem(itemWorkingCopy);
    }

    /**
     * @param workingCopy
     * @return
     * @throws TeamRepositoryException
     *
     */
    @Override
    public IItemHandle saveItemInTxn(IItem workingCopy) throws TeamRepositoryException {
        if (workingCopy == null)
            throw new IllegalArgumentException("Working copy must not be null");

        // check permission
        checkComponentPermission(workingCopy.getItemType());
        return delegate.saveItemInTxn(workingCopy);
    }

    /**
     * @param itemHandle
     * @throws TeamRepositoryException
     *
     */
    @Override
    public void deleteItemInTxn(IItemHandle itemHandle) throws TeamRepositoryException {
        if (itemHandle == null)
            throw new IllegalArgumentException("Item handle must not be null");

        // check permission
        checkComponentPermission(itemHandle.getItemType());
        delegate.deleteItemInTxn(itemHandle);
    }

    /**
     * @param requiredItemState
     * @throws TeamRepositoryException
     *
     */
    @Override
    public void abortTxnIfModified(IManagedItemHandle requiredItemState) throws TeamRepositoryException {
        delegate.abortTxnIfModified(requiredItemState);
    }

    /**
     * @param filter
     * @param itemsSaved  new states
     * @param itemsDeleted states that are no longer active
     * @throws TeamRepositoryException
     *
     */
    @Override
    public void itemsModifiedInTxn(Object filter, List<IItemHandle> itemsSaved, List<IItemHandle> itemsDeleted) throws TeamRepositoryException {
        delegate.itemsModifiedInTxn(filter, itemsSaved, itemsDeleted);
    }

    /**
     * @return
     * @throws TeamRepositoryException
     *
     */
    @Override
    public List<IItemHandle> statesSavedInTxn() throws TeamRepositoryException {
        return delegate.statesSavedInTxn();
    }

   
    /**
     * @param itemWorkingCopy
     * @param content 
     * @return
     * @throws TeamRepositoryException
     *
     */
    @Override
    public IManagedItem removeContentFromItem(IManagedItem itemWorkingCopy, IContent content) throws TeamRepositoryException {
        if (itemWorkingCopy == null)
            throw new IllegalArgumentException("itemWorkingCopy must not be null");

        // check permission
        checkComponentPermission(itemWorkingCopy.getItemType());
        return delegate.removeContentFromItem(itemWorkingCopy, content);
    }

    /**
     * @param itemType
     * @param deletedAfter
     * @param deletedBefore
     * @return
     * @throws TeamRepositoryException
     *
     */
    @Override
    public IItemQueryResult fetchDeletedItems(IItemType itemType, Timestamp deletedAfter, Timestamp deletedBefore) throws TeamRepositoryException {
        return delegate.fetchDeletedItems(itemType, deletedAfter, deletedBefore);
    }

    /**
     * @param itemHandle
     * @throws TeamRepositoryException
     */
    @Override
    public void deleteAllStates(IConfigurationAwareItemHandle itemHandle) throws TeamRepositoryException {
        if (itemHandle == null) {
            throw new IllegalArgumentException("Item handle must not be null"); //$NON-NLS-1$
        }

        // Check permission
        checkComponentPermission(itemHandle.getItemType());
        configurationAwareDelegate.deleteAllStates(itemHandle);
    }

    /**
     * @param stateHandle
     * @return
     * @throws TeamRepositoryException
     */
    @Override
    public List<ConfigurationAndTimestamp> getPredecessorConfigurations(IConfigurationAwareItemHandle stateHandle, IConfiguration configuration) throws TeamRepositoryException {
        return configurationAwareDelegate.getPredecessorConfigurations(stateHandle, configuration);
    }

    @Override
    public void setPredecessorConfiguration(IConfigurationAwareItemHandle itemHandle, IConfigurationHandle predecessorConfiguration) throws TeamRepositoryException {
        configurationAwareDelegate.setPredecessorConfiguration(itemHandle, predecessorConfiguration);
    }

    @Override
    public IConfigurationHandle getOriginalStreamForState(IConfigurationAwareItemHandle stateHandle) throws TeamRepositoryException {
        return configurationAwareDelegate.getOriginalStreamForState(stateHandle);
    }

    /**
     * @param itemHandle
     * @return
     * @throws TeamRepositoryException
     */
    @Override
    public List<IConfigurationHandle> getConfigurationsContainingItem(IConfigurationAwareItemHandle itemHandle, boolean includeBaselines) throws TeamRepositoryException {
        return configurationAwareDelegate.getConfigurationsContainingItem(itemHandle, includeBaselines);
    }

    /**
     * @param itemHandle
     * @return
     * @throws TeamRepositoryException
     */
    @Override
    public List<IConfigurationHandle> getConfigurationsForConfigurationQueryTypesContainingItem(IConfigurationAwareItemHandle itemHandle, Set<ConfigurationQueryType> configurationQueryTypes) throws TeamRepositoryException {
        return configurationAwareDelegate.getConfigurationsForConfigurationQueryTypesContainingItem(itemHandle, configurationQueryTypes);
    }

    /**
     * @param stateHandle
     * @return
     * @throws TeamRepositoryException
     */
    @Override
    public List<IConfigurationHandle> getConfigurationsContainingState(IConfigurationAwareItemHandle stateHandle, boolean includeBaselines) throws TeamRepositoryException {
        return configurationAwareDelegate.getConfigurationsContainingState(stateHandle, includeBaselines);
    }

    /**
     * @param stateHandle
     * @return
     * @throws TeamRepositoryException
     */
    @Override
    public List<IConfigurationHandle> getConfigurationsForConfigurationTypesContainingState(IConfigurationAwareItemHandle stateHandle, Set<ConfigurationQueryType> configurationQueryTypes) throws TeamRepositoryException {
        return configurationAwareDelegate.getConfigurationsForConfigurationTypesContainingState(stateHandle, configurationQueryTypes);
    }

    /**
     * @param stateHandle
     * @return
     * @throws TeamRepositoryException
     */
    @Override
    public List<IComponentHandle> getComponentsContainingItem(IConfigurationAwareItemHandle stateHandle, boolean includeBaselines) throws TeamRepositoryException {
        return configurationAwareDelegate.getComponentsContainingItem(stateHandle, includeBaselines);
    }

    /**
     * @param itemHandle
     * @return
     * @throws TeamRepositoryException
     */
    @Override
    public List<IComponentHandle> getComponentsForConfigurationTypesContainingItem(IConfigurationAwareItemHandle itemHandle, Set<ConfigurationQueryType> configurationQueryTypes) throws TeamRepositoryException {
        return configurationAwareDelegate.getComponentsForConfigurationTypesContainingItem(itemHandle, configurationQueryTypes);
    }

    /**
     * @param stateHandle
     * @return
     * @throws TeamRepositoryException
     */
    @Override
    public List<IComponentHandle> getComponentsContainingState(IConfigurationAwareItemHandle stateHandle, boolean includeBaselines) throws TeamRepositoryException {
        return configurationAwareDelegate.getComponentsContainingState(stateHandle, includeBaselines);
    }

    /**
     * @param itemHandle
     * @return
     * @throws TeamRepositoryException
     */
    @Override
    public List<IComponentHandle> getComponentsForConfigurationTypesContainingState(IConfigurationAwareItemHandle itemHandle, Set<ConfigurationQueryType> configurationQueryTypes) throws TeamRepositoryException {
        return configurationAwareDelegate.getComponentsForConfigurationTypesContainingState(itemHandle, configurationQueryTypes);
    }

    /**
     * @param itemHandle
     * @return
     * @throws TeamRepositoryException
     */
    @Override
    public List<IConfigurationHandle> getConfigurationsContainingItemHistory(IConfigurationAwareItemHandle itemHandle, boolean includeBaselines) throws TeamRepositoryException {
        return configurationAwareDelegate.getConfigurationsContainingItemHistory(itemHandle, includeBaselines);
    }

    /**
     * @param itemHandle
     * @return
     * @throws TeamRepositoryException
     */
    @Override
    public List<IConfigurationHandle> getConfigurationsForConfigurationQueryTypesContainingItemHistory(IConfigurationAwareItemHandle itemHandle, Set<ConfigurationQueryType> configurationQueryTypes) throws TeamRepositoryException {
        return configurationAwareDelegate.getConfigurationsForConfigurationQueryTypesContainingItemHistory(itemHandle,configurationQueryTypes);
    }

    @Override
    public <T extends IConfigurationAwareItem> T saveItemInCommonConfiguration(T itemWorkingCopy) throws TeamRepositoryException {
        if (itemWorkingCopy == null) {
            throw new IllegalArgumentException("Working copy must not be null");
        }

        // check permission
        checkComponentPermission(itemWorkingCopy.getItemType());
        return configurationAwareDelegate.saveItemInCommonConfiguration(itemWorkingCopy);
    }

    /**
     * @param workingCopy
     * @return
     * @throws TeamRepositoryException
     */
    @Override
    public IConfigurationAwareItemHandle saveItemInCommonConfigurationInTxn(IConfigurationAwareItem workingCopy) throws TeamRepositoryException {
        if (workingCopy == null) {
            throw new IllegalArgumentException("Working copy must not be null");
        }
        // check permission
        checkComponentPermission(workingCopy.getItemType());
        return configurationAwareDelegate.saveItemInCommonConfigurationInTxn(workingCopy);
    }

    /**
     * @param stateHandle
     * @param configuration
     * @return
     * @throws TeamRepositoryException
     */
    @Override
    public boolean isStateInConfiguration(IConfigurationAwareItemHandle stateHandle, IConfiguration configuration) throws TeamRepositoryException {
        return configurationAwareDelegate.isStateInConfiguration(stateHandle, configuration);
    }

    @Override
    public boolean isStateExplicitlyInChangeSet(IConfigurationAwareItemHandle stateHandle, IConfiguration changeSetConfiguration) throws TeamRepositoryException {
        return configurationAwareDelegate.isStateExplicitlyInChangeSet(stateHandle,changeSetConfiguration);
    }

    /**
     * @param changeSetHandle
     * @return
     * @throws TeamRepositoryException
     */
    @Override
    public IConfigurationAwareItemHandle[] fetchStateHandlesInChangeSet(IChangeSetHandle changeSetHandle) throws TeamRepositoryException {
        return configurationAwareDelegate.fetchStateHandlesInChangeSet(changeSetHandle);
    }

    /**
     * @param stateHandle
     * @return
     * @throws TeamRepositoryException
     */
    @Override
    public IConfigurationHandle getSubconfiguration(IConfigurationAwareItemHandle stateHandle) throws TeamRepositoryException {
        return configurationAwareDelegate.getSubconfiguration(stateHandle);
    }

    /**
     * @param itemHandle
     * @return
     * @throws TeamRepositoryException
     */
    @Override
    public <T extends IConfigurationAwareItemHandle> Map<IConfigurationHandle, List<ItemHistoryRecord<T>>> getItemHistory(
                                                                                                                          T itemHandle, IConfigurationHandle... configurations)
            throws TeamRepositoryException {
        return configurationAwareDelegate.getItemHistory(itemHandle, configurations);
    }

    /**
     * @see com.ibm.team.repository.service.IInternalCurrentRepositoryItemService#itemStateIsCurrent(com.ibm.team.repository.common.IItemHandle)
     */
    @Override
    public boolean itemStateIsCurrent(IItemHandle itemHandle) throws TeamRepositoryException {
        if (delegate instanceof IInternalCurrentRepositoryItemService) {
            return ((IInternalCurrentRepositoryItemService)delegate).itemStateIsCurrent(itemHandle);
        }
        else if (itemHandle != null && itemHandle.hasStateId()) {
            // Fetch only the minimum properties to compare the state ids
            IItem item = fetchItem(itemHandle, IRepositoryItemService.MINIMUM);
            if (item != null) {
                return itemHandle.sameStateId(item);
            }
        }
        return false;
    }

    /**
     * @see com.ibm.team.repository.service.IInternalCurrentRepositoryItemService#fetchItemIfNotCurrent(com.ibm.team.repository.common.IItem)
     */
    @Override
    public IItem fetchItemIfNotCurrent(IItem item) throws TeamRepositoryException {
        if (delegate instanceof IInternalCurrentRepositoryItemService) {
            return ((IInternalCurrentRepositoryItemService)delegate).fetchItemIfNotCurrent(item);
        }
        else if (itemStateIsCurrent(item)) {
            //item is already current
            return item;
        }
        else {
            // Fetch with all properties:
            String[] properties = ItemUtil.getItemProperties(item);
            return fetchItem(item, properties);
        }
    }

    /**
     * @see com.ibm.team.repository.service.IInternalCurrentRepositoryItemService#fetchItemIfNotCurrent(com.ibm.team.repository.common.IItem, java.lang.String[])
     */
    @Override
    public IItem fetchItemIfNotCurrent(IItem item, String[] properties) throws TeamRepositoryException {
        if (delegate instanceof IInternalCurrentRepositoryItemService) {
            return ((IInternalCurrentRepositoryItemService)delegate).fetchItemIfNotCurrent(item, properties);
        }
        else if (ItemUtil.itemHasRequestedProperties(properties, item) && itemStateIsCurrent(item)) {
            //item is already current and contains all requested properties.
            return item;
        }
        else {
            // Fetch with the requested properties:
            return fetchItem(item, properties);
        }
    }

    /**
     * @see com.ibm.team.repository.service.IInternalCurrentRepositoryItemService#getCurrentState(com.ibm.team.repository.common.IItemHandle)
     */
    @Override
    public IItemHandle getCurrentState(IItemHandle itemHandle) throws TeamRepositoryException {
        if (delegate instanceof IInternalCurrentRepositoryItemService) {
            return ((IInternalCurrentRepositoryItemService)delegate).getCurrentState(itemHandle);
        }
        else if (itemHandle != null) {
            IItem item = this.fetchItem(itemHandle, IRepositoryItemService.MINIMUM);
            if (item != null) {
                return item.getStateHandle();
            }
        }
        return null;
    }
}
