/*
 * Builds a preferences page that edits three history settings stored in the preferences node of an
 * IPreferencesWorkingCopy: the number of entries to show ("count"), the double-click action
 * ("doubleclickaction") and whether intermediate change sets are searched. The constructor creates
 * every control and wires both directions: widget edits are written into prefs, and a preference
 * change listener pushes outside changes to count and double-click action back into the widgets.
 * Validation of the count text feeds validationStatus, which is bound to the site's message area.
 * dispose unregisters the listener that the constructor added.
 */
package com.ibm.team.internal.filesystem.ui.views.history;

import com.ibm.team.internal.filesystem.ui.Messages;
import com.ibm.team.repository.rcp.common.IChangeListener;
import com.ibm.team.repository.rcp.core.utils.StatusUtil;
import com.ibm.team.repository.rcp.ui.internal.databinding.CombinedStatus;
import com.ibm.team.repository.rcp.ui.internal.databinding.DatabindingUtil;
import com.ibm.team.repository.rcp.ui.internal.databinding.ValidatorStatus;
import com.ibm.team.repository.rcp.ui.internal.menus.CheckAction;
import com.ibm.team.repository.rcp.ui.internal.menus.RadioAction;
import com.ibm.team.repository.rcp.ui.internal.utils.SWTUtil;
import com.ibm.team.repository.rcp.ui.internal.utils.ToolkitUtil;
import com.ibm.team.repository.rcp.ui.internal.viewers.WritableValue;
import com.ibm.team.repository.rcp.ui.parts.AbstractEditorPart;
import com.ibm.team.repository.rcp.ui.parts.IControlSite;
import com.ibm.team.repository.rcp.ui.parts.WidgetToolkit;
import com.ibm.team.repository.rcp.ui.utils.MnemonicGenerator;
import com.ibm.team.repository.rcp.ui.utils.WidgetFactoryContext;
import com.ibm.team.repository.rcp.ui.workingcopy.IPreferencesWorkingCopy;
import com.ibm.team.repository.rcp.ui.workingcopy.IWorkingCopy;

import org.eclipse.core.databinding.validation.IValidator;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.preferences.IEclipsePreferences;
import org.eclipse.jface.databinding.swt.SWTObservables;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.jface.layout.LayoutConstants;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.KeyListener;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Text;

public class HistoryPreferencesPart extends AbstractEditorPart {

	/**
	 * Validation status for the fields.
	 */
	private CombinedStatus validationStatus;
	
	/**
	 * Taken from the working copy in the constructor; every listener below reads and writes this
	 * node rather than keeping its own copy of the settings.
	 */
	protected IEclipsePreferences prefs;
	protected Control compareWithPreviousButton;
	protected Control openSelectedVersionButton;
	protected Control compareWithLocalVersionButton;
	protected Control searchIntermediateActionCheckBox;
	
	/**
	 * Holds the count as text; both the preference listener and the modify listener read it.
	 */
	private Text value;
	/**
	 * Shared by the three radio actions: 1 selects compare with previous, 0 selects open selected
	 * version, and 2 selects compare with local version.
	 */
	private WritableValue<Integer> openActionType; 
	private WritableValue<Boolean> searchIntermediateChangeSets; 
	private IEclipsePreferences.IPreferenceChangeListener preferenceChangeListener;
	
	public HistoryPreferencesPart(final IControlSite site, Object input) {
	    super(site, input);
	    validationStatus = new CombinedStatus();
		// The listener reads prefs, value and openActionType only when an event arrives, so it can
		// be created before those fields are assigned further down.
		this.preferenceChangeListener =  new IEclipsePreferences.IPreferenceChangeListener() {
			public void preferenceChange(IEclipsePreferences.PreferenceChangeEvent event) {
				if(event.getKey().equals("count")) { //$NON-NLS-1$
					int newValue = prefs.getInt("count", 100); //$NON-NLS-1$
					int intValue = 0;
					try {
						intValue = Integer.parseInt(value.getText());
					} catch (NumberFormatException e) {
						// if old value is non-parsable, set as 0.
						intValue = 0;
					}
					// Comparing first avoids calling setText when the text already matches, which
					// would fire the modify listener and write the same count back. For example,
					// text "abc" parses to 0 and a stored 100 differs, so the field is reset to
					// "100".
					if (newValue != intValue) {
						value.setText(newValue + "");
					}					
				}
				// Setting the shared value moves the radio selection, because all three
				// RadioActions observe openActionType.
				if(event.getKey().equals("doubleclickaction")) { //$NON-NLS-1$
					openActionType.setValue(new Integer(prefs.getInt(
							"doubleclickaction", //$NON-NLS-1$
							0)));					
				}
			}
		};
		WidgetFactoryContext context = site.getContext();
		MnemonicGenerator mg = site.getMnemonicGenerator();
		site.getNameable().setName(Messages.HistoryPreferencesPart_partTitle);
		site.getNameable().setContentDescription(Messages.HistoryPreferencesPart_partDescription);		
		
		IPreferencesWorkingCopy workingCopy = (IPreferencesWorkingCopy) getWorkingCopy();
		prefs = workingCopy.getPreferences();
		prefs.addPreferenceChangeListener(preferenceChangeListener);
		Composite parent = site.getParent();
		WidgetToolkit toolkit = site.getToolkit();
		
		// last entries section
		Composite lastEntriesGroup = toolkit.createComposite(parent);
		toolkit.createLabel(lastEntriesGroup,
				mg.generate(Messages.HistoryPreferencesPart_entriesToShowLabel));
		value = toolkit.createText(lastEntriesGroup,
				prefs.getInt("count", //$NON-NLS-1$
						100) + "", //$NON-NLS-1$
						SWT.BORDER);
		value.addKeyListener(new KeyListener(){
			public void keyPressed(KeyEvent e) {
				// Lets through digits and control characters (below 0x20 or DEL), so editing keys
				// still work while letters are blocked. Text can still arrive without a typed
				// character, so the validator also checks that the text is numeric.
				e.doit =  
					Character.isDigit(e.character) ||
					e.character == SWT.CR ||
					e.character == SWT.ESC ||
					e.character == SWT.LF ||
					e.character == SWT.BS ||
					e.character < 0x20 ||
					e.character == 0x7F;
			}
			public void keyReleased(KeyEvent e) {
			}
		});
		// With ten characters, "9999999999" exceeds Integer.MAX_VALUE (2147483647), so parseInt
		// fails and the validator reports the too-many-entries error.
		value.setTextLimit(10);

		ValidatorStatus valueValidator = new ValidatorStatus(SWTObservables.observeText(value, SWT.Modify));
		valueValidator.addValidator(new IValidator() {
			public IStatus validate(Object value) {
				String text = (String) value;
				int intValue = 0;
				// Empty text is an error shown without an icon, and it is reported before parsing
				// is tried.
				if (text.length() == 0) {
					return DatabindingUtil.createNoIconMessage(IStatus.ERROR,
							Messages.HistoryPreferencesPart_missingEntriesToShowErrorMessage);
				}
				try {
					intValue = Integer.parseInt(text);
				} catch (NumberFormatException e) {
					return StatusUtil.newStatus(this, NLS.bind(Messages.HistoryPreferencesPart_tooManyEntriesErrorMessage, text));
				}
				// A count of 0 is an error, while anything above 300 is only a warning. For
				// example, 300 returns OK and 301 returns WARNING.
				if (intValue == 0) {
					return StatusUtil.newStatus(this, Messages.HistoryPreferencesPart_notEnoughEntriesErrorMessage);
				} else if (intValue > 300) {
					return StatusUtil.newStatus(this, IStatus.WARNING, Messages.HistoryPreferencesPart_excessiveEntriesSelectedWarning);
				}
				return Status.OK_STATUS;
			}}
		);
		validationStatus.addStatus(valueValidator);
		
		// Writes every edit straight into prefs. Text that cannot be parsed is stored as 0 while
		// the validator shows its error, and the comparison skips a write when the stored value
		// already matches.
		value.addModifyListener(new ModifyListener() {
			public void modifyText(ModifyEvent e) {
				String text = value.getText();
				int intValue = 0;
				try {
					intValue = Integer.parseInt(text);
				} catch (NumberFormatException ex) {
					// if input is non-parsable, set as 0.
					intValue = 0;
				}
				if (prefs.getInt("count", 0) != intValue) { //$NON-NLS-1$
					prefs.putInt("count", intValue); //$NON-NLS-1$
				} 
			}
		});

		GridLayoutFactory.fillDefaults().numColumns(2).generateLayout(lastEntriesGroup);
		
		// If no value is stored, the default of 1 starts the page with compare with previous
		// selected.
		openActionType = new WritableValue<Integer>(new Integer(prefs.getInt(
					"doubleclickaction", //$NON-NLS-1$
					1)));

		// double-click section
		Group openActionsGroup = new Group(parent, SWT.NONE);
		openActionsGroup.setText(Messages.HistoryPreferencesPart_doubleClickGroup);
		SWTUtil.matchBackground(openActionsGroup);
		compareWithPreviousButton = ToolkitUtil.createButton(context.getToolkit(), context.getMnemonics(), openActionsGroup, new RadioAction(Messages.HistoryPreferencesPart_compareWithPreviousRadio,
				new Integer(1), openActionType));
		openSelectedVersionButton = ToolkitUtil.createButton(context.getToolkit(), context.getMnemonics(), openActionsGroup, new RadioAction(Messages.HistoryPreferencesPart_openSelectedRadio,
				new Integer(0), openActionType));
		compareWithLocalVersionButton = ToolkitUtil.createButton(context.getToolkit(), context.getMnemonics(), openActionsGroup, new RadioAction(Messages.HistoryPreferencesPart_compareWithLocalRadio,
				new Integer(2), openActionType));
		// A radio selection changes openActionType, and this listener stores the new number under
		// doubleclickaction.
		openActionType.addListener(new IChangeListener() {
			public void changed(Object source, Object property) {
				prefs.putInt("doubleclickaction", openActionType.getValue().intValue()); //$NON-NLS-1$
			}});
		GridLayoutFactory.fillDefaults().numColumns(1).margins(LayoutConstants.getMargins()).generateLayout(openActionsGroup);


		// search intermediate changesets section
		searchIntermediateChangeSets = new
			WritableValue<Boolean>(new Boolean(prefs.getBoolean("searchIntermediateChangeSet", false))); //$NON-NLS-1$
	
		CheckAction searchIntermediateAction = new CheckAction(Messages.HistoryPreferencesPart_searchIntermediateChangeSetsButton);
		searchIntermediateActionCheckBox = ToolkitUtil.createButton(context.getToolkit(), context.getMnemonics(), parent, searchIntermediateAction);
		
		// The listener stores the checkbox state from the action passed in as the event source.
		searchIntermediateAction.addChangeListener(new IChangeListener() {
			public void changed(Object source, Object property) {
				CheckAction action = (CheckAction)source;
				prefs.putBoolean("searchIntermediateChangeSet", action.getSelection()); //$NON-NLS-1$
			}});
		// Called after the listener is attached, so the checkbox starts at the stored flag.
		searchIntermediateAction.setSelected(searchIntermediateChangeSets.getValue().booleanValue());
		
		GridLayoutFactory.fillDefaults().numColumns(1).generateLayout(parent);

	    // Shows the combined validation result, such as the count errors and warnings, in the
	    // site's message area.
	    DatabindingUtil.bindMessage(site, validationStatus);
	}

	@Override
	protected void dispose() {
		// The listener refers to this part's widgets and fields, so it must be removed from the
		// longer-lived preferences node before the part is disposed.
		prefs.removePreferenceChangeListener(preferenceChangeListener);
		super.dispose();
	}

	@Override
	public IWorkingCopy getWorkingCopy() {
		return super.getWorkingCopy();
	}
}
