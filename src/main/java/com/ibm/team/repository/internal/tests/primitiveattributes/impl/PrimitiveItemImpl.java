package com.ibm.team.repository.internal.tests.primitiveattributes.impl;

import com.ibm.team.repository.common.model.impl.SimpleItemImpl;
import com.ibm.team.repository.internal.tests.primitiveattributes.PrimitiveHelper;
import com.ibm.team.repository.internal.tests.primitiveattributes.PrimitiveItem;
import com.ibm.team.repository.internal.tests.primitiveattributes.PrimitiveItemHandle;
import com.ibm.team.repository.internal.tests.primitiveattributes.PrimitiveattributesPackage;

import java.math.BigDecimal;

import org.eclipse.emf.common.notify.Notification;
import org.eclipse.emf.common.notify.NotificationChain;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.InternalEObject;
import org.eclipse.emf.ecore.impl.ENotificationImpl;

/**
 * An implementation of the model object '<em><b>Primitive Item</b></em>': a simple item with an
 * unsettable attribute of each primitive type and of its object type, and a contained helper.
 */
public class PrimitiveItemImpl extends SimpleItemImpl implements PrimitiveItem {
	/**
	 * A bit field of flags telling which features are set.
	 */
	protected int ALL_FLAGS = 0;

	protected static final BigDecimal BIG_DECIMAL_ATTR_EDEFAULT = null;

	protected BigDecimal bigDecimalAttr = BIG_DECIMAL_ATTR_EDEFAULT;

	protected static final int BIG_DECIMAL_ATTR_ESETFLAG = 1 << 11;

	protected static final int INT_ATTR_EDEFAULT = 0;

	protected int intAttr = INT_ATTR_EDEFAULT;

	protected static final int INT_ATTR_ESETFLAG = 1 << 12;

	protected static final Integer INT_OBJECT_ATTR_EDEFAULT = null;

	protected Integer intObjectAttr = INT_OBJECT_ATTR_EDEFAULT;

	protected static final int INT_OBJECT_ATTR_ESETFLAG = 1 << 13;

	protected static final long LONG_ATTR_EDEFAULT = 0L;

	protected long longAttr = LONG_ATTR_EDEFAULT;

	protected static final int LONG_ATTR_ESETFLAG = 1 << 14;

	protected static final Long LONG_OBJECT_ATTR_EDEFAULT = null;

	protected Long longObjectAttr = LONG_OBJECT_ATTR_EDEFAULT;

	protected static final int LONG_OBJECT_ATTR_ESETFLAG = 1 << 15;

	protected static final boolean BOOL_ATTR_EDEFAULT = false;

	protected boolean boolAttr = BOOL_ATTR_EDEFAULT;

	protected static final int BOOL_ATTR_ESETFLAG = 1 << 16;

	protected static final Boolean BOOL_OBJECT_ATTR_EDEFAULT = null;

	protected Boolean boolObjectAttr = BOOL_OBJECT_ATTR_EDEFAULT;

	protected static final int BOOL_OBJECT_ATTR_ESETFLAG = 1 << 17;

	protected PrimitiveHelper helper;

	protected static final int HELPER_ESETFLAG = 1 << 18;

	/**
	 * The shift between the feature ids the package gives at run time and the fixed ids this class
	 * switches on.
	 */
	private static final int EOFFSET_CORRECTION = PrimitiveattributesPackage.Literals.PRIMITIVE_ITEM.getFeatureID(PrimitiveattributesPackage.Literals.PRIMITIVE_ITEM__BIG_DECIMAL_ATTR) - PrimitiveattributesPackage.PRIMITIVE_ITEM__BIG_DECIMAL_ATTR;

	protected PrimitiveItemImpl() {
		super();
	}

	@Override
	protected EClass eStaticClass() {
		return PrimitiveattributesPackage.Literals.PRIMITIVE_ITEM;
	}

	public BigDecimal getBigDecimalAttr() {
		return bigDecimalAttr;
	}

	public void setBigDecimalAttr(BigDecimal newBigDecimalAttr) {
		BigDecimal oldBigDecimalAttr = bigDecimalAttr;
		bigDecimalAttr = newBigDecimalAttr;
		boolean oldBigDecimalAttrESet = (ALL_FLAGS & BIG_DECIMAL_ATTR_ESETFLAG) != 0;
		ALL_FLAGS |= BIG_DECIMAL_ATTR_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, PrimitiveattributesPackage.PRIMITIVE_ITEM__BIG_DECIMAL_ATTR + EOFFSET_CORRECTION, oldBigDecimalAttr, bigDecimalAttr, !oldBigDecimalAttrESet));
	}

	public void unsetBigDecimalAttr() {
		BigDecimal oldBigDecimalAttr = bigDecimalAttr;
		boolean oldBigDecimalAttrESet = (ALL_FLAGS & BIG_DECIMAL_ATTR_ESETFLAG) != 0;
		bigDecimalAttr = BIG_DECIMAL_ATTR_EDEFAULT;
		ALL_FLAGS &= ~BIG_DECIMAL_ATTR_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.UNSET, PrimitiveattributesPackage.PRIMITIVE_ITEM__BIG_DECIMAL_ATTR + EOFFSET_CORRECTION, oldBigDecimalAttr, BIG_DECIMAL_ATTR_EDEFAULT, oldBigDecimalAttrESet));
	}

	public boolean isSetBigDecimalAttr() {
		return (ALL_FLAGS & BIG_DECIMAL_ATTR_ESETFLAG) != 0;
	}

	public int getIntAttr() {
		return intAttr;
	}

	public void setIntAttr(int newIntAttr) {
		int oldIntAttr = intAttr;
		intAttr = newIntAttr;
		boolean oldIntAttrESet = (ALL_FLAGS & INT_ATTR_ESETFLAG) != 0;
		ALL_FLAGS |= INT_ATTR_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, PrimitiveattributesPackage.PRIMITIVE_ITEM__INT_ATTR + EOFFSET_CORRECTION, oldIntAttr, intAttr, !oldIntAttrESet));
	}

	public void unsetIntAttr() {
		int oldIntAttr = intAttr;
		boolean oldIntAttrESet = (ALL_FLAGS & INT_ATTR_ESETFLAG) != 0;
		intAttr = INT_ATTR_EDEFAULT;
		ALL_FLAGS &= ~INT_ATTR_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.UNSET, PrimitiveattributesPackage.PRIMITIVE_ITEM__INT_ATTR + EOFFSET_CORRECTION, oldIntAttr, INT_ATTR_EDEFAULT, oldIntAttrESet));
	}

	public boolean isSetIntAttr() {
		return (ALL_FLAGS & INT_ATTR_ESETFLAG) != 0;
	}

	public Integer getIntObjectAttr() {
		return intObjectAttr;
	}

	public void setIntObjectAttr(Integer newIntObjectAttr) {
		Integer oldIntObjectAttr = intObjectAttr;
		intObjectAttr = newIntObjectAttr;
		boolean oldIntObjectAttrESet = (ALL_FLAGS & INT_OBJECT_ATTR_ESETFLAG) != 0;
		ALL_FLAGS |= INT_OBJECT_ATTR_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, PrimitiveattributesPackage.PRIMITIVE_ITEM__INT_OBJECT_ATTR + EOFFSET_CORRECTION, oldIntObjectAttr, intObjectAttr, !oldIntObjectAttrESet));
	}

	public void unsetIntObjectAttr() {
		Integer oldIntObjectAttr = intObjectAttr;
		boolean oldIntObjectAttrESet = (ALL_FLAGS & INT_OBJECT_ATTR_ESETFLAG) != 0;
		intObjectAttr = INT_OBJECT_ATTR_EDEFAULT;
		ALL_FLAGS &= ~INT_OBJECT_ATTR_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.UNSET, PrimitiveattributesPackage.PRIMITIVE_ITEM__INT_OBJECT_ATTR + EOFFSET_CORRECTION, oldIntObjectAttr, INT_OBJECT_ATTR_EDEFAULT, oldIntObjectAttrESet));
	}

	public boolean isSetIntObjectAttr() {
		return (ALL_FLAGS & INT_OBJECT_ATTR_ESETFLAG) != 0;
	}

	public long getLongAttr() {
		return longAttr;
	}

	public void setLongAttr(long newLongAttr) {
		long oldLongAttr = longAttr;
		longAttr = newLongAttr;
		boolean oldLongAttrESet = (ALL_FLAGS & LONG_ATTR_ESETFLAG) != 0;
		ALL_FLAGS |= LONG_ATTR_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, PrimitiveattributesPackage.PRIMITIVE_ITEM__LONG_ATTR + EOFFSET_CORRECTION, oldLongAttr, longAttr, !oldLongAttrESet));
	}

	public void unsetLongAttr() {
		long oldLongAttr = longAttr;
		boolean oldLongAttrESet = (ALL_FLAGS & LONG_ATTR_ESETFLAG) != 0;
		longAttr = LONG_ATTR_EDEFAULT;
		ALL_FLAGS &= ~LONG_ATTR_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.UNSET, PrimitiveattributesPackage.PRIMITIVE_ITEM__LONG_ATTR + EOFFSET_CORRECTION, oldLongAttr, LONG_ATTR_EDEFAULT, oldLongAttrESet));
	}

	public boolean isSetLongAttr() {
		return (ALL_FLAGS & LONG_ATTR_ESETFLAG) != 0;
	}

	public Long getLongObjectAttr() {
		return longObjectAttr;
	}

	public void setLongObjectAttr(Long newLongObjectAttr) {
		Long oldLongObjectAttr = longObjectAttr;
		longObjectAttr = newLongObjectAttr;
		boolean oldLongObjectAttrESet = (ALL_FLAGS & LONG_OBJECT_ATTR_ESETFLAG) != 0;
		ALL_FLAGS |= LONG_OBJECT_ATTR_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, PrimitiveattributesPackage.PRIMITIVE_ITEM__LONG_OBJECT_ATTR + EOFFSET_CORRECTION, oldLongObjectAttr, longObjectAttr, !oldLongObjectAttrESet));
	}

	public void unsetLongObjectAttr() {
		Long oldLongObjectAttr = longObjectAttr;
		boolean oldLongObjectAttrESet = (ALL_FLAGS & LONG_OBJECT_ATTR_ESETFLAG) != 0;
		longObjectAttr = LONG_OBJECT_ATTR_EDEFAULT;
		ALL_FLAGS &= ~LONG_OBJECT_ATTR_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.UNSET, PrimitiveattributesPackage.PRIMITIVE_ITEM__LONG_OBJECT_ATTR + EOFFSET_CORRECTION, oldLongObjectAttr, LONG_OBJECT_ATTR_EDEFAULT, oldLongObjectAttrESet));
	}

	public boolean isSetLongObjectAttr() {
		return (ALL_FLAGS & LONG_OBJECT_ATTR_ESETFLAG) != 0;
	}

	public boolean isBoolAttr() {
		return boolAttr;
	}

	public void setBoolAttr(boolean newBoolAttr) {
		boolean oldBoolAttr = boolAttr;
		boolAttr = newBoolAttr;
		boolean oldBoolAttrESet = (ALL_FLAGS & BOOL_ATTR_ESETFLAG) != 0;
		ALL_FLAGS |= BOOL_ATTR_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, PrimitiveattributesPackage.PRIMITIVE_ITEM__BOOL_ATTR + EOFFSET_CORRECTION, oldBoolAttr, boolAttr, !oldBoolAttrESet));
	}

	public void unsetBoolAttr() {
		boolean oldBoolAttr = boolAttr;
		boolean oldBoolAttrESet = (ALL_FLAGS & BOOL_ATTR_ESETFLAG) != 0;
		boolAttr = BOOL_ATTR_EDEFAULT;
		ALL_FLAGS &= ~BOOL_ATTR_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.UNSET, PrimitiveattributesPackage.PRIMITIVE_ITEM__BOOL_ATTR + EOFFSET_CORRECTION, oldBoolAttr, BOOL_ATTR_EDEFAULT, oldBoolAttrESet));
	}

	public boolean isSetBoolAttr() {
		return (ALL_FLAGS & BOOL_ATTR_ESETFLAG) != 0;
	}

	public Boolean getBoolObjectAttr() {
		return boolObjectAttr;
	}

	public void setBoolObjectAttr(Boolean newBoolObjectAttr) {
		Boolean oldBoolObjectAttr = boolObjectAttr;
		boolObjectAttr = newBoolObjectAttr;
		boolean oldBoolObjectAttrESet = (ALL_FLAGS & BOOL_OBJECT_ATTR_ESETFLAG) != 0;
		ALL_FLAGS |= BOOL_OBJECT_ATTR_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, PrimitiveattributesPackage.PRIMITIVE_ITEM__BOOL_OBJECT_ATTR + EOFFSET_CORRECTION, oldBoolObjectAttr, boolObjectAttr, !oldBoolObjectAttrESet));
	}

	public void unsetBoolObjectAttr() {
		Boolean oldBoolObjectAttr = boolObjectAttr;
		boolean oldBoolObjectAttrESet = (ALL_FLAGS & BOOL_OBJECT_ATTR_ESETFLAG) != 0;
		boolObjectAttr = BOOL_OBJECT_ATTR_EDEFAULT;
		ALL_FLAGS &= ~BOOL_OBJECT_ATTR_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.UNSET, PrimitiveattributesPackage.PRIMITIVE_ITEM__BOOL_OBJECT_ATTR + EOFFSET_CORRECTION, oldBoolObjectAttr, BOOL_OBJECT_ATTR_EDEFAULT, oldBoolObjectAttrESet));
	}

	public boolean isSetBoolObjectAttr() {
		return (ALL_FLAGS & BOOL_OBJECT_ATTR_ESETFLAG) != 0;
	}

	public PrimitiveHelper getHelper() {
		return helper;
	}

	public NotificationChain basicSetHelper(PrimitiveHelper newHelper, NotificationChain msgs) {
		PrimitiveHelper oldHelper = helper;
		helper = newHelper;
		boolean oldHelperESet = (ALL_FLAGS & HELPER_ESETFLAG) != 0;
		ALL_FLAGS |= HELPER_ESETFLAG;
		if (eNotificationRequired()) {
			ENotificationImpl notification = new ENotificationImpl(this, Notification.SET, PrimitiveattributesPackage.PRIMITIVE_ITEM__HELPER + EOFFSET_CORRECTION, oldHelper, newHelper, !oldHelperESet);
			if (msgs == null) msgs = notification; else msgs.add(notification);
		}
		return msgs;
	}

	public void setHelper(PrimitiveHelper newHelper) {
		if (newHelper != helper) {
			NotificationChain msgs = null;
			if (helper != null)
				msgs = ((InternalEObject)helper).eInverseRemove(this, EOPPOSITE_FEATURE_BASE - PrimitiveattributesPackage.PRIMITIVE_ITEM__HELPER - EOFFSET_CORRECTION, null, msgs);
			if (newHelper != null)
				msgs = ((InternalEObject)newHelper).eInverseAdd(this, EOPPOSITE_FEATURE_BASE - PrimitiveattributesPackage.PRIMITIVE_ITEM__HELPER - EOFFSET_CORRECTION, null, msgs);
			msgs = basicSetHelper(newHelper, msgs);
			if (msgs != null) msgs.dispatch();
		}
		else {
			boolean oldHelperESet = (ALL_FLAGS & HELPER_ESETFLAG) != 0;
			ALL_FLAGS |= HELPER_ESETFLAG;
			if (eNotificationRequired())
				eNotify(new ENotificationImpl(this, Notification.SET, PrimitiveattributesPackage.PRIMITIVE_ITEM__HELPER + EOFFSET_CORRECTION, newHelper, newHelper, !oldHelperESet));
		}
	}

	public NotificationChain basicUnsetHelper(NotificationChain msgs) {
		PrimitiveHelper oldHelper = helper;
		helper = null;
		boolean oldHelperESet = (ALL_FLAGS & HELPER_ESETFLAG) != 0;
		ALL_FLAGS &= ~HELPER_ESETFLAG;
		if (eNotificationRequired()) {
			ENotificationImpl notification = new ENotificationImpl(this, Notification.UNSET, PrimitiveattributesPackage.PRIMITIVE_ITEM__HELPER + EOFFSET_CORRECTION, oldHelper, null, oldHelperESet);
			if (msgs == null) msgs = notification; else msgs.add(notification);
		}
		return msgs;
	}

	public void unsetHelper() {
		if (helper != null) {
			NotificationChain msgs = null;
			msgs = ((InternalEObject)helper).eInverseRemove(this, EOPPOSITE_FEATURE_BASE - PrimitiveattributesPackage.PRIMITIVE_ITEM__HELPER - EOFFSET_CORRECTION, null, msgs);
			msgs = basicUnsetHelper(msgs);
			if (msgs != null) msgs.dispatch();
		}
		else {
			boolean oldHelperESet = (ALL_FLAGS & HELPER_ESETFLAG) != 0;
			ALL_FLAGS &= ~HELPER_ESETFLAG;
			if (eNotificationRequired())
				eNotify(new ENotificationImpl(this, Notification.UNSET, PrimitiveattributesPackage.PRIMITIVE_ITEM__HELPER + EOFFSET_CORRECTION, null, null, oldHelperESet));
		}
	}

	public boolean isSetHelper() {
		return (ALL_FLAGS & HELPER_ESETFLAG) != 0;
	}

	@Override
	public NotificationChain eInverseRemove(InternalEObject otherEnd, int featureID, NotificationChain msgs) {
		switch (featureID - EOFFSET_CORRECTION) {
			case PrimitiveattributesPackage.PRIMITIVE_ITEM__HELPER:
				return basicUnsetHelper(msgs);
		}
		return super.eInverseRemove(otherEnd, featureID, msgs);
	}

	@Override
	public Object eGet(int featureID, boolean resolve, boolean coreType) {
		switch (featureID - EOFFSET_CORRECTION) {
			case PrimitiveattributesPackage.PRIMITIVE_ITEM__BIG_DECIMAL_ATTR:
				return getBigDecimalAttr();
			case PrimitiveattributesPackage.PRIMITIVE_ITEM__INT_ATTR:
				return Integer.valueOf(getIntAttr());
			case PrimitiveattributesPackage.PRIMITIVE_ITEM__INT_OBJECT_ATTR:
				return getIntObjectAttr();
			case PrimitiveattributesPackage.PRIMITIVE_ITEM__LONG_ATTR:
				return Long.valueOf(getLongAttr());
			case PrimitiveattributesPackage.PRIMITIVE_ITEM__LONG_OBJECT_ATTR:
				return getLongObjectAttr();
			case PrimitiveattributesPackage.PRIMITIVE_ITEM__BOOL_ATTR:
				return isBoolAttr() ? Boolean.TRUE : Boolean.FALSE;
			case PrimitiveattributesPackage.PRIMITIVE_ITEM__BOOL_OBJECT_ATTR:
				return getBoolObjectAttr();
			case PrimitiveattributesPackage.PRIMITIVE_ITEM__HELPER:
				return getHelper();
		}
		return super.eGet(featureID, resolve, coreType);
	}

	@Override
	public void eSet(int featureID, Object newValue) {
		switch (featureID - EOFFSET_CORRECTION) {
			case PrimitiveattributesPackage.PRIMITIVE_ITEM__BIG_DECIMAL_ATTR:
				setBigDecimalAttr((BigDecimal)newValue);
				return;
			case PrimitiveattributesPackage.PRIMITIVE_ITEM__INT_ATTR:
				setIntAttr(((Integer)newValue).intValue());
				return;
			case PrimitiveattributesPackage.PRIMITIVE_ITEM__INT_OBJECT_ATTR:
				setIntObjectAttr((Integer)newValue);
				return;
			case PrimitiveattributesPackage.PRIMITIVE_ITEM__LONG_ATTR:
				setLongAttr(((Long)newValue).longValue());
				return;
			case PrimitiveattributesPackage.PRIMITIVE_ITEM__LONG_OBJECT_ATTR:
				setLongObjectAttr((Long)newValue);
				return;
			case PrimitiveattributesPackage.PRIMITIVE_ITEM__BOOL_ATTR:
				setBoolAttr(((Boolean)newValue).booleanValue());
				return;
			case PrimitiveattributesPackage.PRIMITIVE_ITEM__BOOL_OBJECT_ATTR:
				setBoolObjectAttr((Boolean)newValue);
				return;
			case PrimitiveattributesPackage.PRIMITIVE_ITEM__HELPER:
				setHelper((PrimitiveHelper)newValue);
				return;
		}
		super.eSet(featureID, newValue);
	}

	@Override
	public void eUnset(int featureID) {
		switch (featureID - EOFFSET_CORRECTION) {
			case PrimitiveattributesPackage.PRIMITIVE_ITEM__BIG_DECIMAL_ATTR:
				unsetBigDecimalAttr();
				return;
			case PrimitiveattributesPackage.PRIMITIVE_ITEM__INT_ATTR:
				unsetIntAttr();
				return;
			case PrimitiveattributesPackage.PRIMITIVE_ITEM__INT_OBJECT_ATTR:
				unsetIntObjectAttr();
				return;
			case PrimitiveattributesPackage.PRIMITIVE_ITEM__LONG_ATTR:
				unsetLongAttr();
				return;
			case PrimitiveattributesPackage.PRIMITIVE_ITEM__LONG_OBJECT_ATTR:
				unsetLongObjectAttr();
				return;
			case PrimitiveattributesPackage.PRIMITIVE_ITEM__BOOL_ATTR:
				unsetBoolAttr();
				return;
			case PrimitiveattributesPackage.PRIMITIVE_ITEM__BOOL_OBJECT_ATTR:
				unsetBoolObjectAttr();
				return;
			case PrimitiveattributesPackage.PRIMITIVE_ITEM__HELPER:
				unsetHelper();
				return;
		}
		super.eUnset(featureID);
	}

	@Override
	public boolean eIsSet(int featureID) {
		switch (featureID - EOFFSET_CORRECTION) {
			case PrimitiveattributesPackage.PRIMITIVE_ITEM__BIG_DECIMAL_ATTR:
				return isSetBigDecimalAttr();
			case PrimitiveattributesPackage.PRIMITIVE_ITEM__INT_ATTR:
				return isSetIntAttr();
			case PrimitiveattributesPackage.PRIMITIVE_ITEM__INT_OBJECT_ATTR:
				return isSetIntObjectAttr();
			case PrimitiveattributesPackage.PRIMITIVE_ITEM__LONG_ATTR:
				return isSetLongAttr();
			case PrimitiveattributesPackage.PRIMITIVE_ITEM__LONG_OBJECT_ATTR:
				return isSetLongObjectAttr();
			case PrimitiveattributesPackage.PRIMITIVE_ITEM__BOOL_ATTR:
				return isSetBoolAttr();
			case PrimitiveattributesPackage.PRIMITIVE_ITEM__BOOL_OBJECT_ATTR:
				return isSetBoolObjectAttr();
			case PrimitiveattributesPackage.PRIMITIVE_ITEM__HELPER:
				return isSetHelper();
		}
		return super.eIsSet(featureID);
	}

	@Override
	public int eDerivedStructuralFeatureID(int baseFeatureID, Class baseClass) {
		if (baseClass == PrimitiveItemHandle.class) {
			return -1;
		}
		if (baseClass == PrimitiveItem.class) {
			switch (baseFeatureID - EOFFSET_CORRECTION) {
				case PrimitiveattributesPackage.PRIMITIVE_ITEM__BIG_DECIMAL_ATTR: return PrimitiveattributesPackage.PRIMITIVE_ITEM__BIG_DECIMAL_ATTR + EOFFSET_CORRECTION;
				case PrimitiveattributesPackage.PRIMITIVE_ITEM__INT_ATTR: return PrimitiveattributesPackage.PRIMITIVE_ITEM__INT_ATTR + EOFFSET_CORRECTION;
				case PrimitiveattributesPackage.PRIMITIVE_ITEM__INT_OBJECT_ATTR: return PrimitiveattributesPackage.PRIMITIVE_ITEM__INT_OBJECT_ATTR + EOFFSET_CORRECTION;
				case PrimitiveattributesPackage.PRIMITIVE_ITEM__LONG_ATTR: return PrimitiveattributesPackage.PRIMITIVE_ITEM__LONG_ATTR + EOFFSET_CORRECTION;
				case PrimitiveattributesPackage.PRIMITIVE_ITEM__LONG_OBJECT_ATTR: return PrimitiveattributesPackage.PRIMITIVE_ITEM__LONG_OBJECT_ATTR + EOFFSET_CORRECTION;
				case PrimitiveattributesPackage.PRIMITIVE_ITEM__BOOL_ATTR: return PrimitiveattributesPackage.PRIMITIVE_ITEM__BOOL_ATTR + EOFFSET_CORRECTION;
				case PrimitiveattributesPackage.PRIMITIVE_ITEM__BOOL_OBJECT_ATTR: return PrimitiveattributesPackage.PRIMITIVE_ITEM__BOOL_OBJECT_ATTR + EOFFSET_CORRECTION;
				case PrimitiveattributesPackage.PRIMITIVE_ITEM__HELPER: return PrimitiveattributesPackage.PRIMITIVE_ITEM__HELPER + EOFFSET_CORRECTION;
				default: return -1;
			}
		}
		return super.eDerivedStructuralFeatureID(baseFeatureID, baseClass);
	}

	@Override
	public String toString() {
		if (eIsProxy()) return super.toString();

		StringBuffer result = new StringBuffer(super.toString());
		result.append(" (bigDecimalAttr: "); //$NON-NLS-1$
		if ((ALL_FLAGS & BIG_DECIMAL_ATTR_ESETFLAG) != 0) result.append(bigDecimalAttr); else result.append("<unset>"); //$NON-NLS-1$
		result.append(", intAttr: "); //$NON-NLS-1$
		if ((ALL_FLAGS & INT_ATTR_ESETFLAG) != 0) result.append(intAttr); else result.append("<unset>"); //$NON-NLS-1$
		result.append(", intObjectAttr: "); //$NON-NLS-1$
		if ((ALL_FLAGS & INT_OBJECT_ATTR_ESETFLAG) != 0) result.append(intObjectAttr); else result.append("<unset>"); //$NON-NLS-1$
		result.append(", longAttr: "); //$NON-NLS-1$
		if ((ALL_FLAGS & LONG_ATTR_ESETFLAG) != 0) result.append(longAttr); else result.append("<unset>"); //$NON-NLS-1$
		result.append(", longObjectAttr: "); //$NON-NLS-1$
		if ((ALL_FLAGS & LONG_OBJECT_ATTR_ESETFLAG) != 0) result.append(longObjectAttr); else result.append("<unset>"); //$NON-NLS-1$
		result.append(", boolAttr: "); //$NON-NLS-1$
		if ((ALL_FLAGS & BOOL_ATTR_ESETFLAG) != 0) result.append(boolAttr); else result.append("<unset>"); //$NON-NLS-1$
		result.append(", boolObjectAttr: "); //$NON-NLS-1$
		if ((ALL_FLAGS & BOOL_OBJECT_ATTR_ESETFLAG) != 0) result.append(boolObjectAttr); else result.append("<unset>"); //$NON-NLS-1$
		result.append(')');
		return result.toString();
	}

} //PrimitiveItemImpl
