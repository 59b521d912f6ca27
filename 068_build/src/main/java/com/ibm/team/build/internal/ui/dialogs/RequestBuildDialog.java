/*
 * Lets the user pick a build definition, adjust per-request settings through pluggable sections,
 * and submit a build request, either fresh or as a rebuild of an earlier result. createDialogArea
 * builds the widgets and the sections, then schedules a background job that fetches the result,
 * the definition and, for a rebuild, the original request, and runs each section's initialize.
 * That job then posts handleInitializationComplete to the UI thread, which swaps in a working copy
 * of the definition and enables validation. Sections read and change the shared fields through a
 * RequestBuildSectionSite, which also feeds keyed warnings and errors into the title area and
 * triggers revalidation of the OK button. Pressing OK starts a second job that checks engines and
 * existing builds, asks for confirmation on the UI thread, applies section properties, works out
 * deleted properties, submits the request and may then open a builds view.
 */
package com.ibm.team.build.internal.ui.dialogs;

import com.ibm.team.build.client.ClientFactory;
import com.ibm.team.build.client.ITeamBuildClient;
import com.ibm.team.build.common.BuildItemFactory;
import com.ibm.team.build.common.model.BuildState;
import com.ibm.team.build.common.model.IBuildDefinition;
import com.ibm.team.build.common.model.IBuildDefinitionHandle;
import com.ibm.team.build.common.model.IBuildEngine;
import com.ibm.team.build.common.model.IBuildProperty;
import com.ibm.team.build.common.model.IBuildRequest;
import com.ibm.team.build.common.model.IBuildRequestHandle;
import com.ibm.team.build.common.model.IBuildRequestParams;
import com.ibm.team.build.common.model.IBuildResult;
import com.ibm.team.build.common.model.IBuildResultHandle;
import com.ibm.team.build.common.model.query.IBaseBuildEngineQueryModel;
import com.ibm.team.build.common.model.query.IBaseBuildResultQueryModel;
import com.ibm.team.build.internal.ui.BuildUIPlugin;
import com.ibm.team.build.internal.ui.dialogs.definitions.BuildDefinitionSelectionDialog;
import com.ibm.team.build.internal.ui.helper.BuildDefinitionHandleHelper;
import com.ibm.team.build.internal.ui.helper.BuildUIPreferencesHelper;
import com.ibm.team.build.internal.ui.jobs.TeamBuildJob;
import com.ibm.team.build.internal.ui.views.query.BuildQueryView;
import com.ibm.team.build.internal.ui.views.query.ShowBuildQueueAction;
import com.ibm.team.build.internal.ui.views.query.ShowHistoryAction;
import com.ibm.team.build.ui.dialogs.requestbuild.RequestBuildSection;
import com.ibm.team.build.ui.dialogs.requestbuild.RequestBuildSectionSite;
import com.ibm.team.process.common.IProcessArea;
import com.ibm.team.process.common.IProjectAreaHandle;
import com.ibm.team.repository.client.IItemManager;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.IItem;
import com.ibm.team.repository.common.ItemNotFoundException;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.query.IDataQuery;
import com.ibm.team.repository.common.query.IDataQueryPage;
import com.ibm.team.repository.common.query.IDataRow;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.IJobChangeEvent;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.core.runtime.jobs.JobChangeAdapter;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.IMessageProvider;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.dialogs.TitleAreaDialog;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.jface.window.Window;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchPartSite;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;

public class RequestBuildDialog extends TitleAreaDialog {

    /**
     * Key for the most recently requested definition; requestBuild writes it before every request
     * and getPersistedDefinition reads it back when the dialog opens without a handle.
     */
    public static final String PREFERENCE_DEFINITION = "mostRecentDefinition"; //$NON-NLS-1$
    /**
     * Key holding the selection index of fShowBuildsViewCombo; it is restored in createDialogArea,
     * saved on every combo change and read again by handleAsyncShowBuildsView after a request.
     */
    public static final String PREFERENCE_SHOW_BUILDS_VIEW = "showBuildsViewAfterRequest"; //$NON-NLS-1$
    public static final String PREFERENCE_SHOW_BUILD_CONSOLE = "showBuildConsoleAfterRequest";//$NON-NLS-1$
    /**
     * These match the order of the combo items set in createDialogArea; handleAsyncShowBuildsView
     * skips DO_NOTHING, and showBuildsView treats any value other than SHOW_BUILD_QUEUE as the
     * history view.
     */
    public static final int SHOW_BUILDS_OF_REQUEST_TYPE = 0;
    public static final int SHOW_BUILD_QUEUE = 1;
    public static final int DO_NOTHING = 2;

    /**
     * Properties of the definition as fetched, captured before the working copy replaces
     * fBuildDefinition; requestBuildJobImpl compares the edited properties against this list by
     * name to find deletions. It is null until initialization completes.
     */
    protected List<IBuildProperty> fOriginalBuildProperties;
    protected IBuildDefinitionHandle fBuildDefinitionHandle;
    /**
     * Holds the fetched definition at first, then its working copy once
     * handleInitializationComplete has run; sections apply their edits to that working copy.
     */
    protected IBuildDefinition fBuildDefinition;
    protected IBuildResult fBuildResult;
    protected IBuildResultHandle fBuildResultHandle;
    /**
     * Set only by the result-based constructor; it disables Browse, changes the shell title and
     * makes initialization load the original request and its properties.
     */
    protected boolean fIsRebuild;
    /**
     * Loaded only for a rebuild, by getBuildRequest; sections see it through the site's
     * getBuildRequest.
     */
    protected IBuildRequest fBuildRequest;

    /**
     * Both jobs are kept so cancelPressed can cancel whichever has been started.
     */
    private Job fRequestBuildJob;
    private Job fInitializationJob;
    protected Text fBuildDefinitionText;
    protected Combo fShowBuildsViewCombo;
    protected Button fBrowseButton;
    /**
     * Taken from the build result on a rebuild, or set by a section through the "personalBuild"
     * site property; when true the pre-existing build check is skipped and the request is marked
     * personal.
     */
    protected boolean fIsPersonalBuild;
    /**
     * Set by a section through the "handlingEngine" site property; when non-null the engine
     * support checks are skipped and this engine is the only potential handler added to the
     * request.
     */
    protected IBuildEngine fHandlingEngine;

    /**
     * Handed to each PropertiesSection in createSections, so it has to be set through
     * setWorkbenchPartSite before the dialog area is created to reach them.
     */
    private IWorkbenchPartSite fPartSite;

    /**
     * Messages are keyed by an owner object so each section can add and remove only its own;
     * insertion order decides which message is shown, and putting an existing key again keeps its
     * first position but replaces the text.
     */
    protected Map<Object, String> fWarningMessagesMap = new LinkedHashMap<Object, String>();
    protected Map<Object, String> fErrorMessagesMap = new LinkedHashMap<Object, String>();
    /**
     * Empty until createDialogArea replaces it, so notifyPropertyChanged and revalidate do nothing
     * before the sections exist.
     */
    protected List<RequestBuildSection> fSections = new ArrayList<RequestBuildSection>();

    /**
     * With a null handle, initialization falls back to the definition stored under
     * PREFERENCE_DEFINITION, and if there is none the user must browse for one.
     */
    public RequestBuildDialog(Shell parentShell, IBuildDefinitionHandle buildDefinitionHandle) {
        super(parentShell);
        this.fBuildDefinitionHandle = buildDefinitionHandle;
        // Adds resize and maximize to the default shell style, since the sections can change the
        // dialog's size.
        setShellStyle(getShellStyle() | SWT.RESIZE | SWT.MAX);
        BuildUIPlugin.getDefault().getPreferenceStore().setDefault(PREFERENCE_SHOW_BUILDS_VIEW, true);
    }

    /**
     * Only the result handle is stored here; the definition handle is derived from the fetched
     * result in the initialization job.
     */
    public RequestBuildDialog(Shell parentShell, IBuildResultHandle buildResultHandle, boolean isRebuild) {
        super(parentShell);
        fBuildResultHandle = buildResultHandle;
        fIsRebuild = isRebuild;
        setShellStyle(getShellStyle() | SWT.RESIZE | SWT.MAX);
        BuildUIPlugin.getDefault().getPreferenceStore().setDefault(PREFERENCE_SHOW_BUILDS_VIEW, true);
    }

    /**
     * Overridable text shown in the title area whenever there is no error or warning message.
     */
    protected String getHeaderText() {
        return BuildUIDialogMessages.REQUEST_BUILD_HEADER;
    }

    protected String getHelpId() {
        return "com.ibm.team.build.ui.dialog_requestbuild"; //$NON-NLS-1$
    }

    @Override
    protected Control createDialogArea(Composite parent) {
        setTitle(BuildUIDialogMessages.RequestBuildDialog_REQUEST_BUILD_TITLE);
        setMessage(getHeaderText(), IMessageProvider.NONE);

        Composite parentComposite = (Composite) super.createDialogArea(parent);

        Composite control = new Composite(parentComposite, SWT.NONE);
        GridDataFactory.fillDefaults().grab(true, true).applyTo(control);
        // Three columns hold the label, the read-only definition text and the Browse button; the
        // spacers, the sections composite and the combo row span all three.
        GridLayoutFactory.swtDefaults().numColumns(3).equalWidth(false).applyTo(control);

        Label blankline = new Label(control, SWT.NONE);
        // do the layout of the blank line
        GridData data = new GridData();
        data.horizontalSpan = 3;
        data.heightHint = 10;
        blankline.setLayoutData(data);

        Label text = new Label(control, SWT.NONE);
        text.setText(BuildUIDialogMessages.BUILD_DEFINITION_LABEL);
        text.setLayoutData(new GridData());

        fBuildDefinitionText = new Text(control, SWT.BORDER);
        // Shows a pending placeholder until the initialization job sets either the definition id
        // or the no-definition text.
        fBuildDefinitionText.setText(BuildUIDialogMessages.PENDING_LABEL);
        data = new GridData(GridData.FILL_HORIZONTAL);
        fBuildDefinitionText.setLayoutData(data);
        // The definition can change only through Browse, so the field is not editable.
        fBuildDefinitionText.setEditable(false);

        fBrowseButton = new Button(control, SWT.NONE);
        fBrowseButton.setText(BuildUIDialogMessages.RequestBuildDialog_BROWSE);
        fBrowseButton.addSelectionListener(getBrowseButtonListener());
        // A rebuild is tied to the definition of its result, so browsing for another one is
        // disabled.
        fBrowseButton.setEnabled(!this.fIsRebuild);

        // spacer.
        blankline = new Label(control, SWT.NONE);
        // do the layout of the blank line
        data = new GridData();
        data.horizontalSpan = 3;
        data.heightHint = 10;
        blankline.setLayoutData(data);

        // Sections are created first and then each one adds its content, in list order, to a
        // single column composite.
        fSections = createSections();

        Composite sectionsComposites = new Composite(control, SWT.NONE);
        GridDataFactory.fillDefaults().grab(true, true).span(3, 1).applyTo(sectionsComposites);
        GridLayoutFactory.fillDefaults().applyTo(sectionsComposites);
        for (RequestBuildSection section : fSections)
            section.createContent(sectionsComposites);

        // spacer.
        blankline = new Label(control, SWT.NONE);
        // Do the layout of the blank line.
        data = new GridData();
        data.horizontalSpan = 3;
        data.heightHint = 10;
        blankline.setLayoutData(data);

        // Sub-composite to show the show builds dropdown.
        Composite showBuildsViewComposite = new Composite(control, SWT.NONE);
        GridLayoutFactory.fillDefaults().extendedMargins(0, 0, 0, 5).numColumns(2).applyTo(showBuildsViewComposite);
        GridDataFactory.fillDefaults().grab(true, false).span(3, SWT.DEFAULT).applyTo(showBuildsViewComposite);

        final Label showBuildsViewLabel = new Label(showBuildsViewComposite, SWT.NONE);
        showBuildsViewLabel.setText(BuildUIDialogMessages.RequestBuildDialog_AFTER_REQUEST_LABEL);
        GridDataFactory.fillDefaults().align(SWT.FILL, SWT.CENTER).applyTo(showBuildsViewLabel);

        // Combo to choose which type of build's should be shown in the results view.
        fShowBuildsViewCombo = new Combo(showBuildsViewComposite, SWT.READ_ONLY);
        fShowBuildsViewCombo.setItems(new String[] { BuildUIDialogMessages.RequestBuildDialog_SHOW_BUILDS_OF_REQUESTED_TYPE,
                        BuildUIDialogMessages.RequestBuildDialog_SHOW_BUILD_QUEUE, BuildUIDialogMessages.RequestBuildDialog_DO_NOTHING });
        // The combo stays disabled until handleInitializationComplete runs, so it can only be
        // changed once a definition is loaded.
        fShowBuildsViewCombo.setEnabled(false);
        // Restores the previous choice; the stored value is used directly as the item index.
        int defaultSelectionIndex = BuildUIPlugin.getDefault().getPreferenceStore().getInt(PREFERENCE_SHOW_BUILDS_VIEW);
        fShowBuildsViewCombo.select(defaultSelectionIndex);
        fShowBuildsViewCombo.addSelectionListener(getShowBuildsViewButtonListener());
        GridDataFactory.fillDefaults().grab(true, false).applyTo(fShowBuildsViewCombo);

        // Has to run after fSections is filled and the widgets exist, because the job iterates the
        // sections and its UI callbacks update fBuildDefinitionText.
        initializeInBackground();

        Dialog.applyDialogFont(parentComposite);

        PlatformUI.getWorkbench().getHelpSystem().setHelp(parent, getHelpId());

        return parentComposite;
    }

    /**
     * Adding or removing any message recomputes the title-area message at once through
     * updateMessage.
     */
    private void addWarningMessage(Object key, String warningMessage) {
        fWarningMessagesMap.put(key, warningMessage);
        updateMessage();
    }

    private void removeWarningMessage(Object key) {
        fWarningMessagesMap.remove(key);
        updateMessage();
    }

    private void addErrorMessage(Object key, String errorMessage) {
        fErrorMessagesMap.put(key, errorMessage);
        updateMessage();
    }

    private void removeErrorMessage(Object key) {
        fErrorMessagesMap.remove(key);
        updateMessage();
    }

    /**
     * Returns the oldest remaining message; it is called only when the map is not empty, since
     * next() on an empty iterator would throw.
     */
    protected String getWarningMessageString() {
        return fWarningMessagesMap.values().iterator().next();
    }

    protected String getErrorMessageString() {
        return fErrorMessagesMap.values().iterator().next();
    }

    /**
     * Errors take priority over warnings. For example, with a warning from section A and then an
     * error from section B, the error is shown; removing B's error shows A's warning, and removing
     * that restores the header text.
     */
    protected void updateMessage() {
        if (!fErrorMessagesMap.isEmpty()) {
            this.setMessage(getErrorMessageString(), IMessageProvider.ERROR);
        } else if (!fWarningMessagesMap.isEmpty()) {
            this.setMessage(getWarningMessageString(), IMessageProvider.WARNING);
        } else {
            this.setMessage(getHeaderText(), IMessageProvider.NONE);
        }
    }

    /**
     * One section is made per registered extension, in the order the manager returns them; a
     * factory that throws is logged and skipped, so the other sections still appear.
     */
    protected List<RequestBuildSection> createSections() {
        final RequestBuildSectionSite sectionSite = createSectionSite();

        List<RequestBuildSection> sections = new ArrayList<RequestBuildSection>();
        for (RequestBuildDialogSectionExtension extension : RequestBuildDialogSectionExtensionManager.getInstance()
                .getRequestBuildDialogSectionExtensions()) {
            try {
                RequestBuildSection section = extension.createSectionFactory().createRequestBuildSection(sectionSite);
                // Only PropertiesSection instances receive the workbench part site.
                if (section instanceof PropertiesSection) {
                    ((PropertiesSection) section).setWorkbenchPartSite(fPartSite);
                }
                sections.add(section);
            } catch (Exception e) {
                BuildUIPlugin.log(e);
            }
        }
        return sections;
    }

    /**
     * A single site object is shared by all sections; its getters read the dialog's live fields,
     * so for example getBuildDefinition returns null before initialization and the working copy
     * afterwards.
     */
    protected RequestBuildSectionSite createSectionSite() {
        return new RequestBuildSectionSite() {
            // Two names update dialog fields, and the "personalBuild" value must be a Boolean for
            // the cast; every call, whatever the name, notifies all sections including the caller
            // and then revalidates.
            public void setProperty(String propertyName, Object value) {
                if ("personalBuild".equals(propertyName)) { //$NON-NLS-1$
                    fIsPersonalBuild = ((Boolean) value).booleanValue();
                } else if ("handlingEngine".equals(propertyName)) { //$NON-NLS-1$
                    fHandlingEngine = (IBuildEngine) value;
                }
                notifyPropertyChanged(propertyName);
                revalidate();
            }

            public void revalidate() {
                RequestBuildDialog.this.revalidate();
            }

            public void layoutChanged() {
                handleLayoutChanged();
            }

            public boolean isRebuild() {
                return fIsRebuild;
            }

            public boolean isPersonalBuild() {
                return fIsPersonalBuild;
            }

            public IBuildResult getBuildResult() {
                return fBuildResult;
            }

            public IBuildRequest getBuildRequest() {
                return fBuildRequest;
            }

            public IBuildDefinition getBuildDefinition() {
                return fBuildDefinition;
            }

            public ITeamRepository getTeamRepository() {
                // The repository comes from the definition's origin, so it is null until a
                // definition has been loaded.
                return fBuildDefinition == null ? null : (ITeamRepository) fBuildDefinition.getOrigin();
            }

            public List<IBuildProperty> getOriginalBuildProperties() {
                return fOriginalBuildProperties;
            }

            public IBuildEngine getHandlingEngine() {
                return fHandlingEngine;
            }

            public void addErrorMessage(Object key, String errorMessage) {
                RequestBuildDialog.this.addErrorMessage(key, errorMessage);
            }

            public void removeErrorMessage(Object key) {
                RequestBuildDialog.this.removeErrorMessage(key);
            }

            public void addWarningMessage(Object key, String warningMessage) {
                RequestBuildDialog.this.addWarningMessage(key, warningMessage);
            }

            public void removeWarningMessage(Object key) {
                RequestBuildDialog.this.removeWarningMessage(key);
            }
        };
    }

    /**
     * On OK the selection replaces both the handle and the definition, sections hear
     * "buildDefinition", and handleInitializationComplete repeats the UI-side setup for the new
     * definition; the sections' background initialize step is not run again.
     */
    protected SelectionListener getBrowseButtonListener() {
        return new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                BuildDefinitionSelectionDialog selectionDialog = getSelectionDialog();
                if (selectionDialog.open() == Window.OK) {
                    IBuildDefinition possibleDefinition = selectionDialog.getFirstSelectedBuildDefinition();
                    fBuildDefinitionHandle = possibleDefinition;
                    fBuildDefinition = possibleDefinition;

                    notifyPropertyChanged("buildDefinition"); //$NON-NLS-1$

                    handleInitializationComplete();
                }
            }
        };
    }

    protected void notifyPropertyChanged(String propertyName) {
        for (RequestBuildSection section : fSections)
            section.handlePropertyChanged(propertyName);
    }

    /**
     * The chosen index is stored and the preferences saved immediately, so the choice persists
     * even if the dialog is later cancelled.
     */
    protected SelectionListener getShowBuildsViewButtonListener() {
        return new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                BuildUIPlugin.getDefault().getPreferenceStore()
                        .setValue(PREFERENCE_SHOW_BUILDS_VIEW, fShowBuildsViewCombo.getSelectionIndex());
                BuildUIPlugin.getDefault().savePluginPreferences();
            }
        };
    }

    protected BuildDefinitionSelectionDialog getSelectionDialog() {
        return new BuildDefinitionSelectionDialog(getShell(), BuildUIDialogMessages.RequestBuildDialog_SELECT_DEFINITION_TITLE,
                BuildUIDialogMessages.RequestBuildDialog_SELECT_DEFINITION_MESSAGE, false, false);
    }

    /**
     * Repacks the shell to its new preferred size after a section reports a layout change.
     */
    private void handleLayoutChanged() {
        getShell().pack(true);
    }

    /**
     * Runs on the UI thread after the initialization job or a Browse selection; it returns early
     * if the dialog was closed before the posted runnable ran. The original properties are
     * captured before fBuildDefinition is swapped for its working copy, so later edits are
     * compared against the fetched values.
     */
    protected void handleInitializationComplete() {
        if (fBuildDefinitionText.isDisposed())
            return;

        fShowBuildsViewCombo.setEnabled(true);

        // Setup the dialog with values from the build definition.
        fBuildDefinitionText.setText(fBuildDefinition.getId());

        // Backup definition before making changes.
        // Doing this just to be able to notify about
        // created/modified/delete properties.
        fOriginalBuildProperties = fBuildDefinition.getProperties();

        fBuildDefinition = (IBuildDefinition) fBuildDefinition.getWorkingCopy();

        // If this is a rebuild, replace the working copy's properties with
        // copies of the properties of the original build request.
        if (fIsRebuild) {
            // Depends on fBuildRequest having been set by the initialization job for this rebuild.
            List<IBuildProperty> requestProperties = fBuildRequest.getBuildDefinitionInstance().getProperties();
            // The working copy's properties are cleared and refilled with copies from the earlier
            // request, so the rebuild repeats that request's values rather than the definition's
            // current ones.
            fBuildDefinition.getProperties().clear();
            for (IBuildProperty property : requestProperties) {
                // don't copy the 'scheduledBuild' property from the build request. We don't want the current
                // scheduled time, but rather leave it blank
                if (!property.getName().equals("scheduledBuild")) { //$NON-NLS-1$
                    IBuildProperty newProperty = property.copyProperty();
                    fBuildDefinition.getProperties().add(newProperty);
                }
            }
        }

        // Configure all sections.
        for (RequestBuildSection section : fSections)
            section.initializationComplete();

        // The first revalidate after loading is what can enable the OK button, which create leaves
        // disabled.
        revalidate();

        // Resize the dialog to fit its contents.
        getContents().getParent().pack();
    }

    /**
     * REFRESH fetches the item's current server state; the repository is taken from the handle's
     * origin.
     */
    protected IBuildDefinition getBuildDefinition(IBuildDefinitionHandle definitionHandle, IProgressMonitor monitor)
            throws IllegalArgumentException, TeamRepositoryException {
        ITeamRepository teamRepository = (ITeamRepository) definitionHandle.getOrigin();
        IItem item = teamRepository.itemManager().fetchCompleteItem(definitionHandle, IItemManager.REFRESH, monitor);
        return (IBuildDefinition) item;
    }

    /**
     * The repository given to the job is taken from the first source present: the result handle,
     * then the definition handle, then the persisted definition; it may stay null.
     */
    private void initializeInBackground() {

        ITeamRepository teamRepository = null;

        if (fBuildResultHandle != null) {
            teamRepository = (ITeamRepository) fBuildResultHandle.getOrigin();
        } else if (fBuildDefinitionHandle != null) {
            teamRepository = (ITeamRepository) fBuildDefinitionHandle.getOrigin();
        } else if (getPersistedDefinition() != null) {
            teamRepository = (ITeamRepository) getPersistedDefinition().getOrigin();
        }

        String jobName = BuildUIDialogMessages.RequestBuildDialog_JOB_LABEL_INITIALIZING;
        fInitializationJob = new TeamBuildJob(jobName, true, teamRepository) {
            @Override
            protected IStatus runProtected(IProgressMonitor progressMonitor) throws Exception {

                // On the background thread, the result is fetched first because it supplies the
                // definition handle for both a rebuild and any other result-based opening.
                if (fBuildResultHandle != null) {
                    ITeamRepository teamRepository = (ITeamRepository) fBuildResultHandle.getOrigin();
                    IItem item = teamRepository.itemManager().fetchCompleteItem(fBuildResultHandle, IItemManager.REFRESH, progressMonitor);
                    fBuildResult = (IBuildResult) item;
                    fBuildDefinitionHandle = fBuildResult.getBuildDefinition();
                }
                boolean isPersistedDefinition = false;
                // The persisted definition is used only when no handle came from the constructor
                // or the result.
                if (fBuildDefinitionHandle == null) {
                    fBuildDefinitionHandle = getPersistedDefinition();
                    isPersistedDefinition = true;
                }

                if (fBuildDefinitionHandle != null) {
                    try {
                        // A missing persisted definition is ignored and the stored preference is
                        // cleared with an empty array, so the next opening does not try it again;
                        // a missing explicitly given definition propagates out of runProtected.
                        fBuildDefinition = getBuildDefinition(fBuildDefinitionHandle, progressMonitor);
                    } catch (ItemNotFoundException e) {
                        /*
                         * If this happened with persisted build definition,
                         * then is much better just to ignore (means user deleted it).
                         * Otherwise propagate for normal handling.
                         */
                        if (!isPersistedDefinition)
                            throw e;
                        fBuildDefinitionHandle = null;
                        BuildUIPreferencesHelper.storeBuildDefinitionPreferences(new IBuildDefinition[0],
                                PREFERENCE_DEFINITION);
                    }
                }

                // Without a definition only the text is updated; the combo and OK stay disabled
                // until the user browses for one.
                if (fBuildDefinitionHandle == null) {
                    Display.getDefault().asyncExec(new Runnable() {
                        public void run() {
                            if (!fBuildDefinitionText.isDisposed())
                                fBuildDefinitionText.setText(BuildUIDialogMessages.RequestBuildDialog_NO_DEFINITION_SELECTED);
                        }
                    });
                    return Status.OK_STATUS;
                }

                // fBuildResult was fetched above whenever a result handle was supplied, which the
                // rebuild constructor provides.
                if (fIsRebuild) {
                    fBuildRequest = getBuildRequest(fBuildResult, progressMonitor);
                    fIsPersonalBuild = fBuildResult.isPersonalBuild();
                }

                // Each section's initialize runs on this background thread before the UI-side
                // completion is posted.
                for (RequestBuildSection section : fSections)
                    section.initialize(progressMonitor);

                // Widget updates must happen on the UI thread, so completion is posted
                // asynchronously.
                Display.getDefault().asyncExec(new Runnable() {
                    public void run() {
                        handleInitializationComplete();
                    }
                });
                return Status.OK_STATUS;
            }

            @Override
            protected void jobFinished(IStatus status) {
                // A non-OK status closes the dialog through a posted runnable; the subclass hook
                // runs for every status.
                if (status.getSeverity() != IStatus.OK) {
                    Display.getDefault().asyncExec(new Runnable() {
                        public void run() {
                            close();
                        }
                    });
                }
                handleInitializationJobDone(this, status);
            }
        };

        fInitializationJob.schedule();
    }

    /**
     * Only the first stored entry is considered, and only when its repository is logged in;
     * otherwise null is returned.
     */
    private IBuildDefinitionHandle getPersistedDefinition() {
        IBuildDefinitionHandle persistedHandle = null;
        List<BuildDefinitionHandleHelper> helpers =
            BuildUIPreferencesHelper.getBuildDefinitionPreferences(PREFERENCE_DEFINITION);
        if (!helpers.isEmpty()) {
            BuildDefinitionHandleHelper helper = helpers.get(0);
            IBuildDefinitionHandle tmpHandle = helper.getBuildDefinitionHandle();
            ITeamRepository repository = (ITeamRepository) tmpHandle.getOrigin();
            if (repository != null && repository.loggedIn()) {
                persistedHandle = tmpHandle;
            }
        }
        return persistedHandle;
    }

    /**
     * Counts the active engines whose supported definitions include this one, fetching a
     * single-row page with that count. For example, two active supporting engines give 2 and true,
     * while only inactive ones give 0 and false.
     */
    protected boolean isDefinitionSupported(IBuildDefinition buildDefinition, IProgressMonitor monitor) throws IllegalArgumentException, TeamRepositoryException {

        ITeamRepository teamRepository = (ITeamRepository) buildDefinition.getOrigin();
        ITeamBuildClient buildClient = (ITeamBuildClient) teamRepository.getClientLibrary(ITeamBuildClient.class);

        IBaseBuildEngineQueryModel.IBuildEngineQueryModel buildEngineQueryModel = IBaseBuildEngineQueryModel.IBuildEngineQueryModel.ROOT;
        IDataQuery query = IDataQuery.FACTORY.newInstance(buildEngineQueryModel);

        query.filter(buildEngineQueryModel.active()._isTrue()._and(
                buildEngineQueryModel.supportedBuildDefinitions().itemId()._eq(query.newUUIDArg())));

        query.select(query.count());

        IDataQueryPage queryPage = buildClient.queryData(query, new Object[] { buildDefinition.getItemId() }, 1,
                monitor);
        IDataRow dataRow = queryPage.getRow(0);
        if (dataRow.getInt(0) > 0) {
            return true;
        }

        return false;
    }

    /**
     * Empty hook called at the end of the initialization job with its final status.
     */
    protected void handleInitializationJobDone(TeamBuildJob job, IStatus status) {
    }

    /**
     * Shown on the UI thread when no active engine lists the definition as supported.
     */
    protected void handleUnsupportedDefinition(IBuildDefinition buildDefinition) {

        MessageDialog errorDialog =
            getErrorDialog(BuildUIDialogMessages.RequestBuildDialog_ERROR_DIALOG_TITLE,
                NLS.bind(BuildUIDialogMessages.RequestBuildDialog_NO_SUPPORTING_ENGINES, buildDefinition.getId()));

        errorDialog.open();
    }

    /**
     * Shown on the UI thread when no engine has request processing enabled for the definition.
     */
    protected void handleNoEnginesSupportingRequests(IBuildDefinition buildDefinition) {

        MessageDialog errorDialog =
            getErrorDialog(BuildUIDialogMessages.RequestBuildDialog_ERROR_DIALOG_TITLE,
                NLS.bind(BuildUIDialogMessages.RequestBuildDialog_NO_ENGINES_SUPPORT_REQUESTS, buildDefinition.getId()));

        errorDialog.open();
    }

    /**
     * Error dialogs are parented to the parent shell and have a single OK button at index 0.
     */
    protected MessageDialog getErrorDialog(String title, String message) {

        return new MessageDialog(getParentShell(), title, null, message, MessageDialog.ERROR,
                new String[] { IDialogConstants.OK_LABEL }, 0);
    }

    /**
     * Fetches all requests of the result and returns the last one, in list order, whose action is
     * requestBuild, skipping null entries; it returns null when none matches.
     */
    protected IBuildRequest getBuildRequest(IBuildResult fBuildResult, IProgressMonitor monitor) throws TeamRepositoryException {

        List<IBuildRequestHandle> buildRequestHandles = fBuildResult.getBuildRequests();
        ITeamRepository teamRepository = (ITeamRepository) fBuildResult.getOrigin();
        List<IBuildRequest> buildRequests = teamRepository.itemManager().fetchCompleteItems(buildRequestHandles, IItemManager.DEFAULT, monitor);
        // Should only be one build request with this action
        IBuildRequest buildRequest = null;
        for (IBuildRequest request : buildRequests) {
            if (request != null && request.getBuildAction().getAction().equals("com.ibm.team.build.action.requestBuild")) //$NON-NLS-1$
                buildRequest = request;
        }
        return buildRequest;
    }

    /**
     * Builds a wrapping label spanning all three columns of the main grid, in the given colour.
     */
    protected Label createLabel(Composite parent, String message, Color color) {
        Label warningLabel = new Label(parent, SWT.WRAP);
        GridData layoutData = new GridData(GridData.FILL_HORIZONTAL);
        layoutData.horizontalSpan = 3;
        warningLabel.setLayoutData(layoutData);
        warningLabel.setText(message);
        warningLabel.setForeground(color);
        return warningLabel;
    }

    /**
     * requestBuild only schedules a job and returns, so the dialog closes right away and any later
     * confirmations or views appear over the parent shell.
     */
    @Override
    protected void okPressed() {
        requestBuild();
        super.okPressed();
    }

    /**
     * Submits the working copy that the sections have been editing.
     */
    protected void requestBuild() {
        requestBuild(fBuildDefinition);
    }

    /**
     * Cancels whichever background jobs have been started before closing the dialog.
     */
    @Override
    protected void cancelPressed() {
        if (fInitializationJob != null)
            fInitializationJob.cancel();
        if (fRequestBuildJob != null)
            fRequestBuildJob.cancel();

        super.cancelPressed();
    }

    /**
     * An in-progress build takes precedence over a queued request; the result is null when neither
     * flag is set, which callers avoid by asking only when one is true.
     */
    private String getConfirmationMessage(IBuildDefinition buildDefinition, boolean inProgress, boolean pendingRequest) {

        String message = null;
        if (inProgress) {
            // Build in progress
            message = NLS.bind(BuildUIDialogMessages.RequestBuildDialog_BUILD_ALREADY_IN_PROGRESS, buildDefinition.getId());
        } else if (pendingRequest) {
            // Build request waiting
            message = NLS.bind(BuildUIDialogMessages.RequestBuildDialog_REQUEST_ALREADY_IN_QUEUE, buildDefinition.getId());
        }
        return message;
    }

    /**
     * Counts results of this definition in the given state, using the definition itself as the
     * item handle argument; any count above zero gives true. requestBuildJobImpl uses NOT_STARTED
     * to detect queued requests.
     */
    protected boolean isBuildInState(BuildState buildState, IBuildDefinition buildDefinition, IProgressMonitor progressMonitor)
            throws TeamRepositoryException {

        ITeamRepository teamRepository = (ITeamRepository) buildDefinition.getOrigin();
        ITeamBuildClient buildClient = (ITeamBuildClient) teamRepository.getClientLibrary(ITeamBuildClient.class);

        IBaseBuildResultQueryModel.IBuildResultQueryModel buildResultQueryModel = IBaseBuildResultQueryModel.IBuildResultQueryModel.ROOT;
        IDataQuery query = IDataQuery.FACTORY.newInstance(buildResultQueryModel);

        query.filter(buildResultQueryModel.buildState()._eq(buildState.name())._and(
                buildResultQueryModel.buildDefinition()._eq(query.newItemHandleArg())));

        query.select(query.count());

        IDataQueryPage queryPage = buildClient.queryData(query, new Object[] { buildDefinition }, 1,
                progressMonitor);
        IDataRow dataRow = queryPage.getRow(0);
        if (dataRow.getInt(0) > 0) {
            return true;
        }

        return false;
    }

    /**
     * Called from the request job; syncExec blocks that job until the user answers. The
     * one-element array lets the runnable hand back its answer, and with neither flag set no
     * question is asked and the result is true.
     */
    protected boolean displayConfirmationPreExistingBuilds(final IBuildDefinition buildDefinition, final boolean inProgress, final boolean pendingRequest) {

        final boolean[] shouldMakeNewRequest = new boolean[1];
        shouldMakeNewRequest[0] = true;
        if (inProgress || pendingRequest) {
            Display display = Display.getDefault();
            display.syncExec(new Runnable() {
                public void run() {

                    String buttonLabels[] = { IDialogConstants.YES_LABEL, IDialogConstants.NO_LABEL };
                    MessageDialog messageDialog =
                        getMessageDialog(getParentShell(), BuildUIDialogMessages.RequestBuildDialog_REQUEST_BUILD_TITLE, null,
                                getConfirmationMessage(buildDefinition, inProgress, pendingRequest), MessageDialog.QUESTION, buttonLabels, 1);
                    // No, the default at index 1, or closing the dialog all count as not Yes and
                    // stop the request.
                    if (messageDialog.open() != 0)
                        shouldMakeNewRequest[0] = false;
                }
            });
        }
        return shouldMakeNewRequest[0];
    }

    /**
     * Always asks; as above, any answer other than Yes at index 0 stops the request.
     */
    protected boolean displayConfirmationUnresponsiveEngine(final IBuildDefinition buildDefinition) {

        final boolean[] shouldMakeNewRequest = new boolean[1];
        shouldMakeNewRequest[0] = true;
        Display display = Display.getDefault();
        display.syncExec(new Runnable() {
            public void run() {

                String message = NLS.bind(BuildUIDialogMessages.RequestBuildDialog_ENGINES_NOT_PROCESSING, buildDefinition.getId());
                String buttonLabels[] = { IDialogConstants.YES_LABEL, IDialogConstants.NO_LABEL };
                MessageDialog messageDialog =
                    getMessageDialog(getParentShell(), BuildUIDialogMessages.RequestBuildDialog_REQUEST_BUILD_TITLE, null, message, MessageDialog.WARNING,
                            buttonLabels, 1);
                if (messageDialog.open() != 0)
                    shouldMakeNewRequest[0] = false;
            }
        });
        return shouldMakeNewRequest[0];
    }

    /**
     * The answer defaults to false, so closing the question counts as No.
     */
    protected boolean displayChangeShowPersonalBuildsInViewConfirmation() {
        final boolean[] shouldShowPersonalBuilds = new boolean[1];
        Display display = Display.getDefault();
        display.syncExec(new Runnable() {
            public void run() {
                String buttonLabels[] = { IDialogConstants.YES_LABEL, IDialogConstants.NO_LABEL };
                MessageDialog messageDialog =
                    getMessageDialog(getParentShell(), BuildUIDialogMessages.RequestBuildDialog_OPENING_BUILDS_VIEW_DIALOG_TITLE, null,
                            BuildUIDialogMessages.RequestBuildDialog_SHOULD_SHOW_PERSONAL_BUILDS_QUESTION_MESSAGE, MessageDialog.QUESTION, buttonLabels, 1);
                if (messageDialog.open() == 0) {
                    shouldShowPersonalBuilds[0] = true;
                }
            }
        });
        return shouldShowPersonalBuilds[0];
    }

    /**
     * Overridable factory used for every confirmation question.
     */
    protected MessageDialog getMessageDialog(Shell shell, String title, Image image, String message, int kind, String[] dialogButtonLabels, int defaultIndex) {
        return new MessageDialog(shell, title, image, message, kind, dialogButtonLabels, defaultIndex);
    }

    /**
     * The definition is stored as most recent before the job runs, so it is remembered even if
     * later checks stop the request.
     */
    protected void requestBuild(final IBuildDefinition buildDefinition) {

        final ITeamRepository teamRepository = (ITeamRepository) buildDefinition.getOrigin();

        // We always store preference for most recent definition.
        BuildUIPreferencesHelper.storeBuildDefinitionPreferences(new IBuildDefinition[] { buildDefinition }, PREFERENCE_DEFINITION);

        // Setup a job to resolve inputs and create build request.

        String jobName = BuildUIDialogMessages.REQUEST_BUILD_JOB_TITLE;
        fRequestBuildJob = new TeamBuildJob(jobName, true) {
            @Override
            protected IStatus runProtected(IProgressMonitor progressMonitor) throws Exception {

                return requestBuildJobImpl(buildDefinition, teamRepository, progressMonitor);
            }
        };

        // The listener removes itself before calling the hook, so it runs once for this job.
        fRequestBuildJob.addJobChangeListener(new JobChangeAdapter() {
            public void done(IJobChangeEvent event) {
                event.getJob().removeJobChangeListener(this);
                handleRequestJobCompleted(event);
            }
        });

        // fire the job to run in the background
        fRequestBuildJob.schedule();
    }

    /**
     * Every early exit returns OK status, so problems are reported through the dialogs posted here
     * rather than through the job's status. The checks run in order: support, request processing,
     * responsiveness, then existing builds.
     */
    protected IStatus requestBuildJobImpl(final IBuildDefinition buildDefinition, ITeamRepository teamRepository, IProgressMonitor monitor) throws Exception {

        // Engine checks are only done when no handling engine is specified.
        if (fHandlingEngine == null) {
            if (!isDefinitionSupported(buildDefinition, monitor)) {
                Display.getDefault().asyncExec(new Runnable() {
                    public void run() {
                        handleUnsupportedDefinition(buildDefinition);
                    }
                });
                return Status.OK_STATUS;
            }

            if (!anyEnginesSupportingRequests(buildDefinition, monitor)) {
                Display.getDefault().asyncExec(new Runnable() {
                    public void run() {
                        handleNoEnginesSupportingRequests(buildDefinition);
                    }
                });
                return Status.OK_STATUS;
            }
            /*
            * If there are no responsive engines left to handle this request its likely that it will just
            * sit in the queue indefinitely, so ask the user whether to continue.
            */
            if (!anyResponsiveEngines(buildDefinition, monitor) && !displayConfirmationUnresponsiveEngine(buildDefinition)) {
                return Status.OK_STATUS;
            }
        }
        // Personal builds skip the check for existing builds.
        if (!fIsPersonalBuild) {
            boolean inProgressBuilds = isBuildInState(BuildState.IN_PROGRESS, buildDefinition, monitor);
            boolean outstandingRequests = false;
            // Only need to check for outstanding requests if we're not already building
            if (!inProgressBuilds) {
                outstandingRequests = isBuildInState(BuildState.NOT_STARTED, buildDefinition, monitor);
            }
            // allowDuplicates is always passed as true below, because the user has either
            // confirmed here or there was nothing to confirm.
            if ((inProgressBuilds || outstandingRequests) && !displayConfirmationPreExistingBuilds(buildDefinition, inProgressBuilds, outstandingRequests)) {
                return Status.OK_STATUS;
            }
        }

        // First, apply all of the properties to the build definition.
        for (RequestBuildSection section : fSections)
            section.applyProperties(buildDefinition);

        // Collect deleted properties.
        List<IBuildProperty> newBuildProperties = buildDefinition.getProperties();

        // An original property counts as deleted when no current property has the same name. For
        // example, originals a, b, c and current a, c, d give deleted b, while a, c and d are all
        // sent as new or modified.
        Vector<IBuildProperty> deletedBuildProperties = new Vector<IBuildProperty>();

        if (fOriginalBuildProperties != null) {
            for (IBuildProperty originalProperty : fOriginalBuildProperties) {
                boolean deleted = true;
                for (IBuildProperty newProperty : newBuildProperties) {
                    if (newProperty.getName().equals(originalProperty.getName())) {
                        deleted = false;
                        break;
                    }
                }
                if (deleted)
                    deletedBuildProperties.add(originalProperty);
            }
        }

        IBuildProperty[] newAndModifiedBuildPropertiesArray = newBuildProperties.toArray(new IBuildProperty[newBuildProperties.size()]);
        IBuildProperty[] deletedBuildPropertiesArray = deletedBuildProperties.toArray(new IBuildProperty[deletedBuildProperties.size()]);

        requestBuild(teamRepository, buildDefinition, newAndModifiedBuildPropertiesArray, deletedBuildPropertiesArray, true, monitor);

        // The process area is fetched only to get its project area for the builds view.
        final IProcessArea processArea = (IProcessArea) teamRepository.itemManager().fetchCompleteItem(buildDefinition.getProcessArea(), IItemManager.DEFAULT,
                monitor);

        // The view is opened on the UI thread after the request has been submitted.
        Display.getDefault().asyncExec(new Runnable() {
            public void run() {
                handleAsyncShowBuildsView(processArea.getProjectArea(), buildDefinition);
            }
        });

        return Status.OK_STATUS;
    }

    private boolean anyEnginesSupportingRequests(IBuildDefinition buildDefinition, IProgressMonitor monitor) throws IllegalArgumentException,
            TeamRepositoryException {
        ITeamRepository teamRepository = (ITeamRepository) buildDefinition.getOrigin();
        ITeamBuildClient buildClient = (ITeamBuildClient) teamRepository.getClientLibrary(ITeamBuildClient.class);
        return buildClient.anyBuildEnginesWithRequestProcessingEnabled(buildDefinition, monitor);
    }

    protected boolean anyResponsiveEngines(IBuildDefinitionHandle buildDefinition, IProgressMonitor monitor) throws IllegalArgumentException,
            TeamRepositoryException {
        ITeamRepository teamRepository = (ITeamRepository) buildDefinition.getOrigin();
        ITeamBuildClient buildClient = (ITeamBuildClient) teamRepository.getClientLibrary(ITeamBuildClient.class);
        return buildClient.anyResponsiveBuildEngines(buildDefinition, monitor);
    }

    /**
     * Reads the saved combo choice when the view is opened, not when the dialog was shown.
     */
    protected void handleAsyncShowBuildsView(IProjectAreaHandle projectAreaHandle, IBuildDefinition buildDefinition) {

        // Show the builds view.
        int defaultSelectionIndex = BuildUIPlugin.getDefault().getPreferenceStore().getInt(PREFERENCE_SHOW_BUILDS_VIEW);
        if (defaultSelectionIndex != DO_NOTHING) {
            showBuildsView(projectAreaHandle, buildDefinition, defaultSelectionIndex);
        }
    }

    /**
     * The question is asked only for a personal build when the view shows neither all personal
     * builds nor the user's own; otherwise showPersonalBuilds stays null and is passed as null.
     * Nothing opens without an active window and page.
     */
    protected void showBuildsView(IProjectAreaHandle projectAreaHandle, IBuildDefinition buildDefinition, int buildsViewOption) {
        Boolean showPersonalBuilds = null;
        if (fIsPersonalBuild && !BuildQueryView.globalShowPersonalBuilds() && !BuildQueryView.globalShowMyPersonalBuilds()) {

            // The user won't be able to see their new personal build request if personal builds aren't shown.
            // So, ask if so.
            showPersonalBuilds = displayChangeShowPersonalBuildsInViewConfirmation();
        }

        IWorkbenchWindow activeWorkbenchWindow = PlatformUI.getWorkbench().getActiveWorkbenchWindow();
        if (activeWorkbenchWindow != null) {
            IWorkbenchPage activePage = activeWorkbenchWindow.getActivePage();
            if (activePage != null) {
                Action action;
                if (buildsViewOption == SHOW_BUILD_QUEUE) {
                    action = new ShowBuildQueueAction(projectAreaHandle, showPersonalBuilds);
                } else {
                    action = new ShowHistoryAction(buildDefinition, showPersonalBuilds);
                }
                action.run();
            }
        }
    }

    protected void handleRequestJobCompleted(IJobChangeEvent event) {
    }

    /**
     * Builds the request parameters from the dialog state and the given property arrays, and
     * returns the request created by the team build request client.
     */
    protected IBuildRequest requestBuild(ITeamRepository repository, IBuildDefinitionHandle buildDefinition, IBuildProperty[] newAndModifiedBuildProperties,
            IBuildProperty[] deletedBuildProperties, boolean allowDuplicates, IProgressMonitor monitor) throws IllegalArgumentException, TeamRepositoryException {

        IBuildRequestParams params = BuildItemFactory.createBuildRequestParams();
        params.setBuildDefinition(buildDefinition);
        params.getNewOrModifiedBuildProperties().addAll(Arrays.asList(newAndModifiedBuildProperties));
        params.getDeletedBuildProperties().addAll(Arrays.asList(deletedBuildProperties));
        params.setAllowDuplicateRequests(allowDuplicates);
        params.setPersonalBuild(fIsPersonalBuild);
        if (fHandlingEngine != null)
            params.getPotentialHandlers().add(fHandlingEngine);

        IBuildRequest buildRequest = ClientFactory.getTeamBuildRequestClient(repository).requestBuild(params, monitor);

        return buildRequest;
    }

    /**
     * The shell title depends on whether this is a rebuild.
     */
    @Override
    protected void configureShell(Shell newShell) {
        super.configureShell(newShell);
        if (fIsRebuild) {
            newShell.setText(BuildUIDialogMessages.RequestBuildDialog_DIALOG_TITLE_REQUEST_REBUILD);
        } else {
            newShell.setText(BuildUIDialogMessages.RequestBuildDialog_DIALOG_TITLE_REQUEST_BUILD);
        }
    }

    /**
     * OK is disabled until revalidate finds every section valid, and Cancel is made the default
     * button so Enter does not submit.
     */
    @Override
    public void create() {
        super.create();
        Button okButton = getButton(Dialog.OK);
        okButton.setText(BuildUIDialogMessages.REQUEST_BUILD_SUBMIT);
        // Disable by default
        okButton.setEnabled(false);
        Button cancelButton = getButton(Dialog.CANCEL);
        getShell().setDefaultButton(cancelButton);
        cancelButton.setFocus();
    }

    /**
     * Every section's validate2 is called, even after one has failed; with no sections the OK
     * button is enabled.
     */
    private void revalidate() {
        boolean valid = true;
        for (RequestBuildSection section : fSections) {
            if (!section.validate2())
                valid = false;
        }
        Button okButton = getButton(Dialog.OK);
        okButton.setEnabled(valid);
    }

    /**
     * Has to be called before the dialog area is created, because createSections hands this site
     * to each PropertiesSection only once.
     */
    public void setWorkbenchPartSite(IWorkbenchPartSite partSite) {
        this.fPartSite = partSite;
    }
}
