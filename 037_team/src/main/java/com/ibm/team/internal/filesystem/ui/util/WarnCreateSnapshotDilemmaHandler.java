/*
 * Answers the snapshot-creation dilemmas raised by CreateSnapshotDilemmaHandler with workbench
 * dialogs, and turns each user choice into an int code for the caller. Every callback first checks
 * PlatformUI.isWorkbenchRunning; without a workbench no dialog appears and the callback returns 1.
 * The callbacks about conflicted configurations only show a message and then return 1. The others
 * ask Yes or No through the shared yesNoButtons array and return 0 on Yes, or 3 on Yes for
 * unchecked-in changes. When a set or map holds exactly one configuration, most callbacks fetch
 * that component from its repository to name it in the message, and report the fetch to the given
 * progress monitor.
 */
package com.ibm.team.internal.filesystem.ui.util;

import com.ibm.team.filesystem.client.ILocalChange;
import com.ibm.team.filesystem.client.internal.utils.ConfigurationFacade;
import com.ibm.team.filesystem.client.operations.CreateSnapshotDilemmaHandler;
import com.ibm.team.internal.filesystem.ui.Messages;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.rcp.ui.internal.utils.JFaceUtils;
import com.ibm.team.scm.common.IChangeSetHandle;
import com.ibm.team.scm.common.IComponent;
import com.ibm.team.scm.common.IComponentHandle;

import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.SubMonitor;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.osgi.util.NLS;
import org.eclipse.ui.PlatformUI;

public class WarnCreateSnapshotDilemmaHandler extends CreateSnapshotDilemmaHandler {
	
	/**
	 * Title of the message-only dialogs, which offer no choice and are followed by a return of 1.
	 */
	private final String CANNOT_CREATE_SNAPSHOT = Messages.WarnCreateSnapshotDilemmaHandler_cannotCreateSnapshot;
	/**
	 * Title of the Yes/No dialogs, where a Yes answer maps to 0 or 3 depending on the callback.
	 */
	private final String CONFIRM_CREATE_SNAPSHOT = Messages.WarnCreateSnapshotDilemmaHandler_confirmSnapshotCreation;

	/**
	 * Button labels for every Yes/No dialog. The order decides which index the dialog reports, and
	 * getIndexOfYesButton looks that index up rather than assuming it.
	 */
	private String[] yesNoButtons = new String[] { IDialogConstants.YES_LABEL, IDialogConstants.NO_LABEL };
	/**
	 * Set at construction. It picks stream or workspace wording in inaccessibleSubcomponents and
	 * subcomponentsNotInWorkspace.
	 */
	private final boolean fCreateSnapshotOnStream;
	
	public WarnCreateSnapshotDilemmaHandler(boolean createSnapshotOnStream) {
		this.fCreateSnapshotOnStream = createSnapshotOnStream;
	}
	
	/**
	 * Finds the position of the Yes label in yesNoButtons so the dialog's returned code can be
	 * matched against it; with the current array this is 0. If the label were absent, it falls
	 * back to 0, the first button.
	 */
	private int getIndexOfYesButton() {
		for (int i = 0; i < yesNoButtons.length; i++) {
			if (IDialogConstants.YES_LABEL.equals(yesNoButtons[i])) {
				return i;
			}
		}
		return 0;
	}
	
	/**
	 * Asks whether to go ahead although the hierarchy is not all in the snapshot. It takes no
	 * monitor and fetches nothing. A result equal to yesIndex yields 0, and any other result, such
	 * as 1 for the No button in the current array, yields 1.
	 */
	@Override
	public int entireHierarchyNotInSnapshot(List<ConfigurationFacade> missingConfigurations) {
		if (PlatformUI.isWorkbenchRunning()) {
			String dialogTitle = CONFIRM_CREATE_SNAPSHOT;
			String dialogMessage = Messages.WarnCreateSnapshotDilemmaHandler_entireHierarchyNotInSnapshot;
			int yesIndex = getIndexOfYesButton();
			int code = JFaceUtils.showMessageButtonsBlocking(dialogTitle, dialogMessage, yesNoButtons,
					4, yesIndex);
			if (code == yesIndex) {
				return 0;
			}
		}
		return 1;
	}

	/**
	 * Only informs: the conflict message appears in a message-only dialog, and 1 is returned
	 * whatever the user does.
	 */
	@Override
	public int conflictedConfigurations(Set<ConfigurationFacade> conflictedConfigurations, IProgressMonitor monitor) {
		if (PlatformUI.isWorkbenchRunning()) {
			String dialogTitle = CANNOT_CREATE_SNAPSHOT;
			String dialogMessage;
			// With exactly one configuration, the component name is fetched for a specific
			// message. An empty set takes the generic plural message, just as a set of two or more
			// does.
			if(conflictedConfigurations.size() == 1) {
				// Assigned before the fetch so that, if fetchCompleteItem throws
				// TeamRepositoryException, the empty catch leaves this generic text in place and
				// the dialog still shows.
				dialogMessage = Messages.WarnCreateSnapshotDilemmaHandler_conflictedConfiguration;
				// All 100 ticks go to the single fetch. done() runs after the try, so the monitor
				// is finished whether or not the fetch threw TeamRepositoryException.
				SubMonitor progress = SubMonitor.convert(monitor, 100);
				try {
					ConfigurationFacade configuration = conflictedConfigurations.iterator().next();
					ITeamRepository repo = configuration.getTeamRepository();
					IComponentHandle componentHandle = configuration.getComponentHandle();
					// The fetched item is cast to IComponent only to read its name, which NLS.bind
					// then places into the specific message.
					IComponent component = (IComponent) repo.itemManager().fetchCompleteItem(componentHandle, 0, progress.newChild(100));
					String componentName = component.getName();
					dialogMessage = NLS.bind(Messages.WarnCreateSnapshotDilemmaHandler_conflictedConfigurationSpecific, componentName);
				} catch (TeamRepositoryException e) {}
				progress.done();
			} else {
				dialogMessage = Messages.WarnCreateSnapshotDilemmaHandler_conflictedConfigurations;
			}
			JFaceUtils.showMessageBlocking(dialogTitle, dialogMessage, 2);
		}
		return 1;
	}

	/**
	 * Same flow as conflictedConfigurations, but with subcomponent wording; it also returns 1 in
	 * every case.
	 */
	@Override
	public int conflictedConfigurationsInSubcomponents(Set<ConfigurationFacade> conflictedConfigurations, IProgressMonitor monitor) {
		if (PlatformUI.isWorkbenchRunning()) {
			String dialogTitle = CANNOT_CREATE_SNAPSHOT;
			String dialogMessage;
			if(conflictedConfigurations.size() == 1) {
				dialogMessage = Messages.WarnCreateSnapshotDilemmaHandler_conflictedConfigurationInSubcomponent;
				SubMonitor progress = SubMonitor.convert(monitor, 100);
				try {
					ConfigurationFacade configuration = conflictedConfigurations.iterator().next();
					ITeamRepository repo = configuration.getTeamRepository();
					IComponentHandle componentHandle = configuration.getComponentHandle();
					IComponent component = (IComponent) repo.itemManager().fetchCompleteItem(componentHandle, 0, progress.newChild(100));
					String componentName = component.getName();
					dialogMessage = NLS.bind(Messages.WarnCreateSnapshotDilemmaHandler_conflictedConfigurationInSubcomponentSpecific, componentName);
				} catch (TeamRepositoryException e) {}
				progress.done();
			} else {
				dialogMessage = Messages.WarnCreateSnapshotDilemmaHandler_conflictedConfigurationsInSubcomponents;
			}
			JFaceUtils.showMessageBlocking(dialogTitle, dialogMessage, 2);
		}
		return 1;
	}

	/**
	 * Yes/No question about active change sets. The map's keys are the configurations, so size()
	 * counts configurations, not change sets.
	 */
	@Override
	public int activeChangeSetsInConfiguration(Map<ConfigurationFacade, Collection<IChangeSetHandle>> activeChangeSets, IProgressMonitor monitor) {
		if (PlatformUI.isWorkbenchRunning()) {
			String dialogTitle = CONFIRM_CREATE_SNAPSHOT;
			String dialogMessage;
			if(activeChangeSets.size() == 1) {
				dialogMessage = Messages.WarnCreateSnapshotDilemmaHandler_activeChangeSetsInConfiguration;
				SubMonitor progress = SubMonitor.convert(monitor, 100);
				try {
					// Only the key is used; the change set collections themselves never reach the
					// message.
					ConfigurationFacade configuration = activeChangeSets.keySet().iterator().next();
					ITeamRepository repo = configuration.getTeamRepository();
					IComponentHandle componentHandle = configuration.getComponentHandle();
					IComponent component = (IComponent) repo.itemManager().fetchCompleteItem(componentHandle, 0, progress.newChild(100));
					String componentName = component.getName();
					dialogMessage = NLS.bind(Messages.WarnCreateSnapshotDilemmaHandler_activeChangeSetsInConfigurationSpecific, componentName);
				} catch (TeamRepositoryException e) {}
				progress.done();
			} else {
				dialogMessage = Messages.WarnCreateSnapshotDilemmaHandler_activeChangeSetsInConfigurations;
			}
			int yesIndex = getIndexOfYesButton();
			int code = JFaceUtils.showMessageButtonsBlocking(dialogTitle, dialogMessage, yesNoButtons,
					4, yesIndex);
			if (code == yesIndex) {
				return 0;
			}
		}
		return 1;
	}

	/**
	 * Same flow as activeChangeSetsInConfiguration, with subcomponent wording: Yes yields 0, and
	 * anything else or no workbench yields 1.
	 */
	@Override
	public int activeChangeSetsInSubcomponents(Map<ConfigurationFacade, Collection<IChangeSetHandle>> activeChangeSets, IProgressMonitor monitor) {
		if (PlatformUI.isWorkbenchRunning()) {
			String dialogTitle = CONFIRM_CREATE_SNAPSHOT;
			String dialogMessage;
			if(activeChangeSets.size() == 1) {
				dialogMessage = Messages.WarnCreateSnapshotDilemmaHandler_activeChangeSetsInSubcomponent;
				SubMonitor progress = SubMonitor.convert(monitor, 100);
				try {
					ConfigurationFacade configuration = activeChangeSets.keySet().iterator().next();
					ITeamRepository repo = configuration.getTeamRepository();
					IComponentHandle componentHandle = configuration.getComponentHandle();
					IComponent component = (IComponent) repo.itemManager().fetchCompleteItem(componentHandle, 0, progress.newChild(100));
					String componentName = component.getName();
					dialogMessage = NLS.bind(Messages.WarnCreateSnapshotDilemmaHandler_activeChangeSetsInSubcomponentSpecific, componentName);
				} catch (TeamRepositoryException e) {}
				progress.done();
			} else {
				dialogMessage = Messages.WarnCreateSnapshotDilemmaHandler_activeChangeSetsInSubcomponents;
			}
			int yesIndex = getIndexOfYesButton();
			int code = JFaceUtils.showMessageButtonsBlocking(dialogTitle, dialogMessage, yesNoButtons,
					4, yesIndex);
			if (code == yesIndex) {
				return 0;
			}
		}
		return 1;
	}

	/**
	 * Unlike the other subcomponent callbacks, this one fetches nothing. A single configuration is
	 * named by its component UUID, and several by their count; for example, three configurations
	 * bind the number 3 into the message.
	 */
	@Override
	public int inaccessibleSubcomponents(Set<ConfigurationFacade> inaccessibleConfigurations, IProgressMonitor monitor) {
		if (PlatformUI.isWorkbenchRunning()) {
			// Inaccessible subcomponents are currently always allowed
			boolean allowInaccessibleSubcomponentsNotInWorkspace = true;
			if(allowInaccessibleSubcomponentsNotInWorkspace) {
				String dialogTitle = CONFIRM_CREATE_SNAPSHOT;
				String dialogMessage;
				if(inaccessibleConfigurations.size() == 1) {
					String componentUUID = inaccessibleConfigurations.iterator().next().getComponentHandle().getItemId().getUuidValue();
					// For the single case, fCreateSnapshotOnStream selects stream wording over
					// workspace wording, and the same choice is made again for the plural case
					// below.
					if(fCreateSnapshotOnStream) {
						dialogMessage = NLS.bind(Messages.WarnCreateSnapshotDilemmaHandler_allowInaccessibleSubcomponentNotInStream, componentUUID);
					} else {
						dialogMessage = NLS.bind(Messages.WarnCreateSnapshotDilemmaHandler_allowInaccessibleSubcomponentNotInWorkspace, componentUUID);
					}
				} else {
					if(fCreateSnapshotOnStream) {
						dialogMessage = NLS.bind(Messages.WarnCreateSnapshotDilemmaHandler_allowInaccessibleSubcomponentsNotInStream, inaccessibleConfigurations.size());
					} else {
						dialogMessage = NLS.bind(Messages.WarnCreateSnapshotDilemmaHandler_allowInaccessibleSubcomponentsNotInWorkspace, inaccessibleConfigurations.size());
					}
				}
				int yesIndex = getIndexOfYesButton();
				int code = JFaceUtils.showMessageButtonsBlocking(dialogTitle, dialogMessage, yesNoButtons,
						4, yesIndex);
				// A result equal to yesIndex gives 0; any other result falls through to the final
				// return 1.
				if (code == yesIndex) {
					return 0;
				}
			} else {
				String dialogTitle = CANNOT_CREATE_SNAPSHOT;
				String dialogMessage;
				if(inaccessibleConfigurations.size() == 1) {
					String componentUUID = inaccessibleConfigurations.iterator().next().getComponentHandle().getItemId().getUuidValue();
					dialogMessage = NLS.bind(Messages.WarnCreateSnapshotDilemmaHandler_inaccessibleSubcomponent, componentUUID);
				} else {
					dialogMessage = NLS.bind(Messages.WarnCreateSnapshotDilemmaHandler_inaccessibleSubcomponents, inaccessibleConfigurations.size());
				}
				JFaceUtils.showMessageBlocking(dialogTitle, dialogMessage, 2);
			}
		}
		return 1;
	}

	/**
	 * For a single configuration, the fetched name goes into a stream-specific or
	 * workspace-specific message. If the fetch fails, the generic single message assigned first
	 * remains, and it carries no stream or workspace distinction.
	 */
	@Override
	public int subcomponentsNotInWorkspace(Set<ConfigurationFacade> configurationsNotInWorkspace, IProgressMonitor monitor) {
		if (PlatformUI.isWorkbenchRunning()) {
			String dialogTitle = CONFIRM_CREATE_SNAPSHOT;
			String dialogMessage;
			if(configurationsNotInWorkspace.size() == 1) {
				dialogMessage = Messages.WarnCreateSnapshotDilemmaHandler_subcomponentNotInWorkspace;
				SubMonitor progress = SubMonitor.convert(monitor, 100);
				try {
					ConfigurationFacade configuration = configurationsNotInWorkspace.iterator().next();
					ITeamRepository repo = configuration.getTeamRepository();
					IComponentHandle componentHandle = configuration.getComponentHandle();
					IComponent component = (IComponent) repo.itemManager().fetchCompleteItem(componentHandle, 0, progress.newChild(100));
					String componentName = component.getName();
					if (fCreateSnapshotOnStream) {
						dialogMessage = NLS.bind(Messages.WarnCreateSnapshotDilemmaHandler_subcomponentsNotInWorkspaceSpecificStream, componentName);
					} else {
						dialogMessage = NLS.bind(Messages.WarnCreateSnapshotDilemmaHandler_subcomponentsNotInWorkspaceSpecificWorkspace, componentName);
					}
				} catch (TeamRepositoryException e) {}
				progress.done();
			} else {
				dialogMessage = Messages.WarnCreateSnapshotDilemmaHandler_subcomponentsNotInWorkspace;
			}
			int yesIndex = getIndexOfYesButton();
			// The single and plural cases reach the same Yes/No dialog, and only its answer
			// decides between 0 and 1.
			int code = JFaceUtils.showMessageButtonsBlocking(dialogTitle, dialogMessage, yesNoButtons,
					4, yesIndex);
			if (code == yesIndex) {
				return 0;
			}
		}
		return 1;
	}

	/**
	 * Yes here yields 3 rather than 0, a code distinct from the other confirmations. No component
	 * is fetched and no monitor is taken, so both the single and plural cases use fixed messages.
	 */
	@Override
	public int uncheckedInChanges(Map<ConfigurationFacade, Collection<ILocalChange>> changes) {
		if (PlatformUI.isWorkbenchRunning()) {
			String dialogTitle = CONFIRM_CREATE_SNAPSHOT;
			String dialogMessage;
			if(changes.size() == 1) {
				dialogMessage = Messages.WarnCreateSnapshotDilemmaHandler_uncheckedInChange;
			} else {
				dialogMessage = Messages.WarnCreateSnapshotDilemmaHandler_uncheckedInChanges;
			}
			int yesIndex = getIndexOfYesButton();
			int code = JFaceUtils.showMessageButtonsBlocking(dialogTitle, dialogMessage, yesNoButtons,
					4, yesIndex);
			if (code == yesIndex) {
				return 3;
			}
		}
		return 1;
	}

	/**
	 * Like uncheckedInChanges, Yes returns 3. A single affected configuration is named after its
	 * component is fetched, as in the other subcomponent callbacks.
	 */
	@Override
	public int uncheckedInChangesInSubcomponents(Map<ConfigurationFacade, Collection<ILocalChange>> changes, IProgressMonitor monitor) {
		if (PlatformUI.isWorkbenchRunning()) {
			String dialogTitle = CONFIRM_CREATE_SNAPSHOT;
			String dialogMessage;
			if(changes.size() == 1) {
				dialogMessage = Messages.WarnCreateSnapshotDilemmaHandler_uncheckedInChangesInSubcomponent;
				SubMonitor progress = SubMonitor.convert(monitor, 100);
				try {
					// The map key is the configuration whose component is named; the collection of
					// local changes it maps to is not read.
					ConfigurationFacade configuration = changes.keySet().iterator().next();
					ITeamRepository repo = configuration.getTeamRepository();
					IComponentHandle componentHandle = configuration.getComponentHandle();
					IComponent component = (IComponent) repo.itemManager().fetchCompleteItem(componentHandle, 0, progress.newChild(100));
					String componentName = component.getName();
					dialogMessage = NLS.bind(Messages.WarnCreateSnapshotDilemmaHandler_uncheckedInChangesInSubcomponentSpecific, componentName);
				} catch (TeamRepositoryException e) {}
				progress.done();
			} else {
				dialogMessage = Messages.WarnCreateSnapshotDilemmaHandler_uncheckedInChangesInSubcomponents;
			}
			int yesIndex = getIndexOfYesButton();
			int code = JFaceUtils.showMessageButtonsBlocking(dialogTitle, dialogMessage, yesNoButtons,
					4, yesIndex);
			if (code == yesIndex) {
				return 3;
			}
		}
		return 1;
	}
}
