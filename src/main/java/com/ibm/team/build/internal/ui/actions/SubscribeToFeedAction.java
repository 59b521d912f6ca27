package com.ibm.team.build.internal.ui.actions;

import com.ibm.team.build.common.model.IBuildDefinitionHandle;
import com.ibm.team.build.internal.ui.feed.BuildFeedConfigurer;
import com.ibm.team.feed.core.ChannelEvent;
import com.ibm.team.feed.core.FeedManager;
import com.ibm.team.feed.core.INewsManagerListener;
import com.ibm.team.feed.core.model.Channel;
import com.ibm.team.foundation.common.util.Adapters;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.TreePath;
import org.eclipse.jface.viewers.TreeSelection;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.part.IShowInTarget;
import org.eclipse.ui.part.ShowInContext;

/**
 * An action that adds a channel to the team artifacts view and shows the channel
 */
public class SubscribeToFeedAction extends Action implements INewsManagerListener {
	
	public static final String ACTION_ID = "build.subscribe.to.feed"; //$NON-NLS-1$
	public static final String TEAM_ARTIFACTS_ID = "com.ibm.team.process.rcp.ui.teamArtifactsNavigator"; //$NON-NLS-1$
	
	private String fBuildDefinitionId;
	private IBuildDefinitionHandle fBuildDefinitionHandle;
	private Channel fChannel;

	/**
	 * @param buildDefinitionId the id of the build definition
	 * @param buildDefinitionHandle the handle of the build definition to subscribe to
	 */
	public SubscribeToFeedAction(String buildDefinitionId, IBuildDefinitionHandle buildDefinitionHandle) {
		super(BuildUIActionMessages.SubscribeToFeedAction_SUBSCRIBE_TO_FEED); 
		fBuildDefinitionId = buildDefinitionId;
		fBuildDefinitionHandle = buildDefinitionHandle;
	}

	@Override
	public void run() {
		// first listen to the news manager, so we know when the channel is added
		FeedManager feedManager = FeedManager.getDefault();
		// The listener is registered before the channel is added, so a channelAdded event sent
		// while the channel is being added can still reach this action.
		feedManager.addNewsManagerListener(this);
		// add a channel for the build definition
		BuildFeedConfigurer configurer = new BuildFeedConfigurer();
		// channelAdded only acts on events whose channel equals fChannel, so fChannel must be set
		// before those events are compared.
		fChannel = configurer.addDefinitionChannel(fBuildDefinitionId, fBuildDefinitionHandle, feedManager);
		// show the new channel right away as well
		handleChannelAdded(fChannel);
	}

	/**
	 * {@inheritDoc}
	 */
	public String getId() {
		return ACTION_ID;
	}

	/**
	 * {@inheritDoc}
	 */
	public void channelAdded(final ChannelEvent event) {
		Channel channel = event.getChannel();
		// Events for channels other than the one this action added are ignored.
		if (channel.equals(fChannel)) {
			// The view work is posted to the SWT display thread because the event may arrive on
			// another thread.
			Display.getDefault().asyncExec(new Runnable() {

				public void run() {
					handleChannelAdded(event.getChannel());
				}

			});
		}
	}

	/**
	 * Shows the added channel in the team artifacts view and stops listening
	 * @param channel
	 */
	protected void handleChannelAdded(Channel channel) {
		try {
			IViewPart view = showTeamArtifactsView();
			if (view != null) {
				IShowInTarget showInTarget = (IShowInTarget) Adapters.getAdapter(view,
						IShowInTarget.class);
				if (showInTarget != null) {
					// show the channel we added
					ShowInContext context = new ShowInContext(null,
							new TreeSelection(new TreePath(new Object[] { FeedManager.getDefault(), fChannel })));
					showInTarget.show(context);
				}
			}
		} catch (PartInitException exception) {
			// A view that fails to open is reported in a dialog. The listener is still removed
			// below.
			Dialog dialog = getErrorDialog(
					BuildUIActionMessages.SubscribeToFeedAction_ERROR_ACTIVATING_VIEW,
					BuildUIActionMessages.SubscribeToFeedAction_ERROR_ACTIVATING_VIEW_MESSAGE);
			dialog.open();
		}
		// stop listening now
		FeedManager feedManager = FeedManager.getDefault();
		// This runs on every call, whether the view was shown, missing or failed to open.
		feedManager.removeNewsManagerListener(this);
	}

	/**
	 * @param title the dialog title
	 * @param message the dialog message
	 * @return a new Message Dialog to display the given message
	 */
	protected MessageDialog getErrorDialog(String title, String message) {
		// getShell() returns null when there is no active workbench window, so the dialog then has
		// no parent shell.
		return new MessageDialog(getShell(), 
				title, 
				null, // title image 
				message, 
				MessageDialog.ERROR, 
				new String[] { IDialogConstants.OK_LABEL }, 
				0); // default OK
	}

	/**
	 * @return the shell that is active
	 */
	private Shell getShell() {
		Shell shell = null;
		IWorkbench workbench = PlatformUI.getWorkbench();
		IWorkbenchWindow window = workbench.getActiveWorkbenchWindow();
		if (window != null) {
			shell = window.getShell();
		}
		return shell;
	}


	/**
	 * {@inheritDoc}
	 */
	public void channelRemoved(ChannelEvent event) {
		// ignore
	}


	/**
	 * Activate the team artifacts view
	 * @return the view, or null if there is no active window
	 * @throws PartInitException
	 */
	protected IViewPart showTeamArtifactsView() throws PartInitException {
		// This returns null when there is no active window. showView opens and activates the view,
		// and findView then returns that instance.
		IViewPart activatedView = null;
		IWorkbench workbench = PlatformUI.getWorkbench();
		IWorkbenchWindow window = workbench.getActiveWorkbenchWindow();
		if (window != null) {
			IWorkbenchPage page = window.getActivePage();
			page.showView(TEAM_ARTIFACTS_ID);
			activatedView = page.findView(TEAM_ARTIFACTS_ID);
		}
		return activatedView;
	}

}
