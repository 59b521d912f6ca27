/*
 * Loads a fixed list of bundled RDF vocabularies into a shared key-value store once, then keeps
 * each node's local datasets in step with what that store holds. registerVocabularies writes a
 * metadata record and a serialized model per vocabulary URI, then a marker key so that later calls
 * return at once. syncVocabularies compares the stored models with a per-node state record that
 * maps each URI to the store version last applied on that node. It calls remove for URIs that have
 * left storage and update for new or newer ones; both change the datasets first and then rewrite
 * the state record with a version-checked write. populateVocabularies, recoverVocabularies and
 * setUpToDate are bulk paths: one fills a single dataset, one rewrites every stored model at its
 * current version, and one records current versions in the node state without touching datasets.
 */
package com.ibm.team.jis.lqe.vocab;

import com.hp.hpl.jena.rdf.model.Model;
import com.hp.hpl.jena.rdf.model.Property;
import com.hp.hpl.jena.rdf.model.Resource;
import com.hp.hpl.jena.shared.JenaException;
import com.ibm.icu.text.MessageFormat;
import com.ibm.team.integration.lqe.lib.dataset.DatasetProviderException;
import com.ibm.team.integration.lqe.lib.dataset.IDatasetProvider;
import com.ibm.team.integration.lqe.lib.dataset.util.ModelUtil;
import com.ibm.team.integration.lqe.lib.kvstore.IKeyValueStore;
import com.ibm.team.integration.lqe.lib.kvstore.KeyAlreadyExistsException;
import com.ibm.team.integration.lqe.lib.kvstore.KeyNotFoundException;
import com.ibm.team.integration.lqe.lib.kvstore.KeyValuePair;
import com.ibm.team.integration.lqe.lib.kvstore.KeyValueStoreException;
import com.ibm.team.integration.lqe.lib.kvstore.VersionMismatchException;
import com.ibm.team.integration.lqe.lib.kvstore.id.StateStoreId;
import com.ibm.team.integration.lqe.lib.kvstore.id.VocabStoreId;
import com.ibm.team.integration.lqe.lib.kvstorereader.IKVStoreReader;
import com.ibm.team.integration.lqe.lib.kvstoreutils.StorageKeyFactory;
import com.ibm.team.integration.lqe.lib.utils.task.ITaskController;
import com.ibm.team.integration.lqe.lib.utils.task.TaskAbortedException;
import com.ibm.team.jis.lqe.nls.Messages;
import com.ibm.team.jis.lqe.util.Constants;

import java.nio.charset.Charset;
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
 * Holds only static members and has no instance state, so every method works purely on the stores,
 * readers and datasets passed to it.
 */
public class VocabularyUtil
{
	/**
     * Provides access to a log that is accessed statically.
     */
    public static final Log logger = LogFactory.getLog(VocabularyUtil.class);
    
    /**
     * Builds the model for one vocabulary from a local resource and writes its metadata and model
     * under two separate keys derived from the URI. Each write is attempted on its own. A store,
     * JSON or Jena failure is logged and not rethrown, and an existing key is treated as already
     * registered. So a rerun after an earlier partial run fills only the missing piece and never
     * overwrites a stored one.
     */
    private static void registerVocabulary(IKeyValueStore<VocabStoreId> store,
    									   String uri,
                                           String title,
                                           String localPath)
	{
        // Both storage keys are derived from the URI, so an empty URI would give keys that cannot
        // be told apart.
        if(uri == null || uri.isEmpty())
        {
            throw new IllegalArgumentException("uri can not be null or empty");
        }
        
        if(title == null || title.isEmpty())
        {
            title = ""; // will get set to the URI if the Model does not have a label
        }
        
        if(localPath == null)
        {
            // Normalised so that the metadata written below never holds a null path.
            localPath = "";
        }
        
        Model model = ModelUtil.getLocalModel(localPath, uri);
        
        //Associate the LQE vocab provider with this URI. That way users can tell where the graph came from when viewing it
        Resource resource = model.createResource(uri);
        // The provider triple is added before the model is serialized at the model write, so the
        // stored model carries it too.
        Property associateProvider = model.createProperty("http://galbenia.net/ns/trs#TrackedResourceSetProvider");
        model.add(resource, associateProvider, Constants.LQE_VOCAB_PROVIDER);
        
        // get or generate the title for the vocab
        String vocabTitle = ModelUtil.getVocabularyTitle(model, uri);
        // Title precedence is the label read from the model, then the caller's title, then the
        // URI. For example, a caller title of "OWL Web Ontology Language" is replaced if the model
        // yields a label, and a null title with no label ends up as the URI itself.
        if(vocabTitle != null)
        {
            title = vocabTitle;
        }
        if(title.equals(""))
        {
            title = uri;
        }
        
        VocabularyMetadataKey metadataKey = new VocabularyMetadataKey(uri);
        VocabularyMetadata metadata = new VocabularyMetadata(title, localPath);
        try
        {
            // Metadata is written before the model; if this write fails, the model write below is
            // still attempted.
            store.add(metadataKey.toString(), metadata.toBytes());
            
            logger.debug("Added vocab metadata for " + uri + " to storage");
        }
        catch(KeyValueStoreException e)
        {
            logger.error(MessageFormat.format(Messages.getServerString("VocabularyUtil.error.metadata"), new Object[]{title}), e); //$NON-NLS-1$
        }
        catch(JSONException e)
        {
            logger.error(MessageFormat.format(Messages.getServerString("VocabularyUtil.error.metadata"), new Object[]{title}), e); //$NON-NLS-1$
        }
        catch(KeyAlreadyExistsException e)
        {
            logger.debug("Skipping added vocab metadata for " + uri + " to storage because is was already present");
        }
        
        // The model key is built from the same URI as the metadata key, so the two records for one
        // vocabulary share that URI and syncVocabularies can recover it from the model key alone.
        VocabularyModelKey modelKey = new VocabularyModelKey(uri);
        
        try
        {
            store.add(modelKey.toString(), ModelUtil.serializeModel(model));
            
            logger.debug("Added vocab model for " + uri + " to storage");
        }
        catch(KeyValueStoreException e)
        {
            logger.error(MessageFormat.format(Messages.getServerString("VocabularyUtil.error.model"), new Object[]{title}), e); //$NON-NLS-1$
        }
        catch(JenaException e)
        {
            logger.error(MessageFormat.format(Messages.getServerString("VocabularyUtil.error.model"), new Object[]{title}), e); //$NON-NLS-1$
        }
        catch(KeyAlreadyExistsException e)
        {
            logger.debug("Skipping adding vocab model for " + uri + " to storage because is was already present");
        }
    }

    /**
     * Only the presence of the marker key matters; the value is just an empty JSON object encoded
     * as UTF-8, and the read in registerVocabularies ignores it.
     */
    public final static byte[] INITIAL_VOCAB_VALUE = (new JSONObject()).toString().getBytes(Charset.forName("UTF-8")); //$NON-NLS-1$
    /**
     * The marker key is built with an empty parameter map, so every node computes the same key and
     * sees the same marker.
     */
    public final static String INITIAL_VOCAB_KEY = StorageKeyFactory.createStorageKey("initialvocabcomplete", new LinkedHashMap<String, String>()); //$NON-NLS-1$

    /**
     * Register the initial vocabularies
     *
     * @param store
     * @throws KeyValueStoreException
     * @throws InterruptedException
     */
    public static void registerVocabularies(IKeyValueStore<VocabStoreId> store,
                                            ITaskController taskController) throws KeyValueStoreException, TaskAbortedException, InterruptedException
    {
        if(store == null)
        {
            throw new IllegalArgumentException("vocabStore can not be null");
        }
        
        if(taskController == null)
        {
            throw new IllegalArgumentException("taskController can not be null");
        }

        // Check to see if we've already initialized. If we have, this is a noop, return.
        try
        {
            // Only KeyNotFoundException means "not yet initialised"; any other store failure
            // propagates to the caller before anything is registered.
            store.get(INITIAL_VOCAB_KEY);
            return;
        }
        catch(KeyNotFoundException e)
        {
            // We haven't been initialized yet
        }

        // Load the initial vocabularies
        taskController.checkpoint();
        // A checkpoint before each registration lets the controller abort between vocabularies. An
        // abort leaves the marker unwritten, so the next call runs the whole list again, and
        // registerVocabulary then skips the keys already stored.
        registerVocabulary(store, "http://galbenia.net/ns/dm/diagram#", null, "/vocab/dmdiagram.xml"); //$NON-NLS-1$ //$NON-NLS-2$
        taskController.checkpoint();
        registerVocabulary(store, "http://galbenia.net/ns/dm/document#", null, "/vocab/dmdocument.xml"); //$NON-NLS-1$ //$NON-NLS-2$
        taskController.checkpoint();
        registerVocabulary(store, "http://galbenia.net/ns/dm/linktypes#", null, "/vocab/dmlinktypes.xml"); //$NON-NLS-1$ //$NON-NLS-2$
        taskController.checkpoint();
        registerVocabulary(store, "http://galbenia.net/ns/dm/sketcher#", null, "/vocab/dmsketcher.xml"); //$NON-NLS-1$ //$NON-NLS-2$
        taskController.checkpoint();
        registerVocabulary(store, "http://open-services.net/ns/am#", null, "/vocab/oslc-am.xml"); //$NON-NLS-1$ //$NON-NLS-2$
        taskController.checkpoint();
        registerVocabulary(store, "http://open-services.net/ns/asset#", null, "/vocab/oslc-asset.xml"); //$NON-NLS-1$ //$NON-NLS-2$
        taskController.checkpoint();
        registerVocabulary(store, "http://open-services.net/ns/cm#", null, "/vocab/oslc-cm.xml"); //$NON-NLS-1$ //$NON-NLS-2$
        taskController.checkpoint();
        registerVocabulary(store, "http://open-services.net/ns/core#", null, "/vocab/oslc-core.xml"); //$NON-NLS-1$ //$NON-NLS-2$
        taskController.checkpoint();
        registerVocabulary(store, "http://open-services.net/ns/qm#", null, "/vocab/oslc-qm.xml"); //$NON-NLS-1$ //$NON-NLS-2$
        taskController.checkpoint();
        registerVocabulary(store, "http://open-services.net/ns/rm#", null, "/vocab/oslc-rm.xml"); //$NON-NLS-1$ //$NON-NLS-2$
        taskController.checkpoint();
        registerVocabulary(store, "http://galbenia.net/ns/qm/rqm#", null, "/vocab/rqm-qm.xml"); //$NON-NLS-1$ //$NON-NLS-2$
        taskController.checkpoint();
        registerVocabulary(store, "http://galbenia.net/xmlns/prod/jazz/rqm/process/1.0/", null, "/vocab/rqm-process.xml"); //$NON-NLS-1$ //$NON-NLS-2$
        taskController.checkpoint();
        registerVocabulary(store, "http://galbenia.net/xmlns/prod/jazz/rtc/cm/1.0/", null, "/vocab/rtc-cm.xml"); //$NON-NLS-1$ //$NON-NLS-2$
        taskController.checkpoint();
        registerVocabulary(store, "http://open-services.net/ns/basicProfile#", null, "/vocab/ldbp.xml");
        taskController.checkpoint();
        registerVocabulary(store, "http://www.w3.org/ns/ldp#", null, "/vocab/ldp.xml");
        taskController.checkpoint();
        registerVocabulary(store, "http://galbenia.net/ns/pd#", null, "/vocab/pd-vocabulary.xml");
        taskController.checkpoint();
        registerVocabulary(store, "http://galbenia.net/ns/dm/rsa/uml#", null, "/vocab/RSA_UML.xml");
        taskController.checkpoint();
        registerVocabulary(store, "http://galbenia.net/ns/dm/rsa/bpmn#", null, "/vocab/RSA_BPMN.xml");
        taskController.checkpoint();
        registerVocabulary(store, "http://galbenia.net/ns/dm/rsa/deployment/core#", null, "/vocab/RSA_DEPLOY_CORE.xml");

        // Additional vocabs
        taskController.checkpoint();
        // Explicit titles here are fallbacks only; a label found in the loaded model still takes
        // precedence.
        registerVocabulary(store, "http://www.w3.org/2002/12/cal/icaltzd#", "Internet Calendaring and Scheduling Core (iCalendar)", "/vocab/ical.xml");
        taskController.checkpoint();
        registerVocabulary(store, "http://www.w3.org/2002/07/owl#", "OWL Web Ontology Language", "/vocab/owl.xml");
        taskController.checkpoint();
        registerVocabulary(store, "http://www.w3.org/1999/02/22-rdf-syntax-ns#", null, "/vocab/rdf.xml");
        taskController.checkpoint();
        registerVocabulary(store, "http://www.w3.org/2000/01/rdf-schema#", null, "/vocab/rdfs.xml");

        // Rhapsody vocabularies
        taskController.checkpoint();
        registerVocabulary(store, "http://galbenia.net/ns/dm/rhapsody/uml#", null, "/vocab/rhapsody-vocabulary.xml");
        taskController.checkpoint();
        registerVocabulary(store, "http://galbenia.net/ns/dm/rhapsody/soaml#", null, "/vocab/SoaML-vocabulary.xml");
        taskController.checkpoint();
        registerVocabulary(store, "http://galbenia.net/ns/dm/rhapsody/sysml#", null, "/vocab/sysml-vocabulary.xml");
        taskController.checkpoint();
        registerVocabulary(store, "http://galbenia.net/ns/dm/rhapsody/testing#", null, "/vocab/testing-vocabulary.xml");
        taskController.checkpoint();
        registerVocabulary(store, "http://galbenia.net/ns/dm/rhapsody/updml1#", null, "/vocab/UPDM1_L1-vocabulary.xml");
        taskController.checkpoint();
        registerVocabulary(store, "http://galbenia.net/ns/dm/rhapsody/updm20#", null, "/vocab/UPDM20-vocabulary.xml");

        // RM, process and config vocabularies
        taskController.checkpoint();
        registerVocabulary(store, "http://galbenia.net/ns/rm#", null, "/vocab/rm-vocabulary.xml");
        taskController.checkpoint();
        registerVocabulary(store, "http://galbenia.net/ns/process#", null, "/vocab/process-vocabulary.ttl");
        taskController.checkpoint();
        registerVocabulary(store, "http://galbenia.net/ns/process/shapes/Iteration", null, "/vocab/iteration-shape.ttl");
        taskController.checkpoint();
        registerVocabulary(store, "http://galbenia.net/ns/process/shapes/ProjectArea", null, "/vocab/project-area-shape.ttl");
        taskController.checkpoint();
        registerVocabulary(store, "http://galbenia.net/ns/process/shapes/TeamArea", null, "/vocab/team-area-shape.ttl");
        taskController.checkpoint();
        registerVocabulary(store, "http://galbenia.net/ns/process/shapes/Timeline", null, "/vocab/timeline-shape.ttl");
        taskController.checkpoint();
        registerVocabulary(store, "http://open-services.net/ns/config#", null, "/vocab/config-vocab.ttl");

        // Lab Management vocab
        taskController.checkpoint();
        registerVocabulary(store, "http://galbenia.net/ns/qm/rqm/labmanagement#", null, "/vocab/rqm-lm.xml");
        // This final checkpoint comes before the marker write, so an abort at this point still
        // leaves initialisation to be repeated in full.
        taskController.checkpoint();

        // mark that we've initialized
        try
        {
            // The marker is written only after every registerVocabulary call has returned; because
            // it is the last step, its presence tells later callers that the whole list was
            // processed.
            store.add(INITIAL_VOCAB_KEY, INITIAL_VOCAB_VALUE);
        }
        catch(KeyAlreadyExistsException e)
        {
            // Someone else completed the initialization. Move on.
            logger.debug("Another node has claimed to completed initial vocabulary setup.", e);
        }
    }

    /**
     * Synchronize the current model of the store with the local dataset and state
     *
     * @param nodeId
     * @param vocabReader
     * @param stateReader
     * @param datasets
     * @throws KeyValueStoreException
     * @throws DatasetProviderException
     * @throws KeyAlreadyExistsException
     * @throws KeyNotFoundException
     * @throws VersionMismatchException
     * @throws InterruptedException
     */
    public static void syncVocabularies(String nodeId,
                                        IKVStoreReader<VocabStoreId> vocabReader,
                                        IKVStoreReader<StateStoreId> stateReader,
                                        Collection<IDatasetProvider> datasets,
                                        ITaskController taskController) throws KeyValueStoreException, DatasetProviderException, KeyAlreadyExistsException, JSONException, KeyNotFoundException, VersionMismatchException, TaskAbortedException, InterruptedException
    {
        // taskController is not null-checked here; the first use is the checkpoint after the
        // dataset filter.
        if(nodeId == null || nodeId.isEmpty())
        {
            throw new IllegalArgumentException("nodeId can not be null or empty");
        }

        if(vocabReader == null)
        {
            throw new IllegalArgumentException("vocabReader can not be null");
        }

        if(stateReader == null)
        {
            throw new IllegalArgumentException("stateReader can not be null");
        }

        if(datasets == null)
        {
            throw new IllegalArgumentException("dataset can not be null");
        }

        // Only datasets whose partition config includes vocabularies receive changes. remove does
        // not check this flag itself, so this filter is what keeps removals away from other
        // datasets.
        Collection<IDatasetProvider> vocabDatasets = new ArrayList<>();
        for (IDatasetProvider dataset : datasets) {
            if (dataset.getDataPartitionConfig().includeVocabularies()) {
                vocabDatasets.add(dataset);
            }
        }

        taskController.checkpoint();

        IKeyValueStore<StateStoreId> stateStore = stateReader.getKeyValueStore();

        // get the models in storage
        VocabularyModelKey modelSearchKey = new VocabularyModelKey("%");
        // A model key built with "%" is passed to find as a search pattern, to list the stored
        // model for every vocabulary URI.
        List<KeyValuePair> modelKvps = vocabReader.find(modelSearchKey.toString());
        Map<String, KeyValuePair> modelMap = new HashMap<>(modelKvps.size());

        for(KeyValuePair kvp : modelKvps)
        {
            VocabularyModelKey modelKey = VocabularyModelKey.fromKey(kvp.key);

            // The map is keyed by the URL parsed back from each storage key; the value keeps the
            // raw pair so that update gets the key, bytes and store version together.
            modelMap.put(modelKey.getUrl(), kvp);

            logger.trace(MessageFormat.format("Found model version, {0}, for {1}", new Object[]{kvp.version, modelKey.getUrl()}));
        }

        // get the current local state
        VocabularyStateKey stateKey = new VocabularyStateKey(nodeId);
        VocabularyState state = null;
        // This reader returns null when the node has no state yet, unlike IKeyValueStore.get in
        // update, which signals the same case with KeyNotFoundException.
        KeyValuePair stateKvp = stateReader.get(stateKey.toString());

        if(stateKvp == null)
        {
            state = new VocabularyState();
        }
        else
        {
            state = new VocabularyState(stateKvp.value);
        }

        // The state maps each vocabulary URI to the storage version last applied to this node's
        // datasets.
        Map<String, Long> stateMap = state.get();
        Set<String> storageIds = modelMap.keySet();

        // get the set of IDs to remove (IDs in the state not in storage)
        Set<String> idsToRemove = new HashSet<>(stateMap.keySet());
        // Worked example: with a state of {A:3, B:5} and storage holding {B, C}, only A is removed
        // here; C is then added and B is compared by version.
        idsToRemove.removeAll(storageIds);

        // process the removals
        for(String uri : idsToRemove)
        {
            taskController.checkpoint();

            // remove reads and rewrites the state record on each call, while stateMap stays the
            // snapshot taken above. This is harmless because each URI is handled exactly once in
            // this pass.
            remove(nodeId, uri, vocabDatasets, stateStore);
        }

        // process adds and updates
        for(String uri : storageIds)
        {
            KeyValuePair kvp = modelMap.get(uri);

            taskController.checkpoint();

            if(!stateMap.containsKey(uri))
            {
                // not in the state - add it
                update(nodeId, kvp, vocabDatasets, stateStore);
            }
            else
            {
                // in the state - update only when storage has a newer version
                Long storageVersion = kvp.version;
                Long indexedVersion = stateMap.get(uri);

                // Worked example: storage version 7 against an indexed 5 triggers an update. Equal
                // versions, or a stored version lower than the indexed one, are left alone.
                if(storageVersion > indexedVersion)
                {
                    // update this one
                    update(nodeId, kvp, vocabDatasets, stateStore);
                }
            }
        }
    }

    /**
     * Get the currently active vocabularies in storage.
     *
     * @param store
     * @return
     * @throws KeyValueStoreException
     * @throws JSONException
     */
    public static Map<String, VocabularyMetadata> getVocabsFromStorage(IKeyValueStore<VocabStoreId> store) throws KeyValueStoreException, JSONException
    {
        // Lists the metadata of every registered vocabulary keyed by URI; an empty store gives an
        // empty map.
        if(store == null)
        {
            throw new IllegalArgumentException("store can not be null");
        }

        VocabularyMetadataKey metadataKey = new VocabularyMetadataKey("%");

        List<KeyValuePair> kvps = store.find(metadataKey.toString(), null, null);
        Map<String, VocabularyMetadata> vocabs = new HashMap<>(kvps.size());

        for (KeyValuePair kvp : kvps)
        {
            // A record that fails to parse throws JSONException and ends the whole call, not just
            // that entry.
            VocabularyMetadata data = new VocabularyMetadata(kvp.value);
            // The URI comes from the storage key, not from the metadata body, mirroring how
            // registerVocabulary built the key.
            VocabularyMetadataKey key = VocabularyMetadataKey.fromKey(kvp.key);

            vocabs.put(key.getUrl(), data);
        }

        return vocabs;
    }

    /**
     * Incrementally update the local dataset and state for the vocab added
     *
     * @param nodeId
     * @param added
     * @param datasets
     * @param stateStore
     * @throws VersionMismatchException
     * @throws KeyNotFoundException
     * @throws JSONException
     * @throws KeyAlreadyExistsException
     * @throws KeyValueStoreException
     * @throws DatasetProviderException
     */
    static void update(String nodeId,
                       KeyValuePair added,
                       Collection<IDatasetProvider> datasets,
                       IKeyValueStore<StateStoreId> stateStore) throws DatasetProviderException, KeyValueStoreException, KeyAlreadyExistsException, JSONException, KeyNotFoundException, VersionMismatchException
    {
        // Applies one stored model to the datasets and then records its version in this node's
        // state. Dataset writes come first, so a failure while saving the state leaves datasets
        // ahead of the state, and the next sync simply applies the model again.
        if(nodeId == null || nodeId.isEmpty())
        {
            throw new IllegalArgumentException("nodeId can not be null or empty");
        }

        if(added == null)
        {
            throw new IllegalArgumentException("added can not be null");
        }

        if(datasets == null)
        {
            throw new IllegalArgumentException("datasets can not be null");
        }

        if(stateStore == null)
        {
            throw new IllegalArgumentException("store can not be null");
        }

        // add the model to the datasets
        VocabularyModelKey modelKey = VocabularyModelKey.fromKey(added.key);
        // The URI is recovered from the model key, so callers pass only the stored pair.
        String uri = modelKey.getUrl();

        logger.trace(MessageFormat.format("Node, {0}, processing updated vocab {1}", new Object[]{nodeId, uri}));

        // The model is deserialized once, and the same Model instance is handed to every matching
        // dataset.
        Model model = ModelUtil.deserializeModel(added.value);

        for(IDatasetProvider dataset : datasets)
        {
            // The flag is checked again so that direct callers of update also respect the
            // partition config, even though syncVocabularies has already filtered.
            if (dataset.getDataPartitionConfig().includeVocabularies())
            {
                dataset.setNamedModel(uri, model);
            }
        }

        // update the state
        VocabularyStateKey stateKey = new VocabularyStateKey(nodeId);
        KeyValuePair stateKvp = null;
        VocabularyState state = null;

        try
        {
            // This is a read-then-write on the state record. If another writer changes it in
            // between, set fails with VersionMismatchException, and two first-time writers make
            // add fail with KeyAlreadyExistsException; both propagate to the caller.
            stateKvp = stateStore.get(stateKey.toString());
            state = new VocabularyState(stateKvp.value);
        }
        catch(KeyNotFoundException e)
        {
            state = new VocabularyState();
        }

        // Storing the applied store version lets syncVocabularies skip this URI until storage
        // holds a higher version.
        state.set(uri, added.version);

        // stateKvp is null only when the get threw KeyNotFoundException, so a new record is added;
        // an existing one is replaced conditionally on the version just read.
        if(stateKvp == null)
        {
            stateStore.add(stateKey.toString(), state.toBytes());
        }
        else
        {
            stateStore.set(stateKey.toString(), state.toBytes(), stateKvp.version);
        }

        logger.trace(MessageFormat.format("Node, {0}, updated vocab {1}", new Object[]{nodeId, uri}));
    }

    /**
     * Incrementally update the local dataset and state for the vocab removed
     *
     * @param nodeId
     * @param uri
     * @param datasets
     * @param stateStore
     * @throws JSONException
     * @throws VersionMismatchException
     * @throws KeyNotFoundException
     * @throws KeyValueStoreException
     * @throws DatasetProviderException
     */
    static void remove(String nodeId,
                       String uri,
                       Collection<IDatasetProvider> datasets,
                       IKeyValueStore<StateStoreId> stateStore) throws DatasetProviderException, KeyValueStoreException, KeyNotFoundException, VersionMismatchException, JSONException, KeyAlreadyExistsException
    {
        // Deletes the named model for one URI from each given dataset, then drops the URI from
        // this node's state using the same read-then-conditional-write pattern as update.
        if(nodeId == null || nodeId.isEmpty())
        {
            throw new IllegalArgumentException("nodeId can not be null or empty");
        }

        if(uri == null)
        {
            throw new IllegalArgumentException("uri can not be null");
        }

        if(datasets == null)
        {
            throw new IllegalArgumentException("datasets can not be null");
        }

        if(stateStore == null)
        {
            throw new IllegalArgumentException("store can not be null");
        }

        logger.trace(MessageFormat.format("Node, {0}, processing deleted vocab {1}", new Object[]{nodeId, uri}));

        for(IDatasetProvider dataset : datasets)
        {
            // No partition flag is checked here; every dataset passed in is asked to delete the
            // model.
            dataset.deleteNamedModel(uri);
        }

        // update the state
        VocabularyStateKey stateKey = new VocabularyStateKey(nodeId);
        KeyValuePair stateKvp = null;
        VocabularyState state = null;

        try
        {
            stateKvp = stateStore.get(stateKey.toString());
            state = new VocabularyState(stateKvp.value);
        }
        catch(KeyNotFoundException e)
        {
            state = new VocabularyState();
        }

        // If the URI is not in the state, the state is unchanged but is still written back, which
        // creates the record when none existed.
        state.remove(uri);

        if(stateKvp == null)
        {
            stateStore.add(stateKey.toString(), state.toBytes());
        }
        else
        {
            stateStore.set(stateKey.toString(), state.toBytes(), stateKvp.version);
        }

        logger.trace(MessageFormat.format("Node, {0}, deleted vocab {1}", new Object[]{nodeId, uri}));
    }

    /**
     * Populate the vocabularies for a dataset instance
     *
     * @param dataset dataset to populate
     * @param vocabStore storage for vocabularies
     * @throws KeyValueStoreException
     * @throws DatasetProviderException
     */
    public static void populateVocabularies(IDatasetProvider dataset,
                                            IKeyValueStore<VocabStoreId> vocabStore) throws KeyValueStoreException, DatasetProviderException
    {
        VocabularyModelKey modelSearchKey = new VocabularyModelKey("%");
        // No null checks and no partition-flag filter here: every stored model is written into the
        // given dataset. The node state is not touched, so a later syncVocabularies still applies
        // any URI that its state lacks.
        List<KeyValuePair> modelKvps = vocabStore.find(modelSearchKey.toString(), null, null);

        for(KeyValuePair kvp : modelKvps)
        {
            VocabularyModelKey modelKey = VocabularyModelKey.fromKey(kvp.key);

            dataset.setNamedModel(modelKey.getUrl(), ModelUtil.deserializeModel(kvp.value));
        }
    }

    /**
     * Recover local versions in storage.
     *
     * @param vocabReader reader for the vocabularies in a store
     * @throws KeyValueStoreException
     */
    public static void recoverVocabularies(IKVStoreReader<VocabStoreId> vocabReader) throws KeyValueStoreException
    {
        // Rewrites every stored model with its own bytes at its current version. The result is the
        // version increase that syncVocabularies on other nodes compares against their state.
        if(vocabReader == null)
        {
            throw new IllegalArgumentException("vocabReader can not be null");
        }

        // Despite its name, stateStore here is the vocabulary store obtained from vocabReader, not
        // the node state store.
        IKeyValueStore<VocabStoreId> stateStore = vocabReader.getKeyValueStore();

        // The cache is refreshed before the find so that the versions passed to set are current. A
        // stale version would make set fail with VersionMismatchException, which is dropped below.
        vocabReader.refreshCache();

        // re-write every vocabulary graph at its current version to bump its version in storage
        VocabularyModelKey modelSearchKey = new VocabularyModelKey("%");
        List<KeyValuePair> modelKvps = vocabReader.find(modelSearchKey.toString());

        for(KeyValuePair kvp : modelKvps)
        {
        	// best effort: a failed write is ignored
        	try
        	{
        		// The version just read is passed as the expected version, so a model rewritten or
        		// deleted by someone else in the meantime is skipped. Any KeyValueStoreException
        		// still propagates and stops the loop.
        		stateStore.set(kvp.key, kvp.value, kvp.version);
        	}
        	catch(KeyNotFoundException e)
        	{
        	}
        	catch(VersionMismatchException e)
        	{
        		
        	}

        	// This log line runs even when the write above was skipped, so the logged version is
        	// the one read, not a confirmed new one.
        	VocabularyModelKey modelKey = VocabularyModelKey.fromKey(kvp.key);

        	logger.trace(MessageFormat.format("Bumping model version, {0}, for {1}", new Object[]{kvp.version, modelKey.getUrl()}));
        }
    }

    /**
     * Mark the node's vocabulary state as up to date with the versions in storage
     *
     * @param nodeId
     * @param stateStore
     * @param vocabReader
     * @throws KeyAlreadyExistsException
     * @throws KeyValueStoreException
     * @throws JSONException
     * @throws KeyNotFoundException
     * @throws VersionMismatchException
     */
    public static void setUpToDate(String nodeId,
                                   IKeyValueStore<StateStoreId> stateStore,
                                   IKVStoreReader<VocabStoreId> vocabReader) throws KeyValueStoreException, JSONException, KeyAlreadyExistsException, KeyNotFoundException, VersionMismatchException
    {
        // There are no null checks here. The node state records the current version of every
        // stored model, but no dataset is changed, so the caller must make sure the datasets
        // already hold those models.
        vocabReader.refreshCache();

        VocabularyModelKey modelSearchKey = new VocabularyModelKey("%");
        List<KeyValuePair> modelKvps = vocabReader.find(modelSearchKey.toString());
        
        // update the state and set it up to date
        VocabularyStateKey stateKey = new VocabularyStateKey(nodeId);
        KeyValuePair stateKvp = null;
        VocabularyState state = null;
        
        try
        {
            // The state record is read before any change, and its version is kept for the
            // conditional write at the end.
            stateKvp = stateStore.get(stateKey.toString());
            state = new VocabularyState(stateKvp.value);
        }
        catch(KeyNotFoundException e)
        {
            state = new VocabularyState();
        }
        
        // Only set is called, so URIs already in the state that are no longer stored keep their
        // entries; a later syncVocabularies finds them and removes them.
        for (KeyValuePair kvp : modelKvps)
        {
            VocabularyModelKey modelKey = VocabularyModelKey.fromKey(kvp.key);

            // Each existing entry is overwritten with the stored version whether it was higher or
            // lower. For example, an indexed 9 against a stored 4 becomes 4.
            state.set(modelKey.getUrl(), kvp.version);
        }

        // A missing record is created with add; an existing one is replaced only if it still has
        // the version read above, otherwise VersionMismatchException reaches the caller.
        if(stateKvp == null)
        {
            stateStore.add(stateKey.toString(), state.toBytes());
        }
        else
        {
            stateStore.set(stateKey.toString(), state.toBytes(), stateKvp.version);
        }
    }
}
