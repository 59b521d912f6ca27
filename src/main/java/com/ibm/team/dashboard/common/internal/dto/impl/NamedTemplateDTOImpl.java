/*
 * Holds a template's ID and display name as an EMF model object, each string tracked by one bit of
 * ALL_FLAGS so an explicitly set null differs from a never-set value. Setters and unsetters change
 * the field, flip its bit and notify listening adapters, and the reflective methods map feature 0
 * to the ID and feature 1 to the name.
 */
package com.ibm.team.dashboard.common.internal.dto.impl;

import com.ibm.team.dashboard.common.internal.dto.DtoPackage;
import com.ibm.team.dashboard.common.internal.dto.NamedTemplateDTO;

import org.eclipse.emf.common.notify.Notification;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.impl.ENotificationImpl;
import org.eclipse.emf.ecore.impl.EObjectImpl;

public class NamedTemplateDTOImpl extends EObjectImpl implements NamedTemplateDTO {
	
	/**
	 * Bit 1 marks templateID as set and bit 2 marks templateName; with both set it holds 3, and
	 * unsetting the ID leaves 2.
	 */
	protected int ALL_FLAGS = 0;

	protected static final String TEMPLATE_ID_EDEFAULT = null;
	protected String templateID = TEMPLATE_ID_EDEFAULT;
	protected static final int TEMPLATE_ID_ESETFLAG = 1;
	protected static final String TEMPLATE_NAME_EDEFAULT = null;
	protected String templateName = TEMPLATE_NAME_EDEFAULT;
	protected static final int TEMPLATE_NAME_ESETFLAG = 2;
	
	protected NamedTemplateDTOImpl() {
		super();
	}

	protected EClass eStaticClass() {
		return DtoPackage.Literals.NAMED_TEMPLATE_DTO;
	}

	public String getTemplateID() {
		return templateID;
	}

	public void setTemplateID(String newTemplateID) {
		String oldTemplateID = templateID;
		templateID = newTemplateID;
		// Reading the old bit before raising it lets the SET notification say whether this call
		// first made the ID set; a second setTemplateID reports false.
		boolean oldTemplateIDESet = (ALL_FLAGS & TEMPLATE_ID_ESETFLAG) != 0;
		ALL_FLAGS |= TEMPLATE_ID_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, 0, oldTemplateID, templateID, !oldTemplateIDESet));
	}

	public void unsetTemplateID() {
		String oldTemplateID = templateID;
		// The value returns to null and the bit is cleared; the UNSET notification reports a
		// set-state change only if the ID had been set.
		boolean oldTemplateIDESet = (ALL_FLAGS & TEMPLATE_ID_ESETFLAG) != 0;
		templateID = TEMPLATE_ID_EDEFAULT;
		ALL_FLAGS &= ~TEMPLATE_ID_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.UNSET, 0, oldTemplateID, TEMPLATE_ID_EDEFAULT, oldTemplateIDESet));
	}

	public boolean isSetTemplateID() {
		if ((ALL_FLAGS & TEMPLATE_ID_ESETFLAG) != 0) {
			return true;
		} else {
			return false;
		}
	}

	public String getTemplateName() {
		return templateName;
	}

	/**
	 * Works like setTemplateID, but on bit 2 and feature ID 1.
	 */
	public void setTemplateName(String newTemplateName) {
		String oldTemplateName = templateName;
		templateName = newTemplateName;
		boolean oldTemplateNameESet = (ALL_FLAGS & TEMPLATE_NAME_ESETFLAG) != 0;
		ALL_FLAGS |= TEMPLATE_NAME_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, 1, oldTemplateName, templateName, !oldTemplateNameESet));
	}

	public void unsetTemplateName() {
		String oldTemplateName = templateName;
		boolean oldTemplateNameESet = (ALL_FLAGS & TEMPLATE_NAME_ESETFLAG) != 0;
		templateName = TEMPLATE_NAME_EDEFAULT;
		ALL_FLAGS &= ~TEMPLATE_NAME_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.UNSET, 1, oldTemplateName, TEMPLATE_NAME_EDEFAULT, oldTemplateNameESet));
	}

	public boolean isSetTemplateName() {
		if ((ALL_FLAGS & TEMPLATE_NAME_ESETFLAG) != 0) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * These feature IDs must match the ones used in the notifications, 0 for the ID and 1 for the
	 * name; any other ID falls through to the superclass.
	 */
	public Object eGet(int featureID, boolean resolve, boolean coreType) {
		switch (featureID) {
			case 0:
				return getTemplateID();
			case 1:
				return getTemplateName();
		}
		return super.eGet(featureID, resolve, coreType);
	}

	public void eSet(int featureID, Object newValue) {
		switch (featureID) {
			case 0:
				setTemplateID((String)newValue);
				return;
			case 1:
				setTemplateName((String)newValue);
				return;
		}
		super.eSet(featureID, newValue);
	}

	public void eUnset(int featureID) {
		switch (featureID) {
			case 0:
				unsetTemplateID();
				return;
			case 1:
				unsetTemplateName();
				return;
		}
		super.eUnset(featureID);
	}

	public boolean eIsSet(int featureID) {
		switch (featureID) {
			case 0:
				return isSetTemplateID();
			case 1:
				return isSetTemplateName();
		}
		return super.eIsSet(featureID);
	}

	public String toString() {
		if (eIsProxy()) return super.toString();

		StringBuffer result = new StringBuffer(super.toString());
		result.append(" (templateID: ");
		// Each field prints as <unset> while its bit is clear, so a name explicitly set to null
		// prints as null instead.
		if ((ALL_FLAGS & TEMPLATE_ID_ESETFLAG) != 0) result.append(templateID); else result.append("<unset>"); //$NON-NLS-1$
		result.append(", templateName: ");
		if ((ALL_FLAGS & TEMPLATE_NAME_ESETFLAG) != 0) result.append(templateName); else result.append("<unset>"); //$NON-NLS-1$
		result.append(')');
		return result.toString();
	}

}
