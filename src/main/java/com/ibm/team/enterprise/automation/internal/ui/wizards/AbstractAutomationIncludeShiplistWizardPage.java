/*
 * Abstract wizard page that builds an outer composite and lets subclasses fill it through
 * createMappingContent. It keeps the wizard configuration for subclasses to read. Help is shown
 * only when getHelpText returns a context id. The SelectionListener methods do nothing here, so
 * subclasses can register the page as a listener and override only what they need.
 */
package com.ibm.team.enterprise.automation.internal.ui.wizards;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.jface.viewers.ILabelProvider;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.viewers.ViewerFilter;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.PlatformUI;

public abstract class AbstractAutomationIncludeShiplistWizardPage extends WizardPage implements SelectionListener {

	private IAutomationWizardConfiguration configuration;
	private TreeViewer summaryTree;

	private List<ViewerFilter> currentFilters;



	public AbstractAutomationIncludeShiplistWizardPage(Shell parentShell, IAutomationWizardConfiguration configuration) {
		// The page name is fixed; configuration is kept for getConfiguration.
		super("Container Mapping Page");
		this.configuration = configuration;


		currentFilters = new ArrayList<ViewerFilter>();
	}



	public IAutomationWizardConfiguration getConfiguration() {
		return configuration;
	}

	public void createControl(Composite parent) {

		Composite dialogAreaComposite = new Composite(parent, SWT.NONE);
		dialogAreaComposite.setLayout(GridLayoutFactory.fillDefaults().create());
		// Width hint of 400 with a height of -1 (SWT.DEFAULT) lets the height follow the content;
		// the composite grabs horizontal space only.
		dialogAreaComposite.setLayoutData(GridDataFactory.fillDefaults().hint(400, -1).grab(true, false).create());

		createMappingContent(dialogAreaComposite);
		// Subclass content is created first, and then the composite is handed to the wizard as
		// this page's control.
		setControl(dialogAreaComposite);
	}
	

	public abstract void createMappingContent(Composite parent);


	protected ILabelProvider getLabelProvider() {
		return new SummaryTreeLabelProvider();
	}

    /**
     * The default null makes performHelp do nothing; a subclass returns a help context id to
     * enable it.
     */
    protected String getHelpText() {
        
        return null;
    }
	public void performHelp() {
	    
	    String helpText = getHelpText();
	    if (helpText != null) {
	        
	        PlatformUI.getWorkbench().getHelpSystem().displayHelp(helpText);
	    }
	}

	/**
	 * Empty so subclasses override only the events they use.
	 */
	public void widgetDefaultSelected(SelectionEvent arg0) {
	}


	public void widgetSelected(SelectionEvent e) {
	}
}
