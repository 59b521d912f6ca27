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

import org.eclipse.emf.common.notify.Adapter;
import org.eclipse.emf.common.notify.Notifier;
import org.eclipse.emf.common.notify.impl.AdapterFactoryImpl;
import org.eclipse.emf.ecore.EObject;

/**
 * The <b>Adapter Factory</b> for the model.
 * It provides an adapter <code>createXXX</code> method for each class of the model.
 * @see com.ibm.team.workitem.service.process.internal.dto.model.DtoPackage
 */
public class DtoAdapterFactory extends AdapterFactoryImpl {
	/**
	 * The cached model package.
	 */
	protected static DtoPackage modelPackage;

	/**
	 * Creates an instance of the adapter factory.
	 */
	public DtoAdapterFactory() {
		// modelPackage is static, so the first factory constructed fills it and every later
		// instance compares against the same reference. DtoPackage.eINSTANCE is a constant, so a
		// repeated assignment by another instance stores the same object and leaves the value
		// unchanged.
		if (modelPackage == null) {
			modelPackage = DtoPackage.eINSTANCE;
		}
	}

	/**
	 * Returns whether this factory is applicable for the type of the object.
	 * This implementation returns <code>true</code> if the object is either the model's package or is an instance object of the model.
	 * @return whether this factory is applicable for the type of the object.
	 */
	@Override
	public boolean isFactoryForType(Object object) {
		// This is identity, not equals: only the exact DtoPackage instance counts as a type key
		// for this factory.
		if (object == modelPackage) {
			return true;
		}
		if (object instanceof EObject) {
			// Package membership is tested by identity against the cached package. An EObject
			// whose EClass belongs to any other package yields false, whatever its own class
			// hierarchy.
			if (((EObject)object).eClass().getEPackage() == modelPackage) return true; 
			return false;
		}
		// Anything else is not handled by this factory. That includes null and plain Java objects
		// that are not EObjects, since modelPackage is already set by the constructor and cannot
		// equal null.
		return false;
	}

	/**
	 * The switch that delegates to the <code>createXXX</code> methods.
	 */
	protected DtoSwitch modelSwitch =
		new DtoSwitch() {
			// The switch is built once per factory instance, and its cases call this factory's
			// create methods through dynamic dispatch. Subclass overrides of a create method
			// therefore take effect without touching the switch. Each case ignores the object it
			// receives and only uses its class to pick a create method, so a create method never
			// sees the target. A new model class needs both a case here and a matching create
			// method, or no dedicated create method is reached for its instances.
			@Override
			public Object caseWorkItemType(WorkItemType object) {
				// Case methods return Object, but createAdapter casts the result to Adapter. An
				// overriding case that returns anything other than an Adapter or null would fail
				// at that cast.
				return createWorkItemTypeAdapter();
			}
			@Override
			public Object caseWorkItemAttribute(WorkItemAttribute object) {
				return createWorkItemAttributeAdapter();
			}
			@Override
			public Object caseAttributeDefinition(AttributeDefinition object) {
				return createAttributeDefinitionAdapter();
			}
			@Override
			public Object caseWorkItemTypesDTO(WorkItemTypesDTO object) {
				return createWorkItemTypesDTOAdapter();
			}
			@Override
			public Object caseCustomAttributes(CustomAttributes object) {
				return createCustomAttributesAdapter();
			}
			@Override
			public Object casePresentationBindingTarget(PresentationBindingTarget object) {
				return createPresentationBindingTargetAdapter();
			}
			@Override
			public Object caseProcessAttachmentsDTO(ProcessAttachmentsDTO object) {
				return createProcessAttachmentsDTOAdapter();
			}
			@Override
			public Object caseProcessAttachment(ProcessAttachment object) {
				return createProcessAttachmentAdapter();
			}
			@Override
			public Object caseAttributeTypesDTO(AttributeTypesDTO object) {
				return createAttributeTypesDTOAdapter();
			}
			@Override
			public Object caseBasicType(BasicType object) {
				return createBasicTypeAdapter();
			}
			@Override
			public Object caseEnumerationType(EnumerationType object) {
				return createEnumerationTypeAdapter();
			}
			@Override
			public Object caseLiteral(Literal object) {
				return createLiteralAdapter();
			}
			@Override
			public Object casePresentationsDTO(PresentationsDTO object) {
				return createPresentationsDTOAdapter();
			}
			@Override
			public Object casePresentationMapping(PresentationMapping object) {
				return createPresentationMappingAdapter();
			}
			@Override
			public Object caseEditor(Editor object) {
				return createEditorAdapter();
			}
			@Override
			public Object caseTab(Tab object) {
				return createTabAdapter();
			}
			@Override
			public Object caseTabReference(TabReference object) {
				return createTabReferenceAdapter();
			}
			@Override
			public Object caseSection(Section object) {
				return createSectionAdapter();
			}
			@Override
			public Object caseSectionReference(SectionReference object) {
				return createSectionReferenceAdapter();
			}
			@Override
			public Object casePresentation(Presentation object) {
				return createPresentationAdapter();
			}
			@Override
			public Object casePresentationProperty(PresentationProperty object) {
				return createPresentationPropertyAdapter();
			}
			@Override
			public Object caseResolution(Resolution object) {
				return createResolutionAdapter();
			}
			@Override
			public Object caseResolutionReference(ResolutionReference object) {
				return createResolutionReferenceAdapter();
			}
			@Override
			public Object caseAction(Action object) {
				return createActionAdapter();
			}
			@Override
			public Object caseState(State object) {
				return createStateAdapter();
			}
			@Override
			public Object caseWorkflow(Workflow object) {
				return createWorkflowAdapter();
			}
			@Override
			public Object caseWorkflowDefinition(WorkflowDefinition object) {
				return createWorkflowDefinitionAdapter();
			}
			@Override
			public Object caseStateGroupDefinition(StateGroupDefinition object) {
				return createStateGroupDefinitionAdapter();
			}
			@Override
			public Object caseWorkflowsDTO(WorkflowsDTO object) {
				return createWorkflowsDTOAdapter();
			}
			@Override
			public Object caseOSLCConfigurations(OSLCConfigurations object) {
				return createOSLCConfigurationsAdapter();
			}
			@Override
			public Object caseOSLCTypes(OSLCTypes object) {
				return createOSLCTypesAdapter();
			}
			@Override
			public Object caseOSLCTypeBinding(OSLCTypeBinding object) {
				return createOSLCTypeBindingAdapter();
			}
			@Override
			public Object caseOSLCStateGroups(OSLCStateGroups object) {
				return createOSLCStateGroupsAdapter();
			}
			@Override
			public Object caseOSLCStsteGroup(OSLCStsteGroup object) {
				return createOSLCStsteGroupAdapter();
			}
			@Override
			public Object caseEditorBinding(EditorBinding object) {
				return createEditorBindingAdapter();
			}
			@Override
			public Object caseProviderDescriptionDTO(ProviderDescriptionDTO object) {
				return createProviderDescriptionDTOAdapter();
			}
			// This is reached for EObjects the switch does not map to any of the cases above. It
			// routes to createEObjectAdapter, so one override there supplies a fallback adapter
			// for all such objects.
			@Override
			public Object defaultCase(EObject object) {
				return createEObjectAdapter();
			}
		};

	/**
	 * Creates an adapter for the <code>target</code>.
	 * @param target the object to adapt.
	 * @return the adapter for the <code>target</code>.
	 */
	@Override
	public Adapter createAdapter(Notifier target) {
		// The cast to EObject throws a ClassCastException for any Notifier that is not an EObject,
		// so only instances of a modelled class may be passed here. Whatever the switch returns is
		// then cast to Adapter. In this class every case and the default case end in a create
		// method that returns null, so this returns null unless a subclass overrides the matching
		// create method.
		return (Adapter)modelSwitch.doSwitch((EObject)target);
	}


	/**
	 * Creates a new adapter for an object of class '{@link com.ibm.team.workitem.service.process.internal.dto.model.WorkItemType <em>Work Item Type</em>}'.
	 * This default implementation returns null.
	 * @return the new adapter.
	 * @see com.ibm.team.workitem.service.process.internal.dto.model.WorkItemType
	 */
	public Adapter createWorkItemTypeAdapter() {
		// Null means no adapter for this class. The create methods are the extension points: a
		// subclass overrides only the ones it needs, and every class it leaves alone keeps
		// yielding null from createAdapter.
		return null;
	}

	/**
	 * Creates a new adapter for an object of class '{@link com.ibm.team.workitem.service.process.internal.dto.model.WorkItemAttribute <em>Work Item Attribute</em>}'.
	 * This default implementation returns null.
	 * @return the new adapter.
	 * @see com.ibm.team.workitem.service.process.internal.dto.model.WorkItemAttribute
	 */
	public Adapter createWorkItemAttributeAdapter() {
		return null;
	}

	/**
	 * Creates a new adapter for an object of class '{@link com.ibm.team.workitem.service.process.internal.dto.model.AttributeDefinition <em>Attribute Definition</em>}'.
	 * This default implementation returns null.
	 * @return the new adapter.
	 * @see com.ibm.team.workitem.service.process.internal.dto.model.AttributeDefinition
	 */
	public Adapter createAttributeDefinitionAdapter() {
		return null;
	}

	/**
	 * Creates a new adapter for an object of class '{@link com.ibm.team.workitem.service.process.internal.dto.model.WorkItemTypesDTO <em>Work Item Types DTO</em>}'.
	 * This default implementation returns null.
	 * @return the new adapter.
	 * @see com.ibm.team.workitem.service.process.internal.dto.model.WorkItemTypesDTO
	 */
	public Adapter createWorkItemTypesDTOAdapter() {
		return null;
	}

	/**
	 * Creates a new adapter for an object of class '{@link com.ibm.team.workitem.service.process.internal.dto.model.CustomAttributes <em>Custom Attributes</em>}'.
	 * This default implementation returns null.
	 * @return the new adapter.
	 * @see com.ibm.team.workitem.service.process.internal.dto.model.CustomAttributes
	 */
	public Adapter createCustomAttributesAdapter() {
		return null;
	}

	/**
	 * Creates a new adapter for an object of class '{@link com.ibm.team.workitem.service.process.internal.dto.model.PresentationBindingTarget <em>Presentation Binding Target</em>}'.
	 * This default implementation returns null.
	 * @return the new adapter.
	 * @see com.ibm.team.workitem.service.process.internal.dto.model.PresentationBindingTarget
	 */
	public Adapter createPresentationBindingTargetAdapter() {
		return null;
	}

	/**
	 * Creates a new adapter for an object of class '{@link com.ibm.team.workitem.service.process.internal.dto.model.ProcessAttachmentsDTO <em>Process Attachments DTO</em>}'.
	 * This default implementation returns null.
	 * @return the new adapter.
	 * @see com.ibm.team.workitem.service.process.internal.dto.model.ProcessAttachmentsDTO
	 */
	public Adapter createProcessAttachmentsDTOAdapter() {
		return null;
	}

	/**
	 * Creates a new adapter for an object of class '{@link com.ibm.team.workitem.service.process.internal.dto.model.ProcessAttachment <em>Process Attachment</em>}'.
	 * This default implementation returns null.
	 * @return the new adapter.
	 * @see com.ibm.team.workitem.service.process.internal.dto.model.ProcessAttachment
	 */
	public Adapter createProcessAttachmentAdapter() {
		return null;
	}

	/**
	 * Creates a new adapter for an object of class '{@link com.ibm.team.workitem.service.process.internal.dto.model.AttributeTypesDTO <em>Attribute Types DTO</em>}'.
	 * This default implementation returns null.
	 * @return the new adapter.
	 * @see com.ibm.team.workitem.service.process.internal.dto.model.AttributeTypesDTO
	 */
	public Adapter createAttributeTypesDTOAdapter() {
		return null;
	}

	/**
	 * Creates a new adapter for an object of class '{@link com.ibm.team.workitem.service.process.internal.dto.model.BasicType <em>Basic Type</em>}'.
	 * This default implementation returns null.
	 * @return the new adapter.
	 * @see com.ibm.team.workitem.service.process.internal.dto.model.BasicType
	 */
	public Adapter createBasicTypeAdapter() {
		return null;
	}

	/**
	 * Creates a new adapter for an object of class '{@link com.ibm.team.workitem.service.process.internal.dto.model.EnumerationType <em>Enumeration Type</em>}'.
	 * This default implementation returns null.
	 * @return the new adapter.
	 * @see com.ibm.team.workitem.service.process.internal.dto.model.EnumerationType
	 */
	public Adapter createEnumerationTypeAdapter() {
		return null;
	}

	/**
	 * Creates a new adapter for an object of class '{@link com.ibm.team.workitem.service.process.internal.dto.model.Literal <em>Literal</em>}'.
	 * This default implementation returns null.
	 * @return the new adapter.
	 * @see com.ibm.team.workitem.service.process.internal.dto.model.Literal
	 */
	public Adapter createLiteralAdapter() {
		return null;
	}

	/**
	 * Creates a new adapter for an object of class '{@link com.ibm.team.workitem.service.process.internal.dto.model.PresentationsDTO <em>Presentations DTO</em>}'.
	 * This default implementation returns null.
	 * @return the new adapter.
	 * @see com.ibm.team.workitem.service.process.internal.dto.model.PresentationsDTO
	 */
	public Adapter createPresentationsDTOAdapter() {
		return null;
	}

	/**
	 * Creates a new adapter for an object of class '{@link com.ibm.team.workitem.service.process.internal.dto.model.PresentationMapping <em>Presentation Mapping</em>}'.
	 * This default implementation returns null.
	 * @return the new adapter.
	 * @see com.ibm.team.workitem.service.process.internal.dto.model.PresentationMapping
	 */
	public Adapter createPresentationMappingAdapter() {
		return null;
	}

	/**
	 * Creates a new adapter for an object of class '{@link com.ibm.team.workitem.service.process.internal.dto.model.Editor <em>Editor</em>}'.
	 * This default implementation returns null.
	 * @return the new adapter.
	 * @see com.ibm.team.workitem.service.process.internal.dto.model.Editor
	 */
	public Adapter createEditorAdapter() {
		return null;
	}

	/**
	 * Creates a new adapter for an object of class '{@link com.ibm.team.workitem.service.process.internal.dto.model.Tab <em>Tab</em>}'.
	 * This default implementation returns null.
	 * @return the new adapter.
	 * @see com.ibm.team.workitem.service.process.internal.dto.model.Tab
	 */
	public Adapter createTabAdapter() {
		return null;
	}

	/**
	 * Creates a new adapter for an object of class '{@link com.ibm.team.workitem.service.process.internal.dto.model.TabReference <em>Tab Reference</em>}'.
	 * This default implementation returns null.
	 * @return the new adapter.
	 * @see com.ibm.team.workitem.service.process.internal.dto.model.TabReference
	 */
	public Adapter createTabReferenceAdapter() {
		return null;
	}

	/**
	 * Creates a new adapter for an object of class '{@link com.ibm.team.workitem.service.process.internal.dto.model.Section <em>Section</em>}'.
	 * This default implementation returns null.
	 * @return the new adapter.
	 * @see com.ibm.team.workitem.service.process.internal.dto.model.Section
	 */
	public Adapter createSectionAdapter() {
		return null;
	}

	/**
	 * Creates a new adapter for an object of class '{@link com.ibm.team.workitem.service.process.internal.dto.model.SectionReference <em>Section Reference</em>}'.
	 * This default implementation returns null.
	 * @return the new adapter.
	 * @see com.ibm.team.workitem.service.process.internal.dto.model.SectionReference
	 */
	public Adapter createSectionReferenceAdapter() {
		return null;
	}

	/**
	 * Creates a new adapter for an object of class '{@link com.ibm.team.workitem.service.process.internal.dto.model.Presentation <em>Presentation</em>}'.
	 * This default implementation returns null.
	 * @return the new adapter.
	 * @see com.ibm.team.workitem.service.process.internal.dto.model.Presentation
	 */
	public Adapter createPresentationAdapter() {
		return null;
	}

	/**
	 * Creates a new adapter for an object of class '{@link com.ibm.team.workitem.service.process.internal.dto.model.PresentationProperty <em>Presentation Property</em>}'.
	 * This default implementation returns null.
	 * @return the new adapter.
	 * @see com.ibm.team.workitem.service.process.internal.dto.model.PresentationProperty
	 */
	public Adapter createPresentationPropertyAdapter() {
		return null;
	}

	/**
	 * Creates a new adapter for an object of class '{@link com.ibm.team.workitem.service.process.internal.dto.model.Resolution <em>Resolution</em>}'.
	 * This default implementation returns null.
	 * @return the new adapter.
	 * @see com.ibm.team.workitem.service.process.internal.dto.model.Resolution
	 */
	public Adapter createResolutionAdapter() {
		return null;
	}

	/**
	 * Creates a new adapter for an object of class '{@link com.ibm.team.workitem.service.process.internal.dto.model.ResolutionReference <em>Resolution Reference</em>}'.
	 * This default implementation returns null.
	 * @return the new adapter.
	 * @see com.ibm.team.workitem.service.process.internal.dto.model.ResolutionReference
	 */
	public Adapter createResolutionReferenceAdapter() {
		return null;
	}

	/**
	 * Creates a new adapter for an object of class '{@link com.ibm.team.workitem.service.process.internal.dto.model.Action <em>Action</em>}'.
	 * This default implementation returns null.
	 * @return the new adapter.
	 * @see com.ibm.team.workitem.service.process.internal.dto.model.Action
	 */
	public Adapter createActionAdapter() {
		return null;
	}

	/**
	 * Creates a new adapter for an object of class '{@link com.ibm.team.workitem.service.process.internal.dto.model.State <em>State</em>}'.
	 * This default implementation returns null.
	 * @return the new adapter.
	 * @see com.ibm.team.workitem.service.process.internal.dto.model.State
	 */
	public Adapter createStateAdapter() {
		return null;
	}

	/**
	 * Creates a new adapter for an object of class '{@link com.ibm.team.workitem.service.process.internal.dto.model.Workflow <em>Workflow</em>}'.
	 * This default implementation returns null.
	 * @return the new adapter.
	 * @see com.ibm.team.workitem.service.process.internal.dto.model.Workflow
	 */
	public Adapter createWorkflowAdapter() {
		return null;
	}

	/**
	 * Creates a new adapter for an object of class '{@link com.ibm.team.workitem.service.process.internal.dto.model.WorkflowDefinition <em>Workflow Definition</em>}'.
	 * This default implementation returns null.
	 * @return the new adapter.
	 * @see com.ibm.team.workitem.service.process.internal.dto.model.WorkflowDefinition
	 */
	public Adapter createWorkflowDefinitionAdapter() {
		return null;
	}

	/**
	 * Creates a new adapter for an object of class '{@link com.ibm.team.workitem.service.process.internal.dto.model.StateGroupDefinition <em>State Group Definition</em>}'.
	 * This default implementation returns null.
	 * @return the new adapter.
	 * @see com.ibm.team.workitem.service.process.internal.dto.model.StateGroupDefinition
	 */
	public Adapter createStateGroupDefinitionAdapter() {
		return null;
	}

	/**
	 * Creates a new adapter for an object of class '{@link com.ibm.team.workitem.service.process.internal.dto.model.WorkflowsDTO <em>Workflows DTO</em>}'.
	 * This default implementation returns null.
	 * @return the new adapter.
	 * @see com.ibm.team.workitem.service.process.internal.dto.model.WorkflowsDTO
	 */
	public Adapter createWorkflowsDTOAdapter() {
		return null;
	}

	/**
	 * Creates a new adapter for an object of class '{@link com.ibm.team.workitem.service.process.internal.dto.model.OSLCConfigurations <em>OSLC Configurations</em>}'.
	 * This default implementation returns null.
	 * @return the new adapter.
	 * @see com.ibm.team.workitem.service.process.internal.dto.model.OSLCConfigurations
	 */
	public Adapter createOSLCConfigurationsAdapter() {
		return null;
	}

	/**
	 * Creates a new adapter for an object of class '{@link com.ibm.team.workitem.service.process.internal.dto.model.OSLCTypes <em>OSLC Types</em>}'.
	 * This default implementation returns null.
	 * @return the new adapter.
	 * @see com.ibm.team.workitem.service.process.internal.dto.model.OSLCTypes
	 */
	public Adapter createOSLCTypesAdapter() {
		return null;
	}

	/**
	 * Creates a new adapter for an object of class '{@link com.ibm.team.workitem.service.process.internal.dto.model.OSLCTypeBinding <em>OSLC Type Binding</em>}'.
	 * This default implementation returns null.
	 * @return the new adapter.
	 * @see com.ibm.team.workitem.service.process.internal.dto.model.OSLCTypeBinding
	 */
	public Adapter createOSLCTypeBindingAdapter() {
		return null;
	}

	/**
	 * Creates a new adapter for an object of class '{@link com.ibm.team.workitem.service.process.internal.dto.model.OSLCStateGroups <em>OSLC State Groups</em>}'.
	 * This default implementation returns null.
	 * @return the new adapter.
	 * @see com.ibm.team.workitem.service.process.internal.dto.model.OSLCStateGroups
	 */
	public Adapter createOSLCStateGroupsAdapter() {
		return null;
	}

	/**
	 * Creates a new adapter for an object of class '{@link com.ibm.team.workitem.service.process.internal.dto.model.OSLCStsteGroup <em>OSLC Stste Group</em>}'.
	 * This default implementation returns null.
	 * @return the new adapter.
	 * @see com.ibm.team.workitem.service.process.internal.dto.model.OSLCStsteGroup
	 */
	public Adapter createOSLCStsteGroupAdapter() {
		return null;
	}

	/**
	 * Creates a new adapter for an object of class '{@link com.ibm.team.workitem.service.process.internal.dto.model.EditorBinding <em>Editor Binding</em>}'.
	 * This default implementation returns null.
	 * @return the new adapter.
	 * @see com.ibm.team.workitem.service.process.internal.dto.model.EditorBinding
	 */
	public Adapter createEditorBindingAdapter() {
		return null;
	}

	/**
	 * Creates a new adapter for an object of class '{@link com.ibm.team.workitem.service.process.internal.dto.model.ProviderDescriptionDTO <em>Provider Description DTO</em>}'.
	 * This default implementation returns null.
	 * @return the new adapter.
	 * @see com.ibm.team.workitem.service.process.internal.dto.model.ProviderDescriptionDTO
	 */
	public Adapter createProviderDescriptionDTOAdapter() {
		return null;
	}

	/**
	 * Creates a new adapter for the default case.
	 * This default implementation returns null.
	 * @return the new adapter.
	 */
	public Adapter createEObjectAdapter() {
		// This is the fallback for objects outside the listed cases. Returning null here leaves
		// such objects unadapted unless a subclass overrides this method.
		return null;
	}

} //DtoAdapterFactory
