package com.ibm.team.repository.internal.tests.configaware.impl;

import com.ibm.team.repository.internal.tests.configaware.CFurniture;
import com.ibm.team.repository.internal.tests.configaware.CFurnitureHandle;
import com.ibm.team.repository.internal.tests.configaware.ConfigawarePackage;

import org.eclipse.emf.common.notify.Notification;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.impl.ENotificationImpl;

/**
 * Adds the Type attribute to CCapitalImpl. Its set state uses bit 16 of the inherited ALL_FLAGS,
 * so that bit must stay free of the flags used by the superclasses.
 */
public class CFurnitureImpl extends CCapitalImpl implements CFurniture
{
    /**
     * The default value of the '{@link #getType() <em>Type</em>}' attribute.
     * <p>
     * If the meaning of the '<em>Type</em>' attribute isn't clear, there really should be more of a description here...
     * </p>
     * 
     * @see #getType()
     */
    protected static final String TYPE_EDEFAULT = null;

    /**
     * The cached value of the '{@link #getType() <em>Type</em>}' attribute.
     * <p>
     * If the meaning of the '<em>Type</em>' attribute isn't clear, there really should be more of a description here...
     * </p>
     * 
     * @see #getType()
     */
    protected String type = TYPE_EDEFAULT;

    /**
     * The flag representing whether the Type attribute has been set.
     */
    protected static final int TYPE_ESETFLAG = 1 << 16;

    // Shift between the local feature numbers used below and the package's feature IDs.
    private static final int EOFFSET_CORRECTION = ConfigawarePackage.Literals.CFURNITURE.getFeatureID(ConfigawarePackage.Literals.CFURNITURE__TYPE) - 22;

    protected CFurnitureImpl()
    {
        super();
    }

    @Override
    protected EClass eStaticClass()
    {
        return ConfigawarePackage.Literals.CFURNITURE;
    }

    public String getType()
    {
        return type;
    }

    public void setType(String newType)
    {
        String oldType = type;
        type = newType;
        // The old flag is read before it is raised, so the notification marks a set-state change
        // only on the first set after an unset.
        boolean oldTypeESet = (ALL_FLAGS & TYPE_ESETFLAG) != 0;
        ALL_FLAGS |= TYPE_ESETFLAG;
        if (eNotificationRequired())
            eNotify(new ENotificationImpl(this, Notification.SET, 22 + EOFFSET_CORRECTION, oldType, type, !oldTypeESet));
    }

    public void unsetType()
    {
        String oldType = type;
        boolean oldTypeESet = (ALL_FLAGS & TYPE_ESETFLAG) != 0;
        type = TYPE_EDEFAULT;
        ALL_FLAGS &= ~TYPE_ESETFLAG;
        if (eNotificationRequired())
            eNotify(new ENotificationImpl(this, Notification.UNSET, 22 + EOFFSET_CORRECTION, oldType, TYPE_EDEFAULT, oldTypeESet));
    }

    public boolean isSetType()
    {
        if ((ALL_FLAGS & TYPE_ESETFLAG) != 0)
            return true;
        else
            return false;
    }

    public Object eGet(int featureID, boolean resolve, boolean coreType)
    {
        // Type is local number 22. Because EOFFSET_CORRECTION is Type's package ID minus 22, 22 +
        // correction is that ID. For example, a package ID of 30 gives a correction of 8. Every
        // other ID goes to CCapitalImpl.
        switch (featureID - EOFFSET_CORRECTION)
        {
            case 22:
                return getType();
        }
        return super.eGet(featureID, resolve, coreType);
    }

    public void eSet(int featureID, Object newValue)
    {
        switch (featureID - EOFFSET_CORRECTION)
        {
            case 22:
                setType((String) newValue);
                return;
        }
        super.eSet(featureID, newValue);
    }

    public void eUnset(int featureID)
    {
        switch (featureID - EOFFSET_CORRECTION)
        {
            case 22:
                unsetType();
                return;
        }
        super.eUnset(featureID);
    }

    public boolean eIsSet(int featureID)
    {
        switch (featureID - EOFFSET_CORRECTION)
        {
            case 22:
                return isSetType();
        }
        return super.eIsSet(featureID);
    }

    @Override
    public int eDerivedStructuralFeatureID(int baseFeatureID, Class baseClass)
    {
        // CFurnitureHandle contributes no features of its own, so no ID maps from it.
        if (baseClass == CFurnitureHandle.class)
        {
            return -1;
        }
        if (baseClass == CFurniture.class)
        {
            switch (baseFeatureID - EOFFSET_CORRECTION)
            {
                case 22:
                    return 22 + EOFFSET_CORRECTION;
                default:
                    return -1;
            }
        }
        return super.eDerivedStructuralFeatureID(baseFeatureID, baseClass);
    }

    @Override
    public String toString()
    {
        if (eIsProxy())
            return super.toString();

        // Type is appended after the superclass's text, so superclass attributes appear first.
        StringBuffer result = new StringBuffer(super.toString());
        result.append(" (type: ");
        if ((ALL_FLAGS & TYPE_ESETFLAG) != 0)
            result.append(type);
        else
            result.append("<unset>");
        result.append(')');
        return result.toString();
    }

} // CFurnitureImpl
