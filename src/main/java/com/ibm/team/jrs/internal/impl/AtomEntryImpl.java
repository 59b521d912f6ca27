/*
 * Implements the Atom entry model object on top of ResourceImpl, adding one unsettable reference,
 * the media resource, whose set state is a bit in the inherited ALL_FLAGS word. The typed
 * accessors (get, basicGet, set, unset, isSet) hold the logic. The reflective eGet, eSet, eUnset
 * and eIsSet methods subtract EOFFSET_CORRECTION from the feature ID so the real ID lands on case
 * 34, call those accessors, and send every other ID to the superclass. eDerivedStructuralFeatureID
 * maps the same ID when it is asked about the AtomEntry interface.
 */
package com.ibm.team.jrs.internal.impl;

import com.ibm.team.jrs.IAtomEntry;
import com.ibm.team.jrs.IAtomEntryHandle;
import com.ibm.team.jrs.IResourceHandle;
import com.ibm.team.jrs.internal.AtomEntry;
import com.ibm.team.jrs.internal.AtomEntryHandle;
import com.ibm.team.jrs.internal.JrsPackage;

import org.eclipse.emf.common.notify.Notification;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.InternalEObject;
import org.eclipse.emf.ecore.impl.ENotificationImpl;

/**
* <!-- begin-user-doc -->
 * An <code>atom:entry</code>.
* <!-- end-user-doc -->
* <p>
* The following features are implemented:
* <ul>
*   <li>{@link com.ibm.team.jrs.internal.impl.AtomEntryImpl#getMediaResource <em>Media Resource</em>}</li>
* </ul>
* </p>
*
*/
public class AtomEntryImpl extends ResourceImpl implements AtomEntry {
	/**
	 * The cached value of the '{@link #getMediaResource() <em>Media Resource</em>}' reference.
	 * @see #getMediaResource()
	 * @ordered
	 */
	protected IResourceHandle mediaResource;

	/**
	 * This is true if the Media Resource reference has been set.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @ordered
	 */
	protected static final int MEDIA_RESOURCE_ESETFLAG = 1 << 27;

	/**
	 * This is the offset correction for the first new feature.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 */
	private static final int EOFFSET_CORRECTION = JrsPackage.Literals.ATOM_ENTRY.getFeatureID(JrsPackage.Literals.ATOM_ENTRY__MEDIA_RESOURCE) - 34;

	protected AtomEntryImpl() {
		super();
	}

	@Override
	protected EClass eStaticClass() {
		return JrsPackage.Literals.ATOM_ENTRY;
	}

	/**
	 * A proxy is replaced lazily on read: the resolved object overwrites the cached field. A
	 * RESOLVE notification is sent only when resolution produced a different object and a listener
	 * is attached.
	 */
	public IResourceHandle getMediaResource() {
		if (mediaResource != null && ((EObject)mediaResource).eIsProxy()) {
			InternalEObject oldMediaResource = (InternalEObject)mediaResource;
			mediaResource = (IResourceHandle)eResolveProxy(oldMediaResource);
			if (mediaResource != oldMediaResource) {
				if (eNotificationRequired())
					eNotify(new ENotificationImpl(this, Notification.RESOLVE, 34 + EOFFSET_CORRECTION, oldMediaResource, mediaResource));
			}
		}
		return mediaResource;
	}

	/**
	 * Returns the cached handle without resolving, so it may still be a proxy. eGet uses this path
	 * when resolve is false.
	 */
	public IResourceHandle basicGetMediaResource() {
		return mediaResource;
	}

	public void setMediaResource(IResourceHandle newMediaResource) {
		IResourceHandle oldMediaResource = mediaResource;
		mediaResource = newMediaResource;
		// The old set state must be read before the flag is OR-ed in. The notification's last
		// argument is therefore true only on the first set, even when the new value equals the old
		// one.
		boolean oldMediaResourceESet = (ALL_FLAGS & MEDIA_RESOURCE_ESETFLAG) != 0;
		ALL_FLAGS |= MEDIA_RESOURCE_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, 34 + EOFFSET_CORRECTION, oldMediaResource, mediaResource, !oldMediaResourceESet));
	}

	/**
	 * Clearing the reference to null does not make it unset by itself; only clearing the flag bit
	 * does. The UNSET notification reports whether the feature was set beforehand.
	 */
	public void unsetMediaResource() {
		IResourceHandle oldMediaResource = mediaResource;
		boolean oldMediaResourceESet = (ALL_FLAGS & MEDIA_RESOURCE_ESETFLAG) != 0;
		mediaResource = null;
		ALL_FLAGS &= ~MEDIA_RESOURCE_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.UNSET, 34 + EOFFSET_CORRECTION, oldMediaResource, null, oldMediaResourceESet));
	}

	public boolean isSetMediaResource() {
		return (ALL_FLAGS & MEDIA_RESOURCE_ESETFLAG) != 0;
	}

	@Override
	public Object eGet(int featureID, boolean resolve, boolean coreType) {
		// The switch works on the ID minus the correction. For example, if the package gives this
		// feature ID 36, the correction is 2 and 36 - 2 matches case 34.
		switch (featureID - EOFFSET_CORRECTION) {
			case 34:
				if (resolve) return getMediaResource();
				return basicGetMediaResource();
		}
		// Every feature ID other than the media resource is handled by ResourceImpl.
		return super.eGet(featureID, resolve, coreType);
	}

	@Override
	public void eSet(int featureID, Object newValue) {
		switch (featureID - EOFFSET_CORRECTION) {
			case 34:
				setMediaResource((IResourceHandle)newValue);
				return;
		}
		super.eSet(featureID, newValue);
	}

	@Override
	public void eUnset(int featureID) {
		switch (featureID - EOFFSET_CORRECTION) {
			case 34:
				unsetMediaResource();
				return;
		}
		super.eUnset(featureID);
	}

	@Override
	public boolean eIsSet(int featureID) {
		switch (featureID - EOFFSET_CORRECTION) {
			case 34:
				return isSetMediaResource();
		}
		return super.eIsSet(featureID);
	}

	@Override
	public int eDerivedStructuralFeatureID(int baseFeatureID, Class baseClass) {
		// The two handle interfaces and IAtomEntry declare no features of their own here, so every
		// ID asked about them maps to -1.
		if (baseClass == IAtomEntryHandle.class) {
			switch (baseFeatureID) {
				default: return -1;
			}
		}
		if (baseClass == AtomEntryHandle.class) {
			switch (baseFeatureID) {
				default: return -1;
			}
		}
		if (baseClass == IAtomEntry.class) {
			switch (baseFeatureID) {
				default: return -1;
			}
		}
		// Only the AtomEntry interface owns the media resource feature, which maps back to the
		// class ID 34 + EOFFSET_CORRECTION.
		if (baseClass == AtomEntry.class) {
			switch (baseFeatureID - EOFFSET_CORRECTION) {
				case 34: return 34 + EOFFSET_CORRECTION;
				default: return -1;
			}
		}
		return super.eDerivedStructuralFeatureID(baseFeatureID, baseClass);
	}

} //AtomEntryImpl
