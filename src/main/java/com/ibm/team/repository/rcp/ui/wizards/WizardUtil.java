package com.ibm.team.repository.rcp.ui.wizards;

import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.wizard.IWizard;
import org.eclipse.jface.wizard.IWizardContainer;
import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.PlatformUI;

/**
 * Static helpers for building page chains and opening wizards on them.
 */
public class WizardUtil {


	/**
	 * Advances the given wizard to the next page or performs its
	 * finish method if it is complete;
	 * 
	 * @param wizard the wizard to advance
	 * @return false if the wizard could not be advanced
	 */
	public static boolean advance(IWizard wizard) {
		IWizardPage currentPage = wizard.getContainer().getCurrentPage();
		// If the current page is incomplete, nothing happens and false is returned.
		if (currentPage.isPageComplete()) {
			IWizardPage nextPage = wizard.getNextPage(currentPage);
			if (nextPage != null) {
				wizard.getContainer().showPage(nextPage);
				return true;
			}
			// Finish is tried only when there is no next page. If performFinish returns false, the
			// dialog stays open and false is returned.
			if (wizard.canFinish() && wizard.performFinish()) {
				
				IWizardContainer wc = wizard.getContainer();
				// For a ChainedWizard, the container to close is its wrapped container.
				if (wizard instanceof ChainedWizard) {
					ChainedWizard cw = (ChainedWizard)wizard;
					wc = cw.getWrappedContainer();
				}
				
				// Only a WizardDialog is closed. Other containers stay open, but true is still
				// returned.
				if (wc instanceof WizardDialog) {
					WizardDialog dialog = (WizardDialog) wc;
					dialog.close();
				}
				return true;
			}
		}
		return false;
	}


	public static PageChain createChain(IWizardPage singlePage) {
		// A chain holding exactly this one page.
		return new SimplePageChain(Collections.singletonList(singlePage));
	}
	
	public static PageChain combinePages(List<IWizardPage> pages) {
		return new SimplePageChain(pages);
	}
	
	/**
	 * Return a chain that is a combination of the given
	 * chains.
	 * @param subchains
	 * @return the combined chain
	 */
	public static PageChain combineChains(List<PageChain> subchains) {
		// Subchains are added in list order.
		UnionChain result = new UnionChain();
		for (Iterator<PageChain> iter = subchains.iterator(); iter.hasNext();) {
			PageChain next = iter.next();
			result.addSubChain(next);
		}
		return result;
	}
	
	/**
	 * Create a wizard that operates on the given chain.
	 * @param chain the page chain to use
	 * @param runnable the runnable to invoke on finish
	 */
	public static IWizard createWizard(PageChain chain, IRunnableWithResult<Boolean> runnable) {
		return new SingleChainWizard(chain, runnable);
	}
	
	/**
	 * Open a wizard using the given chain.
	 * @param shell the shell to open the wizard in
	 * @param dialogTitle the dialog title
	 * @param finishButtonText the finish button text
	 * @param showProgressMonitor whether to show the progress monitor
	 * @param pages the page chain
	 * @param runnable the runnable to invoke on completion
	 */
	public static void open(
		Shell shell,
		String dialogTitle,
		String finishButtonText,
		boolean showProgressMonitor,
		PageChain pages,
		IRunnableWithResult<Boolean> runnable
		) {
		open(shell, dialogTitle, finishButtonText, showProgressMonitor, pages, runnable, null);
	}
	
	/**
	 * Open a wizard using the given chain.
	 * @param shell the shell to open the wizard in
	 * @param dialogTitle the dialog title
	 * @param finishButtonText the finish button text
	 * @param showProgressMonitor whether to show the progress monitor
	 * @param pages the page chain
	 * @param runnable the runnable to invoke on completion
	 * @param helpContextId help context ID for the dialog, set if not null
	 */
	public static void open(
			Shell shell,
			String dialogTitle,
			String finishButtonText,
			boolean showProgressMonitor,
			PageChain pages,
			IRunnableWithResult<Boolean> runnable,
			final String helpContextId
			) {
			// WizardDialog calls addPages after its shell is created, so the help context is
			// attached there rather than before open.
			SingleChainWizard wizard = new SingleChainWizard(pages, runnable) {
				@Override
				public void addPages() {
					super.addPages();
					if (helpContextId!=null)
						PlatformUI.getWorkbench().getHelpSystem().setHelp(getShell(), helpContextId);
				}
			};
			
			WizardDialogWithCustomButtons wd = new WizardDialogWithCustomButtons(shell, wizard, showProgressMonitor);
			wd.setFinishButtonText(finishButtonText);
			// open returns at once. The finish result reaches the caller only through the
			// runnable, never through a return value.
			wd.setBlockOnOpen(false);
			wizard.setWindowTitle(dialogTitle);
			wd.open();
	}
	
	public static void open(Shell shell,
		String dialogTitle,
		PageChain pages,
		IRunnableWithResult<Boolean> onFinish) {
		// Defaults to the Finish label with a progress monitor shown.
		open(shell, dialogTitle, IDialogConstants.FINISH_LABEL, true, pages, onFinish);
	}
	
	public static void open(
		Shell shell,
		String dialogTitle,
		IWizardPage page,
		IRunnableWithResult<Boolean> onFinish) {
		// A single page uses the OK label instead of Finish.
		open(shell, dialogTitle, IDialogConstants.OK_LABEL, true, page, onFinish);
	}
	
	public static void open(
		Shell shell,
		String dialogTitle,
		IWizardPage page,
		IRunnableWithResult<Boolean> onFinish,
		String helpContextId) {
		open(shell, dialogTitle, IDialogConstants.OK_LABEL, true, WizardUtil.createChain(page), onFinish,helpContextId);
	}
	
	public static void open(
		Shell shell,
		String dialogTitle,
		String finishButtonText,
		boolean showProgressMonitor,
		IWizardPage page,
		IRunnableWithResult<Boolean> runnable) {
		
		open(
			shell,
			dialogTitle,
			finishButtonText,
			showProgressMonitor,
			WizardUtil.createChain(page),
			runnable);

	}
	
	public static void open(
			Shell shell,
			String dialogTitle,
			String finishButtonText,
			boolean showProgressMonitor,
			IWizardPage page,
			IRunnableWithResult<Boolean> runnable,
			String helpContextId) {
			
			open(
				shell,
				dialogTitle,
				finishButtonText,
				showProgressMonitor,
				WizardUtil.createChain(page),
				runnable, helpContextId);
	
		}
}
