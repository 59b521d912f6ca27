/*
 * Holds one scan configuration as an EMF model object. Its settings are two strings, three
 * workspace handle references, three booleans, a numeric wait limit, two single contained
 * children, a contained list of component entries, a last-result handle reference and an arguments
 * string. Every feature is unsettable: typed setters record the value and raise a per-feature bit
 * in the shared ALL_FLAGS int, and unsetters restore the default and clear that bit. The
 * reflective eGet, eSet, eUnset and eIsSet subtract EOFFSET_CORRECTION and dispatch on the numbers
 * 17 to 30 to those same typed accessors, so both paths share state and notifications.
 */
package com.ibm.team.enterprise.scd.internal.common.model.impl;

import com.ibm.team.enterprise.scd.common.model.IComponentEntry;
import com.ibm.team.enterprise.scd.common.model.ILastScanResultHandle;
import com.ibm.team.enterprise.scd.common.model.IScanConfiguration;
import com.ibm.team.enterprise.scd.common.model.IScanConfigurationHandle;
import com.ibm.team.enterprise.scd.common.model.IScanResultPruningPolicy;
import com.ibm.team.enterprise.scd.common.model.IScanScheduleEntry;
import com.ibm.team.enterprise.scd.internal.common.model.ScanConfiguration;
import com.ibm.team.enterprise.scd.internal.common.model.ScanConfigurationHandle;
import com.ibm.team.enterprise.scd.internal.common.model.ScdPackage;
import com.ibm.team.repository.common.model.impl.SimpleItemImpl;
import com.ibm.team.scm.common.IWorkspaceHandle;

import java.util.Collection;
import java.util.List;

import org.eclipse.emf.common.notify.Notification;
import org.eclipse.emf.common.notify.NotificationChain;
import org.eclipse.emf.common.util.EList;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.InternalEObject;
import org.eclipse.emf.ecore.impl.ENotificationImpl;
import org.eclipse.emf.ecore.util.EObjectContainmentEList;
import org.eclipse.emf.ecore.util.InternalEList;

public class ScanConfigurationImpl extends SimpleItemImpl implements ScanConfiguration {
    /**
     * A per-instance bit set shared by every feature of this class. The ESETFLAG bits (11 to 16,
     * 18, 19, 21 and 23 to 26) record whether each feature has been explicitly set or unset. The
     * three EFLAG bits (17, 20 and 22) hold the values of the boolean features themselves, which
     * is why those booleans have no fields of their own.
     */
    protected int ALL_FLAGS = 0;

    /**
     * The value restored by unsetId. An id that was never set reads as this same string while
     * isSetId reports false, so only isSetId can tell "never set" from "set to the default".
     */
    protected static final String ID_EDEFAULT = "";

    protected String id = ID_EDEFAULT;

    /**
     * 1 << 11 is 2048. setId ORs it into ALL_FLAGS, unsetId masks it out with ~2048, and that bit
     * is all isSetId and toString inspect.
     */
    protected static final int ID_ESETFLAG = 1 << 11;

    protected static final String DESCRIPTION_EDEFAULT = "";

    protected String description = DESCRIPTION_EDEFAULT;

    protected static final int DESCRIPTION_ESETFLAG = 1 << 12;

    /**
     * A contained child. setScanScheduleEntry and unsetScanScheduleEntry keep the child's
     * container link in step through eInverseAdd and eInverseRemove, so writing this field
     * directly would leave the child's container out of date.
     */
    protected IScanScheduleEntry scanScheduleEntry;

    protected static final int SCAN_SCHEDULE_ENTRY_ESETFLAG = 1 << 13;

    /**
     * A non-containment reference that may hold an unresolved proxy. getStream swaps in the
     * resolved object, while basicGetStream returns whatever is stored.
     */
    protected IWorkspaceHandle stream;

    protected static final int STREAM_ESETFLAG = 1 << 14;

    protected IWorkspaceHandle scanWorkspace;

    protected static final int SCAN_WORKSPACE_ESETFLAG = 1 << 15;

    protected IWorkspaceHandle syncWorkspace;

    protected static final int SYNC_WORKSPACE_ESETFLAG = 1 << 16;

    /**
     * The value lives in BACKGROUND_SCAN_ENABLED_EFLAG rather than in a field. The constructor
     * raises that bit so a new object reads true, matching this default.
     */
    protected static final boolean BACKGROUND_SCAN_ENABLED_EDEFAULT = true;

    protected static final int BACKGROUND_SCAN_ENABLED_EFLAG = 1 << 17;

    protected static final int BACKGROUND_SCAN_ENABLED_ESETFLAG = 1 << 18;

    /**
     * 10 * 60 evaluates to 600. unsetMaxWaitTimeToScan writes this value back, and toString prints
     * "<unset>" rather than 600 while the set bit is clear.
     */
    protected static final long MAX_WAIT_TIME_TO_SCAN_EDEFAULT = 10 * 60;

    protected long maxWaitTimeToScan = MAX_WAIT_TIME_TO_SCAN_EDEFAULT;

    protected static final int MAX_WAIT_TIME_TO_SCAN_ESETFLAG = 1 << 19;

    protected static final boolean BACKGROUND_SCAN_ONLY_IF_CHANGES_EDEFAULT = true;

    protected static final int BACKGROUND_SCAN_ONLY_IF_CHANGES_EFLAG = 1 << 20;

    protected static final int BACKGROUND_SCAN_ONLY_IF_CHANGES_ESETFLAG = 1 << 21;

    /**
     * Because this default is false, the constructor leaves CONTINUE_ON_ERROR_EFLAG clear and the
     * unsetter clears it. The two booleans that default to true are handled the opposite way.
     */
    protected static final boolean CONTINUE_ON_ERROR_EDEFAULT = false;

    protected static final int CONTINUE_ON_ERROR_EFLAG = 1 << 22;

    protected static final int CONTINUE_ON_ERROR_ESETFLAG = 1 << 23;

    /**
     * A second contained child, kept in step with its container link the same way as
     * scanScheduleEntry, under feature 27.
     */
    protected IScanResultPruningPolicy scanResultPruningPolicy;

    protected static final int SCAN_RESULT_PRUNING_POLICY_ESETFLAG = 1 << 24;

    protected ILastScanResultHandle lastBackgroundScanResult;

    protected static final int LAST_BACKGROUND_SCAN_RESULT_ESETFLAG = 1 << 25;

    /**
     * Created lazily by getComponents and null until first read. isSetComponents and
     * unsetComponents both check for null, so they work on an object whose list was never created.
     */
    protected EList components;

    /**
     * Unlike id and description, an unset scanArguments reads as null, not as an empty string.
     */
    protected static final String SCAN_ARGUMENTS_EDEFAULT = null;

    protected String scanArguments = SCAN_ARGUMENTS_EDEFAULT;

    protected static final int SCAN_ARGUMENTS_ESETFLAG = 1 << 26;

    // Shift between the local feature numbering (id = 17 ... scanArguments = 30) and the runtime feature IDs
    private static final int EOFFSET_CORRECTION = ScdPackage.Literals.SCAN_CONFIGURATION
            .getFeatureID(ScdPackage.Literals.SCAN_CONFIGURATION__ID) - 17;

    /**
     * Seeds only the value bits of the two booleans whose default is true; no set bit is touched.
     * A fresh object therefore reports every feature of this class as unset, yet
     * isBackgroundScanEnabled and isBackgroundScanOnlyIfChanges return true. For example,
     * ALL_FLAGS becomes (1 << 17) | (1 << 20) = 131072 + 1048576 = 1179648.
     */
    protected ScanConfigurationImpl() {
        super();
        ALL_FLAGS |= BACKGROUND_SCAN_ENABLED_EFLAG;
        ALL_FLAGS |= BACKGROUND_SCAN_ONLY_IF_CHANGES_EFLAG;
    }

    /**
     * Binds this implementation to the SCAN_CONFIGURATION class literal, which is also the class
     * that EOFFSET_CORRECTION is measured against.
     */
    protected EClass eStaticClass() {
        return ScdPackage.Literals.SCAN_CONFIGURATION;
    }

    @Override
    public String getId() {
        return id;
    }

    @Override
    public void setId(String newId) {
        // The old value and the old set bit are captured before the write. The notification can
        // then report the previous value and whether this call moved the feature from unset to
        // set.
        String oldId = id;
        id = newId;
        boolean oldIdESet = (ALL_FLAGS & ID_ESETFLAG) != 0;
        ALL_FLAGS |= ID_ESETFLAG;
        // A notification is only built when eNotificationRequired asks for one. The last argument
        // is true only on the first set after an unset. For example, setId("A") on a fresh object
        // passes true, and a following setId("B") passes false.
        if (eNotificationRequired())
            eNotify(new ENotificationImpl(this, Notification.SET, 17 + EOFFSET_CORRECTION, oldId, id,
                    !oldIdESet));
    }

    @Override
    public void unsetId() {
        String oldId = id;
        boolean oldIdESet = (ALL_FLAGS & ID_ESETFLAG) != 0;
        // The default is assigned and the bit cleared regardless of the prior state. Unsetting an
        // id that is already unset still sends an UNSET notification, with its set-change flag
        // false.
        id = ID_EDEFAULT;
        ALL_FLAGS &= ~ID_ESETFLAG;
        if (eNotificationRequired())
            eNotify(new ENotificationImpl(this, Notification.UNSET, 17 + EOFFSET_CORRECTION, oldId,
                    ID_EDEFAULT, oldIdESet));
    }

    @Override
    public boolean isSetId() {
        // Tests only the bit, not the value, so setId("") reports set even though the value equals
        // ID_EDEFAULT.
        if ((ALL_FLAGS & ID_ESETFLAG) != 0)
            return true;
        return false;
    }

    @Override
    public String getDescription() {
        return description;
    }

    @Override
    public void setDescription(String newDescription) {
        // Follows the same capture, write, flag and notify order as setId, under feature 18.
        String oldDescription = description;
        description = newDescription;
        boolean oldDescriptionESet = (ALL_FLAGS & DESCRIPTION_ESETFLAG) != 0;
        ALL_FLAGS |= DESCRIPTION_ESETFLAG;
        if (eNotificationRequired())
            eNotify(new ENotificationImpl(this, Notification.SET, 18 + EOFFSET_CORRECTION,
                    oldDescription, description, !oldDescriptionESet));
    }

    @Override
    public void unsetDescription() {
        String oldDescription = description;
        boolean oldDescriptionESet = (ALL_FLAGS & DESCRIPTION_ESETFLAG) != 0;
        // Mirrors unsetId under feature 18, restoring the empty-string default.
        description = DESCRIPTION_EDEFAULT;
        ALL_FLAGS &= ~DESCRIPTION_ESETFLAG;
        if (eNotificationRequired())
            eNotify(new ENotificationImpl(this, Notification.UNSET, 18 + EOFFSET_CORRECTION,
                    oldDescription, DESCRIPTION_EDEFAULT, oldDescriptionESet));
    }

    @Override
    public boolean isSetDescription() {
        if ((ALL_FLAGS & DESCRIPTION_ESETFLAG) != 0)
            return true;
        return false;
    }

    @Override
    public IScanScheduleEntry getScanScheduleEntry() {
        return scanScheduleEntry;
    }

    /**
     * Changes the field and the set bit without touching the child's container link. The SET
     * notification becomes the chain when msgs is null, or is appended to it otherwise. The chain
     * is returned undispatched, so the caller fires it after all bookkeeping.
     */
    public NotificationChain basicSetScanScheduleEntry(IScanScheduleEntry newScanScheduleEntry, NotificationChain msgs) {
        IScanScheduleEntry oldScanScheduleEntry = scanScheduleEntry;
        scanScheduleEntry = newScanScheduleEntry;
        boolean oldScanScheduleEntryESet = (ALL_FLAGS & SCAN_SCHEDULE_ENTRY_ESETFLAG) != 0;
        ALL_FLAGS |= SCAN_SCHEDULE_ENTRY_ESETFLAG;
        if (eNotificationRequired()) {
            ENotificationImpl notification = new ENotificationImpl(this, Notification.SET,
                    19 + EOFFSET_CORRECTION, oldScanScheduleEntry, newScanScheduleEntry,
                    !oldScanScheduleEntryESet);
            if (msgs == null)
                msgs = notification;
            else
                msgs.add(notification);
        }
        return msgs;
    }

    @Override
    public void setScanScheduleEntry(IScanScheduleEntry newScanScheduleEntry) {
        // Only a different object triggers inverse bookkeeping. The old child is released, the new
        // child records this object as its container, and the field is updated. A single dispatch
        // then delivers every collected notification together.
        if (newScanScheduleEntry != scanScheduleEntry) {
            NotificationChain msgs = null;
            if (scanScheduleEntry != null)
                msgs = ((InternalEObject) scanScheduleEntry).eInverseRemove(this, EOPPOSITE_FEATURE_BASE
                        - (19 + EOFFSET_CORRECTION), null, msgs);
            if (newScanScheduleEntry != null)
                msgs = ((InternalEObject) newScanScheduleEntry).eInverseAdd(this, EOPPOSITE_FEATURE_BASE
                        - (19 + EOFFSET_CORRECTION), null, msgs);
            // The local write comes after both inverse calls, so their notifications and this SET
            // share one chain.
            msgs = basicSetScanScheduleEntry(newScanScheduleEntry, msgs);
            if (msgs != null)
                msgs.dispatch();
        } else {
            // Reached when the same object is assigned again, including null onto null. No inverse
            // call is made, but the set bit is still raised and a SET with equal old and new
            // values is sent. Setting null on a never-set entry therefore makes
            // isSetScanScheduleEntry true.
            boolean oldScanScheduleEntryESet = (ALL_FLAGS & SCAN_SCHEDULE_ENTRY_ESETFLAG) != 0;
            ALL_FLAGS |= SCAN_SCHEDULE_ENTRY_ESETFLAG;
            if (eNotificationRequired())
                eNotify(new ENotificationImpl(this, Notification.SET, 19 + EOFFSET_CORRECTION, newScanScheduleEntry, newScanScheduleEntry,
                        !oldScanScheduleEntryESet));
        }
    }

    /**
     * The unset counterpart of basicSetScanScheduleEntry. It nulls the field, clears the bit, and
     * returns the UNSET notification on the chain for the caller to dispatch. eInverseRemove also
     * uses it when the child is taken away from elsewhere.
     */
    public NotificationChain basicUnsetScanScheduleEntry(NotificationChain msgs) {
        IScanScheduleEntry oldScanScheduleEntry = scanScheduleEntry;
        scanScheduleEntry = null;
        boolean oldScanScheduleEntryESet = (ALL_FLAGS & SCAN_SCHEDULE_ENTRY_ESETFLAG) != 0;
        ALL_FLAGS &= ~SCAN_SCHEDULE_ENTRY_ESETFLAG;
        if (eNotificationRequired()) {
            ENotificationImpl notification = new ENotificationImpl(this, Notification.UNSET,
                    19 + EOFFSET_CORRECTION, oldScanScheduleEntry, null,
                    oldScanScheduleEntryESet);
            if (msgs == null)
                msgs = notification;
            else
                msgs.add(notification);
        }
        return msgs;
    }

    @Override
    public void unsetScanScheduleEntry() {
        // A present child is first released through eInverseRemove. With no child, only the set
        // bit is cleared, and an UNSET with null old and new values is sent.
        if (scanScheduleEntry != null) {
            NotificationChain msgs = null;
            msgs = ((InternalEObject) scanScheduleEntry).eInverseRemove(this, EOPPOSITE_FEATURE_BASE
                    - (19 + EOFFSET_CORRECTION), null, msgs);
            msgs = basicUnsetScanScheduleEntry(msgs);
            if (msgs != null)
                msgs.dispatch();
        } else {
            boolean oldScanScheduleEntryESet = (ALL_FLAGS & SCAN_SCHEDULE_ENTRY_ESETFLAG) != 0;
            ALL_FLAGS &= ~SCAN_SCHEDULE_ENTRY_ESETFLAG;
            if (eNotificationRequired())
                eNotify(new ENotificationImpl(this, Notification.UNSET, 19 + EOFFSET_CORRECTION, null, null,
                        oldScanScheduleEntryESet));
        }
    }

    @Override
    public boolean isSetScanScheduleEntry() {
        if ((ALL_FLAGS & SCAN_SCHEDULE_ENTRY_ESETFLAG) != 0)
            return true;
        return false;
    }

    @Override
    public IWorkspaceHandle getStream() {
        // Lazy resolution: a stored proxy is replaced in place by eResolveProxy's result. RESOLVE
        // is sent only when a different object came back. If resolution returns the same proxy,
        // the field keeps it and nothing is sent.
        if (stream != null && ((EObject) stream).eIsProxy()) {
            InternalEObject oldStream = (InternalEObject) stream;
            stream = (IWorkspaceHandle) eResolveProxy(oldStream);
            if (stream != oldStream) {
                if (eNotificationRequired())
                    eNotify(new ENotificationImpl(this, Notification.RESOLVE, 20 + EOFFSET_CORRECTION,
                            oldStream, stream));
            }
        }
        return stream;
    }

    /**
     * Returns the stored value, possibly still a proxy, without resolving or notifying. eGet uses
     * it when resolve is false.
     */
    public IWorkspaceHandle basicGetStream() {
        return stream;
    }

    @Override
    public void setStream(IWorkspaceHandle newStream) {
        // A plain reference with no inverse bookkeeping. The field is overwritten and the bit
        // raised even when the new value equals the old one.
        IWorkspaceHandle oldStream = stream;
        stream = newStream;
        boolean oldStreamESet = (ALL_FLAGS & STREAM_ESETFLAG) != 0;
        ALL_FLAGS |= STREAM_ESETFLAG;
        if (eNotificationRequired())
            eNotify(new ENotificationImpl(this, Notification.SET, 20 + EOFFSET_CORRECTION, oldStream,
                    stream, !oldStreamESet));
    }

    @Override
    public void unsetStream() {
        IWorkspaceHandle oldStream = stream;
        boolean oldStreamESet = (ALL_FLAGS & STREAM_ESETFLAG) != 0;
        // There is no default constant for this reference; unsetting always stores null.
        stream = null;
        ALL_FLAGS &= ~STREAM_ESETFLAG;
        if (eNotificationRequired())
            eNotify(new ENotificationImpl(this, Notification.UNSET, 20 + EOFFSET_CORRECTION, oldStream,
                    null, oldStreamESet));
    }

    @Override
    public boolean isSetStream() {
        if ((ALL_FLAGS & STREAM_ESETFLAG) != 0)
            return true;
        return false;
    }

    @Override
    public IWorkspaceHandle getScanWorkspace() {
        // Resolves scanWorkspace lazily under feature 21, by the same rules as getStream.
        if (scanWorkspace != null && ((EObject) scanWorkspace).eIsProxy()) {
            InternalEObject oldScanWorkspace = (InternalEObject) scanWorkspace;
            scanWorkspace = (IWorkspaceHandle) eResolveProxy(oldScanWorkspace);
            if (scanWorkspace != oldScanWorkspace) {
                if (eNotificationRequired())
                    eNotify(new ENotificationImpl(this, Notification.RESOLVE, 21 + EOFFSET_CORRECTION, oldScanWorkspace, scanWorkspace));
            }
        }
        return scanWorkspace;
    }

    public IWorkspaceHandle basicGetScanWorkspace() {
        return scanWorkspace;
    }

    @Override
    public void setScanWorkspace(IWorkspaceHandle newScanWorkspace) {
        // Same write, flag and notify order as setStream, under feature 21.
        IWorkspaceHandle oldScanWorkspace = scanWorkspace;
        scanWorkspace = newScanWorkspace;
        boolean oldScanWorkspaceESet = (ALL_FLAGS & SCAN_WORKSPACE_ESETFLAG) != 0;
        ALL_FLAGS |= SCAN_WORKSPACE_ESETFLAG;
        if (eNotificationRequired())
            eNotify(new ENotificationImpl(this, Notification.SET, 21 + EOFFSET_CORRECTION, oldScanWorkspace, scanWorkspace,
                    !oldScanWorkspaceESet));
    }

    @Override
    public void unsetScanWorkspace() {
        IWorkspaceHandle oldScanWorkspace = scanWorkspace;
        boolean oldScanWorkspaceESet = (ALL_FLAGS & SCAN_WORKSPACE_ESETFLAG) != 0;
        scanWorkspace = null;
        ALL_FLAGS &= ~SCAN_WORKSPACE_ESETFLAG;
        if (eNotificationRequired())
            eNotify(new ENotificationImpl(this, Notification.UNSET, 21 + EOFFSET_CORRECTION, oldScanWorkspace, null,
                    oldScanWorkspaceESet));
    }

    @Override
    public boolean isSetScanWorkspace() {
        if ((ALL_FLAGS & SCAN_WORKSPACE_ESETFLAG) != 0)
            return true;
        return false;
    }

    @Override
    public IWorkspaceHandle getSyncWorkspace() {
        // Resolves syncWorkspace lazily under feature 22, by the same rules as getStream.
        if (syncWorkspace != null && ((EObject) syncWorkspace).eIsProxy()) {
            InternalEObject oldSyncWorkspace = (InternalEObject) syncWorkspace;
            syncWorkspace = (IWorkspaceHandle) eResolveProxy(oldSyncWorkspace);
            if (syncWorkspace != oldSyncWorkspace) {
                if (eNotificationRequired())
                    eNotify(new ENotificationImpl(this, Notification.RESOLVE, 22 + EOFFSET_CORRECTION, oldSyncWorkspace, syncWorkspace));
            }
        }
        return syncWorkspace;
    }

    public IWorkspaceHandle basicGetSyncWorkspace() {
        return syncWorkspace;
    }

    @Override
    public void setSyncWorkspace(IWorkspaceHandle newSyncWorkspace) {
        // Same write, flag and notify order as setStream, under feature 22.
        IWorkspaceHandle oldSyncWorkspace = syncWorkspace;
        syncWorkspace = newSyncWorkspace;
        boolean oldSyncWorkspaceESet = (ALL_FLAGS & SYNC_WORKSPACE_ESETFLAG) != 0;
        ALL_FLAGS |= SYNC_WORKSPACE_ESETFLAG;
        if (eNotificationRequired())
            eNotify(new ENotificationImpl(this, Notification.SET, 22 + EOFFSET_CORRECTION, oldSyncWorkspace, syncWorkspace,
                    !oldSyncWorkspaceESet));
    }

    @Override
    public void unsetSyncWorkspace() {
        IWorkspaceHandle oldSyncWorkspace = syncWorkspace;
        boolean oldSyncWorkspaceESet = (ALL_FLAGS & SYNC_WORKSPACE_ESETFLAG) != 0;
        syncWorkspace = null;
        ALL_FLAGS &= ~SYNC_WORKSPACE_ESETFLAG;
        if (eNotificationRequired())
            eNotify(new ENotificationImpl(this, Notification.UNSET, 22 + EOFFSET_CORRECTION, oldSyncWorkspace, null,
                    oldSyncWorkspaceESet));
    }

    @Override
    public boolean isSetSyncWorkspace() {
        if ((ALL_FLAGS & SYNC_WORKSPACE_ESETFLAG) != 0)
            return true;
        return false;
    }

    @Override
    public boolean isBackgroundScanEnabled() {
        // Reads the value bit 1 << 17. On a fresh object this is already set by the constructor,
        // so the result is true before any setter runs.
        if ((ALL_FLAGS & BACKGROUND_SCAN_ENABLED_EFLAG) != 0)
            return true;
        return false;
    }

    @Override
    public void setBackgroundScanEnabled(boolean newBackgroundScanEnabled) {
        // The old value is read from the bit before it is overwritten. Only then is the separate
        // set bit examined and raised, so the notification reports both the value change and the
        // set-state change.
        boolean oldBackgroundScanEnabled = (ALL_FLAGS & BACKGROUND_SCAN_ENABLED_EFLAG) != 0;
        if (newBackgroundScanEnabled)
            ALL_FLAGS |= BACKGROUND_SCAN_ENABLED_EFLAG;
        else
            ALL_FLAGS &= ~BACKGROUND_SCAN_ENABLED_EFLAG;
        boolean oldBackgroundScanEnabledESet = (ALL_FLAGS & BACKGROUND_SCAN_ENABLED_ESETFLAG) != 0;
        ALL_FLAGS |= BACKGROUND_SCAN_ENABLED_ESETFLAG;
        if (eNotificationRequired())
            eNotify(new ENotificationImpl(this, Notification.SET, 23 + EOFFSET_CORRECTION, oldBackgroundScanEnabled, newBackgroundScanEnabled,
                    !oldBackgroundScanEnabledESet));
    }

    @Override
    public void unsetBackgroundScanEnabled() {
        boolean oldBackgroundScanEnabled = (ALL_FLAGS & BACKGROUND_SCAN_ENABLED_EFLAG) != 0;
        boolean oldBackgroundScanEnabledESet = (ALL_FLAGS & BACKGROUND_SCAN_ENABLED_ESETFLAG) != 0;
        // The default is restored by raising the value bit, because the default is true, while the
        // set bit is cleared. An unset feature still reads true, so only
        // isSetBackgroundScanEnabled separates the default from an explicit true.
        ALL_FLAGS |= BACKGROUND_SCAN_ENABLED_EFLAG;
        ALL_FLAGS &= ~BACKGROUND_SCAN_ENABLED_ESETFLAG;
        if (eNotificationRequired())
            eNotify(new ENotificationImpl(this, Notification.UNSET, 23 + EOFFSET_CORRECTION, oldBackgroundScanEnabled, true,
                    oldBackgroundScanEnabledESet));
    }

    @Override
    public boolean isSetBackgroundScanEnabled() {
        if ((ALL_FLAGS & BACKGROUND_SCAN_ENABLED_ESETFLAG) != 0)
            return true;
        return false;
    }

    @Override
    public long getMaxWaitTimeToScan() {
        return maxWaitTimeToScan;
    }

    @Override
    public void setMaxWaitTimeToScan(long newMaxWaitTimeToScan) {
        long oldMaxWaitTimeToScan = maxWaitTimeToScan;
        // No range check is applied; zero, negative or very large longs are stored exactly as
        // given.
        maxWaitTimeToScan = newMaxWaitTimeToScan;
        boolean oldMaxWaitTimeToScanESet = (ALL_FLAGS & MAX_WAIT_TIME_TO_SCAN_ESETFLAG) != 0;
        ALL_FLAGS |= MAX_WAIT_TIME_TO_SCAN_ESETFLAG;
        if (eNotificationRequired())
            eNotify(new ENotificationImpl(this, Notification.SET, 24 + EOFFSET_CORRECTION, oldMaxWaitTimeToScan, maxWaitTimeToScan,
                    !oldMaxWaitTimeToScanESet));
    }

    @Override
    public void unsetMaxWaitTimeToScan() {
        long oldMaxWaitTimeToScan = maxWaitTimeToScan;
        boolean oldMaxWaitTimeToScanESet = (ALL_FLAGS & MAX_WAIT_TIME_TO_SCAN_ESETFLAG) != 0;
        // Writes 600 back, so after an unset getMaxWaitTimeToScan returns 600 while
        // isSetMaxWaitTimeToScan returns false.
        maxWaitTimeToScan = MAX_WAIT_TIME_TO_SCAN_EDEFAULT;
        ALL_FLAGS &= ~MAX_WAIT_TIME_TO_SCAN_ESETFLAG;
        if (eNotificationRequired())
            eNotify(new ENotificationImpl(this, Notification.UNSET, 24 + EOFFSET_CORRECTION, oldMaxWaitTimeToScan, MAX_WAIT_TIME_TO_SCAN_EDEFAULT,
                    oldMaxWaitTimeToScanESet));
    }

    @Override
    public boolean isSetMaxWaitTimeToScan() {
        if ((ALL_FLAGS & MAX_WAIT_TIME_TO_SCAN_ESETFLAG) != 0)
            return true;
        return false;
    }

    @Override
    public boolean isBackgroundScanOnlyIfChanges() {
        if ((ALL_FLAGS & BACKGROUND_SCAN_ONLY_IF_CHANGES_EFLAG) != 0)
            return true;
        return false;
    }

    @Override
    public void setBackgroundScanOnlyIfChanges(boolean newBackgroundScanOnlyIfChanges) {
        // Value bit 1 << 20 and set bit 1 << 21, handled in the same order as
        // setBackgroundScanEnabled.
        boolean oldBackgroundScanOnlyIfChanges = (ALL_FLAGS & BACKGROUND_SCAN_ONLY_IF_CHANGES_EFLAG) != 0;
        if (newBackgroundScanOnlyIfChanges)
            ALL_FLAGS |= BACKGROUND_SCAN_ONLY_IF_CHANGES_EFLAG;
        else
            ALL_FLAGS &= ~BACKGROUND_SCAN_ONLY_IF_CHANGES_EFLAG;
        boolean oldBackgroundScanOnlyIfChangesESet = (ALL_FLAGS & BACKGROUND_SCAN_ONLY_IF_CHANGES_ESETFLAG) != 0;
        ALL_FLAGS |= BACKGROUND_SCAN_ONLY_IF_CHANGES_ESETFLAG;
        if (eNotificationRequired())
            eNotify(new ENotificationImpl(this, Notification.SET, 25 + EOFFSET_CORRECTION, oldBackgroundScanOnlyIfChanges,
                    newBackgroundScanOnlyIfChanges, !oldBackgroundScanOnlyIfChangesESet));
    }

    @Override
    public void unsetBackgroundScanOnlyIfChanges() {
        boolean oldBackgroundScanOnlyIfChanges = (ALL_FLAGS & BACKGROUND_SCAN_ONLY_IF_CHANGES_EFLAG) != 0;
        boolean oldBackgroundScanOnlyIfChangesESet = (ALL_FLAGS & BACKGROUND_SCAN_ONLY_IF_CHANGES_ESETFLAG) != 0;
        // Like unsetBackgroundScanEnabled: the value bit goes back to true and only the set bit is
        // cleared.
        ALL_FLAGS |= BACKGROUND_SCAN_ONLY_IF_CHANGES_EFLAG;
        ALL_FLAGS &= ~BACKGROUND_SCAN_ONLY_IF_CHANGES_ESETFLAG;
        if (eNotificationRequired())
            eNotify(new ENotificationImpl(this, Notification.UNSET, 25 + EOFFSET_CORRECTION, oldBackgroundScanOnlyIfChanges, true,
                    oldBackgroundScanOnlyIfChangesESet));
    }

    @Override
    public boolean isSetBackgroundScanOnlyIfChanges() {
        if ((ALL_FLAGS & BACKGROUND_SCAN_ONLY_IF_CHANGES_ESETFLAG) != 0)
            return true;
        return false;
    }

    @Override
    public boolean isContinueOnError() {
        if ((ALL_FLAGS & CONTINUE_ON_ERROR_EFLAG) != 0)
            return true;
        return false;
    }

    @Override
    public void setContinueOnError(boolean newContinueOnError) {
        // Value bit 1 << 22 and set bit 1 << 23. This boolean starts clear on a fresh object.
        boolean oldContinueOnError = (ALL_FLAGS & CONTINUE_ON_ERROR_EFLAG) != 0;
        if (newContinueOnError)
            ALL_FLAGS |= CONTINUE_ON_ERROR_EFLAG;
        else
            ALL_FLAGS &= ~CONTINUE_ON_ERROR_EFLAG;
        boolean oldContinueOnErrorESet = (ALL_FLAGS & CONTINUE_ON_ERROR_ESETFLAG) != 0;
        ALL_FLAGS |= CONTINUE_ON_ERROR_ESETFLAG;
        if (eNotificationRequired())
            eNotify(new ENotificationImpl(this, Notification.SET, 26 + EOFFSET_CORRECTION, oldContinueOnError, newContinueOnError, !oldContinueOnErrorESet));
    }

    @Override
    public void unsetContinueOnError() {
        boolean oldContinueOnError = (ALL_FLAGS & CONTINUE_ON_ERROR_EFLAG) != 0;
        boolean oldContinueOnErrorESet = (ALL_FLAGS & CONTINUE_ON_ERROR_ESETFLAG) != 0;
        // Clearing the value bit restores the false default, and clearing the set bit marks it
        // unset. Both bits end at zero, as on a fresh object.
        ALL_FLAGS &= ~CONTINUE_ON_ERROR_EFLAG;
        ALL_FLAGS &= ~CONTINUE_ON_ERROR_ESETFLAG;
        if (eNotificationRequired())
            eNotify(new ENotificationImpl(this, Notification.UNSET, 26 + EOFFSET_CORRECTION, oldContinueOnError, CONTINUE_ON_ERROR_EDEFAULT, oldContinueOnErrorESet));
    }

    @Override
    public boolean isSetContinueOnError() {
        if ((ALL_FLAGS & CONTINUE_ON_ERROR_ESETFLAG) != 0)
            return true;
        return false;
    }

    @Override
    public IScanResultPruningPolicy getScanResultPruningPolicy() {
        // No proxy resolution here. This feature is contained rather than a handle reference, so
        // eGet returns it directly.
        return scanResultPruningPolicy;
    }

    public NotificationChain basicSetScanResultPruningPolicy(IScanResultPruningPolicy newScanResultPruningPolicy,
            NotificationChain msgs) {
        // Counterpart of basicSetScanScheduleEntry for the pruning policy under feature 27: the
        // field and bit change, and the chain is returned undispatched.
        IScanResultPruningPolicy oldScanResultPruningPolicy = scanResultPruningPolicy;
        scanResultPruningPolicy = newScanResultPruningPolicy;
        boolean oldScanResultPruningPolicyESet = (ALL_FLAGS & SCAN_RESULT_PRUNING_POLICY_ESETFLAG) != 0;
        ALL_FLAGS |= SCAN_RESULT_PRUNING_POLICY_ESETFLAG;
        if (eNotificationRequired()) {
            ENotificationImpl notification = new ENotificationImpl(this, Notification.SET,
                    27 + EOFFSET_CORRECTION, oldScanResultPruningPolicy,
                    newScanResultPruningPolicy, !oldScanResultPruningPolicyESet);
            if (msgs == null)
                msgs = notification;
            else
                msgs.add(notification);
        }
        return msgs;
    }

    @Override
    public void setScanResultPruningPolicy(IScanResultPruningPolicy newScanResultPruningPolicy) {
        // Same release, claim, write and single-dispatch sequence as setScanScheduleEntry.
        // Reassigning the same object only raises the set bit and sends a touch SET.
        if (newScanResultPruningPolicy != scanResultPruningPolicy) {
            NotificationChain msgs = null;
            if (scanResultPruningPolicy != null)
                msgs = ((InternalEObject) scanResultPruningPolicy).eInverseRemove(this, EOPPOSITE_FEATURE_BASE
                        - (27 + EOFFSET_CORRECTION), null, msgs);
            if (newScanResultPruningPolicy != null)
                msgs = ((InternalEObject) newScanResultPruningPolicy).eInverseAdd(this, EOPPOSITE_FEATURE_BASE
                        - (27 + EOFFSET_CORRECTION), null, msgs);
            msgs = basicSetScanResultPruningPolicy(newScanResultPruningPolicy, msgs);
            if (msgs != null)
                msgs.dispatch();
        } else {
            boolean oldScanResultPruningPolicyESet = (ALL_FLAGS & SCAN_RESULT_PRUNING_POLICY_ESETFLAG) != 0;
            ALL_FLAGS |= SCAN_RESULT_PRUNING_POLICY_ESETFLAG;
            if (eNotificationRequired())
                eNotify(new ENotificationImpl(this, Notification.SET, 27 + EOFFSET_CORRECTION, newScanResultPruningPolicy, newScanResultPruningPolicy,
                        !oldScanResultPruningPolicyESet));
        }
    }

    public NotificationChain basicUnsetScanResultPruningPolicy(NotificationChain msgs) {
        // Clears the policy slot and its bit without calling back into the child. This lets
        // eInverseRemove use it while the child is already detaching itself.
        IScanResultPruningPolicy oldScanResultPruningPolicy = scanResultPruningPolicy;
        scanResultPruningPolicy = null;
        boolean oldScanResultPruningPolicyESet = (ALL_FLAGS & SCAN_RESULT_PRUNING_POLICY_ESETFLAG) != 0;
        ALL_FLAGS &= ~SCAN_RESULT_PRUNING_POLICY_ESETFLAG;
        if (eNotificationRequired()) {
            ENotificationImpl notification = new ENotificationImpl(this, Notification.UNSET,
                    27 + EOFFSET_CORRECTION, oldScanResultPruningPolicy, null,
                    oldScanResultPruningPolicyESet);
            if (msgs == null)
                msgs = notification;
            else
                msgs.add(notification);
        }
        return msgs;
    }

    @Override
    public void unsetScanResultPruningPolicy() {
        // A present policy is released through eInverseRemove before the slot is cleared. With no
        // policy, only the bit changes and an UNSET with null values is sent.
        if (scanResultPruningPolicy != null) {
            NotificationChain msgs = null;
            msgs = ((InternalEObject) scanResultPruningPolicy).eInverseRemove(this, EOPPOSITE_FEATURE_BASE
                    - (27 + EOFFSET_CORRECTION), null, msgs);
            msgs = basicUnsetScanResultPruningPolicy(msgs);
            if (msgs != null)
                msgs.dispatch();
        } else {
            boolean oldScanResultPruningPolicyESet = (ALL_FLAGS & SCAN_RESULT_PRUNING_POLICY_ESETFLAG) != 0;
            ALL_FLAGS &= ~SCAN_RESULT_PRUNING_POLICY_ESETFLAG;
            if (eNotificationRequired())
                eNotify(new ENotificationImpl(this, Notification.UNSET, 27 + EOFFSET_CORRECTION, null, null,
                        oldScanResultPruningPolicyESet));
        }
    }

    @Override
    public boolean isSetScanResultPruningPolicy() {
        if ((ALL_FLAGS & SCAN_RESULT_PRUNING_POLICY_ESETFLAG) != 0)
            return true;
        return false;
    }

    @Override
    public ILastScanResultHandle getLastBackgroundScanResult() {
        // Resolves the last background scan result lazily under feature 28, by the same rules as
        // getStream.
        if (lastBackgroundScanResult != null && ((EObject) lastBackgroundScanResult).eIsProxy()) {
            InternalEObject oldLastBackgroundScanResult = (InternalEObject) lastBackgroundScanResult;
            lastBackgroundScanResult = (ILastScanResultHandle) eResolveProxy(oldLastBackgroundScanResult);
            if (lastBackgroundScanResult != oldLastBackgroundScanResult) {
                if (eNotificationRequired())
                    eNotify(new ENotificationImpl(this, Notification.RESOLVE, 28 + EOFFSET_CORRECTION, oldLastBackgroundScanResult, lastBackgroundScanResult));
            }
        }
        return lastBackgroundScanResult;
    }

    public ILastScanResultHandle basicGetLastBackgroundScanResult() {
        return lastBackgroundScanResult;
    }

    @Override
    public void setLastBackgroundScanResult(ILastScanResultHandle newLastBackgroundScanResult) {
        // A plain reference like stream: no inverse bookkeeping, and the bit is raised even when
        // the value is unchanged.
        ILastScanResultHandle oldLastBackgroundScanResult = lastBackgroundScanResult;
        lastBackgroundScanResult = newLastBackgroundScanResult;
        boolean oldLastBackgroundScanResultESet = (ALL_FLAGS & LAST_BACKGROUND_SCAN_RESULT_ESETFLAG) != 0;
        ALL_FLAGS |= LAST_BACKGROUND_SCAN_RESULT_ESETFLAG;
        if (eNotificationRequired())
            eNotify(new ENotificationImpl(this, Notification.SET, 28 + EOFFSET_CORRECTION, oldLastBackgroundScanResult,
                    lastBackgroundScanResult, !oldLastBackgroundScanResultESet));
    }

    @Override
    public void unsetLastBackgroundScanResult() {
        ILastScanResultHandle oldLastBackgroundScanResult = lastBackgroundScanResult;
        boolean oldLastBackgroundScanResultESet = (ALL_FLAGS & LAST_BACKGROUND_SCAN_RESULT_ESETFLAG) != 0;
        lastBackgroundScanResult = null;
        ALL_FLAGS &= ~LAST_BACKGROUND_SCAN_RESULT_ESETFLAG;
        if (eNotificationRequired())
            eNotify(new ENotificationImpl(this, Notification.UNSET, 28 + EOFFSET_CORRECTION, oldLastBackgroundScanResult, null,
                    oldLastBackgroundScanResultESet));
    }

    @Override
    public boolean isSetLastBackgroundScanResult() {
        if ((ALL_FLAGS & LAST_BACKGROUND_SCAN_RESULT_ESETFLAG) != 0)
            return true;
        return false;
    }

    @Override
    public List getComponents() {
        // The Unsettable containment list is created on first read and typed to IComponentEntry
        // under feature 29. Entries added to it take this object as their container, and the list
        // itself tracks whether it has been set.
        if (components == null) {
            components = new EObjectContainmentEList.Unsettable(IComponentEntry.class, this,
                    29 + EOFFSET_CORRECTION);
        }
        return components;
    }

    @Override
    public void unsetComponents() {
        // Delegates to the list's own unset. If the list was never created, nothing happens and
        // isSetComponents keeps returning false.
        if (components != null)
            ((InternalEList.Unsettable) components).unset();
    }

    @Override
    public boolean isSetComponents() {
        // A list that was never created counts as unset; otherwise the answer comes from the
        // list's own set state.
        if (components != null && ((InternalEList.Unsettable) components).isSet())
            return true;
        return false;
    }

    @Override
    public String getScanArguments() {
        return scanArguments;
    }

    @Override
    public void setScanArguments(String newScanArguments) {
        String oldScanArguments = scanArguments;
        // Same write, flag and notify order as setId under feature 30, except that the default
        // being restored by unset is null.
        scanArguments = newScanArguments;
        boolean oldScanArgumentsESet = (ALL_FLAGS & SCAN_ARGUMENTS_ESETFLAG) != 0;
        ALL_FLAGS |= SCAN_ARGUMENTS_ESETFLAG;
        if (eNotificationRequired())
            eNotify(new ENotificationImpl(this, Notification.SET, 30 + EOFFSET_CORRECTION, oldScanArguments, scanArguments,
                    !oldScanArgumentsESet));
    }

    @Override
    public void unsetScanArguments() {
        String oldScanArguments = scanArguments;
        boolean oldScanArgumentsESet = (ALL_FLAGS & SCAN_ARGUMENTS_ESETFLAG) != 0;
        scanArguments = SCAN_ARGUMENTS_EDEFAULT;
        ALL_FLAGS &= ~SCAN_ARGUMENTS_ESETFLAG;
        if (eNotificationRequired())
            eNotify(new ENotificationImpl(this, Notification.UNSET, 30 + EOFFSET_CORRECTION, oldScanArguments, SCAN_ARGUMENTS_EDEFAULT,
                    oldScanArgumentsESet));
    }

    @Override
    public boolean isSetScanArguments() {
        if ((ALL_FLAGS & SCAN_ARGUMENTS_ESETFLAG) != 0)
            return true;
        return false;
    }

    @Override
    public NotificationChain eInverseRemove(InternalEObject otherEnd, int featureID, NotificationChain msgs) {
        // Called when a contained child leaves this object, with the runtime feature ID shifted
        // back before dispatch. Cases 19 and 27 clear the single slot through the basicUnset
        // methods, which do not call the child again. Case 29 removes the entry from the list
        // without a further inverse call. Any other ID goes to the superclass.
        switch (featureID - EOFFSET_CORRECTION) {
        case 19:
            return basicUnsetScanScheduleEntry(msgs);
        case 27:
            return basicUnsetScanResultPruningPolicy(msgs);
        case 29:
            return ((InternalEList) getComponents()).basicRemove(otherEnd, msgs);
        }
        return super.eInverseRemove(otherEnd, featureID, msgs);
    }

    @Override
    public Object eGet(int featureID, boolean resolve, boolean coreType) {
        // The runtime ID minus the correction selects the feature. For example, if the ID
        // feature's runtime number were 20, the correction would be 3 and runtime 26 would select
        // case 23. Booleans come back as Boolean constants and the wait limit as a new Long.
        switch (featureID - EOFFSET_CORRECTION) {
        case 17:
            return getId();
        case 18:
            return getDescription();
        case 19:
            return getScanScheduleEntry();
        case 20:
            // resolve decides whether a stored proxy is resolved through the getter or returned
            // raw through basicGet. The same choice applies to cases 21, 22 and 28.
            if (resolve)
                return getStream();
            return basicGetStream();
        case 21:
            if (resolve)
                return getScanWorkspace();
            return basicGetScanWorkspace();
        case 22:
            if (resolve)
                return getSyncWorkspace();
            return basicGetSyncWorkspace();
        case 23:
            return isBackgroundScanEnabled() ? Boolean.TRUE : Boolean.FALSE;
        case 24:
            return new Long(getMaxWaitTimeToScan());
        case 25:
            return isBackgroundScanOnlyIfChanges() ? Boolean.TRUE : Boolean.FALSE;
        case 26:
            return isContinueOnError() ? Boolean.TRUE : Boolean.FALSE;
        case 27:
            return getScanResultPruningPolicy();
        case 28:
            if (resolve)
                return getLastBackgroundScanResult();
            return basicGetLastBackgroundScanResult();
        case 29:
            return getComponents();
        case 30:
            return getScanArguments();
        }
        return super.eGet(featureID, resolve, coreType);
    }

    @Override
    public void eSet(int featureID, Object newValue) {
        // Casts newValue to each feature's type, so a value of the wrong type throws
        // ClassCastException. A null for the boolean or long features throws NullPointerException
        // on unboxing. A null for a string or reference feature is stored as a set null.
        switch (featureID - EOFFSET_CORRECTION) {
        case 17:
            setId((String) newValue);
            return;
        case 18:
            setDescription((String) newValue);
            return;
        case 19:
            setScanScheduleEntry((IScanScheduleEntry) newValue);
            return;
        case 20:
            setStream((IWorkspaceHandle) newValue);
            return;
        case 21:
            setScanWorkspace((IWorkspaceHandle) newValue);
            return;
        case 22:
            setSyncWorkspace((IWorkspaceHandle) newValue);
            return;
        case 23:
            setBackgroundScanEnabled(((Boolean) newValue).booleanValue());
            return;
        case 24:
            setMaxWaitTimeToScan(((Long) newValue).longValue());
            return;
        case 25:
            setBackgroundScanOnlyIfChanges(((Boolean) newValue).booleanValue());
            return;
        case 26:
            setContinueOnError(((Boolean) newValue).booleanValue());
            return;
        case 27:
            setScanResultPruningPolicy((IScanResultPruningPolicy) newValue);
            return;
        case 28:
            setLastBackgroundScanResult((ILastScanResultHandle) newValue);
            return;
        case 29:
            // The components list is replaced wholesale: existing entries are removed from
            // containment first, then every element of the collection is added.
            getComponents().clear();
            getComponents().addAll((Collection) newValue);
            return;
        case 30:
            setScanArguments((String) newValue);
            return;
        }
        super.eSet(featureID, newValue);
    }

    @Override
    public void eUnset(int featureID) {
        // Routes every feature to its typed unsetter. Defaults, set bits and UNSET notifications
        // therefore follow the same rules as direct calls.
        switch (featureID - EOFFSET_CORRECTION) {
        case 17:
            unsetId();
            return;
        case 18:
            unsetDescription();
            return;
        case 19:
            unsetScanScheduleEntry();
            return;
        case 20:
            unsetStream();
            return;
        case 21:
            unsetScanWorkspace();
            return;
        case 22:
            unsetSyncWorkspace();
            return;
        case 23:
            unsetBackgroundScanEnabled();
            return;
        case 24:
            unsetMaxWaitTimeToScan();
            return;
        case 25:
            unsetBackgroundScanOnlyIfChanges();
            return;
        case 26:
            unsetContinueOnError();
            return;
        case 27:
            unsetScanResultPruningPolicy();
            return;
        case 28:
            unsetLastBackgroundScanResult();
            return;
        case 29:
            unsetComponents();
            return;
        case 30:
            unsetScanArguments();
            return;
        }
        super.eUnset(featureID);
    }

    @Override
    public boolean eIsSet(int featureID) {
        // Reports the set bits or, for components, the list's set state. A feature explicitly set
        // to its default value still counts as set.
        switch (featureID - EOFFSET_CORRECTION) {
        case 17:
            return isSetId();
        case 18:
            return isSetDescription();
        case 19:
            return isSetScanScheduleEntry();
        case 20:
            return isSetStream();
        case 21:
            return isSetScanWorkspace();
        case 22:
            return isSetSyncWorkspace();
        case 23:
            return isSetBackgroundScanEnabled();
        case 24:
            return isSetMaxWaitTimeToScan();
        case 25:
            return isSetBackgroundScanOnlyIfChanges();
        case 26:
            return isSetContinueOnError();
        case 27:
            return isSetScanResultPruningPolicy();
        case 28:
            return isSetLastBackgroundScanResult();
        case 29:
            return isSetComponents();
        case 30:
            return isSetScanArguments();
        }
        return super.eIsSet(featureID);
    }

    @Override
    public int eDerivedStructuralFeatureID(int baseFeatureID, Class baseClass) {
        // Maps a feature ID declared on a supertype to this class's runtime ID. The three handle
        // and interface types declare no features here, so they yield -1.
        if (baseClass == IScanConfigurationHandle.class) {
            return -1;
        }
        if (baseClass == ScanConfigurationHandle.class) {
            return -1;
        }
        if (baseClass == IScanConfiguration.class) {
            return -1;
        }
        if (baseClass == ScanConfiguration.class) {
            // Each ID from ScanConfiguration in the range 17 to 30, after the shift, maps to
            // itself. Any other ID yields -1, and other base classes fall through to the
            // superclass.
            switch (baseFeatureID - EOFFSET_CORRECTION) {
            case 17:
                return 17 + EOFFSET_CORRECTION;
            case 18:
                return 18 + EOFFSET_CORRECTION;
            case 19:
                return 19 + EOFFSET_CORRECTION;
            case 20:
                return 20 + EOFFSET_CORRECTION;
            case 21:
                return 21 + EOFFSET_CORRECTION;
            case 22:
                return 22 + EOFFSET_CORRECTION;
            case 23:
                return 23 + EOFFSET_CORRECTION;
            case 24:
                return 24 + EOFFSET_CORRECTION;
            case 25:
                return 25 + EOFFSET_CORRECTION;
            case 26:
                return 26 + EOFFSET_CORRECTION;
            case 27:
                return 27 + EOFFSET_CORRECTION;
            case 28:
                return 28 + EOFFSET_CORRECTION;
            case 29:
                return 29 + EOFFSET_CORRECTION;
            case 30:
                return 30 + EOFFSET_CORRECTION;
            default:
                return -1;
            }
        }
        return super.eDerivedStructuralFeatureID(baseFeatureID, baseClass);
    }

    @Override
    public String toString() {
        // A proxy gets only the base text, because its feature values are not loaded.
        if (eIsProxy())
            return super.toString();

        // Only scalar features are listed; references, contained children and components are
        // omitted. Each printed feature shows "<unset>" whenever its set bit is clear, even if its
        // getter returns a default. For example, a fresh object prints "backgroundScanEnabled:
        // <unset>" although isBackgroundScanEnabled returns true.
        StringBuffer result = new StringBuffer(super.toString());
        result.append(" (id: "); //$NON-NLS-1$
        if ((ALL_FLAGS & ID_ESETFLAG) != 0)
            result.append(id);
        else
            result.append("<unset>"); //$NON-NLS-1$
        result.append(", description: "); //$NON-NLS-1$
        if ((ALL_FLAGS & DESCRIPTION_ESETFLAG) != 0)
            result.append(description);
        else
            result.append("<unset>"); //$NON-NLS-1$
        result.append(", backgroundScanEnabled: "); //$NON-NLS-1$
        if ((ALL_FLAGS & BACKGROUND_SCAN_ENABLED_ESETFLAG) != 0)
            result.append((ALL_FLAGS & BACKGROUND_SCAN_ENABLED_EFLAG) != 0);
        else
            result.append("<unset>"); //$NON-NLS-1$
        result.append(", maxWaitTimeToScan: "); //$NON-NLS-1$
        if ((ALL_FLAGS & MAX_WAIT_TIME_TO_SCAN_ESETFLAG) != 0)
            result.append(maxWaitTimeToScan);
        else
            result.append("<unset>"); //$NON-NLS-1$
        result.append(", backgroundScanOnlyIfChanges: "); //$NON-NLS-1$
        if ((ALL_FLAGS & BACKGROUND_SCAN_ONLY_IF_CHANGES_ESETFLAG) != 0)
            result.append((ALL_FLAGS & BACKGROUND_SCAN_ONLY_IF_CHANGES_EFLAG) != 0);
        else
            result.append("<unset>"); //$NON-NLS-1$
        result.append(", continueOnError: "); //$NON-NLS-1$
        if ((ALL_FLAGS & CONTINUE_ON_ERROR_ESETFLAG) != 0)
            result.append((ALL_FLAGS & CONTINUE_ON_ERROR_EFLAG) != 0);
        else
            result.append("<unset>"); //$NON-NLS-1$
        result.append(", scanArguments: "); //$NON-NLS-1$
        // An explicitly set null prints as "null", while a never-set value prints "<unset>".
        if ((ALL_FLAGS & SCAN_ARGUMENTS_ESETFLAG) != 0)
            result.append(scanArguments);
        else
            result.append("<unset>"); //$NON-NLS-1$
        result.append(')');
        return result.toString();
    }
}
