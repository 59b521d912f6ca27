package com.ibm.team.collaboration.internal.ui.action;

import com.ibm.team.collaboration.core.CollaborationCore;
import com.ibm.team.collaboration.core.account.CollaborationAccountInfo;
import com.ibm.team.collaboration.core.meeting.CollaborationData;
import com.ibm.team.collaboration.core.meeting.CollaborationMeeting;
import com.ibm.team.collaboration.core.meeting.DataTransferRequest;
import com.ibm.team.collaboration.core.meeting.MeetingCreationRequest;
import com.ibm.team.collaboration.core.meeting.MeetingCreationResult;
import com.ibm.team.collaboration.core.provider.ICollaborationProvider;
import com.ibm.team.collaboration.core.service.ICollaborationService;
import com.ibm.team.collaboration.core.session.CollaborationPresenceStatus;
import com.ibm.team.collaboration.core.session.CollaborationUser;
import com.ibm.team.collaboration.internal.core.service.DefaultCollaborationService;
import com.ibm.team.collaboration.internal.ui.CollaborationMessages;
import com.ibm.team.collaboration.internal.ui.CollaborationUIPlugin;
import com.ibm.team.collaboration.internal.ui.util.CollaborationExceptionHandler;
import com.ibm.team.collaboration.ui.context.ICollaborationContextProvider;
import com.ibm.team.foundation.client.util.FoundationJob;
import com.ibm.team.foundation.common.URIReference;
import com.ibm.team.foundation.rcp.core.hyperlinks.Hyperlinks;
import com.ibm.team.repository.common.IContributorHandle;
import com.ibm.team.repository.common.UUID;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URLEncoder;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.regex.Pattern;

import org.eclipse.core.runtime.Assert;
import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.MultiStatus;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.SubProgressMonitor;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.action.LegacyActionTools;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IObjectActionDelegate;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.IWorkbenchPartSite;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;

/**
 * The super class of actions that call or conferences users.
 */
public abstract class AbstractContactActionDelegate implements IObjectActionDelegate {
    /**
     * The context data to use for cancellation of the operation.
     */
    protected final static CollaborationData CANCEL_CONTEXT = new CollaborationData("cancel-0", null, null, null); //$NON-NLS-1$
    
    /**
     * Verifies all of the contacted users are active.
     * 
     * @param users contacted users, never <code>null</code>.
     * @param monitor the progress monitor, never <code>null</code>.
     * @return <code>true</code> if all users are active, an <code>false</code> if
     * only one or more are not.
     * @throws OperationCanceledException if the operation is canceled.
     * @precondition users != null
     * @precondition monitor != null
     */
    static final boolean areActive(Collection<CollaborationUser> users, IProgressMonitor monitor) {
        // Fails fast on a null argument instead of failing later inside the loop.
        Assert.isNotNull(users);
        Assert.isNotNull(monitor);
        try {
            // Each user gets 100 units of work, so three users give a total of 300. If the loop
            // stops early, done() in the finally block completes the rest.
            monitor.beginTask(CollaborationMessages.AbstractContributorAction_0, 100 * users.size());
            boolean available = true;
            DefaultCollaborationService service = DefaultCollaborationService.getInstance();
            for (CollaborationUser user : users) {
                // The presence status is looked up per user, one after another, on the calling
                // thread.
                CollaborationPresenceStatus status = service.getPresenceStatus(user, new SubProgressMonitor(monitor, 100, SubProgressMonitor.SUPPRESS_SUBTASK_LABEL));
                if (!status.isActive()) {
                    available = false;
                    // A single inactive user is enough to make the result false, so the remaining
                    // users are not queried.
                    break;
                }
            }
            // An empty collection gives true, because no user was found inactive.
            return available;
        } finally {
            monitor.done();
        }
    }

    /**
     * Composes a mail.
     * 
     * @param users who will receive the mail, never <code>null</code>.
     * @param topics the list of topics to discuss, never <code>null</code>.
     * @param context an optional context, may be <code>null</code>.
     * @param monitor the progress monitor, may be <code>null</code>.
     * @return the status, never <code>null</code>.
     * @throws OperationCanceledException if the operatin is canceled.
     * @precondition users != null
     * @precondition topics != null
     */
    public static IStatus composeMail(Collection<CollaborationUser> users, Collection<URIReference> topics, CollaborationData context, IProgressMonitor monitor) {
        Assert.isNotNull(users);
        Assert.isNotNull(topics);
        // This monitor is the only optional argument; a null one is replaced so every later step
        // can report progress unconditionally.
        if (monitor == null) monitor = new NullProgressMonitor();
        try {
            // The budget is 200 units per user. Only 100 per user goes to the address lookups and
            // 100 to opening the link; done() completes whatever is left.
            monitor.beginTask(CollaborationMessages.AbstractContributorAction_4, users.size() * 200);
            StringBuilder mail = new StringBuilder(256);
            for (CollaborationUser user : users) {
                String address = user.getEmailAddress(new SubProgressMonitor(monitor, 100, SubProgressMonitor.SUPPRESS_SUBTASK_LABEL));
                // Only non-empty addresses that match the pattern in lower case are kept. Any
                // other address is dropped silently, with no status reported.
                boolean valid = !"".equals(address) && Pattern.matches("[a-z[._-][\\d]]*[@][a-z[._-][\\d]]*[.][a-z[.][d]]*", address.toLowerCase()); //$NON-NLS-1$ //$NON-NLS-2$
                if (valid) {
                    // Recipients are separated by commas and go into the path part of the mailto
                    // URI, before any query.
                    if (mail.length() != 0) mail.append(',');
                    mail.append(address);
                }
            }
            // The branches below cover context with topics, context only, topics only, and
            // neither. With neither, only the recipients are sent.
            final boolean hasData = context != null;
            final boolean hasTopics = !topics.isEmpty();
            final boolean isTransfer = context instanceof DataTransferRequest;
            try {
                if (hasData && hasTopics) {
                    // There is a context, topic(s), and message.
                    String subject = urlEncode(context);
                    if (subject != null) {
                        mail.append("&subject="); //$NON-NLS-1$
                        mail.append(subject);
                    }
                    // Add any attachment.
                    if (isTransfer) {
                        DataTransferRequest transfer = (DataTransferRequest) context;
                        // A transfer always gets a subject; the fixed text is used when the
                        // context has no message.
                        if (subject == null) {
                            mail.append("&subject="); //$NON-NLS-1$
                            mail.append(urlEncode(CollaborationMessages.AbstractContributorAction_15));
                        }
                        Object data = transfer.getData();
                        if (data instanceof File) {
                            File file = (File) data;
                            try {
                                // Unless the path lookup fails, the attachment is given as the
                                // encoded canonical path of the file. An IOException is logged and
                                // only the attachment is left out; the mail is still opened.
                                String path = urlEncode(file.getCanonicalPath());
                                mail.append("&attachment="); //$NON-NLS-1$
                                mail.append(path);
                            } catch (IOException e) {
                                CollaborationUIPlugin.getInstance().log(e);
                            }
                        }
                    }
                    mail.append("&body="); //$NON-NLS-1$
                    // The body embeds the list of topics, one URI per line, in a message format.
                    mail.append(urlEncode(MessageFormat.format(CollaborationMessages.AbstractContributorAction_16, createTopicBody(topics))));
                } else if (hasData) {
                    if (isTransfer) {
                        // There is a context but no topic and it is a transfer request.
                        final DataTransferRequest transfer = (DataTransferRequest) context;
                        mail.append("&subject="); //$NON-NLS-1$
                        mail.append(urlEncode(CollaborationMessages.AbstractContributorAction_15));
                        mail.append("&body="); //$NON-NLS-1$
                        // The context message, if any, starts the body and is followed by a blank
                        // line.
                        String body = urlEncode(context);
                        if (body != null) {
                            mail.append(body);
                            mail.append(urlEncode("\n\n")); //$NON-NLS-1$
                        }
                        mail.append(urlEncode(CollaborationMessages.AbstractContributorAction_17));
                        Object data = transfer.getData();
                        if (data instanceof File) {
                            File file = (File) data;
                            try {
                                String path = urlEncode(file.getCanonicalPath());
                                mail.append("&attachment="); //$NON-NLS-1$
                                mail.append(path);
                            } catch (IOException e) {
                                CollaborationUIPlugin.getInstance().log(e);
                            }
                        }
                    } else {
                        // There is a context but no topic and it is not a transfer.
                        String body = urlEncode(context);
                        if (body != null) {
                            mail.append("&body="); //$NON-NLS-1$
                            mail.append(body);
                        }
                    }
                } else if (hasTopics) {
                    // There are topics.
                    mail.append("&subject="); //$NON-NLS-1$
                    mail.append(urlEncode(createTopicSubject(topics)));
                    mail.append("&body="); //$NON-NLS-1$
                    mail.append(urlEncode(createTopicBody(topics)));
                }
                int index = mail.indexOf("&"); //$NON-NLS-1$
                if (index != -1) {
                    mail.replace(index, index + 1, "?"); //$NON-NLS-1$
                }
                // Spaces were encoded as %20 rather than '+', because the query belongs to a
                // mailto URI and not to a form submission.
                return Hyperlinks.open(new URI("mailto:" + mail.toString()), null, new SubProgressMonitor(monitor, 100, SubProgressMonitor.SUPPRESS_SUBTASK_LABEL)); //$NON-NLS-1$
            } catch (UnsupportedEncodingException e) {
                // Java requires every platform to support UTF-8, so this branch is not expected to
                // be taken.
                Assert.isTrue(false);
            } catch (URISyntaxException e) {
                // A URISyntaxException is turned into an error status with code 2 rather than
                // thrown to the caller.
                return new Status(IStatus.ERROR, "com.ibm.team.collaboration.rcp.ui", 2, CollaborationMessages.AbstractContributorAction_18, e); //$NON-NLS-1$
            }
            return Status.OK_STATUS;
        } finally {
            monitor.done();
        }
    }

    /**
     * Creates a mail body from the given topics.
     * 
     * @param topics the topics, never null.
     * @return the body, never null.
     */
    static final String createTopicBody(Collection<URIReference> topics) {
        Assert.isNotNull(topics);
        StringBuilder buf = new StringBuilder(256);
        for (URIReference topic : topics) {
            // Topics are listed one URI per line, in the iteration order of the collection.
            buf.append(topic.getURI().toString());
            buf.append('\n');
        }
        // An empty collection gives a fixed message instead of an empty body.
        if (buf.length() == 0) return CollaborationMessages.AbstractContributorAction_11;
        return buf.toString();
    }
    
    /**
     * Creates a subject from the given topics.
     * 
     * @param topics the topics, never null.
     * @return the subject, never null.
     */
    static final String createTopicSubject(Collection<URIReference> topics) {
        Assert.isNotNull(topics);
        StringBuilder buf = new StringBuilder(256);
        for (URIReference topic : topics) {
            // Topic names are joined with ", ", e.g. "A, B, C".
            if (buf.length() != 0) buf.append(", "); //$NON-NLS-1$
            buf.append(topic.getName());
        }
        // An empty collection gives a fixed subject instead of an empty format result.
        if (buf.length() == 0) return CollaborationMessages.AbstractContributorAction_12;
        return MessageFormat.format(CollaborationMessages.AbstractContributorAction_9, buf.toString());
    }
    
    /**
     * Encodes the given context for a URL.
     * 
     * @param context the context, never null.
     * @return the string or null if the context doesn't have any message.
     * @throws UnsupportedEncodingException if an encoder isn't available.
     * @precondition context != null
     */
    static final String urlEncode(CollaborationData context) throws UnsupportedEncodingException {
        String msg = context.getMessage();
        // Null and empty messages both give null, which lets callers pick their own fallback text.
        if (msg != null && !"".equals(msg)) { //$NON-NLS-1$
            String encoded = URLEncoder.encode(msg, "UTF-8"); //$NON-NLS-1$
            // URLEncoder writes a space as '+'. A literal '+' in the input is already encoded as
            // %2B, so this replace only affects spaces; e.g. "a b+c" gives "a+b%2Bc" and then
            // "a%20b%2Bc".
            return encoded.replace("+", "%20"); //$NON-NLS-1$ //$NON-NLS-2$
        }
        return null;
    }
    
    /**
     * Encodes the string for a URL.
     * 
     * @param text the text, never null.
     * @return the encoded string.
     * @throws UnsupportedEncodingException if an encoder isn't available.
     * @precondition text != null
     */
    static final String urlEncode(String text) throws UnsupportedEncodingException {
        // Same encoding rule as the CollaborationData overload, but the text must not be null and
        // the result is never null.
        String encoded = URLEncoder.encode(text, "UTF-8"); //$NON-NLS-1$
        return encoded.replace("+", "%20"); //$NON-NLS-1$ //$NON-NLS-2$
    }
    
    /**
     * the capabilities for the call.
     */
    private final int fCapabilities;
    
    /**
     * the part that is running the action.
     */
    protected IWorkbenchPart fPart;
    
    /**
     * the users to establish the conference.
     */
    protected Collection<CollaborationUser> fUsers;
    
    /**
     * Constructs an instance.
     */
    protected AbstractContactActionDelegate() {
        super();
        fPart = null;
        fUsers = Collections.emptyList();
        // The value -1 means no capability filter; it becomes flag 1 when providers are requested.
        fCapabilities = -1;
    }
    
    /**
     * Constructs an instance.
     * 
     * @param capabilities the capabilities that the provider must support.
     * @precondition capabilities > 0
     */
    protected AbstractContactActionDelegate(final int capabilities) {
        super();
        // Only positive values are accepted here, so fCapabilities is always either -1 or
        // positive.
        Assert.isLegal(capabilities > 0, "Capabilities must be positive"); //$NON-NLS-1$
        fPart = null;
        fUsers = Collections.emptyList();
        fCapabilities = capabilities;
    }
    
    /**
     * Determines if the action can be enabled based upon the current selection.
     * <p>
     * This implementation performs a check to ensure there are selection users. 
     * Sub-classes should first call this implementation then add their own specific text. 
     * </p>
     * @return <code>true</code> if the internal fields contain users.
     */
    protected boolean canEnable() {
        // Subclasses that override this must keep the check, because the run and enablement logic
        // assumes at least one user.
        return !fUsers.isEmpty();
    }
    
    /**
     * Composes a mail.
     * 
     * @param users who will receive the mail, never <code>null</code>.
     * @param monitor the progress monitor, never <code>null</code>.
     * @return the status, never <code>null</code>.
     * @throws OperationCanceledException if the operatin is canceled.
     * @precondition users != null
     * @precondition monitor != null
     */
    final IStatus composeMail(final Collection<CollaborationUser> users, final IProgressMonitor monitor) {
        Assert.isNotNull(users);
        Assert.isNotNull(monitor);
        try {
            // The 300 units are split as 100 for topics, 100 for context and 100 for the mail.
            // Without a context provider the first 200 are completed by done().
            monitor.beginTask(CollaborationMessages.AbstractContributorAction_4, 300);
            Collection<URIReference> topics = null;
            CollaborationData context = null;
            ICollaborationContextProvider provider = getContextProvider();
            if (provider != null) {
                topics = provider.getTopics(users, new SubProgressMonitor(monitor, 100, SubProgressMonitor.SUPPRESS_SUBTASK_LABEL));
                context = provider.getContext(users, new SubProgressMonitor(monitor, 100, SubProgressMonitor.SUPPRESS_SUBTASK_LABEL));
            }
            // The topics are never passed on as null, because the static composeMail asserts that
            // they are not null.
            if (topics == null) topics = Collections.emptySet();
            return composeMail(users, topics, context, new SubProgressMonitor(monitor, 100, SubProgressMonitor.SUPPRESS_SUBTASK_LABEL));
        } finally {
            monitor.done();
        }
        
    }

    /**
     * Returns the description associated with this action.
     * 
     * @return the string, never <code>null</code>.
     */
    protected abstract String getActionDescription();

    /**
     * Returns the image descriptor for this action.
     * @return an image descriptor, can be <code>null</code>.
     */
    protected ImageDescriptor getActionImage() {
        return null;
    }

    /**
     * Returns the label associated with this action.
     * 
     * @return the string, never <code>null</code>.
     */
    protected abstract String getActionLabel();

    /**
     * Returns the accounts available for the supplied providers.
     * 
     * @param providers the providers, never <code>null</code>.
     * @return a collection of account info, never <code>null</code>.
     */
    protected Collection<CollaborationAccountInfo> getAvailableAccounts(Collection<ICollaborationProvider> providers) {
        Assert.isNotNull(providers);
        ICollaborationService service = CollaborationCore.getCollaborationService();
        Collection<CollaborationAccountInfo> accounts = service.getAccountManager().getAccounts();
        // A set is used so that an account matched through more than one provider is returned only
        // once.
        Collection<CollaborationAccountInfo> output = new HashSet<CollaborationAccountInfo>(accounts.size());
        for (ICollaborationProvider provider : providers) {
            String id = provider.getId();
            for (CollaborationAccountInfo info : accounts) {
                // Accounts are matched to providers only by comparing the provider id string.
                if (id.equals(info.getProviderId())) output.add(info);
            }
        }
        return output;
    }

    /**
     * Returns the presence providers that match the capabilities.
     * 
     * @param users the users, never <code>null</code>.
     * @return a collection of providers, never <code>null</code>.
     * @precondition users != null
     * @precondition !users.isEmpty()
     */
    protected Collection<ICollaborationProvider> getAvailableProviders(final Collection<CollaborationUser> users) {
        Assert.isNotNull(users);
        Assert.isLegal(!users.isEmpty(), "Users must not be empty."); //$NON-NLS-1$
        // Several users need a provider supporting group meetings (flag 512).
        int flags = (users.size() > 1) ? 512 : 0;
        ICollaborationService service = CollaborationCore.getCollaborationService();
        // Without a capability filter only flag 1 is requested, still combined with the group
        // flag.
        if (fCapabilities < 0) {
            return service.getProviders(flags | 1);
        } else if (fCapabilities > 0) {
            return service.getProviders(flags | fCapabilities);
        }
        // The constructors only set -1 or a positive value, so this fallback is not reached
        // through them.
        return Collections.emptySet();
    }

    /**
     * Returns the context provider or <code>null</code> if there is none.
     * 
     * @return the context provider or <code>null</code>.
     */
    protected ICollaborationContextProvider getContextProvider() {
        IAdaptable adapter = getWorkbenchPart();
        if (adapter != null) {
            // The part is asked to adapt; a part without an adapter leaves the mail and meeting
            // without topics or context.
            return (ICollaborationContextProvider) adapter.getAdapter(ICollaborationContextProvider.class);
        }
        return null;
    }

    /**
     * Returns help context associated with this action.
     * 
     * @return the ID, never <code>null</code>.
     */
    protected abstract String getHelpContextId();

    /**
     * Returns the job name associated with this action.
     * 
     * @return the string, never <code>null</code>.
     */
    protected abstract String getJobName();

    /**
     * Returns the workbench part that is associated with this contributor or,
     * if no part has been set, the active part of the workbench, or
     * <code>null</code> if there is none.
     * 
     * @return the workbench part or <code>null</code>.
     */
    protected IWorkbenchPart getWorkbenchPart() {
        // The part given through setActivePart takes precedence over the active part of the
        // workbench.
        if (fPart != null) return fPart;
        IWorkbench wb = PlatformUI.getWorkbench();
        if (wb != null) {
            IWorkbenchWindow window = wb.getActiveWorkbenchWindow();
            if (window != null) {
                IWorkbenchPage page = window.getActivePage();
                if (page != null) {
                    IWorkbenchPart part = page.getActivePart();
                    if (part != null) {
                        return part;
                    }
                }
            }
        }
        return null;
    }

    /**
     * Determines if the job for this action is a system job.
     * <p>
     * This method can be overridden by sub-classes. The default implementation
     * returns <code>false</code>.
     * </p>
     * 
     * @return <code>true</code> if system, <code>false</code>
     *         otherwise.
     */
    protected boolean isSystemJob() {
        return false;
    }

    /**
     * Schedules a job that contacts the selected users: a meeting is started if
     * all of them are active, otherwise a mail may be composed.
     * 
     * @see org.eclipse.ui.IObjectActionDelegate
     */
    public void run(final IAction action) { 
        Assert.isNotNull(action);
        // With nobody selected, nothing is scheduled.
        if (!fUsers.isEmpty()) {
            Job job = new FoundationJob(getJobName()) {
                /*
                 * @see FoundationJob#runProtected(IProgressMonitor)
                 */
                protected IStatus runProtected(final IProgressMonitor monitor) {
                    // Check parameters.
                    Assert.isNotNull(monitor);
                    
                    // Run the job then handle the error if present.
                    return CollaborationExceptionHandler.handleErrorStatus(AbstractContactActionDelegate.this.run(monitor));
                }
            };
            // Run the job with interactive priority.
            job.setPriority(Job.INTERACTIVE);
            // When this returns true, the job is not shown to the user as a normal job.
            job.setSystem(isSystemJob());
            job.schedule();
        }
    }
    
    /**
     * Runs the job to start the conference.
     * <p>
     * This method will throw {@link OperationCanceledException} if the user cancels
     * the starting of the meeting.
     * </p>
     * 
     * @param monitor the progress monitor to use for the operation, never
     *            <code>null</code>.
     * @return a status describing the outcome of running the job.
     * @throws OperationCanceledException if the operation is canceled.
     * @precondition monitor != null
     */
    public IStatus run(final IProgressMonitor monitor) {
        Assert.isNotNull(monitor);
        try {
            // The 300 units are split as 100 for the presence check and 200 for the meeting or the
            // mail, or all 300 for the mail when no provider or account exists.
            monitor.beginTask(MessageFormat.format(CollaborationMessages.AbstractContributorAction_1, getJobName()), 300);
            Collection<ICollaborationProvider> providers = getAvailableProviders(fUsers);
            if (!providers.isEmpty()) {
                Collection<CollaborationAccountInfo> accounts = getAvailableAccounts(providers);
                if (!accounts.isEmpty()) {
                    // The display is fetched here because this method runs in a job thread; the
                    // dialogs below must run on the UI thread through syncExec.
                    Display display = PlatformUI.getWorkbench().getDisplay();
                    if (areActive(fUsers, new SubProgressMonitor(monitor, 100, SubProgressMonitor.SUPPRESS_SUBTASK_LABEL))) {
                        // These users are available for a real-time conference.
                        IStatus status = startMeeting(fUsers, new SubProgressMonitor(monitor, 200, SubProgressMonitor.SUPPRESS_SUBTASK_LABEL));
                        
                        // If there is no provider for chatting (status code 12), report it
                        // to the user here and return OK.
                        if (12 == status.getCode() && !display.isDisposed()) {
                            display.syncExec(new Runnable() {
                                public void run() {
                                    IWorkbenchPart part = getWorkbenchPart();
                                    if (part != null) {
                                        IWorkbenchPartSite site = part.getSite();
                                        if (site != null) {
                                            Shell shell = site.getShell();
                                            if (shell != null && !shell.isDisposed()) {
                                                String label = LegacyActionTools.removeMnemonics(LegacyActionTools.removeAcceleratorText(getActionLabel()));
                                                // The dialog title strips mnemonics, accelerator
                                                // text and a trailing "...", e.g. "&Call...\tCtrl+K"
                                                // becomes "Call".
                                                if (label.endsWith("...")) label = label.substring(0, label.length() - 3); //$NON-NLS-1$
                                                MessageDialog.openError(shell, label, CollaborationMessages.AbstractContributorAction_13);
                                            }
                                        }
                                    }
                                }
                            });
                            // The error has already been shown in the dialog, so OK is returned to
                            // keep the exception handler from reporting it again.
                            status = Status.OK_STATUS;
                        }
                        return status;
                    }
                    
                    // Determine if we need to send email to the contributors.
                    final boolean[] send = new boolean[1];
                    if (!display.isDisposed()) {
                        display.syncExec(new Runnable() {
                            public void run() {
                                IWorkbenchPart part = getWorkbenchPart();
                                if (part != null) {
                                    IWorkbenchPartSite site = part.getSite();
                                    if (site != null) {
                                        Shell shell = site.getShell();
                                        if (shell != null && !shell.isDisposed()) {
                                            String msg = (fUsers.size() == 1) ? CollaborationMessages.AbstractContributorAction_14 : CollaborationMessages.AbstractContributorAction_3;
                                            send[0] = MessageDialog.openQuestion(shell, CollaborationMessages.AbstractContributorAction_2, msg);
                                        }
                                    }
                                }
                            };
                        });
                    }
                    // The mail is composed in this job thread, after the question dialog has
                    // closed.
                    if (send[0]) return composeMail(fUsers, new SubProgressMonitor(monitor, 200, SubProgressMonitor.SUPPRESS_SUBTASK_LABEL));
                    // If the user declines, the 200 units set aside for the mail are consumed
                    // here.
                    monitor.worked(200);
                    return Status.OK_STATUS;
                }
            }
            // No collaboration providers or accounts, send a mail.
            return composeMail(fUsers, new SubProgressMonitor(monitor, 300, SubProgressMonitor.SUPPRESS_SUBTASK_LABEL));
        } finally {
            monitor.done();
        }
    }

    /**
     * This method checks to obtains the users to contact.
     * 
     * @param action the action, never <code>null</code>.
     * @param selection the selection, never <code>null</code>.
     * @see org.eclipse.ui.IObjectActionDelegate
     * @precondition action != null
     * @precondition selection != null
     */
    public final void selectionChanged(final IAction action, final ISelection selection) {
        Assert.isNotNull(action);
        Assert.isNotNull(selection);
        // The users are reset first, so a selection that is not structured leaves the action
        // disabled.
        fUsers = Collections.emptyList();
        if (selection instanceof IStructuredSelection) {
            final IStructuredSelection data = (IStructuredSelection) selection;
            fUsers = new ArrayList<CollaborationUser>(data.size());
            ICollaborationService service = CollaborationCore.getCollaborationService();
            for (final Object selected: data.toArray()) {
                if (selected instanceof IContributorHandle) {
                    final IContributorHandle handle = (IContributorHandle) selected;
                    // Only contributor handles count as users; any other selected element is
                    // ignored.
                    fUsers.add(service.getUser(handle));
                }
            }
        }
        
        // Now use our lists to determine if this action should be enabled.
        // Having no providers does not disable actions without a capability
        // filter, since they can still compose a mail.
        if (fUsers.isEmpty()) {
            // the user selected nobody, enablement is easy
            action.setEnabled(false);
        } else {
            // the user selected someone, determine if we run be called
            Collection<CollaborationAccountInfo> accounts = getAvailableAccounts(getAvailableProviders(fUsers));
            if (!accounts.isEmpty()) {
                // we have providers which support our capabilities, ask the sub-class
                action.setEnabled(canEnable());
            } else if (fCapabilities < 0) {
                // we want any provider and there is none, ask the subclass
                // to determine if we can run without a provider filter
                action.setEnabled(canEnable());
            } else {
                // A capability filter with no matching account disables the action, even though a
                // mail could be composed.
                action.setEnabled(false);
            }
        }
    }

    /**
     * Called by the UI system to set the initial active part.
     * 
     * @param action the action to pursue the initial part on, never
     *            <code>null</code>.
     * @param part the initial active part, never <code>null</code>.
     * @precondition action != null
     * @precondition part != null
     */
    public final void setActivePart(final IAction action, final IWorkbenchPart part) {
        Assert.isNotNull(action);
        Assert.isNotNull(part);
        // The label, description, image and help are set on every call; the part is stored last.
        action.setText(getActionLabel());
        action.setDescription(getActionDescription());
        action.setImageDescriptor(getActionImage());
        PlatformUI.getWorkbench().getHelpSystem().setHelp(action, getHelpContextId());
        fPart = part;
    }

    /**
     * Starts a meeting between the given contributors.
     * <p>
     * This method will throw {@link OperationCanceledException} if the user cancels
     * the starting of the meeting.
     * </p>
     * 
     * @param users the users to setup a meeting with, never <code>null</code>.
     * @param monitor the progress monitor to use for the operation, never
     *            <code>null</code>.
     * @return a status describing the outcome of starting the call.
     * @throws OperationCanceledException if the operation is canceled.
     * @precondition users != null
     * @precondition monitor != null
     */
    final IStatus startMeeting(final Collection<CollaborationUser> users, final IProgressMonitor monitor) {
        Assert.isNotNull(users);
        Assert.isNotNull(monitor);
        try {
            // The 500 units are split as 100 each for topics, context, creation, sending the
            // context and changing the topics. Any step that is skipped is completed by done().
            monitor.beginTask(CollaborationMessages.AbstractContributorAction_8, 500);
            Collection<URIReference> topics = null;
            CollaborationData context = null;
            ICollaborationContextProvider provider = getContextProvider();
            if (provider != null) {
                topics = provider.getTopics(users, new SubProgressMonitor(monitor, 100, SubProgressMonitor.SUPPRESS_SUBTASK_LABEL));
                context = provider.getContext(users, new SubProgressMonitor(monitor, 100, SubProgressMonitor.SUPPRESS_SUBTASK_LABEL));
            }
            // Verify the user did not cancel the operation.
            if (context != CANCEL_CONTEXT) {
                if (topics == null) topics = Collections.emptySet();
                int flags = (users.size() > 1) ? 512 : 0;
                // The capabilities requested here match the ones used by getAvailableProviders for
                // the same set of users.
                int capabilities = fCapabilities > 0 ? fCapabilities : 1;
                capabilities = capabilities | flags;
                ICollaborationService service = CollaborationCore.getCollaborationService();
                MeetingCreationRequest request;
                // The flag 0x200 is the same value as 512. It is set for several users or when
                // fCapabilities includes it.
                if ((capabilities & 0x200) != 0) {
                    // If we are running a peer-to-peer meeting, then provide a suggested UUID for the meeting.
                    request = new MeetingCreationRequest(users, topics, UUID.generate().getUuidValue(), capabilities);
                } else {
                    // Other meetings get no suggested UUID.
                    request = new MeetingCreationRequest(users, topics, null, capabilities);
                }
                MeetingCreationResult result = service.createMeeting(request, new SubProgressMonitor(monitor, 100, SubProgressMonitor.SUPPRESS_SUBTASK_LABEL));
                IStatus status = result.getStatus();
                // Only an error stops the method here; a warning or info status goes on to the
                // context and topic steps.
                if (status.matches(IStatus.ERROR)) return status;
                CollaborationMeeting meeting = result.getMeeting();
                if (meeting != null) {
                    // The creation status is always kept, and later steps add their status only
                    // when it is not OK.
                    List<IStatus> statuses = new ArrayList<IStatus>(2);
                    statuses.add(status);
                    if (context != null) {
                        status = meeting.send(context, new SubProgressMonitor(monitor, 100, SubProgressMonitor.SUPPRESS_SUBTASK_LABEL));
                        if (!status.isOK()) statuses.add(status);
                    }
                    if (meeting.hasUnsentTopics()) {
                        status = meeting.changeTopics(new SubProgressMonitor(monitor, 100, SubProgressMonitor.SUPPRESS_SUBTASK_LABEL));
                        if (!status.isOK()) statuses.add(status);
                    }
                    // IStatus.INFO is passed here as the status code. The severity of a
                    // MultiStatus is the highest severity of its children, so when all children
                    // are OK the result falls through to Status.OK_STATUS.
                    status = new MultiStatus("com.ibm.team.collaboration.rcp.ui", IStatus.INFO, statuses.toArray(new IStatus[statuses.size()]), CollaborationMessages.AbstractContributorAction_10, null); //$NON-NLS-1$
                    if (!status.isOK()) {
                        return status;
                    }
                }
            }
            return Status.OK_STATUS;
        } finally {
            monitor.done();
        }
    }

}
