/*
 * Declares a client, extending AbstractResourceClient, and a nested ResponseHandler that is typed
 * to yield TaskStatusResource values. Its public methods address a task by a String id, and a
 * subtask by id plus an int taskNumber, and each takes HttpParams and HttpContext arguments from
 * the imported unnamed package. Every constructor and method body, including the private doPost,
 * doPut and path helpers, throws java.lang.Error as soon as it is entered. As a result, neither
 * class can be constructed, no call returns a value, and nothing here sends a request or reads a
 * response.
 */
package com.ibm.team.lpa.common.jfs.clients;

import com.ibm.team.lpa.common.jfs.resources.TaskStatusResource;

import java.io.IOException;
import java.util.Calendar;

import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.ResponseHandler;

import unnamed.HttpContext;
import unnamed.HttpException;
import unnamed.HttpParams;
import unnamed.HttpResponse;

public class TaskStatusStorageClient extends AbstractResourceClient
{
    /**
     * Non-static inner class, so any instance needs an enclosing TaskStatusStorageClient. The
     * outer constructor always throws, so such an instance cannot be obtained through these
     * constructors.
     */
    protected class TaskStatusStorageResponseHandler implements ResponseHandler<TaskStatusResource>
    {
        /**
         * The constructor below throws before anything is written, so this field keeps its default
         * null on any path through this code.
         */
        protected String _resourceName;
        
        /**
         * Throws Error right away and ignores resourceName, so it assigns nothing.
         */
        public TaskStatusStorageResponseHandler (String resourceName)
        {
            throw new Error("Unresolved compilation problems: \n\tThe import org.apache.http.HttpException cannot be resolved\n\tThe import org.apache.http.HttpResponse cannot be resolved\n\tThe import org.apache.http.HttpStatus cannot be resolved\n\tThe import org.apache.http.params cannot be resolved\n\tThe import org.apache.http.protocol cannot be resolved\n\tThe import com.ibm.team.jfs.app cannot be resolved\n\tThe type TaskStatusStorageClient.TaskStatusStorageResponseHandler must implement the inherited abstract method ResponseHandler<TaskStatusResource>.handleResponse(HttpResponse)\n\tHttpResponse cannot be resolved to a type\n\tHttpStatus cannot be resolved\n\tHttpException cannot be resolved to a type\n\tHttpResponseUtil cannot be resolved\n\tHttpResponse cannot be resolved to a type\n\tHttpParams cannot be resolved to a type\n\tHttpContext cannot be resolved to a type\n\tHttpException cannot be resolved to a type\n\tHttpResponse cannot be resolved to a type\n\tHttpParams cannot be resolved to a type\n\tHttpContext cannot be resolved to a type\n\tHttpException cannot be resolved to a type\n\tHttpResponse cannot be resolved to a type\n\tHttpParams cannot be resolved to a type\n\tHttpContext cannot be resolved to a type\n\tHttpException cannot be resolved to a type\n\tHttpResponse cannot be resolved to a type\n\tHttpParams cannot be resolved to a type\n\tHttpContext cannot be resolved to a type\n\tHttpException cannot be resolved to a type\n\tHttpResponse cannot be resolved to a type\n\tHttpParams cannot be resolved to a type\n\tHttpContext cannot be resolved to a type\n\tHttpException cannot be resolved to a type\n\tHttpResponse cannot be resolved to a type\n\tHttpParams cannot be resolved to a type\n\tHttpContext cannot be resolved to a type\n\tHttpException cannot be resolved to a type\n\tHttpResponse cannot be resolved to a type\n\tHttpParams cannot be resolved to a type\n\tHttpContext cannot be resolved to a type\n\tHttpException cannot be resolved to a type\n\tHttpResponse cannot be resolved to a type\n\tHttpParams cannot be resolved to a type\n\tHttpContext cannot be resolved to a type\n\tHttpException cannot be resolved to a type\n\tHttpResponse cannot be resolved to a type\n\tHttpParams cannot be resolved to a type\n\tHttpContext cannot be resolved to a type\n\tHttpException cannot be resolved to a type\n\tHttpResponse cannot be resolved to a type\n\tHttpParams cannot be resolved to a type\n\tHttpContext cannot be resolved to a type\n\tHttpException cannot be resolved to a type\n\tHttpResponse cannot be resolved to a type\n\tHttpParams cannot be resolved to a type\n\tHttpContext cannot be resolved to a type\n\tHttpException cannot be resolved to a type\n\tHttpResponse cannot be resolved to a type\n\tHttpParams cannot be resolved to a type\n\tHttpContext cannot be resolved to a type\n\tHttpException cannot be resolved to a type\n\tHttpResponse cannot be resolved to a type\n\tHttpParams cannot be resolved to a type\n\tHttpContext cannot be resolved to a type\n\tHttpException cannot be resolved to a type\n\tHttpResponse cannot be resolved to a type\n\tHttpParams cannot be resolved to a type\n\tHttpContext cannot be resolved to a type\n\tHttpException cannot be resolved to a type\n\tHttpResponse cannot be resolved to a type\n\tHttpParams cannot be resolved to a type\n\tHttpContext cannot be resolved to a type\n\tHttpException cannot be resolved to a type\n\tHttpResponse cannot be resolved to a type\n\tHttpParams cannot be resolved to a type\n\tHttpContext cannot be resolved to a type\n\tHttpException cannot be resolved to a type\n\tHttpResponse cannot be resolved to a type\n\tHttpParams cannot be resolved to a type\n\tHttpContext cannot be resolved to a type\n\tHttpException cannot be resolved to a type\n\tHttpResponse cannot be resolved to a type\n\tHttpParams cannot be resolved to a type\n\tHttpContext cannot be resolved to a type\n\tHttpException cannot be resolved to a type\n\tHttpResponse cannot be resolved to a type\n\tHttpResponse cannot be resolved to a type\n\tHttpParams cannot be resolved to a type\n\tHttpContext cannot be resolved to a type\n\tHttpException cannot be resolved to a type\n\tHttpResponse cannot be resolved to a type\n");
        }
        
        /**
         * The declared ClientProtocolException and IOException match the ResponseHandler contract.
         * The body instead throws Error, which is unchecked and a sibling of Exception, so a
         * caller's catch for IOException or Exception will not intercept it.
         */
        public TaskStatusResource handleResponse (HttpResponse response) throws ClientProtocolException, IOException
        {
            throw new Error("Unresolved compilation problems: \n\tHttpResponse cannot be resolved to a type\n\tHttpStatus cannot be resolved\n\tHttpException cannot be resolved to a type\n\tHttpResponseUtil cannot be resolved\n");
        }
    } // class TaskStatusStorageResponseHandler

    /**
     * This is the class's only constructor, and every subclass constructor must chain to it, so
     * creating any instance of this type or a subclass ends in the Error below.
     */
    public TaskStatusStorageClient ()
    {
        // AbstractResourceClient's no-argument constructor runs to completion first, so whatever
        // it sets up happens before the Error on the next line is thrown.
        super();
        throw new Error("Unresolved compilation problems: \n\tThe import org.apache.http.HttpException cannot be resolved\n\tThe import org.apache.http.HttpResponse cannot be resolved\n\tThe import org.apache.http.HttpStatus cannot be resolved\n\tThe import org.apache.http.params cannot be resolved\n\tThe import org.apache.http.protocol cannot be resolved\n\tThe import com.ibm.team.jfs.app cannot be resolved\n\tThe type TaskStatusStorageClient.TaskStatusStorageResponseHandler must implement the inherited abstract method ResponseHandler<TaskStatusResource>.handleResponse(HttpResponse)\n\tHttpResponse cannot be resolved to a type\n\tHttpStatus cannot be resolved\n\tHttpException cannot be resolved to a type\n\tHttpResponseUtil cannot be resolved\n\tHttpResponse cannot be resolved to a type\n\tHttpParams cannot be resolved to a type\n\tHttpContext cannot be resolved to a type\n\tHttpException cannot be resolved to a type\n\tHttpResponse cannot be resolved to a type\n\tHttpParams cannot be resolved to a type\n\tHttpContext cannot be resolved to a type\n\tHttpException cannot be resolved to a type\n\tHttpResponse cannot be resolved to a type\n\tHttpParams cannot be resolved to a type\n\tHttpContext cannot be resolved to a type\n\tHttpException cannot be resolved to a type\n\tHttpResponse cannot be resolved to a type\n\tHttpParams cannot be resolved to a type\n\tHttpContext cannot be resolved to a type\n\tHttpException cannot be resolved to a type\n\tHttpResponse cannot be resolved to a type\n\tHttpParams cannot be resolved to a type\n\tHttpContext cannot be resolved to a type\n\tHttpException cannot be resolved to a type\n\tHttpResponse cannot be resolved to a type\n\tHttpParams cannot be resolved to a type\n\tHttpContext cannot be resolved to a type\n\tHttpException cannot be resolved to a type\n\tHttpResponse cannot be resolved to a type\n\tHttpParams cannot be resolved to a type\n\tHttpContext cannot be resolved to a type\n\tHttpException cannot be resolved to a type\n\tHttpResponse cannot be resolved to a type\n\tHttpParams cannot be resolved to a type\n\tHttpContext cannot be resolved to a type\n\tHttpException cannot be resolved to a type\n\tHttpResponse cannot be resolved to a type\n\tHttpParams cannot be resolved to a type\n\tHttpContext cannot be resolved to a type\n\tHttpException cannot be resolved to a type\n\tHttpResponse cannot be resolved to a type\n\tHttpParams cannot be resolved to a type\n\tHttpContext cannot be resolved to a type\n\tHttpException cannot be resolved to a type\n\tHttpResponse cannot be resolved to a type\n\tHttpParams cannot be resolved to a type\n\tHttpContext cannot be resolved to a type\n\tHttpException cannot be resolved to a type\n\tHttpResponse cannot be resolved to a type\n\tHttpParams cannot be resolved to a type\n\tHttpContext cannot be resolved to a type\n\tHttpException cannot be resolved to a type\n\tHttpResponse cannot be resolved to a type\n\tHttpParams cannot be resolved to a type\n\tHttpContext cannot be resolved to a type\n\tHttpException cannot be resolved to a type\n\tHttpResponse cannot be resolved to a type\n\tHttpParams cannot be resolved to a type\n\tHttpContext cannot be resolved to a type\n\tHttpException cannot be resolved to a type\n\tHttpResponse cannot be resolved to a type\n\tHttpParams cannot be resolved to a type\n\tHttpContext cannot be resolved to a type\n\tHttpException cannot be resolved to a type\n\tHttpResponse cannot be resolved to a type\n\tHttpParams cannot be resolved to a type\n\tHttpContext cannot be resolved to a type\n\tHttpException cannot be resolved to a type\n\tHttpResponse cannot be resolved to a type\n\tHttpParams cannot be resolved to a type\n\tHttpContext cannot be resolved to a type\n\tHttpException cannot be resolved to a type\n\tHttpResponse cannot be resolved to a type\n\tHttpParams cannot be resolved to a type\n\tHttpContext cannot be resolved to a type\n\tHttpException cannot be resolved to a type\n\tHttpResponse cannot be resolved to a type\n\tHttpResponse cannot be resolved to a type\n\tHttpParams cannot be resolved to a type\n\tHttpContext cannot be resolved to a type\n\tHttpException cannot be resolved to a type\n\tHttpResponse cannot be resolved to a type\n");
    }

    /**
     * This method and the two finishSubTaskWith variants below share one parameter list: id,
     * taskNumber, a long time, a result and a resultMsg. Each one throws Error regardless of the
     * values passed.
     */
    public HttpResponse finishSubTaskWithSuccess (String id, int taskNumber, long time, String result, String resultMsg, HttpParams params, HttpContext context)
            throws HttpException, IOException
    {
        throw new Error("Unresolved compilation problems: \n\tHttpResponse cannot be resolved to a type\n\tHttpParams cannot be resolved to a type\n\tHttpContext cannot be resolved to a type\n\tHttpException cannot be resolved to a type\n");
    }

    /**
     * Same parameter list as finishSubTaskWithSuccess. Null or empty strings make no difference,
     * because the body throws before reading any argument.
     */
    public HttpResponse finishSubTaskWithError (String id, int taskNumber, long time, String result, String resultMsg, HttpParams params, HttpContext context)
            throws HttpException, IOException
    {
        throw new Error("Unresolved compilation problems: \n\tHttpResponse cannot be resolved to a type\n\tHttpParams cannot be resolved to a type\n\tHttpContext cannot be resolved to a type\n\tHttpException cannot be resolved to a type\n");
    }

    /**
     * Completes the trio of finishSubTaskWith methods with the same parameters. It throws Error
     * and never returns an HttpResponse.
     */
    public HttpResponse finishSubTaskWithCancel (String id, int taskNumber, long time, String result, String resultMsg, HttpParams params, HttpContext context)
            throws HttpException, IOException
    {
        throw new Error("Unresolved compilation problems: \n\tHttpResponse cannot be resolved to a type\n\tHttpParams cannot be resolved to a type\n\tHttpContext cannot be resolved to a type\n\tHttpException cannot be resolved to a type\n");
    }

    /**
     * Unlike the finishing methods, which take the time as a long, this one takes a Calendar. The
     * body throws Error without reading it.
     */
    public HttpResponse startSubtask (String id, int taskNumber, Calendar time, HttpParams params, HttpContext context) throws HttpException, IOException
    {
        throw new Error("Unresolved compilation problems: \n\tHttpResponse cannot be resolved to a type\n\tHttpParams cannot be resolved to a type\n\tHttpContext cannot be resolved to a type\n\tHttpException cannot be resolved to a type\n");
    }

    /**
     * Takes an id, a name and a Calendar date, and throws Error before using any of them.
     */
    public HttpResponse createTaskStatus (String id, String name, Calendar date, HttpParams params, HttpContext context) throws HttpException, IOException
    {
        throw new Error("Unresolved compilation problems: \n\tHttpResponse cannot be resolved to a type\n\tHttpParams cannot be resolved to a type\n\tHttpContext cannot be resolved to a type\n\tHttpException cannot be resolved to a type\n");
    }

    /**
     * Identifies the target by a whole TaskStatusResource rather than by an id string. The body
     * throws Error without reading it.
     */
    public HttpResponse deleteTaskStatus (TaskStatusResource aStatus, HttpParams params, HttpContext context) throws HttpException, IOException
    {
        throw new Error("Unresolved compilation problems: \n\tHttpResponse cannot be resolved to a type\n\tHttpParams cannot be resolved to a type\n\tHttpContext cannot be resolved to a type\n\tHttpException cannot be resolved to a type\n\tHttpResponse cannot be resolved to a type\n");
    }

    /**
     * This is the one public method of the outer class that returns a TaskStatusResource instead
     * of an HttpResponse. The body throws Error, so no resource is ever returned.
     */
    public TaskStatusResource getTaskStatus (String aUuid, HttpParams params, HttpContext context) throws HttpException, IOException
    {
        throw new Error("Unresolved compilation problems: \n\tHttpParams cannot be resolved to a type\n\tHttpContext cannot be resolved to a type\n\tHttpException cannot be resolved to a type\n");
    }
    /**
     * Takes a parent id and a name, but no subtask number, and throws Error immediately.
     */
    public HttpResponse addNewSubTask (String id, String aName, HttpParams params, HttpContext context)
            throws HttpException, IOException
    {
        throw new Error("Unresolved compilation problems: \n\tHttpResponse cannot be resolved to a type\n\tHttpParams cannot be resolved to a type\n\tHttpContext cannot be resolved to a type\n\tHttpException cannot be resolved to a type\n");
    }


    /**
     * Has a long aTime but no result or message parameters, unlike the finishSubTaskWith methods.
     * It throws Error.
     */
    public HttpResponse finishSubTask (String id, int taskNumber, long aTime, HttpParams params, HttpContext context)
            throws HttpException, IOException
    {
        throw new Error("Unresolved compilation problems: \n\tHttpResponse cannot be resolved to a type\n\tHttpParams cannot be resolved to a type\n\tHttpContext cannot be resolved to a type\n\tHttpException cannot be resolved to a type\n");
    }

    /**
     * Works at the task level, taking only the id and a result string. The body throws Error.
     */
    public HttpResponse updateResult (String id, String aResult, HttpParams params, HttpContext context) throws HttpException, IOException 
    {
        throw new Error("Unresolved compilation problems: \n\tHttpResponse cannot be resolved to a type\n\tHttpParams cannot be resolved to a type\n\tHttpContext cannot be resolved to a type\n\tHttpException cannot be resolved to a type\n");
    }

    /**
     * Task-level counterpart for the message text, taking only id and aMsg. It throws Error.
     */
    public HttpResponse updateResultMessage (String id, String aMsg, HttpParams params, HttpContext context) throws HttpException, IOException 
    {
        throw new Error("Unresolved compilation problems: \n\tHttpResponse cannot be resolved to a type\n\tHttpParams cannot be resolved to a type\n\tHttpContext cannot be resolved to a type\n\tHttpException cannot be resolved to a type\n");
    }

    /**
     * Subtask version of updateResult, which adds a taskNumber. It throws Error before reading any
     * argument.
     */
    public HttpResponse updateSubTaskResult (String id, int taskNumber, String aResult, HttpParams params, HttpContext context)
            throws HttpException, IOException
    {
        throw new Error("Unresolved compilation problems: \n\tHttpResponse cannot be resolved to a type\n\tHttpParams cannot be resolved to a type\n\tHttpContext cannot be resolved to a type\n\tHttpException cannot be resolved to a type\n");
    }

    /**
     * Subtask version of updateResultMessage, which adds a taskNumber. It throws Error.
     */
    public HttpResponse updateSubTaskResultMessage (String id, int taskNumber, String aMsg, HttpParams params, HttpContext context)
            throws HttpException, IOException
    {
        throw new Error("Unresolved compilation problems: \n\tHttpResponse cannot be resolved to a type\n\tHttpParams cannot be resolved to a type\n\tHttpContext cannot be resolved to a type\n\tHttpException cannot be resolved to a type\n");
    }

    /**
     * This method and the next two take the same task-level parameters: id, a long aTime, result
     * and resultMsg. None of them takes a taskNumber, and each throws Error.
     */
    public HttpResponse updateStatusFinishedWithError (String id, long aTime, String result, String resultMsg, HttpParams params, HttpContext context)
            throws HttpException, IOException
    {
        throw new Error("Unresolved compilation problems: \n\tHttpResponse cannot be resolved to a type\n\tHttpParams cannot be resolved to a type\n\tHttpContext cannot be resolved to a type\n\tHttpException cannot be resolved to a type\n");
    }

    /**
     * Same parameters as updateStatusFinishedWithError. It throws Error unconditionally.
     */
    public HttpResponse updateStatusFinishedWithSuccess (String id, long aTime, String result, String resultMsg, HttpParams params, HttpContext context)
            throws HttpException, IOException
    {
        throw new Error("Unresolved compilation problems: \n\tHttpResponse cannot be resolved to a type\n\tHttpParams cannot be resolved to a type\n\tHttpContext cannot be resolved to a type\n\tHttpException cannot be resolved to a type\n");
    }

    /**
     * Completes the three updateStatusFinished methods with the same parameters. It throws Error.
     */
    public HttpResponse updateStatusFinishedWithCanceled (String id, long aTime, String result, String resultMsg, HttpParams params, HttpContext context) throws HttpException,IOException
    {
        throw new Error("Unresolved compilation problems: \n\tHttpResponse cannot be resolved to a type\n\tHttpParams cannot be resolved to a type\n\tHttpContext cannot be resolved to a type\n\tHttpException cannot be resolved to a type\n");
    }

    /**
     * A private helper that takes a TaskStatusResource together with the params and context. No
     * shown method calls it, and its body throws Error.
     */
    private HttpResponse doPost (TaskStatusResource ts, HttpParams params, HttpContext context) throws HttpException, IOException
    {
        throw new Error("Unresolved compilation problems: \n\tHttpResponse cannot be resolved to a type\n\tHttpParams cannot be resolved to a type\n\tHttpContext cannot be resolved to a type\n\tHttpException cannot be resolved to a type\n\tHttpResponse cannot be resolved to a type\n");
    }


    /**
     * Has the same signature shape as doPost, and also throws Error as soon as it is entered.
     */
    private HttpResponse doPut (TaskStatusResource ts, HttpParams params, HttpContext context) throws HttpException, IOException
    {
        throw new Error("Unresolved compilation problems: \n\tHttpResponse cannot be resolved to a type\n\tHttpParams cannot be resolved to a type\n\tHttpContext cannot be resolved to a type\n\tHttpException cannot be resolved to a type\n\tHttpResponse cannot be resolved to a type\n");
    }

    /**
     * Varargs, so a call with no arguments passes a zero-length array rather than null. The body
     * throws Error whatever is passed.
     */
    private String path (String... args)
    {
        throw new Error("Unresolved compilation problem: \n");
    }
}
