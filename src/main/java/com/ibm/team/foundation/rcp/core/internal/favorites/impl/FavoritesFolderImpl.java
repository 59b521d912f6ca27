/*
 * Folder node that holds other favorites nodes in a lazily created containment list, and the
 * list's own set state stands for the children feature. getChildren creates the list on first use,
 * and every reflective path reaches the list through it. Nodes added to the list get this folder
 * as their EMF container.
 */
package com.ibm.team.foundation.rcp.core.internal.favorites.impl;

import com.ibm.team.foundation.rcp.core.internal.favorites.FavoritesFolder;
import com.ibm.team.foundation.rcp.core.internal.favorites.FavoritesNode;
import com.ibm.team.foundation.rcp.core.internal.favorites.FavoritesPackage;

import java.util.Collection;
import java.util.List;

import org.eclipse.emf.common.notify.NotificationChain;
import org.eclipse.emf.common.util.EList;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.InternalEObject;
import org.eclipse.emf.ecore.util.EObjectContainmentEList;
import org.eclipse.emf.ecore.util.InternalEList;

/**
 * An implementation of the model object '<em><b>Favorites Folder</b></em>'.
 * <p>
 * The following features are implemented:
 * <ul>
 *   <li>{@link com.ibm.team.foundation.rcp.core.internal.favorites.impl.FavoritesFolderImpl#getChildren <em>Children</em>}</li>
 * </ul>
 * </p>
 */
public class FavoritesFolderImpl extends FavoritesNodeImpl implements FavoritesFolder {
	/**
	 * The cached value of the '{@link #getChildren() <em>Children</em>}' containment reference list.
	 * @see #getChildren()
	 */
	protected EList children;

	protected FavoritesFolderImpl() {
		super();
	}

	@Override
	protected EClass eStaticClass() {
		return FavoritesPackage.Literals.FAVORITES_FOLDER;
	}

	public List getChildren() {
		// Even reading the children creates the empty list; the list is unsettable, so it can
		// report whether it was ever set, separately from whether it is empty.
		if (children == null) {
			children = new EObjectContainmentEList.Unsettable(FavoritesNode.class, this, FavoritesPackage.FAVORITES_FOLDER__CHILDREN);
		}
		return children;
	}

	public void unsetChildren() {
		// A list that was never created is already unset, so nothing happens; isSetChildren
		// likewise reports false then, without creating the list.
		if (children != null) ((InternalEList.Unsettable)children).unset();
	}

	public boolean isSetChildren() {
		return children != null && ((InternalEList.Unsettable)children).isSet();
	}

	@Override
	public NotificationChain eInverseRemove(InternalEObject otherEnd, int featureID, NotificationChain msgs) {
		switch (featureID) {
			case FavoritesPackage.FAVORITES_FOLDER__CHILDREN:
				// Removes the child from the list without further inverse calls, as part of EMF
				// detaching a contained node.
				return ((InternalEList)getChildren()).basicRemove(otherEnd, msgs);
		}
		return super.eInverseRemove(otherEnd, featureID, msgs);
	}

	@Override
	public Object eGet(int featureID, boolean resolve, boolean coreType) {
		switch (featureID) {
			case FavoritesPackage.FAVORITES_FOLDER__CHILDREN:
				return getChildren();
		}
		return super.eGet(featureID, resolve, coreType);
	}

	@Override
	public void eSet(int featureID, Object newValue) {
		switch (featureID) {
			case FavoritesPackage.FAVORITES_FOLDER__CHILDREN:
				// Reflective set replaces the contents: the list is cleared, then every element of
				// the given collection is added in order.
				getChildren().clear();
				getChildren().addAll((Collection)newValue);
				return;
		}
		super.eSet(featureID, newValue);
	}

	@Override
	public void eUnset(int featureID) {
		switch (featureID) {
			case FavoritesPackage.FAVORITES_FOLDER__CHILDREN:
				unsetChildren();
				return;
		}
		super.eUnset(featureID);
	}

	@Override
	public boolean eIsSet(int featureID) {
		switch (featureID) {
			case FavoritesPackage.FAVORITES_FOLDER__CHILDREN:
				return isSetChildren();
		}
		return super.eIsSet(featureID);
	}

} // FavoritesFolderImpl
