/*
 * Holds an optional string id and a lazily created list of references to TabReference objects, on
 * EMF's reflective object base. The id tracks its set state with a bit in ALL_FLAGS. The list
 * tracks its own set state, so unsetting it goes through the list itself. Reflective access maps
 * feature ID 0 to id and 1 to childTabs. The list is created with feature ID 1, so its change
 * notifications name the same feature.
 */
package com.ibm.team.workitem.service.process.internal.dto.model.impl;

import com.ibm.team.workitem.service.process.internal.dto.model.DtoPackage;
import com.ibm.team.workitem.service.process.internal.dto.model.Editor;
import com.ibm.team.workitem.service.process.internal.dto.model.TabReference;

import java.util.Collection;
import java.util.List;

import org.eclipse.emf.common.notify.Notification;
import org.eclipse.emf.common.util.EList;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.impl.ENotificationImpl;
import org.eclipse.emf.ecore.impl.EObjectImpl;
import org.eclipse.emf.ecore.util.EObjectResolvingEList;
import org.eclipse.emf.ecore.util.InternalEList;

public class EditorImpl extends EObjectImpl implements Editor {

    protected int ALL_FLAGS = 0;

    protected static final String ID_EDEFAULT = null;

    protected String id = ID_EDEFAULT;

    protected static final int ID_ESETFLAG = 1 << 0;

    /**
     * Stays null until getChildTabs is first called, so a fresh object allocates no list. The
     * unset and isSet methods check for null instead of forcing creation.
     */
    protected EList childTabs;

    protected EditorImpl() {
        super();
    }

    protected EClass eStaticClass() {
        return DtoPackage.Literals.EDITOR;
    }

    public String getId() {
        return id;
    }

    public void setId(String newId) {
        String oldId = id;
        id = newId;
        boolean oldIdESet = (ALL_FLAGS & ID_ESETFLAG) != 0;
        ALL_FLAGS |= ID_ESETFLAG;
        if (eNotificationRequired()) eNotify(new ENotificationImpl(this, Notification.SET, 0, oldId, id, !oldIdESet));
    }

    public void unsetId() {
        String oldId = id;
        boolean oldIdESet = (ALL_FLAGS & ID_ESETFLAG) != 0;
        id = ID_EDEFAULT;
        ALL_FLAGS &= ~ID_ESETFLAG;
        if (eNotificationRequired()) eNotify(new ENotificationImpl(this, Notification.UNSET, 0, oldId, ID_EDEFAULT, oldIdESet));
    }

    public boolean isSetId() {
        if ((ALL_FLAGS & ID_ESETFLAG) != 0) return true; else return false;
    }

    public List getChildTabs() {
        if (childTabs == null) {
            // A resolving, non-containment list: added tabs are not owned by this object, and
            // proxy elements are resolved when read. The Unsettable variant records its own set
            // state, which isSetChildTabs reports.
            childTabs = new EObjectResolvingEList.Unsettable(TabReference.class, this, 1);
        }
        return childTabs;
    }

    public void unsetChildTabs() {
        // When the list was never created there is nothing to clear, and the feature already
        // counts as unset.
        if (childTabs != null) ((InternalEList.Unsettable)childTabs).unset();
    }

    public boolean isSetChildTabs() {
        if (childTabs != null) return ((InternalEList.Unsettable)childTabs).isSet(); else return false;
    }

    public Object eGet(int featureID, boolean resolve, boolean coreType) {
        switch (featureID) {
            case 0:
                return getId();
            case 1:
                return getChildTabs();
        }
        return super.eGet(featureID, resolve, coreType);
    }

    public void eSet(int featureID, Object newValue) {
        switch (featureID) {
            case 0:
                setId((String)newValue);
                return;
            case 1:
                // Replaces the whole content by clearing and then adding, so the new value must be
                // a Collection or the cast fails.
                getChildTabs().clear();
                getChildTabs().addAll((Collection)newValue);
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
                unsetChildTabs();
                return;
        }
        super.eUnset(featureID);
    }

    public boolean eIsSet(int featureID) {
        switch (featureID) {
            case 0:
                return isSetId();
            case 1:
                return isSetChildTabs();
        }
        return super.eIsSet(featureID);
    }

    public String toString() {
        if (eIsProxy()) return super.toString();
        StringBuffer result = new StringBuffer(super.toString());
        result.append(" (id: ");
        // Only id appears in the output; the childTabs list is left out.
        if ((ALL_FLAGS & ID_ESETFLAG) != 0) result.append(id); else result.append("<unset>");
        result.append(')');
        return result.toString();
    }

}
