/*
 * Checks that a user has at least one license assigned. runTask derives the license service URL
 * from the root services URL and the URL-encoded user id. validateLicense then sends a GET for it
 * as JSON using the input's HTTP context. It walks soapenv:Body, response, returnValue and values
 * in turn, and treats a non-empty values array as success. An empty or null array, or an I/O
 * failure, ends in a TaskException with a localized message.
 */
package com.ibm.team.lpa.tasks;

import com.ibm.team.jfs.app.http.util.HttpConstants;
import com.ibm.team.jfs.app.http.util.HttpResponseUtil;
import com.ibm.team.json.JSONArray;
import com.ibm.team.json.JSONObject;
import com.ibm.team.lpa.automation.ClientExecutionContext;
import com.ibm.team.lpa.automation.IExecutionContext;
import com.ibm.team.lpa.automation.ITask;
import com.ibm.team.lpa.automation.TaskException;
import com.ibm.team.lpa.common.tasks.AbstractTask;
import com.ibm.team.lpa.common.tasks.AbstractTaskIO;
import com.ibm.team.lpa.tasks.io.LicenseValidationTaskInput;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.net.URLEncoder;

import org.apache.http.HttpHost;
import org.apache.http.HttpRequest;
import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.client.HttpClient;
import org.apache.http.message.BasicHttpRequest;
import org.apache.http.protocol.HttpContext;
import org.eclipse.osgi.util.NLS;

/**
 * Validates a user's license state
 */
public class LicenseValidationTask extends AbstractTask implements ITask {
    /**
     * The {0} placeholder is filled by NLS.bind with the encoded user id, and the segment is
     * appended to the parent path of the root services URL.
     */
    private static final String LICENSE_SERVICE_SEGMENT =
            "/service/com.ibm.team.repository.service.internal.ILicenseAdminRestService/assignedLicenses?userId={0}";
    private final HttpClient fHttpClient;
    /**
     * Used only for its locales when building error messages.
     */
    private final ClientExecutionContext fContext;

    public LicenseValidationTask(HttpClient httpClient, ClientExecutionContext context) {
        fHttpClient = httpClient;
        fContext = context;
    }

    /**
     * @see com.ibm.team.lpa.automation.ITask#runTask(IExecutionContext)
     */
    public void runTask(IExecutionContext context) throws TaskException {
        LicenseValidationTaskInput input = new LicenseValidationTaskInput(context);

        HttpContext httpContext = input.getHttpContext();
        String jfsRsUrl = input.getJfsRootServicesUrl();
        String userId = input.getUserId();
        String userIdEnc = null;
        try {
            // URLEncoder turns spaces into "+" and escapes reserved characters, so "a b/c" becomes
            // "a+b%2Fc". UTF-8 is always available in Java, so the fallback only satisfies the
            // checked exception.
            userIdEnc = URLEncoder.encode(userId, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            userIdEnc = userId;
        }

        // Example: .../jts/rootservices is cut at the last "/" to .../jts, and the service segment
        // is appended to that.
        String licenseRequestUrl = jfsRsUrl.substring(0, jfsRsUrl.lastIndexOf("/")) + LICENSE_SERVICE_SEGMENT;
        licenseRequestUrl = NLS.bind(licenseRequestUrl, userIdEnc);

        validateLicense(licenseRequestUrl, httpContext);

    }

    /**
     * Succeeds by returning normally; every failure path throws TaskException.
     */
    private void validateLicense(String licenseRequestUrl, HttpContext httpContext) throws TaskException {
        // create request
        URI licenseUri = URI.create(licenseRequestUrl);
        HttpHost host = new HttpHost(licenseUri.getHost(), licenseUri.getPort(), licenseUri.getScheme());
        HttpRequest licenseRequest =
                new BasicHttpRequest(HttpConstants.HttpMethod.GET.name(), licenseUri.toString(), HttpVersion.HTTP_1_1);
        // Asks the service for a JSON body, which is parsed below.
        licenseRequest.setHeader("Accept", "text/json");

        HttpResponse licenseResponse = null;
        // Stays false unless a non-empty values array is found, which decides the check after the
        // finally block.
        boolean licenseFound = false;

        // execute the request
        try {
            licenseResponse = fHttpClient.execute(host, licenseRequest, httpContext);

            /*
             * { "soapenv:Body": { "response": { "returnValue": { "values": [ { "licenseExpDate": null, "licenseState":
             * 0, "displayName": "Reader", "licenseKey": "ipp_pvu_enterpris_float_reader_free", "licenseStartDate":
             * null } ] } } } }
             */

            JSONObject resp = JSONObject.parse(new InputStreamReader(licenseResponse.getEntity().getContent()));
            JSONObject body = (JSONObject) (resp.get("soapenv:Body"));
            JSONObject respObj = (JSONObject) (body.get("response"));
            JSONObject retVal = (JSONObject) (respObj.get("returnValue"));
            JSONArray values = (JSONArray) (retVal.get("values"));

            // A missing values entry and an empty array are treated the same: no license.
            if (values != null && values.size() > 0) {
                licenseFound = true;
            }

        } catch (IOException e) {
            throw new TaskException(Messages.getClientString("LicenseValidationTask.ERROR_FETCHING_LICENSES", fContext.getLocales()), e);
        } finally {
            // Finalizes the response before the license decision below, whether or not parsing
            // succeeded.
            HttpResponseUtil.finalize(licenseResponse);
        }

        // Checked after the finally block so that cleanup has already happened when this exception
        // is thrown.
        if (!licenseFound) {
            throw new TaskException(Messages.getClientString("LicenseValidationTask.NO_LICENSES_ASSIGNED", fContext.getLocales()));
        }
    }

    /**
     * 
     * @see com.ibm.team.lpa.common.tasks.AbstractTask#getTaskInput(com.ibm.team.lpa.automation.IExecutionContext)
     */
    protected AbstractTaskIO getTaskInput(IExecutionContext context) {
        return new LicenseValidationTaskInput(context);
    }

    /**
     * 
     * @see com.ibm.team.lpa.common.tasks.AbstractTask#getTaskOutput(com.ibm.team.lpa.automation.IExecutionContext)
     */
    protected AbstractTaskIO getTaskOutput(IExecutionContext context) {
        // This task publishes no output object; success is signalled only by runTask returning
        // without throwing.
        return null;
    }
}
