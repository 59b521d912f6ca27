package com.ibm.team.collaboration.ui.preference;

import com.ibm.team.collaboration.core.CollaborationCore;
import com.ibm.team.collaboration.core.account.CollaborationAccountInfo;
import com.ibm.team.collaboration.core.account.ICollaborationAccountManager;
import com.ibm.team.collaboration.core.provider.ICollaborationProvider;
import com.ibm.team.collaboration.core.service.CollaborationServiceJob;
import com.ibm.team.collaboration.core.service.ICollaborationService;
import com.ibm.team.collaboration.core.session.CollaborationPresenceEvent;
import com.ibm.team.collaboration.core.session.CollaborationPresenceStatus;
import com.ibm.team.collaboration.core.session.CollaborationSessionEvent;
import com.ibm.team.collaboration.core.session.CollaborationUser;
import com.ibm.team.collaboration.core.session.CollaborationUserEvent;
import com.ibm.team.collaboration.core.session.ICollaborationPresenceListener;
import com.ibm.team.collaboration.core.session.ICollaborationSessionListener;
import com.ibm.team.collaboration.core.session.ICollaborationUserListener;
import com.ibm.team.collaboration.internal.core.account.CollaborationAccountManager;
import com.ibm.team.collaboration.internal.core.service.DefaultCollaborationService;
import com.ibm.team.collaboration.internal.ui.CollaborationMessages;
import com.ibm.team.collaboration.internal.ui.CollaborationUIPlugin;
import com.ibm.team.collaboration.internal.ui.preference.CollaborationAccountDialog;
import com.ibm.team.collaboration.internal.ui.preference.CollaborationPreferenceUIProxy;
import com.ibm.team.collaboration.internal.ui.preference.CollaborationPreferenceUIRegistry;
import com.ibm.team.collaboration.internal.ui.util.ChangePresenceMenuCreator;
import com.ibm.team.collaboration.internal.ui.util.CollaborationExceptionHandler;
import com.ibm.team.collaboration.ui.CollaborationUI;
import com.ibm.team.foundation.client.util.FoundationJob;
import com.ibm.team.foundation.rcp.core.IModelAccessor;
import com.ibm.team.jface.JazzResources;
import com.ibm.team.jface.OverlayIcon;
import com.ibm.team.jface.tooltip.TooltipSupport;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.client.ITeamRepositoryService;
import com.ibm.team.repository.client.TeamPlatform;
import com.ibm.team.repository.client.util.IEventSource;
import com.ibm.team.repository.client.util.IListener;
import com.ibm.team.repository.client.util.PropertyChangeEvent;

import java.text.Collator;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.core.runtime.Assert;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.SubProgressMonitor;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.action.IMenuListener;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.dialogs.ControlEnableState;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.preference.IPreferencePageContainer;
import org.eclipse.jface.preference.PreferenceDialog;
import org.eclipse.jface.preference.PreferencePage;
import org.eclipse.jface.resource.FontDescriptor;
import org.eclipse.jface.resource.FontRegistry;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.jface.resource.LocalResourceManager;
import org.eclipse.jface.resource.ResourceManager;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.CellLabelProvider;
import org.eclipse.jface.viewers.DoubleClickEvent;
import org.eclipse.jface.viewers.IDoubleClickListener;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.LabelProviderChangedEvent;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerCell;
import org.eclipse.jface.viewers.ViewerComparator;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Link;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPreferencePage;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.dialogs.PreferencesUtil;

/**
 * <p>
 * The <code>CollaborationAccountPreferencePage</code> provides a template for the user interface
 * that manipulates the set of {@link CollaborationAccountInfo}.
 * </p>
 * <p>
 * Clients must subclass <code>CollaborationAccountPreferencePage</code> to customize the content
 * and behavior.
 * </p>
 * 
 * @see CollaborationAccountInfo
 */
public abstract class CollaborationAccountPreferencePage extends PreferencePage implements
        IWorkbenchPreferencePage {

    /**
     * <p>
     * The <code>CollaborationAccountInfoLabelProvider</code> provides the representation of a
     * {@link CollaborationAccountInfo}.
     * </p>
     */
    private final class CollaborationAccountInfoLabelProvider extends CellLabelProvider implements
            ICollaborationPresenceListener, ICollaborationSessionListener, ICollaborationUserListener {

        /**
         * <p>
         * The resource manager that controls the lifecycle of the resources created by this label
         * provider.
         * </p>
         */
        private final ResourceManager fResourceManager;

        /**
         * <p>
         * Initializes the lifecycle of this label provider.
         * </p>
         */
        CollaborationAccountInfoLabelProvider() {
            // Listeners are registered as soon as the provider exists, so dispose must remove all
            // three. Otherwise the service keeps this provider, and through it the page, reachable
            // after the page closes.
            fResourceManager = new LocalResourceManager(JFaceResources.getResources());
            ICollaborationService service = CollaborationCore.getCollaborationService();
            service.addPresenceListener(this);
            service.addSessionListener(this);
            service.addUserListener(this);
        }

        /*
         * (non-Javadoc)
         * @see org.eclipse.jface.viewers.BaseLabelProvider#dispose()
         */
        @Override
        public void dispose() {
            // Listeners are removed before the resource manager is disposed, so no new
            // notification reaches a provider whose images, colors and fonts are gone.
            ICollaborationService service = CollaborationCore.getCollaborationService();
            service.removeSessionListener(this);
            service.removePresenceListener(this);
            service.removeUserListener(this);
            fResourceManager.dispose();
            super.dispose();
        }

        /**
         * <p>
         * Queries the presence status for every {@link CollaborationAccountInfoWorkingCopy}
         * encapsulating an account associated with the specified {@link CollaborationUser}.
         * </p>
         * 
         * @param user
         *            The user whose account presence information is to be queried.
         */
        private void presenceChanged(final CollaborationUser user) {
            // Re-queries presence for every listed account that belongs to the given user. The
            // slow status lookups run in a background system job. Only the affected rows are
            // redrawn afterwards, on the UI thread, through a LabelProviderChangedEvent carrying
            // those elements.
            Assert.isNotNull(user);
            Object object = fAccountViewer.getInput();
            Collection<CollaborationAccountInfoWorkingCopy> wrappers = (Collection<CollaborationAccountInfoWorkingCopy>) object;
            if (wrappers != null) {
                final Collection<CollaborationAccountInfoWorkingCopy> affected = new ArrayList<CollaborationAccountInfoWorkingCopy>(
                        wrappers.size());
                for (CollaborationAccountInfoWorkingCopy wrapper : wrappers) {
                    CollaborationUser current = wrapper.getInfo().getUser();
                    // Several accounts can share one user. All of them are refreshed, not just the
                    // first match.
                    if (current.equals(user)) {
                        affected.add(wrapper);
                    }
                }
                Job job = new FoundationJob(CollaborationMessages.CollaborationAccountPreferencePage_13) {

                    /**
                     * {@inheritDoc}
                     */
                    public IStatus runProtected(IProgressMonitor monitor) {
                        Assert.isNotNull(monitor);
                        DefaultCollaborationService service = DefaultCollaborationService.getInstance();
                        for (CollaborationAccountInfoWorkingCopy wrapper : affected) {
                            wrapper.setStatus(service.getPresenceStatus(wrapper.getInfo(), new SubProgressMonitor(monitor,
                                    100, SubProgressMonitor.SUPPRESS_SUBTASK_LABEL)));
                        }
                        // fireLabelProviderChanged makes the viewer update its table, which must
                        // happen on the UI thread. The display check avoids posting to a workbench
                        // that has shut down.
                        Display display = PlatformUI.getWorkbench().getDisplay();
                        if (!display.isDisposed()) {
                            display.asyncExec(new Runnable() {

                                /**
                                 * {@inheritDoc}
                                 */
                                public void run() {
                                    fireLabelProviderChanged(new LabelProviderChangedEvent(
                                            CollaborationAccountInfoLabelProvider.this, affected.toArray()));
                                }
                            });
                        }
                        return Status.OK_STATUS;
                    }
                };
                job.setPriority(Job.INTERACTIVE);
                job.setSystem(true);
                job.schedule();
            }
        }

        /**
         * {@inheritDoc}
         */
        public void presenceNotification(CollaborationPresenceEvent event) {
            Assert.isNotNull(event);
            presenceChanged(event.getUser());
        }

        /**
         * {@inheritDoc}
         */
        public void sessionNotification(CollaborationSessionEvent event) {
            Assert.isNotNull(event);
            CollaborationUser user = event.getUser();
            if (user != null) {
                presenceChanged(user);
            }
        }

        /**
         * {@inheritDoc}
         */
        public void update(ViewerCell cell) {
            Assert.isNotNull(cell);
            Object element = cell.getElement();
            if (element instanceof CollaborationAccountInfoWorkingCopy) {
                CollaborationAccountInfoWorkingCopy wrapper = (CollaborationAccountInfoWorkingCopy) element;
                CollaborationPresenceStatus status = wrapper.getStatus().getStandard();
                // The default account is recognized by equals, which compares only the wrapped
                // account info. A rebuilt working copy for the same account is still drawn as
                // default.
                if (fDefaultWorkingCopy == null || !wrapper.equals(fDefaultWorkingCopy)) {
                    cell.setImage(JazzResources.getImageWithDefault(fResourceManager,
                            CollaborationUI.getImageDescriptor(status, true)));
                    cell.setText(wrapper.getDescription());
                } else {
                    // the default account is decorated with an overlay
                    ImageDescriptor descriptor = CollaborationUI.getImageDescriptor(status, true);
                    // Only overlay slot 1 is filled; the others stay null.
                    ImageDescriptor[] overlays = new ImageDescriptor[2];
                    overlays[1] = CollaborationUIPlugin
                            .getImageDescriptor("$nl$/icons/full/ovr16/current_account_ovr.gif"); //$NON-NLS-1$
                    cell.setImage(JazzResources.getImageWithDefault(fResourceManager,
                            new OverlayIcon(descriptor, overlays, 17408)));
                    cell.setText(MessageFormat.format(CollaborationMessages.CollaborationAccountPreferencePage_24,
                            wrapper.getDescription()));
                }

                // Images, colors and fonts are created through this provider's own resource
                // manager. They are released together when the provider is disposed, not per cell.
                cell.setForeground(JazzResources.getColor(fResourceManager,
                        CollaborationUI.getForegroundColor(status, true)));

                int style = CollaborationUI.getFontStyle(status);
                // The font follows the current theme's default font, with the style that the
                // presence status calls for.
                FontRegistry registry = PlatformUI.getWorkbench().getThemeManager().getCurrentTheme()
                        .getFontRegistry();
                FontDescriptor descriptor = registry.getDescriptor(JFaceResources.DEFAULT_FONT)
                        .withStyle(style);
                cell.setFont(JazzResources.getFont(fResourceManager, descriptor, null));
            }
        }

        /**
         * {@inheritDoc}
         */
        public void userNotification(CollaborationUserEvent event) {
            // Any user change reloads the whole account list rather than patching single rows.
            Assert.isNotNull(event);
            ICollaborationService service = CollaborationCore.getCollaborationService();
            service.scheduleJob(new CollaborationAccountInitializerJob(
                    CollaborationMessages.CollaborationAccountPreferencePage_16));
        }
    }

    /**
     * <p>
     * The <code>CollaborationAccountInfoWorkingCopy</code> encapsulates a
     * {@link CollaborationAccountInfo} along with its current presence status.
     * </p>
     */
    private static final class CollaborationAccountInfoWorkingCopy implements IModelAccessor {

        /**
         * <p>
         * The description of the associated account information.
         * </p>
         */
        private String fDescription;

        /**
         * <p>
         * The account information encapsulated by this wrapper.
         * </p>
         */
        private final CollaborationAccountInfo fInfo;

        /**
         * <p>
         * The presence status of the {@link CollaborationUser} associated with the account.
         * </p>
         */
        private CollaborationPresenceStatus fStatus;

        /**
         * <p>
         * Constructs a wrapper for the specified {@link CollaborationAccountInfo}.
         * </p>
         * 
         * @param info
         *            The account information to be wrapped.
         * @param description
         *            The description of the associated account information.
         * @param status
         *            The current presence status associated with the account information.
         */
        CollaborationAccountInfoWorkingCopy(CollaborationAccountInfo info, String description,
                CollaborationPresenceStatus status) {
            Assert.isNotNull(info);
            Assert.isNotNull(description);
            Assert.isNotNull(status);
            fInfo = info;
            fDescription = description;
            fStatus = status;
        }

        /*
         * (non-Javadoc)
         * @see java.lang.Object#equals(java.lang.Object)
         */
        @Override
        public boolean equals(Object object) {
            if (object instanceof CollaborationAccountInfoWorkingCopy) {
                CollaborationAccountInfoWorkingCopy wrapper = (CollaborationAccountInfoWorkingCopy) object;
                return fInfo.equals(wrapper.getInfo());
            }
            return false;
        }

        /**
         * <p>
         * Returns the description of the associated account information.
         * </p>
         * 
         * @return The description.
         */
        public String getDescription() {
            return fDescription;
        }

        /**
         * <p>
         * Returns the encapsulated {@link CollaborationAccountInfo}.
         * </p>
         * 
         * @return The account information.
         */
        public CollaborationAccountInfo getInfo() {
            return fInfo;
        }

        /*
         * (non-Javadoc)
         * @see com.ibm.team.foundation.rcp.core.IModelAccessor#getModelInstance()
         */
        public CollaborationAccountInfo getModelInstance() {
            return fInfo;
        }

        /**
         * <p>
         * Returns the current presence status of the {@link CollaborationUser} associated with the
         * encapsulated {@link CollaborationAccountInfo}.
         * </p>
         * 
         * @return The presence status.
         */
        public CollaborationPresenceStatus getStatus() {
            return fStatus;
        }

        /*
         * (non-Javadoc)
         * @see java.lang.Object#hashCode()
         */
        @Override
        public int hashCode() {
            return fInfo.hashCode();
        }

        /**
         * <p>
         * Assigns the description for the associated account information.
         * </p>
         * 
         * @param description
         *            The description to assign.
         */
        public void setDescription(String description) {
            Assert.isNotNull(description);
            fDescription = description;
        }

        /**
         * <p>
         * Assigns the current presence status of the {@link CollaborationUser} associated with the
         * encapsulated {@link CollaborationAccountInfo}.
         * 
         * @param status
         *            The status to assign.
         */
        public void setStatus(CollaborationPresenceStatus status) {
            Assert.isNotNull(status);
            fStatus = status;
        }
    }

    /**
     * <p>
     * The <code>CollaborationAccountConnectionJob</code> may be used to establish or disconnect
     * the connection from a collaboration service provider.
     * </p>
     * 
     * @see CollaborationAccountPreferencePage
     */
    private final class CollaborationAccountConnectionJob extends CollaborationServiceJob {

        /**
         * <p>
         * The flag that controls whether a connection is established or removed.
         * </p>
         */
        private final boolean fConnect;

        /**
         * <p>
         * The name or description of the job.
         * </p>
         */
        private final String fName;

        /**
         * <p>
         * The wrapper that encapsulates the {@link CollaborationAccountInfo} to which this job
         * applies.
         * </p>
         */
        final CollaborationAccountInfoWorkingCopy fWorkingCopy;

        /**
         * <p>
         * Constructs a job to connect or disconnect from a collaboration service provider.
         * </p>
         * 
         * @param name
         *            The name or description of the job.
         * @param wrapper
         *            The wrapper that encapsulates the {@link CollaborationAccountInfo} to which
         *            this job applies.
         * @param connect
         *            <code>true</code> to connect to the service provider, or <code>false</code>
         *            to disconnect.
         */
        CollaborationAccountConnectionJob(String name, CollaborationAccountInfoWorkingCopy wrapper,
                boolean connect) {
            Assert.isNotNull(name);
            Assert.isNotNull(wrapper);
            fName = name;
            fWorkingCopy = wrapper;
            fConnect = connect;
        }

        /**
         * <p>
         * Returns the name or description of the job.
         * </p>
         * 
         * @return The name of the job.
         */
        public String getName() {
            return fName;
        }

        /**
         * <p>
         * Logs into or out of the account and refreshes the account viewer afterwards.
         * </p>
         * 
         * @param monitor
         *            The progress monitor.
         * @return The resulting status.
         */
        public IStatus run(IProgressMonitor monitor) {
            // Logs in only when not already logged in, and logs out only when logged in, so a
            // repeated request does nothing and returns OK.
            Assert.isNotNull(monitor);
            CollaborationAccountInfo info = fWorkingCopy.getInfo();
            DefaultCollaborationService service = DefaultCollaborationService.getInstance();
            IStatus result = Status.OK_STATUS;
            try {
                if (fConnect) {
                    if (!service.isLoggedIn(info)) {
                        result = service.login(info, monitor);
                    }
                } else if (service.isLoggedIn(info)) {
                    result = service.logout(info, monitor);
                }
            } finally {
                Display display = PlatformUI.getWorkbench().getDisplay();
                if (!display.isDisposed()) {
                    display.asyncExec(new Runnable() {

                        /**
                         * {@inheritDoc}
                         */
                        public void run() {
                            if (fAccountViewer != null) {
                                Control control = fAccountViewer.getControl();
                                if (control != null && !control.isDisposed()) {
                                    fAccountViewer.refresh(true);
                                    ISelection selection = fAccountViewer.getSelection();
                                    if (selection instanceof IStructuredSelection) {
                                        IStructuredSelection ss = (IStructuredSelection) selection;
                                        // Button states are recomputed for this job's account
                                        // together with the current selection size.
                                        updateButtons(fWorkingCopy, ss.size());
                                    }
                                }
                            }
                        }
                    });
                }
            }
            // Failures are passed through the common collaboration error handling before becoming
            // the job result.
            return CollaborationExceptionHandler.handleErrorStatus(result);
        }
    }

    /**
     * <p>
     * The <code>CollaborationAccountInfoViewerSorter</code> provides category-based sorting of
     * collaboration account information.
     * </p>
     */
    private static final class CollaborationAccountInfoViewerSorter extends ViewerComparator {

        /**
         * <p>
         * The map that associates a provider ID with an account category.
         * </p>
         */
        private final Map<String, Integer> fIndexMap;

        /**
         * <p>
         * Creates a sorter based on account category. This map associates a specific category ID
         * with a priority index
         * </p>
         */
        CollaborationAccountInfoViewerSorter() {
            // Registered providers get indexes 1, 2, 3 and so on, in the order the service returns
            // them.
            fIndexMap = new HashMap<String, Integer>(4);
            Collection<ICollaborationProvider> providers = CollaborationCore.getCollaborationService().getProviders(0);
            int index = 1;
            for (ICollaborationProvider provider : providers) {
                fIndexMap.put(provider.getId(), index);
                index++;
            }
        }

        /*
         * (non-Javadoc)
         * @see
         * org.eclipse.jface.viewers.ViewerComparator#category(java.lang.Object)
         */
        @Override
        public int category(Object element) {
            // Accounts whose provider is not in the map fall into category 0.
            CollaborationAccountInfoWorkingCopy wrapper = (CollaborationAccountInfoWorkingCopy) element;
            String providerId = wrapper.getInfo().getProviderId();
            Integer result = fIndexMap.get(providerId);
            if (result != null) {
                return result.intValue();
            }
            return 0;
        }

        /*
         * (non-Javadoc)
         * @see
         * org.eclipse.jface.viewers.ViewerComparator#compare(org.eclipse.jface .viewers.Viewer,
         * java.lang.Object, java.lang.Object)
         */
        @Override
        public int compare(Viewer viewer, Object e1, Object e2) {
            CollaborationAccountInfoWorkingCopy w1 = (CollaborationAccountInfoWorkingCopy) e1;
            CollaborationAccountInfoWorkingCopy w2 = (CollaborationAccountInfoWorkingCopy) e2;
            // Orders accounts by description using the default locale's collation rather than
            // plain String order.
            Collator collator = Collator.getInstance();
            return collator.compare(w1.getDescription(), w2.getDescription());
        }
    }

    /**
     * <p>
     * The <code>CollaborationAccountInitializerJob</code> may be used to process the account
     * manager state.
     * </p>
     * 
     * @see CollaborationAccountPreferencePage
     */
    private final class CollaborationAccountInitializerJob extends CollaborationServiceJob {

        /**
         * <p>
         * The name or description of the job.
         * </p>
         */
        private final String fName;

        /**
         * <p>
         * Constructs a job to process the account manager state.
         * </p>
         * 
         * @param name
         *            The name or description of the job.
         */
        CollaborationAccountInitializerJob(String name) {
            Assert.isNotNull(name);
            fName = name;
        }

        /**
         * <p>
         * Returns the name or description of the job.
         * </p>
         * 
         * @return The name of the job.
         */
        public String getName() {
            return fName;
        }

        /**
         * <p>
         * Returns <code>true</code> to mark this job as a system job.
         * </p>
         * 
         * @return Always <code>true</code>.
         */
        public boolean isSystem() {
            return true;
        }

        /**
         * <p>
         * Loads the accounts and fills the account viewer with their working copies.
         * </p>
         * 
         * @param monitor
         *            The progress monitor.
         * @return The resulting status.
         */
        public IStatus run(IProgressMonitor monitor) {
            Assert.isNotNull(monitor);
            try {
                // The total is 3 × 100 units. Loading takes the first 100, and each account's
                // working copy takes another 100, so two accounts use exactly 300.
                monitor.beginTask(CollaborationMessages.CollaborationAccountPreferencePage_8, 100 * 3);
                DefaultCollaborationService service = DefaultCollaborationService.getInstance();
                CollaborationAccountManager manager = service.getAccountManager();
                IProgressMonitor subMonitor = new SubProgressMonitor(monitor, 100);
                manager.loadAccounts(subMonitor);
                Collection<CollaborationAccountInfo> infos = manager.getAccounts();
                // With no accounts the viewer input is not replaced, so whatever it showed before
                // stays visible.
                if (!infos.isEmpty()) {
                    final Collection<CollaborationAccountInfoWorkingCopy> wrappers = new ArrayList<CollaborationAccountInfoWorkingCopy>(
                            4);
                    for (CollaborationAccountInfo info : infos) {
                        CollaborationAccountInfoWorkingCopy wrapper = createWorkingCopy(info,
                                new SubProgressMonitor(monitor, 100, SubProgressMonitor.SUPPRESS_SUBTASK_LABEL));
                        if (wrapper != null) {
                            // The account flagged as default in the manager becomes the page's
                            // default working copy. It is assigned on this job thread before the
                            // viewer input is set on the UI thread.
                            if (info.isDefault()) {
                                fDefaultWorkingCopy = wrapper;
                            }
                            wrappers.add(wrapper);
                        }
                    }
                    Display display = PlatformUI.getWorkbench().getDisplay();
                    if (!display.isDisposed()) {
                        // The viewer may only be touched on the UI thread, and the page may be
                        // closed by the time this runs. Hence asyncExec plus the disposed checks.
                        display.asyncExec(new Runnable() {

                            /**
                             * {@inheritDoc}
                             */
                            public void run() {
                                if (fAccountViewer != null) {
                                    Control control = fAccountViewer.getControl();
                                    if (control != null && !control.isDisposed()) {
                                        fAccountViewer.setInput(wrappers);
                                    }
                                }
                            }
                        });
                    }
                }
                return Status.OK_STATUS;
            } finally {
                monitor.done();
            }
        }
    }

    /**
     * <p>
     * The <code>CollaborationAutoLoginListener</code> updates the account controls when a
     * repository logs in or out.
     * </p>
     * 
     * @see CollaborationAccountPreferencePage
     */
    private final class CollaborationAutoLoginListener implements ITeamRepositoryService.IRepositoryServiceListener,
            IListener {

        /**
         * {@inheritDoc}
         */
        public void addedRepository(ITeamRepository repository) {
            // Repositories added later get the same "state" listener that the page constructor
            // installs on existing ones, and removedRepository takes it off again.
            Assert.isNotNull(repository);
            repository.addGenericListener("state", fAutoLoginListener); //$NON-NLS-1$
        }

        /**
         * {@inheritDoc}
         */
        public void handleEvents(List events) {
            // Only "state" property changes from team repositories are handled; all other events
            // are ignored.
            Assert.isNotNull(events);

            for (Iterator it = events.iterator(); it.hasNext();) {
                Object event = it.next();
                if (event instanceof PropertyChangeEvent) {
                    PropertyChangeEvent propEvent = (PropertyChangeEvent) event;
                    Object property = propEvent.getProperty();
                    if ("state".equals(property)) { //$NON-NLS-1$
                        IEventSource eventSource = propEvent.getEventSource();
                        if (eventSource instanceof ITeamRepository) {
                            ITeamRepository repository = (ITeamRepository) eventSource;
                            int state = repository.getState();
                            // State 1 is handled as a login and state 3 as a logout. Every other
                            // state value leaves the page unchanged.
                            switch (state) {
                            case 1: {
                                handleLogin(repository);
                                break;
                            }
                            case 3: {
                                handleLogout(repository);
                                break;
                            }
                            }
                        }
                    }
                }
            }
        }

        /**
         * <p>
         * Processes the repository login event.
         * </p>
         * 
         * @param repository
         *            The repository that has logged in.
         */
        void handleLogin(ITeamRepository repository) {
            Assert.isNotNull(repository);
            Display display = PlatformUI.getWorkbench().getDisplay();
            if (!display.isDisposed()) {
                display.asyncExec(new Runnable() {

                    /**
                     * {@inheritDoc}
                     */
                    public void run() {
                        // Identities are re-read because they determine which buttons and edits
                        // are allowed.
                        ICollaborationService service = CollaborationCore.getCollaborationService();
                        ICollaborationAccountManager accountManager = service.getAccountManager();
                        fCurrentIdentities = accountManager.getIdentities();
                        Control control = fAccountViewer.getControl();
                        if (control != null && !control.isDisposed()) {
                            // A saved enable state from the logout restores each control to
                            // exactly the enablement it had before being disabled. Without one,
                            // the composite and table are simply enabled.
                            if (fLastAccountGroupState != null) {
                                fLastAccountGroupState.restore();
                            } else if (fViewerComposite != null && !fViewerComposite.isDisposed()) {
                                fViewerComposite.setEnabled(true);
                                control.setEnabled(true);
                            }
                            // Reloads the accounts and clears the button state, since the previous
                            // selection may no longer apply.
                            service
                                    .scheduleJob(new CollaborationAccountInitializerJob(
                                            CollaborationMessages.CollaborationAccountPreferencePage_16));
                            updateButtons(null, 0);
                        }
                    }
                });
            }
        }

        /**
         * <p>
         * Processes the repository logout event.
         * </p>
         * 
         * @param repository
         *            The repository that has logged out.
         */
        void handleLogout(ITeamRepository repository) {
            Assert.isNotNull(repository);
            Display display = PlatformUI.getWorkbench().getDisplay();
            if (!display.isDisposed()) {
                display.asyncExec(new Runnable() {

                    /**
                     * {@inheritDoc}
                     */
                    public void run() {
                        // Buttons are reset before the composite is disabled. The state returned
                        // by ControlEnableState.disable is kept so the next login can restore it.
                        if (fViewerComposite != null && !fViewerComposite.isDisposed()) {
                            updateButtons(null, 0);
                            fLastAccountGroupState = ControlEnableState.disable(fViewerComposite);
                        }
                    }
                });
            }
        }

        /**
         * {@inheritDoc}
         */
        public void removedRepository(ITeamRepository repository) {
            Assert.isNotNull(repository);
            repository.removeGenericListener("state", fAutoLoginListener); //$NON-NLS-1$
        }
    }

    /**
     * <p>
     * The table viewer that lists all known collaboration accounts and their description, provider
     * and presence status.
     * </p>
     */
    TableViewer fAccountViewer;

    /**
     * <p>
     * The button that invokes the <code>CollaborationAccountDialog</code> offering to create a new
     * collaboration account.
     * </p>
     */
    Button fAddButton;

    /**
     * <p>
     * The listener that updates the account controls upon repository login and logout.
     * </p>
     */
    final CollaborationAutoLoginListener fAutoLoginListener;

    /**
     * <p>
     * The button that will establish the connection to a collaboration service provider.
     * </p>
     */
    private Button fConnectButton;

    /**
     * <p>
     * The link that will open the repository user interface to create a connection.
     * </p>
     */
    Link fConnectionLink;

    /**
     * <p>
     * Data structure holding the collection of identity accounts associated with the current
     * repository.
     * </p>
     */
    Collection<CollaborationUser> fCurrentIdentities;

    /**
     * <p>
     * The button that designates the default account.
     * </p>
     */
    private Button fDefaultButton;

    /**
     * <p>
     * Data structure holding the currently associated default account.
     * </p>
     */
    CollaborationAccountInfoWorkingCopy fDefaultWorkingCopy;

    /**
     * <p>
     * The button will disconnect the connection from a collaboration service provider.
     * </p>
     */
    private Button fDisconnectButton;

    /**
     * <p>
     * The button that invokes the <code>CollaborationAccountDialog</code> offering to edit an
     * existing collaboration account.
     * </p>
     */
    private Button fEditButton;

    /**
     * <p>
     * Data structure holding the currently associated account group enablement state.
     * </p>
     */
    ControlEnableState fLastAccountGroupState;

    /**
     * <p>
     * The menu creator that contextualizes the menu contents with respect to the current presence
     * status.
     * </p>
     */
    final ChangePresenceMenuCreator fMenuCreator;

    /**
     * <p>
     * The identifier of the associated preference page.
     * </p>
     */
    final String fPageId;

    /**
     * <p>
     * The button that removes the associated collaboration account.
     * </p>
     */
    private Button fRemoveButton;

    /**
     * <p>
     * The composite that contains the account viewer and the controlling buttons.
     * </p>
     */
    Composite fViewerComposite;

    /**
     * <p>
     * Constructs a collaboration preference page.
     * </p>
     * 
     * @param pageId
     *            The identifier of the associated preference page.
     * @param description
     *            The description of this page.
     */
    protected CollaborationAccountPreferencePage(String pageId, String description) {
        // Listeners on the repository service and on every current repository are installed here,
        // before any controls exist. dispose removes them, and the state handlers must cope with a
        // page whose controls are not created yet or are disposed.
        Assert.isNotNull(pageId);
        Assert.isNotNull(description);
        fAutoLoginListener = new CollaborationAutoLoginListener();
        fAccountViewer = null;
        fAddButton = null;
        fConnectButton = null;
        fConnectionLink = null;
        fDefaultButton = null;
        fDefaultWorkingCopy = null;
        fDisconnectButton = null;
        fEditButton = null;
        fLastAccountGroupState = null;
        fMenuCreator = new ChangePresenceMenuCreator();
        fPageId = pageId;
        fRemoveButton = null;
        fViewerComposite = null;
        setDescription(description);
        ICollaborationService service = CollaborationCore.getCollaborationService();
        // Identities are read once here and refreshed on each repository login. An empty
        // collection disables adding and editing.
        fCurrentIdentities = service.getAccountManager().getIdentities();
        ITeamRepositoryService teamRepositoryService = TeamPlatform.getTeamRepositoryService();
        teamRepositoryService.addRepositoryServiceListener(fAutoLoginListener);
        ITeamRepository[] repositories = teamRepositoryService.getTeamRepositories();
        for (ITeamRepository repository : repositories) {
            repository.addGenericListener("state", fAutoLoginListener); //$NON-NLS-1$
        }
    }

    /**
     * <p>
     * Returns a read-only enforcement state map indexed by a collaboration service provider. If the
     * visibility allows only a single account managed by that provider, then this table indicates
     * that the provider is available (enforcement is <code>false</code>) only if there is no
     * account or if the <em>supplied</em> account should be updated (because of an edit operation).
     * </p>
     * 
     * @param info
     *            The collaboration account information to be edited.
     * @return A mapping from collaboration providers to enforcement flags.
     */
    final Map<ICollaborationProvider, Boolean> computeEnforcementMap(CollaborationAccountInfo info) {
        // Builds the provider list offered by the add and edit dialogs. Only the viewer input is
        // consulted, not the account manager, so unsaved additions and removals count. An empty
        // map makes both dialogs return early and keeps the Add button disabled.
        DefaultCollaborationService service = DefaultCollaborationService.getInstance();
        List<ICollaborationProvider> providers = new ArrayList<ICollaborationProvider>(
                service.getProviders(getPrimaryCapabilities()));
        // Providers are ordered by display name with a locale-aware Collator. The LinkedHashMap
        // then keeps that order for the dialog.
        Collections.sort(providers, new Comparator<ICollaborationProvider>() {

            /**
             * {@inheritDoc}
             */
            public int compare(ICollaborationProvider p1, ICollaborationProvider p2) {
                Collator collator = Collator.getInstance();
                return collator.compare(p1.getDisplayName(), p2.getDisplayName());
            }
        });
        Map<ICollaborationProvider, Boolean> result = new LinkedHashMap<ICollaborationProvider, Boolean>(
                providers.size());
        for (ICollaborationProvider provider : providers) {
            // An entry is true when the provider allows a single account and some other account in
            // the viewer already uses it. Example: provider P is singleton and the viewer holds
            // account X of P. Adding (info null) marks P true, while editing X marks P false, so X
            // may keep its provider.
            boolean enforce = false;
            if (service.hasSingletonAccounts(provider)) {
                String id = provider.getId();
                Collection<CollaborationAccountInfoWorkingCopy> wrappers = (Collection<CollaborationAccountInfoWorkingCopy>) fAccountViewer
                        .getInput();
                if (wrappers != null) {
                    for (CollaborationAccountInfoWorkingCopy wrapper : wrappers) {
                        CollaborationAccountInfo current = wrapper.getInfo();
                        if (!current.equals(info) && current.getProviderId().equals(id)) {
                            enforce = true;
                            break;
                        }
                    }
                }
            }
            result.put(provider, enforce);
        }
        return result;
    }

    /**
     * <p>
     * Creates the user interface controls to be placed above the viewer. The default
     * implementation provides a pass-through implementation without a control.
     * </p>
     * 
     * @param parent
     *            The parent composite to contain the dialog area.
     * @return The newly created dialog area with the completely populated contents.
     */
    protected Composite createAccountControls(Composite parent) {
        Assert.isNotNull(parent);
        return parent; // nothing to do in the default implementation
    }

    /**
     * <p>
     * Creates the grid data for account buttons.
     * </p>
     * 
     * @return The grid data for the buttons.
     */
    final GridData createButtonGridData() {
        GridData data = new GridData(SWT.FILL, SWT.FILL, false, false);
        return data;
    }

    /**
     * <p>
     * Creates a separation marker for the account buttons.
     * </p>
     * 
     * @param parent
     *            The composite that defines the current button section.
     * @return The requested separator.
     */
    final Label createButtonSeparator(Composite parent) {
        Assert.isNotNull(parent);
        // An invisible 4-pixel label used only as vertical spacing between button groups.
        Label separator = new Label(parent, SWT.NONE);
        separator.setVisible(false);
        GridData data = new GridData();
        data.horizontalAlignment = GridData.FILL;
        data.verticalAlignment = GridData.BEGINNING;
        data.heightHint = 4;
        separator.setLayoutData(data);
        return separator;
    }

    /*
     * (non-Javadoc)
     * @see
     * org.eclipse.jface.preference.PreferencePage#createContents(org.eclipse .swt.widgets.Composite)
     */
    @Override
    protected Control createContents(Composite parent) {
        Assert.isNotNull(parent);

        Composite composite = new Composite(parent, SWT.NONE);
        GridLayout layout = new GridLayout(1, false);
        layout.marginWidth = 0;
        layout.marginHeight = 0;
        layout.horizontalSpacing = 0;
        layout.verticalSpacing = 0;
        composite.setLayout(layout);

        // top
        fViewerComposite = new Composite(composite, SWT.NONE);
        fViewerComposite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
        // Two columns: the account table on the left and the button column on the right.
        layout = new GridLayout(2, false);
        layout.marginWidth = 0;
        fViewerComposite.setLayout(layout);

        createAccountControls(composite);

        ITeamRepositoryService teamRepositoryService = TeamPlatform.getTeamRepositoryService();
        ITeamRepository[] teamRepositories = teamRepositoryService.getTeamRepositories();
        // Only when no repository exists is a link shown that offers to create a repository
        // connection.
        if (teamRepositories.length == 0) {
            fConnectionLink = new Link(composite, SWT.NONE);
            fConnectionLink.setLayoutData(new GridData(SWT.FILL, SWT.TOP, true, false));
            fConnectionLink.setText(CollaborationMessages.CollaborationAccountPreferencePage_29);
            fConnectionLink.addSelectionListener(new SelectionAdapter() {

                /*
                 * (non-Javadoc)
                 * @see
                 * org.eclipse.swt.events.SelectionAdapter#widgetSelected(org.eclipse.swt.events
                 * .SelectionEvent)
                 */
                @Override
                public void widgetSelected(SelectionEvent event) {
                    IPreferencePageContainer container = getContainer();
                    if (container instanceof Window) {
                        Window dialogWindow = (Window) container;
                        // The preference dialog is cancelled and closed first so the connection
                        // wizard runs against the workbench shell. Once a repository was created,
                        // the preferences are reopened on this page.
                        performCancel();
                        dialogWindow.close();
                        IWorkbenchWindow workbenchWindow = PlatformUI.getWorkbench().getActiveWorkbenchWindow();
                        if (workbenchWindow != null) {
                            Shell shell = workbenchWindow.getShell();
                            if (shell != null && !shell.isDisposed()) {
                                Collection<CollaborationPreferenceUIProxy> proxies = CollaborationPreferenceUIRegistry
                                        .getInstance().getDescriptors();
                                if (!proxies.isEmpty()) {
                                    ITeamRepository newRepository = null;
                                    // The first registered proxy that returns a repository wins.
                                    // The remaining proxies are not asked.
                                    for (CollaborationPreferenceUIProxy proxy : proxies) {
                                        ITeamRepository repository = proxy.createRepositoryConnection(shell);
                                        if (repository != null) {
                                            newRepository = repository;
                                            break;
                                        }
                                    }
                                    if (newRepository != null) {
                                        PreferenceDialog pd = PreferencesUtil.createPreferenceDialogOn(shell,
                                                fPageId, null, null);
                                        pd.open();
                                    } else {
                                        MessageDialog
                                                .openInformation(
                                                        shell,
                                                        CollaborationMessages.CollaborationAccountPreferencePage_34,
                                                        CollaborationMessages.CollaborationAccountPreferencePage_45);
                                    }
                                } else {
                                    MessageDialog
                                            .openInformation(
                                                    shell,
                                                    CollaborationMessages.CollaborationAccountPreferencePage_34,
                                                    CollaborationMessages.CollaborationAccountPreferencePage_40);
                                }
                            }
                        }
                    }
                }
            });
        }

        Label accountLabel = new Label(composite, SWT.NONE);
        accountLabel.setLayoutData(new GridData());

        fAccountViewer = new TableViewer(fViewerComposite);
        Table accountTable = fAccountViewer.getTable();
        accountTable.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
        fAccountViewer.setContentProvider(new ArrayContentProvider());
        fAccountViewer.setLabelProvider(new CollaborationAccountInfoLabelProvider());
        fAccountViewer.addSelectionChangedListener(new ISelectionChangedListener() {

            /**
             * {@inheritDoc}
             */
            public void selectionChanged(SelectionChangedEvent event) {
                Assert.isNotNull(event);
                ISelection selection = event.getSelection();
                if (selection instanceof IStructuredSelection) {
                    IStructuredSelection structuredSelection = (IStructuredSelection) selection;
                    CollaborationAccountInfoWorkingCopy wrapper = null;
                    int size = structuredSelection.size();
                    if (size == 1) {
                        wrapper = (CollaborationAccountInfoWorkingCopy) structuredSelection.iterator().next();
                    }
                    updateButtons(wrapper, size);
                }
            }
        });
        fAccountViewer.addDoubleClickListener(new IDoubleClickListener() {

            /**
             * {@inheritDoc}
             */
            public void doubleClick(DoubleClickEvent event) {
                Assert.isNotNull(event);
                ISelection selection = event.getSelection();
                if (selection instanceof IStructuredSelection) {
                    IStructuredSelection structuredSelection = (IStructuredSelection) selection;
                    Object object = structuredSelection.getFirstElement();
                    if (object instanceof CollaborationAccountInfoWorkingCopy) {
                        CollaborationAccountInfoWorkingCopy wrapper = (CollaborationAccountInfoWorkingCopy) object;
                        // Double-click editing follows the same rule as the Edit button: only
                        // accounts of a current identity can be edited.
                        if (fCurrentIdentities.contains(wrapper.getInfo().getUser())) {
                            handleEditAccount(wrapper);
                        }
                    }
                }
            }
        });
        final MenuManager menuManager = new MenuManager();
        // The context menu is emptied and refilled each time it opens, so its entries match the
        // presence status at that moment.
        menuManager.setRemoveAllWhenShown(true);
        menuManager.addMenuListener(new IMenuListener() {

            /**
             * {@inheritDoc}
             */
            public void menuAboutToShow(IMenuManager manager) {
                fMenuCreator.fillContextMenu(manager);
            }
        });
        accountTable.setMenu(menuManager.createContextMenu(accountTable));
        fAccountViewer.setComparator(new CollaborationAccountInfoViewerSorter());
        new TooltipSupport(accountTable, true, true) {

            /**
             * <p>
             * The collaboration account information underlying the contributor for which tooltip
             * information has been requested or <code>null</code> if no valid tooltip target exists
             * at the given location on the control.
             * </p>
             */
            private CollaborationAccountInfoWorkingCopy fCopy = null;

            /*
             * (non-Javadoc)
             * @see
             * com.ibm.team.jface.tooltip.TooltipSupport#getElement(org.eclipse.swt.widgets.Control
             * , int, int)
             */
            @Override
            public Object getElement(Control control, int x, int y) {
                // fCopy is reset on every lookup, so an open request always acts on the element
                // most recently found under the pointer. Returning null means no tooltip at that
                // spot.
                fCopy = null;
                Object element = super.getElement(control, x, y);
                if (element instanceof CollaborationAccountInfoWorkingCopy) {
                    CollaborationAccountInfoWorkingCopy copy = (CollaborationAccountInfoWorkingCopy) element;
                    fCopy = copy;
                    CollaborationUser user = copy.getInfo().getUser();
                    // The tooltip is shown for the account user's contributor, not for the account
                    // itself.
                    return user.getContributor();
                }
                return null;
            }

            /*
             * (non-Javadoc)
             * @see com.ibm.team.jface.tooltip.TooltipSupport#openRequested(java.lang.Object)
             */
            @Override
            protected void openRequested(Object element) {
                if (fCopy != null) {
                    handleEditAccount(fCopy);
                }
            }
        };

        // Scheduled only after the content provider, label provider and comparator are set,
        // because the job's asyncExec sets the input directly.
        ICollaborationService service = CollaborationCore.getCollaborationService();
        service.scheduleJob(new CollaborationAccountInitializerJob(
                CollaborationMessages.CollaborationAccountPreferencePage_16));

        layout = new GridLayout(1, false);
        layout.marginWidth = 0;
        layout.marginHeight = 0;
        Composite buttonsComposite = new Composite(fViewerComposite, SWT.NONE);
        buttonsComposite.setLayoutData(createButtonGridData());
        buttonsComposite.setLayout(layout);

        fAddButton = new Button(buttonsComposite, SWT.PUSH);
        // Add needs at least one identity. All other buttons start disabled until a selection
        // enables them through updateButtons.
        fAddButton.setEnabled(!fCurrentIdentities.isEmpty());
        fAddButton.setText(CollaborationMessages.CollaborationAccountPreferencePage_0);
        fAddButton.setLayoutData(createButtonGridData());
        fAddButton.addSelectionListener(new SelectionAdapter() {

            /*
             * (non-Javadoc)
             * @see
             * org.eclipse.swt.events.SelectionAdapter#widgetSelected(org.eclipse.swt.events
             * .SelectionEvent)
             */
            @Override
            public void widgetSelected(SelectionEvent event) {
                Assert.isNotNull(event);
                handleAddAccount();
            }
        });

        fEditButton = new Button(buttonsComposite, SWT.PUSH);
        fEditButton.setEnabled(false);
        fEditButton.setText(CollaborationMessages.CollaborationAccountPreferencePage_1);
        fEditButton.setLayoutData(createButtonGridData());
        fEditButton.addSelectionListener(new SelectionAdapter() {

            /*
             * (non-Javadoc)
             * @see
             * org.eclipse.swt.events.SelectionAdapter#widgetSelected(org.eclipse.swt.events
             * .SelectionEvent)
             */
            @Override
            public void widgetSelected(SelectionEvent event) {
                Assert.isNotNull(event);
                ISelection selection = fAccountViewer.getSelection();
                if (selection instanceof IStructuredSelection) {
                    IStructuredSelection structuredSelection = (IStructuredSelection) selection;
                    Object object = structuredSelection.getFirstElement();
                    if (object instanceof CollaborationAccountInfoWorkingCopy) {
                        CollaborationAccountInfoWorkingCopy wrapper = (CollaborationAccountInfoWorkingCopy) object;
                        handleEditAccount(wrapper);
                    }
                }
            }
        });

        fRemoveButton = new Button(buttonsComposite, SWT.PUSH);
        fRemoveButton.setEnabled(false);
        fRemoveButton.setText(CollaborationMessages.CollaborationAccountPreferencePage_2);
        fRemoveButton.setLayoutData(createButtonGridData());
        fRemoveButton.addSelectionListener(new SelectionAdapter() {

            /*
             * (non-Javadoc)
             * @see
             * org.eclipse.swt.events.SelectionAdapter#widgetSelected(org.eclipse.swt.events
             * .SelectionEvent)
             */
            @Override
            public void widgetSelected(SelectionEvent event) {
                Assert.isNotNull(event);
                handleRemoveAccount();
            }
        });

        createButtonSeparator(buttonsComposite);

        fConnectButton = new Button(buttonsComposite, SWT.PUSH);
        fConnectButton.setEnabled(false);
        fConnectButton.setText(CollaborationMessages.CollaborationAccountPreferencePage_3);
        fConnectButton.setLayoutData(createButtonGridData());
        fConnectButton.addSelectionListener(new SelectionAdapter() {

            /*
             * (non-Javadoc)
             * @see
             * org.eclipse.swt.events.SelectionAdapter#widgetSelected(org.eclipse.swt.events
             * .SelectionEvent)
             */
            @Override
            public void widgetSelected(SelectionEvent event) {
                Assert.isNotNull(event);
                handleConnect();
            }
        });

        fDisconnectButton = new Button(buttonsComposite, SWT.PUSH);
        fDisconnectButton.setEnabled(false);
        fDisconnectButton.setText(CollaborationMessages.CollaborationAccountPreferencePage_5);
        fDisconnectButton.setLayoutData(createButtonGridData());
        fDisconnectButton.addSelectionListener(new SelectionAdapter() {

            /*
             * (non-Javadoc)
             * @see
             * org.eclipse.swt.events.SelectionAdapter#widgetSelected(org.eclipse.swt.events
             * .SelectionEvent)
             */
            @Override
            public void widgetSelected(SelectionEvent event) {
                Assert.isNotNull(event);
                handleDisconnect();
            }
        });

        createButtonSeparator(buttonsComposite);

        fDefaultButton = new Button(buttonsComposite, SWT.PUSH);
        fDefaultButton.setEnabled(false);
        fDefaultButton.setText(CollaborationMessages.CollaborationAccountPreferencePage_15);
        fDefaultButton.setLayoutData(createButtonGridData());
        fDefaultButton.addSelectionListener(new SelectionAdapter() {

            /*
             * (non-Javadoc)
             * @see
             * org.eclipse.swt.events.SelectionAdapter#widgetSelected(org.eclipse.swt.events
             * .SelectionEvent)
             */
            @Override
            public void widgetSelected(SelectionEvent event) {
                Assert.isNotNull(event);
                handleDefault();
            }
        });

        // Without identities the whole account area starts disabled. The saved state lets the next
        // repository login restore it.
        if (fCurrentIdentities.isEmpty()) {
            fLastAccountGroupState = ControlEnableState.disable(fViewerComposite);
        }

        Dialog.applyDialogFont(composite);
        return composite;
    }

    /*
     * (non-Javadoc)
     * @see org.eclipse.jface.preference.PreferencePage#createControl(org.eclipse.swt.widgets.Composite
     * )
     */
    @Override
    public void createControl(Composite parent) {
        // Apply and Restore Defaults are created by the superclass, so they can only be disabled
        // afterwards. Apply is re-enabled after an add or edit.
        super.createControl(parent);
        getApplyButton().setEnabled(false);
        getDefaultsButton().setEnabled(false);
    }

    /**
     * <p>
     * Creates a working copy bound to the specified collaboration account information.
     * </p>
     * <p>
     * This method assumes the ownership of the <code>monitor</code>, hence it must call
     * <code>done</code> at the end. This method will call <code>beginTask</code> with the total
     * work units, so clients must not call <code>beginTask</code> separately.
     * </p>
     * 
     * @param info
     *            The collaboration account information to be copied.
     * @param monitor
     *            The progress monitor that covers the copy operation.
     * @return The newly created working copy.
     */
    final CollaborationAccountInfoWorkingCopy createWorkingCopy(CollaborationAccountInfo info, IProgressMonitor monitor) {
        // Owns the monitor: it begins the task here and always calls done in finally, even when a
        // lookup throws. Callers pass a fresh monitor or a SubProgressMonitor and must not call
        // beginTask themselves.
        try {
            // The total is 100 + 50 + 50 = 200 units. The two sub-monitors below take 100 each:
            // one for resolving the user id, one for the presence status.
            monitor.beginTask(CollaborationMessages.CollaborationAccountPreferencePage_9, 1 * 100 + 1 * 50 + 1 * 50);
            DefaultCollaborationService service = DefaultCollaborationService.getInstance();
            CollaborationUser user = info.getUser();
            ICollaborationProvider provider = service.getProvider(info.getProviderId());
            String providerName = provider.getDisplayName();
            String format = CollaborationMessages.CollaborationAccountPreferencePage_11;
            // The label combines the user id resolved from the CollaborationUser, the account's
            // own user id and the provider display name. The account message pattern orders these
            // three arguments.
            String label = MessageFormat
                    .format(format,
                            user.getUserId(new SubProgressMonitor(monitor, 100, SubProgressMonitor.SUPPRESS_SUBTASK_LABEL)),
                            info.getUserId(), providerName);
            return new CollaborationAccountInfoWorkingCopy(info, label, service.getPresenceStatus(info,
                    new SubProgressMonitor(monitor, 100, SubProgressMonitor.SUPPRESS_SUBTASK_LABEL)));
        } finally {
            monitor.done();
        }
    }

    /*
     * (non-Javadoc)
     * @see org.eclipse.jface.preference.PreferencePage#dispose()
     */
    @Override
    public void dispose() {
        // Removes the same listeners the constructor and addedRepository installed. The label
        // provider releases its own listeners when the viewer disposes it.
        ITeamRepositoryService teamRepositoryService = TeamPlatform.getTeamRepositoryService();
        teamRepositoryService.removeRepositoryServiceListener(fAutoLoginListener);
        ITeamRepository[] repositories = teamRepositoryService.getTeamRepositories();
        for (ITeamRepository repository : repositories) {
            repository.removeGenericListener("state", fAutoLoginListener); //$NON-NLS-1$
        }

        fMenuCreator.dispose();
        super.dispose();
    }

    /**
     * <p>
     * Returns the title for the add account dialog.
     * </p>
     * 
     * @return The title of the add account dialog.
     */
    protected abstract String getAddAccountTitle();

    /**
     * <p>
     * Returns the title for the edit account dialog.
     * </p>
     * 
     * @return The title of the edit account dialog.
     */
    protected abstract String getEditAccountTitle();

    /**
     * <p>
     * Returns the appropriate set of primary capabilities to query the collaboration service
     * provider registry.
     * </p>
     * 
     * @return The requested set of primary capabilities.
     */
    protected abstract int getPrimaryCapabilities();

    /**
     * <p>
     * Processes the account addition to the account model.
     * </p>
     */
    final void handleAddAccount() {
        // Passing null means no account is being edited, so every existing singleton account
        // blocks its provider.
        Map<ICollaborationProvider, Boolean> providers = computeEnforcementMap(null);
        if (providers.isEmpty()) {
            return; // nothing to do
        }

        CollaborationAccountDialog dialog = new CollaborationAccountDialog(getShell(), getAddAccountTitle(),
                providers, fCurrentIdentities);
        if (dialog.open() != Window.OK) {
            return;
        }

        final CollaborationAccountInfo info = dialog.getAccountInfo();
        if (info != null) {
            // Apply is enabled before the background job runs. The new account is only in the
            // viewer until OK or Apply.
            getApplyButton().setEnabled(true);

            Job addJob = new FoundationJob(CollaborationMessages.CollaborationAccountPreferencePage_18) {

                /**
                 * {@inheritDoc}
                 */
                public IStatus runProtected(IProgressMonitor monitor) {
                    Assert.isNotNull(monitor);
                    final CollaborationAccountInfoWorkingCopy wrapper = createWorkingCopy(info, monitor);
                    Display display = PlatformUI.getWorkbench().getDisplay();
                    if (!display.isDisposed()) {
                        display.asyncExec(new Runnable() {

                            /**
                             * {@inheritDoc}
                             */
                            public void run() {
                                if (fAccountViewer != null) {
                                    Control control = fAccountViewer.getControl();
                                    if (control != null && !control.isDisposed()) {
                                        Collection<CollaborationAccountInfoWorkingCopy> wrappers = new ArrayList<CollaborationAccountInfoWorkingCopy>(
                                                4);
                                        Object object = fAccountViewer.getInput();
                                        Collection<CollaborationAccountInfoWorkingCopy> array = (Collection<CollaborationAccountInfoWorkingCopy>) object;
                                        // If the list was empty, the first added account
                                        // automatically becomes the default.
                                        if (array != null && !array.isEmpty()) {
                                            wrappers.addAll(array);
                                        } else {
                                            fDefaultWorkingCopy = wrapper;
                                        }
                                        // A new list is built and set as input so the viewer sees
                                        // a changed input; the new row is selected and revealed.
                                        wrappers.add(wrapper);
                                        fAccountViewer.setInput(wrappers);
                                        fAccountViewer.setSelection(new StructuredSelection(wrapper), true);
                                    }
                                }
                            }
                        });
                    }
                    return Status.OK_STATUS;
                }
            };
            addJob.setPriority(Job.INTERACTIVE);
            addJob.setSystem(true);
            addJob.schedule();
        }
    }

    /**
     * <p>
     * Processes the connection request, establishing a connection to the collaboration service
     * provider corresponding to the current selection in the account viewer.
     * </p>
     */
    final void handleConnect() {
        ISelection selection = fAccountViewer.getSelection();
        if (selection instanceof IStructuredSelection) {
            IStructuredSelection structuredSelection = (IStructuredSelection) selection;
            Object element = structuredSelection.getFirstElement();
            if (element instanceof CollaborationAccountInfoWorkingCopy) {
                CollaborationAccountInfoWorkingCopy wrapper = (CollaborationAccountInfoWorkingCopy) element;
                ICollaborationService service = CollaborationCore.getCollaborationService();
                ICollaborationAccountManager accountManager = service.getAccountManager();
                // An account added in the viewer but not yet applied is unknown to the manager.
                // The viewer list is written to the manager first so the connection job can find
                // it.
                if (!accountManager.hasAccount(wrapper.getInfo())) {
                    updateAccounts();
                }
                service.scheduleJob(new CollaborationAccountConnectionJob(
                        CollaborationMessages.CollaborationAccountPreferencePage_4, wrapper, true));
            }
        }
    }

    /**
     * <p>
     * Processes the default designation request.
     * </p>
     */
    final void handleDefault() {
        ISelection selection = fAccountViewer.getSelection();
        if (selection instanceof IStructuredSelection) {
            IStructuredSelection structuredSelection = (IStructuredSelection) selection;
            Object element = structuredSelection.getFirstElement();
            if (element instanceof CollaborationAccountInfoWorkingCopy) {
                CollaborationAccountInfoWorkingCopy wrapper = (CollaborationAccountInfoWorkingCopy) element;
                // The default only changes in the page. It reaches the manager on OK or Apply.
                fDefaultWorkingCopy = wrapper;
                fAccountViewer.refresh(true);
                updateButtons(wrapper, 1);
            }
        }
    }

    /**
     * <p>
     * Processes the disconnection request, removing the connection to the collaboration service
     * provider corresponding to the current selection in the account viewer.
     * </p>
     */
    final void handleDisconnect() {
        ISelection selection = fAccountViewer.getSelection();
        if (selection instanceof IStructuredSelection) {
            IStructuredSelection structuredSelection = (IStructuredSelection) selection;
            Object element = structuredSelection.getFirstElement();
            if (element instanceof CollaborationAccountInfoWorkingCopy) {
                CollaborationAccountInfoWorkingCopy wrapper = (CollaborationAccountInfoWorkingCopy) element;
                ICollaborationService service = CollaborationCore.getCollaborationService();
                ICollaborationAccountManager accountManager = service.getAccountManager();
                // As with connect, an account not yet in the manager is written through first.
                if (!accountManager.hasAccount(wrapper.getInfo())) {
                    updateAccounts();
                }
                service.scheduleJob(new CollaborationAccountConnectionJob(
                        CollaborationMessages.CollaborationAccountPreferencePage_6, wrapper, false));
            }
        }
    }

    /**
     * <p>
     * Processes the given collaboration account change.
     * </p>
     * 
     * @param wrapper
     *            The collaboration account information to be changed.
     */
    final void handleEditAccount(CollaborationAccountInfoWorkingCopy wrapper) {
        Assert.isNotNull(wrapper);
        final CollaborationAccountInfo predecessor = wrapper.getInfo();
        Map<ICollaborationProvider, Boolean> providers = computeEnforcementMap(predecessor);
        if (providers.isEmpty()) {
            return; // nothing to do
        }

        CollaborationAccountDialog dialog = new CollaborationAccountDialog(getShell(), getEditAccountTitle(),
                providers, predecessor, fCurrentIdentities);
        if (dialog.open() != Window.OK) {
            return;
        }

        final CollaborationAccountInfo successor = dialog.getAccountInfo();
        if (successor != null) {
            getApplyButton().setEnabled(true);
            Job editJob = new FoundationJob(CollaborationMessages.CollaborationAccountPreferencePage_21) {

                /**
                 * {@inheritDoc}
                 */
                public IStatus runProtected(IProgressMonitor monitor) {
                    Assert.isNotNull(monitor);
                    final CollaborationAccountInfoWorkingCopy wrapper = createWorkingCopy(successor, monitor);
                    Display display = PlatformUI.getWorkbench().getDisplay();
                    if (!display.isDisposed()) {
                        display.asyncExec(new Runnable() {

                            /**
                             * {@inheritDoc}
                             */
                            public void run() {
                                if (fAccountViewer != null) {
                                    Control control = fAccountViewer.getControl();
                                    if (control != null && !control.isDisposed()) {
                                        Collection<CollaborationAccountInfoWorkingCopy> wrappers = new ArrayList<CollaborationAccountInfoWorkingCopy>(
                                                4);
                                        Object object = fAccountViewer.getInput();
                                        Collection<CollaborationAccountInfoWorkingCopy> copies = (Collection<CollaborationAccountInfoWorkingCopy>) object;
                                        if (copies != null) {
                                            for (CollaborationAccountInfoWorkingCopy copy : copies) {
                                                // The edited account is replaced in place and every
                                                // other row is kept. With no input yet, the list
                                                // holds only the new account.
                                                if (predecessor.equals(copy.getInfo())) {
                                                    wrappers.add(wrapper);
                                                } else {
                                                    wrappers.add(copy); // unchanged
                                                }
                                            }
                                        } else {
                                            wrappers.add(wrapper);
                                        }
                                        fAccountViewer.setInput(wrappers);
                                        fAccountViewer.setSelection(new StructuredSelection(wrapper), true);
                                    }
                                }
                            }
                        });
                    }
                    return Status.OK_STATUS;
                }
            };
            editJob.setPriority(Job.INTERACTIVE);
            editJob.setSystem(true);
            editJob.schedule();
        }
    }

    /**
     * <p>
     * Processes the account removal from the account model.
     * </p>
     */
    final void handleRemoveAccount() {
        ISelection selection = fAccountViewer.getSelection();
        if (selection instanceof IStructuredSelection) {
            IStructuredSelection structuredSelection = (IStructuredSelection) selection;
            Object object = fAccountViewer.getInput();
            Collection<CollaborationAccountInfoWorkingCopy> wrappers = (Collection<CollaborationAccountInfoWorkingCopy>) object;
            if (wrappers != null) {
                // Each account actually removed from the list also gets a disconnect job. The
                // removal itself reaches the manager only on OK or Apply.
                for (Object element : structuredSelection.toList()) {
                    CollaborationAccountInfoWorkingCopy wrapper = (CollaborationAccountInfoWorkingCopy) element;
                    if (wrappers.remove(wrapper)) {
                        ICollaborationService service = CollaborationCore.getCollaborationService();
                        service.scheduleJob(new CollaborationAccountConnectionJob(
                                CollaborationMessages.CollaborationAccountPreferencePage_6, wrapper, false));
                    }
                }
                // The collection was changed in place, so a fresh list is set to make the viewer
                // rebuild its rows.
                fAccountViewer.setInput(new ArrayList<CollaborationAccountInfoWorkingCopy>(wrappers));
            }
        }
    }

    /*
     * (non-Javadoc)
     * @see org.eclipse.ui.IWorkbenchPreferencePage#init(org.eclipse.ui.IWorkbench)
     */
    public void init(IWorkbench workbench) {

    }

    /*
     * (non-Javadoc)
     * @see org.eclipse.jface.preference.PreferencePage#performApply()
     */
    @Override
    protected void performApply() {
        // PreferencePage.performApply calls performOk, which writes the accounts, so the button is
        // disabled again afterwards.
        super.performApply();
        getApplyButton().setEnabled(false);
    }

    /*
     * (non-Javadoc)
     * @see org.eclipse.jface.preference.IPreferencePage#performOk()
     */
    public boolean performOk() {
        boolean result = updateAccounts();
        return result;
    }

    /**
     * <p>
     * Saves the collaboration accounts of the account manager.
     * </p>
     */
    protected final void saveAccounts() {
        DefaultCollaborationService service = DefaultCollaborationService.getInstance();
        service.getAccountManager().saveAccounts();
    }

    /**
     * <p>
     * Updates the collaboration account information with respect to the current collaboration
     * wrapper model.
     * </p>
     * 
     * @return Always <code>true</code>.
     */
    final boolean updateAccounts() {
        // Writes the viewer's list back into the account manager and saves it. Until this runs,
        // adds, edits, removals and default changes live only in the viewer input. Nothing happens
        // when the viewer has no input yet, and the result is always true.
        Object object = fAccountViewer.getInput();
        Collection<CollaborationAccountInfoWorkingCopy> wrappers = (Collection<CollaborationAccountInfoWorkingCopy>) object;
        if (wrappers != null) {
            ICollaborationService service = CollaborationCore.getCollaborationService();
            ICollaborationAccountManager manager = service.getAccountManager();

            // Compute the unchanged set.
            Collection<CollaborationAccountInfo> unchanged = new HashSet<CollaborationAccountInfo>(4);
            Collection<CollaborationAccountInfo> infos = manager.getAccounts();
            for (CollaborationAccountInfoWorkingCopy wrapper : wrappers) {
                CollaborationAccountInfo candidate = wrapper.getInfo();
                for (CollaborationAccountInfo info : infos) {
                    if (info.equals(candidate)) {
                        unchanged.add(candidate);
                    }
                }
            }

            // Remove all accounts excluding the unchanged set.
            Collection<CollaborationAccountInfo> remove = new ArrayList<CollaborationAccountInfo>(infos);
            remove.removeAll(unchanged);
            for (CollaborationAccountInfo info : remove) {
                manager.removeAccount(info);
            }

            // Add all accounts excluding the unchanged set.
            Collection<CollaborationAccountInfo> add = new ArrayList<CollaborationAccountInfo>(wrappers.size());
            for (CollaborationAccountInfoWorkingCopy wrapper : wrappers) {
                add.add(wrapper.getInfo());
            }
            add.removeAll(unchanged);
            for (CollaborationAccountInfo info : add) {
                manager.addAccount(info);
            }

            infos = manager.getAccounts();

            // The default is only pushed to the manager when it differs from the manager's current
            // default. When no default working copy was ever chosen, the manager's default is left
            // untouched.
            if (fDefaultWorkingCopy != null) {
                CollaborationAccountInfo defaultAccount = manager.getDefaultAccount();
                if (!fDefaultWorkingCopy.getInfo().equals(defaultAccount)) {
                    manager.setDefault(fDefaultWorkingCopy.getInfo());
                }
            }

            saveAccounts();
        }

        return true;
    }

    /**
     * <p>
     * Updates the enablement of all account controls with respect to the provided account wrappers.
     * </p>
     * 
     * @param wrapper
     *            The currently viewed wrapper.
     * @param size
     *            The number of selected elements.
     */
    final void updateButtons(CollaborationAccountInfoWorkingCopy wrapper, int size) {
        // Rules: Add needs identities and at least one offered provider. Edit needs a single
        // account of a current identity. Remove needs a selection and identities. Connect,
        // Disconnect and Set Default need exactly one selected account and identities. Connect and
        // Disconnect depend on the live login state, and Set Default is off for the account that
        // is already default.
        boolean hasIdentities = !fCurrentIdentities.isEmpty();
        DefaultCollaborationService service = DefaultCollaborationService.getInstance();
        fAddButton.setEnabled(hasIdentities && !computeEnforcementMap(null).isEmpty());
        fEditButton.setEnabled(wrapper != null ? fCurrentIdentities.contains(wrapper.getInfo().getUser())
                : false);
        fRemoveButton.setEnabled(size > 0 && hasIdentities);
        boolean loggedIn = wrapper != null ? service.isLoggedIn(wrapper.getInfo()) : false;
        boolean validSingleton = size == 1 && hasIdentities && wrapper != null;
        fConnectButton.setEnabled(validSingleton && !loggedIn);
        fDisconnectButton.setEnabled(validSingleton && loggedIn);
        fDefaultButton.setEnabled(validSingleton && wrapper != null && !wrapper.equals(fDefaultWorkingCopy));
    }
}
