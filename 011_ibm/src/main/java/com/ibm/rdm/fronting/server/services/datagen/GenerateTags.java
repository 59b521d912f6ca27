/*
 * Generates test tags for one component configuration and attaches them to that configuration's
 * resources, returning how long the run took. call() first creates public and then private tags,
 * each only if the ComponentInfo allows it for the current configuration. Each tag is posted
 * through the internal tags service and its URL is mapped into the configuration. The URLs are
 * stored back in the ComponentInfo. The tagging step then reads those stored lists and the
 * already-tagged map from the same ComponentInfo, so it depends on the creation steps or on
 * earlier runs having filled them. Tag-to-resource links are sent as one bulk batch of bookmark
 * updates, and each successful response is committed as a mapping.
 */
package com.ibm.rdm.fronting.server.services.datagen;

import com.google.common.base.Strings;
import com.google.common.collect.Lists;
import com.google.common.collect.Sets;
import com.ibm.rdm.fronting.server.Activator;
import com.ibm.rdm.fronting.server.common.HttpContentTypes;
import com.ibm.rdm.fronting.server.common.globalization.RRSNLS;
import com.ibm.rdm.fronting.server.common.tag.Scope;
import com.ibm.rdm.fronting.server.common.tag.Tag;
import com.ibm.rdm.fronting.server.common.tag.TagUtil;
import com.ibm.rdm.fronting.server.common.tag.TaggedResource;
import com.ibm.rdm.fronting.server.common.tag.TaggedResources;
import com.ibm.rdm.fronting.server.common.util.StreamUtil;
import com.ibm.rdm.fronting.server.core.CoreParams;
import com.ibm.rdm.fronting.server.core.CoreServices;
import com.ibm.rdm.fronting.server.core.IServiceExchange;
import com.ibm.rdm.fronting.server.core.IServiceRequest;
import com.ibm.rdm.fronting.server.core.ServiceParams;
import com.ibm.rdm.fronting.server.core.URIUtil;
import com.ibm.rdm.fronting.server.core.artifacts.ArtifactParams;
import com.ibm.rdm.fronting.server.core.http.RestParams;
import com.ibm.rdm.fronting.server.core.indexing.IIndexingHelper;
import com.ibm.rdm.fronting.server.core.internal.FakeContext;
import com.ibm.rdm.fronting.server.core.internal.IInternalExecutionService;
import com.ibm.rdm.fronting.server.core.nav.BookmarkParams;
import com.ibm.rdm.fronting.server.core.nav.IBookmarkService;
import com.ibm.rdm.fronting.server.services.RRCConstants;
import com.ibm.rdm.fronting.server.services.datagen.nls.Messages;
import com.ibm.rdm.fronting.server.services.tags.internal.TagsServiceInternal;
import com.ibm.rdm.fronting.server.services.vvc.IMappingService;
import com.ibm.rdm.fronting.server.services.vvc.MappingParameters;

import java.io.ByteArrayInputStream;
import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Callable;

import org.apache.commons.lang3.tuple.Pair;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.http.Header;
import org.apache.http.HttpResponse;

/**
 * Meant to run as a task; the result of call() is the elapsed time in milliseconds, boxed as a
 * Long.
 */
public class GenerateTags implements Callable{
    private static final Log logger = LogFactory.getLog(GenerateTags.class);
    /**
     * Shared source of project, component and configuration data, and the store where created tag
     * URLs and tag-to-resource links are recorded.
     */
    ComponentInfo compInfo;
    /**
     * Copied once in the constructor, so every request this instance builds targets the same
     * configuration.
     */
    String currentConfig;
    IMappingService mappingService = (IMappingService) Activator.getInstance().getService(IMappingService.class);
    /**
     * Endpoint every tag-creation POST is addressed to; it is built once per instance from the
     * front-side URL and the tags service name.
     */
    String request = RRCConstants.Service.getRDMFrontSideURL() + "/" + RRCConstants.Service.Tags.getFrontingName();
    
    public GenerateTags(ComponentInfo compInfo){
        this.compInfo = compInfo;
        currentConfig = compInfo.currentConfig;
    }
    @Override
    public Object call() throws Exception{
        long begin = System.currentTimeMillis();
        // Public tags are created before private ones, and both before tagging, because
        // addTagsToResources reads the lists these steps store for the same configuration.
        if(compInfo.canGeneratePublicTags(currentConfig)){
            createPublicTags();
        } 
        if(compInfo.canGeneratePrivateTags(currentConfig)){
            createPrivateTags();
        }
        
        if(compInfo.canAddTagsToResources(currentConfig)){
            addTagsToResources();
        }
        
        return System.currentTimeMillis() - begin;
    }
    private List<String> createPrivateTags(){
        int privateTagCountPerConfig = DatagenCreateTask.componentProperties.privateTagsPerDepth;
        List<String> privateTagList = Lists.newArrayList(); 
    
        CoreParams coreParams = new CoreParams();
        coreParams.setProjectContext(compInfo.projectUrl).setComponent(compInfo.componentUrl).setConfigurationUri(currentConfig);
        
        // The config index is what is left of the configuration title after "config" is removed,
        // so a title of config3 gives 3 in the tag titles.
        String configIndex = compInfo.currentConfigTitle.replace("config", "");
        long begin = System.currentTimeMillis();
        // Tags are numbered from 1 up to and including the configured count per depth, so a count
        // of 0 creates none and still stores an empty list.
        for (int privateIndex = 1; privateIndex <= privateTagCountPerConfig; privateIndex++) {
            String privateTagUrl;
            String title = String.format(RRSNLS.getNLS(Messages.class).privateTag, configIndex, privateIndex);
            // The left value is the created tag's URL from the Location header; the right value is
            // the mapping change set made before the POST.
            Pair<String, String> tagPair = generateTag(title, Scope.PRIVATE);
            privateTagUrl = tagPair.getLeft();
            String mappingUrl = tagPair.getRight();
            // Remove revision from uri
            if (privateTagUrl.contains("?revision")) {
                privateTagUrl = privateTagUrl.substring(0, privateTagUrl.indexOf("?"));
            }
            // The URL is added before the mapping commit, so a tag whose commit fails still ends
            // up in the stored list.
            privateTagList.add(privateTagUrl);

            MappingParameters mapping = new MappingParameters();
            // Concept and version URI are both set to the revision-free tag URL, and the change
            // set is the one the tag was created in.
            mapping.setConceptUri(privateTagUrl).setVersionUri(privateTagUrl);
            mapping.setMappingChangeSet(mappingUrl);
            mapping.setConfigurationUri(currentConfig); 
            mapping.setProjectContext(compInfo.projectUrl);
            mapping.setComponent(compInfo.componentUrl);
            try {
                mappingService.commit(mapping);
            } catch (Exception e) {
            	logger.error("Failed to commit mapping: " + e);
            	// A failed commit only skips the success log line for this tag; the loop goes on
            	// with the next index.
            	continue;
            }
            logger.info(String.format(RRSNLS.getNLS(Messages.class).privateTagLog1, privateTagUrl));

        }
        // Store private tags for later use
        compInfo.addToPrivateTagUrlList(currentConfig, privateTagList);
        logger.info(String.format(RRSNLS.getNLS(Messages.class).privateTagTimer, privateTagCountPerConfig, (System.currentTimeMillis() - begin)));
        // The running total comes from ComponentInfo, so it counts private tags over all
        // configurations recorded so far, not just this one.
        logger.info(String.format(RRSNLS.getNLS(Messages.class).privateTagLog2, compInfo.getPrivateTagCount()));
        return privateTagList;
    }
    private List<String> createPublicTags(){
        
        int publicTagCountPerConfig = DatagenCreateTask.componentProperties.publicTagsPerDepth;
        List<String> publicTagList = Lists.newArrayList(); 
        
        CoreParams coreParams = new CoreParams();
        coreParams.setProjectContext(compInfo.projectUrl).setComponent(compInfo.componentUrl).setConfigurationUri(currentConfig);
        
        
        String configIndex = compInfo.currentConfigTitle.replace("config", "");
        // The root configuration has no number in its title, so "0" is used as its index in public
        // tag titles.
        if (configIndex.equals("root"))
            configIndex = "0";
        long begin = System.currentTimeMillis();
        for (int publicIndex = 1; publicIndex <= publicTagCountPerConfig; publicIndex++) {
            String publicTagUrl;
            String title = String.format(RRSNLS.getNLS(Messages.class).publicTag, configIndex, publicIndex);
            Pair<String, String> tagPair = generateTag(title, Scope.PUBLIC);
            publicTagUrl = tagPair.getLeft();
            String mappingUrl = tagPair.getRight();

            // Remove revision from uri
            if (publicTagUrl.contains("?revision")) {
                publicTagUrl = publicTagUrl.substring(0, publicTagUrl.indexOf("?"));
            }
            publicTagList.add(publicTagUrl);
            MappingParameters mapping = new MappingParameters();
            mapping.setConceptUri(publicTagUrl).setVersionUri(publicTagUrl);
            mapping.setMappingChangeSet(mappingUrl);
            mapping.setConfigurationUri(currentConfig); 
            mapping.setProjectContext(compInfo.projectUrl);
            mapping.setComponent(compInfo.componentUrl);
            try {
                mappingService.commit(mapping);
            } catch (Exception e) {
            	logger.error("Failed to commit mapping: " + e);
            	continue;
            }
            logger.info(String.format(RRSNLS.getNLS(Messages.class).publicTagLog1, publicTagUrl));
        }
        // Stored per configuration so addTagsToResources can find these URLs later.
        compInfo.addToPublicTagUrlList(currentConfig, publicTagList);
        logger.info(String.format(RRSNLS.getNLS(Messages.class).publicTagTimer, publicTagCountPerConfig, (System.currentTimeMillis() - begin)));
        logger.info(String.format(RRSNLS.getNLS(Messages.class).publicTagLog2, compInfo.getPublicTagCount()));
         
        return publicTagList;
    }
    /**
     * Posts one tag through TagsServiceInternal using a fake request context instead of an HTTP
     * round trip. Any exception is printed, and the returned pair then has a null URL.
     */
    private Pair<String, String> generateTag(String title, Scope tagScope){
        Tag tag = new Tag();
        tag.setTitle(title);
        tag.setScope(tagScope);
        String tagUrl = null;
        RestParams restparams = generateRestParams(tag);

        FakeContext context = FakeContext.fakeContext(restparams);
        try{
            TagsServiceInternal tagService = new TagsServiceInternal();
            tagService.doPostInternal(context);

            HttpResponse response = context.getResponse();
            // The new tag's URL is taken only from the first Location header; with no response or
            // no header it stays null.
            if (response != null) {
                Header header = response.getFirstHeader("Location");
                if (header != null) {
                    tagUrl = header.getValue();
                }
            }
        }catch(Exception e){
            e.printStackTrace();
        }
        // The change set is returned even when creation failed, since generateRestParams created
        // it before the POST.
        return Pair.of(tagUrl, restparams.getMappingChangeSet());
    }
    /**
     * Builds a preauthorized RDF/XML POST to the tags endpoint for the current project, component
     * and configuration. It creates a new mapping change set on every call and carries it in the
     * params, and the serialized tag goes in the body.
     */
    private RestParams generateRestParams(Tag tag) {
        RestParams restparams = new RestParams();
        restparams.setProjectContext(this.compInfo.projectUrl);
        restparams.setComponent(this.compInfo.componentUrl);
        restparams.setConfigurationUri(this.currentConfig);
        restparams.setMethod("POST");
        restparams.setURI(request);
        restparams.setURI(URIUtil.parse(request));
        restparams.setContentType("application/rdf+xml");

        restparams.setPreauthorizedUser();

        MappingParameters p = restparams.init(new MappingParameters());
        p.setPreauthorizedUser();
        p.setMappingChangeSetDescription("DATAGEN_CS");
        // Each tag gets its own change set, labelled DATAGEN_CS, and the later mapping commit in
        // the create methods reuses it.
        String vvcChangeSet = mappingService.createMappingChangeSet(p);
        restparams.setMappingChangeSet(vvcChangeSet);

        byte[] contents;
        try {
            // The tag is serialized to RDF and encoded as UTF-8; if the encoding were refused, the
            // params would be returned with no body stream.
            contents = TagUtil.serializeTag(tag).getBytes("UTF-8");
            restparams.setStream(StreamUtil.toStream(contents));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        return restparams;
    }
    
    /**
     * Links tags to resources for the current configuration: it builds the requests, sends them in
     * one bulk call, commits a mapping per successful response, then waits for indexing. Any
     * exception in that block is logged, and the timing line is still written.
     */
    private void addTagsToResources(){
        List<String> resourceUrls = compInfo.getMACurls(currentConfig);
        List<String> privateTagUrls = compInfo.getPrivateTagsForConfig(currentConfig);
        List<String> publicTagUrls = compInfo.getPublicTagsForConfig(currentConfig);
        
        double privateTaggedResourcePercent = (double)DatagenCreateTask.componentProperties.privateTaggedResourcePercent;
        double publicTaggedResourcePercent = (double)DatagenCreateTask.componentProperties.publicTaggedResourcePercent;
        // Either check returns before any request is built, so a missing list for one scope also
        // stops tagging with the other scope.
        if(privateTagUrls.isEmpty() && privateTaggedResourcePercent > 0){
            logger.error("There are no private tags to add to resources.");
            return;
        }
        if(publicTagUrls.isEmpty() && publicTaggedResourcePercent > 0){
            logger.error("There are no public tags to add to resources.");
            return;
        }

        // The percent property is used directly as a multiplier and the product is truncated; for
        // example, 50 resources with 0.25 gives 12 resources to tag.
        int privateTaggedResourceCount = (int) (resourceUrls.size()*privateTaggedResourcePercent);
        int publicTaggedResourceCount = (int) (resourceUrls.size()*publicTaggedResourcePercent);

        long begin = System.currentTimeMillis();
        try {        
            List<IServiceRequest> requestList = Lists.newArrayList();
            
            if(privateTaggedResourceCount > 0){
                logger.info("Generating requests to tag resources with private tags in "+currentConfig);
                // Private requests are generated first. generateTagResourceRequests removes every
                // resource it newly tags from resourceUrls, so the public pass works on what the
                // private pass left over.
                requestList.addAll(generateTagResourceRequests(privateTagUrls, resourceUrls,privateTaggedResourceCount, Scope.PRIVATE));
            }
            if(publicTaggedResourceCount > 0){
                logger.info("Generating requests to tag resources with public tags in "+currentConfig);
                requestList.addAll(generateTagResourceRequests(publicTagUrls, resourceUrls, publicTaggedResourceCount, Scope.PUBLIC));
            }
            
            CoreParams coreParams = new CoreParams();
            coreParams.setProjectContext(compInfo.projectUrl).setComponent(compInfo.componentUrl).setConfigurationUri(currentConfig);
            // All private and public requests go in a single bulk call, and one exchange is
            // returned per request.
            List<IServiceExchange> exList = CoreServices.bulk(coreParams, requestList);
            
            for(IServiceExchange ex : exList){
                if(ex.getError() != null){
                    // A failed exchange is only logged; no mapping is committed for it.
                    logger.warn(ex.getError());
                } else {
                    // The mapping uses the server path of the response and the change set and
                    // description carried in the original request's parameters.
                    String responseUri = ex.getResponse().getServerPathURI();
                    ServiceParams serviceParams = ex.getRequest().getParameters(); 
                    ArtifactParams artyparams = (ArtifactParams) serviceParams.as(ArtifactParams.class);
                    MappingParameters mapping = artyparams.init(new MappingParameters());
                    mapping.setConceptUri(responseUri).setVersionUri(responseUri);
                    mapping.setMappingChangeSet(artyparams.getMappingChangeSet());
                    mapping.setMappingChangeSetDescription(artyparams.getMappingChangeSetDescription());
                    mapping.setConfigurationUri(currentConfig);
                    mapping.setProjectContext(compInfo.projectUrl); 
                    mapping.setComponent(compInfo.componentUrl);
                    try {
                        mappingService.commit(mapping);
                    } catch (Exception e) {
                    	logger.error("Failed to commit mapping: " + e);
                    }
                }
            }
      
            IIndexingHelper indexHelper = (IIndexingHelper) Activator.getInstance().getService(IIndexingHelper.class);
            // Blocks until the indexer has caught up, so the timing logged below includes indexing
            // time.
            indexHelper.waitForIndexing();
        } catch (Exception e) {
            logger.error(RRSNLS.getNLS(Messages.class).artifactError, e);
        }
        logger.info(String.format(RRSNLS.getNLS(Messages.class).tagResourcesTimer, (System.currentTimeMillis() - begin)));

    }
    /**
     * Builds up to num bookmark TAG requests, handing out tags in round-robin order. Resources
     * that carry none of these tags come first; resources already tagged come only when those run
     * short. Each request gets its own change set, each link is recorded in compInfo, and newly
     * tagged resources are removed from resourceList, which is the caller's list.
     */
    private List<IServiceRequest> generateTagResourceRequests(List<String> tagList, List<String> resourceList, int num, Scope scope) throws Exception{
        IInternalExecutionService service = (IInternalExecutionService) Activator.getInstance().getService(IInternalExecutionService.class);
        Map<String, Object> ret = new HashMap<String, Object>();
        List<IServiceRequest> requestList = Lists.newArrayList();
        // Resources already linked to any tag in tagList are gathered so the first pass can give
        // them lower priority.
        Map<String, Set<String>> alreadyTaggedResources = compInfo.getTaggedResourceMap();
        Set<String> pretaggedResources = Sets.newHashSet();
        for(String tag : tagList){
            if(alreadyTaggedResources.containsKey(tag)){
                pretaggedResources.addAll(alreadyTaggedResources.get(tag));
            }
        }
        // A working copy is filtered so the caller's list can be changed safely while the loop
        // runs over the copy.
        List<String> tempCopy = Lists.newArrayList(resourceList);
        tempCopy.removeAll(pretaggedResources);
        // Reuse is needed only when the untagged resources can't reach num on their own; in that
        // case the first loop uses up every untagged resource.
        boolean willReuse = tempCopy.size() < num ? true : false;
        int resourceCount = 0;
        Iterator<String> tagIt = tagList.iterator();
        for(String resource : tempCopy){
            // The tag iterator wraps back to the start when exhausted. With tags [A, B] and
            // resources r1, r2, r3, the pairs are r1:A, r2:B, r3:A. tagList must not be empty, or
            // next() throws.
            String tagUrl = tagIt.hasNext() ? tagIt.next() : null;
            if(Strings.isNullOrEmpty(tagUrl)){
                tagIt = tagList.iterator();
                tagUrl = tagIt.next();
            }
            TaggedResource taggedResource = new TaggedResource();
            taggedResource.setResource(resource);
            TaggedResources taggedResources = new TaggedResources();
            taggedResources.getTaggedResource().add(taggedResource);
            byte[] contentBytes = TagUtil.serializeTaggedResources(taggedResources).getBytes("UTF-8");
            ByteArrayInputStream stream = new ByteArrayInputStream(contentBytes);
            // The concept URI addresses the tag's taggedResources part.
            String requestUrl = tagUrl + "?" + "taggedResources";
            BookmarkParams bParams = new BookmarkParams();
            bParams.setProjectContext(this.compInfo.projectUrl).setComponent(this.compInfo.componentUrl).setConfigurationUri(this.currentConfig);
            bParams.setConceptUri(requestUrl);
            bParams.setContentType(HttpContentTypes.RdfXml.getMimeType());
            bParams.setTags(new String[]{tagUrl});
            bParams.setResourceURL(resource);
            bParams.setScope(scope);
            bParams.setTagAction(BookmarkParams.TagAction.TAG);
            MappingParameters p = bParams.init(new MappingParameters());
            p.setPreauthorizedUser();
            p.setMappingChangeSetDescription("DATAGEN_CS");
            // A fresh change set per request means each tagging can be committed on its own after
            // the bulk call.
            String vvcChangeSet = mappingService.createMappingChangeSet(p);
            bParams.setMappingChangeSet(vvcChangeSet);
                    
            requestList.add(IBookmarkService.UPDATE.create(bParams));
            // Remember which resources carry this tag
            compInfo.addTagToTaggedResourceMap(tagUrl, Sets.newHashSet(resource));
            // Removing the resource here is what keeps the later public pass and the reuse loop
            // below from tagging it again.
            resourceList.remove(resource);
            resourceCount++;
            if(resourceCount == num)
                break;
        }
        // Not enough untagged resources: also tag resources that already carry other tags
        if(willReuse){
            // Only resources that already carried one of these tags are left in resourceList here,
            // because every untagged one was removed in the first loop. The tag iterator carries
            // on from where that loop stopped.
            for(String resource : resourceList){
                String tagUrl = tagIt.hasNext() ? tagIt.next() : null;
                if(Strings.isNullOrEmpty(tagUrl)){
                    tagIt = tagList.iterator();
                    tagUrl = tagIt.next();
                }
                // The map from compInfo is checked to avoid giving a resource a tag it already
                // has.
                Set<String> used = alreadyTaggedResources.get(tagUrl);
                int itCount = 0;
                boolean shouldSkip = false;
                // The loop moves on to the next tag while the resource already has the current
                // one. itCount is checked before each move, so the resource is skipped after
                // tagList.size() moves without finding a free tag.
                while(used != null && used.contains(resource)){
                    if(itCount == tagList.size()){
                        shouldSkip = true;
                        break;
                    }
                    tagUrl = tagIt.hasNext() ? tagIt.next() : null;
                    if(Strings.isNullOrEmpty(tagUrl)){
                        tagIt = tagList.iterator();
                        tagUrl = tagIt.next();
                    }
                    used = alreadyTaggedResources.get(tagUrl);
                    itCount++;
                }
                if(shouldSkip){
                    logger.info(resource+" has all the tags");
                    continue;
                }
                TaggedResource taggedResource = new TaggedResource();
                taggedResource.setResource(resource);
                TaggedResources taggedResources = new TaggedResources();
                taggedResources.getTaggedResource().add(taggedResource);
                byte[] contentBytes = TagUtil.serializeTaggedResources(taggedResources).getBytes("UTF-8");
                ByteArrayInputStream stream = new ByteArrayInputStream(contentBytes);
                String requestUrl = tagUrl + "?" + "taggedResources";
                BookmarkParams bParams = new BookmarkParams();
                bParams.setProjectContext(this.compInfo.projectUrl).setComponent(this.compInfo.componentUrl).setConfigurationUri(this.currentConfig);
                bParams.setConceptUri(requestUrl);
                bParams.setContentType(HttpContentTypes.RdfXml.getMimeType());
                bParams.setTags(new String[]{tagUrl});
                bParams.setResourceURL(resource);
                bParams.setScope(scope);
                bParams.setTagAction(BookmarkParams.TagAction.TAG);
                MappingParameters p = bParams.init(new MappingParameters());
                p.setPreauthorizedUser();
                p.setMappingChangeSetDescription("DATAGEN_CS");
                String vvcChangeSet = mappingService.createMappingChangeSet(p);
                bParams.setMappingChangeSet(vvcChangeSet);
                        
                requestList.add(IBookmarkService.UPDATE.create(bParams));
                // Remember which resources carry this tag
                compInfo.addTagToTaggedResourceMap(tagUrl, Sets.newHashSet(resource));
                // resourceCount goes on from the first loop, so both loops together stop at num.
                // Resources are not removed from resourceList here, since it is the list being
                // iterated.
                resourceCount++;
                if(resourceCount == num)
                    break;

            }
        }
        // A count below num means there were not enough resources left, even counting the ones
        // already tagged; a count that differs from the request list size is logged as well.
        if(resourceCount < num)
            logger.info("Tagging "+resourceCount+" resources. Expected to tag "+num+" . This could be due to some resources already having tags.");
        else if(resourceCount != requestList.size())
            logger.info(requestList.size()+" requests but counted "+resourceCount+" resources");
        else
            logger.info("Tagging "+resourceCount+" resources.");
        return requestList;
    }
}
