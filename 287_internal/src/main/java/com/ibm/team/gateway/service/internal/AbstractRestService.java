package com.ibm.team.gateway.service.internal;

import com.ibm.team.repository.common.IItem;
import com.ibm.team.repository.common.IItemHandle;
import com.ibm.team.repository.common.IItemType;
import com.ibm.team.repository.common.IType;
import com.ibm.team.repository.common.IVirtual;
import com.ibm.team.repository.common.IVirtualType;
import com.ibm.team.repository.common.Location;
import com.ibm.team.repository.common.StaleDataException;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.internal.util.ComponentRegistry;
import com.ibm.team.repository.common.internal.util.LocationUtil;
import com.ibm.team.repository.common.transport.BadRequestException;
import com.ibm.team.repository.common.transport.ETagUtil;
import com.ibm.team.repository.common.transport.ServerHttpUtil;
import com.ibm.team.repository.common.util.NLS;
import com.ibm.team.repository.service.ICrudSerializer;
import com.ibm.team.repository.service.ICrudService;
import com.ibm.team.repository.service.IItemETagProvider;
import com.ibm.team.repository.service.ILocationService;
import com.ibm.team.repository.service.TeamRawService;
import com.ibm.team.repository.service.internal.crud.CrudServiceRegistry;
import com.ibm.team.repository.service.internal.crud.CrudUtils;
import com.ibm.team.repository.service.internal.eTagProvider.ItemETagProviderRegistry;
import com.ibm.team.repository.service.mapping.IJPIMappingService;

import java.io.IOException;
import java.net.URI;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.logging.Log;
import org.eclipse.emf.ecore.EObject;

/**
 * Base for the REST services: turns request URIs into repository locations, finds the CRUD
 * service, and writes every failure through serializeError instead of throwing. Subclasses supply
 * the service name, location service and logger.
 */
public abstract class AbstractRestService extends TeamRawService {

    // Messages
    private static final String NLS_INVALID_URI = "AbstractRestService.InvalidUri";
    private static final String NLS_NO_URI_SPECIFIED = "AbstractRestService.NoUriSpecified";
    private static final String NLS_CREATE_MISSING_TYPE = "AbstractRestService.CreateMissingType";

    private static final char QUOTE = '\"';
    /**
     * Private query parameters
     */
    protected static final String[] PRIVATE_PARMS =
        {
            "_mediaType", "_charEncoding", "_prettyPrint", "_asText" };

    /**
     * Create a location from a string uri and query parms.
     * @param uri The uri.
     * @param queryParms The query parms.
     * @return A Location.
     * @throws BadRequestException
     */
    protected Location getLocation(String uri, Map<String, String[]> queryParms) throws BadRequestException {
        // A missing uri is a client error (bad request). A missing parameter map is a caller bug
        // and is not turned into an HTTP error.
        if (uri == null) {
            throw new BadRequestException(Messages.getServerString(NLS_NO_URI_SPECIFIED));
        }
        if (queryParms == null) {
            throw new IllegalStateException("queryParms must not be null");
        }
        Location loc = null;
        try {
            // Add query string to uri
            if (!queryParms.isEmpty()) {
                // PRIVATE_PARMS is handed to LocationUtil.queryString when the query string is
                // rebuilt.
                String queryString = LocationUtil.queryString(queryParms, PRIVATE_PARMS);
                uri = new StringBuilder(uri).append('?').append(queryString).toString();
            }

            // Create absolute and repo-relative locations.
            loc = Location.location(new URI(LocationUtil.encode(uri)));
            loc = Location.location(loc, getRepositoryURL(), getServiceName());
            return loc;

        } catch (Exception e) {
            String msg = NLS.bind(Messages.getServerString(NLS_INVALID_URI), uri, e.getMessage());
            throw new BadRequestException(msg);
        }
    }

    /**
     * Get the default (repository) crud service by component.
     * @return The crud service.
     */
    protected ICrudService getRepoCrudService() {
        // This is the fallback service passed to CrudUtils.getCrudService throughout this class.
        // Without it no request can be served.
        ICrudService crudService = CrudServiceRegistry.INSTANCE.getCrudServiceByComponent("com.ibm.team.repository");
        if (crudService == null) {
            // This should never happen.
            throw new IllegalStateException("Default repository CRUD service unavailable");
        }
        return crudService;
    }

    /**
     * Serialize an item collection.
     * @param loc The location for the collection.
     * @param request The service request.
     * @param response The service response.
     * @param serialize
     * @throws IOException
     */
    protected void serializeItemColResponse(Location loc, HttpServletRequest request, HttpServletResponse response,
        boolean serialize) throws IOException {

        List<IItem> items = null;
        // Starts as null so that if the service lookup itself throws, serializeError receives null
        // and uses the generic error writer.
        ICrudService crudService = null;
        try {
            crudService = CrudUtils.getCrudService(loc, getRepoCrudService());
            // Read the items
            items = fetchItems(loc);
        } catch (Exception e) {
            String msg = NLS.bind(Messages.getServerString("AbstractRestService.ErrorFetchItems"), loc, e.getMessage());
            getLogger().debug(msg);
            serializeError(request, response, crudService, e, msg, null);
            return;
        }
        // HEAD still fetches the items, so a read failure is reported the same way as for GET;
        // only the body is skipped.
        if (serialize) {
            // Serialize items
            serializeItems(request, response, loc, items);
        } else {
            // Only set the content type and status, no body
            ServerHttpUtil.setContentType(request, response);
            response.setStatus(HttpServletResponse.SC_OK);
        }
    }

    /**
     * Serialize the items.
     * @param request The service request.
     * @param response The service response.
     * @param loc The location for which items are being returned.
     * @param items The items to be serialized.
     * @throws IOException
     */
    protected void serializeItems(HttpServletRequest request, HttpServletResponse response, Location loc,
        List<IItem> items) throws IOException {
        if (request == null) {
            throw new IllegalArgumentException("request must not be null");
        }
        if (response == null) {
            throw new IllegalArgumentException("response must not be null");
        }
        if (loc == null) {
            throw new IllegalArgumentException("loc must not be null");
        }
        if (items == null) {
            throw new IllegalArgumentException("items must not be null");
        }
        // Serialize the items.
        ICrudService crudService = CrudUtils.getCrudService(loc, getRepoCrudService());
        crudService.getSerializer().serializeItems(request, response, loc, items);
    }

    /**
     * Serialize an item or virtual.
     * @param request The service request.
     * @param response The service response.
     * @param loc The location of the item or virtual.
     * @param item The item or virtual to be serialized.
     * @throws IOException
     */
    protected void serialize(HttpServletRequest request, HttpServletResponse response, Location loc, Object item)
        throws IOException {
        if (request == null) {
            throw new IllegalArgumentException("request must not be null");
        }
        if (response == null) {
            throw new IllegalArgumentException("response must not be null");
        }
        if (loc == null) {
            throw new IllegalArgumentException("loc must not be null");
        }
        if (item == null) {
            throw new IllegalArgumentException("items must not be null");
        }
        // Serialize the item.
        ICrudService crudService = CrudUtils.getCrudService(loc, getRepoCrudService());
        crudService.getSerializer().serialize(request, response, loc, item);
    }

    /**
     * Serialize the item.
     * @param request The service request.
     * @param response The service response.
     * @param loc The location of the item.
     * @param item The item to be serialized.
     * @throws IOException
     */
    protected void serializeItem(HttpServletRequest request, HttpServletResponse response, Location loc, IItem item)
        throws IOException {
        if (request == null) {
            throw new IllegalArgumentException("request must not be null");
        }
        if (response == null) {
            throw new IllegalArgumentException("response must not be null");
        }
        if (loc == null) {
            throw new IllegalArgumentException("loc must not be null");
        }
        if (item == null) {
            throw new IllegalArgumentException("item must not be null");
        }
        // Serialize the item.
        ICrudService crudService = CrudUtils.getCrudService(loc, getRepoCrudService());
        crudService.getSerializer().serializeItem(request, response, loc, item);
    }

    /**
     * Fetch the item for a location.
     * @param crudService the CRUD service to be used to read the item.
     * @param loc The location of the item.
     * @return The item.
     * @throws TeamRepositoryException
     */
    protected IItem fetchItem(ICrudService crudService, Location loc) throws TeamRepositoryException {
        if (crudService == null) {
            throw new IllegalArgumentException("crudService must not be null");
        }
        if (loc == null) {
            throw new IllegalArgumentException("loc must not be null");
        }
        // Resolve the handle
        IItemHandle itemHandle = crudService.getItemHandle(loc);
        // The location's own handle is preferred. Only when it has none is the item resolved
        // through the location service.
        if (itemHandle == null) {
            itemHandle = locationService().resolveItem(loc, null);
        }
        // Read the item
        Map<String, String[]> queryParms = loc.getQueryParms();
        IItem item = crudService.readItem(itemHandle, queryParms);
        return item;
    }

    /**
     * Fetch the items for an itemType.
     * @param loc The item type location.
     * @return The items.
     * @throws TeamRepositoryException
     */
    private List<IItem> fetchItems(Location loc) throws TeamRepositoryException {
        if (loc == null) {
            throw new IllegalArgumentException("loc must not be null");
        }
        // Only item-type locations are accepted. The IllegalArgumentException is caught in
        // serializeItemColResponse and written as an error.
        if (loc.getItemType() == null) {
            String msg = NLS.bind("The location \"{0}\" does not refer to an itemType", loc); //$NON-NLS-1$
            throw new IllegalArgumentException(msg);
        }
        // Read the items
        ICrudService crudService = CrudUtils.getCrudService(loc, getRepoCrudService());
        return crudService.readItemCol(loc.getItemType(), loc.getQueryParms());
    }

    /**
     * Create an item or virtual.
     * @param request The service request.
     * @param response The service response.
     * @param itemCollection The location of the collection that the item will be added to.
     * @param crudService The CRUD service to be used as part of the creation.
     * @throws IOException
     */
    protected void createNewItem(HttpServletRequest request, HttpServletResponse response, Location itemCollection,
        ICrudService crudService) throws IOException {

        // Get the item's type.
        IType type = crudService.getType(itemCollection);
        // With no type the entity cannot be deserialized, so the error is written with no
        // exception and its status is derived from a plain Exception.
        if (type == null) {
            String msg = NLS.bind(Messages.getServerString(NLS_CREATE_MISSING_TYPE), itemCollection);
            getLogger().debug(msg);
            // We can't deserialize the entity without a type
            serializeError(request, response, crudService, null, msg, null);
            return;
        }

        // Deserialize the item or virtual.
        EObject item = null;
        try {
            // Any type that is not an IItemType is treated as an IVirtualType. A failing cast
            // lands in the catch below like any other deserialize error.
            if (type instanceof IItemType) {
                item =
                    (EObject) crudService.getDeserializer().deserializeNewItem((IItemType) type, request, response);
            } else {
                // Virtual
                item =
                    (EObject) crudService.getDeserializer().deserializeVirtual((IVirtualType) type, request, response);
            }
        } catch (Exception e) {
            String msg = NLS.bind(Messages.getServerString("AbstractRestService.ErrorCreate"), itemCollection, e.getMessage());
            getLogger().debug(msg);
            serializeError(request, response, crudService, e, msg, null);
            return;
        }

        // Create the item or virtual.
        try {
            // Get query params from the location
            Map<String, String[]> queryParms = itemCollection.getQueryParms();
            // Items are created with the collection's query parameters. Virtuals are created
            // against the collection location itself.
            if (type instanceof IItemType) {
                item = (EObject) crudService.createItem((IItem) item, queryParms);
            } else {
                item = (EObject) crudService.create((IVirtual) item, itemCollection);
            }
        } catch (Exception e) {
            String msg = NLS.bind(Messages.getServerString("AbstractRestService.ErrorCreate"), itemCollection, e.getMessage());
            getLogger().debug(msg);
            serializeError(request, response, crudService, e, msg, null);
            return;
        }

        // Get the location.
        Location loc;
        try {
            loc = crudService.getLocation(item);
        } catch (Exception e) {
            String msg = NLS.bind(Messages.getServerString("AbstractRestService.ErrorFetchLocation"), itemCollection, e.getMessage());
            getLogger().debug(msg);
            serializeError(request, response, crudService, e, msg, null);
            return;
        }
        // A null location still yields 201, just without a Location header.
        if (loc != null) {
            // A relative location is rebased on the repository URL with no service name, so the
            // header always holds an absolute URI.
            if (!loc.isAbsolute()) {
                // Ensure the location is absolute.
                loc = Location.location(loc, getRepositoryURL(), null);
            }
            response.addHeader("Location", response.encodeURL(loc.toAbsoluteUri().toString()));
        }
        response.setStatus(HttpServletResponse.SC_CREATED);
    }

    /**
     * Update a new item.
     * @param request The service request.
     * @param response The service response.
     * @param loc The loction of the item to update.
     * @param crudService The CRUD service to be used to update the item.
     * @throws IOException
     */
    protected void updateNewItem(HttpServletRequest request, HttpServletResponse response, Location loc,
        ICrudService crudService) throws IOException {

        // Read the item.
        IItem item = null;
        String itemETag;
        try {
            item = fetchItem(crudService, loc);
            itemETag = null;
        } catch (Exception e) {
            String msg = NLS.bind(Messages.getServerString("AbstractRestService.ErrorFetchItem"), loc.toString(), e.getMessage());
            getLogger().debug(msg);
            serializeError(request, response, crudService, e, msg, null);
            return;
        }

        // Check request-etag
        try { // Calculate ETag for the request
            // The tag is computed from the freshly read item, so If-Match is compared against the
            // stored state and not the incoming body.
            itemETag = getETagForRequest(request, item);
        } catch (TeamRepositoryException e) {
            String msg = NLS.bind(Messages.getServerString("AbstractRestService.ErrorCalculatingETagForItem"), loc.toString(), e
                .getMessage());
            getLogger().debug(msg);
            serializeError(request, response, crudService, e, msg, null);
            return;
        }
        // Check the ETag sent by the client, if any.
        String etag = request.getHeader("If-Match");
        // An absent If-Match skips the check, so the update is unconditional. A present one must
        // match the current item ETag or the response is 412.
        if (etag != null && !ServerHttpUtil.eTagsMatch(itemETag, etag)) {
            // Http status 412 obtained when the ETag in the request doesn't
            // match the ETag on the item.
            String msg = NLS.bind(Messages.getServerString("AbstractRestService.ErrorStateEtag"), loc.toString());
            serializeError(request, response, crudService, null, msg, Integer.valueOf(HttpServletResponse.SC_PRECONDITION_FAILED));
            return;
        }
        
        // Deserialize update onto the working copy.
        IItem workingCopy = null;
        // Deserialization runs only after the ETag check passes, so a 412 never reads or applies
        // the request body.
        try {
            workingCopy = crudService.getDeserializer().deserializeWorkingCopy(item, request, response);
        } catch (Exception e) {
            String msg = NLS.bind(Messages.getServerString("AbstractRestService.DeserializeError"), loc, e.getMessage());
            getLogger().debug(msg);
            serializeError(request, response, crudService, e, msg, null);
            return;
        }

        // Update the item.
        try {
            Map<String, String[]> queryParms = loc.getQueryParms();
            crudService.updateItem(workingCopy, queryParms);
        } catch (Exception e) {
            String msg = NLS.bind(Messages.getServerString("AbstractRestService.ErrorUpdateItem"), loc.toString(), e.getMessage());
            getLogger().debug(msg);
            // A StaleDataException becomes 412 only when the client sent If-None-Match. Otherwise
            // the status is derived from the exception.
            if (e instanceof StaleDataException && request.getHeader("If-None-Match")!=null){
                serializeError(request, response, crudService, e, msg, Integer.valueOf(HttpServletResponse.SC_PRECONDITION_FAILED));
            }else{
                serializeError(request, response, crudService, e, msg, null);
            }
            return;
        }

        // 204 with no body. It is reached only when fetch, ETag check, deserialize and update all
        // succeeded.
        response.setStatus(HttpServletResponse.SC_NO_CONTENT);
    }

    /**
     * Serialize an error.
     * @param request The service request.
     * @param response The service response.
     * @param crudService The CRUD service to be used to serialize the error.
     * @param e The exception to be serialized.
     * @param msg An error message.
     * @param status An Http error status to be returned with the error.
     * @throws IOException
     */
    protected void serializeError(HttpServletRequest request, HttpServletResponse response, ICrudService crudService, Exception e, String msg,
        Integer status) throws IOException {
        // The message is folded into a copy of the exception only when it is non-empty. Otherwise
        // the exception's own message is kept.
        if (e != null && msg != null && msg.length() != 0) {
            // Add the message if one was provided.
            e = ServerHttpUtil.cloneException(e, msg);
        }
        // With no exception, a plain Exception is made from msg, or from an empty message when msg
        // is null. Its status then comes from ServerHttpUtil.toHttpStatusCode.
        if (e == null) {
            e = new Exception(msg != null ? msg : ""); //$NON-NLS-1$
        }
        // Serialize the exception and set status code
        ICrudSerializer crudSerializer = null;
        if (crudService != null) {
            crudSerializer = crudService.getSerializer();
        }
        // The CRUD serializer is used only when one exists and the response is not yet committed.
        // Otherwise the inherited serializeError overloads write the error.
        if (crudSerializer != null && !response.isCommitted()) {
            // An explicit status wins. Without one, the status is derived from the exception.
            crudSerializer.serializeError(request, response, e,
                (status != null) ? status.intValue() : ServerHttpUtil.toHttpStatusCode(e));
        } else {
            if (status != null) {
                serializeError(request, response, e, status);
            } else {
                serializeError(request, response, e);
            }
        }
    }

    /**
     * Get the abstract name for the rest service.
     * @return The service name.
     */
    protected abstract String getServiceName();

    /**
     * Get the concrete location service.
     * @return The ILocationService.
     */
    protected abstract ILocationService locationService();

    /**
     * Get the concrete logger.
     * @return The Log.
     */
    protected abstract Log getLogger();

    /**
     * Get the ETag for an item request.
     * @param request The service request.
     * @param item The item for the request.
     * @return The ETag.
     */
    protected String getETagForRequest(HttpServletRequest request, IItem item) throws TeamRepositoryException {
        // Delegates to getETag with forRequest = true; used to compare against If-Match.
        return getETag(request, item, true);
    }

    /**
     * Get the ETag for an item response.
     * @param request The service request.
     * @param item The item for the response.
     * @return The ETag.
     */
    protected String getETagForResponse(HttpServletRequest request, IItem item) throws TeamRepositoryException {
        // Delegates to getETag with forRequest = false; used for response cache headers.
        return getETag(request, item, false);
    }
    
    /**
     * Looks up the ETag provider by the component id of the item's type. forRequest selects the
     * request or response variant of that provider.
     */
    private String getETag(HttpServletRequest request, IItem item, boolean forRequest) throws TeamRepositoryException {
        ComponentRegistry registry = ComponentRegistry.INSTANCE;
        String componentId = registry.getComponentId(item.getItemType());
        ItemETagProviderRegistry eTagRegistry = ItemETagProviderRegistry.INSTANCE;
        IItemETagProvider eTagProvider =  eTagRegistry.getETagProviderFor(componentId);
        if (eTagProvider != null) {
            String eTag;
            if (forRequest) {
                // Use the provider
                eTag = eTagProvider.getETagForRequest(request, item);
            } else {
                // Use the provider
                eTag = eTagProvider.getETagForResponse(request, item);
            }
            // A provider must return a non-empty tag. Null or empty becomes a
            // TeamRepositoryException, which updateNewItem reports as an error response.
            if (eTag == null || eTag.length() == 0) {
                throw new TeamRepositoryException("IItemETagProvider returned null.");
            }
            if (eTag.charAt(0) != QUOTE) {
                // A provider ETag without a leading quote gets quotes on both sides, e.g. abc
                // becomes "abc". One already starting with a quote is returned as is.
                eTag =  new StringBuilder(String.valueOf(QUOTE)).append(eTag).append(QUOTE).toString();
            }
            return eTag;
        }
        // With no provider for the item's component, the tag comes from ETagUtil using the JPI
        // mapping service.
        return ETagUtil.eTagFor(item, getJPIMappingService());
    }

    /**
     * Get the mapping service registered with the service registry.
     * @return The mapping service.
     */
    protected IJPIMappingService getJPIMappingService() {
        return (IJPIMappingService) getService(IJPIMappingService.class);
    }
}
