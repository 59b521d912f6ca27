/*
 * Provides the children for a tree of pending patch content: a sync model root maps to a shared
 * root set, which holds the patch model only while it is made visible. Below that come patches,
 * their patched directories, and for each directory a set built over its files and their ops. Each
 * model set is wrapped so that listeners receive it in the default realm.
 */
package com.ibm.team.filesystem.ui.changes.views;

import com.ibm.team.filesystem.rcp.core.internal.changes.model.IComponentSyncModel;
import com.ibm.team.filesystem.rcp.core.patches.PatchModel;
import com.ibm.team.filesystem.rcp.core.patches.PatchedDirectory;
import com.ibm.team.filesystem.rcp.core.patches.PatchedFile;
import com.ibm.team.filesystem.rcp.core.patches.PendingContentChange;
import com.ibm.team.repository.rcp.ui.internal.tree.IObservableTree;
import com.ibm.team.repository.rcp.ui.internal.tree.ObservableSetFactoryToSetWithListeners;
import com.ibm.team.repository.rcp.ui.internal.tree.ObservableSetToSetWithListeners;
import com.ibm.team.repository.rcp.ui.internal.tree.SetWithListenersToObservableSet;
import com.ibm.team.repository.rcp.ui.internal.viewers.AbstractSetWithListeners;
import com.ibm.team.repository.rcp.ui.internal.viewers.CrossRealmSet;
import com.ibm.team.repository.rcp.ui.internal.viewers.ISetWithListeners;
import com.ibm.team.repository.rcp.ui.internal.viewers.ITreeProvider;
import com.ibm.team.repository.rcp.ui.internal.viewers.LeafNodesSet;
import com.ibm.team.repository.rcp.ui.internal.viewers.WritableSetWithListeners;

import org.eclipse.core.databinding.observable.Realm;
import org.eclipse.core.databinding.observable.set.IObservableSet;

public class PendingContentChangesTreeProvider implements ITreeProvider {

	/**
	 * The same instance is returned for every IComponentSyncModel, so adding or removing the patch
	 * model here is seen by every viewer already listening to it.
	 */
	private WritableSetWithListeners rootElements;
	
	private boolean modelNodeVisible;
	
	public PendingContentChangesTreeProvider() {
		rootElements = new WritableSetWithListeners();
		modelNodeVisible = false;
	}


	public void setModelNodeVisible(boolean visible) {
		// Returning early prevents a second add or remove of PatchModel.getDefault() when the
		// state has not changed.
		if (visible == modelNodeVisible) {
			return;
		}
		if (visible) {
			rootElements.add(PatchModel.getDefault());
		} else {
			rootElements.remove(PatchModel.getDefault());
		}
		modelNodeVisible = visible;
	}
	
	/**
	 * Elements of any other type, such as patched files and ops, get null.
	 */
	public ISetWithListeners getChildren(Object element) {
		if (element instanceof IComponentSyncModel) {
			return rootElements ;
		}
		if (element instanceof PatchModel) {
			PatchModel model = (PatchModel)element;
			return wrapRealm(model.getPatches());
		}
		if (element instanceof PendingContentChange) {
			PendingContentChange contentChange = (PendingContentChange)element;
			return wrapRealm(contentChange.getPatchedDirectories());
		}
		if (element instanceof PatchedDirectory) {
			final PatchedDirectory patchedDirectory = (PatchedDirectory)element;
			// The set is produced on demand in createSet, rooted at this directory.
			return new ObservableSetFactoryToSetWithListeners() {
				protected IObservableSet createSet() {
					LeafNodesSet result = new LeafNodesSet(new IObservableTree() {
						// Directories expand to their patched files and files to their ops; any
						// other element returns null, which ends that branch.
						public IObservableSet createChildSet(Object element) {
							if(element instanceof PatchedDirectory) {
								PatchedDirectory contentChange = (PatchedDirectory)element;
								return new SetWithListenersToObservableSet(wrapRealm(contentChange.getPatchedFiles()));
							} else if(element instanceof PatchedFile) {
								PatchedFile pf = (PatchedFile)element;
								return new SetWithListenersToObservableSet(wrapRealm(pf.getOps()));
							} else {
								return null;
							}							
						}

					});
					result.setInput(patchedDirectory);
					return result;
				}
			};
		}
		return null;
	}		
	
	private AbstractSetWithListeners wrapRealm(IObservableSet observableSet) {
		// The source set is first adapted in its own realm and then bridged by CrossRealmSet into
		// Realm.getDefault(), the realm of the thread calling this method.
		return new CrossRealmSet(Realm.getDefault(),
					new ObservableSetToSetWithListeners(observableSet.getRealm(), observableSet));
		
	}
}
