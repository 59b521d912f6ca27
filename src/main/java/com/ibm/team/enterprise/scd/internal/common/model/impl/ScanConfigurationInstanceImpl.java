/*
 * Holds the settings of one scan configuration instance as an EMF model object: an identifier
 * string, four handle references (stream, scan workspace, sync workspace and scan configuration),
 * two long values and two booleans. Each feature has a typed getter and setter plus unset and
 * isSet methods. The reflective eGet, eSet, eUnset and eIsSet switches send generic EMF access to
 * those same methods by turning the incoming feature ID into a local index from 1 to 9. Every
 * setter records in the shared ALL_FLAGS bit field that its feature was set, every unset restores
 * the default and clears that bit, and both notify listeners when EMF asks for it. Reference
 * getters resolve proxies lazily and cache the result.
 */
package com.ibm.team.enterprise.scd.internal.common.model.impl;

import com.ibm.team.enterprise.scd.common.model.IScanConfigurationHandle;
import com.ibm.team.enterprise.scd.common.model.IScanConfigurationInstance;
import com.ibm.team.enterprise.scd.internal.common.model.ScanConfigurationInstance;
import com.ibm.team.enterprise.scd.internal.common.model.ScdPackage;
import com.ibm.team.repository.common.model.impl.HelperImpl;
import com.ibm.team.scm.common.IWorkspaceHandle;

import org.eclipse.emf.common.notify.Notification;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.InternalEObject;
import org.eclipse.emf.ecore.impl.ENotificationImpl;

/**
 * The constructor is protected, so only code in this package or a subclass can create instances;
 * any feature outside the nine handled locally is passed on to the superclass's reflective
 * methods.
 */
public class ScanConfigurationInstanceImpl extends HelperImpl implements ScanConfigurationInstance {
    /**
     * Per-instance bit field shared by every feature: each feature owns one ESETFLAG bit that says
     * whether it was explicitly set, and each of the two booleans also owns an EFLAG bit that
     * holds its value. The bits in use run from 1 << 1 to 1 << 11, so a new feature needs a bit
     * not already taken here.
     */
    protected int ALL_FLAGS = 0;

    /**
     * The default value of the '{@link #getScanConfigurationId() <em>Scan Configuration Id</em>}' attribute.
     * 
     * @see #getScanConfigurationId()
     */
    protected static final String SCAN_CONFIGURATION_ID_EDEFAULT = ""; //$NON-NLS-1$

    /**
     * The cached value of the '{@link #getScanConfigurationId() <em>Scan Configuration Id</em>}' attribute.
     * 
     * @see #getScanConfigurationId()
     */
    protected String scanConfigurationId = SCAN_CONFIGURATION_ID_EDEFAULT;

    /**
     * The flag representing whether the '{@link #getScanConfigurationId() <em>Scan Configuration Id</em>}' attribute is set.
     */
    protected static final int SCAN_CONFIGURATION_ID_ESETFLAG = 1 << 1;

    /**
     * The cached value of the '{@link #getStream() <em>Stream</em>}' reference.
     * 
     * @see #getStream()
     */
    protected IWorkspaceHandle stream;

    /**
     * The flag representing whether the stream reference has been set.
     */
    protected static final int STREAM_ESETFLAG = 1 << 2;

    /**
     * The cached value of the '{@link #getScanWorkspace() <em>Scan Workspace</em>}' reference.
     * 
     * @see #getScanWorkspace()
     */
    protected IWorkspaceHandle scanWorkspace;

    /**
     * The flag representing whether the scan workspace reference has been set.
     */
    protected static final int SCAN_WORKSPACE_ESETFLAG = 1 << 3;

    /**
     * The cached value of the '{@link #getSyncWorkspace() <em>Sync Workspace</em>}' reference.
     * 
     * @see #getSyncWorkspace()
     */
    protected IWorkspaceHandle syncWorkspace;

    /**
     * The flag representing whether the sync workspace reference has been set.
     */
    protected static final int SYNC_WORKSPACE_ESETFLAG = 1 << 4;

    /**
     * The cached value of the '{@link #getScanConfiguration() <em>Scan Configuration</em>}' reference.
     * 
     * @see #getScanConfiguration()
     */
    protected IScanConfigurationHandle scanConfiguration;

    /**
     * The flag representing whether the scan configuration reference has been set.
     */
    protected static final int SCAN_CONFIGURATION_ESETFLAG = 1 << 5;

    /**
     * The default value of the '{@link #getBackgroundScanDelayInterval() <em>Background Scan Delay Interval</em>}' attribute.
     * 
     * @see #getBackgroundScanDelayInterval()
     */
    protected static final long BACKGROUND_SCAN_DELAY_INTERVAL_EDEFAULT = 86400L;

    /**
     * The cached value of the '{@link #getBackgroundScanDelayInterval() <em>Background Scan Delay Interval</em>}' attribute.
     * 
     * @see #getBackgroundScanDelayInterval()
     */
    protected long backgroundScanDelayInterval = BACKGROUND_SCAN_DELAY_INTERVAL_EDEFAULT;

    /**
     * The flag representing whether the '{@link #getBackgroundScanDelayInterval() <em>Background Scan Delay Interval</em>}' attribute is set.
     */
    protected static final int BACKGROUND_SCAN_DELAY_INTERVAL_ESETFLAG = 1 << 6;

    /**
     * The default value of the '{@link #isBackgroundScanOnlyIfChanges() <em>Background Scan Only If Changes</em>}' attribute.
     * 
     * @see #isBackgroundScanOnlyIfChanges()
     */
    protected static final boolean BACKGROUND_SCAN_ONLY_IF_CHANGES_EDEFAULT = true;

    /**
     * The flag representing the value of the '{@link #isBackgroundScanOnlyIfChanges() <em>Background Scan Only If Changes</em>}' attribute.
     * 
     * @see #isBackgroundScanOnlyIfChanges()
     */
    protected static final int BACKGROUND_SCAN_ONLY_IF_CHANGES_EFLAG = 1 << 7;

    /**
     * The flag representing whether the '{@link #isBackgroundScanOnlyIfChanges() <em>Background Scan Only If Changes</em>}' attribute is set.
     */
    protected static final int BACKGROUND_SCAN_ONLY_IF_CHANGES_ESETFLAG = 1 << 8;

    /**
     * The default value of the '{@link #isContinueOnError() <em>Continue On Error</em>}' attribute.
     * 
     * @see #isContinueOnError()
     */
    protected static final boolean CONTINUE_ON_ERROR_EDEFAULT = false;

    /**
     * The flag representing the value of the '{@link #isContinueOnError() <em>Continue On Error</em>}' attribute.
     * 
     * @see #isContinueOnError()
     */
    protected static final int CONTINUE_ON_ERROR_EFLAG = 1 << 9;

    /**
     * The flag representing whether the '{@link #isContinueOnError() <em>Continue On Error</em>}' attribute is set.
     */
    protected static final int CONTINUE_ON_ERROR_ESETFLAG = 1 << 10;

    /**
     * The default value of the '{@link #getMaxWaitTimeToScan() <em>Max Wait Time To Scan</em>}' attribute.
     * 
     * @see #getMaxWaitTimeToScan()
     */
    protected static final long MAX_WAIT_TIME_TO_SCAN_EDEFAULT = 600L;

    /**
     * The cached value of the '{@link #getMaxWaitTimeToScan() <em>Max Wait Time To Scan</em>}' attribute.
     * 
     * @see #getMaxWaitTimeToScan()
     */
    protected long maxWaitTimeToScan = MAX_WAIT_TIME_TO_SCAN_EDEFAULT;

    /**
     * The flag representing whether the '{@link #getMaxWaitTimeToScan() <em>Max Wait Time To Scan</em>}' attribute is set.
     */
    protected static final int MAX_WAIT_TIME_TO_SCAN_ESETFLAG = 1 << 11;

    /**
     * Creates an instance whose background scan only runs on changes by default.
     */
    protected ScanConfigurationInstanceImpl() {
        // Turns on only the value bit, not BACKGROUND_SCAN_ONLY_IF_CHANGES_ESETFLAG, so ALL_FLAGS
        // goes from 0 to 128 (1 << 7). A fresh instance therefore reports true from
        // isBackgroundScanOnlyIfChanges, matching its default, while
        // isSetBackgroundScanOnlyIfChanges still reports false; without this line the boolean
        // would read false until someone set it.
        ALL_FLAGS |= BACKGROUND_SCAN_ONLY_IF_CHANGES_EFLAG;
    }

    /**
     * {@inheritDoc}
     */
    protected EClass eStaticClass() {
        // Returns the same package class that EOFFSET_CORRECTION is computed from, so reflective
        // feature IDs and the local switch indexes come from one source.
        return ScdPackage.Literals.SCAN_CONFIGURATION_INSTANCE;
    }

    /**
     * {@inheritDoc}
     */
    public String getScanConfigurationId() {
        // Returns the cached field with no lookup: it is SCAN_CONFIGURATION_ID_EDEFAULT until set,
        // and after setScanConfigurationId(null) it is null while isSetScanConfigurationId reports
        // true.
        return scanConfigurationId;
    }

    /**
     * {@inheritDoc}
     */
    public void setScanConfigurationId(String newScanConfigurationId) {
        // The old value is captured before the assignment so the notification can carry both the
        // old and the new value.
        String oldScanConfigurationId = scanConfigurationId;
        scanConfigurationId = newScanConfigurationId;
        // The set bit is read before it is turned on; the notification's last argument is its
        // negation, so the first set after construction or after an unset reports a change of
        // set-state, and later sets do not.
        boolean oldScanConfigurationIdESet = (ALL_FLAGS & SCAN_CONFIGURATION_ID_ESETFLAG) != 0;
        // Turned on even when the new value equals the old one or is null, so the set-state
        // records that a set call happened, not what value was stored.
        ALL_FLAGS |= SCAN_CONFIGURATION_ID_ESETFLAG;
        // Listeners are told only when EMF reports that one is needed, and only after the field
        // and the flag already hold the new state, so a listener reading this object sees the
        // updated value.
        if (this.eNotificationRequired())
            this.eNotify(new ENotificationImpl(this, Notification.SET, SCAN_CONFIGURATION_ID_EOFFSET_CORRECTION, oldScanConfigurationId, scanConfigurationId,
                !oldScanConfigurationIdESet));
    }

    /**
     * {@inheritDoc}
     */
    public void unsetScanConfigurationId() {
        String oldScanConfigurationId = scanConfigurationId;
        // The value and the set bit are both read before they are reset, so the UNSET notification
        // can report the prior value and whether it had been set.
        boolean oldScanConfigurationIdESet = (ALL_FLAGS & SCAN_CONFIGURATION_ID_ESETFLAG) != 0;
        // Restores the declared default rather than null, so getScanConfigurationId after an unset
        // returns SCAN_CONFIGURATION_ID_EDEFAULT.
        scanConfigurationId = SCAN_CONFIGURATION_ID_EDEFAULT;
        ALL_FLAGS &= ~SCAN_CONFIGURATION_ID_ESETFLAG;
        // An UNSET notification is sent even when the feature was already unset; its last argument
        // is then false, which tells listeners the set-state did not change.
        if (this.eNotificationRequired())
            this.eNotify(new ENotificationImpl(this, Notification.UNSET, SCAN_CONFIGURATION_ID_EOFFSET_CORRECTION, oldScanConfigurationId, SCAN_CONFIGURATION_ID_EDEFAULT,
                oldScanConfigurationIdESet));
    }

    /**
     * {@inheritDoc}
     */
    public boolean isSetScanConfigurationId() {
        // Answers from the flag only, so a value explicitly set to the default still counts as
        // set, while a default left in place since construction does not.
        if ((ALL_FLAGS & SCAN_CONFIGURATION_ID_ESETFLAG) != 0)
            return true;
        return false;
    }

    /**
     * {@inheritDoc}
     */
    public IWorkspaceHandle getStream() {
        // Resolution is lazy: only a non-null stored handle that is an EMF proxy goes to
        // eResolveProxy, and the cast to EObject requires every stored handle to be an EObject.
        if (stream != null && ((EObject) stream).eIsProxy()) {
            InternalEObject oldStream = (InternalEObject) stream;
            // The result replaces the cached proxy, so later calls return it directly without
            // resolving again.
            stream = (IWorkspaceHandle) eResolveProxy(oldStream);
            // A RESOLVE notification goes out only when resolution produced a different object;
            // STREAM_ESETFLAG is left alone, so resolving never changes isSetStream.
            if (stream != oldStream) {
                if (this.eNotificationRequired())
                    this.eNotify(new ENotificationImpl(this, Notification.RESOLVE, STREAM_EOFFSET_CORRECTION, oldStream, stream));
            }
        }
        return stream;
    }

    /**
     * {@inheritDoc}
     */
    public IWorkspaceHandle basicGetStream() {
        // Returns the stored handle as is, possibly an unresolved proxy; eGet uses this path when
        // its resolve argument is false.
        return stream;
    }

    /**
     * {@inheritDoc}
     */
    public void setStream(IWorkspaceHandle newStream) {
        IWorkspaceHandle oldStream = stream;
        stream = newStream;
        boolean oldStreamESet = (ALL_FLAGS & STREAM_ESETFLAG) != 0;
        // Setting null still turns the set bit on, so after setStream(null) isSetStream is true
        // while getStream returns null, which differs from the state after unsetStream.
        ALL_FLAGS |= STREAM_ESETFLAG;
        if (this.eNotificationRequired())
            this.eNotify(new ENotificationImpl(this, Notification.SET, STREAM_EOFFSET_CORRECTION, oldStream, stream, !oldStreamESet));
    }

    /**
     * {@inheritDoc}
     */
    public void unsetStream() {
        IWorkspaceHandle oldStream = stream;
        boolean oldStreamESet = (ALL_FLAGS & STREAM_ESETFLAG) != 0;
        // A reference's default is null, so an unset drops the cached handle along with any proxy
        // it held.
        stream = null;
        ALL_FLAGS &= ~STREAM_ESETFLAG;
        if (this.eNotificationRequired())
            this.eNotify(new ENotificationImpl(this, Notification.UNSET, STREAM_EOFFSET_CORRECTION, oldStream, null, oldStreamESet));
    }

    /**
     * {@inheritDoc}
     */
    public boolean isSetStream() {
        // True only between a setStream call and the next unsetStream, whatever value was passed.
        if ((ALL_FLAGS & STREAM_ESETFLAG) != 0)
            return true;
        return false;
    }

    /**
     * {@inheritDoc}
     */
    public IWorkspaceHandle getScanWorkspace() {
        // Same lazy proxy resolution as getStream: a resolved handle replaces the cached proxy,
        // and a RESOLVE notification is sent only when the object changed.
        if (scanWorkspace != null && ((EObject) scanWorkspace).eIsProxy()) {
            InternalEObject oldScanWorkspace = (InternalEObject) scanWorkspace;
            scanWorkspace = (IWorkspaceHandle) eResolveProxy(oldScanWorkspace);
            if (scanWorkspace != oldScanWorkspace) {
                if (this.eNotificationRequired())
                    this.eNotify(new ENotificationImpl(this, Notification.RESOLVE, SCAN_WORKSPACE_EOFFSET_CORRECTION, oldScanWorkspace, scanWorkspace));
            }
        }
        return scanWorkspace;
    }

    /**
     * {@inheritDoc}
     */
    public IWorkspaceHandle basicGetScanWorkspace() {
        // Returns the stored handle without resolving it, for callers that must not trigger a
        // proxy load.
        return scanWorkspace;
    }

    /**
     * {@inheritDoc}
     */
    public void setScanWorkspace(IWorkspaceHandle newScanWorkspace) {
        IWorkspaceHandle oldScanWorkspace = scanWorkspace;
        scanWorkspace = newScanWorkspace;
        boolean oldScanWorkspaceESet = (ALL_FLAGS & SCAN_WORKSPACE_ESETFLAG) != 0;
        // The scan workspace has its own set bit, 1 << 3, independent of the stream's bit, so each
        // reference tracks its set-state separately.
        ALL_FLAGS |= SCAN_WORKSPACE_ESETFLAG;
        if (this.eNotificationRequired())
            this.eNotify(new ENotificationImpl(this, Notification.SET, SCAN_WORKSPACE_EOFFSET_CORRECTION, oldScanWorkspace, scanWorkspace, !oldScanWorkspaceESet));
    }

    /**
     * {@inheritDoc}
     */
    public void unsetScanWorkspace() {
        IWorkspaceHandle oldScanWorkspace = scanWorkspace;
        boolean oldScanWorkspaceESet = (ALL_FLAGS & SCAN_WORKSPACE_ESETFLAG) != 0;
        // Clears the handle and the set bit together, so getScanWorkspace then returns null and
        // isSetScanWorkspace returns false.
        scanWorkspace = null;
        ALL_FLAGS &= ~SCAN_WORKSPACE_ESETFLAG;
        if (this.eNotificationRequired())
            this.eNotify(new ENotificationImpl(this, Notification.UNSET, SCAN_WORKSPACE_EOFFSET_CORRECTION, oldScanWorkspace, null, oldScanWorkspaceESet));
    }

    /**
     * {@inheritDoc}
     */
    public boolean isSetScanWorkspace() {
        if ((ALL_FLAGS & SCAN_WORKSPACE_ESETFLAG) != 0)
            return true;
        return false;
    }

    /**
     * {@inheritDoc}
     */
    public IWorkspaceHandle getSyncWorkspace() {
        // Same lazy proxy resolution as the other references, caching the resolved sync workspace
        // handle in place of the proxy.
        if (syncWorkspace != null && ((EObject) syncWorkspace).eIsProxy()) {
            InternalEObject oldSyncWorkspace = (InternalEObject) syncWorkspace;
            syncWorkspace = (IWorkspaceHandle) eResolveProxy(oldSyncWorkspace);
            if (syncWorkspace != oldSyncWorkspace) {
                if (this.eNotificationRequired())
                    this.eNotify(new ENotificationImpl(this, Notification.RESOLVE, SYNC_WORKSPACE_EOFFSET_CORRECTION, oldSyncWorkspace, syncWorkspace));
            }
        }
        return syncWorkspace;
    }

    /**
     * {@inheritDoc}
     */
    public IWorkspaceHandle basicGetSyncWorkspace() {
        // Unresolved read of the sync workspace handle, used by eGet when resolve is false.
        return syncWorkspace;
    }

    /**
     * {@inheritDoc}
     */
    public void setSyncWorkspace(IWorkspaceHandle newSyncWorkspace) {
        IWorkspaceHandle oldSyncWorkspace = syncWorkspace;
        syncWorkspace = newSyncWorkspace;
        boolean oldSyncWorkspaceESet = (ALL_FLAGS & SYNC_WORKSPACE_ESETFLAG) != 0;
        // Set bit 1 << 4 is turned on even for a null handle, as with the other references.
        ALL_FLAGS |= SYNC_WORKSPACE_ESETFLAG;
        if (this.eNotificationRequired())
            this.eNotify(new ENotificationImpl(this, Notification.SET, SYNC_WORKSPACE_EOFFSET_CORRECTION, oldSyncWorkspace, syncWorkspace, !oldSyncWorkspaceESet));
    }

    /**
     * {@inheritDoc}
     */
    public void unsetSyncWorkspace() {
        IWorkspaceHandle oldSyncWorkspace = syncWorkspace;
        boolean oldSyncWorkspaceESet = (ALL_FLAGS & SYNC_WORKSPACE_ESETFLAG) != 0;
        // Unset restores null, the reference default, and notifies with the prior handle and
        // set-state.
        syncWorkspace = null;
        ALL_FLAGS &= ~SYNC_WORKSPACE_ESETFLAG;
        if (this.eNotificationRequired())
            this.eNotify(new ENotificationImpl(this, Notification.UNSET, SYNC_WORKSPACE_EOFFSET_CORRECTION, oldSyncWorkspace, null, oldSyncWorkspaceESet));
    }

    /**
     * {@inheritDoc}
     */
    public boolean isSetSyncWorkspace() {
        if ((ALL_FLAGS & SYNC_WORKSPACE_ESETFLAG) != 0)
            return true;
        return false;
    }

    /**
     * {@inheritDoc}
     */
    public IScanConfigurationHandle getScanConfiguration() {
        // Resolves a proxied scan configuration handle on first read and keeps the resolved object
        // for later reads.
        if (scanConfiguration != null && ((EObject) scanConfiguration).eIsProxy()) {
            InternalEObject oldScanConfiguration = (InternalEObject) scanConfiguration;
            scanConfiguration = (IScanConfigurationHandle) eResolveProxy(oldScanConfiguration);
            if (scanConfiguration != oldScanConfiguration) {
                if (this.eNotificationRequired())
                    this.eNotify(new ENotificationImpl(this, Notification.RESOLVE, SCAN_CONFIGURATION_EOFFSET_CORRECTION, oldScanConfiguration, scanConfiguration));
            }
        }
        return scanConfiguration;
    }

    /**
     * {@inheritDoc}
     */
    public IScanConfigurationHandle basicGetScanConfiguration() {
        // Returns the stored scan configuration handle without resolving it.
        return scanConfiguration;
    }

    /**
     * {@inheritDoc}
     */
    public void setScanConfiguration(IScanConfigurationHandle newScanConfiguration) {
        IScanConfigurationHandle oldScanConfiguration = scanConfiguration;
        scanConfiguration = newScanConfiguration;
        boolean oldScanConfigurationESet = (ALL_FLAGS & SCAN_CONFIGURATION_ESETFLAG) != 0;
        // Marks the scan configuration reference as set with bit 1 << 5, whatever handle was
        // passed.
        ALL_FLAGS |= SCAN_CONFIGURATION_ESETFLAG;
        if (this.eNotificationRequired())
            this.eNotify(new ENotificationImpl(this, Notification.SET, SCAN_CONFIGURATION_EOFFSET_CORRECTION, oldScanConfiguration, scanConfiguration,
                !oldScanConfigurationESet));
    }

    /**
     * {@inheritDoc}
     */
    public void unsetScanConfiguration() {
        IScanConfigurationHandle oldScanConfiguration = scanConfiguration;
        boolean oldScanConfigurationESet = (ALL_FLAGS & SCAN_CONFIGURATION_ESETFLAG) != 0;
        // Clears the scan configuration handle to null before clearing its set bit and notifying.
        scanConfiguration = null;
        ALL_FLAGS &= ~SCAN_CONFIGURATION_ESETFLAG;
        if (this.eNotificationRequired())
            this.eNotify(new ENotificationImpl(this, Notification.UNSET, SCAN_CONFIGURATION_EOFFSET_CORRECTION, oldScanConfiguration, null, oldScanConfigurationESet));
    }

    /**
     * {@inheritDoc}
     */
    public boolean isSetScanConfiguration() {
        if ((ALL_FLAGS & SCAN_CONFIGURATION_ESETFLAG) != 0)
            return true;
        return false;
    }

    /**
     * {@inheritDoc}
     */
    public long getBackgroundScanDelayInterval() {
        // Returns the field directly: a fresh instance returns 86400,
        // BACKGROUND_SCAN_DELAY_INTERVAL_EDEFAULT, while isSetBackgroundScanDelayInterval is
        // false.
        return backgroundScanDelayInterval;
    }

    /**
     * {@inheritDoc}
     */
    public void setBackgroundScanDelayInterval(long newBackgroundScanDelayInterval) {
        long oldBackgroundScanDelayInterval = backgroundScanDelayInterval;
        // No range check is made, so zero or negative values are stored and returned unchanged.
        backgroundScanDelayInterval = newBackgroundScanDelayInterval;
        boolean oldBackgroundScanDelayIntervalESet = (ALL_FLAGS & BACKGROUND_SCAN_DELAY_INTERVAL_ESETFLAG) != 0;
        ALL_FLAGS |= BACKGROUND_SCAN_DELAY_INTERVAL_ESETFLAG;
        if (this.eNotificationRequired())
            this.eNotify(new ENotificationImpl(this, Notification.SET, BACKGROUND_SCAN_DELAY_INTERVAL_EOFFSET_CORRECTION, oldBackgroundScanDelayInterval,
                backgroundScanDelayInterval, !oldBackgroundScanDelayIntervalESet));
    }

    /**
     * {@inheritDoc}
     */
    public void unsetBackgroundScanDelayInterval() {
        long oldBackgroundScanDelayInterval = backgroundScanDelayInterval;
        boolean oldBackgroundScanDelayIntervalESet = (ALL_FLAGS & BACKGROUND_SCAN_DELAY_INTERVAL_ESETFLAG) != 0;
        // Unset restores 86400 rather than zero, so the getter alone cannot tell an unset interval
        // from one explicitly set to 86400; isSetBackgroundScanDelayInterval makes that
        // distinction.
        backgroundScanDelayInterval = BACKGROUND_SCAN_DELAY_INTERVAL_EDEFAULT;
        ALL_FLAGS &= ~BACKGROUND_SCAN_DELAY_INTERVAL_ESETFLAG;
        if (this.eNotificationRequired())
            this.eNotify(new ENotificationImpl(this, Notification.UNSET, BACKGROUND_SCAN_DELAY_INTERVAL_EOFFSET_CORRECTION, oldBackgroundScanDelayInterval,
                BACKGROUND_SCAN_DELAY_INTERVAL_EDEFAULT, oldBackgroundScanDelayIntervalESet));
    }

    /**
     * {@inheritDoc}
     */
    public boolean isSetBackgroundScanDelayInterval() {
        if ((ALL_FLAGS & BACKGROUND_SCAN_DELAY_INTERVAL_ESETFLAG) != 0)
            return true;
        return false;
    }

    /**
     * {@inheritDoc}
     */
    public boolean isBackgroundScanOnlyIfChanges() {
        // The value lives in the EFLAG bit of ALL_FLAGS rather than in a field; the constructor
        // turns that bit on so the default reads true.
        if ((ALL_FLAGS & BACKGROUND_SCAN_ONLY_IF_CHANGES_EFLAG) != 0)
            return true;
        return false;
    }

    /**
     * {@inheritDoc}
     */
    public void setBackgroundScanOnlyIfChanges(boolean newBackgroundScanOnlyIfChanges) {
        // The old value is read from the bit before it changes. Example: on a fresh instance
        // ALL_FLAGS is 128; setBackgroundScanOnlyIfChanges(false) reads old value true, clears bit
        // 128 to give 0, then adds set bit 256, ending at 256.
        boolean oldBackgroundScanOnlyIfChanges = (ALL_FLAGS & BACKGROUND_SCAN_ONLY_IF_CHANGES_EFLAG) != 0;
        if (newBackgroundScanOnlyIfChanges)
            ALL_FLAGS |= BACKGROUND_SCAN_ONLY_IF_CHANGES_EFLAG;
        else
            ALL_FLAGS &= ~BACKGROUND_SCAN_ONLY_IF_CHANGES_EFLAG;
        // The value bit 1 << 7 and the set bit 1 << 8 are separate, so changing the value first
        // does not affect this read of the old set-state.
        boolean oldBackgroundScanOnlyIfChangesESet = (ALL_FLAGS & BACKGROUND_SCAN_ONLY_IF_CHANGES_ESETFLAG) != 0;
        ALL_FLAGS |= BACKGROUND_SCAN_ONLY_IF_CHANGES_ESETFLAG;
        // The notification reports the argument as the new value, which equals the bit just
        // written.
        if (this.eNotificationRequired())
            this.eNotify(new ENotificationImpl(this, Notification.SET, BACKGROUND_SCAN_ONLY_IF_CHANGES_EOFFSET_CORRECTION, oldBackgroundScanOnlyIfChanges,
                newBackgroundScanOnlyIfChanges, !oldBackgroundScanOnlyIfChangesESet));
    }

    /**
     * {@inheritDoc}
     */
    public void unsetBackgroundScanOnlyIfChanges() {
        boolean oldBackgroundScanOnlyIfChanges = (ALL_FLAGS & BACKGROUND_SCAN_ONLY_IF_CHANGES_EFLAG) != 0;
        boolean oldBackgroundScanOnlyIfChangesESet = (ALL_FLAGS & BACKGROUND_SCAN_ONLY_IF_CHANGES_ESETFLAG) != 0;
        // The default is true, so unset turns the value bit on rather than off; starting from 256
        // (false, set) it leaves 128, the same state as a fresh instance.
        ALL_FLAGS |= BACKGROUND_SCAN_ONLY_IF_CHANGES_EFLAG;
        ALL_FLAGS &= ~BACKGROUND_SCAN_ONLY_IF_CHANGES_ESETFLAG;
        if (this.eNotificationRequired())
            this.eNotify(new ENotificationImpl(this, Notification.UNSET, BACKGROUND_SCAN_ONLY_IF_CHANGES_EOFFSET_CORRECTION, oldBackgroundScanOnlyIfChanges,
                BACKGROUND_SCAN_ONLY_IF_CHANGES_EDEFAULT, oldBackgroundScanOnlyIfChangesESet));
    }

    /**
     * {@inheritDoc}
     */
    public boolean isSetBackgroundScanOnlyIfChanges() {
        if ((ALL_FLAGS & BACKGROUND_SCAN_ONLY_IF_CHANGES_ESETFLAG) != 0)
            return true;
        return false;
    }

    /**
     * {@inheritDoc}
     */
    public boolean isContinueOnError() {
        // The value bit starts clear, which matches CONTINUE_ON_ERROR_EDEFAULT of false.
        if ((ALL_FLAGS & CONTINUE_ON_ERROR_EFLAG) != 0)
            return true;
        return false;
    }

    /**
     * {@inheritDoc}
     */
    public void setContinueOnError(boolean newContinueOnError) {
        // Example: a fresh instance has ALL_FLAGS 128; setContinueOnError(true) reads old value
        // false, adds value bit 512 and then set bit 1024, ending at 1664.
        boolean oldContinueOnError = (ALL_FLAGS & CONTINUE_ON_ERROR_EFLAG) != 0;
        if (newContinueOnError)
            ALL_FLAGS |= CONTINUE_ON_ERROR_EFLAG;
        else
            ALL_FLAGS &= ~CONTINUE_ON_ERROR_EFLAG;
        boolean oldContinueOnErrorESet = (ALL_FLAGS & CONTINUE_ON_ERROR_ESETFLAG) != 0;
        // The set bit is turned on even when the new value equals the old one, so
        // setContinueOnError(false) on a fresh instance still makes isSetContinueOnError true.
        ALL_FLAGS |= CONTINUE_ON_ERROR_ESETFLAG;
        if (this.eNotificationRequired())
            this.eNotify(new ENotificationImpl(this, Notification.SET, CONTINUE_ON_ERROR_EOFFSET_CORRECTION, oldContinueOnError, newContinueOnError, !oldContinueOnErrorESet));
    }

    /**
     * {@inheritDoc}
     */
    public void unsetContinueOnError() {
        boolean oldContinueOnError = (ALL_FLAGS & CONTINUE_ON_ERROR_EFLAG) != 0;
        boolean oldContinueOnErrorESet = (ALL_FLAGS & CONTINUE_ON_ERROR_ESETFLAG) != 0;
        // The default is false, so unset clears the value bit as well as the set bit, the reverse
        // of what unsetBackgroundScanOnlyIfChanges does with its value bit.
        ALL_FLAGS &= ~CONTINUE_ON_ERROR_EFLAG;
        ALL_FLAGS &= ~CONTINUE_ON_ERROR_ESETFLAG;
        if (this.eNotificationRequired())
            this.eNotify(new ENotificationImpl(this, Notification.UNSET, CONTINUE_ON_ERROR_EOFFSET_CORRECTION, oldContinueOnError, CONTINUE_ON_ERROR_EDEFAULT, oldContinueOnErrorESet));
    }

    /**
     * {@inheritDoc}
     */
    public boolean isSetContinueOnError() {
        if ((ALL_FLAGS & CONTINUE_ON_ERROR_ESETFLAG) != 0)
            return true;
        return false;
    }

    /**
     * {@inheritDoc}
     */
    public long getMaxWaitTimeToScan() {
        // Returns 600, MAX_WAIT_TIME_TO_SCAN_EDEFAULT, until a value is set, and again after an
        // unset.
        return maxWaitTimeToScan;
    }

    /**
     * {@inheritDoc}
     */
    public void setMaxWaitTimeToScan(long newMaxWaitTimeToScan) {
        long oldMaxWaitTimeToScan = maxWaitTimeToScan;
        // Stored without a range check, like the delay interval.
        maxWaitTimeToScan = newMaxWaitTimeToScan;
        boolean oldMaxWaitTimeToScanESet = (ALL_FLAGS & MAX_WAIT_TIME_TO_SCAN_ESETFLAG) != 0;
        ALL_FLAGS |= MAX_WAIT_TIME_TO_SCAN_ESETFLAG;
        if (this.eNotificationRequired())
            this.eNotify(new ENotificationImpl(this, Notification.SET, MAX_WAIT_TIME_TO_SCAN_EOFFSET_CORRECTION, oldMaxWaitTimeToScan, maxWaitTimeToScan,
                !oldMaxWaitTimeToScanESet));
    }

    /**
     * {@inheritDoc}
     */
    public void unsetMaxWaitTimeToScan() {
        long oldMaxWaitTimeToScan = maxWaitTimeToScan;
        boolean oldMaxWaitTimeToScanESet = (ALL_FLAGS & MAX_WAIT_TIME_TO_SCAN_ESETFLAG) != 0;
        // Restores 600 and clears set bit 1 << 11, so isSetMaxWaitTimeToScan becomes false.
        maxWaitTimeToScan = MAX_WAIT_TIME_TO_SCAN_EDEFAULT;
        ALL_FLAGS &= ~MAX_WAIT_TIME_TO_SCAN_ESETFLAG;
        if (this.eNotificationRequired())
            this.eNotify(new ENotificationImpl(this, Notification.UNSET, MAX_WAIT_TIME_TO_SCAN_EOFFSET_CORRECTION, oldMaxWaitTimeToScan, MAX_WAIT_TIME_TO_SCAN_EDEFAULT,
                oldMaxWaitTimeToScanESet));
    }

    /**
     * {@inheritDoc}
     */
    public boolean isSetMaxWaitTimeToScan() {
        if ((ALL_FLAGS & MAX_WAIT_TIME_TO_SCAN_ESETFLAG) != 0)
            return true;
        return false;
    }

    /**
     * {@inheritDoc}
     */
    public Object eGet(int featureID, boolean resolve, boolean coreType) {
        // Subtracting EOFFSET_CORRECTION turns the EMF feature ID into a local index from 1 to 9
        // in declaration order; for example, if the package gives scanConfigurationId ID 5, the
        // offset is 4 and ID 9 becomes index 5, the scanConfiguration reference.
        switch (featureID - EOFFSET_CORRECTION) {
        case 1:
            return getScanConfigurationId();
        case 2:
            // With resolve true, the proxy-resolving getter runs and may replace the cached handle
            // and notify; with false, the stored handle, possibly a proxy, is returned untouched.
            if (resolve) return getStream();
            return basicGetStream();
        case 3:
            if (resolve) return getScanWorkspace();
            return basicGetScanWorkspace();
        case 4:
            if (resolve) return getSyncWorkspace();
            return basicGetSyncWorkspace();
        case 5:
            if (resolve) return getScanConfiguration();
            return basicGetScanConfiguration();
        case 6:
            // The long is boxed because eGet returns Object; a new Long object is made on each
            // call.
            return new Long(getBackgroundScanDelayInterval());
        case 7:
            // Booleans come back as the shared Boolean constants, read from their value bits.
            return isBackgroundScanOnlyIfChanges() ? Boolean.TRUE : Boolean.FALSE;
        case 8:
            return isContinueOnError() ? Boolean.TRUE : Boolean.FALSE;
        case 9:
            return new Long(getMaxWaitTimeToScan());
        }
        // Any index outside 1 to 9, including features the supertypes declare, goes to the
        // superclass's eGet.
        return super.eGet(featureID, resolve, coreType);
    }

    /**
     * {@inheritDoc}
     */
    public void eSet(int featureID, Object newValue) {
        // Values are cast to the feature's type with no checks, so a value of the wrong type
        // throws ClassCastException, and a null for indexes 6 to 9 throws NullPointerException
        // when unboxed; both happen before any setter runs, so no state changes.
        switch (featureID - EOFFSET_CORRECTION) {
        case 1:
            // Null is accepted for the identifier and for the four references and counts as a set.
            setScanConfigurationId((String) newValue);
            return;
        case 2:
            setStream((IWorkspaceHandle) newValue);
            return;
        case 3:
            setScanWorkspace((IWorkspaceHandle) newValue);
            return;
        case 4:
            setSyncWorkspace((IWorkspaceHandle) newValue);
            return;
        case 5:
            setScanConfiguration((IScanConfigurationHandle) newValue);
            return;
        case 6:
            setBackgroundScanDelayInterval(((Long) newValue).longValue());
            return;
        case 7:
            setBackgroundScanOnlyIfChanges(((Boolean) newValue).booleanValue());
            return;
        case 8:
            setContinueOnError(((Boolean) newValue).booleanValue());
            return;
        case 9:
            setMaxWaitTimeToScan(((Long) newValue).longValue());
            return;
        }
        // Features outside the local range are set by the superclass.
        super.eSet(featureID, newValue);
    }

    /**
     * {@inheritDoc}
     */
    public void eUnset(int featureID) {
        // Each case calls the typed unset, which restores the default, clears the set bit and
        // notifies.
        switch (featureID - EOFFSET_CORRECTION) {
        case 1:
            unsetScanConfigurationId();
            return;
        case 2:
            unsetStream();
            return;
        case 3:
            unsetScanWorkspace();
            return;
        case 4:
            unsetSyncWorkspace();
            return;
        case 5:
            unsetScanConfiguration();
            return;
        case 6:
            unsetBackgroundScanDelayInterval();
            return;
        case 7:
            unsetBackgroundScanOnlyIfChanges();
            return;
        case 8:
            unsetContinueOnError();
            return;
        case 9:
            unsetMaxWaitTimeToScan();
            return;
        }
        // Unset requests for features outside the local range go to the superclass.
        super.eUnset(featureID);
    }

    /**
     * {@inheritDoc}
     */
    public boolean eIsSet(int featureID) {
        // Answers from the set bits rather than by comparing values with their defaults, so it
        // reflects whether a set call has happened since construction or the last unset.
        switch (featureID - EOFFSET_CORRECTION) {
        case 1:
            return isSetScanConfigurationId();
        case 2:
            return isSetStream();
        case 3:
            return isSetScanWorkspace();
        case 4:
            return isSetSyncWorkspace();
        case 5:
            return isSetScanConfiguration();
        case 6:
            return isSetBackgroundScanDelayInterval();
        case 7:
            return isSetBackgroundScanOnlyIfChanges();
        case 8:
            return isSetContinueOnError();
        case 9:
            return isSetMaxWaitTimeToScan();
        }
        return super.eIsSet(featureID);
    }

    /**
     * {@inheritDoc}
     */
    public int eDerivedStructuralFeatureID(int baseFeatureID, Class baseClass) {
        // Returns -1 for the public interface, so none of its feature IDs map onto this class's
        // features.
        if (baseClass == IScanConfigurationInstance.class) {
            return -1;
        }
        // For the internal model interface a base ID b from offset+1 to offset+9 returns
        // EOFFSET_CORRECTION plus (b minus EOFFSET_CORRECTION), which is b itself; with an offset
        // of 4, base ID 7 returns 7, while base IDs 4 and 14 fall to default and return -1.
        if (baseClass == ScanConfigurationInstance.class) {
            switch (baseFeatureID - EOFFSET_CORRECTION) {
            case 1:
                return SCAN_CONFIGURATION_ID_EOFFSET_CORRECTION;
            case 2:
                return STREAM_EOFFSET_CORRECTION;
            case 3:
                return SCAN_WORKSPACE_EOFFSET_CORRECTION;
            case 4:
                return SYNC_WORKSPACE_EOFFSET_CORRECTION;
            case 5:
                return SCAN_CONFIGURATION_EOFFSET_CORRECTION;
            case 6:
                return BACKGROUND_SCAN_DELAY_INTERVAL_EOFFSET_CORRECTION;
            case 7:
                return BACKGROUND_SCAN_ONLY_IF_CHANGES_EOFFSET_CORRECTION;
            case 8:
                return CONTINUE_ON_ERROR_EOFFSET_CORRECTION;
            case 9:
                return MAX_WAIT_TIME_TO_SCAN_EOFFSET_CORRECTION;
            default:
                return -1;
            }
        }
        // Any other base class is left to the superclass's mapping.
        return super.eDerivedStructuralFeatureID(baseFeatureID, baseClass);
    }

    /**
     * {@inheritDoc}
     */
    public String toString() {
        // A proxy prints only the superclass text, without reading any attribute.
        if (eIsProxy())
            return super.toString();

        StringBuffer result = new StringBuffer(super.toString());
        result.append(" (scanConfigurationId: "); //$NON-NLS-1$
        // An attribute never set, or since unset, prints as <unset> even though its getter returns
        // a default; the four references are not printed at all.
        if ((ALL_FLAGS & SCAN_CONFIGURATION_ID_ESETFLAG) != 0)
            result.append(scanConfigurationId);
        else
            result.append("<unset>"); //$NON-NLS-1$
        result.append(", backgroundScanDelayInterval: "); //$NON-NLS-1$
        if ((ALL_FLAGS & BACKGROUND_SCAN_DELAY_INTERVAL_ESETFLAG) != 0)
            result.append(backgroundScanDelayInterval);
        else
            result.append("<unset>"); //$NON-NLS-1$
        result.append(", backgroundScanOnlyIfChanges: "); //$NON-NLS-1$
        // The booleans print from their value bits, as true or false.
        if ((ALL_FLAGS & BACKGROUND_SCAN_ONLY_IF_CHANGES_ESETFLAG) != 0)
            result.append((ALL_FLAGS & BACKGROUND_SCAN_ONLY_IF_CHANGES_EFLAG) != 0);
        else
            result.append("<unset>"); //$NON-NLS-1$
        result.append(", continueOnError: "); //$NON-NLS-1$
        if ((ALL_FLAGS & CONTINUE_ON_ERROR_ESETFLAG) != 0)
            result.append((ALL_FLAGS & CONTINUE_ON_ERROR_EFLAG) != 0);
        else
            result.append("<unset>"); //$NON-NLS-1$
        result.append(", maxWaitTimeToScan: "); //$NON-NLS-1$
        if ((ALL_FLAGS & MAX_WAIT_TIME_TO_SCAN_ESETFLAG) != 0)
            result.append(maxWaitTimeToScan);
        else
            result.append("<unset>"); //$NON-NLS-1$
        // The closing parenthesis matches the one opened by the first appended label.
        result.append(')');
        return result.toString();
    }

    /**
     * Computed once at class initialization as the package's feature ID for scanConfigurationId
     * minus one, so that feature maps to local index 1. Being static, it is initialized before any
     * instance exists even though it is declared last. These nine constants assume the package
     * numbers the features consecutively in this order, so changing the package order without
     * changing these sums would send reflective calls to the wrong accessor.
     */
    private static final int EOFFSET_CORRECTION = ScdPackage.Literals.SCAN_CONFIGURATION_INSTANCE.getFeatureID(ScdPackage.Literals.SCAN_CONFIGURATION_INSTANCE__SCAN_CONFIGURATION_ID) - 1;
    /**
     * Each constant below is the full EMF feature ID of one feature; it is passed as the featureID
     * of that feature's notifications and returned by eDerivedStructuralFeatureID.
     */
    private static final int SCAN_CONFIGURATION_ID_EOFFSET_CORRECTION = EOFFSET_CORRECTION + 1;
    /**
     * With an offset of 4, this is 6, the ID that stream notifications carry.
     */
    private static final int STREAM_EOFFSET_CORRECTION = EOFFSET_CORRECTION + 2;
    private static final int SCAN_WORKSPACE_EOFFSET_CORRECTION = EOFFSET_CORRECTION + 3;
    private static final int SYNC_WORKSPACE_EOFFSET_CORRECTION = EOFFSET_CORRECTION + 4;
    private static final int SCAN_CONFIGURATION_EOFFSET_CORRECTION = EOFFSET_CORRECTION + 5;
    private static final int BACKGROUND_SCAN_DELAY_INTERVAL_EOFFSET_CORRECTION = EOFFSET_CORRECTION + 6;
    private static final int BACKGROUND_SCAN_ONLY_IF_CHANGES_EOFFSET_CORRECTION = EOFFSET_CORRECTION + 7;
    private static final int CONTINUE_ON_ERROR_EOFFSET_CORRECTION = EOFFSET_CORRECTION + 8;
    /**
     * Offset plus 9 is the highest ID the local switches handle; anything above it goes to the
     * superclass.
     */
    private static final int MAX_WAIT_TIME_TO_SCAN_EOFFSET_CORRECTION = EOFFSET_CORRECTION + 9;
} //ScanConfigurationInstanceImpl
