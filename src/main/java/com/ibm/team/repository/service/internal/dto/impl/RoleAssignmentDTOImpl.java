package com.ibm.team.repository.service.internal.dto.impl;

import com.ibm.team.repository.service.internal.dto.DtoPackage;
import com.ibm.team.repository.service.internal.dto.RoleAssignmentDTO;
import java.util.Collection;
import java.util.List;
import org.eclipse.emf.common.notify.Notification;
import org.eclipse.emf.common.util.EList;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.impl.ENotificationImpl;
import org.eclipse.emf.ecore.impl.EObjectImpl;
import org.eclipse.emf.ecore.util.EDataTypeUniqueEList;
import org.eclipse.emf.ecore.util.InternalEList;

/**
 * The roles held by one contributor: the contributor's item id and name, and the item ids of the
 * roles.
 * Each single-valued feature keeps whether it is set in a bit of ALL_FLAGS, apart from its value.
 */
public class RoleAssignmentDTOImpl extends EObjectImpl implements RoleAssignmentDTO {

    /**
     * One bit a single-valued feature of this class: set while the feature holds a value.
     */
    protected int ALL_FLAGS = 0;

    protected RoleAssignmentDTOImpl() {
        super();
    }

    @Override
    protected EClass eStaticClass() {
        return DtoPackage.Literals.ROLE_ASSIGNMENT_DTO;
    }

    protected static final String CONTRIBUTOR_ITEM_ID_EDEFAULT = null;
    protected String contributorItemId = CONTRIBUTOR_ITEM_ID_EDEFAULT;

    protected static final int CONTRIBUTOR_ITEM_ID_ESETFLAG = 1 << 0;

    public String getContributorItemId() {
        return contributorItemId;
    }

    public void setContributorItemId(String newContributorItemId) {
        String oldContributorItemId = contributorItemId;
        contributorItemId = newContributorItemId;
        boolean oldContributorItemIdESet = (ALL_FLAGS & CONTRIBUTOR_ITEM_ID_ESETFLAG) != 0;
        ALL_FLAGS |= CONTRIBUTOR_ITEM_ID_ESETFLAG;
        if (eNotificationRequired())
            eNotify(new ENotificationImpl(this, Notification.SET, 0, oldContributorItemId, contributorItemId,
                !oldContributorItemIdESet));
    }

    public void unsetContributorItemId() {
        String oldContributorItemId = contributorItemId;
        boolean oldContributorItemIdESet = (ALL_FLAGS & CONTRIBUTOR_ITEM_ID_ESETFLAG) != 0;
        contributorItemId = CONTRIBUTOR_ITEM_ID_EDEFAULT;
        ALL_FLAGS &= ~CONTRIBUTOR_ITEM_ID_ESETFLAG;
        if (eNotificationRequired())
            eNotify(new ENotificationImpl(this, Notification.UNSET, 0, oldContributorItemId,
                CONTRIBUTOR_ITEM_ID_EDEFAULT, oldContributorItemIdESet));
    }

    public boolean isSetContributorItemId() {
        return (ALL_FLAGS & CONTRIBUTOR_ITEM_ID_ESETFLAG) != 0;
    }

    protected static final String CONTRIBUTOR_NAME_EDEFAULT = null;
    protected String contributorName = CONTRIBUTOR_NAME_EDEFAULT;

    protected static final int CONTRIBUTOR_NAME_ESETFLAG = 1 << 1;

    public String getContributorName() {
        return contributorName;
    }

    public void setContributorName(String newContributorName) {
        String oldContributorName = contributorName;
        contributorName = newContributorName;
        boolean oldContributorNameESet = (ALL_FLAGS & CONTRIBUTOR_NAME_ESETFLAG) != 0;
        ALL_FLAGS |= CONTRIBUTOR_NAME_ESETFLAG;
        if (eNotificationRequired())
            eNotify(new ENotificationImpl(this, Notification.SET, 1, oldContributorName, contributorName,
                !oldContributorNameESet));
    }

    public void unsetContributorName() {
        String oldContributorName = contributorName;
        boolean oldContributorNameESet = (ALL_FLAGS & CONTRIBUTOR_NAME_ESETFLAG) != 0;
        contributorName = CONTRIBUTOR_NAME_EDEFAULT;
        ALL_FLAGS &= ~CONTRIBUTOR_NAME_ESETFLAG;
        if (eNotificationRequired())
            eNotify(new ENotificationImpl(this, Notification.UNSET, 1, oldContributorName,
                CONTRIBUTOR_NAME_EDEFAULT, oldContributorNameESet));
    }

    public boolean isSetContributorName() {
        return (ALL_FLAGS & CONTRIBUTOR_NAME_ESETFLAG) != 0;
    }

    protected EList roleItemIds;

    public List getRoleItemIds() {
        if (roleItemIds == null) {
            roleItemIds = new EDataTypeUniqueEList.Unsettable(String.class, this, 2);
        }
        return roleItemIds;
    }

    public void unsetRoleItemIds() {
        if (roleItemIds != null) ((InternalEList.Unsettable) roleItemIds).unset();
    }

    public boolean isSetRoleItemIds() {
        return roleItemIds != null && ((InternalEList.Unsettable) roleItemIds).isSet();
    }

    @Override
    public Object eGet(int featureID, boolean resolve, boolean coreType) {
        switch (featureID) {
            case 0:
                return getContributorItemId();
            case 1:
                return getContributorName();
            case 2:
                return getRoleItemIds();
        }
        return super.eGet(featureID, resolve, coreType);
    }

    @Override
    public void eSet(int featureID, Object newValue) {
        switch (featureID) {
            case 0:
                setContributorItemId((String) newValue);
                return;
            case 1:
                setContributorName((String) newValue);
                return;
            case 2:
                getRoleItemIds().clear();
                getRoleItemIds().addAll((Collection) newValue);
                return;
        }
        super.eSet(featureID, newValue);
    }

    @Override
    public void eUnset(int featureID) {
        switch (featureID) {
            case 0:
                unsetContributorItemId();
                return;
            case 1:
                unsetContributorName();
                return;
            case 2:
                unsetRoleItemIds();
                return;
        }
        super.eUnset(featureID);
    }

    @Override
    public boolean eIsSet(int featureID) {
        switch (featureID) {
            case 0:
                return isSetContributorItemId();
            case 1:
                return isSetContributorName();
            case 2:
                return isSetRoleItemIds();
        }
        return super.eIsSet(featureID);
    }

    @Override
    public String toString() {
        if (eIsProxy())
            return super.toString();

        StringBuffer result = new StringBuffer(super.toString());
        result.append(" (contributorItemId: ");
        if ((ALL_FLAGS & CONTRIBUTOR_ITEM_ID_ESETFLAG) != 0) result.append(contributorItemId); else result.append("<unset>");
        result.append(", contributorName: ");
        if ((ALL_FLAGS & CONTRIBUTOR_NAME_ESETFLAG) != 0) result.append(contributorName); else result.append("<unset>");
        result.append(", roleItemIds: ");
        result.append(roleItemIds);
        result.append(')');
        return result.toString();
    }

}
