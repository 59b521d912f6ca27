package com.ibm.team.scm.admin.scmadmin.common.internal.impl;

import com.ibm.team.scm.admin.common.IRepoStackTraceElement;
import com.ibm.team.scm.admin.scmadmin.common.internal.ScmadminPackage;
import com.ibm.team.scm.admin.scmadmin.common.internal.ThreadStackTraceReport;

import java.util.Collection;
import java.util.List;

import org.eclipse.emf.common.notify.Notification;
import org.eclipse.emf.common.util.EList;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.impl.ENotificationImpl;
import org.eclipse.emf.ecore.impl.EObjectImpl;
import org.eclipse.emf.ecore.util.EObjectResolvingEList;
import org.eclipse.emf.ecore.util.InternalEList;

/**
 * One int, ALL_FLAGS, holds every set-flag plus the daemon value. Bit 0 is name, bit 1 is
 * priority, bit 2 is the daemon value, bit 3 is daemon-set, bit 4 is state and bit 5 is ID.
 * Example: with name set and daemon set to true, ALL_FLAGS is 1 + 4 + 8 = 13. A new flag must take
 * bit 6 or higher.
 */
public class ThreadStackTraceReportImpl extends EObjectImpl implements ThreadStackTraceReport
{
	/**
	 * The default value of the '{@link #getName() <em>Name</em>}' attribute.
	 * @see #getName()
	 */
	protected static final String NAME_EDEFAULT = "";
	/**
	 * The cached value of the '{@link #getName() <em>Name</em>}' attribute.
	 * @see #getName()
	 */
	protected String name = NAME_EDEFAULT;

	/**
	 * This is true if the Name attribute has been set.
	 */
	protected static final int NAME_ESETFLAG = 1 << 0;

	/**
	 * The default value of the '{@link #getPriority() <em>Priority</em>}' attribute.
	 * @see #getPriority()
	 */
	protected static final int PRIORITY_EDEFAULT = 0;
	/**
	 * The cached value of the '{@link #getPriority() <em>Priority</em>}' attribute.
	 * @see #getPriority()
	 */
	protected int priority = PRIORITY_EDEFAULT;

	/**
	 * This is true if the Priority attribute has been set.
	 */
	protected static final int PRIORITY_ESETFLAG = 1 << 1;

	/**
	 * The default value of the '{@link #isDaemon() <em>Daemon</em>}' attribute.
	 * @see #isDaemon()
	 */
	protected static final boolean DAEMON_EDEFAULT = false;

	/**
	 * The flag representing the value of the '{@link #isDaemon() <em>Daemon</em>}' attribute.
	 * @see #isDaemon()
	 */
	protected static final int DAEMON_EFLAG = 1 << 2;

	/**
	 * This is true if the Daemon attribute has been set.
	 */
	protected static final int DAEMON_ESETFLAG = 1 << 3;

	/**
	 * The default value of the '{@link #getState() <em>State</em>}' attribute.
	 * @see #getState()
	 */
	protected static final String STATE_EDEFAULT = null;
	/**
	 * The cached value of the '{@link #getState() <em>State</em>}' attribute.
	 * @see #getState()
	 */
	protected String state = STATE_EDEFAULT;

	/**
	 * This is true if the State attribute has been set.
	 */
	protected static final int STATE_ESETFLAG = 1 << 4;

	/**
	 * The default value of the '{@link #getId() <em>Id</em>}' attribute.
	 * @see #getId()
	 */
	protected static final long ID_EDEFAULT = 0L;
	/**
	 * The cached value of the '{@link #getId() <em>Id</em>}' attribute.
	 * @see #getId()
	 */
	protected long id = ID_EDEFAULT;

	/**
	 * This is true if the Id attribute has been set.
	 */
	protected static final int ID_ESETFLAG = 1 << 5;

	/**
	 * The cached value of the '{@link #getStackTrace() <em>Stack Trace</em>}' reference list.
	 * @see #getStackTrace()
	 */
	protected EList stackTrace;

	/**
	 * Bit flags holding the Daemon value and recording which unsettable attributes have been set.
	 */
	protected int ALL_FLAGS = 0;

	/**
	 * Every attribute starts unset. The stack-trace list is not created until it is first read.
	 */
	protected ThreadStackTraceReportImpl()
	{
		super();
	}

	protected EClass eStaticClass()
	{
		return ScmadminPackage.Literals.THREAD_STACK_TRACE_REPORT;
	}

	public String getName()
	{
		return name;
	}

	/**
	 * The old set-flag is read before it is raised, so the notification marks a set-state change
	 * only on the first set.
	 */
	public void setName(String newName)
	{
		String oldName = name;
		name = newName;
		boolean oldNameESet = (ALL_FLAGS & NAME_ESETFLAG) != 0;
		ALL_FLAGS |= NAME_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, 0, oldName, name, !oldNameESet));
	}

	public void unsetName()
	{
		String oldName = name;
		boolean oldNameESet = (ALL_FLAGS & NAME_ESETFLAG) != 0;
		name = NAME_EDEFAULT;
		ALL_FLAGS &= ~NAME_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.UNSET, 0, oldName, NAME_EDEFAULT, oldNameESet));
	}

	public boolean isSetName()
	{
		return (ALL_FLAGS & NAME_ESETFLAG) != 0;
	}

	public int getPriority()
	{
		return priority;
	}

	public void setPriority(int newPriority)
	{
		int oldPriority = priority;
		priority = newPriority;
		boolean oldPriorityESet = (ALL_FLAGS & PRIORITY_ESETFLAG) != 0;
		ALL_FLAGS |= PRIORITY_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, 1, oldPriority, priority, !oldPriorityESet));
	}

	/**
	 * After an unset, getPriority returns 0. Only isSetPriority tells this apart from an explicit
	 * 0.
	 */
	public void unsetPriority()
	{
		int oldPriority = priority;
		boolean oldPriorityESet = (ALL_FLAGS & PRIORITY_ESETFLAG) != 0;
		priority = PRIORITY_EDEFAULT;
		ALL_FLAGS &= ~PRIORITY_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.UNSET, 1, oldPriority, PRIORITY_EDEFAULT, oldPriorityESet));
	}

	public boolean isSetPriority()
	{
		return (ALL_FLAGS & PRIORITY_ESETFLAG) != 0;
	}

	/**
	 * Daemon has no field. Its value lives in the DAEMON_EFLAG bit.
	 */
	public boolean isDaemon()
	{
		return (ALL_FLAGS & DAEMON_EFLAG) != 0;
	}

	/**
	 * The old value is taken from the bit before the bit is rewritten. Reading it afterwards would
	 * report the new value as the old one.
	 */
	public void setDaemon(boolean newDaemon)
	{
		boolean oldDaemon = (ALL_FLAGS & DAEMON_EFLAG) != 0;
		if (newDaemon) ALL_FLAGS |= DAEMON_EFLAG; else ALL_FLAGS &= ~DAEMON_EFLAG;
		boolean oldDaemonESet = (ALL_FLAGS & DAEMON_ESETFLAG) != 0;
		ALL_FLAGS |= DAEMON_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, 2, oldDaemon, newDaemon, !oldDaemonESet));
	}

	/**
	 * Clears the value bit as well as the set bit, so isDaemon returns the false default
	 * afterwards.
	 */
	public void unsetDaemon()
	{
		boolean oldDaemon = (ALL_FLAGS & DAEMON_EFLAG) != 0;
		boolean oldDaemonESet = (ALL_FLAGS & DAEMON_ESETFLAG) != 0;
		ALL_FLAGS &= ~DAEMON_EFLAG;
		ALL_FLAGS &= ~DAEMON_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.UNSET, 2, oldDaemon, DAEMON_EDEFAULT, oldDaemonESet));
	}

	public boolean isSetDaemon()
	{
		return (ALL_FLAGS & DAEMON_ESETFLAG) != 0;
	}

	/**
	 * Unlike name, state defaults to null, so an unset state reads back as null.
	 */
	public String getState()
	{
		return state;
	}

	public void setState(String newState)
	{
		String oldState = state;
		state = newState;
		boolean oldStateESet = (ALL_FLAGS & STATE_ESETFLAG) != 0;
		ALL_FLAGS |= STATE_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, 3, oldState, state, !oldStateESet));
	}

	public void unsetState()
	{
		String oldState = state;
		boolean oldStateESet = (ALL_FLAGS & STATE_ESETFLAG) != 0;
		state = STATE_EDEFAULT;
		ALL_FLAGS &= ~STATE_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.UNSET, 3, oldState, STATE_EDEFAULT, oldStateESet));
	}

	public boolean isSetState()
	{
		return (ALL_FLAGS & STATE_ESETFLAG) != 0;
	}

	public long getId()
	{
		return id;
	}

	/**
	 * After an unset, getId returns 0L. Only isSetId tells this apart from an explicit 0.
	 */
	public void setId(long newId)
	{
		long oldId = id;
		id = newId;
		boolean oldIdESet = (ALL_FLAGS & ID_ESETFLAG) != 0;
		ALL_FLAGS |= ID_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, 4, oldId, id, !oldIdESet));
	}

	public void unsetId()
	{
		long oldId = id;
		boolean oldIdESet = (ALL_FLAGS & ID_ESETFLAG) != 0;
		id = ID_EDEFAULT;
		ALL_FLAGS &= ~ID_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.UNSET, 4, oldId, ID_EDEFAULT, oldIdESet));
	}

	public boolean isSetId()
	{
		return (ALL_FLAGS & ID_ESETFLAG) != 0;
	}

	/**
	 * Bound to feature 5. Entries are resolved when read.
	 */
	public List getStackTrace()
	{
		if (stackTrace == null)
		{
			stackTrace = new EObjectResolvingEList.Unsettable(IRepoStackTraceElement.class, this, 5);
		}
		return stackTrace;
	}

	/**
	 * Does nothing if the list was never created, because that is already the unset state.
	 */
	public void unsetStackTrace()
	{
		if (stackTrace != null) ((InternalEList.Unsettable)stackTrace).unset();
	}

	public boolean isSetStackTrace()
	{
		return stackTrace != null && ((InternalEList.Unsettable)stackTrace).isSet();
	}

	public Object eGet(int featureID, boolean resolve, boolean coreType)
	{
		switch (featureID)
		{
			// Cases 0 to 5 must match the feature order in ScmadminPackage and the IDs passed to
			// the notifications. Primitive values are boxed here.
			case 0:
				return getName();
			case 1:
				return new Integer(getPriority());
			case 2:
				return isDaemon() ? Boolean.TRUE : Boolean.FALSE;
			case 3:
				return getState();
			case 4:
				return new Long(getId());
			case 5:
				return getStackTrace();
		}
		return super.eGet(featureID, resolve, coreType);
	}

	public void eSet(int featureID, Object newValue)
	{
		switch (featureID)
		{
			case 0:
				setName((String)newValue);
				return;
			// Unboxing needs a non-null Integer, Boolean or Long of the exact type. Anything else
			// throws before the setter runs.
			case 1:
				setPriority(((Integer)newValue).intValue());
				return;
			case 2:
				setDaemon(((Boolean)newValue).booleanValue());
				return;
			case 3:
				setState((String)newValue);
				return;
			case 4:
				setId(((Long)newValue).longValue());
				return;
			// Replaces the whole list. newValue must be a non-null Collection.
			case 5:
				getStackTrace().clear();
				getStackTrace().addAll((Collection)newValue);
				return;
		}
		super.eSet(featureID, newValue);
	}

	public void eUnset(int featureID)
	{
		switch (featureID)
		{
			case 0:
				unsetName();
				return;
			case 1:
				unsetPriority();
				return;
			case 2:
				unsetDaemon();
				return;
			case 3:
				unsetState();
				return;
			case 4:
				unsetId();
				return;
			case 5:
				unsetStackTrace();
				return;
		}
		super.eUnset(featureID);
	}

	public boolean eIsSet(int featureID)
	{
		switch (featureID)
		{
			case 0:
				return isSetName();
			case 1:
				return isSetPriority();
			case 2:
				return isSetDaemon();
			case 3:
				return isSetState();
			case 4:
				return isSetId();
			case 5:
				return isSetStackTrace();
		}
		return super.eIsSet(featureID);
	}

	public String toString()
	{
		if (eIsProxy()) return super.toString();

		StringBuffer result = new StringBuffer(super.toString());
		result.append(" (name: ");
		if ((ALL_FLAGS & NAME_ESETFLAG) != 0) result.append(name); else result.append("<unset>");
		result.append(", priority: ");
		if ((ALL_FLAGS & PRIORITY_ESETFLAG) != 0) result.append(priority); else result.append("<unset>");
		result.append(", daemon: ");
		// The daemon value is printed only when its set-flag is on. Otherwise "<unset>" is
		// printed, even though isDaemon returns false.
		if ((ALL_FLAGS & DAEMON_ESETFLAG) != 0) result.append((ALL_FLAGS & DAEMON_EFLAG) != 0); else result.append("<unset>");
		result.append(", state: ");
		if ((ALL_FLAGS & STATE_ESETFLAG) != 0) result.append(state); else result.append("<unset>");
		result.append(", id: ");
		// The stack trace is left out of the string.
		if ((ALL_FLAGS & ID_ESETFLAG) != 0) result.append(id); else result.append("<unset>");
		result.append(')');
		return result.toString();
	}

} //ThreadStackTraceReportImpl
