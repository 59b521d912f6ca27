/*
 * EMF model object that holds a component id string and an unsettable list of configuration
 * references. Whether the id is set is tracked by a bit in ALL_FLAGS, apart from its value, so an
 * id explicitly set to null still counts as set; the list tracks its own set state. The reflective
 * eGet, eSet, eUnset and eIsSet methods map feature ids from ConfigurationPackage to the typed
 * accessors and pass any other id to EObjectImpl. getConfiguration scans the list for an entry
 * with a matching name. The setter and unsetter notify adapters only when eNotificationRequired is
 * true.
 */
package com.ibm.team.rtc.common.internal.configuration.impl;

import com.ibm.team.rtc.common.configuration.IConfiguration;
import com.ibm.team.rtc.common.internal.configuration.ComponentConfiguration;
import com.ibm.team.rtc.common.internal.configuration.Configuration;
import com.ibm.team.rtc.common.internal.configuration.ConfigurationPackage;

import java.util.Collection;
import java.util.Iterator;
import java.util.List;

import org.eclipse.emf.common.notify.Notification;
import org.eclipse.emf.common.util.EList;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.impl.ENotificationImpl;
import org.eclipse.emf.ecore.impl.EObjectImpl;
import org.eclipse.emf.ecore.util.EObjectResolvingEList;
import org.eclipse.emf.ecore.util.InternalEList;

/**
 * An implementation of the model object '<em><b>Component Configuration</b></em>'.
 * <p>
 * The following features are implemented:
 * <ul>
 *   <li>{@link com.ibm.team.rtc.common.internal.configuration.impl.ComponentConfigurationImpl#getComponentId <em>Component Id</em>}</li>
 *   <li>{@link com.ibm.team.rtc.common.internal.configuration.impl.ComponentConfigurationImpl#getConfigurations <em>Configurations</em>}</li>
 * </ul>
 * </p>
 */
public class ComponentConfigurationImpl extends EObjectImpl implements ComponentConfiguration {
	/**
     * Bit flags recording which attributes have been set.
     * @see #COMPONENT_ID_ESETFLAG
	 */
	protected int ALL_FLAGS = 0;


	/**
	 * The default value of the '{@link #getComponentId() <em>Component Id</em>}' attribute.
	 * @see #getComponentId()
	 */
	protected static final String COMPONENT_ID_EDEFAULT = null;

	/**
	 * The cached value of the '{@link #getComponentId() <em>Component Id</em>}' attribute.
	 * @see #getComponentId()
	 */
	protected String componentId = COMPONENT_ID_EDEFAULT;

	/**
     * The flag in {@link #ALL_FLAGS} marking the '{@link #getComponentId() <em>Component Id</em>}' attribute as set.
     * @see #getComponentId()
     */
    protected static final int COMPONENT_ID_ESETFLAG = 1 << 0;

    /**
	 * The cached value of the '{@link #getConfigurations() <em>Configurations</em>}' reference list.
	 * @see #getConfigurations()
	 */
	protected EList configurations;

	/**
	 * In the shown code, instances are made by
	 * ConfigurationFactoryImpl.createComponentConfiguration.
	 */
	protected ComponentConfigurationImpl() {
		super();
	}

	/**
	 * Reading Literals first initializes ConfigurationPackage.eINSTANCE, so the EClass exists
	 * before it is returned.
	 */
	protected EClass eStaticClass() {
		return ConfigurationPackage.Literals.COMPONENT_CONFIGURATION;
	}

	public String getComponentId() {
	    return componentId;
	}

	/**
	 * The set bit is turned on even for a null argument, so setComponentId(null) makes
	 * isSetComponentId return true.
	 */
	public void setComponentId(String newComponentId) {
	    String oldComponentId = componentId;
	    componentId = newComponentId;
	    // This must be read before the next line sets the bit, or the notification could never
	    // report a change from unset to set.
	    boolean oldComponentIdESet = (ALL_FLAGS & COMPONENT_ID_ESETFLAG) != 0;
	    ALL_FLAGS |= COMPONENT_ID_ESETFLAG;
	    // The final argument is true only when this call moves the attribute from unset to set.
	    if (eNotificationRequired())
	        eNotify(new ENotificationImpl(this, Notification.SET, ConfigurationPackage.COMPONENT_CONFIGURATION__COMPONENT_ID, oldComponentId, componentId, !oldComponentIdESet));
	}

	/**
	 * Restores the null default and clears the set bit; the notification's final argument reports
	 * whether the attribute had been set.
	 */
	public void unsetComponentId() {
	    String oldComponentId = componentId;
	    // This is read before the bit is cleared so that the previous set state survives for the
	    // notification.
	    boolean oldComponentIdESet = (ALL_FLAGS & COMPONENT_ID_ESETFLAG) != 0;
	    componentId = COMPONENT_ID_EDEFAULT;
	    ALL_FLAGS &= ~COMPONENT_ID_ESETFLAG;
	    if (eNotificationRequired())
	        eNotify(new ENotificationImpl(this, Notification.UNSET, ConfigurationPackage.COMPONENT_CONFIGURATION__COMPONENT_ID, oldComponentId, COMPONENT_ID_EDEFAULT, oldComponentIdESet));
	}

	public boolean isSetComponentId() {
	    return (ALL_FLAGS & COMPONENT_ID_ESETFLAG) != 0;
	}

	/**
	 * The list is created on first access and is empty and unset at that point; it accepts only
	 * IConfiguration elements and resolves proxies when they are read.
	 */
	public List getConfigurations() {
		if (configurations == null) {
			configurations = new EObjectResolvingEList.Unsettable(IConfiguration.class, this, ConfigurationPackage.COMPONENT_CONFIGURATION__CONFIGURATIONS);
		}
		return configurations;
	}

	/**
	 * A list that was never created is already unset, so it is not created here just to be unset.
	 */
	public void unsetConfigurations() {
		if(configurations != null) {
			((InternalEList.Unsettable)configurations).unset();
		}
	}

	public boolean isSetConfigurations() {
		// A null list counts as unset, and checking the field directly avoids creating the list
		// the way getConfigurations would.
		return configurations != null && ((InternalEList.Unsettable)configurations).isSet();
	}

	/**
	 * The resolve and coreType flags are ignored for both features; the configurations case
	 * returns the live list, not a copy.
	 */
	public Object eGet(int featureID, boolean resolve, boolean coreType) {
		switch (featureID) {
			case ConfigurationPackage.COMPONENT_CONFIGURATION__COMPONENT_ID:
				return getComponentId();
			case ConfigurationPackage.COMPONENT_CONFIGURATION__CONFIGURATIONS:
				return getConfigurations();
		}
		return super.eGet(featureID, resolve, coreType);
	}

	/**
	 * newValue must be a String for the id, or a Collection for the list.
	 */
	public void eSet(int featureID, Object newValue) {
		switch (featureID) {
			case ConfigurationPackage.COMPONENT_CONFIGURATION__COMPONENT_ID:
				setComponentId((String)newValue);
				return;
			case ConfigurationPackage.COMPONENT_CONFIGURATION__CONFIGURATIONS:
				// Clearing before addAll replaces the contents, so the list ends up holding only
				// newValue's elements.
				getConfigurations().clear();
				getConfigurations().addAll((Collection)newValue);
				return;
		}
		super.eSet(featureID, newValue);
	}

	public void eUnset(int featureID) {
		switch (featureID) {
			case ConfigurationPackage.COMPONENT_CONFIGURATION__COMPONENT_ID:
				unsetComponentId();
				return;
			case ConfigurationPackage.COMPONENT_CONFIGURATION__CONFIGURATIONS:
				unsetConfigurations();
				return;
		}
		super.eUnset(featureID);
	}

	public boolean eIsSet(int featureID) {
		switch (featureID) {
			case ConfigurationPackage.COMPONENT_CONFIGURATION__COMPONENT_ID:
				return isSetComponentId();
			case ConfigurationPackage.COMPONENT_CONFIGURATION__CONFIGURATIONS:
				return isSetConfigurations();
		}
		return super.eIsSet(featureID);
	}

	public String toString() {
		// A proxy prints only the base form, because its attributes are not loaded.
		if (eIsProxy()) return super.toString();

		StringBuffer result = new StringBuffer(super.toString());
		result.append(" (componentId: ");
		// The set bit decides the output, so an id set to "web" prints "(componentId: web)", an id
		// set to null prints "null", and a never-set id prints "<unset>".
		if ((ALL_FLAGS & COMPONENT_ID_ESETFLAG) != 0) result.append(componentId); else result.append("<unset>");
		result.append(')');
		return result.toString();
	}

	/* (non-Javadoc)
	 * @see com.ibm.team.rtc.common.configuration.IComponentConfiguration#getConfiguration(java.lang.String)
	 */
	public IConfiguration getConfiguration(String configurationName) {
	    // Every entry visited is cast to Configuration and has getName() called on it, so entries
	    // are expected to be Configuration objects with non-null names; when names repeat, the
	    // first match in list order wins.
	    for (Iterator iterator = getConfigurations().iterator(); iterator.hasNext();) {
            Configuration conf = (Configuration) iterator.next();
            if (conf.getName().equals(configurationName)) {
                return conf;
            }
        }
	    
		// This is also reached for an empty list or a null argument, because equals(null) is
		// false.
		return null;
	}

} //ComponentConfigurationImpl
