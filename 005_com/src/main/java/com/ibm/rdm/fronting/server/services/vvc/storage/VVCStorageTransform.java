/*
 * Rewrites RDF resource bodies on their way into versioned storage, and strips some of those
 * additions on the way back. transformResource builds or reuses the Jena model held in
 * StorageParams and renames the stream's base resource, or the placeholder subject, to the rename
 * URL. It then strips and re-injects system properties chosen per service through
 * INJECTABLE_PROPS_BY_SERVICE, and converts URIs under the shared server URL into JPI form when
 * mappings exist. Finally it serializes the model to a new stream. reverseTransform removes
 * reversible system properties before serializing, and shouldTransformResource with
 * resourceWillBeTransformed decide which resources take this path. The params object carries the
 * model and placeholder between steps, so the rename must happen before injection.
 */
package com.ibm.rdm.fronting.server.services.vvc.storage;

import com.google.common.base.Preconditions;
import com.google.common.base.Throwables;
import com.google.common.collect.Maps;
import com.google.common.collect.Sets;
import com.hp.hpl.jena.datatypes.xsd.XSDDatatype;
import com.hp.hpl.jena.datatypes.xsd.impl.XSDDateType;
import com.hp.hpl.jena.rdf.model.Model;
import com.hp.hpl.jena.rdf.model.Property;
import com.hp.hpl.jena.rdf.model.RDFNode;
import com.hp.hpl.jena.rdf.model.Resource;
import com.hp.hpl.jena.rdf.model.Statement;
import com.hp.hpl.jena.rdf.model.StmtIterator;
import com.hp.hpl.jena.util.ResourceUtils;
import com.hp.hpl.jena.vocabulary.DC;
import com.hp.hpl.jena.vocabulary.DCTerms;
import com.hp.hpl.jena.vocabulary.RDF;
import com.ibm.rdm.fronting.server.Activator;
import com.ibm.rdm.fronting.server.common.CharSet;
import com.ibm.rdm.fronting.server.common.HttpContentType;
import com.ibm.rdm.fronting.server.common.HttpContentTypes;
import com.ibm.rdm.fronting.server.common.jena.core.JFSFoundationVocabulary;
import com.ibm.rdm.fronting.server.common.jena.core.RRMModules;
import com.ibm.rdm.fronting.server.common.jena.core.RRMRequirements;
import com.ibm.rdm.fronting.server.common.util.DateFormatUtil;
import com.ibm.rdm.fronting.server.common.util.RDFWriterUtil;
import com.ibm.rdm.fronting.server.core.CoreParams;
import com.ibm.rdm.fronting.server.core.IServiceResponse;
import com.ibm.rdm.fronting.server.core.internal.IInternalServiceProvider;
import com.ibm.rdm.fronting.server.core.serviceInfo.IRRSResourceMapping;
import com.ibm.rdm.fronting.server.core.serviceInfo.IServiceInfoRegistry;
import com.ibm.rdm.fronting.server.core.storage.IStorageService;
import com.ibm.rdm.fronting.server.core.storage.StorageParams;
import com.ibm.rdm.fronting.server.exception.NotFoundException;
import com.ibm.rdm.fronting.server.services.RRCConstants;
import com.ibm.rdm.fronting.server.services.process.IProjectAreaService;
import com.ibm.rdm.fronting.server.services.vvc.IConfigurationCacheService;
import com.ibm.rdm.fronting.server.services.vvc.QueryScopeParameters;
import com.ibm.rdm.fronting.server.util.Config;
import com.ibm.rdm.fronting.server.util.IConfig;
import com.ibm.team.jfs.app.http.util.DateFormatterUtil;
import com.ibm.team.repository.service.mapping.IJPIMappingService;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.sql.Timestamp;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Stateless apart from the injected provider and the immutable static property tables, so one
 * instance can serve every call.
 */
public class VVCStorageTransform implements IVVCStorageTransformService {

	private static final Log logger = LogFactory.getLog(VVCStorageTransform.class.getName());

	/**
	 * Appended to the mapping's fronting service URL; the result is both the subject renamed when
	 * a model is supplied and the base passed to the serializer on output.
	 */
	private final static String PLACEHOLDER_PATH_SEGMENT = "/placeholder";
	/**
	 * These three keys are not service names but entries in INJECTABLE_PROPS_BY_SERVICE, chosen in
	 * injectSystemPropertyOverrides from the module properties a resource carries.
	 */
	private final static String MODULE_BINDING_SUB_SERVICE = "MODULE_BINDING_SUB_SERVICE";
	private final static String MODULE_ARTIFACT_SUB_SERVICE = "MODULE_ARTIFACT_SUB_SERVICE";
	private final static String MODULE_SYS_RESOURCE_SUB_SERVICE = "MODULE_SYS_RESOURCE_SUB_SERVICE";

	/**
	 * These are the system properties that can either be injected or updated (as
	 * opposed to stripped) by this transform.
	 *
	 */
	private static final Set<Property> ALL_SYSTEM_PROPS = initialiseInjectableSystemProperties();
	
	/**
	 * Constant: no system properties
	 */
	private static final Set<Property> NO_SYSTEM_PROPS = Sets.newHashSet();

	/**
	 * Maps each {@link RRCConstants.Service} to the system properties that have been
	 * bootstrapped for them
	 * 
	 */
	public static final Map<String, Set<Property>> INJECTABLE_PROPS_BY_SERVICE = initialisePropsByService();
	
	/**
	 * Properties that need to be reversed
	 */
	public final static List<Property> PROPERTIES_TO_REVERSE = Collections.unmodifiableList(Arrays.asList(
					DCTerms.isPartOf,
					JFSFoundationVocabulary.etag,
					JFSFoundationVocabulary.resourceContext));

	/**
	 * Service provider used for getting resource mappings and the current user
	 */
	private final IInternalServiceProvider serviceProvider;

	/**
	 * A null provider fails at once with a NullPointerException rather than on the first lookup.
	 */
	public VVCStorageTransform(IInternalServiceProvider serviceProvider) {
		Preconditions.checkNotNull(serviceProvider, "serviceProvider must not be null.");
		this.serviceProvider = serviceProvider;
	}

	@Override
	public boolean shouldTransformResource(StorageParams params) {
		// Only a Boolean true under this user-data key skips the transform; false or an absent key
		// falls through to the checks below.
		if (params.getUserData("skipVVCStorageTransform") != null) {
			boolean tempSkipTransformFlag = (Boolean) params.getUserData("skipVVCStorageTransform");
			if (tempSkipTransformFlag) {
				return false;
			}
		}
		
		// Without both concept and configuration URIs there is no versioned concept to rename, and
		// a version first created in the current changeset is passed through untouched.
		if (params.getConceptUri() == null || params.getConfigurationUri() == null
				|| wasCurrentVersionCreatedInCurrentChangeset(params)) {
			return false;
		}
		
		String resourceUrl = null;
		// Lookup failures are logged at debug level and rethrown unchecked by
		// Throwables.propagate, so this method never returns false for a failed lookup.
		try {
			IServiceInfoRegistry serviceInfo = (IServiceInfoRegistry) this.serviceProvider.getService(IServiceInfoRegistry.class);
			IRRSResourceMapping mapping = serviceInfo.getResourceMapping(params.getURI());
			resourceUrl = mapping.getRRSFrontingResourceUrl();
		} catch (Exception ex) {
			logger.debug("Could not retrieve ResourceMapping. Params:\n" + params.toString());
			Throwables.propagate(ex);
		}
		
		// The final decision rests on the namespace of the fronting resource URL, not on
		// params.getURI() itself.
		return resourceWillBeTransformed(resourceUrl);
	}
	
	/**
	 * Linear scan over the three reversible properties; null never matches.
	 */
	public boolean isPropertyToBeReversed(Property prop) {
		if (null == prop) {
			return false;
		}
		for (Property revProperty: PROPERTIES_TO_REVERSE) {
			if (prop.equals(revProperty)) {
				return true;
			}
		}
		return false;
	}

	@Override
	public VVCStorageTransformResponse transformResource(StorageParams params) {

		// Null params fail with a NullPointerException before anything is logged.
		Preconditions.checkNotNull(params, "params must not be null.");
		debugParameters(params);

		// No concept URI means nothing to rename: the stream is handed back as is and no model is
		// built.
		if (params.getConceptUri() == null) {
			return buildNoOpResponse(params);
		}
		// One time lookup
		final IRRSResourceMapping mapping = getResourceMapping(getRenameUrl(params));

		// Rename the resource to point to the correct url.
		final Resource renamedResource = renameAndReturnResource(params, mapping);
		// Must follow the rename, because the overrides are written onto renamedResource, whose
		// URI is the rename URL; the same mapping supplies the service name and the isPartOf
		// value.
		injectSystemPropertyOverrides(params, renamedResource, mapping);
		
		try {
			// JPI conversion runs only when the mapping service reports entries; any failure in
			// this block is rethrown unchecked.
			IJPIMappingService jpiMap = Config.getInstance().getJPIMappingService();
			if (jpiMap.hasMappings()) {
				IConfig cf = (IConfig) Activator.getInstance().getService(IConfig.class);
				String currentJtsUrl = cf.getSharedJFSServerURL();
		
				// Statements are collected first and changed afterwards, because changing the
				// model while the listProperties iterator is open would break the iteration.
				Set<Statement> stmtsToUpdate = Sets.newHashSet();
		
				for (StmtIterator topLevelStmts = renamedResource.listProperties(); topLevelStmts.hasNext();) {
					Statement topLevelStmt = topLevelStmts.nextStatement();
					if (topLevelStmt.getObject().isResource()) {
						Resource r = topLevelStmt.getResource();
						if (r.isURIResource() && r.getURI().startsWith(currentJtsUrl)) {
							stmtsToUpdate.add(topLevelStmt);
						} else if(r.hasProperty(RDF.value)) {
							Statement rdfValStmt = r.getProperty(RDF.value);
							if (rdfValStmt.getObject().isURIResource()) {
								Resource rdfVal = rdfValStmt.getResource();
								if (rdfVal.getURI().startsWith(currentJtsUrl)) {
									stmtsToUpdate.add(rdfValStmt);
								}
							}
						}
					}
				}
				// Process updates
				for (Statement stmtToUpdate : stmtsToUpdate) {
					// Captured before changeObject, which replaces the statement in the model and
					// returns the new one.
					String stmtFrom = stmtToUpdate.toString();
					String jpiUri = jpiMap.urlToJpi(stmtToUpdate.getResource().getURI());
					Resource jpiAsResource = renamedResource.getModel().createResource(jpiUri);
					Statement updated = stmtToUpdate.changeObject(jpiAsResource);
					if (logger.isDebugEnabled()) {
						logger.debug("Converted JTS URI -> JPI: " + stmtFrom + " -> " + updated);
					}
				}
			}
		} catch (Exception ex) {
			Throwables.propagate(ex);
		}
		// Get the fronting service url for this resource
		String base = mapping.getFrontingServiceUrl() + PLACEHOLDER_PATH_SEGMENT;
		VVCStorageTransformResponse transformResponse = buildTransformResponse(params, base);
		return transformResponse;
	}

	/**
	 * Removes every statement, whatever its subject, whose property is both reversible and
	 * injectable for the resource's service. For Glossary, which lacks isPartOf, only etag and
	 * resourceContext go; for Bookmarks, whose set holds only creator, nothing is removed.
	 */
	@Override
	public VVCStorageTransformResponse reverseTransform(StorageParams params, String base) {
		Model model = params.getModel();
		if (model != null) {
			IRRSResourceMapping resourceMapping = getResourceMapping(params.getURI());

			RRCConstants.Service serviceInfo = resourceMapping.getAssociatedServiceInfo();
			if (serviceInfo != null) {
				String associatedServiceName = serviceInfo.getFrontingName();
				Set<Property> sysPropsForResource = INJECTABLE_PROPS_BY_SERVICE.get(associatedServiceName);
				if (sysPropsForResource != null && sysPropsForResource.size() > 0) {
					// Gathered into one list and removed in a single call after all lookups.
					List<Statement> statementsToRemove = new ArrayList<>();
					for (Property prop : PROPERTIES_TO_REVERSE) {
						if (sysPropsForResource.contains(prop)) {
							statementsToRemove.addAll(findStatementsWithProperty(model, prop));
						}
					}
					model.remove(statementsToRemove);
				}
			}
		}
		VVCStorageTransformResponse transformResponse = buildTransformResponse(params, base);
		return transformResponse;
	}

	/**
	 * Null subject and object act as wildcards; toList materializes the matches so the model can
	 * be changed afterwards.
	 */
	private List<Statement> findStatementsWithProperty(Model model, Property property) {
		return model.listStatements((Resource) null, property, (RDFNode) null).toList();
	}

	@Override
	public boolean isInjectedSystemProperty(Resource resource, Property p) {
		// The answer comes only from the service's entry keyed by its fronting name; the module
		// sub-service sets used during injection are not consulted here.
		IRRSResourceMapping resourceMapping = getResourceMapping(resource.getURI());
		String associatedServiceName = resourceMapping.getAssociatedServiceInfo().getFrontingName();
		Set<Property> sysPropsForResource = INJECTABLE_PROPS_BY_SERVICE.get(associatedServiceName);
		return sysPropsForResource.contains(p);
	}

	@Override
	public boolean resourceWillBeTransformed(String resourceUrl) {

		// A null URL, or a lookup that throws IllegalArgumentException, counts as not
		// transformable rather than as an error.
		IRRSResourceMapping resourceMapping = null;
		try {
			if (resourceUrl != null) {
				resourceMapping = getResourceMapping(resourceUrl);
			}
		} catch (IllegalArgumentException e) {
		}
		if (resourceMapping == null || resourceMapping.getAssociatedServiceInfo() == null) {
			return false;
		}

		// The storage name of the associated service is compared with each listed service's
		// namespace.
		final String namespace = resourceMapping.getAssociatedServiceInfo().getStorageName();

		// Only resources stored in these service namespaces are transformed
		if (RRCConstants.Service.Folders.getNamespace().equals(namespace)
				|| RRCConstants.Service.Resources.getNamespace().equals(namespace)
				|| RRCConstants.Service.Types.getNamespace().equals(namespace)
				|| RRCConstants.Service.Bookmarks.getNamespace().equals(namespace)
				|| RRCConstants.Service.Links.getNamespace().equals(namespace)
				|| RRCConstants.Service.Tags.getNamespace().equals(namespace)
				|| RRCConstants.Service.Views.getNamespace().equals(namespace)
				|| RRCConstants.Service.ReqIf.getNamespace().equals(namespace)
				|| RRCConstants.Service.ReqIfPackages.getNamespace().equals(namespace)
				|| RRCConstants.Service.LinkPreferences.getNamespace().equals(namespace)
				|| RRCConstants.Service.LinkConstraints.getNamespace().equals(namespace)
				|| RRCConstants.Service.Glossary.getNamespace().equals(namespace)) {
			return true;
		}
		return false;
	}

	/**
	 * Look up the {@link IRRSResourceMapping} for a url.
	 * 
	 * @param url
	 *            - resource url we are getting the Resource mapping for.
	 * @return The corresponding {@link IRRSResourceMapping}
	 */
	private IRRSResourceMapping getResourceMapping(String url) {
		// The registry is fetched from the provider on every call; nothing is cached.
		IServiceInfoRegistry serviceInfo = (IServiceInfoRegistry) this.serviceProvider.getService(IServiceInfoRegistry.class);
		IRRSResourceMapping mapping = serviceInfo.getResourceMapping(url);
		return mapping;
	}

	/**
	 * Inject the system properties.
	 * 
	 * Remove the system properties and inject required properties based on existing
	 * configuration. Doing a full stmt rewrite allows us to introduce new stmts
	 * where missing.
	 * 
	 */
	private void injectSystemPropertyOverrides(StorageParams params, Resource renamedResource,
			IRRSResourceMapping resourceMapping) {

		// An explicit contributor override wins; otherwise the current user from the project area
		// service is used.
		String contributor = null;
		if (params.getContributorOverride() != null) {
			contributor = params.getContributorOverride();
		} else {
			contributor = getCurrentUser(params);
		}
		Timestamp modified = null;
		// A modified override must be an XSD dateTime, and a parse failure becomes an unchecked
		// exception; without an override, the current time is used.
		if (params.getModifiedOverride() != null) {
			try {
				modified = DateFormatterUtil.parseTimeXSD(params.getModifiedOverride());
			} catch (ParseException e) {
				throw Throwables.propagate(e);
			}
		} else {
			modified = new Timestamp(System.currentTimeMillis());
		}
		
		// Delete existing System Props not suppressed for Service
		String associatedServiceName = resourceMapping.getAssociatedServiceInfo().getFrontingName();
		// Selection order matters because later checks overwrite earlier ones: service name, then
		// module binding, then, with split enabled, the structure checks, and
		// isSplitModuleSystemResource last. A split-enabled resource with module and structure but
		// no artifact flag ends up with MODULE_SYS_RESOURCE_SUB_SERVICE.
		Set<Property> sysPropsForResource = INJECTABLE_PROPS_BY_SERVICE.get(associatedServiceName);
		if (renamedResource.hasProperty(RRMModules.module)) {
			sysPropsForResource = INJECTABLE_PROPS_BY_SERVICE.get(MODULE_BINDING_SUB_SERVICE);
		}
		IConfig cfg = (IConfig) Activator.getInstance().getService(IConfig.class);
		boolean isSplitEnabled = cfg.getRDMModuleSplitEnabled();
		if (isSplitEnabled) {
			if (renamedResource.hasProperty(RRMModules.structure)) {
				if (renamedResource.hasProperty(RRMModules.isSplitModuleArtifactResource)) {
					sysPropsForResource = INJECTABLE_PROPS_BY_SERVICE.get(MODULE_ARTIFACT_SUB_SERVICE);
				} else {
					sysPropsForResource = INJECTABLE_PROPS_BY_SERVICE.get(MODULE_SYS_RESOURCE_SUB_SERVICE);
				}
			}
			if (renamedResource.hasProperty(RRMModules.isSplitModuleSystemResource)) {
				sysPropsForResource = INJECTABLE_PROPS_BY_SERVICE.get(MODULE_SYS_RESOURCE_SUB_SERVICE);
			}
		}
		
		// A service with no entry strips nothing and injects nothing.
		if (sysPropsForResource == null) {
			sysPropsForResource = NO_SYSTEM_PROPS;
		}

		// (Over)Write the system props
		for (Property sysProp : sysPropsForResource) {
			// Every selected property is removed first, including etag, for which this method adds
			// no new value.
			renamedResource.removeAll(sysProp);
		}

		// Add the creator & created props as appropriate
		if (sysPropsForResource.contains(DCTerms.creator) || sysPropsForResource.contains(DCTerms.created)) {
			String creator = null;
			Timestamp created = null;
			// Model-level overrides take precedence over plain creator and created overrides.
			if (params.getCreatorModelOverride() != null) {
				creator = params.getCreatorModelOverride();
			} else if (params.getCreatorOverride() != null) {
				creator = params.getCreatorOverride();
			}
			if (params.getCreatedModelOverride() != null) {
				try {
					created = DateFormatterUtil.parseTimeXSD(params.getCreatedModelOverride());
				} catch (ParseException e) {
					throw Throwables.propagate(e);
				}
			} else if (params.getCreatedOverride() != null) {
				try {
					created = DateFormatterUtil.parseTimeXSD(params.getCreatedOverride());
				} catch (ParseException e) {
					throw Throwables.propagate(e);
				}
			}
			// If either value is missing, both are replaced from the stored concept, discarding a
			// supplied one. When the concept is not found, it is treated as new and takes the
			// contributor and modified values computed above.
			if (creator == null || created == null) {
				// Looking up the stored resource is costly, so only
				// do it if necessary...
				ConceptSummary conceptSummary = fetchConceptSummary(params);
				if (conceptSummary == null) {
					creator = contributor;
					created = modified;
				} else {
					creator = conceptSummary.getCreator();
					created = conceptSummary.getCreated();
				}
			}
			if (sysPropsForResource.contains(DCTerms.creator)) {
				// The DC creator is removed too, so only the DCTerms form remains.
				renamedResource.removeAll(DCTerms.creator); // Just in case
				renamedResource.removeAll(DC.creator);
				// The creator string becomes a URI resource, not a literal.
				renamedResource.addProperty(DCTerms.creator, params.getModel().getResource(creator));
			}
			if (sysPropsForResource.contains(DCTerms.created)) {
				renamedResource.removeAll(DCTerms.created); // Just in case
				// Written as a typed xsd:dateTime literal.
				renamedResource.addProperty(DCTerms.created, DateFormatterUtil.formatTimeXSD(created),
						XSDDateType.XSDdateTime);
			}
		}

		if (sysPropsForResource.contains(DCTerms.contributor)) {
			renamedResource.removeAll(DC.contributor);
			renamedResource.removeAll(DCTerms.contributor);
			// Both DC and DCTerms contributor are cleared, so a single DCTerms value remains.
			renamedResource.addProperty(DCTerms.contributor, params.getModel().getResource(contributor));
		}

		if (sysPropsForResource.contains(DCTerms.modified)) {
			renamedResource.removeAll(DCTerms.modified);
			renamedResource.addProperty(DCTerms.modified, DateFormatterUtil.formatTimeXSD(modified),
					XSDDatatype.XSDdateTime);
		}
		
		if (sysPropsForResource.contains(JFSFoundationVocabulary.resourceContext)) {
			renamedResource.removeAll(JFSFoundationVocabulary.resourceContext);
			// Points the resource at the project context URI taken from the request params.
			Resource projectContextRes = renamedResource.getModel().createResource(params.getProjectContext());
			renamedResource.addProperty(JFSFoundationVocabulary.resourceContext, projectContextRes);
		}

		if (sysPropsForResource.contains(DCTerms.isPartOf)) {
			renamedResource.removeAll(DCTerms.isPartOf);
			// isPartOf is set to the mapping's fronting service URL, the same URL reverseTransform
			// strips on the way out.
			Resource isPartOfRes = renamedResource.getModel().createResource(resourceMapping.getFrontingServiceUrl());
			renamedResource.addProperty(DCTerms.isPartOf, isPartOfRes);
		}

		if (sysPropsForResource.contains(DCTerms.format)) {
			renamedResource.removeAll(DCTerms.format);
			// The format value is the request's content type string, typed as xsd:string.
			renamedResource.addProperty(DCTerms.format, params.getContentType(), XSDDatatype.XSDstring);
		}
		
	}

	/**
	 * Any failure fetching the user is rethrown unchecked.
	 */
	private String getCurrentUser(StorageParams params) {
		IProjectAreaService service = (IProjectAreaService) this.serviceProvider.getService(IProjectAreaService.class);
		String currentUser = null;
		try {
			currentUser = service.getCurrentUser();
		} catch (Exception e) {
			Throwables.propagate(e);
		}
		return currentUser;
	}

	private static Set<Property> initialiseInjectableSystemProperties() {
		// All eight properties that injectSystemPropertyOverrides can strip; each except etag is
		// re-added there when present in the selected set.
		final Set<Property> systemProps = Sets.newHashSet(DCTerms.creator, DCTerms.created, DCTerms.modified,
				DCTerms.contributor, DCTerms.isPartOf, DCTerms.format,
				JFSFoundationVocabulary.etag,
				JFSFoundationVocabulary.resourceContext);
		return Collections.unmodifiableSet(systemProps);
	}

	/**
	 * Reads ALL_SYSTEM_PROPS and NO_SYSTEM_PROPS, which static field order initializes before
	 * INJECTABLE_PROPS_BY_SERVICE.
	 */
	private static Map<String, Set<Property>> initialisePropsByService() {
		Map<String, Set<Property>> props = Maps.newHashMap();

		props.put(RRCConstants.Service.Folders.getName(), ALL_SYSTEM_PROPS);
		props.put(RRCConstants.Service.Resources.getName(), ALL_SYSTEM_PROPS);
		// Module bindings keep their client creator, created, modified and contributor values,
		// since those properties are neither stripped nor injected.
		props.put(MODULE_BINDING_SUB_SERVICE, Sets.newHashSet(
									DCTerms.isPartOf, 
									JFSFoundationVocabulary.resourceContext,
									JFSFoundationVocabulary.etag,
									DCTerms.format));
		// No system props for module artifacts
		props.put(MODULE_ARTIFACT_SUB_SERVICE, NO_SYSTEM_PROPS);
		// Module system resources get all system props except the creator/created/modified/contributor ones
		props.put(MODULE_SYS_RESOURCE_SUB_SERVICE, Sets.difference(ALL_SYSTEM_PROPS, 
				Sets.newHashSet(DCTerms.creator, DCTerms.created, DCTerms.modified, DCTerms.contributor)));
		props.put(RRCConstants.Service.Types.getName(), ALL_SYSTEM_PROPS);
		props.put(RRCConstants.Service.Bookmarks.getName(), Sets.newHashSet(DCTerms.creator));
		props.put(RRCConstants.Service.Tags.getName(), ALL_SYSTEM_PROPS);
		props.put(RRCConstants.Service.Views.getName(), ALL_SYSTEM_PROPS);
		// These services are still renamed and reserialized, but their system properties are left
		// exactly as sent.
		props.put(RRCConstants.Service.Links.getName(), 			NO_SYSTEM_PROPS);
		props.put(RRCConstants.Service.ReqIf.getName(), 			NO_SYSTEM_PROPS);
		props.put(RRCConstants.Service.ReqIfPackages.getName(), 	NO_SYSTEM_PROPS);
		props.put(RRCConstants.Service.LinkPreferences.getName(), 	NO_SYSTEM_PROPS);
		props.put(RRCConstants.Service.LinkConstraints.getName(), 	NO_SYSTEM_PROPS);
		// Glossary gets every system property except isPartOf, so an incoming isPartOf is left as
		// supplied.
		props.put(RRCConstants.Service.Glossary.getName(), 			Sets.difference(ALL_SYSTEM_PROPS, 
																	Sets.newHashSet(DCTerms.isPartOf)));

		return Collections.unmodifiableMap(props);
	}

	/**
	 * We have a stream but no work to do. Build the response.
	 * 
	 * @param params
	 *            - input parameters with the stream of interest
	 * @return A response with the untouched {@link InputStream}.
	 */
	private VVCStorageTransformResponse buildNoOpResponse(StorageParams params) {
		// The original stream is passed through unread.
		VVCStorageTransformResponse transformResponse = new VVCStorageTransformResponse();
		transformResponse.setTransformedStream(params.getStream());
		return transformResponse;
	}

	/**
	 * Turns a {@link StorageParams} object into a {@link VVCStorageTransformResponse}
	 * object by serializing its model.
	 * 
	 * @param params
	 *            - input parameters
	 * @param base
	 *            - print base
	 * @return The new response object.
	 */
	private VVCStorageTransformResponse buildTransformResponse(StorageParams params, String base) {
		VVCStorageTransformResponse transformResponse = new VVCStorageTransformResponse();

		// A content type equal to TextTurtle is written as N3; anything else, such as RDF/XML, is
		// written as abbreviated RDF/XML.
		HttpContentType ct = HttpContentTypes.fromString(params.getContentType());
		RDFWriterUtil.RDFLanguage format = HttpContentTypes.TextTurtle.equals(ct) ? RDFWriterUtil.RDFLanguage.N3
				: RDFWriterUtil.RDFLanguage.RDFXMLABBREV;
		// The whole model is serialized in memory to UTF-8 bytes before being wrapped as the new
		// stream.
		InputStream augmented = new ByteArrayInputStream(RDFWriterUtil.serializeModelToUTF8(format, params.getModel(), base));
		transformResponse.setTransformedStream(augmented);
		debugResponse(transformResponse);
		return transformResponse;
	}

	/**
	 * Generates a Jena Resource from the StorageParams, updates the URIs and return
	 * the resource
	 * 
	 * @param params
	 *            - used to turn the stream into a model
	 * @param mapping
	 * @return renamed resource
	 */
	private Resource renameAndReturnResource(StorageParams params, IRRSResourceMapping mapping) {

		// Two input paths: a raw stream is parsed with the rename URL as base, so a body about the
		// empty relative URI becomes the rename URL; an existing model instead has its placeholder
		// subject renamed.
		final String renameUrl = getRenameUrl(params);
		// Get the renamed resource from the model
		if (params.getModel() == null) {
			final Model model = RRMRequirements.initialiseRRMModel();
			model.read(params.getStream(), renameUrl);
			params.setModel(model);
			debugModelGenerated(model);

		} else {
			// Update the placeholder.
			params.setPlaceholder(mapping.getFrontingServiceUrl() + PLACEHOLDER_PATH_SEGMENT);
			Resource r = params.getModel().getResource(params.getPlaceholder());
			// Jena's renameResource rewrites every statement using the placeholder, as subject or
			// object, to the rename URL.
			ResourceUtils.renameResource(r, renameUrl);
			debugModelGenerated(params.getModel());
		}

		// getResource returns a resource for the rename URL whether or not the model holds
		// statements about it.
		final Resource renamedResource = params.getModel().getResource(renameUrl);
		return renamedResource;
	}

	private static String getRenameUrl(StorageParams params) {
		// Without explicit transform settings, the settings are built from the concept URI.
		VVCStorageTransformSettings transformSetings = params.getVVCTransformParams();
		if (transformSetings == null) {
			transformSetings = VVCStorageTransformSettings.create(params.getConceptUri());
		}

		final String renameUrl = transformSetings.getRenameUrl();
		return renameUrl;
	}

	
	private void debugModelGenerated(Model model) {
		if (logger.isDebugEnabled()) {
			logger.debug("Generated a Model from params.getStream()...\n" + debug(model));
		}
	}

	private void debugParameters(StorageParams params) {
		if (logger.isDebugEnabled()) {
			logger.debug("VVC Storage Transform : Params:\n" + params.toString());
		}
	}

	private void debugResponse(VVCStorageTransformResponse transformResponse) {
		if (logger.isDebugEnabled()) {
			logger.debug("VVC Resource Transform Complete, Result:\n" + transformResponse.toString());
		}
	}

	/**
	 * Writes the model in Jena's default syntax and decodes it as UTF-8 for the log.
	 */
	private String debug(Model model) {
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		model.write(bos);
		String modelAsString = null;
		try {
			modelAsString = new String(bos.toByteArray(), CharSet.Utf8.getJavaNioCanonicalForm());
		} catch (UnsupportedEncodingException e) {
			Throwables.propagate(e);
		}
		return modelAsString;
	}
	
	/**
	 * Get the original Creator and created date of the Resource.  StorageParams only contains the latest modifier.
	 * This calls checkForResource on the storage service for the concept url.
	 * 
	 * @param params to direct the query 
	 * @return a ConceptSummary with the creator and created date, or null if the resource is not found.
	 */
	private ConceptSummary fetchConceptSummary(StorageParams params) {
		// Queries storage as a preauthorized user on the concept URL; only NotFoundException maps
		// to null, and other failures propagate.
		String conceptUrl = getRenameUrl(params);
		

		ConceptSummary summary = null;
		try {
			IStorageService storageService =  (IStorageService) Activator.getInstance().getService(IStorageService.class);
			IServiceResponse response = storageService.checkForResource(
					new StorageParams().setPreauthorizedUser().setURI(conceptUrl)
					);
			summary = new ConceptSummary(response);
			
		} catch (NotFoundException e) {
			summary = null;
		}
		
		return summary;
	}

	/**
	 * Holds the creator and an effective created time derived from a storage response; the uri
	 * field has no getter.
	 */
	static public class ConceptSummary {

		private final String uri;
		private final String creator;
		private final Timestamp created;
		
		public ConceptSummary(IServiceResponse response) {
			this(response.getURI(), 
					response.getCreatedUser(), 
					response.getCreatedTime(), 
					response.getLastModifiedTime());
		}
		
		public ConceptSummary(String uri, String creator, String createdTime, String lastModifiedTime) {
			this.uri = uri;
			this.creator = creator;
			this.created = calculateCreatedDate(createdTime, lastModifiedTime);
		}
		
		
		
		/**
		 * Each time tries XSD first, then RFC 822 for created or RFC 3339 for modified. When the
		 * two differ beyond fractional seconds, the created time is returned; when they match, as
		 * with the same second and different milliseconds, the last-modified time is returned.
		 */
		private Timestamp calculateCreatedDate(String createdTime, String lastModifiedTime) {
			try {
				Timestamp createdTimeAsDate;
				try {
				 	createdTimeAsDate = DateFormatterUtil.parseTimeXSD(createdTime);
				} catch(Exception e) {
					createdTimeAsDate = DateFormatterUtil.parseTimeRFC822(createdTime);
				}
				Timestamp lastModifiedTimeAsDate;
				try {
				 	lastModifiedTimeAsDate = DateFormatterUtil.parseTimeXSD(lastModifiedTime);
				} catch(Exception e) {
					lastModifiedTimeAsDate = DateFormatterUtil.parseTimeRFC3339(lastModifiedTime);
				}

				boolean vvcMigrationScenario = !DateFormatUtil.dateEqualsIgnoreFractional(createdTimeAsDate, lastModifiedTimeAsDate); 
				Timestamp createdDate;
				if(vvcMigrationScenario){
					createdDate = createdTimeAsDate;
				} else {
					createdDate = lastModifiedTimeAsDate;
				}
				
				return createdDate;
			} catch (ParseException e) {
				throw Throwables.propagate(e);
			}
		}

		public String getCreator() {
			return creator;
		}

		public Timestamp getCreated() {
			return created;
		}
			
	}
	
	/**
	 * True only when the configuration is a changeset, a concept URI is present, a current version
	 * resolves, that version exists in the changeset, and it equals the concept URI.
	 */
	static public boolean wasCurrentVersionCreatedInCurrentChangeset(StorageParams params){
		
		IConfigurationCacheService confCacheService = 
				(IConfigurationCacheService)Activator.getInstance().getService(IConfigurationCacheService.class);
		 if(!confCacheService.getIsChangeSet(params.getConfigurationUri())){
			return false;
		}
		
		if(params.getConceptUri() == null){
			return false;
		}


		IConfigurationCacheService configurationCacheService = 
				(IConfigurationCacheService) Activator.getInstance().getService(IConfigurationCacheService.class);
		// The current version is resolved from the query scope copied out of params; a null result
		// means there is nothing to compare.
		String curVersion = configurationCacheService.getVersion((CoreParams) params.init(new QueryScopeParameters()));
		if(curVersion == null){
			return false;
		}
		// A fresh query scope is built so the version URI can be set without touching the first
		// one.
		QueryScopeParameters qsp = new QueryScopeParameters();
		params.init(qsp);
		qsp.setVersionUri(curVersion);
		boolean versionExistsInChangeSet = configurationCacheService.versionExistsInChangeSet(qsp);
		if(versionExistsInChangeSet && curVersion.equals(params.getConceptUri())){
			return true;
		} else {
			return false;
		}
		
	}

}
