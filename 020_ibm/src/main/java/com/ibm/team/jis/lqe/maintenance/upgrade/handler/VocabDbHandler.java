/*
 * Migrates vocabularies listed in a JSON manifest in the config table out of the triple store and
 * into the vocabulary table. doUpgrade reads the manifest; if it is missing or lists nothing, the
 * upgrade ends at once with its work unit reported. Otherwise it opens the default dataset under
 * the application data directory. It copies each listed vocabulary's named model, plus its title
 * and local-path metadata, into the vocabulary store. Then it writes the initial-vocabulary marker
 * and deletes the manifest. The dataset provider is closed in a finally block whatever happens.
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

public class VocabDbHandler implements IUpgradeHandler {
    


    @Override
    public void doUpgrade(Properties upgradeProperties, IUpgradeAccessor provider, IMonitor monitor) throws UpgradeException {
        // Both stores are built directly over the accessor's JDBC data source and table names
        // rather than found through the accessor, and every read and write below goes through
        // them.
        IKeyValueStore<ConfigStoreId> configStore = new KeyValueStore<ConfigStoreId>(provider.getJDBCDataSource(), provider.getTableNames().getConfigTable(), StoreIdFactory.Config);
        IKeyValueStore<VocabStoreId> vocabStore = new KeyValueStore<VocabStoreId>(provider.getJDBCDataSource(), provider.getTableNames().getVocabTable(), StoreIdFactory.Vocab);
        VocabularyManifestJsonEntity manifest = null;
        
        try {
            // A missing manifest key raises KeyNotFoundException, which is handled below as
            // nothing to migrate.
            KeyValuePair kvp = configStore.get(VocabularyManifestJsonEntity.KEY);
            manifest = new VocabularyManifestJsonEntity(kvp.value);
        } catch (JSONException e) {
            throw new UpgradeException(e);
        } catch (KeyValueStoreException e) {
            throw new UpgradeException(e);
        } catch (KeyNotFoundException e) {
            // With no manifest there is nothing to migrate, so the unit is reported as done and
            // the method returns without opening the triple store.
            monitor.worked();
            return;
        }
        Set<VocabularyJsonEntity> vocabs = manifest.getVocabularies();
        
        // An empty vocabulary set ends the upgrade the same way, so the dataset is never opened.
        if(vocabs.isEmpty()) {
            monitor.worked();
            return;
        }
        
        // there was a vocabulary so load the LQE triple store
        IDatasetProvider datasetProvider = null;
        
        try {
            IAppConfig appConfig = provider.getAppConfig();
            // These checks and the dataset construction below repeat those of Vocab20Handler,
            // including its message keys.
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
            // construct a new DataPartitionConfig for the default dataset
            datasetProvider = LQETripleStoreBuilder.loadDataset(new DataPartitionConfig("default", new File(dir, "indexTdb").getCanonicalPath(), new File(dir, "textIndex").getCanonicalPath(), null, null, true, false), provider.getDatasetProviderConfig(), //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
                            provider.getQueryConfig(), httpContextFactoryMap, provider.findReader(StoreIdFactory.UserPrefs), null, null, new LQEErrorIdProvider(), null, null, null, null, null, null, null, null, null);
            // Opening must come before getNamedModel is called in the loop.
            datasetProvider.open();
            
            // now read the vocabularies out of the triple store and move their model and metadata to the vocabulary store
            for(VocabularyJsonEntity vocab : vocabs) {
                String url = vocab.getUri();
                // The named model is looked up by the vocabulary's URI. Its serialized form is
                // stored under a model key, and the title and local path under a separate metadata
                // key, both keys built from the same URL.
                Model model = datasetProvider.getNamedModel(url);
                VocabularyModelKey modelKey = new VocabularyModelKey(url);
                // forceAdd is used for both per-vocabulary entries, unlike the plain add of the
                // marker below, whose KeyAlreadyExistsException aborts the upgrade.
                vocabStore.forceAdd(modelKey.toString(), ModelUtil.serializeModel(model));
                VocabularyMetadataKey metadataKey = new VocabularyMetadataKey(url);
                VocabularyMetadata metadata = new VocabularyMetadata(vocab.getTitle(), vocab.getLocalPath());
                vocabStore.forceAdd(metadataKey.toString(), metadata.toBytes());                
            }
            // Written only after every vocabulary has been copied; if this key is already present,
            // add throws KeyAlreadyExistsException and the manifest is not deleted.
            vocabStore.add(VocabularyUtil.INITIAL_VOCAB_KEY, VocabularyUtil.INITIAL_VOCAB_VALUE);
            // Deleting the manifest last means a run that fails earlier leaves it in place, while
            // a later run that finds no manifest returns early.
            configStore.forceDelete(VocabularyManifestJsonEntity.KEY);
            
        } catch (DatasetProviderException e) {
            // The whole provider exception is kept as the cause here, whereas the close failure
            // below passes on only its cause.
            throw new UpgradeException(Messages.getServerString("Vocab20Handler.errorConnect"), e); //$NON-NLS-1$
        } catch (IOException e) {
            throw new UpgradeException(e);
        } catch(JenaException e) {
            throw new UpgradeException(e);
        } catch (JSONException e) {
            throw new UpgradeException(e);
        } catch (KeyAlreadyExistsException e) {
            throw new UpgradeException(e);
        } finally {
            // If close fails, its UpgradeException replaces any exception already propagating from
            // the try.
            monitor.setMessage(Messages.getServerString("Lucene20Handler.closing")); //$NON-NLS-1$
            if (datasetProvider != null) {
                try {
                    datasetProvider.close();
                } catch (DatasetProviderException e) {
                    throw new UpgradeException(Messages.getServerString("Vocab20Handler.errorClose"), e.getCause()); //$NON-NLS-1$
                }
            }
        }
        // Reached only on the full migration path, because the early returns report their own
        // unit.
        monitor.worked();

    }

    @Override
    public int getTotalWorkUnits() {
        return 1;
    }

}
