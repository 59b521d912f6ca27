/*
 * Holds a string id and a lazily created list of file selection nodes, and tracks for each whether
 * it has been explicitly set as opposed to merely holding its default. The set state of id lives
 * in a bit of ALL_FLAGS, while the list keeps its own set state. The typed accessors do the work;
 * eGet, eSet, eUnset and eIsSet only route feature id 0 to the id methods and 1 to the list
 * methods, and hand any other id to the superclass.
 */
package com.ibm.team.scm.oslc.common.internal.dto.impl;

import com.ibm.team.scm.oslc.common.internal.dto.OslcFileAncestorDTO;
import com.ibm.team.scm.oslc.common.internal.dto.OslcFileSelectionNodeDTO;
import com.ibm.team.scm.oslc.common.internal.dto.ScmOslcDtoPackage;

import java.util.Collection;
import java.util.List;

import org.eclipse.emf.common.notify.Notification;
import org.eclipse.emf.common.util.EList;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.impl.ENotificationImpl;
import org.eclipse.emf.ecore.impl.EObjectImpl;
import org.eclipse.emf.ecore.util.EObjectResolvingEList;
import org.eclipse.emf.ecore.util.InternalEList;

/**
 * An implementation of the model object '<em><b>File Ancestor DT</b></em>'.
 * Feature ids: 0 = id, 1 = ancestor.
 */
public class OslcFileAncestorDTOImpl extends EObjectImpl implements OslcFileAncestorDTO {

    /**
     * Bit field of set states; only bit 1 (ID_ESETFLAG) is used here, so a null id that was set
     * explicitly can be told apart from one that was never set.
     */
    protected int ALL_FLAGS = 0;

    protected OslcFileAncestorDTOImpl() {
        super();
    }

    protected EClass eStaticClass() {
        return ScmOslcDtoPackage.Literals.OSLC_FILE_ANCESTOR_DTO;
    }

    protected static final String ID_EDEFAULT = null;

    protected String id = ID_EDEFAULT;

    protected static final int ID_ESETFLAG = 1;

    public String getId() {
        return id;
    }

    /**
     * Marks id as set even when newValue is null. The notification's last argument is true only on
     * the first set, when the set state itself changes.
     */
    public void setId(String newId) {
        String oldId = id;
        id = newId;
        boolean oldIdESet = (ALL_FLAGS & ID_ESETFLAG) != 0;
        ALL_FLAGS |= ID_ESETFLAG;
        if (eNotificationRequired())
            eNotify(new ENotificationImpl(this, Notification.SET, 0, oldId, id, !oldIdESet));
    }

    /**
     * Resets id to null and clears its set bit; the notification reports a set-state change only
     * if id was set beforehand.
     */
    public void unsetId() {
        String oldId = id;
        boolean oldIdESet = (ALL_FLAGS & ID_ESETFLAG) != 0;
        id = ID_EDEFAULT;
        ALL_FLAGS &= ~ID_ESETFLAG;
        if (eNotificationRequired())
            eNotify(new ENotificationImpl(this, Notification.UNSET, 0, oldId, ID_EDEFAULT, oldIdESet));
    }

    public boolean isSetId() {
        return (ALL_FLAGS & ID_ESETFLAG) != 0 ? true : false;
    }

    /**
     * Created on first call to getAncestor, so it stays null until someone reads or fills it.
     */
    protected EList ancestor;

    /**
     * Creating the list does not mark it set; its own set state changes only when the list is
     * modified or unset.
     */
    public List getAncestor() {
        if (ancestor == null) {
            ancestor = new EObjectResolvingEList.Unsettable(OslcFileSelectionNodeDTO.class, this, 1);
        }
        return ancestor;
    }

    public void unsetAncestor() {
        // A list that was never created is already unset, so there is nothing to do.
        if (ancestor != null) ((InternalEList.Unsettable)ancestor).unset();
    }

    public boolean isSetAncestor() {
        return ancestor != null && ((InternalEList.Unsettable)ancestor).isSet();
    }

    public Object eGet(int featureID, boolean resolve, boolean coreType) {
        switch (featureID) {
            case 0:
                return getId();
            case 1:
                return getAncestor();
        }
        return super.eGet(featureID, resolve, coreType);
    }

    public void eSet(int featureID, Object newValue) {
        switch (featureID) {
            case 0:
                setId((String)newValue);
                return;
            case 1:
                // Clears before adding so the call replaces the contents rather than appending;
                // newValue must be a Collection or the cast throws.
                getAncestor().clear();
                getAncestor().addAll((Collection)newValue);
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
                unsetAncestor();
                return;
        }
        super.eUnset(featureID);
    }

    public boolean eIsSet(int featureID) {
        switch (featureID) {
            case 0:
                return isSetId();
            case 1:
                return isSetAncestor();
        }
        return super.eIsSet(featureID);
    }

    public String toString() {
        if (eIsProxy()) return super.toString();

        StringBuffer result = new StringBuffer(super.toString());
        result.append(" (id: ");
        // An id that was set to null prints as null, while an unset one prints as <unset>.
        if ((ALL_FLAGS & ID_ESETFLAG) != 0) result.append(id); else result.append("<unset>");
        result.append(')');
        return result.toString();
    }

} //OslcFileAncestorDTOImpl
