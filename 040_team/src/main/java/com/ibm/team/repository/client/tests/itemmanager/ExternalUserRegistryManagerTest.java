/*
 * Checks that the application groups reported by the external user registry manager match the
 * names in IPermissionService.ALL_GROUPS, in any order.
 */
package com.ibm.team.repository.client.tests.itemmanager;

import com.ibm.team.repository.client.IExternalUserRegistryManager;
import com.ibm.team.repository.client.tests.AbstractAutoLoginClientTest;
import com.ibm.team.repository.common.IExternalGroup;
import com.ibm.team.repository.common.service.IPermissionService;

import java.util.Arrays;
import java.util.List;

@SuppressWarnings("nls")
public class ExternalUserRegistryManagerTest extends AbstractAutoLoginClientTest {

    public ExternalUserRegistryManagerTest(String name) {
        super(name);
    }

    public void testListApplicationGroups() throws Exception {
        IExternalUserRegistryManager manager = repo.externalUserRegistryManager();
        IExternalGroup[] groups = manager.listApplicationGroups(null);
        String[] groupNames = getGroupNames(groups);
        verifyMatches(IPermissionService.ALL_GROUPS, groupNames);
    }
    
    /**
     * Copies each group's name into the same position of a new array; null input gives null.
     */
    private String[] getGroupNames(IExternalGroup[] groups) {
        if (groups == null) {
            return null;
        }
        int i = 0;
        String[] groupNames = new String[groups.length];
        for (IExternalGroup group : groups) {
            groupNames[i++] = group.getName();
        }
        return groupNames;
    }

    /**
     * Passes when both arrays have the same length and each expected name appears somewhere in
     * actual; order is not compared.
     */
    private void verifyMatches(String[] expected, String[] actual) {
        assertEquals(expected.length, actual.length);
        List<String> target = Arrays.asList(actual);
        for (int i = 0; i < expected.length; i++) {
            assertTrue(target.contains(expected[i]));
        }
    }

}
