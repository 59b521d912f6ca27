package com.ibm.team.repository.service.internal.dto.impl;

import com.ibm.team.repository.service.internal.dto.ClusterMemberInfoDTO;
import com.ibm.team.repository.service.internal.dto.DtoPackage;

import org.eclipse.emf.common.notify.Notification;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.impl.ENotificationImpl;
import org.eclipse.emf.ecore.impl.EObjectImpl;

/**
 * An implementation of the model object '<em><b>Cluster Member Info DTO</b></em>'.
 * <p>
 * The following features are implemented:
 * </p>
 * <ul>
 *   <li>{@link com.ibm.team.repository.service.internal.dto.impl.ClusterMemberInfoDTOImpl#getHostName <em>Host Name</em>}</li>
 *   <li>{@link com.ibm.team.repository.service.internal.dto.impl.ClusterMemberInfoDTOImpl#getIp <em>Ip</em>}</li>
 *   <li>{@link com.ibm.team.repository.service.internal.dto.impl.ClusterMemberInfoDTOImpl#isOnlineState <em>Online State</em>}</li>
 *   <li>{@link com.ibm.team.repository.service.internal.dto.impl.ClusterMemberInfoDTOImpl#getActiveServicesCount <em>Active Services Count</em>}</li>
 *   <li>{@link com.ibm.team.repository.service.internal.dto.impl.ClusterMemberInfoDTOImpl#getNodeUptime <em>Node Uptime</em>}</li>
 *   <li>{@link com.ibm.team.repository.service.internal.dto.impl.ClusterMemberInfoDTOImpl#getMemoryUsage <em>Memory Usage</em>}</li>
 *   <li>{@link com.ibm.team.repository.service.internal.dto.impl.ClusterMemberInfoDTOImpl#getHumanReadableNodeId <em>Human Readable Node Id</em>}</li>
 *   <li>{@link com.ibm.team.repository.service.internal.dto.impl.ClusterMemberInfoDTOImpl#getFreeMemory <em>Free Memory</em>}</li>
 *   <li>{@link com.ibm.team.repository.service.internal.dto.impl.ClusterMemberInfoDTOImpl#getMaxMemory <em>Max Memory</em>}</li>
 *   <li>{@link com.ibm.team.repository.service.internal.dto.impl.ClusterMemberInfoDTOImpl#getTotalMemory <em>Total Memory</em>}</li>
 * </ul>
 */
public class ClusterMemberInfoDTOImpl extends EObjectImpl implements ClusterMemberInfoDTO {
    /**
     * Holds a bit mask flags corresponding to the model data.
     */
    protected int ALL_FLAGS = 0;

    /**
     * The default value of the '{@link #getHostName() <em>Host Name</em>}' attribute.
     * @see #getHostName()
     */
    protected static final String HOST_NAME_EDEFAULT = null;

    /**
     * The cached value of the '{@link #getHostName() <em>Host Name</em>}' attribute.
     * @see #getHostName()
     */
    protected String hostName = HOST_NAME_EDEFAULT;

    /**
     * The flag representing whether the Host Name attribute has been set or not.
     */
    protected static final int HOST_NAME_ESETFLAG = 1 << 0;

    /**
     * The default value of the '{@link #getIp() <em>Ip</em>}' attribute.
     * @see #getIp()
     */
    protected static final String IP_EDEFAULT = null;

    /**
     * The cached value of the '{@link #getIp() <em>Ip</em>}' attribute.
     * @see #getIp()
     */
    protected String ip = IP_EDEFAULT;

    /**
     * The flag representing whether the Ip attribute has been set or not.
     */
    protected static final int IP_ESETFLAG = 1 << 1;

    /**
     * The default value of the '{@link #isOnlineState() <em>Online State</em>}' attribute.
     * @see #isOnlineState()
     */
    protected static final boolean ONLINE_STATE_EDEFAULT = false;

    /**
     * The flag representing the value of the '{@link #isOnlineState() <em>Online State</em>}' attribute.
     * @see #isOnlineState()
     */
    protected static final int ONLINE_STATE_EFLAG = 1 << 2;

    /**
     * The flag representing whether the Online State attribute has been set or not.
     */
    protected static final int ONLINE_STATE_ESETFLAG = 1 << 3;

    /**
     * The default value of the '{@link #getActiveServicesCount() <em>Active Services Count</em>}' attribute.
     * @see #getActiveServicesCount()
     */
    protected static final int ACTIVE_SERVICES_COUNT_EDEFAULT = 0;

    /**
     * The cached value of the '{@link #getActiveServicesCount() <em>Active Services Count</em>}' attribute.
     * @see #getActiveServicesCount()
     */
    protected int activeServicesCount = ACTIVE_SERVICES_COUNT_EDEFAULT;

    /**
     * The flag representing whether the Active Services Count attribute has been set or not.
     */
    protected static final int ACTIVE_SERVICES_COUNT_ESETFLAG = 1 << 4;

    /**
     * The default value of the '{@link #getNodeUptime() <em>Node Uptime</em>}' attribute.
     * @see #getNodeUptime()
     */
    protected static final long NODE_UPTIME_EDEFAULT = 0L;

    /**
     * The cached value of the '{@link #getNodeUptime() <em>Node Uptime</em>}' attribute.
     * @see #getNodeUptime()
     */
    protected long nodeUptime = NODE_UPTIME_EDEFAULT;

    /**
     * The flag representing whether the Node Uptime attribute has been set or not.
     */
    protected static final int NODE_UPTIME_ESETFLAG = 1 << 5;

    /**
     * The default value of the '{@link #getMemoryUsage() <em>Memory Usage</em>}' attribute.
     * @see #getMemoryUsage()
     */
    protected static final int MEMORY_USAGE_EDEFAULT = 0;

    /**
     * The cached value of the '{@link #getMemoryUsage() <em>Memory Usage</em>}' attribute.
     * @see #getMemoryUsage()
     */
    protected int memoryUsage = MEMORY_USAGE_EDEFAULT;

    /**
     * The flag representing whether the Memory Usage attribute has been set or not.
     */
    protected static final int MEMORY_USAGE_ESETFLAG = 1 << 6;

    /**
     * The default value of the '{@link #getHumanReadableNodeId() <em>Human Readable Node Id</em>}' attribute.
     * @see #getHumanReadableNodeId()
     */
    protected static final String HUMAN_READABLE_NODE_ID_EDEFAULT = "";

    /**
     * The cached value of the '{@link #getHumanReadableNodeId() <em>Human Readable Node Id</em>}' attribute.
     * @see #getHumanReadableNodeId()
     */
    protected String humanReadableNodeId = HUMAN_READABLE_NODE_ID_EDEFAULT;

    /**
     * The flag representing whether the Human Readable Node Id attribute has been set or not.
     */
    protected static final int HUMAN_READABLE_NODE_ID_ESETFLAG = 1 << 7;

    /**
     * The default value of the '{@link #getFreeMemory() <em>Free Memory</em>}' attribute.
     * @see #getFreeMemory()
     */
    protected static final long FREE_MEMORY_EDEFAULT = 0L;

    /**
     * The cached value of the '{@link #getFreeMemory() <em>Free Memory</em>}' attribute.
     * @see #getFreeMemory()
     */
    protected long freeMemory = FREE_MEMORY_EDEFAULT;

    /**
     * The flag representing whether the Free Memory attribute has been set or not.
     */
    protected static final int FREE_MEMORY_ESETFLAG = 1 << 8;

    /**
     * The default value of the '{@link #getMaxMemory() <em>Max Memory</em>}' attribute.
     * @see #getMaxMemory()
     */
    protected static final long MAX_MEMORY_EDEFAULT = 0L;

    /**
     * The cached value of the '{@link #getMaxMemory() <em>Max Memory</em>}' attribute.
     * @see #getMaxMemory()
     */
    protected long maxMemory = MAX_MEMORY_EDEFAULT;

    /**
     * The flag representing whether the Max Memory attribute has been set or not.
     */
    protected static final int MAX_MEMORY_ESETFLAG = 1 << 9;

    /**
     * The default value of the '{@link #getTotalMemory() <em>Total Memory</em>}' attribute.
     * @see #getTotalMemory()
     */
    protected static final long TOTAL_MEMORY_EDEFAULT = 0L;

    /**
     * The cached value of the '{@link #getTotalMemory() <em>Total Memory</em>}' attribute.
     * @see #getTotalMemory()
     */
    protected long totalMemory = TOTAL_MEMORY_EDEFAULT;

    /**
     * The flag representing whether the Total Memory attribute has been set or not.
     */
    protected static final int TOTAL_MEMORY_ESETFLAG = 1 << 10;

    /**
     * All ten attributes start unset because ALL_FLAGS is 0. Bits 0, 1 and 4 to 10 each record
     * whether one attribute has been set. Bit 2 holds the onlineState value and bit 3 records
     * whether it has been set. For example, setHostName("a") followed by setOnlineState(true) sets
     * bits 0, 2 and 3, so ALL_FLAGS is 1 + 4 + 8 = 13. Eleven bits are in use, so up to 21 more
     * fit in the int.
     */
    protected ClusterMemberInfoDTOImpl() {
        super();
    }

    @Override
    protected EClass eStaticClass() {
        // The reflective eGet, eSet, eUnset and eIsSet methods below resolve their feature IDs
        // against this EClass.
        return DtoPackage.Literals.CLUSTER_MEMBER_INFO_DTO;
    }

    public String getHostName() {
        return hostName;
    }

    /**
     * Null is accepted and stored as is. The attribute is marked set even when the new value
     * equals the old one or the default, and a SET notification is still sent.
     */
    public void setHostName(String newHostName) {
        String oldHostName = hostName;
        hostName = newHostName;
        // The old set state is read before bit 0 is raised. This lets the notification report
        // whether this call moved the attribute from unset to set.
        boolean oldHostNameESet = (ALL_FLAGS & HOST_NAME_ESETFLAG) != 0;
        ALL_FLAGS |= HOST_NAME_ESETFLAG;
        // A notification is only built when eNotificationRequired() says so, which saves an
        // allocation per set. The last argument is the set-state change, so it is true only on the
        // first set after construction or after an unset.
        if (eNotificationRequired())
          eNotify(new ENotificationImpl(this, Notification.SET, 0, oldHostName, hostName, !oldHostNameESet));
    }

    /**
     * This restores the null default and clears the set bit. An UNSET notification goes out even
     * if the attribute was already unset. In that case the set-state change argument is false.
     */
    public void unsetHostName() {
        String oldHostName = hostName;
        boolean oldHostNameESet = (ALL_FLAGS & HOST_NAME_ESETFLAG) != 0;
        hostName = HOST_NAME_EDEFAULT;
        ALL_FLAGS &= ~HOST_NAME_ESETFLAG;
        if (eNotificationRequired())
          eNotify(new ENotificationImpl(this, Notification.UNSET, 0, oldHostName, HOST_NAME_EDEFAULT, oldHostNameESet));
    }

    /**
     * This is true after any set call, including one that stored null. It is false only before the
     * first set or after an unset, so it tells an explicit null apart from never assigned.
     */
    public boolean isSetHostName() {
        if ((ALL_FLAGS & HOST_NAME_ESETFLAG) != 0) return true;
        return false;
    }

    public String getIp() {
        return ip;
    }

    public void setIp(String newIp) {
        String oldIp = ip;
        ip = newIp;
        boolean oldIpESet = (ALL_FLAGS & IP_ESETFLAG) != 0;
        ALL_FLAGS |= IP_ESETFLAG;
        if (eNotificationRequired())
          eNotify(new ENotificationImpl(this, Notification.SET, 1, oldIp, ip, !oldIpESet));
    }

    public void unsetIp() {
        String oldIp = ip;
        boolean oldIpESet = (ALL_FLAGS & IP_ESETFLAG) != 0;
        ip = IP_EDEFAULT;
        ALL_FLAGS &= ~IP_ESETFLAG;
        if (eNotificationRequired())
          eNotify(new ENotificationImpl(this, Notification.UNSET, 1, oldIp, IP_EDEFAULT, oldIpESet));
    }

    public boolean isSetIp() {
        if ((ALL_FLAGS & IP_ESETFLAG) != 0) return true;
        return false;
    }

    /**
     * No field backs this attribute. Its value is bit 2 of ALL_FLAGS, so any change to the bit
     * layout must keep this read, the setter, the unset and toString in step.
     */
    public boolean isOnlineState() {
        if ((ALL_FLAGS & ONLINE_STATE_EFLAG) != 0) return true;
        return false;
    }

    public void setOnlineState(boolean newOnlineState) {
        // The old value is read from the bit before it is flipped. Reading it afterwards would
        // make old and new equal in the notification.
        boolean oldOnlineState = (ALL_FLAGS & ONLINE_STATE_EFLAG) != 0;
        // The value bit and the set bit are independent. Setting false clears bit 2 but still
        // raises bit 3, so isSetOnlineState() becomes true.
        if (newOnlineState) ALL_FLAGS |= ONLINE_STATE_EFLAG; else ALL_FLAGS &= ~ONLINE_STATE_EFLAG;
        boolean oldOnlineStateESet = (ALL_FLAGS & ONLINE_STATE_ESETFLAG) != 0;
        ALL_FLAGS |= ONLINE_STATE_ESETFLAG;
        if (eNotificationRequired())
          eNotify(new ENotificationImpl(this, Notification.SET, 2, oldOnlineState, newOnlineState, !oldOnlineStateESet));
    }

    /**
     * Both bits are captured before either is cleared, so the notification carries the prior value
     * and prior set state.
     */
    public void unsetOnlineState() {
        boolean oldOnlineState = (ALL_FLAGS & ONLINE_STATE_EFLAG) != 0;
        boolean oldOnlineStateESet = (ALL_FLAGS & ONLINE_STATE_ESETFLAG) != 0;
        // Clearing bit 2 is what returns the value to the false default. Clearing only bit 3 would
        // leave isOnlineState() reporting the old value while isSetOnlineState() says unset.
        ALL_FLAGS &= ~ONLINE_STATE_EFLAG;
        ALL_FLAGS &= ~ONLINE_STATE_ESETFLAG;
        if (eNotificationRequired())
          eNotify(new ENotificationImpl(this, Notification.UNSET, 2, oldOnlineState, ONLINE_STATE_EDEFAULT, oldOnlineStateESet));
    }

    public boolean isSetOnlineState() {
        if ((ALL_FLAGS & ONLINE_STATE_ESETFLAG) != 0) return true;
        return false;
    }

    public int getActiveServicesCount() {
        return activeServicesCount;
    }

    /**
     * The feature ID 3 passed in the notification must match case 3 in the reflective methods
     * below. The same pairing holds for every attribute, from 0 for hostName through 9 for
     * totalMemory.
     */
    public void setActiveServicesCount(int newActiveServicesCount) {
        int oldActiveServicesCount = activeServicesCount;
        activeServicesCount = newActiveServicesCount;
        boolean oldActiveServicesCountESet = (ALL_FLAGS & ACTIVE_SERVICES_COUNT_ESETFLAG) != 0;
        ALL_FLAGS |= ACTIVE_SERVICES_COUNT_ESETFLAG;
        if (eNotificationRequired())
          eNotify(new ENotificationImpl(this, Notification.SET, 3, oldActiveServicesCount, activeServicesCount, !oldActiveServicesCountESet));
    }

    public void unsetActiveServicesCount() {
        int oldActiveServicesCount = activeServicesCount;
        boolean oldActiveServicesCountESet = (ALL_FLAGS & ACTIVE_SERVICES_COUNT_ESETFLAG) != 0;
        activeServicesCount = ACTIVE_SERVICES_COUNT_EDEFAULT;
        ALL_FLAGS &= ~ACTIVE_SERVICES_COUNT_ESETFLAG;
        if (eNotificationRequired())
          eNotify(new ENotificationImpl(this, Notification.UNSET, 3, oldActiveServicesCount, ACTIVE_SERVICES_COUNT_EDEFAULT, oldActiveServicesCountESet));
    }

    public boolean isSetActiveServicesCount() {
        if ((ALL_FLAGS & ACTIVE_SERVICES_COUNT_ESETFLAG) != 0) return true;
        return false;
    }

    public long getNodeUptime() {
        return nodeUptime;
    }

    public void setNodeUptime(long newNodeUptime) {
        long oldNodeUptime = nodeUptime;
        nodeUptime = newNodeUptime;
        boolean oldNodeUptimeESet = (ALL_FLAGS & NODE_UPTIME_ESETFLAG) != 0;
        ALL_FLAGS |= NODE_UPTIME_ESETFLAG;
        if (eNotificationRequired())
          eNotify(new ENotificationImpl(this, Notification.SET, 4, oldNodeUptime, nodeUptime, !oldNodeUptimeESet));
    }

    public void unsetNodeUptime() {
        long oldNodeUptime = nodeUptime;
        boolean oldNodeUptimeESet = (ALL_FLAGS & NODE_UPTIME_ESETFLAG) != 0;
        nodeUptime = NODE_UPTIME_EDEFAULT;
        ALL_FLAGS &= ~NODE_UPTIME_ESETFLAG;
        if (eNotificationRequired())
          eNotify(new ENotificationImpl(this, Notification.UNSET, 4, oldNodeUptime, NODE_UPTIME_EDEFAULT, oldNodeUptimeESet));
    }

    public boolean isSetNodeUptime() {
        if ((ALL_FLAGS & NODE_UPTIME_ESETFLAG) != 0) return true;
        return false;
    }

    public int getMemoryUsage() {
        return memoryUsage;
    }

    public void setMemoryUsage(int newMemoryUsage) {
        int oldMemoryUsage = memoryUsage;
        memoryUsage = newMemoryUsage;
        boolean oldMemoryUsageESet = (ALL_FLAGS & MEMORY_USAGE_ESETFLAG) != 0;
        ALL_FLAGS |= MEMORY_USAGE_ESETFLAG;
        if (eNotificationRequired())
          eNotify(new ENotificationImpl(this, Notification.SET, 5, oldMemoryUsage, memoryUsage, !oldMemoryUsageESet));
    }

    public void unsetMemoryUsage() {
        int oldMemoryUsage = memoryUsage;
        boolean oldMemoryUsageESet = (ALL_FLAGS & MEMORY_USAGE_ESETFLAG) != 0;
        memoryUsage = MEMORY_USAGE_EDEFAULT;
        ALL_FLAGS &= ~MEMORY_USAGE_ESETFLAG;
        if (eNotificationRequired())
          eNotify(new ENotificationImpl(this, Notification.UNSET, 5, oldMemoryUsage, MEMORY_USAGE_EDEFAULT, oldMemoryUsageESet));
    }

    public boolean isSetMemoryUsage() {
        if ((ALL_FLAGS & MEMORY_USAGE_ESETFLAG) != 0) return true;
        return false;
    }

    public String getHumanReadableNodeId() {
        return humanReadableNodeId;
    }

    /**
     * Unlike hostName and ip, this attribute's default is not null. A null passed here is stored
     * and returned, while unset puts back the non-null default.
     */
    public void setHumanReadableNodeId(String newHumanReadableNodeId) {
        String oldHumanReadableNodeId = humanReadableNodeId;
        humanReadableNodeId = newHumanReadableNodeId;
        boolean oldHumanReadableNodeIdESet = (ALL_FLAGS & HUMAN_READABLE_NODE_ID_ESETFLAG) != 0;
        ALL_FLAGS |= HUMAN_READABLE_NODE_ID_ESETFLAG;
        if (eNotificationRequired())
          eNotify(new ENotificationImpl(this, Notification.SET, 6, oldHumanReadableNodeId, humanReadableNodeId, !oldHumanReadableNodeIdESet));
    }

    /**
     * After an unset, the getter returns the non-null default rather than null.
     */
    public void unsetHumanReadableNodeId() {
        String oldHumanReadableNodeId = humanReadableNodeId;
        boolean oldHumanReadableNodeIdESet = (ALL_FLAGS & HUMAN_READABLE_NODE_ID_ESETFLAG) != 0;
        humanReadableNodeId = HUMAN_READABLE_NODE_ID_EDEFAULT;
        ALL_FLAGS &= ~HUMAN_READABLE_NODE_ID_ESETFLAG;
        if (eNotificationRequired())
          eNotify(new ENotificationImpl(this, Notification.UNSET, 6, oldHumanReadableNodeId, HUMAN_READABLE_NODE_ID_EDEFAULT, oldHumanReadableNodeIdESet));
    }

    public boolean isSetHumanReadableNodeId() {
        if ((ALL_FLAGS & HUMAN_READABLE_NODE_ID_ESETFLAG) != 0) return true;
        return false;
    }

    public long getFreeMemory() {
        return freeMemory;
    }

    public void setFreeMemory(long newFreeMemory) {
        long oldFreeMemory = freeMemory;
        freeMemory = newFreeMemory;
        boolean oldFreeMemoryESet = (ALL_FLAGS & FREE_MEMORY_ESETFLAG) != 0;
        ALL_FLAGS |= FREE_MEMORY_ESETFLAG;
        if (eNotificationRequired())
          eNotify(new ENotificationImpl(this, Notification.SET, 7, oldFreeMemory, freeMemory, !oldFreeMemoryESet));
    }

    public void unsetFreeMemory() {
        long oldFreeMemory = freeMemory;
        boolean oldFreeMemoryESet = (ALL_FLAGS & FREE_MEMORY_ESETFLAG) != 0;
        freeMemory = FREE_MEMORY_EDEFAULT;
        ALL_FLAGS &= ~FREE_MEMORY_ESETFLAG;
        if (eNotificationRequired())
          eNotify(new ENotificationImpl(this, Notification.UNSET, 7, oldFreeMemory, FREE_MEMORY_EDEFAULT, oldFreeMemoryESet));
    }

    public boolean isSetFreeMemory() {
        if ((ALL_FLAGS & FREE_MEMORY_ESETFLAG) != 0) return true;
        return false;
    }

    public long getMaxMemory() {
        return maxMemory;
    }

    public void setMaxMemory(long newMaxMemory) {
        long oldMaxMemory = maxMemory;
        maxMemory = newMaxMemory;
        boolean oldMaxMemoryESet = (ALL_FLAGS & MAX_MEMORY_ESETFLAG) != 0;
        ALL_FLAGS |= MAX_MEMORY_ESETFLAG;
        if (eNotificationRequired())
          eNotify(new ENotificationImpl(this, Notification.SET, 8, oldMaxMemory, maxMemory, !oldMaxMemoryESet));
    }

    public void unsetMaxMemory() {
        long oldMaxMemory = maxMemory;
        boolean oldMaxMemoryESet = (ALL_FLAGS & MAX_MEMORY_ESETFLAG) != 0;
        maxMemory = MAX_MEMORY_EDEFAULT;
        ALL_FLAGS &= ~MAX_MEMORY_ESETFLAG;
        if (eNotificationRequired())
          eNotify(new ENotificationImpl(this, Notification.UNSET, 8, oldMaxMemory, MAX_MEMORY_EDEFAULT, oldMaxMemoryESet));
    }

    public boolean isSetMaxMemory() {
        if ((ALL_FLAGS & MAX_MEMORY_ESETFLAG) != 0) return true;
        return false;
    }

    public long getTotalMemory() {
        return totalMemory;
    }

    public void setTotalMemory(long newTotalMemory) {
        long oldTotalMemory = totalMemory;
        totalMemory = newTotalMemory;
        boolean oldTotalMemoryESet = (ALL_FLAGS & TOTAL_MEMORY_ESETFLAG) != 0;
        ALL_FLAGS |= TOTAL_MEMORY_ESETFLAG;
        if (eNotificationRequired())
          eNotify(new ENotificationImpl(this, Notification.SET, 9, oldTotalMemory, totalMemory, !oldTotalMemoryESet));
    }

    public void unsetTotalMemory() {
        long oldTotalMemory = totalMemory;
        boolean oldTotalMemoryESet = (ALL_FLAGS & TOTAL_MEMORY_ESETFLAG) != 0;
        totalMemory = TOTAL_MEMORY_EDEFAULT;
        ALL_FLAGS &= ~TOTAL_MEMORY_ESETFLAG;
        if (eNotificationRequired())
          eNotify(new ENotificationImpl(this, Notification.UNSET, 9, oldTotalMemory, TOTAL_MEMORY_EDEFAULT, oldTotalMemoryESet));
    }

    public boolean isSetTotalMemory() {
        if ((ALL_FLAGS & TOTAL_MEMORY_ESETFLAG) != 0) return true;
        return false;
    }

    /**
     * IDs 0 to 9 map to this class's attributes, and any other ID is passed to the superclass.
     * Numeric values are boxed into a new wrapper on every call, so callers must compare them with
     * equals rather than ==.
     */
    @Override
    public Object eGet(int featureID, boolean resolve, boolean coreType) {
        switch (featureID) {
            case 0:
                return getHostName();
            case 1:
                return getIp();
            case 2:
                // Booleans come back as the shared Boolean constants rather than new instances.
                return isOnlineState() ? Boolean.TRUE : Boolean.FALSE;
            case 3:
                return new Integer(getActiveServicesCount());
            case 4:
                return new Long(getNodeUptime());
            case 5:
                return new Integer(getMemoryUsage());
            case 6:
                return getHumanReadableNodeId();
            case 7:
                return new Long(getFreeMemory());
            case 8:
                return new Long(getMaxMemory());
            case 9:
                return new Long(getTotalMemory());
        }
        return super.eGet(featureID, resolve, coreType);
    }

    /**
     * The casts demand the exact wrapper type. An Integer given for feature 4, 7, 8 or 9 throws
     * ClassCastException, because those expect Long. Null is accepted for the three String
     * features, but throws NullPointerException on unboxing for features 2, 3, 4, 5, 7, 8 and 9.
     */
    @Override
    public void eSet(int featureID, Object newValue) {
        switch (featureID) {
            case 0:
                setHostName((String)newValue);
                return;
            case 1:
                setIp((String)newValue);
                return;
            case 2:
                // A null here fails before setOnlineState runs, so neither the value bit nor the
                // set bit changes.
                setOnlineState(((Boolean)newValue).booleanValue());
                return;
            case 3:
                setActiveServicesCount(((Integer)newValue).intValue());
                return;
            case 4:
                setNodeUptime(((Long)newValue).longValue());
                return;
            case 5:
                setMemoryUsage(((Integer)newValue).intValue());
                return;
            case 6:
                setHumanReadableNodeId((String)newValue);
                return;
            case 7:
                setFreeMemory(((Long)newValue).longValue());
                return;
            case 8:
                setMaxMemory(((Long)newValue).longValue());
                return;
            case 9:
                setTotalMemory(((Long)newValue).longValue());
                return;
        }
        super.eSet(featureID, newValue);
    }

    /**
     * Each case delegates to the typed unset method, so reflective and direct unsets send the same
     * notifications.
     */
    @Override
    public void eUnset(int featureID) {
        switch (featureID) {
            case 0:
                unsetHostName();
                return;
            case 1:
                unsetIp();
                return;
            case 2:
                unsetOnlineState();
                return;
            case 3:
                unsetActiveServicesCount();
                return;
            case 4:
                unsetNodeUptime();
                return;
            case 5:
                unsetMemoryUsage();
                return;
            case 6:
                unsetHumanReadableNodeId();
                return;
            case 7:
                unsetFreeMemory();
                return;
            case 8:
                unsetMaxMemory();
                return;
            case 9:
                unsetTotalMemory();
                return;
        }
        super.eUnset(featureID);
    }

    /**
     * This reports the set flag only. A feature explicitly set to its default value counts as set,
     * and one never assigned counts as unset even though its getter returns the default.
     */
    @Override
    public boolean eIsSet(int featureID) {
        switch (featureID) {
            case 0:
                return isSetHostName();
            case 1:
                return isSetIp();
            case 2:
                return isSetOnlineState();
            case 3:
                return isSetActiveServicesCount();
            case 4:
                return isSetNodeUptime();
            case 5:
                return isSetMemoryUsage();
            case 6:
                return isSetHumanReadableNodeId();
            case 7:
                return isSetFreeMemory();
            case 8:
                return isSetMaxMemory();
            case 9:
                return isSetTotalMemory();
        }
        return super.eIsSet(featureID);
    }

    /**
     * Proxies print only the superclass form, without reading any attribute.
     */
    @Override
    public String toString() {
        if (eIsProxy()) return super.toString();

        // Each attribute prints its value when its set flag is raised and "<unset>" otherwise. So
        // an unset numeric attribute shows "<unset>" even though its getter returns 0.
        StringBuffer result = new StringBuffer(super.toString());
        result.append(" (hostName: ");
        if ((ALL_FLAGS & HOST_NAME_ESETFLAG) != 0) result.append(hostName); else result.append("<unset>");
        result.append(", ip: ");
        if ((ALL_FLAGS & IP_ESETFLAG) != 0) result.append(ip); else result.append("<unset>");
        result.append(", onlineState: ");
        // The value is read straight from bit 2 and appended as "true" or "false".
        if ((ALL_FLAGS & ONLINE_STATE_ESETFLAG) != 0) result.append((ALL_FLAGS & ONLINE_STATE_EFLAG) != 0); else result.append("<unset>");
        result.append(", activeServicesCount: ");
        if ((ALL_FLAGS & ACTIVE_SERVICES_COUNT_ESETFLAG) != 0) result.append(activeServicesCount); else result.append("<unset>");
        result.append(", nodeUptime: ");
        if ((ALL_FLAGS & NODE_UPTIME_ESETFLAG) != 0) result.append(nodeUptime); else result.append("<unset>");
        result.append(", memoryUsage: ");
        if ((ALL_FLAGS & MEMORY_USAGE_ESETFLAG) != 0) result.append(memoryUsage); else result.append("<unset>");
        result.append(", humanReadableNodeId: ");
        if ((ALL_FLAGS & HUMAN_READABLE_NODE_ID_ESETFLAG) != 0) result.append(humanReadableNodeId); else result.append("<unset>");
        result.append(", freeMemory: ");
        if ((ALL_FLAGS & FREE_MEMORY_ESETFLAG) != 0) result.append(freeMemory); else result.append("<unset>");
        result.append(", maxMemory: ");
        if ((ALL_FLAGS & MAX_MEMORY_ESETFLAG) != 0) result.append(maxMemory); else result.append("<unset>");
        result.append(", totalMemory: ");
        if ((ALL_FLAGS & TOTAL_MEMORY_ESETFLAG) != 0) result.append(totalMemory); else result.append("<unset>");
        result.append(')');
        return result.toString();
    }

} // ClusterMemberInfoDTOImpl
