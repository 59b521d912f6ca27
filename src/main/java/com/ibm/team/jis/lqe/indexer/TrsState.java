/*
 * Keeps the indexing state for one node and one TRS feed root URL, and writes every change through
 * to a persistent key-value store so that it survives restarts. The non-error state lives in one
 * TrsStateCore object: each setter changes that object and then rewrites the whole of it under a
 * single key built from node id and URL. Errors are kept in memory as well. Member errors and
 * skipped resources sit in two URL-keyed maps, and each of the four non-member error kinds is a
 * single slot. The constructor loads all saved errors first, so the getters match the store from
 * the start, and recordError and the clear methods then keep memory and store in step.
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
import com.ibm.team.integration.lqe.lib.kvstore.id.StateStoreId;
import com.ibm.team.integration.lqe.lib.utils.ExceptionUtil;
import com.ibm.team.integration.lqe.lib.utils.IErrorIdProvider;
import com.ibm.team.jis.lqe.config.pojo.MemberErrorKey;
import com.ibm.team.jis.lqe.config.pojo.NonMemberErrorKey;
import com.ibm.team.jis.lqe.config.pojo.ResourceError;
import com.ibm.team.jis.lqe.config.pojo.TrsStateCore;
import com.ibm.team.jis.lqe.config.pojo.TrsStateCoreKey;
import com.ibm.team.jis.lqe.nls.Messages;
import com.ibm.team.jis.lqe.util.LQEErrorIdProvider;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicReference;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.http.client.HttpResponseException;
import org.apache.wink.json4j.JSONException;

/**
 * Reads may run on other threads while errors are being recorded, hence the concurrent maps and
 * atomic references. The TrsStateCore fields themselves are not guarded here, so concurrent
 * setters each write whatever the core object holds at the moment they serialise it.
 */
public class TrsState implements ITrsState {
  /**
   * Together with url, forms the prefix of every store key this object reads or writes, so two
   * instances with the same pair share persisted state.
   */
  private final String nodeId;
  private final String url;

  /**
   * Owned jointly with the store: the setters change it in memory first and then persist the whole
   * object, so a failed write leaves memory ahead of the store.
   */
  private final TrsStateCore trsStateCore;

  private final IKeyValueStore<StateStoreId> kvstore;
  /**
   * Resource URL to its latest recorded failure; recording the same URL again replaces the entry
   * rather than adding one.
   */
  private final Map<String, IResourceError> memberErrors = new ConcurrentHashMap<>();
  /**
   * Resource URL to its skipped-resource record, kept apart from memberErrors under the "skipped"
   * key type so that each can be cleared on its own.
   */
  private final Map<String, IResourceError> memberSkipped = new ConcurrentHashMap<>();

  /**
   * only one of each nonmember error type will exist at any one time. each type uses a different
   * key in the persistent store.
   */
  private AtomicReference<IResourceError> nonmemberBase = new AtomicReference<IResourceError>();
  private AtomicReference<IResourceError> nonmemberChangeLog = new AtomicReference<IResourceError>();
  private AtomicReference<IResourceError> nonmemberDeletion = new AtomicReference<IResourceError>();
  private AtomicReference<IResourceError> nonmemberIndexing = new AtomicReference<IResourceError>();

  private static final Log logger = LogFactory.getLog(TrsState.class);
  private static final IErrorIdProvider errorIdProvider = new LQEErrorIdProvider();

  /**
   * populate the members variables --
   * @param nodeId id of node this indexer state is for
   * @param url trs feed root URL this indexer state is for
   * @param trsStateCore "all-in-one" object that contains all of the "non-error" state for this
   *          indexer by node and trs feed root
   * @param kvstore persistent store. we will read any saved member and nonmember errors from this
   *          store at the point this constructor is called, and will also store any future
   *          errors/changes in error state.
   * @throws IOException on any error reading/deserializing existing errors.
   */
  public TrsState(String nodeId, String url, TrsStateCore trsStateCore, IKeyValueStore<StateStoreId> kvstore) throws IOException {
    if (nodeId == null) {
      throw new IllegalArgumentException("Argument nodeId must not be null");
    }
    if (url == null) {
      throw new IllegalArgumentException("Argument url must not be null");
    }
    if (trsStateCore == null) {
      throw new IllegalArgumentException("Argument trsStateCore must not be null");
    }
    if (kvstore == null) {
      throw new IllegalArgumentException("Argument kvstore must not be null");
    }
    this.nodeId = nodeId;
    this.url = url;

    this.trsStateCore = trsStateCore;

    // initialize this object with existing data from store.
    this.kvstore = kvstore;

    List<KeyValuePair> kvps = null;

    // "%" fills both the type and the resource position, so one lookup brings back the error and
    // skipped entries of this node and feed together. This call sits outside the try, so a store
    // IOException passes straight to the caller, while a JSON parse failure below is wrapped in
    // IOException.
    kvps = kvstore.find(new MemberErrorKey(nodeId, url, "%", "%").toString(), null, null);
    try {
      for (KeyValuePair kvp : kvps) {
        MemberErrorKey key = MemberErrorKey.fromKey(kvp.key);
        // The type part of the stored key picks the map; entries whose type is neither "skipped"
        // nor "error" are ignored.
        if (("skipped").equals(key.getType())) {
          memberSkipped.put(key.getResourceUrl(), new ResourceError(kvp.value));
        } else if (("error").equals(key.getType())) {
          memberErrors.put(key.getResourceUrl(), new ResourceError(kvp.value));
        }
      }

      // these are all singleton errors and use a unique type within the parent key
      // to distinguish for the different operations.
      kvps = kvstore.find(new NonMemberErrorKey(nodeId, url, "%").toString(), null, null);
      for (KeyValuePair kvp : kvps) {
        NonMemberErrorKey key = NonMemberErrorKey.fromKey(kvp.key);
        if (("base").equals(key.getType())) {
          nonmemberBase.set(new ResourceError(kvp.value));
        } else if (("changelog").equals(key.getType())) {
          nonmemberChangeLog.set(new ResourceError(kvp.value));
        } else if (("deletion").equals(key.getType())) {
          nonmemberDeletion.set(new ResourceError(kvp.value));
        } else if (("indexing").equals(key.getType())) {
          nonmemberIndexing.set(new ResourceError(kvp.value));
        }
      }
    } catch (JSONException e) {
      throw new IOException(e);
    }
  }

  @Override
  public IOperationStatus getLatestOperation() {
    return trsStateCore.getLatestOperation();
  }

  /**
   * The same write-through pattern is used by every setter below: change the core, then rewrite
   * the whole core under TrsStateCoreKey. Serialisation or store failures are only logged and
   * never thrown, so callers cannot tell whether the change was persisted.
   */
  public void setLatestOperation(IOperationStatus op) {
    trsStateCore.setLatestOperation(op);
    try {
      kvstore.forceSet(new TrsStateCoreKey(nodeId, url).toString(), trsStateCore.toBytes());
    } catch (JSONException e) {
      logger.error(Messages.getServerString("TrsState.error.json"), e);
    } catch (IOException e) {
      // The IOException itself goes only to debug level, so the cause is visible only with debug
      // logging on.
      logger.error(Messages.getServerString("TrsState.error.io"));
      logger.debug(e);
    }
  }

  public INodeOperationStatus getLatestNodeOperation() {
    return trsStateCore.getLatestNodeOperation();
  }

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
   * Named for skipped resources but sets the replay-requested flag read by
   * isReplaySkippedRequested.
   */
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

  /**
   * The last processed change log entry is the point that change log processing resumes from, so
   * it is persisted as soon as it is set.
   */
  public ChangeLogEntry getLastProcessed() {
    return trsStateCore.getLastProcessed();
  }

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


  /**
   * Gets a copy of the map of known resource errors, keyed by resource URL.
   */
  @Override
  public Map<String, IResourceError> getMemberErrors() {
    // A shallow copy: later changes to the map do not show in it, but the IResourceError objects
    // are shared with the live map.
    return new HashMap<String, IResourceError>(memberErrors);
  }


  /**
   * Gets a copy of the map of known resource errors that were skipped, keyed by resource URL.
   */
  @Override
  public Map<String, IResourceError> getSkippedResources() {
    return new HashMap<String, IResourceError>(memberSkipped);
  }

  /**
   * uri is the resource URL for member types and is used as the map key, so member types need a
   * non-null uri because ConcurrentHashMap rejects null keys. afterRetries may be null and is
   * stored as given. A serialisation failure is turned into IOException, and store failures pass
   * through unchanged.
   */
  public void recordError(ErrorType type, Throwable th, String uri, Integer afterRetries) throws IOException {
    if (type == null) {
      throw new IllegalArgumentException("type must not be null");
    }
    if (th == null) {
      throw new IllegalArgumentException("th must not be null");
    }
    ResourceError err = getResourceError(th, uri, afterRetries, errorIdProvider);
    try {
      // For the member types the store is written before the map, so a failed write leaves the map
      // unchanged; for the non-member types the reference is set first, so a failed write leaves
      // memory ahead of the store.
      if (type == ErrorType.MEMBER_ERROR) {
        this.kvstore.forceSet(new MemberErrorKey(nodeId, url, "error", uri).toString(), err.toBytes());
        this.memberErrors.put(uri, err);
      } else if (type == ErrorType.MEMBER_SKIPPED) {
        this.kvstore.forceSet(new MemberErrorKey(nodeId, url, "skipped", uri).toString(), err.toBytes());
        this.memberSkipped.put(uri, err);
      } else if (type == ErrorType.NONMEMBER_BASE) {
        // Each non-member kind holds only one error: a new one overwrites both the reference and
        // the single fixed store key.
        this.nonmemberBase.set(err);
        this.kvstore.forceSet(new NonMemberErrorKey(nodeId, url, "base").toString(), err.toBytes());
      } else if (type == ErrorType.NONMEMBER_CHANGELOG) {
        this.nonmemberChangeLog.set(err);
        this.kvstore.forceSet(new NonMemberErrorKey(nodeId, url, "changelog").toString(), err.toBytes());
      } else if (type == ErrorType.NONMEMBER_DELETION) {
        this.nonmemberDeletion.set(err);
        this.kvstore.forceSet(new NonMemberErrorKey(nodeId, url, "deletion").toString(), err.toBytes());
      } else if (type == ErrorType.NONMEMBER_INDEXING) {
        this.nonmemberIndexing.set(err);
        this.kvstore.forceSet(new NonMemberErrorKey(nodeId, url, "indexing").toString(), err.toBytes());
      }
    } catch (JSONException e) {
      throw new IOException(e);
    }
  }

  /**
   * Only MEMBER_ERROR and MEMBER_SKIPPED have an effect here; non-member types passed in are
   * ignored. For example, clearErrorsForResource(u, MEMBER_SKIPPED) removes only u's skipped
   * record and leaves its error record in place.
   */
  public void clearErrorsForResource(String uri, ErrorType... types) throws IOException {
    if (uri == null) {
      throw new IllegalArgumentException("uri must not be null");
    }
    if (types.length == 0) {
      // if types is empty, we'll just clear everything related to this resource, regardless of
      // whether its in the memory errors or memory skipped map.
      if (memberErrors.containsKey(uri)) {
        kvstore.forceDelete(new MemberErrorKey(nodeId, url, "error", uri).toString());
        memberErrors.remove(uri);
      }
      if (memberSkipped.containsKey(uri)) {
        kvstore.forceDelete(new MemberErrorKey(nodeId, url, "skipped", uri).toString());
        memberSkipped.remove(uri);
      }
    }
    // When types is empty this loop does nothing, so the branch above is the only work done.
    for (ErrorType type : types) {
      if (type == ErrorType.MEMBER_ERROR) {
        if (memberErrors.containsKey(uri)) {
          kvstore.forceDelete(new MemberErrorKey(nodeId, url, "error", uri).toString());
          memberErrors.remove(uri);
        }
      } else if (type == ErrorType.MEMBER_SKIPPED) {
        if (memberSkipped.containsKey(uri)) {
          kvstore.forceDelete(new MemberErrorKey(nodeId, url, "skipped", uri).toString());
          memberSkipped.remove(uri);
        }
      }
    }
  }

  /**
   * With no types given, everything for this node and feed is wiped: member and skipped entries
   * through one "%" pattern delete, and the four non-member slots through another. Each store call
   * is skipped when memory shows nothing to remove, which again assumes memory matches the store.
   */
  public void clearAllErrors(ErrorType... types) throws IOException {
    if(types.length == 0) {
      if (!memberErrors.isEmpty() || !memberSkipped.isEmpty()) {
        kvstore.deleteAll(new MemberErrorKey(nodeId, url, "%", "%").toString(), null);
        memberErrors.clear();
        memberSkipped.clear();
      }
      // Any single non-null slot triggers the pattern delete, which clears all four non-member
      // keys at once, so all four references are reset together.
      if (nonmemberBase.get() != null || nonmemberChangeLog.get() != null ||
          nonmemberDeletion.get() != null || nonmemberIndexing.get() != null) {
        kvstore.deleteAll(new NonMemberErrorKey(nodeId, url, "%").toString(), null);
        nonmemberBase.set(null);
        nonmemberChangeLog.set(null);
        nonmemberDeletion.set(null);
        nonmemberIndexing.set(null);
      }
    }
    for (ErrorType type : types) {
      if (type == ErrorType.MEMBER_ERROR) {
        if (!memberErrors.isEmpty()) {
          // Fixing the type at "error" while the resource part stays "%" limits the delete to
          // error entries and leaves skipped entries untouched.
          kvstore.deleteAll(new MemberErrorKey(nodeId, url, "error", "%").toString(), null);
          memberErrors.clear();
        }
      } else if (type == ErrorType.MEMBER_SKIPPED) {
        if (!memberSkipped.isEmpty()) {
          kvstore.deleteAll(new MemberErrorKey(nodeId, url, "skipped", "%").toString(), null);
          memberSkipped.clear();
        }
      } else if (type == ErrorType.NONMEMBER_BASE) {
        if (nonmemberBase.get() != null) {
          // Non-member errors each have one fixed key, so a direct delete is enough and no pattern
          // is needed.
          kvstore.forceDelete(new NonMemberErrorKey(nodeId, url, "base").toString());
          nonmemberBase.set(null);
        }
      } else if (type == ErrorType.NONMEMBER_CHANGELOG) {
        if (nonmemberChangeLog.get() != null) {
          kvstore.forceDelete(new NonMemberErrorKey(nodeId, url, "changelog").toString());
          nonmemberChangeLog.set(null);
        }
      } else if (type == ErrorType.NONMEMBER_DELETION) {
        if (nonmemberDeletion.get() != null) {
          kvstore.forceDelete(new NonMemberErrorKey(nodeId, url, "deletion").toString());
          nonmemberDeletion.set(null);
        }
      } else if (type == ErrorType.NONMEMBER_INDEXING) {
        if (nonmemberIndexing.get() != null) {
          kvstore.forceDelete(new NonMemberErrorKey(nodeId, url, "indexing").toString());
          nonmemberIndexing.set(null);
        }
      }
    }
  }

  /**
   * Builds the record stored for one failure. The description and error id come from the
   * throwable, the timestamp is the current wall-clock time in milliseconds, and an HTTP status
   * code is filled in only when the throwable is an HttpResponseException. In every other case the
   * status code is not set.
   */
  private static ResourceError getResourceError(Throwable th, String uri, Integer afterRetries,
      IErrorIdProvider errorIdProvider) {
    ResourceError err = new ResourceError();
    err.setUrl(uri);
    err.setAfterRetries(afterRetries);
    err.setDescription(ExceptionUtil.exceptionToMessage(th));
    err.setErrorId(errorIdProvider.toErrorId(th));
    err.setTimestamp(System.currentTimeMillis());
    if (th instanceof HttpResponseException) {
      err.setStatusCode(Integer.valueOf(((HttpResponseException) th).getStatusCode()));
    }
    return err;
  }
}
