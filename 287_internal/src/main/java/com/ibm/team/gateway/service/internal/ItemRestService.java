/*
 * Serves REST item requests. Each perform_ method turns the request URI and its query parameters
 * into a Location through getLocation, and picks a CRUD service for that location through
 * CrudUtils. It then hands the work to the helpers inherited from AbstractRestService: fetchItem,
 * createNewItem, updateNewItem, serializeItem and serializeItemColResponse. GET and HEAD share
 * doReadResponse and differ only in whether a body is written. Failures are written as error
 * responses by serializeError rather than thrown. Once the CRUD service is known it is passed
 * along, so its serializer can format the error.
 */
package com.ibm.team.gateway.service.internal;

import com.ibm.team.repository.common.IItem;
import com.ibm.team.repository.common.IItemHandle;
import com.ibm.team.repository.common.Location;
import com.ibm.team.repository.common.internal.IItemRestService;
import com.ibm.team.repository.common.transport.HttpUtil;
import com.ibm.team.repository.common.transport.ServerHttpUtil;
import com.ibm.team.repository.common.util.NLS;
import com.ibm.team.repository.service.ICrudService;
import com.ibm.team.repository.service.ILocationService;
import com.ibm.team.repository.service.internal.crud.CrudUtils;

import java.io.IOException;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class ItemRestService extends AbstractRestService implements IItemRestService {

    public void perform_DELETE(String uri, HttpServletRequest request, HttpServletResponse response) throws IOException {
        ICrudService crudService = null;
        // loc and crudService are declared outside the try so the catch can report them; either
        // may still be null if getLocation or the service lookup failed.
        Location loc = null;
        try {
            // Get the item's location.
            loc = getLocation(uri, request.getParameterMap());

            // Get the CRUD service by itemType.
            crudService =  CrudUtils.getCrudService(loc, null);


            // Resolve the item handle
            IItemHandle item = loc.getItemHandle();
            // A location that already carries a handle is deleted directly; otherwise the item is
            // read first through fetchItem only to obtain something deleteItem accepts.
            if (item == null) {
                item = fetchItem(crudService, loc);
            }

            // Delete the item.
            Map<String, String[]> queryParms = loc.getQueryParms();
            crudService.deleteItem(item, queryParms);

        } catch (Exception e) {
            // When getLocation itself threw, loc is still null and the message shows "{Unknown}"
            // in place of a location.
            String msg = NLS.bind(Messages.getServerString("ItemRestService.ErrorItemDelete"), (loc != null) ? loc : "{Unknown}",  //$NON-NLS-1$ //$NON-NLS-2$
                e.getMessage());
            serializeError(request, response, crudService, e, msg, null);
            return;
        }

        // 204 is set only when deleteItem returned without throwing; the catch above returns
        // before reaching it.
        response.setStatus(HttpServletResponse.SC_NO_CONTENT);
    }

    public void perform_POST(String uri, HttpServletRequest request, HttpServletResponse response) throws IOException {
        ICrudService crudService = null;
        // createNewItem writes its own errors and the 201 status; this catch covers failures in
        // building the location or finding the service, plus anything the helper lets escape, and
        // passes a null message so the exception is not re-wrapped.
        try {
            // Get the item collection's location.
            Location itemCollection = getLocation(uri, request.getParameterMap());

            // Get the CRUD service by itemType.
            crudService =  CrudUtils.getCrudService(itemCollection, null);

            // Create the item or virtual.
            createNewItem(request, response, itemCollection, crudService);

        } catch (Exception e) {
            // Serialize the error.
            serializeError(request, response, crudService, e, null, null);
            return;
        }
    }

    /**
     * updateNewItem reads the item, compares any If-Match header with the item's ETag (412 on
     * mismatch) and answers 204 on success; as with POST, this catch handles only failures outside
     * that helper.
     */
    public void perform_PUT(String uri, HttpServletRequest request, HttpServletResponse response) throws IOException {
        ICrudService crudService = null;
        try {
            // Get the item's location.
            Location loc = getLocation(uri, request.getParameterMap());

            // Get the CRUD service by itemType.
            crudService = CrudUtils.getCrudService(loc, null);

            // Update the item.
            updateNewItem(request, response, loc, crudService);
        } catch (Exception ex) {
            // serialize the error.
            serializeError(request, response, crudService, ex, null, null);
            return;
        }
    }

    public void perform_GET(String uri, HttpServletRequest request, HttpServletResponse response) throws IOException {
        doReadResponse(uri, true, request, response);
    }

    public void perform_HEAD(String uri, HttpServletRequest request, HttpServletResponse response) throws IOException {
        doReadResponse(uri, false, request, response);
    }

    /**
     * uri, request and response are checked before the try, so a null argument throws
     * IllegalArgumentException to the caller instead of becoming an error response.
     */
    private void doReadResponse(String uri, boolean serialize, HttpServletRequest request, HttpServletResponse response) throws IOException {
        if (uri == null) {
            throw new IllegalArgumentException("uri must not be null");
        }


        if (request == null) {
            throw new IllegalArgumentException("request must not be null");
        }

        if (response == null) {
            throw new IllegalArgumentException("response must not be null");
        }

        Location loc = null;
        ICrudService crudService = null;

        try {
            // Get the item's location.
            loc = getLocation(uri, request.getParameterMap());

            // Collection locations go to serializeItemColResponse, which reports its own errors;
            // crudService stays null in that branch.
            if (loc.isItemCollection()) {

                // Process the item collection.
                serializeItemColResponse(loc, request, response, serialize);

            } else {

                // Process an item or virtual.

                // Read the item.
                IItem item = null;

                // Get the CRUD service by itemType.
                crudService =  CrudUtils.getCrudService(loc, getRepoCrudService());
                // The inner catch adds a resolve-specific message before serializing; later
                // failures in this branch reach the outer catch without one.
                try {
                    item = fetchItem(crudService, loc);
                } catch (Exception e) {
                    String msg = NLS.bind(Messages.getServerString("ItemRestService.ErrorLocationResolve"), loc, e.getMessage());
                    serializeError(request, response, crudService, e, msg, null);
                    return;
                }
                // Set cache response headers
                boolean neverExpires = false;
                // The handle comes from the location, not from the read item, so only a location
                // that itself names an auditable item with a state id is marked never-expiring; a
                // location without a handle leaves neverExpires false.
                IItemHandle handle = loc.getItemHandle();
                // Never expires if the handle is auditable and has a state ID
                if (handle !=null && handle.isAuditable() && handle.hasStateId()) {
                    neverExpires = true;
                }
                // Cache headers, including the response ETag, are set before the GET/HEAD split,
                // so HEAD sends the same headers as GET; a failure computing the ETag falls to the
                // outer catch with crudService already set.
                ServerHttpUtil.setCacheResponseHeaders(response, item, getETagForResponse(request, item), neverExpires);

                if (serialize) {
                    // Serialize the item
                    serializeItem(request, response, loc, item);
                } else {
                    // Only set the content type and status, no body
                    ServerHttpUtil.setContentType(request, response, HttpUtil.MediaType.JSON);
                    // HEAD names JSON explicitly here, whereas the collection branch lets
                    // ServerHttpUtil pick the content type from the request.
                    response.setStatus(HttpServletResponse.SC_OK);
                }
            }
        } catch (Exception ex) {
            // Serialize the error.
            serializeError(request, response, crudService, ex, null, null);
            return;
        }
    }

    /**
     * fetchItem falls back to this service's resolveItem when the CRUD service cannot produce a
     * handle from the location.
     */
    @Override
    protected ILocationService locationService() {
    	return (ILocationService)getService(ILocationService.class);
    }

	/**
	 * getLocation combines this name with the repository URL to build repository-relative
	 * locations.
	 */
	@Override
	protected String getServiceName() {
		return IItemRestService.class.getName();
	}


	/**
	 * One logger shared by all instances, used by the inherited helpers for debug messages.
	 */
	private static Log _logger = LogFactory.getLog(ItemRestService.class);

    @Override
    protected Log getLogger() {
        return _logger;
    }

}
