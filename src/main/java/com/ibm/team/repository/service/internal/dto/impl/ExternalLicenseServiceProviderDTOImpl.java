/*
 * An EMF model object that holds nine attributes of an external license service provider: five
 * strings, three booleans and an int. Each attribute has get, set, unset and isSet accessors, and
 * the object records whether an attribute was explicitly set separately from its value. Those set
 * markers, and the three boolean values themselves, are packed into the single int ALL_FLAGS.
 * Setters and unsetters capture the old value and old set state before changing anything, then
 * send an EMF notification only when eNotificationRequired reports that one is needed. The
 * reflective eGet, eSet, eUnset and eIsSet map feature numbers 0 to 8 onto those accessors and
 * hand any other number to EObjectImpl; toString prints "<unset>" for each attribute whose set bit
 * is clear.
 */
package com.ibm.team.repository.service.internal.dto.impl;

import com.ibm.team.repository.service.internal.dto.DtoPackage;
import com.ibm.team.repository.service.internal.dto.ExternalLicenseServiceProviderDTO;

import org.eclipse.emf.common.notify.Notification;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.impl.ENotificationImpl;
import org.eclipse.emf.ecore.impl.EObjectImpl;

public class ExternalLicenseServiceProviderDTOImpl extends EObjectImpl implements ExternalLicenseServiceProviderDTO {
	/**
	 * Bit layout: bits 0 to 4 are the set markers of name, description, id, type and serviceImpl.
	 * Bits 5, 7 and 9 hold the values of hasProps, providesTokens and providesLicenses, and bits
	 * 6, 8 and 10 are their set markers. Bit 11 is the set marker of tokenPriority. Starting at 0
	 * means every attribute begins unset and every boolean begins false, which matches the boolean
	 * defaults.
	 */
	protected int ALL_FLAGS = 0;
	/**
	 * String defaults are null, so only the set marker tells setName(null) apart from never set:
	 * after setName(null), getName returns null but isSetName returns true.
	 */
	protected static final String NAME_EDEFAULT = null;
	protected String name = NAME_EDEFAULT;
	protected static final int NAME_ESETFLAG = 1 << 0;
	protected static final String DESCRIPTION_EDEFAULT = null;
	protected String description = DESCRIPTION_EDEFAULT;
	protected static final int DESCRIPTION_ESETFLAG = 1 << 1;
	protected static final String ID_EDEFAULT = null;
	protected String id = ID_EDEFAULT;
	protected static final int ID_ESETFLAG = 1 << 2;
	protected static final String TYPE_EDEFAULT = null;
	protected String type = TYPE_EDEFAULT;
	protected static final int TYPE_ESETFLAG = 1 << 3;
	protected static final String SERVICE_IMPL_EDEFAULT = null;
	protected String serviceImpl = SERVICE_IMPL_EDEFAULT;
	protected static final int SERVICE_IMPL_ESETFLAG = 1 << 4;
	/**
	 * The boolean attributes have no backing field; each value lives only in its EFLAG bit of
	 * ALL_FLAGS.
	 */
	protected static final boolean HAS_PROPS_EDEFAULT = false;
	protected static final int HAS_PROPS_EFLAG = 1 << 5;
	protected static final int HAS_PROPS_ESETFLAG = 1 << 6;
	protected static final boolean PROVIDES_TOKENS_EDEFAULT = false;
	protected static final int PROVIDES_TOKENS_EFLAG = 1 << 7;
	protected static final int PROVIDES_TOKENS_ESETFLAG = 1 << 8;
	protected static final boolean PROVIDES_LICENSES_EDEFAULT = false;
	protected static final int PROVIDES_LICENSES_EFLAG = 1 << 9;
	protected static final int PROVIDES_LICENSES_ESETFLAG = 1 << 10;
	/**
	 * The default of -1 is both the initial value and the value restored by unsetTokenPriority.
	 * isSetTokenPriority is the only way to tell an explicit setTokenPriority(-1) from no value.
	 */
	protected static final int TOKEN_PRIORITY_EDEFAULT = -1;
	protected int tokenPriority = TOKEN_PRIORITY_EDEFAULT;
	protected static final int TOKEN_PRIORITY_ESETFLAG = 1 << 11;

	protected ExternalLicenseServiceProviderDTOImpl() {
		super();
	}

	/**
	 * The metaclass returned here is the one this object reports to EMF reflection, against which
	 * the feature numbers 0 to 8 used below are resolved.
	 */
	protected EClass eStaticClass() {
		return DtoPackage.Literals.EXTERNAL_LICENSE_SERVICE_PROVIDER_DTO;
	}

	public String getName() {
		return name;
	}

	/**
	 * The notification uses feature number 0, matching case 0 in eGet, and it is sent even when
	 * newName equals the old value. Its last argument is true only when this call turned the set
	 * marker on, so listeners can tell a first set from an overwrite.
	 */
	public void setName(String newName) {
		String oldName = name;
		name = newName;
		// The old marker must be read before the OR on the next line. Read afterwards, it would
		// always be true and the notification would never report a first set.
		boolean oldNameESet = (ALL_FLAGS & NAME_ESETFLAG) != 0;
		ALL_FLAGS |= NAME_ESETFLAG;
		if (eNotificationRequired()) 
			eNotify(new ENotificationImpl(this, Notification.SET, 0, oldName, name, !oldNameESet));
	}

	/**
	 * The value goes back to null and the marker is cleared. The notification's last argument is
	 * the old marker, so a second unset in a row still notifies, but reports that nothing was set.
	 */
	public void unsetName() {
		String oldName = name;
		boolean oldNameESet = (ALL_FLAGS & NAME_ESETFLAG) != 0;
		name = NAME_EDEFAULT;
		ALL_FLAGS &= ~NAME_ESETFLAG;
		if (eNotificationRequired()) 
			eNotify(new ENotificationImpl(this, Notification.UNSET, 0, oldName, NAME_EDEFAULT, oldNameESet));
	}

	public boolean isSetName() {
		return (ALL_FLAGS & NAME_ESETFLAG) != 0;
	}

	public String getDescription() {
		return description;
	}

	/**
	 * Same pattern as setName, with feature number 1.
	 */
	public void setDescription(String newDescription) {
		String oldDescription = description;
		description = newDescription;
		boolean oldDescriptionESet = (ALL_FLAGS & DESCRIPTION_ESETFLAG) != 0;
		ALL_FLAGS |= DESCRIPTION_ESETFLAG;
		if (eNotificationRequired()) 
			eNotify(new ENotificationImpl(this, Notification.SET, 1, oldDescription, description, !oldDescriptionESet));
	}

	public void unsetDescription() {
		String oldDescription = description;
		boolean oldDescriptionESet = (ALL_FLAGS & DESCRIPTION_ESETFLAG) != 0;
		description = DESCRIPTION_EDEFAULT;
		ALL_FLAGS &= ~DESCRIPTION_ESETFLAG;
		if (eNotificationRequired()) 
			eNotify(new ENotificationImpl(this, Notification.UNSET, 1, oldDescription, DESCRIPTION_EDEFAULT, oldDescriptionESet));
	}

	public boolean isSetDescription() {
		return (ALL_FLAGS & DESCRIPTION_ESETFLAG) != 0;
	}

	public String getId() {
		return id;
	}

	/**
	 * Same pattern as setName, with feature number 2.
	 */
	public void setId(String newId) {
		String oldId = id;
		id = newId;
		boolean oldIdESet = (ALL_FLAGS & ID_ESETFLAG) != 0;
		ALL_FLAGS |= ID_ESETFLAG;
		if (eNotificationRequired()) 
			eNotify(new ENotificationImpl(this, Notification.SET, 2, oldId, id, !oldIdESet));
	}

	public void unsetId() {
		String oldId = id;
		boolean oldIdESet = (ALL_FLAGS & ID_ESETFLAG) != 0;
		id = ID_EDEFAULT;
		ALL_FLAGS &= ~ID_ESETFLAG;
		if (eNotificationRequired()) 
			eNotify(new ENotificationImpl(this, Notification.UNSET, 2, oldId, ID_EDEFAULT, oldIdESet));
	}

	public boolean isSetId() {
		return (ALL_FLAGS & ID_ESETFLAG) != 0;
	}

	public String getType() {
		return type;
	}

	/**
	 * Same pattern as setName, with feature number 3.
	 */
	public void setType(String newType) {
		String oldType = type;
		type = newType;
		boolean oldTypeESet = (ALL_FLAGS & TYPE_ESETFLAG) != 0;
		ALL_FLAGS |= TYPE_ESETFLAG;
		if (eNotificationRequired()) 
			eNotify(new ENotificationImpl(this, Notification.SET, 3, oldType, type, !oldTypeESet));
	}

	public void unsetType() {
		String oldType = type;
		boolean oldTypeESet = (ALL_FLAGS & TYPE_ESETFLAG) != 0;
		type = TYPE_EDEFAULT;
		ALL_FLAGS &= ~TYPE_ESETFLAG;
		if (eNotificationRequired()) 
			eNotify(new ENotificationImpl(this, Notification.UNSET, 3, oldType, TYPE_EDEFAULT, oldTypeESet));
	}

	public boolean isSetType() {
		return (ALL_FLAGS & TYPE_ESETFLAG) != 0;
	}

	public String getServiceImpl() {
		return serviceImpl;
	}

	/**
	 * Same pattern as setName, with feature number 4.
	 */
	public void setServiceImpl(String newServiceImpl) {
		String oldServiceImpl = serviceImpl;
		serviceImpl = newServiceImpl;
		boolean oldServiceImplESet = (ALL_FLAGS & SERVICE_IMPL_ESETFLAG) != 0;
		ALL_FLAGS |= SERVICE_IMPL_ESETFLAG;
		if (eNotificationRequired()) 
			eNotify(new ENotificationImpl(this, Notification.SET, 4, oldServiceImpl, serviceImpl, !oldServiceImplESet));
	}

	public void unsetServiceImpl() {
		String oldServiceImpl = serviceImpl;
		boolean oldServiceImplESet = (ALL_FLAGS & SERVICE_IMPL_ESETFLAG) != 0;
		serviceImpl = SERVICE_IMPL_EDEFAULT;
		ALL_FLAGS &= ~SERVICE_IMPL_ESETFLAG;
		if (eNotificationRequired()) 
			eNotify(new ENotificationImpl(this, Notification.UNSET, 4, oldServiceImpl, SERVICE_IMPL_EDEFAULT, oldServiceImplESet));
	}

	public boolean isSetServiceImpl() {
		return (ALL_FLAGS & SERVICE_IMPL_ESETFLAG) != 0;
	}

	/**
	 * A clear value bit reads as false, so this returns false both before any set and after
	 * unsetHasProps.
	 */
	public boolean isHasProps() {
		return (ALL_FLAGS & HAS_PROPS_EFLAG) != 0;
	}

	public void setHasProps(boolean newHasProps) {
		// The old value is taken from the bit before the next line overwrites it; the notification
		// needs both old and new values.
		boolean oldHasProps = (ALL_FLAGS & HAS_PROPS_EFLAG) != 0;
		if (newHasProps) ALL_FLAGS |= HAS_PROPS_EFLAG; else ALL_FLAGS &= ~HAS_PROPS_EFLAG;
		// Reading the set marker after the value bit changed is fine, because the value bit and
		// the marker are different bits.
		boolean oldHasPropsESet = (ALL_FLAGS & HAS_PROPS_ESETFLAG) != 0;
		ALL_FLAGS |= HAS_PROPS_ESETFLAG;
		if (eNotificationRequired()) 
			eNotify(new ENotificationImpl(this, Notification.SET, 5, oldHasProps, newHasProps, !oldHasPropsESet));
	}

	/**
	 * Clearing both bits returns the value to false, the same as HAS_PROPS_EDEFAULT, and removes
	 * the set marker in one call.
	 */
	public void unsetHasProps() {
		boolean oldHasProps = (ALL_FLAGS & HAS_PROPS_EFLAG) != 0;
		boolean oldHasPropsESet = (ALL_FLAGS & HAS_PROPS_ESETFLAG) != 0;
		ALL_FLAGS &= ~HAS_PROPS_EFLAG;
		ALL_FLAGS &= ~HAS_PROPS_ESETFLAG;
		if (eNotificationRequired()) 
			eNotify(new ENotificationImpl(this, Notification.UNSET, 5, oldHasProps, HAS_PROPS_EDEFAULT, oldHasPropsESet));
	}

	public boolean isSetHasProps() {
		return (ALL_FLAGS & HAS_PROPS_ESETFLAG) != 0;
	}

	public boolean isProvidesTokens() {
		return (ALL_FLAGS & PROVIDES_TOKENS_EFLAG) != 0;
	}

	/**
	 * Same bit handling as setHasProps, using bits 7 and 8 and feature number 6.
	 */
	public void setProvidesTokens(boolean newProvidesTokens) {
		boolean oldProvidesTokens = (ALL_FLAGS & PROVIDES_TOKENS_EFLAG) != 0;
		if (newProvidesTokens) ALL_FLAGS |= PROVIDES_TOKENS_EFLAG; else ALL_FLAGS &= ~PROVIDES_TOKENS_EFLAG;
		boolean oldProvidesTokensESet = (ALL_FLAGS & PROVIDES_TOKENS_ESETFLAG) != 0;
		ALL_FLAGS |= PROVIDES_TOKENS_ESETFLAG;
		if (eNotificationRequired()) 
			eNotify(new ENotificationImpl(this, Notification.SET, 6, oldProvidesTokens, newProvidesTokens, !oldProvidesTokensESet));
	}

	public void unsetProvidesTokens() {
		boolean oldProvidesTokens = (ALL_FLAGS & PROVIDES_TOKENS_EFLAG) != 0;
		boolean oldProvidesTokensESet = (ALL_FLAGS & PROVIDES_TOKENS_ESETFLAG) != 0;
		ALL_FLAGS &= ~PROVIDES_TOKENS_EFLAG;
		ALL_FLAGS &= ~PROVIDES_TOKENS_ESETFLAG;
		if (eNotificationRequired()) 
			eNotify(new ENotificationImpl(this, Notification.UNSET, 6, oldProvidesTokens, PROVIDES_TOKENS_EDEFAULT, oldProvidesTokensESet));
	}

	public boolean isSetProvidesTokens() {
		return (ALL_FLAGS & PROVIDES_TOKENS_ESETFLAG) != 0;
	}

	public boolean isProvidesLicenses() {
		return (ALL_FLAGS & PROVIDES_LICENSES_EFLAG) != 0;
	}

	/**
	 * Same bit handling as setHasProps, using bits 9 and 10 and feature number 7.
	 */
	public void setProvidesLicenses(boolean newProvidesLicenses) {
		boolean oldProvidesLicenses = (ALL_FLAGS & PROVIDES_LICENSES_EFLAG) != 0;
		if (newProvidesLicenses) ALL_FLAGS |= PROVIDES_LICENSES_EFLAG; else ALL_FLAGS &= ~PROVIDES_LICENSES_EFLAG;
		boolean oldProvidesLicensesESet = (ALL_FLAGS & PROVIDES_LICENSES_ESETFLAG) != 0;
		ALL_FLAGS |= PROVIDES_LICENSES_ESETFLAG;
		if (eNotificationRequired()) 
			eNotify(new ENotificationImpl(this, Notification.SET, 7, oldProvidesLicenses, newProvidesLicenses, !oldProvidesLicensesESet));
	}

	public void unsetProvidesLicenses() {
		boolean oldProvidesLicenses = (ALL_FLAGS & PROVIDES_LICENSES_EFLAG) != 0;
		boolean oldProvidesLicensesESet = (ALL_FLAGS & PROVIDES_LICENSES_ESETFLAG) != 0;
		ALL_FLAGS &= ~PROVIDES_LICENSES_EFLAG;
		ALL_FLAGS &= ~PROVIDES_LICENSES_ESETFLAG;
		if (eNotificationRequired()) 
			eNotify(new ENotificationImpl(this, Notification.UNSET, 7, oldProvidesLicenses, PROVIDES_LICENSES_EDEFAULT, oldProvidesLicensesESet));
	}

	public boolean isSetProvidesLicenses() {
		return (ALL_FLAGS & PROVIDES_LICENSES_ESETFLAG) != 0;
	}

	public int getTokenPriority() {
		return tokenPriority;
	}

	/**
	 * Unlike the booleans, the value is kept in its own field, and only its set marker is in
	 * ALL_FLAGS, bit 11.
	 */
	public void setTokenPriority(int newTokenPriority) {
		int oldTokenPriority = tokenPriority;
		tokenPriority = newTokenPriority;
		boolean oldTokenPriorityESet = (ALL_FLAGS & TOKEN_PRIORITY_ESETFLAG) != 0;
		ALL_FLAGS |= TOKEN_PRIORITY_ESETFLAG;
		if (eNotificationRequired()) 
			eNotify(new ENotificationImpl(this, Notification.SET, 8, oldTokenPriority, tokenPriority, !oldTokenPriorityESet));
	}

	/**
	 * tokenPriority is reset to -1, not 0, and the notification reports -1 as the new value.
	 */
	public void unsetTokenPriority() {
		int oldTokenPriority = tokenPriority;
		boolean oldTokenPriorityESet = (ALL_FLAGS & TOKEN_PRIORITY_ESETFLAG) != 0;
		tokenPriority = TOKEN_PRIORITY_EDEFAULT;
		ALL_FLAGS &= ~TOKEN_PRIORITY_ESETFLAG;
		if (eNotificationRequired()) 
			eNotify(new ENotificationImpl(this, Notification.UNSET, 8, oldTokenPriority, TOKEN_PRIORITY_EDEFAULT, oldTokenPriorityESet));
	}

	public boolean isSetTokenPriority() {
		return (ALL_FLAGS & TOKEN_PRIORITY_ESETFLAG) != 0;
	}

	// Feature IDs: 0 name, 1 description, 2 id, 3 type, 4 serviceImpl,
	// 5 hasProps, 6 providesTokens, 7 providesLicenses, 8 tokenPriority
	public Object eGet(int featureID, boolean resolve, boolean coreType) {
		// Booleans are returned as the shared Boolean.TRUE or Boolean.FALSE constants, and the int
		// is boxed. resolve and coreType have no effect on features 0 to 8 and are passed on only
		// for other numbers.
		switch (featureID) {
			case 0:
				return getName();
			case 1:
				return getDescription();
			case 2:
				return getId();
			case 3:
				return getType();
			case 4:
				return getServiceImpl();
			case 5:
				return isHasProps() ? Boolean.TRUE : Boolean.FALSE;
			case 6:
				return isProvidesTokens() ? Boolean.TRUE : Boolean.FALSE;
			case 7:
				return isProvidesLicenses() ? Boolean.TRUE : Boolean.FALSE;
			case 8:
				return new Integer(getTokenPriority());
		}
		return super.eGet(featureID, resolve, coreType);
	}

	/**
	 * Features 0 to 4 accept null. For features 5 to 8 a null newValue throws NullPointerException
	 * at the unboxing call, and a value of another type throws ClassCastException before any state
	 * changes.
	 */
	public void eSet(int featureID, Object newValue) {
		switch (featureID) {
			case 0:
				setName((String)newValue);
				return;
			case 1:
				setDescription((String)newValue);
				return;
			case 2:
				setId((String)newValue);
				return;
			case 3:
				setType((String)newValue);
				return;
			case 4:
				setServiceImpl((String)newValue);
				return;
			case 5:
				setHasProps(((Boolean)newValue).booleanValue());
				return;
			case 6:
				setProvidesTokens(((Boolean)newValue).booleanValue());
				return;
			case 7:
				setProvidesLicenses(((Boolean)newValue).booleanValue());
				return;
			case 8:
				setTokenPriority(((Integer)newValue).intValue());
				return;
		}
		super.eSet(featureID, newValue);
	}

	/**
	 * Each case calls the matching unset method, so values return to their defaults (null, false
	 * or -1), set markers clear, and notifications follow the same rules as the direct calls.
	 */
	public void eUnset(int featureID) {
		switch (featureID) {
			case 0:
				unsetName();
				return;
			case 1:
				unsetDescription();
				return;
			case 2:
				unsetId();
				return;
			case 3:
				unsetType();
				return;
			case 4:
				unsetServiceImpl();
				return;
			case 5:
				unsetHasProps();
				return;
			case 6:
				unsetProvidesTokens();
				return;
			case 7:
				unsetProvidesLicenses();
				return;
			case 8:
				unsetTokenPriority();
				return;
		}
		super.eUnset(featureID);
	}

	/**
	 * The answer comes from the set markers, not from comparing with defaults. For example, after
	 * setHasProps(false) the value equals its default, yet eIsSet(5) returns true.
	 */
	public boolean eIsSet(int featureID) {
		switch (featureID) {
			case 0:
				return isSetName();
			case 1:
				return isSetDescription();
			case 2:
				return isSetId();
			case 3:
				return isSetType();
			case 4:
				return isSetServiceImpl();
			case 5:
				return isSetHasProps();
			case 6:
				return isSetProvidesTokens();
			case 7:
				return isSetProvidesLicenses();
			case 8:
				return isSetTokenPriority();
		}
		return super.eIsSet(featureID);
	}

	public String toString() {
		// A proxy prints only the inherited text, without the attribute list.
		if (eIsProxy()) return super.toString();

		// For an object where only setName("a") was called, this builds the inherited text
		// followed by " (name: a, description: <unset>, id: <unset>, type: <unset>, serviceImpl:
		// <unset>, hasProps: <unset>, providesTokens: <unset>, providesLicenses: <unset>,
		// tokenPriority: <unset>)".
		StringBuffer result = new StringBuffer(super.toString());
		result.append(" (name: ");
		// The set marker decides what is printed, so a name explicitly set to null is appended as
		// "null" rather than "<unset>".
		if ((ALL_FLAGS & NAME_ESETFLAG) != 0) result.append(name); else result.append("<unset>");
		result.append(", description: ");
		if ((ALL_FLAGS & DESCRIPTION_ESETFLAG) != 0) result.append(description); else result.append("<unset>");
		result.append(", id: ");
		if ((ALL_FLAGS & ID_ESETFLAG) != 0) result.append(id); else result.append("<unset>");
		result.append(", type: ");
		if ((ALL_FLAGS & TYPE_ESETFLAG) != 0) result.append(type); else result.append("<unset>");
		result.append(", serviceImpl: ");
		if ((ALL_FLAGS & SERVICE_IMPL_ESETFLAG) != 0) result.append(serviceImpl); else result.append("<unset>");
		result.append(", hasProps: ");
		// The boolean value is read straight from its EFLAG bit and appended as "true" or "false"
		// only when its set marker is on.
		if ((ALL_FLAGS & HAS_PROPS_ESETFLAG) != 0) result.append((ALL_FLAGS & HAS_PROPS_EFLAG) != 0); else result.append("<unset>");
		result.append(", providesTokens: ");
		if ((ALL_FLAGS & PROVIDES_TOKENS_ESETFLAG) != 0) result.append((ALL_FLAGS & PROVIDES_TOKENS_EFLAG) != 0); else result.append("<unset>");
		result.append(", providesLicenses: ");
		if ((ALL_FLAGS & PROVIDES_LICENSES_ESETFLAG) != 0) result.append((ALL_FLAGS & PROVIDES_LICENSES_EFLAG) != 0); else result.append("<unset>");
		result.append(", tokenPriority: ");
		// An explicit setTokenPriority(-1) prints -1 here, while the default -1 without a set
		// marker prints "<unset>".
		if ((ALL_FLAGS & TOKEN_PRIORITY_ESETFLAG) != 0) result.append(tokenPriority); else result.append("<unset>");
		result.append(')');
		return result.toString();
	}

}
