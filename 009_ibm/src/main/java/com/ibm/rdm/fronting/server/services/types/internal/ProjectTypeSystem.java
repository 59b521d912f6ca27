/*
 * Resolves RDF type-system resources (attribute definitions, attribute types, link types, object
 * types) for one project, or for the global scope when no project URL is given, and can be pinned
 * to a baseline. Single lookups go through a Guava loading cache whose loader fetches every
 * requested URI from the storage service in one bulk call and caches an absent value for each
 * failure. An aggregate types feed merges the models of all project types into one Jena model,
 * with an etag hashed from each type's etag. The feed is built lazily, held in a volatile field,
 * and rebuilt under a class-wide lock when the distributed support reports it stale or when
 * invalidate clears it. Most well-known lookups read owl:sameAs statements on cached resources and
 * map the target URI to an enum value.
 */
package com.ibm.rdm.fronting.server.services.types.internal;

import com.google.common.base.Function;
import com.google.common.base.Joiner;
import com.google.common.base.Optional;
import com.google.common.base.Preconditions;
import com.google.common.base.Strings;
import com.google.common.base.Throwables;
import com.google.common.cache.CacheBuilder;
import com.google.common.cache.CacheLoader;
import com.google.common.cache.LoadingCache;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.Iterables;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.common.collect.Sets;
import com.google.common.hash.Hasher;
import com.google.common.hash.Hashing;
import com.hp.hpl.jena.rdf.model.Model;
import com.hp.hpl.jena.rdf.model.Property;
import com.hp.hpl.jena.rdf.model.RDFNode;
import com.hp.hpl.jena.rdf.model.ResIterator;
import com.hp.hpl.jena.rdf.model.Resource;
import com.hp.hpl.jena.rdf.model.Statement;
import com.hp.hpl.jena.rdf.model.StmtIterator;
import com.hp.hpl.jena.vocabulary.DC;
import com.hp.hpl.jena.vocabulary.DCTerms;
import com.hp.hpl.jena.vocabulary.OWL;
import com.hp.hpl.jena.vocabulary.RDF;
import com.ibm.rdm.fronting.server.Activator;
import com.ibm.rdm.fronting.server.cache.aggregate.AggregateCacheType;
import com.ibm.rdm.fronting.server.common.OSLCLinkType;
import com.ibm.rdm.fronting.server.common.XmlNamespaces;
import com.ibm.rdm.fronting.server.common.jena.core.JFSFoundationVocabulary;
import com.ibm.rdm.fronting.server.common.jena.core.RRMModel;
import com.ibm.rdm.fronting.server.common.jena.core.RRMType;
import com.ibm.rdm.fronting.server.common.jena.core.RRMType.ArtifactFormats;
import com.ibm.rdm.fronting.server.common.jena.core.RRMType.RmType;
import com.ibm.rdm.fronting.server.common.jena.core.RRMType.WellKnownAttributeDefinition;
import com.ibm.rdm.fronting.server.common.jena.core.RRMType.WellKnownAttributeType;
import com.ibm.rdm.fronting.server.common.jena.core.RRMType.WellKnownLinkType;
import com.ibm.rdm.fronting.server.common.query.Binding;
import com.ibm.rdm.fronting.server.common.query.QueryResults;
import com.ibm.rdm.fronting.server.common.query.Result;
import com.ibm.rdm.fronting.server.concurrent.RRSConcurrency;
import com.ibm.rdm.fronting.server.core.CoreParams;
import com.ibm.rdm.fronting.server.core.CoreServices;
import com.ibm.rdm.fronting.server.core.IServiceExchange;
import com.ibm.rdm.fronting.server.core.IServiceRequest;
import com.ibm.rdm.fronting.server.core.IServiceResponse;
import com.ibm.rdm.fronting.server.core.URIUtil;
import com.ibm.rdm.fronting.server.core.http.RestParams;
import com.ibm.rdm.fronting.server.core.indexing.IIndexingHelper;
import com.ibm.rdm.fronting.server.core.internal.FakeContext;
import com.ibm.rdm.fronting.server.core.internal.IInternalServiceProvider;
import com.ibm.rdm.fronting.server.core.query.QueryParams;
import com.ibm.rdm.fronting.server.core.storage.IStorageService;
import com.ibm.rdm.fronting.server.core.storage.StorageParams;
import com.ibm.rdm.fronting.server.counter.CounterService;
import com.ibm.rdm.fronting.server.counter.ICounter;
import com.ibm.rdm.fronting.server.counter.ICounterService;
import com.ibm.rdm.fronting.server.counter.TimeCounter;
import com.ibm.rdm.fronting.server.services.query.internal.QueryServiceUtil;
import com.ibm.rdm.fronting.server.services.types.IProjectTypeSystem;
import com.ibm.rdm.fronting.server.util.Config;
import com.ibm.rdm.rql.expr.value.UriValue;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutionException;
import java.util.regex.Pattern;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class ProjectTypeSystem implements IProjectTypeSystem {

	private static final Pattern ARQ_ESCAPER = Pattern.compile("([\\\\\"])");

	private static final Log log = LogFactory.getLog(ProjectTypeSystem.class);

	/**
	 * Full URIs of four Dublin Core properties; an attribute definition that is owl:sameAs one of
	 * them counts as a JFS index property and as a system attribute.
	 */
	private static Set<String> WELL_KNOWN_JFS_INDEX_PROPERTIES = new HashSet<String>();
	static {
		String DC_MODIFIED = DCTerms.getURI() + DCTerms.modified.getLocalName(); 
		String DC_CREATED = DCTerms.getURI() + DCTerms.created.getLocalName();
		// Every entry is built on the DCTerms namespace, so the contributor and creator entries
		// come out as dcterms URIs even though their local names are taken from the DC elements
		// vocabulary.
		String DC_CONTRIBUTOR = DCTerms.getURI() + DC.contributor.getLocalName(); 
		String DC_CREATOR = DCTerms.getURI() + DC.creator.getLocalName();

		WELL_KNOWN_JFS_INDEX_PROPERTIES.add(DC_MODIFIED);
		WELL_KNOWN_JFS_INDEX_PROPERTIES.add(DC_CREATED);
		WELL_KNOWN_JFS_INDEX_PROPERTIES.add(DC_CONTRIBUTOR);
		WELL_KNOWN_JFS_INDEX_PROPERTIES.add(DC_CREATOR);
	}
	
	/**
	 * Static, so one monitor is shared by every instance: feed rebuilds for different projects and
	 * baselines wait on each other.
	 */
	private static final Object PROJ_TYPEFEED_LOCK = new Object();

	/**
	 * Empty strings are stored as null; a null projectUrl means the global type system, and a null
	 * baselineUrl means the head type system.
	 */
	private final String projectUrl, baselineUrl;
	private final IInternalServiceProvider serviceProvider;
	
	/**
	 * Volatile so that readers outside the lock see the newest feed reference; null means never
	 * built or reset by invalidate.
	 */
	private volatile ProjectTypesFeed typesFeed;
	private final TimeCounter typesFeedCounter;
	private final TimeCounter typesFeedCopyCounter;
	
	/**
	 * Keyed by type URI, carrying a ?revision= suffix in baseline mode; an absent value records a
	 * failed retrieval and stays cached until invalidated, so lookups return null without fetching
	 * again.
	 */
	private final LoadingCache<String, Optional<TypeResource>> typeCache;
	private DistributedTypeSystemSupport distributedtypesystem;
	
	/**
	 * Registers the two feed timers, names the cache after the project, and hands the raw
	 * argument, not the null-normalised field, to the distributed support.
	 */
	public ProjectTypeSystem(String _projectUrl, String _baselineUrl) {
		projectUrl = Strings.emptyToNull(_projectUrl);
		baselineUrl = Strings.emptyToNull(_baselineUrl);
		serviceProvider = Activator.getInstance();
		
		ICounterService counterService = CounterService.getInstance();
		typesFeedCounter  = (TimeCounter) counterService.createCounter("CoreServices", TimeCounter.class, "Types feed", "Local Reference", ICounter.Unit.Time);
		typesFeedCopyCounter  = (TimeCounter) counterService.createCounter("CoreServices", TimeCounter.class, "Types feed", "Deep Copy", ICounter.Unit.Time);
		
		// The cache name becomes "Type System: " plus the last path segment of the project URL, or
		// "(global)" when there is no project.
		String name = "";
		if ( projectUrl != null)
			name = URIUtil.parse( projectUrl).toPath().lastSegment();
		else
			name="(global)";

		// The builder sets no size limit and no expiry, so entries are dropped only by invalidate
		// or invalidateType; recordStats makes hit and miss counts available to whoever reads the
		// registered cache.
		typeCache = RRSConcurrency.registerLoadingCache( CacheBuilder.newBuilder().recordStats().build( getCacheLoader()), "Type System: "+name); 
		distributedtypesystem = new DistributedTypeSystemSupport( _projectUrl);
	}

	/**
	 * Guava's getAll calls the overridden loadAll once for all missing keys, and load routes a
	 * single key through the same path, so both paths build TypeResource values the same way.
	 */
	private CacheLoader<String, Optional<TypeResource>> getCacheLoader() {
		return new CacheLoader<String, Optional<TypeResource>>() {

			@Override
			public Optional<TypeResource> load(String type) throws Exception {
				// loadAll puts each requested URI in the map, either as a request result or as
				// absent, so this get does not return null for the requested key.
				Map<String, Optional<TypeResource>> map = loadAll( Collections.singleton( type));
				return map.get( type);
			}

			public Map<String, Optional<TypeResource>> loadAll(
					Iterable<? extends String> types) throws Exception {

				Map<String, Optional<TypeResource>> loaded = Maps.newHashMap();

				List<IServiceRequest> requests = Lists.newArrayList();
				for ( String type:types ) {
					try {
						// Requests are retrieved as the preauthorized user, so type lookups do not
						// depend on the caller's own permissions.
						requests.add( IStorageService.RETRIEVE.create( new StorageParams().setPreauthorizedUser().setURI( type)));
					} catch ( Exception e) {
						// A URI whose request cannot be created is marked absent here and is left
						// out of the bulk call.
						loaded.put( type, Optional.<TypeResource>absent());	
					}
				}
				

				// All retrievals run in one bulk call; each exchange carries back its request, so
				// results can be matched to URIs afterwards whatever order they return in.
				Collection<IServiceExchange> execution = CoreServices.bulk( new CoreParams().setPreauthorizedUser(), requests, false);
				
				for ( IServiceExchange exchange:execution ) {
					IServiceResponse response;
					TypeResource typeResource;
					try {
						
						// A failed retrieval surfaces when the response is read; that URI is
						// cached as absent and the loop moves on, so one bad type does not fail
						// the whole batch.
						response = exchange.getResponse();
					} catch ( Exception e) {
						loaded.put( ((StorageParams)exchange.getRequest().getParameters()).getURI(), Optional.<TypeResource>absent());
						continue;
					}
					
					typeResource = new TypeResource();
					Model model = (Model) response.getAdapter(Model.class);
					typeResource.response = response;
					// The stored resource is the node named by the server path URI inside the
					// retrieved model; callers that need every statement reach the model through
					// resource.getModel().
					typeResource.resource = model.getResource( response.getServerPathURI());
					typeResource.etag = response.getEtag();
					// Keys come from the URI stored in each request's parameters, the same URI the
					// cache asked for; a requested key missing from this map would make Guava's
					// getAll fail.
					loaded.put( ((StorageParams)exchange.getRequest().getParameters()).getURI(), Optional.of(typeResource));
				}
				
				return loaded;
			}
		};
	}

	/**
	 * Returns true when the definition is owl:sameAs one of the four index properties or
	 * dcterms:identifier; it returns false when the URL does not resolve to a cached definition.
	 */
	public boolean isSystemAttribute(String attributeUrl) {
		boolean isSystemAttribute = false; 
		Resource attrDefResource = getAttributeDefinition(attributeUrl);
		if(attrDefResource == null) {
			return false;
		}

		// system attributes are those with owl:sameAs uri resource in our well-known attributes props
		StmtIterator sameAsProps = (StmtIterator) attrDefResource.listProperties(OWL.sameAs);
		while(sameAsProps.hasNext()) {
			Statement sameAsProp = sameAsProps.nextStatement();
			RDFNode sameAsObject = sameAsProp.getObject();
			// Blank-node or literal sameAs objects have no URI and are skipped, which also guards
			// the getResource call below.
			if(!sameAsObject.isURIResource()) {
				continue;
			}
			String sameAsObjectUri = sameAsProp.getResource().getURI();
			// contains()=jfs indexed' property
			if(isWellKnownJfsIndexProperty(sameAsObjectUri) 
					|| sameAsObjectUri.equals("http://purl.org/dc/terms/identifier")) {
				isSystemAttribute = true;
				break;
			}
		}
		return isSystemAttribute;
	}

	/**
	 * Same test as isSystemAttribute, minus dcterms:identifier; it expects the URL to resolve to a
	 * cached definition.
	 */
	public boolean isJfsIndexProperty(String url) {
		boolean isJfsIndexProperty = false; 
		Resource attrDefResource = getAttributeDefinition(url);

		StmtIterator sameAsProps = (StmtIterator) attrDefResource.listProperties(OWL.sameAs);
		while(sameAsProps.hasNext()) {
			Statement sameAsProp = sameAsProps.nextStatement();
			RDFNode sameAsObject = sameAsProp.getObject();
			if(!sameAsObject.isURIResource()) {
				continue;
			}
			String sameAsObjectUri = sameAsProp.getResource().getURI();
			if(isWellKnownJfsIndexProperty(sameAsObjectUri)) {
				isJfsIndexProperty = true;
				break;
			}
		}
		return isJfsIndexProperty;
	}

	private boolean isWellKnownJfsIndexProperty(String uri) {
		return WELL_KNOWN_JFS_INDEX_PROPERTIES.contains(uri);
	}

	/**
	 * Hands out the shared static set itself, not a copy, so every instance sees the same
	 * contents.
	 */
	public Set<String> getWellKnownJfsIndexProperties() {
		return WELL_KNOWN_JFS_INDEX_PROPERTIES;
	}
	
	/**
	 * containsResource is true when the URI occurs in any statement of the feed, as subject,
	 * predicate or object, so any type the feed mentions counts, not only link types.
	 */
	public boolean containsLinkType(String linkTypeUri) {
		Model feedModel = getTypesFeed().getFeedModel();
		Resource resource = feedModel.getResource( linkTypeUri);
		if (feedModel.containsResource(resource))
			return true;
		return false;
	}
	
	public String getProjectUrl() {
		return projectUrl;
	}
	
	/**
	 * Clears every cached type, the distributed state and the local feed; the next feed request
	 * rebuilds from scratch.
	 */
	public void invalidate() {
		typeCache.invalidateAll();
		distributedtypesystem.invalidate();
		synchronized ( PROJ_TYPEFEED_LOCK) {
			typesFeed = null;
			log.info( "Type feed cache reset for project "+projectUrl);
		}
	}
	
	public ProjectTypesFeed getTypesFeedCopy() {
		return internalGetTypeFeed( true);
	}
	
	public ProjectTypesFeed getTypesFeed() {
		return internalGetTypeFeed( false);
	}
	
	/**
	 * Double-checked read: when the feed is current the lock is skipped; otherwise the check is
	 * repeated under the lock and the feed is rebuilt only if it is still stale. The comment
	 * string records which path was taken, for the timer.
	 */
	private ProjectTypesFeed internalGetTypeFeed( boolean copy) {
		TimeCounter.Run counter = copy ? typesFeedCopyCounter.start() : typesFeedCounter.start();
		String comment = null;
		try {
			ProjectTypesFeed feed;
			
			// This is false whenever projectUrl is null, so the global type system takes the lock
			// and rebuilds its feed on every call.
			if ( this.isTypesFeedCurrent() ) {
				StringBuilder b = new StringBuilder();
				// Even after a positive check the field may have been nulled by a concurrent
				// invalidate, so getLocalFeed rechecks it.
				feed = getLocalFeed( baselineUrl, b);
				comment = b.toString();
			} else {
				synchronized ( PROJ_TYPEFEED_LOCK) {
					if ( this.isTypesFeedCurrent() ) {
						StringBuilder b = new StringBuilder();
						feed = getLocalFeed( baselineUrl, b);
						comment = b.toString();
					} else {
						log.debug( "Types feed out of date. Querying to populate type feed for project "+projectUrl);
						feed = populateTypesFeed(baselineUrl);
						comment = "out-of-date";
					}
				}
			}
			
			// Example: with a baseline set, "current" becomes "current (Baseline: <baselineUrl>)"
			// in the timer comment.
			if ( baselineUrl != null )
				comment +=" (Baseline: "+baselineUrl+")" ;
			
			if ( !copy ) {
				return feed;
			} else {
				// The copy variant returns feed.copy() of the shared feed, timed under the
				// separate deep-copy counter.
				return feed.copy();
			}
		} finally {
			// Runs in finally so the timer is stopped even if building the feed throws; the
			// comment is then null.
			counter.stop( comment);
		}
	}

	/**
	 * Reads the volatile field once into a local so the null check and the returned value refer to
	 * the same feed.
	 */
	private ProjectTypesFeed getLocalFeed(String baselineUrl,
			StringBuilder comment) {
		ProjectTypesFeed local = typesFeed;
		if ( local == null) {
			synchronized ( PROJ_TYPEFEED_LOCK) {
				if ( typesFeed == null) {
					log.debug( "Types feed reset. Querying to populate type feed for project "+projectUrl);
					local = populateTypesFeed( baselineUrl);
					comment.append( "populate");
				} else {
					local = typesFeed;
					comment.append( "current (under lock)");
				}
			}
		} else {
			comment.append( "current");
		}
		return local;
	}

	/**
	 * Java monitors are reentrant, so taking the lock again here is harmless when the caller
	 * already holds it; the field is assigned and read back inside one critical section.
	 */
	private ProjectTypesFeed populateTypesFeed(String baselineUrl) {
		ProjectTypesFeed typesFeed;
		synchronized (PROJ_TYPEFEED_LOCK) {
			this.typesFeed = getAggregateTypesFeedFromJfs(baselineUrl);
			typesFeed = this.typesFeed;
		}
		return typesFeed;
	}


	@Override
	public Resource getTypeResource(String typeUri) {
		// A null URI short-circuits, because Guava cache keys may not be null.
		if ( typeUri == null)
			return null;
		try {
			// In baseline mode the key becomes the revision-qualified URI, so each revision is
			// cached under its own entry.
			typeUri = getRevision( typeUri);
			Optional<TypeResource> typeResource = typeCache.get( typeUri);
			return typeResource.isPresent() ? typeResource.get().resource : null;
		} catch (ExecutionException e) {
			// Throwables.propagate wraps the checked ExecutionException in a RuntimeException.
			throw Throwables.propagate( e);
		}
	}

	private String getRevision(String typeUri) {
		if ( baselineUrl == null ) {
			return typeUri;
		}
		
		BaselineTypeSystemVersionCache.BaselineVersions baselineVersions = getBaselineVersionCache().getBaselineVersions(baselineUrl);
		
		String revision = baselineVersions.getRevisionInBaseLine( typeUri);
		
		if ( revision != null) {
			return typeUri+"?revision="+revision;
		} else {
			return typeUri;
		}
	}

	private IBaselineTypeSystemVersionCache getBaselineVersionCache() {
		return (IBaselineTypeSystemVersionCache) this.serviceProvider.getService( IBaselineTypeSystemVersionCache.class);
	}

	/**
	 * Invalidates only the exact key given; in baseline mode entries are stored under ?revision=
	 * keys, which a plain type URI does not match.
	 */
	public void invalidateType(String typeUri) {
		typeCache.invalidate( typeUri);
		distributedtypesystem.invalidate();
	}
	
	public Resource getAttributeDefinition(String attributeDefinitionUri) {
		Resource attrDefResource = getTypeResource(attributeDefinitionUri); 
		return attrDefResource;
	}

	/**
	 * Looks up the project-specific resource that stands for a global well-known URI; returns null
	 * when the project map has no entry for it.
	 */
	public Resource getTypeSystemResourceByWellKnownUri(String wellKnownResourceUri) {
		Map<String, Resource> wellKnownTypesForProject = WellKnownTypesCache.getInstance().getWellKnownTypes(projectUrl);
		// A null or empty map makes the code clear the well-known cache for every project and ask
		// once more for this one.
		if (wellKnownTypesForProject == null || wellKnownTypesForProject.size() == 0) {
			//Well known entries were no retrieved properly, lets try rebuilding the well knowns.
			StringBuilder msgBuilder = new StringBuilder();
			msgBuilder.append("Could not retrieve the well known Types map for project <" + projectUrl + ">");
			msgBuilder.append(", attempting rebuild of Well Types for the project.");
			log.warn(msgBuilder.toString());
			WellKnownTypesCache.getInstance().clear();
			wellKnownTypesForProject = WellKnownTypesCache.getInstance().getWellKnownTypes(projectUrl);
		}

		Resource wellKnownResource = wellKnownTypesForProject.get(wellKnownResourceUri);

		wellKnownResource = wellKnownTypesForProject.get(wellKnownResourceUri);
		return wellKnownResource;
	}

	/**
	 * Takes the first resource in the definition's model that has an rrm range, reads the URI of
	 * its range, and resolves that URI through the type cache.
	 */
	@Override
	public Resource getAttributeTypeFromAttributeDefinitionRange(String attributeDefinitionUrl) {
		Resource attrDefResource = getRangeResource(attributeDefinitionUrl);
		Resource attrType = getAttributeType(((Resource) attrDefResource.getProperty(RRMType.range).getObject()).getURI());
		return attrType;
	}

	/**
	 * The test runs over the whole model of the definition, so any subject in that model with an
	 * rrm range makes this true.
	 */
	public boolean attributeDefinitionHasRangeResource(String attributeDefinitionUrl) {
		boolean hasRange = false;
		Resource attrDef = getAttributeDefinition(attributeDefinitionUrl);
		if (attrDef != null) {
			ResIterator attrDefResIterator = attrDef.getModel().listResourcesWithProperty(RRMType.range);
			if(attrDefResIterator.hasNext()) {
				hasRange = true;
			}
		}

		return hasRange;
	}

	/**
	 * Throws rather than returning null, on an unresolved definition and on a model with no range
	 * statement.
	 */
	private Resource getRangeResource(String attributeDefinitionUrl) {
		Resource attrDef = getAttributeDefinition(attributeDefinitionUrl);
		if(attrDef == null) {
			throw new RuntimeException("Invalid attribute definition url.");
		}

		ResIterator attrDefResIterator = attrDef.getModel().listResourcesWithProperty(RRMType.range);
		if(!attrDefResIterator.hasNext()) {
			throw new RuntimeException("Invalid model.");
		}
		Resource attrDefResource = attrDefResIterator.next();
		return attrDefResource;
	}

	public Resource getAttributeType(String attributeTypeUrl) {
		Resource attrType = getTypeResource(attributeTypeUrl);
		return attrType;
	}

	/**
	 * Maps the global well-known URI to this project's own resource; null when the project has
	 * none.
	 */
	@Override
	public Resource getWellKnownAttributeType(WellKnownAttributeType attributeType) {
		String wellKnownUri = attributeType.getResource().getURI();
		Resource projectScopedAttrType = getTypeSystemResourceByWellKnownUri(wellKnownUri);
		return projectScopedAttrType;
	}

	@Override
	public Resource getWellKnownAttributeDefinition(WellKnownAttributeDefinition attributeDef) {
		Preconditions.checkNotNull(attributeDef, "attributeDef can not be null");
		String wellKnownUri = attributeDef.getResource().getURI();
		// checkNotNull throws a NullPointerException with this message when the project has no
		// matching resource.
		Resource projectScopedAttrDef = Preconditions.checkNotNull(getTypeSystemResourceByWellKnownUri(wellKnownUri), "Could not find project specific Resource for well-known attribute definition: " + attributeDef);
		return projectScopedAttrDef;
	}

	/**
	 * Matches by the dcterms title of the first resource that carries an rrm value type, not by a
	 * URI; a null model gives null.
	 */
	public WellKnownAttributeType getWellKnownAttributeType(Model attributeTypeModel) {
		if(attributeTypeModel == null) {
			return null;
		}
		ResIterator valueType = attributeTypeModel.listResourcesWithProperty(RRMType.valueType);
		Property dcTitle = attributeTypeModel.createProperty(RRMType.getDcTermsUrlFor(DC.title));
		WellKnownAttributeType wellKnownAttributeType = null;
		if(valueType.hasNext()) {
			Resource valueTypeResource = valueType.nextResource();
			// The title is looked up in the DCTerms namespace via getDcTermsUrlFor, not under the
			// DC elements property.
			String title = valueTypeResource.getProperty(dcTitle).getLiteral().getString();
			wellKnownAttributeType = WellKnownAttributeType.findWellKnownAttributeType(title);
		}
		return wellKnownAttributeType;
	}

	/**
	 * Uses whichever owl:sameAs statement Jena's getProperty returns and matches its URI with
	 * findWellKnownAttributeType; a resource without sameAs gives null.
	 */
	public WellKnownAttributeType getWellKnownAttributeType(Resource attributeType) {
		WellKnownAttributeType wellKnownAttributeType = null;
		if(attributeType.hasProperty(OWL.sameAs)) {
			String sameAsUrl = attributeType.getProperty(OWL.sameAs).getResource().getURI();
			wellKnownAttributeType = WellKnownAttributeType.findWellKnownAttributeType(sameAsUrl);
		}
		return wellKnownAttributeType;
	}

	/**
	 * Same sameAs read as above, but matched with findWellKnownAttributeTypeBySameAs.
	 */
	public WellKnownAttributeType getWellKnownAttributeTypeBySameAs(Resource attributeType) {
		WellKnownAttributeType wellKnownAttributeType = null;
		if(attributeType.hasProperty(OWL.sameAs)) {
			String sameAsUrl = attributeType.getProperty(OWL.sameAs).getResource().getURI();
			wellKnownAttributeType = WellKnownAttributeType.findWellKnownAttributeTypeBySameAs(sameAsUrl);
		}
		return wellKnownAttributeType;
	}

	/**
	 * Takes the first subject in the model that has owl:sameAs, not necessarily the definition
	 * node itself.
	 */
	public WellKnownAttributeDefinition getWellKnownAttributeDefinition(Model attributeDefinition) {
		ResIterator sameAs = attributeDefinition.listResourcesWithProperty(OWL.sameAs);
		WellKnownAttributeDefinition wellKnownAttributeDefinition = null;
		if(sameAs.hasNext()) {
			Resource sameAsResource = sameAs.nextResource();
			String sameAsUrl = sameAsResource.getProperty(OWL.sameAs).getResource().getURI();
			wellKnownAttributeDefinition = WellKnownAttributeDefinition.findWellKnownAttributeDefinition(sameAsUrl);
		}
		return wellKnownAttributeDefinition;
	}

	public WellKnownAttributeDefinition getWellKnownAttributeDefinition(Resource attributeDefinition) {
		if ( attributeDefinition == null) {
			return null;
		}

		WellKnownAttributeDefinition wellKnownAttributeDefinition = null;
		if(attributeDefinition.hasProperty(OWL.sameAs)) {
			String sameAsUrl = attributeDefinition.getProperty(OWL.sameAs).getResource().getURI();
			wellKnownAttributeDefinition = WellKnownAttributeDefinition.findWellKnownAttributeDefinition(sameAsUrl);
		}
		return wellKnownAttributeDefinition;
	}

	/**
	 * Resolves the definition through the cache, then matches on its whole model through the Model
	 * overload.
	 */
	public WellKnownAttributeDefinition getWellKnownAttributeDefinition(String attributeDefinitionUrl) {
		Resource resource = getAttributeDefinition(attributeDefinitionUrl);
		if (resource == null) {
			return null;
		}
		
		Model attributeDefinition = resource.getModel();
		WellKnownAttributeDefinition wellKnownAttributeDefinition = getWellKnownAttributeDefinition(attributeDefinition);
		return wellKnownAttributeDefinition;
	}

	/**
	 * Null when the URL does not resolve or its model has no owl:sameAs statement; otherwise the
	 * first sameAs target picks the enum value.
	 */
	public WellKnownLinkType getWellKnownLinkType(String linkTypeUrl) {
		Resource linkTypeResource = getTypeResource(linkTypeUrl);
		WellKnownLinkType wellKnownLinkType = null;
		if (linkTypeResource != null) {
			ResIterator sameAs = linkTypeResource.getModel().listResourcesWithProperty(OWL.sameAs);
			if(sameAs.hasNext()) {
				Resource sameAsResource = sameAs.nextResource();
				String sameAsUrl = sameAsResource.getProperty(OWL.sameAs).getResource().getURI();
				wellKnownLinkType = WellKnownLinkType.findWellKnownLinktType(sameAsUrl);
			}
		}
		return wellKnownLinkType;
	}

	/**
	 * Same resolution as getWellKnownLinkType, but the sameAs target is matched against the OSLC
	 * link types.
	 */
	@Override
	public OSLCLinkType getOSLCLinkType(String linkTypeUrl) {
		Resource linkTypeResource = getTypeResource(linkTypeUrl);
		if (linkTypeResource == null)
			return null;
		
		ResIterator sameAs = linkTypeResource.getModel().listResourcesWithProperty(OWL.sameAs);
		OSLCLinkType oslcLinkType = null;
		if(sameAs.hasNext()) {
			Resource sameAsResource = sameAs.nextResource();
			String sameAsUrl = sameAsResource.getProperty(OWL.sameAs).getResource().getURI();
			oslcLinkType = OSLCLinkType.findWellKnownType(sameAsUrl);
		}
		return oslcLinkType;
	}

	public Resource getWellKnownArtifactFormat(ArtifactFormats artifactFormat) {
		Resource wellKnownArtifactFormatType = WellKnownAttributeType.ArtifactFormats.getResource();
		
		Model parentModel = wellKnownArtifactFormatType.getModel();
		
		String wellKnownUri = wellKnownArtifactFormatType.getURI();
		Resource projectScopedFormatsType = getTypeSystemResourceByWellKnownUri(wellKnownUri);
		Resource projectScopedFormatsValue = parentModel.createResource(projectScopedFormatsType.getURI() + "#" + artifactFormat.getName());
		return projectScopedFormatsValue;
	}

	/**
	 * The contains check needs the URL to be the subject of some statement in the project's
	 * formats model; only then is its fragment mapped to an enum value, otherwise null.
	 */
	public ArtifactFormats findWellKnownArtifactFormat(String internalArtifactFormatURL) {
		Resource wellKnownArtifactFormatType = WellKnownAttributeType.ArtifactFormats.getResource();
		
		String wellKnownUri = wellKnownArtifactFormatType.getURI();
		Resource artifactFormats = getTypeSystemResourceByWellKnownUri(wellKnownUri);
		
		// check that the project's artifact formats type has a resource with this uri, 
		// so that we return an artifact format only if the project defines it
		if(artifactFormats.getModel().contains(artifactFormats.getModel().getResource(internalArtifactFormatURL), null, (RDFNode)null)) {
			String fragment = URIUtil.parse(internalArtifactFormatURL).fragment;
			return ArtifactFormats.findArtifactFormat(fragment);
		}
		return null;
	}

	/**
	 * Scans the types feed for an attribute definition with this dcterms title.
	 */
	public String findAttributeDefinitionUriByTitle(String attributeDefinitionTitle, boolean caseSensitive) {
		String attributeDefinitionUri = findUriByTitleAndRdfType(attributeDefinitionTitle, RmType.AttributeDefinition.getResource().getURI(), caseSensitive);
		return attributeDefinitionUri;
	}

	/**
	 * Scans the types feed for an object type with this dcterms title.
	 */
	public String findObjectTypeUriByTitle(String objectTypeTitle, boolean caseSensitive) {
		String objectTypeUri = findUriByTitleAndRdfType(objectTypeTitle, RmType.ObjectType.getResource().getURI(), caseSensitive);
		return objectTypeUri;
	}

	/**
	 * Queries for every attribute definition whose JFS resource context is this project; returns
	 * null, not an empty list, when the query service gives no results.
	 */
	public List<String> findAllAttributeDefinitionUris() {
		
		String queryStr = 
			"PREFIX rdf: <http://www.w3.org/1999/02/22-rdf-syntax-ns#>\n" +
			"PREFIX "+XmlNamespaces.Jfs.getPrefix()+": <"+XmlNamespaces.Jfs.getURL()+">\n"+
			"\n"+
			"SELECT ?uri\n"+
			"WHERE { \n"+
			"  ?uri rdf:type <"+RmType.AttributeDefinition.getResource().getURI()+"> .\n"+
			"  ?uri "+XmlNamespaces.Jfs.getPrefix()+":"+JFSFoundationVocabulary.resourceContext.getLocalName()+ " <"+projectUrl+"> .\n"+
			"}"
		;
		List<String> uris = new ArrayList<String>();
		QueryParams params = new QueryParams();
		params.setPreauthorizedUser();
		params.setQuery(queryStr);
		QueryResults queryResults = QueryServiceUtil.querySparql(queryStr, new RestParams(), params, null, true, false);
		if (queryResults == null) {
			return null;
		} else {
			for(Result queryResult : queryResults.getResults()) {
				String uri = queryResult.getBindingByName("uri").getUri();
				uris.add(uri);
			}
		}
		return uris;
	}
	
	/**
	 * Collects feed resources that are owl:sameAs the given URI, optionally filtered by rdf:type,
	 * and returns the single match or null; two or more matches throw.
	 */
	public String findGenericTypeDefinitionBySameAs(String sameAsURI, Resource resourceType) {
		ProjectTypesFeed feed = getTypesFeed();
		Model feedModel = feed.getFeedModel();
		ResIterator defs = feedModel.listResourcesWithProperty(OWL.sameAs, feedModel.createResource(sameAsURI));
		List<String> adefs = Lists.newArrayList();
		while (defs.hasNext()) {
			Resource res = defs.nextResource();
			if (resourceType == null) {
				adefs.add(res.getURI());
				continue;
			}
			// getPropertyResourceValue yields one rdf:type, so a resource typed several ways may
			// fail this test even if it carries the requested type.
			if (resourceType.equals(res.getPropertyResourceValue(RDF.type))) {
				adefs.add(res.getURI());
			}
		}
		if (adefs.size() > 1) {
			throw new RuntimeException(String.format("Type system corrupt, found more than 1 attribute definition. [%s]",Joiner.on(',').join(adefs)));
		}
		return Iterables.getFirst(adefs, null);
	}	


	/**
	 * Linear scan over every feed resource of the given rdf:type; returns the first title match in
	 * Jena's iteration order, or null.
	 */
	private String findUriByTitleAndRdfType(String title, String rdfTypeUri, boolean caseSensitive) {
		ProjectTypesFeed feed = getTypesFeed();
		Model feedModel = feed.getFeedModel();
		ResIterator withRdfTypeIt;
		Resource res;
		withRdfTypeIt = feedModel.listResourcesWithProperty(RDF.type, feedModel.createResource(rdfTypeUri));
		//iterate over all resources which have the given rdf:type (and check their title)
		while (withRdfTypeIt.hasNext()) {
			res = withRdfTypeIt.nextResource();
			Statement titleStmt = res.getProperty(DCTerms.title);
			if (titleStmt != null) {
				String resTitle = titleStmt.getString();
				if (resTitle != null) {
					boolean match = caseSensitive ? resTitle.equals(title) : resTitle.equalsIgnoreCase(title);
					if (match) {
						return titleStmt.getSubject().getURI();
					}
				}
			}
		}
		return null;
	}

	/**
	 * Baselines take their type list from the baseline loader; head requests first wait for
	 * indexing, then use the project type URL cache.
	 */
	private ProjectTypesFeed getAggregateTypesFeedFromJfs(String baselineUrl) {
		
		boolean isBaselineRequest = (baselineUrl != null);
		
		List<String> typeUrls;
		
		if ( isBaselineRequest) {
			typeUrls= BaselineTypeSystemLoader.getInstance().collectProjectTypesFromBaseline( baselineUrl);
		} else {
			waitForIndexing();
			IProjectTypeUrlsCache typesCache =(IProjectTypeUrlsCache)serviceProvider.getService(IProjectTypeUrlsCache.class);
			
			typeUrls= typesCache.getProjectTypes(projectUrl);
			// The query fallback runs only when the cache returns null; an empty list is used as
			// it is.
			if (typeUrls == null) {
			    typeUrls = collectProjectTypesFromHead();
            }
		}
		final ProjectTypesFeed feed = processBatchGetTypeResponsesForTypesFeed(typeUrls);
		
		return feed;
	}

    /**
     * Runs the project type-system aggregate query as the preauthorized user in a synthetic
     * context and collects the "resource" binding of each row.
     */
    private List<String> collectProjectTypesFromHead() {
        
        List<String> typeUrls = Lists.newArrayList();
        
        RestParams params = new RestParams().setProjectContext(projectUrl).setPreauthorizedUser();

        String query = AggregateCacheType.PROJECT_TYPE_SYSTEM_CACHE_TYPE.getSparqlQuery(params);
        Map<String, String[]> paramMap = AggregateCacheType.PROJECT_TYPE_SYSTEM_CACHE_TYPE.getQueryParamMap(params);
        
        // The timeout parameter is set to "-1" before the context is built, so the query runs with
        // that value.
        params.internalSetParameter("X-Jazz-Query-Timeout", "-1");
        FakeContext context = FakeContext.fakeContext(params);
        
        QueryResults queryResults = QueryServiceUtil.query(query, null, null, context, paramMap, true);

        List<Result> results = queryResults.getResults();

        for (Result result : results) {
            Binding uriBinding = result.getBindingByName("resource");
            
            String uri = null;
            // Rows without a "resource" binding are skipped rather than adding null.
            if (uriBinding != null) {
                uri = uriBinding.getUri();
                typeUrls.add( uri);
            }
            
        }
        
        return typeUrls;
    }

	/**
	 * The global type system has no distributed timestamp, so it always reports null.
	 */
	public String getLastModified() {
		if(projectUrl == null) {
			return null;
		}
		return distributedtypesystem.getLastModified();
	}
	
	/**
	 * Ignored for the global type system and for a null value.
	 */
	public void setLastModified(String lastModified) {
		if(projectUrl != null && lastModified != null) {
			distributedtypesystem.setLastModified( lastModified);
		}

	}

	/**
	 * Blocks until indexing has reached the last recorded modification, before the type URLs are
	 * read; skipped for the global scope or when no timestamp is known.
	 */
	private void waitForIndexing() {
		if (projectUrl == null) {
			return;
		}
		
		String lastModified = getLastModified();
		if(lastModified != null) {
			IIndexingHelper indexingHelper = (IIndexingHelper) Activator.getInstance().getService(IIndexingHelper.class);
	    	indexingHelper.waitForIndexing(lastModified);
		}
	}

	/**
	 * Merges the statements of every resolved type into one fresh RRM model and hashes their etags
	 * into the feed's etag.
	 */
	private ProjectTypesFeed processBatchGetTypeResponsesForTypesFeed(List<String> typeUrls) {
		
		Model model = RRMModel.initialiseRRMModel();

		List<String> sorted = Lists.newArrayList( typeUrls );

		// Sorting fixes the order in which etags are hashed, so the same set of type URLs yields
		// the same etag whatever order the cache or query returned them in.
		Collections.sort( sorted );

		List<Optional<TypeResource>> resources = getTypeResources( sorted);

        Hasher hasher = Hashing.murmur3_32().newHasher();
		// Absent types add neither statements nor etag; with no resolved types the etag is the
		// murmur3 hash of empty input, a fixed value.
		for ( Optional<TypeResource> otype: resources){
			if ( !otype.isPresent())
				continue;
			
			TypeResource type = otype.get();

			Resource resource = type.resource;
			
			String typeEtag = type.etag;
			
			model.add(resource.getModel().listStatements());
			
			// A URL listed twice stays twice in the sorted list, so its etag is hashed twice and
			// its statements added twice.
			hasher.putString(typeEtag);
		}
		String generatedEtag = hasher.hash().toString();
		ProjectTypesFeed feed = new ProjectTypesFeed( model, generatedEtag);
		return feed;
	}
	
	/**
	 * getAll batch-loads only the keys not yet cached; Lists.transform returns a lazy view over
	 * the immutable map that follows the order and duplicates of the input list.
	 */
	public List<Optional<TypeResource>> getTypeResources( List<String> uris ) {
		
		try {
			final ImmutableMap<String, Optional<TypeResource>> all = this.typeCache.getAll( uris);
			return Lists.transform( uris, new Function<String, Optional<TypeResource>>() {

				@Override
				public Optional<TypeResource> apply(String input) {
					return all.get(input);
				}
			});
		} catch (ExecutionException e) {
			throw Throwables.propagate(e);
		}
	}
	
	/**
	 * Returns the whole model that holds the cached resource.
	 */
	public Model getTypeResource(String typeUri, boolean useCache) {
		Resource tmp = getTypeResource(typeUri);
		return tmp.getModel();
	}

	/**
	 * Resets only the distributed state; the local feed stays, and is rebuilt once
	 * isTypesFeedCurrent consults that state and finds the feed stale.
	 */
	public void invalidateTypeCacheFeed() {
		distributedtypesystem.invalidate();
	}
	
	/**
	 * Current only when there is a project, a feed exists, and the distributed support accepts the
	 * feed's last-modified time in milliseconds.
	 */
	private boolean isTypesFeedCurrent() {
		if(projectUrl == null) {
			
			log.debug("CRRRS4120I " + " Local project type feed not current for project " + projectUrl);
			return false;
		}
		
		ProjectTypesFeed feed = this.typesFeed;
		if ( feed == null)
			return false;
		
		Date localTypesFeedTimestamp = feed.getLastModified();
		return distributedtypesystem.isNodeUpToDate( localTypesFeedTimestamp.getTime());
	}
	
	/**
	 * A null collection gives an immutable empty set; otherwise the result is the union of the
	 * hasAttribute targets of all given types.
	 */
	public Set<String> getObjectTypeAttributes( Collection<String> ofTypes) { 
		if ( ofTypes == null )
			return Collections.<String> emptySet();
		
		Set<String> typeAttributes = Sets.newHashSet();
		
		for ( String ofType : ofTypes )
			typeAttributes.addAll( getAttributes( ofType) );
		
		return typeAttributes;
	}
	
	/**
	 * Collects the URI of each rrm hasAttribute object of the type.
	 */
	private Set<String> getAttributes(String ofType) {
		 
		Set<String> attributes = new HashSet<String>();
		
		Resource objectType = getTypeResource( ofType);
		
		for ( StmtIterator iterator = objectType.listProperties( RRMType.hasAttribute); iterator.hasNext(); ) {
			Statement hasAttrStmt = iterator.next();
			RDFNode object = hasAttrStmt.getObject();
			if (object != null) {
				String attr = object.asResource().getURI();
				attributes.add(attr);
			}
		}
		return attributes;
	}
	
	public String getMostWellKnownType(String typeUri) {
		UriValue uriValue = new UriValue(typeUri);;
		typeUri = uriValue.getWithoutSuffix();
		try{
			OSLCLinkType oslcLinkType = null;
			if (Config.getInstance().isValidFrontUri(typeUri)) {
				oslcLinkType = this.getOSLCLinkType(typeUri);
				if(oslcLinkType != null) {
					typeUri = oslcLinkType.getWellKnownURI();
				} else{
					WellKnownAttributeDefinition wad = getWellKnownAttributeDefinition(typeUri);
					if(wad != null) {
						typeUri = wad.getResource().getURI();
					} else{
						WellKnownLinkType wlt = getWellKnownLinkType(typeUri);
						if (wlt !=null ) {
							typeUri = wlt.getResource().getURI();
						}
					}
				}
			}
			String suffix = uriValue.getSuffix();
			return suffix==null?typeUri:typeUri+"#"+suffix;
		}catch (Exception e){
			throw new RuntimeException (e);
		}
	}
	
	@Override
    public String getRevisionedType(String attUri) {
		URIUtil.ParsedURI base = URIUtil.parse(attUri);
		base.fragment = null;
		TypeResource typeResource = getTypeResourceMetadata(base.toString());
		if(typeResource != null) {
		    URIUtil.ParsedURI parsed = URIUtil.parse(attUri);
            URIUtil.ParsedURI revisioned = URIUtil.parse(typeResource.getResponse().getURI());
            if(parsed.fragment != null) {
                revisioned.fragment = parsed.fragment;
                return revisioned.toString();
            }
            else {
                return revisioned.toString();
            }
		}
		return null;
	}

    /**
     * Reads the cache with the URI exactly as given, without baseline revision mapping; absent
     * entries give null.
     */
    public TypeResource getTypeResourceMetadata(String typeUri) {
        try {
            Optional<TypeResource> otype = typeCache.get(typeUri);
            return (TypeResource) otype.orNull();
        } catch (ExecutionException e) {
            throw Throwables.propagate(e);
        }
    }
}
