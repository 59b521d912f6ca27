/*
 * Tracks which server nodes belong to a cluster by keeping a shared distributed map from node id
 * to a serializable record of the node's address and last access time in milliseconds. A node
 * registers itself, either directly or through a deduplicating queue drained on a single
 * background thread, and a keep-alive task then refreshes its timestamp through a compare-and-set
 * slot so bursts of refresh requests collapse into a single write. Readers classify each entry as
 * active or stale by comparing its timestamp against the configured heartbeat, and deleting a node
 * first notifies registered removal handlers, refusing the delete if any handler throws. The
 * configuration and distributed data services must be injected before activate, which builds the
 * executors and the map, and deactivate stops both executors before removing this node's entry.
 */
package com.ibm.team.jfs.app.distributed.internal.members;

import com.ibm.team.jfs.app.config.IConfigurationPropertiesService;
import com.ibm.team.jfs.app.distributed.DistributedOperationException;
import com.ibm.team.jfs.app.distributed.IDistributedDataService;
import com.ibm.team.jfs.app.distributed.IDistributedMap;
import com.ibm.team.repository.service.mqtt.IMqttService;
import com.ibm.team.jfs.app.distributed.SerializeableSerializer;
import com.ibm.team.jfs.app.distributed.internal.members.nls.Messages;
import com.ibm.team.jfs.app.distributed.members.IClusterMemberData;
import com.ibm.team.jfs.app.distributed.members.IClusterMemberRemovedHandler;
import com.ibm.team.jfs.app.distributed.members.IClusterMemberService;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class ClusterMemberService implements IClusterMemberService {
    static final Log LOG = LogFactory.getLog(ClusterMemberService.class);

    /**
     * Value stored per node in the shared map; it is Serializable because the map is built with a
     * serializer using this bundle's class loader.
     */
    public static class NodeStatus implements Serializable {
        private static final long serialVersionUID = -1773225238635987376L;
        
        private final String nodeAddress;
        private final long lastAccess;
        
        public NodeStatus (String nodeAddress, long lastAccess) {
            if (nodeAddress == null) {
                throw new IllegalArgumentException("Node address must not be null");
            }
            
            this.nodeAddress = nodeAddress;
            this.lastAccess = lastAccess;
        }
        
        public String getNodeAddress() {
            return nodeAddress;
        }
        
        public long getLastAccess() {
            return lastAccess;
        }

        /**
         * Two records are equal only when both address and timestamp match, while hashCode uses
         * only the address, which stays consistent because equal records always share an address.
         */
        public boolean equals(Object o) {
            if (o == null || o.getClass() != this.getClass()) {
                return false;
            }

            NodeStatus other = (NodeStatus)o;
            if (getNodeAddress().equals(other.getNodeAddress()) && 
                getLastAccess() == other.getLastAccess()) {
                return true;
            }
            
            return false;
        }

        public int hashCode() {
            return getNodeAddress().hashCode();
        }

        public String toString() {
            StringBuilder b = new StringBuilder();
            b.append(getClass().getName());
            b.append('[');
            b.append(getNodeAddress());
            b.append(", "); //$NON-NLS-1$
            b.append(getLastAccess());
            b.append(']');
            return b.toString();
        }
    }
        
    private IDistributedMap<String, NodeStatus, DistributedOperationException> m_nodeToStatus = null;
    private ScheduledExecutorService m_backgroundExecutor;
    private Set<PendingMembershipAddition> m_pendingMembershipAdditions;
    private ScheduledExecutorService m_keepAliveExecutor;
    /**
     * Read from configuration by setConfigurationPropertiesService, so that call has to come
     * before activate, which uses it as the keep-alive delay; it defaults to 30 when missing,
     * unparseable or not positive.
     */
    private long m_nodeHeartbeatTime;  // in seconds
    /**
     * Holds the newest access time awaiting a write to the map; null means no background write is
     * scheduled, and only the caller that moves it away from null schedules one.
     */
    private final AtomicReference<Long> m_pendingAccessTime = new AtomicReference<Long>(null);
    private IDistributedDataService m_distributedDataService = null;
    /**
     * This node's id, taken from the data service in activate; registration and the own-node
     * ACTIVE shortcut both key on it.
     */
    private volatile String m_cachedNodeId = null;
    private Set<IClusterMemberRemovedHandler> m_nodeRemovedHandlers = null;   
    /**
     * Errors from the most recent handler notification, keyed by the handler that threw; it is
     * cleared at the start of each notification.
     */
    private Map<IClusterMemberRemovedHandler, Throwable> m_listenerNotifyErrors = null;

    public ClusterMemberService() {
        m_nodeRemovedHandlers = Collections.synchronizedSet(new HashSet<IClusterMemberRemovedHandler>());
    }

    protected void activate() {
        m_pendingMembershipAdditions = new HashSet<PendingMembershipAddition>();
        m_backgroundExecutor = Executors.newSingleThreadScheduledExecutor();
        // The node id is read before the map is obtained, so it is set even when getting the map
        // fails below.
        m_cachedNodeId = m_distributedDataService.humanReadableNodeId();

        m_listenerNotifyErrors = Collections.synchronizedMap(new LinkedHashMap<IClusterMemberRemovedHandler, Throwable>()); 

        try {
            // Every node builds the same name from this class's name, which is what makes all
            // cluster members share one map.
            String map_name = ClusterMemberService.class.getName() + ".nodeStatus"; //$NON-NLS-1$
            m_nodeToStatus = m_distributedDataService.getMap(map_name, new SerializeableSerializer(getClass().getClassLoader())); 
        }
        catch (Exception ex) {
        	m_nodeToStatus = null;
            final String message = Messages.getServerString("ClusterMemberService.ErrorGettingMap"); //$NON-NLS-1$
            LOG.error(message, ex);
            // Activation fails outright when the map cannot be obtained; the null assignment
            // leaves isInitialized false for any later call.
            throw new RuntimeException(ex);
        }

        if (m_distributedDataService.isInCluster()) {
            m_keepAliveExecutor = Executors.newSingleThreadScheduledExecutor();
            // The first refresh runs 60 seconds after activation and then once per heartbeat
            // period measured between runs; a period of zero or less would make this call throw,
            // so the heartbeat must already be set.
            m_keepAliveExecutor.scheduleWithFixedDelay(new Runnable() {
                    public void run() {
                        updateLastAccessTimestampEventually();
                    }
                }, 60, m_nodeHeartbeatTime, TimeUnit.SECONDS);
        }
    }

    /**
     * Returns whether this node is in a cluster and the node status map is available.
     * 
     * @return whether this service is initialized correctly
     */
    private boolean isInitialized() {
        if (m_distributedDataService.isInCluster() && m_nodeToStatus != null) {
            return true;
        }
        else {
            return false;
        }
    }

    private long getNodeHeartbeatTime(IConfigurationPropertiesService service) {
        String s = service.getString("com.ibm.team.repository.cluster.nodeHeartbeatTime"); //$NON-NLS-1$
        long value;
        try {
            // Long.parseLong also throws NumberFormatException for a null string, so an absent
            // property falls through to the same default of 30 seconds.
            value = Long.parseLong(s);

            // Sanity check
            if (value <= 0) {
                value = 30L;
            }
        }
        catch (NumberFormatException e) {
            value = 30L;
        }

        return value;
    }

    protected void deactivate() {
        // shutdown lets already queued membership and timestamp tasks finish, and the wait below
        // blocks until they do, so none of them can write this node's entry back after it is
        // deleted further down.
        if (m_backgroundExecutor != null) {
            m_backgroundExecutor.shutdown();
            try {
                m_backgroundExecutor.awaitTermination(Integer.MAX_VALUE, TimeUnit.SECONDS);
            }
            catch (InterruptedException e) {
                LOG.warn("The task registration background task executor failed to be stopped.", e); //$NON-NLS-1$
            }
        }
        m_pendingMembershipAdditions = null;

        if (m_keepAliveExecutor != null) {
            try {
                m_keepAliveExecutor.shutdownNow();
            } catch (Exception e) {
                LOG.warn("The keep-alive background task executor failed to be stopped.", e); //$NON-NLS-1$			
            }
        }

        try {
            // Goes through the handler notification path, so removal handlers hear about this node
            // leaving; if one of them throws, the entry stays in the map because the returned
            // status is not acted on here.
            deleteInactiveNode(m_cachedNodeId);
        }
        catch (DistributedOperationException e) {
            LOG.warn("Failed to destroy cluster nodes map.", e); //$NON-NLS-1$
            throw new RuntimeException(e);
        }
        m_nodeToStatus = null;
        m_distributedDataService = null;
        updateNodeRegisteredLocalStatus(false);
        m_cachedNodeId = null;
        m_nodeRemovedHandlers.clear();
    }

    public void addClusterMemberEventually(final String ipOrHost) {
        if (!isInitialized()) {
            return;
        }

        // The queued addition is keyed by this node's own id; the argument only supplies the
        // address that gets stored.
        final String newMemberNodeId = getNodeId();
        if (newMemberNodeId == null) {
            return;
        }
        try {
            // When the node is already known only its timestamp needs refreshing; a failed read is
            // logged and the addition is queued anyway, since putIfAbsent later keeps any existing
            // entry.
            if (isNodeRegistered(newMemberNodeId)) {
                // nothing to do yet
                updateLastAccessTimestampEventually();
                return;
            }
        }
        catch (DistributedOperationException tre) {
            LOG.warn(Messages.getServerString("ClusterMemberService.MembershipUpdateReadWarning"), tre); //$NON-NLS-1$
            // proceed and try an update.
        }
        
        final PendingMembershipAddition addition = new PendingMembershipAddition(newMemberNodeId, ipOrHost);
        final boolean isFirstAddition;
        synchronized (m_pendingMembershipAdditions) {
            // Emptiness is checked under the same lock the drain loop uses, so a drain task is
            // submitted only when none is left with work; if the drain empties the set just before
            // this add, a new task is submitted, and the single-threaded executor runs it after
            // the old one ends.
            isFirstAddition = m_pendingMembershipAdditions.isEmpty();
            boolean added = m_pendingMembershipAdditions.add(addition);
            if (!added) {
                // Another update request specified the same parameters.
                return;
            }
        }

        if (isFirstAddition) {
            m_backgroundExecutor.execute(new Runnable() {
                public void run() {
                    processPendingMembershipQueue();
                }
            });
        }
    }

    public String getNodeId() {
        return m_cachedNodeId;
    }

    public IClusterMemberData[] getClusterMembers() throws DistributedOperationException {
        ArrayList<IClusterMemberData> clusterMembers = new ArrayList<IClusterMemberData>();
        // An entry can be removed between getKeys and get, so a null status is skipped instead of
        // reported.
        for (String nodeId : m_nodeToStatus.getKeys()) {
            NodeStatus status = m_nodeToStatus.get(nodeId);

            if (status != null) {
                clusterMembers.add(new ClusterMemberData(nodeId, status.getNodeAddress(), getNodeStatus(nodeId, status)));
            }
        }

        // The array element type is ClusterMemberData, not the interface type.
        return clusterMembers.toArray(new ClusterMemberData[clusterMembers.size()]); 
    }

    public String addClusterMember(final String ipOrHostName) throws DistributedOperationException {
        if (!isInitialized()) {
            return null;
        }

        final String newMemberNodeId = getNodeId();
        if (newMemberNodeId == null) {
            return null;
        }

        return ensureClusterMemberExists(newMemberNodeId, ipOrHostName);
    }

    /**
     * Local cache of whether this node is in the map. Once true, the map is not read again until
     * something resets it to false, which deletion and deactivate do.
     */
    AtomicBoolean isNodeRegisteredLocalStatus = new AtomicBoolean(false);
    private synchronized boolean isNodeRegistered(String nodeId) throws DistributedOperationException {
        if (!isNodeRegisteredLocalStatus.get()) {
            isNodeRegisteredLocalStatus.set(m_nodeToStatus.containsKey(nodeId));
        }
        return isNodeRegisteredLocalStatus.get();
    }
    synchronized void updateNodeRegisteredLocalStatus(Boolean newStatus) {
        isNodeRegisteredLocalStatus.set(newStatus);
    }

    /**
     * putIfAbsent keeps an entry another caller already wrote instead of overwriting its
     * timestamp. Outside a cluster the loop then removes every other key, leaving only this node
     * in the map.
     */
    private String ensureClusterMemberExists(String nodeId, String ipOrHost) throws DistributedOperationException {
        if (isNodeRegistered(nodeId)) {
            return nodeId;
        }

        NodeStatus status = new NodeStatus(ipOrHost, System.currentTimeMillis());
        m_nodeToStatus.putIfAbsent(nodeId, status);
        updateNodeRegisteredLocalStatus(Boolean.TRUE);
        if (!m_distributedDataService.isInCluster()) {
            Collection<String> ids = m_nodeToStatus.getKeys();
            for (String id : ids) {
                if (!id.equals(nodeId)) {
                    m_nodeToStatus.remove(id);
                }
            }
        }
        return nodeId;
    }

    private void updateLastAccessTimestampEventually() {
        Long now = System.currentTimeMillis();
        Long pendingUpdate = m_pendingAccessTime.get();
        // A request is recorded only if it is newer than the pending one. For example, with 1000
        // pending, a call at 1500 replaces it, and a call reporting 1400 after that leaves 1500 in
        // place.
        if (pendingUpdate == null || pendingUpdate.longValue() < now) {
            boolean updated = m_pendingAccessTime.compareAndSet(pendingUpdate, now);

            // Only the transition from null schedules the write, so many calls within the 100 ms
            // delay lead to a single background write that uses the newest time; on failure the
            // slot is reset to null so the next call can schedule again.
            if(updated && pendingUpdate == null) {
                m_backgroundExecutor.schedule(new Runnable() {
                        public void run() {
                            try {
                                updateLastAccessTimestamp();
                            }
                            catch (Throwable t) {
                                LOG.warn(Messages.getServerString("ClusterMemberService.FailureUpdatingLastAccessTime"), t); //$NON-NLS-1$
                                m_pendingAccessTime.set(null);
                            }
                        }
                    }, 100, TimeUnit.MILLISECONDS);
            }
        }
    }

    private void updateLastAccessTimestamp() throws DistributedOperationException {
        String nodeId = getNodeId();
        boolean updated = false;
        
        // Loops until it clears the exact value it wrote; if a newer time arrived meanwhile, the
        // compare-and-set fails and the newer time is written on the next pass.
        while (!updated) {
            Long nextUpdate = m_pendingAccessTime.get();
            
            if (nextUpdate == null) {
                // No update required.
                break;
            }

            NodeStatus oldStatus = m_nodeToStatus.get(nodeId);
            // A missing entry is not recreated here; registration happens only through
            // ensureClusterMemberExists.
            if (oldStatus != null) {
                long delta = nextUpdate.longValue() - oldStatus.lastAccess;
                // Writes are throttled to changes larger than a fifth of the heartbeat. With the
                // default 30 seconds that is 6000 ms, so a refresh 4 seconds after the stored one
                // is skipped while one 7 seconds later is written.
                if(delta > (m_nodeHeartbeatTime * 1000)/5) {
                    // If the time since the last stored access is longer than 1/5 of the heartbeat time update it
                    NodeStatus newStatus = new NodeStatus(oldStatus.getNodeAddress(), nextUpdate);
                    m_nodeToStatus.put(nodeId, newStatus);
                }
            }
            
            if(m_pendingAccessTime.compareAndSet(nextUpdate, null)) {
                updated=true;
            }//else rinse and repeat.
        }
    }

    private void processPendingMembershipQueue() {
        while (true) {
            PendingMembershipAddition addition;
            // One addition is taken out under the lock at a time and processed outside it, so
            // callers can keep adding while the map write is in progress; the loop ends only when
            // the set is found empty.
            synchronized (m_pendingMembershipAdditions) {
                Iterator<PendingMembershipAddition> iter = m_pendingMembershipAdditions.iterator();
                if (iter.hasNext()) {
                    addition = iter.next();
                    iter.remove();
                }
                else {
                    return;
                }
            }
            try {
                ensureClusterMemberExists(addition.nodeId, addition.ipAddr);
            }
            catch (DistributedOperationException e) {
                LOG.warn(Messages.getServerString("ClusterMemberService.BackgroundMembershipUpdateFailed"), e); //$NON-NLS-1$
            }
        }
    }


    public NodeDeleteStatus deleteInactiveNode(String id) throws DistributedOperationException {
        // Handlers run before anything is removed; if any of them threw, the node stays in the map
        // and the caller gets a retry status carrying a copy of the errors.
        if (!notifyClusterMemberRemovedHandlers(id).isEmpty()) {
            Throwable[] errors = null;
            synchronized (m_listenerNotifyErrors) {
                errors = m_listenerNotifyErrors.values().toArray(new Throwable[0]);
            }

            return new NodeDeleteStatus(NodeDeleteStatusCode.LISTENER_FAILURE_RETRY, errors);
        }

        return internalDeleteInactiveNode(id);
    }

    private NodeDeleteStatus internalDeleteInactiveNode(String id) throws DistributedOperationException {
        if (isInitialized()) {
            try {
                if (m_nodeToStatus.remove(id) != null) {
                    return new NodeDeleteStatus(NodeDeleteStatusCode.NODE_REMOVED);
                }
            }
            finally {
                // The local registration cache is reset whichever id was removed, and even when
                // the remove throws, so the next isNodeRegistered check reads the map again.
                updateNodeRegisteredLocalStatus(false);
            }
        }
        return new NodeDeleteStatus(NodeDeleteStatusCode.NODE_NOT_REGISTERED);
    }

    /**
     * Returns ids whose stored timestamp is older than the heartbeat, all judged against a single
     * time taken at the start; this node's own entry is included when its timestamp is old.
     */
    public List<String> getStaleNodes() throws DistributedOperationException {
        final ArrayList<String> stale = new ArrayList<String>();
        final long timeNow = System.currentTimeMillis();
        
        final Set<String> nodeIds = m_nodeToStatus.getKeys(); 
        for (String nodeId : nodeIds) {
            NodeStatus status = m_nodeToStatus.get(nodeId);
            if (status != null && isStaleAt(status, timeNow)) {
                stale.add(nodeId);
            }
        }

        return stale;
    } 

    protected Map<IClusterMemberRemovedHandler, Throwable> notifyClusterMemberRemovedHandlers(String nodeId) {
        IClusterMemberRemovedHandler[] handlers = null;
        synchronized (m_nodeRemovedHandlers) {
            // Handlers are copied under the set's lock and called from the copy, so a handler may
            // add or remove handlers during its callback without disturbing the loop.
            handlers = m_nodeRemovedHandlers.toArray(new IClusterMemberRemovedHandler [m_nodeRemovedHandlers.size()]);
        }

        synchronized (m_listenerNotifyErrors) {
            m_listenerNotifyErrors.clear();
            for (int i = 0; i < handlers.length; i++) {
                try {
                    handlers[i].clusterNodeRemoved(nodeId);
                } catch (Exception t) {
                    m_listenerNotifyErrors.put(handlers[i], t);
                    LOG.error("Error occurred while calling " + handlers[i].getClass().getName(), t); //$NON-NLS-1$
                }
            }
        }

        // Returns the shared error map itself, not a copy, so its contents change on the next
        // notification or when a handler is removed.
        return m_listenerNotifyErrors;
    }

    public void addClusterMemberRemovedHandler(IClusterMemberRemovedHandler handler) {
        if (handler != null) {
            m_nodeRemovedHandlers.add(handler); 
        }
    } 
    
    public void removeClusterMemberRemovedHandler(IClusterMemberRemovedHandler handler) {
        if (handler != null) {
            m_nodeRemovedHandlers.remove(handler);
            // Any error recorded for the handler is dropped as well, so a retry status from
            // deleteInactiveNode no longer carries it.
            m_listenerNotifyErrors.remove(handler);
        }
    }

    /**
     * Queue entry; equality covers both id and address so that repeated requests with the same
     * values collapse into one pending addition.
     */
    private static class PendingMembershipAddition {
        private final String nodeId;
        private final String ipAddr;
        public PendingMembershipAddition(String nodeId, String ipAddr) {
            this.nodeId = nodeId;
            this.ipAddr = ipAddr;
        }

        public int hashCode() {
            final int prime = 31;
            int result = 1;
            result = prime * result + ((ipAddr == null) ? 0 : ipAddr.hashCode());
            result = prime * result + ((nodeId == null) ? 0 : nodeId.hashCode());
            return result;
        }

        public boolean equals(Object obj) {
            if (this == obj)
                return true;
            if (obj == null)
                return false;
            if (getClass() != obj.getClass())
                return false;
            PendingMembershipAddition other = (PendingMembershipAddition) obj;
            if (ipAddr == null) {
                if (other.ipAddr != null)
                    return false;
            } else if (!ipAddr.equals(other.ipAddr))
                return false;
            if (nodeId == null) {
                if (other.nodeId != null)
                    return false;
            } else if (!nodeId.equals(other.nodeId))
                return false;
            return true;
        }
    }

    protected void setMqttService(IMqttService service) {
        // Not used.
    }

    protected void unsetMqttService(IMqttService service) {
        // Not used.
    }
    
    protected void setDistributedDataService(IDistributedDataService service) {
        m_distributedDataService = service;
    }

    protected void unsetDistributedDataService(IDistributedDataService service) {
        m_distributedDataService = null;
    }

    protected void setConfigurationPropertiesService(IConfigurationPropertiesService service) {
        m_nodeHeartbeatTime = getNodeHeartbeatTime(service);
    }
    
    public int getNodesCount() throws DistributedOperationException {
        return m_nodeToStatus.getKeys().size();
    }
    
    /**
     * A key whose entry disappears between getKeys and get is not counted as stale, so it still
     * counts as active.
     */
    public int getActiveNodesCount() throws DistributedOperationException {
        int stale = 0;
        final long timeNow = System.currentTimeMillis(); 
        final Set<String> nodeIds = m_nodeToStatus.getKeys(); 
        for (String nodeId : nodeIds) {
            NodeStatus status = m_nodeToStatus.get(nodeId);
            if (status != null && isStaleAt(status, timeNow)) {
                stale++;
            }
        }

        return nodeIds.size() - stale;
    }

    public NodeState getNodeStatus(String id) throws DistributedOperationException {
        // This node always reports ACTIVE, whatever its stored timestamp says.
        if (id.equals(getNodeId())) {
            return NodeState.ACTIVE;
        } 
        
        NodeStatus status = m_nodeToStatus.get(id);
        if (status == null) {
            return NodeState.INACTIVE; 
        } else if (isStale(status)) {
            return NodeState.STALE;
        } else {
            return NodeState.ACTIVE;
        }
    }

    /**
     * Same classification as the public method, but it uses a status the caller has already read
     * so the map is not queried a second time per node.
     */
    private NodeState getNodeStatus(String id, NodeStatus status) throws DistributedOperationException {
        if (id.equals(getNodeId())) {
            return NodeState.ACTIVE;
        } 
        
        if (status == null) {
            return NodeState.INACTIVE; 
        } else if (isStale(status)) {
            return NodeState.STALE;
        } else {
            return NodeState.ACTIVE;
        }
    }
    
    private boolean isStale(NodeStatus status) {
        return isStaleAt(status, System.currentTimeMillis());
    }

    private boolean isStaleAt(NodeStatus status, long timeNow) {
        // For example, with a heartbeat of 30 seconds the timeout is 30000 ms, so an entry last
        // written 31000 ms ago is stale while one written exactly 30000 ms ago is not.
        final long timeoutMs = m_nodeHeartbeatTime * 1000; 
        if (timeNow - status.getLastAccess() > timeoutMs) {
            return true; 
        } else {
            return false; 
        }
    }    
}
