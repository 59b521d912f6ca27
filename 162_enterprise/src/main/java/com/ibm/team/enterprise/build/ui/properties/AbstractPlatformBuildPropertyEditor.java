/*
 * Lets a build property be edited by picking a search path or system definition in a selection
 * dialog. The item UUID is stored as the property value and shown back as the definition's name.
 * The concrete subclass's getType decides both which dialog opens and which type is looked up.
 * Platform and process area are resolved from the build definition open in the active workbench
 * editor and cached. A null result is not cached, so it is tried again on the next call.
 */
package com.ibm.team.enterprise.build.ui.properties;

import com.ibm.team.build.common.model.IBuildDefinition;
import com.ibm.team.build.internal.ui.editors.builddefinition.BuildDefinitionEditorInput;
import com.ibm.team.build.ui.properties.AbstractBuildPropertyEditor;
import com.ibm.team.build.ui.properties.IBuildPropertyEditorContext;
import com.ibm.team.enterprise.build.common.IBuildUtility;
import com.ibm.team.enterprise.systemdefinition.client.ISystemDefinitionModelClient;
import com.ibm.team.enterprise.systemdefinition.common.model.IIBMiPlatformObject;
import com.ibm.team.enterprise.systemdefinition.common.model.IPlatformObject;
import com.ibm.team.enterprise.systemdefinition.common.model.ISearchPath;
import com.ibm.team.enterprise.systemdefinition.common.model.ISystemDefinition;
import com.ibm.team.enterprise.systemdefinition.common.model.ISystemDefinitionHandle;
import com.ibm.team.enterprise.systemdefinition.common.model.IZosPlatformObject;
import com.ibm.team.enterprise.systemdefinition.ui.dialogs.SearchPathSelectionDialog;
import com.ibm.team.enterprise.systemdefinition.ui.dialogs.SystemDefinitionSelectionDialog;
import com.ibm.team.process.common.IProcessAreaHandle;
import com.ibm.team.repository.common.IItemType;
import com.ibm.team.repository.common.TeamRepositoryException;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.dialogs.ElementTreeSelectionDialog;

public abstract class AbstractPlatformBuildPropertyEditor extends AbstractBuildPropertyEditor {

    /**
     * Cache for getProcessArea. Null means not yet resolved or resolution failed.
     */
    private IProcessAreaHandle processAreaHandle;
	/**
	 * Cache for getPlatform. It is protected, so a subclass that sets it beforehand bypasses
	 * resolvePlatform entirely.
	 */
	protected Class<? extends IPlatformObject> platform = null;


	protected abstract IItemType getType();

	@Override
	public boolean editProperty(IBuildPropertyEditorContext context) {
		try {
			ElementTreeSelectionDialog sysDefDialog;
			// The search path type gets its own dialog; every other type is passed to the system
			// definition dialog.
			if(getType().equals(ISearchPath.ITEM_TYPE)){
				// SearchPaths dialog
				sysDefDialog = new SearchPathSelectionDialog(context.getShell(), context.getTeamRepository(), null);
			} else {
				// System Definition dialog
				sysDefDialog = new SystemDefinitionSelectionDialog(context.getShell(), context.getTeamRepository(), getType());
			}

			// Cancelling or closing the dialog leaves the property unchanged and reports no edit.
			if(sysDefDialog.open() != Dialog.OK) {
				return false;
			}

			// Only the first selected element is used.
			ISystemDefinitionHandle systemDefinitionHandle = (ISystemDefinitionHandle)sysDefDialog.getFirstResult();

			if(systemDefinitionHandle == null) {
				return false;
			}
			// The UUID, not the name, is stored, so getPropertyValueLabel has to look the item up
			// again to show a readable label.
			context.getProperty().setValue(systemDefinitionHandle.getItemId().getUuidValue());

		} catch(Exception ex){
			// Any failure here is printed and reported as no edit, leaving the old value in place.
			ex.printStackTrace();
			return false;
		}

		return true;
	}

	@Override
	public String getPropertyValueLabel(IBuildPropertyEditorContext context, IProgressMonitor monitor) throws TeamRepositoryException {

		String uuid = context.getProperty().getValue();
		// An empty value is returned without querying the repository. A UUID whose definition is
		// not found is shown raw.
		if(uuid.length() > 0){
			ISystemDefinitionModelClient sysDefClient = (ISystemDefinitionModelClient) context.getTeamRepository().getClientLibrary(ISystemDefinitionModelClient.class);
			ISystemDefinition sysdef = sysDefClient.findSystemDefinition(uuid, null, getType(), null);
			if(sysdef != null) {
				return sysdef.getName();
			} else {
				return uuid;
			}
		} else {
			return uuid;
		}
	}

	/**
	 * Resolved lazily on first use, then reused until the field is cleared.
	 */
	public Class<? extends IPlatformObject> getPlatform() {
	    if (platform == null) {
	    	platform = resolvePlatform();
	    }
		return platform;
	}

	public IProcessAreaHandle getProcessArea() {
        if (processAreaHandle == null) {
            processAreaHandle = resolveProjectAreaFromBuildDefinitionEditor();
        }
        return processAreaHandle;
    }

    /**
     * Overridable hook so subclasses can pick the platform another way.
     */
    protected Class<? extends IPlatformObject> resolvePlatform() {
        Class<? extends IPlatformObject> platform = resolvePlatformFromBuildDefinitionEditor();
        return platform;
    }

	protected Class<? extends IPlatformObject> resolvePlatformFromBuildDefinitionEditor() {
		try {
			// Any null in this chain (no window, page or editor) throws, and the catch turns that
			// into a null platform.
			final IEditorPart part = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage().getActiveEditor();

			if (!(part.getEditorInput() instanceof BuildDefinitionEditorInput)) {
				return null;
			}
			final BuildDefinitionEditorInput bdInput = (BuildDefinitionEditorInput)part.getEditorInput();
			final IBuildDefinition buildDefinition = bdInput.getBuildDefinition();
			// An IBMi dependency build maps to the IBMi platform; every other build definition
			// maps to z/OS.
			if (IBuildUtility.isIBMiDependencyBuild(buildDefinition)) {
			    return IIBMiPlatformObject.class;
			} else {
			    return IZosPlatformObject.class;
			}
		} catch (Exception e) {
			return null;
		}
	}

	protected IProcessAreaHandle resolveProjectAreaFromBuildDefinitionEditor() {
	    try {
        System.out.println("one: " + (PlatformUI.getWorkbench() == null));
	    if (PlatformUI.getWorkbench() != null) {
	        System.out.println("two: ");

	        if (PlatformUI.getWorkbench().getActiveWorkbenchWindow() != null) {
	            System.out.println("three: ");
	            if (PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage() != null) {
	                System.out.println("four");
	            }
	        }
	    }
        // This is the same lookup chain as for the platform; a failure anywhere returns null via
        // the catch.
        final IEditorPart part = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage().getActiveEditor();

        if (!(part.getEditorInput() instanceof BuildDefinitionEditorInput)) {
            return null;
        }
        final BuildDefinitionEditorInput bdInput = (BuildDefinitionEditorInput)part.getEditorInput();
        final IBuildDefinition buildDefinition = bdInput.getBuildDefinition();
        return buildDefinition.getProcessArea();
    } catch (Exception e) {
        return null;
    }
	}
}
