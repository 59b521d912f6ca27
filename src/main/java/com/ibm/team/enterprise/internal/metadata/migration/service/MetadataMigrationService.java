/*
 * Moves dependency metadata out of an old storage area into a new SCD storage area, one stream at
 * a time. needMigration only checks whether the old area exists. migrate queries every resource
 * that belongs to the old area and groups the resources by stream id. For each stream it converts
 * every resource by its kind (component fragment, component directory or older per-file metadata),
 * collects new URLs per component and volume, and writes the stream directory. It then turns off
 * history on the old area and deletes it, polling if the delete times out. Both entry points call
 * init first, which fills the service fields and builds the OAuth credentials that ResourceUtil
 * uses.
 */
package com.ibm.team.enterprise.internal.metadata.migration.service;

import com.ibm.team.enterprise.internal.metadata.collection.helper.Messages;
import com.ibm.team.enterprise.internal.metadata.resource.ComponentDirectory;
import com.ibm.team.enterprise.internal.metadata.resource.ComponentHelper;
import com.ibm.team.enterprise.internal.metadata.resource.StreamHelper;
import com.ibm.team.enterprise.internal.metadata.scan.RDFComponentFileDirectory;
import com.ibm.team.enterprise.internal.metadata.scan.RDFComponentMetadata;
import com.ibm.team.enterprise.jfs.commons.Config;
import com.ibm.team.enterprise.jfs.commons.OAuthInfo;
import com.ibm.team.enterprise.jfs.commons.ResourceUtil;
import com.ibm.team.enterprise.jfs.commons.storage.Resource;
import com.ibm.team.enterprise.metadata.migration.service.IMetadataMigrationService;
import com.ibm.team.enterprise.rdf.query.common.IDependencyQueryService;
import com.ibm.team.enterprise.rdf.query.common.select.result.Binding;
import com.ibm.team.enterprise.rdf.query.common.select.result.SelectResult;
import com.ibm.team.enterprise.rdf.query.common.select.result.SelectResultFeedParser;
import com.ibm.team.jfs.app.http.JfsHttpException;
import com.ibm.team.jfs.app.oauth.IOAuthImplicitKeyService;
import com.ibm.team.jfs.app.oauth.OAuthAccessToken;
import com.ibm.team.jfs.app.oauth.OAuthConsumerProperties;
import com.ibm.team.jfs.app.oauth.OAuthHelper;
import com.ibm.team.jfs.app.oauth.OAuthRequestToken;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.service.AbstractService;
import com.ibm.team.repository.service.mapping.IJPIMappingService;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.SocketTimeoutException;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import net.oauth.OAuthException;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.http.HttpException;

/**
 * Failures on a single resource or stream are logged and skipped. Failures in the overall flow of
 * migrate become a TeamRepositoryException.
 */
public class MetadataMigrationService extends AbstractService implements IMetadataMigrationService {

    private static final Log logger = LogFactory.getLog(MetadataMigrationService.class);

    /**
     * Set by init on every call to needMigration or migrate, and read by setupOAuth to get the
     * consumer key, secret and request token.
     */
    private IOAuthImplicitKeyService fOAuthImplicitKeyService;

    /**
     * Set by init and used only by gatherStreamResourceMap to run the SELECT query, so migrate
     * must call init before gathering.
     */
    private IDependencyQueryService fDependencyQueryService;

    /**
     * Set by init and handed to each StreamHelper built in migrateStream.
     */
    protected IJPIMappingService fJPIMappingService;

    /**
     * Charset used both to decode stored content and to turn the query result string into bytes
     * for the feed parser.
     */
    private static final String UTF_8 = "UTF-8"; //$NON-NLS-1$

    private static final String NEWLINE = "\n"; //$NON-NLS-1$
    
    /**
     * check if we have a storage area that exists, if so we need to migrate
     */
    public boolean needMigration() {
        // init everything
        OAuthInfo oauthInfo = init();
        // If setupOAuth failed, init returns a fresh OAuthInfo with no consumer or access token
        // set, and the lookup below runs with that.
        ResourceUtil resourceUtil = new ResourceUtil(oauthInfo);
        try {
            // The existence of this named storage area is the only test. A null result means
            // nothing to migrate.
            Resource oldStorageArea = resourceUtil.getStorageArea("team_enterprise_metadata");
            if (oldStorageArea == null){
                return false;
            } else {
                return true;
            }
        }catch(Exception e){
            // Any exception during the lookup is logged at debug level and reported as "no
            // migration needed" rather than thrown.
            logger.debug(e.getMessage());
            return false;
        }
    }
    
    /**
     * migrate all old storage for all streams
     */
    public void migrate() throws TeamRepositoryException {
        // init everything
        OAuthInfo oauthInfo = init();
        // Built the same way as in needMigration, and shared by every stream so all writes use the
        // same credentials.
        ResourceUtil resourceUtil = new ResourceUtil(oauthInfo);
        try {
            Resource oldStorageArea = resourceUtil.getStorageArea("team_enterprise_metadata");
            // The result maps a stream id to the old resource URIs of that stream. Each URI is
            // later split into slug values to decide how it is migrated.
            Map<String, List<String>> streamResourceMap = gatherStreamResourceMap(oldStorageArea.getStorageURI());
            
            Iterator<Map.Entry<String, List<String>>> it = streamResourceMap.entrySet().iterator();
            // One-based counter used only for the progress log, e.g. the second of five streams
            // logs "stream #2 of 5".
            int i = 0;
            int mapSize = streamResourceMap.size();
            while(it.hasNext()){
                i++;
                Map.Entry<String, List<String>> entry = (Map.Entry<String, List<String>>) it.next();
                String streamId = entry.getKey();
                List<String> resources = entry.getValue();
                
                logger.info("migrating metadata for stream #" + i + " of " + mapSize + "("+streamId + ")");
                // migrateStream catches its own exceptions, so one failing stream does not stop
                // the loop over the remaining streams.
                migrateStream(streamId, resources, oldStorageArea, resourceUtil);
            }
            logger.info("Finished migrating streams");
            // turn off history for the old storage area before deleting it
            StringBuffer content = new StringBuffer("<StorageArea xmlns=\"http://galbenia.net/xmlns/foundation/1.0/\" \n" +
            		"      xmlns:rdf=\"http://www.w3.org/1999/02/22-rdf-syntax-ns#\" \n" +
            		"      xmlns:rdfs=\"http://www.w3.org/2000/01/rdf-schema#\" \n" +
            		"      rdf:about=\"\"> \n");
            // History mode is set to none and stored with the put below before the delete. This
            // order is kept so the delete runs on an area without history.
            content.append("<historyMode>none</historyMode> \n");
            content.append("</StorageArea> \n");            
            oldStorageArea.put(content.toString(), "application/rdf+xml");
            //Delete the resource
            try {
                // Only a SocketTimeoutException is handled here. Any other failure of the delete
                // reaches the outer catch and becomes a TeamRepositoryException.
                oldStorageArea.delete();
            } catch (SocketTimeoutException e) {
                logger.warn("time out deleting the storage area");
                // Polls at most 120 times, one minute apart (about two hours), and returns as soon
                // as the lookup no longer finds the area.
                for (int noOfAttempts = 1; noOfAttempts <= 120; noOfAttempts++){
                    Resource deletedStorageArea = resourceUtil.getStorageArea("team_enterprise_metadata");
                    if (deletedStorageArea == null){
                        logger.info("old storage area successfully deleted");
                        return;
                    }
                    logger.info("old storage area is not yet deleted - wait 1 minute");
                    try {
                        Thread.sleep(60000);
                    } catch (InterruptedException ie){
                        logger.debug("Sleep failed", ie); //$NON-NLS-1$
                        // Restores the interrupt flag. Later Thread.sleep calls then throw at
                        // once, so the remaining attempts run without waiting.
                        Thread.currentThread().interrupt();
                    }

                }
                // When all attempts are used up, the method returns normally, with no exception.
                logger.info("old storage area is not yet deleted - exiting. wait till it is deleted");
            }
        } catch (Exception e) {
        	// Any exception in the flow above, including one from gathering or from the history
        	// update, is wrapped and rethrown.
        	logger.error("The metadata migration has failed, it will be performed at the next server restart. ");
        	throw new TeamRepositoryException(e);
        }
    }
    
    private void migrateStream(String streamId, List<String> resources, Resource oldStorageArea, ResourceUtil resourceUtil){
        try {
            // One new state id per stream. Every fragment slug and directory stored for this
            // stream carries it.
            String newStateId = UUID.generate().getUuidValue();
            
            // Size limit for component resources, passed to StreamHelper. When the property is
            // absent it falls back to 1000.
            Long componentResourceMaxSize = getLongConfigProperty("MetadataCollectionService.resourceMaxSize"); //$NON-NLS-1$
            if (componentResourceMaxSize == null){
                componentResourceMaxSize = 1000L;
            }

            StreamHelper streamHelper = new StreamHelper(streamId, resourceUtil, fJPIMappingService, componentResourceMaxSize.longValue());
            
            // Maps component item id to volume index to new storage URI. Fragments use their
            // "_vol" number and the component directory uses volume 0.
            Map<String, Map<Integer, String>> componentNewURLs = new HashMap<String, Map<Integer, String>>();
            
            for (Iterator<String> iterator = resources.iterator(); iterator.hasNext();) {
                String resource = iterator.next();
                
                // Slug values from the old URI decide the resource kind. A "_vol" entry marks a
                // component fragment.
                Map<String, String> slugItems = ResourceUtil.getSlugValuesFromOldURIFormat(resource);
                String componentSlug = ResourceUtil.getSlugFromOldURIFormat(resource);
                
                Resource componentResource = resourceUtil.getResource("team_enterprise_metadata", componentSlug, "application/x-turtle");
                // Resources that can't be found, or have no content, are skipped without any entry
                // in componentNewURLs.
                if (componentResource == null){
                    continue;
                }
                InputStream is = componentResource.getContent();
                if (is == null){
                    // empty resource
                    continue;
                }
               
                BufferedReader reader = new BufferedReader(new InputStreamReader(is, UTF_8)); 
                
                // Fragments are recognised from the slug alone, before any header line is read.
                if (slugItems.get("_vol") != null){
                    // this is a component fragment
                    migrateComponentFragment(reader, slugItems, newStateId, resourceUtil, componentNewURLs);
                    continue;
                }
                // Marks the start of the stream so that, when the first line is not the directory
                // header, reset can rewind it and the V30 parser reads the full content.
                reader.mark("# RTC SOURCE FILE METADATA #".length() + 1);
                String header = reader.readLine();
                // The directory header line has already been consumed here, so
                // migrateComponentDirectory receives the reader just after it.
                if (header.startsWith("# RTC COMPONENT FILE MAP #")){
                    // this is a component directory
                    migrateComponentDirectory(reader, slugItems, newStateId, resourceUtil, componentNewURLs);
                    continue;
                } else {
                    // Rewinds to the mark so the first line is parsed as metadata and not lost.
                    reader.reset();
                    // V30 resource
                    migrateV30Resource(reader, streamHelper, slugItems, newStateId, resourceUtil, componentNewURLs);
                }
            }
            
            // Runs after every resource of the stream, so each component's map holds all its
            // volumes. The whole map is passed in one updateStreamDirectory call.
            Iterator<Map.Entry<String, Map<Integer, String>>> it = componentNewURLs.entrySet().iterator();
            while(it.hasNext()){
                Map.Entry<String, Map<Integer, String>> entry = (Map.Entry<String, Map<Integer, String>>) it.next();
                String componentId = entry.getKey();
                Map<Integer, String> newURLs = entry.getValue();
                streamHelper.updateStreamDirectory(componentId, newURLs, true);
            }
            
            // Persists the stream directory once, after every component has been updated.
            streamHelper.storeToJFS();
        } catch (Exception e) {
            // Any failure abandons this stream only. Resources already created for it stay in the
            // new storage area.
            logger.warn("could not migrate SCD for stream " + streamId, e);
        }
    }
    
    
    /**
     * Copies the old fragment line by line into new turtle text: a header and a type triple, then
     * the old lines without the stream id and file state id properties, and with file references
     * pointed at the new SCD file URIs. The text is stored in the new area and its URI is recorded
     * under the fragment's volume.
     */
    private void migrateComponentFragment(BufferedReader reader, Map<String, String> slugItems, String newStateId, ResourceUtil resourceUtil, 
    		Map<String, Map<Integer, String>> componentNewURLs){
        try {
            StringBuffer newMetadata = new StringBuffer("# RTC INDEX FRAGMENT #\n");
            newMetadata.append("<> <http://www.w3.org/1999/02/22-rdf-syntax-ns#type> <http://www.ibm.com/xmlns/prod/rational/rtc/metadata/sourcefile/scm/ComponentFragment> .\n");
            String temp = null;
            while ((temp = reader.readLine()) != null){
                // A line naming either property is not copied. skipProperty only repairs the
                // terminator of the triple if the dropped line closed it.
                if (temp.indexOf("scm:streamId") > -1){
                    skipProperty(temp, newMetadata, reader);
                    continue;
                }
                if (temp.indexOf("scm:fileStateId")  > -1) {
                    skipProperty(temp, newMetadata, reader);
                    continue;
                }
                // The whole line is replaced by the new URI in angle brackets, so any other text
                // on that line is not kept.
                if (temp.indexOf("http://www.ibm.com/xmlns/prod/rational/rtc/metadata/sourcefile/_streamId=")  > -1) {
                    // this is a file reference that needs to be updated to a SCD resource
                    int beginIdx = 0;
                    int endIdx = 0;
                    String fileURI = null;
                    
                    beginIdx = temp.indexOf("http://www.ibm.com/xmlns/prod/rational/rtc/metadata/sourcefile/_streamId=");
                    if (beginIdx > -1){
                        // endIdx points at the closing '>', so fileURI excludes the bracket. If no
                        // '>' follows, nothing is appended and the line is dropped.
                        endIdx = temp.indexOf(">", beginIdx);
                        if (endIdx > -1){
                            fileURI = temp.substring(beginIdx, endIdx);
                                                        
                            Map<String, String> values = ResourceUtil.getSlugValuesFromOldURIFormat(fileURI);
                            String itemId = values.get(ResourceUtil.ITEM_ID_DELIMITER);
                            
                            // File URIs depend only on the file item id (no volume or state), so
                            // the same file maps to the same SCD URI in every fragment.
                            String newSlug = ResourceUtil.getSCDSlug(itemId, null, null);
                            String newURL = "<http://www.ibm.com/xmlns/prod/rational/rtc/scd/file/" + newSlug + ">";
                            newMetadata.append(newURL + NEWLINE);
                        }
                    }

                    continue;
                }
                newMetadata.append(temp + NEWLINE);
            }
            // The target area is created on first use. Later fragments and streams find it through
            // getStorageArea.
            Resource newStorageArea = resourceUtil.getStorageArea("team_enterprise_scd");
            if (newStorageArea == null){
                newStorageArea = resourceUtil.createStorageArea("team_enterprise_scd", false);
            }
            String itemId = slugItems.get(ResourceUtil.ITEM_ID_DELIMITER);
            String index = slugItems.get("_vol");
            
            // The slug combines the component item id, the volume index and the stream's new state
            // id.
            String fragmentSlug = ResourceUtil.getSCDSlug(itemId, index, newStateId);
            
            Resource resource = resourceUtil.createResource(newStorageArea, fragmentSlug, newMetadata.toString(), "application/x-turtle");
            
            Map<Integer, String> urls = componentNewURLs.get(itemId);
            if (urls == null){
                urls = new HashMap<Integer, String>();
                componentNewURLs.put(itemId, urls);
            }
            // The "_vol" text becomes the integer key, so a fragment with "_vol" 3 is stored under
            // key 3 of its component's map.
            urls.put(Integer.valueOf(index), resource.getStorageURI());
        } catch (Exception e){
            // Failures are logged only at debug level. The component then lacks this volume in the
            // stream directory.
            logger.debug(e.getMessage());
        }
    }
    
    /**
     * Keeps turtle triples well formed after a property line is dropped. If the dropped line ended
     * the triple with '.', the last ';' already written becomes '.'. For example, output "... ex:a
     * \"x\" ;" followed by a skipped "scm:streamId \"s\" ." ends as "... ex:a \"x\" .". A dropped
     * line ending in ';' needs no change. A line ending in neither makes it read one more line,
     * which is consumed and never appended, and repair the terminator if that line ends with '.'.
     */
    private void skipProperty(String temp, StringBuffer newMetadata,
            BufferedReader reader) throws Exception {
        if (temp.trim().endsWith(".")) {
            // this is the last property and the triple needs to close properly
            int idx = newMetadata.lastIndexOf(";");
            if (idx > -1) {
                newMetadata.replace(idx, idx + 1, ".");
            }
        } else if (!temp.trim().endsWith(".")
                && !temp.trim().endsWith(";")) {
            // this should not happen but just in case we will read ahead
            temp = reader.readLine();
            
            if (temp != null && temp.trim().endsWith(".")) {
                int idx = newMetadata.lastIndexOf(";");
                if (idx > -1) {
                    newMetadata.replace(idx, idx + 1, ".");
                }
            }
        }
    }

    /**
     * Parses the old directory (in TURTLE format) from the rest of the reader, converts it into a
     * ComponentDirectory tied to the new state id, stores it, and records its URL under volume 0
     * for the component.
     */
    private void migrateComponentDirectory(BufferedReader reader, Map<String, String> slugItems, String newStateId, ResourceUtil resourceUtil, 
    		Map<String, Map<Integer, String>> componentNewURLs){
        try {
            String streamId = slugItems.get(ResourceUtil.STREAM_ID_DELIMITER);
            String itemId   = slugItems.get(ResourceUtil.ITEM_ID_DELIMITER);
            RDFComponentFileDirectory oldFileDirectory = new RDFComponentFileDirectory(reader, streamId, itemId, "TURTLE");
            ComponentDirectory newFileDirectory = new ComponentDirectory(oldFileDirectory, newStateId, resourceUtil);
            String directoryURL = newFileDirectory.storeToJFS(resourceUtil, newStateId);
            
            Map<Integer, String> urls = componentNewURLs.get(itemId);
            if (urls == null){
                urls = new HashMap<Integer, String>();
                componentNewURLs.put(itemId, urls);
            }
            // Volume 0 is reserved for the directory, next to the fragment volumes recorded by
            // migrateComponentFragment.
            urls.put(0, directoryURL); // put this with volume 0
        } catch (Exception e){
            logger.debug(e.getMessage());
        }
    }

    /**
     * Parses the whole old component resource into a map from file URI to metadata text. Each
     * entry is rewritten with updateFileMetadata and stored through the component's helper between
     * openComponent and closeComponent.
     */
    private void migrateV30Resource(BufferedReader reader, StreamHelper streamHelper, 
    		Map<String, String> slugItems, String newStateId, ResourceUtil resourceUtil, Map<String, Map<Integer, String>> componentNewURLs){
        
        try {
            RDFComponentMetadata oldMetadata = new RDFComponentMetadata();

            oldMetadata.parse(reader);
            // The component is opened by its item id before any puts. The matching close uses the
            // same id after the loop.
            ComponentHelper componentHelper = streamHelper.openComponent(slugItems.get(ResourceUtil.ITEM_ID_DELIMITER));
            
            Iterator<Map.Entry<String, String>> it = oldMetadata.getMetadataMap().entrySet().iterator();
            while(it.hasNext()){
                Map.Entry<String, String> entry = (Map.Entry<String, String>) it.next();
                String fileURI = entry.getKey();
                
                // The file UUID comes from the old file URI key. It is used both as the put key
                // and to build the new file URI.
                String fileUUID = (String)ResourceUtil.getSlugValuesFromOldURIFormat(fileURI).get(ResourceUtil.ITEM_ID_DELIMITER);
                String fileMetadata = updateFileMetadata(entry.getValue(), fileUUID);
                componentHelper.putFileMetadata(fileUUID, fileMetadata);
            }
            streamHelper.closeComponent(slugItems.get(ResourceUtil.ITEM_ID_DELIMITER));
        } catch (Exception e){
            logger.debug(e.getMessage());
        }
    }
    
    /**
     * Makes three text edits to one file's metadata. It points the subject at the new SCD file
     * URI, removes the scm:streamId property and removes the scm:fileStateId property. Each
     * property is cut from its name up to the start of the next "scm:" name. For example,
     * "scm:streamId \"s\" ;\n  scm:size 4 ." loses "scm:streamId \"s\" ;\n  " and keeps "scm:size
     * 4 .".
     */
    private String updateFileMetadata(String fileMetadata, String fileUUID){
        StringBuffer buf = new StringBuffer(fileMetadata);
        
        int beginIdx = 0;
        int endIdx = 0;
        
        String itemSlug = ResourceUtil.getSCDSlug(fileUUID, null, null);
        String fileResourceURI = "http://www.ibm.com/xmlns/prod/rational/rtc/scd/file/" + itemSlug;
        
        // ----- update sourcefile resource URI ----/
        
        beginIdx = buf.indexOf("http://www.ibm.com/xmlns/prod/rational/rtc/metadata/sourcefile/_streamId=");
        if (beginIdx > -1){
            // Replaces only the text before '>', so the angle brackets around the subject stay in
            // place.
            endIdx = buf.indexOf(">", beginIdx);
            buf.replace(beginIdx, endIdx, fileResourceURI);
        }
        
        // ----- remove scm:streamId property ------/
        beginIdx = 0;
        endIdx = 0;
        
        beginIdx = buf.indexOf("scm:streamId");
        if (beginIdx > -1){
            // Searching from beginIdx + 4 skips the "scm:" of the property being removed, so the
            // next property's name is found.
            endIdx = buf.indexOf("scm:", beginIdx + 4);
            if (endIdx > -1){
                buf.delete(beginIdx, endIdx); // the next property is on the next line so delete it
            } else {
                // With no later scm property, everything to the end is removed and the last
                // remaining ';' becomes '.' to close the triple.
                buf.delete(beginIdx, buf.length());
                // this is the last property and the triple needs to close properly
                int idx = buf.lastIndexOf(";");
                buf.replace(idx, idx + 1, ".");
            }
        }

        // ----- remove scm:fileStateId property ------/
        beginIdx = 0;
        endIdx = 0;
        
        beginIdx = buf.indexOf("scm:fileStateId");
        if (beginIdx > -1){
            // Same cut as for scm:streamId, run on the text already edited above.
            endIdx = buf.indexOf("scm:", beginIdx + 4); // make sure we don't corrupt the next property
            if (endIdx > -1){
                buf.delete(beginIdx, endIdx); // the next property is on the next line so delete it
            } else {
                buf.delete(beginIdx, buf.length());
                // this is the last property and the triple needs to close properly
                int idx = buf.lastIndexOf(";");
                buf.replace(idx, idx + 1, ".");
            }
        }

        return buf.toString();
    }
    
 // set up the res for the targeted repo 
    private OAuthInfo init(){
    	// Lookups run on every call, so the fields are set before the OAuth setup and the query
    	// code use them.
    	fOAuthImplicitKeyService = (IOAuthImplicitKeyService) getService(IOAuthImplicitKeyService.class);
    	fDependencyQueryService = (IDependencyQueryService) getService(IDependencyQueryService.class);
        fJPIMappingService = (IJPIMappingService) getService(IJPIMappingService.class);

        OAuthInfo oauthInfo = new OAuthInfo();
        try {
            // On failure the warnings are logged and the empty OAuthInfo created above is returned
            // instead.
            oauthInfo = setupOAuth();
        }catch (Exception e) {
            logger.warn(Messages.getCommonString("MetadataCollectionService.1"));
            logger.warn(e.getMessage());
        } 
        
        return oauthInfo;        
    }
    
    /**
     * Runs the SELECT query for every resource that is part of the storage area and groups the
     * "resource" bindings by the stream id in each URI. The result is a HashMap, so the order in
     * which migrate visits streams is unspecified.
     */
    private Map<String, List<String>> gatherStreamResourceMap(String storageURL) throws TeamRepositoryException {
        Map<String, List<String>> resourceMap = new HashMap<String, List<String>>();
        
        try {
            logger.debug("about to run the query to get the number of fragments");
            String results = fDependencyQueryService.runSELECTQuery(getStreamResourcesQuery(storageURL));
            // A null result, or an empty list from the parser, yields an empty map, and migrate
            // then processes no streams.
            if (results == null){
                return resourceMap;
            }
            List<SelectResult> selectResults = null;
            try{
                SelectResultFeedParser parser = new SelectResultFeedParser();
                selectResults = parser.parse(new ByteArrayInputStream(results.getBytes(UTF_8)));
                if (selectResults.size() == 0){
                    // no results
                    return resourceMap;
                }
            } catch (Exception e) {
                // Parse failures are only logged here.
                logger.error(e);
            }
            logger.info("SCD migration has found " + selectResults.size() + " fragments to migrate");
            for (Iterator<SelectResult> iterator = selectResults.iterator(); iterator.hasNext();) {
                SelectResult selectResult = iterator.next();
                List<Binding> bindings = selectResult.getBindings();
                String resource = null;
                for (Iterator<Binding> bindingIt = bindings.iterator(); bindingIt.hasNext();) {
                    Binding binding = bindingIt.next();
                    // Only bindings named "resource" are used. Any other variable in a result is
                    // ignored.
                    if (binding.getName().equals("resource")){
                        resource = binding.getValue();
                        if (resource != null){
	                        Map<String, String> slugValues = ResourceUtil.getSlugValuesFromOldURIFormat(resource);
	                        // A URI whose slug has no stream id is grouped under the null key,
	                        // which HashMap allows.
	                        String streamId = slugValues.get(ResourceUtil.STREAM_ID_DELIMITER);
	                        List<String> streamURLs = resourceMap.get(streamId);
	                        if (streamURLs == null){
	                            streamURLs = new ArrayList<String>();
	                            resourceMap.put(streamId, streamURLs);
	                        }
	                        streamURLs.add(resource);
                        }
                    }
                }
                
            }
            return resourceMap;
        } catch (Exception e) {
            logger.warn(e.getMessage());
            // Failures of the query and the grouping are rethrown with a fixed message and the
            // cause attached.
            throw new TeamRepositoryException("could not collect SCD resources", e);
        }

    }
    
    /**
     * Builds a query that selects every subject linked to the storage URI by dc:isPartOf. The URI
     * is inserted as given, inside angle brackets.
     */
    private String getStreamResourcesQuery(String storageURL){
        StringBuffer buffer = new StringBuffer();

        buffer.append("PREFIX dc: <http://purl.org/dc/terms/> \n");
        buffer.append("SELECT ?resource \n");
        buffer.append("WHERE { \n");
        buffer.append("  ?resource dc:isPartOf <" + storageURL + "> . \n");
        buffer.append("}\n");

        return buffer.toString();
    }
    
    /**
     * Gets the consumer key and secret for a fixed consumer id and user from the implicit key
     * service. It then gets an authorized request token and exchanges it for an access token at
     * the configured provider.
     */
    protected OAuthInfo setupOAuth() throws TeamRepositoryException, IOException, URISyntaxException, JfsHttpException, HttpException, OAuthException {
        OAuthInfo oauthInfo = new OAuthInfo();
        
        // Authenticate using the IOAuthImplicitKeyService 
        String repoURLString   = getPublicRepositoryURL(); // use the public URL
        
        // The repository location is set before Config.getInstance is called, and the provider for
        // the token exchange below comes from that instance.
        Config.setRespositoryLocation(repoURLString);
        Config config = Config.getInstance();
        String user = "ADMIN"; //$NON-NLS-1$
        
        // get the consumer key and secret using the OAuth key service
        IOAuthImplicitKeyService.KeyAndSecret keyAndSecret = fOAuthImplicitKeyService.getKeyAndSecret("com.ibm.team.enterprise.dependencyMetadata", user);
        OAuthConsumerProperties consumerProperties = new OAuthConsumerProperties (keyAndSecret.key, keyAndSecret.secret);
        oauthInfo.setConsumer(consumerProperties);
        
        // get the request token using the OAuth key service
        String token = fOAuthImplicitKeyService.getAuthorizedRequestToken(consumerProperties.consumerKey, user);
        // The request token pairs the authorized token with the consumer secret, as the exchange
        // helper expects.
        OAuthRequestToken requestToken = new OAuthRequestToken(token, consumerProperties.consumerSecret);
        OAuthAccessToken accessToken = OAuthHelper.exchangeRequestTokenForAccessToken(config.getProvider(), oauthInfo.getConsumer(), requestToken);
        oauthInfo.setAccessToken(accessToken);
        
        return oauthInfo;
    }
    
}
