/*
 * Stores a build property's five string features and five boolean features as EMF attributes, and
 * tracks for each one whether it has been explicitly set, separately from its value. The typed
 * setters and unsetters update a field and one bit of eSetFlags, then send a change notification
 * when listeners need one. The reflective eGet, eSet, eUnset and eIsSet switch on BuildPackage
 * feature IDs and hand off to those typed accessors, passing unknown IDs up to HelperImpl.
 * copyProperty and toString both read the set bits, so only features marked set are copied, and
 * unset ones print as a placeholder.
 */
package com.ibm.team.build.internal.common.model.impl;

import org.eclipse.emf.common.notify.Notification;
import org.eclipse.emf.ecore.EAttribute;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.impl.ENotificationImpl;

import com.ibm.team.build.common.model.IBuildProperty;
import com.ibm.team.build.internal.common.model.BuildFactory;
import com.ibm.team.build.internal.common.model.BuildPackage;
import com.ibm.team.build.internal.common.model.BuildProperty;
import com.ibm.team.repository.common.model.impl.HelperImpl;

/**
 * A build property: a named value with its description and settings, kept in fields.
 */
public class BuildPropertyImpl extends HelperImpl implements BuildProperty {
	/** One bit a feature of this class: set while the feature holds a value. */
	private int eSetFlags = 0;

	/**
	 * String features default to null, so a null value alone cannot tell an unset feature from one
	 * explicitly set to null; the bits in eSetFlags make that distinction.
	 */
	protected static final String NAME_EDEFAULT = null;

	protected String name = NAME_EDEFAULT;

	/**
	 * Each feature owns its own bit, from 1 << 0 up to 1 << 9, so all ten fit in one int. A new
	 * feature needs the next unused bit, because a reused bit would make two features share one
	 * set state. Example: after setName and setRequired, eSetFlags is 1 | 32 = 33.
	 */
	private static final int NAME_ESETFLAG = 1 << 0;

	protected static final String VALUE_EDEFAULT = null;

	protected String value = VALUE_EDEFAULT;

	private static final int VALUE_ESETFLAG = 1 << 1;

	protected static final String DESCRIPTION_EDEFAULT = null;

	protected String description = DESCRIPTION_EDEFAULT;

	private static final int DESCRIPTION_ESETFLAG = 1 << 2;

	protected static final String LABEL_EDEFAULT = null;

	protected String label = LABEL_EDEFAULT;

	private static final int LABEL_ESETFLAG = 1 << 3;

	protected static final String KIND_EDEFAULT = null;

	protected String kind = KIND_EDEFAULT;

	private static final int KIND_ESETFLAG = 1 << 4;

	/**
	 * Boolean features default to false, so the value alone cannot tell an unset feature from an
	 * explicit false; isSetRequired and the other isSet methods answer that.
	 */
	protected static final boolean REQUIRED_EDEFAULT = false;

	protected boolean required = REQUIRED_EDEFAULT;

	private static final int REQUIRED_ESETFLAG = 1 << 5;

	protected static final boolean HIDDEN_EDEFAULT = false;

	protected boolean hidden = HIDDEN_EDEFAULT;

	private static final int HIDDEN_ESETFLAG = 1 << 6;

	protected static final boolean GENERIC_EDIT_ALLOWED_EDEFAULT = false;

	protected boolean genericEditAllowed = GENERIC_EDIT_ALLOWED_EDEFAULT;

	private static final int GENERIC_EDIT_ALLOWED_ESETFLAG = 1 << 7;

	protected static final boolean WELL_KNOWN_EDEFAULT = false;

	protected boolean wellKnown = WELL_KNOWN_EDEFAULT;

	private static final int WELL_KNOWN_ESETFLAG = 1 << 8;

	protected static final boolean SCHEDULE_OVERRIDE_EDEFAULT = false;

	protected boolean scheduleOverride = SCHEDULE_OVERRIDE_EDEFAULT;

	private static final int SCHEDULE_OVERRIDE_ESETFLAG = 1 << 9;

	/**
	 * The constructor is protected, so callers outside the package and its subclasses cannot
	 * create instances directly; copyProperty gets its new instance from BuildFactory instead.
	 */
	protected BuildPropertyImpl() {
		super();
	}

	@Override
	protected EClass eStaticClass() {
		// copyProperty reads its attribute list from this same metaclass, so the metaclass must
		// describe exactly the features this class switches on.
		return BuildPackage.Literals.BUILD_PROPERTY;
	}

	public String getName() {
		return name;
	}

	/**
	 * The old value and the old set state are captured before anything changes, so the
	 * notification can report both. The last ENotificationImpl argument marks a change in set
	 * state: it is true only for the first set since construction or since the last unset. Setting
	 * the same value again still notifies and keeps the bit on. setName(null) also marks the
	 * feature as set, so toString then shows "null" rather than "<unset>".
	 */
	public void setName(String newValue) {
		String old = name;
		name = newValue;
		// The old flag has to be read before the next line turns the bit on; otherwise every set
		// would look like a repeat and report no set-state change.
		boolean oldESet = (eSetFlags & NAME_ESETFLAG) != 0;
		eSetFlags |= NAME_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, BuildPackage.BUILD_PROPERTY__NAME, old, name, !oldESet));
	}

	/**
	 * Restores the default and clears the bit. The notification reports a set-state change only if
	 * the feature was set before, so unsetting a feature that is already unset still notifies but
	 * reports no such change.
	 */
	public void unsetName() {
		String old = name;
		boolean oldESet = (eSetFlags & NAME_ESETFLAG) != 0;
		name = NAME_EDEFAULT;
		eSetFlags &= ~NAME_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.UNSET, BuildPackage.BUILD_PROPERTY__NAME, old, NAME_EDEFAULT, oldESet));
	}

	/**
	 * Reports the bit, not the value: it is true after setName(null), and false after setName("x")
	 * followed by unsetName().
	 */
	public boolean isSetName() {
		return (eSetFlags & NAME_ESETFLAG) != 0;
	}

	public String getValue() {
		return value;
	}

	/**
	 * Follows the same sequence as setName, using the value feature's own bit and feature ID.
	 */
	public void setValue(String newValue) {
		String old = value;
		value = newValue;
		boolean oldESet = (eSetFlags & VALUE_ESETFLAG) != 0;
		eSetFlags |= VALUE_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, BuildPackage.BUILD_PROPERTY__VALUE, old, value, !oldESet));
	}

	/**
	 * Follows the same sequence as unsetName: the old state is captured first, then the value is
	 * reset to null and its bit is cleared.
	 */
	public void unsetValue() {
		String old = value;
		boolean oldESet = (eSetFlags & VALUE_ESETFLAG) != 0;
		value = VALUE_EDEFAULT;
		eSetFlags &= ~VALUE_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.UNSET, BuildPackage.BUILD_PROPERTY__VALUE, old, VALUE_EDEFAULT, oldESet));
	}

	public boolean isSetValue() {
		return (eSetFlags & VALUE_ESETFLAG) != 0;
	}

	public String getDescription() {
		return description;
	}

	/**
	 * Like the other string setters, it stores the reference as given; a null or empty description
	 * still counts as set.
	 */
	public void setDescription(String newValue) {
		String old = description;
		description = newValue;
		boolean oldESet = (eSetFlags & DESCRIPTION_ESETFLAG) != 0;
		eSetFlags |= DESCRIPTION_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, BuildPackage.BUILD_PROPERTY__DESCRIPTION, old, description, !oldESet));
	}

	public void unsetDescription() {
		String old = description;
		boolean oldESet = (eSetFlags & DESCRIPTION_ESETFLAG) != 0;
		description = DESCRIPTION_EDEFAULT;
		eSetFlags &= ~DESCRIPTION_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.UNSET, BuildPackage.BUILD_PROPERTY__DESCRIPTION, old, DESCRIPTION_EDEFAULT, oldESet));
	}

	public boolean isSetDescription() {
		return (eSetFlags & DESCRIPTION_ESETFLAG) != 0;
	}

	public String getLabel() {
		return label;
	}

	/**
	 * Same set-then-notify order as setName, using the label bit 1 << 3.
	 */
	public void setLabel(String newValue) {
		String old = label;
		label = newValue;
		boolean oldESet = (eSetFlags & LABEL_ESETFLAG) != 0;
		eSetFlags |= LABEL_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, BuildPackage.BUILD_PROPERTY__LABEL, old, label, !oldESet));
	}

	public void unsetLabel() {
		String old = label;
		boolean oldESet = (eSetFlags & LABEL_ESETFLAG) != 0;
		label = LABEL_EDEFAULT;
		eSetFlags &= ~LABEL_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.UNSET, BuildPackage.BUILD_PROPERTY__LABEL, old, LABEL_EDEFAULT, oldESet));
	}

	public boolean isSetLabel() {
		return (eSetFlags & LABEL_ESETFLAG) != 0;
	}

	public String getKind() {
		return kind;
	}

	/**
	 * Same pattern, using the kind bit 1 << 4.
	 */
	public void setKind(String newValue) {
		String old = kind;
		kind = newValue;
		boolean oldESet = (eSetFlags & KIND_ESETFLAG) != 0;
		eSetFlags |= KIND_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, BuildPackage.BUILD_PROPERTY__KIND, old, kind, !oldESet));
	}

	public void unsetKind() {
		String old = kind;
		boolean oldESet = (eSetFlags & KIND_ESETFLAG) != 0;
		kind = KIND_EDEFAULT;
		eSetFlags &= ~KIND_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.UNSET, BuildPackage.BUILD_PROPERTY__KIND, old, KIND_EDEFAULT, oldESet));
	}

	public boolean isSetKind() {
		return (eSetFlags & KIND_ESETFLAG) != 0;
	}

	public boolean isRequired() {
		return required;
	}

	/**
	 * The boolean features follow the string pattern, with old and new values autoboxed into the
	 * notification. setRequired(false) still marks the feature as set, even though false is also
	 * its default.
	 */
	public void setRequired(boolean newValue) {
		boolean old = required;
		required = newValue;
		boolean oldESet = (eSetFlags & REQUIRED_ESETFLAG) != 0;
		eSetFlags |= REQUIRED_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, BuildPackage.BUILD_PROPERTY__REQUIRED, old, required, !oldESet));
	}

	/**
	 * After this call isRequired returns false, exactly as after an explicit false; only
	 * isSetRequired tells the two apart.
	 */
	public void unsetRequired() {
		boolean old = required;
		boolean oldESet = (eSetFlags & REQUIRED_ESETFLAG) != 0;
		required = REQUIRED_EDEFAULT;
		eSetFlags &= ~REQUIRED_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.UNSET, BuildPackage.BUILD_PROPERTY__REQUIRED, old, REQUIRED_EDEFAULT, oldESet));
	}

	public boolean isSetRequired() {
		return (eSetFlags & REQUIRED_ESETFLAG) != 0;
	}

	public boolean isHidden() {
		return hidden;
	}

	public void setHidden(boolean newValue) {
		boolean old = hidden;
		hidden = newValue;
		boolean oldESet = (eSetFlags & HIDDEN_ESETFLAG) != 0;
		eSetFlags |= HIDDEN_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, BuildPackage.BUILD_PROPERTY__HIDDEN, old, hidden, !oldESet));
	}

	public void unsetHidden() {
		boolean old = hidden;
		boolean oldESet = (eSetFlags & HIDDEN_ESETFLAG) != 0;
		hidden = HIDDEN_EDEFAULT;
		eSetFlags &= ~HIDDEN_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.UNSET, BuildPackage.BUILD_PROPERTY__HIDDEN, old, HIDDEN_EDEFAULT, oldESet));
	}

	public boolean isSetHidden() {
		return (eSetFlags & HIDDEN_ESETFLAG) != 0;
	}

	public boolean isGenericEditAllowed() {
		return genericEditAllowed;
	}

	/**
	 * Same pattern, using bit 1 << 7; the notification carries the feature ID for generic edit
	 * allowed.
	 */
	public void setGenericEditAllowed(boolean newValue) {
		boolean old = genericEditAllowed;
		genericEditAllowed = newValue;
		boolean oldESet = (eSetFlags & GENERIC_EDIT_ALLOWED_ESETFLAG) != 0;
		eSetFlags |= GENERIC_EDIT_ALLOWED_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, BuildPackage.BUILD_PROPERTY__GENERIC_EDIT_ALLOWED, old, genericEditAllowed, !oldESet));
	}

	public void unsetGenericEditAllowed() {
		boolean old = genericEditAllowed;
		boolean oldESet = (eSetFlags & GENERIC_EDIT_ALLOWED_ESETFLAG) != 0;
		genericEditAllowed = GENERIC_EDIT_ALLOWED_EDEFAULT;
		eSetFlags &= ~GENERIC_EDIT_ALLOWED_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.UNSET, BuildPackage.BUILD_PROPERTY__GENERIC_EDIT_ALLOWED, old, GENERIC_EDIT_ALLOWED_EDEFAULT, oldESet));
	}

	public boolean isSetGenericEditAllowed() {
		return (eSetFlags & GENERIC_EDIT_ALLOWED_ESETFLAG) != 0;
	}

	public boolean isWellKnown() {
		return wellKnown;
	}

	public void setWellKnown(boolean newValue) {
		boolean old = wellKnown;
		wellKnown = newValue;
		boolean oldESet = (eSetFlags & WELL_KNOWN_ESETFLAG) != 0;
		eSetFlags |= WELL_KNOWN_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, BuildPackage.BUILD_PROPERTY__WELL_KNOWN, old, wellKnown, !oldESet));
	}

	public void unsetWellKnown() {
		boolean old = wellKnown;
		boolean oldESet = (eSetFlags & WELL_KNOWN_ESETFLAG) != 0;
		wellKnown = WELL_KNOWN_EDEFAULT;
		eSetFlags &= ~WELL_KNOWN_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.UNSET, BuildPackage.BUILD_PROPERTY__WELL_KNOWN, old, WELL_KNOWN_EDEFAULT, oldESet));
	}

	public boolean isSetWellKnown() {
		return (eSetFlags & WELL_KNOWN_ESETFLAG) != 0;
	}

	public boolean isScheduleOverride() {
		return scheduleOverride;
	}

	/**
	 * This is the last feature and bit 1 << 9 is the highest bit in use, which leaves room for
	 * more features within the int.
	 */
	public void setScheduleOverride(boolean newValue) {
		boolean old = scheduleOverride;
		scheduleOverride = newValue;
		boolean oldESet = (eSetFlags & SCHEDULE_OVERRIDE_ESETFLAG) != 0;
		eSetFlags |= SCHEDULE_OVERRIDE_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, BuildPackage.BUILD_PROPERTY__SCHEDULE_OVERRIDE, old, scheduleOverride, !oldESet));
	}

	public void unsetScheduleOverride() {
		boolean old = scheduleOverride;
		boolean oldESet = (eSetFlags & SCHEDULE_OVERRIDE_ESETFLAG) != 0;
		scheduleOverride = SCHEDULE_OVERRIDE_EDEFAULT;
		eSetFlags &= ~SCHEDULE_OVERRIDE_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.UNSET, BuildPackage.BUILD_PROPERTY__SCHEDULE_OVERRIDE, old, SCHEDULE_OVERRIDE_EDEFAULT, oldESet));
	}

	public boolean isSetScheduleOverride() {
		return (eSetFlags & SCHEDULE_OVERRIDE_ESETFLAG) != 0;
	}

	/**
	 * @return a new property with the same features as this one; like any new property, it has no
	 *         internal id yet
	 */
	public IBuildProperty copyProperty() {
		// The copy starts with every feature unset; a feature becomes set on the copy only when
		// the loop below sets it.
		BuildProperty copy = BuildFactory.eINSTANCE.createBuildProperty();
		// getEAttributes lists only the attributes declared by this metaclass, not inherited ones,
		// so features held by HelperImpl are not copied by this loop.
		for (EAttribute attribute : BuildPackage.Literals.BUILD_PROPERTY.getEAttributes()) {
			// Only features marked set are copied, so an unset feature stays unset on the copy,
			// while one explicitly set to null or false is set there too. Each eSet call goes
			// through the copy's typed setter, which turns on the matching bit in the copy.
			if (eIsSet(attribute))
				copy.eSet(attribute, eGet(attribute));
		}
		return copy;
	}

	@Override
	public Object eGet(int featureID, boolean resolve, boolean coreType) {
		// Feature IDs not listed here belong to the superclass and fall through to super.eGet; the
		// boolean features come back boxed as Boolean.
		switch (featureID) {
		case BuildPackage.BUILD_PROPERTY__NAME:
			return getName();
		case BuildPackage.BUILD_PROPERTY__VALUE:
			return getValue();
		case BuildPackage.BUILD_PROPERTY__DESCRIPTION:
			return getDescription();
		case BuildPackage.BUILD_PROPERTY__LABEL:
			return getLabel();
		case BuildPackage.BUILD_PROPERTY__KIND:
			return getKind();
		case BuildPackage.BUILD_PROPERTY__REQUIRED:
			return isRequired();
		case BuildPackage.BUILD_PROPERTY__HIDDEN:
			return isHidden();
		case BuildPackage.BUILD_PROPERTY__GENERIC_EDIT_ALLOWED:
			return isGenericEditAllowed();
		case BuildPackage.BUILD_PROPERTY__WELL_KNOWN:
			return isWellKnown();
		case BuildPackage.BUILD_PROPERTY__SCHEDULE_OVERRIDE:
			return isScheduleOverride();
		}
		return super.eGet(featureID, resolve, coreType);
	}

	@Override
	public void eSet(int featureID, Object newValue) {
		// String features are cast directly. Boolean features are unboxed from Boolean, so passing
		// null for one of them throws NullPointerException, and passing a value of another type
		// throws ClassCastException.
		switch (featureID) {
		case BuildPackage.BUILD_PROPERTY__NAME:
			setName((String) newValue);
			return;
		case BuildPackage.BUILD_PROPERTY__VALUE:
			setValue((String) newValue);
			return;
		case BuildPackage.BUILD_PROPERTY__DESCRIPTION:
			setDescription((String) newValue);
			return;
		case BuildPackage.BUILD_PROPERTY__LABEL:
			setLabel((String) newValue);
			return;
		case BuildPackage.BUILD_PROPERTY__KIND:
			setKind((String) newValue);
			return;
		case BuildPackage.BUILD_PROPERTY__REQUIRED:
			setRequired((Boolean) newValue);
			return;
		case BuildPackage.BUILD_PROPERTY__HIDDEN:
			setHidden((Boolean) newValue);
			return;
		case BuildPackage.BUILD_PROPERTY__GENERIC_EDIT_ALLOWED:
			setGenericEditAllowed((Boolean) newValue);
			return;
		case BuildPackage.BUILD_PROPERTY__WELL_KNOWN:
			setWellKnown((Boolean) newValue);
			return;
		case BuildPackage.BUILD_PROPERTY__SCHEDULE_OVERRIDE:
			setScheduleOverride((Boolean) newValue);
			return;
		}
		super.eSet(featureID, newValue);
	}

	@Override
	public void eUnset(int featureID) {
		// Each case goes through the typed unsetter, so the default is restored, the bit is
		// cleared and listeners are notified, just as with a direct call.
		switch (featureID) {
		case BuildPackage.BUILD_PROPERTY__NAME:
			unsetName();
			return;
		case BuildPackage.BUILD_PROPERTY__VALUE:
			unsetValue();
			return;
		case BuildPackage.BUILD_PROPERTY__DESCRIPTION:
			unsetDescription();
			return;
		case BuildPackage.BUILD_PROPERTY__LABEL:
			unsetLabel();
			return;
		case BuildPackage.BUILD_PROPERTY__KIND:
			unsetKind();
			return;
		case BuildPackage.BUILD_PROPERTY__REQUIRED:
			unsetRequired();
			return;
		case BuildPackage.BUILD_PROPERTY__HIDDEN:
			unsetHidden();
			return;
		case BuildPackage.BUILD_PROPERTY__GENERIC_EDIT_ALLOWED:
			unsetGenericEditAllowed();
			return;
		case BuildPackage.BUILD_PROPERTY__WELL_KNOWN:
			unsetWellKnown();
			return;
		case BuildPackage.BUILD_PROPERTY__SCHEDULE_OVERRIDE:
			unsetScheduleOverride();
			return;
		}
		super.eUnset(featureID);
	}

	@Override
	public boolean eIsSet(int featureID) {
		// Answers from the flag bits rather than by comparing values with their defaults, which is
		// what lets copyProperty skip the features that were never set.
		switch (featureID) {
		case BuildPackage.BUILD_PROPERTY__NAME:
			return isSetName();
		case BuildPackage.BUILD_PROPERTY__VALUE:
			return isSetValue();
		case BuildPackage.BUILD_PROPERTY__DESCRIPTION:
			return isSetDescription();
		case BuildPackage.BUILD_PROPERTY__LABEL:
			return isSetLabel();
		case BuildPackage.BUILD_PROPERTY__KIND:
			return isSetKind();
		case BuildPackage.BUILD_PROPERTY__REQUIRED:
			return isSetRequired();
		case BuildPackage.BUILD_PROPERTY__HIDDEN:
			return isSetHidden();
		case BuildPackage.BUILD_PROPERTY__GENERIC_EDIT_ALLOWED:
			return isSetGenericEditAllowed();
		case BuildPackage.BUILD_PROPERTY__WELL_KNOWN:
			return isSetWellKnown();
		case BuildPackage.BUILD_PROPERTY__SCHEDULE_OVERRIDE:
			return isSetScheduleOverride();
		}
		return super.eIsSet(featureID);
	}

	@Override
	public String toString() {
		// A proxy prints only the superclass text and leaves out the feature values.
		if (eIsProxy()) return super.toString();
		// Starts from the superclass text and appends each feature in declaration order. Example:
		// with only name set to "x", the text continues " (name: x, value: <unset>, description:
		// <unset>, …" up to scheduleOverride.
		StringBuffer result = new StringBuffer(super.toString());
		result.append(" (name: "); //$NON-NLS-1$
		// Tests the bit directly, which gives the same answer as isSetName.
		if ((eSetFlags & NAME_ESETFLAG) != 0) result.append(name); else result.append("<unset>"); //$NON-NLS-1$
		result.append(", value: "); //$NON-NLS-1$
		if ((eSetFlags & VALUE_ESETFLAG) != 0) result.append(value); else result.append("<unset>"); //$NON-NLS-1$
		result.append(", description: "); //$NON-NLS-1$
		if ((eSetFlags & DESCRIPTION_ESETFLAG) != 0) result.append(description); else result.append("<unset>"); //$NON-NLS-1$
		result.append(", label: "); //$NON-NLS-1$
		if ((eSetFlags & LABEL_ESETFLAG) != 0) result.append(label); else result.append("<unset>"); //$NON-NLS-1$
		result.append(", kind: "); //$NON-NLS-1$
		if ((eSetFlags & KIND_ESETFLAG) != 0) result.append(kind); else result.append("<unset>"); //$NON-NLS-1$
		result.append(", required: "); //$NON-NLS-1$
		if ((eSetFlags & REQUIRED_ESETFLAG) != 0) result.append(required); else result.append("<unset>"); //$NON-NLS-1$
		result.append(", hidden: "); //$NON-NLS-1$
		if ((eSetFlags & HIDDEN_ESETFLAG) != 0) result.append(hidden); else result.append("<unset>"); //$NON-NLS-1$
		result.append(", genericEditAllowed: "); //$NON-NLS-1$
		if ((eSetFlags & GENERIC_EDIT_ALLOWED_ESETFLAG) != 0) result.append(genericEditAllowed); else result.append("<unset>"); //$NON-NLS-1$
		result.append(", wellKnown: "); //$NON-NLS-1$
		if ((eSetFlags & WELL_KNOWN_ESETFLAG) != 0) result.append(wellKnown); else result.append("<unset>"); //$NON-NLS-1$
		result.append(", scheduleOverride: "); //$NON-NLS-1$
		if ((eSetFlags & SCHEDULE_OVERRIDE_ESETFLAG) != 0) result.append(scheduleOverride); else result.append("<unset>"); //$NON-NLS-1$
		// Closes the parenthesis opened before the name entry.
		result.append(')');
		return result.toString();
	}
}
