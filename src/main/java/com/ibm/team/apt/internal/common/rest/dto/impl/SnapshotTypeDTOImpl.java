/*
 * Holds an id and a name for a snapshot type on top of UIItemDTOImpl, exposed both by typed
 * accessors and by the EMF reflective methods. Each string has its own set bit in the ALL_FLAGS
 * word declared here, so a null passed to a setter still counts as set until the matching unset
 * call. Reflective calls shift the runtime feature id by EOFFSET_CORRECTION onto local numbers 7
 * and 8 and hand any other id to UIItemDTOImpl. Changes are reported as EMF notifications only
 * when eNotificationRequired says some listener wants them.
 */
package com.ibm.team.apt.internal.common.rest.dto.impl;

import com.ibm.team.apt.internal.common.rest.dto.RestPackage;
import com.ibm.team.apt.internal.common.rest.dto.SnapshotTypeDTO;
import com.ibm.team.apt.internal.common.rest.items.dto.impl.UIItemDTOImpl;

import org.eclipse.emf.common.notify.Notification;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.impl.ENotificationImpl;

public class SnapshotTypeDTOImpl extends UIItemDTOImpl implements SnapshotTypeDTO {
    protected SnapshotTypeDTOImpl() {
        super();
    }

    @Override
    protected EClass eStaticClass() {
        return RestPackage.Literals.SNAPSHOT_TYPE_DTO;
    }
    
    /**
     * Bit 7 marks id as set and bit 8 marks name as set; no other bit of this word is touched in
     * this class.
     */
    protected int ALL_FLAGS = 0;
    protected static final String ID_EDEFAULT = null;
    protected String id = ID_EDEFAULT;
    protected static final int ID_ESETFLAG = 1 << 7;
    public String getId() {
        return id;
    }
    public void setId(String newId) {
        String oldId = id;
        id = newId;
        // Read before the bit is turned on, so the notification reports true as its last argument
        // only on the first set of id.
        boolean oldIdESet = (ALL_FLAGS & ID_ESETFLAG) != 0;
        ALL_FLAGS |= ID_ESETFLAG;
        if (eNotificationRequired()) eNotify(new ENotificationImpl(this, Notification.SET, 7 + EOFFSET_CORRECTION, oldId, id, !oldIdESet));
    }
    public void unsetId() {
        String oldId = id;
        boolean oldIdESet = (ALL_FLAGS & ID_ESETFLAG) != 0;
        id = ID_EDEFAULT;
        ALL_FLAGS &= ~ID_ESETFLAG;
        if (eNotificationRequired()) eNotify(new ENotificationImpl(this, Notification.UNSET, 7 + EOFFSET_CORRECTION, oldId, ID_EDEFAULT, oldIdESet));
    }
    public boolean isSetId() {
        return (ALL_FLAGS & ID_ESETFLAG) != 0;
    }
    protected static final String NAME_EDEFAULT = null;
    protected String name = NAME_EDEFAULT;
    protected static final int NAME_ESETFLAG = 1 << 8;
    public String getName() {
        return name;
    }
    public void setName(String newName) {
        String oldName = name;
        name = newName;
        boolean oldNameESet = (ALL_FLAGS & NAME_ESETFLAG) != 0;
        ALL_FLAGS |= NAME_ESETFLAG;
        // Feature number 8 plus the offset is name's runtime id, the same id that eGet and eSet
        // accept for it.
        if (eNotificationRequired()) eNotify(new ENotificationImpl(this, Notification.SET, 8 + EOFFSET_CORRECTION, oldName, name, !oldNameESet));
    }
    public void unsetName() {
        String oldName = name;
        boolean oldNameESet = (ALL_FLAGS & NAME_ESETFLAG) != 0;
        name = NAME_EDEFAULT;
        ALL_FLAGS &= ~NAME_ESETFLAG;
        if (eNotificationRequired()) eNotify(new ENotificationImpl(this, Notification.UNSET, 8 + EOFFSET_CORRECTION, oldName, NAME_EDEFAULT, oldNameESet));
    }
    public boolean isSetName() {
        return (ALL_FLAGS & NAME_ESETFLAG) != 0;
    }
    // Shift between the local feature numbers below and the runtime feature ids of this class
    private static final int EOFFSET_CORRECTION = RestPackage.Literals.SNAPSHOT_TYPE_DTO.getFeatureID(RestPackage.Literals.SNAPSHOT_TYPE_DTO__ID) - 7;
    @Override
    public Object eGet(int featureID, boolean resolve, boolean coreType) {
        // For example, if id's runtime feature id is 12, the offset is 5, so a call with 13
        // becomes 8 and returns getName.
        switch (featureID - EOFFSET_CORRECTION) {
            case 7: return getId();
            case 8: return getName();
        }
        return super.eGet(featureID, resolve, coreType);
    }
    @Override
    public void eSet(int featureID, Object newValue) {
        switch (featureID - EOFFSET_CORRECTION) {
            // A value of any type other than String throws ClassCastException; null is accepted
            // and still marks id as set.
            case 7: setId((String)newValue); return;
            case 8: setName((String)newValue); return;
        }
        super.eSet(featureID, newValue);
    }
    @Override
    public void eUnset(int featureID) {
        switch (featureID - EOFFSET_CORRECTION) {
            case 7: unsetId(); return;
            case 8: unsetName(); return;
        }
        super.eUnset(featureID);
    }
    @Override
    public boolean eIsSet(int featureID) {
        switch (featureID - EOFFSET_CORRECTION) {
            case 7: return isSetId();
            case 8: return isSetName();
        }
        return super.eIsSet(featureID);
    }
    @Override
    public int eDerivedStructuralFeatureID(int baseFeatureID, Class baseClass) {
        // Only ids from the SnapshotTypeDTO interface are translated here; in-range ids return
        // unchanged because both numberings share the offset, and any other id yields -1.
        if (baseClass == SnapshotTypeDTO.class) {
            switch (baseFeatureID - EOFFSET_CORRECTION) {
                case 7: return 7 + EOFFSET_CORRECTION;
                case 8: return 8 + EOFFSET_CORRECTION;
                default: return -1;
            }
        }
        return super.eDerivedStructuralFeatureID(baseFeatureID, baseClass);
    }
    @Override
    public String toString() {
        if (eIsProxy()) return super.toString();
        StringBuffer result = new StringBuffer(super.toString());
        result.append(" (id: ");
        // An unset value prints as "<unset>", while a value explicitly set to null prints as
        // "null".
        if ((ALL_FLAGS & ID_ESETFLAG) != 0) result.append(id); else result.append("<unset>");
        result.append(", name: ");
        if ((ALL_FLAGS & NAME_ESETFLAG) != 0) result.append(name); else result.append("<unset>");
        result.append(')');
        return result.toString();
    }
}
