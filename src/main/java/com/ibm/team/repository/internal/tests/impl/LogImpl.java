/*
 * Implements the EMF model object for a log: a name, a numeric id, a primary contribution
 * reference, two contained entry lists, a list of contribution references and two maps. Every
 * feature is unsettable, so "set to the default" is told apart from "never set". The three
 * single-valued features keep that state as bits in ALL_FLAGS, while the lists and maps are built
 * on first access and track it themselves. The reflective eGet, eSet, eUnset, eIsSet and
 * eInverseRemove switches subtract EOFFSET_CORRECTION to get a local number from 20 to 27,
 * dispatch to the typed accessors, and hand any other ID to AuditableImpl.
 */
package com.ibm.team.repository.internal.tests.impl;

import com.ibm.team.repository.common.model.impl.AuditableImpl;
import com.ibm.team.repository.internal.tests.Log;
import com.ibm.team.repository.internal.tests.LogEntry;
import com.ibm.team.repository.internal.tests.LogExContributionHandle;
import com.ibm.team.repository.internal.tests.LogHandle;
import com.ibm.team.repository.internal.tests.NewLogEntryForTestingMigration;
import com.ibm.team.repository.internal.tests.TestsPackage;

import java.util.Collection;
import java.util.List;
import java.util.Map;

import org.eclipse.emf.common.notify.Notification;
import org.eclipse.emf.common.notify.NotificationChain;
import org.eclipse.emf.common.util.EList;
import org.eclipse.emf.common.util.EMap;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.EStructuralFeature;
import org.eclipse.emf.ecore.InternalEObject;
import org.eclipse.emf.ecore.impl.ENotificationImpl;
import org.eclipse.emf.ecore.util.EObjectContainmentEList;
import org.eclipse.emf.ecore.util.EObjectResolvingEList;
import org.eclipse.emf.ecore.util.EcoreEMap;
import org.eclipse.emf.ecore.util.InternalEList;

public class LogImpl extends AuditableImpl implements Log {

    private static final long serialVersionUID = 1L;

    /**
     * Holds the is-set bits for name, primaryContribution and numericId, using bits 14 to 16 (the
     * *_ESETFLAG constants below).
     */
    protected int ALL_FLAGS = 0;

    protected LogImpl() {
        super();
    }

    /**
     * Reflective lookups and notifications resolve feature IDs against the LOG metaclass returned
     * here.
     */
    protected EClass eStaticClass() {
        return TestsPackage.Literals.LOG;
    }

    /**
     * The default is the empty string, not null, so getName on a log whose name is unset returns
     * "".
     */
    protected static final String NAME_EDEFAULT = "";

    protected String name = NAME_EDEFAULT;

    public String getName() {
        return name;
    }

    public void setName(String newName) {
        String oldName = name;
        name = newName;
        // The old flag is read before the bit is set so the notification's last argument is true
        // only on the first set. For example, a first setName("") sends old "" and new "", and
        // listeners still see the change from unset to set.
        boolean oldNameESet = (ALL_FLAGS & NAME_ESETFLAG) != 0;
        ALL_FLAGS |= NAME_ESETFLAG;
        if (eNotificationRequired())
            eNotify(new ENotificationImpl(this, Notification.SET, 20 + EOFFSET_CORRECTION, oldName, name, !oldNameESet));
    }

    /**
     * The old flag is captured before the bit is cleared; the UNSET notification reports whether
     * the name was set until now.
     */
    public void unsetName() {
        String oldName = name;
        boolean oldNameESet = (ALL_FLAGS & NAME_ESETFLAG) != 0;
        name = NAME_EDEFAULT;
        ALL_FLAGS &= ~NAME_ESETFLAG;
        if (eNotificationRequired())
            eNotify(new ENotificationImpl(this, Notification.UNSET, 20 + EOFFSET_CORRECTION, oldName, NAME_EDEFAULT, oldNameESet));
    }

    /**
     * Only the flag is tested, never the value, so after setName("") this still returns true.
     */
    public boolean isSetName() {
        if ((ALL_FLAGS & NAME_ESETFLAG) != 0)
            return true;
        return false;
    }

    /**
     * 16384 is 1 << 14.
     */
    protected static final int NAME_ESETFLAG = 16384;

    protected EList logEntries = null;

    /**
     * The list is created on first access with feature ID 21 plus the correction. As a containment
     * list, adding a LogEntry makes this log its container.
     */
    public List getLogEntries() {
        if (logEntries == null) {
            logEntries = new EObjectContainmentEList.Unsettable(LogEntry.class, this, 21 + EOFFSET_CORRECTION);
        }
        return logEntries;
    }

    /**
     * A list that was never created is left alone, which matches isSetLogEntries returning false
     * for it.
     */
    public void unsetLogEntries() {
        if (logEntries != null)
            ((InternalEList.Unsettable) logEntries).unset();
    }

    public boolean isSetLogEntries() {
        if (logEntries != null)
            return ((InternalEList.Unsettable) logEntries).isSet();
        return false;
    }

    protected EList contributions = null;

    public List getContributions() {
        if (contributions == null) {
            // A resolving list holds references rather than owning them, and it resolves proxy
            // elements when they are read.
            contributions = new EObjectResolvingEList.Unsettable(LogExContributionHandle.class, this, 22 + EOFFSET_CORRECTION);
        }
        return contributions;
    }

    public void unsetContributions() {
        if (contributions != null)
            ((InternalEList.Unsettable) contributions).unset();
    }

    public boolean isSetContributions() {
        if (contributions != null)
            return ((InternalEList.Unsettable) contributions).isSet();
        return false;
    }

    protected LogExContributionHandle primaryContribution = null;

    /**
     * A proxy is replaced in the field by its resolved object. A RESOLVE notification fires only
     * when resolution yields a different object, so an unresolvable proxy stays in place without a
     * notification.
     */
    public LogExContributionHandle getPrimaryContribution() {
        if (primaryContribution != null && ((EObject) primaryContribution).eIsProxy()) {
            InternalEObject oldPrimaryContribution = (InternalEObject) primaryContribution;
            primaryContribution = (LogExContributionHandle) eResolveProxy(oldPrimaryContribution);
            if (primaryContribution != oldPrimaryContribution) {
                if (eNotificationRequired())
                    eNotify(new ENotificationImpl(this, Notification.RESOLVE, 23 + EOFFSET_CORRECTION, oldPrimaryContribution, primaryContribution));
            }
        }
        return primaryContribution;
    }

    /**
     * Returns the raw field, possibly still a proxy; eGet uses it when resolve is false.
     */
    public LogExContributionHandle basicGetPrimaryContribution() {
        return primaryContribution;
    }

    public void setPrimaryContribution(LogExContributionHandle newPrimaryContribution) {
        // Follows the same pattern as setName: the value is stored, the flag is set, and the
        // notification tells listeners whether this was the first set.
        LogExContributionHandle oldPrimaryContribution = primaryContribution;
        primaryContribution = newPrimaryContribution;
        boolean oldPrimaryContributionESet = (ALL_FLAGS & PRIMARY_CONTRIBUTION_ESETFLAG) != 0;
        ALL_FLAGS |= PRIMARY_CONTRIBUTION_ESETFLAG;
        if (eNotificationRequired())
            eNotify(new ENotificationImpl(this, Notification.SET, 23 + EOFFSET_CORRECTION, oldPrimaryContribution, primaryContribution, !oldPrimaryContributionESet));
    }

    public void unsetPrimaryContribution() {
        LogExContributionHandle oldPrimaryContribution = primaryContribution;
        boolean oldPrimaryContributionESet = (ALL_FLAGS & PRIMARY_CONTRIBUTION_ESETFLAG) != 0;
        // Unsetting clears the reference to null, which is this feature's default.
        primaryContribution = null;
        ALL_FLAGS &= ~PRIMARY_CONTRIBUTION_ESETFLAG;
        if (eNotificationRequired())
            eNotify(new ENotificationImpl(this, Notification.UNSET, 23 + EOFFSET_CORRECTION, oldPrimaryContribution, null, oldPrimaryContributionESet));
    }

    public boolean isSetPrimaryContribution() {
        if ((ALL_FLAGS & PRIMARY_CONTRIBUTION_ESETFLAG) != 0)
            return true;
        return false;
    }

    /**
     * 32768 is 1 << 15.
     */
    protected static final int PRIMARY_CONTRIBUTION_ESETFLAG = 32768;

    protected EList logEntriesForTestingMigration = null;

    public List getLogEntriesForTestingMigration() {
        if (logEntriesForTestingMigration == null) {
            // A second containment list under feature ID 24 plus the correction, holding
            // NewLogEntryForTestingMigration children.
            logEntriesForTestingMigration = new EObjectContainmentEList.Unsettable(NewLogEntryForTestingMigration.class, this, 24 + EOFFSET_CORRECTION);
        }
        return logEntriesForTestingMigration;
    }

    public void unsetLogEntriesForTestingMigration() {
        if (logEntriesForTestingMigration != null)
            ((InternalEList.Unsettable) logEntriesForTestingMigration).unset();
    }

    public boolean isSetLogEntriesForTestingMigration() {
        if (logEntriesForTestingMigration != null)
            return ((InternalEList.Unsettable) logEntriesForTestingMigration).isSet();
        return false;
    }

    protected EMap moreData = null;

    public Map getMoreData() {
        if (moreData == null) {
            // The EMap is a containment list of LogEntryDataEntryImpl entry objects. Callers get
            // its java.util.Map view, while the entry list stays reachable through
            // EMap.InternalMapView for reflective and inverse-remove use.
            moreData = new EcoreEMap.Unsettable(TestsPackage.Literals.LOG_ENTRY_DATA_ENTRY, LogEntryDataEntryImpl.class, this, 25 + EOFFSET_CORRECTION);
        }
        return moreData.map();
    }

    public void unsetMoreData() {
        if (moreData != null)
            ((InternalEList.Unsettable) moreData).unset();
    }

    public boolean isSetMoreData() {
        if (moreData != null)
            return ((InternalEList.Unsettable) moreData).isSet();
        return false;
    }

    protected EMap itemExtensions = null;

    public Map getItemExtensions() {
        if (itemExtensions == null) {
            // Built the same way as moreData, but with MultiItemExtensionEntryImpl entries under
            // feature ID 26 plus the correction.
            itemExtensions = new EcoreEMap.Unsettable(TestsPackage.Literals.MULTI_ITEM_EXTENSION_ENTRY, MultiItemExtensionEntryImpl.class, this, 26 + EOFFSET_CORRECTION);
        }
        return itemExtensions.map();
    }

    public void unsetItemExtensions() {
        if (itemExtensions != null)
            ((InternalEList.Unsettable) itemExtensions).unset();
    }

    public boolean isSetItemExtensions() {
        if (itemExtensions != null)
            return ((InternalEList.Unsettable) itemExtensions).isSet();
        return false;
    }

    /**
     * The default is null, so only isSetNumericId can tell an explicit setNumericId(null) from a
     * value that was never set.
     */
    protected static final Integer NUMERIC_ID_EDEFAULT = null;

    protected Integer numericId = NUMERIC_ID_EDEFAULT;

    public Integer getNumericId() {
        return numericId;
    }

    public void setNumericId(Integer newNumericId) {
        Integer oldNumericId = numericId;
        numericId = newNumericId;
        boolean oldNumericIdESet = (ALL_FLAGS & NUMERIC_ID_ESETFLAG) != 0;
        ALL_FLAGS |= NUMERIC_ID_ESETFLAG;
        if (eNotificationRequired())
            eNotify(new ENotificationImpl(this, Notification.SET, 27 + EOFFSET_CORRECTION, oldNumericId, numericId, !oldNumericIdESet));
    }

    public void unsetNumericId() {
        Integer oldNumericId = numericId;
        boolean oldNumericIdESet = (ALL_FLAGS & NUMERIC_ID_ESETFLAG) != 0;
        numericId = NUMERIC_ID_EDEFAULT;
        ALL_FLAGS &= ~NUMERIC_ID_ESETFLAG;
        if (eNotificationRequired())
            eNotify(new ENotificationImpl(this, Notification.UNSET, 27 + EOFFSET_CORRECTION, oldNumericId, NUMERIC_ID_EDEFAULT, oldNumericIdESet));
    }

    public boolean isSetNumericId() {
        if ((ALL_FLAGS & NUMERIC_ID_ESETFLAG) != 0)
            return true;
        return false;
    }

    /**
     * 65536 is 1 << 16.
     */
    protected static final int NUMERIC_ID_ESETFLAG = 65536;

    /**
     * Called when a contained child is detached from this object. Only the containment features
     * are handled: 21 and 24, plus 25 and 26, whose entries are removed from the EMap's underlying
     * list. The non-containment references 22 and 23 fall through to the superclass.
     */
    public NotificationChain eInverseRemove(InternalEObject otherEnd, int featureID, NotificationChain msgs) {
        switch(featureID - EOFFSET_CORRECTION) {
            case    21:
                return ((InternalEList) getLogEntries()).basicRemove(otherEnd, msgs);
            case    24:
                return ((InternalEList) getLogEntriesForTestingMigration()).basicRemove(otherEnd, msgs);
            case    25:
                return ((InternalEList) ((EMap.InternalMapView) getMoreData()).eMap()).basicRemove(otherEnd, msgs);
            case    26:
                return ((InternalEList) ((EMap.InternalMapView) getItemExtensions()).eMap()).basicRemove(otherEnd, msgs);
            default:
                return super.eInverseRemove(otherEnd, featureID, msgs);
        }
    }

    /**
     * For 23, resolve selects between proxy resolution and the raw field. For the maps, coreType
     * returns the EMap entry list instead of the java.util.Map view.
     */
    public Object eGet(int featureID, boolean resolve, boolean coreType) {
        switch(featureID - EOFFSET_CORRECTION) {
            case    20:
                return getName();
            case    21:
                return getLogEntries();
            case    22:
                return getContributions();
            case    23:
                if (resolve)
                    return getPrimaryContribution();
                return basicGetPrimaryContribution();
            case    24:
                return getLogEntriesForTestingMigration();
            case    25:
                if (coreType)
                    return ((EMap.InternalMapView) getMoreData()).eMap();
                else
                    return getMoreData();
            case    26:
                if (coreType)
                    return ((EMap.InternalMapView) getItemExtensions()).eMap();
                else
                    return getItemExtensions();
            case    27:
                return getNumericId();
            default:
                return super.eGet(featureID, resolve, coreType);
        }
    }

    /**
     * List features are replaced by clear then addAll, so newValue must be a Collection. For
     * containment lists the old children are detached before the new ones are added. Map features
     * are set through the EMap, which is cast to EStructuralFeature.Setting.
     */
    public void eSet(int featureID, Object newValue) {
        switch(featureID - EOFFSET_CORRECTION) {
            case    20:
                setName((String) newValue);
                return;
            case    21:
                getLogEntries().clear();
                getLogEntries().addAll((Collection) newValue);
                return;
            case    22:
                getContributions().clear();
                getContributions().addAll((Collection) newValue);
                return;
            case    23:
                setPrimaryContribution((LogExContributionHandle) newValue);
                return;
            case    24:
                getLogEntriesForTestingMigration().clear();
                getLogEntriesForTestingMigration().addAll((Collection) newValue);
                return;
            case    25:
                ((EStructuralFeature.Setting) ((EMap.InternalMapView) getMoreData()).eMap()).set(newValue);
                return;
            case    26:
                ((EStructuralFeature.Setting) ((EMap.InternalMapView) getItemExtensions()).eMap()).set(newValue);
                return;
            case    27:
                setNumericId((Integer) newValue);
                return;
            default:
                super.eSet(featureID, newValue);
                return;
        }
    }

    /**
     * Each case delegates to the matching unset method, so the flag bits and list set state stay
     * consistent with the typed API.
     */
    public void eUnset(int featureID) {
        switch(featureID - EOFFSET_CORRECTION) {
            case    20:
                unsetName();
                return;
            case    21:
                unsetLogEntries();
                return;
            case    22:
                unsetContributions();
                return;
            case    23:
                unsetPrimaryContribution();
                return;
            case    24:
                unsetLogEntriesForTestingMigration();
                return;
            case    25:
                unsetMoreData();
                return;
            case    26:
                unsetItemExtensions();
                return;
            case    27:
                unsetNumericId();
                return;
            default:
                super.eUnset(featureID);
                return;
        }
    }

    /**
     * Reports the unsettable state, not whether the value differs from its default.
     */
    public boolean eIsSet(int featureID) {
        switch(featureID - EOFFSET_CORRECTION) {
            case    20:
                return isSetName();
            case    21:
                return isSetLogEntries();
            case    22:
                return isSetContributions();
            case    23:
                return isSetPrimaryContribution();
            case    24:
                return isSetLogEntriesForTestingMigration();
            case    25:
                return isSetMoreData();
            case    26:
                return isSetItemExtensions();
            case    27:
                return isSetNumericId();
            default:
                return super.eIsSet(featureID);
        }
    }

    /**
     * Translates a feature ID numbered by an interface into this class's numbering. LogHandle
     * contributes none of these features, so every ID maps to -1. Log shares this class's
     * numbering, so each of 20 to 27 plus the correction maps to itself, and any other Log ID
     * gives -1.
     */
    public int eDerivedStructuralFeatureID(int baseFeatureID, Class baseClass) {
        if (baseClass == LogHandle.class) {
            switch(baseFeatureID) {
                default:
                    return -1;
            }
        }
        if (baseClass == Log.class) {
            switch(baseFeatureID - EOFFSET_CORRECTION) {
                case    20:
                    return 20 + EOFFSET_CORRECTION;
                case    21:
                    return 21 + EOFFSET_CORRECTION;
                case    22:
                    return 22 + EOFFSET_CORRECTION;
                case    23:
                    return 23 + EOFFSET_CORRECTION;
                case    24:
                    return 24 + EOFFSET_CORRECTION;
                case    25:
                    return 25 + EOFFSET_CORRECTION;
                case    26:
                    return 26 + EOFFSET_CORRECTION;
                case    27:
                    return 27 + EOFFSET_CORRECTION;
                default:
                    return -1;
            }
        }
        return super.eDerivedStructuralFeatureID(baseFeatureID, baseClass);
    }

    /**
     * Only name and numericId are shown, with "<unset>" when their flag bit is clear. A proxy
     * shows just the superclass text, since its fields are not loaded.
     */
    public String toString() {
        if (eIsProxy())
            return super.toString();
        StringBuffer result = new StringBuffer(super.toString());
        result.append(" (name: ");
        if ((ALL_FLAGS & NAME_ESETFLAG) != 0)
            result.append(name);
        else
            result.append("<unset>");
        result.append(", numericId: ");
        if ((ALL_FLAGS & NUMERIC_ID_ESETFLAG) != 0)
            result.append(numericId);
        else
            result.append("<unset>");
        result.append(')');
        return result.toString();
    }

    // Shift between the feature IDs used here (name = 20) and the real IDs in the LOG class
    private static final int EOFFSET_CORRECTION = TestsPackage.Literals.LOG.getFeatureID(TestsPackage.Literals.LOG__NAME) - 20;
}
