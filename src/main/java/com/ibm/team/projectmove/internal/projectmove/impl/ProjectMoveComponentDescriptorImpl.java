package com.ibm.team.projectmove.internal.projectmove.impl;

import com.ibm.team.projectmove.common.IProjectMoveStatusHandle;
import com.ibm.team.projectmove.internal.projectmove.ProjectMoveComponentDescriptor;
import com.ibm.team.projectmove.internal.projectmove.ProjectMoveComponentDescriptorHandle;
import com.ibm.team.projectmove.internal.projectmove.ProjectmovePackage;
import com.ibm.team.repository.common.model.impl.SimpleItemImpl;

import org.eclipse.emf.common.notify.Notification;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.InternalEObject;
import org.eclipse.emf.ecore.impl.ENotificationImpl;

/**
 * <!-- begin-user-doc -->
 * An implementation of the model object '<em><b>Project Move Component Descriptor</b></em>'.
 * <!-- end-user-doc -->
 * <p>
 * The following features are implemented:
 * <ul>
 *   <li>{@link com.ibm.team.projectmove.internal.projectmove.impl.ProjectMoveComponentDescriptorImpl#getComponentId <em>Component Id</em>}</li>
 *   <li>{@link com.ibm.team.projectmove.internal.projectmove.impl.ProjectMoveComponentDescriptorImpl#getProjectMoveStatus <em>Project Move Status</em>}</li>
 * </ul>
 * </p>
 *
 * @generated
 */
public class ProjectMoveComponentDescriptorImpl extends SimpleItemImpl implements ProjectMoveComponentDescriptor 
{
	// Bit set recording which features have been explicitly set.
	protected int ALL_FLAGS = 0;

    /**
     * The default value of the '{@link #getComponentId() <em>Component Id</em>}' attribute.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @see #getComponentId()
     * @generated
     * @ordered
     */
	protected static final String COMPONENT_ID_EDEFAULT = null;

    /**
     * The cached value of the '{@link #getComponentId() <em>Component Id</em>}' attribute.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @see #getComponentId()
     * @generated
     * @ordered
     */
	protected String componentId = COMPONENT_ID_EDEFAULT;

	protected static final int COMPONENT_ID_ESETFLAG = 1 << 11;

	/**
     * The cached value of the '{@link #getProjectMoveStatus() <em>Project Move Status</em>}' reference.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @see #getProjectMoveStatus()
     * @generated
     * @ordered
     */
	protected IProjectMoveStatusHandle projectMoveStatus = null;

	protected static final int PROJECT_MOVE_STATUS_ESETFLAG = 1 << 12;

	private static final int EOFFSET_CORRECTION = ProjectmovePackage.Literals.PROJECT_MOVE_COMPONENT_DESCRIPTOR.getFeatureID(ProjectmovePackage.Literals.PROJECT_MOVE_COMPONENT_DESCRIPTOR__COMPONENT_ID) - 17;

	protected ProjectMoveComponentDescriptorImpl ()
	{
		super()
		;
	}

	@Override
	protected EClass eStaticClass ()
	{
		return ProjectmovePackage.Literals.PROJECT_MOVE_COMPONENT_DESCRIPTOR;
	}

	public String getComponentId ()
	{
		return componentId;
	}

	public void setComponentId (String newComponentId)
	{
		String oldComponentId = componentId;
		componentId = newComponentId;
		boolean oldComponentIdESet = (ALL_FLAGS & COMPONENT_ID_ESETFLAG) != 0;
		ALL_FLAGS |= COMPONENT_ID_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, 17 + EOFFSET_CORRECTION, oldComponentId, componentId, !oldComponentIdESet));
	}

	public void unsetComponentId ()
	{
		String oldComponentId = componentId;
		boolean oldComponentIdESet = (ALL_FLAGS & COMPONENT_ID_ESETFLAG) != 0;
		componentId = COMPONENT_ID_EDEFAULT;
		ALL_FLAGS &= ~COMPONENT_ID_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.UNSET, 17 + EOFFSET_CORRECTION, oldComponentId, COMPONENT_ID_EDEFAULT, oldComponentIdESet));
	}

	public boolean isSetComponentId ()
	{
		return (ALL_FLAGS & COMPONENT_ID_ESETFLAG) != 0;
	}

	public IProjectMoveStatusHandle getProjectMoveStatus ()
	{
		if (projectMoveStatus != null && ((EObject)projectMoveStatus).eIsProxy())
		{
			InternalEObject oldProjectMoveStatus = (InternalEObject)projectMoveStatus;
			projectMoveStatus = (IProjectMoveStatusHandle)eResolveProxy(oldProjectMoveStatus);
			if (projectMoveStatus != oldProjectMoveStatus)
			{
				if (eNotificationRequired())
					eNotify(new ENotificationImpl(this, Notification.RESOLVE, 18 + EOFFSET_CORRECTION, oldProjectMoveStatus, projectMoveStatus));
			}
		}
		return projectMoveStatus;
	}

	public IProjectMoveStatusHandle basicGetProjectMoveStatus ()
	{
		return projectMoveStatus;
	}

	public void setProjectMoveStatus (IProjectMoveStatusHandle newProjectMoveStatus)
	{
		IProjectMoveStatusHandle oldProjectMoveStatus = projectMoveStatus;
		projectMoveStatus = newProjectMoveStatus;
		boolean oldProjectMoveStatusESet = (ALL_FLAGS & PROJECT_MOVE_STATUS_ESETFLAG) != 0;
		ALL_FLAGS |= PROJECT_MOVE_STATUS_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, 18 + EOFFSET_CORRECTION, oldProjectMoveStatus, projectMoveStatus, !oldProjectMoveStatusESet));
	}

	public void unsetProjectMoveStatus ()
	{
		IProjectMoveStatusHandle oldProjectMoveStatus = projectMoveStatus;
		boolean oldProjectMoveStatusESet = (ALL_FLAGS & PROJECT_MOVE_STATUS_ESETFLAG) != 0;
		projectMoveStatus = null;
		ALL_FLAGS &= ~PROJECT_MOVE_STATUS_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.UNSET, 18 + EOFFSET_CORRECTION, oldProjectMoveStatus, null, oldProjectMoveStatusESet));
	}

	public boolean isSetProjectMoveStatus ()
	{
		return (ALL_FLAGS & PROJECT_MOVE_STATUS_ESETFLAG) != 0;
	}

	@Override
	public Object eGet (int featureID, boolean resolve, boolean coreType)
	{
		switch (featureID - EOFFSET_CORRECTION)
		{
			case 17:
				return getComponentId();
			case 18:
				if (resolve) return getProjectMoveStatus();
				return basicGetProjectMoveStatus();
		}
		return super.eGet(featureID, resolve, coreType);
	}

	@Override
	public void eSet (int featureID, Object newValue)
	{
		switch (featureID - EOFFSET_CORRECTION)
		{
			case 17:
				setComponentId((String)newValue);
				return;
			case 18:
				setProjectMoveStatus((IProjectMoveStatusHandle)newValue);
				return;
		}
		super.eSet(featureID, newValue);
	}

	@Override
	public void eUnset (int featureID)
	{
		switch (featureID - EOFFSET_CORRECTION)
		{
			case 17:
				unsetComponentId();
				return;
			case 18:
				unsetProjectMoveStatus();
				return;
		}
		super.eUnset(featureID);
	}

	@Override
	public boolean eIsSet (int featureID)
	{
		switch (featureID - EOFFSET_CORRECTION)
		{
			case 17:
				return isSetComponentId();
			case 18:
				return isSetProjectMoveStatus();
		}
		return super.eIsSet(featureID);
	}

	@Override
	public int eDerivedStructuralFeatureID (int baseFeatureID, Class baseClass)
	{
		if (baseClass == ProjectMoveComponentDescriptorHandle.class)
		{
			switch (baseFeatureID)
			{
				default:
					return -1;
			}
		}
		if (baseClass == ProjectMoveComponentDescriptor.class)
		{
			switch (baseFeatureID - EOFFSET_CORRECTION)
			{
				case 17:
					return 17 + EOFFSET_CORRECTION;
				case 18:
					return 18 + EOFFSET_CORRECTION;
				default:
					return -1;
			}
		}
		return super.eDerivedStructuralFeatureID(baseFeatureID, baseClass);
	}

	@Override
	public String toString ()
	{
		if (eIsProxy()) return super.toString();
		StringBuffer result = new StringBuffer(super.toString());
		result.append(" (componentId: ");
		if ((ALL_FLAGS & COMPONENT_ID_ESETFLAG) != 0)
			result.append(componentId);
		else
			result.append("<unset>");
		result.append(')');
		return result.toString();
	}

} //ProjectMoveComponentDescriptorImpl
