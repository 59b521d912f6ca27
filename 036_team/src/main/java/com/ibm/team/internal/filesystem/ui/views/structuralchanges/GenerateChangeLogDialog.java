/*
 * Collects the options for generating a change log and packs them into a ChangeLogCustomizer plus
 * a BaseChangeLogEntryVisitor (or its CSV subclass), together with a clipboard-or-file
 * destination. Each checkbox and template text field is registered under a preference key when it
 * is created and seeded from an instance-scope preference node, and okPressed writes every
 * registered value back. Root checkboxes own lists of indented dependent checkboxes whose enabled
 * state follows the root's selection, with extra rules for the CSV option. The validation statuses
 * of the file part and the date template are combined and bound to the OK button and heading in
 * create(), and getResult stays null until OK is pressed.
 */
package com.ibm.team.internal.filesystem.ui.views.structuralchanges;

import com.ibm.team.filesystem.client.internal.FileSystemStatusUtil;
import com.ibm.team.filesystem.client.internal.snapshot.FlowType;
import com.ibm.team.filesystem.ide.ui.internal.dialogs.ClipboardOrFilePart;
import com.ibm.team.filesystem.ide.ui.internal.dialogs.ClipboardOrFilePart.ClipboardOrFilePartInput;
import com.ibm.team.filesystem.ide.ui.internal.dialogs.ClipboardOrFilePart.ClipboardOrFileResult;
import com.ibm.team.filesystem.rcp.core.internal.changelog.BaseChangeLogEntryVisitor;
import com.ibm.team.filesystem.rcp.core.internal.changelog.ChangeLogCustomizer;
import com.ibm.team.filesystem.rcp.core.internal.changelog.CsvChangeLogEntryVisitor;
import com.ibm.team.internal.filesystem.ui.Messages;
import com.ibm.team.internal.filesystem.ui.picker.BrowsableFilenameField;
import com.ibm.team.repository.rcp.ui.internal.databinding.CombinedStatus;
import com.ibm.team.repository.rcp.ui.internal.databinding.DatabindingUtil;
import com.ibm.team.repository.rcp.ui.parts.WidgetToolkit;
import com.ibm.team.repository.rcp.ui.utils.WidgetFactoryContext;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.eclipse.core.databinding.observable.value.IObservableValue;
import org.eclipse.core.databinding.observable.value.WritableValue;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.preferences.InstanceScope;
import org.eclipse.jface.bindings.TriggerSequence;
import org.eclipse.jface.bindings.keys.KeyStroke;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.TitleAreaDialog;
import org.eclipse.jface.fieldassist.ContentProposalAdapter;
import org.eclipse.jface.fieldassist.ControlDecoration;
import org.eclipse.jface.fieldassist.FieldDecoration;
import org.eclipse.jface.fieldassist.FieldDecorationRegistry;
import org.eclipse.jface.fieldassist.IContentProposal;
import org.eclipse.jface.fieldassist.IContentProposalProvider;
import org.eclipse.jface.fieldassist.TextContentAdapter;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.jface.layout.LayoutConstants;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.events.ControlAdapter;
import org.eclipse.swt.events.ControlEvent;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.events.VerifyEvent;
import org.eclipse.swt.events.VerifyListener;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.forms.events.ExpansionAdapter;
import org.eclipse.ui.forms.events.ExpansionEvent;
import org.eclipse.ui.forms.widgets.ExpandableComposite;
import org.eclipse.ui.keys.IBindingService;
import org.osgi.service.prefs.Preferences;

public class GenerateChangeLogDialog extends TitleAreaDialog {
	/**
	 * Extension restored when CSV output is switched off and the path had no extension at the
	 * moment CSV was switched on.
	 */
	private static final String DEFAULT_FILE_EXTENSION = ".changelog"; //$NON-NLS-1$
	/**
	 * Preference keys for saved dialog state; the stored strings themselves identify the saved
	 * values, so changing one makes the dialog forget what was saved under the old string.
	 */
	private static final String PREF_TYPE_COMPONENTS = "selected_type_components"; //$NON-NLS-1$
	private static final String PREF_TYPE_BASELINES = "selected_type_baselines"; //$NON-NLS-1$
	private static final String PREF_TYPE_CHANGESETS = "selected_type_changesets"; //$NON-NLS-1$
	private static final String PREF_TYPE_WORKITEMS = "selected_type_workitesm"; //$NON-NLS-1$
	private static final String PREF_TYPE_FILESYSTEM = "selected_type_filesystem"; //$NON-NLS-1$
	private static final String PREF_TYPE_FULL_VERSIONIDS = "selected_type_full_versionIds"; //$NON-NLS-1$
	private static final String PREF_TYPE_ITEM_IDS = "selected_type_Item_IDs"; //$NON-NLS-1$
	private static final String PREF_HIDE_EMPTY_DIRECTIONS = "selected_hide_empty_direction"; //$NON-NLS-1$
	private static final String PREF_HIDE_UNCHANGED_COMPONENTS = "selected_hide_unchanged_components"; //$NON-NLS-1$
	private static final String PREF_APPEARANCE_BL_CONTRIB = "selected_show_bl_contrib"; //$NON-NLS-1$
	private static final String PREF_APPEARANCE_BL_DATE = "selected_show_bl_date"; //$NON-NLS-1$
	private static final String PREF_APPEARANCE_CS_CONTRIB = "selected_show_cs_contrib"; //$NON-NLS-1$
	private static final String PREF_APPEARANCE_CS_DATE = "selected_show_cs_date"; //$NON-NLS-1$
	private static final String PREF_APPEARANCE_CS_WORKITEMS = "selected_show_cs_workitems"; //$NON-NLS-1$
	private static final String PREF_OUTPUT_IN_CSV = "output_in_csv"; //$NON-NLS-1$
	private static final String PREF_REROOT = "selected_reroot"; //$NON-NLS-1$
	private static final String PREF_TEMPLATE_NAME = "text_template_name"; //$NON-NLS-1$
	/**
	 * Initial name template when nothing is stored; its placeholders are among the tokens offered
	 * by the name-template content assist.
	 */
	private static final String DEFAULT_CONTRIB_FORMAT = "{name} <{email}>"; //$NON-NLS-1$
	/**
	 * Contributor placeholders offered by content assist; getLabel compares a proposal against
	 * each of these to pick its descriptive label.
	 */
	private static final String CONTRIB_FORMAT_USER_ID = "{userid}"; //$NON-NLS-1$
	private static final String CONTRIB_FORMAT_NAME = "{name}"; //$NON-NLS-1$
	private static final String CONTRIB_FORMAT_EMAIL = "{email}"; //$NON-NLS-1$
	private static final String CONTRIB_FORMAT_ITEM_ID = "{itemid}"; //$NON-NLS-1$
	private static final String PREF_TEMPLATE_DATE = "text_template_date"; //$NON-NLS-1$
	/**
	 * Initial date template when nothing is stored; it must be a valid SimpleDateFormat pattern,
	 * or the date field starts with an unchecked value.
	 */
	private static final String DEFAULT_DATE_FORMAT = "yyyy/MM/dd HH:mm:ss"; //$NON-NLS-1$
	private static final String DATE_FORMAT_YEAR_FIRST = "yyyy/MM/dd HH:mm:ss"; //$NON-NLS-1$
	private static final String DATE_FORMAT_DAY_FIRST = "dd/MM/yyyy HH:mm:ss"; //$NON-NLS-1$
	/**
	 * In SimpleDateFormat a doubled single quote yields a literal apostrophe, here placed before
	 * the two-digit year.
	 */
	private static final String DATE_FORMAT_VERBOSE = "EEE, MMM d, ''yy HH:mm:ss"; //$NON-NLS-1$
	private static final String PREF_USE_REPOSITORY_PATHS_ONLY = "use_repository_paths_only"; //$NON-NLS-1$
	/**
	 * Combo labels, parallel to REROOT_VALUES by index: combo selection i stands for
	 * REROOT_VALUES[i], so both arrays must keep the same length and order.
	 */
	private static final String[] REROOT_STRINGS = { 
		Messages.GenerateChangeLogDialog_REROOT_DISABLED, 
		Messages.GenerateChangeLogDialog_REROOT_ROOT, 
		Messages.GenerateChangeLogDialog_REROOT_DIRECTION,
		Messages.GenerateChangeLogDialog_REROOT_COMPONENTS, 
		Messages.GenerateChangeLogDialog_REROOT_BASELINES
	}; 
	/**
	 * Sentinel meaning no rerooting; it is what gets saved in preferences, while getRerootValue
	 * turns it into null for the customizer.
	 */
	private static final String REROOT_VALUE_DEFAULT = "(nothing)"; //$NON-NLS-1$
	/**
	 * Index 0 is the no-rerooting sentinel and index 3 is the component level; setRerootDefault
	 * relies on both positions.
	 */
	private static final String[] REROOT_VALUES   = 
		new String[] { REROOT_VALUE_DEFAULT, "clentry_root", "clentry_direction", "clentry_component", "clentry_baseline" }; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$

	/**
	 * Carries the suggested flow type that preselects one direction radio button; if it matches
	 * none of Incoming, Outgoing or Both, no radio starts selected and getFlowType falls back to
	 * Both.
	 */
	static public class GenerateChangeLogDialogInput {
		private final FlowType suggestedFlowType;
		
		public GenerateChangeLogDialogInput(FlowType t) {
			suggestedFlowType = t;
		}
		
		public FlowType getSuggestedFlowType() {
			return suggestedFlowType;
		}
	}

	/**
	 * Immutable bundle built by okPressed and handed to callers through getResult.
	 */
	static public class GenerateChangeLogDialogResult {
		private ChangeLogCustomizer customizer;
		private BaseChangeLogEntryVisitor visitor;
		private ClipboardOrFileResult clipboardOrFile;

		public GenerateChangeLogDialogResult(ChangeLogCustomizer customizer, BaseChangeLogEntryVisitor visitor, ClipboardOrFileResult clipboardOrFile) {
			this.customizer = customizer;
			this.visitor = visitor;
			this.clipboardOrFile = clipboardOrFile;
		}
		
		public ChangeLogCustomizer getCustomizer() {
			return customizer;
		}
		
		public BaseChangeLogEntryVisitor getVisitor() {
			return visitor;
		}
		
		public ClipboardOrFileResult getClipboardOrFile() {
			return clipboardOrFile;
		}
	}
	
	/**
	 * Root checkbox mapped to the indented checkboxes whose enabled state mirrors its selection;
	 * filled by createIndentedButton and read by both updateEnablement methods.
	 */
	private HashMap<Button, List<Button>> buttonDependencies = new HashMap<Button, List<Button>>();
	/**
	 * Checkboxes built by createRootButton or createIndentedButton, keyed by preference key, so
	 * okPressed can save each selection; the direction radios are not in here and are not saved.
	 */
	private HashMap<String, Button> buttonPrefKeys = new HashMap<String, Button>();
	/**
	 * Template text fields keyed by preference key; okPressed saves each field's text.
	 */
	private HashMap<String, Text> textPrefKeys = new HashMap<String, Text>();
	private Button includeComponents;
	private Button includeBaselines;
	private Button showBaselinesContrib;
	private Button showBaselinesCreationDate;
	private Button includeChangeSets;
	private Button showChangeSetsContrib;
	private Button showChangeSetsCreationDate;
	private Button showChangeSetsWorkItems;
	private Button includeWorkItems;
	private Button includeFilesystemChanges;
	private Button showFullVersionIdentifiers;
	private Button showFlowIncoming;
	private Button showFlowOutgoing;
	private Button showFlowBoth;
	private Button filterEmptyDirections;
	private Button filterUnchangedComponents;
	private Button showItemIDs;
	private Button outputInCSV;
	/**
	 * Read-only combo that chooses the work-item reroot level; its items come from REROOT_STRINGS
	 * and its index maps into REROOT_VALUES.
	 */
	private Combo formatWorkitemParent;
	private Text templateName;
	private DateFormatPart templateDate;
	private Button useRepositoryPathsOnly;
	/**
	 * Aggregates the file part's and the date template's validation statuses; create() binds it to
	 * the OK button and the heading message.
	 */
	private CombinedStatus validationStatus = new CombinedStatus();
	/**
	 * Per-class instance-scope node, set in the constructor so every widget factory can read saved
	 * values.
	 */
	private Preferences prefs;
	private ControlDecoration templateNameDecoration;
	private ControlDecoration templateDateDecoration;
	private ClipboardOrFilePart clipboardOrFilePart;
	private final GenerateChangeLogDialogInput input;
	/**
	 * Stays null unless okPressed has run, so a cancelled dialog yields a null result.
	 */
	private GenerateChangeLogDialogResult result;
	

	/**
	 * Wraps a Text so that every edit re-checks its content as a SimpleDateFormat pattern and
	 * publishes the outcome as an observable status.
	 */
	static class DateFormatPart {
		Text text;
		private WritableValue validationStatus;
		
		public DateFormatPart(Composite composite, int style) {
			text = new Text(composite, style);
			// The verify event arrives before the edit is applied, so the prospective text is
			// rebuilt and checked; the edit is never vetoed, and an invalid pattern can still be
			// typed while only the status turns to error.
			text.addVerifyListener(new VerifyListener() {
				public void verifyText(VerifyEvent e) {
					// Prefix up to e.start, inserted text, then the rest from e.end: typing "/" at
					// the end of "yyyy" gives start = end = 4 and checks "yyyy/".
					final String text = ((Text)e.widget).getText().substring(0, e.start) + e.text + ((Text)e.widget).getText().substring(e.end);
					DateFormatPart.this.verifyText(text);
				}
			});
			
			// Starts as OK so an untouched field does not block the dialog.
			validationStatus = new WritableValue();
			validationStatus.setValue(Status.OK_STATUS);
		}
		
		/**
		 * Validity is judged only by whether the SimpleDateFormat constructor accepts the pattern:
		 * "yyyy/MM/dd" passes, while "q" throws IllegalArgumentException (not a pattern letter),
		 * and that exception becomes an error status naming the pattern.
		 */
		final void verifyText(String pattern) {
			try {
				new SimpleDateFormat(pattern);
				validationStatus.setValue(Status.OK_STATUS);
			} catch (IllegalArgumentException e) {
				validationStatus.setValue(FileSystemStatusUtil.getStatusFor(IStatus.ERROR, NLS.bind(Messages.GenerateChangeLogDialog_INVALID_DATE_FORMAT, pattern), e));
			}
		}
		
		public Text getControl() {
			return text;
		}
		
		/**
		 * Returned as the live observable so the dialog's combined status sees later changes.
		 */
		public IObservableValue getValidationStatus() {
			return validationStatus;
		}
	}
	
	/**
	 * Resolving the preference node here makes saved values available before createDialogArea
	 * builds the widgets.
	 */
	public GenerateChangeLogDialog(Shell shell, GenerateChangeLogDialogInput input) {
		super(shell);
		this.input = input;
		prefs = getInstanceScope();
	}
	
	@Override
	public void create() {
		// super.create() builds the shell, dialog area and buttons, so getButton(OK) only returns
		// a button after it; the combined status and default heading text are then passed to
		// DatabindingUtil.bindMessage.
		super.create();
		
		setTitle(Messages.CopyChangeLogDialog_HEADING_TITLE);
		DatabindingUtil.bindMessage(this, getButton(IDialogConstants.OK_ID), validationStatus, Messages.CopyChangeLogDialog_HEADING_TEXT);
	}

	private Preferences getInstanceScope() {
		// The child node is named by the runtime class, so a subclass stores its settings
		// separately from this class.
		return new InstanceScope().getNode("com.ibm.team.filesystem.ide.ui").node(getClass().getName()); //$NON-NLS-1$
	}

	/**
	 * Builds the scrollable content: destination part, element-type group, collapsible advanced
	 * options, then layout, initial enablement and validation wiring.
	 */
	@Override
	protected Control createDialogArea(Composite parent) {		
		Composite dialogArea = (Composite) super.createDialogArea(parent);
		// Vertical scrolling only; the horizontal size follows the dialog because of
		// setExpandHorizontal.
		final ScrolledComposite scroll = new ScrolledComposite(dialogArea, SWT.V_SCROLL); 		
		final Composite composite = new Composite(scroll, SWT.NONE);  
		scroll.setExpandVertical(true); 
		scroll.setExpandHorizontal(true); 
		scroll.setContent(composite); 
		GridLayoutFactory layoutFactory = GridLayoutFactory.fillDefaults().margins(LayoutConstants.getMargins());
		GridDataFactory.fillDefaults().grab(true, true).applyTo(scroll);
		// On every resize the content's minimum size is recomputed for the new width, so wrapping
		// changes are reflected in the scroll range.
		scroll.addControlListener(new ControlAdapter() {
	        @Override
			public void controlResized(ControlEvent e) {
	        	resizeForScroll(scroll, composite);
	        }});

		
		// The destination part keeps its own settings in a child preference node and offers
		// "*.changelog" and "*.*" filters in the file browser.
		clipboardOrFilePart = 
			new ClipboardOrFilePart(new ClipboardOrFilePartInput(null, Messages.ClipboardOrFilePart_FILE,
																Messages.BrowsableFilenameField_0, 
																prefs.node("clipboardOrFile"), true, //$NON-NLS-1$
																new String[] {"*.changelog", "*.*"}, //$NON-NLS-1$ //$NON-NLS-2$
																new String[] {Messages.GenerateChangeLogDialog_CHANGE_LOG_FILE_NAME, Messages.CreatePatchPart_12}));
		clipboardOrFilePart.create(composite, WidgetFactoryContext.forDialogBox());

		// Shared by the root checkboxes of the type group; it only updates the dependents of the
		// clicked checkbox.
		SelectionListener rootSelectionListener = new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				updateEnablement((Button)e.widget);
			}
		};
		
		Group groupType = new Group(composite, SWT.NONE);
		groupType.setText(Messages.CopyChangeLogDialog_TYPE_GROUP_HEADING);
		includeComponents = createRootButton(groupType, Messages.CopyChangeLogDialog_TYPE_COMPONENTS, PREF_TYPE_COMPONENTS, true, rootSelectionListener);
		includeBaselines = createRootButton(groupType, Messages.CopyChangeLogDialog_TYPE_BASELINES, PREF_TYPE_BASELINES, true, rootSelectionListener);
		showBaselinesContrib = createIndentedButton(groupType, Messages.CopyChangeLogDialog_SHOW_BASELINE_CREATOR, PREF_APPEARANCE_BL_CONTRIB, false, includeBaselines);
		showBaselinesCreationDate = createIndentedButton(groupType, Messages.CopyChangeLogDialog_SHOW_BASELINE_CREATION_DATE, PREF_APPEARANCE_BL_DATE, false, includeBaselines);
		includeChangeSets = createRootButton(groupType, Messages.CopyChangeLogDialog_TYPE_CHANGESETS, PREF_TYPE_CHANGESETS, true, rootSelectionListener);
		// Change sets and work items also run the full updateEnablement, because the change-set
		// work-item option depends on both roots and on CSV output, which the single-root
		// dependency map cannot express; SWT calls listeners in the order added, so this full pass
		// runs after rootSelectionListener and decides the final state.
		includeChangeSets.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent arg0) {
				updateEnablement();
			}
		});
		showChangeSetsContrib = createIndentedButton(groupType, Messages.CopyChangeLogDialog_SHOW_CHANGESET_CREATOR, PREF_APPEARANCE_CS_CONTRIB, false, includeChangeSets);
		showChangeSetsCreationDate = createIndentedButton(groupType, Messages.CopyChangeLogDialog_SHOW_CHANGESET_CREATION_DATE, PREF_APPEARANCE_CS_DATE, false, includeChangeSets);
		showChangeSetsWorkItems = createIndentedButton(groupType, Messages.GenerateChangeLogDialog_SHOW_CHANGESET_WORKITEMS, PREF_APPEARANCE_CS_WORKITEMS, false, includeChangeSets);
		includeWorkItems = createRootButton(groupType, Messages.CopyChangeLogDialog_TYPE_WORKITEMS, PREF_TYPE_WORKITEMS, true, rootSelectionListener);
		includeWorkItems.addSelectionListener(new SelectionAdapter() {			
			@Override
			public void widgetSelected(SelectionEvent arg0) {
				updateEnablement();
			}
		});
		// File system changes are off by default, unlike the other element types.
		includeFilesystemChanges = createRootButton(groupType, Messages.CopyChangeLogDialog_TYPE_FILESYSTEM, PREF_TYPE_FILESYSTEM, false, rootSelectionListener);
		showFullVersionIdentifiers = createIndentedButton(groupType, Messages.GenerateChangeLogDialog_INCLUDE_FULL_VERSION_IDS_BUTTON, PREF_TYPE_FULL_VERSIONIDS, false, includeFilesystemChanges);
		layoutFactory.generateLayout(groupType);
		WidgetToolkit toolkit = WidgetFactoryContext.forDialogBox().getToolkit();
		ExpandableComposite advancedOptions = toolkit.createExpandableComposite(composite, ExpandableComposite.TWISTIE);
		advancedOptions.setText(Messages.LoadAsWizardPage_AdvancedOptions);
		GridDataFactory.defaultsFor(advancedOptions).grab(true, false).align(SWT.FILL, SWT.FILL).applyTo(advancedOptions);
		// Expanding or collapsing changes the content height, so the scroll range must be
		// recomputed.
		advancedOptions.addExpansionListener(new ExpansionAdapter() {
		    public void expansionStateChanged(ExpansionEvent e) {
		    	resizeForScroll(scroll, composite);
		    }
		});
		Composite advancedOptionsArea = new Composite(advancedOptions, SWT.NONE);
		advancedOptions.setClient(advancedOptionsArea);
		// Must run before updateEnablement and the status registration below, which use
		// outputInCSV, formatWorkitemParent and templateDate created in there.
		createAdvancedOptions(advancedOptionsArea);
		// Fonts are applied before the layouts are generated so that sizes are computed with the
		// dialog font.
		applyDialogFont(parent);
		layoutFactory.generateLayout(advancedOptionsArea);
		layoutFactory.generateLayout(composite);
		// Sets the initial enabled states from the selections loaded out of preferences;
		// selections set in code raise no SWT selection events, so nothing else would do this.
		updateEnablement();
		validationStatus.addStatus(clipboardOrFilePart.getValidationStatus());
		validationStatus.addStatus(templateDate.getValidationStatus());
		PlatformUI.getWorkbench().getHelpSystem().setHelp(parent, "com.ibm.team.filesystem.ide.ui.dialog_generatechangelog"); //$NON-NLS-1$
		return dialogArea;
	}

	/**
	 * Sets the scroll minimum size from the content's preferred height at the current client
	 * width, so a vertical scrollbar appears only when the content is taller than the visible
	 * area.
	 */
	private void resizeForScroll(final ScrolledComposite scroll,
			final Composite composite) {
		Rectangle clientArea = scroll.getClientArea();
		  
		Point size = composite.computeSize(clientArea.width, SWT.DEFAULT);  
		scroll.setMinSize(size.x, size.y - 5);  
	}

	/**
	 * Builds the filter, appearance, path-resolution and direction groups inside the collapsible
	 * advanced section.
	 */
	private void createAdvancedOptions(Composite advancedOptionsArea) {
		Group groupFilter = new Group(advancedOptionsArea, SWT.NONE);
		groupFilter.setText(Messages.GenerateChangeLogDialog_FILTER_GROUP);

		// Filter checkboxes have neither listeners nor dependents; only their preference entries
		// matter.
		filterEmptyDirections = createRootButton(groupFilter, Messages.GenerateChangeLogDialog_HIDE_EMPTY_DIRECTIONS, PREF_HIDE_EMPTY_DIRECTIONS, false, null);
		filterUnchangedComponents = createRootButton(groupFilter, Messages.GenerateChangeLogDialog_HIDE_UNCHANGED_COMPONENTS, PREF_HIDE_UNCHANGED_COMPONENTS, false, null);
		GridDataFactory.fillDefaults().grab(true, true).applyTo(groupFilter);
		GridLayoutFactory.fillDefaults().margins(LayoutConstants.getMargins()).generateLayout(groupFilter);

		Group groupAppearance = new Group(advancedOptionsArea, SWT.NONE);
		groupAppearance.setText(Messages.CopyChangeLogDialog_FORMATTING_GROUP);
		showItemIDs = createRootButton(groupAppearance, Messages.GenerateChangeLogDialog_SHOW_ITEM_IDS, PREF_TYPE_ITEM_IDS, false, null);
		
		// Toggling CSV output forces a reroot level, toggles the change-set work-item option and
		// swaps the file extension. previousExtension lives in this listener instance, starts as
		// ".changelog" and is not saved, so it only remembers what the last switch-on replaced.
		outputInCSV = createRootButton(groupAppearance, Messages.GenerateChangeLogDialog_OUTPUT_IN_CSV, PREF_OUTPUT_IN_CSV, false, new SelectionAdapter() {
			final String CSV_EXTENSION = ".csv";  //$NON-NLS-1$
	        String previousExtension = DEFAULT_FILE_EXTENSION;
        	
			@Override
			public void widgetSelected(SelectionEvent e) {
				if (outputInCSV.getSelection()) {
					// The checkbox is already selected when this event fires, so the forced
					// default resolves to the component level.
					setRerootDefault(true);
					// Unchecked because this option is disabled for CSV output; unchecking CSV
					// later restores the saved preference, not the state just before.
					showChangeSetsWorkItems.setSelection(false);
					
					// Correct the file extension in the clipboardOrFilePart file control
		            if(clipboardOrFilePart != null) {
		            	BrowsableFilenameField nameField = clipboardOrFilePart.getBrowseableFilenameField();
		            	String filePath = nameField.getText();
		            	int extensionIndex = filePath.lastIndexOf('.');
		            	int separatorIndex = Math.max(filePath.lastIndexOf('/'), filePath.lastIndexOf('\\'));
		            	// The last dot only counts as an extension if it follows the last
		            	// separator: "out/log.changelog" becomes "out/log.csv" and remembers
		            	// ".changelog", while "out.d/log" (dot at 3, separator at 5) becomes
		            	// "out.d/log.csv" and remembers ".changelog"; a bare "log" gives -1 for
		            	// both and just gets ".csv" appended.
		            	if(extensionIndex > separatorIndex) {
		            		previousExtension = filePath.substring(extensionIndex);
		            		nameField.setText(filePath.substring(0, filePath.length()-previousExtension.length())+CSV_EXTENSION);
		            	} else {
		            		previousExtension = DEFAULT_FILE_EXTENSION;
		            		nameField.setText(filePath+CSV_EXTENSION);
		            	}
		            }
				} else {
					// Not forced, so the saved preference value is selected again.
					setRerootDefault(false);
					showChangeSetsWorkItems.setSelection(prefs.getBoolean(PREF_APPEARANCE_CS_WORKITEMS, false));
					
					// Correct the file extension in the clipboardOrFilePart file control
		            if(clipboardOrFilePart != null) {
		            	BrowsableFilenameField nameField = clipboardOrFilePart.getBrowseableFilenameField();
		            	String filePath = nameField.getText();
		            	int extensionIndex = filePath.lastIndexOf('.');
		            	// The current extension (normally ".csv") is replaced by the remembered
		            	// one: "out/log.csv" becomes "out/log.changelog".
		            	int segparatorIndex = Math.max(filePath.lastIndexOf('/'), filePath.lastIndexOf('\\'));
		            	if(extensionIndex > segparatorIndex) {
		            		String fileExtension = filePath.substring(extensionIndex);
		            		nameField.setText(filePath.substring(0, filePath.length()-fileExtension.length())+previousExtension);
		            	} else {
		            		nameField.setText(filePath+previousExtension);
		            	}
		            }
				}
				// Recomputes enablement, which disables the reroot combo and the change-set
				// work-item option while CSV is on.
				updateEnablement();
			};
		});
		// The appearance group gets a two-column layout below; spanning both columns puts the CSV
		// checkbox on a row of its own.
		GridDataFactory.fillDefaults().grab(true, true).span(2, 1).applyTo(outputInCSV);
		createLabel(groupAppearance, Messages.GenerateChangeLogDialog_LABEL_REROOT);
		formatWorkitemParent = new Combo(groupAppearance, SWT.READ_ONLY);
		formatWorkitemParent.setItems(REROOT_STRINGS);
		// Runs only after outputInCSV exists; the unforced call selects the saved level, and a
		// saved CSV selection then overrides it with the component level and disables the combo.
		setRerootDefault(false);
		if (outputInCSV.getSelection()) {
			setRerootDefault(true);
			formatWorkitemParent.setEnabled(false);
		}	
		createLabel(groupAppearance, Messages.CopyChangeLogDialog_LABEL_NAME_TEMPLATE);
		templateName = new Text(groupAppearance, SWT.BORDER);
		// Seeds the field from its saved value or the default and registers it for saving in
		// okPressed.
		Text field = createTemplateText(templateName, PREF_TEMPLATE_NAME, DEFAULT_CONTRIB_FORMAT);
		// The content-assist hint decoration is shown only while its field has focus.
		templateNameDecoration = new ControlDecoration(field, SWT.TOP | SWT.LEFT);
		templateNameDecoration.hide();
		Listener nameListener = new Listener() {
			public void handleEvent(Event event) {
				if (event.type == SWT.FocusIn) {
					templateNameDecoration.show();
				}
				if (event.type == SWT.FocusOut) {
					templateNameDecoration.hide();
				}
			}
		};
		field.addListener(SWT.FocusIn, nameListener);
		field.addListener(SWT.FocusOut, nameListener);

		String contentMessage = Messages.GenerateChangeLogDialog_CONTENT_ASSIST_ICON_0;
		// The hint text names the key currently bound to content assist, if any binding exists;
		// otherwise the generic message is kept.
		IBindingService bindingService = (IBindingService) PlatformUI.getWorkbench().getAdapter(IBindingService.class);
		TriggerSequence[] activeBindings = bindingService.getActiveBindingsFor("org.eclipse.ui.edit.text.contentAssist.proposals"); //$NON-NLS-1$
		if (activeBindings.length != 0) {
			contentMessage= NLS.bind(Messages.GenerateChangeLogDialog_CONTENT_ASSIST_ICON_1, activeBindings[0].format());
		}

		String descriptionText = contentMessage;
		templateNameDecoration.setDescriptionText(descriptionText);
		FieldDecoration contentProposalImage = FieldDecorationRegistry.getDefault().getFieldDecoration(FieldDecorationRegistry.DEC_CONTENT_PROPOSAL);
		templateNameDecoration.setImage(contentProposalImage.getImage());

		// set the activation stroke
		KeyStroke keyStroke;
		// Uses the first trigger of the first active binding when it is a plain KeyStroke;
		// otherwise falls back to MOD1+Space (Ctrl on most platforms, Command on macOS).
		if (activeBindings.length != 0 && activeBindings[0].getTriggers().length > 0 && activeBindings[0].getTriggers()[0] instanceof KeyStroke) {
			keyStroke = (KeyStroke) activeBindings[0].getTriggers()[0];
		} else {
			keyStroke = KeyStroke.getInstance(SWT.MOD1, ' ');
		}
		
		// add content proposal adapter
		IContentProposalProvider contentProposalProvider = getNameTemplateProposalProvider(getContribFormatValues());
		// Null auto-activation characters mean the popup opens only through the keystroke; the
		// default insert style adds the chosen placeholder at the cursor, so several placeholders
		// can be combined.
		ContentProposalAdapter nameContentProposalAdapter = new ContentProposalAdapter(templateName, new TextContentAdapter(), contentProposalProvider, keyStroke, null);
		nameContentProposalAdapter.setPopupSize(new Point(175, 90));

		createLabel(groupAppearance, Messages.CopyChangeLogDialog_LABEL_DATE_TEMPLATE);
		// Created here so createDialogArea can add its validation status once this method returns.
		templateDate = new DateFormatPart(groupAppearance, SWT.BORDER);
		field= createTemplateText(templateDate.getControl(), PREF_TEMPLATE_DATE, DEFAULT_DATE_FORMAT);
		templateDateDecoration = new ControlDecoration(field, SWT.TOP | SWT.LEFT);
		templateDateDecoration.hide();
		Listener dateListener = new Listener() {
			public void handleEvent(Event event) {
				if (event.type == SWT.FocusIn) {
					templateDateDecoration.show();
				}
				if (event.type == SWT.FocusOut) {
					templateDateDecoration.hide();
				}

			}
		};
		templateDate.getControl().addListener(SWT.FocusIn, dateListener);
		templateDate.getControl().addListener(SWT.FocusOut, dateListener);
		descriptionText = contentMessage;
		templateDateDecoration.setDescriptionText(descriptionText);
		templateDateDecoration.setImage(contentProposalImage.getImage());
		
		// Date proposals replace the whole field (see the acceptance style below) because each one
		// is a complete pattern rather than a fragment.
		final IContentProposalProvider contentProposalProviderDate = getDateTemplateProposalProvider(getDateFormatValues());
		ContentProposalAdapter dateContentProposalAdapter = new ContentProposalAdapter(templateDate.getControl(), new TextContentAdapter(), contentProposalProviderDate, keyStroke, null);
		dateContentProposalAdapter.setPopupSize(new Point(356, 75));
		dateContentProposalAdapter.setProposalAcceptanceStyle(ContentProposalAdapter.PROPOSAL_REPLACE);
		
		Group groupFilter1 = new Group(advancedOptionsArea, SWT.NONE);
		groupFilter1.setText(Messages.GenerateChangeLogDialog_PATH_RESOLUTION_GROUP);
		// Repository paths only defaults to on when nothing is saved.
		useRepositoryPathsOnly = createRootButton(groupFilter1, Messages.GenerateChangeLogDialog_USE_REPOSITORY_PATHS_ONLY, PREF_USE_REPOSITORY_PATHS_ONLY, true, null);
		GridDataFactory.fillDefaults().grab(true, true).applyTo(groupFilter1);
		GridLayoutFactory.fillDefaults().margins(LayoutConstants.getMargins()).generateLayout(groupFilter1);

		GridDataFactory.fillDefaults().grab(true, true).applyTo(groupAppearance);
		GridLayoutFactory.fillDefaults().margins(LayoutConstants.getMargins()).numColumns(2).generateLayout(groupAppearance);
		
		Group groupDirection = new Group(advancedOptionsArea, SWT.NONE);
		groupDirection.setText(Messages.GenerateChangeLogDialog_DIRECTION_GROUP);
		// Direction radios come from the caller's suggestion on each opening, not from
		// preferences.
		showFlowIncoming = createRadioButton(groupDirection, Messages.GenerateChangeLogDialog_DIRECTION_INCOMING, input.getSuggestedFlowType()==FlowType.Incoming);
		showFlowOutgoing = createRadioButton(groupDirection, Messages.GenerateChangeLogDialog_DIRECTION_OUTGOING, input.getSuggestedFlowType()==FlowType.Outgoing);
		showFlowBoth = createRadioButton(groupDirection, Messages.GenerateChangeLogDialog_DIRECTION_BOTH, input.getSuggestedFlowType()==FlowType.Both);
		GridDataFactory.fillDefaults().grab(true, true).applyTo(groupDirection);
		GridLayoutFactory.fillDefaults().margins(LayoutConstants.getMargins()).numColumns(3).generateLayout(groupDirection);
	}

	private void createLabel(Group parent, String text) {
		Label label = new Label(parent, SWT.FILL);
		label.setText(text);
	}

	/**
	 * When forced, selects the component level if CSV output is selected and no rerooting
	 * otherwise; when not forced, selects the saved value, defaulting to no rerooting. A saved
	 * value matching no entry leaves the combo selection unchanged.
	 */
	private void setRerootDefault(boolean forceDefaultValue) {
		String defaultValue;
		// if outputInCSV is already created and selected, set the rerooting level to component 
		if(outputInCSV != null && outputInCSV.getSelection()) {
			defaultValue = REROOT_VALUES[3]; // Component
		} else {
			defaultValue = REROOT_VALUES[0]; // Nothing
		}

		String value = forceDefaultValue ? defaultValue : prefs.get(PREF_REROOT, REROOT_VALUES[0]);
		for(int i = 0; i < REROOT_VALUES.length; ++i) {
			if(REROOT_VALUES[i].equals(value)) {
				formatWorkitemParent.select(i);
				break;
			}
		}
	}

	/**
	 * Radio indented like dependent checkboxes; it is not registered for preferences.
	 */
	private Button createRadioButton(Group groupDirection, String text, boolean defaultValue) {
		Button showFlow = new Button(groupDirection, SWT.RADIO);
		showFlow.setText(text);
		showFlow.setSelection(defaultValue);
		GridData layoutData = new GridData(SWT.FILL, SWT.FILL, true, false);
		layoutData.horizontalIndent = LayoutConstants.getMargins().x * 2;
		showFlow.setLayoutData(layoutData);
		return showFlow;
	}

	/**
	 * Falls back to an empty string only when both the saved value and the default are null.
	 */
	private Text createTemplateText(Text field, String prefKey, String defaultValue) {
		String pref;
		pref = prefs.get(prefKey, defaultValue);
		if(pref==null) {
			pref = ""; //$NON-NLS-1$
		}
		field.setText(pref);
		textPrefKeys.put(prefKey, field);
		return field;
	}

	/**
	 * Selection comes from the saved preference or the given default; the listener is optional.
	 * Reusing a preference key replaces the earlier checkbox in buttonPrefKeys, so only the last
	 * one would be saved.
	 */
	private Button createRootButton(Group groupType, String text, String prefKey, boolean defaultValue, SelectionListener listener) {
		Button checkbox = new Button(groupType, SWT.CHECK);
		checkbox.setText(text);
		checkbox.setSelection(prefs.getBoolean(prefKey, defaultValue));
		GridData layoutData = new GridData(SWT.FILL, SWT.FILL, true, false);
		checkbox.setLayoutData(layoutData);
		if(listener!=null) {
			checkbox.addSelectionListener(listener);
		}
		buttonPrefKeys.put(prefKey, checkbox);
		return checkbox;
	}

	/**
	 * Adds the checkbox to the dependent list of dependsOn, creating the list on first use; its
	 * enabled state is not set here but by a later updateEnablement.
	 */
	private Button createIndentedButton(Group parent, String text, String prefKey, boolean defaultValue, Button dependsOn) {
		Button checkbox = new Button(parent, SWT.CHECK);
		checkbox.setText(text);
		checkbox.setSelection(prefs.getBoolean(prefKey, defaultValue));
		GridData layoutData = new GridData(SWT.FILL, SWT.FILL, true, false);
		layoutData.horizontalIndent = LayoutConstants.getMargins().x * 2;
		checkbox.setLayoutData(layoutData);
		List<Button> depList = buttonDependencies.get(dependsOn);
		if (depList==null) {
			depList = new LinkedList<Button>();
			buttonDependencies.put(dependsOn, depList);
		}
		depList.add(checkbox);
		buttonPrefKeys.put(prefKey, checkbox);
		return checkbox;
	}

	/**
	 * The requested style is ignored: the shell is always closable, titled and application-modal,
	 * without resize or maximize.
	 */
	@Override
	protected void setShellStyle(int newShellStyle) {
		super.setShellStyle(SWT.CLOSE | SWT.TITLE
				| SWT.APPLICATION_MODAL
				| getDefaultOrientation());
	}

	@Override
	protected void configureShell(Shell newShell) {
		super.configureShell(newShell);
		newShell.setText(Messages.CopyChangeLogDialog_DIALOG_TITLE); 
	}

	/**
	 * Applies every root's dependency list first, then the cross-cutting rules, which must come
	 * last because showChangeSetsWorkItems is also in the change-set root's list and would
	 * otherwise be enabled by that root alone.
	 */
	private void updateEnablement() {
		Button[] rootButtons = buttonDependencies.keySet().toArray(new Button[] {});
		for(Button b : rootButtons) {
			updateEnablement(b);
		}
		
		// Work item reroot level is not editable for csv output
		formatWorkitemParent.setEnabled(!outputInCSV.getSelection());
		// Workitems on changesets only available for non-CSV output and where both changesets and workitems are present
		showChangeSetsWorkItems.setEnabled(includeWorkItems.getSelection() && includeChangeSets.getSelection() && !outputInCSV.getSelection());
	}

	/**
	 * Buttons with no registered dependents, such as includeComponents, are left alone by
	 * returning early.
	 */
	private void updateEnablement(Button item) {
		List<Button> toToggle = buttonDependencies.get(item);
		if (toToggle==null) {
			return;
		}
		for(Button dependent : toToggle) {
			dependent.setEnabled(item.getSelection());
		} 
	}

	/**
	 * Null if the dialog was cancelled or OK was never pressed.
	 */
	public GenerateChangeLogDialogResult getResult() {
		return result;
	}
		
	@Override
	protected void okPressed() {
		ChangeLogCustomizer customizer = new ChangeLogCustomizer();
		// Direction labels are included only for Both, OSLC links follow the work-item choice, and
		// version identifiers are always requested.
		customizer
			.setFlowsToInclude(getFlowType())
			.setIncludeDirection(showFlowBoth.getSelection())
			.setPruneEmptyDirections(filterEmptyDirections.getSelection())
			.setIncludeComponents(includeComponents.getSelection())
			.setPruneUnchangedComponents(filterUnchangedComponents.getSelection())
			.setIncludeBaselines(includeBaselines.getSelection())
			.setIncludeChangeSets(includeChangeSets.getSelection())
			.setIncludeWorkItems(includeWorkItems.getSelection())
			.setIncludeOslcLinks(includeWorkItems.getSelection())
			.setWorkItemRerootDepth(getRerootValue())
			.setIncludePaths(includeFilesystemChanges.getSelection())
			.setIncludeVersionIdentifiers(true)
			.setIncludeFullVersionIdentifiers(showFullVersionIdentifiers.getSelection())
			.setOutputInCSV(outputInCSV.getSelection())
			.setUseRepositoryPathsOnly(useRepositoryPathsOnly.getSelection());
			
		
		BaseChangeLogEntryVisitor visitor = createChangeLogVisitor();
		// The destination part saves its own settings into its child node before its result is
		// read.
		clipboardOrFilePart.savePreferences();
		result = new GenerateChangeLogDialogResult(customizer, visitor, clipboardOrFilePart.getResult());
		
		for(Map.Entry<String, Button> stringButtonEntry : buttonPrefKeys.entrySet()) {
			prefs.putBoolean(stringButtonEntry.getKey(), stringButtonEntry.getValue().getSelection());			
		}
		for(Map.Entry<String, Text> stringTextEntry : textPrefKeys.entrySet()) {
			prefs.put(stringTextEntry.getKey(), stringTextEntry.getValue().getText());			
		}
		// Saves the value string rather than the index, which setRerootDefault matches against
		// REROOT_VALUES on the next opening.
		prefs.put(PREF_REROOT, REROOT_VALUES[getRerootIndex()]);
			
		super.okPressed();
	}

	/**
	 * A combo without a selection returns -1, which is mapped to 0 so the preference stores the
	 * no-rerooting value.
	 */
	private int getRerootIndex() {
		int idx = formatWorkitemParent.getSelectionIndex();
		if(idx == -1) {
			idx = 0;
		}
		return idx;
	}
	
	/**
	 * Index 0 maps to null, meaning no rerooting; index 2 gives "clentry_direction".
	 */
	private String getRerootValue() {
		int idx = formatWorkitemParent.getSelectionIndex();
		return REROOT_VALUE_DEFAULT.equals(REROOT_VALUES[idx]) 
					? null 
					: REROOT_VALUES[idx];
	}
	
	/**
	 * Both is the fallback, so it is also returned when no radio is selected.
	 */
	private FlowType getFlowType() {
		if (showFlowIncoming.getSelection()) {
			return FlowType.Incoming;
		} else if (showFlowOutgoing.getSelection()) {
			return FlowType.Outgoing;
		} else {
			return FlowType.Both;
		}
	}

	/**
	 * The CSV subclass is chosen when CSV output is on; direction nodes are set only in that case,
	 * and otherwise the visitor keeps its own default.
	 */
	private BaseChangeLogEntryVisitor createChangeLogVisitor() {
		BaseChangeLogEntryVisitor visitor = outputInCSV.getSelection() 
												? new CsvChangeLogEntryVisitor()
												: new BaseChangeLogEntryVisitor();
		if(outputInCSV.getSelection()) {						
			visitor.setShowDirectionNodes(showFlowBoth.getSelection());
		}
		visitor.setShowComponents(includeComponents.getSelection());
		visitor.setShowBaselines(includeBaselines.getSelection());
		visitor.setShowBaselineCreator(showBaselinesContrib.getSelection());
		visitor.setShowBaselineCreationDate(showBaselinesCreationDate.getSelection());
		visitor.setShowChangeSets(includeChangeSets.getSelection());
		visitor.setShowChangeSetCreator(showChangeSetsContrib.getSelection());
		visitor.setShowChangeSetCreationDate(showChangeSetsCreationDate.getSelection());
		// The change-set work-item option also controls OSLC links on change sets, just as the
		// work-item type controls top-level OSLC links.
		visitor.setShowChangeSetWorkItems(showChangeSetsWorkItems.getSelection());
		visitor.setShowChangeSetOslcLinks(showChangeSetsWorkItems.getSelection());
		visitor.setShowWorkItems(includeWorkItems.getSelection());
		visitor.setShowOslcLinks(includeWorkItems.getSelection());
		visitor.setShowVersionables(includeFilesystemChanges.getSelection());
		visitor.setShowVersionIDs(true);
		visitor.setShowFullVersionIDs(showFullVersionIdentifiers.getSelection());
		visitor.setShowItemIds(showItemIDs.getSelection());
		// Templates are passed through unchecked here; only the date template's validity feeds the
		// dialog status.
		visitor.setContributorFormat(templateName.getText());
		visitor.setDateFormat(templateDate.getControl().getText());
		return visitor;
	}
	
	/**
	 * Returns a new array on each call, in the order the proposals are listed in the popup.
	 */
	private static String[] getContribFormatValues() {
		String[] contribFormatValueList = new String[] {
			CONTRIB_FORMAT_USER_ID, CONTRIB_FORMAT_NAME, 
			CONTRIB_FORMAT_EMAIL, CONTRIB_FORMAT_ITEM_ID };
		
		return contribFormatValueList;
	}

	private static String[] getDateFormatValues() {
		String[] dateFormatValueList = new String[] {
			DATE_FORMAT_YEAR_FIRST, DATE_FORMAT_DAY_FIRST, DATE_FORMAT_VERBOSE};
		
		return dateFormatValueList;
	}
	
	/**
	 * The provider ignores the field contents and cursor position and always offers every token in
	 * the given order, leaving the cursor after the inserted token; known tokens get a descriptive
	 * label, and any other string is labelled with itself.
	 */
	private IContentProposalProvider getNameTemplateProposalProvider(final String[] nameTemplateProposals) {
		return new IContentProposalProvider() {
			@Override
			public IContentProposal[] getProposals(String contents, int position) {
				List<IContentProposal> proposals = new ArrayList<IContentProposal>(nameTemplateProposals.length);
				for (String nameProposal : nameTemplateProposals) {
					proposals.add(newNameTemplateProposal(nameProposal));
				}
				return proposals.toArray(new IContentProposal[proposals.size()]);
			}
			
			private IContentProposal newNameTemplateProposal(final String proposal) {
				return new IContentProposal() {
					@Override
					public String getContent() {
						return proposal;
					}
					@Override
					public int getCursorPosition() {
						return proposal.length();
					}
					@Override
					public String getDescription() {
						return null;
					}
					@Override
					public String getLabel() {
						String label;
						if (proposal.equals(CONTRIB_FORMAT_USER_ID)) {
							label = NLS.bind(Messages.GenerateChangeLogDialog_CONTENT_ASSIST_NAME_LABEL, CONTRIB_FORMAT_USER_ID, Messages.GenerateChangeLogDialog_CONTENT_ASSIST_NAME_0);
						} else if (proposal.equals(CONTRIB_FORMAT_NAME)) {
							label = NLS.bind(Messages.GenerateChangeLogDialog_CONTENT_ASSIST_NAME_LABEL, CONTRIB_FORMAT_NAME, Messages.GenerateChangeLogDialog_CONTENT_ASSIST_NAME_1);
						} else if (proposal.equals(CONTRIB_FORMAT_EMAIL)) {
							label = NLS.bind(Messages.GenerateChangeLogDialog_CONTENT_ASSIST_NAME_LABEL, CONTRIB_FORMAT_EMAIL, Messages.GenerateChangeLogDialog_CONTENT_ASSIST_NAME_2);
						} else if (proposal.equals(CONTRIB_FORMAT_ITEM_ID)) {
							label = NLS.bind(Messages.GenerateChangeLogDialog_CONTENT_ASSIST_NAME_LABEL, CONTRIB_FORMAT_ITEM_ID, Messages.GenerateChangeLogDialog_CONTENT_ASSIST_NAME_3);
						} else {
							label = proposal;
						}
						return label;
					}
				};
			}
		};
	}
	
	/**
	 * Same scheme as the name provider: every pattern is offered whatever has been typed, and the
	 * three known patterns get descriptive labels.
	 */
	private IContentProposalProvider getDateTemplateProposalProvider(final String[] dateTemplateProposals) {
		return new IContentProposalProvider() {
			@Override
			public IContentProposal[] getProposals(String contents, int position) {
				List<IContentProposal> proposals = new ArrayList<IContentProposal>(dateTemplateProposals.length);
				for (String nameProposal : dateTemplateProposals) {
					proposals.add(newDateTemplateProposal(nameProposal));
				}
				return proposals.toArray(new IContentProposal[proposals.size()]);
			}
			
			private IContentProposal newDateTemplateProposal(final String proposal) {
				return new IContentProposal() {
					@Override
					public String getContent() {
						return proposal;
					}
					@Override
					public int getCursorPosition() {
						return proposal.length();
					}
					@Override
					public String getDescription() {
						return null;
					}
					@Override
					public String getLabel() {
						String label;
						if (proposal.equals(DATE_FORMAT_YEAR_FIRST)) {
							label = NLS.bind(Messages.GenerateChangeLogDialog_CONTENT_ASSIST_DATE_LABEL, DATE_FORMAT_YEAR_FIRST, Messages.GenerateChangeLogDialog_CONTENT_ASSIST_DATE_0);
						} else if (proposal.equals(DATE_FORMAT_DAY_FIRST)) {
							label = NLS.bind(Messages.GenerateChangeLogDialog_CONTENT_ASSIST_DATE_LABEL, DATE_FORMAT_DAY_FIRST, Messages.GenerateChangeLogDialog_CONTENT_ASSIST_DATE_1);
						} else if (proposal.equals(DATE_FORMAT_VERBOSE)) {
							label = NLS.bind(Messages.GenerateChangeLogDialog_CONTENT_ASSIST_DATE_LABEL, DATE_FORMAT_VERBOSE, Messages.GenerateChangeLogDialog_CONTENT_ASSIST_DATE_2);
						} else {
							label = proposal;
						}
						return label;
					}
				};
			}
		};
	}
}
