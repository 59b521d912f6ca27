/*
 * Supplies a Team Navigator tree domain that shows component sets under each subtree root and lets
 * component entries be renamed. The nested tree provider asks the subclass's getComponentsFor for
 * children of each DomainSubtreeRoot and passes the domain's operation runner. Renaming a
 * ComponentWrapper enqueues a background operation on that same runner, which calls the workspace
 * manager. A failure is logged and then shown in a dialog posted to the display captured when
 * rename was called. Other elements fall back to the superclass behaviour.
 */
package com.ibm.team.filesystem.ui.domain;

import com.ibm.team.filesystem.ui.views.AbstractRepositoryTreeProvider;
import com.ibm.team.filesystem.ui.views.TeamViewSorter;
import com.ibm.team.filesystem.ui.wrapper.ComponentWrapper;
import com.ibm.team.internal.filesystem.ui.Messages;
import com.ibm.team.process.internal.rcp.ui.TreeProviderDomain;
import com.ibm.team.process.rcp.ui.teamnavigator.DomainSubtreeRoot;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.rcp.core.utils.StatusUtil;
import com.ibm.team.repository.rcp.ui.internal.viewers.ISetWithListeners;
import com.ibm.team.repository.rcp.ui.internal.viewers.ITreeProvider;
import com.ibm.team.repository.rcp.ui.operations.IOperationRunner;
import com.ibm.team.repository.rcp.ui.operations.IStatusCollector;
import com.ibm.team.repository.rcp.ui.operations.Operation;
import com.ibm.team.repository.rcp.ui.operations.OperationFailedException;
import com.ibm.team.repository.rcp.ui.parts.impl.MessageDialogFactory;
import com.ibm.team.scm.client.SCMPlatform;
import com.ibm.team.scm.common.IComponent;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.jface.viewers.ViewerSorter;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;

/**
 * The Team Concert filesystem Components domain in the Team Navigator
 */
public abstract class AbstractComponentsDomain extends TreeProviderDomain {

	/**
	 * Each call builds a new provider whose getChildren delegates to getComponentsFor on this
	 * domain.
	 */
	protected ITreeProvider createTreeProvider() {
		return new ComponentsDomainTreeProvider();
	}

	/**
	 * Subclasses return the listenable set of components under the given root, or null, which
	 * getChildren passes on unchanged.
	 */
	public abstract ISetWithListeners<ComponentWrapper> getComponentsFor(DomainSubtreeRoot subtreeRoot, IOperationRunner operationRunner);

	private class ComponentsDomainTreeProvider extends AbstractRepositoryTreeProvider {
		public ISetWithListeners getChildren(Object parent) {
			// Only subtree roots get a component set; a ComponentWrapper or any other parent gets
			// null.
			if(parent instanceof DomainSubtreeRoot) {
				DomainSubtreeRoot subtreeRoot= (DomainSubtreeRoot) parent;
				// The enclosing domain's runner is used, so component queries share one runner
				// with rename operations.
				return AbstractComponentsDomain.this.getComponentsFor(subtreeRoot, AbstractComponentsDomain.this.getOperationRunner());
			}
			return null;
		}
	}

	public ViewerSorter getSorter() {
		return new TeamViewSorter();
	}

	/**
	 * Component wrappers can always be renamed; other elements defer to the superclass.
	 */
	public boolean isRenamable(Object element) {
		if (element instanceof ComponentWrapper)
			return true;
		return super.isRenamable(element);
	}
	
	public void rename(Object element, final String newName) {
		if (element instanceof ComponentWrapper) {
			ComponentWrapper wrapper= (ComponentWrapper) element;
			final IComponent component= wrapper.getComponent();
			// An unchanged name returns before anything is enqueued; the comparison is case
			// sensitive, so "Core" to "core" still renames.
			if (newName.equals(component.getName()))
				return;
			final String name= newName;
			final IComponent cmp= component;
			final ITeamRepository repo= wrapper.getRepository();
			// The display is captured here because Display.getCurrent returns null off the UI
			// thread, and the operation body may not run on it.
			final Display display= Display.getCurrent();
			// The job label binds the old name first and the new name second into the message.
			getOperationRunner().enqueue(NLS.bind(Messages.AbstractComponentsDomain_0, component.getName(), newName),
					new Operation() {
				public void run(IProgressMonitor reporter, IStatusCollector problems) throws OperationFailedException {
					try {
						SCMPlatform.getWorkspaceManager(repo).renameComponent(cmp, name, reporter);
					} catch (TeamRepositoryException e) {
						// The exception is logged and reported but not rethrown, so the operation
						// still ends normally for the runner.
						final IStatus status= StatusUtil.newStatus(this, e);
						StatusUtil.log(status);
						// The dialog is posted to the captured display because SWT widgets may
						// only be used on their UI thread.
						display.asyncExec(new Runnable() {
							public void run() {
								Shell s = getShell();
								MessageDialogFactory.showMessage(s, status);
							}
						});
					}
				}
			});
		} else {
			super.rename(element, newName);
		}
	}

}
