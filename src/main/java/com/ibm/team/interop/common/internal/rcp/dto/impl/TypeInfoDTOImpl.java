package com.ibm.team.interop.common.internal.rcp.dto.impl;

import com.ibm.team.interop.common.internal.rcp.dto.RcpPackage;
import com.ibm.team.interop.common.internal.rcp.dto.TypeInfoDTO;
import com.ibm.team.interop.common.rcp.dto.IPropertyInfoDTO;

import java.util.Collection;
import java.util.List;

import org.eclipse.emf.common.notify.Notification;
import org.eclipse.emf.common.notify.NotificationChain;
import org.eclipse.emf.common.util.EList;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.InternalEObject;
import org.eclipse.emf.ecore.impl.ENotificationImpl;
import org.eclipse.emf.ecore.sdo.impl.EDataObjectImpl;
import org.eclipse.emf.ecore.util.EObjectContainmentEList;
import org.eclipse.emf.ecore.util.InternalEList;

/**
 * An implementation of the model object '<em><b>Type Info DTO</b></em>'.
 * <p>
 * The following features are implemented:
 * </p>
 * <ul>
 * <li>{@link com.ibm.team.interop.common.internal.rcp.dto.impl.TypeInfoDTOImpl#getName
 * <em>Name</em>}</li>
 * <li>{@link com.ibm.team.interop.common.internal.rcp.dto.impl.TypeInfoDTOImpl#getQualifierId
 * <em>Qualifier Id</em>}</li>
 * <li>{@link com.ibm.team.interop.common.internal.rcp.dto.impl.TypeInfoDTOImpl#getQualifierName
 * <em>Qualifier Name</em>}</li>
 * <li>{@link com.ibm.team.interop.common.internal.rcp.dto.impl.TypeInfoDTOImpl#getProperties
 * <em>Properties</em>}</li>
 * </ul>
 */
public class TypeInfoDTOImpl extends EDataObjectImpl implements TypeInfoDTO {
	/**
	 * The flag representing which features are set. This is a bit mask of the form: bit 0 is used to represent
	 * whether the feature <code>name</code> is set, bit 1 is used to represent whether the feature
	 * <code>qualifierId</code> is set, bit 2 is used to represent whether the feature <code>qualifierName</code> is set.
	 */
	protected int							ALL_FLAGS				= 0;

	/**
	 * The default value of the '{@link #getName() <em>Name</em>}' attribute.
	 * 
	 * @see #getName()
	 */
	protected static final String	NAME_EDEFAULT			= null;

	/**
	 * The cached value of the '{@link #getName() <em>Name</em>}' attribute.
	 * 
	 * @see #getName()
	 */
	protected String				name					= NAME_EDEFAULT;

	/**
	 * The flag representing whether the name attribute has been set.
	 */
	protected static final int		NAME_ESETFLAG			= 1 << 0;

	/**
	 * The default value of the '{@link #getQualifierId() <em>Qualifier Id</em>}' attribute.
	 * 
	 * @see #getQualifierId()
	 */
	protected static final String	QUALIFIER_ID_EDEFAULT	= null;

	/**
	 * The cached value of the '{@link #getQualifierId() <em>Qualifier Id</em>}' attribute.
	 * 
	 * @see #getQualifierId()
	 */
	protected String				qualifierId				= QUALIFIER_ID_EDEFAULT;

	/**
	 * The flag representing whether the qualifierId attribute has been set.
	 */
	protected static final int		QUALIFIER_ID_ESETFLAG	= 1 << 1;

	/**
	 * The default value of the '{@link #getQualifierName() <em>Qualifier Name</em>}' attribute.
	 * 
	 * @see #getQualifierName()
	 */
	protected static final String	QUALIFIER_NAME_EDEFAULT	= null;

	/**
	 * The cached value of the '{@link #getQualifierName() <em>Qualifier Name</em>}' attribute.
	 * 
	 * @see #getQualifierName()
	 */
	protected String				qualifierName			= QUALIFIER_NAME_EDEFAULT;

	/**
	 * The flag representing whether the qualifierName attribute has been set.
	 */
	protected static final int		QUALIFIER_NAME_ESETFLAG	= 1 << 2;

	/**
	 * The cached value of the '{@link #getProperties() <em>Properties</em>}' containment reference list.
	 * 
	 * @see #getProperties()
	 */
	protected EList					properties;

	protected TypeInfoDTOImpl() {
		super();
	}

	/**
	 * Feature IDs 0 to 3 used in this class must keep matching the feature order of this EClass,
	 * because eGet, eSet, eUnset and eIsSet dispatch on them.
	 */
	@Override
	protected EClass eStaticClass() {
		return RcpPackage.Literals.TYPE_INFO_DTO;
	}

	public String getName() {
		return name;
	}

	public void setName(String newName) {
		String oldName = name;
		name = newName;
		// The old set-state is read before the bit is raised. Reading it afterwards would always
		// give true, and every notification would claim the feature was already set.
		boolean oldNameESet = (ALL_FLAGS & NAME_ESETFLAG) != 0;
		ALL_FLAGS |= NAME_ESETFLAG;
		// The notification is built only when adapters are listening. Its last argument is true
		// only when this call moves name from unset to set, so observers can tell a first set from
		// an overwrite. Setting null still raises the bit, so an explicit null differs from never
		// set.
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, 0, oldName, name, !oldNameESet));
	}

	public void unsetName() {
		String oldName = name;
		// The old set-state is captured before the bit is cleared. Unsetting an already unset name
		// still notifies, with false as the last argument.
		boolean oldNameESet = (ALL_FLAGS & NAME_ESETFLAG) != 0;
		name = NAME_EDEFAULT;
		// For example, after setName and setQualifierName ALL_FLAGS is 1 | 4 = 5. This line brings
		// it to 4 and leaves the other bits alone.
		ALL_FLAGS &= ~NAME_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.UNSET, 0, oldName, NAME_EDEFAULT, oldNameESet));
	}

	public boolean isSetName() {
		return (ALL_FLAGS & NAME_ESETFLAG) != 0;
	}

	public String getQualifierId() {
		return qualifierId;
	}

	public void setQualifierId(String newQualifierId) {
		String oldQualifierId = qualifierId;
		qualifierId = newQualifierId;
		boolean oldQualifierIdESet = (ALL_FLAGS & QUALIFIER_ID_ESETFLAG) != 0;
		ALL_FLAGS |= QUALIFIER_ID_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, 1, oldQualifierId, qualifierId,
				!oldQualifierIdESet));
	}

	public void unsetQualifierId() {
		String oldQualifierId = qualifierId;
		boolean oldQualifierIdESet = (ALL_FLAGS & QUALIFIER_ID_ESETFLAG) != 0;
		qualifierId = QUALIFIER_ID_EDEFAULT;
		ALL_FLAGS &= ~QUALIFIER_ID_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.UNSET, 1, oldQualifierId,
				QUALIFIER_ID_EDEFAULT, oldQualifierIdESet));
	}

	public boolean isSetQualifierId() {
		return (ALL_FLAGS & QUALIFIER_ID_ESETFLAG) != 0;
	}

	public String getQualifierName() {
		return qualifierName;
	}

	public void setQualifierName(String newQualifierName) {
		String oldQualifierName = qualifierName;
		qualifierName = newQualifierName;
		boolean oldQualifierNameESet = (ALL_FLAGS & QUALIFIER_NAME_ESETFLAG) != 0;
		ALL_FLAGS |= QUALIFIER_NAME_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, 2, oldQualifierName, qualifierName,
				!oldQualifierNameESet));
	}

	public void unsetQualifierName() {
		String oldQualifierName = qualifierName;
		boolean oldQualifierNameESet = (ALL_FLAGS & QUALIFIER_NAME_ESETFLAG) != 0;
		qualifierName = QUALIFIER_NAME_EDEFAULT;
		ALL_FLAGS &= ~QUALIFIER_NAME_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.UNSET, 2, oldQualifierName,
				QUALIFIER_NAME_EDEFAULT, oldQualifierNameESet));
	}

	public boolean isSetQualifierName() {
		return (ALL_FLAGS & QUALIFIER_NAME_ESETFLAG) != 0;
	}

	public List getProperties() {
		// The list is created on first access, so isSetProperties and unsetProperties can treat a
		// missing list as unset without allocating one. Being unsettable, it records set-state
		// apart from emptiness. Being a containment list, it holds IPropertyInfoDTO values and
		// makes this object their container.
		if (properties == null) {
			// feature 3: properties
			properties = new EObjectContainmentEList.Unsettable(IPropertyInfoDTO.class, this, 3);
		}
		return properties;
	}

	public void unsetProperties() {
		// This does nothing if the list was never created; no list is allocated just to unset it.
		if (properties != null)
			((InternalEList.Unsettable)properties).unset();
	}

	public boolean isSetProperties() {
		// A list that was never created counts as unset, while an empty list can still count as
		// set.
		return properties != null && ((InternalEList.Unsettable)properties).isSet();
	}

	// Feature IDs: 0 = name, 1 = qualifierId, 2 = qualifierName, 3 = properties
	public NotificationChain eInverseRemove(InternalEObject otherEnd, int featureID, NotificationChain msgs) {
		switch (featureID) {
		case 3:
			// This is called when a contained property leaves this object, for example when it is
			// moved into another container. basicRemove takes it out of the list without sending
			// the inverse update back.
			return ((InternalEList)getProperties()).basicRemove(otherEnd, msgs);
		}
		return super.eInverseRemove(otherEnd, featureID, msgs);
	}

	public Object eGet(int featureID, boolean resolve, boolean coreType) {
		switch (featureID) {
		case 0:
			return getName();
		case 1:
			return getQualifierId();
		case 2:
			return getQualifierName();
		case 3:
			return getProperties();
		}
		return super.eGet(featureID, resolve, coreType);
	}

	public void eSet(int featureID, Object newValue) {
		switch (featureID) {
		case 0:
			setName((String)newValue);
			return;
		case 1:
			setQualifierId((String)newValue);
			return;
		case 2:
			setQualifierName((String)newValue);
			return;
		case 3:
			// This replaces the contents, so newValue must be a Collection of IPropertyInfoDTO.
			// Clearing and adding send separate notifications.
			getProperties().clear();
			getProperties().addAll((Collection)newValue);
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
			unsetQualifierId();
			return;
		case 2:
			unsetQualifierName();
			return;
		case 3:
			unsetProperties();
			return;
		}
		super.eUnset(featureID);
	}

	public boolean eIsSet(int featureID) {
		switch (featureID) {
		case 0:
			return isSetName();
		case 1:
			return isSetQualifierId();
		case 2:
			return isSetQualifierName();
		case 3:
			return isSetProperties();
		}
		return super.eIsSet(featureID);
	}

	public String toString() {
		// A proxy has no loaded attribute state, so only the inherited description is printed.
		if (eIsProxy()) return super.toString();

		StringBuffer result = new StringBuffer(super.toString());
		result.append(" (name: ");
		// The bit, not the value, decides what is printed. A name explicitly set to null prints as
		// null, and a never-set one prints as <unset>. Properties are not printed.
		if ((ALL_FLAGS & NAME_ESETFLAG) != 0) {
			result.append(name);
		} else {
			result.append("<unset>");
		}
		result.append(", qualifierId: ");
		if ((ALL_FLAGS & QUALIFIER_ID_ESETFLAG) != 0) {
			result.append(qualifierId);
		} else {
			result.append("<unset>");
		}
		result.append(", qualifierName: ");
		if ((ALL_FLAGS & QUALIFIER_NAME_ESETFLAG) != 0) {
			result.append(qualifierName);
		} else {
			result.append("<unset>");
		}
		result.append(')');
		return result.toString();
	}
} // TypeInfoDTOImpl
