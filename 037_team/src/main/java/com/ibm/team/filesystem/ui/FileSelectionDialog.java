package com.ibm.team.filesystem.ui;

import com.ibm.team.filesystem.common.IFileItem;
import com.ibm.team.filesystem.common.IFileItemHandle;
import com.ibm.team.internal.filesystem.ui.picker.RepositoryFileAndFolderPicker;
import com.ibm.team.internal.filesystem.ui.picker.RepositoryFilePerComponentPicker;
import com.ibm.team.internal.filesystem.ui.picker.RepositoryFilePicker;
import com.ibm.team.internal.filesystem.ui.picker.RepositoryFilesPickerOutput;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.scm.common.IComponentHandle;
import com.ibm.team.scm.common.IVersionable;
import com.ibm.team.scm.common.IVersionableHandle;
import com.ibm.team.scm.common.IWorkspace;
import com.ibm.team.scm.common.IWorkspaceHandle;
import com.ibm.team.scm.common.internal.util.SiloedItemId;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.eclipse.swt.widgets.Shell;

/**
 * Static entry points only. The private constructor prevents instantiation.
 */
public class FileSelectionDialog {
    private FileSelectionDialog() {
    }
    
    /**
	 * Allow the user to select file(s) per component.
	 * 
	 * @param shell
	 *            parent shell
	 * @param repo
	 *            The repo to pick file from.
	 * @param workspace
	 *            The workspace to pick the files from.
	 * @param message
	 *            The message for the dialog.
	 * @param initialSelection
	 *            The user initial selection
	 * @return The result of the user selection
	 */
	public static Map<IComponentHandle, IFileItemHandle> pickFilePerComponent(Shell shell, ITeamRepository repo, IWorkspace workspace, String message,
			Map<IComponentHandle, IFileItemHandle> initialSelection) {
		Map<IComponentHandle, IFileItemHandle> result = null;
		HashSet<SiloedItemId<IVersionable>> selection = null;
		// A null initial selection is passed to the picker as null.
		if (initialSelection != null) {
			// convert selection to Set<SiloedItemId<IVersionable>> selection
			selection = new HashSet<SiloedItemId<IVersionable>>(initialSelection.size());
			for (Map.Entry<IComponentHandle, IFileItemHandle> entry : initialSelection.entrySet()) {
				// Each key is the component and each value is the file. Together they form one
				// siloed id typed as a file item.
				SiloedItemId<IVersionable> item = new SiloedItemId<IVersionable>(IFileItem.ITEM_TYPE, entry.getValue().getItemId(), entry.getKey().getItemId());
				selection.add(item);
			}
		}
		Set<SiloedItemId<IVersionable>> itemsPicked = RepositoryFilePerComponentPicker.pickFilePerComponent(shell, repo, workspace, message, selection);
		// A null result from the picker is returned as null, which is distinct from an empty map.
		if (itemsPicked == null) {
			return null;
		}

		// convert result to Map<IComponentHandle, IFileItemHandle>
		result = new HashMap<IComponentHandle, IFileItemHandle>();
		for (SiloedItemId<IVersionable> item : itemsPicked) {
			// Keyed by component, so if two picked files share a component, the one iterated later
			// replaces the other.
			result.put(item.getComponentHandle(), (IFileItemHandle) item.toHandle());
		}
		return result;
	}
	
    /**
     * Allow the user to pick a file from a workspace
     * 
     * @param shell parent shell
     * @param repo The repo to pick file from.
     * @param workspace The workspace to pick the files from.
     * @param description The description for the dialog.
     * @param initialSelection initial selection, will be ignored if it contains more than one element
     * @param allowFolderSelection When true the user can still select folders
     * @return The result of the user selection, or null if cancel is pressed
     */
    public static RepositoryFilesPickerOutput pickFile(Shell shell, ITeamRepository repo, IWorkspace workspace, String description,
    		Map<IComponentHandle, ? extends IVersionableHandle> initialSelection, boolean allowFolderSelection) {
    	// A null map becomes a null set. Otherwise each entry becomes one siloed id.
    	return pickFile(shell, repo, workspace, description, convertHandleMapToSiloedItemSet(initialSelection), allowFolderSelection);
    }

	/**
	 * Allow the user to pick a file from a workspace
	 * 
	 * @param shell
	 *            parent shell
	 * @param repo
	 *            The repo to pick file from.
	 * @param workspace
	 *            The workspace to pick the files from.
	 * @param description
	 *            The description for the dialog.
	 * @param initialSelection
	 *            initial selection, will be ignored if it contains more that one element
	 * @param allowFolderSelection
	 *            When true the user can still select folders
	 * @return The result of the user selection, or null if the operation is aborted.
	 */
	public static RepositoryFilesPickerOutput pickFile(Shell shell, ITeamRepository repo, IWorkspaceHandle workspace, String description,
			Set<SiloedItemId<IVersionable>> initialSelection, boolean allowFolderSelection) {
		Set<SiloedItemId<IVersionable>> modifiedSelection = initialSelection;
		if (initialSelection != null && initialSelection.size() > 0) {
			modifiedSelection = new HashSet<SiloedItemId<IVersionable>>(1);
			modifiedSelection.add(initialSelection.iterator().next());
		}
		// The folder-capable picker is used only when folders may be selected.
		if (allowFolderSelection) {
			return RepositoryFileAndFolderPicker.pickFile(shell, repo, workspace, description, initialSelection);
		} else {
			return RepositoryFilePicker.pickFile(shell, repo, workspace, description, initialSelection);
		}
	}

    /**
     * Allow the user to select file(s) from a workspace
     * 
     * @param shell parent shell
     * @param repo The repo to pick file from.
     * @param workspace The workspace to pick the files from.
     * @param description The description for the dialog.
     * @param initialSelection The user initial selection
     * @param multiSelect When true the user can select multiple files, when false the user can select
     *        only one file
     * @param allowFolderSelection When true the user can still select folders
     * @return The result of the user selection, or null if cancel is pressed
     */
    public static RepositoryFilesPickerOutput pickFiles(Shell shell, ITeamRepository repo, IWorkspace workspace, 
    		String description, Map<IComponentHandle, ? extends IVersionableHandle> initialSelection, boolean multiSelect, boolean allowFolderSelection) {
    	return pickFiles(shell, repo, workspace, description, convertHandleMapToSiloedItemSet(initialSelection), multiSelect, allowFolderSelection);
    }

	/**
	 * Allow the user to select file(s) from a workspace
	 * 
	 * @param shell
	 *            parent shell
	 * @param repo
	 *            The repo to pick file from.
	 * @param workspace
	 *            The workspace to pick the files from.
	 * @param description
	 *            The description for the dialog.
	 * @param initialSelection
	 *            The user initial selection
	 * @param multiSelect
	 *            When true the user can select multiple files, when false the user can select only one file
	 * @param allowFolderSelection
	 *            When true the user can still select folders
	 * @return The result of the user selection, or null if the operation is aborted.
	 */
	public static RepositoryFilesPickerOutput pickFiles(Shell shell, ITeamRepository repo, IWorkspaceHandle workspace, 
			String description, Set<SiloedItemId<IVersionable>> initialSelection, boolean multiSelect, boolean allowFolderSelection) {
		if (allowFolderSelection) {
			return RepositoryFileAndFolderPicker.pickFiles(shell, repo, workspace, description, initialSelection, multiSelect);
		} else {
			return RepositoryFilePicker.pickFiles(shell, repo, workspace, description, initialSelection, multiSelect);
		}
	}

	/**
	 * Converts a Map object (which uses IComponentHandles and IVersionableHandles) into a set of SiloedItemIds.
	 * 
	 * @param handleMap - The Map object to convert.
	 * @return A Set of SiloedItemId objects, one for each entry of the map.
	 */
	private static Set<SiloedItemId<IVersionable>> convertHandleMapToSiloedItemSet(Map<IComponentHandle, ? extends IVersionableHandle> handleMap) {
		HashSet<SiloedItemId<IVersionable>> siloedItemSet = null;
		
		if (handleMap != null) {
			siloedItemSet = new HashSet<SiloedItemId<IVersionable>>(handleMap.size());
			for (Map.Entry<IComponentHandle, ? extends IVersionableHandle> entry : handleMap.entrySet()) {
				// Every entry is typed as a file item, whatever the actual type of the versionable
				// handle.
				SiloedItemId<IVersionable> item = new SiloedItemId<IVersionable>(IFileItem.ITEM_TYPE, entry.getValue().getItemId(), entry.getKey().getItemId());
				siloedItemSet.add(item);
			}
			return siloedItemSet;
		}
		
		// Reached only when handleMap is null, so the result is null.
		return siloedItemSet;
	}

}
