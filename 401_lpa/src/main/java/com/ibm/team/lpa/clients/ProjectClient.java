/*
 * Reads and writes project records over HTTP against a storage area, lists projects with a SPARQL
 * query and decides whether the current user may administer a project. Create, update and delete
 * build requests through the inherited helpers and run them with the buffered handler. Each of
 * them then feeds its response to the static LastModifiedHelper, whose last-modified value
 * getProjects passes to its conditional SPARQL query. Single reads go through
 * ProjectRecordResponseHandler, which turns the body into a Project. getProjects filters query
 * results through isProjectAdmin, which walks a project's contexts and asks the project-area,
 * admin, member and read-access clients in turn.
 */
package com.ibm.team.lpa.clients;

import com.ibm.team.jfs.app.http.util.HttpResponseUtil;
import com.ibm.team.jfs.app.query.results.IQueryResults;
import com.ibm.team.jfs.app.util.ErrorUtils;
import com.ibm.team.lpa.common.LpaParams;
import com.ibm.team.lpa.common.jfs.clients.AbstractResourceClient;
import com.ibm.team.lpa.common.jfs.clients.JfsUserClient;
import com.ibm.team.lpa.common.jfs.clients.QueryClient;
import com.ibm.team.lpa.common.util.ServerRenameUtil;
import com.ibm.team.lpa.rdf.LPASchema;
import com.ibm.team.lpa.rdf.Project;

import java.io.IOException;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.apache.http.HttpException;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.ResponseHandler;
import org.apache.http.client.methods.HttpDelete;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.params.HttpParams;
import org.apache.http.protocol.HttpContext;

public class ProjectClient extends AbstractResourceClient {
	/**
	 * The four collaborator clients are used only by isProjectAdmin, which queries them once per
	 * project context.
	 */
	private final ProjectAreaClient _projectAreaClient;
	private final ProjectAdminClient _projectAdminClient;
	private final MemberClient _projectMemberClient;
	private final ReadAccessListClient _readAccessListClient;

	/**
	 * Runs the listing query and is also handed to Project.getProjectRecords, which builds records
	 * from the results.
	 */
	private final QueryClient _queryClient = new QueryClient();

	/**
	 * The resource URL is the project storage area URL, a slash and the id, so an area URL <area>
	 * and id p1 give <area>/p1.
	 */
	@Override
	public String getStorageUrl(final HttpParams params, final HttpContext context, final String resourceId) {
		final StringBuilder located = new StringBuilder();
		located.append(LpaParams.getProjectStorageAreaUrl(params, context));
		located.append("/"); //$NON-NLS-1$
		located.append(resourceId);
		return located.toString();
	}

	/**
	 * Same shape as getStorageUrl but based on the frontside project URL, which LpaParams derives
	 * from params alone; context is not consulted.
	 */
	public String getFrontsideUrl(final HttpParams params, final HttpContext context, final String resourceId) {
		final StringBuilder located = new StringBuilder();
		located.append(LpaParams.getProjectFrontsideUrl(params));
		located.append("/"); //$NON-NLS-1$
		located.append(resourceId);
		return located.toString();
	}

	/**
	 * New projects are posted to the storage area collection itself, with no id segment.
	 */
	@Override
	public String getPostUrl(final HttpParams params, final HttpContext context) {
		return LpaParams.getProjectStorageAreaUrl(params, context);
	}

	/**
	 * params and context are not used; each instance makes its own collaborator clients.
	 */
	public ProjectClient(final HttpParams params, final HttpContext context) {
		_projectAreaClient = new ProjectAreaClient();
		_projectAdminClient = new ProjectAdminClient();
		_projectMemberClient = new MemberClient();
		_readAccessListClient = new ReadAccessListClient();
	}

	public HttpResponse createProject(final Project project, final HttpParams params, final HttpContext context)
			throws HttpException, IOException {
		// Validation runs before any request is built, so a project that fails it is not sent.
		project.validate();
		final HttpPost post = createPostRequest(params, context, project);
		final HttpResponse response = execute(post, context, _bufferedResponseHandler);
		// Records the write's response in the static helper; getProjects reads that helper's
		// last-modified value for its conditional query.
		lastModifiedHelper.update(response);
		return response;
	}

	public HttpResponse deleteProject(final Project project, final HttpParams params, final HttpContext context)
			throws HttpException, IOException {
		final HttpDelete delete = createDeleteRequest(params, context, project);
		final HttpResponse response = execute(delete, context, _bufferedResponseHandler);
		lastModifiedHelper.update(response);
		return response;
	}

	public HttpResponse updateProject(final Project project, final HttpParams params, final HttpContext context)
			throws HttpException, IOException {
		project.validate();
		final HttpPut put = createPutRequest(params, context, project);
		final HttpResponse response = execute(put, context, _bufferedResponseHandler);
		lastModifiedHelper.update(response);
		return response;
	}

	public Project getProject(final String uri, final Project project, final HttpParams params,
			final HttpContext context) throws HttpException, IOException {
		// The request is built from the project; the uri argument only supplies the about value,
		// after ServerRenameUtil maps it through getJpiUrl.
		final HttpGet get = createGetRequest(params, context, project);
		return execute(
				get,
				context,
				new ProjectRecordResponseHandler(project.getResourceName(), ServerRenameUtil.getInstance().getJpiUrl(
						uri)));
	}

	/**
	 * Parses a GET response into a Project and releases the response in finally, whether parsing
	 * succeeds or throws.
	 */
	protected class ProjectRecordResponseHandler implements ResponseHandler<Project> {
		protected final String _resourceName;
		protected final String _about;

		public ProjectRecordResponseHandler(final String resourceName, final String about) {
			_resourceName = resourceName;
			_about = about;
		}

		@Override
		public Project handleResponse(final HttpResponse response) throws ClientProtocolException, IOException {
			try {
				// Any status other than 200 is handed to ErrorUtils.handleErrorResponse before a
				// Project is built.
				if (response.getStatusLine().getStatusCode() != 200)
					ErrorUtils.handleErrorResponse(response, null);
				// With a null about the Project is built from the resource name and response
				// alone; otherwise the about URI is passed too.
				return _about == null ? new Project(_resourceName, response) : new Project(_resourceName, _about,
						response);
			} catch (HttpException e) {
				// handleResponse may only throw ClientProtocolException or IOException, so an
				// HttpException is rewrapped, keeping only its message.
				throw new IOException(e.getMessage());
			} finally {
				HttpResponseUtil.finalize(response);
			}
		}
	}

	/**
	 * Builds the listing query with one row per project. Type, title, etag, creator, created and
	 * modified are required patterns, so a project missing any of them is left out, while
	 * description, context and parent may stay unbound.
	 */
	protected String getProjectsSparql() {
		final String project = LPASchema.Project.getURI();
		final String resource = "resource";
		final String title = LPASchema.title.getLocalName();
		final String description = LPASchema.description.getLocalName();
		final String context = LPASchema.context.getLocalName();
		final String parent = LPASchema.parent.getLocalName();
		final StringBuilder sparql = new StringBuilder();
		sparql.append("PREFIX rdf: <http://www.w3.org/1999/02/22-rdf-syntax-ns#> \n"); //$NON-NLS-1$
		sparql.append("PREFIX dct: <http://purl.org/dc/terms/> \n"); //$NON-NLS-1$
		sparql.append("PREFIX jfs: <http://galbenia.net/xmlns/foundation/1.0/> \n"); //$NON-NLS-1$
		// The lpa prefix is bound to the schema namespace so the lpa:context and lpa:parent
		// patterns below resolve against it.
		sparql.append("PREFIX lpa").append(": <").append(LPASchema.getURI()).append("> \n"); //$NON-NLS-1$ //$NON-NLS-2$//$NON-NLS-3$
		sparql.append("SELECT"); //$NON-NLS-1$
		sparql.append(" ?").append(resource);
		sparql.append(" ?").append(title);
		sparql.append(" ?").append(description);
		sparql.append(" ?").append(context);
		sparql.append(" ?").append(parent);
		sparql.append(" ?creator");
		sparql.append(" ?created");
		sparql.append(" ?etag");
		sparql.append(" ?modified");
		sparql.append(" \n"); //$NON-NLS-1$
		sparql.append("WHERE { \n"); //$NON-NLS-1$          
		sparql.append(MessageFormat.format("  ?resource rdf:type <{0}> .\n", project)); //$NON-NLS-1$
		// The same local name serves as predicate and variable, so a local name title yields
		// ?resource dct:title ?title.
		sparql.append(MessageFormat.format("  ?resource dct:{0} ?{0} .\n", title)); //$NON-NLS-1$
		sparql.append("  ?resource jfs:etag ?etag .\n"); //$NON-NLS-1$
		sparql.append("  ?resource dct:creator ?creator .\n"); //$NON-NLS-1$
		sparql.append("  ?resource dct:created ?created .\n"); //$NON-NLS-1$
		sparql.append("  ?resource dct:modified ?modified .\n"); //$NON-NLS-1$
		// In MessageFormat, '{' and '}' are quoted literal braces around each OPTIONAL group,
		// while {0} is the argument.
		sparql.append(MessageFormat.format("  OPTIONAL '{' ?resource dct:{0} ?{0} '}' .\n", description)); //$NON-NLS-1$
		sparql.append(MessageFormat.format("  OPTIONAL '{' ?resource lpa:{0} ?{0} '}' .\n", context)); //$NON-NLS-1$
		sparql.append(MessageFormat.format("  OPTIONAL '{' ?resource lpa:{0} ?{0} '}' .\n", parent)); //$NON-NLS-1$
		sparql.append("} \n"); //$NON-NLS-1$          
		// Rows come back in descending title order.
		sparql.append("ORDER BY DESC(?title)"); //$NON-NLS-1$
		return sparql.toString();
	}

	/**
	 * A null userRoles returns every project the query yields; otherwise a project is kept when
	 * isProjectAdmin passes for at least one of its contexts.
	 */
	public List<Project> getProjects(final HttpContext context, final List<String> userRoles) throws HttpException,
			IOException {
		JfsUserClient jfsUserClient = new JfsUserClient();
		// The query is conditional on the helper's last-modified value, which all ProjectClient
		// instances share.
		IQueryResults result = _queryClient.executeConditionalSparql(getProjectsSparql(), context,
				lastModifiedHelper.getLastModified());
		final List<Project> projects = Project.getProjectRecords(result, _queryClient, context);
		final List<Project> filteredProjects = new ArrayList<Project>();
		// The current user is looked up once before the loop, even when userRoles is null and
		// nothing is filtered.
		final String userUri = jfsUserClient.getCurrentUser(context);
		for (final Project project : projects) {
			// forAllContainers is false here, so one qualifying context is enough.
			final boolean include = userRoles == null || isProjectAdmin(project, userUri, userRoles, context, false);
			if (include)
				filteredProjects.add(project);
		}
		return filteredProjects;
	}

	/**
	 * Static, so the last-modified state is shared by all instances and updated by every create,
	 * update and delete.
	 */
	private static LastModifiedHelper lastModifiedHelper = new LastModifiedHelper();

	/**
	 * Precondition: userRoles is not null. JazzAdmins passes at once. Otherwise each context's
	 * project area is checked. The user passes it if listed as a project admin, or, holding
	 * JazzProjectAdmins, if the area is public, or if the user is a member of a member-access area
	 * or a reader of an ACL-access area. Example: contexts A and B with forAllContainers false,
	 * where the user fails A and is an admin of B, give true; with forAllContainers true the check
	 * stops at A with false.
	 */
	public boolean isProjectAdmin(final Project project, final String userUri, final List<String> userRoles,
			final HttpContext httpContext, final boolean forAllContainers) {
		if (userRoles.contains("JazzAdmins"))
			return true;
		boolean isJazzProjectAdmin = userRoles.contains("JazzProjectAdmins");
		final Iterator<String> contextItr;
		try {
			contextItr = project.getContexts().iterator();
			while (contextItr.hasNext()) {
				boolean is = false;
				final String context = contextItr.next();
				final ProjectArea pa = _projectAreaClient.getProjectArea(context, httpContext);
				// A context with no project area ends the whole check with false, whatever
				// forAllContainers is.
				if (pa == null)
					return false;
				if (isJazzProjectAdmin && pa.isPublicAccess())
					is = true;
				if (!is) {
					// The admin listing is checked for every user, with or without the
					// JazzProjectAdmins role.
					final ProjectAdmins paAdmins = _projectAdminClient
							.getMembers(pa.getProjectAdminsUrl(), httpContext);
					for (ProjectAdmin paAdmin : paAdmins.getAdmins()) {
						if (userUri.equals(paAdmin.getUrl())) {
							is = true;
							break;
						}
					}
				}
				if (!is) {
					if (isJazzProjectAdmin && pa.isMemberAccess()) {
						final Members paMembers = _projectMemberClient.getMembers(pa.getMembersUrl(), httpContext);
						for (Member paMember : paMembers.getMembers()) {
							if (userUri.equals(paMember.getUrl())) {
								is = true;
								break;
							}
						}
					}
				}
				if (!is) {
					if (isJazzProjectAdmin && pa.isAclAccess()) {
						final ReadAccessList paReaders = _readAccessListClient
								.getReaders(pa.getAclUrl(), httpContext);
						for (Reader paReader : paReaders.getReaders()) {
							if (userUri.equals(paReader.getUrl())) {
								is = true;
								break;
							}
						}
					}
				}
				// All-contexts mode fails on the first context that does not pass; any-context
				// mode succeeds on the first context that does.
				if (!is && forAllContainers)
					return false;
				if (is && !forAllContainers)
					return true;
			}
			// all contexts passed (or none checked) when every container must match
			return forAllContainers;
		} catch (Exception e) {
			// Any failure fetching areas or lists counts as not an admin rather than propagating.
			return false;
		}
	}
}
