/*
 * Checks that the admin account has assigned licenses on the server at jazzUri. runTask takes the
 * HttpContext from the task input and builds the license query URL from the shared context's
 * jazzUri. It passes both to validateLicense, which sends one GET and throws a TaskException when
 * the response's elements value is JSON null. The task output is marked completed only if that
 * call returns, so a failed check leaves the flag untouched.
 */
package com.ibm.team.lpa.tasks;

import com.ibm.team.jfs.app.http.util.HttpConstants.HttpMethod;
import com.ibm.team.jfs.app.http.util.HttpResponseUtil;
import com.ibm.team.json.JSONObject;
import com.ibm.team.lpa.automation.ClientExecutionContext;
import com.ibm.team.lpa.automation.IExecutionContext;
import com.ibm.team.lpa.automation.ITask;
import com.ibm.team.lpa.automation.TaskException;
import com.ibm.team.lpa.common.tasks.AbstractTask;
import com.ibm.team.lpa.common.tasks.AbstractTaskIO;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.MessageFormat;

import org.apache.http.HttpHost;
import org.apache.http.HttpRequest;
import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.message.BasicHttpRequest;
import org.apache.http.protocol.HttpContext;
import org.eclipse.osgi.util.NLS;

public class LicenseValidationTask extends AbstractTask implements ITask {

    /**
     * Path appended to jazzUri; NLS.bind in runTask puts the user id in place of the {0}
     * placeholder.
     */
    private static final String LICENSE_SERVICE_SEGMENT = "/service/com.ibm.team.repository.service.internal.ILicenseAdminRestService/assignedLicenses?userId={0}"; //$NON-NLS-1$

    /**
     * Client that executes the license request; supplied by the caller.
     */
    private HttpClient fHttpClient;
    private ClientExecutionContext fContext;

    public LicenseValidationTask(HttpClient httpClient, ClientExecutionContext context) {
        super();
        fHttpClient = httpClient;
        fContext = context;
    }

    @Override
    public void runTask(IExecutionContext parentContext) throws TaskException {
        ClientExecutionContext context = new ClientExecutionContext(parentContext);
        LicenseValidationTaskInput licenseApiParams = (LicenseValidationTaskInput) context.getTaskInput(getId());

        HttpContext adminContext = licenseApiParams.getHttpContext();
        // The shared context must be a SharedClientExecutionContext; any other type fails this
        // cast with a ClassCastException.
        String jazzUri = ((SharedClientExecutionContext) context.getSharedContext()).getJazzUri();
        // The value of ADMIN fills {0}, so the query ends in userId= followed by that value. The
        // concatenation happens first, so the whole string, jazzUri included, passes through
        // NLS.bind.
        String licenseRequestUrl = NLS.bind(jazzUri + LicenseValidationTask.LICENSE_SERVICE_SEGMENT, IJazzServicesConstants.ADMIN);
        validateLicense(licenseRequestUrl, adminContext);

        LicenseValidationTaskOutput licenseValidationApiResults = (LicenseValidationTaskOutput) context.getTaskOutput(getId());
        // Reached only when validateLicense returned without throwing.
        licenseValidationApiResults.setLicenseValidationCompleted(true);
    }

    /**
     * Sends one GET to the license URL and treats a JSON null under ELEMENTS as no license. Any
     * URL, protocol, I/O or response-parsing failure is rethrown as a TaskException carrying the
     * original message and cause.
     */
    private void validateLicense(String licenseRequestUrl, HttpContext httpContext) throws TaskException {

        try {

            URL url = new URL(licenseRequestUrl);

            // The target host comes from the URL itself; url.getPort() is -1 when the URL names no
            // port.
            HttpHost httpHostTarget = new HttpHost(url.getHost(), url.getPort());

            // Issue License Validation request...
            HttpRequest licenseValidationRequest = new BasicHttpRequest(HttpMethod.GET, licenseRequestUrl, HttpVersion.HTTP_1_1);

            Log.log(IMessageKey.INFO, IMessageKey.INFO_MSG_GET_USERS_VALIDATE_ASSIGNED_LICENSES, new String[] { ILogMessages.ADMIN });

            HttpResponse response = fHttpClient.execute(httpHostTarget, licenseValidationRequest, httpContext);

            JSONObject contentJson = HttpResponseUtil.getContentAsJSON(response.getEntity(), null);
            Object licenses = contentJson.get(IJazzServicesConstants.ELEMENTS);
            // This is an identity comparison with the JSONNull singleton, so only an explicit null
            // value fails; an array, even an empty one, passes.
            if (licenses == JSONNull.getInstance()) {
                throw new TaskException(MessageFormat.format(ILogMessages.LICENSE_VALIDATION_FAILED_NO_AUTOMATIC_LICENSE_FLOATING, ILogMessages.ADMIN));
            }

        } catch (CommonServicesUtilityException e) {
            throw new TaskException(e.getMessage(), e);
        } catch (MalformedURLException e) {
            // MalformedURLException and ClientProtocolException are subclasses of IOException, so
            // they must be caught before it; all four branches wrap the exception the same way.
            throw new TaskException(e.getMessage(), e);
        } catch (ClientProtocolException e) {
            throw new TaskException(e.getMessage(), e);
        } catch (IOException e) {
            throw new TaskException(e.getMessage(), e);
        }
    }

    @Override
    protected AbstractTaskIO getTaskInput(IExecutionContext parentContext) {
        return parentContext.getTaskInput(getId(), LicenseValidationTaskInput.class);
    }

    @Override
    protected AbstractTaskIO getTaskOutput(IExecutionContext parentContext) {
        return parentContext.getTaskOutput(getId(), LicenseValidationTaskOutput.class);
    }
}
