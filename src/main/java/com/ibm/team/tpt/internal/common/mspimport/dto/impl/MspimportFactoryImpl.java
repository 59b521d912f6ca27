/*
 * An EMF factory for the import DTO model. init() first asks the global EPackage registry for the
 * factory registered under the model's namespace URI and only builds a new one if that lookup
 * gives nothing or fails. create() turns an EClass into a new object by switching on its
 * classifier ID and calling the matching typed creator. Every creator returns a new implementation
 * object with no shared state. The two package accessors reach the same model package either
 * through this factory instance or statically.
 */
package com.ibm.team.tpt.internal.common.mspimport.dto.impl;

import com.ibm.team.tpt.internal.common.mspimport.dto.ContributorDTO;
import com.ibm.team.tpt.internal.common.mspimport.dto.ContributorResultDTO;
import com.ibm.team.tpt.internal.common.mspimport.dto.DoneStatesDTO;
import com.ibm.team.tpt.internal.common.mspimport.dto.DoneStatesForWorkItemTypeDTO;
import com.ibm.team.tpt.internal.common.mspimport.dto.DoneStatesForWorkItemTypeResultDTO;
import com.ibm.team.tpt.internal.common.mspimport.dto.ImportProgressDTO;
import com.ibm.team.tpt.internal.common.mspimport.dto.ImportResultDTO;
import com.ibm.team.tpt.internal.common.mspimport.dto.MspimportFactory;
import com.ibm.team.tpt.internal.common.mspimport.dto.MspimportPackage;
import com.ibm.team.tpt.internal.common.mspimport.dto.ResourceMappingDTO;
import com.ibm.team.tpt.internal.common.mspimport.dto.XMLDataMappingDTO;

import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.EPackage;
import org.eclipse.emf.ecore.impl.EFactoryImpl;
import org.eclipse.emf.ecore.plugin.EcorePlugin;

/**
 * An implementation of the model <b>Factory</b>.
 */
public class MspimportFactoryImpl extends EFactoryImpl implements MspimportFactory {
    /**
	 * Creates the default factory implementation.
	 */
	public static MspimportFactory init() {
        try {
            // Both the registry lookup and the cast sit inside the try, so a registered factory of
            // another type ends in the catch below rather than escaping to the caller.
            MspimportFactory theMspimportFactory = (MspimportFactory)EPackage.Registry.INSTANCE.getEFactory("com.ibm.team.tpt.import.dto");
            if (theMspimportFactory != null) {
                return theMspimportFactory;
            }
        }
        catch (Exception exception) {
            // The failure is only logged, and control falls through to build a fresh factory, so
            // init() never throws from this block.
            EcorePlugin.INSTANCE.log(exception);
        }
        // This is reached when no factory is registered or the lookup failed. The new instance is
        // returned but not put into the registry here.
        return new MspimportFactoryImpl();
    }

    /**
	 * Creates an instance of the factory.
	 */
	public MspimportFactoryImpl() {
        super();
    }

	@Override
	public EObject create(EClass eClass) {
        // The cases depend on the package's classifier numbering. For example, an EClass whose ID
        // is 3 yields a new ResourceMappingDTOImpl, and ID 8 yields a
        // DoneStatesForWorkItemTypeResultDTOImpl.
        switch (eClass.getClassifierID()) {
            case 0: return (EObject)createImportResultDTO();
            case 1: return (EObject)createImportProgressDTO();
            case 2: return (EObject)createXMLDataMappingDTO();
            case 3: return (EObject)createResourceMappingDTO();
            case 4: return (EObject)createContributorResultDTO();
            case 5: return (EObject)createContributorDTO();
            case 6: return (EObject)createDoneStatesDTO();
            case 7: return (EObject)createDoneStatesForWorkItemTypeDTO();
            case 8: return (EObject)createDoneStatesForWorkItemTypeResultDTO();
            // Any ID outside 0 to 8 falls here, and the message names the class that was passed
            // in.
            default:
                throw new IllegalArgumentException("The class '" + eClass.getName() + "' is not a valid classifier");
        }
    }

	/**
	 * Each call creates a separate object, so two calls never return the same instance.
	 */
	public ImportResultDTO createImportResultDTO() {
        ImportResultDTOImpl importResultDTO = new ImportResultDTOImpl();
        return importResultDTO;
    }

	public ImportProgressDTO createImportProgressDTO() {
        ImportProgressDTOImpl importProgressDTO = new ImportProgressDTOImpl();
        return importProgressDTO;
    }

	public XMLDataMappingDTO createXMLDataMappingDTO() {
        XMLDataMappingDTOImpl xmlDataMappingDTO = new XMLDataMappingDTOImpl();
        return xmlDataMappingDTO;
    }

	public ResourceMappingDTO createResourceMappingDTO() {
        ResourceMappingDTOImpl resourceMappingDTO = new ResourceMappingDTOImpl();
        return resourceMappingDTO;
    }

	public ContributorResultDTO createContributorResultDTO() {
        ContributorResultDTOImpl contributorResultDTO = new ContributorResultDTOImpl();
        return contributorResultDTO;
    }

	public ContributorDTO createContributorDTO() {
        ContributorDTOImpl contributorDTO = new ContributorDTOImpl();
        return contributorDTO;
    }

	public DoneStatesDTO createDoneStatesDTO() {
        DoneStatesDTOImpl doneStatesDTO = new DoneStatesDTOImpl();
        return doneStatesDTO;
    }

	public DoneStatesForWorkItemTypeDTO createDoneStatesForWorkItemTypeDTO() {
        DoneStatesForWorkItemTypeDTOImpl doneStatesForWorkItemTypeDTO = new DoneStatesForWorkItemTypeDTOImpl();
        return doneStatesForWorkItemTypeDTO;
    }

	public DoneStatesForWorkItemTypeResultDTO createDoneStatesForWorkItemTypeResultDTO() {
        DoneStatesForWorkItemTypeResultDTOImpl doneStatesForWorkItemTypeResultDTO = new DoneStatesForWorkItemTypeResultDTOImpl();
        return doneStatesForWorkItemTypeResultDTO;
    }

	public MspimportPackage getMspimportPackage() {
        // This works through the package that EFactoryImpl holds for this factory, and the cast
        // assumes it is the MspimportPackage.
        return (MspimportPackage)getEPackage();
    }

    /**
     * Unlike getMspimportPackage, this needs no factory instance and always returns the
     * MspimportPackage.eINSTANCE constant.
     */
    public static MspimportPackage getPackage() {
        return MspimportPackage.eINSTANCE;
    }

} //MspimportFactoryImpl
