/*
 * Gives typed access to the EClasses of the DTO model through one shared package instance. The
 * instance is created once, when the interface is first initialized, and each getter and each
 * constant in Literals reads from it, so callers need no call order of their own.
 */
package com.ibm.team.workitem.service.process.internal.dto.model;

import com.ibm.team.workitem.service.process.internal.dto.model.impl.DtoPackageImpl;

import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EPackage;

/**
 * The Ecore package of the DTO model: one EClass per DTO interface, built and registered by
 * {@link DtoPackageImpl#init()}.
 */
public interface DtoPackage extends EPackage {

	/**
	 * Not a compile-time constant, so it is set by running the init method during interface
	 * initialization; every later read sees that same object.
	 */
	DtoPackage eINSTANCE = DtoPackageImpl.init();

	/**
	 * Each getter below returns one EClass of this package; the Literals constant with the
	 * matching name holds what the getter returned when called once on eINSTANCE.
	 */
	EClass getWorkItemType();

	EClass getWorkItemAttribute();

	EClass getAttributeDefinition();

	EClass getWorkItemTypesDTO();

	EClass getCustomAttributes();

	EClass getPresentationBindingTarget();

	EClass getProcessAttachmentsDTO();

	EClass getProcessAttachment();

	EClass getAttributeTypesDTO();

	EClass getBasicType();

	EClass getEnumerationType();

	EClass getLiteral();

	EClass getPresentationsDTO();

	EClass getPresentationMapping();

	EClass getEditor();

	EClass getTab();

	EClass getTabReference();

	EClass getSection();

	EClass getSectionReference();

	EClass getPresentation();

	EClass getPresentationProperty();

	EClass getResolution();

	EClass getResolutionReference();

	EClass getAction();

	EClass getState();

	EClass getWorkflow();

	EClass getWorkflowDefinition();

	EClass getStateGroupDefinition();

	EClass getWorkflowsDTO();

	EClass getOSLCConfigurations();

	EClass getOSLCTypes();

	EClass getOSLCTypeBinding();

	EClass getOSLCStateGroups();

	/**
	 * The name is used as it stands; the constant OSLC_STSTE_GROUP below calls it, so renaming one
	 * means renaming both.
	 */
	EClass getOSLCStsteGroup();

	EClass getEditorBinding();

	EClass getProviderDescriptionDTO();

	/**
	 * Constants for code that wants the EClasses without calling the getters; reading any of them
	 * first initializes DtoPackage, since each is computed from eINSTANCE.
	 */
	interface Literals {
		/**
		 * Each constant is assigned once, when Literals is initialized, and keeps that value even
		 * if the getter would later return another.
		 */
		EClass WORK_ITEM_TYPE = eINSTANCE.getWorkItemType();
		EClass WORK_ITEM_ATTRIBUTE = eINSTANCE.getWorkItemAttribute();
		EClass ATTRIBUTE_DEFINITION = eINSTANCE.getAttributeDefinition();
		EClass WORK_ITEM_TYPES_DTO = eINSTANCE.getWorkItemTypesDTO();
		EClass CUSTOM_ATTRIBUTES = eINSTANCE.getCustomAttributes();
		EClass PRESENTATION_BINDING_TARGET = eINSTANCE.getPresentationBindingTarget();
		EClass PROCESS_ATTACHMENTS_DTO = eINSTANCE.getProcessAttachmentsDTO();
		EClass PROCESS_ATTACHMENT = eINSTANCE.getProcessAttachment();
		EClass ATTRIBUTE_TYPES_DTO = eINSTANCE.getAttributeTypesDTO();
		EClass BASIC_TYPE = eINSTANCE.getBasicType();
		EClass ENUMERATION_TYPE = eINSTANCE.getEnumerationType();
		EClass LITERAL = eINSTANCE.getLiteral();
		EClass PRESENTATIONS_DTO = eINSTANCE.getPresentationsDTO();
		EClass PRESENTATION_MAPPING = eINSTANCE.getPresentationMapping();
		EClass EDITOR = eINSTANCE.getEditor();
		EClass TAB = eINSTANCE.getTab();
		EClass TAB_REFERENCE = eINSTANCE.getTabReference();
		EClass SECTION = eINSTANCE.getSection();
		EClass SECTION_REFERENCE = eINSTANCE.getSectionReference();
		EClass PRESENTATION = eINSTANCE.getPresentation();
		EClass PRESENTATION_PROPERTY = eINSTANCE.getPresentationProperty();
		EClass RESOLUTION = eINSTANCE.getResolution();
		EClass RESOLUTION_REFERENCE = eINSTANCE.getResolutionReference();
		EClass ACTION = eINSTANCE.getAction();
		EClass STATE = eINSTANCE.getState();
		EClass WORKFLOW = eINSTANCE.getWorkflow();
		EClass WORKFLOW_DEFINITION = eINSTANCE.getWorkflowDefinition();
		EClass STATE_GROUP_DEFINITION = eINSTANCE.getStateGroupDefinition();
		EClass WORKFLOWS_DTO = eINSTANCE.getWorkflowsDTO();
		EClass OSLC_CONFIGURATIONS = eINSTANCE.getOSLCConfigurations();
		EClass OSLC_TYPES = eINSTANCE.getOSLCTypes();
		EClass OSLC_TYPE_BINDING = eINSTANCE.getOSLCTypeBinding();
		EClass OSLC_STATE_GROUPS = eINSTANCE.getOSLCStateGroups();
		EClass OSLC_STSTE_GROUP = eINSTANCE.getOSLCStsteGroup();
		EClass EDITOR_BINDING = eINSTANCE.getEditorBinding();
		/**
		 * A new EClass needs both a getter above and a constant here to be reachable in either
		 * way.
		 */
		EClass PROVIDER_DESCRIPTION_DTO = eINSTANCE.getProviderDescriptionDTO();
	}
}
