/*
 * Wraps the platform indexing service, looked up from ServiceManager on every call instead of
 * being kept in a field. The rebuild methods each send two reindex requests, scope 1 and then
 * scope 2. All wait and up-to-date methods end in checkIndexStatus. It compares the RDF or TEXT
 * indexer's backlog and last-processed time against a target timestamp, which defaults to the
 * current time. The wait variants keep polling until that check passes, while the is-up-to-date
 * variants check only once. XSD string timestamps are parsed before the check.
 */
package com.ibm.rdm.fronting.server.core.indexing;

import com.google.common.base.Stopwatch;
import com.google.common.base.Throwables;
import com.google.common.util.concurrent.Uninterruptibles;
import com.ibm.rdm.fronting.server.common.ServiceManager;
import com.ibm.team.jfs.app.http.util.DateFormatterUtil;
import com.ibm.team.jfs.sdk.common.JfsException;
import com.ibm.team.jfs.sdk.indexing.IIndexerStatus;
import com.ibm.team.jfs.sdk.indexing.IIndexingService;
import com.ibm.team.jfs.sdk.indexing.IndexerType;
import com.ibm.team.jfs.sdk.indexing.ReindexRequest;

import java.sql.Timestamp;
import java.util.Date;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class IndexingHelper implements IIndexingHelper {

	public IndexingHelper() {
	}

	@Override
	public void rebuildIndexForStorageArea(List<String> storageArea) {
		// The two requests are sent in order. A JfsException from the first is rethrown unchecked,
		// so the second request is never sent.
		try {
			ReindexRequest reindexRequest = new ReindexRequest();
			reindexRequest.setIndexScope(1);
			reindexRequest.setStorageAreas(storageArea);
			((IIndexingService) ServiceManager.getService(this, IIndexingService.class)).reindex(reindexRequest);
		} catch (JfsException e) {
			throw Throwables.propagate(e);
		}

		try {
			ReindexRequest reindexRequest = new ReindexRequest();
			reindexRequest.setIndexScope(2);
			reindexRequest.setStorageAreas(storageArea);
			((IIndexingService) ServiceManager.getService(this, IIndexingService.class)).reindex(reindexRequest);
		} catch (JfsException e) {
			throw Throwables.propagate(e);
		}
	}

	@Override
	public void rebuildIndexForRepository() {
		// This is the same two-step sequence as the storage-area rebuild, but it passes ALL for
		// both storage areas and baselines.
		try {
			ReindexRequest reindexRequest = new ReindexRequest();
			reindexRequest.setIndexScope(1);
			reindexRequest.setStorageAreas(ReindexRequest.ALL);
			reindexRequest.setBaselines(ReindexRequest.ALL);
			((IIndexingService) ServiceManager.getService(this, IIndexingService.class)).reindex(reindexRequest);
		} catch (JfsException e) {
			throw Throwables.propagate(e);
		}

		try {
			ReindexRequest reindexRequest = new ReindexRequest();
			reindexRequest.setIndexScope(2);
			reindexRequest.setStorageAreas(ReindexRequest.ALL);
			reindexRequest.setBaselines(ReindexRequest.ALL);
			((IIndexingService) ServiceManager.getService(this, IIndexingService.class)).reindex(reindexRequest);
		} catch (JfsException e) {
			throw Throwables.propagate(e);
		}
	}

	@Override
	public void waitForIndexing() {
		// A null timestamp makes checkIndexStatus target the moment of this call, so this blocks
		// until the RDF index has caught up to now.
		checkSparqlIndexStatus(null, true);
	}

	@Override
	public void waitForIndexing(String timeStampXSD) {
		checkSparqlIndexStatus(parseXSD(timeStampXSD), true);
	}

	@Override
	public void waitForIndexing(Timestamp timestamp, boolean checkText) {
		// The text index is awaited only after the RDF index has caught up, and both checks use
		// the same target time.
		checkSparqlIndexStatus(timestamp, true);
		if (checkText) {
			checkTextIndexStatus(timestamp, true);
		}
	}

	private Timestamp parseXSD(String timeStampXSD) {
		// A null string stays null so the check falls back to the current time. A string that
		// fails to parse surfaces as an unchecked exception.
		if (timeStampXSD == null) {
			return null;
		}
		try {
			return DateFormatterUtil.parseTimeXSD(timeStampXSD);
		} catch (Exception e) {
			throw Throwables.propagate(e);
		}
	}

	@Override
	public boolean isIndexUpToDate(String timeStampXSD) {
		return checkSparqlIndexStatus(parseXSD(timeStampXSD), false);
	}

	@Override
	public boolean isIndexUpToDate() {
		return checkSparqlIndexStatus(null, false);
	}

	@Override
	public boolean isTextIndexUpToDate(String timeStampXSD) {
		return checkTextIndexStatus(parseXSD(timeStampXSD), false);
	}

	/**
	 * Check if sparql index is up-to-date (or wait for it up to date)
	 * 
	 * @param wait
	 * @return
	 */
	private boolean checkSparqlIndexStatus(Timestamp timestamp, boolean wait) {
		return checkIndexStatus(IndexerType.RDF, timestamp, wait);
	}

	/**
	 * Check if text index is up-to-date (or wait for it up to date)
	 * 
	 * @param wait
	 * @return
	 */
	private boolean checkTextIndexStatus(Timestamp timestamp, boolean wait) {
		return checkIndexStatus(IndexerType.TEXT, timestamp, wait);
	}

	/**
	 * check index status
	 * 
	 * @param indexerType
	 * @param timestamp
	 * @param wait
	 * @return
	 */
	private boolean checkIndexStatus(IndexerType indexerType, Timestamp timestamp, boolean wait) {
		long retryFrequency = 100;
		// The target is the given timestamp, or the current time when none is given.
		Date currentTime = timestamp == null ? new Timestamp(System.currentTimeMillis()) : timestamp;
		long maxTimeout = Long.MAX_VALUE;
		Stopwatch watch = Stopwatch.createStarted();
		while (true) {

			IIndexerStatus indexerStatus = ((IIndexingService) ServiceManager.getService(this, IIndexingService.class)).getIndexerStatus(indexerType, 1);
			// Counts as caught up when nothing is queued, or when the last processed time is at or
			// after the target. For example, with target T and last processed exactly T, the
			// equals test makes it pass.
			boolean hasIndexedCurrentResource = indexerStatus.getBacklog() == 0
					|| indexerStatus.getLastProcessed().after(currentTime) || indexerStatus.getLastProcessed().equals(currentTime);

			// With wait false this checks once and returns the result. Otherwise it sleeps 100 ms
			// and polls again, and an interrupt does not cut a sleep short.
			if (hasIndexedCurrentResource || watch.elapsed(TimeUnit.MILLISECONDS) > maxTimeout) {
				return true;
			} else if(!wait) {
				return false;
			} else {
				// Wait and retry
				Uninterruptibles.sleepUninterruptibly(retryFrequency, TimeUnit.MILLISECONDS);
			}
		}
	}

	@Override
	public long getRemainingSparqlIndexTime() {
		IIndexingService service = (IIndexingService) ServiceManager.getService(this, IIndexingService.class);
		// Reads the status once and returns the remaining time as the service reports it, without
		// waiting.
		long time = service.getIndexerStatus(IndexerType.RDF, 1).getRemainingTime();
		return time;
	}

	@Override
	public long getRemainingTextIndexTime() {
		IIndexingService service = (IIndexingService) ServiceManager.getService(this, IIndexingService.class);
		long time = service.getIndexerStatus(IndexerType.TEXT, 1).getRemainingTime();
		return time;
	}

}
