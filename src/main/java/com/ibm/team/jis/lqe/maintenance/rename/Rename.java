/*
 * Carries out a server rename over an in-memory map of TRS descriptions to their states, driven by
 * mapping events that hold source/target URI pairs. It first records which descriptions have a URL
 * starting with a source prefix. It then clears metrics and every state's errors, and persists a
 * copy of each affected description under the rewritten URL with a fresh state. Finally it drops
 * the old descriptions from the map and requests a reindex of those that remain. A static lock and
 * flag allow only one rename at a time across all instances.
 */
package com.ibm.team.jis.lqe.maintenance.rename;

import com.ibm.team.jis.lqe.cache.ICache;
import com.ibm.team.jis.lqe.config.ITRSDescription;
import com.ibm.team.jis.lqe.config.ITRSState;
import com.ibm.team.jis.lqe.config.entities.TRSDescriptionEntity;
import com.ibm.team.jis.lqe.config.entities.TRSStateEntity;
import com.ibm.team.jis.lqe.config.impl.Operation;
import com.ibm.team.jis.lqe.config.impl.TRSDescription;
import com.ibm.team.jis.lqe.config.impl.TRSState;
import com.ibm.team.jis.lqe.config.utils.ILQEDatabaseConfiguration;
import com.ibm.team.jis.lqe.espresso.trsparser.InvalidTRSException;
import com.ibm.team.jis.lqe.nls.Messages;
import com.ibm.team.jis.lqe.util.SCUtil;

import java.io.IOException;
import java.text.MessageFormat;
import java.util.ConcurrentModificationException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.ServletContext;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

@SuppressWarnings("boxing")
public class Rename {

    private static Log _logger = LogFactory.getLog(Rename.class);

    /**
     * lock and renameInProgress are static, so the guard applies to every Rename instance; both
     * reads and writes of the flag happen inside synchronized (lock).
     */
    public static final Object lock = new Object();
    public static boolean renameInProgress = false;

    /**
     * Initiate the orchestration of a rename.
     */
    public void orchestrateRename(ServletContext sc, Map<ITRSDescription, ITRSState> dataSources, List<IURIMappingEvent> mappingEvents)
	{
        // claim the flag before the try so a rejected attempt does not reset it for the running rename
        synchronized (lock) {
            if (renameInProgress) {
                throw new ConcurrentModificationException(
                    "LQE has detected a concurrent server rename attempt was attempted. This is not valid.  "); //$NON-NLS-1$
            }
            renameInProgress = true;
        }
		try {
            // The impacted set is computed from the full map first, because updateDataSourceURIs
            // later removes renamed descriptions from dataSources.
            Map<ITRSDescription, IURIPair> impactedTRSs = getImpactedTRSList(dataSources, mappingEvents);
            clearAllMetrics(SCUtil.lookupConfigByName(sc, "lqe.config.metrics")); //$NON-NLS-1$
            // Errors are cleared on every state still in the map, including those whose
            // descriptions are about to be removed.
            clearAllResourceErrors(dataSources);
            updateDataSourceURIs(dataSources, impactedTRSs, sc);
            // Runs after the removals, so only descriptions that were not renamed receive a
            // REINDEX request; renamed ones get a new state that requires initial indexing
            // instead.
            reindexAllTRSProviders(dataSources);
        }
		catch (IOException e) {
		    e.printStackTrace();
		}
		catch (InvalidTRSException e) {
		    e.printStackTrace();
		}
		finally {
            // Runs on every exit path, including runtime exceptions, so a later rename can start.
            synchronized (lock) {
                renameInProgress = false;
            }
		}
    }

    protected Map<ITRSDescription, IURIPair> getImpactedTRSList(final Map<ITRSDescription, ITRSState> dataSources, final List<IURIMappingEvent> mappingEvents)
    {
        Map<ITRSDescription, IURIPair> impactedTRSs = new HashMap<ITRSDescription, IURIPair>();
        // Keys are copied to an array once, so the inner loop does not walk the live key set for
        // every pair.
        ITRSDescription[] trsDescArray = dataSources.keySet().toArray(new ITRSDescription[dataSources.keySet().size()]);
        for (IURIMappingEvent mapEvent : mappingEvents) {
           for (IURIPair uriPair : mapEvent.getUrlMappings()) {
              for (ITRSDescription trs : trsDescArray) {
                 // Prefix match on the raw URL strings. When several pairs match the same
                 // description, put overwrites, so the last matching pair in event order wins: URL
                 // "a/x/trs" with sources "a/" then "a/x/" maps to the "a/x/" pair.
                 if(trs.getUrl().startsWith(uriPair.getSource())) {
                    impactedTRSs.put(trs, uriPair);
                 }
              }
           }
        }
        return impactedTRSs;
    }

    /**
     * Looks up the database configuration and both caches from the servlet context, then copies
     * and removes each impacted description. Removal is from dataSources, not from the map being
     * iterated. An exception from a copy stops the loop partway through.
     */
    protected void updateDataSourceURIs(Map<ITRSDescription, ITRSState> dataSources, Map<ITRSDescription, IURIPair> impactedDataSources, ServletContext sc) throws IOException, InvalidTRSException
    {
        ILQEDatabaseConfiguration dbconfig = SCUtil.lookupConfigByName(sc, "lqe.config"); //$NON-NLS-1$
        ICache<String, String> hashCache = (ICache)sc.getAttribute("lqe.hashCache"); //$NON-NLS-1$
        ICache<String, byte[]> blobCache = (ICache)sc.getAttribute("lqe.blobCache"); //$NON-NLS-1$
        ITRSDescription trsDescription = null;
        IURIPair uriPair = null;
        for (Map.Entry<ITRSDescription, IURIPair> entry : impactedDataSources.entrySet()) {
           trsDescription = entry.getKey();
           uriPair = entry.getValue();
           String url = trsDescription.getUrl();
           if(url.startsWith(uriPair.getSource())) {
               // String.replace substitutes every occurrence of the source text, not only the
               // prefix: with source "s/" and target "t/", "s/a/s/" becomes "t/a/t/".
               copyToNewTrsDescription(trsDescription, url.replace(uriPair.getSource(), uriPair.getTarget()), dbconfig, hashCache, blobCache);
               removeImpactedTrsDescription(url, trsDescription, dataSources);
           }
        }

    }

    /**
     * Throws InvalidTRSException if a description already exists at the new URL, so a target is
     * never overwritten. Otherwise it persists a state and then a description for the new URL. The
     * description copies the listed settings from the old one, and the state requires initial
     * indexing and is neither paused nor processing a change log.
     */
    private void copyToNewTrsDescription(ITRSDescription oldTrsDescription, String newTrsUrl, ILQEDatabaseConfiguration dbconfig, ICache<String, String> hashCache, ICache<String, byte[]> blobCache) throws IOException, InvalidTRSException {
        ITRSDescription existingTrs =  TRSDescription.instance(newTrsUrl, dbconfig, hashCache, blobCache);
        if(existingTrs != null) {
            _logger.info(MessageFormat.format(Messages.getServerString("rename.create.trsdescription"), newTrsUrl)); //$NON-NLS-1$
            throw new InvalidTRSException(MessageFormat.format(Messages.getServerString("rename.create.trsdescription"), newTrsUrl)); //$NON-NLS-1$
        }
        TRSDescriptionEntity renameTrs = new TRSDescriptionEntity();
        //just copy the old one, as we need other attributes
        renameTrs.setUrl(newTrsUrl);
        renameTrs.setLabel(oldTrsDescription.getLabel());
        renameTrs.setRefreshRate(oldTrsDescription.getRefreshRate());
        renameTrs.setMaxThreadsBase(oldTrsDescription.getMaxThreadsBase());
        renameTrs.setMaxThreadsChangeLog(oldTrsDescription.getMaxThreadsChangeLog());
        renameTrs.setAuthProperties(oldTrsDescription.getAuthProperties());
        renameTrs.setSkipAll(oldTrsDescription.isSkipAll());
        renameTrs.setRetryableErrorTypes(oldTrsDescription.getRetryableErrorTypes());
        renameTrs.setRetryParams(oldTrsDescription.getRetryParams());
        renameTrs.setContinueWithUpdate(oldTrsDescription.isContinueWithUpdate());

        TRSStateEntity state = new TRSStateEntity();
        state.setInitialIndexingRequired(true);
        state.setChangeLogProcessingInProgress(false);
        state.setPaused(false);

        TRSState.create(newTrsUrl, state, null, dbconfig, hashCache, blobCache);
        TRSDescription.create(renameTrs, dbconfig, hashCache, blobCache);

    }

    /**
     * Only changes the passed map; trsUri is null-checked but not otherwise used.
     */
    private void removeImpactedTrsDescription(String trsUri, ITRSDescription trsDescription, Map<ITRSDescription, ITRSState> dataSources) {

        if (trsUri == null) {
            throw new IllegalArgumentException("trsUri must not be null"); //$NON-NLS-1$
        }
        if (dataSources == null) {
            throw new IllegalArgumentException("dataSources must not be null"); //$NON-NLS-1$
        }

        // remove from the dataSource list.
        dataSources.remove(trsDescription);
    }

    protected void reindexAllTRSProviders(Map<ITRSDescription, ITRSState> dataSources) {
        if (dataSources == null) {
            throw new IllegalArgumentException("dataSources must not be null"); //$NON-NLS-1$
        }

        for(ITRSState trsState : dataSources.values()) {
            // Each remaining state gets a new REINDEX operation in the NOTSTARTED status,
            // replacing whatever operation was requested before.
            trsState.setRequestedOperation(new Operation("REINDEX", "NOTSTARTED", null, null));
        }
    }

    protected void clearAllResourceErrors(Map<ITRSDescription, ITRSState> dataSources) {
        if (dataSources == null) {
            throw new IllegalArgumentException("dataSources must not be null"); //$NON-NLS-1$
        }

        for(ITRSState trsState : dataSources.values()) {
            trsState.clearAllErrors();
        }
    }

    /**
     * Unlike the other helpers, a null store is silently ignored rather than rejected.
     */
    protected void clearAllMetrics(ILQEDatabaseConfiguration stringStore) {
        if(stringStore != null) {
            stringStore.clear();
        }
    }

}
