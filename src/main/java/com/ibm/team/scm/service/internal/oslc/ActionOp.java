/*
 * Maps action names to enum constants and carries out the named action when a request is posted.
 * getValue turns the last segment of an action URI back into a constant, and makeURI builds that
 * URI under the scm/action path. For Baseline and Stream, perform reads the whole request body as
 * a configuration URI. It turns that URI into a resource through ResourceFactory and returns
 * whatever the resource's own baseline or stream action returns.
 */
package com.ibm.team.scm.service.internal.oslc;

import com.ibm.team.rtc.service.oslc.IOslcResource;
import com.ibm.team.rtc.service.oslc.OslcBadRequestException;
import com.ibm.team.rtc.service.oslc.OslcException;
import com.ibm.team.rtc.service.oslc.OslcNotFoundException;
import com.ibm.team.rtc.service.oslc.util.IServiceGetter;
import com.ibm.team.rtc.service.oslc.util.ResourceUtils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.Locale;

import javax.servlet.ServletInputStream;
import javax.servlet.http.HttpServletRequest;

import org.eclipse.osgi.util.NLS;

public enum ActionOp {
    Baseline {

        @Override
        public IOslcResource perform(HttpServletRequest request, IServiceGetter serviceGetter) throws OslcException {
            // The request body names the configuration to act on, and any failure to read, parse
            // or find it comes back as a bad request.
            ConfigurationManagementResource<?> config = getResource(request, serviceGetter);
            return config.performBaselineAction();
        }
    },
    Stream {

        @Override
        public IOslcResource perform(HttpServletRequest request, IServiceGetter serviceGetter) throws OslcException {
            ConfigurationManagementResource<?> config = getResource(request, serviceGetter);
            return config.performStreamAction();
        }
    },
    Compare {

        @Override
        public IOslcResource perform(HttpServletRequest request, IServiceGetter serviceGetter) throws OslcException {
            throw new UnsupportedOperationException("ActionOp.perform not yet implemented");
        }
    },
    Sync {

        @Override
        public IOslcResource perform(HttpServletRequest request, IServiceGetter serviceGetter) throws OslcException {
            throw new UnsupportedOperationException("ActionOp.perform not yet implemented");
        }
    };

    /**
     * @throws OslcException
     *             the operation path does not correspond to a valid ActionOp
     */
    public static ActionOp getValue(String name) throws OslcException {
        // Matching is exact and case-sensitive against the upper-cased name, so "BASELINE" finds
        // Baseline, while "baseline", "Baseline" or a null name ends in not found.
        for (ActionOp op : values()) {
            if (op.getTitle().equals(name)) {
                return op;
            }
        }
        throw new OslcNotFoundException();
    }

    public String getTitle() {
        // Locale.US keeps the upper-casing the same whatever the server's default locale is, so
        // the titles built here match the ones getValue compares against.
        return name().toUpperCase(Locale.US);
    }

    public URI makeURI(String repositoryBaseUri) {
        // For Stream this gives scm/action/STREAM, resolved against the repository base URI, which
        // is the path shape ActionResourceHandler accepts.
        String relativePath = ActionResourceHandler.PATH_PART.append(getTitle()).toString();
        return ResourceUtils.createResourceUri(repositoryBaseUri, relativePath);
    }

    public abstract IOslcResource perform(HttpServletRequest request, IServiceGetter serviceGetter)
            throws OslcException;

    protected ConfigurationManagementResource<?> getResource(HttpServletRequest request, IServiceGetter serviceGetter)
            throws OslcException {
        try {
            String body = readBody(request);
            // The whole body, with its line breaks removed, must parse as a URI, so surrounding
            // spaces or extra text cause a URISyntaxException and a bad request.
            URI configUri = new URI(body);
            ConfigurationManagementResource<?> config = ResourceFactory.createResource(configUri, serviceGetter);
            return config;
        } catch (IOException e) {
            throw new OslcBadRequestException(e);
        } catch (URISyntaxException e) {
            throw new OslcBadRequestException(e);
        } catch (OslcNotFoundException e) {
            String message = NLS.bind(Messages.ActionOp_RESOURCE_NOT_FOUND, e.getUriNotFound());
            throw new OslcBadRequestException(message, e);
        }
    }

    private static String readBody(HttpServletRequest request) throws IOException {
        ServletInputStream in = request.getInputStream();
        // The body is decoded as UTF-8 whatever charset the request declares.
        BufferedReader reader = new BufferedReader(new InputStreamReader(in, "UTF-8")); //$NON-NLS-1$
        StringBuilder body = new StringBuilder();
        String line;
        // readLine drops line terminators, so a body split over several lines is joined into one
        // string with nothing between the parts.
        while ((line = reader.readLine()) != null) {
            body.append(line);
        }
        return body.toString();
    }
}
