/*
 * A JFace title-area dialog for editing an existing HFS output, or creating a new one, through
 * three text fields: path, condition and deploy type. The constructor records the original values
 * and builds fTempOutput, and the modify listeners write each edit into fTempOutput. The caller's
 * output gets its setters called only in getOutput. Every keystroke runs validate, which shows an
 * error for a blank path and disables OK while nothing differs from the originals. In override
 * mode the path and deploy type fields are read-only, so only the condition can change.
 */
package com.ibm.team.enterprise.systemdefinition.ui.dialogs;

import com.ibm.team.enterprise.systemdefinition.common.model.IHFSOutput;
import com.ibm.team.enterprise.systemdefinition.common.model.ModelFactory;
import com.ibm.team.enterprise.systemdefinition.ui.nls.Messages;

import java.util.List;

import org.eclipse.jface.dialogs.TitleAreaDialog;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.PlatformUI;

public class CreateOutputDialog extends TitleAreaDialog 
{
	private Label fOutputPathLabel;
	private Label fOutputConditionLabel;
	private Label fOutputDeployTypeLabel;
    
	private Text fOutputPathText;
	private Text fOutputConditionText;
	private Text fOutputDeployTypeText;
	
	private final IHFSOutput fOutput;
	/**
	 * Receives every edit from the listeners; getOutput either returns it as the new output or
	 * copies its three fields onto fOutput.
	 */
	private IHFSOutput fTempOutput;
	
	private final List<IHFSOutput> fExistingOutputs;
	
	/**
	 * These stay null when no output is passed in, which makes validate skip its unchanged-values
	 * check, so a new output needs only a non-blank path.
	 */
	private String fOriginalCondition;
	private String fOriginalPath;
	private String fOriginalDeployType;
	
	private final String fTitle;
	private final String fMessage;
	
	private boolean fOutputOverride = false;

	public CreateOutputDialog(Shell parentShell, IHFSOutput output, List<IHFSOutput> existingOutputs, String title, String message)
	{
		super(parentShell);
		
		this.fTitle = title;
		this.fMessage = message;
		
		// Adds SWT.RESIZE to the inherited style bits so the user can resize the dialog.
		setShellStyle(getShellStyle() | SWT.RESIZE);

		fOutput = output;
		if (output != null){
			fOriginalPath = output.getPath();
			fOriginalCondition = output.getCondition();
			fOriginalDeployType = output.getDeployType();
			fTempOutput = ModelFactory.eINSTANCE.createHFSOutputCopy(output);
		} else {
			fTempOutput = ModelFactory.eINSTANCE.createHFSOutput();
		}
		
		fExistingOutputs = existingOutputs;
	}
	
    public CreateOutputDialog(Shell parentShell, IHFSOutput output, List<IHFSOutput> existingOutputs, boolean outputOverride, String title, String message)
    {
        this(parentShell, output, existingOutputs, title, message);
        // Set after delegating, so the five-argument constructor leaves override mode off.
        fOutputOverride = outputOverride;
    }
	
	
	@Override
	protected Control createDialogArea(Composite parent) 
	{	
		Composite composite = new Composite(parent, SWT.NONE);
		GridLayoutFactory.fillDefaults().margins(5, 5).numColumns(3).equalWidth(false).applyTo(composite);
		GridDataFactory.fillDefaults().grab(true, true).applyTo(composite);

		Label titleBarSeparator = new Label(composite, SWT.SEPARATOR | SWT.HORIZONTAL);
		GridDataFactory.fillDefaults().grab(true, false).span(3, 1).applyTo(titleBarSeparator);

		setTitle(fTitle);
        setMessage(fMessage);
        
		fOutputPathLabel = new Label(composite, SWT.NONE);
		fOutputPathLabel.setText(Messages.CreateOutputDialog_PathLabel);

		fOutputPathText = new Text(composite, SWT.SINGLE | SWT.BORDER);
		// A null original shows as an empty field, which getErrorMessage then reports as a missing
		// path.
		fOutputPathText.setText(fOriginalPath == null ? "" : fOriginalPath); //$NON-NLS-1$
		fOutputPathText.setEditable(!fOutputOverride);
		GridDataFactory.fillDefaults().span(2, 1).applyTo(fOutputPathText);
		
		fOutputPathText.addModifyListener(new ModifyListener()
		{
			@Override
			public void modifyText(ModifyEvent e)
			{	
				validate(false);
			
                // The path is stored as typed, while condition and deploy type are trimmed;
                // validate reads the widgets directly, so running it before this update does not
                // matter.
                fTempOutput.setPath(fOutputPathText.getText());
			}
		});
		
		fOutputConditionLabel = new Label(composite, SWT.NONE);
		fOutputConditionLabel.setText(Messages.CreateOutputDialog_ConditionLabel);
		fOutputConditionLabel.setToolTipText(Messages.CreateOutputDialog_ConditionTooltip);

        fOutputConditionText = new Text(composite, SWT.SINGLE | SWT.BORDER);
		fOutputConditionText.setText(fOriginalCondition == null ? "" : fOriginalCondition); //$NON-NLS-1$
		fOutputConditionText.setToolTipText(Messages.CreateOutputDialog_ConditionTooltip);
		GridDataFactory.fillDefaults().span(2, 1).applyTo(fOutputConditionText);
		
		// In override mode the path field is read-only, so focus moves to the condition field, the
		// first one the user can edit.
		if (!fOutputPathText.getEditable())
		{
			fOutputConditionText.setFocus();
		}

		fOutputConditionText.addModifyListener(new ModifyListener()
		{
			@Override
			public void modifyText(ModifyEvent e)
			{	
				validate(false);
				fTempOutput.setCondition(fOutputConditionText.getText().trim());
			}
		});
		
		fOutputDeployTypeLabel = new Label(composite, SWT.NONE);
		fOutputDeployTypeLabel.setText(Messages.CreateOutputDialog_DeployTypeLabel);

		fOutputDeployTypeText = new Text(composite, SWT.SINGLE | SWT.BORDER);
		fOutputDeployTypeText.setText(fOriginalDeployType == null ? "" : fOriginalDeployType); //$NON-NLS-1$
		fOutputDeployTypeText.setEditable(!fOutputOverride);
		GridDataFactory.fillDefaults().span(2, 1).applyTo(fOutputDeployTypeText);

		fOutputDeployTypeText.addModifyListener(new ModifyListener()
		{
			@Override
			public void modifyText(ModifyEvent e)
			{	
				validate(false);

				fTempOutput.setDeployType(fOutputDeployTypeText.getText().trim());
			}
		});
		
		applyDialogFont(composite);

		// Context sensitive help:
        PlatformUI.getWorkbench().getHelpSystem().setHelp(parent, "com.ibm.team.enterprise.systemdefinition.ui.dialog_output_definition"); //$NON-NLS-1$
        
        return composite;
	}
	
	/**
	 * Meant to be read after the dialog closes. When editing, it copies the temporary values onto
	 * the output given to the constructor and returns that output; when creating, it returns
	 * fTempOutput itself.
	 */
	public IHFSOutput getOutput()
	{
	    if (fOutput != null) // editing existing one
	    {
    		fOutput.setPath(fTempOutput.getPath());
    		fOutput.setCondition(fTempOutput.getCondition());
    		fOutput.setDeployType(fTempOutput.getDeployType());
    		return fOutput;
	    }
	    else // creating a new one
	    {
	        return fTempOutput;
	    }
	}
	
	@Override
	protected void configureShell(Shell newShell)
	{
		super.configureShell(newShell);
		newShell.setText(fTitle);
	}
	
	/**
	 * Example: editing an output with path "a", condition "" and deploy type "x". On open nothing
	 * has changed, so OK is disabled. Typing "b" makes the path "ab", and OK is enabled. The
	 * comparison uses untrimmed text, so adding a space to the condition also counts as a change.
	 */
	protected void validate(boolean suppressErrorMessage)
	{
		final String errorMessage = getErrorMessage();

		if (errorMessage != null && !suppressErrorMessage)
		{
			setErrorMessage(errorMessage);
		}
		else
		{
			// With suppressErrorMessage true, the message is cleared even when there is an error,
			// but OK is still disabled below.
			setErrorMessage(null);
		}

		Button okButton = getButton(OK);
		okButton.setEnabled(errorMessage == null);
		if (fOriginalPath != null && fOriginalCondition != null && fOriginalDeployType != null)
		{
		    okButton.setEnabled(
		            okButton.isEnabled() && 
		            (!fOriginalPath.equals(fOutputPathText.getText()) || 
		            !fOriginalCondition.equals(fOutputConditionText.getText()) ||
					!fOriginalDeployType.equals(fOutputDeployTypeText.getText())
		            ));
		}
	}
	
	@Override
	public void create()
	{
		super.create();
		// Must follow super.create, because validate needs the OK button that it builds.
		// Suppressing the message means a new, empty dialog opens without an error shown but with
		// OK disabled.
		validate(true);
	}

	public String getErrorMessage()
	{
		String errorMessage = null;

		// Output location text field is not empty:
		final String proposedPath = fOutputPathText.getText();
		// Whitespace-only paths count as empty; the path is the only field checked, and null is
		// returned when it passes.
		if (proposedPath.trim().isEmpty())
		{
			errorMessage = Messages.CreateOutputDialog_Error_NoPath;
		}

		return errorMessage;
	}
	
	/**
	 * These getters return null when the dialog was opened to create a new output.
	 */
	public String getOriginalPath()
	{
	    return fOriginalPath;
	}
	
	public String getOriginalCondition()
	{
	    return fOriginalCondition;
	}
	
	public String getOriginalDeployType()
	{
		return fOriginalDeployType;
	}
}
