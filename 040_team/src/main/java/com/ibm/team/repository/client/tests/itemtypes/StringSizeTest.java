/*
 * Checks the maximum string sizes declared for model attributes, reading them through two lookups:
 * an item type queried directly, and helper types found in a registry by class name and namespace.
 * The test also checks that a class registered only as an item type has no helper-type entry. It
 * checks that a helper created from a helper type points back to that same type object.
 */
package com.ibm.team.repository.client.tests.itemtypes;

import com.ibm.team.repository.common.IContributor;
import com.ibm.team.repository.common.IHelperType;
import com.ibm.team.repository.common.IItemType;
import com.ibm.team.repository.common.model.RepositoryPackage;
import com.ibm.team.repository.internal.tests.LogEventTask;
import com.ibm.team.repository.internal.tests.TestsPackage;

import junit.framework.TestCase;

public class StringSizeTest extends TestCase {

    public StringSizeTest(String name) {
        super(name);
    }

    /**
     * Checks that the maximum sizes of string attributes are retrievable
     * through the item type and helper type registries.
     */
    public void testStringSize() {
        IItemType contributorType = IContributor.ITEM_TYPE;
        // The contributor name limit is read straight from the item type constant, with no
        // registry lookup.
        long contributorNameMaxSize = contributorType.getMaxSize(IContributor.NAME_PROPERTY);
        assertEquals(125, contributorNameMaxSize);
        
        IHelperType itemTypeHelper = IHelperType.IRegistry.INSTANCE.getHelperType(RepositoryPackage.eINSTANCE.getItemType().getName(), "com.ibm.team.repository");
        // The repository's ItemType class is expected to have no helper-type entry under this
        // namespace, so the lookup returns null.
        assertNull(itemTypeHelper);
        
        IHelperType logEventHelperType = IHelperType.IRegistry.INSTANCE.getHelperType(TestsPackage.eINSTANCE.getLogEventTask().getName(), "com.ibm.team.repository.tests");
        assertNotNull(logEventHelperType);
        // Helper types take the attribute name as a plain string, taken here from the generated
        // package metadata.
        long logEventDescriptionMaxSize = logEventHelperType.getMaxSize(TestsPackage.eINSTANCE.getLogEventTask_Description().getName());
        assertEquals(125, logEventDescriptionMaxSize);

        LogEventTask helper = (LogEventTask) logEventHelperType.createHelper();
        // assertSame checks object identity, so the helper must return the exact registry
        // instance, not an equal copy.
        assertSame(helper.getHelperType(), logEventHelperType);
        
        IHelperType logEntryHelperType = IHelperType.IRegistry.INSTANCE.getHelperType(TestsPackage.eINSTANCE.getLogEntry().getName(), "com.ibm.team.repository.tests");
        assertNotNull(logEntryHelperType);
        long logEntryTextMaxSize = logEntryHelperType.getMaxSize(TestsPackage.eINSTANCE.getLogEntry_Text().getName());
        // The text limit is 16 * 1024 = 16384, far above the 125 used for the description.
        assertEquals(16 * 1024, logEntryTextMaxSize);
    }

}
