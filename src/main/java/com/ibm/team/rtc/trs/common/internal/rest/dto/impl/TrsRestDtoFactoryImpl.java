/*
 * Creates instances of the seven DTO implementation classes in this package, either through typed
 * create methods or generically from an EClass whose classifier ID selects the class. init returns
 * the factory registered in the global EPackage registry under the package namespace URI, falling
 * back to a fresh instance when none is registered or the lookup fails. The DTO constructors shown
 * are protected, so other packages cannot call new on them directly and use this factory instead.
 */
package com.ibm.team.rtc.trs.common.internal.rest.dto.impl;

import com.ibm.team.rtc.trs.common.internal.rest.dto.AttributeRepairDataDTO;
import com.ibm.team.rtc.trs.common.internal.rest.dto.ETagRepairDataDTO;
import com.ibm.team.rtc.trs.common.internal.rest.dto.MissingBaseEntryRepairDataDTO;
import com.ibm.team.rtc.trs.common.internal.rest.dto.TrsRestDtoFactory;
import com.ibm.team.rtc.trs.common.internal.rest.dto.TrsRestDtoPackage;
import com.ibm.team.rtc.trs.common.internal.rest.dto.ValidationDataDTO;
import com.ibm.team.rtc.trs.common.internal.rest.dto.ValidationEntryDTO;
import com.ibm.team.rtc.trs.common.internal.rest.dto.ValidationResultDTO;
import com.ibm.team.rtc.trs.common.internal.rest.dto.ValidationResultsDTO;

import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.EPackage;
import org.eclipse.emf.ecore.impl.EFactoryImpl;
import org.eclipse.emf.ecore.plugin.EcorePlugin;

public class TrsRestDtoFactoryImpl extends EFactoryImpl implements TrsRestDtoFactory
{
    public static TrsRestDtoFactory init()
    {
        try
        {
            // A lookup exception is logged and not rethrown, so init always returns a factory.
            TrsRestDtoFactory theTrsRestDtoFactory = (TrsRestDtoFactory)EPackage.Registry.INSTANCE.getEFactory("com.ibm.team.rtc.trs.rest.dto");
            if(theTrsRestDtoFactory != null)
                return theTrsRestDtoFactory;
        }
        catch(Exception exception)
        {
            EcorePlugin.INSTANCE.log(exception);
        }
        return new TrsRestDtoFactoryImpl();
    }

    /**
     * Classifier IDs 0 to 6 must match the numbering in TrsRestDtoPackage; for example an EClass
     * with ID 3 yields an ETagRepairDataDTOImpl and ID 6 a MissingBaseEntryRepairDataDTOImpl.
     */
    public EObject create(EClass eClass)
    {
        switch(eClass.getClassifierID())
        {
            case 0:
                return (EObject)createValidationResultDTO();
            case 1:
                return (EObject)createValidationEntryDTO();
            case 2:
                return (EObject)createValidationDataDTO();
            case 3:
                return (EObject)createETagRepairDataDTO();
            case 4:
                return (EObject)createAttributeRepairDataDTO();
            case 5:
                return (EObject)createValidationResultsDTO();
            case 6:
                return (EObject)createMissingBaseEntryRepairDataDTO();
            // Any other ID, such as 7, throws IllegalArgumentException naming the class.
            default:
                throw new IllegalArgumentException(new StringBuilder("The class '").append(eClass.getName()).append("' is not a valid classifier").toString());
        }
    }


    public ValidationResultDTO createValidationResultDTO()
    {
        ValidationResultDTOImpl validationResultDTO = new ValidationResultDTOImpl();
        return validationResultDTO;
    }


    public ValidationEntryDTO createValidationEntryDTO()
    {
        ValidationEntryDTOImpl validationEntryDTO = new ValidationEntryDTOImpl();
        return validationEntryDTO;
    }


    public ValidationDataDTO createValidationDataDTO()
    {
        ValidationDataDTOImpl validationDataDTO = new ValidationDataDTOImpl();
        return validationDataDTO;
    }


    /**
     * Returns a new object whose ALL_FLAGS is 0, so every feature reads as unset until a setter is
     * called.
     */
    public ETagRepairDataDTO createETagRepairDataDTO()
    {
        ETagRepairDataDTOImpl eTagRepairDataDTO = new ETagRepairDataDTOImpl();
        return eTagRepairDataDTO;
    }


    public AttributeRepairDataDTO createAttributeRepairDataDTO()
    {
        AttributeRepairDataDTOImpl attributeRepairDataDTO = new AttributeRepairDataDTOImpl();
        return attributeRepairDataDTO;
    }


    public ValidationResultsDTO createValidationResultsDTO()
    {
        ValidationResultsDTOImpl validationResultsDTO = new ValidationResultsDTOImpl();
        return validationResultsDTO;
    }


    public MissingBaseEntryRepairDataDTO createMissingBaseEntryRepairDataDTO()
    {
        MissingBaseEntryRepairDataDTOImpl missingBaseEntryRepairDataDTO = new MissingBaseEntryRepairDataDTOImpl();
        return missingBaseEntryRepairDataDTO;
    }


    /**
     * Casts the package this factory is attached to; getPackage below instead returns the static
     * singleton without consulting the factory.
     */
    public TrsRestDtoPackage getTrsRestDtoPackage()
    {
        return (TrsRestDtoPackage)getEPackage();
    }

    public static TrsRestDtoPackage getPackage()
    {
        return TrsRestDtoPackage.eINSTANCE;
    }

}
