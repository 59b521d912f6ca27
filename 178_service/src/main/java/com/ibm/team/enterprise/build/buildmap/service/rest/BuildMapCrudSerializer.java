/*
 * Writes repository items to an HTTP response, sending XML, HTML, text and any-type requests
 * through BuildMapEObjectMarshaller and every other request to BaseCrudSerializer. The response
 * status and content type are set first, then the item is marshalled into a buffered response
 * stream that is flushed and closed at the end. A marshalling failure becomes an HTTP error
 * response instead of output. Error serialization only adds debug logging before delegating.
 */
package com.ibm.team.enterprise.build.buildmap.service.rest;

import com.ibm.team.repository.common.IItem;
import com.ibm.team.repository.common.Location;
import com.ibm.team.repository.common.internal.marshal.Marshaller;
import com.ibm.team.repository.common.internal.marshal.MarshallingException;
import com.ibm.team.repository.common.transport.HttpUtil;
import com.ibm.team.repository.common.transport.ServerHttpUtil;
import com.ibm.team.repository.service.BaseCrudSerializer;
import com.ibm.team.repository.service.ICrudService;
import com.ibm.team.repository.service.internal.ComponentConfigurationContext;

import java.io.BufferedOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class BuildMapCrudSerializer extends BaseCrudSerializer {
    public static Log logger = LogFactory.getLog(BuildMapCrudSerializer.class);

    /**
     * Built on each call to BuildMapRestService.getSerializer, which passes itself as the CRUD
     * service.
     */
    protected BuildMapCrudSerializer(ICrudService crudService) {
        super(crudService);
    }

    @Override
    public void serializeItem(HttpServletRequest request, HttpServletResponse response, Location loc, IItem item) throws IOException {

        // Any null argument skips the custom path so the base class alone decides how to respond.
        if (request == null || response == null || loc == null || item == null) {
            logger.trace("One of the parameters is null, referring to super class");
            super.serializeItem(request, response, loc, item);
            return;
        }

        // Sets the content type from the request; for ANY it is overwritten with XML further down.
        ServerHttpUtil.setContentType(request, response);
        HttpUtil.MediaType mimeType = ServerHttpUtil.getRequestedRepresentation(request);

        // Only support if default types are requested
        if (mimeType != HttpUtil.MediaType.XHTML && mimeType != HttpUtil.MediaType.TEXT_PLAIN && mimeType != HttpUtil.MediaType.ANY && mimeType != HttpUtil.MediaType.XML && mimeType != HttpUtil.MediaType.HTML
                && mimeType != HttpUtil.MediaType.TEXT) {
            // Any media type outside the six listed gets the base class's serialization unchanged.
            logger.trace(new StringBuilder("Marshalling item ").append(item).append(" default to superclass").toString());
            super.serializeItem(request, response, loc, item);
        } else {
            HttpUtil.CharsetEncoding charset = null;
            OutputStream oStream = null;
            // The status is set before the stream is opened, since it must be in place before any
            // body bytes are written.
            response.setStatus(HttpServletResponse.SC_OK);
            charset = ServerHttpUtil.getCharset(request);
            oStream = new BufferedOutputStream(response.getOutputStream());
            // ANY gives the marshaller no format to match, so the response is declared XML, which
            // is what the marshaller writes.
            if (mimeType == HttpUtil.MediaType.ANY) {
                if (logger.isTraceEnabled()) {
                    logger.trace(new StringBuilder("requested mimetype was ANY, setting response to ").append(HttpUtil.MediaType.XML).toString());
                }
                ServerHttpUtil.setContentType(HttpUtil.MediaType.XML, charset, response);
            }

            // The repository URI is passed so the stylesheet reference in the XML header resolves
            // under this repository.
            BuildMapEObjectMarshaller marshaller = new BuildMapEObjectMarshaller(loc.getRepoUri());
            try {
                if (logger.isTraceEnabled()) {
                    logger.trace(new StringBuilder("marshalling object... ").append(loc.toRelativeUri()).toString());
                }
                ((Marshaller) marshaller).marshalObjectToOutputStream(item, oStream, charset.toCharset(), ComponentConfigurationContext.requestingConfiguration());
            } catch (MarshallingException e) {
                if (logger.isTraceEnabled()) {
                    logger.trace(new StringBuilder("Marshalling exception on item ").append(item).append(" at location ").append(loc).toString(), e);
                }
                // The exception is mapped to an HTTP status code and its message is included;
                // returning here skips the flush and close.
                ServerHttpUtil.sendError(response, ServerHttpUtil.toHttpStatusCode(e), new StringBuilder("Failure marshaling ").append(loc).append(". Exception message: ").append(e.getMessage()).toString());
                return;
            }
            // Flushing pushes the buffered bytes to the response before the stream is closed.
            oStream.flush();
            oStream.close();
        }

    }

    @Override
    public void serializeError(HttpServletRequest request, HttpServletResponse response, Throwable ex, Integer status) throws IOException {
        // The check avoids building the message string when debug logging is off.
        if (logger.isDebugEnabled()) {
            logger.debug(new StringBuilder("Unknown serialization error occurred HTTP SC(").append(status).append(")").toString(), ex);
        }
        super.serializeError(request, response, ex, status);
    }

}
