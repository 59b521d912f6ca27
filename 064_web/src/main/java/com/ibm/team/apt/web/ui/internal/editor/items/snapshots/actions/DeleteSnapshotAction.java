/*
 * Deletes plan snapshots after the user confirms in a browser dialog. The action runs in one of
 * two modes. If built with a fixed snapshot, it is always enabled and acts on that snapshot. If
 * built with null, it listens to the view model's selection and recomputes its enablement from it.
 * handle() collects the targets, and deleteSnapshots() asks for confirmation and removes each
 * target's save runnable. Unsaved snapshots are dropped from the model at once, and the saved ones
 * are sent in a single delete request. On success, every collected snapshot is removed from the
 * model and the "PUBLISH_ON_SNAPSHOT_CHANGE" topic is published.
 */
package com.ibm.team.apt.web.ui.internal.editor.items.snapshots.actions;

import com.ibm.jdojo.base.dojo;
import com.ibm.jdojo.dom.BrowserEnvironment;
import com.ibm.jdojo.dom.Node;
import com.ibm.jdojo.repository.web.rest.TeamRepositoryExceptionData;
import com.ibm.jdojo.repository.web.transport.ServiceResponseHandler;
import com.ibm.jdojo.util.JSArray;
import com.ibm.jdojo.util.NLS;
import com.ibm.team.apt.web.client.SnapshotClient;
import com.ibm.team.apt.web.client.internal.dto.SnapshotDTO;
import com.ibm.team.apt.web.ui.internal.editor.items.snapshots.SnapshotElement;
import com.ibm.team.apt.web.ui.internal.editor.items.snapshots.SnapshotElementsList;
import com.ibm.team.apt.web.ui.internal.editor.items.snapshots.SnapshotRows;
import com.ibm.team.apt.web.ui.internal.editor.items.snapshots.SnapshotsList;
import com.ibm.team.apt.web.ui.internal.view.plan.PlanImagePool;
import com.ibm.team.rtc.foundation.api.ui.model.IViewEntry;
import com.ibm.team.rtc.foundation.api.ui.model.IViewModel;
import com.ibm.team.rtc.foundation.api.ui.model.IViewModelUpdateFunction;
import com.ibm.team.rtc.foundation.api.ui.model.IViewModelUpdater;
import com.ibm.team.rtc.foundation.web.ui.actions.AbstractAction;

import java.util.List;

public class DeleteSnapshotAction extends AbstractAction implements IViewModel.ISelectionChangeListener {
	private final String fId = "Delete Snapshot";
	private final SnapshotElement fSelectedSnapshot;
	private final IViewModel fViewModel;
	private final SnapshotsList fSnapshotsList;
	/**
	 * Set to true only in selection-driven mode. It gates updateEnableState(), so a fixed-snapshot
	 * action keeps the enablement set in its constructor.
	 */
	private boolean fAddSelectionListener = false;
	
	public DeleteSnapshotAction(SnapshotsList snapshotsList, SnapshotElement selectedSnapshot, IViewModel viewmodel) {
		fSelectedSnapshot = selectedSnapshot;
		fSnapshotsList = snapshotsList;
		fViewModel = viewmodel;

		// A null snapshot means the targets come from the live selection, so the action must
		// listen for selection changes.
		if (selectedSnapshot == null) {
			fAddSelectionListener = true;
			fViewModel.addSelectionListener(this);
		} else {
			setCanHandle(true);
		}
	}
	
	@Override
	public boolean canHandle() {
		// Enablement is recomputed on every query because in selection mode it depends on the
		// current selection.
		updateEnableState();
		return fCanHandle;
	}
	
	private void updateEnableState() {
		if (!fAddSelectionListener) {
			return;
		}

		// No deletable selection disables the action. For example, selecting only the Current Plan
		// row and an unsaved snapshot leaves getSelectedSnapshots() empty, so canHandle becomes
		// false.
		boolean canHandle = true;
		JSArray<SnapshotElement> selectedElements = getSelectedSnapshots();
		int selectedSnapshotLength = selectedElements.length; 
		if (selectedSnapshotLength < 1) {
			canHandle = false;
		} else if (selectedSnapshotLength == 1) {
			SnapshotElement selectedSnapshot = (SnapshotElement) selectedElements.get(0);
			if (selectedSnapshot.getIdentifier() == SnapshotRows.CURRENTPLAN.getId())
				canHandle = false;
		}
		setCanHandle(canHandle);
	}
	
	@Override
	public String getId() {
		return fId;
	}

	@Override
	public String getName() {
		return "Delete Snapshot";
	}

	public int getStyle() {
		return 1;
	}

	@Override
	public String getIconUrl() {
		return PlanImagePool.DELETE.toUri();
	}

	@Override
	public void handle() {
		if (!canHandle()) {
			return;
		}
		
		// The targets are captured before the asynchronous request, so the success callback
		// removes exactly the snapshots that were sent.
		final JSArray<SnapshotElement> selectedSnapshots = getSelectedSnapshots();
		
		ServiceResponseHandler.IServiceResponseCallback<SnapshotDTO> onSuccess = new ServiceResponseHandler.IServiceResponseCallback<SnapshotDTO>() {
			public void invoke(SnapshotDTO result) {
				
				for (SnapshotElement selectedSnapshot : selectedSnapshots.toArray()) {
					updateModel(selectedSnapshot);
				}
				// The topic is published once, after every removal, so listeners see the final
				// model.
				dojo.publish("PUBLISH_ON_SNAPSHOT_CHANGE", null);
			};
		};

		ServiceResponseHandler.IServiceResponseCallback<TeamRepositoryExceptionData> onFailure = new ServiceResponseHandler.IServiceResponseCallback<TeamRepositoryExceptionData>() {
			public void invoke(TeamRepositoryExceptionData result) {
				handleError(result.message);
			};
		};

		ServiceResponseHandler<SnapshotDTO> responseHandler = new ServiceResponseHandler<SnapshotDTO>(onSuccess, onFailure);
		deleteSnapshots(responseHandler, selectedSnapshots);
	}
	
	private void deleteSnapshots(ServiceResponseHandler<SnapshotDTO> responseHandler, JSArray<SnapshotElement> snapshotsToBeDeleted) {
		String message = null;

		int snapshotsToBeDeletedLength = snapshotsToBeDeleted.length;
		// With several targets, the prompt lists one name per line. For snapshots A and B it reads
		// the header, then "A\n", then "B\n". A single target gets the quoted-name form instead.
		if( snapshotsToBeDeletedLength != 1 ) {
			message = "Are you sure you want to delete the following snapshots: \n";
			for (int i = 0; i < snapshotsToBeDeletedLength; ++i) {
				message += ( snapshotsToBeDeleted.get(i)).getName() + "\n";
			}
		} else {
			message = NLS.bind("Are you sure you want to delete snapshot \"${0}\"?", (snapshotsToBeDeleted.get(0)).getName());
		}	
		
		SnapshotClient.ParamsDeleteSnapshot params = new SnapshotClient.ParamsDeleteSnapshot();
		params.snapshotIds = new JSArray<String>();
		
		// If the user cancels, nothing changes: no save runnable is removed and no request is
		// sent.
		if (BrowserEnvironment.window.confirm(message)) {
			for (int i = 0; i < snapshotsToBeDeleted.length; ++i) {
				// The save runnable is removed by name for every target, saved or not, so no
				// pending save recreates a deleted snapshot.
				fSnapshotsList.removeSaveRunnableFromSaveManager((snapshotsToBeDeleted.get(i)).getName());
				
				// An unsaved snapshot has no server identifier to delete, so it is removed from
				// the model directly.
				if (!((snapshotsToBeDeleted.get(i)).isNew())) {
					params.snapshotIds.push((snapshotsToBeDeleted.get(i)).getIdentifier());
				} else {
					updateModel(snapshotsToBeDeleted.get(i));
				}
			}			
			
			// The request goes out only if at least one saved snapshot remains. If every target is
			// new, no request is sent, the success callback never runs and nothing is published.
			if (params.snapshotIds.length > 0) {
				SnapshotClient.deleteSnapshot(responseHandler, params);
			}
		}
	}

	private void handleError(String message) {
		BrowserEnvironment.window.alert(message);
	}

	@Override
	public void selectionChanged(List<IViewEntry<?>> selection) {
		updateEnableState();		
	}	
	
	/**
	 * Removes the snapshot from the root list, then updates the view model inside an update
	 * function. If the snapshot's entry is selected it is deselected, then the element is removed.
	 * When exactly one entry is left in the root list, the empty-plan message is shown.
	 */
	private void updateModel(final SnapshotElement selectedSnapshot) {
		final SnapshotElementsList rootElement = (SnapshotElementsList) fViewModel.getInput();
		final SnapshotElement snapshotElement = selectedSnapshot;	
		rootElement.removeSnapshotElement(selectedSnapshot);		
		
		fViewModel.updateModel(new IViewModelUpdateFunction<Void, RuntimeException>() {
			public Void run(IViewModelUpdater updateAccessor) throws RuntimeException {
				List<IViewEntry<SnapshotElement>> elementEntries = updateAccessor.getElementEntries(snapshotElement);
				// Deselection happens before removal so the selection never refers to an entry
				// that is no longer in the model.
				if (!elementEntries.isEmpty() && fViewModel.isSelected(elementEntries.get(0))) {
					fViewModel.setSelected(elementEntries.get(0), false);
				}
				updateAccessor.removeElement(IViewModel.Domain.Content, new Object[] {}, snapshotElement);
				//If there are no Snapshots displays message.
				SnapshotElementsList rootElement = (SnapshotElementsList) fViewModel.getInput();
				JSArray<SnapshotElement> snapshots = rootElement.getSnapshots();
				int len = snapshots.length;
				
				if( len == 1 ) {
					// If the info area already holds one child, it is removed first so repeated
					// removals don't stack several messages.
					if( fSnapshotsList.fInfoText.childNodes.length == 1 ) {
						Node oldChild = fSnapshotsList.fInfoText.firstChild;
						fSnapshotsList.fInfoText.removeChild(oldChild);					
					}
					fSnapshotsList.fInfoText.appendChild(dojo.doc.createTextNode("No snapshots are available for this plan."));
				}	
				
				return null;
			}
		});
	}
	
	/**
	 * In fixed mode this returns the fixed snapshot without filtering. In selection mode it keeps
	 * only saved snapshots other than the Current Plan row.
	 */
	private JSArray<SnapshotElement> getSelectedSnapshots() {

		JSArray<SnapshotElement> selectedSnapshots = JSArray.create();
		if (fSelectedSnapshot == null) {
			List<SnapshotElement> selectedElements = fViewModel.getSelectedElements();
			for (SnapshotElement selectedSnapshot : selectedElements) {
				
				// We do not want to delete the Current Plan or the unsaved snapshots
				if (selectedSnapshot.getIdentifier() != SnapshotRows.CURRENTPLAN.getId() && !selectedSnapshot.isNew()) {
					selectedSnapshots.push(selectedSnapshot);
				}
			}
			return selectedSnapshots;
		} else {
			selectedSnapshots.push(fSelectedSnapshot);
			return selectedSnapshots;
		}
	}
}
