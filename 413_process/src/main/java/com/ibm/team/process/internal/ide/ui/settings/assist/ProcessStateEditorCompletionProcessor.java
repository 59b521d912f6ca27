/*
 * Supplies content assist for the process state editor, using the document context that the base
 * class reports for the cursor position. Template suggestions are chosen by the kind of model
 * element under the cursor, and proposals are routed by the numeric context type. The base class
 * also gets the team repository from the editor input and the schema location used to build
 * proposals.
 */
package com.ibm.team.process.internal.ide.ui.settings.assist;

import com.ibm.team.process.internal.client.workingcopies.ProcessModelHandle;
import com.ibm.team.process.internal.common.model.AbstractElement;
import com.ibm.team.process.internal.common.model.state.DevelopmentLineStateElement;
import com.ibm.team.process.internal.common.model.state.ProcessStateElement;
import com.ibm.team.process.internal.ide.ui.settings.ProcessStateEditor;
import com.ibm.team.process.internal.ide.ui.settings.text.ProcessStateEditorInput;
import com.ibm.team.repository.client.ITeamRepository;

import org.eclipse.jface.text.IRegion;
import org.eclipse.jface.text.ITextViewer;
import org.eclipse.jface.text.contentassist.ICompletionProposal;
import org.eclipse.jface.text.templates.TemplateContextType;

public class ProcessStateEditorCompletionProcessor extends AbstractSourceEditorCompletionProcessor {

	public ProcessStateEditorCompletionProcessor(ProcessStateEditor editor) {
		super(editor);
	}

	/**
	 * Returns null when the viewer or region is missing. Context types -1 and 1 always go on to
	 * pick a template context, type 0 does so only in a tag-start context, and any other type
	 * yields no templates.
	 */
	protected TemplateContextType getContextType(ITextViewer viewer, IRegion region) {
		if ((viewer == null) || (region == null))
			return null;

		DocumentContext docContext = getDocumentContext(viewer);
		switch (docContext.getDocumentContextType()) {
		case -1:
		case 1:
			return internalGetContextType(docContext);
		case 0:
			return docContext.isTagStartContext() ? internalGetContextType(docContext) : null;
		}
		return null;
	}

	/**
	 * The element under the cursor selects the template context id. No element gives the
	 * empty-state context, and a ProcessStateElement or DevelopmentLineStateElement gives its own
	 * context. A missing model handle or any other element kind gives null.
	 */
	private TemplateContextType internalGetContextType(DocumentContext docContext) {
		ProcessModelHandle model = getModelHandle();
		if ((model != null) && (docContext != null)) {
			AbstractElement element = docContext.getModelElement();
			if (element == null)
				return getTemplateContextType("com.ibm.team.process.EmptyStateContextType"); //$NON-NLS-1$
			if (element instanceof ProcessStateElement)
				return getTemplateContextType("com.ibm.team.process.ProcessStateContextType"); //$NON-NLS-1$
			if (element instanceof DevelopmentLineStateElement)
				return getTemplateContextType("com.ibm.team.process.DevelopmentLineStateContextType"); //$NON-NLS-1$
		}
		return null;
	}

	/**
	 * Dispatches on the same context type as getContextType: 0 goes to start-context proposals, 1
	 * to content proposals and 3 to attribute value proposals. Every other value returns the
	 * shared empty array.
	 */
	protected ICompletionProposal[] computeContentAssistProposals(ITextViewer viewer, int offset) {
		DocumentContext docContext = getDocumentContext(viewer);

		switch (docContext.getDocumentContextType()) {
		case 0:
			return computeStartContextProposals(docContext);
		case 1:
			return computeContentContextProposals(docContext);
		case 3:
			return computeAttributeValueProposals(docContext);
		}

		return NO_PROPOSALS;
	}

	/**
	 * Both casts assume a ProcessStateEditorInput whose process definition originates from a team
	 * repository; any other input throws ClassCastException.
	 */
	protected ITeamRepository getTeamRepository() {
		ProcessStateEditorInput input = (ProcessStateEditorInput) getEditor().getEditorInput();
		return (ITeamRepository) input.getProcessDefinition().getOrigin();
	}

	/**
	 * Platform URI of the process state schema inside the common plug-in, from which the base
	 * class derives element and attribute proposals.
	 */
	protected String getProcessSchemaURI() {
		return "platform:/plugin/com.ibm.team.process.common/schema/ProcessState.xsd"; //$NON-NLS-1$
	}
}
