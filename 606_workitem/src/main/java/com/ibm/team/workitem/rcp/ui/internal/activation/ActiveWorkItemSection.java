/*
 * Shows the user's current work item as a one-line teaser label and the recent activation history
 * as a table inside a dashboard section. Content comes from the work item activation manager:
 * activation events reach the ActiveWorkItemListener participant, and repository "state" changes
 * reach TeamRepositoryLoginListener. Both resolve handles into full work items away from the UI
 * thread, then hand the results to the UI thread for updateTeaser and fViewer.setInput.
 * createTeaser must run before any teaser update, because updateTeaser uses the label and resource
 * manager it creates. dispose detaches every listener that createContent attached.
 */
package com.ibm.team.workitem.rcp.ui.internal.activation;

import com.ibm.team.foundation.rcp.ui.dnd.ViewerDragSupport;
import com.ibm.team.jface.JazzResources;
import com.ibm.team.jface.NoScrollbarsTable;
import com.ibm.team.jface.dashboard.ISectionListener;
import com.ibm.team.jface.dashboard.Section;
import com.ibm.team.jface.dashboard.SectionLabel;
import com.ibm.team.jface.labelProviders.ElementRemovedNotifierImpl;
import com.ibm.team.jface.labelProviders.StandardLabelProvider;
import com.ibm.team.jface.tooltip.TooltipSupport;
import com.ibm.team.jface.util.UIUpdaterJob;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.client.ITeamRepositoryService;
import com.ibm.team.repository.client.TeamPlatform;
import com.ibm.team.repository.client.util.IEventSource;
import com.ibm.team.repository.client.util.IListener;
import com.ibm.team.repository.client.util.PropertyChangeEvent;
import com.ibm.team.repository.common.ItemNotFoundException;
import com.ibm.team.repository.common.NotLoggedInException;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.workitem.common.model.IWorkItem;
import com.ibm.team.workitem.common.model.IWorkItemHandle;
import com.ibm.team.workitem.common.text.WorkItemTextUtilities;
import com.ibm.team.workitem.rcp.core.ClientModel;
import com.ibm.team.workitem.rcp.core.activation.IWorkItemActivationManager;
import com.ibm.team.workitem.rcp.core.activation.WorkItemActivationEvent;
import com.ibm.team.workitem.rcp.core.activation.WorkItemActivationParticipant;
import com.ibm.team.workitem.rcp.ui.WorkItemUI;
import com.ibm.team.workitem.rcp.ui.internal.HelpContextIds;
import com.ibm.team.workitem.rcp.ui.internal.WorkItemRCPUIPlugin;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.eclipse.core.runtime.Assert;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.SubProgressMonitor;
import org.eclipse.jface.action.IMenuListener;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.action.Separator;
import org.eclipse.jface.resource.FontDescriptor;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.jface.resource.LocalResourceManager;
import org.eclipse.jface.resource.ResourceManager;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.IBaseLabelProvider;
import org.eclipse.jface.viewers.ILabelProviderListener;
import org.eclipse.jface.viewers.IOpenListener;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.LabelProviderChangedEvent;
import org.eclipse.jface.viewers.OpenEvent;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.dnd.DND;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Table;
import org.eclipse.ui.IViewSite;

public final class ActiveWorkItemSection extends Section implements
		ISectionListener {

	/**
	 * Activation participant that re-resolves the history and, for one event type, the event's
	 * work item, then refreshes the teaser and table on the UI thread.
	 */
	private final class ActiveWorkItemListener extends WorkItemActivationParticipant {

		public IStatus handleActivationEvent(WorkItemActivationEvent event, IProgressMonitor monitor) {
			Assert.isNotNull(event);
			// Callers may pass no monitor, and the sub-monitors and beginTask below need a
			// non-null one.
			if (monitor == null) {
				monitor = new NullProgressMonitor();
			}
			
			// Other event types fall through the switch untouched and still report OK.
			switch (event.getType()) {
				case 0: {
					try {
						// The 100 units are split 50/50 between resolving the history and
						// resolving the event's work item.
						monitor.beginTask(Messages.ActiveWorkItemSection_RESOLVING_WORK_ITEMS, 100);
						final IWorkItemHandle[] history = resolveWorkItems(ClientModel.getWorkItemActivationManager().getActivationHistory(), new SubProgressMonitor(monitor, 50));
						// If resolving fails this is null, and updateTeaser(null, true) then shows
						// the red error text instead of "no current work".
						final IWorkItem item = resolveWorkItem(event.getWorkItem(), new SubProgressMonitor(monitor, 50));
						// Widgets may only be touched on the display thread, so the resolved
						// values are captured in finals and applied asynchronously.
						Display.getDefault().asyncExec(new Runnable() {
							public void run() {
								updateTeaser(item, true);
								fViewer.setInput(history);								
							}});
					}
					finally {
						monitor.done();
					}
					break;
				}
				case 1: {
					try {
						// Only the history is resolved in this branch, so the whole 50-unit task
						// goes to one sub-monitor.
						monitor.beginTask(Messages.ActiveWorkItemSection_RESOLVING_WORK_ITEMS, 50);
						final IWorkItemHandle[] history = resolveWorkItems(ClientModel.getWorkItemActivationManager().getActivationHistory(), new SubProgressMonitor(monitor, 50));
						Display.getDefault().asyncExec(new Runnable() {
							public void run() {
								// Passing false shows the plain no-current-work text rather than
								// the error text.
								updateTeaser(null, false);
								fViewer.setInput(history);								
							}});
					}
					finally {
						monitor.done();
					}
					break;
				}
			}
			
			return Status.OK_STATUS;
		}

	}
	
	/**
	 * Tracks every known repository and reacts to its "state" property: one state reloads history
	 * and the current item, another clears the section if the shown item came from that
	 * repository.
	 */
	private final class TeamRepositoryLoginListener implements ITeamRepositoryService.IRepositoryServiceListener, IListener {

		TeamRepositoryLoginListener() {
		}

		/**
		 * Subscribes only to the "state" property; handleEvents filters again because the generic
		 * list can carry other event kinds.
		 */
		public void addedRepository(ITeamRepository repository) {
			Assert.isNotNull(repository);
			
			repository.addGenericListener("state", this); //$NON-NLS-1$
		}

		public void handleEvents(List events) {
			Assert.isNotNull(events);

			Iterator iterator= events.iterator();
		    while (iterator.hasNext()) {
            	Object next= iterator.next();
            	if(next instanceof PropertyChangeEvent) {
            		PropertyChangeEvent propertyEvent= (PropertyChangeEvent)next;
                    Object propertyName = propertyEvent.getProperty();
                    if("state".equals(propertyName)) { //$NON-NLS-1$
                    	IEventSource eventSource = propertyEvent.getEventSource();
                    	if (eventSource instanceof ITeamRepository) {
                    		ITeamRepository repository = (ITeamRepository)eventSource;
                    		IWorkItemActivationManager workItemActivationManager= ClientModel.getWorkItemActivationManager();
        					// States other than the two handled below are ignored.
        					int newState= repository.getState();
        					switch(newState) {
    							case 1: {
									// Initialize work items as soon as we login
									final IWorkItemHandle[] history = workItemActivationManager.getActivationHistory();
									// The history is resolved in the background, and the result is
									// kept in the job's field so the UI half can install it.
									UIUpdaterJob job = new UIUpdaterJob(Messages.ActiveWorkItemSection_INITIALIZING_RECENT_WORK) {
										private IWorkItem[] fHistory = new IWorkItem[0];
										public IStatus runInBackground(IProgressMonitor monitor) {
											fHistory = resolveWorkItems(history, monitor);
											return Status.OK_STATUS;
										}
										public IStatus runInUI(IProgressMonitor monitor) {
											Control control= fViewer.getControl();
											// The section may have been disposed before the job
											// gets to run, so every UI callback checks the control
											// first.
											if(control!=null && !control.isDisposed())
												fViewer.setInput(fHistory);
											return Status.OK_STATUS;
										}
									};
									job.schedule();
									
									// Read separately from the history, so the teaser job runs
									// only when something is active.
									final IWorkItemHandle handle = workItemActivationManager.getActiveWorkItem();
									if (handle != null) {
										job = new UIUpdaterJob(Messages.ActiveWorkItemSection_INITIALIZING_CURRENT_WORK) {
											private IWorkItem fWorkItem = null;
											public IStatus runInBackground(IProgressMonitor monitor) {
												fWorkItem = resolveWorkItem(handle, monitor);
												return Status.OK_STATUS;
											}
											public IStatus runInUI(IProgressMonitor monitor) {
												Control control= fViewer.getControl();
												if(control!=null && !control.isDisposed())
													updateTeaser(fWorkItem,  true);
												return Status.OK_STATUS;
											}
										};
										job.schedule();
									}
									else {
										// Nothing to resolve here, but this listener may be called
										// off the UI thread, so the teaser reset is still posted
										// to the display.
										Display.getDefault().asyncExec(new Runnable() {
											public void run() {
												Control control= fViewer.getControl();
												if(control!=null && !control.isDisposed())
													updateTeaser(null, false);
											}
										});
									}
    							} break;
    							case 3: {
    								// Only worry about this repository if a work item belongs to it
    								ITeamRepository repositoryWithWorkItems= getTeamRepository();
    								if(repositoryWithWorkItems!=null && repositoryWithWorkItems.getRepositoryURI().equals(repository.getRepositoryURI())) {
            							Display.getDefault().asyncExec(new Runnable() {
            								public void run() {
            									Control control= fViewer.getControl();
            									if(control!=null && !control.isDisposed()) {
            										updateTeaser(null, false);
            										// Get rid of the work items at the bottom.
            	        							fViewer.setInput(NO_WORK_ITEMS);
            									}
            								}
            							});        									
    								}
    							} break;
    						}
                    	}
                    }
            	}
            }
		}

		/**
		 * Mirrors addedRepository; dispose also calls this for every repository still registered.
		 */
		public void removedRepository(ITeamRepository repository) {
			Assert.isNotNull(repository);
			repository.removeGenericListener("state", this); //$NON-NLS-1$
		}

	}

    /**
     * Tooltip for the teaser label: whatever the mouse position, the element shown is the
     * activation manager's current active handle.
     */
    private final class WorkItemTooltipSupport extends TooltipSupport {
    	
		public WorkItemTooltipSupport(Control control) {
			super(control, true, true, false);
		}

		/**
		 * Coordinates are ignored because the label only ever stands for one item.
		 */
		protected Object mapElement(int x, int y) {
			return ClientModel.getWorkItemActivationManager().getActiveWorkItem();
		}

		protected void openRequested(Object element) {
			// we might not have the work item in question anymore if the current work item is reset. 
			IWorkItemHandle activeWorkItem= ClientModel.getWorkItemActivationManager().getActiveWorkItem();
			if(activeWorkItem != null) {
				WorkItemUI.openEditor(getSectionSite().getViewSite().getPage(), activeWorkItem);
			}
		}

	}

	/**
	 * Shared empty input used to clear the table.
	 */
	private static final IWorkItem[] NO_WORK_ITEMS = new IWorkItem[0];

    /**
     * Fetches one work item with the medium profile from the repository that is the handle's
     * origin. Returns null when the origin is not a repository, the item is missing, the user is
     * not logged in, or any other repository error occurs; only the last case is logged.
     */
    static final IWorkItem resolveWorkItem(IWorkItemHandle handle, IProgressMonitor monitor) {
    	Assert.isNotNull(handle);
    	Assert.isNotNull(monitor);
		
    	IWorkItem result = null;
    	Object origin= handle.getOrigin();
		if(origin instanceof ITeamRepository) {
			ITeamRepository repository = (ITeamRepository) origin;
			try {
				result = (IWorkItem)repository.itemManager().fetchPartialItem(handle, 0, IWorkItem.MEDIUM_PROFILE.getProperties(), monitor);
			} catch (ItemNotFoundException e) {
				// ignore this
			} catch (NotLoggedInException e) {
				// ignore this
			} catch (TeamRepositoryException e) {
				WorkItemRCPUIPlugin.getDefault().log(Messages.ActiveWorkItemSection_ERROR_RESOLVING_WORK_ITEM, e);
			}
		}
		
		return result;
    }

	/**
	 * Resolves many handles with one fetch per repository and returns the found items in the
	 * original handle order. Handles with a non-repository origin, missing items and items from a
	 * repository whose fetch throws are dropped rather than returned as nulls. Example: handles
	 * [A@r1, B@r2, C@r1] give groups r1:[A,C] and r2:[B], a task of 200 units and the result
	 * [A,B,C]; if r2 throws, the result is [A,C]. An empty input returns an empty array without
	 * touching the monitor.
	 */
	static final IWorkItem[] resolveWorkItems(IWorkItemHandle[] handles, IProgressMonitor monitor) {
		Assert.isNotNull(handles);
		Assert.isNotNull(monitor);
		
		IWorkItem[] result = null;

		if (handles.length > 0) { 
			try {
				// Group the handles by repository for batch fetching
				Map<ITeamRepository, List<IWorkItemHandle>> repositories = new HashMap<ITeamRepository, List<IWorkItemHandle>>(handles.length);
				for(IWorkItemHandle handle : handles) {
					Object origin = handle.getOrigin();
					if(origin instanceof ITeamRepository) {
						ITeamRepository repository = (ITeamRepository)origin;
						List<IWorkItemHandle> repositoryHandles = repositories.get(repository);
						if(repositoryHandles == null) {
							repositoryHandles = new ArrayList<IWorkItemHandle>(4);
							repositories.put(repository, repositoryHandles);
						}
						repositoryHandles.add(handle);
					}
				}
				// Each repository gets 100 units, so the total grows with the number of distinct
				// repositories.
				monitor.beginTask(Messages.ActiveWorkItemSection_RESOLVING_WORK_ITEMS, 100 * repositories.size());
				Map<UUID, IWorkItem> data = new HashMap<UUID, IWorkItem>(handles.length);
				for(Map.Entry<ITeamRepository, List<IWorkItemHandle>> entry : repositories.entrySet()) {
					List<IWorkItemHandle> list = entry.getValue();
					try {
						// The loop below pairs results with handles by index, relying on the
						// returned list matching the order and size of the handle list.
						List items = entry.getKey().itemManager().fetchPartialItems(list, 0, IWorkItem.MEDIUM_PROFILE.getProperties(), new SubProgressMonitor(monitor, 100));
						for (int i = 0; i < list.size(); i++) {
							IWorkItem workItem = (IWorkItem)items.get(i);
							if(workItem != null) {
								// Keyed by item id, so a handle listed twice in the input appears
								// twice in the result, both times as the same fetched item.
								data.put(list.get(i).getItemId(), workItem);
							}
						}
					} catch (ItemNotFoundException e) {
						// Ignore the missing handles
					} catch (NotLoggedInException e) {
						// ignore this
					} catch (TeamRepositoryException e) {
						WorkItemRCPUIPlugin.getDefault().log(Messages.ActiveWorkItemSection_ERROR_RESOLVING_WORK_ITEM, e);
					}
				}
				Collection<IWorkItem> items = new ArrayList<IWorkItem>(handles.length);
				// Walking the original array, not the map, restores the caller's order, such as
				// most recent first in the activation history.
				for (IWorkItemHandle handle : handles) {
					IWorkItem workItem = data.get(handle.getItemId());
					if(workItem != null) {
						items.add(workItem);
					}
				}
				result = items.toArray(new IWorkItem[items.size()]);
			}
			finally {
				monitor.done();
			}
		}
		else {
			result = new IWorkItem[0];
		}
		return result;
	}

    /**
     * On this platform a plain Table is used; elsewhere the NoScrollbarsTable wrapper is used, and
     * fTable stays null on carbon.
     */
    private boolean fCarbon = "carbon".equals(SWT.getPlatform()); //$NON-NLS-1$

	/**
	 * Set by the section callbacks; setFocus moves focus into the table only while expanded.
	 */
	private boolean fExpanded = false;
	
	private IBaseLabelProvider fLabelProvider = null;
	
	private final WorkItemActivationParticipant fParticipant = new ActiveWorkItemListener();
	
	private final TeamRepositoryLoginListener fRepositoryListener = new TeamRepositoryLoginListener();
	
	private SectionLabel fSectionLabel = null;
	private NoScrollbarsTable fTable;
	private TableViewer fViewer = null;
	/**
	 * Work item shown in the teaser, also read by the teaser's context menu and by
	 * getTeamRepository.
	 */
	private IWorkItem fWorkItem = null;
	/**
	 * Tied to the section label, so the colour and font it creates are freed when the label is
	 * disposed.
	 */
	private ResourceManager fSectionLabelResourceManager;
	
	/**
	 * Builds the history table, wires menus, tooltips and open handling, and starts loading from
	 * repositories the user is already logged in to.
	 */
	public void createContent(Composite parent) {
		Assert.isNotNull(parent);
		
		// Listen for work item activation
        IWorkItemActivationManager workItemActivationManager= ClientModel.getWorkItemActivationManager();
		// The participant is registered before the viewer exists; its UI updates are posted
		// asynchronously, so fViewer is normally set by the time they run.
		workItemActivationManager.addActivationParticipant(fParticipant);
		
		if (fCarbon) {
			// Carbon keeps the table's default background; the other branch copies the parent's
			// background.
			fViewer = new TableViewer(new Table(parent, SWT.FULL_SELECTION | SWT.MULTI | SWT.HIDE_SELECTION));
		} else {
			// The table is never to have scrollbars
			fTable= new NoScrollbarsTable(parent, SWT.FULL_SELECTION | SWT.MULTI | SWT.HIDE_SELECTION);
			fTable.getTable().setBackground(parent.getBackground());			
			fViewer= new TableViewer(fTable.getTable());
		}
		// Rows can be dragged out as links only.
		new ViewerDragSupport(fViewer, DND.DROP_LINK);
		
		fLabelProvider= new StandardLabelProvider(new ElementRemovedNotifierImpl());
        // A label change may affect any row, so the whole viewer is refreshed, with labels
        // recomputed.
        fLabelProvider.addListener(new ILabelProviderListener() {
			public void labelProviderChanged(LabelProviderChangedEvent event) {
				Control control= fViewer.getControl();
				if(control!=null && !control.isDisposed()) {
					fViewer.refresh(true);
				}
			}});
        fViewer.setLabelProvider(fLabelProvider);
        
        fViewer.setContentProvider(new ArrayContentProvider());
        
        // Row tooltips open the hovered work item; other element types are ignored.
        new TooltipSupport(fViewer.getTable(), true, true) {
        	protected void openRequested(Object element) {
        		if (element instanceof IWorkItem) {
					WorkItemUI.open(getSectionSite().getViewSite().getPage(), element);
        		}
        	}
        };
        
        getSectionSite().addSelectionProvider(fViewer);
        
        createContextMenu();
        
        // Double-click or Enter opens only the first selected item, even though the table allows
        // multi-selection.
        fViewer.addOpenListener(new IOpenListener() {
			public void open(OpenEvent event) {
				ISelection selection= event.getSelection();
				if(selection instanceof IStructuredSelection) {
					IStructuredSelection structuredSelection= (IStructuredSelection)selection;
					Object firstElement= structuredSelection.getFirstElement();
					if(firstElement instanceof IWorkItemHandle)
						WorkItemUI.open(getSectionSite().getViewSite().getPage(), firstElement);					
				}
			}});
		
		// Initialize the current team repositories
		ITeamRepositoryService teamRepositoryService= TeamPlatform.getTeamRepositoryService();
		// The service listener is added before the current repositories are listed, so a
		// repository added in between is still reported.
		teamRepositoryService.addRepositoryServiceListener(fRepositoryListener);
		ITeamRepository[] teamRepositories= teamRepositoryService.getTeamRepositories();
		boolean hadLoggedInRepositories= false;
		// Each logged-in repository schedules its own pair of jobs, and each job resolves the full
		// history, which spans all repositories.
		for(ITeamRepository teamRepository : teamRepositories) {
			fRepositoryListener.addedRepository(teamRepository);
			if(teamRepository.loggedIn()) {
				hadLoggedInRepositories= true;
				// Initialize work items if this is a repository we're already to work with (i.e. already logged in)
				final IWorkItemHandle[] history = workItemActivationManager.getActivationHistory();
				UIUpdaterJob job = new UIUpdaterJob(Messages.ActiveWorkItemSection_INITIALIZING_RECENT_WORK) {
					private IWorkItem[] fHistory = new IWorkItem[0];
					public IStatus runInBackground(IProgressMonitor monitor) {
						fHistory = resolveWorkItems(history, monitor);
						return Status.OK_STATUS;
					}
					public IStatus runInUI(IProgressMonitor monitor) {
						Control control= fViewer.getControl();
						if(control!=null && !control.isDisposed())
							fViewer.setInput(fHistory);
						return Status.OK_STATUS;
					}
				};
				job.schedule();
				final IWorkItemHandle handle = workItemActivationManager.getActiveWorkItem();
				if (handle != null) {
					job = new UIUpdaterJob(Messages.ActiveWorkItemSection_INITIALIZING_CURRENT_WORK) {
						private IWorkItem fWorkItem = null;
						public IStatus runInBackground(IProgressMonitor monitor) {
							fWorkItem = resolveWorkItem(handle, monitor);
							return Status.OK_STATUS;
						}
						public IStatus runInUI(IProgressMonitor monitor) {
							Control control= fViewer.getControl();
							if(control!=null && !control.isDisposed())
								updateTeaser(fWorkItem, true);
							return Status.OK_STATUS;
						}
					};
					job.schedule();
				}
				else {
					// Unlike the listener path, this already runs on the UI thread, so the teaser
					// is updated directly.
					updateTeaser(null, false);
				}
			}
		}
		
		// Initialize the teaser if we didn't find any repositories we are logged in to.
		if(!hadLoggedInRepositories)
			updateTeaser(null, false);
		
		// Attaches the section's help context id to the content parent.
		HelpContextIds.hookHelpListener(parent, "com.ibm.team.workitem.rcp.ui.active_work_item_section"); //$NON-NLS-1$
	}

	private void createContextMenu() {
        MenuManager menuManager= new MenuManager();
        // The menu is emptied before every showing, so only the "additions" group is rebuilt;
        // contributions registered below are added into that group.
        menuManager.setRemoveAllWhenShown(true);
        menuManager.addMenuListener(new IMenuListener() {
			public void menuAboutToShow(IMenuManager manager) {
				Assert.isNotNull(manager);
				manager.add(new Separator("additions")); //$NON-NLS-1$
			}
        });
        Control control = fViewer.getControl();
		control.setMenu(menuManager.createContextMenu(control));
        // Registering with the view site, using the viewer as selection provider, lets
        // contributions act on the selected rows.
        getSectionSite().getViewSite().registerContextMenu(menuManager, fViewer);
	}
	
	/**
	 * Builds the teaser row: a right-aligned label holding the current work item, with its own
	 * context menu and tooltip, plus a clear-history entry in the section menu.
	 */
	public void createTeaser(Composite parent) {
		Assert.isNotNull(parent);
		
		// Two columns are declared, but only the label is added here.
		GridLayout layout= new GridLayout(2, false);
		layout.marginHeight= 0;
		layout.marginWidth= 1;
		layout.horizontalSpacing= 1;
		layout.marginTop= 1;
		parent.setLayout(layout);
		
		fSectionLabel= new SectionLabel(parent, SWT.RIGHT);
		fSectionLabel.setLayoutData(new GridData(SWT.END, SWT.CENTER, true, true));
		fSectionLabel.setBackground(parent.getBackground());
		
		MenuManager menuManager= new MenuManager();
		menuManager.setRemoveAllWhenShown(true);
		menuManager.addMenuListener(new IMenuListener() {
			public void menuAboutToShow(IMenuManager manager) {
				Assert.isNotNull(manager);
				
				IViewSite site= getSectionSite().getViewSite();
				// Receives fWorkItem as it is at the moment the menu opens, possibly null.
				ActiveWorkItemControl.fillActiveWorkItemMenu(site.getShell(), site.getPage(), manager, fWorkItem);				
			}});
		
		fSectionLabel.setMenu(menuManager.createContextMenu(fSectionLabel));
		new WorkItemTooltipSupport(fSectionLabel);
		
		fSectionLabelResourceManager= new LocalResourceManager(JFaceResources.getResources(), fSectionLabel);
		// Dark grey; updateTeaser sets this again so that the red error colour does not persist.
		fSectionLabel.setForeground(JazzResources.getColor(fSectionLabelResourceManager, new RGB(80, 80, 80)));
		Font defaultFont= JFaceResources.getDefaultFont();
		FontData[] fontData= defaultFont.getFontData();
		// Each font entry is made one unit smaller than the default height.
		for(int index=0; index<fontData.length; ++index)
			fontData[index].setHeight(fontData[index].getHeight()-1);
		fSectionLabel.setFont(JazzResources.getFont(fSectionLabelResourceManager, FontDescriptor.createFrom(fontData), defaultFont));
        
        // Add the reset menu item
        Menu menu= getSectionSite().getSectionMenu();
		MenuItem resetMenuItem= new MenuItem(menu, SWT.NONE);
		resetMenuItem.setText(Messages.ActiveWorkItemSection_CLEAR_HISTORY);
		// Clearing the history does not change the teaser; only the table is emptied.
		resetMenuItem.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent event) {
				Assert.isNotNull(event);
		        IWorkItemActivationManager workItemActivationManager= ClientModel.getWorkItemActivationManager();
				workItemActivationManager.resetActivationHistory();
				fViewer.setInput(new Object[0]);
			}});

		// The help id goes on the grandparent here, while createContent hooks the content parent
		// itself.
		HelpContextIds.hookHelpListener(parent.getParent(), "com.ibm.team.workitem.rcp.ui.active_work_item_section"); //$NON-NLS-1$
	}
	
	/**
	 * Undoes every registration made in createContent, covering the service listener, the
	 * per-repository "state" listeners and the activation participant, and disposes the label
	 * provider and table wrapper.
	 */
	public void dispose()	{
		super.dispose();

		ITeamRepositoryService teamRepositoryService= TeamPlatform.getTeamRepositoryService();
		teamRepositoryService.removeRepositoryServiceListener(fRepositoryListener);
		ITeamRepository[] teamRepositories= teamRepositoryService.getTeamRepositories();
		for(ITeamRepository teamRepository : teamRepositories)
			fRepositoryListener.removedRepository(teamRepository);
		
		if (fLabelProvider != null) {
			fLabelProvider.dispose();
			fLabelProvider= null;
		}
		
		// Null on carbon, where the plain Table is disposed with its parent instead.
		if (fTable != null) {
			fTable.dispose();
		}
		
        IWorkItemActivationManager workItemActivationManager= ClientModel.getWorkItemActivationManager();
		workItemActivationManager.removeActivationParticipant(fParticipant);
	}

	/**
	 * Repository of the work item currently shown in the teaser, or null when none is shown or its
	 * origin is not a repository.
	 */
	private ITeamRepository getTeamRepository(){
		if (fWorkItem != null && fWorkItem.getOrigin() instanceof ITeamRepository){
			return (ITeamRepository)fWorkItem.getOrigin();
		} else {
			return null;
		}
	}
	
	public void sectionCollapsed() {
		fExpanded= false;
	}

	public void sectionExpanded() {
		fExpanded= true;
	}

	/**
	 * When the maximized section clips the table, the wrapper shows its scroll bars once; carbon's
	 * plain table has no such wrapper.
	 */
	public void sectionMaximized(boolean isContentClipped) {
		if (!fCarbon && isContentClipped) {
			if (fTable != null && !fTable.isDisposed()) {
				fTable.showVerticalScrollBarsOnce();
			}
		}
	}

	public void sectionOpened() {
	}

	public void sectionResized() {
	}

	/**
	 * Focus moves into the table only when the section is expanded and some row is selected;
	 * otherwise the call does nothing.
	 */
	public void setFocus() {
		if (fExpanded) {
			if (fCarbon && ((Table)fViewer.getControl()).getSelectionCount() > 0) {
				fViewer.getControl().setFocus();
			} else if (!fCarbon && fTable.getTable().getSelectionCount() > 0) {
				fTable.getTable().setFocus();
			}
		}
	}

	/**
	 * Records workItem as the teaser's item and rewrites the label: the formatted work item text
	 * when present, otherwise red error text if errorResolving is set, or the plain
	 * no-current-work text. Must run on the UI thread after createTeaser.
	 */
	private void updateTeaser(IWorkItem workItem, boolean errorResolving) {
		fWorkItem= workItem;
		fSectionLabel.setForeground(JazzResources.getColor(fSectionLabelResourceManager, new RGB(80, 80, 80)));
		if (workItem == null) {
			if (errorResolving) {
				fSectionLabel.setText(Messages.ActiveWorkItemSection_TEXT_ERROR_RESOLVING_WORK_ITEM);
				fSectionLabel.setForeground(fSectionLabel.getDisplay().getSystemColor(SWT.COLOR_RED));
			} else {
				fSectionLabel.setText(Messages.ActiveWorkItemSection_NO_CURRENT_WORK);
			}
		} else {
			fSectionLabel.setText(MessageFormat.format(Messages.ActiveWorkItemSection_CURRENT_WORK, WorkItemTextUtilities.getWorkItemText(workItem, 32)));
		}
		// The text width changes with each item, so the teaser area is laid out again.
		getSectionSite().layoutTeaser();
		
	}
	
}
