/*
 * View model update function that shows one file of a component already known to the model. It
 * looks up the component entry by the parent DTO's component item id, adds that component under
 * the root when its file list has exactly one entry, and then adds beneath it the file entry whose
 * item id matches the given versionable.
 */
package com.ibm.team.scm.web.ui.internal.process.operationbehavior;

import com.ibm.jdojo.lang.JavaScriptException;
import com.ibm.team.rtc.foundation.api.ui.model.IViewModelUpdateFunction;
import com.ibm.team.rtc.foundation.api.ui.model.IViewModelUpdater;
import com.ibm.team.scm.web.dtos.Versionable;
import com.ibm.team.scm.web.dtos.VersionablePlusDTO;
import com.ibm.team.scm.web.ui.internal.process.operationbehavior.ProtectVersionableGridViewer.ProtectVersionableModel.ComponentModelEntry;
import com.ibm.team.scm.web.ui.internal.process.operationbehavior.ProtectVersionableGridViewer.ProtectVersionableModel.FileModelEntry;
import com.ibm.team.scm.web.ui.internal.process.operationbehavior.ProtectVersionableGridViewer.ProtectVersionableTransformer;

class ProtectVersionableTransformerAddFile implements
IViewModelUpdateFunction<Void, JavaScriptException> {
	
	final ProtectVersionableTransformer transformer;
	
	private final VersionablePlusDTO parentDTO;
	
	private final Versionable versionable;

	ProtectVersionableTransformerAddFile(ProtectVersionableTransformer transformer,
			VersionablePlusDTO dto, Versionable versionable) {
		super();
		this.transformer = transformer;
		this.parentDTO = dto;
		this.versionable = versionable;
	}
	
	public Void run(IViewModelUpdater updateAccessor)
			throws JavaScriptException {
		String componentID = this.parentDTO.versionableDTO.component.itemId;
		// Assumes the component is already known to the model.
		ComponentModelEntry componentEntry = (ComponentModelEntry) this.transformer._model._componentEntriesMap.get(componentID);
		// The list is expected to already hold the new file, so a length of one means this is the
		// component's first file and the component itself is not yet in the view; a component with
		// two files is not added again.
		FileModelEntry[] componentFiles = componentEntry.getComponentFiles();
		if (componentFiles.length == 1) {
			// the first file added
			this.transformer.addChildren(new Object[0], componentEntry, updateAccessor);			
		}
		// Add the file
		for (int i = 0; i < componentFiles.length; i++) {
			// Only the first matching file is added; with no match, nothing is added for the file,
			// though a first-file component was still added to the root.
			if (componentFiles[i]._itemID.equals(this.versionable.itemId)) {
				this.transformer.addChildren(new Object[] { componentEntry }, componentFiles[i], updateAccessor);
				break;
			}
		}
		return null;
	}


}
