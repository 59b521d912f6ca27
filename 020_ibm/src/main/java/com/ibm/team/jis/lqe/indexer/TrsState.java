/*
 * Holds the indexing state of one tracked resource set source, identified by a node id and a URL,
 * and keeps it in step with two key-value stores. Flags and progress markers are delegated to a
 * TrsStateCore. Each setter changes that core and then writes it back whole under one
 * TrsStateCoreKey. Member errors (error, skipped, patch) live in the error store as one entry per
 * type and resource URI, and only their counts are held in memory. Non-member errors (base,
 * changelog, deletion, indexing) are cached, at most one per kind, and mirrored in the state
 * store. The constructor reloads the cache, recordError adds entries, the clear methods remove
 * them and adjust counts, and refreshCounts recomputes the counts from the store.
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
import java.sql.Timestamp;
import java.util.LinkedHashMap;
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
 * A *mutable* object that represents the state of a trs source. 
 * This state is partially persisted to the key-value stores.
 *
 */
public class TrsState implements ITrsState {

	private static final Log logger = LogFactory.getLog(TrsState.class);

	
	/**
	 * Shared by every instance; getResourceError uses it to turn a Throwable into the error id
	 * stored with each recorded error.
	 */
	private static final IErrorIdProvider errorIdProvider = new LQEErrorIdProvider();

	
	/**
	 * Together with url, this is part of every key this object builds, so all reads, writes and
	 * wildcard deletes stay scoped to this one source on this node.
	 */
	private final String nodeId;
	private final String url;
	
	/**
	 * In-memory copy of the persisted core state; the getters read only this object and never go
	 * back to the store.
	 */
	private final TrsStateCore trsStateCore;
	/**
	 * Holds the serialized core and the non-member error entries, while errorstore holds only
	 * member error entries.
	 */
	private final IKeyValueStore<StateStoreId> kvstore;
	private final IKeyValueStore<StateErrorStoreId> errorstore;
	
	/**
	 * Cached counts of member error entries in errorstore, one per type; recordError increments
	 * them, the clear methods subtract what they delete, and refreshCounts overwrites them with
	 * store counts.
	 */
	private AtomicLong memberErrorCount = new AtomicLong(0);
	private AtomicLong memberSkippedCount = new AtomicLong(0);
	private AtomicLong memberPatchCount = new AtomicLong(0);
	
	/**
	 * One slot per non-member error kind; null means no error of that kind is recorded, and a new
	 * record replaces the previous one.
	 */
	private AtomicReference<IResourceError> nonmemberBase = new AtomicReference<IResourceError>();
	private AtomicReference<IResourceError> nonmemberChangeLog = new AtomicReference<IResourceError>();
	private AtomicReference<IResourceError> nonmemberDeletion = new AtomicReference<IResourceError>();
	private AtomicReference<IResourceError> nonmemberIndexing = new AtomicReference<IResourceError>();
	
	/**
	 * Rejects null arguments before touching any store, then loads the non-member errors; a stored
	 * error that cannot be parsed as JSON surfaces as an IOException.
	 */
	public TrsState(String nodeId, String url, TrsStateCore trsStateCore, 
			IKeyValueStore<StateStoreId> kvstore, IKeyValueStore<StateErrorStoreId> errorstore,
			boolean fetchCounts)
		throws IOException {
		
		if(nodeId == null) {
			throw new IllegalArgumentException( "Argument nodeId must not be null" );
		}
		
		if(url == null) {
			throw new IllegalArgumentException( "Argument url must not be null" );
		}
		
		if(trsStateCore == null) {
			throw new IllegalArgumentException( "Argument trsStateCore must not be null" );
		}
		
		if(kvstore == null) {
			throw new IllegalArgumentException( "Argument kvstore must not be null" );
		}
		
		if(errorstore == null) {
			throw new IllegalArgumentException( "Argument errorstore must not be null" );
		}

		this.nodeId = nodeId;
		this.url = url;
		this.trsStateCore = trsStateCore;
		this.kvstore = kvstore;
		this.errorstore = errorstore;
		
		// Counters start at zero; when fetchCounts is false they stay zero until refreshCounts is
		// called, even if the error store already holds entries.
		memberErrorCount.set(0);
		memberSkippedCount.set(0);
		memberPatchCount.set(0);
		
		// load non-member problems for this source
		try {
			// Using "%" as the type builds a pattern that covers every non-member error key of
			// this source, whatever its kind.
			final String keyPattern = new NonMemberErrorKey(nodeId, url, "%").toString();
			List<KeyValuePair> kvps = kvstore.find(keyPattern, null, null);
			
			for(KeyValuePair kvp : kvps) {
				
				// Entries whose type is not one of the four known kinds are ignored; each match
				// fills the matching slot.
				NonMemberErrorKey key = NonMemberErrorKey.fromKey(kvp.key);
				if("base".equals(key.getType())) {
					nonmemberBase.set(new ResourceError(kvp.value));
				}
				else if("changelog".equals(key.getType())) {
					nonmemberChangeLog.set(new ResourceError(kvp.value));
				}
				else if("deletion".equals(key.getType())) {
					nonmemberDeletion.set(new ResourceError(kvp.value));
				}
				else if("indexing".equals(key.getType())) {
					nonmemberIndexing.set(new ResourceError(kvp.value));
				}
			}
	
			// Counting runs three store queries, one per member type, which callers can avoid at
			// construction by passing false.
			if(fetchCounts) {
				refreshCounts();
			}
		}
		catch (JSONException e) {
			throw new IOException(e);
		}
	}

	@Override
	public IOperationStatus getLatestOperation() {
	
		return trsStateCore.getLatestOperation();
	}

	/**
	 * Updates the core first and then writes it back; a write failure is only logged, so the
	 * in-memory value is kept even when the stored copy is older. JSON failures log the exception
	 * at error level, IO failures log it only at debug. Every setter below follows this same
	 * pattern.
	 */
	@Override
	public void setLatestOperation(IOperationStatus op) {
		
		trsStateCore.setLatestOperation(op);
		try {
			// forceSet replaces the single core entry for this source with the full serialized
			// core, not just the changed field.
			kvstore.forceSet(new TrsStateCoreKey(nodeId, url).toString(),trsStateCore.toBytes());
		} catch (JSONException e) {
			logger.error(Messages.getServerString("TrsState.error.json"), e);
		} catch (IOException e) {
			logger.error(Messages.getServerString("TrsState.error.io"));
			logger.debug(e);
		}
	}

	@Override
	public INodeOperationStatus getLatestNodeOperation() {
		
		return trsStateCore.getLatestNodeOperation();
	}

	@Override
	public void setLatestNodeOperation(INodeOperationStatus op) {
		
		trsStateCore.setLatestNodeOperation(op);
		try {
			kvstore.forceSet(new TrsStateCoreKey(nodeId, url).toString(), trsStateCore.toBytes());
		} catch (JSONException e) {
			logger.error(Messages.getServerString("TrsState.error.json"), e);
		} catch (IOException e) {
			logger.error(Messages.getServerString("TrsState.error.io"));
			logger.debug(e);
		}
	}

	@Override
	public boolean isPaused() {
		
		return trsStateCore.isPaused();
	}

	@Override
	public void setPaused(boolean paused) {
		
		trsStateCore.setPaused(paused);
		try {
			kvstore.forceSet(new TrsStateCoreKey(nodeId, url).toString(), trsStateCore.toBytes());
		} catch (JSONException e) {
			logger.error(Messages.getServerString("TrsState.error.json"), e);
		} catch (IOException e) {
			logger.error(Messages.getServerString("TrsState.error.io"));
			logger.debug(e);
		}
	}

	@Override
	public boolean isReplaySkippedRequested() {
		
		return trsStateCore.isReplaySkippedRequested();
	}

	/**
	 * Flags whether skipped resources should be replayed; the value goes through the core and its
	 * persistence like the other setters.
	 */
	@Override
	public void setReplaySkippedResources(boolean replaySkippedRequested) {
		
		trsStateCore.setReplaySkippedRequested(replaySkippedRequested);
		try {
			kvstore.forceSet(new TrsStateCoreKey(nodeId, url).toString(), trsStateCore.toBytes());
		} catch (JSONException e) {
			logger.error(Messages.getServerString("TrsState.error.json"), e);
		} catch (IOException e) {
			logger.error(Messages.getServerString("TrsState.error.io"));
			logger.debug(e);
		}
	}

	@Override
	public boolean isChangeLogProcessingInProgress() {
		
		return trsStateCore.isChangeLogProcessingInProgress();
	}
	
	@Override
	public void setChangeLogProcessingInProgress(boolean isInProgress) {
		
		trsStateCore.setChangeLogProcessingInProgress(isInProgress);
		try {
			kvstore.forceSet(new TrsStateCoreKey(nodeId, url).toString(), trsStateCore.toBytes());
		} catch (JSONException e) {
			logger.error(Messages.getServerString("TrsState.error.json"), e);
		} catch (IOException e) {
			logger.error(Messages.getServerString("TrsState.error.io"));
			logger.debug(e);
		}
	}
	
	@Override
	public boolean isInitialIndexingRequired() {
		
		return trsStateCore.isInitialIndexingRequired();
	}

	@Override
	public void setInitialIndexingRequired(boolean isRequired) {
		
		trsStateCore.setInitialIndexingRequired(isRequired);
		try {
			kvstore.forceSet(new TrsStateCoreKey(nodeId, url).toString(), trsStateCore.toBytes());
		} catch (JSONException e) {
			logger.error(Messages.getServerString("TrsState.error.json"), e);
		} catch (IOException e) {
			logger.error(Messages.getServerString("TrsState.error.io"));
			logger.debug(e);
		}
	}

	@Override
	public ChangeLogEntry getLastProcessed() {
		
		return trsStateCore.getLastProcessed();
	}
	
	/**
	 * Records the last change log entry handled for this source, so the persisted core reflects
	 * progress through the change log.
	 */
	@Override
	public void setLastProcessed(ChangeLogEntry lastProcessed) {
		
		trsStateCore.setLastProcessed(lastProcessed);
		try {
			kvstore.forceSet(new TrsStateCoreKey(nodeId, url).toString(), trsStateCore.toBytes());
		} catch (JSONException e) {
			logger.error(Messages.getServerString("TrsState.error.json"), e);
		} catch (IOException e) {
			logger.error(Messages.getServerString("TrsState.error.io"));
			logger.debug(e);
		}
	}

	@Override
	public ILatestTaskMetric getLatestTaskMetric() {
		
		return trsStateCore.getLatestTaskMetric();
	}

	@Override
	public void setLatestTaskMetric(ILatestTaskMetric metric) {
		
		trsStateCore.setLatestTaskMetric(metric);
		try {
			kvstore.forceSet(new TrsStateCoreKey(nodeId, url).toString(), trsStateCore.toBytes());
		} catch (JSONException e) {
			logger.error(Messages.getServerString("TrsState.error.json"), e);
		} catch (IOException e) {
			logger.error(Messages.getServerString("TrsState.error.io"));
			logger.debug(e);
		}
	}

	@Override
	public IResourceError getBaseNonMemberError() {

		return nonmemberBase.get();
	}

	@Override
	public IResourceError getChangeLogNonMemberError() {
		
		return nonmemberChangeLog.get();
	}

	@Override
	public IResourceError getDeleteProcessingError() {
		
		return nonmemberDeletion.get();
	}
	
	@Override
	public IResourceError getIndexingError() {
		
		return nonmemberIndexing.get();
	}

	@Override
	public long getMemberErrorsCount() {
		
		return memberErrorCount.get();
	}

	@Override
	public long getSkippedResourcesCount() {
		
		return memberSkippedCount.get();
	}
	
	@Override
	public long getRejectedPatchCount() {
		
		return memberPatchCount.get();
	}
	
	/**
	 * Builds one ResourceError from the throwable and sends it to a store based on the type.
	 * Member types are keyed by uri in errorstore and bump their counter after the write succeeds.
	 * Non-member types set the cache before writing to kvstore, so a failed write leaves the new
	 * error cached.
	 */
	@Override
	public void recordError(ErrorType type, Throwable th, String uri, Integer afterRetries) throws IOException {

		if(type == null) {
			throw new IllegalArgumentException( "type must not be null" );
		}
		
		if(th == null) {
			throw new IllegalArgumentException( "th must not be null" );
		}

		// The uri is stored as given and not checked here; for member types it also becomes part
		// of the key.
		ResourceError err = getResourceError(th, uri, afterRetries, errorIdProvider);
		
		try {
			if(type == ITrsState.ErrorType.MEMBER_ERROR) {
				errorstore.forceSet(new MemberErrorKey(nodeId, url, "error", uri).toString(), err.toBytes());
				memberErrorCount.incrementAndGet();
			} else if(type == ITrsState.ErrorType.MEMBER_SKIPPED) {
				errorstore.forceSet(new MemberErrorKey(nodeId, url, "skipped", uri).toString(), err.toBytes());
				memberSkippedCount.incrementAndGet();
			} else if(type == ITrsState.ErrorType.NONMEMBER_BASE) {
				nonmemberBase.set(err);
				kvstore.forceSet(new NonMemberErrorKey(nodeId, url, "base").toString(), err.toBytes());
			} else if(type == ITrsState.ErrorType.NONMEMBER_CHANGELOG) {
				nonmemberChangeLog.set(err);
				kvstore.forceSet(new NonMemberErrorKey(nodeId, url, "changelog").toString(), err.toBytes());
			} else if(type == ITrsState.ErrorType.NONMEMBER_DELETION) {
				nonmemberDeletion.set(err);
				kvstore.forceSet(new NonMemberErrorKey(nodeId, url, "deletion").toString(), err.toBytes());
			} else if(type == ITrsState.ErrorType.NONMEMBER_INDEXING) {
				nonmemberIndexing.set(err);
				kvstore.forceSet(new NonMemberErrorKey(nodeId, url, "indexing").toString(), err.toBytes());
			} else if(type == ITrsState.ErrorType.MEMBER_PATCH) {
				errorstore.forceSet(new MemberErrorKey(nodeId, url, "patch", uri).toString(), err.toBytes());
				memberPatchCount.incrementAndGet();
			}
		}
		catch(JSONException e) {
			// Serialization failures are rethrown as IOException, so callers handle a single
			// checked exception type.
			throw new IOException( e );
		}
	}

	/**
	 * Removes every member error entry of any type for one resource and subtracts what was removed
	 * from the matching counters. For example, a uri with one "error" and one "skipped" entry
	 * gives two keys, errorCount 1 and skipCount 1, and each of those counters drops by one.
	 * Non-member errors are not touched.
	 */
	@Override
	public void clearErrorsForResource(String uri) throws IOException {
		
		if(uri == null) {
			throw new IllegalArgumentException( "uri must not be null" );
		}
		
		// "%" in the type position matches the error, skipped and patch entries for this uri.
		final String key = new MemberErrorKey(nodeId, url, "%", uri).toString();

		final List<String> keys = errorstore.findKeys(key);
		
		if(keys.isEmpty()) {
			// no errors - nothing to do
			return;
		}
		
		// update error count memvars
		int errorCount = 0;
		int skipCount = 0;
		int patchCount = 0;
		for(String k : keys) {
			
			// Entries with an unrecognised type are still deleted below but are not subtracted
			// from any counter.
			MemberErrorKey mkey = MemberErrorKey.fromKey(k);
			String type = mkey.getType();
			if(type.equals("error")) {
				++errorCount;
			}
			else if(type.equals("skipped")) {
				++skipCount;
			}
			else if(type.equals("patch")) {
				++patchCount;
			}
			
			errorstore.forceDelete(k);
		}
	
		// Counters are adjusted only after every key has been deleted; if a delete throws, no
		// counter is reduced.
		if(errorCount > 0) {
			memberErrorCount.addAndGet( -errorCount );
		}
		
		if(skipCount > 0) {
			memberSkippedCount.addAndGet( -skipCount );
		}
		
		if(patchCount > 0) {
			memberPatchCount.addAndGet( -patchCount );
		}
	}
	
	/**
	 * Clears a single member type for one resource. Any non-member type, or a null type, returns
	 * at once without touching the stores.
	 */
	@Override
	public void clearErrorsForResource(String uri, ErrorType type) throws IOException {
		
		if(uri == null) {
			throw new IllegalArgumentException( "uri must not be null" );
		}
		
		final String key;
		if(type == ITrsState.ErrorType.MEMBER_ERROR) {
			key = new MemberErrorKey(nodeId, url, "error", uri).toString();
		} else if(type == ITrsState.ErrorType.MEMBER_SKIPPED) {
			key = new MemberErrorKey(nodeId, url, "skipped", uri).toString();
		} else if(type == ITrsState.ErrorType.MEMBER_PATCH) {
			key = new MemberErrorKey(nodeId, url, "patch", uri).toString();
		} else {
			return;
		}

		// This lookup lets the method return early when nothing is stored, so no delete is issued
		// and no counter changes.
		final List<String> keys = errorstore.findKeys(key);
		
		if(keys.isEmpty()) {
			// no errors of this type - nothing to do
			return;
		}

		// update error count memvars
		final int count = errorstore.forceDelete(key);
		// The amount subtracted is the number of entries the store reports as deleted, not the
		// number of keys found above.
		if(type == ITrsState.ErrorType.MEMBER_ERROR) {
			memberErrorCount.addAndGet( -count );
		} else if(type == ITrsState.ErrorType.MEMBER_SKIPPED) {
			memberSkippedCount.addAndGet( -count );
		}else if(type == ITrsState.ErrorType.MEMBER_PATCH) {
			memberPatchCount.addAndGet( -count );
		}
	}

	/**
	 * With no types given, clears every member and non-member error of this source; otherwise it
	 * clears only the listed types. Each branch checks the in-memory counters or cache first, so
	 * entries left in the store while the counters are zero, such as after construction without
	 * fetchCounts, are not deleted.
	 */
	@Override
	public void clearAllErrors(ErrorType... types) throws IOException {
		
		if(types.length == 0) {
			// no types specified - clear all 
			
			if(memberErrorCount.get() > 0 || memberSkippedCount.get() > 0 || memberPatchCount.get() > 0) {
				// Both parts of the key pattern are "%", so every member entry of this source is
				// removed in a single store call.
				errorstore.deleteAll(new MemberErrorKey(nodeId, url, "%", "%").toString(), null);
				memberErrorCount.set(0);
				memberSkippedCount.set(0);
				memberPatchCount.set(0);
			}
			
			if(nonmemberBase.get() != null || nonmemberChangeLog.get() != null ||
				nonmemberDeletion.get() != null || nonmemberIndexing.get() != null) {
				// Each non-member error is also cleared from the cache, so its getter returns null
				// afterwards.
				kvstore.deleteAll(new NonMemberErrorKey(nodeId, url, "%").toString(), null);
				nonmemberBase.set(null);
				nonmemberChangeLog.set(null);
				nonmemberDeletion.set(null);
				nonmemberIndexing.set(null);
			}
		}
		
		// clear specified errors
		for(ErrorType type : types) {
			// For member types, deleteAll takes out every resource's entry of that type and the
			// counter is reset to zero, not reduced.
			if(type == ITrsState.ErrorType.MEMBER_ERROR) {
				if(memberErrorCount.get() > 0) {
					errorstore.deleteAll(new MemberErrorKey(nodeId, url, "error", "%").toString(), null);
					memberErrorCount.set(0);
				}
			} else if(type == ITrsState.ErrorType.MEMBER_SKIPPED) {
				if(memberSkippedCount.get() > 0) {
					errorstore.deleteAll(new MemberErrorKey(nodeId, url, "skipped", "%").toString(), null);
					memberSkippedCount.set(0);
				}
			} else if(type == ITrsState.ErrorType.NONMEMBER_BASE) {
				if(nonmemberBase.get() != null) {
					// Each non-member kind has exactly one key per source, so a single forceDelete
					// is enough.
					kvstore.forceDelete(new NonMemberErrorKey(nodeId, url, "base").toString());
					nonmemberBase.set(null);
				}
			} else if(type == ITrsState.ErrorType.NONMEMBER_CHANGELOG) {
				if(nonmemberChangeLog.get() != null) {
					kvstore.forceDelete(new NonMemberErrorKey(nodeId, url, "changelog").toString());
					nonmemberChangeLog.set(null);
				}
			} else if(type == ITrsState.ErrorType.NONMEMBER_DELETION) {
				if(nonmemberDeletion.get() != null) {
					kvstore.forceDelete(new NonMemberErrorKey(nodeId, url, "deletion").toString());
					nonmemberDeletion.set(null);
				}
			} else if(type == ITrsState.ErrorType.NONMEMBER_INDEXING) {
				if(nonmemberIndexing.get() != null) {
					kvstore.forceDelete(new NonMemberErrorKey(nodeId, url, "indexing").toString());
					nonmemberIndexing.set(null);
				}
			} else if(type == ITrsState.ErrorType.MEMBER_PATCH) {
				if(memberPatchCount.get() > 0) {
					errorstore.deleteAll(new MemberErrorKey(nodeId, url, "patch", "%").toString(), null);
					memberPatchCount.set(0);
				}
			}
		}		
	}
	
	/**
	 * Timestamp is the current time in milliseconds. afterRetries is stored as given, null
	 * included. A status code is set only when the throwable is an HttpResponseException, so other
	 * failures carry none.
	 */
	private static ResourceError getResourceError(Throwable th, String uri, Integer afterRetries, IErrorIdProvider errorIdProvider) {

		ResourceError err = new ResourceError();
		err.setUrl( uri );
		err.setAfterRetries( afterRetries );
		
		err.setDescription( ExceptionUtil.exceptionToMessage(th) );
		err.setErrorId( errorIdProvider.toErrorId(th) );
		err.setTimestamp( System.currentTimeMillis() );
		
		if(th instanceof HttpResponseException) {
			err.setStatusCode( new Integer( ((HttpResponseException) th).getStatusCode() ) );
		}
	
		return err;
	}
	
	/**
	 * Returns one page of "error" entries, keyed by the resource URL parsed back out of each store
	 * key. A ConcurrentHashMap does not keep the order the store returned, and it rejects null
	 * keys or values.
	 */
	@Override
	public Map<String, IResourceError> getMemberErrors(int offset, int size) throws JSONException {
		
		Map<String, IResourceError> members = new ConcurrentHashMap<String, IResourceError>();

		try {
			final List<KeyValuePair> kvps = errorstore.find(new MemberErrorKey(nodeId, url, "error", "%").toString(), offset, size);
			for(KeyValuePair kvp : kvps) {
	
				MemberErrorKey key = MemberErrorKey.fromKey(kvp.key);
				members.put( key.getResourceUrl(), new ResourceError(kvp.value) );
			}
	
			return members;
		}
		catch (KeyValueStoreException e) {
			// Store failures are wrapped as JSONException so that this method declares one checked
			// exception type.
			throw new JSONException(e);
		}
	}

	/**
	 * Same paging and key parsing as getMemberErrors, but for entries of type "skipped".
	 */
	@Override
	public Map<String, IResourceError> getSkippedResources(int offset, int size) throws JSONException {
		
		Map<String, IResourceError> members = new ConcurrentHashMap<String, IResourceError>();
		
		try {
			final List<KeyValuePair> kvps = errorstore.find(new MemberErrorKey(nodeId, url, "skipped", "%").toString(), offset, size);
			for(KeyValuePair kvp : kvps) {
		
				MemberErrorKey key = MemberErrorKey.fromKey(kvp.key);
				members.put( key.getResourceUrl(), new ResourceError(kvp.value) );
			}
		
			return members;
		}
		catch (KeyValueStoreException e) {
			throw new JSONException(e);
		}
	}

	/**
	 * Returns skipped resource URLs mapped to their store timestamps in milliseconds. olderThen is
	 * passed to the store as a Timestamp bound and size limits the result. The LinkedHashMap keeps
	 * the order in which getKeys returned the keys.
	 */
	@Override
	public Map<String, Long> getSkippedResourcesUrls(long olderThen, int size) throws JSONException {
		
		try {
			final Map<String, Timestamp> keys = errorstore.getKeys(new MemberErrorKey(nodeId, url, "skipped", "%").toString(), new Timestamp(olderThen), size);
			final Map<String, Long> urls = new LinkedHashMap<String, Long>(keys.size());
			for(String key : keys.keySet()) {
				Timestamp ts = keys.get(key);
				urls.put( MemberErrorKey.fromKey(key).getResourceUrl(), ts.getTime() );
			}
			return urls;
		}
		catch (KeyValueStoreException e) {
			throw new JSONException(e);
		}
	}

	/**
	 * Same paging and key parsing as getMemberErrors, but for rejected patch entries of type
	 * "patch".
	 */
	@Override
	public Map<String, IResourceError> getRejectedPatchResources(int offset, int size) throws JSONException {
		
		Map<String, IResourceError> members = new ConcurrentHashMap<String, IResourceError>();
		
		try {
			final List<KeyValuePair> kvps = errorstore.find(new MemberErrorKey(nodeId, url, "patch", "%").toString(), offset, size);
			for(KeyValuePair kvp : kvps) {
		
				MemberErrorKey key = MemberErrorKey.fromKey(kvp.key);
				members.put( key.getResourceUrl(), new ResourceError(kvp.value) );
			}
		
			return members;
		}
		catch (KeyValueStoreException e) {
			throw new JSONException(e);
		}
	}
	
	/**
	 * Replaces each counter with a fresh store count. The three queries run one after another and
	 * are not taken together, so a write that comes between them can leave the counters from
	 * different moments.
	 */
	@Override
	public void refreshCounts() throws KeyValueStoreException {
		
		memberErrorCount.set( countMemberErrors() );
		memberSkippedCount.set( countMemberSkipped() );
		memberPatchCount.set( countRejectedPatches() );
	}
	
	/**
	 * Counts this source's entries of one member type across all resources, using "%" in the
	 * resource position; the two helpers below differ only in the type.
	 */
	private long countMemberSkipped() throws KeyValueStoreException {
		
		return errorstore.count(new MemberErrorKey(nodeId, url, "skipped", "%").toString());
	}
	
	private long countMemberErrors() throws KeyValueStoreException {

		return errorstore.count(new MemberErrorKey(nodeId, url, "error", "%").toString());
	}
	
	private long countRejectedPatches() throws KeyValueStoreException {

		return errorstore.count(new MemberErrorKey(nodeId, url, "patch", "%").toString());
	}
}
