/*
 * Adapts a completion processor's DocumentContext and a source type to IProcessProposalContext.
 * Nearly every query is passed straight to the document context; only
 * getContainingConfigurationElement filters, returning the model element when it is a
 * ProcessConfiguration or ProcessConfigurationElement and null otherwise.
 */
package com.ibm.team.process.internal.ide.ui.settings.assist;

import com.ibm.team.process.ide.ui.IProcessProposalContext;
import com.ibm.team.process.internal.common.model.AbstractElement;
import com.ibm.team.process.internal.common.model.settings.ProcessConfiguration;
import com.ibm.team.process.internal.common.model.settings.ProcessConfigurationElement;

import org.eclipse.jface.text.IDocument;

public class ProcessProposalContext implements IProcessProposalContext {
	
	/**
	 * Fixed at construction and returned unchanged by getSourceType.
	 */
	private int fSourceType;
	private AbstractSourceEditorCompletionProcessor.DocumentContext fDocumentContext;

	
	public ProcessProposalContext(int sourceType, AbstractSourceEditorCompletionProcessor.DocumentContext context) {
		fSourceType= sourceType;
		fDocumentContext= context; 
	}

	
	protected AbstractSourceEditorCompletionProcessor.DocumentContext getDocumentContext() {
		return fDocumentContext;
	}
	
	
	public String getAttribute() {
		return fDocumentContext.getNearestAttribute();
	}

	
	public Object getContainingConfigurationElement() {
		AbstractElement element= fDocumentContext.getModelElement();
		if (element instanceof ProcessConfiguration || element instanceof ProcessConfigurationElement) {
			return element;
		}
		return null;
	}
	

	public IDocument getDocument() {
		return fDocumentContext.getDocument();
	}

	public String getElement() {
		return fDocumentContext.getNearestTag();
	}

	public int getElementOffset() {
		return fDocumentContext.getNearestTagOffset();
	}

	public int getOffset() {
		return fDocumentContext.getOffset();
	}

	public String getPrefixText() {
		return fDocumentContext.getPrefixText();
	}

	public int getSelectionLength() {
		return fDocumentContext.getSelectionLength();
	}

	public int getSourceType() {
		return fSourceType;
	}

	public boolean isElementIncomplete() {
		// Incompleteness here is the context's incomplete-start-context flag.
		return fDocumentContext.isIncompleteStartContext();
	}

	public String namespaceURI() {
		AbstractElement elem= fDocumentContext.getModelElement();
		// Reads the namespace of the context's model element, which must be non-null when this is
		// called.
		return elem.getNamespaceURI();
	}
}
