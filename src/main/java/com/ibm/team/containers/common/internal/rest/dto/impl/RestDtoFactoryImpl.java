package com.ibm.team.containers.common.internal.rest.dto.impl;

import com.ibm.team.containers.common.internal.rest.dto.ItemContainerDTO;
import com.ibm.team.containers.common.internal.rest.dto.ItemContainerListDTO;
import com.ibm.team.containers.common.internal.rest.dto.ItemContainerQueryResultDTO;
import com.ibm.team.containers.common.internal.rest.dto.ItemHandleDTO;
import com.ibm.team.containers.common.internal.rest.dto.RestDtoFactory;
import com.ibm.team.containers.common.internal.rest.dto.RestDtoPackage;

import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.EPackage;
import org.eclipse.emf.ecore.impl.EFactoryImpl;
import org.eclipse.emf.ecore.plugin.EcorePlugin;

/**
 * Creates the objects of the item containers' REST DTO model.
 */
public class RestDtoFactoryImpl extends EFactoryImpl implements RestDtoFactory {

    /**
     * Prefers the factory registered under the package namespace URI; otherwise a new one.
     */
    public static RestDtoFactory init() {
        try {
            RestDtoFactory theRestDtoFactory = (RestDtoFactory) EPackage.Registry.INSTANCE.getEFactory(RestDtoPackage.eNS_URI);
            if (theRestDtoFactory != null) {
                return theRestDtoFactory;
            }
        } catch (Exception exception) {
            EcorePlugin.INSTANCE.log(exception);
        }
        return new RestDtoFactoryImpl();
    }

    public RestDtoFactoryImpl() {
        super();
    }

    public EObject create(EClass eClass) {
        switch (eClass.getClassifierID()) {
        case RestDtoPackage.ITEM_CONTAINER_QUERY_RESULT_DTO: return (EObject) createItemContainerQueryResultDTO();
        case RestDtoPackage.ITEM_CONTAINER_LIST_DTO: return (EObject) createItemContainerListDTO();
        case RestDtoPackage.ITEM_HANDLE_DTO: return (EObject) createItemHandleDTO();
        case RestDtoPackage.ITEM_CONTAINER_DTO: return (EObject) createItemContainerDTO();
        default:
            throw new IllegalArgumentException("The class '" + eClass.getName() + "' is not a valid classifier"); //$NON-NLS-1$ //$NON-NLS-2$
        }
    }

    public ItemContainerQueryResultDTO createItemContainerQueryResultDTO() {
        return new ItemContainerQueryResultDTOImpl();
    }

    public ItemContainerListDTO createItemContainerListDTO() {
        return new ItemContainerListDTOImpl();
    }

    public ItemHandleDTO createItemHandleDTO() {
        return new ItemHandleDTOImpl();
    }

    public ItemContainerDTO createItemContainerDTO() {
        return new ItemContainerDTOImpl();
    }

    public RestDtoPackage getRestDtoPackage() {
        return (RestDtoPackage) getEPackage();
    }

} //RestDtoFactoryImpl
