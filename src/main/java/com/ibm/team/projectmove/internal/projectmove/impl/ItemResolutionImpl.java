/*
 * Holds an item resolution helper with two optional string features, description and newValue,
 * reachable through typed accessors and through EMF's reflective eGet, eSet, eUnset and eIsSet.
 * Each feature's set state is its own bit in ALL_FLAGS (bit 1 for description, bit 2 for
 * newValue), kept apart from the stored value, so a feature set to null is still set. Reflective
 * calls subtract EOFFSET_CORRECTION from the feature ID to reach local cases 1 and 2 and pass any
 * other ID to the superclass. Change notifications are built only when eNotificationRequired is
 * true.
 */
package com.ibm.team.projectmove.internal.projectmove.impl;

import com.ibm.team.projectmove.analysisreport.IItemResolution;
import com.ibm.team.projectmove.internal.projectmove.ItemResolution;
import com.ibm.team.projectmove.internal.projectmove.ProjectmovePackage;
import com.ibm.team.repository.common.model.impl.HelperImpl;

import org.eclipse.emf.common.notify.Notification;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.impl.ENotificationImpl;

public class ItemResolutionImpl extends HelperImpl implements ItemResolution {
    /**
     * The flag representing delegated bits.
     */
    protected int ALL_FLAGS = 0;

    /**
     * The default value of the '{@link #getDescription() <em>Description</em>}' attribute.
     * @see #getDescription()
     */
    static final protected String DESCRIPTION_EDEFAULT = null;
    /**
     * The cached value of the '{@link #getDescription() <em>Description</em>}' attribute.
     * @see #getDescription()
     */
    protected String description = DESCRIPTION_EDEFAULT;
    /**
     * Flags to use w/ {@link #ALL_FLAGS} to control a bit mask for 'unset' representation of 'description'
     */
    static protected final int DESCRIPTION_ESETFLAG = 1 << 1;
    /**
     * The default value of the '{@link #getNewValue() <em>New Value</em>}' attribute.
     * @see #getNewValue()
     */
    static final protected String NEW_VALUE_EDEFAULT = null;
    /**
     * The cached value of the '{@link #getNewValue() <em>New Value</em>}' attribute.
     * @see #getNewValue()
     */
    protected String newValue = NEW_VALUE_EDEFAULT;
    /**
     * Flags to use w/ {@link #ALL_FLAGS} to control a bit mask for 'unset' representation of 'newValue'
     */
    static protected final int NEW_VALUE_ESETFLAG = 1 << 2;
    /**
     * Offset correction: the difference between the runtime feature ID of the
     * description feature and its local ID 1, so feature IDs can be mapped back
     * to the local cases below.
     */
    private final static int EOFFSET_CORRECTION = ProjectmovePackage.Literals.ITEM_RESOLUTION
            .getFeatureID(ProjectmovePackage.Literals.ITEM_RESOLUTION__DESCRIPTION)
            - 1;

    protected ItemResolutionImpl()
    {
        super();
    }

    @Override
    protected EClass eStaticClass()
    {
        return ProjectmovePackage.Literals.ITEM_RESOLUTION;
    }

    public String getDescription()
    {
        return description;
    }

    /**
     * Sets bit 1 even for a null argument. The notification's last argument is true only when
     * description moves from unset to set.
     */
    public void setDescription(String newDescription)
    {
        String oldDescription = description;
        description = newDescription;
        boolean oldDescriptionESet = (ALL_FLAGS & DESCRIPTION_ESETFLAG) != 0;
        ALL_FLAGS |= DESCRIPTION_ESETFLAG;
        if (eNotificationRequired())
            eNotify(new ENotificationImpl(this, Notification.SET,
                    1 + EOFFSET_CORRECTION, oldDescription, description,
                    !oldDescriptionESet));
    }

    /**
     * Resets to the null default and clears bit 1. The UNSET notification reports whether
     * description had been set, so repeated unsets still notify with that flag false.
     */
    public void unsetDescription()
    {
        String oldDescription = description;
        boolean oldDescriptionESet = (ALL_FLAGS & DESCRIPTION_ESETFLAG) != 0;
        description = DESCRIPTION_EDEFAULT;
        ALL_FLAGS &= ~DESCRIPTION_ESETFLAG;
        if (eNotificationRequired())
            eNotify(new ENotificationImpl(this, Notification.UNSET,
                    1 + EOFFSET_CORRECTION, oldDescription,
                    DESCRIPTION_EDEFAULT, oldDescriptionESet));
    }

    /**
     * Reads only the flag bit, so it is true after setDescription(null).
     */
    public boolean isSetDescription()
    {
        return (ALL_FLAGS & DESCRIPTION_ESETFLAG) != 0;
    }

    public String getNewValue()
    {
        return newValue;
    }

    /**
     * Same pattern as setDescription, on bit 2 and local feature 2.
     */
    public void setNewValue(String newNewValue)
    {
        String oldNewValue = newValue;
        newValue = newNewValue;
        boolean oldNewValueESet = (ALL_FLAGS & NEW_VALUE_ESETFLAG) != 0;
        ALL_FLAGS |= NEW_VALUE_ESETFLAG;
        if (eNotificationRequired())
            eNotify(new ENotificationImpl(this, Notification.SET,
                    2 + EOFFSET_CORRECTION, oldNewValue, newValue,
                    !oldNewValueESet));
    }

    /**
     * Resets newValue to null and clears bit 2. The notification flag reports whether it had been
     * set before.
     */
    public void unsetNewValue()
    {
        String oldNewValue = newValue;
        boolean oldNewValueESet = (ALL_FLAGS & NEW_VALUE_ESETFLAG) != 0;
        newValue = NEW_VALUE_EDEFAULT;
        ALL_FLAGS &= ~NEW_VALUE_ESETFLAG;
        if (eNotificationRequired())
            eNotify(new ENotificationImpl(this, Notification.UNSET,
                    2 + EOFFSET_CORRECTION, oldNewValue,
                    NEW_VALUE_EDEFAULT, oldNewValueESet));
    }

    public boolean isSetNewValue()
    {
        return (ALL_FLAGS & NEW_VALUE_ESETFLAG) != 0;
    }

    @Override
    public Object eGet(int featureID, boolean resolve, boolean coreType)
    {
        // Subtracts the offset so that runtime IDs line up with local IDs 1 and 2. For example,
        // with a correction of 4, runtime ID 6 maps to 2 and returns newValue.
        switch (featureID - EOFFSET_CORRECTION) {
        case 1:
            return getDescription();
        case 2:
            return getNewValue();
        }
        return super.eGet(featureID, resolve, coreType);
    }

    @Override
    public void eSet(int featureID, Object newValue)
    {
        // Inside this method newValue is the parameter, which hides the field of the same name.
        // Case 2 therefore passes the incoming object to setNewValue, and both casts fail with
        // ClassCastException on a non-String value.
        switch (featureID - EOFFSET_CORRECTION) {
        case 1:
            setDescription((String) newValue);
            return;
        case 2:
            setNewValue((String) newValue);
            return;
        }
        super.eSet(featureID, newValue);
    }

    @Override
    public void eUnset(int featureID)
    {
        // Dispatches to the typed unsetters, so a reflective unset fires the same notifications as
        // a direct call.
        switch (featureID - EOFFSET_CORRECTION) {
        case 1:
            unsetDescription();
            return;
        case 2:
            unsetNewValue();
            return;
        }
        super.eUnset(featureID);
    }

    @Override
    public boolean eIsSet(int featureID)
    {
        // Answers from the flag bits through the typed isSet methods, not from whether the values
        // are null.
        switch (featureID - EOFFSET_CORRECTION) {
        case 1:
            return isSetDescription();
        case 2:
            return isSetNewValue();
        }
        return super.eIsSet(featureID);
    }

    @Override
    public int eDerivedStructuralFeatureID(int baseFeatureID, Class baseClass)
    {
        // The public resolution interface declares no features of its own here, so any ID asked
        // for against it yields -1.
        if (baseClass == IItemResolution.class)
            return -1;
        // This class holds the interface's features itself, so corrected IDs 1 and 2 map to the
        // same runtime IDs. Any other ID for ItemResolution yields -1.
        if (baseClass == ItemResolution.class) {
            switch (baseFeatureID - EOFFSET_CORRECTION) {
            case 1:
                return 1 + EOFFSET_CORRECTION;
            case 2:
                return 2 + EOFFSET_CORRECTION;
            default:
                return -1;
            }
        }
        return super.eDerivedStructuralFeatureID(baseFeatureID, baseClass);
    }

    @Override
    public String toString()
    {
        // A proxy prints only the inherited form and its fields are not read.
        if (eIsProxy())
            return super.toString();

        StringBuffer result = new StringBuffer(super.toString());
        result.append(" (description: ");
        // Each value is printed only when its set bit is on. Otherwise <unset> appears, so an
        // explicitly set null prints as null rather than <unset>.
        if ((ALL_FLAGS & DESCRIPTION_ESETFLAG) != 0)
            result.append(description);
        else
            result.append("<unset>");
        result.append(", newValue: ");
        if ((ALL_FLAGS & NEW_VALUE_ESETFLAG) != 0)
            result.append(newValue);
        else
            result.append("<unset>");
        result.append(')');
        return result.toString();
    }

} //ItemResolutionImpl
