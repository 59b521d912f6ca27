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
import com.ibm.team.jis.lqe.nls.Messages;
import com.ibm.team.jis.lqe.util.Constants;

import java.nio.charset.Charset;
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
 * Utilities for bootstrapping and syncing {@link VocabularyMetadataKey} and
 * {@link VocabularyModelKey} in the store.
 */
public class VocabularyUtil {
    public static final Log logger = LogFactory.getLog(VocabularyUtil.class);

    /**
     * Stores the metadata and the RDF model for one vocabulary under two separate keys. Each add
     * is tried on its own: an existing key is skipped, and a store or serialization error is
     * logged, not thrown. One of the two entries can therefore end up stored without the other.
     * uri and prefix must be non-empty.
     */
    private static void registerVocabulary(final IKeyValueStore<VocabStoreId> vocabStore, String uri, String title, String localPath, String prefix) {
        if (uri==null||uri.isEmpty()) {
            throw new IllegalArgumentException("uri can not be null or empty"); //$NON-NLS-1$
        }
        if (prefix==null||prefix.isEmpty()) {
            throw new IllegalArgumentException("prefix can not be null or empty"); //$NON-NLS-1$
        }
        if (title==null||title.isEmpty()) {
            // A null or empty title becomes "" here, but is replaced below by any title found in
            // the model.
            title = ""; //$NON-NLS-1$
        }
        if (localPath==null) {
            localPath = ""; //$NON-NLS-1$
        }

        // load the RDF vocabulary
        Model model = ModelUtil.getLocalModel(localPath, uri);

        // Add the statement to mark this as an LQE provided vocabulary.
        Resource vocabulary = model.createResource(uri);
        // The provider statement is added before the model is serialized for storage, so the
        // stored model itself carries it. It is also in place before the title lookup runs.
        Property property = model.createProperty("http://galbenia.net/ns/trs#TrackedResourceSetProvider"); //$NON-NLS-1$
        model.add(vocabulary, property, Constants.LQE_VOCAB_PROVIDER);

        // lookup the vocab title
        String vocabTitle = ModelUtil.getVocabularyTitle(model, uri);
        // A title found in the model wins over the one passed in. The titles given for the
        // iCalendar and OWL entries only apply when their models carry none.
        if (vocabTitle!=null) {
            title = vocabTitle;
        }

        // create the metadata
        VocabularyMetadataKey metadataKey = new VocabularyMetadataKey(uri);
        VocabularyMetadata metadata = new VocabularyMetadata(title, localPath, prefix);

        try {
            // add to store
            vocabStore.add(metadataKey.toString(), metadata.toBytes());
            logger.debug("Added vocab metadata for "+uri+" to storage"); //$NON-NLS-1$ //$NON-NLS-2$
        } catch (KeyValueStoreException e) {
            logger.error(MessageFormat.format(Messages.getServerString("VocabularyUtil.error.metadata"), new Object[] { title }), e); //$NON-NLS-1$
        } catch (JSONException e) {
           logger.error(MessageFormat.format(Messages.getServerString("VocabularyUtil.error.metadata"), new Object[] { title }), e); //$NON-NLS-1$
        } catch (KeyAlreadyExistsException e) {
            logger.debug("Skipping added vocab metadata for "+uri+" to storage because is was already present"); //$NON-NLS-1$ //$NON-NLS-2$
        }

        // create the model
        VocabularyModelKey modelKey = new VocabularyModelKey(uri);

        try {
            // add to store
            vocabStore.add(modelKey.toString(), ModelUtil.serializeModel(model));
            logger.debug("Added vocab model for "+uri+" to storage"); //$NON-NLS-1$ //$NON-NLS-2$
        } catch (KeyValueStoreException e) {
           logger.error(MessageFormat.format(Messages.getServerString("VocabularyUtil.error.model"), new Object[] { title }), e); //$NON-NLS-1$
        } catch (JenaException e) {
            logger.error(MessageFormat.format(Messages.getServerString("VocabularyUtil.error.model"), new Object[] { title }), e); //$NON-NLS-1$
        } catch (KeyAlreadyExistsException e) {
            logger.debug("Skipping adding vocab model for "+uri+" to storage because is was already present"); //$NON-NLS-1$ //$NON-NLS-2$
        }
    }

    /**
     * A value to mark that we've finished doing the initial load of data to the store.
     * This is an empty JSON object saved as bytes.
     */
    public static final byte[] INITIAL_VOCAB_VALUE = new JSONObject().toString().getBytes(Charset.forName("UTF-8")); //$NON-NLS-1$
    /**
     * Only the presence of this key is checked, never INITIAL_VOCAB_VALUE, so the content of the
     * value does not matter.
     */
    public static final String INITIAL_VOCAB_KEY = StorageKeyFactory.createStorageKey("initialvocabcomplete", new LinkedHashMap<String, Object>());

    /**
     * Registers our bootstrap vocabularies with the {@link IKeyValueStore}.
     * This method only runs once.
     * 
     * @param vocabStore
     *            the {@link IKeyValueStore} to store into. can not be null.
     * @throws KeyValueStoreException 
     * 			problems accessing the store
     */
    public static void registerVocabularies(final IKeyValueStore<VocabStoreId> vocabStore) throws KeyValueStoreException {
        if (vocabStore==null) {
            throw new IllegalArgumentException("vocabStore can not be null"); //$NON-NLS-1$
        }
        // check to see if the vocab setup is already complete. 
        try {
            // The returned value is ignored. Getting past this call means the bootstrap already
            // completed on this or another node.
            vocabStore.get(INITIAL_VOCAB_KEY);
            // if we get here, the vocabularies have already been setup. 
            return;
        } catch (KeyNotFoundException e) {
            // this is OK
        }
        
        // Every registration treats an existing key as already done. Re-running this list after a
        // partial run, or on two nodes at once, only adds the entries that are missing.
        registerVocabulary(vocabStore, "http://galbenia.net/ns/dm/diagram#", null, "/vocab/dmdiagram.xml", "dm_diagram"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
        registerVocabulary(vocabStore, "http://galbenia.net/ns/dm/document#", null, "/vocab/dmdocument.xml", "dm_document"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
        registerVocabulary(vocabStore, "http://galbenia.net/ns/dm/linktypes#", null, "/vocab/dmlinktypes.xml", "dm_linktypes"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
        registerVocabulary(vocabStore, "http://galbenia.net/ns/dm/sketcher#", null, "/vocab/dmsketcher.xml", "dm_sketcher"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
        registerVocabulary(vocabStore, "http://open-services.net/ns/am#", null, "/vocab/oslc-am.xml", "oslc_am"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
        registerVocabulary(vocabStore, "http://open-services.net/ns/asset#", null, "/vocab/oslc-asset.xml", "oslc_asset"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
        registerVocabulary(vocabStore, "http://open-services.net/ns/cm#", null, "/vocab/oslc-cm.xml", "oslc_cm"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
        registerVocabulary(vocabStore, "http://open-services.net/ns/core#", null, "/vocab/oslc-core.xml", "oslc"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
        registerVocabulary(vocabStore, "http://open-services.net/ns/qm#", null, "/vocab/oslc-qm.xml", "oslc_qm"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
        registerVocabulary(vocabStore, "http://open-services.net/ns/rm#", null, "/vocab/oslc-rm.xml", "oslc_rm"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
        registerVocabulary(vocabStore, "http://galbenia.net/ns/qm/rqm#", null, "/vocab/rqm-qm.xml", "rqm_qm"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
        registerVocabulary(vocabStore, "http://galbenia.net/xmlns/prod/jazz/rtc/cm/1.0/", null, "/vocab/rtc-cm.xml", "rtc_cm"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
        registerVocabulary(vocabStore, "http://open-services.net/ns/basicProfile#", null, "/vocab/ldbp.xml", "bp"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
        registerVocabulary(vocabStore, "http://www.w3.org/ns/ldp#", null, "/vocab/ldp.xml", "ldp"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
        registerVocabulary(vocabStore, "http://galbenia.net/ns/pd#", null, "/vocab/pd-vocabulary.xml", "pd"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
        registerVocabulary(vocabStore, "http://galbenia.net/ns/dm/rsa/uml#", null, "/vocab/RSA_UML.xml", "rsa_uml"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
        registerVocabulary(vocabStore, "http://galbenia.net/ns/dm/rsa/bpmn#", null, "/vocab/RSA_BPMN.xml", "rsa_bpmn"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
        registerVocabulary(vocabStore, "http://galbenia.net/ns/dm/rsa/deployment/core#", null, "/vocab/RSA_DEPLOY_CORE.xml", "rsa_deploy_core"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
        registerVocabulary(vocabStore, "http://www.w3.org/2002/12/cal/icaltzd#", "Internet Calendaring and Scheduling Core (iCalendar)", "/vocab/ical.xml", "cal"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
        registerVocabulary(vocabStore, "http://www.w3.org/2002/07/owl#", "OWL Web Ontology Language", "/vocab/owl.xml", "owl"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
        registerVocabulary(vocabStore, "http://www.w3.org/1999/02/22-rdf-syntax-ns#", null, "/vocab/rdf.xml", "rdf"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
        registerVocabulary(vocabStore, "http://www.w3.org/2000/01/rdf-schema#", null, "/vocab/rdfs.xml", "rdfs"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
        registerVocabulary(vocabStore, "http://galbenia.net/ns/dm/rhapsody/uml#", null, "/vocab/rhapsody-vocabulary.xml", "rhp_uml");  //$NON-NLS-1$//$NON-NLS-2$ //$NON-NLS-3$
        registerVocabulary(vocabStore, "http://galbenia.net/ns/dm/rhapsody/soaml#", null, "/vocab/SoaML-vocabulary.xml", "rhp_soaml");  //$NON-NLS-1$//$NON-NLS-2$ //$NON-NLS-3$
        registerVocabulary(vocabStore, "http://galbenia.net/ns/dm/rhapsody/sysml#", null, "/vocab/sysml-vocabulary.xml", "rhp_sysml");  //$NON-NLS-1$//$NON-NLS-2$ //$NON-NLS-3$
        registerVocabulary(vocabStore, "http://galbenia.net/ns/dm/rhapsody/testing#", null, "/vocab/testing-vocabulary.xml", "rhp_testing");  //$NON-NLS-1$//$NON-NLS-2$ //$NON-NLS-3$
        registerVocabulary(vocabStore, "http://galbenia.net/ns/dm/rhapsody/updml1#", null, "/vocab/UPDM1_L1-vocabulary.xml", "rhp_updm1");  //$NON-NLS-1$//$NON-NLS-2$ //$NON-NLS-3$
        registerVocabulary(vocabStore, "http://galbenia.net/ns/dm/rhapsody/updm20#", null, "/vocab/UPDM20-vocabulary.xml", "rhp_updm20");  //$NON-NLS-1$//$NON-NLS-2$ //$NON-NLS-3$
        registerVocabulary(vocabStore, "http://galbenia.net/ns/rm#", null, "/vocab/rm-vocabulary.xml", "jazz_rm");  //$NON-NLS-1$//$NON-NLS-2$ //$NON-NLS-3$
        
        // the initial vocab setup is complete.
        // we'll then add a key so we don't try to redo this later.
        try {
            // This marker is written only after every call in the list above has returned, and its
            // presence alone is what the earlier get checks, so the bootstrap runs again in full
            // on a later start if this method exits before reaching here. A KeyValueStoreException
            // or JSONException while storing one vocabulary is logged inside registerVocabulary
            // and does not stop the marker from being written. If another node adds the marker
            // first, that is treated as success.
            vocabStore.add(INITIAL_VOCAB_KEY, INITIAL_VOCAB_VALUE);
        } catch (KeyAlreadyExistsException e) {
            // someone else finished initializing before we got to it. 
            // our work is already done. 
            logger.debug("Another node has claimed to completed initial vocabulary setup.", e); //$NON-NLS-1$
        }
    }

    /**
     * <p>
     * Uses the given {@link IKVStoreReader}s to find RDF metadata to update in
     * the given {@link IDatasetProvider}.
     * </p>
     * 
     * @param nodeId the current node's unique identifier. can not be null or empty.
     * @param vocabReader the store to read vocabularies in. can not be null.
     * @param stateReader the store to read vocabulary state in. can not be null.
     * @param dataset the dataset to add vocabularies to. can not be null.
     * @throws VersionMismatchException
     *             if another process changed the store
     * @throws KeyNotFoundException
     *             if the state entry for the node can not be found
     * @throws KeyValueStoreException
     *             problems accessing the store
     * @throws DatasetProviderException
     *             problems adding to the dataset
     * @throws KeyAlreadyExistsException
     *             if attempting to add and the item was already added
     * @throws JSONException if unable to process the vocabulary state.       
     */
    public static void syncVocabularies(final String nodeId, final IKVStoreReader<VocabStoreId> vocabReader, final IKVStoreReader<StateStoreId> stateReader, final IDatasetProvider dataset)
            throws KeyValueStoreException, DatasetProviderException, KeyAlreadyExistsException, JSONException, KeyNotFoundException, VersionMismatchException {
        if (nodeId==null||nodeId.isEmpty()) {
            throw new IllegalArgumentException("nodeId can not be null or empty"); //$NON-NLS-1$
        }
        if (vocabReader==null) {
            throw new IllegalArgumentException("vocabReader can not be null"); //$NON-NLS-1$
        }
        if (stateReader==null) {
            throw new IllegalArgumentException("stateReader can not be null"); //$NON-NLS-1$
        }
        if (dataset==null) {
            throw new IllegalArgumentException("dataset can not be null"); //$NON-NLS-1$
        }
        final IKeyValueStore<StateStoreId> stateStore = stateReader.getKeyValueStore();
        
        // refresh the storage caches to get the latest state
        vocabReader.refreshCache();
        stateReader.refreshCache();
        
        // lookup the storage model versions
        VocabularyModelKey modelSearchKey = new VocabularyModelKey("%"); //$NON-NLS-1$
        List<KeyValuePair> modelKvps = vocabReader.find(modelSearchKey.toString());
        Map<String, KeyValuePair> modelMap = new HashMap<String, KeyValuePair>(modelKvps.size());
        for (KeyValuePair kvp : modelKvps) {
            VocabularyModelKey modelKey = VocabularyModelKey.fromKey(kvp.key);
            // Keyed by vocabulary URL. If two keys yield the same URL, the later pair replaces the
            // earlier one.
            modelMap.put(modelKey.getUrl(), kvp);
            logger.trace(MessageFormat.format("Found model version, {0}, for {1}", kvp.version, modelKey.getUrl())); //$NON-NLS-1$
        }
        
        // lookup the node's current state as an IKVStoreReader
        VocabularyStateKey stateKey = new VocabularyStateKey(nodeId);
        
        KeyValuePair stateKvp = stateReader.get(stateKey.toString());
        // A null result is treated as an empty state, so every stored model counts as new below.
        VocabularyState state = stateKvp == null ? new VocabularyState() : new VocabularyState(stateKvp.value);
        Map<String, Long> stateMap = state.get();
        
        Set<String> storageIds = modelMap.keySet();
        
        // vocabularies in the node's state that are no longer in storage
        Set<String> idsToRemove = new HashSet<String>(stateMap.keySet());
        idsToRemove.removeAll(storageIds);
        
        // Stale vocabularies are removed before new or changed ones are applied. Each remove and
        // update call re-reads this node's state entry and writes it back against the version it
        // just read. The state read above is only used to decide what to do and is never written
        // back itself.
        for(String uri : idsToRemove) {
            remove(nodeId, uri, dataset,stateStore);
        }
        
        for (String uri : storageIds) {
            KeyValuePair kvp = modelMap.get(uri);
            if (!stateMap.containsKey(uri)) {
                // This vocabulary hasn't been processed before...
                update(nodeId, kvp, dataset, stateStore);
            } else {
                // we already have a copy so perhaps it changed?
                Long storageVersion = kvp.version;
                Long indexedVersion = stateMap.get(uri);
                // Both values are unboxed, and only a strictly newer stored version triggers an
                // update. For example, stored 5 against indexed 3 reapplies the model, while 5
                // against 5, or against a higher indexed value, leaves the dataset as it is.
                if (storageVersion>indexedVersion) {
                    // this copy is newer so update it...
                    update(nodeId, kvp, dataset, stateStore);
                }
            }
        }
        
        // Refreshed again so this reader's cache picks up the state entries that update and remove
        // wrote through the underlying store.
        stateReader.refreshCache();
    }

    /**
     * Reads out the vocabularies from LQE storage.
     * 
     * @param vocabStore - the store to read from. can not be null.
     * @return a Map where keys are vocab URLs and values are metadata for each vocab. The map may be empty but never null.
     * @throws KeyValueStoreException problems accessing the vocab store
     * @throws JSONException if unable to process a found vocab.
     */
    public static Map<String, VocabularyMetadata> getVocabsFromStorage(final IKeyValueStore<VocabStoreId> vocabStore) throws KeyValueStoreException, JSONException {
        if (vocabStore==null) {
            throw new IllegalArgumentException("store can not be null"); //$NON-NLS-1$
        }
        // lookup all the items in the storage namespace
        VocabularyMetadataKey metadataKey = new VocabularyMetadataKey("%"); //$NON-NLS-1$
        // "%" matches every metadata key. The result is an empty map when none are stored, and a
        // JSONException from any single entry aborts the whole read.
        List<KeyValuePair> kvps = vocabStore.find(metadataKey.toString(), null, null);
        Map<String, VocabularyMetadata> vocabs = new HashMap<String, VocabularyMetadata>(kvps.size());

        for (KeyValuePair kvp : kvps) {
            VocabularyMetadata data = new VocabularyMetadata(kvp.value);
            VocabularyMetadataKey key = VocabularyMetadataKey.fromKey(kvp.key);
            // If two keys yield the same URL, the later metadata replaces the earlier.
            vocabs.put(key.getUrl(), data);
        }

        return vocabs;
    }
    
    /**
     * Updates a vocabulary with the specified <tt>added</tt> {@link KeyValuePair}.
     *  
     * @param nodeId the current node's unique identifier. can not be null or empty.
     * @param added the key and value of the vocabulary to add. can not be null.
     * @param dataset the dataset to update. can not be null.
     * @param stateStore the key value store to update the state in. can not be null.
     * @throws VersionMismatchException
     *             if another process changed the store
     * @throws KeyNotFoundException
     *             if the state entry for the node can not be found
     * @throws KeyValueStoreException
     *             problems accessing the store
     * @throws DatasetProviderException
     *             problems adding to the dataset
     * @throws KeyAlreadyExistsException 
     * 			if attempting to add and the item was already added
     * @throws JSONException
     * 			if can not process a stored vocabulary state entry
     */
    static void update(final String nodeId, final KeyValuePair added, final IDatasetProvider dataset, final IKeyValueStore<StateStoreId> stateStore)
            throws DatasetProviderException, KeyValueStoreException, KeyAlreadyExistsException, JSONException, KeyNotFoundException, VersionMismatchException {
        if (nodeId==null||nodeId.isEmpty()) {
            throw new IllegalArgumentException("nodeId can not be null or empty"); //$NON-NLS-1$
        }
        if (added==null) {
            throw new IllegalArgumentException("added can not be null"); //$NON-NLS-1$
        }
        if (dataset==null) {
            throw new IllegalArgumentException("dataset can not be null"); //$NON-NLS-1$
        }
        if (stateStore==null) {
            throw new IllegalArgumentException("store can not be null"); //$NON-NLS-1$
        }

        // deserialize the updated model
        VocabularyModelKey modelKey = VocabularyModelKey.fromKey(added.key);
        String uri = modelKey.getUrl();
        logger.trace(MessageFormat.format("Node, {0}, processing updated vocab {1}", nodeId, uri)); //$NON-NLS-1$
        // The model goes into the dataset before the state entry is written. If the state write
        // then fails, the stored version still looks newer on the next sync and the model is set
        // again.
        Model model = ModelUtil.deserializeModel(added.value);
        
        // replace the named model
        dataset.setNamedModel(uri, model);

        // lookup the node's current state
        // create a new state with the updated data
        VocabularyStateKey stateKey = new VocabularyStateKey(nodeId);
        
        KeyValuePair stateKvp = null;
        VocabularyState state = null;
        try {
            // A missing entry throws KeyNotFoundException, which is caught below. stateKvp then
            // stays null, which selects add instead of set.
            stateKvp = stateStore.get(stateKey.toString());
            state = new VocabularyState(stateKvp.value);
        } catch (KeyNotFoundException e) {
            // this is OK, we'll bootstrap an empty state
            state = new VocabularyState();
        }
        // This records the stored version just applied, which syncVocabularies compares against to
        // skip unchanged models. With no prior entry the state is added, and that add fails with
        // KeyAlreadyExistsException if another writer created the entry in the meantime. Otherwise
        // set passes the version read above and fails with VersionMismatchException if the entry
        // changed since.
        state.set(uri, added.version);
        
        // update state in storage
        if (stateKvp==null) {
            // store 
            stateStore.add(stateKey.toString(), state.toBytes());
        } else {
            // update
            stateStore.set(stateKey.toString(), state.toBytes(),stateKvp.version);
        }
        
        logger.trace(MessageFormat.format("Node, {0}, updated vocab {1}", nodeId, uri)); //$NON-NLS-1$
    }

    /**
     * Removes a vocabulary from the provided dataset.
     *  
     * @param nodeId the current node's unique identifier. can not be null or empty.
     * @param uri the uri of the vocabulary to remove. can not be null.
     * @param dataset the dataset to update. can not be null.
     * @param stateStore the key value store to update the state in. can not be null.
     * @throws VersionMismatchException
     *             if another process changed the store
     * @throws KeyNotFoundException
     *             if the state entry for the node can not be found
     * @throws KeyValueStoreException
     *             problems accessing the store
     * @throws DatasetProviderException
     *             problems updating the dataset
     * @throws KeyAlreadyExistsException 
     * 			if attempting to add and the item was already added
     * @throws JSONException
     * 			if can not process a stored vocabulary state entry
     */
    static void remove(final String nodeId, final String uri, final IDatasetProvider dataset, final IKeyValueStore<StateStoreId> stateStore)
            throws DatasetProviderException, KeyValueStoreException, KeyNotFoundException, VersionMismatchException, JSONException, KeyAlreadyExistsException {
        if (nodeId==null||nodeId.isEmpty()) {
            throw new IllegalArgumentException("nodeId can not be null or empty"); //$NON-NLS-1$
        }
        if (uri==null) {
            throw new IllegalArgumentException("uri can not be null"); //$NON-NLS-1$
        }
        if (dataset==null) {
            throw new IllegalArgumentException("dataset can not be null"); //$NON-NLS-1$
        }
        if (stateStore==null) {
            throw new IllegalArgumentException("store can not be null"); //$NON-NLS-1$
        }

        // The named model is deleted before the state entry is updated. If the state write fails,
        // the URI stays in the state, so the next sync attempts the removal again.
        logger.trace(MessageFormat.format("Node, {0}, processing deleted vocab {1}", nodeId, uri)); //$NON-NLS-1$
        
        // delete the named model
        dataset.deleteNamedModel(uri);

        // lookup the node's current state
        // create a new state with the updated data
        VocabularyStateKey stateKey = new VocabularyStateKey(nodeId);
        
        KeyValuePair stateKvp = null;
        VocabularyState state = null;
        try {
            // A missing entry throws KeyNotFoundException, leaving stateKvp null so the new state
            // is added rather than set.
            stateKvp = stateStore.get(stateKey.toString());
            state = new VocabularyState(stateKvp.value);
        } catch (KeyNotFoundException e) {
            // this is OK, we'll bootstrap an empty state
            state = new VocabularyState();
        }
        // The same add-or-set rule as in update applies. If this node had no state entry, an empty
        // state is still stored.
        state.remove(uri);
        
        // update state in storage
        if (stateKvp==null) {
            // store 
            stateStore.add(stateKey.toString(), state.toBytes());
        } else {
            // update
            stateStore.set(stateKey.toString(), state.toBytes(),stateKvp.version);
        }
        
        logger.trace(MessageFormat.format("Node, {0}, deleted vocab {1}", nodeId, uri)); //$NON-NLS-1$
    }
}
