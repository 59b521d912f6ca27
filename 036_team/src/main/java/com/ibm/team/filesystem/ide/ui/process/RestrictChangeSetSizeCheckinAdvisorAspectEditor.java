/*
 * Provides the form section that edits the change-set size limit of a component-scoped advisor
 * configuration, placed below the controls the superclass creates. createControl builds a label
 * and a numeric text field. Typing is filtered by the positive-integer verify listener from the
 * file-size editor. Each accepted edit is parsed into the config's changeSetSizeLimit and marks
 * the editor dirty. validateState then refuses a limit that is not positive and shows a warning
 * dialog.
 */
package com.ibm.team.filesystem.ide.ui.process;

import com.ibm.team.filesystem.common.internal.process.config.ComponentScopedAdvisorConfig;
import com.ibm.team.filesystem.common.internal.process.config.RestrictChangeSetSizeAdvisorConfig;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.forms.widgets.FormToolkit;

public class RestrictChangeSetSizeCheckinAdvisorAspectEditor extends ComponentScopedAdvisorAspectEditor {
	@Override
	public void createControl(Composite parent, FormToolkit toolkit) {
		super.createControl(parent, toolkit);
		
		// create a composite to assemble text box with max size for change sets
		Composite changeSetSizeComposite= new Composite(parent, SWT.NONE);
		// Four columns: the label takes one and the text field spans two. The fourth is left empty
		// here, whereas the file-size editor fills it with a unit label.
		GridLayoutFactory.fillDefaults().numColumns(4).applyTo(changeSetSizeComposite);
		
		final Label changeSetSizeLimitLabel= toolkit.createLabel(
		  			changeSetSizeComposite, Messages.RestrictChangeSetSinceCheckinAdvisorAspectEditor_0);
		GridDataFactory.fillDefaults()
				.grab(false,  false)
				.align(SWT.FILL, SWT.CENTER)
				.span(1, 1)
				.applyTo(changeSetSizeLimitLabel);
		
		final Text changeSetSizeLimit= toolkit.createText(changeSetSizeComposite, "", SWT.SINGLE | SWT.BORDER | SWT.H_SCROLL); //$ NON-NLS-1$
		// The width hint fits nine average-width digits, which matches the nine-digit cap the
		// verify listener enforces.
		int width= RestrictFileSizeCheckinAdvisorAspectEditor.calculateSizeForDigits(changeSetSizeLimit, 9);
		GridDataFactory.fillDefaults().grab(true, false).align(SWT.FILL, SWT.CENTER).hint(width, SWT.DEFAULT).span(2, 1).applyTo(changeSetSizeLimit);
		
		changeSetSizeLimit.addVerifyListener(new RestrictFileSizeCheckinAdvisorAspectEditor.PositiveIntegerVerifyListener());
		
		changeSetSizeLimit.addModifyListener(new ModifyListener() {
			public void modifyText(ModifyEvent e) {
				String text= changeSetSizeLimit.getText();
				// Empty text is skipped because the verify listener lets the field be cleared and
				// parseInt would fail on "". Text equal to the stored value is also skipped, so
				// the initial setText with, say, 100 leaves the editor clean. A cleared field
				// therefore keeps the last parsed value in the config.
				if (text.length() > 0 && !Integer.toString(getChangeSetSizeConfig().changeSetSizeLimit).equalsIgnoreCase(text)) {
					getChangeSetSizeConfig().changeSetSizeLimit= Integer.parseInt(text);
					setDirty(true);
				}
			}
		});
		
		// setText fires the modify listener registered above, and the equality check in that
		// listener keeps this initial fill from marking the editor dirty.
		int initialChangeSetSizeLimit= getChangeSetSizeConfig().changeSetSizeLimit;
		changeSetSizeLimit.setText(String.valueOf(initialChangeSetSizeLimit));
	}
	
	@Override
	protected boolean validateState() {
		int size= getChangeSetSizeConfig().changeSetSizeLimit;
		// Fails for zero or a negative value. Such a value can only come from the stored config,
		// because the field itself rejects it.
		if (Integer.signum(size) <= 0) {
			MessageDialog.openWarning(Display.getDefault().getActiveShell(), 
					Messages.RestrictFileSizeCheckinAdvisorAspectEditor_VALIDATE_WARNING,
					Messages.RestrictChangeSetSinceCheckinAdvisorAspectEditor_1);
			return false;
		} else {
			return true;
		}
	}

	@Override
	protected Class<? extends ComponentScopedAdvisorConfig> getConfigClass() {
		return RestrictChangeSetSizeAdvisorConfig.class;
	}
	
	private RestrictChangeSetSizeAdvisorConfig getChangeSetSizeConfig() {
		// Assumes the inherited config is an instance of the class that getConfigClass reports.
		return (RestrictChangeSetSizeAdvisorConfig) getConfig();
	}
}
