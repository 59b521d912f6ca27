/*
 * Holds two optional string attributes, id and target, as an EMF object that tells a never-set
 * value apart from one explicitly set, even to null. Each setter stores the value and marks a bit
 * in ALL_FLAGS; when listeners are attached it also sends a SET notification. Each unset method
 * restores null, clears the bit and sends UNSET. The reflective eGet, eSet, eUnset and eIsSet
 * methods route feature ID 0 to id and 1 to target, the same IDs used in the notifications.
 */
package com.ibm.team.workitem.service.process.internal.dto.model.impl;

import com.ibm.team.workitem.service.process.internal.dto.model.DtoPackage;
import com.ibm.team.workitem.service.process.internal.dto.model.EditorBinding;

import org.eclipse.emf.common.notify.Notification;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.impl.ENotificationImpl;
import org.eclipse.emf.ecore.impl.EObjectImpl;

public class EditorBindingImpl extends EObjectImpl implements EditorBinding {

    /**
     * Bit field of set states, with bit 0 for id and bit 1 for target; both set gives 3, and only
     * target set gives 2.
     */
    protected int ALL_FLAGS = 0;

    protected static final String ID_EDEFAULT = null;

    protected String id = ID_EDEFAULT;

    protected static final int ID_ESETFLAG = 1 << 0;

    protected static final String TARGET_EDEFAULT = null;

    protected String target = TARGET_EDEFAULT;

    protected static final int TARGET_ESETFLAG = 1 << 1;

    /**
     * Protected, so code outside this package creates instances through the factory.
     */
    protected EditorBindingImpl() {
        super();
    }

    protected EClass eStaticClass() {
        return DtoPackage.Literals.EDITOR_BINDING;
    }

    public String getId() {
        return id;
    }

    public void setId(String newId) {
        String oldId = id;
        id = newId;
        // Read before the bit is set, so the notification can report whether this call changed the
        // set state.
        boolean oldIdESet = (ALL_FLAGS & ID_ESETFLAG) != 0;
        ALL_FLAGS |= ID_ESETFLAG;
        // The final argument is true only on the first set after an unset state; that is how
        // listeners learn the attribute became set.
        if (eNotificationRequired()) eNotify(new ENotificationImpl(this, Notification.SET, 0, oldId, id, !oldIdESet));
    }

    public void unsetId() {
        String oldId = id;
        // Captured before clearing, so the UNSET notification reports a set-state change only if
        // id had been set. Unsetting an already unset id still notifies, with that flag false.
        boolean oldIdESet = (ALL_FLAGS & ID_ESETFLAG) != 0;
        id = ID_EDEFAULT;
        ALL_FLAGS &= ~ID_ESETFLAG;
        if (eNotificationRequired()) eNotify(new ENotificationImpl(this, Notification.UNSET, 0, oldId, ID_EDEFAULT, oldIdESet));
    }

    public boolean isSetId() {
        if ((ALL_FLAGS & ID_ESETFLAG) != 0) return true; else return false;
    }

    public String getTarget() {
        return target;
    }

    public void setTarget(String newTarget) {
        String oldTarget = target;
        target = newTarget;
        boolean oldTargetESet = (ALL_FLAGS & TARGET_ESETFLAG) != 0;
        ALL_FLAGS |= TARGET_ESETFLAG;
        if (eNotificationRequired()) eNotify(new ENotificationImpl(this, Notification.SET, 1, oldTarget, target, !oldTargetESet));
    }

    public void unsetTarget() {
        String oldTarget = target;
        boolean oldTargetESet = (ALL_FLAGS & TARGET_ESETFLAG) != 0;
        target = TARGET_EDEFAULT;
        ALL_FLAGS &= ~TARGET_ESETFLAG;
        if (eNotificationRequired()) eNotify(new ENotificationImpl(this, Notification.UNSET, 1, oldTarget, TARGET_EDEFAULT, oldTargetESet));
    }

    /**
     * Depends only on the flag, so setTarget(null) makes this true even though getTarget still
     * returns null.
     */
    public boolean isSetTarget() {
        if ((ALL_FLAGS & TARGET_ESETFLAG) != 0) return true; else return false;
    }

    public Object eGet(int featureID, boolean resolve, boolean coreType) {
        switch (featureID) {
            case 0:
                return getId();
            case 1:
                return getTarget();
        }
        // IDs other than 0 and 1 are left to EObjectImpl.
        return super.eGet(featureID, resolve, coreType);
    }

    public void eSet(int featureID, Object newValue) {
        switch (featureID) {
            case 0:
                setId((String)newValue);
                return;
            case 1:
                setTarget((String)newValue);
                return;
        }
        super.eSet(featureID, newValue);
    }

    public void eUnset(int featureID) {
        switch (featureID) {
            case 0:
                unsetId();
                return;
            case 1:
                unsetTarget();
                return;
        }
        super.eUnset(featureID);
    }

    public boolean eIsSet(int featureID) {
        switch (featureID) {
            case 0:
                return isSetId();
            case 1:
                return isSetTarget();
        }
        return super.eIsSet(featureID);
    }

    public String toString() {
        if (eIsProxy()) return super.toString();
        StringBuffer result = new StringBuffer(super.toString());
        result.append(" (id: ");
        if ((ALL_FLAGS & ID_ESETFLAG) != 0) result.append(id); else result.append("<unset>");
        result.append(", target: ");
        // The flag, not the value, decides the output: a target set to null prints null, while a
        // never-set one prints <unset>.
        if ((ALL_FLAGS & TARGET_ESETFLAG) != 0) result.append(target); else result.append("<unset>");
        result.append(')');
        return result.toString();
    }

}
