/*
 * Holds one record of attribute type data as an EMF object: two lists of references to BasicType
 * and EnumerationType objects, three boolean attributes and two string attributes. Each attribute
 * tracks whether it has been explicitly set, separately from its value, so a value equal to its
 * default can be told apart from one never assigned. Typed accessors change the fields, update the
 * shared ALL_FLAGS bits and, when listeners are attached, send a SET or UNSET notification. The
 * reflective eGet, eSet, eUnset and eIsSet map feature IDs 0 to 6 onto those same accessors.
 */
package com.ibm.team.workitem.service.process.internal.dto.model.impl;

import com.ibm.team.workitem.service.process.internal.dto.model.AttributeTypesDTO;
import com.ibm.team.workitem.service.process.internal.dto.model.BasicType;
import com.ibm.team.workitem.service.process.internal.dto.model.DtoPackage;
import com.ibm.team.workitem.service.process.internal.dto.model.EnumerationType;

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
 * Feature IDs are fixed by position throughout: 0 basic types, 1 enumeration types, 2 isFinal, 3
 * provider URL, 4 provider name, 5 provider final, 6 consumer with delta. The IDs passed to the
 * lists, the notifications in the setters and the cases in the reflective switches must all stay
 * in step with this order.
 */
public class AttributeTypesDTOImpl extends EObjectImpl implements AttributeTypesDTO {
	/**
	 * Bit field holding the boolean attribute values and the "is set" state of each attribute.
	 */
	protected int ALL_FLAGS = 0;

	/**
	 * The cached value of the '{@link #getBasicTypes() <em>Basic Types</em>}' reference list.
	 * @see #getBasicTypes()
	 */
	protected EList basicTypes;

	/**
	 * The cached value of the '{@link #getEnumerationTypes() <em>Enumeration Types</em>}' reference list.
	 * @see #getEnumerationTypes()
	 */
	protected EList enumerationTypes;

	/**
	 * The default value of the '{@link #isIsFinal() <em>Is Final</em>}' attribute.
	 * @see #isIsFinal()
	 */
	protected static final boolean IS_FINAL_EDEFAULT = false;

	/**
	 * The flag representing the value of the '{@link #isIsFinal() <em>Is Final</em>}' attribute.
	 * @see #isIsFinal()
	 */
	protected static final int IS_FINAL_EFLAG = 1;
	/**
	 * Each boolean attribute uses two adjacent bits, one for its value and one for its set state.
	 * A string attribute needs only a set bit, because its value lives in its own field. With
	 * every attribute set and every boolean true, ALL_FLAGS is 1+2+4+8+16+32+64+128 = 255.
	 */
	protected static final int IS_FINAL_ESETFLAG = 2;

	/**
	 * The default value of the '{@link #getProcessProviderURL() <em>Process Provider URL</em>}' attribute.
	 * @see #getProcessProviderURL()
	 */
	protected static final String PROCESS_PROVIDER_URL_EDEFAULT = null;

	/**
	 * The cached value of the '{@link #getProcessProviderURL() <em>Process Provider URL</em>}' attribute.
	 * @see #getProcessProviderURL()
	 */
	protected String processProviderURL = PROCESS_PROVIDER_URL_EDEFAULT;
	protected static final int PROCESS_PROVIDER_URL_ESETFLAG = 4;

	/**
	 * The default value of the '{@link #getProcessProviderName() <em>Process Provider Name</em>}' attribute.
	 * @see #getProcessProviderName()
	 */
	protected static final String PROCESS_PROVIDER_NAME_EDEFAULT = null;

	/**
	 * The cached value of the '{@link #getProcessProviderName() <em>Process Provider Name</em>}' attribute.
	 * @see #getProcessProviderName()
	 */
	protected String processProviderName = PROCESS_PROVIDER_NAME_EDEFAULT;
	protected static final int PROCESS_PROVIDER_NAME_ESETFLAG = 8;

	/**
	 * The default value of the '{@link #isIsProcessProviderFinal() <em>Is Process Provider Final</em>}' attribute.
	 * @see #isIsProcessProviderFinal()
	 */
	protected static final boolean IS_PROCESS_PROVIDER_FINAL_EDEFAULT = false;

	/**
	 * The flag representing the value of the '{@link #isIsProcessProviderFinal() <em>Is Process Provider Final</em>}' attribute.
	 * @see #isIsProcessProviderFinal()
	 */
	protected static final int IS_PROCESS_PROVIDER_FINAL_EFLAG = 16;
	protected static final int IS_PROCESS_PROVIDER_FINAL_ESETFLAG = 32;

	/**
	 * The default value of the '{@link #isIsProcessConsumerWithDelta() <em>Is Process Consumer With Delta</em>}' attribute.
	 * @see #isIsProcessConsumerWithDelta()
	 */
	protected static final boolean IS_PROCESS_CONSUMER_WITH_DELTA_EDEFAULT = false;

	/**
	 * The flag representing the value of the '{@link #isIsProcessConsumerWithDelta() <em>Is Process Consumer With Delta</em>}' attribute.
	 * @see #isIsProcessConsumerWithDelta()
	 */
	protected static final int IS_PROCESS_CONSUMER_WITH_DELTA_EFLAG = 64;
	protected static final int IS_PROCESS_CONSUMER_WITH_DELTA_ESETFLAG = 128;

	/**
	 * Only subclasses and classes in this package can call this constructor.
	 */
	protected AttributeTypesDTOImpl()
	{
		super();
	}

	@Override
	protected EClass eStaticClass()
	{
		// Returns the class metadata from the package literals, which EMF uses to resolve the
		// features of this object.
		return DtoPackage.Literals.ATTRIBUTE_TYPES_DTO;
	}

	public List getBasicTypes()
	{
		// The list is created lazily, so an object whose list was never read holds null here. The
		// list is given this owner and feature ID 0, so changes made through it notify as this
		// feature.
		if (basicTypes == null)
		{
			basicTypes = new EObjectResolvingEList.Unsettable(BasicType.class, this, 0);
		}
		return basicTypes;
	}

	public void unsetBasicTypes()
	{
		// Does nothing if the list was never created, because a null list already counts as unset.
		if (basicTypes != null) ((InternalEList.Unsettable)basicTypes).unset();
	}

	public boolean isSetBasicTypes()
	{
		// Tests the field directly rather than calling getBasicTypes, so asking never creates the
		// list.
		if (basicTypes != null && ((InternalEList.Unsettable)basicTypes).isSet()) return true;
		return false;
	}

	public List getEnumerationTypes()
	{
		if (enumerationTypes == null)
		{
			// Created lazily in the same way as the basic types list, but under feature ID 1.
			enumerationTypes = new EObjectResolvingEList.Unsettable(EnumerationType.class, this, 1);
		}
		return enumerationTypes;
	}

	public void unsetEnumerationTypes()
	{
		if (enumerationTypes != null) ((InternalEList.Unsettable)enumerationTypes).unset();
	}

	public boolean isSetEnumerationTypes()
	{
		if (enumerationTypes != null && ((InternalEList.Unsettable)enumerationTypes).isSet()) return true;
		return false;
	}

	public boolean isIsFinal()
	{
		return (ALL_FLAGS & IS_FINAL_EFLAG) != 0;
	}

	public void setIsFinal(boolean newIsFinal)
	{
		// The old value is read before the bit changes, so the notification can carry both values.
		// The old set state is sent as !oldIsFinalESet, which is true only when this call moves
		// the attribute from unset to set. Example: on a fresh object, setIsFinal(false) leaves
		// bit 1 clear but sets bit 2. ALL_FLAGS goes from 0 to 2, and isSetIsFinal becomes true.
		boolean oldIsFinal = (ALL_FLAGS & IS_FINAL_EFLAG) != 0;
		if (newIsFinal) ALL_FLAGS |= IS_FINAL_EFLAG; else ALL_FLAGS &= ~IS_FINAL_EFLAG;
		boolean oldIsFinalESet = (ALL_FLAGS & IS_FINAL_ESETFLAG) != 0;
		ALL_FLAGS |= IS_FINAL_ESETFLAG;
		// The notification object is built only when eNotificationRequired reports that listeners
		// need it.
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, 2, oldIsFinal, newIsFinal, !oldIsFinalESet));
	}

	public void unsetIsFinal()
	{
		// The old value and old set state are both captured before clearing. The UNSET
		// notification then reports the prior value, the default false as the new value, and
		// whether the set state actually changed. Unsetting an attribute that is already unset
		// still notifies, with that last flag false.
		boolean oldIsFinal = (ALL_FLAGS & IS_FINAL_EFLAG) != 0;
		boolean oldIsFinalESet = (ALL_FLAGS & IS_FINAL_ESETFLAG) != 0;
		ALL_FLAGS &= ~IS_FINAL_EFLAG;
		ALL_FLAGS &= ~IS_FINAL_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.UNSET, 2, oldIsFinal, IS_FINAL_EDEFAULT, oldIsFinalESet));
	}

	public boolean isSetIsFinal()
	{
		return (ALL_FLAGS & IS_FINAL_ESETFLAG) != 0;
	}

	public String getProcessProviderURL()
	{
		return processProviderURL;
	}

	public void setProcessProviderURL(String newProcessProviderURL)
	{
		// Null is accepted and stored as a set value. After setProcessProviderURL(null), the
		// getter returns null just like the default, but isSetProcessProviderURL is true.
		String oldProcessProviderURL = processProviderURL;
		processProviderURL = newProcessProviderURL;
		boolean oldProcessProviderURLESet = (ALL_FLAGS & PROCESS_PROVIDER_URL_ESETFLAG) != 0;
		ALL_FLAGS |= PROCESS_PROVIDER_URL_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, 3, oldProcessProviderURL, processProviderURL, !oldProcessProviderURLESet));
	}

	public void unsetProcessProviderURL()
	{
		String oldProcessProviderURL = processProviderURL;
		boolean oldProcessProviderURLESet = (ALL_FLAGS & PROCESS_PROVIDER_URL_ESETFLAG) != 0;
		// Restores the null default and clears only bit 4, leaving every other attribute's bits
		// untouched.
		processProviderURL = PROCESS_PROVIDER_URL_EDEFAULT;
		ALL_FLAGS &= ~PROCESS_PROVIDER_URL_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.UNSET, 3, oldProcessProviderURL, PROCESS_PROVIDER_URL_EDEFAULT, oldProcessProviderURLESet));
	}

	public boolean isSetProcessProviderURL()
	{
		return (ALL_FLAGS & PROCESS_PROVIDER_URL_ESETFLAG) != 0;
	}

	public boolean isIsProcessProviderFinal()
	{
		return (ALL_FLAGS & IS_PROCESS_PROVIDER_FINAL_EFLAG) != 0;
	}

	public void setIsProcessProviderFinal(boolean newIsProcessProviderFinal)
	{
		// Follows the same steps as setIsFinal, using bit 16 for the value and bit 32 for the set
		// state, and notifies under feature ID 5.
		boolean oldIsProcessProviderFinal = (ALL_FLAGS & IS_PROCESS_PROVIDER_FINAL_EFLAG) != 0;
		if (newIsProcessProviderFinal) ALL_FLAGS |= IS_PROCESS_PROVIDER_FINAL_EFLAG; else ALL_FLAGS &= ~IS_PROCESS_PROVIDER_FINAL_EFLAG;
		boolean oldIsProcessProviderFinalESet = (ALL_FLAGS & IS_PROCESS_PROVIDER_FINAL_ESETFLAG) != 0;
		ALL_FLAGS |= IS_PROCESS_PROVIDER_FINAL_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, 5, oldIsProcessProviderFinal, newIsProcessProviderFinal, !oldIsProcessProviderFinalESet));
	}

	public void unsetIsProcessProviderFinal()
	{
		// Clears both bit 16 and bit 32, so the getter falls back to the default false.
		boolean oldIsProcessProviderFinal = (ALL_FLAGS & IS_PROCESS_PROVIDER_FINAL_EFLAG) != 0;
		boolean oldIsProcessProviderFinalESet = (ALL_FLAGS & IS_PROCESS_PROVIDER_FINAL_ESETFLAG) != 0;
		ALL_FLAGS &= ~IS_PROCESS_PROVIDER_FINAL_EFLAG;
		ALL_FLAGS &= ~IS_PROCESS_PROVIDER_FINAL_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.UNSET, 5, oldIsProcessProviderFinal, IS_PROCESS_PROVIDER_FINAL_EDEFAULT, oldIsProcessProviderFinalESet));
	}

	public boolean isSetIsProcessProviderFinal()
	{
		return (ALL_FLAGS & IS_PROCESS_PROVIDER_FINAL_ESETFLAG) != 0;
	}

	public boolean isIsProcessConsumerWithDelta()
	{
		return (ALL_FLAGS & IS_PROCESS_CONSUMER_WITH_DELTA_EFLAG) != 0;
	}

	public void setIsProcessConsumerWithDelta(boolean newIsProcessConsumerWithDelta)
	{
		// Follows the same steps as setIsFinal, using bit 64 for the value and bit 128 for the set
		// state, and notifies under feature ID 6.
		boolean oldIsProcessConsumerWithDelta = (ALL_FLAGS & IS_PROCESS_CONSUMER_WITH_DELTA_EFLAG) != 0;
		if (newIsProcessConsumerWithDelta) ALL_FLAGS |= IS_PROCESS_CONSUMER_WITH_DELTA_EFLAG; else ALL_FLAGS &= ~IS_PROCESS_CONSUMER_WITH_DELTA_EFLAG;
		boolean oldIsProcessConsumerWithDeltaESet = (ALL_FLAGS & IS_PROCESS_CONSUMER_WITH_DELTA_ESETFLAG) != 0;
		ALL_FLAGS |= IS_PROCESS_CONSUMER_WITH_DELTA_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, 6, oldIsProcessConsumerWithDelta, newIsProcessConsumerWithDelta, !oldIsProcessConsumerWithDeltaESet));
	}

	public void unsetIsProcessConsumerWithDelta()
	{
		// Clears both bit 64 and bit 128, so the getter falls back to the default false.
		boolean oldIsProcessConsumerWithDelta = (ALL_FLAGS & IS_PROCESS_CONSUMER_WITH_DELTA_EFLAG) != 0;
		boolean oldIsProcessConsumerWithDeltaESet = (ALL_FLAGS & IS_PROCESS_CONSUMER_WITH_DELTA_ESETFLAG) != 0;
		ALL_FLAGS &= ~IS_PROCESS_CONSUMER_WITH_DELTA_EFLAG;
		ALL_FLAGS &= ~IS_PROCESS_CONSUMER_WITH_DELTA_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.UNSET, 6, oldIsProcessConsumerWithDelta, IS_PROCESS_CONSUMER_WITH_DELTA_EDEFAULT, oldIsProcessConsumerWithDeltaESet));
	}

	public boolean isSetIsProcessConsumerWithDelta()
	{
		return (ALL_FLAGS & IS_PROCESS_CONSUMER_WITH_DELTA_ESETFLAG) != 0;
	}

	public String getProcessProviderName()
	{
		return processProviderName;
	}

	public void setProcessProviderName(String newProcessProviderName)
	{
		// Works the same way as setProcessProviderURL, but uses bit 8 and feature ID 4. A null
		// argument still marks the name as set.
		String oldProcessProviderName = processProviderName;
		processProviderName = newProcessProviderName;
		boolean oldProcessProviderNameESet = (ALL_FLAGS & PROCESS_PROVIDER_NAME_ESETFLAG) != 0;
		ALL_FLAGS |= PROCESS_PROVIDER_NAME_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, 4, oldProcessProviderName, processProviderName, !oldProcessProviderNameESet));
	}

	public void unsetProcessProviderName()
	{
		String oldProcessProviderName = processProviderName;
		boolean oldProcessProviderNameESet = (ALL_FLAGS & PROCESS_PROVIDER_NAME_ESETFLAG) != 0;
		// Restores the null default and clears only bit 8.
		processProviderName = PROCESS_PROVIDER_NAME_EDEFAULT;
		ALL_FLAGS &= ~PROCESS_PROVIDER_NAME_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.UNSET, 4, oldProcessProviderName, PROCESS_PROVIDER_NAME_EDEFAULT, oldProcessProviderNameESet));
	}

	public boolean isSetProcessProviderName()
	{
		return (ALL_FLAGS & PROCESS_PROVIDER_NAME_ESETFLAG) != 0;
	}

	@Override
	public Object eGet(int featureID, boolean resolve, boolean coreType)
	{
		// Booleans come back boxed as Boolean.TRUE or Boolean.FALSE. The list features return the
		// live list, creating it if needed, so a caller that modifies the result changes this
		// object. The resolve and coreType arguments are not used for features 0 to 6, and all
		// other IDs go to EObjectImpl.
		switch (featureID)
		{
			case 0:
				return getBasicTypes();
			case 1:
				return getEnumerationTypes();
			case 2:
				return isIsFinal() ? Boolean.TRUE : Boolean.FALSE;
			case 3:
				return getProcessProviderURL();
			case 4:
				return getProcessProviderName();
			case 5:
				return isIsProcessProviderFinal() ? Boolean.TRUE : Boolean.FALSE;
			case 6:
				return isIsProcessConsumerWithDelta() ? Boolean.TRUE : Boolean.FALSE;
		}
		return super.eGet(featureID, resolve, coreType);
	}

	@SuppressWarnings("unchecked")
	@Override
	public void eSet(int featureID, Object newValue)
	{
		// A list feature is replaced by clearing the list and then adding every element of
		// newValue, which must be a Collection. A boolean feature unboxes newValue, so a null
		// there throws NullPointerException. A null string is stored as a set value.
		switch (featureID)
		{
			case 0:
				getBasicTypes().clear();
				getBasicTypes().addAll((Collection)newValue);
				return;
			case 1:
				getEnumerationTypes().clear();
				getEnumerationTypes().addAll((Collection)newValue);
				return;
			case 2:
				setIsFinal(((Boolean)newValue).booleanValue());
				return;
			case 3:
				setProcessProviderURL((String)newValue);
				return;
			case 4:
				setProcessProviderName((String)newValue);
				return;
			case 5:
				setIsProcessProviderFinal(((Boolean)newValue).booleanValue());
				return;
			case 6:
				setIsProcessConsumerWithDelta(((Boolean)newValue).booleanValue());
				return;
		}
		super.eSet(featureID, newValue);
	}

	@Override
	public void eUnset(int featureID)
	{
		// Routes each ID to its typed unset method, so a reflective unset sends the same
		// notifications as a direct call.
		switch (featureID)
		{
			case 0:
				unsetBasicTypes();
				return;
			case 1:
				unsetEnumerationTypes();
				return;
			case 2:
				unsetIsFinal();
				return;
			case 3:
				unsetProcessProviderURL();
				return;
			case 4:
				unsetProcessProviderName();
				return;
			case 5:
				unsetIsProcessProviderFinal();
				return;
			case 6:
				unsetIsProcessConsumerWithDelta();
				return;
		}
		super.eUnset(featureID);
	}

	@Override
	public boolean eIsSet(int featureID)
	{
		// Reports the explicit set state of each feature, not whether its value differs from the
		// default.
		switch (featureID)
		{
			case 0:
				return isSetBasicTypes();
			case 1:
				return isSetEnumerationTypes();
			case 2:
				return isSetIsFinal();
			case 3:
				return isSetProcessProviderURL();
			case 4:
				return isSetProcessProviderName();
			case 5:
				return isSetIsProcessProviderFinal();
			case 6:
				return isSetIsProcessConsumerWithDelta();
		}
		return super.eIsSet(featureID);
	}

	@Override
	public String toString()
	{
		// A proxy prints only the base description, without any attribute values.
		if (eIsProxy()) return super.toString();

		StringBuffer result = new StringBuffer(super.toString());
		result.append(" (isFinal: ");
		// Each attribute shows <unset> when its set bit is clear, so an explicit false or null can
		// be told apart from a missing value. The two reference lists are not printed. Example:
		// with only isFinal set to false, the output begins (isFinal: false, processProviderURL:
		// <unset>.
		if ((ALL_FLAGS & IS_FINAL_ESETFLAG) != 0) result.append((ALL_FLAGS & IS_FINAL_EFLAG) != 0);
		else result.append("<unset>");
		result.append(", processProviderURL: ");
		if ((ALL_FLAGS & PROCESS_PROVIDER_URL_ESETFLAG) != 0) result.append(processProviderURL);
		else result.append("<unset>");
		result.append(", processProviderName: ");
		if ((ALL_FLAGS & PROCESS_PROVIDER_NAME_ESETFLAG) != 0) result.append(processProviderName);
		else result.append("<unset>");
		result.append(", isProcessProviderFinal: ");
		if ((ALL_FLAGS & IS_PROCESS_PROVIDER_FINAL_ESETFLAG) != 0) result.append((ALL_FLAGS & IS_PROCESS_PROVIDER_FINAL_EFLAG) != 0);
		else result.append("<unset>");
		result.append(", isProcessConsumerWithDelta: ");
		if ((ALL_FLAGS & IS_PROCESS_CONSUMER_WITH_DELTA_ESETFLAG) != 0) result.append((ALL_FLAGS & IS_PROCESS_CONSUMER_WITH_DELTA_EFLAG) != 0);
		else result.append("<unset>");
		result.append(')');
		return result.toString();
	}

}
