/*
 * Holds a tab's id, layout and list of section references as an EMF object. The two string
 * attributes record their set state in bits of ALL_FLAGS and fire EMF notifications on set and
 * unset when listeners are attached. The section list is created on first access and tracks its
 * own set state. The reflective eGet, eSet, eUnset and eIsSet methods map feature IDs 0 to 2 onto
 * the typed accessors. toString prints only id and layout.
 */
package com.ibm.team.workitem.service.process.internal.dto.model.impl;

import com.ibm.team.workitem.service.process.internal.dto.model.DtoPackage;
import com.ibm.team.workitem.service.process.internal.dto.model.SectionReference;
import com.ibm.team.workitem.service.process.internal.dto.model.Tab;

import java.util.Collection;
import java.util.List;

import org.eclipse.emf.common.notify.Notification;
import org.eclipse.emf.common.util.EList;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.impl.ENotificationImpl;
import org.eclipse.emf.ecore.impl.EObjectImpl;
import org.eclipse.emf.ecore.util.EObjectResolvingEList;
import org.eclipse.emf.ecore.util.InternalEList;

public class TabImpl extends EObjectImpl implements Tab {
	/**
	 * Bit 0 marks id as set and bit 1 marks layout as set; bits from 2 upward are free.
	 */
	protected int ALL_FLAGS = 0;

	protected static final String ID_EDEFAULT = null;

	protected String id = ID_EDEFAULT;

	protected static final int ID_ESETFLAG = 1 << 0;

	protected static final String LAYOUT_EDEFAULT = null;

	protected String layout = LAYOUT_EDEFAULT;

	protected static final int LAYOUT_ESETFLAG = 1 << 1;

	/**
	 * Null until getChildSections is first called; the unset and isSet methods treat null as
	 * unset.
	 */
	protected EList childSections;

	protected TabImpl() {
		super();
	}

	@Override
	protected EClass eStaticClass() {
		return DtoPackage.Literals.TAB;
	}

	public String getId() {
		return id;
	}

	public void setId(String newId) {
		String oldId = id;
		id = newId;
		// Read before the bit is raised, so the first set reports a set-state change and later
		// sets do not.
		boolean oldIdESet = (ALL_FLAGS & ID_ESETFLAG) != 0;
		ALL_FLAGS |= ID_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, 0, oldId, id, !oldIdESet));
	}

	/**
	 * Resets id to null and clears its bit; listeners learn a set-state change only if the id had
	 * been set.
	 */
	public void unsetId() {
		String oldId = id;
		boolean oldIdESet = (ALL_FLAGS & ID_ESETFLAG) != 0;
		id = ID_EDEFAULT;
		ALL_FLAGS &= ~ID_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.UNSET, 0, oldId, ID_EDEFAULT, oldIdESet));
	}

	public boolean isSetId() {
		return (ALL_FLAGS & ID_ESETFLAG) != 0;
	}

	public String getLayout() {
		return layout;
	}

	public void setLayout(String newLayout) {
		String oldLayout = layout;
		layout = newLayout;
		boolean oldLayoutESet = (ALL_FLAGS & LAYOUT_ESETFLAG) != 0;
		ALL_FLAGS |= LAYOUT_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, 1, oldLayout, layout, !oldLayoutESet));
	}

	public void unsetLayout() {
		String oldLayout = layout;
		boolean oldLayoutESet = (ALL_FLAGS & LAYOUT_ESETFLAG) != 0;
		layout = LAYOUT_EDEFAULT;
		ALL_FLAGS &= ~LAYOUT_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.UNSET, 1, oldLayout, LAYOUT_EDEFAULT, oldLayoutESet));
	}

	public boolean isSetLayout() {
		return (ALL_FLAGS & LAYOUT_ESETFLAG) != 0;
	}

	/**
	 * Non-containment list for feature ID 2: it refers to SectionReference objects without owning
	 * them and resolves proxies as elements are read.
	 */
	public List getChildSections() {
		if (childSections == null) {
			childSections = new EObjectResolvingEList.Unsettable(SectionReference.class, this, 2);
		}
		return childSections;
	}

	/**
	 * A never-created list is already unset, so nothing is done.
	 */
	public void unsetChildSections() {
		if (childSections != null)
			((InternalEList.Unsettable) childSections).unset();
	}

	/**
	 * Only modification marks the list as set; creating it by reading does not.
	 */
	public boolean isSetChildSections() {
		return childSections != null && ((InternalEList.Unsettable) childSections).isSet();
	}

	/**
	 * Unknown feature IDs fall through to the superclass; resolve and coreType are not consulted
	 * here.
	 */
	@Override
	public Object eGet(int featureID, boolean resolve, boolean coreType) {
		switch (featureID) {
		case 0:
			return getId();
		case 1:
			return getLayout();
		case 2:
			return getChildSections();
		}
		return super.eGet(featureID, resolve, coreType);
	}

	@Override
	public void eSet(int featureID, Object newValue) {
		switch (featureID) {
		case 0:
			setId((String) newValue);
			return;
		case 1:
			setLayout((String) newValue);
			return;
		case 2:
			// Replaces the contents in place so the same list object and its owner are kept.
			getChildSections().clear();
			getChildSections().addAll((Collection) newValue);
			return;
		}
		super.eSet(featureID, newValue);
	}

	/**
	 * Each feature uses its typed unset method, so reflective calls notify listeners in the same
	 * way.
	 */
	@Override
	public void eUnset(int featureID) {
		switch (featureID) {
		case 0:
			unsetId();
			return;
		case 1:
			unsetLayout();
			return;
		case 2:
			unsetChildSections();
			return;
		}
		super.eUnset(featureID);
	}

	/**
	 * Reports the tracked set state, not a comparison with default values.
	 */
	@Override
	public boolean eIsSet(int featureID) {
		switch (featureID) {
		case 0:
			return isSetId();
		case 1:
			return isSetLayout();
		case 2:
			return isSetChildSections();
		}
		return super.eIsSet(featureID);
	}

	/**
	 * childSections is left out of the output; proxies print only the superclass form.
	 */
	@Override
	public String toString() {
		if (eIsProxy())
			return super.toString();

		StringBuffer result = new StringBuffer(super.toString());
		result.append(" (id: ");
		if ((ALL_FLAGS & ID_ESETFLAG) != 0)
			result.append(id);
		else
			result.append("<unset>");
		result.append(", layout: ");
		if ((ALL_FLAGS & LAYOUT_ESETFLAG) != 0)
			result.append(layout);
		else
			result.append("<unset>");
		result.append(')');
		return result.toString();
	}
}
