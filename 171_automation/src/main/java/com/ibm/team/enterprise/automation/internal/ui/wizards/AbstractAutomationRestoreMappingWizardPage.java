/*
 * Gives wizard pages a common base for editing restore mappings of a build definition.
 * createControl builds a single-column composite with a 400 pixel width hint, lets the subclass
 * fill it through createMappingContent, and then sets it as the page control. A subclass can call
 * createRestoreMappingControl to place a RestoreMappingComposite bound to the working copy of the
 * configuration's chosen definition. getRestoreMappingComposite returns null until that call has
 * been made. Help shows the context id from getHelpText when one is given.
 */
package com.ibm.team.enterprise.automation.internal.ui.wizards;

import com.ibm.team.build.common.model.IBuildDefinition;
import com.ibm.team.enterprise.automation.ui.RestoreMappingComposite;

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

public abstract class AbstractAutomationRestoreMappingWizardPage extends WizardPage implements SelectionListener {

	private IAutomationWizardConfiguration configuration;
	
	protected RestoreMappingComposite restoreMappingComposite;
	
	private TreeViewer summaryTree;

	private List<ViewerFilter> currentFilters;



	public AbstractAutomationRestoreMappingWizardPage(Shell parentShell, IAutomationWizardConfiguration configuration) {
		// The page name is taken from a localised message rather than a fixed string.
		super(com.ibm.team.enterprise.automation.internal.ui.nls.Messages.AbstractAutomationRestoreMappingWizardPage_PAGE_TITLE);
		this.configuration = configuration;


		currentFilters = new ArrayList<ViewerFilter>();
	}



	public IAutomationWizardConfiguration getConfiguration() {
		return configuration;
	}

	public void createControl(Composite parent) {

		Composite dialogAreaComposite = new Composite(parent, SWT.NONE);
		dialogAreaComposite.setLayout(GridLayoutFactory.fillDefaults().create());
		// A height hint of -1 keeps the default height, and the composite grabs only horizontal
		// space.
		dialogAreaComposite.setLayoutData(GridDataFactory.fillDefaults().hint(400, -1).grab(true, false).create());

		createMappingContent(dialogAreaComposite);
		// The page control is set only after the subclass has built its content.
		setControl(dialogAreaComposite);

		
	}
	

	public void createRestoreMappingControl(Composite parent){
		// The configuration must already have a chosen definition, and its working copy is cast to
		// IBuildDefinition.
		IBuildDefinition fBuildDefinitionWorkingCopy = (IBuildDefinition) configuration.getChosenDefinition().getWorkingCopy();
		
		// The composite receives this page and the working copy, so edits made in it go to the
		// working copy and not to the saved definition.
		restoreMappingComposite = new RestoreMappingComposite(
                parent,
                "team.package.restore.mapping", this, fBuildDefinitionWorkingCopy); //$NON-NLS-1$
	}
	/**
	 * Abstract specific method implemented in subclass
	 * @param parent
	 */
	public abstract void createMappingContent(Composite parent);


	protected ILabelProvider getLabelProvider() {
		// A new label provider instance is returned on each call.
		return new SummaryTreeLabelProvider();
	}

    protected String getHelpText() {
        
        return null;
    }
	/**
	 * Nothing is shown while getHelpText returns null, which is the default here.
	 */
	public void performHelp() {
	    
	    String helpText = getHelpText();
	    if (helpText != null) {
	        
	        PlatformUI.getWorkbench().getHelpSystem().displayHelp(helpText);
	    }
	}

	/**
	 * Both listener methods are empty so that subclasses override only the events they need.
	 */
	public void widgetDefaultSelected(SelectionEvent arg0) {
	}


	public void widgetSelected(SelectionEvent e) {
	}
	


    public RestoreMappingComposite getRestoreMappingComposite() {
    
        // This is null until createRestoreMappingControl has run.
        return restoreMappingComposite;
    }
}
