/*
 * Favorite entry that stores a repository item handle and a repository URL on top of the node base
 * class, extending the shared ALL_FLAGS bit set with bit 3 for the item and bit 4 for the URL.
 * Setters store the value, raise the bit and send SET when listeners are attached; unset methods
 * clear value and bit and send UNSET. Changing the item also informs the old and new item objects,
 * and all notifications go into one chain that is dispatched at the end. getModelInstance turns
 * the stored handle into a loaded item where one is available.
 */
package com.ibm.team.foundation.rcp.core.internal.favorites.impl;

import com.ibm.team.foundation.rcp.core.internal.favorites.Favorite;
import com.ibm.team.foundation.rcp.core.internal.favorites.FavoritesPackage;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.IItemHandle;

import org.eclipse.emf.common.notify.Notification;
import org.eclipse.emf.common.notify.NotificationChain;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.InternalEObject;
import org.eclipse.emf.ecore.impl.ENotificationImpl;

/**
 * An implementation of the model object '<em><b>Favorite</b></em>'.
 * <p>
 * The following features are implemented:
 * <ul>
 *   <li>{@link com.ibm.team.foundation.rcp.core.internal.favorites.impl.FavoriteImpl#getItem <em>Item</em>}</li>
 *   <li>{@link com.ibm.team.foundation.rcp.core.internal.favorites.impl.FavoriteImpl#getRepositoryUrl <em>Repository Url</em>}</li>
 * </ul>
 * </p>
 */
public class FavoriteImpl extends FavoritesNodeImpl implements Favorite {
	/**
	 * The cached value of the '{@link #getItem() <em>Item</em>}' reference.
	 * @see #getItem()
	 */
	protected IItemHandle item;

	/**
	 * Bit in ALL_FLAGS recording whether the item has been set.
	 * @see #isSetItem()
	 */
	protected static final int ITEM_ESETFLAG = 1 << 3;


	/**
	 * The default value of the '{@link #getRepositoryUrl() <em>Repository Url</em>}' attribute.
	 * @see #getRepositoryUrl()
	 */
	protected static final String REPOSITORY_URL_EDEFAULT = null;

	/**
	 * The cached value of the '{@link #getRepositoryUrl() <em>Repository Url</em>}' attribute.
	 * @see #getRepositoryUrl()
	 */
	protected String repositoryUrl = REPOSITORY_URL_EDEFAULT;

	/**
	 * Bit in ALL_FLAGS recording whether the repository URL has been set.
	 * @see #isSetRepositoryUrl()
	 */
	protected static final int REPOSITORY_URL_ESETFLAG = 1 << 4;


	protected FavoriteImpl() {
		super();
	}

	@Override
	protected EClass eStaticClass() {
		return FavoritesPackage.Literals.FAVORITE;
	}

	public IItemHandle getItem() {
		return item;
	}

	/**
	 * Stores the item and marks it set without calling either item object. The SET notification is
	 * appended to msgs, or starts the chain if msgs is null, and the caller must dispatch the
	 * returned chain.
	 */
	public NotificationChain basicSetItem(IItemHandle newItem, NotificationChain msgs) {
		IItemHandle oldItem = item;
		item = newItem;
		boolean oldItemESet = (ALL_FLAGS & ITEM_ESETFLAG) != 0;
		ALL_FLAGS |= ITEM_ESETFLAG;
		if (eNotificationRequired()) {
			// The last argument is true only when the item moves from unset to set, e.g. true on
			// the first call after construction and false on the next.
			ENotificationImpl notification = new ENotificationImpl(this, Notification.SET, FavoritesPackage.FAVORITE__ITEM, oldItem, newItem, !oldItemESet);
			if (msgs == null) msgs = notification; else msgs.add(notification);
		}
		return msgs;
	}

	public void setItem(IItemHandle newItem) {
		// Identity comparison: a different handle gets the full inverse update. The same handle,
		// null included, only marks the feature set and, when listened to, sends a SET whose old
		// and new values are equal.
		if (newItem != item) {
			NotificationChain msgs = null;
			// The old item is told before the new one and the field changes last, with all
			// notifications held in msgs for the one dispatch below; subtracting from
			// EOPPOSITE_FEATURE_BASE is the EMF form for a reference with no opposite feature.
			if (item != null)
				msgs = ((InternalEObject)item).eInverseRemove(this, EOPPOSITE_FEATURE_BASE - FavoritesPackage.FAVORITE__ITEM, null, msgs);
			if (newItem != null)
				msgs = ((InternalEObject)newItem).eInverseAdd(this, EOPPOSITE_FEATURE_BASE - FavoritesPackage.FAVORITE__ITEM, null, msgs);
			msgs = basicSetItem(newItem, msgs);
			if (msgs != null) msgs.dispatch();
		}
		else {
			boolean oldItemESet = (ALL_FLAGS & ITEM_ESETFLAG) != 0;
			ALL_FLAGS |= ITEM_ESETFLAG;
			if (eNotificationRequired())
				eNotify(new ENotificationImpl(this, Notification.SET, FavoritesPackage.FAVORITE__ITEM, newItem, newItem, !oldItemESet));
		}
	}

	public NotificationChain basicUnsetItem(NotificationChain msgs) {
		IItemHandle oldItem = item;
		item = null;
		boolean oldItemESet = (ALL_FLAGS & ITEM_ESETFLAG) != 0;
		ALL_FLAGS &= ~ITEM_ESETFLAG;
		if (eNotificationRequired()) {
			ENotificationImpl notification = new ENotificationImpl(this, Notification.UNSET, FavoritesPackage.FAVORITE__ITEM, oldItem, null, oldItemESet);
			if (msgs == null) msgs = notification; else msgs.add(notification);
		}
		return msgs;
	}

	public void unsetItem() {
		if (item != null) {
			NotificationChain msgs = null;
			msgs = ((InternalEObject)item).eInverseRemove(this, EOPPOSITE_FEATURE_BASE - FavoritesPackage.FAVORITE__ITEM, null, msgs);
			msgs = basicUnsetItem(msgs);
			if (msgs != null) msgs.dispatch();
		}
		else {
			// With no item held, only the set bit is cleared, so unsetting an item that was set to
			// null still reports the change of set state.
			boolean oldItemESet = (ALL_FLAGS & ITEM_ESETFLAG) != 0;
			ALL_FLAGS &= ~ITEM_ESETFLAG;
			if (eNotificationRequired())
				eNotify(new ENotificationImpl(this, Notification.UNSET, FavoritesPackage.FAVORITE__ITEM, null, null, oldItemESet));
		}
	}

	public boolean isSetItem() {
		return (ALL_FLAGS & ITEM_ESETFLAG) != 0;
	}

	public String getRepositoryUrl() {
		return repositoryUrl;
	}

	/**
	 * Unlike setItem, this always notifies, even when the new URL equals the old one.
	 */
	public void setRepositoryUrl(String newRepositoryUrl) {
		String oldRepositoryUrl = repositoryUrl;
		repositoryUrl = newRepositoryUrl;
		boolean oldRepositoryUrlESet = (ALL_FLAGS & REPOSITORY_URL_ESETFLAG) != 0;
		ALL_FLAGS |= REPOSITORY_URL_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, FavoritesPackage.FAVORITE__REPOSITORY_URL, oldRepositoryUrl, repositoryUrl, !oldRepositoryUrlESet));
	}

	public void unsetRepositoryUrl() {
		String oldRepositoryUrl = repositoryUrl;
		boolean oldRepositoryUrlESet = (ALL_FLAGS & REPOSITORY_URL_ESETFLAG) != 0;
		repositoryUrl = REPOSITORY_URL_EDEFAULT;
		ALL_FLAGS &= ~REPOSITORY_URL_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.UNSET, FavoritesPackage.FAVORITE__REPOSITORY_URL, oldRepositoryUrl, REPOSITORY_URL_EDEFAULT, oldRepositoryUrlESet));
	}

	public boolean isSetRepositoryUrl() {
		return (ALL_FLAGS & REPOSITORY_URL_ESETFLAG) != 0;
	}

	@Override
	public NotificationChain eInverseRemove(InternalEObject otherEnd, int featureID, NotificationChain msgs) {
		switch (featureID) {
			case FavoritesPackage.FAVORITE__ITEM:
				return basicUnsetItem(msgs);
		}
		return super.eInverseRemove(otherEnd, featureID, msgs);
	}

	@Override
	public Object eGet(int featureID, boolean resolve, boolean coreType) {
		switch (featureID) {
			case FavoritesPackage.FAVORITE__ITEM:
				return getItem();
			case FavoritesPackage.FAVORITE__REPOSITORY_URL:
				return getRepositoryUrl();
		}
		return super.eGet(featureID, resolve, coreType);
	}

	@Override
	public void eSet(int featureID, Object newValue) {
		switch (featureID) {
			case FavoritesPackage.FAVORITE__ITEM:
				setItem((IItemHandle)newValue);
				return;
			case FavoritesPackage.FAVORITE__REPOSITORY_URL:
				setRepositoryUrl((String)newValue);
				return;
		}
		super.eSet(featureID, newValue);
	}

	@Override
	public void eUnset(int featureID) {
		switch (featureID) {
			case FavoritesPackage.FAVORITE__ITEM:
				unsetItem();
				return;
			case FavoritesPackage.FAVORITE__REPOSITORY_URL:
				unsetRepositoryUrl();
				return;
		}
		super.eUnset(featureID);
	}

	@Override
	public boolean eIsSet(int featureID) {
		switch (featureID) {
			case FavoritesPackage.FAVORITE__ITEM:
				return isSetItem();
			case FavoritesPackage.FAVORITE__REPOSITORY_URL:
				return isSetRepositoryUrl();
		}
		return super.eIsSet(featureID);
	}

	@Override
	public String toString() {
		if (eIsProxy()) return super.toString();

		StringBuffer result = new StringBuffer(super.toString());
		result.append(" (repositoryUrl: ");
		if ((ALL_FLAGS & REPOSITORY_URL_ESETFLAG) != 0) result.append(repositoryUrl); else result.append("<unset>");
		result.append(')');
		return result.toString();
	}
	
	/**
	 * Returns the full item for the stored handle, or the shared item cached by
	 * the handle's repository, or null if neither is available.
	 */
	public Object getModelInstance() {
		IItemHandle itemHandle = getItem();
		if (itemHandle == null) {
			return null;
		}
		// A handle carrying its full state returns that state with no repository lookup.
		if (itemHandle.hasFullState()) {
			return itemHandle.getFullState();
		}
		// An origin that is not a team repository, null included, falls through to null.
		if (itemHandle.getOrigin() instanceof ITeamRepository) {
			ITeamRepository repo = (ITeamRepository)itemHandle.getOrigin();
			return repo.itemManager().getSharedItemIfKnown(itemHandle);
		}
		return null;
	}

} // FavoriteImpl
