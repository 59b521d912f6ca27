package com.ibm.team.dashboard.common.internal.dto.impl;

import com.ibm.team.dashboard.common.internal.dto.DtoPackage;
import com.ibm.team.dashboard.common.internal.dto.IWidgetDefinitionDTO;
import com.ibm.team.dashboard.common.internal.dto.IWidgetModeDTO;

import java.util.Collection;
import java.util.List;

import org.eclipse.emf.common.notify.Notification;
import org.eclipse.emf.common.util.EList;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.impl.ENotificationImpl;
import org.eclipse.emf.ecore.util.EObjectResolvingEList;
import org.eclipse.emf.ecore.util.InternalEList;

/**
 * <!-- begin-user-doc --> An implementation of the model object
 * '<em><b>IWidget Definition DTO</b></em>'. <!-- end-user-doc -->
 * <p>
 * The following features are implemented:
 * <ul>
 *   <li>{@link com.ibm.team.dashboard.common.internal.dto.impl.IWidgetDefinitionDTOImpl#getUrl <em>Url</em>}</li>
 *   <li>{@link com.ibm.team.dashboard.common.internal.dto.impl.IWidgetDefinitionDTOImpl#getAuthor <em>Author</em>}</li>
 *   <li>{@link com.ibm.team.dashboard.common.internal.dto.impl.IWidgetDefinitionDTOImpl#getAuthorEmail <em>Author Email</em>}</li>
 *   <li>{@link com.ibm.team.dashboard.common.internal.dto.impl.IWidgetDefinitionDTOImpl#getAuthorLink <em>Author Link</em>}</li>
 *   <li>{@link com.ibm.team.dashboard.common.internal.dto.impl.IWidgetDefinitionDTOImpl#getAuthorPhoto <em>Author Photo</em>}</li>
 *   <li>{@link com.ibm.team.dashboard.common.internal.dto.impl.IWidgetDefinitionDTOImpl#getDirectoryTitle <em>Directory Title</em>}</li>
 *   <li>{@link com.ibm.team.dashboard.common.internal.dto.impl.IWidgetDefinitionDTOImpl#getScreenshot <em>Screenshot</em>}</li>
 *   <li>{@link com.ibm.team.dashboard.common.internal.dto.impl.IWidgetDefinitionDTOImpl#getThumbnail <em>Thumbnail</em>}</li>
 *   <li>{@link com.ibm.team.dashboard.common.internal.dto.impl.IWidgetDefinitionDTOImpl#getTitleUrl <em>Title Url</em>}</li>
 *   <li>{@link com.ibm.team.dashboard.common.internal.dto.impl.IWidgetDefinitionDTOImpl#getHeight <em>Height</em>}</li>
 *   <li>{@link com.ibm.team.dashboard.common.internal.dto.impl.IWidgetDefinitionDTOImpl#getSupportedModes <em>Supported Modes</em>}</li>
 *   <li>{@link com.ibm.team.dashboard.common.internal.dto.impl.IWidgetDefinitionDTOImpl#getError <em>Error</em>}</li>
 *   <li>{@link com.ibm.team.dashboard.common.internal.dto.impl.IWidgetDefinitionDTOImpl#getMode <em>Mode</em>}</li>
 * </ul>
 * </p>
 * 
 * @generated
 */
public class IWidgetDefinitionDTOImpl extends ViewletDefinitionDTOImpl
		implements IWidgetDefinitionDTO {
	/**
	 * The default value of the '{@link #getUrl() <em>Url</em>}' attribute.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * 
	 * @see #getUrl()
	 * @generated
	 * @ordered
	 */
	protected static final String URL_EDEFAULT = null;

	/**
	 * The cached value of the '{@link #getUrl() <em>Url</em>}' attribute.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * 
	 * @see #getUrl()
	 * @generated
	 * @ordered
	 */
	protected String url = URL_EDEFAULT;
	/**
	 * This is true if the Url attribute has been set. <!--
	 * begin-user-doc --> <!-- end-user-doc -->
	 * 
	 * @generated
	 * @ordered
	 */
	protected static final int URL_ESETFLAG = 1 << 29;

	/**
	 * The default value of the '{@link #getAuthor() <em>Author</em>}'
	 * attribute. <!-- begin-user-doc --> <!-- end-user-doc -->
	 * 
	 * @see #getAuthor()
	 * @generated
	 * @ordered
	 */
	protected static final String AUTHOR_EDEFAULT = null;

	/**
	 * The cached value of the '{@link #getAuthor() <em>Author</em>}'
	 * attribute. <!-- begin-user-doc --> <!-- end-user-doc -->
	 * 
	 * @see #getAuthor()
	 * @generated
	 * @ordered
	 */
	protected String author = AUTHOR_EDEFAULT;
	/**
	 * This is true if the Author attribute has been set. <!--
	 * begin-user-doc --> <!-- end-user-doc -->
	 * 
	 * @generated
	 * @ordered
	 */
	protected static final int AUTHOR_ESETFLAG = 1 << 30;

	/**
	 * The default value of the '{@link #getAuthorEmail() <em>Author Email</em>}'
	 * attribute. <!-- begin-user-doc --> <!-- end-user-doc -->
	 * 
	 * @see #getAuthorEmail()
	 * @generated
	 * @ordered
	 */
	protected static final String AUTHOR_EMAIL_EDEFAULT = null;

	/**
	 * The cached value of the '{@link #getAuthorEmail() <em>Author Email</em>}'
	 * attribute. <!-- begin-user-doc --> <!-- end-user-doc -->
	 * 
	 * @see #getAuthorEmail()
	 * @generated
	 * @ordered
	 */
	protected String authorEmail = AUTHOR_EMAIL_EDEFAULT;
	/**
	 * This is true if the Author Email attribute has been set. <!--
	 * begin-user-doc --> <!-- end-user-doc -->
	 * 
	 * @generated
	 * @ordered
	 */
	protected static final int AUTHOR_EMAIL_ESETFLAG = 1 << 31;

	/**
	 * The default value of the '{@link #getAuthorLink() <em>Author Link</em>}'
	 * attribute. <!-- begin-user-doc --> <!-- end-user-doc -->
	 * 
	 * @see #getAuthorLink()
	 * @generated
	 * @ordered
	 */
	protected static final String AUTHOR_LINK_EDEFAULT = null;

	/**
	 * The cached value of the '{@link #getAuthorLink() <em>Author Link</em>}'
	 * attribute. <!-- begin-user-doc --> <!-- end-user-doc -->
	 * 
	 * @see #getAuthorLink()
	 * @generated
	 * @ordered
	 */
	protected String authorLink = AUTHOR_LINK_EDEFAULT;

	/**
	 * A set of bit flags recording which attributes have been set.
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * 
	 * @generated
	 * @ordered
	 */
	protected int ALL_FLAGS1 = 0;
	/**
	 * This is true if the Author Link attribute has been set. <!--
	 * begin-user-doc --> <!-- end-user-doc -->
	 * 
	 * @generated
	 * @ordered
	 */
	protected static final int AUTHOR_LINK_ESETFLAG = 1 << 0;

	/**
	 * The default value of the '{@link #getAuthorPhoto() <em>Author Photo</em>}'
	 * attribute. <!-- begin-user-doc --> <!-- end-user-doc -->
	 * 
	 * @see #getAuthorPhoto()
	 * @generated
	 * @ordered
	 */
	protected static final String AUTHOR_PHOTO_EDEFAULT = null;

	/**
	 * The cached value of the '{@link #getAuthorPhoto() <em>Author Photo</em>}'
	 * attribute. <!-- begin-user-doc --> <!-- end-user-doc -->
	 * 
	 * @see #getAuthorPhoto()
	 * @generated
	 * @ordered
	 */
	protected String authorPhoto = AUTHOR_PHOTO_EDEFAULT;
	/**
	 * This is true if the Author Photo attribute has been set. <!--
	 * begin-user-doc --> <!-- end-user-doc -->
	 * 
	 * @generated
	 * @ordered
	 */
	protected static final int AUTHOR_PHOTO_ESETFLAG = 1 << 1;

	/**
	 * The default value of the '{@link #getDirectoryTitle() <em>Directory Title</em>}'
	 * attribute. <!-- begin-user-doc --> <!-- end-user-doc -->
	 * 
	 * @see #getDirectoryTitle()
	 * @generated
	 * @ordered
	 */
	protected static final String DIRECTORY_TITLE_EDEFAULT = null;

	/**
	 * The cached value of the '{@link #getDirectoryTitle() <em>Directory Title</em>}'
	 * attribute. <!-- begin-user-doc --> <!-- end-user-doc -->
	 * 
	 * @see #getDirectoryTitle()
	 * @generated
	 * @ordered
	 */
	protected String directoryTitle = DIRECTORY_TITLE_EDEFAULT;
	/**
	 * This is true if the Directory Title attribute has been set. <!--
	 * begin-user-doc --> <!-- end-user-doc -->
	 * 
	 * @generated
	 * @ordered
	 */
	protected static final int DIRECTORY_TITLE_ESETFLAG = 1 << 2;

	/**
	 * The default value of the '{@link #getScreenshot() <em>Screenshot</em>}'
	 * attribute. <!-- begin-user-doc --> <!-- end-user-doc -->
	 * 
	 * @see #getScreenshot()
	 * @generated
	 * @ordered
	 */
	protected static final String SCREENSHOT_EDEFAULT = null;

	/**
	 * The cached value of the '{@link #getScreenshot() <em>Screenshot</em>}'
	 * attribute. <!-- begin-user-doc --> <!-- end-user-doc -->
	 * 
	 * @see #getScreenshot()
	 * @generated
	 * @ordered
	 */
	protected String screenshot = SCREENSHOT_EDEFAULT;
	/**
	 * This is true if the Screenshot attribute has been set. <!--
	 * begin-user-doc --> <!-- end-user-doc -->
	 * 
	 * @generated
	 * @ordered
	 */
	protected static final int SCREENSHOT_ESETFLAG = 1 << 3;

	/**
	 * The default value of the '{@link #getThumbnail() <em>Thumbnail</em>}'
	 * attribute. <!-- begin-user-doc --> <!-- end-user-doc -->
	 * 
	 * @see #getThumbnail()
	 * @generated
	 * @ordered
	 */
	protected static final String THUMBNAIL_EDEFAULT = null;

	/**
	 * The cached value of the '{@link #getThumbnail() <em>Thumbnail</em>}'
	 * attribute. <!-- begin-user-doc --> <!-- end-user-doc -->
	 * 
	 * @see #getThumbnail()
	 * @generated
	 * @ordered
	 */
	protected String thumbnail = THUMBNAIL_EDEFAULT;
	/**
	 * This is true if the Thumbnail attribute has been set. <!--
	 * begin-user-doc --> <!-- end-user-doc -->
	 * 
	 * @generated
	 * @ordered
	 */
	protected static final int THUMBNAIL_ESETFLAG = 1 << 4;

	/**
	 * The default value of the '{@link #getTitleUrl() <em>Title Url</em>}'
	 * attribute. <!-- begin-user-doc --> <!-- end-user-doc -->
	 * 
	 * @see #getTitleUrl()
	 * @generated
	 * @ordered
	 */
	protected static final String TITLE_URL_EDEFAULT = null;

	/**
	 * The cached value of the '{@link #getTitleUrl() <em>Title Url</em>}'
	 * attribute. <!-- begin-user-doc --> <!-- end-user-doc -->
	 * 
	 * @see #getTitleUrl()
	 * @generated
	 * @ordered
	 */
	protected String titleUrl = TITLE_URL_EDEFAULT;
	/**
	 * This is true if the Title Url attribute has been set. <!--
	 * begin-user-doc --> <!-- end-user-doc -->
	 * 
	 * @generated
	 * @ordered
	 */
	protected static final int TITLE_URL_ESETFLAG = 1 << 5;

	/**
	 * The default value of the '{@link #getHeight() <em>Height</em>}'
	 * attribute. <!-- begin-user-doc --> <!-- end-user-doc -->
	 * 
	 * @see #getHeight()
	 * @generated
	 * @ordered
	 */
	protected static final long HEIGHT_EDEFAULT = 0L;

	/**
	 * The cached value of the '{@link #getHeight() <em>Height</em>}' attribute.
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * 
	 * @see #getHeight()
	 * @generated
	 * @ordered
	 */
	protected long height = HEIGHT_EDEFAULT;
	/**
	 * This is true if the Height attribute has been set. <!--
	 * begin-user-doc --> <!-- end-user-doc -->
	 * 
	 * @generated
	 * @ordered
	 */
	protected static final int HEIGHT_ESETFLAG = 1 << 6;

	/**
	 * The cached value of the '{@link #getSupportedModes() <em>Supported Modes
	 * </em>}' reference list. <!-- begin-user-doc --> <!-- end-user-doc -->
	 * 
	 * @see #getSupportedModes()
	 * @generated
	 * @ordered
	 */
	protected EList supportedModes;

	/**
	 * The default value of the '{@link #getError() <em>Error</em>}' attribute.
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * 
	 * @see #getError()
	 * @generated
	 * @ordered
	 */
	protected static final String ERROR_EDEFAULT = null;

	/**
	 * The cached value of the '{@link #getError() <em>Error</em>}' attribute.
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * 
	 * @see #getError()
	 * @generated
	 * @ordered
	 */
	protected String error = ERROR_EDEFAULT;
	/**
	 * This is true if the Error attribute has been set. <!--
	 * begin-user-doc --> <!-- end-user-doc -->
	 * 
	 * @generated
	 * @ordered
	 */
	protected static final int ERROR_ESETFLAG = 1 << 7;

	/**
	 * The default value of the '{@link #getMode() <em>Mode</em>}' attribute.
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * 
	 * @see #getMode()
	 * @generated
	 * @ordered
	 */
	protected static final String MODE_EDEFAULT = "";

	/**
	 * The cached value of the '{@link #getMode() <em>Mode</em>}' attribute.
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * 
	 * @see #getMode()
	 * @generated
	 * @ordered
	 */
	protected String mode = MODE_EDEFAULT;
	/**
	 * This is true if the Mode attribute has been set. <!--
	 * begin-user-doc --> <!-- end-user-doc -->
	 * 
	 * @generated
	 * @ordered
	 */
	protected static final int MODE_ESETFLAG = 1 << 8;

	protected IWidgetDefinitionDTOImpl() {
		super();
	}

	protected EClass eStaticClass() {
		return DtoPackage.Literals.IWIDGET_DEFINITION_DTO;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String newUrl) {
		String oldUrl = url;
		url = newUrl;
		boolean oldUrlESet = (ALL_FLAGS & URL_ESETFLAG) != 0;
		ALL_FLAGS |= URL_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, 20, oldUrl, url, !oldUrlESet));
	}

	public void unsetUrl() {
		String oldUrl = url;
		boolean oldUrlESet = (ALL_FLAGS & URL_ESETFLAG) != 0;
		url = URL_EDEFAULT;
		ALL_FLAGS &= ~URL_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.UNSET, 20, oldUrl, URL_EDEFAULT, oldUrlESet));
	}

	public boolean isSetUrl() {
		return (ALL_FLAGS & URL_ESETFLAG) != 0;
	}

	public String getAuthor() {
		return author;
	}

	public void setAuthor(String newAuthor) {
		String oldAuthor = author;
		author = newAuthor;
		boolean oldAuthorESet = (ALL_FLAGS & AUTHOR_ESETFLAG) != 0;
		ALL_FLAGS |= AUTHOR_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, 21, oldAuthor, author, !oldAuthorESet));
	}

	public void unsetAuthor() {
		String oldAuthor = author;
		boolean oldAuthorESet = (ALL_FLAGS & AUTHOR_ESETFLAG) != 0;
		author = AUTHOR_EDEFAULT;
		ALL_FLAGS &= ~AUTHOR_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.UNSET, 21, oldAuthor, AUTHOR_EDEFAULT, oldAuthorESet));
	}

	public boolean isSetAuthor() {
		return (ALL_FLAGS & AUTHOR_ESETFLAG) != 0;
	}

	public String getAuthorEmail() {
		return authorEmail;
	}

	public void setAuthorEmail(String newAuthorEmail) {
		String oldAuthorEmail = authorEmail;
		authorEmail = newAuthorEmail;
		boolean oldAuthorEmailESet = (ALL_FLAGS & AUTHOR_EMAIL_ESETFLAG) != 0;
		ALL_FLAGS |= AUTHOR_EMAIL_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, 22, oldAuthorEmail, authorEmail, !oldAuthorEmailESet));
	}

	public void unsetAuthorEmail() {
		String oldAuthorEmail = authorEmail;
		boolean oldAuthorEmailESet = (ALL_FLAGS & AUTHOR_EMAIL_ESETFLAG) != 0;
		authorEmail = AUTHOR_EMAIL_EDEFAULT;
		ALL_FLAGS &= ~AUTHOR_EMAIL_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.UNSET, 22, oldAuthorEmail, AUTHOR_EMAIL_EDEFAULT, oldAuthorEmailESet));
	}

	public boolean isSetAuthorEmail() {
		return (ALL_FLAGS & AUTHOR_EMAIL_ESETFLAG) != 0;
	}

	public String getAuthorLink() {
		return authorLink;
	}

	public void setAuthorLink(String newAuthorLink) {
		String oldAuthorLink = authorLink;
		authorLink = newAuthorLink;
		boolean oldAuthorLinkESet = (ALL_FLAGS1 & AUTHOR_LINK_ESETFLAG) != 0;
		ALL_FLAGS1 |= AUTHOR_LINK_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, 23, oldAuthorLink, authorLink, !oldAuthorLinkESet));
	}

	public void unsetAuthorLink() {
		String oldAuthorLink = authorLink;
		boolean oldAuthorLinkESet = (ALL_FLAGS1 & AUTHOR_LINK_ESETFLAG) != 0;
		authorLink = AUTHOR_LINK_EDEFAULT;
		ALL_FLAGS1 &= ~AUTHOR_LINK_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.UNSET, 23, oldAuthorLink, AUTHOR_LINK_EDEFAULT, oldAuthorLinkESet));
	}

	public boolean isSetAuthorLink() {
		return (ALL_FLAGS1 & AUTHOR_LINK_ESETFLAG) != 0;
	}

	public String getAuthorPhoto() {
		return authorPhoto;
	}

	public void setAuthorPhoto(String newAuthorPhoto) {
		String oldAuthorPhoto = authorPhoto;
		authorPhoto = newAuthorPhoto;
		boolean oldAuthorPhotoESet = (ALL_FLAGS1 & AUTHOR_PHOTO_ESETFLAG) != 0;
		ALL_FLAGS1 |= AUTHOR_PHOTO_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, 24, oldAuthorPhoto, authorPhoto, !oldAuthorPhotoESet));
	}

	public void unsetAuthorPhoto() {
		String oldAuthorPhoto = authorPhoto;
		boolean oldAuthorPhotoESet = (ALL_FLAGS1 & AUTHOR_PHOTO_ESETFLAG) != 0;
		authorPhoto = AUTHOR_PHOTO_EDEFAULT;
		ALL_FLAGS1 &= ~AUTHOR_PHOTO_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.UNSET, 24, oldAuthorPhoto, AUTHOR_PHOTO_EDEFAULT, oldAuthorPhotoESet));
	}

	public boolean isSetAuthorPhoto() {
		return (ALL_FLAGS1 & AUTHOR_PHOTO_ESETFLAG) != 0;
	}

	public String getDirectoryTitle() {
		return directoryTitle;
	}

	public void setDirectoryTitle(String newDirectoryTitle) {
		String oldDirectoryTitle = directoryTitle;
		directoryTitle = newDirectoryTitle;
		boolean oldDirectoryTitleESet = (ALL_FLAGS1 & DIRECTORY_TITLE_ESETFLAG) != 0;
		ALL_FLAGS1 |= DIRECTORY_TITLE_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, 25, oldDirectoryTitle, directoryTitle, !oldDirectoryTitleESet));
	}

	public void unsetDirectoryTitle() {
		String oldDirectoryTitle = directoryTitle;
		boolean oldDirectoryTitleESet = (ALL_FLAGS1 & DIRECTORY_TITLE_ESETFLAG) != 0;
		directoryTitle = DIRECTORY_TITLE_EDEFAULT;
		ALL_FLAGS1 &= ~DIRECTORY_TITLE_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.UNSET, 25, oldDirectoryTitle, DIRECTORY_TITLE_EDEFAULT, oldDirectoryTitleESet));
	}

	public boolean isSetDirectoryTitle() {
		return (ALL_FLAGS1 & DIRECTORY_TITLE_ESETFLAG) != 0;
	}

	public String getScreenshot() {
		return screenshot;
	}

	public void setScreenshot(String newScreenshot) {
		String oldScreenshot = screenshot;
		screenshot = newScreenshot;
		boolean oldScreenshotESet = (ALL_FLAGS1 & SCREENSHOT_ESETFLAG) != 0;
		ALL_FLAGS1 |= SCREENSHOT_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, 26, oldScreenshot, screenshot, !oldScreenshotESet));
	}

	public void unsetScreenshot() {
		String oldScreenshot = screenshot;
		boolean oldScreenshotESet = (ALL_FLAGS1 & SCREENSHOT_ESETFLAG) != 0;
		screenshot = SCREENSHOT_EDEFAULT;
		ALL_FLAGS1 &= ~SCREENSHOT_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.UNSET, 26, oldScreenshot, SCREENSHOT_EDEFAULT, oldScreenshotESet));
	}

	public boolean isSetScreenshot() {
		return (ALL_FLAGS1 & SCREENSHOT_ESETFLAG) != 0;
	}

	public String getThumbnail() {
		return thumbnail;
	}

	public void setThumbnail(String newThumbnail) {
		String oldThumbnail = thumbnail;
		thumbnail = newThumbnail;
		boolean oldThumbnailESet = (ALL_FLAGS1 & THUMBNAIL_ESETFLAG) != 0;
		ALL_FLAGS1 |= THUMBNAIL_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, 27, oldThumbnail, thumbnail, !oldThumbnailESet));
	}

	public void unsetThumbnail() {
		String oldThumbnail = thumbnail;
		boolean oldThumbnailESet = (ALL_FLAGS1 & THUMBNAIL_ESETFLAG) != 0;
		thumbnail = THUMBNAIL_EDEFAULT;
		ALL_FLAGS1 &= ~THUMBNAIL_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.UNSET, 27, oldThumbnail, THUMBNAIL_EDEFAULT, oldThumbnailESet));
	}

	public boolean isSetThumbnail() {
		return (ALL_FLAGS1 & THUMBNAIL_ESETFLAG) != 0;
	}

	public String getTitleUrl() {
		return titleUrl;
	}

	public void setTitleUrl(String newTitleUrl) {
		String oldTitleUrl = titleUrl;
		titleUrl = newTitleUrl;
		boolean oldTitleUrlESet = (ALL_FLAGS1 & TITLE_URL_ESETFLAG) != 0;
		ALL_FLAGS1 |= TITLE_URL_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, 28, oldTitleUrl, titleUrl, !oldTitleUrlESet));
	}

	public void unsetTitleUrl() {
		String oldTitleUrl = titleUrl;
		boolean oldTitleUrlESet = (ALL_FLAGS1 & TITLE_URL_ESETFLAG) != 0;
		titleUrl = TITLE_URL_EDEFAULT;
		ALL_FLAGS1 &= ~TITLE_URL_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.UNSET, 28, oldTitleUrl, TITLE_URL_EDEFAULT, oldTitleUrlESet));
	}

	public boolean isSetTitleUrl() {
		return (ALL_FLAGS1 & TITLE_URL_ESETFLAG) != 0;
	}

	public long getHeight() {
		return height;
	}

	public void setHeight(long newHeight) {
		long oldHeight = height;
		height = newHeight;
		boolean oldHeightESet = (ALL_FLAGS1 & HEIGHT_ESETFLAG) != 0;
		ALL_FLAGS1 |= HEIGHT_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, 29, oldHeight, height, !oldHeightESet));
	}

	public void unsetHeight() {
		long oldHeight = height;
		boolean oldHeightESet = (ALL_FLAGS1 & HEIGHT_ESETFLAG) != 0;
		height = HEIGHT_EDEFAULT;
		ALL_FLAGS1 &= ~HEIGHT_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.UNSET, 29, oldHeight, HEIGHT_EDEFAULT, oldHeightESet));
	}

	public boolean isSetHeight() {
		return (ALL_FLAGS1 & HEIGHT_ESETFLAG) != 0;
	}

	public List getSupportedModes() {
		if (supportedModes == null) {
			supportedModes = new EObjectResolvingEList.Unsettable(IWidgetModeDTO.class, this, 30);
		}
		return supportedModes;
	}

	public void unsetSupportedModes() {
		if (supportedModes != null)
			((InternalEList.Unsettable) supportedModes).unset();
	}

	public boolean isSetSupportedModes() {
		return supportedModes != null && ((InternalEList.Unsettable) supportedModes).isSet();
	}

	public String getError() {
		return error;
	}

	public void setError(String newError) {
		String oldError = error;
		error = newError;
		boolean oldErrorESet = (ALL_FLAGS1 & ERROR_ESETFLAG) != 0;
		ALL_FLAGS1 |= ERROR_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, 31, oldError, error, !oldErrorESet));
	}

	public void unsetError() {
		String oldError = error;
		boolean oldErrorESet = (ALL_FLAGS1 & ERROR_ESETFLAG) != 0;
		error = ERROR_EDEFAULT;
		ALL_FLAGS1 &= ~ERROR_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.UNSET, 31, oldError, ERROR_EDEFAULT, oldErrorESet));
	}

	public boolean isSetError() {
		return (ALL_FLAGS1 & ERROR_ESETFLAG) != 0;
	}

	public String getMode() {
		return mode;
	}

	public void setMode(String newMode) {
		String oldMode = mode;
		mode = newMode;
		boolean oldModeESet = (ALL_FLAGS1 & MODE_ESETFLAG) != 0;
		ALL_FLAGS1 |= MODE_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, 32, oldMode, mode, !oldModeESet));
	}

	public void unsetMode() {
		String oldMode = mode;
		boolean oldModeESet = (ALL_FLAGS1 & MODE_ESETFLAG) != 0;
		mode = MODE_EDEFAULT;
		ALL_FLAGS1 &= ~MODE_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.UNSET, 32, oldMode, MODE_EDEFAULT, oldModeESet));
	}

	public boolean isSetMode() {
		return (ALL_FLAGS1 & MODE_ESETFLAG) != 0;
	}

	// Feature IDs 20 (url) to 32 (mode) belong to this class; others go to the superclass.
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
				return new Long(getHeight());
			case 30:
				return getSupportedModes();
			case 31:
				return getError();
			case 32:
				return getMode();
		}
		return super.eGet(featureID, resolve, coreType);
	}

	public void eSet(int featureID, Object newValue) {
		switch (featureID) {
			case 20:
				setUrl((String) newValue);
				return;
			case 21:
				setAuthor((String) newValue);
				return;
			case 22:
				setAuthorEmail((String) newValue);
				return;
			case 23:
				setAuthorLink((String) newValue);
				return;
			case 24:
				setAuthorPhoto((String) newValue);
				return;
			case 25:
				setDirectoryTitle((String) newValue);
				return;
			case 26:
				setScreenshot((String) newValue);
				return;
			case 27:
				setThumbnail((String) newValue);
				return;
			case 28:
				setTitleUrl((String) newValue);
				return;
			case 29:
				setHeight(((Long) newValue).longValue());
				return;
			case 30:
				getSupportedModes().clear();
				getSupportedModes().addAll((Collection) newValue);
				return;
			case 31:
				setError((String) newValue);
				return;
			case 32:
				setMode((String) newValue);
				return;
		}
		super.eSet(featureID, newValue);
	}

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
				unsetHeight();
				return;
			case 30:
				unsetSupportedModes();
				return;
			case 31:
				unsetError();
				return;
			case 32:
				unsetMode();
				return;
		}
		super.eUnset(featureID);
	}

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
				return isSetHeight();
			case 30:
				return isSetSupportedModes();
			case 31:
				return isSetError();
			case 32:
				return isSetMode();
		}
		return super.eIsSet(featureID);
	}

	public String toString() {
		if (eIsProxy()) return super.toString();

		StringBuffer result = new StringBuffer(super.toString());
		result.append(" (url: ");
		if ((ALL_FLAGS & URL_ESETFLAG) != 0)
			result.append(url);
		else
			result.append("<unset>");
		result.append(", author: ");
		if ((ALL_FLAGS & AUTHOR_ESETFLAG) != 0)
			result.append(author);
		else
			result.append("<unset>");
		result.append(", authorEmail: ");
		if ((ALL_FLAGS & AUTHOR_EMAIL_ESETFLAG) != 0)
			result.append(authorEmail);
		else
			result.append("<unset>");
		result.append(", authorLink: ");
		if ((ALL_FLAGS1 & AUTHOR_LINK_ESETFLAG) != 0)
			result.append(authorLink);
		else
			result.append("<unset>");
		result.append(", authorPhoto: ");
		if ((ALL_FLAGS1 & AUTHOR_PHOTO_ESETFLAG) != 0)
			result.append(authorPhoto);
		else
			result.append("<unset>");
		result.append(", directoryTitle: ");
		if ((ALL_FLAGS1 & DIRECTORY_TITLE_ESETFLAG) != 0)
			result.append(directoryTitle);
		else
			result.append("<unset>");
		result.append(", screenshot: ");
		if ((ALL_FLAGS1 & SCREENSHOT_ESETFLAG) != 0)
			result.append(screenshot);
		else
			result.append("<unset>");
		result.append(", thumbnail: ");
		if ((ALL_FLAGS1 & THUMBNAIL_ESETFLAG) != 0)
			result.append(thumbnail);
		else
			result.append("<unset>");
		result.append(", titleUrl: ");
		if ((ALL_FLAGS1 & TITLE_URL_ESETFLAG) != 0)
			result.append(titleUrl);
		else
			result.append("<unset>");
		result.append(", height: ");
		if ((ALL_FLAGS1 & HEIGHT_ESETFLAG) != 0)
			result.append(height);
		else
			result.append("<unset>");
		result.append(", error: ");
		if ((ALL_FLAGS1 & ERROR_ESETFLAG) != 0)
			result.append(error);
		else
			result.append("<unset>");
		result.append(", mode: ");
		if ((ALL_FLAGS1 & MODE_ESETFLAG) != 0)
			result.append(mode);
		else
			result.append("<unset>");
		result.append(')');
		return result.toString();
	}

} // IWidgetDefinitionDTOImpl
