/*
 * Each constructor and method in ProjectClient, and in its nested ProjectRecordResponseHandler,
 * throws java.lang.Error as soon as it is entered. So no instance can be built and no method
 * returns a value. The class extends AbstractResourceClient and marks its three URL methods with
 * @Override, so calls made through the base type reach these versions. Because java.lang.Error is
 * not a subclass of Exception, the HttpException and IOException named in the throws clauses are
 * never what a caller receives. Only a catch of Error or Throwable stops the throw.
 */
package com.ibm.team.lpa.clients;

import com.ibm.team.lpa.clients.internal.LastModifiedHelper;
import com.ibm.team.lpa.common.jfs.clients.AbstractResourceClient;
import com.ibm.team.lpa.common.jfs.clients.QueryClient;
import com.ibm.team.lpa.rdf.Project;

import java.io.IOException;
import java.util.List;

import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.ResponseHandler;

import unnamed.HttpContext;
import unnamed.HttpException;
import unnamed.HttpParams;
import unnamed.HttpResponse;

public class ProjectClient extends AbstractResourceClient
{
	/**
	 * The five collaborator clients are private and have no initializer, so each starts as null
	 * and only code inside this class can assign it.
	 */
	private ProjectAreaClient _projectAreaClient;
	private ProjectAdminClient _projectAdminClient;
	private MemberClient _projectMemberClient;
	private ReadAccessListClient _readAccessListClient;
	private QueryClient _queryClient;
	
	/**
	 * Static, so one helper slot is shared by every ProjectClient instance and by the inner
	 * handler class. It has no initializer and starts as null.
	 */
	private static LastModifiedHelper lastModifiedHelper;
	
	/**
	 * Receives the same params and context pair that most methods here take, but throws before
	 * reading either, so new ProjectClient(...) never yields an object.
	 */
	public ProjectClient(HttpParams params, HttpContext context)
	{
		throw new Error("Unresolved compilation problems: \n\tThe import org.apache.http.HttpException cannot be resolved\n\tThe import org.apache.http.HttpResponse cannot be resolved\n\tThe import org.apache.http.HttpStatus cannot be resolved\n\tThe import org.apache.http.params cannot be resolved\n\tThe import org.apache.http.protocol cannot be resolved\n\tThe import com.ibm.team.jfs.app cannot be resolved\n\tThe import com.ibm.team.jfs.app cannot be resolved\n\tHttpParams cannot be resolved to a type\n\tHttpContext cannot be resolved to a type\n\tThe method getStorageUrl(HttpParams, HttpContext, String) of type ProjectClient must override a superclass method\n\tHttpParams cannot be resolved to a type\n\tHttpContext cannot be resolved to a type\n\tThe method getFrontsideUrl(HttpParams, HttpContext, String) of type ProjectClient must override a superclass method\n\tHttpParams cannot be resolved to a type\n\tHttpContext cannot be resolved to a type\n\tThe method getPostUrl(HttpParams, HttpContext) of type ProjectClient must override a superclass method\n\tHttpParams cannot be resolved to a type\n\tHttpContext cannot be resolved to a type\n\tThe type ProjectClient.ProjectRecordResponseHandler must implement the inherited abstract method ResponseHandler<Project>.handleResponse(HttpResponse)\n\tHttpResponse cannot be resolved to a type\n\tHttpStatus cannot be resolved\n\tErrorUtils cannot be resolved\n\tHttpException cannot be resolved to a type\n\tHttpResponseUtil cannot be resolved\n\tHttpResponse cannot be resolved to a type\n\tHttpParams cannot be resolved to a type\n\tHttpContext cannot be resolved to a type\n\tHttpException cannot be resolved to a type\n\tHttpResponse cannot be resolved to a type\n\tHttpResponse cannot be resolved to a type\n\tHttpResponse cannot be resolved to a type\n\tHttpParams cannot be resolved to a type\n\tHttpContext cannot be resolved to a type\n\tHttpException cannot be resolved to a type\n\tHttpResponse cannot be resolved to a type\n\tHttpResponse cannot be resolved to a type\n\tHttpResponse cannot be resolved to a type\n\tHttpParams cannot be resolved to a type\n\tHttpContext cannot be resolved to a type\n\tHttpException cannot be resolved to a type\n\tHttpResponse cannot be resolved to a type\n\tHttpResponse cannot be resolved to a type\n\tHttpParams cannot be resolved to a type\n\tHttpContext cannot be resolved to a type\n\tHttpException cannot be resolved to a type\n\tResource cannot be resolved to a type\n\tProperty cannot be resolved to a type\n\tProperty cannot be resolved to a type\n\tProperty cannot be resolved to a type\n\tProperty cannot be resolved to a type\n\tHttpContext cannot be resolved to a type\n\tHttpException cannot be resolved to a type\n\tHttpContext cannot be resolved to a type\n\tHttpParams cannot be resolved to a type\n\tHttpContext cannot be resolved to a type\n\tHttpException cannot be resolved to a type\n");
	}
	
	@Override
	public String getStorageUrl(HttpParams params, HttpContext context,
			String resourceName)
	{
		throw new Error("Unresolved compilation problems: \n\tThe method getStorageUrl(HttpParams, HttpContext, String) of type ProjectClient must override a superclass method\n\tHttpParams cannot be resolved to a type\n\tHttpContext cannot be resolved to a type\n");
	}

	/**
	 * Follows the same pattern as getStorageUrl, with the same resourceName argument, and throws
	 * Error before using any argument.
	 */
	@Override
	public String getFrontsideUrl(HttpParams params, HttpContext context,
			String resourceName)
	{
		throw new Error("Unresolved compilation problems: \n\tThe method getFrontsideUrl(HttpParams, HttpContext, String) of type ProjectClient must override a superclass method\n\tHttpParams cannot be resolved to a type\n\tHttpContext cannot be resolved to a type\n");
	}

	/**
	 * Unlike the two URL methods above it, this one takes no resource name, only params and
	 * context. It too throws Error before producing a string.
	 */
	@Override
	public String getPostUrl(HttpParams params, HttpContext context)
	{
		throw new Error("Unresolved compilation problems: \n\tThe method getPostUrl(HttpParams, HttpContext) of type ProjectClient must override a superclass method\n\tHttpParams cannot be resolved to a type\n\tHttpContext cannot be resolved to a type\n");
	}

	/**
	 * Declared to return an HttpResponse and to throw HttpException or IOException. The Error
	 * thrown here passes through any catch block written only for those two types.
	 */
	public HttpResponse createProject(Project project, HttpParams params,
			HttpContext context) throws HttpException, IOException
	{
		throw new Error("Unresolved compilation problems: \n\tHttpResponse cannot be resolved to a type\n\tHttpParams cannot be resolved to a type\n\tHttpContext cannot be resolved to a type\n\tHttpException cannot be resolved to a type\n\tHttpResponse cannot be resolved to a type\n\tHttpResponse cannot be resolved to a type\n");
	}

	/**
	 * Shares the Project, params and context signature of createProject and updateProject. A
	 * caller's try/catch for the declared exceptions will not intercept the Error raised here.
	 */
	public HttpResponse deleteProject(Project project, HttpParams params, HttpContext context) 
			throws HttpException, IOException
	{
		throw new Error("Unresolved compilation problems: \n\tHttpResponse cannot be resolved to a type\n\tHttpParams cannot be resolved to a type\n\tHttpContext cannot be resolved to a type\n\tHttpException cannot be resolved to a type\n\tHttpResponse cannot be resolved to a type\n\tHttpResponse cannot be resolved to a type\n");
	}

	/**
	 * Has the same shape as createProject and deleteProject. The project argument is not read
	 * before the Error is thrown, so passing null changes nothing.
	 */
	public HttpResponse updateProject(Project project, HttpParams params, 
			HttpContext context) throws HttpException, IOException
	{
		throw new Error("Unresolved compilation problems: \n\tHttpResponse cannot be resolved to a type\n\tHttpParams cannot be resolved to a type\n\tHttpContext cannot be resolved to a type\n\tHttpException cannot be resolved to a type\n\tHttpResponse cannot be resolved to a type\n\tHttpResponse cannot be resolved to a type\n");
	}

	/**
	 * Takes a uri string alongside a Project and is declared to return a Project. It throws Error
	 * before either argument is examined.
	 */
	public Project getProject(String uri, Project project,
			HttpParams params, HttpContext context) throws HttpException, IOException
	{
		throw new Error("Unresolved compilation problems: \n\tHttpParams cannot be resolved to a type\n\tHttpContext cannot be resolved to a type\n\tHttpException cannot be resolved to a type\n");
	}
	
	/**
	 * Protected, so a subclass in another package may override it to supply its own query text.
	 * This version throws Error rather than returning a string.
	 */
	protected String getProjectsSparql()
	{
		throw new Error("Unresolved compilation problems: \n\tResource cannot be resolved to a type\n\tProperty cannot be resolved to a type\n\tProperty cannot be resolved to a type\n\tProperty cannot be resolved to a type\n\tProperty cannot be resolved to a type\n");
	}

	/**
	 * Takes only a context and a list of role strings, with no params argument. It throws Error,
	 * so no list is returned, whether the roles list is empty, null or full.
	 */
	public List<Project> getProjects(HttpContext context, List<String> userRoles) throws HttpException, IOException
	{
		throw new Error("Unresolved compilation problems: \n\tHttpContext cannot be resolved to a type\n\tHttpException cannot be resolved to a type\n");
	}
	
	/**
	 * Declares no checked exceptions and a boolean result, yet throws Error. Callers therefore get
	 * neither true nor false, and the forAllContainers flag has no effect.
	 */
	public boolean isProjectAdmin(Project project, String userUri, List<String> userRoles, HttpContext httpContext, boolean forAllContainers) {
		throw new Error("Unresolved compilation problem: \n\tHttpContext cannot be resolved to a type\n");
	}
	
	/**
	 * Throws Error before the projectAreaId, params or context arguments are used, so the declared
	 * String result is never produced.
	 */
	public String describe(String projectAreaId, HttpParams params,
			HttpContext context) throws HttpException, IOException {
		throw new Error("Unresolved compilation problems: \n\tHttpParams cannot be resolved to a type\n\tHttpContext cannot be resolved to a type\n\tHttpException cannot be resolved to a type\n");
	}

	/**
	 * Non-static inner class, so creating one needs an enclosing ProjectClient instance. Because
	 * ProjectClient's constructor throws, no enclosing instance comes from the shown code. As a
	 * ResponseHandler<Project> it fits HttpClient's execute(request, handler) form.
	 */
	protected class ProjectRecordResponseHandler implements ResponseHandler<Project>
	{
		/**
		 * Protected and non-final, so subclasses may read or change them. They start as null
		 * because the constructor throws before assigning anything.
		 */
		protected String _resourceName;
		protected String _about;

		/**
		 * Argument order is about first, then resourceName, which is the reverse of the field
		 * order above. Callers must match this order.
		 */
		public ProjectRecordResponseHandler(String about, String resourceName)
		{
			throw new Error("Unresolved compilation problems: \n\tThe import org.apache.http.HttpException cannot be resolved\n\tThe import org.apache.http.HttpResponse cannot be resolved\n\tThe import org.apache.http.HttpStatus cannot be resolved\n\tThe import org.apache.http.params cannot be resolved\n\tThe import org.apache.http.protocol cannot be resolved\n\tThe import com.ibm.team.jfs.app cannot be resolved\n\tThe import com.ibm.team.jfs.app cannot be resolved\n\tHttpParams cannot be resolved to a type\n\tHttpContext cannot be resolved to a type\n\tThe method getStorageUrl(HttpParams, HttpContext, String) of type ProjectClient must override a superclass method\n\tHttpParams cannot be resolved to a type\n\tHttpContext cannot be resolved to a type\n\tThe method getFrontsideUrl(HttpParams, HttpContext, String) of type ProjectClient must override a superclass method\n\tHttpParams cannot be resolved to a type\n\tHttpContext cannot be resolved to a type\n\tThe method getPostUrl(HttpParams, HttpContext) of type ProjectClient must override a superclass method\n\tHttpParams cannot be resolved to a type\n\tHttpContext cannot be resolved to a type\n\tThe type ProjectClient.ProjectRecordResponseHandler must implement the inherited abstract method ResponseHandler<Project>.handleResponse(HttpResponse)\n\tHttpResponse cannot be resolved to a type\n\tHttpStatus cannot be resolved\n\tErrorUtils cannot be resolved\n\tHttpException cannot be resolved to a type\n\tHttpResponseUtil cannot be resolved\n\tHttpResponse cannot be resolved to a type\n\tHttpParams cannot be resolved to a type\n\tHttpContext cannot be resolved to a type\n\tHttpException cannot be resolved to a type\n\tHttpResponse cannot be resolved to a type\n\tHttpResponse cannot be resolved to a type\n\tHttpResponse cannot be resolved to a type\n\tHttpParams cannot be resolved to a type\n\tHttpContext cannot be resolved to a type\n\tHttpException cannot be resolved to a type\n\tHttpResponse cannot be resolved to a type\n\tHttpResponse cannot be resolved to a type\n\tHttpResponse cannot be resolved to a type\n\tHttpParams cannot be resolved to a type\n\tHttpContext cannot be resolved to a type\n\tHttpException cannot be resolved to a type\n\tHttpResponse cannot be resolved to a type\n\tHttpResponse cannot be resolved to a type\n\tHttpParams cannot be resolved to a type\n\tHttpContext cannot be resolved to a type\n\tHttpException cannot be resolved to a type\n\tResource cannot be resolved to a type\n\tProperty cannot be resolved to a type\n\tProperty cannot be resolved to a type\n\tProperty cannot be resolved to a type\n\tProperty cannot be resolved to a type\n\tHttpContext cannot be resolved to a type\n\tHttpException cannot be resolved to a type\n\tHttpContext cannot be resolved to a type\n\tHttpParams cannot be resolved to a type\n\tHttpContext cannot be resolved to a type\n\tHttpException cannot be resolved to a type\n");
		}

		/**
		 * handleResponse is the ResponseHandler callback that turns an HttpResponse into a
		 * Project. Here it throws Error, which is neither of the ClientProtocolException or
		 * IOException it declares.
		 */
		@Override
		public Project handleResponse(HttpResponse response)
				throws ClientProtocolException, IOException {
			throw new Error("Unresolved compilation problems: \n\tHttpResponse cannot be resolved to a type\n\tHttpStatus cannot be resolved\n\tErrorUtils cannot be resolved\n\tHttpException cannot be resolved to a type\n\tHttpResponseUtil cannot be resolved\n");
		}
	}
	
	
}
