/*
 * Creates and saves four contributors through the repository's contributor manager, setting name,
 * user id and email address to the same value. Each name comes from passing a base name through
 * Helper.uniqueName, and the two base names each appear twice. The first three items are created
 * directly from the contributor item type constant. The last is created from the type found in the
 * item type registry by that constant's name and namespace URI, so the registry lookup path is
 * exercised too.
 */
package com.ibm.team.repository.client.tests;

import com.ibm.team.repository.client.tests.tools.Helper;
import com.ibm.team.repository.common.IContributor;
import com.ibm.team.repository.common.IItemType;

/**
 * This class will attempt to run end-to-end tests
 */
public class EndToEnd1 extends AbstractAutoLoginClientTest {

    public EndToEnd1(String name) {
        super(name);
    }

    public void testEndToEnd() throws Exception {
        createContributors();
    }

    private void createContributors() throws Exception {
        IContributor contributor = (IContributor) IContributor.ITEM_TYPE
                .createItem();
        contributor.setName(Helper.uniqueName("Jeanne D'Arc"));
        contributor.setUserId(contributor.getName());
        contributor.setEmailAddress(contributor.getName());
        repo.contributorManager().saveContributor(contributor, null);

        contributor = (IContributor) IContributor.ITEM_TYPE
                .createItem();
        contributor.setName(Helper.uniqueName("Pierre Stone"));
        contributor.setUserId(contributor.getName());
        contributor.setEmailAddress(contributor.getName());
        repo.contributorManager().saveContributor(contributor, null);

        contributor = (IContributor) IContributor.ITEM_TYPE
                .createItem();
        contributor.setName(Helper.uniqueName("Jeanne D'Arc"));
        contributor.setUserId(contributor.getName());
        contributor.setEmailAddress(contributor.getName());
        repo.contributorManager().saveContributor(contributor, null);

        // Resolves the item type through the registry rather than the constant, then creates the
        // item from whatever type the lookup returns.
        contributor = (IContributor) IItemType.IRegistry.INSTANCE
                .getItemType(
                		IContributor.ITEM_TYPE.getName(),
                		IContributor.ITEM_TYPE.getNamespaceURI()).createItem();
        contributor.setName(Helper.uniqueName("Pierre Stone"));
        contributor.setUserId(contributor.getName());
        contributor.setEmailAddress(contributor.getName());
        repo.contributorManager().saveContributor(contributor, null);
    }
}
