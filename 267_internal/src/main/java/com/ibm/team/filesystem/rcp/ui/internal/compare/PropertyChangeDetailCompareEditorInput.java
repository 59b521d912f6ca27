/*
 * Shows a property's local value, its incoming value and its earlier value in a three-way compare,
 * and writes the merged text back to the shareable. The factory create reads the shareable's
 * current metadata properties, builds the compare configuration, and passes the local value as the
 * editable left side, the after value as the right side and the before value as the ancestor. When
 * the input is used inside an editor, saveChanges pulls the edited text through updateResult and
 * then runs applyPropertyChange in a background job. applyPropertyChange sets the property, checks
 * it in when the shareable has no pending local change, and marks the detail resolved in the
 * current patch.
 */
package com.ibm.team.filesystem.rcp.ui.internal.compare;

import com.ibm.team.filesystem.client.FileSystemException;
import com.ibm.team.filesystem.client.ILocalChange;
import com.ibm.team.filesystem.client.IMetadataProperties;
import com.ibm.team.filesystem.client.IOperationFactory;
import com.ibm.team.filesystem.client.IShareable;
import com.ibm.team.filesystem.client.internal.FileSystemStatusUtil;
import com.ibm.team.filesystem.client.internal.IRepositoryResolver;
import com.ibm.team.filesystem.client.internal.OperationFactory;
import com.ibm.team.filesystem.client.operations.ChangePropertiesDilemmaHandler;
import com.ibm.team.filesystem.client.operations.CommitDilemmaHandler;
import com.ibm.team.filesystem.client.operations.IChangePropertiesOperation;
import com.ibm.team.filesystem.client.operations.ICheckinOperation;
import com.ibm.team.filesystem.client.operations.IUpdateCurrentPatchOperation;
import com.ibm.team.filesystem.client.operations.UpdateCurrentPatchDilemmaHandler;
import com.ibm.team.filesystem.rcp.ui.internal.Messages;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.rcp.ui.operations.OperationFailedException;
import com.ibm.team.scm.client.IWorkspaceConnection;
import com.ibm.team.scm.common.IComponentHandle;
import com.ibm.team.scm.common.ICurrentPatch;
import com.ibm.team.scm.common.IPropertyChangeDetail;
import com.ibm.team.scm.common.IVersionableChange;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.eclipse.compare.CompareConfiguration;
import org.eclipse.compare.internal.ICompareUIConstants;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.SubMonitor;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.osgi.util.NLS;

public class PropertyChangeDetailCompareEditorInput extends PropertyCompareEditorInput {
	
    private IPropertyChangeDetail fPropertyChangeDetail;
    private IWorkspaceConnection fWorkspace;
    private IComponentHandle fComponent;
    private IVersionableChange fVersionableChange;
    private IShareable fShareable;
    private UpdateCurrentPatchDilemmaHandler fCustomHandler;
    
    private String fLocalValue;
    private boolean fInEditor;

	private boolean fMarkedAsResolved;


    /**
     * A missing local, before or after value is replaced by the not-defined message, so the
     * superclass never receives null for any side and always builds an ancestor element. hasChange
     * then treats unedited placeholder text as unchanged, because it compares against that same
     * string. The 50 ticks all go to the metadata read.
     */
    public static PropertyChangeDetailCompareEditorInput 
    create(IWorkspaceConnection workspace, IComponentHandle component, IVersionableChange versionableChange, IPropertyChangeDetail propertyChangeDetail, IShareable shareable, UpdateCurrentPatchDilemmaHandler customHandler, IProgressMonitor monitor) throws FileSystemException {
    	SubMonitor progress = SubMonitor.convert(monitor, 50);
    	IMetadataProperties metadataProperties = shareable.getMetadataProperties(progress.newChild(50));

    	String currentValue = metadataProperties.getCurrentProperties().get(propertyChangeDetail.getPropertyName());
    	String localValue = (currentValue == null) ? Messages.PropertyChangeDetailCompareEditorInput_PROPERTY_NOT_DEFINED : currentValue;
    	String beforeValue = (propertyChangeDetail.getBeforeValue() == null) ? Messages.PropertyChangeDetailCompareEditorInput_PROPERTY_NOT_DEFINED : propertyChangeDetail.getBeforeValue();
    	String afterValue = (propertyChangeDetail.getAfterValue() == null) ? Messages.PropertyChangeDetailCompareEditorInput_PROPERTY_NOT_DEFINED : propertyChangeDetail.getAfterValue();
    	
    	CompareConfiguration configuration = new CompareConfiguration();
		// Only the left (local) pane can be edited; the right (incoming) pane is read-only.
		configuration.setLeftEditable(true);
		configuration.setRightEditable(false);
		configuration.setLeftLabel(Messages.PropertyChangeDetailCompareEditorInput_LEFT_LABEL);
		configuration.setAncestorLabel(Messages.PropertyChangeDetailCompareEditorInput_ANCESTOR_LABEL);
		configuration.setRightLabel(Messages.PropertyChangeDetailCompareEditorInput_RIGHT_LABEL);
		if (propertyChangeDetail.getType() != 1) {
			configuration.setProperty(ICompareUIConstants.PROP_ANCESTOR_VISIBLE, true);
		}
		configuration.setChangeIgnored(3, true);
		return new PropertyChangeDetailCompareEditorInput(configuration, workspace, component, versionableChange, propertyChangeDetail, shareable, localValue, beforeValue, afterValue, customHandler);
    }

	private PropertyChangeDetailCompareEditorInput
    (CompareConfiguration compareConfiguration, IWorkspaceConnection workspace, IComponentHandle component, IVersionableChange versionableChange, 
    		IPropertyChangeDetail propertyChangeDetail, IShareable shareable, String localValue, String beforeValue, String afterValue ,UpdateCurrentPatchDilemmaHandler customHandler) {
    	super(propertyChangeDetail.getPropertyName(), localValue, afterValue, beforeValue, compareConfiguration);
		fWorkspace = workspace;
    	fComponent = component; 
	    fVersionableChange = versionableChange;
	    fPropertyChangeDetail = propertyChangeDetail;
	    fShareable = shareable;
	    fLocalValue = localValue;
	    fCustomHandler = customHandler;
	   
	    // Starts from the detail's own resolved flag so that a detail already resolved is never
	    // marked again.
	    fMarkedAsResolved = propertyChangeDetail.isResolved();
    }
    

	@Override
	public String getTitle() {
		return NLS.bind(Messages.PropertyChangeDetailCompareEditorInput_INPUT_TITLE, fPropertyChangeDetail.getPropertyName());
	}

	@Override
	public void saveChanges(IProgressMonitor monitor) throws CoreException {
		// The superclass save runs first so that the viewer's edits reach the left element before
		// updateResult reads its content.
		super.saveChanges(monitor);
		// Outside an editor, the dialog's OK path in the superclass sets the result instead, and
		// nothing is applied here.
		if (isInEditor()) {
			updateResult();
			Job job = new Job(Messages.ContentChangeCompareEditorInput_3){
				// Each failure type is turned into a status that the job returns, so errors are
				// reported through the job rather than thrown.
				protected IStatus run(IProgressMonitor monitor) {
					try {
						applyPropertyChange(monitor);
					} catch(FileSystemException e) {
						return FileSystemStatusUtil.getStatusFor(e);
					} catch (OperationFailedException e) {
						return FileSystemStatusUtil.getStatusFor(e);
					} catch (TeamRepositoryException e) {
						return FileSystemStatusUtil.getStatusFor(e);
					}
					return Status.OK_STATUS;
				}
			};
			job.setUser(false);
			job.schedule();
		}
	}
	
	public boolean isInEditor() {
		return fInEditor;
	}

	public void setInEditor(boolean inEditor) {
		fInEditor = inEditor;
	}

	/**
	 * Uses getResult, so updateResult must run first; saveChanges guarantees this. Progress is
	 * split out of 100 ticks. Example: with a pending local change, only 20+20+20 are used and the
	 * checkin's 10+10 are skipped; setWorkRemaining(20) then leaves exactly 20 for the patch
	 * update either way.
	 */
	public void applyPropertyChange(IProgressMonitor monitor) throws TeamRepositoryException, FileSystemException, OperationFailedException {
		SubMonitor progress = SubMonitor.convert(monitor, 100);
		
		// The current patch is fetched up front because its target change set is the checkin
		// destination.
		ICurrentPatch currentPort = fWorkspace.getCurrentPatch(fComponent);
		boolean hasUnresolvedChanges = false;
		ILocalChange localChange = fShareable.getChange(progress.newChild(20));
		// Any non-zero local change type skips the checkin below, leaving the new property value
		// only as a local change.
		if (localChange != null && localChange.getType() != 0) {
			hasUnresolvedChanges = true;
		}

		IMetadataProperties metadataProperties = fShareable.getMetadataProperties(progress.newChild(20));
		// Copies the current properties into a new map, so only the one edited key changes and
		// every other property is written back unchanged.
		Map<String, String> currentProperties = new HashMap<String, String>(metadataProperties.getCurrentProperties());
		currentProperties.put(fPropertyChangeDetail.getPropertyName(), getResult());
		
		IChangePropertiesOperation changePropertiesOp = IOperationFactory.instance.getChangePropertiesOperation(ChangePropertiesDilemmaHandler.getDefault());
		changePropertiesOp.setProperties(fShareable, currentProperties);
		changePropertiesOp.run(progress.newChild(20));
		
		if (!hasUnresolvedChanges) {
			ICheckinOperation checkinOp = IOperationFactory.instance.getCheckinOperation(CommitDilemmaHandler.getDefault(), IRepositoryResolver.EXISTING_SHARED);
			checkinOp.requestCheckin(new IShareable[]{fShareable}, currentPort.getTargetChangeSet(), null, progress.newChild(10));
			checkinOp.run(progress.newChild(10));
		}
		progress.setWorkRemaining(20);
		
		// The flag is set after the run so that a second save in the same editor sets and checks
		// in the value again but does not re-mark the detail.
		if (!fMarkedAsResolved) {
			IUpdateCurrentPatchOperation updateCurrentPortOp = OperationFactory.getInstance().getUpdateCurrentPortOperation(fCustomHandler);
			updateCurrentPortOp.setContext(fWorkspace, fComponent);
			updateCurrentPortOp.markAsResolved(fVersionableChange.getVersionable(), Collections.singleton(fPropertyChangeDetail.getId()), true);
			updateCurrentPortOp.run(progress.newChild(20));
			fMarkedAsResolved = true;
		}
		progress.done();
		return;
	}
	
	/**
	 * Returns false both when no result is set, such as after cancel, and when the result equals
	 * the local value taken at creation.
	 */
	public boolean hasChange(){
		String result = getResult();
		if( null == result || result.equals(fLocalValue) ){
			return false;
		}
		return true;
	}
}
