/*
 * View model update function that merges a batch of component entries, each with its file entries,
 * into the transformer's model and its view. A component unknown to the model is stored in the
 * model's component map and added under the root; a known one instead gets the new file entries
 * appended to its existing entry. Every new file is then added under the component and its parent
 * component identifier recorded in the precondition data. One model update notification is sent
 * after the whole batch.
 */
package com.ibm.team.scm.web.ui.internal.process.operationbehavior;

import com.ibm.jdojo.lang.JavaScriptException;
import com.ibm.jdojo.util.JSArrays;
import com.ibm.team.rtc.foundation.api.ui.model.IViewModelUpdateFunction;
import com.ibm.team.rtc.foundation.api.ui.model.IViewModelUpdater;
import com.ibm.team.scm.web.ui.internal.process.operationbehavior.ProtectVersionableGridViewer.ProtectVersionableModel.ComponentModelEntry;
import com.ibm.team.scm.web.ui.internal.process.operationbehavior.ProtectVersionableGridViewer.ProtectVersionableModel.FileModelEntry;
import com.ibm.team.scm.web.ui.internal.process.operationbehavior.ProtectVersionableGridViewer.ProtectVersionableTransformer;

class ProtectVersionableTransformerAddComponents implements
IViewModelUpdateFunction<Void, JavaScriptException> {
	
	final ProtectVersionableTransformer transformer;
	
	private final ComponentModelEntry[] componentModelEntries;

	ProtectVersionableTransformerAddComponents(ProtectVersionableTransformer transformer,
			ComponentModelEntry[] componentModelEntries) {
		super();
		this.transformer = transformer;
		this.componentModelEntries = componentModelEntries;
	}

	public Void run(IViewModelUpdater updateAccessor)
			throws JavaScriptException {
		
		for (int i = 0; i < componentModelEntries.length; i++) {
			ComponentModelEntry newComponentEntry = componentModelEntries[i];
			FileModelEntry[] newFileEntries = newComponentEntry.getComponentFiles();
			// The lookup by identifier decides whether the component is new; the map's values are
			// component entries, hence the cast.
			ComponentModelEntry existingEntry = (ComponentModelEntry) this.transformer._model.getComponentEntries().get(newComponentEntry.getIdentifier());
			if (existingEntry == null) {
				this.transformer._model.getComponentEntries().put(newComponentEntry.getIdentifier(), newComponentEntry);
				// add as child of root if unknown component entry		
				this.transformer.addChildren(new Object[0], newComponentEntry, updateAccessor);
			} else {
				// remember new files entries via the existing component entry
				JSArrays.pushArray(existingEntry._componentFiles, newFileEntries);
			}
			
			// add the children
			for (int j = 0; j < newFileEntries.length; j++) {
				// The view path uses the incoming component entry, not the existing one, even when
				// the component was already known.
				this.transformer.addChildren(new Object[] { newComponentEntry }, newFileEntries[j], updateAccessor);
				
				// remember the parent component of the file in the precondition data
				this.transformer._model.addToPreconditionData(newFileEntries[j]._itemID, newComponentEntry.getIdentifier());
			}
		}
		
		// Sent once after all components rather than once per entry; an empty batch still sends
		// it.
		this.transformer._model.notifyModelUpdate();	
		return null;
	}
	
}
