package com.ibm.team.workitem.rcp.ui.internal.models.impl;

import com.ibm.team.process.common.IProjectAreaHandle;
import com.ibm.team.workitem.common.model.ICategoryHandle;
import com.ibm.team.workitem.rcp.ui.internal.models.CategoryHistoryEntry;
import com.ibm.team.workitem.rcp.ui.internal.models.ModelsPackage;

import org.eclipse.emf.common.notify.Notification;
import org.eclipse.emf.common.notify.NotificationChain;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.InternalEObject;
import org.eclipse.emf.ecore.impl.ENotificationImpl;
import org.eclipse.emf.ecore.impl.EObjectImpl;

public class CategoryHistoryEntryImpl extends EObjectImpl implements CategoryHistoryEntry {
	/**
	 * @generated
	 * @ordered
	 */
	protected int ALL_FLAGS = 0;
	/**
	 * The cached value of the '{@link #getProjectArea() <em>Project Area</em>}' containment reference.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @see #getProjectArea()
	 * @generated
	 * @ordered
	 */
	protected IProjectAreaHandle projectArea;

	/**
	 * The flag representing whether the projectArea containment reference has been set.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 * @ordered
	 */
	protected static final int PROJECT_AREA_ESETFLAG = 1 << 0;

	/**
	 * The default value of the '{@link #getRepository() <em>Repository</em>}' attribute.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @see #getRepository()
	 * @generated
	 * @ordered
	 */
	protected static final String REPOSITORY_EDEFAULT = null;

	/**
	 * The cached value of the '{@link #getRepository() <em>Repository</em>}' attribute.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @see #getRepository()
	 * @generated
	 * @ordered
	 */
	protected String repository = REPOSITORY_EDEFAULT;

	/**
	 * The flag representing whether the repository attribute has been set.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 * @ordered
	 */
	protected static final int REPOSITORY_ESETFLAG = 1 << 1;

	/**
	 * The cached value of the '{@link #getCategory() <em>Category</em>}' containment reference.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @see #getCategory()
	 * @generated
	 * @ordered
	 */
	protected ICategoryHandle category;

	/**
	 * The flag representing whether the category containment reference has been set.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 * @ordered
	 */
	protected static final int CATEGORY_ESETFLAG = 1 << 2;

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	protected CategoryHistoryEntryImpl() {
		super();
	}

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	@Override
	protected EClass eStaticClass() {
		return ModelsPackage.Literals.CATEGORY_HISTORY_ENTRY;
	}

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	public IProjectAreaHandle getProjectArea() {
		return projectArea;
	}

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	public NotificationChain basicSetProjectArea(IProjectAreaHandle newProjectArea, NotificationChain msgs) {
		IProjectAreaHandle oldProjectArea = projectArea;
		projectArea = newProjectArea;
		boolean oldProjectAreaESet = (ALL_FLAGS & PROJECT_AREA_ESETFLAG) != 0;
		ALL_FLAGS |= PROJECT_AREA_ESETFLAG;
		if (eNotificationRequired()) {
			ENotificationImpl notification = new ENotificationImpl(this, Notification.SET, ModelsPackage.CATEGORY_HISTORY_ENTRY__PROJECT_AREA, oldProjectArea, newProjectArea, !oldProjectAreaESet);
			if (msgs == null) msgs = notification; else msgs.add(notification);
		}
		return msgs;
	}

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	public void setProjectArea(IProjectAreaHandle newProjectArea) {
		if (newProjectArea != projectArea) {
			NotificationChain msgs = null;
			if (projectArea != null)
				msgs = ((InternalEObject)projectArea).eInverseRemove(this, EOPPOSITE_FEATURE_BASE - ModelsPackage.CATEGORY_HISTORY_ENTRY__PROJECT_AREA, null, msgs);
			if (newProjectArea != null)
				msgs = ((InternalEObject)newProjectArea).eInverseAdd(this, EOPPOSITE_FEATURE_BASE - ModelsPackage.CATEGORY_HISTORY_ENTRY__PROJECT_AREA, null, msgs);
			msgs = basicSetProjectArea(newProjectArea, msgs);
			if (msgs != null) msgs.dispatch();
		}
		else {
			boolean oldProjectAreaESet = (ALL_FLAGS & PROJECT_AREA_ESETFLAG) != 0;
			ALL_FLAGS |= PROJECT_AREA_ESETFLAG;
			if (eNotificationRequired())
				eNotify(new ENotificationImpl(this, Notification.SET, ModelsPackage.CATEGORY_HISTORY_ENTRY__PROJECT_AREA, newProjectArea, newProjectArea, !oldProjectAreaESet));
		}
	}

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	public NotificationChain basicUnsetProjectArea(NotificationChain msgs) {
		IProjectAreaHandle oldProjectArea = projectArea;
		projectArea = null;
		boolean oldProjectAreaESet = (ALL_FLAGS & PROJECT_AREA_ESETFLAG) != 0;
		ALL_FLAGS &= ~PROJECT_AREA_ESETFLAG;
		if (eNotificationRequired()) {
			ENotificationImpl notification = new ENotificationImpl(this, Notification.UNSET, ModelsPackage.CATEGORY_HISTORY_ENTRY__PROJECT_AREA, oldProjectArea, null, oldProjectAreaESet);
			if (msgs == null) msgs = notification; else msgs.add(notification);
		}
		return msgs;
	}

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	public void unsetProjectArea() {
		if (projectArea != null) {
			NotificationChain msgs = null;
			msgs = ((InternalEObject)projectArea).eInverseRemove(this, EOPPOSITE_FEATURE_BASE - ModelsPackage.CATEGORY_HISTORY_ENTRY__PROJECT_AREA, null, msgs);
			msgs = basicUnsetProjectArea(msgs);
			if (msgs != null) msgs.dispatch();
		}
		else {
			boolean oldProjectAreaESet = (ALL_FLAGS & PROJECT_AREA_ESETFLAG) != 0;
			ALL_FLAGS &= ~PROJECT_AREA_ESETFLAG;
			if (eNotificationRequired())
				eNotify(new ENotificationImpl(this, Notification.UNSET, ModelsPackage.CATEGORY_HISTORY_ENTRY__PROJECT_AREA, null, null, oldProjectAreaESet));
		}
	}

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	public boolean isSetProjectArea() {
		return (ALL_FLAGS & PROJECT_AREA_ESETFLAG) != 0;
	}

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	public String getRepository() {
		return repository;
	}

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	public void setRepository(String newRepository) {
		String oldRepository = repository;
		repository = newRepository;
		boolean oldRepositoryESet = (ALL_FLAGS & REPOSITORY_ESETFLAG) != 0;
		ALL_FLAGS |= REPOSITORY_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, ModelsPackage.CATEGORY_HISTORY_ENTRY__REPOSITORY, oldRepository, repository, !oldRepositoryESet));
	}

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	public void unsetRepository() {
		String oldRepository = repository;
		boolean oldRepositoryESet = (ALL_FLAGS & REPOSITORY_ESETFLAG) != 0;
		repository = REPOSITORY_EDEFAULT;
		ALL_FLAGS &= ~REPOSITORY_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.UNSET, ModelsPackage.CATEGORY_HISTORY_ENTRY__REPOSITORY, oldRepository, REPOSITORY_EDEFAULT, oldRepositoryESet));
	}

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	public boolean isSetRepository() {
		return (ALL_FLAGS & REPOSITORY_ESETFLAG) != 0;
	}

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	public ICategoryHandle getCategory() {
		return category;
	}

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	public NotificationChain basicSetCategory(ICategoryHandle newCategory, NotificationChain msgs) {
		ICategoryHandle oldCategory = category;
		category = newCategory;
		boolean oldCategoryESet = (ALL_FLAGS & CATEGORY_ESETFLAG) != 0;
		ALL_FLAGS |= CATEGORY_ESETFLAG;
		if (eNotificationRequired()) {
			ENotificationImpl notification = new ENotificationImpl(this, Notification.SET, ModelsPackage.CATEGORY_HISTORY_ENTRY__CATEGORY, oldCategory, newCategory, !oldCategoryESet);
			if (msgs == null) msgs = notification; else msgs.add(notification);
		}
		return msgs;
	}

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	public void setCategory(ICategoryHandle newCategory) {
		if (newCategory != category) {
			NotificationChain msgs = null;
			if (category != null)
				msgs = ((InternalEObject)category).eInverseRemove(this, EOPPOSITE_FEATURE_BASE - ModelsPackage.CATEGORY_HISTORY_ENTRY__CATEGORY, null, msgs);
			if (newCategory != null)
				msgs = ((InternalEObject)newCategory).eInverseAdd(this, EOPPOSITE_FEATURE_BASE - ModelsPackage.CATEGORY_HISTORY_ENTRY__CATEGORY, null, msgs);
			msgs = basicSetCategory(newCategory, msgs);
			if (msgs != null) msgs.dispatch();
		}
		else {
			boolean oldCategoryESet = (ALL_FLAGS & CATEGORY_ESETFLAG) != 0;
			ALL_FLAGS |= CATEGORY_ESETFLAG;
			if (eNotificationRequired())
				eNotify(new ENotificationImpl(this, Notification.SET, ModelsPackage.CATEGORY_HISTORY_ENTRY__CATEGORY, newCategory, newCategory, !oldCategoryESet));
		}
	}

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	public NotificationChain basicUnsetCategory(NotificationChain msgs) {
		ICategoryHandle oldCategory = category;
		category = null;
		boolean oldCategoryESet = (ALL_FLAGS & CATEGORY_ESETFLAG) != 0;
		ALL_FLAGS &= ~CATEGORY_ESETFLAG;
		if (eNotificationRequired()) {
			ENotificationImpl notification = new ENotificationImpl(this, Notification.UNSET, ModelsPackage.CATEGORY_HISTORY_ENTRY__CATEGORY, oldCategory, null, oldCategoryESet);
			if (msgs == null) msgs = notification; else msgs.add(notification);
		}
		return msgs;
	}

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	public void unsetCategory() {
		if (category != null) {
			NotificationChain msgs = null;
			msgs = ((InternalEObject)category).eInverseRemove(this, EOPPOSITE_FEATURE_BASE - ModelsPackage.CATEGORY_HISTORY_ENTRY__CATEGORY, null, msgs);
			msgs = basicUnsetCategory(msgs);
			if (msgs != null) msgs.dispatch();
		}
		else {
			boolean oldCategoryESet = (ALL_FLAGS & CATEGORY_ESETFLAG) != 0;
			ALL_FLAGS &= ~CATEGORY_ESETFLAG;
			if (eNotificationRequired())
				eNotify(new ENotificationImpl(this, Notification.UNSET, ModelsPackage.CATEGORY_HISTORY_ENTRY__CATEGORY, null, null, oldCategoryESet));
		}
	}

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	public boolean isSetCategory() {
		return (ALL_FLAGS & CATEGORY_ESETFLAG) != 0;
	}

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	@Override
	public NotificationChain eInverseRemove(InternalEObject otherEnd, int featureID, NotificationChain msgs) {
		switch (featureID) {
			case ModelsPackage.CATEGORY_HISTORY_ENTRY__PROJECT_AREA:
				return basicUnsetProjectArea(msgs);
			case ModelsPackage.CATEGORY_HISTORY_ENTRY__CATEGORY:
				return basicUnsetCategory(msgs);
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
			case ModelsPackage.CATEGORY_HISTORY_ENTRY__PROJECT_AREA:
				return getProjectArea();
			case ModelsPackage.CATEGORY_HISTORY_ENTRY__REPOSITORY:
				return getRepository();
			case ModelsPackage.CATEGORY_HISTORY_ENTRY__CATEGORY:
				return getCategory();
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
			case ModelsPackage.CATEGORY_HISTORY_ENTRY__PROJECT_AREA:
				setProjectArea((IProjectAreaHandle)newValue);
				return;
			case ModelsPackage.CATEGORY_HISTORY_ENTRY__REPOSITORY:
				setRepository((String)newValue);
				return;
			case ModelsPackage.CATEGORY_HISTORY_ENTRY__CATEGORY:
				setCategory((ICategoryHandle)newValue);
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
			case ModelsPackage.CATEGORY_HISTORY_ENTRY__PROJECT_AREA:
				unsetProjectArea();
				return;
			case ModelsPackage.CATEGORY_HISTORY_ENTRY__REPOSITORY:
				unsetRepository();
				return;
			case ModelsPackage.CATEGORY_HISTORY_ENTRY__CATEGORY:
				unsetCategory();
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
			case ModelsPackage.CATEGORY_HISTORY_ENTRY__PROJECT_AREA:
				return isSetProjectArea();
			case ModelsPackage.CATEGORY_HISTORY_ENTRY__REPOSITORY:
				return isSetRepository();
			case ModelsPackage.CATEGORY_HISTORY_ENTRY__CATEGORY:
				return isSetCategory();
		}
		return super.eIsSet(featureID);
	}

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	@Override
	public String toString() {
		if (eIsProxy()) return super.toString();

		StringBuffer result = new StringBuffer(super.toString());
		result.append(" (repository: ");
		if ((ALL_FLAGS & REPOSITORY_ESETFLAG) != 0) result.append(repository); else result.append("<unset>");
		result.append(')');
		return result.toString();
	}

} //CategoryHistoryEntryImpl
