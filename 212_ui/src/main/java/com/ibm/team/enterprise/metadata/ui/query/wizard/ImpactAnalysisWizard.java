package com.ibm.team.enterprise.metadata.ui.query.wizard;

import com.ibm.team.build.common.model.IBuildDefinition;
import com.ibm.team.enterprise.metadata.ui.MetadataUIPlugin;
import com.ibm.team.enterprise.metadata.ui.query.util.ImpactAnalysisUtils;
import com.ibm.team.enterprise.metadata.ui.query.util.JazzFile;
import com.ibm.team.enterprise.metadata.ui.query.util.PhysicalImpactAnalysisCalculator;
import com.ibm.team.enterprise.metadata.ui.query.util.SCMUtil;
import com.ibm.team.enterprise.metadata.ui.query.view.QueryView;
import com.ibm.team.enterprise.metadata.ui.query.view.ViewUtil;
import com.ibm.team.enterprise.rdf.query.common.select.result.SelectResult;
import com.ibm.team.enterprise.systemdefinition.common.model.ILanguageDefinition;
import com.ibm.team.internal.filesystem.ui.adapters.AbstractAdaptableRemoteResource;
import com.ibm.team.jface.util.UIUpdaterJob;
import com.ibm.team.repository.common.TeamRepositoryException;

import java.lang.reflect.InvocationTargetException;
import java.util.List;

import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.wizard.Wizard;
import org.eclipse.osgi.util.NLS;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchWizard;

/**
 * A wizard with one page that collects the options for an impact analysis
 * and then runs it on the selection.
 */
public class ImpactAnalysisWizard extends Wizard implements IWorkbenchWizard {

    private final ImpactAnalysisFirstPage fFirstPage;
    protected IStructuredSelection selection;
	private ComputeAndShowResultsJob job;

	/**
	 * The page is built once, here, and addPages adds this same instance, so performFinish reads
	 * its values back from this field.
	 */
	public ImpactAnalysisWizard(JazzFile jazzFile, ILanguageDefinition initialLangDef) {
		super();
		setNeedsProgressMonitor(true);
		
		fFirstPage = new ImpactAnalysisFirstPage(Messages.ImpactAnalysisWizardPageTitle, jazzFile, initialLangDef);
		fFirstPage.setTitle(Messages.ImpactAnalysisWizardPageTitle);
        fFirstPage.setDescription(Messages.ImpactAnalysisWizardPageDescription);
	}

    @Override
	public void addPages() {
		super.addPages();
		addPage(fFirstPage);
	}

	/**
	 * The selection stored here is read when the job runs, not when performFinish creates it.
	 */
	public void init(IWorkbench workbench, IStructuredSelection selection) {
		setWindowTitle(Messages.ImpactAnalysisWizardTitle);
		this.selection = selection;
	}

	/**
	 * @see org.eclipse.jface.wizard.Wizard#performFinish()
	 */
	@Override
    public boolean performFinish()
	{
		// If the wizard has run before, its job may still be running:
		if (job != null)
			job.cancel();
			
        // Create a job to carry out the search chosen on the first page, and then show the results.
        job = new ComputeAndShowResultsJob("", //$NON-NLS-1$
                fFirstPage.getSearchStreamUUID(), 
                fFirstPage.getLanguageDefinition(),
                fFirstPage.getBuildDefinition(),
                fFirstPage.getAddSearchPathButton().getSelection(), 
                fFirstPage.getDependencyAnalysisButton().getSelection()
                );
        // Marks the job as started by the user, so the platform may show its progress to the user
        // rather than running it silently.
        job.setUser(true);
        job.schedule();
		// Returning true closes the wizard at once. The search goes on in the job, and its results
		// appear in the query view after the dialog is gone.
		return true;
	}

	/**
	 * Examines the given selection; if its first element is a resource or a query result, returns it;
	 * if it is adaptable, returns its remote resource adapter; otherwise returns null.
	 * @param selection The selection to examine
	 * @return The first element, its remote resource adapter, or null
	 */
	public static Object getValidObjectFromSelection(IStructuredSelection selection)
	{
	    // A null or empty selection gives null. So does an adaptable first element that has no
	    // remote resource adapter.
	    if(selection != null && !selection.isEmpty()) {
	        Object context = selection.getFirstElement();
	        // The order of these checks matters. An IResource is also IAdaptable, so testing
	        // IAdaptable first would send resources through the remote resource adapter.
	        // runInBackground keeps the same order.
	        if (context instanceof IResource) {
	            return (IResource) context;
	        } else if (context instanceof SelectResult) {
	            return context;
	        } else if (context instanceof IAdaptable) {
	            Object o = ((IAdaptable) context).getAdapter(AbstractAdaptableRemoteResource.class);
	            if (o != null) {
	                return o;
	            }
	        } 
	    }
        return null;
	}

    /** Job that computes the results of the search to return in the pane, and then shows them. */
	private class ComputeAndShowResultsJob extends UIUpdaterJob {
	    // These values define all possible combinations of searches that can be done. 
	    private static final int PHYS_IMPACT = 1;
	    /**
	     * Each code is a distinct bit, and each logical code equals its physical code shifted left
	     * by two. The constructor depends on both facts to build the option from two flags.
	     */
	    private static final int PHYS_DEPS = 2;
	    private static final int LOG_IMPACT = 4;
	    private static final int LOG_DEPS = 8;

	    /** This records which type of search the user wants to do, from the defined constants */
	    private int option;
	    //PhysicalImpactAnalysisCalculator is used for both logical and physical impact analysis
        private PhysicalImpactAnalysisCalculator calculator = null;
        private List<SelectResult> results = null;
        private final ILanguageDefinition langDef;
        private final IBuildDefinition buildDef;
        private final String streamUUID;
		private String streamName;
		private String objectName;

	    /**
	     * Constructor
	     * @param name Name of the job
	     * @param streamUUID UUID of the selected stream
	     * @param langDef Language definition to process source with
	     * @param buildDef Build definition to process source with
	     * @param isSearchPath <code>true</code> if the user asked to use the project search path
	     * @param isDependencyAnalysis <code>true</code> if the user asked to perform dependency analysis rather than change impact analysis
	     * 
	     */
	    private ComputeAndShowResultsJob(String name, String streamUUID, ILanguageDefinition langDef, IBuildDefinition buildDef, 
	            boolean isSearchPath, boolean isDependencyAnalysis) {
            super(name);
            // Folds the two flags into exactly one code. With the search path, 1 or 2 stays
            // physical. Without it, the shift turns 1 into 4 (LOG_IMPACT) and 2 into 8 (LOG_DEPS).
            this.option = isDependencyAnalysis ? PHYS_DEPS : PHYS_IMPACT;
            this.option = isSearchPath ? option : option << 2; //shift left to use the four codes from above
            this.buildDef = buildDef;
            this.langDef = langDef;
            this.streamUUID = streamUUID;
        }
	    
	    @Override
        public IStatus runInBackground(IProgressMonitor monitor) {
	        monitor.beginTask(Messages.ImpactAnalysisWizardPage_Progress, IProgressMonitor.UNKNOWN);
	        try {
        		if (selection != null && !selection.isEmpty()) {
        			Object context = selection.getFirstElement();
        			// The object name recorded here fills the second insert of the status message
        			// shown in runInUI.
        			if (context instanceof IResource) {
        				this.calculator = new PhysicalImpactAnalysisCalculator((IResource) context, monitor);
        				this.objectName = ((IResource) context).getName();
        			} else if (context instanceof SelectResult) {
        				calculator = new PhysicalImpactAnalysisCalculator((SelectResult) context, monitor);
        				this.objectName = ViewUtil.getBindingValue((SelectResult)context, "logicalName"); //$NON-NLS-1$
                        if (objectName == null || objectName.isEmpty()) {
                            //this was a physical file, so use the file name instead
                            objectName = ViewUtil.getBindingValue((SelectResult)context, "fileName"); //$NON-NLS-1$
                        }
        			} else if (context instanceof IAdaptable) {
        				AbstractAdaptableRemoteResource aarr = (AbstractAdaptableRemoteResource) ((IAdaptable) context).getAdapter(AbstractAdaptableRemoteResource.class);
        				this.calculator = new PhysicalImpactAnalysisCalculator(JazzFile.createJazzFile(aarr, monitor));
        				this.objectName = aarr.getLocation().getName();
        			} 
        		}
        		// The stream name is looked up by UUID among all streams of the repository chosen
        		// on the first page. It is only used in the status line.
        		this.streamName = SCMUtil.getStreamName(SCMUtil.getAllStreams(fFirstPage.getTeamRepository()), streamUUID);
                
        		// Calculate the results here, to show in the UI next:
        		switch(option) {
        		case ImpactAnalysisWizard.ComputeAndShowResultsJob.PHYS_IMPACT: results = calculator.calculatePhysicalImpacts(langDef, buildDef, monitor);                     break;
        		case ImpactAnalysisWizard.ComputeAndShowResultsJob.PHYS_DEPS:   results = calculator.calculatePhysicalDependencies(langDef, buildDef, monitor);         break;
        		case ImpactAnalysisWizard.ComputeAndShowResultsJob.LOG_IMPACT:  results = calculator.calculateLogicalImpacts(streamUUID, monitor);                           break;
        		case ImpactAnalysisWizard.ComputeAndShowResultsJob.LOG_DEPS:    results = calculator.calculateLogicalDependencies(streamUUID, monitor);                      break;
                default: break;
        		}
        	} catch (TeamRepositoryException ex) {
        		InvocationTargetException invEx = new InvocationTargetException(ex);
				Throwable t = invEx.getTargetException();
				if (t == null)
					t = ex;
				MetadataUIPlugin.log(com.ibm.team.enterprise.metadata.ui.query.action.Messages.ImpactAnalysis_General_Error, t);
				MessageDialog.openError(ImpactAnalysisWizard.this.getShell(), com.ibm.team.enterprise.metadata.ui.query.action.Messages.ImpactAnalysis_General_Error, t.getLocalizedMessage());
        	} finally {
	        	// Progress is ended whether the search completes or throws.
	        	monitor.done();
	        }
	        return super.runInBackground(monitor);
	    }

	    @Override
        public IStatus runInUI(IProgressMonitor monitor) {
            // Show the results:
            String statusMessage = ""; //$NON-NLS-1$
            // Inserts for the result messages: {0} is the number of results and {1} is the name of
            // the searched object.
            Object[] inserts = new Object[] {Integer.valueOf(results.size()), objectName};
            switch(option) {
                case ImpactAnalysisWizard.ComputeAndShowResultsJob.PHYS_IMPACT: statusMessage = NLS.bind(Messages.ImpactAnalysisWizardPage_PhysicalChangeImpactSearchResults, inserts);               break;
                case ImpactAnalysisWizard.ComputeAndShowResultsJob.PHYS_DEPS:   statusMessage = NLS.bind(Messages.ImpactAnalysisWizardPage_PhysicalDependencySearchResults, inserts);        break;
                case ImpactAnalysisWizard.ComputeAndShowResultsJob.LOG_IMPACT:  statusMessage = NLS.bind(Messages.ImpactAnalysisWizardPage_LogicalChangeImpactSearchResults, inserts);          break;
                case ImpactAnalysisWizard.ComputeAndShowResultsJob.LOG_DEPS:    statusMessage = NLS.bind(Messages.ImpactAnalysisWizardPage_LogicalDependencySearchResults, inserts);       break;
                default: break;
            }
            // Appends the stream after the result text in brackets, as " [<stream label> <stream
            // name>]".
            statusMessage = statusMessage + " [" + com.ibm.team.enterprise.metadata.ui.query.part.Messages.ScopePart_STREAM_RADIO_LABEL + " " + streamName + "]";       //$NON-NLS-1$ //$NON-NLS-2$ 
                
            QueryView view = ViewUtil.openQueryView();
            // Columns, input and status are all replaced before the refresh, so the view shows
            // only this search.
            view.setColumns(ImpactAnalysisUtils.getViewerColumns());
            view.setInput(results);
            view.setStatus(statusMessage);
            view.refresh();
            return super.runInUI(monitor);
	    }
	}
}
