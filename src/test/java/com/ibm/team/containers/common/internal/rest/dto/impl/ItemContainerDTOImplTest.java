package com.ibm.team.containers.common.internal.rest.dto.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.ibm.team.containers.common.internal.rest.dto.ItemContainerDTO;
import com.ibm.team.containers.common.internal.rest.dto.RestDtoFactory;
import com.ibm.team.containers.common.internal.rest.dto.RestDtoPackage;

import org.eclipse.emf.ecore.EObject;
import org.junit.Test;

public class ItemContainerDTOImplTest {

	@Test
	public void handleAndContainerFlagsAreKeptApart() {
		ItemContainerDTO container = RestDtoFactory.eINSTANCE.createItemContainerDTO();
		container.setItemId("_id");
		container.setName("plans");
		container.unsetItemId();

		assertNull(container.getItemId());
		assertFalse(container.isSetItemId());
		assertTrue(container.isSetName());
		assertEquals("plans", ((EObject) container).eGet(RestDtoPackage.Literals.ITEM_CONTAINER_DTO__NAME));
	}

	@Test
	public void inheritedFeaturesGoThroughTheHandle() {
		ItemContainerDTO container = RestDtoFactory.eINSTANCE.createItemContainerDTO();
		EObject object = (EObject) container;
		object.eSet(RestDtoPackage.Literals.ITEM_HANDLE_DTO__ITEM_TYPE, "ItemContainer");
		object.eSet(RestDtoPackage.Literals.ITEM_HANDLE_DTO__ITEM_NAMESPACE, "com.ibm.team.containers");

		assertEquals("ItemContainer", container.getItemType());
		assertEquals("com.ibm.team.containers", container.getItemNamespace());
		assertFalse(container.isSetName());
	}
}
