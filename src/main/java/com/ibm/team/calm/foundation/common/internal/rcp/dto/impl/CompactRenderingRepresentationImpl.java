package com.ibm.team.calm.foundation.common.internal.rcp.dto.impl;

import com.ibm.team.calm.foundation.common.internal.rcp.dto.CompactRenderingRepresentation;
import com.ibm.team.calm.foundation.common.internal.rcp.dto.RcpPackage;
import com.ibm.team.calm.foundation.common.preview.IResolutionError;

import org.eclipse.emf.common.notify.Notification;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.InternalEObject;
import org.eclipse.emf.ecore.impl.ENotificationImpl;
import org.eclipse.emf.ecore.impl.EObjectImpl;

/**
 * <!-- begin-user-doc -->
 * An implementation of the model object '<em><b>Compact Rendering Representation</b></em>'.
 * <!-- end-user-doc -->
 * <p>
 * The following features are implemented:
 * </p>
 * <ul>
 *   <li>{@link com.ibm.team.calm.foundation.common.internal.rcp.dto.impl.CompactRenderingRepresentationImpl#getAbout <em>About</em>}</li>
 *   <li>{@link com.ibm.team.calm.foundation.common.internal.rcp.dto.impl.CompactRenderingRepresentationImpl#getTitle <em>Title</em>}</li>
 *   <li>{@link com.ibm.team.calm.foundation.common.internal.rcp.dto.impl.CompactRenderingRepresentationImpl#getShortTitle <em>Short Title</em>}</li>
 *   <li>{@link com.ibm.team.calm.foundation.common.internal.rcp.dto.impl.CompactRenderingRepresentationImpl#getIconLocation <em>Icon Location</em>}</li>
 *   <li>{@link com.ibm.team.calm.foundation.common.internal.rcp.dto.impl.CompactRenderingRepresentationImpl#getSmallPreviewLocation <em>Small Preview Location</em>}</li>
 *   <li>{@link com.ibm.team.calm.foundation.common.internal.rcp.dto.impl.CompactRenderingRepresentationImpl#getSmallPreviewWidth <em>Small Preview Width</em>}</li>
 *   <li>{@link com.ibm.team.calm.foundation.common.internal.rcp.dto.impl.CompactRenderingRepresentationImpl#getSmallPreviewHeight <em>Small Preview Height</em>}</li>
 *   <li>{@link com.ibm.team.calm.foundation.common.internal.rcp.dto.impl.CompactRenderingRepresentationImpl#getSmallPreviewInitialHeight <em>Small Preview Initial Height</em>}</li>
 *   <li>{@link com.ibm.team.calm.foundation.common.internal.rcp.dto.impl.CompactRenderingRepresentationImpl#getLargePreviewLocation <em>Large Preview Location</em>}</li>
 *   <li>{@link com.ibm.team.calm.foundation.common.internal.rcp.dto.impl.CompactRenderingRepresentationImpl#getLargePreviewWidth <em>Large Preview Width</em>}</li>
 *   <li>{@link com.ibm.team.calm.foundation.common.internal.rcp.dto.impl.CompactRenderingRepresentationImpl#getLargePreviewHeight <em>Large Preview Height</em>}</li>
 *   <li>{@link com.ibm.team.calm.foundation.common.internal.rcp.dto.impl.CompactRenderingRepresentationImpl#getLargePreviewInitialHeight <em>Large Preview Initial Height</em>}</li>
 *   <li>{@link com.ibm.team.calm.foundation.common.internal.rcp.dto.impl.CompactRenderingRepresentationImpl#getError <em>Error</em>}</li>
 * </ul>
 *
 * @generated
 */
public class CompactRenderingRepresentationImpl extends EObjectImpl implements CompactRenderingRepresentation {
	/**
	 * The bits representing which attributes and references have been set.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 * @ordered
	 */
	protected int ALL_FLAGS = 0;

	/**
	 * The default value of the '{@link #getAbout() <em>About</em>}' attribute.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @see #getAbout()
	 * @generated
	 * @ordered
	 */
	protected static final String ABOUT_EDEFAULT = null;

	/**
	 * The cached value of the '{@link #getAbout() <em>About</em>}' attribute.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @see #getAbout()
	 * @generated
	 * @ordered
	 */
	protected String about = ABOUT_EDEFAULT;

	/**
	 * The flag representing whether the About attribute has been set.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 * @ordered
	 */

	protected static final int ABOUT_ESETFLAG = 1 << 0;

	/**
	 * The default value of the '{@link #getTitle() <em>Title</em>}' attribute.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @see #getTitle()
	 * @generated
	 * @ordered
	 */
	protected static final String TITLE_EDEFAULT = null;

	/**
	 * The cached value of the '{@link #getTitle() <em>Title</em>}' attribute.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @see #getTitle()
	 * @generated
	 * @ordered
	 */
	protected String title = TITLE_EDEFAULT;

	/**
	 * The flag representing whether the Title attribute has been set.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 * @ordered
	 */

	protected static final int TITLE_ESETFLAG = 1 << 1;

	/**
	 * The default value of the '{@link #getShortTitle() <em>Short Title</em>}' attribute.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @see #getShortTitle()
	 * @generated
	 * @ordered
	 */
	protected static final String SHORT_TITLE_EDEFAULT = null;

	/**
	 * The cached value of the '{@link #getShortTitle() <em>Short Title</em>}' attribute.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @see #getShortTitle()
	 * @generated
	 * @ordered
	 */
	protected String shortTitle = SHORT_TITLE_EDEFAULT;

	/**
	 * The flag representing whether the Short Title attribute has been set.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 * @ordered
	 */

	protected static final int SHORT_TITLE_ESETFLAG = 1 << 2;

	/**
	 * The default value of the '{@link #getIconLocation() <em>Icon Location</em>}' attribute.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @see #getIconLocation()
	 * @generated
	 * @ordered
	 */
	protected static final String ICON_LOCATION_EDEFAULT = null;

	/**
	 * The cached value of the '{@link #getIconLocation() <em>Icon Location</em>}' attribute.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @see #getIconLocation()
	 * @generated
	 * @ordered
	 */
	protected String iconLocation = ICON_LOCATION_EDEFAULT;

	/**
	 * The flag representing whether the Icon Location attribute has been set.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 * @ordered
	 */

	protected static final int ICON_LOCATION_ESETFLAG = 1 << 3;

	/**
	 * The default value of the '{@link #getSmallPreviewLocation() <em>Small Preview Location</em>}' attribute.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @see #getSmallPreviewLocation()
	 * @generated
	 * @ordered
	 */
	protected static final String SMALL_PREVIEW_LOCATION_EDEFAULT = null;

	/**
	 * The cached value of the '{@link #getSmallPreviewLocation() <em>Small Preview Location</em>}' attribute.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @see #getSmallPreviewLocation()
	 * @generated
	 * @ordered
	 */
	protected String smallPreviewLocation = SMALL_PREVIEW_LOCATION_EDEFAULT;

	/**
	 * The flag representing whether the Small Preview Location attribute has been set.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 * @ordered
	 */

	protected static final int SMALL_PREVIEW_LOCATION_ESETFLAG = 1 << 4;

	/**
	 * The default value of the '{@link #getSmallPreviewWidth() <em>Small Preview Width</em>}' attribute.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @see #getSmallPreviewWidth()
	 * @generated
	 * @ordered
	 */
	protected static final Long SMALL_PREVIEW_WIDTH_EDEFAULT = null;

	/**
	 * The cached value of the '{@link #getSmallPreviewWidth() <em>Small Preview Width</em>}' attribute.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @see #getSmallPreviewWidth()
	 * @generated
	 * @ordered
	 */
	protected Long smallPreviewWidth = SMALL_PREVIEW_WIDTH_EDEFAULT;

	/**
	 * The flag representing whether the Small Preview Width attribute has been set.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 * @ordered
	 */

	protected static final int SMALL_PREVIEW_WIDTH_ESETFLAG = 1 << 5;

	/**
	 * The default value of the '{@link #getSmallPreviewHeight() <em>Small Preview Height</em>}' attribute.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @see #getSmallPreviewHeight()
	 * @generated
	 * @ordered
	 */
	protected static final Long SMALL_PREVIEW_HEIGHT_EDEFAULT = null;

	/**
	 * The cached value of the '{@link #getSmallPreviewHeight() <em>Small Preview Height</em>}' attribute.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @see #getSmallPreviewHeight()
	 * @generated
	 * @ordered
	 */
	protected Long smallPreviewHeight = SMALL_PREVIEW_HEIGHT_EDEFAULT;

	/**
	 * The flag representing whether the Small Preview Height attribute has been set.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 * @ordered
	 */

	protected static final int SMALL_PREVIEW_HEIGHT_ESETFLAG = 1 << 6;

	/**
	 * The default value of the '{@link #getSmallPreviewInitialHeight() <em>Small Preview Initial Height</em>}' attribute.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @see #getSmallPreviewInitialHeight()
	 * @generated
	 * @ordered
	 */
	protected static final Long SMALL_PREVIEW_INITIAL_HEIGHT_EDEFAULT = null;

	/**
	 * The cached value of the '{@link #getSmallPreviewInitialHeight() <em>Small Preview Initial Height</em>}' attribute.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @see #getSmallPreviewInitialHeight()
	 * @generated
	 * @ordered
	 */
	protected Long smallPreviewInitialHeight = SMALL_PREVIEW_INITIAL_HEIGHT_EDEFAULT;

	/**
	 * The flag representing whether the Small Preview Initial Height attribute has been set.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 * @ordered
	 */

	protected static final int SMALL_PREVIEW_INITIAL_HEIGHT_ESETFLAG = 1 << 7;

	/**
	 * The default value of the '{@link #getLargePreviewLocation() <em>Large Preview Location</em>}' attribute.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @see #getLargePreviewLocation()
	 * @generated
	 * @ordered
	 */
	protected static final String LARGE_PREVIEW_LOCATION_EDEFAULT = null;

	/**
	 * The cached value of the '{@link #getLargePreviewLocation() <em>Large Preview Location</em>}' attribute.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @see #getLargePreviewLocation()
	 * @generated
	 * @ordered
	 */
	protected String largePreviewLocation = LARGE_PREVIEW_LOCATION_EDEFAULT;

	/**
	 * The flag representing whether the Large Preview Location attribute has been set.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 * @ordered
	 */

	protected static final int LARGE_PREVIEW_LOCATION_ESETFLAG = 1 << 8;

	/**
	 * The default value of the '{@link #getLargePreviewWidth() <em>Large Preview Width</em>}' attribute.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @see #getLargePreviewWidth()
	 * @generated
	 * @ordered
	 */
	protected static final Long LARGE_PREVIEW_WIDTH_EDEFAULT = null;

	/**
	 * The cached value of the '{@link #getLargePreviewWidth() <em>Large Preview Width</em>}' attribute.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @see #getLargePreviewWidth()
	 * @generated
	 * @ordered
	 */
	protected Long largePreviewWidth = LARGE_PREVIEW_WIDTH_EDEFAULT;

	/**
	 * The flag representing whether the Large Preview Width attribute has been set.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 * @ordered
	 */

	protected static final int LARGE_PREVIEW_WIDTH_ESETFLAG = 1 << 9;

	/**
	 * The default value of the '{@link #getLargePreviewHeight() <em>Large Preview Height</em>}' attribute.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @see #getLargePreviewHeight()
	 * @generated
	 * @ordered
	 */
	protected static final Long LARGE_PREVIEW_HEIGHT_EDEFAULT = null;

	/**
	 * The cached value of the '{@link #getLargePreviewHeight() <em>Large Preview Height</em>}' attribute.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @see #getLargePreviewHeight()
	 * @generated
	 * @ordered
	 */
	protected Long largePreviewHeight = LARGE_PREVIEW_HEIGHT_EDEFAULT;

	/**
	 * The flag representing whether the Large Preview Height attribute has been set.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 * @ordered
	 */

	protected static final int LARGE_PREVIEW_HEIGHT_ESETFLAG = 1 << 10;

	/**
	 * The default value of the '{@link #getLargePreviewInitialHeight() <em>Large Preview Initial Height</em>}' attribute.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @see #getLargePreviewInitialHeight()
	 * @generated
	 * @ordered
	 */
	protected static final Long LARGE_PREVIEW_INITIAL_HEIGHT_EDEFAULT = null;

	/**
	 * The cached value of the '{@link #getLargePreviewInitialHeight() <em>Large Preview Initial Height</em>}' attribute.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @see #getLargePreviewInitialHeight()
	 * @generated
	 * @ordered
	 */
	protected Long largePreviewInitialHeight = LARGE_PREVIEW_INITIAL_HEIGHT_EDEFAULT;

	/**
	 * The flag representing whether the Large Preview Initial Height attribute has been set.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 * @ordered
	 */

	protected static final int LARGE_PREVIEW_INITIAL_HEIGHT_ESETFLAG = 1 << 11;

	/**
	 * The cached value of the '{@link #getError() <em>Error</em>}' reference.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @see #getError()
	 * @generated
	 * @ordered
	 */
	protected IResolutionError error;

	/**
	 * The flag representing whether the error reference has been set.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 * @ordered
	 */

	protected static final int ERROR_ESETFLAG = 1 << 12;

	protected CompactRenderingRepresentationImpl() {
		super();
	}

	@Override
	protected EClass eStaticClass() {
		return RcpPackage.Literals.COMPACT_RENDERING_REPRESENTATION;
	}

	@Override
	public String getAbout() {
		return about;
	}

	@Override
	public void setAbout(String newAbout) {
		String oldAbout = about;
		about = newAbout;
		boolean oldAboutESet = (ALL_FLAGS & ABOUT_ESETFLAG) != 0;
		ALL_FLAGS |= ABOUT_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, RcpPackage.COMPACT_RENDERING_REPRESENTATION__ABOUT, oldAbout, about, !oldAboutESet));
	}

	@Override
	public void unsetAbout() {
		String oldAbout = about;
		boolean oldAboutESet = (ALL_FLAGS & ABOUT_ESETFLAG) != 0;
		about = ABOUT_EDEFAULT;
		ALL_FLAGS &= ~ABOUT_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.UNSET, RcpPackage.COMPACT_RENDERING_REPRESENTATION__ABOUT, oldAbout, ABOUT_EDEFAULT, oldAboutESet));
	}

	@Override
	public boolean isSetAbout() {
		if ((ALL_FLAGS & ABOUT_ESETFLAG) != 0)
			return true;
		return false;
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
			eNotify(new ENotificationImpl(this, Notification.SET, RcpPackage.COMPACT_RENDERING_REPRESENTATION__TITLE, oldTitle, title, !oldTitleESet));
	}

	@Override
	public void unsetTitle() {
		String oldTitle = title;
		boolean oldTitleESet = (ALL_FLAGS & TITLE_ESETFLAG) != 0;
		title = TITLE_EDEFAULT;
		ALL_FLAGS &= ~TITLE_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.UNSET, RcpPackage.COMPACT_RENDERING_REPRESENTATION__TITLE, oldTitle, TITLE_EDEFAULT, oldTitleESet));
	}

	@Override
	public boolean isSetTitle() {
		if ((ALL_FLAGS & TITLE_ESETFLAG) != 0)
			return true;
		return false;
	}

	@Override
	public String getShortTitle() {
		return shortTitle;
	}

	@Override
	public void setShortTitle(String newShortTitle) {
		String oldShortTitle = shortTitle;
		shortTitle = newShortTitle;
		boolean oldShortTitleESet = (ALL_FLAGS & SHORT_TITLE_ESETFLAG) != 0;
		ALL_FLAGS |= SHORT_TITLE_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, RcpPackage.COMPACT_RENDERING_REPRESENTATION__SHORT_TITLE, oldShortTitle, shortTitle, !oldShortTitleESet));
	}

	@Override
	public void unsetShortTitle() {
		String oldShortTitle = shortTitle;
		boolean oldShortTitleESet = (ALL_FLAGS & SHORT_TITLE_ESETFLAG) != 0;
		shortTitle = SHORT_TITLE_EDEFAULT;
		ALL_FLAGS &= ~SHORT_TITLE_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.UNSET, RcpPackage.COMPACT_RENDERING_REPRESENTATION__SHORT_TITLE, oldShortTitle, SHORT_TITLE_EDEFAULT, oldShortTitleESet));
	}

	@Override
	public boolean isSetShortTitle() {
		if ((ALL_FLAGS & SHORT_TITLE_ESETFLAG) != 0)
			return true;
		return false;
	}

	@Override
	public String getIconLocation() {
		return iconLocation;
	}

	@Override
	public void setIconLocation(String newIconLocation) {
		String oldIconLocation = iconLocation;
		iconLocation = newIconLocation;
		boolean oldIconLocationESet = (ALL_FLAGS & ICON_LOCATION_ESETFLAG) != 0;
		ALL_FLAGS |= ICON_LOCATION_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, RcpPackage.COMPACT_RENDERING_REPRESENTATION__ICON_LOCATION, oldIconLocation, iconLocation, !oldIconLocationESet));
	}

	@Override
	public void unsetIconLocation() {
		String oldIconLocation = iconLocation;
		boolean oldIconLocationESet = (ALL_FLAGS & ICON_LOCATION_ESETFLAG) != 0;
		iconLocation = ICON_LOCATION_EDEFAULT;
		ALL_FLAGS &= ~ICON_LOCATION_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.UNSET, RcpPackage.COMPACT_RENDERING_REPRESENTATION__ICON_LOCATION, oldIconLocation, ICON_LOCATION_EDEFAULT, oldIconLocationESet));
	}

	@Override
	public boolean isSetIconLocation() {
		if ((ALL_FLAGS & ICON_LOCATION_ESETFLAG) != 0)
			return true;
		return false;
	}

	@Override
	public String getSmallPreviewLocation() {
		return smallPreviewLocation;
	}

	@Override
	public void setSmallPreviewLocation(String newSmallPreviewLocation) {
		String oldSmallPreviewLocation = smallPreviewLocation;
		smallPreviewLocation = newSmallPreviewLocation;
		boolean oldSmallPreviewLocationESet = (ALL_FLAGS & SMALL_PREVIEW_LOCATION_ESETFLAG) != 0;
		ALL_FLAGS |= SMALL_PREVIEW_LOCATION_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, RcpPackage.COMPACT_RENDERING_REPRESENTATION__SMALL_PREVIEW_LOCATION, oldSmallPreviewLocation, smallPreviewLocation, !oldSmallPreviewLocationESet));
	}

	@Override
	public void unsetSmallPreviewLocation() {
		String oldSmallPreviewLocation = smallPreviewLocation;
		boolean oldSmallPreviewLocationESet = (ALL_FLAGS & SMALL_PREVIEW_LOCATION_ESETFLAG) != 0;
		smallPreviewLocation = SMALL_PREVIEW_LOCATION_EDEFAULT;
		ALL_FLAGS &= ~SMALL_PREVIEW_LOCATION_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.UNSET, RcpPackage.COMPACT_RENDERING_REPRESENTATION__SMALL_PREVIEW_LOCATION, oldSmallPreviewLocation, SMALL_PREVIEW_LOCATION_EDEFAULT, oldSmallPreviewLocationESet));
	}

	@Override
	public boolean isSetSmallPreviewLocation() {
		if ((ALL_FLAGS & SMALL_PREVIEW_LOCATION_ESETFLAG) != 0)
			return true;
		return false;
	}

	@Override
	public Long getSmallPreviewWidth() {
		return smallPreviewWidth;
	}

	@Override
	public void setSmallPreviewWidth(Long newSmallPreviewWidth) {
		Long oldSmallPreviewWidth = smallPreviewWidth;
		smallPreviewWidth = newSmallPreviewWidth;
		boolean oldSmallPreviewWidthESet = (ALL_FLAGS & SMALL_PREVIEW_WIDTH_ESETFLAG) != 0;
		ALL_FLAGS |= SMALL_PREVIEW_WIDTH_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, RcpPackage.COMPACT_RENDERING_REPRESENTATION__SMALL_PREVIEW_WIDTH, oldSmallPreviewWidth, smallPreviewWidth, !oldSmallPreviewWidthESet));
	}

	@Override
	public void unsetSmallPreviewWidth() {
		Long oldSmallPreviewWidth = smallPreviewWidth;
		boolean oldSmallPreviewWidthESet = (ALL_FLAGS & SMALL_PREVIEW_WIDTH_ESETFLAG) != 0;
		smallPreviewWidth = SMALL_PREVIEW_WIDTH_EDEFAULT;
		ALL_FLAGS &= ~SMALL_PREVIEW_WIDTH_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.UNSET, RcpPackage.COMPACT_RENDERING_REPRESENTATION__SMALL_PREVIEW_WIDTH, oldSmallPreviewWidth, SMALL_PREVIEW_WIDTH_EDEFAULT, oldSmallPreviewWidthESet));
	}

	@Override
	public boolean isSetSmallPreviewWidth() {
		if ((ALL_FLAGS & SMALL_PREVIEW_WIDTH_ESETFLAG) != 0)
			return true;
		return false;
	}

	@Override
	public Long getSmallPreviewHeight() {
		return smallPreviewHeight;
	}

	@Override
	public void setSmallPreviewHeight(Long newSmallPreviewHeight) {
		Long oldSmallPreviewHeight = smallPreviewHeight;
		smallPreviewHeight = newSmallPreviewHeight;
		boolean oldSmallPreviewHeightESet = (ALL_FLAGS & SMALL_PREVIEW_HEIGHT_ESETFLAG) != 0;
		ALL_FLAGS |= SMALL_PREVIEW_HEIGHT_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, RcpPackage.COMPACT_RENDERING_REPRESENTATION__SMALL_PREVIEW_HEIGHT, oldSmallPreviewHeight, smallPreviewHeight, !oldSmallPreviewHeightESet));
	}

	@Override
	public void unsetSmallPreviewHeight() {
		Long oldSmallPreviewHeight = smallPreviewHeight;
		boolean oldSmallPreviewHeightESet = (ALL_FLAGS & SMALL_PREVIEW_HEIGHT_ESETFLAG) != 0;
		smallPreviewHeight = SMALL_PREVIEW_HEIGHT_EDEFAULT;
		ALL_FLAGS &= ~SMALL_PREVIEW_HEIGHT_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.UNSET, RcpPackage.COMPACT_RENDERING_REPRESENTATION__SMALL_PREVIEW_HEIGHT, oldSmallPreviewHeight, SMALL_PREVIEW_HEIGHT_EDEFAULT, oldSmallPreviewHeightESet));
	}

	@Override
	public boolean isSetSmallPreviewHeight() {
		if ((ALL_FLAGS & SMALL_PREVIEW_HEIGHT_ESETFLAG) != 0)
			return true;
		return false;
	}

	@Override
	public Long getSmallPreviewInitialHeight() {
		return smallPreviewInitialHeight;
	}

	@Override
	public void setSmallPreviewInitialHeight(Long newSmallPreviewInitialHeight) {
		Long oldSmallPreviewInitialHeight = smallPreviewInitialHeight;
		smallPreviewInitialHeight = newSmallPreviewInitialHeight;
		boolean oldSmallPreviewInitialHeightESet = (ALL_FLAGS & SMALL_PREVIEW_INITIAL_HEIGHT_ESETFLAG) != 0;
		ALL_FLAGS |= SMALL_PREVIEW_INITIAL_HEIGHT_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, RcpPackage.COMPACT_RENDERING_REPRESENTATION__SMALL_PREVIEW_INITIAL_HEIGHT, oldSmallPreviewInitialHeight, smallPreviewInitialHeight, !oldSmallPreviewInitialHeightESet));
	}

	@Override
	public void unsetSmallPreviewInitialHeight() {
		Long oldSmallPreviewInitialHeight = smallPreviewInitialHeight;
		boolean oldSmallPreviewInitialHeightESet = (ALL_FLAGS & SMALL_PREVIEW_INITIAL_HEIGHT_ESETFLAG) != 0;
		smallPreviewInitialHeight = SMALL_PREVIEW_INITIAL_HEIGHT_EDEFAULT;
		ALL_FLAGS &= ~SMALL_PREVIEW_INITIAL_HEIGHT_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.UNSET, RcpPackage.COMPACT_RENDERING_REPRESENTATION__SMALL_PREVIEW_INITIAL_HEIGHT, oldSmallPreviewInitialHeight, SMALL_PREVIEW_INITIAL_HEIGHT_EDEFAULT, oldSmallPreviewInitialHeightESet));
	}

	@Override
	public boolean isSetSmallPreviewInitialHeight() {
		if ((ALL_FLAGS & SMALL_PREVIEW_INITIAL_HEIGHT_ESETFLAG) != 0)
			return true;
		return false;
	}

	@Override
	public String getLargePreviewLocation() {
		return largePreviewLocation;
	}

	@Override
	public void setLargePreviewLocation(String newLargePreviewLocation) {
		String oldLargePreviewLocation = largePreviewLocation;
		largePreviewLocation = newLargePreviewLocation;
		boolean oldLargePreviewLocationESet = (ALL_FLAGS & LARGE_PREVIEW_LOCATION_ESETFLAG) != 0;
		ALL_FLAGS |= LARGE_PREVIEW_LOCATION_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, RcpPackage.COMPACT_RENDERING_REPRESENTATION__LARGE_PREVIEW_LOCATION, oldLargePreviewLocation, largePreviewLocation, !oldLargePreviewLocationESet));
	}

	@Override
	public void unsetLargePreviewLocation() {
		String oldLargePreviewLocation = largePreviewLocation;
		boolean oldLargePreviewLocationESet = (ALL_FLAGS & LARGE_PREVIEW_LOCATION_ESETFLAG) != 0;
		largePreviewLocation = LARGE_PREVIEW_LOCATION_EDEFAULT;
		ALL_FLAGS &= ~LARGE_PREVIEW_LOCATION_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.UNSET, RcpPackage.COMPACT_RENDERING_REPRESENTATION__LARGE_PREVIEW_LOCATION, oldLargePreviewLocation, LARGE_PREVIEW_LOCATION_EDEFAULT, oldLargePreviewLocationESet));
	}

	@Override
	public boolean isSetLargePreviewLocation() {
		if ((ALL_FLAGS & LARGE_PREVIEW_LOCATION_ESETFLAG) != 0)
			return true;
		return false;
	}

	@Override
	public Long getLargePreviewWidth() {
		return largePreviewWidth;
	}

	@Override
	public void setLargePreviewWidth(Long newLargePreviewWidth) {
		Long oldLargePreviewWidth = largePreviewWidth;
		largePreviewWidth = newLargePreviewWidth;
		boolean oldLargePreviewWidthESet = (ALL_FLAGS & LARGE_PREVIEW_WIDTH_ESETFLAG) != 0;
		ALL_FLAGS |= LARGE_PREVIEW_WIDTH_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, RcpPackage.COMPACT_RENDERING_REPRESENTATION__LARGE_PREVIEW_WIDTH, oldLargePreviewWidth, largePreviewWidth, !oldLargePreviewWidthESet));
	}

	@Override
	public void unsetLargePreviewWidth() {
		Long oldLargePreviewWidth = largePreviewWidth;
		boolean oldLargePreviewWidthESet = (ALL_FLAGS & LARGE_PREVIEW_WIDTH_ESETFLAG) != 0;
		largePreviewWidth = LARGE_PREVIEW_WIDTH_EDEFAULT;
		ALL_FLAGS &= ~LARGE_PREVIEW_WIDTH_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.UNSET, RcpPackage.COMPACT_RENDERING_REPRESENTATION__LARGE_PREVIEW_WIDTH, oldLargePreviewWidth, LARGE_PREVIEW_WIDTH_EDEFAULT, oldLargePreviewWidthESet));
	}

	@Override
	public boolean isSetLargePreviewWidth() {
		if ((ALL_FLAGS & LARGE_PREVIEW_WIDTH_ESETFLAG) != 0)
			return true;
		return false;
	}

	@Override
	public Long getLargePreviewHeight() {
		return largePreviewHeight;
	}

	@Override
	public void setLargePreviewHeight(Long newLargePreviewHeight) {
		Long oldLargePreviewHeight = largePreviewHeight;
		largePreviewHeight = newLargePreviewHeight;
		boolean oldLargePreviewHeightESet = (ALL_FLAGS & LARGE_PREVIEW_HEIGHT_ESETFLAG) != 0;
		ALL_FLAGS |= LARGE_PREVIEW_HEIGHT_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, RcpPackage.COMPACT_RENDERING_REPRESENTATION__LARGE_PREVIEW_HEIGHT, oldLargePreviewHeight, largePreviewHeight, !oldLargePreviewHeightESet));
	}

	@Override
	public void unsetLargePreviewHeight() {
		Long oldLargePreviewHeight = largePreviewHeight;
		boolean oldLargePreviewHeightESet = (ALL_FLAGS & LARGE_PREVIEW_HEIGHT_ESETFLAG) != 0;
		largePreviewHeight = LARGE_PREVIEW_HEIGHT_EDEFAULT;
		ALL_FLAGS &= ~LARGE_PREVIEW_HEIGHT_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.UNSET, RcpPackage.COMPACT_RENDERING_REPRESENTATION__LARGE_PREVIEW_HEIGHT, oldLargePreviewHeight, LARGE_PREVIEW_HEIGHT_EDEFAULT, oldLargePreviewHeightESet));
	}

	@Override
	public boolean isSetLargePreviewHeight() {
		if ((ALL_FLAGS & LARGE_PREVIEW_HEIGHT_ESETFLAG) != 0)
			return true;
		return false;
	}

	@Override
	public Long getLargePreviewInitialHeight() {
		return largePreviewInitialHeight;
	}

	@Override
	public void setLargePreviewInitialHeight(Long newLargePreviewInitialHeight) {
		Long oldLargePreviewInitialHeight = largePreviewInitialHeight;
		largePreviewInitialHeight = newLargePreviewInitialHeight;
		boolean oldLargePreviewInitialHeightESet = (ALL_FLAGS & LARGE_PREVIEW_INITIAL_HEIGHT_ESETFLAG) != 0;
		ALL_FLAGS |= LARGE_PREVIEW_INITIAL_HEIGHT_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, RcpPackage.COMPACT_RENDERING_REPRESENTATION__LARGE_PREVIEW_INITIAL_HEIGHT, oldLargePreviewInitialHeight, largePreviewInitialHeight, !oldLargePreviewInitialHeightESet));
	}

	@Override
	public void unsetLargePreviewInitialHeight() {
		Long oldLargePreviewInitialHeight = largePreviewInitialHeight;
		boolean oldLargePreviewInitialHeightESet = (ALL_FLAGS & LARGE_PREVIEW_INITIAL_HEIGHT_ESETFLAG) != 0;
		largePreviewInitialHeight = LARGE_PREVIEW_INITIAL_HEIGHT_EDEFAULT;
		ALL_FLAGS &= ~LARGE_PREVIEW_INITIAL_HEIGHT_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.UNSET, RcpPackage.COMPACT_RENDERING_REPRESENTATION__LARGE_PREVIEW_INITIAL_HEIGHT, oldLargePreviewInitialHeight, LARGE_PREVIEW_INITIAL_HEIGHT_EDEFAULT, oldLargePreviewInitialHeightESet));
	}

	@Override
	public boolean isSetLargePreviewInitialHeight() {
		if ((ALL_FLAGS & LARGE_PREVIEW_INITIAL_HEIGHT_ESETFLAG) != 0)
			return true;
		return false;
	}

	@Override
	public IResolutionError getError() {
		if (error != null && ((EObject) error).eIsProxy()) {
			InternalEObject oldError = (InternalEObject) error;
			error = (IResolutionError) eResolveProxy(oldError);
			if (error != oldError) {
				if (eNotificationRequired())
					eNotify(new ENotificationImpl(this, Notification.RESOLVE, RcpPackage.COMPACT_RENDERING_REPRESENTATION__ERROR, oldError, error));
			}
		}
		return error;
	}

	public IResolutionError basicGetError() {
		return error;
	}

	@Override
	public void setError(IResolutionError newError) {
		IResolutionError oldError = error;
		error = newError;
		boolean oldErrorESet = (ALL_FLAGS & ERROR_ESETFLAG) != 0;
		ALL_FLAGS |= ERROR_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, RcpPackage.COMPACT_RENDERING_REPRESENTATION__ERROR, oldError, error, !oldErrorESet));
	}

	@Override
	public void unsetError() {
		IResolutionError oldError = error;
		boolean oldErrorESet = (ALL_FLAGS & ERROR_ESETFLAG) != 0;
		error = null;
		ALL_FLAGS &= ~ERROR_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.UNSET, RcpPackage.COMPACT_RENDERING_REPRESENTATION__ERROR, oldError, null, oldErrorESet));
	}

	@Override
	public boolean isSetError() {
		if ((ALL_FLAGS & ERROR_ESETFLAG) != 0)
			return true;
		return false;
	}

	@Override
	public Object eGet(int featureID, boolean resolve, boolean coreType) {
		switch (featureID) {
			case RcpPackage.COMPACT_RENDERING_REPRESENTATION__ABOUT:
				return getAbout();
			case RcpPackage.COMPACT_RENDERING_REPRESENTATION__TITLE:
				return getTitle();
			case RcpPackage.COMPACT_RENDERING_REPRESENTATION__SHORT_TITLE:
				return getShortTitle();
			case RcpPackage.COMPACT_RENDERING_REPRESENTATION__ICON_LOCATION:
				return getIconLocation();
			case RcpPackage.COMPACT_RENDERING_REPRESENTATION__SMALL_PREVIEW_LOCATION:
				return getSmallPreviewLocation();
			case RcpPackage.COMPACT_RENDERING_REPRESENTATION__SMALL_PREVIEW_WIDTH:
				return getSmallPreviewWidth();
			case RcpPackage.COMPACT_RENDERING_REPRESENTATION__SMALL_PREVIEW_HEIGHT:
				return getSmallPreviewHeight();
			case RcpPackage.COMPACT_RENDERING_REPRESENTATION__SMALL_PREVIEW_INITIAL_HEIGHT:
				return getSmallPreviewInitialHeight();
			case RcpPackage.COMPACT_RENDERING_REPRESENTATION__LARGE_PREVIEW_LOCATION:
				return getLargePreviewLocation();
			case RcpPackage.COMPACT_RENDERING_REPRESENTATION__LARGE_PREVIEW_WIDTH:
				return getLargePreviewWidth();
			case RcpPackage.COMPACT_RENDERING_REPRESENTATION__LARGE_PREVIEW_HEIGHT:
				return getLargePreviewHeight();
			case RcpPackage.COMPACT_RENDERING_REPRESENTATION__LARGE_PREVIEW_INITIAL_HEIGHT:
				return getLargePreviewInitialHeight();
			case RcpPackage.COMPACT_RENDERING_REPRESENTATION__ERROR:
				if (resolve) return getError();
				return basicGetError();
		}
		return super.eGet(featureID, resolve, coreType);
	}

	@Override
	public void eSet(int featureID, Object newValue) {
		switch (featureID) {
			case RcpPackage.COMPACT_RENDERING_REPRESENTATION__ABOUT:
				setAbout((String) newValue);
				return;
			case RcpPackage.COMPACT_RENDERING_REPRESENTATION__TITLE:
				setTitle((String) newValue);
				return;
			case RcpPackage.COMPACT_RENDERING_REPRESENTATION__SHORT_TITLE:
				setShortTitle((String) newValue);
				return;
			case RcpPackage.COMPACT_RENDERING_REPRESENTATION__ICON_LOCATION:
				setIconLocation((String) newValue);
				return;
			case RcpPackage.COMPACT_RENDERING_REPRESENTATION__SMALL_PREVIEW_LOCATION:
				setSmallPreviewLocation((String) newValue);
				return;
			case RcpPackage.COMPACT_RENDERING_REPRESENTATION__SMALL_PREVIEW_WIDTH:
				setSmallPreviewWidth((Long) newValue);
				return;
			case RcpPackage.COMPACT_RENDERING_REPRESENTATION__SMALL_PREVIEW_HEIGHT:
				setSmallPreviewHeight((Long) newValue);
				return;
			case RcpPackage.COMPACT_RENDERING_REPRESENTATION__SMALL_PREVIEW_INITIAL_HEIGHT:
				setSmallPreviewInitialHeight((Long) newValue);
				return;
			case RcpPackage.COMPACT_RENDERING_REPRESENTATION__LARGE_PREVIEW_LOCATION:
				setLargePreviewLocation((String) newValue);
				return;
			case RcpPackage.COMPACT_RENDERING_REPRESENTATION__LARGE_PREVIEW_WIDTH:
				setLargePreviewWidth((Long) newValue);
				return;
			case RcpPackage.COMPACT_RENDERING_REPRESENTATION__LARGE_PREVIEW_HEIGHT:
				setLargePreviewHeight((Long) newValue);
				return;
			case RcpPackage.COMPACT_RENDERING_REPRESENTATION__LARGE_PREVIEW_INITIAL_HEIGHT:
				setLargePreviewInitialHeight((Long) newValue);
				return;
			case RcpPackage.COMPACT_RENDERING_REPRESENTATION__ERROR:
				setError((IResolutionError) newValue);
				return;
		}
		super.eSet(featureID, newValue);
	}

	@Override
	public void eUnset(int featureID) {
		switch (featureID) {
			case RcpPackage.COMPACT_RENDERING_REPRESENTATION__ABOUT:
				unsetAbout();
				return;
			case RcpPackage.COMPACT_RENDERING_REPRESENTATION__TITLE:
				unsetTitle();
				return;
			case RcpPackage.COMPACT_RENDERING_REPRESENTATION__SHORT_TITLE:
				unsetShortTitle();
				return;
			case RcpPackage.COMPACT_RENDERING_REPRESENTATION__ICON_LOCATION:
				unsetIconLocation();
				return;
			case RcpPackage.COMPACT_RENDERING_REPRESENTATION__SMALL_PREVIEW_LOCATION:
				unsetSmallPreviewLocation();
				return;
			case RcpPackage.COMPACT_RENDERING_REPRESENTATION__SMALL_PREVIEW_WIDTH:
				unsetSmallPreviewWidth();
				return;
			case RcpPackage.COMPACT_RENDERING_REPRESENTATION__SMALL_PREVIEW_HEIGHT:
				unsetSmallPreviewHeight();
				return;
			case RcpPackage.COMPACT_RENDERING_REPRESENTATION__SMALL_PREVIEW_INITIAL_HEIGHT:
				unsetSmallPreviewInitialHeight();
				return;
			case RcpPackage.COMPACT_RENDERING_REPRESENTATION__LARGE_PREVIEW_LOCATION:
				unsetLargePreviewLocation();
				return;
			case RcpPackage.COMPACT_RENDERING_REPRESENTATION__LARGE_PREVIEW_WIDTH:
				unsetLargePreviewWidth();
				return;
			case RcpPackage.COMPACT_RENDERING_REPRESENTATION__LARGE_PREVIEW_HEIGHT:
				unsetLargePreviewHeight();
				return;
			case RcpPackage.COMPACT_RENDERING_REPRESENTATION__LARGE_PREVIEW_INITIAL_HEIGHT:
				unsetLargePreviewInitialHeight();
				return;
			case RcpPackage.COMPACT_RENDERING_REPRESENTATION__ERROR:
				unsetError();
				return;
		}
		super.eUnset(featureID);
	}

	@Override
	public boolean eIsSet(int featureID) {
		switch (featureID) {
			case RcpPackage.COMPACT_RENDERING_REPRESENTATION__ABOUT:
				return isSetAbout();
			case RcpPackage.COMPACT_RENDERING_REPRESENTATION__TITLE:
				return isSetTitle();
			case RcpPackage.COMPACT_RENDERING_REPRESENTATION__SHORT_TITLE:
				return isSetShortTitle();
			case RcpPackage.COMPACT_RENDERING_REPRESENTATION__ICON_LOCATION:
				return isSetIconLocation();
			case RcpPackage.COMPACT_RENDERING_REPRESENTATION__SMALL_PREVIEW_LOCATION:
				return isSetSmallPreviewLocation();
			case RcpPackage.COMPACT_RENDERING_REPRESENTATION__SMALL_PREVIEW_WIDTH:
				return isSetSmallPreviewWidth();
			case RcpPackage.COMPACT_RENDERING_REPRESENTATION__SMALL_PREVIEW_HEIGHT:
				return isSetSmallPreviewHeight();
			case RcpPackage.COMPACT_RENDERING_REPRESENTATION__SMALL_PREVIEW_INITIAL_HEIGHT:
				return isSetSmallPreviewInitialHeight();
			case RcpPackage.COMPACT_RENDERING_REPRESENTATION__LARGE_PREVIEW_LOCATION:
				return isSetLargePreviewLocation();
			case RcpPackage.COMPACT_RENDERING_REPRESENTATION__LARGE_PREVIEW_WIDTH:
				return isSetLargePreviewWidth();
			case RcpPackage.COMPACT_RENDERING_REPRESENTATION__LARGE_PREVIEW_HEIGHT:
				return isSetLargePreviewHeight();
			case RcpPackage.COMPACT_RENDERING_REPRESENTATION__LARGE_PREVIEW_INITIAL_HEIGHT:
				return isSetLargePreviewInitialHeight();
			case RcpPackage.COMPACT_RENDERING_REPRESENTATION__ERROR:
				return isSetError();
		}
		return super.eIsSet(featureID);
	}

	@Override
	public String toString() {
		if (eIsProxy()) return super.toString();

		StringBuffer result = new StringBuffer(super.toString());
		result.append(" (about: "); //$NON-NLS-1$
		if ((ALL_FLAGS & ABOUT_ESETFLAG) != 0) result.append(about); else result.append("<unset>"); //$NON-NLS-1$
		result.append(", title: "); //$NON-NLS-1$
		if ((ALL_FLAGS & TITLE_ESETFLAG) != 0) result.append(title); else result.append("<unset>"); //$NON-NLS-1$
		result.append(", shortTitle: "); //$NON-NLS-1$
		if ((ALL_FLAGS & SHORT_TITLE_ESETFLAG) != 0) result.append(shortTitle); else result.append("<unset>"); //$NON-NLS-1$
		result.append(", iconLocation: "); //$NON-NLS-1$
		if ((ALL_FLAGS & ICON_LOCATION_ESETFLAG) != 0) result.append(iconLocation); else result.append("<unset>"); //$NON-NLS-1$
		result.append(", smallPreviewLocation: "); //$NON-NLS-1$
		if ((ALL_FLAGS & SMALL_PREVIEW_LOCATION_ESETFLAG) != 0) result.append(smallPreviewLocation); else result.append("<unset>"); //$NON-NLS-1$
		result.append(", smallPreviewWidth: "); //$NON-NLS-1$
		if ((ALL_FLAGS & SMALL_PREVIEW_WIDTH_ESETFLAG) != 0) result.append(smallPreviewWidth); else result.append("<unset>"); //$NON-NLS-1$
		result.append(", smallPreviewHeight: "); //$NON-NLS-1$
		if ((ALL_FLAGS & SMALL_PREVIEW_HEIGHT_ESETFLAG) != 0) result.append(smallPreviewHeight); else result.append("<unset>"); //$NON-NLS-1$
		result.append(", smallPreviewInitialHeight: "); //$NON-NLS-1$
		if ((ALL_FLAGS & SMALL_PREVIEW_INITIAL_HEIGHT_ESETFLAG) != 0) result.append(smallPreviewInitialHeight); else result.append("<unset>"); //$NON-NLS-1$
		result.append(", largePreviewLocation: "); //$NON-NLS-1$
		if ((ALL_FLAGS & LARGE_PREVIEW_LOCATION_ESETFLAG) != 0) result.append(largePreviewLocation); else result.append("<unset>"); //$NON-NLS-1$
		result.append(", largePreviewWidth: "); //$NON-NLS-1$
		if ((ALL_FLAGS & LARGE_PREVIEW_WIDTH_ESETFLAG) != 0) result.append(largePreviewWidth); else result.append("<unset>"); //$NON-NLS-1$
		result.append(", largePreviewHeight: "); //$NON-NLS-1$
		if ((ALL_FLAGS & LARGE_PREVIEW_HEIGHT_ESETFLAG) != 0) result.append(largePreviewHeight); else result.append("<unset>"); //$NON-NLS-1$
		result.append(", largePreviewInitialHeight: "); //$NON-NLS-1$
		if ((ALL_FLAGS & LARGE_PREVIEW_INITIAL_HEIGHT_ESETFLAG) != 0) result.append(largePreviewInitialHeight); else result.append("<unset>"); //$NON-NLS-1$
		result.append(')');
		return result.toString();
	}

} // CompactRenderingRepresentationImpl
