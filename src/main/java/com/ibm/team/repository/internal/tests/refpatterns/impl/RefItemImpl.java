/*
 * Holds a model item's name, its contained helpers and its non-containing item references, and
 * exposes them through typed accessors and through EMF's reflective switches. eGet, eSet, eUnset
 * and eIsSet subtract EOFFSET_CORRECTION from the incoming feature ID, send cases 20 to 29 to the
 * typed methods, and pass any other ID to AuditableImpl. The single-valued features keep their set
 * state in bits 14 to 17 of ALL_FLAGS. The list features are created lazily as unsettable lists
 * that track their own set state. Changes to the single helper are collected into one notification
 * chain by the basic methods, and the public caller dispatches that chain once.
 */
package com.ibm.team.repository.internal.tests.refpatterns.impl;

import com.ibm.team.repository.common.IItemHandle;
import com.ibm.team.repository.common.model.impl.AuditableImpl;
import com.ibm.team.repository.internal.tests.refpatterns.RefHelper;
import com.ibm.team.repository.internal.tests.refpatterns.RefItem;
import com.ibm.team.repository.internal.tests.refpatterns.RefItemHandle;
import com.ibm.team.repository.internal.tests.refpatterns.RefpatternsPackage;

import java.util.Collection;
import java.util.List;

import org.eclipse.emf.common.notify.Notification;
import org.eclipse.emf.common.notify.NotificationChain;
import org.eclipse.emf.common.util.EList;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.InternalEObject;
import org.eclipse.emf.ecore.impl.ENotificationImpl;
import org.eclipse.emf.ecore.util.EObjectContainmentEList;
import org.eclipse.emf.ecore.util.EObjectResolvingEList;
import org.eclipse.emf.ecore.util.InternalEList;

/**
 * An implementation of the model object '<em><b>Item</b></em>'.
 * <p>
 * The following features are implemented:
 * </p>
 * <ul>
 *   <li>{@link com.ibm.team.repository.internal.tests.refpatterns.impl.RefItemImpl#getName <em>Name</em>}</li>
 *   <li>{@link com.ibm.team.repository.internal.tests.refpatterns.impl.RefItemImpl#getSingleHelper <em>Single Helper</em>}</li>
 *   <li>{@link com.ibm.team.repository.internal.tests.refpatterns.impl.RefItemImpl#getManyHelpers <em>Many Helpers</em>}</li>
 *   <li>{@link com.ibm.team.repository.internal.tests.refpatterns.impl.RefItemImpl#getSortedHelpers <em>Sorted Helpers</em>}</li>
 *   <li>{@link com.ibm.team.repository.internal.tests.refpatterns.impl.RefItemImpl#getSingleItem <em>Single Item</em>}</li>
 *   <li>{@link com.ibm.team.repository.internal.tests.refpatterns.impl.RefItemImpl#getManyItems <em>Many Items</em>}</li>
 *   <li>{@link com.ibm.team.repository.internal.tests.refpatterns.impl.RefItemImpl#getSortedItems <em>Sorted Items</em>}</li>
 *   <li>{@link com.ibm.team.repository.internal.tests.refpatterns.impl.RefItemImpl#getSingleAbstract <em>Single Abstract</em>}</li>
 *   <li>{@link com.ibm.team.repository.internal.tests.refpatterns.impl.RefItemImpl#getManyAbstract <em>Many Abstract</em>}</li>
 *   <li>{@link com.ibm.team.repository.internal.tests.refpatterns.impl.RefItemImpl#getManyAbstractUnqueryable <em>Many Abstract Unqueryable</em>}</li>
 * </ul>
 */
public class RefItemImpl extends AuditableImpl implements RefItem {
    /**
     * Bit flags recording which unsettable features have been set.
     */
    protected int ALL_FLAGS = 0;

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
    protected static final int NAME_ESETFLAG = 1 << 14;

    /**
     * The cached value of the '{@link #getSingleHelper() <em>Single Helper</em>}' containment reference.
     * @see #getSingleHelper()
     */
    protected RefHelper singleHelper;

    /**
     * The flag representing whether the Single Helper containment reference has been set.
     */
    protected static final int SINGLE_HELPER_ESETFLAG = 1 << 15;

    /**
     * The cached value of the '{@link #getManyHelpers() <em>Many Helpers</em>}' containment reference list.
     * @see #getManyHelpers()
     */
    protected EList manyHelpers;

    /**
     * The cached value of the '{@link #getSortedHelpers() <em>Sorted Helpers</em>}' containment reference list.
     * @see #getSortedHelpers()
     */
    protected EList sortedHelpers;

    /**
     * The cached value of the '{@link #getSingleItem() <em>Single Item</em>}' reference.
     * @see #getSingleItem()
     */
    protected RefItemHandle singleItem;

    /**
     * The flag representing whether the Single Item reference has been set.
     */
    protected static final int SINGLE_ITEM_ESETFLAG = 1 << 16;

    /**
     * The cached value of the '{@link #getManyItems() <em>Many Items</em>}' reference list.
     * @see #getManyItems()
     */
    protected EList manyItems;

    /**
     * The cached value of the '{@link #getSortedItems() <em>Sorted Items</em>}' reference list.
     * @see #getSortedItems()
     */
    protected EList sortedItems;

    /**
     * The cached value of the '{@link #getSingleAbstract() <em>Single Abstract</em>}' reference.
     * @see #getSingleAbstract()
     */
    protected IItemHandle singleAbstract;

    /**
     * The flag representing whether the Single Abstract reference has been set.
     */
    protected static final int SINGLE_ABSTRACT_ESETFLAG = 1 << 17;

    /**
     * The cached value of the '{@link #getManyAbstract() <em>Many Abstract</em>}' reference list.
     * @see #getManyAbstract()
     */
    protected EList manyAbstract;

    /**
     * The cached value of the '{@link #getManyAbstractUnqueryable() <em>Many Abstract Unqueryable</em>}' reference list.
     * @see #getManyAbstractUnqueryable()
     */
    protected EList manyAbstractUnqueryable;

    /**
     * Auxiliary constant used to compensate for the correct EOFFSET of derived and non-derived features
     */
    private static final int EOFFSET_CORRECTION = RefpatternsPackage.Literals.REF_ITEM.getFeatureID(RefpatternsPackage.Literals.REF_ITEM__NAME) - 20;

    protected RefItemImpl() {
        super();
    }

    /**
     * Names the EClass that describes instances; its feature numbering is what EOFFSET_CORRECTION
     * is computed from, so every "N + EOFFSET_CORRECTION" in this class is a real feature ID of
     * that EClass.
     */
    protected EClass eStaticClass() {
        return RefpatternsPackage.Literals.REF_ITEM;
    }

    public String getName() {
        return name;
    }

    /**
     * Any call marks Name as set, including setName(null), because the flag and not the value
     * records the set state.
     */
    public void setName(String newName) {
        String oldName = name;
        name = newName;
        // The flag is read before the next line sets it. That order lets the notification's last
        // argument be true only when this call moves Name from unset to set, so listeners can tell
        // a first set from a replacement.
        boolean oldNameESet = (ALL_FLAGS & NAME_ESETFLAG) != 0;
        ALL_FLAGS |= NAME_ESETFLAG;
        if (eNotificationRequired()) {
            eNotify(new ENotificationImpl(this, Notification.SET, 20 + EOFFSET_CORRECTION, oldName, name, !oldNameESet));
        }
    }

    /**
     * Restores the null default and clears the flag. The notification reports a set-state change
     * only if Name was set before, so a second unset in a row reports none.
     */
    public void unsetName() {
        String oldName = name;
        boolean oldNameESet = (ALL_FLAGS & NAME_ESETFLAG) != 0;
        name = NAME_EDEFAULT;
        ALL_FLAGS &= ~NAME_ESETFLAG;
        if (eNotificationRequired()) {
            eNotify(new ENotificationImpl(this, Notification.UNSET, 20 + EOFFSET_CORRECTION, oldName, NAME_EDEFAULT, oldNameESet));
        }
    }

    /**
     * Reads only the flag, so a name explicitly set to null still counts as set.
     */
    public boolean isSetName() {
        if ((ALL_FLAGS & NAME_ESETFLAG) != 0) {
            return true;
        }
        return false;
    }

    public RefHelper getSingleHelper() {
        return singleHelper;
    }

    /**
     * Swaps the field and sets the flag without touching the helper's own container link. The SET
     * notification is appended to msgs, or becomes the chain itself when msgs is null. The caller
     * must dispatch the returned chain, or nothing is sent.
     */
    public NotificationChain basicSetSingleHelper(RefHelper newSingleHelper, NotificationChain msgs) {
        Object o = msgs;
        RefHelper oldSingleHelper = singleHelper;
        singleHelper = newSingleHelper;
        boolean oldSingleHelperESet = (ALL_FLAGS & SINGLE_HELPER_ESETFLAG) != 0;
        ALL_FLAGS |= SINGLE_HELPER_ESETFLAG;
        if (eNotificationRequired()) {
            ENotificationImpl notification = new ENotificationImpl(this, Notification.SET, 21 + EOFFSET_CORRECTION, oldSingleHelper, newSingleHelper, !oldSingleHelperESet);
            // A single ENotificationImpl also acts as a chain of one, which is why it can take the
            // place of a null chain here.
            if (o == null) {
                (o) = notification;
            } else {
                ((NotificationChain)o).add(notification);
            }
        }
        return (NotificationChain)o;
    }

    /**
     * A different helper is detached and attached through the inverse calls before the field
     * changes. The same helper skips those calls but still marks the feature set.
     */
    public void setSingleHelper(RefHelper newSingleHelper) {
        if (newSingleHelper != singleHelper) {
            NotificationChain msgs = null;
            // -22 - EOFFSET_CORRECTION equals -1 minus this feature's ID (21 +
            // EOFFSET_CORRECTION). The old helper is released before the new one is bound, and
            // each call adds its notifications to msgs ahead of this item's SET.
            if (singleHelper != null) msgs = ((InternalEObject)singleHelper).eInverseRemove(this, -22 - EOFFSET_CORRECTION, null, msgs);
            if (newSingleHelper != null) msgs = ((InternalEObject)newSingleHelper).eInverseAdd(this, -22 - EOFFSET_CORRECTION, null, msgs);
            msgs = basicSetSingleHelper(newSingleHelper, msgs);
            // Dispatching once, after both inverse calls and the field update, lets listeners see
            // the container changes and this item's change only after all three are done.
            if (msgs != null) msgs.dispatch();
        } else {
            // The value is unchanged, so no inverse calls are needed. A SET with equal old and new
            // values is still sent, so setting an unset feature to its current value, null
            // included, is visible as a set-state change.
            boolean oldSingleHelperESet = (ALL_FLAGS & SINGLE_HELPER_ESETFLAG) != 0;
            ALL_FLAGS |= SINGLE_HELPER_ESETFLAG;
            if (eNotificationRequired()) eNotify(new ENotificationImpl(this, Notification.SET, 21 + EOFFSET_CORRECTION, newSingleHelper, newSingleHelper, !oldSingleHelperESet));
        }
    }

    /**
     * Mirrors basicSetSingleHelper. It nulls the field and clears the flag, and its UNSET reports
     * a set-state change only if the flag was on. It also leaves dispatching to the caller.
     */
    public NotificationChain basicUnsetSingleHelper(NotificationChain msgs) {
        Object o = msgs;
        RefHelper oldSingleHelper = singleHelper;
        singleHelper = null;
        boolean oldSingleHelperESet = (ALL_FLAGS & SINGLE_HELPER_ESETFLAG) != 0;
        ALL_FLAGS &= ~SINGLE_HELPER_ESETFLAG;
        if (eNotificationRequired()) {
            ENotificationImpl notification = new ENotificationImpl(this, Notification.UNSET, 21 + EOFFSET_CORRECTION, oldSingleHelper, null, oldSingleHelperESet);
            if (o == null) {
                (o) = notification;
            } else {
                ((NotificationChain)o).add(notification);
            }
        }
        return (NotificationChain)o;
    }

    /**
     * With a helper present, the helper is released through eInverseRemove first, then the field
     * and flag are cleared, and the combined chain is dispatched once.
     */
    public void unsetSingleHelper() {
        if (singleHelper != null) {
            NotificationChain msgs = null;
            msgs = ((InternalEObject)singleHelper).eInverseRemove(this, -22 - EOFFSET_CORRECTION, null, msgs);
            msgs = basicUnsetSingleHelper(msgs);
            if (msgs != null) msgs.dispatch();
        } else {
            // No helper is present, but the flag may still be on from setSingleHelper(null). Only
            // the flag is cleared, and an UNSET with null values is sent.
            boolean oldSingleHelperESet = (ALL_FLAGS & SINGLE_HELPER_ESETFLAG) != 0;
            ALL_FLAGS &= ~SINGLE_HELPER_ESETFLAG;
            if (eNotificationRequired()) eNotify(new ENotificationImpl(this, Notification.UNSET, 21 + EOFFSET_CORRECTION, null, null, oldSingleHelperESet));
        }
    }

    public boolean isSetSingleHelper() {
        if ((ALL_FLAGS & SINGLE_HELPER_ESETFLAG) != 0) {
            return true;
        }
        return false;
    }

    /**
     * Built on first access and bound to this item and feature 22 + EOFFSET_CORRECTION, so helpers
     * added to it are contained by this item. Creating the list does not mark the feature set;
     * only changes to the list or unsetManyHelpers alter its set state.
     */
    public List getManyHelpers() {
        if (manyHelpers == null) {
            manyHelpers = new EObjectContainmentEList.Unsettable(RefHelper.class, this, 22 + EOFFSET_CORRECTION);
        }
        return manyHelpers;
    }

    /**
     * A list that was never created is already unset, so nothing is done. Otherwise the unsettable
     * list clears itself and drops its set state.
     */
    public void unsetManyHelpers() {
        if (manyHelpers != null) ((InternalEList.Unsettable)manyHelpers).unset();
    }

    public boolean isSetManyHelpers() {
        // The null check answers false without forcing the lazy list into existence.
        if (manyHelpers != null && ((InternalEList.Unsettable)manyHelpers).isSet()) {
            return true;
        }
        return false;
    }

    /**
     * Built exactly like Many Helpers, under feature 23 + EOFFSET_CORRECTION. This class applies
     * no ordering of its own to the entries.
     */
    public List getSortedHelpers() {
        if (sortedHelpers == null) {
            sortedHelpers = new EObjectContainmentEList.Unsettable(RefHelper.class, this, 23 + EOFFSET_CORRECTION);
        }
        return sortedHelpers;
    }

    public void unsetSortedHelpers() {
        if (sortedHelpers != null) ((InternalEList.Unsettable)sortedHelpers).unset();
    }

    public boolean isSetSortedHelpers() {
        if (sortedHelpers != null && ((InternalEList.Unsettable)sortedHelpers).isSet()) {
            return true;
        }
        return false;
    }

    /**
     * A stored proxy is resolved on read and the field is overwritten, so later calls return the
     * resolved object. RESOLVE is sent only when resolution produced a different object. The set
     * flag is not touched.
     */
    public RefItemHandle getSingleItem() {
        if (singleItem != null && ((EObject)singleItem).eIsProxy()) {
            InternalEObject oldSingleItem = (InternalEObject)singleItem;
            singleItem = (RefItemHandle)eResolveProxy(oldSingleItem);
            if (singleItem != oldSingleItem) {
                if (eNotificationRequired()) eNotify(new ENotificationImpl(this, Notification.RESOLVE, 24 + EOFFSET_CORRECTION, oldSingleItem, singleItem));
            }
        }
        return singleItem;
    }

    /**
     * Returns the stored value as is, possibly an unresolved proxy. eGet uses it when resolve is
     * false.
     */
    public RefItemHandle basicGetSingleItem() {
        return singleItem;
    }

    /**
     * A non-containing reference, so unlike Single Helper no inverse calls are made. A
     * notification is sent even when the old and new values are the same object.
     */
    public void setSingleItem(RefItemHandle newSingleItem) {
        RefItemHandle oldSingleItem = singleItem;
        singleItem = newSingleItem;
        boolean oldSingleItemESet = (ALL_FLAGS & SINGLE_ITEM_ESETFLAG) != 0;
        ALL_FLAGS |= SINGLE_ITEM_ESETFLAG;
        if (eNotificationRequired()) eNotify(new ENotificationImpl(this, Notification.SET, 24 + EOFFSET_CORRECTION, oldSingleItem, singleItem, !oldSingleItemESet));
    }

    /**
     * The old value and flag are captured before clearing, so the UNSET carries the previous
     * handle and reports a set-state change only if the feature was set.
     */
    public void unsetSingleItem() {
        RefItemHandle oldSingleItem = singleItem;
        boolean oldSingleItemESet = (ALL_FLAGS & SINGLE_ITEM_ESETFLAG) != 0;
        singleItem = null;
        ALL_FLAGS &= ~SINGLE_ITEM_ESETFLAG;
        if (eNotificationRequired()) eNotify(new ENotificationImpl(this, Notification.UNSET, 24 + EOFFSET_CORRECTION, oldSingleItem, null, oldSingleItemESet));
    }

    public boolean isSetSingleItem() {
        if ((ALL_FLAGS & SINGLE_ITEM_ESETFLAG) != 0) {
            return true;
        }
        return false;
    }

    /**
     * A resolving, non-containing list under feature 25 + EOFFSET_CORRECTION. Adding handles does
     * not change their container, and proxies in it are resolved by the list on access.
     */
    public List getManyItems() {
        if (manyItems == null) {
            manyItems = new EObjectResolvingEList.Unsettable(RefItemHandle.class, this, 25 + EOFFSET_CORRECTION);
        }
        return manyItems;
    }

    public void unsetManyItems() {
        if (manyItems != null) ((InternalEList.Unsettable)manyItems).unset();
    }

    public boolean isSetManyItems() {
        if (manyItems != null && ((InternalEList.Unsettable)manyItems).isSet()) {
            return true;
        }
        return false;
    }

    /**
     * Same pattern as Many Items, under feature 26 + EOFFSET_CORRECTION.
     */
    public List getSortedItems() {
        if (sortedItems == null) {
            sortedItems = new EObjectResolvingEList.Unsettable(RefItemHandle.class, this, 26 + EOFFSET_CORRECTION);
        }
        return sortedItems;
    }

    public void unsetSortedItems() {
        if (sortedItems != null) ((InternalEList.Unsettable)sortedItems).unset();
    }

    public boolean isSetSortedItems() {
        if (sortedItems != null && ((InternalEList.Unsettable)sortedItems).isSet()) {
            return true;
        }
        return false;
    }

    /**
     * Same lazy proxy resolution as getSingleItem, typed to IItemHandle and reported under feature
     * 27 + EOFFSET_CORRECTION.
     */
    public IItemHandle getSingleAbstract() {
        if (singleAbstract != null && ((EObject)singleAbstract).eIsProxy()) {
            InternalEObject oldSingleAbstract = (InternalEObject)singleAbstract;
            singleAbstract = (IItemHandle)eResolveProxy(oldSingleAbstract);
            if (singleAbstract != oldSingleAbstract) {
                if (eNotificationRequired()) eNotify(new ENotificationImpl(this, Notification.RESOLVE, 27 + EOFFSET_CORRECTION, oldSingleAbstract, singleAbstract));
            }
        }
        return singleAbstract;
    }

    public IItemHandle basicGetSingleAbstract() {
        return singleAbstract;
    }

    /**
     * Like setSingleItem: no inverse calls, flag bit 17 set, and a notification sent on every
     * call.
     */
    public void setSingleAbstract(IItemHandle newSingleAbstract) {
        IItemHandle oldSingleAbstract = singleAbstract;
        singleAbstract = newSingleAbstract;
        boolean oldSingleAbstractESet = (ALL_FLAGS & SINGLE_ABSTRACT_ESETFLAG) != 0;
        ALL_FLAGS |= SINGLE_ABSTRACT_ESETFLAG;
        if (eNotificationRequired()) eNotify(new ENotificationImpl(this, Notification.SET, 27 + EOFFSET_CORRECTION, oldSingleAbstract, singleAbstract, !oldSingleAbstractESet));
    }

    /**
     * Clears the field and bit 17. The UNSET carries the previous handle and whether it was set.
     */
    public void unsetSingleAbstract() {
        IItemHandle oldSingleAbstract = singleAbstract;
        boolean oldSingleAbstractESet = (ALL_FLAGS & SINGLE_ABSTRACT_ESETFLAG) != 0;
        singleAbstract = null;
        ALL_FLAGS &= ~SINGLE_ABSTRACT_ESETFLAG;
        if (eNotificationRequired()) eNotify(new ENotificationImpl(this, Notification.UNSET, 27 + EOFFSET_CORRECTION, oldSingleAbstract, null, oldSingleAbstractESet));
    }

    public boolean isSetSingleAbstract() {
        if ((ALL_FLAGS & SINGLE_ABSTRACT_ESETFLAG) != 0) {
            return true;
        }
        return false;
    }

    /**
     * A resolving list of IItemHandle under feature 28 + EOFFSET_CORRECTION, created on first
     * access.
     */
    public List getManyAbstract() {
        if (manyAbstract == null) {
            manyAbstract = new EObjectResolvingEList.Unsettable(IItemHandle.class, this, 28 + EOFFSET_CORRECTION);
        }
        return manyAbstract;
    }

    public void unsetManyAbstract() {
        if (manyAbstract != null) ((InternalEList.Unsettable)manyAbstract).unset();
    }

    public boolean isSetManyAbstract() {
        if (manyAbstract != null && ((InternalEList.Unsettable)manyAbstract).isSet()) {
            return true;
        }
        return false;
    }

    /**
     * Identical in mechanism to Many Abstract, under feature 29 + EOFFSET_CORRECTION. This class
     * gives the two lists no different behaviour.
     */
    public List getManyAbstractUnqueryable() {
        if (manyAbstractUnqueryable == null) {
            manyAbstractUnqueryable = new EObjectResolvingEList.Unsettable(IItemHandle.class, this, 29 + EOFFSET_CORRECTION);
        }
        return manyAbstractUnqueryable;
    }

    public void unsetManyAbstractUnqueryable() {
        if (manyAbstractUnqueryable != null) ((InternalEList.Unsettable)manyAbstractUnqueryable).unset();
    }

    public boolean isSetManyAbstractUnqueryable() {
        if (manyAbstractUnqueryable != null && ((InternalEList.Unsettable)manyAbstractUnqueryable).isSet()) {
            return true;
        }
        return false;
    }

    /**
     * Runs when a helper contained here is detached through its inverse side. Cases 21 to 23 drop
     * it from the matching feature with basic operations that send no inverse call back, which
     * avoids a loop. All other features go to AuditableImpl.
     */
    public NotificationChain eInverseRemove(InternalEObject otherEnd, int featureID, NotificationChain msgs) {
        // Worked example: if the package gives Name feature ID 25, EOFFSET_CORRECTION is 5, so ID
        // 26 arrives as case 21 (Single Helper) and ID 30 as case 25 (Many Items).
        switch (featureID - EOFFSET_CORRECTION) {
            case 21:
                return basicUnsetSingleHelper(msgs);
            case 22:
                return ((InternalEList)getManyHelpers()).basicRemove(otherEnd, msgs);
            case 23:
                return ((InternalEList)getSortedHelpers()).basicRemove(otherEnd, msgs);
        }
        return super.eInverseRemove(otherEnd, featureID, msgs);
    }

    /**
     * resolve only matters for the two single references: false returns the stored value, possibly
     * a proxy. List cases always return the live, lazily created list. coreType is used only by
     * AuditableImpl.
     */
    public Object eGet(int featureID, boolean resolve, boolean coreType) {
        switch (featureID - EOFFSET_CORRECTION) {
            case 20:
                return getName();
            case 21:
                return getSingleHelper();
            case 22:
                return getManyHelpers();
            case 23:
                return getSortedHelpers();
            case 24:
                if (resolve) return getSingleItem();
                return basicGetSingleItem();
            case 25:
                return getManyItems();
            case 26:
                return getSortedItems();
            case 27:
                if (resolve) return getSingleAbstract();
                return basicGetSingleAbstract();
            case 28:
                return getManyAbstract();
            case 29:
                return getManyAbstractUnqueryable();
        }
        return super.eGet(featureID, resolve, coreType);
    }

    /**
     * List features are replaced, not merged: the list is cleared and then refilled from newValue.
     * newValue must be a Collection, or the cast throws ClassCastException after nothing has
     * changed. Single features go through their setters, so containment and notifications stay
     * consistent.
     */
    public void eSet(int featureID, Object newValue) {
        switch (featureID - EOFFSET_CORRECTION) {
            case 20:
                setName((String)newValue);
                return;
            case 21:
                setSingleHelper((RefHelper)newValue);
                return;
            case 22:
                getManyHelpers().clear();
                getManyHelpers().addAll((Collection)newValue);
                return;
            case 23:
                getSortedHelpers().clear();
                getSortedHelpers().addAll((Collection)newValue);
                return;
            case 24:
                setSingleItem((RefItemHandle)newValue);
                return;
            case 25:
                getManyItems().clear();
                getManyItems().addAll((Collection)newValue);
                return;
            case 26:
                getSortedItems().clear();
                getSortedItems().addAll((Collection)newValue);
                return;
            case 27:
                setSingleAbstract((IItemHandle)newValue);
                return;
            case 28:
                getManyAbstract().clear();
                getManyAbstract().addAll((Collection)newValue);
                return;
            case 29:
                getManyAbstractUnqueryable().clear();
                getManyAbstractUnqueryable().addAll((Collection)newValue);
                return;
        }
        super.eSet(featureID, newValue);
    }

    /**
     * Each case delegates to the typed unset method, so the reflective unset follows the same
     * containment and notification rules as a direct call.
     */
    public void eUnset(int featureID) {
        switch (featureID - EOFFSET_CORRECTION) {
            case 20:
                unsetName();
                return;
            case 21:
                unsetSingleHelper();
                return;
            case 22:
                unsetManyHelpers();
                return;
            case 23:
                unsetSortedHelpers();
                return;
            case 24:
                unsetSingleItem();
                return;
            case 25:
                unsetManyItems();
                return;
            case 26:
                unsetSortedItems();
                return;
            case 27:
                unsetSingleAbstract();
                return;
            case 28:
                unsetManyAbstract();
                return;
            case 29:
                unsetManyAbstractUnqueryable();
                return;
        }
        super.eUnset(featureID);
    }

    /**
     * Answers from the stored set state rather than by comparing with a default. For example,
     * after setName(null), case 20 returns true.
     */
    public boolean eIsSet(int featureID) {
        switch (featureID - EOFFSET_CORRECTION) {
            case 20:
                return isSetName();
            case 21:
                return isSetSingleHelper();
            case 22:
                return isSetManyHelpers();
            case 23:
                return isSetSortedHelpers();
            case 24:
                return isSetSingleItem();
            case 25:
                return isSetManyItems();
            case 26:
                return isSetSortedItems();
            case 27:
                return isSetSingleAbstract();
            case 28:
                return isSetManyAbstract();
            case 29:
                return isSetManyAbstractUnqueryable();
        }
        return super.eIsSet(featureID);
    }

    /**
     * Translates a feature ID numbered in an interface's view into this class's ID. RefItemHandle
     * contributes no features, so every ID returns -1. RefItem IDs 20 to 29 after correction map
     * to themselves, and anything else returns -1. Other base classes are resolved by
     * AuditableImpl.
     */
    public int eDerivedStructuralFeatureID(int baseFeatureID, Class baseClass) {
        if (baseClass == RefItemHandle.class) {
            switch (baseFeatureID) {
                default: return -1;
            }
        }
        if (baseClass == RefItem.class) {
            switch (baseFeatureID - EOFFSET_CORRECTION) {
                case 20: return 20 + EOFFSET_CORRECTION;
                case 21: return 21 + EOFFSET_CORRECTION;
                case 22: return 22 + EOFFSET_CORRECTION;
                case 23: return 23 + EOFFSET_CORRECTION;
                case 24: return 24 + EOFFSET_CORRECTION;
                case 25: return 25 + EOFFSET_CORRECTION;
                case 26: return 26 + EOFFSET_CORRECTION;
                case 27: return 27 + EOFFSET_CORRECTION;
                case 28: return 28 + EOFFSET_CORRECTION;
                case 29: return 29 + EOFFSET_CORRECTION;
                default: return -1;
            }
        }
        return super.eDerivedStructuralFeatureID(baseFeatureID, baseClass);
    }

    /**
     * A proxy prints only the superclass text. Otherwise the name is appended when its flag is on,
     * and "<unset>" when it is off, so a name explicitly set to null prints as null.
     */
    public String toString() {
        if (eIsProxy()) return super.toString();

        StringBuffer result = new StringBuffer(super.toString());
        result.append(" (name: ");
        if ((ALL_FLAGS & NAME_ESETFLAG) != 0) result.append(name); else result.append("<unset>");
        result.append(')');
        return result.toString();
    }

} //RefItemImpl
