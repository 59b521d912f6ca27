/*
 * Verifies the item manager's shared-item change events for contributors. A listener registered in
 * setUp and removed in tearDown copies every reported event into a synchronized list. The test
 * saves a new contributor, fetches it, renames it through a working copy and refreshes the shared
 * copy. After each step it checks how many events arrived and their before and after states.
 */
package com.ibm.team.repository.client.tests.events;

import com.ibm.team.repository.client.ISharedItemChangeEvent;
import com.ibm.team.repository.client.ISharedItemChangeListener;
import com.ibm.team.repository.client.tests.AbstractAutoLoginClientTest;
import com.ibm.team.repository.common.IContributor;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.eclipse.emf.ecore.util.EcoreUtil;

public class ItemManagerEventsTest extends AbstractAutoLoginClientTest {
    private final List events = Collections.synchronizedList(new ArrayList());

    ISharedItemChangeListener listener = new ISharedItemChangeListener() {
        public void itemsChanged(List e) {
            events.addAll(e);
        }
    };

    public ItemManagerEventsTest(String name) {
        super(name);
    }

    protected void setUp() throws Exception {
        super.setUp();

        repo.itemManager().addItemChangeListener(
                IContributor.ITEM_TYPE, listener);
    }
    
    protected void tearDown() throws Exception {
        repo.itemManager().removeItemChangeListener(
                IContributor.ITEM_TYPE, listener);
        
        super.tearDown();
    }
    
    public void testItemManagerEvents() throws Exception {
        IContributor c1 = (IContributor) IContributor.ITEM_TYPE
                .createItem();
        // A fresh UUID name keeps each run from colliding with contributors saved earlier; the
        // same value also fills user id and email.
        c1.setName(EcoreUtil.generateUUID());
        c1.setUserId(c1.getName());
        c1.setEmailAddress(c1.getName());

        String c1Name = c1.getName();
        
        // save a contributor
        repo.contributorManager().saveContributor(c1, null);

        IContributor c2 = (IContributor) repo.itemManager()
                .fetchCompleteItem(c1, 0, null);
        // The first fetch makes c2 the shared item, so exactly one event is expected, with no
        // before state and the saved name as after state.
        EventsTest.waitFor(repo.itemManager());

        assertTrue(events.size() == 1);
        ISharedItemChangeEvent event = (ISharedItemChangeEvent) events.get(0);
        assertSame(event.getSharedItem(), c2);
        assertNull(event.getBeforeState());
        assertEquals(((IContributor) event.getAfterState()).getName(), c1Name);

        events.clear();

        // Fetching an item that is already shared returns the same instance and is expected to
        // report no change.
        IContributor c3 = (IContributor) repo.itemManager()
                .fetchCompleteItem(c1, 0, null);
        assertTrue(events.isEmpty());
        assertSame(c2, c3);

        assertSame(c2.getOrigin(), repo);

        c1 = (IContributor) c1.getWorkingCopy();
        c1.setName(EcoreUtil.generateUUID());
        String c2Name = c1.getName();
        repo.contributorManager().saveContributor(c1, null);

        // Refreshing c2 updates that same object in place from the renamed saved copy, giving one
        // event whose before state carries the first name and whose after state carries the
        // second.
        repo.itemManager().refreshSharedItems(Collections.singletonList(c2),
                null);

        assertSame(c2.getOrigin(), repo);
        EventsTest.waitFor(repo.itemManager());

        // within this JVM, c2 has been updated
        assertEquals(c2.getName(), c1.getName());

        assertTrue(events.size() == 1);
        event = (ISharedItemChangeEvent) events.get(0);
        assertSame(event.getSharedItem(), c2);
        assertEquals(((IContributor) event.getBeforeState()).getName(), c1Name);
        assertEquals(((IContributor) event.getAfterState()).getName(), c2Name);
    }

}
