/*
 * Models a change-log patch entry as an EMF object. On top of the inherited change-log entry
 * features, it carries an optional before ETag string and two contained lists of triples,
 * additions and deletions. Typed accessors keep the ETag value together with its own set bit in
 * the inherited ALL_FLAGS word, and fire EMF notifications when listeners are attached. The
 * reflective eGet, eSet, eUnset and eIsSet methods subtract EOFFSET_CORRECTION from a feature ID,
 * handle local numbers 26 to 28 through those accessors, and pass every other ID to
 * ChangeLogEntryImpl.
 */
package com.ibm.team.rtc.trs.common.internal.trs.model.impl;

import com.ibm.team.rtc.trs.common.IChangeLogPatchEntry;
import com.ibm.team.rtc.trs.common.IChangeLogPatchEntryHandle;
import com.ibm.team.rtc.trs.common.ITriple;
import com.ibm.team.rtc.trs.common.internal.trs.model.ChangeLogPatchEntry;
import com.ibm.team.rtc.trs.common.internal.trs.model.ChangeLogPatchEntryHandle;
import com.ibm.team.rtc.trs.common.internal.trs.model.TrsPackage;

import java.util.Collection;
import java.util.List;

import org.eclipse.emf.common.notify.Notification;
import org.eclipse.emf.common.notify.NotificationChain;
import org.eclipse.emf.common.util.EList;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.InternalEObject;
import org.eclipse.emf.ecore.impl.ENotificationImpl;
import org.eclipse.emf.ecore.util.EObjectContainmentEList;
import org.eclipse.emf.ecore.util.InternalEList;

/**
 * <!-- begin-user-doc --> An implementation of the model object '
 * <em><b>Change Log Patch Entry</b></em>'. <!-- end-user-doc -->
 * <p>
 * The following features are implemented:
 * <ul>
 * <li>{@link com.ibm.team.rtc.trs.common.internal.trs.model.impl.ChangeLogPatchEntryImpl#getBeforeETag
 * <em>Before ETag</em>}</li>
 * <li>{@link com.ibm.team.rtc.trs.common.internal.trs.model.impl.ChangeLogPatchEntryImpl#getAdditions
 * <em>Additions</em>}</li>
 * <li>{@link com.ibm.team.rtc.trs.common.internal.trs.model.impl.ChangeLogPatchEntryImpl#getDeletions
 * <em>Deletions</em>}</li>
 * </ul>
 * </p>
 * 
 */
public class ChangeLogPatchEntryImpl extends ChangeLogEntryImpl implements
        ChangeLogPatchEntry {
    /**
     * The default value of the '{@link #getBeforeETag() <em>Before ETag</em>}'
     * attribute. <!-- begin-user-doc --> <!-- end-user-doc -->
     * 
     * @see #getBeforeETag()
     */
    protected static final String BEFORE_ETAG_EDEFAULT = null;

    /**
     * The cached value of the '{@link #getBeforeETag() <em>Before ETag</em>}'
     * attribute. <!-- begin-user-doc --> <!-- end-user-doc -->
     * 
     * @see #getBeforeETag()
     */
    protected String beforeETag = BEFORE_ETAG_EDEFAULT;

    /**
     * Marks whether beforeETag was explicitly set. It shares the inherited ALL_FLAGS word, so this
     * bit must stay distinct from every other bit stored there, or set states would leak between
     * features.
     */
    protected static final int BEFORE_ETAG_ESETFLAG = 1 << 19;

    /**
     * The cached value of the '{@link #getAdditions() <em>Additions</em>}'
     * reference list. <!-- begin-user-doc --> <!-- end-user-doc -->
     * 
     * @see #getAdditions()
     */
    protected EList additions;

    /**
     * The cached value of the '{@link #getDeletions() <em>Deletions</em>}'
     * reference list. <!-- begin-user-doc --> <!-- end-user-doc -->
     * 
     * @see #getDeletions()
     */
    protected EList deletions;

    // Offset between the package's feature IDs and the local numbers used below.
    private static final int EOFFSET_CORRECTION = TrsPackage.Literals.CHANGE_LOG_PATCH_ENTRY
            .getFeatureID(TrsPackage.Literals.CHANGE_LOG_PATCH_ENTRY__BEFORE_ETAG)
            - 26;

    /**
     * Protected, so only subclasses and code in this package can construct an instance.
     */
    protected ChangeLogPatchEntryImpl() {
        super();
    }

    /**
     * EOFFSET_CORRECTION is computed against this metaclass, so its feature order decides the IDs
     * that the reflective methods accept.
     */
    protected EClass eStaticClass() {
        return TrsPackage.Literals.CHANGE_LOG_PATCH_ENTRY;
    }

    public String getBeforeETag() {
        return beforeETag;
    }

    /**
     * Setting null still counts as set, so isSetBeforeETag then returns true even though the value
     * equals the default. The old set state is read before the flag is raised, so the
     * notification's last argument is true only on the first set after construction or after an
     * unset.
     */
    public void setBeforeETag(String newBeforeETag) {
        String oldBeforeETag = beforeETag;
        beforeETag = newBeforeETag;
        boolean oldBeforeETagESet = (ALL_FLAGS & BEFORE_ETAG_ESETFLAG) != 0;
        ALL_FLAGS |= BEFORE_ETAG_ESETFLAG;
        if (eNotificationRequired())
            eNotify(new ENotificationImpl(this, Notification.SET,
                    26 + EOFFSET_CORRECTION,
                    oldBeforeETag, beforeETag, !oldBeforeETagESet));
    }

    /**
     * Restores null and clears the set bit. The notification flags a set-state change only if the
     * value had been set, so unsetting an already unset ETag reports false.
     */
    public void unsetBeforeETag() {
        String oldBeforeETag = beforeETag;
        boolean oldBeforeETagESet = (ALL_FLAGS & BEFORE_ETAG_ESETFLAG) != 0;
        beforeETag = BEFORE_ETAG_EDEFAULT;
        ALL_FLAGS &= ~BEFORE_ETAG_ESETFLAG;
        if (eNotificationRequired())
            eNotify(new ENotificationImpl(this, Notification.UNSET,
                    26 + EOFFSET_CORRECTION,
                    oldBeforeETag, BEFORE_ETAG_EDEFAULT, oldBeforeETagESet));
    }

    public boolean isSetBeforeETag() {
        return (ALL_FLAGS & BEFORE_ETAG_ESETFLAG) != 0;
    }

    /**
     * Creates the list on first call, so merely reading additions allocates it. As a containment
     * list, it makes this entry the container of any triple added to it. As an unsettable list, it
     * remembers whether it was ever changed, separately from whether it is empty.
     */
    public List getAdditions() {
        if (additions == null) {
            additions = new EObjectContainmentEList.Unsettable(
                    ITriple.class, this,
                    27 + EOFFSET_CORRECTION);
        }
        return additions;
    }

    /**
     * Does nothing when the list was never created, since it is then already unset; otherwise the
     * unsettable list empties itself and drops its set state.
     */
    public void unsetAdditions() {
        if (additions != null)
            ((InternalEList.Unsettable) additions).unset();
    }

    /**
     * Checks for null first, so asking whether additions is set never allocates the list.
     */
    public boolean isSetAdditions() {
        return additions != null
                && ((InternalEList.Unsettable) additions).isSet();
    }

    /**
     * Uses the same lazy, contained and unsettable scheme as getAdditions, under local feature
     * number 28.
     */
    public List getDeletions() {
        if (deletions == null) {
            deletions = new EObjectContainmentEList.Unsettable(
                    ITriple.class, this,
                    28 + EOFFSET_CORRECTION);
        }
        return deletions;
    }

    public void unsetDeletions() {
        if (deletions != null)
            ((InternalEList.Unsettable) deletions).unset();
    }

    public boolean isSetDeletions() {
        return deletions != null
                && ((InternalEList.Unsettable) deletions).isSet();
    }

    /**
     * Called by EMF when a contained triple is detached from its other end. basicRemove takes the
     * triple out of the matching list without firing the inverse update again, and the returned
     * chain collects the pending notifications. IDs other than the two lists go to the superclass.
     */
    public NotificationChain eInverseRemove(InternalEObject otherEnd,
            int featureID, NotificationChain msgs) {
        switch (featureID - EOFFSET_CORRECTION) {
        case 27:
            return ((InternalEList) getAdditions()).basicRemove(otherEnd, msgs);
        case 28:
            return ((InternalEList) getDeletions()).basicRemove(otherEnd, msgs);
        default:
            return super.eInverseRemove(otherEnd, featureID, msgs);
        }
    }

    /**
     * Example: if the package numbered beforeETag 30, EOFFSET_CORRECTION would be 4, and an
     * incoming 31 would map to 27 and return the additions list. The resolve and coreType flags
     * matter only to inherited features.
     */
    public Object eGet(int featureID, boolean resolve, boolean coreType) {
        switch (featureID - EOFFSET_CORRECTION) {
        case 26:
            return getBeforeETag();
        case 27:
            return getAdditions();
        case 28:
            return getDeletions();
        }
        return super.eGet(featureID, resolve, coreType);
    }

    /**
     * For the two lists the new value must be a Collection. The list is cleared first, so
     * afterwards it holds exactly the given triples rather than appending to the old ones.
     */
    public void eSet(int featureID, Object newValue) {
        switch (featureID - EOFFSET_CORRECTION) {
        case 26:
            setBeforeETag((String) newValue);
            return;
        case 27:
            getAdditions().clear();
            getAdditions().addAll((Collection) newValue);
            return;
        case 28:
            getDeletions().clear();
            getDeletions().addAll((Collection) newValue);
            return;
        }
        super.eSet(featureID, newValue);
    }

    /**
     * Each case goes through the typed unset method, so set bits and notifications match what
     * direct calls produce.
     */
    public void eUnset(int featureID) {
        switch (featureID - EOFFSET_CORRECTION) {
        case 26:
            unsetBeforeETag();
            return;
        case 27:
            unsetAdditions();
            return;
        case 28:
            unsetDeletions();
            return;
        }
        super.eUnset(featureID);
    }

    public boolean eIsSet(int featureID) {
        switch (featureID - EOFFSET_CORRECTION) {
        case 26:
            return isSetBeforeETag();
        case 27:
            return isSetAdditions();
        case 28:
            return isSetDeletions();
        }
        return super.eIsSet(featureID);
    }

    /**
     * Translates a feature ID numbered for a base type into this class's numbering. The handle
     * types and IChangeLogPatchEntry contribute no features here, hence -1. ChangeLogPatchEntry
     * shares this class's numbering, so its three IDs map to themselves and any other ID maps to
     * -1.
     */
    public int eDerivedStructuralFeatureID(int baseFeatureID, Class baseClass) {
        if (baseClass == IChangeLogPatchEntryHandle.class)
            return -1;
        if (baseClass == ChangeLogPatchEntryHandle.class)
            return -1;
        if (baseClass == IChangeLogPatchEntry.class)
            return -1;
        if (baseClass == ChangeLogPatchEntry.class) {
            switch (baseFeatureID - EOFFSET_CORRECTION) {
            case 26:
                return 26 + EOFFSET_CORRECTION;
            case 27:
                return 27 + EOFFSET_CORRECTION;
            case 28:
                return 28 + EOFFSET_CORRECTION;
            default:
                return -1;
            }
        }
        return super.eDerivedStructuralFeatureID(baseFeatureID, baseClass);
    }

    /**
     * A proxy prints only the inherited text. Otherwise a suffix such as " (beforeETag: <unset>)"
     * is appended, and an ETag explicitly set to null prints as "null", not "<unset>".
     */
    public String toString() {
        if (eIsProxy())
            return super.toString();

        StringBuffer result = new StringBuffer(super.toString());
        result.append(" (beforeETag: ");
        if ((ALL_FLAGS & BEFORE_ETAG_ESETFLAG) != 0)
            result.append(beforeETag);
        else
            result.append("<unset>");
        result.append(')');
        return result.toString();
    }

} //ChangeLogPatchEntryImpl
