/*
 * Provides the form section that edits a maximum file size, in MB, for a component-scoped advisor
 * configuration. It also holds two helpers that the change-set editor reuses: a verify listener
 * that admits only positive integers of up to nine digits without leading zeros, and a width
 * calculation sized for a number of digits. createControl lays out a label, the filtered text
 * field and a unit label. Accepted edits are written into fileSizeLimit and mark the editor dirty,
 * and validateState rejects a limit that is not positive.
 */
package com.ibm.team.filesystem.ide.ui.process;

import com.ibm.team.filesystem.common.internal.process.config.ComponentScopedAdvisorConfig;
import com.ibm.team.filesystem.common.internal.process.config.RestrictFileSizeAdvisorConfig;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.VerifyEvent;
import org.eclipse.swt.events.VerifyListener;
import org.eclipse.swt.graphics.FontMetrics;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.forms.widgets.FormToolkit;

public class RestrictFileSizeCheckinAdvisorAspectEditor extends ComponentScopedAdvisorAspectEditor {
	
	/**
	 * Vetoes any edit whose resulting text would not be empty or a positive integer of at most
	 * nine digits without a leading zero.
	 */
	public static final class PositiveIntegerVerifyListener implements VerifyListener {
		public void verifyText(VerifyEvent e) {
			// Allowed by default, so an edit that empties the field passes through.
			e.doit= true;
			
			String oldTextValue= ((Text)e.widget).getText();
			// Rebuilds the text as it would look after the edit. For example, old "12" with
			// start=end=1 and text "5" gives "152".
			String newTextValue= oldTextValue.substring(0, e.start) + e.text + oldTextValue.substring(e.end);
			// Nine digits stay below Integer.MAX_VALUE (2147483647, ten digits), so parseInt below
			// cannot overflow on a run of digits.
			if (newTextValue.length() > 9) {
				//10 digit values are rejected
				e.doit= false;
				return;
			} else if (!newTextValue.isEmpty()) {
				final int newValue;
				try {
					// Anything that is not a decimal integer throws and the edit is refused.
					newValue= Integer.parseInt(newTextValue);
				} catch (NumberFormatException ex) {
					e.doit= false;
					return;
				}
				// Rejects "0" and negative values such as "-3".
				if (newValue <= 0) {
					e.doit= false;
					return;
				} else if (newTextValue.startsWith("0")) {
					//omit leading zeros
					e.doit= false;
					return;
				}
			}
		}
	}

	/**
	 * Calculate the width hint for a SWT Control that should fit at most a given number of digits.
	 * 
	 * @param testWidget the widget to use for GC creation and font metrics
	 * @param digits the number of digits to fit
	 * @return the calculated width hint
	 */
	public static int calculateSizeForDigits(final Text testWidget, int digits) {
		// compute the width in pixels
		GC gc= new GC(testWidget);
		FontMetrics fm= gc.getFontMetrics();
		// The GC is needed only to read the font metrics, so it is disposed right away. The
		// metrics object is still used after disposal.
		gc.dispose();
		// For example, 9 digits at an average width of 7 px gives a 63 px hint.
		int width= digits * fm.getAverageCharWidth();
		return width;
	}
	
	@Override
	protected boolean validateState() {
		// The text field cannot produce zero or a negative value, so this catches a bad value
		// already stored in the config.
		if (getFileSizeConfig().fileSizeLimit <= 0) {
			MessageDialog.openWarning(Display.getDefault().getActiveShell(), 
					Messages.RestrictFileSizeCheckinAdvisorAspectEditor_VALIDATE_WARNING,
					Messages.RestrictFileSizeCheckinAdvisorAspectEditor_INVALID_SIZE);
			return false;
		} else {
			return true;
		}
	}

	@Override
	public void createControl(Composite parent, FormToolkit toolkit) {
		super.createControl(parent, toolkit);
		
		// create a composite to assemble text box with max size for files
		Composite fileSizeComposite= new Composite(parent, SWT.NONE);
		GridLayoutFactory.fillDefaults().numColumns(4).applyTo(fileSizeComposite);
		
		final Label fileSizeLimitLabel= toolkit.createLabel(
				fileSizeComposite, Messages.RestrictFileSizeCheckinAdvisorAspectEditor_LABEL_MAX_FILE_SIZE);
		GridDataFactory.fillDefaults()
				.grab(false,  false)
				.align(SWT.FILL, SWT.CENTER)
				.span(1, 1)
				.applyTo(fileSizeLimitLabel);
		
		final Text fileSizeLimit= toolkit.createText(fileSizeComposite, "", SWT.SINGLE | SWT.BORDER | SWT.H_SCROLL); //$ NON-NLS-1$
		int width= calculateSizeForDigits(fileSizeLimit, 9);
		GridDataFactory.fillDefaults().grab(true, false).align(SWT.FILL, SWT.CENTER).hint(width, SWT.DEFAULT).span(2, 1).applyTo(fileSizeLimit);
		
		fileSizeLimit.addVerifyListener(new PositiveIntegerVerifyListener());
		
		fileSizeLimit.addModifyListener(new ModifyListener() {
			public void modifyText(ModifyEvent e) {
				String text= fileSizeLimit.getText();
				// Empty text is ignored, which keeps the last parsed value in the config. A value
				// equal to the stored one does not dirty the editor, and that includes the setText
				// below.
				if (text.length() > 0 && !Integer.toString(getFileSizeConfig().fileSizeLimit).equalsIgnoreCase(text)) {
					getFileSizeConfig().fileSizeLimit= Integer.parseInt(text);
					setDirty(true);
				}
			}
		});
		
		// Fills the field from the config. The modify listener then finds equal text and leaves
		// the dirty flag unchanged.
		fileSizeLimit.setText(String.valueOf(getFileSizeConfig().fileSizeLimit));
		
		// Fills the fourth grid column with the unit label.
		final Label labelMB= toolkit.createLabel(
				fileSizeComposite, Messages.RestrictFileSizeCheckinAdvisorAspectEditor_LABEL_MB,SWT.CENTER);
		GridDataFactory.fillDefaults().grab(false, false).align(SWT.FILL, SWT.CENTER).span(1, 1).applyTo(labelMB);
	}
	
	@Override
	protected Class<? extends ComponentScopedAdvisorConfig> getConfigClass() {
		return RestrictFileSizeAdvisorConfig.class;
	}
	
	private RestrictFileSizeAdvisorConfig getFileSizeConfig() {
		return (RestrictFileSizeAdvisorConfig) getConfig();
	}
}
