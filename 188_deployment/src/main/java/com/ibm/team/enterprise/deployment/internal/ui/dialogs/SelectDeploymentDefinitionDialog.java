/*
 * Lets the user pick a deployment definition and, after OK, opens a RequestDeployDialog for it.
 * setListElements narrows the offered definitions to the nonseq deployment definitions that match
 * the platform of the build result selected in the active workbench part. That platform comes from
 * the template id property of the selected result's build definition. Both setListElements and
 * okPressed act on the active part only when it is a BuildQueryView or an IBuildResultContext.
 */
package com.ibm.team.enterprise.deployment.internal.ui.dialogs;

import com.ibm.team.build.common.model.IBuildDefinition;
import com.ibm.team.build.common.model.IBuildProperty;
import com.ibm.team.build.internal.common.model.dto.IBuildResultRecord;
import com.ibm.team.build.internal.ui.dialogs.RequestBuildDialog;
import com.ibm.team.build.internal.ui.dialogs.definitions.BuildDefinitionSelectionDialog;
import com.ibm.team.build.internal.ui.views.query.BuildQueryView;
import com.ibm.team.build.ui.editors.result.IBuildResultContext;
import com.ibm.team.enterprise.deployment.dialogs.RequestDeployDialog;
import com.ibm.team.enterprise.deployment.internal.ui.nls.Messages;

import java.util.ArrayList;

import org.eclipse.core.runtime.Platform;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.PlatformUI;

/**
 * Dialog which allows the user to select a deployment definition before requesting operation.
 * 
 *
 */

public class SelectDeploymentDefinitionDialog extends
		BuildDefinitionSelectionDialog {

	/**
	 * Template id values compared exactly with each offered definition's template id; the ibmi or
	 * zos flag decides which one may match.
	 */
	private static final String zOSNonSeqDeploymentId = "com.ibm.team.enterprise.deployment.nonseq.zos"; //$NON-NLS-1$
	private static final String IBMiNonSeqDeploymentId = "com.ibm.team.enterprise.deployment.nonseq.ibmi"; //$NON-NLS-1$
	private static final String templateId = "com.ibm.team.build.internal.template.id"; //$NON-NLS-1$

	public SelectDeploymentDefinitionDialog(Shell parentShell) {
		super(parentShell, false);
		
		setTitle(Messages.SelectDeploymentDefinitionDialog_TITLE);
		setMessage(Messages.SelectDeploymentDefinitionDialog_MESSAGE);
	}

	@Override
	protected void okPressed() {
		// The selected definition is read after the inherited OK handling, and a request dialog
		// opens only from a BuildQueryView or IBuildResultContext part.
		super.okPressed();

		IWorkbenchPage page = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();
		IWorkbenchPart part = page.getActivePart();
		if ((part instanceof BuildQueryView) || (part instanceof IBuildResultContext)) {

			// Get the build definition 
			IBuildDefinition def = getFirstSelectedBuildDefinition();

			// Display the build definition 
			RequestBuildDialog defDialog = createDialog(getShell(), def);
			defDialog.open();
		}
	}

	/**
	 * Subclasses can override this to open a different dialog for the chosen definition.
	 */
	protected RequestDeployDialog createDialog(Shell shell,
			IBuildDefinition buildDefinition) {
		return new RequestDeployDialog(shell, buildDefinition);
	}

	public void setListElements(Object[] elements) {
		
		// A null array is passed through unfiltered.
		if(elements==null) {
			super.setListElements(elements);
			return;
		}
		
		boolean ibmi = false;
		boolean zos = false;
		
		IWorkbenchPage page = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();
		IWorkbenchPart part = page.getActivePart();
		IBuildResultRecord brr = null;
		// In a query view the record comes from the first selected element through the adapter
		// manager; with an empty selection or an element that does not adapt, brr stays null and
		// both flags stay false.
		if(part instanceof BuildQueryView) {
			BuildQueryView bqView = ((BuildQueryView)part);
			IStructuredSelection buildRecordSelection= (IStructuredSelection)bqView.getViewer().getSelection(); 
			if (!buildRecordSelection.isEmpty()){
				Object o = buildRecordSelection.getFirstElement();
				brr = (IBuildResultRecord)Platform.getAdapterManager().getAdapter(o, IBuildResultRecord.class);
			} 
		}else if(part instanceof IBuildResultContext) {
			IBuildResultContext bqContext = (IBuildResultContext)part;
			brr = bqContext.getBuildResultRecord();
		}
		
			
		if(brr!=null) {
			IBuildDefinition def = brr.getBuildDefinition();
			 IBuildProperty property = def.getProperty(templateId);
			 // Substring tests with ibmi checked first, so a template value containing both "ibmi"
			 // and "zos" sets only ibmi.
			 if(property!=null && property.getValue().contains("ibmi")) //$NON-NLS-1$
				 ibmi = true;
			 else if (property!=null && property.getValue().contains("zos")) //$NON-NLS-1$
				 zos = true;
			 
		}

		// Order matters
		boolean atLeast1BD = false;
		ArrayList<IBuildDefinition> data_nonSeq = new ArrayList<IBuildDefinition>();
	
		// Elements that are not build definitions never reach a filtered list; atLeast1BD only
		// records whether any definition was seen.
		for(Object o:elements) {
		
			if(o instanceof IBuildDefinition) {
				
				if (!atLeast1BD) {
					atLeast1BD = true;
				}
				
				IBuildDefinition idef = (IBuildDefinition)o;
				IBuildProperty property = idef.getProperty(templateId);
				if(property!=null) {
					String definition = property.getValue();
					if( (ibmi && IBMiNonSeqDeploymentId.equals(definition))
							|| (zos && zOSNonSeqDeploymentId.equals(definition))){
						data_nonSeq.add(idef);
					}
				}
			}
		}
		
		// Example: with ibmi set and definitions A (nonseq ibmi id), B (nonseq zos id) and C (no
		// template id), only A is listed; if nothing matches but a definition was seen, the list
		// is empty; only a list with no definitions is shown unchanged.
		if(!data_nonSeq.isEmpty()) {
			Object[] data = data_nonSeq.toArray();
			
			super.setListElements(data);
		}else{
			if (atLeast1BD) {
				Object[] data = data_nonSeq.toArray();
				super.setListElements(data);
			}
			else {
				super.setListElements(elements);
			}
		}
	}
}
