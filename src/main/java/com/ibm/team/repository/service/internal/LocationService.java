/*
 * Turns Location values into item handles or fetched items. Each public method checks the location
 * and its item type first, and a handle carried by the location is used as is. Without a handle, a
 * named id is resolved by querying the item type's identifier property. An item path is instead
 * split on "/" and passed to the resolver that LocationResolverRegistry holds for the type's
 * namespace URI. Path resolution therefore depends on activate having started that registry. Items
 * are fetched through the repository item service, and resolveState fetches a specific state when
 * an auditable handle carries a state id.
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
import com.ibm.team.repository.common.query.IItemQueryPage;
import com.ibm.team.repository.common.query.ast.IDynamicItemQueryModel;
import com.ibm.team.repository.common.query.ast.IField;
import com.ibm.team.repository.common.query.ast.INumericField;
import com.ibm.team.repository.common.query.ast.IStringField;
import com.ibm.team.repository.common.service.IQueryService;
import com.ibm.team.repository.common.util.NLS;
import com.ibm.team.repository.service.AbstractService;
import com.ibm.team.repository.service.ILocationService;
import com.ibm.team.repository.service.IRepositoryItemService;
import com.ibm.team.repository.service.internal.nls.Messages;

import java.util.List;

public class LocationService extends AbstractService implements ILocationService {

    private static final String VERSIONABLE_RESOLUTION_NOT_CURRENTLY_SUPPORTED = "Versionable resolution not currently supported";

    private static final String UNEXPECTED_LOCATION_TYPE = "Unexpected location type";

    public LocationService() {
    }

    private synchronized void init() {
    }

    @Override
    protected void activate() {
        // The registry is started here and stopped in deactivate, so resolver lookups for item
        // paths work only between those two calls.
        LocationResolverRegistry.INSTANCE.start();
        init();
    }

    @Override
    protected void deactivate() {
        LocationResolverRegistry.INSTANCE.stop();
    }

    /**
     * Returns the location's own handle without checking that the item exists. Only named and path
     * locations cause a lookup, and a failed lookup raises ItemNotFoundException.
     */
    public IItemHandle resolveItemHandle(Location loc) throws TeamRepositoryException {
        if (loc == null)
            throw new IllegalArgumentException("location must not be null");
        IItemType itemType = loc.getItemType();
        if (itemType == null)
            throw new IllegalArgumentException("Location missing required itemType information");
        IItemHandle itemHandle = loc.getItemHandle();
        if (itemHandle != null) {
            return itemHandle;
        }
        if (loc.isNamed()) {
            itemHandle = nameToItemHandle(itemType, loc.getNamedId());
            if (itemHandle == null) {
                String message = NLS.bind(Messages.getClientString("LocationService.ItemNotFoundByIdentifier"), new Object[] { itemType.getName(),
                        loc.getNamedId() });
                throw new ItemNotFoundException(message);
            }
        } else if (loc.isItemPath()) {
            itemHandle = getHandleByPath(itemType, pathToArray(loc.getItemPath()), loc.toString());
            return itemHandle;
        } else {
            throw new IllegalArgumentException(UNEXPECTED_LOCATION_TYPE);
        }
        return itemHandle;
    }

    /**
     * With a handle, simple and auditable items are fetched in their current form, and unmanaged
     * handles are not supported. Here an unknown location kind raises
     * UnsupportedOperationException rather than IllegalArgumentException.
     */
    public IItem resolveItem(Location loc, String[] properties) throws TeamRepositoryException {
        if (loc == null)
            throw new IllegalArgumentException("location must not be null");
        IItemType itemType = loc.getItemType();
        if (itemType == null)
            throw new IllegalArgumentException("Location missing required itemType information");
        IItemHandle itemHandle = loc.getItemHandle();
        IItem item = null;
        if (itemHandle == null) {
            // Named lookups go through fetchNamedItem, which accepts only auditable or simple item
            // types.
            if (loc.isNamed())
                item = fetchNamedItem(itemType, loc.getNamedId(), properties);
            else if (loc.isItemPath())
                item = fetchItemByPath(itemType, pathToArray(loc.getItemPath()), properties, loc.toString());
            else
                throw new UnsupportedOperationException(UNEXPECTED_LOCATION_TYPE);
        } else if (itemHandle.isSimple() || itemHandle.isAuditable()) {
            item = getItemService().fetchItem(itemHandle, properties);
        } else if (itemHandle.isUnmanaged()) {
            throw new UnsupportedOperationException(VERSIONABLE_RESOLUTION_NOT_CURRENTLY_SUPPORTED);
        } else {
            throw new UnsupportedOperationException(UNEXPECTED_LOCATION_TYPE);
        }
        return item;
    }

    /**
     * Same dispatch as resolveItem, except that an auditable handle carrying a state id is fetched
     * as that specific state.
     */
    public IItem resolveState(Location loc, String[] properties) throws TeamRepositoryException {
        if (loc == null)
            throw new IllegalArgumentException("Specified uri must not be null");
        IItemType itemType = loc.getItemType();
        if (itemType == null)
            throw new IllegalArgumentException("Location missing required itemType information");
        IItemHandle itemHandle = loc.getItemHandle();
        IItem item = null;
        if (itemHandle == null) {
            if (loc.isNamed())
                item = fetchNamedItem(itemType, loc.getNamedId(), properties);
            else if (loc.isItemPath())
                item = fetchItemByPath(itemType, pathToArray(loc.getItemPath()), properties, loc.toString());
            else
                throw new IllegalArgumentException(UNEXPECTED_LOCATION_TYPE);
        } else if (itemHandle.isAuditable()) {
            // The cast relies on the isAuditable check just above.
            IAuditableHandle auditable = (IAuditableHandle) itemHandle;
            // A null state id means no particular state was requested, so the current item is
            // fetched instead.
            if (auditable.getStateId() != null) {
                item = getItemService().fetchState((IAuditableHandle) itemHandle, properties);
            } else
                item = getItemService().fetchItem(itemHandle, properties);
        } else if (itemHandle.isSimple()) {
            item = getItemService().fetchItem(itemHandle, properties);
        } else if (itemHandle.isUnmanaged()) {
            throw new UnsupportedOperationException(VERSIONABLE_RESOLUTION_NOT_CURRENTLY_SUPPORTED);
        } else {
            throw new IllegalStateException("Unrecogized location type");
        }
        return item;
    }

    private IRepositoryItemService getItemService() {
        return getService(IRepositoryItemService.class);
    }

    /* Private methods */

    private IItemHandle nameToItemHandle(IItemType type, String name) throws TeamRepositoryException {
        if (type == null)
            throw new IllegalArgumentException("itemType must not be null");
        if (name == null)
            throw new IllegalArgumentException("name must not be null");

        // The cast requires the caller's type object to be an ItemType instance, or a
        // ClassCastException is raised.
        ItemType itemType = (ItemType) type;
        // The property that holds the named identifier; if it is null, named lookup is impossible
        // for this type and the call fails.
        String namedProperty = itemType.idPropertyName();
        if (namedProperty == null)
            throw new TeamRepositoryException("Specified itemType contains no named identifier annotation");
        Object nameArg = null;
        IDynamicItemQueryModel queryModel = itemType.getQueryModel();
        if (queryModel == null)
            throw new TeamRepositoryException("Requested type has no query model");
        IItemQuery itemQuery = (IItemQuery) IItemQuery.FACTORY.newInstance(queryModel);
        IField uniqueNameField = queryModel.getField(namedProperty);
        if (uniqueNameField instanceof IStringField) {
            IStringField stringField = (IStringField) uniqueNameField;
            // String identifiers are matched with _like rather than _eq, so the name is passed as
            // a like-pattern argument.
            itemQuery.filter(stringField._like(itemQuery.newStringArg()));
            nameArg = name;
        } else if (uniqueNameField instanceof INumericField) {
            INumericField numericField = (INumericField) uniqueNameField;
            itemQuery.filter(numericField._eq(itemQuery.newIntegerArg()));
            // Numeric identifiers are parsed from the name, e.g. "42" becomes 42, while "12a"
            // throws NumberFormatException.
            nameArg = new Integer(name).intValue();
        } else {
            throw new TeamRepositoryException("Invalid type for named property field");
        }
        IQueryService queryService = getService(IQueryService.class);
        // The single argument is bound to the one parameter created in the filter above, and at
        // most one result is requested.
        IItemQueryPage queryPage = queryService.queryItems(itemQuery, new Object[] { nameArg }, 1);
        List itemHandles = queryPage.getItemHandles();
        // An empty result gives null, which both callers turn into an ItemNotFoundException with
        // the type name and identifier.
        if (itemHandles.isEmpty())
            return null;
        // More than one match is treated as an error rather than picking one of them.
        if (itemHandles.size() > 1) {
            String message = NLS.bind("Named identifier ''{0}'' is not unique for item type ''{1}''", new Object[] { name, itemType.getName() });
            throw new TeamRepositoryException(message);
        }

        return (IItemHandle) itemHandles.get(0);
    }

    private IItem fetchItemByPath(IItemType itemType, String[] path, String[] properties, String uri) throws TeamRepositoryException {
        if (path == null || path.length == 0)
            throw new IllegalStateException("path must not be null or empty");
        IItemHandle itemHandle = getHandleByPath(itemType, path, uri);
        return getItemService().fetchItem(itemHandle, properties);
    }

    private IItemHandle getHandleByPath(IItemType itemType, String[] path, String uri) throws TeamRepositoryException, ItemNotFoundException {
        // A null resolver means no descriptor is registered under the namespace URI, or its
        // implementation could not be obtained; both cases are reported the same way.
        ILocationResolver resolver = getLocationResolver(itemType);
        if (resolver == null) {
            throw new TeamRepositoryException(NLS.bind(Messages.getClientString("LocationService.NoLocationResolver"),
                    new Object[] { ItemUtil.typeToName(itemType) }));
        }
        // The resolver gets the full location string along with the split segments; a null result
        // becomes ItemNotFoundException.
        IItemHandle itemHandle = resolver.fetchItemByPath(itemType, path, uri);
        if (itemHandle == null) {
            String msg = NLS.bind(Messages.getClientString("LocationService.ItemNotFoundByPath"), new Object[] { ItemUtil.typeToName(itemType),
                    arrayToPath(path) });
            throw new ItemNotFoundException(msg);
        }
        return itemHandle;
    }

    private IItem fetchNamedItem(IItemType itemType, String name, String[] properties) throws TeamRepositoryException {
        if (itemType == null)
            throw new IllegalArgumentException("itemType must not be null");
        // The check is placed before the name check, so a wrongly typed call fails even when the
        // name is present.
        if (!itemType.isAuditable() && !itemType.isSimple())
            throw new IllegalArgumentException("fetchNamedItem() must be used to fetch an Auditable or a Simple Item");
        if (name == null)
            throw new IllegalArgumentException("name must not be null");
        IItemHandle itemHandle = nameToItemHandle(itemType, name);
        if (itemHandle == null) {
            String message = NLS.bind(Messages.getClientString("LocationService.ItemNotFoundByIdentifier"), new Object[] { itemType.getName(), name });
            throw new ItemNotFoundException(message);
        }
        return getItemService().fetchItem(itemHandle, properties);
    }

    private ILocationResolver getLocationResolver(IItemType itemType) {
        if (itemType == null)
            throw new IllegalArgumentException("itemType must not be null");
        LocationResolverRegistry resolverRegistry = LocationResolverRegistry.INSTANCE;
        // The namespace URI serves as the registry key, so it must equal a resolver descriptor's
        // id attribute for a path to resolve.
        String componentNS = itemType.getNamespaceURI();
        return resolverRegistry.getLocationResolver(componentNS);
    }

    /**
     * Rebuilds a path for error messages by putting "/" before each segment, e.g. ["a","b"] gives
     * "/a/b", and ["","a","b"] gives "//a/b".
     */
    private String arrayToPath(String[] path) {
        StringBuffer buf = new StringBuffer(64);
        for (String segment : path) {
            buf.append("/" + segment);
        }
        return buf.toString();
    }

    /**
     * String.split keeps leading empty segments and drops trailing ones, e.g. "/a/b/" gives
     * ["","a","b"] and "a/b" gives ["a","b"].
     */
    private String[] pathToArray(String itemPath) {
        return itemPath.split("/");
    }

}
