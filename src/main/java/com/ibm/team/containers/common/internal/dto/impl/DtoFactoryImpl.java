package com.ibm.team.containers.common.internal.dto.impl;

import com.ibm.team.containers.common.internal.dto.DtoFactory;
import com.ibm.team.containers.common.internal.dto.DtoPackage;
import com.ibm.team.containers.common.internal.dto.FilteredItemContainerQueryParams;
import com.ibm.team.containers.common.internal.dto.ItemContainerCreateResponse;
import com.ibm.team.containers.common.internal.dto.ItemContainerQueryParams;
import com.ibm.team.containers.common.internal.dto.ItemContainerQueryResult;
import com.ibm.team.containers.common.internal.dto.ItemContainerResponse;

import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.EPackage;
import org.eclipse.emf.ecore.impl.EFactoryImpl;
import org.eclipse.emf.ecore.plugin.EcorePlugin;

/**
 * Creates the objects of the item containers' DTO model.
 */
public class DtoFactoryImpl extends EFactoryImpl implements DtoFactory {

	/**
	 * Prefers the factory registered under the package namespace URI; otherwise a new one.
	 */
	public static DtoFactory init() {
		try {
			DtoFactory theDtoFactory = (DtoFactory) EPackage.Registry.INSTANCE.getEFactory(DtoPackage.eNS_URI);
			if (theDtoFactory != null) {
				return theDtoFactory;
			}
		} catch (Exception exception) {
			EcorePlugin.INSTANCE.log(exception);
		}
		return new DtoFactoryImpl();
	}

	public DtoFactoryImpl() {
		super();
	}

	@Override
	public EObject create(EClass eClass) {
		switch (eClass.getClassifierID()) {
			case DtoPackage.ITEM_CONTAINER_QUERY_PARAMS: return (EObject) createItemContainerQueryParams();
			case DtoPackage.ITEM_CONTAINER_QUERY_RESULT: return (EObject) createItemContainerQueryResult();
			case DtoPackage.FILTERED_ITEM_CONTAINER_QUERY_PARAMS: return (EObject) createFilteredItemContainerQueryParams();
			case DtoPackage.ITEM_CONTAINER_RESPONSE: return (EObject) createItemContainerResponse();
			case DtoPackage.ITEM_CONTAINER_CREATE_RESPONSE: return (EObject) createItemContainerCreateResponse();
			default:
				throw new IllegalArgumentException("The class '" + eClass.getName() + "' is not a valid classifier"); //$NON-NLS-1$ //$NON-NLS-2$
		}
	}

	public ItemContainerQueryParams createItemContainerQueryParams() {
		return new ItemContainerQueryParamsImpl();
	}

	public ItemContainerQueryResult createItemContainerQueryResult() {
		return new ItemContainerQueryResultImpl();
	}

	public FilteredItemContainerQueryParams createFilteredItemContainerQueryParams() {
		return new FilteredItemContainerQueryParamsImpl();
	}

	public ItemContainerResponse createItemContainerResponse() {
		return new ItemContainerResponseImpl();
	}

	public ItemContainerCreateResponse createItemContainerCreateResponse() {
		return new ItemContainerCreateResponseImpl();
	}

	public DtoPackage getDtoPackage() {
		return (DtoPackage) getEPackage();
	}

} //DtoFactoryImpl
