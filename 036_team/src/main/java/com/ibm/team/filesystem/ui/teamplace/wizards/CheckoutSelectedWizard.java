/*
 * Drives a load wizard over a shared LoadOperationInput: the first page picks whether to load all
 * projects, all roots, hand-picked folders or nothing, the second lets the user check repository
 * items, and two later pages deal with collisions and with shares the load would remove. Each page
 * chooses its successor through getNextPage. The wizard runs evaluate, which rebuilds the load
 * requests on loadOp and evaluates them in a cancellable forked runnable, when finishing or when
 * moving on to the collisions page while needsEvaluation is set. Finishing stores the first page's
 * choice in the plugin preferences so the next run starts with it.
 */
package com.ibm.team.filesystem.ui.teamplace.wizards;

import com.ibm.team.filesystem.client.FileSystemClientException;
import com.ibm.team.filesystem.client.internal.FileSystemStatus;
import com.ibm.team.filesystem.ui.UiPlugin;
import com.ibm.team.filesystem.ui.teamplace.views.LoadHandlerIncomingPart;
import com.ibm.team.filesystem.ui.teamplace.views.LoadHandlerRemoveSharePart;
import com.ibm.team.filesystem.ui.teamplace.views.LoadOperationInput;
import com.ibm.team.filesystem.ui.teamplace.views.SelectFromRepoPart;
import com.ibm.team.filesystem.ui.wrapper.WorkspaceComponentWrapper;
import com.ibm.team.internal.filesystem.ui.ImagePool;
import com.ibm.team.internal.filesystem.ui.Messages;
import com.ibm.team.internal.filesystem.ui.util.RepositoryUtils;
import com.ibm.team.internal.filesystem.ui.views.repositoryfiles.RepositoryFilesComponentNode;
import com.ibm.team.repository.common.NotLoggedInException;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.rcp.common.IChangeListener;
import com.ibm.team.repository.rcp.ui.operations.JobRunner;
import com.ibm.team.repository.rcp.ui.utils.LayoutConstants2;
import com.ibm.team.scm.common.IFolderHandle;

import java.lang.reflect.InvocationTargetException;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.SubMonitor;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.ErrorDialog;
import org.eclipse.jface.dialogs.IPageChangingListener;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.dialogs.PageChangingEvent;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.jface.wizard.Wizard;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.ui.PlatformUI;

/**
 * A wizard to 'check out' a path elsewhere
 */
public class CheckoutSelectedWizard extends Wizard implements IPageChangingListener {
	/**
	 * Preference key holding the last chosen option as one of PROJECTS, ROOTS, BROWSE or NOLOAD;
	 * an unset key reads as 0, which falls to the default button.
	 */
	private static final String LOAD_PREF = "load_pref";

	/** The page where the user chooses whether to load projects, load roots, browse for folders, or load nothing */
	private class BlindLoadPage  extends WizardPage {

		private Button noLoad;
		private Button browse;
		private Button projects;
		private Button roots;
		/**
		 * The radio button currently chosen; it is set from the stored preference in
		 * createControl, updated by the selection listener, and compared by identity in the is*
		 * queries.
		 */
		private Button selected;

		public BlindLoadPage() {
			super(BlindLoadPage.class.getName());
			setTitle(Messages.CheckoutSelectedWizard_7);
			setDescription(Messages.CheckoutSelectedWizard_9);
		}

		@Override
		public void createControl(Composite parent) {
			Composite composite = new Composite(parent, SWT.NONE);

			projects = new Button(composite, SWT.RADIO | SWT.WRAP);
			projects.setText(Messages.CheckoutSelectedWizard_12);
			// The option constant is kept as button data so getIndex can turn the selection back
			// into the value saved under LOAD_PREF.
			projects.setData(PROJECTS);

			roots = new Button(composite, SWT.RADIO | SWT.WRAP);
			roots.setText(Messages.CheckoutSelectedWizard_11);
			roots.setData(ROOTS);

			browse = new Button(composite, SWT.RADIO | SWT.WRAP);
			browse.setText(Messages.CheckoutSelectedWizard_10);
			browse.setData(BROWSE);

			noLoad = new Button(composite, SWT.RADIO | SWT.WRAP);
			noLoad.setText(Messages.CheckoutSelectedWizard_16);
			noLoad.setData(NOLOAD);

			IPreferenceStore prefs = UiPlugin.getDefault().getPreferenceStore();
			int prev = prefs.getInt(LOAD_PREF);
			// A stored value outside the four constants, including the 0 of an unset preference,
			// falls back to the projects button.
			switch (prev) {
			case PROJECTS:
				selected = projects;
				break;
			case BROWSE:
				selected = browse;
				break;
			case ROOTS:
				selected = roots;
				break;
		    case NOLOAD:
				selected = noLoad;
				break;
			default:
				selected = getDefaultButton();
				break;
			}
			selected.setSelection(true);

			SelectionListener listener = new SelectionListener() {
				public void widgetDefaultSelected(SelectionEvent e) {
					// Do nothing
				}

				public void widgetSelected(SelectionEvent e) {
					selected = (Button)e.getSource();
					// Refreshing the buttons makes the wizard ask canFinish and getNextPage again,
					// since choosing browse disables Finish and choosing no load removes Next.
					getContainer().updateButtons();
				}
			};
			roots.addSelectionListener(listener);
			projects.addSelectionListener(listener);
			noLoad.addSelectionListener(listener);
			browse.addSelectionListener(listener);

			Dialog.applyDialogFont(composite);
			GridLayoutFactory.fillDefaults().extendedMargins(LayoutConstants2.getWizardPageMargins()).generateLayout(composite);
			PlatformUI.getWorkbench().getHelpSystem().setHelp(composite, "com.ibm.team.filesystem.ide.ui.wizard_load"); //$NON-NLS-1$
			setControl(composite);
		}

		public boolean isLoadRoots() {
			if (selected == roots) {
				return true;
			}
			return false;
		}

		public boolean isLoadProjects() {
			if (selected == projects) {
				return true;
			}
			return false;
		}

		public boolean isBrowse() {
			if (selected == browse) {
				return true;
			}
			return false;
		}

		public boolean isNoLoad() {
			if (selected == noLoad) {
				return true;
			}
			return false;
		}


		public Button getDefaultButton() {
			return projects;
		}

		/**
		 * Returns the option constant stored on the button, or 0 when the button is null or
		 * carries no Integer data; for example the roots button yields 2.
		 */
		public int getIndex(Button button) {
			if (button == null) {
				return 0;
			}
			Object data = button.getData();
			if (data == null) {
				return 0;
			}
			if (data instanceof Integer) {
				Integer pref = (Integer) data;
				return pref;
			}
			return 0;
		}

		public int getSelectedIndex() {
			return getIndex(selected);
		}

		@Override
		public IWizardPage getNextPage() {
			// With no load chosen there is no further page, so Next is disabled and only Finish
			// remains.
			if (noLoad.getSelection()) {
				return null;
			}

			return foldersToLoadPage;
		}
		
		@Override
		public void setVisible(boolean visible) {
			super.setVisible(visible);
			if (visible) {
				projects.setFocus();
			}
		}

	}

	private class FoldersToLoadPage extends WizardPage {

		/**
		 * Created in createControl; the wizard reads its checked elements, calls init on it, and
		 * asks it to report invalid load requests after evaluation.
		 */
		private SelectFromRepoPart selectFromRepo;

		public FoldersToLoadPage() {
			super(FoldersToLoadPage.class.getName());
			setTitle(Messages.CheckoutSelectedWizard_0);
			setDescription(Messages.CheckoutSelectedWizard_1);
		}
		
		@Override
		public void createControl(Composite parent) {
			Composite composite = new Composite(parent, SWT.NONE);
			selectFromRepo = new SelectFromRepoPart(composite, loadOp, getContainer());

			selectFromRepo.add(new IChangeListener() {
				public void changed(Object source, Object property) {
					calculateIsPageComplete();
				}
			});

			Dialog.applyDialogFont(composite);
			GridLayoutFactory.fillDefaults().extendedMargins(LayoutConstants2.getWizardPageMargins()).generateLayout(composite);
			PlatformUI.getWorkbench().getHelpSystem().setHelp(composite, "com.ibm.team.filesystem.ide.ui.wizard_load_selectfolders"); //$NON-NLS-1$
			setControl(composite);
		}

		/**
		 * With no error and nothing checked the page still counts as complete but shows an
		 * informational message; with an error the page is incomplete and shows the error;
		 * otherwise any message is cleared. The collisions page is refreshed on every change here
		 * so it stays in step with this page.
		 */
		private void calculateIsPageComplete() {
			String error = selectFromRepo.getErrorMessage();
			loadHandlerIncomingPage.refresh();
			boolean loadSomething = selectFromRepo.isSomethingChecked();
			if (error == null) {
				if (!loadSomething) {
					setPageComplete(true);
					setErrorMessage(null);
					setMessage(Messages.SelectFromRepoPart_24, WizardPage.INFORMATION);
					return;
				}
				setMessage(null);
			}
			setPageComplete(error == null);
			setErrorMessage(error);
		}

		/**
		 * Goes to the collisions page only when some checked folder has the same name as a project
		 * already in the workspace, and records that in needsEvaluation so the page change runs
		 * evaluate first; otherwise there is no next page and Finish is the way on. Because
		 * canFinish calls this method, the flag is also updated there.
		 */
		@Override
		public IWizardPage getNextPage() {
			if (!isPageComplete()) {
				return null;
			}
			IProject[] projects = ResourcesPlugin.getWorkspace().getRoot().getProjects();
			// With no projects in the workspace no name can collide.
			if (projects.length == 0) {
				return null;
			}
			
			Set<String> names = new HashSet<String>();
			for (IProject project : projects) {
				names.add(project.getName());
			}

			for (Object o : selectFromRepo.getCheckedElements()) {
				// Elements other than named folders leave the name null and so match no project
				// name.
				String name = null;
				if (o instanceof SelectFromRepoPart.NamedSiloedItem) {
					SelectFromRepoPart.NamedSiloedItem folder = (SelectFromRepoPart.NamedSiloedItem) o;
					name = folder.getName();
				}
				if (names.contains(name)) {
					needsEvaluation = true;
					return loadHandlerIncomingPage;
				}
			}
			needsEvaluation = false;
			return null;
		}

		@Override
		public void setVisible(boolean visible) {
			super.setVisible(visible);
			if (visible) {
				selectFromRepo.getControl().setFocus();
				getContainer().updateButtons();
			}
		}

		/**
		 * Asks the part to recheck for errors before recomputing completeness; evaluate calls this
		 * after evaluating and then reads the resulting error message.
		 */
		public void refresh() {
			selectFromRepo.checkForErrors(true);
			calculateIsPageComplete();
		}
	}

	private class LoadHandlerIncomingPage extends WizardPage {

		private LoadHandlerIncomingPart incoming;

		public LoadHandlerIncomingPage() {
			super(LoadHandlerIncomingPage.class.getName());
			setTitle(Messages.CheckoutSelectedWizard_5);
			setDescription(Messages.CheckoutSelectedWizard_2);
			setDefaultPageImageDescriptor(ImagePool.CHECKOUT_SELECTED_WIZBAN);
		}
		
		@Override
		public void createControl(Composite parent) {
			Composite composite = new Composite(parent, SWT.NONE);
			incoming = new LoadHandlerIncomingPart(composite, loadOp);
			final Label selectionCountLabel = new Label(composite, SWT.NONE);
			incoming.add(new IChangeListener() {
				public void changed(Object source, Object property) {
					// Selection events only update the count label; any other property recomputes
					// completeness, and the error is shown only while this page is visible, so a
					// hidden page can still block Finish without displaying its error.
					if ("LoadHandlerIncomingPart SELECTION".equals(property)) {
						int[] selectionCount = incoming.getSelectionCount();
						selectionCountLabel.setText(selectionString(selectionCount));
					} else {
						String errorMessage = incoming.getErrorMessage();
						setPageComplete(errorMessage == null);
						if (getControl().isVisible()) {
							setErrorMessage(errorMessage);
						} else {
							setErrorMessage(null);
						}						
					}
				}
			});

			Dialog.applyDialogFont(composite);
			GridLayoutFactory.fillDefaults().extendedMargins(LayoutConstants2.getWizardPageMargins()).generateLayout(composite);
			PlatformUI.getWorkbench().getHelpSystem().setHelp(composite, "com.ibm.team.filesystem.ide.ui.wizard_load_overwrites"); //$NON-NLS-1$
			setControl(composite);
		}
		
		public void refresh() {
			incoming.refresh();
		}

		@Override
		public IWizardPage getNextPage() {
			// The removals page is refreshed before asking loadOp whether any shares would be
			// removed; with none, this is the last page.
			loadHandlerRemovePage.refresh();
			if (loadOp.getSharesToBeRemoved().size() == 0) {
				return null;
			}
			return loadHandlerRemovePage;
		}
	}

	private class LoadHandlerRemovePage extends WizardPage {

		private LoadHandlerRemoveSharePart remove;

		public LoadHandlerRemovePage() {
			super(LoadHandlerRemovePage.class.getName());
			setTitle(Messages.CheckoutSelectedWizard_4);
			setDescription(Messages.CheckoutSelectedWizard_3);
		}
		
		@Override
		public void createControl(Composite parent) {
			Composite composite = new Composite(parent, SWT.NONE);
			remove = new LoadHandlerRemoveSharePart(composite, loadOp);
			final Label selectionCountLabel = new Label(composite, SWT.NONE);
			remove.add(new IChangeListener() {
				public void changed(Object source, Object property) {
					// Same scheme as the collisions page, keyed on the removals part's own
					// selection property.
					if ("LoadHandlerRemovedSharePart SELECTION".equals(property)) {
						int[] selectionCount = remove.getSelectionCount();
						selectionCountLabel.setText(selectionString(selectionCount));
					} else {
						String errorMessage = remove.getErrorMessage();
						setPageComplete(errorMessage == null);
						if (getControl().isVisible()) {
							setErrorMessage(errorMessage);
						} else {
							setErrorMessage(null);
						}						
					}
				}
			});

			Dialog.applyDialogFont(composite);
			GridLayoutFactory.fillDefaults().extendedMargins(LayoutConstants2.getWizardPageMargins()).generateLayout(composite);
			PlatformUI.getWorkbench().getHelpSystem().setHelp(composite, "com.ibm.team.filesystem.ide.ui.wizard_load_removals"); //$NON-NLS-1$
			setControl(composite);
		}
		
		public void refresh() {
			remove.refresh();
		}
	}

	/**
	 * Expects at least two counts, bound into the message in order; for example {3, 5} fills the
	 * two placeholders with 3 and 5.
	 */
	private static String selectionString(int[] selection) {
		return NLS.bind(Messages.CheckoutSelectedWizard_6, selection[0], selection[1]);
	}

	/**
	 * Option values stored as button data and in LOAD_PREF; 0 is left free to mean no saved
	 * choice.
	 */
	private static final int PROJECTS = 1;
	private static final int ROOTS = 2;
	private static final int BROWSE = 3;
	private static final int NOLOAD = 4;

	private LoadOperationInput loadOp;
	private BlindLoadPage blindLoadPage;
	private FoldersToLoadPage foldersToLoadPage;
	private LoadHandlerIncomingPage loadHandlerIncomingPage;
	private LoadHandlerRemovePage loadHandlerRemovePage;
	/**
	 * Set when checked folders collide by name with workspace projects and the load requests still
	 * need evaluating; cleared by evaluate or by a folders-page getNextPage that finds no
	 * collision.
	 */
	private boolean needsEvaluation;

	public CheckoutSelectedWizard(LoadOperationInput loadOp) {
		this.loadOp = loadOp;
		setWindowTitle(Messages.CheckoutSelectedWizard_7);
		// Needed because evaluate runs its work through getContainer().run with a progress
		// monitor.
		setNeedsProgressMonitor(true);
		setForcePreviousAndNextButtons(true);
	}

	@Override
	public void addPages() {
		blindLoadPage = new BlindLoadPage();
		foldersToLoadPage = new FoldersToLoadPage();
		loadHandlerIncomingPage = new LoadHandlerIncomingPage();
		loadHandlerRemovePage = new LoadHandlerRemovePage();
		// Registration order gives the default page order; the pages override getNextPage to skip
		// pages with nothing to show.
		addPage(blindLoadPage);
		addPage(foldersToLoadPage);
		addPage(loadHandlerIncomingPage);
		addPage(loadHandlerRemovePage);
	}

	/**
	 * On the first page any option but browse can finish directly; on the folders page finishing
	 * needs a complete page with no name collision leading to the collisions page; on the later
	 * pages all three later pages must be complete and the current page must have no successor.
	 */
	@Override
	public boolean canFinish() {
		IWizardPage currentPage = getContainer().getCurrentPage();
		
		if (currentPage == blindLoadPage) {
			return !blindLoadPage.isBrowse();
		} else if (currentPage == foldersToLoadPage) {
			if (foldersToLoadPage.isPageComplete() && foldersToLoadPage.getNextPage() == null) {				
				return true;
			}
			return false;
		}
		
		boolean allComplete = foldersToLoadPage.isPageComplete() && loadHandlerIncomingPage.isPageComplete() && loadHandlerRemovePage.isPageComplete();
		if (allComplete && currentPage.getNextPage() == null) {				
			return true;
		}
		return false;
	}

	@Override
	public IWizardPage getStartingPage() {
		// When loadOp already has an initial selection the option page is skipped and the folder
		// part is initialized with projects mode off.
		if (loadOp.getInitialSelection() != null) {
			foldersToLoadPage.selectFromRepo.init(false);
			return foldersToLoadPage;
		}
		return super.getStartingPage();
	}
	
	@Override
	public boolean performFinish() {
		boolean finish = performFinish2();
		if (finish) {
			IPreferenceStore prefs = UiPlugin.getDefault().getPreferenceStore();
			int defaultIndex = blindLoadPage.getIndex(blindLoadPage.getDefaultButton());
			int selectedIndex = blindLoadPage.getSelectedIndex();
			int prev = prefs.getInt(LOAD_PREF);
			// The choice is saved only when a preference already exists or the choice differs from
			// the default; for example with nothing stored and projects chosen (1 equals the
			// default 1) nothing is written and the key stays unset, while choosing roots stores
			// 2.
			if ((prev != 0) || (selectedIndex != defaultIndex)) {
				prefs.setValue(LOAD_PREF, selectedIndex);
			}
		}
		return finish;
	}
	
	/**
	 * No load clears all requests and finishes; the collisions and removals pages finish directly
	 * because evaluate already ran before reaching them; the option page with projects or roots
	 * and the folders page fall through to evaluate.
	 */
	private boolean performFinish2() {
		IWizardPage currentPage = getContainer().getCurrentPage();
		
		if (currentPage == blindLoadPage) {
			if (blindLoadPage.isNoLoad()) {
				loadOp.removeAllRequests();
				return true;
			}
		} else if (currentPage != foldersToLoadPage) {
			return true;
		}
		
		IStatus status = evaluate(currentPage);
		// CANCEL_STATUS comes from evaluate when the folders page reports an error after
		// evaluating, so the user is sent back there to correct the selection.
		if (status == Status.CANCEL_STATUS) {
			getContainer().showPage(foldersToLoadPage);
		} else if (status == Status.OK_STATUS) {
			IWizardPage nextPage = null;
			String message = null;
			// Collisions take priority over removals; either one keeps the wizard open on the
			// matching page with an explanatory dialog so the user reviews it before finishing
			// again.
			if (loadOp.getCollisions().size() > 0) {
				nextPage = loadHandlerIncomingPage;
				message = Messages.CheckoutSelectedWizard_14;
			} else if (loadOp.getSharesToBeRemoved().size() > 0) {
				nextPage = loadHandlerRemovePage;
				message = Messages.CheckoutSelectedWizard_15;
			}
			if (nextPage != null) {
				getContainer().showPage(nextPage);
				MessageDialog.openInformation(getShell(), Messages.CheckoutSelectedWizard_13,	message); 
				return false;
			}
		}
		// Any status other than the shared OK_STATUS constant, such as one built from a failure or
		// an interruption, keeps the wizard open.
		return status == Status.OK_STATUS;
	}

	/**
	 * Rebuilds loadOp's requests from currentPage and evaluates them in a forked, cancellable
	 * runnable, then rechecks the folders page; returns OK_STATUS on success, CANCEL_STATUS when
	 * that page reports an error, or a status derived from the failure otherwise.
	 */
	private IStatus evaluate(final IWizardPage currentPage) {
		try {
			getContainer().run(true, true, new IRunnableWithProgress() {
				public void run(IProgressMonitor monitor) throws InvocationTargetException, InterruptedException {
					// Two units of work: one for lazily initializing projects or roots, and one
					// for evaluating the requests.
					SubMonitor sub = SubMonitor.convert(monitor, Messages.CheckoutSelectedWizard_17, 2);
					try {
						// Requests are cleared first so each evaluation starts from the current
						// selection alone rather than adding to a previous one.
						loadOp.removeAllRequests();
						if (currentPage == blindLoadPage) {
							if (blindLoadPage.isLoadProjects()) {
								if (loadOp.isProjectsNull()) {
									loadOp.initProjects(sub.newChild(1));
								}
								loadOp.requestAllProjects();
							} else {
								if (loadOp.isRootsNull()) {
									loadOp.initRoots(sub.newChild(1));
								}
								loadOp.requestAllRoots();
							}
						} else if (currentPage == foldersToLoadPage) {
							// The runnable runs off the UI thread, so the checked elements are
							// read through syncExec, with a one-slot array carrying the result out
							// of the inner Runnable.
							final Object[][] checked = new Object[1][];
							getShell().getDisplay().syncExec(new Runnable() {
								public void run() {
									checked[0] = foldersToLoadPage.selectFromRepo.getCheckedElements();
								}
							});
							for (Object o : checked[0]) {
								if (o instanceof SelectFromRepoPart.NamedSiloedItem) {
									SelectFromRepoPart.NamedSiloedItem folder = (SelectFromRepoPart.NamedSiloedItem) o;
									// A checked folder becomes a request to load just that folder
									// of its component.
									loadOp.requestLoad(folder.getComponentHandle(), (Collection) Collections.singletonList((IFolderHandle) folder.toHandle()));
								} else if (o instanceof RepositoryFilesComponentNode) {
									RepositoryFilesComponentNode node = (RepositoryFilesComponentNode) o;
									// A checked component loads its roots, which needs the roots
									// to be initialized first.
									if (loadOp.isRootsNull()) {
										loadOp.initRoots(sub.newChild(1));
									}
									WorkspaceComponentWrapper wrapper = (WorkspaceComponentWrapper)node.getWrapper(); 
									loadOp.requestLoadRoots(wrapper);
								}
							}
							
						}
						// Resetting the remaining work keeps one unit for evaluation whether or
						// not an init step used the first.
						sub.setWorkRemaining(1);
						loadOp.evaluateLoadRequests(sub.newChild(1));
						// Clearing the flag stops handlePageChanging from evaluating the same
						// selection again.
						needsEvaluation = false;
						foldersToLoadPage.selectFromRepo.promptInvalidLoadRequests();
					} catch (FileSystemClientException e) {
						// Checked exceptions are wrapped so they cross the runnable boundary and
						// are turned into a status below.
						throw new InvocationTargetException(e);
					} catch (TeamRepositoryException e) {
						throw new InvocationTargetException(e);
					}
				}
			});
		} catch (InvocationTargetException e) {
			Throwable cause = e.getCause();
			IStatus status = null;
			if (cause != null) {
				status = FileSystemStatus.getStatusFor(cause);
			} else {
				status = FileSystemStatus.getStatusFor(e);
			}
			// A not-logged-in failure starts an asynchronous login instead of showing an error
			// dialog; the status is still returned, so the caller stays on its page.
			if (null != cause && cause instanceof NotLoggedInException) {
				// relogin in a job
				RepositoryUtils.asyncLogin(loadOp.getRepository(), new JobRunner(true));
				return status;
			}
			ErrorDialog.openError(getShell(), Messages.SelectFromRepoPart_0, null, status);
			return status;
		} catch (InterruptedException e) {
			// An interruption, such as cancelling the progress monitor, yields a status without
			// any dialog.
			Throwable cause = e.getCause();
			IStatus status = null;
			if (cause != null) {
				status = FileSystemStatus.getStatusFor(cause);
			} else {
				status = FileSystemStatus.getStatusFor(e);
			}
			return status;
		}
		// After a successful evaluation the folders page rechecks its errors; if it now reports
		// one, the user sees it in an informational dialog and CANCEL_STATUS sends them back to
		// that page.
		foldersToLoadPage.refresh();
		String message = foldersToLoadPage.getErrorMessage();
		if (message != null) {
			ErrorDialog.openError(getShell(), 
					Messages.CheckoutSelectedWizard_13,
					Messages.CheckoutSelectedWizard_19,
					FileSystemStatus.getStatusFor(IStatus.INFO, message, null));
			return Status.CANCEL_STATUS;
		}
		return Status.OK_STATUS;
	}

	/**
	 * Entering the folders page initializes its part for the chosen mode and vetoes the change if
	 * init returns false. Entering the collisions page runs evaluate when needsEvaluation is set,
	 * except when coming back from the removals page; a non-OK result vetoes the change.
	 */
	public void handlePageChanging(PageChangingEvent event) {
		Object targetPage = event.getTargetPage();
		IWizardPage currentPage = (IWizardPage)event.getCurrentPage();
		
		if (targetPage == foldersToLoadPage) {
			boolean loadProjects = blindLoadPage.isLoadProjects();
			event.doit = foldersToLoadPage.selectFromRepo.init(loadProjects);
		} else if (targetPage == loadHandlerIncomingPage && currentPage != loadHandlerRemovePage && needsEvaluation) {
			IStatus status = evaluate(currentPage);
			event.doit = status == Status.OK_STATUS;
		}
	}
}
