/*
 * Holds a data record of twelve optional attributes (eleven text or Long values) plus one
 * reference to a ResolutionErrorDTO, built on the EMF EObject base class. Every feature has its
 * own bit in one shared int, so a feature explicitly set to null can be told apart from one never
 * set or later unset. Each setter and unsetter updates the value and its bit first, then sends an
 * EMF notification only when listeners are attached. The reflective eGet, eSet, eUnset and eIsSet
 * methods route numeric feature IDs 0 to 12 to the typed accessors, and those IDs match the ones
 * carried in the notifications. The error reference may hold a proxy, which getError resolves
 * lazily.
 */
package com.ibm.team.vs.internal.service.dto.impl;

import com.ibm.team.vs.internal.service.dto.CompactRenderingRepresentationDTO;
import com.ibm.team.vs.internal.service.dto.DtoPackage;
import com.ibm.team.vs.internal.service.dto.ResolutionErrorDTO;

import org.eclipse.emf.common.notify.Notification;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.InternalEObject;
import org.eclipse.emf.ecore.impl.ENotificationImpl;
import org.eclipse.emf.ecore.impl.EObjectImpl;

public class CompactRenderingRepresentationDTOImpl extends EObjectImpl implements CompactRenderingRepresentationDTO {
	/**
	 * Per-instance bit set of "is set" flags, bits 0 to 12, one per feature; it starts at 0, so a
	 * new object reports every feature as unset.
	 */
	protected int ALL_FLAGS = 0;

	/**
	 * All attribute defaults are null, so an unset feature and a fresh one both read as null; only
	 * the flag bit tells "set to null" apart from "never set".
	 */
	protected static final String ABOUT_EDEFAULT = null;

	protected String about = ABOUT_EDEFAULT;

	/**
	 * Bit 0 (value 1); each later ESETFLAG takes the next power of two, up to 1 << 12 = 4096 for
	 * error. For example, after setAbout and setTitle, ALL_FLAGS is 1 | 2 = 3.
	 */
	protected static final int ABOUT_ESETFLAG = 1 << 0;

	protected static final String TITLE_EDEFAULT = null;

	protected String title = TITLE_EDEFAULT;

	protected static final int TITLE_ESETFLAG = 1 << 1;

	protected static final String SHORT_TITLE_EDEFAULT = null;

	protected String shortTitle = SHORT_TITLE_EDEFAULT;

	protected static final int SHORT_TITLE_ESETFLAG = 1 << 2;

	protected static final String ICON_LOCATION_EDEFAULT = null;

	protected String iconLocation = ICON_LOCATION_EDEFAULT;

	protected static final int ICON_LOCATION_ESETFLAG = 1 << 3;

	protected static final String SMALL_PREVIEW_LOCATION_EDEFAULT = null;

	protected String smallPreviewLocation = SMALL_PREVIEW_LOCATION_EDEFAULT;

	protected static final int SMALL_PREVIEW_LOCATION_ESETFLAG = 1 << 4;

	/**
	 * Sizes are boxed Long so that null can serve as the default and as a legal set value; no
	 * range or sign check is applied anywhere.
	 */
	protected static final Long SMALL_PREVIEW_WIDTH_EDEFAULT = null;

	protected Long smallPreviewWidth = SMALL_PREVIEW_WIDTH_EDEFAULT;

	protected static final int SMALL_PREVIEW_WIDTH_ESETFLAG = 1 << 5;

	protected static final Long SMALL_PREVIEW_HEIGHT_EDEFAULT = null;

	protected Long smallPreviewHeight = SMALL_PREVIEW_HEIGHT_EDEFAULT;

	protected static final int SMALL_PREVIEW_HEIGHT_ESETFLAG = 1 << 6;

	protected static final Long SMALL_PREVIEW_INITIAL_HEIGHT_EDEFAULT = null;

	protected Long smallPreviewInitialHeight = SMALL_PREVIEW_INITIAL_HEIGHT_EDEFAULT;

	protected static final int SMALL_PREVIEW_INITIAL_HEIGHT_ESETFLAG = 1 << 7;

	protected static final String LARGE_PREVIEW_LOCATION_EDEFAULT = null;

	protected String largePreviewLocation = LARGE_PREVIEW_LOCATION_EDEFAULT;

	protected static final int LARGE_PREVIEW_LOCATION_ESETFLAG = 1 << 8;

	protected static final Long LARGE_PREVIEW_WIDTH_EDEFAULT = null;

	protected Long largePreviewWidth = LARGE_PREVIEW_WIDTH_EDEFAULT;

	protected static final int LARGE_PREVIEW_WIDTH_ESETFLAG = 1 << 9;

	protected static final Long LARGE_PREVIEW_HEIGHT_EDEFAULT = null;

	protected Long largePreviewHeight = LARGE_PREVIEW_HEIGHT_EDEFAULT;

	protected static final int LARGE_PREVIEW_HEIGHT_ESETFLAG = 1 << 10;

	protected static final Long LARGE_PREVIEW_INITIAL_HEIGHT_EDEFAULT = null;

	protected Long largePreviewInitialHeight = LARGE_PREVIEW_INITIAL_HEIGHT_EDEFAULT;

	protected static final int LARGE_PREVIEW_INITIAL_HEIGHT_ESETFLAG = 1 << 11;

	/**
	 * The error reference has no EDEFAULT constant; unsetError writes null directly.
	 */
	protected ResolutionErrorDTO error;

	protected static final int ERROR_ESETFLAG = 1 << 12;

	/**
	 * Protected, so callers outside the package and its subclasses cannot construct this with new.
	 */
	protected CompactRenderingRepresentationDTOImpl() {
		super();
	}

	@Override
	protected EClass eStaticClass() {
		return DtoPackage.Literals.COMPACT_RENDERING_REPRESENTATION_DTO;
	}

	public String getAbout() {
		return about;
	}

	/**
	 * Sets the value even if it equals the current one, so a repeat call still marks the feature
	 * set and still notifies.
	 */
	public void setAbout(String newAbout) {
		String oldAbout = about;
		about = newAbout;
		// The old bit must be read before the next line sets it; otherwise the notification's
		// final argument would always come out false.
		boolean oldAboutESet = (ALL_FLAGS & ABOUT_ESETFLAG) != 0;
		ALL_FLAGS |= ABOUT_ESETFLAG;
		// Building the notification is skipped when no adapter listens. The last argument is true
		// only on the first set since creation or the last unset: with ALL_FLAGS = 0,
		// setAbout("x") passes !false = true, and a second setAbout passes false.
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, 0, oldAbout, about, !oldAboutESet));
	}

	/**
	 * Restores the null default and clears bit 0. Unsetting an already-unset feature still sends
	 * an UNSET notification, whose last argument is then false.
	 */
	public void unsetAbout() {
		String oldAbout = about;
		boolean oldAboutESet = (ALL_FLAGS & ABOUT_ESETFLAG) != 0;
		about = ABOUT_EDEFAULT;
		ALL_FLAGS &= ~ABOUT_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.UNSET, 0, oldAbout, ABOUT_EDEFAULT, oldAboutESet));
	}

	/**
	 * Answers from the flag bit, not the value, so after setAbout(null) this returns true.
	 */
	public boolean isSetAbout() {
		return (ALL_FLAGS & ABOUT_ESETFLAG) != 0;
	}

	public String getTitle() {
		return title;
	}

	/**
	 * Same sequence as setAbout, using bit 1 << 1 and feature ID 1; the ID in the notification
	 * must match the case in eGet, eSet, eUnset and eIsSet.
	 */
	public void setTitle(String newTitle) {
		String oldTitle = title;
		title = newTitle;
		boolean oldTitleESet = (ALL_FLAGS & TITLE_ESETFLAG) != 0;
		ALL_FLAGS |= TITLE_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, 1, oldTitle, title, !oldTitleESet));
	}

	public void unsetTitle() {
		String oldTitle = title;
		boolean oldTitleESet = (ALL_FLAGS & TITLE_ESETFLAG) != 0;
		title = TITLE_EDEFAULT;
		ALL_FLAGS &= ~TITLE_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.UNSET, 1, oldTitle, TITLE_EDEFAULT, oldTitleESet));
	}

	public boolean isSetTitle() {
		return (ALL_FLAGS & TITLE_ESETFLAG) != 0;
	}

	public String getShortTitle() {
		return shortTitle;
	}

	/**
	 * Feature ID 2, bit 1 << 2; the pattern is the same as setAbout.
	 */
	public void setShortTitle(String newShortTitle) {
		String oldShortTitle = shortTitle;
		shortTitle = newShortTitle;
		boolean oldShortTitleESet = (ALL_FLAGS & SHORT_TITLE_ESETFLAG) != 0;
		ALL_FLAGS |= SHORT_TITLE_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, 2, oldShortTitle, shortTitle, !oldShortTitleESet));
	}

	public void unsetShortTitle() {
		String oldShortTitle = shortTitle;
		boolean oldShortTitleESet = (ALL_FLAGS & SHORT_TITLE_ESETFLAG) != 0;
		shortTitle = SHORT_TITLE_EDEFAULT;
		ALL_FLAGS &= ~SHORT_TITLE_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.UNSET, 2, oldShortTitle, SHORT_TITLE_EDEFAULT, oldShortTitleESet));
	}

	public boolean isSetShortTitle() {
		return (ALL_FLAGS & SHORT_TITLE_ESETFLAG) != 0;
	}

	public String getIconLocation() {
		return iconLocation;
	}

	/**
	 * Feature ID 3, bit 1 << 3.
	 */
	public void setIconLocation(String newIconLocation) {
		String oldIconLocation = iconLocation;
		iconLocation = newIconLocation;
		boolean oldIconLocationESet = (ALL_FLAGS & ICON_LOCATION_ESETFLAG) != 0;
		ALL_FLAGS |= ICON_LOCATION_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, 3, oldIconLocation, iconLocation, !oldIconLocationESet));
	}

	public void unsetIconLocation() {
		String oldIconLocation = iconLocation;
		boolean oldIconLocationESet = (ALL_FLAGS & ICON_LOCATION_ESETFLAG) != 0;
		iconLocation = ICON_LOCATION_EDEFAULT;
		ALL_FLAGS &= ~ICON_LOCATION_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.UNSET, 3, oldIconLocation, ICON_LOCATION_EDEFAULT,
					oldIconLocationESet));
	}

	public boolean isSetIconLocation() {
		return (ALL_FLAGS & ICON_LOCATION_ESETFLAG) != 0;
	}

	public String getSmallPreviewLocation() {
		return smallPreviewLocation;
	}

	/**
	 * Feature ID 4, bit 1 << 4; the location string is stored unchecked.
	 */
	public void setSmallPreviewLocation(String newSmallPreviewLocation) {
		String oldSmallPreviewLocation = smallPreviewLocation;
		smallPreviewLocation = newSmallPreviewLocation;
		boolean oldSmallPreviewLocationESet = (ALL_FLAGS & SMALL_PREVIEW_LOCATION_ESETFLAG) != 0;
		ALL_FLAGS |= SMALL_PREVIEW_LOCATION_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, 4, oldSmallPreviewLocation, smallPreviewLocation,
					!oldSmallPreviewLocationESet));
	}

	public void unsetSmallPreviewLocation() {
		String oldSmallPreviewLocation = smallPreviewLocation;
		boolean oldSmallPreviewLocationESet = (ALL_FLAGS & SMALL_PREVIEW_LOCATION_ESETFLAG) != 0;
		smallPreviewLocation = SMALL_PREVIEW_LOCATION_EDEFAULT;
		ALL_FLAGS &= ~SMALL_PREVIEW_LOCATION_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.UNSET, 4, oldSmallPreviewLocation,
					SMALL_PREVIEW_LOCATION_EDEFAULT, oldSmallPreviewLocationESet));
	}

	public boolean isSetSmallPreviewLocation() {
		return (ALL_FLAGS & SMALL_PREVIEW_LOCATION_ESETFLAG) != 0;
	}

	public Long getSmallPreviewWidth() {
		return smallPreviewWidth;
	}

	/**
	 * Feature ID 5, bit 1 << 5; a null argument is accepted and still sets the bit.
	 */
	public void setSmallPreviewWidth(Long newSmallPreviewWidth) {
		Long oldSmallPreviewWidth = smallPreviewWidth;
		smallPreviewWidth = newSmallPreviewWidth;
		boolean oldSmallPreviewWidthESet = (ALL_FLAGS & SMALL_PREVIEW_WIDTH_ESETFLAG) != 0;
		ALL_FLAGS |= SMALL_PREVIEW_WIDTH_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, 5, oldSmallPreviewWidth, smallPreviewWidth,
					!oldSmallPreviewWidthESet));
	}

	public void unsetSmallPreviewWidth() {
		Long oldSmallPreviewWidth = smallPreviewWidth;
		boolean oldSmallPreviewWidthESet = (ALL_FLAGS & SMALL_PREVIEW_WIDTH_ESETFLAG) != 0;
		smallPreviewWidth = SMALL_PREVIEW_WIDTH_EDEFAULT;
		ALL_FLAGS &= ~SMALL_PREVIEW_WIDTH_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.UNSET, 5, oldSmallPreviewWidth, SMALL_PREVIEW_WIDTH_EDEFAULT,
					oldSmallPreviewWidthESet));
	}

	public boolean isSetSmallPreviewWidth() {
		return (ALL_FLAGS & SMALL_PREVIEW_WIDTH_ESETFLAG) != 0;
	}

	public Long getSmallPreviewHeight() {
		return smallPreviewHeight;
	}

	/**
	 * Feature ID 6, bit 1 << 6.
	 */
	public void setSmallPreviewHeight(Long newSmallPreviewHeight) {
		Long oldSmallPreviewHeight = smallPreviewHeight;
		smallPreviewHeight = newSmallPreviewHeight;
		boolean oldSmallPreviewHeightESet = (ALL_FLAGS & SMALL_PREVIEW_HEIGHT_ESETFLAG) != 0;
		ALL_FLAGS |= SMALL_PREVIEW_HEIGHT_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, 6, oldSmallPreviewHeight, smallPreviewHeight,
					!oldSmallPreviewHeightESet));
	}

	public void unsetSmallPreviewHeight() {
		Long oldSmallPreviewHeight = smallPreviewHeight;
		boolean oldSmallPreviewHeightESet = (ALL_FLAGS & SMALL_PREVIEW_HEIGHT_ESETFLAG) != 0;
		smallPreviewHeight = SMALL_PREVIEW_HEIGHT_EDEFAULT;
		ALL_FLAGS &= ~SMALL_PREVIEW_HEIGHT_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.UNSET, 6, oldSmallPreviewHeight, SMALL_PREVIEW_HEIGHT_EDEFAULT,
					oldSmallPreviewHeightESet));
	}

	public boolean isSetSmallPreviewHeight() {
		return (ALL_FLAGS & SMALL_PREVIEW_HEIGHT_ESETFLAG) != 0;
	}

	public Long getSmallPreviewInitialHeight() {
		return smallPreviewInitialHeight;
	}

	/**
	 * Feature ID 7, bit 1 << 7; nothing here relates this value to smallPreviewHeight.
	 */
	public void setSmallPreviewInitialHeight(Long newSmallPreviewInitialHeight) {
		Long oldSmallPreviewInitialHeight = smallPreviewInitialHeight;
		smallPreviewInitialHeight = newSmallPreviewInitialHeight;
		boolean oldSmallPreviewInitialHeightESet = (ALL_FLAGS & SMALL_PREVIEW_INITIAL_HEIGHT_ESETFLAG) != 0;
		ALL_FLAGS |= SMALL_PREVIEW_INITIAL_HEIGHT_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, 7, oldSmallPreviewInitialHeight,
					smallPreviewInitialHeight, !oldSmallPreviewInitialHeightESet));
	}

	public void unsetSmallPreviewInitialHeight() {
		Long oldSmallPreviewInitialHeight = smallPreviewInitialHeight;
		boolean oldSmallPreviewInitialHeightESet = (ALL_FLAGS & SMALL_PREVIEW_INITIAL_HEIGHT_ESETFLAG) != 0;
		smallPreviewInitialHeight = SMALL_PREVIEW_INITIAL_HEIGHT_EDEFAULT;
		ALL_FLAGS &= ~SMALL_PREVIEW_INITIAL_HEIGHT_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.UNSET, 7, oldSmallPreviewInitialHeight,
					SMALL_PREVIEW_INITIAL_HEIGHT_EDEFAULT, oldSmallPreviewInitialHeightESet));
	}

	public boolean isSetSmallPreviewInitialHeight() {
		return (ALL_FLAGS & SMALL_PREVIEW_INITIAL_HEIGHT_ESETFLAG) != 0;
	}

	public String getLargePreviewLocation() {
		return largePreviewLocation;
	}

	/**
	 * Feature ID 8, bit 1 << 8.
	 */
	public void setLargePreviewLocation(String newLargePreviewLocation) {
		String oldLargePreviewLocation = largePreviewLocation;
		largePreviewLocation = newLargePreviewLocation;
		boolean oldLargePreviewLocationESet = (ALL_FLAGS & LARGE_PREVIEW_LOCATION_ESETFLAG) != 0;
		ALL_FLAGS |= LARGE_PREVIEW_LOCATION_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, 8, oldLargePreviewLocation, largePreviewLocation,
					!oldLargePreviewLocationESet));
	}

	public void unsetLargePreviewLocation() {
		String oldLargePreviewLocation = largePreviewLocation;
		boolean oldLargePreviewLocationESet = (ALL_FLAGS & LARGE_PREVIEW_LOCATION_ESETFLAG) != 0;
		largePreviewLocation = LARGE_PREVIEW_LOCATION_EDEFAULT;
		ALL_FLAGS &= ~LARGE_PREVIEW_LOCATION_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.UNSET, 8, oldLargePreviewLocation,
					LARGE_PREVIEW_LOCATION_EDEFAULT, oldLargePreviewLocationESet));
	}

	public boolean isSetLargePreviewLocation() {
		return (ALL_FLAGS & LARGE_PREVIEW_LOCATION_ESETFLAG) != 0;
	}

	public Long getLargePreviewWidth() {
		return largePreviewWidth;
	}

	/**
	 * Feature ID 9, bit 1 << 9.
	 */
	public void setLargePreviewWidth(Long newLargePreviewWidth) {
		Long oldLargePreviewWidth = largePreviewWidth;
		largePreviewWidth = newLargePreviewWidth;
		boolean oldLargePreviewWidthESet = (ALL_FLAGS & LARGE_PREVIEW_WIDTH_ESETFLAG) != 0;
		ALL_FLAGS |= LARGE_PREVIEW_WIDTH_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, 9, oldLargePreviewWidth, largePreviewWidth,
					!oldLargePreviewWidthESet));
	}

	public void unsetLargePreviewWidth() {
		Long oldLargePreviewWidth = largePreviewWidth;
		boolean oldLargePreviewWidthESet = (ALL_FLAGS & LARGE_PREVIEW_WIDTH_ESETFLAG) != 0;
		largePreviewWidth = LARGE_PREVIEW_WIDTH_EDEFAULT;
		ALL_FLAGS &= ~LARGE_PREVIEW_WIDTH_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.UNSET, 9, oldLargePreviewWidth, LARGE_PREVIEW_WIDTH_EDEFAULT,
					oldLargePreviewWidthESet));
	}

	public boolean isSetLargePreviewWidth() {
		return (ALL_FLAGS & LARGE_PREVIEW_WIDTH_ESETFLAG) != 0;
	}

	public Long getLargePreviewHeight() {
		return largePreviewHeight;
	}

	/**
	 * Feature ID 10, bit 1 << 10.
	 */
	public void setLargePreviewHeight(Long newLargePreviewHeight) {
		Long oldLargePreviewHeight = largePreviewHeight;
		largePreviewHeight = newLargePreviewHeight;
		boolean oldLargePreviewHeightESet = (ALL_FLAGS & LARGE_PREVIEW_HEIGHT_ESETFLAG) != 0;
		ALL_FLAGS |= LARGE_PREVIEW_HEIGHT_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, 10, oldLargePreviewHeight, largePreviewHeight,
					!oldLargePreviewHeightESet));
	}

	public void unsetLargePreviewHeight() {
		Long oldLargePreviewHeight = largePreviewHeight;
		boolean oldLargePreviewHeightESet = (ALL_FLAGS & LARGE_PREVIEW_HEIGHT_ESETFLAG) != 0;
		largePreviewHeight = LARGE_PREVIEW_HEIGHT_EDEFAULT;
		ALL_FLAGS &= ~LARGE_PREVIEW_HEIGHT_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.UNSET, 10, oldLargePreviewHeight,
					LARGE_PREVIEW_HEIGHT_EDEFAULT, oldLargePreviewHeightESet));
	}

	public boolean isSetLargePreviewHeight() {
		return (ALL_FLAGS & LARGE_PREVIEW_HEIGHT_ESETFLAG) != 0;
	}

	public Long getLargePreviewInitialHeight() {
		return largePreviewInitialHeight;
	}

	/**
	 * Feature ID 11, bit 1 << 11, the last attribute feature.
	 */
	public void setLargePreviewInitialHeight(Long newLargePreviewInitialHeight) {
		Long oldLargePreviewInitialHeight = largePreviewInitialHeight;
		largePreviewInitialHeight = newLargePreviewInitialHeight;
		boolean oldLargePreviewInitialHeightESet = (ALL_FLAGS & LARGE_PREVIEW_INITIAL_HEIGHT_ESETFLAG) != 0;
		ALL_FLAGS |= LARGE_PREVIEW_INITIAL_HEIGHT_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, 11, oldLargePreviewInitialHeight,
					largePreviewInitialHeight, !oldLargePreviewInitialHeightESet));
	}

	public void unsetLargePreviewInitialHeight() {
		Long oldLargePreviewInitialHeight = largePreviewInitialHeight;
		boolean oldLargePreviewInitialHeightESet = (ALL_FLAGS & LARGE_PREVIEW_INITIAL_HEIGHT_ESETFLAG) != 0;
		largePreviewInitialHeight = LARGE_PREVIEW_INITIAL_HEIGHT_EDEFAULT;
		ALL_FLAGS &= ~LARGE_PREVIEW_INITIAL_HEIGHT_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.UNSET, 11, oldLargePreviewInitialHeight,
					LARGE_PREVIEW_INITIAL_HEIGHT_EDEFAULT, oldLargePreviewInitialHeightESet));
	}

	public boolean isSetLargePreviewInitialHeight() {
		return (ALL_FLAGS & LARGE_PREVIEW_INITIAL_HEIGHT_ESETFLAG) != 0;
	}

	/**
	 * Resolves lazily: when the field holds a proxy, eResolveProxy tries to load the real object.
	 * Only if a different object comes back is the field replaced and a RESOLVE notification sent;
	 * the set bit is left as is. If resolution fails and the proxy itself comes back, the proxy is
	 * returned again.
	 */
	public ResolutionErrorDTO getError() {
		if (error != null && ((EObject) error).eIsProxy()) {
			InternalEObject oldError = (InternalEObject) error;
			error = (ResolutionErrorDTO) eResolveProxy(oldError);
			// Identity comparison: an unresolvable proxy comes back as the same object, so no
			// field change and no notification happen then.
			if (error != oldError) {
				if (eNotificationRequired())
					eNotify(new ENotificationImpl(this, Notification.RESOLVE, 12, oldError, error));
			}
		}
		return error;
	}

	/**
	 * Returns the raw field, possibly still an unresolved proxy, without any loading; eGet uses
	 * this when resolve is false.
	 */
	public ResolutionErrorDTO basicGetError() {
		return error;
	}

	/**
	 * Stores the reference only, with no containment or inverse bookkeeping; the notification uses
	 * feature ID 12 and bit 1 << 12, like the attribute setters.
	 */
	public void setError(ResolutionErrorDTO newError) {
		ResolutionErrorDTO oldError = error;
		error = newError;
		boolean oldErrorESet = (ALL_FLAGS & ERROR_ESETFLAG) != 0;
		ALL_FLAGS |= ERROR_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, 12, oldError, error, !oldErrorESet));
	}

	/**
	 * Clears to null rather than a named default and drops bit 12; any proxy held is discarded
	 * unresolved.
	 */
	public void unsetError() {
		ResolutionErrorDTO oldError = error;
		boolean oldErrorESet = (ALL_FLAGS & ERROR_ESETFLAG) != 0;
		error = null;
		ALL_FLAGS &= ~ERROR_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.UNSET, 12, oldError, null, oldErrorESet));
	}

	public boolean isSetError() {
		return (ALL_FLAGS & ERROR_ESETFLAG) != 0;
	}

	@Override
	public Object eGet(int featureID, boolean resolve, boolean coreType) {
		switch (featureID) {
		case 0:
			return getAbout();
		case 1:
			return getTitle();
		case 2:
			return getShortTitle();
		case 3:
			return getIconLocation();
		case 4:
			return getSmallPreviewLocation();
		case 5:
			return getSmallPreviewWidth();
		case 6:
			return getSmallPreviewHeight();
		case 7:
			return getSmallPreviewInitialHeight();
		case 8:
			return getLargePreviewLocation();
		case 9:
			return getLargePreviewWidth();
		case 10:
			return getLargePreviewHeight();
		case 11:
			return getLargePreviewInitialHeight();
		case 12:
			// Only the error reference is affected by the resolve flag; for example, a serializer
			// passing false sees the proxy as stored.
			if (resolve)
				return getError();
			return basicGetError();
		}
		return super.eGet(featureID, resolve, coreType);
	}

	@Override
	public void eSet(int featureID, Object newValue) {
		switch (featureID) {
		case 0:
			setAbout((String) newValue);
			return;
		case 1:
			setTitle((String) newValue);
			return;
		case 2:
			setShortTitle((String) newValue);
			return;
		case 3:
			setIconLocation((String) newValue);
			return;
		case 4:
			setSmallPreviewLocation((String) newValue);
			return;
		case 5:
			setSmallPreviewWidth((Long) newValue);
			return;
		case 6:
			setSmallPreviewHeight((Long) newValue);
			return;
		case 7:
			setSmallPreviewInitialHeight((Long) newValue);
			return;
		case 8:
			setLargePreviewLocation((String) newValue);
			return;
		case 9:
			setLargePreviewWidth((Long) newValue);
			return;
		case 10:
			setLargePreviewHeight((Long) newValue);
			return;
		case 11:
			setLargePreviewInitialHeight((Long) newValue);
			return;
		case 12:
			setError((ResolutionErrorDTO) newValue);
			return;
		}
		super.eSet(featureID, newValue);
	}

	@Override
	public void eUnset(int featureID) {
		switch (featureID) {
		case 0:
			unsetAbout();
			return;
		case 1:
			unsetTitle();
			return;
		case 2:
			unsetShortTitle();
			return;
		case 3:
			unsetIconLocation();
			return;
		case 4:
			unsetSmallPreviewLocation();
			return;
		case 5:
			unsetSmallPreviewWidth();
			return;
		case 6:
			unsetSmallPreviewHeight();
			return;
		case 7:
			unsetSmallPreviewInitialHeight();
			return;
		case 8:
			unsetLargePreviewLocation();
			return;
		case 9:
			unsetLargePreviewWidth();
			return;
		case 10:
			unsetLargePreviewHeight();
			return;
		case 11:
			unsetLargePreviewInitialHeight();
			return;
		case 12:
			unsetError();
			return;
		}
		super.eUnset(featureID);
	}

	@Override
	public boolean eIsSet(int featureID) {
		switch (featureID) {
		case 0:
			return isSetAbout();
		case 1:
			return isSetTitle();
		case 2:
			return isSetShortTitle();
		case 3:
			return isSetIconLocation();
		case 4:
			return isSetSmallPreviewLocation();
		case 5:
			return isSetSmallPreviewWidth();
		case 6:
			return isSetSmallPreviewHeight();
		case 7:
			return isSetSmallPreviewInitialHeight();
		case 8:
			return isSetLargePreviewLocation();
		case 9:
			return isSetLargePreviewWidth();
		case 10:
			return isSetLargePreviewHeight();
		case 11:
			return isSetLargePreviewInitialHeight();
		case 12:
			return isSetError();
		}
		return super.eIsSet(featureID);
	}

	@Override
	public String toString() {
		if (eIsProxy())
			return super.toString();

		// Appends each attribute in feature-ID order; the error reference is not included.
		StringBuffer result = new StringBuffer(super.toString());
		result.append(" (about: ");
		// The flag check lets an explicitly set null print as "null", while a never-set or unset
		// value prints as "<unset>".
		if ((ALL_FLAGS & ABOUT_ESETFLAG) != 0) {
			result.append(about);
		} else {
			result.append("<unset>");
		}
		result.append(", title: ");
		if ((ALL_FLAGS & TITLE_ESETFLAG) != 0) {
			result.append(title);
		} else {
			result.append("<unset>");
		}
		result.append(", shortTitle: ");
		if ((ALL_FLAGS & SHORT_TITLE_ESETFLAG) != 0) {
			result.append(shortTitle);
		} else {
			result.append("<unset>");
		}
		result.append(", iconLocation: ");
		if ((ALL_FLAGS & ICON_LOCATION_ESETFLAG) != 0) {
			result.append(iconLocation);
		} else {
			result.append("<unset>");
		}
		result.append(", smallPreviewLocation: ");
		if ((ALL_FLAGS & SMALL_PREVIEW_LOCATION_ESETFLAG) != 0) {
			result.append(smallPreviewLocation);
		} else {
			result.append("<unset>");
		}
		result.append(", smallPreviewWidth: ");
		if ((ALL_FLAGS & SMALL_PREVIEW_WIDTH_ESETFLAG) != 0) {
			// StringBuffer.append(Object) prints a null Long as "null" and otherwise the number's
			// decimal form.
			result.append(smallPreviewWidth);
		} else {
			result.append("<unset>");
		}
		result.append(", smallPreviewHeight: ");
		if ((ALL_FLAGS & SMALL_PREVIEW_HEIGHT_ESETFLAG) != 0) {
			result.append(smallPreviewHeight);
		} else {
			result.append("<unset>");
		}
		result.append(", smallPreviewInitialHeight: ");
		if ((ALL_FLAGS & SMALL_PREVIEW_INITIAL_HEIGHT_ESETFLAG) != 0) {
			result.append(smallPreviewInitialHeight);
		} else {
			result.append("<unset>");
		}
		result.append(", largePreviewLocation: ");
		if ((ALL_FLAGS & LARGE_PREVIEW_LOCATION_ESETFLAG) != 0) {
			result.append(largePreviewLocation);
		} else {
			result.append("<unset>");
		}
		result.append(", largePreviewWidth: ");
		if ((ALL_FLAGS & LARGE_PREVIEW_WIDTH_ESETFLAG) != 0) {
			result.append(largePreviewWidth);
		} else {
			result.append("<unset>");
		}
		result.append(", largePreviewHeight: ");
		if ((ALL_FLAGS & LARGE_PREVIEW_HEIGHT_ESETFLAG) != 0) {
			result.append(largePreviewHeight);
		} else {
			result.append("<unset>");
		}
		result.append(", largePreviewInitialHeight: ");
		if ((ALL_FLAGS & LARGE_PREVIEW_INITIAL_HEIGHT_ESETFLAG) != 0) {
			result.append(largePreviewInitialHeight);
		} else {
			result.append("<unset>");
		}
		// Closes the parenthesised list opened by " (about: ", giving for example "... (about: x,
		// title: <unset>, ...)".
		result.append(')');
		return result.toString();
	}
}
