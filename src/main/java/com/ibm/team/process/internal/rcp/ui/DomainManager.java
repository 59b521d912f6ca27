/*
 * Loads navigator domains contributed through the teamArtifactsNavigatorDomain extension point and
 * configures each with the owning navigator, category and connected project area registry. Loaded
 * domains live in one list guarded by its own monitor. Queries iterate over a snapshot array, so
 * domain code runs outside the lock. A domain that throws while answering a query is unloaded, and
 * the navigator is refreshed asynchronously on the display thread. Dispose tears down the domains,
 * the icon resources and the navigator references.
 */
package com.ibm.team.process.internal.rcp.ui;

import com.ibm.team.foundation.rcp.core.extensionpoint.ExtensionPointHandler;
import com.ibm.team.jface.JazzResources;
import com.ibm.team.process.rcp.ui.teamnavigator.Category;
import com.ibm.team.process.rcp.ui.teamnavigator.Domain;
import com.ibm.team.process.rcp.ui.teamnavigator.IConnectedProjectAreaRegistry;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.SafeRunner;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.jface.resource.LocalResourceManager;
import org.eclipse.jface.resource.ResourceManager;
import org.eclipse.jface.util.SafeRunnable;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.plugin.AbstractUIPlugin;

public class DomainManager extends ExtensionPointHandler {

	private static final String ATTR_ICON = "icon"; //$NON-NLS-1$
	protected static final String ATTR_NAME = "name"; //$NON-NLS-1$
	private static final String ATTR_CLASS = "class"; //$NON-NLS-1$
	private static final String ATTR_ID = "id"; //$NON-NLS-1$

	private IDomainNavigator fNavigator;
	private Category fCategory;
	private IConnectedProjectAreaRegistry fConnectedProjectAreaRegistry;

	private final List fDomains;
	private ResourceManager fResourceManager;

	public DomainManager(IDomainNavigator owner, Category category, IConnectedProjectAreaRegistry connectedProjectAreaRegistry) {
		super(ProcessRCPUIPlugin.getDefault().getExtensionPointManager(), "teamArtifactsNavigatorDomain", "teamArtifactsNavigatorDomain"); //$NON-NLS-1$ //$NON-NLS-2$
		fNavigator= owner;
		fCategory= category;
		fConnectedProjectAreaRegistry= connectedProjectAreaRegistry;
		// Wraps the global JFace resources so that icon images created for domains in elementAdded
		// can be released together in dispose.
		fResourceManager= new LocalResourceManager(JFaceResources.getResources());
		fDomains = new ArrayList();
		init();
	}

	@Override
	public void dispose() {
		super.dispose();
		// The snapshot is taken before clearing so each domain is disposed outside the lock. A
		// failing dispose is logged, and the finally block still marks the domain disposed, so one
		// faulty domain does not stop the rest.
		Domain[] domains= getDomains();
		synchronized(fDomains) {
			fDomains.clear();
		}
		for (int i = 0; i < domains.length; i++) {
			try {
				domains[i].dispose();
			} catch (RuntimeException e) {
				ProcessRCPUIPlugin.getDefault().log(NLS.bind(Messages.DomainManager_5, domains[i].getName()), e);
			} finally {
				domains[i].setDisposed();
			}
		}
		// Released only after the domains are disposed, since they hold images created by this
		// manager.
		fResourceManager.dispose();
		fNavigator= null;
		fCategory= null;
		fConnectedProjectAreaRegistry= null;
	}

	/**
	 * Returns the first domain in list order whose contains accepts the element, or null. Domains
	 * that throw are logged, collected and unloaded after the loop, which schedules one refresh
	 * for all of them.
	 */
	public Domain getDomain(Object element) {
		if (element == null)
			return null;
		if (element instanceof Domain)
			return (Domain) element;
		Domain ret = null;
		List toDisable= new ArrayList();
		Domain[] domains= getDomains();
		for (int i= 0; i < domains.length; i++) {
			final Domain domain= domains[i];
			try {
				if (domain.contains(element)) {
					ret= domain;
					break;
				}
			} catch (Exception e) {
				ProcessRCPUIPlugin.getDefault().log(NLS.bind(Messages.DomainManager_6, domain.getName()), e);
				toDisable.add(domain);
			}
		}
		removeDomains(toDisable);
		return ret;
	}

	/**
	 * Example: if A supports the category, B does not and C throws, the result is [A] and C is
	 * unloaded.
	 */
	Domain[] getSupportingDomains(Category category) {
		Domain[] domains= getDomains();
		final ArrayList supportingDomains= new ArrayList();
		List toDisable= new ArrayList();
		for (int i= 0; i < domains.length; i++) {
			final Domain domain= domains[i];
			SafeRunner.run(new SafeRunnable(NLS.bind(Messages.DomainManager_7, domain.getName())) {
				@Override
				public void run() throws Exception {
					if (domain.supportsCategory(category))
						supportingDomains.add(domain);
				}
				@Override
				public void handleException(Throwable e) {
					toDisable.add(domain);
					super.handleException(e);
				}
			});
		}
		removeDomains(toDisable);
		return (Domain[]) supportingDomains.toArray(new Domain[supportingDomains.size()]);
	}

	/**
	 * Each domain is unloaded without its own refresh. A single asynchronous navigator refresh is
	 * posted only if the list was non-empty.
	 */
	private void removeDomains(List toDisable) {
		for (Iterator iterator= toDisable.iterator(); iterator.hasNext();) {
			Domain domain= (Domain) iterator.next();
			unloadDomain(domain, false);
		}
		if (toDisable.size() > 0) {
			Display.getDefault().asyncExec(
					new Runnable() {
						public void run() {
							fNavigator.refresh();
						}
					});
		}
	}

	/**
	 * A domain is returned only if it declines the category and is not confined to supported
	 * categories. A confined domain that declines appears in neither this list nor the supporting
	 * list.
	 */
	Domain[] getNonSupportingDomains(Category category) {
		Domain[] domains= getDomains();
		List toDisable= new ArrayList();
		final ArrayList nonSupportingDomains= new ArrayList();
		for (int i= 0; i < domains.length; i++) {
			final Domain domain= domains[i];
			SafeRunner.run(new SafeRunnable(NLS.bind(Messages.DomainManager_8, domain.getName())) {
				@Override
				public void run() throws Exception {
					if (!domain.supportsCategory(category) && !domain.confineToSupportedCategories())
						nonSupportingDomains.add(domain);
				}
				@Override
				public void handleException(Throwable e) {
					toDisable.add(domain);
					super.handleException(e);
				}
			});
		}
		removeDomains(toDisable);
		return (Domain[]) nonSupportingDomains.toArray(new Domain[nonSupportingDomains.size()]);
	}

	/**
	 * The copy is made under the lock so callers can iterate while domains are added or removed
	 * concurrently.
	 */
	public Domain[] getDomains() {
		Domain[] domains;
		synchronized (fDomains) {
			domains= (Domain[]) fDomains.toArray(new Domain[fDomains.size()]);
		}
		return domains;
	}
	
	public Category getCategory() {
		return fCategory;
	}

	protected Object elementAdded(IConfigurationElement domain) {
		try {
			// A CoreException here is logged and the contribution is skipped. The domain joins the
			// list only after configure returns.
			Domain d= (Domain) domain.createExecutableExtension(ATTR_CLASS);
			String id= domain.getAttribute(ATTR_ID);
			d.setId(id);
			String name= domain.getAttribute(ATTR_NAME);
			d.setName(name);
			String iconPath= domain.getAttribute(ATTR_ICON);
			// The icon path is resolved in the contributing plug-in. An unresolvable path falls
			// back to the missing-image descriptor, while an absent attribute leaves no image set.
			if (iconPath != null) {
				ImageDescriptor descriptor= AbstractUIPlugin.imageDescriptorFromPlugin(domain.getNamespaceIdentifier(), iconPath);
				if (descriptor == null)
					descriptor= ImageDescriptor.getMissingImageDescriptor();
				d.setImage(JazzResources.getImageWithDefault(fResourceManager, descriptor));
			}
			d.configure(fNavigator.getWorkbenchPart(), fCategory, fConnectedProjectAreaRegistry);
			synchronized (fDomains) {
				fDomains.add(d);
			}
			// This refresh runs synchronously, unlike the asyncExec refreshes used by the unload
			// paths.
			fNavigator.refresh();
		} catch (CoreException e) {
			ProcessRCPUIPlugin.getDefault().log(Messages.DomainManager_9, e);
		}
		return null;
	}

	protected void elementsRemoved(List removed) {
		boolean needsRefresh= false;
		for (Iterator confiter= removed.iterator(); confiter.hasNext();) {
			IConfigurationElement element= (IConfigurationElement) confiter.next();
			// Matching is by name, so every loaded domain with that name is removed. Removed
			// domains are not disposed here.
			String name= element.getAttribute(ATTR_NAME);
			final Domain[] domains= getDomains();
			for (int i = 0; i < domains.length; i++) {
				Domain domain= domains[i];
				if (domain.getName().equals(name)) {
					synchronized (fDomains) {
						fDomains.remove(domain);
						needsRefresh= true;
					}
				}
			}
		}
		if (needsRefresh) {
			fNavigator.refresh();
		}
	}

	public void unloadDomain(Domain domain) {
		unloadDomain(domain, true);
	}
	
	public void unloadDomain(Domain domain, boolean refresh) {
		if (domain == null)
			return;
		// Removed before dispose so that concurrent queries stop returning the domain.
		synchronized (fDomains) {
			fDomains.remove(domain);
		}
		try {
			domain.dispose();
		} catch (Exception e) {
			// An exception from dispose is swallowed. The finally block still marks the domain
			// disposed and, when requested, schedules the refresh.
			return;
		} finally {
			domain.setDisposed();
			if (refresh) {
				// The runnable reads fNavigator when it runs on the UI thread, not when it is
				// posted.
				Display.getDefault().asyncExec(
						new Runnable() {
							public void run() {
								fNavigator.refresh();
							}
						});
			}
		}
	}
}
