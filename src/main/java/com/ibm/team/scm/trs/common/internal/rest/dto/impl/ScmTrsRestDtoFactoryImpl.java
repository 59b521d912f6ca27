/*
 * Builds the EMF objects for three DTO classes. create turns an EClass's classifier ID into a call
 * to one of the three typed creation methods, and each of those returns a new implementation
 * instance. init prefers the factory that the global EPackage registry holds for the package's
 * namespace URI, and makes a new instance when none is registered or the lookup throws.
 */
package com.ibm.team.scm.trs.common.internal.rest.dto.impl;

import com.ibm.team.scm.trs.common.internal.rest.dto.PublishedItemDTO;
import com.ibm.team.scm.trs.common.internal.rest.dto.PublishedItemListDTO;
import com.ibm.team.scm.trs.common.internal.rest.dto.ScmTrsRestDtoFactory;
import com.ibm.team.scm.trs.common.internal.rest.dto.ScmTrsRestDtoPackage;
import com.ibm.team.scm.trs.common.internal.rest.dto.TrsStatusDTO;

import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.EPackage;
import org.eclipse.emf.ecore.impl.EFactoryImpl;
import org.eclipse.emf.ecore.plugin.EcorePlugin;

/**
 * Creates the data transfer objects of the scm tracked resource set's REST service.
 */
public class ScmTrsRestDtoFactoryImpl extends EFactoryImpl implements ScmTrsRestDtoFactory {

	/**
	 * @return the factory registered for the namespace, or a new one
	 */
	public static ScmTrsRestDtoFactory init() {
		try {
			ScmTrsRestDtoFactory theFactory = (ScmTrsRestDtoFactory) EPackage.Registry.INSTANCE
					.getEFactory(ScmTrsRestDtoPackage.eNS_URI);
			if (theFactory != null) {
				return theFactory;
			}
		} catch (Exception exception) {
			EcorePlugin.INSTANCE.log(exception);
		}
		return new ScmTrsRestDtoFactoryImpl();
	}

	public ScmTrsRestDtoFactoryImpl() {
		super();
	}

	@Override
	public EObject create(EClass eClass) {
		// The classifier ID picks the type: an EClass whose ID equals TRS_STATUS_DTO yields a
		// TrsStatusDTOImpl, and any other ID ends in an IllegalArgumentException naming the class.
		switch (eClass.getClassifierID()) {
			case ScmTrsRestDtoPackage.PUBLISHED_ITEM_LIST_DTO:
				return (EObject) createPublishedItemListDTO();
			case ScmTrsRestDtoPackage.PUBLISHED_ITEM_DTO:
				return (EObject) createPublishedItemDTO();
			case ScmTrsRestDtoPackage.TRS_STATUS_DTO:
				return (EObject) createTrsStatusDTO();
			default:
				throw new IllegalArgumentException("The class '" + eClass.getName() + "' is not a valid classifier"); //$NON-NLS-1$ //$NON-NLS-2$
		}
	}

	public PublishedItemListDTO createPublishedItemListDTO() {
		return new PublishedItemListDTOImpl();
	}

	public PublishedItemDTO createPublishedItemDTO() {
		return new PublishedItemDTOImpl();
	}

	public TrsStatusDTO createTrsStatusDTO() {
		return new TrsStatusDTOImpl();
	}

	public ScmTrsRestDtoPackage getScmTrsRestDtoPackage() {
		// The cast assumes that the EPackage set on this factory is the ScmTrsRestDtoPackage.
		return (ScmTrsRestDtoPackage) getEPackage();
	}
}
