package com.ibm.team.dashboard.common.internal.dto.impl;

import com.ibm.team.dashboard.common.internal.dto.DtoPackage;
import com.ibm.team.dashboard.common.internal.dto.PreferenceDTO;
import com.ibm.team.dashboard.common.internal.dto.ViewletEntryDTO;

import java.util.Collection;
import java.util.List;

import org.eclipse.emf.common.notify.Notification;
import org.eclipse.emf.common.notify.NotificationChain;
import org.eclipse.emf.common.util.EList;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.InternalEObject;
import org.eclipse.emf.ecore.impl.ENotificationImpl;
import org.eclipse.emf.ecore.impl.EObjectImpl;
import org.eclipse.emf.ecore.util.EObjectContainmentEList;
import org.eclipse.emf.ecore.util.InternalEList;

/**
 * <!-- begin-user-doc -->
 * An implementation of the model object '<em><b>Viewlet Entry DTO</b></em>'.
 * <!-- end-user-doc -->
 * <p>
 * The following features are implemented:
 * </p>
 * <ul>
 *   <li>{@link com.ibm.team.dashboard.common.internal.dto.impl.ViewletEntryDTOImpl#getAppliesTo <em>Applies To</em>}</li>
 *   <li>{@link com.ibm.team.dashboard.common.internal.dto.impl.ViewletEntryDTOImpl#getDescription <em>Description</em>}</li>
 *   <li>{@link com.ibm.team.dashboard.common.internal.dto.impl.ViewletEntryDTOImpl#getTitle <em>Title</em>}</li>
 *   <li>{@link com.ibm.team.dashboard.common.internal.dto.impl.ViewletEntryDTOImpl#getViewletDefId <em>Viewlet Def Id</em>}</li>
 *   <li>{@link com.ibm.team.dashboard.common.internal.dto.impl.ViewletEntryDTOImpl#getCategory <em>Category</em>}</li>
 *   <li>{@link com.ibm.team.dashboard.common.internal.dto.impl.ViewletEntryDTOImpl#getIcon <em>Icon</em>}</li>
 *   <li>{@link com.ibm.team.dashboard.common.internal.dto.impl.ViewletEntryDTOImpl#getPreview <em>Preview</em>}</li>
 *   <li>{@link com.ibm.team.dashboard.common.internal.dto.impl.ViewletEntryDTOImpl#getTrim <em>Trim</em>}</li>
 *   <li>{@link com.ibm.team.dashboard.common.internal.dto.impl.ViewletEntryDTOImpl#isShowBackground <em>Show Background</em>}</li>
 *   <li>{@link com.ibm.team.dashboard.common.internal.dto.impl.ViewletEntryDTOImpl#getPreferences <em>Preferences</em>}</li>
 *   <li>{@link com.ibm.team.dashboard.common.internal.dto.impl.ViewletEntryDTOImpl#getUrl <em>Url</em>}</li>
 * </ul>
 *
 * @generated NOT
 */
public class ViewletEntryDTOImpl extends EObjectImpl implements ViewletEntryDTO {
	protected int ALL_FLAGS = 0;

	/**
	 * The default value of the '{@link #getAppliesTo() <em>Applies To</em>}' attribute.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @see #getAppliesTo()
	 * @generated
	 * @ordered
	 */
	protected static final String APPLIES_TO_EDEFAULT = null;

	/**
	 * The cached value of the '{@link #getAppliesTo() <em>Applies To</em>}' attribute.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @see #getAppliesTo()
	 * @generated
	 * @ordered
	 */
	protected String appliesTo = APPLIES_TO_EDEFAULT;

	/**
	 * The flag representing whether the Applies To attribute has been set.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 * @ordered
	 */
	protected static final int APPLIES_TO_ESETFLAG = 1 << 0;

	/**
	 * The default value of the '{@link #getDescription() <em>Description</em>}' attribute.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @see #getDescription()
	 * @generated
	 * @ordered
	 */
	protected static final String DESCRIPTION_EDEFAULT = null;

	/**
	 * The cached value of the '{@link #getDescription() <em>Description</em>}' attribute.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @see #getDescription()
	 * @generated
	 * @ordered
	 */
	protected String description = DESCRIPTION_EDEFAULT;

	/**
	 * The flag representing whether the Description attribute has been set.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 * @ordered
	 */
	protected static final int DESCRIPTION_ESETFLAG = 1 << 1;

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
	protected static final int TITLE_ESETFLAG = 1 << 2;

	/**
	 * The default value of the '{@link #getViewletDefId() <em>Viewlet Def Id</em>}' attribute.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @see #getViewletDefId()
	 * @generated
	 * @ordered
	 */
	protected static final String VIEWLET_DEF_ID_EDEFAULT = "";

	/**
	 * The cached value of the '{@link #getViewletDefId() <em>Viewlet Def Id</em>}' attribute.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @see #getViewletDefId()
	 * @generated
	 * @ordered
	 */
	protected String viewletDefId = VIEWLET_DEF_ID_EDEFAULT;

	/**
	 * The flag representing whether the Viewlet Def Id attribute has been set.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 * @ordered
	 */
	protected static final int VIEWLET_DEF_ID_ESETFLAG = 1 << 3;

	/**
	 * The default value of the '{@link #getCategory() <em>Category</em>}' attribute.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @see #getCategory()
	 * @generated
	 * @ordered
	 */
	protected static final String CATEGORY_EDEFAULT = null;

	/**
	 * The cached value of the '{@link #getCategory() <em>Category</em>}' attribute.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @see #getCategory()
	 * @generated
	 * @ordered
	 */
	protected String category = CATEGORY_EDEFAULT;

	/**
	 * The flag representing whether the Category attribute has been set.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 * @ordered
	 */
	protected static final int CATEGORY_ESETFLAG = 1 << 4;

	/**
	 * The default value of the '{@link #getIcon() <em>Icon</em>}' attribute.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @see #getIcon()
	 * @generated
	 * @ordered
	 */
	protected static final String ICON_EDEFAULT = null;

	/**
	 * The cached value of the '{@link #getIcon() <em>Icon</em>}' attribute.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @see #getIcon()
	 * @generated
	 * @ordered
	 */
	protected String icon = ICON_EDEFAULT;

	/**
	 * The flag representing whether the Icon attribute has been set.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 * @ordered
	 */
	protected static final int ICON_ESETFLAG = 1 << 5;

	/**
	 * The default value of the '{@link #getPreview() <em>Preview</em>}' attribute.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @see #getPreview()
	 * @generated
	 * @ordered
	 */
	protected static final String PREVIEW_EDEFAULT = null;

	/**
	 * The cached value of the '{@link #getPreview() <em>Preview</em>}' attribute.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @see #getPreview()
	 * @generated
	 * @ordered
	 */
	protected String preview = PREVIEW_EDEFAULT;

	/**
	 * The flag representing whether the Preview attribute has been set.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 * @ordered
	 */
	protected static final int PREVIEW_ESETFLAG = 1 << 6;

	/**
	 * The default value of the '{@link #getTrim() <em>Trim</em>}' attribute.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @see #getTrim()
	 * @generated
	 * @ordered
	 */
	protected static final int TRIM_EDEFAULT = 0;

	/**
	 * The cached value of the '{@link #getTrim() <em>Trim</em>}' attribute.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @see #getTrim()
	 * @generated
	 * @ordered
	 */
	protected int trim = TRIM_EDEFAULT;

	/**
	 * The flag representing whether the Trim attribute has been set.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 * @ordered
	 */
	protected static final int TRIM_ESETFLAG = 1 << 7;

	/**
	 * The default value of the '{@link #isShowBackground() <em>Show Background</em>}' attribute.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @see #isShowBackground()
	 * @generated
	 * @ordered
	 */
	protected static final boolean SHOW_BACKGROUND_EDEFAULT = false;

	/**
	 * The flag representing the value of the '{@link #isShowBackground() <em>Show Background</em>}' attribute.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @see #isShowBackground()
	 * @generated
	 * @ordered
	 */
	protected static final int SHOW_BACKGROUND_EFLAG = 1 << 8;

	/**
	 * The flag representing whether the Show Background attribute has been set.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 * @ordered
	 */
	protected static final int SHOW_BACKGROUND_ESETFLAG = 1 << 9;

	/**
	 * The cached value of the '{@link #getPreferences() <em>Preferences</em>}' containment reference list.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @see #getPreferences()
	 * @generated
	 * @ordered
	 */
	protected EList preferences;

	/**
	 * The default value of the '{@link #getUrl() <em>Url</em>}' attribute.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @see #getUrl()
	 * @generated
	 * @ordered
	 */
	protected static final String URL_EDEFAULT = null;

	/**
	 * The cached value of the '{@link #getUrl() <em>Url</em>}' attribute.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @see #getUrl()
	 * @generated
	 * @ordered
	 */
	protected String url = URL_EDEFAULT;

	/**
	 * The flag representing whether the Url attribute has been set.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 * @ordered
	 */
	protected static final int URL_ESETFLAG = 1 << 10;

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	protected ViewletEntryDTOImpl() {
		super();
	}

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	protected EClass eStaticClass() {
		return DtoPackage.Literals.VIEWLET_ENTRY_DTO;
	}

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	@Override
	public String getAppliesTo() {
		return appliesTo;
	}

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	@Override
	public void setAppliesTo(String newAppliesTo) {
		String oldAppliesTo = appliesTo;
		appliesTo = newAppliesTo;
		boolean oldAppliesToESet = (ALL_FLAGS & APPLIES_TO_ESETFLAG) != 0;
		ALL_FLAGS |= APPLIES_TO_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, 0, oldAppliesTo, appliesTo, !oldAppliesToESet));
	}

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	@Override
	public void unsetAppliesTo() {
		String oldAppliesTo = appliesTo;
		boolean oldAppliesToESet = (ALL_FLAGS & APPLIES_TO_ESETFLAG) != 0;
		appliesTo = APPLIES_TO_EDEFAULT;
		ALL_FLAGS &= ~APPLIES_TO_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.UNSET, 0, oldAppliesTo, APPLIES_TO_EDEFAULT, oldAppliesToESet));
	}

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	@Override
	public boolean isSetAppliesTo() {
		return (ALL_FLAGS & APPLIES_TO_ESETFLAG) != 0;
	}

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	@Override
	public String getDescription() {
		return description;
	}

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	@Override
	public void setDescription(String newDescription) {
		String oldDescription = description;
		description = newDescription;
		boolean oldDescriptionESet = (ALL_FLAGS & DESCRIPTION_ESETFLAG) != 0;
		ALL_FLAGS |= DESCRIPTION_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, 1, oldDescription, description, !oldDescriptionESet));
	}

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	@Override
	public void unsetDescription() {
		String oldDescription = description;
		boolean oldDescriptionESet = (ALL_FLAGS & DESCRIPTION_ESETFLAG) != 0;
		description = DESCRIPTION_EDEFAULT;
		ALL_FLAGS &= ~DESCRIPTION_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.UNSET, 1, oldDescription, DESCRIPTION_EDEFAULT, oldDescriptionESet));
	}

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	@Override
	public boolean isSetDescription() {
		return (ALL_FLAGS & DESCRIPTION_ESETFLAG) != 0;
	}

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	@Override
	public String getTitle() {
		return title;
	}

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	@Override
	public void setTitle(String newTitle) {
		String oldTitle = title;
		title = newTitle;
		boolean oldTitleESet = (ALL_FLAGS & TITLE_ESETFLAG) != 0;
		ALL_FLAGS |= TITLE_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, 2, oldTitle, title, !oldTitleESet));
	}

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	@Override
	public void unsetTitle() {
		String oldTitle = title;
		boolean oldTitleESet = (ALL_FLAGS & TITLE_ESETFLAG) != 0;
		title = TITLE_EDEFAULT;
		ALL_FLAGS &= ~TITLE_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.UNSET, 2, oldTitle, TITLE_EDEFAULT, oldTitleESet));
	}

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	@Override
	public boolean isSetTitle() {
		return (ALL_FLAGS & TITLE_ESETFLAG) != 0;
	}

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	@Override
	public String getViewletDefId() {
		return viewletDefId;
	}

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	@Override
	public void setViewletDefId(String newViewletDefId) {
		String oldViewletDefId = viewletDefId;
		viewletDefId = newViewletDefId;
		boolean oldViewletDefIdESet = (ALL_FLAGS & VIEWLET_DEF_ID_ESETFLAG) != 0;
		ALL_FLAGS |= VIEWLET_DEF_ID_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, 3, oldViewletDefId, viewletDefId, !oldViewletDefIdESet));
	}

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	@Override
	public void unsetViewletDefId() {
		String oldViewletDefId = viewletDefId;
		boolean oldViewletDefIdESet = (ALL_FLAGS & VIEWLET_DEF_ID_ESETFLAG) != 0;
		viewletDefId = VIEWLET_DEF_ID_EDEFAULT;
		ALL_FLAGS &= ~VIEWLET_DEF_ID_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.UNSET, 3, oldViewletDefId, VIEWLET_DEF_ID_EDEFAULT, oldViewletDefIdESet));
	}

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	@Override
	public boolean isSetViewletDefId() {
		return (ALL_FLAGS & VIEWLET_DEF_ID_ESETFLAG) != 0;
	}

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	@Override
	public String getCategory() {
		return category;
	}

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	@Override
	public void setCategory(String newCategory) {
		String oldCategory = category;
		category = newCategory;
		boolean oldCategoryESet = (ALL_FLAGS & CATEGORY_ESETFLAG) != 0;
		ALL_FLAGS |= CATEGORY_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, 4, oldCategory, category, !oldCategoryESet));
	}

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	@Override
	public void unsetCategory() {
		String oldCategory = category;
		boolean oldCategoryESet = (ALL_FLAGS & CATEGORY_ESETFLAG) != 0;
		category = CATEGORY_EDEFAULT;
		ALL_FLAGS &= ~CATEGORY_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.UNSET, 4, oldCategory, CATEGORY_EDEFAULT, oldCategoryESet));
	}

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	@Override
	public boolean isSetCategory() {
		return (ALL_FLAGS & CATEGORY_ESETFLAG) != 0;
	}

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	@Override
	public String getIcon() {
		return icon;
	}

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	@Override
	public void setIcon(String newIcon) {
		String oldIcon = icon;
		icon = newIcon;
		boolean oldIconESet = (ALL_FLAGS & ICON_ESETFLAG) != 0;
		ALL_FLAGS |= ICON_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, 5, oldIcon, icon, !oldIconESet));
	}

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	@Override
	public void unsetIcon() {
		String oldIcon = icon;
		boolean oldIconESet = (ALL_FLAGS & ICON_ESETFLAG) != 0;
		icon = ICON_EDEFAULT;
		ALL_FLAGS &= ~ICON_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.UNSET, 5, oldIcon, ICON_EDEFAULT, oldIconESet));
	}

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	@Override
	public boolean isSetIcon() {
		return (ALL_FLAGS & ICON_ESETFLAG) != 0;
	}

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	@Override
	public String getPreview() {
		return preview;
	}

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	@Override
	public void setPreview(String newPreview) {
		String oldPreview = preview;
		preview = newPreview;
		boolean oldPreviewESet = (ALL_FLAGS & PREVIEW_ESETFLAG) != 0;
		ALL_FLAGS |= PREVIEW_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, 6, oldPreview, preview, !oldPreviewESet));
	}

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	@Override
	public void unsetPreview() {
		String oldPreview = preview;
		boolean oldPreviewESet = (ALL_FLAGS & PREVIEW_ESETFLAG) != 0;
		preview = PREVIEW_EDEFAULT;
		ALL_FLAGS &= ~PREVIEW_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.UNSET, 6, oldPreview, PREVIEW_EDEFAULT, oldPreviewESet));
	}

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	@Override
	public boolean isSetPreview() {
		return (ALL_FLAGS & PREVIEW_ESETFLAG) != 0;
	}

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	@Override
	public int getTrim() {
		return trim;
	}

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	@Override
	public void setTrim(int newTrim) {
		int oldTrim = trim;
		trim = newTrim;
		boolean oldTrimESet = (ALL_FLAGS & TRIM_ESETFLAG) != 0;
		ALL_FLAGS |= TRIM_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, 7, oldTrim, trim, !oldTrimESet));
	}

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	@Override
	public void unsetTrim() {
		int oldTrim = trim;
		boolean oldTrimESet = (ALL_FLAGS & TRIM_ESETFLAG) != 0;
		trim = TRIM_EDEFAULT;
		ALL_FLAGS &= ~TRIM_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.UNSET, 7, oldTrim, TRIM_EDEFAULT, oldTrimESet));
	}

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	@Override
	public boolean isSetTrim() {
		return (ALL_FLAGS & TRIM_ESETFLAG) != 0;
	}

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	@Override
	public boolean isShowBackground() {
		return (ALL_FLAGS & SHOW_BACKGROUND_EFLAG) != 0;
	}

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	@Override
	public void setShowBackground(boolean newShowBackground) {
		boolean oldShowBackground = (ALL_FLAGS & SHOW_BACKGROUND_EFLAG) != 0;
		if (newShowBackground) ALL_FLAGS |= SHOW_BACKGROUND_EFLAG; else ALL_FLAGS &= ~SHOW_BACKGROUND_EFLAG;
		boolean oldShowBackgroundESet = (ALL_FLAGS & SHOW_BACKGROUND_ESETFLAG) != 0;
		ALL_FLAGS |= SHOW_BACKGROUND_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, 8, oldShowBackground, newShowBackground, !oldShowBackgroundESet));
	}

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	@Override
	public void unsetShowBackground() {
		boolean oldShowBackground = (ALL_FLAGS & SHOW_BACKGROUND_EFLAG) != 0;
		boolean oldShowBackgroundESet = (ALL_FLAGS & SHOW_BACKGROUND_ESETFLAG) != 0;
		if (SHOW_BACKGROUND_EDEFAULT) ALL_FLAGS |= SHOW_BACKGROUND_EFLAG; else ALL_FLAGS &= ~SHOW_BACKGROUND_EFLAG;
		ALL_FLAGS &= ~SHOW_BACKGROUND_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.UNSET, 8, oldShowBackground, SHOW_BACKGROUND_EDEFAULT, oldShowBackgroundESet));
	}

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	@Override
	public boolean isSetShowBackground() {
		return (ALL_FLAGS & SHOW_BACKGROUND_ESETFLAG) != 0;
	}

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	@Override
	public List getPreferences() {
		if (preferences == null) {
			preferences = new EObjectContainmentEList.Unsettable(PreferenceDTO.class, this, 9);
		}
		return preferences;
	}

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	@Override
	public void unsetPreferences() {
		if (preferences != null) ((InternalEList.Unsettable)preferences).unset();
	}

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	@Override
	public boolean isSetPreferences() {
		return preferences != null && ((InternalEList.Unsettable)preferences).isSet();
	}

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	@Override
	public String getUrl() {
		return url;
	}

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	@Override
	public void setUrl(String newUrl) {
		String oldUrl = url;
		url = newUrl;
		boolean oldUrlESet = (ALL_FLAGS & URL_ESETFLAG) != 0;
		ALL_FLAGS |= URL_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, 10, oldUrl, url, !oldUrlESet));
	}

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	@Override
	public void unsetUrl() {
		String oldUrl = url;
		boolean oldUrlESet = (ALL_FLAGS & URL_ESETFLAG) != 0;
		url = URL_EDEFAULT;
		ALL_FLAGS &= ~URL_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.UNSET, 10, oldUrl, URL_EDEFAULT, oldUrlESet));
	}

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	@Override
	public boolean isSetUrl() {
		return (ALL_FLAGS & URL_ESETFLAG) != 0;
	}

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	@Override
	public NotificationChain eInverseRemove(InternalEObject otherEnd, int featureID, NotificationChain msgs) {
		switch (featureID) {
			case 9:
				return ((InternalEList)getPreferences()).basicRemove(otherEnd, msgs);
		}
		return super.eInverseRemove(otherEnd, featureID, msgs);
	}

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	@Override
	public Object eGet(int featureID, boolean resolve, boolean coreType) {
		switch (featureID) {
			case 0:
				return getAppliesTo();
			case 1:
				return getDescription();
			case 2:
				return getTitle();
			case 3:
				return getViewletDefId();
			case 4:
				return getCategory();
			case 5:
				return getIcon();
			case 6:
				return getPreview();
			case 7:
				return new Integer(getTrim());
			case 8:
				return isShowBackground() ? Boolean.TRUE : Boolean.FALSE;
			case 9:
				return getPreferences();
			case 10:
				return getUrl();
		}
		return super.eGet(featureID, resolve, coreType);
	}

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	@Override
	public void eSet(int featureID, Object newValue) {
		switch (featureID) {
			case 0:
				setAppliesTo((String)newValue);
				return;
			case 1:
				setDescription((String)newValue);
				return;
			case 2:
				setTitle((String)newValue);
				return;
			case 3:
				setViewletDefId((String)newValue);
				return;
			case 4:
				setCategory((String)newValue);
				return;
			case 5:
				setIcon((String)newValue);
				return;
			case 6:
				setPreview((String)newValue);
				return;
			case 7:
				setTrim(((Integer)newValue).intValue());
				return;
			case 8:
				setShowBackground(((Boolean)newValue).booleanValue());
				return;
			case 9:
				getPreferences().clear();
				getPreferences().addAll((Collection)newValue);
				return;
			case 10:
				setUrl((String)newValue);
				return;
		}
		super.eSet(featureID, newValue);
	}

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	@Override
	public void eUnset(int featureID) {
		switch (featureID) {
			case 0:
				unsetAppliesTo();
				return;
			case 1:
				unsetDescription();
				return;
			case 2:
				unsetTitle();
				return;
			case 3:
				unsetViewletDefId();
				return;
			case 4:
				unsetCategory();
				return;
			case 5:
				unsetIcon();
				return;
			case 6:
				unsetPreview();
				return;
			case 7:
				unsetTrim();
				return;
			case 8:
				unsetShowBackground();
				return;
			case 9:
				unsetPreferences();
				return;
			case 10:
				unsetUrl();
				return;
		}
		super.eUnset(featureID);
	}

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	@Override
	public boolean eIsSet(int featureID) {
		switch (featureID) {
			case 0:
				return isSetAppliesTo();
			case 1:
				return isSetDescription();
			case 2:
				return isSetTitle();
			case 3:
				return isSetViewletDefId();
			case 4:
				return isSetCategory();
			case 5:
				return isSetIcon();
			case 6:
				return isSetPreview();
			case 7:
				return isSetTrim();
			case 8:
				return isSetShowBackground();
			case 9:
				return isSetPreferences();
			case 10:
				return isSetUrl();
		}
		return super.eIsSet(featureID);
	}

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated NOT
	 */
	@Override
	public String toString() {
		if (eIsProxy()) return super.toString();

		StringBuffer result = new StringBuffer(super.toString());
		result.append(" (appliesTo: "); //$NON-NLS-1$
		if ((ALL_FLAGS & APPLIES_TO_ESETFLAG) != 0) result.append(appliesTo); else result.append("<unset>"); //$NON-NLS-1$
		result.append(", description: "); //$NON-NLS-1$
		if ((ALL_FLAGS & DESCRIPTION_ESETFLAG) != 0) result.append(description); else result.append("<unset>"); //$NON-NLS-1$
		result.append(", title: "); //$NON-NLS-1$
		if ((ALL_FLAGS & TITLE_ESETFLAG) != 0) result.append(title); else result.append("<unset>"); //$NON-NLS-1$
		result.append(", viewletDefId: "); //$NON-NLS-1$
		if ((ALL_FLAGS & VIEWLET_DEF_ID_ESETFLAG) != 0) result.append(viewletDefId); else result.append("<unset>"); //$NON-NLS-1$
		result.append(", category: "); //$NON-NLS-1$
		if ((ALL_FLAGS & CATEGORY_ESETFLAG) != 0) result.append(category); else result.append("<unset>"); //$NON-NLS-1$
		result.append(", icon: "); //$NON-NLS-1$
		if ((ALL_FLAGS & ICON_ESETFLAG) != 0) result.append(icon); else result.append("<unset>"); //$NON-NLS-1$
		result.append(", preview: "); //$NON-NLS-1$
		if ((ALL_FLAGS & PREVIEW_ESETFLAG) != 0) result.append(preview); else result.append("<unset>"); //$NON-NLS-1$
		result.append(", trim: "); //$NON-NLS-1$
		if ((ALL_FLAGS & TRIM_ESETFLAG) != 0) result.append(trim); else result.append("<unset>"); //$NON-NLS-1$
		result.append(", showBackground: "); //$NON-NLS-1$
		if ((ALL_FLAGS & SHOW_BACKGROUND_ESETFLAG) != 0) result.append((ALL_FLAGS & SHOW_BACKGROUND_EFLAG) != 0); else result.append("<unset>"); //$NON-NLS-1$
		result.append(", url: "); //$NON-NLS-1$
		if ((ALL_FLAGS & URL_ESETFLAG) != 0) result.append(url); else result.append("<unset>"); //$NON-NLS-1$
		result.append(')');
		return result.toString();
	}

}
