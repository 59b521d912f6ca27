/*
 * Builds interop model objects by three routes: persistent items (proxy, sync rule, external
 * state, repository connection) come from each interface's registered ITEM_TYPE and are cast to
 * that interface, mappings come from the internal modelling factory, and DTOs from DtoFactory.
 * Callers reach it only through INSTANCE.
 */
package com.ibm.team.interop.common;

import com.ibm.team.interop.common.dto.IManagerInfoDTO;
import com.ibm.team.interop.common.dto.IPropertyInfoDTO;
import com.ibm.team.interop.common.dto.ITransformerInfoDTO;
import com.ibm.team.interop.common.dto.ITypeInfoDTO;
import com.ibm.team.interop.common.internal.dto.DtoFactory;

/**
 * Creates instances of the interop modelled items
 * 
 */
public class InteropFactory {
	/**
	 * The only instance, since the constructor is private.
	 */
	public static final InteropFactory INSTANCE = new InteropFactory();

	public IExternalProxy createExternalProxy() {
		// The cast assumes the registered item type creates an IExternalProxy; any other object
		// raises ClassCastException here.
		return (IExternalProxy) IExternalProxy.ITEM_TYPE.createItem();
	}

	public ISyncRule createSyncRule() {
		return (ISyncRule) ISyncRule.ITEM_TYPE.createItem();
	}

	public IPropertyMapping createPropertyMapping() {
		// Fully qualified because the internal factory shares this class's simple name.
		return com.ibm.team.interop.common.internal.InteropFactory.eINSTANCE.createPropertyMapping();
	}
	
	public IValueMapping createValueMapping() {
		return com.ibm.team.interop.common.internal.InteropFactory.eINSTANCE.createValueMapping();
	}
	
	public IExternalState createExternalState() {
		return (IExternalState) IExternalState.ITEM_TYPE.createItem();
	}

	public IExternalRepositoryConnection creatExternalRepositoryConnection() {
		return (IExternalRepositoryConnection) IExternalRepositoryConnection.ITEM_TYPE.createItem();
	}

	public IManagerInfoDTO createManagerInfoDTO() {
		return DtoFactory.eINSTANCE.createManagerInfoDTO();
	}

	public ITypeInfoDTO createTypeInfoDTO() {
		return DtoFactory.eINSTANCE.createTypeInfoDTO();
	}

	public IPropertyInfoDTO createPropertyInfoDTO() {
		return DtoFactory.eINSTANCE.createPropertyInfoDTO();
	}

	public ITransformerInfoDTO createTransformerInfoDTO() {
		return DtoFactory.eINSTANCE.createTransformerInfoDTO();
	}

	private InteropFactory() {
	}
}
