/*
 * Moves the vocabularies listed in a manifest in the config key-value store into a separate vocab
 * key-value store. It reads the manifest, then opens the vocabulary index dataset from the app
 * data directory. For each listed URI it copies that named model's serialized data and a metadata
 * record (title, local path, prefix) under keys derived from the URI. It then adds an
 * initial-vocab entry and deletes the manifest from the config store. The handler reports one work
 * unit, marked once on each successful return path, and closes the index in a finally block.
 */
package com.ibm.team.jis.lqe.maintenance.upgrade.handler;

import com.hp.hpl.jena.rdf.model.Model;
import com.hp.hpl.jena.shared.JenaException;
import com.ibm.team.integration.lqe.lib.dataset.DatasetProviderException;
import com.ibm.team.integration.lqe.lib.dataset.IDatasetProvider;
import com.ibm.team.integration.lqe.lib.dataset.util.ModelUtil;
import com.ibm.team.integration.lqe.lib.httpcontext.IHttpContextFactory;
import com.ibm.team.integration.lqe.lib.kvstore.IKeyValueStore;
import com.ibm.team.integration.lqe.lib.kvstore.KeyAlreadyExistsException;
import com.ibm.team.integration.lqe.lib.kvstore.KeyNotFoundException;
import com.ibm.team.integration.lqe.lib.kvstore.KeyValuePair;
import com.ibm.team.integration.lqe.lib.kvstore.KeyValueStore;
import com.ibm.team.integration.lqe.lib.kvstore.KeyValueStoreException;
import com.ibm.team.integration.lqe.lib.kvstore.id.ConfigStoreId;
import com.ibm.team.integration.lqe.lib.kvstore.id.StoreIdFactory;
import com.ibm.team.integration.lqe.lib.kvstore.id.VocabStoreId;
import com.ibm.team.integration.lqe.lib.utils.task.IMonitor;
import com.ibm.team.jis.lqe.config.pojo.IAppConfig;
import com.ibm.team.jis.lqe.dataset.tdb.LQETripleStoreBuilder;
import com.ibm.team.jis.lqe.maintenance.upgrade.IUpgradeAccessor;
import com.ibm.team.jis.lqe.maintenance.upgrade.IUpgradeHandler;
import com.ibm.team.jis.lqe.maintenance.upgrade.UpgradeException;
import com.ibm.team.jis.lqe.maintenance.upgrade.legacy.config.entities.VocabularyJsonEntity;
import com.ibm.team.jis.lqe.maintenance.upgrade.legacy.config.entities.VocabularyManifestJsonEntity;
import com.ibm.team.jis.lqe.nls.Messages;
import com.ibm.team.jis.lqe.util.LQEErrorIdProvider;
import com.ibm.team.jis.lqe.vocab.VocabularyMetadata;
import com.ibm.team.jis.lqe.vocab.VocabularyMetadataKey;
import com.ibm.team.jis.lqe.vocab.VocabularyModelKey;
import com.ibm.team.jis.lqe.vocab.VocabularyUtil;

import java.io.File;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

import org.apache.wink.json4j.JSONException;

public class VocabDbHandler implements IUpgradeHandler {

    // Stateless
    public VocabDbHandler() {

    }

    /*
     * (non-Javadoc)
     *
     * @see com.ibm.team.jis.lqe.maintenance.upgrade.IUpgradeHandler#doUpgrade(java.util.Properties ,
     * com.ibm.team.jis.lqe.maintenance.upgrade.IUpgradeAccessor, com.ibm.team.integration.lqe.lib.utils.task.IMonitor)
     */
    @Override
    public void doUpgrade(Properties upgradeProperties, IUpgradeAccessor provider, IMonitor monitor)
            throws UpgradeException {

        // Open the config and vocab key-value stores and read in the vocabulary manifest
        IKeyValueStore<ConfigStoreId> configStore = (IKeyValueStore) new KeyValueStore(provider.getJDBCDataSource(),
                "kv_table_lqe", StoreIdFactory.Config);
        // Both stores use the same JDBC data source but different tables: the manifest is read
        // from "kv_table_lqe" and the migrated entries are written to "kv_table_lqe_vocab".
        IKeyValueStore<VocabStoreId> vocabStore = (IKeyValueStore) new KeyValueStore(provider.getJDBCDataSource(),
                "kv_table_lqe_vocab", StoreIdFactory.Vocab);
        VocabularyManifestJsonEntity manifest;
        try {
            // The manifest key is fixed, built from the type name "namespacemanifest" with no key
            // parameters, so there is at most one manifest to migrate.
            KeyValuePair kvp = configStore.get(VocabularyManifestJsonEntity.KEY);
            // kvp.value holds the JSON bytes; parsing keeps one entry per URI, so a later
            // duplicate URI in the array replaces an earlier one.
            manifest = new VocabularyManifestJsonEntity(kvp.value);
        } catch (JSONException e) {
            throw new UpgradeException(e);
        } catch (KeyValueStoreException e) {
            throw new UpgradeException(e);
        } catch (KeyNotFoundException e) {
            // There are no vocabularies to load
            monitor.worked();
            // Returning here happens before the try block, so no index is opened, nothing is
            // written and the finally block does not run; the work unit is still reported so
            // progress matches getTotalWorkUnits.
            return;
        }

        // If there are no vocabularies defined, then there is nothing to do
        Set<VocabularyJsonEntity> vocabs = manifest.getVocabularies();
        // JSON without a "vocabularies" array also yields an empty set here; in that case the
        // empty manifest is left in the config store, since the delete below is never reached.
        if (vocabs.isEmpty()) {
            monitor.worked();
            return;
        }

        // Open the vocab index to read in the vocabulary files
        IDatasetProvider index = null;
        try {

            // These null checks sit inside the try, so a failure still passes through the finally
            // block, where index is still null and nothing is closed.
            IAppConfig appConfig = provider.getAppConfig();
            if (appConfig == null) {
                throw new UpgradeException(Messages.getServerString("Vocab20Handler.errorConfig")); //$NON-NLS-1$
            }
            Map<String, IHttpContextFactory> httpContextFactoryMap = provider.getHttpContextFactoryMap();
            if (httpContextFactoryMap == null) {
                throw new UpgradeException(Messages.getServerString("Vocab20Handler.errorHttpContext")); //$NON-NLS-1$
            }
            File dir = provider.getAppDataDirectory();
            if (dir == null) {
                throw new UpgradeException(Messages.getServerString("Vocab20Handler.errorDir")); //$NON-NLS-1$
            }

            // Open the vocabulary index
            index = LQETripleStoreBuilder.loadIndexDataset(dir,
                    provider.getDatasetProviderConfig(), provider.getQueryConfig(), httpContextFactoryMap, provider
                            .findReader(StoreIdFactory.UserPrefs), null, null, new LQEErrorIdProvider(), null, null,
                    null, null, null);

            // For each vocabulary, load the data to the new vocab store
            for (VocabularyJsonEntity vocab : vocabs) {
                // The manifest URI names the graph read from the index and builds both store keys,
                // so each vocabulary produces one model entry and one metadata entry.
                String url = vocab.getUri();

                // Copy the data to the vocab store via the new vocabulary API
                Model model = index.getNamedModel(url);
                VocabularyModelKey modelKey = new VocabularyModelKey(url);
                // The model is turned into bytes with ModelUtil before storing; what gets written
                // is whatever the index returns for that graph name.
                vocabStore.forceAdd(modelKey.toString(), ModelUtil.serializeModel(model));

                // Copy the metadata to the vocab store via the new vocabulary API
                VocabularyMetadataKey metadataKey = new VocabularyMetadataKey(url);
                // The metadata comes only from the manifest entry, not from the index, and is
                // stored as bytes under the metadata key.
                VocabularyMetadata metadata = new VocabularyMetadata(vocab.getTitle(), vocab.getLocalPath(), vocab
                        .getPrefix());
                vocabStore.forceAdd(metadataKey.toString(), metadata.toBytes());
            }

            // Store the initial vocab entry and remove the old manifest from the config store.
            vocabStore.add(VocabularyUtil.INITIAL_VOCAB_KEY, VocabularyUtil.INITIAL_VOCAB_VALUE);
            // Deleting the manifest is the last step, after every vocabulary and the initial entry
            // were written, so any earlier failure leaves the manifest in the config store.
            configStore.forceDelete(VocabularyManifestJsonEntity.KEY);

        } catch (DatasetProviderException e) {
            // Only dataset errors get a localized connect message; the other failures below are
            // wrapped without one.
            throw new UpgradeException(Messages.getServerString("Vocab20Handler.errorConnect"), e); //$NON-NLS-1$
        } catch (KeyValueStoreException e) {
            throw new UpgradeException(e);
        } catch (JenaException e) {
            throw new UpgradeException(e);
        } catch (JSONException e) {
            throw new UpgradeException(e);
        } catch (KeyAlreadyExistsException e) {
            throw new UpgradeException(e);
        } finally {
            // Runs on every path that entered the try, failures included, before the index is
            // closed.
            monitor.setMessage(Messages.getServerString("Lucene20Handler.closing"));
            if (index != null) {
                try {
                    index.close();
                } catch (DatasetProviderException e) {
                    // A close failure is reported as an UpgradeException with its own localized
                    // message.
                    throw new UpgradeException(Messages.getServerString("Vocab20Handler.errorClose"), e); //$NON-NLS-1$
                }
            }
        }

        // Reached only when the copy and the close both completed.
        monitor.worked();
    }

    /*
     * (non-Javadoc)
     *
     * @see com.ibm.team.jis.lqe.maintenance.upgrade.IUpgradeHandler#getTotalWorkUnits()
     */
    @Override
    public int getTotalWorkUnits() {
        // One unit, matching the single monitor.worked() call made on each successful path of
        // doUpgrade.
        return 1;
    }

}
