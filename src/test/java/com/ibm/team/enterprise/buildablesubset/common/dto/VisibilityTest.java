package com.ibm.team.enterprise.buildablesubset.common.dto;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.eclipse.emf.ecore.EObject;
import org.junit.Test;

public class VisibilityTest {

	@Test
	public void aSubsetStoresItsVisibilityByNameAndReadsItBack() {
		BuildablesubsetPackage model = BuildablesubsetPackage.eINSTANCE;
		BuildableSubset2 subset = BuildablesubsetFactory.eINSTANCE.createBuildableSubset2();

		((EObject) subset).eSet(model.getBuildableSubset2_Visibility(), Visibility.PRIVATE_LITERAL);
		String stored = BuildablesubsetFactory.eINSTANCE.convertToString(model.getVisibility(), subset.getVisibility());

		assertEquals("PRIVATE", stored); //$NON-NLS-1$
		assertSame(Visibility.PRIVATE_LITERAL, BuildablesubsetFactory.eINSTANCE.createFromString(model.getVisibility(), stored));
		assertTrue(subset.isSetVisibility());
	}

	@Test
	public void aNewSubsetIsPublic() {
		assertSame(Visibility.PUBLIC_LITERAL, BuildablesubsetFactory.eINSTANCE.createBuildableSubset2().getVisibility());
	}

	@Test(expected = IllegalArgumentException.class)
	public void anUnknownStoredVisibilityIsRefused() {
		BuildablesubsetFactory.eINSTANCE.createFromString(BuildablesubsetPackage.eINSTANCE.getVisibility(), "SECRET"); //$NON-NLS-1$
	}

	@Test
	public void visibilitiesAreFoundByNameAndUnknownNamesGiveNone() {
		assertSame(Visibility.PRIVATE_LITERAL, Visibility.getByName("PRIVATE")); //$NON-NLS-1$
		assertNull(Visibility.getByName("SECRET")); //$NON-NLS-1$
		assertNull(Visibility.get("private")); //$NON-NLS-1$
	}
}
