/*
 * Creates empty instances of six REST DTO model classes, either through the typed create methods
 * or through the generic create(EClass), which picks one by classifier ID. Callers should get the
 * shared factory from init(), which returns the factory already registered under the package
 * namespace URI. It builds a new one only when no factory is registered or the lookup fails.
 * getRestPackage and getPackage give the package metadata that the classifier IDs refer to.
 */
package com.ibm.team.calm.foundation.common.internal.rest.dto.impl;

import com.ibm.team.calm.foundation.common.internal.rest.dto.GCInfo_DTO;
import com.ibm.team.calm.foundation.common.internal.rest.dto.LinkTypeOwnerDTO;
import com.ibm.team.calm.foundation.common.internal.rest.dto.OslcDialog_DTO;
import com.ibm.team.calm.foundation.common.internal.rest.dto.PickerDescriptionDTO;
import com.ibm.team.calm.foundation.common.internal.rest.dto.ResourceResultDTO;
import com.ibm.team.calm.foundation.common.internal.rest.dto.RestFactory;
import com.ibm.team.calm.foundation.common.internal.rest.dto.RestPackage;
import com.ibm.team.calm.foundation.common.internal.rest.dto.ServiceProviderDTO;

import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.EPackage;
import org.eclipse.emf.ecore.impl.EFactoryImpl;
import org.eclipse.emf.ecore.plugin.EcorePlugin;

public class RestFactoryImpl extends EFactoryImpl implements RestFactory {
    public static RestFactory init() {
        try {
            // The cast throws ClassCastException if a factory of another type is registered under
            // this URI. The catch below logs it and falls through to a new factory instead of
            // failing.
            RestFactory theRestFactory = (RestFactory)EPackage.Registry.INSTANCE.getEFactory("com.ibm.team.calm.foundation.rest.dto");
            if (theRestFactory != null) {
                return theRestFactory;
            }
        }
        catch (Exception exception) {
            EcorePlugin.INSTANCE.log(exception);
        }
        // Reached when the registry has no factory or the lookup threw. The instance made here is
        // not registered by this method.
        return new RestFactoryImpl();
    }

    public RestFactoryImpl() {
        super();
    }

    @Override
    public EObject create(EClass eClass) {
        // Classifier IDs 0 to 5 must follow the class order in RestPackage. Any other class throws
        // IllegalArgumentException.
        switch (eClass.getClassifierID()) {
            case 0: return (EObject)createPickerDescriptionDTO();
            case 1: return (EObject)createServiceProviderDTO();
            case 2: return (EObject)createResourceResultDTO();
            case 3: return (EObject)createGCInfo_DTO();
            case 4: return (EObject)createOslcDialog_DTO();
            case 5: return (EObject)createLinkTypeOwnerDTO();
            default:
                throw new IllegalArgumentException("The class '" + eClass.getName() + "' is not a valid classifier");
        }
    }

    @Override
    public PickerDescriptionDTO createPickerDescriptionDTO() {
        // Each typed create call returns a new, unshared object with no feature values set, and
        // the caller owns it.
        PickerDescriptionDTOImpl pickerDescriptionDTO = new PickerDescriptionDTOImpl();
        return pickerDescriptionDTO;
    }

    @Override
    public ServiceProviderDTO createServiceProviderDTO() {
        ServiceProviderDTOImpl serviceProviderDTO = new ServiceProviderDTOImpl();
        return serviceProviderDTO;
    }

    @Override
    public ResourceResultDTO createResourceResultDTO() {
        ResourceResultDTOImpl resourceResultDTO = new ResourceResultDTOImpl();
        return resourceResultDTO;
    }

    @Override
    public GCInfo_DTO createGCInfo_DTO() {
        return new GCInfo_DTOImpl();
    }

    @Override
    public OslcDialog_DTO createOslcDialog_DTO() {
        return new OslcDialog_DTOImpl();
    }

    @Override
    public LinkTypeOwnerDTO createLinkTypeOwnerDTO() {
        return new LinkTypeOwnerDTOImpl();
    }

    @Override
    public RestPackage getRestPackage() {
        // Returns the package this factory is attached to, cast to RestPackage.
        return (RestPackage)getEPackage();
    }

    public static RestPackage getPackage() {
        // Static route to the package singleton that needs no factory instance.
        return RestPackage.eINSTANCE;
    }

} //RestFactoryImpl
