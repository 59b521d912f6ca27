/*
 * Models a configuration element with a name, a value, a namespace identifier, a list of child
 * elements and a String-to-String attribute map. The three String attributes record explicit
 * assignment as bits 0 to 2 of ALL_FLAGS. The child list and the attribute map are created on
 * first access and track their own set-state. The reflective eGet, eSet, eUnset and eIsSet switch
 * on feature IDs 0 to 4 in that order and route to the typed accessors. eInverseRemove keeps the
 * attribute map in step when one of its contained entries is detached.
 */
package com.ibm.team.dashboard.common.internal.dto.impl;

import com.ibm.team.dashboard.common.internal.dto.ConfigurationElement;
import com.ibm.team.dashboard.common.internal.dto.DtoPackage;

import java.util.Collection;
import java.util.List;
import java.util.Map;

import org.eclipse.emf.common.notify.Notification;
import org.eclipse.emf.common.notify.NotificationChain;
import org.eclipse.emf.common.util.EList;
import org.eclipse.emf.common.util.EMap;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EStructuralFeature;
import org.eclipse.emf.ecore.InternalEObject;
import org.eclipse.emf.ecore.impl.ENotificationImpl;
import org.eclipse.emf.ecore.impl.EObjectImpl;
import org.eclipse.emf.ecore.util.EObjectResolvingEList;
import org.eclipse.emf.ecore.util.EcoreEMap;
import org.eclipse.emf.ecore.util.InternalEList;

public class ConfigurationElementImpl extends EObjectImpl implements ConfigurationElement {
    
    protected ConfigurationElementImpl() {
        super();
    }

    // Bit set recording which attributes have been explicitly set
    protected int ALL_FLAGS = 0;
        
    protected static final String NAME_EDEFAULT = null;
    
    protected String name = NAME_EDEFAULT;

    /**
     * The flag bit values are 1, 2 and 4 for name, value and namespace identifier, so a set name
     * and a set namespace identifier give ALL_FLAGS == 5.
     */
    protected static final int NAME_ESETFLAG = 1 << 0;
        
    protected static final String VALUE_EDEFAULT = null;
    
    protected String value = VALUE_EDEFAULT;

    protected static final int VALUE_ESETFLAG = 1 << 1;
        
    protected static final String INTERNAL_NAMESPACE_IDENTIFIER_EDEFAULT = null;
    
    protected String internalNamespaceIdentifier = INTERNAL_NAMESPACE_IDENTIFIER_EDEFAULT;

    protected static final int INTERNAL_NAMESPACE_IDENTIFIER_ESETFLAG = 1 << 2;
        
    /**
     * Created by getInternalChildren on its first call and null until then.
     */
    protected EList internalChildren;
        
    /**
     * Created by getAttributes on its first call; holds ConfigurationAttributeEntryImpl entries.
     */
    protected EMap attributes;

    protected EClass eStaticClass() {
        return DtoPackage.Literals.CONFIGURATION_ELEMENT;
    }
    
    public String getName() {
        return name;
    }
        
    public void setName(String newName) {
        String oldName = name;
        name = newName;
        // The old set-state is read before the bit is raised, so the notification reports a
        // set-state change only on the first assignment. Assigning null still leaves the name set.
        boolean oldNameESet = (ALL_FLAGS & NAME_ESETFLAG) != 0;
        ALL_FLAGS |= NAME_ESETFLAG;
        if (eNotificationRequired())
            eNotify(new ENotificationImpl(this, Notification.SET, 0, oldName, name, !oldNameESet));
    }
        
    public void unsetName() {
    	String oldName = name;
    	// The UNSET notification reports a set-state change only if the name was set; the name
    	// then returns to null.
    	boolean oldNameESet = (ALL_FLAGS & NAME_ESETFLAG) != 0;
    	name = NAME_EDEFAULT;
    	ALL_FLAGS &= ~NAME_ESETFLAG;
    	if (eNotificationRequired())
            eNotify(new ENotificationImpl(this, Notification.UNSET, 0, oldName, NAME_EDEFAULT, oldNameESet));
    }
        
    public boolean isSetName() {
        if ((ALL_FLAGS & NAME_ESETFLAG) != 0)
            return true;
        return false;
    }
    
    public String getValue() {
        return value;
    }
        
    /**
     * Takes a String and is unrelated to Map.Entry.setValue. It follows the same set-flag and
     * notification steps as setName, under feature ID 1.
     */
    public void setValue(String newValue) {
        String oldValue = value;
        value = newValue;
        boolean oldValueESet = (ALL_FLAGS & VALUE_ESETFLAG) != 0;
        ALL_FLAGS |= VALUE_ESETFLAG;
        if (eNotificationRequired())
            eNotify(new ENotificationImpl(this, Notification.SET, 1, oldValue, value, !oldValueESet));
    }
        
    public void unsetValue() {
    	String oldValue = value;
    	boolean oldValueESet = (ALL_FLAGS & VALUE_ESETFLAG) != 0;
    	value = VALUE_EDEFAULT;
    	ALL_FLAGS &= ~VALUE_ESETFLAG;
    	if (eNotificationRequired())
            eNotify(new ENotificationImpl(this, Notification.UNSET, 1, oldValue, VALUE_EDEFAULT, oldValueESet));
    }
        
    public boolean isSetValue() {
        if ((ALL_FLAGS & VALUE_ESETFLAG) != 0)
            return true;
        return false;
    }
    
    public String getInternalNamespaceIdentifier() {
        return internalNamespaceIdentifier;
    }
        
    /**
     * Same steps as setName, under feature ID 2 with flag bit 2.
     */
    public void setInternalNamespaceIdentifier(String newInternalNamespaceIdentifier) {
        String oldInternalNamespaceIdentifier = internalNamespaceIdentifier;
        internalNamespaceIdentifier = newInternalNamespaceIdentifier;
        boolean oldInternalNamespaceIdentifierESet = (ALL_FLAGS & INTERNAL_NAMESPACE_IDENTIFIER_ESETFLAG) != 0;
        ALL_FLAGS |= INTERNAL_NAMESPACE_IDENTIFIER_ESETFLAG;
        if (eNotificationRequired())
            eNotify(new ENotificationImpl(this, Notification.SET, 2, oldInternalNamespaceIdentifier, internalNamespaceIdentifier, !oldInternalNamespaceIdentifierESet));
    }
        
    public void unsetInternalNamespaceIdentifier() {
    	String oldInternalNamespaceIdentifier = internalNamespaceIdentifier;
    	boolean oldInternalNamespaceIdentifierESet = (ALL_FLAGS & INTERNAL_NAMESPACE_IDENTIFIER_ESETFLAG) != 0;
    	internalNamespaceIdentifier = INTERNAL_NAMESPACE_IDENTIFIER_EDEFAULT;
    	ALL_FLAGS &= ~INTERNAL_NAMESPACE_IDENTIFIER_ESETFLAG;
    	if (eNotificationRequired())
            eNotify(new ENotificationImpl(this, Notification.UNSET, 2, oldInternalNamespaceIdentifier, INTERNAL_NAMESPACE_IDENTIFIER_EDEFAULT, oldInternalNamespaceIdentifierESet));
    }
        
    public boolean isSetInternalNamespaceIdentifier() {
        if ((ALL_FLAGS & INTERNAL_NAMESPACE_IDENTIFIER_ESETFLAG) != 0)
            return true;
        return false;
    }
    
    /**
     * Creates the list lazily as a resolving, unsettable list of ConfigurationElement. Adding an
     * element here references it without making this object its container.
     */
    public List getInternalChildren() {
        if (internalChildren == null) {
            internalChildren = new EObjectResolvingEList.Unsettable(ConfigurationElement.class, this, 3);
        }
        return internalChildren;
    }
        
    /**
     * No-op when the list was never created; otherwise it clears the list and marks it unset.
     */
    public void unsetInternalChildren() {
        if (internalChildren != null) ((InternalEList.Unsettable)internalChildren).unset();
    }
        
    /**
     * False before the list exists or has been changed, and false after unsetInternalChildren.
     */
    public boolean isSetInternalChildren() {
        return internalChildren != null && ((InternalEList.Unsettable)internalChildren).isSet();
    }
    
    /**
     * Builds the backing EcoreEMap on the first call, with ConfigurationAttributeEntryImpl as its
     * entry class, and returns its Map view. For example, put("a", "b") stores an entry with key a
     * and value b. Keys and values must be Strings because the entry casts them.
     */
    public Map getAttributes() {
        if (attributes == null) {
            attributes = new EcoreEMap.Unsettable(DtoPackage.Literals.CONFIGURATION_ATTRIBUTE_ENTRY, ConfigurationAttributeEntryImpl.class, this, 4);
        }
        return attributes.map();
    }
        
    /**
     * No-op before the map is created.
     */
    public void unsetAttributes() {
        if (attributes != null) ((InternalEList.Unsettable)attributes).unset();
    }
        
    public boolean isSetAttributes() {
        return attributes != null && ((InternalEList.Unsettable)attributes).isSet();
    }
    
    /**
     * For the attribute map, basicRemove takes the detached entry out of the backing EMap and adds
     * its notification to msgs instead of sending it. Calling getAttributes here creates the map
     * if it was still null. Other features go to EObjectImpl.
     */
    public NotificationChain eInverseRemove(InternalEObject otherEnd, int featureID, NotificationChain msgs) {
        switch (featureID) {
            case 4:
                return ((InternalEList)((EMap.InternalMapView)getAttributes()).eMap()).basicRemove(otherEnd, msgs);
        }
        return super.eInverseRemove(otherEnd, featureID, msgs);
    }
    
    public Object eGet(int featureID, boolean resolve, boolean coreType) {
        switch (featureID) {
            case 0:
                return getName();
            case 1:
                return getValue();
            case 2:
                return getInternalNamespaceIdentifier();
            case 3:
                return getInternalChildren();
            case 4:
                // With coreType true the raw EMap of entries is returned; otherwise the
                // java.util.Map view from getAttributes is returned.
                if (coreType) return ((EMap.InternalMapView)getAttributes()).eMap();
                else return getAttributes();
        }
        return super.eGet(featureID, resolve, coreType);
    }
        
    public void eSet(int featureID, Object newValue) {
        switch (featureID) {
            case 0:
                setName((String)newValue);
                return;
            case 1:
                setValue((String)newValue);
                return;
            case 2:
                setInternalNamespaceIdentifier((String)newValue);
                return;
            case 3:
                // Replaces the child list's contents in place; newValue must be a Collection.
                getInternalChildren().clear();
                getInternalChildren().addAll((Collection)newValue);
                return;
            // Hands the new value to the backing EMap's Setting.set rather than to the Map view.
            case 4:
                ((EStructuralFeature.Setting)((EMap.InternalMapView)getAttributes()).eMap()).set(newValue);
                return;
        }
        super.eSet(featureID, newValue);
    }
        
    public void eUnset(int featureID) {
        switch (featureID) {
            case 0:
                unsetName();
                return;
            case 1:
                unsetValue();
                return;
            case 2:
                unsetInternalNamespaceIdentifier();
                return;
            case 3:
                unsetInternalChildren();
                return;
            case 4:
                unsetAttributes();
                return;
        }
        super.eUnset(featureID);
    }
        
    /**
     * For features 3 and 4, this is false until the list or map exists and has been changed.
     */
    public boolean eIsSet(int featureID) {
        switch (featureID) {
            case 0:
                return isSetName();
            case 1:
                return isSetValue();
            case 2:
                return isSetInternalNamespaceIdentifier();
            case 3:
                return isSetInternalChildren();
            case 4:
                return isSetAttributes();
        }
        return super.eIsSet(featureID);
    }
    
    public String toString() {
        if (eIsProxy()) return super.toString();
             
        StringBuffer result = new StringBuffer(super.toString());
        // Only name, value and namespace identifier are printed, each as <unset> when its flag is
        // clear; children and attributes are left out.
        result.append(" (name: ");
        if ((ALL_FLAGS & NAME_ESETFLAG) != 0)
            result.append(name);
        else
            result.append("<unset>");
        result.append(", value: ");
        if ((ALL_FLAGS & VALUE_ESETFLAG) != 0) result.append(value); else result.append("<unset>");
        result.append(", internalNamespaceIdentifier: ");
        if ((ALL_FLAGS & INTERNAL_NAMESPACE_IDENTIFIER_ESETFLAG) != 0) result.append(internalNamespaceIdentifier); else result.append("<unset>");
        result.append(')');
        return result.toString();
    }

} //ConfigurationElementImpl
