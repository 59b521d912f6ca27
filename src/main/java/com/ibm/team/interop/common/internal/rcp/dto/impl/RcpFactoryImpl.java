/*
 * Creates the four DTO implementations of the rcp model, both through typed factory methods and
 * through the generic create that EMF calls with an EClass. init supplies the factory instance,
 * preferring the one already registered for the package.
 */
package com.ibm.team.interop.common.internal.rcp.dto.impl;

import com.ibm.team.interop.common.internal.rcp.dto.ManagerInfoDTO;
import com.ibm.team.interop.common.internal.rcp.dto.PropertyInfoDTO;
import com.ibm.team.interop.common.internal.rcp.dto.RcpFactory;
import com.ibm.team.interop.common.internal.rcp.dto.RcpPackage;
import com.ibm.team.interop.common.internal.rcp.dto.TransformerInfoDTO;
import com.ibm.team.interop.common.internal.rcp.dto.TypeInfoDTO;

import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.EPackage;
import org.eclipse.emf.ecore.impl.EFactoryImpl;
import org.eclipse.emf.ecore.plugin.EcorePlugin;

/**
 * Creates the rcp DTOs by the classifier IDs of RcpPackage. The facade classes (odd IDs) are
 * interfaces of the model and have no instances.
 */
public class RcpFactoryImpl extends EFactoryImpl implements RcpFactory {

	/**
	 * @return the factory registered under the package's namespace URI, or a new one
	 */
	public static RcpFactory init() {
		// A failing registry lookup is logged and not rethrown, so init falls back to a new
		// factory instead of failing.
		try {
			RcpFactory theRcpFactory = (RcpFactory) EPackage.Registry.INSTANCE.getEFactory(RcpPackage.eNS_URI);
			if (theRcpFactory != null) {
				return theRcpFactory;
			}
		} catch (Exception exception) {
			EcorePlugin.INSTANCE.log(exception);
		}
		return new RcpFactoryImpl();
	}

	public RcpFactoryImpl() {
		super();
	}

	public EObject create(EClass eClass) {
		// The classifier ID picks the implementation. Any other class, including one that has no
		// instances, ends in an IllegalArgumentException that names it.
		switch (eClass.getClassifierID()) {
			case RcpPackage.MANAGER_INFO_DTO: return (EObject) createManagerInfoDTO();
			case RcpPackage.TYPE_INFO_DTO: return (EObject) createTypeInfoDTO();
			case RcpPackage.PROPERTY_INFO_DTO: return (EObject) createPropertyInfoDTO();
			case RcpPackage.TRANSFORMER_INFO_DTO: return (EObject) createTransformerInfoDTO();
			default:
				throw new IllegalArgumentException("The class '" + eClass.getName() + "' is not a valid classifier"); //$NON-NLS-1$ //$NON-NLS-2$
		}
	}

	public ManagerInfoDTO createManagerInfoDTO() {
		return new ManagerInfoDTOImpl();
	}

	public TypeInfoDTO createTypeInfoDTO() {
		return new TypeInfoDTOImpl();
	}

	public PropertyInfoDTO createPropertyInfoDTO() {
		return new PropertyInfoDTOImpl();
	}

	public TransformerInfoDTO createTransformerInfoDTO() {
		return new TransformerInfoDTOImpl();
	}

	/**
	 * The cast assumes this factory's EPackage is the rcp package.
	 */
	public RcpPackage getRcpPackage() {
		return (RcpPackage) getEPackage();
	}

} //RcpFactoryImpl
