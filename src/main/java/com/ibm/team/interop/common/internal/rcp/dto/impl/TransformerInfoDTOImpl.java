package com.ibm.team.interop.common.internal.rcp.dto.impl;

import com.ibm.team.interop.common.internal.rcp.dto.RcpPackage;
import com.ibm.team.interop.common.internal.rcp.dto.TransformerInfoDTO;

import org.eclipse.emf.common.notify.Notification;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.impl.ENotificationImpl;
import org.eclipse.emf.ecore.sdo.impl.EDataObjectImpl;

/**
 * An implementation of the model object '<em><b>Transformer Info DTO</b></em>'.
 * <p>
 * The following features are implemented:
 * <ul>
 *   <li>{@link com.ibm.team.interop.common.internal.rcp.dto.impl.TransformerInfoDTOImpl#getId <em>Id</em>}</li>
 *   <li>{@link com.ibm.team.interop.common.internal.rcp.dto.impl.TransformerInfoDTOImpl#getName <em>Name</em>}</li>
 * </ul>
 * </p>
 */
public class TransformerInfoDTOImpl extends EDataObjectImpl implements TransformerInfoDTO {
	/**
	 * Bit field holding the "is set" flags of all attributes.
	 */
	protected int ALL_FLAGS = 0;

	/**
	 * The default value of the '{@link #getId() <em>Id</em>}' attribute.
	 * @see #getId()
	 */
	protected static final String ID_EDEFAULT = null;

	/**
	 * The cached value of the '{@link #getId() <em>Id</em>}' attribute.
	 * @see #getId()
	 */
	protected String id = ID_EDEFAULT;

	/**
	 * The flag bit that is set if the Id attribute has been set.
	 */
	protected static final int ID_ESETFLAG = 1 << 0;

	/**
	 * The default value of the '{@link #getName() <em>Name</em>}' attribute.
	 * @see #getName()
	 */
	protected static final String NAME_EDEFAULT = null;

	/**
	 * The cached value of the '{@link #getName() <em>Name</em>}' attribute.
	 * @see #getName()
	 */
	protected String name = NAME_EDEFAULT;

	/**
	 * The flag bit that is set if the Name attribute has been set.
	 */
	protected static final int NAME_ESETFLAG = 1 << 1;

	/**
	 * Creates an instance of the model
	 */
	protected TransformerInfoDTOImpl() {
		super();
	}

	protected EClass eStaticClass() {
		// Returns the TransformerInfoDTO class from the package, so this object's feature IDs are
		// those created for that class in RcpPackageImpl.
		return RcpPackage.Literals.TRANSFORMER_INFO_DTO;
	}

	/**
	 * Returns the value of the '<em><b>Id</b></em>' attribute.
	 * @return the value of the '<em>Id</em>' attribute.
	 * @see #isSetId()
	 * @see #unsetId()
	 * @see #setId(String)
	 */
	public String getId() {
		return id;
	}

	/**
	 * Sets the value of the '{@link com.ibm.team.interop.common.internal.rcp.dto.TransformerInfoDTO#getId <em>Id</em>}' attribute.
	 * @param newId the new value of the '<em>Id</em>' attribute.
	 * @see #isSetId()
	 * @see #unsetId()
	 * @see #getId()
	 */
	public void setId(String newId) {
		String oldId = id;
		id = newId;
		// The previous "is set" state is read before the flag is raised. The notification's last
		// argument is true only when this call moves the attribute from unset to set. 0 is the
		// feature ID of id, matching case 0 in the switches below.
		boolean oldIdESet = (ALL_FLAGS & ID_ESETFLAG) != 0;
		ALL_FLAGS |= ID_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, 0, oldId, id, !oldIdESet));
	}

	/**
	 * Unsets the value of the '{@link com.ibm.team.interop.common.internal.rcp.dto.TransformerInfoDTO#getId <em>Id</em>}' attribute.
	 * @see #setId(String)
	 * @see #isSetId()
	 * @see #getId()
	 */
	public void unsetId() {
		String oldId = id;
		// The old value and set state are captured before both are reset, so the UNSET
		// notification reports what was there, including whether it had been set at all.
		boolean oldIdESet = (ALL_FLAGS & ID_ESETFLAG) != 0;
		id = ID_EDEFAULT;
		// Clearing bit 0 leaves the name flag, bit 1, untouched.
		ALL_FLAGS &= ~ID_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.UNSET, 0, oldId, ID_EDEFAULT, oldIdESet));
	}

	/**
	 * Returns whether the value of the '{@link com.ibm.team.interop.common.internal.rcp.dto.TransformerInfoDTO#getId <em>Id</em>}' attribute is set.
	 * @return whether the value of the '<em>Id</em>' attribute is set.
	 * @see #unsetId()
	 * @see #getId()
	 * @see #setId(String)
	 */
	public boolean isSetId() {
		return (ALL_FLAGS & ID_ESETFLAG) != 0;
	}

	/**
	 * Returns the value of the '<em><b>Name</b></em>' attribute.
	 * @return the value of the '<em>Name</em>' attribute.
	 * @see #isSetName()
	 * @see #unsetName()
	 * @see #setName(String)
	 */
	public String getName() {
		return name;
	}

	/**
	 * Sets the value of the '{@link com.ibm.team.interop.common.internal.rcp.dto.TransformerInfoDTO#getName <em>Name</em>}' attribute.
	 * @param newName the new value of the '<em>Name</em>' attribute.
	 * @see #isSetName()
	 * @see #unsetName()
	 * @see #getName()
	 */
	public void setName(String newName) {
		String oldName = name;
		name = newName;
		boolean oldNameESet = (ALL_FLAGS & NAME_ESETFLAG) != 0;
		ALL_FLAGS |= NAME_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, 1, oldName, name, !oldNameESet));
	}

	/**
	 * Unsets the value of the '{@link com.ibm.team.interop.common.internal.rcp.dto.TransformerInfoDTO#getName <em>Name</em>}' attribute.
	 * @see #setName(String)
	 * @see #isSetName()
	 * @see #getName()
	 */
	public void unsetName() {
		String oldName = name;
		boolean oldNameESet = (ALL_FLAGS & NAME_ESETFLAG) != 0;
		name = NAME_EDEFAULT;
		ALL_FLAGS &= ~NAME_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.UNSET, 1, oldName, NAME_EDEFAULT, oldNameESet));
	}

	/**
	 * Returns whether the value of the '{@link com.ibm.team.interop.common.internal.rcp.dto.TransformerInfoDTO#getName <em>Name</em>}' attribute is set.
	 * @return whether the value of the '<em>Name</em>' attribute is set.
	 * @see #unsetName()
	 * @see #getName()
	 * @see #setName(String)
	 */
	public boolean isSetName() {
		return (ALL_FLAGS & NAME_ESETFLAG) != 0;
	}

	public Object eGet(int featureID, boolean resolve, boolean coreType) {
		switch (featureID) {
			// Cases follow the feature IDs created in RcpPackageImpl, id = 0 and name = 1. Any
			// other ID goes to the superclass.
			case 0:
				return getId();
			case 1:
				return getName();
		}
		return super.eGet(featureID, resolve, coreType);
	}

	public void eSet(int featureID, Object newValue) {
		switch (featureID) {
			case 0:
				setId((String)newValue);
				return;
			case 1:
				setName((String)newValue);
				return;
		}
		super.eSet(featureID, newValue);
	}

	public void eUnset(int featureID) {
		switch (featureID) {
			case 0:
				unsetId();
				return;
			case 1:
				unsetName();
				return;
		}
		super.eUnset(featureID);
	}

	public boolean eIsSet(int featureID) {
		switch (featureID) {
			case 0:
				return isSetId();
			case 1:
				return isSetName();
		}
		return super.eIsSet(featureID);
	}

	public String toString() {
		// Proxies print only the superclass form, without attribute values.
		if (eIsProxy()) return super.toString();

		StringBuffer result = new StringBuffer(super.toString());
		result.append(" (id: ");
		// The "is set" flag, not null, decides the output. After setId(null) this prints "null",
		// while after unsetId() it prints "<unset>".
		if ((ALL_FLAGS & ID_ESETFLAG) != 0) result.append(id); else result.append("<unset>");
		result.append(", name: ");
		if ((ALL_FLAGS & NAME_ESETFLAG) != 0) result.append(name); else result.append("<unset>");
		result.append(')');
		return result.toString();
	}

} //TransformerInfoDTOImpl
