/*
 * Declares JfsTaskStatusStorage, an ITaskStatusStorage built from an HttpParams and an
 * HttpContext. It keeps those, an HttpResponse and a TaskStatusStorageClient in private fields
 * reached through private setter and getter pairs, and getResponse is the only public accessor.
 * Its public operations name a task by a uri string. createNewTask returns a String, the step
 * methods also take an int taskNumber, and the finish methods take a long time with result and
 * message strings. Every constructor and method body here throws java.lang.Error when entered, so
 * no instance is produced and no call returns normally.
 */
package com.ibm.team.lpa.common.jfs.resources;

import com.ibm.team.json.JSONObject;
import com.ibm.team.lpa.automation.ITaskStatusStorage;
import com.ibm.team.lpa.automation.TaskException;
import com.ibm.team.lpa.automation.taskstorage.TaskStatus;
import com.ibm.team.lpa.common.jfs.clients.TaskStatusStorageClient;

import java.io.IOException;
import java.util.Calendar;

import unnamed.HttpContext;
import unnamed.HttpException;
import unnamed.HttpParams;
import unnamed.HttpResponse;

public class JfsTaskStatusStorage implements ITaskStatusStorage {

	/**
	 * Private compile-time constant holding the four-character text "null".
	 */
	private static final String STRING_NULL = "null";
	
	/**
	 * Package-private rather than private, so other classes in
	 * com.ibm.team.lpa.common.jfs.resources can read this prefix as well.
	 */
	static final String JOB = "Job_";
	
	/**
	 * The three HTTP-typed fields are private, and only the response has a public getter. Code
	 * outside the class cannot read the context or parameters back.
	 */
	private HttpContext fContext;
	private HttpParams fParams;
	private HttpResponse fResponse;
	
	/**
	 * Typed with the imported TaskStatusStorageClient, and reached only through the private
	 * setClient and getClient below.
	 */
	private TaskStatusStorageClient fClient;
	
	/**
	 * Takes the parameters first and the context second. Unlike the task operations, it declares
	 * no checked exception, so an Error is the only way construction can end abruptly.
	 */
	public JfsTaskStatusStorage(HttpParams params, HttpContext aContext)
	{
		throw new Error("Unresolved compilation problems: \n\tThe import org.apache.http.HttpException cannot be resolved\n\tThe import org.apache.http.HttpResponse cannot be resolved\n\tThe import org.apache.http.params cannot be resolved\n\tThe import org.apache.http.protocol cannot be resolved\n\tHttpContext cannot be resolved to a type\n\tHttpParams cannot be resolved to a type\n\tHttpResponse cannot be resolved to a type\n\tHttpParams cannot be resolved to a type\n\tHttpContext cannot be resolved to a type\n\tHttpResponse cannot be resolved to a type\n\tHttpResponse cannot be resolved to a type\n\tHttpResponse cannot be resolved to a type\n\tHttpResponse cannot be resolved to a type\n\tHttpContext cannot be resolved to a type\n\tHttpContext cannot be resolved to a type\n\tHttpContext cannot be resolved to a type\n\tHttpContext cannot be resolved to a type\n\tHttpParams cannot be resolved to a type\n\tHttpParams cannot be resolved to a type\n\tHttpParams cannot be resolved to a type\n\tHttpParams cannot be resolved to a type\n\tThe method getParams() from the type JfsTaskStatusStorage refers to the missing type HttpParams\n\tThe method getContext() from the type JfsTaskStatusStorage refers to the missing type HttpContext\n\tHttpException cannot be resolved to a type\n\tThe method getParams() from the type JfsTaskStatusStorage refers to the missing type HttpParams\n\tThe method getContext() from the type JfsTaskStatusStorage refers to the missing type HttpContext\n\tHttpException cannot be resolved to a type\n\tThe method getParams() from the type JfsTaskStatusStorage refers to the missing type HttpParams\n\tThe method getContext() from the type JfsTaskStatusStorage refers to the missing type HttpContext\n\tHttpException cannot be resolved to a type\n\tThe method getParams() from the type JfsTaskStatusStorage refers to the missing type HttpParams\n\tThe method getContext() from the type JfsTaskStatusStorage refers to the missing type HttpContext\n\tHttpException cannot be resolved to a type\n\tThe method getParams() from the type JfsTaskStatusStorage refers to the missing type HttpParams\n\tThe method getContext() from the type JfsTaskStatusStorage refers to the missing type HttpContext\n\tHttpException cannot be resolved to a type\n\tThe method getParams() from the type JfsTaskStatusStorage refers to the missing type HttpParams\n\tThe method getContext() from the type JfsTaskStatusStorage refers to the missing type HttpContext\n\tHttpException cannot be resolved to a type\n\tThe method getParams() from the type JfsTaskStatusStorage refers to the missing type HttpParams\n\tThe method getContext() from the type JfsTaskStatusStorage refers to the missing type HttpContext\n\tHttpException cannot be resolved to a type\n\tThe method getParams() from the type JfsTaskStatusStorage refers to the missing type HttpParams\n\tThe method getContext() from the type JfsTaskStatusStorage refers to the missing type HttpContext\n\tHttpException cannot be resolved to a type\n\tThe method getParams() from the type JfsTaskStatusStorage refers to the missing type HttpParams\n\tThe method getContext() from the type JfsTaskStatusStorage refers to the missing type HttpContext\n\tHttpException cannot be resolved to a type\n\tThe method getParams() from the type JfsTaskStatusStorage refers to the missing type HttpParams\n\tThe method getContext() from the type JfsTaskStatusStorage refers to the missing type HttpContext\n\tHttpException cannot be resolved to a type\n\tThe method getParams() from the type JfsTaskStatusStorage refers to the missing type HttpParams\n\tThe method getContext() from the type JfsTaskStatusStorage refers to the missing type HttpContext\n\tHttpException cannot be resolved to a type\n\tThe method getParams() from the type JfsTaskStatusStorage refers to the missing type HttpParams\n\tThe method getContext() from the type JfsTaskStatusStorage refers to the missing type HttpContext\n\tHttpException cannot be resolved to a type\n\tThe method getParams() from the type JfsTaskStatusStorage refers to the missing type HttpParams\n\tThe method getContext() from the type JfsTaskStatusStorage refers to the missing type HttpContext\n\tHttpException cannot be resolved to a type\n\tHttpException cannot be resolved to a type\n\tThe method getParams() from the type JfsTaskStatusStorage refers to the missing type HttpParams\n\tThe method getContext() from the type JfsTaskStatusStorage refers to the missing type HttpContext\n");
	}

    private void setClient(TaskStatusStorageClient aClient) 
    {
    	throw new Error("Unresolved compilation problem: \n");
    }

	private TaskStatusStorageClient getClient() 
	{
		throw new Error("Unresolved compilation problem: \n");
	}

	/**
	 * The parameter is spelled aReponse. Any rename must update each use inside the body as well.
	 */
	private void setResponse(HttpResponse aReponse) 
	{
		throw new Error("Unresolved compilation problems: \n\tHttpResponse cannot be resolved to a type\n\tHttpResponse cannot be resolved to a type\n");
	}
	
	/**
	 * Public, while every other accessor pair here is private. It is the only route to the stored
	 * response from outside.
	 */
	public HttpResponse getResponse()
	{
		throw new Error("Unresolved compilation problems: \n\tHttpResponse cannot be resolved to a type\n\tHttpResponse cannot be resolved to a type\n");
	}
		
	private void setContext(HttpContext aContext)
	{
		throw new Error("Unresolved compilation problems: \n\tHttpContext cannot be resolved to a type\n\tHttpContext cannot be resolved to a type\n");
	}
	
	private HttpContext getContext()
	{
		throw new Error("Unresolved compilation problems: \n\tHttpContext cannot be resolved to a type\n\tHttpContext cannot be resolved to a type\n");
	}

	private void setParams(HttpParams params)
	{
		throw new Error("Unresolved compilation problems: \n\tHttpParams cannot be resolved to a type\n\tHttpParams cannot be resolved to a type\n");
	}
	
	private HttpParams getParams()
	{
		throw new Error("Unresolved compilation problems: \n\tHttpParams cannot be resolved to a type\n\tHttpParams cannot be resolved to a type\n");
	}
	
    /**
     * Declares TaskException, which every public task operation here declares except
     * getTaskAsJSON, so callers must catch or rethrow it.
     */
    public void addNewSubTask(String uri, String name) throws TaskException {
        throw new Error("Unresolved compilation problems: \n\tThe method getParams() from the type JfsTaskStatusStorage refers to the missing type HttpParams\n\tThe method getContext() from the type JfsTaskStatusStorage refers to the missing type HttpContext\n\tHttpException cannot be resolved to a type\n");
    }

    /**
     * Returns a String and takes the start time as a Calendar. The finish methods instead take
     * time as a long, so callers work with both forms.
     */
    public String createNewTask(String name, Calendar time) throws TaskException {
        throw new Error("Unresolved compilation problems: \n\tThe method getParams() from the type JfsTaskStatusStorage refers to the missing type HttpParams\n\tThe method getContext() from the type JfsTaskStatusStorage refers to the missing type HttpContext\n\tHttpException cannot be resolved to a type\n");
    }
    
    /**
     * The success, error and cancel step variants share one signature: uri, step number, long
     * time, result and message. They differ only in which outcome the method name records.
     */
    public void stepFinishedWithSuccess(String uri, int taskNumber, long time, String result, String resultMsg) throws TaskException {
        throw new Error("Unresolved compilation problems: \n\tThe method getParams() from the type JfsTaskStatusStorage refers to the missing type HttpParams\n\tThe method getContext() from the type JfsTaskStatusStorage refers to the missing type HttpContext\n\tHttpException cannot be resolved to a type\n");
    }

    public void stepFinishedWithError(String uri, int taskNumber, long time, String result, String resultMsg) throws TaskException {
        throw new Error("Unresolved compilation problems: \n\tThe method getParams() from the type JfsTaskStatusStorage refers to the missing type HttpParams\n\tThe method getContext() from the type JfsTaskStatusStorage refers to the missing type HttpContext\n\tHttpException cannot be resolved to a type\n");
    }

    public void stepFinishedWithCancel(String uri, int taskNumber, long time, String result, String resultMsg) throws TaskException {
        throw new Error("Unresolved compilation problems: \n\tThe method getParams() from the type JfsTaskStatusStorage refers to the missing type HttpParams\n\tThe method getContext() from the type JfsTaskStatusStorage refers to the missing type HttpContext\n\tHttpException cannot be resolved to a type\n");
    }
    
    /**
     * Takes a Calendar for the time, like createNewTask, rather than the long used when a step
     * finishes.
     */
    public void startStep(String uri, int taskNumber, Calendar time) throws TaskException {
        throw new Error("Unresolved compilation problems: \n\tThe method getParams() from the type JfsTaskStatusStorage refers to the missing type HttpParams\n\tThe method getContext() from the type JfsTaskStatusStorage refers to the missing type HttpContext\n\tHttpException cannot be resolved to a type\n");
    }

    /**
     * Changes only the result string of the task named by uri. No time or message is passed,
     * unlike the updateStatusFinished methods.
     */
    public void updateResult(String uri, String result) throws TaskException {
        throw new Error("Unresolved compilation problems: \n\tThe method getParams() from the type JfsTaskStatusStorage refers to the missing type HttpParams\n\tThe method getContext() from the type JfsTaskStatusStorage refers to the missing type HttpContext\n\tHttpException cannot be resolved to a type\n");
    }

    /**
     * The task-level finish variants mirror the step-level ones without a taskNumber argument.
     */
    public void updateStatusFinishedWithCancel(String uri, long time, String result, String resultMsg) throws TaskException {
        throw new Error("Unresolved compilation problems: \n\tThe method getParams() from the type JfsTaskStatusStorage refers to the missing type HttpParams\n\tThe method getContext() from the type JfsTaskStatusStorage refers to the missing type HttpContext\n\tHttpException cannot be resolved to a type\n");
    }

    public void updateStatusFinishedWithError(String uri, long time, String result, String resultMsg) throws TaskException {
        throw new Error("Unresolved compilation problems: \n\tThe method getParams() from the type JfsTaskStatusStorage refers to the missing type HttpParams\n\tThe method getContext() from the type JfsTaskStatusStorage refers to the missing type HttpContext\n\tHttpException cannot be resolved to a type\n");
    }

    public void updateStatusFinishedWithSuccess(String uri, long time, String result, String resultMsg) throws TaskException {
        throw new Error("Unresolved compilation problems: \n\tThe method getParams() from the type JfsTaskStatusStorage refers to the missing type HttpParams\n\tThe method getContext() from the type JfsTaskStatusStorage refers to the missing type HttpContext\n\tHttpException cannot be resolved to a type\n");
    }

    /**
     * The only public task operation that returns a TaskStatus object rather than void or a
     * String.
     */
    public TaskStatus getTaskStatus(String uri) throws TaskException {
        throw new Error("Unresolved compilation problems: \n\tThe method getParams() from the type JfsTaskStatusStorage refers to the missing type HttpParams\n\tThe method getContext() from the type JfsTaskStatusStorage refers to the missing type HttpContext\n\tHttpException cannot be resolved to a type\n");
    }

    /**
     * Counterpart of updateResult for the message string. Both take only the uri and one text
     * value.
     */
    public void updateResultMessage(String uri, String resultMsg) throws TaskException {
        throw new Error("Unresolved compilation problems: \n\tThe method getParams() from the type JfsTaskStatusStorage refers to the missing type HttpParams\n\tThe method getContext() from the type JfsTaskStatusStorage refers to the missing type HttpContext\n\tHttpException cannot be resolved to a type\n");
    }

    public void updateStepResult(String uri, int taskNumber, String result) throws TaskException {
        throw new Error("Unresolved compilation problems: \n\tThe method getParams() from the type JfsTaskStatusStorage refers to the missing type HttpParams\n\tThe method getContext() from the type JfsTaskStatusStorage refers to the missing type HttpContext\n\tHttpException cannot be resolved to a type\n");
    }

    /**
     * The last parameter is named result, but this variant pairs with updateStepResult for the
     * message field.
     */
    public void updateStepResultMessage(String uri, int taskNumber, String result) throws TaskException {
        throw new Error("Unresolved compilation problems: \n\tThe method getParams() from the type JfsTaskStatusStorage refers to the missing type HttpParams\n\tThe method getContext() from the type JfsTaskStatusStorage refers to the missing type HttpContext\n\tHttpException cannot be resolved to a type\n");
    }

	/**
	 * Unlike the other public task methods, declares IOException and HttpException instead of
	 * TaskException. Callers therefore handle transport exceptions themselves.
	 */
	public JSONObject getTaskAsJSON(String uri) throws IOException, HttpException {
		throw new Error("Unresolved compilation problems: \n\tHttpException cannot be resolved to a type\n\tThe method getParams() from the type JfsTaskStatusStorage refers to the missing type HttpParams\n\tThe method getContext() from the type JfsTaskStatusStorage refers to the missing type HttpContext\n");
	}
	
    private String newJobId()
    {
    	throw new Error("Unresolved compilation problem: \n");
    }
    
    /**
     * TaskStatusResource has no import, so it resolves to a type in this same package.
     */
    private TaskStatus toTaskStatus(TaskStatusResource r)
    {
    	throw new Error("Unresolved compilation problem: \n");
    }
    
	private String getMassagedValue(String originalValue)
	{
		throw new Error("Unresolved compilation problem: \n");
	}

}
