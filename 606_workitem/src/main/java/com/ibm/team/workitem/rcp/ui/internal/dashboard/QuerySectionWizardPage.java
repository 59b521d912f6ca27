/*
 * Builds the settings page as a two-column form with rows for section name, bar style, grouping,
 * hide-empty-groups and refresh interval. Each control starts from the shared
 * QuerySectionWizardContext and writes back to it on every user change. The page keeps no values
 * of its own. Only the hide-empty checkbox is held in a field, because the group-by handler must
 * enable or disable it. Name edits make the wizard re-check its buttons, since Finish depends on
 * the name.
 */
package com.ibm.team.workitem.rcp.ui.internal.dashboard;

import com.ibm.team.workitem.rcp.ui.internal.HelpContextIds;
import com.ibm.team.workitem.rcp.ui.internal.dashboard.QuerySectionConfiguration.BarStyle;

import java.util.List;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.ComboViewer;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.RowLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Spinner;
import org.eclipse.swt.widgets.Text;

public class QuerySectionWizardPage extends WizardPage {

	private static final String PAGE_NAME = "com.ibm.team.workitem.rcp.ui.ConfigureQuerySectionDetails"; //$NON-NLS-1$

	/**
	 * Each style radio button stores its BarStyle under this key, so one shared handler can tell
	 * which style a clicked button stands for.
	 */
	private static final String KEY_STYLE = "KEY_STYLE"; //$NON-NLS-1$

	/** the overall context */
	private QuerySectionWizardContext fContext;

	/** GUI elements */
	private Button fHideEmptyCheckBox;

	/**
	 * Private LabelProvider for the group by combo
	 */
	private static class GroupingLabelProvider extends LabelProvider {

		@Override
		public String getText(Object e) {
			if (e instanceof IGroupingProvider) {
				IGroupingProvider provider = (IGroupingProvider) e;
				return provider.getDisplayName();
			}
			// Elements that are not grouping providers fall back to the default LabelProvider
			// text.
			return super.getText(e);
		}
	}

	/**
	 * Creates a new page.
	 * 
	 * @param wizardContext
	 */
	protected QuerySectionWizardPage(QuerySectionWizardContext wizardContext) {
		super(PAGE_NAME, Messages.QuerySectionWizardPage_SECTION_SETTINGS, null);
		setDescription(Messages.QuerySectionWizardPage_CONFIGURE_DETAILS);
		fContext = wizardContext;
	}

	public void createControl(Composite parent) {
		initializeDialogUnits(parent);

		Composite container = new Composite(parent, SWT.NONE);
		// Every row must add exactly two controls, a label and then its control, or later rows
		// shift columns.
		GridLayoutFactory.swtDefaults().numColumns(2).spacing(5, 5).applyTo(container);
		setControl(container);

		// The call order here is the top-to-bottom order of the rows on the page.
		createNameControls(container);
		createStyleControls(container);
		createGroupByControls(container);
		createHideEmptyGroupControls(container);
		createIntervalControls(container);

		// Applied after all children exist so every one of them gets the dialog font.
		Dialog.applyDialogFont(container);
		HelpContextIds.hookHelpListener(container, "com.ibm.team.workitem.rcp.ui.query_section_configuration_wizard_settings_page"); //$NON-NLS-1$
	}

	private void createNameControls(Composite container) {
		// Create the label
		Label nameLabel = new Label(container, SWT.NONE);
		nameLabel.setText(Messages.QuerySectionWizardPage_SECTION_NAME_LABEL);
		Text nameText = new Text(container, SWT.BORDER);
		nameText.setText(fContext.getName());
		// The listener is attached after the initial text is set, so seeding the field does not
		// run handleNameModified and its updateButtons call.
		nameText.addModifyListener(new ModifyListener() {
			public void modifyText(ModifyEvent e) {
				handleNameModified(e);
			}
		});

		applyLabelGridData(nameLabel);
		applyControlGridData(nameText);
	}

	private void createStyleControls(Composite container) {
		Label styleLabel = new Label(container, SWT.NONE);
		styleLabel.setText(Messages.QuerySectionWizardPage_STYLE_LABEL);

		Composite styleComposite = new Composite(container, SWT.NONE);

		SelectionAdapter selectionHandler = new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				handleStyleModified(e);
			}
		};

		Button button = new Button(styleComposite, SWT.RADIO);
		button.setText(Messages.QuerySectionWizardPage_MULTI_BAR_BUTTON);
		button.setData(KEY_STYLE, BarStyle.multi);
		// If the context style is neither multi nor single, neither radio button starts selected.
		button.setSelection(fContext.getStyle() == BarStyle.multi);
		button.addSelectionListener(selectionHandler);

		button = new Button(styleComposite, SWT.RADIO);
		button.setText(Messages.QuerySectionWizardPage_SINGLE_BAR_BUTTON);
		button.setData(KEY_STYLE, BarStyle.single);
		button.setSelection(fContext.getStyle() == BarStyle.single);
		button.addSelectionListener(selectionHandler);
		styleComposite.setLayout(new RowLayout());

		applyLabelGridData(styleLabel);
		applyControlGridData(styleComposite);
	}

	private void createGroupByControls(Composite container) {
		Label groupLabel = new Label(container, SWT.NONE);
		groupLabel.setText(Messages.QuerySectionWizardPage_GROUP_BY_LABEL);

		ComboViewer viewer = new ComboViewer(container);
		viewer.setContentProvider(new ArrayContentProvider());
		viewer.setLabelProvider(new GroupingLabelProvider());
		viewer.setInput(getGroupingProviders());
		// Selected before the listener is added, so handleGroupByModified does not run while
		// fHideEmptyCheckBox is still null; the checkbox row is created after this one.
		viewer.setSelection(new StructuredSelection(getGroupingProvider()));
		viewer.addSelectionChangedListener(new ISelectionChangedListener() {
			public void selectionChanged(SelectionChangedEvent event) {
				handleGroupByModified(event);
			}
		});

		applyLabelGridData(groupLabel);
		applyControlGridData(viewer.getControl());
	}

	private void createHideEmptyGroupControls(Composite container) {
		// An empty label fills the first column so the checkbox lines up under the other controls.
		new Label(container, SWT.NONE); // filler
		fHideEmptyCheckBox = new Button(container, SWT.CHECK);
		fHideEmptyCheckBox.setText(Messages.QuerySectionWizardPage_HIDE_EMPTY_GROUPS_LABEL);
		// The checkbox is the inverse of the context flag: checked means show-all-groups is false.
		fHideEmptyCheckBox.setSelection(!fContext.getShowAllGroups());
		// The checkbox is enabled only for providers that support showing all groups;
		// handleGroupByModified keeps this in step when the grouping changes.
		fHideEmptyCheckBox.setEnabled(getGroupingProvider().supportsShowAllGroups());
		fHideEmptyCheckBox.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				handleHideEmptyGroups(e);
			}
		});

		applyControlGridData(fHideEmptyCheckBox);
	}

	private void createIntervalControls(Composite container) {
		Label intervalLabel = new Label(container, SWT.NONE);
		intervalLabel.setText(Messages.QuerySectionWizardPage_UPDATE_INTERVAL_LABEL);

		Composite intervalComp = new Composite(container, SWT.NONE);
		GridLayoutFactory.swtDefaults().numColumns(2).margins(0, 0).applyTo(intervalComp);

		Spinner intervalSpinner = new Spinner(intervalComp, SWT.BORDER);
		intervalSpinner.setMinimum(1);
		// Allowed range is 1 to 1440 minutes, one day. SWT adjusts an out-of-range context value
		// into this range, but the context keeps the old value until the user changes the spinner.
		intervalSpinner.setMaximum(24 * 60);
		intervalSpinner.setSelection(fContext.getRefreshInterval());
		intervalSpinner.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				handleRefreshIntervalModified(e);
			}
		});

		Label minuteLabel = new Label(intervalComp, SWT.NONE);
		minuteLabel.setText(Messages.QuerySectionWizardPage_MINUTES);

		applyLabelGridData(intervalLabel);
		// Default grid data keeps the spinner and minutes label at natural width instead of
		// stretching them across the column.
		GridDataFactory.swtDefaults().applyTo(intervalComp);
	}

	private void applyLabelGridData(Control control) {
		// Labels fill their cell and are centred vertically against the taller controls beside
		// them.
		GridDataFactory.fillDefaults().align(SWT.FILL, SWT.CENTER).applyTo(control);
	}

	private void applyControlGridData(Control control) {
		// Controls take any spare horizontal space when the page widens.
		GridDataFactory.fillDefaults().grab(true, false).applyTo(control);
	}

	private void handleNameModified(ModifyEvent e) {
		Text nameText = (Text) e.widget;
		fContext.setName(nameText.getText());
		// Makes the wizard call canFinish again, so Finish turns on or off as the name becomes
		// non-empty or empty.
		getContainer().updateButtons();
	}

	private void handleStyleModified(SelectionEvent e) {
		Button button = (Button) e.widget;
		// The style comes from the button's stored data, not its label, so changing the translated
		// texts cannot break the mapping.
		BarStyle style = (BarStyle) button.getData(KEY_STYLE);
		fContext.setStyle(style);
	}

	private void handleGroupByModified(SelectionChangedEvent event) {
		IStructuredSelection selection = (IStructuredSelection) event.getSelection();
		// The combo allows one selection, so the first element is the chosen provider.
		IGroupingProvider provider = (IGroupingProvider) selection.getFirstElement();
		fContext.setGroupingProvider(provider);
		fHideEmptyCheckBox.setEnabled(provider.supportsShowAllGroups());
	}

	private void handleHideEmptyGroups(SelectionEvent e) {
		Button hideEmptyButton = (Button) e.widget;
		// The context flag is stored inverted, matching how the checkbox was initialised.
		fContext.setShowAllGroups(!hideEmptyButton.getSelection());
	}

	private void handleRefreshIntervalModified(SelectionEvent e) {
		Spinner spinner = (Spinner) e.widget;
		// The spinner value is in minutes, already held within 1 to 1440.
		fContext.setRefreshInterval(spinner.getSelection());
	}

	private IGroupingProvider getGroupingProvider() {
		return fContext.getGroupingProvider();
	}

	private List<IGroupingProvider> getGroupingProviders() {
		return fContext.getGroupingProviders();
	}

}
