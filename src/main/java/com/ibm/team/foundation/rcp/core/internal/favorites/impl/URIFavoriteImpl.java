/*
 * Holds a favorite that points at a URI string, adding three optional string attributes, details,
 * favoriteType and uri, to the node state inherited from FavoritesNodeImpl. Each attribute records
 * whether it was explicitly set with its own bit in the inherited ALL_FLAGS word; the setters,
 * unsetters, isSet checks and toString all read that bit. The reflective eGet, eSet, eUnset and
 * eIsSet methods dispatch on the package's feature IDs and pass every other ID to the superclass.
 * The class also keeps a resolved object outside the model and can parse the stored string into a
 * java.net.URI.
 */
package com.ibm.team.foundation.rcp.core.internal.favorites.impl;

import com.ibm.team.foundation.rcp.core.internal.FoundationRCPCorePlugin;
import com.ibm.team.foundation.rcp.core.internal.favorites.FavoritesPackage;
import com.ibm.team.foundation.rcp.core.internal.favorites.URIFavorite;

import java.net.URI;
import java.net.URISyntaxException;

import org.eclipse.emf.common.notify.Notification;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.impl.ENotificationImpl;

public class URIFavoriteImpl extends FavoritesNodeImpl implements URIFavorite {
	protected static final String DETAILS_EDEFAULT = null;

	protected String details = DETAILS_EDEFAULT;

	/**
	 * The three set flags use bits 3, 4 and 5 of ALL_FLAGS, one distinct bit per attribute, so
	 * setting one never disturbs another.
	 */
	protected static final int DETAILS_ESETFLAG = 1 << 3;

	protected static final String FAVORITE_TYPE_EDEFAULT = null;

	protected String favoriteType = FAVORITE_TYPE_EDEFAULT;

	protected static final int FAVORITE_TYPE_ESETFLAG = 1 << 4;

	/**
	 * uri defaults to a non-null string, while details and favoriteType default to null. getUri
	 * after unsetUri therefore returns this value rather than null.
	 */
	protected static final String URI_EDEFAULT = "";

	protected String uri = URI_EDEFAULT;

	protected static final int URI_ESETFLAG = 1 << 5;

	/**
	 * Plain field with no notification and no feature ID, so reflection and serialization of the
	 * model do not see it.
	 */
	private Object fResolvedObject;

	protected URIFavoriteImpl() {
		super();
	}

	protected EClass eStaticClass() {
		return FavoritesPackage.Literals.URI_FAVORITE;
	}

	public String getDetails() {
		return details;
	}

	/**
	 * Any value, including null or the current value, marks the attribute as set. The final
	 * notification argument is true only when this call moves it from unset to set.
	 */
	public void setDetails(String newDetails) {
		String oldDetails = details;
		details = newDetails;
		// Example: on a new object bit 3 is clear, so the first setDetails reports a set-state
		// change and a second setDetails reports none.
		boolean oldDetailsESet = (ALL_FLAGS & DETAILS_ESETFLAG) != 0;
		ALL_FLAGS |= DETAILS_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET,
					FavoritesPackage.URI_FAVORITE__DETAILS, oldDetails, details,
					!oldDetailsESet));
	}

	/**
	 * Restores the default and clears the bit. It notifies even if the attribute was already
	 * unset, in which case the notification reports no set-state change.
	 */
	public void unsetDetails() {
		String oldDetails = details;
		boolean oldDetailsESet = (ALL_FLAGS & DETAILS_ESETFLAG) != 0;
		details = DETAILS_EDEFAULT;
		ALL_FLAGS &= ~DETAILS_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.UNSET,
					FavoritesPackage.URI_FAVORITE__DETAILS, oldDetails,
					DETAILS_EDEFAULT, oldDetailsESet));
	}

	public boolean isSetDetails() {
		return (ALL_FLAGS & DETAILS_ESETFLAG) != 0;
	}

	public String getFavoriteType() {
		return favoriteType;
	}

	public void setFavoriteType(String newFavoriteType) {
		String oldFavoriteType = favoriteType;
		favoriteType = newFavoriteType;
		boolean oldFavoriteTypeESet = (ALL_FLAGS & FAVORITE_TYPE_ESETFLAG) != 0;
		ALL_FLAGS |= FAVORITE_TYPE_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET,
					FavoritesPackage.URI_FAVORITE__FAVORITE_TYPE,
					oldFavoriteType, favoriteType, !oldFavoriteTypeESet));
	}

	public void unsetFavoriteType() {
		String oldFavoriteType = favoriteType;
		boolean oldFavoriteTypeESet = (ALL_FLAGS & FAVORITE_TYPE_ESETFLAG) != 0;
		favoriteType = FAVORITE_TYPE_EDEFAULT;
		ALL_FLAGS &= ~FAVORITE_TYPE_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.UNSET,
					FavoritesPackage.URI_FAVORITE__FAVORITE_TYPE,
					oldFavoriteType, FAVORITE_TYPE_EDEFAULT,
					oldFavoriteTypeESet));
	}

	public boolean isSetFavoriteType() {
		return (ALL_FLAGS & FAVORITE_TYPE_ESETFLAG) != 0;
	}

	public String getUri() {
		return uri;
	}

	/**
	 * Same pattern as setDetails, using bit 5; uri() reads the value stored here on each call.
	 */
	public void setUri(String newUri) {
		String oldUri = uri;
		uri = newUri;
		boolean oldUriESet = (ALL_FLAGS & URI_ESETFLAG) != 0;
		ALL_FLAGS |= URI_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET,
					FavoritesPackage.URI_FAVORITE__URI, oldUri, uri,
					!oldUriESet));
	}

	public void unsetUri() {
		String oldUri = uri;
		boolean oldUriESet = (ALL_FLAGS & URI_ESETFLAG) != 0;
		uri = URI_EDEFAULT;
		ALL_FLAGS &= ~URI_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.UNSET,
					FavoritesPackage.URI_FAVORITE__URI, oldUri, URI_EDEFAULT,
					oldUriESet));
	}

	public boolean isSetUri() {
		return (ALL_FLAGS & URI_ESETFLAG) != 0;
	}

	/**
	 * Reflective read keyed by feature ID; IDs not declared by URIFavorite fall through to
	 * FavoritesNodeImpl.
	 */
	public Object eGet(int featureID, boolean resolve, boolean coreType) {
		switch (featureID) {
		case FavoritesPackage.URI_FAVORITE__DETAILS:
			return getDetails();
		case FavoritesPackage.URI_FAVORITE__FAVORITE_TYPE:
			return getFavoriteType();
		case FavoritesPackage.URI_FAVORITE__URI:
			return getUri();
		}
		return super.eGet(featureID, resolve, coreType);
	}

	/**
	 * Values are cast to String, so a value of another type fails with ClassCastException rather
	 * than being stored.
	 */
	public void eSet(int featureID, Object newValue) {
		switch (featureID) {
		case FavoritesPackage.URI_FAVORITE__DETAILS:
			setDetails((String) newValue);
			return;
		case FavoritesPackage.URI_FAVORITE__FAVORITE_TYPE:
			setFavoriteType((String) newValue);
			return;
		case FavoritesPackage.URI_FAVORITE__URI:
			setUri((String) newValue);
			return;
		}
		super.eSet(featureID, newValue);
	}

	public void eUnset(int featureID) {
		switch (featureID) {
		case FavoritesPackage.URI_FAVORITE__DETAILS:
			unsetDetails();
			return;
		case FavoritesPackage.URI_FAVORITE__FAVORITE_TYPE:
			unsetFavoriteType();
			return;
		case FavoritesPackage.URI_FAVORITE__URI:
			unsetUri();
			return;
		}
		super.eUnset(featureID);
	}

	/**
	 * Reports the flag bits, not whether a value differs from its default, so an explicit set to
	 * the default still counts as set.
	 */
	public boolean eIsSet(int featureID) {
		switch (featureID) {
		case FavoritesPackage.URI_FAVORITE__DETAILS:
			return isSetDetails();
		case FavoritesPackage.URI_FAVORITE__FAVORITE_TYPE:
			return isSetFavoriteType();
		case FavoritesPackage.URI_FAVORITE__URI:
			return isSetUri();
		}
		return super.eIsSet(featureID);
	}

	/**
	 * A proxy prints only the superclass form. Otherwise each attribute prints "<unset>" or its
	 * value, decided by the flag bit: after setDetails(null), details prints as null, not <unset>.
	 */
	public String toString() {
		if (eIsProxy())
			return super.toString();

		StringBuffer result = new StringBuffer(super.toString());
		result.append(" (details: ");
		if ((ALL_FLAGS & DETAILS_ESETFLAG) != 0)
			result.append(details);
		else
			result.append("<unset>");
		result.append(", favoriteType: ");
		if ((ALL_FLAGS & FAVORITE_TYPE_ESETFLAG) != 0)
			result.append(favoriteType);
		else
			result.append("<unset>");
		result.append(", uri: ");
		if ((ALL_FLAGS & URI_ESETFLAG) != 0)
			result.append(uri);
		else
			result.append("<unset>");
		result.append(')');
		return result.toString();
	}

	/**
	 * Returns whatever setResolvedObject last stored, or null if it was never called.
	 */
	public Object getModelInstance() {
		return fResolvedObject;
	}

	public void setResolvedObject(Object resolved) {
		fResolvedObject = resolved;
	}

	/**
	 * Parses on every call rather than caching. A syntax error is logged and yields null, so
	 * callers must handle a null result.
	 */
	public URI uri() {
		try {
			return new URI(getUri());
		} catch (URISyntaxException e) {
			FoundationRCPCorePlugin.getDefault().log(
					"Illegal URI found in Favorite", e); //$NON-NLS-1$
			return null;
		}
	}
}
