/*
 * Shows a project area's iteration structure, made of development lines and the iterations under
 * them, as a tree in an editor form part, with a button column, a context menu and a section
 * toolbar that all drive one shared set of Action objects. setInput takes the iteration structure
 * working copy from a ProjectAreaEditorInput and registers a listener on it; update() then hands
 * it to the viewer. On each change event the listener refreshes only the affected nodes where it
 * can. Actions reach the working copy through fWorkingCopyProvider, so they always read the
 * current field. update() does nothing until createContent has built the viewer, and dispose()
 * removes what setInput and createContent registered.
 */
package com.ibm.team.process.internal.ide.ui.editors;

import com.ibm.team.foundation.rcp.ui.util.ItemHandleComparer;
import com.ibm.team.jface.tooltip.TooltipSupport;
import com.ibm.team.process.client.workingcopies.IIterationStructureWorkingCopy;
import com.ibm.team.process.client.workingcopies.IWorkingCopyListener;
import com.ibm.team.process.client.workingcopies.WorkingCopyChangeEvent;
import com.ibm.team.process.common.IDevelopmentLine;
import com.ibm.team.process.common.IDevelopmentLineHandle;
import com.ibm.team.process.common.IIteration;
import com.ibm.team.process.common.IIterationHandle;
import com.ibm.team.process.common.IProcessItem;
import com.ibm.team.process.internal.client.workingcopies.ProjectAreaWorkingCopy;
import com.ibm.team.process.internal.common.model.AbstractElement;
import com.ibm.team.process.internal.ide.ui.ImagePool;
import com.ibm.team.process.internal.ide.ui.ProcessIdeUIPlugin;
import com.ibm.team.process.internal.ide.ui.editors.form.ProcessConfigurationPage;
import com.ibm.team.process.internal.ide.ui.editors.util.SectionHelper;
import com.ibm.team.process.internal.ide.ui.editors.util.ViewerHelper;
import com.ibm.team.process.internal.ide.ui.settings.ProcessSpecificationEditor;
import com.ibm.team.process.internal.ide.ui.settings.model.ProcessSpecificationEditorModel;
import com.ibm.team.ui.editor.ITeamFormPartSite;
import com.ibm.team.ui.editor.TeamFormPart;

import java.util.List;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IMenuListener;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.action.Separator;
import org.eclipse.jface.action.ToolBarManager;
import org.eclipse.jface.util.IPropertyChangeListener;
import org.eclipse.jface.util.PropertyChangeEvent;
import org.eclipse.jface.viewers.DoubleClickEvent;
import org.eclipse.jface.viewers.IDoubleClickListener;
import org.eclipse.jface.viewers.ITreeSelection;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerFilter;
import org.eclipse.swt.SWT;
import org.eclipse.swt.accessibility.AccessibleAdapter;
import org.eclipse.swt.accessibility.AccessibleEvent;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Item;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.Widget;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.eclipse.ui.texteditor.ITextEditor;

public class ProjectAreaIterationsPart extends TeamFormPart {

	/**
	 * Host editor; the inner helper classes use it to switch pages and to fetch the specification
	 * page's nested editor.
	 */
	private final AbstractItemEditor fProcessItemEditor;
	private final String fConfigurationPageId;
	/**
	 * getEditor takes a page index while setActivePage takes a page id, so both are kept; the
	 * index and the id must name the same specification page.
	 */
	private final int fSpecificationPageIndex;
	private final String fSpecificationPageId;
	
	/**
	 * Null until setInput receives a ProjectAreaEditorInput, and null again after dispose or a
	 * change of input; it is the viewer input, the listener target and the value the provider
	 * hands to every action.
	 */
	private IIterationStructureWorkingCopy fIterationStructureWorkingCopy;

	/**
	 * Toolbar toggle whose checked state is the "projectAreaEditor.includeArchived" preference
	 * itself; IterationsTreeFilter reads that same key on every select call.
	 */
	private class FilterArchivedAction extends Action {
		
		public FilterArchivedAction() {
			setImageDescriptor(ImagePool.PROCESS_ITERATION_ARCHIVED); 
			// Starts from the stored preference, so the toggle shows the saved value when the part
			// opens.
			setChecked(ProcessIdeUIPlugin.getDefault().getPreferenceStore().getBoolean("projectAreaEditor.includeArchived")); //$NON-NLS-1$
			setToolTipText(Messages.ProjectAreaIterationsPart_0); 
		}

		public void run() {
			// The preference is written before the refresh because the filter reads it during the
			// refresh; in the other order the tree would be filtered with the old value.
			ProcessIdeUIPlugin.getDefault().getPreferenceStore().setValue("projectAreaEditor.includeArchived", isChecked()); //$NON-NLS-1$
			fIterationsViewer.refresh();
		}
	};
	
	/**
	 * With the preference on, every element passes; with it off, archived development lines and
	 * iterations are dropped, and their children go with them because the viewer never shows the
	 * children of a filtered element.
	 */
	private class IterationsTreeFilter extends ViewerFilter {
		public boolean select(Viewer viewer, Object parentElement, Object element) {
			if (ProcessIdeUIPlugin.getDefault().getPreferenceStore().getBoolean("projectAreaEditor.includeArchived")) { //$NON-NLS-1$
				return true;
			}
			if (element instanceof IDevelopmentLine) {
				IDevelopmentLine developmentLine = (IDevelopmentLine) element;
				
				return !developmentLine.isArchived();
			} else if (element instanceof IIteration) {
				IIteration iteration = (IIteration) element;
				
				return !iteration.isArchived();
			} else {
				// Any other element type always passes.
				return true;
			}
		}
	}

	/**
	 * Tree viewer that auto-expands every node except completed or archived iterations and
	 * archived development lines, which it leaves collapsed.
	 */
	private class IterationsTreeViewer extends TreeViewer {
		
		public IterationsTreeViewer(Tree tree) {
			super(tree);
			// -1 is the JFace value for all levels, so every setInput or refresh expands the whole
			// tree through internalExpandToLevel below.
			setAutoExpandLevel(-1);
			// The viewer matches elements with ItemHandleComparer instead of their own equals and
			// hashCode when it maps elements to tree items.
			setComparer(new ItemHandleComparer());
		}
		
		/**
		 * Called for each node during expansion. Returning before super stops the recursion, so a
		 * completed or archived node stays collapsed and its descendants are not expanded either.
		 */
		protected void internalExpandToLevel(Widget node, int level) {
			if (node instanceof Item) {
				Item i = (Item) node;
				if (i.getData() instanceof IIteration) {
					IIteration iteration = (IIteration) i.getData();
					// Asks the working copy whether the iteration is completed, so
					// fIterationStructureWorkingCopy must be set whenever the tree holds iteration
					// items; it is, because those items come from that working copy as viewer
					// input.
					if (fIterationStructureWorkingCopy.isCompletedIteration(iteration) || iteration.isArchived()) {
						setExpanded(i, false);
						return;
					}
				} else if (i.getData() instanceof IDevelopmentLine) {
					IDevelopmentLine developmentLine = (IDevelopmentLine) i.getData();
					if (developmentLine.isArchived()) {
						setExpanded(i, false);
						return;
					}
				}
			}
			super.internalExpandToLevel(node, level);
		}
	}
	
	/**
	 * Turns each "iterationStructure.*" event into the smallest refresh that keeps the tree right.
	 */
	private class WorkingCopyListener implements IWorkingCopyListener {

		public void workingCopyChanged(WorkingCopyChangeEvent event) {
			// Identity check, so events from any other working copy are ignored.
			if (fIterationStructureWorkingCopy != event.getSource()) {
				return;
			}
			final String property = event.getProperty();
 			if (property == null) {
				return;
			}
			// Properties outside the "iterationStructure" prefix are ignored.
			if (property.startsWith("iterationStructure")) { //$NON-NLS-1$
				if ("iterationStructure.change".equals(property)) { //$NON-NLS-1$
					// anything can have changed, so rebuild whole the viewer
					ViewerHelper.refreshViewer(fIterationsViewer);
					return;
				}
				// For update and move, the new value is cast to IProcessItem[] and only those
				// items are refreshed.
				if ("iterationStructure.update".equals(property) || "iterationStructure.move".equals(property)) { //$NON-NLS-1$ //$NON-NLS-2$
					IProcessItem[] newValues = (IProcessItem[]) event.getNewValue();
					ViewerHelper.refreshViewer(fIterationsViewer, newValues);
				}
				if ("iterationStructure.add".equals(property) || "iterationStructure.archive".equals(property)) { //$NON-NLS-1$ //$NON-NLS-2$
					IProcessItem[] newValues = (IProcessItem[]) event.getNewValue();
					IProcessItem[] parents = new IProcessItem[newValues.length];
					for (int i = 0; i < newValues.length; i++) {
						IProcessItem parent = getParent(newValues[i]);
						if (parent == null) {
							ViewerHelper.refreshViewer(fIterationsViewer);
							return;
						} else {
							parents[i] = parent;
						}
					}
					ViewerHelper.refreshViewer(fIterationsViewer, parents);
				}
			}
		}
		
		/**
		 * For an iteration handle that the working copy contains, returns its parent iteration, or
		 * its development line when it is top level. For development lines, other items and
		 * unknown iterations it returns null, which makes the caller fall back to a full refresh.
		 */
		private IProcessItem getParent(IProcessItem processItem) {
			if (processItem instanceof IIterationHandle) {
				IIterationHandle iterationHandle = (IIterationHandle) processItem;
				if (fIterationStructureWorkingCopy.containsIteration(iterationHandle)) {
					IIteration parentIteration = fIterationStructureWorkingCopy.getParentIteration(iterationHandle);
					if (parentIteration != null) {
						return parentIteration;
					} else {
						return fIterationStructureWorkingCopy.getDevelopmentLine(iterationHandle);
					}
				}
			}
			return null;
		}
	}
	
	/**
	 * Gives actions the specification source page: its model when the page's editor is a
	 * ProcessSpecificationEditor, otherwise null.
	 */
	private class ProcessSourceModelProvider implements IProcessSourceModelProvider {
		public ProcessSpecificationEditorModel getProcessSpecificationSourceModel() {
			IEditorPart editorPart = fProcessItemEditor.getEditor(fSpecificationPageIndex);
			if (editorPart instanceof ProcessSpecificationEditor) {
				ProcessSpecificationEditor processSpecificationEditor = (ProcessSpecificationEditor) editorPart;
				return processSpecificationEditor.getSpecificationModelHandle();
			}
			return null;
		}

		/**
		 * A null element does nothing. Otherwise it activates the specification page by id and, if
		 * that page's editor is a text editor, selects the element's offset and length range in
		 * it.
		 */
		public void selectAndReveal(AbstractElement element) {
			if (element != null) {
				fProcessItemEditor.setActivePage(fSpecificationPageId);
				IEditorPart editorPart = fProcessItemEditor.getEditor(fSpecificationPageIndex);
				if (editorPart instanceof ITextEditor) {
					ITextEditor textEditor = (ITextEditor) editorPart;
					textEditor.selectAndReveal(element.getSelectionStartOffset(), element.getSelectionLength());
				}
			}
		}
	}
	/**
	 * A null path does nothing. Otherwise it activates the configuration page and asks it to
	 * reveal the path; the cast requires the page under fConfigurationPageId to be a
	 * ProcessConfigurationPage.
	 */
	private class ProcessConfigurationEditSupport implements IProcessConfigurationEditSupport {
		public void selectAndReveal(List iterationStructureProxyElementPath) {
			if (iterationStructureProxyElementPath != null) {
				ProcessConfigurationPage configurationPage = (ProcessConfigurationPage) fProcessItemEditor.setActivePage(fConfigurationPageId);
				configurationPage.selectAndReveal(iterationStructureProxyElementPath);
			}
		}
	}
	
	/**
	 * One instance is kept so setInput and dispose can remove exactly the listener that was added.
	 */
	private WorkingCopyListener fWorkingCopyListener = new WorkingCopyListener();

	/**
	 * All actions are assigned in createActions and stay null until createContent runs.
	 */
	private Action fFilterDeletedIterationsAction;
	private Action fSetCurrentIterationAction;
	private Action fEditIterationAction;
	private Action fDuplicateIterationAction;
	private Action fCreateDevelopmentLineAction;
	private Action fCreateIterationAction;
	private Action fMoveIterationAction;
	private Action fDeleteIterationAction;
	private Action fShowProcessConfigurationAction;
	private EditIterationOrDevelopmentLineSpecificationAction fEditProcessSpecificationSourceAction;
	private CreateIterationOrDevelopmentLineSpecificationAction fCreateProcessSpecificationSourceAction;
	private SetProjectDevelopmentLineAction fSetProjectDevelopmentLineAction;
	private RemoveProjectDevelopmentLineAction fRemoveProjectDevelopmentLineAction;
	
	/**
	 * Null until createContent; update() checks it before touching any widget.
	 */
	private TreeViewer fIterationsViewer;
	private Button fEditButton;
	private Button fDuplicateButton;
	private Button fCreateDevelopmentLineButton;
	private Button fCreateIterationButton;
	private Button fDeleteButton;
	
	/**
	 * Actions get this provider, not the working copy, so after setInput swaps copies they see the
	 * new one, or null.
	 */
	private IIterationStructureWorkingCopyProvider fWorkingCopyProvider = new IIterationStructureWorkingCopyProvider() {
		public IIterationStructureWorkingCopy getWorkingCopy() {
			return fIterationStructureWorkingCopy;
		}
	};

	/**
	 * Refreshes labels when the current-iteration colour preference or the theme changes; it is
	 * added in createContent and removed in dispose.
	 */
	private IPropertyChangeListener fPreferenceListener = new IPropertyChangeListener() {
		public void propertyChange(PropertyChangeEvent event) {
			if (event.getProperty().equals("com.ibm.team.process.ide.ui.currentIterationColor") || event.getProperty().equals("CHANGE_CURRENT_THEME")) { //$NON-NLS-1$ //$NON-NLS-2$
				fIterationsViewer.refresh();
			}
		}
	};
	
	public ProjectAreaIterationsPart(AbstractItemEditor editor,	String configurationPageId, int specificationPageIndex,	String specificationPageId) {
		fProcessItemEditor = editor;
		fConfigurationPageId = configurationPageId;
		fSpecificationPageIndex = specificationPageIndex;
		fSpecificationPageId = specificationPageId;
	}
	
	/**
	 * This part always reports an empty summary.
	 */
	public String getSummary() {
		return ""; //$NON-NLS-1$
	}
		
	/**
	 * Builds a two-column grid with the tree filling the left cell and a button column at the
	 * right. The actions are created before the context menu and the buttons, because both read
	 * them.
	 */
	public void createContent(Composite parent) {
		FormToolkit toolkit = getSite().getToolkit();

		GridLayout layout = new GridLayout();
		layout.numColumns = 2;
		layout.verticalSpacing = 5;
		parent.setLayout(layout);

		// SWT.MULTI allows several selected rows, for which the context menu offers only delete.
		Tree treeControl = toolkit.createTree(parent, SWT.MULTI | SWT.BORDER);
		treeControl.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1));

		fIterationsViewer = new IterationsTreeViewer(treeControl);
		fIterationsViewer.setContentProvider(new IterationsContentProvider());
		// Filter, label provider and comparator are set before any input, and the last two read
		// the working copy through the provider.
		fIterationsViewer.setFilters(new ViewerFilter[] { new IterationsTreeFilter() });
		fIterationsViewer.setLabelProvider(new IterationsLabelProvider(fWorkingCopyProvider));
		fIterationsViewer.setComparator(new DevelopmentLineComparator(fWorkingCopyProvider));
		// watch for theme changes
		PlatformUI.getWorkbench().getThemeManager().addPropertyChangeListener(
				fPreferenceListener);
		
		fIterationsViewer.getControl().getAccessible().addAccessibleListener(new AccessibleAdapter() {
			public void getName(AccessibleEvent e) {
				e.result = Messages.ProjectAreaIterationsPart_1; 
			}
		});
		// Only iterations resolve to a tooltip element; returning null gives no tooltip for
		// development lines or any other element.
		new TooltipSupport(fIterationsViewer.getTree(), true, false) {
			protected Object doResolve(Object element) {
				if (element instanceof IIteration) {
					return element;
				}
				return null;
			}
		};

		createActions(fIterationsViewer);
		hookContextMenu(getSite(), fIterationsViewer);

		Composite toolbar = toolkit.createComposite(parent);
		toolbar.setLayoutData(new GridData(SWT.RIGHT, SWT.TOP, false, true, 1, 1));
		layout = new GridLayout();
		layout.marginWidth = 0;
		layout.marginLeft = 5;
		toolbar.setLayout(layout);

		// Double click action
		fIterationsViewer.addDoubleClickListener(new IDoubleClickListener() {
			public void doubleClick(DoubleClickEvent event) {
				// Double-click runs the edit action directly.
				fEditIterationAction.run();
			}
		});
		
		// Each button mirrors one action: label and tooltip are copied once, a click runs the
		// action, and the action's property changes drive the button's enablement.
		fEditButton = toolkit.createButton(toolbar, fEditIterationAction.getText(), SWT.FLAT);
		fEditButton.setLayoutData(new GridData(SWT.FILL, SWT.BEGINNING, true, false));
		fEditButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				fEditIterationAction.run();
			}
		});
		fEditIterationAction.addPropertyChangeListener(new IPropertyChangeListener() {
			public void propertyChange(PropertyChangeEvent event) {
				fEditButton.setEnabled(fEditIterationAction.isEnabled());
			}
		});
		fEditButton.setToolTipText(fEditIterationAction.getToolTipText());
        // Buttons start disabled and are enabled only when their action reports an enablement
        // change.
        fEditButton.setEnabled(false);

        fDuplicateButton = toolkit.createButton(toolbar, fDuplicateIterationAction.getText(), SWT.FLAT);
        fDuplicateButton.setLayoutData(new GridData(SWT.FILL, SWT.BEGINNING, true, false));
        fDuplicateButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
        		fDuplicateIterationAction.run();
			}
		});
        fDuplicateIterationAction.addPropertyChangeListener(new IPropertyChangeListener() {
			public void propertyChange(PropertyChangeEvent event) {
				fDuplicateButton.setEnabled(fDuplicateIterationAction.isEnabled());
			}
		});
        fDuplicateButton.setToolTipText(fDuplicateIterationAction.getToolTipText());
        fDuplicateButton.setEnabled(false);
        
		fCreateDevelopmentLineButton = toolkit.createButton(toolbar, fCreateDevelopmentLineAction.getText(), SWT.FLAT);
		fCreateDevelopmentLineButton.setLayoutData(new GridData(SWT.FILL, SWT.BEGINNING, true, false));
		fCreateDevelopmentLineButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				fCreateDevelopmentLineAction.run();
			}
		});
		fCreateDevelopmentLineAction.addPropertyChangeListener(new IPropertyChangeListener() {
			public void propertyChange(PropertyChangeEvent event) {
				fCreateDevelopmentLineButton.setEnabled(fCreateDevelopmentLineAction.isEnabled());
			}
		});
		fCreateDevelopmentLineButton.setToolTipText(fCreateDevelopmentLineAction.getToolTipText());
		fCreateDevelopmentLineButton.setEnabled(false);

		fCreateIterationButton = toolkit.createButton(toolbar, fCreateIterationAction.getText(), SWT.FLAT);
		fCreateIterationButton.setLayoutData(new GridData(SWT.FILL, SWT.BEGINNING, true, false));
		fCreateIterationButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				fCreateIterationAction.run();
			}
		});
		fCreateIterationAction.addPropertyChangeListener(new IPropertyChangeListener() {
			public void propertyChange(PropertyChangeEvent event) {
				fCreateIterationButton.setEnabled(fCreateIterationAction.isEnabled());
			}
		});
		fCreateIterationButton.setToolTipText(fCreateIterationAction.getToolTipText());
		fCreateIterationButton.setEnabled(false);

        fDeleteButton = toolkit.createButton(toolbar, fDeleteIterationAction.getText(), SWT.FLAT);
        fDeleteButton.setLayoutData(new GridData(SWT.FILL, SWT.BEGINNING, true, false));
        fDeleteButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				fDeleteIterationAction.run();
			}
		});
		fDeleteIterationAction.addPropertyChangeListener(new IPropertyChangeListener() {
			public void propertyChange(PropertyChangeEvent event) {
				fDeleteButton.setEnabled(fDeleteIterationAction.isEnabled());
			}
		});
        fDeleteButton.setToolTipText(fDeleteIterationAction.getToolTipText());
        fDeleteButton.setEnabled(false);
        
		// The section header toolbar holds the toolbar subset of the actions, filled by
		// updateToolBar.
		ToolBarManager toolBarManager = SectionHelper.createSectionHeader(parent, toolkit);
		updateToolBar(toolBarManager);
		
		// Applies any input that setInput stored before the content existed and sets the
		// create-line button's enablement.
		update();
	}

	/**
	 * Passing the current working copy again is a no-op, so the listener is not added twice. Any
	 * input other than a ProjectAreaEditorInput only detaches the old copy, and update() is not
	 * called for it.
	 */
	public void setInput(Object input) {
		if (input == fIterationStructureWorkingCopy) return;

		// clear previous working copy
		if (fIterationStructureWorkingCopy != null) {
			fIterationStructureWorkingCopy.removeWorkingCopyListener(fWorkingCopyListener);
			fIterationStructureWorkingCopy = null;
		}
		
		// add new working copy 
		if (input instanceof ProjectAreaEditorInput) {
			ProjectAreaEditorInput paeInput = (ProjectAreaEditorInput) input;
			// The cast requires the editor input's working copy to be a ProjectAreaWorkingCopy.
			ProjectAreaWorkingCopy workingCopy = (ProjectAreaWorkingCopy) paeInput.getWorkingCopy();
			fIterationStructureWorkingCopy = workingCopy.getIterationStructure();
			fIterationStructureWorkingCopy.addWorkingCopyListener(fWorkingCopyListener);
			// Before createContent this does nothing visible; the update() at the end of
			// createContent applies the input later.
			update();
		}
	}
	
	/**
	 * Pushes the current working copy into the viewer and hooks the model listeners of the two
	 * specification actions again on each call.
	 */
	private void update() {
		if (fIterationsViewer != null) {
			fIterationsViewer.setInput(fIterationStructureWorkingCopy);
			// Creating a development line needs only a working copy, not a selection, so this
			// button is enabled here rather than by selection.
			fCreateDevelopmentLineButton.setEnabled(fIterationStructureWorkingCopy != null);
			fCreateProcessSpecificationSourceAction.hookModelListener();
			fEditProcessSpecificationSourceAction.hookModelListener();
		}
	}
	
	public boolean stretchHorizontally() {
		return true;
	};

	public boolean stretchVertically() {
		return true;
	};

	/**
	 * Removes the working-copy listener and the specification actions' model listeners, each
	 * behind a null check because setInput or createContent may never have run; the theme listener
	 * is removed unconditionally.
	 */
	public void dispose() {
		if (fIterationStructureWorkingCopy != null) {
			fIterationStructureWorkingCopy.removeWorkingCopyListener(fWorkingCopyListener);
			fIterationStructureWorkingCopy = null;
		}
		if (fCreateProcessSpecificationSourceAction != null) {
			fCreateProcessSpecificationSourceAction.unhookModelListener();
		}
		if (fEditProcessSpecificationSourceAction != null) {
			fEditProcessSpecificationSourceAction.unhookModelListener();
		}
		PlatformUI.getWorkbench().getThemeManager().removePropertyChangeListener(
				fPreferenceListener);
		super.dispose();
	}

	/**
	 * The menu is emptied and rebuilt on each show from the current selection: none gives create
	 * development line only, one gives the full menu, and several give delete only. Each case ends
	 * with an "additions" group.
	 */
	private void hookContextMenu(final ITeamFormPartSite site, final TreeViewer treeViewer) {
		MenuManager menuMgr = new MenuManager("#PopupMenu"); //$NON-NLS-1$
		menuMgr.setRemoveAllWhenShown(true);
		menuMgr.addMenuListener(new IMenuListener() {
			public void menuAboutToShow(IMenuManager manager) {
				ITreeSelection selection = (ITreeSelection) treeViewer.getSelection();
				if (selection.size() == 0) {
					manager.add(fCreateDevelopmentLineAction);
				} else if (selection.size() == 1) {
					// The last segment of the first tree path is the selected element itself.
					Object selected = selection.getPaths()[0].getLastSegment();
					if (selected instanceof IIterationHandle) {
						// Set current iteration is offered only for an iteration that is not
						// already current.
						if (!fIterationStructureWorkingCopy.isCurrentIteration((IIterationHandle) selected)) {
							manager.add(fSetCurrentIterationAction);
							manager.add(new Separator());
						}
					}
					if (selected instanceof IDevelopmentLineHandle) {
						// A development line gets exactly one of set project line or remove
						// project line, depending on whether it is already the project's line.
						if (!fIterationStructureWorkingCopy.isProjectDevelopmentLine((IDevelopmentLineHandle) selected)) {
							manager.add(fSetProjectDevelopmentLineAction);
						} else {
							manager.add(fRemoveProjectDevelopmentLineAction);
						}
						manager.add(new Separator());
					}
					manager.add(fEditIterationAction);
					manager.add(fDuplicateIterationAction);
					manager.add(fCreateDevelopmentLineAction);
					manager.add(fCreateIterationAction);
					manager.add(fDeleteIterationAction);
					manager.add(fMoveIterationAction);
					manager.add(new Separator());
					manager.add(fShowProcessConfigurationAction);
					manager.add(new Separator());
					manager.add(fEditProcessSpecificationSourceAction);
					manager.add(fCreateProcessSpecificationSourceAction);
				} else {
					manager.add(fDeleteIterationAction);
				}
				manager.add(new Separator("additions")); //$NON-NLS-1$
			}
		});
		Menu menu = menuMgr.createContextMenu(treeViewer.getControl());
		treeViewer.getControl().setMenu(menu);
		// Registered with the site under site.getId(null), with this viewer as selection provider,
		// so contributions made to that menu id are added too.
		site.registerContextMenu(site.getId(null), menuMgr, fIterationsViewer);
	}

	/**
	 * Every action shares the same viewer and working-copy provider. Those needing the
	 * specification page each get their own ProcessSourceModelProvider, which holds no state, so
	 * the instances behave the same.
	 */
	private void createActions(final TreeViewer treeViewer) {
		fFilterDeletedIterationsAction = new FilterArchivedAction();
		fSetCurrentIterationAction = new SetCurrentIterationAction(treeViewer, fWorkingCopyProvider);
		fSetProjectDevelopmentLineAction = new SetProjectDevelopmentLineAction(treeViewer, fWorkingCopyProvider);
		fRemoveProjectDevelopmentLineAction = new RemoveProjectDevelopmentLineAction(treeViewer, fWorkingCopyProvider);
		fDuplicateIterationAction = new DuplicateIterationAction(treeViewer, fWorkingCopyProvider, new ProcessSourceModelProvider());
		fCreateDevelopmentLineAction = new CreateNewDevelopmentLineAction(treeViewer, fWorkingCopyProvider);
		fCreateIterationAction = new CreateNewIterationAction(treeViewer, fWorkingCopyProvider);
		fEditIterationAction = new EditIterationOrDevelopmentLineAction(treeViewer, fWorkingCopyProvider, new ProcessSourceModelProvider());
		fMoveIterationAction = new MoveIterationAction(treeViewer, fWorkingCopyProvider, new ProcessSourceModelProvider());
		fShowProcessConfigurationAction = new ShowProcessConfigurationAction(treeViewer, fWorkingCopyProvider, new ProcessConfigurationEditSupport());
		fEditProcessSpecificationSourceAction = new EditIterationOrDevelopmentLineSpecificationAction(treeViewer, fWorkingCopyProvider, new ProcessSourceModelProvider());
		fCreateProcessSpecificationSourceAction = new CreateIterationOrDevelopmentLineSpecificationAction(treeViewer, fWorkingCopyProvider, new ProcessSourceModelProvider());
		fDeleteIterationAction = new DeleteIterationAction(treeViewer, fWorkingCopyProvider, new ProcessSourceModelProvider());
	}

	/**
	 * The toolbar holds only a subset of the actions; update(true) forces the manager to build the
	 * toolbar items now.
	 */
	private void updateToolBar(ToolBarManager toolBarManager) {
		toolBarManager.add(fFilterDeletedIterationsAction);
		toolBarManager.add(new Separator());
		toolBarManager.add(fSetCurrentIterationAction);
		toolBarManager.add(fSetProjectDevelopmentLineAction);
		toolBarManager.add(new Separator());
		toolBarManager.add(fMoveIterationAction);
		toolBarManager.add(new Separator());
		toolBarManager.add(fShowProcessConfigurationAction);
		
		toolBarManager.update(true);
	}

}
