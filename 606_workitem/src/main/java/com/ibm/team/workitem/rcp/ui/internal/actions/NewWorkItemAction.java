/*
 * A workbench-window pulldown action for creating work items in connected project areas. The
 * button runs `run`, which either creates a work item of the first type in the default project
 * area or opens the new-work-item wizard. `getMenu` builds one menu lazily and refills it from the
 * work item type cache, template history and connected project areas each time it opens. `init`
 * must come first: it creates the label provider and registers a listener with both registries.
 * That listener refreshes the type cache in background jobs and clears a default project area that
 * is no longer connected, and `dispose` unregisters it and frees the menu and images.
 */
package com.ibm.team.workitem.rcp.ui.internal.actions;

import static com.ibm.team.workitem.rcp.ui.internal.ProjectAreaPicker.fgProjectAreaComparator;
import static com.ibm.team.workitem.rcp.ui.internal.ProjectAreaPicker.getAllConnectedProjectAreas;
import static com.ibm.team.workitem.rcp.ui.internal.ProjectAreaPicker.getUnambiguousProjectName;

import com.ibm.team.foundation.client.util.FoundationJob;
import com.ibm.team.jface.JazzResources;
import com.ibm.team.process.common.IProjectArea;
import com.ibm.team.process.common.IProjectAreaHandle;
import com.ibm.team.process.common.ITeamAreaHandle;
import com.ibm.team.process.internal.ide.ui.EditorUtilities;
import com.ibm.team.process.rcp.ui.teamnavigator.ConnectedProjectAreaRegistry;
import com.ibm.team.process.rcp.ui.teamnavigator.IConnectedProjectAreaRegistryChangeEvent;
import com.ibm.team.process.rcp.ui.teamnavigator.IConnectedProjectAreaRegistryListener;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.NotLoggedInException;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.util.NLS;
import com.ibm.team.workitem.client.IWorkItemClient;
import com.ibm.team.workitem.client.WorkItemOperation;
import com.ibm.team.workitem.client.WorkItemWorkingCopy;
import com.ibm.team.workitem.common.internal.util.ItemHandleAwareHashSet;
import com.ibm.team.workitem.common.model.ICategory;
import com.ibm.team.workitem.common.model.IWorkItemType;
import com.ibm.team.workitem.common.model.ItemProfile;
import com.ibm.team.workitem.rcp.ui.WorkItemUI;
import com.ibm.team.workitem.rcp.ui.WorkItemUIOperation;
import com.ibm.team.workitem.rcp.ui.internal.ConnectedProjectAreas;
import com.ibm.team.workitem.rcp.ui.internal.IDefaultProjectAreaListener;
import com.ibm.team.workitem.rcp.ui.internal.ProjectAreaPicker.ProjectAreaLabelProvider;
import com.ibm.team.workitem.rcp.ui.internal.wizards.NewWorkItemWizard;
import com.ibm.team.workitem.rcp.ui.internal.wizards.templates.TemplateInstantiationHistory;
import com.ibm.team.workitem.rcp.ui.internal.wizards.templates.TemplateInstantiationHistory.TemplateHistoryEntry;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;

import org.eclipse.core.runtime.Assert;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.ActionContributionItem;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.action.IContributionItem;
import org.eclipse.jface.action.Separator;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.jface.resource.LocalResourceManager;
import org.eclipse.jface.resource.ResourceManager;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.MenuAdapter;
import org.eclipse.swt.events.MenuEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.IWorkbenchWindowPulldownDelegate;
import org.eclipse.ui.forms.HyperlinkGroup;
import org.eclipse.ui.forms.events.HyperlinkAdapter;
import org.eclipse.ui.forms.events.HyperlinkEvent;
import org.eclipse.ui.forms.widgets.Hyperlink;

/**
 * The inner action classes read `fWindow` and `fLabelProvider`, so they only work between `init`
 * and `dispose`.
 */
@SuppressWarnings("restriction")
public class NewWorkItemAction implements IWorkbenchWindowPulldownDelegate {
	
	/**
	 * Public texts for the dialog shown when a project area offers no work item types;
	 * `NoWorkItemTypesAction` uses them as title, message and hyperlink caption.
	 */
	public static final String NO_TYPES_AVAILABLE_TITLE = Messages.NewWorkItemAction_NO_TYPES_AVALIABLE_TITLE;
	public static final String NO_TYPES_AVAILABLE_MESSAGE = Messages.NewWorkItemAction_NO_TYPES_AVAILABLE_MESSAGE;
	public static final String SHOW_PROCESS_SPECIFICATION_CAPTION = Messages.NewWorkItemAction_SHOW_PROCESS_SPEC_CAPTION;

	/**
	 * Menu entry that creates a work item of one fixed type in one fixed project area; its label
	 * comes from the type's display name, escaped by `asActionName`.
	 */
	private class NewWorkItemWithTypeAction extends Action {
		
		private IWorkItemType fType;
		private IProjectAreaHandle fProjectArea;

		
		public NewWorkItemWithTypeAction(IProjectAreaHandle projectArea, IWorkItemType type, ImageDescriptor desc) {
			super(asActionName(type.getDisplayName()), AS_PUSH_BUTTON);
			fType= type;
			fProjectArea= projectArea;
			if (desc!=null)
				setImageDescriptor(desc);
		}
		
		@Override
		public void run() {
			// Picking a type from a project area's submenu while no default is set and several
			// areas are connected makes that area the default. The next button press then targets
			// it without opening the wizard.
			if (getDefaultProjectArea()==null && getAllConnectedProjectAreas(true).size()>1)
				setDefaultProjectArea(fProjectArea);
			createWorkItem(fProjectArea, fType);
		}
	}
	
	private class SetDefaultProjectAreaAction extends Action {
		
		private IProjectAreaHandle fProjectArea;

		
		/**
		 * Uses `fLabelProvider` for the image, so it fails if built before `init` or after
		 * `dispose`.
		 */
		public SetDefaultProjectAreaAction(IProjectAreaHandle projectArea) {
			super(asActionName(NLS.bind(Messages.NewWorkItemAction_MAKE_DEFAULT_PROJECT_AREA,getUnambiguousProjectName(getAllConnectedProjectAreas(true), projectArea))), AS_PUSH_BUTTON);
			fProjectArea= projectArea;
			setImageDescriptor(ImageDescriptor.createFromImage(fLabelProvider.getImage(projectArea)));
		}
		
		@Override
		public void run() {
			setDefaultProjectArea(fProjectArea);
		}
	}
	
	/**
	 * Fallback entry that opens the wizard, preset to the given project area, or with no preset
	 * when it is null.
	 */
	private class ShowWizardAction extends Action {
		
		private IProjectAreaHandle fProjectArea;

		
		public ShowWizardAction(IProjectAreaHandle projectArea) {
			super(Messages.NewWorkItemAction_CREATE_WORKITEM_ACTION_NAME);
			fProjectArea= projectArea;
		}
		
		@Override
		public void run() {
			// The wizard is initialised with an empty selection, so only the project area passed
			// here preselects anything.
			NewWorkItemWizard wizard= new NewWorkItemWizard(null, fProjectArea);
			wizard.init(fWindow.getWorkbench(), StructuredSelection.EMPTY);
			WizardDialog dialog= new WizardDialog(fWindow.getShell(), wizard);
			dialog.open();
		}
	}
	
	/**
	 * Shown in place of type entries when the cache holds an empty type list for a project area;
	 * it explains this and links to that area's process configuration.
	 */
	class NoWorkItemTypesAction extends Action{

		private Shell fShell;
		IProjectAreaHandle fProjectArea;

		private NoWorkItemTypesAction(Shell shell, IProjectAreaHandle projectArea) {
			super(NO_TYPES_AVAILABLE_TITLE);
			fShell = shell;
			fProjectArea = projectArea;
		}
		
		@Override
		public void run() {
			MessageDialog dialog= new MessageDialog(
					fShell,
					NO_TYPES_AVAILABLE_TITLE,
					null,
					NO_TYPES_AVAILABLE_MESSAGE,
					MessageDialog.INFORMATION,
					new String[]{IDialogConstants.OK_LABEL},
					0){
				@Override
				protected Control createCustomArea(Composite parent) {
					Hyperlink link= new Hyperlink(parent, SWT.NONE);
					link.setLayoutData(new GridData(SWT.END,GridData.CENTER,true,false));
					link.setText(SHOW_PROCESS_SPECIFICATION_CAPTION);
					link.setToolTipText(SHOW_PROCESS_SPECIFICATION_CAPTION);

					link.addHyperlinkListener(new HyperlinkAdapter() {

						@Override
						public void linkActivated(HyperlinkEvent e) {
							// `okPressed` closes the dialog. The page stays null when the window
							// has already been disposed, and it is then handed to the editor call
							// as is.
							okPressed();
						    IWorkbenchPage page = null;
						    if(fWindow != null) {
						        page = fWindow.getActivePage();
						    }
						    // The dialog is closed before the editor is opened
						    EditorUtilities.openProjectAreaEditor(page, fProjectArea, "processConfiguration"); //$NON-NLS-1$
						}
					});
					HyperlinkGroup hyperlinkGroup = new HyperlinkGroup(Display.getCurrent());
					hyperlinkGroup.add(link);
					return link;
				}};

			dialog.open();
		}
	};
	
	/**
	 * One instance serves both registries: connection changes adjust the type cache and the
	 * default, and default changes only refresh the tooltip.
	 */
	private class ConnectedProjectAreaListener implements IConnectedProjectAreaRegistryListener, IDefaultProjectAreaListener {

		public void connectedProjectAreaRegistryChanged(IConnectedProjectAreaRegistryChangeEvent changeEvent) {
			
			// Keeps the label provider's list in step with the connections so names and images in
			// the next menu fill match.
			if (fLabelProvider != null)
				fLabelProvider.setProjectAreas(getAllConnectedProjectAreas(true));

			// Only an event of type 1 that carries an added project area is fetched here, and only
			// while its repository is logged in; otherwise the cache is left alone.
			if (changeEvent.getType() == 1 && changeEvent.getAddedProjectArea() != null) {
				ITeamRepository teamRepository = changeEvent.getTeamRepository();
				if (teamRepository.loggedIn()) {
					// a new project area was added, so include it in the cache
					final IWorkItemClient workItemClient = (IWorkItemClient) teamRepository.getClientLibrary(IWorkItemClient.class);
					// The fetch runs as a system job so the network call stays off the UI thread.
					// It is kept out of the progress view because the user did not ask for it.
					Job j = new FoundationJob(Messages.NewWorkItemAction_UPDATE_TYPES_JOB_NAME) {
						@Override
						protected IStatus runProtected(IProgressMonitor monitor) {
							try {
								IProjectAreaHandle projectArea = changeEvent.getAddedProjectArea();
								populateCache(workItemClient, projectArea, monitor);
							} catch (NotLoggedInException e) {
								return Status.OK_STATUS;
							} catch (TeamRepositoryException e) {
								return new Status(IStatus.ERROR, "com.ibm.team.workitem.rcp.ui", IStatus.ERROR, Messages.NewWorkItemAction_EXCEPTION_FETCHING_TYPES, e); //$NON-NLS-1$
							}
							return Status.OK_STATUS;
						}
					};
					j.setSystem(true);
					j.schedule();
				}
			}
			else if (changeEvent.getType() == 0) {
				ITeamRepository teamRepository = changeEvent.getTeamRepository();
				if (teamRepository.loggedIn()) {
					// a project area was removed, so make sure the still connected project areas have their types in the cache
					final IWorkItemClient workItemClient = (IWorkItemClient) teamRepository.getClientLibrary(IWorkItemClient.class);
					// A project area counts as uncached when `findCachedWorkItemTypes` returns
					// null. An empty list means the types were fetched and there are none, so it
					// is not refetched.
					List<IProjectAreaHandle> connectedPAs = ConnectedProjectAreaRegistry.getDefault().getConnectedProjectAreas(teamRepository);
					final List<IProjectAreaHandle> nonCached = new ArrayList<IProjectAreaHandle>();
					for(IProjectAreaHandle candidate : connectedPAs) {
						List<IWorkItemType> cached = findCachedWorkItemTypes(workItemClient, candidate);
						if (cached == null)
							nonCached.add(candidate);
					}
					if (!nonCached.isEmpty()) {
						Job j = new FoundationJob(Messages.NewWorkItemAction_UPDATE_TYPES_JOB_NAME) {
							@Override
							protected IStatus runProtected(IProgressMonitor monitor) {
								try {
									// All uncached areas share one job. The first repository
									// exception ends the loop, and the remaining areas stay
									// uncached until a later event.
									for(IProjectAreaHandle projectArea : nonCached) {
										populateCache(workItemClient, projectArea, monitor);
									}
								} catch (NotLoggedInException e) {
									return Status.OK_STATUS;
								} catch (TeamRepositoryException e) {
									return new Status(IStatus.ERROR, "com.ibm.team.workitem.rcp.ui", IStatus.ERROR, Messages.NewWorkItemAction_EXCEPTION_FETCHING_TYPES, e); //$NON-NLS-1$
								}
								return Status.OK_STATUS;
							}

						};
						j.setSystem(true);
						j.schedule();
					}
				}
			}

			// if the default project area disconnected make sure it is cleared
			final IProjectAreaHandle defaultProjectArea = getDefaultProjectArea();
			ITeamRepository teamRepository = changeEvent.getTeamRepository();

			// The default is kept only if it is among the connected areas of the repository named
			// by the event. In that case just the tooltip is refreshed and the method returns
			// early.
			List<IProjectAreaHandle> connectedPAs = ConnectedProjectAreaRegistry.getDefault().getConnectedProjectAreas(teamRepository);
			for (IProjectAreaHandle candidate : connectedPAs) {
				if (candidate.sameItemId(defaultProjectArea)) {
					updateAction();
					return;
				}
			}
			// Clearing goes through `setDefaultProjectArea`, which writes the shared singleton and
			// then updates the tooltip.
			setDefaultProjectArea(null);
		}

		/**
		 * Both arguments are ignored; the tooltip is rebuilt from the current default.
		 */
		public void defaultProjectAreaChanged(IProjectAreaHandle before, IProjectAreaHandle after) {
			updateAction();
		}
	}

	/**
	 * Package-visible because the inner actions and the dialog's hyperlink need the window's
	 * shell, workbench and active page; `dispose` sets it to null.
	 */
	IWorkbenchWindow fWindow;
	private Menu fMenu;
	/**
	 * The workbench proxy action, captured in `run` and `selectionChanged`; `updateAction` does
	 * nothing while it is null.
	 */
	private IAction fAction;
	/**
	 * Owns the images created for menu items in `fillMenu`; they are freed with it in `dispose`.
	 */
	private ResourceManager fResourceManager= new LocalResourceManager(JFaceResources.getResources());
	private ProjectAreaLabelProvider fLabelProvider;
	private ConnectedProjectAreaListener fConnectedProjectAreaListener;
	
	// Project areas for which fetching the work item types failed; they are not fetched again.
	private Set<IProjectAreaHandle> fFailingProjectAreas = new ItemHandleAwareHashSet();
	
	public void init(IWorkbenchWindow window) {
		// The label provider is built before the listener is registered, because the listener's
		// first event calls `setProjectAreas` on it.
		fLabelProvider= new ProjectAreaLabelProvider(getAllConnectedProjectAreas(true));
		fWindow= window;
		fConnectedProjectAreaListener = new ConnectedProjectAreaListener();
		ConnectedProjectAreaRegistry.getDefault().addListener(fConnectedProjectAreaListener);
		ConnectedProjectAreas.getInstance().addListener(fConnectedProjectAreaListener);
	}

	/**
	 * Called when the action is invoked from a main tool bar item
	 */
	public void run(IAction action) {
		fAction = action;
		updateAction();

		IProjectAreaHandle defaultProjectArea= getDefaultProjectArea();
		// Exactly one connected area is used when no default exists, or when the proxy is a plain
		// push button. For example, with no default and connected areas [A], A is used. With no
		// default and [A, B], nothing is chosen and the wizard opens.
		if ((defaultProjectArea==null || (fAction!=null && fAction.getStyle()==IAction.AS_PUSH_BUTTON)) && getAllConnectedProjectAreas(true).size()==1)
			defaultProjectArea= getAllConnectedProjectAreas(true).get(0);
		if (defaultProjectArea!=null)
			createWorkItem(defaultProjectArea, null);
		else {
			// No project area is preset here; the user picks one inside the wizard.
			NewWorkItemWizard wizard= new NewWorkItemWizard();
			wizard.init(fWindow.getWorkbench(), StructuredSelection.EMPTY);
			WizardDialog dialog= new WizardDialog(fWindow.getShell(), wizard);
			dialog.open();
		}
	}

	/**
	 * Convenience form with no post-creation step.
	 */
	public static boolean createWorkItem(IProjectAreaHandle projectArea, IWorkItemType type) {
		return createWorkItem(projectArea, type, null);
	}
	
	/**
	 * Returns false only for a null project area. True means the job was scheduled, not that a
	 * work item exists; type lookup, login and creation failures surface later as the job's error
	 * status.
	 */
	public static boolean createWorkItem(final IProjectAreaHandle projectArea, final IWorkItemType type, final WorkItemOperation postCreationOperation) {
		if (projectArea != null) {
			final ITeamRepository repository= (ITeamRepository) projectArea.getOrigin();
			final WorkItemUIOperation operation= new WorkItemUIOperation(Messages.NewWorkItemAction_CREATING_WORKITEM_OPERATION_NAME) {
				@Override
				protected void execute(WorkItemWorkingCopy workingCopy, IProgressMonitor monitor) throws TeamRepositoryException {
					if (postCreationOperation!=null)
						postCreationOperation.run(workingCopy.getWorkItem(), monitor);
				}
			};
			Job job= new FoundationJob(operation.getName()) {
				@Override
				protected IStatus runProtected(IProgressMonitor monitor) {
					try {
						// Logs in on the job thread if needed, so calling this while logged out
						// still works.
						if (!repository.loggedIn())
							repository.login(monitor);
						
						IWorkItemClient workItemClient = (IWorkItemClient) repository.getClientLibrary(IWorkItemClient.class);
						// A null type means the first type the server returns. An empty list fails
						// the assertion, a runtime exception that the catch below does not handle.
						if (type==null) {
							List<IWorkItemType> types = workItemClient.findWorkItemTypes(projectArea, monitor);
							Assert.isTrue(!types.isEmpty());
							operation.run(types.get(0), monitor);
						} else {
							// The given type is looked up again by identifier in this project
							// area. A type that does not exist there yields an error status naming
							// the identifier, and nothing is created.
							IWorkItemType t= workItemClient.findWorkItemType(projectArea, type.getIdentifier(), monitor);
							if (t==null) {
								String message= NLS.bind(Messages.NewWorkItemAction_WORKITEM_TYPE_DOES_NOT_EXIST, type.getIdentifier());
								return new Status(IStatus.ERROR, "com.ibm.team.workitem.rcp.ui", IStatus.ERROR, message, null); //$NON-NLS-1$
							}
							operation.run(t, monitor);
						}
					} catch (TeamRepositoryException x) {
						String message= NLS.bind(Messages.NewWorkItemAction_EXCEPTION_RUNNING_OPERATION, operation.getName());
						return new Status(IStatus.ERROR, "com.ibm.team.workitem.rcp.ui", IStatus.ERROR, message, x); //$NON-NLS-1$
					}
					return Status.OK_STATUS;
				} };
			// A user job, so the progress view shows creation to the user, unlike the system jobs
			// that fill the cache.
			job.setUser(true);
			job.schedule();
			return true;
		}
		return false;
	}

	/**
	 * The listener's `defaultProjectAreaChanged` also calls `updateAction`, so the tooltip may be
	 * refreshed twice; this is harmless.
	 */
	private void setDefaultProjectArea(IProjectAreaHandle projectArea) {
		ConnectedProjectAreas.getInstance().setDefaultProjectArea(projectArea);
		updateAction();
	}

	/**
	 * The selection is ignored; this only captures the proxy action and refreshes its tooltip
	 * text.
	 */
	public void selectionChanged(IAction action, ISelection selection) {
		fAction= action;
		updateAction();
	}

	public Menu getMenu(Control parent) {
		// The menu is created once, so the parent passed on later calls is ignored. Its content is
		// rebuilt on every `menuShown`, so it always reflects the current cache and connections.
		if (fMenu== null) {
			fMenu= new Menu(parent);
			fMenu.addMenuListener(new MenuAdapter() {
				@Override
				public void menuShown(MenuEvent e) {
					fillMenu();
				}
			});
		}
		return fMenu;
	}

	private void fillMenu() {
		// Old items are disposed first so each fill starts from an empty menu.
		for (MenuItem item : fMenu.getItems())
			item.dispose();
		
		List<IProjectAreaHandle> areas= getAllConnectedProjectAreas(true);
		// With nothing connected, the only entry is the wizard with no preset project area.
		if (areas.isEmpty()) {
			ActionContributionItem item= new ActionContributionItem(new ShowWizardAction(null));
			item.fill(fMenu, -1);
		} else {
			Collections.sort(areas, fgProjectAreaComparator);
			IProjectAreaHandle defaultProjectArea= getDefaultProjectArea();

			// if there is only one connected project area, make it the default
			if (defaultProjectArea == null && areas.size() == 1) {
				// This fallback applies only to the menu; it is not stored as the default.
				defaultProjectArea = areas.get(0);
			}
			if (defaultProjectArea!=null)
				fillTypeActions(fMenu, defaultProjectArea);
			else {
				ActionContributionItem item= new ActionContributionItem(new ShowWizardAction(null));
				item.fill(fMenu, -1);
			}

			if (defaultProjectArea!=null) {
				new Separator().fill(fMenu, -1);
				fillTemplateActions(fMenu, defaultProjectArea);
			}
			
			// The project list appears with several areas or with no default. For example, [A, B]
			// with default A gives A's types, a separator and A's templates. Then come a disabled,
			// checked entry for A and a cascade for B holding B's types, templates and a
			// make-default entry. [A] alone shows no list.
			if (areas.size()>1 || defaultProjectArea==null) {
				new Separator().fill(fMenu, -1);
				
				for (IProjectAreaHandle projectArea : areas) {
					boolean isDefault=projectArea.sameItemId(defaultProjectArea);
					
					Image image= fLabelProvider.getImage(projectArea);
					if (isDefault) {
						int style= SWT.RADIO;
						String text= getUnambiguousProjectName(getAllConnectedProjectAreas(true), projectArea);
						// On GTK the default entry becomes a push item whose text marks it as the
						// default through a message pattern, instead of a checked radio item.
						if ("gtk".equals(SWT.getPlatform())) { //$NON-NLS-1$ 
							style= SWT.PUSH;
							text= NLS.bind(Messages.NewWorkItemAction_PATTERN_GTK_DEFAULT,text);
						}
						MenuItem item= new MenuItem(fMenu, style);
						// The default entry is selected but disabled, so it shows the current
						// choice and cannot be clicked.
						item.setSelection(true);
						item.setEnabled(false);
						item.setText(asMenuName(text));
						if (image != null)
							item.setImage(JazzResources.getImageWithDefault(fResourceManager, ImageDescriptor.createFromImage(image)));
					} else {
						MenuItem item= new MenuItem(fMenu, SWT.CASCADE);
						item.setText(asMenuName(getUnambiguousProjectName(getAllConnectedProjectAreas(true), projectArea)));
						if (image != null)
							item.setImage(JazzResources.getImageWithDefault(fResourceManager, ImageDescriptor.createFromImage(image)));
						// The submenu is owned by the cascade item, so disposing the items at the
						// start of the next fill also disposes it.
						Menu sub= new Menu(item);
						item.setMenu(sub);
						
						fillTypeActions(sub, projectArea);
						
						new Separator().fill(sub, -1);
						fillTemplateActions(sub, projectArea);

						new Separator().fill(sub, -1);
						ActionContributionItem def= new ActionContributionItem(new SetDefaultProjectAreaAction(projectArea));
						def.fill(sub, -1);
					}
				}
			}
		}
	}

	private void fillTypeActions(Menu menu, IProjectAreaHandle projectArea) {
		ITeamRepository repository= (ITeamRepository) projectArea.getOrigin();
		IWorkItemClient workItemClient = ((IWorkItemClient) repository.getClientLibrary(IWorkItemClient.class));
		// Reads only the client's cache, so opening the menu never blocks. Null means not yet
		// fetched and leads to the wizard preset to this area. An empty list leads to the no-types
		// dialog, and otherwise there is one entry per type.
		List<IWorkItemType> types = findCachedWorkItemTypes(workItemClient, projectArea);

		// The types are null if the project area has not been populated in the cache yet.
		if (types != null) {
			if (!types.isEmpty()) {
				for (IWorkItemType type : types) {
					ActionContributionItem item= new ActionContributionItem(new NewWorkItemWithTypeAction(projectArea, type, getImageDescriptor(type)));
					item.fill(menu, -1);
				}
			} else {
				ActionContributionItem item= new ActionContributionItem(new NoWorkItemTypesAction(fWindow.getShell(), projectArea));
				item.fill(menu, -1);
			}
		} else {
			// The item types are not initialized, show the wizard
			ActionContributionItem item= new ActionContributionItem(new ShowWizardAction(projectArea));
			item.fill(menu, -1);
		}		
	}

	private void fillTemplateActions( Menu menu, IProjectAreaHandle projectArea) {
		List<TemplateHistoryEntry> history = TemplateInstantiationHistory.getInstance(projectArea).getEntries();
		if (!history.isEmpty()) {
			for (TemplateHistoryEntry cur : history) {
				// One entry per remembered template instantiation for this project area, as
				// returned by its history.
				IContributionItem item= new ActionContributionItem(new NewWorkItemsFromTemplateAction(cur, projectArea));
				item.fill(menu, -1);
			}
		}
		// Always added, so even an empty history leaves a way to start from a template.
		IContributionItem item= new ActionContributionItem(new NewWorkItemsFromTemplateWizardAction(projectArea));
		item.fill(menu, -1);
	}
	
	/**
	 * A type without an icon URL gets a null descriptor, and its action then keeps no image.
	 */
	private ImageDescriptor getImageDescriptor(IWorkItemType type) {
		if (type.getIconURL()==null)
			return null;
		return WorkItemUI.getImageDescriptor(type.getIconURL());
	}
	
	private void updateAction() {
		// The tooltip names the default project area in its unambiguous form, or shows the
		// no-default text when there is none.
		if (fAction != null) {
			IProjectAreaHandle defaultProjectArea= getDefaultProjectArea();
			if (defaultProjectArea==null)
				fAction.setToolTipText(Messages.NewWorkItemAction_NO_PROJECT_AREA_TOOLTIP);
			else {
				String tooltipText = NLS.bind(Messages.NewWorkItemAction_PROJECT_AREA_TOOLTIP, getUnambiguousProjectName(getAllConnectedProjectAreas(true), getDefaultProjectArea()));
				fAction.setToolTipText(tooltipText);
			}
		}
	}
	
	private IProjectAreaHandle getDefaultProjectArea() {
		return ConnectedProjectAreas.getInstance().getDefaultProjectArea(true);
	}

	static String asMenuName(String text) {
		// Doubles each ampersand so SWT shows it literally instead of as a mnemonic marker; for
		// example "R&D" becomes "R&&D".
		return text.replace("&", "&&"); //$NON-NLS-1$ //$NON-NLS-2$
	}
	
	static String asActionName(String text) {
		String name= asMenuName(text);
		// JFace treats text after the last '@' in an action label as an accelerator. Appending '@'
		// leaves an empty accelerator, so "a@b" keeps "a@b" as its label.
		if (name.indexOf('@')>-1)
			name= name+'@';
		return name;
	}

	public void dispose() {
		
		// Unregisters from both registries that `init` subscribed to, so later events no longer
		// reach this disposed delegate.
		if (fConnectedProjectAreaListener != null) {
			ConnectedProjectAreaRegistry.getDefault().removeListener(fConnectedProjectAreaListener);
			ConnectedProjectAreas.getInstance().removeListener(fConnectedProjectAreaListener);
			fConnectedProjectAreaListener = null;
		}

		if (fLabelProvider!=null) {
			fLabelProvider.dispose();
			fLabelProvider= null;
		}
		// Frees every image `fillMenu` created through the manager, including those still shown by
		// the menu disposed next.
		fResourceManager.dispose();
		if (fMenu!=null) {
			fMenu.dispose();
			fMenu= null;
		}
		fWindow= null;
	}
	
	/**
	 * Find/fetch the types for this project area and populate the cache. Project areas
	 * that failed before are skipped; a failure marks the project area as failing.
	 */
	private void populateCache(IWorkItemClient workItemClient, IProjectAreaHandle projectArea, IProgressMonitor monitor)
			throws TeamRepositoryException {
		
		// An area that failed once is never fetched again for the life of this delegate, so
		// repeated registry events do not retry it.
		if (fFailingProjectAreas.contains(projectArea)) {
			return;
		}
		// we're going to try and fetch the types for a project area
		boolean success = false;
		// The flag and `finally` mark the area as failing on any exception, checked or not, and
		// still let the exception reach the calling job. The fetched list is discarded; the call
		// is made for its effect on the client's type cache.
		try {
			// This could throw a repository exception and if it did do, it will be passed on from here
			NewWorkItemAction.findWorkItemTypes(workItemClient, projectArea, monitor);
			success = true;
		} finally {
			if (!success) {
				fFailingProjectAreas.add(projectArea);
			}
		}
	}
	
	/**
	 * Returns a list of work item types without relying on the cache. This method should
	 * only be called in a background thread.
	 * @param workItemClient
	 * @param projectArea
	 * @param monitor
	 * @return the work item types, or an empty list if the project area is not initialized
	 * @throws TeamRepositoryException
	 */
	public static List<IWorkItemType> findWorkItemTypes(IWorkItemClient workItemClient, IProjectAreaHandle projectArea, IProgressMonitor monitor)
		throws TeamRepositoryException {
	
		// Resolving the handle is a server round trip, which is why the Javadoc restricts this to
		// background threads.
		IProjectArea resolved = (IProjectArea)workItemClient.getAuditableCommon().resolveAuditable(projectArea, ItemProfile.PROJECT_AREA_DEFAULT, monitor);
		// An uninitialized project area yields an empty list without asking for types.
		if (!resolved.isInitialized()) {
			return Collections.emptyList();
		}
		
		// get the unassigned category (which one can assume is always there)
		ICategory unassigned = workItemClient.findUnassignedCategory(projectArea, ICategory.DEFAULT_PROFILE, monitor);
		// Both outcomes of the team area check end in the same project-wide type query, since the
		// overload below ignores the team area.
		ITeamAreaHandle teamArea = unassigned.getDefaultTeamArea();
		if (teamArea == null) {
			// no default team area
			return workItemClient.findWorkItemTypes(projectArea, monitor);
		}
		
		// fetch the list of work item types
		return findWorkItemTypes(workItemClient, projectArea, teamArea, monitor);
	}
	
	/**
	 * Fetch the list of work item types for the given project area. The team area
	 * is not used.
	 * @param workItemClient
	 * @param projectArea
	 * @param teamArea
	 * @param monitor
	 * @return a list of work item types
	 * @throws TeamRepositoryException
	 */
	private static List<IWorkItemType> findWorkItemTypes(IWorkItemClient workItemClient, IProjectAreaHandle projectArea, ITeamAreaHandle teamArea,
			    IProgressMonitor monitor)
			    throws TeamRepositoryException {
		
		// The team area argument is unused, so the result depends only on the project area.
		return workItemClient.findWorkItemTypes(projectArea, monitor);
	}

	/**
	 * Only return the work item types from the cache
	 * @param workItemClient
	 * @param projectArea
	 * @return the cached work item types, or null if none are cached
	 */
	private static List<IWorkItemType> findCachedWorkItemTypes(IWorkItemClient workItemClient, IProjectAreaHandle projectArea) {
			// Performs no fetch; null here is what `fillTypeActions` and the listener read as "not
			// yet cached".
			return workItemClient.findCachedWorkItemTypes(projectArea);
	}


}
