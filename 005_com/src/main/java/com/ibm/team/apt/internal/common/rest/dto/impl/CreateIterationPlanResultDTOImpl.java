/*
 * Holds the result of creating an iteration plan as an EMF object. It adds three features to those
 * of LoadIterationPlanResultDTOImpl: a list of ConfigurationDTO plan types, a single
 * ProjectAreaItemDTO reference and a unique list of process-area strings. Each feature has a
 * getter plus unset and isSet methods. The reflective eGet, eSet, eUnset and eIsSet switch on
 * feature IDs 3, 4 and 5 to reach them and pass every other ID to the superclass. The lists are
 * created lazily on first get, while the single reference keeps its set state in a bit of the
 * inherited ALL_FLAGS word.
 */
package com.ibm.team.apt.internal.common.rest.dto.impl;

import com.ibm.team.apt.internal.common.rest.dto.ConfigurationDTO;
import com.ibm.team.apt.internal.common.rest.dto.CreateIterationPlanResultDTO;
import com.ibm.team.apt.internal.common.rest.dto.ProjectAreaItemDTO;
import com.ibm.team.apt.internal.common.rest.dto.RestPackage;

import java.util.Collection;
import java.util.List;

import org.eclipse.emf.common.notify.Notification;
import org.eclipse.emf.common.util.EList;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.InternalEObject;
import org.eclipse.emf.ecore.impl.ENotificationImpl;
import org.eclipse.emf.ecore.util.EDataTypeUniqueEList;
import org.eclipse.emf.ecore.util.EObjectResolvingEList;
import org.eclipse.emf.ecore.util.InternalEList;

public class CreateIterationPlanResultDTOImpl extends LoadIterationPlanResultDTOImpl implements CreateIterationPlanResultDTO {
    /**
     * Null until getPlanTypes first runs; the unset and isSet methods treat null as never set
     * rather than creating the list.
     */
    protected EList planTypes;

    protected ProjectAreaItemDTO projectArea;

    /**
     * Bit within the inherited ALL_FLAGS word that records whether projectArea was explicitly set,
     * so setting it to null still counts as set.
     */
    protected static final int PROJECT_AREA_ESETFLAG = 4;

    protected EList associatedProcessAreas;

    protected CreateIterationPlanResultDTOImpl() {
        super();
    }

    protected EClass eStaticClass() {
        return RestPackage.Literals.CREATE_ITERATION_PLAN_RESULT_DTO;
    }

    public List getPlanTypes() {
        if (planTypes == null) {
            // Resolving list typed to ConfigurationDTO and bound to feature ID 3, so proxy
            // contents are resolved when read and changes notify under that ID.
            planTypes = new EObjectResolvingEList.Unsettable(ConfigurationDTO.class, this, 3);
        }
        return planTypes;
    }

    public void unsetPlanTypes() {
        if (planTypes != null) ((InternalEList.Unsettable)planTypes).unset();
    }

    public boolean isSetPlanTypes() {
        return planTypes != null && ((InternalEList.Unsettable)planTypes).isSet();
    }

    public ProjectAreaItemDTO getProjectArea() {
        // Proxy resolution replaces the field in place, and a RESOLVE notification goes out only
        // when resolution produced a different object.
        if (projectArea != null && ((EObject)projectArea).eIsProxy()) {
            InternalEObject oldProjectArea = (InternalEObject)projectArea;
            projectArea = (ProjectAreaItemDTO)eResolveProxy(oldProjectArea);
            if (projectArea != oldProjectArea) {
                if (eNotificationRequired()) eNotify(new ENotificationImpl(this, Notification.RESOLVE, 4, oldProjectArea, projectArea));
            }
        }
        return projectArea;
    }

    /**
     * Returns the stored reference without resolving it, which eGet uses when called with resolve
     * false.
     */
    public ProjectAreaItemDTO basicGetProjectArea() {
        return projectArea;
    }

    public void setProjectArea(ProjectAreaItemDTO newProjectArea) {
        ProjectAreaItemDTO oldProjectArea = projectArea;
        projectArea = newProjectArea;
        // The old set state is read before the flag is raised, so the notification can report
        // whether this call turned the feature from unset to set.
        boolean oldProjectAreaESet = (ALL_FLAGS & PROJECT_AREA_ESETFLAG) != 0;
        ALL_FLAGS |= PROJECT_AREA_ESETFLAG;
        if (eNotificationRequired()) eNotify(new ENotificationImpl(this, Notification.SET, 4, oldProjectArea, projectArea, !oldProjectAreaESet));
    }

    public void unsetProjectArea() {
        ProjectAreaItemDTO oldProjectArea = projectArea;
        boolean oldProjectAreaESet = (ALL_FLAGS & PROJECT_AREA_ESETFLAG) != 0;
        projectArea = null;
        ALL_FLAGS &= ~PROJECT_AREA_ESETFLAG;
        if (eNotificationRequired()) eNotify(new ENotificationImpl(this, Notification.UNSET, 4, oldProjectArea, null, oldProjectAreaESet));
    }

    public boolean isSetProjectArea() {
        return (ALL_FLAGS & PROJECT_AREA_ESETFLAG) != 0;
    }

    public List getAssociatedProcessAreas() {
        if (associatedProcessAreas == null) {
            // Unique list of String values under feature ID 5; adding a string already present
            // leaves the list unchanged.
            associatedProcessAreas = new EDataTypeUniqueEList.Unsettable(String.class, this, 5);
        }
        return associatedProcessAreas;
    }

    public void unsetAssociatedProcessAreas() {
        if (associatedProcessAreas != null) ((InternalEList.Unsettable)associatedProcessAreas).unset();
    }

    public boolean isSetAssociatedProcessAreas() {
        return associatedProcessAreas != null && ((InternalEList.Unsettable)associatedProcessAreas).isSet();
    }

    public Object eGet(int featureID, boolean resolve, boolean coreType) {
        switch (featureID) {
            case 3:
                return getPlanTypes();
            case 4:
                if (resolve) return getProjectArea();
                return basicGetProjectArea();
            case 5:
                return getAssociatedProcessAreas();
        }
        return super.eGet(featureID, resolve, coreType);
    }

    public void eSet(int featureID, Object newValue) {
        switch (featureID) {
            case 3:
                // Replaces the list contents wholesale; newValue must be a Collection, and
                // getPlanTypes creates the list first if needed.
                getPlanTypes().clear();
                getPlanTypes().addAll((Collection)newValue);
                return;
            case 4:
                setProjectArea((ProjectAreaItemDTO)newValue);
                return;
            case 5:
                getAssociatedProcessAreas().clear();
                getAssociatedProcessAreas().addAll((Collection)newValue);
                return;
        }
        super.eSet(featureID, newValue);
    }

    public void eUnset(int featureID) {
        switch (featureID) {
            case 3:
                unsetPlanTypes();
                return;
            case 4:
                unsetProjectArea();
                return;
            case 5:
                unsetAssociatedProcessAreas();
                return;
        }
        super.eUnset(featureID);
    }

    public boolean eIsSet(int featureID) {
        switch (featureID) {
            case 3:
                return isSetPlanTypes();
            case 4:
                return isSetProjectArea();
            case 5:
                return isSetAssociatedProcessAreas();
        }
        return super.eIsSet(featureID);
    }

    public String toString() {
        if (eIsProxy()) return super.toString();
        StringBuffer result = new StringBuffer(super.toString());
        result.append(" (associatedProcessAreas: ");
        // Appends the list's own text, or null if the list was never created; planTypes and
        // projectArea are left out of this text.
        result.append(associatedProcessAreas);
        result.append(')');
        return result.toString();
    }

}
