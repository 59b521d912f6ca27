/*
 * Moves vocabularies listed in a legacy JSON manifest into the vocabulary key-value store. The
 * manifest is read from the config store. If it is absent or lists no vocabularies, the method
 * reports its work unit and returns without opening any dataset. Otherwise it opens the
 * triple-store dataset under the application data directory and copies each listed URI's named
 * model and metadata into the vocab store. It then writes the initial vocab entry and deletes the
 * manifest. The dataset is closed in a finally block on both the success and failure paths.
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
import com.ibm.team.jis.lqe.config.pojo.DataPartitionConfig;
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
import java.io.IOException;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

import org.apache.wink.json4j.JSONException;

/**
 * Upgrade handler for vocabularies. Copies the vocabularies listed in the
 * legacy manifest from the triple store into the vocabulary store.
 */
public class VocabDbHandler implements IUpgradeHandler {

    @Override
    public void doUpgrade(Properties upgradeProperties,
        IUpgradeAccessor provider, IMonitor monitor)
        throws UpgradeException {

        // Both stores share the accessor's JDBC data source but use different tables: the config
        // table holds the legacy manifest, and the vocab table receives the copied entries.
        IKeyValueStore<ConfigStoreId> configStore =
            (IKeyValueStore<ConfigStoreId>) new KeyValueStore(
                provider.getJDBCDataSource(), provider.getTableNames()
                    .getConfigTable(), StoreIdFactory.Config);
        IKeyValueStore<VocabStoreId> vocabStore =
            (IKeyValueStore<VocabStoreId>) new KeyValueStore(
                provider.getJDBCDataSource(), provider.getTableNames()
                    .getVocabTable(), StoreIdFactory.Vocab);

        // load manifest
        VocabularyManifestJsonEntity manifest = null;
        try {
            // A missing key raises KeyNotFoundException, which the third catch treats as nothing
            // to upgrade rather than as an error.
            KeyValuePair kvp =
                configStore.get(VocabularyManifestJsonEntity.KEY);
            manifest = new VocabularyManifestJsonEntity(kvp.value);
        }
        catch (JSONException e) {
            throw new UpgradeException(e);
        }
        catch (KeyValueStoreException e) {
            throw new UpgradeException(e);
        }
        catch (KeyNotFoundException e) {
            // The single work unit is still reported, so the monitor's progress completes even
            // though no data was moved.
            monitor.worked();
            return;
        }

        Set<VocabularyJsonEntity> vocabs = manifest.getVocabularies();
        // An empty manifest also ends early, before any dataset is opened, and in that case the
        // manifest entry is left in the config store.
        if (vocabs.isEmpty()) {
            monitor.worked();
            return;
        }

        // Declared outside the try so the finally block can close it; it stays null if a
        // precondition check below throws, so nothing is closed then.
        IDatasetProvider index = null;
        try {
            IAppConfig appConfig = provider.getAppConfig();
            if (appConfig == null) {
                throw new UpgradeException(
                    Messages.getServerString("Vocab20Handler.errorConfig")); //$NON-NLS-1$
            }

            Map<String, IHttpContextFactory> httpContextFactoryMap =
                provider.getHttpContextFactoryMap();
            if (httpContextFactoryMap == null) {
                throw new UpgradeException(
                    Messages.getServerString("Vocab20Handler.errorHttpContext")); //$NON-NLS-1$
            }

            File dir = provider.getAppDataDirectory();
            if (dir == null) {
                throw new UpgradeException(
                    Messages.getServerString("Vocab20Handler.errorDir")); //$NON-NLS-1$
            }

            // Opens a partition named "default" whose TDB and text index directories sit directly
            // under the application data directory. Resolving their canonical paths can throw
            // IOException, which is wrapped below.
            index =
                LQETripleStoreBuilder.loadDataset(
                    new DataPartitionConfig("default", //$NON-NLS-1$
                        new File(dir, "indexTdb").getCanonicalPath(), //$NON-NLS-1$
                        new File(dir, "textIndex").getCanonicalPath(), //$NON-NLS-1$
                        null, null, Boolean.valueOf(true),
                        Boolean.valueOf(false)),
                    provider.getDatasetProviderConfig(),
                    provider.getQueryConfig(), httpContextFactoryMap,
                    provider.findReader(StoreIdFactory.UserPrefs), null,
                    null, new LQEErrorIdProvider(), null, null, null, null,
                    null, null, null, null, null);

            // The dataset must be open before named models are read from it in the loop.
            index.open();

            // Each pass writes two entries derived from the same URI: the serialized named model
            // under its model key, and the title and local path under its metadata key.
            for (VocabularyJsonEntity vocab : vocabs) {
                String url = vocab.getUri();
                Model model = index.getNamedModel(url);
                VocabularyModelKey modelKey = new VocabularyModelKey(url);
                vocabStore.forceAdd(modelKey.toString(),
                    ModelUtil.serializeModel(model));
                VocabularyMetadataKey metadataKey =
                    new VocabularyMetadataKey(url);
                VocabularyMetadata metadata =
                    new VocabularyMetadata(vocab.getTitle(),
                        vocab.getLocalPath());
                vocabStore.forceAdd(metadataKey.toString(),
                    metadata.toBytes());
            }

            // add the initial vocab key value pair
            vocabStore.add(VocabularyUtil.INITIAL_VOCAB_KEY,
                VocabularyUtil.INITIAL_VOCAB_VALUE);

            // everything went ok, so delete the manifest
            configStore.forceDelete(VocabularyManifestJsonEntity.KEY);
        }
        catch (DatasetProviderException e) {
            // Dataset failures get a localized connection message, while the other checked
            // failures are wrapped unchanged.
            throw new UpgradeException(
                Messages.getServerString("Vocab20Handler.errorConnect"), //$NON-NLS-1$
                e);
        }
        catch (IOException e) {
            throw new UpgradeException(e);
        }
        catch (JenaException e) {
            throw new UpgradeException(e);
        }
        catch (JSONException e) {
            throw new UpgradeException(e);
        }
        catch (KeyAlreadyExistsException e) {
            throw new UpgradeException(e);
        }
        finally {
            // The index is closed only if loadDataset returned, so a failure in the null checks or
            // path resolution skips the close.
            monitor.setMessage(Messages.getServerString("Lucene20Handler.closing")); //$NON-NLS-1$
            if (index != null) {
                try {
                    index.close();
                }
                catch (DatasetProviderException e) {
                    // A failure while closing the dataset is also surfaced as an UpgradeException.
                    throw new UpgradeException(
                        Messages.getServerString("Vocab20Handler.errorClose"), e); //$NON-NLS-1$
                }
            }
        }
        // Reached only when the whole copy and the manifest deletion succeeded; every early return
        // above calls worked() once as well.
        monitor.worked();
    }

    @Override
    public int getTotalWorkUnits() {
        // Each of the three exit paths reports exactly one worked(), which matches this total.
        return 1;
    }
}
