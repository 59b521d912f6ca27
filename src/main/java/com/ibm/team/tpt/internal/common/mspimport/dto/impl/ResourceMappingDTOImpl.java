/*
 * Holds two optional string attributes, userUID and userID, as an EMF object that records for each
 * attribute whether it was explicitly set. Each setter stores the value, raises a bit in ALL_FLAGS
 * and, when listeners are attached, sends a SET notification. Each unset restores the null
 * default, clears the bit and sends UNSET. The reflective eGet, eSet, eUnset and eIsSet methods
 * map feature ID 0 to userUID and 1 to userID, and pass other IDs to EObjectImpl.
 */
package com.ibm.team.tpt.internal.common.mspimport.dto.impl;

import com.ibm.team.tpt.internal.common.mspimport.dto.MspimportPackage;
import com.ibm.team.tpt.internal.common.mspimport.dto.ResourceMappingDTO;

import org.eclipse.emf.common.notify.Notification;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.impl.ENotificationImpl;
import org.eclipse.emf.ecore.impl.EObjectImpl;

public class ResourceMappingDTOImpl extends EObjectImpl implements ResourceMappingDTO {
	
	protected ResourceMappingDTOImpl () {
		super ( );
	}

	protected EClass eStaticClass ( ) {
		return MspimportPackage.Literals.RESOURCE_MAPPING_DTO;
	}
	
	/**
	 * Explicit-set markers shared by both attributes: bit 0 for userUID, bit 1 for userID. It
	 * starts at 0, so both attributes begin unset.
	 */
	protected int ALL_FLAGS = 0;

	protected static final String USER_UID_EDEFAULT = null;

	protected String userUID = USER_UID_EDEFAULT;

	protected static final int USER_UID_ESETFLAG = 1 << 0;

	public String getUserUID ( ) {
		return userUID;
	}

	public void setUserUID ( String newUserUID ) {
		String oldUserUID = userUID;
		userUID = newUserUID;
		// The old set state is read before the bit is raised, so the notification's last argument
		// is true only on the first set since creation or since the last unset. Setting null still
		// raises the bit, so isSetUserUID is then true even though the value equals the default.
		boolean oldUserUIDESet = ( ALL_FLAGS & USER_UID_ESETFLAG ) != 0;
		ALL_FLAGS |= USER_UID_ESETFLAG;
		if ( eNotificationRequired ( ) ) {
			eNotify ( new ENotificationImpl ( this , Notification.SET , 0 , oldUserUID , userUID , !oldUserUIDESet ) );
    	}
	}

	public void unsetUserUID ( ) {
		// Old value and set state are captured before the reset, so the UNSET notification reports
		// what was removed. Its last argument is false when the attribute was already unset.
		String oldUserUID = userUID;
		boolean oldUserUIDESet = ( ALL_FLAGS & USER_UID_ESETFLAG ) != 0;
		userUID = USER_UID_EDEFAULT;
		ALL_FLAGS &= ~USER_UID_ESETFLAG;
		if ( eNotificationRequired ( ) ) {
			eNotify ( new ENotificationImpl ( this , Notification.UNSET , 0 , oldUserUID , USER_UID_EDEFAULT , oldUserUIDESet ) );
    	}
	}

	public boolean isSetUserUID ( ) {
		// Answers from the flag bit alone, not from the value: after setUserUID(null) this is
		// true, and after unsetUserUID it is false.
		if ( ( ALL_FLAGS & USER_UID_ESETFLAG ) != 0 ) {
    		return true;
    	} else {
    		return false;
    	}
	}

	protected static final String USER_ID_EDEFAULT = null;

	protected String userID = USER_ID_EDEFAULT;

	protected static final int USER_ID_ESETFLAG = 1 << 1;

	public String getUserID ( ) {
		return userID;
	}

	public void setUserID ( String newUserID ) {
		String oldUserID = userID;
		userID = newUserID;
		boolean oldUserIDESet = ( ALL_FLAGS & USER_ID_ESETFLAG ) != 0;
		ALL_FLAGS |= USER_ID_ESETFLAG;
		if ( eNotificationRequired ( ) ) {
			eNotify ( new ENotificationImpl ( this , Notification.SET , 1 , oldUserID , userID , !oldUserIDESet ) );
    	}
	}

	public void unsetUserID ( ) {
		String oldUserID = userID;
		boolean oldUserIDESet = ( ALL_FLAGS & USER_ID_ESETFLAG ) != 0;
		userID = USER_ID_EDEFAULT;
		ALL_FLAGS &= ~USER_ID_ESETFLAG;
		if ( eNotificationRequired ( ) ) {
			eNotify ( new ENotificationImpl ( this , Notification.UNSET , 1 , oldUserID , USER_ID_EDEFAULT , oldUserIDESet ) );
    	}
	}

	public boolean isSetUserID ( ) {
		if ( ( ALL_FLAGS & USER_ID_ESETFLAG ) != 0 ) {
    		return true;
    	} else {
    		return false;
    	}
	}

	/**
	 * These feature IDs must match the ones passed in the notifications above.
	 */
	public Object eGet ( int featureID , boolean resolve , boolean coreType ) {
		switch ( featureID ) {
			case 0 :
				return getUserUID ( );
			case 1 :
				return getUserID ( );
		}
		return super.eGet ( featureID , resolve , coreType );
	}

	public void eSet ( int featureID , Object newValue ) {
		switch ( featureID ) {
			case 0 :
				setUserUID ( ( String ) newValue );
				return;
			case 1 :
				setUserID ( ( String ) newValue );
				return;
		}
		super.eSet ( featureID , newValue );
	}

	public void eUnset ( int featureID ) {
		switch ( featureID ) {
			case 0 :
				unsetUserUID ( );
				return;
			case 1 :
				unsetUserID ( );
				return;
		}
		super.eUnset ( featureID );
	}

	public boolean eIsSet ( int featureID ) {
		switch ( featureID ) {
			case 0 :
				return isSetUserUID ( );
			case 1 :
				return isSetUserID ( );
		}
		return super.eIsSet ( featureID );
	}

	/**
	 * Prints each value only while its flag bit is set, otherwise <unset>. For example, after only
	 * setUserID("u1") the suffix is (userUID: <unset>, userID: u1).
	 */
	public String toString ( ) {
		if ( eIsProxy ( ) ) {
        	return super.toString ( );
        }

		StringBuffer result = new StringBuffer ( super.toString ( ) );
		result.append ( " (userUID: " );
		if ( ( ALL_FLAGS & USER_UID_ESETFLAG ) != 0 ) {
			result.append ( userUID );
		} else {
			result.append ( "<unset>" );
		}
		result.append ( ", userID: " );
		if ( ( ALL_FLAGS & USER_ID_ESETFLAG ) != 0 ) {
			result.append ( userID );
		} else {
			result.append ( "<unset>" );
		}
		result.append ( ')' );
		return result.toString ( );
	}
	
} // ResourceMappingDTOImpl
