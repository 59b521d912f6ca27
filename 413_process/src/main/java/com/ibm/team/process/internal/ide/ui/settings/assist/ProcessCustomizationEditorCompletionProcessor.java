/*
 * Supplies content-assist proposals for the team customization source editor. It branches on the
 * document context type to give start, content or attribute-value proposals, and for "id"
 * attributes it picks a proposal source by the nearest tag. Development line, iteration and
 * iteration type ids come from the iteration structure working copy that the editor's document
 * provider keeps; iteration ids are found by walking the nesting of the edited element down from
 * the team area's development line. Role ids join the roles defined in the model with roles from a
 * lazily created RoleDefinitionCache; until that cache has data it yields only "default" and a
 * pending entry, and a one-shot listener refreshes assist when the cache fills.
 */
package com.ibm.team.process.internal.ide.ui.settings.assist;

import com.ibm.team.process.client.workingcopies.IIterationStructureWorkingCopy;
import com.ibm.team.process.client.workingcopies.IProcessAreaWorkingCopy;
import com.ibm.team.process.client.workingcopies.ITeamAreaWorkingCopy;
import com.ibm.team.process.common.IDevelopmentLine;
import com.ibm.team.process.common.IDevelopmentLineHandle;
import com.ibm.team.process.common.IIteration;
import com.ibm.team.process.common.IIterationConfiguration;
import com.ibm.team.process.common.IIterationType;
import com.ibm.team.process.common.IProcessArea;
import com.ibm.team.process.common.IRole;
import com.ibm.team.process.common.IRole2;
import com.ibm.team.process.common.ITeamArea;
import com.ibm.team.process.internal.common.model.AbstractElement;
import com.ibm.team.process.internal.common.model.customization.TeamCustomizationElement;
import com.ibm.team.process.internal.common.model.customization.TeamCustomizationModel;
import com.ibm.team.process.internal.ide.ui.settings.AbstractProcessSourceEditor;
import com.ibm.team.process.internal.ide.ui.settings.text.ProcessCustomizationDocumentProvider;
import com.ibm.team.process.internal.ide.ui.settings.text.ProcessCustomizationEditorInput;
import com.ibm.team.process.internal.ide.ui.settings.text.ProcessSpecificationInfo;
import com.ibm.team.repository.client.ITeamRepository;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.text.ITextViewer;
import org.eclipse.jface.text.contentassist.CompletionProposal;
import org.eclipse.jface.text.contentassist.ICompletionProposal;
import org.eclipse.ui.texteditor.IDocumentProvider;

public class ProcessCustomizationEditorCompletionProcessor extends AbstractSettingsEditorCompletionProcessor {
	
	/**
	 * Created on the first role-id request by getRoleDefinitionCache and released in dispose; a
	 * later request after dispose builds a new one.
	 */
	private RoleDefinitionCache fRoleDefinitionCache;
	/**
	 * Non-null only while waiting for the cache's first update; cleared by the listener itself
	 * after it fires, or by dispose.
	 */
	private RoleDefinitionCache.ICacheUpdateListener fRoleCacheListener;
	/**
	 * Label of the placeholder proposal shown while inherited roles are not yet known.
	 */
	private static final String PENDING_ROLE_ID_PROPOSALS_MESSAGE = Messages.ProcessCustomizationEditorCompletionProcessor_0;
	
	
	public ProcessCustomizationEditorCompletionProcessor(AbstractProcessSourceEditor editor) {
		super(editor);
	}

	/**
	 * A null element means there is no root model element, so the empty-customization template
	 * context applies; a TeamCustomizationElement gets the team customization context; any other
	 * element falls back to the superclass choice.
	 */
	protected String getTemplateContextTypeId(AbstractElement element) {
		if (element == null)
			return "com.ibm.team.process.EmptyCustomizationContextType"; //$NON-NLS-1$
		if (element instanceof TeamCustomizationElement)
			return "com.ibm.team.process.TeamCustomizationContextType"; //$NON-NLS-1$
		return super.getTemplateContextTypeId(element);
	}

	protected ICompletionProposal[] computeContentAssistProposals(ITextViewer viewer, int offset) {
		DocumentContext docContext = getDocumentContext(viewer);
		
		// Context types 1, 3 and 0 are handled as content, attribute value and start contexts, as
		// the case comments say; any other type yields NO_PROPOSALS.
		switch (docContext.getDocumentContextType()) {
		
		// content context
		case 1:
			return computeContentContextProposals(docContext);
			
		// attribute value context
		case 3:
			String attribute = docContext.getNearestAttribute();
			// Only the id attribute gets tag-specific lookups; every other attribute value goes
			// through the generic path.
			if (attribute.equals("id")) //$NON-NLS-1$
				return computeIdAttributeValueProposals(docContext);
			
			return computeAttributeValueProposals(docContext);
			
		// start context
		case 0:
			return computeStartContextProposals(docContext);		
		}
		
		return NO_PROPOSALS;
	}



	private ICompletionProposal[] computeIdAttributeValueProposals(DocumentContext context) {
		String tag = context.getNearestTag();
		
		AbstractElement modelElement = context.getModelElement();
		// An element in a namespace other than the process namespace gets generic attribute value
		// proposals; a null element or null namespace goes on to the tag checks below.
		if (modelElement != null && modelElement.getNamespaceURI() != null && 
			!modelElement.getNamespaceURI().equals("http://com.ibm.team.process")) { //$NON-NLS-1$
			return computeAttributeValueProposals(context);
		}

		if (tag.equals("timeline")) //$NON-NLS-1$
			return computeDevelopmentLineIdProposals(context);
		if (tag.equals("iteration")) //$NON-NLS-1$
			return computeIterationIdProposals(context, context.getModelElement());
		if (tag.equals("iteration-type")) //$NON-NLS-1$
			return computeIterationTypeIdProposals(context, context.getModelElement());

		if (tag.equals("role")) //$NON-NLS-1$
			return computeRoleElementIdProposals(context);

		if (tag.equals("operation")) //$NON-NLS-1$
			return computeOperationIdProposals(context, isInsidePermissions(modelElement), getTeamRepository());

		if (tag.equals("precondition"))	//$NON-NLS-1$
			return computeOperationAdvisorProposals(context, getTeamRepository());
		
		// change-event and project-change-event differ only in the numeric kind passed to
		// computeConfigPointProposals.
		if (tag.equals("change-event")) //$NON-NLS-1$
			return computeConfigPointProposals(context, 2, getTeamRepository());
		if (tag.equals("project-change-event")) //$NON-NLS-1$
			return computeConfigPointProposals(context, 6, getTeamRepository());

		if (tag.equals("followup-action")) { //$NON-NLS-1$
			// A followup-action nested in a change-event proposes event handlers; anywhere else it
			// proposes operation participants.
			if (isInsideChangeEvent(modelElement)) // inside <change-event>
				return computeEventHandlerProposals(context, getTeamRepository());
			return computeOperationParticipantProposals(context, getTeamRepository());
		}
		if (tag.equals("action")) //$NON-NLS-1$
			return computeActionIdProposals(context, getTeamRepository());

		return NO_PROPOSALS;
	}

	
	/**
	 * Assumes the editor input is a ProcessCustomizationEditorInput whose process area origin is
	 * an ITeamRepository; any other input fails with ClassCastException.
	 */
	protected ITeamRepository getTeamRepository() {
		ProcessCustomizationEditorInput input = (ProcessCustomizationEditorInput)getEditor().getEditorInput();
		return (ITeamRepository)input.getProcessArea().getOrigin();
	}

	protected IProcessArea getProcessAreaForInput() {
		ProcessCustomizationEditorInput input = (ProcessCustomizationEditorInput)getEditor().getEditorInput();
		return input.getProcessArea();
	}
	
		
	private ICompletionProposal[] computeRoleElementIdProposals(DocumentContext docContext) {
		String prefix = docContext.getPrefixText();
		// The replacement starts where the typed prefix begins and covers the prefix plus the
		// selection, e.g. offset 20, prefix "de" and no selection give replacement offset 18,
		// length 2.
		int replacementOffset = docContext.getOffset() - prefix.length();
		int replacementLength = docContext.getSelectionLength() + prefix.length();
		
		List proposals = new ArrayList();		
		TeamCustomizationModel settingsModel = (TeamCustomizationModel) getModelHandle().getModel();
		if (settingsModel != null) {
			IRole2[] roleDefinitions = settingsModel.getRoleDefinitions();
			for (int i = 0; i < roleDefinitions.length; i++) {
				IRole roledef = (IRole)roleDefinitions[i];
				String roleId = roledef.getId();
				String lcRoleId = roleId.toLowerCase();
				// The id is lower-cased only for the prefix test, so the inserted text keeps its
				// original case; "default" from the model is skipped here because the hierarchy
				// step adds it while inherited roles are unknown.
				if (lcRoleId.startsWith(prefix) && !lcRoleId.equals("default")) { //$NON-NLS-1$
					proposals.add(new CompletionProposal(roleId, replacementOffset, replacementLength, roleId.length()));
				}
			}
		}
		
		// Model-defined roles come first, followed by the inherited roles or the placeholder
		// entries.
		proposals.addAll(computeRoleElementIdProposalsForHierarchy(prefix, replacementOffset, replacementLength));
		return (ICompletionProposal[]) proposals.toArray(new ICompletionProposal[proposals.size()]);
	}
	
	private List computeRoleElementIdProposalsForHierarchy(String prefix, int replacementOffset, int replacementLength) {		
		final String defaultRole = "default"; //$NON-NLS-1$
		List proposals = new ArrayList();
		
		// A null result means the cache has no role definitions yet.
		IRole[] roles = getRoleDefinitionCache().get();
		if (roles != null) {
			// inherited definition in use, compute proposals from inherited roles		
			for (int i = 0; i < roles.length; i++) {
				String id = roles[i].getId();
				if (id.toLowerCase().startsWith(prefix))
					proposals.add(new FilterableCompletionProposal(id, replacementOffset, replacementLength, id.length()));
			}

			return proposals;			
		}
		
		// inherited definition is not known, yet
		if (defaultRole.startsWith(prefix))
			proposals.add(new FilterableCompletionProposal(defaultRole, replacementOffset, replacementLength, defaultRole.length()));
		
		proposals.add(createPendingProposal(PENDING_ROLE_ID_PROPOSALS_MESSAGE, replacementOffset));
		
		return proposals;
	}

	
	private RoleDefinitionCache getRoleDefinitionCache() {
		if (fRoleDefinitionCache == null) {
			// Casts the input's process area to ITeamArea, so this path needs a team area as
			// input.
			fRoleDefinitionCache = new RoleDefinitionCache((ITeamArea)getProcessAreaForInput());
			
			fRoleCacheListener = new RoleDefinitionCache.ICacheUpdateListener() {
				public void updated() {
					// Re-runs content assist so the now available roles replace the pending entry.
					updateContentAssistProposals();
					// once the role definitions are available there is no more need to listen
					fRoleDefinitionCache.removeListener(fRoleCacheListener);
					fRoleCacheListener = null;
				}
			};
			fRoleDefinitionCache.addListener(fRoleCacheListener);
		}
	
		return fRoleDefinitionCache;
	}
	
	
	public void dispose() {
		// The cache is disposed and its listener removed before the fields are nulled.
		if (fRoleDefinitionCache != null) {
			fRoleDefinitionCache.dispose();
			if (fRoleCacheListener != null) {
				fRoleDefinitionCache.removeListener(fRoleCacheListener);
				fRoleCacheListener = null;
			}
			fRoleDefinitionCache = null;
		}
		
		super.dispose();
	}

	
	protected int getSupportedSourceType() {
		return 2;
	}
	
	private ICompletionProposal[] computeDevelopmentLineIdProposals(DocumentContext context) {
		IIterationStructureWorkingCopy iterationStructure = findIterationStructureWorkingCopy();
		if (iterationStructure != null) {
			IDevelopmentLine[] developmentLines = iterationStructure.getDevelopmentLines(); 
			if (developmentLines != null) {
				// Ids keep the order of the working copy's development lines.
				String[] lineIds = new String[developmentLines.length];
				for (int i = 0; i < developmentLines.length; i++)
					lineIds[i] = developmentLines[i].getId();
				
				return createIdProposals(context, lineIds);
			}
		}
	
		return NO_PROPOSALS;
	}


	private IIterationStructureWorkingCopy findIterationStructureWorkingCopy() {
		IDocumentProvider provider = getEditor().getDocumentProvider();
		// Any other provider type yields null, which callers turn into NO_PROPOSALS.
		if (provider instanceof ProcessCustomizationDocumentProvider) {
			ProcessCustomizationDocumentProvider psdp = (ProcessCustomizationDocumentProvider)provider;
			ProcessSpecificationInfo info = psdp.getSpecificationInfo(getEditor().getEditorInput());
			return info.getIterationStructureWorkingCopy();
		}		
		return null;
	}

	private ICompletionProposal[] computeIterationIdProposals(DocumentContext context, AbstractElement modelElement) {
		if (modelElement == null) // no root model element
			return NO_PROPOSALS;

		IIterationStructureWorkingCopy iterationStructure = findIterationStructureWorkingCopy();
		if (iterationStructure != null) {
			// The path lists configuration elements from the outermost one below the team
			// customization root down to the edited one; computeIterationIds consumes it element
			// by element.
			List configurationPath = computeConfigurationPath(modelElement);
			IIteration[] iterations = computeFirstLevelIterations(modelElement, iterationStructure, configurationPath);
			if (iterations != null) {
				return createIdProposals(context, computeIterationIds(iterations, configurationPath, iterationStructure));
			}
		}
		
		return NO_PROPOSALS;
	}
	
	
	private List computeConfigurationPath(AbstractElement modelElement) {
		// Per the inline note, an end offset other than -1 marks an end tag, so the walk starts at
		// its parent.
		if (modelElement.getEndOffset() != -1) // AbstractElement is an end tag, parent contains the information we want
			modelElement = modelElement.getParentElement();		
		
		List path = new ArrayList();
		// Elements are inserted at the front, so nesting root > A > B with B current gives path
		// [A, B].
		while (modelElement != null && !(modelElement instanceof TeamCustomizationElement)) {
			path.add(0, modelElement);
			modelElement = modelElement.getParentElement();
		}

		return path;
	}

	/**
	 * Returns array with iterations for the first configuration path element
	 */
	private IIteration[] computeFirstLevelIterations(AbstractElement modelElement, IIterationStructureWorkingCopy iterationStructure, List iterationPath) {
		IDocumentProvider provider = getEditor().getDocumentProvider();
		if (provider instanceof ProcessCustomizationDocumentProvider) {
			ProcessCustomizationDocumentProvider psdp = (ProcessCustomizationDocumentProvider)provider;
			IProcessAreaWorkingCopy processAreaWorkingCopy = psdp.getProcessAreaWorkingCopy(getEditor().getEditorInput());
			// Only team area working copies are handled; other process areas yield null and so no
			// proposals.
			if (processAreaWorkingCopy instanceof ITeamAreaWorkingCopy) {
				ITeamAreaWorkingCopy teamAreaWorkingCopy = (ITeamAreaWorkingCopy)processAreaWorkingCopy;
				IDevelopmentLineHandle lineHandle = teamAreaWorkingCopy.getDevelopmentLineItem();
				// Falls back to the project's development line when the team area has none of its
				// own.
				if (lineHandle == null) // no development line set for team area
					lineHandle = iterationStructure.getProjectDevelopmentLine();
				if (lineHandle != null)
					return iterationStructure.getIterations(lineHandle);
			}
		}
		return null;
	}

	
	private String[] computeIterationIds(IIteration[] iterations, List sourceElementPath, IIterationStructureWorkingCopy iterationStructure) {
		if (iterations == null)
			return null;
		
		// An empty path means the target level is reached, so every id at this level is returned.
		if (sourceElementPath == null || sourceElementPath.isEmpty()) {
			String[] iterationIds = new String[iterations.length];
			for (int i = 0; i < iterations.length; i++)
				iterationIds[i] = iterations[i].getId();
			return iterationIds;
		}

		// Removes the first path element from the caller's list, then descends into the children
		// of the iteration with that id; e.g. path [A] over first-level A and C matches A and
		// returns the ids of A's children.
		IIterationConfiguration iterationConfiguration = (IIterationConfiguration)sourceElementPath.remove(0);
		IIteration iteration = findIteration(iterations, iterationConfiguration);
		if (iteration != null)
			return computeIterationIds(iterationStructure.getChildIterations(iteration), sourceElementPath, iterationStructure);
		
		// invalid iteration reference
		return null;
	}
	
	
	private IIteration findIteration(IIteration[] iterations, IIterationConfiguration iterationConfiguration) {
		for (int i = 0; i < iterations.length; i++) {
			// Ids are compared exactly, including case; the first match wins.
			if (iterations[i].getId().equals(iterationConfiguration.getId()))
				return iterations[i];
		}
		return null;
	}


	private ICompletionProposal[] computeIterationTypeIdProposals(DocumentContext context, AbstractElement modelElement) {
		if (modelElement == null) // no root model element
			return NO_PROPOSALS;

		IIterationStructureWorkingCopy iterationStructure = findIterationStructureWorkingCopy();
		if (iterationStructure != null) {
			// Proposes every iteration type of the structure; the model element is only checked
			// for null, not used for filtering.
			IIterationType[] iterationTypes = iterationStructure.getAllIterationTypes();
			if (iterationTypes != null) {
				String[] ids = new String[iterationTypes.length];
				for (int i = 0; i < iterationTypes.length; i++)
					ids[i] = iterationTypes[i].getId();
				
				return createIdProposals(context, ids);
			}
		}
		
		return NO_PROPOSALS;
	}
	

	protected String getProcessSchemaURI() {
		return "platform:/plugin/com.ibm.team.process.common/schema/TeamCustomization.xsd"; //$NON-NLS-1$
	}
}
