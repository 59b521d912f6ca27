/*
 * Holds a stack trace as two optional strings, a flattened form and a component, on an EMF helper
 * object. Each string has a field and an is-set bit in ALL_FLAGS, and its setter and unsetter
 * update both and fire notifications when listeners need them. The reflective eGet, eSet, eUnset
 * and eIsSet route local ids 1 and 2 to these accessors after removing EOFFSET_CORRECTION, passing
 * other ids to HelperImpl.
 */
package com.ibm.team.projectmove.internal.projectmove.impl;

import com.ibm.team.projectmove.common.IStackTrace;
import com.ibm.team.projectmove.internal.projectmove.ProjectmovePackage;
import com.ibm.team.projectmove.internal.projectmove.StackTrace;
import com.ibm.team.repository.common.model.impl.HelperImpl;

import org.eclipse.emf.common.notify.Notification;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.impl.ENotificationImpl;

public class StackTraceImpl extends HelperImpl implements StackTrace
{
	/**
	 * Bit 1 marks flattened as set and bit 2 marks component; only the unset methods clear them.
	 */
	protected int ALL_FLAGS = 0;
	protected static final String FLATTENED_EDEFAULT = "";
	protected String flattened = FLATTENED_EDEFAULT;
	protected static final int FLATTENED_ESETFLAG = 1 << 1;
	/**
	 * Unlike flattened, which falls back to the empty string, component returns to null when
	 * unset.
	 */
	protected static final String COMPONENT_EDEFAULT = null;
	protected String component = COMPONENT_EDEFAULT;
	protected static final int COMPONENT_ESETFLAG = 1 << 2;
	/**
	 * The offset is flattened's real feature id minus 1; if flattened has id 4, the offset is 3
	 * and local case 2 (component) is real id 5.
	 */
	private static final int EOFFSET_CORRECTION = ProjectmovePackage.Literals.STACK_TRACE.getFeatureID(ProjectmovePackage.Literals.STACK_TRACE__FLATTENED) - 1;

	protected StackTraceImpl()
	{
		super();
	}

	protected EClass eStaticClass()
	{
		return ProjectmovePackage.Literals.STACK_TRACE;
	}

	public String getFlattened()
	{
		return flattened;
	}

	/**
	 * Stores the value as given, null included, and sets the bit; the notification's is-set change
	 * is true only for the first set since creation or the last unset.
	 */
	public void setFlattened(String newFlattened)
	{
		String oldFlattened = flattened;
		flattened = newFlattened;
		boolean oldFlattenedESet = (ALL_FLAGS & FLATTENED_ESETFLAG) != 0;
		ALL_FLAGS |= FLATTENED_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, 1 + EOFFSET_CORRECTION, oldFlattened, flattened, !oldFlattenedESet));
	}

	/**
	 * Restores the empty default and clears the bit; the is-set change is reported only if
	 * flattened had been set.
	 */
	public void unsetFlattened()
	{
		String oldFlattened = flattened;
		boolean oldFlattenedESet = (ALL_FLAGS & FLATTENED_ESETFLAG) != 0;
		flattened = FLATTENED_EDEFAULT;
		ALL_FLAGS &= ~FLATTENED_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.UNSET, 1 + EOFFSET_CORRECTION, oldFlattened, FLATTENED_EDEFAULT, oldFlattenedESet));
	}

	public boolean isSetFlattened()
	{
		if ((ALL_FLAGS & FLATTENED_ESETFLAG) != 0)
			return true;
		return false;
	}

	public String getComponent()
	{
		return component;
	}

	public void setComponent(String newComponent)
	{
		String oldComponent = component;
		component = newComponent;
		boolean oldComponentESet = (ALL_FLAGS & COMPONENT_ESETFLAG) != 0;
		ALL_FLAGS |= COMPONENT_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, 2 + EOFFSET_CORRECTION, oldComponent, component, !oldComponentESet));
	}

	public void unsetComponent()
	{
		String oldComponent = component;
		boolean oldComponentESet = (ALL_FLAGS & COMPONENT_ESETFLAG) != 0;
		component = COMPONENT_EDEFAULT;
		ALL_FLAGS &= ~COMPONENT_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.UNSET, 2 + EOFFSET_CORRECTION, oldComponent, COMPONENT_EDEFAULT, oldComponentESet));
	}

	public boolean isSetComponent()
	{
		if ((ALL_FLAGS & COMPONENT_ESETFLAG) != 0)
			return true;
		return false;
	}

	public Object eGet(int featureID, boolean resolve, boolean coreType)
	{
		switch (featureID - EOFFSET_CORRECTION)
		{
			case 1:
				return getFlattened();
			case 2:
				return getComponent();
		}
		return super.eGet(featureID, resolve, coreType);
	}

	public void eSet(int featureID, Object newValue)
	{
		switch (featureID - EOFFSET_CORRECTION)
		{
			case 1:
				setFlattened((String)newValue);
				return;
			case 2:
				setComponent((String)newValue);
				return;
		}
		super.eSet(featureID, newValue);
	}

	public void eUnset(int featureID)
	{
		switch (featureID - EOFFSET_CORRECTION)
		{
			case 1:
				unsetFlattened();
				return;
			case 2:
				unsetComponent();
				return;
		}
		super.eUnset(featureID);
	}

	public boolean eIsSet(int featureID)
	{
		switch (featureID - EOFFSET_CORRECTION)
		{
			case 1:
				return isSetFlattened();
			case 2:
				return isSetComponent();
		}
		return super.eIsSet(featureID);
	}

	/**
	 * Only StackTrace declares features of this class, so its ids pass through when they are local
	 * 1 or 2; ids from IStackTrace map to -1 and other base types go to HelperImpl.
	 */
	@SuppressWarnings("unchecked")
	public int eDerivedStructuralFeatureID(int baseFeatureID, Class baseClass)
	{
		if (baseClass == IStackTrace.class)
		{
			switch (baseFeatureID)
			{
				default:			return -1;
			}
		}
		if (baseClass == StackTrace.class)
		{
			switch (baseFeatureID - EOFFSET_CORRECTION)
			{
				case 1:				return 1 + EOFFSET_CORRECTION;
				case 2:				return 2 + EOFFSET_CORRECTION;
				default:			return -1;
			}
		}
		return super.eDerivedStructuralFeatureID(baseFeatureID, baseClass);
	}

	/**
	 * Prints <unset> for a string whose bit is clear, so a component explicitly set to null prints
	 * null while an unset one prints <unset>.
	 */
	public String toString()
	{
		if (eIsProxy()) return super.toString();

		StringBuffer result = new StringBuffer(super.toString());
		result.append(" (flattened: ");
		if ((ALL_FLAGS & FLATTENED_ESETFLAG) != 0) result.append(flattened); else result.append("<unset>");
		result.append(", component: ");
		if ((ALL_FLAGS & COMPONENT_ESETFLAG) != 0) result.append(component); else result.append("<unset>");
		result.append(')');
		return result.toString();
	}

} // StackTraceImpl
