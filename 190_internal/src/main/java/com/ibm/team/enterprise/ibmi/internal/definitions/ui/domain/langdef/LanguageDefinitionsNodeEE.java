/*
 * Builds the navigator folder that lists the IBM i language definitions of a project area, with a
 * translators folder as its first child. Children are fetched lazily through the deferred-content
 * callback: the translators node is added first, then one LanguageDefinitionNodeEE for each
 * definition the system definition client returns, following the registry's show-archived filter.
 * A child's refresh comes back through fetchAndUpdate, which runs a LangDefJob to refetch that
 * definition and then refreshes its tree row on the UI thread. The nested sorter fixes the display
 * order of these children.
 */
package com.ibm.team.enterprise.ibmi.internal.definitions.ui.domain.langdef;

import com.ibm.team.enterprise.common.ui.domain.AbstractEnterpriseExtensionsNode;
import com.ibm.team.enterprise.ibmi.internal.definitions.ui.DefUIPlugin;
import com.ibm.team.enterprise.ibmi.internal.definitions.ui.domain.actions.SystemDefDomainActionHelper;
import com.ibm.team.enterprise.ibmi.internal.definitions.ui.nls.Messages;
import com.ibm.team.enterprise.internal.common.ui.EnterpriseExtensionsDomainRegistry;
import com.ibm.team.enterprise.systemdefinition.client.ClientFactory;
import com.ibm.team.enterprise.systemdefinition.client.ISystemDefinitionModelClient;
import com.ibm.team.enterprise.systemdefinition.common.model.IIBMiLanguageDefinition;
import com.ibm.team.enterprise.systemdefinition.common.model.ISystemDefinition;
import com.ibm.team.enterprise.systemdefinition.ui.jobs.LangDefJob;
import com.ibm.team.process.common.IProjectAreaHandle;
import com.ibm.team.process.common.ITeamArea;
import com.ibm.team.process.rcp.ui.teamnavigator.DomainSubtreeRoot;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.TeamRepositoryException;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerSorter;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.progress.IElementCollector;
import org.eclipse.ui.progress.PendingUpdateAdapter;

public class LanguageDefinitionsNodeEE extends AbstractEnterpriseExtensionsNode
{
    /**
     * Guards against overlapping deferred fetches; it is set under this node's monitor and cleared
     * when a fetch finishes.
     */
    private boolean fFetchInProgress;
    /**
     * Created on first request and then reused, so every fetch adds the same translators node
     * instance.
     */
    private TranslatorsNodeEE  fTranslatorsNode;

    /**
     * Created lazily by getSorter and returned on every later call.
     */
    private ViewerSorter       fViewerSorter;

    @Override
    public Image getIcon()
    {
        return DefUIPlugin.getImage("icons/obj16/langdefs_obj.gif"); //$NON-NLS-1$
    }

    @Override
    public String getLabel()
    {
        return Messages.LanguageDefinitionsNodeEE_LangdefLabel;
    }

    @Override
    public boolean hasChildren()
    {
        return true;
    }

    @Override
    public void contributeContextMenuActions(IMenuManager manager, IStructuredSelection selection)
    {
        if (selection.isEmpty())
        {
            return;
        }
        SystemDefDomainActionHelper actionHelper = new SystemDefDomainActionHelper(manager,
                selection, this.getDomainSubtreeRoot().getDomain().getWorkbenchPart().getSite());
        actionHelper.contributeActions();
        super.contributeContextMenuActions(manager, selection);
    }

    @Override
    public void fetchDeferredChildren(IElementCollector collector, IProgressMonitor monitor)
    {
        // The check and the set happen in one synchronized block, so two callers cannot both see
        // false and both start fetching; the caller that loses returns without adding children or
        // calling done on its collector or monitor.
        synchronized (this)
        {
            if (fFetchInProgress)
            {
                return;
            }
            fFetchInProgress = true;
        }
        try
        {
            // The number of definitions is not known in advance, so the task is reported as
            // indeterminate.
            monitor.beginTask("", IProgressMonitor.UNKNOWN); //$NON-NLS-1$
            getChildrenOfLanguageDefinitionsNode(getDomainSubtreeRoot(), collector, monitor);
        }
        finally
        {
            // Clearing the flag and signalling done in finally lets a later expansion fetch again
            // even when the fetch threw.
            fFetchInProgress = false;
            collector.done();
            monitor.done();
        }
    }

    private void getChildrenOfLanguageDefinitionsNode(DomainSubtreeRoot parent,
            IElementCollector collector, IProgressMonitor monitor)
    {
        // A team-area category is mapped to its owning project area; any other category is cast
        // straight to a project area handle.
        Object category = parent.getCategoryElement();
        if (category instanceof ITeamArea) {
            category = ((ITeamArea) category).getProjectArea();
        }
        IProjectAreaHandle projectAreaHandle = (IProjectAreaHandle) category;
        // children are translators node and language definition nodes
        collector.add(getTranslatorsNode(parent), monitor);

        List<LanguageDefinitionNodeEE> nodes = new ArrayList<LanguageDefinitionNodeEE>();
        // The handle's origin is the repository it came from, and that repository selects the
        // client to query.
        ITeamRepository teamRepository = (ITeamRepository) projectAreaHandle.getOrigin();
        ISystemDefinitionModelClient client = ClientFactory.getSystemDefinitionModelClient(teamRepository);
        List<ISystemDefinition> sysDefs;

        try {
            // The archive filter is read at fetch time, so a change to it shows only after the
            // next fetch.
            boolean showArchived = EnterpriseExtensionsDomainRegistry.getInstance().getArchivefilterListener().isShowArchived();
            DomainSubtreeRoot treeRoot = this.getDomainSubtreeRoot();
            // Requests the language definitions of this project area with the small profile; each
            // result becomes a child whose parent is this node, so its refresh returns here.
            sysDefs = client.findSystemDefinitions(IIBMiLanguageDefinition.ITEM_TYPE, projectAreaHandle, -1, showArchived, Arrays.asList(ISystemDefinition.SMALL_PROFILE), monitor);
            for (ISystemDefinition sysDef : sysDefs) {
                nodes.add(new LanguageDefinitionNodeEE(projectAreaHandle, sysDef, treeRoot, this));
            }
        } catch (TeamRepositoryException e) {
            // On a repository failure the error is only printed; the translators node has already
            // been added, and the still-empty list is passed to the collector.
            e.printStackTrace();
        }
        // All definition nodes are handed over in one batch after the loop.
        collector.add(nodes.toArray(), monitor);
    }

    private TranslatorsNodeEE getTranslatorsNode(DomainSubtreeRoot parent)
    {
        // Built once with this node's project area, subtree root and current viewer; later calls
        // return the cached instance.
        if(fTranslatorsNode == null)
        {
        fTranslatorsNode = new TranslatorsNodeEE(getProjectAreaHandle(),
                getDomainSubtreeRoot(), this, getViewer());
        }
        return fTranslatorsNode;
    }

    public TranslatorsNodeEE getTranslatorsNode()
    {
        // Returns the same cached translators node that the fetch adds as the first child.
        return getTranslatorsNode(getDomainSubtreeRoot());
    }

    public boolean fetchAndUpdate(final LanguageDefinitionNodeEE element)
    {
        LangDefJob fetchLangDefJob = getFetchLanguageDefinitionJob(element);
        fetchLangDefJob.schedule();
        // Returns true once the job is scheduled, before the fetch has run and whatever its
        // outcome.
        return true;
    }

    protected LangDefJob getFetchLanguageDefinitionJob(final LanguageDefinitionNodeEE element)
    {
        return new LangDefJob(
                NLS.bind(Messages.LangDefDomainContentProvider_REFRESH_NODE_JOB_NAME, element.getLabel()),
                true)
        {
            @Override
            protected IStatus runProtected(IProgressMonitor monitor) throws Exception
            {
                // Runs on the job's worker thread; the client is looked up from this folder's
                // repository.
                ISystemDefinitionModelClient client = ClientFactory
                        .getSystemDefinitionModelClient(LanguageDefinitionsNodeEE.this.getTeamRepository());
                ISystemDefinition def = element.getSystemDefinition();
                // Refetches the element's current definition with the small profile; a null result
                // leaves the node holding its old definition and skips the refresh.
                def = client.fetchSystemDefinition(def,
                        Arrays.asList(ISystemDefinition.SMALL_PROFILE), monitor);
                if (def != null)
                {
                    element.setLanguageDefinition(def);
                    refreshNode(element);
                }
                // Reports OK whether or not a definition came back; exceptions propagate out of
                // runProtected.
                return Status.OK_STATUS;
            }

        };
    }

    /**
     * Refreshes the specified element in the UI, if possible
     * @param element element to be refreshed
     */
    private void refreshNode(final LanguageDefinitionNodeEE element)
    {
        // Tree updates must run on the SWT UI thread, so the refresh is posted asynchronously from
        // the job thread.
        Display.getDefault().asyncExec(new Runnable()
        {
            public void run()
            {
                // The viewer may be absent or disposed by the time the runnable runs, so both are
                // checked before refreshing.
                if (getViewer() != null && !getViewer().getControl().isDisposed())
                {
                    ((TreeViewer) getViewer()).refresh(element);
                }
            }
        });
    }

    @Override
    public ViewerSorter getSorter()
    {
        if (fViewerSorter == null)
        {
            fViewerSorter = new LangDefDomainViewerSorter();
        }
        return fViewerSorter;
    }

    /**
     * Orders folder children: pending placeholders first, then the translators node, then language
     * definitions by label; translator nodes are also sorted by label among themselves.
     */
    public static class LangDefDomainViewerSorter extends ViewerSorter
    {
        @Override
        public int compare(Viewer viewer, Object element1, Object element2)
        {
            // PendingUpdateAdapter is the placeholder shown while deferred children load; sorting
            // it first keeps the loading row on top.
            if (element1 instanceof PendingUpdateAdapter && element2 instanceof PendingUpdateAdapter)
            {
                return 0;
            }
            if (element1 instanceof PendingUpdateAdapter)
            {
                return -1;
            }
            if (element2 instanceof PendingUpdateAdapter)
            {
                return 1;
            }
            // The translators folder sorts above every language definition.
            if (element1 instanceof LanguageDefinitionNodeEE
                    && element2 instanceof TranslatorsNodeEE)
                return 1;
            if (element1 instanceof TranslatorsNodeEE
                    && element2 instanceof LanguageDefinitionNodeEE)
                return -1;
            if (element1 instanceof LanguageDefinitionNodeEE
                    && element2 instanceof LanguageDefinitionNodeEE)
            {
                LanguageDefinitionNodeEE node1 = (LanguageDefinitionNodeEE) element1;
                LanguageDefinitionNodeEE node2 = (LanguageDefinitionNodeEE) element2;
                // Labels compare with String.compareTo, which is case-sensitive: "Build" sorts
                // before "assemble" because 'B' is 66 and 'a' is 97.
                return node1.getLabel().compareTo(node2.getLabel());
            }
            if (element1 instanceof TranslatorNodeEE
                    && element2 instanceof TranslatorNodeEE)
            {
                TranslatorNodeEE node1 = (TranslatorNodeEE) element1;
                TranslatorNodeEE node2 = (TranslatorNodeEE) element2;
                return node1.getLabel().compareTo(node2.getLabel());
            }

            // Any other pair of elements counts as equal.
            return 0;
        }

    }


}
