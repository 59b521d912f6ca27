/*
 * Uploads a member photo. The image is read from a source URL and sent as a multipart POST, then
 * the server's HTML-wrapped reply is scanned for a comma-separated upload result. When the reply
 * holds both markers and exactly four fields between them, those fields are stored in the task
 * output as the photo's location, size, content type and checksum. In every other case no output
 * is set. The response is released in finally.
 */
package com.ibm.team.lpa.tasks;

import com.ibm.team.jfs.app.http.util.HttpConstants;
import com.ibm.team.jfs.app.http.util.HttpResponseUtil;
import com.ibm.team.lpa.automation.IExecutionContext;
import com.ibm.team.lpa.automation.TaskException;
import com.ibm.team.lpa.common.tasks.AbstractTask;
import com.ibm.team.lpa.common.tasks.AbstractTaskIO;
import com.ibm.team.lpa.common.tasks.io.CreateUserTaskOutput;
import com.ibm.team.lpa.tasks.io.CreateUserPhotoTaskInput;
import com.ibm.team.lpa.tasks.io.CreateUserPhotoTaskOutput;

import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URI;
import java.net.URL;
import java.net.URLConnection;

import org.apache.http.HttpEntityEnclosingRequest;
import org.apache.http.HttpHost;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.InputStreamBody;
import org.apache.http.protocol.HttpContext;

public class CreateUserPhotoTask extends AbstractTask {

    /**
     * This is the multipart part name. The next two constants bracket the upload result inside the
     * reply text.
     */
    private static final String PHOTO_FILE_LOCATION = "photoFileLocation"; //$NON-NLS-1$
    private static final String FILE_UPLOAD_RESPONSE_START = "File Upload Response:"; //$NON-NLS-1$
    private static final String FILE_UPLOAD_RESPONSE_END = "</body></html>"; //$NON-NLS-1$
    private final HttpClient fHttpClient;

    public CreateUserPhotoTask(HttpClient httpClient) {
        fHttpClient = httpClient;
    }

    @Override
    protected void runTask(IExecutionContext context) throws TaskException {
        CreateUserPhotoTaskInput input = new CreateUserPhotoTaskInput(context);
        HttpContext httpContext = input.getHttpContext();
        URL photoLocation = input.getMemberPhotoUrl();
        URI photoPostUri = input.getPostMemberPhotoUri();
        HttpResponse createPhotoResponse = null;

        try {
            HttpHost host = new HttpHost(photoPostUri.getHost(), photoPostUri.getPort(), photoPostUri.getScheme());
            HttpEntityEnclosingRequest req = createEntityEnclosingRequest(HttpConstants.HttpMethod.POST.name(), photoPostUri.toString(), context);
            addPreventCSRFHeader(req);
            URLConnection urlConnection = photoLocation.openConnection();
            MultipartEntity entity = new MultipartEntity();
            // The photo streams from the URL connection into a single part. URL.getFile gives the
            // path plus any query, which serves as the part's file name.
            entity.addPart(PHOTO_FILE_LOCATION, new InputStreamBody(urlConnection.getInputStream(), photoLocation.getFile()));
            req.setEntity(entity);
            req.setHeader("Accept", "text/json"); //$NON-NLS-1$ //$NON-NLS-2$

            createPhotoResponse = fHttpClient.execute(host, req, httpContext);
            int sc = createPhotoResponse.getStatusLine().getStatusCode();

            if (sc != HttpStatus.SC_OK) {
                handleError(req, createPhotoResponse, context);
            }

            // No charset is given, so the reply is decoded with the platform default encoding.
            InputStreamReader reader = new InputStreamReader(createPhotoResponse.getEntity().getContent());

            StringBuilder responseText = new StringBuilder();
            int len = 0;
            // The whole body is read into responseText in chunks of up to 1000 chars; read returns
            // -1 at the end.
            char[] buf = new char[1000];

            while ((len = reader.read(buf)) != -1) {
                responseText.append(buf, 0, len);
            }

            if (responseText.length() != 0) {
                int startIndex = responseText.indexOf(FILE_UPLOAD_RESPONSE_START);
                int endIndex = responseText.indexOf(FILE_UPLOAD_RESPONSE_END);

                // Both markers must be present. The text from just after the start marker up to
                // the end marker is taken. For example, "File Upload
                // Response:/p/1,2048,image/png,abc</body></html>" gives "/p/1,2048,image/png,abc".
                if (startIndex >= 0 && endIndex >= 0 ) {
                    startIndex += FILE_UPLOAD_RESPONSE_START.length();
                    String subtr = responseText.toString().substring(startIndex, endIndex);
                    String[] parts = subtr.split(","); //$NON-NLS-1$
                    // Any other field count, such as one produced by a comma inside a value,
                    // leaves the output unset without an error.
                    if (parts.length == 4) {
                        CreateUserPhotoTaskOutput output = new CreateUserPhotoTaskOutput(context);
                        // subtr returns 4 parts in the following order: photoLocation, photoSize, photoContentType and photoChecksum
                        output.setPhotoLocation(parts[0]);
                        output.setPhotoSize(parts[1]);
                        output.setPhotoContentType(parts[2]);
                        output.setPhotoChecksum(parts[3]);
                    }
                }
            }

        } catch (IOException e) {
            // A failure while reading the source, sending the request or reading the reply reaches
            // callers as a TaskException.
            throw new TaskException(e);
        } finally {
            HttpResponseUtil.finalize(createPhotoResponse);
        }
    }

    @Override
    protected AbstractTaskIO getTaskInput(IExecutionContext context) {
        return new CreateUserPhotoTaskInput(context);
    }

    @Override
    protected AbstractTaskIO getTaskOutput(IExecutionContext context) {
        return new CreateUserTaskOutput(context);
    }
}
