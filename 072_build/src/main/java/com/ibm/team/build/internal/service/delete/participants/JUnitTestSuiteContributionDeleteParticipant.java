/*
 * Deletes a JUnit test suite contribution together with the test class items it lists. doDelete
 * fetches the contribution with only its test classes, deletes each class, and then lets the
 * inherited doDelete remove the contribution item. A missing contribution is logged as a warning
 * instead of being thrown.
 */
package com.ibm.team.build.internal.service.delete.participants;

import com.ibm.team.build.common.model.IBuildResultContribution;
import com.ibm.team.build.common.model.IJUnitTestClassHandle;
import com.ibm.team.build.common.model.IJUnitTestSuiteContribution;
import com.ibm.team.build.common.model.IJUnitTestSuiteContributionHandle;
import com.ibm.team.build.internal.common.model.JUnitTestSuiteContribution;
import com.ibm.team.repository.common.ItemNotFoundException;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.service.IRepositoryItemService;

import java.util.List;

/**
 * The JUnit test suite contribution delete participant. This handles the
 * deletion of the test classes within the contribution.
 */
public class JUnitTestSuiteContributionDeleteParticipant extends AbstractBuildContributionDeleteParticipant {

    @Override
    public String[] getContributionTypeIdsOfInterest() {
        return new String[] { IJUnitTestSuiteContribution.EXTENDED_CONTRIBUTION_TYPE_ID };
    }

    @Override
    protected void doDelete(final IBuildResultContribution buildResultContribution) throws TeamRepositoryException {
        IJUnitTestSuiteContributionHandle handle = (IJUnitTestSuiteContributionHandle) buildResultContribution.getExtendedContribution();
        final IRepositoryItemService repoService = (IRepositoryItemService) getService(IRepositoryItemService.class);

        try {
            // The test class list is read from the stored contribution, so this fetch must come
            // before super.doDelete deletes that item.
            JUnitTestSuiteContribution contribution = (JUnitTestSuiteContribution) repoService.fetchItem(handle,
                    new String[] { IJUnitTestSuiteContribution.PROPERTY_TEST_CLASSES });

            // Now delete the test classes
            List testClasses = contribution.getTestClasses();
            // The list is raw, so each element is cast to a test class handle; an empty list goes
            // straight to deleting the contribution.
            for (Object obj : testClasses) {
                repoService.deleteItemInTxn((IJUnitTestClassHandle) obj);
            }

            // Now delete the contribution
            super.doDelete(buildResultContribution);

        } catch (ItemNotFoundException e) {
            // After the warning the method returns normally, so the caller keeps processing its
            // other contributions.
            handleItemNotFound(handle, e);
        }
    }
}
