/*
 * Exposes license token operations over HTTP, delegating each one to the ILicenseTokenService
 * obtained through getService. GET requests list the registered providers, or report a provider's
 * status together with its free and used token counts as JSON. A PUT to the root dispatches on the
 * "action" parameter to checkout, checkin, renew or configureProvider. JSON bodies go through
 * writeResponse, which defaults to status 200. Errors in status lookups are reported inside the
 * JSON body rather than through the HTTP status.
 */
package com.ibm.team.repository.service.internal.license.token;

import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.json.JSONArray;
import com.ibm.team.repository.common.json.JSONObject;
import com.ibm.team.repository.common.transport.HttpUtil;
import com.ibm.team.repository.common.transport.ServerHttpUtil;
import com.ibm.team.repository.common.transport.internal.registry.OsgiServicesManager;
import com.ibm.team.repository.common.transport.internal.registry.ServiceConfiguration;
import com.ibm.team.repository.common.util.NLS;
import com.ibm.team.repository.service.ILicenseTokenProviderService;
import com.ibm.team.repository.service.ITokenCheckoutResult;
import com.ibm.team.repository.service.TokenLeaseNotFoundException;
import com.ibm.team.repository.service.internal.license.AbstractRestService;
import com.ibm.team.repository.service.internal.license.nls.Messages;

import java.io.IOException;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.eclipse.core.runtime.IStatus;

public class LicenseTokenRestService extends AbstractRestService implements ILicenseTokenRestService {
    private static Log LOGGER = LogFactory.getLog(LicenseTokenRestService.class);

    public static final String PROVIDER_URI = "provider"; //$NON-NLS-1$
    public static final String PROVIDER_CONFIG_URI = "provider-config"; //$NON-NLS-1$
    public static final String SERVICE_STATUS = "status"; //$NON-NLS-1$

    /**
     * Descriptors come from the registry's id map, which only holds entries with a service
     * descriptor, so the implementation class attribute can be read here. hasConfig is true only
     * when the service configuration for that class has at least one override. A failed lookup is
     * logged and leaves it false, so one bad provider does not break the whole listing.
     */
    protected JSONObject toJSON(LicenseTokenProviderServiceElementDescriptor desc) {
        JSONObject jObj = new JSONObject();
        String implClass = desc.getServiceExtensionElementDescriptor().getImplementationClassAttribute();

        jObj.put("name", desc.getName()); //$NON-NLS-1$
        jObj.put("description", desc.getDescription()); //$NON-NLS-1$
        jObj.put("implClass", implClass); //$NON-NLS-1$
        jObj.put("id", desc.getId()); //$NON-NLS-1$
        boolean hasConfig = false;
        try {
            ServiceConfiguration config =
                    OsgiServicesManager.INSTANCE.getServiceConfigurationForImplementation(implClass);
            if (config.getOverrides().size() > 0) {
                hasConfig = true;
            }
        } catch (Exception ex) {
            LOGGER.error("Could not obtain the service config for the token provider service", ex); //$NON-NLS-1$
        }
        jObj.put("hasConfig", hasConfig); //$NON-NLS-1$
        return jObj;
    }


    protected void writeResponse(JSONObject responseObj, HttpServletResponse response) throws IOException {
        writeResponse(responseObj, response, 200);
    }

    /**
     * The status and content type are set before the body is written, because they must be in
     * place before the response is committed. flushBuffer then sends everything written so far.
     */
    protected void writeResponse(JSONObject responseObj, HttpServletResponse response, int statusCode)
            throws IOException {
        response.setStatus(statusCode);
        ServerHttpUtil.setContentType(HttpUtil.MediaType.JSON, HttpUtil.CharsetEncoding.UTF8, response);

        responseObj.serialize(response.getWriter());
        response.flushBuffer();
    }

    /**
     * The status severity becomes the "code" field, so an OK status gives 0 and an error gives
     * IStatus.ERROR.
     */
    protected JSONObject toJSON(IStatus status) {
        return toJSON(status.getSeverity(), status.getMessage());
    }

    /**
     * Exceptions are reported with error severity and their own message text.
     */
    protected JSONObject toStatusJSON(Exception ex) {
        return toJSON(IStatus.ERROR, ex.getMessage());
    }

    protected JSONObject toJSON(int statusCode, String statusMessage) {
        JSONObject statusObj = new JSONObject();
        statusObj.put("code", statusCode); //$NON-NLS-1$
        statusObj.put("message", statusMessage); //$NON-NLS-1$
        return statusObj;
    }

    protected ILicenseTokenService getTokenService() {
        return (ILicenseTokenService) this.getService(ILicenseTokenService.class);
    }

    protected ILicenseTokenProviderService getConfiguredService() throws TeamRepositoryException {
        return getTokenService().getConfiguredProvider();
    }


    @GET
    @Path("/provider-configs")
    public void getProviderConfigs(String requestUri,
                                   HttpServletRequest request, HttpServletResponse response)
            throws IOException {

        // Each array element comes from toJSON(descriptor). configuredProviderId is null when no
        // provider has been set.
        ILicenseTokenService tokenService = (ILicenseTokenService) this.getService(ILicenseTokenService.class);
        LicenseTokenProviderServiceElementDescriptor[] descs = tokenService.getProviders();

        JSONArray array = new JSONArray(descs.length);

        for (LicenseTokenProviderServiceElementDescriptor desc : descs) {
            array.add(toJSON(desc));
        }
        JSONObject jObj = new JSONObject();
        jObj.put("licenseTokenProviders", array); //$NON-NLS-1$
        jObj.put("configuredProviderId", getTokenService().getConfiguredProviderId()); //$NON-NLS-1$

        writeResponse(jObj, response);
    }

    @GET
    @Path("/provider-status")
    public void getProviderStatus(String requestUri,
                                  HttpServletRequest request, HttpServletResponse response)
            throws IOException {
        String providerId = request.getParameter("providerId"); //$NON-NLS-1$

        // A missing or empty providerId throws IllegalArgumentException out of the handler instead
        // of producing a JSON error body.
        checkNotNullOrBlank("providerId", providerId); //$NON-NLS-1$

        JSONObject jObj = fetchProviderStatus(providerId);

        writeResponse(jObj, response);
    }

    private void checkNotNullOrBlank(String name, String value) {
        if (value == null || value.length() == 0) {
            throw new IllegalArgumentException(
                    String.format("The '%s' is required to perform the request", //$NON-NLS-1$
                            name));
        }

    }

    /**
     * A null or empty id gives an empty object, so GET / returns {} when no provider is
     * configured. For an unknown id, getProvider throws IllegalArgumentException before "provider"
     * is set, so only a localized errorMessage is returned. Token counts are added only when the
     * status is OK. For example, a provider whose status is a warning yields just "provider" and
     * "status". Every branch is still written with HTTP 200.
     */
    private JSONObject fetchProviderStatus(String providerId) {
        JSONObject jObj = new JSONObject();
        if (providerId != null && providerId.length() > 0) {
            try {
                ILicenseTokenProviderService providerSvc = getTokenService().getProvider(providerId);
                jObj.put("provider", providerId); //$NON-NLS-1$
                IStatus status = providerSvc.getStatus();
                if (status.isOK()) {
                    jObj.put("freeTokens", providerSvc.getFreeTokenCount()); //$NON-NLS-1$
                    jObj.put("usedTokens", providerSvc.getUsedTokenCount()); //$NON-NLS-1$
                }
                jObj.put("status", toJSON(status)); //$NON-NLS-1$
            } catch (IllegalArgumentException iaex) {
                jObj.put("errorMessage", //$NON-NLS-1$
                        NLS.bind(
                                Messages.getClientString("LicenseTokenService.serviceNotFound.error"), //$NON-NLS-1$
                                new String[] { providerId }));
            } catch (TeamRepositoryException ex) {
                this.getLog().error(ex.getMessage(), ex);
                jObj.put("errorMessage", ex.getMessage()); //$NON-NLS-1$
            }
        }
        return jObj;
    }

    @GET
    @Path("/")
    public void getConfiguredProviderComplete(String requestUri, HttpServletRequest request,
                                              HttpServletResponse response) throws IOException {
        JSONObject status = fetchProviderStatus(getTokenService().getConfiguredProviderId());
        writeResponse(status, response);
    }

    @PUT
    @Path("/")
    public void handleAction(String requestUri, HttpServletRequest request, HttpServletResponse response)
            throws TeamRepositoryException, IOException {
        // Action names are compared case-sensitively. A missing or unrecognised action gets 400
        // with no body.
        String action = request.getParameter("action"); //$NON-NLS-1$

        if ("checkout".equals(action)) //$NON-NLS-1$
        {
            checkout(request, response);
        } else if ("checkin".equals(action)) //$NON-NLS-1$
        {
            checkin(request, response);
        } else if ("renew".equals(action)) //$NON-NLS-1$
        {
            renew(request, response);
        } else if ("configureProvider".equals(action)) //$NON-NLS-1$
        {
            configureProvider(request, response);
        } else {
            sendError(HttpServletResponse.SC_BAD_REQUEST, response);
        }

    }

    /**
     * An unknown id makes setProviderId throw TeamRepositoryException, which propagates to the
     * caller. On success the reply is 200 with an empty body.
     */
    private void configureProvider(HttpServletRequest request, HttpServletResponse response)
            throws TeamRepositoryException, IOException {
        String providerId = request.getParameter("providerId"); //$NON-NLS-1$
        getTokenService().setProviderId(providerId);
        response.setStatus(HttpServletResponse.SC_OK);
        response.flushBuffer();
    }

    private void renew(HttpServletRequest request, HttpServletResponse response)
            throws IOException, TeamRepositoryException {
        String uuid = request.getParameter("uuid"); //$NON-NLS-1$
        try {
            // A lease the provider cannot find maps to 404. Other failures propagate as
            // TeamRepositoryException.
            long expiration = getTokenService().renewTokens(uuid);
            JSONObject jObj = new JSONObject();
            jObj.put("expiration", expiration); //$NON-NLS-1$
            jObj.put("uuid", uuid); //$NON-NLS-1$
            writeResponse(jObj, response);
        } catch (TokenLeaseNotFoundException ex) {
            sendError(HttpServletResponse.SC_NOT_FOUND, response);
        }
    }

    private void checkin(HttpServletRequest request, HttpServletResponse response)
            throws IOException, TeamRepositoryException {
        String uuid = request.getParameter("uuid"); //$NON-NLS-1$
        // A missing or empty uuid is rejected with 400 before the provider is called.
        if (uuid == null || "".equals(uuid)) //$NON-NLS-1$
        {
            sendError(HttpServletResponse.SC_BAD_REQUEST, response);
            return;
        }

        getTokenService().returnTokens(uuid);

        response.setStatus(HttpServletResponse.SC_OK);
        response.flushBuffer();
    }

    private void checkout(HttpServletRequest request, HttpServletResponse response)
            throws IOException, TeamRepositoryException {
        // A request needs both numTokens and a non-empty licenseId, or it gets 400. A non-numeric
        // numTokens makes parseInt throw NumberFormatException, which this method does not catch.
        String value = request.getParameter("numTokens"); //$NON-NLS-1$
        if (value != null) {
            int numTokens = Integer.parseInt(value);
            String licenseId = request.getParameter("licenseId"); //$NON-NLS-1$
            if (licenseId != null && licenseId.length() > 0) {
                // The application name and user id are passed as null. The service hands them on
                // only to providers that implement ILicenseTokenProviderService2.
                ITokenCheckoutResult lease =
                        getTokenService().checkoutTokens(numTokens, licenseId, null,
                                null);
                JSONObject jObj = new JSONObject();
                jObj.put("provider", getTokenService().getConfiguredProviderId()); //$NON-NLS-1$
                jObj.put("licenseId", licenseId); //$NON-NLS-1$
                jObj.put("numTokens", numTokens); //$NON-NLS-1$
                jObj.put("action", "checkout"); //$NON-NLS-1$ //$NON-NLS-2$
                jObj.put("uuid", response.encodeURL(lease.getUUID())); //$NON-NLS-1$
                jObj.put("expiration", lease.getExpiration()); //$NON-NLS-1$

                // The body comes from toJSON(lease, ...), with the provider id read again from
                // configuration at write time.
                writeResponse(
                        toJSON(lease, getTokenService().getConfiguredProviderId(), "checkout", numTokens, licenseId), //$NON-NLS-1$ 
                        response);
                return;
            }

        }
        sendError(HttpServletResponse.SC_BAD_REQUEST, response);

    }

    /**
     * Echoes the request parameters alongside the lease id and expiration, so a client can match
     * the reply to what it asked for.
     */
    private JSONObject toJSON(ITokenCheckoutResult result, String providerId, String action, int numTokens,
                              String licenseId) {
        JSONObject jObj = new JSONObject();
        jObj.put("uuid", result.getUUID()); //$NON-NLS-1$
        jObj.put("expiration", result.getExpiration()); //$NON-NLS-1$
        jObj.put("licenseId", licenseId); //$NON-NLS-1$
        jObj.put("numTokens", numTokens); //$NON-NLS-1$
        jObj.put("provider", providerId); //$NON-NLS-1$
        jObj.put("action", action); //$NON-NLS-1$
        return jObj;
    }

}
