/*
 * Holds the outcome of one health test as an EMF model object: a reference to a
 * HealthTestDescriptionDTO, short and long status strings, and error and warning booleans. Each
 * feature has an "is set" bit in ALL_FLAGS, and the two booleans also keep their values as bits
 * there instead of in fields. Typed setters and unsetters update the cached state and its bits
 * together and notify attached listeners. The description getter resolves a proxy the first time
 * it is read. The reflective eGet, eSet, eUnset and eIsSet methods shift a global feature ID into
 * local cases 1 to 5, dispatch to the typed methods, and send any other ID to HelperImpl.
 */
package com.ibm.team.repository.service.internal.dto.impl;

import com.ibm.team.repository.common.model.impl.HelperImpl;
import com.ibm.team.repository.service.internal.dto.DtoPackage;
import com.ibm.team.repository.service.internal.dto.HealthTestDescriptionDTO;
import com.ibm.team.repository.service.internal.dto.HealthTestResultDTO;

import org.eclipse.emf.common.notify.Notification;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.InternalEObject;
import org.eclipse.emf.ecore.impl.ENotificationImpl;

/**
 * An implementation of the model object '<em><b>Result DTO</b></em>'.
 * <p>
 * The following features are implemented:
 * </p>
 * <ul>
 *   <li>{@link com.ibm.team.repository.service.internal.dto.impl.HealthTestResultDTOImpl#getDescription <em>Description</em>}</li>
 *   <li>{@link com.ibm.team.repository.service.internal.dto.impl.HealthTestResultDTOImpl#getShortStatus <em>Short Status</em>}</li>
 *   <li>{@link com.ibm.team.repository.service.internal.dto.impl.HealthTestResultDTOImpl#getLongStatus <em>Long Status</em>}</li>
 *   <li>{@link com.ibm.team.repository.service.internal.dto.impl.HealthTestResultDTOImpl#isError <em>Error</em>}</li>
 *   <li>{@link com.ibm.team.repository.service.internal.dto.impl.HealthTestResultDTOImpl#isWarning <em>Warning</em>}</li>
 * </ul>
 *
 * @extends HelperImpl
 */
public class HealthTestResultDTOImpl extends HelperImpl implements HealthTestResultDTO{

    /**
     * Bit field recording which features have been set, plus the values of the boolean features.
     */
	protected int ALL_FLAGS = 0;

    /**
     * The cached value of the '{@link #getDescription() <em>Description</em>}' reference
     * @see #getDescription()
     */
	protected HealthTestDescriptionDTO description;
	/**
	 * ALL_FLAGS bit layout: description set uses 2, shortStatus 4, longStatus 8, error value 16,
	 * error set 32, warning value 64 and warning set 128.
	 */
	protected static final int DESCRIPTION_ESETFLAG = 1 << 1;

    /**
     * The default value of the '{@link #getShortStatus() <em>Short Status</em>}' attribute
     * @see #getShortStatus()
     */
	protected static final String SHORT_STATUS_EDEFAULT = null;

    /**
     * The cached value of the '{@link #getShortStatus() <em>Short Status</em>}' attribute
     * @see #getShortStatus()
     */
	protected String shortStatus = SHORT_STATUS_EDEFAULT;
	protected static final int SHORT_STATUS_ESETFLAG = 1 << 2;

    /**
     * The default value of the '{@link #getLongStatus() <em>Long Status</em>}' attribute
     * @see #getLongStatus()
     */
	protected static final String LONG_STATUS_EDEFAULT = null;

    /**
     * The cached value of the '{@link #getLongStatus() <em>Long Status</em>}' attribute
     * @see #getLongStatus()
     */
	protected String longStatus = LONG_STATUS_EDEFAULT;
	protected static final int LONG_STATUS_ESETFLAG = 1 << 3;

    /**
     * The default value of the '{@link #isError() <em>Error</em>}' attribute
     * @see #isError()
     */
	protected static final boolean ERROR_EDEFAULT = false;

    /**
     * The flag holding the value of the '{@link #isError() <em>Error</em>}' attribute
     * @see #isError()
     */
	protected static final int ERROR_EFLAG = 1 << 4;
	/**
	 * Error needs two bits because "false and set" must be told apart from "never set". After
	 * setError(false) on a fresh object ALL_FLAGS is 32. After setError(true) it is 16 | 32 = 48.
	 */
	protected static final int ERROR_ESETFLAG = 1 << 5;
    /**
     * The default value of the '{@link #isWarning() <em>Warning</em>}' attribute
     * @see #isWarning()
     */
	protected static final boolean WARNING_EDEFAULT = false;

    /**
     * The flag holding the value of the '{@link #isWarning() <em>Warning</em>}' attribute
     * @see #isWarning()
     */
	protected static final int WARNING_EFLAG = 1 << 6;
	protected static final int WARNING_ESETFLAG = 1 << 7;

  /**
   * This corrects for the offset between the literal feature IDs for this and the base class
   */
  private static final int EOFFSET_CORRECTION = DtoPackage.Literals.HEALTH_TEST_RESULT_DTO.getFeatureID(DtoPackage.Literals.HEALTH_TEST_RESULT_DTO__DESCRIPTION) - 1;

  /**
   * Constructor.
   */
	protected HealthTestResultDTOImpl() {
		super();
	}

	@Override
	protected EClass eStaticClass() {
		return DtoPackage.Literals.HEALTH_TEST_RESULT_DTO;
	}

	/**
	 * When the cached reference is an unresolved proxy, it is resolved through eResolveProxy and
	 * the field is replaced with the result, so later calls return the resolved object directly.
	 */
	public HealthTestDescriptionDTO getDescription() {
		if (description != null && ((EObject)description).eIsProxy()) {
			InternalEObject oldDescription = (InternalEObject)description;
			description = (HealthTestDescriptionDTO)eResolveProxy(oldDescription);
			// A RESOLVE notification is sent only when resolution returned a different object. If
			// the proxy could not be resolved, the same object stays cached and nothing is sent.
			if (description != oldDescription) {
				if (eNotificationRequired())
					eNotify(new ENotificationImpl(this, Notification.RESOLVE, 1 + EOFFSET_CORRECTION, oldDescription, description));
			}
		}
		return description;
	}

	/**
	 * Returns the cached reference as stored, without resolving a proxy. eGet uses this path when
	 * asked not to resolve.
	 */
	public HealthTestDescriptionDTO basicGetDescription() {
		return description;
	}

	/**
	 * Stores the given reference as is, without resolving it, and marks description as set even
	 * for null.
	 */
	public void setDescription(HealthTestDescriptionDTO newDescription) {
		HealthTestDescriptionDTO oldDescription = description;
		description = newDescription;
		boolean oldDescriptionESet = (ALL_FLAGS & DESCRIPTION_ESETFLAG) != 0;
		ALL_FLAGS |= DESCRIPTION_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, 1 + EOFFSET_CORRECTION, oldDescription, description, !oldDescriptionESet));
	}

	public void unsetDescription() {
		HealthTestDescriptionDTO oldDescription = description;
		boolean oldDescriptionESet = (ALL_FLAGS & DESCRIPTION_ESETFLAG) != 0;
		// The reference has no separate default constant, so null is used directly and is also the
		// value sent in the notification.
		description = null;
		ALL_FLAGS &= ~DESCRIPTION_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.UNSET, 1 + EOFFSET_CORRECTION, oldDescription, null, oldDescriptionESet));
	}

	public boolean isSetDescription() {
		return (ALL_FLAGS & DESCRIPTION_ESETFLAG) != 0;		
	}

	public String getShortStatus() {
		return shortStatus;
	}

	public void setShortStatus(String newShortStatus) {
		String oldShortStatus = shortStatus;
		shortStatus = newShortStatus;
		boolean oldShortStatusESet = (ALL_FLAGS & SHORT_STATUS_ESETFLAG) != 0;
		ALL_FLAGS |= SHORT_STATUS_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, 2 + EOFFSET_CORRECTION, oldShortStatus, shortStatus, !oldShortStatusESet));
	}

	public void unsetShortStatus() {
		String oldShortStatus = shortStatus;
		boolean oldShortStatusESet = (ALL_FLAGS & SHORT_STATUS_ESETFLAG) != 0;
		shortStatus = SHORT_STATUS_EDEFAULT;
		ALL_FLAGS &= ~SHORT_STATUS_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.UNSET, 2 + EOFFSET_CORRECTION, oldShortStatus, SHORT_STATUS_EDEFAULT, oldShortStatusESet));
	}

	public boolean isSetShortStatus() {
		return (ALL_FLAGS & SHORT_STATUS_ESETFLAG) != 0;		
	}

	public String getLongStatus() {
		return longStatus;
	}

	public void setLongStatus(String newLongStatus) {
		String oldLongStatus = longStatus;
		longStatus = newLongStatus;
		boolean oldLongStatusESet = (ALL_FLAGS & LONG_STATUS_ESETFLAG) != 0;
		ALL_FLAGS |= LONG_STATUS_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, 3 + EOFFSET_CORRECTION, oldLongStatus, longStatus, !oldLongStatusESet));
	}

	public void unsetLongStatus() {
		String oldLongStatus = longStatus;
		boolean oldLongStatusESet = (ALL_FLAGS & LONG_STATUS_ESETFLAG) != 0;
		longStatus = LONG_STATUS_EDEFAULT;
		ALL_FLAGS &= ~LONG_STATUS_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.UNSET, 3 + EOFFSET_CORRECTION, oldLongStatus, LONG_STATUS_EDEFAULT, oldLongStatusESet));
	}

	public boolean isSetLongStatus() {
		return (ALL_FLAGS & LONG_STATUS_ESETFLAG) != 0;		
	}

	/**
	 * The value lives in the ERROR_EFLAG bit, so a fresh or unset object reports false, which
	 * matches ERROR_EDEFAULT.
	 */
	public boolean isError() {
		return (ALL_FLAGS & ERROR_EFLAG) != 0;
	}

	public void setError(boolean newError) {
		// The old value and the old set state are each read before the bits they test are changed.
		// The value bit is updated first and then the set bit, and the notification carries
		// newError and whether this was the first set.
		boolean oldError = (ALL_FLAGS & ERROR_EFLAG) != 0;
		if (newError) ALL_FLAGS |= ERROR_EFLAG; else ALL_FLAGS &= ~ERROR_EFLAG;
		boolean oldErrorESet = (ALL_FLAGS & ERROR_ESETFLAG) != 0;
		ALL_FLAGS |= ERROR_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, 4 + EOFFSET_CORRECTION, oldError, newError, !oldErrorESet));
	}

	/**
	 * Both bits are cleared, so isError falls back to false and isSetError to false. For example,
	 * ALL_FLAGS 48 becomes 0.
	 */
	public void unsetError() {
		boolean oldError = (ALL_FLAGS & ERROR_EFLAG) != 0;
		boolean oldErrorESet = (ALL_FLAGS & ERROR_ESETFLAG) != 0;
		ALL_FLAGS &= ~ERROR_EFLAG;
		ALL_FLAGS &= ~ERROR_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.UNSET, 4 + EOFFSET_CORRECTION, oldError, ERROR_EDEFAULT, oldErrorESet));
	}

	public boolean isSetError() {
		return (ALL_FLAGS & ERROR_ESETFLAG) != 0;		
	}

	public boolean isWarning() {
		return (ALL_FLAGS & WARNING_EFLAG) != 0;
	}

	public void setWarning(boolean newWarning) {
		boolean oldWarning = (ALL_FLAGS & WARNING_EFLAG) != 0;
		if (newWarning) ALL_FLAGS |= WARNING_EFLAG; else ALL_FLAGS &= ~WARNING_EFLAG;
		boolean oldWarningESet = (ALL_FLAGS & WARNING_ESETFLAG) != 0;
		ALL_FLAGS |= WARNING_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, 5 + EOFFSET_CORRECTION, oldWarning, newWarning, !oldWarningESet));
	}

	public void unsetWarning() {
		boolean oldWarning = (ALL_FLAGS & WARNING_EFLAG) != 0;
		boolean oldWarningESet = (ALL_FLAGS & WARNING_ESETFLAG) != 0;
		ALL_FLAGS &= ~WARNING_EFLAG;
		ALL_FLAGS &= ~WARNING_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.UNSET, 5 + EOFFSET_CORRECTION, oldWarning, WARNING_EDEFAULT, oldWarningESet));
	}

	public boolean isSetWarning() {
		return (ALL_FLAGS & WARNING_ESETFLAG) != 0;		
	}

	@Override
	public Object eGet(int featureID, boolean resolve, boolean coreType) {
		// Subtracting EOFFSET_CORRECTION, which is description's feature ID minus one, maps
		// description through warning to cases 1 to 5.
		switch (featureID - EOFFSET_CORRECTION) {
			case 1:
				// With resolve false the caller gets the raw reference, which may still be an
				// unresolved proxy.
				if (resolve) return getDescription();
				return basicGetDescription();
			case 2:
				return getShortStatus();
			case 3:
				return getLongStatus();
			case 4:
				// The boolean features are returned as boxed Boolean constants, because the
				// reflective API returns Object.
				return isError() ? Boolean.TRUE : Boolean.FALSE;
			case 5:
				return isWarning() ? Boolean.TRUE : Boolean.FALSE;
		}
		return super.eGet(featureID, resolve, coreType);
	}

	@Override
	public void eSet(int featureID, Object newValue) {
		switch (featureID - EOFFSET_CORRECTION) {
			case 1:
				setDescription((HealthTestDescriptionDTO)newValue);
				return;
			case 2:
				setShortStatus((String)newValue);
				return;
			case 3:
				setLongStatus((String)newValue);
				return;
			case 4:
				// Unboxing throws NullPointerException if newValue is null, and the cast throws
				// ClassCastException if it is not a Boolean.
				setError(((Boolean)newValue).booleanValue());
				return;
			case 5:
				setWarning(((Boolean)newValue).booleanValue());
				return;
		}
		super.eSet(featureID, newValue);
	}

	@Override
	public void eUnset(int featureID) {
		switch (featureID - EOFFSET_CORRECTION) {
			case 1:
				unsetDescription();
				return;
			case 2:
				unsetShortStatus();
				return;
			case 3:
				unsetLongStatus();
				return;
			case 4:
				unsetError();
				return;
			case 5:
				unsetWarning();
				return;
		}
		super.eUnset(featureID);
	}

	@Override
	public boolean eIsSet(int featureID) {
		switch (featureID - EOFFSET_CORRECTION) {
			case 1:
				return isSetDescription();
			case 2:
				return isSetShortStatus();
			case 3:
				return isSetLongStatus();
			case 4:
				return isSetError();
			case 5:
				return isSetWarning();
		}
		return super.eIsSet(featureID);
	}

  /**
   * Maps a feature ID of the given base class to the corresponding feature ID of this class.
   */
  @Override
  public int eDerivedStructuralFeatureID(int baseFeatureID, @SuppressWarnings("rawtypes") Class baseClass) {
    // Only IDs asked for relative to the HealthTestResultDTO interface are handled here. The five
    // local features map to themselves and any other ID of that interface gives -1.
    if (baseClass == HealthTestResultDTO.class) {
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
        default:
          return -1;
      }
    }
    return super.eDerivedStructuralFeatureID(baseFeatureID, baseClass);
  }

	@Override
	public String toString() {
		if (eIsProxy())
			return super.toString();

		// Reports shortStatus, longStatus, error and warning, each as its value or "<unset>". For
		// the booleans the value bit is printed only when the matching set bit is on, so a fresh
		// object prints "<unset>" for error rather than false.
		StringBuffer result = new StringBuffer(super.toString());
		result.append(" (shortStatus: ");
		if ((ALL_FLAGS & SHORT_STATUS_ESETFLAG) != 0)
			result.append(shortStatus);
		else
			result.append("<unset>");
		result.append(", longStatus: ");
		if ((ALL_FLAGS & LONG_STATUS_ESETFLAG) != 0)
			result.append(longStatus);
		else
			result.append("<unset>");
		result.append(", error: ");
		if ((ALL_FLAGS & ERROR_ESETFLAG) != 0)
			result.append((ALL_FLAGS & ERROR_EFLAG) != 0);
		else
			result.append("<unset>");
		result.append(", warning: ");
		if ((ALL_FLAGS & WARNING_ESETFLAG) != 0)
			result.append((ALL_FLAGS & WARNING_EFLAG) != 0);
		else
			result.append("<unset>");
		result.append(')');
		return result.toString();
	}

} //HealthTestResultDTOImpl
