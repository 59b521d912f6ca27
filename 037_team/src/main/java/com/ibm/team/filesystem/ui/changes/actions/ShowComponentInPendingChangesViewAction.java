/*
 * Brings a workspace component into view in the pending changes view, activating its workspace
 * first when needed. run adapts the single selection to a WorkspaceComponentWrapper. For an active
 * workspace it calls selectComponent at once; otherwise it registers a one-shot listener on the
 * sync model's "componentSyncContexts" property and then activates the workspace. The listener
 * waits for an added sync context with the same component, posts selectComponent to the display
 * thread and removes itself. selectComponent opens the view, selects the single matching context
 * and warns when the view's selection ends up empty.
 */
package com.ibm.team.filesystem.ui.changes.actions;

import com.ibm.team.filesystem.rcp.core.internal.FileSystemResourcesPlugin;
import com.ibm.team.filesystem.rcp.core.internal.changes.IActiveWorkspaceManager;
import com.ibm.team.filesystem.rcp.core.internal.changes.model.IComponentSyncContext;
import com.ibm.team.filesystem.rcp.core.internal.changes.model.IComponentSyncModel;
import com.ibm.team.filesystem.ui.changes.views.LocalWorkspaceChangesView;
import com.ibm.team.filesystem.ui.wrapper.WorkspaceComponentWrapper;
import com.ibm.team.foundation.common.util.Adapters;
import com.ibm.team.internal.filesystem.ui.Messages;
import com.ibm.team.repository.client.util.IListener;
import com.ibm.team.repository.client.util.PropertyChangeEvent;
import com.ibm.team.repository.rcp.core.utils.StatusUtil;
import com.ibm.team.repository.rcp.ui.utils.AbstractActionDelegate;
import com.ibm.team.scm.common.IComponent;

import java.util.List;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PartInitException;

public class ShowComponentInPendingChangesViewAction extends AbstractActionDelegate {

	/**
	 * Listener to {@link IComponentSyncContext} changes
	 */
	private class ComponentSyncContextListener implements IListener {

		/**
		 * These fields hold the arguments run received, so the deferred selection uses the same
		 * shell, page and component.
		 */
		private Shell shell;
		private IWorkbenchPage page;
		private WorkspaceComponentWrapper componentWrapper;

		protected ComponentSyncContextListener(final Shell shell,
				final IWorkbenchPage page,
				final WorkspaceComponentWrapper componentWrapper) {

			this.shell = shell;
			this.page = page;
			this.componentWrapper = componentWrapper;
		}

		/**
		 * Finds the first PropertyAddMany event whose new value is a list holding a context for
		 * the wrapped component; all other events and values are skipped.
		 */
		public void handleEvents(final List events) {

			for (final Object eventObject : events) {

				// An event qualifies only if it is a property change of the add-many type whose
				// new value is a List.
				if (!(eventObject instanceof PropertyChangeEvent)
						|| !(((PropertyChangeEvent) eventObject).getEventType()
								.equals("com.ibm.team.repository.PropertyAddMany")) //$NON-NLS-1$
						|| !(((PropertyChangeEvent) eventObject).getNewValue() instanceof List)) {

					continue;
				}

				final PropertyChangeEvent event = (PropertyChangeEvent) eventObject;

				for (final Object newValue : (List) event.getNewValue()) {
					if (!(newValue instanceof IComponentSyncContext)) {
						continue;
					}

					final IComponentSyncContext componentSyncContext = (IComponentSyncContext) newValue;
					final IComponent component = componentSyncContext
							.getComponent();

					// Contexts without a component are skipped, and matching goes by item id
					// rather than object identity.
					if (component == null
							|| !component.sameItemId(this.componentWrapper
									.getComponentHandle())) {
						continue;
					}

					//Once we see a newly added comp sync context, we need to select it in the UI.

					try {
						// asyncExec returns at once and runs the selection later on the display
						// thread.
						Display.getDefault().asyncExec(new Runnable() {

							public void run() {
								selectComponent(
										ComponentSyncContextListener.this.shell,
										ComponentSyncContextListener.this.page,
										ComponentSyncContextListener.this.componentWrapper);
							}
						});
					} finally {
						//Once we're done, stop listening so we don't get called again.
						detachListeners(this);
					}
					// Only the first match is acted on; the remaining values and events are
					// ignored because the listener is already detached.
					return;

				}

			}
		}
	}

	/**
	 * Start listening to {@link IComponentSyncContext} changes
	 */
	private void attachListeners(final Shell shell, final IWorkbenchPage page,
			final WorkspaceComponentWrapper componentWrapper) {

		// Each run on an inactive workspace creates its own listener, which holds that run's
		// arguments.
		final ComponentSyncContextListener listener = new ComponentSyncContextListener(
				shell, page, componentWrapper);

		FileSystemResourcesPlugin.getComponentSyncModel().addGenericListener(
				"componentSyncContexts", listener); //$NON-NLS-1$

	}

	/**
	 * Stop listening to {@link IComponentSyncContext} changes
	 * 
	 * @param listener
	 *            the listener
	 */
	private void detachListeners(final IListener listener) {

		// Removes the listener that was registered under the same property name.
		FileSystemResourcesPlugin.getComponentSyncModel()
				.removeGenericListener("componentSyncContexts", //$NON-NLS-1$
						listener);

	}

	/**
	 * Run the action on the selected object
	 */
	public void run(final Shell shell, final IWorkbenchPage page,
			final IStructuredSelection selection) {

		// Only a single selected element is handled.
		if (selection.size() != 1) {
			return;
		}

		final Object object = selection.getFirstElement();
		if (object == null) {
			return;
		}

		// Any selected object that adapts to a WorkspaceComponentWrapper is accepted, not just
		// wrappers.
		final WorkspaceComponentWrapper componentWrapper = (WorkspaceComponentWrapper) Adapters
				.getAdapter(object, WorkspaceComponentWrapper.class);
		if (componentWrapper == null) {
			return;
		}

		final IActiveWorkspaceManager workspaceManager = FileSystemResourcesPlugin
				.getActiveWorkspaceManager();
		if (!workspaceManager.isActive(componentWrapper.getWorkspace())) {

			// The listener is attached before activation, so the context-added event that
			// activation may fire cannot go unobserved.
			attachListeners(shell, page, componentWrapper);
			workspaceManager.activate(componentWrapper.getWorkspace());

		} else {

			// With the workspace already active, the contexts should already be present, so the
			// component is selected directly.
			selectComponent(shell, page, componentWrapper);
		}
	}

	/**
	 * Open and show the component in the view
	 */
	protected void selectComponent(final Shell shell,
			final IWorkbenchPage page,
			final WorkspaceComponentWrapper componentWrapper) {

		try {
			/*
			 * Show the local changes view (open it if necessary)
			 */
			final IViewPart viewPart = page
					.showView("com.ibm.team.filesystem.ui.changes.views.LocalWorkspaceChangesView"); //$NON-NLS-1$

			/*
			 * Now make sure that the item is selected in the view
			 */
			final IComponentSyncModel model = FileSystemResourcesPlugin
					.getComponentSyncModel();
			// Contexts are looked up by workspace connection and component handle.
			final IComponentSyncContext[] componentSyncContexts = model
					.getComponentSyncContexts(componentWrapper
							.getWorkspaceConnection(), componentWrapper
							.getComponentHandle());
			// With zero or several matches the view stays open but nothing is selected and no
			// warning is shown.
			if (componentSyncContexts.length != 1) {
				return;
			}
			// The view opened under that id is assumed to be a LocalWorkspaceChangesView.
			final LocalWorkspaceChangesView pendingChangesView = (LocalWorkspaceChangesView) viewPart;
			pendingChangesView.getActiveChangesViewPage().setSelection(
					new StructuredSelection(componentSyncContexts[0]));

			// The selection is read back: a non-empty one means the context was selected, and an
			// empty one leads to the warning.
			final IStructuredSelection activeSelection = pendingChangesView
					.getActiveSelection();
			if (activeSelection != null && !activeSelection.isEmpty()) {
				return;
			}
			final String componentName = componentWrapper.getComponent()
					.getName();
			final String workspaceName = componentWrapper
					.getWorkspaceConnection().getName();
			final String dialogTitle = Messages.ShowComponentInPendingChangesViewActionErrorTitle;
			final String dialogMessage;
			// Streams and workspaces get different message texts, each bound with the component
			// name and then the workspace name.
			if (componentWrapper.getWorkspaceConnection().isStream()) {
				dialogMessage = NLS.bind(
						Messages.ShowComponentInPendingChangesViewAction_WarningMessageStream,
						componentName, workspaceName);
			} else {
				dialogMessage = NLS.bind(
						Messages.ShowComponentInPendingChangesViewAction_WarningMessageWorkspace,
						componentName, workspaceName);
			}
			MessageDialog.openWarning(shell, dialogTitle, dialogMessage);
		} catch (final PartInitException e) {
			// A PartInitException from opening the view is only logged; the user sees no dialog.
			StatusUtil.log(this, e);
		}
	}
}
