/*
 * Keeps the indexing state of one TRS feed URL as seen by one node, and writes every change
 * through to two key-value stores. Flags, operation status, metrics and the last processed
 * change-log entry live in a TrsStateCore; each setter changes it and then rewrites the whole core
 * under a key built from node id and feed URL. Per-resource member errors and skips go to the
 * error store, and only their counts are cached here. The four non-member errors are cached in
 * full and also kept in the state store. The constructor loads counts and non-member errors from
 * the stores, so callers get a filled-in state from the start.
 */
package com.ibm.team.jis.lqe.indexer;

import com.ibm.team.integration.lqe.lib.indexer.ILatestTaskMetric;
import com.ibm.team.integration.lqe.lib.indexer.INodeOperationStatus;
import com.ibm.team.integration.lqe.lib.indexer.IOperationStatus;
import com.ibm.team.integration.lqe.lib.indexer.IResourceError;
import com.ibm.team.integration.lqe.lib.indexer.ITrsState;
import com.ibm.team.integration.lqe.lib.indexer.trsparser.ChangeLogEntry;
import com.ibm.team.integration.lqe.lib.kvstore.IKeyValueStore;
import com.ibm.team.integration.lqe.lib.kvstore.KeyValuePair;
import com.ibm.team.integration.lqe.lib.kvstore.KeyValueStoreException;
import com.ibm.team.integration.lqe.lib.kvstore.id.StateErrorStoreId;
import com.ibm.team.integration.lqe.lib.kvstore.id.StateStoreId;
import com.ibm.team.integration.lqe.lib.utils.error.ExceptionUtil;
import com.ibm.team.integration.lqe.lib.utils.error.IErrorIdProvider;
import com.ibm.team.jis.lqe.config.pojo.MemberErrorKey;
import com.ibm.team.jis.lqe.config.pojo.NonMemberErrorKey;
import com.ibm.team.jis.lqe.config.pojo.ResourceError;
import com.ibm.team.jis.lqe.config.pojo.TrsStateCore;
import com.ibm.team.jis.lqe.config.pojo.TrsStateCoreKey;
import com.ibm.team.jis.lqe.nls.Messages;
import com.ibm.team.jis.lqe.util.LQEErrorIdProvider;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;
import java.util.concurrent.atomic.AtomicReference;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.http.client.HttpResponseException;
import org.apache.wink.json4j.JSONException;

/**
 * Represents the state of a TRS resource endpoint. One instance of this class represents the
 * state of a single TRS endpoint from one node within the cluster.
 */
public class TrsState implements ITrsState {

	private static final Log logger = LogFactory.getLog(TrsState.class);

	/**
	 * Shared by every instance; getResourceError uses it to turn each recorded Throwable into an
	 * error id.
	 */
	private static final IErrorIdProvider errorIdProvider = new LQEErrorIdProvider();

	private final String nodeId;
	private final String url;
	/**
	 * Each setter below changes this object first and then serializes all of it, so one store
	 * record always holds every core field at once.
	 */
	private final TrsStateCore trsStateCore;
	/**
	 * Holds the serialized core and also the four non-member error records, all keyed by nodeId
	 * and url.
	 */
	private final IKeyValueStore<StateStoreId> kvstore;
	/**
	 * Holds only member errors and skips, one record per resource URI, split by the "error" and
	 * "skipped" key segments.
	 */
	private final IKeyValueStore<StateErrorStoreId> errorstore;
	
	/**
	 * Cached record counts from the error store, so the count getters do not query the store;
	 * clearErrorsForResource recounts them from the store, and clearAllErrors resets them to zero
	 * after bulk deletes.
	 */
	private AtomicLong memberErrorCount = new AtomicLong(0L);
	private AtomicLong memberSkippedCount = new AtomicLong(0L);
	
	/**
	 * One slot per non-member error kind, so at most one error of each kind is kept and a newer
	 * one replaces the older; null means none is recorded.
	 */
	private AtomicReference<IResourceError> nonmemberBase = new AtomicReference<IResourceError>();
	private AtomicReference<IResourceError> nonmemberChangeLog = new AtomicReference<IResourceError>();
	private AtomicReference<IResourceError> nonmemberDeletion = new AtomicReference<IResourceError>();
	private AtomicReference<IResourceError> nonmemberIndexing = new AtomicReference<IResourceError>();

	/**
	 * Rejects any null argument with IllegalArgumentException before assigning fields; the store
	 * reads below can throw IOException, so no instance is built from a half-loaded state.
	 */
	public TrsState(String nodeId, String url, TrsStateCore trsStateCore, 
			IKeyValueStore<StateStoreId> kvstore,
			IKeyValueStore<StateErrorStoreId> errorstore)
			throws IOException {
		if (nodeId == null) {
			throw new IllegalArgumentException(
					"Argument nodeId must not be null");
		}
		if (url == null) {
			throw new IllegalArgumentException("Argument url must not be null");
		}
		if (trsStateCore == null) {
			throw new IllegalArgumentException(
					"Argument trsStateCore must not be null");
		}
		if (kvstore == null) {
			throw new IllegalArgumentException(
					"Argument kvstore must not be null");
		}
		if (errorstore == null) {
			throw new IllegalArgumentException(
					"Argument errorstore must not be null");
		}
		this.nodeId = nodeId;
		this.url = url;
		this.trsStateCore = trsStateCore;
		this.kvstore = kvstore;
		this.errorstore = errorstore;
		
		// init counts
		memberErrorCount.set(errorstore.count(new MemberErrorKey(nodeId, url, "error", "%").toString()));
		// The "%" in the URI segment matches every resource, as in the bulk deletes in
		// clearAllErrors, so each count covers all records of its kind for this node and feed.
		memberSkippedCount.set(errorstore.count(new MemberErrorKey(nodeId, url, "skipped", "%").toString()));
		
		// init non-member errors
		try {
			// Passing null for offset and size, unlike the paged reads below, so all non-member
			// records for this node and feed are read; the type segment of each parsed key picks
			// the slot, and a record of any other type is ignored.
			List<KeyValuePair> kvps = kvstore.find(new NonMemberErrorKey(nodeId, url, "%").toString(), null, null);
			for(KeyValuePair kvp : kvps) {
				NonMemberErrorKey key = NonMemberErrorKey.fromKey(kvp.key);
				if ("base".equals(key.getType())) {
					nonmemberBase.set(new ResourceError(kvp.value));
				}
				else if ("changelog".equals(key.getType())) {
					nonmemberChangeLog.set(new ResourceError(kvp.value));
				}
				else if ("deletion".equals(key.getType())) {
					nonmemberDeletion.set(new ResourceError(kvp.value));
				}
				else if ("indexing".equals(key.getType())) {
					nonmemberIndexing.set(new ResourceError(kvp.value));
				}
			}
		} catch(JSONException je) {
			// A record that cannot be parsed fails the constructor as an IOException rather than
			// leaving its slot empty.
			throw new IOException(je);
		}
	}

	@Override
	public IOperationStatus getLatestOperation() {
		return this.trsStateCore.getLatestOperation();
	}

	/**
	 * Write-through pattern shared by every setter: change the core, then store all of it under
	 * TrsStateCoreKey(nodeId, url). Failures are only logged, so the in-memory value keeps the
	 * change even when the store does not; the JSON error is logged with its exception, while the
	 * IO exception appears only at debug level.
	 */
	public void setLatestOperation(IOperationStatus op) {
		this.trsStateCore.setLatestOperation(op);
		try {
			this.kvstore.forceSet(new TrsStateCoreKey(this.nodeId, this.url)
					.toString(), this.trsStateCore.toBytes());
		} catch (JSONException e) {
			logger.error(Messages.getServerString("TrsState.error.json"), e); //$NON-NLS-1$
		} catch (IOException e) {
			logger.error(Messages.getServerString("TrsState.error.io")); //$NON-NLS-1$
			logger.debug(e);
		}
	}

	@Override
	public INodeOperationStatus getLatestNodeOperation() {
		return this.trsStateCore.getLatestNodeOperation();
	}

	/**
	 * Same write-through as setLatestOperation, for the node-level status.
	 */
	public void setLatestNodeOperation(INodeOperationStatus op) {
		this.trsStateCore.setLatestNodeOperation(op);
		try {
			this.kvstore.forceSet(new TrsStateCoreKey(this.nodeId, this.url)
					.toString(), this.trsStateCore.toBytes());
		} catch (JSONException e) {
			logger.error(Messages.getServerString("TrsState.error.json"), e); //$NON-NLS-1$
		} catch (IOException e) {
			logger.error(Messages.getServerString("TrsState.error.io")); //$NON-NLS-1$
			logger.debug(e);
		}
	}

	@Override
	public boolean isPaused() {
		return this.trsStateCore.isPaused();
	}

	/**
	 * Same write-through; isPaused reads the core field without going to the store.
	 */
	public void setPaused(boolean paused) {
		this.trsStateCore.setPaused(paused);
		try {
			this.kvstore.forceSet(
					new TrsStateCoreKey(this.nodeId, this.url).toString(),
					this.trsStateCore.toBytes());
		} catch (JSONException e) {
			logger.error(Messages.getServerString("TrsState.error.json"), e); //$NON-NLS-1$
		} catch (IOException e) {
			logger.error(Messages.getServerString("TrsState.error.io")); //$NON-NLS-1$
			logger.debug(e);
		}
	}

	@Override
	public boolean isReplaySkippedRequested() {
		return this.trsStateCore.isReplaySkippedRequested();
	}

	/**
	 * Sets the core's replaySkippedRequested flag read by isReplaySkippedRequested, with the same
	 * write-through and logging.
	 */
	public void setReplaySkippedResources(boolean replaySkippedRequested) {
		this.trsStateCore.setReplaySkippedRequested(replaySkippedRequested);
		try {
			this.kvstore.forceSet(
					new TrsStateCoreKey(this.nodeId, this.url).toString(),
					this.trsStateCore.toBytes());
		} catch (JSONException e) {
			logger.error(Messages.getServerString("TrsState.error.json"), e); //$NON-NLS-1$
		} catch (IOException e) {
			logger.error(Messages.getServerString("TrsState.error.io")); //$NON-NLS-1$
			logger.debug(e);
		}
	}

	@Override
	public boolean isChangeLogProcessingInProgress() {
		return this.trsStateCore.isChangeLogProcessingInProgress();
	}

	/**
	 * Same write-through, so the in-progress flag is stored as soon as it changes.
	 */
	public void setChangeLogProcessingInProgress(boolean isInProgress) {
		this.trsStateCore.setChangeLogProcessingInProgress(isInProgress);
		try {
			this.kvstore.forceSet(
					new TrsStateCoreKey(this.nodeId, this.url).toString(),
					this.trsStateCore.toBytes());
		} catch (JSONException e) {
			logger.error(Messages.getServerString("TrsState.error.json"), e); //$NON-NLS-1$
		} catch (IOException e) {
			logger.error(Messages.getServerString("TrsState.error.io")); //$NON-NLS-1$
			logger.debug(e);
		}
	}

	@Override
	public boolean isInitialIndexingRequired() {
		return this.trsStateCore.isInitialIndexingRequired();
	}

	/**
	 * Same write-through for the flag read by isInitialIndexingRequired.
	 */
	public void setInitialIndexingRequired(boolean isRequired) {
		this.trsStateCore.setInitialIndexingRequired(isRequired);
		try {
			this.kvstore.forceSet(
					new TrsStateCoreKey(this.nodeId, this.url).toString(),
					this.trsStateCore.toBytes());
		} catch (JSONException e) {
			logger.error(Messages.getServerString("TrsState.error.json"), e); //$NON-NLS-1$
		} catch (IOException e) {
			logger.error(Messages.getServerString("TrsState.error.io")); //$NON-NLS-1$
			logger.debug(e);
		}
	}

	public ChangeLogEntry getLastProcessed() {
		return this.trsStateCore.getLastProcessed();
	}

	/**
	 * The last processed change-log entry is stored with the rest of the core, in the same record.
	 */
	public void setLastProcessed(ChangeLogEntry lastProcessed) {
		this.trsStateCore.setLastProcessed(lastProcessed);
		try {
			this.kvstore.forceSet(
					new TrsStateCoreKey(this.nodeId, this.url).toString(),
					this.trsStateCore.toBytes());
		} catch (JSONException e) {
			logger.error(Messages.getServerString("TrsState.error.json"), e); //$NON-NLS-1$
		} catch (IOException e) {
			logger.error(Messages.getServerString("TrsState.error.io")); //$NON-NLS-1$
			logger.debug(e);
		}
	}

	@Override
	public ILatestTaskMetric getLatestTaskMetric() {
		return this.trsStateCore.getLatestTaskMetric();
	}

	/**
	 * Same write-through for the latest task metric.
	 */
	public void setLatestTaskMetric(ILatestTaskMetric metric) {
		this.trsStateCore.setLatestTaskMetric(metric);
		try {
			this.kvstore.forceSet(
					new TrsStateCoreKey(this.nodeId, this.url).toString(),
					this.trsStateCore.toBytes());
		} catch (JSONException e) {
			logger.error(Messages.getServerString("TrsState.error.json"), e); //$NON-NLS-1$
		} catch (IOException e) {
			logger.error(Messages.getServerString("TrsState.error.io")); //$NON-NLS-1$
			logger.debug(e);
		}
	}

	/**
	 * The four non-member getters return the cached slot, which is null when nothing was recorded
	 * or after clearAllErrors emptied it.
	 */
	@Override
	public IResourceError getBaseNonMemberError() {
		return this.nonmemberBase.get();
	}

	@Override
	public IResourceError getChangeLogNonMemberError() {
		return this.nonmemberChangeLog.get();
	}

	@Override
	public IResourceError getDeleteProcessingError() {
		return this.nonmemberDeletion.get();
	}

	@Override
	public IResourceError getIndexingError() {
		return this.nonmemberIndexing.get();
	}

	/**
	 * Both counts come from the cache, so they reflect this instance's updates and the last
	 * recount, not a new store query.
	 */
	@Override
	public long getMemberErrorsCount() {
		return memberErrorCount.get();
	}

	@Override
	public long getSkippedResourcesCount() {
		return memberSkippedCount.get();
	}

	/**
	 * Builds one ResourceError and files it by type: member kinds go to the error store keyed by
	 * uri, non-member kinds go to the state store and their cached slot. A JSON serialization
	 * failure is rethrown as IOException.
	 */
	public void recordError(ErrorType type, Throwable th, String uri, Integer afterRetries)
			throws IOException {
		if (type == null) {
			throw new IllegalArgumentException("type must not be null");
		}
		if (th == null) {
			throw new IllegalArgumentException("th must not be null");
		}
		
		ResourceError err = getResourceError(th, uri, afterRetries,	errorIdProvider);
		
		try {
			// For member kinds the store write comes before the increment, so a write that throws
			// leaves the count as it was. For example, MEMBER_ERROR for uri u writes
			// MemberErrorKey(nodeId, url, "error", u), then raises the error count by one.
			if(type == ErrorType.MEMBER_ERROR) {
				this.errorstore.forceSet(
						new MemberErrorKey(this.nodeId, this.url,"error", uri).toString(),
						err.toBytes());
				memberErrorCount.incrementAndGet();
			} else if(type == ErrorType.MEMBER_SKIPPED ) {
				this.errorstore.forceSet(
						new MemberErrorKey(this.nodeId, this.url,"skipped", uri).toString(),
						err.toBytes());
				memberSkippedCount.incrementAndGet();	
			} else if(type == ErrorType.NONMEMBER_BASE ) {
				// For non-member kinds the slot is updated before the write, so getters already
				// return the new error if the write then throws.
				nonmemberBase.set(err);
				this.kvstore.forceSet(
						new NonMemberErrorKey(this.nodeId, this.url,"base").toString(),
						err.toBytes());
			} else if(type == ErrorType.NONMEMBER_CHANGELOG ) {
				nonmemberChangeLog.set(err);
				this.kvstore.forceSet(
						new NonMemberErrorKey(this.nodeId, this.url,"changelog").toString(),
						err.toBytes());
			} else if(type == ErrorType.NONMEMBER_DELETION ) {
				nonmemberDeletion.set(err);
				this.kvstore.forceSet(
						new NonMemberErrorKey(this.nodeId, this.url,"deletion").toString(),
						err.toBytes());
			} else if(type == ErrorType.NONMEMBER_INDEXING ) {
				nonmemberIndexing.set(err);
				this.kvstore.forceSet(
						new NonMemberErrorKey(this.nodeId, this.url,"indexing").toString(),
						err.toBytes());
			}
		} catch (JSONException jse) {
			throw new IOException(jse);
		}
	}

	/**
	 * An empty types array deletes both the error and the skipped record for uri. Non-member types
	 * are ignored here, since those errors are not kept per resource.
	 */
	public void clearErrorsForResource(String uri, ErrorType... types)
			throws IOException {
		if(uri == null) {
			throw new IllegalArgumentException("uri must not be null");
		}
		
		if(types.length == 0) {
			this.errorstore.forceDelete(
					new MemberErrorKey(this.nodeId, this.url,"error", uri).toString());
			this.errorstore.forceDelete(
						new MemberErrorKey(this.nodeId, this.url,"skipped", uri).toString());
		}
		
		for (ErrorType type : types) {
			if(type == ErrorType.MEMBER_ERROR) {
				this.errorstore.forceDelete(
						new MemberErrorKey(this.nodeId, this.url,"error", uri).toString());
			} else if(type == ErrorType.MEMBER_SKIPPED ) {
				this.errorstore.forceDelete(
						new MemberErrorKey(this.nodeId, this.url,"skipped", uri).toString());
			} 
		}
		
		// Counts are recomputed from the store instead of decremented, so they stay right whether
		// or not a record for uri existed.
		memberErrorCount.set(errorstore.count(new MemberErrorKey(nodeId, url, "error", "%").toString()));
		memberSkippedCount.set(errorstore.count(new MemberErrorKey(nodeId, url, "skipped", "%").toString()));
	}

	/**
	 * With no types, clears every member and non-member error for this node and feed; with types,
	 * clears only those kinds. Each clear first checks the cache and skips the store when nothing
	 * is recorded, e.g. both counts at 0 means no deleteAll on the error store.
	 */
	public void clearAllErrors(ErrorType... types)
			throws IOException {
		if(types.length == 0) {
			if(this.memberErrorCount.get() > 0 || this.memberSkippedCount.get() > 0){
				// Bulk delete all member errors and skips
				this.errorstore.deleteAll(
						new MemberErrorKey(this.nodeId, this.url,"%", "%").toString(), null); // Will clear all member errors for this node and feed
				this.memberErrorCount.set(0);
				this.memberSkippedCount.set(0);
			}
			if(this.nonmemberBase.get() != null || this.nonmemberChangeLog.get() != null || this.nonmemberDeletion.get() != null
					|| this.nonmemberIndexing.get() != null) {
				// Bulk delete all non-member errors
				this.kvstore.deleteAll(
						new NonMemberErrorKey(this.nodeId, this.url,"%").toString(), null); // Will clear all non-member errors for this node and feed
				this.nonmemberBase.set(null);
				this.nonmemberChangeLog.set(null);
				this.nonmemberDeletion.set(null);
				this.nonmemberIndexing.set(null);
			}
		}
		
		for (ErrorType type : types) {
			if(type == ErrorType.MEMBER_ERROR) {
				// Unlike the path with no types, each kind is deleted on its own, so the other
				// count and the other slots stay as they are.
				if(this.memberErrorCount.get() > 0 ) {
					this.errorstore.deleteAll(
							new MemberErrorKey(this.nodeId, this.url,"error", "%").toString(), null);
					this.memberErrorCount.set(0);
				}
			} else if(type == ErrorType.MEMBER_SKIPPED ) {
				if(this.memberSkippedCount.get() > 0){
					this.errorstore.deleteAll(
							new MemberErrorKey(this.nodeId, this.url,"skipped", "%").toString(), null);
					this.memberSkippedCount.set(0);
				}
			} else if(type == ErrorType.NONMEMBER_BASE) {
				if(this.nonmemberBase.get() != null) {
					// Non-member records have one fixed key per type, so a single delete is
					// enough.
					this.kvstore.forceDelete(new NonMemberErrorKey(nodeId, url, "base").toString());
					this.nonmemberBase.set(null);
				}
			} else if(type == ErrorType.NONMEMBER_CHANGELOG) {
				if(this.nonmemberChangeLog.get() != null) {
					this.kvstore.forceDelete(new NonMemberErrorKey(nodeId, url, "changelog").toString());
					this.nonmemberChangeLog.set(null);
				}
			} else if(type == ErrorType.NONMEMBER_DELETION) {
				if(this.nonmemberDeletion.get() != null) {
					this.kvstore.forceDelete(new NonMemberErrorKey(nodeId, url, "deletion").toString());
					this.nonmemberDeletion.set(null);
				}
			} else if(type == ErrorType.NONMEMBER_INDEXING) {
				if(this.nonmemberIndexing.get() != null) {
					this.kvstore.forceDelete(new NonMemberErrorKey(nodeId, url, "indexing").toString());
					this.nonmemberIndexing.set(null);
				}
			}
		}
	}

	/**
	 * Stores the URI, retry count, message, error id and current time in milliseconds;
	 * afterRetries and uri are passed on unchanged, even when null.
	 */
	private static ResourceError getResourceError(Throwable th, String uri,
			Integer afterRetries, IErrorIdProvider errorIdProvider) {
		ResourceError err = new ResourceError();
		err.setUrl(uri);
		err.setAfterRetries(afterRetries);
		err.setDescription(ExceptionUtil.exceptionToMessage(th));
		err.setErrorId(errorIdProvider.toErrorId(th));
		err.setTimestamp(System.currentTimeMillis());
		
		// Only an HttpResponseException provides an HTTP status code; for any other Throwable the
		// status code is not set.
		if (th instanceof HttpResponseException) {
			err.setStatusCode(new Integer(((HttpResponseException)th).getStatusCode()));
		}
		return err;
	}

	@Override
	public Map<String, IResourceError> getMemberErrors(int offset, int size) throws JSONException {
		// Reads one page of "error" records, with offset and size passed to the store, and keys
		// the result by the resource URL parsed back from each record key.
		Map<String, IResourceError> members = new ConcurrentHashMap<String, IResourceError>();

		try {
			List<KeyValuePair> kvps = errorstore.find(new MemberErrorKey(nodeId, url, "error", "%").toString(), offset, size);
			for(KeyValuePair kvp : kvps) {
				MemberErrorKey key = MemberErrorKey.fromKey(kvp.key);
				members.put(key.getResourceUrl(), new ResourceError(kvp.value));
			}
			return members;
		} catch (KeyValueStoreException e) {
			// Store failures are rethrown as JSONException, the only checked exception this method
			// declares.
			throw new JSONException(e);
		}
	}

	@Override
	public Map<String, IResourceError> getSkippedResources(int offset, int size) throws JSONException {
		Map<String, IResourceError> members = new ConcurrentHashMap<String, IResourceError>();

		try {
			List<KeyValuePair> kvps = errorstore.find(new MemberErrorKey(nodeId, url, "skipped", "%").toString(), offset, size);
			for(KeyValuePair kvp : kvps) {
				MemberErrorKey key = MemberErrorKey.fromKey(kvp.key);
				members.put(key.getResourceUrl(), new ResourceError(kvp.value));
			}
			return members;
		} catch (KeyValueStoreException e) {
			throw new JSONException(e);
		}
	}

	@Override
	public List<String> getSkippedResourcesUrls(int offset, int size) throws JSONException {
		try {
			List<String> keys = errorstore.getKeys(new MemberErrorKey(nodeId, url, "skipped", "%").toString(), offset, size);
			List<String> urls = new ArrayList<String>(keys.size());
			for(String key : keys) {
				urls.add(MemberErrorKey.fromKey(key).getResourceUrl());
			}
			return urls;
		} catch (KeyValueStoreException e) {
			throw new JSONException(e);
		}
	}

}
