/*
 * Saves 500 contributors one at a time, drops the test's own references to each saved and fetched
 * object, and keeps only the item returned by applyItemUpdates in a map keyed by item ID. After
 * each save it checks that the item manager knows a shared copy, and every 100 saves it checks
 * that each contributor held in the map is still the very instance the item manager returns for
 * its handle.
 */
package com.ibm.team.repository.client.tests.itemmanager;

import com.ibm.team.repository.client.tests.AbstractAutoLoginClientTest;
import com.ibm.team.repository.common.IContributor;
import com.ibm.team.repository.common.IContributorHandle;
import com.ibm.team.repository.common.UUID;

import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.emf.ecore.util.EcoreUtil;

@SuppressWarnings("nls")
public class MemoryManagementTest extends AbstractAutoLoginClientTest {

    public MemoryManagementTest(String name) {
        super(name);
    }

    /**
     * setUp and tearDown only delegate to the superclass.
     */
    @Override
    protected void setUp() throws Exception {
        super.setUp();
    }

    @Override
    protected void tearDown() throws Exception {
        super.tearDown();
    }

    public void testMemoryManagement() throws Exception {
        Map<UUID, IContributor> map = new HashMap<UUID, IContributor>();
        int counter = 0;
        for (int i = 0; i < 500; i++) {
            IContributor newContrib = (IContributor)
                    IContributor.ITEM_TYPE.createItem();
            newContrib.setName(EcoreUtil.generateUUID());
            newContrib.setUserId(newContrib.getName());
            newContrib.setEmailAddress(newContrib.getName());

            IContributor savedContrib = repo.contributorManager().saveContributor(
                    newContrib, null);
            newContrib = null; // drop the test's reference to this object
            IContributorHandle handle = (IContributorHandle) savedContrib.getItemHandle();
            IContributor sharedContrib = (IContributor)
                    repo.itemManager().getSharedItemIfKnown(handle);
            assertSame(savedContrib, sharedContrib);
            // From here the handle is the test's only link to the saved item until the fetched and
            // updated copies are obtained.
            savedContrib = null; // drop the test's references to these objects
            sharedContrib = null;
            IContributor fetchedContrib = (IContributor) repo.itemManager().fetchCompleteItem(handle, 2, null);
            // The fetched contributor goes through applyItemUpdates, and the first element of the
            // returned list is the object kept in the map.
            List updatedList = repo.itemManager()
                            .applyItemUpdates(Collections.singletonList(fetchedContrib));
            fetchedContrib = null;
            IContributor updatedContrib = (IContributor)updatedList.get(0);
            // Each save creates a new item, so its ID must not already be a key in the map.
            assertFalse(map.containsKey(updatedContrib.getItemId()));
            map.put(updatedContrib.getItemId(), updatedContrib);
            sharedContrib = (IContributor)
            repo.itemManager().getSharedItemIfKnown(handle);
            assertNotNull(sharedContrib);
            counter++;
            // The counter resets at 100, so the check runs after saves 100, 200, 300, 400 and 500,
            // over 100 up to 500 held contributors.
            if (counter == 100) {
                counter = 0;
                Collection<IContributor> values = map.values();
                for (IContributor c : values) {
                    IContributorHandle h = (IContributorHandle) c.getItemHandle();
                    sharedContrib = (IContributor)
                    repo.itemManager().getSharedItemIfKnown(h);
                    // The held object must be the same instance the item manager shares, not
                    // merely an equal one.
                    assertSame(c, sharedContrib);
                }
            }
        }
    }
}
