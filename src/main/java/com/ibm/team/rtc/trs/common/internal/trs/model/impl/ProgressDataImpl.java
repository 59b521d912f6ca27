/*
 * Adds two progress counters, total items and completed items, to the inherited validation data.
 * Each int keeps its value in a field and its set state in its own bit of the inherited ALL_FLAGS
 * word, so an explicit zero can be told apart from the default zero. Typed setters and unsetters
 * update both and notify EMF listeners. The reflective methods box and unbox the ints and route
 * local feature numbers 2 and 3, found by subtracting EOFFSET_CORRECTION, sending other IDs to
 * ValidationDataImpl. Neither setter checks its argument, so negative values are stored as given.
 */
package com.ibm.team.rtc.trs.common.internal.trs.model.impl;

import com.ibm.team.rtc.trs.common.IValidationData;
import com.ibm.team.rtc.trs.common.internal.trs.model.ProgressData;
import com.ibm.team.rtc.trs.common.internal.trs.model.TrsPackage;

import org.eclipse.emf.common.notify.Notification;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.impl.ENotificationImpl;

/**
 * <!-- begin-user-doc --> An implementation of the model object '
 * <em><b>Progress Data</b></em>'. <!-- end-user-doc -->
 * <p>
 * The following features are implemented:
 * <ul>
 * <li>{@link com.ibm.team.rtc.trs.common.internal.trs.model.impl.ProgressDataImpl#getTotalItems
 * <em>Total Items</em>}</li>
 * <li>{@link com.ibm.team.rtc.trs.common.internal.trs.model.impl.ProgressDataImpl#getCompletedItems
 * <em>Completed Items</em>}</li>
 * </ul>
 * </p>
 * 
 */
public class ProgressDataImpl extends ValidationDataImpl implements
        ProgressData {
    /**
     * The default value of the '{@link #getTotalItems()
     * <em>Total Items</em>}' attribute. <!-- begin-user-doc --> <!--
     * end-user-doc -->
     * 
     * @see #getTotalItems()
     */
    protected static final int TOTAL_ITEMS_EDEFAULT = 0;

    /**
     * The cached value of the '{@link #getTotalItems()
     * <em>Total Items</em>}' attribute. <!-- begin-user-doc --> <!--
     * end-user-doc -->
     * 
     * @see #getTotalItems()
     */
    protected int totalItems = TOTAL_ITEMS_EDEFAULT;

    /**
     * Set bit for totalItems; bit 3 below belongs to completedItems. Both share ALL_FLAGS with
     * inherited state, so each must stay distinct from every other bit kept there.
     */
    protected static final int TOTAL_ITEMS_ESETFLAG = 1 << 2;

    /**
     * The default value of the '{@link #getCompletedItems()
     * <em>Completed Items</em>}' attribute. <!-- begin-user-doc --> <!--
     * end-user-doc -->
     * 
     * @see #getCompletedItems()
     */
    protected static final int COMPLETED_ITEMS_EDEFAULT = 0;

    /**
     * The cached value of the '{@link #getCompletedItems()
     * <em>Completed Items</em>}' attribute. <!-- begin-user-doc --> <!--
     * end-user-doc -->
     * 
     * @see #getCompletedItems()
     */
    protected int completedItems = COMPLETED_ITEMS_EDEFAULT;

    protected static final int COMPLETED_ITEMS_ESETFLAG = 1 << 3;

    // Offset between the package's feature IDs and the local numbers used below.
    private static final int EOFFSET_CORRECTION = TrsPackage.Literals.PROGRESS_DATA
            .getFeatureID(TrsPackage.Literals.PROGRESS_DATA__TOTAL_ITEMS)
            - 2;

    protected ProgressDataImpl() {
        super();
    }

    /**
     * EOFFSET_CORRECTION is derived from this metaclass, so its feature order fixes the IDs the
     * reflective methods accept.
     */
    protected EClass eStaticClass() {
        return TrsPackage.Literals.PROGRESS_DATA;
    }

    public int getTotalItems() {
        return totalItems;
    }

    /**
     * The old set state is read before the bit is raised, so the notification marks a set-state
     * change only on the first set since construction or since an unset. Setting 0 still marks the
     * counter as set.
     */
    public void setTotalItems(int newTotalItems) {
        int oldTotalItems = totalItems;
        totalItems = newTotalItems;
        boolean oldTotalItemsESet = (ALL_FLAGS & TOTAL_ITEMS_ESETFLAG) != 0;
        ALL_FLAGS |= TOTAL_ITEMS_ESETFLAG;
        if (eNotificationRequired())
            eNotify(new ENotificationImpl(this, Notification.SET,
                    2 + EOFFSET_CORRECTION, oldTotalItems,
                    totalItems, !oldTotalItemsESet));
    }

    /**
     * Resets the counter to 0 and clears the bit. The notification reports a set-state change only
     * if the counter had been set.
     */
    public void unsetTotalItems() {
        int oldTotalItems = totalItems;
        boolean oldTotalItemsESet = (ALL_FLAGS & TOTAL_ITEMS_ESETFLAG) != 0;
        totalItems = TOTAL_ITEMS_EDEFAULT;
        ALL_FLAGS &= ~TOTAL_ITEMS_ESETFLAG;
        if (eNotificationRequired())
            eNotify(new ENotificationImpl(this, Notification.UNSET,
                    2 + EOFFSET_CORRECTION, oldTotalItems,
                    TOTAL_ITEMS_EDEFAULT, oldTotalItemsESet));
    }

    public boolean isSetTotalItems() {
        return (ALL_FLAGS & TOTAL_ITEMS_ESETFLAG) != 0;
    }

    public int getCompletedItems() {
        return completedItems;
    }

    /**
     * Follows the same order as setTotalItems, under local feature number 3.
     */
    public void setCompletedItems(int newCompletedItems) {
        int oldCompletedItems = completedItems;
        completedItems = newCompletedItems;
        boolean oldCompletedItemsESet = (ALL_FLAGS & COMPLETED_ITEMS_ESETFLAG) != 0;
        ALL_FLAGS |= COMPLETED_ITEMS_ESETFLAG;
        if (eNotificationRequired())
            eNotify(new ENotificationImpl(this, Notification.SET,
                    3 + EOFFSET_CORRECTION,
                    oldCompletedItems, completedItems, !oldCompletedItemsESet));
    }

    /**
     * Resets to 0 and clears bit 3, reporting a set-state change only if the counter had been set.
     */
    public void unsetCompletedItems() {
        int oldCompletedItems = completedItems;
        boolean oldCompletedItemsESet = (ALL_FLAGS & COMPLETED_ITEMS_ESETFLAG) != 0;
        completedItems = COMPLETED_ITEMS_EDEFAULT;
        ALL_FLAGS &= ~COMPLETED_ITEMS_ESETFLAG;
        if (eNotificationRequired())
            eNotify(new ENotificationImpl(this, Notification.UNSET,
                    3 + EOFFSET_CORRECTION,
                    oldCompletedItems, COMPLETED_ITEMS_EDEFAULT,
                    oldCompletedItemsESet));
    }

    public boolean isSetCompletedItems() {
        return (ALL_FLAGS & COMPLETED_ITEMS_ESETFLAG) != 0;
    }

    /**
     * Boxes each counter into a new Integer because the reflective API returns objects. Example:
     * with an offset of 4, incoming IDs 6 and 7 map to local 2 and 3, the total and completed
     * counters.
     */
    public Object eGet(int featureID, boolean resolve, boolean coreType) {
        switch (featureID - EOFFSET_CORRECTION) {
        case 2:
            return new Integer(getTotalItems());
        case 3:
            return new Integer(getCompletedItems());
        }
        return super.eGet(featureID, resolve, coreType);
    }

    /**
     * The value must be a non-null Integer: null throws NullPointerException on unboxing, and any
     * other type throws ClassCastException.
     */
    public void eSet(int featureID, Object newValue) {
        switch (featureID - EOFFSET_CORRECTION) {
        case 2:
            setTotalItems(((Integer) newValue).intValue());
            return;
        case 3:
            setCompletedItems(((Integer) newValue).intValue());
            return;
        }
        super.eSet(featureID, newValue);
    }

    public void eUnset(int featureID) {
        switch (featureID - EOFFSET_CORRECTION) {
        case 2:
            unsetTotalItems();
            return;
        case 3:
            unsetCompletedItems();
            return;
        }
        super.eUnset(featureID);
    }

    /**
     * Reports the set bits, not whether a counter differs from 0.
     */
    public boolean eIsSet(int featureID) {
        switch (featureID - EOFFSET_CORRECTION) {
        case 2:
            return isSetTotalItems();
        case 3:
            return isSetCompletedItems();
        }
        return super.eIsSet(featureID);
    }

    /**
     * ProgressData shares this numbering, so its two corrected IDs map to themselves.
     * IValidationData and unknown ProgressData IDs give -1, and other types go to the superclass.
     */
    public int eDerivedStructuralFeatureID(int baseFeatureID, Class baseClass) {
        if (baseClass == IValidationData.class)
            return -1;
        if (baseClass == ProgressData.class) {
            switch (baseFeatureID - EOFFSET_CORRECTION) {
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

    /**
     * A proxy prints only the inherited text. Otherwise a suffix such as " (totalItems: 10,
     * completedItems: <unset>)" is appended.
     */
    public String toString() {
        if (eIsProxy())
            return super.toString();

        StringBuffer result = new StringBuffer(super.toString());
        result.append(" (totalItems: ");
        if ((ALL_FLAGS & TOTAL_ITEMS_ESETFLAG) != 0)
            result.append(totalItems);
        else
            result.append("<unset>");
        result.append(", completedItems: ");
        if ((ALL_FLAGS & COMPLETED_ITEMS_ESETFLAG) != 0)
            result.append(completedItems);
        else
            result.append("<unset>");
        result.append(')');
        return result.toString();
    }

} //ProgressDataImpl
