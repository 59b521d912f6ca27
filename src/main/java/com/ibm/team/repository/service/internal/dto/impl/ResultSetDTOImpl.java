package com.ibm.team.repository.service.internal.dto.impl;

import com.ibm.team.repository.common.model.impl.HelperImpl;
import com.ibm.team.repository.service.internal.dto.DtoPackage;
import com.ibm.team.repository.service.internal.dto.RepoItem;
import com.ibm.team.repository.service.internal.dto.ResultSetDTO;
import java.util.Collection;
import java.util.List;
import org.eclipse.emf.common.notify.Notification;
import org.eclipse.emf.common.util.EList;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.impl.ENotificationImpl;
import org.eclipse.emf.ecore.util.EObjectResolvingEList;
import org.eclipse.emf.ecore.util.InternalEList;

/**
 * A list of repository item DTOs and their count.
 * Each single-valued feature keeps whether it is set in a bit of ALL_FLAGS, apart from its value.
 */
public class ResultSetDTOImpl extends HelperImpl implements ResultSetDTO {

    /**
     * One bit a single-valued feature of this class: set while the feature holds a value.
     */
    protected int ALL_FLAGS = 0;

    protected ResultSetDTOImpl() {
        super();
    }

    @Override
    protected EClass eStaticClass() {
        return DtoPackage.Literals.RESULT_SET_DTO;
    }

    private static final int EOFFSET_CORRECTION = DtoPackage.Literals.RESULT_SET_DTO.getFeatureID(DtoPackage.Literals.RESULT_SET_DTO__COUNT) - 1;

    protected static final int COUNT_EDEFAULT = 0;
    protected int count = COUNT_EDEFAULT;

    protected static final int COUNT_ESETFLAG = 1 << 0;

    public int getCount() {
        return count;
    }

    public void setCount(int newCount) {
        int oldCount = count;
        count = newCount;
        boolean oldCountESet = (ALL_FLAGS & COUNT_ESETFLAG) != 0;
        ALL_FLAGS |= COUNT_ESETFLAG;
        if (eNotificationRequired())
            eNotify(new ENotificationImpl(this, Notification.SET, 1 + EOFFSET_CORRECTION, oldCount, count,
                !oldCountESet));
    }

    public void unsetCount() {
        int oldCount = count;
        boolean oldCountESet = (ALL_FLAGS & COUNT_ESETFLAG) != 0;
        count = COUNT_EDEFAULT;
        ALL_FLAGS &= ~COUNT_ESETFLAG;
        if (eNotificationRequired())
            eNotify(new ENotificationImpl(this, Notification.UNSET, 1 + EOFFSET_CORRECTION, oldCount,
                COUNT_EDEFAULT, oldCountESet));
    }

    public boolean isSetCount() {
        return (ALL_FLAGS & COUNT_ESETFLAG) != 0;
    }

    protected EList elements;

    public List getElements() {
        if (elements == null) {
            elements = new EObjectResolvingEList.Unsettable(RepoItem.class, this, 2 + EOFFSET_CORRECTION);
        }
        return elements;
    }

    public void unsetElements() {
        if (elements != null) ((InternalEList.Unsettable) elements).unset();
    }

    public boolean isSetElements() {
        return elements != null && ((InternalEList.Unsettable) elements).isSet();
    }

    @Override
    public Object eGet(int featureID, boolean resolve, boolean coreType) {
        switch (featureID - EOFFSET_CORRECTION) {
            case 1:
                return Integer.valueOf(getCount());
            case 2:
                return getElements();
        }
        return super.eGet(featureID, resolve, coreType);
    }

    @Override
    public void eSet(int featureID, Object newValue) {
        switch (featureID - EOFFSET_CORRECTION) {
            case 1:
                setCount(((Integer) newValue).intValue());
                return;
            case 2:
                getElements().clear();
                getElements().addAll((Collection) newValue);
                return;
        }
        super.eSet(featureID, newValue);
    }

    @Override
    public void eUnset(int featureID) {
        switch (featureID - EOFFSET_CORRECTION) {
            case 1:
                unsetCount();
                return;
            case 2:
                unsetElements();
                return;
        }
        super.eUnset(featureID);
    }

    @Override
    public boolean eIsSet(int featureID) {
        switch (featureID - EOFFSET_CORRECTION) {
            case 1:
                return isSetCount();
            case 2:
                return isSetElements();
        }
        return super.eIsSet(featureID);
    }

    @Override
    public String toString() {
        if (eIsProxy())
            return super.toString();

        StringBuffer result = new StringBuffer(super.toString());
        result.append(" (count: ");
        if ((ALL_FLAGS & COUNT_ESETFLAG) != 0) result.append(count); else result.append("<unset>");
        result.append(')');
        return result.toString();
    }

}
