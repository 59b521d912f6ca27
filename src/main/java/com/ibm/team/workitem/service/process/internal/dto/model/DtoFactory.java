package com.ibm.team.workitem.service.process.internal.dto.model;

import com.ibm.team.workitem.service.process.internal.dto.model.impl.DtoFactoryImpl;

import org.eclipse.emf.ecore.EFactory;

/**
 * <!-- begin-user-doc -->
 * The <b>Factory</b> for the model.
 * It provides a create method for each non-abstract class of the model.
 * <!-- end-user-doc -->
 * @see com.ibm.team.workitem.service.process.internal.dto.model.DtoPackage
 * @generated
 */
public interface DtoFactory extends EFactory {
    /**
	 * The singleton instance of the factory.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	DtoFactory eINSTANCE = DtoFactoryImpl.init();

	/**
	 * Returns a new object of class '<em>Work Item Type</em>'.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @return a new object of class '<em>Work Item Type</em>'.
	 * @generated
	 */
	WorkItemType createWorkItemType();

	/**
	 * Returns a new object of class '<em>Work Item Attribute</em>'.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @return a new object of class '<em>Work Item Attribute</em>'.
	 * @generated
	 */
	WorkItemAttribute createWorkItemAttribute();

	/**
	 * Returns a new object of class '<em>Attribute Definition</em>'.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @return a new object of class '<em>Attribute Definition</em>'.
	 * @generated
	 */
	AttributeDefinition createAttributeDefinition();

	/**
	 * Returns a new object of class '<em>Work Item Types DTO</em>'.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @return a new object of class '<em>Work Item Types DTO</em>'.
	 * @generated
	 */
	WorkItemTypesDTO createWorkItemTypesDTO();

	/**
	 * Returns a new object of class '<em>Custom Attributes</em>'.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @return a new object of class '<em>Custom Attributes</em>'.
	 * @generated
	 */
	CustomAttributes createCustomAttributes();

	/**
	 * Returns a new object of class '<em>Presentation Binding Target</em>'.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @return a new object of class '<em>Presentation Binding Target</em>'.
	 * @generated
	 */
	PresentationBindingTarget createPresentationBindingTarget();

	/**
	 * Returns a new object of class '<em>Process Attachments DTO</em>'.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @return a new object of class '<em>Process Attachments DTO</em>'.
	 * @generated
	 */
	ProcessAttachmentsDTO createProcessAttachmentsDTO();

	/**
	 * Returns a new object of class '<em>Process Attachment</em>'.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @return a new object of class '<em>Process Attachment</em>'.
	 * @generated
	 */
	ProcessAttachment createProcessAttachment();

	/**
	 * Returns a new object of class '<em>Attribute Types DTO</em>'.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @return a new object of class '<em>Attribute Types DTO</em>'.
	 * @generated
	 */
	AttributeTypesDTO createAttributeTypesDTO();

	/**
	 * Returns a new object of class '<em>Basic Type</em>'.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @return a new object of class '<em>Basic Type</em>'.
	 * @generated
	 */
	BasicType createBasicType();

	/**
	 * Returns a new object of class '<em>Enumeration Type</em>'.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @return a new object of class '<em>Enumeration Type</em>'.
	 * @generated
	 */
	EnumerationType createEnumerationType();

	/**
	 * Returns a new object of class '<em>Literal</em>'.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @return a new object of class '<em>Literal</em>'.
	 * @generated
	 */
	Literal createLiteral();

	/**
	 * Returns a new object of class '<em>Presentations DTO</em>'.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @return a new object of class '<em>Presentations DTO</em>'.
	 * @generated
	 */
	PresentationsDTO createPresentationsDTO();

	/**
	 * Returns a new object of class '<em>Presentation Mapping</em>'.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @return a new object of class '<em>Presentation Mapping</em>'.
	 * @generated
	 */
	PresentationMapping createPresentationMapping();

	/**
	 * Returns a new object of class '<em>Editor</em>'.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @return a new object of class '<em>Editor</em>'.
	 * @generated
	 */
	Editor createEditor();

	/**
	 * Returns a new object of class '<em>Tab</em>'.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @return a new object of class '<em>Tab</em>'.
	 * @generated
	 */
	Tab createTab();

	/**
	 * Returns a new object of class '<em>Tab Reference</em>'.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @return a new object of class '<em>Tab Reference</em>'.
	 * @generated
	 */
	TabReference createTabReference();

	/**
	 * Returns a new object of class '<em>Section</em>'.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @return a new object of class '<em>Section</em>'.
	 * @generated
	 */
	Section createSection();

	/**
	 * Returns a new object of class '<em>Section Reference</em>'.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @return a new object of class '<em>Section Reference</em>'.
	 * @generated
	 */
	SectionReference createSectionReference();

	/**
	 * Returns a new object of class '<em>Presentation</em>'.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @return a new object of class '<em>Presentation</em>'.
	 * @generated
	 */
	Presentation createPresentation();

	/**
	 * Returns a new object of class '<em>Presentation Property</em>'.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @return a new object of class '<em>Presentation Property</em>'.
	 * @generated
	 */
	PresentationProperty createPresentationProperty();

	/**
	 * Returns a new object of class '<em>Resolution</em>'.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @return a new object of class '<em>Resolution</em>'.
	 * @generated
	 */
	Resolution createResolution();

	/**
	 * Returns a new object of class '<em>Resolution Reference</em>'.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @return a new object of class '<em>Resolution Reference</em>'.
	 * @generated
	 */
	ResolutionReference createResolutionReference();

	/**
	 * Returns a new object of class '<em>Action</em>'.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @return a new object of class '<em>Action</em>'.
	 * @generated
	 */
	Action createAction();

	/**
	 * Returns a new object of class '<em>State</em>'.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @return a new object of class '<em>State</em>'.
	 * @generated
	 */
	State createState();

	/**
	 * Returns a new object of class '<em>Workflow</em>'.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @return a new object of class '<em>Workflow</em>'.
	 * @generated
	 */
	Workflow createWorkflow();

	/**
	 * Returns a new object of class '<em>Workflow Definition</em>'.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @return a new object of class '<em>Workflow Definition</em>'.
	 * @generated
	 */
	WorkflowDefinition createWorkflowDefinition();

	/**
	 * Returns a new object of class '<em>State Group Definition</em>'.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @return a new object of class '<em>State Group Definition</em>'.
	 * @generated
	 */
	StateGroupDefinition createStateGroupDefinition();

	/**
	 * Returns a new object of class '<em>Workflows DTO</em>'.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @return a new object of class '<em>Workflows DTO</em>'.
	 * @generated
	 */
	WorkflowsDTO createWorkflowsDTO();

	/**
	 * Returns a new object of class '<em>OSLC Configurations</em>'.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @return a new object of class '<em>OSLC Configurations</em>'.
	 * @generated
	 */
	OSLCConfigurations createOSLCConfigurations();

	/**
	 * Returns a new object of class '<em>OSLC Types</em>'.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @return a new object of class '<em>OSLC Types</em>'.
	 * @generated
	 */
	OSLCTypes createOSLCTypes();

	/**
	 * Returns a new object of class '<em>OSLC Type Binding</em>'.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @return a new object of class '<em>OSLC Type Binding</em>'.
	 * @generated
	 */
	OSLCTypeBinding createOSLCTypeBinding();

	/**
	 * Returns a new object of class '<em>OSLC State Groups</em>'.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @return a new object of class '<em>OSLC State Groups</em>'.
	 * @generated
	 */
	OSLCStateGroups createOSLCStateGroups();

	/**
	 * Returns a new object of class '<em>OSLC Stste Group</em>'.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @return a new object of class '<em>OSLC Stste Group</em>'.
	 * @generated
	 */
	OSLCStsteGroup createOSLCStsteGroup();

	/**
	 * Returns a new object of class '<em>Editor Binding</em>'.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @return a new object of class '<em>Editor Binding</em>'.
	 * @generated
	 */
	EditorBinding createEditorBinding();

	/**
	 * Returns a new object of class '<em>Provider Description DTO</em>'.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @return a new object of class '<em>Provider Description DTO</em>'.
	 * @generated
	 */
	ProviderDescriptionDTO createProviderDescriptionDTO();

	/**
	 * Returns the package supported by this factory.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @return the package supported by this factory.
	 * @generated
	 */
	DtoPackage getDtoPackage();

} //DtoFactory
