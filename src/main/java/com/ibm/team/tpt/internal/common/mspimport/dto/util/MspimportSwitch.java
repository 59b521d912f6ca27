/*
 * Dispatches an EObject to a type-specific case method chosen by its EClass in MspimportPackage,
 * and returns whatever that method returns. doSwitch(EObject) takes the object's EClass. The
 * EClass overload climbs first supertypes until it reaches a class of this package, and the int
 * overload picks a case by classifier ID. Each case method returns null here, and a null result
 * sends the object to defaultCase, which also returns null. Subclasses override case methods to
 * return non-null results.
 */
package com.ibm.team.tpt.internal.common.mspimport.dto.util;

import com.ibm.team.tpt.internal.common.mspimport.dto.ContributorDTO;
import com.ibm.team.tpt.internal.common.mspimport.dto.ContributorResultDTO;
import com.ibm.team.tpt.internal.common.mspimport.dto.DoneStatesDTO;
import com.ibm.team.tpt.internal.common.mspimport.dto.DoneStatesForWorkItemTypeDTO;
import com.ibm.team.tpt.internal.common.mspimport.dto.DoneStatesForWorkItemTypeResultDTO;
import com.ibm.team.tpt.internal.common.mspimport.dto.ImportProgressDTO;
import com.ibm.team.tpt.internal.common.mspimport.dto.ImportResultDTO;
import com.ibm.team.tpt.internal.common.mspimport.dto.MspimportPackage;
import com.ibm.team.tpt.internal.common.mspimport.dto.ResourceMappingDTO;
import com.ibm.team.tpt.internal.common.mspimport.dto.XMLDataMappingDTO;

import java.util.List;

import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EObject;

public class MspimportSwitch {
	
	/**
	 * Set once from MspimportPackage.eINSTANCE by the first constructor, then compared by identity
	 * to decide whether an EClass belongs to this package.
	 */
	protected static MspimportPackage modelPackage;

	public MspimportSwitch ( ) {
		if ( modelPackage == null ) {
			modelPackage = MspimportPackage.eINSTANCE;
		}
	}

	public Object doSwitch ( EObject theEObject ) {
		return doSwitch ( theEObject.eClass ( ) , theEObject );
	}

	protected Object doSwitch ( EClass theEClass , EObject theEObject ) {
		// Only the first supertype is followed at each step. For example, a class from another
		// package whose first supertype is the package class with classifier ID 3 is handled by
		// caseResourceMappingDTO. A class outside the package with no supertypes goes straight to
		// defaultCase.
		if ( theEClass.eContainer ( ) == modelPackage ) {
			return doSwitch ( theEClass.getClassifierID ( ) , theEObject );
		} else {
			List eSuperTypes = theEClass.getESuperTypes ( );
			return
				eSuperTypes.isEmpty ( ) ?
					defaultCase ( theEObject ) :
					doSwitch ( ( EClass ) eSuperTypes.get ( 0 ) , theEObject );
		}
	}

	protected Object doSwitch ( int classifierID , EObject theEObject ) {
		// Each of IDs 0 to 8 casts the object to one model interface, so the classifier ID and the
		// object's type must agree or the cast throws. Any other ID goes to defaultCase.
		switch ( classifierID ) {
			case 0 : {
				ImportResultDTO importResultDTO = ( ImportResultDTO ) theEObject;
				Object result = caseImportResultDTO ( importResultDTO );
				// A null from a case means the object was not handled, so defaultCase supplies the
				// result instead.
				if ( result == null ) {
					result = defaultCase ( theEObject );
				}
				return result;
			}
			case 1 : {
				ImportProgressDTO importProgressDTO = ( ImportProgressDTO ) theEObject;
				Object result = caseImportProgressDTO ( importProgressDTO );
				if ( result == null ) {
					result = defaultCase ( theEObject );
				}
				return result;
			}
			case 2 : {
				XMLDataMappingDTO xmlDataMappingDTO = ( XMLDataMappingDTO ) theEObject;
				Object result = caseXMLDataMappingDTO ( xmlDataMappingDTO );
				if ( result == null ) {
					result = defaultCase ( theEObject );
				}
				return result;
			}
			case 3 : {
				ResourceMappingDTO resourceMappingDTO = ( ResourceMappingDTO ) theEObject;
				Object result = caseResourceMappingDTO ( resourceMappingDTO );
				if ( result == null ) {
					result = defaultCase ( theEObject );
				}
				return result;
			}
			case 4 : {
				ContributorResultDTO contributorResultDTO = ( ContributorResultDTO ) theEObject;
				Object result = caseContributorResultDTO ( contributorResultDTO );
				if ( result == null ) {
					result = defaultCase ( theEObject );
				}
				return result;
			}
			case 5 : {
				ContributorDTO contributorDTO = ( ContributorDTO ) theEObject;
				Object result = caseContributorDTO ( contributorDTO );
				if ( result == null ) {
					result = defaultCase ( theEObject );
				}
				return result;
			}
			case 6 : {
				DoneStatesDTO doneStatesDTO = ( DoneStatesDTO ) theEObject;
				Object result = caseDoneStatesDTO ( doneStatesDTO );
				if ( result == null ) {
					result = defaultCase ( theEObject );
				}
				return result;
			}
			case 7 : {
				DoneStatesForWorkItemTypeDTO doneStatesForWorkItemTypeDTO = ( DoneStatesForWorkItemTypeDTO ) theEObject;
				Object result = caseDoneStatesForWorkItemTypeDTO ( doneStatesForWorkItemTypeDTO );
				if ( result == null ) {
					result = defaultCase ( theEObject );
				}
				return result;
			}
			case 8 : {
				DoneStatesForWorkItemTypeResultDTO doneStatesForWorkItemTypeResultDTO = ( DoneStatesForWorkItemTypeResultDTO ) theEObject;
				Object result = caseDoneStatesForWorkItemTypeResultDTO ( doneStatesForWorkItemTypeResultDTO );
				if ( result == null ) {
					result = defaultCase ( theEObject );
				}
				return result;
			}
			default: return defaultCase ( theEObject );
		}
	}

	/**
	 * Returns null to leave the object unhandled; an override that returns non-null stops the
	 * fallback to defaultCase.
	 */
	public Object caseImportResultDTO ( ImportResultDTO object ) {
		return null;
	}
	public Object caseImportProgressDTO ( ImportProgressDTO object ) {
		return null;
	}
	public Object caseXMLDataMappingDTO ( XMLDataMappingDTO object ) {
		return null;
	}
	public Object caseResourceMappingDTO ( ResourceMappingDTO object ) {
		return null;
	}
	public Object caseContributorResultDTO ( ContributorResultDTO object ) {
		return null;
	}
	public Object caseContributorDTO ( ContributorDTO object ) {
		return null;
	}
	public Object caseDoneStatesDTO ( DoneStatesDTO object ) {
		return null;
	}
	public Object caseDoneStatesForWorkItemTypeDTO ( DoneStatesForWorkItemTypeDTO object ) {
		return null;
	}	
	public Object caseDoneStatesForWorkItemTypeResultDTO ( DoneStatesForWorkItemTypeResultDTO object ) {
		return null;
	}	
	/**
	 * Reached for IDs outside 0 to 8, for classes with no package class along their
	 * first-supertype chain, and whenever a case returns null.
	 */
	public Object defaultCase ( EObject object ) {
		return null;
	}

} // MspimportSwitch
