/*
 * Applies a type-feed diff between a source project and a target project inside one mapping change
 * set, creating or updating type resources through bulk storage requests. execute opens the change
 * set around executeInMappingChangeSet, then commits it, or rolls it back on any exception.
 * executeInMappingChangeSet walks four change categories in a fixed order. For each one it edits
 * the target feed model or reads the source model, serializes each resource through
 * fixResourceReturnStream and createServiceRequest, and sends one bulk call; the old-to-new URLs
 * from the responses go into the shared uriMapping so that later categories can rewrite their
 * references. Object types also get link preferences and queued secondary updates, and at the end
 * the source project's link constraints are remapped and stored, with the latest last-modified
 * value returned as a response header.
 */
package com.ibm.rdm.fronting.server.services.types.copy.internal;

import com.google.common.base.Optional;
import com.google.common.base.Preconditions;
import com.google.common.base.Throwables;
import com.google.common.collect.Sets;
import com.hp.hpl.jena.datatypes.xsd.XSDDatatype;
import com.hp.hpl.jena.rdf.model.Model;
import com.hp.hpl.jena.rdf.model.RDFNode;
import com.hp.hpl.jena.rdf.model.ResIterator;
import com.hp.hpl.jena.rdf.model.Resource;
import com.hp.hpl.jena.rdf.model.Seq;
import com.hp.hpl.jena.rdf.model.Statement;
import com.hp.hpl.jena.rdf.model.StmtIterator;
import com.hp.hpl.jena.vocabulary.DCTerms;
import com.hp.hpl.jena.vocabulary.RDF;
import com.hp.hpl.jena.vocabulary.XSD;
import com.ibm.rdm.fronting.server.Activator;
import com.ibm.rdm.fronting.server.common.HttpContentTypes;
import com.ibm.rdm.fronting.server.common.diff.IRDFPropertyValueChange;
import com.ibm.rdm.fronting.server.common.jena.core.RRMLinkPreferences;
import com.ibm.rdm.fronting.server.common.jena.core.RRMModel;
import com.ibm.rdm.fronting.server.common.jena.core.RRMType;
import com.ibm.rdm.fronting.server.common.linkConstraints.LinkConstraints;
import com.ibm.rdm.fronting.server.common.linkPreferences.LinkPreferences;
import com.ibm.rdm.fronting.server.common.types.AttributeDefinition;
import com.ibm.rdm.fronting.server.common.types.AttributeType;
import com.ibm.rdm.fronting.server.common.types.LinkType;
import com.ibm.rdm.fronting.server.common.types.ObjectType;
import com.ibm.rdm.fronting.server.common.util.RDFWriterUtil;
import com.ibm.rdm.fronting.server.core.CoreParams;
import com.ibm.rdm.fronting.server.core.CoreServices;
import com.ibm.rdm.fronting.server.core.IServiceExchange;
import com.ibm.rdm.fronting.server.core.IServiceRequest;
import com.ibm.rdm.fronting.server.core.IServiceResponse;
import com.ibm.rdm.fronting.server.core.http.RestParams;
import com.ibm.rdm.fronting.server.core.internal.IInternalExecutionService;
import com.ibm.rdm.fronting.server.core.internal.InternalHttpExecutionContext;
import com.ibm.rdm.fronting.server.core.internal.request.RRSCommandBase;
import com.ibm.rdm.fronting.server.core.jpi.internal.CreateAndMapRequest;
import com.ibm.rdm.fronting.server.core.jpi.internal.UpdateAndMapRequest;
import com.ibm.rdm.fronting.server.core.linkConstraints.ILinkConstraintsService;
import com.ibm.rdm.fronting.server.core.linkConstraints.LinkConstraintsServiceParams;
import com.ibm.rdm.fronting.server.core.linkPreferences.ILinkPreferencesService;
import com.ibm.rdm.fronting.server.core.linkPreferences.LinkPreferencesServiceParams;
import com.ibm.rdm.fronting.server.core.serviceInfo.IRRSResourceMapping;
import com.ibm.rdm.fronting.server.core.storage.StorageParams;
import com.ibm.rdm.fronting.server.services.RRCConstants;
import com.ibm.rdm.fronting.server.services.linkConstraints.LinkConstraintsUtil;
import com.ibm.rdm.fronting.server.services.linkPreferences.command.LinkPreferencesGetRequest;
import com.ibm.rdm.fronting.server.services.projecttemplates.internal.linkfixup.AttributeDefinitionFixer;
import com.ibm.rdm.fronting.server.services.projecttemplates.internal.linkfixup.ObjectTypeResourceFixer;
import com.ibm.rdm.fronting.server.services.projecttemplates.internal.linkfixup.ResourceFixer;
import com.ibm.rdm.fronting.server.services.projecttemplates.internal.linkfixup.TypeFixer;
import com.ibm.rdm.fronting.server.services.types.copy.internal.validation.IAttributeDefinitionResourceChange;
import com.ibm.rdm.fronting.server.services.types.copy.internal.validation.IAttributeTypeResourceChange;
import com.ibm.rdm.fronting.server.services.types.copy.internal.validation.ILinkTypeResourceChange;
import com.ibm.rdm.fronting.server.services.types.copy.internal.validation.IObjectTypeResourceChange;
import com.ibm.rdm.fronting.server.services.types.copy.internal.validation.ITypeFeedResourceChange;
import com.ibm.rdm.fronting.server.services.types.copy.internal.validation.TypeFeedDiffDescriptor;
import com.ibm.rdm.fronting.server.services.types.copy.internal.validation.TypeFeedDiffService;
import com.ibm.rdm.fronting.server.services.types.internal.validation.TypeDiffDescriptor;
import com.ibm.rdm.fronting.server.services.vvc.IConfigurationCacheService;
import com.ibm.rdm.fronting.server.services.vvc.IMappingService;
import com.ibm.rdm.fronting.server.services.vvc.MappingParameters;
import com.ibm.rdm.fronting.server.services.vvc.QueryScopeParameters;
import com.ibm.rdm.fronting.server.services.vvc.storage.VVCStorageTransform;
import com.ibm.rdm.fronting.server.util.Config;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.http.HttpResponse;

/**
 * uriMapping grows as responses arrive, so a second execute on the same instance would start from
 * the mappings left by the first.
 */
public class TypeSystemCopyCommand extends RRSCommandBase {
    private final TypeFeedDiffDescriptor diffDescriptor;
    /**
     * Model of the updated side of the diff. Existing types are edited here in place, looked up by
     * their mapped URIs, and new enum entries are added to it.
     */
    private final Model targetFeedModel;
    /**
     * Model of the original side of the diff. New types are serialized straight from it, and it
     * supplies the current values that property changes are read from.
     */
    private final Model sourceFeedModel;

    /**
     * Keys are URIs from the source side and values are the URIs on this server. Entries are added
     * as bulk responses come back, and they are read by the fixers, by link preference remapping
     * and by the link constraints mapper, so what it holds at any moment depends on the category
     * order below.
     */
    private final Map<String, String> uriMapping; //map entries : <previousurl, newUrl>

    private final static Log log = LogFactory.getLog(TypeSystemCopyCommand.class);

    /**
     * Order matters. Each category is sent in its own bulk call, and its new URLs are in
     * uriMapping before the next category is serialized. So attribute types come before the
     * definitions that use them, and link types come before the object types whose link
     * preferences point at them.
     */
    private static List<Class<? extends ITypeFeedResourceChange>> classList = new LinkedList<Class<? extends ITypeFeedResourceChange>>();

    /**
     * Request parameter carrying the URI a resource had before it was sent; it is read back from
     * each exchange to map that URI to the URI the server assigned.
     */
    private static final String PREVIOUS_URL_PARAMETER = "previousUrl";


    static {
        classList.add(IAttributeTypeResourceChange.class);
        classList.add(IAttributeDefinitionResourceChange.class);
        classList.add(ILinkTypeResourceChange.class);
        classList.add(IObjectTypeResourceChange.class);

    }


    /**
     * Takes both models and the URI map from the descriptor. uriMapping is the map reference the
     * descriptor returns, so entries added during execution go into that map; the debug block only
     * logs the map and the diff.
     */
    protected TypeSystemCopyCommand(InternalHttpExecutionContext context, TypeFeedDiffDescriptor diffDescriptor) {
        super(context);
        this.diffDescriptor = diffDescriptor;
        this.targetFeedModel = diffDescriptor.getUpdatedResource();
        this.sourceFeedModel = diffDescriptor.getOriginalResource();
        this.uriMapping = diffDescriptor.getUriMapping();

        if (log.isDebugEnabled()) {
            log.debug("--------------------------------------");
            log.debug("URI Mapping Details before copy begins");
            log.debug("--------------------------------------");

            for (String k : uriMapping.keySet()) {
                log.debug(k + " -> " + uriMapping.get(k));

            }
            log.debug("--------------------------------------");
            log.debug("Diff to apply");
            log.debug(diffDescriptor);
        }
    }

    @Override
    protected void validate() throws Exception {
        //TODO:  this is a relatively complex validation of a copy.   validate that the diff and all mappings are kosher...
    }

    @Override
    protected void execute() throws Exception {
        //to commit, or rollback, we need to remember what the Mapping transaction is.
 		IMappingService mappingService = (IMappingService) Activator.getInstance().getService(IMappingService.class);

 		// Created before any storage request, so every request below carries this change set id
 		// and all of them are committed or rolled back together.
 		String mappingCS = mappingService.createMappingChangeSet(null);
 		try {
 			// The commit sits inside the try, so a failing commit also leads to a rollback.
 			executeInMappingChangeSet(mappingCS);
 		    MappingParameters mp = new MappingParameters();
 		    mp.setMappingChangeSet(mappingCS);
 		    mappingService.commit(mp);



 		} catch (Exception e) {
			//we need to rollback the mapping change set.
 		    MappingParameters mp = new MappingParameters();
 		    mp.setMappingChangeSet(mappingCS);
 		    mappingService.rollbackMappings(mp);
 		    // Throwables.propagate rethrows unchecked exceptions as they are and wraps checked
 		    // ones in a RuntimeException, so callers see the original failure after the rollback.
 		    throw Throwables.propagate(e);
 		}

    }


    /**
     * Runs the whole copy for one mapping change set. For each category in classList it builds the
     * requests, sends them in one bulk call and maps each previous URL to its new one. It then
     * sends link preference creates and secondary object type updates in two more bulk calls, and
     * after all categories it copies link constraints. latestLastModifiedHeader keeps the greatest
     * last-modified value over all responses.
     */
    private void executeInMappingChangeSet( String mappingCS) throws Exception {
        String latestLastModifiedHeader = null;

        InternalHttpExecutionContext httpContext = (InternalHttpExecutionContext) getContext();
        // Shared by all categories and filled only by fixResourceReturnStream, for object types
        // with preferred module content. SecondaryUpdate equality by resource URI keeps one update
        // per type.
        Set<SecondaryUpdate> secondaryUpdateSet = new HashSet<SecondaryUpdate>();


        for (Class<? extends ITypeFeedResourceChange> clazz : classList) {
            List<IServiceRequest> actions = new ArrayList<IServiceRequest>();
            // getChanges(clazz) yields only the changes of the category currently being processed.
            for (ITypeFeedResourceChange change : diffDescriptor.getChanges(clazz)) {
                TypeDiffDescriptor typeDiff = change.getTypeDiffDescriptor();
                List<IRDFPropertyValueChange> propertyChanges = typeDiff.getChanges(IRDFPropertyValueChange.class);

                String resourceUri = typeDiff.getResourceUri();
                log.debug("Looking at typeDiffs for Type " + resourceUri);
                // No original resource means the type is absent from the target, so it is
                // serialized from the source model and sent as a new concept without a concept
                // URI.
                if (typeDiff.getOriginalResource() == null) {
                    log.debug("Creating new type resource for " + resourceUri);
                    Resource resource = sourceFeedModel.getResource(resourceUri);
                    IServiceRequest request = createServiceRequest(resource, typeDiff, uriMapping, true, secondaryUpdateSet, mappingCS);
                    actions.add(request);
                } else {
                    // The target resource is found through uriMapping, so an existing type needs a
                    // mapping entry for its source URI.
                    Resource targetResource = targetFeedModel.getResource(uriMapping.get(resourceUri));
                    Resource sourceResource = sourceFeedModel.getResource(resourceUri);

                    // An existing type with no property changes produces no request.
                    if (propertyChanges != null && !propertyChanges.isEmpty()) {
                        for (IRDFPropertyValueChange propertyChange : propertyChanges) {

                            if (log.isDebugEnabled()) {
                                log.debug("Type difference found " + propertyChange);
                            }
                            // Current value in the source, or null when the source lacks the
                            // property; the generic branch below treats null as a removal.
                            Statement sourceStmt = sourceResource.getProperty(sourceFeedModel.createProperty(propertyChange.getPropertyUri()));
                            if (propertyChange.getPropertyUri().equals(RRMType.defaultValue.getURI())) {
                                // Default values are blank nodes that wrap an rdf:value, so they
                                // go through setNewDefaultValue rather than a plain object swap.
                                setNewDefaultValue(propertyChange.getTo(), propertyChange.getFrom(), sourceStmt, targetResource);
                            } else if (propertyChange.getPropertyUri().equals(RRMType.enumEntry.getURI())) {
                                Resource valueTypeResource = targetResource.getProperty(RRMType.valueType).getResource();
                                // The datatype of the new entry's rdf:value follows the attribute
                                // type's value type.
                                XSDDatatype datatype = AttributeType.getXSDDatatype(valueTypeResource);

                                Seq enumEntriesSeq = targetResource.getProperty(RRMType.enumEntries).getSeq();
                                // The entry keeps the URI it has in the diff, and uriMapping maps
                                // that URI to itself, so fixers leave references to it unchanged.
                                Resource liResource = targetFeedModel.createResource(propertyChange.getResourceUri())
                                        .addProperty(RDF.type, RRMType.enumEntry)
                                        .addProperty(RRMType.title, propertyChange.getTo());

                                uriMapping.put(propertyChange.getResourceUri(), liResource.getURI());


                                // Finds the first free rdf:_n slot, counting from 1. For example,
                                // with entries at _1 and _2 the loop stops at i = 3, stores the
                                // entry there and, for an xsd:int value type, gives it the value
                                // 2, so integer values stay zero-based and follow slot order.
                                // Other value types take the entry title as the value.
                                for (int i = 1;; i++) {
                                    if (!enumEntriesSeq.hasProperty(RDF.li(i))) {
                                        if (valueTypeResource.getURI().equals(XSD.xint.getURI())) {
                                            liResource.addProperty(RDF.value, String.valueOf(i - 1), datatype);
                                        } else {
                                            liResource.addProperty(RDF.value, propertyChange.getTo(), datatype);
                                        }

                                        enumEntriesSeq.addProperty(RDF.li(i), liResource);
                                        break;
                                    }
                                }
                            } else if ((propertyChange.getPropertyUri().equals(RRMType.range.getURI())) ||
							           (propertyChange.getPropertyUri().equals(RRMType.valueType.getURI()))) {
									continue;
                            } else if (propertyChange.getPropertyUri().equals(RRMType.multiValued.getURI())) {
                                // If switched from multi-valued to single-valued check target for artifact with multiple values
                                boolean  sourceMultiVal = sourceResource.getProperty(RRMType.multiValued).getBoolean();
                                boolean targetMultiVal = targetResource.getProperty(RRMType.multiValued).getBoolean();
                                // multi valued changed from true to false
                                if (!sourceMultiVal && targetMultiVal) {
                                    // Switching to single-valued is applied only when no artifact
                                    // in the target holds several values for this attribute;
                                    // otherwise the target keeps multiValued true.
                                    if (!TypeFeedDiffService.checkForArtifactsWithMultipleValues(httpContext, targetResource.getURI()) ) {
                                        // multi valued attr attributeType switched from true to false and single valued attr might have a default value so set it.
                                        targetResource.getProperty(RRMType.multiValued).changeLiteralObject(false);
                                        // remove previous default value
                                        targetResource.removeAll(RRMType.defaultValue);

                                        // After the old defaults are removed, the source default
                                        // is copied with a null previous value, which makes
                                        // setNewDefaultValue add it rather than change an existing
                                        // one.
                                        if (sourceResource.hasProperty(RRMType.defaultValue)) {
                                            String propertyTo;
                                            sourceStmt = sourceResource.getProperty(RRMType.defaultValue);
                                            // The source value may be a resource, passed on by its
                                            // URI, or a literal, passed on as its lexical string.
                                            if (sourceStmt.getResource().getProperty(RDF.value).getObject().isResource()) {
                                                propertyTo = sourceStmt.getResource().getProperty(RDF.value).getObject().asResource().getURI();
                                            } else {
                                                propertyTo = sourceStmt.getResource().getProperty(RDF.value).getObject().asLiteral().getString();
                                            }

                                            setNewDefaultValue(propertyTo, null, sourceStmt, targetResource);

                                        }
                                    }
                                } else {
                                    // multi valued attr attributeType switched from false to true so set it.
                                    targetResource.getProperty(RRMType.multiValued).changeLiteralObject(true);
                                }

                            } else {
                                // A change on the type itself updates the type's own statement. A
                                // change whose resource URI begins with the type URI belongs to a
                                // sub-resource such as an enum value, which is looked up under its
                                // mapped URI in the target and under its own URI in the source.
                                if (propertyChange.getResourceUri().equals(resourceUri)) {
                                    updateTargetResourceToMatchSourceStatement(targetResource, sourceStmt, propertyChange);

                                } else if (propertyChange.getResourceUri().startsWith(resourceUri)) {
                                    Resource enumValue = targetFeedModel.getResource(uriMapping.get(propertyChange.getResourceUri()));
                                    Resource sourceEnumValue = sourceFeedModel.getResource(propertyChange.getResourceUri());

                                    Statement enumSourceStatement = sourceEnumValue == null ? null : sourceEnumValue.getProperty(sourceFeedModel.createProperty(propertyChange.getPropertyUri()));

                                    updateTargetResourceToMatchSourceStatement(enumValue, enumSourceStatement, propertyChange);
                                }
                            }
                        }

                        // Built after all property changes so that the request serializes the
                        // edited target resource. isNewConcept false makes the request carry the
                        // target URI as its concept URI.
                        IServiceRequest request = createServiceRequest(targetResource, typeDiff, uriMapping, false, secondaryUpdateSet, mappingCS);
                        actions.add(request);


                    }
                }
            }
            // Each bulk call gets fresh CoreParams initialized from the context's parameters.
            CoreParams coreParams = ((CoreParams)httpContext.getParams()).init(new CoreParams());
            List<IServiceExchange> responses = CoreServices.bulk(coreParams, actions);

            for (IServiceExchange ise : responses) {
                latestLastModifiedHeader = getLatestHeader(latestLastModifiedHeader, ise.getResponse().getLastModifiedTime());
            }
            Set<String> referencedLinkTypes = new HashSet<String>();
            //processing responses, collecting any links information we need here...
            for(IServiceExchange response : responses){
                // previousUrl is the source URI for new types and the target URI for edited ones,
                // as set in createServiceRequest.
                String previousUrl=(String)response.getRequest().getParameters().internalGetParameter(PREVIOUS_URL_PARAMETER);
                referencedLinkTypes.add(previousUrl);
            }
            HashMap<String,LinkPreferences> linkPreferencesMap=null;
            // The set is non-empty exactly when this bulk call returned at least one response, so
            // the source project's preferences are read at most once per category.
            if (referencedLinkTypes.size()>0) {
                //fetch the link preferences of the source project
                String projectUri=diffDescriptor.getOriginalResourceUri();
                linkPreferencesMap = getLinkPreferencesForArtifactTypes(referencedLinkTypes, projectUri);
            }


            List<IServiceRequest> linkPrefsCreateActions = new ArrayList<IServiceRequest>();
            for (IServiceExchange response : responses) {

                IServiceResponse res=response.getResponse();


                String previousUrl=(String)response.getRequest().getParameters().internalGetParameter(PREVIOUS_URL_PARAMETER);
                if(previousUrl!=null){
                    StorageParams sp=(StorageParams)response.getRequest().getParameters();
                    String newUrl=sp.getConceptUri();
                    // Edited types carry their concept URI in the params, while new types take the
                    // response URI without its revision query. For example, a response URI ending
                    // in /types/t1?revision=2 yields the URI ending in /types/t1.
                    if(newUrl==null){
                        newUrl=res.getURI().substring(0,res.getURI().indexOf("?revision"));

                    }
                    log.debug("Adding new uri mapping entry "+previousUrl+" -> "+newUrl);
                    // Later categories, link preference remapping, secondary updates and the link
                    // constraints mapper all read this entry.
                    uriMapping.put(previousUrl, newUrl);

                    if(clazz.equals(IObjectTypeResourceChange.class)){

                        //create link prefs only for object types
                        LinkPreferences oldLinkPreferences=linkPreferencesMap.get(previousUrl);
                        LinkPreferences linkPreferences=new LinkPreferences();
                        if(oldLinkPreferences!=null){
                            //make sure new link prefs point at new link types
                            for(String link : oldLinkPreferences.getCanBeObjectOfLinkTypes()){
                                String newLink=uriMapping.get(link);
                                linkPreferences.addCanBeObjectOfLinkTypes(new String[]{newLink});
                            }
                            for(String link : oldLinkPreferences.getCanBeSubjectOfLinkTypes()){
                                String newLink=uriMapping.get(link);
                                linkPreferences.addCanBeSubjectOfLinkTypes(new String[]{newLink});
                            }

                        }
                        // Even when the source has no preferences, an empty preference set
                        // pointing at the new URL is created for each object type.
                        linkPreferences.setArtifactTypeUrl(newUrl);

                        IRRSResourceMapping mapping=RRCConstants.Service.LinkPreferences.getServiceURI();
                        LinkPreferencesServiceParams lpsParams = ((CoreParams)httpContext.getStorageParams()).init(new LinkPreferencesServiceParams());

                        //bind the link prefs to the local project.
                        lpsParams.setProjectContext(diffDescriptor.getResourceUri());

                        lpsParams.setModel(linkPreferences.getModel())
                                .setURI(mapping)
                                .setContentType(HttpContentTypes.RdfXml.getMimeType());
                        // Creates are collected here and sent in one bulk call after all responses
                        // of this category are handled.
                        linkPrefsCreateActions.add(ILinkPreferencesService.CREATE.create(lpsParams));
                    }

                }
            }

            CoreParams linkPrefsParams = ((CoreParams)httpContext.getParams()).init(new CoreParams());
            // Called for every category, including those that queued no creates and so send an
            // empty list.
            List<IServiceExchange> exchanges = CoreServices.bulk(linkPrefsParams, linkPrefsCreateActions);

            for (IServiceExchange ise : exchanges) {
                latestLastModifiedHeader = getLatestHeader(latestLastModifiedHeader, ise.getResponse().getLastModifiedTime());
            }


            // Runs after uriMapping holds this category's new URLs, so the fixers can rewrite
            // references inside the preferred module content. Each object type is rebuilt from its
            // queued resource, given its new URL, and sent as an update of an existing concept.
            List<IServiceRequest> secondaryUpdateActions = new ArrayList<IServiceRequest>();
            for(SecondaryUpdate update : secondaryUpdateSet){
                String newUrl = uriMapping.get(update.resource.getURI());
                ObjectType ot=ObjectType.deserialize(update.resource);
                ot.setUrl(newUrl);
                Resource targetResource = ot.getModel().getResource(newUrl);
                TypeDiffDescriptor typeDiff = update.typeDiff;
                // A fresh empty set is passed so that a secondary update never queues another one.
                IServiceRequest request = createServiceRequest(targetResource, typeDiff, uriMapping, false, new HashSet<SecondaryUpdate>(), mappingCS);
                secondaryUpdateActions.add(request);
            }

            CoreParams secondaryParams = ((CoreParams)httpContext.getParams()).init(new CoreParams());
            exchanges = CoreServices.bulk(secondaryParams, secondaryUpdateActions);

            for (IServiceExchange ise : exchanges) {
                latestLastModifiedHeader = getLatestHeader(latestLastModifiedHeader, ise.getResponse().getLastModifiedTime());
            }

        }

        //copy over the existing link constraints.


        RestParams remoteProjectParams = (RestParams)httpContext.getRestParams();
        // Link constraints are read from the source project under that project's VVC
        // configuration, which is set on the same RestParams before the lookup.
        String sourceProjectURL = diffDescriptor.getOriginalResourceUri();
        remoteProjectParams.setProjectContext(sourceProjectURL);
        String remoteProjectConfiguration = LinkConstraintsUtil.getVVCConfigurationForProject(sourceProjectURL, remoteProjectParams);
        remoteProjectParams.setConfigurationUri(remoteProjectConfiguration);
        Optional<LinkConstraints> remoteLinkConstraints = new LinkConstraintsUtil().getLinkConstraintsForProject(remoteProjectParams);

        if (remoteLinkConstraints.isPresent()){
            // The mapper rewrites the source constraints through uriMapping, which by now holds
            // entries from all four categories.
            LinkConstraintsMapper mapper = new LinkConstraintsMapper(uriMapping, remoteLinkConstraints.get());
            //update with the new mappings from this server.
            LinkConstraints newLinkConstraints = mapper.getMappedConstraints();

            ILinkConstraintsService storage = (ILinkConstraintsService) Activator.getInstance().getService(ILinkConstraintsService.class);

            // Stored under the storage URL plus the link constraints namespace and bound to the
            // current command's project context.
            String requestURI = Config.getInstance().getJFSStorageUrl() + RRCConstants.Service.LinkConstraints.getNamespace();

            LinkConstraintsServiceParams constraintsParams = httpContext.getRestParams().init(new LinkConstraintsServiceParams());
            constraintsParams.setModel(newLinkConstraints.getModel());
            constraintsParams.setContentType(HttpContentTypes.RdfXml.getMimeType());
            constraintsParams.setProjectContext(getContext().getProjectContext());

            IServiceResponse serviceResponse = storage.createLinkConstraints(constraintsParams.setURI(requestURI));
            latestLastModifiedHeader = getLatestHeader(latestLastModifiedHeader, serviceResponse.getLastModifiedTime());

        }

        // Set only when at least one response reported a last-modified time.
        if(latestLastModifiedHeader != null ) {
            context.getResponse().addHeader("X-Last-Modified-XSD", latestLastModifiedHeader);
        }



    }

    /**
     * Applies one property change to a target resource. A null source statement means the source
     * no longer has the property, so every value of it on the target is removed. Otherwise the new
     * value from the change becomes a resource or a plain literal, matching the kind of the source
     * object. It is added when the target lacks the property or the change has no previous value,
     * and otherwise it replaces the object of one existing statement.
     */
    private void updateTargetResourceToMatchSourceStatement(Resource targetResource, Statement sourceStmt, IRDFPropertyValueChange propertyChange) {
        RDFNode replacementObject = null;

        if (sourceStmt != null) {
            if (sourceStmt.getObject().isResource()) {
                replacementObject = targetFeedModel.createResource(propertyChange.getTo());
            } else {
                replacementObject = targetFeedModel.createLiteral(propertyChange.getTo());
            }

            if (!targetResource.hasProperty(targetFeedModel.createProperty(propertyChange.getPropertyUri())) || propertyChange.getFrom() == null) {
                targetResource.addProperty(targetFeedModel.createProperty(propertyChange.getPropertyUri()), replacementObject);
            } else {
                targetResource.getProperty(targetFeedModel.createProperty(propertyChange.getPropertyUri())).changeObject(replacementObject);
            }
        } else {
            targetResource.removeAll(targetFeedModel.createProperty(propertyChange.getPropertyUri()));
        }
    }

    /**
     * Keeps the greater of two last-modified strings and ignores nulls. Ordering is by
     * String.compareTo, so it matches time order only when the values share one fixed format; for
     * example, current "10" and new "9" keep "9", because '9' sorts after '1'.
     */
    private String getLatestHeader(String currentLMH, String newLMH) {
        if (newLMH == null) { return currentLMH; }

        if (currentLMH == null) {
            return newLMH;
        }else if (newLMH.compareTo(currentLMH)>0) {
            return newLMH;
        }else{
            return currentLMH;
        }
    }


    /**
     * Reads the given project's link preferences through an internal GET to the link preferences
     * service on the front-side URL, with resourceContext set to projectUri, reusing the request's
     * correlation id and configuration. The result maps each artifact type URL to its preferences.
     * Link types named in those preferences are added to the caller's referencedLinkTypes, so the
     * caller sees that set changed. A status other than 200 yields an empty map.
     */
    private  HashMap<String, LinkPreferences> getLinkPreferencesForArtifactTypes(Set<String> referencedLinkTypes, String projectUri)
            throws Exception, IOException {
        HashMap<String, LinkPreferences> linkPreferencesMap=new HashMap<String,LinkPreferences>();
        IInternalExecutionService internalExecutionService=(IInternalExecutionService)Activator.getInstance().getService(IInternalExecutionService.class);
        String correlationId = internalExecutionService.getCorrelationIdFromRequest(getContext().getRequest());
        Map<String, String> headers =new HashMap<String, String>();

        String loc = Config.getInstance().getRDMFrontSideURL() + "/" + RRCConstants.Service.LinkPreferences.getName() + "?"
                + "resourceContext" + "=" + projectUri;

        InternalHttpExecutionContext internalContext = internalExecutionService.createCommandContextForGet(null, loc, headers, correlationId, getContext().getConfiguration());
        LinkPreferencesGetRequest getRequest=new LinkPreferencesGetRequest(internalContext, null);
        // call runs the request synchronously; its result is read from the context's response
        // afterwards.
        getRequest.call();
        HttpResponse response = internalContext.getResponse();
        if (response.getStatusLine().getStatusCode() == 200) {
            InputStream content = response.getEntity().getContent();
            // The response body is parsed into a model initialised with the RRM setup.
            Model model = RRMModel.initialiseRRMModel();
            model.read(content, "RDF/XML-ABBREV");

            ResIterator resIterator = model.listResourcesWithProperty(RRMLinkPreferences.artifactType);
            while (resIterator.hasNext()) {
                Resource linkPref = resIterator.next();
                // Only resources that have an artifact type and at least one canBeSubjectOf or
                // canBeObjectOf link are taken.
                if(linkPref.hasProperty(RRMLinkPreferences.canBeSubjectOf)||
                                linkPref.hasProperty(RRMLinkPreferences.canBeObjectOf)){
                    // found a link preference
                    LinkPreferences linkPreferences = LinkPreferences.fromModel(linkPref.getModel(), linkPref.getURI());
                    String artifactTypeUrl = linkPreferences.getArtifactTypeUrl();
                    linkPreferencesMap.put(artifactTypeUrl,linkPreferences);
                    List<String> canBeObjectOfLinkTypes = linkPreferences.getCanBeObjectOfLinkTypes();
                    for (String linkType : canBeObjectOfLinkTypes) {
                        if(!referencedLinkTypes.contains(linkType)){
                            referencedLinkTypes.add(linkType);
                        }
                    }
                    List<String> canBeSubjectOfLinkTypes = linkPreferences.getCanBeSubjectOfLinkTypes();
                    for (String linkType : canBeSubjectOfLinkTypes) {
                        if(!referencedLinkTypes.contains(linkType)){
                            referencedLinkTypes.add(linkType);
                        }
                    }
                }
            }
            return linkPreferencesMap;

        }
        return linkPreferencesMap;
    }

    /**
     * Applies a default value change to targetResource. propertyTo is first swapped for its mapped
     * URI when uriMapping has one. It is then wrapped in a new blank node whose rdf:value is a
     * resource, a literal with the source literal's datatype, or a plain literal, following the
     * shape of the source default. With a previous value and no new one, defaults equal to
     * propertyFrom are removed; with both, one defaultValue statement is pointed at the new blank
     * node; with no previous value, the new default is added.
     */
    private void setNewDefaultValue(String propertyTo, String propertyFrom, Statement sourceStmt, Resource targetResource) {

        RDFNode valueTo = null;

        if (propertyTo != null) {

            if (uriMapping.get(propertyTo) != null) {
                propertyTo = uriMapping.get(propertyTo);
            }
            // sourceStmt is read only here, when there is a new value, and must then be non-null.
            if (sourceStmt.getResource().getProperty(RDF.value).getObject().isResource()) {
                valueTo = targetFeedModel.createResource().addProperty(RDF.value, targetFeedModel.createResource(propertyTo));
            } else if (sourceStmt.getResource().getProperty(RDF.value).getLiteral().getDatatype() != null) {
                valueTo = targetFeedModel.createResource().addProperty(RDF.value, propertyTo,
                        sourceStmt.getResource().getProperty(RDF.value).getLiteral().getDatatype());
            } else {
                valueTo = targetFeedModel.createResource().addProperty(RDF.value, propertyTo);
            }

        }

        if (propertyFrom != null) {
            if (valueTo == null) {
                // Matches are gathered first and removed after the loop, because removing
                // statements while the StmtIterator is open would change the model being iterated.
                Set<Statement> toRemove = Sets.newHashSet();
                //remove the default values whose value matches the previous value
                for (StmtIterator defaults = targetResource.listProperties(RRMType.defaultValue); defaults.hasNext();) {
                    Statement stmt = defaults.next();
                    Statement valueStmt = stmt.getResource().getProperty(RDF.value);
                    String toCompare = null;
                    if (valueStmt.getObject().isResource()) {
                        toCompare = valueStmt.getObject().asResource().getURI();
                    } else if (valueStmt.getObject().isLiteral()) {
                        toCompare = valueStmt.getObject().asLiteral().getString();
                    }
                    if (toCompare != null) {
                        if (toCompare.equals(propertyFrom)) {
                            toRemove.add(stmt);
                            // Both the defaultValue link and the rdf:value statement of its blank
                            // node are removed.
                            toRemove.add(valueStmt);
                        }
                    }
                }
                if (!toRemove.isEmpty()) {
                    for (Statement s : toRemove) {
                        s.remove();
                    }
                    return;
                }
            } else {
                targetResource.getProperty(RRMType.defaultValue).changeObject(valueTo);
            }
        } else {
            // Reaching here with both values null is rejected with a NullPointerException.
            Preconditions.checkNotNull(propertyTo);
            targetResource.addProperty(RRMType.defaultValue, valueTo);
        }

    }


    /**
     * Serializes the fixed resource into a storage request for the target project. previousUrl
     * records the resource's current URI so the response can be mapped, and existing concepts also
     * get their URI as the concept URI. The request kind depends on whether the current version
     * was made in this change set. If it was not, a CreateAndMapRequest writes a new version; if
     * it was, the current version URI is looked up and that version is updated with an
     * UpdateAndMapRequest.
     */
    private IServiceRequest createServiceRequest(Resource resource, TypeDiffDescriptor typeDiff, Map<String, String> uriMapping, boolean isNewConcept, Set<SecondaryUpdate> secondaryUpdateSet, String mappingCS) {
        InputStream stream = fixResourceReturnStream(resource, typeDiff, uriMapping, isNewConcept, secondaryUpdateSet);

        InternalHttpExecutionContext httpContext = (InternalHttpExecutionContext) getContext();
        StorageParams params = httpContext.getStorageParams();
        params.setProjectContext(diffDescriptor.getResourceUri())
        .setStream(stream)
        .setURI(RRCConstants.Service.Types.getServiceURI())
        .setContentType(HttpContentTypes.RdfXml.getMimeType())
        .internalSetParameter(PREVIOUS_URL_PARAMETER, resource.getURI());
        params.setMappingChangeSet(mappingCS);

        if (!isNewConcept) {
            params.setConceptUri(resource.getURI());
        }

        if ( !VVCStorageTransform.wasCurrentVersionCreatedInCurrentChangeset(params)) {
            //new/update type.
            return new CreateAndMapRequest(params);
        }
 		IConfigurationCacheService configurationCacheService = (IConfigurationCacheService) Activator.getInstance().getService(IConfigurationCacheService.class);

 		String curVersion = configurationCacheService.getVersion((CoreParams)params.init(new QueryScopeParameters()));
 		params.setURI( curVersion );
 		return new UpdateAndMapRequest(params);


    }

    /**
     * Copies the resource into its own model according to its type kind, runs a ResourceFixer over
     * it with uriMapping, and returns it as UTF-8 RDF. The resource type URI from the diff picks
     * the deserializer and the fixer. An unmatched kind starts from an empty RRM model, so only
     * what the fixer adds is serialized, and object types with preferred module content are also
     * queued in secondaryUpdateSet.
     */
    private InputStream fixResourceReturnStream(Resource resource, TypeDiffDescriptor typeDiff, Map<String, String> uriMapping, boolean isNewConcept, Set<SecondaryUpdate> secondaryUpdateSet) {
        Model typeModel = null;
        ResourceFixer typeFixer = null;
        SecondaryUpdate update = null;

        switch (RRMType.RmType.findByResourceUri(typeDiff.getResourceTypeUri())) {
            case AttributeDefinition:
                AttributeDefinition attrDef = AttributeDefinition.deserialize(resource);
                typeModel = attrDef.getModel();
                typeFixer = new AttributeDefinitionFixer(diffDescriptor.getResourceUri(), context.getConfiguration(),  new ArrayList<String>(), new ArrayList<String>(uriMapping.keySet()));

                break;
            case AttributeType:
                AttributeType attrType = AttributeType.deserialize(resource);
                typeModel = attrType.getModel();
                typeFixer = new TypeFixer();
                break;
            case LinkType:
                LinkType linkType = LinkType.deserialize(resource);
                typeModel = linkType.getModel();
                typeFixer = new ObjectTypeResourceFixer(diffDescriptor.getResourceUri(), context.getConfiguration(), new ArrayList<String>());
                break;
            case ObjectType:
                ObjectType objType = ObjectType.deserialize(resource);
                typeModel = objType.getModel();
                typeFixer = new ObjectTypeResourceFixer(diffDescriptor.getResourceUri(), context.getConfiguration(), new ArrayList<String>());
                //update
                if(objType.getPreferredModuleContent()!=null){
                    update = new SecondaryUpdate(resource, typeDiff);
                    secondaryUpdateSet.add(update);
                }
                break;
            default:
                //by default start from an empty model.
                typeModel = RRMModel.initialiseRRMModel();
                typeFixer = new TypeFixer();
                break;

        }
        // Rebinds to the copy in typeModel so that the edits below land in the model that is
        // serialized.
        resource = typeModel.getResource(resource.getURI());

        // TypeFixer uses its own overload with an extra true flag and skips the actionId handling.
        if (typeFixer instanceof TypeFixer) {
            typeModel = ((TypeFixer)typeFixer).fixResource(resource.getURI(), typeModel, resource, uriMapping, true);
        } else {
            //CALM link types keep their actionId, all other types get one when missing.
            if (!typeModel.containsResource(RRMType.RmType.LinkType.getResource())
                    || !resource.hasProperty(DCTerms.type) || !String.valueOf(resource.getProperty(DCTerms.type).getObject()).equals("CALM")) {
                // New concepts drop any copied actionId so that the next step gives them a fresh
                // one.
                if (isNewConcept) {
                    resource.removeAll(RRMType.actionId);
                }
                if (!resource.hasProperty(RRMType.actionId)) {
                    // Builds a numeric id from the string hash of a random UUID and flips a
                    // negative hash to positive; for example, a hash of -42 becomes 42.
                    int hashCode = UUID.randomUUID().toString().hashCode();
                    if (hashCode < 0) {
                        hashCode *= -1;
                    }

                    String actionId = String.valueOf(hashCode);
                    resource.addProperty(RRMType.actionId, actionId);
                }

            }
            typeModel = typeFixer.fixResource(resource.getURI(), typeModel, resource, uriMapping);
        }
        // Serialized after the fixer has run, so the stream carries the rewritten URIs.
        InputStream stream=RDFWriterUtil.serializeModelToUTF8Stream(typeModel, resource.getURI());

        return stream;
    }

    /**
     * Queued object type update, sent after the primary requests. Equality and hash use only the
     * resource URI, so a HashSet keeps the first update added for a URI and ignores later ones,
     * even when their typeDiff differs.
     */
    private static class SecondaryUpdate {
        private final Resource resource;
        private final TypeDiffDescriptor typeDiff;

        public SecondaryUpdate(Resource resource, TypeDiffDescriptor typeDiff) {
            this.resource = resource;
            this.typeDiff = typeDiff;
        }

        @Override
        public int hashCode() {
            return resource.getURI().hashCode();
        }

        @Override
        public boolean equals(Object o) {
            if (o == null) {
                return false;
            }
            if (!(o instanceof SecondaryUpdate)) {
                return false;
            }
            SecondaryUpdate other = (SecondaryUpdate)o;
            return resource.getURI().equals(other.resource.getURI());
        }
    }

}
