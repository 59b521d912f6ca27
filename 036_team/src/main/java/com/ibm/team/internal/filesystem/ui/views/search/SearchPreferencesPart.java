/*
 * Shows one editable integer preference, the "count" value, in a text field and keeps the field
 * and the preferences node of the part's working copy in step in both directions. Typing is
 * filtered to digits, each text change is checked by a validator whose status is shown as the
 * part's message, and each parsable edit is written straight to the preferences. A preference
 * listener pushes outside changes back into the field, and dispose must remove that listener
 * again.
 */
package com.ibm.team.internal.filesystem.ui.views.search;

import com.ibm.team.internal.filesystem.ui.Messages;
import com.ibm.team.repository.rcp.core.utils.StatusUtil;
import com.ibm.team.repository.rcp.ui.internal.databinding.CombinedStatus;
import com.ibm.team.repository.rcp.ui.internal.databinding.DatabindingUtil;
import com.ibm.team.repository.rcp.ui.internal.databinding.ValidatorStatus;
import com.ibm.team.repository.rcp.ui.parts.AbstractEditorPart;
import com.ibm.team.repository.rcp.ui.parts.IControlSite;
import com.ibm.team.repository.rcp.ui.parts.WidgetToolkit;
import com.ibm.team.repository.rcp.ui.utils.MnemonicGenerator;
import com.ibm.team.repository.rcp.ui.workingcopy.IPreferencesWorkingCopy;
import com.ibm.team.repository.rcp.ui.workingcopy.IWorkingCopy;

import org.eclipse.core.databinding.validation.IValidator;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.preferences.IEclipsePreferences;
import org.eclipse.core.runtime.preferences.IEclipsePreferences.IPreferenceChangeListener;
import org.eclipse.core.runtime.preferences.IEclipsePreferences.PreferenceChangeEvent;
import org.eclipse.jface.databinding.swt.typed.WidgetProperties;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.KeyListener;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Text;

/**
 * Editor part whose input must yield an IPreferencesWorkingCopy, since the constructor casts the
 * working copy to that type.
 */
public class SearchPreferencesPart extends AbstractEditorPart {

	public static final String COUNT = "count";
	/**
	 * Shown in the field when the preference has never been stored.
	 */
	public static final int DEFAULT_COUNT = 1024;
	private Text value;
	private CombinedStatus validationStatus;
	private IEclipsePreferences prefs;
	/**
	 * Copies a changed "count" preference into the text field. The field's text is parsed first,
	 * with 0 for text that does not parse, and is replaced only when it differs. So an emptied
	 * field (parsed as 0) is left empty when the preference is also 0, and re-setting the same
	 * value does not start another modify cycle.
	 */
	private IPreferenceChangeListener preferenceChangeListener = new IPreferenceChangeListener() {

		public void preferenceChange(PreferenceChangeEvent event) {
			if (event.getKey().equals(COUNT)) {
				int newValue = prefs.getInt(COUNT, DEFAULT_COUNT);
				int intValue;
				try {
					intValue = Integer.parseInt(value.getText());
				} catch (NumberFormatException nfe) {
					intValue = 0;				
				}
				if (newValue != intValue) {
					value.setText(newValue+"");
				}
			}
		}
		
	};

	public SearchPreferencesPart(IControlSite site, Object input) {
		super(site, input);
		validationStatus = new CombinedStatus();
		MnemonicGenerator mg = site.getMnemonicGenerator();
		site.getNameable().setName(Messages.SearchPreferencesPart_0);
		site.getNameable().setContentDescription(Messages.SearchPreferencesPart_1);
		// Throws ClassCastException if the working copy is not a preferences working copy.
		IPreferencesWorkingCopy workingCopy = (IPreferencesWorkingCopy) getWorkingCopy();
		prefs = workingCopy.getPreferences();
		// Registered before the field exists; the listener reads value, so it relies on no "count"
		// change arriving before the constructor has created the field.
		prefs.addPreferenceChangeListener(preferenceChangeListener);
		Composite parent = site.getParent();
		WidgetToolkit toolkit = site.getToolkit();
		// controls for preference page
		Composite lastEntriesGroup = toolkit.createComposite(parent);
		// description for first <n> preferences
		toolkit.createLabel(lastEntriesGroup, mg.generate(Messages.SearchPreferencesPart_2));
		// text field containing <n>
		value = toolkit.createText(lastEntriesGroup, (prefs.getInt(COUNT, DEFAULT_COUNT))+"", SWT.BORDER); //$NON-NLS-1$
		value.addKeyListener(new KeyListener() {
			public void keyPressed (KeyEvent e) {
				// only digits and control keys are accepted
				e.doit = (Character.isDigit(e.character) || e.character == '\r' || e.character == 0x1B || e.character == '\n' ||
							 e.character == '\b' || e.character < ' ' || e.character == 0x7F);
			}
			public void keyReleased(KeyEvent e) {
				// do nothing
			}
		});
		// Ten characters allow values above the int range, for example "9999999999". parseInt then
		// fails, the validator reports message 4, and the modify listener stores 0.
		value.setTextLimit(10);
		// Observes the text on every SWT.Modify event, so validation runs on each keystroke.
		ValidatorStatus valueValidator = new ValidatorStatus(WidgetProperties.text(SWT.Modify).observe(value));
		
		valueValidator.addValidator(new IValidator() {

			// Checks in order: empty text gives a no-icon error, unparsable text gives message 4
			// with the text, zero gives message 5, and anything above 2048 only warns. For
			// example, "3000" yields a WARNING and is still saved by the modify listener.
			public IStatus validate(Object value) {
				String text = (String) value;
				int intValue; 
				if (text.length() == 0)
					return DatabindingUtil.createNoIconMessage(IStatus.ERROR, Messages.SearchPreferencesPart_3);
				try {
					intValue = Integer.parseInt(text);
				} catch (NumberFormatException e) {
					return StatusUtil.newStatus(this,
							NLS.bind(Messages.SearchPreferencesPart_4, text));
				}
				if (intValue == 0)
					return StatusUtil.newStatus(this, Messages.SearchPreferencesPart_5);
				else if (intValue > 2048)
					return StatusUtil.newStatus(this, IStatus.WARNING,Messages.SearchPreferencesPart_6);
				return Status.OK_STATUS;
			}
		});
		this.validationStatus.addStatus(valueValidator);
		
		// Writes the parsed value into the preferences, with 0 for unparsable or empty text. This
		// happens even when the validator reports an error. The comparison reads with a default of
		// 0, not DEFAULT_COUNT.
		value.addModifyListener(new ModifyListener(){
			public void modifyText(ModifyEvent e){
				String text = value.getText();
				int intValue; 
				try {
					intValue = Integer.parseInt(text);
				} catch (NumberFormatException nfe) {
					intValue = 0;				
				}
				if (prefs.getInt(COUNT, 0) != intValue) {
					prefs.putInt(COUNT, intValue);
				}
			}
		});
		// Two columns put the label and the text field side by side.
		GridLayoutFactory.fillDefaults().numColumns(2).generateLayout(lastEntriesGroup);
		GridLayoutFactory.fillDefaults().numColumns(1).generateLayout(parent);
		// Shows the combined validation status as the part's message.
		DatabindingUtil.bindMessage(site, validationStatus);

	}

	@Override
	protected void dispose() {
		// remove the listener
		prefs.removePreferenceChangeListener(preferenceChangeListener);
		super.dispose();
	}

	@Override
	public IWorkingCopy getWorkingCopy() {
		return super.getWorkingCopy();
	}
	

}
