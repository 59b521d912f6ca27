package com.ibm.teamz.supa.admin.internal.common.model.impl;

import com.ibm.team.process.common.IProjectAreaHandle;
import com.ibm.team.repository.common.model.impl.SimpleItemImpl;
import com.ibm.teamz.supa.admin.common.model.ISearchAdminProperty;
import com.ibm.teamz.supa.admin.common.model.ISearchConfigurationHandle;
import com.ibm.teamz.supa.admin.common.model.ISearchEngine;
import com.ibm.teamz.supa.admin.common.model.ISearchEngineHandle;
import com.ibm.teamz.supa.admin.internal.common.model.AdminPackage;
import com.ibm.teamz.supa.admin.internal.common.model.SearchAdminProperty;
import com.ibm.teamz.supa.admin.internal.common.model.SearchEngine;
import com.ibm.teamz.supa.admin.internal.common.model.SearchEngineHandle;

import java.util.Collection;
import java.util.Iterator;
import java.util.List;

import org.eclipse.emf.common.notify.Notification;
import org.eclipse.emf.common.notify.NotificationChain;
import org.eclipse.emf.common.util.EList;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.InternalEObject;
import org.eclipse.emf.ecore.impl.ENotificationImpl;
import org.eclipse.emf.ecore.util.EObjectContainmentEList;
import org.eclipse.emf.ecore.util.EObjectResolvingEList;
import org.eclipse.emf.ecore.util.InternalEList;

/**
 * <!-- begin-user-doc --> 
 * An implementation of the model object '<em><b>Search Engine</b></em>'.
 * <!-- end-user-doc -->
 *  
 * <li>{@link com.ibm.teamz.supa.admin.internal.common.model.impl.SearchEngineImpl#getId <em>Id</em>}</li>  
 * <li>{@link com.ibm.teamz.supa.admin.internal.common.model.impl.SearchEngineImpl#getAvailability <em>Availability</em>}</li>  
 * <li>{@link com.ibm.teamz.supa.admin.internal.common.model.impl.SearchEngineImpl#getProjectArea <em>Project Area</em>}</li>  
 * <li>{@link com.ibm.teamz.supa.admin.internal.common.model.impl.SearchEngineImpl#getProperties <em>Properties</em>}</li>  
 * <li>{@link com.ibm.teamz.supa.admin.internal.common.model.impl.SearchEngineImpl#getSupportedSearchConfigurations <em>Supported Search Configurations</em>}</li>  
 *
 * @generated 
 */
public class SearchEngineImpl extends SimpleItemImpl implements
		SearchEngine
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
	 * The default value of the '{@link #getAvailability() <em>Availability</em>}' attribute.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @see #getAvailability()
	 * @generated
	 * @ordered
	 */
	protected static final String AVAILABILITY_EDEFAULT = null;

	/**
	 * The cached value of the '{@link #getAvailability() <em>Availability</em>}' attribute.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @see #getAvailability()
	 * @generated
	 * @ordered
	 */
	protected String availability = AVAILABILITY_EDEFAULT;

	/**
	 * The flag representing whether the Availability attribute has been set.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @see #getAvailability
	 * @generated
	 * @ordered
	 */
	protected static final int AVAILABILITY_ESETFLAG = 1 << 12;

	/**
	 * The cached value of the '{@link #getProjectArea() <em>Project Area</em>}' reference.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @see #getProjectArea()
	 * @generated
	 * @ordered
	 */
	protected IProjectAreaHandle projectArea;

	/**
	 * The flag representing whether the ProjectArea reference has been set.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @see #getProjectArea
	 * @generated
	 * @ordered
	 */
	protected static final int PROJECT_AREA_ESETFLAG = 1 << 13;

	/**
	 * The cached value of the '{@link #getProperties() <em>Properties</em>}' containment reference list.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @see #getProperties()
	 * @generated
	 * @ordered
	 */
	protected EList properties;

	/**
	 * The cached value of the '{@link #getSupportedSearchConfigurations() <em>Supported Search Configurations</em>}' reference list.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @see #getSupportedSearchConfigurations()
	 * @generated
	 * @ordered
	 */
	protected EList supportedSearchConfigurations;

	/**
	 * The offset of the first feature of this class 
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc --> 
	 * @generated
	 */
	private static final int EOFFSET_CORRECTION = AdminPackage.Literals.SEARCH_ENGINE.getFeatureID(AdminPackage.Literals.SEARCH_ENGINE__ID) - 18;

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	protected SearchEngineImpl()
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
		return AdminPackage.Literals.SEARCH_ENGINE;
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
	public String getAvailability()
	{
		return availability;
	}

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	public void setAvailability(String newAvailability)
	{
		String oldAvailability = availability;
		availability = newAvailability;
		boolean oldAvailabilityESet = (ALL_FLAGS & AVAILABILITY_ESETFLAG) != 0;
		ALL_FLAGS |= AVAILABILITY_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, 19 + EOFFSET_CORRECTION, oldAvailability, availability, !oldAvailabilityESet));
	}

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	public void unsetAvailability()
	{
		String oldAvailability = availability;
		boolean oldAvailabilityESet = (ALL_FLAGS & AVAILABILITY_ESETFLAG) != 0;
		availability = AVAILABILITY_EDEFAULT;
		ALL_FLAGS &= ~AVAILABILITY_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.UNSET, 19 + EOFFSET_CORRECTION, oldAvailability, AVAILABILITY_EDEFAULT, oldAvailabilityESet));
	}

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	public boolean isSetAvailability()
	{
		if ((ALL_FLAGS & AVAILABILITY_ESETFLAG) != 0)
			return true;
		else
			return false;
	}

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	public IProjectAreaHandle getProjectArea()
	{
		if (projectArea != null && ((EObject)projectArea).eIsProxy())
		{
			InternalEObject oldProjectArea = (InternalEObject)projectArea;
			projectArea = (IProjectAreaHandle)eResolveProxy(oldProjectArea);
			if (projectArea != oldProjectArea)
			{
				if (eNotificationRequired())
					eNotify(new ENotificationImpl(this, Notification.RESOLVE, 20 + EOFFSET_CORRECTION, oldProjectArea, projectArea));
			}
		}
		return projectArea;
	}

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	public IProjectAreaHandle basicGetProjectArea()
	{
		return projectArea;
	}

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	public void setProjectArea(IProjectAreaHandle newProjectArea)
	{
		IProjectAreaHandle oldProjectArea = projectArea;
		projectArea = newProjectArea;
		boolean oldProjectAreaESet = (ALL_FLAGS & PROJECT_AREA_ESETFLAG) != 0;
		ALL_FLAGS |= PROJECT_AREA_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, 20 + EOFFSET_CORRECTION, oldProjectArea, projectArea, !oldProjectAreaESet));
	}

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	public void unsetProjectArea()
	{
		IProjectAreaHandle oldProjectArea = projectArea;
		boolean oldProjectAreaESet = (ALL_FLAGS & PROJECT_AREA_ESETFLAG) != 0;
		projectArea = null;
		ALL_FLAGS &= ~PROJECT_AREA_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.UNSET, 20 + EOFFSET_CORRECTION, oldProjectArea, null, oldProjectAreaESet));
	}

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	public boolean isSetProjectArea()
	{
		if ((ALL_FLAGS & PROJECT_AREA_ESETFLAG) != 0)
			return true;
		else
			return false;
	}

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	public List getProperties()
	{
		if (properties == null)
		{
			properties = new EObjectContainmentEList.Unsettable(ISearchAdminProperty.class, this, 21 + EOFFSET_CORRECTION);
		}
		return properties;
	}

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	public void unsetProperties()
	{
		if (properties != null)
			((InternalEList.Unsettable)properties).unset();
	}

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	public boolean isSetProperties()
	{
		if (properties != null)
			return ((InternalEList.Unsettable)properties).isSet();
		return false;
	}

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	public List getSupportedSearchConfigurations()
	{
		if (supportedSearchConfigurations == null)
		{
			supportedSearchConfigurations = new EObjectResolvingEList.Unsettable(ISearchConfigurationHandle.class, this, 22 + EOFFSET_CORRECTION);
		}
		return supportedSearchConfigurations;
	}

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	public void unsetSupportedSearchConfigurations()
	{
		if (supportedSearchConfigurations != null)
			((InternalEList.Unsettable)supportedSearchConfigurations).unset();
	}

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	public boolean isSetSupportedSearchConfigurations()
	{
		if (supportedSearchConfigurations != null)
			return ((InternalEList.Unsettable)supportedSearchConfigurations).isSet();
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
		case 21:
			return ((InternalEList)getProperties()).basicRemove(otherEnd, msgs);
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
			return getAvailability();
		case 20:
			if (resolve) return getProjectArea();
			return basicGetProjectArea();
		case 21:
			return getProperties();
		case 22:
			return getSupportedSearchConfigurations();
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
			setAvailability((String)newValue);
			return;
		case 20:
			setProjectArea((IProjectAreaHandle)newValue);
			return;
		case 21:
			getProperties().clear();
			getProperties().addAll((Collection)newValue);
			return;
		case 22:
			getSupportedSearchConfigurations().clear();
			getSupportedSearchConfigurations().addAll((Collection)newValue);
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
			unsetAvailability();
			return;
		case 20:
			unsetProjectArea();
			return;
		case 21:
			unsetProperties();
			return;
		case 22:
			unsetSupportedSearchConfigurations();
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
			return isSetAvailability();
		case 20:
			return isSetProjectArea();
		case 21:
			return isSetProperties();
		case 22:
			return isSetSupportedSearchConfigurations();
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
		if (baseClass == ISearchEngineHandle.class)
		{
			switch (baseFeatureID)
			{
			default:
				return -1;
			}
		}
		if (baseClass == SearchEngineHandle.class)
		{
			switch (baseFeatureID)
			{
			default:
				return -1;
			}
		}
		if (baseClass == ISearchEngine.class)
		{
			switch (baseFeatureID)
			{
			default:
				return -1;
			}
		}
		if (baseClass == SearchEngine.class)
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
			case 22:
				return 22 + EOFFSET_CORRECTION;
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
		result.append(", availability: ");
		if ((ALL_FLAGS & AVAILABILITY_ESETFLAG) != 0) result.append(availability); else result.append("<unset>");
		result.append(')');
		return result.toString();
	}

	public ISearchAdminProperty getProperty(String name) {
		for (Iterator iterator = getProperties().iterator(); iterator.hasNext(); ) {
			Object object = (Object) iterator.next();
			SearchAdminProperty property = (SearchAdminProperty) object;
			if (property.getName().equals(name)) {
				return property;
			}
		}
		return null;
	}

	public boolean supportsSearchConfiguration(ISearchConfigurationHandle searchConfigurationHandle) {
		List supportingConfigurations = getSupportedSearchConfigurations();
		for (Iterator iter = supportingConfigurations.iterator(); iter.hasNext(); ) {
			ISearchConfigurationHandle supportingHandle = (ISearchConfigurationHandle) iter.next();
			if (searchConfigurationHandle.sameItemId(supportingHandle)) {
				return true;
			}
		}
		return false;
	}
}
