/*
 * Asks the user, through blocking dialogs, how baseline creation should proceed when problems are
 * found: conflicted configurations, active change sets, inaccessible subcomponents, subcomponents
 * missing from the workspace, and changes that are not checked in. Each callback shows a dialog
 * only while the workbench is running; otherwise it shows nothing and returns 1. When exactly one
 * configuration is affected, the callback tries to name it in the message. If the selection spans
 * more than one workspace, the workspace or stream is named as well, and if a repository call
 * fails, the generic message is kept. Answering Yes returns 0, or 3 for the unchecked-in change
 * callbacks, and any other answer returns 1.
 */
package com.ibm.team.internal.filesystem.ui.util;

import com.ibm.team.filesystem.client.ILocalChange;
import com.ibm.team.filesystem.client.internal.utils.ConfigurationFacade;
import com.ibm.team.filesystem.client.operations.CreateBaselineDilemmaHandler;
import com.ibm.team.internal.filesystem.ui.Messages;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.rcp.ui.internal.utils.JFaceUtils;
import com.ibm.team.scm.client.IWorkspaceConnection;
import com.ibm.team.scm.common.IChangeSetHandle;
import com.ibm.team.scm.common.IComponent;
import com.ibm.team.scm.common.IComponentHandle;

import java.util.Collection;
import java.util.Map;
import java.util.Set;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.SubMonitor;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.osgi.util.NLS;
import org.eclipse.ui.PlatformUI;

/**
 * Overrides the callbacks of CreateBaselineDilemmaHandler with dialogs. The integer each callback
 * returns is the answer passed back to the caller.
 */
public class WarnCreateBaselineDilemmaHandler extends CreateBaselineDilemmaHandler {
	
	private final String CANNOT_CREATE_BASELINE = Messages.WarnCreateBaselineDilemmaHandler_cannotCreateBaseline;
	private final String CONFIRM_CREATE_BASELINE = Messages.WarnCreateBaselineDilemmaHandler_confirmBaselineCreation;

	/**
	 * Only the size of this map is ever read. When it has more than one entry, the specific
	 * messages also include the workspace or stream name.
	 */
	private final Map<IWorkspaceConnection, Map<UUID, IComponent>> fWorkspaceToComponentSelection;
	
	/**
	 * This array is passed to every Yes/No dialog, and the position of Yes in it is the code the
	 * dialog returns for Yes. Reordering it changes the value getIndexOfYesButton computes.
	 */
	private String[] yesNoButtons = new String[] {IDialogConstants.YES_LABEL, IDialogConstants.NO_LABEL};
	
	public WarnCreateBaselineDilemmaHandler(Map<IWorkspaceConnection, Map<UUID, IComponent>> workspaceToComponentSelection) {
		this.fWorkspaceToComponentSelection = workspaceToComponentSelection;
	}
	
	/**
	 * Finds Yes by a linear scan, so the array can be reordered safely. With the current array
	 * this returns 0, and it also falls back to 0 if Yes is absent.
	 */
	private int getIndexOfYesButton() {
		for (int i = 0; i < yesNoButtons.length; i++) {
			if (IDialogConstants.YES_LABEL.equals(yesNoButtons[i])) {
				return i;
			}
		}
		return 0; // default to the first button
	}

	/**
	 * Reports conflicted configurations. This is information only: after the message is dismissed
	 * it returns 1 on every path.
	 */
	public int conflictedConfigurations(Set<ConfigurationFacade> conflictedConfigurations, IProgressMonitor monitor) {
		// When no workbench is running, no dialog is shown and the method falls straight through
		// to return 1.
		if (PlatformUI.isWorkbenchRunning()) {
			String dialogTitle = CANNOT_CREATE_BASELINE;
			String dialogMessage;
			// The generic single-configuration message is assigned first. If the try block throws,
			// that text is shown unchanged. An empty set takes the else branch and gets the plural
			// message.
			if (conflictedConfigurations.size() == 1) {
				dialogMessage = Messages.WarnCreateBaselineDilemmaHandler_conflictedConfiguration;
				// The 100 work units are split into 50 for fetching the component and 50 for
				// looking up the workspace. When the workspace lookup is skipped, progress.done()
				// below completes the remaining units.
				SubMonitor progress = SubMonitor.convert(monitor, 100);
				try {
					// size() == 1 was checked, so next() always has an element here.
					ConfigurationFacade configuration = conflictedConfigurations.iterator().next();
					ITeamRepository repo = configuration.getTeamRepository();
					IComponentHandle componentHandle = configuration.getComponentHandle();
					IComponent component = (IComponent) repo.itemManager().fetchCompleteItem(componentHandle, 0, progress.newChild(50));
					String componentName = component.getName();
					
					// The workspace connection is fetched only when more than one workspace is
					// selected. With a single workspace, only the component name is bound.
					if (fWorkspaceToComponentSelection.size() > 1) {
						IWorkspaceConnection workspaceConnection = configuration.getWorkspaceConnection(progress.newChild(50));
						String workspaceName = workspaceConnection.getName();
						if (workspaceConnection.isStream()) {
							dialogMessage = NLS.bind(Messages.WarnCreateBaselineDilemmaHandler_conflictedConfigurationSpecificStream, workspaceName, componentName);
						} else {
							dialogMessage = NLS.bind(Messages.WarnCreateBaselineDilemmaHandler_conflictedConfigurationSpecificWorkspace, workspaceName, componentName);
						}
					} else {
						dialogMessage = NLS.bind(Messages.WarnCreateBaselineDilemmaHandler_conflictedConfigurationSpecificComponent, componentName);
					}
				} catch (TeamRepositoryException e) {
					// Unable to provide a more specific name, so we will just use the generic dialog message
				}
				// This call sits outside the try, so the monitor is completed even after a
				// TeamRepositoryException.
				progress.done();
			} else {
				dialogMessage = Messages.WarnCreateBaselineDilemmaHandler_conflictedConfigurations;
			}
			// Blocks until the user closes the message. The outcome does not depend on how it is
			// closed.
			JFaceUtils.showMessageBlocking(dialogTitle, dialogMessage, 2);
		}
		return 1;
	}

	/**
	 * Same steps as conflictedConfigurations, but with the subcomponent variants of the messages.
	 * It also returns 1 in every case.
	 */
	public int conflictedConfigurationsInSubcomponents(Set<ConfigurationFacade> conflictedConfigurations, IProgressMonitor monitor) {
		if (PlatformUI.isWorkbenchRunning()) {
			String dialogTitle = CANNOT_CREATE_BASELINE;
			String dialogMessage;
			if (conflictedConfigurations.size() == 1) {
				dialogMessage = Messages.WarnCreateBaselineDilemmaHandler_conflictedConfigurationsInSubcomponent;
				SubMonitor progress = SubMonitor.convert(monitor, 100);
				try {
					ConfigurationFacade configuration = conflictedConfigurations.iterator().next();
					ITeamRepository repo = configuration.getTeamRepository();
					IComponentHandle componentHandle = configuration.getComponentHandle();
					IComponent component = (IComponent) repo.itemManager().fetchCompleteItem(componentHandle, 0, progress.newChild(50));
					String componentName = component.getName();
					
					if (fWorkspaceToComponentSelection.size() > 1) {
						IWorkspaceConnection workspaceConnection = configuration.getWorkspaceConnection(progress.newChild(50));
						String workspaceName = workspaceConnection.getName();
						if (workspaceConnection.isStream()) {
							dialogMessage = NLS.bind(Messages.WarnCreateBaselineDilemmaHandler_conflictedConfigurationsInSubcomponentSpecificStream, workspaceName, componentName);
						} else {
							dialogMessage = NLS.bind(Messages.WarnCreateBaselineDilemmaHandler_conflictedConfigurationsInSubcomponentSpecificWorkspace, workspaceName, componentName);
						}
					} else {
						dialogMessage = NLS.bind(Messages.WarnCreateBaselineDilemmaHandler_conflictedConfigurationsInSubcomponentSpecificComponent, componentName);
					}
				} catch (TeamRepositoryException e) {
					// Unable to provide a more specific name, so we will just use the generic dialog message
				}
				progress.done();
			} else {
				dialogMessage = Messages.WarnCreateBaselineDilemmaHandler_conflictedConfigurationsInSubcomponents;
			}
			JFaceUtils.showMessageBlocking(dialogTitle, dialogMessage, 2);
		}
		return 1;
	}

	/**
	 * The map is keyed by configuration, so size() counts configurations, not change sets. One
	 * configuration with five active change sets still takes the single-configuration branch.
	 */
	public int activeChangeSetsInSubcomponents(Map<ConfigurationFacade, Collection<IChangeSetHandle>> activeChangeSets, IProgressMonitor monitor) {
		if (PlatformUI.isWorkbenchRunning()) {
			String dialogTitle = CONFIRM_CREATE_BASELINE;
			String dialogMessage;
			if (activeChangeSets.size() == 1) {
				dialogMessage = Messages.WarnCreateBaselineDilemmaHandler_activeChangeSetsInSubcomponent;
				SubMonitor progress = SubMonitor.convert(monitor, 100);
				try {
					// The single key is the configuration to name. Its change-set collection is
					// not read.
					ConfigurationFacade configuration = activeChangeSets.keySet().iterator().next();
					ITeamRepository repo = configuration.getTeamRepository();
					IComponentHandle componentHandle = configuration.getComponentHandle();
					IComponent component = (IComponent) repo.itemManager().fetchCompleteItem(componentHandle, 0, progress.newChild(50));
					String componentName = component.getName();
					
					if (fWorkspaceToComponentSelection.size() > 1) {
						IWorkspaceConnection workspaceConnection = configuration.getWorkspaceConnection(progress.newChild(50));
						String workspaceName = workspaceConnection.getName();
						if (workspaceConnection.isStream()) {
							dialogMessage = NLS.bind(Messages.WarnCreateBaselineDilemmaHandler_activeChangeSetsInSubcomponentSpecificStream, workspaceName, componentName);
						} else {
							dialogMessage = NLS.bind(Messages.WarnCreateBaselineDilemmaHandler_activeChangeSetsInSubcomponentSpecificWorkspace, workspaceName, componentName);
						}
					} else {
						dialogMessage = NLS.bind(Messages.WarnCreateBaselineDilemmaHandler_activeChangeSetsInSubcomponentSpecificComponent, componentName);
					}
				} catch (TeamRepositoryException e) {
					// Unable to provide a more specific name, so we will just use the generic dialog message
				}
				progress.done();
			} else {
				dialogMessage = Messages.WarnCreateBaselineDilemmaHandler_activeChangeSetsInSubcomponents;
			}
			
			int yesIndex = getIndexOfYesButton();
			// Yes is both the default button and the comparison value. Any other returned code,
			// such as No, skips the return of 0 and ends in return 1.
			int code = JFaceUtils.showMessageButtonsBlocking(dialogTitle, dialogMessage, yesNoButtons, 4, yesIndex);
			if (code == yesIndex) {
				return 0;
			}
		}
		return 1;
	}

	/**
	 * Identifies a single inaccessible component by its item UUID instead of fetching the
	 * component item. No SubMonitor is created here.
	 */
	public int inaccessibleSubcomponents(Set<ConfigurationFacade> inaccessibleConfigurations, IProgressMonitor monitor) {
		if (PlatformUI.isWorkbenchRunning()) {
			// When allowed, the user is asked whether to continue with only the readable components
			boolean allowInaccessibleSubcomponents = true;
			if (allowInaccessibleSubcomponents) {
				String dialogTitle = CONFIRM_CREATE_BASELINE;
				String dialogMessage;
				if (inaccessibleConfigurations.size() == 1) {
					ConfigurationFacade configuration = inaccessibleConfigurations.iterator().next();
					// The UUID message is built before the workspace lookup, so it survives a
					// failed lookup. It is also the message shown when only one workspace is
					// selected.
					String componentUUID = configuration.getComponentHandle().getItemId().getUuidValue();
					dialogMessage = NLS.bind(Messages.WarnCreateBaselineDilemmaHandler_allowInaccessibleComponentSpecific, componentUUID);
					if (fWorkspaceToComponentSelection.size() > 1) {
						try {
							// Receives the caller's monitor directly rather than a sub-monitor
							// slice.
							IWorkspaceConnection workspaceConnection = configuration.getWorkspaceConnection(monitor);
							String workspaceName = workspaceConnection.getName();
							if (workspaceConnection.isStream()) {
								dialogMessage = NLS.bind(Messages.WarnCreateBaselineDilemmaHandler_allowInaccessibleComponentSpecificStream, workspaceName, componentUUID);
							} else {
								dialogMessage = NLS.bind(Messages.WarnCreateBaselineDilemmaHandler_allowInaccessibleComponentSpecificWorkspace, workspaceName, componentUUID);
							}
						} catch (TeamRepositoryException e) {
							// Unable to provide a more specific name, so we will just use the generic dialog message
						}
					}
				} else {
					// The count is boxed for NLS.bind. For example, three inaccessible
					// configurations bind the value 3 into the plural message.
					dialogMessage = NLS.bind(Messages.WarnCreateBaselineDilemmaHandler_allowInaccessibleComponents, Integer.valueOf(inaccessibleConfigurations.size()));
				}
				// Yes returns 0, meaning continue with what is readable. Any other answer returns
				// 1 at the end of the method.
				int yesIndex = getIndexOfYesButton();
				int code = JFaceUtils.showMessageButtonsBlocking(dialogTitle, dialogMessage, yesNoButtons, 4, yesIndex);
				if (code == yesIndex) {
					return 0;
				}
			} else {
				String dialogTitle = CANNOT_CREATE_BASELINE;
				String dialogMessage;
				if (inaccessibleConfigurations.size() == 1) {
					ConfigurationFacade configuration = inaccessibleConfigurations.iterator().next();
					String componentUUID = configuration.getComponentHandle().getItemId().getUuidValue();
					dialogMessage = NLS.bind(Messages.WarnCreateBaselineDilemmaHandler_inaccessibleComponentSpecific, componentUUID);
					if (fWorkspaceToComponentSelection.size() > 1) {
						try {					
							IWorkspaceConnection workspaceConnection = configuration.getWorkspaceConnection(monitor);
							String workspaceName = workspaceConnection.getName();
							if (workspaceConnection.isStream()) {
								dialogMessage = NLS.bind(Messages.WarnCreateBaselineDilemmaHandler_inaccessibleComponentSpecificStream, workspaceName, componentUUID);
							} else {
								dialogMessage = NLS.bind(Messages.WarnCreateBaselineDilemmaHandler_inaccessibleComponentSpecificWorkspace, workspaceName, componentUUID);
							}
						} catch (TeamRepositoryException e) {
							// Unable to provide a more specific name, so we will just use the generic dialog message
						}
					}
				} else {
					dialogMessage = NLS.bind(Messages.WarnCreateBaselineDilemmaHandler_inaccessibleComponents, Integer.valueOf(inaccessibleConfigurations.size()));
				}
				JFaceUtils.showMessageBlocking(dialogTitle, dialogMessage, 2);
			}
		}
		return 1;
	}

	/**
	 * Unlike the other callbacks, this one always looks up the workspace connection, even with a
	 * single selected workspace. The NoName messages still depend on isStream().
	 */
	public int subcomponentsNotInWorkspace(Set<ConfigurationFacade> configurationsNotInWorkspace, IProgressMonitor monitor) {
		if (PlatformUI.isWorkbenchRunning()) {
			String dialogTitle = CONFIRM_CREATE_BASELINE;
			String dialogMessage;
			if (configurationsNotInWorkspace.size() == 1) {
				// The same message key is used here and in the else branch. The text differs only
				// when a specific message is bound successfully.
				dialogMessage = Messages.WarnCreateBaselineDilemmaHandler_subcomponentNotInWorkspace;
				SubMonitor progress = SubMonitor.convert(monitor, 100);
				try {
					ConfigurationFacade configuration = configurationsNotInWorkspace.iterator().next();
					ITeamRepository repo = configuration.getTeamRepository();
					IComponentHandle componentHandle = configuration.getComponentHandle();
					IComponent component = (IComponent) repo.itemManager().fetchCompleteItem(componentHandle, 0, progress.newChild(50));
					// Both work halves are consumed before any message is chosen, so a failure in
					// either lookup leaves the generic message.
					IWorkspaceConnection workspaceConnection = configuration.getWorkspaceConnection(progress.newChild(50));
					String componentName = component.getName();
					String workspaceName = workspaceConnection.getName();
					
					if (fWorkspaceToComponentSelection.size() > 1) {
						if (workspaceConnection.isStream()) {
							// The arguments are bound as component name first, then workspace
							// name. This is the reverse of the order used by the other callbacks.
							dialogMessage = NLS.bind(Messages.WarnCreateBaselineDilemmaHandler_subcomponentsNotInWorkspaceSpecificStream, componentName, workspaceName);
						} else {
							dialogMessage = NLS.bind(Messages.WarnCreateBaselineDilemmaHandler_subcomponentsNotInWorkspaceSpecificWorkspace, componentName, workspaceName);
						}
					} else {
						if (workspaceConnection.isStream()) {
							dialogMessage = NLS.bind(Messages.WarnCreateBaselineDilemmaHandler_subcomponentsNotInWorkspaceSpecificStreamNoName, componentName);
						} else {
							dialogMessage = NLS.bind(Messages.WarnCreateBaselineDilemmaHandler_subcomponentsNotInWorkspaceSpecificWorkspaceNoName, componentName);
						}
					}
				} catch (TeamRepositoryException e) {
					// Unable to provide a more specific name, so we will just use the generic dialog message
				}
				progress.done();
			} else {
				dialogMessage = Messages.WarnCreateBaselineDilemmaHandler_subcomponentsNotInWorkspace;
			}
			
			int yesIndex = getIndexOfYesButton();
			int code = JFaceUtils.showMessageButtonsBlocking(dialogTitle, dialogMessage, yesNoButtons, 4, yesIndex);
			if (code == yesIndex) {
				return 0;
			}
		}
		return 1;
	}

	/**
	 * Takes no monitor and does no repository lookup. The message depends only on whether one
	 * configuration or several have local changes.
	 */
	public int uncheckedInChanges(Map<ConfigurationFacade, Collection<ILocalChange>> changes) {
		if (PlatformUI.isWorkbenchRunning()) {
			String dialogTitle = CONFIRM_CREATE_BASELINE;
			String dialogMessage;
			if (changes.size() == 1) {
				dialogMessage = Messages.WarnCreateBaselineDilemmaHandler_uncheckedInChangesInComponent;
			} else {
				dialogMessage = Messages.WarnCreateBaselineDilemmaHandler_uncheckedInChangesInComponents;
			}
			
			int yesIndex = getIndexOfYesButton();
			int code = JFaceUtils.showMessageButtonsBlocking(dialogTitle, dialogMessage, yesNoButtons, 4, yesIndex);
			if (code == yesIndex) {
				// Yes here returns 3 rather than 0, unlike the other confirming callbacks. No
				// returns 1.
				return 3;
			}
		}
		return 1;
	}

	/**
	 * Follows the same name-resolution pattern as activeChangeSetsInSubcomponents. Only the first
	 * key of the map is used to name the component.
	 */
	public int uncheckedInChangesInSubcomponents(Map<ConfigurationFacade, Collection<ILocalChange>> changes, IProgressMonitor monitor) {
		if (PlatformUI.isWorkbenchRunning()) {
			String dialogTitle = CONFIRM_CREATE_BASELINE;
			String dialogMessage;
			if (changes.size() == 1) {
				dialogMessage = Messages.WarnCreateBaselineDilemmaHandler_uncheckedInChangesInSubcomponent;
				SubMonitor progress = SubMonitor.convert(monitor, 100);
				try {
					// Exactly one key exists at this point, so next() succeeds. Its collection of
					// local changes is not examined.
					ConfigurationFacade configuration = changes.keySet().iterator().next();
					ITeamRepository repo = configuration.getTeamRepository();
					IComponentHandle componentHandle = configuration.getComponentHandle();
					IComponent component = (IComponent) repo.itemManager().fetchCompleteItem(componentHandle, 0, progress.newChild(50));
					String componentName = component.getName();
					
					if (fWorkspaceToComponentSelection.size() > 1) {
						IWorkspaceConnection workspaceConnection = configuration.getWorkspaceConnection(progress.newChild(50));
						String workspaceName = workspaceConnection.getName();
						if (workspaceConnection.isStream()) {
							dialogMessage = NLS.bind(Messages.WarnCreateBaselineDilemmaHandler_uncheckedInChangesInSubcomponentSpecificStream, workspaceName, componentName);
						} else {
							dialogMessage = NLS.bind(Messages.WarnCreateBaselineDilemmaHandler_uncheckedInChangesInSubcomponentSpecificWorkspace, workspaceName, componentName);
						}
					} else {
						dialogMessage = NLS.bind(Messages.WarnCreateBaselineDilemmaHandler_uncheckedInChangesInSubcomponentSpecificComponent, componentName);
					}
				} catch (TeamRepositoryException e) {
					// Unable to provide a more specific name, so we will just use the generic dialog message
				}
				// Runs whether or not the name lookup threw, completing all 100 units.
				progress.done();
			} else {
				dialogMessage = Messages.WarnCreateBaselineDilemmaHandler_uncheckedInChangesInSubcomponents;
			}
			
			int yesIndex = getIndexOfYesButton();
			int code = JFaceUtils.showMessageButtonsBlocking(dialogTitle, dialogMessage, yesNoButtons, 4, yesIndex);
			if (code == yesIndex) {
				// As in uncheckedInChanges, Yes maps to 3. Every other answer, and a run without a
				// workbench, gives 1.
				return 3;
			}
		}
		return 1;
	}
}
