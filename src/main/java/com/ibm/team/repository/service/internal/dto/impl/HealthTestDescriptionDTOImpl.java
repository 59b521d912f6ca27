/*
 * Holds three optional string features (an id and a short and a long description) as an EMF model
 * object, and records for each whether it has been explicitly set, so that a feature set to null
 * can be told apart from one never set. The typed getters, setters, unsetters and isSet methods
 * keep the cached field and its bit in ALL_FLAGS in step. When listeners are attached, setters and
 * unsetters also send a change notification. The reflective eGet, eSet, eUnset and eIsSet methods
 * turn a global feature ID into a local case number and dispatch to the typed methods. IDs they do
 * not handle are passed to HelperImpl.
 */
package com.ibm.team.repository.service.internal.dto.impl;

import com.ibm.team.repository.common.model.impl.HelperImpl;
import com.ibm.team.repository.service.internal.dto.DtoPackage;
import com.ibm.team.repository.service.internal.dto.HealthTestDescriptionDTO;

import org.eclipse.emf.common.notify.Notification;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.impl.ENotificationImpl;

/**
 * An implementation of the model object '<em><b>Description DTO</b></em>'.
 * <p>
 * The following features are implemented:
 * </p>
 * <ul>
 *   <li>{@link com.ibm.team.repository.service.internal.dto.impl.HealthTestDescriptionDTOImpl#getId <em>Id</em>}</li>
 *   <li>{@link com.ibm.team.repository.service.internal.dto.impl.HealthTestDescriptionDTOImpl#getShortDescription <em>Short Description</em>}</li>
 *   <li>{@link com.ibm.team.repository.service.internal.dto.impl.HealthTestDescriptionDTOImpl#getLongDescription <em>Long Description</em>}</li>
 * </ul>
 *
 * @extends HelperImpl
 */
public class HealthTestDescriptionDTOImpl extends HelperImpl implements HealthTestDescriptionDTO{

    /**
     * Bit field recording which features have been set.
     */
	protected int ALL_FLAGS = 0;

    /**
     * The default value of the '{@link #getId() <em>Id</em>}' attribute
     * @see #getId()
     */
	protected static final String ID_EDEFAULT = null;

    /**
     * The cached value of the '{@link #getId() <em>Id</em>}' attribute
     * @see #getId()
     */
	protected String id = ID_EDEFAULT;
	/**
	 * Each feature owns one "is set" bit in ALL_FLAGS: id uses 2, shortDescription 4 and
	 * longDescription 8, and bit 0 is not used here. After setId and setLongDescription, ALL_FLAGS
	 * is 2 | 8 = 10.
	 */
	protected static final int ID_ESETFLAG = 1 << 1;

    /**
     * The default value of the '{@link #getShortDescription() <em>Short Description</em>}' attribute
     * @see #getShortDescription()
     */
	protected static final String SHORT_DESCRIPTION_EDEFAULT = null;

    /**
     * The cached value of the '{@link #getShortDescription() <em>Short Description</em>}' attribute
     * @see #getShortDescription()
     */
	protected String shortDescription = SHORT_DESCRIPTION_EDEFAULT;
	protected static final int SHORT_DESCRIPTION_ESETFLAG = 1 << 2;

    /**
     * The default value of the '{@link #getLongDescription() <em>Long Description</em>}' attribute
     * @see #getLongDescription()
     */
	protected static final String LONG_DESCRIPTION_EDEFAULT = null;

    /**
     * The cached value of the '{@link #getLongDescription() <em>Long Description</em>}' attribute
     * @see #getLongDescription()
     */
	protected String longDescription = LONG_DESCRIPTION_EDEFAULT;
	protected static final int LONG_DESCRIPTION_ESETFLAG = 1 << 3;

  /**
   * This corrects for the offset between the literal feature IDs for this and the base class
   */
  private static final int EOFFSET_CORRECTION = DtoPackage.Literals.HEALTH_TEST_DESCRIPTION_DTO.getFeatureID(DtoPackage.Literals.HEALTH_TEST_DESCRIPTION_DTO__ID) - 1;

  /**
   * Constructor.
   */
	protected HealthTestDescriptionDTOImpl() {
		super();
	}

	@Override
	protected EClass eStaticClass() {
		return DtoPackage.Literals.HEALTH_TEST_DESCRIPTION_DTO;
	}

	public String getId() {
		return id;
	}

	/**
	 * Stores the value and marks id as set even when newValue is null, so isSetId then returns
	 * true while getId returns null.
	 */
	public void setId(String newId) {
		String oldId = id;
		id = newId;
		// The old set state must be read before the bit is ORed in below, or it would always read
		// true and the notification could not report a first-time set.
		boolean oldIdESet = (ALL_FLAGS & ID_ESETFLAG) != 0;
		ALL_FLAGS |= ID_ESETFLAG;
		// Building the notification is skipped when no listener would receive it. Its last
		// argument is true only when this call changed id from unset to set.
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, 1 + EOFFSET_CORRECTION, oldId, id, !oldIdESet));
	}

	/**
	 * Restores the null default and clears the bit. The notification's last argument reports
	 * whether the feature was set before, so unsetting an already unset id sends a notification
	 * that reports no change in set state.
	 */
	public void unsetId() {
		String oldId = id;
		boolean oldIdESet = (ALL_FLAGS & ID_ESETFLAG) != 0;
		id = ID_EDEFAULT;
		ALL_FLAGS &= ~ID_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.UNSET, 1 + EOFFSET_CORRECTION, oldId, ID_EDEFAULT, oldIdESet));
	}

	/**
	 * Reads only the bit and never compares the value, so a field explicitly set to null still
	 * counts as set.
	 */
	public boolean isSetId() {
		return (ALL_FLAGS & ID_ESETFLAG) != 0;		
	}

	public String getShortDescription() {
		return shortDescription;
	}

	public void setShortDescription(String newShortDescription) {
		String oldShortDescription = shortDescription;
		shortDescription = newShortDescription;
		boolean oldShortDescriptionESet = (ALL_FLAGS & SHORT_DESCRIPTION_ESETFLAG) != 0;
		ALL_FLAGS |= SHORT_DESCRIPTION_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, 2 + EOFFSET_CORRECTION, oldShortDescription, shortDescription, !oldShortDescriptionESet));
	}

	public void unsetShortDescription() {
		String oldShortDescription = shortDescription;
		boolean oldShortDescriptionESet = (ALL_FLAGS & SHORT_DESCRIPTION_ESETFLAG) != 0;
		shortDescription = SHORT_DESCRIPTION_EDEFAULT;
		ALL_FLAGS &= ~SHORT_DESCRIPTION_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.UNSET, 2 + EOFFSET_CORRECTION, oldShortDescription, SHORT_DESCRIPTION_EDEFAULT, oldShortDescriptionESet));
	}

	public boolean isSetShortDescription() {
		return (ALL_FLAGS & SHORT_DESCRIPTION_ESETFLAG) != 0;		
	}

	public String getLongDescription() {
		return longDescription;
	}

	public void setLongDescription(String newLongDescription) {
		String oldLongDescription = longDescription;
		longDescription = newLongDescription;
		boolean oldLongDescriptionESet = (ALL_FLAGS & LONG_DESCRIPTION_ESETFLAG) != 0;
		ALL_FLAGS |= LONG_DESCRIPTION_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, 3 + EOFFSET_CORRECTION, oldLongDescription, longDescription, !oldLongDescriptionESet));
	}

	public void unsetLongDescription() {
		String oldLongDescription = longDescription;
		boolean oldLongDescriptionESet = (ALL_FLAGS & LONG_DESCRIPTION_ESETFLAG) != 0;
		longDescription = LONG_DESCRIPTION_EDEFAULT;
		ALL_FLAGS &= ~LONG_DESCRIPTION_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.UNSET, 3 + EOFFSET_CORRECTION, oldLongDescription, LONG_DESCRIPTION_EDEFAULT, oldLongDescriptionESet));
	}

	public boolean isSetLongDescription() {
		return (ALL_FLAGS & LONG_DESCRIPTION_ESETFLAG) != 0;		
	}

	@Override
	public Object eGet(int featureID, boolean resolve, boolean coreType) {
		// EOFFSET_CORRECTION is the real feature ID of id minus one, so subtracting it turns the
		// three local features into cases 1 to 3. If id had feature ID 5, the correction is 4 and
		// IDs 5, 6 and 7 map to id, shortDescription and longDescription. Any other ID falls
		// through to the superclass.
		switch (featureID - EOFFSET_CORRECTION) {
			case 1:
				return getId();
			case 2:
				return getShortDescription();
			case 3:
				return getLongDescription();
		}
		return super.eGet(featureID, resolve, coreType);
	}

	@Override
	public void eSet(int featureID, Object newValue) {
		// The cast throws ClassCastException if a non-String value is passed for one of these
		// features; a null value is accepted and stored.
		switch (featureID - EOFFSET_CORRECTION) {
			case 1:
				setId((String)newValue);
				return;
			case 2:
				setShortDescription((String)newValue);
				return;
			case 3:
				setLongDescription((String)newValue);
				return;
		}
		super.eSet(featureID, newValue);
	}

	@Override
	public void eUnset(int featureID) {
		switch (featureID - EOFFSET_CORRECTION) {
			case 1:
				unsetId();
				return;
			case 2:
				unsetShortDescription();
				return;
			case 3:
				unsetLongDescription();
				return;
		}
		super.eUnset(featureID);
	}

	@Override
	public boolean eIsSet(int featureID) {
		switch (featureID - EOFFSET_CORRECTION) {
			case 1:
				return isSetId();
			case 2:
				return isSetShortDescription();
			case 3:
				return isSetLongDescription();
		}
		return super.eIsSet(featureID);
	}

  /**
   * Maps a feature ID of the given base class to the corresponding feature ID of this class.
   */
  @Override
  public int eDerivedStructuralFeatureID(int baseFeatureID, @SuppressWarnings("rawtypes") Class baseClass) {
    // Only IDs asked for relative to the HealthTestDescriptionDTO interface are handled here. The
    // mapping returns the same ID for the three local features and -1 for any other ID of that
    // interface.
    if (baseClass == HealthTestDescriptionDTO.class) {
      switch (baseFeatureID - EOFFSET_CORRECTION) {
        case 1:
          return 1 + EOFFSET_CORRECTION;
        case 2:
          return 2 + EOFFSET_CORRECTION;
        case 3:
          return 3 + EOFFSET_CORRECTION;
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

		// Appends each feature's value, or "<unset>" when its bit is clear. With only id set to
		// "a" the tail reads " (id: a, shortDescription: <unset>, longDescription: <unset>)". A
		// feature set to null prints as "null".
		StringBuffer result = new StringBuffer(super.toString());
		result.append(" (id: ");
		if ((ALL_FLAGS & ID_ESETFLAG) != 0)
			result.append(id);
		else
			result.append("<unset>");
		result.append(", shortDescription: ");
		if ((ALL_FLAGS & SHORT_DESCRIPTION_ESETFLAG) != 0)
			result.append(shortDescription);
		else
			result.append("<unset>");
		result.append(", longDescription: ");
		if ((ALL_FLAGS & LONG_DESCRIPTION_ESETFLAG) != 0)
			result.append(longDescription);
		else
			result.append("<unset>");
		result.append(')');
		return result.toString();
	}

} //HealthTestDescriptionDTOImpl
