/*
 * Builds the six DTO implementation objects for an EMF model, either generically by classifier ID
 * through create or through one typed method per DTO. Callers get the instance from init, which
 * prefers the factory registered in the global EPackage registry under the package namespace URI
 * and otherwise falls back to a new instance. getDtoPackage casts the package this factory is
 * attached to, while the static getPackage returns the package singleton.
 */
package com.ibm.team.interop.common.internal.dto.impl;

import com.ibm.team.interop.common.internal.dto.DtoFactory;
import com.ibm.team.interop.common.internal.dto.DtoPackage;
import com.ibm.team.interop.common.internal.dto.InteropProjectAreaDTO;
import com.ibm.team.interop.common.internal.dto.InteropSyncConfigRequestDTO;
import com.ibm.team.interop.common.internal.dto.ManagerInfoDTO;
import com.ibm.team.interop.common.internal.dto.PropertyInfoDTO;
import com.ibm.team.interop.common.internal.dto.TransformerInfoDTO;
import com.ibm.team.interop.common.internal.dto.TypeInfoDTO;

import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.EPackage;
import org.eclipse.emf.ecore.impl.EFactoryImpl;
import org.eclipse.emf.ecore.plugin.EcorePlugin;

public class DtoFactoryImpl extends EFactoryImpl implements DtoFactory {
    public static DtoFactory init() {
        try {
            // If nothing is registered under this URI, the lookup yields null and control falls
            // through; a registered factory of another type fails the cast, which is caught and
            // logged.
            DtoFactory theDtoFactory = (DtoFactory)EPackage.Registry.INSTANCE.getEFactory("com.ibm.team.interop.dto");
            if (theDtoFactory != null) {
                return theDtoFactory;
            }
        }
        catch (Exception exception) {
            EcorePlugin.INSTANCE.log(exception);
        }
        // Reached after a null lookup or a logged failure, so init never returns null.
        return new DtoFactoryImpl();
    }

    @Override
    public EObject create(EClass eClass) {
        // Only the six even IDs listed can be created; any other ID, such as 1 or 12, reaches
        // default and throws with the class name.
        switch (eClass.getClassifierID()) {
            case 0: return (EObject)createManagerInfoDTO();
            case 2: return (EObject)createTypeInfoDTO();
            case 4: return (EObject)createPropertyInfoDTO();
            case 6: return (EObject)createTransformerInfoDTO();
            case 8: return (EObject)createInteropProjectAreaDTO();
            case 10: return (EObject)createInteropSyncConfigRequestDTO();
            default:
                throw new IllegalArgumentException("The class '" + eClass.getName() + "' is not a valid classifier");
        }
    }

    @Override
    public ManagerInfoDTO createManagerInfoDTO() {
        // Each typed creator returns a new instance per call, and create delegates here, so both
        // paths yield the same class.
        ManagerInfoDTOImpl managerInfoDTO = new ManagerInfoDTOImpl();
        return managerInfoDTO;
    }

    @Override
    public TypeInfoDTO createTypeInfoDTO() {
        TypeInfoDTOImpl typeInfoDTO = new TypeInfoDTOImpl();
        return typeInfoDTO;
    }

    @Override
    public PropertyInfoDTO createPropertyInfoDTO() {
        PropertyInfoDTOImpl propertyInfoDTO = new PropertyInfoDTOImpl();
        return propertyInfoDTO;
    }

    @Override
    public TransformerInfoDTO createTransformerInfoDTO() {
        TransformerInfoDTOImpl transformerInfoDTO = new TransformerInfoDTOImpl();
        return transformerInfoDTO;
    }

    @Override
    public InteropProjectAreaDTO createInteropProjectAreaDTO() {
        InteropProjectAreaDTOImpl interopProjectAreaDTO = new InteropProjectAreaDTOImpl();
        return interopProjectAreaDTO;
    }

    @Override
    public InteropSyncConfigRequestDTO createInteropSyncConfigRequestDTO() {
        InteropSyncConfigRequestDTOImpl interopSyncConfigRequestDTO = new InteropSyncConfigRequestDTOImpl();
        return interopSyncConfigRequestDTO;
    }

    @Override
    public DtoPackage getDtoPackage() {
        // Throws ClassCastException if this factory's package is not a DtoPackage.
        return (DtoPackage)getEPackage();
    }

    /**
     * Static access to the package singleton, needing no factory instance.
     */
    public static DtoPackage getPackage() {
        return DtoPackage.eINSTANCE;
    }
}
