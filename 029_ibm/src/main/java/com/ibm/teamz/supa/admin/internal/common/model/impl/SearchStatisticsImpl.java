package com.ibm.teamz.supa.admin.internal.common.model.impl;

import com.ibm.team.repository.common.model.impl.SimpleItemImpl;
import com.ibm.teamz.supa.admin.common.model.ICounter;
import com.ibm.teamz.supa.admin.common.model.IPerformanceProfile;
import com.ibm.teamz.supa.admin.common.model.ISearchStatistics;
import com.ibm.teamz.supa.admin.common.model.ISearchStatisticsHandle;
import com.ibm.teamz.supa.admin.internal.common.model.AdminPackage;
import com.ibm.teamz.supa.admin.internal.common.model.SearchStatistics;
import com.ibm.teamz.supa.admin.internal.common.model.SearchStatisticsHandle;

import java.util.Collection;
import java.util.List;

import org.eclipse.emf.common.notify.Notification;
import org.eclipse.emf.common.notify.NotificationChain;
import org.eclipse.emf.common.util.EList;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.InternalEObject;
import org.eclipse.emf.ecore.impl.ENotificationImpl;
import org.eclipse.emf.ecore.util.EObjectContainmentEList;
import org.eclipse.emf.ecore.util.InternalEList;

/**
 * <!-- begin-user-doc --> 
 * An implementation of the model object '<em><b>Search Statistics</b></em>'.
 * <!-- end-user-doc -->
 *  
 * <li>{@link com.ibm.teamz.supa.admin.internal.common.model.impl.SearchStatisticsImpl#getId <em>Id</em>}</li>  
 * <li>{@link com.ibm.teamz.supa.admin.internal.common.model.impl.SearchStatisticsImpl#getPerformanceProfiles <em>Performance Profiles</em>}</li>  
 * <li>{@link com.ibm.teamz.supa.admin.internal.common.model.impl.SearchStatisticsImpl#getQueryStatisticsHourBased <em>Query Statistics Hour Based</em>}</li>  
 * <li>{@link com.ibm.teamz.supa.admin.internal.common.model.impl.SearchStatisticsImpl#getQueryStatisticsDayBased <em>Query Statistics Day Based</em>}</li>  
 *
 * @generated 
 */
public class SearchStatisticsImpl extends SimpleItemImpl implements
		SearchStatistics
{
	/**
	 * Bit flags recording which features have been set.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc --> 
	 * @generated
	 * @ordered
	 */
	protected int ALL_FLAGS = 0;

	/**
	 * The default value of the '{@link #getId() <em>Id</em>}' attribute.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @see #getId()
	 * @generated
	 * @ordered
	 */
	protected static final String ID_EDEFAULT = "";

	/**
	 * The cached value of the '{@link #getId() <em>Id</em>}' attribute.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @see #getId()
	 * @generated
	 * @ordered
	 */
	protected String id = ID_EDEFAULT;

	/**
	 * The flag representing whether the Id attribute has been set.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @see #getId
	 * @generated
	 * @ordered
	 */
	protected static final int ID_ESETFLAG = 1 << 11;

	/**
	 * The cached value of the '{@link #getPerformanceProfiles() <em>Performance Profiles</em>}' containment reference list.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @see #getPerformanceProfiles()
	 * @generated
	 * @ordered
	 */
	protected EList performanceProfiles;

	/**
	 * The cached value of the '{@link #getQueryStatisticsHourBased() <em>Query Statistics Hour Based</em>}' containment reference list.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @see #getQueryStatisticsHourBased()
	 * @generated
	 * @ordered
	 */
	protected EList queryStatisticsHourBased;

	/**
	 * The cached value of the '{@link #getQueryStatisticsDayBased() <em>Query Statistics Day Based</em>}' containment reference list.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @see #getQueryStatisticsDayBased()
	 * @generated
	 * @ordered
	 */
	protected EList queryStatisticsDayBased;

	/**
	 * The offset of the first feature of this class 
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc --> 
	 * @generated
	 */
	private static final int EOFFSET_CORRECTION = AdminPackage.Literals.SEARCH_STATISTICS.getFeatureID(AdminPackage.Literals.SEARCH_STATISTICS__ID) - 18;

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	protected SearchStatisticsImpl()
	{
		super();
	}

	/**
	 * <!-- begin-user-doc --> 
	 * <!-- end-user-doc -->
	 * @generated
	 */
	protected EClass eStaticClass()
	{
		return AdminPackage.Literals.SEARCH_STATISTICS;
	}

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	public String getId()
	{
		return id;
	}

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	public void setId(String newId)
	{
		String oldId = id;
		id = newId;
		boolean oldIdESet = (ALL_FLAGS & ID_ESETFLAG) != 0;
		ALL_FLAGS |= ID_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, 18 + EOFFSET_CORRECTION, oldId, id, !oldIdESet));
	}

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	public void unsetId()
	{
		String oldId = id;
		boolean oldIdESet = (ALL_FLAGS & ID_ESETFLAG) != 0;
		id = ID_EDEFAULT;
		ALL_FLAGS &= ~ID_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.UNSET, 18 + EOFFSET_CORRECTION, oldId, ID_EDEFAULT, oldIdESet));
	}

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	public boolean isSetId()
	{
		if ((ALL_FLAGS & ID_ESETFLAG) != 0)
			return true;
		else
			return false;
	}

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	public List getPerformanceProfiles()
	{
		if (performanceProfiles == null)
		{
			performanceProfiles = new EObjectContainmentEList.Unsettable(IPerformanceProfile.class, this, 19 + EOFFSET_CORRECTION);
		}
		return performanceProfiles;
	}

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	public void unsetPerformanceProfiles()
	{
		if (performanceProfiles != null)
			((InternalEList.Unsettable)performanceProfiles).unset();
	}

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	public boolean isSetPerformanceProfiles()
	{
		if (performanceProfiles != null)
			return ((InternalEList.Unsettable)performanceProfiles).isSet();
		return false;
	}

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	public List getQueryStatisticsHourBased()
	{
		if (queryStatisticsHourBased == null)
		{
			queryStatisticsHourBased = new EObjectContainmentEList.Unsettable(ICounter.class, this, 20 + EOFFSET_CORRECTION);
		}
		return queryStatisticsHourBased;
	}

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	public void unsetQueryStatisticsHourBased()
	{
		if (queryStatisticsHourBased != null)
			((InternalEList.Unsettable)queryStatisticsHourBased).unset();
	}

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	public boolean isSetQueryStatisticsHourBased()
	{
		if (queryStatisticsHourBased != null)
			return ((InternalEList.Unsettable)queryStatisticsHourBased).isSet();
		return false;
	}

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	public List getQueryStatisticsDayBased()
	{
		if (queryStatisticsDayBased == null)
		{
			queryStatisticsDayBased = new EObjectContainmentEList.Unsettable(ICounter.class, this, 21 + EOFFSET_CORRECTION);
		}
		return queryStatisticsDayBased;
	}

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	public void unsetQueryStatisticsDayBased()
	{
		if (queryStatisticsDayBased != null)
			((InternalEList.Unsettable)queryStatisticsDayBased).unset();
	}

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	public boolean isSetQueryStatisticsDayBased()
	{
		if (queryStatisticsDayBased != null)
			return ((InternalEList.Unsettable)queryStatisticsDayBased).isSet();
		return false;
	}

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	public NotificationChain eInverseRemove(InternalEObject otherEnd, int featureID, NotificationChain msgs)
	{
		switch (featureID - EOFFSET_CORRECTION)
		{
		case 19:
			return ((InternalEList)getPerformanceProfiles()).basicRemove(otherEnd, msgs);
		case 20:
			return ((InternalEList)getQueryStatisticsHourBased()).basicRemove(otherEnd, msgs);
		case 21:
			return ((InternalEList)getQueryStatisticsDayBased()).basicRemove(otherEnd, msgs);
		}
		return super.eInverseRemove(otherEnd, featureID, msgs);
	}

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	public Object eGet(int featureID, boolean resolve, boolean coreType)
	{
		switch (featureID - EOFFSET_CORRECTION)
		{
		case 18:
			return getId();
		case 19:
			return getPerformanceProfiles();
		case 20:
			return getQueryStatisticsHourBased();
		case 21:
			return getQueryStatisticsDayBased();
		}
		return super.eGet(featureID, resolve, coreType);
	}

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	public void eSet(int featureID, Object newValue)
	{
		switch (featureID - EOFFSET_CORRECTION)
		{
		case 18:
			setId((String)newValue);
			return;
		case 19:
			getPerformanceProfiles().clear();
			getPerformanceProfiles().addAll((Collection)newValue);
			return;
		case 20:
			getQueryStatisticsHourBased().clear();
			getQueryStatisticsHourBased().addAll((Collection)newValue);
			return;
		case 21:
			getQueryStatisticsDayBased().clear();
			getQueryStatisticsDayBased().addAll((Collection)newValue);
			return;
		}
		super.eSet(featureID, newValue);
	}

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	public void eUnset(int featureID)
	{
		switch (featureID - EOFFSET_CORRECTION)
		{
		case 18:
			unsetId();
			return;
		case 19:
			unsetPerformanceProfiles();
			return;
		case 20:
			unsetQueryStatisticsHourBased();
			return;
		case 21:
			unsetQueryStatisticsDayBased();
			return;
		}
		super.eUnset(featureID);
	}

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	public boolean eIsSet(int featureID)
	{
		switch (featureID - EOFFSET_CORRECTION)
		{
		case 18:
			return isSetId();
		case 19:
			return isSetPerformanceProfiles();
		case 20:
			return isSetQueryStatisticsHourBased();
		case 21:
			return isSetQueryStatisticsDayBased();
		}
		return super.eIsSet(featureID);
	}

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	public int eDerivedStructuralFeatureID(int baseFeatureID, Class baseClass)
	{
		if (baseClass == ISearchStatisticsHandle.class)
		{
			switch (baseFeatureID)
			{
			default:
				return -1;
			}
		}
		if (baseClass == SearchStatisticsHandle.class)
		{
			switch (baseFeatureID)
			{
			default:
				return -1;
			}
		}
		if (baseClass == ISearchStatistics.class)
		{
			switch (baseFeatureID)
			{
			default:
				return -1;
			}
		}
		if (baseClass == SearchStatistics.class)
		{
			switch (baseFeatureID - EOFFSET_CORRECTION)
			{
			case 18:
				return 18 + EOFFSET_CORRECTION;
			case 19:
				return 19 + EOFFSET_CORRECTION;
			case 20:
				return 20 + EOFFSET_CORRECTION;
			case 21:
				return 21 + EOFFSET_CORRECTION;
			default:
				return -1;
			}
		}
		return super.eDerivedStructuralFeatureID(baseFeatureID, baseClass);
	}

	/**
	 * <!-- begin-user-doc --> 
	 * <!-- end-user-doc -->
	 * @generated 
	 */
	@Override
	public String toString()
	{
		if (eIsProxy()) return super.toString();

		StringBuffer result = new StringBuffer(super.toString());
		result.append(" (id: ");
		if ((ALL_FLAGS & ID_ESETFLAG) != 0) result.append(id); else result.append("<unset>");
		result.append(')');
		return result.toString();
	}

} //SearchStatisticsImpl
