/*
 * Runs on a fixed schedule, and each run has two steps. First it registers vocabularies into the
 * vocabulary key-value store found through the servlet context. Then it syncs vocabularies from
 * the vocabulary and state store readers into every index dataset provider held in that context.
 * The base service calls createNewRunnable to get the task, and run uses the controller saved
 * there. Aborts, interrupts and closed datasets end a run quietly, while other failures are
 * logged.
 */
package com.ibm.team.jis.lqe.vocab;

import com.ibm.team.integration.lqe.lib.dataset.IDatasetProvider;
import com.ibm.team.integration.lqe.lib.dataset.tdb.DatasetClosedException;
import com.ibm.team.integration.lqe.lib.kvstore.IKeyValueStore;
import com.ibm.team.integration.lqe.lib.kvstore.id.StateStoreId;
import com.ibm.team.integration.lqe.lib.kvstore.id.StoreIdFactory;
import com.ibm.team.integration.lqe.lib.kvstore.id.VocabStoreId;
import com.ibm.team.integration.lqe.lib.kvstorereader.IKVStoreReader;
import com.ibm.team.integration.lqe.lib.utils.service.FixedIntervalService;
import com.ibm.team.integration.lqe.lib.utils.task.ITaskController;
import com.ibm.team.integration.lqe.lib.utils.task.TaskAbortedException;
import com.ibm.team.jis.lqe.nls.Messages;
import com.ibm.team.jis.lqe.util.SCUtil;

import java.util.Map;
import java.util.concurrent.TimeUnit;

import javax.servlet.ServletContext;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class VocabularySynchonizer extends FixedIntervalService implements Runnable {
    private static final Log logger = LogFactory.getLog(VocabularySynchonizer.class);
    private final ServletContext sc;
    private ITaskController taskController;
    
    /**
     * The context must not be null, because every store, the node id and the dataset providers are
     * looked up from it on each run.
     */
    public VocabularySynchonizer(ServletContext sc, int repeatInterval, TimeUnit repeatUnit) {
        super(VocabularySynchonizer.class.getSimpleName(), repeatInterval, repeatUnit);
        if (sc == null) {
            throw new IllegalArgumentException("sc can not be null");
        }
        this.sc = sc;
    }
    
    @Override
    protected Runnable createNewRunnable(ITaskController taskController) {
        // The controller is kept so run can pass it to both VocabularyUtil calls, and this same
        // instance is returned as the task.
        this.taskController = taskController;
        return this;
    }

    @Override
    public void run() {
        // Calling run before createNewRunnable has set a controller fails here.
        if (taskController == null) {
            throw new IllegalStateException();
        }
        
        try {
            IKeyValueStore<VocabStoreId> vocabStore = SCUtil.lookupStoreByName(sc, StoreIdFactory.Vocab);
            VocabularyUtil.registerVocabularies(vocabStore, taskController);
        } catch (TaskAbortedException e) {
            // ignore
            return;
        } catch (InterruptedException e) {
            // ignore
            return;
        } catch (Throwable e) {
            logger.error(Messages.getServerString("VocabularySynchonizer.regy"), e); //$NON-NLS-1$
            // Returning after a failed registration means the sync step is skipped for this run.
            return;
        }

        try {
            IKVStoreReader<VocabStoreId> vocabReader = SCUtil.lookupReaderByName(sc, StoreIdFactory.Vocab);
            IKVStoreReader<StateStoreId> lqeStateReader = SCUtil.lookupReaderByName(sc, StoreIdFactory.State);
            
            String nodeId = (String) sc.getAttribute("lqe.node.id"); //$NON-NLS-1$

            // If this attribute is unset, the values() call below throws, and the final catch logs
            // it.
            @SuppressWarnings("unchecked")
            Map<String, IDatasetProvider> indexDatasetProviders = (Map<String, IDatasetProvider>) sc.getAttribute("lqe.indexDatasetProviders"); //$NON-NLS-1$
            
            VocabularyUtil.syncVocabularies(nodeId, vocabReader, lqeStateReader, indexDatasetProviders.values(), taskController);
        } catch (DatasetClosedException e) {
            // ignore
            return;
        } catch (TaskAbortedException e) {
            // ignore
            return;
        } catch (InterruptedException e) {
            // ignore
            return;
        } catch (Throwable e) {
            logger.error(Messages.getServerString("VocabularySynchonizer.err"), e); //$NON-NLS-1$
        }
    }
}
