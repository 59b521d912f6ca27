/*
 * Exposes a workspace component's root folder as a WVCM controllable folder. It answers identity,
 * pathname, root-folder-of and display name from the owning workspace and component, and passes
 * every other property to the parent class. Its pathname is the workspace pathname with the
 * component name appended, and its item handle is the component's root folder handle. Static
 * methods create the component through the workspace and then fetch the resource, or look one up,
 * treating NOT_FOUND as absence.
 */
package com.ibm.team.connector.scm.client;

import com.ibm.rational.wvcm.ri.impl.PropValue;
import com.ibm.rational.wvcm.ri.srvc.SrvcFeedback;
import com.ibm.rational.wvcm.ri.srvc.SrvcResource;
import com.ibm.team.repository.common.IItemHandle;
import com.ibm.team.repository.common.util.NLS;
import com.ibm.team.scm.common.IFolderHandle;

import java.util.List;
import java.util.Map;

import javax.wvcm.ControllableFolder;
import javax.wvcm.Location;
import javax.wvcm.PropertyNameList;
import javax.wvcm.Resource;
import javax.wvcm.WvcmException;

public class JzRepoBaselineControlledFolder extends JzRepoControllableFolder {

	public JzRepoBaselineControlledFolder(final JzProvider provider,
			final Location location) {
		super(provider, location);
	}
	
	// ============================================================================================
	// Resource Properties
	// ============================================================================================

	// returns properties for the BCF, not the component.
	@Override
	public Object getThisProperty(final PropertyNameList.PropertyName<?> propertyName,
			final SrvcResource configuration, final SrvcFeedback feedback)
					throws WvcmException {

		// Only these four properties are answered here; the rest go to the parent class, which
		// sees the same configuration and feedback.
		if (propertyName.equals(Resource.RESOURCE_IDENTIFIER)) {
			return getResourceIdentifier(feedback);
		} else if (propertyName.equals(Resource.PATHNAME_LOCATION)) { // root folder has same path as the BCF
			return getPathnameLocation(feedback);
		} else if (propertyName.equals(ControllableFolder.ROOT_FOLDER_OF)) {
			return getWvcmConfiguration(feedback);
		} else if (propertyName.equals(Resource.DISPLAY_NAME)) {
			return getDisplayName(feedback);
		} else {
			return super.getThisProperty(propertyName, configuration, feedback); 
		}
	}
	
	@Override
	protected String getResourceIdentifier(final SrvcFeedback feedback) 
					throws WvcmException {				
		// The identifier is built from the workspace location and the component location, so it
		// names the folder by component rather than by any path inside it.
		JzRepoWorkspace ws = getWvcmWorkspace(feedback.nest(50));
		JzRepoComponent comp = ws.getJzRepoComponent(location()
				.getComponentLocation(), feedback);
		JzLocation resultLoc = JzLocation.createBCFLoc(ws.location(),
				comp.location());
		return resultLoc.string();
	}


	@Override
	public IItemHandle computeItemHandle(final SrvcFeedback feedback) throws WvcmException {
		JzRepoWorkspace ws = getWvcmWorkspace(feedback.nest(30));
		JzLocation myLoc = location();
		// The workspace is resolved first because components are found through it; the component
		// location is taken from this resource's own location.
		JzRepoComponent comp = ws.getJzRepoComponent(
    			myLoc.getComponentLocation(), feedback.nest(60));
    	String locationString = myLoc.string();
    	// A missing component or root folder is reported as NOT_FOUND with the location string in
    	// the message, so callers can tell absence from other failures.
    	if (comp == null)
			throw new WvcmException(NLS.bind(
					Messages.JzRepoBaselineControlledFolder_ERROR_GET_BCF_COMPONENT_FAILED,
					locationString), WvcmException.ReasonCode.NOT_FOUND);
		IFolderHandle rootFolder = comp.getRootFolderHandle(feedback);
		if (rootFolder == null)
			throw new WvcmException(NLS.bind(
					Messages.JzRepoBaselineControlledFolder_ERROR_GET_BCF_ROOT_DIR_FAILED,
					locationString), WvcmException.ReasonCode.NOT_FOUND);
		return rootFolder;
	}
	
	// the display name is the component name
	@Override
    public String getDisplayName(final SrvcFeedback feedback)
            throws WvcmException {

		return getJzRepoComponent(feedback.nest(50)).getName(feedback);
	}
    
	// ================================================================================
	// Static methods
	// ================================================================================

	public static JzRepoBaselineControlledFolder doCreateResource(JzProvider provider,
			JzLocation myLoc,
			Map<PropertyNameList.PropertyName<?>, PropValue> updates,
			List<PropertyNameList.PropertyName<?>> updated, SrvcFeedback feedback)
			throws WvcmException {

		// The parent of a folder location is its workspace location, and that workspace must
		// already exist before a component can be created in it.
		JzLocation wsLoc = myLoc.parent();
		
		// get workspace resource from parent
		JzRepoWorkspace ws = (JzRepoWorkspace)provider.lookup(wsLoc, feedback.nest(30));
		if (ws == null) 
			throw new WvcmException(NLS.bind(
				Messages.JzRepoBaselineControlledFolder_ERROR_GET_WORKSPACE_FROM_BCF_LOC_FAILED,
					myLoc.string()), 
				WvcmException.ReasonCode.NOT_FOUND);
			
		// The result location is rebuilt from the component location returned here rather than
		// from myLoc, and that resource is then fetched through the provider.
		JzLocation compLoc = ws.doCreateComponent(myLoc.getComponentLocation(), updates, updated, feedback.nest(60));
		
		JzLocation resultLoc = JzLocation.createBCFLoc(wsLoc, compLoc);
		
		JzRepoBaselineControlledFolder result = (JzRepoBaselineControlledFolder) provider.get(resultLoc, feedback);
		return result;
	}

	@Override
	public JzLocation getPathnameLocation(SrvcFeedback feedback)
			throws WvcmException {

		return getPathnameLocation(provider(), location(), feedback);
	}

	private static JzLocation getPathnameLocation(
			final JzProvider provider, final JzLocation myLoc,
			final SrvcFeedback feedback) throws WvcmException {

		// Example: if the workspace pathname is W and the component is named Core, the result is
		// W's child Core. The component is looked up without a null check.
		JzRepoWorkspace ws = (JzRepoWorkspace) provider.get(myLoc
				.getWorkspaceLocation(), feedback.nest(10));
		JzLocation wsPathnameLoc = ws.getPathnameLocation(feedback.nest(20));
		JzRepoComponent comp = ws.getJzRepoComponent(myLoc
				.getComponentLocation(), feedback.nest(40));
		JzLocation result = wsPathnameLoc.child(comp.getName(feedback));
		return result;
	}

	public static JzRepoBaselineControlledFolder lookupBaselineFolder(
			final JzProvider provider, final JzLocation myLoc,
			final SrvcFeedback feedback) throws WvcmException {

		JzRepoBaselineControlledFolder result = null;
		// Existence is tested by resolving the pathname. A NOT_FOUND failure is logged and null is
		// returned, while any other reason code is rethrown.
		try {
			JzLocation myPathnameLoc = getPathnameLocation(provider, myLoc,
					feedback);
			if (myPathnameLoc != null) {
				// The new object is built from the location alone; no item handle is set on it
				// here.
				result = new JzRepoBaselineControlledFolder(provider, myLoc);
			}
		} catch (WvcmException e) {
			if (!WvcmException.ReasonCode.NOT_FOUND.equals(e.getReasonCode())) {
				throw e;
			}
			provider.logIgnoredExceptionAsNotAlwaysVisible(
					"JzRepoBaselineControlledFolder.lookup", e); //$NON-NLS-1$
		}
		return result;
	}
	
	public static JzRepoControllableResource lookup(JzProvider provider,
			JzLocation location, SrvcFeedback feedback) throws WvcmException {
		// Delegates to lookupBaselineFolder and returns the same result under the wider parent
		// type.
		return lookupBaselineFolder(provider, location, feedback);
	}
}
