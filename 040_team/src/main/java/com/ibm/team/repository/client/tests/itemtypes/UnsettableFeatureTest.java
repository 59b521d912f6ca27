/*
 * Creates a fresh item of every locally registered item type and checks that each reports itself
 * complete right after creation. If the registry returns no types, the loop does nothing and the
 * test passes.
 */
package com.ibm.team.repository.client.tests.itemtypes;

import com.ibm.team.repository.client.tests.AbstractAutoLoginClientTest;
import com.ibm.team.repository.common.IItem;
import com.ibm.team.repository.common.IItemType;

import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

public class UnsettableFeatureTest extends AbstractAutoLoginClientTest{

    public UnsettableFeatureTest(String name) {
        super(name);
    }
    
    public void testUnsettableFeatures(){
        List alltypes=Arrays.asList(IItemType.IRegistry.INSTANCE.getLocalItemTypes());
        Iterator iterator=alltypes.iterator();
        while(iterator.hasNext()){
            IItemType type=(IItemType)iterator.next();
            // A failure on any one type stops the loop, so later types go unchecked.
            IItem item=type.createItem();
            assertTrue(item.isComplete());
        }
    }
    

}
