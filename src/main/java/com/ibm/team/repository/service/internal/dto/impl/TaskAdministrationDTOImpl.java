package com.ibm.team.repository.service.internal.dto.impl;

import com.ibm.team.repository.service.internal.dto.DtoPackage;
import com.ibm.team.repository.service.internal.dto.PostOutermostTransactionTaskDTO;
import com.ibm.team.repository.service.internal.dto.ScheduledTaskDTO;
import com.ibm.team.repository.service.internal.dto.TaskAdministrationDTO;
import java.util.Collection;
import java.util.List;
import org.eclipse.emf.common.util.EList;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.impl.EObjectImpl;
import org.eclipse.emf.ecore.util.EObjectResolvingEList;
import org.eclipse.emf.ecore.util.InternalEList;

/**
 * The state of the server's background tasks: the scheduled tasks and the tasks run after the
 * outermost transaction.
 * Each single-valued feature keeps whether it is set in a bit of ALL_FLAGS, apart from its value.
 */
public class TaskAdministrationDTOImpl extends EObjectImpl implements TaskAdministrationDTO {

    /**
     * One bit a single-valued feature of this class: set while the feature holds a value.
     */
    protected int ALL_FLAGS = 0;

    protected TaskAdministrationDTOImpl() {
        super();
    }

    @Override
    protected EClass eStaticClass() {
        return DtoPackage.Literals.TASK_ADMINISTRATION_DTO;
    }

    protected EList scheduledTaskDTOs;

    public List getScheduledTaskDTOs() {
        if (scheduledTaskDTOs == null) {
            scheduledTaskDTOs = new EObjectResolvingEList.Unsettable(ScheduledTaskDTO.class, this, 0);
        }
        return scheduledTaskDTOs;
    }

    public void unsetScheduledTaskDTOs() {
        if (scheduledTaskDTOs != null) ((InternalEList.Unsettable) scheduledTaskDTOs).unset();
    }

    public boolean isSetScheduledTaskDTOs() {
        return scheduledTaskDTOs != null && ((InternalEList.Unsettable) scheduledTaskDTOs).isSet();
    }

    protected EList postOutermostTransactionTaskDTOs;

    public List getPostOutermostTransactionTaskDTOs() {
        if (postOutermostTransactionTaskDTOs == null) {
            postOutermostTransactionTaskDTOs = new EObjectResolvingEList.Unsettable(PostOutermostTransactionTaskDTO.class, this, 1);
        }
        return postOutermostTransactionTaskDTOs;
    }

    public void unsetPostOutermostTransactionTaskDTOs() {
        if (postOutermostTransactionTaskDTOs != null) ((InternalEList.Unsettable) postOutermostTransactionTaskDTOs).unset();
    }

    public boolean isSetPostOutermostTransactionTaskDTOs() {
        return postOutermostTransactionTaskDTOs != null && ((InternalEList.Unsettable) postOutermostTransactionTaskDTOs).isSet();
    }

    @Override
    public Object eGet(int featureID, boolean resolve, boolean coreType) {
        switch (featureID) {
            case 0:
                return getScheduledTaskDTOs();
            case 1:
                return getPostOutermostTransactionTaskDTOs();
        }
        return super.eGet(featureID, resolve, coreType);
    }

    @Override
    public void eSet(int featureID, Object newValue) {
        switch (featureID) {
            case 0:
                getScheduledTaskDTOs().clear();
                getScheduledTaskDTOs().addAll((Collection) newValue);
                return;
            case 1:
                getPostOutermostTransactionTaskDTOs().clear();
                getPostOutermostTransactionTaskDTOs().addAll((Collection) newValue);
                return;
        }
        super.eSet(featureID, newValue);
    }

    @Override
    public void eUnset(int featureID) {
        switch (featureID) {
            case 0:
                unsetScheduledTaskDTOs();
                return;
            case 1:
                unsetPostOutermostTransactionTaskDTOs();
                return;
        }
        super.eUnset(featureID);
    }

    @Override
    public boolean eIsSet(int featureID) {
        switch (featureID) {
            case 0:
                return isSetScheduledTaskDTOs();
            case 1:
                return isSetPostOutermostTransactionTaskDTOs();
        }
        return super.eIsSet(featureID);
    }

}
