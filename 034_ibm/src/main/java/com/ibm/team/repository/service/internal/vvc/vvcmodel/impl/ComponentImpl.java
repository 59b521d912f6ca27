/*
 * Holds four optional attributes of a model object: an id, a name, a description and a
 * project-area UUID. Each attribute has a value field and a bit in ALL_FLAGS that records whether
 * it was explicitly set, so setting an attribute to null is different from leaving it unset. The
 * typed setters and unsetters update the value and the bit, then send an EMF SET or UNSET
 * notification when listeners need one. The reflective eGet, eSet, eUnset and eIsSet methods
 * subtract EOFFSET_CORRECTION to get local cases 20 to 23, call the typed methods, and pass any
 * other ID to the parent class.
 */
package com.ibm.team.repository.service.internal.vvc.vvcmodel.impl;

import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.common.model.impl.AuditableImpl;
import com.ibm.team.repository.service.internal.vvc.vvcmodel.Component;
import com.ibm.team.repository.service.internal.vvc.vvcmodel.ComponentHandle;
import com.ibm.team.repository.service.internal.vvc.vvcmodel.VvcmodelPackage;
import com.ibm.team.repository.service.vvc.model.IComponent;
import com.ibm.team.repository.service.vvc.model.IComponentHandle;

import org.eclipse.emf.common.notify.Notification;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.impl.ENotificationImpl;

/**
 * An implementation of the model object '<em><b>Component</b></em>'.
 * <p>
 * The following features are implemented:
 * </p>
 * <ul>
 * <li>{@link com.ibm.team.repository.service.internal.vvc.vvcmodel.impl.ComponentImpl#getId <em>Id</em>}</li>
 * <li>{@link com.ibm.team.repository.service.internal.vvc.vvcmodel.impl.ComponentImpl#getName <em>Name</em>}</li>
 * <li>{@link com.ibm.team.repository.service.internal.vvc.vvcmodel.impl.ComponentImpl#getDescription <em>Description</em>}</li>
 * <li>{@link com.ibm.team.repository.service.internal.vvc.vvcmodel.impl.ComponentImpl#getProjectAreaId <em>Project Area Id</em>}</li>
 * </ul>
 */
public class ComponentImpl
	extends AuditableImpl
	implements Component
{

	/**
	 * Holds the per-instance set bits, starting at 0 so every attribute begins unset; bits 14 to
	 * 17 stand for id, name, description and project area id in that order.
	 */
	@SuppressWarnings("hiding")
	protected int ALL_FLAGS = 0;

	/**
	 * The default value of the '{@link #getId() <em>Id</em>}' attribute.
	 *
	 * @see #getId()
	 */
	protected static final String ID_EDEFAULT = null;

	/**
	 * The cached value of the '{@link #getId() <em>Id</em>}' attribute.
	 *
	 * @see #getId()
	 */
	protected String id = ID_EDEFAULT;

	/**
	 * The flag representing whether the Id attribute has been set.
	 */
	protected static final int ID_ESETFLAG = 1 << 14;

	/**
	 * The default value of the '{@link #getName() <em>Name</em>}' attribute.
	 *
	 * @see #getName()
	 */
	protected static final String NAME_EDEFAULT = null;

	/**
	 * The cached value of the '{@link #getName() <em>Name</em>}' attribute.
	 *
	 * @see #getName()
	 */
	protected String name = NAME_EDEFAULT;

	/**
	 * The flag representing whether the Name attribute has been set.
	 */
	protected static final int NAME_ESETFLAG = 1 << 15;

	/**
	 * The default value of the '{@link #getDescription() <em>Description</em>}' attribute.
	 *
	 * @see #getDescription()
	 */
	protected static final String DESCRIPTION_EDEFAULT = null;

	/**
	 * The cached value of the '{@link #getDescription() <em>Description</em>}' attribute.
	 *
	 * @see #getDescription()
	 */
	protected String description = DESCRIPTION_EDEFAULT;

	/**
	 * The flag representing whether the Description attribute has been set.
	 */
	protected static final int DESCRIPTION_ESETFLAG = 1 << 16;

	/**
	 * The default value of the '{@link #getProjectAreaId() <em>Project Area Id</em>}' attribute.
	 *
	 * @see #getProjectAreaId()
	 */
	protected static final UUID PROJECT_AREA_ID_EDEFAULT = null;

	/**
	 * The cached value of the '{@link #getProjectAreaId() <em>Project Area Id</em>}' attribute.
	 *
	 * @see #getProjectAreaId()
	 */
	protected UUID projectAreaId = PROJECT_AREA_ID_EDEFAULT;

	/**
	 * The flag representing whether the Project Area Id attribute has been set.
	 */
	protected static final int PROJECT_AREA_ID_ESETFLAG = 1 << 17;

	/**
	 * Shift between the feature IDs used below and the actual IDs of this class's features at runtime.
	 */
	private static final int EOFFSET_CORRECTION = VvcmodelPackage.Literals.COMPONENT.getFeatureID(VvcmodelPackage.Literals.COMPONENT__ID) - 20;

	/**
	 * Protected, so instances come from this package or from subclasses; every attribute starts at
	 * its null default with its bit clear.
	 */
	protected ComponentImpl()
	{
		super();
	}

	/**
	 * EMF resolves this object's features through the COMPONENT metaclass, which is also the
	 * source of EOFFSET_CORRECTION.
	 */
	@Override
	protected EClass eStaticClass()
	{
		return VvcmodelPackage.Literals.COMPONENT;
	}

	public String getId()
	{
		return id;
	}

	/**
	 * The old value and the old set state are read before they are overwritten, because the
	 * notification needs both.
	 */
	public void setId(String newId)
	{
		String oldId = id;
		id = newId;
		// Reading the bit before it is raised makes !oldIdESet true only when this call changes
		// the attribute from unset to set; passing null still marks the attribute as set.
		boolean oldIdESet = (ALL_FLAGS & ID_ESETFLAG) != 0;
		ALL_FLAGS |= ID_ESETFLAG;
		if(eNotificationRequired())
		{
			// Local ID 20 plus the offset gives the runtime feature ID, so listeners see the same
			// ID that eGet accepts.
			eNotify(new ENotificationImpl(this, Notification.SET, 20 + EOFFSET_CORRECTION, oldId, id, !oldIdESet));
		}
	}

	/**
	 * Restores the null default and clears the bit; a notification is sent even when the attribute
	 * was already unset, and its last argument is then false.
	 */
	public void unsetId()
	{
		String oldId = id;
		boolean oldIdESet = (ALL_FLAGS & ID_ESETFLAG) != 0;
		id = ID_EDEFAULT;
		ALL_FLAGS &= ~ID_ESETFLAG;
		if(eNotificationRequired())
		{
			eNotify(new ENotificationImpl(this, Notification.UNSET, 20 + EOFFSET_CORRECTION, oldId, ID_EDEFAULT, oldIdESet));
		}
	}

	/**
	 * Tests the bit rather than the value, so an id explicitly set to null still reports true.
	 */
	public boolean isSetId()
	{
		if ((ALL_FLAGS & ID_ESETFLAG) != 0)
			return true;
		else
			return false;
	}

	public String getName()
	{
		return name;
	}

	/**
	 * Same pattern as setId, using bit 15 and local feature 21.
	 */
	public void setName(String newName)
	{
		String oldName = name;
		name = newName;
		boolean oldNameESet = (ALL_FLAGS & NAME_ESETFLAG) != 0;
		ALL_FLAGS |= NAME_ESETFLAG;
		if(eNotificationRequired())
		{
			eNotify(new ENotificationImpl(this, Notification.SET, 21 + EOFFSET_CORRECTION, oldName, name, !oldNameESet));
		}
	}

	/**
	 * Same pattern as unsetId, for bit 15 and local feature 21.
	 */
	public void unsetName()
	{
		String oldName = name;
		boolean oldNameESet = (ALL_FLAGS & NAME_ESETFLAG) != 0;
		name = NAME_EDEFAULT;
		ALL_FLAGS &= ~NAME_ESETFLAG;
		if(eNotificationRequired())
		{
			eNotify(new ENotificationImpl(this, Notification.UNSET, 21 + EOFFSET_CORRECTION, oldName, NAME_EDEFAULT, oldNameESet));
		}
	}

	public boolean isSetName()
	{
		if ((ALL_FLAGS & NAME_ESETFLAG) != 0)
			return true;
		else
			return false;
	}

	public String getDescription()
	{
		return description;
	}

	/**
	 * Same pattern as setId, using bit 16 and local feature 22.
	 */
	public void setDescription(String newDescription)
	{
		String oldDescription = description;
		description = newDescription;
		boolean oldDescriptionESet = (ALL_FLAGS & DESCRIPTION_ESETFLAG) != 0;
		ALL_FLAGS |= DESCRIPTION_ESETFLAG;
		if(eNotificationRequired())
		{
			eNotify(new ENotificationImpl(this, Notification.SET, 22 + EOFFSET_CORRECTION, oldDescription, description, !oldDescriptionESet));
		}
	}

	/**
	 * Same pattern as unsetId, for bit 16 and local feature 22.
	 */
	public void unsetDescription()
	{
		String oldDescription = description;
		boolean oldDescriptionESet = (ALL_FLAGS & DESCRIPTION_ESETFLAG) != 0;
		description = DESCRIPTION_EDEFAULT;
		ALL_FLAGS &= ~DESCRIPTION_ESETFLAG;
		if(eNotificationRequired())
		{
			eNotify(new ENotificationImpl(this, Notification.UNSET, 22 + EOFFSET_CORRECTION, oldDescription, DESCRIPTION_EDEFAULT, oldDescriptionESet));
		}
	}

	public boolean isSetDescription()
	{
		if ((ALL_FLAGS & DESCRIPTION_ESETFLAG) != 0)
			return true;
		else
			return false;
	}

	public UUID getProjectAreaId()
	{
		return projectAreaId;
	}

	/**
	 * Same pattern as setId, using bit 17 and local feature 23, with a UUID value.
	 */
	public void setProjectAreaId(UUID newProjectAreaId)
	{
		UUID oldProjectAreaId = projectAreaId;
		projectAreaId = newProjectAreaId;
		boolean oldProjectAreaIdESet = (ALL_FLAGS & PROJECT_AREA_ID_ESETFLAG) != 0;
		ALL_FLAGS |= PROJECT_AREA_ID_ESETFLAG;
		if(eNotificationRequired())
		{
			eNotify(new ENotificationImpl(this, Notification.SET, 23 + EOFFSET_CORRECTION, oldProjectAreaId, projectAreaId, !oldProjectAreaIdESet));
		}
	}

	/**
	 * Same pattern as unsetId, for bit 17 and local feature 23.
	 */
	public void unsetProjectAreaId()
	{
		UUID oldProjectAreaId = projectAreaId;
		boolean oldProjectAreaIdESet = (ALL_FLAGS & PROJECT_AREA_ID_ESETFLAG) != 0;
		projectAreaId = PROJECT_AREA_ID_EDEFAULT;
		ALL_FLAGS &= ~PROJECT_AREA_ID_ESETFLAG;
		if(eNotificationRequired())
		{
			eNotify(new ENotificationImpl(this, Notification.UNSET, 23 + EOFFSET_CORRECTION, oldProjectAreaId, PROJECT_AREA_ID_EDEFAULT, oldProjectAreaIdESet));
		}
	}

	public boolean isSetProjectAreaId()
	{
		if ((ALL_FLAGS & PROJECT_AREA_ID_ESETFLAG) != 0)
			return true;
		else
			return false;
	}

	/**
	 * The subtraction turns a runtime ID into a local case: if COMPONENT__ID has runtime ID 25,
	 * the offset is 5, and featureID 27 becomes 22, so the description is returned.
	 */
	@Override
	public Object eGet(int featureID, boolean resolve, boolean coreType)
	{
		switch(featureID - EOFFSET_CORRECTION)
		{
			case 20:
				return getId();
			case 21:
				return getName();
			case 22:
				return getDescription();
			case 23:
				return getProjectAreaId();
		}
		// Any ID outside 20 to 23 belongs to an inherited feature and is handled by the parent
		// class.
		return super.eGet(featureID, resolve, coreType);
	}

	/**
	 * A value of the wrong type throws ClassCastException at the cast, before any field or bit
	 * changes.
	 */
	@Override
	public void eSet(int featureID, Object newValue)
	{
		switch(featureID - EOFFSET_CORRECTION)
		{
			case 20:
				setId((String)newValue);
				return;
			case 21:
				setName((String)newValue);
				return;
			case 22:
				setDescription((String)newValue);
				return;
			case 23:
				setProjectAreaId((UUID)newValue);
				return;
		}
		super.eSet(featureID, newValue);
	}

	/**
	 * Routes through the typed unsetters, so reflective unsets also clear the bit and send
	 * notifications.
	 */
	@Override
	public void eUnset(int featureID)
	{
		switch(featureID - EOFFSET_CORRECTION)
		{
			case 20:
				unsetId();
				return;
			case 21:
				unsetName();
				return;
			case 22:
				unsetDescription();
				return;
			case 23:
				unsetProjectAreaId();
				return;
		}
		super.eUnset(featureID);
	}

	/**
	 * Reports the set bit, not whether the value is non-null.
	 */
	@Override
	public boolean eIsSet(int featureID)
	{
		switch(featureID - EOFFSET_CORRECTION)
		{
			case 20:
				return isSetId();
			case 21:
				return isSetName();
			case 22:
				return isSetDescription();
			case 23:
				return isSetProjectAreaId();
		}
		return super.eIsSet(featureID);
	}

	/**
	 * Maps a feature ID declared by baseClass to this class's runtime ID. The three handle or
	 * interface types listed first yield -1, meaning none of their IDs match a feature here. For
	 * Component, IDs 20 to 23 after the offset map to themselves.
	 */
	@Override
	public int eDerivedStructuralFeatureID(int baseFeatureID, Class baseClass)
	{
		if (baseClass == IComponentHandle.class)
		{
			return -1;
		}
		if (baseClass == ComponentHandle.class)
		{
			return -1;
		}
		if(baseClass == IComponent.class)
		{
			return -1;
		}
		if(baseClass == Component.class)
		{
			switch(baseFeatureID - EOFFSET_CORRECTION)
			{
				case 20:
					return 20 + EOFFSET_CORRECTION;
				case 21:
					return 21 + EOFFSET_CORRECTION;
				case 22:
					return 22 + EOFFSET_CORRECTION;
				case 23:
					return 23 + EOFFSET_CORRECTION;
				// An unknown ID from Component yields -1 rather than falling through to the parent
				// class.
				default:
					return -1;
			}
		}
		return super.eDerivedStructuralFeatureID(baseFeatureID, baseClass);
	}

	@Override
	public String toString()
	{
		// A proxy prints only the parent's form, without attribute values.
		if (eIsProxy())
			return super.toString();

		// Produces text such as "... (id: a1, name: <unset>, description: null, projectAreaId:
		// ...)". An attribute set to null prints "null", while an unset one prints "<unset>".
		StringBuffer result = new StringBuffer(super.toString());
		result.append(" (id: ");
		if ((ALL_FLAGS & ID_ESETFLAG) != 0)
			result.append(id);
		else
			result.append("<unset>");
		result.append(", name: ");
		if ((ALL_FLAGS & NAME_ESETFLAG) != 0)
			result.append(name);
		else
			result.append("<unset>");
		result.append(", description: ");
		if ((ALL_FLAGS & DESCRIPTION_ESETFLAG) != 0)
			result.append(description);
		else
			result.append("<unset>");
		result.append(", projectAreaId: ");
		if ((ALL_FLAGS & PROJECT_AREA_ID_ESETFLAG) != 0)
			result.append(projectAreaId);
		else
			result.append("<unset>");
		result.append(')');
		return result.toString();
	}

} // ComponentImpl
