package com.ibm.team.foundation.ide.ui.internal.styledtextviewer.actions;

import com.ibm.team.foundation.ide.ui.internal.FoundationIDEUIPlugin;

import org.eclipse.core.commands.Command;
import org.eclipse.core.commands.CommandEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.commands.ICommandListener;
import org.eclipse.core.commands.NotEnabledException;
import org.eclipse.core.commands.NotHandledException;
import org.eclipse.core.commands.common.NotDefinedException;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.commands.ActionHandler;
import org.eclipse.swt.widgets.Event;
import org.eclipse.ui.actions.RetargetAction;
import org.eclipse.ui.commands.ICommandService;
import org.eclipse.ui.handlers.IHandlerService;
import org.eclipse.ui.services.IServiceLocator;

/**
 * An action that wraps a command, and defers execution to a handler.
 *
 */
public class CommandAction extends Action {

	/**
	 * The command service; never <code>null</code>.
	 */
	private ICommandService fCommandService;

	/**
	 * The handler service; never <code>null</code>.
	 */
	private IHandlerService fHandlerService;

	/**
	 * The command that this action delegates against; <code>null</code>
	 * after the action has been disposed.
	 */
	private Command fCommand;

	/**
	 * Whether this action is executing. This is used to prevent re-entrant
	 * execution, if the command action itself is actually circularly dependent.
	 */
	private boolean fIsExecuting;

	/**
	 * Whether this command is updating. This is used to prevent re-entrant
	 * updates. This can occur if a command handler calls an update on an
	 * <code>ActionHandler</code>, which in turn calls an update on a
	 * <code>CommandAction</code>.
	 */
	private boolean fIsUpdating;

	/**
	 * The listener for command events. This re-maps the command events onto the
	 * update mechanism.
	 */
	private ICommandListener fCommandListener = new ICommandListener() {
		// The event itself is ignored; update recomputes the whole enabled state from the command,
		// so any kind of change resyncs the action.
		@Override
		public void commandChanged(final CommandEvent commandEvent) {
			update(commandEvent);
		}
	};

	/**
	 * Constructs a new instance of <code>CommandAction</code>, and hooks it
	 * up to the command value provided.
	 *
	 * @param serviceLocator
	 *            The service locator from which the appropriate services should
	 *            be retrieved; must not be <code>null</code>.
	 * @param commandId
	 *            The identifier of the command to wrap; must not be
	 *            <code>null</code>.
	 */
	public CommandAction(final IServiceLocator serviceLocator, final String commandId) {
		super();
		// The services are looked up once here and kept; execution and updates always go through
		// these instances.
		fCommandService = (ICommandService) serviceLocator
				.getService(ICommandService.class);
		fHandlerService = (IHandlerService) serviceLocator
				.getService(IHandlerService.class);
		fCommand = fCommandService.getCommand(commandId);
		// The listener is attached before the first update so later changes to the command's
		// definition, handler or enablement reach this action.
		fCommand.addCommandListener(fCommandListener);

		// getName throws NotDefinedException for an undefined command, so the text is only set
		// when the command is defined; otherwise the action keeps its default text.
		if (fCommand.isDefined()) {
			try {
				setText(fCommand.getName());
			} catch (final NotDefinedException x) {
				// This shouldn't happen; isDefined() was checked
				FoundationIDEUIPlugin.getDefault().log(
						"Unexpected exception", x); //$NON-NLS-1$
			}
		}

		// Ties the action to the command id so key bindings and handler lookups resolve to the
		// same command.
		setActionDefinitionId(commandId);
		// Sets the initial enabled state; there is no event yet, hence null.
		update(null);
	}

	/**
	 * Disposes of this action. The action can no longer be used after this
	 * method is called. This method detaches from the command, deregisters any
	 * listeners and frees any other resources associated with this action. The
	 * responsibility for calling this method resides with the creator of the
	 * action.
	 *
	 * <p>
	 * Subclasses may extend this method to clean up additional resources.
	 * </p>
	 */
	public void dispose() {
		// The null check makes a second dispose call do nothing.
		if (fCommand != null) {
			fCommand.removeCommandListener(fCommandListener);
			fCommand = null;
		}
	}

	/**
	 * Executes without any extra information.
	 */
	@Override
	public void run() {
		runWithEvent(null);
	}

	/**
	 * Executes the command, passing along the given event to the handler.
	 *
	 * @param event
	 *            The event to pass along to the handler; may be
	 *            <code>null</code> if none.
	 */
	@Override
	public void runWithEvent(final Event event) {
		// A handler that loops back into this action would otherwise recurse without end; the
		// nested call is simply dropped.
		if (fIsExecuting) {
			return;
		}

		try {
			fIsExecuting = true;
			fHandlerService.executeCommand(fCommand.getId(), event);

		} catch (final ExecutionException x) {
			// Failures are logged rather than rethrown, so a failing command never propagates out
			// of the menu or key event that ran it.
			FoundationIDEUIPlugin.getDefault().log(
					"Unexpected exception while executing command", x); //$NON-NLS-1$

		} catch (final NotDefinedException x) {
			FoundationIDEUIPlugin.getDefault().log(
					"Unexpected exception while executing command", x); //$NON-NLS-1$

		} catch (final NotEnabledException x) {
			FoundationIDEUIPlugin.getDefault().log(
					"Unexpected exception while executing command", x); //$NON-NLS-1$

		} catch (final NotHandledException x) {
			FoundationIDEUIPlugin.getDefault().log(
					"Unexpected exception while executing command", x); //$NON-NLS-1$
		} finally {
			// Reset in finally so an exception does not leave the action permanently refusing to
			// run.
			fIsExecuting = false;
		}
	}

	/**
	 * Synchronizes the state of this action with the command to which it is
	 * attached.
	 *
	 * @param commandEvent
	 *            The command event that caused the update; may be
	 *            <code>null</code>.
	 */
	private void update(final CommandEvent commandEvent) {
		// setEnabled fires property changes that can reach an ActionHandler and come back here;
		// the nested update is skipped.
		if (fIsUpdating) {
			return;
		}

		try {
			fIsUpdating = true;
			// All four conditions must hold; a command whose handler leads back to this action is
			// disabled to avoid calling itself.
			setEnabled(fCommand.isDefined() && fCommand.isEnabled()
					&& fCommand.isHandled() && !isCircularDependent());

		} finally {
			fIsUpdating = false;
		}
	}

	/**
	 * Determines whether the current command is circularly dependent upon the
	 * current action handler. This needs to be avoided so that the command and
	 * action handler do not deadlock.
	 *
	 * @return <code>true</code> if the current command is circularly dependent
	 *         upon the action handler; <code>false</code> otherwise.
	 */
	private boolean isCircularDependent() {
		// Only the chain command handler, ActionHandler, RetargetAction, this action counts as
		// circular; any other handler type returns false.
		if (!(fCommand.getHandler() instanceof ActionHandler)) {
			return false;
		}

		final IAction action = ((ActionHandler) fCommand.getHandler())
				.getAction();
		if (!(action instanceof RetargetAction)) {
			return false;
		}

		if (((RetargetAction) action).getActionHandler() == this) {
			return true;
		}

		return false;
	}

}
