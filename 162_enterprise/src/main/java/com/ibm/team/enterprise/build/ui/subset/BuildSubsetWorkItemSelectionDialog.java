/*
 * A work item picker dialog that, once the user confirms, turns the chosen work items into a
 * work-item subset rule and has the buildable subset client evaluate that rule against a build
 * definition. open() captures the selected handles when the dialog returns OK. getResultSubset
 * then adds them to the picker history, builds the rule with the dynamic and include-children
 * flags, and calls processRule. The resulting subset is cached, so later calls return it
 * unchanged. Three checkboxes are added below the parent's area; they are seeded from the plugin's
 * dialog settings and read back and stored again in computeResult. getResult returns the subset's
 * file descriptors rather than the work items.
 */
package com.ibm.team.enterprise.build.ui.subset;

import com.ibm.team.build.common.model.IBuildDefinitionHandle;
import com.ibm.team.enterprise.build.client.buildablesubset.ClientFactory;
import com.ibm.team.enterprise.build.client.buildablesubset.IBuildableSubsetClient;
import com.ibm.team.enterprise.build.ui.Activator;
import com.ibm.team.enterprise.buildablesubset.common.IBuildSubsetRule;
import com.ibm.team.enterprise.buildablesubset.common.IWorkItemBuildSubsetRule;
import com.ibm.team.enterprise.buildablesubset.common.impl.WorkItemBuildSubsetRule;
import com.ibm.team.enterprise.buildablesubset.common.model.ISubset;
import com.ibm.team.enterprise.internal.build.ui.nls.Messages;
import com.ibm.team.process.common.IProjectAreaHandle;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.workitem.common.IWorkItemCommon;
import com.ibm.team.workitem.common.model.IWorkItem;
import com.ibm.team.workitem.common.model.IWorkItemHandle;
import com.ibm.team.workitem.rcp.ui.workitempicker.WorkItemSelectionDialog;
import com.ibm.team.workitem.rcp.ui.workitempicker.WorkItemSelector;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;

/**
 * Presents a dialog that includes Work Item (Task, Defect, Story) Custom
 * Queries and Work Items (Task, Defect, Story).
 * 
 */

public class BuildSubsetWorkItemSelectionDialog extends WorkItemSelectionDialog {

	/**
	 * Repository used both for the buildable subset client and for resolving work items; each
	 * constructor takes it either from a handle's origin or as a direct argument.
	 */
	private ITeamRepository repo;
	private IBuildDefinitionHandle fBuildDefHandle = null;
	/**
	 * Cached result: once set, getResultSubset returns it without recomputing, even when called
	 * with a different currentSubset.
	 */
	private ISubset fResultSubset = null;
	/**
	 * Handles the parent dialog returned on OK; stays null after cancel, so getResultSubset then
	 * does no work.
	 */
	private IWorkItemHandle[] fHandles = null;
	/**
	 * Created on the first call that has a selection; getChosenWorkItems returns null until then.
	 */
	private List<IWorkItemHandle> selectedWorkItems;
	private IWorkItemBuildSubsetRule subsetRule;

	private Button showSummaryCheckbox;
	private boolean showSummary = true;
	/**
	 * Stored inverted (true means hide the summary), so a key that was never written reads as
	 * false and the summary is shown by default.
	 */
	public static final String DO_NOT_SHOW_SUMMARY_SETTING = "doNotShowSummarySetting_AddWorkItem"; //$NON-NLS-1$
	public static final String INCLUDE_CHLDREN = "includeChildren_AddWorkItem"; //$NON-NLS-1$
	public static final String INCLUDE_IMPACTED = "includeImpacted_AddWorkItem"; //$NON-NLS-1$
	private Button includeChildrenCheckbox;
	private boolean isIncludeChildren = false;
    private Button includeImpactedCheckbox;
    private boolean isIncludeImpacted = false;
    /**
     * Copied into the rule, so it only takes effect if setDynamic is called before
     * getResultSubset.
     */
    private boolean isDynamic = false;

	/**
	 * Constructs the dialog.
	 * 
	 * @param activeShell
	 * @param buildDefHandle
	 *            a <code>IBuildDefinitionHandle</code> for the <b>Build
	 *            Definition</b>.
	 * 
	 */

	public BuildSubsetWorkItemSelectionDialog(Shell activeShell,
			IBuildDefinitionHandle buildDefHandle, boolean multi) {
		super(activeShell, multi);
		// The repository is the origin of the build definition handle; the cast requires that
		// origin to be a client ITeamRepository.
		repo = (ITeamRepository) buildDefHandle.getOrigin();
		fBuildDefHandle = buildDefHandle;

	}
	
	/**
	 * Constructs the dialog.
	 * @param parentShell the parent shell.
	 * @param repository the repository to query for work items.
	 * @param buildDefHandle the build definition the subset is created for
	 * @param multiple true if multiple artifacts may be selected
	 */
	
	public BuildSubsetWorkItemSelectionDialog(Shell parentShell, ITeamRepository repository, IBuildDefinitionHandle buildDefHandle, boolean multiple) { 
	    super(parentShell, repository, multiple); 
	    this.repo = repository; 
	    this.fBuildDefHandle = buildDefHandle;
	}
	
    	
	public BuildSubsetWorkItemSelectionDialog(Shell activeShell,
			IProjectAreaHandle projectArea, IBuildDefinitionHandle buildDefHandle, boolean multi) {
		super(activeShell, projectArea, multi);
		// Here the repository comes from the project area handle's origin instead of the build
		// definition.
		repo = (ITeamRepository) projectArea.getOrigin();
		fBuildDefHandle = buildDefHandle;

	}
	
	/**
	 * Holds every handle added by getResultSubset, or null if no selection has been processed yet.
	 */
	public List<IWorkItemHandle> getChosenWorkItems() {
		return selectedWorkItems;
	}
		

	@Override
	public int open() {
		// The title is set before the parent opens the window, so the window shows it.
		setTitle(Messages.BuildSubsetWIDialog_TITLE);
		int parentReturnValue = super.open();
		if (parentReturnValue == Window.OK)  {
			// Calls the parent's getResult directly and so skips this class's override, which
			// returns file descriptors; the cast requires the parent's result to be an
			// IWorkItemHandle array.
			fHandles = (IWorkItemHandle[]) super.getResult();			
		}		
		return parentReturnValue;
	}

	
	@Override
	public Object[] getResult() {
		// Computes or reuses the subset with no current subset; the return value is not needed
		// because the method sets fResultSubset.
		getResultSubset(null);		
		if (fResultSubset != null)  {
			return fResultSubset.getFileDescs().toArray();
		}
		// Empty array when the dialog was cancelled, nothing was selected, or rule processing
		// failed.
		return new Object[0];
	}


	/**
	 * Builds the rule from the selection and processes it against fBuildDefHandle, passing
	 * currentSubset through to processRule; it returns null if there was no selection or
	 * processing threw.
	 */
	public ISubset getResultSubset(ISubset currentSubset) {
		if (fResultSubset != null)
			return fResultSubset;

		// A cancel or empty selection skips everything and returns the field, which is still null.
		if (fHandles != null && fHandles.length > 0)  {
			// if we got here, then the user made a selection
			// add the selected handles to the history
			WorkItemSelector.addToHistory(fHandles);
			if (selectedWorkItems == null) {
				selectedWorkItems = new ArrayList<IWorkItemHandle>();				
			}
            // The rule below is built from this whole accumulated list, not only from fHandles.
            selectedWorkItems.addAll(Arrays.asList(fHandles));
			
			IBuildableSubsetClient client = ClientFactory
					.getBuildableSubsetClient(repo);
			// A new rule for each computation; getSubsetRule exposes it to callers afterwards.
			subsetRule = new WorkItemBuildSubsetRule();
			subsetRule.setDynamic(isDynamic);
			for (IWorkItemHandle workItemHandle : selectedWorkItems) {
				subsetRule.addWorkItem(workItemHandle);		
			}			
			subsetRule.setIncludeChildren(isIncludeChildren);			
			
			try {
				// The include-impacted flag is passed to processRule as an argument rather than
				// stored on the rule.
				fResultSubset = client.processRule(subsetRule, fBuildDefHandle, currentSubset, isIncludeImpacted);
			    // Summary text is attached to the rule only after processRule succeeds; the work
			    // items are fetched with the small profile, which is enough for the id and
			    // summary.
			    if (showSummary) {
			          IWorkItemCommon workItemClient = (IWorkItemCommon) repo.getClientLibrary(IWorkItemCommon.class);
			          List<IWorkItem> workItems = workItemClient.getAuditableCommon().resolveAuditables(subsetRule.getWorkItemHandles(), IWorkItem.SMALL_PROFILE, null);
			          for (IWorkItem workItem : workItems) {
			        	  // Each summary line is the id, a colon and the plain-text summary, for
			        	  // example "1234: Fix login".
			        	  subsetRule.addWorkItemSummary(workItem.getId() + ": " + workItem.getHTMLSummary().getPlainText()); //$NON-NLS-1$
			          }
			          // Optional text returned in the subset's properties; it is added only when
			          // present and non-empty.
			          String additionalText = (String) fResultSubset.getProperties().get("additionalSummaryText"); //$NON-NLS-1$
			          if (additionalText != null && !additionalText.isEmpty()) {
			        	  subsetRule.addAdditionalSummaryText(additionalText);
			          }
			    }
			} catch (TeamRepositoryException e) {
				// On failure fResultSubset keeps its previous value (null here), so getResult
				// yields an empty array.
				e.printStackTrace();
			}
		}
		return fResultSubset;
	}

	@Override
    protected Control createDialogArea(Composite parent) {
        // The parent's area is used as a Composite; the checkboxes are appended in this order:
        // impacted, summary, children.
        Composite parentComposite = (Composite) super.createDialogArea(parent);
        

        includeImpactedCheckbox = new Button(parentComposite, SWT.CHECK);
        includeImpactedCheckbox.setText(Messages.BuildSubsetWIDialog_LABEL_INSTRUCTION);
        // Each checkbox spans two columns of the parent's grid and gets a 4-pixel vertical indent.
        GridDataFactory.fillDefaults().span(2, 1).indent(-1, 4).applyTo(includeImpactedCheckbox);
        includeImpactedCheckbox.setSelection(Activator.getDefault().getDialogSettings().getBoolean(INCLUDE_IMPACTED));

		showSummaryCheckbox = new Button(parentComposite, SWT.CHECK);
		showSummaryCheckbox.setText(Messages.BuildSubsetRuleSelectionDialog_SHOW_SUMMARY);
		GridDataFactory.fillDefaults().span(2, 1).indent(-1, 4).applyTo(showSummaryCheckbox);
		// Negated because the stored setting records "do not show".
		showSummaryCheckbox.setSelection(!Activator.getDefault().getDialogSettings().getBoolean(DO_NOT_SHOW_SUMMARY_SETTING));
	
		 
	
		    includeChildrenCheckbox = new Button(parentComposite, SWT.CHECK);
		    includeChildrenCheckbox.setText(Messages.BuildSubsetRuleSelectionDialog_INCLUDE_CHILDREN);
		    GridDataFactory.fillDefaults().span(2, 1).indent(-1, 4).applyTo(includeChildrenCheckbox);
		    includeChildrenCheckbox.setSelection(Activator.getDefault().getDialogSettings().getBoolean(INCLUDE_CHLDREN));
		
        
        return parentComposite;
    }
	
	
	/**
	 * Reflects the checkbox only after computeResult has run; it is false before that.
	 */
	public boolean getIsIncludeImpacted() {
		return this.isIncludeImpacted;
	}

	public IBuildSubsetRule getSubsetRule() {
		return this.subsetRule;
	}
	
	/**
	 * Must be called before getResultSubset for the value to reach the rule.
	 */
	public void setDynamic (boolean dynamic) {
		this.isDynamic = dynamic;
	}
	
	public boolean isDynamic() {
		return this.isDynamic;
	}
	
    @Override
    protected void computeResult() {
        // Reads the checkboxes while they still exist, before the parent computes its result, and
        // stores each value so the next dialog starts with the same choices.
        showSummary = showSummaryCheckbox.getSelection();
        Activator.getDefault().getDialogSettings().put(DO_NOT_SHOW_SUMMARY_SETTING, !showSummary);
        this.isIncludeChildren = this.includeChildrenCheckbox.getSelection();       	
        Activator.getDefault().getDialogSettings().put(INCLUDE_CHLDREN, isIncludeChildren);
        this.isIncludeImpacted = this.includeImpactedCheckbox.getSelection();
        Activator.getDefault().getDialogSettings().put(INCLUDE_IMPACTED, isIncludeImpacted);
        super.computeResult();
    }
    
    /**
     * True by default; after OK it holds the checkbox value last read in computeResult.
     */
    public boolean isShowingSummary() {
    	return this.showSummary;
    }


};
