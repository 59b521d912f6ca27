package com.ibm.team.apt.internal.common.rest.dto.impl;

import com.ibm.team.apt.internal.common.rest.dto.RestPackage;
import com.ibm.team.apt.internal.common.rest.dto.WorkItemTypeDTO;
import com.ibm.team.apt.internal.common.rest.items.dto.impl.UIItemDTOImpl;

import java.util.Collection;
import java.util.List;

import org.eclipse.emf.common.notify.Notification;
import org.eclipse.emf.common.util.EList;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.impl.ENotificationImpl;
import org.eclipse.emf.ecore.util.EDataTypeUniqueEList;
import org.eclipse.emf.ecore.util.InternalEList;

/**
 * <!-- begin-user-doc -->
 * An implementation of the model object '<em><b>Work Item Type DTO</b></em>'.
 * <!-- end-user-doc -->
 * <p>
 * The following features are implemented:
 * <ul>
 *   <li>{@link com.ibm.team.apt.internal.common.rest.dto.impl.WorkItemTypeDTOImpl#isTopLevel <em>Top Level</em>}</li>
 *   <li>{@link com.ibm.team.apt.internal.common.rest.dto.impl.WorkItemTypeDTOImpl#getWorkflow <em>Workflow</em>}</li>
 *   <li>{@link com.ibm.team.apt.internal.common.rest.dto.impl.WorkItemTypeDTOImpl#isOslcPlanItem <em>Oslc Plan Item</em>}</li>
 *   <li>{@link com.ibm.team.apt.internal.common.rest.dto.impl.WorkItemTypeDTOImpl#getSupportedAttributes <em>Supported Attributes</em>}</li>
 * </ul>
 * </p>
 *
 * @generated
 */
public class WorkItemTypeDTOImpl extends UIItemDTOImpl implements WorkItemTypeDTO {
	/**
	 * The default value of the '{@link #isTopLevel() <em>Top Level</em>}' attribute.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @see #isTopLevel()
	 * @generated
	 * @ordered
	 */
	protected static final boolean TOP_LEVEL_EDEFAULT = false;

	/**
	 * The default value of the '{@link #getWorkflow() <em>Workflow</em>}' attribute.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @see #getWorkflow()
	 * @generated
	 * @ordered
	 */
	protected static final String WORKFLOW_EDEFAULT = null;

	/**
	 * The default value of the '{@link #isOslcPlanItem() <em>Oslc Plan Item</em>}' attribute.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @see #isOslcPlanItem()
	 * @generated
	 * @ordered
	 */
	protected static final boolean OSLC_PLAN_ITEM_EDEFAULT = false;

	/**
	 * The cached value of the '{@link #getSupportedAttributes() <em>Supported Attributes</em>}' attribute list.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @see #getSupportedAttributes()
	 * @generated
	 * @ordered
	 */
	protected EList supportedAttributes;

	/**
	 * The difference between the actual feature ID of the Top Level attribute and its static ID 7.
	 * @ordered
	 */
	private static final int EOFFSET_CORRECTION = RestPackage.Literals.WORK_ITEM_TYPE_DTO
			.getFeatureID(RestPackage.Literals.WORK_ITEM_TYPE_DTO__TOP_LEVEL) - 7;

	/**
	 * Bit flags holding the boolean attribute values and the set states of the attributes.
	 * @ordered
	 */
	protected int ALL_FLAGS = 0;

	/**
	 * The flag representing the value of the Top Level attribute.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @ordered
	 */
	protected static final int TOP_LEVEL_EFLAG = 1 << 7;
	/**
	 * The flag representing whether the Top Level attribute has been set.
	 * @ordered
	 */
	protected static final int TOP_LEVEL_ESETFLAG = 1 << 8;

	/**
	 * The cached value of the '{@link #getWorkflow() <em>Workflow</em>}' attribute.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @see #getWorkflow()
	 * @generated
	 * @ordered
	 */
	protected String workflow = WORKFLOW_EDEFAULT;

	/**
	 * The flag representing whether the Workflow attribute has been set.
	 * @ordered
	 */
	protected static final int WORKFLOW_ESETFLAG = 1 << 9;

	/**
	 * The flag representing the value of the Oslc Plan Item attribute.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @ordered
	 */
	protected static final int OSLC_PLAN_ITEM_EFLAG = 1 << 10;
	/**
	 * The flag representing whether the Oslc Plan Item attribute has been set.
	 * @ordered
	 */
	protected static final int OSLC_PLAN_ITEM_ESETFLAG = 1 << 11;

	protected WorkItemTypeDTOImpl() {
		super();
	}

	protected EClass eStaticClass() {
		return RestPackage.Literals.WORK_ITEM_TYPE_DTO;
	}

	public boolean isTopLevel() {
		if ((ALL_FLAGS & TOP_LEVEL_EFLAG) != 0) {
			return true;
		}
		return false;
	}

	public void setTopLevel(boolean newTopLevel) {
		boolean oldTopLevel = (ALL_FLAGS & TOP_LEVEL_EFLAG) != 0;
		if (newTopLevel) {
			ALL_FLAGS |= TOP_LEVEL_EFLAG;
		} else {
			ALL_FLAGS &= ~TOP_LEVEL_EFLAG;
		}
		boolean oldTopLevelESet = (ALL_FLAGS & TOP_LEVEL_ESETFLAG) != 0;
		ALL_FLAGS |= TOP_LEVEL_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, 7 + EOFFSET_CORRECTION,
					oldTopLevel, newTopLevel, !oldTopLevelESet));
	}

	public void unsetTopLevel() {
		boolean oldTopLevel = (ALL_FLAGS & TOP_LEVEL_EFLAG) != 0;
		boolean oldTopLevelESet = (ALL_FLAGS & TOP_LEVEL_ESETFLAG) != 0;
		ALL_FLAGS &= ~TOP_LEVEL_EFLAG;
		ALL_FLAGS &= ~TOP_LEVEL_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.UNSET, 7 + EOFFSET_CORRECTION,
					oldTopLevel, TOP_LEVEL_EDEFAULT, oldTopLevelESet));
	}

	public boolean isSetTopLevel() {
		if ((ALL_FLAGS & TOP_LEVEL_ESETFLAG) != 0) {
			return true;
		}
		return false;
	}

	public String getWorkflow() {
		return workflow;
	}

	public void setWorkflow(String newWorkflow) {
		String oldWorkflow = workflow;
		workflow = newWorkflow;
		boolean oldWorkflowESet = (ALL_FLAGS & WORKFLOW_ESETFLAG) != 0;
		ALL_FLAGS |= WORKFLOW_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, 8 + EOFFSET_CORRECTION,
					oldWorkflow, workflow, !oldWorkflowESet));
	}

	public void unsetWorkflow() {
		String oldWorkflow = workflow;
		boolean oldWorkflowESet = (ALL_FLAGS & WORKFLOW_ESETFLAG) != 0;
		workflow = WORKFLOW_EDEFAULT;
		ALL_FLAGS &= ~WORKFLOW_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.UNSET, 8 + EOFFSET_CORRECTION,
					oldWorkflow, WORKFLOW_EDEFAULT, oldWorkflowESet));
	}

	public boolean isSetWorkflow() {
		if ((ALL_FLAGS & WORKFLOW_ESETFLAG) != 0) {
			return true;
		}
		return false;
	}

	public boolean isOslcPlanItem() {
		if ((ALL_FLAGS & OSLC_PLAN_ITEM_EFLAG) != 0) {
			return true;
		}
		return false;
	}

	public void setOslcPlanItem(boolean newOslcPlanItem) {
		boolean oldOslcPlanItem = (ALL_FLAGS & OSLC_PLAN_ITEM_EFLAG) != 0;
		if (newOslcPlanItem) {
			ALL_FLAGS |= OSLC_PLAN_ITEM_EFLAG;
		} else {
			ALL_FLAGS &= ~OSLC_PLAN_ITEM_EFLAG;
		}
		boolean oldOslcPlanItemESet = (ALL_FLAGS & OSLC_PLAN_ITEM_ESETFLAG) != 0;
		ALL_FLAGS |= OSLC_PLAN_ITEM_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, 9 + EOFFSET_CORRECTION,
					oldOslcPlanItem, newOslcPlanItem, !oldOslcPlanItemESet));
	}

	public void unsetOslcPlanItem() {
		boolean oldOslcPlanItem = (ALL_FLAGS & OSLC_PLAN_ITEM_EFLAG) != 0;
		boolean oldOslcPlanItemESet = (ALL_FLAGS & OSLC_PLAN_ITEM_ESETFLAG) != 0;
		ALL_FLAGS &= ~OSLC_PLAN_ITEM_EFLAG;
		ALL_FLAGS &= ~OSLC_PLAN_ITEM_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.UNSET, 9 + EOFFSET_CORRECTION,
					oldOslcPlanItem, OSLC_PLAN_ITEM_EDEFAULT, oldOslcPlanItemESet));
	}

	public boolean isSetOslcPlanItem() {
		if ((ALL_FLAGS & OSLC_PLAN_ITEM_ESETFLAG) != 0) {
			return true;
		}
		return false;
	}

	public List getSupportedAttributes() {
		if (supportedAttributes == null) {
			supportedAttributes = new EDataTypeUniqueEList.Unsettable(String.class, this,
					10 + EOFFSET_CORRECTION);
		}
		return supportedAttributes;
	}

	public void unsetSupportedAttributes() {
		if (supportedAttributes != null)
			((InternalEList.Unsettable) supportedAttributes).unset();
	}

	public boolean isSetSupportedAttributes() {
		if (supportedAttributes != null && ((InternalEList.Unsettable) supportedAttributes).isSet()) {
			return true;
		}
		return false;
	}

	public Object eGet(int featureID, boolean resolve, boolean coreType) {
		switch (featureID - EOFFSET_CORRECTION) {
		case 7:
			return isTopLevel() ? Boolean.TRUE : Boolean.FALSE;
		case 8:
			return getWorkflow();
		case 9:
			return isOslcPlanItem() ? Boolean.TRUE : Boolean.FALSE;
		case 10:
			return getSupportedAttributes();
		}
		return super.eGet(featureID, resolve, coreType);
	}

	public void eSet(int featureID, Object newValue) {
		switch (featureID - EOFFSET_CORRECTION) {
		case 7:
			setTopLevel(((Boolean) newValue).booleanValue());
			return;
		case 8:
			setWorkflow((String) newValue);
			return;
		case 9:
			setOslcPlanItem(((Boolean) newValue).booleanValue());
			return;
		case 10:
			getSupportedAttributes().clear();
			getSupportedAttributes().addAll((Collection) newValue);
			return;
		}
		super.eSet(featureID, newValue);
	}

	public void eUnset(int featureID) {
		switch (featureID - EOFFSET_CORRECTION) {
		case 7:
			unsetTopLevel();
			return;
		case 8:
			unsetWorkflow();
			return;
		case 9:
			unsetOslcPlanItem();
			return;
		case 10:
			unsetSupportedAttributes();
			return;
		}
		super.eUnset(featureID);
	}

	public boolean eIsSet(int featureID) {
		switch (featureID - EOFFSET_CORRECTION) {
		case 7:
			return isSetTopLevel();
		case 8:
			return isSetWorkflow();
		case 9:
			return isSetOslcPlanItem();
		case 10:
			return isSetSupportedAttributes();
		}
		return super.eIsSet(featureID);
	}

	public int eDerivedStructuralFeatureID(int baseFeatureID, Class baseClass) {
		if (baseClass == WorkItemTypeDTO.class) {
			switch (baseFeatureID - EOFFSET_CORRECTION) {
			case 7:
				return 7 + EOFFSET_CORRECTION;
			case 8:
				return 8 + EOFFSET_CORRECTION;
			case 9:
				return 9 + EOFFSET_CORRECTION;
			case 10:
				return 10 + EOFFSET_CORRECTION;
			default:
				return -1;
			}
		}
		return super.eDerivedStructuralFeatureID(baseFeatureID, baseClass);
	}

	public String toString() {
		if (eIsProxy())
			return super.toString();

		StringBuffer result = new StringBuffer(super.toString());
		result.append(" (topLevel: ");
		if ((ALL_FLAGS & TOP_LEVEL_ESETFLAG) != 0)
			result.append((ALL_FLAGS & TOP_LEVEL_EFLAG) != 0);
		else
			result.append("<unset>");
		result.append(", workflow: ");
		if ((ALL_FLAGS & WORKFLOW_ESETFLAG) != 0)
			result.append(workflow);
		else
			result.append("<unset>");
		result.append(", oslcPlanItem: ");
		if ((ALL_FLAGS & OSLC_PLAN_ITEM_ESETFLAG) != 0)
			result.append((ALL_FLAGS & OSLC_PLAN_ITEM_EFLAG) != 0);
		else
			result.append("<unset>");
		result.append(", supportedAttributes: ");
		result.append(supportedAttributes);
		result.append(')');
		return result.toString();
	}

}
