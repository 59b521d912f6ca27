package com.ibm.team.repository.client.internal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.mockito.Mockito.mock;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Test;

import com.ibm.team.repository.client.ISharedItemChangeEvent;
import com.ibm.team.repository.client.ISharedItemChangeListener;
import com.ibm.team.repository.common.IItem;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.common.model.impl.ItemImpl;
import com.ibm.team.reports.common.IReportDescriptor;

/**
 * A listener added for one item hears of the changes of that item's shared copy, not of the
 * other items of its type; one added for the type and the item hears of each change once.
 */
public class ItemManagerItemListenerTest {

	private static IItem state() {
		ItemImpl item = (ItemImpl) IReportDescriptor.ITEM_TYPE.createItem();
		item.setStateId(UUID.generate());
		item.setComplete(true);
		return item;
	}

	private static final class Recorder implements ISharedItemChangeListener {
		final List<IItem> changed = Collections.synchronizedList(new ArrayList<IItem>());
		final CountDownLatch marker = new CountDownLatch(1);
		IItem markerItem;

		public void itemsChanged(List events) {
			for (Object event : events) {
				IItem item = ((ISharedItemChangeEvent) event).getSharedItem();
				if (item == markerItem) {
					marker.countDown();
				} else {
					changed.add(item);
				}
			}
		}
	}

	@Test
	public void onlyTheChangesOfTheListenedItemAreHeard() throws Exception {
		ItemManager manager = new ItemManager(mock(TeamRepository.class));
		IItem watched = state();
		IItem other = state();
		Recorder recorder = new Recorder();
		manager.addItemChangeListener(watched, recorder);

		manager.applyItemUpdates(Arrays.asList(other, watched));
		// a last change of the watched item tells the events before it were delivered
		recorder.markerItem = (IItem) ((ItemImpl) watched).getWorkingCopy();
		((ItemImpl) recorder.markerItem).setStateId(UUID.generate());
		((ItemImpl) recorder.markerItem).setComplete(true);
		manager.applyItemUpdates(Collections.singletonList(recorder.markerItem));

		assertTrue(recorder.marker.await(10, TimeUnit.SECONDS));
		assertEquals(1, recorder.changed.size());
		assertSame(watched, recorder.changed.get(0));
	}

	@Test
	public void aListenerOfTheTypeAndTheItemHearsEachChangeOnce() throws Exception {
		ItemManager manager = new ItemManager(mock(TeamRepository.class));
		IItem watched = state();
		Recorder recorder = new Recorder();
		manager.addItemChangeListener(watched, recorder);
		manager.addItemChangeListener(IReportDescriptor.ITEM_TYPE, recorder);
		manager.removeItemChangeListener(watched, recorder);
		manager.addItemChangeListener(watched, recorder);

		manager.applyItemUpdates(Collections.singletonList(watched));
		IItem marker = state();
		recorder.markerItem = marker;
		manager.applyItemUpdates(Collections.singletonList(marker));

		assertTrue(recorder.marker.await(10, TimeUnit.SECONDS));
		assertEquals(1, recorder.changed.size());
	}
}
