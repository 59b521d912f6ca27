/*
 * Abstract handle tying a process model to an IDocument. Subclasses supply reconciling, as an
 * initial pass and as later passes, plus access to the model, its root element and the element at
 * a document offset. They also take a problem requestor and register or remove model change
 * listeners.
 */
package com.ibm.team.process.internal.client.workingcopies;

import com.ibm.team.process.internal.common.model.AbstractElement;
import com.ibm.team.process.internal.common.model.AbstractModel;

import org.eclipse.jface.text.IDocument;

public abstract class ProcessModelHandle {
	
	public abstract void setProblemRequestor(IProblemRequestor requestor);

	public abstract void reconcile();
	
	public abstract void initialReconcile();
	
	public abstract AbstractModel getModel();
	
	public abstract IDocument getDocument();
	
	public abstract AbstractElement getModelRoot();
	
	public abstract AbstractElement getElementForOffset(int offset);

	public abstract void addModelChangeListener(IProcessModelChangeListener changeListener);
	
	public abstract void removeModelChangeListener(IProcessModelChangeListener changeListener);

}
