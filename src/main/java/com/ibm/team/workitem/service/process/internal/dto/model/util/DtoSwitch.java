/*
 * Routes an EMF object to a handler method chosen by its EClass, and returns whatever that handler
 * produces. The public doSwitch reads the object's EClass. The EClass overload then checks whether
 * that class belongs to the DtoPackage held in the shared static modelPackage. If it does, the int
 * overload switches on the classifier ID. If not, the search climbs through first supertypes until
 * it reaches a class in the package or a class with no supertypes. Every caseXxx method and
 * defaultCase here returns null, so subclasses override the ones they need, and any object left
 * unhandled yields null.
 */
package com.ibm.team.workitem.service.process.internal.dto.model.util;

import com.ibm.team.workitem.service.process.internal.dto.model.Action;
import com.ibm.team.workitem.service.process.internal.dto.model.AttributeDefinition;
import com.ibm.team.workitem.service.process.internal.dto.model.AttributeTypesDTO;
import com.ibm.team.workitem.service.process.internal.dto.model.BasicType;
import com.ibm.team.workitem.service.process.internal.dto.model.CustomAttributes;
import com.ibm.team.workitem.service.process.internal.dto.model.DtoPackage;
import com.ibm.team.workitem.service.process.internal.dto.model.Editor;
import com.ibm.team.workitem.service.process.internal.dto.model.EditorBinding;
import com.ibm.team.workitem.service.process.internal.dto.model.EnumerationType;
import com.ibm.team.workitem.service.process.internal.dto.model.Literal;
import com.ibm.team.workitem.service.process.internal.dto.model.OSLCConfigurations;
import com.ibm.team.workitem.service.process.internal.dto.model.OSLCStateGroups;
import com.ibm.team.workitem.service.process.internal.dto.model.OSLCStsteGroup;
import com.ibm.team.workitem.service.process.internal.dto.model.OSLCTypeBinding;
import com.ibm.team.workitem.service.process.internal.dto.model.OSLCTypes;
import com.ibm.team.workitem.service.process.internal.dto.model.Presentation;
import com.ibm.team.workitem.service.process.internal.dto.model.PresentationBindingTarget;
import com.ibm.team.workitem.service.process.internal.dto.model.PresentationMapping;
import com.ibm.team.workitem.service.process.internal.dto.model.PresentationProperty;
import com.ibm.team.workitem.service.process.internal.dto.model.PresentationsDTO;
import com.ibm.team.workitem.service.process.internal.dto.model.ProcessAttachment;
import com.ibm.team.workitem.service.process.internal.dto.model.ProcessAttachmentsDTO;
import com.ibm.team.workitem.service.process.internal.dto.model.ProviderDescriptionDTO;
import com.ibm.team.workitem.service.process.internal.dto.model.Resolution;
import com.ibm.team.workitem.service.process.internal.dto.model.ResolutionReference;
import com.ibm.team.workitem.service.process.internal.dto.model.Section;
import com.ibm.team.workitem.service.process.internal.dto.model.SectionReference;
import com.ibm.team.workitem.service.process.internal.dto.model.State;
import com.ibm.team.workitem.service.process.internal.dto.model.StateGroupDefinition;
import com.ibm.team.workitem.service.process.internal.dto.model.Tab;
import com.ibm.team.workitem.service.process.internal.dto.model.TabReference;
import com.ibm.team.workitem.service.process.internal.dto.model.WorkItemAttribute;
import com.ibm.team.workitem.service.process.internal.dto.model.WorkItemType;
import com.ibm.team.workitem.service.process.internal.dto.model.WorkItemTypesDTO;
import com.ibm.team.workitem.service.process.internal.dto.model.Workflow;
import com.ibm.team.workitem.service.process.internal.dto.model.WorkflowDefinition;
import com.ibm.team.workitem.service.process.internal.dto.model.WorkflowsDTO;

import java.util.List;

import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EObject;

public class DtoSwitch {

	/**
	 * Static, so every instance and subclass shares one package reference; the first constructor
	 * call fills it and later constructions leave it unchanged.
	 */
	protected static DtoPackage modelPackage;

	public DtoSwitch() {
		if (modelPackage == null) {
			// The package's singleton instance; the identity check in the EClass overload compares
			// against exactly this object, so it must be the same instance the model classes
			// belong to.
			modelPackage = DtoPackage.eINSTANCE;
		}
	}

	/**
	 * The argument must be non-null, since eClass() is called on it directly and a null would
	 * raise a NullPointerException before any case runs.
	 */
	public Object doSwitch(EObject theEObject) {
		return doSwitch(theEObject.eClass(), theEObject);
	}

	protected Object doSwitch(EClass theEClass, EObject theEObject) {
		// An EClass's container is its EPackage, so this identity test asks whether the class was
		// defined in the DTO model itself rather than in a package that extends it.
		if (theEClass.eContainer() == modelPackage) {
			return doSwitch(theEClass.getClassifierID(), theEObject);
		} else {
			// classes from other packages are dispatched via their first supertype
			List eSuperTypes = theEClass.getESuperTypes();
			// Only the first supertype is followed and any others are ignored. For example, a
			// class from another package that extends WorkItemType recurses once, then reaches the
			// label whose cast is WorkItemType. A foreign class with no supertypes goes straight
			// to defaultCase. The recursion ends because each step moves up the supertype chain.
			return eSuperTypes.isEmpty() ? defaultCase(theEObject)
					: doSwitch((EClass) eSuperTypes.get(0), theEObject);
		}
	}

	// case labels are the classifier IDs of the model package
	protected Object doSwitch(int classifierID, EObject theEObject) {
		// Only the handler for the object's exact class is tried here; no case falls back to the
		// handlers of its supertypes within the package. A label whose cast does not fit the
		// object's actual type throws ClassCastException.
		switch (classifierID) {
		case 0: {
			// The cast relies on classifier ID 0 belonging to WorkItemType in this package; the
			// same pairing of label and type holds for every case below.
			WorkItemType workItemType = (WorkItemType) theEObject;
			Object result = caseWorkItemType(workItemType);
			// A null from the handler means "not handled", so the default result is used instead.
			// Any non-null value is returned unchanged, and that includes a Boolean false.
			if (result == null)
				result = defaultCase(theEObject);
			return result;
		}
		case 1: {
			WorkItemAttribute workItemAttribute = (WorkItemAttribute) theEObject;
			Object result = caseWorkItemAttribute(workItemAttribute);
			if (result == null)
				result = defaultCase(theEObject);
			return result;
		}
		case 2: {
			AttributeDefinition attributeDefinition = (AttributeDefinition) theEObject;
			Object result = caseAttributeDefinition(attributeDefinition);
			if (result == null)
				result = defaultCase(theEObject);
			return result;
		}
		case 3: {
			WorkItemTypesDTO workItemTypesDTO = (WorkItemTypesDTO) theEObject;
			Object result = caseWorkItemTypesDTO(workItemTypesDTO);
			if (result == null)
				result = defaultCase(theEObject);
			return result;
		}
		case 4: {
			CustomAttributes customAttributes = (CustomAttributes) theEObject;
			Object result = caseCustomAttributes(customAttributes);
			if (result == null)
				result = defaultCase(theEObject);
			return result;
		}
		case 5: {
			// Reached only when the object's EClass is this exact class; an object of a model
			// class derived from it lands on its own label instead.
			PresentationBindingTarget presentationBindingTarget = (PresentationBindingTarget) theEObject;
			Object result = casePresentationBindingTarget(presentationBindingTarget);
			if (result == null)
				result = defaultCase(theEObject);
			return result;
		}
		case 6: {
			ProcessAttachmentsDTO processAttachmentsDTO = (ProcessAttachmentsDTO) theEObject;
			Object result = caseProcessAttachmentsDTO(processAttachmentsDTO);
			if (result == null)
				result = defaultCase(theEObject);
			return result;
		}
		case 7: {
			ProcessAttachment processAttachment = (ProcessAttachment) theEObject;
			Object result = caseProcessAttachment(processAttachment);
			if (result == null)
				result = defaultCase(theEObject);
			return result;
		}
		case 8: {
			AttributeTypesDTO attributeTypesDTO = (AttributeTypesDTO) theEObject;
			Object result = caseAttributeTypesDTO(attributeTypesDTO);
			if (result == null)
				result = defaultCase(theEObject);
			return result;
		}
		case 9: {
			BasicType basicType = (BasicType) theEObject;
			Object result = caseBasicType(basicType);
			if (result == null)
				result = defaultCase(theEObject);
			return result;
		}
		case 10: {
			EnumerationType enumerationType = (EnumerationType) theEObject;
			Object result = caseEnumerationType(enumerationType);
			if (result == null)
				result = defaultCase(theEObject);
			return result;
		}
		case 11: {
			Literal literal = (Literal) theEObject;
			Object result = caseLiteral(literal);
			if (result == null)
				result = defaultCase(theEObject);
			return result;
		}
		case 12: {
			// Container-style classes such as this one get the same treatment as leaf classes;
			// child objects are not visited unless an override calls doSwitch on them itself.
			PresentationsDTO presentationsDTO = (PresentationsDTO) theEObject;
			Object result = casePresentationsDTO(presentationsDTO);
			if (result == null)
				result = defaultCase(theEObject);
			return result;
		}
		case 13: {
			PresentationMapping presentationMapping = (PresentationMapping) theEObject;
			Object result = casePresentationMapping(presentationMapping);
			if (result == null)
				result = defaultCase(theEObject);
			return result;
		}
		case 14: {
			Editor editor = (Editor) theEObject;
			Object result = caseEditor(editor);
			if (result == null)
				result = defaultCase(theEObject);
			return result;
		}
		case 15: {
			Tab tab = (Tab) theEObject;
			Object result = caseTab(tab);
			if (result == null)
				result = defaultCase(theEObject);
			return result;
		}
		case 16: {
			TabReference tabReference = (TabReference) theEObject;
			Object result = caseTabReference(tabReference);
			if (result == null)
				result = defaultCase(theEObject);
			return result;
		}
		case 17: {
			Section section = (Section) theEObject;
			Object result = caseSection(section);
			if (result == null)
				result = defaultCase(theEObject);
			return result;
		}
		case 18: {
			SectionReference sectionReference = (SectionReference) theEObject;
			Object result = caseSectionReference(sectionReference);
			if (result == null)
				result = defaultCase(theEObject);
			return result;
		}
		case 19: {
			// Like every case, this calls exactly one handler, so overriding casePresentation
			// alone has no effect on objects whose EClass is a different presentation-related
			// class.
			Presentation presentation = (Presentation) theEObject;
			Object result = casePresentation(presentation);
			if (result == null)
				result = defaultCase(theEObject);
			return result;
		}
		case 20: {
			PresentationProperty presentationProperty = (PresentationProperty) theEObject;
			Object result = casePresentationProperty(presentationProperty);
			if (result == null)
				result = defaultCase(theEObject);
			return result;
		}
		case 21: {
			Resolution resolution = (Resolution) theEObject;
			Object result = caseResolution(resolution);
			if (result == null)
				result = defaultCase(theEObject);
			return result;
		}
		case 22: {
			ResolutionReference resolutionReference = (ResolutionReference) theEObject;
			Object result = caseResolutionReference(resolutionReference);
			if (result == null)
				result = defaultCase(theEObject);
			return result;
		}
		case 23: {
			Action action = (Action) theEObject;
			Object result = caseAction(action);
			if (result == null)
				result = defaultCase(theEObject);
			return result;
		}
		case 24: {
			State state = (State) theEObject;
			Object result = caseState(state);
			if (result == null)
				result = defaultCase(theEObject);
			return result;
		}
		case 25: {
			Workflow workflow = (Workflow) theEObject;
			Object result = caseWorkflow(workflow);
			if (result == null)
				result = defaultCase(theEObject);
			return result;
		}
		case 26: {
			WorkflowDefinition workflowDefinition = (WorkflowDefinition) theEObject;
			Object result = caseWorkflowDefinition(workflowDefinition);
			if (result == null)
				result = defaultCase(theEObject);
			return result;
		}
		case 27: {
			StateGroupDefinition stateGroupDefinition = (StateGroupDefinition) theEObject;
			Object result = caseStateGroupDefinition(stateGroupDefinition);
			if (result == null)
				result = defaultCase(theEObject);
			return result;
		}
		case 28: {
			WorkflowsDTO workflowsDTO = (WorkflowsDTO) theEObject;
			Object result = caseWorkflowsDTO(workflowsDTO);
			if (result == null)
				result = defaultCase(theEObject);
			return result;
		}
		case 29: {
			OSLCConfigurations oslcConfigurations = (OSLCConfigurations) theEObject;
			Object result = caseOSLCConfigurations(oslcConfigurations);
			if (result == null)
				result = defaultCase(theEObject);
			return result;
		}
		case 30: {
			OSLCTypes oslcTypes = (OSLCTypes) theEObject;
			Object result = caseOSLCTypes(oslcTypes);
			if (result == null)
				result = defaultCase(theEObject);
			return result;
		}
		case 31: {
			OSLCTypeBinding oslcTypeBinding = (OSLCTypeBinding) theEObject;
			Object result = caseOSLCTypeBinding(oslcTypeBinding);
			if (result == null)
				result = defaultCase(theEObject);
			return result;
		}
		case 32: {
			OSLCStateGroups oslcStateGroups = (OSLCStateGroups) theEObject;
			Object result = caseOSLCStateGroups(oslcStateGroups);
			if (result == null)
				result = defaultCase(theEObject);
			return result;
		}
		case 33: {
			// The class name is used as declared; its handler follows the same null fallback as
			// every other label.
			OSLCStsteGroup oslcStsteGroup = (OSLCStsteGroup) theEObject;
			Object result = caseOSLCStsteGroup(oslcStsteGroup);
			if (result == null)
				result = defaultCase(theEObject);
			return result;
		}
		case 34: {
			EditorBinding editorBinding = (EditorBinding) theEObject;
			Object result = caseEditorBinding(editorBinding);
			if (result == null)
				result = defaultCase(theEObject);
			return result;
		}
		case 35: {
			// This is the highest label in the switch, so classifier IDs above it have no case of
			// their own.
			ProviderDescriptionDTO providerDescriptionDTO = (ProviderDescriptionDTO) theEObject;
			Object result = caseProviderDescriptionDTO(providerDescriptionDTO);
			if (result == null)
				result = defaultCase(theEObject);
			return result;
		}
		// Catches classifier IDs with no label, such as 36 or a negative number, and hands them to
		// the same fallback that a null handler result uses.
		default:
			return defaultCase(theEObject);
		}
	}

	/**
	 * Returning null passes the object on to defaultCase. An override that returns a non-null
	 * value claims the object and makes doSwitch return that value directly.
	 */
	public Object caseWorkItemType(WorkItemType object) {
		return null;
	}

	public Object caseWorkItemAttribute(WorkItemAttribute object) {
		return null;
	}

	public Object caseAttributeDefinition(AttributeDefinition object) {
		return null;
	}

	public Object caseWorkItemTypesDTO(WorkItemTypesDTO object) {
		return null;
	}

	public Object caseCustomAttributes(CustomAttributes object) {
		return null;
	}

	/**
	 * An override here sees only objects whose own class is this one. To handle a family of types,
	 * either override each of their handlers or override defaultCase.
	 */
	public Object casePresentationBindingTarget(PresentationBindingTarget object) {
		return null;
	}

	public Object caseProcessAttachmentsDTO(ProcessAttachmentsDTO object) {
		return null;
	}

	public Object caseProcessAttachment(ProcessAttachment object) {
		return null;
	}

	public Object caseAttributeTypesDTO(AttributeTypesDTO object) {
		return null;
	}

	/**
	 * The parameter is already cast to the exact type, so an override can use the typed accessors
	 * without checking the type again.
	 */
	public Object caseBasicType(BasicType object) {
		return null;
	}

	public Object caseEnumerationType(EnumerationType object) {
		return null;
	}

	public Object caseLiteral(Literal object) {
		return null;
	}

	public Object casePresentationsDTO(PresentationsDTO object) {
		return null;
	}

	public Object casePresentationMapping(PresentationMapping object) {
		return null;
	}

	/**
	 * Each handler is independent; returning a value from one never stops another from being
	 * called on a different object in a later doSwitch call.
	 */
	public Object caseEditor(Editor object) {
		return null;
	}

	public Object caseTab(Tab object) {
		return null;
	}

	public Object caseTabReference(TabReference object) {
		return null;
	}

	public Object caseSection(Section object) {
		return null;
	}

	public Object caseSectionReference(SectionReference object) {
		return null;
	}

	public Object casePresentation(Presentation object) {
		return null;
	}

	public Object casePresentationProperty(PresentationProperty object) {
		return null;
	}

	/**
	 * Returning null here is how a subclass that overrides this method can decline a particular
	 * Resolution and still let defaultCase produce a result.
	 */
	public Object caseResolution(Resolution object) {
		return null;
	}

	public Object caseResolutionReference(ResolutionReference object) {
		return null;
	}

	public Object caseAction(Action object) {
		return null;
	}

	public Object caseState(State object) {
		return null;
	}

	public Object caseWorkflow(Workflow object) {
		return null;
	}

	public Object caseWorkflowDefinition(WorkflowDefinition object) {
		return null;
	}

	public Object caseStateGroupDefinition(StateGroupDefinition object) {
		return null;
	}

	/**
	 * Like the other handlers, this base version returns null, so a plain DtoSwitch yields null
	 * for every object unless defaultCase is overridden.
	 */
	public Object caseWorkflowsDTO(WorkflowsDTO object) {
		return null;
	}

	public Object caseOSLCConfigurations(OSLCConfigurations object) {
		return null;
	}

	public Object caseOSLCTypes(OSLCTypes object) {
		return null;
	}

	public Object caseOSLCTypeBinding(OSLCTypeBinding object) {
		return null;
	}

	public Object caseOSLCStateGroups(OSLCStateGroups object) {
		return null;
	}

	/**
	 * Handles the class with the same odd name as its type; dispatch reaches it only through the
	 * label whose cast matches that type.
	 */
	public Object caseOSLCStsteGroup(OSLCStsteGroup object) {
		return null;
	}

	public Object caseEditorBinding(EditorBinding object) {
		return null;
	}

	/**
	 * Handler for the highest labelled classifier; the same null-means-unhandled contract applies
	 * as for the others.
	 */
	public Object caseProviderDescriptionDTO(ProviderDescriptionDTO object) {
		return null;
	}

	/**
	 * This is the last resort. It is reached from an unlabelled classifier ID, from any handler
	 * that returns null, or from a foreign class with no supertypes. Its return value becomes the
	 * result of doSwitch, so overriding it gives one shared result for everything the specific
	 * handlers leave alone.
	 */
	public Object defaultCase(EObject object) {
		return null;
	}
}
