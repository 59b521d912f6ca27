package com.ibm.team.workitem.rcp.core.impl;

import com.ibm.team.workitem.rcp.core.CorePackage;
import com.ibm.team.workitem.rcp.core.QueryViewColumn;

import org.eclipse.emf.common.notify.Notification;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.impl.ENotificationImpl;

/**
 * <!-- begin-user-doc -->
 * An implementation of the model object '<em><b>Query View Column</b></em>'.
 * <!-- end-user-doc -->
 * <p>
 * The following features are implemented:
 * <ul>
 *   <li>{@link com.ibm.team.workitem.rcp.core.impl.QueryViewColumnImpl#getAttribute <em>Attribute</em>}</li>
 *   <li>{@link com.ibm.team.workitem.rcp.core.impl.QueryViewColumnImpl#getTitle <em>Title</em>}</li>
 *   <li>{@link com.ibm.team.workitem.rcp.core.impl.QueryViewColumnImpl#getSorting <em>Sorting</em>}</li>
 *   <li>{@link com.ibm.team.workitem.rcp.core.impl.QueryViewColumnImpl#getSortOrder <em>Sort Order</em>}</li>
 *   <li>{@link com.ibm.team.workitem.rcp.core.impl.QueryViewColumnImpl#isVisible <em>Visible</em>}</li>
 *   <li>{@link com.ibm.team.workitem.rcp.core.impl.QueryViewColumnImpl#getWidth <em>Width</em>}</li>
 * </ul>
 * </p>
 */
public class QueryViewColumnImpl extends AdaptableImpl implements QueryViewColumn {
    /**
     * The default value of the '{@link #getAttribute() <em>Attribute</em>}' attribute.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @see #getAttribute()
     */
    protected static final String ATTRIBUTE_EDEFAULT = null;

    /**
     * The cached value of the '{@link #getAttribute() <em>Attribute</em>}' attribute.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @see #getAttribute()
     */
    protected String attribute = ATTRIBUTE_EDEFAULT;

    /**
     * This is true if the Attribute attribute has been set.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     */
    protected static final int ATTRIBUTE_ESETFLAG = 1 << 0;

    /**
     * The default value of the '{@link #getTitle() <em>Title</em>}' attribute.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @see #getTitle()
     */
    protected static final String TITLE_EDEFAULT = null;

    /**
     * The cached value of the '{@link #getTitle() <em>Title</em>}' attribute.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @see #getTitle()
     */
    protected String title = TITLE_EDEFAULT;

    /**
     * This is true if the Title attribute has been set.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     */
    protected static final int TITLE_ESETFLAG = 1 << 1;

    /**
     * The default value of the '{@link #getSorting() <em>Sorting</em>}' attribute.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @see #getSorting()
     */
    protected static final int SORTING_EDEFAULT = 0;

    /**
     * The cached value of the '{@link #getSorting() <em>Sorting</em>}' attribute.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @see #getSorting()
     */
    protected int sorting = SORTING_EDEFAULT;

    /**
     * This is true if the Sorting attribute has been set.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     */
    protected static final int SORTING_ESETFLAG = 1 << 2;

    /**
     * The default value of the '{@link #getSortOrder() <em>Sort Order</em>}' attribute.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @see #getSortOrder()
     */
    protected static final int SORT_ORDER_EDEFAULT = 0;

    /**
     * The cached value of the '{@link #getSortOrder() <em>Sort Order</em>}' attribute.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @see #getSortOrder()
     */
    protected int sortOrder = SORT_ORDER_EDEFAULT;

    /**
     * This is true if the Sort Order attribute has been set.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     */
    protected static final int SORT_ORDER_ESETFLAG = 1 << 3;

    /**
     * The default value of the '{@link #isVisible() <em>Visible</em>}' attribute.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @see #isVisible()
     */
    protected static final boolean VISIBLE_EDEFAULT = false;

    /**
     * The flag representing the value of the '{@link #isVisible() <em>Visible</em>}' attribute.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @see #isVisible()
     */
    protected static final int VISIBLE_EFLAG = 1 << 4;

    /**
     * This is true if the Visible attribute has been set.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     */
    protected static final int VISIBLE_ESETFLAG = 1 << 5;

    /**
     * The default value of the '{@link #getWidth() <em>Width</em>}' attribute.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @see #getWidth()
     */
    protected static final int WIDTH_EDEFAULT = -1;

    /**
     * The cached value of the '{@link #getWidth() <em>Width</em>}' attribute.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @see #getWidth()
     */
    protected int width = WIDTH_EDEFAULT;

    /**
     * This is true if the Width attribute has been set.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     */
    protected static final int WIDTH_ESETFLAG = 1 << 6;

    /**
     * Protected, so instances come only from this package or from subclasses. Every field starts
     * at its default with no set flag raised.
     */
    protected QueryViewColumnImpl() {
        super();
    }

    @Override
    protected EClass eStaticClass() {
        // Feature IDs 0 to 5, used in the notifications and switches below, are positions within
        // this class and must stay in step with it.
        return CorePackage.Literals.QUERY_VIEW_COLUMN;
    }

    @Override
    public String getAttribute() {
        return attribute;
    }

    /**
     * Marks the feature set even when the new value is null or equals the old one, and notifies in
     * either case. isSetAttribute then stays true until unsetAttribute is called.
     */
    @Override
    public void setAttribute(String newAttribute) {
        String oldAttribute = attribute;
        attribute = newAttribute;
        // The flag is read after the value is stored but before the bit is raised, so it records
        // whether the feature was set before this call.
        boolean oldAttributeESet = (ALL_FLAGS & ATTRIBUTE_ESETFLAG) != 0;
        ALL_FLAGS |= ATTRIBUTE_ESETFLAG;
        // The last argument is true only on the first set after an unset state, so listeners learn
        // that the set state changed as well as the value.
        if (eNotificationRequired())
            eNotify(new ENotificationImpl(this, Notification.SET, 0, oldAttribute, attribute, !oldAttributeESet));
    }

    /**
     * Restores null and clears the set flag. Unsetting a feature that is already unset still
     * notifies, with false as the last argument.
     */
    @Override
    public void unsetAttribute() {
        String oldAttribute = attribute;
        boolean oldAttributeESet = (ALL_FLAGS & ATTRIBUTE_ESETFLAG) != 0;
        attribute = ATTRIBUTE_EDEFAULT;
        ALL_FLAGS &= ~ATTRIBUTE_ESETFLAG;
        if (eNotificationRequired())
            eNotify(new ENotificationImpl(this, Notification.UNSET, 0, oldAttribute, ATTRIBUTE_EDEFAULT, oldAttributeESet));
    }

    @Override
    public boolean isSetAttribute() {
        return (ALL_FLAGS & ATTRIBUTE_ESETFLAG) != 0;
    }

    @Override
    public String getTitle() {
        return title;
    }

    @Override
    public void setTitle(String newTitle) {
        String oldTitle = title;
        title = newTitle;
        boolean oldTitleESet = (ALL_FLAGS & TITLE_ESETFLAG) != 0;
        ALL_FLAGS |= TITLE_ESETFLAG;
        if (eNotificationRequired())
            eNotify(new ENotificationImpl(this, Notification.SET, 1, oldTitle, title, !oldTitleESet));
    }

    @Override
    public void unsetTitle() {
        String oldTitle = title;
        boolean oldTitleESet = (ALL_FLAGS & TITLE_ESETFLAG) != 0;
        title = TITLE_EDEFAULT;
        ALL_FLAGS &= ~TITLE_ESETFLAG;
        if (eNotificationRequired())
            eNotify(new ENotificationImpl(this, Notification.UNSET, 1, oldTitle, TITLE_EDEFAULT, oldTitleESet));
    }

    @Override
    public boolean isSetTitle() {
        return (ALL_FLAGS & TITLE_ESETFLAG) != 0;
    }

    @Override
    public int getSorting() {
        return sorting;
    }

    @Override
    public void setSorting(int newSorting) {
        int oldSorting = sorting;
        sorting = newSorting;
        boolean oldSortingESet = (ALL_FLAGS & SORTING_ESETFLAG) != 0;
        ALL_FLAGS |= SORTING_ESETFLAG;
        if (eNotificationRequired())
            eNotify(new ENotificationImpl(this, Notification.SET, 2, oldSorting, sorting, !oldSortingESet));
    }

    @Override
    public void unsetSorting() {
        int oldSorting = sorting;
        boolean oldSortingESet = (ALL_FLAGS & SORTING_ESETFLAG) != 0;
        sorting = SORTING_EDEFAULT;
        ALL_FLAGS &= ~SORTING_ESETFLAG;
        if (eNotificationRequired())
            eNotify(new ENotificationImpl(this, Notification.UNSET, 2, oldSorting, SORTING_EDEFAULT, oldSortingESet));
    }

    @Override
    public boolean isSetSorting() {
        return (ALL_FLAGS & SORTING_ESETFLAG) != 0;
    }

    @Override
    public int getSortOrder() {
        return sortOrder;
    }

    @Override
    public void setSortOrder(int newSortOrder) {
        int oldSortOrder = sortOrder;
        sortOrder = newSortOrder;
        boolean oldSortOrderESet = (ALL_FLAGS & SORT_ORDER_ESETFLAG) != 0;
        ALL_FLAGS |= SORT_ORDER_ESETFLAG;
        if (eNotificationRequired())
            eNotify(new ENotificationImpl(this, Notification.SET, 3, oldSortOrder, sortOrder, !oldSortOrderESet));
    }

    @Override
    public void unsetSortOrder() {
        int oldSortOrder = sortOrder;
        boolean oldSortOrderESet = (ALL_FLAGS & SORT_ORDER_ESETFLAG) != 0;
        sortOrder = SORT_ORDER_EDEFAULT;
        ALL_FLAGS &= ~SORT_ORDER_ESETFLAG;
        if (eNotificationRequired())
            eNotify(new ENotificationImpl(this, Notification.UNSET, 3, oldSortOrder, SORT_ORDER_EDEFAULT, oldSortOrderESet));
    }

    @Override
    public boolean isSetSortOrder() {
        return (ALL_FLAGS & SORT_ORDER_ESETFLAG) != 0;
    }

    @Override
    public boolean isVisible() {
        return (ALL_FLAGS & VISIBLE_EFLAG) != 0;
    }

    /**
     * Visible has no field of its own: its value lives in the VISIBLE_EFLAG bit of ALL_FLAGS,
     * beside the set flags. This class uses bits 0 to 6, so a new flag must take a free bit.
     */
    @Override
    public void setVisible(boolean newVisible) {
        boolean oldVisible = (ALL_FLAGS & VISIBLE_EFLAG) != 0;
        // The value bit and the set bit are independent. Changing the value here does not touch
        // the set bit read on the next line.
        if (newVisible) ALL_FLAGS |= VISIBLE_EFLAG; else ALL_FLAGS &= ~VISIBLE_EFLAG;
        boolean oldVisibleESet = (ALL_FLAGS & VISIBLE_ESETFLAG) != 0;
        ALL_FLAGS |= VISIBLE_ESETFLAG;
        if (eNotificationRequired())
            eNotify(new ENotificationImpl(this, Notification.SET, 4, oldVisible, newVisible, !oldVisibleESet));
    }

    @Override
    public void unsetVisible() {
        boolean oldVisible = (ALL_FLAGS & VISIBLE_EFLAG) != 0;
        boolean oldVisibleESet = (ALL_FLAGS & VISIBLE_ESETFLAG) != 0;
        // Clearing the value bit matches VISIBLE_EDEFAULT being false. If that default became
        // true, this line would have to raise the bit instead.
        ALL_FLAGS &= ~VISIBLE_EFLAG;
        ALL_FLAGS &= ~VISIBLE_ESETFLAG;
        if (eNotificationRequired())
            eNotify(new ENotificationImpl(this, Notification.UNSET, 4, oldVisible, VISIBLE_EDEFAULT, oldVisibleESet));
    }

    @Override
    public boolean isSetVisible() {
        return (ALL_FLAGS & VISIBLE_ESETFLAG) != 0;
    }

    @Override
    public int getWidth() {
        return width;
    }

    /**
     * Width starts at -1 and returns to -1 on unset. Only isSetWidth tells an explicitly stored -1
     * apart from the default.
     */
    @Override
    public void setWidth(int newWidth) {
        int oldWidth = width;
        width = newWidth;
        boolean oldWidthESet = (ALL_FLAGS & WIDTH_ESETFLAG) != 0;
        ALL_FLAGS |= WIDTH_ESETFLAG;
        if (eNotificationRequired())
            eNotify(new ENotificationImpl(this, Notification.SET, 5, oldWidth, width, !oldWidthESet));
    }

    @Override
    public void unsetWidth() {
        int oldWidth = width;
        boolean oldWidthESet = (ALL_FLAGS & WIDTH_ESETFLAG) != 0;
        width = WIDTH_EDEFAULT;
        ALL_FLAGS &= ~WIDTH_ESETFLAG;
        if (eNotificationRequired())
            eNotify(new ENotificationImpl(this, Notification.UNSET, 5, oldWidth, WIDTH_EDEFAULT, oldWidthESet));
    }

    @Override
    public boolean isSetWidth() {
        return (ALL_FLAGS & WIDTH_ESETFLAG) != 0;
    }

    @Override
    public Object eGet(int featureID, boolean resolve, boolean coreType) {
        switch (featureID) {
            case 0:
                return getAttribute();
            case 1:
                return getTitle();
            case 2:
                // Primitive values are boxed for the reflective API, and each call returns a new
                // Integer object.
                return new Integer(getSorting());
            case 3:
                return new Integer(getSortOrder());
            case 4:
                return isVisible() ? Boolean.TRUE : Boolean.FALSE;
            case 5:
                return new Integer(getWidth());
        }
        // Feature IDs not handled here fall through to the superclass, as they do in eSet, eUnset
        // and eIsSet.
        return super.eGet(featureID, resolve, coreType);
    }

    @Override
    public void eSet(int featureID, Object newValue) {
        switch (featureID) {
            case 0:
                setAttribute((String) newValue);
                return;
            case 1:
                setTitle((String) newValue);
                return;
            case 2:
                // The cast value is unboxed, so a null newValue throws NullPointerException before
                // the feature changes. A value of another type throws ClassCastException. The same
                // holds for the other primitive cases.
                setSorting((Integer) newValue);
                return;
            case 3:
                setSortOrder((Integer) newValue);
                return;
            case 4:
                setVisible((Boolean) newValue);
                return;
            case 5:
                setWidth((Integer) newValue);
                return;
        }
        super.eSet(featureID, newValue);
    }

    @Override
    public void eUnset(int featureID) {
        switch (featureID) {
            case 0:
                unsetAttribute();
                return;
            case 1:
                unsetTitle();
                return;
            case 2:
                unsetSorting();
                return;
            case 3:
                unsetSortOrder();
                return;
            case 4:
                unsetVisible();
                return;
            case 5:
                unsetWidth();
                return;
        }
        super.eUnset(featureID);
    }

    @Override
    public boolean eIsSet(int featureID) {
        switch (featureID) {
            case 0:
                return isSetAttribute();
            case 1:
                return isSetTitle();
            case 2:
                return isSetSorting();
            case 3:
                return isSetSortOrder();
            case 4:
                return isSetVisible();
            case 5:
                return isSetWidth();
        }
        return super.eIsSet(featureID);
    }

    @Override
    public String toString() {
        // A proxy shows only the superclass form, without any feature values.
        if (eIsProxy()) return super.toString();
        StringBuffer result = new StringBuffer(super.toString());
        result.append(" (attribute: ");
        // An unset feature prints "<unset>" even though its field holds the default. A set null
        // value prints as "null".
        if ((ALL_FLAGS & ATTRIBUTE_ESETFLAG) != 0) result.append(attribute); else result.append("<unset>");
        result.append(", title: ");
        if ((ALL_FLAGS & TITLE_ESETFLAG) != 0) result.append(title); else result.append("<unset>");
        result.append(", sorting: ");
        if ((ALL_FLAGS & SORTING_ESETFLAG) != 0) result.append(sorting); else result.append("<unset>");
        result.append(", sortOrder: ");
        if ((ALL_FLAGS & SORT_ORDER_ESETFLAG) != 0) result.append(sortOrder); else result.append("<unset>");
        result.append(", visible: ");
        // Visible is printed from its value bit, since it has no field.
        if ((ALL_FLAGS & VISIBLE_ESETFLAG) != 0) result.append((ALL_FLAGS & VISIBLE_EFLAG) != 0); else result.append("<unset>");
        result.append(", width: ");
        if ((ALL_FLAGS & WIDTH_ESETFLAG) != 0) result.append(width); else result.append("<unset>");
        result.append(')');
        return result.toString();
    }

}
