/*
 * Declares a GET handler, a subclass of AbstractLpaRestHandler, with protected helpers for taking
 * a path and a media type from a request and for building and logging debug messages from varargs.
 * A public constant names the request parameter key, and one static logger is shared by all
 * instances. The constructor and every method throw java.lang.Error on entry, so none of the
 * helpers feeds doGet at run time.
 */
package com.ibm.team.lpa.common.services;

import com.ibm.team.lpa.common.util.ILog;

import java.io.IOException;

import unnamed.HttpContext;
import unnamed.HttpException;
import unnamed.HttpRequest;
import unnamed.HttpResponse;

/**
 * Service for querying the status of a task.
 */
public class TaskStatusStorageService extends AbstractLpaRestHandler
{
	/**
	 * Static, so one logger is shared by every instance of the class; it is not final.
	 */
	private static ILog logger;
	/**
	 * Public, static and final, so other classes can refer to this exact key string instead of
	 * repeating the literal. The value is used exactly as written.
	 */
	public static final String	REQ_PARAM	= "taksId";

	public TaskStatusStorageService()
	{
		throw new Error("Unresolved compilation problems: \n\tThe import org.apache.http.HttpException cannot be resolved\n\tThe import org.apache.http.HttpRequest cannot be resolved\n\tThe import org.apache.http.HttpResponse cannot be resolved\n\tThe import org.apache.http.protocol cannot be resolved\n\tThe import com.ibm.team.jfs.app cannot be resolved\n\tThe import com.ibm.team.jfs.app cannot be resolved\n\tThe import com.ibm.team.jfs.app cannot be resolved\n\tThe hierarchy of the type TaskStatusStorageService is inconsistent\n\tHttpRequest cannot be resolved to a type\n\tHttpResponse cannot be resolved to a type\n\tHttpContext cannot be resolved to a type\n\tHttpException cannot be resolved to a type\n\tThe method getTaskAsJSON(String) from the type ITaskStatusStorage refers to the missing type HttpException\n\tHttpBadRequestException cannot be resolved to a type\n\tJSONEntity cannot be resolved\n\tHttpRequest cannot be resolved to a type\n\tRequestParams cannot be resolved\n\tHttpRequest cannot be resolved to a type\n");
	}

	/**
	 * The final parameters only prevent reassignment inside the body. The Error thrown is
	 * unchecked and is neither of the declared HttpException or IOException.
	 */
	@Override
	public void doGet(final HttpRequest request, final HttpResponse response,
			final HttpContext context) throws HttpException, IOException
	{
		throw new Error("Unresolved compilation problems: \n\tHttpRequest cannot be resolved to a type\n\tHttpResponse cannot be resolved to a type\n\tHttpContext cannot be resolved to a type\n\tHttpException cannot be resolved to a type\n\tThe method getTaskAsJSON(String) from the type ITaskStatusStorage refers to the missing type HttpException\n\tHttpBadRequestException cannot be resolved to a type\n\tJSONEntity cannot be resolved\n");
	}

	/**
	 * Protected, so subclasses can override how a path is taken from a request.
	 */
	protected String getPath(final HttpRequest request)
	{
		throw new Error("Unresolved compilation problems: \n\tHttpRequest cannot be resolved to a type\n\tRequestParams cannot be resolved\n");
	}

    /**
     * Varargs: calling it with no arguments passes an empty array. Passing a single null passes a
     * null array, not an array holding one null.
     */
    protected void logDebug(Object... args) 
    {
        throw new Error("Unresolved compilation problem: \n");
    }

    /**
     * Has the same Object... parameter as logDebug, so logDebug's args array can be passed
     * straight through as createMsg(args).
     */
    protected String createMsg(Object... args)
    {
        throw new Error("Unresolved compilation problem: \n");
    }
    
    /**
     * Returns the media type for the content of the specified request.
     * 
     * @param request	the HTTP request
     */
    protected String contentType(final HttpRequest request)
    {
    	// Protected, so subclasses can replace how the media type is chosen. This body throws
    	// Error on entry.
    	throw new Error("Unresolved compilation problem: \n\tHttpRequest cannot be resolved to a type\n");
    }

}
