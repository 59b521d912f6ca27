/*
 * Resolves a Location into an item handle, a fetched item or a particular item state. Each public
 * method checks the location and its item type, then uses the handle carried by the location if
 * there is one. Otherwise a named location goes through nameToItemHandle, which queries the type's
 * query model on its ID property (or asks the contributor service by user ID), and a path location
 * goes through a resolver looked up in LocationResolverRegistry by the type's namespace URI.
 * Handles found this way are passed to IRepositoryItemService to fetch the item or state. The
 * registry is started in activate and stopped in deactivate.
 */
package com.ibm.team.repository.service.internal;

import com.ibm.team.repository.common.IAuditableHandle;
import com.ibm.team.repository.common.IItem;
import com.ibm.team.repository.common.IItemHandle;
import com.ibm.team.repository.common.IItemType;
import com.ibm.team.repository.common.ItemNotFoundException;
import com.ibm.team.repository.common.Location;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.internal.util.ItemUtil;
import com.ibm.team.repository.common.model.ItemType;
import com.ibm.team.repository.common.query.IItemQuery;
import com.ibm.team.repository.common.query.ast.IDynamicItemQueryModel;
import com.ibm.team.repository.common.query.ast.IField;
import com.ibm.team.repository.common.query.ast.INumericField;
import com.ibm.team.repository.common.query.ast.IStringField;
import com.ibm.team.repository.common.service.IContributorService;
import com.ibm.team.repository.common.util.NLS;
import com.ibm.team.repository.service.AbstractService;
import com.ibm.team.repository.service.IItemQueryResult;
import com.ibm.team.repository.service.ILocationService;
import com.ibm.team.repository.service.IRepositoryItemService;
import com.ibm.team.repository.service.IServerQueryService;
import com.ibm.team.repository.service.internal.nls.Messages;
import com.ibm.team.repository.service.internal.permission.read.dataaccess.InternalQueryServiceAccessController;

/**
 * Implementation for {@link ILocationService}
 * @see ILocationService
 */
public class LocationService extends AbstractService implements ILocationService {

    private static final String VERSIONABLE_RESOLUTION_NOT_CURRENTLY_SUPPORTED = "Versionable resolution not currently supported";
    private static final String UNEXPECTED_LOCATION_TYPE = "Unexpected location type";

    private synchronized void init() {
    }

    @Override
    protected void activate() {
        // Starts the shared resolver registry that getLocationResolver reads when a location is
        // given as a path.
        LocationResolverRegistry.INSTANCE.start();
        init();
    }
    
    @Override
    protected void deactivate() {
        LocationResolverRegistry.INSTANCE.stop();
    }
    

    /**
     * Returns a handle without fetching the item. An embedded handle takes priority over a name or
     * path. A name with no match, or a path the resolver cannot find, ends in
     * ItemNotFoundException. A location that is neither named nor a path gets
     * IllegalArgumentException here, where resolveItem throws UnsupportedOperationException
     * instead.
     */
    public IItemHandle resolveItemHandle(Location loc) throws TeamRepositoryException {
        if (loc == null)
            throw new IllegalArgumentException("location must not be null");
        
        IItemType itemType = loc.getItemType();
        if (itemType == null)
            throw new IllegalArgumentException("Location missing required itemType information");
        
        // See if handle is present
        IItemHandle itemHandle = loc.getItemHandle();
        
        // An embedded handle is returned as it is, with no check that it exists or matches
        // itemType.
        if (itemHandle != null)
            return itemHandle;
        
        if (loc.isNamed()){
            itemHandle = nameToItemHandle(itemType, loc.getNamedId());
            if (itemHandle == null){
                String message = NLS.bind(Messages.getClientString("LocationService.ItemNotFoundByIdentifier"), itemType.getName(), new Object[]{loc.getNamedId()});
                throw new ItemNotFoundException(message);
            }
            return itemHandle;
        }
        
        if (loc.isItemPath()){
            // pathToArray splits on "/", so "a/b" gives ["a","b"] and "/a/b" gives ["", "a", "b"].
            // Unlike fetchItemByPath, there is no check here for an empty segment array.
            itemHandle = getHandleByPath(itemType, pathToArray(loc.getItemPath()), loc.toString());
            return itemHandle;
        }
        
        throw new IllegalArgumentException(UNEXPECTED_LOCATION_TYPE);
    }
    

    /**
     * Fetches the item through IRepositoryItemService. A location carrying a handle is fetched
     * directly. A name or a path is first resolved to a handle by the same helpers that
     * resolveItemHandle uses.
     */
    public IItem resolveItem(Location loc, final String[] properties) throws TeamRepositoryException
    {
        if (loc == null)
            throw new IllegalArgumentException("location must not be null");
        
        IItemType itemType = loc.getItemType();
        if (itemType == null)
            throw new IllegalArgumentException("Location missing required itemType information");
        
        // See if handle is present
        IItemHandle itemHandle = loc.getItemHandle();
        
        // item to return
        IItem item = null;
        
        if (itemHandle == null)
        {
            // if the location is specified using a name then we need to walk the query model
            // and filter the fields specified by the ID field annotation.
            if (loc.isNamed()){
                item = fetchNamedItem(itemType, loc.getNamedId(), properties);
            }
            else if (loc.isItemPath()){
                item = fetchItemByPath(itemType, pathToArray(loc.getItemPath()), properties,loc.toString());
            }
            else{
                throw new UnsupportedOperationException(UNEXPECTED_LOCATION_TYPE);
            }
        }
        else{
            // A state ID on an auditable handle is not inspected here, unlike resolveState; the
            // handle goes straight to fetchItem.
            if (itemHandle.isSimple() || itemHandle.isAuditable())
            {
                item = getItemService().fetchItem(itemHandle, properties);
            }
            else if (itemHandle.isUnmanaged())
            {
                // TODO: need to mark this item as a component relative Item (layer 2 handles?)
                throw new UnsupportedOperationException(VERSIONABLE_RESOLUTION_NOT_CURRENTLY_SUPPORTED);
            }
            else
            {
                throw new UnsupportedOperationException(UNEXPECTED_LOCATION_TYPE);
            }
        }
        
        return item;
    }
    
    /**
     * Works like resolveItem, except that an auditable handle carrying a state ID is fetched with
     * fetchState. Named and path locations still go through fetchItem, so they cannot select a
     * specific state.
     */
    public IItem resolveState(Location loc, String[] properties) throws TeamRepositoryException
    {
        if (loc == null)
            throw new IllegalArgumentException("Specified uri must not be null");
        
        IItemType itemType = loc.getItemType();
        if (itemType == null)
            throw new IllegalArgumentException("Location missing required itemType information");
        
        // See if handle is present
        IItemHandle itemHandle = loc.getItemHandle();
        
        // item to return
        IItem item = null;
        
        if (itemHandle == null)
        {
            // if the location is specified using a name then we need to walk the query model
            // and filter the fields specified by the ID field annotation.
            if (loc.isNamed()){
                item = fetchNamedItem(itemType, loc.getNamedId(), properties);
            }
            else if (loc.isItemPath()){
                item = fetchItemByPath(itemType, pathToArray(loc.getItemPath()), properties,loc.toString());
            }
            else{
                throw new IllegalArgumentException(UNEXPECTED_LOCATION_TYPE);
            }
        }
        else{
            if (itemHandle.isAuditable())
            {
                IAuditableHandle auditable = ((IAuditableHandle)itemHandle);
                // With no state ID, the handle is fetched through fetchItem rather than
                // fetchState.
                if (auditable.getStateId() != null){
                    item = getItemService().fetchState((IAuditableHandle)itemHandle, properties);
                }
                else{
                    //resolving to latest state
                    item = getItemService().fetchItem(itemHandle, properties);
                }
            }
            else if (itemHandle.isSimple()){
                item = getItemService().fetchItem(itemHandle, properties);
            }
            else if (itemHandle.isUnmanaged())
            {
                // TODO: need to mark this item as a component relative Item (layer 2 handles?)
                throw new UnsupportedOperationException(VERSIONABLE_RESOLUTION_NOT_CURRENTLY_SUPPORTED);
            }
            else
            {
                throw new IllegalStateException("Unrecogized location type");
            }
        }
        
        return item;
    }
    
    /**
     * Conveniently get the IRepositoryItemService
     * @return the service
     */
    private IRepositoryItemService getItemService() {
       return getService(IRepositoryItemService.class);
    }

    /**
     * Convert the name to an item
     * @param type - the item type required 
     * @param name - the string/number
     * @return - the handle - or null if one cannot be found
     * @throws TeamRepositoryException - if there is a problem
     */
    private IItemHandle nameToItemHandle(IItemType type, String name) throws TeamRepositoryException
    {
        if (type == null)
            throw new IllegalArgumentException("itemType must not be null");
        
        if (name == null)
            throw new IllegalArgumentException("name must not be null");
    
        // The cast assumes the concrete model class; any other IItemType implementation fails here
        // with ClassCastException.
        ItemType itemType = (ItemType) type;
        
        String namedProperty = itemType.idPropertyName();
        
        // The type must declare an ID property. This check runs before the contributor shortcut,
        // so isContributorUserId can call idPropertyName without a null check.
        if (namedProperty == null)
        {
            throw new TeamRepositoryException("Specified itemType contains no named identifier annotation");
        }
        
        // A Contributor whose ID property is userId is looked up through IContributorService, and
        // the query model is bypassed.
        if(isContributorUserId(itemType)){
            return getItemHandleForContributor(name);
        }

        Object nameArg = null;
        IDynamicItemQueryModel queryModel = itemType.getQueryModel();
        if (queryModel == null)
        {
            throw new TeamRepositoryException("Requested type has no query model");
        }
        IItemQuery itemQuery = IItemQuery.FACTORY.newInstance(queryModel);
        
        IField field = queryModel.getField(namedProperty);
        if (field instanceof IStringField)
        {
            IStringField stringField = (IStringField) field;
            // String IDs are matched with _like rather than an equality filter. The uniqueness
            // check below rejects a name that matches more than one item.
            itemQuery.filter(stringField._like(itemQuery.newStringArg()));
            nameArg = name;
        }
        else if (field instanceof INumericField)
        {
            INumericField numericField = (INumericField) field;
            itemQuery.filter(numericField._eq(itemQuery.newIntegerArg()));
            // Numeric IDs are parsed from the name, so "42" becomes 42. A name such as "abc"
            // throws NumberFormatException, which is not a TeamRepositoryException.
            nameArg = Integer.valueOf(name);
        }
        else
        {
            throw new TeamRepositoryException("Invalid type for named property field");
        }
        
        IServerQueryService queryService = getService(IServerQueryService.class);
        // The lookup runs through queryItemsByLocation, which uses the permissions-unaware query.
        IItemQueryResult aResult = queryItemsByLocation(queryService, itemQuery, new Object[] {nameArg});
        try
        {
            // No match gives null; both callers turn null into ItemNotFoundException.
            if (!aResult.hasNext())
            {
                return null;
            }
            IItemHandle aHandle = aResult.nextHandle();
            // A second row means the name is not unique, and that is an error rather than a case
            // of taking the first match.
            if (aResult.hasNext())
            {
                String message = NLS.bind("Named identifier ''{0}'' is not unique for item type ''{1}''", name, new Object[] {itemType.getName()});
                throw new TeamRepositoryException(message);
            }
            return aHandle;
        }
        finally
        {
            // The result is closed on every path, including the not-unique exception.
            if (aResult != null)
                aResult.close();
        }
    }
    
    private IItemHandle getItemHandleForContributor(String userId) throws TeamRepositoryException {
        // If the contributor service returns null, callers report the item as not found, the same
        // as for a failed query.
        return getContributorService().fetchContributorByUserId(userId);
    }

    private IContributorService getContributorService() {
        return getService(IContributorService.class);
    }

    private boolean isContributorUserId(ItemType itemType) {
        // Both the type name and the ID property must match exactly; for example, a Contributor
        // keyed on some other property uses the normal query.
        if(itemType.getName().equals("Contributor") && itemType.idPropertyName().equals("userId")){
            return true;
        }
        return false;
    }

    // Runs the query permissions-unaware through the internal query service access controller.
    private IItemQueryResult queryItemsByLocation(final IServerQueryService queryService,
                                                final IItemQuery itemQuery,
                                                final Object[] parameters) throws TeamRepositoryException {

        // A Runnable cannot return a value or throw a checked exception. These one-element arrays
        // carry the result and the exception out of run, and both are read after the call returns.
        final IItemQueryResult[] result = new IItemQueryResult[1];
        final TeamRepositoryException[] exception = new TeamRepositoryException[1];
        InternalQueryServiceAccessController.allowCallerToRunInternalQueryServiceAPIs(new Runnable() {
            public void run() {
                try{
                    result[0] = queryService.queryItemsPermissionsUnAware(itemQuery, parameters);
                }
                catch(TeamRepositoryException e){
                    exception[0] = e;
                }
            }
        });

        // The captured exception is rethrown, so callers see the original TeamRepositoryException.
        if(exception[0]!=null){
            throw exception[0];
        }

        return result[0];
    }

    private IItem fetchItemByPath(IItemType itemType, String[] path, String[] properties, String uri) throws TeamRepositoryException {
        // An empty path string does not reach this branch: "".split("/") gives [""], which has
        // length 1.
        if (path == null || path.length==0){
            throw new IllegalStateException("path must not be null or empty");
        }
        IItemHandle itemHandle = getHandleByPath(itemType, path, uri);
        return getItemService().fetchItem(itemHandle, properties);
    }

    private IItemHandle getHandleByPath(IItemType itemType,
            String[] path,
            String uri) throws TeamRepositoryException, ItemNotFoundException {
        // The resolver is chosen by the item type's namespace URI. If none is registered for it, a
        // TeamRepositoryException is thrown instead of ItemNotFoundException.
        ILocationResolver resolver = getLocationResolver(itemType);
        if (resolver == null){
            throw new TeamRepositoryException(
                    NLS.bind(Messages.getClientString("LocationService.NoLocationResolver"),
                    ItemUtil.typeToName(itemType), new Object[]{}));
        }
        IItemHandle itemHandle = resolver.fetchItemByPath(itemType, path, uri);
        // A null from the resolver counts as not found. The message shows the segments joined back
        // by arrayToPath.
        if (itemHandle == null){
            String msg = NLS.bind(Messages.getClientString("LocationService.ItemNotFoundByPath"),
                   ItemUtil.typeToName(itemType),
                   new Object[]{arrayToPath(path)}  );
            throw new ItemNotFoundException(msg);
        }
        return itemHandle;
    }

    private IItem fetchNamedItem(IItemType itemType, String name, String[] properties) throws TeamRepositoryException
    {
        if (itemType == null)
            throw new IllegalArgumentException("itemType must not be null");
    
        // Only auditable or simple types may be fetched by name.
        if (!itemType.isAuditable() && !itemType.isSimple())
        {
            throw new IllegalArgumentException("fetchNamedItem() must be used to fetch an Auditable or a Simple Item");
        }
        
        if (name == null)
            throw new IllegalArgumentException("name must not be null");
        
        IItemHandle itemHandle = nameToItemHandle(itemType, name);
    
        if (itemHandle == null){
            String message = NLS.bind(Messages.getClientString("LocationService.ItemNotFoundByIdentifier"), itemType.getName(), new Object[]{name});
            throw new ItemNotFoundException(message);
        }
            
        return getItemService().fetchItem(itemHandle, properties);
    }
    
    private ILocationResolver getLocationResolver(IItemType itemType){
        if (itemType==null){
            throw new IllegalArgumentException("itemType must not be null");
        }
        LocationResolverRegistry resolverRegistry = LocationResolverRegistry.INSTANCE;
        String componentNS = itemType.getNamespaceURI();
        return resolverRegistry.getLocationResolver(componentNS);
    }
    
    // Joins the path segments into a single "/"-prefixed path
    private String arrayToPath(String[] path){
        StringBuffer buf = new StringBuffer(64);
        for (String segment : path){
            // Each segment gets a leading slash, so ["a","b"] becomes "/a/b", and ["", "a"] from a
            // leading slash becomes "//a".
            buf.append("/" + segment);
        }
        return buf.toString();
    }
    
    private String[] pathToArray(String itemPath){
        // String.split drops trailing empty strings, so "a/b/" gives ["a","b"].
        return itemPath.split("/");
    }
    
}
