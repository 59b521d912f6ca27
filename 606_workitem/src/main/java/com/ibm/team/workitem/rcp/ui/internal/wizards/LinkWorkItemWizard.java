/*
 * Links one or more selected work items to a single other work item that the user picks in a
 * two-page wizard. The action delegate gathers work item handles from the workbench selection and
 * opens the wizard on their repository. The first page, LinkTypePage, picks the end point. The
 * second page resolves the selected items in the background, hides candidates already linked
 * through that end point, and records the one picked item in fOpposite. performFinish then runs
 * the link operation in the background and saves the chosen link type in the dialog settings,
 * which loadSettings reads back the next time the wizard opens.
 */
package com.ibm.team.workitem.rcp.ui.internal.wizards;

import com.ibm.team.foundation.common.internal.util.ExceptionDescription;
import com.ibm.team.jface.internal.IElementSelectorStatusListener;
import com.ibm.team.links.common.IItemReference;
import com.ibm.team.links.common.IReference;
import com.ibm.team.links.common.registry.IEndPointDescriptor;
import com.ibm.team.links.common.registry.ILinkType;
import com.ibm.team.links.common.registry.ILinkTypeRegistry;
import com.ibm.team.process.common.IProjectAreaHandle;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.util.NLS;
import com.ibm.team.workitem.client.IWorkItemClient;
import com.ibm.team.workitem.client.IWorkItemWorkingCopyManager;
import com.ibm.team.workitem.client.WorkItemWorkingCopy;
import com.ibm.team.workitem.common.internal.util.ItemHandleAwareHashSet;
import com.ibm.team.workitem.common.model.IWorkItem;
import com.ibm.team.workitem.common.model.IWorkItemHandle;
import com.ibm.team.workitem.common.model.ItemProfile;
import com.ibm.team.workitem.common.model.WorkItemLinkTypes;
import com.ibm.team.workitem.rcp.ui.WorkItemUI;
import com.ibm.team.workitem.rcp.ui.internal.HelpContextIds;
import com.ibm.team.workitem.rcp.ui.internal.WorkItemRCPUIPlugin;
import com.ibm.team.workitem.rcp.ui.internal.util.Utils;
import com.ibm.team.workitem.rcp.ui.workitempicker.WorkItemSelector;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogSettings;
import org.eclipse.jface.dialogs.IMessageProvider;
import org.eclipse.jface.dialogs.IPageChangedListener;
import org.eclipse.jface.dialogs.PageChangedEvent;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.jface.util.IOpenEventListener;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.wizard.IWizardContainer;
import org.eclipse.jface.wizard.Wizard;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Link;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IObjectActionDelegate;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;

public class LinkWorkItemWizard extends Wizard {
	
	/**
	 * Second wizard page, where the user chooses the opposite work item. It also listens for page
	 * changes so the picker gets focus whenever the page is shown.
	 */
	private class ChooseWorkItemPage extends WizardPage implements IPageChangedListener {
		/**
		 * Created in createControl and released and set to null in dispose.
		 */
		private WorkItemSelectorHelper fPicker;
		
		public ChooseWorkItemPage() {
			super(Messages.LinkWorkItemWizard_CHOOSE_WORK_ITEM_PAGE, Messages.LinkWorkItemWizard_CHOOSE_WORK_ITEM_PAGE, null);
		}

		public void createControl(Composite parent) {
			initializeDialogUnits(parent);
			
			Composite container = new Composite(parent, SWT.NONE);
			GridLayout layout = new GridLayout();
			layout.marginWidth = 0;
			layout.marginHeight = 0;
			container.setLayout(layout);
			// The listener is added only for a WizardDialog container, and dispose removes it
			// under the same check.
			if (getContainer() instanceof WizardDialog) {
				((WizardDialog) getContainer()).addPageChangedListener(this);
			}
			
			fPicker = new WorkItemSelectorHelper(fTeamRepository);
			fPicker.createControl(container);
			fPicker.getControl().setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
			fPicker.addSelectionListener(new SelectionAdapter() {
				public void widgetSelected(SelectionEvent e) {
					List<IWorkItemHandle> handles = fPicker.getWorkItemHandles();
					
					// The page is complete only for exactly one selected handle. fOpposite follows
					// the selection, so it is null whenever zero or several items are selected.
					boolean canFinish = handles.size() == 1;
					setPageComplete(canFinish);
					
					if (canFinish)
						fOpposite = handles.get(0);
					else
						fOpposite = null;
				}
			});
			// Opening an item, for example by double-click, finishes the wizard at once when it
			// can finish. The dialog closes only if performFinish returned true, so a failed link
			// leaves the error message visible.
			fPicker.addOpenListener(new IOpenEventListener() {
				public void handleOpen(SelectionEvent e) {
					IWizardContainer container = getContainer();
					if (container instanceof WizardDialog) {
						WizardDialog dialog = (WizardDialog) container;
						
						if (getWizard().canFinish() && getWizard().performFinish())
							dialog.close();
					}
				}
			});
			fPicker.addStatusListener(new IElementSelectorStatusListener() {
				// Records that an error was reported since the last start, so that stopped() does
				// not replace the error message with the result count.
				private boolean fIsError;
				
				public void reset() {
					started(null);
				}

				public void started(String message) {
					fIsError = false;
					
					handleStatus(ChooseWorkItemPage.this, SEARCH_OPERATION_NAME, Status.OK_STATUS);
				}

				public void stopped() {
					if (!fIsError) {
						// A result count is shown only when filter text was entered. For example,
						// the filter "abc" with 5 hits shows the found message bound with 5, while
						// an empty filter just clears the message.
						if (fPicker.getFilterText().length() > 0) {
							int itemCount = fPicker.getItemCount();
							String infoMessage = NLS.bind(Messages.LinkWorkItemWizard_WORK_ITEMS_FOUND, itemCount);
							
							handleStatus(ChooseWorkItemPage.this, SEARCH_OPERATION_NAME, new Status(IStatus.INFO,
									"com.ibm.team.workitem.rcp.ui", IStatus.INFO, infoMessage, null)); //$NON-NLS-1$
						} else {
							handleStatus(ChooseWorkItemPage.this, SEARCH_OPERATION_NAME, Status.OK_STATUS);
						}
					}
				}
				
				public void error(CoreException e) {
					handleStatus(ChooseWorkItemPage.this, SEARCH_OPERATION_NAME, e.getStatus());
					
					fIsError = true;
				}
				
				public void progress(String message, double actualWork, int totalWork) {
				}
			});
			
			Link link = new Link(container, SWT.NONE);
			link.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false));
			// The whole label is wrapped in an anchor so that the entire text is clickable.
			link.setText(NLS.bind("<a>{0}</a>", Messages.LinkWorkItemWizard_CREATE_NEW_WORK_ITEM)); //$NON-NLS-1$
			link.addSelectionListener(new SelectionAdapter() {
				public void widgetSelected(SelectionEvent e) {
					IWizardContainer container = getContainer();
					if (container instanceof WizardDialog) {
						// Settings are saved before the dialog closes because this path never
						// reaches performFinish, where they are normally stored.
						storeSettings();
						
						WizardDialog dialog = (WizardDialog) container;
						Shell shell = dialog.getShell();
						dialog.close();
						
						// The creation operation gets the end point opposite the chosen one,
						// computed the same way as in performFinish. A chosen target descriptor
						// yields the source descriptor, and any other yields the target.
						ILinkType linkType = getEndPoint().getLinkType();
						IEndPointDescriptor opposite =
								getEndPoint() == linkType.getTargetEndPointDescriptor() ? linkType.getSourceEndPointDescriptor() : linkType.getTargetEndPointDescriptor();
						
						WorkItemUI.createWorkItem(shell, fProjectArea, LinkWorkItemOperation.create(opposite, fWorkItems, false));
					}
				}
			});
			
			// The page stays incomplete until the picker reports exactly one selected item.
			setPageComplete(false);
			setControl(container);
			
			Dialog.applyDialogFont(container);
			HelpContextIds.hookHelpListener(container, "com.ibm.team.workitem.rcp.ui.link_work_item_wizard_choose_work_item_page"); //$NON-NLS-1$
		}
		
		/**
		 * Data is resolved again each time the page is shown, because the end point chosen on the
		 * previous page may have changed. Hiding the page clears completion, so the wizard cannot
		 * finish until this page is shown again.
		 */
		public void setVisible(boolean visible) {
			if (visible)
				resolveData();
			else
				setPageComplete(false);
			
			super.setVisible(visible);
		}
		
		private void resolveData() {
			try {
				// Filled inside the runnable and read only after run returns, when it holds the
				// work items to hide from the picker.
				final Set<IWorkItemHandle> excluded = new ItemHandleAwareHashSet();
				
				getContainer().run(true, true, new IRunnableWithProgress() {
					public void run(IProgressMonitor monitor) throws InvocationTargetException, InterruptedException {
						IWorkItemClient workItemClient= (IWorkItemClient) fTeamRepository.getClientLibrary(IWorkItemClient.class);
						// A temporary working copy manager, disposed in the finally block even
						// when connecting fails. Each item is connected with a profile that
						// requests only the project area property.
						IWorkItemWorkingCopyManager manager = workItemClient.createWorkingCopyManager(Messages.LinkWorkItemWizard_LINK_WORK_ITEM_WIZARD, false);
						try {
							boolean			first = true;
							ItemProfile<IWorkItem>	profile = ItemProfile.createProfile(IWorkItem.ITEM_TYPE, Arrays.asList(new String[] { IWorkItem.PROJECT_AREA_PROPERTY }), true);
							
							for (IWorkItemHandle workItem : fWorkItems) {
								// Holds the item itself plus every work item it already references
								// through the chosen end point. Non-item references and references
								// to other item types are skipped.
								Set<IWorkItemHandle> current = new ItemHandleAwareHashSet();
								
								current.add(workItem);
								manager.connect(workItem, profile, monitor);
								
								WorkItemWorkingCopy work = manager.getWorkingCopy(workItem);
								for (IReference reference : work.getReferences().getReferences(getEndPoint())) {
									if (reference.isItemReference() && ((IItemReference) reference).getReferencedItem() instanceof IWorkItemHandle)
										current.add((IWorkItemHandle) ((IItemReference) reference).getReferencedItem());
								}
								
								// Keep only the work items excluded for every selected work item
								if (first) {
									first = false;
									excluded.addAll(current);
								} else {
									// The intersection is computed as excluded minus (excluded
									// minus current). For example, excluded {A,B,C} and current
									// {B,C,D} give tmp {A}, leaving excluded {B,C}.
									Set<IWorkItemHandle> tmp = new ItemHandleAwareHashSet();
									tmp.addAll(excluded);
									tmp.removeAll(current);
									
									excluded.removeAll(tmp);
								}
								
								// The project area comes from the first resolved item unless one
								// is already known. It scopes the picker and the new-item link.
								if (fProjectArea == null)
									fProjectArea = work.getWorkItem().getProjectArea();
							}
						} catch (TeamRepositoryException x) {
							// Wrapped so it can leave the runnable. It is caught below and shown
							// as an error message on this page.
							throw new InvocationTargetException(x, x.getMessage());
						} finally {
							manager.dispose();
						}
					}
				});
				
				// The picker is configured only after a successful resolve. On cancel or failure
				// it keeps its previous project area and exclusions.
				fPicker.setProjectArea(fProjectArea);
				fPicker.setExcluded(excluded);
				fPicker.refreshResults();
				
				handleStatus(this, RESOLVE_OPERATION_NAME, Status.OK_STATUS);
			} catch (InterruptedException x) {
				// A cancel is reported with CANCEL severity and a failure with ERROR severity.
				// Both are shown through handleStatus under the resolve operation name.
				handleStatus(this, RESOLVE_OPERATION_NAME, new Status(IStatus.CANCEL, "com.ibm.team.workitem.rcp.ui", x.getMessage(), x)); //$NON-NLS-1$
			} catch (InvocationTargetException x) {
				handleStatus(this, RESOLVE_OPERATION_NAME, new Status(IStatus.ERROR, "com.ibm.team.workitem.rcp.ui", x.getMessage(), x)); //$NON-NLS-1$
			}
		}
		
		public void pageChanged(PageChangedEvent event) {
			if (event.getSelectedPage() == this)
				fPicker.setFocus();
		}
		
		public void dispose() {
			if (getContainer() instanceof WizardDialog) {
				((WizardDialog) getContainer()).removePageChangedListener(this);
			}
			
			if (fPicker != null) {
				fPicker.dispose();
				fPicker = null;
			}
			
			super.dispose();
		}
	}
	
	/**
	 * Object action that opens the wizard for the current selection. The workbench supplies the
	 * active part and selection through the callbacks below, and run uses them.
	 */
	public static class LinkWorkItemAction implements IObjectActionDelegate {
		private IWorkbenchPart fTargetPart;
		private ISelection fSelection;
		
		public void run(IAction action) {
			IWorkbenchWindow window = PlatformUI.getWorkbench().getActiveWorkbenchWindow();
			// Needs a source for a shell, either the part or the active window, plus a selection.
			if ((fTargetPart == null && window == null) || fSelection == null)
				return;
			
			if (fSelection instanceof IStructuredSelection && !fSelection.isEmpty()) {
				List<IWorkItemHandle> handles = new ArrayList<IWorkItemHandle>();
				for (Object element : ((IStructuredSelection) fSelection).toList()) {
					// Keeps only work item handles whose origin is identical to that of the first
					// one kept. For example, [A(repo1), text, B(repo2), C(repo1)] yields [A, C].
					if (element instanceof IWorkItemHandle && (handles.isEmpty() || handles.get(0).getOrigin() == ((IWorkItemHandle) element).getOrigin()))
						handles.add((IWorkItemHandle) element);
				}
				
				if (handles.isEmpty())
					return;
				
				// The part's shell is preferred, and the window's shell is used only when no part
				// was set.
				Shell shell = fTargetPart != null ? fTargetPart.getSite().getShell() : window.getShell();
				
				// The common origin of the kept handles serves as the wizard's repository.
				LinkWorkItemWizard wizard = new LinkWorkItemWizard((ITeamRepository) handles.get(0).getOrigin(), handles);
				WizardDialog dialog = new WizardDialog(shell, wizard);
				dialog.open();
			}
		}
		
		public void selectionChanged(IAction action, ISelection selection) {
			fSelection = selection;
			
			if (action != null)
				action.setEnabled(isEnabled(selection));
		}
		
		/**
		 * Enabled only for a non-empty structured selection in which every element is a work item
		 * handle. Any handle with loaded state must not be a new item, while handles without full
		 * state pass the check.
		 */
		private boolean isEnabled(ISelection selection) {
			if (selection instanceof IStructuredSelection) {
				IStructuredSelection structuredSelection = (IStructuredSelection) selection;
				
				for (@SuppressWarnings("rawtypes") Iterator iterator = structuredSelection.iterator(); iterator.hasNext();) {
					Object next = iterator.next();
					if (!(next instanceof IWorkItemHandle))
						return false;
					
					IWorkItemHandle handle = (IWorkItemHandle) next;
					if (handle.hasFullState()) {
						IWorkItem workitem = (IWorkItem) handle.getFullState();
						if (workitem.isNewItem())
							return false;
					}
				}
				
				return !structuredSelection.isEmpty();
			}
			
			return false;
		}

		public void setActivePart(IAction action, IWorkbenchPart targetPart) {
			fTargetPart = targetPart;
		}
	}
	
	/**
	 * Operation names passed to ExceptionDescription to look up summaries for failures during
	 * search and resolve.
	 */
	private static final String SEARCH_OPERATION_NAME = Messages.LinkWorkItemWizard_SEARCHING_WORK_ITEMS;
	private static final String RESOLVE_OPERATION_NAME = Messages.LinkWorkItemWizard_RESOLVING_WORK_ITEMS;
	
	/**
	 * Section and keys in the plugin dialog settings that remember the last link type and which of
	 * its end points was chosen.
	 */
	private static final String DIALOG_SETTINGS_KEY = "linkWorkItem"; //$NON-NLS-1$
	
	private static final String LINK_TYPE_KEY = "linkType"; //$NON-NLS-1$
	private static final String END_POINT_KEY = "endPoint"; //$NON-NLS-1$
	
	/**
	 * Null until loadSettings finds an existing section, or until storeSettings creates one.
	 */
	private IDialogSettings fDialogSettings;
		
	private ITeamRepository fTeamRepository;
	private List<IWorkItemHandle> fWorkItems;
	private IProjectAreaHandle fProjectArea;
	/**
	 * The single work item picked on the choose page, which is linked to every selected item.
	 */
	private IWorkItemHandle fOpposite;
	
	private LinkTypePage fLinkTypePage;
	
	public LinkWorkItemWizard(ITeamRepository teamRepository, List<IWorkItemHandle> workItems) {
		fTeamRepository = teamRepository;
		fWorkItems = workItems;
		
		setWindowTitle(Messages.LinkWorkItemWizard_LINK_TO_WORK_ITEM_WINDOW);
		// Required because resolving and finishing both run through the container with a progress
		// monitor.
		setNeedsProgressMonitor(true);
	}
	
	public void addPages() {
		super.addPages();
		
		// The page is told whether several work items are being linked.
		fLinkTypePage = new LinkTypePage(fWorkItems.size() > 1);
		addPage(fLinkTypePage);
		
		addPage(new ChooseWorkItemPage());
		
		// Must run after the pages are added, because it writes the restored end point into
		// fLinkTypePage.
		loadSettings();
	}
	
	/**
	 * Delegates to the link type page, so it may be called only after addPages has created that
	 * page.
	 */
	public IEndPointDescriptor getEndPoint() {
		return fLinkTypePage.getEndPoint();
	}
	
	public boolean performFinish() {
		try {
			getContainer().run(true, true, new IRunnableWithProgress() {
				public void run(IProgressMonitor monitor) throws InvocationTargetException, InterruptedException {
					try {
						// A single-valued end point is set on each selected item separately. A
						// symmetric multi-valued one is set once on fOpposite to all items.
						// Otherwise fOpposite gets the opposite end point toward all items.
						if (getEndPoint().isSingleValued()) {
							for (IWorkItemHandle workItem : fWorkItems)
								LinkWorkItemOperation.run(workItem, getEndPoint(), Collections.singletonList(fOpposite), monitor);
						} else {
							if (WorkItemLinkTypes.isSymmetric(getEndPoint())) {
								LinkWorkItemOperation.run(fOpposite, getEndPoint(), fWorkItems, monitor);
							} else {
								ILinkType linkType = getEndPoint().getLinkType();
								IEndPointDescriptor opposite =
										getEndPoint() == linkType.getTargetEndPointDescriptor() ? linkType.getSourceEndPointDescriptor() : linkType.getTargetEndPointDescriptor();
								
								LinkWorkItemOperation.run(fOpposite, opposite, fWorkItems, monitor);
							}
						}
					} catch (TeamRepositoryException x) {
						throw new InvocationTargetException(x, x.getMessage());
					}
				}
			});
			
			// History and settings are updated only after the link operation completed without
			// exception.
			WorkItemSelector.addToHistory(fOpposite);
			storeSettings();
			
			return true;
		} catch (InterruptedException x) {
			// The error is shown on whichever page is current. Returning false keeps the dialog
			// open.
			handleStatus((WizardPage) getContainer().getCurrentPage(), LinkWorkItemOperation.LINK_OPERATION_NAME,
					new Status(IStatus.CANCEL, "com.ibm.team.workitem.rcp.ui", x.getMessage(), x)); //$NON-NLS-1$
		} catch (InvocationTargetException x) {
			handleStatus((WizardPage) getContainer().getCurrentPage(), LinkWorkItemOperation.LINK_OPERATION_NAME,
					new Status(IStatus.ERROR, "com.ibm.team.workitem.rcp.ui", x.getMessage(), x)); //$NON-NLS-1$
		}
		
		return false;
	}
	
	/**
	 * Logs every status it receives, OK included, then shows it on the page. A status with an
	 * exception shows the summary that ExceptionDescription gives for the operation name;
	 * otherwise its own message is shown. When Utils maps the status type to NONE, the page
	 * message is cleared.
	 */
	private static void handleStatus(WizardPage page, String operationName, IStatus status) {
		WorkItemRCPUIPlugin.getDefault().log(status);
		
		int type = Utils.getMessageProviderType(status);
		String message;
		
		if (status.getException() != null) {
			ExceptionDescription description = ExceptionDescription.findDescription(operationName, status.getException());
			message = description.getSummary();
		} else {
			message = status.getMessage();
		}
		
		page.setMessage(type != IMessageProvider.NONE ? message : null, type);
	}
	
	private void loadSettings() {
		fDialogSettings = WorkItemRCPUIPlugin.getDefault().getDialogSettings().getSection(DIALOG_SETTINGS_KEY);
		// The end point is restored only when a saved link type id is still registered. A missing
		// end point entry defaults to the target descriptor.
		if (fDialogSettings != null && fDialogSettings.get(LINK_TYPE_KEY) != null) {
			String linkTypeId = fDialogSettings.get(LINK_TYPE_KEY);
			if (ILinkTypeRegistry.INSTANCE.isRegistered(linkTypeId)) {
				ILinkType linkType = ILinkTypeRegistry.INSTANCE.getLinkType(linkTypeId);
				
				boolean isTarget = fDialogSettings.get(END_POINT_KEY) != null ? fDialogSettings.getBoolean(END_POINT_KEY) : true;
				fLinkTypePage.setEndPoint(isTarget ? linkType.getTargetEndPointDescriptor() : linkType.getSourceEndPointDescriptor());
			}
		}
	}
	
	private void storeSettings() {
		if (fDialogSettings == null)
			fDialogSettings = WorkItemRCPUIPlugin.getDefault().getDialogSettings().addNewSection(DIALOG_SETTINGS_KEY);
		
		// Stores the link type id and whether the chosen end point is the target descriptor. Both
		// values are null when no end point is chosen.
		fDialogSettings.put(LINK_TYPE_KEY, getEndPoint() != null ? getEndPoint().getLinkType().getLinkTypeId() : null);
		fDialogSettings.put(END_POINT_KEY, getEndPoint() != null ? getEndPoint() == getEndPoint().getLinkType().getTargetEndPointDescriptor() : null);
	}
}
