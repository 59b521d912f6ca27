/*
 * Holds a view descriptor's four string features (id, name, iconLookup, group) and four boolean
 * features as a model object whose features can each be set or unset. The strings live in fields,
 * but the booleans' values and every feature's set state share the single int ALL_FLAGS. Typed
 * setters and unsetters update the value and set bit, then send an EMF notification when listeners
 * need one. The generic eGet, eSet, eUnset and eIsSet map a model feature id through
 * EOFFSET_CORRECTION onto local numbers 1 to 8 and dispatch to those accessors, and the same
 * numbers appear in the notifications.
 */
package com.ibm.team.social.common.internal.model.impl;

import com.ibm.team.repository.common.model.impl.HelperImpl;
import com.ibm.team.social.common.internal.model.SocialPackage;
import com.ibm.team.social.common.internal.model.ViewDescriptor;

import org.eclipse.emf.common.notify.Notification;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.impl.ENotificationImpl;

public class ViewDescriptorImpl extends HelperImpl implements ViewDescriptor {
	
	/**
	 * Values restored by the unset methods: null for the four strings and false for the four
	 * booleans.
	 */
	protected static final String ID_EDEFAULT = null;
	protected static final String NAME_EDEFAULT = null;
	protected static final String ICON_LOOKUP_EDEFAULT = null;
	protected static final String GROUP_EDEFAULT = null;
	protected static final boolean IS_SEARCHABLE_EDEFAULT = false;
	protected static final boolean IS_USER_SPECIFIC_EDEFAULT = false;
	protected static final boolean IS_DEFAULT_EDEFAULT = false;
	protected static final boolean IS_AUTO_REFRESHABLE_EDEFAULT = false;
	protected String id = ID_EDEFAULT;
	protected String name = NAME_EDEFAULT;
	protected String iconLookup = ICON_LOOKUP_EDEFAULT;
	protected String group = GROUP_EDEFAULT;
	/**
	 * The boolean values have no fields of their own. Each value bit (5, 7, 9, 11) sits directly
	 * below its set-state bit (6, 8, 10, 12) in ALL_FLAGS.
	 */
	protected static final int IS_SEARCHABLE_EFLAG = 1 << 5;
	protected static final int IS_USER_SPECIFIC_EFLAG = 1 << 7;
	protected static final int IS_DEFAULT_EFLAG = 1 << 9;
	protected static final int IS_AUTO_REFRESHABLE_EFLAG = 1 << 11;
	/**
	 * Shared by all eight features: bits 1 to 4 record whether id, name, iconLookup and group were
	 * explicitly set, and bits 5 to 12 hold both the value and the set state of each boolean.
	 * Every update must mask only its own bits, or it would corrupt another feature.
	 */
	protected int ALL_FLAGS = 0;
	protected static final int ID_ESETFLAG = 1 << 1;
	protected static final int NAME_ESETFLAG = 1 << 2;
	protected static final int ICON_LOOKUP_ESETFLAG = 1 << 3;
	protected static final int GROUP_ESETFLAG = 1 << 4;
	protected static final int IS_SEARCHABLE_ESETFLAG = 1 << 6;
	protected static final int IS_USER_SPECIFIC_ESETFLAG = 1 << 8;
	protected static final int IS_DEFAULT_ESETFLAG = 1 << 10;
	protected static final int IS_AUTO_REFRESHABLE_ESETFLAG = 1 << 12;
	protected ViewDescriptorImpl() {
		super();
	}
	
	protected EClass eStaticClass() {
		return SocialPackage.Literals.VIEW_DESCRIPTOR;
	}
	public String getId() {
		return id;
	}
	/**
	 * Stores the id and marks it set even when the value is unchanged. The change counts as a
	 * set-state change only when the id was unset before this call.
	 */
	public void setId(String newId) {
		String oldId = id;
		id = newId;
		boolean oldIdESet = (ALL_FLAGS & ID_ESETFLAG) != 0;
		ALL_FLAGS |= ID_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, EOFFSET_CORRECTION + 1, oldId, id, !oldIdESet));
	}
	/**
	 * Restores null and clears the set bit, and notifies even when nothing was set; the last
	 * argument then reports that the set state did not change.
	 */
	public void unsetId() {
		String oldId = id;
		boolean oldIdESet = (ALL_FLAGS & ID_ESETFLAG) != 0;
		id = ID_EDEFAULT;
		ALL_FLAGS &= ~ID_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.UNSET, EOFFSET_CORRECTION + 1, oldId, ID_EDEFAULT, oldIdESet));
	}
	public boolean isSetId() {
		return (ALL_FLAGS & ID_ESETFLAG) != 0;
	}
	public String getName() {
		return name;
	}
	public void setName(String newName) {
		String oldName = name;
		name = newName;
		boolean oldNameESet = (ALL_FLAGS & NAME_ESETFLAG) != 0;
		ALL_FLAGS |= NAME_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, EOFFSET_CORRECTION + 2, oldName, name, !oldNameESet));
	}
	public void unsetName() {
		String oldName = name;
		boolean oldNameESet = (ALL_FLAGS & NAME_ESETFLAG) != 0;
		name = NAME_EDEFAULT;
		ALL_FLAGS &= ~NAME_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.UNSET, EOFFSET_CORRECTION + 2, oldName, NAME_EDEFAULT, oldNameESet));
	}
	public boolean isSetName() {
		return (ALL_FLAGS & NAME_ESETFLAG) != 0;
	}
	public String getIconLookup() {
		return iconLookup;
	}
	/**
	 * Notifications for iconLookup carry local number 3, which is the case eGet and eSet use for
	 * it. The numbers in these calls and in the switches must stay aligned.
	 */
	public void setIconLookup(String newIconLookup) {
		String oldIconLookup = iconLookup;
		iconLookup = newIconLookup;
		boolean oldIconLookupESet = (ALL_FLAGS & ICON_LOOKUP_ESETFLAG) != 0;
		ALL_FLAGS |= ICON_LOOKUP_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, EOFFSET_CORRECTION + 3, oldIconLookup, iconLookup, !oldIconLookupESet));
	}
	public void unsetIconLookup() {
		String oldIconLookup = iconLookup;
		boolean oldIconLookupESet = (ALL_FLAGS & ICON_LOOKUP_ESETFLAG) != 0;
		iconLookup = ICON_LOOKUP_EDEFAULT;
		ALL_FLAGS &= ~ICON_LOOKUP_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.UNSET, EOFFSET_CORRECTION + 3, oldIconLookup, ICON_LOOKUP_EDEFAULT, oldIconLookupESet));
	}
	public boolean isSetIconLookup() {
		return (ALL_FLAGS & ICON_LOOKUP_ESETFLAG) != 0;
	}
	public String getGroup() {
		return group;
	}
	public void setGroup(String newGroup) {
		String oldGroup = group;
		group = newGroup;
		boolean oldGroupESet = (ALL_FLAGS & GROUP_ESETFLAG) != 0;
		ALL_FLAGS |= GROUP_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, EOFFSET_CORRECTION + 4, oldGroup, group, !oldGroupESet));
	}
	public void unsetGroup() {
		String oldGroup = group;
		boolean oldGroupESet = (ALL_FLAGS & GROUP_ESETFLAG) != 0;
		group = GROUP_EDEFAULT;
		ALL_FLAGS &= ~GROUP_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.UNSET, EOFFSET_CORRECTION + 4, oldGroup, GROUP_EDEFAULT, oldGroupESet));
	}
	public boolean isSetGroup() {
		return (ALL_FLAGS & GROUP_ESETFLAG) != 0;
	}
	/**
	 * Reads only the value bit, so after unsetIsSearchable this returns the default false;
	 * isSetIsSearchable tells whether that false was chosen explicitly.
	 */
	public boolean isIsSearchable() {
		return (ALL_FLAGS & IS_SEARCHABLE_EFLAG) != 0;
	}
	/**
	 * The old value is read before the value bit is written, and the old set state before the set
	 * bit is written; reversing either order would report the new state as the old one. On a fresh
	 * object, setIsSearchable(true) turns ALL_FLAGS from 0 into 96 (bits 5 and 6) and notifies old
	 * false, new true, with a set-state change.
	 */
	public void setIsSearchable(boolean newIsSearchable) {
		boolean oldIsSearchable = (ALL_FLAGS & IS_SEARCHABLE_EFLAG) != 0;
		if (newIsSearchable) ALL_FLAGS |= IS_SEARCHABLE_EFLAG; else ALL_FLAGS &= ~IS_SEARCHABLE_EFLAG;
		boolean oldIsSearchableESet = (ALL_FLAGS & IS_SEARCHABLE_ESETFLAG) != 0;
		ALL_FLAGS |= IS_SEARCHABLE_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, EOFFSET_CORRECTION + 5, oldIsSearchable, newIsSearchable, !oldIsSearchableESet));
	}
	/**
	 * Resets the value bit through the same branch a setter takes, driven by
	 * IS_SEARCHABLE_EDEFAULT, so the bit always matches that default. It then clears the set bit
	 * and notifies even if nothing had been set.
	 */
	public void unsetIsSearchable() {
		boolean oldIsSearchable = (ALL_FLAGS & IS_SEARCHABLE_EFLAG) != 0;
		boolean oldIsSearchableESet = (ALL_FLAGS & IS_SEARCHABLE_ESETFLAG) != 0;
		if (IS_SEARCHABLE_EDEFAULT) ALL_FLAGS |= IS_SEARCHABLE_EFLAG; else ALL_FLAGS &= ~IS_SEARCHABLE_EFLAG;
		ALL_FLAGS &= ~IS_SEARCHABLE_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.UNSET, EOFFSET_CORRECTION + 5, oldIsSearchable, IS_SEARCHABLE_EDEFAULT, oldIsSearchableESet));
	}
	public boolean isSetIsSearchable() {
		return (ALL_FLAGS & IS_SEARCHABLE_ESETFLAG) != 0;
	}
	public boolean isIsUserSpecific() {
		return (ALL_FLAGS & IS_USER_SPECIFIC_EFLAG) != 0;
	}
	public void setIsUserSpecific(boolean newIsUserSpecific) {
		boolean oldIsUserSpecific = (ALL_FLAGS & IS_USER_SPECIFIC_EFLAG) != 0;
		if (newIsUserSpecific) ALL_FLAGS |= IS_USER_SPECIFIC_EFLAG; else ALL_FLAGS &= ~IS_USER_SPECIFIC_EFLAG;
		boolean oldIsUserSpecificESet = (ALL_FLAGS & IS_USER_SPECIFIC_ESETFLAG) != 0;
		ALL_FLAGS |= IS_USER_SPECIFIC_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, EOFFSET_CORRECTION + 6, oldIsUserSpecific, newIsUserSpecific, !oldIsUserSpecificESet));
	}
	public void unsetIsUserSpecific() {
		boolean oldIsUserSpecific = (ALL_FLAGS & IS_USER_SPECIFIC_EFLAG) != 0;
		boolean oldIsUserSpecificESet = (ALL_FLAGS & IS_USER_SPECIFIC_ESETFLAG) != 0;
		if (IS_USER_SPECIFIC_EDEFAULT) ALL_FLAGS |= IS_USER_SPECIFIC_EFLAG; else ALL_FLAGS &= ~IS_USER_SPECIFIC_EFLAG;
		ALL_FLAGS &= ~IS_USER_SPECIFIC_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.UNSET, EOFFSET_CORRECTION + 6, oldIsUserSpecific, IS_USER_SPECIFIC_EDEFAULT, oldIsUserSpecificESet));
	}
	public boolean isSetIsUserSpecific() {
		return (ALL_FLAGS & IS_USER_SPECIFIC_ESETFLAG) != 0;
	}
	public boolean isIsDefault() {
		return (ALL_FLAGS & IS_DEFAULT_EFLAG) != 0;
	}
	/**
	 * Only bits 9 and 10 change, so the other booleans and the string set bits keep their values.
	 */
	public void setIsDefault(boolean newIsDefault) {
		boolean oldIsDefault = (ALL_FLAGS & IS_DEFAULT_EFLAG) != 0;
		if (newIsDefault) ALL_FLAGS |= IS_DEFAULT_EFLAG; else ALL_FLAGS &= ~IS_DEFAULT_EFLAG;
		boolean oldIsDefaultESet = (ALL_FLAGS & IS_DEFAULT_ESETFLAG) != 0;
		ALL_FLAGS |= IS_DEFAULT_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, EOFFSET_CORRECTION + 7, oldIsDefault, newIsDefault, !oldIsDefaultESet));
	}
	public void unsetIsDefault() {
		boolean oldIsDefault = (ALL_FLAGS & IS_DEFAULT_EFLAG) != 0;
		boolean oldIsDefaultESet = (ALL_FLAGS & IS_DEFAULT_ESETFLAG) != 0;
		if (IS_DEFAULT_EDEFAULT) ALL_FLAGS |= IS_DEFAULT_EFLAG; else ALL_FLAGS &= ~IS_DEFAULT_EFLAG;
		ALL_FLAGS &= ~IS_DEFAULT_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.UNSET, EOFFSET_CORRECTION + 7, oldIsDefault, IS_DEFAULT_EDEFAULT, oldIsDefaultESet));
	}
	public boolean isSetIsDefault() {
		return (ALL_FLAGS & IS_DEFAULT_ESETFLAG) != 0;
	}
	public boolean isIsAutoRefreshable() {
		return (ALL_FLAGS & IS_AUTO_REFRESHABLE_EFLAG) != 0;
	}
	/**
	 * Follows the same pattern as setIsSearchable, on bits 11 and 12. On a fresh object,
	 * setIsAutoRefreshable(false) leaves the value bit clear but sets bit 12, so ALL_FLAGS becomes
	 * 4096 and isSetIsAutoRefreshable turns true while isIsAutoRefreshable stays false.
	 */
	public void setIsAutoRefreshable(boolean newIsAutoRefreshable) {
		boolean oldIsAutoRefreshable = (ALL_FLAGS & IS_AUTO_REFRESHABLE_EFLAG) != 0;
		if (newIsAutoRefreshable) ALL_FLAGS |= IS_AUTO_REFRESHABLE_EFLAG; else ALL_FLAGS &= ~IS_AUTO_REFRESHABLE_EFLAG;
		boolean oldIsAutoRefreshableESet = (ALL_FLAGS & IS_AUTO_REFRESHABLE_ESETFLAG) != 0;
		ALL_FLAGS |= IS_AUTO_REFRESHABLE_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, EOFFSET_CORRECTION + 8, oldIsAutoRefreshable, newIsAutoRefreshable, !oldIsAutoRefreshableESet));
	}
	public void unsetIsAutoRefreshable() {
		boolean oldIsAutoRefreshable = (ALL_FLAGS & IS_AUTO_REFRESHABLE_EFLAG) != 0;
		boolean oldIsAutoRefreshableESet = (ALL_FLAGS & IS_AUTO_REFRESHABLE_ESETFLAG) != 0;
		if (IS_AUTO_REFRESHABLE_EDEFAULT) ALL_FLAGS |= IS_AUTO_REFRESHABLE_EFLAG; else ALL_FLAGS &= ~IS_AUTO_REFRESHABLE_EFLAG;
		ALL_FLAGS &= ~IS_AUTO_REFRESHABLE_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.UNSET, EOFFSET_CORRECTION + 8, oldIsAutoRefreshable, IS_AUTO_REFRESHABLE_EDEFAULT, oldIsAutoRefreshableESet));
	}
	public boolean isSetIsAutoRefreshable() {
		return (ALL_FLAGS & IS_AUTO_REFRESHABLE_ESETFLAG) != 0;
	}
	/**
	 * Local numbers 1 to 8 follow the order of the accessors above, and booleans come back as the
	 * shared Boolean constants. If id had the model id 10, ids 10 to 17 would be handled here,
	 * while 9 or 18 would be passed to the superclass.
	 */
	public Object eGet(int featureID, boolean resolve, boolean coreType) {
		switch (featureID - EOFFSET_CORRECTION) {
			case 1:
				return getId();
			case 2:
				return getName();
			case 3:
				return getIconLookup();
			case 4:
				return getGroup();
			case 5:
				return isIsSearchable() ? Boolean.TRUE : Boolean.FALSE;
			case 6:
				return isIsUserSpecific() ? Boolean.TRUE : Boolean.FALSE;
			case 7:
				return isIsDefault() ? Boolean.TRUE : Boolean.FALSE;
			case 8:
				return isIsAutoRefreshable() ? Boolean.TRUE : Boolean.FALSE;
		}
		return super.eGet(featureID, resolve, coreType);
	}
	/**
	 * Strings may be null, but the boolean cases unbox newValue: null throws NullPointerException
	 * and a non-Boolean throws ClassCastException, in either case before any bit changes.
	 */
	public void eSet(int featureID, Object newValue) {
		switch (featureID - EOFFSET_CORRECTION) {
			case 1:
				setId((String)newValue);
				return;
			case 2:
				setName((String)newValue);
				return;
			case 3:
				setIconLookup((String)newValue);
				return;
			case 4:
				setGroup((String)newValue);
				return;
			case 5:
				setIsSearchable(((Boolean)newValue).booleanValue());
				return;
			case 6:
				setIsUserSpecific(((Boolean)newValue).booleanValue());
				return;
			case 7:
				setIsDefault(((Boolean)newValue).booleanValue());
				return;
			case 8:
				setIsAutoRefreshable(((Boolean)newValue).booleanValue());
				return;
		}
		super.eSet(featureID, newValue);
	}
	/**
	 * Each case goes through the feature's own unset method, which restores its default, clears
	 * its set bit and notifies.
	 */
	public void eUnset(int featureID) {
		switch (featureID - EOFFSET_CORRECTION) {
			case 1:
				unsetId();
				return;
			case 2:
				unsetName();
				return;
			case 3:
				unsetIconLookup();
				return;
			case 4:
				unsetGroup();
				return;
			case 5:
				unsetIsSearchable();
				return;
			case 6:
				unsetIsUserSpecific();
				return;
			case 7:
				unsetIsDefault();
				return;
			case 8:
				unsetIsAutoRefreshable();
				return;
		}
		super.eUnset(featureID);
	}
	/**
	 * Reports the set bits, not whether a value differs from its default, so a feature explicitly
	 * set to null or false still counts as set.
	 */
	public boolean eIsSet(int featureID) {
		switch (featureID - EOFFSET_CORRECTION) {
			case 1:
				return isSetId();
			case 2:
				return isSetName();
			case 3:
				return isSetIconLookup();
			case 4:
				return isSetGroup();
			case 5:
				return isSetIsSearchable();
			case 6:
				return isSetIsUserSpecific();
			case 7:
				return isSetIsDefault();
			case 8:
				return isSetIsAutoRefreshable();
		}
		return super.eIsSet(featureID);
	}
	/**
	 * The eight ViewDescriptor features map to the same ids here, and any other number relative to
	 * that interface gives -1. Requests for other base classes are resolved by the superclass.
	 */
	public int eDerivedStructuralFeatureID(int baseFeatureID, Class baseClass) {
		if (baseClass == ViewDescriptor.class) {
			switch (baseFeatureID - EOFFSET_CORRECTION) {
				case 1:
					return 1 + EOFFSET_CORRECTION;
				case 2:
					return 2 + EOFFSET_CORRECTION;
				case 3:
					return 3 + EOFFSET_CORRECTION;
				case 4:
					return 4 + EOFFSET_CORRECTION;
				case 5:
					return 5 + EOFFSET_CORRECTION;
				case 6:
					return 6 + EOFFSET_CORRECTION;
				case 7:
					return 7 + EOFFSET_CORRECTION;
				case 8:
					return 8 + EOFFSET_CORRECTION;
				default:
					return -1;
			}
		}
		return super.eDerivedStructuralFeatureID(baseFeatureID, baseClass);
	}
	
	/**
	 * Each feature prints its value only when its set bit is on, and unset features print <unset>.
	 * The booleans print true or false from their value bits, so an unset false and a set false
	 * read differently. A proxy prints only the superclass text.
	 */
	public String toString() {
		if (eIsProxy()) return super.toString();
		StringBuffer result = new StringBuffer(super.toString());
		result.append(" (id: ");
		if ((ALL_FLAGS & ID_ESETFLAG) != 0) result.append(id); else result.append("<unset>");
		result.append(", name: ");
		if ((ALL_FLAGS & NAME_ESETFLAG) != 0) result.append(name); else result.append("<unset>");
		result.append(", iconLookup: ");
		if ((ALL_FLAGS & ICON_LOOKUP_ESETFLAG) != 0) result.append(iconLookup); else result.append("<unset>");
		result.append(", group: ");
		if ((ALL_FLAGS & GROUP_ESETFLAG) != 0) result.append(group); else result.append("<unset>");
		result.append(", isSearchable: ");
		if ((ALL_FLAGS & IS_SEARCHABLE_ESETFLAG) != 0) result.append((ALL_FLAGS & IS_SEARCHABLE_EFLAG) != 0); else result.append("<unset>");
		result.append(", isUserSpecific: ");
		if ((ALL_FLAGS & IS_USER_SPECIFIC_ESETFLAG) != 0) result.append((ALL_FLAGS & IS_USER_SPECIFIC_EFLAG) != 0); else result.append("<unset>");
		result.append(", isDefault: ");
		if ((ALL_FLAGS & IS_DEFAULT_ESETFLAG) != 0) result.append((ALL_FLAGS & IS_DEFAULT_EFLAG) != 0); else result.append("<unset>");
		result.append(", isAutoRefreshable: ");
		if ((ALL_FLAGS & IS_AUTO_REFRESHABLE_ESETFLAG) != 0) result.append((ALL_FLAGS & IS_AUTO_REFRESHABLE_EFLAG) != 0); else result.append("<unset>");
		result.append(')');
		return result.toString();
	}
	
	// Maps the local feature numbering (id = 1 ... isAutoRefreshable = 8) onto the model's feature ids
	private static final int EOFFSET_CORRECTION = SocialPackage.Literals.VIEW_DESCRIPTOR.getFeatureID(SocialPackage.Literals.VIEW_DESCRIPTOR__ID) - 1;
} //ViewDescriptorImpl
