/*
 * Creates adapters for objects of the link-types DTO model by dispatching on their class through a
 * LinktypesDTOSwitch. Each case calls a create method, and every create method here returns null.
 * Subclasses override the methods for the types they need. The static modelPackage is shared by
 * all instances and set on first construction.
 */
package com.ibm.team.linktypes.internal.dto.linktypesDTO.util;

import com.ibm.team.linktypes.common.ICustomLinkTypeDTO;
import com.ibm.team.linktypes.internal.dto.linktypesDTO.CustomLinkTypeDTO;
import com.ibm.team.linktypes.internal.dto.linktypesDTO.LinkTypePropertyDTO;
import com.ibm.team.linktypes.internal.dto.linktypesDTO.LinktypesDTOPackage;

import org.eclipse.emf.common.notify.Adapter;
import org.eclipse.emf.common.notify.Notifier;
import org.eclipse.emf.common.notify.impl.AdapterFactoryImpl;
import org.eclipse.emf.ecore.EObject;

public class LinktypesDTOAdapterFactory extends AdapterFactoryImpl {

    protected static LinktypesDTOPackage modelPackage;
 
    public LinktypesDTOAdapterFactory() {
        if (modelPackage == null) {
            modelPackage = LinktypesDTOPackage.eINSTANCE;
        }
    }
 
    /**
     * True for the package object itself, or for an EObject whose class belongs to this package.
     * Any other object, including non-EObjects, gives false.
     */
    public boolean isFactoryForType(Object object) {
        if (object == modelPackage) {
            return true;
        }
        if (object instanceof EObject) {
            if (((EObject)object).eClass().getEPackage() == modelPackage) {
                return true;
            }
            return false;
        }
        return false;
    }
 
    /**
     * Each case only forwards to its create method. Overriding that method changes the adapter
     * without touching the switch.
     */
    protected LinktypesDTOSwitch modelSwitch =
  			new LinktypesDTOSwitch() {
				public Object caseCustomLinkTypeDTO(CustomLinkTypeDTO object) {
					return createCustomLinkTypeDTOAdapter();
				}
				public Object caseCustomLinkTypeDTOFacade(ICustomLinkTypeDTO object) {
					return createCustomLinkTypeDTOFacadeAdapter();
				}
				public Object caseLinkTypePropertyDTO(LinkTypePropertyDTO object) {
					return createLinkTypePropertyDTOAdapter();
				}
				public Object defaultCase(EObject object) {
					return createEObjectAdapter();
				}
			};
 
    /**
     * Casts the target to EObject, so a notifier that is not an EObject raises ClassCastException.
     */
    public Adapter createAdapter(Notifier target) {
        return (Adapter)modelSwitch.doSwitch((EObject)target);
    }
 
    public Adapter createCustomLinkTypeDTOAdapter() {
        return null;
    }
 
    public Adapter createCustomLinkTypeDTOFacadeAdapter() {
        return null;
    }
 
    public Adapter createLinkTypePropertyDTOAdapter() {
        return null;
    }
 
    /**
     * Fallback for objects that no specific case handled.
     */
    public Adapter createEObjectAdapter() {
        return null;
    }

}
