package com.ibm.team.social.common.internal.model.impl;

import com.ibm.team.repository.common.model.impl.HelperImpl;
import com.ibm.team.social.common.internal.model.SearchMethod;
import com.ibm.team.social.common.internal.model.SocialPackage;

import org.eclipse.emf.common.notify.Notification;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.impl.ENotificationImpl;

/**
 * An implementation of the model object '<em><b>Search Method</b></em>'.
 * <p>
 * The following features are implemented:
 * <ul>
 *   <li>{@link com.ibm.team.social.common.internal.model.impl.SearchMethodImpl#getId <em>Id</em>}</li>
 *   <li>{@link com.ibm.team.social.common.internal.model.impl.SearchMethodImpl#getName <em>Name</em>}</li>
 *   <li>{@link com.ibm.team.social.common.internal.model.impl.SearchMethodImpl#getIconLookup <em>Icon Lookup</em>}</li>
 * </ul>
 * </p>
 */
public class SearchMethodImpl extends HelperImpl implements SearchMethod {
    /**
     * This holds a bit mask of the set-flags of the attributes.
     */
    protected int ALL_FLAGS = 0;

    /**
     * The default value of the '{@link #getId() <em>Id</em>}' attribute.
     * @see #getId()
     */
	protected static final String ID_EDEFAULT = null;

    /**
     * The cached value of the '{@link #getId() <em>Id</em>}' attribute.
     * @see #getId()
     */
	protected String id = ID_EDEFAULT;

    /**
     * The flag representing whether the Id attribute has been set.
     */
	protected static final int ID_ESETFLAG = 1 << 1;

    /**
     * The default value of the '{@link #getName() <em>Name</em>}' attribute.
     * @see #getName()
     */
	protected static final String NAME_EDEFAULT = null;

    /**
     * The cached value of the '{@link #getName() <em>Name</em>}' attribute.
     * @see #getName()
     */
	protected String name = NAME_EDEFAULT;

    /**
     * The flag representing whether the Name attribute has been set.
     */
	protected static final int NAME_ESETFLAG = 1 << 2;

    /**
     * The default value of the '{@link #getIconLookup() <em>Icon Lookup</em>}' attribute.
     * @see #getIconLookup()
     */
	protected static final String ICON_LOOKUP_EDEFAULT = null;

    /**
     * The cached value of the '{@link #getIconLookup() <em>Icon Lookup</em>}' attribute.
     * @see #getIconLookup()
     */
	protected String iconLookup = ICON_LOOKUP_EDEFAULT;

    /**
     * The flag representing whether the Icon Lookup attribute has been set.
     */
	protected static final int ICON_LOOKUP_ESETFLAG = 1 << 3;

    /**
     * Offset of this class's features within the feature IDs, chosen so that the Id feature maps to 1.
     */
    private static final int EOFFSET_CORRECTION = SocialPackage.Literals.SEARCH_METHOD.getFeatureID(SocialPackage.Literals.SEARCH_METHOD__ID) - 1;

    /**
     * Protected, so code outside this package gets instances from
     * SocialFactoryImpl.createSearchMethod. A new object has every attribute unset and null.
     */
    protected SearchMethodImpl() {
		super();
	}

    /**
     * EOFFSET_CORRECTION is measured against this class's feature list, so eGet, eSet, eUnset and
     * eIsSet only map correctly while this returns the search method class.
     */
    protected EClass eStaticClass() {
		return SocialPackage.Literals.SEARCH_METHOD;
	}

    /**
     * Returns the value of the '<em><b>Id</b></em>' attribute.
     * @return the value of the '<em>Id</em>' attribute.
     * @see #isSetId()
     * @see #unsetId()
     * @see #setId(String)
     */
    public String getId() {
		return id;
	}

    /**
     * Sets the value of the '{@link com.ibm.team.social.common.internal.model.impl.SearchMethodImpl#getId <em>Id</em>}' attribute.
     * @param newId the new value of the '<em>Id</em>' attribute.
     * @see #isSetId()
     * @see #unsetId()
     * @see #getId()
     */
    public void setId(String newId) {
		// The old value and the old set flag are both read before the flag is raised, so the
		// notification reports the prior state. Passing null still marks Id as set, so isSetId is
		// true after setId(null).
		String oldId = id;
		id = newId;
		boolean oldIdESet = (ALL_FLAGS & ID_ESETFLAG) != 0;
		ALL_FLAGS |= ID_ESETFLAG;
		// The last argument is true only on the first set after an unset. This tells listeners
		// that the set state changed, not just the value.
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, 1 + EOFFSET_CORRECTION, oldId, id, !oldIdESet));
	}

    /**
     * Unsets the value of the '{@link com.ibm.team.social.common.internal.model.impl.SearchMethodImpl#getId <em>Id</em>}' attribute.
     * @see #isSetId()
     * @see #getId()
     * @see #setId(String)
     */
	public void unsetId() {
		// The old value and flag are captured before the reset so the notification carries them.
		// Unsetting an Id that is already unset still notifies, with false as the last argument.
		String oldId = id;
		boolean oldIdESet = (ALL_FLAGS & ID_ESETFLAG) != 0;
		id = ID_EDEFAULT;
		ALL_FLAGS &= ~ID_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.UNSET, 1 + EOFFSET_CORRECTION, oldId, ID_EDEFAULT, oldIdESet));
	}

    /**
     * Returns whether the value of the '{@link com.ibm.team.social.common.internal.model.impl.SearchMethodImpl#getId <em>Id</em>}' attribute is set.
     * @return whether the value of the '<em>Id</em>' attribute is set.
     * @see #unsetId()
     * @see #getId()
     * @see #setId(String)
     */
	public boolean isSetId() {
		return (ALL_FLAGS & ID_ESETFLAG) != 0;
	}

    /**
     * Returns the value of the '<em><b>Name</b></em>' attribute.
     * @return the value of the '<em>Name</em>' attribute.
     * @see #isSetName()
     * @see #unsetName()
     * @see #setName(String)
     */
    public String getName() {
		return name;
	}

    /**
     * Sets the value of the '{@link com.ibm.team.social.common.internal.model.impl.SearchMethodImpl#getName <em>Name</em>}' attribute.
     * @param newName the new value of the '<em>Name</em>' attribute.
     * @see #isSetName()
     * @see #unsetName()
     * @see #getName()
     */
    public void setName(String newName) {
		// Same order and rules as setId: the old value and flag are read before the flag is
		// raised.
		String oldName = name;
		name = newName;
		boolean oldNameESet = (ALL_FLAGS & NAME_ESETFLAG) != 0;
		ALL_FLAGS |= NAME_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, 2 + EOFFSET_CORRECTION, oldName, name, !oldNameESet));
	}

    /**
     * Unsets the value of the '{@link com.ibm.team.social.common.internal.model.impl.SearchMethodImpl#getName <em>Name</em>}' attribute.
     * @see #isSetName()
     * @see #getName()
     * @see #setName(String)
     */
	public void unsetName() {
		// Same order as unsetId: the old value and flag are read before clearing.
		String oldName = name;
		boolean oldNameESet = (ALL_FLAGS & NAME_ESETFLAG) != 0;
		name = NAME_EDEFAULT;
		ALL_FLAGS &= ~NAME_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.UNSET, 2 + EOFFSET_CORRECTION, oldName, NAME_EDEFAULT, oldNameESet));
	}

    /**
     * Returns whether the value of the '{@link com.ibm.team.social.common.internal.model.impl.SearchMethodImpl#getName <em>Name</em>}' attribute is set.
     * @return whether the value of the '<em>Name</em>' attribute is set.
     * @see #unsetName()
     * @see #getName()
     * @see #setName(String)
     */
	public boolean isSetName() {
		return (ALL_FLAGS & NAME_ESETFLAG) != 0;
	}

    /**
     * Returns the value of the '<em><b>Icon Lookup</b></em>' attribute.
     * @return the value of the '<em>Icon Lookup</em>' attribute.
     * @see #isSetIconLookup()
     * @see #unsetIconLookup()
     * @see #setIconLookup(String)
     */
    public String getIconLookup() {
		return iconLookup;
	}

    /**
     * Sets the value of the '{@link com.ibm.team.social.common.internal.model.impl.SearchMethodImpl#getIconLookup <em>Icon Lookup</em>}' attribute.
     * @param newIconLookup the new value of the '<em>Icon Lookup</em>' attribute.
     * @see #isSetIconLookup()
     * @see #unsetIconLookup()
     * @see #getIconLookup()
     */
    public void setIconLookup(String newIconLookup) {
		// Same order and rules as setId: the old value and flag are read before the flag is
		// raised.
		String oldIconLookup = iconLookup;
		iconLookup = newIconLookup;
		boolean oldIconLookupESet = (ALL_FLAGS & ICON_LOOKUP_ESETFLAG) != 0;
		ALL_FLAGS |= ICON_LOOKUP_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, 3 + EOFFSET_CORRECTION, oldIconLookup, iconLookup, !oldIconLookupESet));
	}

    /**
     * Unsets the value of the '{@link com.ibm.team.social.common.internal.model.impl.SearchMethodImpl#getIconLookup <em>Icon Lookup</em>}' attribute.
     * @see #isSetIconLookup()
     * @see #getIconLookup()
     * @see #setIconLookup(String)
     */
	public void unsetIconLookup() {
		// Same order as unsetId: the old value and flag are read before clearing.
		String oldIconLookup = iconLookup;
		boolean oldIconLookupESet = (ALL_FLAGS & ICON_LOOKUP_ESETFLAG) != 0;
		iconLookup = ICON_LOOKUP_EDEFAULT;
		ALL_FLAGS &= ~ICON_LOOKUP_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.UNSET, 3 + EOFFSET_CORRECTION, oldIconLookup, ICON_LOOKUP_EDEFAULT, oldIconLookupESet));
	}

    /**
     * Returns whether the value of the '{@link com.ibm.team.social.common.internal.model.impl.SearchMethodImpl#getIconLookup <em>Icon Lookup</em>}' attribute is set.
     * @return whether the value of the '<em>Icon Lookup</em>' attribute is set.
     * @see #unsetIconLookup()
     * @see #getIconLookup()
     * @see #setIconLookup(String)
     */
	public boolean isSetIconLookup() {
		return (ALL_FLAGS & ICON_LOOKUP_ESETFLAG) != 0;
	}

    @Override
    public Object eGet(int featureID, boolean resolve, boolean coreType) {
		// Feature IDs arrive absolute and are shifted so that Id, Name and Icon Lookup become 1, 2
		// and 3. For example, if Id's ID in the class is 5, the correction is 4, so ID 6 maps to
		// case 2 (Name). Any result outside 1 to 3 is a HelperImpl feature and is passed to super.
		switch (featureID - EOFFSET_CORRECTION) {
			case 1:
				return getId();
			case 2:
				return getName();
			case 3:
				return getIconLookup();
		}
		return super.eGet(featureID, resolve, coreType);
	}

    @Override
    public void eSet(int featureID, Object newValue) {
		// Values are cast to String, so a non-String value for these three features throws
		// ClassCastException.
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
				unsetName();
				return;
			case 3:
				unsetIconLookup();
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
				return isSetName();
			case 3:
				return isSetIconLookup();
		}
		return super.eIsSet(featureID);
	}

    @Override
    public int eDerivedStructuralFeatureID(int baseFeatureID, Class baseClass) {
		// Only IDs from SearchMethod are translated. With the same offset on both sides, 1 to 3
		// map to themselves and any other ID gives -1.
		if (baseClass == SearchMethod.class) {
			switch (baseFeatureID - EOFFSET_CORRECTION) {
				case 1: return 1 + EOFFSET_CORRECTION;
				case 2: return 2 + EOFFSET_CORRECTION;
				case 3: return 3 + EOFFSET_CORRECTION;
				default: return -1;
			}
		}
		return super.eDerivedStructuralFeatureID(baseFeatureID, baseClass);
	}

    @Override
    public String toString() {
		// A proxy prints only the base description, without the attribute list.
		if (eIsProxy()) return super.toString();

		StringBuffer result = new StringBuffer(super.toString());
		result.append(" (id: ");
		// "<unset>" separates a never-set attribute from one set to null, which StringBuffer
		// prints as "null".
		if ((ALL_FLAGS & ID_ESETFLAG) != 0) result.append(id); else result.append("<unset>");
		result.append(", name: ");
		if ((ALL_FLAGS & NAME_ESETFLAG) != 0) result.append(name); else result.append("<unset>");
		result.append(", iconLookup: ");
		if ((ALL_FLAGS & ICON_LOOKUP_ESETFLAG) != 0) result.append(iconLookup); else result.append("<unset>");
		result.append(')');
		return result.toString();
	}

}
