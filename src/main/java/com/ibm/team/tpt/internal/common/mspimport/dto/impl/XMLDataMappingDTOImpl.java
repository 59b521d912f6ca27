/*
 * Holds an int workItemsCount, a list of ResourceMappingDTO references and a string planIdInXML as
 * an EMF object, with each feature recording whether it was explicitly set. The two attributes
 * keep their set state in ALL_FLAGS bits and send notifications on set and unset. The list is
 * created on first access and tracks its own set state. Reflective access maps feature ID 0 to
 * workItemsCount, 1 to resources and 2 to planIdInXML, and other IDs go to EObjectImpl.
 */
package com.ibm.team.tpt.internal.common.mspimport.dto.impl;

import com.ibm.team.tpt.internal.common.mspimport.dto.MspimportPackage;
import com.ibm.team.tpt.internal.common.mspimport.dto.ResourceMappingDTO;
import com.ibm.team.tpt.internal.common.mspimport.dto.XMLDataMappingDTO;

import java.util.Collection;
import java.util.List;

import org.eclipse.emf.common.notify.Notification;
import org.eclipse.emf.common.util.EList;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.impl.ENotificationImpl;
import org.eclipse.emf.ecore.impl.EObjectImpl;
import org.eclipse.emf.ecore.util.EObjectResolvingEList;
import org.eclipse.emf.ecore.util.InternalEList;

public class XMLDataMappingDTOImpl extends EObjectImpl implements XMLDataMappingDTO {
	
	protected XMLDataMappingDTOImpl () {
		super ( );
	}

	protected EClass eStaticClass ( ) {
		return MspimportPackage.Literals.XML_DATA_MAPPING_DTO;
	}

	/**
	 * Bit 0 marks workItemsCount and bit 1 marks planIdInXML. The resources list has no bit here
	 * because its Unsettable list records that itself. Bit positions differ from feature IDs:
	 * planIdInXML is feature 2 but bit 1.
	 */
	protected int ALL_FLAGS = 0;

	protected static final int WORK_ITEMS_COUNT_EDEFAULT = 0;

	protected int workItemsCount = WORK_ITEMS_COUNT_EDEFAULT;

	protected static final int WORK_ITEMS_COUNT_ESETFLAG = 1 << 0;

	public int getWorkItemsCount ( ) {
		return workItemsCount;
	}

	/**
	 * Marks the count as set even when the new value is 0, the default, so isSetWorkItemsCount
	 * then returns true. The notification's last argument is true only when the count was unset
	 * before.
	 */
	public void setWorkItemsCount ( int newWorkItemsCount ) {
		int oldWorkItemsCount = workItemsCount;
		workItemsCount = newWorkItemsCount;
		boolean oldWorkItemsCountESet = ( ALL_FLAGS & WORK_ITEMS_COUNT_ESETFLAG ) != 0;
		ALL_FLAGS |= WORK_ITEMS_COUNT_ESETFLAG;
		if ( eNotificationRequired ( ) ) {
			eNotify ( new ENotificationImpl ( this , Notification.SET , 0 , oldWorkItemsCount , workItemsCount , !oldWorkItemsCountESet ) );
    	}
	}

	/**
	 * Resets the count to 0 and clears bit 0. The UNSET notification reports the old count and
	 * whether it had been set.
	 */
	public void unsetWorkItemsCount ( ) {
		int oldWorkItemsCount = workItemsCount;
		boolean oldWorkItemsCountESet = ( ALL_FLAGS & WORK_ITEMS_COUNT_ESETFLAG ) != 0;
		workItemsCount = WORK_ITEMS_COUNT_EDEFAULT;
		ALL_FLAGS &= ~WORK_ITEMS_COUNT_ESETFLAG;
		if ( eNotificationRequired ( ) ) {
			eNotify ( new ENotificationImpl ( this , Notification.UNSET , 0 , oldWorkItemsCount , WORK_ITEMS_COUNT_EDEFAULT , oldWorkItemsCountESet ) );
    	}
	}

	public boolean isSetWorkItemsCount ( ) {
		if ( ( ALL_FLAGS & WORK_ITEMS_COUNT_ESETFLAG ) != 0 ) {
    		return true;
    	} else {
    		return false;
    	}
	}

	protected EList resources;

	/**
	 * Creates the list lazily, bound to this object as feature 1 with ResourceMappingDTO elements,
	 * so list changes are reported under the feature ID that eGet uses. Later calls return the
	 * same instance.
	 */
	public List getResources ( ) {
		if ( resources == null ) {
			resources = new EObjectResolvingEList.Unsettable ( ResourceMappingDTO.class , this , 1 );
    	}
		return resources;
	}

	/**
	 * Does nothing when the list was never created, and does not create it.
	 */
	public void unsetResources ( ) {
		if ( resources != null ) {
			( ( InternalEList.Unsettable ) resources ).unset ( );
    	}
	}

	public boolean isSetResources ( ) {
		// False while the list has not been created; this check never creates it.
		if ( resources != null && ( ( InternalEList.Unsettable ) resources ).isSet ( ) ) {
    		return true;
    	} else {
    		return false;
    	}
	}

	protected static final String PLAN_ID_IN_XML_EDEFAULT = null;

	protected String planIdInXML = PLAN_ID_IN_XML_EDEFAULT;

	protected static final int PLAN_ID_IN_XML_ESETFLAG = 1 << 1;

	public String getPlanIdInXML ( ) {
		return planIdInXML;
	}

	public void setPlanIdInXML ( String newPlanIdInXML ) {
		String oldPlanIdInXML = planIdInXML;
		planIdInXML = newPlanIdInXML;
		boolean oldPlanIdInXMLESet = ( ALL_FLAGS & PLAN_ID_IN_XML_ESETFLAG ) != 0;
		ALL_FLAGS |= PLAN_ID_IN_XML_ESETFLAG;
		if ( eNotificationRequired ( ) ) {
			eNotify ( new ENotificationImpl ( this , Notification.SET , 2 , oldPlanIdInXML , planIdInXML , !oldPlanIdInXMLESet ) );
    	}
	}

	public void unsetPlanIdInXML ( ) {
		String oldPlanIdInXML = planIdInXML;
		boolean oldPlanIdInXMLESet = ( ALL_FLAGS & PLAN_ID_IN_XML_ESETFLAG ) != 0;
		planIdInXML = PLAN_ID_IN_XML_EDEFAULT;
		ALL_FLAGS &= ~PLAN_ID_IN_XML_ESETFLAG;
		if ( eNotificationRequired ( ) ) {
			eNotify ( new ENotificationImpl ( this , Notification.UNSET , 2 , oldPlanIdInXML , PLAN_ID_IN_XML_EDEFAULT , oldPlanIdInXMLESet ) );
    	}
	}

	public boolean isSetPlanIdInXML ( ) {
		if ( ( ALL_FLAGS & PLAN_ID_IN_XML_ESETFLAG ) != 0 ) {
    		return true;
    	} else {
    		return false;
    	}
	}

	public Object eGet ( int featureID , boolean resolve , boolean coreType ) {
		switch ( featureID ) {
			case 0 :
				// Boxes the int in an Integer because reflective callers receive Objects. Case 1
				// returns the live list and creates it if needed.
				return new Integer ( getWorkItemsCount ( ) );
			case 1 :
				return getResources ( );
			case 2 :
				return getPlanIdInXML ( );
		}
		return super.eGet ( featureID , resolve , coreType );
	}

	public void eSet ( int featureID , Object newValue ) {
		switch ( featureID ) {
			case 0 :
				// newValue must be a non-null Integer. A null fails at intValue with
				// NullPointerException, and any other type fails at the cast.
				setWorkItemsCount ( ( ( Integer ) newValue ).intValue ( ) );
				return;
			case 1 :
				// Replaces the contents, not the list: it clears the list, then adds every element
				// of the given Collection, so the list instance and its binding to this object
				// stay the same.
				getResources ( ).clear ( );
				getResources ( ).addAll ( ( Collection ) newValue );
				return;
			case 2 :
				setPlanIdInXML ( ( String ) newValue );
				return;
		}
		super.eSet ( featureID , newValue );
	}

	public void eUnset ( int featureID ) {
		switch ( featureID ) {
			case 0 :
				unsetWorkItemsCount ( );
				return;
			case 1 :
				unsetResources ( );
				return;
			case 2 :
				unsetPlanIdInXML ( );
				return;
		}
		super.eUnset ( featureID );
	}

	public boolean eIsSet ( int featureID ) {
		switch ( featureID ) {
			case 0 :
				return isSetWorkItemsCount ( );
			case 1 :
				return isSetResources ( );
			case 2 :
				return isSetPlanIdInXML ( );
		}
		return super.eIsSet ( featureID );
	}

	/**
	 * Only the two attributes are printed; the resources list is left out. For example, with only
	 * planIdInXML set to p, the suffix is (workItemsCount: <unset>, planIdInXML: p).
	 */
	public String toString ( ) {
		if ( eIsProxy ( ) ) {
        	return super.toString ( );
        }

		StringBuffer result = new StringBuffer ( super.toString ( ) );
		result.append ( " (workItemsCount: " );
		if ( ( ALL_FLAGS & WORK_ITEMS_COUNT_ESETFLAG ) != 0 ) {
			result.append ( workItemsCount );
		} else {
			result.append ( "<unset>" );
		}
		result.append ( ", planIdInXML: " );
		if ( ( ALL_FLAGS & PLAN_ID_IN_XML_ESETFLAG ) != 0 ) {
			result.append ( planIdInXML );
		} else {
			result.append ( "<unset>" );
		}
		result.append ( ')' );
		return result.toString ( );
	}
	
} // XMLDataMappingDTOImpl
