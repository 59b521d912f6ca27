/*
 * Tracks the progress of the new-type migration: overall and per-type counts of states to process
 * and processed, elapsed processing time, the last state handled and estimated times to finish.
 * The object is stored in repository properties as JSON. The main record sits under one key, and
 * each per-type TypeStatus sits under that key plus a dot and the type name, because the per-type
 * map is left out of bean serialization. Processed counts move in two steps: incPendingProcessed
 * marks states as pending, then addPendingProcessed commits them or clearPendingProcessed discards
 * them.
 */
package com.ibm.team.repository.migration.internal.service;

import com.ibm.juno.core.annotation.BeanIgnore;
import com.ibm.juno.core.json.JsonParser;
import com.ibm.juno.core.json.JsonSerializer;
import com.ibm.juno.core.serializer.SerializeException;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.service.JazzDefaultRestResource;
import com.ibm.team.repository.service.internal.rdb.RepoProperties;

import java.util.Date;
import java.util.Map;
import java.util.TreeMap;

public class NewTypeMigrationStatus{
  
    private static final String JP_status = "NewTypeMigrationService.status"; //$NON-NLS-1$
    private static final String JP_perTypeStatusPrefix = JP_status+"."; //$NON-NLS-1$
    /**
     * The serializer and the parser share the same two filters, so values written by saveToDb read
     * back the same way in retrieveFromDb.
     */
    private static final JsonSerializer jsonSerializer = new JsonSerializer().addFilters(ISO8601DTP.class,
            JazzDefaultRestResource.UuidFilter.class);
    private static final JsonParser jsonParser = new JsonParser().addFilters(ISO8601DTP.class,
            JazzDefaultRestResource.UuidFilter.class);

    // the start time of the migration phase
    private long startTime = System.currentTimeMillis();
    // total time spent processing items
    private long processedTime;
    // total estimated time for Offline migration completion (in ms)
    private long estimatedOfflineTimeToCompletion = -1;
    // total estimated time for Online migration completion (in ms)
    private long estimatedOnlineTimeToCompletion = -1;
    // The modified date on the final state processed
    private Date modifiedOnLastStateProcessed = new Date(0);
    // indicates when this status was last updated
    private Date lastUpdated = new Date(0);
    // the last state id processed
    private UUID idOnLastStateProcessed;
    // total number of states and number of states processed
    private int totalStates;
    private int totalProcessed;
    // status for each type
    private TreeMap<String, TypeStatus> itemTypes = new TreeMap<String, TypeStatus>();

    /**
     * An empty or absent main record means no migration is in progress, and a fresh status is
     * returned. Otherwise each property whose key starts with the per-type prefix is parsed and
     * stored under the rest of the key, which is the type name. Runtime exceptions pass through
     * unchanged; any other exception is wrapped in a TeamRepositoryException.
     */
    static NewTypeMigrationStatus retrieveFromDb(RepoProperties rp) throws TeamRepositoryException{
        try {
            NewTypeMigrationStatus status = null; 
            String jpStatus = rp.get(JP_status,""); //$NON-NLS-1$

            if(!jpStatus.isEmpty()){
                status = jsonParser.parse(jpStatus,NewTypeMigrationStatus.class);
                //parse each per-type status and add it to the master
                for(String rpKey:rp.getKeyNames()){
                    if(rpKey.startsWith(JP_perTypeStatusPrefix)){
                        String type=rpKey.substring(JP_perTypeStatusPrefix.length());
                        String jpTypeStatus=rp.get(rpKey);
                        TypeStatus ts=jsonParser.parse(jpTypeStatus,TypeStatus.class);
                        status.itemTypes.put(type, ts);
                    }
                }
            }else{
                //no migration in place - return a new object
                status = new NewTypeMigrationStatus();
            }

            return status;
        } catch (RuntimeException e) {
            throw e;
        } catch (Exception e) {
            throw new TeamRepositoryException(e);
        }
    }

    /**
     * Writes the main record, which leaves out the per-type map, then one property per type under
     * the prefixed key that retrieveFromDb scans for.
     */
    void saveToDb(RepoProperties rp) throws TeamRepositoryException{
        try {
            rp.put(JP_status,jsonSerializer.serialize(this));

            for(Map.Entry<String, TypeStatus> e:itemTypes.entrySet()){
                String rpKey = new StringBuilder(JP_perTypeStatusPrefix).append(e.getKey()).toString();
                rp.put(rpKey,jsonSerializer.serialize(e.getValue()));
            }
        } catch (SerializeException e) {
            throw new TeamRepositoryException(e);
        }
    }
    /**
     * Extrapolates from the average time per processed state, with integer division truncating
     * that average to whole milliseconds. With no states at all, both estimates are 0; with states
     * but none processed, they are -1, meaning unknown. For example, 1000 ms over 10 states gives
     * 100 ms each, and 50 total states leave 40, so the offline estimate is 4000 ms. With priority
     * 25 the online estimate is 4000 / 0.25 = 16000 ms, while priority 0 leaves it at -1.
     */
    protected void calculateCompletionTimes(int priority) {
        
        // If there are no states to process then stopping
        if (totalStates == 0) {
            estimatedOnlineTimeToCompletion =0;
            estimatedOfflineTimeToCompletion =0;
            return;
        }
        
        // We have no data so we can't calculate anything
        if (totalProcessed == 0) {
            estimatedOnlineTimeToCompletion = -1;
            estimatedOfflineTimeToCompletion = -1;
            return;
        }

        // calculate the total time (in milliseconds) it will take to migrate the remaining items
        long timePerItem = processedTime / totalProcessed;
        long statesRemainding = totalStates - totalProcessed;
        estimatedOfflineTimeToCompletion = timePerItem * statesRemainding;
        
        if (priority == 0) { 
            estimatedOnlineTimeToCompletion = -1;
        } else {
            estimatedOnlineTimeToCompletion = (long) (estimatedOfflineTimeToCompletion / (priority/100.0f));
        }
        
    }

    /**
     * Creates and stores an empty TypeStatus the first time a type name is seen, so callers can
     * update counts without checking for one.
     */
    private TypeStatus getItemTypeStatus(String typeName){
        if(!itemTypes.containsKey(typeName)) itemTypes.put(typeName, new TypeStatus());
        return itemTypes.get(typeName);
    }

    public long getStartTime() {
        return startTime;
    }
    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }
    public int getTotalProcessed() {
        return totalProcessed;
    }
    public void setTotalProcessed(int totalProcessed) {
        this.totalProcessed = totalProcessed;
    }
    
    /**
     * Adds count to the overall processed total but replaces the per-type processed count. Calling
     * it twice for one type therefore adds both counts overall, while the type keeps only the
     * second.
     */
    public void setTotalProcessed(String itemType,int count) {
        totalProcessed += count;
        getItemTypeStatus(itemType).processed = count;
    }
    
    /**
     * Raises the type's total, and the overall total with it, until pending plus processed is
     * below it, so a newly found state never pushes the counts past the total. For example, with
     * total 5, processed 3 and pending 2, the loop raises the total to 6 and pending then becomes
     * 3.
     */
    public void incPendingProcessed(String itemType) {
        TypeStatus ts = getItemTypeStatus(itemType);
        //if adding a pending would bring pending+processed to or above the total,
        //(say because states have been added since initial total estimation)
        //then increase the total accordingly
        while(ts.total<=ts.processed+ts.pending){
            ts.total++;
            totalStates++;
        }
        ts.pending++;
    }
    /**
     * Moves each type's pending count into its processed count and into the overall processed
     * total, then zeroes every pending count.
     */
    public void addPendingProcessed() {
        for(TypeStatus ts:itemTypes.values()){
            totalProcessed += ts.pending;
            ts.processed += ts.pending;
        }
        clearPendingProcessed();
    }

    public void clearPendingProcessed() {
        for(TypeStatus ts:itemTypes.values()){
            ts.pending = 0;
        }
    }

    public int getTotalStates() {
        return totalStates;
    }
    public void setTotalStates(int totalStates) {
        this.totalStates = totalStates;
    }
    /**
     * As with the processed variant, the overall total grows by count while the per-type total is
     * replaced.
     */
    public void setTotalStates(String itemType,int count) {
        totalStates += count;
        getItemTypeStatus(itemType).total = count;
    }
    public Date getModifiedOnLastStateProcessed() {
        return modifiedOnLastStateProcessed;
    }
    public void setModifiedOnLastStateProcessed(Date modified) {
        this.modifiedOnLastStateProcessed = modified;
    }
    public UUID getIdOnLastStateProcessed() {
        return this.idOnLastStateProcessed;
    }
    public void setIdOnLastStateProcessed(UUID id) {
        this.idOnLastStateProcessed = id;
    }
    public long getProcessedTime() {
        return processedTime;
    }
    public void setProcessedTime(long processedTime) {
        this.processedTime = processedTime;
    }
    public void incProcessTime(long time) {
        processedTime += time;
    }

    public Date getLastUpdated() {
        return lastUpdated;
    }

    public void setLastUpdated(Date lastUpdated) {
        this.lastUpdated = lastUpdated;
    }

    /**
     * @return an estimate of when this would complete (in ms)
     */
    public long getEstimatedOfflineTimeToCompletion() {
        return estimatedOfflineTimeToCompletion;
    }


    public void setEstimatedOfflineTimeToCompletion(long estimatedOfflineTimeToCompletion) {
        this.estimatedOfflineTimeToCompletion = estimatedOfflineTimeToCompletion;
    }


    public long getEstimatedOnlineTimeToCompletion() {
        return estimatedOnlineTimeToCompletion;
    }


    public void setEstimatedOnlineTimeToCompletion(long estimatedOnlineTimeToCompletion) {
        this.estimatedOnlineTimeToCompletion = estimatedOnlineTimeToCompletion;
    }

    /**
     * Kept out of bean serialization so the per-type map is not part of the main JSON record;
     * saveToDb and retrieveFromDb store it as separate properties instead.
     */
    @BeanIgnore
    public TreeMap<String, TypeStatus> getItemTypes() {
        return itemTypes;
    }

    @BeanIgnore
    public void setItemTypes(TreeMap<String, TypeStatus> itemTypes) {
        this.itemTypes = itemTypes;
    }
    
    @Override
    public String toString(){
        try {
            return jsonSerializer.serialize(this);
        } catch (SerializeException e) {
            throw new RuntimeException(e);
        }
    }

    public static class TypeStatus{
        public int pending;
        public int processed;
        public int total;
        public int failed;
    }
}
