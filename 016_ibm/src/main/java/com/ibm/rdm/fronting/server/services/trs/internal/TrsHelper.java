/*
 * Static helpers for TRS 2.0: a lazily built, shared Environment holds the looked-up services,
 * fixed and configured flags, RM URL prefixes and system type URIs, and many methods read it
 * through env(). The main path queries a project's artifacts and links with SPARQL, resolves each
 * concept's version in a configuration through the configuration cache, and turns those versions
 * into versioned binding and structure URIs. The result either fills a member list or resets a
 * non-default configuration's selections and logs creation events. TrsOperation and
 * TrsStorageChangeSetWrapper run storage work in retried change sets and apply deferred LDPC
 * updates only after a commit.
 */
package com.ibm.rdm.fronting.server.services.trs.internal;

import com.google.common.collect.Sets;
import com.hp.hpl.jena.rdf.model.Model;
import com.hp.hpl.jena.rdf.model.Resource;
import com.ibm.rdm.fronting.server.Activator;
import com.ibm.rdm.fronting.server.common.OSLCLinkType;
import com.ibm.rdm.fronting.server.common.XmlNamespaces;
import com.ibm.rdm.fronting.server.common.jena.core.OSLCModel;
import com.ibm.rdm.fronting.server.common.jena.core.RRMType;
import com.ibm.rdm.fronting.server.common.log.PerfLog;
import com.ibm.rdm.fronting.server.common.query.Binding;
import com.ibm.rdm.fronting.server.common.query.QueryResults;
import com.ibm.rdm.fronting.server.common.query.Result;
import com.ibm.rdm.fronting.server.core.CoreParams;
import com.ibm.rdm.fronting.server.core.IServiceResponse;
import com.ibm.rdm.fronting.server.core.http.RMRestResponse;
import com.ibm.rdm.fronting.server.core.http.RestParams;
import com.ibm.rdm.fronting.server.core.query.IQueryService;
import com.ibm.rdm.fronting.server.core.query.QueryParams;
import com.ibm.rdm.fronting.server.core.serviceInfo.IRRSResourceMapping;
import com.ibm.rdm.fronting.server.core.serviceInfo.IServiceInfoRegistry;
import com.ibm.rdm.fronting.server.core.storage.ChangeSet;
import com.ibm.rdm.fronting.server.core.storage.ChangeSetReport;
import com.ibm.rdm.fronting.server.core.storage.IStorageService;
import com.ibm.rdm.fronting.server.core.storage.StorageParams;
import com.ibm.rdm.fronting.server.exception.RRSException;
import com.ibm.rdm.fronting.server.rrs.modules.internal.storage.impl.ModuleResourceUris;
import com.ibm.rdm.fronting.server.services.RRCConstants;
import com.ibm.rdm.fronting.server.services.RRCConstants.Service;
import com.ibm.rdm.fronting.server.services.process.IProjectAreaService;
import com.ibm.rdm.fronting.server.services.process.internal.ProjectAreaService;
import com.ibm.rdm.fronting.server.services.trs.ChangeLogEvent;
import com.ibm.rdm.fronting.server.services.trs.ChangeLogEvent.EventType;
import com.ibm.rdm.fronting.server.services.trs.IConfigSelectionsService;
import com.ibm.rdm.fronting.server.services.trs.ITrsChangeLogService;
import com.ibm.rdm.fronting.server.services.trs.ITrsServicesManager;
import com.ibm.rdm.fronting.server.services.trs.IVersionedResourcesService;
import com.ibm.rdm.fronting.server.services.trs.internal.model.TrsLdpcStorage;
import com.ibm.rdm.fronting.server.services.trs.internal.model.TrsLdpcStorage.DeferredUpdates;
import com.ibm.rdm.fronting.server.services.types.IProjectTypeSystem;
import com.ibm.rdm.fronting.server.services.types.IProjectTypeSystemProvider;
import com.ibm.rdm.fronting.server.services.types.internal.ShapeHelper;
import com.ibm.rdm.fronting.server.services.uid.IUIDService;
import com.ibm.rdm.fronting.server.services.vvc.IConfigurationCacheService;
import com.ibm.rdm.fronting.server.services.vvc.IDefaultConfigurationService;
import com.ibm.rdm.fronting.server.util.CharUtil;
import com.ibm.rdm.fronting.server.util.Config;
import com.ibm.rdm.fronting.server.util.RelativeUriHelper;
import com.ibm.team.process.common.IProcessArea;
import com.ibm.team.process.service.IProcessServerService;

import java.math.BigInteger;
import java.net.URI;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Every member is static, and the nested types share the class logger and env().
 */
public class TrsHelper {
    protected static final Log logger = LogFactory.getLog(TrsHelper.class);
    
    /**
     * Lock used by env() so that the Environment is created at most once.
     */
    private static final Object objSync_Env = new Object();
    private static Environment environment = null;
    
    /**
     * Starts true so the first rejected TRS 2.0 call is logged at error level; verifyTrs20Enabled
     * then clears it so later rejections go to trace only.
     */
    private static boolean FLAG_LogTrs20ServiceCheckError = true;
    
    /**
     * Null until isTrsLegacyEnabled first reads the Environment property; after that the cached
     * value is returned and Config is not consulted again.
     */
    private static Boolean isTrsLegacyEnabled = null;
    /**
     * Null until getBaseMembersPerPageMax loads it; setBaseMembersPerPageMax can only change it
     * once it has been loaded.
     */
    private static Integer baseMembersPerPageTotal = null;
    private static final int BASE_MEMBER_PER_PAGE_TOTAL_DEFAULT = 1024;
    private static final PerfLog.Logger trsBaseQueryLogger = PerfLog.getLogger( "trs2.base.collect.query" );
    
    /**
     * Creates the Environment on the first call and returns the same instance afterwards. The
     * constructor looks up every service through the Activator, so the first call must come after
     * those services are registered.
     */
    public static final Environment env(){
        synchronized ( objSync_Env ) {
            if( environment == null ) {
                environment = new Environment();
            }
        }
        return environment;
    }
    
    /**
     * Double-checked lazy read of the legacy property, so the info message is logged at most once;
     * the property is not re-read if Config changes later.
     */
    public static final boolean isTrsLegacyEnabled() {
        if( isTrsLegacyEnabled == null ) {
            synchronized( TrsHelper.class ) {
                if( isTrsLegacyEnabled == null ) {
                    isTrsLegacyEnabled = env().PROP_TRSLegacyEnabled;
                    if( isTrsLegacyEnabled ) {
                        logger.info( "Setting the 'Enable TRS Legacy' flag to true." );;
                    }
                }
            }
        }
    
        return isTrsLegacyEnabled;
    }

    /**
     * Returns the configured maximum number of base members per page and falls back to 1024 when
     * the property is zero or negative; for example, a property of 0 yields 1024, while 500 stays
     * 500.
     */
    public static final int getBaseMembersPerPageMax() {
        if( baseMembersPerPageTotal == null ) {
            synchronized( TrsHelper.class ) {
                if( baseMembersPerPageTotal == null ) {
                    baseMembersPerPageTotal = env().PROP_TRSBaseMembersPerPageMaxSize;
                    if( baseMembersPerPageTotal.intValue() < 1 ) {
                        baseMembersPerPageTotal = BASE_MEMBER_PER_PAGE_TOTAL_DEFAULT;
                    }
                    // Logs the effective value after the fallback has been applied.
                    logger.info( new StringBuilder( "Setting the 'TRS Base Member Page Total' to <" ).append( baseMembersPerPageTotal ).append( ">" ).toString() );
                }
            }
        }
    
        return baseMembersPerPageTotal;
    }
    
    /**
     * Overrides the cached page size at runtime. If getBaseMembersPerPageMax has not run yet, the
     * call changes nothing and the next get reads the property instead. The below-1 fallback of
     * the load path is not applied to this value.
     */
    public static final void setBaseMembersPerPageMax(
            final int      newBaseMembersPerPageTotal ) {
        // The comparison unboxes the cached Integer, so an equal value skips both the log and the
        // assignment.
        if( baseMembersPerPageTotal != null && baseMembersPerPageTotal != newBaseMembersPerPageTotal ) {
            logger.info( new StringBuilder( "Updating the 'TRS Base Member Page Total' from <" ).append( baseMembersPerPageTotal ).append( "> to <" ).append( newBaseMembersPerPageTotal ).append( ">" ).toString() );
            baseMembersPerPageTotal = newBaseMembersPerPageTotal;
        }
    }
    
    /**
     * Guard for TRS 2.0 entry points: it returns normally when the service is enabled and
     * otherwise always throws a forbidden RRSException.
     */
    public static void verifyTrs20Enabled() {
        if( ! env().PROP_TRS20Enabled ) {
            final RRSException      e                                       = RRSException.newForbiddenException( "The TRS 2.0 service is currently disabled. In order to perform the operation, set the 'Enable TRS 2.0 service' advanced property to true, restart the RM application, and run TRS 2.0 full rebase." );
            final String            LOGMESSAGE_AttemptToAccessServiceWhileOff = "Attempt to perform a TRS 2.0 operation when the service is off.";
            // Only the first rejection is logged at error level; the flag is then cleared so
            // repeated calls do not fill the log with errors.
            if( FLAG_LogTrs20ServiceCheckError ) {
                logger.error( LOGMESSAGE_AttemptToAccessServiceWhileOff + "\n(This is the only error in the log. All subsequent errors will be TRACEd.)", e );
                FLAG_LogTrs20ServiceCheckError = false;
            }
            else if( logger.isTraceEnabled() ) logger.trace( LOGMESSAGE_AttemptToAccessServiceWhileOff, e );
            
            throw e;
        }
    }
    
    /**
     * Only null and the empty string count as blank; a whitespace-only string such as " " is not
     * blank here.
     */
    public static boolean isBlank(
            final String    sString ) {
        if( (sString == null) || (0 == sString.length()) ) return true;
        return false;
    }
    
    /**
     * Joins the front-side URL, the service fronting name and each segment with single slashes and
     * adds no trailing slash. For front URL F, fronting name N and the segment "stream", the
     * result is F/N/stream. Segments are appended as given, without encoding.
     */
    public static String buildRmUrl(
            final Service        service,
            final String...      arrsSegments ) {
        StringBuilder   strBuilder  = new StringBuilder( Config.getInstance().getRDMFrontSideURL() );
        strBuilder.append( "/" ).append( service.getFrontingName() );
        
        if( arrsSegments != null && arrsSegments.length > 0 ) {
            for( final String   sSegment : arrsSegments ) {
                strBuilder.append( "/" ).append( sSegment );
            }
        }
        
        return strBuilder.toString();
    }

    /**
     * Same as buildRmUrl plus a trailing slash, e.g. F/N/stream/, which makes the result usable as
     * a prefix so that startsWith checks match only resources under it.
     */
    public static String buildRmUrl_(
            final Service        service,
            final String...      arrsSegments ) {
        return new StringBuilder( buildRmUrl( service, arrsSegments) ).append( "/" ).toString();
    }

    /**
     * Server-relative path "/N/" for fronting name N, without the front-side URL.
     */
    public static String buildPath_(
            final Service        service ) {
        return new StringBuilder( "/" ).append( service.getFrontingName() ).append( "/" ).toString();
    }

    /**
     * Wraps a Jena model in a 200 response with the RDF/XML content type; the model is attached
     * rather than serialized here.
     */
    public static RMRestResponse produceModelResponse( Model model ) {
        RMRestResponse response = new RMRestResponse();
        response.setStatusCode( 200 );
        response.setContentType( "application/rdf+xml" );
        response.setModel( model );
        return( response );
    }

    /**
     * Reads the stored model at url with preauthorized storage params and returns the response as
     * is, so callers must inspect its status or adapters themselves.
     */
    public static IServiceResponse retrieveModel( String url ) {
        StorageParams params = new StorageParams();
        params.setPreauthorizedUser();
        params.setURI( url );
        IServiceResponse response =
            IStorageService.RETRIEVE.execute( params );
        return( response );
    }
    
    /**
     * Uses the same parameters as retrieveModel(String) but runs the storage CHECK operation
     * instead of RETRIEVE.
     */
    public static IServiceResponse checkModel( String url ) {
        StorageParams params = new StorageParams();
        params.setPreauthorizedUser();
        params.setURI( url );
        IServiceResponse response =
            IStorageService.CHECK.execute( params );
        return( response );
    }
    
    /**
     * Builds the storage params from the incoming request params via init and then sets the
     * request URI; unlike the String overload, it does not mark the user as preauthorized.
     */
    public static IServiceResponse retrieveModel( RestParams restParams ) {
        StorageParams params =
            restParams.init( new StorageParams() );
        params.setURI( restParams.getURI() );
        IServiceResponse response =
            IStorageService.RETRIEVE.execute( params );
        return( response );
    }
    
    /**
     * Appends to listConfigMembers the versioned shapes, but only while the fixed
     * PROP_IncludeVersionedShapesToSelections is on. It then adds a versioned binding URI for each
     * resource with a version in the configuration, plus a versioned structure URI for each
     * module. listExtraCreations, when not null, receives the shapes regardless of that property.
     * Neither list is cleared first.
     */
    public static void collectVersionedResourcesInConfiguration(
            final String        sConfigurationUri,
            final List<String>  listConfigMembers,
            final List<String>  listExtraCreations ) {
        final PerfLog           perfQueryLogger         = PerfLog.getInstanceForLogger( trsBaseQueryLogger,
                                                                                        TrsHelper.class,
                                                                                        "collectVersionedResourcesInConfiguration ",
                                                                                        false );
        perfQueryLogger.setShowMemoryUsage( true );
        perfQueryLogger.setMsNonCommsThreshold( -1 );
        if( perfQueryLogger.isEnabled() ) {
            perfQueryLogger.log( "about to query for versioned resources in configuration <%s>", sConfigurationUri );
        }
        
        final Environment               trsEnv                  = env();
        
        if( perfQueryLogger.isEnabled() ) perfQueryLogger.startTimingf( "finished getting versioned shape uris for configuration <%s>", sConfigurationUri );
        // A null shape list means no shapes are added to either list.
        final List<String>          listVersionedShapes = new ShapeHelper().getShapeUrisForAllTypes( sConfigurationUri,
                                                                                                     true );
        if( listVersionedShapes != null ) {
            if( perfQueryLogger.isEnabled() ) perfQueryLogger.startTimingf( "finished adding <%d> versioned shapes for configuration <%s>", listVersionedShapes.size(), sConfigurationUri );
            // PROP_IncludeVersionedShapesToSelections is fixed at false, so shapes never reach
            // listConfigMembers through this branch.
            if( trsEnv.PROP_IncludeVersionedShapesToSelections ) {
                listConfigMembers.addAll( listVersionedShapes );
            }
            
            if( listExtraCreations != null ) listExtraCreations.addAll( listVersionedShapes );
        }
        
        // The project comes from the configuration cache and scopes the query to that project's
        // resource context; a null project leaves the query unrestricted.
        final String     sProjectUri         = trsEnv.SERVICE_ConfigurationCache.findProjectForConfiguration( sConfigurationUri );
        final ResourceVersionsQueryResults  queryResults    = queryVersionedResourcesInConfiguration( trsEnv,
                                                                                                      sConfigurationUri,
                                                                                                      sProjectUri,
                                                                                                      perfQueryLogger );
        // mapVersions maps every queried concept, bound artifact and structure concept to its
        // version in this configuration, or to null; the map itself is null when the query
        // returned no rows.
        Map<String,String>      mapVersions         = queryResults.getConceptVersions();
        Set<String>             setStructureUris    = queryResults.getStructureUris();
        if( mapVersions != null ) {
            for( final Map.Entry<String,String>     entryVersion : mapVersions.entrySet() ) {
                final String    sResourceUri    = entryVersion.getKey();
                final String    sVersionedUri   = entryVersion.getValue();

                // Structure concepts are keys here too, but they are emitted only through their
                // module. Example: a module M with structure concept S gives the entries M→vM and
                // S→vS. Entry M adds its binding and the structure URI built from M and vS, while
                // entry S is skipped here so it is not added a second time.
                if( setStructureUris.contains( sResourceUri ) ) continue;
                
                // A concept without a version in this configuration gets no binding entry, but its
                // structure is still checked below.
                if( sVersionedUri != null ){
                    String sVersionedBindingUri = trsEnv.TRSSERVICE_20VersionedResources.convertVersionUriToVersioned( sVersionedUri );
                    // getBoundArtifactVersion returns the version of the concept's bound artifact
                    // in this configuration, not its URI; when present, it is folded into an
                    // extended binding URI.
                    String sBoundArtifactUri = queryResults.getBoundArtifactVersion( sResourceUri );
                    if( sBoundArtifactUri != null ) {
                      sVersionedBindingUri = trsEnv.TRSSERVICE_20VersionedResources.constructExtendedVersionedBindingUri(sVersionedBindingUri,
                          sBoundArtifactUri );
                    }
                    listConfigMembers.add( sVersionedBindingUri );
                }
                
                // Returns the version of the module's structure concept, or null for non-modules
                // and for structures without a version.
                String sStructureUri = queryResults.getStructureVersion( sResourceUri );
                if( sStructureUri != null ){
                    // The structure URI is built from the module concept and the structure
                    // version, then passed through the same versioned conversion that bindings
                    // get.
                    sStructureUri = trsEnv.TRSSERVICE_20VersionedResources.constructStructureUri(
                                    sResourceUri, sStructureUri );
                    sStructureUri = trsEnv.TRSSERVICE_20VersionedResources.convertVersionUriToVersioned( sStructureUri );
                    listConfigMembers.add( sStructureUri );
                }
            }
        }
        // The logged count is the size of the whole list, including anything the caller had added
        // before this call.
        if( perfQueryLogger.isEnabled() ) {
            perfQueryLogger.log( "added <%d> versioned shape and query resources in configuration <%s>", listConfigMembers.size(), sConfigurationUri );
            perfQueryLogger.endTiming();
        }
    }
    
    /**
     * Publishes every non-default configuration of a project to TRS 2.0 by resetting its
     * selections and logging creation events. Configurations are handled in the collection's
     * order, and each one's binding versions are compared with the default and with all earlier
     * configurations, so a version already seen there gets no second creation event.
     */
    public static void publishProjectBaselines(
            final String        sProjectUri ) {
        final Environment       trsEnv                      = env();
        final String            sDefaultConfigurationUri    = trsEnv.getDefaultProjectConfiguration( sProjectUri );
        final Collection<String>   listConfigurations         = trsEnv.findConfigurationsForProject( sProjectUri );
        
        // Nothing is published without a default configuration, because it seeds the processed
        // list used for duplicate detection.
        if( isBlank( sDefaultConfigurationUri ) ) {
            logger.error( new StringBuilder( "[publishProjectBaselines] Cannot detect the default configuration in project <" ).append( sProjectUri ).append( ">" ).toString() );
            return;
        }
        if( listConfigurations == null ) {
            logger.error( new StringBuilder( "[publishProjectBaselines] Cannot retrieve configurations from project <" ).append( sProjectUri ).append( ">" ).toString() );
            return;
        }
        // A project whose only configuration is the default has nothing to publish; a trace
        // message records this.
        if( (listConfigurations.size() == 1) && listConfigurations.contains( sDefaultConfigurationUri ) ) {
            if( logger.isTraceEnabled() ) logger.trace( new StringBuilder( "[publishProjectBaselines] Project <" ).append( sProjectUri ).append( "> does not have any configurations other than the default one" ).toString() );
            return;
        }
        
        final ArrayList<String>         listConfigurationsProcessed     = new ArrayList<String>();;
        // The default goes in first so that versions it already holds are never announced again by
        // the other configurations.
        listConfigurationsProcessed.add( sDefaultConfigurationUri );
        for( final String       sConfigurationUri : listConfigurations ) {
            if( sDefaultConfigurationUri.equals( sConfigurationUri ) ) continue;
            final String    sSelectionsUri  = trsEnv.SERVICE_ConfigSelections.buildSelectionsUrl( sConfigurationUri );
            // A configuration without a selections URL is skipped and not added to the processed
            // list, so its versions do not suppress events for later configurations.
            if( sSelectionsUri == null ) continue;
            
            publishExistingConfiguration( trsEnv,
                                          sProjectUri,
                                          sConfigurationUri,
                                          sSelectionsUri,
                                          listConfigurationsProcessed );
            // Added only after publishing, so the configuration is never compared against itself.
            listConfigurationsProcessed.add(sConfigurationUri);
        }
    }
    
    /**
     * Publishes one configuration: it builds the member list and the creation events, resets the
     * selections with the members, and then appends all the events to the 2.0 change log in one
     * call. The selections are reset before any event is written.
     */
    private static void publishExistingConfiguration(
            final Environment               trsEnv,
            final String                    sProjectUri,
            final String                    sConfigurationUri,
            final String                    sSelectionsUri,
            final ArrayList<String>         listConfigurationsProcessed ) {
        final PerfLog                       perfQueryLogger         = PerfLog.getInstanceForLogger( trsBaseQueryLogger,
                                                                                                    TrsHelper.class,
                                                                                                    "publishExistingConfiguration",
                                                                                                    false );
        perfQueryLogger.setShowMemoryUsage( true );
        perfQueryLogger.setMsNonCommsThreshold( -1 );
        

        final ArrayList<ChangeLogEvent> listChangeLogEvents = new ArrayList<ChangeLogEvent>();
        final ArrayList<String>         listConfigMembers   = new ArrayList<String>();
        // The configuration and its selections are always announced as created and are always the
        // first two events.
        listChangeLogEvents.add( new ChangeLogEvent( EventType.CREATION, sConfigurationUri ) );
        listChangeLogEvents.add( new ChangeLogEvent( EventType.CREATION, sSelectionsUri ) );
        
        if( perfQueryLogger.isEnabled() ) perfQueryLogger.startTimingf( "finished getting versioned shape uris for configuration <%s>", sConfigurationUri );
        final List<String>          listVersionedShapes = new ShapeHelper().getShapeUrisForAllTypes( sConfigurationUri, true );
        if( listVersionedShapes != null ) {
            if( perfQueryLogger.isEnabled() ) perfQueryLogger.startTimingf( "finished adding <%d> versioned shapes for configuration <%s>", listVersionedShapes.size(), sConfigurationUri );
            if( trsEnv.PROP_IncludeVersionedShapesToSelections ) {
                listConfigMembers.addAll( listVersionedShapes );
            }
            // Every versioned shape gets a creation event, even though with the fixed property
            // none of them is added to the selections members.
            for( final String       sVersionedShapeUri : listVersionedShapes ) {
                listChangeLogEvents.add( new ChangeLogEvent( EventType.CREATION,
                                                             sVersionedShapeUri ) );
            }
        }
        
        final ResourceVersionsQueryResults  queryResults    = queryVersionedResourcesInConfiguration( trsEnv,
                                                                                                      sConfigurationUri,
                                                                                                      sProjectUri,
                                                                                                      perfQueryLogger );
        Map<String,String>      mapVersions         = queryResults.getConceptVersions();
        Set<String>             setStructureUris    = queryResults.getStructureUris();
        if( mapVersions != null ) {
            for( final Map.Entry<String,String>     entryVersion : mapVersions.entrySet() ) {
                final String    sResourceUri    = entryVersion.getKey();
                final String    sVersionedUri   = entryVersion.getValue();
                
                if( setStructureUris.contains( sResourceUri ) ) continue;
                
                if( sVersionedUri != null ){
                    String sVersionedBindingUri = trsEnv.TRSSERVICE_20VersionedResources.convertVersionUriToVersioned( sVersionedUri );
                    String sBoundArtifactUri = queryResults.getBoundArtifactVersion( sResourceUri );
                    if( sBoundArtifactUri != null ) {
                      sVersionedBindingUri = trsEnv.TRSSERVICE_20VersionedResources.constructExtendedVersionedBindingUri(sVersionedBindingUri,
                          sBoundArtifactUri );
                    }
                    listConfigMembers.add( sVersionedBindingUri );
                    
                    // A binding gets a creation event only if the concept's raw version URI
                    // appears in no earlier processed configuration; the member list receives the
                    // binding either way.
                    if( checkIfNotUsedInConfigurations( trsEnv,
                                                        sVersionedUri,
                                                        sResourceUri,
                                                        listConfigurationsProcessed ) ) {
                        listChangeLogEvents.add( new ChangeLogEvent( EventType.CREATION,
                                                                     sVersionedBindingUri ) );
                    }
                }
                
                String sStructureUri = queryResults.getStructureVersion( sResourceUri );
                if( sStructureUri != null ){
                    sStructureUri = trsEnv.TRSSERVICE_20VersionedResources.constructStructureUri(
                                    sResourceUri, sStructureUri );
                    sStructureUri = trsEnv.TRSSERVICE_20VersionedResources.convertVersionUriToVersioned( sStructureUri );
                    listConfigMembers.add( sStructureUri );
                    // Structure URIs always get a creation event and, unlike bindings, are not
                    // checked against earlier configurations.
                    listChangeLogEvents.add( new ChangeLogEvent( EventType.CREATION,
                                                                 sStructureUri ) );
                }
            }
        }
        
        if( perfQueryLogger.isEnabled() ) {
            perfQueryLogger.log( "added <%d> versioned shape and query resources in configuration <%s>", listConfigMembers.size(), sConfigurationUri );
            perfQueryLogger.startTimingf( "finished resetting configuration selections <%s>", sConfigurationUri );
        }
        
        // Resets the selections resource, using listConfigMembers as its new content.
        trsEnv.SERVICE_ConfigSelections.resetSelectionsContent( sSelectionsUri,
                                                                 listConfigMembers );
        if( perfQueryLogger.isEnabled() ) perfQueryLogger.startTimingf( "finished adding change log events for configuration <%s>", sConfigurationUri );
        trsEnv.TRSSERVICE_20ChangeLog.addChangeLogEvents(listChangeLogEvents);
        
        if( perfQueryLogger.isEnabled() ) perfQueryLogger.endTiming();
    }
    
    /**
     * Returns false as soon as any processed configuration resolves the concept to the same
     * version URI, and true otherwise; a null list leaves nothing to compare with and yields true.
     * Example: with processed [D, B1], a concept C at v2 in D gives false, while a version v3
     * found in neither gives true. Each call makes one cache lookup per processed configuration.
     */
    private static boolean checkIfNotUsedInConfigurations(
            final Environment       trsEnv,
            final String            sVersionUri,
            final String            sConceptUri,
            final List<String>      listConfigurationsProcessed ) {
        if( listConfigurationsProcessed == null ) return true;
        
        // A single CoreParams is reused: the concept stays fixed while the configuration changes
        // on each pass.
        CoreParams      coreParams  = new CoreParams();
        coreParams.setConceptUri( sConceptUri );
        
        for( String sConfigurationUri : listConfigurationsProcessed ) {
            coreParams.setConfigurationUri( sConfigurationUri );
            if( sVersionUri.equals( trsEnv.SERVICE_ConfigurationCache.getVersion( coreParams ) ) ) return false;
        }
        
        return true;
    }
    
    /**
     * Runs the artifact-and-link query for the project and collects each concept together with its
     * bound artifact and its structure concept. All of these are then resolved to versions in
     * sConfigurationUri through the configuration cache. The returned holder keeps the
     * bound-artifact and structure maps, the versions map and the set of structure concept URIs.
     */
    private static ResourceVersionsQueryResults queryVersionedResourcesInConfiguration(
            final Environment   trsEnv,
            final String        sConfigurationUri,
            final String        sProjectUri,
            final PerfLog       perfQueryLogger ) {
        if( perfQueryLogger.isEnabled() ) perfQueryLogger.startTimingf( "finished querying results for versioned resources in <%s> configuration", sConfigurationUri );
        
        // listTest gathers every URI whose version must be resolved; a URI seen in several result
        // rows is listed more than once but becomes a single key in the versions map.
        final List<String>          listTest            = new ArrayList<String>();
        final Set<String>           setStructureUris    = new HashSet<String>();
        final Map<String,String>    mapConceptToBoundArtifactUri    = new HashMap<String,String>();
        final Map<String,String>    mapConceptToStructureUri    = new HashMap<String,String>();
        {
            // Selects artifacts, artifact templates and links with optional structure and
            // bound-artifact bindings; types are not included.
            final String                sQuery  = buildAllResourcesQuery( "resource",
                                                                          "moduleStructure",
                                                                          "boundArtifact",
                                                                          true,
                                                                          true, false, sProjectUri );
            final QueryParams           params  = new QueryParams();
            params.setQuery( sQuery );
            params.setProjectContext( sProjectUri );
            params.setPreauthorizedUser();
            params.setEnableQueryTimeout( "false" );
            params.setQueryTimeout( -1 );
            
            final IServiceResponse      response    = IQueryService.QUERY.execute( params );
            final QueryResults          results     = response.getAdapter( QueryResults.class );
            if( perfQueryLogger.isEnabled() ) {
                perfQueryLogger.log( "about to inspect <%d> query results for versioned resources in configuration <%s> ", results.getResults().size(), sConfigurationUri );
                perfQueryLogger.startTimingf( "finished adding versioned shape and query resources in configuration <%s>", sConfigurationUri );
            }
            
            for( final Result      result     : results.getResults() ) {
                final String        sConceptUri     = result.getBindingByName( "resource" ).getUri();
                if( sConceptUri != null ) {
                    listTest.add( sConceptUri );
                    final Binding  bindingBoundArtifact    = result.getBindingByName( "boundArtifact" );
                    if( null != bindingBoundArtifact ) {
                      final String sBoundArtifactUri = bindingBoundArtifact.getUri();
                      // A blank bound artifact URI is treated as no bound artifact.
                      if( !isBlank(sBoundArtifactUri) ) {
                        mapConceptToBoundArtifactUri.put(sConceptUri, sBoundArtifactUri);
                        listTest.add( sBoundArtifactUri );
                      }
                    }
                    final Binding           bindingStructure    = result.getBindingByName( "moduleStructure" );
                    if( bindingStructure != null ) {
                        String   sStructureUri   = bindingStructure.getUri();
                        if( ! isBlank( sStructureUri ) ) {
                            // The bound structure value only signals that the concept is a module;
                            // the URI actually stored is the structure concept derived from the
                            // module URL.
                            sStructureUri   = ModuleResourceUris.getStructureConceptFromModuleUrl( sConceptUri );
                            listTest.add( sStructureUri );
                            mapConceptToStructureUri.put( sConceptUri, sStructureUri );
                            // This set lets callers skip structure concepts in their version
                            // loops, because those are emitted through their module.
                            setStructureUris.add( sStructureUri );
                        }
                    }
                }
            }
        }
        
        Map<String,String>      mapVerionsForConcepts   = null;
        // With no concepts, the versions map stays null, and callers test for null before
        // iterating.
        if( ! listTest.isEmpty() ) {
            mapVerionsForConcepts   = new HashMap<String,String>();
            final CoreParams        coreParamsWConfig   = new CoreParams();
            coreParamsWConfig.setConfigurationUri( sConfigurationUri );
            for( final String       sConceptUri : listTest ) {
                coreParamsWConfig.setConceptUri( sConceptUri );
                final String    sVersionUri = trsEnv.SERVICE_ConfigurationCache.getVersion( coreParamsWConfig );
                // Blank versions are stored as null, so the key stays present and a single null
                // check covers the case of no version in this configuration.
                if( isBlank( sVersionUri ) ) mapVerionsForConcepts.put( sConceptUri, null );
                else mapVerionsForConcepts.put( sConceptUri, sVersionUri );
            }
        }
        
        return new ResourceVersionsQueryResults( mapConceptToBoundArtifactUri, mapConceptToStructureUri, mapVerionsForConcepts, setStructureUris );
    }
    
    /**
     * Builds a SPARQL SELECT over RM resources. With ("resource", "moduleStructure",
     * "boundArtifact", true, true, false, P), it yields SELECT ?resource ?moduleStructure
     * ?boundArtifact WHERE { ?resource jfs:resourceContext <P> . { ?resource rdf:type
     * ?resourceType . VALUES ?resourceType { rm:Artifact rm:ArtifactTemplate rm:Link } plus the
     * two OPTIONAL clauses } }. A blank structure or bound-artifact name drops both its projection
     * and its OPTIONAL clause.
     */
    public static String buildAllResourcesQuery(
            final String        sFieldName_Resource,
            final String        sFieldName_Structure,
            final String        sFieldName_BoundArtifact,
            final boolean       bIncludeArtifacts,
            final boolean       bIncludeLinks,
            final boolean       bIncludeTypes,
            final String        sProjectContext ) {
      final Environment           trsEnv  = env();
      final StringBuilder     sparqlQuery = new StringBuilder();
      boolean                 bNeedUnion  = false;
      sparqlQuery.append(
          "PREFIX rdf: <" + XmlNamespaces.Rdf.getURL() + ">\n" +
          "PREFIX rm: <" + XmlNamespaces.RRS30.getURL() + ">\n" +
          "PREFIX dc: <" + XmlNamespaces.DcTerms.getURL() + ">\n" +
          "PREFIX jfs: <" + XmlNamespaces.Jfs.getURL() + ">\n" +
          "PREFIX owl: <" + XmlNamespaces.OWL.getURL() + ">\n" +
          "SELECT ?" + sFieldName_Resource );
      // Extra variables are projected only when a name is given, matching the OPTIONAL clauses
      // added further down.
      if( !isBlank( sFieldName_Structure ) ) {
          sparqlQuery.append( " ?" + sFieldName_Structure );
      }
      if( !isBlank( sFieldName_BoundArtifact ) ) {
          sparqlQuery.append( " ?" + sFieldName_BoundArtifact );
      }
      sparqlQuery.append( "\n" +
          "WHERE { \n" );
      String  resourceTypes   = "";
      // resourceTypes accumulates the VALUES list; links alone give " rm:Link", and the leading
      // space does no harm inside VALUES.
      if( bIncludeArtifacts ) {
          resourceTypes = "rm:Artifact rm:ArtifactTemplate";
          bNeedUnion = true;
      }
      if( bIncludeLinks ) {
          resourceTypes += " rm:Link";
          bNeedUnion = true;
      }
      // A null project context adds no restriction, so the query then spans all projects.
      if( sProjectContext != null ) {
        sparqlQuery.append("?resource jfs:resourceContext <" + sProjectContext + "> . \n" );
      }
      // With neither artifacts nor links, no type block is written, and a following types block
      // then needs no UNION.
      if( !resourceTypes.isEmpty() ) {
          sparqlQuery.append(
              "{ \n" +
              "?" + sFieldName_Resource + " rdf:type ?resourceType .\n" +
              "VALUES ?resourceType { " + resourceTypes + " }\n" );
          if( !isBlank( sFieldName_Structure ) ) {
              sparqlQuery.append(
                  "OPTIONAL {\n" +
                  "?" + sFieldName_Resource + " rm:structure ?" + sFieldName_Structure + " .\n" +
                  "}\n" );
          }
          if( !isBlank( sFieldName_BoundArtifact ) ) {
            sparqlQuery.append(
                "OPTIONAL {\n" +
                "?" + sFieldName_Resource + " rm:boundArtifact ?" + sFieldName_BoundArtifact + " .\n" +
                "}\n" );
          }
          sparqlQuery.append( "} \n" );
      }
      // The types block is joined by UNION only when an artifact or link block comes before it; it
      // matches resources that are part of the types storage URL.
      if( bIncludeTypes ) {
          if( bNeedUnion ) {
              sparqlQuery.append( "UNION " );
          }
          bNeedUnion = true;
          sparqlQuery.append(
              "{ \n" +
              "?" + sFieldName_Resource + " dc:isPartOf <" + trsEnv.STORAGEURL_Types + "> .\n" +
              "?" + sFieldName_Resource + " rdf:type ?typeType .\n" );
          // Types whose owl:sameAs points at a well-known system type are filtered out, while
          // types with no sameAs pass because of the BOUND test. For example, two system URIs A
          // and B produce FILTER( !( BOUND( ?typeWellKnownUri ) && ?typeWellKnownUri IN ( <A>, <B>
          // ) ) ).
          if( ! trsEnv.systemTypeUris.isEmpty() ) {
              sparqlQuery.append(
                  "OPTIONAL {\n" +
                  "?" + sFieldName_Resource + " owl:sameAs ?typeWellKnownUri .\n" +
                  "}\n" +
                  "FILTER( !( BOUND( ?typeWellKnownUri ) && ?typeWellKnownUri IN (" );
              boolean bFirstFilterItem    = true;
              // A comma goes before every item except the first, so the IN list never ends with a
              // separator.
              for( final Iterator<String> iteratorSystemTypes = trsEnv.systemTypeUris.iterator(); iteratorSystemTypes.hasNext(); ) {
                  if( bFirstFilterItem ) bFirstFilterItem = false;
                  else sparqlQuery.append( "," );
                  sparqlQuery.append( " <" + iteratorSystemTypes.next() + ">" );
              }
              sparqlQuery.append( " ) ) )\n" );
          }
          sparqlQuery.append( "} \n" );
      }
      sparqlQuery.append( "} \n" );
      return sparqlQuery.toString();
    }

    /**
     * Opt-in is decided by the project's configuration management setting; Environment exposes
     * every configuration of such a project.
     */
    public static boolean isProjectOptedIn( final String sProjectUri ) {
        return ProjectAreaService.isCMEnabled( sProjectUri );
    }
    
    /**
     * Loads a type's model with preauthorized params, scoped to the project and the configuration
     * when these are not blank. It returns the resource named typeUrl from that model, or null
     * when the response has no Model adapter.
     */
    public static Resource getTypeResource( String typeUrl, String projectUrl, String configurationUri ) {
        StorageParams sParams = new StorageParams().setPreauthorizedUser();
        if( ! isBlank( projectUrl ) ) sParams.setProjectContext( projectUrl );
        if( ! isBlank( configurationUri ) ) sParams.setConfigurationUri( configurationUri );
        sParams.setURI( typeUrl );
        IServiceResponse    response = IStorageService.RETRIEVE.create( sParams ).execute();
        Model               typeModel = response.getAdapter( Model.class );
        if( typeModel == null )
            return( null );
        return( typeModel.getResource( typeUrl ) );
    }
    
    /**
     * Holds the service references and settings read once at construction; env() shares a single
     * instance, so later Config changes are not picked up by it.
     */
    public static final class Environment {
        public final ITrsServicesManager            SERVICE_TrsServicesManager;
        public final IConfigSelectionsService       SERVICE_ConfigSelections;
        public final IConfigurationCacheService     SERVICE_ConfigurationCache;
        public final IProjectAreaService            SERVICE_ProjectAreaService;
        public final IQueryService SERVICE_Query;
        private final IDefaultConfigurationService  SERVICE_DefaultConfiguration;
        private final IProjectTypeSystemProvider    SERVICE_ProjectTypeSystemProvider;
        private final IProcessServerService         SERVICE_ProcessServerService;
        private final IServiceInfoRegistry           SERVICE_InfoRegistry;
        private final IUIDService                   SERVICE_UID;

        public final ITrsChangeLogService           TRSSERVICE_10ChangeLog;
        public final ITrsChangeLogService           TRSSERVICE_20ChangeLog;
        public final IVersionedResourcesService     TRSSERVICE_20VersionedResources;
        
        public final boolean                        PROP_RemoveUnusedVersionedResources;
        public final boolean                        PROP_DoNotExposeOptOutBaselines             = true; // Fixed value, cannot be switched off
        public final boolean                        PROP_VersionedShapesFromAllStreams;
        public final boolean                        PROP_IncludeVersionedShapesToSelections     = false; // Fixed value, cannot be switched on
        public final boolean                        PROP_ConfigurationSelectionCreateByCopy;
        /**
         * Raw configured value; getBaseMembersPerPageMax replaces values below 1 with the default.
         */
        public final int                            PROP_TRSBaseMembersPerPageMaxSize;
        public final boolean                        PROP_TRSLegacyEnabled;
        public final boolean                        PROP_TRS20Enabled;
        
        /**
         * Service base URLs without a trailing slash; STORAGEURL_Types is the dc:isPartOf target
         * in the types block of the query.
         */
        public final String                         STORAGEURL_Resources;
        public final String                         STORAGEURL_Types;
        public final String                         STORAGEURL_Links;
        /**
         * These prefixes end with a slash, so prefix checks match only resources under the
         * service.
         */
        public final String                         RESOURCEPREFIX_Resources_;
        public final String                         RESOURCEPREFIX_Links_;
        /**
         * Used by isRmStreamOrBaseline to recognise RM stream and baseline configuration URIs.
         */
        private final String                        RESOURCEPREFIX_Cm_Stream_;
        private final String                        RESOURCEPREFIX_Cm_Baseline_;
        
        /**
         * Each resolver turns relative URLs into absolute ones and keeps only results under the
         * resources, types or links service respectively.
         */
        public final UriResolver                    uriResolver_4Resources;
        public final UriResolver                    uriResolver_4Types;
        public final UriResolver                    uriResolver_4Links;

        /**
         * URIs of well-known attribute types, attribute definitions and link types, including the
         * OSLC ones; buildAllResourcesQuery drops types declared sameAs any of them.
         */
        public final Set<String>                    systemTypeUris;
        
        /**
         * Looks up each service through the Activator. The TRS change log and versioned resource
         * services are derived from the services manager, so that manager is fetched first.
         */
        protected Environment() {
            SERVICE_TrsServicesManager          = (ITrsServicesManager) Activator.getInstance().getService( ITrsServicesManager.class );
            SERVICE_ConfigSelections            = (IConfigSelectionsService) Activator.getInstance().getService( IConfigSelectionsService.class );
            SERVICE_ConfigurationCache          = (IConfigurationCacheService) Activator.getInstance().getService( IConfigurationCacheService.class );
            SERVICE_ProjectAreaService          = (IProjectAreaService) Activator.getInstance().getService( IProjectAreaService.class );
            SERVICE_DefaultConfiguration        = (IDefaultConfigurationService) Activator.getInstance().getService( IDefaultConfigurationService.class );
            SERVICE_ProjectTypeSystemProvider   = (IProjectTypeSystemProvider) Activator.getInstance().getService( IProjectTypeSystemProvider.class );
            SERVICE_ProcessServerService        = (IProcessServerService) Activator.getInstance().getService( IProcessServerService.class );
            SERVICE_InfoRegistry                = (IServiceInfoRegistry) Activator.getInstance().getService( IServiceInfoRegistry.class );
            SERVICE_UID                         = (IUIDService) Activator.getInstance().getService( IUIDService.class );
            SERVICE_Query                       = (IQueryService) Activator.getInstance().getService( IQueryService.class );

            TRSSERVICE_10ChangeLog              = SERVICE_TrsServicesManager.trs10ChangeLogService();
            TRSSERVICE_20ChangeLog              = SERVICE_TrsServicesManager.trs20ChangeLogService();
            TRSSERVICE_20VersionedResources     = SERVICE_TrsServicesManager.trs20VersionedResourcesService();
            
            PROP_RemoveUnusedVersionedResources     = Config.getInstance().getRDMTRSVersionedResourceDeleteUnused();
            PROP_VersionedShapesFromAllStreams      = Config.getInstance().getRDMTRSVersionedResourceShapesInAllStreams();
            PROP_ConfigurationSelectionCreateByCopy = Config.getInstance().getRDMTRSConfigurationSelectionCreateByCopy();
            PROP_TRSBaseMembersPerPageMaxSize       = Config.getInstance().getRDMTRSBaseMembersPerPageMaxSize();
            PROP_TRSLegacyEnabled                   = Config.getInstance().getRDMTRSLegacyEnabled();
            PROP_TRS20Enabled                   = Config.getInstance().getRDMTRS20Enabled();

            // The effective TRS settings are written to the log once, when the Environment is
            // built.
            logger.warn( new StringBuilder( "TRS20Enabled is " ).append( (PROP_TRS20Enabled) ? "TRUE" : "FALSE" ).toString() );
            logger.warn( new StringBuilder( "RemoveUnusedVersionedResources is " ).append( (PROP_RemoveUnusedVersionedResources ) ? "TRUE" : "FALSE" ).toString() );
            logger.warn( new StringBuilder( "VersionedShapesFromAllStreams is " ).append( PROP_VersionedShapesFromAllStreams ? "TRUE" : "FALSE" ).toString() );
            logger.warn( new StringBuilder( "DoNotExposeOptOutBaselines is " ).append( PROP_DoNotExposeOptOutBaselines ? "TRUE" : "FALSE" ).toString() );
            logger.warn( new StringBuilder( "IncludeVersionedShapesToSelections is " ).append( PROP_IncludeVersionedShapesToSelections ? "TRUE" : "FALSE" ).toString() );

            STORAGEURL_Resources            = buildRmUrl( RRCConstants.Service.Resources );
            STORAGEURL_Types                = buildRmUrl( RRCConstants.Service.Types );
            STORAGEURL_Links                = buildRmUrl( RRCConstants.Service.Links );
            RESOURCEPREFIX_Resources_       = buildRmUrl_( Service.Resources );
            RESOURCEPREFIX_Links_           = buildRmUrl_( Service.Links );
            RESOURCEPREFIX_Cm_Stream_       = buildRmUrl_( Service.RmConfigurations, "stream" );
            RESOURCEPREFIX_Cm_Baseline_     = buildRmUrl_( Service.RmConfigurations, "baseline" );

            uriResolver_4Resources          = new UriResolver( RelativeUriHelper.getRequirementUrl(), Service.Resources );
            uriResolver_4Types              = new UriResolver( RelativeUriHelper.getTypesUrl(), Service.Types );
            uriResolver_4Links              = new UriResolver( RelativeUriHelper.getLinkUrl(), Service.Links );

            // A concurrent set, filled once here from the enums.
            systemTypeUris                  = Sets.newConcurrentHashSet();
            
            for( final RRMType.WellKnownAttributeType   attributeType    : RRMType.WellKnownAttributeType.values() ) {
                systemTypeUris.add( attributeType.getResource().getURI() );
            }
            for( final RRMType.WellKnownAttributeDefinition   attributeDefinition : RRMType.WellKnownAttributeDefinition.values() ) {
                systemTypeUris.add( attributeDefinition.getResource().getURI() );
            }
            for( final RRMType.WellKnownLinkType    linkType    : RRMType.WellKnownLinkType.values() ) {
                systemTypeUris.add( linkType.getResource().getURI() );
            }
            for( final OSLCLinkType    linkType    : OSLCLinkType.values() ) {
                systemTypeUris.add( linkType.getWellKnownURI() );
            }
        }
        
        /**
         * True only for non-null URIs under the RM stream or baseline prefix, so other
         * configuration kinds are never exposed.
         */
        public boolean isRmStreamOrBaseline(
                final String    sConfigurationUri ) {
            if( sConfigurationUri != null &&
                ( sConfigurationUri.startsWith( RESOURCEPREFIX_Cm_Stream_ ) ||
                  sConfigurationUri.startsWith( RESOURCEPREFIX_Cm_Baseline_ ) ) ) return true;
            else return false;
        }
        
        /**
         * A configuration counts as exposed when it is an RM stream or baseline that belongs to an
         * opted-in project or is the project's default configuration.
         */
        public boolean isTrs20ExposedConfiguration(
                final String    sConfigurationUri,
                final String    sProjectUri ) {
            
            if( ! isRmStreamOrBaseline( sConfigurationUri ) ) return false;

            if( isOptInProjectOrOptOutDefaultStream( sProjectUri, sConfigurationUri ) ) return true;

            if( logger.isTraceEnabled() ) logger.trace( new StringBuilder( "Configuration is excluded from TRS 2.0 processing, <" ).append( sConfigurationUri ).append( ">" ).toString() );
            return false;
        }
        
        /**
         * Performs the same check when only the configuration is known: the project is looked up
         * in the configuration cache, and a configuration with no known project is not exposed.
         */
        public boolean isTrs20ExposedConfiguration(
                final String            sConfigurationUri ) {
            
            if( ! isRmStreamOrBaseline( sConfigurationUri ) ) return false;

            final String    sProjectUri = SERVICE_ConfigurationCache.findProjectForConfiguration( sConfigurationUri );
            
            if( isOptInProjectOrOptOutDefaultStream( sProjectUri, sConfigurationUri ) ) return true;

            if( logger.isTraceEnabled() ) logger.trace( new StringBuilder( "Configuration is excluded from TRS 2.0 processing, <" ).append( sConfigurationUri ).append( ">" ).toString() );
            return false;
        }
        
        public IProjectTypeSystem getProjectTypeSystem(
                final String        projectUrl,
                final String        configuration ) {
            return SERVICE_ProjectTypeSystemProvider.getProjectTypesystem( projectUrl, configuration );
        }
        
        /**
         * Reserves size numbers from the UID counter named by the service's storage name and
         * returns the BigInteger the UID service hands back.
         */
        public BigInteger nextOrderNumber(
                final Service        service,
                final int           size ) {
            BigInteger      order   = SERVICE_UID.getAndIncrementNextNumber(
                            service.getStorageName(), null, size );
            return order;
        }
        
        /**
         * Adds the project's access context to targetResource as an OSLC accessContext property,
         * creating the object resource in the target's own model; nothing is added when the
         * process server returns a null or blank URI.
         */
        public void addAccessContextInfo(
                final Resource  targetResource,
                final String    projectUrl ) {
            IProcessArea projectArea = SERVICE_ProjectAreaService.getProcessArea( projectUrl );
            String projectItemId = projectArea.getItemId().getUuidValue();
            String accUri = SERVICE_ProcessServerService.getAccUriForProject( projectItemId );
            if( !CharUtil.isNullOrBlank( accUri ) ) {
                targetResource.addProperty( OSLCModel.accessContext,
                                            targetResource.getModel().createResource( accUri ) );
            }
        }
        
        /**
         * Delegates to the configuration cache with fixed flags; publishProjectBaselines treats a
         * null result as an error.
         */
        public Collection<String> findConfigurationsForProject(
                final String    sProjectUri ) {
            return SERVICE_ConfigurationCache.findConfigurationsForProject( sProjectUri, true, true, false );
        }
        
        /**
         * Resolves the default configuration through request-style params that carry only the
         * project context.
         */
        public String getDefaultProjectConfiguration(
                final String    sProjectUri ) {
            final RestParams    restParams  = new RestParams();
            restParams.setProjectContext( sProjectUri );
            return SERVICE_DefaultConfiguration.getDefaultProjectConfiguration( restParams );
        }
        
        public IRRSResourceMapping getResourceMapping(
                final String    sResourceUrl ) {
            return SERVICE_InfoRegistry.getResourceMapping( sResourceUrl );
        }
        
        /**
         * sConfigurationUri must be non-null; a null default from the service simply makes the
         * result false.
         */
        public boolean isDefaultConfiguration( 
                final String            sConfigurationUri,
                final String            sProjectUri ) {
            
            final String    sDefaultConfigurationUri    = getDefaultProjectConfiguration( sProjectUri );
            
            return sConfigurationUri.equals( sDefaultConfigurationUri );
        }
        
        /**
         * A null project is never exposed. Because PROP_DoNotExposeOptOutBaselines is fixed at
         * true, the opt-in check always runs.
         */
        private boolean isOptInProjectOrOptOutDefaultStream( final String sProjectUri,
                                                             final String sConfigurationUri ) {
          if( sProjectUri == null ) return false;

          // Every configuration of an opted-in project is exposed
          if( PROP_DoNotExposeOptOutBaselines && isProjectOptedIn( sProjectUri ) ) return true;

          // Skip opt-out baselines and non-default stream
          return isDefaultConfiguration( sConfigurationUri, sProjectUri );
        }
    }

    /**
     * Resolves URLs against a base URI and accepts only results that lie inside one RM service.
     */
    public static class UriResolver {
        private final URI           uriResolving;
        private final String        sServiceUrl;
        
        protected UriResolver(
                final String    sRelativeUri,
                final Service   service ) {
            uriResolving    = URI.create( sRelativeUri );
            sServiceUrl     = buildRmUrl_( service );
        }
        
        /**
         * Returns the absolute form of url when it falls under the service prefix, and null
         * otherwise. For example, with base F/N/, a relative "x" resolves to F/N/x and is
         * returned, while a URL on another service yields null. URI.resolve throws
         * IllegalArgumentException for a string that is not a valid URI.
         */
        public String resolveUri(
                final String    url ) {
            final URI                   resolvedURI     = uriResolving.resolve( url );
            if( resolvedURI != null ) {
                final String            sResolvedURI    = resolvedURI.toString();
                if( sResolvedURI.startsWith( sServiceUrl ) ) return sResolvedURI;
            }
            return null;
        }
    }
    
    /**
     * Retry template: each attempt runs in a fresh change set, and subclasses supply the work and
     * the failure reporting.
     */
    public static abstract class TrsOperation {
        private final int           nMaxRetries;
        
        public TrsOperation(
                final int           nMaxRetries ) {
            this.nMaxRetries = nMaxRetries;
        }
        
        protected abstract void attempt(
                final TrsStorageChangeSetWrapper        changeSetWrapper );
        protected abstract void attemptFailure(
                final int           tryNumber,
                final Exception     e );
        protected abstract void totalFailure( final Exception     e );
        
        /**
         * Runs up to nMaxRetries attempts and stops at the first committed change set. Tries are
         * numbered from 1 because nCurrentTry is incremented in the loop test: with nMaxRetries 3,
         * the tries are 1, 2 and 3, and with 0 or less nothing runs and totalFailure receives
         * null. A commit that returns false without throwing is retried but does not update
         * exceptionLast.
         */
        public boolean execute() {
            boolean     bSuccessful             = false;
            Exception   exceptionLast           = null;
            int         nCurrentTry             = 0;
            while( nCurrentTry++ < nMaxRetries && ! bSuccessful ) {
                TrsStorageChangeSetWrapper      changeSetWrapper    = new TrsStorageChangeSetWrapper();
                try {
                    // Creation, attempt and commit run in this order; an exception from any of
                    // them is reported through attemptFailure, and the loop tries again while
                    // attempts remain.
                    changeSetWrapper.createChangeSet();
                    attempt( changeSetWrapper );
                    bSuccessful = changeSetWrapper.commitChangeSet();
                }
                catch( Exception e ) {
                    exceptionLast   = e;
                    attemptFailure( nCurrentTry, exceptionLast );
                }
                finally {
                    // Rolls back whatever is still open. Any commit has already dropped the change
                    // set, so this acts only when attempt or the commit threw first.
                    changeSetWrapper.rollbackChangeSet();
                }
            }
            if( ! bSuccessful ) {
                totalFailure( exceptionLast );
            }
            
            return bSuccessful;
        }
    }
    
    /**
     * Holds at most one open storage change set, plus the deferred LDPC updates to apply once it
     * commits.
     */
    public static final class TrsStorageChangeSetWrapper {
        private ChangeSet               changeSet           = null;
        private String                  changeStatus        = null;
        private final DeferredUpdates   deferredStorageUpdate   = new DeferredUpdates();
        
        public TrsStorageChangeSetWrapper() {
        }

        public ChangeSet getChangeSet() {
            return changeSet;
        }

        public DeferredUpdates getDeferredStorageUpdate() {
            return deferredStorageUpdate;
        }

        /**
         * Opens a new change set with preauthorized params; a second call while one is open only
         * logs an error and keeps the existing one. The status from any earlier commit is cleared.
         */
        public void createChangeSet() {
            if( changeSet != null ) {
                logger.error(  "Attempt to recreate a TRS change set within an active change set" );
                return;
            }
            final StorageParams         params      = new StorageParams();
            params.setPreauthorizedUser();
            final IServiceResponse      response    = IStorageService.CREATE_CS.execute( params );
            changeSet   = (ChangeSet)response.getAdapter( ChangeSet.class );
            changeStatus    = null;
        }
        
        /**
         * Commits the open change set and records the outcome status. The change set reference is
         * cleared before the status is checked, so a later rollback does nothing whatever the
         * outcome. Deferred storage updates run only when the status is COMMITTED.
         */
        public boolean commitChangeSet() {
            if( changeSet == null ) {
                logger.error(  "Attempt to commit a non existing TRS change set" );
                changeStatus    = null;
                return false;
            }
            final StorageParams         params      = new StorageParams();
            params.setPreauthorizedUser();
            params.setChangeSet( changeSet );
            final IServiceResponse      response    = IStorageService.COMMIT_CS.execute( params );
            final ChangeSetReport       changeSetReport = (ChangeSetReport)response.getAdapter( ChangeSetReport.class );

            changeSet       = null;
            changeStatus    = changeSetReport.getChange().getStatus();

            if( isCommitedSuccessfully() ) {
                TrsLdpcStorage.processDeferredUpdates( deferredStorageUpdate );
                return true;
            }

            return false;
        }
        
        /**
         * Does nothing when no change set is open.
         */
        public void rollbackChangeSet() {
            if( changeSet == null ) return;
            final StorageParams         params      = new StorageParams();
            params.setPreauthorizedUser();
            params.setChangeSet( changeSet );
            IStorageService.ROLLBACK_CS.execute( params );
            
            changeSet       = null;
            changeStatus    = null;
        }
        
        /**
         * Calls equals on the literal, so a null status is handled: the result is false before any
         * commit and after a rollback.
         */
        public boolean isCommitedSuccessfully() {
            return ChangeSet.Outcome.COMMITTED.getLiteral().equals( changeStatus );
        }
    }
    
    /**
     * Holds one configuration's query results, and callers read versions through it.
     */
    private final static class ResourceVersionsQueryResults {
        private final Map<String,String>    mapConceptToBoundArtifacts;
        private final Map<String,String>    mapConceptToStructureUris;
        private final Map<String,String>    mapConceptVersions;
        private final Set<String>           setStructureUris;
        
        protected ResourceVersionsQueryResults(
                final Map<String,String>    mapConceptToBoundArtifacts,
                final Map<String,String>    mapConceptToStructureUris,
                final Map<String,String>    mapConceptVersions,
                final Set<String>           setStructureUris ) {
            this.mapConceptToBoundArtifacts = mapConceptToBoundArtifacts;
            this.mapConceptToStructureUris  = mapConceptToStructureUris;
            this.mapConceptVersions         = mapConceptVersions;
            this.setStructureUris           = setStructureUris;
        }
        
        protected Map<String,String> getConceptVersions() {
            return mapConceptVersions;
        }
        
        protected Set<String> getStructureUris() {
            return setStructureUris;
        }
        
        /**
         * Looks up the concept's bound artifact URI, then that URI's version in the same versions
         * map; the map has that entry because bound artifacts were queried alongside the concepts.
         */
        protected String getBoundArtifactVersion( String conceptUri ) {
            String boundArtifactUri = mapConceptToBoundArtifacts.get( conceptUri );
            if( boundArtifactUri != null )
                return getResourceVersion( boundArtifactUri );
            return( null );
        }
        
        /**
         * Performs the same two-step lookup for a module's structure concept.
         */
        protected String getStructureVersion( String conceptUri ) {
            String structureUri = mapConceptToStructureUris.get( conceptUri );
            if( structureUri != null )
                return getResourceVersion( structureUri );
            return( null );
        }
        
        /**
         * Returns null for URIs absent from the map, for null or blank versions, and when the map
         * itself is null because the query had no results.
         */
        private String getResourceVersion( String conceptUri ) {
            if( mapConceptVersions != null ) {
                final String    sVersionUri = mapConceptVersions.get( conceptUri );
                if( ! isBlank( sVersionUri ) ) return sVersionUri;
            }
            return null;
        }
    }
}
