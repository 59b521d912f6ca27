/*
 * Handles artifact create, read, update, delete and check requests by expanding each one into a
 * RequestSequence of storage, lock, query, glossary and model-normalization sub-requests wired
 * together with Bindings. Before the per-request sequences run, createPreRequestSequence batches
 * all pending CREATE, UPDATE and DELETE requests through stream normalization, wrapper checks,
 * validation and permission checks. CREATE requests also get their UIDs reserved there in one
 * block. After responses arrive, or when a storage change set commits, postProcess raises created,
 * updated and deleted events, releases locks taken by the update and delete sequences, and creates
 * or deletes folder bookmarks. Each instance registers itself as request processor, response
 * processor and change-set listener when it is constructed.
 */
package com.ibm.rdm.fronting.server.core.artifacts.internal;

import com.google.common.base.Splitter;
import com.google.common.base.Throwables;
import com.google.common.collect.Iterables;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.common.collect.Multimap;
import com.hp.hpl.jena.rdf.model.Model;
import com.hp.hpl.jena.rdf.model.Resource;
import com.hp.hpl.jena.rdf.model.Statement;
import com.hp.hpl.jena.vocabulary.RDF;
import com.ibm.rdm.fronting.server.Activator;
import com.ibm.rdm.fronting.server.ServerMessages;
import com.ibm.rdm.fronting.server.common.HttpContentTypes;
import com.ibm.rdm.fronting.server.common.ServiceManager;
import com.ibm.rdm.fronting.server.common.globalization.RRSNLS;
import com.ibm.rdm.fronting.server.common.jena.core.RRMModel;
import com.ibm.rdm.fronting.server.common.jena.core.RRMOperation;
import com.ibm.rdm.fronting.server.common.jena.core.RRMRequirements;
import com.ibm.rdm.fronting.server.common.jena.core.RRMType;
import com.ibm.rdm.fronting.server.common.jena.core.RRMWrapperResource;
import com.ibm.rdm.fronting.server.common.locks.Lock;
import com.ibm.rdm.fronting.server.common.log.PerfLog;
import com.ibm.rdm.fronting.server.common.tag.Scope;
import com.ibm.rdm.fronting.server.core.CoreParams;
import com.ibm.rdm.fronting.server.core.CoreServices;
import com.ibm.rdm.fronting.server.core.IRequestProcessor;
import com.ibm.rdm.fronting.server.core.IRequestType;
import com.ibm.rdm.fronting.server.core.IResponseProcessor;
import com.ibm.rdm.fronting.server.core.IServiceExchange;
import com.ibm.rdm.fronting.server.core.IServiceRequest;
import com.ibm.rdm.fronting.server.core.IServiceResponse;
import com.ibm.rdm.fronting.server.core.ServiceExchangeHandler;
import com.ibm.rdm.fronting.server.core.URIUtil;
import com.ibm.rdm.fronting.server.core.artifacts.ArtifactParams;
import com.ibm.rdm.fronting.server.core.artifacts.IArtifactService;
import com.ibm.rdm.fronting.server.core.changeevents.RRSEvent;
import com.ibm.rdm.fronting.server.core.changeevents.RRSEventDispatcher;
import com.ibm.rdm.fronting.server.core.changeevents.links.LinksFromDeletedReqDeleted;
import com.ibm.rdm.fronting.server.core.changeevents.requirement.ReqCreated;
import com.ibm.rdm.fronting.server.core.changeevents.requirement.ReqDeleted;
import com.ibm.rdm.fronting.server.core.changeevents.requirement.ReqUpdated;
import com.ibm.rdm.fronting.server.core.internal.FakeContext;
import com.ibm.rdm.fronting.server.core.internal.IDoNothingInterface;
import com.ibm.rdm.fronting.server.core.internal.InternalHttpExecutionContext;
import com.ibm.rdm.fronting.server.core.jpi.internal.CollectingServiceExchangeHandler;
import com.ibm.rdm.fronting.server.core.jpi.internal.InternalCoreServices;
import com.ibm.rdm.fronting.server.core.jpi.internal.ServiceResponse;
import com.ibm.rdm.fronting.server.core.nav.BookmarkParams;
import com.ibm.rdm.fronting.server.core.nav.IBookmarkService;
import com.ibm.rdm.fronting.server.core.query.IQueryService;
import com.ibm.rdm.fronting.server.core.query.QueryParams;
import com.ibm.rdm.fronting.server.core.spi.BaseServiceRequest;
import com.ibm.rdm.fronting.server.core.spi.Binding;
import com.ibm.rdm.fronting.server.core.spi.ErrorBinding;
import com.ibm.rdm.fronting.server.core.spi.OrdinaryExecutionServiceRequest;
import com.ibm.rdm.fronting.server.core.spi.OrdinarySequenceServiceRequest;
import com.ibm.rdm.fronting.server.core.spi.RequestSequence;
import com.ibm.rdm.fronting.server.core.spi.ResponsePassthruServiceRequest;
import com.ibm.rdm.fronting.server.core.storage.ChangeSet;
import com.ibm.rdm.fronting.server.core.storage.IChangeSetListener;
import com.ibm.rdm.fronting.server.core.storage.IStorageService;
import com.ibm.rdm.fronting.server.core.storage.StorageParams;
import com.ibm.rdm.fronting.server.exception.ConflictException;
import com.ibm.rdm.fronting.server.exception.PreconditionFailedException;
import com.ibm.rdm.fronting.server.exception.RRSException;
import com.ibm.rdm.fronting.server.internal.xhtmlstream.DataTransformParams;
import com.ibm.rdm.fronting.server.internal.xhtmlstream.IDataTransformService;
import com.ibm.rdm.fronting.server.rrs.modules.internal.binding.IBindingFinder;
import com.ibm.rdm.fronting.server.services.RRCConstants;
import com.ibm.rdm.fronting.server.services.locks.ILockService;
import com.ibm.rdm.fronting.server.services.locks.LockParams;
import com.ibm.rdm.fronting.server.services.process.IOperationsService;
import com.ibm.rdm.fronting.server.services.process.IProjectAreaService;
import com.ibm.rdm.fronting.server.services.process.OperationsParams;
import com.ibm.rdm.fronting.server.services.process.internal.ArtifactPermissionAwareService;
import com.ibm.rdm.fronting.server.services.requirements.IAttributeDenormalizerHelper;
import com.ibm.rdm.fronting.server.services.requirements.internal.RequirementCommandHelper;
import com.ibm.rdm.fronting.server.services.types.IProjectTypeSystem;
import com.ibm.rdm.fronting.server.services.types.IProjectTypeSystemProvider;
import com.ibm.rdm.fronting.server.services.uid.IUIDService;
import com.ibm.rdm.fronting.server.services.uid.UIDService;
import com.ibm.rdm.fronting.server.services.vvc.IConfigurationCacheService;
import com.ibm.rdm.fronting.server.services.vvc.IVVCService;
import com.ibm.rdm.fronting.server.services.vvc.QueryScopeParameters;
import com.ibm.rdm.fronting.server.services.vvc.ReplaceConceptResource;
import com.ibm.rdm.fronting.server.util.Config;
import com.ibm.rdm.fronting.server.util.PubUtils;
import com.ibm.team.repository.common.AdapterManagerFactory;

import java.io.InputStream;
import java.math.BigInteger;
import java.util.Collection;
import java.util.List;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.eclipse.core.runtime.IAdapterFactory;
import org.eclipse.osgi.util.NLS;

/**
 * Main service class for handling artifact CRUD requests.
 */
public class ArtifactService extends ArtifactPermissionAwareService<ArtifactParams> implements IArtifactService, IRequestProcessor, IResponseProcessor, IChangeSetListener {

	/**
	 * Shared performance logger; postCommit, postProcess and getUniqueRequirementID each time
	 * their work against it under their own labels.
	 */
	private static final Log perfLogger = PerfLog.getPerfLogger(ArtifactService.class);

	static {
		// Runs once when the class loads, so the UID adapter on ServiceResponse is in place before
		// any instance handles a request.
		registerAdapters();
	}

	/**
	 * Constructing the service has side effects: it registers this instance with the core services
	 * and with a storage service, as done in registerRequestResponseProcessors.
	 */
	public ArtifactService() {
		registerRequestResponseProcessors();
	}

	/**
	 * Each of the five public entry points has this shape: wrap the params in the matching typed
	 * request and execute it at once, returning the response it produces.
	 */
	@Override
	public IServiceResponse createArtifact(ArtifactParams params) {
	    // delegate to create service
	    return IArtifactService.CREATE.<ArtifactParams>create(params).execute();
	}

	@Override
    public IServiceResponse deleteArtifact(ArtifactParams params) {
        return IArtifactService.DELETE.<ArtifactParams>create(params).execute();
    }

    @Override
    public IServiceResponse readArtifact(ArtifactParams params) {
        return IArtifactService.READ.<ArtifactParams>create(params).execute();
    }

    @Override
    public IServiceResponse checkArtifact(ArtifactParams params) {
        return IArtifactService.CHECK.<ArtifactParams>create(params).execute();
    }

    @Override
    public IServiceResponse updateArtifact(ArtifactParams params) {
        return IArtifactService.UPDATE.<ArtifactParams>create(params).execute();
    }

    /**
     * Returning true for any request marks every artifact request as having a request sequence,
     * which createRequestSequence builds.
     */
    @Override
    protected boolean hasRequestSequence(BaseServiceRequest<ArtifactParams> Params) {
        return true;
    }

    /**
     * Picks a builder by comparing the request type with the AAction constants; a type matching
     * none throws UnsupportedOperationException. The catch passes every exception through
     * Throwables.propagate, which rethrows unchecked exceptions as they are and wraps checked
     * ones, such as those declared by createSeqForUpdate, in a RuntimeException.
     */
    @Override
    public RequestSequence createRequestSequence(BaseServiceRequest<ArtifactParams> isr) {
        try {
            if (isr.getRequestType() == AAction.CREATE) {
                return createSeqForCreate(isr);
            } else if (isr.getRequestType() == AAction.UPDATE) {
                return createSeqForUpdate(isr);
            } else if (isr.getRequestType() == AAction.DELETE) {
                return createSeqForDelete(isr);
            } else if (isr.getRequestType() == AAction.READ) {
                return createSeqForRead(isr);
            } else if (isr.getRequestType() == AAction.CHECK) {
                return createSeqForCheck(isr);
            }
            
            throw new UnsupportedOperationException("Unsupported request type: " + isr.getRequestType());
        }
        catch (Exception e) {
            throw Throwables.propagate(e);
        }
    }

    /**
     * CHECK needs nothing beyond storage: the sequence holds a single storage CHECK built from a
     * StorageParams copy of the artifact params.
     */
    private RequestSequence createSeqForCheck(BaseServiceRequest<ArtifactParams> isr) {
        RequestSequence seq = new RequestSequence();
        ArtifactParams params = isr.getParameters();
        
        seq.addSequential(IStorageService.CHECK.create(params.copy(new StorageParams())));
        
        return seq;
    }

    /**
     * READ has two shapes chosen by the base URL. A URL under the wrapped-resources fronting
     * prefix names stored binary content: it is read, a query finds its wrapper artifact, and
     * AddWrapperResourceName merges the two. Any other URL reads the artifact content and its
     * attribute triples together, and CombineAttributes merges them.
     */
    private RequestSequence createSeqForRead(final BaseServiceRequest<ArtifactParams> isr) {
        RequestSequence seq = new RequestSequence();
        final ArtifactParams params = isr.getParameters();
        // A plain prefix test on the base URL, so a wrapped-resources fronting URL followed by an
        // id or a query string still takes the wrapper branch.
        if (params.getBaseUrl().startsWith(RRCConstants.Service.WrappedResources.getServiceURI().getRRSFrontingResourceUrl())) {
            // it's the fronting resource url pointing at an already wrapped resource

            // read the base resource
            IServiceRequest read = seq.addSequential(IStorageService.RETRIEVE.create(params.copy(new StorageParams())));
            
            // query the metadata resource
            IServiceRequest query =
                seq.addSequential(queryForWrapper(params, params.copy(new StorageParams())));
            
            // Added after the read and the query, so it runs once both have answered; the two
            // bindings below hand it their whole responses under "readresponse" and
            // "queryresponse".
            IServiceRequest addName = seq.addSequential(new AddWrapperResourceName(params));
            
            seq.addBinding(new Binding(read, "this", addName, "readresponse"));
            seq.addBinding(new Binding(query, "this", addName, "queryresponse"));
        }
        else {
            // it's just a normal read of a resource
            StorageParams storep = params.copy(new StorageParams());
            // The storage retrieve is asked to transform the content with errors included and to
            // validate it under the RRC XHTML schema policy.
            DataTransformParams dtp = new DataTransformParams();
            dtp.setIncludeErrors(true);
            dtp.setValidationPolicy(IDataTransformService.ValidationPolicy.RRC_XHTML_SCHEMA);
            storep.setDataTransformParams(dtp);
            
            // The concept URI is recorded before the URI may be redirected to a version, so the
            // later steps keep the artifact's stable identity.
            storep.setConceptUri(storep.getURI());
            // Only a request that is not already aimed at a version is resolved: the configuration
            // cache maps the concept, within the request's query scope, to a version URI, and a
            // null answer leaves the concept URI as the read target.
            if(!params.getIsVvcVersion()) {
                IConfigurationCacheService configurationCacheService = (IConfigurationCacheService)Activator.getInstance().getService(IConfigurationCacheService.class);
                String versionUri = configurationCacheService.getVersion((CoreParams) storep.init(new QueryScopeParameters()));
                if (versionUri != null) {
                    // redirect the reading of the artifact to the version uri
                    storep.setURI(versionUri);
                }
            }
            
            // Created here but added to the sequence only below, as part of the bulk step with the
            // attribute query.
            IServiceRequest read = IStorageService.RETRIEVE.create(storep);
            
            
            // desc fetches the attribute triples that accompany the content. For a concept read it
            // is a DESCRIBE returning SPARQL results; for a version read it is a SPARQL query for
            // the system triples of that version, marked not to be versioned again.
            IServiceRequest desc;
            if(!params.getIsVvcVersion()) {
                QueryParams descp = (QueryParams)params.copy(new QueryParams());
                // storep's URI at this point is the version URI when the cache found one,
                // otherwise the concept URI.
                descp.setConceptUri(storep.getURI());
                // The described URI is the concept URI with fragment and query removed; for
                // example "…/res?x=1" is described as "…/res".
                descp.setURIs(new String [] { URIUtil.parse(params.getConceptUri()).stripFragment().stripQuery().toString() });
                descp.setContentType(HttpContentTypes.SparqlUtf8.getMimeType());
                
                desc = IQueryService.DESCRIBE.create(descp);
            }
            else {
                QueryParams queryParams = (QueryParams)params.copy(new QueryParams());
                queryParams.setQuery(generateSystemTripleQuery(storep.getURI()));
                queryParams.setDontVersion(true);

                desc = IQueryService.QUERY.create(queryParams);
            }

            // Read and describe do not depend on each other, so they form one bulk step;
            // CombineAttributes is added after it and receives both responses by binding.
            seq.addBulk(read, desc);
            
            IServiceRequest combine = seq.addSequential(new CombineAttributes(params));
            seq.addBinding(new Binding(read, "this", combine, "readresponse"));
            seq.addBinding(new Binding(desc, "this", combine, "descresponse"));
        }
        return seq;
    }

    /**
     * DELETE takes a lock on the artifact or its wrapper, then deletes the stored artifact, any
     * linked stored binary or wrapper, and its glossary terms in one bulk step, then removes
     * single-sided links, and finally returns the storage delete response unchanged.
     */
    private RequestSequence createSeqForDelete(BaseServiceRequest<ArtifactParams> isr) {
        final ArtifactParams params = isr.getParameters();
        RequestSequence seq = new RequestSequence();
        
        // create a dummy context for some service resources to manipulate
        final InternalHttpExecutionContext fakeContext = FakeContext.fakeContext(params);
        
        //Edit the changeset description to add the artifact id
        String artifactId = RequirementCommandHelper.getArtifactIdentifier(fakeContext, params.getURI());
        // The change-set description names the artifact identifier when one is found for the URI;
        // a null identifier gives a generic message instead.
        String changeSetTitle="";
        if(artifactId==null) {
        	changeSetTitle=RRSNLS.getNLS(ServerMessages.class).ChangeSetTitle_Delete_Unknown_Artifact;
        } else {
        	changeSetTitle=NLS.bind(RRSNLS.getNLS(ServerMessages.class).ChangeSetTitle_Delete_Artifact, artifactId);
        }
        // Set before the fake context is rebuilt from params on the next line, so the rebuilt
        // context carries this description.
        params.setMappingChangeSetDescription(changeSetTitle);

        // Re-create a new fake context using the edited changeset description
        FakeContext.fakeContext(params);
        // A failure while looking up the user or building the lock request is rethrown unchecked,
        // so no sequence is returned.
        try {
            IProjectAreaService service = (IProjectAreaService) Activator.getInstance().getService(IProjectAreaService.class);
            String user = service.getCurrentUser();
            LockParams lockP = params.copy(new LockParams());
            // When the request carries a "wrapper" parameter the lock goes on that wrapper URI
            // instead of the request URI; postProcess releases the delete lock on the same choice
            // of URI.
            if (params.internalGetParameter("wrapper") != null) {
                // operate on the wrapper resource
                lockP.setResourceURI((String) params.internalGetParameter("wrapper"));
            } else {
                lockP.setResourceURI(params.getURI());
            }
            lockP.setLockCreator(user);
            lockP.setPermissionCheck(false);
            // The lock request carries If-None-Match "*" with no If-Match, names
            // DeleteSpecificType as the permission to acquire under, and has its own permission
            // check switched off.
            lockP.setIfDoesNotMatch("*").setIfMatches(null);
            lockP.setAcquirePermission(IOperationsService.TeamAction.DeleteSpecificType);

            IServiceRequest acquireLock = ILockService.ACQUIRE.create(lockP);
            // The lock acquisition is the first sequential step, so every deletion below runs only
            // after it.
            seq.addSequential(acquireLock);

        } catch (Exception e) {
            throw Throwables.propagate(e);
        }
        // Sized for the usual members: the storage delete, an optional second storage delete, and
        // the glossary cleanup.
        List<IServiceRequest> bulk = Lists.newArrayListWithExpectedSize(3);

        // This first delete is the one whose response becomes the sequence's response, through the
        // passthrough binding at the end.
        IServiceRequest delete = IStorageService.DELETE.create(params.copy(new StorageParams()));
        bulk.add(delete);
        // Two cases add a second storage delete. When the wrapper check flagged the target as a
        // wrapper resource, the resource named by wrappedResourceURI in the "previousmodel" model
        // is also deleted, if that property exists. Otherwise, when a "wrapper" parameter is
        // present, the resource at that wrapper URI is deleted as well.
        if (Boolean.TRUE.equals(params.internalGetParameter("wrapperresource"))) {
            Model model = (Model) params.internalGetParameter("previousmodel");
            Resource resource = model.getResource(params.getBaseUrl());
            Statement stmt = resource.getProperty(RRMWrapperResource.wrappedResourceURI);
            if (stmt != null) {
                String wrapperURI = stmt.getResource().getURI();
                StorageParams ss = params.copy(new StorageParams());
                ss.setURI(wrapperURI);
                bulk.add(IStorageService.DELETE.create(ss));
            }
        } else if (params.internalGetParameter("wrapper") != null) {
            StorageParams ss = params.copy(new StorageParams());
            ss.setURI((String) params.internalGetParameter("wrapper"));
            bulk.add(IStorageService.DELETE.create(ss));
        }
            
        // Delete any associated glossary terms
        CoreParams glossparams = params.copy(new CoreParams());
        // Glossary terms are looked up by the artifact's base URI, so version or query parts of
        // the request URI do not change which terms are removed.
        glossparams.internalSetParameter("artifactUrl", URIUtil.parse(params.getURI()).getBaseUri().toString());
        DeleteGlossaryTerms deleteGlossary = new DeleteGlossaryTerms(glossparams);
        bulk.add(deleteGlossary);

        seq.addBulk(bulk);

        // remove the single-sided links related to the deleted resource
        RemoveSingleSidedLinks removeLinks = new RemoveSingleSidedLinks(params);
        // Added sequentially after the bulk step, so link removal starts only when all the deletes
        // in it have run.
        seq.addSequential(removeLinks);
        
        // return the result from the delete
        ResponsePassthruServiceRequest end = new ResponsePassthruServiceRequest();
        seq.addSequential(end);

        // Binding the storage delete's whole response to the passthrough means the caller sees the
        // artifact delete result, not the glossary or link steps.
        seq.addBinding(new Binding(delete, "this", end, "serviceResponse"));

        return seq;
    }
    /**
     * UPDATE locks the artifact, brings the submitted body into a model (by replicating wrapper
     * attributes, or by storing new binary data and rewriting the wrapper model to point at it),
     * replaces the concept resource, normalizes attributes, writes the artifact as a new version
     * or onto the current one, and answers with the storage response plus the normalized model and
     * lock state. params is changed along the way (content type, conditional headers, concept URI,
     * URI, placeholder), so the order of these statements matters.
     */
    private RequestSequence createSeqForUpdate(BaseServiceRequest<ArtifactParams> isr) throws Exception {
          RequestSequence seq = new RequestSequence();
          final ArtifactParams params = isr.getParameters();

          // this is the url to lock for editing
          String artifactToLock = params.getURI();
          
          // handle arbitrary data being submitted
          if (params.getBinaryData() != null) {
              // actually try to lock the wrapper resource
              artifactToLock = (String) params.internalGetParameter("wrapper");
          }
        
          // extract the original uid
          UIDService.UID uid = getPreviousUID(params);
          // An update must find a UID on the existing resource; if none is found no sequence is
          // built and a 500-class exception is raised instead.
          if (uid == null) {
              throw RRSException.newJFS500Exception("Existing resource did not have uid");
          }

          // The existing UID is reassigned so the stored update keeps the artifact's identifier;
          // the same UID is bound into the change-set title below.
          params.setAssignedArtifactIdentifier(uid);
          
          //Edit the changeset description to add the artifact id
          String csTitle = NLS.bind(RRSNLS.getNLS(ServerMessages.class).ChangeSetTitle_Edit_Artifact, uid);
          params.setMappingChangeSetDescription(csTitle);

          // Re-create a new fake context using the edited changeset description
          FakeContext.fakeContext(params);

          // Same lock request shape as for delete, but with no acquire permission; the
          // acquisition's "hadLock" result is later bound to the end step so postProcess knows
          // whether this update created the lock.
          IProjectAreaService service = (IProjectAreaService) Activator.getInstance().getService(IProjectAreaService.class);
          String user = service.getCurrentUser();
          LockParams lockP = params.copy(new LockParams());
          lockP.setResourceURI(artifactToLock);
          lockP.setLockCreator(user);
          lockP.setPermissionCheck(false);
          lockP.setIfDoesNotMatch("*").setIfMatches(null);

          IServiceRequest acquireLock = ILockService.ACQUIRE.create(lockP);
          seq.addSequential(acquireLock);
          
          // Stays null on the plain path; on the binary path it is the store of the binary, whose
          // response then becomes the update's response.
          IServiceRequest updateWrappedResource = null;
          
          // Plain update: the submitted body goes through ReplicateWrapperAttributes before the
          // concept resource is replaced.
          if (params.getBinaryData() == null) {
              ReplicateWrapperAttributes replicate = new ReplicateWrapperAttributes(params);
              seq.addSequential(replicate);
          }
          else {
              // binary data being submitted
              // 1) store the binary data
              // 2) update the metadata artifact to point at it
              // 3) reroute current call so that it gets the metadata artifact instead
              
              // create the binary data resource
              StorageParams storage = params.copy(new StorageParams());
              storage.setStream(params.getBinaryData());
              // With a new version requested, the binary is created under the wrapped-resources
              // service URI and storage picks its location; otherwise it updates the binary's
              // current version when the configuration cache names one, else the URI copied from
              // params.
              if (params.shouldCreateNewVersion()) {
                  // let RRS come up with a new URI
                  storage.setURI(RRCConstants.Service.WrappedResources.getServiceURI());
                  updateWrappedResource = IStorageService.CREATE.create(storage);
              }
              else {
                  // target the current version if there is one
                  IConfigurationCacheService configurationCacheService = (IConfigurationCacheService) Activator.getInstance().getService(IConfigurationCacheService.class);
                  String curVersion = configurationCacheService.getVersion((CoreParams) params.init(new QueryScopeParameters()));
                  if (curVersion != null) {
                      storage.setURI(curVersion);
                  }

                  updateWrappedResource = IStorageService.UPDATE.create(storage);
              }
              
              // The binary store runs as its own sequential step after the lock, and its response
              // drives the model transform bound just below.
              seq.addSequential(updateWrappedResource);
              
              // next stage: make a model for the wrapped resource
              seq.addBinding(new Binding(updateWrappedResource, "this", isr, "model")).setTransform(new Binding.ObjectTransform() {
                  // Runs once the binary store has answered and becomes the update request's
                  // "model": a copy of the previous wrapper model whose wrappedResourceRevisionURI
                  // now names the new revision. For example, with a stored revision R1 and a store
                  // response URI of R2, that statement's object changes from R1 to R2. The mime
                  // type is changed only when the revision property exists, the request supplied a
                  // content type, and a mime type property is already there; nothing is added when
                  // a property is absent.
                  public Object apply(Object input) {
                      // build the model for the wrapper resource
                      IServiceResponse updateResponse = (IServiceResponse) input;
                      String revision = updateResponse.getURI();
                      
                      // Adding the previous model into a fresh RRM model means the changes below
                      // are made on the new model and not on the model under "previousmodel",
                      // which postProcessUpdate later reports as the prior state.
                      Model previousModel = (Model) params.internalGetParameter("previousmodel");
                      Model wrapperResourceModel = RRMModel.initialiseRRMModel();
                      wrapperResourceModel.add(previousModel);
                      // The wrapper artifact is found in the copied model by the "wrapper"
                      // parameter's URI.
                      Resource wrapperResource = wrapperResourceModel.getResource((String) params.internalGetParameter("wrapper"));

                      if (wrapperResource.hasProperty(RRMWrapperResource.wrappedResourceRevisionURI)) {
                          Statement revisionProperty = wrapperResource.getProperty(RRMWrapperResource.wrappedResourceRevisionURI);
                          revisionProperty.changeObject(wrapperResourceModel.createResource(revision));

                          // change the mime type
                          if (params.getContentType() != null) {
                              if (wrapperResource.hasProperty(RRMWrapperResource.wrappedResourceMimeType)) {
                                  Statement mimeTypeProperty = wrapperResource.getProperty(RRMWrapperResource.wrappedResourceMimeType);
                                  mimeTypeProperty.changeObject(storage.getContentType());
                              }
                          }
                      }
                      
                      // all other properties should be identical to before and are used for updating
                      return wrapperResourceModel;
                  }
              });

              // convert the repl to an RRM model
              params.setIfDoesNotMatch(null).setIfMatches(null);
              // From here the request body is the generated wrapper model, so the content type
              // becomes RDF/XML, after the If-Match and If-None-Match values were cleared on the
              // line above.
              params.setContentType(HttpContentTypes.RdfXml.getMimeType());
          }

          // ReplaceConceptResource and then NormalizeAttributes run after the body step, so they
          // work on the replicated or regenerated model.
          ReplaceConceptResource replace = new ReplaceConceptResource(params);
          seq.addSequential(replace);

          // normalize attributes
          IServiceRequest prepare = new NormalizeAttributes(params);
          seq.addSequential(prepare);
          
          // On the binary path the concept URI is moved to the wrapper artifact, because the
          // artifact write below must target the wrapper and not the binary.
          if (params.getBinaryData() != null) {
              // reroute
              String wrapperConceptUrl = (String) params.internalGetParameter("wrapper");
              params.setConceptUri(wrapperConceptUrl);
          }

          IServiceRequest updateWrapperArtifact;
          // New version: storage is asked to create under the resources service mapping, with a
          // placeholder fronting URL ending in "placeholder" recorded on the params. Otherwise the
          // write goes to the configuration's current version when the cache knows one, else to
          // the URI already set.
          if (params.shouldCreateNewVersion()) {
              // let rrs come up with a new uri
              String placeholderUri = RRCConstants.Service.Resources.getFrontingUrl("placeholder");
              params.setPlaceholder(placeholderUri);
              params.setURI(RRCConstants.Service.Resources.getServiceMapping());
              
              updateWrapperArtifact = IStorageService.CREATE.create(params);
          }
          else {
              // target the current version if there is one
              IConfigurationCacheService configurationCacheService = (IConfigurationCacheService) Activator.getInstance().getService(IConfigurationCacheService.class);
              String curVersion = configurationCacheService.getVersion((CoreParams) params.init(new QueryScopeParameters()));
              if (curVersion != null) {
                  params.setURI(curVersion);
              }

              updateWrapperArtifact = IStorageService.UPDATE.create(params);
          }
          
          // Glossary terms are updated only for plain updates, in the same bulk step as the
          // artifact write and keyed by the artifact's base URI; binary updates write the artifact
          // alone.
          if (params.getBinaryData() == null ) {
              // Update any associated glossary terms
              StorageParams glossparams = params.copy(new StorageParams());
              glossparams.internalSetParameter("artifactUrl", URIUtil.parse(params.getURI()).getBaseUri().toString());
              UpdateGlossaryTerms updateGloss = new UpdateGlossaryTerms(glossparams);
              updateGloss.setArtifactModel(params.getModel());
              seq.addBulk(updateWrapperArtifact, updateGloss);
          }
          else {
              seq.addSequential(updateWrapperArtifact);
          }
          
          // return the storage response together with the normalized model
          UpdateModelAndPassthru end = new UpdateModelAndPassthru(params);
          // The end step's own params receive the same UID as the update.
          end.getParameters().setAssignedArtifactIdentifier(uid);
          seq.addSequential(end);

          // The storage response handed to the end step is the artifact write for a plain update
          // and the binary store for a binary one, so a binary update answers with the stored
          // binary's location.
          if (params.getBinaryData() == null) {
              seq.addBinding(new Binding(updateWrapperArtifact, "this", end, "storageresponse"));
          }
          else {
              // respond with the stored binary resource
              seq.addBinding(new Binding(updateWrappedResource, "this", end, "storageresponse"));
          }
          
          // Besides the response, the end step receives the normalized model and both the
          // "hadLock" flag and the Lock object from the acquisition; postProcess releases the lock
          // only when hadLock is false.
          seq.addBinding(new Binding(prepare, Model.class, end, "model"));
          seq.addBinding(new Binding(acquireLock, "hadLock", end, "hadLock"));
          seq.addBinding(new Binding(acquireLock, Lock.class, end, "lock"));
          
          
          
          return seq;
      }

    /**
     * CREATE either replicates wrapper attributes for a plain body, or first stores submitted
     * binary data and generates a wrapper artifact model for it. Both paths then normalize
     * attributes, create the artifact under the resources service mapping, and end with a step
     * that returns the storage response with the normalized model and UID. Plain creates also
     * create glossary terms once the created URI is known.
     */
    private RequestSequence createSeqForCreate(BaseServiceRequest<ArtifactParams> isr) {
        RequestSequence seq = new RequestSequence();
        final ArtifactParams params = isr.getParameters();
        // Built before params change, and captured by the binary-path transform, which reads the
        // project type system through it.
        final InternalHttpExecutionContext fakeContext = FakeContext.fakeContext(params);
        IServiceRequest createBinary = null;
          
        if (params.getBinaryData() == null) {
              // normal creation process
          ReplicateWrapperAttributes replicate = new ReplicateWrapperAttributes(params);
          // Plain create: the submitted body goes through ReplicateWrapperAttributes first.
          seq.addSequential(replicate);
          
        }
        else {
            // binary data being submitted
            // 1) store the binary data
            // 2) create the metadata artifact pointing at it
            // 3) reroute current call so that it gets the metadata artifact instead
            
            // create the binary data resource
            String targetURI = (String) params.internalGetParameter("wrapper");
            // The artifact request itself is aimed at the "wrapper" parameter's URI, while the
            // binary is created under the wrapped-resources service URI.
            params.setURI(targetURI);

            
            final InputStream data = params.getBinaryData();
            final StorageParams createbinary = params.copy(new StorageParams());
            createbinary.setURI(RRCConstants.Service.WrappedResources.getServiceURI());
            createbinary.setStream(data);
            
            // The binary create runs first; its response goes through the transform below to
            // become the create request's "model".
            createBinary = seq.addSequential(IStorageService.CREATE.create(createbinary));
            seq.addBinding(new Binding(createBinary, "this", isr, "model")).setTransform(new Binding.ObjectTransform() {
                // If the caller sent metadata, updateModel adds the wrapper links to that model at
                // a placeholder equal to the base URL; otherwise createModel builds a minimal
                // wrapper with no type. Both record the binary's server path as the wrapped URI,
                // the response URI as its revision, and the binary request's content type. title
                // is always null here, so createModel writes "" as the title value.
                public Object apply(Object input) {
                    // build the model for the wrapper resource
                    IServiceResponse response = (IServiceResponse) input;
                    String processArea = (String) params.internalGetParameter("processarea");
                    String title = null;
                    String wrappedRevision = response.getURI();
                    String wrappedURI = response.getServerPathURI();
                    String wrappedContentType = createbinary.getContentType();
                    
                    if(params.getModel()!=null) {
                        //We have some additional metadata 
                        //so we need to use this as the basis for our wrapper
                        String placeholderuri = params.getBaseUrl(); 
                        
                        Model model = updateModel(fakeContext, processArea, wrappedURI, wrappedRevision, wrappedContentType, params.getModel(), placeholderuri);
                        return model;
                    } else {
                        // build the minimum we can do
                        Model model = createModel(fakeContext, title, processArea, wrappedURI, wrappedRevision, wrappedContentType, null);
                        return model;
                    }
                }
            });
            
            // convert the repl to an RRM model
            params.setContentType(HttpContentTypes.RdfXml.getMimeType());
        }
      
        // this is generic processing code that can run on both paths
        NormalizeAttributes prepare = new NormalizeAttributes(params);
        // Runs on both paths after the body step; the model it produces is bound into the create
        // and end steps below.
        seq.addSequential(prepare);
        
        // The create always targets the resources service mapping, so storage assigns the new
        // artifact's location.
        IServiceRequest create = IStorageService.CREATE.create(params.copy(new StorageParams()).setURI(RRCConstants.Service.Resources.getServiceMapping()));
        seq.addSequential(create);
        
        if (params.getBinaryData() == null) {
            // Process any associated glossary terms 
            BaseGlossaryTerms glossary = new CreateGlossaryTerms((CoreParams) params.as(CoreParams.class));
            glossary.setArtifactModel(params.getModel());
            // strip the fragment and query from the created artifact URI
            seq.addBinding(new Binding(create, "URI", glossary, "artifactUrl")).setTransform(new Binding.ObjectTransform() {
                public Object apply(Object input) { return input!=null ? URIUtil.parse((String)input).stripFragment().stripQuery().toString() : input; }
            });
            seq.addSequential(glossary);
        }
        
        // The normalized model becomes the body of the create and the model of the end step,
        // prepare's "uid" becomes the end step's UID, and the response itself comes from the
        // create.
        seq.addBinding(new Binding(prepare, Model.class, create, "model"));
        
        // return the result from the storage service
        final UpdateModelAndPassthru end = new UpdateModelAndPassthru(params);
        seq.addSequential(end);

        seq.addBinding(new Binding(prepare, Model.class, end, "model"));
        seq.addBinding(new Binding(prepare, "uid", end, "uid"));
        seq.addBinding(new Binding(create, "this", end, "storageresponse"));
        return seq;
    }

    @Override
    protected String getServiceName() {
        // The service is identified by the IArtifactService interface name.
        return IArtifactService.class.getName();
    }
    
    /**
     * Returning true asks that a failure in the pre-request sequence stop execution.
     */
    @Override
    public boolean shouldPreRequestFailureStopExecution(IServiceExchange exchange) {
        return true;
    }

    /**
     * Groups the pending requests by type and builds one sequence holding creates, then updates,
     * then deletes, each batch only when non-empty. READ and CHECK requests get no pre-processing
     * here. Returning null when there are no creates, updates or deletes means there is nothing to
     * run.
     */
    @Override
    @SuppressWarnings("unchecked")
    public RequestSequence createPreRequestSequence(CoreParams coreParameters, Multimap<IRequestType, IServiceRequest> requests) {
        Collection<IServiceRequest> createActions = requests.get(IArtifactService.CREATE.getRequestType());
        Collection<IServiceRequest> updateActions = requests.get(IArtifactService.UPDATE.getRequestType());
        Collection<IServiceRequest> deleteActions = requests.get(IArtifactService.DELETE.getRequestType());

        // short-circuit when there is no work to do
        if (createActions.isEmpty() && updateActions.isEmpty() && deleteActions.isEmpty()) {
            return null;
        }

        RequestSequence seq = new RequestSequence();


        if (!createActions.isEmpty()) {
            processCreateRequests(coreParameters, createActions, seq);
        }

        if (!updateActions.isEmpty()) {
            processUpdateRequests(coreParameters, updateActions, seq);
        }

        if (!deleteActions.isEmpty()) {
            processDeleteRequests(coreParameters, deleteActions, seq);
        }

        return seq;
    }

    @Override
    public void processRequests(CoreParams coreParameters, Multimap<IRequestType, IServiceRequest> requests) {
        // a no op now since the work is done in the pre-process request sequence
    }


    /**
     * Delete pre-processing, in order: load previous models, detect wrappers, validate, normalize
     * process areas, build the permission tree, run delete permission checks against it, then
     * refuse deletes of bound artifacts. Each step is sequential, so later steps see what earlier
     * ones set on the request params.
     */
    @SuppressWarnings("unchecked")
    private void processDeleteRequests(CoreParams coreParameters, final Collection<IServiceRequest> deleteActions, RequestSequence seq) {
        seq.addSequential(retrievePreviousModels(coreParameters, deleteActions, true));
        seq.addSequential(wrapperCheck(coreParameters, deleteActions));
        seq.addSequential(validate(coreParameters, deleteActions));
        seq.addSequential(normalizeProcessAreas(coreParameters, deleteActions));

        // extract the project areas and types
        IServiceRequest permTree = seq.addSequential(extractProcessAreasAndTypes(coreParameters, deleteActions));
        // Each permission check receives the tree from permTree through a binding on "permtree",
        // and the checks run only after the tree step.
        List<IServiceRequest> permChecks = addPermissionChecks(coreParameters,"com.ibm.rrs.team.saveArtifact", IOperationsService.TeamAction.DeleteSpecificType.getActionId());
        for (IServiceRequest permCheck : permChecks) {
            seq.addBinding(new Binding(permTree, "permtree", permCheck, "permtree"));
        }
        seq.addSequential(permChecks);
        
        class CheckResourceNotBound extends OrdinaryExecutionServiceRequest {

            private static final long serialVersionUID = 1L;

            /**
             * Errors are attached to the individual delete requests with setThrowable instead of
             * failing this step, which always returns an empty response, so the other deletes in
             * the batch carry on.
             */
            @Override
            protected IServiceResponse executeServiceRequest() {
                for (IServiceRequest isr : deleteActions) {
                    ArtifactParams p = (ArtifactParams) isr.getParameters();
                    IBindingFinder finder = p.getBindingFinder();
                    if (finder != null) {
                        // Drops the query string before the lookup; for example "…/res?rev=2" is
                        // checked as "…/res", and a URI without '?' is used unchanged.
                        String deleteURI = p.getURI().indexOf('?') > -1 ? Splitter.on('?').split(p.getURI()).iterator().next() : p.getURI();

                        // A URI under the wrapped-resources fronting prefix names stored binary
                        // content, so the binding lookup uses its wrapper artifact instead.
                        if (deleteURI.startsWith(RRCConstants.Service.WrappedResources.getServiceURI().getRRSFrontingResourceUrl())) {
                            // need to map this URI to the wrapper
                            deleteURI = (String) p.internalGetParameter("wrapper");
                        }

                        try {
                            // A bound artifact gets a method-forbidden exception; an exception
                            // thrown by the finder itself becomes that request's throwable.
                            if (finder.bindingExistsForBoundArtifact(deleteURI)) {
                                ((BaseServiceRequest<ArtifactParams>) isr).setThrowable(RRSException.newMethodForbiddenException(RRSNLS.getNLS(ServerMessages.class).RequirementDeleteRequest_0));
                            }
                        } catch (Exception e) {
                            ((BaseServiceRequest<ArtifactParams>) isr).setThrowable(e);
                        }
                    }
                }

                return ServiceResponse.EMPTY;
            }
        }

        seq.addSequential(new CheckResourceNotBound());
    }
    
    
    /**
     * Update pre-processing runs in this order: normalize streams, load previous models, normalize
     * process areas, check wrappers, validate, and finally run per-request permission checks.
     */
    @SuppressWarnings("unchecked")
    private void processUpdateRequests(CoreParams coreParameters, Collection<IServiceRequest> updateRequests, RequestSequence seq) {
        seq.addSequential(normalizeStream(coreParameters, updateRequests));
        seq.addSequential(retrievePreviousModels(coreParameters, updateRequests, false));
        seq.addSequential(normalizeProcessAreas(coreParameters, updateRequests));
        seq.addSequential(wrapperCheck(coreParameters, updateRequests));
        seq.addSequential(validate(coreParameters, updateRequests));
        
        
        // checks to see if the process areas submitted are:
        // 1) valid (exist and accesible)
        // 2) have permission created artifacts with those types of those names
        seq.addSequential(permissionCheckForUpdate(updateRequests));
    }

    
    /**
     * Create a new permission-check request sequence based on the updateRequests
     * 
     * @param updateRequests
     * 
     * @return The new request sequence
     */
    private IServiceRequest permissionCheckForUpdate(final Collection<IServiceRequest> updateRequests) {
        /*-------------------------------------------------------------------------------------------------------
         * Checks to see if the process areas submitted are:
         * 1) valid (exist and accesible)
         * 2) have permission created artifacts with those types of those names
         *-------------------------------------------------------------------------------------------------------*/
        class PermissionCheckForUpdate extends OrdinarySequenceServiceRequest {
            private static final long serialVersionUID = 1L;

            /**
             * For each update not flagged to skip permission checks, the request's
             * OperationsParams are derived and checked. Checks whose OperationsParams are equal
             * are shared through the map, so two updates needing the same check create one CHECK
             * request, and each gets an ErrorBinding so a failure marks both. All distinct checks
             * run as one bulk step.
             */
            @Override
            protected void createRequestSequence(RequestSequence seq) {
                // make sure they have permission to update it
                
                // we fire these in parallel
                Map<OperationsParams, IServiceRequest> permCheckParams = Maps.newHashMap();
                List<IServiceRequest> permChecks = Lists.newArrayList();
                
                for (IServiceRequest updateISR : updateRequests) {
                    if (!((ArtifactParams) updateISR.getParameters()).getSkipPermissionsCheck()) {
                        List<OperationsParams> params = createOperationParamsForUpdateRequest(updateISR);
                        for (OperationsParams op : params) {
                            IServiceRequest existingCheck = permCheckParams.get(op);
                            if (existingCheck == null) {
                                IServiceRequest check = IOperationsService.CHECK.create(op);
                                permChecks.add(check);
                                permCheckParams.put(op, check);
                                
                                // transform the error into the result you'd expect
                                seq.addBinding(new ErrorBinding(check, updateISR));
                            }
                            else {
                                // reuse the existing sub request instead
                                seq.addBinding(new ErrorBinding(existingCheck, updateISR));
                            }
                        }
                    }
                }
                
                seq.addBulk(permChecks);
            }
        }
        return new PermissionCheckForUpdate();
    }
    
    @SuppressWarnings("unchecked")
    private IServiceRequest validate(final CoreParams coreParameters, final Collection<IServiceRequest> updateRequests) {
        // One ValidateNewModel per request, typed by that request's AAction, all run as one bulk
        // step; each validation error is routed to its own request by the ErrorBinding.
        class ValidateNewModels extends OrdinarySequenceServiceRequest {
            private static final long serialVersionUID = 1L;

            @Override
            protected void createRequestSequence(RequestSequence seq) {
                // validate all the models
                List<IServiceRequest> validates = Lists.newArrayList();
                for (IServiceRequest isr : updateRequests) {
                    ValidateNewModel model = new ValidateNewModel((ArtifactParams) isr.getParameters(), (AAction) isr.getRequestType());
                    validates.add(model);
                    seq.addBinding(new ErrorBinding(model, isr));
                }

                seq.addBulk(validates);
            }

        }
        return new ValidateNewModels();
    }
    
    /**
     * UIDs are assigned at once while the sequence is built, before any step runs, so the create
     * sequences can read them from the params.
     */
    @SuppressWarnings("unchecked")
    private void processCreateRequests(final CoreParams coreParameters, final Collection<IServiceRequest> createRequests, RequestSequence seq) {
        // allocate all the new uids up front
        applyUidsToRequests(createRequests);

        seq.addSequential(normalizeStream(coreParameters, createRequests));
        seq.addSequential(wrapperCheck(coreParameters, createRequests));
        seq.addSequential(validate(coreParameters, createRequests));
        seq.addSequential(normalizeProcessAreas(coreParameters, createRequests));

        // extract the project areas and types
        IServiceRequest permTree = seq.addSequential(extractProcessAreasAndTypes(coreParameters, createRequests));
        List<IServiceRequest> permChecks = addPermissionChecks(coreParameters,"com.ibm.rrs.team.saveArtifact", IOperationsService.TeamAction.CreateSpecificType.getActionId());
        for (IServiceRequest permCheck : permChecks) {
            seq.addBinding(new Binding(permTree, "permtree", permCheck, "permtree"));
        }
        seq.addSequential(permChecks);
    }
    
    /**
     * Counts requests lacking an identifier, reserves that many numbers in one call, and hands
     * them out in iteration order. Example: three creates where the second already has a UID give
     * a count of 2; if the service returns 100, the first gets 100 and the third 101. An empty
     * collection, or one where every request already has a UID, makes no service call.
     */
    private void applyUidsToRequests(Collection<IServiceRequest> createRequests) {
        if (createRequests.size() > 0) {
            int requiredUidCount = 0;
            for (IServiceRequest request : createRequests) {
                ArtifactParams requestParams = (ArtifactParams) request.getParameters();
                if (requestParams.getAssignedArtifactIdentifier() == null) {
                    requiredUidCount++;
                }
            }

            if (requiredUidCount > 0) {
                // get the next range of UIDs
                IUIDService uidservice = getOSGIService(IUIDService.class);
                // The whole block is reserved in the resources namespace with a single call rather
                // than one call per request.
                BigInteger next = uidservice.getAndIncrementNextNumber(RRCConstants.Service.Resources.getNamespace(), null, requiredUidCount);

                // assign a uid to every request that doesn't already have one
                BigInteger cur = next;
                for (IServiceRequest isr : createRequests) {
                    ArtifactParams ap = (ArtifactParams) isr.getParameters();
                    if (ap.getAssignedArtifactIdentifier() == null) {
                        ap.setAssignedArtifactIdentifier(new UIDService.UID(cur));
                        cur = cur.add(BigInteger.valueOf(1));
                    }
                }
            }
        }      
    }

    @SuppressWarnings("unchecked")
    private IServiceRequest normalizeStream(final CoreParams coreParameters, final Collection<IServiceRequest> createActions) {
        // One NormalizeStream per request, run as a bulk step, each with an ErrorBinding so a bad
        // stream fails only its own request.
        class NormalizeStreams extends OrdinarySequenceServiceRequest {
            private static final long serialVersionUID = 1L;

            @Override
            protected void createRequestSequence(RequestSequence seq) {
                // normalize the submitted stream of each request
                List<IServiceRequest> reqs = Lists.newArrayList();
                for (IServiceRequest br : createActions) {
                    NormalizeStream normalize = new NormalizeStream((ArtifactParams) br.getParameters());
                    reqs.add(normalize);
                    seq.addBinding(new ErrorBinding(normalize, br));
                }
                seq.addBulk(reqs);
            }
        }
        
        return new NormalizeStreams();
    }
    
    @SuppressWarnings("unchecked")
    private IServiceRequest wrapperCheck(final CoreParams coreParameters, final Collection<IServiceRequest> createActions) {
        // Each WrapperResourceCheck runs in one bulk step; besides routing errors, its
        // "wrapperresource" result is bound back onto the original request under the name that
        // createSeqForDelete reads from its params.
        class WrapperCheck extends OrdinarySequenceServiceRequest {
            private static final long serialVersionUID = 1L;

            @Override
            protected void createRequestSequence(RequestSequence seq) {
                // look to see if each one specifies a valid wrapper resource
                List<IServiceRequest> reqs = Lists.newArrayList();
                for (IServiceRequest br : createActions) {
                    WrapperResourceCheck wrapper = new WrapperResourceCheck((ArtifactParams) br.getParameters());
                    reqs.add(wrapper);
                    seq.addBinding(new ErrorBinding(wrapper, br));
                    seq.addBinding(new Binding(wrapper, "wrapperresource", br, "wrapperresource"));
                }
                seq.addBulk(reqs);
            }
        }
        
        return new WrapperCheck();
    }
    
    @Override
    public boolean select(IRequestType rt) {
        // Accepts CREATE, UPDATE, READ and DELETE request types; CHECK is not among them.
        if (IArtifactService.CREATE.getRequestType() == rt
                || IArtifactService.UPDATE.getRequestType() == rt
                || IArtifactService.READ.getRequestType() == rt
                || IArtifactService.DELETE.getRequestType() == rt) {
            return true;
        }

        return false;
    }
    
    /**
     * Nothing is done before a commit; events, lock releases and bookmarks are handled in
     * postCommit.
     */
    @Override
    public void preCommit(StorageParams params) {
    }

    @Override
    public RequestSequence createPostRequestSequence(CoreParams coreParameters, Collection<IServiceExchange> exchanges) {
        return null; // no op
    }

    /**
     * Called for responses outside a commit: with withinCommit false, events are raised only for
     * requests not tied to a storage change set.
     */
    @Override
    public void processResponses(CoreParams params, Collection<IServiceExchange> exchanges) {
        postProcess(params, exchanges, false);
    }
    
    /**
     * After a change set commits, the same post-processing runs over that change set's responses
     * with withinCommit true, so events held back at response time are raised now.
     */
    @Override
    public void postCommit(StorageParams commitParams, IServiceResponse commitResponse) {
        PerfLog perfLog = PerfLog.getInstanceForLogger(perfLogger, "postCommit");
        ChangeSet changeSet = commitParams.getChangeSet();
        postProcess(commitParams, changeSet.getResponses(), true);
        perfLog.endTiming();
    }

    /**
     * Support method to share code between response processing and post-commit.  It sends out CREATE/UPDATE/DELETE events. It creates bookmarks in folders and releases locks.
     * 
     * @param params The core params originally supplied with the request
     * @param exchanges The request/response pairs to process
     * @param withinCommit Whether this processing is within a commit (used to skip adding events if required)
     */
    private void postProcess(CoreParams params, Collection<IServiceExchange> exchanges, boolean withinCommit) {
        // Collects events, lock releases and bookmark requests across all exchanges so that they
        // can be dispatched together after the loop.
        PerfLog perfLog = PerfLog.getInstanceForLogger(perfLogger, "postProcess", true, false);
        List<RRSEvent> events = Lists.newArrayList();
        List<IServiceRequest> releases = Lists.newArrayList();
        List<IServiceRequest> createBookmarks = Lists.newArrayList();
        List<IServiceRequest> deleteBookmarks = Lists.newArrayList(); 
        
        Map<IServiceRequest, IServiceResponse> createBookmarksToOriginal = Maps.newHashMap();
        // One timestamp is taken for the whole batch, so every delete event from this call carries
        // the same time.
        String currentTimestamp = PubUtils.getInstance().getCurrentTimestamp();
        
        perfLog.startTiming("stage2");
        // Per exchange, lock releases are decided first in the finally block, then per-type work
        // runs. A request whose response throws is skipped by the continue, but the finally block
        // still runs first, so a lock release can still be queued for it.
        for (IServiceExchange br : exchanges) {
            IRequestType type = br.getRequest().getRequestType();
            IServiceResponse sr = null;
            final Exception[] exceptionHolder = new Exception[1];
            IServiceRequest release;
            LockParams lp;
            try {
                sr = br.getResponse();
            }
            catch (Exception e) {
                exceptionHolder[0] = e;
                // failed requests only get their locks released
                continue;
            }
            finally {

                // Update: a failure with ConflictException or PreconditionFailedException queues a
                // release on the request URI; a success whose "hadLock" is false queues a release
                // of the Lock from the response. Other failures, and successes with hadLock true
                // or missing, leave the lock alone.
                if (type == IArtifactService.UPDATE.getRequestType()) {
                    ArtifactParams sp = (ArtifactParams) br.getRequest().getParameters();
                    if (sr == null) {

                        if (exceptionHolder[0] instanceof ConflictException || exceptionHolder[0] instanceof PreconditionFailedException) {
                            //Release the lock, in case we added it
                            lp = (LockParams) sp.copy(new LockParams());
                            lp.setPermissionCheck(false);
                            lp.setResourceURI(sp.getURI());
                            lp.setIfMatches(null);

                            release = ILockService.RELEASE.create(lp);
                            releases.add(release);
                        }
                    }
                    else {
                        if (Boolean.FALSE.equals(sr.getProperty("hadLock"))) {
                            // the update created a lock for us, so now we remove it
                            lp = ((LockParams) sp.copy(new LockParams())).setLock((Lock) sr.getAdapter(Lock.class)).setIfMatches(null);
                            release = ILockService.RELEASE.create(lp);
                            releases.add(release);
                        }
                    }
                }
                else if (type == IArtifactService.DELETE.getRequestType() && sr != null) {
                    // release the lock taken for the delete
                    ArtifactParams sp = (ArtifactParams) br.getRequest().getParameters();
                    lp = (LockParams) sp.copy(new LockParams());
                    lp.setPermissionCheck(false);
                    lp.setResourceURI(sp.getURI());
                    lp.setIfMatches(null);
                    if(sp.internalGetParameter("wrapper")!=null) {
                        lp.setResourceURI((String) sp.internalGetParameter("wrapper"));
                    }
                    release = ILockService.RELEASE.create(lp);
                    releases.add(release);
                }
            }
            
            // For a create, a bookmark request may be queued. Outside a commit, when the request
            // asks for "needCRresponse", the bookmark request is mapped to the create's response
            // so a property from the bookmark's answer can be copied onto it later.
            if (type == IArtifactService.CREATE.getRequestType()) {
                postProcessCreate(withinCommit, events, br);
                IServiceRequest createBookmark = createBookmarkRequest(withinCommit, br);
                if (createBookmark != null) {
                    createBookmarks.add(createBookmark);
                    if (!withinCommit && Boolean.TRUE.equals(br.getRequest().getParameters().internalGetParameter("needCRresponse"))) {
                        createBookmarksToOriginal.put(createBookmark, br.getResponse());
                    }
                }
            }
            else if (type == IArtifactService.UPDATE.getRequestType()) {
                postProcessUpdate(withinCommit, events, br);
            }
            else if (type == IArtifactService.DELETE.getRequestType()) {
                postProcessDelete(withinCommit, events, br, currentTimestamp);
                // Each delete that reaches this point queues a bookmark delete for its URI,
                // whatever withinCommit is.
                deleteBookmarks.add(deleteBookmarkRequest(withinCommit, br));
            }
            else if (type == IArtifactService.READ.getRequestType() || type == IArtifactService.CHECK.getRequestType()) {
                // READ and CHECK exchanges only have their method property set.
                postProcessReadCheck(br);
            }
        }
        
        // All collected events are posted in one call, before the bulk run of lock releases and
        // bookmark requests.
        perfLog.startTiming("getService");
        ((RRSEventDispatcher) getOSGIService(RRSEventDispatcher.class)).postAllEvents(events);

        perfLog.startTiming("getHandler");
        // A collecting handler is used only when some create response is waiting for a bookmark
        // result, so that the exchanges can be matched back afterward.
        ServiceExchangeHandler handler = createBookmarksToOriginal.isEmpty() ? new ServiceExchangeHandler() : new CollectingServiceExchangeHandler(createBookmarksToOriginal.keySet());
        perfLog.startTiming("bulk");
        // Releases, bookmark creations and bookmark deletions are submitted together as one bulk
        // call, in that concatenated order.
        CoreServices.bulk(params, Iterables.concat(releases, createBookmarks, deleteBookmarks), handler);
        
        // For each collected exchange whose request is a mapped bookmark request, the bookmark
        // response's "crResponse" property is copied onto the original create response.
        if(!createBookmarksToOriginal.isEmpty()) {
            perfLog.startTiming("process");
            Collection<IServiceExchange> xchanges = ((CollectingServiceExchangeHandler)handler).getExchanges();
            for (IServiceExchange x : xchanges) {
                IServiceResponse sr = createBookmarksToOriginal.get(x.getRequest());
                if(sr!=null) {
                    IServiceResponse crResponse = (IServiceResponse) x.getResponse().getProperty("crResponse");
                    ((ServiceResponse) sr).setProperty("crResponse", crResponse);
                }
            }
        }
        perfLog.endTiming();
    }

    /**
     * Creates a request to delete the bookmark pertaining to the given request and response.
     */
    private IServiceRequest deleteBookmarkRequest(boolean withinCommit, IServiceExchange br) {
        // The bookmark delete points at the deleted artifact's request URI and carries a
        // "deleteBookmark" marker parameter.
        BookmarkParams bookmarkParams = (BookmarkParams) br.getRequest().getParameters().copy(new BookmarkParams());
        bookmarkParams.setContentType(HttpContentTypes.RdfXml.getMimeType());
        bookmarkParams.setResourceURL(((ArtifactParams) br.getRequest().getParameters()).getURI());
        bookmarkParams.internalSetParameter("deleteBookmark", "deleteBookmark");
        return IBookmarkService.DELETE.create(bookmarkParams);
    }


    /**
     * Creates a request to bookmark the artifact(s) created in the request/response pair.
     * 
     * @param withinCommit whether this method is being called in the post commit phase
     * @param br The request/response pair encapsulating the creation request
     * 
     * @return The generated service request, or <code>null</code> if no bookmark should be made
     */
    private IServiceRequest createBookmarkRequest(boolean withinCommit, IServiceExchange br) {
        // A bookmark is made only when a target folder is set and either this is the commit phase
        // or the request has no change set; a request whose copied params carry a concept URI gets
        // none.
        ArtifactParams p = (ArtifactParams) br.getRequest().getParameters();
        ChangeSet cs = p.getChangeSet();
        
        String resourceUrl = br.getResponse().getServerPathURI();
        String folderURI = p.getFolderURI();
        
        if ((withinCommit || cs == null) && folderURI != null) {
            BookmarkParams bookmarkParams = (BookmarkParams) br.getRequest().getParameters().copy(new BookmarkParams());
            // skip creating bookmarks when a concept uri is set
            if (bookmarkParams.getConceptUri() != null) {
                return null;
            }

            // check to see if there is a configuration set, if so, convert the concept URI into an artifact URI
            ((IVVCService) getOSGIService(IVVCService.class)).convertConceptUriForBookmark(bookmarkParams);
            bookmarkParams.setChangeSet(null);
            bookmarkParams.setContentType(HttpContentTypes.RdfXml.getMimeType());
            bookmarkParams.setParentFolder(folderURI);
            bookmarkParams.setResourceURL(resourceUrl);
            bookmarkParams.setScope(Scope.PUBLIC);
            
            IServiceRequest createBookmark = IBookmarkService.CREATE.create(bookmarkParams);
            return createBookmark;
        }
        
        return null;
    }

    /**
     * Performs the post-processing for the {@link IArtifactService#DELETE} requests.
     * 
     * @param withinCommit
     * @param events
     * @param br
     * @param currentTimestamp 
     */
    private void postProcessDelete(boolean withinCommit, List<RRSEvent> events, IServiceExchange br, String currentTimestamp) {
        // Events are raised only in the commit phase or when the request has no
        // "storageChangeSet", and only if the request sends events. The deleted event names the
        // wrapper when present, else the request URI; a second event lists any "deletedLinks" user
        // data. The response is marked DELETE in every case.
        ArtifactParams sp = (ArtifactParams) br.getRequest().getParameters();
        ChangeSet cs = (ChangeSet) br.getRequest().getParameters().internalGetParameter("storageChangeSet");
        if (withinCommit || cs == null) {
            String projectUrl = sp.getProjectContext();
            if (((ArtifactParams) br.getRequest().getParameters()).isSendEvents()) {
                RRSEvent reqDeletedEvent;
                if (sp.internalGetParameter("wrapper") != null) {
                    reqDeletedEvent= new ReqDeleted((String) sp.internalGetParameter("wrapper"), projectUrl, currentTimestamp, sp.getConfigurationUri());
                }
                else {
                    reqDeletedEvent= new ReqDeleted(sp.getURI(), projectUrl, currentTimestamp, sp.getConfigurationUri());
                }
                events.add(reqDeletedEvent);
                List<String> links = (List<String>) br.getRequest().getParameters().getUserData("deletedLinks");
                if(links!=null && !links.isEmpty()) {
                    RRSEvent linksDeletedEvent = new LinksFromDeletedReqDeleted( projectUrl, sp.getConfigurationUri(), links );
                    events.add(linksDeletedEvent);
                }
            }
        }
        ((ServiceResponse) br.getResponse()).setProperty("method", "DELETE");
    }

    /**
     * Performs the post-processing for the {@link IArtifactService#UPDATE} requests.
     * 
     * @param withinCommit
     * @param events
     * @param br
     */
    private void postProcessUpdate(boolean withinCommit, List<RRSEvent> events, IServiceExchange br) {
        // Same gating as for deletes; the event carries a denormalized copy of the response model,
        // leaving the response's own model untouched. If denormalizing throws, the event goes out
        // with the copy as it stands.
        IServiceResponse sr = br.getResponse();
        ArtifactParams sp = (ArtifactParams) br.getRequest().getParameters();
        ChangeSet cs = (ChangeSet) br.getRequest().getParameters().internalGetParameter("storageChangeSet");
        if (withinCommit || cs == null) {
            String projectUrl = sp.getProjectContext();
            if (((ArtifactParams) br.getRequest().getParameters()).isSendEvents()) {
                Model copy = RRMModel.initialiseRRMModel();
                copy.add((Model) sr.getAdapter(Model.class));

                IAttributeDenormalizerHelper attributeDenormalizerHelper = getOSGIService(IAttributeDenormalizerHelper.class);
                try {
                    attributeDenormalizerHelper.denormalize(sp.getProjectContext(), sp.getConfigurationUri(), copy, true);
                } catch (Exception e) {

                }

                // The changed URI is the concept URI when a new version was created, otherwise the
                // wrapper when present, otherwise the response URI.
                String uriChanged = null;
                if (sp.shouldCreateNewVersion()) {
                    uriChanged = sp.getConceptUri();
                }
                else {
                    // see if is it the wrapper resource
                    String baseURI = (String) sp.internalGetParameter("wrapper");
                    if (baseURI != null) {
                        uriChanged = baseURI;
                    }
                    else {
                        uriChanged = sr.getURI();
                    }
                }
                // Inside this branch isSendEvents() is true, so the flag passed as !isSendEvents()
                // is false here. The previous revision and previous model come from the request's
                // internal parameters.
                ReqUpdated reqUpdatedEvent = 
                    new ReqUpdated(
                            uriChanged, 
                            sp.getConceptUri(), 
                            sr.getServerPathURI(), 
                            copy,
                            (String) sp.internalGetParameter("previousRevisionUri"),
                            (Model) sp.internalGetParameter("previousmodel"),
                            !sp.isSendEvents(),
                            projectUrl,
                            sr.getLastModifiedUser(),
                            sr.getLastModifiedTime(),
                            sp.getConfigurationUri() );
                // A String "originatorBinding" user data value is recorded as the event
                // originator; a value of any other type is ignored.
                Object data = sp.getUserData("originatorBinding");
                if(data instanceof String) {
                    reqUpdatedEvent.setOriginator((String)data);
                }
                events.add(reqUpdatedEvent);
            }
        }
        ((ServiceResponse) sr).setProperty("method", "PUT");
    }


    /**
     * Performs the post-processing for the {@link IArtifactService#CREATE} requests.
     * 
     * @param withinCommit
     * @param events
     * @param br
     */
    private void postProcessCreate(boolean withinCommit, List<RRSEvent> events, IServiceExchange br) {
        // Unlike updates and deletes, the created event does not depend on isSendEvents(); that
        // value is passed into the event as its negation. It uses the same commit gating and
        // denormalized copy, and the response is marked POST in every case.
        ChangeSet cs = (ChangeSet) br.getRequest().getParameters().internalGetParameter("storageChangeSet");
        if (withinCommit || cs == null) {
            ArtifactParams sp = (ArtifactParams) br.getRequest().getParameters();
            IServiceResponse sr = br.getResponse();
            String projectUrl = sp.getProjectContext();
            
            Model copy = RRMModel.initialiseRRMModel();
            copy.add((Model) sr.getAdapter(Model.class));

            // denormalize the attributes where possible
            IAttributeDenormalizerHelper attributeDenormalizerHelper = getOSGIService(IAttributeDenormalizerHelper.class);
            try {
                attributeDenormalizerHelper.denormalize(sp.getProjectContext(), sp.getConfigurationUri(), copy, true);
            } catch (Exception e) {
                
            }
            
            ReqCreated reqCreatedEvent = new ReqCreated(sr.getURI(), copy, projectUrl, !sp.isSendEvents(), sr.getLastModifiedUser(), sr.getLastModifiedTime(), sp.getConfigurationUri());
            events.add(reqCreatedEvent);
        }
        ((ServiceResponse) br.getResponse()).setProperty("method", "POST");
    }
    
    private void postProcessReadCheck(IServiceExchange br) {
        ((ServiceResponse) br.getResponse()).setProperty("method", "GET");
    }

    @Override
    public void rollback(StorageParams rollbackParams, IServiceResponse rollbackResponse) {

    }

    /**
     * Registers an adapter factory for ServiceResponse that serves a UIDService.UID from the
     * response's "uid" property; any other adapter type yields null.
     */
    private static void registerAdapters() {
        AdapterManagerFactory.getAdapterManager().registerAdapters(new IAdapterFactory() {
            @SuppressWarnings("rawtypes")
            public Class[] getAdapterList() {
                return new Class [] { UIDService.UID.class };
            }
    
            @SuppressWarnings("rawtypes")
            public Object getAdapter(Object adaptableObject, Class adapterType) {
                ServiceResponse r = (ServiceResponse) adaptableObject;
                if (adapterType == UIDService.UID.class) {
                    return r.getProperty("uid");
                }

                return null;
            }
        }, ServiceResponse.class);
    }
    
    /**
     * Registers this service with the common core services instance as a processor for any requests on the core requirements service.
     */
    private void registerRequestResponseProcessors() {
        // Registered as both request and response processor with the core services, and as
        // change-set listener on a storage service so that postCommit is called.
        InternalCoreServices.getInstance().addRequestProcessor(this);
        InternalCoreServices.getInstance().addResponseProcessor(this);
        
        // with JAF enabled, listen to the storage service that is not an RRS service
        boolean JAFapi = Config.getInstance().getJAFEnabled();
        // With JAF enabled, the listener goes on the storage service whose registration has no
        // isRRSService property, chosen by the OSGi filter "(!(isRRSService=*))"; otherwise on the
        // storage service the manager returns.
        if(JAFapi) {
    		IStorageService storageService = (IStorageService) ServiceManager.getService(this, IStorageService.class, "(!(isRRSService=*))");
			storageService.addChangeSetListener(this);
		} else {
	        IStorageService storageService = (IStorageService) ServiceManager.getService(this, IStorageService.class);
	        storageService.addChangeSetListener(this);
        }
    }

	@Override
	public BigInteger getUniqueRequirementID() {
        // Reserves a single number in the resources namespace and returns it, timed under
        // "getUniqueRequirementID".
        PerfLog perfLog = PerfLog.getInstanceForLogger(perfLogger, "getUniqueRequirementID");
        IUIDService uidService = (IUIDService) Activator.getInstance().getService(IUIDService.class);
        BigInteger incrementNextNumber = uidService.getAndIncrementNextNumber(RRCConstants.Service.Resources.getNamespace(), null);
        perfLog.endTiming();
        return incrementNextNumber;
	}

    /**
     * Builds a fresh wrapper artifact model at a placeholder URL made of the front-side URL, the
     * resources service name and "placeholder". The artifact gets the wrapped URI, revision and
     * mime type, then two attribute values resolved from the project type system: ArtifactFormat
     * set to the wrapper-resource format, and Title set to the title, or "" when it is null.
     * Process area and type are added only when given, and any failure is rethrown unchecked.
     */
    private Model createModel(InternalHttpExecutionContext fakeContext, String title, String processArea, String wrappedURI, String wrappedRevision, String wrappedContentType, String ofTypeURI) {
        try {
            Model wrapperResourceModel = RRMWrapperResource.initialiseRRMModel();

            String placeholder = Config.getInstance().getRDMFrontSideURL() + '/' + RRCConstants.Service.Resources.getName() + '/' + "placeholder";
            Resource wrapperResource = wrapperResourceModel.createResource(placeholder, RRMRequirements.artifactType);
            
            wrapperResource.addProperty(RRMWrapperResource.wrappedResourceURI, wrapperResourceModel.createResource(wrappedURI));
            wrapperResource.addProperty(RRMWrapperResource.wrappedResourceRevisionURI, wrapperResourceModel.createResource(wrappedRevision));
            wrapperResource.addProperty(RRMWrapperResource.wrappedResourceMimeType, wrappedContentType);
            
            // add the remaining metadata needed for normalization

            // set the Artifact Format attribute
            IProjectTypeSystemProvider typeSystemProvider = (IProjectTypeSystemProvider) Activator.getInstance().getService(IProjectTypeSystemProvider.class);
            // The type system is looked up for the fake context's project and configuration, so
            // the attribute definitions used are project-scoped.
            IProjectTypeSystem typeSystem = typeSystemProvider.getProjectTypesystem(fakeContext.getProjectContext(), fakeContext.getConfiguration());
            Resource projectScopedArtifactFormatDef = typeSystem.getWellKnownAttributeDefinition(RRMType.WellKnownAttributeDefinition.ArtifactFormat);
            Resource projectScopedArticatFormatsValue = typeSystem.getWellKnownArtifactFormat(RRMType.ArtifactFormats.WrapperResource);

            Resource projectScopedTitleAttrDef = typeSystem.getWellKnownAttributeDefinition(RRMType.WellKnownAttributeDefinition.Title);
            
            // Each attribute value is a blank node linked by hasAttrVal, carrying its definition
            // under hasAttrDef and its value under rdf:value.
            Resource hasAttrValResource = wrapperResourceModel.createResource();
            wrapperResource.addProperty(RRMRequirements.hasAttrVal, hasAttrValResource);
            
            hasAttrValResource.addProperty(RRMRequirements.hasAttrDef, projectScopedArtifactFormatDef);
            hasAttrValResource.addProperty(RDF.value, projectScopedArticatFormatsValue);
            
            hasAttrValResource = wrapperResourceModel.createResource();
            wrapperResource.addProperty(RRMRequirements.hasAttrVal, hasAttrValResource);
            hasAttrValResource.addProperty(RRMRequirements.hasAttrDef, projectScopedTitleAttrDef);
            hasAttrValResource.addProperty(RDF.value, title == null ? "" : title);
            
            // An existing processArea statement is repointed to the new resource rather than given
            // a second value.
            if (processArea != null) {
                Resource processAreaResource = wrapperResourceModel.createResource(processArea);
                if (wrapperResource.hasProperty(RRMOperation.processArea)) {
                    Statement statement = wrapperResource.getProperty(RRMOperation.processArea);
                    statement.changeObject(processAreaResource);
                }
                else {
                    wrapperResource.addProperty(RRMOperation.processArea, processAreaResource);
                }
            }
            
            if (ofTypeURI != null) {
                wrapperResource.addProperty(RRMRequirements.ofType, wrapperResourceModel.createResource(ofTypeURI));                
            }
            
            return wrapperResourceModel;
        }
        catch (Exception e) {
            throw Throwables.propagate(e);
        }
    }
    
    /**
     * Builds a SPARQL SELECT that finds the graph holding the given version through its
     * resourceLocation, then returns each artifact subject in that graph with its created,
     * creator, contributor and modified values, plus its navigation parent when one exists. An
     * artifact lacking any of those four values is not returned. The version URI is written
     * verbatim inside angle brackets.
     */
    private String generateSystemTripleQuery(String versionUri) {
        StringBuilder sb = new StringBuilder();
        
        sb.append("PREFIX dc: <http://purl.org/dc/terms/>\n");
        sb.append("PREFIX rdf: <http://www.w3.org/1999/02/22-rdf-syntax-ns#>\n");
        sb.append("PREFIX rm: <http://www.ibm.com/xmlns/rdm/rdf/>\n");
        sb.append("PREFIX nav: <http://com.ibm.rdm/navigation#>\n");
        sb.append("PREFIX jfs: <http://galbenia.net/xmlns/foundation/1.0/>\n");
        sb.append("SELECT ?subject ?parent ?created ?creator ?contributor ?modified\n");
        sb.append("WHERE {\n");
        sb.append("<"); sb.append(versionUri); sb.append("> jfs:resourceLocation ?g .\n");
        sb.append("GRAPH ?g {\n");

        sb.append("?subject rdf:type rm:Artifact .\n");
        sb.append("?subject dc:created ?created .\n");
        sb.append("?subject dc:creator ?creator .\n");
        sb.append("?subject dc:contributor ?contributor .\n");
        sb.append("?subject dc:modified ?modified .\n");

        sb.append("}\n");
        sb.append("OPTIONAL { ?subject nav:parent ?parent . }\n");
        sb.append("}");
        return sb.toString();
    }
    
    /**
     * Adds the wrapper links to the caller's model in place and returns that same model, with the
     * artifact at the given placeholder URI. Unlike createModel it adds no format or title
     * attributes, and the wrapped URI, revision and mime type are added alongside any values
     * already present.
     */
    private Model updateModel(IDoNothingInterface fakeContext, String processArea, String wrappedURI, String wrappedRevision, String wrappedContentType, Model model, String placeholderUri) {
        try {
            Model wrapperResourceModel = model;

            String placeholder = placeholderUri;
            Resource wrapperResource = wrapperResourceModel.createResource(placeholder, RRMRequirements.artifactType);
            
            wrapperResource.addProperty(RRMWrapperResource.wrappedResourceURI, wrapperResourceModel.createResource(wrappedURI));
            wrapperResource.addProperty(RRMWrapperResource.wrappedResourceRevisionURI, wrapperResourceModel.createResource(wrappedRevision));
            wrapperResource.addProperty(RRMWrapperResource.wrappedResourceMimeType, wrappedContentType);

            if (processArea != null) {
                Resource processAreaResource = wrapperResourceModel.createResource(processArea);
                if (wrapperResource.hasProperty(RRMOperation.processArea)) {
                    Statement statement = wrapperResource.getProperty(RRMOperation.processArea);
                    statement.changeObject(processAreaResource);
                }
                else {
                    wrapperResource.addProperty(RRMOperation.processArea, processAreaResource);
                }
            }
            return wrapperResourceModel;
        }
        catch (Exception e) {
            throw Throwables.propagate(e);
        }
    }

}
