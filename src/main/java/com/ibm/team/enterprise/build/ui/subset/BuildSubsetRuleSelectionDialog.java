/*
 * Shows a dialog where the user builds a buildable-subset rule from up to three optional criteria:
 * a component from the workspace, a language definition from the repository's project areas, and a
 * name pattern. The component and language definition combos are filled by background jobs. Each
 * job fills a parallel array that maps a combo's selection index back to a handle or UUID. On OK,
 * computeResult copies the checked criteria into a DefaultBuildSubsetRule and stores whether the
 * summary should be shown. getResultSubset can then ask the buildable-subset client to apply that
 * rule to a subset, and it caches the answer.
 */
package com.ibm.team.enterprise.build.ui.subset;

import com.ibm.team.build.common.model.IBuildDefinition;
import com.ibm.team.build.common.model.IBuildDefinitionHandle;
import com.ibm.team.build.internal.ui.jobs.TeamBuildJob;
import com.ibm.team.enterprise.build.client.buildablesubset.IBuildableSubsetClient;
import com.ibm.team.enterprise.build.common.IBuildUtility;
import com.ibm.team.enterprise.build.ui.Activator;
import com.ibm.team.enterprise.buildablesubset.common.IBuildSubsetRule;
import com.ibm.team.enterprise.buildablesubset.common.IDefaultBuildSubsetRule;
import com.ibm.team.enterprise.buildablesubset.common.impl.DefaultBuildSubsetRule;
import com.ibm.team.enterprise.buildablesubset.common.model.ISubset;
import com.ibm.team.enterprise.internal.build.ui.nls.Messages;
import com.ibm.team.enterprise.systemdefinition.client.ClientFactory;
import com.ibm.team.enterprise.systemdefinition.client.ISystemDefinitionModelClient;
import com.ibm.team.enterprise.systemdefinition.common.model.IIBMiLanguageDefinition;
import com.ibm.team.enterprise.systemdefinition.common.model.IIBMiPlatformObject;
import com.ibm.team.enterprise.systemdefinition.common.model.ILanguageDefinition;
import com.ibm.team.enterprise.systemdefinition.common.model.IPlatformObject;
import com.ibm.team.enterprise.systemdefinition.common.model.ISystemDefinition;
import com.ibm.team.enterprise.systemdefinition.common.model.IZosLanguageDefinition;
import com.ibm.team.enterprise.systemdefinition.common.model.IZosPlatformObject;
import com.ibm.team.jface.util.UIUpdaterJob;
import com.ibm.team.process.common.IProjectArea;
import com.ibm.team.repository.client.IItemManager;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.scm.client.IWorkspaceConnection;
import com.ibm.team.scm.client.IWorkspaceManager;
import com.ibm.team.scm.client.SCMPlatform;
import com.ibm.team.scm.common.IComponent;
import com.ibm.team.scm.common.IComponentHandle;
import com.ibm.team.scm.common.IWorkspaceHandle;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.dialogs.SelectionStatusDialog;

/**
 * Dialog that collects one rule; validate() runs on every widget change and keeps the status
 * error-free only while at least one criterion is checked and each checked criterion has a value.
 */
public class BuildSubsetRuleSelectionDialog extends SelectionStatusDialog
{
	private ITeamRepository fTeamRepository;
	private IWorkspaceHandle fWorkspaceHandle;
	private Button componentButton, langDefButton, nameButton;
	private Combo componentCombo, langDefCombo;
	private Text nameText;
	/**
	 * Persists its state inverted under DO_NOT_SHOW_SUMMARY_SETTING, so an unset setting still
	 * means the summary is shown.
	 */
	private Button showSummaryCheckbox;
	/**
	 * Copied from the checkbox in computeResult; stays true if the dialog closes without
	 * computeResult running.
	 */
	private boolean showSummary = true;

	private static final String DO_NOT_SHOW_SUMMARY_SETTING = "doNotShowSummarySetting_AddRule"; //$NON-NLS-1$

	private SelectionListener buttonSelectionListener = null;
	private SelectionListener comboSelectionListener = null;

	/**
	 * Parallel to componentCombo's items: entry i is the handle for combo item i, once the
	 * component job's UI step has refilled it in name order.
	 */
	private IComponentHandle[] componentData = null;
	/**
	 * Parallel to langDefCombo's items: entry i is the UUID string of the language definition
	 * shown as combo item i.
	 */
	private String[] langDefData = null;

	// Used to fetch language definitions
	private IBuildDefinitionHandle fBuildDefHandle = null;

	/**
	 * Null until computeResult runs, so getSubsetRule and getResultSubset see no rule before OK is
	 * pressed.
	 */
	private IDefaultBuildSubsetRule subsetRule;

	// Cached result of applying the rule to a subset
	private ISubset fResultSubset;

	/**
	 * Keeps the repository, workspace and build definition handles for the background jobs and for
	 * rule processing; no widgets exist until createDialogArea runs.
	 */
	public BuildSubsetRuleSelectionDialog(final Shell parent, final ITeamRepository repo, final IWorkspaceHandle wsHandle, final IBuildDefinitionHandle buildDefHandle)
	{
		super(parent);
		fTeamRepository = repo;
		fWorkspaceHandle = wsHandle;
		fBuildDefHandle = buildDefHandle;
		setTitle(Messages.BuildSubsetRuleDialog_TITLE);
	}

	@Override
	protected Control createDialogArea(final Composite parent)
	{
		final Composite mainComposite = (Composite)super.createDialogArea(parent);
		// Two columns: each checkbox sits in the left column and its combo or text field in the
		// right.
		GridLayoutFactory.fillDefaults().numColumns(2).margins(5, 5).applyTo(mainComposite);

		// Create the main body of the dialog
		createSelectionWidgets(mainComposite);

		// Runs once before any user input, so the dialog opens with the "no rule" error, because
		// every checkbox starts unchecked.
		validate();

		return mainComposite;
	}

	private void createSelectionWidgets(final Composite composite)
	{
		// Instructions
		Label instructionLabel = new Label(composite, SWT.NONE);
		instructionLabel.setText(Messages.BuildSubsetRuleDialog_LABEL_INSTRUCTION);
		GridDataFactory.fillDefaults().span(2, 1).applyTo(instructionLabel);

		// Component selection
		componentButton = new Button(composite, SWT.CHECK);
		componentButton.setText(Messages.BuildSubsetRuleDialog_BUTTON_COMPONENT);
		componentButton.addSelectionListener(getButtonSelectionListener());

		componentCombo = new Combo(composite, SWT.READ_ONLY | SWT.BORDER | SWT.FLAT);
		GridDataFactory.fillDefaults().grab(true, false).applyTo(componentCombo);
		// All three checkboxes start unchecked, so each paired field starts disabled until its
		// checkbox is ticked.
		componentCombo.setEnabled(componentButton.getSelection());
		componentCombo.addSelectionListener(getComboSelectionListener());
		// Starts an asynchronous load, so the combo can be empty for a while after the dialog
		// appears.
		initializeComponentCombo();

		// Language Definition selection
		langDefButton = new Button(composite, SWT.CHECK);
		langDefButton.setText(Messages.BuildSubsetRuleDialog_BUTTON_LANGDEF);
		langDefButton.addSelectionListener(getButtonSelectionListener());

		langDefCombo = new Combo(composite, SWT.READ_ONLY | SWT.BORDER | SWT.FLAT);
		GridDataFactory.fillDefaults().grab(true, false).applyTo(langDefCombo);
		langDefCombo.setEnabled(langDefButton.getSelection());
		langDefCombo.addSelectionListener(getComboSelectionListener());
		initializeLanguageDefinitionCombo();

		// Name selection
		nameButton = new Button(composite, SWT.CHECK);
		nameButton.setText(Messages.BuildSubsetRuleDialog_BUTTON_NAME);
		nameButton.addSelectionListener(getButtonSelectionListener());

		nameText = new Text(composite, SWT.BORDER);
		GridDataFactory.fillDefaults().grab(true, false).applyTo(nameText);
		nameText.setEnabled(nameButton.getSelection());
		nameText.addModifyListener(new ModifyListener()
			{
				public void modifyText(final ModifyEvent e)
				{
					validate();
				}
			});

		// Wildcard information
		Label label = new Label(composite, SWT.LEFT);
		// The first label is an empty filler for the left column, which puts the wildcard hint
		// under the name field in the right column.
		label = new Label(composite, SWT.LEFT);
		label.setText(Messages.BuildSubsetRuleSelectionDialog_PATTERN_LABEL);

		// Show subset summary after rules have been applied
		showSummaryCheckbox = new Button(composite, SWT.CHECK);
		showSummaryCheckbox.setText(Messages.BuildSubsetRuleSelectionDialog_SHOW_SUMMARY);
		GridDataFactory.fillDefaults().span(2, 1).grab(true, false).applyTo(showSummaryCheckbox);
		// The stored flag means "do not show", so it is negated here; a missing setting reads as
		// false and leaves the checkbox ticked.
		showSummaryCheckbox.setSelection(!Activator.getDefault().getDialogSettings().getBoolean(DO_NOT_SHOW_SUMMARY_SETTING));
	}

	/**
	 * Loads the workspace components: the background step gets their handles, and the UI step
	 * fetches their names, sorts them and fills the combo together with componentData.
	 */
	private void initializeComponentCombo()
	{
		// Add the components from the current workspace
		new UIUpdaterJob("") //$NON-NLS-1$
		{
			List componentList;
			IItemManager itemManager;

			@Override
			public IStatus runInBackground(final IProgressMonitor monitor)
			{
				itemManager = fTeamRepository.itemManager();
				final IWorkspaceManager wsManager = SCMPlatform.getWorkspaceManager(fTeamRepository);
				try
				{
					final IWorkspaceConnection wsConnection = wsManager.getWorkspaceConnection(fWorkspaceHandle, null);
					componentList = wsConnection.getComponents();
					// Sizes componentData to the component count; the UI step then overwrites
					// every slot in sorted order.
					componentData = (IComponentHandle[])componentList.toArray(new IComponentHandle[componentList.size()]);
				}
				catch (final TeamRepositoryException e)
				{
					e.printStackTrace();
				}
				return Status.OK_STATUS;
			}

			@Override
			public IStatus runInUI(final IProgressMonitor monitor)
			{
				// Fetch the actual component list
				try
				{
					// Fetches only the name property, which is all the combo needs and all the
					// comparator reads.
					final List components = itemManager.fetchPartialItems(componentList, 0, Arrays.asList(new String[] { IComponent.NAME_PROPERTY }), monitor);

					// Sort the components by name
					Collections.sort(components, new Comparator()
						{

							public int compare(final Object o1, final Object o2)
							{
								IComponent component1 = (IComponent)o1;
								IComponent component2 = (IComponent)o2;
								// Case-sensitive ordering: for components "beta" and "Alpha",
								// "Alpha" comes first and becomes combo item 0.
								return component1.getName().compareTo(component2.getName());
							}
						});

					int i = 0;
					for (final Object element : components)
					{
						// Set up the UI and the supporting data structures in our separate array
						componentCombo.add(((IComponent)element).getName());
						// Written at the same index as the combo item just added, so computeResult
						// can map getSelectionIndex() directly to a handle.
						componentData[i++] = (IComponentHandle)IComponent.ITEM_TYPE.createItemHandle(((IComponent)element).getItemId(), null);
					}
				}
				catch (final TeamRepositoryException e)
				{
					e.printStackTrace();
				}
				return Status.OK_STATUS;
			}

		}.schedule();
	}

	private void initializeLanguageDefinitionCombo()
	{
		// Initialize language definitions
		final ISystemDefinitionModelClient client = ClientFactory.getSystemDefinitionModelClient(fTeamRepository);
		final List<String> comboContents = new ArrayList<String>();
		// Kept disabled while loading, even if its checkbox is ticked; jobFinished re-enables it
		// to match the checkbox.
		langDefCombo.setEnabled(false);
		Job initializeLangDefJob = new TeamBuildJob("", false, fTeamRepository) //$NON-NLS-1$
		{
			@Override
			protected IStatus runProtected(IProgressMonitor monitor) throws Exception
			{
				try
				{
					
					Class<? extends IPlatformObject> platform = IZosPlatformObject.class; // Default
					
					// The build definition decides the platform, so only IBM i or only z/OS
					// language definitions are listed.
					if( IBuildUtility.isIBMiDependencyBuild((IBuildDefinition) fBuildDefHandle))
					{
						platform = IIBMiPlatformObject.class;
					}
					
					final List<String> langDefUUIDs = new ArrayList<String>();
					List<IProjectArea> fProjectAreas = getProjectAreas(fTeamRepository);
					for (final IProjectArea p : fProjectAreas)
					{
						final String projectAreaName = p.getName();
						
						// Fetch the language definitions from this project area
						final List<ISystemDefinition> languageDefinitionHandles = IBuildUtility.isIBMiDependencyBuild((IBuildDefinition) fBuildDefHandle) ? 
								client.findSystemDefinitions(IIBMiLanguageDefinition.ITEM_TYPE, p, -1, false, Arrays.asList(ILanguageDefinition.SMALL_PROFILE), monitor) : 
									client.findSystemDefinitions(IZosLanguageDefinition.ITEM_TYPE, p,
								-1, false, Arrays.asList(ILanguageDefinition.SMALL_PROFILE), monitor);
						
						for (final ISystemDefinition handle : languageDefinitionHandles)
						{
							// Fetch the name and UUID from the handle
							final String langDefName = handle.getName();
							// Added in the same loop step as the combo label below, so
							// langDefUUIDs and comboContents stay index-aligned across all project
							// areas.
							langDefUUIDs.add(handle.getItemId().getUuidValue());

							// Append the current project area name for completeness
							comboContents.add(langDefName + " (" + projectAreaName + ")"); //$NON-NLS-1$ //$NON-NLS-2$
						}
					}
					// Assigned only after the whole loop succeeds; if a repository call throws,
					// langDefData stays unset while comboContents may already hold entries.
					langDefData = (String[])langDefUUIDs.toArray(new String[langDefUUIDs.size()]);
				}
				catch (final TeamRepositoryException e)
				{
					e.printStackTrace();
				}
				finally
				{
					monitor.done();
				}
				return Status.OK_STATUS;
			}

			@Override
			protected void jobFinished(IStatus status)
			{
				// SWT widgets may only be touched on the UI thread, so combo filling is posted to
				// the display instead of running in the job thread.
				Display.getDefault().asyncExec(new Runnable()
					{
						public void run()
						{
							for (final String s : comboContents)
							{
								final String langDefName = s;
								langDefCombo.add(langDefName);
							}
							langDefCombo.setEnabled(langDefButton.getSelection());
						}
					});
			}
		};
		initializeLangDefJob.schedule();
	}

	/**
	 * Fetches full project area items for all project areas the item manager knows about in the
	 * repository, and drops null entries so callers can iterate without null checks.
	 */
	private List<IProjectArea> getProjectAreas(ITeamRepository repo)
	{
		List<IProjectArea> projectAreas = new ArrayList<IProjectArea>();
		List<IProjectArea> rawProjectAreas = new ArrayList<IProjectArea>();
		try
		{
			rawProjectAreas = repo.itemManager().fetchCompleteItems(fTeamRepository.itemManager()
					.getKnownSharedItems(IProjectArea.ITEM_TYPE),
					2, new NullProgressMonitor());
		} catch (TeamRepositoryException e)
		{
			// On failure, rawProjectAreas keeps its empty initial list, so the caller gets an
			// empty result rather than an exception.
			e.printStackTrace();
		}
		
		for(IProjectArea p : rawProjectAreas)
		{
			if (p != null)
			{
				projectAreas.add(p);
			}
		}
		return projectAreas;
	}

	// Returns the listener attached to the component, language definition, and name buttons so that the affected Text or Combo
	// field can be enabled or disabled depending on selection/deselection.
	private SelectionListener getButtonSelectionListener()
	{
		// Created lazily and shared by all three checkboxes; widgetSelected works out which field
		// to toggle from the event source.
		if (buttonSelectionListener == null)
		{
			buttonSelectionListener = new SelectionListener()
				{

					public void widgetDefaultSelected(final SelectionEvent e)
					{
					}

					public void widgetSelected(final SelectionEvent e)
					{
						final Object sourceObject = e.getSource();
						if (sourceObject == componentButton)
						{
							componentCombo.setEnabled(componentButton.getSelection());
						}
						else if (sourceObject == langDefButton)
						{
							langDefCombo.setEnabled(langDefButton.getSelection());
						}
						else if (sourceObject == nameButton)
						{
							nameText.setEnabled(nameButton.getSelection());
						}

						// Re-validates after every toggle, since checking a box with an empty
						// field must turn the status into an error.
						validate();
					}
				};
		}

		return buttonSelectionListener;
	}

	private SelectionListener getComboSelectionListener()
	{
		// A single shared listener for both combos; any selection only needs a new validation.
		if (comboSelectionListener == null)
		{
			comboSelectionListener = new SelectionListener()
				{
					public void widgetDefaultSelected(final SelectionEvent e)
					{
					}

					public void widgetSelected(final SelectionEvent e)
					{
						validate();
					}
				};
		}

		return comboSelectionListener;
	}

	/**
	 * Runs when OK is pressed; it relies on validate() having left no error status, which ensures
	 * each checked combo has a selection index of 0 or more.
	 */
	@Override
	protected void computeResult()
	{
		showSummary = showSummaryCheckbox.getSelection();
		// Stored as the inverse, matching how createSelectionWidgets reads it.
		Activator.getDefault().getDialogSettings().put(DO_NOT_SHOW_SUMMARY_SETTING, !showSummary);

		// A fresh rule each time, so criteria from an earlier computeResult call are never carried
		// over.
		subsetRule = new DefaultBuildSubsetRule();

		if (componentButton.getSelection())
		{
			final int componentIndex = componentCombo.getSelectionIndex();
			// Works because componentData follows combo order; for sorted items "Alpha" and
			// "beta", selection index 1 yields the handle of "beta".
			final IComponentHandle selectedComponentHandle = componentData[componentIndex];
			subsetRule.setComponentHandle(selectedComponentHandle);
			subsetRule.setComponentName(componentCombo.getText());
		}

		if (langDefButton.getSelection())
		{
			int languageDefinitionIndex = langDefCombo.getSelectionIndex();
			// The stored UUID string is turned back into a UUID; the display text, including its
			// project area suffix, is kept as the name.
			subsetRule.setLanguageDefinitionId(UUID.valueOf(langDefData[languageDefinitionIndex]));
			subsetRule.setLanguageDefinitionName(langDefCombo.getText());
		}

		if (nameButton.getSelection())
		{
			final String specifiedName = nameText.getText();
			// Stored exactly as typed; the hint label under the field refers to wildcards, and the
			// rule applies the pattern.
			subsetRule.setNamePattern(specifiedName);
		}
	}

	public IBuildSubsetRule getSubsetRule()
	{
		return subsetRule;
	}

	/**
	 * Checks in a fixed order (nothing checked, component, name, language definition) and reports
	 * only the first problem found.
	 */
	private void validate()
	{
		String errorString = null;
		final String EMPTY_STRING = ""; //$NON-NLS-1$
		IStatus status = new Status(IStatus.OK, "com.ibm.team.enterprise.build.ui", ""); //$NON-NLS-1$ //$NON-NLS-2$

		final boolean isComponentSelected = componentButton.getSelection();
		final boolean isNameSelected = nameButton.getSelection();
		final boolean isLangDefSelected = langDefButton.getSelection();

		// Check to see which rules are selected and that they have valid values
		if (!isComponentSelected && !isLangDefSelected && !isNameSelected)
		{
			errorString = Messages.BuildSubsetRuleDialog_ERROR_NORULE;
		}
		else if (isComponentSelected && componentCombo.getText().equalsIgnoreCase(EMPTY_STRING))
		{
			errorString = Messages.BuildSubsetRuleDialog_ERROR_NOCOMPONENT;
		}
		else if (isNameSelected && nameText.getText().equalsIgnoreCase(EMPTY_STRING))
		{
			errorString = Messages.BuildSubsetRuleDialog_ERROR_NONAME;
		}
		else if (isLangDefSelected && langDefCombo.getText().equalsIgnoreCase(EMPTY_STRING))
		{
			errorString = Messages.BuildSubsetRuleDialog_ERROR_NOLANGDEF;
		}

		if (errorString != null)
		{
			status = new Status(IStatus.ERROR, "com.ibm.team.enterprise.build.ui", errorString); //$NON-NLS-1$
		}

		// SelectionStatusDialog shows this status and enables the OK button only when it is not an
		// error.
		updateStatus(status);
	}

	@Override
	protected void configureShell(final Shell shell)
	{
		super.configureShell(shell);
		// Sets a minimum width of 450 pixels so the instruction text and combos are not squeezed.
		shell.setMinimumSize(450, -1);
	}

	public boolean isShowingSummary()
	{
		return showSummary;
	}

	@Override
	public Object[] getResult()
	{
		final Object[] results = super.getResult();
		if (results == null)
		{
			// Returns an empty array instead of null when no result was set, so callers can
			// iterate without a null check.
			return new Object[0];
		}
		return results;
	}

	/**
	 * Applies the rule on the first successful call and caches the result; later calls return that
	 * cached subset even if a different currentSubset is passed.
	 */
	public ISubset getResultSubset(ISubset currentSubset)
	{
		if (fResultSubset != null)
		{
			return fResultSubset;
		}
		// Returns null without contacting the server if no rule has been computed yet or no build
		// definition was given.
		if (subsetRule != null && fBuildDefHandle != null)
		{
			try
			{
				final IBuildableSubsetClient client = com.ibm.team.enterprise.build.client.buildablesubset.ClientFactory.getBuildableSubsetClient(fTeamRepository);
				fResultSubset = client.processRule(subsetRule, fBuildDefHandle, currentSubset);
			}
			catch (TeamRepositoryException e)
			{
				// The cache stays null after a failure, so a later call tries processRule again.
				e.printStackTrace();
			}
		}
		return fResultSubset;
	}
}
