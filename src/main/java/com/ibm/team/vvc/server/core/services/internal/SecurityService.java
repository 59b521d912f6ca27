/*
 * Decides whether the current request may read model objects or run configuration operations. Read
 * checks map each object to a security context through RdbService, then check project area
 * membership through a static one-minute cache of ProjectAreaAccessControl entries. Operation
 * checks and permission listings build a report URL on the process security service, fetch it with
 * the request's JfsHttpService and bind the XML reply to ActionReportsBinding. Contexts that are
 * null or contain the public marker pass without any remote call. setRequestContext must be called
 * before the access checks and getPermissions, since they all read the stored context.
 */
package com.ibm.team.vvc.server.core.services.internal;

import com.google.common.cache.CacheBuilder;
import com.google.common.cache.CacheLoader;
import com.google.common.cache.LoadingCache;
import com.ibm.team.jfs.app.xml.binding.BindingFactory;
import com.ibm.team.jfs.app.xml.binding.Namespace;
import com.ibm.team.jfs.app.xml.binding.Namespaces;
import com.ibm.team.jfs.app.xml.binding.XPathLocation;
import com.ibm.team.vvc.server.common.services.ConfigService;
import com.ibm.team.vvc.server.common.services.RequestContext;
import com.ibm.team.vvc.server.common.services.ServerRuntimeException;
import com.ibm.team.vvc.server.common.services.UsesRequestContext;
import com.ibm.team.vvc.server.common.services.jfs.JfsHttpService;
import com.ibm.team.vvc.server.common.services.jfs.JfsUser;
import com.ibm.team.vvc.server.common.util.ServerLog;
import com.ibm.team.vvc.server.core.metadata.Conf;
import com.ibm.team.vvc.server.core.metadata.MetadataModelManager;
import com.ibm.team.vvc.server.core.rdb.RdbService;
import com.ibm.team.vvc.server.core.util.AccessUtil;
import com.ibm.team.vvc.server.core.util.Util;
import com.ibm.team.vvc.shared.core.models.ChangeSet;
import com.ibm.team.vvc.shared.core.models.ConfigurationResource;
import com.ibm.team.vvc.shared.core.models.ConfigurationSpace;
import com.ibm.team.vvc.shared.core.models.Mapping;
import com.ibm.team.vvc.shared.core.models.Point;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.apache.http.Header;
import org.apache.http.HttpResponse;

/**
 * Specify whether some object is readable or not.
 *
 */
public class SecurityService implements UsesRequestContext {


    /**
     * Marker substring: isPublicContext treats any security context containing it as public, for
     * example a context named "area_PUBLIC_CONTEXT".
     */
    private static final String PUBLIC_CONTEXT = "_PUBLIC_CONTEXT";
    private static final ServerLog LOG = ServerLog.getLog(SecurityService.class);



    /**
     * Process operation IDs and their action IDs. They are sent as the operation path segment and
     * the action query parameters of report requests.
     */
    public interface Operations {

        static interface Configurations {

            String ID = "com.ibm.unlicensed.team.vvc.process.operations.configuration";

            String createOrModifyWorkspace = "createOrModifyWorkspace";
            String createOrModifySnapshot = "createOrModifySnapshot";
            String setControlledBy = "setControlledBy";
            String update = "update";
            String archive_restore = "archive_restore";
            String merge = "merge";
            String updateDependencies = "updateDependencies";
            String modifyChangesets = "modifyChangesets";
            String adminChangesets = "adminChangesets";
            /**
             * The nine configuration actions. getPermissions queries every one of them, and
             * returns all of them for a public context.
             */
            String[] allOperations = new String[]{ createOrModifyWorkspace, createOrModifySnapshot, setControlledBy,
            		update, archive_restore, merge, updateDependencies, modifyChangesets, adminChangesets
            };
        }

        static interface Dimensions {

            String ID = "com.ibm.unlicensed.team.vvc.process.operations.dimension";

            String createOrModify = "create_modify";
        }
    }

    /**
     * Result of getPermissions: the action IDs the user may perform, plus the controlling area URI
     * and owner name. Both are null for a public context or when no configuration is given.
     */
    public static class Permissions  {
		List<String> allowedActions;
		String controllingAreaName;
		String controllingAreaUri;
		Permissions(List<String> allowedActions, RequestContext context, String configurationUri) {
			this(allowedActions);
			// get the personalized controlling area in user context
			this.controllingAreaUri = (configurationUri == null) ? null : AccessUtil.getControllingAreaURI(context, configurationUri);
			this.controllingAreaName = (controllingAreaUri == null) ? null : AccessUtil.getOwnerName(context, controllingAreaUri);

		}
		Permissions(List<String> allowedActions, RequestContext context, Conf conf) {
			this(allowedActions);
			// Any failure while resolving the controlling area is wrapped in
			// ServerRuntimeException.
			try  {
				// get the personalized controlling area in user context
				this.controllingAreaUri = (conf == null) ? null : AccessUtil.getControllingAreaURI(context, conf);
				this.controllingAreaName =  (controllingAreaUri == null) ? null : AccessUtil.getOwnerName(context, controllingAreaUri);
			}  catch (Exception e) {
				throw new ServerRuntimeException("Could not get controlling area details", e);
			}
		}
		/**
		 * Used alone for public contexts, which leaves both controlling area fields null.
		 */
		private Permissions(List<String> allowedActions) {
			this.allowedActions = allowedActions;
			this.controllingAreaUri = null;
			this.controllingAreaName = null;
		}
		public List<String> getAllowedActions() {
			return allowedActions;
		}
		public String getControllingAreaName() {
			return controllingAreaName;
		}
		public String getControllingAreaUri() {
			return controllingAreaUri;
		}
    }

	/**
	 * XML binding for the operation report returned by the process security service. All paths use
	 * the jp prefix declared here.
	 */
	@Namespaces(@Namespace(prefix="jp", uri="http://galbenia.net/xmlns/prod/jazz/process/0.6/"))
	private interface ActionReportsBinding {

		static final String STATUS_OK = "OK";
		static final String STATUS_ERROR = "ERROR";

		/**
		 * _isActionAllowed treats the value OK as success without looking at the individual
		 * actions.
		 */
		@XPathLocation(path="@jp:overallStatus")
		String getOverallStatus();

		/**
		 * One entry per reported action, holding its ID and its allowed flag.
		 */
		@XPathLocation(path="/jp:operation-report/jp:action-permissions/jp:action")
		List<ActionReport> results();

		@XPathLocation(path="/jp:operation-report/jp:license-info")
		LicenseInfo getLicenseInfo();

		@Namespaces(@Namespace(prefix="jp", uri="http://galbenia.net/xmlns/prod/jazz/process/0.6/"))
		public interface ActionReport   {

			@XPathLocation(path="@jp:actionId")
			String getActionId();

			@XPathLocation(path="@jp:allowed")
			Boolean isAllowed();
		}

		@Namespaces(@Namespace(prefix="jp", uri="http://galbenia.net/xmlns/prod/jazz/process/0.6/"))
		public interface LicenseInfo {

			@XPathLocation(path="@jp:granted")
			Boolean isGranted();

			@XPathLocation(path="/jp:license-info/jp:message")
			String getMessage();
		}

	}

	/**
	 * Shared by every SecurityService instance. It maps a security context to its membership data,
	 * loads an entry on first use and drops it one minute after it was loaded. Membership changes
	 * are therefore seen within a minute, or at once through the reload on denial.
	 */
	private static LoadingCache<String, ProjectAreaAccessControl> projectMembers = 
			CacheBuilder.newBuilder()
			.expireAfterWrite(1, TimeUnit.MINUTES)
			.build(
					new CacheLoader<String, ProjectAreaAccessControl>() {
						public ProjectAreaAccessControl load(String projectUri)  {
							return new ProjectAreaAccessControl(projectUri);
						}
					});


	/**
	 * Set for each request through setRequestContext. It supplies the request properties, the HTTP
	 * and config services, and the current user.
	 */
	private RequestContext context;

	@Override
	public void setRequestContext(RequestContext context) {
		this.context = context;
	}

	/**
	 * Varargs form: it wraps the arguments in a list and delegates.
	 */
	public <T> void assertReadAccess(T ... objects ) {
		assertReadAccess(Arrays.asList(objects));
	}

	@SuppressWarnings("unchecked")
	public <T> void assertReadAccess(Collection<T> objects) {
		// A null collection does nothing. A null element inside it matches no instanceof test and
		// is skipped.
		if (objects == null) return;				// nothing to do
		// check for bypass override
		if(context.getProperties().get("BYPASS_SECURITY_CHECK") == Boolean.TRUE)	{
			return;
		}

		for (T object : objects) {
			// A Conf is checked through the URI of its point. This test stands apart from the
			// else-if chain below.
			if (object instanceof Conf) {
				String tipEndPoint = ((Conf) object).point.getUri();
				enforceProjectAreaProtection(getSecurityContext(tipEndPoint));
			}
			// Each supported type is mapped to a point or endpoint URI, and membership is enforced
			// for that URI's security context. The first object that fails throws 403 and ends the
			// loop. Objects of unsupported types are not checked.
			if (object instanceof ConfigurationResource) {
				enforceProjectAreaProtection(getSecurityContext(((ConfigurationResource)object).getPoint()));
			} else if (object instanceof Mapping) {
				enforceProjectAreaProtection(getSecurityContext(((Mapping)object).getPoint()));
			} else if (object instanceof ChangeSet) {
				enforceProjectAreaProtection(getSecurityContext(((ChangeSet)object).getEndPoint()));
			} else if (object instanceof ConfigurationSpace) {
				enforceProjectAreaProtection(getSecurityContext(((ConfigurationSpace)object).getUri()));
			} else if (object instanceof Point) {
				enforceProjectAreaProtection(getSecurityContext(((Point)object).getUri()));
			}

		}
	}


	/**
	 * Looks up the security context stored for an endpoint URI in the singleton RdbService.
	 */
	private String getSecurityContext(String endPointUri) {
		return RdbService.instance.getSecurityContext(endPointUri);
	}

	/**
	 * Assert that all of the listed actions are allowed by the user on the configuration
	 *  If they are not an exception will be thrown from the security service
	 */
	public void assertAllOperationActions(String securityContext, String configurationId, String ... actions) {
		_isActionAllowed(securityContext, configurationId,  actions, true);
	}

	/**
	 * Assert if any of the listed actions is allowed done by the user on the configuration
	 *  If not an exception will be thrown from the security service
	 */
	public void assertAnyOperationAction(String securityContext, String configurationId, String ... actions) {
		_isActionAllowed(securityContext, configurationId,  actions, false);
	}

	/* it is a public context if the context name contains _PUBLIC_CONTEXT or if it is null
	 * null is also considered a public context */
	static public boolean isPublicContext(String securityContext)  {
		if (securityContext == null || securityContext.contains(PUBLIC_CONTEXT))
			return true;

		else return false;

	}

	/**
	 *  Queries the process security service for the given actions.
	 *  Returns normally if the overall status is OK, or if any action is allowed when not all are required;
	 *  otherwise throws a 403 error.
	 *
	 * @param operation Specifies the operation context to evaluate this action within
	 * @param actions The list of action IDs that are to be evaluated
	 * @param assertEveryActions true will assert all actions are approved, false will assert any action is approved
	 */
	private void _isActionAllowed(String securityContext, String operation, String[]  actions, boolean assertEveryActions) {

		// System requests skip the remote check entirely, even before the public context test.
		if(context == RequestContext.SYSTEM_CONTEXT)
			return;

		if (isPublicContext(securityContext))	{
			// Public contexts allow every action. Only the first action is logged.
			LOG.info("Public context used for: {0}, {1}", operation, actions[0]);
			return;
		}

		final JfsHttpService httpService = context.getHttpService();
		final StringBuilder urlBuilder = new StringBuilder();

		ConfigService configService = context.getConfigService();

		final String baseUri = configService.getProcessSecurityServiceUrl();


		// Example: operation X, context C and actions a and b give
		// baseUri/operations/X/report?context=C&action=a&action=b.
		urlBuilder.append(baseUri+"/operations/"+operation+"/report?context="+securityContext);

		for( final String action : actions )
		{   urlBuilder.append("&action=");
		urlBuilder.append(action);
		}

		// Sent with no parameters or extra headers. The finally block releases the response
		// through cleanup on every path.
		final HttpResponse response = httpService.getResource(urlBuilder.toString(), null, null, new Header[0]);

		try {
			final InputStream in = response.getEntity().getContent();
			final BindingFactory bf = new BindingFactory();
			final ActionReportsBinding reports = bf.createBinding(ActionReportsBinding.class,in);
			in.close();

			// An overall OK satisfies both modes. Otherwise only the any-mode looks at the
			// individual actions, and it returns on the first allowed one.
			if( ActionReportsBinding.STATUS_OK.equals(reports.getOverallStatus()) ) {
				return;
			}
			else if( !assertEveryActions ){
				for( final ActionReportsBinding.ActionReport report : reports.results() )
				{  if( report.isAllowed() )
					return;
				}
			}
		}
		catch( final Exception e )
		{
			// Stream and binding errors are wrapped, and cleanup still runs.
			throw new ServerRuntimeException(e);
		}
		finally
		{
			httpService.cleanup(response);
		}
		// Reached when the overall status is not OK and either every action was required or none
		// was allowed.
		throw new com.ibm.team.vvc.server.common.services.ServerRuntimeException(
				403,"You do not have appropriate permissions to carry out the requested operation");
	}

	/**
	 * Get permissions from the process security service
	 * 
	 * @param confUri
	 * @return List of allowed actions
	 */
	public Permissions getPermissions(String confUri) {
		// Resolves the URI to its Conf through MetadataModelManager and delegates.
		Conf conf = MetadataModelManager.getConf(confUri);
		return getPermissions(conf);
	}

	/**
	 * Get permissions from the process security service
	 * @param configuration
	 * @return The list of allowed actions for the given URI
	 */
	public Permissions getPermissions(Conf configuration) {
		// The configuration is replaced by the one AccessUtil.getMutableConfiguration returns. The
		// security context comes from that replacement.
		configuration = AccessUtil.getMutableConfiguration(context, configuration);
		String securityContext = AccessUtil.getConfigurationControlledByOrSecurityContext(configuration);
		List<String> allowed = new ArrayList<String>();

		// Public contexts grant all nine configuration actions with no remote call. Unlike
		// _isActionAllowed, this method has no SYSTEM_CONTEXT shortcut.
		if (isPublicContext(securityContext))
			return new Permissions(Arrays.asList(Operations.Configurations.allOperations));

			
		final String operationId = Operations.Configurations.ID;
		final JfsHttpService httpService = context.getHttpService();
		final StringBuilder urlBuilder = new StringBuilder();

		ConfigService configService = context.getConfigService();

		final String baseUri = configService.getProcessSecurityServiceUrl();

		urlBuilder.append(baseUri+"/operations/" + operationId + "/report?context=" + securityContext);

		// Asks for every configuration action, so one report yields the full allowed set.
		for( final String action : Operations.Configurations.allOperations )
		{   urlBuilder.append("&action=");
		urlBuilder.append(action);
		}

		final HttpResponse response = httpService.getResource(urlBuilder.toString(), null, null, new Header[0]);

		try {
			final InputStream in = response.getEntity().getContent();
			final BindingFactory bf = new BindingFactory();
			final ActionReportsBinding reports = bf.createBinding(ActionReportsBinding.class,in);
			in.close();

			// Collects allowed action IDs in report order. The overall status is ignored here.
			for( final ActionReportsBinding.ActionReport report : reports.results() )
			{  if( report.isAllowed() )
				allowed.add(report.getActionId());
			}

			// The controlling area lookups run inside the try block, so their failures are wrapped
			// too and the response is still cleaned up.
			Permissions permissions = new Permissions(allowed, context, configuration);
			return permissions;
		}
		catch( final Exception e )
		{
			throw new ServerRuntimeException(e);
		}
		finally
		{
			httpService.cleanup(response);
		}
	}

	/**
	 * Maps every public context, null included, to null. Other contexts are returned unchanged.
	 */
	public String normalizeSecurityContext(String securityContext) {

		if (isPublicContext(securityContext))
			return null;
		else
			return securityContext;
	}


	public void enforceProjectAreaProtection(String securityContext) {
		// Public contexts pass before the request context is consulted.
		if (isPublicContext(securityContext))
			return; // if it is a public context we must permit all requests

		if (context==RequestContext.SYSTEM_CONTEXT) return;

		// A non-system context must carry an HTTP request, because the current user is resolved
		// from it.
		Util._assert(context.getRequest() != null, "Context is not SYSTEM_CONTEXT but it does not have HTTP info inside.");
		enforceProjectAreaProtection(securityContext, context.getUserService().getCurrentUser());
	}

	// checks project area membership of the given user, reloading the cached entry once on denial
	private void enforceProjectAreaProtection(String securityContext, JfsUser serviceUser) {
		if (serviceUser==null) // no current user, deny access to the protected area
			throw new ServerRuntimeException(403,"You do not have appropriate permissions to carry out the requested operation");
		// The vvc_user account skips the membership check.
		if ("vvc_user".equals(serviceUser.getUserId()))  return;



		// On a cache miss, the loader builds a new ProjectAreaAccessControl for this context.
		ProjectAreaAccessControl protectedArea = (ProjectAreaAccessControl) projectMembers.getUnchecked(securityContext);
		if (!protectedArea.accessPermitted(serviceUser.getUserUri())) {
			// A denial may come from stale cached membership, so the entry is dropped and reloaded
			// once. Only a second denial throws 403.
			projectMembers.invalidate(securityContext);
			protectedArea = (ProjectAreaAccessControl) projectMembers.getUnchecked(securityContext);
			if (!protectedArea.accessPermitted(serviceUser.getUserUri()))
				throw new ServerRuntimeException(403,"You do not have appropriate permissions to carry out the requested operation");
		}
	}
}
