package com.ibm.team.workitem.service.process.internal.dto.model.impl;

import com.ibm.team.workitem.service.process.internal.dto.model.DtoPackage;
import com.ibm.team.workitem.service.process.internal.dto.model.ResolutionReference;

import org.eclipse.emf.common.notify.Notification;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.impl.ENotificationImpl;
import org.eclipse.emf.ecore.impl.EObjectImpl;

/**
 * An implementation of the model object '<em><b>Resolution Reference</b></em>'.
 * <p>
 * The following features are implemented:
 * </p>
 * <ul>
 *   <li>{@link com.ibm.team.workitem.service.process.internal.dto.model.impl.ResolutionReferenceImpl#getId <em>Id</em>}</li>
 *   <li>{@link com.ibm.team.workitem.service.process.internal.dto.model.impl.ResolutionReferenceImpl#getGroup <em>Group</em>}</li>
 * </ul>
 */
public class ResolutionReferenceImpl extends EObjectImpl implements ResolutionReference {

	/**
	 * The bit mask for which fields have been explicitly set.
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
	 * The flag representing whether the Id attribute has been set.
	 */
	protected static final int ID_ESETFLAG = 1 << 0;

	/**
	 * The default value of the '{@link #getGroup() <em>Group</em>}' attribute.
	 * @see #getGroup()
	 */
	protected static final String GROUP_EDEFAULT = null;

	/**
	 * The cached value of the '{@link #getGroup() <em>Group</em>}' attribute.
	 * @see #getGroup()
	 */
	protected String group = GROUP_EDEFAULT;

	/**
	 * The flag representing whether the Group attribute has been set.
	 */
	protected static final int GROUP_ESETFLAG = 1 << 1;

	/**
	 * Holds Id and Group as separately unsettable attributes, tracked by bits 0 and 1 of
	 * ALL_FLAGS. Both start null and unset. The constructor is protected, so instances come from
	 * subclasses or code in this package.
	 */
	protected ResolutionReferenceImpl() {
		super();
	}

	/**
	 * Feature IDs 0 (Id) and 1 (Group) used below are positions in this class and must match its
	 * feature order.
	 */
	@Override
	protected EClass eStaticClass() {
		return DtoPackage.Literals.RESOLUTION_REFERENCE;
	}

	public String getId() {
		return id;
	}

	public void setId(String newId) {
		String oldId = id;
		id = newId;
		// Read before the bit is set, so the notification reports whether Id was unset until now.
		// Setting null still marks it set.
		boolean oldIdESet = (ALL_FLAGS & ID_ESETFLAG) != 0;
		ALL_FLAGS |= ID_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, 0, oldId, id, !oldIdESet));
	}

	public void unsetId() {
		String oldId = id;
		// Captured before clearing, so listeners learn whether this unset changed the set state.
		boolean oldIdESet = (ALL_FLAGS & ID_ESETFLAG) != 0;
		id = ID_EDEFAULT;
		ALL_FLAGS &= ~ID_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.UNSET, 0, oldId, ID_EDEFAULT, oldIdESet));
	}

	public boolean isSetId() {
		return (ALL_FLAGS & ID_ESETFLAG) != 0;
	}

	public String getGroup() {
		return group;
	}

	/**
	 * Same pattern as setId, with feature 1 and bit 1 << 1.
	 */
	public void setGroup(String newGroup) {
		String oldGroup = group;
		group = newGroup;
		boolean oldGroupESet = (ALL_FLAGS & GROUP_ESETFLAG) != 0;
		ALL_FLAGS |= GROUP_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, 1, oldGroup, group, !oldGroupESet));
	}

	public void unsetGroup() {
		String oldGroup = group;
		boolean oldGroupESet = (ALL_FLAGS & GROUP_ESETFLAG) != 0;
		group = GROUP_EDEFAULT;
		ALL_FLAGS &= ~GROUP_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.UNSET, 1, oldGroup, GROUP_EDEFAULT, oldGroupESet));
	}

	public boolean isSetGroup() {
		return (ALL_FLAGS & GROUP_ESETFLAG) != 0;
	}

	@Override
	public Object eGet(int featureID, boolean resolve, boolean coreType) {
		switch (featureID) {
			case 0:
				return getId();
			case 1:
				return getGroup();
		}
		return super.eGet(featureID, resolve, coreType);
	}

	@Override
	public void eSet(int featureID, Object newValue) {
		switch (featureID) {
			case 0:
				setId((String)newValue);
				return;
			case 1:
				setGroup((String)newValue);
				return;
		}
		super.eSet(featureID, newValue);
	}

	@Override
	public void eUnset(int featureID) {
		switch (featureID) {
			case 0:
				unsetId();
				return;
			case 1:
				unsetGroup();
				return;
		}
		super.eUnset(featureID);
	}

	@Override
	public boolean eIsSet(int featureID) {
		switch (featureID) {
			case 0:
				return isSetId();
			case 1:
				return isSetGroup();
		}
		return super.eIsSet(featureID);
	}

	@Override
	public String toString() {
		// A proxy shows only the inherited form, without its attribute values.
		if (eIsProxy()) return super.toString();

		StringBuffer result = new StringBuffer(super.toString());
		result.append(" (id: ");
		// An unset attribute prints as <unset>, and one set to null prints as null.
		if ((ALL_FLAGS & ID_ESETFLAG) != 0) result.append(id); else result.append("<unset>");
		result.append(", group: ");
		if ((ALL_FLAGS & GROUP_ESETFLAG) != 0) result.append(group); else result.append("<unset>");
		result.append(')');
		return result.toString();
	}

} //ResolutionReferenceImpl
