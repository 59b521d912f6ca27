/*
 * Abstract EMF implementation of a sharable descriptor item with six features: name, description,
 * owner, project area, process area and shared. For each feature the ALL_FLAGS int keeps an "is
 * set" bit, so an explicitly set null or false can be told apart from an unset feature. For
 * shared, ALL_FLAGS also keeps the value bit. Each setter and unsetter updates the value and the
 * bit, then fires a SET or UNSET notification when listeners need one. The reflective eGet, eSet,
 * eUnset and eIsSet subtract EOFFSET_CORRECTION from the incoming feature ID and dispatch to these
 * typed accessors. IDs outside 17 to 22 go to SimpleItemImpl. The three reference getters resolve
 * proxies lazily.
 */
package com.ibm.team.reports.common.internal.impl;

import com.ibm.team.process.common.IProcessAreaHandle;
import com.ibm.team.process.common.IProjectAreaHandle;
import com.ibm.team.reports.common.ISharableDescriptor;
import com.ibm.team.reports.common.ISharableDescriptorHandle;
import com.ibm.team.reports.common.internal.ReportsPackage;
import com.ibm.team.reports.common.internal.SharableDescriptor;
import com.ibm.team.reports.common.internal.SharableDescriptorHandle;
import com.ibm.team.repository.common.IContributorHandle;
import com.ibm.team.repository.common.model.impl.SimpleItemImpl;

import org.eclipse.emf.common.notify.Notification;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.InternalEObject;
import org.eclipse.emf.ecore.impl.ENotificationImpl;

public abstract class SharableDescriptorImpl extends SimpleItemImpl implements SharableDescriptor {
    /**
     * The flag constants below use bits 11 through 17 of this field. It starts at 0, so every
     * feature begins unset and shared begins false.
     */
    protected int ALL_FLAGS = 0;

    protected static final String NAME_EDEFAULT = null;

    protected String name = NAME_EDEFAULT;

    /**
     * 1 << 11 is 2048. setName ORs this bit in and unsetName masks it out.
     */
    protected static final int NAME_ESETFLAG = 1 << 11;

    protected static final String DESCRIPTION_EDEFAULT = null;

    protected String description = DESCRIPTION_EDEFAULT;

    protected static final int DESCRIPTION_ESETFLAG = 1 << 12;

    protected IContributorHandle owner;

    protected static final int OWNER_ESETFLAG = 1 << 13;

    protected IProjectAreaHandle projectArea;

    protected static final int PROJECT_AREA_ESETFLAG = 1 << 14;

    protected IProcessAreaHandle processArea;

    protected static final int PROCESS_AREA_ESETFLAG = 1 << 15;

    protected static final boolean SHARED_EDEFAULT = false;

    /**
     * shared has no backing field: its value lives in this bit, while SHARED_ESETFLAG separately
     * records whether it was set explicitly.
     */
    protected static final int SHARED_EFLAG = 1 << 16;

    protected static final int SHARED_ESETFLAG = 1 << 17;

    // Shifts the local feature IDs (17..22) to the IDs the package actually assigns.
    private static final int EOFFSET_CORRECTION = ReportsPackage.Literals.SHARABLE_DESCRIPTOR.getFeatureID(ReportsPackage.Literals.SHARABLE_DESCRIPTOR__NAME) - 17;

    protected SharableDescriptorImpl() {
        super();
    }

    protected EClass eStaticClass() {
        return ReportsPackage.Literals.SHARABLE_DESCRIPTOR;
    }

    public String getName() {
        return name;
    }

    /**
     * Worked example of the offset: if the package gave the name feature ID 25, EOFFSET_CORRECTION
     * would be 8, so this notification carries 17 + 8 = 25 and eGet(25) switches on 25 - 8 = 17.
     */
    public void setName(String newName) {
        String oldName = name;
        name = newName;
        // The previous set state is captured before the flag is raised. The notification's last
        // argument, !oldNameESet, then marks the event as an unset-to-set change. A notification
        // fires even when the new value equals the old one.
        boolean oldNameESet = (ALL_FLAGS & NAME_ESETFLAG) != 0;
        ALL_FLAGS |= NAME_ESETFLAG;
        if (eNotificationRequired())
            eNotify(new ENotificationImpl(this, Notification.SET, 17 + EOFFSET_CORRECTION, oldName, name, !oldNameESet));
    }

    public void unsetName() {
        String oldName = name;
        // The old set state is read before the bit is cleared, so the UNSET event reports whether
        // the feature was actually set beforehand. The value returns to the null default.
        boolean oldNameESet = (ALL_FLAGS & NAME_ESETFLAG) != 0;
        name = NAME_EDEFAULT;
        ALL_FLAGS &= ~NAME_ESETFLAG;
        if (eNotificationRequired())
            eNotify(new ENotificationImpl(this, Notification.UNSET, 17 + EOFFSET_CORRECTION, oldName, NAME_EDEFAULT, oldNameESet));
    }

    /**
     * Only the flag counts here: after setName(null) this returns true even though the value
     * equals the default.
     */
    public boolean isSetName() {
        if ((ALL_FLAGS & NAME_ESETFLAG) != 0) 
            return true;
        return false;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String newDescription) {
        String oldDescription = description;
        description = newDescription;
        boolean oldDescriptionESet = (ALL_FLAGS & DESCRIPTION_ESETFLAG) != 0;
        ALL_FLAGS |= DESCRIPTION_ESETFLAG;
        if (eNotificationRequired())
            eNotify(new ENotificationImpl(this, Notification.SET, 18 + EOFFSET_CORRECTION, oldDescription, description, !oldDescriptionESet));
    }

    public void unsetDescription() {
        String oldDescription = description;
        boolean oldDescriptionESet = (ALL_FLAGS & DESCRIPTION_ESETFLAG) != 0;
        description = DESCRIPTION_EDEFAULT;
        ALL_FLAGS &= ~DESCRIPTION_ESETFLAG;
        if (eNotificationRequired())
            eNotify(new ENotificationImpl(this, Notification.UNSET, 18 + EOFFSET_CORRECTION, oldDescription, DESCRIPTION_EDEFAULT, oldDescriptionESet));
    }

    public boolean isSetDescription() {
        if ((ALL_FLAGS & DESCRIPTION_ESETFLAG) != 0) 
            return true;
        return false;
    }

    public IContributorHandle getOwner() {
        // A stored proxy is replaced in the field by whatever eResolveProxy returns. A RESOLVE
        // event fires only if that is a different object; if resolution fails, the proxy itself is
        // returned. Resolving never touches the set flag.
        if (owner != null && ((EObject)owner).eIsProxy()) {
            InternalEObject oldOwner = (InternalEObject)owner;
            owner = (IContributorHandle)eResolveProxy(oldOwner);
            if (owner != oldOwner) {
                if (eNotificationRequired())
                    eNotify(new ENotificationImpl(this, Notification.RESOLVE, 19 + EOFFSET_CORRECTION, oldOwner, owner));
            }
        }
        return owner;
    }

    /**
     * Returns the stored reference without proxy resolution; eGet uses it when resolve is false.
     */
    public IContributorHandle basicGetOwner() {
        return owner;
    }

    public void setOwner(IContributorHandle newOwner) {
        IContributorHandle oldOwner = owner;
        owner = newOwner;
        boolean oldOwnerESet = (ALL_FLAGS & OWNER_ESETFLAG) != 0;
        ALL_FLAGS |= OWNER_ESETFLAG;
        if (eNotificationRequired())
            eNotify(new ENotificationImpl(this, Notification.SET, 19 + EOFFSET_CORRECTION, oldOwner, owner, !oldOwnerESet));
    }

    public void unsetOwner() {
        IContributorHandle oldOwner = owner;
        boolean oldOwnerESet = (ALL_FLAGS & OWNER_ESETFLAG) != 0;
        owner = null;
        ALL_FLAGS &= ~OWNER_ESETFLAG;
        if (eNotificationRequired())
            eNotify(new ENotificationImpl(this, Notification.UNSET, 19 + EOFFSET_CORRECTION, oldOwner, null, oldOwnerESet));
    }

    public boolean isSetOwner() {
        if ((ALL_FLAGS & OWNER_ESETFLAG) != 0) 
            return true;
        return false;
    }

    /**
     * Resolves proxies the same way as getOwner, but reports feature 21. The project area is 20
     * even though its accessors come later in the class.
     */
    public IProcessAreaHandle getProcessArea() {
        if (processArea != null && ((EObject)processArea).eIsProxy()) {
            InternalEObject oldProcessArea = (InternalEObject)processArea;
            processArea = (IProcessAreaHandle)eResolveProxy(oldProcessArea);
            if (processArea != oldProcessArea) {
                if (eNotificationRequired())
                    eNotify(new ENotificationImpl(this, Notification.RESOLVE, 21 + EOFFSET_CORRECTION, oldProcessArea, processArea));
            }
        }
        return processArea;
    }

    public IProcessAreaHandle basicGetProcessArea() {
        return processArea;
    }

    public void setProcessArea(IProcessAreaHandle newProcessArea) {
        IProcessAreaHandle oldProcessArea = processArea;
        processArea = newProcessArea;
        boolean oldProcessAreaESet = (ALL_FLAGS & PROCESS_AREA_ESETFLAG) != 0;
        ALL_FLAGS |= PROCESS_AREA_ESETFLAG;
        if (eNotificationRequired())
            eNotify(new ENotificationImpl(this, Notification.SET, 21 + EOFFSET_CORRECTION, oldProcessArea, processArea, !oldProcessAreaESet));
    }

    public void unsetProcessArea() {
        IProcessAreaHandle oldProcessArea = processArea;
        boolean oldProcessAreaESet = (ALL_FLAGS & PROCESS_AREA_ESETFLAG) != 0;
        processArea = null;
        ALL_FLAGS &= ~PROCESS_AREA_ESETFLAG;
        if (eNotificationRequired())
            eNotify(new ENotificationImpl(this, Notification.UNSET, 21 + EOFFSET_CORRECTION, oldProcessArea, null, oldProcessAreaESet));
    }

    public boolean isSetProcessArea() {
        if ((ALL_FLAGS & PROCESS_AREA_ESETFLAG) != 0) 
            return true;
        return false;
    }

    /**
     * Reads the value bit, so a never-set descriptor reports false, matching SHARED_EDEFAULT.
     */
    public boolean isShared() {
        if ((ALL_FLAGS & SHARED_EFLAG) != 0) 
            return true;
        return false;
    }

    public void setShared(boolean newShared) {
        // The old value comes from the bit before it is rewritten, and the notification carries
        // the old and new booleans rather than field references.
        boolean oldShared = (ALL_FLAGS & SHARED_EFLAG) != 0;
        if (newShared) ALL_FLAGS |= SHARED_EFLAG; else ALL_FLAGS &= ~SHARED_EFLAG;
        boolean oldSharedESet = (ALL_FLAGS & SHARED_ESETFLAG) != 0;
        ALL_FLAGS |= SHARED_ESETFLAG;
        if (eNotificationRequired())
            eNotify(new ENotificationImpl(this, Notification.SET, 22 + EOFFSET_CORRECTION, oldShared, newShared, !oldSharedESet));
    }

    public void unsetShared() {
        boolean oldShared = (ALL_FLAGS & SHARED_EFLAG) != 0;
        boolean oldSharedESet = (ALL_FLAGS & SHARED_ESETFLAG) != 0;
        // Both bits are cleared, which leaves the value at the false default and the feature
        // unset.
        ALL_FLAGS &= ~SHARED_EFLAG;
        ALL_FLAGS &= ~SHARED_ESETFLAG;
        if (eNotificationRequired())
            eNotify(new ENotificationImpl(this, Notification.UNSET, 22 + EOFFSET_CORRECTION, oldShared, SHARED_EDEFAULT, oldSharedESet));
    }

    public boolean isSetShared() {
        if ((ALL_FLAGS & SHARED_ESETFLAG) != 0) 
            return true;
        return false;
    }

    public IProjectAreaHandle getProjectArea() {
        if (projectArea != null && ((EObject)projectArea).eIsProxy()) {
            InternalEObject oldProjectArea = (InternalEObject)projectArea;
            projectArea = (IProjectAreaHandle)eResolveProxy(oldProjectArea);
            if (projectArea != oldProjectArea) {
                if (eNotificationRequired())
                    eNotify(new ENotificationImpl(this, Notification.RESOLVE, 20 + EOFFSET_CORRECTION, oldProjectArea, projectArea));
            }
        }
        return projectArea;
    }

    public IProjectAreaHandle basicGetProjectArea() {
        return projectArea;
    }

    public void setProjectArea(IProjectAreaHandle newProjectArea) {
        IProjectAreaHandle oldProjectArea = projectArea;
        projectArea = newProjectArea;
        boolean oldProjectAreaESet = (ALL_FLAGS & PROJECT_AREA_ESETFLAG) != 0;
        ALL_FLAGS |= PROJECT_AREA_ESETFLAG;
        if (eNotificationRequired())
            eNotify(new ENotificationImpl(this, Notification.SET, 20 + EOFFSET_CORRECTION, oldProjectArea, projectArea, !oldProjectAreaESet));
    }

    public void unsetProjectArea() {
        IProjectAreaHandle oldProjectArea = projectArea;
        boolean oldProjectAreaESet = (ALL_FLAGS & PROJECT_AREA_ESETFLAG) != 0;
        projectArea = null;
        ALL_FLAGS &= ~PROJECT_AREA_ESETFLAG;
        if (eNotificationRequired())
            eNotify(new ENotificationImpl(this, Notification.UNSET, 20 + EOFFSET_CORRECTION, oldProjectArea, null, oldProjectAreaESet));
    }

    public boolean isSetProjectArea() {
        if ((ALL_FLAGS & PROJECT_AREA_ESETFLAG) != 0) 
            return true;
        return false;
    }

    public Object eGet(int featureID, boolean resolve, boolean coreType) {
        // The subtraction turns the package-wide feature ID back into the local 17 to 22 range
        // that the cases are written against.
        switch (featureID - EOFFSET_CORRECTION) {
            case 17:
                return getName();
            case 18:
                return getDescription();
            case 19:
                // With resolve false, a proxy owner is returned as is and the field is left
                // untouched.
                if (resolve) return getOwner();
                return basicGetOwner();
            case 20:
                if (resolve) return getProjectArea();
                return basicGetProjectArea();
            case 21:
                if (resolve) return getProcessArea();
                return basicGetProcessArea();
            case 22:
                // The boolean is boxed into the shared Boolean constants.
                return isShared() ? Boolean.TRUE : Boolean.FALSE;
        }
        // IDs that fall outside this class's six features, after the correction, belong to
        // inherited features.
        return super.eGet(featureID, resolve, coreType);
    }

    public void eSet(int featureID, Object newValue) {
        switch (featureID - EOFFSET_CORRECTION) {
            case 17:
                // Each case casts newValue, so a value of the wrong type throws ClassCastException
                // before the setter runs.
                setName((String)newValue);
                return;
            case 18:
                setDescription((String)newValue);
                return;
            case 19:
                setOwner((IContributorHandle)newValue);
                return;
            case 20:
                setProjectArea((IProjectAreaHandle)newValue);
                return;
            case 21:
                setProcessArea((IProcessAreaHandle)newValue);
                return;
            case 22:
                // Unboxing means a null newValue throws NullPointerException, not a reset of
                // shared; eUnset is the way to reset it.
                setShared(((Boolean)newValue).booleanValue());
                return;
        }
        super.eSet(featureID, newValue);
    }

    public void eUnset(int featureID) {
        switch (featureID - EOFFSET_CORRECTION) {
            case 17:
                unsetName();
                return;
            case 18:
                unsetDescription();
                return;
            case 19:
                unsetOwner();
                return;
            case 20:
                unsetProjectArea();
                return;
            case 21:
                unsetProcessArea();
                return;
            case 22:
                unsetShared();
                return;
        }
        super.eUnset(featureID);
    }

    /**
     * Answers from the set flags only, not by comparing values with their defaults.
     */
    public boolean eIsSet(int featureID) {
        switch (featureID - EOFFSET_CORRECTION) {
            case 17:
                return isSetName();
            case 18:
                return isSetDescription();
            case 19:
                return isSetOwner();
            case 20:
                return isSetProjectArea();
            case 21:
                return isSetProcessArea();
            case 22:
                return isSetShared();
        }
        return super.eIsSet(featureID);
    }

    /**
     * Translates a feature ID as seen through one of the implemented interfaces into this class's
     * feature ID. The two handle interfaces and ISharableDescriptor get -1 for every ID, since
     * they contribute no features here. For SharableDescriptor, corrected IDs 17 to 22 map to
     * themselves, and any other class goes to the superclass.
     */
    public int eDerivedStructuralFeatureID(int baseFeatureID, Class baseClass) {
        if (baseClass == ISharableDescriptorHandle.class) {
            switch (baseFeatureID) {
                default: return -1;
            }
        }
        if (baseClass == SharableDescriptorHandle.class) {
            switch (baseFeatureID) {
                default: return -1;
            }
        }
        if (baseClass == ISharableDescriptor.class) {
            switch (baseFeatureID) {
                default: return -1;
            }
        }
        if (baseClass == SharableDescriptor.class) {
            switch (baseFeatureID - EOFFSET_CORRECTION) {
                case 17: return 17 + EOFFSET_CORRECTION;
                case 18: return 18 + EOFFSET_CORRECTION;
                case 19: return 19 + EOFFSET_CORRECTION;
                case 20: return 20 + EOFFSET_CORRECTION;
                case 21: return 21 + EOFFSET_CORRECTION;
                case 22: return 22 + EOFFSET_CORRECTION;
                default: return -1;
            }
        }
        return super.eDerivedStructuralFeatureID(baseFeatureID, baseClass);
    }

    public String toString() {
        // A proxy prints only the inherited description, because its own feature values are not
        // loaded.
        if (eIsProxy()) return super.toString();

        StringBuffer result = new StringBuffer(super.toString());
        result.append(" (name: ");
        // Unset features print "<unset>", and an explicitly set null name prints "null". Owner,
        // project area and process area are not included in the output.
        if ((ALL_FLAGS & NAME_ESETFLAG) != 0) result.append(name); else result.append("<unset>");
        result.append(", description: ");
        if ((ALL_FLAGS & DESCRIPTION_ESETFLAG) != 0) result.append(description); else result.append("<unset>");
        result.append(", shared: ");
        // shared prints as true or false from the value bit, but only once the set bit is on.
        if ((ALL_FLAGS & SHARED_ESETFLAG) != 0) result.append((ALL_FLAGS & SHARED_EFLAG) != 0); else result.append("<unset>");
        result.append(')');
        return result.toString();
    }

}
