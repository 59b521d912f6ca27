package com.ibm.team.repository.service.internal.dto.impl;

import com.ibm.team.repository.service.internal.dto.ComponentDTO;
import com.ibm.team.repository.service.internal.dto.DtoPackage;
import com.ibm.team.repository.service.internal.dto.ExtensionServiceDTO;
import com.ibm.team.repository.service.internal.dto.ServiceDTO;

import java.util.Collection;
import java.util.List;

import org.eclipse.emf.common.notify.Notification;
import org.eclipse.emf.common.util.EList;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.impl.ENotificationImpl;
import org.eclipse.emf.ecore.impl.EObjectImpl;
import org.eclipse.emf.ecore.util.EObjectResolvingEList;
import org.eclipse.emf.ecore.util.InternalEList;

/**
 * Extends EObjectImpl directly, so feature IDs are absolute with no correction: 0 Services, 1 Id,
 * 2 Name, 3 Model Uri, 4 Extension Services. Each string feature has its own bit in ALL_FLAGS: Id
 * 1, Name 2, Model Uri 4.
 */
public class ComponentDTOImpl extends EObjectImpl implements ComponentDTO {
	/**
	 * All of the feature flags for this object
	 *  
	 */
	protected int ALL_FLAGS = 0;

	/**
	 * The cached value of the 'Services' reference list
	 *  
	 */
	protected EList services;

	/**
	 * Default 'Id' value
	 *  
	 */
	protected static final String ID_EDEFAULT = null;

	/**
	 * The string value for 'Id' the feature
	 *  
	 */
	protected String id = ID_EDEFAULT;

	/**
	 * The offset of the flag representing whether the 'Id' feature has been
	 * set.
	 *  
	 */
	protected static final int ID_ESETFLAG = 1 << 0;

	/**
	 * Default 'Name' value
	 *  
	 */
	protected static final String NAME_EDEFAULT = null;

	/**
	 * The string value for 'Name' the feature
	 *  
	 */
	protected String name = NAME_EDEFAULT;

	/**
	 * The offset of the flag representing whether the 'Name' feature has been
	 * set.
	 *  
	 */
	protected static final int NAME_ESETFLAG = 1 << 1;

	/**
	 * Default 'Model Uri' value
	 *  
	 */
	protected static final String MODEL_URI_EDEFAULT = null;

	/**
	 * The string value for 'Model Uri' the feature
	 *  
	 */
	protected String modelURI = MODEL_URI_EDEFAULT;

	/**
	 * The offset of the flag representing whether the 'Model Uri' feature has
	 * been set.
	 *  
	 */
	protected static final int MODEL_URI_ESETFLAG = 1 << 2;

	/**
	 * The cached value of the 'Extension Services' reference list
	 *  
	 */
	protected EList extensionServices;

	protected ComponentDTOImpl() {
		super();
	}

	protected EClass eStaticClass() {
		return DtoPackage.Literals.COMPONENT_DTO;
	}

	/**
	 * @return the 'Services' feature
	 *  
	 */
	public List getServices() {
		if (services == null) {
			// The 0 passed here is the feature ID used in notifications and must match case 0 in
			// the dispatch methods.
			services = new EObjectResolvingEList.Unsettable(
					ServiceDTO.class, this,
					0);
		}
		return services;
	}

	/**
	 * Unsets the 'Services' feature
	 *  
	 */
	public void unsetServices() {
		if (services != null)
			((InternalEList.Unsettable) services).unset();
	}

	/**
	 * Return whether <em>Services</em> is considered to be set.
	 *  
	 */
	public boolean isSetServices() {
		if (services != null
				&& ((InternalEList.Unsettable) services).isSet())
			return true;
		return false;
	}

	/**
	 * @return the 'Id' feature
	 *  
	 */
	public String getId() {
		return id;
	}

	/**
	 * Sets the new 'Id' feature
	 *  
	 */
	public void setId(String newId) {
		// The set state is kept in ALL_FLAGS apart from the value, so after setId(null) isSetId is
		// true while getId returns null. The old value and bit are read first so the notice
		// reports the prior state; its last argument is true only on the first set.
		String oldId = id;
		id = newId;
		boolean oldIdESet = (ALL_FLAGS & ID_ESETFLAG) != 0;
		ALL_FLAGS |= ID_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET,
					1, oldId, id,
					!oldIdESet));
	}

	/**
	 * Unsets the 'Id' feature
	 *  
	 */
	public void unsetId() {
		// Restores the null default and clears the bit. The notice reports whether the feature had
		// been set before.
		String oldId = id;
		boolean oldIdESet = (ALL_FLAGS & ID_ESETFLAG) != 0;
		id = ID_EDEFAULT;
		ALL_FLAGS &= ~ID_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.UNSET,
					1, oldId, ID_EDEFAULT,
					oldIdESet));
	}

	/**
	 * Return whether <em>Id</em> is considered to be set.
	 *  
	 */
	public boolean isSetId() {
		if ((ALL_FLAGS & ID_ESETFLAG) != 0)
			return true;
		return false;
	}

	/**
	 * @return the 'Name' feature
	 *  
	 */
	public String getName() {
		return name;
	}

	/**
	 * Sets the new 'Name' feature
	 *  
	 */
	public void setName(String newName) {
		// Same pattern as setId, using bit 2 and feature ID 2.
		String oldName = name;
		name = newName;
		boolean oldNameESet = (ALL_FLAGS & NAME_ESETFLAG) != 0;
		ALL_FLAGS |= NAME_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET,
					2, oldName, name,
					!oldNameESet));
	}

	/**
	 * Unsets the 'Name' feature
	 *  
	 */
	public void unsetName() {
		String oldName = name;
		boolean oldNameESet = (ALL_FLAGS & NAME_ESETFLAG) != 0;
		name = NAME_EDEFAULT;
		ALL_FLAGS &= ~NAME_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.UNSET,
					2, oldName, NAME_EDEFAULT,
					oldNameESet));
	}

	/**
	 * Return whether <em>Name</em> is considered to be set.
	 *  
	 */
	public boolean isSetName() {
		if ((ALL_FLAGS & NAME_ESETFLAG) != 0)
			return true;
		return false;
	}

	/**
	 * @return the 'Model Uri' feature
	 *  
	 */
	public String getModelURI() {
		return modelURI;
	}

	/**
	 * Sets the new 'Model Uri' feature
	 *  
	 */
	public void setModelURI(String newModelURI) {
		// Same pattern as setId, using bit 4 and feature ID 3.
		String oldModelURI = modelURI;
		modelURI = newModelURI;
		boolean oldModelURIESet = (ALL_FLAGS & MODEL_URI_ESETFLAG) != 0;
		ALL_FLAGS |= MODEL_URI_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET,
					3,
					oldModelURI, modelURI,
					!oldModelURIESet));
	}

	/**
	 * Unsets the 'Model Uri' feature
	 *  
	 */
	public void unsetModelURI() {
		String oldModelURI = modelURI;
		boolean oldModelURIESet = (ALL_FLAGS & MODEL_URI_ESETFLAG) != 0;
		modelURI = MODEL_URI_EDEFAULT;
		ALL_FLAGS &= ~MODEL_URI_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.UNSET,
					3,
					oldModelURI, MODEL_URI_EDEFAULT,
					oldModelURIESet));
	}

	/**
	 * Return whether <em>Model Uri</em> is considered to be set.
	 *  
	 */
	public boolean isSetModelURI() {
		if ((ALL_FLAGS & MODEL_URI_ESETFLAG) != 0)
			return true;
		return false;
	}

	/**
	 * @return the 'Extension Services' feature
	 *  
	 */
	public List getExtensionServices() {
		if (extensionServices == null) {
			extensionServices = new EObjectResolvingEList.Unsettable(
					ExtensionServiceDTO.class, this,
					4);
		}
		return extensionServices;
	}

	/**
	 * Unsets the 'Extension Services' feature
	 *  
	 */
	public void unsetExtensionServices() {
		if (extensionServices != null)
			((InternalEList.Unsettable) extensionServices).unset();
	}

	/**
	 * Return whether <em>Extension Services</em> is considered to be set.
	 *  
	 */
	public boolean isSetExtensionServices() {
		if (extensionServices != null
				&& ((InternalEList.Unsettable) extensionServices).isSet())
			return true;
		return false;
	}

	/**
	 * Dispatch uses absolute IDs. Renumbering a case requires the same change in the list
	 * constructors and in every notification.
	 */
	public Object eGet(int featureID, boolean resolve, boolean coreType) {
		switch (featureID) {
		case 0:
			return getServices();
		case 1:
			return getId();
		case 2:
			return getName();
		case 3:
			return getModelURI();
		case 4:
			return getExtensionServices();
		}
		return super.eGet(featureID, resolve, coreType);
	}

	public void eSet(int featureID, Object newValue) {
		switch (featureID) {
		case 0:
			// This replaces the content, and newValue must be a Collection. Because clear runs
			// first, passing this same list leaves it empty.
			getServices().clear();
			getServices().addAll((Collection) newValue);
			return;
		case 1:
			setId((String) newValue);
			return;
		case 2:
			setName((String) newValue);
			return;
		case 3:
			setModelURI((String) newValue);
			return;
		case 4:
			getExtensionServices().clear();
			getExtensionServices().addAll((Collection) newValue);
			return;
		}
		super.eSet(featureID, newValue);
	}

	public void eUnset(int featureID) {
		switch (featureID) {
		case 0:
			unsetServices();
			return;
		case 1:
			unsetId();
			return;
		case 2:
			unsetName();
			return;
		case 3:
			unsetModelURI();
			return;
		case 4:
			unsetExtensionServices();
			return;
		}
		super.eUnset(featureID);

	}

	public boolean eIsSet(int featureID) {
		switch (featureID) {
		case 0:
			return isSetServices();
		case 1:
			return isSetId();
		case 2:
			return isSetName();
		case 3:
			return isSetModelURI();
		case 4:
			return isSetExtensionServices();
		}
		return super.eIsSet(featureID);
	}

	/**
	 * Prints the attribute values, showing "<unset>" for unset ones.
	 *  
	 */
	public String toString() {
		// A proxy prints only the base text and none of its attributes.
		if (eIsProxy())
			return super.toString();

		StringBuffer result = new StringBuffer(super.toString());
		result.append(" (id: ");
		// The set bit decides the output, not null. A feature set to null prints "null", while one
		// never set prints "<unset>". The two lists are not printed.
		if ((ALL_FLAGS & ID_ESETFLAG) != 0)
			result.append(id);
		else
			result.append("<unset>");
		result.append(", name: ");
		if ((ALL_FLAGS & NAME_ESETFLAG) != 0)
			result.append(name);
		else
			result.append("<unset>");
		result.append(", modelURI: ");
		if ((ALL_FLAGS & MODEL_URI_ESETFLAG) != 0)
			result.append(modelURI);
		else
			result.append("<unset>");
		result.append(')');
		return result.toString();
	}

}
