/*
 * Holds a scenario item's four string properties (component name, product name, name, description)
 * and a list of references to logging-class-detail handles, with EMF set/unset tracking and change
 * notification. Each string property keeps its value in a field and its explicitly-set state in
 * one bit of ALL_FLAGS. Because of that bit, a property set to its default value still counts as
 * set until its unset method runs. Setters and unsetters capture the old value and old set bit
 * before changing them, then notify listeners when any are attached. The reflective
 * eGet/eSet/eUnset/eIsSet methods subtract EOFFSET_CORRECTION from the feature ID, dispatch to the
 * typed accessors, and pass unknown IDs to the superclass.
 */
package com.ibm.team.repository.service.internal.serviceability.impl;

import com.ibm.team.repository.common.model.impl.SimpleItemImpl;
import com.ibm.team.repository.service.internal.serviceability.ILoggingClassDetailsHandle;
import com.ibm.team.repository.service.internal.serviceability.IScenario;
import com.ibm.team.repository.service.internal.serviceability.IScenarioHandle;
import com.ibm.team.repository.service.internal.serviceability.Scenario;
import com.ibm.team.repository.service.internal.serviceability.ScenarioHandle;
import com.ibm.team.repository.service.internal.serviceability.ServiceabilityPackage;

import java.util.Collection;
import java.util.List;

import org.eclipse.emf.common.notify.Notification;
import org.eclipse.emf.common.util.EList;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.impl.ENotificationImpl;
import org.eclipse.emf.ecore.util.EObjectResolvingEList;
import org.eclipse.emf.ecore.util.InternalEList;

public class ScenarioImpl extends SimpleItemImpl implements Scenario {

    /**
     * Bit set recording which string properties have been explicitly set; each property owns a
     * single bit, e.g. componentName uses 2048 (bit 11) and description uses 16384 (bit 14).
     * Setters OR their bit in and unsetters clear it.
     */
    protected int ALL_FLAGS = 0;

    protected static final String COMPONENT_NAME_EDEFAULT = "NONE"; //$NON-NLS-1$

    /**
     * Starts at the default "NONE" with its flag clear, so isSetComponentName stays false until
     * setComponentName runs, even if that call passes "NONE" again.
     */
    protected String componentName = COMPONENT_NAME_EDEFAULT;

    protected static final int COMPONENT_NAME_ESETFLAG = 2048;
    protected static final String PRODUCT_NAME_EDEFAULT = "NONE"; //$NON-NLS-1$

    protected String productName = PRODUCT_NAME_EDEFAULT;

    protected static final int PRODUCT_NAME_ESETFLAG = 4096;
    /**
     * Unlike the other three strings, name defaults to null, so getName returns null both before
     * any set and after unsetName.
     */
    protected static final String NAME_EDEFAULT = null;

    protected String name = NAME_EDEFAULT;

    protected static final int NAME_ESETFLAG = 8192;
    protected static final String DESCRIPTION_EDEFAULT = "NONE"; //$NON-NLS-1$

    protected String description = DESCRIPTION_EDEFAULT;

    protected static final int DESCRIPTION_ESETFLAG = 16384;
    /**
     * Stays null until getLoggingDetails first creates it; unsetLoggingDetails and
     * isSetLoggingDetails rely on that null to mean never touched.
     */
    protected EList loggingDetails;

    /**
     * Shift between the local feature numbers 17-21 used in the switches and the feature IDs the
     * package reports, found by asking SCENARIO for componentName's ID; e.g. if that ID is 20, the
     * offset is 3 and local case 21 (loggingDetails) maps to feature 24.
     */
    private static final int EOFFSET_CORRECTION = ServiceabilityPackage.Literals.SCENARIO.getFeatureID(
            ServiceabilityPackage.Literals.SCENARIO__COMPONENT_NAME) - 17;

    protected ScenarioImpl() {
        super();
    }

    @Override
    protected EClass eStaticClass() {
        return ServiceabilityPackage.Literals.SCENARIO;
    }

    @Override
    public String getComponentName() {
        return componentName;
    }

    @Override
    public void setComponentName(String newComponentName) {
        String oldComponentName = componentName;
        componentName = newComponentName;
        // The old set bit is read before being forced on so the notification can report whether
        // this call moved the property from unset to set; values are not compared, so setting the
        // same value still notifies.
        boolean oldComponentNameESet = (ALL_FLAGS & COMPONENT_NAME_ESETFLAG) != 0;
        ALL_FLAGS |= COMPONENT_NAME_ESETFLAG;

        // Adding the offset back to 17 gives the real feature ID that listeners compare against.
        if (eNotificationRequired())
            eNotify(new ENotificationImpl(this, Notification.SET,
                    17 + EOFFSET_CORRECTION, oldComponentName, componentName, !oldComponentNameESet));
    }

    @Override
    public void unsetComponentName() {
        String oldComponentName = componentName;
        // The flag is read before it is cleared; the last notification argument is true only when
        // the property was set before this call.
        boolean oldComponentNameESet = (ALL_FLAGS & COMPONENT_NAME_ESETFLAG) != 0;
        componentName = COMPONENT_NAME_EDEFAULT;
        ALL_FLAGS &= ~COMPONENT_NAME_ESETFLAG;

        if (eNotificationRequired())
            eNotify(new ENotificationImpl(this, Notification.UNSET,
                    17 + EOFFSET_CORRECTION, oldComponentName, COMPONENT_NAME_EDEFAULT, oldComponentNameESet));
    }

    @Override
    public boolean isSetComponentName() {
        if ((ALL_FLAGS & COMPONENT_NAME_ESETFLAG) != 0)
            return true;
        return false;
    }

    @Override
    public String getProductName() {
        return productName;
    }

    @Override
    public void setProductName(String newProductName) {
        String oldProductName = productName;
        productName = newProductName;
        boolean oldProductNameESet = (ALL_FLAGS & PRODUCT_NAME_ESETFLAG) != 0;
        ALL_FLAGS |= PRODUCT_NAME_ESETFLAG;

        if (eNotificationRequired())
            eNotify(new ENotificationImpl(this, Notification.SET,
                    18 + EOFFSET_CORRECTION, oldProductName, productName, !oldProductNameESet));
    }

    @Override
    public void unsetProductName() {
        String oldProductName = productName;
        boolean oldProductNameESet = (ALL_FLAGS & PRODUCT_NAME_ESETFLAG) != 0;
        productName = PRODUCT_NAME_EDEFAULT;
        ALL_FLAGS &= ~PRODUCT_NAME_ESETFLAG;

        if (eNotificationRequired())
            eNotify(new ENotificationImpl(this, Notification.UNSET,
                    18 + EOFFSET_CORRECTION, oldProductName, PRODUCT_NAME_EDEFAULT, oldProductNameESet));
    }

    @Override
    public boolean isSetProductName() {
        if ((ALL_FLAGS & PRODUCT_NAME_ESETFLAG) != 0)
            return true;
        return false;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public void setName(String newName) {
        String oldName = name;
        name = newName;
        boolean oldNameESet = (ALL_FLAGS & NAME_ESETFLAG) != 0;
        ALL_FLAGS |= NAME_ESETFLAG;

        if (eNotificationRequired())
            eNotify(new ENotificationImpl(this, Notification.SET,
                    19 + EOFFSET_CORRECTION, oldName, name, !oldNameESet));
    }

    @Override
    public void unsetName() {
        String oldName = name;
        boolean oldNameESet = (ALL_FLAGS & NAME_ESETFLAG) != 0;
        name = NAME_EDEFAULT;
        ALL_FLAGS &= ~NAME_ESETFLAG;

        if (eNotificationRequired())
            eNotify(new ENotificationImpl(this, Notification.UNSET,
                    19 + EOFFSET_CORRECTION, oldName, NAME_EDEFAULT, oldNameESet));
    }

    @Override
    public boolean isSetName() {
        if ((ALL_FLAGS & NAME_ESETFLAG) != 0)
            return true;
        return false;
    }

    @Override
    public String getDescription() {
        return description;
    }

    @Override
    public void setDescription(String newDescription) {
        String oldDescription = description;
        description = newDescription;
        boolean oldDescriptionESet = (ALL_FLAGS & DESCRIPTION_ESETFLAG) != 0;
        ALL_FLAGS |= DESCRIPTION_ESETFLAG;

        if (eNotificationRequired())
            eNotify(new ENotificationImpl(this, Notification.SET,
                    20 + EOFFSET_CORRECTION, oldDescription, description, !oldDescriptionESet));
    }

    @Override
    public void unsetDescription() {
        String oldDescription = description;
        boolean oldDescriptionESet = (ALL_FLAGS & DESCRIPTION_ESETFLAG) != 0;
        // Both steps are needed: the value alone cannot distinguish an untouched default from an
        // explicit "NONE", so the bit must be cleared too.
        description = DESCRIPTION_EDEFAULT;
        ALL_FLAGS &= ~DESCRIPTION_ESETFLAG;

        if (eNotificationRequired())
            eNotify(new ENotificationImpl(this, Notification.UNSET,
                    20 + EOFFSET_CORRECTION, oldDescription, DESCRIPTION_EDEFAULT, oldDescriptionESet));
    }

    @Override
    public boolean isSetDescription() {
        if ((ALL_FLAGS & DESCRIPTION_ESETFLAG) != 0)
            return true;
        return false;
    }

    @Override
    public List getLoggingDetails() {
        // The first call builds an unsettable list that resolves proxies of
        // ILoggingClassDetailsHandle references and reports changes under feature 21 + offset;
        // later calls return that same list.
        if (loggingDetails == null) {
            loggingDetails = new EObjectResolvingEList.Unsettable(ILoggingClassDetailsHandle.class, this,
                    21 + EOFFSET_CORRECTION);
        }
        return loggingDetails;
    }

    @Override
    public void unsetLoggingDetails() {
        // A list that was never created has nothing to unset, so nothing happens; otherwise the
        // list clears itself and its own set state.
        if (loggingDetails != null)
            ((InternalEList.Unsettable) loggingDetails).unset();
    }

    @Override
    public boolean isSetLoggingDetails() {
        // This property's set state lives inside the list rather than in ALL_FLAGS, and a list not
        // yet created counts as unset.
        if (loggingDetails != null && ((InternalEList.Unsettable) loggingDetails).isSet())
            return true;
        return false;
    }

    @Override
    public Object eGet(int featureID, boolean resolve, boolean coreType) {
        // Subtracting the offset turns the package feature ID back into the local numbers 17-21;
        // any other ID, such as an inherited feature, falls through to SimpleItemImpl.
        switch (featureID - EOFFSET_CORRECTION) {
        case 17:
            return getComponentName();
        case 18:
            return getProductName();
        case 19:
            return getName();
        case 20:
            return getDescription();
        case 21:
            return getLoggingDetails();
        }
        return super.eGet(featureID, resolve, coreType);
    }

    @Override
    public void eSet(int featureID, Object newValue) {
        switch (featureID - EOFFSET_CORRECTION) {
        case 17:
            // A value that is not a String throws ClassCastException here.
            setComponentName((String) newValue);
            return;
        case 18:
            setProductName((String) newValue);
            return;
        case 19:
            setName((String) newValue);
            return;
        case 20:
            setDescription((String) newValue);
            return;
        case 21:
            // Replaces the whole list: going through the getter creates it if needed, it is then
            // cleared and refilled from newValue, which must be a Collection.
            getLoggingDetails().clear();
            getLoggingDetails().addAll((Collection) newValue);
            return;
        }
        super.eSet(featureID, newValue);
    }

    @Override
    public void eUnset(int featureID) {
        switch (featureID - EOFFSET_CORRECTION) {
        case 17:
            unsetComponentName();
            return;
        case 18:
            unsetProductName();
            return;
        case 19:
            unsetName();
            return;
        case 20:
            unsetDescription();
            return;
        case 21:
            unsetLoggingDetails();
            return;
        }
        super.eUnset(featureID);
    }

    @Override
    public boolean eIsSet(int featureID) {
        // Delegates to the per-property isSet methods, so reflective and typed checks give the
        // same answer.
        switch (featureID - EOFFSET_CORRECTION) {
        case 17:
            return isSetComponentName();
        case 18:
            return isSetProductName();
        case 19:
            return isSetName();
        case 20:
            return isSetDescription();
        case 21:
            return isSetLoggingDetails();
        }
        return super.eIsSet(featureID);
    }

    @Override
    public int eDerivedStructuralFeatureID(int baseFeatureID, Class baseClass) {
        // None of the handle types or IScenario maps a feature onto this class, so -1 is returned
        // for each of them.
        if (baseClass == IScenarioHandle.class)
            return -1;
        if (baseClass == ScenarioHandle.class)
            return -1;
        if (baseClass == IScenario.class)
            return -1;
        if (baseClass == Scenario.class) {
            // Features declared on Scenario keep the same ID here, so each known ID maps to itself
            // and any other ID yields -1.
            switch (baseFeatureID - EOFFSET_CORRECTION) {
            case 17:
                return 17 + EOFFSET_CORRECTION;
            case 18:
                return 18 + EOFFSET_CORRECTION;
            case 19:
                return 19 + EOFFSET_CORRECTION;
            case 20:
                return 20 + EOFFSET_CORRECTION;
            case 21:
                return 21 + EOFFSET_CORRECTION;
            default:
                return -1;
            }
        }
        return super.eDerivedStructuralFeatureID(baseFeatureID, baseClass);
    }

    @Override
    public String toString() {
        // Proxies skip the property listing and print only the superclass form.
        if (eIsProxy())
            return super.toString();

        StringBuffer result = new StringBuffer(super.toString());
        result.append(" (componentName: "); //$NON-NLS-1$
        // Each property prints its value only when its flag bit is set, otherwise "<unset>"; a
        // description set explicitly to "NONE" prints NONE, while the untouched default prints
        // <unset>.
        if ((ALL_FLAGS & COMPONENT_NAME_ESETFLAG) != 0)
            result.append(componentName);
        else
            result.append("<unset>"); //$NON-NLS-1$
        result.append(", productName: "); //$NON-NLS-1$
        if ((ALL_FLAGS & PRODUCT_NAME_ESETFLAG) != 0)
            result.append(productName);
        else
            result.append("<unset>"); //$NON-NLS-1$
        result.append(", name: "); //$NON-NLS-1$
        if ((ALL_FLAGS & NAME_ESETFLAG) != 0)
            result.append(name);
        else
            result.append("<unset>"); //$NON-NLS-1$
        result.append(", description: "); //$NON-NLS-1$
        if ((ALL_FLAGS & DESCRIPTION_ESETFLAG) != 0)
            result.append(description);
        else
            result.append("<unset>"); //$NON-NLS-1$
        result.append(')');
        return result.toString();
    }
}
