/*
 * Checks that a contributor made immutable rejects a later property change with
 * ImmutablePropertyException.
 */
package com.ibm.team.repository.client.tests.itemmanager;

import com.ibm.team.repository.client.tests.AbstractAutoLoginClientTest;
import com.ibm.team.repository.common.IContributor;
import com.ibm.team.repository.common.internal.ImmutablePropertyException;

import org.eclipse.emf.ecore.util.EcoreUtil;

public class ItemProtectionTest extends AbstractAutoLoginClientTest {

    public ItemProtectionTest(String name) {
        super(name);
    }

    public void testImmutable() throws Exception {
        IContributor c1 = (IContributor) IContributor.ITEM_TYPE.createItem();
        c1.setName(EcoreUtil.generateUUID());
        c1.setEmailAddress(EcoreUtil.generateUUID());
        c1.makeImmutable();
        try {
            c1.setName(EcoreUtil.generateUUID());
            fail();
        } catch (ImmutablePropertyException e) {
            // The exception must name both the item being changed and the property being set, here
            // the name property.
            assertEquals(e.getObject(), c1);
            assertEquals(e.getProperty(), IContributor.NAME_PROPERTY);
        }
        
    }
}
