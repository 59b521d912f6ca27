/*
 * Supplies the language-definition property namespace for SCM shareables: its label, an edit
 * action and a display value. editProperty picks a language-definition item type from the
 * project's natures and lets the user choose a definition in a selection dialog. It stores the
 * chosen definition's UUID as the property value and its name as the display text. getDisplayValue
 * does the reverse: it loads the definition by UUID through the repository's system definition
 * client and returns its name.
 */
package com.ibm.team.enterprise.systemdefinition.ui.properties;

import com.ibm.team.enterprise.common.common.ZComponentNature;
import com.ibm.team.enterprise.common.ui.util.Utils;
import com.ibm.team.enterprise.systemdefinition.client.ISystemDefinitionModelClient;
import com.ibm.team.enterprise.systemdefinition.common.model.IIBMiLanguageDefinition;
import com.ibm.team.enterprise.systemdefinition.common.model.ILanguageDefinition;
import com.ibm.team.enterprise.systemdefinition.common.model.ISystemDefinition;
import com.ibm.team.enterprise.systemdefinition.common.model.IZosLanguageDefinition;
import com.ibm.team.enterprise.systemdefinition.ui.dialogs.LanguageDefinitionSelectionDialog;
import com.ibm.team.enterprise.systemdefinition.ui.nls.Messages;
import com.ibm.team.filesystem.client.IShareable;
import com.ibm.team.filesystem.rcp.ui.IPropertyEntry;
import com.ibm.team.filesystem.rcp.ui.PropertyNamespaceProvider;
import com.ibm.team.filesystem.rcp.ui.internal.properties.SCMPropertyEntry;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.IItemType;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.swt.widgets.Shell;

public class LanguageDefinitionPropertyNamespaceProvider extends PropertyNamespaceProvider implements PropertyNamespaceProvider.DisplayValueProvider {

	/**
	 * Shared static logger; getDisplayValue writes its lookup failures here.
	 */
	public static Log logger = LogFactory.getLog(LanguageDefinitionPropertyNamespaceProvider.class);

	public LanguageDefinitionPropertyNamespaceProvider(){
		super();
	}

	public String getName(){
		return Messages.LanguageDefinitionPropertyNamespaceProvider_Namespace;
	}

	/**
	 * Every property in this namespace gets the same label, whatever propertyName is.
	 */
	@Override
	public String getDisplayLabel(String propertyName) {
		return Messages.LanguageDefinitionPropertyNamespaceProvider_LanguageDefinitionPropertyLabel;
	}

	/**
	 * Returns null unless the dialog closes with OK; otherwise it returns a new entry, and the
	 * incoming entry is used only for its name.
	 */
	@Override
	public IPropertyEntry editProperty(Shell parentShell,
			IShareable shareable, IPropertyEntry data) {
		ITeamRepository repo = Utils.getTeamRepository(shareable);
		// The resource adapter is passed to getPlatformType, which reads the natures of the owning
		// project.
		IResource resource = (IResource) shareable.getAdapter(IResource.class);
		LanguageDefinitionSelectionDialog dialog = new LanguageDefinitionSelectionDialog(
				parentShell, repo, null, getPlatformType(resource));
		int result = dialog.open();
		if(result == Dialog.OK){
			String langDefUUID = dialog.getSelectedSystemDefinition()
					.getItemId().getUuidValue();
			// The value is the selected definition's UUID and the second string is its name;
			// getDisplayValue later maps that UUID back to a name.
			IPropertyEntry newProp = new SCMPropertyEntry(data
					.getName(), langDefUUID, dialog.getSelectedSystemDefinition()
					.getName());
			return newProp;
		}
		return null;
	}
	
	/**
	 * Picks the item-type filter for the dialog. The z/OS nature is tested first, so a project
	 * with both natures gets the z/OS type; the IBM i nature is tested next; any other project
	 * gets the generic type.
	 */
	private IItemType getPlatformType(IResource resource){
		try {
			// if zOS Project
			if (resource.getProject().hasNature(ZComponentNature.ID)){
				return IZosLanguageDefinition.ITEM_TYPE;
			}
			if (resource.getProject().hasNature("com.ibm.etools.iseries.perspective.nature")) { //$NON-NLS-1$
				return IIBMiLanguageDefinition.ITEM_TYPE;
			}
			
	
		} catch (CoreException e) {
			// unable to determine project type
			e.printStackTrace();
			// A CoreException from either nature check yields null, which is handed to the dialog
			// as its item type.
			return null;
		}
		// Default language definition item type
		return ILanguageDefinition.ITEM_TYPE;
	}

	/**********************************************************************************************************************
	 *     D i s p l a y   V a l u e   P r o v i d e r    
	 **********************************************************************************************************************/

	public String getDisplayValue(String propertyName, String propertyValue, ITeamRepository repo, IProgressMonitor monitor) {
		// Stays null if any step throws, for example when the client is missing or when no
		// definition matches the UUID and getName fails; the exception is logged and swallowed.
		String result = null;
		try {	


			//  turn on for testing only
			long devSleepDelay = 0;
			// Only a positive delay sleeps, for that many milliseconds, before the lookup.
			if(devSleepDelay > 0) {
				Thread.sleep(devSleepDelay);
			}

			// The client library comes from the repository the caller passes in.
			ISystemDefinitionModelClient client = (ISystemDefinitionModelClient)repo.getClientLibrary(ISystemDefinitionModelClient.class);


			// Get ISystemDefinition for propertyValue (really a UUID)
			ISystemDefinition sysDef = client.findSystemDefinitionComplete(propertyValue, null, ILanguageDefinition.ITEM_TYPE, monitor);

			// Determine proper text 
			result = sysDef.getName();

		} catch (Exception e) {
			logger.error("Error trying to resolve language definition UUID to name", e); //$NON-NLS-1$
		}
		return result;
	}

}
