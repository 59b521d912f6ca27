package com.ibm.team.workitem.service.process.internal.dto.model.impl;

import com.ibm.team.workitem.service.process.internal.dto.model.DtoPackage;
import com.ibm.team.workitem.service.process.internal.dto.model.PresentationProperty;
import com.ibm.team.workitem.service.process.internal.dto.model.SectionReference;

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
 * An implementation of the model object '<em><b>Section Reference</b></em>'.
 * <p>
 * The following features are implemented:
 * <ul>
 *   <li>{@link com.ibm.team.workitem.service.process.internal.dto.model.impl.SectionReferenceImpl#getSectionId <em>Section Id</em>}</li>
 *   <li>{@link com.ibm.team.workitem.service.process.internal.dto.model.impl.SectionReferenceImpl#getTitle <em>Title</em>}</li>
 *   <li>{@link com.ibm.team.workitem.service.process.internal.dto.model.impl.SectionReferenceImpl#getSlot <em>Slot</em>}</li>
 *   <li>{@link com.ibm.team.workitem.service.process.internal.dto.model.impl.SectionReferenceImpl#getProperties <em>Properties</em>}</li>
 * </ul>
 * </p>
 */
public class SectionReferenceImpl extends EObjectImpl implements SectionReference {
	/**
	 * The bit flags recording which of this object's attributes have been set.
	 */
	protected int ALL_FLAGS = 0;

	/**
	 * The default value of the '{@link #getSectionId() <em>Section Id</em>}' attribute.
	 * @see #getSectionId()
	 */
	protected static final String SECTION_ID_EDEFAULT = null;

	/**
	 * The cached value of the '{@link #getSectionId() <em>Section Id</em>}' attribute.
	 * @see #getSectionId()
	 */
	protected String sectionId = SECTION_ID_EDEFAULT;

	/**
	 * The flag bit that is set when the Section Id attribute has been set.
	 */
	protected static final int SECTION_ID_ESETFLAG = 1 << 0;

	/**
	 * The default value of the '{@link #getTitle() <em>Title</em>}' attribute.
	 * @see #getTitle()
	 */
	protected static final String TITLE_EDEFAULT = null;

	/**
	 * The cached value of the '{@link #getTitle() <em>Title</em>}' attribute.
	 * @see #getTitle()
	 */
	protected String title = TITLE_EDEFAULT;

	/**
	 * The flag bit that is set when the Title attribute has been set.
	 */
	protected static final int TITLE_ESETFLAG = 1 << 1;

	/**
	 * The default value of the '{@link #getSlot() <em>Slot</em>}' attribute.
	 * @see #getSlot()
	 */
	protected static final String SLOT_EDEFAULT = null;

	/**
	 * The cached value of the '{@link #getSlot() <em>Slot</em>}' attribute.
	 * @see #getSlot()
	 */
	protected String slot = SLOT_EDEFAULT;

	/**
	 * The flag bit that is set when the Slot attribute has been set.
	 */
	protected static final int SLOT_ESETFLAG = 1 << 2;

	/**
	 * The cached value of the '{@link #getProperties() <em>Properties</em>}' reference list.
	 * @see #getProperties()
	 */
	protected EList properties;

	protected SectionReferenceImpl() {
		super();
	}

	/**
	 * This EClass fixes the feature IDs 0 to 3 that the switches and notifications below use as
	 * bare literals. Reordering the features in DtoPackage means updating every literal in this
	 * class.
	 */
	protected EClass eStaticClass() {
		return DtoPackage.Literals.SECTION_REFERENCE;
	}

	@Override
	public String getSectionId() {
		return sectionId;
	}

	@Override
	public void setSectionId(String newSectionId) {
		String oldSectionId = sectionId;
		// Assigning null still counts as setting. isSetSectionId() then returns true, and toString
		// prints "null" instead of "<unset>".
		sectionId = newSectionId;
		// The old set state must be read before the flag is raised. Read afterwards it would
		// always be true, and listeners could never see an unset-to-set change.
		boolean oldSectionIdESet = (ALL_FLAGS & SECTION_ID_ESETFLAG) != 0;
		ALL_FLAGS |= SECTION_ID_ESETFLAG;
		// A notification is built only when adapters are listening. The final argument reports
		// whether this call moved the attribute from unset to set.
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, 0, oldSectionId, sectionId, !oldSectionIdESet));
	}

	@Override
	public void unsetSectionId() {
		String oldSectionId = sectionId;
		// The flag is read before it is cleared, so the UNSET notification can report whether a
		// value was actually set.
		boolean oldSectionIdESet = (ALL_FLAGS & SECTION_ID_ESETFLAG) != 0;
		sectionId = SECTION_ID_EDEFAULT;
		ALL_FLAGS &= ~SECTION_ID_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.UNSET, 0, oldSectionId, SECTION_ID_EDEFAULT, oldSectionIdESet));
	}

	@Override
	public boolean isSetSectionId() {
		// Section Id uses bit 0, Title bit 1 and Slot bit 2. For example, after setTitle and
		// setSlot, ALL_FLAGS is 6 and this returns false.
		return (ALL_FLAGS & SECTION_ID_ESETFLAG) != 0;
	}

	@Override
	public String getTitle() {
		return title;
	}

	@Override
	public void setTitle(String newTitle) {
		String oldTitle = title;
		title = newTitle;
		boolean oldTitleESet = (ALL_FLAGS & TITLE_ESETFLAG) != 0;
		ALL_FLAGS |= TITLE_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, 1, oldTitle, title, !oldTitleESet));
	}

	@Override
	public void unsetTitle() {
		String oldTitle = title;
		boolean oldTitleESet = (ALL_FLAGS & TITLE_ESETFLAG) != 0;
		title = TITLE_EDEFAULT;
		ALL_FLAGS &= ~TITLE_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.UNSET, 1, oldTitle, TITLE_EDEFAULT, oldTitleESet));
	}

	@Override
	public boolean isSetTitle() {
		return (ALL_FLAGS & TITLE_ESETFLAG) != 0;
	}

	@Override
	public String getSlot() {
		return slot;
	}

	@Override
	public void setSlot(String newSlot) {
		String oldSlot = slot;
		slot = newSlot;
		boolean oldSlotESet = (ALL_FLAGS & SLOT_ESETFLAG) != 0;
		ALL_FLAGS |= SLOT_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, 2, oldSlot, slot, !oldSlotESet));
	}

	@Override
	public void unsetSlot() {
		String oldSlot = slot;
		boolean oldSlotESet = (ALL_FLAGS & SLOT_ESETFLAG) != 0;
		slot = SLOT_EDEFAULT;
		ALL_FLAGS &= ~SLOT_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.UNSET, 2, oldSlot, SLOT_EDEFAULT, oldSlotESet));
	}

	@Override
	public boolean isSetSlot() {
		return (ALL_FLAGS & SLOT_ESETFLAG) != 0;
	}

	@Override
	public List getProperties() {
		if (properties == null) {
			// The list is created lazily with feature ID 3. It tracks its own set state, which is
			// why ALL_FLAGS has no bit for properties.
			properties = new EObjectResolvingEList.Unsettable(PresentationProperty.class, this, 3);
		}
		return properties;
	}

	@Override
	public void unsetProperties() {
		// A list that was never created has never been set, so there is nothing to unset.
		if (properties != null)
			((InternalEList.Unsettable) properties).unset();
	}

	@Override
	public boolean isSetProperties() {
		// A null list means properties were never accessed, so they count as unset.
		return properties != null && ((InternalEList.Unsettable) properties).isSet();
	}

	@Override
	public Object eGet(int featureID, boolean resolve, boolean coreType) {
		switch (featureID) {
			case 0:
				return getSectionId();
			case 1:
				return getTitle();
			case 2:
				return getSlot();
			case 3:
				return getProperties();
		}
		// Feature IDs not handled here fall through to EObjectImpl.
		return super.eGet(featureID, resolve, coreType);
	}

	@Override
	public void eSet(int featureID, Object newValue) {
		switch (featureID) {
			case 0:
				setSectionId((String)newValue);
				return;
			case 1:
				setTitle((String)newValue);
				return;
			case 2:
				setSlot((String)newValue);
				return;
			case 3:
				// This replaces the whole contents. newValue must be a Collection, and the list
				// was created for PresentationProperty elements.
				getProperties().clear();
				getProperties().addAll((Collection)newValue);
				return;
		}
		super.eSet(featureID, newValue);
	}

	@Override
	public void eUnset(int featureID) {
		switch (featureID) {
			case 0:
				unsetSectionId();
				return;
			case 1:
				unsetTitle();
				return;
			case 2:
				unsetSlot();
				return;
			case 3:
				unsetProperties();
				return;
		}
		super.eUnset(featureID);
	}

	@Override
	public boolean eIsSet(int featureID) {
		switch (featureID) {
			case 0:
				return isSetSectionId();
			case 1:
				return isSetTitle();
			case 2:
				return isSetSlot();
			case 3:
				return isSetProperties();
		}
		return super.eIsSet(featureID);
	}

	@Override
	public String toString() {
		// A proxy prints only the base form, without attribute values.
		if (eIsProxy())
			return super.toString();

		StringBuffer result = new StringBuffer(super.toString());
		result.append(" (sectionId: ");
		// This tests the set flag rather than null. An attribute explicitly set to null prints
		// "null", and one never set prints "<unset>". Properties are not printed.
		if ((ALL_FLAGS & SECTION_ID_ESETFLAG) != 0)
			result.append(sectionId);
		else
			result.append("<unset>");
		result.append(", title: ");
		if ((ALL_FLAGS & TITLE_ESETFLAG) != 0)
			result.append(title);
		else
			result.append("<unset>");
		result.append(", slot: ");
		if ((ALL_FLAGS & SLOT_ESETFLAG) != 0)
			result.append(slot);
		else
			result.append("<unset>");
		result.append(')');
		return result.toString();
	}

} //SectionReferenceImpl
