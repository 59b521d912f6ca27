package com.ibm.team.apt.internal.common.rest.dto.impl;

import com.ibm.team.apt.internal.common.rest.dto.CALMServiceDescriptorDTO;
import com.ibm.team.apt.internal.common.rest.dto.ConfigurationDTO;
import com.ibm.team.apt.internal.common.rest.dto.IterationPlanProgressDTO;
import com.ibm.team.apt.internal.common.rest.dto.PlanCheckDTO;
import com.ibm.team.apt.internal.common.rest.dto.PlanModeDTO;
import com.ibm.team.apt.internal.common.rest.dto.PlannedItemsPageDTO;
import com.ibm.team.apt.internal.common.rest.dto.RestPackage;
import com.ibm.team.apt.internal.common.rest.items.dto.UIItemDTO;

import java.util.Collection;
import java.util.List;

import org.eclipse.emf.common.notify.Notification;
import org.eclipse.emf.common.util.EList;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.InternalEObject;
import org.eclipse.emf.ecore.impl.ENotificationImpl;
import org.eclipse.emf.ecore.util.EDataTypeUniqueEList;
import org.eclipse.emf.ecore.util.EObjectResolvingEList;
import org.eclipse.emf.ecore.util.InternalEList;

/**
 * <!-- begin-user-doc -->
 * An implementation of the model object '<em><b>Planned Items Page DTO</b></em>'.
 * <!-- end-user-doc -->
 * <p>
 * The following features are implemented:
 * <ul>
 *   <li>{@link com.ibm.team.apt.internal.common.rest.dto.impl.PlannedItemsPageDTOImpl#getIterations <em>Iterations</em>}</li>
 *   <li>{@link com.ibm.team.apt.internal.common.rest.dto.impl.PlannedItemsPageDTOImpl#getIterationHierarchy <em>Iteration Hierarchy</em>}</li>
 *   <li>{@link com.ibm.team.apt.internal.common.rest.dto.impl.PlannedItemsPageDTOImpl#getRootIterationTimeKind <em>Root Iteration Time Kind</em>}</li>
 *   <li>{@link com.ibm.team.apt.internal.common.rest.dto.impl.PlannedItemsPageDTOImpl#getCategories <em>Categories</em>}</li>
 *   <li>{@link com.ibm.team.apt.internal.common.rest.dto.impl.PlannedItemsPageDTOImpl#getWorkItemAttributes <em>Work Item Attributes</em>}</li>
 *   <li>{@link com.ibm.team.apt.internal.common.rest.dto.impl.PlannedItemsPageDTOImpl#getWorkItems <em>Work Items</em>}</li>
 *   <li>{@link com.ibm.team.apt.internal.common.rest.dto.impl.PlannedItemsPageDTOImpl#getPlanElementAttributes <em>Plan Element Attributes</em>}</li>
 *   <li>{@link com.ibm.team.apt.internal.common.rest.dto.impl.PlannedItemsPageDTOImpl#getPlanModes <em>Plan Modes</em>}</li>
 *   <li>{@link com.ibm.team.apt.internal.common.rest.dto.impl.PlannedItemsPageDTOImpl#getDefaultPlanMode <em>Default Plan Mode</em>}</li>
 *   <li>{@link com.ibm.team.apt.internal.common.rest.dto.impl.PlannedItemsPageDTOImpl#getPlanChecks <em>Plan Checks</em>}</li>
 *   <li>{@link com.ibm.team.apt.internal.common.rest.dto.impl.PlannedItemsPageDTOImpl#getPlanProgress <em>Plan Progress</em>}</li>
 *   <li>{@link com.ibm.team.apt.internal.common.rest.dto.impl.PlannedItemsPageDTOImpl#getReferencedItems <em>Referenced Items</em>}</li>
 *   <li>{@link com.ibm.team.apt.internal.common.rest.dto.impl.PlannedItemsPageDTOImpl#getWorkItemTypes <em>Work Item Types</em>}</li>
 *   <li>{@link com.ibm.team.apt.internal.common.rest.dto.impl.PlannedItemsPageDTOImpl#getTeamArea <em>Team Area</em>}</li>
 *   <li>{@link com.ibm.team.apt.internal.common.rest.dto.impl.PlannedItemsPageDTOImpl#getTopLevelWorkItemTypes <em>Top Level Work Item Types</em>}</li>
 *   <li>{@link com.ibm.team.apt.internal.common.rest.dto.impl.PlannedItemsPageDTOImpl#getReferencedPlans <em>Referenced Plans</em>}</li>
 *   <li>{@link com.ibm.team.apt.internal.common.rest.dto.impl.PlannedItemsPageDTOImpl#getRequirementServiceDescriptors <em>Requirement Service Descriptors</em>}</li>
 * </ul>
 *
 * @generated
 */
public class PlannedItemsPageDTOImpl extends PlanPageDTOImpl implements PlannedItemsPageDTO {
	/**
	 * The cached value of the '{@link #getIterations() <em>Iterations</em>}' attribute list.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @see #getIterations()
	 * @generated
	 * @ordered
	 */
	protected EList iterations;

	/**
	 * The default value of the '{@link #getIterationHierarchy() <em>Iteration Hierarchy</em>}' attribute.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @see #getIterationHierarchy()
	 * @generated
	 * @ordered
	 */
	protected static final String ITERATION_HIERARCHY_EDEFAULT = null;

	/**
	 * The cached value of the '{@link #getIterationHierarchy() <em>Iteration Hierarchy</em>}' attribute.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @see #getIterationHierarchy()
	 * @generated
	 * @ordered
	 */
	protected String iterationHierarchy = ITERATION_HIERARCHY_EDEFAULT;

	/**
	 * This is true if the Iteration Hierarchy attribute has been set.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 * @ordered
	 */
	protected static final int ITERATION_HIERARCHY_ESETFLAG = 1 << 0;

	/**
	 * The default value of the '{@link #getRootIterationTimeKind() <em>Root Iteration Time Kind</em>}' attribute.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @see #getRootIterationTimeKind()
	 * @generated
	 * @ordered
	 */
	protected static final String ROOT_ITERATION_TIME_KIND_EDEFAULT = null;

	/**
	 * The cached value of the '{@link #getRootIterationTimeKind() <em>Root Iteration Time Kind</em>}' attribute.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @see #getRootIterationTimeKind()
	 * @generated
	 * @ordered
	 */
	protected String rootIterationTimeKind = ROOT_ITERATION_TIME_KIND_EDEFAULT;

	/**
	 * This is true if the Root Iteration Time Kind attribute has been set.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 * @ordered
	 */
	protected static final int ROOT_ITERATION_TIME_KIND_ESETFLAG = 1 << 1;

	/**
	 * The cached value of the '{@link #getCategories() <em>Categories</em>}' attribute list.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @see #getCategories()
	 * @generated
	 * @ordered
	 */
	protected EList categories;

	/**
	 * The cached value of the '{@link #getWorkItemAttributes() <em>Work Item Attributes</em>}' attribute list.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @see #getWorkItemAttributes()
	 * @generated
	 * @ordered
	 */
	protected EList workItemAttributes;

	/**
	 * The cached value of the '{@link #getWorkItems() <em>Work Items</em>}' attribute list.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @see #getWorkItems()
	 * @generated
	 * @ordered
	 */
	protected EList workItems;

	/**
	 * The cached value of the '{@link #getPlanElementAttributes() <em>Plan Element Attributes</em>}' reference list.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @see #getPlanElementAttributes()
	 * @generated
	 * @ordered
	 */
	protected EList planElementAttributes;

	/**
	 * The cached value of the '{@link #getPlanModes() <em>Plan Modes</em>}' reference list.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @see #getPlanModes()
	 * @generated
	 * @ordered
	 */
	protected EList planModes;

	/**
	 * The default value of the '{@link #getDefaultPlanMode() <em>Default Plan Mode</em>}' attribute.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @see #getDefaultPlanMode()
	 * @generated
	 * @ordered
	 */
	protected static final String DEFAULT_PLAN_MODE_EDEFAULT = null;

	/**
	 * The cached value of the '{@link #getDefaultPlanMode() <em>Default Plan Mode</em>}' attribute.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @see #getDefaultPlanMode()
	 * @generated
	 * @ordered
	 */
	protected String defaultPlanMode = DEFAULT_PLAN_MODE_EDEFAULT;

	/**
	 * This is true if the Default Plan Mode attribute has been set.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 * @ordered
	 */
	protected static final int DEFAULT_PLAN_MODE_ESETFLAG = 1 << 2;

	/**
	 * The cached value of the '{@link #getPlanChecks() <em>Plan Checks</em>}' reference list.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @see #getPlanChecks()
	 * @generated
	 * @ordered
	 */
	protected EList planChecks;

	/**
	 * The cached value of the '{@link #getPlanProgress() <em>Plan Progress</em>}' reference.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @see #getPlanProgress()
	 * @generated
	 * @ordered
	 */
	protected IterationPlanProgressDTO planProgress;

	/**
	 * This is true if the Plan Progress reference has been set.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 * @ordered
	 */
	protected static final int PLAN_PROGRESS_ESETFLAG = 1 << 3;

	/**
	 * The cached value of the '{@link #getReferencedItems() <em>Referenced Items</em>}' reference list.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @see #getReferencedItems()
	 * @generated
	 * @ordered
	 */
	protected EList referencedItems;

	/**
	 * The cached value of the '{@link #getWorkItemTypes() <em>Work Item Types</em>}' attribute list.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @see #getWorkItemTypes()
	 * @generated
	 * @ordered
	 */
	protected EList workItemTypes;

	/**
	 * The default value of the '{@link #getTeamArea() <em>Team Area</em>}' attribute.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @see #getTeamArea()
	 * @generated
	 * @ordered
	 */
	protected static final String TEAM_AREA_EDEFAULT = null;

	/**
	 * The cached value of the '{@link #getTeamArea() <em>Team Area</em>}' attribute.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @see #getTeamArea()
	 * @generated
	 * @ordered
	 */
	protected String teamArea = TEAM_AREA_EDEFAULT;

	/**
	 * This is true if the Team Area attribute has been set.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 * @ordered
	 */
	protected static final int TEAM_AREA_ESETFLAG = 1 << 4;

	/**
	 * The cached value of the '{@link #getTopLevelWorkItemTypes() <em>Top Level Work Item Types</em>}' attribute list.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @see #getTopLevelWorkItemTypes()
	 * @generated
	 * @ordered
	 */
	protected EList topLevelWorkItemTypes;

	/**
	 * The cached value of the '{@link #getReferencedPlans() <em>Referenced Plans</em>}' attribute list.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @see #getReferencedPlans()
	 * @generated
	 * @ordered
	 */
	protected EList referencedPlans;

	/**
	 * The cached value of the '{@link #getRequirementServiceDescriptors() <em>Requirement Service Descriptors</em>}' reference list.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @see #getRequirementServiceDescriptors()
	 * @generated
	 * @ordered
	 */
	protected EList requirementServiceDescriptors;

	protected PlannedItemsPageDTOImpl() {
		super();
	}

	protected EClass eStaticClass() {
		return RestPackage.Literals.PLANNED_ITEMS_PAGE_DTO;
	}

	public List getIterations() {
		if (iterations == null) {
			iterations = new EDataTypeUniqueEList.Unsettable(String.class, this, 0);
		}
		return iterations;
	}

	public void unsetIterations() {
		if (iterations != null) ((InternalEList.Unsettable)iterations).unset();
	}

	public boolean isSetIterations() {
		if (iterations != null) return ((InternalEList.Unsettable)iterations).isSet();
		return false;
	}

	public String getIterationHierarchy() {
		return iterationHierarchy;
	}

	public void setIterationHierarchy(String newIterationHierarchy) {
		String oldIterationHierarchy = iterationHierarchy;
		iterationHierarchy = newIterationHierarchy;
		boolean oldIterationHierarchyESet = (ALL_FLAGS & ITERATION_HIERARCHY_ESETFLAG) != 0;
		ALL_FLAGS |= ITERATION_HIERARCHY_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, 1, oldIterationHierarchy, iterationHierarchy, !oldIterationHierarchyESet));
	}

	public void unsetIterationHierarchy() {
		String oldIterationHierarchy = iterationHierarchy;
		boolean oldIterationHierarchyESet = (ALL_FLAGS & ITERATION_HIERARCHY_ESETFLAG) != 0;
		iterationHierarchy = ITERATION_HIERARCHY_EDEFAULT;
		ALL_FLAGS &= ~ITERATION_HIERARCHY_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.UNSET, 1, oldIterationHierarchy, ITERATION_HIERARCHY_EDEFAULT, oldIterationHierarchyESet));
	}

	public boolean isSetIterationHierarchy() {
		return (ALL_FLAGS & ITERATION_HIERARCHY_ESETFLAG) != 0;
	}

	public String getRootIterationTimeKind() {
		return rootIterationTimeKind;
	}

	public void setRootIterationTimeKind(String newRootIterationTimeKind) {
		String oldRootIterationTimeKind = rootIterationTimeKind;
		rootIterationTimeKind = newRootIterationTimeKind;
		boolean oldRootIterationTimeKindESet = (ALL_FLAGS & ROOT_ITERATION_TIME_KIND_ESETFLAG) != 0;
		ALL_FLAGS |= ROOT_ITERATION_TIME_KIND_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, 2, oldRootIterationTimeKind, rootIterationTimeKind, !oldRootIterationTimeKindESet));
	}

	public void unsetRootIterationTimeKind() {
		String oldRootIterationTimeKind = rootIterationTimeKind;
		boolean oldRootIterationTimeKindESet = (ALL_FLAGS & ROOT_ITERATION_TIME_KIND_ESETFLAG) != 0;
		rootIterationTimeKind = ROOT_ITERATION_TIME_KIND_EDEFAULT;
		ALL_FLAGS &= ~ROOT_ITERATION_TIME_KIND_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.UNSET, 2, oldRootIterationTimeKind, ROOT_ITERATION_TIME_KIND_EDEFAULT, oldRootIterationTimeKindESet));
	}

	public boolean isSetRootIterationTimeKind() {
		return (ALL_FLAGS & ROOT_ITERATION_TIME_KIND_ESETFLAG) != 0;
	}

	public List getCategories() {
		if (categories == null) {
			categories = new EDataTypeUniqueEList.Unsettable(String.class, this, 3);
		}
		return categories;
	}

	public void unsetCategories() {
		if (categories != null) ((InternalEList.Unsettable)categories).unset();
	}

	public boolean isSetCategories() {
		if (categories != null) return ((InternalEList.Unsettable)categories).isSet();
		return false;
	}

	public List getWorkItemAttributes() {
		if (workItemAttributes == null) {
			workItemAttributes = new EDataTypeUniqueEList.Unsettable(String.class, this, 4);
		}
		return workItemAttributes;
	}

	public void unsetWorkItemAttributes() {
		if (workItemAttributes != null) ((InternalEList.Unsettable)workItemAttributes).unset();
	}

	public boolean isSetWorkItemAttributes() {
		if (workItemAttributes != null) return ((InternalEList.Unsettable)workItemAttributes).isSet();
		return false;
	}

	public List getWorkItems() {
		if (workItems == null) {
			workItems = new EDataTypeUniqueEList.Unsettable(String.class, this, 5);
		}
		return workItems;
	}

	public void unsetWorkItems() {
		if (workItems != null) ((InternalEList.Unsettable)workItems).unset();
	}

	public boolean isSetWorkItems() {
		if (workItems != null) return ((InternalEList.Unsettable)workItems).isSet();
		return false;
	}

	public List getPlanElementAttributes() {
		if (planElementAttributes == null) {
			planElementAttributes = new EObjectResolvingEList.Unsettable(ConfigurationDTO.class, this, 6);
		}
		return planElementAttributes;
	}

	public void unsetPlanElementAttributes() {
		if (planElementAttributes != null) ((InternalEList.Unsettable)planElementAttributes).unset();
	}

	public boolean isSetPlanElementAttributes() {
		if (planElementAttributes != null) return ((InternalEList.Unsettable)planElementAttributes).isSet();
		return false;
	}

	public List getPlanModes() {
		if (planModes == null) {
			planModes = new EObjectResolvingEList.Unsettable(PlanModeDTO.class, this, 7);
		}
		return planModes;
	}

	public void unsetPlanModes() {
		if (planModes != null) ((InternalEList.Unsettable)planModes).unset();
	}

	public boolean isSetPlanModes() {
		if (planModes != null) return ((InternalEList.Unsettable)planModes).isSet();
		return false;
	}

	public String getDefaultPlanMode() {
		return defaultPlanMode;
	}

	public void setDefaultPlanMode(String newDefaultPlanMode) {
		String oldDefaultPlanMode = defaultPlanMode;
		defaultPlanMode = newDefaultPlanMode;
		boolean oldDefaultPlanModeESet = (ALL_FLAGS & DEFAULT_PLAN_MODE_ESETFLAG) != 0;
		ALL_FLAGS |= DEFAULT_PLAN_MODE_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, 8, oldDefaultPlanMode, defaultPlanMode, !oldDefaultPlanModeESet));
	}

	public void unsetDefaultPlanMode() {
		String oldDefaultPlanMode = defaultPlanMode;
		boolean oldDefaultPlanModeESet = (ALL_FLAGS & DEFAULT_PLAN_MODE_ESETFLAG) != 0;
		defaultPlanMode = DEFAULT_PLAN_MODE_EDEFAULT;
		ALL_FLAGS &= ~DEFAULT_PLAN_MODE_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.UNSET, 8, oldDefaultPlanMode, DEFAULT_PLAN_MODE_EDEFAULT, oldDefaultPlanModeESet));
	}

	public boolean isSetDefaultPlanMode() {
		return (ALL_FLAGS & DEFAULT_PLAN_MODE_ESETFLAG) != 0;
	}

	public List getPlanChecks() {
		if (planChecks == null) {
			planChecks = new EObjectResolvingEList.Unsettable(PlanCheckDTO.class, this, 9);
		}
		return planChecks;
	}

	public void unsetPlanChecks() {
		if (planChecks != null) ((InternalEList.Unsettable)planChecks).unset();
	}

	public boolean isSetPlanChecks() {
		if (planChecks != null) return ((InternalEList.Unsettable)planChecks).isSet();
		return false;
	}

	public IterationPlanProgressDTO getPlanProgress() {
		if (planProgress != null && ((EObject)planProgress).eIsProxy()) {
			InternalEObject oldPlanProgress = (InternalEObject)planProgress;
			planProgress = (IterationPlanProgressDTO)eResolveProxy(oldPlanProgress);
			if (planProgress != oldPlanProgress) {
				if (eNotificationRequired())
					eNotify(new ENotificationImpl(this, Notification.RESOLVE, 10, oldPlanProgress, planProgress));
			}
		}
		return planProgress;
	}

	public IterationPlanProgressDTO basicGetPlanProgress() {
		return planProgress;
	}

	public void setPlanProgress(IterationPlanProgressDTO newPlanProgress) {
		IterationPlanProgressDTO oldPlanProgress = planProgress;
		planProgress = newPlanProgress;
		boolean oldPlanProgressESet = (ALL_FLAGS & PLAN_PROGRESS_ESETFLAG) != 0;
		ALL_FLAGS |= PLAN_PROGRESS_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, 10, oldPlanProgress, planProgress, !oldPlanProgressESet));
	}

	public void unsetPlanProgress() {
		IterationPlanProgressDTO oldPlanProgress = planProgress;
		boolean oldPlanProgressESet = (ALL_FLAGS & PLAN_PROGRESS_ESETFLAG) != 0;
		planProgress = null;
		ALL_FLAGS &= ~PLAN_PROGRESS_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.UNSET, 10, oldPlanProgress, null, oldPlanProgressESet));
	}

	public boolean isSetPlanProgress() {
		return (ALL_FLAGS & PLAN_PROGRESS_ESETFLAG) != 0;
	}

	public List getReferencedItems() {
		if (referencedItems == null) {
			referencedItems = new EObjectResolvingEList.Unsettable(UIItemDTO.class, this, 11);
		}
		return referencedItems;
	}

	public void unsetReferencedItems() {
		if (referencedItems != null) ((InternalEList.Unsettable)referencedItems).unset();
	}

	public boolean isSetReferencedItems() {
		if (referencedItems != null) return ((InternalEList.Unsettable)referencedItems).isSet();
		return false;
	}

	public List getWorkItemTypes() {
		if (workItemTypes == null) {
			workItemTypes = new EDataTypeUniqueEList.Unsettable(String.class, this, 12);
		}
		return workItemTypes;
	}

	public void unsetWorkItemTypes() {
		if (workItemTypes != null) ((InternalEList.Unsettable)workItemTypes).unset();
	}

	public boolean isSetWorkItemTypes() {
		if (workItemTypes != null) return ((InternalEList.Unsettable)workItemTypes).isSet();
		return false;
	}

	public String getTeamArea() {
		return teamArea;
	}

	public void setTeamArea(String newTeamArea) {
		String oldTeamArea = teamArea;
		teamArea = newTeamArea;
		boolean oldTeamAreaESet = (ALL_FLAGS & TEAM_AREA_ESETFLAG) != 0;
		ALL_FLAGS |= TEAM_AREA_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, 13, oldTeamArea, teamArea, !oldTeamAreaESet));
	}

	public void unsetTeamArea() {
		String oldTeamArea = teamArea;
		boolean oldTeamAreaESet = (ALL_FLAGS & TEAM_AREA_ESETFLAG) != 0;
		teamArea = TEAM_AREA_EDEFAULT;
		ALL_FLAGS &= ~TEAM_AREA_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.UNSET, 13, oldTeamArea, TEAM_AREA_EDEFAULT, oldTeamAreaESet));
	}

	public boolean isSetTeamArea() {
		return (ALL_FLAGS & TEAM_AREA_ESETFLAG) != 0;
	}

	public List getTopLevelWorkItemTypes() {
		if (topLevelWorkItemTypes == null) {
			topLevelWorkItemTypes = new EDataTypeUniqueEList.Unsettable(String.class, this, 14);
		}
		return topLevelWorkItemTypes;
	}

	public void unsetTopLevelWorkItemTypes() {
		if (topLevelWorkItemTypes != null) ((InternalEList.Unsettable)topLevelWorkItemTypes).unset();
	}

	public boolean isSetTopLevelWorkItemTypes() {
		if (topLevelWorkItemTypes != null) return ((InternalEList.Unsettable)topLevelWorkItemTypes).isSet();
		return false;
	}

	public List getReferencedPlans() {
		if (referencedPlans == null) {
			referencedPlans = new EDataTypeUniqueEList.Unsettable(String.class, this, 15);
		}
		return referencedPlans;
	}

	public void unsetReferencedPlans() {
		if (referencedPlans != null) ((InternalEList.Unsettable)referencedPlans).unset();
	}

	public boolean isSetReferencedPlans() {
		if (referencedPlans != null) return ((InternalEList.Unsettable)referencedPlans).isSet();
		return false;
	}

	public List getRequirementServiceDescriptors() {
		if (requirementServiceDescriptors == null) {
			requirementServiceDescriptors = new EObjectResolvingEList.Unsettable(CALMServiceDescriptorDTO.class, this, 16);
		}
		return requirementServiceDescriptors;
	}

	public void unsetRequirementServiceDescriptors() {
		if (requirementServiceDescriptors != null) ((InternalEList.Unsettable)requirementServiceDescriptors).unset();
	}

	public boolean isSetRequirementServiceDescriptors() {
		if (requirementServiceDescriptors != null) return ((InternalEList.Unsettable)requirementServiceDescriptors).isSet();
		return false;
	}

	@Override
	public Object eGet(int featureID, boolean resolve, boolean coreType) {
		switch (featureID) {
			case 0:
				return getIterations();
			case 1:
				return getIterationHierarchy();
			case 2:
				return getRootIterationTimeKind();
			case 3:
				return getCategories();
			case 4:
				return getWorkItemAttributes();
			case 5:
				return getWorkItems();
			case 6:
				return getPlanElementAttributes();
			case 7:
				return getPlanModes();
			case 8:
				return getDefaultPlanMode();
			case 9:
				return getPlanChecks();
			case 10:
				if (resolve) return getPlanProgress();
				return basicGetPlanProgress();
			case 11:
				return getReferencedItems();
			case 12:
				return getWorkItemTypes();
			case 13:
				return getTeamArea();
			case 14:
				return getTopLevelWorkItemTypes();
			case 15:
				return getReferencedPlans();
			case 16:
				return getRequirementServiceDescriptors();
		}
		return super.eGet(featureID, resolve, coreType);
	}

	@Override
	public void eSet(int featureID, Object newValue) {
		switch (featureID) {
			case 0:
				getIterations().clear();
				getIterations().addAll((Collection)newValue);
				return;
			case 1:
				setIterationHierarchy((String)newValue);
				return;
			case 2:
				setRootIterationTimeKind((String)newValue);
				return;
			case 3:
				getCategories().clear();
				getCategories().addAll((Collection)newValue);
				return;
			case 4:
				getWorkItemAttributes().clear();
				getWorkItemAttributes().addAll((Collection)newValue);
				return;
			case 5:
				getWorkItems().clear();
				getWorkItems().addAll((Collection)newValue);
				return;
			case 6:
				getPlanElementAttributes().clear();
				getPlanElementAttributes().addAll((Collection)newValue);
				return;
			case 7:
				getPlanModes().clear();
				getPlanModes().addAll((Collection)newValue);
				return;
			case 8:
				setDefaultPlanMode((String)newValue);
				return;
			case 9:
				getPlanChecks().clear();
				getPlanChecks().addAll((Collection)newValue);
				return;
			case 10:
				setPlanProgress((IterationPlanProgressDTO)newValue);
				return;
			case 11:
				getReferencedItems().clear();
				getReferencedItems().addAll((Collection)newValue);
				return;
			case 12:
				getWorkItemTypes().clear();
				getWorkItemTypes().addAll((Collection)newValue);
				return;
			case 13:
				setTeamArea((String)newValue);
				return;
			case 14:
				getTopLevelWorkItemTypes().clear();
				getTopLevelWorkItemTypes().addAll((Collection)newValue);
				return;
			case 15:
				getReferencedPlans().clear();
				getReferencedPlans().addAll((Collection)newValue);
				return;
			case 16:
				getRequirementServiceDescriptors().clear();
				getRequirementServiceDescriptors().addAll((Collection)newValue);
				return;
		}
		super.eSet(featureID, newValue);
	}

	@Override
	public void eUnset(int featureID) {
		switch (featureID) {
			case 0:
				unsetIterations();
				return;
			case 1:
				unsetIterationHierarchy();
				return;
			case 2:
				unsetRootIterationTimeKind();
				return;
			case 3:
				unsetCategories();
				return;
			case 4:
				unsetWorkItemAttributes();
				return;
			case 5:
				unsetWorkItems();
				return;
			case 6:
				unsetPlanElementAttributes();
				return;
			case 7:
				unsetPlanModes();
				return;
			case 8:
				unsetDefaultPlanMode();
				return;
			case 9:
				unsetPlanChecks();
				return;
			case 10:
				unsetPlanProgress();
				return;
			case 11:
				unsetReferencedItems();
				return;
			case 12:
				unsetWorkItemTypes();
				return;
			case 13:
				unsetTeamArea();
				return;
			case 14:
				unsetTopLevelWorkItemTypes();
				return;
			case 15:
				unsetReferencedPlans();
				return;
			case 16:
				unsetRequirementServiceDescriptors();
				return;
		}
		super.eUnset(featureID);
	}

	@Override
	public boolean eIsSet(int featureID) {
		switch (featureID) {
			case 0:
				return isSetIterations();
			case 1:
				return isSetIterationHierarchy();
			case 2:
				return isSetRootIterationTimeKind();
			case 3:
				return isSetCategories();
			case 4:
				return isSetWorkItemAttributes();
			case 5:
				return isSetWorkItems();
			case 6:
				return isSetPlanElementAttributes();
			case 7:
				return isSetPlanModes();
			case 8:
				return isSetDefaultPlanMode();
			case 9:
				return isSetPlanChecks();
			case 10:
				return isSetPlanProgress();
			case 11:
				return isSetReferencedItems();
			case 12:
				return isSetWorkItemTypes();
			case 13:
				return isSetTeamArea();
			case 14:
				return isSetTopLevelWorkItemTypes();
			case 15:
				return isSetReferencedPlans();
			case 16:
				return isSetRequirementServiceDescriptors();
		}
		return super.eIsSet(featureID);
	}

	@Override
  public String toString() {
		if (eIsProxy()) return super.toString();

		StringBuffer result = new StringBuffer(super.toString());
		result.append(" (iterations: ");
		result.append(iterations);
		result.append(", iterationHierarchy: ");
		if ((ALL_FLAGS & ITERATION_HIERARCHY_ESETFLAG) != 0) result.append(iterationHierarchy); else result.append("<unset>");
		result.append(", rootIterationTimeKind: ");
		if ((ALL_FLAGS & ROOT_ITERATION_TIME_KIND_ESETFLAG) != 0) result.append(rootIterationTimeKind); else result.append("<unset>");
		result.append(", categories: ");
		result.append(categories);
		result.append(", workItemAttributes: ");
		result.append(workItemAttributes);
		result.append(", workItems: ");
		result.append(workItems);
		result.append(", defaultPlanMode: ");
		if ((ALL_FLAGS & DEFAULT_PLAN_MODE_ESETFLAG) != 0) result.append(defaultPlanMode); else result.append("<unset>");
		result.append(", workItemTypes: ");
		result.append(workItemTypes);
		result.append(", teamArea: ");
		if ((ALL_FLAGS & TEAM_AREA_ESETFLAG) != 0) result.append(teamArea); else result.append("<unset>");
		result.append(", topLevelWorkItemTypes: ");
		result.append(topLevelWorkItemTypes);
		result.append(", referencedPlans: ");
		result.append(referencedPlans);
		result.append(')');
		return result.toString();
	}

} //PlannedItemsPageDTOImpl
