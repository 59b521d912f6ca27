/*
 * Checks whether the repository holds a buildable subset under the tested subset's new slug and
 * clears the owning adapter's subset label when it does not. SubsetSelectionAdapter runs it under
 * a busy cursor with a BuildableSubset holding the label and build definition UUID, so a null
 * label afterwards stops the adapter from filling in the subset text.
 */
package com.ibm.team.enterprise.internal.build.ui.dialogs;

import com.ibm.team.enterprise.buildablesubset.client.IBuildableSubsetClient;
import com.ibm.team.enterprise.buildablesubset.common.IBuildableSubset;
import com.ibm.team.enterprise.buildablesubset.common.impl.BuildableSubset;
import com.ibm.team.repository.common.TeamRepositoryException;

import java.lang.reflect.InvocationTargetException;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.operation.IRunnableWithProgress;

class SubsetBusyRunnable implements IRunnableWithProgress {
    final SubsetSelectionAdapter adapter;
    private final IBuildableSubsetClient client;
    private final BuildableSubset subsetToTest;

    SubsetBusyRunnable ( SubsetSelectionAdapter selectionAdapter,
    		IBuildableSubsetClient client,
    		BuildableSubset subset ) {
        adapter = selectionAdapter;
        this.client = client;
        this.subsetToTest = subset;
    }

    public void run(IProgressMonitor monitor) throws InvocationTargetException, InterruptedException
    {
        try
        {
            IBuildableSubset ss = client.getBuildableSubset(subsetToTest.getNewSlug());
            // A null result means no subset exists for that slug, so the label is cleared.
            if (ss == null)
            {
                adapter.setSubsetLabel(null);
            }
        }
        catch (TeamRepositoryException e1)
        {
            // A repository failure is only printed and the label keeps its value.
            e1.printStackTrace();
        }
    }
}
