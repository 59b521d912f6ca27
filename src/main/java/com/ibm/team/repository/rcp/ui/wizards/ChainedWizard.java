/*
 * Wizard whose page sequence comes from getPageOrder, computed by a subclass, rather than from the
 * order pages were added. Until createPageControls runs, the container given to the wizard is
 * wrapped in a WrapperContainer and the starting page is a ProxyPage; initialization then points
 * the proxy at the first page in the order. Page chains register their pages and report order
 * changes through the PageChainSite from getPageChainSite. Navigation, page count and canFinish
 * all read getPageOrder afresh on each call, so chains may change the order at any time.
 */
package com.ibm.team.repository.rcp.ui.wizards;

import java.lang.reflect.InvocationTargetException;
import java.util.List;

import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.jface.wizard.IWizardContainer;
import org.eclipse.jface.wizard.IWizardContainer2;
import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.jface.wizard.Wizard;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Shell;

/**
 * A wizard that can react to changes in configuration 
 * to alter it's page behavior
 */
public abstract class ChainedWizard extends Wizard {

	/**
	 * Forwards container calls to the real container, putting the proxy page's real page in place
	 * of the proxy in both directions so callers see the real page once one is set.
	 */
	private class WrapperContainer implements IWizardContainer2 {
		
		private IWizardContainer realContainer;
		
		public WrapperContainer(IWizardContainer wc) {
			this.realContainer = wc;
		}
		
		public void updateSize() {
			if (realContainer instanceof IWizardContainer2)
				((IWizardContainer2)realContainer).updateSize();
		}
		
		/**
		 * Returns null when no real container is set; if the container is showing the proxy and
		 * the proxy has a real page, that real page is reported instead.
		 */
		public IWizardPage getCurrentPage() {
			if (realContainer == null) return null;
			IWizardPage pg = realContainer.getCurrentPage();
			if (pg == proxyPage) {
				IWizardPage wizardPage = proxyPage.getRealPage();
				if (wizardPage != null) 
					return wizardPage;
			}
			return pg;
		}
		
		public Shell getShell() {
			return realContainer.getShell();
		}
		
		/**
		 * Shows the proxy's real page in place of the proxy when one is set. Showing any non-proxy
		 * page hands the real container back to the wizard through setContainer; once initialized,
		 * that stores it unwrapped, so this wrapper drops out.
		 */
		public void showPage(IWizardPage page) {
			if (page == proxyPage) {
				IWizardPage realPage = proxyPage.getRealPage();
				if (realPage != null)
					page = realPage;
			}
			if (page != proxyPage)
				setContainer(realContainer);
			realContainer.showPage(page);
		}
		
		public void updateButtons() {
			realContainer.updateButtons();
		}
		
		public void updateMessage() {
			realContainer.updateMessage();
		}
		
		public void updateTitleBar() {
			realContainer.updateTitleBar();
		}
		
		public void updateWindowTitle() {
			realContainer.updateWindowTitle();
		}
		
		public void run(boolean fork, boolean cancelable,
		        IRunnableWithProgress runnable) throws InvocationTargetException,
		        InterruptedException {
			realContainer.run(fork, cancelable, runnable);
		}

	}

	/**
	 * Site given to page chains: added pages go straight to the wizard, and order changes refresh
	 * the container's buttons, but only after initialization, since before then navigation and
	 * canFinish are fixed at null and false.
	 */
	private PageChainSite site = new PageChainSite() {

		public void addPage(IWizardPage page) {
			ChainedWizard.this.addPage(page);
		}

		public void pageOrderChanged() {
			if (!initialized) return;
			ChainedWizard.this.getContainer().updateButtons();
		}

		public void removePage(IWizardPage page) {
		}

	};

	/**
	 * Set once by initialized(); it switches setContainer, navigation, getStartingPage and
	 * getPageCount from their pre-init behavior to getPageOrder.
	 */
	private boolean initialized = false;
	
	/**
	 * Placeholder starting page shown before the real page order exists; its wizard is set in the
	 * constructor.
	 */
	ProxyPage proxyPage = new ProxyPage("proxy"); //$NON-NLS-1$
	
	public ChainedWizard() {
		this.proxyPage.setWizard(this);
	}

	public void addPage(IWizardPage page) {
		super.addPage(page);
	}

	/**
	 * Null clears the container. Before initialization the container is wrapped so the proxy page
	 * can be swapped for its real page; afterwards it is stored as given.
	 */
	public void setContainer(IWizardContainer wizardContainer) {
		if (wizardContainer == null)
			super.setContainer(null);
		else if (!initialized)
			super.setContainer(new WrapperContainer(wizardContainer));
		else
			superSetContainer(wizardContainer);

	}

	private void superSetContainer(IWizardContainer wizardContainer) {
	    super.setContainer(wizardContainer);
    }

	/**
	 * Builds page controls once, then marks the wizard initialized, which hands the first page of
	 * getPageOrder to the proxy.
	 */
	public void createPageControls(Composite pageContainer) {
		if (initialized)
			return;
		super.createPageControls(pageContainer);
		initialized();
	}

	/**
	 * Repeated calls do nothing. The flag must be set before getStartingPage runs so that it
	 * returns the real first page rather than the proxy.
	 */
	protected final void initialized() {
		if (initialized) return;
		initialized = true;
		proxyPage.setRealPage(getStartingPage());
	}
	
	/**
	 * Return the real container if the container of this wizard
	 * is still wrapped, otherwise return the
	 * container of this wizard
	 * @return IWizardContainer
	 */
	public IWizardContainer getWrappedContainer() {
		if (!( getContainer() instanceof WrapperContainer))
			return getContainer();
		WrapperContainer wc = (WrapperContainer) getContainer();
		return wc.realContainer;
	}

	/**
	 * Finishing needs initialization and every page in the current order to report complete; an
	 * empty order counts as finishable.
	 */
	public boolean canFinish() {
		if (!initialized)
			return false;
		List<IWizardPage> pages = getPageOrder();
		for (IWizardPage next : pages) {
			if (!next.isPageComplete())
				return false;
		}
		return true;
	}

	public void addPages() {
		super.addPages();
	}

	public boolean performFinish() {
		return false;
	}

	public abstract List<IWizardPage> getPageOrder();
	
	protected final PageChainSite getPageChainSite() {
		return site;
	}
	
	/**
	 * For the proxy, navigation continues from the real starting page. Otherwise the next page
	 * comes from getPageOrder: with order [A, B, C], B yields C, while C or a page not in the
	 * order yields null.
	 */
	public final IWizardPage getNextPage(IWizardPage page) {
		if (!initialized) return null;
		if (page == proxyPage)
			return getNextPage(getStartingPage());
		List<IWizardPage> pages = getPageOrder();
		int idx = pages.indexOf(page);
		if (idx < 0 || idx >= pages.size() - 1) return null;
		return pages.get(idx + 1);
	}

	/**
	 * The proxy and the first page in the order have no previous page; with order [A, B, C], B
	 * yields A.
	 */
	public final IWizardPage getPreviousPage(IWizardPage page) {
		if (!initialized) return null;
		if (page == proxyPage) return null;
		List<IWizardPage> pages = getPageOrder();
		int idx = pages.indexOf(page);
		if (idx < 1 || idx >= pages.size()) return null;
		return pages.get(idx - 1);
	}
	
	/**
	 * Before initialization the proxy stands in whenever the superclass has a starting page, that
	 * is, once any page was added; afterwards this returns the first page of the order, or null if
	 * it is empty.
	 */
	public final IWizardPage getStartingPage() {
		if (!initialized) {
			if (super.getStartingPage() != null)
				return proxyPage;
			return null;
		}
		List<IWizardPage> pages = getPageOrder();
		if (pages.isEmpty()) return null;
		return pages.get(0);
	}

	public final IWizardPage[] getPages() {
	    return super.getPages();
	}
	
	/**
	 * Counts added pages before initialization and the current order afterwards; the two can
	 * differ once chains change the order.
	 */
	public final int getPageCount() {
		if (!initialized)
			return super.getPageCount();
		return getPageOrder().size();
	}
}
