/*
 * Gives packaging-selection wizard pages a common base. createControl sets the title and
 * description and installs a two-column grid composite as the page control. Subclasses may extend
 * the defaults: an empty summary-filter list, an empty package type and no help context. Each time
 * the page becomes visible, the help context from getHelpText is attached to the control, and
 * performHelp displays it on request.
 */
package com.ibm.team.enterprise.automation.internal.ui.wizards;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.PlatformUI;

public abstract class AbstractAutomationPackagingSelectionWizardPage extends WizardPage implements SelectionListener {

	protected TreeViewer summaryTree;


	/*
	 * Constructor
	 */
	public AbstractAutomationPackagingSelectionWizardPage(Shell parentShell, IAutomationWizardConfiguration configuration) {
		// The page name is empty, and the title is set later in createControl.
		super(""); 
		new ArrayList<>();
	}
	
	public void createControl(Composite parent) {
		
		setTitle(Messages.AbstractAutomationPackagingSelectionWizardPage_TITLE);
		setDescription(Messages.AbstractAutomationPackagingSelectionWizardPage_DESCRIPTION);
		
		Composite dialogAreaComposite = new Composite(parent, SWT.NONE);
		
		GridLayout filterLayout = new GridLayout(2, false);
		
		dialogAreaComposite.setLayout(filterLayout);
		// The composite fills both directions and spans 2 columns and 3 rows of the parent's grid.
		dialogAreaComposite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 2, 3));
		
		setControl(dialogAreaComposite);
	}

	protected List<AutomationViewerFilter> getSummaryFilters() {
		// A fresh list is returned on each call, so callers can add filters without affecting
		// other callers.
		ArrayList<AutomationViewerFilter> commonFilters = new ArrayList<AutomationViewerFilter>();
		return commonFilters;
	}
	

	public String getPackageType() {
		return ""; //$NON-NLS-1$
	}
	

    protected String getHelpText() {
        
        return null;
    }
	@Override
	public void setVisible(boolean visible) {
	    super.setVisible(visible);
	    // Help is attached only when the page is shown, by which point createControl has created
	    // the control.
	    if (visible) {
    	    String helpText = getHelpText();
            if (helpText != null) {
                
                PlatformUI.getWorkbench().getHelpSystem().setHelp(getControl(), getHelpText());
            }
	    }
	}
	public void performHelp() {
	    // Nothing is displayed when getHelpText returns null.
	    String helpText = getHelpText();
        if (helpText != null) {
            
            PlatformUI.getWorkbench().getHelpSystem().displayHelp(helpText);
        }
	}




}
