/*
 * Maps HTTP DELETE, GET, HEAD, POST and PUT onto repository items and virtual resources. Each
 * handler turns the uri and query parameters into a Location, looks up a CRUD service for it and
 * delegates the work, sending any exception back through serializeError with whatever crud service
 * was found, possibly none. PUT routes item types to updateNewItem and handles virtual types
 * itself: an optional If-Match check, body deserialization, filling in a missing location and
 * ETag, then updateVirtual. GET and HEAD share doReadResponse, which reads the location, sets
 * cache headers for a single item or virtual, and writes a body only for GET.
 */
package com.ibm.team.gateway.service.internal;

import com.ibm.team.repository.common.IItem;
import com.ibm.team.repository.common.IItemType;
import com.ibm.team.repository.common.IType;
import com.ibm.team.repository.common.IVirtual;
import com.ibm.team.repository.common.IVirtualType;
import com.ibm.team.repository.common.Location;
import com.ibm.team.repository.common.StaleDataException;
import com.ibm.team.repository.common.internal.IVirtualRestService;
import com.ibm.team.repository.common.model.impl.VirtualImpl;
import com.ibm.team.repository.common.transport.HttpUtil;
import com.ibm.team.repository.common.transport.ServerHttpUtil;
import com.ibm.team.repository.common.util.NLS;
import com.ibm.team.repository.service.ICrudService;
import com.ibm.team.repository.service.ILocationService;
import com.ibm.team.repository.service.internal.crud.CrudUtils;

import java.io.IOException;
import java.io.InputStreamReader;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Service implementation
 */
public class VirtualRestService extends AbstractRestService implements IVirtualRestService {

    /**
     * The request body and its declared content type are handed to deleteVirtual unchanged; if
     * getLocation fails, loc stays null and the error message shows "{unknown}" instead of a uri.
     */
    public void perform_DELETE(String uri, HttpServletRequest request, HttpServletResponse response) throws IOException {
        // parse the arguments
        Location loc = null;
        ICrudService crudService = null;
        try {
            loc = getLocation(uri, request.getParameterMap());
            HttpUtil.MediaType mType = ServerHttpUtil.getEntityContentType(request);
            InputStreamReader reader = HttpUtil.createReader(request.getInputStream(), ServerHttpUtil.getCharset(request));
            crudService = CrudUtils.getCrudService(loc, null);
            crudService.deleteVirtual(loc, mType, reader);
        } catch (Exception e) {
            String msg = NLS.bind(Messages.getServerString("VirtualRestService.ErrorItemDelete"), loc != null ? loc.toRelativeUri() : "{unknown}", new Object[] {e.getMessage()}); //$NON-NLS-1$ //$NON-NLS-2$
            serializeError(request, response, crudService, e, msg, null);
            return;
        }
        // 204 is only reached when deleteVirtual returned without an exception.
        response.setStatus(HttpServletResponse.SC_NO_CONTENT);
    }

    public void perform_GET(String uri, HttpServletRequest request, HttpServletResponse response) throws IOException {
        doReadResponse(uri, true, request, response);
    }

    public void perform_HEAD(String uri, HttpServletRequest request, HttpServletResponse response) throws IOException{
        doReadResponse(uri, false, request, response);
    }

    /**
     * The uri names the collection to create in; createNewItem writes the success response, and
     * this method only handles failures.
     */
    public void perform_POST( String uri, HttpServletRequest request, HttpServletResponse response) throws IOException{
        ICrudService crudService = null;
        try {
            Location itemCollection = getLocation(uri, request.getParameterMap());
            crudService = CrudUtils.getCrudService(itemCollection, null);
            createNewItem(request, response, itemCollection, crudService);
        } catch (Exception e) {
            serializeError(request, response, crudService, e, null, null);
        }
    }

    public void perform_PUT(String uri, HttpServletRequest request, HttpServletResponse response) throws IOException {
        ICrudService crudService = null;
        Location loc = null;
        IType type = null;
        try {
            loc = getLocation(uri, request.getParameterMap());
            crudService = CrudUtils.getCrudService(loc, null);

            // determine if this is a virtual type or regular type
            type = crudService.getType(loc);
            if (type instanceof IItemType) {
                updateNewItem(request, response, loc, crudService);
                return;
            }
        } catch (Exception e) {
            serializeError(request, response, crudService, e, null, null);
            return;
        }
        // Any type that is not a virtual type, including a null from getType, is refused with 400.
        if (!(type instanceof IVirtualType)) {
            String msg = NLS.bind(Messages.getServerString("VirtualRestService.ErrorNotVirtual"), "virtual", new Object[0]); //$NON-NLS-1$ //$NON-NLS-2$
            serializeError(request, response, crudService, null, msg, HttpServletResponse.SC_BAD_REQUEST);
            return;
        }

        // check if we have an If-Match header to validate
        IVirtualType virtualType = (IVirtualType) type;
        IVirtual item = null;
        // If-Match is optional; without it the current state is not read and no ETag comparison
        // happens.
        String etag = request.getHeader("If-Match"); //$NON-NLS-1$
        if (etag != null) {
            // We must fetch the newest item to compare the ETags
            try {
                // The stored item is read fresh so its ETag can be compared with what the client
                // last saw.
                item = (IVirtual) crudService.read(loc);
            } catch (Exception e) {
                String msg = NLS.bind(Messages.getServerString("VirtualRestService.ErrorLocationResolve"), loc.toRelativeUri(), new Object[] {e.getMessage()}); //$NON-NLS-1$
                serializeError(request, response, crudService, e, msg, null);
                return;
            }
            // For example If-Match "a1" against a stored ETag "b2" gives 412, and nothing is
            // deserialized or updated.
            if (!ServerHttpUtil.eTagsMatch(etag, item.getEtag())) {
                String msg = NLS.bind(Messages.getServerString("VirtualRestService.ErrorStaleEtag"), "ETag", new Object[0]); //$NON-NLS-1$ //$NON-NLS-2$
                serializeError(request, response, crudService, null, msg, HttpServletResponse.SC_PRECONDITION_FAILED);
                return;
            }
        }

        // now deserialize based on type
        try {
            // The deserializer reads the new content from the request body according to the
            // virtual type.
            item = crudService.getDeserializer().deserializeVirtual(virtualType, request, response);
            // When the body carries no location or ETag, they are taken from the uri and the
            // If-Match header, so the update carries the version the client checked.
            if (item.getLocation() == null) {
                ((VirtualImpl) item).setLocation(loc.toRelativeUri().toString());
            }
            if (item.getEtag() == null && etag != null) {
                ((VirtualImpl) item).setEtag(etag);
            }
        } catch (Exception e) {
            String msg = NLS.bind(Messages.getServerString("VirtualRestService.ErrorItemRetrieve"), loc.toRelativeUri(), new Object[] {e.getMessage()}); //$NON-NLS-1$
            _logger.debug(msg);
            serializeError(request, response, crudService, e, msg, null);
            return;
        }
        try {
            Map<String, String[]> queryParms = loc.getQueryParms();
            crudService.updateVirtual(loc, item, queryParms);
        } catch (Exception e) {
            String msg = NLS.bind(Messages.getServerString("VirtualRestService.ErrorItemUpdate"), loc.toRelativeUri(), new Object[] {e.getMessage()}); //$NON-NLS-1$
            _logger.debug(msg);
            // A stale-data failure becomes 412 only when the request sent If-None-Match; every
            // other failure lets serializeError pick the status.
            if (e instanceof StaleDataException && request.getHeader("If-None-Match") != null) { //$NON-NLS-1$
                serializeError(request, response, crudService, e, msg, HttpServletResponse.SC_PRECONDITION_FAILED);
            } else {
                serializeError(request, response, crudService, e, msg, null);
            }
            return;
        }
        // A successful virtual update returns 204 with no body.
        response.setStatus(HttpServletResponse.SC_NO_CONTENT);
    }

    /**
     * Helper delegate method for GET and HEAD methods
     */
    private void doReadResponse(String uri, boolean serialize, HttpServletRequest request, HttpServletResponse response)
        throws IOException {
        // Null arguments are treated as caller errors and thrown, not turned into an HTTP error
        // page.
        if (uri == null) {
            throw new IllegalArgumentException("uri must not be null"); //$NON-NLS-1$
        }
        if (request == null) {
            throw new IllegalArgumentException("request must not be null"); //$NON-NLS-1$
        }
        if (response == null) {
            throw new IllegalArgumentException("response must not be null"); //$NON-NLS-1$
        }
        // parse the arguments
        Location loc = null;
        ICrudService crudService = null;
        try {
            loc = getLocation(uri, request.getParameterMap());
            crudService = CrudUtils.getCrudService(loc, null);
            Object items = null;
            try {
                // This inner catch gives read failures a message naming the location; failures in
                // getLocation, service lookup or serialization reach the outer catch with no
                // custom message.
                items = crudService.read(loc);
            } catch (Exception e) {
                String msg = NLS.bind(Messages.getServerString("VirtualRestService.ErrorLocationRetrieve"), loc.toRelativeUri(), new Object[] {e.getMessage()}); //$NON-NLS-1$
                _logger.debug(msg);
                serializeError(request, response, crudService, e, msg, null);
                return;
            }
            // Cache headers are set only when the read gave a single item or virtual; any other
            // result gets none. Items also get an ETag chosen from the request.
            if (items instanceof IItem || items instanceof IVirtual) {
                // handle caching
                if (items instanceof IItem) {
                    ServerHttpUtil.setCacheResponseHeaders(response, (IItem) items, getETagForResponse(request, (IItem) items));
                } else {
                    ServerHttpUtil.setCacheResponseHeaders(response, (IVirtual) items);
                }
            }
            if (serialize) {
                serialize(request, response, loc, items);
            } else {
                // HEAD writes no body; it sets the content type with JSON passed as the media type
                // and reports 200.
                ServerHttpUtil.setContentType(request, response, HttpUtil.MediaType.JSON);
                response.setStatus(HttpServletResponse.SC_OK);
            }
        } catch (Exception e) {
            serializeError(request, response, crudService, e, null, null);
        }
    }

    @Override
    protected String getServiceName() {
        return IVirtualRestService.class.getName();
    }


    @Override
    protected ILocationService locationService() {
        // The location service is fetched from the service registry on each call.
        return (ILocationService) getService(ILocationService.class);
    }

    @Override
    protected Log getLogger() {
        return _logger;
    }

    private static Log _logger = LogFactory.getLog(VirtualRestService.class);
}
