/*
 * Holds one work item attribute as an EMF object with eight features: identifier, display name,
 * attribute type, project area and four flags (built in, read only, internal, archived). Each
 * feature has a field and a bit in eSetFlags. Its setter stores the value, raises the bit and
 * sends a SET notification when listeners are attached; its unset restores the default, clears the
 * bit and sends UNSET. The reflective eGet, eSet, eUnset and eIsSet route this class's feature ids
 * to those methods and hand any other id to the superclass. toString shows every feature except
 * the project area, with <unset> for clear bits.
 */
package com.ibm.team.workitem.common.internal.model.impl;

import org.eclipse.emf.common.notify.Notification;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.impl.ENotificationImpl;

import com.ibm.team.process.common.IProjectAreaHandle;
import com.ibm.team.repository.common.model.impl.AuditableImpl;
import com.ibm.team.workitem.common.internal.model.Attribute;
import com.ibm.team.workitem.common.internal.model.ModelPackage;

/**
 * A work item attribute, with its features kept in fields.
 */
public class AttributeImpl extends AuditableImpl implements Attribute {
	/** One bit a feature of this class: set while the feature holds a value. */
	private int eSetFlags = 0;

	/**
	 * Null is what the string features report before a set and after an unset; isSetIdentifier
	 * tells a set null from an unset one.
	 */
	protected static final String IDENTIFIER_EDEFAULT = null;

	protected String identifier = IDENTIFIER_EDEFAULT;

	/**
	 * Bits 0 to 7 of eSetFlags go to the eight features in declaration order, so all of them fit
	 * in the one int and none may share a bit.
	 */
	private static final int IDENTIFIER_ESETFLAG = 1 << 0;

	protected static final String DISPLAY_NAME_EDEFAULT = null;

	protected String displayName = DISPLAY_NAME_EDEFAULT;

	private static final int DISPLAY_NAME_ESETFLAG = 1 << 1;

	protected static final String ATTRIBUTE_TYPE_EDEFAULT = null;

	protected String attributeType = ATTRIBUTE_TYPE_EDEFAULT;

	private static final int ATTRIBUTE_TYPE_ESETFLAG = 1 << 2;

	protected static final IProjectAreaHandle PROJECT_AREA_EDEFAULT = null;

	protected IProjectAreaHandle projectArea = PROJECT_AREA_EDEFAULT;

	private static final int PROJECT_AREA_ESETFLAG = 1 << 3;

	/**
	 * The four flags default to false, so isBuiltIn alone cannot tell an explicit false from an
	 * unset flag; isSetBuiltIn can.
	 */
	protected static final boolean BUILT_IN_EDEFAULT = false;

	protected boolean builtIn = BUILT_IN_EDEFAULT;

	private static final int BUILT_IN_ESETFLAG = 1 << 4;

	protected static final boolean READ_ONLY_EDEFAULT = false;

	protected boolean readOnly = READ_ONLY_EDEFAULT;

	private static final int READ_ONLY_ESETFLAG = 1 << 5;

	protected static final boolean INTERNAL_EDEFAULT = false;

	protected boolean internal = INTERNAL_EDEFAULT;

	private static final int INTERNAL_ESETFLAG = 1 << 6;

	protected static final boolean ARCHIVED_EDEFAULT = false;

	protected boolean archived = ARCHIVED_EDEFAULT;

	private static final int ARCHIVED_ESETFLAG = 1 << 7;

	protected AttributeImpl() {
		super();
	}

	@Override
	protected EClass eStaticClass() {
		return ModelPackage.Literals.ATTRIBUTE;
	}

	public String getIdentifier() {
		return identifier;
	}

	/**
	 * Marks the identifier set for any value, null included; the notification's last argument is
	 * true only when the feature was unset before, so listeners can see the first set.
	 */
	public void setIdentifier(String newValue) {
		String old = identifier;
		identifier = newValue;
		// Read before the bit is raised, since afterwards it would always be true.
		boolean oldESet = (eSetFlags & IDENTIFIER_ESETFLAG) != 0;
		eSetFlags |= IDENTIFIER_ESETFLAG;
		// eNotificationRequired is false when no adapter listens or delivery is off, and then no
		// notification object is built.
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, ModelPackage.ATTRIBUTE__IDENTIFIER, old, identifier, !oldESet));
	}

	/**
	 * Restores null and clears the bit; unsetting an unset identifier still notifies, with the
	 * set-state flag false.
	 */
	public void unsetIdentifier() {
		String old = identifier;
		boolean oldESet = (eSetFlags & IDENTIFIER_ESETFLAG) != 0;
		identifier = IDENTIFIER_EDEFAULT;
		eSetFlags &= ~IDENTIFIER_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.UNSET, ModelPackage.ATTRIBUTE__IDENTIFIER, old, IDENTIFIER_EDEFAULT, oldESet));
	}

	public boolean isSetIdentifier() {
		return (eSetFlags & IDENTIFIER_ESETFLAG) != 0;
	}

	public String getDisplayName() {
		return displayName;
	}

	/**
	 * Same steps as setIdentifier, on bit 1.
	 */
	public void setDisplayName(String newValue) {
		String old = displayName;
		displayName = newValue;
		boolean oldESet = (eSetFlags & DISPLAY_NAME_ESETFLAG) != 0;
		eSetFlags |= DISPLAY_NAME_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, ModelPackage.ATTRIBUTE__DISPLAY_NAME, old, displayName, !oldESet));
	}

	public void unsetDisplayName() {
		String old = displayName;
		boolean oldESet = (eSetFlags & DISPLAY_NAME_ESETFLAG) != 0;
		displayName = DISPLAY_NAME_EDEFAULT;
		eSetFlags &= ~DISPLAY_NAME_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.UNSET, ModelPackage.ATTRIBUTE__DISPLAY_NAME, old, DISPLAY_NAME_EDEFAULT, oldESet));
	}

	public boolean isSetDisplayName() {
		return (eSetFlags & DISPLAY_NAME_ESETFLAG) != 0;
	}

	public String getAttributeType() {
		return attributeType;
	}

	/**
	 * Bit 2; the type string is stored as given.
	 */
	public void setAttributeType(String newValue) {
		String old = attributeType;
		attributeType = newValue;
		boolean oldESet = (eSetFlags & ATTRIBUTE_TYPE_ESETFLAG) != 0;
		eSetFlags |= ATTRIBUTE_TYPE_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, ModelPackage.ATTRIBUTE__ATTRIBUTE_TYPE, old, attributeType, !oldESet));
	}

	public void unsetAttributeType() {
		String old = attributeType;
		boolean oldESet = (eSetFlags & ATTRIBUTE_TYPE_ESETFLAG) != 0;
		attributeType = ATTRIBUTE_TYPE_EDEFAULT;
		eSetFlags &= ~ATTRIBUTE_TYPE_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.UNSET, ModelPackage.ATTRIBUTE__ATTRIBUTE_TYPE, old, ATTRIBUTE_TYPE_EDEFAULT, oldESet));
	}

	public boolean isSetAttributeType() {
		return (eSetFlags & ATTRIBUTE_TYPE_ESETFLAG) != 0;
	}

	public IProjectAreaHandle getProjectArea() {
		return projectArea;
	}

	/**
	 * Bit 3; the handle is only referenced, so no container bookkeeping happens.
	 */
	public void setProjectArea(IProjectAreaHandle newValue) {
		IProjectAreaHandle old = projectArea;
		projectArea = newValue;
		boolean oldESet = (eSetFlags & PROJECT_AREA_ESETFLAG) != 0;
		eSetFlags |= PROJECT_AREA_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, ModelPackage.ATTRIBUTE__PROJECT_AREA, old, projectArea, !oldESet));
	}

	public void unsetProjectArea() {
		IProjectAreaHandle old = projectArea;
		boolean oldESet = (eSetFlags & PROJECT_AREA_ESETFLAG) != 0;
		projectArea = PROJECT_AREA_EDEFAULT;
		eSetFlags &= ~PROJECT_AREA_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.UNSET, ModelPackage.ATTRIBUTE__PROJECT_AREA, old, PROJECT_AREA_EDEFAULT, oldESet));
	}

	public boolean isSetProjectArea() {
		return (eSetFlags & PROJECT_AREA_ESETFLAG) != 0;
	}

	public boolean isBuiltIn() {
		return builtIn;
	}

	/**
	 * Bit 4; setBuiltIn(false) keeps the value false yet makes isSetBuiltIn true, and the
	 * notification carries the booleans boxed.
	 */
	public void setBuiltIn(boolean newValue) {
		boolean old = builtIn;
		builtIn = newValue;
		boolean oldESet = (eSetFlags & BUILT_IN_ESETFLAG) != 0;
		eSetFlags |= BUILT_IN_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, ModelPackage.ATTRIBUTE__BUILT_IN, old, builtIn, !oldESet));
	}

	/**
	 * Example: after setBuiltIn(true), unsetBuiltIn sends UNSET from true to false with the
	 * set-state flag true, and isSetBuiltIn then returns false.
	 */
	public void unsetBuiltIn() {
		boolean old = builtIn;
		boolean oldESet = (eSetFlags & BUILT_IN_ESETFLAG) != 0;
		builtIn = BUILT_IN_EDEFAULT;
		eSetFlags &= ~BUILT_IN_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.UNSET, ModelPackage.ATTRIBUTE__BUILT_IN, old, BUILT_IN_EDEFAULT, oldESet));
	}

	public boolean isSetBuiltIn() {
		return (eSetFlags & BUILT_IN_ESETFLAG) != 0;
	}

	public boolean isReadOnly() {
		return readOnly;
	}

	/**
	 * Bit 5; the four flags are stored independently of one another.
	 */
	public void setReadOnly(boolean newValue) {
		boolean old = readOnly;
		readOnly = newValue;
		boolean oldESet = (eSetFlags & READ_ONLY_ESETFLAG) != 0;
		eSetFlags |= READ_ONLY_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, ModelPackage.ATTRIBUTE__READ_ONLY, old, readOnly, !oldESet));
	}

	public void unsetReadOnly() {
		boolean old = readOnly;
		boolean oldESet = (eSetFlags & READ_ONLY_ESETFLAG) != 0;
		readOnly = READ_ONLY_EDEFAULT;
		eSetFlags &= ~READ_ONLY_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.UNSET, ModelPackage.ATTRIBUTE__READ_ONLY, old, READ_ONLY_EDEFAULT, oldESet));
	}

	public boolean isSetReadOnly() {
		return (eSetFlags & READ_ONLY_ESETFLAG) != 0;
	}

	public boolean isInternal() {
		return internal;
	}

	/**
	 * Bit 6; same set and notify steps as the other flags.
	 */
	public void setInternal(boolean newValue) {
		boolean old = internal;
		internal = newValue;
		boolean oldESet = (eSetFlags & INTERNAL_ESETFLAG) != 0;
		eSetFlags |= INTERNAL_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, ModelPackage.ATTRIBUTE__INTERNAL, old, internal, !oldESet));
	}

	public void unsetInternal() {
		boolean old = internal;
		boolean oldESet = (eSetFlags & INTERNAL_ESETFLAG) != 0;
		internal = INTERNAL_EDEFAULT;
		eSetFlags &= ~INTERNAL_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.UNSET, ModelPackage.ATTRIBUTE__INTERNAL, old, INTERNAL_EDEFAULT, oldESet));
	}

	public boolean isSetInternal() {
		return (eSetFlags & INTERNAL_ESETFLAG) != 0;
	}

	public boolean isArchived() {
		return archived;
	}

	/**
	 * Bit 7, the highest bit this class uses.
	 */
	public void setArchived(boolean newValue) {
		boolean old = archived;
		archived = newValue;
		boolean oldESet = (eSetFlags & ARCHIVED_ESETFLAG) != 0;
		eSetFlags |= ARCHIVED_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, ModelPackage.ATTRIBUTE__ARCHIVED, old, archived, !oldESet));
	}

	public void unsetArchived() {
		boolean old = archived;
		boolean oldESet = (eSetFlags & ARCHIVED_ESETFLAG) != 0;
		archived = ARCHIVED_EDEFAULT;
		eSetFlags &= ~ARCHIVED_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.UNSET, ModelPackage.ATTRIBUTE__ARCHIVED, old, ARCHIVED_EDEFAULT, oldESet));
	}

	public boolean isSetArchived() {
		return (eSetFlags & ARCHIVED_ESETFLAG) != 0;
	}

	@Override
	public Object eGet(int featureID, boolean resolve, boolean coreType) {
		// Flags come back boxed as Boolean, while strings and handles are returned as stored.
		switch (featureID) {
		case ModelPackage.ATTRIBUTE__IDENTIFIER:
			return getIdentifier();
		case ModelPackage.ATTRIBUTE__DISPLAY_NAME:
			return getDisplayName();
		case ModelPackage.ATTRIBUTE__ATTRIBUTE_TYPE:
			return getAttributeType();
		case ModelPackage.ATTRIBUTE__PROJECT_AREA:
			return getProjectArea();
		case ModelPackage.ATTRIBUTE__BUILT_IN:
			return isBuiltIn();
		case ModelPackage.ATTRIBUTE__READ_ONLY:
			return isReadOnly();
		case ModelPackage.ATTRIBUTE__INTERNAL:
			return isInternal();
		case ModelPackage.ATTRIBUTE__ARCHIVED:
			return isArchived();
		}
		// Ids of inherited features are answered by the superclass.
		return super.eGet(featureID, resolve, coreType);
	}

	@Override
	public void eSet(int featureID, Object newValue) {
		// Each value is cast to its feature's type; the four flag cases unbox a Boolean, so the
		// value must not be null.
		switch (featureID) {
		case ModelPackage.ATTRIBUTE__IDENTIFIER:
			setIdentifier((String) newValue);
			return;
		case ModelPackage.ATTRIBUTE__DISPLAY_NAME:
			setDisplayName((String) newValue);
			return;
		case ModelPackage.ATTRIBUTE__ATTRIBUTE_TYPE:
			setAttributeType((String) newValue);
			return;
		case ModelPackage.ATTRIBUTE__PROJECT_AREA:
			setProjectArea((IProjectAreaHandle) newValue);
			return;
		case ModelPackage.ATTRIBUTE__BUILT_IN:
			setBuiltIn((Boolean) newValue);
			return;
		case ModelPackage.ATTRIBUTE__READ_ONLY:
			setReadOnly((Boolean) newValue);
			return;
		case ModelPackage.ATTRIBUTE__INTERNAL:
			setInternal((Boolean) newValue);
			return;
		case ModelPackage.ATTRIBUTE__ARCHIVED:
			setArchived((Boolean) newValue);
			return;
		}
		super.eSet(featureID, newValue);
	}

	@Override
	public void eUnset(int featureID) {
		// Each case restores that feature's default and clears its bit through its unset method,
		// which also sends UNSET.
		switch (featureID) {
		case ModelPackage.ATTRIBUTE__IDENTIFIER:
			unsetIdentifier();
			return;
		case ModelPackage.ATTRIBUTE__DISPLAY_NAME:
			unsetDisplayName();
			return;
		case ModelPackage.ATTRIBUTE__ATTRIBUTE_TYPE:
			unsetAttributeType();
			return;
		case ModelPackage.ATTRIBUTE__PROJECT_AREA:
			unsetProjectArea();
			return;
		case ModelPackage.ATTRIBUTE__BUILT_IN:
			unsetBuiltIn();
			return;
		case ModelPackage.ATTRIBUTE__READ_ONLY:
			unsetReadOnly();
			return;
		case ModelPackage.ATTRIBUTE__INTERNAL:
			unsetInternal();
			return;
		case ModelPackage.ATTRIBUTE__ARCHIVED:
			unsetArchived();
			return;
		}
		super.eUnset(featureID);
	}

	@Override
	public boolean eIsSet(int featureID) {
		// Reads the bits rather than comparing with defaults, so a feature set to its default
		// still counts as set.
		switch (featureID) {
		case ModelPackage.ATTRIBUTE__IDENTIFIER:
			return isSetIdentifier();
		case ModelPackage.ATTRIBUTE__DISPLAY_NAME:
			return isSetDisplayName();
		case ModelPackage.ATTRIBUTE__ATTRIBUTE_TYPE:
			return isSetAttributeType();
		case ModelPackage.ATTRIBUTE__PROJECT_AREA:
			return isSetProjectArea();
		case ModelPackage.ATTRIBUTE__BUILT_IN:
			return isSetBuiltIn();
		case ModelPackage.ATTRIBUTE__READ_ONLY:
			return isSetReadOnly();
		case ModelPackage.ATTRIBUTE__INTERNAL:
			return isSetInternal();
		case ModelPackage.ATTRIBUTE__ARCHIVED:
			return isSetArchived();
		}
		return super.eIsSet(featureID);
	}

	@Override
	public String toString() {
		// A proxy prints only the superclass text.
		if (eIsProxy()) return super.toString();
		StringBuffer result = new StringBuffer(super.toString());
		result.append(" (identifier: "); //$NON-NLS-1$
		// Each listed feature prints its value when its bit is set and <unset> otherwise. Example:
		// after only setReadOnly(false), the tail reads (identifier: <unset>, displayName:
		// <unset>, attributeType: <unset>, builtIn: <unset>, readOnly: false, internal: <unset>,
		// archived: <unset>).
		if ((eSetFlags & IDENTIFIER_ESETFLAG) != 0) result.append(identifier); else result.append("<unset>"); //$NON-NLS-1$
		result.append(", displayName: "); //$NON-NLS-1$
		if ((eSetFlags & DISPLAY_NAME_ESETFLAG) != 0) result.append(displayName); else result.append("<unset>"); //$NON-NLS-1$
		result.append(", attributeType: "); //$NON-NLS-1$
		if ((eSetFlags & ATTRIBUTE_TYPE_ESETFLAG) != 0) result.append(attributeType); else result.append("<unset>"); //$NON-NLS-1$
		result.append(", builtIn: "); //$NON-NLS-1$
		if ((eSetFlags & BUILT_IN_ESETFLAG) != 0) result.append(builtIn); else result.append("<unset>"); //$NON-NLS-1$
		result.append(", readOnly: "); //$NON-NLS-1$
		if ((eSetFlags & READ_ONLY_ESETFLAG) != 0) result.append(readOnly); else result.append("<unset>"); //$NON-NLS-1$
		result.append(", internal: "); //$NON-NLS-1$
		if ((eSetFlags & INTERNAL_ESETFLAG) != 0) result.append(internal); else result.append("<unset>"); //$NON-NLS-1$
		result.append(", archived: "); //$NON-NLS-1$
		if ((eSetFlags & ARCHIVED_ESETFLAG) != 0) result.append(archived); else result.append("<unset>"); //$NON-NLS-1$
		result.append(')');
		return result.toString();
	}

}
