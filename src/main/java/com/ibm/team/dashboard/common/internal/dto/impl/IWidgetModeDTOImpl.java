/*
 * Holds the name of an iWidget mode as an EMF object whose one attribute is described by
 * DtoPackage as IWIDGET_MODE_DTO__NAME. A bit in ALL_FLAGS records whether the name has been set,
 * apart from its value, so a name set to null still counts as set. The typed accessors and the
 * reflective eGet, eSet, eUnset and eIsSet share that bit and field. Listeners get SET and UNSET
 * notifications.
 */
package com.ibm.team.dashboard.common.internal.dto.impl;

import com.ibm.team.dashboard.common.internal.dto.DtoPackage;
import com.ibm.team.dashboard.common.internal.dto.IWidgetModeDTO;

import org.eclipse.emf.common.notify.Notification;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.impl.ENotificationImpl;
import org.eclipse.emf.ecore.impl.EObjectImpl;

/**
 * The model object of an iWidget mode (its one feature, the mode's name), as DtoPackage
 * describes IWIDGET_MODE_DTO.
 */
public class IWidgetModeDTOImpl extends EObjectImpl implements IWidgetModeDTO {

    /**
     * The flag representing whether the Name feature has been set.
     */
    protected static final int NAME_ESETFLAG = 1 << 0;

    /**
     * The value the name returns to on unset, and its starting value.
     */
    protected static final String NAME_EDEFAULT = null;

    protected String name = NAME_EDEFAULT;

    /**
     * Flags to keep track of which attributes have been set.
     */
    protected int ALL_FLAGS = 0;

    protected IWidgetModeDTOImpl() {
        super();
    }

    @Override
    protected EClass eStaticClass() {
        return DtoPackage.Literals.IWIDGET_MODE_DTO;
    }

    public String getName() {
        return name;
    }

    /**
     * Sets the flag even when newName is null. The last notification argument is true only when
     * the name was unset before, so listeners can tell this change of the set state from a plain
     * value change.
     */
    public void setName(final String newName) {
        String oldName = name;
        name = newName;
        boolean oldNameESet = (ALL_FLAGS & NAME_ESETFLAG) != 0;
        ALL_FLAGS |= NAME_ESETFLAG;
        if (eNotificationRequired())
            eNotify(new ENotificationImpl(this, Notification.SET, DtoPackage.IWIDGET_MODE_DTO__NAME, oldName, name, !oldNameESet));
    }

    /**
     * The notification counts as a change of set state only if the name was set before; unsetting
     * an unset name reports false.
     */
    public void unsetName() {
        String oldName = name;
        boolean oldNameESet = (ALL_FLAGS & NAME_ESETFLAG) != 0;
        name = NAME_EDEFAULT;
        ALL_FLAGS &= ~NAME_ESETFLAG;
        if (eNotificationRequired())
            eNotify(new ENotificationImpl(this, Notification.UNSET, DtoPackage.IWIDGET_MODE_DTO__NAME, oldName, NAME_EDEFAULT, oldNameESet));
    }

    public boolean isSetName() {
        return (ALL_FLAGS & NAME_ESETFLAG) != 0;
    }

    /**
     * The reflective getter switches on the feature ID; any other ID goes to the superclass.
     */
    @Override
    public Object eGet(final int featureID, final boolean resolve, final boolean coreType) {
        switch (featureID) {
            case DtoPackage.IWIDGET_MODE_DTO__NAME:
                return getName();
        }
        return super.eGet(featureID, resolve, coreType);
    }

    @Override
    public void eSet(final int featureID, final Object newValue) {
        switch (featureID) {
            case DtoPackage.IWIDGET_MODE_DTO__NAME:
                setName((String) newValue);
                return;
        }
        super.eSet(featureID, newValue);
    }

    @Override
    public void eUnset(final int featureID) {
        switch (featureID) {
            case DtoPackage.IWIDGET_MODE_DTO__NAME:
                unsetName();
                return;
        }
        super.eUnset(featureID);
    }

    @Override
    public boolean eIsSet(final int featureID) {
        switch (featureID) {
            case DtoPackage.IWIDGET_MODE_DTO__NAME:
                return isSetName();
        }
        return super.eIsSet(featureID);
    }

    /**
     * Uses the flag, not the value: after setName(null) this prints "(name: null)", while a name
     * never set, or unset, prints "(name: <unset>)".
     */
    @Override
    public String toString() {
        if (eIsProxy())
            return super.toString();

        StringBuffer result = new StringBuffer(super.toString());
        result.append(" (name: "); //$NON-NLS-1$
        if ((ALL_FLAGS & NAME_ESETFLAG) != 0)
            result.append(name);
        else
            result.append("<unset>"); //$NON-NLS-1$
        result.append(')');
        return result.toString();
    }

} // IWidgetModeDTOImpl
