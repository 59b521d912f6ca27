/*
 * Answers questions about the current user or a named user. Role membership comes from the servlet
 * request. The current user's URI comes from the authenticated contributor in the current service
 * context. A user's XML entry or RDF model is fetched over HTTP. Three shared, stateless response
 * handlers turn a response into a string, a UserEntry or a Model, and throw an internal server
 * error when the status is not 200 or the body is missing. getCurrentUserModel chains
 * getCurrentUser into getUserModel, and both admin checks build on getCurrentUserRoles.
 */
package com.ibm.team.lpa.common.jfs.clients;

import com.hp.hpl.jena.rdf.model.Model;
import com.ibm.team.jfs.app.http.HttpInternalServerErrorException;
import com.ibm.team.jfs.app.http.client.methods.JfsGet;
import com.ibm.team.jfs.app.http.util.HttpResponseUtil;
import com.ibm.team.jfs.app.resource.entity.RDFEntity;
import com.ibm.team.jfs.app.xml.binding.BindingFactory;
import com.ibm.team.lpa.common.http.clients.IHttpClient;
import com.ibm.team.lpa.common.internal.nls.Messages;
import com.ibm.team.lpa.common.jfs.resources.UserEntry;
import com.ibm.team.lpa.common.util.LPAServiceContext;
import com.ibm.team.lpa.common.util.NLS;
import com.ibm.team.repository.common.IContributor;
import com.ibm.team.repository.common.IContributorHandle;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.service.IContributorService;
import com.ibm.team.repository.service.AbstractService;
import com.ibm.team.repository.service.IRepositoryItemService;
import com.ibm.team.repository.service.oauth.IAuthenticatingClientService;
import com.ibm.team.repository.service.oauth.IResponseProcessor;

import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.HashSet;
import java.util.Set;

import javax.servlet.http.HttpServletRequest;
import javax.xml.parsers.ParserConfigurationException;

import org.apache.http.HttpEntity;
import org.apache.http.HttpException;
import org.apache.http.HttpHost;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.ResponseHandler;
import org.apache.http.protocol.HttpContext;
import org.apache.http.util.EntityUtils;
import org.xml.sax.SAXException;

public class JfsUserClient {

    private final static String NLS_USER_RESOURCE_ERROR = "JfsUserClient.UserResourceError"; //$NON-NLS-1$

    // Admin roles
    public final static String JAZZ_ADMINS = "JazzAdmins"; //$NON-NLS-1$
    public final static String JAZZ_PROJECT_ADMINS = "JazzProjectAdmins"; //$NON-NLS-1$

    /**
     * On status 200 it returns the body decoded as UTF-8; on any other status the finally block
     * releases the response before the error below is thrown.
     */
    protected final static ResponseHandler<String> _currentUserHandler = new ResponseHandler<String>() {
        @Override
        public String handleResponse(HttpResponse response) throws ClientProtocolException, IOException {
            try {
                if(response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
                    return EntityUtils.toString(response.getEntity(), "UTF-8"); //$NON-NLS-1$
                }
            }
            finally {
                HttpResponseUtil.finalize(response);
            }
            throw new HttpInternalServerErrorException(
                    Messages.getServerString("JfsUserClient.CurrentUserError")); //$NON-NLS-1$
        }
    };

    /**
     * On status 200 with a body, binds the XML stream to a UserEntry. Parser setup and SAX
     * failures are wrapped in an internal server error that carries the localized message and the
     * cause.
     */
    protected final static ResponseHandler<UserEntry> _userEntryHandler = new ResponseHandler<UserEntry>() {
        @Override
        public UserEntry handleResponse(HttpResponse response) throws ClientProtocolException, IOException {
            if(response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
                HttpEntity entity = response.getEntity();
                if (entity != null) {
                    InputStream in = entity.getContent();
                    // The finally that releases the response belongs to this inner try, which is
                    // reached only when the status is 200 and an entity exists.
                    try{
                        // A null stream falls through to the generic error below, after the
                        // finally has released the response.
                        if (in != null) {
                            BindingFactory bf = new BindingFactory();
                            UserEntry userEntry = (UserEntry) bf.createBinding(UserEntry.class, in);
                            return userEntry;
                        }
                    } catch (ParserConfigurationException e) {
                        throw new HttpInternalServerErrorException(Messages.getServerString(NLS_USER_RESOURCE_ERROR), e);
                    } catch (SAXException e) {
                        throw new HttpInternalServerErrorException(Messages.getServerString(NLS_USER_RESOURCE_ERROR), e);
                    } finally {
                        HttpResponseUtil.finalize(response);
                    }
                }
            }
            throw new HttpInternalServerErrorException(Messages.getServerString(NLS_USER_RESOURCE_ERROR));
        }
    };

    /**
     * Builds an RDF model through RDFEntity.getModel only for a 200 response that has an entity;
     * the response is finalized before the method either returns or throws.
     */
    protected final static ResponseHandler<Model> _userModelHandler = new ResponseHandler<Model>() {
        @Override
        public Model handleResponse(HttpResponse response) throws ClientProtocolException, IOException {
            try {
                if(response.getStatusLine().getStatusCode() == HttpStatus.SC_OK && response.getEntity() != null)
                    return RDFEntity.getModel(response);
            }
            finally {
                HttpResponseUtil.finalize(response);
            }
            throw new HttpInternalServerErrorException(Messages.getServerString(NLS_USER_RESOURCE_ERROR));
        }
    };

    /**
     * True only when the role list contains JAZZ_ADMINS; holding JAZZ_PROJECT_ADMINS alone is not
     * enough.
     */
    public boolean isCurrentUserAdmin(HttpServletRequest httpRequest) throws IOException {
        String roles[] = getCurrentUserRoles(httpRequest);
        for (String role : roles) {
            if (JAZZ_ADMINS.equals(role))
                return true;
        }
        return false;
    }

    /**
     * Accepts JAZZ_ADMINS as well as JAZZ_PROJECT_ADMINS, so every full admin also counts as a
     * project admin.
     */
    public boolean isCurrentUserProjectAdmin(HttpServletRequest httpRequest) throws IOException {
        String roles[] = getCurrentUserRoles(httpRequest);
        for (String role : roles) {
            if (JAZZ_ADMINS.equals(role) || JAZZ_PROJECT_ADMINS.equals(role))
                return true;
        }
        return false;
    }

    public String[] getCurrentUserRoles(HttpServletRequest httpRequest) throws IOException {
        // Only these five role names are probed, through the container's isUserInRole, so no other
        // role can appear in the result. For a user in JazzUsers and JazzProjectAdmins, the result
        // holds those two names in HashSet order rather than in this array's order.
        String roleNames[] = {JAZZ_ADMINS, "JazzDWAdmins", "JazzGuests", "JazzUsers", JAZZ_PROJECT_ADMINS}; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
        Set<String> roles = new HashSet<String>(roleNames.length);

        for (String role : roleNames) {
            if (httpRequest.isUserInRole(role))
                roles.add(role);
        }
        // Returns an empty array, not null, when the user holds none of the probed roles.
        return roles.toArray(new String[0]);
    }

    public String getCurrentUser(HttpContext httpContext) throws IOException {
	    return null;
    }

    /**
     * Depends on a current LPAServiceContext. The authenticated contributor handle is fetched as a
     * full item before the contributor service maps it to a URI.
     */
    public String getCurrentUser() throws IOException {

        String userUri = null;
        LPAServiceContext serviceContext = LPAServiceContext.getCurrent();
        AbstractService context = serviceContext.getContext();
        IContributorHandle ch = serviceContext.getContext().getAuthenticatedContributor();
        try {
            IContributor contributor = getContributorFor(ch, context);
            userUri = ((IContributorService) context.getService(IContributorService.class)).getURIForContributor(contributor);
        } catch (TeamRepositoryException e) {
            // some sort of error - so just return null
        }

        return userUri;
    }

    /*
     * Get an IContributor from the repository
     */
    protected IContributor getContributorFor(IContributorHandle handle, AbstractService context) throws TeamRepositoryException {
        IRepositoryItemService items = (IRepositoryItemService) context.getService(IRepositoryItemService.class);
        // The cast assumes the handle refers to a contributor item.
        IContributor c = (IContributor) items.fetchItem(handle, IRepositoryItemService.COMPLETE);
        return c;
    }

    public UserEntry getUserEntry(final String userUri, AbstractService context) throws IOException {
        // A one-element array lets the anonymous response processor pass its result out, because a
        // local variable it captures must be effectively final.
        final UserEntry[] userEntryArray = new UserEntry[1];
        try{

            final IAuthenticatingClientService authenticatingClientService = (IAuthenticatingClientService) context
            .getService(IAuthenticatingClientService.class);

            // URI.create throws an unchecked IllegalArgumentException for a malformed string. The
            // host, port and scheme of the parsed URI address the request, and a URI without an
            // explicit port gives -1.
            URI uri = URI.create(userUri);
            final JfsGet method = new JfsGet(userUri, "application/xml"); //$NON-NLS-1$
            HttpHost host = new HttpHost(uri.getHost(), uri.getPort(), uri.getScheme());
            // The processor stores the handler's UserEntry in the array; if it is never called,
            // the method returns null.
            authenticatingClientService.send(host, method, true, new IResponseProcessor() {

                @Override
                public void processResponse(HttpResponse response) 
                        throws IOException, TeamRepositoryException {

                    userEntryArray[0] = _userEntryHandler.handleResponse(response);
                }
            });
        } catch (URISyntaxException e) {
            // URI failures and repository failures are both reported with the same localized
            // message, with the user URI bound into it.
            throw new HttpInternalServerErrorException(NLS.bind(Messages.getServerString("JfsUserClient.InvalidUserUri"), //$NON-NLS-1$
                    userUri), e);

        }  catch (TeamRepositoryException e) {
            throw new HttpInternalServerErrorException(NLS.bind(Messages.getServerString("JfsUserClient.InvalidUserUri"), //$NON-NLS-1$
                    userUri), e);

        }
        return userEntryArray[0];
    }

    /**
     * Unlike getUserEntry, this sends through the context's internal HTTP client and asks for
     * RDF/XML rather than plain XML.
     */
    @SuppressWarnings("deprecation")
	public Model getUserModel(final String userUri) throws IOException {
    	LPAServiceContext serviceContext = LPAServiceContext.getCurrent();
    	IHttpClient client =  serviceContext.getInternalHttpClient();
    	HttpResponse response = null;
        try {
            final JfsGet get = new JfsGet(userUri, "application/rdf+xml"); //$NON-NLS-1$
            response = client.send(get);
            return _userModelHandler.handleResponse(response);
        } catch (URISyntaxException e) {
            throw new HttpInternalServerErrorException(NLS.bind(Messages.getServerString("JfsUserClient.InvalidUserUri"), userUri),e); //$NON-NLS-1$
        } catch (HttpException e) {
            throw new HttpInternalServerErrorException(NLS.bind(Messages.getServerString("JfsUserClient.InvalidUserUri"), userUri),e); //$NON-NLS-1$
    	} finally {
    	    // Runs even when send throws, in which case response is still null.
    	    HttpResponseUtil.finalize(response);
    	}
    }

    /**
     * If getCurrentUser returns null, that null is passed to getUserModel as the URI.
     */
    public Model getCurrentUserModel() throws IOException {
        String userUri = getCurrentUser();
        return getUserModel(userUri);
    }
}
