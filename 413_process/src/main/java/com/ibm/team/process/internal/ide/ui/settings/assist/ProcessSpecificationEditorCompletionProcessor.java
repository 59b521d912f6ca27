/*
 * Supplies content assist for the XML text of a process specification editor.
 * computeContentAssistProposals branches on the kind of document context at the caret. For id
 * attribute values in the process namespace, the tag that owns the attribute selects a dedicated
 * proposal builder, and elements from other namespaces fall back to schema-driven attribute
 * completion. Development line, iteration and iteration type ids come from one of two sources. If
 * the edited container is a process definition, they are read from its working copy's process
 * state model; otherwise they come from the project area working copy's iteration structure, and a
 * pending proposal is shown while that structure is unavailable.
 */
package com.ibm.team.process.internal.ide.ui.settings.assist;

import com.ibm.team.process.client.workingcopies.IIterationStructureWorkingCopy;
import com.ibm.team.process.client.workingcopies.IProcessDefinitionWorkingCopy;
import com.ibm.team.process.client.workingcopies.IProjectAreaWorkingCopy;
import com.ibm.team.process.client.workingcopies.IWorkingCopyManager;
import com.ibm.team.process.common.IDevelopmentLine;
import com.ibm.team.process.common.IDevelopmentLineConfiguration;
import com.ibm.team.process.common.IDevelopmentLineState;
import com.ibm.team.process.common.IIteration;
import com.ibm.team.process.common.IIterationConfiguration;
import com.ibm.team.process.common.IIterationState;
import com.ibm.team.process.common.IIterationType;
import com.ibm.team.process.common.IProcessArea;
import com.ibm.team.process.common.IProcessContainer;
import com.ibm.team.process.common.IProcessDefinition;
import com.ibm.team.process.common.IProjectArea;
import com.ibm.team.process.common.IRole;
import com.ibm.team.process.common.IRole2;
import com.ibm.team.process.internal.client.workingcopies.ProcessModelHandle;
import com.ibm.team.process.internal.common.model.AbstractElement;
import com.ibm.team.process.internal.common.model.settings.BehaviorElement;
import com.ibm.team.process.internal.common.model.settings.BehaviorRoleElement;
import com.ibm.team.process.internal.common.model.settings.OperationBehaviorConfiguration;
import com.ibm.team.process.internal.common.model.settings.OperationPermissionsConfiguration;
import com.ibm.team.process.internal.common.model.settings.PermissionsElement;
import com.ibm.team.process.internal.common.model.settings.PermissionsRoleElement;
import com.ibm.team.process.internal.common.model.specification.DevelopmentLineConfiguration;
import com.ibm.team.process.internal.common.model.specification.InitializationElement;
import com.ibm.team.process.internal.common.model.specification.ProcessSpecificationElement;
import com.ibm.team.process.internal.common.model.specification.ProcessSpecificationModel;
import com.ibm.team.process.internal.common.model.specification.ProjectConfigurationElement;
import com.ibm.team.process.internal.common.model.specification.TeamConfigurationElement;
import com.ibm.team.process.internal.common.model.state.IterationTypeDefinition;
import com.ibm.team.process.internal.common.model.state.ProcessStateModel;
import com.ibm.team.process.internal.ide.ui.settings.ProcessSpecificationEditor;
import com.ibm.team.process.internal.ide.ui.settings.text.ProcessSpecificationEditorInput;
import com.ibm.team.repository.client.ITeamRepository;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.text.ITextViewer;
import org.eclipse.jface.text.contentassist.CompletionProposal;
import org.eclipse.jface.text.contentassist.ICompletionProposal;

/**
 * Template context selection and proposal computation for process specification sources, layered
 * on the shared settings completion processor.
 */
public class ProcessSpecificationEditorCompletionProcessor extends AbstractSettingsEditorCompletionProcessor {

	public ProcessSpecificationEditorCompletionProcessor(ProcessSpecificationEditor editor) {
		super(editor);
	}

	/**
	 * Maps the model element at the caret to a template context type id, and a null element maps
	 * to the empty specification context. The first matching instanceof test wins, so order
	 * matters. Permissions and behavior elements get the project-specific contexts only when some
	 * ancestor is a project configuration element. Otherwise they skip those branches and are
	 * handled by the later checks or by the superclass.
	 */
	protected String getTemplateContextTypeId(AbstractElement modelElement) {
		if (modelElement == null) {
			return "com.ibm.team.process.EmptySpecificationContextType"; //$NON-NLS-1$
		}
		if (modelElement instanceof ProcessSpecificationElement) {
			return "com.ibm.team.process.ProcessSpecificationContextType"; //$NON-NLS-1$
		} else if (modelElement instanceof ProjectConfigurationElement) {
			return "com.ibm.team.process.ProjectConfigurationContextType"; //$NON-NLS-1$
		} else if (modelElement instanceof InitializationElement) {
			return "com.ibm.team.process.ProcessInitializationContextType"; //$NON-NLS-1$
		} else if (modelElement instanceof PermissionsElement && isInsideProjectConfiguration(modelElement)) {
			return "com.ibm.team.process.ProjectPermissionsContextType"; //$NON-NLS-1$
		} else if (modelElement instanceof PermissionsRoleElement && isInsideProjectConfiguration(modelElement)) {
			return "com.ibm.team.process.ProjectPermissionsRoleContextType"; //$NON-NLS-1$
		} else if (modelElement instanceof OperationPermissionsConfiguration && isInsideProjectConfiguration(modelElement)) {
			return "com.ibm.team.process.ProjectPermissionsOperationContextType"; //$NON-NLS-1$
		} else if (modelElement instanceof BehaviorElement && isInsideProjectConfiguration(modelElement)) {
			return "com.ibm.team.process.ProjectBehaviorContextType"; //$NON-NLS-1$
		} else if (modelElement instanceof BehaviorRoleElement && isInsideProjectConfiguration(modelElement)) {
			return "com.ibm.team.process.ProjectBehaviorRoleContextType"; //$NON-NLS-1$
		} else if (modelElement instanceof OperationBehaviorConfiguration && isInsideProjectConfiguration(modelElement)) {
			return "com.ibm.team.process.ProjectBehaviorOperationContextType"; //$NON-NLS-1$
		} else if (modelElement instanceof TeamConfigurationElement) {
			return "com.ibm.team.process.TeamConfigurationContextType"; //$NON-NLS-1$
		} else if (modelElement instanceof DevelopmentLineConfiguration) {
			return "com.ibm.team.process.DevelopmentLineContextType"; //$NON-NLS-1$
		}
		return super.getTemplateContextTypeId(modelElement);
	}

	/**
	 * Tests the element itself and then each ancestor through getParentElement. It returns false
	 * once the chain runs out, and also for a null argument.
	 */
	private boolean isInsideProjectConfiguration(AbstractElement modelElement) {
		while (modelElement != null) {
			if (modelElement instanceof ProjectConfigurationElement) {
				return true;
			}
			modelElement = modelElement.getParentElement();
		}
		return false;
	}
		
	/**
	 * Dispatches on the context kind reported by getDocumentContext. Any kind other than the three
	 * handled here yields NO_PROPOSALS.
	 */
	protected ICompletionProposal[] computeContentAssistProposals(ITextViewer viewer, int offset) {
		DocumentContext docContext = getDocumentContext(viewer);
		int contextType = docContext.getDocumentContextType();
		
		switch (contextType) {
		case 1:
			return computeContentContextProposals(docContext);
		case 0:
			return computeStartContextProposals(docContext);
		case 3:
			// Inside an attribute value, only an attribute named id gets the semantic id proposals
			// below. Every other attribute gets generic value completion.
			String attribute = docContext.getNearestAttribute();
			if (attribute.equals("id")) { //$NON-NLS-1$
				return computeIdAttributeValueProposals(docContext);					
			} else {
				return computeAttributeValueProposals(docContext);
			}
		default:
			return NO_PROPOSALS;
		}			
	}
	
	/**
	 * Chooses how to propose id values from the name of the tag that owns the id attribute.
	 * Unrecognized tags yield NO_PROPOSALS.
	 */
	private ICompletionProposal[] computeIdAttributeValueProposals(DocumentContext docContext) {
		String parentTag = docContext.getNearestTag();			
		AbstractElement modelElement = docContext.getModelElement();
		
		if (modelElement != null) {
			// A null namespace is treated like the process namespace and falls through to the
			// tag-based dispatch.
			String namespaceURI = modelElement.getNamespaceURI();
			if (namespaceURI != null && !namespaceURI.equals("http://com.ibm.team.process")) { //$NON-NLS-1$
				//
				// Element is from some other namespace.  Do generic attribute 
				// completion using the XSD schema.
				//
				return computeAttributeValueProposals(docContext);
			}
		}
		
		if (parentTag.equals("role")) { //$NON-NLS-1$
			return computeRoleElementIdProposals(docContext);
		} else if (parentTag.equals("operation")) { //$NON-NLS-1$
			// Both operation builders also receive whether the element sits inside permissions, so
			// one tag name can serve two kinds of section.
			return computeOperationIdProposals(docContext, isInsidePermissions(modelElement), getTeamRepository());
		} else if (parentTag.equals("project-operation")) { //$NON-NLS-1$
			return computeProjectOperationIdProposals(docContext, isInsidePermissions(modelElement), getTeamRepository());
		} else if (parentTag.equals("configuration-data")) { //$NON-NLS-1$
			// configuration-data, change-event and project-change-event share one builder and
			// differ only in the numeric kind passed to it.
			return computeConfigPointProposals(docContext, 4, getTeamRepository());
		} else if (parentTag.equals("precondition")) { //$NON-NLS-1$
			return computeOperationAdvisorProposals(docContext, getTeamRepository());
		} else if (parentTag.equals("change-event")) { //$NON-NLS-1$
			return computeConfigPointProposals(docContext, 2, getTeamRepository());
		} else if (parentTag.equals("project-change-event")) { //$NON-NLS-1$
			return computeConfigPointProposals(docContext, 6, getTeamRepository());
		} else if (parentTag.equals("followup-action")) { //$NON-NLS-1$
			// The same followup-action tag proposes event handlers when it is inside a change
			// event, and operation participants anywhere else.
			if (isInsideChangeEvent(modelElement)) {
				return computeEventHandlerProposals(docContext, getTeamRepository());
			} else {
				return computeOperationParticipantProposals(docContext, getTeamRepository());
			}
		} else if (parentTag.equals("action")) { //$NON-NLS-1$
			return computeActionIdProposals(docContext, getTeamRepository());
		} else if (parentTag.equals("timeline")) {
			return computeDevelopmentLineIdProposals(docContext);
		} else if (parentTag.equals("iteration")) {
			return computeIterationIdProposals(docContext, modelElement);
		} else if (parentTag.equals("iteration-type")) {
			return computeIterationTypeIdProposals(docContext, modelElement);
		}
		return NO_PROPOSALS;
	}
	
	/**
	 * Like the other helpers here, this casts the editor input to ProcessSpecificationEditorInput,
	 * so the editor must always be opened with that input type.
	 */
	protected ITeamRepository getTeamRepository() {
		ProcessSpecificationEditorInput input = (ProcessSpecificationEditorInput) getEditor().getEditorInput();
		return input.getRepository();
	}
	
	/**
	 * Builds role id proposals from the role definitions of the current specification model, plus
	 * the built-in default role.
	 */
	private ICompletionProposal[] computeRoleElementIdProposals(DocumentContext docContext) {		
		//
		// Compute list of role-ids from role-definitions.
		//
		
		String defaultRole = "default"; //$NON-NLS-1$
		String prefix = docContext.getPrefixText();
		// The replacement region starts where the typed prefix begins and covers the prefix plus
		// any selection. For example, offset 20, prefix "te" and no selection replace from 18 with
		// length 2, and the cursor ends after the inserted role id.
		int replacementOffset = docContext.getOffset() - prefix.length();
		int replacementLength = docContext.getSelectionLength() + prefix.length();

		ArrayList proposals = new ArrayList();

		//
		// create proposal for local role id
		//
		ProcessSpecificationModel settingsModel = (ProcessSpecificationModel) getModelHandle().getModel();
		if (settingsModel != null) {
			IRole2[] roleDefinitions = settingsModel.getRoleDefinitions();
			for (int i = 0; i < roleDefinitions.length; i++) {
				IRole roledef = (IRole) roleDefinitions[i];
				String roleId = roledef.getId();
				String lcRoleId = roleId.toLowerCase();
				// The lowercased role id is matched against the prefix as typed. A role whose id
				// equals default ignoring case is left out here, so default is proposed only once,
				// below.
				if (lcRoleId.startsWith(prefix) && !lcRoleId.equals(defaultRole)) {
					proposals.add(new CompletionProposal(roleId, replacementOffset, replacementLength, roleId.length()));
				}
			}
		}

		//
		// create proposal for "default" role
		//
		if (defaultRole.startsWith(prefix)) {
			// The default role is appended after the model's roles, so it always comes last in the
			// list.
			proposals.add(new FilterableCompletionProposal(defaultRole, replacementOffset, replacementLength, defaultRole.length()));
		}

		// With no model and no matching prefix, this returns an empty array rather than null.
		return (ICompletionProposal[]) proposals.toArray(new ICompletionProposal[proposals.size()]);
	}
	
	/**
	 * Constant handed to the base class to identify which kind of source this processor completes.
	 */
	protected int getSupportedSourceType() {
		return 1;
	}
	
	/**
	 * Schema used by the generic, XSD-driven attribute and element completion.
	 */
	protected String getProcessSchemaURI() {
		return "platform:/plugin/com.ibm.team.process.common/schema/ProcessSpecification.xsd"; //$NON-NLS-1$
	}
	
	/**
	 * Only a project area container is returned; any other container, including a process
	 * definition, yields null.
	 */
	protected IProcessArea getProcessAreaForInput() {
		ProcessSpecificationEditorInput editorInput = (ProcessSpecificationEditorInput) getEditor().getEditorInput();
		IProcessContainer container = editorInput.getProcessContainer();
		if (container instanceof IProjectArea) {
			return (IProcessArea) container;
		}
		return null;
	}
	
	/**
	 * Development line ids come either from the template's state model or from the project area's
	 * iteration structure.
	 */
	private ICompletionProposal[] computeDevelopmentLineIdProposals(
			DocumentContext context) {
		
		
		if ( isProcessTemplateProposal() ) {
			return computeTextBasedDevelopmentLineIdProposal(context);
		} else {
			return computeModeledDevelopmentLineIdProposal(context);
		}
	}
	
	/**
	 * True when the editor works on a process definition rather than a project area. This choice
	 * selects the text-based or the modeled proposal source throughout.
	 */
	private boolean isProcessTemplateProposal() {
		ProcessSpecificationEditorInput input = (ProcessSpecificationEditorInput) getEditor().getEditorInput();
		IProcessContainer processContainer = input.getProcessContainer();
		return processContainer instanceof IProcessDefinition;
	}
	
	/**
	 * Reads ids from the development line states in the process state model of the definition's
	 * working copy. A null container, model or state array, or an empty one, yields NO_PROPOSALS.
	 */
	private ICompletionProposal[] computeTextBasedDevelopmentLineIdProposal(
			DocumentContext context) {
		ProcessSpecificationEditorInput input = (ProcessSpecificationEditorInput) getEditor().getEditorInput();
		IWorkingCopyManager workingCopyManager = input.getWorkingCopyManager();
		IProcessContainer processContainer = input.getProcessContainer();
		
		if ( processContainer != null ) {
			IProcessDefinitionWorkingCopy workingCopy = (IProcessDefinitionWorkingCopy) workingCopyManager.getWorkingCopy(processContainer);
			ProcessModelHandle modeHandle = (ProcessModelHandle) workingCopy.getProcessStateModel();
			ProcessStateModel model = (ProcessStateModel) modeHandle.getModel();
			
			if (model != null) {
				IDevelopmentLineState[] states = model.getDevelopmentLineStates();
				if (states != null && states.length > 0) {
					String[] lineIds = new String[states.length];
					
					for (int i = 0; i < states.length; i++) {
						lineIds[i] = states[i].getId();
					}
					// Proposals follow the order of the states in the model.
					return createIdProposals(context, lineIds);
				}
			}
		}	
		return NO_PROPOSALS;
	}
		
	
	/**
	 * Uses the development lines of the project area's iteration structure when that structure
	 * exists.
	 */
	private ICompletionProposal[] computeModeledDevelopmentLineIdProposal(
			DocumentContext context) {
		IIterationStructureWorkingCopy iterationStructure = findIterationStructureWorkingCopy();
		if (iterationStructure != null) {
			IDevelopmentLine[] developmentLines = iterationStructure.getDevelopmentLines();
			if (developmentLines != null && developmentLines.length > 0) {
				String[] lineIds = new String[developmentLines.length];
				for (int i=0; i<developmentLines.length; i++) {
					lineIds[i] = developmentLines[i].getId();
				}
				return createIdProposals(context, lineIds);
			} else {
				return NO_PROPOSALS;
			}
		} else {
			// Without an iteration structure, the result is a single placeholder proposal carrying
			// PENDING_PROPOSALS_MESSAGE, placed at the start of the prefix, instead of an empty
			// list.
			ArrayList proposals = new ArrayList();
			String prefix = context.getPrefixText();
			int replacementOffset = context.getOffset() - prefix.length();
			proposals.add(createPendingProposal(PENDING_PROPOSALS_MESSAGE, replacementOffset));				
			return (ICompletionProposal[]) proposals.toArray(new ICompletionProposal[proposals.size()]);
		}
	}

	/**
	 * Returns null if the container is not a project area or the manager returns no working copy.
	 * Otherwise it returns whatever iteration structure the working copy holds.
	 */
	private IIterationStructureWorkingCopy findIterationStructureWorkingCopy()
	{
		IIterationStructureWorkingCopy iterationStructure = null;
		ProcessSpecificationEditorInput input = (ProcessSpecificationEditorInput) getEditor().getEditorInput();
		IProcessContainer processContainer = input.getProcessContainer();
		if (processContainer instanceof IProjectArea) {
			IWorkingCopyManager workingCopyManager = input.getWorkingCopyManager();
			IProjectAreaWorkingCopy workingCopy = (IProjectAreaWorkingCopy) workingCopyManager.getWorkingCopy(processContainer);
			if (workingCopy != null) {
				iterationStructure = workingCopy.getIterationStructure();
			}
		}
		return iterationStructure;
	}
	
	/**
	 * An iteration id needs a model element for locating its place in the configuration tree, so a
	 * null element gives no proposals.
	 */
	private ICompletionProposal[] computeIterationIdProposals(DocumentContext context,
			AbstractElement modelElement) {
		
		if (modelElement == null) 
			return NO_PROPOSALS;
		
		if ( isProcessTemplateProposal() ) {
			return computeTextBasedIterationIdProposals(context, modelElement);
		} else {
			return computeModeledIterationIdProposals(context, modelElement);
		}
	}
	
	/**
	 * Resolves iteration ids from the state model of the process definition. It needs an enclosing
	 * development line configuration and a matching development line state.
	 */
	protected ICompletionProposal[] computeTextBasedIterationIdProposals(DocumentContext context,
			AbstractElement modelElement) {
		String devLineId = getDevelopmentLineIdForElement(modelElement);
		
		if (devLineId != null) {
			
			ProcessSpecificationEditorInput input = (ProcessSpecificationEditorInput) getEditor().getEditorInput();
			IWorkingCopyManager workingCopyManager = input.getWorkingCopyManager();
			IProcessContainer processContainer = input.getProcessContainer();
			
			if ( processContainer != null ) {
				IProcessDefinitionWorkingCopy workingCopy = (IProcessDefinitionWorkingCopy) workingCopyManager.getWorkingCopy(processContainer);
				ProcessModelHandle modeHandle = (ProcessModelHandle) workingCopy.getProcessStateModel();
				ProcessStateModel model = (ProcessStateModel) modeHandle.getModel();
				
				if ( model != null ) {
					IDevelopmentLineState lineState = findDevelopmentLineState(model, devLineId);
					
					if (lineState != null ) {
						IIterationState[] iterationStates = lineState.getIterations();
						if (iterationStates != null) {
							// For a path [line, a, b], removing the head leaves [a, b]. The search
							// then finds a among the line's top iterations, then b among a's
							// children, and proposes the ids of b's children.
							List path = computeConfigurationPath(modelElement);
							//
							// Remove the 1st element of the path: the development line configuration
							// This is just a dummy placeholder for computing the development line id.
							//
							path.remove(0);
							return createIdProposals(context, computeIterationIdsFromStates(iterationStates, path) );
						}	
					}
				}
			}
		}	

		return NO_PROPOSALS;
	}
	
	/**
	 * Recurses up the parent chain and returns the id of the nearest development line
	 * configuration, or null if there is none.
	 */
	private String  getDevelopmentLineIdForElement(AbstractElement element) {
		
		if (element == null) {
			return null;
		}
		
		if (element instanceof IDevelopmentLineConfiguration) {
			IDevelopmentLineConfiguration devLine = (IDevelopmentLineConfiguration) element;
			return devLine.getId();
		}
		
		return getDevelopmentLineIdForElement(element.getParentElement());
		
	}
	
	/**
	 * Linear search by id. It returns null when the model has no states or none of them matches.
	 */
	private IDevelopmentLineState findDevelopmentLineState(
			ProcessStateModel model, String devLineId) {
		IDevelopmentLineState[] developmentLineStates = model.getDevelopmentLineStates();
		if ( developmentLineStates != null ) {
			for ( int i=0; i<developmentLineStates.length; i++) {
				IDevelopmentLineState state = developmentLineStates[i];
				if ( devLineId.equals(state.getId()) ) {
					return state;
				}
			}
		} else {
			return null;
		}

		return null;
	}
	
	/**
	 * Collects the element and its ancestors up to and including the nearest development line
	 * configuration, ordered from the outermost element inward. If no such configuration exists,
	 * the path runs to the root.
	 */
	private List computeConfigurationPath(AbstractElement modelElement) {
		// An element with an end offset set is replaced by its parent before the path is built.
		if (modelElement.getEndOffset() != -1) {
			//
			// this is an end element
			//
			modelElement = modelElement.getParentElement();
		}
		List path = new ArrayList();
		while (modelElement != null){
			// Inserting at index 0 keeps the outermost element first, which the consumers rely on
			// when they strip the development line head.
			path.add(0, modelElement);
			
			if (modelElement instanceof IDevelopmentLineConfiguration) {
				break;
			}
			
			modelElement = modelElement.getParentElement();
		}
		return path;
	}
	
	/**
	 * Consumes the path destructively. Each step removes the head, finds the state with the same
	 * id at the current level, and recurses into that state's children. If any level has no match,
	 * the result is null.
	 */
	private String[] computeIterationIdsFromStates(IIterationState[] iterationStates, List sourceElementPath) {
		if (iterationStates == null) {
			return null;
		}
		if (sourceElementPath != null && !sourceElementPath.isEmpty()) {
			//
			// recursively search selectedIterations + 1
			//
			IIterationConfiguration iterationConfiguration = (IIterationConfiguration) sourceElementPath.remove(0);
			IIterationState iterationState = findIterationState(iterationStates, iterationConfiguration);
			if (iterationState != null) {
				return computeIterationIdsFromStates(iterationState.getChildIterations(), sourceElementPath);
			} 
			return null;
		}
		
		//
		// at final step, create iteration ids from selected iterations
		//
		String[] iterationIds = new String[iterationStates.length];
		for (int i=0; i<iterationStates.length; i++) {
			iterationIds[i] = iterationStates[i].getId();
		}
		return iterationIds;
	}

	/**
	 * Returns the first state whose id equals the configuration's id, or null if none matches.
	 */
	private IIterationState findIterationState(IIterationState[] iterations, IIterationConfiguration iterationConfiguration) {
		String iterationId = iterationConfiguration.getId();
		for (int i=0; i<iterations.length; i++) {
			if (iterationId.equals(iterations[i].getId())) {
				return iterations[i];
			}
		}
		return null;
	}

	/**
	 * Modeled counterpart of the text-based search: it starts at the project area's iterations for
	 * the enclosing development line and descends along the configuration path.
	 */
	private ICompletionProposal[] computeModeledIterationIdProposals(DocumentContext context,
			AbstractElement modelElement) {
		IIterationStructureWorkingCopy iterationStructure = findIterationStructureWorkingCopy();
		if (iterationStructure != null) {
			List configurationPath = computeConfigurationPath(modelElement);
			
			// The path is shared with computeIterationIds. This call strips its development line
			// head, so the walk below starts at the first iteration configuration.
			IIteration[] iterations = computeFirstLevelIterations(modelElement, iterationStructure, configurationPath);
			if (iterations != null) {
				return createIdProposals(context, computeIterationIds(iterations, configurationPath, iterationStructure));
			} else {
				return NO_PROPOSALS;
			}
		} else {
			ArrayList proposals = new ArrayList();
			String prefix = context.getPrefixText();
			int replacementOffset = context.getOffset() - prefix.length();
			proposals.add(createPendingProposal(PENDING_PROPOSALS_MESSAGE, replacementOffset));
			return (ICompletionProposal[]) proposals.toArray(new ICompletionProposal[proposals.size()]);
		}
	}

	/*
	 * Returns a list of the top-level iterations in the model
	 */
	private IIteration[] computeFirstLevelIterations(AbstractElement modelElement, IIterationStructureWorkingCopy iterationStructure,
			List iterationPath) {
		if (iterationStructure != null) {
			// The cast assumes the path begins with a development line configuration.
			IDevelopmentLineConfiguration developmentLineConfiguration = 
				(IDevelopmentLineConfiguration) iterationPath.remove(0);
			IDevelopmentLine developmentLine = findDevelopmentLine(developmentLineConfiguration, iterationStructure);
			if (developmentLine != null) {
				return iterationStructure.getIterations(developmentLine);
			}
		}

		return null;
	}

	/**
	 * Matches development lines by id against the configuration. It returns null when the
	 * structure has no lines or none of them matches.
	 */
	private IDevelopmentLine findDevelopmentLine(IDevelopmentLineConfiguration developmentLineConfiguration, IIterationStructureWorkingCopy iterationStructure) {
		IDevelopmentLine[] developmentLines = iterationStructure.getDevelopmentLines();
		if (developmentLines != null) {
			for(int i=0; i<developmentLines.length; i++) {
				if(developmentLines[i].getId().equals(developmentLineConfiguration.getId())) {
					return developmentLines[i];
				}
			}
		} else {
			return null;
		}
		
		return null;
	}

	/*
	 * Computes a list of iteration ids from the first set of <iteration> configurations.
	 */
	private String[] computeIterationIds(IIteration[] iterations, List sourceElementPath, 
			IIterationStructureWorkingCopy iterationStructure) {
		if (iterations == null) {
			return null;
		}
		if (sourceElementPath != null && !sourceElementPath.isEmpty()) {
			//
			// recursively search selectedIterations + 1
			//
			IIterationConfiguration iterationConfiguration = (IIterationConfiguration) sourceElementPath.remove(0);
			IIteration iteration = findIteration(iterations, iterationConfiguration);
			if (iteration != null) {
				return computeIterationIds(iterationStructure.getChildIterations(iteration), sourceElementPath, iterationStructure);
			} 
			return null;
		}
		
		//
		// at final step, create iteration ids from selected iterations
		//
		String[] iterationIds = new String[iterations.length];
		for (int i=0; i<iterations.length; i++) {
			iterationIds[i] = iterations[i].getId();
		}
		return iterationIds;
	}

	/* 
	 * Returns the iteration corresponding to the given iteration configuration.
	 */
	private IIteration findIteration(IIteration[] iterations,
			IIterationConfiguration iterationConfiguration) {
		for (int i=0; i<iterations.length; i++) {
			if (iterations[i].getId().equals(iterationConfiguration.getId())) {
				return iterations[i];
			}
		}
		
		return null;
	}
	
	/**
	 * A null element gives no proposals. Otherwise, as with iterations, the source depends on
	 * whether a process definition is being edited.
	 */
	private ICompletionProposal[] computeIterationTypeIdProposals(DocumentContext context,
			AbstractElement modelElement) {
		
		if (modelElement == null) 
			return NO_PROPOSALS;
		
		//
		// Check to see if processContainer is process definition
		//
		if ( isProcessTemplateProposal() ) {
			return computeTextBasedIterationTypeIdProposals(context, modelElement);
		} else {
			return computeModeledIterationTypeIdProposals(context, modelElement);
		}
		
	}
	
	/**
	 * Proposes the type id of each iteration type definition in the definition's state model. A
	 * null model or definitions array yields NO_PROPOSALS.
	 */
	protected ICompletionProposal[] computeTextBasedIterationTypeIdProposals(DocumentContext context,
			AbstractElement modelElement) 
	{		
		
		ProcessSpecificationEditorInput input = (ProcessSpecificationEditorInput) getEditor().getEditorInput();
		IWorkingCopyManager workingCopyManager = input.getWorkingCopyManager();
		IProcessContainer processContainer = input.getProcessContainer();
		
		if ( processContainer != null ) {
			IProcessDefinitionWorkingCopy workingCopy = (IProcessDefinitionWorkingCopy) workingCopyManager.getWorkingCopy(processContainer);
			ProcessModelHandle modeHandle = (ProcessModelHandle) workingCopy.getProcessStateModel();
			ProcessStateModel model = (ProcessStateModel) modeHandle.getModel();
			
			if (model != null) {
				IterationTypeDefinition[] iterationTypeDefinitions = model.getIterationTypeDefinitions();
				if (iterationTypeDefinitions != null) {
					String[] ids = new String[iterationTypeDefinitions.length];
					
					for (int i=0; i<iterationTypeDefinitions.length; i++) {
						
						ids[i] = iterationTypeDefinitions[i].getTypeId();
						
					}
					return createIdProposals(context, ids);
				} 
			}
		}
		return NO_PROPOSALS;
	}
		
	
	/**
	 * Proposes the id of every iteration type known to the project area's iteration structure, or
	 * the pending placeholder while that structure is unavailable.
	 */
	private ICompletionProposal[] computeModeledIterationTypeIdProposals(DocumentContext context,
			AbstractElement modelElement) 
	{
		IIterationStructureWorkingCopy iterationStructure = findIterationStructureWorkingCopy();
		if (iterationStructure != null) {
			IIterationType[] iterationTypes = iterationStructure.getAllIterationTypes();
			if (iterationTypes != null) {
				String[] ids = new String[iterationTypes.length];
				for (int i=0; i<iterationTypes.length; i++) {
					ids[i] = iterationTypes[i].getId();
				}
				return createIdProposals(context, ids);
			} else {
				return NO_PROPOSALS;
			}
		} else {
			ArrayList proposals = new ArrayList();
			String prefix = context.getPrefixText();
			int replacementOffset = context.getOffset() - prefix.length();
			proposals.add(createPendingProposal(PENDING_PROPOSALS_MESSAGE, replacementOffset));
			return (ICompletionProposal[]) proposals.toArray(new ICompletionProposal[proposals.size()]);
		}
	}

	
}
