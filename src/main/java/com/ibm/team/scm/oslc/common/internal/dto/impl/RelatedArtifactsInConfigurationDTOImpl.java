/*
 * An EMF model object that carries the artifacts related to one component: two optional strings
 * (component name and id) and a list of RelatedArtifactsEntryDTO objects. Each string keeps a bit
 * in ALL_FLAGS, so "explicitly set" and "never set" can be told apart even when the value is null.
 * The list is created on first access. Typed accessors and the reflective eGet/eSet/eUnset/eIsSet
 * methods share the same feature IDs (0 name, 1 id, 2 list), and the setters use those IDs in
 * their change notifications.
 */
package com.ibm.team.scm.oslc.common.internal.dto.impl;

import com.ibm.team.scm.oslc.common.internal.dto.RelatedArtifactsEntryDTO;
import com.ibm.team.scm.oslc.common.internal.dto.RelatedArtifactsInConfigurationDTO;
import com.ibm.team.scm.oslc.common.internal.dto.ScmOslcDtoPackage;

import java.util.Collection;
import java.util.List;

import org.eclipse.emf.common.notify.Notification;
import org.eclipse.emf.common.util.EList;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.impl.ENotificationImpl;
import org.eclipse.emf.ecore.impl.EObjectImpl;
import org.eclipse.emf.ecore.util.EObjectResolvingEList;
import org.eclipse.emf.ecore.util.InternalEList;

public class RelatedArtifactsInConfigurationDTOImpl extends EObjectImpl
		implements RelatedArtifactsInConfigurationDTO {
	/**
	 * Bit mask of which string attributes have been explicitly set; a set bit survives setting the
	 * value to null, and only the unset methods clear it.
	 */
	protected int ALL_FLAGS = 0;
	protected static final String COMPONENT_NAME_EDEFAULT = null;
	protected String componentName = COMPONENT_NAME_EDEFAULT;
	/**
	 * Bit value 1 marks componentName as set.
	 */
	protected static final int COMPONENT_NAME_ESETFLAG = 1 << 0;
	protected static final String COMPONENT_ID_EDEFAULT = null;

	protected String componentId = COMPONENT_ID_EDEFAULT;
	/**
	 * Bit value 2 marks componentId as set; with both strings set, ALL_FLAGS is 3.
	 */
	protected static final int COMPONENT_ID_ESETFLAG = 1 << 1;

	/**
	 * Stays null until getRelatedArtifacts first runs, and the unset and isSet methods treat null
	 * as never set.
	 */
	protected EList relatedArtifacts;

	protected RelatedArtifactsInConfigurationDTOImpl() {
		super();
	}

	protected EClass eStaticClass() {
		return ScmOslcDtoPackage.Literals.RELATED_ARTIFACTS_IN_CONFIGURATION_DTO;
	}

	public String getComponentName() {
		return componentName;
	}

	/**
	 * Reads the old set bit before raising it, so the notification reports a change of set state
	 * only on the first set; a second call sends false.
	 */
	public void setComponentName(String newComponentName) {
		String oldComponentName = componentName;
		componentName = newComponentName;
		boolean oldComponentNameESet = (ALL_FLAGS & COMPONENT_NAME_ESETFLAG) != 0;
		ALL_FLAGS |= COMPONENT_NAME_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET,
					0,
					oldComponentName, componentName, !oldComponentNameESet));
	}

	/**
	 * Resets to the null default and clears bit 0; the notification reports a set-state change
	 * only if the attribute was set before.
	 */
	public void unsetComponentName() {
		String oldComponentName = componentName;
		boolean oldComponentNameESet = (ALL_FLAGS & COMPONENT_NAME_ESETFLAG) != 0;
		componentName = COMPONENT_NAME_EDEFAULT;
		ALL_FLAGS &= ~COMPONENT_NAME_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.UNSET,
					0,
					oldComponentName, COMPONENT_NAME_EDEFAULT,
					oldComponentNameESet));
	}

	/**
	 * Tests the flag rather than comparing with null, so setComponentName(null) still counts as
	 * set.
	 */
	public boolean isSetComponentName() {
		if ((ALL_FLAGS & COMPONENT_NAME_ESETFLAG) != 0)
			return true;
		return false;
	}

	public String getComponentId() {
		return componentId;
	}

	/**
	 * Mirrors setComponentName, using bit 1 and feature ID 1.
	 */
	public void setComponentId(String newComponentId) {
		String oldComponentId = componentId;
		componentId = newComponentId;
		boolean oldComponentIdESet = (ALL_FLAGS & COMPONENT_ID_ESETFLAG) != 0;
		ALL_FLAGS |= COMPONENT_ID_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET,
					1,
					oldComponentId, componentId, !oldComponentIdESet));
	}

	public void unsetComponentId() {
		String oldComponentId = componentId;
		boolean oldComponentIdESet = (ALL_FLAGS & COMPONENT_ID_ESETFLAG) != 0;
		componentId = COMPONENT_ID_EDEFAULT;
		ALL_FLAGS &= ~COMPONENT_ID_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.UNSET,
					1,
					oldComponentId, COMPONENT_ID_EDEFAULT, oldComponentIdESet));
	}

	public boolean isSetComponentId() {
		if ((ALL_FLAGS & COMPONENT_ID_ESETFLAG) != 0)
			return true;
		return false;
	}

	/**
	 * Creates the list on first call, so this getter does not return null. The list is typed to
	 * RelatedArtifactsEntryDTO, bound to feature ID 2, and resolves proxies as elements are read.
	 */
	public List getRelatedArtifacts() {
		if (relatedArtifacts == null) {
			relatedArtifacts = new EObjectResolvingEList.Unsettable(
					RelatedArtifactsEntryDTO.class,
					this,
					2);
		}
		return relatedArtifacts;
	}

	/**
	 * A list that was never created is already unset, so there is nothing to do; otherwise the
	 * list's own unset clears it and marks it unset.
	 */
	public void unsetRelatedArtifacts() {
		if (relatedArtifacts != null)
			((InternalEList.Unsettable) relatedArtifacts).unset();
	}

	public boolean isSetRelatedArtifacts() {
		if (relatedArtifacts != null
				&& ((InternalEList.Unsettable) relatedArtifacts).isSet())
			return true;
		return false;
	}

	/**
	 * Maps each feature ID to its typed getter; IDs other than 0 to 2 go to the EMF superclass.
	 */
	public Object eGet(int featureID, boolean resolve, boolean coreType) {
		switch (featureID) {
		case 0:
			return getComponentName();
		case 1:
			return getComponentId();
		case 2:
			return getRelatedArtifacts();
		}
		return super.eGet(featureID, resolve, coreType);
	}

	public void eSet(int featureID, Object newValue) {
		switch (featureID) {
		case 0:
			setComponentName((String) newValue);
			return;
		case 1:
			setComponentId((String) newValue);
			return;
		case 2:
			// Replaces the whole content: the list is cleared and then filled from newValue, which
			// must be a Collection.
			getRelatedArtifacts().clear();
			getRelatedArtifacts().addAll((Collection) newValue);
			return;
		}
		super.eSet(featureID, newValue);
	}

	public void eUnset(int featureID) {
		switch (featureID) {
		case 0:
			unsetComponentName();
			return;
		case 1:
			unsetComponentId();
			return;
		case 2:
			unsetRelatedArtifacts();
			return;
		}
		super.eUnset(featureID);
	}

	public boolean eIsSet(int featureID) {
		switch (featureID) {
		case 0:
			return isSetComponentName();
		case 1:
			return isSetComponentId();
		case 2:
			return isSetRelatedArtifacts();
		}
		return super.eIsSet(featureID);
	}

	/**
	 * Proxies print only the superclass form; the artifact list is never included.
	 */
	public String toString() {
		if (eIsProxy())
			return super.toString();

		StringBuffer result = new StringBuffer(super.toString());
		result.append(" (componentName: ");
		// Prints "<unset>" for an attribute never set, but "null" for one explicitly set to null.
		if ((ALL_FLAGS & COMPONENT_NAME_ESETFLAG) != 0)
			result.append(componentName);
		else
			result.append("<unset>");
		result.append(", componentId: ");
		if ((ALL_FLAGS & COMPONENT_ID_ESETFLAG) != 0)
			result.append(componentId);
		else
			result.append("<unset>");
		result.append(')');
		return result.toString();
	}

}
