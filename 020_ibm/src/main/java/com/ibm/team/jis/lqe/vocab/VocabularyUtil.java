/*
 * Keeps a shared key-value store of RDF vocabularies and copies them into the per-node datasets
 * that accept vocabularies. registerVocabularies seeds the vocabulary store once from bundled
 * files through registerVocabulary, which writes a metadata entry and a serialized Jena model per
 * URI. syncVocabularies then diffs the stored model versions against the per-node version map in
 * the state store and calls update or remove for each difference, and setUpToDate writes that map
 * directly. The one-time upgrade helpers use marker keys in the config store so that their
 * rewrites of stored models run once per store.
 */
package com.ibm.team.jis.lqe.vocab;

import com.hp.hpl.jena.rdf.model.Model;
import com.hp.hpl.jena.shared.JenaException;
import com.ibm.team.integration.lqe.lib.dataset.DatasetProviderException;
import com.ibm.team.integration.lqe.lib.dataset.IDatasetProvider;
import com.ibm.team.integration.lqe.lib.dataset.util.ModelUtil;
import com.ibm.team.integration.lqe.lib.kvstore.IKeyValueStore;
import com.ibm.team.integration.lqe.lib.kvstore.KeyAlreadyExistsException;
import com.ibm.team.integration.lqe.lib.kvstore.KeyNotFoundException;
import com.ibm.team.integration.lqe.lib.kvstore.KeyValuePair;
import com.ibm.team.integration.lqe.lib.kvstore.KeyValueStoreException;
import com.ibm.team.integration.lqe.lib.kvstore.VersionMismatchException;
import com.ibm.team.integration.lqe.lib.kvstore.id.ConfigStoreId;
import com.ibm.team.integration.lqe.lib.kvstore.id.StateStoreId;
import com.ibm.team.integration.lqe.lib.kvstore.id.VocabStoreId;
import com.ibm.team.integration.lqe.lib.kvstore.reader.IKVStoreReader;
import com.ibm.team.integration.lqe.lib.kvstore.utils.StorageKeyFactory;
import com.ibm.team.integration.lqe.lib.utils.task.ITaskController;
import com.ibm.team.integration.lqe.lib.utils.task.TaskAbortedException;
import com.ibm.team.jis.lqe.nls.Messages;
import com.ibm.team.jis.lqe.util.Constants;

import java.nio.charset.Charset;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.wink.json4j.JSONException;
import org.apache.wink.json4j.JSONObject;

/**
 * public utility methods
 */
public class VocabularyUtil {
    public static final Log logger = LogFactory.getLog(VocabularyUtil.class);

    /**
     * Loads the vocabulary model for uri from fileName through ModelUtil, tags it with a provider
     * triple and stores two entries: metadata (title, file name) and the serialized model. Each
     * add is tried on its own, so a store or serialization error on the metadata still lets the
     * model be written. An existing key is skipped, never overwritten, so calling this again for a
     * registered URI leaves the stored entries unchanged.
     */
    public static void registerVocabulary(IKeyValueStore<VocabStoreId> vocabStore, String uri, String title, String fileName) 
    {
        // The URI is the only required argument because both storage keys and the provider
        // triple's subject are built from it.
        if (uri == null || uri.isEmpty()) {
            throw new IllegalArgumentException("uri can not be null or empty");
        }
        // A null or empty title and a null file name both become "" so the later equals check and
        // the metadata constructor never see null.
        if (title == null || title.isEmpty()) {
            title = ""; //$NON-NLS-1$
        }
        if (fileName == null) {
            fileName = ""; //$NON-NLS-1$
        }
        // The model is built before any store access, so whatever getLocalModel throws propagates
        // to the caller and nothing is written for this URI.
        Model model = ModelUtil.getLocalModel(fileName, uri);
        
        // Adds the provider triple (subject uri, object Constants.LQE_VOCAB_PROVIDER) to the model
        // that gets serialized; recoverVocabularies checks stored models for this same triple.
        model.add(model.createResource(uri), model.createProperty("http://galbenia.net/ns/trs#TrackedResourceSetProvider"), Constants.LQE_VOCAB_PROVIDER); //$NON-NLS-1$
        
        // Title precedence is: a title found in the model, then the caller's title, then the URI.
        // For example, a null title with no title in the file ends as the URI itself.
        String vocabularyTitle = ModelUtil.getVocabularyTitle(model, uri);
        if (vocabularyTitle != null) {
            title = vocabularyTitle;
        }
        if (title.equals("")) { //$NON-NLS-1$
            title = uri;
        }
        
        VocabularyMetadataKey metadataKey = new VocabularyMetadataKey(uri);
        VocabularyMetadata metadata = new VocabularyMetadata(title, fileName);
        try {
            // Metadata is stored as the bytes from VocabularyMetadata.toBytes under a key derived
            // from the URI; getVocabsFromStorage reads these entries back.
            vocabStore.add(metadataKey.toString(), metadata.toBytes());
            logger.debug("Added vocab metadata for " + uri + " to storage"); //$NON-NLS-1$ //$NON-NLS-2$
        } catch (KeyValueStoreException e) {
            logger.error(MessageFormat.format(Messages.getServerString("VocabularyUtil.error.metadata"), title), e); //$NON-NLS-1$
        } catch (JSONException e) {
            logger.error(MessageFormat.format(Messages.getServerString("VocabularyUtil.error.metadata"), title), e); //$NON-NLS-1$
        } catch (KeyAlreadyExistsException e) {
            logger.debug("Skipping added vocab metadata for " + uri + " to storage because is was already present" ); //$NON-NLS-1$ //$NON-NLS-2$
        }
        
        VocabularyModelKey modelKey = new VocabularyModelKey(uri);
        try {
            // The model goes under a separate key type from the metadata, so syncVocabularies and
            // populateVocabularies can list models without reading metadata entries.
            vocabStore.add(modelKey.toString(), ModelUtil.serializeModel(model));
            logger.debug("Added vocab model for " + uri + " to storage"); //$NON-NLS-1$ //$NON-NLS-2$
        } catch (KeyValueStoreException e) {
            logger.error(MessageFormat.format(Messages.getServerString("VocabularyUtil.error.model"), title), e); //$NON-NLS-1$
        } catch (JenaException e) {
            logger.error(MessageFormat.format(Messages.getServerString("VocabularyUtil.error.model"), title), e); //$NON-NLS-1$
        } catch (KeyAlreadyExistsException e) {
            logger.debug("Skipping adding vocab model for " + uri + " to storage because is was already present"); //$NON-NLS-1$ //$NON-NLS-2$
        }
    }

    /**
     * Value stored under the completion marker: the UTF-8 bytes of an empty JSON object. Only the
     * key's presence is ever checked, never this content.
     */
    public static final byte[] INITIAL_VOCAB_VALUE = new JSONObject().toString().getBytes(Charset.forName("UTF-8")); //$NON-NLS-1$
    /**
     * Marker key whose presence tells registerVocabularies that initial seeding has finished.
     */
    public static final String INITIAL_VOCAB_KEY = 
            StorageKeyFactory.createStorageKey("initialvocabcomplete", new LinkedHashMap<String, String>());

    /**
     * Seeds the vocabulary store with the bundled vocabularies, unless the completion marker
     * already exists. Each registration is preceded by a checkpoint on the task controller, so an
     * aborted task stops between vocabularies, and the marker is written only after all of them. A
     * run stopped part-way therefore leaves no marker, and the next call registers everything
     * again; the entries written earlier are skipped because registerVocabulary never overwrites.
     */
    public static void registerVocabularies(IKeyValueStore<VocabStoreId> vocabStore, ITaskController taskController)
            throws KeyValueStoreException, TaskAbortedException, InterruptedException {
        if (vocabStore == null) {
            throw new IllegalArgumentException("vocabStore can not be null");
        }
        if (taskController == null) {
            throw new IllegalArgumentException("taskController can not be null");
        }
        
        // A successful get of the marker means setup is done. Only KeyNotFoundException continues,
        // and any other store error propagates to the caller.
        try{
            //If we have this initial vocab key then we have done vocab setup
            vocabStore.get(INITIAL_VOCAB_KEY);
            return;
        }catch(KeyNotFoundException e)
        {
            //Keep going
        }
        
        // The checkpoint runs before each registration, so an abort or interrupt raised here
        // leaves at most the vocabularies before it stored.
        taskController.checkpoint();
        registerVocabulary(vocabStore, "http://galbenia.net/ns/dm/diagram#", null, "/vocab/dmdiagram.xml");
        
        taskController.checkpoint();
        registerVocabulary(vocabStore, "http://galbenia.net/ns/dm/document#", null, "/vocab/dmdocument.xml");

        taskController.checkpoint();
        registerVocabulary(vocabStore, "http://galbenia.net/ns/dm/linktypes#", null, "/vocab/dmlinktypes.xml");  

        taskController.checkpoint();
        registerVocabulary(vocabStore, "http://galbenia.net/ns/dm/sketcher#", null, "/vocab/dmsketcher.xml");

        taskController.checkpoint();
        registerVocabulary(vocabStore, "http://open-services.net/ns/am#", null, "/vocab/oslc-am.xml"); //$NON-NLS-1$

        taskController.checkpoint();
        registerVocabulary(vocabStore, "http://open-services.net/ns/asset#", null, "/vocab/oslc-asset.xml"); //$NON-NLS-1$
 
        taskController.checkpoint();
        registerVocabulary(vocabStore, "http://open-services.net/ns/cm#", null, "/vocab/oslc-cm.xml"); //$NON-NLS-1$

        taskController.checkpoint();
        registerVocabulary(vocabStore, "http://open-services.net/ns/core#", null, "/vocab/oslc-core.xml"); //$NON-NLS-1$
  
        taskController.checkpoint();
        registerVocabulary(vocabStore, "http://open-services.net/ns/qm#", null, "/vocab/oslc-qm.xml"); //$NON-NLS-1$
      
        taskController.checkpoint();
        registerVocabulary(vocabStore, "http://open-services.net/ns/rm#", null, "/vocab/oslc-rm.xml"); //$NON-NLS-1$
        
        taskController.checkpoint();
        registerVocabulary(vocabStore, "http://galbenia.net/ns/qm/rqm#", null, "/vocab/rqm-qm.xml"); //$NON-NLS-1$
        
        taskController.checkpoint();
        registerVocabulary(vocabStore, "http://galbenia.net/xmlns/prod/jazz/rqm/process/1.0/", null, "/vocab/rqm-process.xml"); //$NON-NLS-1$
       
        taskController.checkpoint();
        registerVocabulary(vocabStore, "http://galbenia.net/xmlns/prod/jazz/rtc/cm/1.0/", null, "/vocab/rtc-cm.xml"); //$NON-NLS-1$

        taskController.checkpoint();
        registerVocabulary(vocabStore, "http://open-services.net/ns/basicProfile#", null, "/vocab/ldbp.xml"); //$NON-NLS-1$
       
        taskController.checkpoint();
        registerVocabulary(vocabStore, "http://www.w3.org/ns/ldp#", null, "/vocab/ldp.xml"); //$NON-NLS-1$
       
        taskController.checkpoint();
        registerVocabulary(vocabStore, "http://galbenia.net/ns/pd#", null, "/vocab/pd-vocabulary.xml");  //$NON-NLS-1$
        
        taskController.checkpoint();
        registerVocabulary(vocabStore, "http://galbenia.net/ns/dm/rsa/uml#", null, "/vocab/RSA_UML.xml"); //$NON-NLS-1$
        
        taskController.checkpoint();
        registerVocabulary(vocabStore, "http://galbenia.net/ns/dm/rsa/bpmn#", null, "/vocab/RSA_BPMN.xml"); //$NON-NLS-1$
       
        taskController.checkpoint();
        registerVocabulary(vocabStore, "http://galbenia.net/ns/dm/rsa/deployment/core#", null, "/vocab/RSA_DEPLOY_CORE.xml"); //$NON-NLS-1$
        
        taskController.checkpoint();
        // These two calls pass an explicit title. It is used only when the loaded model has no
        // title of its own, and it replaces the URI as the fallback.
        registerVocabulary(vocabStore, "http://www.w3.org/2002/12/cal/icaltzd#", "Internet Calendaring and Scheduling Core (iCalendar)", "/vocab/ical.xml"); //$NON-NLS-1$
       
        taskController.checkpoint();
        registerVocabulary(vocabStore, "http://www.w3.org/2002/07/owl#", "OWL Web Ontology Language", "/vocab/owl.xml"); //$NON-NLS-1$
       
        taskController.checkpoint();
        registerVocabulary(vocabStore, "http://www.w3.org/1999/02/22-rdf-syntax-ns#", null, "/vocab/rdf.xml");  //$NON-NLS-1$
          
        taskController.checkpoint();
        registerVocabulary(vocabStore, "http://www.w3.org/2000/01/rdf-schema#", null, "/vocab/rdfs.xml"); //$NON-NLS-1$
        
        taskController.checkpoint();
        registerVocabulary(vocabStore, "http://galbenia.net/ns/dm/rhapsody/uml#", null, "/vocab/rhapsody-vocabulary.xml"); //$NON-NLS-1$
        
        taskController.checkpoint();
        registerVocabulary(vocabStore, "http://galbenia.net/ns/dm/rhapsody/soaml#", null, "/vocab/SoaML-vocabulary.xml"); //$NON-NLS-1$ 
       
        taskController.checkpoint();
        registerVocabulary(vocabStore, "http://galbenia.net/ns/dm/rhapsody/sysml#", null, "/vocab/sysml-vocabulary.xml");  //$NON-NLS-1$

        taskController.checkpoint();
        registerVocabulary(vocabStore, "http://galbenia.net/ns/dm/rhapsody/testing#", null, "/vocab/testing-vocabulary.xml");    //$NON-NLS-1$
        
        taskController.checkpoint();
        registerVocabulary(vocabStore, "http://galbenia.net/ns/dm/rhapsody/updml1#", null, "/vocab/UPDM1_L1-vocabulary.xml"); //$NON-NLS-1$
       
        taskController.checkpoint();
        registerVocabulary(vocabStore, "http://galbenia.net/ns/dm/rhapsody/updm2#", null, "/vocab/UPDM2-vocabulary.xml"); //$NON-NLS-1$
       
        
        taskController.checkpoint();
        registerVocabulary(vocabStore, "http://galbenia.net/ns/rm#", null, "/vocab/rm-vocabulary.xml");   //$NON-NLS-1$
        
        
        taskController.checkpoint();
        registerVocabulary(vocabStore, "http://galbenia.net/ns/process#", null, "/vocab/process-vocabulary.ttl");   //$NON-NLS-1$
        taskController.checkpoint();
        registerVocabulary(vocabStore, "http://galbenia.net/ns/process/shapes/Iteration", null, "/vocab/iteration-shape.ttl");   //$NON-NLS-1$
        taskController.checkpoint();
        registerVocabulary(vocabStore, "http://galbenia.net/ns/process/shapes/ProjectArea", null, "/vocab/project-area-shape.ttl");   //$NON-NLS-1$
        taskController.checkpoint();
        registerVocabulary(vocabStore, "http://galbenia.net/ns/process/shapes/TeamArea", null, "/vocab/team-area-shape.ttl");   //$NON-NLS-1$
        taskController.checkpoint();
        registerVocabulary(vocabStore, "http://galbenia.net/ns/process/shapes/Timeline", null, "/vocab/timeline-shape.ttl");   //$NON-NLS-1$
        
        taskController.checkpoint();
        registerVocabulary(vocabStore, "http://open-services.net/ns/config#", null, "/vocab/config-vocab.ttl");   //$NON-NLS-1$
        
        taskController.checkpoint();
        registerVocabulary(vocabStore, "http://galbenia.net/ns/qm/rqm/labmanagement#", null, "/vocab/rqm-lm.xml");   //$NON-NLS-1$
        
        taskController.checkpoint();
        registerVocabulary(vocabStore, "http://galbenia.net/xmlns/prod/jazz/rtc/cm/1.0/shapes/approval", null, "/vocab/rtc-cm-shape.xml");   //$NON-NLS-1$
        
        taskController.checkpoint();
        registerVocabulary(vocabStore, "http://galbenia.net/ns/dm/rhapsody/HarmonySE#", null, "/vocab/HarmonySE-vocabulary.xml");   //$NON-NLS-1$
        
        taskController.checkpoint();
        registerVocabulary(vocabStore, "http://galbenia.net/ns/dm/rhapsody/UPDM2_MODAF#", null, "/vocab/UPDM2_MODAF-vocabulary.xml");   //$NON-NLS-1$
        
        taskController.checkpoint();
        registerVocabulary(vocabStore, "http://www.ibm.com/xmlns/rdm/types/", null, "/vocab/rmltibmrdm-vocabulary.ttl"); //$NON-NLS-1$

        taskController.checkpoint();
        registerVocabulary(vocabStore, "http://galbenia.net/ns/scm#", null, "/vocab/scm-vocabulary.ttl");   //$NON-NLS-1$
        
        taskController.checkpoint();
        registerVocabulary(vocabStore, "http://galbenia.net/ns/scm/shapes/ChangeSet", null, "/vocab/changeset-shape.ttl");   //$NON-NLS-1$
        
        taskController.checkpoint();
        registerVocabulary(vocabStore, "http://galbenia.net/ns/lqe/metric#", null, "/vocab/lqe-metric.xml");   //$NON-NLS-1$
        
        taskController.checkpoint();
        registerVocabulary(vocabStore, "http://galbenia.net/shapes/validity#ValidityResourceShape", null, "/vocab/ValidityShape.ttl");   //$NON-NLS-1$

        taskController.checkpoint();
        registerVocabulary(vocabStore, "http://galbenia.net/ns/validity#", null, "/vocab/ValidityVocabulary.ttl");   //$NON-NLS-1$
        // Final checkpoint so that an abort requested during the last registration still prevents
        // the completion marker from being written.
        taskController.checkpoint();
        
        try{
            // If another process added the marker between this method's initial check and this
            // add, the add fails with KeyAlreadyExistsException; that is logged at debug level and
            // treated as success.
            vocabStore.add(INITIAL_VOCAB_KEY, INITIAL_VOCAB_VALUE);
        }catch(KeyAlreadyExistsException e)
        {
            //Someone else was doing initial setup and we can go on
            logger.debug("Another node has claimed to completed initial vocabulary setup.", e);
        }
               
    }
    
    /**
     * Brings this node's vocabulary datasets in line with the shared vocabulary store. It compares
     * each stored model's version with the version recorded under this node's state key, removes
     * URIs that are no longer stored and writes models that are new or have a higher version.
     * Every update and remove rewrites the state entry itself, so a run stopped part-way leaves a
     * state that matches what was already applied. taskController is used without a null check.
     */
    public static void syncVocabularies(
            String nodeId, 
            IKVStoreReader<VocabStoreId> vocabReader, 
            IKVStoreReader<StateStoreId> stateReader, 
            Collection<IDatasetProvider> datasets,
            ITaskController taskController) throws KeyValueStoreException, DatasetProviderException, KeyAlreadyExistsException, JSONException, KeyNotFoundException, VersionMismatchException, TaskAbortedException, InterruptedException {
        if (nodeId == null || nodeId.isEmpty()) {
            throw new IllegalArgumentException("nodeId can not be null or empty");
        }
        if (vocabReader == null) {
            throw new IllegalArgumentException("vocabReader can not be null");
        }
        if (stateReader == null) {
            throw new IllegalArgumentException("stateReader can not be null");
        }
        if (datasets == null) {
            throw new IllegalArgumentException("dataset can not be null");
        }

        // Only datasets whose partition config includes vocabularies receive models or deletions;
        // update and remove get this filtered list.
        Collection<IDatasetProvider> vocabDatasets = new ArrayList<IDatasetProvider>();
        for (IDatasetProvider dataset : datasets) {
            if (dataset.getDataPartitionConfig().includeVocabularies()) {
                vocabDatasets.add(dataset);
            }
        }
        
        taskController.checkpoint();
        
        // The state store for writing comes from the same reader that provides this node's state
        // entry.
        IKeyValueStore<StateStoreId> stateStore = stateReader.getKeyValueStore();
        
        // A model key with "%" as its URL part is passed to find, and each returned pair is
        // treated as a model entry whose URL is parsed back from its key.
        VocabularyModelKey modelSearchKey = new VocabularyModelKey("%"); //$NON-NLS-1$
        List<KeyValuePair> modelKvps = vocabReader.find(modelSearchKey.toString());

        // Indexes the stored models by vocabulary URL so versions can be looked up per URI in the
        // loops below.
        Map<String, KeyValuePair> modelMap = new HashMap<String, KeyValuePair>(modelKvps.size());
        for (KeyValuePair kvp : modelKvps) {
            VocabularyModelKey modelKey = VocabularyModelKey.fromKey(kvp.key);
            modelMap.put(modelKey.getUrl(), kvp);
            logger.trace(MessageFormat.format(
                    "Found model version, {0}, for {1}", //$NON-NLS-1$
                    kvp.version,
                    modelKey.getUrl()));
        }
        
        VocabularyStateKey stateKey = new VocabularyStateKey(nodeId);
        KeyValuePair stateKvp = stateReader.get(stateKey.toString());
        // A node with no state entry starts from an empty map, so every stored model counts as new
        // and is written to the datasets.
        VocabularyState state = (stateKvp == null) ? new VocabularyState() : new VocabularyState(stateKvp.value);
        Map<String, Long> stateMap = state.get();

        Set<String> storageIds = modelMap.keySet();
        Set<String> idsToRemove = new HashSet<String>(stateMap.keySet());
        // Set difference on a copy of the state keys. For example, state {A, B} and storage {B, C}
        // give {A} to remove; B is then compared by version and C is added.
        idsToRemove.removeAll(storageIds); // new set without any storage ids

        // Removals run before updates. The two sets never overlap, so the order only changes the
        // sequence of state-store writes.
        for (String uri : idsToRemove) {
            taskController.checkpoint();

            remove(nodeId, uri, vocabDatasets, stateStore);
        }
        
        for (String uri : storageIds) {
            KeyValuePair kvp = modelMap.get(uri);
            
            taskController.checkpoint();

            // A URI missing from this node's state has never been applied here, so it is written
            // regardless of version.
            if (!stateMap.containsKey(uri)) {
                // the datasets do not have this model
                update(nodeId, kvp, vocabDatasets, stateStore);
            }
            else {
                Long storageVersion = kvp.version;
                Long indexedVersion = stateMap.get(uri); 
                // Updates only when the stored version is strictly greater. For example, stored 5
                // and indexed 3 triggers update; 5 and 5 is skipped; and a stored 2 against an
                // indexed 3 is also skipped, so a lower version is never applied.
                if (storageVersion > indexedVersion) {
                    // storage is more recent
                    update(nodeId, kvp, vocabDatasets, stateStore);
                }
            }
        }
    }
    
    /**
     * Returns the metadata of every stored vocabulary, keyed by the URL parsed from each metadata
     * key. Entries are read from the store itself rather than through a cached reader, and a
     * metadata value that fails to parse throws JSONException and ends the call.
     */
    public static Map<String, VocabularyMetadata> getVocabsFromStorage(IKeyValueStore<VocabStoreId> vocabStore) throws KeyValueStoreException, JSONException {
        if (vocabStore == null) {
            throw new IllegalArgumentException("store can not be null"); //$NON-NLS-1$
        }
        
        VocabularyMetadataKey metadataKey = new VocabularyMetadataKey("%"); //$NON-NLS-1$
        List<KeyValuePair> kvps = vocabStore.find(metadataKey.toString(), null, null);
        Map<String, VocabularyMetadata> vocabs = new HashMap<String, VocabularyMetadata>(kvps.size());
        for (KeyValuePair kvp : kvps) {
            VocabularyMetadata data = new VocabularyMetadata(kvp.value);
            VocabularyMetadataKey key = VocabularyMetadataKey.fromKey(kvp.key);
            vocabs.put(key.getUrl(), data);
        }
        return vocabs;
    }

    /**
     * Writes one stored model into each vocabulary dataset under its URI and then records its
     * version in this node's state entry. The datasets are written first, so a failure in the
     * state write leaves the model applied but unrecorded, and the next sync writes it again.
     */
    static void update(
            final String nodeId,
            final KeyValuePair added, 
            final Collection<IDatasetProvider> datasets,
            final IKeyValueStore<StateStoreId> stateStore)
            throws DatasetProviderException, KeyValueStoreException, KeyAlreadyExistsException, JSONException, KeyNotFoundException, VersionMismatchException {
        if (nodeId == null || nodeId.isEmpty()) {
            throw new IllegalArgumentException("nodeId can not be null or empty");
        }
        if (added == null) {
            throw new IllegalArgumentException("added can not be null");
        }
        if (datasets == null) {
            throw new IllegalArgumentException("datasets can not be null");
        }
        if (stateStore == null) {
            throw new IllegalArgumentException("store can not be null"); //$NON-NLS-1$
        }

        VocabularyModelKey modelKey = VocabularyModelKey.fromKey(added.key);
        String uri = modelKey.getUrl();
        
        logger.trace(MessageFormat.format(
                "Node, {0}, processing updated vocab {1}", //$NON-NLS-1$
                nodeId,
                uri));

        // The model is deserialized once and the same instance is passed to every dataset.
        Model model = ModelUtil.deserializeModel(added.value);
        for (IDatasetProvider dataset : datasets) {
            if (dataset.getDataPartitionConfig().includeVocabularies()) {
                // setNamedModel is called with the vocabulary URI as the graph name, so a newer
                // version goes to the same named model that remove later deletes.
                dataset.setNamedModel(uri, model);      
            }
        }
        
        VocabularyStateKey stateKey = new VocabularyStateKey(nodeId);
        KeyValuePair stateKvp = null;
        VocabularyState state = null;
        try {
            // The state entry is read again here rather than taken from syncVocabularies, so each
            // update builds on the state left by the previous update or remove.
            stateKvp = stateStore.get(stateKey.toString());
            state = new VocabularyState(stateKvp.value);
        }
        catch (KeyNotFoundException e) {
            state = new VocabularyState();
        }
        // Records the version of the pair being applied, which is the version syncVocabularies
        // compared against.
        state.set(uri, added.version);
        // A missing entry is created with add; an existing one is replaced with set conditioned on
        // the version just read, so a concurrent write to this node's state ends in
        // VersionMismatchException rather than being overwritten silently.
        if (stateKvp == null) {
            stateStore.add(stateKey.toString(), state.toBytes());
        }
        else {
            stateStore.set(stateKey.toString(), state.toBytes(), stateKvp.version);
        }
        
        logger.trace(MessageFormat.format(
                "Node, {0}, updated vocab {1}", //$NON-NLS-1$
                nodeId,
                uri));
    }

    /**
     * Deletes the named model for uri from each given dataset and drops the URI from this node's
     * state entry. Like update, it reads and writes the state entry itself, creating it when
     * absent.
     */
    static void remove(
            String nodeId,
            String uri, 
            Collection<IDatasetProvider> datasets,
            IKeyValueStore<StateStoreId> stateStore)
           throws DatasetProviderException, KeyValueStoreException, KeyNotFoundException, VersionMismatchException, JSONException, KeyAlreadyExistsException {
        if (nodeId == null || nodeId.isEmpty()) {
            throw new IllegalArgumentException("nodeId can not be null or empty");
        }
        if (uri == null) {
            throw new IllegalArgumentException("uri can not be null");
        }
        if (datasets == null) {
            throw new IllegalArgumentException("datasets can not be null");
        }
        if (stateStore == null) {
            throw new IllegalArgumentException("store can not be null"); //$NON-NLS-1$
        }

        logger.trace(MessageFormat.format(
                "Node, {0}, processing deleted vocab {1}", //$NON-NLS-1$
                nodeId,
                uri));

        // No includeVocabularies filter is applied here; syncVocabularies passes only the already
        // filtered datasets.
        for (IDatasetProvider dataset : datasets) {
            dataset.deleteNamedModel(uri);
        }

        VocabularyStateKey stateKey = new VocabularyStateKey(nodeId);
        KeyValuePair stateKvp = null;
        VocabularyState state = null;
        try {
            stateKvp = stateStore.get(stateKey.toString());
            state = new VocabularyState(stateKvp.value);
        }
        catch (KeyNotFoundException e) {
            state = new VocabularyState();
        }
        // After this the URI is absent from the state, so if the model reappears in storage, the
        // next sync treats it as new.
        state.remove(uri);
        if (stateKvp == null) {
            stateStore.add(stateKey.toString(), state.toBytes());
        }
        else {
            stateStore.set(stateKey.toString(), state.toBytes(), stateKvp.version);
        }
        
        logger.trace(MessageFormat.format(
                "Node, {0}, deleted vocab {1}", //$NON-NLS-1$
                nodeId,
                uri));
    }

    /**
     * Copies every stored model into a single dataset under its vocabulary URI, reading the store
     * directly. It records nothing in any node state and has no null checks on its arguments.
     */
    public static void populateVocabularies(IDatasetProvider dataset, IKeyValueStore<VocabStoreId> vocabStore) throws KeyValueStoreException, DatasetProviderException {       
        VocabularyModelKey modelSearchKey = new VocabularyModelKey("%"); //$NON-NLS-1$
        List<KeyValuePair> modelKvps = vocabStore.find(modelSearchKey.toString(), null, null);

        for (KeyValuePair kvp : modelKvps) {
            VocabularyModelKey modelKey = VocabularyModelKey.fromKey(kvp.key);
            dataset.setNamedModel(modelKey.getUrl(), ModelUtil.deserializeModel(kvp.value));
        }
    }
    
    /**
     * Re-reads all stored models through the reader and adds the provider triple to any model that
     * lacks it, then writes each entry back with a version check. Key-not-found and
     * version-mismatch failures on an entry are ignored and the loop continues, but other store
     * errors end the call.
     */
    public static void recoverVocabularies(IKVStoreReader<VocabStoreId> vocabReader) throws KeyValueStoreException {
        if (vocabReader == null) {
            throw new IllegalArgumentException("vocabReader can not be null");
        }
 
        // This store is the vocabulary store behind the reader, despite the variable's name; every
        // write in the loop goes to it.
        IKeyValueStore<VocabStoreId> stateStore = vocabReader.getKeyValueStore();
        // The cache is refreshed before find so the listing reflects the store rather than earlier
        // cached entries.
        vocabReader.refreshCache();
        
        VocabularyModelKey modelSearchKey = new VocabularyModelKey("%"); //$NON-NLS-1$
        List<KeyValuePair> modelKvps = vocabReader.find(modelSearchKey.toString());
         
        
        for (KeyValuePair kvp : modelKvps) {
            try {
                VocabularyModelKey modelKey = VocabularyModelKey.fromKey(kvp.key);
                Model vocabModel = ModelUtil.deserializeModel(kvp.value);
                String uri = modelKey.getUrl();
                // The test matches the exact triple registerVocabulary adds: the vocabulary URI as
                // subject, the provider property and Constants.LQE_VOCAB_PROVIDER as object.
                if(!vocabModel.contains(vocabModel.createResource(uri), vocabModel.createProperty("http://galbenia.net/ns/trs#TrackedResourceSetProvider"), Constants.LQE_VOCAB_PROVIDER)){ //$NON-NLS-1$
                    //This model didn't have the access triple so add it and modify the stored value
                    vocabModel.add(vocabModel.createResource(uri), vocabModel.createProperty("http://galbenia.net/ns/trs#TrackedResourceSetProvider"), Constants.LQE_VOCAB_PROVIDER); //$NON-NLS-1$
                    // forceSet writes the amended model whatever version is stored, so this change
                    // does not depend on the version seen by find.
                    stateStore.forceSet(new VocabularyModelKey(uri).toString(), ModelUtil.serializeModel(vocabModel));
                }
                // Writes the listed value back, conditioned on the version returned by find.
                stateStore.set(kvp.key, kvp.value, kvp.version);
            } catch (KeyNotFoundException | VersionMismatchException e) {
                // Our version is already more recent.  We do not need to update the version
            }
            
            // The key is parsed a second time outside the try so the trace log runs for every
            // listed model, including those whose write raised an ignored exception.
            VocabularyModelKey modelKey = VocabularyModelKey.fromKey(kvp.key);
            logger.trace(MessageFormat.format(
                    "Bumping model version, {0}, for {1}", //$NON-NLS-1$
                    kvp.version,
                    modelKey.getUrl()));
        }
    }
    
    /**
     * Marks this node as current for every stored model without touching any dataset: each listed
     * model's version is written into the node's state entry. URIs already in the state but absent
     * from storage are left in place. nodeId is not checked here.
     */
    public static void setUpToDate(
            String nodeId,
            IKeyValueStore<StateStoreId> stateStore,
            IKVStoreReader<VocabStoreId> vocabReader)
            throws KeyValueStoreException, JSONException, KeyAlreadyExistsException, KeyNotFoundException, VersionMismatchException {
        
        // Refreshing first ensures the versions recorded are those in the store now, not older
        // cached ones.
        vocabReader.refreshCache();
        
        VocabularyModelKey modelSearchKey = new VocabularyModelKey("%"); //$NON-NLS-1$
        List<KeyValuePair> modelKvps = vocabReader.find(modelSearchKey.toString());

        VocabularyStateKey stateKey = new VocabularyStateKey(nodeId);
        KeyValuePair stateKvp = null;
        VocabularyState state = null;
        try {
            stateKvp = stateStore.get(stateKey.toString());
            state = new VocabularyState(stateKvp.value);
        }
        catch (KeyNotFoundException e) {
            state = new VocabularyState();
        }

        // state.set overwrites any earlier version for the same URI, so the stored version wins
        // even when it is lower than the recorded one.
        for (KeyValuePair kvp : modelKvps) {
            VocabularyModelKey modelKey = VocabularyModelKey.fromKey(kvp.key);
            state.set(modelKey.getUrl(), kvp.version);
        }

        // Same create-or-conditional-replace pattern as update and remove; a concurrent change to
        // this state entry makes set throw VersionMismatchException.
        if (stateKvp == null) {
            stateStore.add(stateKey.toString(), state.toBytes());
        }
        else {
            stateStore.set(stateKey.toString(), state.toBytes(), stateKvp.version);
        }
    }
    
    /**
     * Config-store marker whose presence shows that the one-time provider-triple pass below has
     * run.
     */
    private static final String ONE_TIME_VOCABULARY_UPGRADE_FIX_KEY = 
            StorageKeyFactory.createStorageKey("changeVocabularyUpgradeFixComplete", null);
    
    /**
     * Runs recoverVocabularies once per config store and then sets the marker. Only a null config
     * store throws; every other failure, including a null vocabReader, is logged and swallowed.
     */
    public static void fixVocabulariesAccessTripleIfNecessary(IKeyValueStore<ConfigStoreId> lqeConfigStore, IKVStoreReader<VocabStoreId> vocabReader){
        if(lqeConfigStore == null){
            throw new IllegalArgumentException(
                    "lqeConfigStore can not be null"); //$NON-NLS-1$
        }
         

        try{
            // A successful get means the pass already ran, and the method does nothing.
            try{
                //Have we done this already?
                lqeConfigStore.get(ONE_TIME_VOCABULARY_UPGRADE_FIX_KEY);
                //We don't have to do it again
            }catch(KeyNotFoundException e){
                recoverVocabularies(vocabReader);
                // The marker is set only after recoverVocabularies returns normally, so a failed
                // pass leaves no marker and is retried on the next call.
                lqeConfigStore.forceSet(ONE_TIME_VOCABULARY_UPGRADE_FIX_KEY, Boolean.TRUE.toString().getBytes());
            }
 
        }catch (Throwable th){
            // Catching Throwable keeps any failure, including runtime errors, from reaching the
            // caller.
            logger.error("", th);
        }
    }
    
    /**
     * Config-store marker for the one-time addition of the two validity vocabularies to an
     * existing store.
     */
    private static final String ONE_TIME_VALIDITY_VOCABULARY_FIX_KEY = 
            StorageKeyFactory.createStorageKey("addValidityVocabulariesFixComplete", null);
    
    /**
     * Registers the two validity vocabularies once per config store, for stores whose initial
     * seeding finished before registerVocabularies included them, and then runs
     * recoverVocabularies. It uses the same marker and catch-all pattern as the provider-triple
     * pass.
     */
    public static void addValidityVocabsIfNecessary(IKeyValueStore<ConfigStoreId> lqeConfigStore, IKVStoreReader<VocabStoreId> vocabReader){
        if(lqeConfigStore == null){
            throw new IllegalArgumentException(
                    "lqeConfigStore can not be null"); //$NON-NLS-1$
        }
         

        try{
            try{
                //Have we done this already?
                lqeConfigStore.get(ONE_TIME_VALIDITY_VOCABULARY_FIX_KEY);
                //We don't have to do it again
            }catch(KeyNotFoundException e){
                IKeyValueStore<VocabStoreId> vocabStore = vocabReader.getKeyValueStore();
                // registerVocabulary skips keys that already exist, so stores that already hold
                // these vocabularies are left unchanged.
                registerVocabulary(vocabStore, "http://galbenia.net/shapes/validity#ValidityResourceShape", null, "/vocab/ValidityShape.ttl");   //$NON-NLS-1$
                registerVocabulary(vocabStore, "http://galbenia.net/ns/validity#", null, "/vocab/ValidityVocabulary.ttl");   //$NON-NLS-1$
                // recoverVocabularies runs over every stored model, not only the two just
                // registered.
                recoverVocabularies(vocabReader);
                // Written last, so a failure in registration or recovery leaves the marker unset
                // and the whole step is retried on the next call.
                lqeConfigStore.forceSet(ONE_TIME_VALIDITY_VOCABULARY_FIX_KEY, Boolean.TRUE.toString().getBytes());
            }
 
        }catch (Throwable th){
            // Failures are logged with an empty message and the throwable, and the caller
            // continues.
            logger.error("", th);
        }
    }
}
