package com.ibm.team.repository.internal.samensprefixastest.tests2.impl;

import com.ibm.team.repository.common.IContent;
import com.ibm.team.repository.common.IContributorHandle;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.common.model.impl.VirtualImpl;
import com.ibm.team.repository.internal.samensprefixastest.tests2.LogRecord2;
import com.ibm.team.repository.internal.samensprefixastest.tests2.Tests2Package;
import com.ibm.team.repository.tests.common.ILogRecord2;

import java.sql.Timestamp;

import org.eclipse.emf.common.notify.Notification;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.InternalEObject;
import org.eclipse.emf.ecore.impl.ENotificationImpl;

public class LogRecord2Impl extends VirtualImpl	implements LogRecord2
{
	protected int ALL_FLAGS = 0;

	// ID : UUID
	protected static final UUID ID_EDEFAULT = null;
	protected UUID id = ID_EDEFAULT;
	protected static final int ID_ESETFLAG = 1 << 0;

	// TIME : Timestamp
	protected static final Timestamp TIME_EDEFAULT = null;
	protected Timestamp time = TIME_EDEFAULT;
	protected static final int TIME_ESETFLAG = 1 << 1;

	// SUMMARY : String
	protected static final String SUMMARY_EDEFAULT = null;
	protected String summary = SUMMARY_EDEFAULT;
	protected static final int SUMMARY_ESETFLAG = 1 << 2;

	// OWNER : IContributorHandle
	protected IContributorHandle owner;
	protected static final int OWNER_ESETFLAG = 1 << 3;

	// CONTENT : IContent
	protected IContent content;
	protected static final int CONTENT_ESETFLAG = 1 << 4;

	protected LogRecord2Impl()
	{
		super();
	}

	@Override
	protected EClass eStaticClass()
	{
		return Tests2Package.Literals.LOG_RECORD2;
	}

	/**
	 * @generated
	 */
	public UUID getId()
	{
		return id;
	}

	public void setId(UUID newId)
	{
		UUID oldId = id;
		id = newId;
		boolean oldIdESet = (ALL_FLAGS & ID_ESETFLAG) != 0;
		ALL_FLAGS |= ID_ESETFLAG;
		if (eNotificationRequired())
		{
			eNotify(new ENotificationImpl(this, Notification.SET, Tests2Package.LOG_RECORD2__ID + EOFFSET_CORRECTION, oldId, id, !oldIdESet));
		}
	}

	public void unsetId()
	{
		UUID oldId = id;
		boolean oldIdESet = (ALL_FLAGS & ID_ESETFLAG) != 0;
		id = ID_EDEFAULT;
		ALL_FLAGS &= ~ID_ESETFLAG;
		if (eNotificationRequired())
		{
			eNotify(new ENotificationImpl(this, Notification.UNSET, Tests2Package.LOG_RECORD2__ID + EOFFSET_CORRECTION, oldId, ID_EDEFAULT, oldIdESet));
		}
	}

	public boolean isSetId()
	{
		if ((ALL_FLAGS & ID_ESETFLAG) != 0)
		{
			return true;
		}
		return false;
	}

	/**
	 * @generated
	 */
	public Timestamp getTime()
	{
		return time;
	}

	public void setTime(Timestamp newTime)
	{
		Timestamp oldTime = time;
		time = newTime;
		boolean oldTimeESet = (ALL_FLAGS & TIME_ESETFLAG) != 0;
		ALL_FLAGS |= TIME_ESETFLAG;
		if (eNotificationRequired())
		{
			eNotify(new ENotificationImpl(this, Notification.SET, Tests2Package.LOG_RECORD2__TIME + EOFFSET_CORRECTION, oldTime, time, !oldTimeESet));
		}
	}

	public void unsetTime()
	{
		Timestamp oldTime = time;
		boolean oldTimeESet = (ALL_FLAGS & TIME_ESETFLAG) != 0;
		time = TIME_EDEFAULT;
		ALL_FLAGS &= ~TIME_ESETFLAG;
		if (eNotificationRequired())
		{
			eNotify(new ENotificationImpl(this, Notification.UNSET, Tests2Package.LOG_RECORD2__TIME + EOFFSET_CORRECTION, oldTime, TIME_EDEFAULT, oldTimeESet));
		}
	}

	public boolean isSetTime()
	{
		if ((ALL_FLAGS & TIME_ESETFLAG) != 0)
		{
			return true;
		}
		return false;
	}

	/**
	 * @generated
	 */
	public String getSummary()
	{
		return summary;
	}

	public void setSummary(String newSummary)
	{
		String oldSummary = summary;
		summary = newSummary;
		boolean oldSummaryESet = (ALL_FLAGS & SUMMARY_ESETFLAG) != 0;
		ALL_FLAGS |= SUMMARY_ESETFLAG;
		if (eNotificationRequired())
		{
			eNotify(new ENotificationImpl(this, Notification.SET, Tests2Package.LOG_RECORD2__SUMMARY + EOFFSET_CORRECTION, oldSummary, summary, !oldSummaryESet));
		}
	}

	public void unsetSummary()
	{
		String oldSummary = summary;
		boolean oldSummaryESet = (ALL_FLAGS & SUMMARY_ESETFLAG) != 0;
		summary = SUMMARY_EDEFAULT;
		ALL_FLAGS &= ~SUMMARY_ESETFLAG;
		if (eNotificationRequired())
		{
			eNotify(new ENotificationImpl(this, Notification.UNSET, Tests2Package.LOG_RECORD2__SUMMARY + EOFFSET_CORRECTION, oldSummary, SUMMARY_EDEFAULT, oldSummaryESet));
		}
	}

	public boolean isSetSummary()
	{
		if ((ALL_FLAGS & SUMMARY_ESETFLAG) != 0)
		{
			return true;
		}
		return false;
	}

	/**
	 * @generated
	 */
	public IContributorHandle getOwner()
	{
		if (owner != null && ((EObject)owner).eIsProxy())
		{
			InternalEObject oldOwner = (InternalEObject)owner;
			owner = (IContributorHandle)eResolveProxy(oldOwner);
			if (owner != oldOwner)
			{
				if (eNotificationRequired())
					eNotify(new ENotificationImpl(this, Notification.RESOLVE, Tests2Package.LOG_RECORD2__OWNER + EOFFSET_CORRECTION, oldOwner, owner));
			}
		}
		return owner;
	}

	public IContributorHandle basicGetOwner()
	{
		return owner;
	}

	public void setOwner(IContributorHandle newOwner)
	{
		IContributorHandle oldOwner = owner;
		owner = newOwner;
		boolean oldOwnerESet = (ALL_FLAGS & OWNER_ESETFLAG) != 0;
		ALL_FLAGS |= OWNER_ESETFLAG;
		if (eNotificationRequired())
		{
			eNotify(new ENotificationImpl(this, Notification.SET, Tests2Package.LOG_RECORD2__OWNER + EOFFSET_CORRECTION, oldOwner, owner, !oldOwnerESet));
		}
	}

	public void unsetOwner()
	{
		IContributorHandle oldOwner = owner;
		boolean oldOwnerESet = (ALL_FLAGS & OWNER_ESETFLAG) != 0;
		owner = null;
		ALL_FLAGS &= ~OWNER_ESETFLAG;
		if (eNotificationRequired())
		{
			eNotify(new ENotificationImpl(this, Notification.UNSET, Tests2Package.LOG_RECORD2__OWNER + EOFFSET_CORRECTION, oldOwner, null, oldOwnerESet));
		}
	}

	public boolean isSetOwner()
	{
		if ((ALL_FLAGS & OWNER_ESETFLAG) != 0)
		{
			return true;
		}
		return false;
	}

	/**
	 * @generated
	 */
	public IContent getContent()
	{
		if (content != null && ((EObject)content).eIsProxy())
		{
			InternalEObject oldContent = (InternalEObject)content;
			content = (IContent)eResolveProxy(oldContent);
			if (content != oldContent)
			{
				if (eNotificationRequired())
					eNotify(new ENotificationImpl(this, Notification.RESOLVE, Tests2Package.LOG_RECORD2__CONTENT + EOFFSET_CORRECTION, oldContent, content));
			}
		}
		return content;
	}

	public IContent basicGetContent()
	{
		return content;
	}

	public void setContent(IContent newContent)
	{
		IContent oldContent = content;
		content = newContent;
		boolean oldContentESet = (ALL_FLAGS & CONTENT_ESETFLAG) != 0;
		ALL_FLAGS |= CONTENT_ESETFLAG;
		if (eNotificationRequired())
		{
			eNotify(new ENotificationImpl(this, Notification.SET, Tests2Package.LOG_RECORD2__CONTENT + EOFFSET_CORRECTION, oldContent, content, !oldContentESet));
		}
	}

	public void unsetContent()
	{
		IContent oldContent = content;
		boolean oldContentESet = (ALL_FLAGS & CONTENT_ESETFLAG) != 0;
		content = null;
		ALL_FLAGS &= ~CONTENT_ESETFLAG;
		if (eNotificationRequired())
		{
			eNotify(new ENotificationImpl(this, Notification.UNSET, Tests2Package.LOG_RECORD2__CONTENT + EOFFSET_CORRECTION, oldContent, null, oldContentESet));
		}
	}

	public boolean isSetContent()
	{
		if ((ALL_FLAGS & CONTENT_ESETFLAG) != 0)
		{
			return true;
		}
		return false;
	}

	@Override
	public Object eGet(int featureID, boolean resolve, boolean coreType)
	{
		switch (featureID - EOFFSET_CORRECTION)
		{
			case Tests2Package.LOG_RECORD2__ID:
				return getId();

			case Tests2Package.LOG_RECORD2__TIME:
				return getTime();

			case Tests2Package.LOG_RECORD2__SUMMARY:
				return getSummary();

			case Tests2Package.LOG_RECORD2__OWNER:
				if (resolve)
					return getOwner();
				return basicGetOwner();

			case Tests2Package.LOG_RECORD2__CONTENT:
				if (resolve)
					return getContent();
				return basicGetContent();

		}
		return super.eGet(featureID, resolve, coreType);
	}

	@Override
	public void eSet(int featureID, Object newValue)
	{
		switch (featureID - EOFFSET_CORRECTION)
		{
			case Tests2Package.LOG_RECORD2__ID:
				setId((UUID)newValue);
				return;

			case Tests2Package.LOG_RECORD2__TIME:
				setTime((Timestamp)newValue);
				return;

			case Tests2Package.LOG_RECORD2__SUMMARY:
				setSummary((String)newValue);
				return;

			case Tests2Package.LOG_RECORD2__OWNER:
				setOwner((IContributorHandle)newValue);
				return;

			case Tests2Package.LOG_RECORD2__CONTENT:
				setContent((IContent)newValue);
				return;

		}
		super.eSet(featureID, newValue);
	}

	@Override
	public void eUnset(int featureID)
	{
		switch (featureID - EOFFSET_CORRECTION)
		{
			case Tests2Package.LOG_RECORD2__ID:
				unsetId();
				return;

			case Tests2Package.LOG_RECORD2__TIME:
				unsetTime();
				return;

			case Tests2Package.LOG_RECORD2__SUMMARY:
				unsetSummary();
				return;

			case Tests2Package.LOG_RECORD2__OWNER:
				unsetOwner();
				return;

			case Tests2Package.LOG_RECORD2__CONTENT:
				unsetContent();
				return;

		}
		super.eUnset(featureID);
	}

	@Override
	public boolean eIsSet(int featureID)
	{
		switch (featureID - EOFFSET_CORRECTION)
		{
			case Tests2Package.LOG_RECORD2__ID:
				return isSetId();

			case Tests2Package.LOG_RECORD2__TIME:
				return isSetTime();

			case Tests2Package.LOG_RECORD2__SUMMARY:
				return isSetSummary();

			case Tests2Package.LOG_RECORD2__OWNER:
				return isSetOwner();

			case Tests2Package.LOG_RECORD2__CONTENT:
				return isSetContent();

		}
		return super.eIsSet(featureID);
	}

	@Override
	public int eDerivedStructuralFeatureID(int baseFeatureID, Class baseClass)
	{
		if (baseClass == ILogRecord2.class)
		{
			return -1;
		}
		if (baseClass == LogRecord2.class)
		{
			switch (baseFeatureID - EOFFSET_CORRECTION)
			{
				case Tests2Package.LOG_RECORD2__ID : 
					return Tests2Package.LOG_RECORD2__ID + EOFFSET_CORRECTION;
				case Tests2Package.LOG_RECORD2__TIME : 
					return Tests2Package.LOG_RECORD2__TIME + EOFFSET_CORRECTION;
				case Tests2Package.LOG_RECORD2__SUMMARY : 
					return Tests2Package.LOG_RECORD2__SUMMARY + EOFFSET_CORRECTION;
				case Tests2Package.LOG_RECORD2__OWNER : 
					return Tests2Package.LOG_RECORD2__OWNER + EOFFSET_CORRECTION;
				case Tests2Package.LOG_RECORD2__CONTENT : 
					return Tests2Package.LOG_RECORD2__CONTENT + EOFFSET_CORRECTION;
				default :
					return -1;
			}
		}
		return super.eDerivedStructuralFeatureID(baseFeatureID, baseClass);
	}

	/**
	 * @generated
	 */
	@Override
	public String toString()
	{
		if (eIsProxy())
			return super.toString();

		StringBuffer result = new StringBuffer(super.toString());
		result.append(" (id: ");
		if ((ALL_FLAGS & ID_ESETFLAG) != 0)
			result.append(id);
		else
			result.append("<unset>");
		result.append(", time: ");
		if ((ALL_FLAGS & TIME_ESETFLAG) != 0)
			result.append(time);
		else
			result.append("<unset>");
		result.append(", summary: ");
		if ((ALL_FLAGS & SUMMARY_ESETFLAG) != 0)
			result.append(summary);
		else
			result.append("<unset>");
		result.append(')');
		return result.toString();
	}

	// Position of the first own feature among all features of the class, including inherited ones
	static final private int EOFFSET_CORRECTION = Tests2Package.Literals.LOG_RECORD2.getFeatureID(Tests2Package.Literals.LOG_RECORD2__ID)
		- Tests2Package.LOG_RECORD2__ID;

}
