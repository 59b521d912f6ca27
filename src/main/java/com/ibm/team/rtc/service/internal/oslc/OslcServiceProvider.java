/*
 * Serves OSLC HTTP requests by turning each path suffix into a resource through
 * ResourceExtensionRegistry, running the operation that matches the verb (delete, update, post or
 * read), and writing the resulting representation to the response. HEAD is handled as GET, and PUT
 * is handled as PATCH. An OslcException is turned into an error representation that is written to
 * the same response. If writing that error fails with another OslcException, the original
 * exception is wrapped in an IOException.
 */
package com.ibm.team.rtc.service.internal.oslc;

import com.ibm.team.repository.service.TeamRawService;
import com.ibm.team.rtc.service.internal.oslc.extension.ResourceExtensionRegistry;
import com.ibm.team.rtc.service.oslc.IOslcRepresentation;
import com.ibm.team.rtc.service.oslc.IOslcResource;
import com.ibm.team.rtc.service.oslc.IOslcService;
import com.ibm.team.rtc.service.oslc.OslcException;
import com.ibm.team.rtc.service.oslc.OslcInternalException;

import java.io.IOException;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.eclipse.core.runtime.Path;

/**
 * OSLC root service provider
 *
 * Each request is dispatched to the resource found for its path suffix
 * in the resource extension registry.
 */
public final class OslcServiceProvider 
    extends TeamRawService
    implements IOslcService 
{

    /**
     * Passed as the plug-in id to each extension registry reader in this package, together with
     * that registry's extension point id.
     */
    public static final String  PLUGIN_ID = "com.ibm.team.rtc.oslc.service"; //$NON-NLS-1$

    /**
     * On success this method writes nothing to the response; only the error path writes a body.
     */
    @Override
    public void perform_DELETE(String suffix, HttpServletRequest req, HttpServletResponse resp)
        throws IOException 
    {
        try {
            IOslcResource resource = getResource(suffix, req);
            resource.delete();
        } catch (OslcException eoslc) {
            try {
                errorResponse(req, resp, eoslc);
            } catch (OslcException eoslc2) {
                throw new IOException(eoslc);
            }
        }
    }
    
    @Override
    public void perform_GET(String suffix, HttpServletRequest req, HttpServletResponse resp)
        throws IOException
    {
        try {
            IOslcResource resource = getResource(suffix, req);
            writeRepresentation(resource, req, resp);
        } catch (OslcException e) {
            try {
                errorResponse(req, resp, e);
            } catch (OslcException e2) {
                throw new IOException(e);
            }
        }
        catch (Exception ex) {
            ex.printStackTrace();
            OslcException e = new OslcInternalException(ex);
            try {
                errorResponse(req, resp, e);
            } catch (OslcException e2) {
                // When even the error write fails, a runtime exception is rethrown unchanged and a
                // checked one is wrapped, so the servlet container still sees the first failure.
                if (ex instanceof RuntimeException) {
                    throw (RuntimeException)ex;
                }
                throw new IOException(ex);
            }
        }
    }

    /**
     * HEAD goes through the full GET path, so the representation is built and written as well.
     */
    @Override
    public void perform_HEAD(String suffix, HttpServletRequest req, HttpServletResponse resp) 
        throws IOException 
    {
        // HEAD -> GET
        perform_GET(suffix, req, resp);
    }

    @Override
    public void perform_OPTIONS(String suffix, HttpServletRequest req, HttpServletResponse resp) 
        throws IOException 
    {
        // OPTIONS requests end in this exception rather than in a written response.
        throw new UnsupportedOperationException("OslcServiceProvider.perform_OPTIONS not yet implemented"); //$NON-NLS-1$
    }
    
    @Override
    public void perform_PATCH(String suffix, HttpServletRequest req, HttpServletResponse resp) 
        throws IOException 
    {
        try {
            IOslcResource resource = getResource(suffix, req);
            // The resource returned by update is the one written back, and it may differ from the
            // resource that was looked up.
            IOslcResource res = resource.update(req);
            writeRepresentation(res, req, resp);
        } catch (OslcException eoslc) {
            try {
                errorResponse(req, resp, eoslc);
            } catch (OslcException eoslc2) {
                throw new IOException(eoslc);
            }
        }
    }
    
    @Override
    public void perform_POST(String suffix, HttpServletRequest req, HttpServletResponse resp) 
        throws IOException 
    {
        try {
            IOslcResource resource = getResource(suffix, req);
            // As with update, the resource written back is the one post returns.
            IOslcResource res = resource.post(req);
            writeRepresentation(res, req, resp);
        } catch (OslcException eoslc) {
            try {
                errorResponse(req, resp, eoslc);
            } catch (OslcException eoslc2) {
                throw new IOException(eoslc);
            }
        }
    }
    
    @Override
    public void perform_PUT(String suffix, HttpServletRequest req, HttpServletResponse resp) 
        throws IOException
    {
        // PUT and PATCH share one path, so both end in resource.update.
        perform_PATCH(suffix, req, resp);
    }

    /**
     * Handle an OslcException by writing the error information in the response
     * @param resp the response to write the error to.
     * @param eoslc the thrown OslcException.
     * @throws IOException 
     */
    private void errorResponse(
        HttpServletRequest req, HttpServletResponse resp, OslcException eoslc)
        throws IOException, OslcException
    {
        // The error representation is built with the request, so its form can depend on that
        // request.
        IOslcRepresentation errorInfo = eoslc.getErrorInformation(req);
        errorInfo.writeResponse(resp);
    }

    /**
     * Get the resource for a path
     *
     * @param suffix a URI path string
     * @return IOslcResource if found. Should not be null.
     * @throws OslcException not-found if no such resource exists.
     */
    private IOslcResource getResource (String suffix, HttpServletRequest request) throws OslcException {
        // The suffix becomes a segment-based Path, and the registry hands it to the handler whose
        // resourcePath is its longest segment prefix.
        return ResourceExtensionRegistry.getInstance().getResource(new Path(suffix), request);
    }

    /**
     * Write the resource's representation to the response
     * @throws IOException 
     */
    private void writeRepresentation(IOslcResource resource, HttpServletRequest req, HttpServletResponse resp)
        throws OslcException, IOException
    {
        // A fresh representation is built from the request for each call.
        IOslcRepresentation result = resource.getRepresentation(req);
        result.writeResponse(resp);
    }
}
