package com.ibm.team.containers.common.internal.dto.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.ibm.team.containers.common.internal.dto.DtoFactory;
import com.ibm.team.containers.common.internal.dto.DtoPackage;
import com.ibm.team.containers.common.internal.dto.FilteredItemContainerQueryParams;
import com.ibm.team.containers.common.internal.dto.ItemContainerCreateResponse;

import java.util.List;

import org.eclipse.emf.ecore.EObject;
import org.junit.Test;

public class DtoPackageImplTest {

	@Test
	public void modelFeaturesReachTheFieldsOfTheObjects() {
		FilteredItemContainerQueryParams params = DtoFactory.eINSTANCE.createFilteredItemContainerQueryParams();
		EObject object = (EObject) params;
		object.eSet(DtoPackage.Literals.FILTERED_ITEM_CONTAINER_QUERY_PARAMS__NAME, "plans");
		object.eSet(DtoPackage.Literals.FILTERED_ITEM_CONTAINER_QUERY_PARAMS__DIRECTION, Integer.valueOf(1));
		object.eSet(DtoPackage.Literals.FILTERED_ITEM_CONTAINER_QUERY_PARAMS__FLAGS, Integer.valueOf(6));

		assertEquals("plans", params.getName());
		assertEquals(1, params.getDirection());
		assertEquals(6, params.getFlags());
		assertFalse(object.eIsSet(DtoPackage.Literals.FILTERED_ITEM_CONTAINER_QUERY_PARAMS__NEXT_PAGE_TOKEN));
	}

	@Test
	public void createResponseKeepsTheFeatureOfTheResponse() {
		ItemContainerCreateResponse response = DtoFactory.eINSTANCE.createItemContainerCreateResponse();
		EObject object = (EObject) response;

		assertTrue(DtoPackage.Literals.ITEM_CONTAINER_RESPONSE.isSuperTypeOf(object.eClass()));
		assertSame(response.getModifiedContainers(), object.eGet(DtoPackage.Literals.ITEM_CONTAINER_RESPONSE__MODIFIED_CONTAINERS));
		assertSame(response.getCreatedContainers(), object.eGet(DtoPackage.Literals.ITEM_CONTAINER_CREATE_RESPONSE__CREATED_CONTAINERS));
		assertEquals(DtoPackage.ITEM_CONTAINER_CREATE_RESPONSE_FEATURE_COUNT, object.eClass().getFeatureCount());
		assertTrue(object.eGet(DtoPackage.Literals.ITEM_CONTAINER_CREATE_RESPONSE__CREATED_CONTAINERS) instanceof List);
	}
}
