package com.ibm.team.containers.common.internal.rest.dto.util;

import com.ibm.team.containers.common.internal.rest.dto.ItemContainerDTO;
import com.ibm.team.containers.common.internal.rest.dto.ItemContainerListDTO;
import com.ibm.team.containers.common.internal.rest.dto.ItemContainerQueryResultDTO;
import com.ibm.team.containers.common.internal.rest.dto.ItemHandleDTO;
import com.ibm.team.containers.common.internal.rest.dto.RestDtoPackage;

import java.util.List;

import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EObject;

/**
 * Dispatches on the class of an item containers' REST DTO: the case of the class, then the cases
 * of its supertypes, then defaultCase; the first non-null result is returned.
 */
public class RestDtoSwitch {
    protected static RestDtoPackage modelPackage;

    public RestDtoSwitch() {
        if (modelPackage == null) {
            modelPackage = RestDtoPackage.eINSTANCE;
        }
    }

    public Object doSwitch(EObject theEObject) {
        return doSwitch(theEObject.eClass(), theEObject);
    }

    protected Object doSwitch(EClass theEClass, EObject theEObject) {
        if (theEClass.eContainer() == modelPackage) {
            return doSwitch(theEClass.getClassifierID(), theEObject);
        } else {
            List eSuperTypes = theEClass.getESuperTypes();
            return eSuperTypes.isEmpty() ? defaultCase(theEObject) : doSwitch((EClass) eSuperTypes.get(0), theEObject);
        }
    }

    protected Object doSwitch(int classifierID, EObject theEObject) {
        switch (classifierID) {
        case RestDtoPackage.ITEM_CONTAINER_QUERY_RESULT_DTO: {
            ItemContainerQueryResultDTO itemContainerQueryResultDTO = (ItemContainerQueryResultDTO) theEObject;
            Object result = caseItemContainerQueryResultDTO(itemContainerQueryResultDTO);
            if (result == null) result = defaultCase(theEObject);
            return result;
        }
        case RestDtoPackage.ITEM_CONTAINER_LIST_DTO: {
            ItemContainerListDTO itemContainerListDTO = (ItemContainerListDTO) theEObject;
            Object result = caseItemContainerListDTO(itemContainerListDTO);
            if (result == null) result = defaultCase(theEObject);
            return result;
        }
        case RestDtoPackage.ITEM_HANDLE_DTO: {
            ItemHandleDTO itemHandleDTO = (ItemHandleDTO) theEObject;
            Object result = caseItemHandleDTO(itemHandleDTO);
            if (result == null) result = defaultCase(theEObject);
            return result;
        }
        case RestDtoPackage.ITEM_CONTAINER_DTO: {
            ItemContainerDTO itemContainerDTO = (ItemContainerDTO) theEObject;
            Object result = caseItemContainerDTO(itemContainerDTO);
            if (result == null) result = caseItemHandleDTO(itemContainerDTO);
            if (result == null) result = defaultCase(theEObject);
            return result;
        }
        default:
            return defaultCase(theEObject);
        }
    }

    public Object caseItemContainerQueryResultDTO(ItemContainerQueryResultDTO object) {
        return null;
    }

    public Object caseItemContainerListDTO(ItemContainerListDTO object) {
        return null;
    }

    public Object caseItemHandleDTO(ItemHandleDTO object) {
        return null;
    }

    public Object caseItemContainerDTO(ItemContainerDTO object) {
        return null;
    }

    public Object defaultCase(EObject object) {
        return null;
    }

} //RestDtoSwitch
