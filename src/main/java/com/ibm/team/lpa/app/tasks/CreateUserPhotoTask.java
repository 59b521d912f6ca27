/*
 * Uploads a member photo and records the details that the server reports for the stored file.
 * runTask opens the photo URL and streams its content as a multipart part into a POST to the
 * upload URI. The request is sent through the injected IHttpClient. The whole reply body is read
 * into a string, and the comma-separated record between the start and end markers is split into
 * location, size, content type and checksum. These values are written to CreateUserPhotoTaskOutput
 * only when exactly four fields are found. The response is released in finally on every path.
 */
package com.ibm.team.lpa.app.tasks;

import com.ibm.team.jfs.app.http.util.HttpResponseUtil;
import com.ibm.team.lpa.app.tasks.io.CreateUserPhotoTaskInput;
import com.ibm.team.lpa.app.tasks.io.CreateUserPhotoTaskOutput;
import com.ibm.team.lpa.automation.IExecutionContext;
import com.ibm.team.lpa.automation.TaskException;
import com.ibm.team.lpa.common.http.clients.IHttpClient;
import com.ibm.team.lpa.common.tasks.AbstractTask;
import com.ibm.team.lpa.common.tasks.AbstractTaskIO;
import com.ibm.team.lpa.common.tasks.io.CreateUserTaskOutput;

import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URI;
import java.net.URL;
import java.net.URLConnection;

import org.apache.http.HttpException;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.MultipartEntityBuilder;
import org.apache.http.entity.mime.content.InputStreamBody;

/**
 * Post a member photo to the photo upload endpoint.
 * 
 */
public class CreateUserPhotoTask extends AbstractTask {

	/**
	 * This is the multipart part name under which the photo bytes are posted.
	 */
	private static final String PHOTO_FILE_LOCATION = "photoFileLocation"; //$NON-NLS-1$
	private final IHttpClient fHttpClient;
	/**
	 * The start and end markers delimit the data record inside the reply body.
	 */
	private static final String FILE_UPLOAD_RESPONSE_START = "File Upload Response:"; //$NON-NLS-1$
	private static final String FILE_UPLOAD_RESPONSE_END = "</body></html>"; //$NON-NLS-1$

	/**
	 * 
	 * Constructor
	 * 
	 * @param httpClient the http client wrapper
	 */
	public CreateUserPhotoTask(IHttpClient httpClient) {
		fHttpClient = httpClient;
	}

	@Override
	protected void runTask(IExecutionContext context) throws TaskException {
		CreateUserPhotoTaskInput input = new CreateUserPhotoTaskInput(context);
		URL photoLocation = input.getMemberPhotoUrl();
		URI photoPostUri = input.getPostMemberPhotoUri();
		// The response starts as null so the finally block can release it even when sending fails
		// before one is received.
		HttpResponse createPhotoResponse = null;
		try {
			HttpPost req = createPostRequest(photoPostUri.toString());
			URLConnection urlConnection = photoLocation.openConnection();
			MultipartEntityBuilder entityBuilder = MultipartEntityBuilder.create();
			// The part's file name comes from URL.getFile, which is the URL's path plus any query
			// string.
			entityBuilder.addPart(PHOTO_FILE_LOCATION, new InputStreamBody(urlConnection.getInputStream(), photoLocation.getFile()));
			req.setEntity(entityBuilder.build());
			req.setHeader("Accept", "text/json"); //$NON-NLS-1$ //$NON-NLS-2$
			createPhotoResponse = fHttpClient.send(req);	
			int sc = createPhotoResponse.getStatusLine().getStatusCode();
			if (sc != 200) {
			    handleError(req, createPhotoResponse, context);
			}
			
			 // read the response and parse the useful data
			InputStreamReader reader = new InputStreamReader(createPhotoResponse.getEntity().getContent());
			// The reader names no charset, so the body is decoded with the platform default. It is
			// collected in chunks of up to 1000 chars until read returns -1.
			StringBuilder responseBuilder = new StringBuilder();
			int len = 0;
			char[] buf = new char[1000];
			while ((len = reader.read(buf)) != -1) {
				responseBuilder.append(buf, 0, len);
			}
			// the data sits between FILE_UPLOAD_RESPONSE_START and FILE_UPLOAD_RESPONSE_END
			// as <LOCATION>,<SIZE>,<TYPE>,<CHECKSUM>
			if (responseBuilder.length() != 0) {
				// Take a body containing "File Upload
				// Response:/p/a.jpg,2048,image/jpeg,ab12</body></html>". startIndex moves past the
				// marker and the substring becomes "/p/a.jpg,2048,image/jpeg,ab12", which splits
				// into four fields. The substring needs the end marker to come after the start
				// marker's text.
				int startIndex = responseBuilder.indexOf(FILE_UPLOAD_RESPONSE_START);
			    int endIndex = responseBuilder.indexOf(FILE_UPLOAD_RESPONSE_END);
				if (startIndex >= 0 && endIndex >= 0) {
				    startIndex += FILE_UPLOAD_RESPONSE_START.length();
				    String subtr = responseBuilder.toString().substring(startIndex, endIndex);
				    String[] parts = subtr.split(",");
				    // split drops trailing empty strings, so "a,b,c," yields three parts and
				    // nothing is written. The fields are also not trimmed.
				    if(parts.length == 4){
				        CreateUserPhotoTaskOutput output = new CreateUserPhotoTaskOutput(context);
				        output.setPhotoLocation(parts[0]);
				        output.setPhotoSize(parts[1]);
				        output.setPhotoContentType(parts[2]);
				        output.setPhotoChecksum(parts[3]);
				    }
				}
			}
		} catch (IOException e) {
			// Failures while opening, reading or sending reach the caller as a TaskException.
			throw new TaskException(e);
		} catch (HttpException e) {
			throw new TaskException(e);
        } finally {
            // The response is released on success, on error status and on exception alike.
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
