/*
 * Serves HTTP requests about project membership: GET builds an RDF model of projects' members,
 * admins and readers, POST adds members to contexts after an admin check, and DELETE removes
 * memberships. The GET path runs through getMemberModel, which handles each project in turn. It
 * loads the role model of the project's contexts and attaches admin, reader and member groups with
 * read-access links. It then records real or inferred default memberships, merges everything into
 * one model, and checks configured role rules, attaching violations to users missing required
 * roles. The REST clients are static, created lazily under their own locks and shared by every
 * instance and static helper.
 */
package com.ibm.team.lpa.app.services;

import com.hp.hpl.jena.rdf.model.AnonId;
import com.hp.hpl.jena.rdf.model.Model;
import com.hp.hpl.jena.rdf.model.ModelFactory;
import com.hp.hpl.jena.rdf.model.ResIterator;
import com.hp.hpl.jena.rdf.model.Resource;
import com.hp.hpl.jena.rdf.model.Statement;
import com.hp.hpl.jena.rdf.model.StmtIterator;
import com.hp.hpl.jena.sparql.vocabulary.FOAF;
import com.hp.hpl.jena.util.iterator.ExtendedIterator;
import com.hp.hpl.jena.util.iterator.Filter;
import com.hp.hpl.jena.util.iterator.Map1;
import com.hp.hpl.jena.vocabulary.RDF;
import com.ibm.team.jfs.app.http.HttpForbiddenException;
import com.ibm.team.jfs.app.http.HttpInternalServerErrorException;
import com.ibm.team.jfs.app.http.JfsHttpException;
import com.ibm.team.jfs.app.resource.entity.JSONEntity;
import com.ibm.team.jfs.sdk.common.JfsException;
import com.ibm.team.lpa.app.configs.internal.Config;
import com.ibm.team.lpa.app.configs.internal.ConfigsClient;
import com.ibm.team.lpa.app.configs.internal.IConfig;
import com.ibm.team.lpa.app.configs.internal.IContext;
import com.ibm.team.lpa.app.configs.internal.IRole;
import com.ibm.team.lpa.app.configs.internal.IRoleRule;
import com.ibm.team.lpa.app.internal.nls.Messages;
import com.ibm.team.lpa.automation.TaskException;
import com.ibm.team.lpa.common.clients.Member;
import com.ibm.team.lpa.common.clients.MemberClient;
import com.ibm.team.lpa.common.clients.Members;
import com.ibm.team.lpa.common.clients.ProjectAdmin;
import com.ibm.team.lpa.common.clients.ProjectAdminClient;
import com.ibm.team.lpa.common.clients.ProjectAdmins;
import com.ibm.team.lpa.common.clients.ProjectArea;
import com.ibm.team.lpa.common.clients.ProjectAreaClient;
import com.ibm.team.lpa.common.clients.ReadAccessList;
import com.ibm.team.lpa.common.clients.ReadAccessListClient;
import com.ibm.team.lpa.common.clients.Reader;
import com.ibm.team.lpa.common.jfs.clients.JfsUserClient;
import com.ibm.team.lpa.common.rdf.LPASchema;
import com.ibm.team.lpa.common.services.AbstractLpaResource;
import com.ibm.team.lpa.common.util.LoggingConcerns;
import com.ibm.team.lpa.common.util.RequestUtil;
import com.ibm.team.repository.common.TeamRepositoryException;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.http.HttpException;
import org.eclipse.osgi.util.NLS;

public class MemberService extends AbstractLpaResource {

	/**
	 * Request parameter names: user, context and project filter GET; contexts and members drive
	 * POST; member lists the memberships DELETE removes.
	 */
	protected static final String USER_PARAM = "user";
	protected static final String CONTEXT_PARAM = "context";
	protected static final String CONTEXTS_PARAM = "contexts";
	protected static final String MEMBERS_PARAM = "members";
	protected static final String MEMBER_PARAM = "member";

	protected static final String PROJECT_PARAM = "project";

	/**
	 * Each client field is paired with its own lock object and set by its getter; being static,
	 * the same clients serve all MemberService instances and the static helpers.
	 */
	static MemberClient _memberClient;
	static Object _memberClientLock = new Object();

	static ProjectAreaClient _projectAreaClient;
	static Object _projectAreaClientLock = new Object();

	static ProjectAdminClient _adminClient;
	static Object _adminClientLock = new Object();

	static ReadAccessListClient _readerClient;
	static Object _readerClientLock = new Object();

	static ConfigsClient _configsClient;
	static Object _configsClientLock = new Object();

	static JfsUserClient _userClient;
	static Object _userClientLock = new Object();

	/**
	 * Creates the member client on the first call inside the lock, so concurrent first calls still
	 * build one instance; later calls return that same object. The other five getters follow the
	 * same pattern.
	 */
	static MemberClient getClient() {
		synchronized (_memberClientLock) {
			if (_memberClient == null) {
				_memberClient = new MemberClient();
			}
		}
		return _memberClient;
	}

	static ProjectAreaClient getProjectAreaClient() {
		synchronized (_projectAreaClientLock) {
			if (_projectAreaClient == null) {
				_projectAreaClient = new ProjectAreaClient();
			}
		}
		return _projectAreaClient;
	}

	static ProjectAdminClient getProjectAdminClient() {
		synchronized (_adminClientLock) {
			if (_adminClient == null) {
				_adminClient = new ProjectAdminClient();
			}
		}
		return _adminClient;
	}

	static ReadAccessListClient getReadAccessListClient() {
		synchronized (_readerClientLock) {
			if (_readerClient == null) {
				_readerClient = new ReadAccessListClient();
			}
		}
		return _readerClient;
	}

	static ConfigsClient getConfigsClient() {
		synchronized (_configsClientLock) {
			if (_configsClient == null) {
				_configsClient = new ConfigsClient();
			}
		}
		return _configsClient;
	}

	static JfsUserClient getUserClient() {
		synchronized (_userClientLock) {
			if (_userClient == null) {
				_userClient = new JfsUserClient();
			}
		}
		return _userClient;
	}

	@Override
	public void get(String relativeUri, HttpServletRequest request,
			HttpServletResponse response) throws TeamRepositoryException {
		try {
			
			List<String> userFilter = new ArrayList<String>();
			List<String> contextFilter = new ArrayList<String>();
			List<String> projectFilter = new ArrayList<String>();
			
			
			// collect the user, context and project filters
			Enumeration<String> paramName = request.getParameterNames();
			// Every value of a repeated parameter is kept, so user=a&user=b filters to both users;
			// parameters with other names are ignored. Lists left empty mean no filtering
			// downstream.
			while (paramName.hasMoreElements()) {
				String name = paramName.nextElement();
				String[] values = request.getParameterValues(name);
				for (String value:values) {
					if (USER_PARAM.equals(name)) {
						userFilter.add(value);
					} else if (CONTEXT_PARAM.equals(name)) {
						contextFilter.add(value);
					} else if (PROJECT_PARAM.equals(name)) {
						projectFilter.add(value);
					}
				}
			}
			
			// Any failure while building the model, including HTTP exceptions, is wrapped in
			// TeamRepositoryException by the catch below.
			writeEntityResponse(
					response,
					JSONEntity.createJSONEntity(getMemberModel(request,
							userFilter, contextFilter, projectFilter, this)));
		} catch (Exception ex) {
			throw new TeamRepositoryException(ex);
		}
	}

	@Override
	public void post(String relativeUri, HttpServletRequest request,
			HttpServletResponse response) throws TeamRepositoryException {
		try {
			Map<String, String[]> params = RequestUtil.getQueryParams(request);
			// The caller's URI and global roles are read once and reused for every context check.
			JfsUserClient jfsUserClient = getUserClient();
			String userUri = jfsUserClient.getCurrentUser();
			List<String> userRoles = Arrays.asList(jfsUserClient
					.getCurrentUserRoles(request));
			// All listed contexts are checked before any member is added, so one denied context
			// rejects the whole request with nothing changed. An absent contexts parameter makes
			// this loop throw NullPointerException, which the outer catch wraps like other
			// failures.
			for (String contextUri : params.get(CONTEXTS_PARAM)) {
				if (!isContextAdmin(userUri, userRoles, contextUri)) {
					throw new HttpForbiddenException(Messages.getClientString(
							"ProjectService.PermissionDenied", request));
				}
			}
			try {
				getClient().addMembersToProject(
						params.get(CONTEXTS_PARAM), params.get(MEMBERS_PARAM));
			} catch (TaskException ex) {
				// A forbidden cause becomes a 403 whose sub-status is the task message with line
				// separators turned into <br>, so it displays as separate lines in HTML.
				if (ex.getCause() instanceof HttpForbiddenException) {
					JfsHttpException httpForbiddenException = new HttpForbiddenException(
							Messages.getClientString(
									"ProjectService.PermissionDenied", request));
					httpForbiddenException
							.setSubStatus(ex.getMessage().replace(
									System.getProperty("line.separator"), "<br>"));
					throw httpForbiddenException;
				}
				// Other HTTP failures keep the remote status code and use its response body as
				// sub-status; anything else becomes a plain internal error carrying the original
				// exception.
				if (ex.getCause() instanceof JfsHttpException) {
					JfsHttpException httpAddError = new HttpInternalServerErrorException(
							Messages.getClientString("MemberService.AddError", request));
					httpAddError
							.setStatusCode(((JfsHttpException) ex.getCause())
									.getStatusCode());
					httpAddError
							.setSubStatus(((JfsHttpException) ex.getCause())
											.getResponseContent()
											.replace(
													System
															.getProperty("line.separator"),
													"<br>"));
					throw httpAddError;
				}
				throw new HttpInternalServerErrorException(Messages
						.getClientString("MemberService.AddError", request), ex);
			}
		} catch (Exception ex) {
			// The HTTP exceptions thrown above also land here, so callers receive them as the
			// cause of a TeamRepositoryException.
			throw new TeamRepositoryException(ex);
		}
	}

	@Override
	public void delete(String relativeUri, HttpServletRequest request,
			HttpServletResponse response) throws TeamRepositoryException {
		try {
			Map<String, String[]> params = RequestUtil.getQueryParams(request);
			// All membership URIs from the member parameter are handed to the client in a single
			// call.
			getClient().deleteMembers(params.get(MEMBER_PARAM));
		} catch (Exception ex) {
			// Errors are sorted by their cause as in post, but each built HTTP exception is
			// wrapped here directly because this catch is the outermost one.
			if (ex.getCause() instanceof HttpForbiddenException) {
				JfsHttpException httpForbiddenException = new HttpForbiddenException(
						Messages.getClientString(
								"ProjectService.PermissionDenied", request));
				httpForbiddenException
						.setSubStatus(ex.getMessage().replace(
								System.getProperty("line.separator"), "<br>"));
				throw new TeamRepositoryException(httpForbiddenException);
			} 
			if (ex.getCause() instanceof JfsHttpException) {
				JfsHttpException httpAddError = new HttpInternalServerErrorException(
						Messages.getClientString("MemberService.DeleteError",
								request));
				httpAddError.setStatusCode(((JfsHttpException) ex.getCause())
						.getStatusCode());
				httpAddError
						.setSubStatus(((JfsHttpException) ex.getCause())
								.getResponseContent()
								.replace(
										System
												.getProperty("line.separator"),
										"<br>"));
				throw new TeamRepositoryException(httpAddError);
			}
			HttpInternalServerErrorException httpAddError = new HttpInternalServerErrorException(
					Messages.getClientString("MemberService.DeleteError",
							request), ex);
			throw new TeamRepositoryException(httpAddError);
		}
	}

	/**
	 * Decides whether the user may administer a context, checking the cheapest conditions first.
	 * Example: a JazzProjectAdmins user who is not a listed project admin passes on a
	 * member-access context only if their URI is in its members list, and on an ACL context only
	 * if it is in the read access list.
	 */
	private boolean isContextAdmin(String userUri, List<String> userRoles,
			String contextUri) throws IOException {

		// is JazzAdmin?
		if (userRoles.contains("JazzAdmins")) {
			return true;
		}

		boolean isJazzProjectAdmin = userRoles.contains("JazzProjectAdmins");
		ProjectArea pa = getProjectAreaClient().getProjectArea(contextUri);
		// An unknown context denies access, even to JazzProjectAdmins.
		if (pa == null) {
			return false;
		}

		// is JazzProjectAdmin on Public environment?
		boolean isContextAdmin = isJazzProjectAdmin && pa.isPublicAccess();

		// is ProjectAdmin ?
		if (!isContextAdmin) {
			// Listed project admins pass regardless of global roles; the match is exact string
			// equality of user URIs.
			ProjectAdmins paAdmins = getProjectAdminClient().getMembers(
					pa.getProjectAdminsUrl());
			for (ProjectAdmin paAdmin : paAdmins.getAdmins()) {
				if (userUri.equals(paAdmin.getUrl())) {
					isContextAdmin = true;
					break;
				}
			}
		}

		// is JazzProjectAdmin and Member ?
		if (!isContextAdmin && isJazzProjectAdmin && pa.isMemberAccess()) {
			Members paMembers = getClient().getMembers(pa.getMembersUrl());
			for (Member paMember : paMembers.getMembers()) {
				if (userUri.equals(paMember.getUrl())) {
					isContextAdmin = true;
					break;
				}
			}
		}

		// is JazzProjectAdmin and ACL reader?
		if (!isContextAdmin && isJazzProjectAdmin && pa.isAclAccess()) {
			ReadAccessList paReaders = getReadAccessListClient().getReaders(
					pa.getAclUrl());
			for (Reader paReader : paReaders.getReaders()) {
				if (userUri.equals(paReader.getUrl())) {
					isContextAdmin = true;
					break;
				}
			}
		}

		return isContextAdmin;
	}

	public static Model getMemberModel(HttpServletRequest request,
			List<String> userFilter, List<String> contextFilter,
			List<String> projectFilter, Object receiver)
			throws HttpException, IOException, JfsException {

		// Null filters become empty lists, which every check below treats as no restriction.
		if (userFilter == null) {
			userFilter = new ArrayList<String>();
		}

		if (contextFilter == null) {
			contextFilter = new ArrayList<String>();
		}
		
		if (projectFilter == null) {
			projectFilter = new ArrayList<String>();
		}

		// The result collects each project's merged context model plus project member groups and
		// role-rule violations, using the schema's namespace prefixes.
		Model memberModel = ModelFactory.createDefaultModel();
		memberModel.setNsPrefixes(LPASchema.PREFIX_MAP);

		// load the projects matching the filters
		Model projectModel = ProjectService.getProjectModel(contextFilter,
			projectFilter, null, false);
		// Each project found by the project query is processed on its own; its context URIs select
		// which role model is loaded.
		List<Resource> projects = projectModel.listResourcesWithProperty(
				RDF.type, LPASchema.Project).toList();
		for( Resource project : projects) {
			List<String> projectContexts = new ArrayList<String>();
			for (Statement projectContext : project.listProperties(
					LPASchema.context).toList()) {
				projectContexts.add(projectContext.getResource().getURI());
			}
			
			
			// create a memberGroup for the project
			Resource projectMemberGroup = createMemberGroup(memberModel, project);
			

			// load the roles of the project's contexts
			Model contextModel = RoleService.getRoleModel(request, projectContexts);

			// Each context in the project's role model gets an admin, a reader and a member group.
			for (Resource pa : contextModel.listResourcesWithProperty(RDF.type,
					LPASchema.Context).toList()) {

				// track project admins
				Resource adminGroup = createAdminGroup(contextModel, pa);
				// Admins are added before members so that read access granted through the admin
				// group is already on the user when addMembership records its readAccess flag.
				addProjectAdmins(contextModel, pa, adminGroup, userFilter);

				// track acl readers
				Resource readerGroup = createReadAccessGroup(contextModel, pa);
				// Readers are added before members for the same reason: their read links must
				// exist before memberships are recorded.
				addReadAccessList(contextModel, pa, readerGroup, userFilter);

				// track project members
				Resource memberGroup = createMemberGroup(contextModel, pa);
				// True when the context is public or member-access, as set by createMemberGroup;
				// each listed member then gains hasReadAccessTo this context.
				boolean memberReadAccess = hasReadAccessMode(memberGroup, pa);

				// track members in project model
				try {
					// The members URL is derived from the context URI, just as admins and readers
					// use "/project-admins" and "/read-access-list".
					Members ms = getClient().getMembers(pa.getURI() + "/members");
					for (Member member : ms.getMembers()) {
						// The filter compares the member's user URI, not the membership URL.
						if (userFilter.size() == 0 || userFilter.contains(member.getUser())) {
							Resource userResource = contextModel.createResource(member.getUser());
							addUserModel(contextModel, userResource);
							memberGroup.addProperty(LPASchema.member, userResource);
							
							// track the members in project member group
							projectMemberGroup.addProperty(LPASchema.member, userResource);
							
							// The read link must be added before addMembership, which reads it to
							// set the membership's readAccess flag.
							if (memberReadAccess
									&& !userResource.hasProperty(
											LPASchema.hasReadAccessTo, pa)) {
								contextModel.add(userResource,
										LPASchema.hasReadAccessTo, pa);
							}
							addMembership(contextModel, pa, member);
						}
					}

					// should have a membership for every context even if it is
					// the default.
					for (String user : userFilter) {
						// make sure every user has a default membership
						// for every pa listed
						boolean found = false;
						// Scans the whole member list once per filtered user; with an empty filter
						// the outer loop does nothing.
						for (Member member : ms.getMembers()) {
							if (user.equals(member.getUser())) {
								found = true;
								break;
							}
						}

						if (!found) {
							// add a default membership so the filtered user
							// still appears in the member list
							Resource userResource = contextModel.createResource(user);
							addUserModel(contextModel, userResource);
							
							// track the members in project member group
							projectMemberGroup.addProperty(LPASchema.member, userResource);
							
							// The default membership is flagged readAccess only if an admin or
							// reader group already gave this user read access to the context.
							addDefaultMembership(contextModel, pa, user);
						}
					}

				} catch (Exception ex) {
					// A failure fetching or recording members for any context aborts the whole
					// model build with an internal server error.
					throw new HttpInternalServerErrorException(
							Messages.getServerString("MemberService.MemberListError"),
							ex);
				}
			}
			
			// grant read access to public contexts and add default
			// memberships for project members
			
			List<Resource> agents = contextModel.listResourcesWithProperty(
					RDF.type, LPASchema.Agent).toList();
			// Despite the name, this list holds every context; only the read-access grant below
			// checks for public access, while the default-membership step runs for each context.
			List<Resource> publicContexts = contextModel
					.listResourcesWithProperty(RDF.type, LPASchema.Context)
					.toList();
			// Every agent in the context model gains read access to every public context in it.
			// Example: two agents and one public context add two hasReadAccessTo statements, each
			// skipped where the link already exists.
			for (Resource agent : agents) {
				for (Resource publicContext : publicContexts) {
					if (publicContext.hasProperty(LPASchema.access,
							LPASchema.PublicAccess)) {
						if (!agent.hasProperty(LPASchema.hasReadAccessTo,
								publicContext)) {
							contextModel.add(agent,
									LPASchema.hasReadAccessTo, publicContext);
						}
					}
					
					// add default membership for the agent if the agent is a member
					// of the project, and if no membership exists
					Resource memberGroup = publicContext
							.getPropertyResourceValue(LPASchema.members);
					// An agent in the project member group but not in this context's member group
					// gets an inferred default membership. For a public context the read link was
					// added just above, so that membership is flagged readAccess.
					if (memberGroup != null 
							&& projectMemberGroup.hasProperty(LPASchema.member, agent)
							&& !memberGroup.hasProperty(LPASchema.member, agent)) {
						addDefaultMembership(contextModel, publicContext, agent.getURI());
					}
				}
			}

			// merge the context model into the member model
			memberModel.add(contextModel);
			
			// process role rules

			try {
				// Role rules come from the configuration stored under the project URI; a null
				// config skips rule checking for this project. Rules run against memberModel,
				// which by now also holds the data of projects processed earlier.
				Config configResource = getConfigsClient().getConfig(project.getURI());
				if (configResource != null) {
					IConfig config = configResource.getBinding();
					Map<String, Resource> contextMap = new HashMap<String, Resource>();
					for (IContext confContext : config.getContexts()) {
						String id = confContext.getId();
						String container = confContext.getContainer();
						if (LoggingConcerns.MEMBERS.isDebugEnabled()) {
							LoggingConcerns.MEMBERS.debug("context id="+id+" container="+container);
						}
						Resource r = memberModel.createResource(container);
						// A config context absent from the merged model is logged as an error but
						// still mapped, so rules referring to it find no roles.
						if (!memberModel.contains(r, RDF.type, LPASchema.Context)) {
							LoggingConcerns.MEMBERS.error(NLS.bind(Messages.getServerString("MemberService.MissingConfig"), id, container));
						}
						// Keys carry a leading '#' so they match the context references returned
						// by role.getContext() in the rule loops below.
						contextMap.put("#"+id, r);
					}

					for (IRoleRule confRule : config.getRoleRules()) {
						// get sourceRoles and targetRoles
						Set<Resource> sourceRoles = new HashSet<Resource>();
						// Sets drop duplicate role resources, so a role listed twice in a rule is
						// checked once.
						Set<Resource> targetRoles = new HashSet<Resource>();
						
						if (LoggingConcerns.MEMBERS.isDebugEnabled()) {
							LoggingConcerns.MEMBERS.debug("RoleRule");
						}

						for (IRole role : confRule.getSourceRoles()) {
							String id = role.getId();
							String container = role.getContext();
							
							if (LoggingConcerns.MEMBERS.isDebugEnabled()) {
								LoggingConcerns.MEMBERS.debug("sourceRole id="+id+" context="+container);
							}

							// Source roles that cannot be resolved are only logged and left out,
							// so they contribute no users.
							if (contextMap.containsKey(container)) {
								Resource roleResource = getRole(memberModel, contextMap.get(container), id);
								if (roleResource == null) {
									LoggingConcerns.MEMBERS.error(NLS.bind(Messages.getServerString("MemberService.MissingSourceRole"), id, container));
								} else {
									if (LoggingConcerns.MEMBERS.isDebugEnabled()) {
										LoggingConcerns.MEMBERS.debug("sourceRole uri="+roleResource.getURI());
									}
									sourceRoles.add(roleResource);
								}
							} else {
								LoggingConcerns.MEMBERS.error(NLS.bind(Messages.getServerString("MemberService.MissingSourceContainer"), id, container));
							}
						}
						
						for (IRole role : confRule.getTargetRoles()) {
							String id = role.getId();
							String container = role.getContext();
							
							if (LoggingConcerns.MEMBERS.isDebugEnabled()) {
								LoggingConcerns.MEMBERS.debug("targetRole id="+id+" context="+container);
							}

							if (contextMap.containsKey(container)) {
								Resource roleResource = getRole(memberModel, contextMap.get(container), id);
								if (roleResource == null) {
									LoggingConcerns.MEMBERS.error(NLS.bind(Messages.getServerString("MemberService.MissingTargetRole"), id, container));
									
								    // An unresolved target role becomes a blank resource in a
								    // separate fresh model holding only the context and role id.
								    // No membership links to it, so every user with a source role
								    // is reported as missing it, and the violation text falls back
								    // to the role id because it has no title.
								    Resource missingRole = ModelFactory.createMemModelMaker().createFreshModel().createResource();
								    missingRole.addProperty(LPASchema.context, contextMap.get(container));
								    missingRole.addProperty(LPASchema.roleId, id);
									targetRoles.add(missingRole);
								} else {
									if (LoggingConcerns.MEMBERS.isDebugEnabled()) {
										LoggingConcerns.MEMBERS.debug("targetRole uri="+roleResource.getURI());
									}
									targetRoles.add(roleResource);
								}
							} else {
								LoggingConcerns.MEMBERS.error(NLS.bind(Messages.getServerString("MemberService.MissingTargetContainer"), id, container));
							}
						}

						// For each sourceRole
						// Get list of users in sourceRole
						// For each user in list of users
						// Check each user has all of the targetRoles
						// If not add violation for each missing role on the user
						for(Resource sourceRole : sourceRoles) {
							// Yields one user per membership holding the source role, so a user
							// with that role in several memberships is checked once per
							// membership.
							ExtendedIterator usersWithRole = getUsersWithRole(memberModel, sourceRole);
							while (usersWithRole.hasNext()) {
								Resource user = (Resource)usersWithRole.next();
								for (Resource targetRole : targetRoles) {
									if (!userHasRole(memberModel, user, targetRole)) {
										// Each missing target role gets its own blank Violation
										// node, linked from the user and carrying severity,
										// localized title and description, and the user, project,
										// role id and context it concerns.
										Resource violation = memberModel.createResource(new AnonId());
										violation.addProperty(RDF.type, LPASchema.Violation);
										user.addProperty(LPASchema.violation, violation);
										violation.addProperty(LPASchema.severity, "error");
										violation.addProperty(LPASchema.title, Messages.getClientString("MemberService.RoleRuleViolation", request));
										// The description names the target role by its title when
										// present, otherwise by its role id.
										violation.addProperty(LPASchema.description, NLS.bind(
												Messages.getClientString("MemberService.UserRequiresRole", request),
												(targetRole.hasProperty(LPASchema.title)?targetRole.getProperty(LPASchema.title).getString():targetRole.getProperty(LPASchema.roleId).getString())));
										violation.addProperty(LPASchema.user, user);
										violation.addProperty(LPASchema.project, project);
										violation.addProperty(LPASchema.roleId, targetRole.getProperty(LPASchema.roleId).getString());
										violation.addProperty(LPASchema.context, targetRole.getPropertyResourceValue(LPASchema.context));
									}
								}
							}
						}
					}
				}
			
			} catch (Exception ex) {
				// errors in role rule processing are only logged
				LoggingConcerns.MEMBERS.warn(ex);
			}
		}

		return memberModel;
	}
	
	/**
	 * Returns the first Role with both the given role id and context, or null when none matches;
	 * when several match, the model's iteration order decides which is returned.
	 */
	private static Resource getRole(Model model, final Resource context, final String roleId) {
		ExtendedIterator<Resource> roles = model.listResourcesWithProperty(RDF.type, LPASchema.Role).filterKeep(new Filter<Resource>() {
			@Override
			public boolean accept(Resource r) {
				if (r.hasProperty(LPASchema.roleId, roleId) && r.hasProperty(LPASchema.context, context)) {
					return true;
				}
				return false;
			}
			
		});
		return roles.hasNext() ? roles.next() : null;
	}

	
	/**
	 * Keeps Membership resources linked to the role and maps each to its user resource. The
	 * iterator is lazy, so it reads the model as it is consumed, and map1 expects each matching
	 * membership to carry a user.
	 */
	private static ExtendedIterator<Resource> getUsersWithRole(Model model, final Resource role) {
		ExtendedIterator<Resource> memberships = model.listResourcesWithProperty(RDF.type, LPASchema.Membership).filterKeep(new Filter<Resource>() {
			@Override
			public boolean accept(Resource r) {
				return r.hasProperty(LPASchema.role, role);
			}
			
		});
		return memberships.mapWith(new Map1<Resource, Resource>() {
			@Override
			public Resource map1(Resource membership) {
			    Statement userStmt = membership.getProperty(LPASchema.user);
			    return userStmt.getObject().asResource();
			}
		});
	}
	

	/**
	 * True when at least one membership links this user to this role; the role must be the same
	 * node, so a blank role from another model never matches.
	 */
	private static boolean userHasRole(Model model, final Resource user, final Resource role) {
		ExtendedIterator<Resource> memberships = model.listResourcesWithProperty(RDF.type, LPASchema.Membership).filterKeep(new Filter<Resource>() {
			@Override
			public boolean accept(Resource r) {
				return (r.hasProperty(LPASchema.user, user) && r.hasProperty(LPASchema.role, role));
			}
			
		});
		return memberships.hasNext();
	}
	
	
	
	/**
	 * Adds a typed blank admin group to the context through the admins property. For public or
	 * member-access contexts it also gets Read mode on the context, which hasReadAccessMode later
	 * tests.
	 */
	private static Resource createAdminGroup(Model memberModel, Resource context) {
		Resource adminGroup = memberModel.createResource(new AnonId());
		memberModel.add(adminGroup, RDF.type, LPASchema.AdminGroup);
		memberModel.add(adminGroup, RDF.type, LPASchema.Group);
		memberModel.add(context, LPASchema.admins, adminGroup);
		if (context
				.hasProperty(LPASchema.access, LPASchema.PublicAccess) ||
			context.hasProperty(LPASchema.access, LPASchema.MemberAccess)) {
			memberModel.add(adminGroup, LPASchema.accessMode,
					LPASchema.Read);
			memberModel.add(adminGroup, LPASchema.accessTo,
					context);
		}
		
		return adminGroup;
	}
	
	/**
	 * Same shape as the admin group, but read access is granted for public or ACL contexts.
	 */
	private static Resource createReadAccessGroup(Model memberModel, Resource context) {
		Resource readerGroup = memberModel.createResource(new AnonId());
		memberModel.add(readerGroup, RDF.type, LPASchema.ReadAccessGroup);
		memberModel.add(readerGroup, RDF.type, LPASchema.Group);
		memberModel.add(context, LPASchema.readers, readerGroup);
		if (context
				.hasProperty(LPASchema.access, LPASchema.PublicAccess) ||
			context.hasProperty(LPASchema.access, LPASchema.ACL)) {
			memberModel.add(readerGroup, LPASchema.accessMode,
					LPASchema.Read);
			memberModel.add(readerGroup, LPASchema.accessTo,
					context);
		}
		return readerGroup;
	}
	
	/**
	 * Also used for the project-level group; a project resource without these access values gets a
	 * group with no read grant.
	 */
	private static Resource createMemberGroup(Model model, Resource context) {
		Resource memberGroup = model.createResource(new AnonId());
		model
				.add(memberGroup, RDF.type, LPASchema.MemberGroup);
		model.add(memberGroup, RDF.type, LPASchema.Group);
		model.add(context, LPASchema.members, memberGroup);
		if (context
				.hasProperty(LPASchema.access, LPASchema.PublicAccess) ||
			context.hasProperty(LPASchema.access, LPASchema.MemberAccess)) {
			model.add(memberGroup, LPASchema.accessMode,
					LPASchema.Read);
			model.add(memberGroup, LPASchema.accessTo,
					context);
		}
		
		return memberGroup;
	}

	/**
	 * Fetches the context's project admins and adds each one passing the filter as a group member
	 * with user details. When the group grants read access, the admin also gets hasReadAccessTo
	 * the context, added only once.
	 */
	private static void addProjectAdmins(Model memberModel, Resource pa,
			Resource adminList, List<String> userFilter) throws IOException {

		// does adminList include the project as a read context
		boolean readAccess = hasReadAccessMode(adminList, pa);

		// add project admin reader group
		ProjectAdmins admins = getProjectAdminClient().getMembers(
				pa.getURI() + "/project-admins");
		for (ProjectAdmin admin : admins.getAdmins()) {
			// The filter compares the admin URL, which is used as the user's resource URI.
			if (userFilter.size() == 0 || userFilter.contains(admin.getUrl())) {
				Resource userResource = memberModel.createResource(admin
						.getUrl());
				addUserModel(memberModel, userResource);
				adminList.addProperty(LPASchema.member, userResource);
				if (readAccess
						&& !userResource.hasProperty(
								LPASchema.hasReadAccessTo, pa)) {
					memberModel.add(userResource,
							LPASchema.hasReadAccessTo, pa);
				}
			}
		}
	}

	/**
	 * True only when the group has Read mode and points at this target; a group granting read to
	 * another context does not count.
	 */
	static boolean hasReadAccessMode(Resource source, Resource target) {
		if (source.hasProperty(LPASchema.accessMode, LPASchema.Read)
				&& source.hasProperty(LPASchema.accessTo, target)) {
			return true;
		}
		return false;
	}

	/**
	 * Mirrors addProjectAdmins, using the read access list and the reader group.
	 */
	private static void addReadAccessList(Model memberModel, Resource pa,
			Resource readerList, List<String> userFilter) throws IOException {

		// does readerList include the project as a read context
		boolean readAccess = hasReadAccessMode(readerList, pa);

		// add read access list reader group
		ReadAccessList readers = getReadAccessListClient().getReaders(
				pa.getURI() + "/read-access-list");
		for (Reader reader : readers.getReaders()) {
			if (userFilter.size() == 0 || userFilter.contains(reader.getUrl())) {
				Resource userResource = memberModel.createResource(reader
						.getUrl());
				addUserModel(memberModel, userResource);
				readerList.addProperty(LPASchema.member, userResource);
				if (readAccess
						&& !userResource.hasProperty(
								LPASchema.hasReadAccessTo, pa)) {
					memberModel.add(userResource,
							LPASchema.hasReadAccessTo, pa);
				}
			}
		}
	}

	/**
	 * Unpacks a client Member into the detailed overload below.
	 */
	static void addMembership(Model members, Resource context, Member member) {
		String url = member.getUrl();
		String user = member.getUser();
		List<String> roles = member.getRoles();
		String roleAssignmentsEditor = member.getRoleAssignmentsEditorUrl();

		addMembership(members, context, url, user, roles, roleAssignmentsEditor);
	}

	/**
	 * Creates a blank, inferred Membership holding only the context's default role; readAccess is
	 * added only when true, unlike real memberships, which always record it.
	 */
	static void addDefaultMembership(Model members, Resource context, String user) {
		Resource membership = members.createResource(new AnonId());
		membership.addProperty(RDF.type, LPASchema.Membership);
		membership.addProperty(LPASchema.context, context);
		membership.addLiteral(LPASchema.isInferred, true);
		membership.addProperty(LPASchema.role, members
				.createResource(context.getURI() + "/roles/default"));
		Resource userResource = members.createResource(user);
		membership.addProperty(LPASchema.user, userResource);
		if (userResource.hasProperty(
				LPASchema.hasReadAccessTo, context)) {
			membership.addLiteral(LPASchema.readAccess, true);
		}
	}

	/**
	 * The membership URL names the resource, so two calls with the same URL add to one resource
	 * instead of creating two.
	 */
	static void addMembership(Model members, Resource context, String url,
			String user, List<String> roles, String roleAssignmentsEditor) {
		Resource membership = members
				.createResource(url, LPASchema.Membership);
		// Links the membership to itself through jp06_member.
		membership.addProperty(LPASchema.jp06_member, membership);
		membership.addProperty(LPASchema.context, context);
		membership.addLiteral(LPASchema.isInferred, false);
		// Roles are joined with commas in list order, so ["r1","r2"] gives "r1,r2", while each
		// role also becomes its own role link.
		StringBuffer rolesSortedSb = new StringBuffer();
		Iterator<String> roleIter = roles.iterator();
		while (roleIter.hasNext()) {
			String role = roleIter.next();
			rolesSortedSb.append(role);
			if (roleIter.hasNext()) {
				rolesSortedSb.append(',');
			}
			membership.addProperty(LPASchema.role, members
					.createResource(role));
		}
		membership.addProperty(LPASchema.rolesSorted, members
				.createLiteral(rolesSortedSb.toString()));
		// Real memberships also get the context's default role, as inferred ones do, so rules on
		// the default role see every member.
		membership.addProperty(LPASchema.role, members
				.createResource(context.getURI() + "/roles/default"));
		Resource userResource = members.createResource(user);
		membership.addProperty(LPASchema.user, userResource);
		// The flag reflects only read links added before this call, which is why callers add them
		// first.
		if (userResource.hasProperty(LPASchema.hasReadAccessTo,
				context)) {
			membership.addLiteral(LPASchema.readAccess, true);
		} else {
			membership.addLiteral(LPASchema.readAccess, false);
		}
		membership.addProperty(LPASchema.roleAssignmentsEditor,
				roleAssignmentsEditor);
	}

	/**
	 * Skips the lookup when the user already appears in any statement of the target model, so
	 * details are fetched at most once per model. Otherwise it copies every property of the first
	 * foaf:name resource in the user's model onto the user URI and types it Agent.
	 */
	private static void addUserModel(Model members, Resource user) {
		if (!members.containsResource(user)) {
			try {
				Model userModel = getUserClient().getUserModel(user.getURI());
				ResIterator resIter = userModel.listResourcesWithProperty(FOAF.name);
				if (resIter.hasNext()) {
					StmtIterator properties = resIter.next().listProperties();
					while(properties.hasNext()) {
						Statement next = properties.next();
						members.add(user, next.getPredicate(), next.getObject());
					}
				}
				members.add(user, 	RDF.type, LPASchema.Agent);
			} catch (IOException ex) {
				// A failed lookup is printed and skipped, leaving the user without details or
				// Agent type, so the public-context pass will not give it read access.
				ex.printStackTrace();
			}
		}
	}

}
