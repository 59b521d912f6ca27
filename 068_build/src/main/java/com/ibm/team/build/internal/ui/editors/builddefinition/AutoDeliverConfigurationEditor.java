/*
 * Edits the post-build auto-deliver settings of a build definition, storing every choice as a
 * string build property on the working copy that the base editor holds. createContent lays out
 * four form sections (trigger policy, deliver target, components to deliver, snapshot owner) from
 * the current property values. It then starts background jobs that fetch the deliver target and
 * the build workspace named by the SCM properties. Those jobs write shared state through
 * synchronized accessors and pass widget updates to the display thread with asyncExec, where
 * validate turns the warning flags into form messages. An EMF content adapter, attached in
 * setWorkingCopy and detached in dispose, keeps the build workspace and excluded components in
 * step with later changes to the SCM configuration.
 */
package com.ibm.team.build.internal.ui.editors.builddefinition;

import com.ibm.team.build.client.ClientFactory;
import com.ibm.team.build.client.ITeamBuildClient;
import com.ibm.team.build.common.builddefinition.AutoDeliverTriggerPolicy;
import com.ibm.team.build.common.model.IBuildConfigurationElement;
import com.ibm.team.build.common.model.IBuildDefinition;
import com.ibm.team.build.common.model.IBuildDefinitionHandle;
import com.ibm.team.build.common.model.IBuildProperty;
import com.ibm.team.build.internal.client.iterator.ItemQueryIterator;
import com.ibm.team.build.internal.common.model.BuildDefinition;
import com.ibm.team.build.internal.common.model.BuildProperty;
import com.ibm.team.build.internal.common.model.query.BaseBuildDefinitionQueryModel;
import com.ibm.team.build.internal.scm.LoadComponents;
import com.ibm.team.build.internal.ui.BuildUIPlugin;
import com.ibm.team.build.internal.ui.jobs.TeamBuildJob;
import com.ibm.team.filesystem.ui.WORKSPACES_OR_STREAMS;
import com.ibm.team.filesystem.ui.WorkspaceAndStreamSelectionDialog;
import com.ibm.team.filesystem.ui.WorkspaceComponentSelectionDialog;
import com.ibm.team.filesystem.ui.views.TeamPlaceEditorInput;
import com.ibm.team.filesystem.ui.views.TeamPlacePart2;
import com.ibm.team.filesystem.ui.wrapper.AbstractPlaceWrapper;
import com.ibm.team.repository.client.IItemManager;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.ItemNotFoundException;
import com.ibm.team.repository.common.PermissionDeniedException;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.common.query.IItemQuery;
import com.ibm.team.repository.common.service.IQueryService;
import com.ibm.team.repository.common.util.NLS;
import com.ibm.team.scm.client.IWorkspaceConnection;
import com.ibm.team.scm.client.SCMPlatform;
import com.ibm.team.scm.common.ComponentNotInWorkspaceException;
import com.ibm.team.scm.common.IComponentHandle;
import com.ibm.team.scm.common.IWorkspace;
import com.ibm.team.scm.common.IWorkspaceHandle;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.SubMonitor;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.emf.common.notify.Adapter;
import org.eclipse.emf.common.notify.Notification;
import org.eclipse.emf.ecore.util.EContentAdapter;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.forms.events.HyperlinkAdapter;
import org.eclipse.ui.forms.events.HyperlinkEvent;
import org.eclipse.ui.forms.events.IHyperlinkListener;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.eclipse.ui.forms.widgets.Hyperlink;
import org.eclipse.ui.forms.widgets.Section;
import org.eclipse.ui.forms.widgets.TableWrapData;
import org.eclipse.ui.forms.widgets.TableWrapLayout;

/**
 * Relies on the base editor for fWorkingCopy, setDirty, createSection, createSpacer and the form
 * message methods. validate and several helpers read the widget fields directly, so they may only
 * run after createContent has built the widgets.
 */
public class AutoDeliverConfigurationEditor extends BasicConfigurationElementEditor {
	
	// Toolkit used to create widgets with the standard form look.
	private FormToolkit fToolkit;
	
	/**
	 * Build workspace resolved by a background job from the SCM workspace UUID property. It stays
	 * null until that fetch finishes, and it is set back to null when the JazzSCM element is
	 * removed. Jobs and the display thread both touch it, which is why it is read and written only
	 * through the synchronized accessors.
	 */
	private IWorkspace fBuildWorkspace;
	/**
	 * Components excluded from the load by the SCM configuration, parsed from their property
	 * string. They are compared with the components to deliver to raise the overlap warning. The
	 * field is null until getComponentsToExcludeFromJazzScmProperty first runs in createContent.
	 */
	private LoadComponents fComponentsToExclude;
	
	/**
	 * Master checkbox; its selection decides whether the three trigger-policy radios and the abort
	 * checkbox are enabled, both at creation and through
	 * handleAutoDeliverEnabledButtonSelectionChange.
	 */
	protected Button fAutoDeliverEnabledButton;
	
	/**
	 * Each policy radio carries its AutoDeliverTriggerPolicy constant as widget data, so its
	 * listener writes the property from the button's data instead of naming the constant again.
	 */
	protected Button fTriggerPolicyAlwaysButton;
	protected Button fTriggerPolicyNoErrorsButton;
	protected Button fTriggerPolicyNoWarningsButton;
	/**
	 * Checkbox for the abort-on-incomplete-activity property; like the radios, it is enabled only
	 * while auto-deliver is on.
	 */
	protected Button fAbortOnIncompleteActivityButton;
	
	/**
	 * Resolved deliver target, set by the fetch job in createDeliverTargetWidgets or by the user's
	 * selection in setNewDeliverTarget. openWorkspaceEditor passes it on exactly as stored.
	 */
	private IWorkspace fDeliverTarget;
	protected Hyperlink fDeliverTargetTitleHyperlink;
	protected Text fDeliverTargetNameText;
	protected Button fSelectDeliverTargetButton;
	/**
	 * Two colors captured at creation: the enabled one is the hyperlink's own foreground and the
	 * disabled one is taken from the name text field, so the title link can be drawn as inactive
	 * while no target is resolved.
	 */
	protected Color fEnabledHyperlinkForegroundColor;
	protected Color fDisabledHyperlinkForegroundColor;
	
	/**
	 * Checkbox for delivering every component; it decides whether the component list controls or
	 * the snapshot owner radios are enabled, and which widget validate attaches component warnings
	 * to.
	 */
	protected Button fDeliverAllComponentsButton;
	
	/**
	 * Starts as an empty component set rather than null, so the verify and update methods that run
	 * before the stored property is parsed see zero handles.
	 */
	private LoadComponents fComponentsToDeliver = new LoadComponents(Collections.<IComponentHandle>emptyList());
	protected Text fComponentsToDeliverText;
	protected Button fSelectComponentsToDeliverButton;
	protected Button fClearComponentsToDeliverButton;
	protected Button fAddNewComponentsToTargetButton;
	protected Button fRemoveComponentsInTargetButton;
	
	protected Button fDoNotChangeSnapshotOwnerButton;
	protected Button fChangeSnapshotOwnerButton;
	
	/**
	 * Id of another auto-deliver definition that uses the same deliver target, or null when none
	 * is known; validate shows a warning naming it.
	 */
	private String fOtherBuildDefinitionWithSameDeliverTarget;
	/**
	 * Gate for the deliver-target-in-use dialog. The dialog opens only while this is true, and it
	 * is reset to false just before opening so that later searches do not show it again.
	 */
	private boolean fShouldShowDeliverTargetAlreadyUsedDialog = false;
	
	/**
	 * Warning flags written from jobs, from the model adapter and from the display thread, and
	 * read by validate; each flag maps to one form message, and validate decides their priority.
	 */
	private boolean fWarningDeliverTargetIsAWorkspace = false;
	private boolean fWarningNoComponentsToDeliver = false;
	private boolean fWarningSomeComponentsToDeliverNoLongerExist = false;
	private boolean fWarningDeliveringFromComponentsToExclude = false;
	private boolean fWarningNoBuildWorkspaceSelected = false;
	
	/**
	 * Reacts to EMF notifications from the working copy and, because it is a content adapter, from
	 * the objects it contains, which is how BuildProperty notifiers reach it. It refreshes the
	 * build workspace and the excluded components when the JazzSCM element or its properties
	 * change.
	 */
	private Adapter fPropertyChangedAdapter = new EContentAdapter() {
		
		@Override
		public void notifyChanged(Notification notification) {
			// For REMOVE the element leaves through oldValue, and for ADD it arrives through
			// newValue, so both values are read before the branches below.
			Object notifier = notification.getNotifier();
    		Object newValue = notification.getNewValue();
    		Object oldValue = notification.getOldValue();
			int eventType = notification.getEventType();
			if (notifier instanceof BuildDefinition) {
				BuildDefinition definition = (BuildDefinition)notifier;
				// A removed configuration element arrives as the old value of a REMOVE
				// notification on the definition itself.
				if (eventType == Notification.REMOVE && oldValue instanceof IBuildConfigurationElement) {
					IBuildConfigurationElement configElement = (IBuildConfigurationElement)oldValue;
					if ("com.ibm.team.build.jazzscm".equals(configElement.getElementId()) //$NON-NLS-1$
							&& newValue == null) {
						// The JazzSCM config element was removed, clear the scm specific data
						handleBuildWorkspaceUpdated(null);
						// Resetting the exclusions through the setter also re-runs the overlap
						// check, so a stale "delivering excluded components" warning is cleared.
						setComponentsToExclude(new LoadComponents(getTeamRepository(), "")); //$NON-NLS-1$
					}
				}
				if (eventType == Notification.ADD && newValue instanceof IBuildConfigurationElement) {
					IBuildConfigurationElement configElement = (IBuildConfigurationElement)newValue;
					// When the JazzSCM element is added, the adapter is detached and attached
					// again so that the content adapter walks the definition's contents once more,
					// including the new element. Removing it first keeps it from appearing twice
					// in the adapter list.
					if ("com.ibm.team.build.jazzscm".equals(configElement.getElementId()) //$NON-NLS-1$
							&& oldValue == null) {
						((BuildDefinition)fWorkingCopy).eAdapters().remove(fPropertyChangedAdapter);
						((BuildDefinition)fWorkingCopy).eAdapters().add(fPropertyChangedAdapter);
						// The JazzSCM config element was added.  add the property adapter and get the components to exclude and build workspace if
						// they have already been set
						IBuildProperty workspaceProperty = definition.getProperty("team.scm.workspaceUUID"); //$NON-NLS-1$
						// The workspace is fetched again only when no workspace is resolved or the
						// property names a different UUID; for example, a property equal to the
						// current workspace's UUID schedules no new fetch job.
						if (workspaceProperty != null) {
							if (getBuildWorkspace() == null
								|| !workspaceProperty.getValue().equals(getBuildWorkspace().getItemId().getUuidValue())) {
								getBuildWorkspaceFromJazzScmProperty();
							}
						}
						// The exclusions are parsed again whenever the newly added element already
						// carries a loadComponents property.
						IBuildProperty componentsToExcludeProperty = definition.getProperty("team.scm.loadComponents"); //$NON-NLS-1$
						if (componentsToExcludeProperty != null) {
							getComponentsToExcludeFromJazzScmProperty();
						}
					}
				}
			} else if (notifier instanceof BuildProperty) {
				// Property changes come from BuildProperty children, reached through the content
				// adapter; only SET events are handled here.
				IBuildProperty property = (IBuildProperty)notifier;
				if ("team.scm.workspaceUUID".equals(property.getName()) && eventType == Notification.SET) { //$NON-NLS-1$
					// Same guard as in the ADD branch: an unchanged UUID, such as a property set
					// to the same value again, does not start another fetch.
					if (getBuildWorkspace() == null
						|| !property.getValue().equals(getBuildWorkspace().getItemId().getUuidValue())) {
						getBuildWorkspaceFromJazzScmProperty();
					}
				}
				if ("team.scm.loadComponents".equals(property.getName()) && eventType == Notification.SET) { //$NON-NLS-1$
					// Unlike the workspace, the exclusions are parsed again on every SET, with no
					// check for an unchanged value.
					getComponentsToExcludeFromJazzScmProperty();
				}
				
			}
		}
	};
	
	/**
	 * Constructs a new <code>AutoDeliverConfigurationEditor</code> with the
	 * given build configuration elementId and a user-friendly name.
	 * 
	 * @param elementId
	 *            the id of the build configuration element this editor edits
	 * @param title
	 *            a user-friendly name for the configuration element for use in
	 *            the UI
	 */
	public AutoDeliverConfigurationEditor(String elementId, String title) {
		// All the widgets and state are created later in createContent; the constructor only
		// passes the element id and title to the base editor.
		super(elementId, title);
	}

	/**
	 * The widgets must all exist before the steps after them, because
	 * getBuildWorkspaceFromJazzScmProperty, the verify methods and validate read the widget
	 * fields. The components to deliver are parsed inside createComponentsToDeliverWidgets, so the
	 * verify job scheduled below already sees the stored list.
	 */
	@Override
	public void createContent(Composite parent, FormToolkit toolkit) {
		
		fToolkit = toolkit;
		TableWrapLayout layout = new TableWrapLayout();
		// Puts 20 pixels of vertical space between the four sections.
		layout.verticalSpacing = 20;
		parent.setLayout(layout);

		createAutoDeliverTriggerPolicyWidgets(parent);		
		createDeliverTargetWidgets(parent);
		createComponentsToDeliverWidgets(parent);
		createSnapshotOwnerWidgets(parent);
		
		// Starts the build workspace fetch and parses the exclusions. The verify job then checks
		// the stored components against the workspace; it reads the workspace when it runs, which
		// may be before the fetch has finished.
		getBuildWorkspaceFromJazzScmProperty();
		getComponentsToExcludeFromJazzScmProperty();
		createJobToVerifyComponentsToDeliverExistInWorkspace();
		// A final overlap check, so validate reflects the exclusions parsed just above.
		verifyComponentsToDeliverAgainstComponentsToExclude(getComponentsToDeliver(), getComponentsToExclude());
	}

	/**
	 * Lays out the first section: the enable checkbox spanning two columns, then the group label
	 * beside a column of three policy radios, then the abort checkbox, then a gray note naming the
	 * three build properties.
	 */
	private void createAutoDeliverTriggerPolicyWidgets(Composite parent) {
		
		// Create section to contain auto-deliver and enabled setting
		Section section = createSection(parent,
			BuildDefinitionEditorMessages.AutoDeliverConfigurationEditor_DELIVER_TRIGGER_SECTION_TEXT,
			BuildDefinitionEditorMessages.AutoDeliverConfigurationEditor_DELIVER_TRIGGER_SECTION_DESCRIPTION,
			false);
		
		Composite composite = (Composite) section.getClient();

		// Create Auto-deliver enabled button
		boolean isAutoDeliverEnabled = getAutoDeliverEnabledBuildProperty();
		// The checkbox takes its initial state from the enabled property, which reads as true when
		// the property is missing or empty.
		fAutoDeliverEnabledButton = fToolkit.createButton(composite,
			BuildDefinitionEditorMessages.AutoDeliverConfigurationEditor_ENABLE_AUTO_DELIVER_BUTTON_DESCRIPTION,
			SWT.CHECK);
		TableWrapData layoutData = new TableWrapData(TableWrapData.LEFT, TableWrapData.MIDDLE, 1, 2);
		fAutoDeliverEnabledButton.setLayoutData(layoutData);
		fAutoDeliverEnabledButton.setSelection(isAutoDeliverEnabled);
		fAutoDeliverEnabledButton.addSelectionListener(getAutoDeliverEnabledButtonSelectionListener());
		
		Composite labelComposite = fToolkit.createComposite(composite);
		GridLayoutFactory.fillDefaults().applyTo(labelComposite);
		// The label gets its own composite with a grid layout so that GridDataFactory can indent
		// it below.
		labelComposite.setLayoutData(new TableWrapData(TableWrapData.LEFT, TableWrapData.TOP));
		
		Label groupLabel = fToolkit.createLabel(labelComposite,
			BuildDefinitionEditorMessages.AutoDeliverConfigurationEditor_AUTO_DELIVER_TRIGGER_BUTTON_GROUP_LABEL);
		
		// Create the auto-deliver trigger policy group and related buttons
		AutoDeliverTriggerPolicy policy = getAutoDeliverTriggerPolicyBuildProperty();
		Composite group = new Composite(composite, SWT.NONE);
		group.setLayout(new TableWrapLayout());
		group.setLayoutData(new TableWrapData(TableWrapData.FILL_GRAB, TableWrapData.FILL_GRAB, 1, 1));
		// Moves the group label down by the group's client-area top plus 6 pixels, so that it
		// lines up with the radios instead of the group's upper edge.
		GridDataFactory.fillDefaults().indent(0, group.getClientArea().y + 6).applyTo(groupLabel);
		
		fTriggerPolicyAlwaysButton = fToolkit.createButton(group,
				BuildDefinitionEditorMessages.AutoDeliverConfigurationEditor_AUTO_DELIVER_TRIGGER_ALWAYS_BUTTON_DESCRIPTION, 
				SWT.RADIO);
		// Each radio starts selected only if its constant equals the stored policy. A missing or
		// unreadable policy falls back to NO_WARNINGS in the getter, so that radio is selected.
		fTriggerPolicyAlwaysButton.setSelection(policy.equals(AutoDeliverTriggerPolicy.ALWAYS));
		// The radios start enabled only when auto-deliver is on; later toggles go through
		// handleAutoDeliverEnabledButtonSelectionChange.
		fTriggerPolicyAlwaysButton.setEnabled(fAutoDeliverEnabledButton.getSelection());
		fTriggerPolicyAlwaysButton.setData(AutoDeliverTriggerPolicy.ALWAYS);
		fTriggerPolicyAlwaysButton.addSelectionListener(getTriggerPolicyAlwaysButtonSelectionListener());
		
		fTriggerPolicyAlwaysButton.setLayoutData(new TableWrapData());
				
		fTriggerPolicyNoErrorsButton = fToolkit.createButton(group,
			BuildDefinitionEditorMessages.AutoDeliverConfigurationEditor_AUTO_DELIVER_TRIGGER_NO_ERRORS_BUTTON_DESCRIPTION, 
			SWT.RADIO);
		fTriggerPolicyNoErrorsButton.setSelection(policy.equals(AutoDeliverTriggerPolicy.NO_ERRORS));
		fTriggerPolicyNoErrorsButton.setEnabled(fAutoDeliverEnabledButton.getSelection());
		fTriggerPolicyNoErrorsButton.setData(AutoDeliverTriggerPolicy.NO_ERRORS);
		fTriggerPolicyNoErrorsButton.addSelectionListener(getTriggerPolicyNoErrorsButtonSelectionListener());
		
		fTriggerPolicyNoErrorsButton.setLayoutData(new TableWrapData());
		
		fTriggerPolicyNoWarningsButton = fToolkit.createButton(group,
			BuildDefinitionEditorMessages.AutoDeliverConfigurationEditor_AUTO_DELIVER_TRIGGER_NO_WARNINGS_BUTTON_DESCRIPTION, 
			SWT.RADIO);
		fTriggerPolicyNoWarningsButton.setSelection(policy.equals(AutoDeliverTriggerPolicy.NO_WARNINGS));
		fTriggerPolicyNoWarningsButton.setEnabled(fAutoDeliverEnabledButton.getSelection());
		fTriggerPolicyNoWarningsButton.setData(AutoDeliverTriggerPolicy.NO_WARNINGS);
		fTriggerPolicyNoWarningsButton.addSelectionListener(getTriggerPolicyNoWarningsButtonSelectionListener());				
		
		fTriggerPolicyNoWarningsButton.setLayoutData(new TableWrapData());

		// Create the abort on incomplete activity checkbox
		boolean isAbortOnIncompleteActivity = getAbortOnIncompleteActivityBuildProperty();
		fAbortOnIncompleteActivityButton = fToolkit.createButton(composite,
			BuildDefinitionEditorMessages.AutoDeliverConfigurationEditor_ABORT_ON_INCOMPLETE_ACTIVITY_BUTTON_DESCRIPTION,
			SWT.CHECK);
		layoutData = new TableWrapData(TableWrapData.LEFT, TableWrapData.MIDDLE, 1, 2);
		fAbortOnIncompleteActivityButton.setLayoutData(layoutData);
		fAbortOnIncompleteActivityButton.setSelection(isAbortOnIncompleteActivity);
		fAbortOnIncompleteActivityButton.setEnabled(fAutoDeliverEnabledButton.getSelection());
		fAbortOnIncompleteActivityButton.addSelectionListener(getAbortOnIncompleteActivityButtonSelectionListener());				

		// Build Property description label
		createInfoLabel(composite,
			NLS.bind(
				BuildDefinitionEditorMessages.AutoDeliverConfigurationEditor_AUTO_DELIVER_TRIGGER_POLICY_BUILD_PROPERTY,
				new String[] {
					"team.scm.deliver.enabled", //$NON-NLS-1$
					"team.scm.deliver.triggerPolicy", //$NON-NLS-1$
					"team.scm.deliver.abortOnIncompleteActivity" //$NON-NLS-1$
				}),
			2);
	}
	
	/**
	 * Writes the new enabled value to the working copy, switches the dependent controls, marks the
	 * editor dirty and refreshes the form messages, in that order.
	 */
	protected SelectionListener getAutoDeliverEnabledButtonSelectionListener() {
		return new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				boolean selected = fAutoDeliverEnabledButton.getSelection();
				setAutoDeliverEnabledBuildProperty(selected);
				handleAutoDeliverEnabledButtonSelectionChange(selected);
				setDirty(true);
				validate();
			}
		};
	}
	
	protected SelectionListener getTriggerPolicyAlwaysButtonSelectionListener() {
		return new SelectionAdapter() {

			@Override
			public void widgetSelected(SelectionEvent e) {
				// SWT sends a selection event to the radio being deselected as well as to the one
				// being selected; this check lets only the newly selected radio write the policy.
				if (fTriggerPolicyAlwaysButton.getSelection()) {
					setAutoDeliverTriggerPolicyBuildProperty(
						(AutoDeliverTriggerPolicy) fTriggerPolicyAlwaysButton.getData());
					setDirty(true);
					validate();
				}
			}
		};
	}
	
	protected SelectionListener getTriggerPolicyNoErrorsButtonSelectionListener() {
		return new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e){
				// Same guard as the Always radio, so that deselecting this radio writes nothing.
				if (fTriggerPolicyNoErrorsButton.getSelection()) {
					setAutoDeliverTriggerPolicyBuildProperty(
						(AutoDeliverTriggerPolicy) fTriggerPolicyNoErrorsButton.getData());
					setDirty(true);
					validate();
				}
			}
		};
	}
	
	protected SelectionListener getTriggerPolicyNoWarningsButtonSelectionListener() {
		return new SelectionAdapter() {

			@Override
			public void widgetSelected(SelectionEvent e) {
				// Same guard again; the deselected radio of a pair never overwrites the policy.
				if (fTriggerPolicyNoWarningsButton.getSelection()) {
					setAutoDeliverTriggerPolicyBuildProperty(
						(AutoDeliverTriggerPolicy) fTriggerPolicyNoWarningsButton.getData());
					setDirty(true);
					validate();
				}
			}
		};
	}
	
	protected SelectionListener getAbortOnIncompleteActivityButtonSelectionListener() {
		return new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// The abort flag is written as "true" or "false" through Boolean.toString.
				boolean selected = fAbortOnIncompleteActivityButton.getSelection();
				setAbortOnIncompleteActivityBuildProperty(selected);
				setDirty(true);
				validate();
			}
		};
	}
	
	/**
	 * Only the enabled state changes; the stored policy and abort values stay as they are while
	 * auto-deliver is off.
	 */
	protected void handleAutoDeliverEnabledButtonSelectionChange(boolean enabled) {
		fTriggerPolicyAlwaysButton.setEnabled(enabled);
		fTriggerPolicyNoErrorsButton.setEnabled(enabled);
		fTriggerPolicyNoWarningsButton.setEnabled(enabled);
		fAbortOnIncompleteActivityButton.setEnabled(enabled);
	}
	
	/**
	 * Lays out a three-column row (title hyperlink, read-only name text, select button) and a note
	 * naming the target UUID property, then fills the name from the stored UUID, fetching it in
	 * the background when one is present.
	 */
	private void createDeliverTargetWidgets(Composite parent) {
		
		// Create section to display deliver target text field and select button
		Section section = createSection(parent,
			BuildDefinitionEditorMessages.AutoDeliverConfigurationEditor_DELIVER_TARGET_SECTION_TEXT,
			BuildDefinitionEditorMessages.AutoDeliverConfigurationEditor_DELIVER_TARGET_SECTION_DESCRIPTION,
			false, 3);
		
		Composite composite = (Composite) section.getClient();

		// Create deliver target line
		fDeliverTargetTitleHyperlink = fToolkit.createHyperlink(composite, BuildDefinitionEditorMessages.AutoDeliverConfigurationEditor_DELIVER_TARGET_LABEL, SWT.NONE);
		fDeliverTargetTitleHyperlink.addHyperlinkListener(getDeliverTargetHyperlinkListener());
		
		// Captured before any call that disables the link, so it holds the normal link color that
		// setWorkspaceTitleHyperlinkEnablement restores.
		fEnabledHyperlinkForegroundColor = fDeliverTargetTitleHyperlink.getForeground();

		fDeliverTargetTitleHyperlink.setLayoutData(new TableWrapData(TableWrapData.LEFT, TableWrapData.MIDDLE));
		fDeliverTargetTitleHyperlink.addHyperlinkListener(getDeliverTargetHyperlinkListener());

		fDeliverTargetNameText = fToolkit.createText(composite, "", SWT.NONE); //$NON-NLS-1$

		fDisabledHyperlinkForegroundColor = fDeliverTargetNameText.getForeground();
		
		// The name field cannot be typed in; its content comes only from setDeliverTargetNameText,
		// and validate treats blank content as a missing deliver target.
		fDeliverTargetNameText.setEnabled(false);
		fDeliverTargetNameText.setEditable(false);
		
		TableWrapData layoutData = new TableWrapData(TableWrapData.FILL_GRAB, TableWrapData.MIDDLE);
		fDeliverTargetNameText.setLayoutData(layoutData);
		
		fSelectDeliverTargetButton = fToolkit.createButton(composite, BuildDefinitionEditorMessages.AutoDeliverConfigurationEditor_SELECT_DELIVER_TARGET_BUTTON_TITLE, SWT.NONE);
		fSelectDeliverTargetButton.addSelectionListener(getSelectDeliverTargetButtonSelectionListener());
		fSelectDeliverTargetButton.setLayoutData(new TableWrapData());
		
		// Build property description label
		createInfoLabel(composite,
				NLS.bind(
					BuildDefinitionEditorMessages.AutoDeliverConfigurationEditor_DELIVER_TARGET_UUID_BUILD_PROPERTY, 
					"team.scm.deliver.targetUUID"), //$NON-NLS-1$
				3);
		
		String deliverTargetUUID = getDeliverTargetUUIDBuildProperty();
		// An empty UUID leaves the field blank, so validate reports the required-field error.
		if (deliverTargetUUID.length() == 0) {
			setDeliverTargetNameText("", false); //$NON-NLS-1$
		} else {
			// The pending label is not blank, so the required-field error stays off while the
			// fetch is running.
			setDeliverTargetNameText(BuildDefinitionEditorMessages.AutoDeliverConfigurationEditor_PENDING_LABEL, false);
			final IWorkspaceHandle deliverTargetHandle = (IWorkspaceHandle) IWorkspace.ITEM_TYPE.createItemHandle(UUID.valueOf(deliverTargetUUID), null);
			String fetchDeliverTargetJobName = BuildDefinitionEditorMessages.AutoDeliverConfigurationEditor_FETCHING_DELIVER_TARGET_JOB_NAME;
			// Runs off the display thread. It fetches the workspace, stores it, flags a non-stream
			// target, posts the name to the UI and then searches for other definitions with the
			// same target. A job that ends with ERROR severity is reported through
			// handleFetchDeliverTargetFailed.
			Job fetchDeliverTargetJob = new TeamBuildJob(fetchDeliverTargetJobName, true, getTeamRepository()) {
				@Override
				protected IStatus runProtected(IProgressMonitor monitor) throws Exception {
					IWorkspace deliverTarget = fetchWorkspace(deliverTargetHandle, monitor);
					setDeliverTarget(deliverTarget);
					if (deliverTarget != null) {
						setWarningDeliverTargetIsAWorkspace(!deliverTarget.isStream());
						handleUpdateDeliverTargetText(deliverTarget.getName());
						findOtherBuildDefinitionWithSameDeliverTarget(deliverTarget, monitor);
					}
					return Status.OK_STATUS;
				}
				@Override
				protected void jobFinished(IStatus status) {
					if (status.getSeverity() == IStatus.ERROR) {
						handleFetchDeliverTargetFailed(status);
					}
				}
			};
			fetchDeliverTargetJob.schedule();
		}
	}
	
	/**
	 * The target is copied into a final local, so the job searches for the target that was current
	 * when it was scheduled. With no target, the other-definition id is cleared at once instead.
	 */
	protected void createJobToGetOtherBuildDefinitionWithSameDeliverTarget() {
		final IWorkspace deliverTarget = getDeliverTarget();
		if (deliverTarget != null) {
			final String jobName = BuildDefinitionEditorMessages.AutoDeliverConfigurationEditor_FIND_DEFINITION_WITH_SAME_DELIVER_TARGET_JOB_NAME;
			Job job = new TeamBuildJob(jobName, true, getTeamRepository()) {
				
				@Override
				protected IStatus runProtected(IProgressMonitor monitor) throws Exception {
					findOtherBuildDefinitionWithSameDeliverTarget(deliverTarget, monitor);
					return Status.OK_STATUS;
				}
			};
			job.schedule();
		} else {
			setOtherBuildDefinitionWithSameDeliverTarget(null);
		}
	}
	
	/**
	 * Finds another definition that has an auto-deliver element and the same target UUID. Handles
	 * are read in pages of 512, and only the id and properties are fetched for each. The search
	 * stops at the first match that is not the working copy itself.
	 */
	protected void findOtherBuildDefinitionWithSameDeliverTarget(IWorkspace deliverTarget, IProgressMonitor monitor) {
		if (deliverTarget != null) {
			String otherBuildDefinitionIDWithSameDeliverTarget = null;
			// Cleared before searching, so a repository error leaves null behind instead of an id
			// found for a previous target.
			setOtherBuildDefinitionWithSameDeliverTarget(null);
			try {
				ITeamBuildClient buildClient = ClientFactory.getTeamBuildClient(getTeamRepository());
				IItemManager itemManager = getTeamRepository().itemManager();

				BaseBuildDefinitionQueryModel.BuildDefinitionQueryModel buildDefQueryModel = BaseBuildDefinitionQueryModel.BuildDefinitionQueryModel.ROOT;
				IItemQuery itemQuery = (IItemQuery) IItemQuery.FACTORY.newInstance(buildDefQueryModel);
				// The query matches only definitions that contain the auto-deliver configuration
				// element, so definitions without it are never fetched.
				itemQuery.filter(buildDefQueryModel.configurationElements().elementId()._eq("com.ibm.team.build.autoDeliver")); //$NON-NLS-1$
								
				ItemQueryIterator<IBuildDefinitionHandle> iter = new ItemQueryIterator<IBuildDefinitionHandle>(buildClient,
					itemQuery, IQueryService.EMPTY_PARAMETERS);
				
				// The loop condition stops paging once a match is found; the break below only
				// leaves the current page. For example, a match in the second page of 512 means
				// the third page is never requested.
				while (otherBuildDefinitionIDWithSameDeliverTarget == null && iter.hasNext(monitor)) {
					List<IBuildDefinitionHandle> definitionHandles = iter.next(512, monitor);
					List properties = new ArrayList();
					properties.add(IBuildDefinition.PROPERTY_ID);
					properties.add(IBuildDefinition.PROPERTY_PROPERTIES);

					List<IBuildDefinition> items = itemManager.fetchPartialItems(
								definitionHandles, IItemManager.REFRESH, properties,  monitor);
					for(IBuildDefinition item : items) {
					    // Null entries in the fetched list are skipped.
					    if (item != null) {
							IBuildProperty otherDeliverTargetProperty = item.getProperty("team.scm.deliver.targetUUID"); //$NON-NLS-1$
							// Target UUIDs are compared as strings, and sameItemId keeps the
							// definition being edited from matching its own stored target.
							if(otherDeliverTargetProperty != null && deliverTarget.getItemId().getUuidValue().equals(otherDeliverTargetProperty.getValue())
								&& !item.sameItemId(fWorkingCopy)) {
								otherBuildDefinitionIDWithSameDeliverTarget = item.getId();
								break;
							}
						}
					}
				}
				setOtherBuildDefinitionWithSameDeliverTarget(otherBuildDefinitionIDWithSameDeliverTarget);
			} catch (TeamRepositoryException exception) {
				BuildUIPlugin.log(exception);
			}
			// The UI is notified even after a logged error, in which case the id passed on is the
			// null set at the start.
			handleOtherBuildDefinitionUsingSameDeliverTarget(otherBuildDefinitionIDWithSameDeliverTarget);
		}
	}
	
	/**
	 * Posts to the display thread: it refreshes the form messages, then shows the warning dialog
	 * only when a match exists and the one-time gate is still set.
	 */
	protected void handleOtherBuildDefinitionUsingSameDeliverTarget(final String otherBuildDefinitionIDWithSameDeliverTarget) {
		Display.getDefault().asyncExec(new Runnable() {
			
			@Override
			public void run() {
				// The job can finish after the editor has been closed, so disposed widgets are
				// left alone.
				if (!fDeliverTargetNameText.isDisposed()) {
					validate();
					String deliverTargetName = fDeliverTargetNameText.getText();
					if (getShouldShowDeliverTargetInUseWarningDialog()
						&& otherBuildDefinitionIDWithSameDeliverTarget != null
						&& deliverTargetName != null) {
						setShouldShowDeliverTargetInUseWarningDialog(false);
						Dialog dialog = getDeliverTargetAlreadyInUseWarningDialog(deliverTargetName, otherBuildDefinitionIDWithSameDeliverTarget);
						int result = dialog.open();
						if (result == Window.OK)
							dialog.close();
					}
				}
			}
		});
	}
	
	/**
	 * Builds a warning message dialog with a single OK button, whose message names the deliver
	 * target and the definition that already uses it.
	 */
	protected Dialog getDeliverTargetAlreadyInUseWarningDialog(String deliverTargetName, String buildDefinitionID) {
		return new MessageDialog(fDeliverTargetTitleHyperlink.getShell(),
			BuildDefinitionEditorMessages.AutoDeliverConfigurationEditor_DELIVER_TARGET_USED_ALREADY_WARNING_TITLE, 
			null /* no image */,
			NLS.bind(
				BuildDefinitionEditorMessages.AutoDeliverConfigurationEditor_DELIVER_TARGET_USED_ALREADY_WARNING_MESSAGE,
				deliverTargetName, buildDefinitionID),
			MessageDialog.WARNING, new String[] {IDialogConstants.OK_LABEL}, 1);
	}
	
	/**
	 * Full fetch through the item manager; a TeamRepositoryException propagates to the calling
	 * job, which reports it through its status.
	 */
	protected IWorkspace fetchWorkspace(IWorkspaceHandle workspaceHandle, IProgressMonitor monitor) throws TeamRepositoryException {
		return (IWorkspace) getTeamRepository().itemManager().fetchCompleteItem(
				workspaceHandle, IItemManager.DEFAULT, monitor);
	}	
	
	/**
	 * Called from the fetch job's thread; widget changes must run on the display thread, hence
	 * asyncExec.
	 */
	protected void handleUpdateDeliverTargetText(final String deliverTargetName)
	{
		Display.getDefault().asyncExec(new Runnable() {
			@Override
			public void run() {
				if (!fDeliverTargetNameText.isDisposed()) {
					setDeliverTargetNameText(deliverTargetName, true);
				}
			}
		});
	}
	
	/**
	 * Chooses the message from the exception in the job status: ItemNotFoundException shows the
	 * deleted-target text, PermissionDeniedException shows the no-read-access text, and anything
	 * else shows the generic fetch error.
	 */
	protected void handleFetchDeliverTargetFailed(final IStatus status)
	{
		Display.getDefault().asyncExec(new Runnable() {
			@Override
			public void run() {
				if (!fDeliverTargetNameText.isDisposed()) {
					String errorMessage = BuildDefinitionEditorMessages.AutoDeliverConfigurationEditor_ERROR_FETCHING_DELIVER_TARGET;
					if (status.getException() instanceof ItemNotFoundException){
						errorMessage = BuildDefinitionEditorMessages.AutoDeliverConfigurationEditor_DELIVER_TARGET_DELETED;
					} else if (status.getException() instanceof PermissionDeniedException) {
						errorMessage = BuildDefinitionEditorMessages.AutoDeliverConfigurationEditor_DELIVER_TARGET_NO_READ_ACCESS;
					} 
					// The error text is not blank, so validate does not also report a missing
					// target; passing false greys out the field and the title link.
					setDeliverTargetNameText(errorMessage, false);
				}
			}
		});
	}

	/**
	 * Synchronized because the fetch job writes the target while the display thread reads it.
	 */
	protected synchronized IWorkspace getDeliverTarget()
	{
		return fDeliverTarget;
	}
	
	protected synchronized void setDeliverTarget(IWorkspace deliverTarget)
	{
		fDeliverTarget = deliverTarget;
	}
	
	protected synchronized boolean getWarningDeliverTargetIsAWorkspace()
	{
		return fWarningDeliverTargetIsAWorkspace;
	}
	
	protected synchronized void setWarningDeliverTargetIsAWorkspace(boolean isWorkspace)
	{
		fWarningDeliverTargetIsAWorkspace = isWorkspace;
	}
	
	protected synchronized String getOtherBuildDefinitionWithSameDeliverTarget()
	{
		return fOtherBuildDefinitionWithSameDeliverTarget;
	}
	
	private synchronized void setOtherBuildDefinitionWithSameDeliverTarget(String buildDefinitionName)
	{
		fOtherBuildDefinitionWithSameDeliverTarget = buildDefinitionName;
	}
	
	/**
	 * Not synchronized: both the getter and the setter are called only inside the display-thread
	 * runnable of handleOtherBuildDefinitionUsingSameDeliverTarget.
	 */
	private boolean getShouldShowDeliverTargetInUseWarningDialog()
	{
		return fShouldShowDeliverTargetAlreadyUsedDialog;
	}
	
	private void setShouldShowDeliverTargetInUseWarningDialog(boolean shouldShowDialog)
	{
		fShouldShowDeliverTargetAlreadyUsedDialog = shouldShowDialog;
	}
	
	protected IHyperlinkListener getDeliverTargetHyperlinkListener() {
		return new HyperlinkAdapter() {
			@Override
			public void linkActivated(HyperlinkEvent e) {
				openWorkspaceEditor();
			}
		};
	}
	
	/**
	 * Opens the deliver target in the workspace editor, but only when there is an active window
	 * and page. The title link that calls this is disabled while no target is resolved.
	 */
	protected void openWorkspaceEditor()
	{
		IWorkbenchWindow window = PlatformUI.getWorkbench().getActiveWorkbenchWindow();
		if(window != null) {
			IWorkbenchPage page = window.getActivePage();
			if(page != null) {
				TeamPlacePart2.open(page, TeamPlaceEditorInput.newForEdit(AbstractPlaceWrapper.newWrapper(getDeliverTarget())));
			}
		}
	}
	
	/**
	 * Accepts a chosen stream directly; a chosen workspace is used only if the user confirms the
	 * question dialog. Cancelling the chooser returns null and changes nothing.
	 */
	protected SelectionListener getSelectDeliverTargetButtonSelectionListener() {
		return new SelectionAdapter() {			
			@Override
			public void widgetSelected(SelectionEvent e) {
				IWorkspace workspace = openDeliverTargetChooserDialog(fDeliverTargetTitleHyperlink.getShell(), getTeamRepository());
				if (workspace != null && (workspace.isStream()
					|| confirmWorkspaceAsDeliverTargetSelection())) {
					setNewDeliverTarget(workspace);
				}
			}			
		};
	}
	
	/**
	 * The chooser is limited to streams; a null wrapper from the dialog is returned as null.
	 */
	protected IWorkspace openDeliverTargetChooserDialog(Shell shell, ITeamRepository teamRepository) {
		
		AbstractPlaceWrapper wrapper = WorkspaceAndStreamSelectionDialog.getWorkspaceOrStream(
			shell, teamRepository, null,
			WORKSPACES_OR_STREAMS.STREAMS, null);

    	if (wrapper != null) {
    		return wrapper.getWorkspace();
    	}
    	return null;
	}
	
	protected boolean confirmWorkspaceAsDeliverTargetSelection()
	{
		// openQuestion returns true only when the user answers yes.
		return MessageDialog.openQuestion(fDeliverTargetTitleHyperlink.getShell(), 
				BuildDefinitionEditorMessages.AutoDeliverConfigurationEditor_CONFIRM_DELIVER_TARGET_SELECTION_DIALOG_TITLE, 
				BuildDefinitionEditorMessages.AutoDeliverConfigurationEditor_CONFIRM_DELIVER_TARGET_SELECTION_DIALOG_DESCRIPTION);
	}
	
	/**
	 * Stores the target and its workspace flag, writes the UUID property, shows the name with the
	 * link enabled, marks the editor dirty, starts the search for other definitions using this
	 * target, and refreshes the messages. A null target is ignored.
	 */
	protected void setNewDeliverTarget(IWorkspace deliverTarget) {
		if (deliverTarget != null) {
			setDeliverTarget(deliverTarget);
			setWarningDeliverTargetIsAWorkspace(! deliverTarget.isStream());
			setDeliverTargetUUIDBuildProperty(deliverTarget.getItemId().getUuidValue());
			setDeliverTargetNameText(deliverTarget.getName(), true);
			setDirty(true);
			createJobToGetOtherBuildDefinitionWithSameDeliverTarget();
			validate();
		}
	}

	/**
	 * The text, the field's enabled state and the title link always change together; false is used
	 * for blank, pending and error texts, true only for a resolved target's name.
	 */
	private void setDeliverTargetNameText(String text, boolean isDeliverTargetSet) {
		fDeliverTargetNameText.setText(text);
		fDeliverTargetNameText.setEnabled(isDeliverTargetSet);
		setWorkspaceTitleHyperlinkEnablement(isDeliverTargetSet);
	}
	
	/**
	 * A disabled link gets the gray foreground and no underline, so it does not look clickable.
	 */
	private void setWorkspaceTitleHyperlinkEnablement(boolean enabled) {
		fDeliverTargetTitleHyperlink.setForeground(enabled ? fEnabledHyperlinkForegroundColor : fDisabledHyperlinkForegroundColor);
		fDeliverTargetTitleHyperlink.setUnderlined(enabled);
		fDeliverTargetTitleHyperlink.setEnabled(enabled);
	}

	/**
	 * Lays out a four-column section: the deliver-all checkbox, the component list row (label,
	 * count text, select and clear buttons), and the add-new and remove checkboxes, each followed
	 * by a note naming its build property and separated by spacers.
	 */
	private void createComponentsToDeliverWidgets(Composite parent) {
		
		// Create section to contain the components to deliver settings
		Section section = createSection(parent,
			BuildDefinitionEditorMessages.AutoDeliverConfigurationEditor_COMPONENTS_TO_DELIVER_SECTION_TEXT,
			BuildDefinitionEditorMessages.AutoDeliverConfigurationEditor_COMPONENTS_TO_DELIVER_SECTION_DESCRIPTION,
			false, 4);
		
		Composite composite = (Composite) section.getClient();

		// Create deliver all components button
		boolean isDeliverAllcomponents = getDeliverAllComponentsBuildProperty();
		fDeliverAllComponentsButton = fToolkit.createButton(composite,
			BuildDefinitionEditorMessages.AutoDeliverConfigurationEditor_DELIVER_ALL_COMPONENTS_BUTTON_DESCRIPTION,
			SWT.CHECK);
		TableWrapData layoutData = new TableWrapData(TableWrapData.LEFT, TableWrapData.MIDDLE, 1, 4);
		fDeliverAllComponentsButton.setLayoutData(layoutData);
		fDeliverAllComponentsButton.setSelection(isDeliverAllcomponents);
		fDeliverAllComponentsButton.addSelectionListener(getDeliverAllComponentsButtonSelectionListener());
		
		// Build Property description label
		createInfoLabel(composite,
			NLS.bind(
				BuildDefinitionEditorMessages.AutoDeliverConfigurationEditor_DELIVER_ALL_COMPONENTS_BUILD_PROPERTY, 
				"team.scm.deliver.deliverAllComponents"), //$NON-NLS-1$
			4);
		
		createSpacer(composite, 10, 4);
		
		String componentsToDeliverValue = getComponentsToDeliverBuildProperty();
		// The stored property string is parsed into the component set before the text field and
		// buttons that depend on it are built.
		setComponentsToDeliver(new LoadComponents(getTeamRepository(), componentsToDeliverValue));

		createLabel(composite, BuildDefinitionEditorMessages.AutoDeliverConfigurationEditor_COMPONENTS_TO_DELIVER_INTRO_LABEL);
		
		// The field briefly holds the raw property string; updateComponentsToDeliver below
		// replaces it with a component count or a blank.
		fComponentsToDeliverText = fToolkit.createText(composite, componentsToDeliverValue, SWT.NONE);
		fComponentsToDeliverText.setEnabled(false);
		fComponentsToDeliverText.setEditable(false);
		
		layoutData = new TableWrapData(TableWrapData.FILL_GRAB, TableWrapData.MIDDLE);
		// Caps the count field at 200 pixels wide.
		layoutData.maxWidth = 200;
		fComponentsToDeliverText.setLayoutData(layoutData);
		
		fSelectComponentsToDeliverButton = fToolkit.createButton(composite,
			BuildDefinitionEditorMessages.AutoDeliverConfigurationEditor_SELECT_COMPONENTS_TO_DELIVER_BUTTON_TITLE, SWT.NONE);
		fSelectComponentsToDeliverButton.addSelectionListener(getSelectComponentsToDeliverButtonSelectionListener());

		fClearComponentsToDeliverButton = fToolkit.createButton(composite,
			BuildDefinitionEditorMessages.AutoDeliverConfigurationEditor_CLEAR_COMPONENTS_TO_DELIVER_BUTTON_TITLE, SWT.NONE);
		fClearComponentsToDeliverButton.addSelectionListener(getClearComponentsToDeliverButtonSelectionListener());
		
		// Both calls read the deliver-all checkbox and the select and clear buttons, so they must
		// follow the creation of all three.
		updateComponentsToDeliver();
		updateComponentsToDeliverButtonsEnablement();

		// Build Property description label
		createInfoLabel(composite,
			NLS.bind(
				BuildDefinitionEditorMessages.AutoDeliverConfigurationEditor_COMPONENTS_TO_DELIVER_BUILD_PROPERTY, 
				"team.scm.deliver.componentsToDeliver"), //$NON-NLS-1$
			4);
		
		createSpacer(composite, 10, 4);

		// Create add new components to deliver target button
		boolean isAddNewComponents = getAddNewComponentsBuildProperty();
		fAddNewComponentsToTargetButton = fToolkit.createButton(composite,
			BuildDefinitionEditorMessages.AutoDeliverConfigurationEditor_ADD_NEW_COMPONENTS_BUTTON_DESCRIPTION,
			SWT.CHECK);
		layoutData = new TableWrapData(TableWrapData.LEFT, TableWrapData.MIDDLE, 1, 4);
		fAddNewComponentsToTargetButton.setLayoutData(layoutData);
		fAddNewComponentsToTargetButton.setSelection(isAddNewComponents);
		fAddNewComponentsToTargetButton.addSelectionListener(getAddNewComponentsToTargetButtonSelectionListener());
		
		// Build Property description label
		createInfoLabel(composite,
			NLS.bind(
				BuildDefinitionEditorMessages.AutoDeliverConfigurationEditor_ADD_NEW_COMPONENTS_BUILD_PROPERTY, 
				"team.scm.deliver.addNewComponentsToTarget"), //$NON-NLS-1$
			4);
		
		createSpacer(composite, 10, 4);

		// Create remove components in deliver target button
		boolean isRemoveComponentsInTarget = getRemoveComponentsInTargetBuildProperty();
		fRemoveComponentsInTargetButton = fToolkit.createButton(composite,
			BuildDefinitionEditorMessages.AutoDeliverConfigurationEditor_REMOVE_COMPONENTS_IN_DELIVER_TARGET_BUTTON_DESCRIPTION,
			SWT.CHECK);
		layoutData = new TableWrapData(TableWrapData.LEFT, TableWrapData.MIDDLE, 1, 4);
		fRemoveComponentsInTargetButton.setLayoutData(layoutData);
		fRemoveComponentsInTargetButton.setSelection(isRemoveComponentsInTarget);
		fRemoveComponentsInTargetButton.addSelectionListener(getRemoveComponentsInTargetButtonSelectionListener());
		
		// Build Property description label
		createInfoLabel(composite,
			NLS.bind(
				BuildDefinitionEditorMessages.AutoDeliverConfigurationEditor_REMOVE_COMPONENTS_IN_DELIVER_TARGET_BUILD_PROPERTY, 
				"team.scm.deliver.removeComponentsInTarget"), //$NON-NLS-1$
			4);
	}

	/**
	 * Besides writing the property, it refreshes the count text, the list buttons and the snapshot
	 * owner radios, which are enabled only while every component is delivered.
	 */
	protected SelectionListener getDeliverAllComponentsButtonSelectionListener() {
		return new SelectionAdapter() {			
			@Override
			public void widgetSelected(SelectionEvent e) {
				boolean selection = fDeliverAllComponentsButton.getSelection();
				setDeliverAllComponentsBuildProperty(selection);
				updateComponentsToDeliver();
				updateComponentsToDeliverButtonsEnablement();
				updateSnapshotOwnerButtonEnablement();
				setDirty(true);
				validate();
			}
		};
	}

	/**
	 * Select needs a resolved build workspace, because components are picked from it; Clear needs
	 * a non-empty list. For example, with deliver-all off, a fetched workspace and 0 components,
	 * Select is enabled and Clear is disabled.
	 */
	protected void updateComponentsToDeliverButtonsEnablement() {
		fSelectComponentsToDeliverButton.setEnabled(! fDeliverAllComponentsButton.getSelection() 
			&& getBuildWorkspace() != null);
		fClearComponentsToDeliverButton.setEnabled(! fDeliverAllComponentsButton.getSelection() 
			&& getComponentsToDeliver().getComponentHandles().size() > 0);
	}
	
	protected SelectionListener getAddNewComponentsToTargetButtonSelectionListener() {
		return new SelectionAdapter() {
			
			@Override
			public void widgetSelected(SelectionEvent e) {
				// The checkbox state is written directly as the add-new-components property.
				setAddNewComponentsBuildProperty(fAddNewComponentsToTargetButton.getSelection());
				setDirty(true);
				validate();
			}
			
		};
	}
	
	protected SelectionListener getRemoveComponentsInTargetButtonSelectionListener() {
		return new SelectionAdapter() {
			
			@Override
			public void widgetSelected(SelectionEvent e) {
				// The checkbox state is written directly as the remove-components property.
				setRemoveComponentsInTargetBuildProperty(fRemoveComponentsInTargetButton.getSelection());
				setDirty(true);
				validate();
			}
			
		};
	}
	
	/**
	 * Schedules a job that fetches the workspace named by the SCM UUID property and passes it to
	 * handleBuildWorkspaceUpdated. With an empty UUID nothing is scheduled and the current
	 * workspace is kept. An IllegalArgumentException while building the handle is logged and no
	 * job runs.
	 */
	protected synchronized void getBuildWorkspaceFromJazzScmProperty() {
		String workspaceUUID = getBuildWorkspaceUUIDBuildProperty();
		if (workspaceUUID.length() > 0) {
			try {
				final IWorkspaceHandle workspaceHandle = (IWorkspaceHandle) IWorkspace.ITEM_TYPE.createItemHandle(UUID.valueOf(workspaceUUID), null);
				if (workspaceHandle != null) {
					String fetchBuildWorkspaceJobName = BuildDefinitionEditorMessages.AutoDeliverConfigurationEditor_FETCHING_BUILD_WORKSPACE_JOB_NAME;
					Job fetchBuildWorkspaceJob = new TeamBuildJob(fetchBuildWorkspaceJobName, true, getTeamRepository()) {
						@Override
						protected IStatus runProtected(IProgressMonitor monitor) throws Exception {
							handleBuildWorkspaceUpdated(fetchWorkspace(workspaceHandle, monitor));
							return Status.OK_STATUS;
						}
					};
					fetchBuildWorkspaceJob.schedule();
				}
			} catch (IllegalArgumentException e) {
				BuildUIPlugin.log(e);
			}
		}
	}
	
	/**
	 * Parses the SCM exclusion property; the setter then re-runs the overlap check against the
	 * components to deliver.
	 */
	protected synchronized void getComponentsToExcludeFromJazzScmProperty() {
		String componentsToExclude = getComponentsToExcludeBuildProperty();
		setComponentsToExclude(new LoadComponents(getTeamRepository(), componentsToExclude));
	}
	/**
	 * Stores the workspace (null when none) and schedules the verify job, which reads the
	 * workspace when it runs. On the display thread it then sets the no-workspace warning,
	 * refreshes the list buttons and validates, skipping the last two once the widgets are
	 * disposed.
	 */
	protected void handleBuildWorkspaceUpdated(final IWorkspace workspace) {
		setBuildWorkspace(workspace);
		createJobToVerifyComponentsToDeliverExistInWorkspace();
		
		Display.getDefault().asyncExec(new Runnable() {
			
			@Override
			public void run() {
				setWarningNoBuildWorkspaceSelected(workspace == null);
				if (! (fSelectComponentsToDeliverButton.isDisposed() || fDeliverAllComponentsButton.isDisposed())) {
					updateComponentsToDeliverButtonsEnablement();
					validate();
				}
			}
		});
	}
	

	protected synchronized IWorkspace getBuildWorkspace() {
		return fBuildWorkspace;
	}

	protected synchronized void setBuildWorkspace(IWorkspace workspace) {
		fBuildWorkspace = workspace;
	}

	protected synchronized LoadComponents getComponentsToExclude() {
		return fComponentsToExclude;
	}

	/**
	 * Every change to the exclusions re-runs the overlap check, which ends with validate.
	 */
	protected synchronized void setComponentsToExclude(LoadComponents componentsToExclude) {
		this.fComponentsToExclude = componentsToExclude;
		verifyComponentsToDeliverAgainstComponentsToExclude(getComponentsToDeliver(), componentsToExclude);
	}

	protected synchronized LoadComponents getComponentsToDeliver() {
		return fComponentsToDeliver;
	}

	/**
	 * Does not re-check anything; callers follow it with updateComponentsToDeliver or with the
	 * verify job.
	 */
	protected synchronized void setComponentsToDeliver(LoadComponents componentsToDeliver) {
		this.fComponentsToDeliver = componentsToDeliver;
	}

	protected synchronized boolean getWarningNoComponentsToDeliver() {
		return fWarningNoComponentsToDeliver;
	}

	protected synchronized void setWarningNoComponentsToDeliver(boolean noComponents) {
		this.fWarningNoComponentsToDeliver = noComponents;
	}

	protected synchronized boolean getWarningSomeComponentsToDeliverNoLongerExist() {
		return fWarningSomeComponentsToDeliverNoLongerExist;
	}

	protected synchronized void setWarningSomeComponentsToDeliverNoLongerExist(
			boolean missingComponents) {
		this.fWarningSomeComponentsToDeliverNoLongerExist = missingComponents;
	}

	protected synchronized boolean getWarningDeliveringFromComponentsToExclude() {
		return fWarningDeliveringFromComponentsToExclude;
	}

	protected synchronized void setWarningDeliveringFromComponentsToExclude(
			boolean warningDeliveringFromComponentsToExclude) {
		this.fWarningDeliveringFromComponentsToExclude = warningDeliveringFromComponentsToExclude;
	}

	protected synchronized boolean getWarningNoBuildWorkspaceSelected() {
		return fWarningNoBuildWorkspaceSelected;
	}

	protected synchronized void setWarningNoBuildWorkspaceSelected(
			boolean warningNoBuildWorkspaceSelected) {
		this.fWarningNoBuildWorkspaceSelected = warningNoBuildWorkspaceSelected;
	}
	
	/**
	 * Opens the picker seeded with the current list. When the picker returns a different
	 * collection object, the missing-components warning is cleared, since the choice came from the
	 * workspace. openComponentsToDeliverSelector returns the seed itself when there is no
	 * workspace or an error occurs, and in that case the warning is kept.
	 */
	protected SelectionListener getSelectComponentsToDeliverButtonSelectionListener() {
		return new SelectionAdapter() {			
			@Override
			public void widgetSelected(SelectionEvent e) {
				Collection<IComponentHandle> initialSelection;
				if (getComponentsToDeliver() != null) {
					initialSelection = getComponentsToDeliver().getComponentHandles();
				} else {
					initialSelection = Collections.emptyList();
				}
				Collection<IComponentHandle> componentsToDeliver = openComponentsToDeliverSelector(initialSelection);
				if (componentsToDeliver != null) {
					if (initialSelection != componentsToDeliver) {
						setWarningSomeComponentsToDeliverNoLongerExist(false);
					}
					newComponentsToDeliverSelected(componentsToDeliver);
				}
			}			
		};
	}
	
	/**
	 * After confirmation it empties the list, and the refresh sets the empty-list warning. It then
	 * validates, marks the editor dirty and clears the stored property.
	 */
	protected SelectionListener getClearComponentsToDeliverButtonSelectionListener() {
		return new SelectionAdapter() {			
			@Override
			public void widgetSelected(SelectionEvent e) {
				if (confirmClearComponentsToDeliver()) {
					setComponentsToDeliver(new LoadComponents(Collections.<IComponentHandle>emptyList()));
					updateComponentsToDeliver();
					validate();
					setDirty(true);
					setComponentsToDeliverBuildProperty(""); //$NON-NLS-1$
				}
			}			
		};
	}
	
	/**
	 * openConfirm returns true only when the user presses OK.
	 */
	protected boolean confirmClearComponentsToDeliver() {
		return MessageDialog.openConfirm(fClearComponentsToDeliverButton.getShell(),
			BuildDefinitionEditorMessages.AutoDeliverConfigurationEditor_CLEAR_COMPONENTS_TO_DELIVER_CONFIRM_TITLE, 
			BuildDefinitionEditorMessages.AutoDeliverConfigurationEditor_CLEAR_COMPONENTS_TO_DELIVER_CONFIRM_TEXT);
	}

	/**
	 * Shows the component picker for the build workspace. Without a workspace, or after a logged
	 * repository error, it returns the initial selection unchanged.
	 */
	protected Collection<IComponentHandle> openComponentsToDeliverSelector(Collection<IComponentHandle> initialSelection) {
		try {
			Collection<IComponentHandle> componentsToDeliver = initialSelection;
			IWorkspace buildWorkspace = getBuildWorkspace();
			if (buildWorkspace != null) {

		        componentsToDeliver = WorkspaceComponentSelectionDialog.pickWorkspaceComponents(
		        	fSelectComponentsToDeliverButton.getShell(),
		        	getTeamRepository(),
					buildWorkspace, 
					BuildDefinitionEditorMessages.AutoDeliverConfigurationEditor_PICK_COMPONENTS_TO_DELIVER_TITLE, 
					BuildDefinitionEditorMessages.AutoDeliverConfigurationEditor_PICK_COMPONENTS_TO_DELIVER_DESC, 
					initialSelection, 
					null);
			}
			return componentsToDeliver;
		} catch (TeamRepositoryException e) {
			BuildUIPlugin.log(e);
			return initialSelection;
		}
	}

	/**
	 * First re-checks the overlap with the exclusions, then fills the count text. Deliver-all
	 * shows a blank field. A count of 0 blanks the field, sets the empty-list warning and clears
	 * the missing and overlap warnings; 1 uses the singular message and 3 uses the plural one with
	 * 3 bound in.
	 */
	protected void updateComponentsToDeliver() {
		verifyComponentsToDeliverAgainstComponentsToExclude(getComponentsToDeliver(), getComponentsToExclude());
		if (fDeliverAllComponentsButton.getSelection()) {
			fComponentsToDeliverText.setText(""); //$NON-NLS-1$
		} else {
			int numComponentsToDeliver = getComponentsToDeliver().getComponentHandles().size();
			if (numComponentsToDeliver == 0){
				setWarningSomeComponentsToDeliverNoLongerExist(false);
				setWarningDeliveringFromComponentsToExclude(false);
				setWarningNoComponentsToDeliver(true);
				fComponentsToDeliverText.setText(""); //$NON-NLS-1$
			} else {
				setWarningNoComponentsToDeliver(false);
				String messageId = numComponentsToDeliver > 1 
					? BuildDefinitionEditorMessages.AutoDeliverConfigurationEditor_NUMBER_OF_COMPONENTS_TO_DELIVER_TEXT_MULTI
					: BuildDefinitionEditorMessages.AutoDeliverConfigurationEditor_NUMBER_OF_COMPONENTS_TO_DELIVER_TEXT;
				fComponentsToDeliverText.setText(NLS.bind(messageId, Integer.valueOf(numComponentsToDeliver)));
			}
			// The buttons are refreshed only in the branch where the list is in use; the
			// deliver-all listener refreshes them itself.
			updateComponentsToDeliverButtonsEnablement();
		}
	}
	
	/**
	 * Wraps the chosen handles, serializes them with getBuildProperty into the property, refreshes
	 * the count text and warnings, then validates and marks the editor dirty. A null collection is
	 * ignored.
	 */
	protected void newComponentsToDeliverSelected(
			Collection<IComponentHandle> componentsToDeliver) {
		if (componentsToDeliver != null) {
			setComponentsToDeliver(new LoadComponents(componentsToDeliver));
			String componentsToDeliverString = getComponentsToDeliver().getBuildProperty();
			setComponentsToDeliverBuildProperty(componentsToDeliverString);
			updateComponentsToDeliver();
			validate();
			setDirty(true);
		}
	}

	/**
	 * Schedules the existence check only when the list is non-empty; an empty or null list clears
	 * the missing-components warning at once. The job reads the build workspace when it runs and
	 * clears the warning if none is resolved yet.
	 */
	private void createJobToVerifyComponentsToDeliverExistInWorkspace() {
		if (getComponentsToDeliver() != null && getComponentsToDeliver().getComponentHandles().size() > 0) {
			Job verifyingComponentsToDeliverJob = new TeamBuildJob(
					BuildDefinitionEditorMessages.AutoDeliverConfigurationEditor_VERIFY_COMPONENTS_EXIST_IN_WORKSPACE_JOB_NAME, false, getTeamRepository()) {
						
				@Override
				protected IStatus runProtected(IProgressMonitor monitor)
						throws Exception {
					IWorkspace buildWorkspace = getBuildWorkspace();
					if(buildWorkspace != null) {
		    			verifyComponentsToDeliverExistInWorkspace(AutoDeliverConfigurationEditor.this.getTeamRepository(), 
		    					buildWorkspace, getComponentsToDeliver().getComponentHandles(), monitor);
		    		} else {
		    			setWarningSomeComponentsToDeliverNoLongerExist(false);
		    		}
	                return Status.OK_STATUS;
				}
			};
			verifyingComponentsToDeliverJob.schedule();
		} else {
			setWarningSomeComponentsToDeliverNoLongerExist(false);
		}
	}
		
	/**
	 * Opens a connection to the build workspace (10 of 100 progress ticks) and asks for each
	 * component's info; the first ComponentNotInWorkspaceException sets the warning and stops the
	 * loop. For a list A, B, C with B missing, C is never checked. A repository error is logged
	 * and leaves the warning false.
	 */
	protected void verifyComponentsToDeliverExistInWorkspace(ITeamRepository repo, IWorkspace buildWorkspace, Collection<IComponentHandle> currentComponentsToDeliverList,
			IProgressMonitor progress) {
		boolean isMissingComponents = false;
		if(currentComponentsToDeliverList != null && currentComponentsToDeliverList.size() > 0) {

			SubMonitor monitor = SubMonitor.convert(progress, 100);

			try {
				IWorkspaceConnection connection = SCMPlatform.getWorkspaceManager(getTeamRepository()).getWorkspaceConnection(buildWorkspace, monitor.newChild(10));
				
				for (IComponentHandle componentHandle : currentComponentsToDeliverList) {
					try {
						connection.getComponentInfo(componentHandle);
					} catch (ComponentNotInWorkspaceException exception){
						// component is not in the build workspace
						isMissingComponents = true;
						break;
					}
				}
				
			} catch (TeamRepositoryException e) {
				BuildUIPlugin.log(e);
			}
		}
		setWarningSomeComponentsToDeliverNoLongerExist(isMissingComponents);
		// The flag is set from the job thread, so the message refresh is posted to the display
		// thread.
		handleUpdateToMissingComponentInComponentsToDeliverList();
	}
	
	/**
	 * Refreshes the messages on the display thread unless the editor's widgets are already
	 * disposed.
	 */
	private void handleUpdateToMissingComponentInComponentsToDeliverList() {
		Display.getDefault().asyncExec(new Runnable() {
			@Override
			public void run() {
				if (!fComponentsToDeliverText.isDisposed()) {
					validate();
				}
			}
		});
	}
	
	/**
	 * Sets the overlap warning. With deliver-all on, any exclusion counts as overlap, since every
	 * component is delivered; otherwise the two sets must intersect, e.g. deliver {A, B} and
	 * exclude {B} gives {B}. A null set on either side clears the warning. It reads the
	 * deliver-all checkbox, so it needs the widgets to exist.
	 */
	protected void verifyComponentsToDeliverAgainstComponentsToExclude(LoadComponents componentsToDeliver, LoadComponents componentsToExclude) {
		boolean isDeliveredComponentsAlsoExcluded = false;
		if(componentsToDeliver != null && componentsToExclude != null) {
			if (fDeliverAllComponentsButton.getSelection() && componentsToExclude.getComponentHandles().size() > 0) {
				isDeliveredComponentsAlsoExcluded = true;
			} else {
				Collection<IComponentHandle> intersection = componentsToExclude.getIntersectingComponents(componentsToDeliver.getComponentHandles());
				isDeliveredComponentsAlsoExcluded = intersection.size() > 0;
			}
		}
		setWarningDeliveringFromComponentsToExclude(isDeliveredComponentsAlsoExcluded);
		// Validation runs here, so every caller of the overlap check gets its messages refreshed
		// without a separate call.
		validate();
	}

	/**
	 * Lays out a two-column section: a group label beside two radios for keeping or changing the
	 * snapshot owner, then the property note. The radios are enabled only while deliver-all is on.
	 */
	private void createSnapshotOwnerWidgets(Composite parent) {
		// Create section to contain snapshot owner setting
		Section section = createSection(parent,
			BuildDefinitionEditorMessages.AutoDeliverConfigurationEditor_SNAPSHOT_OWNER_SECTION_TEXT,
			BuildDefinitionEditorMessages.AutoDeliverConfigurationEditor_SNAPSHOT_OWNER_SECTION_DESCRIPTION,
			false,
			2);
		
		Composite composite = (Composite) section.getClient();
				
		Composite labelComposite = fToolkit.createComposite(composite);
		GridLayoutFactory.fillDefaults().applyTo(labelComposite);
		labelComposite.setLayoutData(new TableWrapData(TableWrapData.LEFT, TableWrapData.TOP));
		
		Label groupLabel = fToolkit.createLabel(labelComposite,
			BuildDefinitionEditorMessages.AutoDeliverConfigurationEditor_SNAPSHOT_OWNER_BUTTON_GROUP_LABEL);

		// Create the snapshot owner radio group
		boolean changeSnapshotOwner = getChangeSnapshotOwnerBuildProperty();

		Composite group = fToolkit.createComposite(composite);
		group.setLayout(new TableWrapLayout());
		group.setLayoutData(new TableWrapData(TableWrapData.FILL_GRAB, TableWrapData.FILL_GRAB, 1, 1));
		GridDataFactory.fillDefaults().indent(0, group.getClientArea().y + 6).applyTo(groupLabel);
		
		fDoNotChangeSnapshotOwnerButton = fToolkit.createButton(group,
			BuildDefinitionEditorMessages.AutoDeliverConfigurationEditor_SNAPSHOT_OWNER_DO_NOT_CHANGE_BUTTON_DESCRIPTION,
			SWT.RADIO);
		// Exactly one of the two radios starts selected, since they take opposite values of the
		// same stored boolean.
		fDoNotChangeSnapshotOwnerButton.setSelection(! changeSnapshotOwner);
		fDoNotChangeSnapshotOwnerButton.setEnabled(fDeliverAllComponentsButton.getSelection());
		fDoNotChangeSnapshotOwnerButton.addSelectionListener(getDoNotChangeSnapshotOwnerButtonSelectionListener());
		fDoNotChangeSnapshotOwnerButton.setLayoutData(new TableWrapData());
		
		fChangeSnapshotOwnerButton = fToolkit.createButton(group,
			BuildDefinitionEditorMessages.AutoDeliverConfigurationEditor_SNAPSHOT_OWNER_DO_CHANGE_BUTTON_DESCRIPTION,
			SWT.RADIO);
		fChangeSnapshotOwnerButton.setSelection(changeSnapshotOwner);
		fChangeSnapshotOwnerButton.setEnabled(fDeliverAllComponentsButton.getSelection());
		fChangeSnapshotOwnerButton.addSelectionListener(getChangeSnapshotOwnerButtonSelectionListener());
		fChangeSnapshotOwnerButton.setLayoutData(new TableWrapData());

		// Build Property description label
		createInfoLabel(composite,
			NLS.bind(
				BuildDefinitionEditorMessages.AutoDeliverConfigurationEditor_SNAPSHOT_OWNER_BUILD_PROPERTY, 
				"team.scm.deliver.changeSnapshotOwner"), //$NON-NLS-1$
			2);
	}
	
	protected SelectionListener getDoNotChangeSnapshotOwnerButtonSelectionListener() {
		return new SelectionAdapter() {

			@Override
			public void widgetSelected(SelectionEvent e) {
				// Guards against the event SWT also sends to the radio being deselected.
				if (fDoNotChangeSnapshotOwnerButton.getSelection()) {
					setChangeSnapshotOwnerBuildProperty(false);
					setDirty(true);
					validate();
				}
			}
		};
	}
	
	protected SelectionListener getChangeSnapshotOwnerButtonSelectionListener() {
		return new SelectionAdapter() {

			@Override
			public void widgetSelected(SelectionEvent e) {
				// Same guard; only the radio that becomes selected writes the property.
				if (fChangeSnapshotOwnerButton.getSelection()) {
					setChangeSnapshotOwnerBuildProperty(true);
					setDirty(true);
					validate();
				}
			}
		};
	}

	/**
	 * Mirrors the deliver-all checkbox onto both radios; it is called from the deliver-all
	 * listener.
	 */
	protected void updateSnapshotOwnerButtonEnablement() {
		boolean deliverAll = fDeliverAllComponentsButton.getSelection();
		fDoNotChangeSnapshotOwnerButton.setEnabled(deliverAll);
		fChangeSnapshotOwnerButton.setEnabled(deliverAll);
	}

	/**
	 * Property notes wrap, use the system dark gray and span the given number of columns.
	 */
	private Label createInfoLabel(Composite parent, String text, int colSpan) {
		Label label = fToolkit.createLabel(parent, text,
			SWT.WRAP);
		label.setForeground(Display.getDefault().getSystemColor(SWT.COLOR_DARK_GRAY));
		label.setLayoutData(new TableWrapData(TableWrapData.LEFT, TableWrapData.MIDDLE, 1, colSpan));
		return label;
	}

	private Label createLabel(Composite parent, String text) {
		Label label = fToolkit.createLabel(parent, text, SWT.NONE);
		label.setLayoutData(new TableWrapData(TableWrapData.LEFT, TableWrapData.MIDDLE));
		return label;
	}

	/**
	 * Returns false only when the deliver target field is blank; all other problems are warnings
	 * that still pass. Each widget shows the first warning that applies. For the target, "used by
	 * another definition" outranks "target is a workspace". For the components, "no build
	 * workspace" outranks the overlap warning, which in turn outranks the empty-list and
	 * missing-component warnings.
	 */
	@Override
	public boolean validate() {
		boolean isValid = true;
		boolean isWarning = false;	
		String buildDefinitionWithSameDeliverTarget = getOtherBuildDefinitionWithSameDeliverTarget();
		
		// Checks the shown text rather than the stored target, so the pending and error texts
		// count as present and only a blank field is an error.
		if (fDeliverTargetNameText.getText().trim().length() == 0) {
			addErrorMessageForRequiredField(fDeliverTargetNameText,
				BuildDefinitionEditorMessages.AutoDeliverConfigurationEditor_DELIVER_TARGET_REQUIRED,
				fDeliverTargetNameText);
			isValid = false;
		} else if (buildDefinitionWithSameDeliverTarget != null) {
			isWarning = true;
			addWarningMessage(fDeliverTargetNameText,
				NLS.bind(BuildDefinitionEditorMessages.AutoDeliverConfigurationEditor_DELIVER_TARGET_USED_ALREADY_WARNING_HEADER, buildDefinitionWithSameDeliverTarget),
				fDeliverTargetNameText);
		} else if (getWarningDeliverTargetIsAWorkspace()) {
			isWarning = true;
			addWarningMessage(fDeliverTargetNameText,
					BuildDefinitionEditorMessages.AutoDeliverConfigurationEditor_WARNING_DELIVER_TARGET_IS_A_WORKSPACE,
					fDeliverTargetNameText);
		} else {
			removeMessage(fDeliverTargetNameText, fDeliverTargetNameText);
		}
				
		// With deliver-all on, the list field's message is cleared and any warning goes on the
		// checkbox; with it off, the reverse.
		if (fDeliverAllComponentsButton.getSelection()) {
			removeMessage(fComponentsToDeliverText, fComponentsToDeliverText);
	
			if (getWarningNoBuildWorkspaceSelected()) {
				isWarning = true;
				addWarningMessage(fDeliverAllComponentsButton,
						NLS.bind(BuildDefinitionEditorMessages.AutoDeliverConfigurationEditor_WARNING_ALL_COMPONENTS_LABEL,
				BuildDefinitionEditorMessages.AutoDeliverConfigurationEditor_WARNING_NO_BUILD_WORKSPACE_SELECTED), fDeliverAllComponentsButton);
			} else if (getWarningDeliveringFromComponentsToExclude()) {
				isWarning = true;
				addWarningMessage(fDeliverAllComponentsButton,
						NLS.bind(BuildDefinitionEditorMessages.AutoDeliverConfigurationEditor_WARNING_ALL_COMPONENTS_LABEL,
				BuildDefinitionEditorMessages.AutoDeliverConfigurationEditor_WARNING_COMPONENTS_ALSO_IN_COMPONENTS_TO_EXCLUDE), fDeliverAllComponentsButton);
			} else {
				removeMessage(fDeliverAllComponentsButton, fDeliverAllComponentsButton);
			}
		} else {
			removeMessage(fDeliverAllComponentsButton, fDeliverAllComponentsButton);

			if (getWarningNoBuildWorkspaceSelected()) {
				isWarning = true;
				addWarningMessage(fComponentsToDeliverText,
						BuildDefinitionEditorMessages.AutoDeliverConfigurationEditor_WARNING_NO_BUILD_WORKSPACE_SELECTED,
						fComponentsToDeliverText);
			} else if (getWarningDeliveringFromComponentsToExclude()) {
				isWarning = true;
				addWarningMessage(fComponentsToDeliverText,
						BuildDefinitionEditorMessages.AutoDeliverConfigurationEditor_WARNING_COMPONENTS_ALSO_IN_COMPONENTS_TO_EXCLUDE,
						fComponentsToDeliverText);
			} else if (getWarningNoComponentsToDeliver()) {
				isWarning = true;
				addWarningMessage(fComponentsToDeliverText,
						BuildDefinitionEditorMessages.AutoDeliverConfigurationEditor_WARNING_COMPONENTS_TO_DELIVER_IS_EMPTY,
						fComponentsToDeliverText);
			} else if (getWarningSomeComponentsToDeliverNoLongerExist()) {
				isWarning = true;
				addWarningMessage(fComponentsToDeliverText,
						BuildDefinitionEditorMessages.AutoDeliverConfigurationEditor_WARNING_COMPONENTS_TO_DELIVER_HAS_NON_EXISTANT_COMPONENTS,
						fComponentsToDeliverText);
			} else {
				removeMessage(fComponentsToDeliverText, fComponentsToDeliverText);
			}

		}
		
		// The page indicator shows an error when validation failed and a warning when any warning
		// was added.
		setPageStatusIndicator(!isValid, isWarning);
		
		return isValid;
	}

	@Override
	public Control getFocusControl() {
		// Keyboard focus starts on the deliver target select button.
		return fSelectDeliverTargetButton;
	}
	
	@Override
	public void dispose() {
		// Detaching the adapter stops the working copy from calling back into this editor after
		// its widgets are gone.
		super.dispose();
		if(fWorkingCopy != null) {
			((BuildDefinition)fWorkingCopy).eAdapters().remove(fPropertyChangedAdapter);
		}
	}

	@Override
	public void setWorkingCopy(IBuildDefinition definition) {
		// The adapter is moved from the previous working copy to the new one, so it only ever
		// listens to the definition being edited. The new copy must be a BuildDefinition for the
		// cast after the base setter.
		if(fWorkingCopy != null) {
			((BuildDefinition)fWorkingCopy).eAdapters().remove(fPropertyChangedAdapter);
		}
		super.setWorkingCopy(definition);
		((BuildDefinition)fWorkingCopy).eAdapters().add(fPropertyChangedAdapter);
	}

	@Override
	protected String getContextHelpId()
	{
		// Context help id for this editor page.
		return "com.ibm.team.build.ui.editor_builddefinitionpostbuilddeliver"; //$NON-NLS-1$
	}
	
	/**
	 * Gets the deliver-enabled build property from the working copy as a boolean. If that property
     * does not exist in the working copy, or its value is empty,
	 * this method will return <code>true</code>.
	 * 
	 * @return the deliver-enabled build property from the working copy or
	 *         <code>true</code>.
	 */
	protected boolean getAutoDeliverEnabledBuildProperty() {
		IBuildProperty property = fWorkingCopy.getProperty("team.scm.deliver.enabled"); //$NON-NLS-1$
		if (property != null && property.getValue().length() > 0) {
			// Boolean.valueOf is true only for "true" in any case, so a value such as "yes" reads
			// as false rather than the default true.
			return Boolean.valueOf(property.getValue());
		}
		return true;
	}
	
	/**
	 * Sets the deliver-enabled build property on the working copy.
	 * 
	 * @param isAutoDeliverEnabled
	 *            a <code>boolean</code> value of the deliver-enabled property to
	 *            set on the working copy.
	 */
	protected void setAutoDeliverEnabledBuildProperty(boolean isAutoDeliverEnabled) {
		// Written as "true" or "false", which the getter reads back.
		fWorkingCopy.setProperty("team.scm.deliver.enabled", Boolean.toString(isAutoDeliverEnabled)); //$NON-NLS-1$
	}
	
	/**
	 * Gets the deliver trigger policy build property from the working copy.
	 * If that property does not exist in the working copy, or the property is
	 * not valid, the method will return the default deliver trigger policy
	 * ({@link AutoDeliverTriggerPolicy#NO_WARNINGS}).
	 * 
	 * @return the deliver trigger policy build property from the working copy
	 *         or the default deliver trigger policy
	 *         ({@link AutoDeliverTriggerPolicy#NO_WARNINGS}).
	 */
	protected AutoDeliverTriggerPolicy getAutoDeliverTriggerPolicyBuildProperty() {
		AutoDeliverTriggerPolicy policy = AutoDeliverTriggerPolicy.NO_WARNINGS;
		IBuildProperty property = fWorkingCopy.getProperty("team.scm.deliver.triggerPolicy"); //$NON-NLS-1$
		if (property != null && property.getValue().length() > 0) {
			String autoDeliverTriggerPolicyValue = property.getValue();
			try	{
				// The value is trimmed and uppercased with Locale.ROOT, so " no_errors " reads as
				// NO_ERRORS in any locale; an unknown value such as "sometimes" throws and keeps
				// the default.
				policy = AutoDeliverTriggerPolicy.valueOf(autoDeliverTriggerPolicyValue.trim().toUpperCase(Locale.ROOT));
			} catch (IllegalArgumentException e) {
				// invalid property value.
			}
		}
		return policy;
	}
	
	/**
	 * Sets the deliver trigger policy build property on the working copy.
	 * 
	 * @param policy
	 *            the {@link AutoDeliverTriggerPolicy} to set on the working
	 *            copy.
	 */
	protected void setAutoDeliverTriggerPolicyBuildProperty(
			AutoDeliverTriggerPolicy policy) {
		// Stores the constant's name, which the getter accepts back through valueOf.
		fWorkingCopy.setProperty("team.scm.deliver.triggerPolicy", policy.name()); //$NON-NLS-1$
	}
	
	/**
	 * Gets the deliver target build property from the working copy.
	 * If that property does not exist in the working copy, or its value is
	 * empty, the method will return an empty string.
	 * 
	 * @return the value of the deliver target property from the working copy
	 *         or empty string;
	 */
	protected String getDeliverTargetUUIDBuildProperty() {
		String deliverTarget = ""; //$NON-NLS-1$
		IBuildProperty property = fWorkingCopy.getProperty("team.scm.deliver.targetUUID"); //$NON-NLS-1$
		// The stored UUID string is returned unparsed; createDeliverTargetWidgets turns it into a
		// handle.
		if (property != null && property.getValue().length() > 0 ) {
			deliverTarget = property.getValue();
		}
		return deliverTarget;
	}
	
	/**
	 * Gets the deliver-abort-on-incomplete-activity build property from the working copy as a boolean. If that property
     * does not exist in the working copy, or its value is empty,
	 * this method will return <code>true</code>.
	 * 
	 * @return the deliver-abort-on-incomplete-activity build property from the working copy or
	 *         <code>true</code>.
	 */
	protected boolean getAbortOnIncompleteActivityBuildProperty() {
		IBuildProperty property = fWorkingCopy.getProperty("team.scm.deliver.abortOnIncompleteActivity"); //$NON-NLS-1$
		if (property != null && property.getValue().length() > 0) {
			// As for the enabled flag, only "true" in any case reads as true once a value is
			// present.
			return Boolean.valueOf(property.getValue());
		}
		return true;
	}
	
	/**
	 * Sets the deliver-abort-on-incomplete-activity build property on the working copy.
	 * 
	 * @param isAbortOnIncompleteActivity
	 *            a <code>boolean</code> value of the deliver-abort-on-incomplete-activity to
	 *            set on the working copy.
	 */
	protected void setAbortOnIncompleteActivityBuildProperty(boolean isAbortOnIncompleteActivity) {
		fWorkingCopy.setProperty("team.scm.deliver.abortOnIncompleteActivity", Boolean.toString(isAbortOnIncompleteActivity)); //$NON-NLS-1$
	}

	/**
	 * Sets the deliver target build property on the working copy.
	 * 
	 * @param deliverTarget
	 *            the string uuid of the deliver target set on the working copy
	 */
	protected void setDeliverTargetUUIDBuildProperty(String deliverTarget) {
		// Called with the target's UUID value by setNewDeliverTarget.
		fWorkingCopy.setProperty("team.scm.deliver.targetUUID", deliverTarget); //$NON-NLS-1$
	}

	/**
	 * Gets the deliver-all-components build property from the working copy as a boolean. If that property
     * does not exist in the working copy, or its value is empty,
	 * this method will return <code>true</code>.
	 * 
	 * @return the deliver-all-components build property from the working copy or
	 *         <code>true</code>.
	 */
	protected boolean getDeliverAllComponentsBuildProperty() {
		IBuildProperty property = fWorkingCopy.getProperty("team.scm.deliver.deliverAllComponents"); //$NON-NLS-1$
		if (property != null && property.getValue().length() > 0) {
			// An empty value yields the default true; a value other than "true" in any case yields
			// false.
			return Boolean.valueOf(property.getValue());
		}
		return true;
	}
	
	/**
	 * Sets the deliver-all-components build property on the working copy.
	 * 
	 * @param deliverAllComponents
	 *            a <code>boolean</code> value of the deliver-all-components property to
	 *            set on the working copy.
	 */
	protected void setDeliverAllComponentsBuildProperty(boolean deliverAllComponents) {
		fWorkingCopy.setProperty("team.scm.deliver.deliverAllComponents", Boolean.toString(deliverAllComponents)); //$NON-NLS-1$
	}

	/**
	 * Gets the componentsToDeliver build property from the working copy as a string. If that property
     * does not exist in the working copy, or its value is empty,
	 * this method will return an empty string.
	 * 
	 * @return the componentsToDeliver build property from the working copy or
	 *         an empty string.
	 */
	protected String getComponentsToDeliverBuildProperty() {
		IBuildProperty property = fWorkingCopy.getProperty("team.scm.deliver.componentsToDeliver"); //$NON-NLS-1$
		if (property != null && property.getValue().length() > 0) {
			// The raw string is handed to LoadComponents for parsing.
			return property.getValue();
		}
		return ""; //$NON-NLS-1$
	}

	/**
	 * Sets the components-to-deliver build property on the working copy.
	 * 
	 * @param componentsToDeliver
	 *            the components to deliver property value to set on the working copy
	 */
	protected void setComponentsToDeliverBuildProperty(String componentsToDeliver) {
		// Receives either the string serialized from LoadComponents or an empty string when the
		// list is cleared.
		fWorkingCopy.setProperty("team.scm.deliver.componentsToDeliver", //$NON-NLS-1$
								componentsToDeliver);
	}

	/**
	 * Gets the add-new-components build property from the working copy as a boolean. If that property
     * does not exist in the working copy, or it exists but does not
	 * contain a valid boolean, this method will return a <code>false</code>.
	 * 
	 * @return the add-new-components build property from the working copy or
	 *         <code>false</code>.
	 */
	protected boolean getAddNewComponentsBuildProperty() {
		IBuildProperty property = fWorkingCopy.getProperty("team.scm.deliver.addNewComponentsToTarget"); //$NON-NLS-1$
		if (property != null && property.getValue().length() > 0) {
			// Any value other than "true" in any case reads as false, which matches the default.
			return Boolean.valueOf(property.getValue());
		}
		return false;
	}

	/**
	 * Sets the add-new-components build property on the working copy.
	 * 
	 * @param addNewComponents
	 *            a <code>boolean</code> value of the add-new-components property to
	 *            set on the working copy.
	 */
	protected void setAddNewComponentsBuildProperty(boolean addNewComponents) {
		fWorkingCopy.setProperty("team.scm.deliver.addNewComponentsToTarget", Boolean.toString(addNewComponents)); //$NON-NLS-1$
	}

	/**
	 * Gets the remove-components-in-target build property from the working copy as a boolean. If that property
     * does not exist in the working copy, or it exists but does not
	 * contain a valid boolean, this method will return a <code>false</code>.
	 * 
	 * @return the remove-components-in-target build property from the working copy or
	 *         <code>false</code>.
	 */
	protected boolean getRemoveComponentsInTargetBuildProperty() {
		IBuildProperty property = fWorkingCopy.getProperty("team.scm.deliver.removeComponentsInTarget"); //$NON-NLS-1$
		if (property != null && property.getValue().length() > 0) {
			// Same parsing as the add-new flag: only "true" in any case is true.
			return Boolean.valueOf(property.getValue());
		}
		return false;
	}
	
	/**
	 * Sets the remove-components-in-target build property on the working copy.
	 * 
	 * @param removeComponentsInTarget
	 *            a <code>boolean</code> value of the remove-components-in-target property to
	 *            set on the working copy.
	 */
	protected void setRemoveComponentsInTargetBuildProperty(boolean removeComponentsInTarget) {
		fWorkingCopy.setProperty("team.scm.deliver.removeComponentsInTarget", Boolean.toString(removeComponentsInTarget)); //$NON-NLS-1$
	}

	/**
	 * Gets the jazzscm build property to retrieve the build workspace from the working copy.
	 * 
	 * @return the string value of the workspace id or an empty string if the property isn't set
	 */
	protected String getBuildWorkspaceUUIDBuildProperty() {
		IBuildProperty property = fWorkingCopy.getProperty("team.scm.workspaceUUID"); //$NON-NLS-1$
		if (property != null && property.getValue().length() > 0) {
			// Belongs to the JazzSCM configuration; the model adapter watches this name to fetch
			// the build workspace again.
			return property.getValue();
		}
		return ""; //$NON-NLS-1$
	}

	/**
	 * Gets the jazzscm build property to retrieve components to exclude from the working copy.
	 * 
	 * @return the string value of the components to exclude or an empty string if the property isn't set
	 */
	protected String getComponentsToExcludeBuildProperty() {
		IBuildProperty property = fWorkingCopy.getProperty("team.scm.loadComponents"); //$NON-NLS-1$
		if (property != null && property.getValue().length() > 0) {
			// Also a JazzSCM property; its string is parsed by LoadComponents into the exclusion
			// set.
			return property.getValue();
		}
		return ""; //$NON-NLS-1$
	}
	
	/**
	 * Gets the change-snapshot-owner build property from the working copy as a boolean. If that property
     * does not exist in the working copy, or it exists but does not
	 * contain a valid boolean, this method will return a <code>false</code>.
	 * 
	 * @return the change-snapshot-owner build property from the working copy or
	 *         <code>false</code>.
	 */
	protected boolean getChangeSnapshotOwnerBuildProperty() {
		IBuildProperty property = fWorkingCopy.getProperty("team.scm.deliver.changeSnapshotOwner"); //$NON-NLS-1$
		if (property != null && property.getValue().length() > 0) {
			// Only "true" in any case selects the change-owner radio; anything else selects the
			// keep-owner radio.
			return Boolean.valueOf(property.getValue());
		}
		return false;
	}
	
	/**
	 * Sets the change-snapshot-owner build property on the working copy.
	 * 
	 * @param changeSnapshotOwner
	 *            a <code>boolean</code> value of the change-snapshot-owner property
	 *            set on the working copy.
	 */
	protected void setChangeSnapshotOwnerBuildProperty(boolean changeSnapshotOwner) {
		// Written only when one of the two snapshot owner radios becomes selected.
		fWorkingCopy.setProperty("team.scm.deliver.changeSnapshotOwner", Boolean.toString(changeSnapshotOwner)); //$NON-NLS-1$
	}
}
