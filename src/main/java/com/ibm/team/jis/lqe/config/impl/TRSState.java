/*
 * Keeps the persisted processing state for one URL: the requested operation, the paused,
 * replay-skipped, change-log-in-progress and initial-indexing flags, the last processed change log
 * entry, and the resource error records kept under that URL. A static map guarded by instanceLock
 * holds one cached object per URL. create builds and saves a new record and replaces the cached
 * object. instance loads the record from the cache or database on first use and returns null when
 * none exists. Each scalar accessor first refreshes the entity with updateModelIfNecessary, and
 * each setter then calls save. IOExceptions are logged, not thrown.
 */
package com.ibm.team.jis.lqe.config.impl;

import com.hp.hpl.jena.rdf.model.Model;
import com.hp.hpl.jena.rdf.model.Resource;
import com.ibm.team.jis.lqe.cache.ICache;
import com.ibm.team.jis.lqe.config.IOperation;
import com.ibm.team.jis.lqe.config.IResourceError;
import com.ibm.team.jis.lqe.config.ITRSState;
import com.ibm.team.jis.lqe.config.entities.OperationEntity;
import com.ibm.team.jis.lqe.config.entities.ResourceErrorEntity;
import com.ibm.team.jis.lqe.config.entities.TRSStateEntity;
import com.ibm.team.jis.lqe.config.utils.ILQEDatabaseConfiguration;
import com.ibm.team.jis.lqe.espresso.trsparser.ChangeLogEntry;
import com.ibm.team.jis.lqe.util.StorageKeyFactory;

import java.io.IOException;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class TRSState extends AbstractConfigWrapper implements ITRSState {
    
    private static final Log logger = LogFactory.getLog(TRSState.class);
    
    /**
     * Cache of instances keyed by URL, shared by all threads; every change to it is made while
     * holding instanceLock.
     */
    private static Map<String, TRSState> instanceMap = new HashMap<String, TRSState>();

    private static Object instanceLock = new Object();
    
    private final String url;
    /**
     * Not final because updateModel swaps in a new entity whenever the stored model is reloaded.
     */
    private TRSStateEntity entity;
    
    public static TRSState create(String url, TRSStateEntity entity, ILQEDatabaseConfiguration dbconfig, ICache<String, String> hashCache, ICache<String, byte[]> blobCache) {
        // Passing null leaves the requested operation that the given entity already carries.
        return create(url, entity, null, dbconfig, hashCache, blobCache);
    }
    
    /**
     * The constructor saves the entity at once. A non-null requestedOperation then overwrites it
     * and saves a second time. Any object already cached for the url is replaced, so later
     * instance() calls return this new one.
     */
    public static TRSState create(String url, TRSStateEntity entity, IOperation requestedOperation, ILQEDatabaseConfiguration dbconfig, ICache<String, String> hashCache, ICache<String, byte[]> blobCache) {
        TRSState instance;
        synchronized(instanceLock) {
            instance = new TRSState(url, entity, dbconfig, hashCache, blobCache);
            if(requestedOperation != null)
                instance.setRequestedOperation(requestedOperation);
            instanceMap.put(url, instance);
        }
        return instance;
    }
    
    public static TRSState instance(String url, ILQEDatabaseConfiguration dbconfig, ICache<String, String> hashCache, ICache<String, byte[]> blobCache) throws IOException {
        synchronized(instanceLock) {
            // Only the first call for a URL reads the store; later calls reuse the cached object,
            // whose fields are refreshed lazily by its accessors.
            if(!instanceMap.containsKey(url)) {
                try {
                    instanceMap.put(url, new TRSState(url, dbconfig, hashCache, blobCache));
                } catch(RecordNotFoundException e) {
                    // Nothing is cached for a missing record, so the next call for the same URL
                    // tries the lookup again.
                    return null;
                }
            }
        }
        return instanceMap.get(url);
    }
    
    /**
     * Loading constructor: updateModelFromConfig fills the entity from the cache or database;
     * RecordNotFoundException is passed up to instance(), which turns it into null.
     */
    private TRSState(String url, ILQEDatabaseConfiguration dbconfig, ICache<String, String> hashCache, ICache<String, byte[]> blobCache) throws IOException {
        super(dbconfig, hashCache, blobCache);
        this.url = url;
        updateModelFromConfig();
    }

    /**
     * Creating constructor: the given entity is saved straight away, so the record exists as soon
     * as create returns.
     */
    private TRSState(String url, TRSStateEntity entity, ILQEDatabaseConfiguration dbconfig, ICache<String, String> hashCache, ICache<String, byte[]> blobCache) {
        super(dbconfig, hashCache, blobCache);
        this.url = url;
        this.entity = entity;
        save();
    }
    
    public synchronized IOperation getRequestedOperation() {
        try {
            updateModelIfNecessary();
        } catch(IOException e) {
            logger.error("An IOException occurred while determining if it was necessary to update the entity model from the cache or database", e);
        }
        OperationEntity op = entity.getRequestedOperation();
        // Returns a new Operation copied from the stored type, status, scheduled time and
        // task-in-progress, not the entity object itself; if the refresh failed, these are the
        // last loaded values.
        return new Operation(op.getType(), op.getStatus(), op.getScheduledTime(), op.getTaskInProgress());
    }

    /**
     * A null oldOp sets newOp unconditionally. Otherwise oldOp is compared with equals against a
     * freshly refreshed value. Example: if the stored operation equals oldOp, newOp is written and
     * true is returned; if not, nothing is written and false is returned. The check and the write
     * both run under this object's monitor.
     */
    public synchronized boolean compareAndSetRequestedOperation(IOperation oldOp, IOperation newOp) {
        if(oldOp == null || oldOp.equals(getRequestedOperation())) {
            setRequestedOperation(newOp);
            return true;
        } else {
            return false;
        }
    }

    /**
     * If the refresh throws, newOp is not applied and the failure is only logged, so the caller
     * gets no signal.
     */
    public synchronized void setRequestedOperation(IOperation newOp) {
        try {
            updateModelIfNecessary();
            // The new OperationEntity is built with this state entity and copies each field of
            // newOp.
            entity.setRequestedOperation(new OperationEntity(entity, newOp.getOperationType(), newOp.getOperationStatus(), newOp.getScheduledTime(), newOp.getTaskInProgress()));
            // save writes the whole entity, so any field changed on this object since the last
            // save is persisted too.
            save();
        } catch(IOException e) {
            logger.error("An IOException occurred while determining if it was necessary to update the entity model from the cache or database", e);
        }
    }

    public synchronized boolean isPaused() {
        try {
            updateModelIfNecessary();
        } catch(IOException e) {
            logger.error("An IOException occurred while determining if it was necessary to update the entity model from the cache or database", e);
        }
        return entity.isPaused();
    }

    /**
     * Same refresh, modify, save sequence as setRequestedOperation; a failed refresh skips the
     * change.
     */
    public synchronized void setPaused(boolean isPaused) {
        try {
            updateModelIfNecessary();
            entity.setPaused(isPaused);
            save();
        } catch(IOException e) {
            logger.error("An IOException occurred while determining if it was necessary to update the entity model from the cache or database", e);
        }
    }

    public synchronized boolean isReplaySkippedRequested() {
        try {
            updateModelIfNecessary();
        } catch(IOException e) {
            logger.error("An IOException occurred while determining if it was necessary to update the entity model from the cache or database", e);
        }
        return entity.isReplaySkippedRequested();
    }

    public synchronized void setReplaySkippedResources(boolean isRetrySkippedRequested) {
        try {
            updateModelIfNecessary();
            entity.setReplaySkippedResources(isRetrySkippedRequested);
            save();
        } catch(IOException e) {
            logger.error("An IOException occurred while determining if it was necessary to update the entity model from the cache or database", e);
        }
    }

    public synchronized boolean isChangeLogProcessingInProgress() {
        try {
            updateModelIfNecessary();
        } catch(IOException e) {
            logger.error("An IOException occurred while determining if it was necessary to update the entity model from the cache or database", e);
        }
        return entity.isChangeLogProcessingInProgress();
    }

    /**
     * Changes only this flag; other fields come from the refreshed entity and are saved unchanged.
     */
    public synchronized void setChangeLogProcessingInProgress(boolean isInProgress) {
        try {
            updateModelIfNecessary();
            entity.setChangeLogProcessingInProgress(isInProgress);
            save();
        } catch(IOException e) {
            logger.error("An IOException occurred while determining if it was necessary to update the entity model from the cache or database", e);
        }
    }
    
    public synchronized boolean isInitialIndexingRequired() {
        try {
            updateModelIfNecessary();
        } catch(IOException e) {
            logger.error("An IOException occurred while determining if it was necessary to update the entity model from the cache or database", e);
        }
        return entity.isInitialIndexingRequired();
    }

    public synchronized void setInitialIndexingRequired(boolean isRequired) {
        try {
            updateModelIfNecessary();
            entity.setInitialIndexingRequired(isRequired);
            save();
        } catch(IOException e) {
            logger.error("An IOException occurred while determining if it was necessary to update the entity model from the cache or database", e);
        }
    }

    /**
     * Fetches the single record of this type stored under this URL, with no resource id. A missing
     * record is a normal "no error" case and is not logged; any other IOException is logged. Both
     * cases return null.
     */
    private IResourceError getError(String type) {
        try {
            return ResourceError.instance(url, type, null, dbconfig, hashCache, blobCache);
        } catch(IOException e) {
            if(!(e instanceof RecordNotFoundException))
                logger.error("An IOException occurred while attempted to fetch the entity model from the cache or database", e);
            return null;
        }
    }

    /**
     * Collects every record of the type, keyed by each error's own URL; a second record with the
     * same URL overwrites the first in the map. On IOException, whatever was gathered so far is
     * returned, which may be empty.
     */
    private Map<String, IResourceError> getErrors(String type) {
        Map<String, IResourceError> errors = new HashMap<String, IResourceError>();
        try {
            for(ResourceError err : ResourceError.instances(url, type, dbconfig, hashCache, blobCache))
                errors.put(err.getUrl(), err);
        } catch(IOException e) {
            logger.error("An IOException occurred while attempted to fetch the entity model from the cache or database", e);
        }
        return errors;
    }

    /**
     * A null errorInfo deletes the existing record of this type if there is one. A non-null
     * errorInfo has its URL, status code, description, retry flag, timestamp and error id copied
     * into a new ResourceErrorEntity, which is then stored under this URL and type.
     */
    private void setError(IResourceError errorInfo, String type) {
        if(errorInfo == null) {
            IResourceError err = getError(type);
            // removeRecord accepts only ResourceError, so other IResourceError implementations are
            // left alone.
            if(err != null && err instanceof ResourceError) {
                ConfigUtil.removeRecord((ResourceError)err, dbconfig, hashCache, blobCache);
            }
        } else {
            // This local entity shadows the field; the TRS state entity is not touched here.
            ResourceErrorEntity entity = new ResourceErrorEntity(errorInfo.getUrl(), errorInfo.getStatusCode(), errorInfo.getDescription());
            entity.setAfterRetries(errorInfo.getAfterRetries());
            entity.setTimestamp(errorInfo.getTimestamp());
            entity.setErrorID(errorInfo.getErrorId());
            ResourceError.create(url, type, entity, dbconfig, hashCache, blobCache);
        }
    }

    /**
     * Each getter and setter pair shares one type string, which is the only thing that separates
     * its records from the others under this URL.
     */
    public synchronized IResourceError getBaseNonMemberError() {
        return getError("basenonmember");
    }

    public synchronized void setBaseNonMemberError(IResourceError errorInfo) {
        setError(errorInfo, "basenonmember");
    }
    
    public synchronized IResourceError getChangeLogNonMemberError() {
        return getError("changelognonmember");
    }

    public synchronized void setChangeLogNonMemberError(IResourceError errorInfo) {
        setError(errorInfo, "changelognonmember");
    }

    public synchronized IResourceError getDeleteProcessingError() {
        return getError("deleteprocessing");
    }

    public synchronized void setDeleteProcessingError(IResourceError errorInfo) {
        setError(errorInfo, "deleteprocessing");
    }
    
    public synchronized IResourceError getIndexingError() {
        return getError("indexing");
    }

    public synchronized void setIndexingError(IResourceError errorInfo) {
        setError(errorInfo, "indexing");
    }
    
    public synchronized Map<String, IResourceError> getMemberErrors() {
        return getErrors("member");
    }

    public synchronized void addMemberError(IResourceError errorInfo) {
        setError(errorInfo, "member");
    }

    /**
     * Looks up the member record for this resource URI and deletes it; a missing record is ignored
     * without logging.
     */
    public synchronized void removeMemberError(String resourceUri) {
        try {
            ResourceError err = ResourceError.instance(url, "member", resourceUri, dbconfig, hashCache, blobCache);
            if(err != null)
                ConfigUtil.removeRecord(err, dbconfig, hashCache, blobCache);
        } catch(IOException e) {
            if(!(e instanceof RecordNotFoundException))
                logger.error("An IOException occurred while attempted to fetch the entity model from the cache or database", e);
        }
    }

    /**
     * Deletes the member records one by one from a fresh listing; if the listing fails it comes
     * back empty, so nothing is removed.
     */
    public synchronized void clearMemberErrors() {
        for(IResourceError err : getMemberErrors().values()) {
            if(err instanceof ResourceError) {
                ConfigUtil.removeRecord((ResourceError)err, dbconfig, hashCache, blobCache);
            }
        }
    }
    
    public synchronized Map<String, IResourceError> getSkippedResources() {
        return getErrors("skipped");
    }

    public synchronized void addSkippedResource(IResourceError errorInfo) {
        setError(errorInfo, "skipped");
    }

    public synchronized void removeSkippedResource(String resourceUri) {
        try {
            ResourceError err = ResourceError.instance(url, "skipped", resourceUri, dbconfig, hashCache, blobCache);
            if(err != null)
                ConfigUtil.removeRecord(err, dbconfig, hashCache, blobCache);
        } catch(IOException e) {
            if(!(e instanceof RecordNotFoundException))
                logger.error("An IOException occurred while attempted to fetch the entity model from the cache or database", e);
        }
    }

    public synchronized void clearSkippedResources() {
        for(IResourceError err : getSkippedResources().values()) {
            if(err instanceof ResourceError) {
                ConfigUtil.removeRecord((ResourceError)err, dbconfig, hashCache, blobCache);
            }
        }
    }
    
    /**
     * Removes the four single errors and then every member and skipped record. The flags,
     * requested operation and last processed entry are left unchanged.
     */
    public synchronized void clearAllErrors() {
        setBaseNonMemberError(null);
        setChangeLogNonMemberError(null);
        setDeleteProcessingError(null);
        setIndexingError(null);
        clearMemberErrors();
        clearSkippedResources();
    }
    
    public synchronized ChangeLogEntry getLastProcessed() {
        try {
            updateModelIfNecessary();
        } catch(IOException e) {
            logger.error("An IOException occurred while determining if it was necessary to update the entity model from the cache or database", e);
        }
        // Returns the entity's value directly; if the refresh failed, this is the last loaded
        // value.
        return entity.getLastProcessed();
    }

    public synchronized void setLastProcessed(ChangeLogEntry lastProcessed) {
        try {
            updateModelIfNecessary();
            entity.setLastProcessed(lastProcessed);
            save();
        } catch(IOException e) {
            logger.error("An IOException occurred while determining if it was necessary to update the entity model from the cache or database", e);
        }
    }

    
    /**
     * Replaces the entity with one built from the given model.
     */
    @Override
    protected synchronized void updateModel(Model model) {
        // Synchronized so that swapping the entity cannot overlap the accessors, which lock the
        // same object.
        this.entity = new TRSStateEntity(model);
    }


    @Override
    protected Resource getEntity() {
        // Hands the current entity to the base class as a Jena Resource.
        return entity;
    }


    @Override
    public String getRecordKey() {
        // LinkedHashMap keeps insertion order for the key factory. The record key depends only on
        // the url under "trsstate", so each URL has exactly one state record.
        LinkedHashMap<String, String> params = new LinkedHashMap<String, String>();
        params.put("url", url);
        return StorageKeyFactory.createStorageKey("trsstate", params);
    }


    @Override
    public String getBlobCacheKey(String hash) {
        // The blob key adds the hash after the url, under the same "trsstate" prefix as the record
        // key.
        LinkedHashMap<String, String> params = new LinkedHashMap<String, String>();
        params.put("url", url);
        params.put("hash", hash);
        return StorageKeyFactory.createStorageKey("trsstate", params);
    }
    
    
    /**
     * Drops only the cached objects; stored records remain, and the next instance() call reloads
     * them.
     */
    protected static void purgeInstanceMap() {
        synchronized (instanceLock) {
            instanceMap.clear();
        }
    }
    
    /**
     * The key is the URL that the instance was cached under.
     */
    protected static void purgeInstanceMap(String key) {
        synchronized (instanceLock) {
            instanceMap.remove(key);
        }
    }
    
    
    /**
     * After this call, instance() builds a new object for this URL; this object keeps working on
     * its own copy of the entity.
     */
    public void purgeCachedInstance() {
        synchronized (instanceLock) {
            instanceMap.remove(this.url);
        }
    }
}
