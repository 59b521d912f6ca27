package com.ibm.team.dashboard.common.internal.dto.impl;

import com.ibm.team.dashboard.common.internal.dto.DtoPackage;
import com.ibm.team.dashboard.common.internal.dto.GadgetDefinitionDTO;
import com.ibm.team.dashboard.common.internal.dto.GadgetViewDTO;

import java.util.Collection;
import java.util.List;

import org.eclipse.emf.common.notify.Notification;
import org.eclipse.emf.common.util.EList;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.impl.ENotificationImpl;
import org.eclipse.emf.ecore.util.EObjectResolvingEList;
import org.eclipse.emf.ecore.util.InternalEList;

/**
 * An implementation of the model object '<em><b>Gadget Definition DTO</b></em>'.
 * <p>
 * The following features are implemented:
 * <ul>
 *   <li>{@link com.ibm.team.dashboard.common.internal.dto.impl.GadgetDefinitionDTOImpl#getUrl <em>Url</em>}</li>
 *   <li>{@link com.ibm.team.dashboard.common.internal.dto.impl.GadgetDefinitionDTOImpl#getAuthor <em>Author</em>}</li>
 *   <li>{@link com.ibm.team.dashboard.common.internal.dto.impl.GadgetDefinitionDTOImpl#getAuthorEmail <em>Author Email</em>}</li>
 *   <li>{@link com.ibm.team.dashboard.common.internal.dto.impl.GadgetDefinitionDTOImpl#getAuthorLink <em>Author Link</em>}</li>
 *   <li>{@link com.ibm.team.dashboard.common.internal.dto.impl.GadgetDefinitionDTOImpl#getAuthorPhoto <em>Author Photo</em>}</li>
 *   <li>{@link com.ibm.team.dashboard.common.internal.dto.impl.GadgetDefinitionDTOImpl#getDirectoryTitle <em>Directory Title</em>}</li>
 *   <li>{@link com.ibm.team.dashboard.common.internal.dto.impl.GadgetDefinitionDTOImpl#getScreenshot <em>Screenshot</em>}</li>
 *   <li>{@link com.ibm.team.dashboard.common.internal.dto.impl.GadgetDefinitionDTOImpl#getThumbnail <em>Thumbnail</em>}</li>
 *   <li>{@link com.ibm.team.dashboard.common.internal.dto.impl.GadgetDefinitionDTOImpl#getTitleUrl <em>Title Url</em>}</li>
 *   <li>{@link com.ibm.team.dashboard.common.internal.dto.impl.GadgetDefinitionDTOImpl#getViews <em>Views</em>}</li>
 *   <li>{@link com.ibm.team.dashboard.common.internal.dto.impl.GadgetDefinitionDTOImpl#getError <em>Error</em>}</li>
 *   <li>{@link com.ibm.team.dashboard.common.internal.dto.impl.GadgetDefinitionDTOImpl#isScrollable <em>Scrollable</em>}</li>
 * </ul>
 * </p>
 */
public class GadgetDefinitionDTOImpl extends ViewletDefinitionDTOImpl implements GadgetDefinitionDTO {
	/**
	 * The default value of the '{@link #getUrl() <em>Url</em>}' attribute.
	 * @see #getUrl()
	 */
	protected static final String URL_EDEFAULT = null;

	/**
	 * The cached value of the '{@link #getUrl() <em>Url</em>}' attribute.
	 * @see #getUrl()
	 */
	protected String url = URL_EDEFAULT;

	/**
	 * This is true if the Url attribute has been set.
	 */
	protected static final int URL_ESETFLAG = 1 << 29;

	/**
	 * The default value of the '{@link #getAuthor() <em>Author</em>}' attribute.
	 * @see #getAuthor()
	 */
	protected static final String AUTHOR_EDEFAULT = null;

	/**
	 * The cached value of the '{@link #getAuthor() <em>Author</em>}' attribute.
	 * @see #getAuthor()
	 */
	protected String author = AUTHOR_EDEFAULT;

	/**
	 * This is true if the Author attribute has been set.
	 */
	protected static final int AUTHOR_ESETFLAG = 1 << 30;

	/**
	 * The default value of the '{@link #getAuthorEmail() <em>Author Email</em>}' attribute.
	 * @see #getAuthorEmail()
	 */
	protected static final String AUTHOR_EMAIL_EDEFAULT = null;

	/**
	 * The cached value of the '{@link #getAuthorEmail() <em>Author Email</em>}' attribute.
	 * @see #getAuthorEmail()
	 */
	protected String authorEmail = AUTHOR_EMAIL_EDEFAULT;

	/**
	 * This is true if the Author Email attribute has been set.
	 */
	protected static final int AUTHOR_EMAIL_ESETFLAG = 1 << 31;

	/**
	 * The default value of the '{@link #getAuthorLink() <em>Author Link</em>}' attribute.
	 * @see #getAuthorLink()
	 */
	protected static final String AUTHOR_LINK_EDEFAULT = null;

	/**
	 * The cached value of the '{@link #getAuthorLink() <em>Author Link</em>}' attribute.
	 * @see #getAuthorLink()
	 */
	protected String authorLink = AUTHOR_LINK_EDEFAULT;

	/**
	 * Internal flags.
	 */
	protected int ALL_FLAGS1 = 0;

	/**
	 * This is true if the Author Link attribute has been set.
	 */
	protected static final int AUTHOR_LINK_ESETFLAG = 1 << 0;

	/**
	 * The default value of the '{@link #getAuthorPhoto() <em>Author Photo</em>}' attribute.
	 * @see #getAuthorPhoto()
	 */
	protected static final String AUTHOR_PHOTO_EDEFAULT = null;

	/**
	 * The cached value of the '{@link #getAuthorPhoto() <em>Author Photo</em>}' attribute.
	 * @see #getAuthorPhoto()
	 */
	protected String authorPhoto = AUTHOR_PHOTO_EDEFAULT;

	/**
	 * This is true if the Author Photo attribute has been set.
	 */
	protected static final int AUTHOR_PHOTO_ESETFLAG = 1 << 1;

	/**
	 * The default value of the '{@link #getDirectoryTitle() <em>Directory Title</em>}' attribute.
	 * @see #getDirectoryTitle()
	 */
	protected static final String DIRECTORY_TITLE_EDEFAULT = null;

	/**
	 * The cached value of the '{@link #getDirectoryTitle() <em>Directory Title</em>}' attribute.
	 * @see #getDirectoryTitle()
	 */
	protected String directoryTitle = DIRECTORY_TITLE_EDEFAULT;

	/**
	 * This is true if the Directory Title attribute has been set.
	 */
	protected static final int DIRECTORY_TITLE_ESETFLAG = 1 << 2;

	/**
	 * The default value of the '{@link #getScreenshot() <em>Screenshot</em>}' attribute.
	 * @see #getScreenshot()
	 */
	protected static final String SCREENSHOT_EDEFAULT = null;

	/**
	 * The cached value of the '{@link #getScreenshot() <em>Screenshot</em>}' attribute.
	 * @see #getScreenshot()
	 */
	protected String screenshot = SCREENSHOT_EDEFAULT;

	/**
	 * This is true if the Screenshot attribute has been set.
	 */
	protected static final int SCREENSHOT_ESETFLAG = 1 << 3;

	/**
	 * The default value of the '{@link #getThumbnail() <em>Thumbnail</em>}' attribute.
	 * @see #getThumbnail()
	 */
	protected static final String THUMBNAIL_EDEFAULT = null;

	/**
	 * The cached value of the '{@link #getThumbnail() <em>Thumbnail</em>}' attribute.
	 * @see #getThumbnail()
	 */
	protected String thumbnail = THUMBNAIL_EDEFAULT;

	/**
	 * This is true if the Thumbnail attribute has been set.
	 */
	protected static final int THUMBNAIL_ESETFLAG = 1 << 4;

	/**
	 * The default value of the '{@link #getTitleUrl() <em>Title Url</em>}' attribute.
	 * @see #getTitleUrl()
	 */
	protected static final String TITLE_URL_EDEFAULT = null;

	/**
	 * The cached value of the '{@link #getTitleUrl() <em>Title Url</em>}' attribute.
	 * @see #getTitleUrl()
	 */
	protected String titleUrl = TITLE_URL_EDEFAULT;

	/**
	 * This is true if the Title Url attribute has been set.
	 */
	protected static final int TITLE_URL_ESETFLAG = 1 << 5;

	/**
	 * The cached value of the '{@link #getViews() <em>Views</em>}' reference list.
	 * @see #getViews()
	 */
	protected EList views;

	/**
	 * The default value of the '{@link #getError() <em>Error</em>}' attribute.
	 * @see #getError()
	 */
	protected static final String ERROR_EDEFAULT = null;

	/**
	 * The cached value of the '{@link #getError() <em>Error</em>}' attribute.
	 * @see #getError()
	 */
	protected String error = ERROR_EDEFAULT;

	/**
	 * This is true if the Error attribute has been set.
	 */
	protected static final int ERROR_ESETFLAG = 1 << 6;

	/**
	 * The default value of the '{@link #isScrollable() <em>Scrollable</em>}' attribute.
	 * @see #isScrollable()
	 */
	protected static final boolean SCROLLABLE_EDEFAULT = false;

	/**
	 * The flag holding the value of the Scrollable attribute.
	 */
	protected static final int SCROLLABLE_EFLAG = 1 << 7;

	/**
	 * This is true if the Scrollable attribute has been set.
	 */
	protected static final int SCROLLABLE_ESETFLAG = 1 << 8;

	/**
	 * The constructor is protected, so only subclasses and code in this package can create
	 * instances directly.
	 */
	protected GadgetDefinitionDTOImpl() {
		super();
	}

	/**
	 * The feature IDs 20 to 31 used below are meant to match this EClass's feature numbering; if
	 * the model's feature order changes, every hard-coded ID in this class must be changed with
	 * it.
	 */
	@Override
	protected EClass eStaticClass() {
		return DtoPackage.Literals.GADGET_DEFINITION_DTO;
	}

	@Override
	public String getUrl() {
		return url;
	}

	/**
	 * Null is a legal value here: setUrl(null) still marks the attribute as set, so isSetUrl()
	 * then returns true even though getUrl() returns the same null as the default. No equality
	 * check is made, so listeners are notified even when the value does not change. The same holds
	 * for every String setter in this class.
	 */
	@Override
	public void setUrl(String newUrl) {
		String oldUrl = url;
		url = newUrl;
		// Url, Author and Author Email keep their set-flags in bits 29 to 31 of the inherited
		// ALL_FLAGS word; the other flags live in ALL_FLAGS1. Bit 31 makes the mask negative,
		// which is harmless because every test only compares the masked value against zero. The
		// old set-state is read before the flag is raised, so the notification can report whether
		// this call changed the attribute from unset to set.
		boolean oldUrlESet = (ALL_FLAGS & URL_ESETFLAG) != 0;
		ALL_FLAGS |= URL_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, 20, oldUrl, url, !oldUrlESet));
	}

	@Override
	public void unsetUrl() {
		String oldUrl = url;
		// The set-state must be captured before the flag is cleared; the notification's last
		// argument then tells listeners whether the attribute was set before this call. Calling
		// unset twice is allowed, and the second call reports no set-state change.
		boolean oldUrlESet = (ALL_FLAGS & URL_ESETFLAG) != 0;
		url = URL_EDEFAULT;
		ALL_FLAGS &= ~URL_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.UNSET, 20, oldUrl, URL_EDEFAULT, oldUrlESet));
	}

	@Override
	public boolean isSetUrl() {
		return (ALL_FLAGS&URL_ESETFLAG) != 0;
	}

	@Override
	public String getAuthor() {
		return author;
	}

	@Override
	public void setAuthor(String newAuthor) {
		String oldAuthor = author;
		author = newAuthor;
		boolean oldAuthorESet = (ALL_FLAGS & AUTHOR_ESETFLAG) != 0;
		ALL_FLAGS |= AUTHOR_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, 21, oldAuthor, author, !oldAuthorESet));
	}

	@Override
	public void unsetAuthor() {
		String oldAuthor = author;
		boolean oldAuthorESet = (ALL_FLAGS & AUTHOR_ESETFLAG) != 0;
		author = AUTHOR_EDEFAULT;
		ALL_FLAGS &= ~AUTHOR_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.UNSET, 21, oldAuthor, AUTHOR_EDEFAULT, oldAuthorESet));
	}

	@Override
	public boolean isSetAuthor() {
		return (ALL_FLAGS&AUTHOR_ESETFLAG) != 0;
	}

	@Override
	public String getAuthorEmail() {
		return authorEmail;
	}

	@Override
	public void setAuthorEmail(String newAuthorEmail) {
		String oldAuthorEmail = authorEmail;
		authorEmail = newAuthorEmail;
		boolean oldAuthorEmailESet = (ALL_FLAGS & AUTHOR_EMAIL_ESETFLAG) != 0;
		ALL_FLAGS |= AUTHOR_EMAIL_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, 22, oldAuthorEmail, authorEmail, !oldAuthorEmailESet));
	}

	@Override
	public void unsetAuthorEmail() {
		String oldAuthorEmail = authorEmail;
		boolean oldAuthorEmailESet = (ALL_FLAGS & AUTHOR_EMAIL_ESETFLAG) != 0;
		authorEmail = AUTHOR_EMAIL_EDEFAULT;
		ALL_FLAGS &= ~AUTHOR_EMAIL_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.UNSET, 22, oldAuthorEmail, AUTHOR_EMAIL_EDEFAULT, oldAuthorEmailESet));
	}

	@Override
	public boolean isSetAuthorEmail() {
		return (ALL_FLAGS&AUTHOR_EMAIL_ESETFLAG) != 0;
	}

	@Override
	public String getAuthorLink() {
		return authorLink;
	}

	@Override
	public void setAuthorLink(String newAuthorLink) {
		String oldAuthorLink = authorLink;
		authorLink = newAuthorLink;
		// From Author Link onward the set-flags are kept in ALL_FLAGS1, not ALL_FLAGS. Each flag
		// must be read and written in the same word in the setter, unset, isSet and toString, or
		// the set-state will be lost.
		boolean oldAuthorLinkESet = (ALL_FLAGS1 & AUTHOR_LINK_ESETFLAG) != 0;
		ALL_FLAGS1 |= AUTHOR_LINK_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, 23, oldAuthorLink, authorLink, !oldAuthorLinkESet));
	}

	@Override
	public void unsetAuthorLink() {
		String oldAuthorLink = authorLink;
		boolean oldAuthorLinkESet = (ALL_FLAGS1 & AUTHOR_LINK_ESETFLAG) != 0;
		authorLink = AUTHOR_LINK_EDEFAULT;
		ALL_FLAGS1 &= ~AUTHOR_LINK_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.UNSET, 23, oldAuthorLink, AUTHOR_LINK_EDEFAULT, oldAuthorLinkESet));
	}

	@Override
	public boolean isSetAuthorLink() {
		return (ALL_FLAGS1&AUTHOR_LINK_ESETFLAG) != 0;
	}

	@Override
	public String getAuthorPhoto() {
		return authorPhoto;
	}

	@Override
	public void setAuthorPhoto(String newAuthorPhoto) {
		String oldAuthorPhoto = authorPhoto;
		authorPhoto = newAuthorPhoto;
		boolean oldAuthorPhotoESet = (ALL_FLAGS1 & AUTHOR_PHOTO_ESETFLAG) != 0;
		ALL_FLAGS1 |= AUTHOR_PHOTO_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, 24, oldAuthorPhoto, authorPhoto, !oldAuthorPhotoESet));
	}

	@Override
	public void unsetAuthorPhoto() {
		String oldAuthorPhoto = authorPhoto;
		boolean oldAuthorPhotoESet = (ALL_FLAGS1 & AUTHOR_PHOTO_ESETFLAG) != 0;
		authorPhoto = AUTHOR_PHOTO_EDEFAULT;
		ALL_FLAGS1 &= ~AUTHOR_PHOTO_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.UNSET, 24, oldAuthorPhoto, AUTHOR_PHOTO_EDEFAULT, oldAuthorPhotoESet));
	}

	@Override
	public boolean isSetAuthorPhoto() {
		return (ALL_FLAGS1&AUTHOR_PHOTO_ESETFLAG) != 0;
	}

	@Override
	public String getDirectoryTitle() {
		return directoryTitle;
	}

	@Override
	public void setDirectoryTitle(String newDirectoryTitle) {
		String oldDirectoryTitle = directoryTitle;
		directoryTitle = newDirectoryTitle;
		boolean oldDirectoryTitleESet = (ALL_FLAGS1 & DIRECTORY_TITLE_ESETFLAG) != 0;
		ALL_FLAGS1 |= DIRECTORY_TITLE_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, 25, oldDirectoryTitle, directoryTitle, !oldDirectoryTitleESet));
	}

	@Override
	public void unsetDirectoryTitle() {
		String oldDirectoryTitle = directoryTitle;
		boolean oldDirectoryTitleESet = (ALL_FLAGS1 & DIRECTORY_TITLE_ESETFLAG) != 0;
		directoryTitle = DIRECTORY_TITLE_EDEFAULT;
		ALL_FLAGS1 &= ~DIRECTORY_TITLE_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.UNSET, 25, oldDirectoryTitle, DIRECTORY_TITLE_EDEFAULT, oldDirectoryTitleESet));
	}

	@Override
	public boolean isSetDirectoryTitle() {
		return (ALL_FLAGS1&DIRECTORY_TITLE_ESETFLAG) != 0;
	}

	@Override
	public String getScreenshot() {
		return screenshot;
	}

	@Override
	public void setScreenshot(String newScreenshot) {
		String oldScreenshot = screenshot;
		screenshot = newScreenshot;
		boolean oldScreenshotESet = (ALL_FLAGS1 & SCREENSHOT_ESETFLAG) != 0;
		ALL_FLAGS1 |= SCREENSHOT_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, 26, oldScreenshot, screenshot, !oldScreenshotESet));
	}

	@Override
	public void unsetScreenshot() {
		String oldScreenshot = screenshot;
		boolean oldScreenshotESet = (ALL_FLAGS1 & SCREENSHOT_ESETFLAG) != 0;
		screenshot = SCREENSHOT_EDEFAULT;
		ALL_FLAGS1 &= ~SCREENSHOT_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.UNSET, 26, oldScreenshot, SCREENSHOT_EDEFAULT, oldScreenshotESet));
	}

	@Override
	public boolean isSetScreenshot() {
		return (ALL_FLAGS1&SCREENSHOT_ESETFLAG) != 0;
	}

	@Override
	public String getThumbnail() {
		return thumbnail;
	}

	@Override
	public void setThumbnail(String newThumbnail) {
		String oldThumbnail = thumbnail;
		thumbnail = newThumbnail;
		boolean oldThumbnailESet = (ALL_FLAGS1 & THUMBNAIL_ESETFLAG) != 0;
		ALL_FLAGS1 |= THUMBNAIL_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, 27, oldThumbnail, thumbnail, !oldThumbnailESet));
	}

	@Override
	public void unsetThumbnail() {
		String oldThumbnail = thumbnail;
		boolean oldThumbnailESet = (ALL_FLAGS1 & THUMBNAIL_ESETFLAG) != 0;
		thumbnail = THUMBNAIL_EDEFAULT;
		ALL_FLAGS1 &= ~THUMBNAIL_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.UNSET, 27, oldThumbnail, THUMBNAIL_EDEFAULT, oldThumbnailESet));
	}

	@Override
	public boolean isSetThumbnail() {
		return (ALL_FLAGS1&THUMBNAIL_ESETFLAG) != 0;
	}

	@Override
	public String getTitleUrl() {
		return titleUrl;
	}

	@Override
	public void setTitleUrl(String newTitleUrl) {
		String oldTitleUrl = titleUrl;
		titleUrl = newTitleUrl;
		boolean oldTitleUrlESet = (ALL_FLAGS1 & TITLE_URL_ESETFLAG) != 0;
		ALL_FLAGS1 |= TITLE_URL_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, 28, oldTitleUrl, titleUrl, !oldTitleUrlESet));
	}

	@Override
	public void unsetTitleUrl() {
		String oldTitleUrl = titleUrl;
		boolean oldTitleUrlESet = (ALL_FLAGS1 & TITLE_URL_ESETFLAG) != 0;
		titleUrl = TITLE_URL_EDEFAULT;
		ALL_FLAGS1 &= ~TITLE_URL_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.UNSET, 28, oldTitleUrl, TITLE_URL_EDEFAULT, oldTitleUrlESet));
	}

	@Override
	public boolean isSetTitleUrl() {
		return (ALL_FLAGS1&TITLE_URL_ESETFLAG) != 0;
	}

	/**
	 * The list is created on first access, so a fresh object holds no list at all. It is
	 * unsettable, so its set-state can be tracked apart from whether it is empty. It holds
	 * GadgetViewDTO references that it does not contain, and it resolves proxies on access.
	 */
	@Override
	public List getViews() {
		if (views == null) {
			views = new EObjectResolvingEList.Unsettable(GadgetViewDTO.class, this, 29);
		}
		return views;
	}

	@Override
	public void unsetViews() {
		// If the list was never created there is nothing to unset, so nothing happens and no
		// notification is sent.
		if (views != null) ((InternalEList.Unsettable)views).unset();
	}

	@Override
	public boolean isSetViews() {
		// When the list has never been created, this reports false without creating it.
		return views != null && ((InternalEList.Unsettable)views).isSet();
	}

	@Override
	public String getError() {
		return error;
	}

	@Override
	public void setError(String newError) {
		String oldError = error;
		error = newError;
		boolean oldErrorESet = (ALL_FLAGS1 & ERROR_ESETFLAG) != 0;
		ALL_FLAGS1 |= ERROR_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, 30, oldError, error, !oldErrorESet));
	}

	@Override
	public void unsetError() {
		String oldError = error;
		boolean oldErrorESet = (ALL_FLAGS1 & ERROR_ESETFLAG) != 0;
		error = ERROR_EDEFAULT;
		ALL_FLAGS1 &= ~ERROR_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.UNSET, 30, oldError, ERROR_EDEFAULT, oldErrorESet));
	}

	@Override
	public boolean isSetError() {
		return (ALL_FLAGS1&ERROR_ESETFLAG) != 0;
	}

	/**
	 * Scrollable has no field of its own: its value is the SCROLLABLE_EFLAG bit of ALL_FLAGS1, and
	 * its set-state is a separate bit, SCROLLABLE_ESETFLAG.
	 */
	@Override
	public boolean isScrollable() {
		return (ALL_FLAGS1&SCROLLABLE_EFLAG) != 0;
	}

	@Override
	public void setScrollable(boolean newScrollable) {
		// The old value must be read from the bit before the bit is overwritten on the next line.
		boolean oldScrollable = (ALL_FLAGS1&SCROLLABLE_EFLAG) != 0;
		if (newScrollable) ALL_FLAGS1 |= SCROLLABLE_EFLAG; else ALL_FLAGS1 &= ~SCROLLABLE_EFLAG;
		// The value bit and the set bit are independent: setScrollable(false) clears the value bit
		// but still marks the attribute as set.
		boolean oldScrollableESet = (ALL_FLAGS1 & SCROLLABLE_ESETFLAG) != 0;
		ALL_FLAGS1 |= SCROLLABLE_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, 31, oldScrollable, newScrollable, !oldScrollableESet));
	}

	@Override
	public void unsetScrollable() {
		boolean oldScrollable = (ALL_FLAGS1&SCROLLABLE_EFLAG) != 0;
		boolean oldScrollableESet = (ALL_FLAGS1 & SCROLLABLE_ESETFLAG) != 0;
		// Clearing the value bit makes isScrollable() return SCROLLABLE_EDEFAULT, which is false,
		// after an unset.
		ALL_FLAGS1 &= ~SCROLLABLE_EFLAG;
		ALL_FLAGS1 &= ~SCROLLABLE_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.UNSET, 31, oldScrollable, SCROLLABLE_EDEFAULT, oldScrollableESet));
	}

	@Override
	public boolean isSetScrollable() {
		return (ALL_FLAGS1&SCROLLABLE_ESETFLAG) != 0;
	}

	// Feature IDs 20 to 31 are the features declared by this class; others go to the superclass.
	@Override
	public Object eGet(int featureID, boolean resolve, boolean coreType) {
		switch (featureID) {
			case 20:
				return getUrl();
			case 21:
				return getAuthor();
			case 22:
				return getAuthorEmail();
			case 23:
				return getAuthorLink();
			case 24:
				return getAuthorPhoto();
			case 25:
				return getDirectoryTitle();
			case 26:
				return getScreenshot();
			case 27:
				return getThumbnail();
			case 28:
				return getTitleUrl();
			case 29:
				return getViews();
			case 30:
				return getError();
			case 31:
				// The flag bit is returned as a boxed Boolean, because the reflective interface
				// returns Object.
				return isScrollable() ? Boolean.TRUE : Boolean.FALSE;
		}
		return super.eGet(featureID, resolve, coreType);
	}

	@Override
	public void eSet(int featureID, Object newValue) {
		switch (featureID) {
			case 20:
				setUrl((String)newValue);
				return;
			case 21:
				setAuthor((String)newValue);
				return;
			case 22:
				setAuthorEmail((String)newValue);
				return;
			case 23:
				setAuthorLink((String)newValue);
				return;
			case 24:
				setAuthorPhoto((String)newValue);
				return;
			case 25:
				setDirectoryTitle((String)newValue);
				return;
			case 26:
				setScreenshot((String)newValue);
				return;
			case 27:
				setThumbnail((String)newValue);
				return;
			case 28:
				setTitleUrl((String)newValue);
				return;
			// The views list is replaced as a whole: it is cleared first, then the new contents
			// are added. newValue must be a Collection of GadgetViewDTO; a null newValue makes
			// addAll throw after the list has already been emptied.
			case 29:
				getViews().clear();
				getViews().addAll((Collection)newValue);
				return;
			case 30:
				setError((String)newValue);
				return;
			case 31:
				// The cast is auto-unboxed, so newValue must be a non-null Boolean; null throws a
				// NullPointerException, and any other type throws a ClassCastException. The String
				// cases above accept null, but any non-String value throws a ClassCastException.
				setScrollable((Boolean)newValue);
				return;
		}
		// IDs outside 20 to 31 are delegated to the superclass. The same split applies in eGet,
		// eUnset and eIsSet, and all four switches must list the same IDs.
		super.eSet(featureID, newValue);
	}

	@Override
	public void eUnset(int featureID) {
		switch (featureID) {
			case 20:
				unsetUrl();
				return;
			case 21:
				unsetAuthor();
				return;
			case 22:
				unsetAuthorEmail();
				return;
			case 23:
				unsetAuthorLink();
				return;
			case 24:
				unsetAuthorPhoto();
				return;
			case 25:
				unsetDirectoryTitle();
				return;
			case 26:
				unsetScreenshot();
				return;
			case 27:
				unsetThumbnail();
				return;
			case 28:
				unsetTitleUrl();
				return;
			case 29:
				unsetViews();
				return;
			case 30:
				unsetError();
				return;
			case 31:
				unsetScrollable();
				return;
		}
		// Unsetting restores the default and clears the set-flag. For views it clears the list's
		// own set-state instead.
		super.eUnset(featureID);
	}

	@Override
	public boolean eIsSet(int featureID) {
		switch (featureID) {
			case 20:
				return isSetUrl();
			case 21:
				return isSetAuthor();
			case 22:
				return isSetAuthorEmail();
			case 23:
				return isSetAuthorLink();
			case 24:
				return isSetAuthorPhoto();
			case 25:
				return isSetDirectoryTitle();
			case 26:
				return isSetScreenshot();
			case 27:
				return isSetThumbnail();
			case 28:
				return isSetTitleUrl();
			case 29:
				return isSetViews();
			case 30:
				return isSetError();
			case 31:
				return isSetScrollable();
		}
		return super.eIsSet(featureID);
	}

	@Override
	public String toString() {
		// For a proxy, only the superclass text is returned, and the attribute values are left
		// out.
		if (eIsProxy()) return super.toString();

		StringBuffer result = new StringBuffer(super.toString());
		result.append(" (url: ");
		// Unset attributes print as "<unset>" rather than their default value, so an attribute
		// that was explicitly set to null prints "null" and can be told apart from one that was
		// never set.
		if ((ALL_FLAGS & URL_ESETFLAG) != 0) result.append(url); else result.append("<unset>");
		result.append(", author: ");
		if ((ALL_FLAGS & AUTHOR_ESETFLAG) != 0) result.append(author); else result.append("<unset>");
		result.append(", authorEmail: ");
		if ((ALL_FLAGS & AUTHOR_EMAIL_ESETFLAG) != 0) result.append(authorEmail); else result.append("<unset>");
		result.append(", authorLink: ");
		if ((ALL_FLAGS1 & AUTHOR_LINK_ESETFLAG) != 0) result.append(authorLink); else result.append("<unset>");
		result.append(", authorPhoto: ");
		if ((ALL_FLAGS1 & AUTHOR_PHOTO_ESETFLAG) != 0) result.append(authorPhoto); else result.append("<unset>");
		result.append(", directoryTitle: ");
		if ((ALL_FLAGS1 & DIRECTORY_TITLE_ESETFLAG) != 0) result.append(directoryTitle); else result.append("<unset>");
		result.append(", screenshot: ");
		if ((ALL_FLAGS1 & SCREENSHOT_ESETFLAG) != 0) result.append(screenshot); else result.append("<unset>");
		result.append(", thumbnail: ");
		if ((ALL_FLAGS1 & THUMBNAIL_ESETFLAG) != 0) result.append(thumbnail); else result.append("<unset>");
		result.append(", titleUrl: ");
		if ((ALL_FLAGS1 & TITLE_URL_ESETFLAG) != 0) result.append(titleUrl); else result.append("<unset>");
		result.append(", error: ");
		if ((ALL_FLAGS1 & ERROR_ESETFLAG) != 0) result.append(error); else result.append("<unset>");
		result.append(", scrollable: ");
		// The set bit decides whether anything is printed; the value itself comes from the
		// separate SCROLLABLE_EFLAG bit, printed as true or false.
		if ((ALL_FLAGS1 & SCROLLABLE_ESETFLAG) != 0) result.append((ALL_FLAGS1&SCROLLABLE_EFLAG) != 0); else result.append("<unset>");
		result.append(')');
		return result.toString();
	}

} //GadgetDefinitionDTOImpl
