/*
 * Saves a new contributor and checks that the repository statistics object reports matching
 * property-change events for cache size, cache count and service-call counters. One logger from
 * EventsTest listens to five property names before the save, and the test waits on the statistics
 * object with EventsTest.waitFor before reading the logged events. For each counter, the test
 * checks the first logged event. The contributor item type's cache grows, and the total cache
 * changes by the same amount. The service-call count rises by exactly one.
 */
package com.ibm.team.repository.client.tests.events;

import com.ibm.team.repository.client.tests.AbstractAutoLoginClientTest;
import com.ibm.team.repository.client.util.IPropertyChangeEvent;
import com.ibm.team.repository.common.IContributor;

import org.eclipse.emf.ecore.util.EcoreUtil;

public class StatisticsEventsTest extends AbstractAutoLoginClientTest {
	
	public StatisticsEventsTest(String name) {
		super(name);
	}
	
	public void testItemManagerEvents() throws Exception {
		//Create an object to fetch
		IContributor c1 = (IContributor) IContributor.ITEM_TYPE.createItem();
		// A generated UUID gives each run a distinct contributor; the user id and email address
		// reuse the same value.
		c1.setName(EcoreUtil.generateUUID());
		c1.setUserId(c1.getName());
		c1.setEmailAddress(c1.getName());

		//Generic listener
		EventsTest.Logger l1 = new EventsTest.Logger();
		// Listeners must be added before the save, or the events it causes are not logged.
		repo.statistics().addGenericListener("itemTypeCacheSize", l1);
		repo.statistics().addGenericListener("totalCacheSize", l1);
		repo.statistics().addGenericListener("itemTypeCacheCount", l1);
		repo.statistics().addGenericListener("totalCacheCount", l1);
		repo.statistics().addGenericListener("totalServiceCallCount", l1);
		
		//Test 1: Create
		repo.contributorManager().saveContributor(c1, null);
		EventsTest.waitFor(repo.statistics());
		// The per-property counts checked below add up to 2+2+2+2+3 = 11 events, so this is only a
		// lower bound.
		assertTrue(l1.getEvents().length >= 5);
		assertEquals(2, l1.getEventsByProperty("itemTypeCacheSize").length);
		IPropertyChangeEvent itemTypeCacheSize = l1.getEventsByProperty("itemTypeCacheSize")[0];
		assertTrue(itemTypeCacheSize.getObject() == IContributor.ITEM_TYPE);
		assertTrue(((Long)itemTypeCacheSize.getNewValue()).longValue() > ((Long)itemTypeCacheSize.getOldValue()).longValue());
		assertEquals(2, l1.getEventsByProperty("totalCacheSize").length);
		IPropertyChangeEvent totalCacheSize = l1.getEventsByProperty("totalCacheSize")[0];
		// Only the contributor type's cache changed in this event: if its size went from 100 to
		// 150, the total size must also differ by exactly 50.
		assertTrue((((Long)itemTypeCacheSize.getNewValue()).longValue() - ((Long)itemTypeCacheSize.getOldValue()).longValue()) == (((Long)totalCacheSize.getNewValue()).longValue() - ((Long)totalCacheSize.getOldValue()).longValue()));
		assertEquals(2, l1.getEventsByProperty("itemTypeCacheCount").length);
		IPropertyChangeEvent itemTypeCacheCount = l1.getEventsByProperty("itemTypeCacheCount")[0];
		assertTrue(itemTypeCacheCount.getObject() == IContributor.ITEM_TYPE);
		assertTrue(((Long)itemTypeCacheCount.getNewValue()).longValue() > ((Long)itemTypeCacheCount.getOldValue()).longValue());
		assertEquals(2, l1.getEventsByProperty("totalCacheCount").length);
		IPropertyChangeEvent totalCacheCount = l1.getEventsByProperty("totalCacheCount")[0];
		assertTrue((((Long)itemTypeCacheCount.getNewValue()).longValue() - ((Long)itemTypeCacheCount.getOldValue()).longValue()) == (((Long)totalCacheCount.getNewValue()).longValue() - ((Long)totalCacheCount.getOldValue()).longValue()));
		assertEquals(3, l1.getEventsByProperty("totalServiceCallCount").length);
		IPropertyChangeEvent serverRoundTripCounter = l1.getEventsByProperty("totalServiceCallCount")[0];
		// The first service-call event covers a single call: its new value minus its old value is
		// 1.
		assertTrue((((Long)serverRoundTripCounter.getNewValue()).longValue() - ((Long)serverRoundTripCounter.getOldValue()).longValue()) == 1);
		
		// After the save, the statistics list at least one item type, service method and service.
		assertFalse(repo.statistics().getItemTypes().length==0);
		assertFalse(repo.statistics().getServiceMethods().length==0);
		assertFalse(repo.statistics().getServices().length==0);
	}
}
