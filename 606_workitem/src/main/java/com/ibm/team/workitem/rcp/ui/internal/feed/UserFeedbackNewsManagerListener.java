/*
 * Gives the user feedback once a specific channel has been subscribed. The constructor registers
 * with FeedManager, and the first channelAdded event unregisters the listener and clears fChannel.
 * If that event's channel has the same URL as fChannel, a UI job reveals the channel in the view
 * with id TAN_ID when that view is already open. Otherwise it shows FeedbackDialog, whose link
 * opens the view and selects the channel. Failures to open the view are logged and reported in an
 * error dialog.
 */
package com.ibm.team.workitem.rcp.ui.internal.feed;

import com.ibm.team.feed.core.ChannelEvent;
import com.ibm.team.feed.core.FeedManager;
import com.ibm.team.feed.core.INewsManagerListener;
import com.ibm.team.feed.core.model.Channel;
import com.ibm.team.foundation.common.util.Adapters;
import com.ibm.team.foundation.rcp.ui.util.FoundationUIJob;
import com.ibm.team.foundation.rcp.ui.util.FoundationUIUtils;
import com.ibm.team.repository.common.util.NLS;
import com.ibm.team.workitem.rcp.ui.internal.WorkItemRCPUIPlugin;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.TreePath;
import org.eclipse.jface.viewers.TreeSelection;
import org.eclipse.jface.window.IShellProvider;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Link;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.part.IShowInTarget;
import org.eclipse.ui.part.ShowInContext;

public class UserFeedbackNewsManagerListener implements INewsManagerListener
{

    /**
     * View id used by both showTAN and the dialog's link.
     */
    private static final String TAN_ID = "com.ibm.team.process.rcp.ui.teamArtifactsNavigator"; //$NON-NLS-1$
    private IWorkbenchPart fWorkbenchPart;
    /**
     * Channel to wait for; cleared after the first channelAdded event, so later events return at
     * once.
     */
    private Channel fChannel;

    /**
     * workbenchpart may be null; the page and shell then come from FoundationUIUtils.
     */
    public UserFeedbackNewsManagerListener(IWorkbenchPart workbenchpart, Channel channel)
    {
        fWorkbenchPart = workbenchpart;
        fChannel = channel;
        
        // The listener is active from construction until channelAdded removes it.
        FeedManager.getDefault().addNewsManagerListener(this);

    }

    public void channelAdded(ChannelEvent event)
    {
        if (fChannel == null)
        {
            return;
        }
        final Channel channel = event.getChannel();
        // Compares URLs, not object identity; a channel with a different URL skips this block but
        // still reaches the removal below.
        if (channel.getUrl().equals(fChannel.getUrl()))
        {
            // Opening the view and showing dialogs is done in a UI job, which runs its body
            // through runProtectedInUI.
            FoundationUIJob job = new FoundationUIJob("") //$NON-NLS-1$
            {

                @Override
                public IStatus runProtectedInUI(IProgressMonitor monitor)
                {
                    IViewPart tan = null;
                    try
                    {
                        // showTAN returns the view only if it is already open on the page; when it
                        // is not, the dialog offers a link that opens it.
                        tan = showTAN();
                        if (tan != null)
                        {
                            IShowInTarget showinTarget = (IShowInTarget) Adapters.getAdapter(tan, IShowInTarget.class);
                            // The selection is a tree path from the FeedManager to the new
                            // channel, which the view is asked to show.
                            showinTarget.show(new ShowInContext(null, new TreeSelection(new TreePath(new Object[] { FeedManager.getDefault(), channel }))));
                        }
                        else
                        {
                            FeedbackDialog.show(fWorkbenchPart, channel);
                        }
                    }
                    catch (PartInitException e)
                    {
                        WorkItemRCPUIPlugin.getDefault().log(Messages.UserFeedbackNewsManagerListener_ERROR_OPENING_TEAM_ARTIFACTS, e);
                        // The error dialog needs a shell: from the part's site if a part was
                        // given, else from FoundationUIUtils; with neither, only the log entry is
                        // made.
                        IShellProvider shellProvider = null;
                        if (fWorkbenchPart != null)
                        {
                            shellProvider = fWorkbenchPart.getSite();
                            
                        }
                        else
                        {
                            shellProvider = FoundationUIUtils.getShellProvider();
                        }
                        if (shellProvider != null)
                        {
                            MessageDialog.openError(shellProvider.getShell(), Messages.UserFeedbackNewsManagerListener_ERROR_OPENING_TEAM_ARTIFACTS_TITLE, Messages.UserFeedbackNewsManagerListener_ERROR_OPENING_TEAM_ARTIFACTS_MESSAGE);
                        }
                    }
                    return Status.OK_STATUS;
                }

            };
            job.setSystem(true);
            job.schedule();

        }
        // Runs for every event once fChannel is set, whether or not it matched, so at most one
        // added channel is ever handled.
        FeedManager.getDefault().removeNewsManagerListener(this);
        fChannel = null;
    }

    public void channelRemoved(ChannelEvent event)
    {
    }

    /**
     * Brings the view to the front only when findView finds it already open; returns that view, or
     * null when the view is not open or no page is found.
     */
    private IViewPart showTAN() throws PartInitException
    {
        IWorkbenchPage page = null;
        if (fWorkbenchPart != null)
        {
            page = fWorkbenchPart.getSite().getPage();
        }
        else
        {
            page = FoundationUIUtils.getActivePage();
        }
        if (page != null)
        {
            IViewPart view = page.findView(TAN_ID);
            if (view != null)
            {
                page.showView(TAN_ID);
            }
            return view;
        }
        return null;
    }

    /**
     * Information dialog with one OK button and, under the message, a link that opens the view and
     * selects the added channel.
     */
    static class FeedbackDialog extends MessageDialog
    {
        IWorkbenchPart fWorkbenchPart;
        private Channel fAddedChannel;

        /**
         * Does nothing when no shell provider is found; otherwise opens the dialog on that
         * provider's shell.
         */
        public static void show(IWorkbenchPart workbenchpart, Channel channel)
        {
            IShellProvider parentShellProvider = null;
            if (workbenchpart != null)
            {
                parentShellProvider = workbenchpart.getSite();
            }
            else
            {
                parentShellProvider = FoundationUIUtils.getShellProvider();
            }

            if (parentShellProvider != null)
            {
                String title = Messages.UserFeedbackNewsManagerListener_SUBSCTIPTION_ADDED_TITLE;
                String message = Messages.UserFeedbackNewsManagerListener_SUBSCRIPTION_ADDED_MESSAGE;

                // Default index 0 refers to the only button, OK.
                FeedbackDialog dialog = new FeedbackDialog(workbenchpart, channel, parentShellProvider.getShell(), title, null, message, MessageDialog.INFORMATION, new String[] { IDialogConstants.OK_LABEL }, 0);
                dialog.open();

            }
        }

        public FeedbackDialog(IWorkbenchPart workbenchpart, Channel channel, Shell parentShell, String dialogTitle, Image dialogTitleImage,
                String dialogMessage, int dialogImageType, String[] dialogButtonLabels, int defaultIndex)
        {
            super(parentShell, dialogTitle, dialogTitleImage, dialogMessage, dialogImageType, dialogButtonLabels, defaultIndex);
            fWorkbenchPart = workbenchpart;
            fAddedChannel = channel;
        }
        

        @Override
        protected Control createMessageArea(Composite composite)
        {
            // A two-column grid takes the superclass icon and message as its first row; the empty
            // label fills the first cell of the next row, so the link sits under the message.
            Composite area  = new Composite(composite, SWT.NONE);
            area.setLayout(new GridLayout(2, false));
            super.createMessageArea(area);
            Label empty = new Label(area, SWT.NONE);
            empty.setText(""); //$NON-NLS-1$
            Link link = new Link(area, SWT.NONE);
            // Wrapping the text in an anchor makes the Link widget show it as clickable.
            link.setText(NLS.bind("<a>{0}</a>", Messages.UserFeedbackNewsManagerListener_SHOW_IN_TAN, new Object[0])); //$NON-NLS-1$
            link.addSelectionListener(new SelectionAdapter(){
                @Override
                public void widgetSelected(SelectionEvent e)
                {
                    // The dialog is closed before the view is opened and selected.
                    close();
                    IWorkbenchPage page = null;
                    if (fWorkbenchPart != null)
                    {
                        page = fWorkbenchPart.getSite().getPage();
                    }
                    else
                    {
                        page = FoundationUIUtils.getActivePage();
                    }
                    if (page != null)
                    {
                        IViewPart tan;
                        try
                        {
                            // Unlike showTAN, showView opens the view even when it is not open
                            // yet.
                            tan = page.showView(TAN_ID);
                            if (tan != null)
                            {
                                IShowInTarget showinTarget = (IShowInTarget) Adapters.getAdapter(tan, IShowInTarget.class);
                                showinTarget.show(new ShowInContext(null, new TreeSelection(new TreePath(new Object[] { FeedManager.getDefault(), fAddedChannel }))));
                            }
                        }
                        catch (PartInitException ex)
                        {
                            WorkItemRCPUIPlugin.getDefault().log(Messages.UserFeedbackNewsManagerListener_ERROR_OPENING_TEAM_ARTIFACTS, ex);
                            // Uses the page's window shell because this dialog has already been
                            // closed.
                            MessageDialog.openError(page.getWorkbenchWindow().getShell(), Messages.UserFeedbackNewsManagerListener_ERROR_OPENING_TEAM_ARTIFACTS_TITLE, Messages.UserFeedbackNewsManagerListener_ERROR_OPENING_TEAM_ARTIFACTS_MESSAGE);
                        }

                    }

                }
            });
            return area;
        }
        
        
        @Override
        protected Control createButtonBar(Composite parent)
        {
            // getButton can return OK only after super.createButtonBar has created it, so the
            // focus is set afterwards.
            Control buttonBar = super.createButtonBar(parent);
            Button okButton = getButton(IDialogConstants.OK_ID);
            okButton.setFocus();
            return buttonBar;
        }
        
 
    }

}
