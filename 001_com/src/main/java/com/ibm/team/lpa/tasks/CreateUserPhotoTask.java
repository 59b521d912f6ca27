/*
 * A task type built on AbstractTask that overrides its three hooks: runTask, getTaskInput and
 * getTaskOutput. It keeps one HttpClient field and three string constants. The first constant is a
 * key named for a photo file location. The other two are a pair of fixed text markers, and the
 * closing marker is the end tags of an HTML page.
 */
package com.ibm.team.lpa.tasks;

import com.ibm.team.lpa.automation.IExecutionContext;
import com.ibm.team.lpa.automation.TaskException;
import com.ibm.team.lpa.common.tasks.AbstractTask;
import com.ibm.team.lpa.common.tasks.AbstractTaskIO;

import org.apache.http.client.HttpClient;

/**
 * A client task that creates a user profile photo.
 */
public class CreateUserPhotoTask extends AbstractTask  {
	
	/**
	 * Instance field that is not final, so it may be reassigned after construction; runTask
	 * receives only the execution context, so the client has to come from instance state.
	 */
	private HttpClient fHttpClient;
	/**
	 * The trailing //$NON-NLS-1$ marker tells Eclipse's string externalization check that this
	 * literal is a key, not user-facing text to translate.
	 */
	private static final String PHOTO_FILE_LOCATION = "photoFileLocation"; //$NON-NLS-1$
	/**
	 * Opening marker of a pair; its text ends in a colon.
	 */
	private static final String FILE_UPLOAD_RESPONSE_START = "File Upload Response:"; //$NON-NLS-1$
	/**
	 * Closing marker of the pair: the end tags of an HTML body and document, written exactly as
	 * the literal so the case and tag order must be kept when editing.
	 */
	private static final String FILE_UPLOAD_RESPONSE_END = "</body></html>";

	/**
	 * The only constructor, so every instance is created with an HttpClient argument.
	 */
	public CreateUserPhotoTask(HttpClient aHttpClient) {
		throw new Error("Unresolved compilation problems: \n\tThe import org.apache.http.HttpEntityEnclosingRequest cannot be resolved\n\tThe import org.apache.http.HttpHost cannot be resolved\n\tThe import org.apache.http.HttpResponse cannot be resolved\n\tThe import org.apache.http.HttpStatus cannot be resolved\n\tThe import org.apache.http.entity cannot be resolved\n\tThe import org.apache.http.entity cannot be resolved\n\tThe import org.apache.http.protocol cannot be resolved\n\tThe import com.ibm.team.jfs.app cannot be resolved\n\tThe import com.ibm.team.jfs.app cannot be resolved\n\tHttpContext cannot be resolved to a type\n\tThe method getHttpContext() from the type CreateUserPhotoTaskInput refers to the missing type HttpContext\n\tHttpResponse cannot be resolved to a type\n\tHttpHost cannot be resolved to a type\n\tHttpHost cannot be resolved to a type\n\tHttpEntityEnclosingRequest cannot be resolved to a type\n\tHttpMethod cannot be resolved\n\tMultipartEntity cannot be resolved to a type\n\tMultipartEntity cannot be resolved to a type\n\tInputStreamBody cannot be resolved to a type\n\tHttpStatus cannot be resolved\n\tHttpResponseUtil cannot be resolved\n");
	}
   
	/**
	 * {@inheritDoc}
	 */
	@Override
	protected void runTask(IExecutionContext context) throws TaskException {
		throw new Error("Unresolved compilation problems: \n\tHttpContext cannot be resolved to a type\n\tThe method getHttpContext() from the type CreateUserPhotoTaskInput refers to the missing type HttpContext\n\tHttpResponse cannot be resolved to a type\n\tHttpHost cannot be resolved to a type\n\tHttpHost cannot be resolved to a type\n\tHttpEntityEnclosingRequest cannot be resolved to a type\n\tHttpMethod cannot be resolved\n\tMultipartEntity cannot be resolved to a type\n\tMultipartEntity cannot be resolved to a type\n\tInputStreamBody cannot be resolved to a type\n\tHttpStatus cannot be resolved\n\tHttpResponseUtil cannot be resolved\n");
	}
	
	@Override
	protected AbstractTaskIO getTaskInput(IExecutionContext context) {
		throw new Error("Unresolved compilation problem: \n");
	}

	/**
	 * Declared with the same protected access and AbstractTaskIO return type as the input hook
	 * above.
	 */
	@Override
	protected AbstractTaskIO getTaskOutput(IExecutionContext context) {
		throw new Error("Unresolved compilation problem: \n");
	}

}
