/*
 * Compares the type system of a source project with that of a target project and copies the
 * differences across. GET and POST both call computeTypeFeedDiff, which picks a configuration for
 * each side, loads each project's gzipped types feed into an RDF model, adds link constraints and
 * diffs the two models. GET renders the diff as an HTML report and answers 412 when nothing worth
 * copying was found; POST runs a TypeSystemCopyCommand on the diff and then refreshes the target's
 * cached type system. The chosen configurations live in two instance fields that
 * computeTypeFeedDiff writes and doPostInternal then reads, so the diff must be computed before
 * the copy command is built.
 */
package com.ibm.rdm.fronting.server.services.types.copy.internal;

import com.google.common.base.Optional;
import com.google.common.base.Throwables;
import com.hp.hpl.jena.rdf.model.Model;
import com.ibm.rdm.fronting.server.Activator;
import com.ibm.rdm.fronting.server.ServerMessages;
import com.ibm.rdm.fronting.server.common.CharSet;
import com.ibm.rdm.fronting.server.common.HttpContentTypes;
import com.ibm.rdm.fronting.server.common.diff.IRDFPropertyValueChange;
import com.ibm.rdm.fronting.server.common.diff.IResourceDiffDescriptor;
import com.ibm.rdm.fronting.server.common.diff.IResourceDiffService;
import com.ibm.rdm.fronting.server.common.globalization.RRSNLS;
import com.ibm.rdm.fronting.server.common.jena.core.RRMType.WellKnownAttributeDefinition;
import com.ibm.rdm.fronting.server.common.linkConstraints.LinkConstraints;
import com.ibm.rdm.fronting.server.common.util.RDFWriterUtil;
import com.ibm.rdm.fronting.server.common.util.StreamUtil;
import com.ibm.rdm.fronting.server.common.vvc.ComponentProjectUris;
import com.ibm.rdm.fronting.server.compact.internal.jsp.JspRenderer;
import com.ibm.rdm.fronting.server.core.http.RestParams;
import com.ibm.rdm.fronting.server.core.internal.InternalDomainServiceBase;
import com.ibm.rdm.fronting.server.core.internal.InternalHttpExecutionContext;
import com.ibm.rdm.fronting.server.core.internal.RequestUtils;
import com.ibm.rdm.fronting.server.core.internal.request.IRRSServiceCommand;
import com.ibm.rdm.fronting.server.exception.RRSException;
import com.ibm.rdm.fronting.server.license.LicenseCheckUtil;
import com.ibm.rdm.fronting.server.services.RRCConstants.Service;
import com.ibm.rdm.fronting.server.services.linkConstraints.internal.LinkConstraintsUtil;
import com.ibm.rdm.fronting.server.services.types.IProjectTypeSystem;
import com.ibm.rdm.fronting.server.services.types.IProjectTypeSystemProvider;
import com.ibm.rdm.fronting.server.services.types.copy.internal.validation.IAttributeDefinitionResourceChange;
import com.ibm.rdm.fronting.server.services.types.copy.internal.validation.IAttributeTypeResourceChange;
import com.ibm.rdm.fronting.server.services.types.copy.internal.validation.ILinkConstraintsResourceChange;
import com.ibm.rdm.fronting.server.services.types.copy.internal.validation.ILinkTypeResourceChange;
import com.ibm.rdm.fronting.server.services.types.copy.internal.validation.IObjectTypeResourceChange;
import com.ibm.rdm.fronting.server.services.types.copy.internal.validation.ITypeFeedResourceChange;
import com.ibm.rdm.fronting.server.services.types.copy.internal.validation.TypeFeedDiffDescriptor;
import com.ibm.rdm.fronting.server.services.types.copy.internal.validation.TypeFeedDiffService;
import com.ibm.rdm.fronting.server.services.types.internal.ProjectTypeSystem;
import com.ibm.rdm.fronting.server.services.types.internal.ProjectTypesFeed;
import com.ibm.rdm.fronting.server.services.types.internal.validation.TypeDiffDescriptor;
import com.ibm.rdm.fronting.server.services.vvc.IDefaultConfigurationService;
import com.ibm.rdm.fronting.server.util.Config;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.zip.GZIPInputStream;

import org.apache.http.Header;
import org.apache.http.HttpStatus;
import org.eclipse.osgi.util.NLS;

public class TypeSystemCopyServiceInternal extends InternalDomainServiceBase {

	/**
	 * Web-app folder holding the JSP that renders the diff report.
	 */
	private static final String JSP_DIR = "/WEB-INF/rm-server/types/"; //$NON-NLS-1$
	
	/**
	 * Source configuration chosen by the last computeTypeFeedDiff call: the explicit
	 * sourceConfigurationURI parameter, else one resolved from the global configuration, else the
	 * project's default.
	 */
	private String sourceConfigUrl;
	/**
	 * Target configuration chosen by the last computeTypeFeedDiff call; doPostInternal passes it
	 * to the copy command and uses it to invalidate cached type systems.
	 */
	private String targetConfigUrl;
	
	@Override
	public boolean requiresLicenseCheck() {
		
		return true;
	}
	
    @Override
	protected Service getServiceInfo(String requestURI) {
		return Service.TypeSystemCopy;
	}
	
	@Override
	public void doHeadInternal(InternalHttpExecutionContext context) throws Exception {
		throw RRSException.newMethodNotAllowException();
	}

	@Override
	public void doGetInternal(InternalHttpExecutionContext context) throws Exception {
		// Query parameters are parsed from the full request URI; when sourceProject or
		// targetProject is missing, the method writes no entity and sets no status.
		String requestUriString = RequestUtils.getRequestURI(context.getRequest());
		Map<String,String> params = RequestUtils.buildQueryParamsMap(requestUriString);
		
		InputStream responseStream = null;
		
		if(params.containsKey("sourceProject") && params.containsKey("targetProject") ) { //$NON-NLS-1$ //$NON-NLS-2$

			String sourceProjectUrl = params.get("sourceProject"); //$NON-NLS-1$
			String targetProjectUrl = params.get("targetProject"); //$NON-NLS-1$
			String sourceConfigurationUrl = params.get("sourceConfigurationURI"); //$NON-NLS-1$

			// The cast relies on TypeFeedDiffService producing a TypeFeedDiffDescriptor;
			// diffShowsNoChanges needs that concrete type.
			TypeFeedDiffDescriptor feedDescriptor = (TypeFeedDiffDescriptor) computeTypeFeedDiff( sourceProjectUrl, targetProjectUrl, sourceConfigurationUrl, context );
			
			responseStream = getHtmlResponseForProperties(feedDescriptor);
			context.getResponse().setHeader("Content-Type", HttpContentTypes.HTML.getMimeType()); //$NON-NLS-1$
			setResponseEntity(context.getResponse(),responseStream);
			
			// The rendered report is already set as the entity, so a 412 response still carries
			// the report explaining that nothing needs copying.
			if ( diffShowsNoChanges( feedDescriptor )) {
				context.getResponse().setStatusCode(HttpStatus.SC_PRECONDITION_FAILED);
				
			}
		}
		
	}

	
    /**
     * Last fallback for the source configuration: asks IDefaultConfigurationService for the
     * default configuration of projectUri, using RestParams set to that project's context.
     */
    private String getConfigurationForProject ( RestParams restParams, String projectUri ) {
    	IDefaultConfigurationService defaultConfigurationService = (IDefaultConfigurationService)Activator.getInstance().getService(IDefaultConfigurationService.class);
    	String defaultProjectConfiguration = defaultConfigurationService.getDefaultProjectConfiguration(restParams.setProjectContext(projectUri));		
		return defaultProjectConfiguration;
    }


	@Override
	public void doPostInternal(InternalHttpExecutionContext httpExecutionContext)
	throws Exception {


		String requestUriString = RequestUtils.getRequestURI(httpExecutionContext.getRequest());
		Map<String, String> params = RequestUtils.buildQueryParamsMap(requestUriString);

		// The save-type license is checked before any diff is computed, so an unlicensed request
		// fails before either project's type system is loaded.
		LicenseCheckUtil.checkLicense(httpExecutionContext, "com.ibm.rrs.saveType"); //$NON-NLS-1$


		
		if(params.containsKey("sourceProject") && params.containsKey("targetProject") ) { //$NON-NLS-1$ //$NON-NLS-2$
			String sourceProjectUrl = params.get("sourceProject"); //$NON-NLS-1$
			String targetProjectUrl = params.get("targetProject"); //$NON-NLS-1$
			String sourceConfigurationUrl = params.get("sourceConfigurationURI"); //$NON-NLS-1$

			// Besides building the diff, this call sets sourceConfigUrl and targetConfigUrl, which
			// the next line hands to the command; building the command first would pass values
			// left from an earlier request or null.
			IResourceDiffDescriptor feedDescriptor = computeTypeFeedDiff( sourceProjectUrl, targetProjectUrl, sourceConfigurationUrl, httpExecutionContext );

			IRRSServiceCommand cmd = new TypeSystemCopyCommand(httpExecutionContext, (TypeFeedDiffDescriptor) feedDescriptor, sourceProjectUrl, sourceConfigUrl, targetProjectUrl, targetConfigUrl);
			cmd.call(); //we're only sure we're done if we block on call
			
			// invalidate the cache for the target project
			IProjectTypeSystemProvider typeSystemProvider = (IProjectTypeSystemProvider) Activator.getInstance().getService(IProjectTypeSystemProvider.class);
			// Converts the target project URL to its component resource URI, the same key
			// computeTypeFeedDiff uses to load type systems.
			targetProjectUrl = ComponentProjectUris.componentResourceUriFromComponentProjectUri( Service.RmComponents.getServiceURI().getFrontingServiceUrl(), targetProjectUrl );
			IProjectTypeSystem targetTypeSystem = typeSystemProvider.getProjectTypesystem(targetProjectUrl, targetConfigUrl);

			// set last modified on the target project so the cached version will know it is out of date.
			Header[] lmHeaders = httpExecutionContext.getResponse().getHeaders("X-Last-Modified-XSD"); //$NON-NLS-1$
			// Only the first X-Last-Modified-XSD header value is used; when the response carries
			// none, the cached type system keeps its old timestamp.
			if (lmHeaders != null && lmHeaders.length > 0) {
				((IProjectTypeSystem)targetTypeSystem).setLastModified(lmHeaders[0].getValue());
			}
			// All cached type systems for the target configuration are dropped once the copy has
			// finished, so the next read reloads them.
			typeSystemProvider.invalidateTypeSystems(targetConfigUrl);
    	}
		
	}

	/**
	 * Builds the diff between source and target types feeds and, as a side effect, sets both
	 * configuration fields and leaves the request pointed at the target project and component. The
	 * returned descriptor has the change to the artifact-format attribute definition taken out, so
	 * that attribute is never copied.
	 */
	private IResourceDiffDescriptor computeTypeFeedDiff( String sourceProjectUrl, String targetProjectUrl, String sourceConfigurationUrl, InternalHttpExecutionContext httpExecutionContext ) throws Exception{
		
		String providedGC = httpExecutionContext.getGlobalConfiguration();
		
		
		String sourceComponent = ComponentProjectUris.componentResourceUriFromComponentProjectUri(Service.RmComponents.getServiceURI().getFrontingServiceUrl(), sourceProjectUrl);
		String targetComponent = ComponentProjectUris.componentResourceUriFromComponentProjectUri(Service.RmComponents.getServiceURI().getFrontingServiceUrl(), targetProjectUrl);
		
		// Reset first so a configuration chosen for an earlier request can never be reused here.
		sourceConfigUrl = null;
		if (sourceConfigurationUrl != null) {
			sourceConfigUrl = sourceConfigurationUrl;
		} else if (providedGC != null) {
			// The project context and X-Component header are switched to the source for the
			// duration of the global-configuration lookup, so it resolves the source component's
			// configuration; both are restored afterwards, and the old X-Component header is
			// re-added only if there was one.
			String currentProjectUrl = httpExecutionContext.getProjectContext();
			httpExecutionContext.setProjectContext(sourceProjectUrl);
			Header currentComponent = httpExecutionContext.getRequest().getFirstHeader("X-Component"); //$NON-NLS-1$
			httpExecutionContext.getRequest().setHeader("X-Component", sourceComponent); //$NON-NLS-1$
			sourceConfigUrl = httpExecutionContext.getConfigurationFromGlobalConfigurationandRequest(providedGC, httpExecutionContext);
			httpExecutionContext.setProjectContext(currentProjectUrl);
			httpExecutionContext.getRequest().removeHeaders("X-Component"); //$NON-NLS-1$
			if (currentComponent != null) //put back the original component
				httpExecutionContext.getRequest().addHeader(currentComponent);
		}
		
		// no configuration found yet, get the default configuration
		if (sourceConfigUrl == null) {
			// Reached when no sourceConfigurationURI was given and either no global configuration
			// was provided or it resolved to nothing for the source.
			sourceConfigUrl = getConfigurationForProject( httpExecutionContext.getRestParams(), sourceProjectUrl );
		}
		
		
		IProjectTypeSystemProvider typeSystemProvider = 
		      (IProjectTypeSystemProvider) Activator.getInstance().getService(IProjectTypeSystemProvider.class);
		
		// Get Source project type feed
		

		ProjectTypeSystem sourceTypeSystem = getProjectTypeSystem( sourceComponent, sourceConfigUrl);
		// The source type system is loaded before its cached entries are invalidated, so this diff
		// uses the loaded instance and later reads start fresh.
		typeSystemProvider.invalidateTypeSystems(sourceConfigUrl);
		
		// Unlike the source lookup, the context switch to the target is not undone; the request
		// keeps the target project area and component after this method returns.
		httpExecutionContext.setProjectContext(ComponentProjectUris.jtsProjectAreaFromComponentProjectUri( targetProjectUrl ) );
		httpExecutionContext.getRequest().setHeader("X-Component", targetComponent); //$NON-NLS-1$
		
		// The target has no explicit configuration parameter; it always resolves from the global
		// configuration and the target context set just above.
		targetConfigUrl = httpExecutionContext.getConfigurationFromGlobalConfigurationandRequest(providedGC, httpExecutionContext);
		
		// when a project's global configuration was supplied but no configuration was found for the project,
	    // it gets the default configuration which may be scoped to a different project so just get the context configuration.
	    // if no global configuration was added to the context then the default project configuration was set so getting the
    		// context configuration will give the correct configuration.
		
		if ( targetConfigUrl == null ) {
			targetConfigUrl = httpExecutionContext.getConfiguration(); // get the context configuration
		}
		
		// As with the source, the type system is fetched first and its cache entries for the
		// target configuration are dropped right after.
		ProjectTypeSystem targetTypeSystem = getProjectTypeSystem( targetComponent, targetConfigUrl);
		typeSystemProvider.invalidateTypeSystems(targetConfigUrl);
		
		// Link constraints are added into each feed model so that link-constraint differences
		// appear in the same diff as type differences.
		ProjectTypesFeed sourceTypeFeed = sourceTypeSystem.getTypesFeed();
		Model sourceTypeFeedModel = createTypeFeedModel(sourceTypeFeed);
		// merge link constraints
		addLinkConstraints(sourceTypeFeedModel, sourceProjectUrl, sourceComponent, sourceConfigUrl);
		
		// Get target project type feed
		ProjectTypesFeed targetTypeFeed = targetTypeSystem.getTypesFeed();
		Model targetTypeFeedModel = createTypeFeedModel(targetTypeFeed);
		// merge link constraints for target
		addLinkConstraints(targetTypeFeedModel, targetProjectUrl, targetComponent, targetConfigUrl);
		
		// Source is passed first and target second, so reported changes describe what the target
		// lacks or holds differently from the source.
		IResourceDiffService typeFeedDiffService = new TypeFeedDiffService(httpExecutionContext, sourceProjectUrl, targetProjectUrl);
		IResourceDiffDescriptor feedDescriptor = typeFeedDiffService.getDiffDescriptor(sourceTypeFeedModel, targetTypeFeedModel);
		
		// remove the change to the artifact format
		String artifactFormatUri = sourceTypeSystem.getWellKnownAttributeDefinition(WellKnownAttributeDefinition.ArtifactFormat).getUrl();
		if (artifactFormatUri != null) {
			List<IAttributeDefinitionResourceChange> changes = feedDescriptor.getChanges(IAttributeDefinitionResourceChange.class);
			for (IAttributeDefinitionResourceChange change : changes) {
				TypeDiffDescriptor typeDiff = change.getTypeDiffDescriptor();
				String typeUri = typeDiff.getResourceUri();
				if (artifactFormatUri.equals(typeUri)) {
					((TypeFeedDiffDescriptor)feedDescriptor).removeChange(change);
					break;
				}
			}
		}
		return feedDescriptor;
		
	}
	
		
	/**
	 * Builds RestParams scoped to the project, component and configuration and, when link
	 * constraints exist for them, adds their statements to the given model in place; otherwise the
	 * model is left unchanged.
	 */
	private void addLinkConstraints(Model modelToUpdate, String projectUri, String componentUri, String configUri) {
		RestParams rp = (RestParams) new RestParams().setProjectContext(projectUri).setComponent(componentUri).setConfigurationUri(configUri);
		Optional<LinkConstraints> linkContraints = LinkConstraintsUtil.getInstance().getLinkConstraintsForProject(rp);
		if (linkContraints.isPresent()) {
			modelToUpdate.add( linkContraints.get().getModel() );
		}
	}

	
	/**
	 * Types feed bytes are gzip-compressed RDF; they are decompressed as a stream and parsed as
	 * UTF-8 RDF/XML in the abbreviated form.
	 */
	private Model createTypeFeedModel( ProjectTypesFeed typesFeed){
		
		byte [] feedBytes = typesFeed.getFeedBytes();
		GZIPInputStream gzipStream = null;
		try {
			gzipStream = new GZIPInputStream(StreamUtil.toStream(feedBytes));
		} catch (IOException e) {
			Throwables.propagate(e);
		}
		
    	return RDFWriterUtil.deserializeModelFromUTF8(RDFWriterUtil.RDFLanguage.RDFXMLABBREV, gzipStream, ""); //$NON-NLS-1$
		
	}



	@Override
	public void doPutInternal(InternalHttpExecutionContext httpExecutionContext)
			throws Exception {
		throw RRSException.newMethodNotAllowException(); // http put is not permitted
	}

	@Override
	public void doDeleteInternal(InternalHttpExecutionContext httpExecutionContext)
			throws Exception {
		throw RRSException.newMethodNotAllowException(); // http delete is not permitted
	}

	/**
	 * A null projectContext is rejected with a forbidden error naming the required context
	 * parameter; otherwise the provider's type system is returned, cast to the concrete
	 * ProjectTypeSystem whose types feed and attribute definitions the diff code reads.
	 */
	private ProjectTypeSystem getProjectTypeSystem( String projectContext, String configuration ) throws Exception {
		IProjectTypeSystemProvider typeSystemProvider = 
		      (IProjectTypeSystemProvider) Activator.getInstance().getService(IProjectTypeSystemProvider.class);
		
		if (projectContext == null) {
			throw RRSException.newMethodForbiddenException(NLS.bind(RRSNLS.getNLS(ServerMessages.class).Types_Context_Parameter_Required_For_Types_Feed,"net.galbenia.jfs.owning-context")); //$NON-NLS-1$
		}

		ProjectTypeSystem projectTypeSystem = (ProjectTypeSystem) typeSystemProvider.getProjectTypesystem(projectContext,
				configuration);
		
		return projectTypeSystem;
	}
	
	/**
	 * Returns false when there are any warnings or any link-constraint changes; otherwise counts
	 * changes to object types, attribute definitions, attribute types and link types and returns
	 * true only for a count of zero. Example: an existing object type whose only differences are
	 * ModifiedOn and Contributor adds 0, while one newly added link type adds 1 and makes the
	 * result false.
	 */
	private boolean diffShowsNoChanges( TypeFeedDiffDescriptor diffDescriptor ) {
		if ( diffDescriptor.getWarnings().size() > 0) {
			return false;
		}
		List<ILinkConstraintsResourceChange> lcChanges = diffDescriptor.getChanges(ILinkConstraintsResourceChange.class);
		if ( lcChanges.size() > 0 ) {
			return false;
		}
		
		// The four kinds of resource change that are counted; any other kind of change in the
		// descriptor does not affect the result.
		List<Class> diffTypes = new ArrayList<Class>();
		diffTypes.add(IObjectTypeResourceChange.class);
		diffTypes.add(IAttributeDefinitionResourceChange.class);
		diffTypes.add(IAttributeTypeResourceChange.class);
		diffTypes.add(ILinkTypeResourceChange.class);
		
		int numChanges = 0;
		for (Class diffType : diffTypes) {
			List<ITypeFeedResourceChange> theList = diffDescriptor.getChanges(diffType);
			for (ITypeFeedResourceChange change : theList) {
				TypeDiffDescriptor typeDiff = change.getTypeDiffDescriptor();
				// A non-null original means the resource exists in both feeds, so only its
				// property-level differences count.
				if (typeDiff.getOriginalResource() != null) {
					List<IRDFPropertyValueChange> propertyChangesInitial = typeDiff.getChanges(IRDFPropertyValueChange.class);
					//filter out some system changes
					List<IRDFPropertyValueChange> propertyChanges = new ArrayList<IRDFPropertyValueChange>();
					for (IRDFPropertyValueChange pc : propertyChangesInitial) {
						// Creator, created-on, contributor and modified-on values differ between
						// projects even when the type definition is identical, so they are not
						// counted.
						if (
								pc.getPropertyUri().equals(WellKnownAttributeDefinition.Creator.getResource().getURI()) ||
								pc.getPropertyUri().equals(WellKnownAttributeDefinition.CreatedOn.getResource().getURI()) ||
								pc.getPropertyUri().equals(WellKnownAttributeDefinition.Contributor.getResource().getURI()) ||
								pc.getPropertyUri().equals(WellKnownAttributeDefinition.ModifiedOn.getResource().getURI())
						) { continue; }
						propertyChanges.add(pc);
					}
					numChanges = numChanges + propertyChanges.size();
					continue;
				}

				// A change with no original resource is a resource present only on one side and
				// counts as exactly one change.
				numChanges++;
			}
		}
		
		if (numChanges > 0) {
			return false;
		}
		
		return true;
	}

	/**
	 * Renders the report JSP with the diff descriptor and images URL as attributes, trims the
	 * output and returns it as UTF-8 bytes; a render failure is rethrown with the JSP path in the
	 * message.
	 */
	private InputStream getHtmlResponseForProperties(IResourceDiffDescriptor diffDescriptor) throws Exception{
		JspRenderer renderer = new JspRenderer();
		renderer.setAttribute("diffDescriptor", diffDescriptor); //$NON-NLS-1$
		renderer.setAttribute("imagesUrl", getImagesUrl()); //$NON-NLS-1$
		String jsp = JSP_DIR + "typeSystemDiffReport.jsp"; //$NON-NLS-1$
		String renderedJsp = ""; //$NON-NLS-1$
		try {
			renderedJsp = renderer.render(jsp).trim();
		} catch (Exception e) {
			throw new Exception("Error rendering java server page: "+jsp+": "+e, e);//$NON-NLS-1$ //$NON-NLS-2$
		}
		return new ByteArrayInputStream(renderedJsp.getBytes(CharSet.Utf8
				.getJavaNioCanonicalForm()));
	}
	
	/**
	 * Joins the front-side URL and the images service name with a slash; if reading the
	 * configuration throws, the relative path "images" is returned instead.
	 */
	private static String getImagesUrl() throws URISyntaxException {
		String imagesUrl;
		try {
			String frontUrl = Config.getInstance().getRDMFrontSideURL();
			imagesUrl = frontUrl + "/"+Service.Images.getFrontingName(); //$NON-NLS-1$
		} catch (Exception e) {
			imagesUrl = "images"; //$NON-NLS-1$
		}
		return imagesUrl;
	}


}
