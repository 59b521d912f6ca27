/*
 * Holds a process area's name, a lazily created list of child ProcessAreaDTO references and an
 * archived flag as an EMF model object. The set-state of name and archived, and archived's value
 * itself, are bits 1<<2 to 1<<4 of the inherited ALL_FLAGS int; ProjectAreaDTOImpl continues at
 * 1<<5, so these positions must not move. Setters and unsetters send notifications with feature
 * IDs 2 to 4, and the reflective eGet, eSet, eUnset and eIsSet switch on those same IDs, passing
 * any other ID to the superclass.
 */
package com.ibm.team.vs.internal.service.dto.impl;

import com.ibm.team.vs.internal.service.dto.DtoPackage;
import com.ibm.team.vs.internal.service.dto.ProcessAreaDTO;

import java.util.Collection;
import java.util.List;

import org.eclipse.emf.common.notify.Notification;
import org.eclipse.emf.common.util.EList;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.impl.ENotificationImpl;
import org.eclipse.emf.ecore.util.EObjectResolvingEList;
import org.eclipse.emf.ecore.util.InternalEList;

/**
 * An implementation of the model object '<em><b>Process Area DTO</b></em>'.
 * <p>
 * The following features are implemented:
 * </p>
 * <ul>
 *   <li>{@link com.ibm.team.vs.internal.service.dto.impl.ProcessAreaDTOImpl#getName <em>Name</em>}</li>
 *   <li>{@link com.ibm.team.vs.internal.service.dto.impl.ProcessAreaDTOImpl#getChildren <em>Children</em>}</li>
 *   <li>{@link com.ibm.team.vs.internal.service.dto.impl.ProcessAreaDTOImpl#isArchived <em>Archived</em>}</li>
 * </ul>
 */
public class ProcessAreaDTOImpl extends RepoItemDTOImpl implements ProcessAreaDTO {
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
	 * This is true if the Name attribute has been set.
	 */
	protected static final int NAME_ESETFLAG = 1 << 2;

	/**
	 * The cached value of the '{@link #getChildren() <em>Children</em>}' reference list.
	 * @see #getChildren()
	 */
	protected EList children;

	/**
	 * The default value of the '{@link #isArchived() <em>Archived</em>}' attribute.
	 * @see #isArchived()
	 */
	protected static final boolean ARCHIVED_EDEFAULT = false;

	/**
	 * The flag representing the value of the '{@link #isArchived() <em>Archived</em>}' attribute.
	 * @see #isArchived()
	 */
	protected static final int ARCHIVED_EFLAG = 1 << 3;

	/**
	 * This is true if the Archived attribute has been set.
	 */
	protected static final int ARCHIVED_ESETFLAG = 1 << 4;

	protected ProcessAreaDTOImpl() {
		super();
	}

	@Override
	protected EClass eStaticClass() {
		return DtoPackage.Literals.PROCESS_AREA_DTO;
	}

	@Override
	public String getName() {
		return name;
	}

	@Override
	public void setName(String newName) {
		// The old value and old set bit are read before the overwrite so the SET notification can
		// carry both; its last argument is true only when this call turns an unset name into a set
		// one.
		String oldName = name;
		name = newName;
		boolean oldNameESet = (ALL_FLAGS & NAME_ESETFLAG) != 0;
		ALL_FLAGS |= NAME_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, 2, oldName, name, !oldNameESet));
	}

	@Override
	public void unsetName() {
		// Clears both the value and its set bit, so isSetName becomes false even if null had been
		// set on purpose.
		String oldName = name;
		boolean oldNameESet = (ALL_FLAGS & NAME_ESETFLAG) != 0;
		name = NAME_EDEFAULT;
		ALL_FLAGS &= ~NAME_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.UNSET, 2, oldName, NAME_EDEFAULT, oldNameESet));
	}

	@Override
	public boolean isSetName() {
		return (ALL_FLAGS & NAME_ESETFLAG) != 0;
	}

	@Override
	public List getChildren() {
		// Created on first access with feature ID 3, which has to match the case in the reflective
		// switches below.
		if (children == null) {
			children = new EObjectResolvingEList.Unsettable(ProcessAreaDTO.class, this, 3);
		}
		return children;
	}

	@Override
	public void unsetChildren() {
		// A list that was never created has nothing to unset, and isSetChildren already returns
		// false for it.
		if (children != null) ((InternalEList.Unsettable)children).unset();
	}

	@Override
	public boolean isSetChildren() {
		return children != null && ((InternalEList.Unsettable)children).isSet();
	}

	@Override
	public boolean isArchived() {
		// Archived has no field: the ARCHIVED_EFLAG bit is the value, kept apart from
		// ARCHIVED_ESETFLAG, which records whether it was set.
		return (ALL_FLAGS & ARCHIVED_EFLAG) != 0;
	}

	@Override
	public void setArchived(boolean newArchived) {
		// Setting false still marks the attribute as set, so isSetArchived can be true while
		// isArchived is false.
		boolean oldArchived = (ALL_FLAGS & ARCHIVED_EFLAG) != 0;
		if (newArchived) ALL_FLAGS |= ARCHIVED_EFLAG; else ALL_FLAGS &= ~ARCHIVED_EFLAG;
		boolean oldArchivedESet = (ALL_FLAGS & ARCHIVED_ESETFLAG) != 0;
		ALL_FLAGS |= ARCHIVED_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, 4, oldArchived, newArchived, !oldArchivedESet));
	}

	@Override
	public void unsetArchived() {
		boolean oldArchived = (ALL_FLAGS & ARCHIVED_EFLAG) != 0;
		boolean oldArchivedESet = (ALL_FLAGS & ARCHIVED_ESETFLAG) != 0;
		ALL_FLAGS &= ~ARCHIVED_EFLAG;
		ALL_FLAGS &= ~ARCHIVED_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.UNSET, 4, oldArchived, ARCHIVED_EDEFAULT, oldArchivedESet));
	}

	@Override
	public boolean isSetArchived() {
		return (ALL_FLAGS & ARCHIVED_ESETFLAG) != 0;
	}

	@Override
	public Object eGet(int featureID, boolean resolve, boolean coreType) {
		switch (featureID) {
			case 2:
				return getName();
			case 3:
				return getChildren();
			case 4:
				return isArchived() ? Boolean.TRUE : Boolean.FALSE;
		}
		return super.eGet(featureID, resolve, coreType);
	}

	@Override
	public void eSet(int featureID, Object newValue) {
		switch (featureID) {
			case 2:
				setName((String)newValue);
				return;
			case 3:
				// Replaces the contents of the same list instance rather than the list itself;
				// newValue must be a Collection or the cast throws ClassCastException.
				getChildren().clear();
				getChildren().addAll((Collection)newValue);
				return;
			case 4:
				// A null newValue throws NullPointerException when the Boolean is unboxed.
				setArchived((Boolean)newValue);
				return;
		}
		super.eSet(featureID, newValue);
	}

	@Override
	public void eUnset(int featureID) {
		switch (featureID) {
			case 2:
				unsetName();
				return;
			case 3:
				unsetChildren();
				return;
			case 4:
				unsetArchived();
				return;
		}
		super.eUnset(featureID);
	}

	@Override
	public boolean eIsSet(int featureID) {
		switch (featureID) {
			case 2:
				return isSetName();
			case 3:
				return isSetChildren();
			case 4:
				return isSetArchived();
		}
		return super.eIsSet(featureID);
	}

	@Override
	public String toString() {
		// Proxies print only the superclass form; otherwise unset attributes print as <unset> and
		// children are left out, so name A with archived never set gives (name: A, archived:
		// <unset>) after the superclass text.
		if (eIsProxy()) return super.toString();

		StringBuffer result = new StringBuffer(super.toString());
		result.append(" (name: ");
		if ((ALL_FLAGS & NAME_ESETFLAG) != 0) result.append(name); else result.append("<unset>");
		result.append(", archived: ");
		if ((ALL_FLAGS & ARCHIVED_ESETFLAG) != 0) result.append((ALL_FLAGS & ARCHIVED_EFLAG) != 0); else result.append("<unset>");
		result.append(')');
		return result.toString();
	}

} //ProcessAreaDTOImpl
