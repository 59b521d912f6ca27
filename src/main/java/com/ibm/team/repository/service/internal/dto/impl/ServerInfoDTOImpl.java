/*
 * Holds a server-status record as an EMF model object: a version string, uptime and three memory
 * figures, two boolean switches, several VM and build strings, a public URI and one contained
 * ServerStateDTO child. Every feature follows the same get/set/unset/isSet pattern. The set-or-not
 * state of all fifteen features, and the values of the two booleans, live as bits in the single
 * ALL_FLAGS word. Each setter and unsetter fires an EMF notification that carries the feature ID 0
 * to 14. eGet, eSet, eUnset and eIsSet route those same IDs to the typed methods. The contained
 * child also has its container link kept in step through eInverseAdd and eInverseRemove calls.
 */
package com.ibm.team.repository.service.internal.dto.impl;

import com.ibm.team.repository.common.model.ServerStateDTO;
import com.ibm.team.repository.service.internal.dto.DtoPackage;
import com.ibm.team.repository.service.internal.dto.ServerInfoDTO;

import org.eclipse.emf.common.notify.Notification;
import org.eclipse.emf.common.notify.NotificationChain;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.InternalEObject;
import org.eclipse.emf.ecore.impl.ENotificationImpl;
import org.eclipse.emf.ecore.impl.EObjectImpl;

/**
 * An implementation of the model object '<em><b>Server Info DTO</b></em>'.
 * <p>
 * The following features are implemented:
 * <ul>
 *   <li>{@link com.ibm.team.repository.service.internal.dto.impl.ServerInfoDTOImpl#getVersion <em>Version</em>}</li>
 *   <li>{@link com.ibm.team.repository.service.internal.dto.impl.ServerInfoDTOImpl#getUptime <em>Uptime</em>}</li>
 *   <li>{@link com.ibm.team.repository.service.internal.dto.impl.ServerInfoDTOImpl#getMaxMemory <em>Max Memory</em>}</li>
 *   <li>{@link com.ibm.team.repository.service.internal.dto.impl.ServerInfoDTOImpl#getTotalMemory <em>Total Memory</em>}</li>
 *   <li>{@link com.ibm.team.repository.service.internal.dto.impl.ServerInfoDTOImpl#getFreeMemory <em>Free Memory</em>}</li>
 *   <li>{@link com.ibm.team.repository.service.internal.dto.impl.ServerInfoDTOImpl#isDatabaseAvailable <em>Database Available</em>}</li>
 *   <li>{@link com.ibm.team.repository.service.internal.dto.impl.ServerInfoDTOImpl#getVmInfo <em>Vm Info</em>}</li>
 *   <li>{@link com.ibm.team.repository.service.internal.dto.impl.ServerInfoDTOImpl#isUsingRepositoryRoles <em>Using Repository Roles</em>}</li>
 *   <li>{@link com.ibm.team.repository.service.internal.dto.impl.ServerInfoDTOImpl#getBuildId <em>Build Id</em>}</li>
 *   <li>{@link com.ibm.team.repository.service.internal.dto.impl.ServerInfoDTOImpl#getJavaVersion <em>Java Version</em>}</li>
 *   <li>{@link com.ibm.team.repository.service.internal.dto.impl.ServerInfoDTOImpl#getVmVendor <em>Vm Vendor</em>}</li>
 *   <li>{@link com.ibm.team.repository.service.internal.dto.impl.ServerInfoDTOImpl#getVmName <em>Vm Name</em>}</li>
 *   <li>{@link com.ibm.team.repository.service.internal.dto.impl.ServerInfoDTOImpl#getVmErrorMessage <em>Vm Error Message</em>}</li>
 *   <li>{@link com.ibm.team.repository.service.internal.dto.impl.ServerInfoDTOImpl#getPublicURI <em>Public URI</em>}</li>
 *   <li>{@link com.ibm.team.repository.service.internal.dto.impl.ServerInfoDTOImpl#getServerState <em>Server State</em>}</li>
 * </ul>
 * </p>
 */
public class ServerInfoDTOImpl extends EObjectImpl implements ServerInfoDTO {

    /**
     * Per-instance bit word shared by every accessor below; despite the upper-case name it is
     * neither static nor final. Bits 0 to 16 are used: fifteen are "has been set" marks, one per
     * feature, and bits 5 and 8 hold the actual values of databaseAvailable and
     * usingRepositoryRoles, which have no field of their own. For example, after setVersion and
     * setDatabaseAvailable(true) on a fresh object, the word is 1 + 32 + 64 = 97. A subclass
     * adding flags must use bits from 17 upward to avoid clobbering these.
     */
    protected int ALL_FLAGS = 0;

    /**
     * The default value of the '{@link #getVersion() <em>Version</em>}' attribute.
     * @see #getVersion()
     */
    protected static final String VERSION_EDEFAULT = null;

    /**
     * The cached value of the '{@link #getVersion() <em>Version</em>}' attribute.
     * @see #getVersion()
     */
    protected String version = VERSION_EDEFAULT;

    /**
     * This is true if the Version attribute has been set.
     */
    protected static final int VERSION_ESETFLAG = 1 << 0;

    /**
     * The default value of the '{@link #getUptime() <em>Uptime</em>}' attribute.
     * @see #getUptime()
     */
    protected static final long UPTIME_EDEFAULT = 0L;

    /**
     * The cached value of the '{@link #getUptime() <em>Uptime</em>}' attribute.
     * @see #getUptime()
     */
    protected long uptime = UPTIME_EDEFAULT;

    /**
     * This is true if the Uptime attribute has been set.
     */
    protected static final int UPTIME_ESETFLAG = 1 << 1;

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
     * This is true if the Max Memory attribute has been set.
     */
    protected static final int MAX_MEMORY_ESETFLAG = 1 << 2;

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
     * This is true if the Total Memory attribute has been set.
     */
    protected static final int TOTAL_MEMORY_ESETFLAG = 1 << 3;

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
     * This is true if the Free Memory attribute has been set.
     */
    protected static final int FREE_MEMORY_ESETFLAG = 1 << 4;

    /**
     * The default value of the '{@link #isDatabaseAvailable() <em>Database Available</em>}' attribute.
     * @see #isDatabaseAvailable()
     */
    protected static final boolean DATABASE_AVAILABLE_EDEFAULT = false;

    /**
     * The flag representing the value of the '{@link #isDatabaseAvailable() <em>Database Available</em>}' attribute.
     * @see #isDatabaseAvailable()
     */
    protected static final int DATABASE_AVAILABLE_EFLAG = 1 << 5;

    /**
     * This is true if the Database Available attribute has been set.
     */
    protected static final int DATABASE_AVAILABLE_ESETFLAG = 1 << 6;

    /**
     * The default value of the '{@link #getVmInfo() <em>Vm Info</em>}' attribute.
     * @see #getVmInfo()
     */
    protected static final String VM_INFO_EDEFAULT = null;

    /**
     * The cached value of the '{@link #getVmInfo() <em>Vm Info</em>}' attribute.
     * @see #getVmInfo()
     */
    protected String vmInfo = VM_INFO_EDEFAULT;

    /**
     * This is true if the Vm Info attribute has been set.
     */
    protected static final int VM_INFO_ESETFLAG = 1 << 7;

    /**
     * The default value of the '{@link #isUsingRepositoryRoles() <em>Using Repository Roles</em>}' attribute.
     * @see #isUsingRepositoryRoles()
     */
    protected static final boolean USING_REPOSITORY_ROLES_EDEFAULT = false;

    /**
     * The flag representing the value of the '{@link #isUsingRepositoryRoles() <em>Using Repository Roles</em>}' attribute.
     * @see #isUsingRepositoryRoles()
     */
    protected static final int USING_REPOSITORY_ROLES_EFLAG = 1 << 8;

    /**
     * This is true if the Using Repository Roles attribute has been set.
     */
    protected static final int USING_REPOSITORY_ROLES_ESETFLAG = 1 << 9;

    /**
     * The default value of the '{@link #getBuildId() <em>Build Id</em>}' attribute.
     * @see #getBuildId()
     */
    protected static final String BUILD_ID_EDEFAULT = null;

    /**
     * The cached value of the '{@link #getBuildId() <em>Build Id</em>}' attribute.
     * @see #getBuildId()
     */
    protected String buildId = BUILD_ID_EDEFAULT;

    /**
     * This is true if the Build Id attribute has been set.
     */
    protected static final int BUILD_ID_ESETFLAG = 1 << 10;

    /**
     * The default value of the '{@link #getJavaVersion() <em>Java Version</em>}' attribute.
     * @see #getJavaVersion()
     */
    protected static final String JAVA_VERSION_EDEFAULT = null;

    /**
     * The cached value of the '{@link #getJavaVersion() <em>Java Version</em>}' attribute.
     * @see #getJavaVersion()
     */
    protected String javaVersion = JAVA_VERSION_EDEFAULT;

    /**
     * This is true if the Java Version attribute has been set.
     */
    protected static final int JAVA_VERSION_ESETFLAG = 1 << 11;

    /**
     * The default value of the '{@link #getVmVendor() <em>Vm Vendor</em>}' attribute.
     * @see #getVmVendor()
     */
    protected static final String VM_VENDOR_EDEFAULT = null;

    /**
     * The cached value of the '{@link #getVmVendor() <em>Vm Vendor</em>}' attribute.
     * @see #getVmVendor()
     */
    protected String vmVendor = VM_VENDOR_EDEFAULT;

    /**
     * This is true if the Vm Vendor attribute has been set.
     */
    protected static final int VM_VENDOR_ESETFLAG = 1 << 12;

    /**
     * The default value of the '{@link #getVmName() <em>Vm Name</em>}' attribute.
     * @see #getVmName()
     */
    protected static final String VM_NAME_EDEFAULT = null;

    /**
     * The cached value of the '{@link #getVmName() <em>Vm Name</em>}' attribute.
     * @see #getVmName()
     */
    protected String vmName = VM_NAME_EDEFAULT;

    /**
     * This is true if the Vm Name attribute has been set.
     */
    protected static final int VM_NAME_ESETFLAG = 1 << 13;

    /**
     * The default value of the '{@link #getVmErrorMessage() <em>Vm Error Message</em>}' attribute.
     * @see #getVmErrorMessage()
     */
    protected static final String VM_ERROR_MESSAGE_EDEFAULT = null;

    /**
     * The cached value of the '{@link #getVmErrorMessage() <em>Vm Error Message</em>}' attribute.
     * @see #getVmErrorMessage()
     */
    protected String vmErrorMessage = VM_ERROR_MESSAGE_EDEFAULT;

    /**
     * This is true if the Vm Error Message attribute has been set.
     */
    protected static final int VM_ERROR_MESSAGE_ESETFLAG = 1 << 14;

    /**
     * The default value of the '{@link #getPublicURI() <em>Public URI</em>}' attribute.
     * @see #getPublicURI()
     */
    protected static final String PUBLIC_URI_EDEFAULT = null;

    /**
     * The cached value of the '{@link #getPublicURI() <em>Public URI</em>}' attribute.
     * @see #getPublicURI()
     */
    protected String publicURI = PUBLIC_URI_EDEFAULT;

    /**
     * This is true if the Public URI attribute has been set.
     */
    protected static final int PUBLIC_URI_ESETFLAG = 1 << 15;

    /**
     * The cached value of the '{@link #getServerState() <em>Server State</em>}' containment reference.
     * @see #getServerState()
     */
    protected ServerStateDTO serverState;

    /**
     * This is true if the Server State containment reference has been set.
     */
    protected static final int SERVER_STATE_ESETFLAG = 1 << 16;

    /**
     * Protected, so instances come from subclasses or this package; the object starts with
     * ALL_FLAGS at 0, so every isSet method returns false and every getter returns its default.
     */
    protected ServerInfoDTOImpl() {
        super();
    }

    /**
     * EMF uses this metaclass to resolve features; the numeric IDs 0 to 14 used in notifications
     * and in the eGet/eSet/eUnset/eIsSet switches index that class's features, so the two must
     * stay aligned if features are added or reordered.
     */
    @Override
    protected EClass eStaticClass() {
        return DtoPackage.Literals.SERVER_INFO_DTO;
    }

    /**
     * Returns the cached field, which is null both before any set and after unsetVersion; only
     * isSetVersion tells those cases apart from an explicit setVersion(null).
     */
    @Override
    public String getVersion() {
        return version;
    }

    /**
     * Stores the new string, even null, and always marks the feature set. The old value and the
     * old set bit are both captured before anything changes, so the notification can report the
     * transition.
     */
    @Override
    public void setVersion(String newVersion) {
        String oldVersion = version;
        version = newVersion;
        // Must be read before the next line sets bit 0; swapped, it would always be true and no
        // notification would ever report that the feature went from unset to set.
        boolean oldVersionESet = (ALL_FLAGS & VERSION_ESETFLAG) != 0;
        ALL_FLAGS |= VERSION_ESETFLAG;
        // Building the notification is skipped when EMF reports no listener needs it. The last
        // argument is true only for the first set since creation or since the last unset: on a
        // fresh object setVersion("a") sends true, and a second setVersion("b") sends false.
        if (eNotificationRequired())
            eNotify(new ENotificationImpl(this, Notification.SET, 0, oldVersion, version, !oldVersionESet));
    }

    /**
     * Restores the null default and clears bit 0, leaving other features untouched because the
     * mask ~VERSION_ESETFLAG keeps every other bit.
     */
    @Override
    public void unsetVersion() {
        String oldVersion = version;
        boolean oldVersionESet = (ALL_FLAGS & VERSION_ESETFLAG) != 0;
        version = VERSION_EDEFAULT;
        ALL_FLAGS &= ~VERSION_ESETFLAG;
        // Notifies even when the feature was already unset; the last argument then is false, so
        // listeners can tell that nothing changed in the set state.
        if (eNotificationRequired())
            eNotify(new ENotificationImpl(this, Notification.UNSET, 0, oldVersion, VERSION_EDEFAULT, oldVersionESet));
    }

    /**
     * True from the first setVersion call, including setVersion(null), until unsetVersion clears
     * bit 0.
     */
    @Override
    public boolean isSetVersion() {
        return (ALL_FLAGS & VERSION_ESETFLAG) != 0;
    }

    /**
     * A plain long with default 0, so a value of 0 is ambiguous until isSetUptime is checked.
     */
    @Override
    public long getUptime() {
        return uptime;
    }

    /**
     * Same capture-assign-mark-notify order as setVersion, on bit 1 (value 2). Example: with
     * ALL_FLAGS at 0, setUptime(5000) leaves ALL_FLAGS at 2, and a listener sees old 0, new 5000
     * and a set-state change.
     */
    @Override
    public void setUptime(long newUptime) {
        long oldUptime = uptime;
        uptime = newUptime;
        boolean oldUptimeESet = (ALL_FLAGS & UPTIME_ESETFLAG) != 0;
        ALL_FLAGS |= UPTIME_ESETFLAG;
        if (eNotificationRequired())
            eNotify(new ENotificationImpl(this, Notification.SET, 1, oldUptime, uptime, !oldUptimeESet));
    }

    /**
     * Resets uptime to 0 and clears bit 1; the notification carries the old uptime so listeners
     * can see what was dropped.
     */
    @Override
    public void unsetUptime() {
        long oldUptime = uptime;
        boolean oldUptimeESet = (ALL_FLAGS & UPTIME_ESETFLAG) != 0;
        uptime = UPTIME_EDEFAULT;
        ALL_FLAGS &= ~UPTIME_ESETFLAG;
        if (eNotificationRequired())
            eNotify(new ENotificationImpl(this, Notification.UNSET, 1, oldUptime, UPTIME_EDEFAULT, oldUptimeESet));
    }

    /**
     * Reads bit 1 only; an explicit setUptime(0) still answers true here.
     */
    @Override
    public boolean isSetUptime() {
        return (ALL_FLAGS & UPTIME_ESETFLAG) != 0;
    }

    /**
     * Returns the stored value with 0 as default; like the other memory figures it is taken as
     * given, with no check on sign or on its relation to totalMemory or freeMemory.
     */
    @Override
    public long getMaxMemory() {
        return maxMemory;
    }

    /**
     * Uses bit 2 (value 4) and feature ID 2. Example: on a word of 2 (uptime already set),
     * setMaxMemory(1024) makes it 6 and reports a set-state change.
     */
    @Override
    public void setMaxMemory(long newMaxMemory) {
        long oldMaxMemory = maxMemory;
        maxMemory = newMaxMemory;
        boolean oldMaxMemoryESet = (ALL_FLAGS & MAX_MEMORY_ESETFLAG) != 0;
        ALL_FLAGS |= MAX_MEMORY_ESETFLAG;
        if (eNotificationRequired())
            eNotify(new ENotificationImpl(this, Notification.SET, 2, oldMaxMemory, maxMemory, !oldMaxMemoryESet));
    }

    /**
     * Restores 0 and clears bit 2; isSetChange in the UNSET notification is true only if bit 2 was
     * on before this call.
     */
    @Override
    public void unsetMaxMemory() {
        long oldMaxMemory = maxMemory;
        boolean oldMaxMemoryESet = (ALL_FLAGS & MAX_MEMORY_ESETFLAG) != 0;
        maxMemory = MAX_MEMORY_EDEFAULT;
        ALL_FLAGS &= ~MAX_MEMORY_ESETFLAG;
        if (eNotificationRequired())
            eNotify(new ENotificationImpl(this, Notification.UNSET, 2, oldMaxMemory, MAX_MEMORY_EDEFAULT, oldMaxMemoryESet));
    }

    @Override
    public boolean isSetMaxMemory() {
        return (ALL_FLAGS & MAX_MEMORY_ESETFLAG) != 0;
    }

    /**
     * Same pattern as the other long features, with default 0 and bit 3 (value 8).
     */
    @Override
    public long getTotalMemory() {
        return totalMemory;
    }

    /**
     * Feature ID 3; the old set state is read before bit 3 is raised, so only the first set after
     * an unset reports a set-state change.
     */
    @Override
    public void setTotalMemory(long newTotalMemory) {
        long oldTotalMemory = totalMemory;
        totalMemory = newTotalMemory;
        boolean oldTotalMemoryESet = (ALL_FLAGS & TOTAL_MEMORY_ESETFLAG) != 0;
        ALL_FLAGS |= TOTAL_MEMORY_ESETFLAG;
        if (eNotificationRequired())
            eNotify(new ENotificationImpl(this, Notification.SET, 3, oldTotalMemory, totalMemory, !oldTotalMemoryESet));
    }

    /**
     * Returns totalMemory to 0 and drops bit 3; calling it twice sends a second notification whose
     * isSetChange is false.
     */
    @Override
    public void unsetTotalMemory() {
        long oldTotalMemory = totalMemory;
        boolean oldTotalMemoryESet = (ALL_FLAGS & TOTAL_MEMORY_ESETFLAG) != 0;
        totalMemory = TOTAL_MEMORY_EDEFAULT;
        ALL_FLAGS &= ~TOTAL_MEMORY_ESETFLAG;
        if (eNotificationRequired())
            eNotify(new ENotificationImpl(this, Notification.UNSET, 3, oldTotalMemory, TOTAL_MEMORY_EDEFAULT, oldTotalMemoryESet));
    }

    @Override
    public boolean isSetTotalMemory() {
        return (ALL_FLAGS & TOTAL_MEMORY_ESETFLAG) != 0;
    }

    /**
     * Same pattern, with default 0 and bit 4 (value 16).
     */
    @Override
    public long getFreeMemory() {
        return freeMemory;
    }

    /**
     * Feature ID 4. Example: a fresh object given setFreeMemory(256) has ALL_FLAGS 16, and
     * eIsSet(4) then returns true.
     */
    @Override
    public void setFreeMemory(long newFreeMemory) {
        long oldFreeMemory = freeMemory;
        freeMemory = newFreeMemory;
        boolean oldFreeMemoryESet = (ALL_FLAGS & FREE_MEMORY_ESETFLAG) != 0;
        ALL_FLAGS |= FREE_MEMORY_ESETFLAG;
        if (eNotificationRequired())
            eNotify(new ENotificationImpl(this, Notification.SET, 4, oldFreeMemory, freeMemory, !oldFreeMemoryESet));
    }

    /**
     * Clears bit 4 and restores 0; freeMemory is printed as <unset> by toString afterwards.
     */
    @Override
    public void unsetFreeMemory() {
        long oldFreeMemory = freeMemory;
        boolean oldFreeMemoryESet = (ALL_FLAGS & FREE_MEMORY_ESETFLAG) != 0;
        freeMemory = FREE_MEMORY_EDEFAULT;
        ALL_FLAGS &= ~FREE_MEMORY_ESETFLAG;
        if (eNotificationRequired())
            eNotify(new ENotificationImpl(this, Notification.UNSET, 4, oldFreeMemory, FREE_MEMORY_EDEFAULT, oldFreeMemoryESet));
    }

    @Override
    public boolean isSetFreeMemory() {
        return (ALL_FLAGS & FREE_MEMORY_ESETFLAG) != 0;
    }

    /**
     * No field backs this feature: the value is bit 5 (value 32) of ALL_FLAGS, so an unset object
     * reads false, matching DATABASE_AVAILABLE_EDEFAULT.
     */
    @Override
    public boolean isDatabaseAvailable() {
        return (ALL_FLAGS & DATABASE_AVAILABLE_EFLAG) != 0;
    }

    /**
     * Two bits change here: bit 5 holds the value and bit 6 (value 64) marks that it was set.
     * Example: from 0, setDatabaseAvailable(true) gives 96, while setDatabaseAvailable(false)
     * gives 64, so isDatabaseAvailable is false but isSetDatabaseAvailable is true.
     */
    @Override
    public void setDatabaseAvailable(boolean newDatabaseAvailable) {
        boolean oldDatabaseAvailable = (ALL_FLAGS & DATABASE_AVAILABLE_EFLAG) != 0;
        // Both branches are needed: without the else, setting false after true would leave bit 5
        // on and the getter would keep returning true.
        if (newDatabaseAvailable) ALL_FLAGS |= DATABASE_AVAILABLE_EFLAG; else ALL_FLAGS &= ~DATABASE_AVAILABLE_EFLAG;
        boolean oldDatabaseAvailableESet = (ALL_FLAGS & DATABASE_AVAILABLE_ESETFLAG) != 0;
        ALL_FLAGS |= DATABASE_AVAILABLE_ESETFLAG;
        // The new value is sent as the parameter rather than read back from the bits; the two are
        // equal because the bit was just written.
        if (eNotificationRequired())
            eNotify(new ENotificationImpl(this, Notification.SET, 5, oldDatabaseAvailable, newDatabaseAvailable, !oldDatabaseAvailableESet));
    }

    /**
     * Clears both the value bit and the set bit, so the getter returns the default false again.
     * Example: a word of 96 becomes 0.
     */
    @Override
    public void unsetDatabaseAvailable() {
        boolean oldDatabaseAvailable = (ALL_FLAGS & DATABASE_AVAILABLE_EFLAG) != 0;
        boolean oldDatabaseAvailableESet = (ALL_FLAGS & DATABASE_AVAILABLE_ESETFLAG) != 0;
        ALL_FLAGS &= ~DATABASE_AVAILABLE_EFLAG;
        ALL_FLAGS &= ~DATABASE_AVAILABLE_ESETFLAG;
        if (eNotificationRequired())
            eNotify(new ENotificationImpl(this, Notification.UNSET, 5, oldDatabaseAvailable, DATABASE_AVAILABLE_EDEFAULT, oldDatabaseAvailableESet));
    }

    /**
     * Reads only bit 6, independent of the value in bit 5.
     */
    @Override
    public boolean isSetDatabaseAvailable() {
        return (ALL_FLAGS & DATABASE_AVAILABLE_ESETFLAG) != 0;
    }

    /**
     * Null by default; bit 7 (value 128) records whether it has been set.
     */
    @Override
    public String getVmInfo() {
        return vmInfo;
    }

    /**
     * Feature ID 6; same capture-assign-mark-notify order, so the old set state is taken before
     * bit 7 is raised.
     */
    @Override
    public void setVmInfo(String newVmInfo) {
        String oldVmInfo = vmInfo;
        vmInfo = newVmInfo;
        boolean oldVmInfoESet = (ALL_FLAGS & VM_INFO_ESETFLAG) != 0;
        ALL_FLAGS |= VM_INFO_ESETFLAG;
        if (eNotificationRequired())
            eNotify(new ENotificationImpl(this, Notification.SET, 6, oldVmInfo, vmInfo, !oldVmInfoESet));
    }

    /**
     * Restores null and clears bit 7; the notification reports whether bit 7 was on beforehand.
     */
    @Override
    public void unsetVmInfo() {
        String oldVmInfo = vmInfo;
        boolean oldVmInfoESet = (ALL_FLAGS & VM_INFO_ESETFLAG) != 0;
        vmInfo = VM_INFO_EDEFAULT;
        ALL_FLAGS &= ~VM_INFO_ESETFLAG;
        if (eNotificationRequired())
            eNotify(new ENotificationImpl(this, Notification.UNSET, 6, oldVmInfo, VM_INFO_EDEFAULT, oldVmInfoESet));
    }

    @Override
    public boolean isSetVmInfo() {
        return (ALL_FLAGS & VM_INFO_ESETFLAG) != 0;
    }

    /**
     * Another bit-stored boolean: the value is bit 8 (value 256), the set mark bit 9 (value 512).
     */
    @Override
    public boolean isUsingRepositoryRoles() {
        return (ALL_FLAGS & USING_REPOSITORY_ROLES_EFLAG) != 0;
    }

    /**
     * Example: from 0, setUsingRepositoryRoles(true) gives 768; a later
     * setUsingRepositoryRoles(false) clears only bit 8, leaving 512, and sends old true, new false
     * with no set-state change.
     */
    @Override
    public void setUsingRepositoryRoles(boolean newUsingRepositoryRoles) {
        boolean oldUsingRepositoryRoles = (ALL_FLAGS & USING_REPOSITORY_ROLES_EFLAG) != 0;
        if (newUsingRepositoryRoles) ALL_FLAGS |= USING_REPOSITORY_ROLES_EFLAG; else ALL_FLAGS &= ~USING_REPOSITORY_ROLES_EFLAG;
        boolean oldUsingRepositoryRolesESet = (ALL_FLAGS & USING_REPOSITORY_ROLES_ESETFLAG) != 0;
        ALL_FLAGS |= USING_REPOSITORY_ROLES_ESETFLAG;
        if (eNotificationRequired())
            eNotify(new ENotificationImpl(this, Notification.SET, 7, oldUsingRepositoryRoles, newUsingRepositoryRoles, !oldUsingRepositoryRolesESet));
    }

    /**
     * Clears both bits 8 and 9, so a word of 768 returns to 0 and the getter reads false.
     */
    @Override
    public void unsetUsingRepositoryRoles() {
        boolean oldUsingRepositoryRoles = (ALL_FLAGS & USING_REPOSITORY_ROLES_EFLAG) != 0;
        boolean oldUsingRepositoryRolesESet = (ALL_FLAGS & USING_REPOSITORY_ROLES_ESETFLAG) != 0;
        ALL_FLAGS &= ~USING_REPOSITORY_ROLES_EFLAG;
        ALL_FLAGS &= ~USING_REPOSITORY_ROLES_ESETFLAG;
        if (eNotificationRequired())
            eNotify(new ENotificationImpl(this, Notification.UNSET, 7, oldUsingRepositoryRoles, USING_REPOSITORY_ROLES_EDEFAULT, oldUsingRepositoryRolesESet));
    }

    @Override
    public boolean isSetUsingRepositoryRoles() {
        return (ALL_FLAGS & USING_REPOSITORY_ROLES_ESETFLAG) != 0;
    }

    /**
     * Null default; bit 10 (value 1024) is the set mark, feature ID 8.
     */
    @Override
    public String getBuildId() {
        return buildId;
    }

    /**
     * Same ordering as the other string setters: old value and old set bit first, then assignment,
     * then the bit, then the optional notification.
     */
    @Override
    public void setBuildId(String newBuildId) {
        String oldBuildId = buildId;
        buildId = newBuildId;
        boolean oldBuildIdESet = (ALL_FLAGS & BUILD_ID_ESETFLAG) != 0;
        ALL_FLAGS |= BUILD_ID_ESETFLAG;
        if (eNotificationRequired())
            eNotify(new ENotificationImpl(this, Notification.SET, 8, oldBuildId, buildId, !oldBuildIdESet));
    }

    /**
     * Restores null and clears bit 10; eIsSet(8) then returns false.
     */
    @Override
    public void unsetBuildId() {
        String oldBuildId = buildId;
        boolean oldBuildIdESet = (ALL_FLAGS & BUILD_ID_ESETFLAG) != 0;
        buildId = BUILD_ID_EDEFAULT;
        ALL_FLAGS &= ~BUILD_ID_ESETFLAG;
        if (eNotificationRequired())
            eNotify(new ENotificationImpl(this, Notification.UNSET, 8, oldBuildId, BUILD_ID_EDEFAULT, oldBuildIdESet));
    }

    @Override
    public boolean isSetBuildId() {
        return (ALL_FLAGS & BUILD_ID_ESETFLAG) != 0;
    }

    /**
     * Null default; set mark is bit 11 (value 2048), feature ID 9.
     */
    @Override
    public String getJavaVersion() {
        return javaVersion;
    }

    /**
     * Stores the string as given; no parsing or format check is done on it.
     */
    @Override
    public void setJavaVersion(String newJavaVersion) {
        String oldJavaVersion = javaVersion;
        javaVersion = newJavaVersion;
        boolean oldJavaVersionESet = (ALL_FLAGS & JAVA_VERSION_ESETFLAG) != 0;
        ALL_FLAGS |= JAVA_VERSION_ESETFLAG;
        if (eNotificationRequired())
            eNotify(new ENotificationImpl(this, Notification.SET, 9, oldJavaVersion, javaVersion, !oldJavaVersionESet));
    }

    /**
     * Clears bit 11 and restores null, notifying with the old value.
     */
    @Override
    public void unsetJavaVersion() {
        String oldJavaVersion = javaVersion;
        boolean oldJavaVersionESet = (ALL_FLAGS & JAVA_VERSION_ESETFLAG) != 0;
        javaVersion = JAVA_VERSION_EDEFAULT;
        ALL_FLAGS &= ~JAVA_VERSION_ESETFLAG;
        if (eNotificationRequired())
            eNotify(new ENotificationImpl(this, Notification.UNSET, 9, oldJavaVersion, JAVA_VERSION_EDEFAULT, oldJavaVersionESet));
    }

    @Override
    public boolean isSetJavaVersion() {
        return (ALL_FLAGS & JAVA_VERSION_ESETFLAG) != 0;
    }

    /**
     * Null default; set mark is bit 12 (value 4096), feature ID 10.
     */
    @Override
    public String getVmVendor() {
        return vmVendor;
    }

    /**
     * The notification uses ID 10, matching case 10 in the reflective switches below.
     */
    @Override
    public void setVmVendor(String newVmVendor) {
        String oldVmVendor = vmVendor;
        vmVendor = newVmVendor;
        boolean oldVmVendorESet = (ALL_FLAGS & VM_VENDOR_ESETFLAG) != 0;
        ALL_FLAGS |= VM_VENDOR_ESETFLAG;
        if (eNotificationRequired())
            eNotify(new ENotificationImpl(this, Notification.SET, 10, oldVmVendor, vmVendor, !oldVmVendorESet));
    }

    /**
     * Clears bit 12; unsetting twice sends a second UNSET whose isSetChange is false.
     */
    @Override
    public void unsetVmVendor() {
        String oldVmVendor = vmVendor;
        boolean oldVmVendorESet = (ALL_FLAGS & VM_VENDOR_ESETFLAG) != 0;
        vmVendor = VM_VENDOR_EDEFAULT;
        ALL_FLAGS &= ~VM_VENDOR_ESETFLAG;
        if (eNotificationRequired())
            eNotify(new ENotificationImpl(this, Notification.UNSET, 10, oldVmVendor, VM_VENDOR_EDEFAULT, oldVmVendorESet));
    }

    @Override
    public boolean isSetVmVendor() {
        return (ALL_FLAGS & VM_VENDOR_ESETFLAG) != 0;
    }

    /**
     * Null default; set mark is bit 13 (value 8192), feature ID 11.
     */
    @Override
    public String getVmName() {
        return vmName;
    }

    /**
     * Same capture-assign-mark-notify order as the other string features.
     */
    @Override
    public void setVmName(String newVmName) {
        String oldVmName = vmName;
        vmName = newVmName;
        boolean oldVmNameESet = (ALL_FLAGS & VM_NAME_ESETFLAG) != 0;
        ALL_FLAGS |= VM_NAME_ESETFLAG;
        if (eNotificationRequired())
            eNotify(new ENotificationImpl(this, Notification.SET, 11, oldVmName, vmName, !oldVmNameESet));
    }

    /**
     * Restores null and clears bit 13.
     */
    @Override
    public void unsetVmName() {
        String oldVmName = vmName;
        boolean oldVmNameESet = (ALL_FLAGS & VM_NAME_ESETFLAG) != 0;
        vmName = VM_NAME_EDEFAULT;
        ALL_FLAGS &= ~VM_NAME_ESETFLAG;
        if (eNotificationRequired())
            eNotify(new ENotificationImpl(this, Notification.UNSET, 11, oldVmName, VM_NAME_EDEFAULT, oldVmNameESet));
    }

    @Override
    public boolean isSetVmName() {
        return (ALL_FLAGS & VM_NAME_ESETFLAG) != 0;
    }

    /**
     * Null default; set mark is bit 14 (value 16384), feature ID 12. setVmErrorMessage(null) still
     * counts as set.
     */
    @Override
    public String getVmErrorMessage() {
        return vmErrorMessage;
    }

    /**
     * Feature ID 12; the old set state is read before bit 14 is raised.
     */
    @Override
    public void setVmErrorMessage(String newVmErrorMessage) {
        String oldVmErrorMessage = vmErrorMessage;
        vmErrorMessage = newVmErrorMessage;
        boolean oldVmErrorMessageESet = (ALL_FLAGS & VM_ERROR_MESSAGE_ESETFLAG) != 0;
        ALL_FLAGS |= VM_ERROR_MESSAGE_ESETFLAG;
        if (eNotificationRequired())
            eNotify(new ENotificationImpl(this, Notification.SET, 12, oldVmErrorMessage, vmErrorMessage, !oldVmErrorMessageESet));
    }

    /**
     * Clears bit 14; toString then prints <unset> for this feature.
     */
    @Override
    public void unsetVmErrorMessage() {
        String oldVmErrorMessage = vmErrorMessage;
        boolean oldVmErrorMessageESet = (ALL_FLAGS & VM_ERROR_MESSAGE_ESETFLAG) != 0;
        vmErrorMessage = VM_ERROR_MESSAGE_EDEFAULT;
        ALL_FLAGS &= ~VM_ERROR_MESSAGE_ESETFLAG;
        if (eNotificationRequired())
            eNotify(new ENotificationImpl(this, Notification.UNSET, 12, oldVmErrorMessage, VM_ERROR_MESSAGE_EDEFAULT, oldVmErrorMessageESet));
    }

    @Override
    public boolean isSetVmErrorMessage() {
        return (ALL_FLAGS & VM_ERROR_MESSAGE_ESETFLAG) != 0;
    }

    /**
     * Kept as a plain String with null default; bit 15 (value 32768) marks it set, feature ID 13.
     * No URI syntax is checked.
     */
    @Override
    public String getPublicURI() {
        return publicURI;
    }

    /**
     * Feature ID 13, the last plain attribute; the contained child below uses ID 14.
     */
    @Override
    public void setPublicURI(String newPublicURI) {
        String oldPublicURI = publicURI;
        publicURI = newPublicURI;
        boolean oldPublicURIESet = (ALL_FLAGS & PUBLIC_URI_ESETFLAG) != 0;
        ALL_FLAGS |= PUBLIC_URI_ESETFLAG;
        if (eNotificationRequired())
            eNotify(new ENotificationImpl(this, Notification.SET, 13, oldPublicURI, publicURI, !oldPublicURIESet));
    }

    /**
     * Restores null and clears bit 15, reporting the old URI to listeners.
     */
    @Override
    public void unsetPublicURI() {
        String oldPublicURI = publicURI;
        boolean oldPublicURIESet = (ALL_FLAGS & PUBLIC_URI_ESETFLAG) != 0;
        publicURI = PUBLIC_URI_EDEFAULT;
        ALL_FLAGS &= ~PUBLIC_URI_ESETFLAG;
        if (eNotificationRequired())
            eNotify(new ENotificationImpl(this, Notification.UNSET, 13, oldPublicURI, PUBLIC_URI_EDEFAULT, oldPublicURIESet));
    }

    @Override
    public boolean isSetPublicURI() {
        return (ALL_FLAGS & PUBLIC_URI_ESETFLAG) != 0;
    }

    /**
     * Returns the contained child, which may be null even when isSetServerState is true, after
     * setServerState(null).
     */
    @Override
    public ServerStateDTO getServerState() {
        return serverState;
    }

    /**
     * Low-level half of the containment update: it swaps the field and raises bit 16 (value 65536)
     * but does not touch the child's container link. It appends its notification to the caller's
     * chain instead of firing it; the caller must dispatch the returned chain, or listeners never
     * hear of the change.
     */
    public NotificationChain basicSetServerState(ServerStateDTO newServerState, NotificationChain msgs) {
        ServerStateDTO oldServerState = serverState;
        serverState = newServerState;
        boolean oldServerStateESet = (ALL_FLAGS & SERVER_STATE_ESETFLAG) != 0;
        ALL_FLAGS |= SERVER_STATE_ESETFLAG;
        if (eNotificationRequired()) {
            ENotificationImpl notification = new ENotificationImpl(this, Notification.SET, 14, oldServerState, newServerState, !oldServerStateESet);
            // When no chain exists yet, the notification itself becomes the chain, since
            // ENotificationImpl is also a NotificationChain; otherwise it is appended so all
            // events dispatch together.
            if (msgs == null) msgs = notification; else msgs.add(notification);
        }
        return msgs;
    }

    /**
     * Full containment setter: it detaches the old child, attaches the new one, swaps the field,
     * and then fires all collected notifications in one dispatch, so listeners see the finished
     * state.
     */
    @Override
    public void setServerState(ServerStateDTO newServerState) {
        // Identity comparison; passing the same child object, or null when already null, takes the
        // cheaper branch below with no container changes.
        if (newServerState != serverState) {
            NotificationChain msgs = null;
            // Tells the old child that this object no longer contains it through feature 14, so it
            // is not left pointing at a container that no longer holds it; any resulting
            // notifications join msgs.
            if (serverState != null)
                msgs = ((InternalEObject)serverState).eInverseRemove(this, EOPPOSITE_FEATURE_BASE - 14, null, msgs);
            // Tells the new child that this object now contains it through feature 14. This
            // happens before basicSetServerState updates the field, but nothing is sent until the
            // dispatch below.
            if (newServerState != null)
                msgs = ((InternalEObject)newServerState).eInverseAdd(this, EOPPOSITE_FEATURE_BASE - 14, null, msgs);
            msgs = basicSetServerState(newServerState, msgs);
            // A null chain means no step produced a notification, for example when nothing is
            // listening.
            if (msgs != null) msgs.dispatch();
        }
        else {
            // Same object as before: only the set mark changes. Example: on an unset feature,
            // setServerState(null) raises bit 16 and sends a SET with null old and new values and
            // a set-state change, so isSetServerState becomes true while getServerState stays
            // null.
            boolean oldServerStateESet = (ALL_FLAGS & SERVER_STATE_ESETFLAG) != 0;
            ALL_FLAGS |= SERVER_STATE_ESETFLAG;
            if (eNotificationRequired())
                eNotify(new ENotificationImpl(this, Notification.SET, 14, newServerState, newServerState, !oldServerStateESet));
        }
    }

    /**
     * Clears the field and bit 16 without telling the child; used by unsetServerState after it has
     * detached the child, and by eInverseRemove when the child leaves from its side. It returns
     * the extended chain for the caller to dispatch.
     */
    public NotificationChain basicUnsetServerState(NotificationChain msgs) {
        ServerStateDTO oldServerState = serverState;
        serverState = null;
        boolean oldServerStateESet = (ALL_FLAGS & SERVER_STATE_ESETFLAG) != 0;
        ALL_FLAGS &= ~SERVER_STATE_ESETFLAG;
        if (eNotificationRequired()) {
            ENotificationImpl notification = new ENotificationImpl(this, Notification.UNSET, 14, oldServerState, null, oldServerStateESet);
            if (msgs == null) msgs = notification; else msgs.add(notification);
        }
        return msgs;
    }

    /**
     * Detaches the current child through eInverseRemove, then clears the field and the set mark,
     * and dispatches all notifications at once.
     */
    @Override
    public void unsetServerState() {
        if (serverState != null) {
            NotificationChain msgs = null;
            msgs = ((InternalEObject)serverState).eInverseRemove(this, EOPPOSITE_FEATURE_BASE - 14, null, msgs);
            msgs = basicUnsetServerState(msgs);
            if (msgs != null) msgs.dispatch();
        }
        else {
            // No child to detach: only bit 16 is cleared. The UNSET notification reports a
            // set-state change only if setServerState(null) had marked the feature set.
            boolean oldServerStateESet = (ALL_FLAGS & SERVER_STATE_ESETFLAG) != 0;
            ALL_FLAGS &= ~SERVER_STATE_ESETFLAG;
            if (eNotificationRequired())
                eNotify(new ENotificationImpl(this, Notification.UNSET, 14, null, null, oldServerStateESet));
        }
    }

    /**
     * Reads bit 16 alone, so it can be true while the child is null.
     */
    @Override
    public boolean isSetServerState() {
        return (ALL_FLAGS & SERVER_STATE_ESETFLAG) != 0;
    }

    /**
     * Called from the child's side when it is removed from this container through feature 14. Only
     * the field and the set mark are cleared here, since the child has already dropped the link;
     * other IDs go to the superclass.
     */
    @Override
    public NotificationChain eInverseRemove(InternalEObject otherEnd, int featureID, NotificationChain msgs) {
        switch (featureID) {
            case 14:
                return basicUnsetServerState(msgs);
        }
        return super.eInverseRemove(otherEnd, featureID, msgs);
    }

    /**
     * Reflective read by feature ID, mirroring the typed getters. The resolve and coreType flags
     * are used only for IDs handled by the superclass.
     */
    @Override
    public Object eGet(int featureID, boolean resolve, boolean coreType) {
        switch (featureID) {
            case 0:
                return getVersion();
            case 1:
                // Long values are boxed into new Long objects, so the result is never null for IDs
                // 1 to 4, even when the feature is unset; each call returns a fresh wrapper.
                return new Long(getUptime());
            case 2:
                return new Long(getMaxMemory());
            case 3:
                return new Long(getTotalMemory());
            case 4:
                return new Long(getFreeMemory());
            case 5:
                // The bit-stored booleans are returned as the shared Boolean constants.
                return isDatabaseAvailable() ? Boolean.TRUE : Boolean.FALSE;
            case 6:
                return getVmInfo();
            case 7:
                return isUsingRepositoryRoles() ? Boolean.TRUE : Boolean.FALSE;
            case 8:
                return getBuildId();
            case 9:
                return getJavaVersion();
            case 10:
                return getVmVendor();
            case 11:
                return getVmName();
            case 12:
                return getVmErrorMessage();
            case 13:
                return getPublicURI();
            case 14:
                return getServerState();
        }
        // IDs outside 0 to 14 fall through to EObjectImpl's handling.
        return super.eGet(featureID, resolve, coreType);
    }

    /**
     * Reflective write by feature ID, delegating to the typed setters so the set marks and
     * notifications match direct calls. The value must have the feature's type: a non-Long for IDs
     * 1 to 4 or a non-Boolean for 5 and 7 raises ClassCastException, and null for those IDs raises
     * NullPointerException on unboxing.
     */
    @Override
    public void eSet(int featureID, Object newValue) {
        switch (featureID) {
            case 0:
                // A null String is allowed here and, like setVersion(null), marks the feature set.
                setVersion((String)newValue);
                return;
            case 1:
                setUptime(((Long)newValue).longValue());
                return;
            case 2:
                setMaxMemory(((Long)newValue).longValue());
                return;
            case 3:
                setTotalMemory(((Long)newValue).longValue());
                return;
            case 4:
                setFreeMemory(((Long)newValue).longValue());
                return;
            case 5:
                setDatabaseAvailable(((Boolean)newValue).booleanValue());
                return;
            case 6:
                setVmInfo((String)newValue);
                return;
            case 7:
                setUsingRepositoryRoles(((Boolean)newValue).booleanValue());
                return;
            case 8:
                setBuildId((String)newValue);
                return;
            case 9:
                setJavaVersion((String)newValue);
                return;
            case 10:
                setVmVendor((String)newValue);
                return;
            case 11:
                setVmName((String)newValue);
                return;
            case 12:
                setVmErrorMessage((String)newValue);
                return;
            case 13:
                setPublicURI((String)newValue);
                return;
            case 14:
                // Goes through the full containment setter, so the child's container link is
                // updated just as with a direct call.
                setServerState((ServerStateDTO)newValue);
                return;
        }
        // Unknown IDs are passed to EObjectImpl.
        super.eSet(featureID, newValue);
    }

    /**
     * Reflective unset by feature ID: each case restores the default and clears the feature's set
     * mark through the typed unset method, and ID 14 also detaches the child.
     */
    @Override
    public void eUnset(int featureID) {
        switch (featureID) {
            case 0:
                unsetVersion();
                return;
            case 1:
                unsetUptime();
                return;
            case 2:
                unsetMaxMemory();
                return;
            case 3:
                unsetTotalMemory();
                return;
            case 4:
                unsetFreeMemory();
                return;
            case 5:
                unsetDatabaseAvailable();
                return;
            case 6:
                unsetVmInfo();
                return;
            case 7:
                unsetUsingRepositoryRoles();
                return;
            case 8:
                unsetBuildId();
                return;
            case 9:
                unsetJavaVersion();
                return;
            case 10:
                unsetVmVendor();
                return;
            case 11:
                unsetVmName();
                return;
            case 12:
                unsetVmErrorMessage();
                return;
            case 13:
                unsetPublicURI();
                return;
            case 14:
                unsetServerState();
                return;
        }
        // IDs outside 0 to 14 are left to the superclass.
        super.eUnset(featureID);
    }

    /**
     * Reports the set mark bit for each feature, not whether the value differs from its default,
     * so a feature explicitly set to null or 0 still answers true.
     */
    @Override
    public boolean eIsSet(int featureID) {
        switch (featureID) {
            case 0:
                return isSetVersion();
            case 1:
                return isSetUptime();
            case 2:
                return isSetMaxMemory();
            case 3:
                return isSetTotalMemory();
            case 4:
                return isSetFreeMemory();
            case 5:
                return isSetDatabaseAvailable();
            case 6:
                return isSetVmInfo();
            case 7:
                return isSetUsingRepositoryRoles();
            case 8:
                return isSetBuildId();
            case 9:
                return isSetJavaVersion();
            case 10:
                return isSetVmVendor();
            case 11:
                return isSetVmName();
            case 12:
                return isSetVmErrorMessage();
            case 13:
                return isSetPublicURI();
            case 14:
                return isSetServerState();
        }
        // Unknown IDs defer to EObjectImpl.
        return super.eIsSet(featureID);
    }

    /**
     * Builds a debug string of all fourteen attributes in feature order; features whose set bit is
     * clear print as <unset> rather than their default value.
     */
    @Override
    public String toString() {
        // A proxy object is not resolved here; it gets the superclass form only.
        if (eIsProxy()) return super.toString();

        StringBuffer result = new StringBuffer(super.toString());
        result.append(" (version: ");
        // Checks the set bit, not the field: a version explicitly set to null prints as null,
        // while a never-set version prints <unset>.
        if ((ALL_FLAGS & VERSION_ESETFLAG) != 0) result.append(version); else result.append("<unset>");
        result.append(", uptime: ");
        if ((ALL_FLAGS & UPTIME_ESETFLAG) != 0) result.append(uptime); else result.append("<unset>");
        result.append(", maxMemory: ");
        if ((ALL_FLAGS & MAX_MEMORY_ESETFLAG) != 0) result.append(maxMemory); else result.append("<unset>");
        result.append(", totalMemory: ");
        if ((ALL_FLAGS & TOTAL_MEMORY_ESETFLAG) != 0) result.append(totalMemory); else result.append("<unset>");
        result.append(", freeMemory: ");
        if ((ALL_FLAGS & FREE_MEMORY_ESETFLAG) != 0) result.append(freeMemory); else result.append("<unset>");
        result.append(", databaseAvailable: ");
        // The boolean text comes from the value bit and is shown only when the separate set bit is
        // on.
        if ((ALL_FLAGS & DATABASE_AVAILABLE_ESETFLAG) != 0) result.append((ALL_FLAGS & DATABASE_AVAILABLE_EFLAG) != 0); else result.append("<unset>");
        result.append(", vmInfo: ");
        if ((ALL_FLAGS & VM_INFO_ESETFLAG) != 0) result.append(vmInfo); else result.append("<unset>");
        result.append(", usingRepositoryRoles: ");
        if ((ALL_FLAGS & USING_REPOSITORY_ROLES_ESETFLAG) != 0) result.append((ALL_FLAGS & USING_REPOSITORY_ROLES_EFLAG) != 0); else result.append("<unset>");
        result.append(", buildId: ");
        if ((ALL_FLAGS & BUILD_ID_ESETFLAG) != 0) result.append(buildId); else result.append("<unset>");
        result.append(", javaVersion: ");
        if ((ALL_FLAGS & JAVA_VERSION_ESETFLAG) != 0) result.append(javaVersion); else result.append("<unset>");
        result.append(", vmVendor: ");
        if ((ALL_FLAGS & VM_VENDOR_ESETFLAG) != 0) result.append(vmVendor); else result.append("<unset>");
        result.append(", vmName: ");
        if ((ALL_FLAGS & VM_NAME_ESETFLAG) != 0) result.append(vmName); else result.append("<unset>");
        result.append(", vmErrorMessage: ");
        if ((ALL_FLAGS & VM_ERROR_MESSAGE_ESETFLAG) != 0) result.append(vmErrorMessage); else result.append("<unset>");
        result.append(", publicURI: ");
        if ((ALL_FLAGS & PUBLIC_URI_ESETFLAG) != 0) result.append(publicURI); else result.append("<unset>");
        // The contained serverState is not included in this text; only the attribute features are
        // listed.
        result.append(')');
        return result.toString();
    }

} // ServerInfoDTOImpl
