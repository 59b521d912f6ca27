/*
 * Reads and writes module resources, bindings, module structures and core artifacts through the
 * server's storage, artifact and query services, on behalf of the request context that init
 * stores. Writes serialise an RMResource to RDF/XML, or to the structure cache format, through
 * resourceToBytes and then create it with jfsPostCore, update it or add a new version with
 * jfsPutCore, or, for split modules, store the module artifact and its module system resource with
 * jfsPutModuleResourceCore. Reads resolve a concept URL to its version in the current
 * configuration, fetch it with jfsGetCore, and for a module resource merge in the created,
 * modified, creator and contributor values held by the module system resource. Most calls
 * overwrite the etag in the shared storageState, so it reflects the latest storage call, and init
 * must run before any other instance method. The copyResponse and passthruMetaData flags copy
 * storage response headers into the context's outgoing response.
 */
package com.ibm.rdm.fronting.server.rrs.modules.internal.storage.impl;

import com.google.common.base.Charsets;
import com.google.common.base.Preconditions;
import com.google.common.base.Throwables;
import com.google.common.collect.Lists;
import com.hp.hpl.jena.datatypes.xsd.XSDDatatype;
import com.hp.hpl.jena.rdf.model.Model;
import com.hp.hpl.jena.rdf.model.Resource;
import com.hp.hpl.jena.vocabulary.DCTerms;
import com.ibm.rdm.fronting.server.Activator;
import com.ibm.rdm.fronting.server.common.HttpContentTypes;
import com.ibm.rdm.fronting.server.common.RMResource;
import com.ibm.rdm.fronting.server.common.jena.core.RRMModules;
import com.ibm.rdm.fronting.server.common.jena.core.RRMType;
import com.ibm.rdm.fronting.server.common.log.PerfLog;
import com.ibm.rdm.fronting.server.common.modules.Binding;
import com.ibm.rdm.fronting.server.common.modules.Module;
import com.ibm.rdm.fronting.server.common.modules.parsing.BindingParser;
import com.ibm.rdm.fronting.server.common.modules.parsing.ModuleParser;
import com.ibm.rdm.fronting.server.common.query.QueryResults;
import com.ibm.rdm.fronting.server.common.requirements.Artifact;
import com.ibm.rdm.fronting.server.common.requirements.Attribute;
import com.ibm.rdm.fronting.server.common.util.RDFWriterUtil;
import com.ibm.rdm.fronting.server.common.util.StreamUtil;
import com.ibm.rdm.fronting.server.core.CoreParams;
import com.ibm.rdm.fronting.server.core.CoreServices;
import com.ibm.rdm.fronting.server.core.DefaultExchangeHTTPSerializer;
import com.ibm.rdm.fronting.server.core.IServiceExchange;
import com.ibm.rdm.fronting.server.core.IServiceRequest;
import com.ibm.rdm.fronting.server.core.IServiceResponse;
import com.ibm.rdm.fronting.server.core.ServiceExchangeHandler;
import com.ibm.rdm.fronting.server.core.artifacts.ArtifactParams;
import com.ibm.rdm.fronting.server.core.artifacts.IArtifactService;
import com.ibm.rdm.fronting.server.core.http.RestParams;
import com.ibm.rdm.fronting.server.core.internal.IInternalExecutionService;
import com.ibm.rdm.fronting.server.core.internal.InternalHttpExecutionContext;
import com.ibm.rdm.fronting.server.core.internal.RRSRestServiceBase;
import com.ibm.rdm.fronting.server.core.jpi.internal.ServiceResponse;
import com.ibm.rdm.fronting.server.core.query.IQueryService;
import com.ibm.rdm.fronting.server.core.query.QueryParams;
import com.ibm.rdm.fronting.server.core.serviceInfo.IServiceInfoRegistry;
import com.ibm.rdm.fronting.server.core.storage.ChangeSet;
import com.ibm.rdm.fronting.server.core.storage.IStorageService;
import com.ibm.rdm.fronting.server.core.storage.StorageParams;
import com.ibm.rdm.fronting.server.exception.BadRequestException;
import com.ibm.rdm.fronting.server.exception.NotFoundException;
import com.ibm.rdm.fronting.server.exception.NotModifiedException;
import com.ibm.rdm.fronting.server.exception.PreconditionFailedException;
import com.ibm.rdm.fronting.server.exception.RRSException;
import com.ibm.rdm.fronting.server.rrs.modules.internal.common.IUriManager;
import com.ibm.rdm.fronting.server.rrs.modules.internal.common.ModuleResourceSummary;
import com.ibm.rdm.fronting.server.rrs.modules.internal.common.impl.UriManager;
import com.ibm.rdm.fronting.server.rrs.modules.internal.storage.IModuleModelConverter;
import com.ibm.rdm.fronting.server.rrs.modules.internal.storage.IModuleStorage;
import com.ibm.rdm.fronting.server.rrs.modules.internal.storage.IModuleStorageBase;
import com.ibm.rdm.fronting.server.rrs.modules.internal.storage.impl.structure.ModuleStructureSerialiser;
import com.ibm.rdm.fronting.server.services.RRCConstants;
import com.ibm.rdm.fronting.server.services.process.permissions.PermissionsUtil;
import com.ibm.rdm.fronting.server.services.requirements.IAttributeDenormalizerHelper;
import com.ibm.rdm.fronting.server.services.types.IProjectTypeSystem;
import com.ibm.rdm.fronting.server.services.uid.UIDService;
import com.ibm.rdm.fronting.server.services.vvc.IConfigurationCacheService;
import com.ibm.rdm.fronting.server.services.vvc.deliver.internal.CompareAndDeliverUtils;
import com.ibm.rdm.fronting.server.services.vvc.storage.VVCStorageTransformSettings;
import com.ibm.rdm.fronting.server.util.HttpClientUtil;
import com.ibm.rdm.fronting.server.util.IConfig;
import com.ibm.team.jfs.app.http.util.HttpConstants;

import java.io.InputStream;
import java.math.BigInteger;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.tuple.ImmutablePair;
import org.apache.commons.lang3.tuple.Pair;
import org.apache.http.Header;
import org.apache.http.HttpRequest;
import org.apache.http.HttpResponse;
import org.apache.http.ProtocolVersion;
import org.apache.http.RequestLine;
import org.apache.http.StatusLine;
import org.apache.http.message.BasicHttpResponse;
import org.apache.http.message.BasicStatusLine;

/**
 * The base functionality for module storage
 */
public abstract class ModuleStorageBase implements IModuleStorageBase
{
    /**
     * The logger for this type. Includes performance logging capability
     */
    public static final PerfLog.Logger logger = PerfLog.getLogger(ModuleStorageBase.class);

    /**
     * The performance logger for this type
     */
   public static final PerfLog.Logger perfLogger = logger;
   

   /**
    * The service that this storage uses.
    * <p>
    * The service is used for URL generation.
    */
   protected static final RRCConstants.Service SERVICE = RRCConstants.Service.Resources;

   /**
    * The placeholder URL used as the base for URL conversions required by 
    * {@link ModuleModelConverter}
    */
   protected static final String PLACE_HOLDER_URL = "https://placeholder";

   /**
    * the context for this storage instance. This will typically be set in 
    * {@link ModuleStorageBase#init(InternalHttpExecutionContext, IModuleStorageBase.StorageState)}
    */
   protected InternalHttpExecutionContext context;

   /**
    * The registry to discover and access various RRM related services
    */
   protected IServiceInfoRegistry serviceInfoRegistry;

   /**
    * access to low level http/jena APIs for POST, PUT, HEAD and query
    */
   protected IInternalExecutionService internalExecutionService;
   
   /**
    * URI manipulation
    */
   protected IUriManager uriManager;
   
   /**
    * Service reference 
    */
   protected IAttributeDenormalizerHelper denormaliser;

	/**
	 * Shared record of the last etag, last-modified time, pending slugs and last generated
	 * identifier; methods that record etags dereference it, so they need init to have been given a
	 * non-null state.
	 */
	protected StorageState storageState;
	/**
	 * Set to 1 by setSlug and reset to 0 by jfsPostCore. If jfsPostCore finds slugs while this is
	 * 0, it logs a reuse error. Example: setSlug("s") and then two posts; the first sees 1 and
	 * logs nothing, the second still finds ["s"] in the state, sees 0, logs the reuse and names
	 * the resource "s" again.
	 */
	private int storageState_slugCount = 0;
   
   /**
    * Initialise this instance
    * @param context the context
    * @param storageState a storageState to use or null
    */
   protected void init(InternalHttpExecutionContext context, StorageState storageState)
   {
      // Services are looked up again on every init and a new UriManager is made each time, so a
      // re-initialised instance picks up the current service instances.
      this.context = context;
      this.internalExecutionService = Activator.getInstance().getService(IInternalExecutionService.class);
      this.denormaliser = Activator.getInstance().getService(IAttributeDenormalizerHelper.class);
      this.storageState = storageState;
      this.serviceInfoRegistry = Activator.getInstance().getService(IServiceInfoRegistry.class);
      this.uriManager = new UriManager();
   }
   
   /**
    * Retrieve content from a URL through the storage service, recording the
    * etag of the response in the storage state.
    * 
    * @param location
    *           the uri
    * @param copyResponse
    *           whether to copy the response
    * @return the retrieved content
    */
   public String get(String location, boolean copyResponse) throws Exception 
   {
      PerfLog perfLog = PerfLog.getInstanceForLogger(perfLogger, this, "get", location, true);
      try
      {
         // The storage params come from the request context, so they carry that request's
         // configuration, change set and conditions; setURI points them at the requested location.
         StorageParams params = context.getStorageParams();
         
         IStorageService storage = Activator.getInstance().getService(IStorageService.class);
         IServiceResponse resp = (IServiceResponse) storage.retrieveResource(params.setURI(location));
         // The etag is recorded before the copy branch, so both paths leave the same etag in the
         // storage state.
         storageState.setEtag(resp.getEtag());
         // With copyResponse the storage response is first passed through to the context response,
         // and the returned text is read back from that response's entity, so the caller gets the
         // same body the client receives.
         if (copyResponse)
         {
            perfLog.setExtraMsg("copyResponse");
            RRSRestServiceBase.passthru(resp, context.getResponse());
            return new String(StreamUtil.toBytes(StreamUtil.copy(context.getResponse().getEntity().getContent())), Charsets.UTF_8); 
         }
         // Without copyResponse the body is taken from the response's InputStream adapter and
         // decoded as UTF-8.
         return new String(
            StreamUtil.toBytes((InputStream) resp.getAdapter(InputStream.class)), Charsets.UTF_8);
      }
      finally
      {
         // Timing ends in finally, so a failed retrieval is still timed.
         perfLog.endTiming();
      }
   }
   
   /**
    * @param storageType
    * @param artifact
    * @param resourceContext
    * @param url
    * @param recreate
    * @param copyResponse
    * @return the location or null
    * @throws Exception
    */
   protected String jfsPost(ModuleStorageType storageType, Artifact artifact, String resourceContext, String url, 
      boolean recreate, boolean copyResponse)
   throws Exception
   {
      // A null URL becomes the service's fronting placeholder URL, which serves as the RDF base
      // and, on recreation, as the concept for the put.
      if (url == null)
      {
         url = getPlaceHolderUrl();
      }
      // Serialised without adding an existing identifier and with denormalisation on.
      byte[] bytes = resourceToBytes(storageType, artifact, url, false, true);
      String location;
      // A recreation drops the Name header from the incoming request and then goes through
      // jfsPutCore with a null etag, so no If-Match condition is set and the put may add a new
      // version of the existing concept.
      if (recreate)
      {
         context.getRequest().removeHeaders("Name");
         location = jfsPutCore(storageType, url, null, bytes, copyResponse, true);
      }
      else
      {
         // A new resource is created through jfsPostCore, which names it from a pending slug in
         // the storage state or from a generated one.
         location = jfsPostCore(storageType, url, bytes, copyResponse);
      }

      if (logger.isDebugEnabled())
      {
         // The log line reads "recreate" or "!recreate", so "!recreate" marks a plain create.
         logger.debugf("jfsPost %srecreate %s -> location=%s", (recreate ? "" : "!"), storageType, location);
      }
      return location;
   }

   /**
    * Bulk creation in three passes: serialise each resource and decide its slug, build one CREATE
    * request per resource, then send all requests in one bulk call and pair each response with its
    * resource by index.
    */
   protected List<IServiceResponse> jfsPost(ModuleStorageType storageType, List<RMResource> resources, String resourceContext,
         boolean recreationAllowed, boolean copyResponse) throws Exception
   {
      {
         List<byte[]> posts = new ArrayList<byte[]>();
         List<String> slugs = new ArrayList<String>();
         for (RMResource artifact : resources) {
            String url = artifact.getUrl();
            // A resource is a recreation only when the caller allows it and isRecreationScenario
            // agrees; that check may issue a HEAD against storage.
            boolean recreate = recreationAllowed && isRecreationScenario(artifact);
            // Recreations keep a null slug and so get a generated name below; other resources take
            // the slug derived from their URL.
            String slug = null;
            if (!recreate)
               slug = uriManager.uriToSlug(url);

            slugs.add(slug);
            
            if (url == null) {
               url = getPlaceHolderUrl();
            }
            
            // resourceToBytes substitutes PLACE_HOLDER_URL as the base when the resource URL is
            // null.
            byte[] bytes = resourceToBytes(storageType, artifact, artifact.getUrl(), false, true);
            
            if (logger.isDebugEnabled())
               logger.debugf("add-post %s %s", storageType, slug);

            posts.add(bytes);
         }

         // A single params instance is set up for each request in turn, and each request is built
         // from params.as(StorageParams.class).
         StorageParams params = context.getStorageParams();
         
         // Requests are added in resource order, so index i links the i-th resource, slug and
         // request.
         List<IServiceRequest> requests = Lists.newArrayListWithCapacity(posts.size());
         
         for(int i=0;i<posts.size();i++) {
            byte [] bytes = posts.get(i);
            
            String slug = slugs.get(i);
            String url = resources.get(i).getUrl();

            // The concept URI is the resource's own URL, which may be null for a new resource.
            params.setConceptUri(url);
            // The null-slug branch differs from the other branch only in the slug it uses and in
            // not setting the skip flag.
            if (slug == null) // create with generated name 
            {
               // set the spec Slug for create
               slug = ModuleResourceUris.makeSlug(storageType, false);
               
               requests.add(IStorageService.CREATE.create(params.as(StorageParams.class)
                   .setContentType(HttpContentTypes.RdfXml.getMimeType())
                   .setName(slug)
                   .setStream(StreamUtil.toStream(bytes))
                   .setURI(RRCConstants.Service.Resources.getServiceURI())));
                   
            }
            else
            {
              // skip vvc storage transform
              params.setUserData("skipVVCStorageTransform", Boolean.TRUE);
              // set the spec Slug
              requests.add(IStorageService.CREATE.create(params.as(StorageParams.class)
                  .setContentType(HttpContentTypes.RdfXml.getMimeType())
                  .setName(slug)
                  .setStream(StreamUtil.toStream(bytes))
                  .setURI(RRCConstants.Service.Resources.getServiceURI())));
            }
           
         }
         // The loop below pairs the i-th exchange with the i-th resource, so it relies on bulk
         // returning exchanges in request order.
         List<IServiceExchange> exchanges = CoreServices.bulk(params.as(CoreParams.class), requests);

         // Holds the responses, not location strings, in resource order.
         List<IServiceResponse> locations = new ArrayList<IServiceResponse>();
         int i = 0;
         for (IServiceExchange se : exchanges)
         {
            // Each response's URI is replaced by the matching resource URL, which for a resource
            // with a null URL is null.
            IServiceResponse resp = se.getResponse();
            ((ServiceResponse) resp).setURI(resources.get(i).getUrl());
            locations.add(resp);
            // Each response overwrites the storage etag, so after the loop it holds the etag of
            // the last response.
            storageState.setEtag(resp.getEtag());
            if (copyResponse)
            {
               // A throwaway response with a starting status of 500 receives the passthru;
               // processResponse then records its ETag header and copies its headers and status to
               // the context response. With several resources the context response ends up
               // describing the last one.
               StatusLine basicStatusLine = new BasicStatusLine(new ProtocolVersion("https", 1, 1), 500, "");
               HttpResponse httpResponse = new BasicHttpResponse(basicStatusLine);
               RRSRestServiceBase.passthru(resp, httpResponse);
               processResponse(null, httpResponse, copyResponse);
            }
            i++;
         }
         return locations;
      }
   }

   /**
    * @param artifact
    * @return whether this should be a recreation rather than a new creation
    */
   public boolean isRecreationScenario(RMResource artifact)
   {
      // A resource counts as identified when a Binding has a bound identifier, or, failing that,
      // when an Artifact carries the well-known Identifier attribute; an identified resource is
      // the only kind that can be a recreation.
      boolean hasIdentifier = false;
      if (artifact instanceof Binding)
      {
         hasIdentifier = ((Binding) artifact).getBoundIdentifier() != null;   
      }
      if (!hasIdentifier && artifact instanceof Artifact)
      {
         hasIdentifier = ((Artifact) artifact).getAttributeIfExists(
               Activator.getInstance().getProjectTypeSystem(context)
               .getWellKnownAttributeDefinition(RRMType.WellKnownAttributeDefinition.Identifier).getURI()) != null;
      }
      if (!hasIdentifier)
      {
         return false;
      }
      // A version in the context means the URL resolves in the current configuration, so the
      // resource is updated rather than recreated.
      String version = context.getVersion(artifact.getUrl());
      if (version != null)
      {
         // the artifact already has a version in the context, so it is not a recreation
         return false;
      }
      // With no version, a successful HEAD on the URL makes it a recreation; jfsHead also
      // overwrites the storage etag, and a failed or erroring HEAD gives false.
      try
      {
         // no version in the context: a recreation only if the resource still exists
         if (jfsHead(artifact.getUrl(), false))
         {
            return true;
         }
      }
      catch (Exception e)
      {
         logger.error(e);
      }
      return false;
   }
   /**
    * Convenience method for other implementer methods to actually create the data
    * 
    * @param storageType
    * @param addExistingIdentifier
    * @param params
    * @return the url of the created resource
    * @throws Exception
    */
	protected String jfsPut(ModuleStorageType storageType, boolean addExistingIdentifier,
			ModuleStorageUpdateParams<? extends Artifact> params) throws Exception
   {
      // Common path for updating a stored resource: validate the params, strip system attributes,
      // serialise, then either store a split module or do a plain versioning put.
      PerfLog perf = PerfLog.getInstanceForLogger(perfLogger, this,
            "jfsPut", false);
      try
      {
         // Any null among params, its artifact or its URL fails at once with a
         // NullPointerException carrying the given message, before any storage call.
         Preconditions.checkNotNull(params,"params must not be null");
         Preconditions.checkNotNull(params.artifactToUpdate,"params.artifactToUpdate must not be null");
         Preconditions.checkNotNull(params.url,"params.url must not be null");
         
         // The caller's artifact is changed in place: its created, modified, creator, contributor
         // and identifier attributes are removed before serialisation, so they are never written
         // back.
         removeSystemPropertiesFromArtifact(params.artifactToUpdate);
         
         String location;

         // Only a ModuleResource with module splitting enabled takes the split path; the cast
         // assumes the artifact of such a call is a Module.
         if (ModuleStorageType.ModuleResource.equals(storageType) &&
        	 Activator.getInstance().getService(IConfig.class).getRDMModuleSplitEnabled())
        {
            // requires mutation of the obj within upload
            Module m = (Module) params.artifactToUpdate;        		
       		// Marking the module as split before resourceToBytes makes the serialised RDF reflect
       		// the split form.
       		m.setSplitModule(true);
            byte[] bytes = resourceToBytes(storageType, params.artifactToUpdate, params.url, addExistingIdentifier, true);
            location = jfsPutModuleResourceCore(bytes, params);
        } 
        else
        {
            byte[] bytes = resourceToBytes(storageType, params.artifactToUpdate, params.url, addExistingIdentifier, true);
            // Every other case is a plain versioning put that carries the caller's etag and copy
            // and change-set-dependency flags.
            location = jfsPutCore(storageType, params.url, params.etag, bytes, params.copyResponse, params.createCsDependency);
        }

         // Timing is closed with the storage type, URL and resulting location.
         perf.endTiming("(%s, %s)-> %s", storageType, params.url, location);
         
         return location;
      }
      catch (Exception e)
      {
         // endTiming logs the failure and returns the same exception, which is rethrown so the
         // caller sees the original type.
         throw (Exception) perf.endTiming(logger, e, "%s.jfsPut(%s, %s)", this.getClass()
               .getSimpleName(), storageType, params.url);
      }
   }

   /**
    * Checks whether a resource exists in storage
    */
   protected boolean jfsHead(String url, boolean copyResponse) throws Exception
   { // HEAD from JFS_DATA
      // Existence check; the debug line is written only when debug logging is on.
      if (logger.isDebugEnabled())
         logger.debugf("HEAD from JFS: %s", url);

      return jfsHeadCore(url, copyResponse);
   }

   /**
    * Retrieves a module structure, either from its concept or from a version url
    */
   public Module jfsGetModuleStructure(String structureUrl, String ifMatch,
         boolean copyResponse, boolean fromConcept)
         throws Exception
   {
      // Loads and deserialises a module structure, either by resolving a concept URL to its
      // version in the configuration or by reading a version URL as given.
      PerfLog perfLog = PerfLog.getInstanceForLogger(perfLogger, this,
            "jfsGetModuleStructure", structureUrl, false);
      
      String structureVersionUrl=null;
      String ifMatchEtag = ifMatch;
      // When the response is not copied to the client, the client's If-Match headers are removed
      // for the duration of the read and put back in finally. Example: a request with If-Match
      // "e1" and copyResponse false has the header absent while storage is read and present again
      // afterwards.
      StripConditionalHeaders stripHeaders = new StripConditionalHeaders(context, !copyResponse);
      try
      {
         // getVersion falls back to the concept URL when the configuration has no version, so
         // structureVersionUrl is never left null on this path.
         if (fromConcept)
         {
            // a concept uri: resolve its version in the current configuration
            structureVersionUrl = getVersion(structureUrl);
         }
         else
         {
            // already a version
            structureVersionUrl = structureUrl;
         }

         StorageParams params = context.getStorageParams();
         // The caller's etag becomes an if-does-not-match condition; when storage reports the
         // structure unchanged, the NotModifiedException branch below handles it.
         if (ifMatchEtag != null)
         {
            params.setIfDoesNotMatch(ifMatchEtag);
         }
         params.setURI(structureVersionUrl);
         IStorageService service = Activator.getInstance().getService(IStorageService.class);
         IServiceResponse response = service.retrieveResource(params);
         // The response etag is recorded before the body is read.
         storageState.setEtag(response.getEtag());
         InputStream is;
         // With copyResponse the body is read back from the client response after passthru;
         // otherwise straight from the storage response.
         if (copyResponse)
         {
            RRSRestServiceBase.passthru(response, context.getResponse());
            is = StreamUtil.copy(context.getResponse().getEntity().getContent());
         }
         else
         {
            is = (InputStream) response.getAdapter(InputStream.class);
         }

         // The serialiser reads both the response and the stream, so the response's metadata as
         // well as its body feeds the module.
         Module m = new ModuleStructureSerialiser().deserialise(response, is);

         return m;
      }
      catch (NotModifiedException e)
      {
         // An unchanged structure brings no new etag, so the caller's etag is stored as the
         // current one before the exception is rethrown.
         storageState.setEtag(ifMatchEtag);
         perfLog.endTiming("not modified");
         throw e;
      }
      catch (Exception e)
      {
         // Builds a diagnostic suffix with the slug, a note when a concept slug does not look like
         // a structure concept, and the configuration.
         String dbg = "Context:[";
         try
         {
            String slug = ModuleResourceUris.getSlug(structureUrl);
            dbg += "Slug=<" + slug + ">; ";
            if (fromConcept && !ModuleResourceUris.isModuleStructureConceptSlug(slug))
            {
               dbg += "Slug doesn't look like a structure concept; ";
            }
            dbg += "Configuration=<" + context.getConfiguration() + ">; ";
         }
         catch (Exception ee)
         {
            // A failure while building the diagnostics is appended to the text instead of
            // replacing the original exception.
            dbg += "Error finding MSR version from MSR-conccept: " + PerfLog.getExceptionMsg(ee);
         }
         dbg += "]";
         // The original exception is logged with the concept, the resolved version and the
         // diagnostics, then rethrown.
         throw (Exception) perfLog.endTiming(logger, e, "%s.jfsGetModuleStructure(%s->%s) %s", new Object[] {
               this.getClass().getSimpleName(), structureUrl, structureVersionUrl, dbg });
      }
      finally
      {
         // Headers are restored on every exit, including the not-modified path; the resolved
         // version is logged only when it was resolved from a concept.
         stripHeaders.restoreHeaders();
         perfLog.endTiming(fromConcept ? structureVersionUrl : null);
      }
   }

	/**
	 * Temporarily removes all If-Match headers from a request and can add them back; only If-Match
	 * is handled.
	 */
	static class StripConditionalHeaders {
		private final HttpRequest request;
		private final Map<String, Header[]> removed;

		/**
		 * Reads the request from the context, so the context must carry one.
		 */
		public StripConditionalHeaders(InternalHttpExecutionContext context, boolean doStrip) {
			this(context.getRequest(), doStrip);
		}

		/**
		 * removed stays null when stripping is off or no If-Match is present, which makes
		 * restoreHeaders do nothing.
		 */
		public StripConditionalHeaders(HttpRequest req, boolean doStrip) {
			this.request = req;
			if (doStrip && request.containsHeader("If-Match")) {
				removed = new HashMap<String, Header[]>();
				Header[] ifMatchHeaders = request.getHeaders("If-Match");
				removed.put("If-Match", ifMatchHeaders);
				request.removeHeaders("If-Match");
			} else {
				removed = null;
			}
		}

		/**
		 * The saved map is not cleared, so each instance should be restored once; a second call
		 * would add the headers again. Restored headers are appended after any others on the
		 * request.
		 */
		public void restoreHeaders() {
			if (removed != null) {
				for (String name : removed.keySet()) {
					for (Header header : removed.get(name)) {
						request.addHeader(header);
					}

				}

			}
		}
	}
   
   /**
    * Looks up the version of the params' concept in the params' configuration through the
    * configuration cache; the result may be null when the configuration holds no version.
    */
   private String getVersion(CoreParams params, PerfLog perf)
   {
      // The lookup is logged only when a perf log is given and enabled.
      IConfigurationCacheService configurationCacheService = Activator.getInstance().getService(IConfigurationCacheService.class);
      String uri = configurationCacheService.getVersion(params);
      if (perf != null && perf.isEnabled())
      {
         perf.log("getVersion_Params(%s, %s) -> %s", params.getConfigurationUri(), params.getConceptUri(), uri);
      }
      return uri;
   }

   /**
    * Resolves the version of a concept in the context configuration, falling
    * back to the concept itself when there is no version
    * @param conceptUrl
    */
   private String getVersion(String conceptUrl) {
      // When the request already names a version, the URL is returned as it is, with a warning.
      RestParams restParams = context.getRestParams();
      if (restParams != null && restParams.getIsVvcVersion())
      {
         // the url is already a version
         logger.warnf("ModuleStorageBase.getVersion_Context(isVvcVersion, %s) -> %s",
               conceptUrl, conceptUrl);
         return conceptUrl;
      }
      // The configuration is read once so the same value appears in the lookup and in any error
      // text.
      final String configuration = context.getConfiguration();
      try
      {
         // A found version is returned; otherwise a warning is logged and the concept URL itself
         // is returned. Example: a concept C missing from configuration K gives C.
         String version = InternalHttpExecutionContext.getVersion(configuration, conceptUrl);
         if (version != null) {
            return version;
         }

         logger.warnf("ModuleStorageBase.getVersion_Context(%s, %s) [No version: Bad concept or concept not in configuration] -> %s",
               configuration, conceptUrl, conceptUrl);
      }
      catch (BadRequestException e)
      {
         // A bad request from the lookup is rethrown as a new bad request whose message names the
         // configuration and concept.
         throw RRSException.newBadRequestException(
                 String.format("getVersion_Context(%s, %s) %s", configuration, conceptUrl, e.getMessage()));
      }
      return conceptUrl;
   }

	/**
	 * Allows subtypes to get a model from a url with the http authentication
	 * and additional work using a {@link ModuleStorage.ModelConverter}. Note that if a
	 * module resource is to be returned with this API, a combination of the module
	 * and module system resource of that resource is returned as one rdf model
	 * (i.e. new model is built)
	 * 
	 * @param <T>
	 *            the return type of the input stream converter
	 * @param moduleStorageType
	 * @param concept
	 * @param inputStreamConverter
	 * @return the converted result
	 * @throws Exception
	 */
	public <T extends Object> T jfsGet(ModuleStorageType moduleStorageType, String concept,
			ModuleStorage.ModelConverter<T> inputStreamConverter, boolean copyResponse) throws Exception {
		// Structures skip the converter: the result of jfsGetModuleStructure is cast to T, so a
		// caller asking for a structure must expect a Module.
		if (moduleStorageType == ModuleStorageType.ModuleStructureResource) {
			return (T) jfsGetModuleStructure(concept, null, copyResponse, true);
		} else {
			Model model;
			Header[] headers;
			PerfLog perfLog = PerfLog.getInstanceForLogger(perfLogger, this,
               "jfsGet");

			// The version is resolved before the try block and before headers are stripped, so a
			// failure in getVersion is neither logged by the catch below nor followed by a header
			// restore.
			String baseUrl = concept;
			String vvcVersion = getVersion(concept);
			StripConditionalHeaders stripHeaders = new StripConditionalHeaders(context, !copyResponse);

			try {
				// The query string is dropped from the base URL. Example: "a/b?x=1" gives "a/b".
				baseUrl = concept.split("\\?")[0];
				// The resolved version is fetched without passthru unless copyResponse is set; the
				// storage etag is updated either way.
				IServiceResponse response = jfsGetCore(vvcVersion, copyResponse);
				// A response in the structure cache format is turned into a module whose URL is
				// the version when the request names a version, and otherwise the concept without
				// its query.
				if (HttpContentTypes.ModuleStructureCache.matches(response.getContentType())) {
					Module m = new ModuleStructureSerialiser().deserialise(response);
					baseUrl = context.getRestParams().getIsVvcVersion() ? vvcVersion : baseUrl;
					m.setUrl(baseUrl);
					model = m.getModel();

					// The base resource gets a module property pointing at itself.
					Resource r = model.getResource(baseUrl);
					r.addProperty(RRMModules.module, model.createResource(baseUrl));
					headers = getHeaders(response);
				} else if (moduleStorageType == ModuleStorageType.ModuleResource) {
					Pair<Model, Header[]> modelAndHeaders = buildModuleResourceModel(baseUrl, response, perfLog);
					model = modelAndHeaders.getLeft();
					headers = modelAndHeaders.getRight();
				} else {
					// Any other type uses the response's model as it stands.
					model = (Model) response.getAdapter(Model.class);
					headers = getHeaders(response);
				}

				// The converter receives the base URL, the model, the headers and the context and
				// produces the typed result.
				return inputStreamConverter.convert(baseUrl, model, headers, context);
			} catch (Exception e) {
				throw (Exception) perfLog.endTiming(logger, e, "jfsGet(%s, %s)", moduleStorageType,
						CompareAndDeliverUtils.toString(concept));
			} finally {
				// Headers are restored on every exit; timing is closed only when perf logging is
				// enabled.
				stripHeaders.restoreHeaders();
            if (perfLog.isEnabled())
               perfLog.endTiming("%s %s", moduleStorageType,
                  CompareAndDeliverUtils.toString(concept));
			}
		}
	}
	
	/**
	 * Collects a service response's passthru headers as HttpClient headers by writing them into a
	 * placeholder 200 response and reading them back.
	 */
	private Header[] getHeaders(IServiceResponse serviceResponse)
	{
	   ProtocolVersion protocol = new ProtocolVersion("HTTP", 1, 1);
	   HttpResponse httpResponse = new BasicHttpResponse(new BasicStatusLine(protocol, 200, "OK"));
	   DefaultExchangeHTTPSerializer.INSTANCE.passthruHeaders(serviceResponse, httpResponse);
	   return httpResponse.getAllHeaders();
	}

  /**
   * Runs a query without an if-modified-since restriction
   */
  protected QueryResults jfsQuery(String query, boolean copyResponse) throws Exception
  { // QUERY from JFS_DATA
    // Same as the three-argument form with no if-modified-since value.
    return jfsQuery(query, null, copyResponse);
  }
  
  /**
   * Runs a query, optionally restricted by if-modified-since
   */
  public QueryResults jfsQuery(String query, String ifModifiedSince, boolean copyResponse) throws Exception
  { // QUERY from JFS_DATA
    // The detailed context, built only when perf logging is on, puts the query on one line by
    // replacing newlines with spaces.
    PerfLog perfLog = PerfLog.getInstanceForLogger(perfLogger, this, "jfsQuery");
    if (perfLog.isEnabled()) {
      perfLog.setUriOrDetailedContext(new StringBuilder("(\"")
        .append(query.replace("\n", " "))
        .append("\", ")
        .append(ifModifiedSince)
        .append(")")
        .toString());
      perfLog.startTiming();
    }
    // location and response stay null here, so processResponse returns at once and the query
    // leaves the storage etag unchanged.
    String location = null;
    HttpResponse response = null;
    try {
      // test hook that forces a query timeout
      if (context.getRequest().getRequestLine().getUri().contains("forcetimeout=true")) {
        context.getRequest().addHeader("X-RM-Query-Timeout-Enable", "force");
      }
      
      QueryResults results = jfsQueryCore(query, ifModifiedSince);
      return results;
    }
    finally {
      processResponse(location, response, copyResponse);
      perfLog.endTiming();
    }
  }
   
   // -- convenience methods
   
   /**
    * @param url
    * @param passthruMetaData
    * @return whether the resource exist
    * @throws Exception
    */
   protected boolean jfsHeadCore(String url, boolean passthruMetaData) throws Exception
   { // HEAD from JFS_DATA
		// Resolves the URL to its version in the context and asks storage whether it exists; any
		// failure becomes false.
		PerfLog perfLog = PerfLog.getInstanceForLogger(perfLogger, this,
            "jfsHeadCore", url, false);
      StorageParams params = context.getStorageParams();

      // Without passthru both conditional values are cleared, so the existence check carries no
      // conditions.
      if (!passthruMetaData)
      {
         params.setIfDoesNotMatch(null);
         params.setIfMatches(null);
      }
      
      // A URL with no version in the context is checked as the concept itself; a null URL with no
      // version is reported absent without calling storage.
      String version = context.getVersion(url);
      if (version != null) {
        url = version;
      }
      else if (url == null) {
        perfLog.endTiming(false);
        return false;
      }
      
      try
      {
        IStorageService storage = Activator.getInstance().getService(IStorageService.class);
        // A successful check records the response etag and, with passthru, copies the response
        // metadata to the client.
        IServiceResponse response = storage.checkForResource(params.setURI(url));
        storageState.setEtag(response.getEtag());
        if (passthruMetaData)
        {
           RRSRestServiceBase.passthru(response, context.getResponse());
        }
        perfLog.endTiming(true);
        return true;
      }
      catch (NotFoundException e)
      {
        perfLog.endTiming();
        return false;
      }
      catch (Exception e) {
        perfLog.endTiming(e);
        return false;
      }
   }

   /**
    * Implementation that uses {@link InternalHttpExecutionContext internal}
    * http client and storage state.
    * 
    * @param url
    * @param passthruMetaData
    * @return the storage response
    * @throws Exception
    */
   protected IServiceResponse jfsGetCore(String url, boolean passthruMetaData) throws Exception
   {
      // Fetches the URL exactly as given, with no version resolution, so callers pass a version or
      // a concept they have already resolved.
      StorageParams params = context.getStorageParams();
      
      IStorageService storage = Activator.getInstance().getService(IStorageService.class);
      IServiceResponse response = storage.retrieveResource(params.setURI(url));

      if (passthruMetaData)
      {
         RRSRestServiceBase.passthru(response, context.getResponse());
      }
      // The etag is recorded after any passthru, so it reflects this response even when nothing is
      // copied.
      storageState.setEtag(response.getEtag());

      return response;
   }

   /**
    * @param storageType
    * @param bytes
    * @return storage params carrying the content
    */
   private StorageParams makeParams(ModuleStorageType storageType, byte [] bytes)
   {
      // Structures are sent in the structure cache format and all other types as RDF/XML; each
      // write joins the context's active change set.
      StorageParams params = context.getStorageParams();
      
      if (storageType == ModuleStorageType.ModuleStructureResource) {
        params.setContentType(HttpContentTypes.ModuleStructureCache.getMimeType());
      }
      else {
        params.setContentType(HttpContentTypes.RdfXml.getMimeType());
      }
      params.setChangeSet(getChangeSet());
      params.setStream(StreamUtil.toStream(bytes));
      
      return params;
   }

   /**
    * @param storageType
    * @param url
    * @param bytes
    * @return the url of the created resource
    * @throws Exception
    */
   public String jfsPostCore(ModuleStorageType storageType, String url, byte [] bytes, boolean passthruMetaData) throws Exception
   {
      // Creates a resource at the service's storage URL and returns its server path.
      PerfLog perfLog = PerfLog.getInstanceForLogger(perfLogger, this, "jfsPostCore");
      
      List<String> slugs = storageState.getSlugs();
      // Only the first pending slug is used.
      String slug = (slugs == null || slugs.isEmpty()) ? null : slugs.get(0);
      // A reuse error is logged when slugs are present but setSlug has not run since the last
      // post.
      if (slugs != null && storageState_slugCount == 0)
         perfLog.logError(perfLogger, "jfsPostCore(%s, %s) reuse of slug %s", storageType, url, slug);
      // Reset so that a later post without a fresh setSlug is reported as a reuse.
      storageState_slugCount = 0;
      
      StorageParams params = makeParams(storageType, bytes);
      
      // Without a pending slug a name is generated for the storage type.
      if (slug == null)
         // set the spec Slug for create
         slug = ModuleResourceUris.makeSlug(storageType, true);
      
      // A null slug leaves the name unset, so storage picks the name.
      if (slug != null)
         params.setName(slug);
      
      if (perfLog.isEnabled()) {
        perfLog.setUriOrDetailedContext(new StringBuilder("(")
          .append(storageType)
          .append(",")
          .append(passthruMetaData)
          .append(", ")
          .append(slug).append(")")
          .toString());
        perfLog.startTiming();
      }
      try
      {
         {
            IStorageService storage = Activator.getInstance().getService(IStorageService.class);
            // The create goes to the service's storage URL and not to any concept URL.
            String uri = SERVICE.getStorageUrl();
            IServiceResponse response = storage.createResource(params.setURI(uri));
          if (passthruMetaData)
          {
             RRSRestServiceBase.passthru(response, context.getResponse());
          }
          // Both etag and last-modified are recorded for the caller.
          storageState.setEtag(response.getEtag());
          storageState.setLastModified(response.getLastModifiedTime());
          perfLog.endTiming(response.getURI());
          return response.getServerPathURI();
         }
      }
      catch (Exception e)
      {
         // The failure is logged through endTiming and rethrown as the same exception.
         throw (Exception) perfLog.endTiming(logger, e);
      }
   }

   /**
    * Uses {@link IStorageService} to do a versioning put. A new version is
    * created if the storage params say so, otherwise the current version of
    * the concept is updated.
    * <p>
    * NB This does *no* Module specific stuff for POST/PUT. <br>
    * See {@link #jfsPut(ModuleStorageType, boolean, ModuleStorageUpdateParams)}
    * for Modules specific operations.
    * 
    * @param storageType
    * @param url
    * @param bytes
    * @return the url of the new version created or updated
    * @throws Exception
    */
	public String jfsPutCore(ModuleStorageType storageType, String url, String etag,
			byte[] bytes, boolean passthruMetaData, boolean createCsDependency) throws Exception {
      // Writes serialised bytes for a concept, as a new version or an update of the current
      // version depending on the storage params.
      PerfLog perfLog = PerfLog.getInstanceForLogger(perfLogger, this,
            "jfsPutCore", false);
      
      if (perfLog.isEnabled())
      {
         // A structure URL that is not a structure concept is only reported, and only when perf
         // logging is on; the put still goes ahead.
         if (storageType == ModuleStorageType.ModuleStructureResource && !ModuleResourceUris.isModuleStructureConcept(url))
            perfLog.logError(perfLogger, 
                  "jfsPutCore(ModuleStructureResource, %s) url is not a structure concept %s", 
                  url, CompareAndDeliverUtils.toString(url));
      }
      
      // The etag becomes the If-Match condition; a null etag sets no condition.
      StorageParams params = makeParams(storageType, bytes);
      params.setConceptUri(url);
      params.setIfMatches(etag);
      boolean createNew = false;
      try
      {        
         // The decision comes from the storage params, which carry the context's configuration and
         // change set.
         createNew = params.shouldCreateNewVersion();
     	 IServiceResponse response;
         if (createNew)
         {
            String uri = SERVICE.getStorageUrl();
            // A new version is named for the storage type; without a change-set dependency the put
            // is told to ignore the concept from the mapping context.
            ModuleResourceUris.setName(params, storageType, false);
            if (!createCsDependency)
            {
               params.setIgnoreConceptFromMappingContext(HttpConstants.HttpMethod.PUT);               
            }
            // New versions are created at the service's storage URL with the concept URI set in
            // the params.
            response = (IServiceResponse) IStorageService.CREATE.execute(params.setURI(uri));
         }
         else
         {
            // The update targets the concept's current version in the configuration, or the
            // concept URL itself when the configuration has none.
            String curVersion = getVersion(params, perfLog);
            if (curVersion != null)
                params.setURI(curVersion);
            else
                params.setURI(url);
            response =(IServiceResponse) IStorageService.UPDATE.execute(params);
            //if the current configuration has no version of this concept
            //then the concept url is used in UPDATE.
         }
         // After passthru the Location header is set to the concept URL and the status to 200 OK,
         // for a create as well as an update.
         if (passthruMetaData)
         {
            RRSRestServiceBase.passthru(response, context.getResponse());
            context.getResponse().setHeader("Location", params.getConceptUri());
            StatusLine basicStatusLine = new BasicStatusLine(new ProtocolVersion("https", 1, 1), 200, "OK");
            context.getResponse().setStatusLine(basicStatusLine);
         }
         // Etag and last-modified of the written version are recorded.
         storageState.setEtag(response.getEtag());
         storageState.setLastModified(response.getLastModifiedTime());
         
         if (perfLog.isEnabled())
         perfLog.endTiming("(%s, %s, %s) -> %s uri=%s etag=%s", storageType, url, etag,
                   createNew ? "CREATE" : "UPDATE", response.getURI(), response.getEtag());
         // Returns the server path of the created or updated version.
         return response.getServerPathURI();
      }
      catch(PreconditionFailedException pfe){
      	perfLog.endTimingOnError(logger, "jfsPutCore(%s, %s) failed %s", storageType, url, PerfLog.getExceptionMsg(pfe));
      	throw pfe;
      }
      catch (Exception e)
      {
         // Any other failure is logged with the storage type and URL and rethrown as the same
         // exception.
         throw (Exception) perfLog.endTiming(logger, e, "jfsPutCore(%s, %s) failed", storageType, url);
      }
   }

   /**
    * @param artifact
    * @param resourceContext
    * @param targetAssetFolder
    * @param order
    * @return the create request for the core artifact
    */
   private IServiceRequest createCoreArtifactRequest(Artifact artifact, String resourceContext, String targetAssetFolder, int order)
   {
      // Builds, but does not run, an artifact CREATE request for the core artifact behind a module
      // artifact.
      String artifactUrl = artifact.getUrl();
      PerfLog perfLog = PerfLog.getInstanceForLogger(perfLogger, this,
            "createCoreArtifactRequest", artifactUrl, false);

      try
      {
         // The module artifact is converted into the core artifact's model.
         Model model = buildCoreArtifactModel(artifact, resourceContext);

         // Each request gets its own ArtifactParams taken from the context params.
         ArtifactParams params = context.getParams().as(ArtifactParams.class);
         params.setModel(model);
         // set the module for the bidir binding mapping
         if (artifact instanceof Binding)
         {
            // A binding's own URL is passed as the module binding URL.
            params.setModuleBindingUrl(artifactUrl);  
         }
         // The process area parameter is set only when the artifact has one; createCoreArtifacts
         // sets it from the folder or context.
         if (artifact.getProcessArea() != null) 
        	 params.internalSetParameter("processarea", artifact.getProcessArea()); //$NON-NLS-1$
         // Explicit wrapper creation is allowed and artifact format validation is turned on for
         // this create.
         params.setExplicitWrapperCreationAllowed(true);
         
         params.setContentType(HttpContentTypes.RdfXml.getMimeType());
         params.setFolderURI(targetAssetFolder);

         params.setPlaceholder(artifact.getUrl() == null ? "https://root" : artifact.getUrl());
         params.setArtifactFormatValidationEnabled(true);
         // The order value is read back in the bulk handler to put each summary in the matching
         // slot.
         params.setUserData("order", order);
         // A null concept URI makes this a create of a new concept.
         params.setConceptUri(null);
         ModuleResourceUris.setName(params, ModuleStorageType.CoreArtifactResource, true);
         
         IServiceRequest bulkRequest = IArtifactService.CREATE.create(params);
         perfLog.setExtraMsg(resourceContext);
         perfLog.endTiming();
         
         return bulkRequest;
      }
      catch (Exception e)
      {
         // Failures are recorded and rethrown unchecked through Throwables.propagate, which lets
         // the method run inside request building without a checked throws.
         perfLog.endTiming(e);
         throw Throwables.propagate(e);
      }
   }

	/**
	 * Creates the core artifacts of several module artifacts in one bulk call and returns their
	 * URL, etag and identifier in input order.
	 */
	public List<IModuleStorage.CreatedArtifactSummary> createCoreArtifacts(List<? extends Artifact> artifacts, final String resourceContext,
			final String targetAssetFolder) throws Exception {
      // An empty input returns a new empty list without calling any service.
      if (artifacts.size() == 0)
      {
         return Lists.newArrayList();
      }
		
      PerfLog perfLog = PerfLog.getInstanceForLogger(perfLogger, this, "createCoreArtifacts", resourceContext, false);
      perfLog.setExtraMsg(artifacts.size());

      // The process area is derived once and applied to every artifact.
      String processArea = deriveProcessAreaForNewArtifacts(resourceContext, targetAssetFolder);


      perfLog.startTiming("requests");
      List<IServiceRequest> requests = Lists.newArrayListWithExpectedSize(artifacts.size());
      int order = 0;
		for (Artifact artifact : artifacts)
		{
         // The caller's artifacts are changed in place by setting their process area.
         artifact.setProcessArea(processArea);
         requests.add(createCoreArtifactRequest(artifact, resourceContext, targetAssetFolder, order++));
		}

      perfLog.startTiming("prep");

      // Summaries are placed by each request's order value, so the result follows the input order
      // whatever order exchanges are handled in; a slot whose exchange never reaches the handler
      // stays null.
      final IModuleStorage.CreatedArtifactSummary[] summaries = new IModuleStorage.CreatedArtifactSummary[requests.size()];
      // Synchronised so the handler can add failures from any thread.
      final List<Throwable> exceptionsList = Collections.synchronizedList(new ArrayList<Throwable>());

      CoreParams params = context.getParams().as(CoreParams.class);

      perfLog.startTiming("bulkPost");
		CoreServices.bulk(params, requests, new ServiceExchangeHandler() {
         public void handleExchange(IServiceExchange exchange)
         {
            // Exchanges that are not artifact creates are ignored.
            if (exchange.getRequest().getRequestType() != IArtifactService.CREATE.getRequestType()) {
               return;
            }

            try
            {
               IServiceResponse sr = exchange.getResponse();
               IModuleStorage.CreatedArtifactSummary summary = new IModuleStorage.CreatedArtifactSummary();
				summary.setUrl(sr.getServerPathURI());
				summary.setETag(sr.getEtag());
				// The identifier comes from the response's UID adapter.
				summary.setIdentifier(sr.getAdapter(UIDService.UID.class).getId());
               summaries[(Integer) exchange.getRequest().getParameters().getUserData("order")] = summary;
            }
            catch (Throwable e)
            {
               // Failures are collected rather than thrown so the remaining exchanges are still
               // handled.
               exceptionsList.add(e);
            }
         }
      });
      
      // Any failure fails the whole call with every collected error; the first one closes the
      // timing.
      if (!exceptionsList.isEmpty()) {
         perfLog.endTiming(exceptionsList.get(0));
         throw new RRSException("Error while creating core artifacts.", exceptionsList);
      }

      perfLog.endTiming();

      // Arrays.asList returns a fixed-size list backed by the array.
      return Arrays.asList(summaries);
	}

	/**
	 * Finds the process area in which core artifacts should be created: the
	 * process area of the target folder if there is one, otherwise the
	 * resource context.
	 */
   private String deriveProcessAreaForNewArtifacts(final String resourceContext, final String targetAssetFolder)
         throws Exception
   {
      // A target folder decides the process area through its permissions; with no folder the
      // resource context is used. Example: a null folder with context P gives P.
      String processArea = resourceContext;
		if (targetAssetFolder != null) {
         processArea = PermissionsUtil.getProcessAreaForFolder(targetAssetFolder, context.getStorageParams());
         // A folder whose process area cannot be found yields null with an error logged; the
         // artifacts then get no processarea parameter.
         if (processArea == null && logger.isErrorEnabled()) {
            logger.error("Error locating process area for folder: " + targetAssetFolder);
         }
		} else {
			if (logger.isWarnEnabled()) {
				logger.warn("Could not compute Artifact processArea based on folder, falling back to Project Context.");
			}
		}
      return processArea;
   }

   /**
    * @param coreArtifactURL identifies the core artifact.
    * @param binding supplies the values to update in the core artifact.
    * @param resourceContext the current context that the module is in.
    * @param etag for optimistic locking.
    * @return the server path of the updated core artifact
    * @throws Exception
    */
   public String updateCoreArtifact(String coreArtifactURL, Binding binding, final String resourceContext, String etag) throws Exception
   {
      // Writes a binding's values onto the core artifact it points at and returns the updated
      // artifact's server path.
      PerfLog perfLog = PerfLog.getInstanceForLogger(perfLogger, this,
            "updateCoreArtifact");
        
      if (perfLog.isEnabled()) {
        perfLog.setUriOrDetailedContext(
          new StringBuilder(String.valueOf(coreArtifactURL))
            .append(", ")
            .append(resourceContext)
            .append(", ")
            .append(etag)
            .toString());
        perfLog.startTiming();
      }
      /*
       * First create an artifact and set its url to the core artifact url.
       */
      Artifact coreArtifact = binding.copy();
      // The copy takes the core artifact URL so it serialises as that resource.
      coreArtifact.setUrl(coreArtifactURL);
      
      // System attributes are stripped from the copy so they are not written to the core artifact.
      removeSystemPropertiesFromArtifact(coreArtifact);

      Model coreArtifactAsModel = buildCoreArtifactModel(coreArtifact, resourceContext);

      
      // Params are copied from the REST params into a fresh ArtifactParams.
      ArtifactParams params = (ArtifactParams) context.getRestParams().copy(new ArtifactParams());
      
      // Concept and URI are both the core artifact URL, the write joins the active change set, and
      // the etag becomes the If-Match condition.
      params.setConceptUri(coreArtifactURL);
      params.setChangeSet(context.getActiveChangeSet());
      params.setURI(coreArtifactURL);
      params.setModel(coreArtifactAsModel);
      
      params.setContentType(HttpContentTypes.RdfXml.getMimeType());
      params.setIfMatches(etag);
      // set the module url for the mapping
      params.setModuleUrl(binding.getModule());
      // The binding URL is also stored as originatorBinding user data.
      params.setModuleBindingUrl(binding.getUrl());

      params.setUserData("originatorBinding", binding.getUrl());
      
      // Named as a core artifact resource, with false as the last argument, whereas creation
      // passes true.
      ModuleResourceUris.setName(params, ModuleStorageType.CoreArtifactResource, false);
      IServiceRequest updateCoreArtifact = IArtifactService.UPDATE.create(params); 
      // Unlike createCoreArtifacts this runs at once, outside any bulk call.
      IServiceExchange isx = updateCoreArtifact.executeWithExchange();
      return isx.getResponse().getServerPathURI(); 
   }
   /**
    * Converts a module artifact into the model of its core artifact
    */
   private Model buildCoreArtifactModel(Artifact moduleArtifact, String resourceContext) throws Exception
   {
      // The converter for core artifacts is built without a denormaliser and called with both
      // flags false.
      IModuleModelConverter converter = ModuleModelConverter.getInstance(context, null, ModuleStorageType.CoreArtifactResource);
      Model model = converter.convert(moduleArtifact, false, false);
      return model;
   }
   
   /**
    * @return the active change set of the context
    */
   private ChangeSet getChangeSet()
   {
      return context.getActiveChangeSet();
   }
   

   
   /**
    * Queries through the query service
    * 
    * @param query
    * @param ifModifiedSince
    * @return the results of the query
    */
  protected QueryResults jfsQueryCore(String query, String ifModifiedSince) throws Exception
  {
      // Runs a query through the query service with the context's query params.
      PerfLog perfLog = PerfLog.getInstanceForLogger(perfLogger, this, "jfsQueryCore");
     try
     {
    	  // The project context is cleared and the optional if-modified-since is given in XSD form
    	  // before the query runs.
    	  QueryParams params = context.getQueryParams();
    	  params.setProjectContext(null);
        params.setIfModifiedSinceXSD(ifModifiedSince);
        
        params.setSize(-1);

        // The result is the response's QueryResults adapter.
        IServiceResponse response = ((IQueryService) Activator.getInstance().getService(IQueryService.class)).query(params.setQuery(query));
        QueryResults results = response.getAdapter(QueryResults.class);
        return results;
     }
     finally
     {
       // Timing ends in finally, so failed queries are timed as well.
       perfLog.endTiming();
     }
  }


   /**
    * @param storageType
    * @param resource
    * @param url
    * @return the serialised resource
    * @throws Exception
    */
   public byte[] resourceToBytes(ModuleStorageType storageType,
         RMResource resource, String url, boolean addExistingIdentifier, boolean denormalise) throws Exception
   {
      // A null URL becomes PLACE_HOLDER_URL and is the RDF base for serialisation.
      String base = url = (url == null ? PLACE_HOLDER_URL : url);
      if (storageType == ModuleStorageType.ModuleStructureResource)
      {
         // Structures are written by the structure serialiser, which receives neither the base nor
         // either flag; the resource must be a Module.
         return ModuleStructureSerialiser.serialise((Module) resource);
      }
      else
      {
      	return modelToBytes(storageType, base, resource, addExistingIdentifier, denormalise);
      }
   }

	/**
	 * Converts the resource with a converter for its storage type that uses the denormaliser, then
	 * writes RDF/XML against the base.
	 */
	private byte[] modelToBytes(ModuleStorageType storageType, String base, RMResource resource,
			boolean addExistingIdentifier, boolean denormailseInCore) throws Exception {
		try {
			IModuleModelConverter converter = ModuleModelConverter.getInstance(context,
               denormaliser, storageType);
			Model model = converter.convert(resource, addExistingIdentifier, denormailseInCore);

			byte[] bytes = serialiseRdfXml(model, base);
			return bytes;
		} catch (Exception e) {
			// The stack trace is printed and the same exception is rethrown.
			e.printStackTrace();
			throw e;
		}
	}
   
   /**
    * @return the placeholder url of the service
    */
   public String getPlaceHolderUrl()
   {
     // The fronting URL of the Resources service for "placeholder"; jfsPost uses it for null URLs,
     // while resourceToBytes falls back to PLACE_HOLDER_URL.
     return SERVICE.getFrontingUrl("placeholder");
   }

   /**
    * @return The current storage state
    */
   public StorageState getStorageState()
   {
      // Returns the state shared with init's caller.
      return storageState;
   }

   /**
    * Utility method to serialise a jena model
    * @param model
    * @param base
    * @return the RDF/XML bytes
    */
   private byte[] serialiseRdfXml(Model model, String base) {
      // Written as abbreviated RDF/XML and encoded as UTF-8.
      return RDFWriterUtil.serializeModelToUTF8(model.getWriter("RDF/XML-ABBREV"), model, base);
   }

   /**
    * Utility method to strip response in order store it
    * @param location
    * @param response
    * @param copyResponse
    */
   protected void processResponse(String location, HttpResponse response, boolean copyResponse)
   {
     // A null response leaves the storage state untouched.
     if (response == null)
     { // No response generated from *Core method
       return;
     }
 
     // A response without an ETag header sets the recorded etag to null.
     Header etagHeader = response.getFirstHeader("ETag");
     storageState.setEtag(etagHeader == null ? null : etagHeader.getValue());
      // Headers and status are copied only when asked and when a context exists.
      if (copyResponse && context != null)
      {
        copyResponse(location, response, context.getResponse());
      }
   }
   
   /**
    * Removes the system attributes from the artifact
    * 
    * @param artifact
    */
   public void removeSystemPropertiesFromArtifact(Artifact artifact) throws Exception
   {
       // Removes the created-on, modified-on, creator, contributor and identifier attributes,
       // looked up from the project type system.
       PerfLog perfLog = PerfLog.getInstanceForLogger(perfLogger, this, "removeSystemPropertiesFromArtifact");
       
       IProjectTypeSystem projectTypes = Activator.getInstance().getProjectTypeSystem(context);
       artifact.removeAttribute(projectTypes.
               getWellKnownAttributeDefinition(RRMType.WellKnownAttributeDefinition.CreatedOn).getURI());
       artifact.removeAttribute(projectTypes.
               getWellKnownAttributeDefinition(RRMType.WellKnownAttributeDefinition.ModifiedOn).getURI());
       artifact.removeAttribute(projectTypes.
               getWellKnownAttributeDefinition(RRMType.WellKnownAttributeDefinition.Creator).getURI());
       artifact.removeAttribute(projectTypes.
               getWellKnownAttributeDefinition(RRMType.WellKnownAttributeDefinition.Contributor).getURI());
       artifact.removeAttribute(projectTypes.
               getWellKnownAttributeDefinition(RRMType.WellKnownAttributeDefinition.Identifier).getURI());
       perfLog.endTiming();
       
   }
   
   /**
    * Combines the module fields of a {@link ModuleStorageType#ModuleResource} with
    * the fields of its module system resource to produce a merged {@link Module}.
    * If the module system resource is not found, only the model of the given module
    * fields is returned.
    * 
    * @param baseUrl
    * @param response
    * @return the model and headers
    */
   private Pair<Model, Header[]> buildModuleResourceModel(String baseUrl, IServiceResponse response, PerfLog perf) throws Exception
   {
      // Builds the merged model for a module resource by reading its module system resource.
      ModuleResourceUris moduleUris = ModuleResourceUris.fromConceptUri(baseUrl);
      
      Model model = (Model) response.getAdapter(Model.class);
      
      // The system resource is read at its version in the context, or at its concept URI when
      // there is none.
      String systemResourceVersion = context.getVersion(moduleUris.getSystemResourceUri());

      if (systemResourceVersion == null)
      {
         systemResourceVersion = moduleUris.getSystemResourceUri();
      }
      
      IServiceResponse sysResourceResponse;
      try
      {
         // A missing system resource is logged and the module's own model is returned with that
         // response's headers.
         sysResourceResponse = jfsGetCore(systemResourceVersion, false);
      }
      catch (NotFoundException ex)
      {
         perf.log("Could not find Module System Resource: %s. Associated Module is %s. This may be a newly created Module or a migrated Module: %s", systemResourceVersion, moduleUris.getConceptUri(), ex.toString());
         return new ImmutablePair<Model, Header[]>(model, getHeaders(response));
      }
      
      Model sysResourceModel = sysResourceResponse.getAdapter(Model.class);
      // In the system resource's model the values sit on the module's concept URI.
      Resource sysResource = sysResourceModel.getResource(moduleUris.getConceptUri());

      // The four values are added to a module built from the stored model, so the merged model
      // carries them as attributes.
      Module mergedModule = Module.fromModel(model, moduleUris.getConceptUri());
      addSystemPropertiesToModule(mergedModule, sysResource.getProperty(DCTerms.created).getString(),
            sysResource.getProperty(DCTerms.modified).getString(),
            sysResource.getPropertyResourceValue(DCTerms.creator).getURI(),
            sysResource.getPropertyResourceValue(DCTerms.contributor).getURI());
      
      // The same values are set as headers on the client response, whose full header set is then
      // returned, so the returned headers also include any headers already on that response.
      context.getResponse().setHeader("X-Jazz-Created", sysResource.getProperty(DCTerms.created).getString());;
      context.getResponse().setHeader("X-Last-Modified-XSD", sysResource.getProperty(DCTerms.modified).getString());
      context.getResponse().setHeader("X-Jazz-Creator", sysResource.getPropertyResourceValue(DCTerms.creator).getURI());
      context.getResponse().setHeader("X-Last-Modified-User", sysResource.getPropertyResourceValue(DCTerms.contributor).getURI());
      
      return new ImmutablePair<Model, Header[]>(mergedModule.getModel(), context.getResponse().getAllHeaders());
   }

   /**
    * Stores a split module: the module artifact resource and its module system resource
    * @param bytes
    * @param params
    * @return the server path of the module artifact
    * @throws Exception
    */
   private String jfsPutModuleResourceCore(byte[] bytes, ModuleStorageUpdateParams<? extends Artifact> params) throws Exception
   {
      // Writes a split module as two resources: the module artifact and its module system
      // resource, which holds created, modified, creator and contributor.
      PerfLog perf = PerfLog.getInstanceForLogger(perfLogger, this,
                  "jfsPutModuleResourceCore");
      try
      {
         ModuleResourceUris moduleUris = ModuleResourceUris.fromConceptUri(params.url);

         // The system resource params start from the context params.
         StorageParams msrResourceParams = context.getStorageParams();
         msrResourceParams.setContentType(HttpContentTypes.RdfXml.getMimeType());
         msrResourceParams.setChangeSet(getChangeSet());
         // By default, don't use if-match
         msrResourceParams.setIfMatches(null);


         //create param instance for Module Artifact
         msrResourceParams.setStream(null);
         // The artifact params are built from the system resource params after the stream is
         // cleared, so the artifact gets only its own bytes.
         StorageParams marResourceParams = new StorageParams(msrResourceParams);
         // Only the artifact write carries the caller's etag as If-Match.
         marResourceParams.setConceptUri(params.url);
         marResourceParams.setIfMatches(params.etag); 

         marResourceParams.setStream(StreamUtil.toStream(bytes));
         
         // The system resource concept comes from the module URIs, and its VVC transform is keyed
         // to the module concept.
         msrResourceParams.setConceptUri(moduleUris.getSystemResourceUri());
         msrResourceParams.setVVCTransformParams(VVCStorageTransformSettings.create(moduleUris.getConceptUri()));

         String contextUri = null;
         HttpConstants.HttpMethod httpMethod = null;
         
         // set ignoreConceptFromMappingContext so that the update can proceed
         // even when the module is not known in the mapping context
         HttpRequest req;
         RequestLine hrl;
         // With a request line, the system resource write ignores the mapping concept for PUT, the
         // artifact write does so only without a change-set dependency, and the request URI is
         // kept for logging.
         if ((req = context.getRequest()) != null && (hrl = req.getRequestLine()) != null)
         {
            httpMethod = HttpConstants.HttpMethod.fromString(hrl.getMethod());
            msrResourceParams.setIgnoreConceptFromMappingContext(HttpConstants.HttpMethod.PUT);
            if (!params.createCsDependency)
            {
               marResourceParams.setIgnoreConceptFromMappingContext(HttpConstants.HttpMethod.PUT);               
            }
            contextUri = hrl.getUri();      
         }
         
         // Note the calls here are *ordered*: the module artifact is only
         // versioned when the system resource is.
         boolean msrCreateNew = msrResourceParams.shouldCreateNewVersion(perf);
         // Example: when the system resource is updated rather than versioned, marCreateNew is
         // false and both resources are updated in place.
         boolean marCreateNew = msrCreateNew && 
         		shouldCreateNewModResourceVersionInModuleUpdate(marResourceParams, perf) 
         		&& params.updateVersionModuleArtifact;
         
         if (perf.isEnabled())
         {
            perf.log(
                  "%s Module:%s(%s) MSR:%s(%s)",
                  httpMethod,
                  marCreateNew ? "create" : "update",
                  params.url,
                  msrCreateNew ? "create" : "update",
                  msrResourceParams.getConceptUri(),
                  httpMethod, contextUri);
         }
            
         // insert capabilities to switch between baseline and current
         // changeSet
         String resourceStorageURL = SERVICE.getStorageUrl();
         IStorageService storageService = Activator.getInstance().getService(IStorageService.class);
         
         // The artifact's current version is looked up before the write; it is both the update
         // target and the input to versionEqualsConcept.
         String moduleArtifactVersion= getVersion(marResourceParams,perf);
         
         IServiceResponse moduleArtifactResponse;
         // A new artifact version is created at the storage URL with a "MARV_" name; otherwise the
         // current version, or the concept when there is none, is updated.
         if (marCreateNew)
         {
            marResourceParams.setURI(resourceStorageURL);
            ModuleResourceUris.setName(marResourceParams, "MARV_");
            moduleArtifactResponse = storageService.createResource(marResourceParams);                                    
         }
         else
         {
            marResourceParams.setURI(moduleArtifactVersion!=null ? moduleArtifactVersion : params.url);
            moduleArtifactResponse = storageService.updateResource(marResourceParams);
         }
         if (perf.isEnabled())
            perf.log(
                  "Module %s %s -> %s", 
                  marCreateNew ? "created" : "updated",
                  marResourceParams.getConceptUri(),
                  moduleArtifactResponse.getURI());
         
         // The module is read back through jfsGet, which merges in the stored system resource; its
         // created and creator values seed the new system resource model, and the read also sets
         // headers on the client response and overwrites the storage etag.
         ModuleResourceSummary moduleSummary = jfsGet(
            ModuleStorageType.ModuleResource, 
            params.url,
            moduleResourceSummaryInputStreamConverter,
            false);
         
         // When the artifact was updated and its current version is the concept itself, the system
         // resource is not written at all.
         boolean moduleVersionEqualsConcept = marCreateNew != true && versionEqualsConcept(moduleArtifactVersion, marResourceParams);
         if (!moduleVersionEqualsConcept)
         {
            IServiceResponse msrResponse;
            // Both branches build the system resource model from the summary's created and creator
            // values and the artifact response's modified time and user; a new version gets a
            // "MSRV_" name.
            if (msrCreateNew)      
            {
               Model sysResourceModel = createSplitModuleSystemResource(moduleUris, moduleArtifactResponse, moduleSummary); 
               msrResourceParams.setStream(StreamUtil.toStream(sysResourceModel)); 
               msrResourceParams.setURI(resourceStorageURL);
               ModuleResourceUris.setName(msrResourceParams, "MSRV_");
               //create param instance for Module System Artifact
               msrResponse = storageService.createResource(msrResourceParams);
            }                     
            else
            {
               Model sysResourceModel = createSplitModuleSystemResource(moduleUris, moduleArtifactResponse, moduleSummary);
               msrResourceParams.setStream(StreamUtil.toStream(sysResourceModel)); 

               // The update targets the system resource's current version, or params.url when none
               // is found.
               String moduleSysResourceVersion = getVersion(msrResourceParams, perf); 
               msrResourceParams.setURI(moduleSysResourceVersion!=null ? moduleSysResourceVersion : params.url);
               msrResponse = storageService.updateResource(msrResourceParams);
            }
            
            if (perf.isEnabled())
               perf.log(
                     "MSR %s %s -> %s -> %s", 
                     msrCreateNew ? "created" : "updated",
                     msrResourceParams.getURI(),
                     msrResourceParams.getConceptUri(),
                     msrResponse == null ? null : msrResponse.getURI());

         }
         
         // With copyResponse the client response gets the artifact response, the concept as
         // Location, the created, modified and user headers, and status 200 OK.
         if (params.copyResponse)
         {
            RRSRestServiceBase.passthru(moduleArtifactResponse, context.getResponse());
            context.getResponse().setHeader("Location", marResourceParams.getConceptUri());
            context.getResponse().setHeader("X-Last-Modified-XSD", moduleArtifactResponse.getLastModifiedTime());
            context.getResponse().setHeader("X-Last-Modified-User", moduleArtifactResponse.getLastModifiedUser());
            context.getResponse().setHeader("X-Jazz-Created", moduleSummary.getCreated());
            context.getResponse().setHeader("X-Jazz-Creator", moduleSummary.getCreator());
            StatusLine basicStatusLine = new BasicStatusLine(new ProtocolVersion("https", 1, 1), 200, "OK");
            context.getResponse().setStatusLine(basicStatusLine );
         }
         // The artifact etag is recorded last, so it replaces the etag left by the read-back.
         storageState.setEtag(moduleArtifactResponse.getEtag());
         
         perf.endTiming();
         return moduleArtifactResponse.getServerPathURI();
      }
      catch (Exception e)
      {
         throw (Exception) perf.endTiming(perfLogger, e);         
      }
   }

   /**
    * False for a null version; true only when the version string equals the params' concept URI.
    */
   private boolean versionEqualsConcept(String moduleArtifactVersion,StorageParams marResourceParams)
   {
      if (moduleArtifactVersion != null && 
      moduleArtifactVersion.equals(marResourceParams.getConceptUri()))
      {
         return true;
      }
      return false;
   }

   /**
    * Decides whether the module artifact gets a new version: yes if it was created in the current
    * change set, otherwise whatever the params decide.
    */
   private boolean shouldCreateNewModResourceVersionInModuleUpdate(StorageParams marResourceParams,
         PerfLog perf)
   {
      boolean marResourceWasCreatedInThisUserChangeset=false;
      IConfigurationCacheService confCacheService = 
            Activator.getInstance().getService(IConfigurationCacheService.class);
      
      // In a change set, a current version equal to the concept marks the artifact as created in
      // that change set. Example: version C for concept C gives true even when the params would
      // not create a new version.
      if (confCacheService.getIsChangeSet(marResourceParams.getConfigurationUri()))
      {
         String curVersion = confCacheService.getVersion(marResourceParams);
         if (versionEqualsConcept(curVersion, marResourceParams))
         {
            marResourceWasCreatedInThisUserChangeset=true;
         }
      }
      
      if (!marResourceWasCreatedInThisUserChangeset&&!marResourceParams.shouldCreateNewVersion(perf))
      {
         return false;
      }
      return true;
}

   /**
    * Adds the four system values as typed attributes: the two times as xsd:dateTime and the two
    * users as resources.
    */
   private void addSystemPropertiesToModule(Module mergedModule,
         String created, String modified, String creator, String contributor)
   {
      IProjectTypeSystem typeSystem = Activator.getInstance().getProjectTypeSystem(context);
      
      String dcCreated = typeSystem.getWellKnownAttributeDefinition(RRMType.WellKnownAttributeDefinition.CreatedOn).getURI();
      String dcModified = typeSystem.getWellKnownAttributeDefinition(RRMType.WellKnownAttributeDefinition.ModifiedOn).getURI();
      String dcCreator = typeSystem.getWellKnownAttributeDefinition(RRMType.WellKnownAttributeDefinition.Creator).getURI();
      String dcContributor = typeSystem.getWellKnownAttributeDefinition(RRMType.WellKnownAttributeDefinition.Contributor).getURI();
      
      mergedModule.addAttrVal(new Attribute(dcCreated, created, XSDDatatype.XSDdateTime));
      mergedModule.addAttrVal(new Attribute(dcModified, modified, XSDDatatype.XSDdateTime));
      mergedModule.addAttrVal(new Attribute(dcCreator, creator, Attribute.Type.RESOURCE));
      mergedModule.addAttrVal(new Attribute(dcContributor, contributor, Attribute.Type.RESOURCE));
   }

   /**
    * Builds the module system resource model for the module concept, flagged as a split module
    * system resource.
    */
   private Model createSplitModuleSystemResource(ModuleResourceUris moduleUris,
         IServiceResponse moduleArtifactResponse, ModuleResourceSummary moduleSummary)
   {
      Model msr = RRMModules.initialiseRRMModel();      
      Resource systemResource = msr.createResource(moduleUris.getConceptUri());
      systemResource.addProperty(RRMModules.isSplitModuleSystemResource, "true", XSDDatatype.XSDboolean);
     
      // Creation values come from the read-back summary and modification values from the module
      // artifact's write response.
      systemResource.addProperty(DCTerms.created, moduleSummary.getCreated(), XSDDatatype.XSDdateTime);
      systemResource.addProperty(DCTerms.creator, msr.createResource(moduleSummary.getCreator()));
      
      systemResource.addProperty(DCTerms.modified, moduleArtifactResponse.getLastModifiedTime(), XSDDatatype.XSDdateTime);
      systemResource.addProperty(DCTerms.contributor, msr.createResource(moduleArtifactResponse.getLastModifiedUser()));
      
      return msr;
         
   }

   /**
    * Supports REST passthrough of the storage service response.
    * @param location
    * @param sourceResponse
    * @param destResponse
    */
   private void copyResponse(String location, HttpResponse sourceResponse, HttpResponse destResponse)
   {
      // Copies the headers, with the given location, and the status line to the destination.
      HttpClientUtil.setResponseHeaders(destResponse, sourceResponse, location);
      destResponse.setStatusLine(sourceResponse.getStatusLine());
   }

    /**
     * Generates a new unique identifier and records it in the storage state
     */
    public BigInteger generateIdentifier() throws Exception {
      // Gets the next unique requirement ID from the artifact service and records it as the last
      // identifier.
      IArtifactService service = Activator.getInstance()
        .getService(IArtifactService.class);
      
      BigInteger lastIdentifier = service.getUniqueRequirementID();
      this.storageState.setLastIdentifier(lastIdentifier);
      return lastIdentifier;
    }

    /**
     * Explicitly sets the slug on the storage state, so that the next create
     * uses it as the name of the created resource.
     * 
     * @param slug
     *           the slug to use
     */
	public void setSlug(String slug) {
		// Replaces any pending slugs with this single one.
		List<String> slugs = new ArrayList<String>();
		slugs.add(slug);

		// marks the slug as freshly set, so the next post does not report it as reused
		storageState_slugCount = 1;
		storageState.setSlugs(slugs);

	}

	// ---

	/**
	 * Implements part of model object to model based upload
	 */
	protected static final ModuleStorage.ModelConverter<Binding> bindingInputStreamConverter = new ModuleStorage.ModelConverter<Binding>() {
		/** {@inheritDoc} */
		public Binding convert(String url, Model model, Header[] systemProperties, InternalHttpExecutionContext context)
				throws Exception {
			// Parses the model into a Binding at the given URL; headers and context are not used.
			BindingParser bindingParser = new BindingParser();
			Binding binding = bindingParser.fromModel(model, url);
			return binding;
		}
	};

	/**
	 * Implements part of model object to model based upload
	 */
	protected static final ModuleStorage.ModelConverter<Module> moduleInputStreamConverter = new ModuleStorage.ModelConverter<Module>() {
		/** {@inheritDoc} */
		public Module convert(String url, Model model, Header[] systemProperties, InternalHttpExecutionContext context)
				throws Exception {
			// Parses the model into a Module at the given URL; headers and context are not used.
			ModuleParser moduleParser = new ModuleParser();
			Module module = moduleParser.fromModel(model, url);
			return module;
		}
	};

	/**
	 * Implements part of model object to model based upload
	 */
	protected static final ModuleStorage.ModelConverter<ModuleResourceSummary> moduleResourceSummaryInputStreamConverter = new ModuleStorage.ModelConverter<ModuleResourceSummary>() {
		/** {@inheritDoc} */
		public ModuleResourceSummary convert(String url, Model model, Header[] systemProperties,
				InternalHttpExecutionContext context) throws Exception {
			// Builds a summary from the model and keeps the headers as its system properties.
			ModuleResourceSummary summary = ModuleResourceSummary.fromModel(model, url);
			summary.setSystemProperties(systemProperties);
			return summary;
		}
	};
}
