/*
 * Implements an EMF model item with an unsettable namespace string and two unsettable containment
 * lists, fields of FieldDescription and forTypes of ContentType. The namespace records its set
 * state in a bit of ALL_FLAGS. Each list is built on first access and keeps its own set state. The
 * reflective eGet, eSet, eUnset and eIsSet methods subtract EOFFSET_CORRECTION from the feature ID
 * and call the typed methods, and the list features also route EMF inverse removals. Any ID not
 * handled here goes to SimpleItemImpl.
 */
package com.ibm.team.jfs.resource.internal.impl;

import com.ibm.team.jfs.resource.internal.ContentType;
import com.ibm.team.jfs.resource.internal.FieldDescription;
import com.ibm.team.jfs.resource.internal.FieldsTextDescription;
import com.ibm.team.jfs.resource.internal.FieldsTextDescriptionHandle;
import com.ibm.team.jfs.resource.internal.ResourcePackage;
import com.ibm.team.repository.common.model.impl.SimpleItemImpl;

import java.util.Collection;
import java.util.List;

import org.eclipse.emf.common.notify.Notification;
import org.eclipse.emf.common.notify.NotificationChain;
import org.eclipse.emf.common.util.EList;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.InternalEObject;
import org.eclipse.emf.ecore.impl.ENotificationImpl;
import org.eclipse.emf.ecore.util.EObjectContainmentEList;
import org.eclipse.emf.ecore.util.InternalEList;

public class FieldsTextDescriptionImpl extends SimpleItemImpl implements FieldsTextDescription
{
	/**
	 * Only bit 11 (value 2048, NAMESPACE_ESETFLAG) is used in this class.
	 */
	protected int ALL_FLAGS = 0;


	protected FieldsTextDescriptionImpl() {
		super();
	}
	
	protected EClass eStaticClass() {
		return ResourcePackage.Literals.FIELDS_TEXT_DESCRIPTION;
	}
	

	protected static final String NAMESPACE_EDEFAULT = null;

	/**
	 * Null until set; setNamespace(null) keeps null but marks the namespace as set.
	 */
	protected String namespace = NAMESPACE_EDEFAULT;

	protected static final int NAMESPACE_ESETFLAG = 1 << 11;

	public String getNamespace() {
		return namespace;
	}

	public void setNamespace(String newNamespace) {
		String oldNamespace = namespace;
		namespace = newNamespace;
		// Read after the new value is stored but before the flag is raised, so the SET
		// notification's last argument is true only when namespace was unset before this call.
		boolean oldNamespaceESet = (ALL_FLAGS & NAMESPACE_ESETFLAG) != 0;
		ALL_FLAGS |= NAMESPACE_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, EOFFSET_CORRECTION + ResourcePackage.FIELDS_TEXT_DESCRIPTION__NAMESPACE, oldNamespace, namespace, !oldNamespaceESet));
	}

	public void unsetNamespace() {
		String oldNamespace = namespace;
		// Captured before clearing the bit so the UNSET notice reports whether namespace had
		// actually been set; an unset on an unset namespace still notifies.
		boolean oldNamespaceESet = (ALL_FLAGS & NAMESPACE_ESETFLAG) != 0;
		namespace = NAMESPACE_EDEFAULT;
		ALL_FLAGS &= ~NAMESPACE_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.UNSET, EOFFSET_CORRECTION + ResourcePackage.FIELDS_TEXT_DESCRIPTION__NAMESPACE, oldNamespace, NAMESPACE_EDEFAULT, oldNamespaceESet));
	}

	public boolean isSetNamespace() {
		if ((ALL_FLAGS & NAMESPACE_ESETFLAG) != 0)
			return true;
		return false;
	}

	/**
	 * Null until getFields first runs; unsetFields and isSetFields treat null as empty and not
	 * set.
	 */
	protected EList fields;

	public List getFields() {
		if (fields == null) {
			// A containment list: each added FieldDescription takes this object as its container,
			// and the Unsettable list tracks the set state.
			fields = new EObjectContainmentEList.Unsettable(FieldDescription.class, this, EOFFSET_CORRECTION + ResourcePackage.FIELDS_TEXT_DESCRIPTION__FIELDS);
		}
		return fields;
	}

	public void unsetFields() {
		// A no-op when the list was never built.
		if (fields != null) ((InternalEList.Unsettable)fields).unset();
	}

	public boolean isSetFields() {
		if (fields != null) return ((InternalEList.Unsettable)fields).isSet();
		return false;
	}

	/**
	 * Created lazily in the same way as fields, holding ContentType entries.
	 */
	protected EList forTypes;

	public List getForTypes() {
		if (forTypes == null) {
			// Uses its own feature ID, so notifications and inverse removals for this list are
			// kept apart from the fields list.
			forTypes = new EObjectContainmentEList.Unsettable(ContentType.class, this, EOFFSET_CORRECTION + ResourcePackage.FIELDS_TEXT_DESCRIPTION__FOR_TYPES);
		}
		return forTypes;
	}

	public void unsetForTypes() {
		if (forTypes != null) ((InternalEList.Unsettable)forTypes).unset();
	}

	public boolean isSetForTypes() {
		if (forTypes != null) return ((InternalEList.Unsettable)forTypes).isSet();
		return false;
	}


	/**
	 * EMF calls this when a contained child is detached from this object by the other end; the
	 * feature ID picks the list, and basicRemove drops the child without another inverse call and
	 * adds its notification to msgs.
	 */
	public NotificationChain eInverseRemove(InternalEObject otherEnd, int featureID, NotificationChain msgs) {
		switch (featureID - EOFFSET_CORRECTION) {
			case ResourcePackage.FIELDS_TEXT_DESCRIPTION__FIELDS:
				return ((InternalEList)getFields()).basicRemove(otherEnd, msgs);
			case ResourcePackage.FIELDS_TEXT_DESCRIPTION__FOR_TYPES:
				return ((InternalEList)getForTypes()).basicRemove(otherEnd, msgs);
		}
		return super.eInverseRemove(otherEnd, featureID, msgs);
	}


	public Object eGet(int featureID, boolean resolve, boolean coreType) {
		switch (featureID - EOFFSET_CORRECTION) {
			case ResourcePackage.FIELDS_TEXT_DESCRIPTION__NAMESPACE:
				return getNamespace();
			case ResourcePackage.FIELDS_TEXT_DESCRIPTION__FIELDS:
				return getFields();
			case ResourcePackage.FIELDS_TEXT_DESCRIPTION__FOR_TYPES:
				return getForTypes();
		}
		return super.eGet(featureID, resolve, coreType);
	}


	public void eSet(int featureID, Object newValue) {
		switch (featureID - EOFFSET_CORRECTION) {
			case ResourcePackage.FIELDS_TEXT_DESCRIPTION__NAMESPACE:
				setNamespace((String)newValue);
				return;
			case ResourcePackage.FIELDS_TEXT_DESCRIPTION__FIELDS:
				// Clears and then refills from newValue, which must be a Collection; a
				// ClassCastException comes only after the old contents have been removed.
				getFields().clear();
				getFields().addAll((Collection)newValue);
				return;
			case ResourcePackage.FIELDS_TEXT_DESCRIPTION__FOR_TYPES:
				getForTypes().clear();
				getForTypes().addAll((Collection)newValue);
				return;
		}
		super.eSet(featureID, newValue);
	}


	public void eUnset(int featureID) {
		switch (featureID - EOFFSET_CORRECTION) {
			case ResourcePackage.FIELDS_TEXT_DESCRIPTION__NAMESPACE:
				unsetNamespace();
				return;
			case ResourcePackage.FIELDS_TEXT_DESCRIPTION__FIELDS:
				unsetFields();
				return;
			case ResourcePackage.FIELDS_TEXT_DESCRIPTION__FOR_TYPES:
				unsetForTypes();
				return;
		}
		super.eUnset(featureID);
	}


	public boolean eIsSet(int featureID) {
		switch (featureID - EOFFSET_CORRECTION) {
			case ResourcePackage.FIELDS_TEXT_DESCRIPTION__NAMESPACE:
				return isSetNamespace();
			case ResourcePackage.FIELDS_TEXT_DESCRIPTION__FIELDS:
				return isSetFields();
			case ResourcePackage.FIELDS_TEXT_DESCRIPTION__FOR_TYPES:
				return isSetForTypes();
		}
		return super.eIsSet(featureID);
	}

	public int eDerivedStructuralFeatureID(int baseFeatureID, Class baseClass) {
		// The handle interface maps to none of these features, so any ID asked for it gets -1.
		if (baseClass == FieldsTextDescriptionHandle.class) return -1;
		// Translates FieldsTextDescription's feature numbering to this class's; IDs not listed
		// here give -1.
		if (baseClass == FieldsTextDescription.class) {
			switch (baseFeatureID - EOFFSET_CORRECTION) {
				case ResourcePackage.FIELDS_TEXT_DESCRIPTION__NAMESPACE: return EOFFSET_CORRECTION + ResourcePackage.FIELDS_TEXT_DESCRIPTION__NAMESPACE;
				case ResourcePackage.FIELDS_TEXT_DESCRIPTION__FIELDS: return EOFFSET_CORRECTION + ResourcePackage.FIELDS_TEXT_DESCRIPTION__FIELDS;
				case ResourcePackage.FIELDS_TEXT_DESCRIPTION__FOR_TYPES: return EOFFSET_CORRECTION + ResourcePackage.FIELDS_TEXT_DESCRIPTION__FOR_TYPES;
				default: return -1;
			}
		}
		return super.eDerivedStructuralFeatureID(baseFeatureID, baseClass);
	}

	/**
	 * Shift between the runtime feature ID of namespace and its package constant, added to every
	 * constant and subtracted from every incoming ID in this class.
	 */
	private static final int EOFFSET_CORRECTION = ResourcePackage.Literals.FIELDS_TEXT_DESCRIPTION.getFeatureID(ResourcePackage.Literals.FIELDS_TEXT_DESCRIPTION__NAMESPACE) - ResourcePackage.FIELDS_TEXT_DESCRIPTION__NAMESPACE;


	public String toString() {
		// An unresolved proxy prints only the base representation.
		if (eIsProxy()) return super.toString();

		StringBuffer result = new StringBuffer(super.toString());
		result.append(" (namespace: ");
		// Uses the flag rather than the value, so a namespace explicitly set to null prints "null"
		// while a never-set one prints "<unset>".
		if ((ALL_FLAGS & NAMESPACE_ESETFLAG) != 0) result.append(namespace); else result.append("<unset>");
		result.append(')');
		return result.toString();
	}

}
