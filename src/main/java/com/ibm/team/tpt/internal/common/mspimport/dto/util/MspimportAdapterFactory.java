/*
 * Produces EMF adapters for objects of the MspimportPackage model by dispatching on the target's
 * class through an MspimportSwitch. createAdapter hands the target to modelSwitch, whose case
 * methods each call the matching create...Adapter method. Every one of those returns null here,
 * and a null from a case makes the switch fall back to createEObjectAdapter, which also returns
 * null. Subclasses supply real adapters by overriding the create methods.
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

import org.eclipse.emf.common.notify.Adapter;
import org.eclipse.emf.common.notify.Notifier;
import org.eclipse.emf.common.notify.impl.AdapterFactoryImpl;
import org.eclipse.emf.ecore.EObject;

public class MspimportAdapterFactory extends AdapterFactoryImpl {
	
	/**
	 * Shared by all instances and filled from MspimportPackage.eINSTANCE by the first constructor
	 * call. isFactoryForType compares against it by identity.
	 */
	protected static MspimportPackage modelPackage;

	public MspimportAdapterFactory ( ) {
		if ( modelPackage == null ) {
			modelPackage = MspimportPackage.eINSTANCE;
		}
	}

	/**
	 * True for the package object itself or for an EObject whose EClass belongs directly to the
	 * package. Anything else, including null, gives false.
	 */
	public boolean isFactoryForType ( Object object ) {
		if ( object == modelPackage ) {
			return true;
		}
		if ( object instanceof EObject ) {
			if ( ( ( EObject ) object ).eClass ( ).getEPackage ( ) == modelPackage ) {
				return true;
			} else {
				return false;
			}
		}
		return false;
	}

	/**
	 * Each case ignores the object and returns the factory's creator result. A null result lets
	 * the switch move on to defaultCase.
	 */
	protected MspimportSwitch modelSwitch =
		new MspimportSwitch ( ) {
			public Object caseImportResultDTO ( ImportResultDTO object ) {
				return createImportResultDTOAdapter();
			}
			public Object caseImportProgressDTO ( ImportProgressDTO object ) {
				return createImportProgressDTOAdapter();
			}
			public Object caseXMLDataMappingDTO ( XMLDataMappingDTO object ) {
				return createXMLDataMappingDTOAdapter();
			}
			public Object caseResourceMappingDTO ( ResourceMappingDTO object ) {
				return createResourceMappingDTOAdapter();
			}
			public Object caseContributorResultDTO ( ContributorResultDTO object ) {
				return createContributorResultDTOAdapter();
			}
			public Object caseContributorDTO ( ContributorDTO object ) {
				return createContributorDTOAdapter();
			}
			public Object caseDoneStatesDTO ( DoneStatesDTO object ) {
				return createDoneStatesDTOAdapter();
			}
			public Object caseDoneStatesForWorkItemTypeDTO ( DoneStatesForWorkItemTypeDTO object ) {
				return createDoneStatesForWorkItemTypeDTOAdapter();
			}
			public Object caseDoneStatesForWorkItemTypeResultDTO ( DoneStatesForWorkItemTypeResultDTO object ) {
				return createDoneStatesForWorkItemTypeResultDTOAdapter();
			}
			public Object defaultCase ( EObject object ) {
				return createEObjectAdapter();
			}
		};

	/**
	 * The target must be an EObject, or the cast throws ClassCastException. For example, with a
	 * ResourceMappingDTO target the switch calls createResourceMappingDTOAdapter, gets null, then
	 * falls to createEObjectAdapter, so null is returned.
	 */
	public Adapter createAdapter ( Notifier target ) {
		return ( Adapter ) modelSwitch.doSwitch ( ( EObject ) target );
	}


	public Adapter createImportResultDTOAdapter ( ) {
		return null;
	}

	public Adapter createImportProgressDTOAdapter ( ) {
		return null;
	}

	public Adapter createXMLDataMappingDTOAdapter ( ) {
		return null;
	}

	public Adapter createResourceMappingDTOAdapter ( ) {
		return null;
	}

	public Adapter createContributorResultDTOAdapter ( ) {
		return null;
	}

	public Adapter createContributorDTOAdapter ( ) {
		return null;
	}

	public Adapter createDoneStatesDTOAdapter ( ) {
		return null;
	}
	
	public Adapter createDoneStatesForWorkItemTypeDTOAdapter ( ) {
		return null;
	}
	
	public Adapter createDoneStatesForWorkItemTypeResultDTOAdapter ( ) {
		return null;
	}

	/**
	 * Fallback for objects that match no model class or whose specific creator returned null.
	 */
	public Adapter createEObjectAdapter ( ) {
		return null;
	}

} // MspimportAdapterFactory
