/*
 * A work item explorer view that builds its toolbar, binds workbench global commands and lets the
 * user pick which result columns appear. installActions creates the navigation, refresh, filter,
 * query, pin and template actions and wires them into the toolbar and the global handlers. The
 * view menu gets a Columns entry lazily: a menu listener adds it the first time the menu opens
 * once the viewer has a view, and show() removes it and clears that flag so it is rebuilt for the
 * new input. Dialog choices flow through toggleColumns into fColumns, a map keyed by attribute
 * identifier, and refreshView sorts those columns by getColumnOrder and pushes them back into the
 * viewer.
 */
package com.ibm.team.workitem.rcp.ui.internal.explorer.view;

import com.ibm.team.process.common.IProjectAreaHandle;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.workitem.common.model.IWorkItem;
import com.ibm.team.workitem.common.model.IWorkItemHandle;
import com.ibm.team.workitem.rcp.core.internal.queries.QueryViewColumn;
import com.ibm.team.workitem.rcp.ui.internal.ImagePool;
import com.ibm.team.workitem.rcp.ui.internal.WorkItemRCPUIPlugin;
import com.ibm.team.workitem.rcp.ui.internal.actions.ActionDelegateAdapter;
import com.ibm.team.workitem.rcp.ui.internal.actions.CopyToClipboardAction;
import com.ibm.team.workitem.rcp.ui.internal.actions.CreateWorkItemTemplateAction;
import com.ibm.team.workitem.rcp.ui.internal.actions.EditQueryAction;
import com.ibm.team.workitem.rcp.ui.internal.actions.NewQueryAction;
import com.ibm.team.workitem.rcp.ui.internal.actions.ProjectAreaSelectionAction;
import com.ibm.team.workitem.rcp.ui.internal.actions.RunFavoriteQueryAction;
import com.ibm.team.workitem.rcp.ui.internal.viewer.IWorkItemSource;
import com.ibm.team.workitem.rcp.ui.internal.viewer.WorkItemViewerInput;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.action.IMenuCreator;
import org.eclipse.jface.action.IMenuListener;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.IToolBarManager;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.action.Separator;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.ui.IActionBars;
import org.eclipse.ui.actions.ActionFactory;

public class WorkItemExplorer2 extends AbstractWorkItemExplorer {
	/**
	 * The view id returned by getExplorerId.
	 */
	private static final String WORK_ITEM_EXPLORER_VIEW_ID= "com.ibm.magnolia.workItemExplorer"; //$NON-NLS-1$
	/**
	 * Id given to the Columns menu action so resetColumnMenu can remove it from the view menu by
	 * id.
	 */
	private static final String COLUMNS_ACTION_ID = "com.ibm.team.workitem.rcp.ui.internal.explorer.view.columnsmenuitemid"; //$NON-NLS-1$

	/**
	 * Drop-down toolbar action that is also its own menu creator: clicking the button toggles the
	 * quick find bar, while the arrow opens a menu holding the find toggle and the hide-read
	 * filter.
	 */
	private class FilterAction extends Action implements IMenuCreator {
		/**
		 * Reused for each drop-down; getMenu empties and refills it, and dispose releases it.
		 */
		private MenuManager fMenuManager;
		private IAction fShowQuickFindAction;
		private IAction fFilterRead;
		
		public FilterAction() {
			// Empty text with the drop-down style, so the tooltip and image set below give the
			// button its look.
			super("", Action.AS_DROP_DOWN_MENU); //$NON-NLS-1$
			
			// Checkbox action whose run reads its already-flipped checked state and shows or hides
			// the quick find bar to match.
			fShowQuickFindAction = new Action(Messages.WorkItemExplorer2_FIND_ACTION_NAME, IAction.AS_CHECK_BOX) {
				public void run() {
					if (isChecked())
						fWorkItemViewer.showQuickFindBar();
					else
						fWorkItemViewer.hideQuickFindBar();
				}
			};
			
			fFilterRead = new Action(Messages.WorkItemExplorer2_HIDE_READ, IAction.AS_CHECK_BOX) {
				public void run() {
					WorkItemViewerInput input = getInput();
					// With no input there is nothing to filter, so the check change is ignored.
					if (input != null) {
						input.enableUnreadFilter(isChecked());
					}
				}
			};
			
			setToolTipText(Messages.WorkItemExplorer2_FIND_ACTION_NAME);
			setImageDescriptor(ImagePool.QUICKFILTER_ICON);
			
			fMenuManager = new MenuManager();
		}
		
		public IMenuCreator getMenuCreator() {
			return this;
		}

		/**
		 * Toolbar click path: flip the checkbox first, then run it, so the bar follows the new
		 * state exactly as if the menu item had been chosen.
		 */
		public void run() {
			fShowQuickFindAction.setChecked(!fShowQuickFindAction.isChecked());
			fShowQuickFindAction.run();
		}

		public void dispose() {
			fMenuManager.dispose();
		}

		/**
		 * Only the Control variant supplies a menu; no submenu is offered.
		 */
		public Menu getMenu(Menu parent) {
			return null;
		}

		public Menu getMenu(Control parent) {
			// Items are re-added and their checks reset from the live viewer and input on each
			// opening, so the menu shows the current state rather than the last click.
			fMenuManager.removeAll();
			fMenuManager.add(fShowQuickFindAction);
			fMenuManager.add(fFilterRead);
			fShowQuickFindAction.setChecked(fWorkItemViewer.isQuickFindBarVisible());
			fFilterRead.setChecked(isUnreadFilterEnabled());
			return fMenuManager.createContextMenu(parent);
		}
		
		private boolean isUnreadFilterEnabled() {
			WorkItemViewerInput input = getInput();
			// Reports false when no input is shown.
			if (input != null) {
				return input.isUnreadFilterSet();
			}
			return false;
		}
	}
	
	/**
	 * Set once the Columns entry is in the view menu; resetColumnMenu clears it so the next menu
	 * opening adds the entry again.
	 */
	private boolean installedColumnMenu = false;
	/**
	 * Columns currently shown, keyed by attribute identifier, rebuilt from the viewer by
	 * refreshColumns. As a TreeMap it yields values in identifier order, which refreshView then
	 * re-sorts.
	 */
	private Map<String, QueryViewColumn> fColumns;
	/**
	 * Last Columns action added, kept so resetColumnMenu can remove it by id.
	 */
	private IAction fMenuContributionItem;

	/**
	 * Creates the toolbar actions, binds the global Next, Previous, Find, Copy, Select All and
	 * Refresh commands to them, and fills the toolbar. Navigation, refresh, copy, edit, cancel,
	 * show-in, pin and template actions start disabled.
	 */
	@Override
	protected void installActions(IToolBarManager toolBar) {
		fNextNavigationAction = new Action() {
			public void run() {
			    showNextItem();
			}
		};
		fNextNavigationAction.setText(Messages.WorkItemExplorer2_SHOW_NEXT_ACTION_NAME);
		fNextNavigationAction.setToolTipText(Messages.WorkItemExplorer2_SHOW_NEXT_ACTION_TOOLTIP);
		fNextNavigationAction.setImageDescriptor(ImagePool.NEXT_ENABLED_ACTION_ICON);
		fNextNavigationAction.setDisabledImageDescriptor(ImagePool.NEXT_DISABLED_ACTION_ICON);
	    fNextNavigationAction.setEnabled(false);
	    // Using the standard navigate command ids lets key bindings for next and previous reach
	    // these actions.
	    fNextNavigationAction.setActionDefinitionId("org.eclipse.ui.navigate.next"); //$NON-NLS-1$
		
	    fPrevNavigationAction = new Action() {
			public void run() {
			    showPreviousItem();
			}
		};
		fPrevNavigationAction.setToolTipText(Messages.WorkItemExplorer2_SHOW_PREV_ACTION_TOOLTIP);
		fPrevNavigationAction.setImageDescriptor(ImagePool.PREV_ENABLED_ACTION_ICON);
		fPrevNavigationAction.setDisabledImageDescriptor(ImagePool.PREV_DISABLED_ACTION_ICON);
	    fPrevNavigationAction.setEnabled(false);
	    fPrevNavigationAction.setActionDefinitionId("org.eclipse.ui.navigate.previous"); //$NON-NLS-1$
		
		fRefreshAction = new Action() {
			public void run() {
				fWorkItemViewer.reload();
				// After reloading, the history manager is given fresh entries for the current
				// input; both arguments wrap the same fInput.
				fHistoryManager.setInput(new HistoryItem(fInput), new HistoryItem(fInput));
			}
		};
		fRefreshAction.setText(Messages.WorkItemExplorer2_RERUN_ACTION_NAME);
		fRefreshAction.setToolTipText(Messages.WorkItemExplorer2_RERUN_ACTION_TOOLTIP);
		fRefreshAction.setImageDescriptor(ImagePool.REFRESH_ACTION_ICON);
		fRefreshAction.setEnabled(false);
		
		fFilterAction = new FilterAction();

		fSelectAllAction = new Action() {
			public void run() {
			    fWorkItemViewer.selectAll();
			}
		};
		
		// Registered as a row selection listener, so the copy action receives each selection
		// change; it starts disabled.
		ActionDelegateAdapter copyToClipboardAction = new ActionDelegateAdapter(new CopyToClipboardAction(), getViewSite().getPart());
		fWorkItemViewer.getRowSelectionProvider().addSelectionChangedListener(copyToClipboardAction);
		copyToClipboardAction.setEnabled(false);

	    IActionBars bars= getViewSite().getActionBars();
        // Global handlers are bound only when the site has action bars; updateActionBars makes the
        // new handlers take effect.
        if (bars != null) {
            bars.setGlobalActionHandler(ActionFactory.NEXT.getId(), fNextNavigationAction);
            bars.setGlobalActionHandler(ActionFactory.PREVIOUS.getId(), fPrevNavigationAction);
            bars.setGlobalActionHandler(ActionFactory.FIND.getId(), fFilterAction);
            bars.setGlobalActionHandler(ActionFactory.COPY.getId(), copyToClipboardAction);
            bars.setGlobalActionHandler(ActionFactory.SELECT_ALL.getId(), fSelectAllAction);
			bars.setGlobalActionHandler(ActionFactory.REFRESH.getId(), fRefreshAction);
            bars.updateActionBars();
        }
        
        fEditQueryAction = new EditQueryAction(getSite().getPart(), StructuredSelection.EMPTY) {
        	// The selection is computed when asked: the current source's query definition, but
        	// only if that source is editable; otherwise it is empty, leaving nothing to edit.
        	protected IStructuredSelection getSelection() {
        		WorkItemViewerInput input = getInput();
        		if (input != null) {
	        		IWorkItemSource workItemSource = input.getWorkItemSource();
	        		if (workItemSource.isEditable()) {
	        			return new StructuredSelection(workItemSource.getDefinition());
	        		}
        		}
        		
        		return StructuredSelection.EMPTY;        		
        	}
        };
        fEditQueryAction.setText(Messages.WorkItemExplorer2_EDIT_QUERY_ACTION_NAME);
        fEditQueryAction.setToolTipText(Messages.WorkItemExplorer2_EDIT_QUERY_ACTION_TOOLTIP);
        fEditQueryAction.setImageDescriptor(ImagePool.EDIT_QUERY_ACTION_ICON);
        fEditQueryAction.setDisabledImageDescriptor(ImagePool.EDIT_QUERY_DISABLED_ACTION_ICON);
        fEditQueryAction.setEnabled(false);
        
        fCreateQueryAction = new ProjectAreaSelectionAction("query") { //$NON-NLS-1$
        	// Left empty, replacing the inherited behaviour.
        	protected void updateConnectionStatus() {
            }
            // Once the user picks a project area, run again so the new query is created for it.
            protected void projectAreaSelected(IProjectAreaHandle projectAreaHandle) {
            	super.projectAreaSelected(projectAreaHandle);
            	run();
            }
            public void run() {
                IProjectAreaHandle projectAreaHandle = getDefaultProjectArea(true);
                // When no default project area is returned, nothing happens here.
                if (projectAreaHandle != null) {
                    NewQueryAction newQueryAction = new NewQueryAction(getSite().getPart(), new StructuredSelection(projectAreaHandle));
                    newQueryAction.run();
                }
			}

        };
        fCreateQueryAction.setEnabled(true);
        fCreateQueryAction.setEnableNotLoggedIn(true);

        fCreateQueryAction.setText(Messages.WorkItemExplorer2_NEW_QUERY_ACTION_NAME);
        fCreateQueryAction.setToolTipText(Messages.WorkItemExplorer2_NEW_QUERY_ACTION_TOOLTIP);
        fCreateQueryAction.setImageDescriptor(ImagePool.CREATE_QUERY_ACTION_ICON);
        fCreateQueryAction.setDisabledImageDescriptor(ImagePool.CREATE_QUERY_DISABLED_ACTION_ICON);
    
        fCancelQueryAction = new Action() {
        	public void run() {
        		fWorkItemViewer.cancelLoad();
        	}
        };
        
        fCancelQueryAction.setText(Messages.WorkItemExplorer2_CANCEL_QUERY_ACTION_NAME);
        fCancelQueryAction.setToolTipText(Messages.WorkItemExplorer2_CANCEL_QUERY_ACTION_TOOLTIP);
        fCancelQueryAction.setImageDescriptor(ImagePool.CANCEL_QUERY_ACTION_ICON);
        fCancelQueryAction.setDisabledImageDescriptor(ImagePool.CANCEL_QUERY_DISABLED_ACTION_ICON);
        fCancelQueryAction.setEnabled(false);
		
        fShowInArtifactNavigatorAction = new Action() {
        	public void run() {
        		WorkItemViewerInput input = fWorkItemViewer.getInput(); 
        		// Without input there is no query definition to reveal, so the action returns
        		// silently.
        		if (input == null) {
            		return;
        		}
        		
        		WorkItemRCPUIPlugin.openArtifactNavigator(getViewSite().getWorkbenchWindow(), new StructuredSelection(input.getWorkItemSource().getDefinition()));
        	}
        };
        fShowInArtifactNavigatorAction.setText(Messages.WorkItemExplorer2_SHOW_IN_TAN_ACTION_NAME);
        fShowInArtifactNavigatorAction.setToolTipText(Messages.WorkItemExplorer2_SHOW_IN_TAN_ACTION_TOOLTIP);
        fShowInArtifactNavigatorAction.setImageDescriptor(ImagePool.ARTIFACT_NAV_ICON);
        fShowInArtifactNavigatorAction.setEnabled(false);
        
        fPinAction = new Action(null, Action.AS_CHECK_BOX) {
			public void run() {
				// Only records the checkbox state in fPinned.
				fPinned = fPinAction.isChecked();
			}
		}; 
		fPinAction.setToolTipText(Messages.WorkItemExplorer2_PIN_ACTION_TOOLTIP);
		fPinAction.setImageDescriptor(ImagePool.PIN_ENABLED_ACTION_ICON);
		fPinAction.setDisabledImageDescriptor(ImagePool.PIN_DISABLED_ACTION_ICON);
		fPinAction.setEnabled(false);
		
        fCreateTemplateAction = new CreateWorkItemTemplateAction();
        fCreateTemplateAction.setEnabled(false);
        // Template creation is enabled only while the row selection holds at least one work item
        // handle; the whole selection is then handed over, other elements included.
        fWorkItemViewer.getRowSelectionProvider().addSelectionChangedListener(new ISelectionChangedListener() {
            public void selectionChanged(SelectionChangedEvent event) {
                if (isValidSelection(event.getSelection())) {
                    fCreateTemplateAction.setSelection(event.getSelection());
                    fCreateTemplateAction.setEnabled(true);
                } else {
                    fCreateTemplateAction.setEnabled(false);
                }
            }
            private boolean isValidSelection(ISelection selection) {
                // valid if the selection contains at least one work item
                if (selection != null && !selection.isEmpty() && selection instanceof IStructuredSelection) {
                    IStructuredSelection ss = (IStructuredSelection)selection;
                    // Returns on the first IWorkItemHandle, so a selection of two other objects
                    // followed by one work item counts as valid.
                    for (Iterator iter = ss.iterator(); iter.hasNext();) {
                        if (iter.next() instanceof IWorkItemHandle)
                            return true;        
                    }
                }
                return false;
            }
        }
        );
        
        IAction runQueryAction = new RunFavoriteQueryAction("", getSite().getWorkbenchWindow()); //$NON-NLS-1$
        runQueryAction.setImageDescriptor(ImagePool.RUN_QUERY_ENABLED_ICON);
        runQueryAction.setDisabledImageDescriptor(ImagePool.RUN_QUERY_DISABLED_ICON);
        runQueryAction.setToolTipText(Messages.WorkItemExplorer2_RUN_QUERY_TOOLTIP);

		// Toolbar groups, split by separators: query creation, edit and run plus history; refresh
		// and cancel; next and previous; filter and pin.
		toolBar.add(fCreateQueryAction);
		toolBar.add(fEditQueryAction);
		toolBar.add(runQueryAction);
		fHistoryManager.installActions(toolBar);
		toolBar.add(new Separator());
		toolBar.add(fRefreshAction);
		toolBar.add(fCancelQueryAction);
		toolBar.add(new Separator());
		toolBar.add(fNextNavigationAction);
		toolBar.add(fPrevNavigationAction);
        toolBar.add(new Separator());
        toolBar.add(fFilterAction);
        toolBar.add(fPinAction);        

        IMenuManager menuManager = getViewSite().getActionBars().getMenuManager();
        // The Columns entry is added on menu opening because it needs the viewer's view and the
        // input; the flag stops it being added twice.
        menuManager.addMenuListener(new IMenuListener() {
			public void menuAboutToShow(IMenuManager manager) {
		        if ((fWorkItemViewer.getView() != null)  && !installedColumnMenu) {
		            contributeActionBarItems(manager);
		            installedColumnMenu = true;
		        }

			}
        });
	}

	/**
	 * May be null when nothing is shown; callers check.
	 */
	private WorkItemViewerInput getInput() {
		return fInput;
	}

	@Override
	protected String getExplorerId() {
		return WORK_ITEM_EXPLORER_VIEW_ID;
	}
	
    protected void contributeActionBarItems(IMenuManager actionBars){
    	// Removes any old entry, reloads fColumns from the viewer, then adds a Columns action only
    	// when the input's source has a team repository. Requires a non-null view on the viewer,
    	// which the menu listener checks first.
    	resetColumnMenu();
    	refreshColumns();
    	
		ITeamRepository teamRepository= null;
		if (getInput() != null) {
			teamRepository = getInput().getWorkItemSource().getTeamRepository();
		}    	
		if (teamRepository != null) {
			fMenuContributionItem = new Action(Messages.WorkItemExplorer2_MENU_COLUMNS) {
				public void run() {
					ColumnsDialog dialog= new ColumnsDialog(getViewSite().getShell(), fInput) {
						// The dialog asks this view whether a column is shown, answered from
						// fColumns.
						protected boolean isColumnVisible(String id) {
							return isTheColumnVisible(id);
						}
					};
			    	
			    	if (dialog.open() == Window.OK) {
			    		toggleColumns(dialog.getColumnsToToggle());
			    	}
				}
			};
			fMenuContributionItem.setId(WorkItemExplorer2.COLUMNS_ACTION_ID);
			actionBars.add(fMenuContributionItem);
		}
    }
	
	private boolean isTheColumnVisible(String id) {
		// Visible means present in fColumns; the stored column itself is not inspected.
		QueryViewColumn column = fColumns.get(id);
		if (column != null)
			return true;
		return false;
	}

	/**
	 * Toggle the columns, making visible or removing them
	 * 
	 * @param columnIds
	 */
	private void toggleColumns(Collection<String> columnIds) {
		// Each id flips membership: present columns are removed, absent ones added. An empty
		// collection returns without refreshing. Example: with {id, summary}, toggling [summary,
		// owner] leaves {id, owner}.
		if (columnIds.isEmpty()) {
			return;
		}
		for (Iterator<String> ids = columnIds.iterator(); ids.hasNext();) {
			String identifier = ids.next();
			QueryViewColumn column = fColumns.get(identifier);
			if (column != null) {
				fColumns.remove(identifier);
			}
			else {
				// Added columns are created fresh, so settings a column had before it was removed
				// are not restored.
				fColumns.put(identifier, new QueryViewColumn(identifier, true, 0, 0, -1));
			}
		}
		refreshView();
	}
	
	private void refreshColumns() {
		// Discards the previous map and reloads it from the view's current columns; if two columns
		// share an attribute identifier, the later one wins.
		fColumns= new TreeMap<String, QueryViewColumn>();
		QueryViewColumn[] columns = fWorkItemViewer.getView().getColumns();
		for (int i = 0; i < columns.length; i++) {
			fColumns.put(columns[i].getAttributeIdentifier(), columns[i]);
		}
	}
	
	private void refreshView() {
		// An empty column set is not allowed: summary is toggled in, and toggleColumns calls
		// refreshView again, which pushes that single column. The outer call then continues and
		// pushes the same set once more. Removing every column thus leaves just summary.
		if (fColumns.size() == 0) {
			Collection<String> ids = new ArrayList<String>();
			ids.add(IWorkItem.SUMMARY_PROPERTY);
			
			toggleColumns(ids);
		}
		ArrayList columnCollection= new ArrayList(fColumns.values());
		Collections.sort(columnCollection, getColumnOrderComparator());
		QueryViewColumn[] sortedColumns= (QueryViewColumn[])columnCollection.toArray(new QueryViewColumn[columnCollection.size()]);
		fWorkItemViewer.getView().setColumns(sortedColumns);
		fWorkItemViewer.setView(fWorkItemViewer.getView());
	}
	
	private void resetColumnMenu() {
		// Clears the flag and removes the old Columns entry so the next menu opening builds a
		// fresh one for the current input.
		installedColumnMenu= false;
		if (fMenuContributionItem != null) {
			IMenuManager actionBars = getViewSite().getActionBars().getMenuManager();
			actionBars.remove(fMenuContributionItem.getId());
		}
	}

	/* Orders columns by their position in getColumnOrder(); columns not listed there come last */
	protected Comparator getColumnOrderComparator() {
		// Example with the default order: Id sorts before Summary since index 1 is below 5; Owner
		// sorts before an unlisted attribute; two unlisted ones compare equal, and because
		// Collections.sort is stable they keep the TreeMap's identifier order.
		final List orderList= getColumnOrder();
		return new Comparator() {
			public int compare(Object o1, Object o2) {
				String attributeId1 = ((QueryViewColumn)o1).getAttributeIdentifier();
				String attributeId2 = ((QueryViewColumn)o2).getAttributeIdentifier();
				if (orderList.contains(attributeId1) && orderList.contains(attributeId2)) {
					if (orderList.indexOf(attributeId1) < orderList.indexOf(attributeId2))
						return -1;
					else return 1;
				}
				else if (orderList.contains(attributeId1) && !orderList.contains(attributeId2))
					return -1;
				else if (!orderList.contains(attributeId1) && orderList.contains(attributeId2))
					return 1;
				else return 0;
				
			}
		};		
	}
	
	/**
	 * Default order of known attributes used when refreshView sorts columns; protected so a
	 * subclass can supply a different order.
	 */
	protected List getColumnOrder() {
		List list= new ArrayList();

		list.add(IWorkItem.TYPE_PROPERTY);
		list.add(IWorkItem.ID_PROPERTY);
		list.add(IWorkItem.STATE_PROPERTY);	
		list.add(IWorkItem.PRIORITY_PROPERTY);	
		list.add(IWorkItem.SEVERITY_PROPERTY);		
		list.add(IWorkItem.SUMMARY_PROPERTY);	
		list.add(IWorkItem.OWNER_PROPERTY);	
		list.add(IWorkItem.CREATOR_PROPERTY);	
		
		return list;
	}
	
	@Override
	protected void show(WorkItemViewerInput input, boolean addToHistory) {
		// After the base class shows the new input, the Columns entry is dropped and the flag
		// cleared, so the menu is rebuilt with this input's columns and repository.
		super.show(input, addToHistory);
		resetColumnMenu();
	}
	
}
