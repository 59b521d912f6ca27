package com.ibm.team.repository.service.internal.vvc.vvcmodel.util;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.ibm.team.repository.service.internal.vvc.vvcmodel.VvcmodelFactory;
import com.ibm.team.repository.service.internal.vvc.vvcmodel.VvcmodelPackage;

import org.eclipse.emf.common.notify.Adapter;
import org.eclipse.emf.common.notify.impl.AdapterImpl;
import org.eclipse.emf.ecore.EcoreFactory;
import org.junit.Test;

public class VvcmodelAdapterFactoryTest {

	private final Adapter configurationAdapter = new AdapterImpl();
	private final Adapter configurationFacadeAdapter = new AdapterImpl();
	private final Adapter simpleItemAdapter = new AdapterImpl();
	private final Adapter itemHandleFacadeAdapter = new AdapterImpl();

	/** A factory that adapts configurations, their facade, simple items and item handles. */
	private final VvcmodelAdapterFactory factory = new VvcmodelAdapterFactory() {
		@Override
		public Adapter createConfigurationAdapter() {
			return configurationAdapter;
		}

		@Override
		public Adapter createConfigurationFacadeAdapter() {
			return configurationFacadeAdapter;
		}

		@Override
		public Adapter createSimpleItemAdapter() {
			return simpleItemAdapter;
		}

		@Override
		public Adapter createItemHandleFacadeAdapter() {
			return itemHandleFacadeAdapter;
		}
	};

	@Test
	public void anObjectIsAdaptedByTheCaseOfItsOwnClassFirst() {
		assertSame(configurationAdapter, factory.createAdapter(VvcmodelFactory.eINSTANCE.createConfiguration()));
	}

	@Test
	public void anObjectWithoutACaseOfItsOwnIsAdaptedAsItsNearestSupertype() {
		assertSame(simpleItemAdapter, factory.createAdapter(VvcmodelFactory.eINSTANCE.createVersion()));
		assertSame(simpleItemAdapter, factory.createAdapter(VvcmodelFactory.eINSTANCE.createImplicitArchive()));
	}

	@Test
	public void theConfigurationFacadeComesBeforeTheSimpleItemHandle() {
		VvcmodelAdapterFactory facadeOnly = new VvcmodelAdapterFactory() {
			@Override
			public Adapter createConfigurationFacadeAdapter() {
				return configurationFacadeAdapter;
			}

			@Override
			public Adapter createSimpleItemHandleAdapter() {
				return simpleItemAdapter;
			}
		};
		// Configuration's order: itself, SimpleItem, ConfigurationHandle, ConfigurationFacade, ManagedItem, SimpleItemHandle...
		assertSame(configurationFacadeAdapter, facadeOnly.createAdapter(VvcmodelFactory.eINSTANCE.createConfiguration()));
	}

	@Test
	public void aHandleIsAdaptedThroughTheItemHandleFacadeWhenNothingNearerAnswers() {
		assertSame(itemHandleFacadeAdapter, factory.createAdapter(VvcmodelFactory.eINSTANCE.createComponentHandle()));
	}

	@Test
	public void anAuditableWithNoMatchingCaseGetsNoAdapter() {
		VvcmodelAdapterFactory none = new VvcmodelAdapterFactory();
		assertNull(none.createAdapter(VvcmodelFactory.eINSTANCE.createComponent()));
	}

	@Test
	public void onlyObjectsOfThePackageAreSupported() {
		assertTrue(factory.isFactoryForType(VvcmodelPackage.eINSTANCE));
		assertTrue(factory.isFactoryForType(VvcmodelFactory.eINSTANCE.createChangeSet()));
		assertFalse(factory.isFactoryForType(EcoreFactory.eINSTANCE.createEObject()));
		assertFalse(factory.isFactoryForType("Configuration"));
	}
}
