/*
 * Builds and drives the SCM part of a request-build dialog: a build engine picker and, when the
 * build definition has the Jazz SCM configuration element, a personal build checkbox with a
 * repository workspace chooser and a load rule chooser. initialize fetches the starting workspace
 * and load rules, either from the build request being rebuilt or from a workspace UUID kept in the
 * plugin preference store, and createSectionContent shows them in read-only text fields. Choosing
 * a workspace or load rules schedules TeamBuildJobs that look for pending local changes, private
 * components and non-XML load rules off the UI thread. Those jobs store booleans through
 * synchronized accessors and post a revalidate back to the display thread, where validate2 turns
 * each flag into an error or warning. applyProperties writes the chosen workspace UUID and load
 * rule setting into the build definition being requested.
 */
package com.ibm.team.build.internal.ui.dialogs;

import com.ibm.team.build.client.ClientFactory;
import com.ibm.team.build.common.BuildItemFactory;
import com.ibm.team.build.common.model.IBuildConfigurationElement;
import com.ibm.team.build.common.model.IBuildDefinition;
import com.ibm.team.build.common.model.IBuildDefinitionInstance;
import com.ibm.team.build.common.model.IBuildEngine;
import com.ibm.team.build.common.model.IBuildEngineHandle;
import com.ibm.team.build.common.model.IBuildProperty;
import com.ibm.team.build.common.model.IBuildRequest;
import com.ibm.team.build.common.model.IBuildResult;
import com.ibm.team.build.common.model.query.IBaseBuildEngineQueryModel;
import com.ibm.team.build.internal.client.iterator.ItemQueryIterator;
import com.ibm.team.build.internal.common.helper.ItemHandleAwareHashMap;
import com.ibm.team.build.internal.scm.ComponentLoadRules;
import com.ibm.team.build.internal.ui.BuildUIPlugin;
import com.ibm.team.build.internal.ui.editors.builddefinition.BuildDefinitionEditorMessages;
import com.ibm.team.build.internal.ui.jobs.TeamBuildJob;
import com.ibm.team.build.ui.dialogs.requestbuild.IRequestBuildSectionFactory;
import com.ibm.team.build.ui.dialogs.requestbuild.RequestBuildSection;
import com.ibm.team.build.ui.dialogs.requestbuild.RequestBuildSectionSite;
import com.ibm.team.filesystem.client.FileSystemCore;
import com.ibm.team.filesystem.client.FileSystemException;
import com.ibm.team.filesystem.client.ILocalChange;
import com.ibm.team.filesystem.client.ILocalChangeManager;
import com.ibm.team.filesystem.client.ISandbox;
import com.ibm.team.filesystem.client.ISharingManager;
import com.ibm.team.filesystem.common.IFileItemHandle;
import com.ibm.team.filesystem.ui.FileSelectionDialog;
import com.ibm.team.filesystem.ui.WORKSPACES_OR_STREAMS;
import com.ibm.team.filesystem.ui.WorkspaceAndStreamSelectionDialog;
import com.ibm.team.filesystem.ui.WorkspaceAndStreamSelectionDialogOptions;
import com.ibm.team.filesystem.ui.wrapper.AbstractPlaceWrapper;
import com.ibm.team.internal.filesystem.ui.picker.RepositoryFilesPickerOutput;
import com.ibm.team.process.common.IProcessArea;
import com.ibm.team.process.common.IProcessAreaHandle;
import com.ibm.team.process.common.IProjectArea;
import com.ibm.team.process.common.IProjectAreaHandle;
import com.ibm.team.process.common.ITeamArea;
import com.ibm.team.process.common.ITeamAreaHandle;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.common.query.IItemQuery;
import com.ibm.team.repository.common.service.IQueryService;
import com.ibm.team.scm.client.IWorkspaceConnection;
import com.ibm.team.scm.client.IWorkspaceManager;
import com.ibm.team.scm.client.SCMPlatform;
import com.ibm.team.scm.client.internal.IConfigurationDescriptor;
import com.ibm.team.scm.common.IComponentHandle;
import com.ibm.team.scm.common.IVersionable;
import com.ibm.team.scm.common.IWorkspace;
import com.ibm.team.scm.common.IWorkspaceHandle;
import com.ibm.team.scm.common.dto.IPrivateScope;
import com.ibm.team.scm.common.dto.IReadScope;
import com.ibm.team.scm.common.internal.util.SiloedItemId;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.SubMonitor;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.forms.widgets.Section;

/**
 * Values written by background jobs are private and reached only through synchronized getters and
 * setters, so job threads and the UI thread read them under the same lock.
 */
public class ScmOptionsSection extends RequestBuildSection {

    /**
     * Preference key prefix; the full key appends the build definition id, so each definition
     * remembers its own last chosen workspace UUID, written by the workspace browse listener and
     * read back by getPersistedWorkspace.
     */
    public static final String PREFERENCE_WORKSPACE_PREFIX = "personalBuildWorkspace"; //$NON-NLS-1$

    /**
    * Factory class that creates the ScmOptionsSection.
    */
    public static class Factory implements IRequestBuildSectionFactory {
        /**
         * Returns a new section on every call, each bound to the given site.
         */
        public RequestBuildSection createRequestBuildSection(RequestBuildSectionSite site) {
            return new ScmOptionsSection(site);
        }
    }

    /**
     * Root of this section's widgets; kept so that a repeated createSectionContent can dispose the
     * old tree before building a new one.
     */
    private Composite fBuildOptionsComposite;
    protected Button fPersonalBuildButton;
    protected Text fPersonalBuildWorkspaceText;
    protected Button fBrowseWorkspaceButton;
    protected Text fComponentLoadRulesText;
    protected Button fBrowseComponentLoadRulesButton;
    /**
     * Chosen repository workspace, written by initialize, the browse listener and
     * handlePropertyChanged and read from background jobs, so it is only touched through its
     * synchronized accessors.
     */
    private IWorkspace fPersonalBuildWorkspace;
    /**
     * Current load rule selection; null when neither the definition nor the request carries a load
     * rule property and nothing has been picked yet.
     */
    private ComponentLoadRules fComponentLoadRules;
    private Button fBrowseEngineButton;
    private Text fEngineText;
    /**
     * Result flags of the background checks; validate2 reads them through the synchronized getters
     * to add or remove the matching messages.
     */
    private boolean fUncheckedInChangesInWorkspace;
    private Composite fPersonalBuildCheckBoxComposite;
    private boolean fPersonalBuildWorkspaceHasPrivateComponents;
    /**
     * Starts false, so no load rule error is shown until a verify job has actually found non-XML
     * content.
     */
    private boolean fErrorLoadRulesNotInXMLFormat = false;

    public ScmOptionsSection(RequestBuildSectionSite site) {
        super(site);
    }

    @Override
    protected String getSectionName() {
        // A rebuild with a known result puts that result's label into the title; a rebuild without
        // a result falls back to the plain options label.
        if (getSite().isRebuild() && getSite().getBuildResult() != null) {
            return NLS.bind(BuildUIDialogMessages.RequestBuildDialog_REBUILD_OPTIONS_LABEL,
                    getSite().getBuildResult().getLabel());
        }
        return BuildUIDialogMessages.RequestBuildDialog_BUILD_OPTIONS_LABEL;
    }

    @Override
    protected void createSectionContent(Section section) {
        // Disposing the previous composite lets this method run again without leaving a second set
        // of widgets inside the section.
        if (fBuildOptionsComposite != null && !fBuildOptionsComposite.isDisposed()) {
            fBuildOptionsComposite.dispose();
        }
        fBuildOptionsComposite = new Composite(section, SWT.NONE);
        fBuildOptionsComposite.setLayoutData(new GridData());
        // Three columns: a label, a text field that grabs spare width, and a browse button; every
        // row below fills them in that order.
        GridLayout layout = new GridLayout(3, false);
        layout.marginLeft = 10;
        fBuildOptionsComposite.setLayout(layout);
        section.setClient(fBuildOptionsComposite);

        Label engineLabel = new Label(fBuildOptionsComposite, SWT.NONE);
        engineLabel.setText(BuildUIDialogMessages.RequestBuildDialog_BUILD_ENGINE_LABEL);
        fEngineText = new Text(fBuildOptionsComposite, SWT.READ_ONLY | SWT.BORDER | SWT.SINGLE);
        GridDataFactory.fillDefaults().grab(true, false).applyTo(fEngineText);
        // Starts with no chosen engine, which shows the any-supporting-engine text and sets the
        // handlingEngine site property to null.
        setPotentialHandler(null);

        fBrowseEngineButton = new Button(fBuildOptionsComposite, SWT.PUSH);
        fBrowseEngineButton.setText(BuildUIDialogMessages.RequestBuildDialog_BUILD_ENGINE_BROWSE);
        fBrowseEngineButton.addSelectionListener(getBrowseEngineButtonListener());

        // Display personal build, load rules, and workspace options if SCM is configured
        if (hasScmConfiguration()) {
            Label label;
            // The checkbox and its info icon sit in their own two-column composite spanning all
            // three outer columns, so the icon stays beside the box instead of landing in the text
            // column.
            fPersonalBuildCheckBoxComposite = new Composite(fBuildOptionsComposite, SWT.NONE);
            layout = new GridLayout(2, false);
            layout.horizontalSpacing = 0;
            layout.marginWidth = 0;
            fPersonalBuildCheckBoxComposite.setLayout(layout);
            GridData gridData = new GridData();
            gridData.horizontalSpan = 3;
            fPersonalBuildCheckBoxComposite.setLayoutData(gridData);
            fPersonalBuildButton = new Button(fPersonalBuildCheckBoxComposite, SWT.CHECK);
            fPersonalBuildButton.setText(BuildUIDialogMessages.RequestBuildDialog_PERSONAL_BUILD_BUTTON);
            GridDataFactory.swtDefaults().applyTo(fPersonalBuildButton);
            fPersonalBuildButton.addSelectionListener(getPersonalBuildButtonListener());
            // Read once from the site; the enablement of every control below and the initial
            // background checks all depend on it.
            final boolean isPersonalBuild = getSite().isPersonalBuild();
            fPersonalBuildButton.setSelection(isPersonalBuild);
            label = new Label(fPersonalBuildCheckBoxComposite, SWT.NONE);
            label.setImage(BuildUIPlugin.getImage("icons/obj16/info.gif")); //$NON-NLS-1$
            label.setToolTipText(BuildUIDialogMessages.RequestBuildDialog_PERSONAL_BUILD_DESCRIPTION);
            GridDataFactory.swtDefaults().applyTo(label);

            label = new Label(fBuildOptionsComposite, SWT.NONE);
            label.setText(BuildUIDialogMessages.RequestBuildDialog_REPOSITORY_WORKSPACE);
            GridDataFactory.swtDefaults().applyTo(label);
            fPersonalBuildWorkspaceText = new Text(fBuildOptionsComposite,
                    SWT.READ_ONLY | SWT.BORDER);
            GridDataFactory.fillDefaults().grab(true, false).indent(10, 0).applyTo(fPersonalBuildWorkspaceText);
            fPersonalBuildWorkspaceText.setEnabled(isPersonalBuild);
            // May be null when initialize found no saved or requested workspace; the text field
            // then stays empty.
            final IWorkspace personalBuildWorkspace = getPersonalBuildWorkspace();
            if (personalBuildWorkspace != null) {
                fPersonalBuildWorkspaceText.setText(personalBuildWorkspace.getName());
            }
            fBrowseWorkspaceButton = new Button(fBuildOptionsComposite, SWT.PUSH);
            fBrowseWorkspaceButton.setText(BuildUIDialogMessages.RequestBuildDialog_BROWSE_WORKSPACE);
            fBrowseWorkspaceButton.addSelectionListener(getBrowseWorkspaceButtonListener());
            fBrowseWorkspaceButton.setEnabled(isPersonalBuild);

            // For an already-personal build the workspace is checked at once; otherwise both flags
            // are cleared so no stale warnings reach validate2.
            if (isPersonalBuild) {
                createJobToCheckWorkspace(fPersonalBuildButton.getDisplay());
            } else {
                setUncheckedInChangesExist(false);
                setPersonalBuildWorkspaceHasPrivateComponents(false);
            }

            // The load rule row appears when no load policy is set or when the policy is
            // useLoadRules; any other non-blank policy leaves these widgets unbuilt, which later
            // code guards against with null checks.
            if (!hasLoadPolicy() || isLoadPolicySetToUseLoadRules()) {
                label = new Label(fBuildOptionsComposite, SWT.NONE);
                // The label differs by policy: a single load rule file under useLoadRules,
                // per-component load rules otherwise.
                label.setText(isLoadPolicySetToUseLoadRules() ? BuildDefinitionEditorMessages.JazzScmConfigurationEditor_LOAD_RULE_FILE_LABEL
                        : BuildUIDialogMessages.RequestBuildDialog_COMPONENT_LOAD_RULES);
                GridDataFactory.swtDefaults().applyTo(label);

                fComponentLoadRulesText = new Text(fBuildOptionsComposite, SWT.READ_ONLY | SWT.BORDER);
                GridDataFactory.fillDefaults().grab(true, false).indent(10, 0).applyTo(fComponentLoadRulesText);
                fComponentLoadRulesText.setEnabled(isPersonalBuild);

                // Existing rules always fill the text, but verification runs only when the build
                // is personal and the policy asks for a load rule file.
                if (getComponentLoadRules() != null) {
                    updateComponentLoadRules(getComponentLoadRules());
                    if (isPersonalBuild && isLoadPolicySetToUseLoadRules()) {
                        createJobToVerifyLoadRules(fPersonalBuildButton.getDisplay());
                    } else {
                        setErrorLoadRulesNotInXMLFormat(false);
                    }
                }
                fBrowseComponentLoadRulesButton = new Button(fBuildOptionsComposite, SWT.PUSH);
                fBrowseComponentLoadRulesButton.setText(BuildUIDialogMessages.RequestBuildDialog_BROWSE_COMPONENT_LOAD_RULES);
                fBrowseComponentLoadRulesButton.addSelectionListener(getBrowseComponentLoadRulesButtonListener());
                // Browsing needs a workspace to pick files from, so the button stays disabled
                // until one is set.
                fBrowseComponentLoadRulesButton.setEnabled(isPersonalBuild && personalBuildWorkspace != null);
            }
            // Expands the section so the options of a personal build are visible straight away.
            if (isPersonalBuild) {
                getSection().setExpanded(true);
            }
        }
    }

    protected boolean hasScmConfiguration() {
        // The presence of the Jazz SCM configuration element is the only test; personal build and
        // load rule controls are built and applied only when it exists.
        return (getSite().getBuildDefinition().getConfigurationElement("com.ibm.team.build.jazzscm") != null); //$NON-NLS-1$
    }

    protected boolean hasLoadPolicy() {
    	// Null or whitespace-only values count as no policy; for example "  " trims to length zero
    	// and returns false.
    	String loadPolicy = getSite().getBuildDefinition().getPropertyValue("team.scm.loadPolicy", ""); //$NON-NLS-1$ //$NON-NLS-2$
    	if ( loadPolicy == null || loadPolicy.trim().length() == 0 ) {
    		return false;
    	}
    	return true;
	}
    
    protected boolean isLoadPolicySetToUseLoadRules() {
    	String loadPolicy = getSite().getBuildDefinition().getPropertyValue("team.scm.loadPolicy", ""); //$NON-NLS-1$ //$NON-NLS-2$
    	// Compared after trimming, so " useLoadRules " matches, while a differently cased value
    	// does not.
    	if ( loadPolicy == null || ! "useLoadRules".equals(loadPolicy.trim()) ) { //$NON-NLS-1$
    		return false;
    	}
    	return true;
	}
    
    protected SelectionListener getPersonalBuildButtonListener() {
        return new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                // The checkbox state is read fresh on each click; the site learns of it only at
                // the end of this handler.
                final boolean isPersonalBuild = fPersonalBuildButton.getSelection();
                final IWorkspace personalBuildWorkspace = getPersonalBuildWorkspace();

                // Turning personal build on re-runs the workspace checks; turning it off clears
                // both flags immediately.
                if (isPersonalBuild) {
                    createJobToCheckWorkspace(fPersonalBuildButton.getDisplay());
                } else {
                    setUncheckedInChangesExist(false);
                    setPersonalBuildWorkspaceHasPrivateComponents(false);
                }
                fPersonalBuildWorkspaceText.setEnabled(isPersonalBuild);
                fBrowseWorkspaceButton.setEnabled(isPersonalBuild);

                // Same policy rule as in createSectionContent; the null checks cover the case
                // where the load rule widgets were never created.
                if (!hasLoadPolicy() || isLoadPolicySetToUseLoadRules()) {
                	if (fComponentLoadRulesText != null) {
                		fComponentLoadRulesText.setEnabled(isPersonalBuild && personalBuildWorkspace != null);
                	}
                	
                	if (fBrowseComponentLoadRulesButton != null) {
                		fBrowseComponentLoadRulesButton.setEnabled(isPersonalBuild && personalBuildWorkspace != null);
                	}

                // Clearing the error when verification does not apply keeps validate2 from
                // reporting a non-XML error left from an earlier check.
                if (isPersonalBuild && isLoadPolicySetToUseLoadRules()) {
                    createJobToVerifyLoadRules(fPersonalBuildButton.getDisplay());
                } else {
                    setErrorLoadRulesNotInXMLFormat(false);
                }
                }
                // Publishes the new choice to the site under the personalBuild property.
                getSite().setProperty("personalBuild", isPersonalBuild); //$NON-NLS-1$
            }
        };
    }

    protected SelectionListener getBrowseEngineButtonListener() {
        return new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                // The button is disabled for the duration of the engine fetch and is re-enabled on
                // the UI thread once the engines have arrived, so a second click cannot start an
                // overlapping fetch.
                final Button button = (Button) e.getSource();
                button.setEnabled(false);
                final ITeamRepository teamRepository = getSite().getTeamRepository();
                final IProcessAreaHandle processAreaHandle = getSite().getBuildDefinition().getProcessArea();
                openBuildEngineChooserDialog(fBrowseEngineButton.getShell(), teamRepository, processAreaHandle, button);
            }
        };
    }

    protected SelectionListener getBrowseWorkspaceButtonListener() {
        return new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                final ITeamRepository teamRepository = getSite().getTeamRepository();
                final IWorkspace workspace = openWorkspaceChooserDialog(fBrowseWorkspaceButton.getShell(),
                        teamRepository);
                // A null result clears the three flags while the previously chosen workspace stays
                // set.
                if (workspace != null) {
                    setPersonalBuildWorkspace(workspace);
                    fPersonalBuildWorkspaceText.setText(workspace.getName());
                    // Every newly chosen workspace restarts the change and private component
                    // checks and, under useLoadRules, load rule verification against that
                    // workspace.
                    createJobToCheckWorkspace(fPersonalBuildButton.getDisplay());
                    if (fBrowseComponentLoadRulesButton != null) {
	                    fBrowseComponentLoadRulesButton.setEnabled(true);
                    }
                    if (isLoadPolicySetToUseLoadRules()) {
                    	createJobToVerifyLoadRules(fPersonalBuildButton.getDisplay());
                    }
                    // Revalidates now for the missing-workspace error; the jobs revalidate again
                    // when they finish.
                    getSite().revalidate();

                    // Remembers the choice per build definition so getPersistedWorkspace can
                    // restore it the next time this dialog opens for that definition.
                    BuildUIPlugin.getDefault().getPreferenceStore().setValue(
                            PREFERENCE_WORKSPACE_PREFIX
                                    + getSite().getBuildDefinition().getId(), workspace.getItemId().getUuidValue());
                    BuildUIPlugin.getDefault().savePluginPreferences();
                } else {
                    setUncheckedInChangesExist(false);
                    setPersonalBuildWorkspaceHasPrivateComponents(false);
                    setErrorLoadRulesNotInXMLFormat(false);
                }
            }
        };
    }

    protected void createJobToCheckWorkspace(final Display display) {
        String jobNameCheckWorkspace = BuildUIDialogMessages.ScmOptionsSection_CHECK_PERSONAL_BUILD_WORKSPACE_JOB_NAME;
        // runProtected runs on a job thread, so it touches no widgets and reports back only
        // through handleWorkspaceCheckDone.
        TeamBuildJob jobCheckWorkspace = new TeamBuildJob(jobNameCheckWorkspace, false, getSite().getTeamRepository()) {
            @Override
            protected IStatus runProtected(IProgressMonitor monitor) throws Exception {
                checkPersonalBuildWorkspace(display, monitor);
                return Status.OK_STATUS;
            }
        };

        // check if the personal build workspace has unchecked-in changes and/or private components
        jobCheckWorkspace.schedule();
    }

    protected void checkPersonalBuildWorkspace(Display display, IProgressMonitor monitor) {
        // Progress is split evenly: 50 units for the local change scan and 50 for the read scope
        // lookup.
        SubMonitor subMonitor = SubMonitor.convert(monitor, 100);
        setUncheckedInChangesExist(hasUncheckedInChangesInWorkspace(subMonitor.newChild(50)));
        setPersonalBuildWorkspaceHasPrivateComponents(hasPrivateComponents(subMonitor.newChild(50)));
        // Called after both flags are stored, so the revalidate it posts sees both results.
        handleWorkspaceCheckDone(display);
    }

    protected boolean hasPrivateComponents(IProgressMonitor monitor) {
        SubMonitor subMonitor = SubMonitor.convert(monitor, 100);
        boolean privateComponents = false;

        IWorkspace workspace = getPersonalBuildWorkspace();
        // Only a workspace whose origin is an ITeamRepository can be queried; in every other case,
        // including no workspace, the result is false.
        if (workspace != null && workspace.getOrigin() instanceof ITeamRepository) {
            ITeamRepository repo = (ITeamRepository) workspace.getOrigin();
            final IWorkspaceManager workspaceManager = SCMPlatform.getWorkspaceManager(repo);
            try {
                IWorkspaceConnection workspaceConnection = workspaceManager.getWorkspaceConnection(workspace,
                        subMonitor.newChild(10));
                // Read scopes are fetched for all components in one call; the first IPrivateScope
                // found ends the scan with true.
                List<IReadScope> readScopes = workspaceManager.findReadScopeForComponents(
                        workspaceConnection.getComponents(), subMonitor.newChild(90));
                for (IReadScope readScope : readScopes) {
                    if (readScope instanceof IPrivateScope) {
                        privateComponents = true;
                        break;
                    }
                }
            } catch (TeamRepositoryException exception) {
                // A repository failure is logged and reported as no private components, so
                // validate2 shows no warning for it.
                BuildUIPlugin.log(exception);
            }
        }

        return privateComponents;
    }

    protected boolean hasUncheckedInChangesInWorkspace(IProgressMonitor monitor) {
        boolean uncheckedInChangesExist = false;

        IWorkspace personalBuildWorkspace = getPersonalBuildWorkspace();
        // With no workspace chosen there is nothing to compare against, so the answer is false.
        if (personalBuildWorkspace != null) {
            ILocalChangeManager lcm = FileSystemCore.getSharingManager().getLocalChangeManager();
            //1. get the loaded configs
            ISharingManager sm = FileSystemCore.getSharingManager();
            Collection<ISandbox> sandboxes = sm.getRegisteredSandboxes();

            // One progress unit per registered sandbox.
            SubMonitor subMonitor = SubMonitor.convert(monitor, sandboxes.size());

            for (ISandbox sandbox : sandboxes) {
                Collection<? extends IConfigurationDescriptor> loadedComponents = null;
                try {
                    // A sandbox whose loaded configurations cannot be read is logged and skipped,
                    // not treated as having changes.
                    loadedComponents = sandbox.allLoadedConfigurations(subMonitor.newChild(1));
                } catch (FileSystemException exception) {
                    BuildUIPlugin.log(exception);
                }
                if (loadedComponents == null)
                    continue;

                // Only configurations loaded from a workspace are considered; those loaded from a
                // stream are passed over.
                for (IConfigurationDescriptor loaded : loadedComponents) {
                    //2. make sure it's a workspace config, not a stream config
                    if (loaded.getConnectionHandle() instanceof IWorkspaceHandle) {
                        //3. look for pending changes of the personal build workspace

                        IComponentHandle component = loaded.getComponentHandle();
                        // Pending changes are looked up for the chosen workspace and this loaded
                        // component in this sandbox; any non-empty array ends the inner loop with
                        // true.
                        ILocalChange[] localChanges = lcm.getPendingChanges(personalBuildWorkspace, component, sandbox);
                        if (localChanges.length > 0) {
                            uncheckedInChangesExist = true;
                            break;
                        }
                    }
                }

                // Leaves the sandbox loop too once the inner loop has found a change.
                if (uncheckedInChangesExist)
                    break;
            }
        }

        return uncheckedInChangesExist;
    }

    protected void handleWorkspaceCheckDone(final Display display) {
        // Runs later on the display thread because revalidate updates widgets; the disposal check
        // covers a dialog closed while the job was still running.
        display.asyncExec(new Runnable() {
            @Override
            public void run() {
                if (!fPersonalBuildButton.isDisposed()) {
                    getSite().revalidate();
                }
            }
        });
    }

    protected SelectionListener getBrowseComponentLoadRulesButtonListener() {
        return new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                // Get the load rule file from each component in the
                // repository workspace the user selects
                final ITeamRepository teamRepository = getSite().getTeamRepository();

                // A null map leaves the current rules untouched and only clears the XML error;
                // under useLoadRules the chooser returns an empty map instead, which replaces the
                // rules with an empty set and clears the text.
                Map<IComponentHandle, IFileItemHandle> componentLoadRuleFiles = openComponentLoadRulesChooserDialog(
                        fBrowseComponentLoadRulesButton.getShell(), teamRepository, getPersonalBuildWorkspace());
                if (componentLoadRuleFiles != null) {
                    // set the component load rules
                    setComponentLoadRules(new ComponentLoadRules(componentLoadRuleFiles));
                    updateComponentLoadRules(getComponentLoadRules());
                    if (isLoadPolicySetToUseLoadRules()) {
                    	createJobToVerifyLoadRules(fPersonalBuildButton.getDisplay());
                    }
                } else {
                	setErrorLoadRulesNotInXMLFormat(false);
                }
            }
        };
    }

    protected void updateComponentLoadRules(ComponentLoadRules rules) {
        // Does nothing when the load rule row was not built because a non-load-rule policy is set.
        if (fComponentLoadRulesText == null)
            return;

        // Counts the load rule files of the current rules: 0 clears the text, 1 uses the singular
        // message, and 3 binds the number 3 into the plural message.
        int numLoadRules = getComponentLoadRules().getLoadRuleFiles().values().size();
        if (numLoadRules == 0) {
            fComponentLoadRulesText.setText(""); //$NON-NLS-1$
        } else {
            fComponentLoadRulesText.setEnabled(true);
            String messageId = numLoadRules > 1 ? BuildDefinitionEditorMessages.JazzScmConfigurationEditor_NUMBER_OF_LOADRULE_FILES_TEXT_MULTI
                    : BuildDefinitionEditorMessages.JazzScmConfigurationEditor_NUMBER_OF_LOADRULE_FILES_TEXT;
            fComponentLoadRulesText.setText(NLS.bind(messageId, numLoadRules));
        }
    }

    @Override
    public boolean validate2() {
        // Only two conditions make the section invalid: no workspace for a personal build, and
        // load rules found not to be XML; every other check only adds or removes a warning.
        boolean isValid = true;

        // check that the workspace is suitable
        boolean isEmptyBuildWorkspace = false;
        boolean isBuildWorkspaceSteam = false;
        boolean isBuildWorkspacePrivate = false;
        // The workspace checks apply only to a personal build with SCM configured; in every other
        // case all three local flags stay false and their messages are removed.
        if (hasScmConfiguration() && getSite().isPersonalBuild()) {
            IWorkspace buildWorkspace = getPersonalBuildWorkspace();
            if (buildWorkspace == null) {
                isValid = false;
                isEmptyBuildWorkspace = true;
            } else if (buildWorkspace.isStream()) {
                // The branches are exclusive, so a stream gets the stream warning and is then not
                // tested for a private read scope.
                isBuildWorkspaceSteam = true;
            }
            // Personal build workspace must be a repository workspace, not a private one
            else if (buildWorkspace.getReadScope() instanceof IPrivateScope) {
                isBuildWorkspacePrivate = true;
            }
        }
        // Each message is added or removed on every call, so a condition that has cleared since
        // the last validation also drops its message.
        if (isEmptyBuildWorkspace) {
            getSite().addErrorMessage(
                    BuildUIDialogMessages.ScmOptionsSection_ERROR_MESSAGE_NO_BUILD_WORKSPACE,
                    BuildUIDialogMessages.ScmOptionsSection_ERROR_MESSAGE_NO_BUILD_WORKSPACE);
        } else {
            getSite().removeErrorMessage(BuildUIDialogMessages.ScmOptionsSection_ERROR_MESSAGE_NO_BUILD_WORKSPACE);
        }
        if (isBuildWorkspaceSteam) {
            getSite().addWarningMessage(
                    BuildUIDialogMessages.ScmOptionsSection_WARNING_MESSAGE_BUILD_WORKSPACE_IS_STREAM,
                    BuildUIDialogMessages.ScmOptionsSection_WARNING_MESSAGE_BUILD_WORKSPACE_IS_STREAM);
        } else {
            getSite().removeWarningMessage(
                    BuildUIDialogMessages.ScmOptionsSection_WARNING_MESSAGE_BUILD_WORKSPACE_IS_STREAM);
        }
        if (isBuildWorkspacePrivate) {
            getSite().addWarningMessage(
                    BuildUIDialogMessages.ScmOptionsSection_WARNING_MESSAGE_PRIVATE_BUILD_WORKSPACE,
                    BuildUIDialogMessages.ScmOptionsSection_WARNING_MESSAGE_PRIVATE_BUILD_WORKSPACE);
        } else {
            getSite()
            .removeWarningMessage(
                    BuildUIDialogMessages.ScmOptionsSection_WARNING_MESSAGE_PRIVATE_BUILD_WORKSPACE);
        }

        // warn the users about the possible unchecked-in changes that may be used in the generated builds
        if (getUncheckedInChangesExist()) {
            // This flag comes from the background workspace check, so the warning can first appear
            // on the revalidate posted after that job finishes.
            getSite().addWarningMessage(
                    BuildUIDialogMessages.ScmOptionsSection_WARNING_MESSAGE_UNCHECKED_IN_CHANGES_EXIST_IN_BUILD_WORKSPACE,
                    BuildUIDialogMessages.ScmOptionsSection_WARNING_MESSAGE_UNCHECKED_IN_CHANGES_EXIST_IN_BUILD_WORKSPACE);
        } else {
            getSite().removeWarningMessage(
                    BuildUIDialogMessages.ScmOptionsSection_WARNING_MESSAGE_UNCHECKED_IN_CHANGES_EXIST_IN_BUILD_WORKSPACE);
        }

        // warn the users that they have private components in the personal build workspace
        // these components will not be part of the build 
        if (getPersonalBuildWorkspaceHasPrivateComponents()) {
            getSite()
            .addWarningMessage(
                    BuildUIDialogMessages.ScmOptionsSection_PRIVATE_COMPONENTS_IN_PERSONAL_WORKSPACE,
                    BuildUIDialogMessages.ScmOptionsSection_PRIVATE_COMPONENTS_IN_PERSONAL_WORKSPACE);
        } else {
            getSite()
            .removeWarningMessage(
                    BuildUIDialogMessages.ScmOptionsSection_PRIVATE_COMPONENTS_IN_PERSONAL_WORKSPACE);
        }

        // error message:  Load rule file must be in the XML format.
        if (getErrorLoadRulesNotInXMLFormat() && getSite().isPersonalBuild()) {
            // The non-XML flag only counts while the build is still personal, so unchecking the
            // box removes the error even if the flag is still set.
            getSite().addErrorMessage(
                    BuildDefinitionEditorMessages.JazzScmConfigurationEditor_ERROR_LOAD_RULES_NOT_XML,
                    BuildDefinitionEditorMessages.JazzScmConfigurationEditor_ERROR_LOAD_RULES_NOT_XML);
            isValid = false;
        } else {
            getSite().removeErrorMessage(
                    BuildDefinitionEditorMessages.JazzScmConfigurationEditor_ERROR_LOAD_RULES_NOT_XML);
        }

        return isValid;
    }

    @Override
    public void initialize(IProgressMonitor monitor) {
        // A rebuild takes the workspace and load rules from the original build request; otherwise
        // the workspace comes from the UUID saved in preferences and the load rules from the build
        // definition.
        if (getSite().isRebuild()) {
            setPersonalBuildWorkspace(getWorkspace(getSite().getBuildRequest(), monitor));
            setComponentLoadRules(getComponentLoadRules(getSite().getBuildRequest()));
        } else {
            setPersonalBuildWorkspace(getPersistedWorkspace(getSite().getBuildDefinition(), monitor));
            setComponentLoadRules(getComponentLoadRules(getSite().getBuildDefinition()));
        }
    }

    private ComponentLoadRules getComponentLoadRules(IBuildRequest buildRequest) {
        ComponentLoadRules componentLoadRules = null;
        // Reads the load rule property as recorded on the request's definition instance; no such
        // property leaves the rules null.
        IBuildDefinitionInstance instance = buildRequest.getBuildDefinitionInstance();
        IBuildProperty property = instance.getProperty("team.scm.componentLoadRules"); //$NON-NLS-1$
        if (property != null) {
            componentLoadRules = new ComponentLoadRules(property.getValue());
        }
        return componentLoadRules;
    }

    private ComponentLoadRules getComponentLoadRules(IBuildDefinition buildDefinition) {
        ComponentLoadRules componentLoadRules = null;
        // A definition without the Jazz SCM element yields null even if a load rule property
        // exists on it.
        IBuildConfigurationElement element = buildDefinition
        .getConfigurationElement("com.ibm.team.build.jazzscm"); //$NON-NLS-1$
        if (element != null) {
            IBuildProperty property = buildDefinition
            .getProperty("team.scm.componentLoadRules"); //$NON-NLS-1$
            if (property != null) {
                componentLoadRules = new ComponentLoadRules(property.getValue());
            }
        }
        return componentLoadRules;
    }

    protected Map<IComponentHandle, IFileItemHandle> openComponentLoadRulesChooserDialog(Shell shell,
            ITeamRepository teamRepository, IWorkspace workspace) {
        Map<IComponentHandle, IFileItemHandle> initialSelection;
        // The current rules, or an empty map when there are none, become the chooser's initial
        // selection.
        if (getComponentLoadRules() != null) {
            initialSelection = getComponentLoadRules().getLoadRuleFiles();
        } else {
            initialSelection = Collections.emptyMap();
        }
        
        Map<IComponentHandle, IFileItemHandle> componentLoadRuleFiles = null;
        // Under useLoadRules a single file is picked anywhere in the workspace; otherwise one file
        // may be picked per component.
        if ( isLoadPolicySetToUseLoadRules() ) {
	        RepositoryFilesPickerOutput pickerOutput = FileSelectionDialog
	                .pickFile(
	                        shell,
	                        teamRepository,
	                        workspace,
	    	                BuildDefinitionEditorMessages.JazzScmConfigurationEditor_PICK_LOAD_RULE_FILE_DIALOG_DESCRIPTION,
	                        initialSelection,
	                        false);
	
	        //Map required by component contract
 	                componentLoadRuleFiles = new HashMap<IComponentHandle, IFileItemHandle>(1);
            // Only the first picked item is used and only when it is a file; no picker output, no
            // selection or a non-file item leave the map empty, never null, on this branch.
            if ( pickerOutput != null && pickerOutput.getItemIds() != null && pickerOutput.getItemIds().size()>0 ) {
            	@SuppressWarnings("unchecked")
				SiloedItemId<IVersionable> siloedItem = (SiloedItemId<IVersionable>) pickerOutput.getItemIds().iterator().next();
            	if ( siloedItem.toHandle() instanceof IFileItemHandle ) {
            		// The file is keyed by the component it lives in, matching the
            		// component-to-file shape ComponentLoadRules is built from.
            		componentLoadRuleFiles.put( siloedItem.getComponentHandle(), (IFileItemHandle)siloedItem.toHandle() );
            	}
            }
        } else {
        	componentLoadRuleFiles = FileSelectionDialog.pickFilePerComponent(
                shell, teamRepository, workspace,
                BuildUIDialogMessages.RequestBuildDialog_LOAD_RULES_DIALOG_MESSAGE,
                initialSelection);
        }

        return componentLoadRuleFiles;
    }

    protected IWorkspace openWorkspaceChooserDialog(Shell shell, ITeamRepository teamRepository) {
        // Asks for a single repository workspace, with the repository forced to the given one; the
        // target, components, owner name and ignore list are all left null.
        WorkspaceAndStreamSelectionDialogOptions options
                = new WorkspaceAndStreamSelectionDialogOptions()
                        .setTarget(null)
                        .setAllowMultiSelect(false)
                        .setComponents(null)
                        .setShowWorkspaces(WORKSPACES_OR_STREAMS.WORKSPACES)
                        .setShowWorkspacesRadio(true)
                        .setExactOwnerName(null)
                        .setToIgnore(null)
                        .setForceRepo(true);

        AbstractPlaceWrapper wrapper = WorkspaceAndStreamSelectionDialog
                .getWorkspaceOrStream(shell, teamRepository, options);
        // A null wrapper yields null, which the browse listener handles by clearing its flags.
        if (wrapper != null) {
            return wrapper.getWorkspace();
        } else {
            return null;
        }
    }

    protected void openBuildEngineChooserDialog(final Shell shell, final ITeamRepository teamRepository,
            final IProcessAreaHandle processAreaHandle, final Button button) {
        // The display is captured here so the job can post the chooser dialog back to it.
        final Display display = shell.getDisplay();
        TeamBuildJob job = new TeamBuildJob(BuildUIDialogMessages.RequestBuildDialog_FETCHING_ENGINES_JOB_NAME, true,
                teamRepository) {
            @Override
            protected IStatus runProtected(IProgressMonitor monitor) throws Exception {
                final SubMonitor progress = SubMonitor.convert(monitor, 100);

                // The definition's process area and then its project area are fetched inside the
                // job; the project area's name and UUID are later passed to the dialog.
                IProcessArea processArea = (IProcessArea) teamRepository.itemManager().fetchCompleteItem(
                        processAreaHandle, 0, progress.newChild(10));
                final IProjectArea projectArea = (IProjectArea) teamRepository.itemManager().fetchCompleteItem(
                        processArea.getProjectArea(), 0, progress.newChild(10));

                // Progress: 10 and 10 units for the two areas, 40 for all engines and 40 for their
                // project names.
                final List<IBuildEngine> buildEngines = getBuildEngines(teamRepository, progress.newChild(40));
                final Map<String, String> buildEngineIdsToProjectAreaName = fetchEngineIdToProjectName(
                        teamRepository, buildEngines, progress.newChild(40));
                // Dialog work must run on the display thread; if the shell was closed meanwhile,
                // nothing is shown.
                display.asyncExec(new Runnable() {
                    public void run() {
                        if (!shell.isDisposed()) {
                            button.setEnabled(true);
                            Map<String, IBuildEngine> buildEnginesById = getBuildEnginesById(buildEngines);
                            EditBuildEnginesDialog dialog = new EditBuildEnginesDialog(shell,
                                    buildEngineIdsToProjectAreaName, null, projectArea.getName(), buildEnginesById,
                                    teamRepository, projectArea.getItemId().getUuidValue()) {
                                @Override
                                protected String getDialogTitle() {
                                    return BuildUIDialogMessages.RequestBuildDialog_SELECT_ENGINE_DIALOG_TITLE;
                                }

                                @Override
                                protected String getDialogDescription() {
                                    return BuildUIDialogMessages.RequestBuildDialog_SELECT_ENGINE_DIALOG_DESCRIPTION;
                                }
                            };
                            // Single selection means at most one engine id comes back as changed.
                            dialog.setSingleSelect(true);
                            if (dialog.open() == IDialogConstants.OK_ID) {
                                Set<String> changedBuildEngineIds = dialog.getChangedBuildEngineIds();
                                // OK with no changed ids resets the choice to any supporting
                                // engine; otherwise the first changed id is looked up in the map
                                // built from the fetched engines.
                                IBuildEngine buildEngine = changedBuildEngineIds.isEmpty() ? null
                                        : buildEnginesById.get(changedBuildEngineIds.iterator().next());
                                setPotentialHandler(buildEngine);
                            }
                        }
                    }
                });
                return Status.OK_STATUS;
            }
        };
        job.schedule();
    }

    private void setPotentialHandler(IBuildEngine buildEngine) {
        // Null shows the any-supporting-engine text; a non-null engine shows its id, and either
        // value becomes the handlingEngine site property.
        fEngineText.setText(buildEngine == null ? BuildUIDialogMessages.RequestBuildDialog_ANY_SUPPORTING_ENGINE_TEXT
                : buildEngine.getId());
        getSite().setProperty("handlingEngine", buildEngine); //$NON-NLS-1$
    }

    /**
     * Engines sharing an id leave only the last one in the map, as HashMap.put replaces earlier
     * entries.
     */
    protected Map<String, IBuildEngine> getBuildEnginesById(List<IBuildEngine> buildEngines) {
        Map<String, IBuildEngine> buildEnginesById = new HashMap<String, IBuildEngine>();
        for (IBuildEngine engine : buildEngines) {
            buildEnginesById.put(engine.getId(), engine);
        }
        return buildEnginesById;
    }

    protected List<IBuildEngine> getBuildEngines(ITeamRepository teamRepository, IProgressMonitor monitor)
            throws TeamRepositoryException {
        // Queries every build engine in the repository, not only those of this definition's
        // process area.
        IItemQuery itemQuery = IItemQuery.FACTORY.newInstance(IBaseBuildEngineQueryModel.IBuildEngineQueryModel.ROOT);
        ItemQueryIterator<IBuildEngineHandle> iter = new ItemQueryIterator<IBuildEngineHandle>(ClientFactory
                .getTeamBuildClient(teamRepository), itemQuery, IQueryService.EMPTY_PARAMETERS);
        List<IBuildEngine> buildEngines = new LinkedList<IBuildEngine>();
        SubMonitor loopProgress = SubMonitor.convert(monitor, 100);
        // Each page resets the remaining work to 100 after hasNext's 20 units, then spends 40
        // fetching up to 512 handles and 40 fetching their full items, so progress keeps moving
        // however many pages there are.
        while (iter.hasNext(loopProgress.newChild(20))) {
            loopProgress.setWorkRemaining(100);
            List<IBuildEngineHandle> engineHandles = iter.next(512, loopProgress
                    .newChild(40));
            List<IBuildEngine> items = teamRepository.itemManager().fetchCompleteItems(engineHandles,
                    0, loopProgress.newChild(40));
            // Null entries from the item fetch are skipped.
            for (IBuildEngine item : items) {
                if (item != null)
                    buildEngines.add(item);
            }
        }
        loopProgress.done();
        return buildEngines;
    }

    protected Map<String, String> fetchEngineIdToProjectName(ITeamRepository teamRepository,
            List<IBuildEngine> buildEngines, IProgressMonitor monitor) throws TeamRepositoryException {
        Map<String, String> idToProjectName = new HashMap<String, String>();

        // An empty engine list returns an empty map without any repository calls.
        if (buildEngines.size() > 0) {
            final SubMonitor progress = SubMonitor.convert(monitor, 100);

            List<ITeamAreaHandle> teamAreaHandles = new ArrayList<ITeamAreaHandle>();
            List<IProjectAreaHandle> projectAreaHandles = new ArrayList<IProjectAreaHandle>();

            /*
             * Carve the process areas into two separate lists so we can sort out what kind of handles they are.  This will
             * allow a minimal number of round trips.
             * 
             */
            for (IBuildEngine engine : buildEngines) {
                IProcessAreaHandle handle = engine.getProcessArea();
                // Handles of any other kind go into neither list, and their engines end up mapped
                // to a null project name.
                if (handle instanceof ITeamAreaHandle) {
                    teamAreaHandles.add((ITeamAreaHandle) handle);
                } else if (handle instanceof IProjectAreaHandle) {
                    projectAreaHandles.add((IProjectAreaHandle) handle);
                }
            }

            // Fetched items are stored under themselves and later looked up by the engines'
            // process area handles.
            ItemHandleAwareHashMap<IProcessAreaHandle, IProcessArea> processAreaMap = new ItemHandleAwareHashMap<IProcessAreaHandle, IProcessArea>();
            // for team areas, fetch the parent project area...
            List<ITeamArea> teamAreas = teamRepository.itemManager().fetchPartialItems(teamAreaHandles,
                    0, Collections.singletonList("projectArea"), //$NON-NLS-1$
                    progress.newChild(50));
            // ... this includes populating the process area map, and also building new project area handles
            for (ITeamArea teamArea : teamAreas) {
                // Each team area adds its parent project area handle to the project list, so one
                // second fetch covers both engine-owned and team-owned project areas; the same
                // handle may be added more than once.
                if (teamArea != null) { //guard for deleted or bad handles
                    processAreaMap.put(teamArea, teamArea);
                    if (teamArea.getProjectArea() != null) {
                        projectAreaHandles.add(teamArea.getProjectArea());
                    }
                }
            }

            // populate the map with project areas to fetch the project area name
            List<IProjectArea> projectAreas = teamRepository.itemManager()
                    .fetchPartialItems(projectAreaHandles, 0,
                            Collections.singletonList("name"), progress.newChild(50)); //$NON-NLS-1$
            // Only the name was fetched, which is all the final loop reads.
            for (IProjectArea projectArea : projectAreas) {
                if (projectArea != null) { //guard for deleted or bad handles
                    processAreaMap.put(projectArea, projectArea);
                }
            }

            // Example: an engine in team area T whose project area is P finds T in the map,
            // follows T to P and stores P's name; an engine owned directly by P stores P's name;
            // an area that was not fetched stores null.
            for (IBuildEngine engine : buildEngines) {
                IProcessArea processArea = processAreaMap.get(engine.getProcessArea());
                IProjectArea projectArea = (processArea instanceof ITeamArea) ? (IProjectArea) processAreaMap.get(processArea
                        .getProjectArea()) : (IProjectArea) processArea;
                String projectName = (projectArea == null) ? null : projectArea.getName();
                idToProjectName.put(engine.getId(), projectName);
            }
        }

        return idToProjectName;
    }
    
    @Override
    public void applyProperties(IBuildDefinition buildDefinition) {
        // Without the Jazz SCM element the definition is left unchanged.
        if (!hasScmConfiguration()) {
            return;
        }
        if (getSite().isPersonalBuild()) {
            setPersonalBuildProperties(buildDefinition);
        } else if (getSite().isRebuild()) {
            /*
             * If it's a rebuild and the original build was a personal build, we need to pick up the repository
             * workspace and load rules from the original build request.
             */
            IBuildResult buildResult = getSite().getBuildResult();
            // Only a rebuild of a result that was itself a personal build copies the original
            // workspace UUID and load rule values.
            if (buildResult != null && buildResult.isPersonalBuild()) {
                for (IBuildProperty origProperty : getSite().getOriginalBuildProperties()) {
                    if (origProperty.getName().equals("team.scm.workspaceUUID") //$NON-NLS-1$
                            || origProperty.getName().equals("team.scm.componentLoadRules")) { //$NON-NLS-1$
                        IBuildProperty newProperty = buildDefinition.getProperty(origProperty.getName());
                        // Only properties already present on the target definition are updated; a
                        // missing one is not added.
                        if (newProperty != null) {
                            newProperty.setValue(origProperty.getValue());
                        }
                    }
                }
            }
        }
    }

    private void setPersonalBuildProperties(IBuildDefinition buildDefinition) {
        IWorkspace personalBuildWorkspace = getPersonalBuildWorkspace();
        // A null workspace leaves any existing workspace UUID property as it is.
        if (personalBuildWorkspace != null) {
            buildDefinition.setProperty("team.scm.workspaceUUID", personalBuildWorkspace //$NON-NLS-1$
                    .getItemId().getUuidValue());
        }
        // Load rules are written only under the same policy rule that decides whether
        // createSectionContent shows the load rule row.
        if (!hasLoadPolicy() || isLoadPolicySetToUseLoadRules()) {
            ComponentLoadRules loadRules = getComponentLoadRules();
            if (loadRules != null) {
                IBuildProperty property = buildDefinition.getProperty("team.scm.componentLoadRules"); //$NON-NLS-1$
                // The property is created when the definition lacks it, with generic editing
                // turned off, and in every case set to the rules' build property setting.
                if (property == null) {
                    property = BuildItemFactory.createBuildProperty();
                    property.setName("team.scm.componentLoadRules"); //$NON-NLS-1$
                    property.setGenericEditAllowed(false);
                    buildDefinition.getProperties().add(property);
                }
                property.setValue(loadRules.getBuildPropertySetting());
            }
        }
    }

    protected IWorkspace getPersistedWorkspace(IBuildDefinition buildDefinition, IProgressMonitor monitor) {
        // A missing preference gives the store's default string; getWorkspace treats null or empty
        // as no workspace.
        String workspaceUuid = BuildUIPlugin.getDefault().getPreferenceStore().getString(
                PREFERENCE_WORKSPACE_PREFIX + buildDefinition.getId());
        // The definition's origin is cast to ITeamRepository and used for the fetch.
        ITeamRepository teamRepository = (ITeamRepository) buildDefinition.getOrigin();
        return getWorkspace(workspaceUuid, teamRepository, monitor);
    }

    protected IWorkspace getWorkspace(IBuildRequest buildRequest, IProgressMonitor monitor) {
        IWorkspace workspace = null;
        IBuildDefinitionInstance instance = buildRequest.getBuildDefinitionInstance();
        IBuildProperty property = instance.getProperty("team.scm.workspaceUUID"); //$NON-NLS-1$
        // A request without the workspace UUID property gives null without any fetch.
        if (property != null) {
            ITeamRepository teamRepository = (ITeamRepository) buildRequest.getOrigin();
            String workspaceUuid = property.getValue();
            workspace = getWorkspace(workspaceUuid, teamRepository, monitor);
        }
        return workspace;
    }

    protected IWorkspace getWorkspace(String workspaceUuid, ITeamRepository teamRepository, IProgressMonitor monitor) {
        IWorkspace workspace = null;
        try {
            // Null or empty UUIDs skip the fetch and return null; a repository failure below
            // likewise ends with null.
            if (workspaceUuid != null && workspaceUuid.length() > 0) {
                IWorkspaceHandle workspaceHandle = (IWorkspaceHandle) IWorkspace.ITEM_TYPE.createItemHandle(UUID
                        .valueOf(workspaceUuid), null);
                workspace = fetchWorkspace(workspaceHandle, teamRepository, monitor);
            }
        } catch (TeamRepositoryException e) {
            // ignore; the workspace stays unset
        }
        return workspace;
    }

    protected IWorkspace fetchWorkspace(IWorkspaceHandle workspaceHandle, ITeamRepository teamRepository,
            IProgressMonitor monitor) throws TeamRepositoryException {
        // Fetches the complete workspace item and passes any TeamRepositoryException on to the
        // caller.
        return (IWorkspace) teamRepository.itemManager().fetchCompleteItem(workspaceHandle, 0,
                monitor);
    }

    @Override
    public void handlePropertyChanged(String propertyName) {
        // A different build definition resets the site's personalBuild property to false and
        // clears the workspace and the private component flag.
        if ("buildDefinition".equals(propertyName)) { //$NON-NLS-1$
            getSite().setProperty("personalBuild", false); //$NON-NLS-1$
            setPersonalBuildWorkspace(null);
            setPersonalBuildWorkspaceHasPrivateComponents(false);
        }
    }

    private void createJobToVerifyLoadRules(final Display display) {
		// The rules are captured before scheduling so the job checks the selection made at this
		// moment; the workspace, by contrast, is read again when the job runs.
		final ComponentLoadRules componentLoadRules =  fComponentLoadRules;
        final IWorkspace workspace = getPersonalBuildWorkspace();
        // Verification needs a workspace and exactly one load rule file: with 0 or 2 files, for
        // example, the error flag is cleared and no job is scheduled.
        if (workspace == null || componentLoadRules == null || componentLoadRules.getLoadRuleFiles().values().size() != 1 ) {
        	// Do not have enough info yet to verify load rules
        	setErrorLoadRulesNotInXMLFormat(false);

        } else {
        	ITeamRepository repository = (ITeamRepository) workspace.getOrigin();
        	Job verifyLoadRulesJob = new TeamBuildJob( BuildDefinitionEditorMessages.JazzScmConfigurationEditor_VERIFY_LOAD_RULES_JOB_NAME,
        			false, repository ) {
        		@Override
        		protected IStatus runProtected(IProgressMonitor monitor)
        		throws Exception {
        			verifyLoadRulesFormat(
        					getSite().getTeamRepository(),
        					getPersonalBuildWorkspace(),
        					componentLoadRules,
        					monitor,
        					display);
        			return Status.OK_STATUS;
        		}
        	};
        	verifyLoadRulesJob.schedule();
        }
    }
	
    protected void verifyLoadRulesFormat(ITeamRepository repo, IWorkspace workspace, ComponentLoadRules currentComponentLoadRules, IProgressMonitor progress, Display display) {
    	boolean isLoadRulesNotInXMLFormat = false;
    	// No workspace or an empty rule set leaves the flag false.
    	if (workspace != null && currentComponentLoadRules != null && currentComponentLoadRules.getLoadRuleFiles().values().size() > 0) {
    		SubMonitor monitor = SubMonitor.convert(progress, 100);
    		try {
    			// Ten units go to opening the workspace connection; the rest of the monitor is
    			// handed to the XML check.
    			IWorkspaceConnection connection = SCMPlatform.getWorkspaceManager(repo).getWorkspaceConnection(workspace, monitor.newChild(10));
    			isLoadRulesNotInXMLFormat = !currentComponentLoadRules.isLoadRulesInXMLFormat(connection, monitor);
    		} catch (Exception e) {
    			BuildUIPlugin.log(e);
    		}
    	}
    	// The flag is stored before the revalidate is posted, so validate2 reads the new value.
    	setErrorLoadRulesNotInXMLFormat(isLoadRulesNotInXMLFormat);
    	handleUpdateToLoadRulesNotInXMLFormat(display);
    }
    
    private void handleUpdateToLoadRulesNotInXMLFormat(final Display display) {
        display.asyncExec(new Runnable() {
            @Override
            public void run() {
                if (!fPersonalBuildButton.isDisposed()) {
                    // revalidate to display the "Load rules files are not in the XML format'
                    // error message
                    getSite().revalidate();
                }
            }
        });
    }
	
    /**
     * These accessors synchronize on this section object, so values written by job threads are
     * seen consistently by the UI thread.
     */
    protected synchronized void setComponentLoadRules(ComponentLoadRules componentLoadRules) {
        fComponentLoadRules = componentLoadRules;
    }

    protected synchronized ComponentLoadRules getComponentLoadRules() {
        return fComponentLoadRules;
    }

    protected synchronized void setPersonalBuildWorkspace(IWorkspace personalBuildWorkspace) {
        fPersonalBuildWorkspace = personalBuildWorkspace;
    }

    protected synchronized IWorkspace getPersonalBuildWorkspace() {
        return fPersonalBuildWorkspace;
    }

    protected synchronized void setPersonalBuildWorkspaceHasPrivateComponents(boolean hasPrivateComponents) {
        fPersonalBuildWorkspaceHasPrivateComponents = hasPrivateComponents;
    }

    protected synchronized boolean getPersonalBuildWorkspaceHasPrivateComponents() {
        return fPersonalBuildWorkspaceHasPrivateComponents;
    }

    protected synchronized void setUncheckedInChangesExist(boolean uncheckedInChangesExist) {
        fUncheckedInChangesInWorkspace = uncheckedInChangesExist;
    }

    protected synchronized boolean getUncheckedInChangesExist() {
        return fUncheckedInChangesInWorkspace;
    }

	private synchronized boolean getErrorLoadRulesNotInXMLFormat() {
		return fErrorLoadRulesNotInXMLFormat;
	}

	private synchronized void setErrorLoadRulesNotInXMLFormat(
			boolean loadRulesNotInXMLFormat) {
		this.fErrorLoadRulesNotInXMLFormat = loadRulesNotInXMLFormat;
	}
}
