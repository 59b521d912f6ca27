/*
 * A model object that holds three optional URI strings and a lazily built list of child handles.
 * Each string attribute records whether it was explicitly set in its own bit of the shared
 * ALL_FLAGS word. The typed setters and unsetters update the field and the bit, then send a change
 * notification when listeners need one. The reflective eGet, eSet, eUnset and eIsSet methods
 * subtract EOFFSET_CORRECTION from the feature ID and dispatch local numbers 17 to 20 to those
 * typed methods, passing any other ID to the superclass.
 */
package com.ibm.team.repository.service.internal.globalconfiguration.GlobalConfigurationModel.impl;

import com.ibm.team.repository.common.model.impl.SimpleItemImpl;
import com.ibm.team.repository.service.globalconfiguration.model.IUriPair;
import com.ibm.team.repository.service.globalconfiguration.model.IUriPairHandle;
import com.ibm.team.repository.service.internal.globalconfiguration.GlobalConfigurationModel.GlobalConfigurationModelPackage;
import com.ibm.team.repository.service.internal.globalconfiguration.GlobalConfigurationModel.UriPair;
import com.ibm.team.repository.service.internal.globalconfiguration.GlobalConfigurationModel.UriPairHandle;

import java.util.Collection;
import java.util.List;

import org.eclipse.emf.common.notify.Notification;
import org.eclipse.emf.common.util.EList;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.impl.ENotificationImpl;
import org.eclipse.emf.ecore.util.EObjectResolvingEList;
import org.eclipse.emf.ecore.util.InternalEList;

public class UriPairImpl
    extends SimpleItemImpl
    implements UriPair
{
    /**
     * Per-instance bit set for the three string attributes, using bits 11, 12 and 13; it starts at
     * 0, so a new object reports every attribute as unset.
     */
    protected int ALL_FLAGS = 0;

    protected final static String COMPONENT_URI_EDEFAULT = null;

    protected String componentURI = COMPONENT_URI_EDEFAULT;

    /**
     * 1 << 11 is 2048; each ESETFLAG uses a distinct bit, so setting or clearing one attribute
     * leaves the others' state intact.
     */
    protected final static int COMPONENT_URI_ESETFLAG = 1 << 11;

    protected final static String CONFIGURATION_URI_EDEFAULT = null;

    protected String configurationURI = CONFIGURATION_URI_EDEFAULT;

    protected final static int CONFIGURATION_URI_ESETFLAG = 1 << 12;

    protected final static String OVERRIDDEN_CONFIGURATION_URI_EDEFAULT = null;

    protected String overriddenConfigurationURI = OVERRIDDEN_CONFIGURATION_URI_EDEFAULT;

    protected final static int OVERRIDDEN_CONFIGURATION_URI_ESETFLAG = 1 << 13;

    /**
     * Stays null until getChildren first runs; unsetChildren and isSetChildren rely on that null
     * to mean the list was never created.
     */
    protected EList children;

    protected UriPairImpl()
    {
        super();
    }

    protected EClass eStaticClass()
    {
        return GlobalConfigurationModelPackage.Literals.URI_PAIR;
    }

    public String getComponentURI()
    {
        return componentURI;
    }

    /**
     * Setting null still marks the attribute as set, so set(null) and unset are distinct states
     * even though both leave the field null.
     */
    public void setComponentURI(String newComponentURI)
    {
        String oldComponentURI = componentURI;
        componentURI = newComponentURI;
        // The old set state must be read before the next line raises the bit, or it would always
        // read true and the notification could never report a change from unset to set.
        boolean oldComponentURIESet = (ALL_FLAGS & COMPONENT_URI_ESETFLAG) != 0;
        ALL_FLAGS |= COMPONENT_URI_ESETFLAG;

        if (eNotificationRequired())
        {
            // The final argument is true only when the attribute was unset before, and the feature
            // ID, 17 plus the correction, must match the case numbers in eGet and eSet.
            eNotify(new ENotificationImpl(this, Notification.SET, EOFFSET_CORRECTION + 17, oldComponentURI, componentURI, !oldComponentURIESet));
        }
    }

    /**
     * Restores the null default and clears only bit 11; unsetting an attribute that was never set
     * still fires UNSET, but with the set-change argument false.
     */
    public void unsetComponentURI()
    {
        String oldComponentURI = componentURI;
        boolean oldComponentURIESet = (ALL_FLAGS & COMPONENT_URI_ESETFLAG) != 0;
        componentURI = COMPONENT_URI_EDEFAULT;
        ALL_FLAGS &= ~COMPONENT_URI_ESETFLAG;

        if (eNotificationRequired())
        {
            eNotify(new ENotificationImpl(this, Notification.UNSET, EOFFSET_CORRECTION + 17, oldComponentURI, COMPONENT_URI_EDEFAULT, oldComponentURIESet));
        }
    }

    /**
     * Reports the flag bit, not the value, so after setComponentURI(null) this returns true.
     */
    public boolean isSetComponentURI()
    {
        if ((ALL_FLAGS & COMPONENT_URI_ESETFLAG) != 0)
        {
            return true;
        }
        return false;
    }

    public String getConfigurationURI()
    {
        return configurationURI;
    }

    /**
     * Follows the same set pattern as the component URI, using bit 12 and local feature number 18.
     */
    public void setConfigurationURI(String newConfigurationURI)
    {
        String oldConfigurationURI = configurationURI;
        configurationURI = newConfigurationURI;
        boolean oldConfigurationURIESet = (ALL_FLAGS & CONFIGURATION_URI_ESETFLAG) != 0;
        ALL_FLAGS |= CONFIGURATION_URI_ESETFLAG;

        if (eNotificationRequired())
        {
            eNotify(new ENotificationImpl(this, Notification.SET, EOFFSET_CORRECTION + 18, oldConfigurationURI, configurationURI, !oldConfigurationURIESet));
        }
    }

    /**
     * Follows the same unset pattern, clearing bit 12 and notifying under local feature 18.
     */
    public void unsetConfigurationURI()
    {
        String oldConfigurationURI = configurationURI;
        boolean oldConfigurationURIESet = (ALL_FLAGS & CONFIGURATION_URI_ESETFLAG) != 0;
        configurationURI = CONFIGURATION_URI_EDEFAULT;
        ALL_FLAGS &= ~CONFIGURATION_URI_ESETFLAG;

        if (eNotificationRequired())
        {
            eNotify(new ENotificationImpl(this, Notification.UNSET, EOFFSET_CORRECTION + 18, oldConfigurationURI, CONFIGURATION_URI_EDEFAULT, oldConfigurationURIESet));
        }
    }

    public boolean isSetConfigurationURI()
    {
        if ((ALL_FLAGS & CONFIGURATION_URI_ESETFLAG) != 0)
        {
            return true;
        }
        return false;
    }

    public String getOverriddenConfigurationURI()
    {
        return overriddenConfigurationURI;
    }

    /**
     * Follows the same pattern again, using bit 13 and local feature 19.
     */
    public void setOverriddenConfigurationURI(String newOverriddenConfigurationURI)
    {
        String oldOverriddenConfigurationURI = overriddenConfigurationURI;
        overriddenConfigurationURI = newOverriddenConfigurationURI;
        boolean oldOverriddenConfigurationURIESet = (ALL_FLAGS & OVERRIDDEN_CONFIGURATION_URI_ESETFLAG) != 0;
        ALL_FLAGS |= OVERRIDDEN_CONFIGURATION_URI_ESETFLAG;

        if (eNotificationRequired())
        {
            eNotify(new ENotificationImpl(this, Notification.SET, EOFFSET_CORRECTION + 19, oldOverriddenConfigurationURI, overriddenConfigurationURI, !oldOverriddenConfigurationURIESet));
        }
    }

    public void unsetOverriddenConfigurationURI()
    {
        String oldOverriddenConfigurationURI = overriddenConfigurationURI;
        boolean oldOverriddenConfigurationURIESet = (ALL_FLAGS & OVERRIDDEN_CONFIGURATION_URI_ESETFLAG) != 0;
        overriddenConfigurationURI = OVERRIDDEN_CONFIGURATION_URI_EDEFAULT;
        ALL_FLAGS &= ~OVERRIDDEN_CONFIGURATION_URI_ESETFLAG;

        if (eNotificationRequired())
        {
            eNotify(new ENotificationImpl(this, Notification.UNSET, EOFFSET_CORRECTION + 19, oldOverriddenConfigurationURI, OVERRIDDEN_CONFIGURATION_URI_EDEFAULT, oldOverriddenConfigurationURIESet));
        }
    }

    public boolean isSetOverriddenConfigurationURI()
    {
        if ((ALL_FLAGS & OVERRIDDEN_CONFIGURATION_URI_ESETFLAG) != 0)
        {
            return true;
        }
        return false;
    }

    /**
     * The list is created on first access, typed to IUriPairHandle and bound to local feature 20.
     * It keeps its own set state, separate from ALL_FLAGS.
     */
    public List getChildren()
    {
        if (children == null)
        {
            children = new EObjectResolvingEList.Unsettable(IUriPairHandle.class, this, EOFFSET_CORRECTION + 20);
        }
        return children;
    }

    public void unsetChildren()
    {
        // If the list was never created there is nothing to unset, and the field stays null.
        if (children != null)
            ((InternalEList.Unsettable) children).unset();
    }

    public boolean isSetChildren()
    {
        // Returns false while the list does not exist; otherwise the list's own set state decides
        // the result.
        if (children != null && ((InternalEList.Unsettable) children).isSet())
        {
            return true;
        }
        return false;
    }

    public Object eGet(int featureID, boolean resolve, boolean coreType)
    {
        // With a runtime component-URI ID of 25, the correction is 8, and 25 - 8 = 17 selects the
        // first case.
        switch (featureID - EOFFSET_CORRECTION)
        {
            case 17:
                return getComponentURI();
            case 18:
                return getConfigurationURI();
            case 19:
                return getOverriddenConfigurationURI();
            case 20:
                return getChildren();
            default:
                return super.eGet(featureID, resolve, coreType);
        }
    }

    /**
     * String features are cast, so a non-String value throws ClassCastException; the children
     * feature expects a Collection whose entries replace the current contents.
     */
    public void eSet(int featureID, Object newValue)
    {
        switch (featureID - EOFFSET_CORRECTION)
        {
            case 17:
                setComponentURI((String) newValue);
                return;
            case 18:
                setConfigurationURI((String) newValue);
                return;
            case 19:
                setOverriddenConfigurationURI((String) newValue);
                return;
            case 20:
                {
                    // The list is cleared before addAll, so the result holds exactly the new
                    // entries instead of old and new together.
                    getChildren().clear();
                    getChildren().addAll((Collection) newValue);
                    return;
                }
        }
        // Only IDs that match no case reach this line, because every matched case returns first.
        super.eSet(featureID, newValue);
    }

    public void eUnset(int featureID)
    {
        switch (featureID - EOFFSET_CORRECTION)
        {
            case 17:
                unsetComponentURI();
                return;
            case 18:
                unsetConfigurationURI();
                return;
            case 19:
                unsetOverriddenConfigurationURI();
                return;
            case 20:
                unsetChildren();
                return;
        }
        super.eUnset(featureID);
    }

    public boolean eIsSet(int featureID)
    {
        switch (featureID - EOFFSET_CORRECTION)
        {
            case 17:
                return isSetComponentURI();
            case 18:
                return isSetConfigurationURI();
            case 19:
                return isSetOverriddenConfigurationURI();
            case 20:
                return isSetChildren();
        }
        return super.eIsSet(featureID);
    }

    /**
     * Maps a feature ID from one of this type's interfaces to this class's ID. The handle
     * interfaces and IUriPair expose none of these features and yield -1; UriPair's IDs 17 to 20
     * map to the same runtime IDs.
     */
    public int eDerivedStructuralFeatureID(int baseFeatureID, Class baseClass)
    {
        if (baseClass == IUriPairHandle.class)
        {
            return -1;
        }
        if (baseClass == UriPairHandle.class)
        {
            return -1;
        }

        if (baseClass == IUriPair.class)
        {
            return -1;
        }
        if (baseClass == UriPair.class)
        {
            switch (baseFeatureID - EOFFSET_CORRECTION)
            {
                case 17:
                    return EOFFSET_CORRECTION + 17;
                case 18:
                    return EOFFSET_CORRECTION + 18;
                case 19:
                    return EOFFSET_CORRECTION + 19;
                case 20:
                    return EOFFSET_CORRECTION + 20;
                default:
                    return -1;
            }
        }

        return super.eDerivedStructuralFeatureID(baseFeatureID, baseClass);
    }

    public String toString()
    {
        // For a proxy, only the superclass text is returned, without the attribute values.
        if (eIsProxy()) return super.toString();

        StringBuffer result = new StringBuffer(super.toString());
        result.append(" (componentURI: ");
        // Unset attributes print as "<unset>", so setting only componentURI to "a" gives
        // "(componentURI: a, configurationURI: <unset>, overriddenConfigurationURI: <unset>)";
        // children are never printed.
        if ((ALL_FLAGS & COMPONENT_URI_ESETFLAG) != 0)
            result.append(componentURI);
        else
            result.append("<unset>");
        result.append(", configurationURI: ");
        if ((ALL_FLAGS & CONFIGURATION_URI_ESETFLAG) != 0)
            result.append(configurationURI);
        else
            result.append("<unset>");
        result.append(", overriddenConfigurationURI: ");
        if ((ALL_FLAGS & OVERRIDDEN_CONFIGURATION_URI_ESETFLAG) != 0)
            result.append(overriddenConfigurationURI);
        else
            result.append("<unset>");
        result.append(')');
        return result.toString();
    }
    // Shift between the local feature numbers 17..20 and the runtime feature IDs
    private final static int EOFFSET_CORRECTION = GlobalConfigurationModelPackage.Literals.URI_PAIR.getFeatureID(GlobalConfigurationModelPackage.Literals.URI_PAIR__COMPONENT_URI) - 17;

} //UriPairImpl
