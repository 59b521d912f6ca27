/*
 * Logs the start and end of the text indexer's pre-rebuild and rebuild phases through one shared
 * instance, and times each phase from a stamp taken at its begin event. Each begin call must come
 * before its matching end call, because the end call subtracts the stored start stamp. The two
 * phases keep separate start fields, so a pre-rebuild begin never disturbs a rebuild stamp.
 */
package com.ibm.team.repository.migration.internal.textindex;

import com.ibm.team.repository.common.util.NLS;
import com.ibm.team.repository.migration.internal.nls.Messages;
import com.ibm.team.repository.migration.internal.stats.AbstractMigrationEventListener;

import org.eclipse.core.runtime.IStatus;

/**
 * A Listener for events fired by the Text Indexer.
 */
public class TextIndexerListener extends AbstractMigrationEventListener {

    /**
     * Start stamps per phase stay 0 until the matching begin event runs, so an end event with no
     * begin reports now() itself as the duration.
     */
    private long startPreRebuildIndexTime = 0;
    private long startRebuildIndexTime = 0;

    /**
	Singleton instance
*/
    public static TextIndexerListener INSTANCE = new TextIndexerListener();

    private TextIndexerListener() {
    }

    /**
     * Records the pre-rebuild start before logging, so the matching end event measures from this
     * point.
     */
    public void fireBeginPreRebuildIndexEvent(String indexingPhase) {
        startPreRebuildIndexTime = now();
        String header = Messages.getServerString("_NoId.TextIndexerListener.BeginPreRebuildIndex");
        String text = NLS.bind(header, new Object[] {
        	indexingPhase
        });
        logInfo(text);
    }

    public void fireEndPreRebuildIndexEvent(String indexingPhase, IStatus status) {
        long duration= now() - startPreRebuildIndexTime;
        String header = Messages.getServerString("_NoId.TextIndexerListener.EndPreRebuildIndex");
        String text = NLS.bind(header, new Object[] {
            indexingPhase,
            Long.valueOf(duration)
        });
        logExtraInfo(text + '\n');
        // Only a non-null status that is not OK has its details printed; a null or OK status logs
        // just the timing line.
        if (status != null && !status.isOK()) {
            printStatus(status);
        }
    }

    public void fireBeginRebuildIndexEvent(String indexingPhase) {
        startRebuildIndexTime = now();
        String header = Messages.getServerString("_NoId.TextIndexerListener.BeginRebuildIndex");
        String text = NLS.bind(header, new Object[] {
        	indexingPhase
        });
        logInfo(text);
    }

    /**
     * Closes the rebuild phase that fireBeginRebuildIndexEvent opened, logging the end-of-rebuild
     * message with the phase name and the elapsed time.
     */
    public void fireErrorRebuildIndexEvent(String indexingPhase, IStatus status) {
        long duration= now() - startRebuildIndexTime;
        String header = Messages.getServerString("_NoId.TextIndexerListener.EndRebuildIndex");
        String text = NLS.bind(header, new Object[] {
            indexingPhase,
            Long.valueOf(duration)
        });
        logExtraInfo(text + '\n');
        if (status != null && !status.isOK()) {
            printStatus(status);
        }
    }
}
