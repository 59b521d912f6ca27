/*
 * Resolves a link URI into an object from the version-control client and opens it: an activity in
 * a change-set view or a properties dialog, or a file version in an editor. run picks one of five
 * strategies from the CCRCVersion value that WorkItemActionUtils reports. The strategies reach
 * client classes through reflection or command-line calls, and they do their GUI work through
 * Display.syncExec or a separate thread. Failures are shown to the user and logged inside the job,
 * so the job itself reports OK. The three fields are set once in the constructor and only read
 * afterwards.
 */
package com.ibm.team.connector.ccbridge.ide.ui.jobs;

import com.ibm.rational.wvcm.ct.CCaseLib;
import com.ibm.rational.wvcm.ct.CommandProvider;
import com.ibm.rational.wvcm.ct.CommandResult;
import com.ibm.team.connector.ccbridge.ide.ui.Messages;
import com.ibm.team.connector.ccbridge.ide.ui.WorkItemActionUtils;
import com.ibm.team.repository.rcp.core.utils.StatusUtil;
import com.ibm.team.repository.rcp.ui.internal.utils.JFaceUtils;

import java.io.File;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.URI;
import java.util.List;

import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.preference.PreferenceManager;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.PlatformUI;

public class OpenLinkFromRTCJob extends Job {

    /**
     * Target of the link. runNone calls toString on it without a null check, so it must be
     * non-null on that path; run7_1 passes null through when it is missing.
     */
    private URI m_uri;
    /**
     * Read only in runPost_7_1_1. When it is non-null, a FindAndUpdateLinksJob is scheduled with
     * it in addition to opening the link.
     */
    private Object m_repo;
    /**
     * Passed unchanged to the WorkItemActionUtils calls that resolve the URI.
     */
    private WorkItemActionUtils.OpContext m_context;

    /**
     * DESCRIBE and _GRAPHICAL are the first two command arguments of the graphical describe that
     * runNone runs for an activity.
     */
    private static final String DESCRIBE = "describe"; //$NON-NLS-1$
    private static final String _GRAPHICAL = "-graphical"; //$NON-NLS-1$
    /**
     * The three kind strings are compared with the result of cc.getObjKind in runNone. Any other
     * kind leads to a "Cannot determine link type" error.
     */
    private static final String ACTIVITY_MTYPE = "activity"; //$NON-NLS-1$
    private static final String VERSION_MTYPE = "version"; //$NON-NLS-1$
    private static final String DIRECTORY_VERSION_MTYPE = "directory version"; //$NON-NLS-1$

    public OpenLinkFromRTCJob(String name, URI uri, Object repo, WorkItemActionUtils.OpContext context) {
        super(name);
        m_uri = uri;
        m_repo = repo;
        m_context = context;
    }

    @Override
    public IStatus run(IProgressMonitor monitor) {
        // The task totals 100 units. Detecting the version accounts for 50, and each strategy
        // reports the rest itself; run7_1, for example, adds 10+10+10+20.
        monitor.beginTask(this.getName(), 100);
        WorkItemActionUtils.CCRCVersion ccrcVersion = WorkItemActionUtils.determineCCRCVersion();
        monitor.worked(50);
        try {
            // There is no default branch, so a value not listed here opens nothing and still
            // returns OK.
            switch(ccrcVersion) {
            case NONE:
                runNone(monitor); break;
            case CCRC_7_1:
                run7_1(monitor); break;
            case CCRC_7_1_0_X:
                run7_1_0_X(monitor); break;
            case CCRC_7_1_1:
                run7_1_1(monitor); break;
            case CCRC_7_1_1_1:
            case CCRC_7_1_2:
                runPost_7_1_1(monitor); break;
            }
        } catch (Exception e) {
            JFaceUtils.showError(Messages.ClearCaseHyperlinkHandler_ERROR_OPENING_LINK, Messages.ClearCaseHyperlinkHandler_ERROR_OPENING_LINK, e);
            StatusUtil.log(this, e);
        } finally {
            monitor.done();
        }
        // Always return OK, because if an exception occurs we have already shown an error for it.
        return Status.OK_STATUS;
    }

    private void runPost_7_1_1(IProgressMonitor monitor) throws Exception {
        // A null result means the URI could not be resolved, and the method returns without any
        // message.
        Object ccObject = WorkItemActionUtils.convertUriString(m_uri, m_context);
        if (ccObject == null) {
            return;
        }

        // The link-update job is scheduled and runs alongside the open below. The open does not
        // wait for it.
        if (m_repo != null && ccObject.toString() != null) {
            FindAndUpdateLinksJob job = new FindAndUpdateLinksJob(
                    Messages.FindLinksJob_ACTION_FINDING_LINKS,
                    new String[] {ccObject.toString()},
                    m_repo);
            job.schedule();
        }

        // Activities are handed to run7_1_1, which resolves the URI again and opens the activity
        // in the change-set view.
        if (WorkItemActionUtils.getExtendableStpActivityInterface().isInstance(ccObject)) {
            run7_1_1(monitor);
        } else {
            // Non-activity links skip the change-set work, so the remaining 50 units are credited
            // at once.
            monitor.worked(50);
            if (WorkItemActionUtils.isDirectoryVersion(ccObject)) {
                // directory versions are not opened
                return;
            }
            // get an object which is known to be the VersionResource interface
            final Object cteObject = WorkItemActionUtils.getCTEVersionResourceInValidViewContext(m_uri, m_context);
            // syncExec blocks this job until the editor has opened. Failures inside the runnable
            // are reported there and are not passed back to run.
            Display.getDefault().syncExec(new Runnable(){
                public void run() {
                    try {
                        if (cteObject instanceof IAdaptable) {
                            // The adapter is looked up by the workbench file interface and cast to
                            // File. A non-adaptable object or a null adapter opens nothing.
                            File file = (File)((IAdaptable)cteObject).getAdapter(WorkItemActionUtils.getWorkbenchFileInterface());
                            if (file != null) {
                                WorkItemActionUtils.openFileInEditor(file);
                            }
                        }
                    } catch (Exception e) {
                        JFaceUtils.showError(Messages.ClearCaseHyperlinkHandler_ERROR_OPENING_LINK, Messages.ClearCaseHyperlinkHandler_ERROR_OPENING_LINK, e);
                        StatusUtil.log(this, e);
                    }
                }
            });
        }
    }

    /**
     * Handles only activities. Any other resolved object throws "Unknown link type", which run
     * reports.
     */
    private void run7_1_1(IProgressMonitor monitor) throws Exception {
        Object ccObject = WorkItemActionUtils.convertUriString(m_uri, m_context);
        if (ccObject == null) {
            return;
        }
        if (WorkItemActionUtils.getExtendableStpActivityInterface().isInstance(ccObject)) {
            // open activity in the change-set view
            monitor.worked(40);
            // openInstanceFromRTC is looked up on the change-set view class and invoked
            // statically, with a null receiver, on the UI thread.
            final Method openInstanceFromRTC = WorkItemActionUtils.getCCChangeSetViewClass().getMethod("openInstanceFromRTC", Object.class); //$NON-NLS-1$
            if (openInstanceFromRTC == null)
                throw new IllegalStateException("openInstanceFromRTC is null for CCRC 7.1.1 or above");
            // The runnable cannot throw checked exceptions, so a one-element array carries its
            // failure out. The check after syncExec rethrows it on the job thread, where run's
            // catch reports it.
            final Exception[] exceptions = new Exception[1];
            Display.getDefault().syncExec(new Runnable(){
                public void run() {
                    try {
                        // The method receives the string form of the URI produced by
                        // WorkItemActionUtils.uriToString, not the resolved object.
                        openInstanceFromRTC.invoke(null, WorkItemActionUtils.uriToString(m_uri));
                    } catch (Exception e) {
                        exceptions[0] = e;
                    }
                }
            });
            if (exceptions[0] != null)
                throw exceptions[0];
            monitor.worked(10);
            return;
        } else {
            throw new IllegalStateException("Unknown link type");
        }
    }

    /**
     * Opens an activity by finding or creating a change-set view through MultiInstanceViewManager
     * and then populating it. These reflective calls run on the job thread, not through syncExec.
     */
    private void run7_1_0_X(IProgressMonitor monitor) throws Exception {
        Object ccObject = WorkItemActionUtils.convertUriString(m_uri, m_context);
        if (ccObject == null) {
            return;
        }
        if (WorkItemActionUtils.getExtendableStpActivityInterface().isInstance(ccObject)) {
            // open activity in the change-set view
            monitor.worked(40);
            Class<?> MultiInstanceViewManager = Class.forName("com.ibm.rational.team.client.ui.views.MultiInstanceViewManager"); //$NON-NLS-1$
            Method getManager = MultiInstanceViewManager.getMethod("getManager"); //$NON-NLS-1$
            Object manager = getManager.invoke(null);
            Method findView = MultiInstanceViewManager.getMethod("findView", String.class, Object.class, Object.class, boolean.class); //$NON-NLS-1$
            // findView receives the view id, the activity, a null third argument and true. A null
            // result becomes an IllegalArgumentException.
            Object changeSetView = findView.invoke(manager, "com.ibm.rational.clearcase.ui.view.changeset.CCChangeSetView", ccObject, null, true); //$NON-NLS-1$
            if (changeSetView == null)
                throw new IllegalArgumentException("Change-set view was not found");
            Class<?> IGIObjectClass = WorkItemActionUtils.getIGIObjectInterface();
            // Resource is loaded through the change-set view's class loader without being
            // initialised (false), so the populateView signature matches that loader's type.
            Class<?> ResourceClass = Class.forName("javax.wvcm.Resource", false, WorkItemActionUtils.getCCChangeSetViewClass().getClassLoader()); //$NON-NLS-1$
            Method populateView = WorkItemActionUtils.getCCChangeSetViewClass().getMethod("populateView", IGIObjectClass, ResourceClass); //$NON-NLS-1$
            // The view is populated with the activity and a null Resource.
            populateView.invoke(changeSetView, ccObject, null);
            monitor.worked(10);
            return;
        } else {
            throw new IllegalStateException("Unknown link type");
        }
    }

    /**
     * Makes sure at least one provider is connected, logging in first when none is. It then builds
     * the activity from the URI and that provider's server, converts it, attaches the server
     * context, and opens a PropertyDialog for it.
     */
    private void run7_1(IProgressMonitor monitor) throws NoSuchMethodException,
            IllegalAccessException, InvocationTargetException,
            ClassNotFoundException {
        Class<?> ProviderRegistryClass = Class.forName("com.ibm.rational.team.client.rpm.resourcepropertymanagement.registries.ProviderRegistry"); //$NON-NLS-1$
        Method getAllConnectedProviders = ProviderRegistryClass.getMethod("getAllConnectedProviders"); //$NON-NLS-1$
        @SuppressWarnings("unchecked")
        List<String> connectedProviders = (List<String>)getAllConnectedProviders.invoke(ProviderRegistryClass);
        // wake up the job status after first call
        monitor.worked(10);
        // show the login dialog in case there are no connected providers yet
        Class<?> CcProviderFactoryClass = Class.forName("com.ibm.rational.clearcase.ui.util.CcProviderFactory"); //$NON-NLS-1$
        // With nothing connected, the login dialog is shown for the CLEAR_CASE domain, and the
        // provider list is read again afterwards.
        if (connectedProviders.isEmpty()) {
            Class<?> DomainClass = Class.forName("com.ibm.rational.wvcm.stp.StpProvider$Domain"); //$NON-NLS-1$
            Class<?> WvcmExceptionClass = Class.forName("javax.wvcm.WvcmException", false, WorkItemActionUtils.getCCChangeSetViewClass().getClassLoader()); //$NON-NLS-1$
            Method valueOf = DomainClass.getMethod("valueOf", String.class); //$NON-NLS-1$
            Method showLoginDialog = CcProviderFactoryClass.getMethod("showLoginDialog", String.class, DomainClass, WvcmExceptionClass, boolean.class, String.class, boolean.class, boolean.class, boolean.class); //$NON-NLS-1$
            showLoginDialog.invoke(CcProviderFactoryClass, new String(), valueOf.invoke(DomainClass, "CLEAR_CASE"), null, true, null, true, true, false); //$NON-NLS-1$
            connectedProviders = (List<String>)getAllConnectedProviders.invoke(ProviderRegistryClass);
        }
        String serverName = null;
        // The first non-empty provider name becomes the server. If there is none, serverName stays
        // null and is passed on to makeActivityFromSelector and getServer.
        for (String providerName : connectedProviders) {
            if (providerName.length() > 0) {
                serverName = providerName;
                break;
            }
        }

        // now the CC object
        Method makeActivityFromSelector = WorkItemActionUtils.getCCChangeSetViewClass().getMethod("makeActivityFromSelector", String.class, String.class); //$NON-NLS-1$
        Object activity = null;
        // Any exception from the selector lookup is swallowed and treated like a null result. Both
        // cases end in the IllegalArgumentException below, which names the URI.
        try {
            activity = makeActivityFromSelector.invoke(WorkItemActionUtils.getCCChangeSetViewClass(), m_uri != null ? m_uri.toString() : null, serverName);
        } catch (Exception ignored) {
        }
        if (activity == null) {
            throw new IllegalArgumentException("URI string could not be resolved by CCRC: " + m_uri);
        }
        //wake up job status
        monitor.worked(10);

        // get res wrap
        Class<?> IGIObjectClass = WorkItemActionUtils.getIGIObjectInterface();
        Method getWvcmResource = IGIObjectClass.getMethod("getWvcmResource"); //$NON-NLS-1$
        Class<?> ResourceClass = Class.forName("javax.wvcm.Resource", false, WorkItemActionUtils.getCCChangeSetViewClass().getClassLoader()); //$NON-NLS-1$
        Method convertResource = WorkItemActionUtils.getCCObjectFactoryClass().getMethod("convertResource", ResourceClass); //$NON-NLS-1$
        // The WVCM resource of the activity is converted by the object factory's convertResource
        // into the object that receives the server context and is shown in the dialog.
        Object ccActivity = convertResource.invoke(WorkItemActionUtils.getCCObjectFactoryClass(), getWvcmResource.invoke(activity, (Object[])null));

        // get server
        Method getProviderFactory = CcProviderFactoryClass.getMethod("getProviderFactory"); //$NON-NLS-1$
        Object ccProviderFactory = getProviderFactory.invoke(CcProviderFactoryClass);
        Method getServer = CcProviderFactoryClass.getMethod("getServer", String.class); //$NON-NLS-1$
        // getServer is invoked on the factory instance returned by getProviderFactory, with the
        // chosen serverName.
        Object server = getServer.invoke(ccProviderFactory, serverName);
        Class<?> CCActivityClass = Class.forName("com.ibm.rational.clearcase.ui.objects.CCActivity"); //$NON-NLS-1$
        Class<?> ICCServerClass = Class.forName("com.ibm.rational.clearcase.ui.model.ICCServer"); //$NON-NLS-1$
        Method setServer = CCActivityClass.getMethod("setServerContext", ICCServerClass); //$NON-NLS-1$
        setServer.invoke(ccActivity, server);

        // show props
        monitor.worked(10);
        // The dialog has to be built and opened on the UI thread, so its failures are reported
        // inside the runnable rather than thrown to run.
        Display.getDefault().syncExec(new Runnable(){
            public void run() {
                PreferenceManager prefManager = new PreferenceManager();
                Shell shell = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell();
                try {
                    Class<?> PropertyDialog = Class.forName("com.ibm.rational.clearcase.ui.dialogs.properties.PropertyDialog"); //$NON-NLS-1$
                    Class<?> ICTObjectClass = Class.forName("com.ibm.rational.clearcase.ui.model.ICTObject"); //$NON-NLS-1$
                    Constructor<?> constructor = PropertyDialog.getConstructor(Shell.class, PreferenceManager.class, ICTObjectClass);
                    Object dialog = constructor.newInstance(shell, prefManager, ccActivity);
                    Method open = PropertyDialog.getMethod("open"); //$NON-NLS-1$
                    open.invoke(dialog);
                } catch (Exception e) {
                    JFaceUtils.showError(Messages.ClearCaseHyperlinkHandler_ERROR_OPENING_LINK, Messages.ClearCaseHyperlinkHandler_ERROR_OPENING_LINK, e);
                    StatusUtil.log(this, e);
                }
            }
        });
        monitor.worked(20);
    }

    /**
     * Command-line path, used when no client version is detected. If the client is not installed,
     * it shows an error and logs it without throwing.
     */
    private void runNone(IProgressMonitor monitor) {
        if (!WorkItemActionUtils.isClearCaseInstalled()) {
            JFaceUtils.showError(Messages.ClearCaseHyperlinkHandler_ERROR_OPENING_LINK, null, StatusUtil.newStatus(this, Messages.ClearCaseHyperlinkHandler_ERROR_CCRC_NOT_INSTALLED));
            StatusUtil.log(this, Messages.ClearCaseHyperlinkHandler_ERROR_CCRC_NOT_INSTALLED);
            return;
        }
        try {
            // CommandProvider.FEEDBACK_DELAY_NO_CMD_FEEDBACK is passed as the first constructor
            // argument. The same provider p runs the graphical describe later.
            final CommandProvider p = new CommandProvider(CommandProvider.FEEDBACK_DELAY_NO_CMD_FEEDBACK, null);
            CCaseLib cc = new CCaseLib(p, null, false);
            final String uriString = m_uri.toString();
            // The kind string chooses the branch. A null kind makes equals throw, and the catch at
            // the end of the method reports it.
            String mtype = cc.getObjKind(uriString, null);
            monitor.worked(50);
            if (mtype.equals(ACTIVITY_MTYPE)) {
                final String actSel;
                // Outside Windows, the selector is rebuilt from the short description plus the URI
                // from its '@' on. For example, the name "a1" and the URI "x@/vob" give
                // "activity:a1@/vob". A URI without '@' makes substring(-1) throw, and the catch
                // below reports it.
                if (!CommandProvider.IS_WINDOWS) {
                    // activity:name@/vob
                    String actName = cc.describeShort(uriString,
                            new CommandResult.ResultBehaviorFlags(new CommandResult.ResultBehaviorFlags.Kind[]{CommandResult.ResultBehaviorFlags.Kind.IGNORE_NO_VIEW_INFO}),
                            null, null);
                    actSel = "activity:" + actName + uriString.substring(uriString.indexOf('@'));
                } else {
                    actSel = uriString;
                }
                // The graphical describe runs on a new thread, and the job returns without waiting
                // for it. Its errors are reported from that thread.
                Runnable runnable = new Runnable(){
                    public void run() {
                        try {
                            // nobody reads the return value here, because GUI
                            p.executeCTGraphical(null, new String[]{DESCRIBE, _GRAPHICAL, actSel});
                        } catch (Exception e) {
                            JFaceUtils.showError(Messages.ClearCaseHyperlinkHandler_ERROR_OPENING_LINK, Messages.ClearCaseHyperlinkHandler_ERROR_OPENING_LINK, e);
                            StatusUtil.log(this, e);
                        }
                    }};
                new Thread(runnable).start();
            } else if (mtype.equals(VERSION_MTYPE)) {
                // open specified version in an eclipse editor
                final String gp = WorkItemActionUtils.findVersionInView(m_uri, cc, m_context);
                if (gp != null) {
                    Display.getDefault().syncExec(new Runnable(){
                        public void run() {
                            try {
                                // A null file opens nothing. A file that does not exist raises an
                                // exception, which is reported with its absolute path.
                                File file = WorkItemActionUtils.getVersionFile(gp);
                                if (file != null) {
                                    if (file.exists()) {
                                        WorkItemActionUtils.openFileInEditor(file);
                                    } else {
                                        throw new IllegalArgumentException("File does not exist: " + file.getAbsolutePath());
                                    }
                                }
                            } catch (Exception e) {
                                JFaceUtils.showError(Messages.ClearCaseHyperlinkHandler_ERROR_OPENING_LINK, Messages.ClearCaseHyperlinkHandler_ERROR_OPENING_LINK, e);
                                StatusUtil.log(this, e);
                            }
                        }
                        
                    });
                }
            } else if (mtype.equals(DIRECTORY_VERSION_MTYPE)) {
                // directory versions are not opened
            } else {
                throw new IllegalArgumentException("Cannot determine link type");
            }
        } catch (Exception e) {
            JFaceUtils.showError(Messages.ClearCaseHyperlinkHandler_ERROR_OPENING_LINK, Messages.ClearCaseHyperlinkHandler_ERROR_OPENING_LINK, e);
            StatusUtil.log(this, e);
        }
    }
}
