/*
 * Shows a process container's configuration aspects in a filtered, sorted tree on an editor form,
 * and keeps that tree current. setInput takes the working copy from the editor input, builds a
 * root aspect for a project area, team area or process definition, and hooks a listener on the
 * iteration structure. createContent builds the tree, the toolbar filter drop-down, the tooltips
 * and the context menu, and registers a model change listener. The filter menu actions and the
 * viewer filter share their state through the plugin preference store. Selection requests that
 * arrive while the tree has no input are kept and applied once setInput gives it one.
 */
package com.ibm.team.process.internal.ide.ui.editors.form;

import com.ibm.team.jface.tooltip.TooltipSupport;
import com.ibm.team.process.client.workingcopies.IProcessContainerWorkingCopy;
import com.ibm.team.process.client.workingcopies.IProcessDefinitionWorkingCopy;
import com.ibm.team.process.client.workingcopies.IProjectAreaWorkingCopy;
import com.ibm.team.process.client.workingcopies.ITeamAreaWorkingCopy;
import com.ibm.team.process.common.IProcessItem;
import com.ibm.team.process.common.ITeamAreaHandle;
import com.ibm.team.process.ide.ui.ProcessAspect;
import com.ibm.team.process.internal.client.workingcopies.IProcessModelChangeListener;
import com.ibm.team.process.internal.client.workingcopies.ProcessModelChangeEvent;
import com.ibm.team.process.internal.client.workingcopies.ProcessModelHandle;
import com.ibm.team.process.internal.ide.ui.ImagePool;
import com.ibm.team.process.internal.ide.ui.ProcessIdeUIPlugin;
import com.ibm.team.process.internal.ide.ui.editors.ProcessContainerEditorInput;
import com.ibm.team.process.internal.rcp.ui.DisplayHelper;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IMenuCreator;
import org.eclipse.jface.action.IMenuListener;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.action.Separator;
import org.eclipse.jface.action.ToolBarManager;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.jface.layout.LayoutConstants;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.util.IPropertyChangeListener;
import org.eclipse.jface.util.PropertyChangeEvent;
import org.eclipse.jface.viewers.DoubleClickEvent;
import org.eclipse.jface.viewers.IDoubleClickListener;
import org.eclipse.jface.viewers.ISelectionProvider;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TreePath;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerComparator;
import org.eclipse.jface.viewers.ViewerFilter;
import org.eclipse.swt.SWT;
import org.eclipse.swt.accessibility.AccessibleAdapter;
import org.eclipse.swt.accessibility.AccessibleEvent;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.ui.forms.widgets.FormToolkit;

public class ProcessAspectsPart extends AbstractProcessPart {

	/**
	 * Tree viewer that leaves the children of an aspect in content provider order when that aspect
	 * reports its children as already sorted.
	 */
	private class AspectTreeViewer extends TreeViewer {
		public AspectTreeViewer(Tree tree) {
			super(tree);
		}

		protected Object[] getSortedChildren(Object parentElementOrTreePath) {
			Object[] result = getFilteredChildren(parentElementOrTreePath);
			ViewerComparator comparator = getComparator();
			if (comparator != null && shouldSort(parentElementOrTreePath)) {
				// Sorts a copy so that the array returned by the filter step, which may belong to
				// the model, is not reordered.
				result = result.clone();
				comparator.sort(this, result);
			}
			return result;
		}
		
		/**
		 * Only a TreePath parent whose last segment is an aspect without sorted children is
		 * sorted. Any other parent, including a bare element, keeps its given order.
		 */
		private boolean shouldSort(Object parentElementOrTreePath) {
			boolean sort = false;
			Object parentElement = null;
			if (parentElementOrTreePath instanceof TreePath) {
				TreePath path= (TreePath) parentElementOrTreePath;
				parentElement= path.getLastSegment();
			}
			if (parentElement instanceof AbstractProcessAspect) {
				sort = !((AbstractProcessAspect)parentElement).hasSortedChildren();
			}
			return sort;
		}
	}

	/**
	 * Toolbar drop-down that lists the aspect filters. The menu is built once on first request and
	 * then reused until dispose releases it.
	 */
	private class FilterAction extends Action implements IMenuCreator {

		private Menu fMenu;

		public FilterAction() {
			setToolTipText(Messages.ProcessAspectsPart_11);
			setImageDescriptor(ImagePool.FILTER);
			setMenuCreator(this);
		}

		public void dispose() {
			if (fMenu != null) {
				fMenu.dispose();
				fMenu = null;
			}
		}

		public Menu getMenu(Control parent) {
			if (fMenu == null) {
				MenuManager dropDown = new MenuManager();
				dropDown.add(new AspectFilterAction(ImagePool.PROCESS_SPECIFICATION, "processConfiguration.filterEmptyConfigurations", Messages.ProcessAspectsPart_0)); //$NON-NLS-1$

				dropDown.add(new Separator());

				IProcessItem underlyingProcessItem = fProcessContainerWorkingCopy.getUnderlyingProcessItem();
				// Team areas get no project or team configuration filter items, so those two
				// preferences are left as they are for them.
				if (!(underlyingProcessItem instanceof ITeamAreaHandle)) {
					dropDown.add(new AspectFilterAction(ImagePool.PROCESS_PROJECT_CONFIG, "processConfiguration.filterProjectConfiguration", Messages.ProcessAspectsPart_6)); //$NON-NLS-1$
					dropDown.add(new AspectFilterAction(ImagePool.PROCESS_TEAM_CONFIG, "processConfiguration.filterTeamConfiguration", Messages.ProcessAspectsPart_8)); //$NON-NLS-1$
				}
				dropDown.add(new AspectFilterAction(ImagePool.PROCESS_PERMISSIONS, "processConfiguration.filterPermissions", Messages.ProcessAspectsPart_2)); //$NON-NLS-1$
				dropDown.add(new AspectFilterAction(ImagePool.PROCESS_BEHAVIOR, "processConfiguration.filterBehavior", Messages.ProcessAspectsPart_4)); //$NON-NLS-1$
				fMenu = dropDown.createContextMenu(parent);
			}
			return fMenu;
		}

		/**
		 * Only the control-parented variant is supported, so this action works as a toolbar
		 * drop-down and not as a cascading submenu.
		 */
		public Menu getMenu(Menu parent) {
			throw new UnsupportedOperationException();
		}

	}

	/**
	 * Menu toggle for one filter preference. A checked item means the aspects are shown, while the
	 * stored boolean means they are hidden, so the value is inverted both when read and when
	 * written.
	 */
	private class AspectFilterAction extends Action {

		private final String fPreferenceKey;

		public AspectFilterAction(ImageDescriptor imageDescriptor, String preferenceKey, String text) {
			super(text);
			fPreferenceKey = preferenceKey;
			setImageDescriptor(imageDescriptor);
			setChecked(!ProcessIdeUIPlugin.getDefault().getPreferenceStore().getBoolean(fPreferenceKey));
		}

		public void run() {
			// isChecked() already holds the state the user just picked, so the preference receives
			// its negation; for example, unchecking Permissions stores true and hides permission
			// aspects.
			ProcessIdeUIPlugin.getDefault().getPreferenceStore().setValue(fPreferenceKey, !isChecked());
			// The expanded elements are captured before the refresh and restored after it, so
			// filtering does not collapse the tree the user opened.
			Object[] expanded = fTreeViewer.getExpandedElements();
			fTreeViewer.refresh();
			fTreeViewer.setExpandedElements(expanded);
		}
	}

	/**
	 * Reads the preferences on every call, so a changed preference takes effect on the next viewer
	 * refresh without rebuilding the filter.
	 */
	private class AspectFilter extends ViewerFilter {

		public boolean select(Viewer viewer, Object parentElement, Object element) {
			if (element instanceof AbstractProcessAspect) {
				AbstractProcessAspect aspect = (AbstractProcessAspect) element;
				if (!aspect.isConfigured() && ProcessIdeUIPlugin.getDefault().getPreferenceStore().getBoolean("processConfiguration.filterEmptyConfigurations")) //$NON-NLS-1$
					return false;
				if (aspect.isTeamAspect() && ProcessIdeUIPlugin.getDefault().getPreferenceStore().getBoolean("processConfiguration.filterTeamConfiguration")) //$NON-NLS-1$
					return false;
				if (aspect.isProjectAspect() && ProcessIdeUIPlugin.getDefault().getPreferenceStore().getBoolean("processConfiguration.filterProjectConfiguration")) //$NON-NLS-1$
					return false;
				// The behavior and permissions flags are kept in locals because the team
				// configuration rule below needs both of them.
				boolean filterBehavior = ProcessIdeUIPlugin.getDefault().getPreferenceStore().getBoolean("processConfiguration.filterBehavior"); //$NON-NLS-1$
				if (aspect.isBehaviorAspect() && filterBehavior)
					return false;
				boolean filterPermissions = ProcessIdeUIPlugin.getDefault().getPreferenceStore().getBoolean("processConfiguration.filterPermissions"); //$NON-NLS-1$
				if (aspect.isPermissionsAspect() && filterPermissions)
					return false;
				// A team configuration aspect is hidden only when both behavior and permissions
				// are filtered. If just one of them is filtered, it stays visible.
				if (aspect instanceof TeamConfigurationAspect && filterBehavior && filterPermissions)
					return false;

				// hide certain aspects from view
				if (HiddenProcessAspectEditorLocator.isHiddenAspect(aspect))
					return false;
			}
			// Elements that are not aspects always pass the filter.
			return true;
		}

	}

	/**
	 * Any model change refreshes the whole tree rather than the changed element. The refresh goes
	 * through DisplayHelper together with the tree control.
	 */
	private class ModelChangeListener implements IProcessModelChangeListener {

		public void modelChanged(ProcessModelChangeEvent event) {
			Control control = fTreeViewer.getControl();

			DisplayHelper.updateControl(control, new Runnable() {
				public void run() {
					fTreeViewer.refresh();
				}
			});
		}
	}

	private class IterationStructureChangeListener implements IPropertyChangeListener {

		public void propertyChange(PropertyChangeEvent event) {
			// After dispose the provider is null, so late events are dropped here before they
			// reach a disposed tree.
			if (fProcessModelHandleProvider == null)
				return; // already disposed

			IIterationStructureProxy iterationStructure = fProcessModelHandleProvider.getIterationStructure();
			// The same listener could receive events from another iteration structure, so only the
			// provider's current structure is handled.
			if (iterationStructure != event.getSource()) {
				return; // not interested
			}

			String property = event.getProperty();
			if (property == null)
				return;
			
			// Both the "structure" and the "elements" properties lead to the same full rebuild.
			// Any other property is ignored.
			if ("structure".equals(property)) { //$NON-NLS-1$
				refreshStructure();
			} else if ("elements".equals(property)) { //$NON-NLS-1$
				refreshStructure();
			}
		}

		private void refreshStructure() {
			Control control = fTreeViewer.getControl();

			DisplayHelper.updateControl(control, new Runnable() {
				public void run() {
					// Roots that contain iteration structures rebuild only that subtree, while any
					// other root rebuilds completely. In both cases the viewer is refreshed
					// afterwards.
					RootAspect root = (RootAspect) fTreeViewer.getInput();
					if (root != null) {
						if (root instanceof IIterationContainerAspect) {
							// rebuild underlying iteration structure aspects
							((IIterationContainerAspect) root).rebuildIterationStructure();
						} else {
							root.rebuild();
						}
						fTreeViewer.refresh();
					}
				}
			});
		}
	}

	/**
	 * Listener instances are created once so that the same objects can be removed later; a new
	 * instance would not match the registered one.
	 */
	private final IProcessModelChangeListener fModelChangeListener = new ModelChangeListener();
	private final IPropertyChangeListener fIterationStructureChangeListener = new IterationStructureChangeListener();
	private IProcessModelHandleProvider fProcessModelHandleProvider;
	private IProcessContainerWorkingCopy fProcessContainerWorkingCopy;
	protected AspectTreeViewer fTreeViewer;
	/**
	 * Path stored by selectAndReveal while the tree had no input. setInput uses it once and then
	 * clears it.
	 */
	private List fDeferredIterationStructureProxyElementSelection;

	public ProcessAspectsPart(IProcessModelHandleProvider provider) {
		fProcessModelHandleProvider = provider;
	}

	/**
	 * Listeners are unhooked before the provider is cleared, because unhookListeners reaches the
	 * iteration structure through the provider.
	 */
	public void dispose() {
		unhookListeners();

		if (fProcessModelHandleProvider != null) {
			ProcessModelHandle modelHandle = fProcessModelHandleProvider.getProcessModelHandle();
			if (modelHandle != null) {
				modelHandle.removeModelChangeListener(fModelChangeListener);
			}
			fProcessModelHandleProvider = null;
		}
		
		super.dispose();
	}

	/**
	 * Needs a live provider with a model handle, because the last step registers the model change
	 * listener on it. Calling this after dispose would fail there.
	 */
	public void createContent(Composite parent) {
		GridLayoutFactory.fillDefaults().applyTo(parent);

		FormToolkit toolkit = getSite().getToolkit();

		Tree treeControl = toolkit.createTree(parent, SWT.MULTI | SWT.BORDER);
		// The size hint is 46 spacing units wide and 12 rows tall. For example, with 5-pixel
		// spacing and 18-pixel rows the hint is 230 by 216.
		int w = LayoutConstants.getSpacing().x * 46;
		int h = treeControl.getItemHeight() * 12;
		GridDataFactory.fillDefaults().grab(true, true).hint(w, h).applyTo(treeControl);

		fTreeViewer = new AspectTreeViewer(treeControl);
		fTreeViewer.setContentProvider(new ProcessAspectsContentProvider());
		fTreeViewer.setLabelProvider(new ProcessAspectsLabelProvider());
		fTreeViewer.setFilters(new ViewerFilter[] { new AspectFilter() });
		// Puts the project development line before the other lines and the undefined configuration
		// data category after the other categories. All other pairs fall back to the default label
		// comparison.
		fTreeViewer.setComparator(new ViewerComparator() {
			@Override
			public int compare(Viewer viewer, Object e1, Object e2) {
				if (e1 instanceof DevelopmentLineAspect && e2 instanceof DevelopmentLineAspect) {
					if (isProjectDevelopmentLine((DevelopmentLineAspect) e1))
						return -1;
					if (isProjectDevelopmentLine((DevelopmentLineAspect) e2))
						return 1;
				}
				if (e1 instanceof ConfigurationDataCategoryAspect && e2 instanceof ConfigurationDataCategoryAspect) {
					ConfigurationDataCategoryAspect cat1 = (ConfigurationDataCategoryAspect) e1;
					ConfigurationDataCategoryAspect cat2 = (ConfigurationDataCategoryAspect) e2;
					// Undefined category should come last
					if(cat1.getCategory().isUndefined())
						return 1;
					if(cat2.getCategory().isUndefined())
						return -1;
				}
				return super.compare(viewer, e1, e2);
			}

			private boolean isProjectDevelopmentLine(DevelopmentLineAspect line) {
				IDevelopmentLineProxy lineProxy = line.getDevelopmentLine();
				IIterationStructureProxy iterationStructureProxy = line.getIterationStructure();
				return iterationStructureProxy.isProjectDevelopmentLine(lineProxy);
			}
		});
		fTreeViewer.addDoubleClickListener(new IDoubleClickListener() {
			public void doubleClick(DoubleClickEvent event) {
				// Acts on the viewer's current selection, and only its first element toggles
				// between expanded and collapsed.
				IStructuredSelection selection = (IStructuredSelection) getSelectionProvider().getSelection();
				if (selection != null) {
					handleDoubleClick((IStructuredSelection) getSelectionProvider().getSelection());
				}
			}
		});
		// Gives the tree itself (childID -1) an accessible name; individual items keep their
		// default names.
		fTreeViewer.getControl().getAccessible().addAccessibleListener(new AccessibleAdapter() {
			public void getName(AccessibleEvent e) {
				if (e.childID == -1) {
					e.result = Messages.ProjectAreaProcessConfigurationPage_1;
				}
			}
		});
		// Sets the input only if setInput already ran; otherwise setInput sets it later once a
		// working copy arrives.
		if (fProcessContainerWorkingCopy != null) {
			fTreeViewer.setInput(createRootAspect());
		}

		// Aspects show their HTML description as a tooltip, while any other element gets no
		// tooltip.
		new TooltipSupport(fTreeViewer.getTree(), true, false) {
			protected String getMarkup(Object element, boolean isFocus) {
				if (element instanceof AbstractProcessAspect) {
					return ((AbstractProcessAspect) element).getHtmlDescription();
				}
				return null;
			}
		};

		updateToolBar(createSectionHeaderToolBar(parent, toolkit));

		MenuManager mgr = createContextMenu();
		Menu menu = mgr.createContextMenu(fTreeViewer.getTree());
		fTreeViewer.getTree().setMenu(menu);

		// Registered last, after the tree exists, so that change events always have a viewer to
		// refresh.
		fProcessModelHandleProvider.getProcessModelHandle().addModelChangeListener(fModelChangeListener);
	}

	private void handleDoubleClick(IStructuredSelection selection) {
		Object element = selection.getFirstElement();
		if (fTreeViewer.isExpandable(element)) {
			fTreeViewer.setExpandedState(element, !fTreeViewer.getExpandedState(element));
		}
	}

	private MenuManager createContextMenu() {
		MenuManager result = new MenuManager();
		// Clearing the menu before each showing lets the listener add fresh actions bound to the
		// current selection.
		result.setRemoveAllWhenShown(true);
		result.addMenuListener(new IMenuListener() {

			public void menuAboutToShow(IMenuManager manager) {
				IStructuredSelection selection = (IStructuredSelection) getSelectionProvider().getSelection();
				// When the selection does not qualify, the menu opens empty.
				if(!addActions(selection))
				{
					return;
				}

				Action action=  new GrantAllAction(getSelectionProvider(),fTreeViewer.getTree().getShell());
				manager.add(action);

				action = new RevokeAllAction(getSelectionProvider(),fTreeViewer.getTree().getShell());
				manager.add(action);
			}
		});
		return result;
	}

	private void updateToolBar(ToolBarManager toolBarManager) {
		toolBarManager.add(new FilterAction());
		toolBarManager.update(true);
	}

	/**
	 * Returns true only for a selection of exactly one element. Empty and multiple selections get
	 * no actions.
	 */
	private boolean addActions(IStructuredSelection selection) {
		// only add actions when a single item is selected and it is a project or team configuration aspect,
		// or a permissions aspect directly below one of these or below the team aspects
		if (selection.size() == 1) {
			Object firstElement = selection.getFirstElement();
			if (firstElement instanceof ProjectConfigurationAspect || firstElement instanceof TeamConfigurationAspect) {
				return true;
			}
			if (firstElement instanceof AbstractPermissionsAspect) {
				AbstractPermissionsAspect aspect = (AbstractPermissionsAspect) firstElement;
				AbstractProcessAspect parent = aspect.getParent();
				if (parent instanceof TeamAspects || parent instanceof ProjectConfigurationAspect || parent instanceof TeamConfigurationAspect) {
					return true;
				}
			}
		}
		return false;
	}
	

	/**
	 * Replacing the input first detaches the old listeners. An input of another type leaves no
	 * working copy, and the tree keeps its previous input.
	 */
	public void setInput(Object input) {
		if (fProcessContainerWorkingCopy != null) {
			unhookListeners();
			fProcessContainerWorkingCopy = null;
		}
		if (input instanceof ProcessContainerEditorInput) {
			ProcessContainerEditorInput pceInput = (ProcessContainerEditorInput) input;
			fProcessContainerWorkingCopy = pceInput.getProcessContainerWorkingCopy();

			// Listeners are hooked and the tree filled only while the tree exists and is not
			// disposed. Before createContent runs, only the working copy is stored.
			if (fTreeViewer != null && !fTreeViewer.getTree().isDisposed()) {
				hookListeners();
				RootAspect rootAspect = createRootAspect();
				fTreeViewer.setInput(rootAspect);
				if (fDeferredIterationStructureProxyElementSelection != null) {
					internalSelectAndReveal(rootAspect, fDeferredIterationStructureProxyElementSelection);
					fDeferredIterationStructureProxyElementSelection = null;
				}
			}
		}
	}
	
	protected void hookListeners() {
		if (fProcessModelHandleProvider != null) {
			IIterationStructureProxy iterationStructure = fProcessModelHandleProvider.getIterationStructure();
			if (iterationStructure != null) {
				iterationStructure.addPropertyChangeListener(fIterationStructureChangeListener);
			}
		}
	}
	
	protected void unhookListeners() {
		if (fProcessModelHandleProvider != null) {
			IIterationStructureProxy iterationStructure = fProcessModelHandleProvider.getIterationStructure();
			if (iterationStructure != null) {
				iterationStructure.removePropertyChangeListener(fIterationStructureChangeListener);
			}
		}
	}

	/**
	 * Project areas and process definitions both get a ProcessAspects root, team areas get a
	 * TeamAspects root, and any other container gets null.
	 */
	protected RootAspect createRootAspect() {
		if (fProcessContainerWorkingCopy instanceof IProjectAreaWorkingCopy) {
			IProjectAreaWorkingCopy pawc = (IProjectAreaWorkingCopy) fProcessContainerWorkingCopy;
			return new ProcessAspects(fProcessModelHandleProvider, pawc);
		}
		if (fProcessContainerWorkingCopy instanceof ITeamAreaWorkingCopy) {
			ITeamAreaWorkingCopy tawc = (ITeamAreaWorkingCopy) fProcessContainerWorkingCopy;
			return new TeamAspects(fProcessModelHandleProvider, tawc);
		}
		if (fProcessContainerWorkingCopy instanceof IProcessDefinitionWorkingCopy) {
			IProcessDefinitionWorkingCopy pdwc = (IProcessDefinitionWorkingCopy) fProcessContainerWorkingCopy;
			return new ProcessAspects(fProcessModelHandleProvider, pdwc);
		}
		return null;
	}

	public ISelectionProvider getSelectionProvider() {
		return fTreeViewer;
	}

	public boolean stretchVertically() {
		return true;
	}

	public boolean stretchHorizontally() {
		return true;
	}
	
	/**
	 * Does nothing before createContent or without a working copy. When the tree has no input yet,
	 * the path is kept for setInput to apply.
	 */
	public void selectAndReveal(List iterationStructureProxyElementPath) {
		if (fTreeViewer != null && fProcessContainerWorkingCopy != null) {
			Object input = fTreeViewer.getInput();
			if (input != null) {
				internalSelectAndReveal(input, iterationStructureProxyElementPath);
			} else {
				fDeferredIterationStructureProxyElementSelection = iterationStructureProxyElementPath;
			}	
		}
	}

	/**
	 * Works only when the root is a ProcessAspects. The given list is used directly as aspect ids,
	 * and nothing is selected if no aspect matches.
	 */
	public void selectAndRevealAspect(List aspectPath) {
		if (fTreeViewer != null && fProcessContainerWorkingCopy != null) {
			Object input = fTreeViewer.getInput();
			if (input instanceof ProcessAspects) {
				ProcessAspects processAspects = (ProcessAspects) input;
				ProcessAspect aspect = processAspects.findChildAspect(aspectPath);
				if (aspect != null) {
					fTreeViewer.setSelection(new StructuredSelection(aspect), true);
				}
			}
		}
	}

	/**
	 * Translates the element path into aspect ids and selects the matching aspect with reveal.
	 * Roots that are not ProcessAspects, such as team areas, are left unchanged.
	 */
	private void internalSelectAndReveal(Object viewerInput, List iterationStructureProxyElementPath) {
		if (viewerInput instanceof ProcessAspects) {
			ProcessAspects processAspects = (ProcessAspects) viewerInput;
			ProcessAspect aspect = processAspects.findChildAspect(constructAspectIdPath(iterationStructureProxyElementPath));
			if (aspect != null) {
				fTreeViewer.setSelection(new StructuredSelection(aspect), true);
			}
		}
	}

	/**
	 * Example: elements with ids "a" and "b" give [team.configuration, development.lines, a, b,
	 * team.permissions]. A null list gives only the first two ids.
	 */
	private List constructAspectIdPath(List iterationStructureProxyElementPath) {
		ArrayList path = new ArrayList();
		path.add("team.configuration"); //$NON-NLS-1$
		path.add("development.lines"); //$NON-NLS-1$
		if (iterationStructureProxyElementPath != null) {
			Iterator e = iterationStructureProxyElementPath.iterator();
			while (e.hasNext()) {
				// Every list entry must be an IIterationStructureProxyElement, or the cast throws.
				IIterationStructureProxyElement element = (IIterationStructureProxyElement) e.next();
				path.add(element.getId());
			}
			path.add("team.permissions"); //$NON-NLS-1$
			return path;
		} else {
			return path;
		}
	}
}
