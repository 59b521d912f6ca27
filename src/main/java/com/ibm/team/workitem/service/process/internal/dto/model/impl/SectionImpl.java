/*
 * Holds a string id and a list of Presentation references, and remembers whether each one was set
 * explicitly or still has its default. The id's set state is one bit in ALL_FLAGS, while the
 * presentations list, created only when first requested, keeps its own set state. The generic
 * eGet, eSet, eUnset and eIsSet methods map feature ID 0 to id and 1 to presentations, and pass
 * any other ID to the superclass. The id setters send change notifications only when
 * eNotificationRequired() reports listeners.
 */
package com.ibm.team.workitem.service.process.internal.dto.model.impl;

import com.ibm.team.workitem.service.process.internal.dto.model.DtoPackage;
import com.ibm.team.workitem.service.process.internal.dto.model.Presentation;
import com.ibm.team.workitem.service.process.internal.dto.model.Section;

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
 * An implementation of the model object '<em><b>Section</b></em>'.
 * <p>
 * The following features are implemented:
 * </p>
 * <ul>
 *   <li>{@link com.ibm.team.workitem.service.process.internal.dto.model.impl.SectionImpl#getId <em>Id</em>}</li>
 *   <li>{@link com.ibm.team.workitem.service.process.internal.dto.model.impl.SectionImpl#getPresentations <em>Presentations</em>}</li>
 * </ul>
 */
public class SectionImpl extends EObjectImpl implements Section {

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
	 * The cached value of the '{@link #getPresentations() <em>Presentations</em>}' reference list.
	 * @see #getPresentations()
	 */
	protected EList presentations;

	protected SectionImpl() {
		super();
	}

	@Override
	protected EClass eStaticClass() {
		return DtoPackage.Literals.SECTION;
	}

	public String getId() {
		return id;
	}

	public void setId(String newId) {
		String oldId = id;
		id = newId;
		// The old set bit is read before the OR so the notification's last argument is true only
		// on the first set: the first setId("a") reports true and a following setId("b") reports
		// false.
		boolean oldIdESet = (ALL_FLAGS & ID_ESETFLAG) != 0;
		ALL_FLAGS |= ID_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, 0, oldId, id, !oldIdESet));
	}

	public void unsetId() {
		String oldId = id;
		// Here the last argument is the previous set state, so unsetting an id that is already
		// unset reports false.
		boolean oldIdESet = (ALL_FLAGS & ID_ESETFLAG) != 0;
		id = ID_EDEFAULT;
		ALL_FLAGS &= ~ID_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.UNSET, 0, oldId, ID_EDEFAULT, oldIdESet));
	}

	public boolean isSetId() {
		return (ALL_FLAGS & ID_ESETFLAG) != 0;
	}

	public List getPresentations() {
		if (presentations == null) {
			// The list is bound to feature ID 1 so its own notifications name the presentations
			// feature, and the Unsettable variant records whether it has been set.
			presentations = new EObjectResolvingEList.Unsettable(Presentation.class, this, 1);
		}
		return presentations;
	}

	public void unsetPresentations() {
		// A list that was never created already counts as unset, so there is nothing to do.
		if (presentations != null) ((InternalEList.Unsettable)presentations).unset();
	}

	public boolean isSetPresentations() {
		return presentations != null && ((InternalEList.Unsettable)presentations).isSet();
	}

	@Override
	public Object eGet(int featureID, boolean resolve, boolean coreType) {
		switch (featureID) {
			case 0:
				return getId();
			case 1:
				return getPresentations();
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
				// Clearing and then adding replaces the whole contents, and newValue must be a
				// Collection for the cast to succeed.
				getPresentations().clear();
				getPresentations().addAll((Collection)newValue);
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
				unsetPresentations();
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
				return isSetPresentations();
		}
		return super.eIsSet(featureID);
	}

	@Override
	public String toString() {
		if (eIsProxy()) return super.toString();

		StringBuffer result = new StringBuffer(super.toString());
		result.append(" (id: ");
		// "<unset>" tells a default id apart from an explicitly set null, so after setId(null) the
		// output shows "id: null".
		if ((ALL_FLAGS & ID_ESETFLAG) != 0) result.append(id); else result.append("<unset>");
		result.append(')');
		return result.toString();
	}

} //SectionImpl
