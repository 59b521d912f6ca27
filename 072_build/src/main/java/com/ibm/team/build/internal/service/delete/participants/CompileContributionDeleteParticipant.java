/*
 * Deletes compile contribution items together with their whole tree of compile packages. doDelete
 * fetches the contribution's package list, and deletePackages walks it depth-first through
 * sub-packages, deleting each child before its parent. Only then does the inherited doDelete
 * remove the contribution item itself. A missing contribution or package goes to
 * handleItemNotFound to log a warning instead of failing the delete.
 */
package com.ibm.team.build.internal.service.delete.participants;

import com.ibm.team.build.common.model.IBuildResultContribution;
import com.ibm.team.build.common.model.ICompileContribution;
import com.ibm.team.build.common.model.ICompileContributionHandle;
import com.ibm.team.build.common.model.ICompilePackage;
import com.ibm.team.build.common.model.ICompilePackageHandle;
import com.ibm.team.build.internal.common.model.CompileContribution;
import com.ibm.team.repository.common.IItemHandle;
import com.ibm.team.repository.common.ItemNotFoundException;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.service.IItemServiceIterator;
import com.ibm.team.repository.service.IRepositoryItemService;
import com.ibm.team.repository.service.ItemServiceIteratorFactory;

import java.util.List;

/**
 * Deletes Compile contributions to build results during lifecycle operations.
 * This participant also takes care of deleting any nested compile package
 * elements.
 */
public class CompileContributionDeleteParticipant extends AbstractBuildContributionDeleteParticipant {

    /**
     * This single type ID decides which contributions reach this participant, and the base delete
     * calls doDelete only when the extended contribution is non-null.
     */
    @Override
    public String[] getContributionTypeIdsOfInterest() {
        return new String[] { ICompileContribution.EXTENDED_CONTRIBUTION_TYPE_ID };
    }

    @Override
    protected void doDelete(final IBuildResultContribution buildResultContribution) throws TeamRepositoryException {
        ICompileContributionHandle handle = (ICompileContributionHandle) buildResultContribution.getExtendedContribution();
        final IRepositoryItemService repoService = (IRepositoryItemService) getService(IRepositoryItemService.class);

        try {
            // Only the compile packages property is requested, since that is all deletePackages
            // reads; this fetch has to come before super.doDelete removes the contribution item.
            CompileContribution contribution = (CompileContribution) repoService.fetchItem(handle,
                    new String[] { ICompileContribution.PROPERTY_COMPILE_PACKAGES });

            // Delete the packages within the compile contribution
            List<ICompilePackageHandle> compilePackageHandles = contribution.getCompilePackages();
            deletePackages(compilePackageHandles, repoService);

            // Now delete the contribution
            super.doDelete(buildResultContribution);

        } catch (ItemNotFoundException e) {
            // The warning carries the participant ID and the handle's UUID, and the method returns
            // normally, so the caller's loop goes on to the remaining contributions.
            handleItemNotFound(handle, e);
        }
    }

    /**
     * Each call fetches one nesting level in a single iterator pass. For example, with package A
     * holding sub-package B, the call for [A] fetches A, recurses on [B], deletes B, and then
     * deletes A.
     */
    private void deletePackages(List<ICompilePackageHandle> compilePackageHandles, IRepositoryItemService repoService) throws TeamRepositoryException {

        // Do nothing for empty list
        if (compilePackageHandles.isEmpty()) {
            // This is where the recursion stops at leaf packages, before any fetch iterator is
            // built for an empty handle array.
            return;
        }

        // Fetch the packages so that we can get the sub packages and recursively
        // delete them
        IItemServiceIterator packageIterator = ItemServiceIteratorFactory.INSTANCE.createFetchItemsIterator(repoService, compilePackageHandles
                .toArray(new IItemHandle[compilePackageHandles.size()]), new String[] { ICompilePackage.PROPERTY_SUB_COMPILE_PACKAGES });

        while (packageIterator.hasNext()) {
            // The try sits inside the loop, so one missing package does not stop deletion of its
            // siblings.
            try {
                ICompilePackage compilePackage = (ICompilePackage) packageIterator.next();

                // Recursively delete any sub compile packages
                deletePackages(compilePackage.getSubCompilePackages(), repoService);

                // Delete the compile package item
                repoService.deleteItemInTxn(compilePackage);

            } catch (ItemNotFoundException e) {
                // The missing package's handle comes from the exception data; when it is null,
                // nothing is logged and the loop moves on.
                ICompilePackageHandle handle = (ICompilePackageHandle) e.getData();

                // Sanity check
                if (handle != null) {
                    handleItemNotFound(handle, e);
                }
            }
        }
    }
}
