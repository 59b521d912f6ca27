/*
 * Declares a REST handler that subclasses AbstractLpaRestHandler, with init, GET, POST and DELETE
 * entry points and a set of static helpers that take Model, Resource, HttpParams, HttpContext and
 * List<String> filters. Five static client references (member, project admin, read access list,
 * configs and JFS user) are each paired with their own static Object field. The constructor and
 * every method body here throw java.lang.Error with a message string. Error is unchecked and is
 * not a subclass of Exception, so a caller's catch (IOException) or catch (Exception) block will
 * not intercept it.
 */
package com.ibm.team.lpa.services;

import com.ibm.team.lpa.clients.Member;
import com.ibm.team.lpa.clients.MemberClient;
import com.ibm.team.lpa.clients.ProjectAdminClient;
import com.ibm.team.lpa.clients.ReadAccessListClient;
import com.ibm.team.lpa.common.jfs.clients.JfsUserClient;
import com.ibm.team.lpa.common.services.AbstractLpaRestHandler;
import com.ibm.team.lpa.configs.internal.ConfigsClient;

import java.io.IOException;
import java.util.List;

import unnamed.ExtendedIterator;
import unnamed.HttpContext;
import unnamed.HttpException;
import unnamed.HttpParams;
import unnamed.HttpRequest;
import unnamed.HttpResponse;
import unnamed.InitializationException;
import unnamed.Model;
import unnamed.Resource;

/**
 * Overrides init, doGet, doPost and doDelete from AbstractLpaRestHandler. Every other member is
 * static, so the helpers can be called without an instance of this handler.
 */
public class MemberService extends AbstractLpaRestHandler {

	/**
	 * These six String constants are protected static final with literal values, so the compiler
	 * inlines them into any subclass or same-package code that reads them.
	 */
	protected static final String USER_PARAM = "user";
	protected static final String CONTEXT_PARAM = "context";
	protected static final String CONTEXTS_PARAM = "contexts";
	protected static final String MEMBERS_PARAM = "members";
	protected static final String MEMBER_PARAM = "member";
	protected static final String PROJECT_PARAM = "project";

	/**
	 * Each client field is followed by an Object field of matching name, and this pattern repeats
	 * for all five clients. Because the fields are static, one value is shared by every instance
	 * and every thread in the class loader.
	 */
	static MemberClient _memberClient;
	static Object _memberClientLock;

	static ProjectAdminClient _adminClient;
	static Object _adminClientLock;

	static ReadAccessListClient _readerClient;
	static Object _readerClientLock;

	static ConfigsClient _configsClient;
	static Object _configsClientLock;

	static JfsUserClient _userClient;
	static Object _userClientLock;

	/**
	 * super() runs the AbstractLpaRestHandler constructor before the Error is thrown. Any
	 * superclass side effects therefore still happen even though construction never returns
	 * normally.
	 */
	public MemberService() {
		super();
		throw new Error("Unresolved compilation problems: \n\tThe import org.apache.http.HttpException cannot be resolved\n\tThe import org.apache.http.HttpRequest cannot be resolved\n\tThe import org.apache.http.HttpResponse cannot be resolved\n\tThe import org.apache.http.HttpStatus cannot be resolved\n\tThe import org.apache.http.NameValuePair cannot be resolved\n\tThe import org.apache.http.params cannot be resolved\n\tThe import org.apache.http.protocol cannot be resolved\n\tThe import org.apache.http.protocol cannot be resolved\n\tThe import org.eclipse.osgi cannot be resolved\n\tThe import com.hp cannot be resolved\n\tThe import com.hp cannot be resolved\n\tThe import com.hp cannot be resolved\n\tThe import com.hp cannot be resolved\n\tThe import com.hp cannot be resolved\n\tThe import com.hp cannot be resolved\n\tThe import com.hp cannot be resolved\n\tThe import com.hp cannot be resolved\n\tThe import com.hp cannot be resolved\n\tThe import com.ibm.team.jfs.app cannot be resolved\n\tThe import com.ibm.team.jfs.app cannot be resolved\n\tThe import com.ibm.team.jfs.app cannot be resolved\n\tThe hierarchy of the type MemberService is inconsistent\n\tInitializationException cannot be resolved to a type\n\tHttpContext cannot be resolved to a type\n\tHttpContext cannot be resolved to a type\n\tHttpContext cannot be resolved to a type\n\tHttpParams cannot be resolved to a type\n\tHttpContext cannot be resolved to a type\n\tHttpParams cannot be resolved to a type\n\tHttpContext cannot be resolved to a type\n\tHttpContext cannot be resolved to a type\n\tHttpException cannot be resolved to a type\n\tHttpException cannot be resolved to a type\n\tHttpException cannot be resolved to a type\n\tModel cannot be resolved to a type\n\tHttpRequest cannot be resolved to a type\n\tHttpContext cannot be resolved to a type\n\tHttpException cannot be resolved to a type\n\tHttpParams cannot be resolved to a type\n\tModel cannot be resolved to a type\n\tModelFactory cannot be resolved\n\tModel cannot be resolved to a type\n\tResource cannot be resolved to a type\n\tRDF cannot be resolved\n\tResource cannot be resolved to a type\n\tStatement cannot be resolved to a type\n\tProperty cannot be resolved to a type\n\tResource cannot be resolved to a type\n\tModel cannot be resolved to a type\n\tResource cannot be resolved to a type\n\tRDF cannot be resolved\n\tResource cannot be resolved to a type\n\tResource cannot be resolved to a type\n\tResource cannot be resolved to a type\n\tResource cannot be resolved to a type\n\tResource cannot be resolved to a type\n\tProperty cannot be resolved to a type\n\tProperty cannot be resolved to a type\n\tProperty cannot be resolved to a type\n\tProperty cannot be resolved to a type\n\tResource cannot be resolved to a type\n\tProperty cannot be resolved to a type\n\tHttpInternalServerErrorException cannot be resolved to a type\n\tResource cannot be resolved to a type\n\tRDF cannot be resolved\n\tProperty cannot be resolved to a type\n\tResource cannot be resolved to a type\n\tRDF cannot be resolved\n\tResource cannot be resolved to a type\n\tResource cannot be resolved to a type\n\tResource cannot be resolved to a type\n\tProperty cannot be resolved to a type\n\tResource cannot be resolved to a type\n\tProperty cannot be resolved to a type\n\tProperty cannot be resolved to a type\n\tResource cannot be resolved to a type\n\tProperty cannot be resolved to a type\n\tProperty cannot be resolved to a type\n\tProperty cannot be resolved to a type\n\tResource cannot be resolved to a type\n\tResource cannot be resolved to a type\n\tResource cannot be resolved to a type\n\tRDF cannot be resolved\n\tResource cannot be resolved to a type\n\tNLS cannot be resolved\n\tResource cannot be resolved to a type\n\tResource cannot be resolved to a type\n\tModel cannot be resolved to a type\n\tModel cannot be resolved to a type\n\tModel cannot be resolved to a type\n\tModel cannot be resolved to a type\n\tModel cannot be resolved to a type\n\tModel cannot be resolved to a type\n\tHttpParams cannot be resolved to a type\n\tResource cannot be resolved to a type\n\tHttpParams cannot be resolved to a type\n\tHttpParams cannot be resolved to a type\n\tHttpParams cannot be resolved to a type\n\tHttpParams cannot be resolved to a type\n\tHttpParams cannot be resolved to a type\n");
	}

	/**
	 * Declared to throw InitializationException and IOException. The body throws Error, which is
	 * not one of the declared types and escapes any handler written only for them.
	 */
	@Override
	public void init(HttpParams params, HttpContext context) throws InitializationException, IOException {
		throw new Error("Unresolved compilation problem: \n\tInitializationException cannot be resolved to a type\n");
	}

	/**
	 * Package-private static accessor that takes only the HttpContext. The two accessors after it
	 * have the same shape, while getConfigsClient and getUserClient also take HttpParams.
	 */
	static MemberClient getClient(HttpContext context) {
		throw new Error("Unresolved compilation problem: \n\tHttpContext cannot be resolved to a type\n");
	}

	static ProjectAdminClient getProjectAdminClient(HttpContext context) {
		throw new Error("Unresolved compilation problem: \n\tHttpContext cannot be resolved to a type\n");
	}

	static ReadAccessListClient getReadAccessListClient(HttpContext context) {
		throw new Error("Unresolved compilation problem: \n\tHttpContext cannot be resolved to a type\n");
	}

	/**
	 * Unlike the three accessors above it, this accessor and getUserClient take both the
	 * HttpParams and the HttpContext.
	 */
	static ConfigsClient getConfigsClient(HttpParams params, HttpContext context) {
		throw new Error("Unresolved compilation problems: \n\tHttpParams cannot be resolved to a type\n\tHttpContext cannot be resolved to a type\n");
	}

	static JfsUserClient getUserClient(HttpParams params, HttpContext context) {
		throw new Error("Unresolved compilation problems: \n\tHttpParams cannot be resolved to a type\n\tHttpContext cannot be resolved to a type\n");
	}

	/**
	 * Returns a String and takes only the HttpContext; no parameters are passed to it.
	 */
	static String getJtsUsersUrl(HttpContext context) {
		throw new Error("Unresolved compilation problem: \n\tHttpContext cannot be resolved to a type\n");
	}

	/**
	 * The three request entry points share the signature (HttpRequest, HttpResponse, HttpContext)
	 * and each declares HttpException and IOException.
	 */
	@Override
	public void doGet(HttpRequest request, HttpResponse response, HttpContext context) throws HttpException, IOException {
		throw new Error("Unresolved compilation problem: \n\tHttpException cannot be resolved to a type\n");
	}

	@Override
	public void doPost(HttpRequest request, HttpResponse response, HttpContext context) throws HttpException, IOException {
		throw new Error("Unresolved compilation problem: \n\tHttpException cannot be resolved to a type\n");
	}

	@Override
	public void doDelete(HttpRequest request, HttpResponse response, HttpContext context) throws HttpException, IOException {
		throw new Error("Unresolved compilation problem: \n\tHttpException cannot be resolved to a type\n");
	}

	/**
	 * Public static entry that takes three List<String> filters, for users, contexts and projects,
	 * plus an untyped Object receiver, and returns a Model. Other classes can call it without
	 * going through the HTTP methods.
	 */
	public static Model getMemberModel(HttpRequest request, HttpContext context, List<String> userFilter, List<String> contextFilter, List<String> projectFilter,
			Object receiver) throws HttpException, IOException {
		throw new Error("Unresolved compilation problems: \n\tModel cannot be resolved to a type\n\tHttpRequest cannot be resolved to a type\n\tHttpContext cannot be resolved to a type\n\tHttpException cannot be resolved to a type\n\tHttpParams cannot be resolved to a type\n\tModel cannot be resolved to a type\n\tModelFactory cannot be resolved\n\tModel cannot be resolved to a type\n\tResource cannot be resolved to a type\n\tRDF cannot be resolved\n\tResource cannot be resolved to a type\n\tStatement cannot be resolved to a type\n\tProperty cannot be resolved to a type\n\tResource cannot be resolved to a type\n\tModel cannot be resolved to a type\n\tResource cannot be resolved to a type\n\tRDF cannot be resolved\n\tResource cannot be resolved to a type\n\tResource cannot be resolved to a type\n\tResource cannot be resolved to a type\n\tResource cannot be resolved to a type\n\tResource cannot be resolved to a type\n\tProperty cannot be resolved to a type\n\tProperty cannot be resolved to a type\n\tProperty cannot be resolved to a type\n\tProperty cannot be resolved to a type\n\tResource cannot be resolved to a type\n\tProperty cannot be resolved to a type\n\tHttpInternalServerErrorException cannot be resolved to a type\n\tResource cannot be resolved to a type\n\tRDF cannot be resolved\n\tProperty cannot be resolved to a type\n\tResource cannot be resolved to a type\n\tRDF cannot be resolved\n\tResource cannot be resolved to a type\n\tResource cannot be resolved to a type\n\tResource cannot be resolved to a type\n\tProperty cannot be resolved to a type\n\tResource cannot be resolved to a type\n\tProperty cannot be resolved to a type\n\tProperty cannot be resolved to a type\n\tResource cannot be resolved to a type\n\tProperty cannot be resolved to a type\n\tProperty cannot be resolved to a type\n\tProperty cannot be resolved to a type\n\tResource cannot be resolved to a type\n\tResource cannot be resolved to a type\n\tResource cannot be resolved to a type\n\tRDF cannot be resolved\n\tResource cannot be resolved to a type\n\tNLS cannot be resolved\n\tResource cannot be resolved to a type\n\tResource cannot be resolved to a type\n");
	}

	/**
	 * Private lookup that takes a Model, a context Resource and a String id, and returns a
	 * Resource.
	 */
	private static Resource getRole(Model model, Resource context, String roleId) {
		throw new Error("Unresolved compilation problem: \n\tModel cannot be resolved to a type\n");
	}

	/**
	 * Returns an ExtendedIterator<Resource> rather than a List, so callers walk the result instead
	 * of indexing into it.
	 */
	private static ExtendedIterator<Resource> getUsersWithRole(Model model, Resource role) {
		throw new Error("Unresolved compilation problem: \n\tModel cannot be resolved to a type\n");
	}

	/**
	 * Boolean check over a Model with two Resources, a user and a role, in that order.
	 */
	private static boolean userHasRole(Model model, Resource user, Resource role) {
		throw new Error("Unresolved compilation problem: \n\tModel cannot be resolved to a type\n");
	}

	/**
	 * The three create*Group helpers share the signature (Model, Resource) and each returns a
	 * Resource.
	 */
	private static Resource createAdminGroup(Model memberModel, Resource context) {
		throw new Error("Unresolved compilation problem: \n\tModel cannot be resolved to a type\n");
	}

	private static Resource createReadAccessGroup(Model memberModel, Resource context) {
		throw new Error("Unresolved compilation problem: \n\tModel cannot be resolved to a type\n");
	}

	private static Resource createMemberGroup(Model model, Resource context) {
		throw new Error("Unresolved compilation problem: \n\tModel cannot be resolved to a type\n");
	}

	/**
	 * addProjectAdmins and addReadAccessList take the same argument list: params, context, the
	 * member Model, a Resource pa, a target list Resource and the user filter. Both declare
	 * IOException.
	 */
	private static void addProjectAdmins(HttpParams params, HttpContext context, Model memberModel, Resource pa, Resource adminList, List<String> userFilter)
			throws IOException {
		throw new Error("Unresolved compilation problem: \n\tHttpParams cannot be resolved to a type\n");
	}

	/**
	 * Package-private and static, with two Resource arguments in source/target order and a boolean
	 * result.
	 */
	static boolean hasReadAccessMode(Resource source, Resource target) {
		throw new Error("Unresolved compilation problem: \n\tResource cannot be resolved to a type\n");
	}

	private static void addReadAccessList(HttpParams params, HttpContext context, Model memberModel, Resource pa, Resource readerList, List<String> userFilter)
			throws IOException {
		throw new Error("Unresolved compilation problem: \n\tHttpParams cannot be resolved to a type\n");
	}

	/**
	 * The first of two addMembership overloads. This one takes a Member object; the overload
	 * further down takes a url, a user, a role list and an editor string separately.
	 */
	static void addMembership(HttpParams params, HttpContext httpContext, Model members, Resource context, Member member) {
		throw new Error("Unresolved compilation problem: \n\tHttpParams cannot be resolved to a type\n");
	}

	/**
	 * Takes a single user String and no role list, unlike the addMembership overloads around it.
	 */
	static void addDefaultMembership(HttpParams params, HttpContext httpContext, Model members, Resource context, String user) {
		throw new Error("Unresolved compilation problem: \n\tHttpParams cannot be resolved to a type\n");
	}

	/**
	 * The widest overload, taking url, user, List<String> roles and roleAssignmentsEditor. The
	 * Member-based overload above is distinguished from it by parameter count and types.
	 */
	static void addMembership(HttpParams params, HttpContext httpContext, Model members, Resource context, String url, String user, List<String> roles,
			String roleAssignmentsEditor) {
		throw new Error("Unresolved compilation problem: \n\tHttpParams cannot be resolved to a type\n");
	}

	/**
	 * Private helper that takes the params, the context, the members Model and a user Resource.
	 */
	private static void addUserModel(HttpParams params, HttpContext context, Model members, Resource user) {
		throw new Error("Unresolved compilation problem: \n\tHttpParams cannot be resolved to a type\n");
	}

}
