/*
 * Property page for a baseline. createControl first runs a modal, cancelable progress dialog that
 * opens a baseline connection, reads the baseline hierarchy, fetches every baseline and component
 * in it in batches, builds a tree of wrappers through the recursive createHierarchy, and reads the
 * tags. It then hands the resulting wrapper and tags to BaselinePropertyEditPart. performOk
 * compares the edited name, comment and tags with the stored values and, in a background
 * repository operation, writes back only the fields that changed. currentTags links the two steps:
 * it is set during the fetch and used as the baseline for change detection.
 */
package com.ibm.team.filesystem.ide.ui.internal.properties;

import com.ibm.team.filesystem.client.internal.ClientRepositoryUtil;
import com.ibm.team.filesystem.client.internal.TempHelper;
import com.ibm.team.filesystem.ui.wrapper.BaselineWrapper;
import com.ibm.team.filesystem.ui.wrapper.IHierarchicalBaselineWrapper;
import com.ibm.team.filesystem.ui.wrapper.InaccessibleBaselineWrapper;
import com.ibm.team.internal.filesystem.ui.Messages;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.IFetchResult;
import com.ibm.team.repository.common.IItemHandle;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.rcp.common.NullUtil;
import com.ibm.team.repository.rcp.core.utils.StatusUtil;
import com.ibm.team.repository.rcp.ui.internal.utils.WorkbenchUtil;
import com.ibm.team.repository.rcp.ui.operations.IStatusCollector;
import com.ibm.team.repository.rcp.ui.operations.RepositoryOperation;
import com.ibm.team.scm.client.IBaselineConnection;
import com.ibm.team.scm.client.IWorkspaceManager;
import com.ibm.team.scm.client.SCMPlatform;
import com.ibm.team.scm.common.IBaseline;
import com.ibm.team.scm.common.IBaselineHandle;
import com.ibm.team.scm.common.IBaselineHierarchyNode;
import com.ibm.team.scm.common.IBaselineHierarchyResult;
import com.ibm.team.scm.common.IComponent;
import com.ibm.team.scm.common.IComponentHandle;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.SubMonitor;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.ErrorDialog;
import org.eclipse.jface.dialogs.ProgressMonitorDialog;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.jface.util.IOpenEventListener;
import org.eclipse.swt.custom.BusyIndicator;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IWorkbenchPropertyPage;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.dialogs.PropertyPage;

/**
 * Property page for a baseline
 */
public class BaselinePropertyPage extends PropertyPage implements
		IWorkbenchPropertyPage {

	/**
	 * Created in createControl; performOk reads the edited values from it.
	 */
	private BaselinePropertyEditPart baselinePart;
	/**
	 * Tags as read from the server during createControl. Edits are detected by comparing against
	 * this value.
	 */
	private String currentTags = "";
	
	/**
	 * createControl is overridden and builds and sets the page control itself, so this hook
	 * supplies no content.
	 */
	@Override
	protected Control createContents(Composite parent) {
		return null;
	}

	@Override
	public void createControl(Composite parent) {
		IAdaptable element = getElement();
		// If the element does not adapt to a BaselineWrapper, no control is built at all.
		final BaselineWrapper baselineWrapper = (BaselineWrapper) element.getAdapter(BaselineWrapper.class);
		if (baselineWrapper != null) {
			final ITeamRepository repo = baselineWrapper.getRepository();
			
			// A one-element array lets the anonymous runnable pass its result back out.
			final BaselineWrapper[] fetchedBaseline = new BaselineWrapper[1];
			run(new IRunnableWithProgress()
			{
				@Override
				public void run(IProgressMonitor monitor)
						throws InvocationTargetException, InterruptedException
				{
					try
					{
						monitor.setTaskName(Messages.BaselinePropertyPage_FETCH_BASELINE_JOB_NAME);
						// The 100 progress units are split 15/15/35/35 across the connection, the
						// hierarchy read and the two batch fetches.
						SubMonitor progress = SubMonitor.convert(monitor, 100);
						IBaselineConnection baselineConnection = SCMPlatform
                                .getWorkspaceManager(repo).getBaselineConnection(baselineWrapper.getBaseline(), progress.newChild(15));
						IBaselineHierarchyResult baselineHierarchy = baselineConnection.getBaselineHierarchy(progress
								.newChild(15));
						IBaselineHierarchyNode baselineHierarchyNode = baselineHierarchy.getRoot();
						// The flattened map's values are the handles of every baseline in the
						// hierarchy, so one batch call fetches them all.
						Collection<IBaselineHandle> baselineHandles = baselineHierarchy
								.getFlattenedElementsMap().values();
						// Any handle that is missing from the returned map later becomes an
						// InaccessibleBaselineWrapper in createHierarchy.
						Map<UUID, IBaseline> baselines = fetchCompleteItems(repo, baselineHandles,
								1, progress.newChild(35));
						// Components come only from the fetched baselines. If two baselines share
						// a component, the handle appears twice, but the UUID-keyed result map
						// holds it once.
						List<IComponentHandle> componentHandles = new ArrayList<IComponentHandle>(baselines.size());
						for (IBaseline baseline : baselines.values())
						{
							componentHandles.add(baseline.getComponent());
						}
						Map<UUID, IComponent> components = fetchCompleteItems(repo, componentHandles, 1, progress.newChild(35));
						// The root is built with a null parent; the recursion fills in every level
						// below it.
						BaselineWrapper wrapper = (BaselineWrapper) createHierarchy(repo, baselineHierarchyNode, baselines, components, null);
						fetchedBaseline[0] = wrapper;
						// The tags read here are both shown in the edit part and used later as the
						// comparison value in performOk.
						currentTags = baselineConnection.getTags();
					}
					catch (TeamRepositoryException e)
					{
						// Wrapping the exception lets the dialog rethrow it, so the run helper
						// below can report it.
						throw new InvocationTargetException(e);
					}
				}
			}, Messages.BaselinePropertyPage_FETCH_BASELINE_JOB_NAME, parent.getShell());
			
			// Opening an item saves through performOk and closes the surrounding dialog only if
			// the save succeeded.
			baselinePart = new BaselinePropertyEditPart(repo, fetchedBaseline[0], currentTags,
                    new IOpenEventListener() {
                        public void handleOpen(SelectionEvent e) {
                            if (BaselinePropertyPage.this.performOk()) {
                                if (BaselinePropertyPage.this.getContainer() instanceof Dialog)
                                    ((Dialog) BaselinePropertyPage.this.getContainer()).close();
                            }
                        }
                    });
			Control control = baselinePart.createContents(parent);
			GridDataFactory.fillDefaults().grab(true, true).applyTo(control);
			setControl(control);
	        // Attaches the page's help context id to its control.
	        PlatformUI.getWorkbench().getHelpSystem().setHelp(getControl(), "com.ibm.team.filesystem.ide.ui.property_page_baseline"); //$NON-NLS-1$
		}
	}

	@SuppressWarnings("unchecked")
	private static <H extends IItemHandle, I extends H> Map<UUID, I> fetchCompleteItems(ITeamRepository repo, Collection<H> items, int flags, IProgressMonitor monitor)
			throws TeamRepositoryException
	{
		IFetchResult fetchResult = repo.itemManager().fetchCompleteItemsPermissionAware(new ArrayList<H>(items), flags, monitor);
		return getUuidToItemMap((List<I>) (Object) fetchResult.getRetrievedItems());
	}

	private static <I extends IItemHandle> Map<UUID, I> getUuidToItemMap(Collection<I> items)
	{
		// Keys each item by its item id. If an id occurs more than once, the later item replaces
		// the earlier one.
		Map<UUID, I> map = new HashMap<UUID, I>(items.size());
		for (I item : items)
		{
			map.put(item.getItemId(), item);
		}
		return map;
	}
	
	@Override
	public boolean performOk() {
		
		IAdaptable element = getElement();
		BaselineWrapper baselineWrapper = (BaselineWrapper) element.getAdapter(BaselineWrapper.class);
		// The original baseline is read again from the page element and compared with the values
		// from the edit part.
		final IBaseline baseline = baselineWrapper.getBaseline();

		final String newName = baselinePart.getName();
		final String newComment = baselinePart.getComment();
		final String newTags = baselinePart.getTags();
		// If nothing changed, the method returns success at once and never contacts the
		// repository.
		if (NullUtil.equals(baseline.getName(), newName)
				&& NullUtil.equals(baseline.getComment(), newComment)
				&& NullUtil.equals(currentTags, newTags)) {
			return true;
		}
		// A one-element array lets the runnable report failure back to performOk.
		final boolean	result[] = {true};
		BusyIndicator.showWhile(null, new Runnable() {
			public void run() {
				RepositoryOperation op = new RepositoryOperation() {
					@Override
					public void repositoryRun(IProgressMonitor monitor,
							IStatusCollector problems)
							throws TeamRepositoryException {
						// Login and the connection take one unit each, and each changed field then
						// takes one more.
						SubMonitor progress = SubMonitor.convert(monitor, 4);
						ITeamRepository repo = ClientRepositoryUtil.getRepository(baseline);
						repo.login(progress.newChild(1));
						IWorkspaceManager wm = SCMPlatform.
								getWorkspaceManager(repo);
						IBaselineConnection connection = wm
								.getBaselineConnection(baseline, progress.newChild(1));
						// Each field is written only if it differs. For example, if only the
						// comment was edited, only setComment runs.
						if (!NullUtil.equals(baseline.getName(),newName)){
							connection.setName(newName, progress.newChild(1));
						}
						if (!NullUtil.equals(baseline.getComment(),newComment)){
							connection.setComment(newComment, progress.newChild(1));
						}
						if (!NullUtil.equals(currentTags,newTags)){
							connection.setTags(newTags, progress.newChild(1));
						}
					}
				};
				try {
					// The shell is disabled so the user cannot act during the save. The finally
					// block re-enables it unless the shell was disposed in the meantime.
					getShell().setEnabled(false);
					WorkbenchUtil.runBackgroundSave(TempHelper.MONITOR,
							op, Messages.BaselinePropertyPage_0);
				} catch (CoreException e) {
					StatusUtil.log(this, "Error saving baseline", e); //$NON-NLS-1$
					ErrorDialog.openError(getShell(), Messages.BaselinePropertyPage_2, null, StatusUtil
							.newStatus(this, e));
					// Returning false keeps the property dialog open, and the open listener does
					// not close it either.
					result[0] = false;
				} finally {
					if (!getShell().isDisposed()){
						getShell().setEnabled(true);
					}
				}
			}
		});
		return result[0];
	}
	
	/**
	 * Runs the runnable forked and cancelable in a modal progress dialog whose title is
	 * dialogTitle. It returns true on success and false after an error dialog or a cancellation.
	 */
	private boolean run(final IRunnableWithProgress runnable, final String dialogTitle, Shell shell)
	{
		try
		{
			ProgressMonitorDialog dialog = new ProgressMonitorDialog(shell)
			{
				@Override
				protected void configureShell(Shell shell)
				{
					super.configureShell(shell);
					shell.setText(dialogTitle);
				}
			};
			dialog.run(true, true, runnable);
			return true;
		}
		catch (InvocationTargetException e)
		{
			// A CoreException's own status is logged and shown as it is; any other cause is first
			// wrapped into a new status.
			Throwable t = e.getCause();
			if(t instanceof CoreException)
			{
				CoreException ce = (CoreException) t;
				StatusUtil.log(this, ce);
				ErrorDialog.openError(shell, null, null, ce.getStatus());
			}else
				ErrorDialog.openError(shell, null, null, StatusUtil.newStatus(this, t));
		}
		catch (InterruptedException e)
		{
			// do nothing for now
		}
		return false;
	}

	/**
	 * Builds the wrapper tree depth-first. Each node's wrapper gets its hierarchy data, linked to
	 * its parent, before its children are built, and its children list is set only after all of
	 * them exist. For a root with children A and B: the root wrapper is made, then A and B are
	 * each built with the root as parent, and the root's children become [A, B].
	 */
	public static IHierarchicalBaselineWrapper createHierarchy(ITeamRepository repo,
            IBaselineHierarchyNode baselineHierarchyNode,
            Map<UUID, IBaseline> baselines_uuidToBaseline,
            Map<UUID, IComponent> components_uuidToComponent,
            IHierarchicalBaselineWrapper parent) {
        IBaselineHandle baselineHandle = baselineHierarchyNode.getBaselineHandle();
        IBaseline baseline_tmp = baselines_uuidToBaseline.get(baselineHandle.getItemId());
        IComponent component_tmp = components_uuidToComponent.get(baselineHierarchyNode.getComponentHandle().getItemId());
        IHierarchicalBaselineWrapper baselineWrapper = null;
        // A full wrapper needs both the fetched baseline and its component. If either is missing
        // from the maps, an inaccessible wrapper that holds only the handle is used.
        if (baseline_tmp != null && component_tmp != null) {
            baselineWrapper = new BaselineWrapper(repo, baseline_tmp,
                    component_tmp);
        } else {
            baselineWrapper = new InaccessibleBaselineWrapper(repo,
                    baselineHandle);
        }
        // This call must come first, because setChildren below reads the hierarchy data it
        // creates.
        baselineWrapper.createHierarchyData(baselineHierarchyNode, parent);

        List<IHierarchicalBaselineWrapper> children = new ArrayList<IHierarchicalBaselineWrapper>();
        List<IBaselineHierarchyNode> childrenNodes = baselineHierarchyNode
                .getChildren();
        for (IBaselineHierarchyNode childNode : childrenNodes) {
            IHierarchicalBaselineWrapper childWrapper = createHierarchy(repo,
                    childNode, baselines_uuidToBaseline, components_uuidToComponent, baselineWrapper);
            children.add(childWrapper);
        }
        baselineWrapper.getHierarchyData().setChildren(children);
        return baselineWrapper;
    }
}
