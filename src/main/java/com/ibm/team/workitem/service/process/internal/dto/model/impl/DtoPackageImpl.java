/*
 * Builds, once per run, an Ecore metamodel in EMF for a set of DTO classes. The classes cover work
 * item types and attributes, attribute types and enumeration literals, editor presentations,
 * workflows, process attachments, OSLC bindings and provider descriptions. The static init method
 * obtains or creates the package instance, then calls createPackageContents to allocate each
 * EClass and its features by numeric ID. It then calls initializePackageContents to give them
 * names, Java interfaces, types, bounds, flags and annotations. Finally it freezes the package and
 * stores it in the global EPackage registry under its namespace URI. The many accessors return the
 * EClass fields and fetch features by position in each class's feature list, so those positions
 * must match the creation calls exactly.
 */
package com.ibm.team.workitem.service.process.internal.dto.model.impl;

import com.ibm.team.workitem.service.process.internal.dto.model.Action;
import com.ibm.team.workitem.service.process.internal.dto.model.AttributeDefinition;
import com.ibm.team.workitem.service.process.internal.dto.model.AttributeTypesDTO;
import com.ibm.team.workitem.service.process.internal.dto.model.BasicType;
import com.ibm.team.workitem.service.process.internal.dto.model.CustomAttributes;
import com.ibm.team.workitem.service.process.internal.dto.model.DtoFactory;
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

import org.eclipse.emf.ecore.EAttribute;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EPackage;
import org.eclipse.emf.ecore.EReference;
import org.eclipse.emf.ecore.impl.EPackageImpl;

/**
 * Holds one EClass field per modeled type, 36 in all, filled only by createPackageContents. Before
 * that step each EClass getter returns null, and each feature getter fails with a
 * NullPointerException when it calls getEStructuralFeatures on the null field.
 */
public class DtoPackageImpl extends EPackageImpl implements DtoPackage {
	/**
	 * Classifier ID 0. The fields below follow the same 0 to 35 sequence used by the createEClass
	 * calls, ending with providerDescriptionDTOEClass at 35.
	 */
	private EClass workItemTypeEClass = null;

	private EClass workItemAttributeEClass = null;

	private EClass attributeDefinitionEClass = null;

	private EClass workItemTypesDTOEClass = null;

	private EClass customAttributesEClass = null;

	private EClass presentationBindingTargetEClass = null;

	private EClass processAttachmentsDTOEClass = null;

	private EClass processAttachmentEClass = null;

	private EClass attributeTypesDTOEClass = null;

	private EClass basicTypeEClass = null;

	private EClass enumerationTypeEClass = null;

	private EClass literalEClass = null;

	private EClass presentationsDTOEClass = null;

	private EClass presentationMappingEClass = null;

	private EClass editorEClass = null;

	private EClass tabEClass = null;

	private EClass tabReferenceEClass = null;

	private EClass sectionEClass = null;

	private EClass sectionReferenceEClass = null;

	private EClass presentationEClass = null;

	private EClass presentationPropertyEClass = null;

	private EClass resolutionEClass = null;

	private EClass resolutionReferenceEClass = null;

	private EClass actionEClass = null;

	private EClass stateEClass = null;

	private EClass workflowEClass = null;

	private EClass workflowDefinitionEClass = null;

	private EClass stateGroupDefinitionEClass = null;

	private EClass workflowsDTOEClass = null;

	private EClass oslcConfigurationsEClass = null;

	private EClass oslcTypesEClass = null;

	private EClass oslcTypeBindingEClass = null;

	private EClass oslcStateGroupsEClass = null;

	private EClass oslcStsteGroupEClass = null;

	private EClass editorBindingEClass = null;

	private EClass providerDescriptionDTOEClass = null;

	/**
	 * Passes the namespace URI and the factory singleton to EPackageImpl. The new instance has no
	 * classes until createPackageContents runs, which is why it is private and reached only
	 * through init.
	 */
	private DtoPackageImpl() {
		super("com.ibm.team.workitem.process.dto", DtoFactory.eINSTANCE);
	}

	/**
	 * Static latch for init. Once it is true, init skips building entirely and only looks the
	 * package up in the registry by its namespace URI.
	 */
	private static boolean isInited = false;

	/**
	 * Returns the package, building it at most once per class loader. On the first call with
	 * nothing registered under the URI, a new instance is created, filled, frozen and registered,
	 * and a second call then sees isInited true and returns the registry entry. Callers should use
	 * this rather than the EClass getters on an unbuilt object.
	 */
	public static DtoPackage init() {
		// The early path uses getEPackage, which in EMF resolves a descriptor entry to its
		// package. The building path below uses plain get and accepts only an entry that is
		// already a DtoPackageImpl.
		if (isInited)
			return (DtoPackage) EPackage.Registry.INSTANCE
					.getEPackage("com.ibm.team.workitem.process.dto");

		// If the registry already maps the URI to a DtoPackageImpl, that object is reused and
		// filled. Any other entry, or none, leads to a fresh instance, which the put at the end
		// then stores under the URI.
		DtoPackageImpl theDtoPackage = (DtoPackageImpl) (EPackage.Registry.INSTANCE
				.get("com.ibm.team.workitem.process.dto") instanceof DtoPackageImpl ? EPackage.Registry.INSTANCE
				.get("com.ibm.team.workitem.process.dto")
				: new DtoPackageImpl());

		// Set before the two build steps, so a call to init that arrives while building is under
		// way returns from the registry lookup instead of starting a second build.
		isInited = true;

		// Creation must come before initialization. initializePackageContents reaches every
		// feature through getters that index into each class's feature list, and those lists are
		// empty until this call fills them.
		theDtoPackage.createPackageContents();

		theDtoPackage.initializePackageContents();

		// freeze is EMF's call that marks the metamodel as complete. It runs after both build
		// steps, so the package is never frozen half-built.
		theDtoPackage.freeze();

		// Registering last means code that looks up this namespace URI through this path only ever
		// receives the fully built, frozen instance.
		EPackage.Registry.INSTANCE.put("com.ibm.team.workitem.process.dto",
				theDtoPackage);
		return theDtoPackage;
	}

	/**
	 * Classifier 0. Its nine features sit at indices 0 to 8 in creation order. Index 7 is its only
	 * reference, so that getter casts to EReference and the other eight cast to EAttribute.
	 */
	public EClass getWorkItemType() {
		return workItemTypeEClass;
	}

	/**
	 * Feature getters do no lookup by name: get(0) returns whichever feature was created first on
	 * the class. Reordering the create calls without changing these indices would return the wrong
	 * feature, or throw ClassCastException when an attribute and a reference swap places.
	 */
	public EAttribute getWorkItemType_Category() {
		return (EAttribute) workItemTypeEClass.getEStructuralFeatures().get(0);
	}

	public EAttribute getWorkItemType_Name() {
		return (EAttribute) workItemTypeEClass.getEStructuralFeatures().get(1);
	}

	public EAttribute getWorkItemType_Id() {
		return (EAttribute) workItemTypeEClass.getEStructuralFeatures().get(2);
	}

	public EAttribute getWorkItemType_Icon() {
		return (EAttribute) workItemTypeEClass.getEStructuralFeatures().get(3);
	}

	public EAttribute getWorkItemType_IconUrl() {
		return (EAttribute) workItemTypeEClass.getEStructuralFeatures().get(4);
	}

	public EAttribute getWorkItemType_Dimmedicon() {
		return (EAttribute) workItemTypeEClass.getEStructuralFeatures().get(5);
	}

	public EAttribute getWorkItemType_WorkflowId() {
		return (EAttribute) workItemTypeEClass.getEStructuralFeatures().get(6);
	}

	/**
	 * Index 7 holds the editorBindings list of EditorBinding objects. The cast holds only because
	 * createPackageContents uses createEReference for slot 7 of this class.
	 */
	public EReference getWorkItemType_EditorBindings() {
		return (EReference) workItemTypeEClass.getEStructuralFeatures().get(7);
	}

	/**
	 * Index 8 is declared with upper bound -1 in initializePackageContents, so this feature holds
	 * a list of alias strings rather than one value.
	 */
	public EAttribute getWorkItemType_Aliases() {
		return (EAttribute) workItemTypeEClass.getEStructuralFeatures().get(8);
	}

	/**
	 * Classifier 1, with six attribute features at 0 to 5. It is also the element type of three
	 * lists elsewhere: builtInAttributes and archivedAttributes in WorkItemTypesDTO, and
	 * attributes in CustomAttributes.
	 */
	public EClass getWorkItemAttribute() {
		return workItemAttributeEClass;
	}

	public EAttribute getWorkItemAttribute_Id() {
		return (EAttribute) workItemAttributeEClass.getEStructuralFeatures()
				.get(0);
	}

	public EAttribute getWorkItemAttribute_StringIdentifier() {
		return (EAttribute) workItemAttributeEClass.getEStructuralFeatures()
				.get(1);
	}

	public EAttribute getWorkItemAttribute_Name() {
		return (EAttribute) workItemAttributeEClass.getEStructuralFeatures()
				.get(2);
	}

	public EAttribute getWorkItemAttribute_TypeId() {
		return (EAttribute) workItemAttributeEClass.getEStructuralFeatures()
				.get(3);
	}

	public EAttribute getWorkItemAttribute_TypeName() {
		return (EAttribute) workItemAttributeEClass.getEStructuralFeatures()
				.get(4);
	}

	/**
	 * Index 5 is typed EBoolean, the only non-string feature of this class.
	 */
	public EAttribute getWorkItemAttribute_IsEnumeration() {
		return (EAttribute) workItemAttributeEClass.getEStructuralFeatures()
				.get(5);
	}

	/**
	 * Classifier 2, with nine attributes. readOnly at 3 is boolean, and indices 4 to 8 (dependsOn
	 * through validator) have upper bound -1, so each holds a list of strings.
	 */
	public EClass getAttributeDefinition() {
		return attributeDefinitionEClass;
	}

	public EAttribute getAttributeDefinition_Id() {
		return (EAttribute) attributeDefinitionEClass.getEStructuralFeatures()
				.get(0);
	}

	public EAttribute getAttributeDefinition_Name() {
		return (EAttribute) attributeDefinitionEClass.getEStructuralFeatures()
				.get(1);
	}

	public EAttribute getAttributeDefinition_TypeId() {
		return (EAttribute) attributeDefinitionEClass.getEStructuralFeatures()
				.get(2);
	}

	public EAttribute getAttributeDefinition_ReadOnly() {
		return (EAttribute) attributeDefinitionEClass.getEStructuralFeatures()
				.get(3);
	}

	public EAttribute getAttributeDefinition_DependsOn() {
		return (EAttribute) attributeDefinitionEClass.getEStructuralFeatures()
				.get(4);
	}

	public EAttribute getAttributeDefinition_ValueSetProvider() {
		return (EAttribute) attributeDefinitionEClass.getEStructuralFeatures()
				.get(5);
	}

	public EAttribute getAttributeDefinition_ValueProvider() {
		return (EAttribute) attributeDefinitionEClass.getEStructuralFeatures()
				.get(6);
	}

	public EAttribute getAttributeDefinition_DefaultValueProvider() {
		return (EAttribute) attributeDefinitionEClass.getEStructuralFeatures()
				.get(7);
	}

	public EAttribute getAttributeDefinition_Validator() {
		return (EAttribute) attributeDefinitionEClass.getEStructuralFeatures()
				.get(8);
	}

	/**
	 * Classifier 3, with six list references at 0 to 5 followed by six attributes at 6 to 11.
	 */
	public EClass getWorkItemTypesDTO() {
		return workItemTypesDTOEClass;
	}

	public EReference getWorkItemTypesDTO_Types() {
		return (EReference) workItemTypesDTOEClass.getEStructuralFeatures()
				.get(0);
	}

	public EReference getWorkItemTypesDTO_BuiltInAttributes() {
		return (EReference) workItemTypesDTOEClass.getEStructuralFeatures()
				.get(1);
	}

	public EReference getWorkItemTypesDTO_CustomAttributes() {
		return (EReference) workItemTypesDTOEClass.getEStructuralFeatures()
				.get(2);
	}

	public EReference getWorkItemTypesDTO_ArchivedAttributes() {
		return (EReference) workItemTypesDTOEClass.getEStructuralFeatures()
				.get(3);
	}

	public EReference getWorkItemTypesDTO_AttributeDefinitions() {
		return (EReference) workItemTypesDTOEClass.getEStructuralFeatures()
				.get(4);
	}

	public EReference getWorkItemTypesDTO_PresentationBindingTargets() {
		return (EReference) workItemTypesDTOEClass.getEStructuralFeatures()
				.get(5);
	}

	public EAttribute getWorkItemTypesDTO_IsFinal() {
		return (EAttribute) workItemTypesDTOEClass.getEStructuralFeatures()
				.get(6);
	}

	public EAttribute getWorkItemTypesDTO_ProcessProviderURL() {
		return (EAttribute) workItemTypesDTOEClass.getEStructuralFeatures()
				.get(7);
	}

	/**
	 * Index 9, not 8, because slot 8 is processProviderName. The full attribute layout is 6
	 * isFinal, 7 processProviderURL, 8 processProviderName, 9 isProcessProviderFinal, 10
	 * isProcessConsumerWithDelta and 11 reservedAttributeNames.
	 */
	public EAttribute getWorkItemTypesDTO_IsProcessProviderFinal() {
		return (EAttribute) workItemTypesDTOEClass.getEStructuralFeatures()
				.get(9);
	}

	public EAttribute getWorkItemTypesDTO_IsProcessConsumerWithDelta() {
		return (EAttribute) workItemTypesDTOEClass.getEStructuralFeatures()
				.get(10);
	}

	public EAttribute getWorkItemTypesDTO_ReservedAttributeNames() {
		return (EAttribute) workItemTypesDTOEClass.getEStructuralFeatures()
				.get(11);
	}

	/**
	 * Index 8, even though this getter appears after those for 9 to 11. The order of methods in
	 * this file has no effect; only the slot created in createPackageContents and named through
	 * this getter in initializePackageContents counts.
	 */
	public EAttribute getWorkItemTypesDTO_ProcessProviderName() {
		return (EAttribute) workItemTypesDTOEClass.getEStructuralFeatures().get(
				8);
	}

	/**
	 * Classifier 4 pairs a category string at 0 with a list of WorkItemAttribute at 1.
	 */
	public EClass getCustomAttributes() {
		return customAttributesEClass;
	}

	public EAttribute getCustomAttributes_Category() {
		return (EAttribute) customAttributesEClass.getEStructuralFeatures()
				.get(0);
	}

	public EReference getCustomAttributes_Attributes() {
		return (EReference) customAttributesEClass.getEStructuralFeatures()
				.get(1);
	}

	/**
	 * Classifier 5, with four optional strings at 0 to 3: displayName, elementType, target and
	 * toolTipText.
	 */
	public EClass getPresentationBindingTarget() {
		return presentationBindingTargetEClass;
	}

	public EAttribute getPresentationBindingTarget_DisplayName() {
		return (EAttribute) presentationBindingTargetEClass
				.getEStructuralFeatures().get(0);
	}

	public EAttribute getPresentationBindingTarget_ElementType() {
		return (EAttribute) presentationBindingTargetEClass
				.getEStructuralFeatures().get(1);
	}

	public EAttribute getPresentationBindingTarget_Target() {
		return (EAttribute) presentationBindingTargetEClass
				.getEStructuralFeatures().get(2);
	}

	public EAttribute getPresentationBindingTarget_ToolTipText() {
		return (EAttribute) presentationBindingTargetEClass
				.getEStructuralFeatures().get(3);
	}

	/**
	 * Classifier 6, whose single feature is a list reference to ProcessAttachment.
	 */
	public EClass getProcessAttachmentsDTO() {
		return processAttachmentsDTOEClass;
	}

	public EReference getProcessAttachmentsDTO_ProcessAttachments() {
		return (EReference) processAttachmentsDTOEClass
				.getEStructuralFeatures().get(0);
	}

	/**
	 * Classifier 7, with three optional strings at 0 to 2: url, displayName and path.
	 */
	public EClass getProcessAttachment() {
		return processAttachmentEClass;
	}

	public EAttribute getProcessAttachment_Url() {
		return (EAttribute) processAttachmentEClass.getEStructuralFeatures()
				.get(0);
	}

	public EAttribute getProcessAttachment_DisplayName() {
		return (EAttribute) processAttachmentEClass.getEStructuralFeatures()
				.get(1);
	}

	public EAttribute getProcessAttachment_Path() {
		return (EAttribute) processAttachmentEClass.getEStructuralFeatures()
				.get(2);
	}

	/**
	 * Classifier 8, with references basicTypes and enumerationTypes at 0 and 1 followed by five
	 * attributes at 2 to 6.
	 */
	public EClass getAttributeTypesDTO() {
		return attributeTypesDTOEClass;
	}

	public EReference getAttributeTypesDTO_BasicTypes() {
		return (EReference) attributeTypesDTOEClass.getEStructuralFeatures()
				.get(0);
	}

	public EReference getAttributeTypesDTO_EnumerationTypes() {
		return (EReference) attributeTypesDTOEClass.getEStructuralFeatures()
				.get(1);
	}

	public EAttribute getAttributeTypesDTO_IsFinal() {
		return (EAttribute) attributeTypesDTOEClass.getEStructuralFeatures()
				.get(2);
	}

	public EAttribute getAttributeTypesDTO_ProcessProviderURL() {
		return (EAttribute) attributeTypesDTOEClass.getEStructuralFeatures()
				.get(3);
	}

	/**
	 * Slot 5, because processProviderName took slot 4. The layout is 2 isFinal, 3
	 * processProviderURL, 4 processProviderName, 5 isProcessProviderFinal, 6
	 * isProcessConsumerWithDelta. This matches WorkItemTypesDTO shifted down by four, since this
	 * class has two references instead of six.
	 */
	public EAttribute getAttributeTypesDTO_IsProcessProviderFinal() {
		return (EAttribute) attributeTypesDTOEClass.getEStructuralFeatures()
				.get(5);
	}

	public EAttribute getAttributeTypesDTO_IsProcessConsumerWithDelta() {
		return (EAttribute) attributeTypesDTOEClass.getEStructuralFeatures()
				.get(6);
	}

	public EAttribute getAttributeTypesDTO_ProcessProviderName() {
		return (EAttribute) attributeTypesDTOEClass.getEStructuralFeatures()
				.get(4);
	}

	/**
	 * Classifier 9, with id and displayName strings at 0 and 1.
	 */
	public EClass getBasicType() {
		return basicTypeEClass;
	}

	public EAttribute getBasicType_Id() {
		return (EAttribute) basicTypeEClass.getEStructuralFeatures().get(0);
	}

	public EAttribute getBasicType_DisplayName() {
		return (EAttribute) basicTypeEClass.getEStructuralFeatures().get(1);
	}

	/**
	 * Classifier 10 places its literals reference at 3, between attributes. The getters for 0, 1,
	 * 2 and 4 therefore cast to EAttribute, and only the one for 3 casts to EReference.
	 */
	public EClass getEnumerationType() {
		return enumerationTypeEClass;
	}

	public EAttribute getEnumerationType_Id() {
		return (EAttribute) enumerationTypeEClass.getEStructuralFeatures()
				.get(0);
	}

	public EAttribute getEnumerationType_DisplayName() {
		return (EAttribute) enumerationTypeEClass.getEStructuralFeatures()
				.get(1);
	}

	/**
	 * Index 2, storeInDb, is the only feature in the package given a default literal: the string
	 * "false" in initializePackageContents.
	 */
	public EAttribute getEnumerationType_StoreInDb() {
		return (EAttribute) enumerationTypeEClass.getEStructuralFeatures()
				.get(2);
	}

	public EReference getEnumerationType_Literals() {
		return (EReference) enumerationTypeEClass.getEStructuralFeatures()
				.get(3);
	}

	public EAttribute getEnumerationType_ExternalValue() {
		return (EAttribute) enumerationTypeEClass.getEStructuralFeatures()
				.get(4);
	}

	/**
	 * Classifier 11, with eight attributes. Indices 0 to 4 are strings, and 5 to 7 (defaultValue,
	 * unassigned, archived) are booleans.
	 */
	public EClass getLiteral() {
		return literalEClass;
	}

	public EAttribute getLiteral_Id() {
		return (EAttribute) literalEClass.getEStructuralFeatures().get(0);
	}

	public EAttribute getLiteral_Name() {
		return (EAttribute) literalEClass.getEStructuralFeatures().get(1);
	}

	public EAttribute getLiteral_ExternalValue() {
		return (EAttribute) literalEClass.getEStructuralFeatures().get(2);
	}

	public EAttribute getLiteral_Icon() {
		return (EAttribute) literalEClass.getEStructuralFeatures().get(3);
	}

	public EAttribute getLiteral_IconUrl() {
		return (EAttribute) literalEClass.getEStructuralFeatures().get(4);
	}

	public EAttribute getLiteral_DefaultValue() {
		return (EAttribute) literalEClass.getEStructuralFeatures().get(5);
	}

	public EAttribute getLiteral_Unassigned() {
		return (EAttribute) literalEClass.getEStructuralFeatures().get(6);
	}

	public EAttribute getLiteral_Archived() {
		return (EAttribute) literalEClass.getEStructuralFeatures().get(7);
	}

	/**
	 * Classifier 12, with four list references at 0 to 3 and five attributes at 4 to 8.
	 */
	public EClass getPresentationsDTO() {
		return presentationsDTOEClass;
	}

	public EReference getPresentationsDTO_PresentationMappings() {
		return (EReference) presentationsDTOEClass.getEStructuralFeatures()
				.get(0);
	}

	/**
	 * editor, tab and section have singular names, but each is declared with upper bound -1, so
	 * each holds a list.
	 */
	public EReference getPresentationsDTO_Editor() {
		return (EReference) presentationsDTOEClass.getEStructuralFeatures()
				.get(1);
	}

	public EReference getPresentationsDTO_Tab() {
		return (EReference) presentationsDTOEClass.getEStructuralFeatures()
				.get(2);
	}

	public EReference getPresentationsDTO_Section() {
		return (EReference) presentationsDTOEClass.getEStructuralFeatures()
				.get(3);
	}

	public EAttribute getPresentationsDTO_IsFinal() {
		return (EAttribute) presentationsDTOEClass.getEStructuralFeatures()
				.get(4);
	}

	public EAttribute getPresentationsDTO_ProcessProviderURL() {
		return (EAttribute) presentationsDTOEClass.getEStructuralFeatures()
				.get(5);
	}

	/**
	 * Slot 7, because processProviderName took slot 6. The layout is 4 isFinal, 5
	 * processProviderURL, 6 processProviderName, 7 isProcessProviderFinal, 8
	 * isProcessConsumerWithDelta.
	 */
	public EAttribute getPresentationsDTO_IsProcessProviderFinal() {
		return (EAttribute) presentationsDTOEClass.getEStructuralFeatures()
				.get(7);
	}

	public EAttribute getPresentationsDTO_IsProcessConsumerWithDelta() {
		return (EAttribute) presentationsDTOEClass.getEStructuralFeatures()
				.get(8);
	}

	public EAttribute getPresentationsDTO_ProcessProviderName() {
		return (EAttribute) presentationsDTOEClass.getEStructuralFeatures()
				.get(6);
	}

	/**
	 * Classifier 13, with kind and widget strings at 0 and 1 and a needsAttribute boolean at 2.
	 */
	public EClass getPresentationMapping() {
		return presentationMappingEClass;
	}

	public EAttribute getPresentationMapping_Kind() {
		return (EAttribute) presentationMappingEClass.getEStructuralFeatures()
				.get(0);
	}

	public EAttribute getPresentationMapping_Widget() {
		return (EAttribute) presentationMappingEClass.getEStructuralFeatures()
				.get(1);
	}

	public EAttribute getPresentationMapping_NeedsAttribute() {
		return (EAttribute) presentationMappingEClass.getEStructuralFeatures()
				.get(2);
	}

	/**
	 * Classifier 14, with an id string at 0 and, at 1, a list whose elements are TabReference
	 * objects rather than Tab objects.
	 */
	public EClass getEditor() {
		return editorEClass;
	}

	public EAttribute getEditor_Id() {
		return (EAttribute) editorEClass.getEStructuralFeatures().get(0);
	}

	public EReference getEditor_ChildTabs() {
		return (EReference) editorEClass.getEStructuralFeatures().get(1);
	}

	/**
	 * Classifier 15, with id and layout strings and, at 2, a list of SectionReference, not
	 * Section.
	 */
	public EClass getTab() {
		return tabEClass;
	}

	public EAttribute getTab_Id() {
		return (EAttribute) tabEClass.getEStructuralFeatures().get(0);
	}

	public EAttribute getTab_Layout() {
		return (EAttribute) tabEClass.getEStructuralFeatures().get(1);
	}

	public EReference getTab_ChildSections() {
		return (EReference) tabEClass.getEStructuralFeatures().get(2);
	}

	/**
	 * Classifier 16. tabId is a plain string attribute, not an EReference to Tab. The properties
	 * feature at 2 is a list of PresentationProperty.
	 */
	public EClass getTabReference() {
		return tabReferenceEClass;
	}

	public EAttribute getTabReference_TabId() {
		return (EAttribute) tabReferenceEClass.getEStructuralFeatures().get(0);
	}

	public EAttribute getTabReference_Title() {
		return (EAttribute) tabReferenceEClass.getEStructuralFeatures().get(1);
	}

	public EReference getTabReference_Properties() {
		return (EReference) tabReferenceEClass.getEStructuralFeatures().get(2);
	}

	/**
	 * Classifier 17, with an id string at 0 and a list of Presentation at 1.
	 */
	public EClass getSection() {
		return sectionEClass;
	}

	public EAttribute getSection_Id() {
		return (EAttribute) sectionEClass.getEStructuralFeatures().get(0);
	}

	public EReference getSection_Presentations() {
		return (EReference) sectionEClass.getEStructuralFeatures().get(1);
	}

	/**
	 * Classifier 18, with sectionId, title and slot strings at 0 to 2 and a properties list at 3.
	 * Like TabReference, it names its target by a string rather than by a model reference.
	 */
	public EClass getSectionReference() {
		return sectionReferenceEClass;
	}

	public EAttribute getSectionReference_SectionId() {
		return (EAttribute) sectionReferenceEClass.getEStructuralFeatures()
				.get(0);
	}

	public EAttribute getSectionReference_Title() {
		return (EAttribute) sectionReferenceEClass.getEStructuralFeatures()
				.get(1);
	}

	public EAttribute getSectionReference_Slot() {
		return (EAttribute) sectionReferenceEClass.getEStructuralFeatures()
				.get(2);
	}

	public EReference getSectionReference_Properties() {
		return (EReference) sectionReferenceEClass.getEStructuralFeatures()
				.get(3);
	}

	/**
	 * Classifier 19, with six strings at 0 to 5 and a properties list at 6, so only the last of
	 * its getters casts to EReference.
	 */
	public EClass getPresentation() {
		return presentationEClass;
	}

	public EAttribute getPresentation_Id() {
		return (EAttribute) presentationEClass.getEStructuralFeatures().get(0);
	}

	public EAttribute getPresentation_AttributeId() {
		return (EAttribute) presentationEClass.getEStructuralFeatures().get(1);
	}

	public EAttribute getPresentation_AttributeLabel() {
		return (EAttribute) presentationEClass.getEStructuralFeatures().get(2);
	}

	public EAttribute getPresentation_Kind() {
		return (EAttribute) presentationEClass.getEStructuralFeatures().get(3);
	}

	public EAttribute getPresentation_Label() {
		return (EAttribute) presentationEClass.getEStructuralFeatures().get(4);
	}

	public EAttribute getPresentation_Description() {
		return (EAttribute) presentationEClass.getEStructuralFeatures().get(5);
	}

	public EReference getPresentation_Properties() {
		return (EReference) presentationEClass.getEStructuralFeatures().get(6);
	}

	/**
	 * Classifier 20, a key and value string pair. It is the element type of the properties lists
	 * in TabReference, SectionReference and Presentation.
	 */
	public EClass getPresentationProperty() {
		return presentationPropertyEClass;
	}

	public EAttribute getPresentationProperty_Key() {
		return (EAttribute) presentationPropertyEClass.getEStructuralFeatures()
				.get(0);
	}

	public EAttribute getPresentationProperty_Value() {
		return (EAttribute) presentationPropertyEClass.getEStructuralFeatures()
				.get(1);
	}

	/**
	 * Classifier 21, with six optional string attributes, id through group, at 0 to 5.
	 */
	public EClass getResolution() {
		return resolutionEClass;
	}

	public EAttribute getResolution_Id() {
		return (EAttribute) resolutionEClass.getEStructuralFeatures().get(0);
	}

	public EAttribute getResolution_Name() {
		return (EAttribute) resolutionEClass.getEStructuralFeatures().get(1);
	}

	public EAttribute getResolution_Icon() {
		return (EAttribute) resolutionEClass.getEStructuralFeatures().get(2);
	}

	public EAttribute getResolution_IconUrl() {
		return (EAttribute) resolutionEClass.getEStructuralFeatures().get(3);
	}

	public EAttribute getResolution_Description() {
		return (EAttribute) resolutionEClass.getEStructuralFeatures().get(4);
	}

	public EAttribute getResolution_Group() {
		return (EAttribute) resolutionEClass.getEStructuralFeatures().get(5);
	}

	/**
	 * Classifier 22, with id and group strings. The resolutions list in Action holds these
	 * objects, not full Resolution objects.
	 */
	public EClass getResolutionReference() {
		return resolutionReferenceEClass;
	}

	public EAttribute getResolutionReference_Id() {
		return (EAttribute) resolutionReferenceEClass.getEStructuralFeatures()
				.get(0);
	}

	public EAttribute getResolutionReference_Group() {
		return (EAttribute) resolutionReferenceEClass.getEStructuralFeatures()
				.get(1);
	}

	/**
	 * Classifier 23 places its resolutions reference at 4, between attributes, with iconUrl at 5
	 * and description at 6 created after it.
	 */
	public EClass getAction() {
		return actionEClass;
	}

	public EAttribute getAction_Id() {
		return (EAttribute) actionEClass.getEStructuralFeatures().get(0);
	}

	public EAttribute getAction_Name() {
		return (EAttribute) actionEClass.getEStructuralFeatures().get(1);
	}

	public EAttribute getAction_Icon() {
		return (EAttribute) actionEClass.getEStructuralFeatures().get(2);
	}

	public EAttribute getAction_State() {
		return (EAttribute) actionEClass.getEStructuralFeatures().get(3);
	}

	public EReference getAction_Resolutions() {
		return (EReference) actionEClass.getEStructuralFeatures().get(4);
	}

	public EAttribute getAction_IconUrl() {
		return (EAttribute) actionEClass.getEStructuralFeatures().get(5);
	}

	public EAttribute getAction_Description() {
		return (EAttribute) actionEClass.getEStructuralFeatures().get(6);
	}

	/**
	 * Classifier 24, with eight attributes. actionIds at 4 is a list of strings, showResolution at
	 * 6 is boolean, and the rest are single strings.
	 */
	public EClass getState() {
		return stateEClass;
	}

	public EAttribute getState_Id() {
		return (EAttribute) stateEClass.getEStructuralFeatures().get(0);
	}

	public EAttribute getState_Name() {
		return (EAttribute) stateEClass.getEStructuralFeatures().get(1);
	}

	public EAttribute getState_Icon() {
		return (EAttribute) stateEClass.getEStructuralFeatures().get(2);
	}

	public EAttribute getState_Group() {
		return (EAttribute) stateEClass.getEStructuralFeatures().get(3);
	}

	public EAttribute getState_ActionIds() {
		return (EAttribute) stateEClass.getEStructuralFeatures().get(4);
	}

	public EAttribute getState_IconUrl() {
		return (EAttribute) stateEClass.getEStructuralFeatures().get(5);
	}

	public EAttribute getState_ShowResolution() {
		return (EAttribute) stateEClass.getEStructuralFeatures().get(6);
	}

	public EAttribute getState_Description() {
		return (EAttribute) stateEClass.getEStructuralFeatures().get(7);
	}

	/**
	 * Classifier 25, with attributes at 0 to 4, references at 5 to 7 (resolutions, actions,
	 * states), then the description attribute at 8.
	 */
	public EClass getWorkflow() {
		return workflowEClass;
	}

	public EAttribute getWorkflow_Name() {
		return (EAttribute) workflowEClass.getEStructuralFeatures().get(0);
	}

	public EAttribute getWorkflow_ReopenActionId() {
		return (EAttribute) workflowEClass.getEStructuralFeatures().get(1);
	}

	public EAttribute getWorkflow_ResolveActionId() {
		return (EAttribute) workflowEClass.getEStructuralFeatures().get(2);
	}

	public EAttribute getWorkflow_StartActionId() {
		return (EAttribute) workflowEClass.getEStructuralFeatures().get(3);
	}

	public EReference getWorkflow_Resolutions() {
		return (EReference) workflowEClass.getEStructuralFeatures().get(5);
	}

	public EReference getWorkflow_Actions() {
		return (EReference) workflowEClass.getEStructuralFeatures().get(6);
	}

	public EReference getWorkflow_States() {
		return (EReference) workflowEClass.getEStructuralFeatures().get(7);
	}

	public EAttribute getWorkflow_Description() {
		return (EAttribute) workflowEClass.getEStructuralFeatures().get(8);
	}

	/**
	 * Slot 4 sits between startActionId at 3 and the resolutions reference at 5. The getter is
	 * listed last, but its index follows createPackageContents, where slot 4 is an attribute.
	 */
	public EAttribute getWorkflow_DuplicateResolutionId() {
		return (EAttribute) workflowEClass.getEStructuralFeatures().get(4);
	}

	/**
	 * Classifier 26, with an id string at 0 and a list of Workflow at 1.
	 */
	public EClass getWorkflowDefinition() {
		return workflowDefinitionEClass;
	}

	public EAttribute getWorkflowDefinition_Id() {
		return (EAttribute) workflowDefinitionEClass.getEStructuralFeatures()
				.get(0);
	}

	public EReference getWorkflowDefinition_Workflows() {
		return (EReference) workflowDefinitionEClass.getEStructuralFeatures()
				.get(1);
	}

	/**
	 * Classifier 27, with category, id, name and icon strings at 0 to 3.
	 */
	public EClass getStateGroupDefinition() {
		return stateGroupDefinitionEClass;
	}

	public EAttribute getStateGroupDefinition_Category() {
		return (EAttribute) stateGroupDefinitionEClass.getEStructuralFeatures()
				.get(0);
	}

	public EAttribute getStateGroupDefinition_Id() {
		return (EAttribute) stateGroupDefinitionEClass.getEStructuralFeatures()
				.get(1);
	}

	public EAttribute getStateGroupDefinition_Name() {
		return (EAttribute) stateGroupDefinitionEClass.getEStructuralFeatures()
				.get(2);
	}

	public EAttribute getStateGroupDefinition_Icon() {
		return (EAttribute) stateGroupDefinitionEClass.getEStructuralFeatures()
				.get(3);
	}

	/**
	 * Classifier 28, with two list references followed by four attributes. Like
	 * OSLCConfigurations, it has no isProcessConsumerWithDelta feature, unlike the three other DTO
	 * classes with provider fields.
	 */
	public EClass getWorkflowsDTO() {
		return workflowsDTOEClass;
	}

	public EReference getWorkflowsDTO_WorkflowDefinitions() {
		return (EReference) workflowsDTOEClass.getEStructuralFeatures().get(0);
	}

	public EReference getWorkflowsDTO_StateGroupDefinitions() {
		return (EReference) workflowsDTOEClass.getEStructuralFeatures().get(1);
	}

	public EAttribute getWorkflowsDTO_IsFinal() {
		return (EAttribute) workflowsDTOEClass.getEStructuralFeatures().get(2);
	}

	public EAttribute getWorkflowsDTO_ProcessProviderURL() {
		return (EAttribute) workflowsDTOEClass.getEStructuralFeatures().get(3);
	}

	/**
	 * Slot 5, because slot 4 is processProviderName. This is the same relative layout as
	 * AttributeTypesDTO, minus its final flag.
	 */
	public EAttribute getWorkflowsDTO_IsProcessProviderFinal() {
		return (EAttribute) workflowsDTOEClass.getEStructuralFeatures().get(5);
	}

	public EAttribute getWorkflowsDTO_ProcessProviderName() {
		return (EAttribute) workflowsDTOEClass.getEStructuralFeatures().get(4);
	}

	/**
	 * Classifier 29. Its references at 0 and 1 are declared with upper bound 1, so each holds at
	 * most one object. These are the only single-valued references in the package; every other
	 * reference is a list.
	 */
	public EClass getOSLCConfigurations() {
		return oslcConfigurationsEClass;
	}

	public EReference getOSLCConfigurations_TypeBindings() {
		return (EReference) oslcConfigurationsEClass.getEStructuralFeatures()
				.get(0);
	}

	public EReference getOSLCConfigurations_StateGroups() {
		return (EReference) oslcConfigurationsEClass.getEStructuralFeatures()
				.get(1);
	}

	public EAttribute getOSLCConfigurations_IsFinal() {
		return (EAttribute) oslcConfigurationsEClass.getEStructuralFeatures()
				.get(2);
	}

	public EAttribute getOSLCConfigurations_ProcessProviderURL() {
		return (EAttribute) oslcConfigurationsEClass.getEStructuralFeatures()
				.get(3);
	}

	/**
	 * Slot 5, with processProviderName at 4, the same layout as WorkflowsDTO.
	 */
	public EAttribute getOSLCConfigurations_IsProcessProviderFinal() {
		return (EAttribute) oslcConfigurationsEClass.getEStructuralFeatures()
				.get(5);
	}

	public EAttribute getOSLCConfigurations_ProcessProviderName() {
		return (EAttribute) oslcConfigurationsEClass.getEStructuralFeatures()
				.get(4);
	}

	/**
	 * Classifier 30, whose single feature is a list reference named typeBinding to
	 * OSLCTypeBinding.
	 */
	public EClass getOSLCTypes() {
		return oslcTypesEClass;
	}

	public EReference getOSLCTypes_TypeBinding() {
		return (EReference) oslcTypesEClass.getEStructuralFeatures().get(0);
	}

	/**
	 * Classifier 31, with oslcTypeId and workItemTypeId strings at 0 and 1.
	 */
	public EClass getOSLCTypeBinding() {
		return oslcTypeBindingEClass;
	}

	public EAttribute getOSLCTypeBinding_OslcTypeId() {
		return (EAttribute) oslcTypeBindingEClass.getEStructuralFeatures()
				.get(0);
	}

	public EAttribute getOSLCTypeBinding_WorkItemTypeId() {
		return (EAttribute) oslcTypeBindingEClass.getEStructuralFeatures()
				.get(1);
	}

	/**
	 * Classifier 32, whose single feature is a list reference named stateGroup whose elements are
	 * OSLCStsteGroup objects.
	 */
	public EClass getOSLCStateGroups() {
		return oslcStateGroupsEClass;
	}

	public EReference getOSLCStateGroups_StateGroup() {
		return (EReference) oslcStateGroupsEClass.getEStructuralFeatures()
				.get(0);
	}

	/**
	 * Classifier 33, with state, resolution and id strings. id comes last, at 2, so its getter
	 * uses get(2).
	 */
	public EClass getOSLCStsteGroup() {
		return oslcStsteGroupEClass;
	}

	public EAttribute getOSLCStsteGroup_State() {
		return (EAttribute) oslcStsteGroupEClass.getEStructuralFeatures()
				.get(0);
	}

	public EAttribute getOSLCStsteGroup_Resolution() {
		return (EAttribute) oslcStsteGroupEClass.getEStructuralFeatures()
				.get(1);
	}

	public EAttribute getOSLCStsteGroup_Id() {
		return (EAttribute) oslcStsteGroupEClass.getEStructuralFeatures()
				.get(2);
	}

	/**
	 * Classifier 34, with id and target strings. The editorBindings list of WorkItemType holds
	 * these objects.
	 */
	public EClass getEditorBinding() {
		return editorBindingEClass;
	}

	public EAttribute getEditorBinding_Id() {
		return (EAttribute) editorBindingEClass.getEStructuralFeatures().get(0);
	}

	public EAttribute getEditorBinding_Target() {
		return (EAttribute) editorBindingEClass.getEStructuralFeatures()
				.get(1);
	}

	/**
	 * Classifier 35, the last. It has eight attributes: requiresConfiguration at 4 is boolean,
	 * attributeTypes and attributes at 5 and 6 are string lists, and the others are single
	 * strings.
	 */
	public EClass getProviderDescriptionDTO() {
		return providerDescriptionDTOEClass;
	}

	public EAttribute getProviderDescriptionDTO_Id() {
		return (EAttribute) providerDescriptionDTOEClass
				.getEStructuralFeatures().get(0);
	}

	public EAttribute getProviderDescriptionDTO_Name() {
		return (EAttribute) providerDescriptionDTOEClass
				.getEStructuralFeatures().get(1);
	}

	public EAttribute getProviderDescriptionDTO_ElementName() {
		return (EAttribute) providerDescriptionDTOEClass
				.getEStructuralFeatures().get(2);
	}

	public EAttribute getProviderDescriptionDTO_Icon() {
		return (EAttribute) providerDescriptionDTOEClass
				.getEStructuralFeatures().get(3);
	}

	public EAttribute getProviderDescriptionDTO_RequiresConfiguration() {
		return (EAttribute) providerDescriptionDTOEClass
				.getEStructuralFeatures().get(4);
	}

	public EAttribute getProviderDescriptionDTO_AttributeTypes() {
		return (EAttribute) providerDescriptionDTOEClass
				.getEStructuralFeatures().get(5);
	}

	public EAttribute getProviderDescriptionDTO_Attributes() {
		return (EAttribute) providerDescriptionDTOEClass
				.getEStructuralFeatures().get(6);
	}

	public EAttribute getProviderDescriptionDTO_ScriptClass() {
		return (EAttribute) providerDescriptionDTOEClass
				.getEStructuralFeatures().get(7);
	}

	/**
	 * Returns the package's factory cast to DtoFactory. The cast holds for the factory the
	 * constructor supplied, DtoFactory.eINSTANCE.
	 */
	public DtoFactory getDtoFactory() {
		return (DtoFactory) getEFactoryInstance();
	}

	/**
	 * Guard for createPackageContents. Without it, a second call would replace each EClass field
	 * with a fresh class object and add those duplicates to the package's classifiers.
	 */
	private boolean isCreated = false;

	/**
	 * Allocates the 36 EClasses with classifier IDs 0 to 35, and each class's features with
	 * feature IDs counting from 0. Only the kind of each feature, attribute or reference, is fixed
	 * here; names, types, bounds and flags come from initializePackageContents.
	 */
	public void createPackageContents() {
		if (isCreated)
			return;
		isCreated = true;

		// Each created feature is appended to its class, so the ID passed must equal its list
		// position for the getters to work. For example, createEReference(workItemTypeEClass, 7)
		// is the eighth call on this class, so get(7) in getWorkItemType_EditorBindings finds it.
		workItemTypeEClass = createEClass(0);
		createEAttribute(workItemTypeEClass, 0);
		createEAttribute(workItemTypeEClass, 1);
		createEAttribute(workItemTypeEClass, 2);
		createEAttribute(workItemTypeEClass, 3);
		createEAttribute(workItemTypeEClass, 4);
		createEAttribute(workItemTypeEClass, 5);
		createEAttribute(workItemTypeEClass, 6);
		// The only reference slot for this class. Creating it with createEAttribute instead would
		// make the EReference cast in its getter fail.
		createEReference(workItemTypeEClass, 7);
		createEAttribute(workItemTypeEClass, 8);

		workItemAttributeEClass = createEClass(1);
		createEAttribute(workItemAttributeEClass, 0);
		createEAttribute(workItemAttributeEClass, 1);
		createEAttribute(workItemAttributeEClass, 2);
		createEAttribute(workItemAttributeEClass, 3);
		createEAttribute(workItemAttributeEClass, 4);
		createEAttribute(workItemAttributeEClass, 5);

		attributeDefinitionEClass = createEClass(2);
		createEAttribute(attributeDefinitionEClass, 0);
		createEAttribute(attributeDefinitionEClass, 1);
		createEAttribute(attributeDefinitionEClass, 2);
		createEAttribute(attributeDefinitionEClass, 3);
		createEAttribute(attributeDefinitionEClass, 4);
		createEAttribute(attributeDefinitionEClass, 5);
		createEAttribute(attributeDefinitionEClass, 6);
		createEAttribute(attributeDefinitionEClass, 7);
		createEAttribute(attributeDefinitionEClass, 8);

		// Six references come first, then attributes 6 to 11. Slot 8 becomes processProviderName
		// only because initializePackageContents names it through the getter that reads index 8.
		workItemTypesDTOEClass = createEClass(3);
		createEReference(workItemTypesDTOEClass, 0);
		createEReference(workItemTypesDTOEClass, 1);
		createEReference(workItemTypesDTOEClass, 2);
		createEReference(workItemTypesDTOEClass, 3);
		createEReference(workItemTypesDTOEClass, 4);
		createEReference(workItemTypesDTOEClass, 5);
		createEAttribute(workItemTypesDTOEClass, 6);
		createEAttribute(workItemTypesDTOEClass, 7);
		createEAttribute(workItemTypesDTOEClass, 8);
		createEAttribute(workItemTypesDTOEClass, 9);
		createEAttribute(workItemTypesDTOEClass, 10);
		createEAttribute(workItemTypesDTOEClass, 11);

		// A category attribute at 0 and one reference at 1. The kinds must stay in this order for
		// the casts in the two getters.
		customAttributesEClass = createEClass(4);
		createEAttribute(customAttributesEClass, 0);
		createEReference(customAttributesEClass, 1);

		presentationBindingTargetEClass = createEClass(5);
		createEAttribute(presentationBindingTargetEClass, 0);
		createEAttribute(presentationBindingTargetEClass, 1);
		createEAttribute(presentationBindingTargetEClass, 2);
		createEAttribute(presentationBindingTargetEClass, 3);

		// One reference only; the class has no attributes.
		processAttachmentsDTOEClass = createEClass(6);
		createEReference(processAttachmentsDTOEClass, 0);

		processAttachmentEClass = createEClass(7);
		createEAttribute(processAttachmentEClass, 0);
		createEAttribute(processAttachmentEClass, 1);
		createEAttribute(processAttachmentEClass, 2);

		// Two references, then five attributes. The index pattern for the provider fields
		// continues in the getters above.
		attributeTypesDTOEClass = createEClass(8);
		createEReference(attributeTypesDTOEClass, 0);
		createEReference(attributeTypesDTOEClass, 1);
		createEAttribute(attributeTypesDTOEClass, 2);
		createEAttribute(attributeTypesDTOEClass, 3);
		createEAttribute(attributeTypesDTOEClass, 4);
		createEAttribute(attributeTypesDTOEClass, 5);
		createEAttribute(attributeTypesDTOEClass, 6);

		basicTypeEClass = createEClass(9);
		createEAttribute(basicTypeEClass, 0);
		createEAttribute(basicTypeEClass, 1);

		enumerationTypeEClass = createEClass(10);
		createEAttribute(enumerationTypeEClass, 0);
		createEAttribute(enumerationTypeEClass, 1);
		createEAttribute(enumerationTypeEClass, 2);
		// literals is created at 3 as a reference, with externalValue created after it as
		// attribute 4.
		createEReference(enumerationTypeEClass, 3);
		createEAttribute(enumerationTypeEClass, 4);

		literalEClass = createEClass(11);
		createEAttribute(literalEClass, 0);
		createEAttribute(literalEClass, 1);
		createEAttribute(literalEClass, 2);
		createEAttribute(literalEClass, 3);
		createEAttribute(literalEClass, 4);
		createEAttribute(literalEClass, 5);
		createEAttribute(literalEClass, 6);
		createEAttribute(literalEClass, 7);

		// Four references, then five attributes, matching the 0 to 3 and 4 to 8 indices used by
		// the PresentationsDTO getters.
		presentationsDTOEClass = createEClass(12);
		createEReference(presentationsDTOEClass, 0);
		createEReference(presentationsDTOEClass, 1);
		createEReference(presentationsDTOEClass, 2);
		createEReference(presentationsDTOEClass, 3);
		createEAttribute(presentationsDTOEClass, 4);
		createEAttribute(presentationsDTOEClass, 5);
		createEAttribute(presentationsDTOEClass, 6);
		createEAttribute(presentationsDTOEClass, 7);
		createEAttribute(presentationsDTOEClass, 8);

		presentationMappingEClass = createEClass(13);
		createEAttribute(presentationMappingEClass, 0);
		createEAttribute(presentationMappingEClass, 1);
		createEAttribute(presentationMappingEClass, 2);

		editorEClass = createEClass(14);
		createEAttribute(editorEClass, 0);
		createEReference(editorEClass, 1);

		tabEClass = createEClass(15);
		createEAttribute(tabEClass, 0);
		createEAttribute(tabEClass, 1);
		createEReference(tabEClass, 2);

		// The properties reference is the last slot, 2, after tabId and title.
		tabReferenceEClass = createEClass(16);
		createEAttribute(tabReferenceEClass, 0);
		createEAttribute(tabReferenceEClass, 1);
		createEReference(tabReferenceEClass, 2);

		sectionEClass = createEClass(17);
		createEAttribute(sectionEClass, 0);
		createEReference(sectionEClass, 1);

		// Three attributes, then the properties reference at 3.
		sectionReferenceEClass = createEClass(18);
		createEAttribute(sectionReferenceEClass, 0);
		createEAttribute(sectionReferenceEClass, 1);
		createEAttribute(sectionReferenceEClass, 2);
		createEReference(sectionReferenceEClass, 3);

		// Six attributes, then the properties reference at 6, the last slot.
		presentationEClass = createEClass(19);
		createEAttribute(presentationEClass, 0);
		createEAttribute(presentationEClass, 1);
		createEAttribute(presentationEClass, 2);
		createEAttribute(presentationEClass, 3);
		createEAttribute(presentationEClass, 4);
		createEAttribute(presentationEClass, 5);
		createEReference(presentationEClass, 6);

		presentationPropertyEClass = createEClass(20);
		createEAttribute(presentationPropertyEClass, 0);
		createEAttribute(presentationPropertyEClass, 1);

		resolutionEClass = createEClass(21);
		createEAttribute(resolutionEClass, 0);
		createEAttribute(resolutionEClass, 1);
		createEAttribute(resolutionEClass, 2);
		createEAttribute(resolutionEClass, 3);
		createEAttribute(resolutionEClass, 4);
		createEAttribute(resolutionEClass, 5);

		resolutionReferenceEClass = createEClass(22);
		createEAttribute(resolutionReferenceEClass, 0);
		createEAttribute(resolutionReferenceEClass, 1);

		actionEClass = createEClass(23);
		createEAttribute(actionEClass, 0);
		createEAttribute(actionEClass, 1);
		createEAttribute(actionEClass, 2);
		createEAttribute(actionEClass, 3);
		// The resolutions reference at 4 is followed by the iconUrl and description attributes at
		// 5 and 6.
		createEReference(actionEClass, 4);
		createEAttribute(actionEClass, 5);
		createEAttribute(actionEClass, 6);

		stateEClass = createEClass(24);
		createEAttribute(stateEClass, 0);
		createEAttribute(stateEClass, 1);
		createEAttribute(stateEClass, 2);
		createEAttribute(stateEClass, 3);
		createEAttribute(stateEClass, 4);
		createEAttribute(stateEClass, 5);
		createEAttribute(stateEClass, 6);
		createEAttribute(stateEClass, 7);

		workflowEClass = createEClass(25);
		createEAttribute(workflowEClass, 0);
		createEAttribute(workflowEClass, 1);
		createEAttribute(workflowEClass, 2);
		createEAttribute(workflowEClass, 3);
		createEAttribute(workflowEClass, 4);
		// Three references at 5 to 7 come after five attributes; slot 8 is an attribute again, for
		// description.
		createEReference(workflowEClass, 5);
		createEReference(workflowEClass, 6);
		createEReference(workflowEClass, 7);
		createEAttribute(workflowEClass, 8);

		workflowDefinitionEClass = createEClass(26);
		createEAttribute(workflowDefinitionEClass, 0);
		createEReference(workflowDefinitionEClass, 1);

		stateGroupDefinitionEClass = createEClass(27);
		createEAttribute(stateGroupDefinitionEClass, 0);
		createEAttribute(stateGroupDefinitionEClass, 1);
		createEAttribute(stateGroupDefinitionEClass, 2);
		createEAttribute(stateGroupDefinitionEClass, 3);

		workflowsDTOEClass = createEClass(28);
		createEReference(workflowsDTOEClass, 0);
		createEReference(workflowsDTOEClass, 1);
		createEAttribute(workflowsDTOEClass, 2);
		createEAttribute(workflowsDTOEClass, 3);
		createEAttribute(workflowsDTOEClass, 4);
		createEAttribute(workflowsDTOEClass, 5);

		// Two references, then four attributes. Both references are later given upper bound 1.
		oslcConfigurationsEClass = createEClass(29);
		createEReference(oslcConfigurationsEClass, 0);
		createEReference(oslcConfigurationsEClass, 1);
		createEAttribute(oslcConfigurationsEClass, 2);
		createEAttribute(oslcConfigurationsEClass, 3);
		createEAttribute(oslcConfigurationsEClass, 4);
		createEAttribute(oslcConfigurationsEClass, 5);

		oslcTypesEClass = createEClass(30);
		createEReference(oslcTypesEClass, 0);

		oslcTypeBindingEClass = createEClass(31);
		createEAttribute(oslcTypeBindingEClass, 0);
		createEAttribute(oslcTypeBindingEClass, 1);

		oslcStateGroupsEClass = createEClass(32);
		createEReference(oslcStateGroupsEClass, 0);

		// Three attributes at 0 to 2 for this class, used as state, resolution and id by its
		// getters.
		oslcStsteGroupEClass = createEClass(33);
		createEAttribute(oslcStsteGroupEClass, 0);
		createEAttribute(oslcStsteGroupEClass, 1);
		createEAttribute(oslcStsteGroupEClass, 2);

		editorBindingEClass = createEClass(34);
		createEAttribute(editorBindingEClass, 0);
		createEAttribute(editorBindingEClass, 1);

		// Last classifier, ID 35. Adding a new class would use ID 36 here and need a matching
		// field and getters.
		providerDescriptionDTOEClass = createEClass(35);
		createEAttribute(providerDescriptionDTOEClass, 0);
		createEAttribute(providerDescriptionDTOEClass, 1);
		createEAttribute(providerDescriptionDTOEClass, 2);
		createEAttribute(providerDescriptionDTOEClass, 3);
		createEAttribute(providerDescriptionDTOEClass, 4);
		createEAttribute(providerDescriptionDTOEClass, 5);
		createEAttribute(providerDescriptionDTOEClass, 6);
		createEAttribute(providerDescriptionDTOEClass, 7);
	}

	/**
	 * Guard for initializePackageContents. A second run would reapply every name, type and flag to
	 * the same objects, and would call addAnnotation again on each annotated element.
	 */
	private boolean isInitialized = false;

	/**
	 * Names each class and feature and sets its Java interface, type, bounds and flags, reaching
	 * each feature through its getter, then creates the package resource and adds annotations.
	 * Attribute calls pass, in order: feature, type, name, default literal, lower bound, upper
	 * bound and owning interface. They then pass the flags transient, volatile, changeable,
	 * unsettable, ID, unique, derived and ordered.
	 */
	public void initializePackageContents() {
		if (isInitialized)
			return;
		isInitialized = true;

		// The namespace URI set here is the same string init uses for registry lookups and
		// createResource uses below, so the three must change together.
		setName("dto");
		setNsPrefix("wie-DTO");
		setNsURI("com.ibm.team.workitem.process.dto");

		// initEClass binds the EClass to the WorkItemType Java interface and names it. The two
		// false flags mark it as neither abstract nor interface-only.
		initEClass(workItemTypeEClass, WorkItemType.class, "WorkItemType",
				false, false, true);
		// The flags read as not transient, not volatile, changeable, unsettable, not an ID,
		// unique, not derived and ordered. Bounds 0 and 1 make this an optional single string with
		// no default. All attributes of this class use the same flags.
		initEAttribute(getWorkItemType_Category(),
				ecorePackage.getEString(), "category", null, 0, 1,
				WorkItemType.class, false, false, true, true, false, true,
				false, true);
		initEAttribute(getWorkItemType_Name(), ecorePackage.getEString(),
				"name", null, 0, 1, WorkItemType.class, false, false, true,
				true, false, true, false, true);
		initEAttribute(getWorkItemType_Id(), ecorePackage.getEString(), "id",
				null, 0, 1, WorkItemType.class, false, false, true, true, false,
				true, false, true);
		initEAttribute(getWorkItemType_Icon(),
				ecorePackage.getEString(), "icon", null, 0, 1,
				WorkItemType.class, false, false, true, true, false, true,
				false, true);
		initEAttribute(getWorkItemType_IconUrl(), ecorePackage.getEString(),
				"iconUrl", null, 0, 1, WorkItemType.class, false, false, true,
				true, false, true, false, true);
		initEAttribute(getWorkItemType_Dimmedicon(),
				ecorePackage.getEString(), "dimmedicon", null, 0, 1,
				WorkItemType.class, false, false, true, true, false, true,
				false, true);
		initEAttribute(getWorkItemType_WorkflowId(), ecorePackage.getEString(),
				"workflowId", null, 0, 1, WorkItemType.class, false, false,
				true, true, false, true, false, true);
		// Reference calls take an opposite-end argument, here null, so there is no opposite end.
		// After the owning interface the flags are not transient, not volatile, changeable, not
		// containment, resolves proxies, unsettable, unique, not derived and ordered. Bounds 0 and
		// -1 make this an unbounded list of EditorBinding.
		initEReference(getWorkItemType_EditorBindings(), this
				.getEditorBinding(), null, "editorBindings", null, 0, -1,
				WorkItemType.class, false, false, true, false, true, true, true,
				false, true);
		// Upper bound -1 turns aliases into a list of strings, matching index 8 in its getter.
		initEAttribute(getWorkItemType_Aliases(), ecorePackage.getEString(),
				"aliases", null, 0, -1, WorkItemType.class, false, false, true,
				true, false, true, false, true);

		// Six attributes follow: five strings and, last, one boolean.
		initEClass(workItemAttributeEClass, WorkItemAttribute.class,
				"WorkItemAttribute", false, false, true);
		initEAttribute(getWorkItemAttribute_Id(), ecorePackage.getEString(),
				"id", null, 0, 1, WorkItemAttribute.class, false, false, true,
				true, false, true, false, true);
		initEAttribute(getWorkItemAttribute_StringIdentifier(), ecorePackage
				.getEString(), "stringIdentifier", null, 0, 1,
				WorkItemAttribute.class, false, false, true, true, false, true,
				false, true);
		initEAttribute(getWorkItemAttribute_Name(), ecorePackage.getEString(),
				"name", null, 0, 1, WorkItemAttribute.class, false, false, true,
				true, false, true, false, true);
		initEAttribute(getWorkItemAttribute_TypeId(), ecorePackage.getEString(),
				"typeId", null, 0, 1, WorkItemAttribute.class, false, false,
				true, true, false, true, false, true);
		initEAttribute(getWorkItemAttribute_TypeName(), ecorePackage
				.getEString(), "typeName", null, 0, 1, WorkItemAttribute.class,
				false, false, true, true, false, true, false, true);
		// An EBoolean with a null default literal, unlike storeInDb further down.
		initEAttribute(getWorkItemAttribute_IsEnumeration(), ecorePackage
				.getEBoolean(), "isEnumeration", null, 0, 1,
				WorkItemAttribute.class, false, false, true, true, false, true,
				false, true);

		// Nine attributes follow. Indices 4 to 8 are declared as lists.
		initEClass(attributeDefinitionEClass, AttributeDefinition.class,
				"AttributeDefinition", false, false, true);
		initEAttribute(getAttributeDefinition_Id(),
				ecorePackage.getEString(), "id", null, 0, 1,
				AttributeDefinition.class, false, false, true, true, false,
				true, false, true);
		initEAttribute(getAttributeDefinition_Name(), ecorePackage.getEString(),
				"name", null, 0, 1, AttributeDefinition.class, false, false,
				true, true, false, true, false, true);
		initEAttribute(getAttributeDefinition_TypeId(), ecorePackage
				.getEString(), "typeId", null, 0, 1, AttributeDefinition.class,
				false, false, true, true, false, true, false, true);
		initEAttribute(getAttributeDefinition_ReadOnly(), ecorePackage
				.getEBoolean(), "readOnly", null, 0, 1,
				AttributeDefinition.class, false, false, true, true, false,
				true, false, true);
		// dependsOn and the four provider and validator features after it all have upper bound -1,
		// so each is an unbounded string list.
		initEAttribute(getAttributeDefinition_DependsOn(), ecorePackage
				.getEString(), "dependsOn", null, 0, -1,
				AttributeDefinition.class, false, false, true, true, false,
				true, false, true);
		initEAttribute(getAttributeDefinition_ValueSetProvider(), ecorePackage
				.getEString(), "valueSetProvider", null, 0, -1,
				AttributeDefinition.class, false, false, true, true, false,
				true, false, true);
		initEAttribute(getAttributeDefinition_ValueProvider(), ecorePackage
				.getEString(), "valueProvider", null, 0, -1,
				AttributeDefinition.class, false, false, true, true, false,
				true, false, true);
		initEAttribute(getAttributeDefinition_DefaultValueProvider(),
				ecorePackage.getEString(), "defaultValueProvider", null, 0, -1,
				AttributeDefinition.class, false, false, true, true, false,
				true, false, true);
		initEAttribute(getAttributeDefinition_Validator(), ecorePackage
				.getEString(), "validator", null, 0, -1,
				AttributeDefinition.class, false, false, true, true, false,
				true, false, true);

		initEClass(workItemTypesDTOEClass, WorkItemTypesDTO.class,
				"WorkItemTypesDTO", false, false, true);
		// The first of six list references in this class. builtInAttributes and archivedAttributes
		// below both target WorkItemAttribute.
		initEReference(getWorkItemTypesDTO_Types(), this.getWorkItemType(),
				null, "types", null, 0, -1, WorkItemTypesDTO.class, false,
				false, true, false, true, true, true, false, true);
		initEReference(getWorkItemTypesDTO_BuiltInAttributes(), this
				.getWorkItemAttribute(), null, "builtInAttributes", null, 0, -1,
				WorkItemTypesDTO.class, false, false, true, false, true, true,
				true, false, true);
		initEReference(getWorkItemTypesDTO_CustomAttributes(), this
				.getCustomAttributes(), null, "customAttributes", null, 0, -1,
				WorkItemTypesDTO.class, false, false, true, false, true, true,
				true, false, true);
		initEReference(getWorkItemTypesDTO_ArchivedAttributes(), this
				.getWorkItemAttribute(), null, "archivedAttributes", null, 0,
				-1, WorkItemTypesDTO.class, false, false, true, false, true,
				true, true, false, true);
		initEReference(getWorkItemTypesDTO_AttributeDefinitions(), this
				.getAttributeDefinition(), null, "attributeDefinitions", null,
				0, -1, WorkItemTypesDTO.class, false, false, true, false, true,
				true, true, false, true);
		initEReference(getWorkItemTypesDTO_PresentationBindingTargets(),
				this.getPresentationBindingTarget(), null,
				"presentationBindingTargets", null, 0, -1,
				WorkItemTypesDTO.class, false, false, true, false, true, true,
				true, false, true);
		initEAttribute(getWorkItemTypesDTO_IsFinal(), ecorePackage
				.getEBoolean(), "isFinal", null, 0, 1, WorkItemTypesDTO.class,
				false, false, true, true, false, true, false, true);
		initEAttribute(getWorkItemTypesDTO_ProcessProviderURL(), ecorePackage
				.getEString(), "processProviderURL", null, 0, 1,
				WorkItemTypesDTO.class, false, false, true, true, false, true,
				false, true);
		// Names slot 8 through its getter. The order of these init calls does not change any
		// position; positions were fixed in createPackageContents.
		initEAttribute(getWorkItemTypesDTO_ProcessProviderName(), ecorePackage
				.getEString(), "processProviderName", null, 0, 1,
				WorkItemTypesDTO.class, false, false, true, true, false, true,
				false, true);
		initEAttribute(getWorkItemTypesDTO_IsProcessProviderFinal(),
				ecorePackage.getEBoolean(), "isProcessProviderFinal", null, 0,
				1, WorkItemTypesDTO.class, false, false, true, true, false,
				true, false, true);
		initEAttribute(getWorkItemTypesDTO_IsProcessConsumerWithDelta(),
				ecorePackage.getEBoolean(), "isProcessConsumerWithDelta", null,
				0, 1, WorkItemTypesDTO.class, false, false, true, true, false,
				true, false, true);
		// reservedAttributeNames is an unbounded list of strings at slot 11.
		initEAttribute(getWorkItemTypesDTO_ReservedAttributeNames(),
				ecorePackage.getEString(), "reservedAttributeNames", null, 0,
				-1, WorkItemTypesDTO.class, false, false, true, true, false,
				true, false, true);

		initEClass(customAttributesEClass, CustomAttributes.class,
				"CustomAttributes", false, false, true);
		initEAttribute(getCustomAttributes_Category(), ecorePackage
				.getEString(), "category", null, 0, 1,
				CustomAttributes.class, false, false, true, true, false, true,
				false, true);
		// The attributes list in CustomAttributes reuses the WorkItemAttribute class, the same
		// element type as the built-in and archived lists.
		initEReference(getCustomAttributes_Attributes(), this
				.getWorkItemAttribute(), null, "attributes", null, 0, -1,
				CustomAttributes.class, false, false, true, false, true, true,
				true, false, true);

		initEClass(presentationBindingTargetEClass,
				PresentationBindingTarget.class, "PresentationBindingTarget",
				false, false, true);
		initEAttribute(getPresentationBindingTarget_DisplayName(), ecorePackage
				.getEString(), "displayName", null, 0, 1,
				PresentationBindingTarget.class, false, false, true, true,
				false, true, false, true);
		initEAttribute(getPresentationBindingTarget_ElementType(), ecorePackage
				.getEString(), "elementType", null, 0, 1,
				PresentationBindingTarget.class, false, false, true, true,
				false, true, false, true);
		initEAttribute(getPresentationBindingTarget_Target(), ecorePackage
				.getEString(), "target", null, 0, 1,
				PresentationBindingTarget.class, false, false, true, true,
				false, true, false, true);
		initEAttribute(getPresentationBindingTarget_ToolTipText(), ecorePackage
				.getEString(), "toolTipText", null, 0, 1,
				PresentationBindingTarget.class, false, false, true, true,
				false, true, false, true);

		initEClass(processAttachmentsDTOEClass, ProcessAttachmentsDTO.class,
				"ProcessAttachmentsDTO", false, false, true);
		// The only feature of ProcessAttachmentsDTO: a list of ProcessAttachment with the same
		// reference flags as the rest of the package.
		initEReference(getProcessAttachmentsDTO_ProcessAttachments(), this
				.getProcessAttachment(), null, "processAttachments", null, 0,
				-1, ProcessAttachmentsDTO.class, false, false, true, false,
				true, true, true, false, true);

		initEClass(processAttachmentEClass, ProcessAttachment.class,
				"ProcessAttachment", false, false, true);
		initEAttribute(getProcessAttachment_Url(), ecorePackage.getEString(),
				"url", null, 0, 1, ProcessAttachment.class, false, false, true,
				true, false, true, false, true);
		initEAttribute(getProcessAttachment_DisplayName(), ecorePackage
				.getEString(), "displayName", null, 0, 1,
				ProcessAttachment.class, false, false, true, true, false, true,
				false, true);
		initEAttribute(getProcessAttachment_Path(),
				ecorePackage.getEString(), "path", null, 0, 1,
				ProcessAttachment.class, false, false, true, true, false, true,
				false, true);

		initEClass(attributeTypesDTOEClass, AttributeTypesDTO.class,
				"AttributeTypesDTO", false, false, true);
		// basicTypes and enumerationTypes are both unbounded lists, at slots 0 and 1.
		initEReference(getAttributeTypesDTO_BasicTypes(), this.getBasicType(),
				null, "basicTypes", null, 0, -1, AttributeTypesDTO.class,
				false, false, true, false, true, true, true, false, true);
		initEReference(getAttributeTypesDTO_EnumerationTypes(), this
				.getEnumerationType(), null, "enumerationTypes", null, 0, -1,
				AttributeTypesDTO.class, false, false, true, false, true, true,
				true, false, true);
		initEAttribute(getAttributeTypesDTO_IsFinal(), ecorePackage
				.getEBoolean(), "isFinal", null, 0, 1,
				AttributeTypesDTO.class, false, false, true, true, false, true,
				false, true);
		initEAttribute(getAttributeTypesDTO_ProcessProviderURL(), ecorePackage
				.getEString(), "processProviderURL", null, 0, 1,
				AttributeTypesDTO.class, false, false, true, true, false, true,
				false, true);
		initEAttribute(getAttributeTypesDTO_ProcessProviderName(), ecorePackage
				.getEString(), "processProviderName", null, 0, 1,
				AttributeTypesDTO.class, false, false, true, true, false, true,
				false, true);
		initEAttribute(getAttributeTypesDTO_IsProcessProviderFinal(),
				ecorePackage.getEBoolean(), "isProcessProviderFinal", null, 0,
				1, AttributeTypesDTO.class, false, false, true, true, false,
				true, false, true);
		initEAttribute(getAttributeTypesDTO_IsProcessConsumerWithDelta(),
				ecorePackage.getEBoolean(), "isProcessConsumerWithDelta", null,
				0, 1, AttributeTypesDTO.class, false, false, true, true, false,
				true, false, true);

		initEClass(basicTypeEClass, BasicType.class, "BasicType", false, false,
				true);
		initEAttribute(getBasicType_Id(), ecorePackage.getEString(), "id",
				null, 0, 1, BasicType.class, false, false, true, true, false,
				true, false, true);
		initEAttribute(getBasicType_DisplayName(), ecorePackage.getEString(),
				"displayName", null, 0, 1, BasicType.class, false, false, true,
				true, false, true, false, true);

		initEClass(enumerationTypeEClass, EnumerationType.class,
				"EnumerationType", false, false, true);
		initEAttribute(getEnumerationType_Id(), ecorePackage.getEString(), "id",
				null, 0, 1, EnumerationType.class, false, false, true, true,
				false, true, false, true);
		initEAttribute(getEnumerationType_DisplayName(), ecorePackage
				.getEString(), "displayName", null, 0, 1,
				EnumerationType.class, false, false, true, true, false, true,
				false, true);
		// "false" is passed as the default literal, so an unset storeInDb reports that default. It
		// is the only attribute in the package given one.
		initEAttribute(getEnumerationType_StoreInDb(), ecorePackage
				.getEBoolean(), "storeInDb", "false", 0, 1,
				EnumerationType.class, false, false, true, true, false, true,
				false, true);
		initEReference(getEnumerationType_Literals(), this.getLiteral(), null,
				"literals", null, 0, -1, EnumerationType.class, false, false,
				true, false, true, true, true, false, true);
		initEAttribute(getEnumerationType_ExternalValue(), ecorePackage
				.getEString(), "externalValue", null, 0, 1,
				EnumerationType.class, false, false, true, true, false, true,
				false, true);

		initEClass(literalEClass, Literal.class, "Literal", false, false, true);
		initEAttribute(getLiteral_Id(), ecorePackage.getEString(), "id", null,
				0, 1, Literal.class, false, false, true, true, false, true,
				false, true);
		initEAttribute(getLiteral_Name(), ecorePackage.getEString(), "name",
				null, 0, 1, Literal.class, false, false, true, true, false,
				true, false, true);
		initEAttribute(getLiteral_ExternalValue(), ecorePackage.getEString(),
				"externalValue", null, 0, 1, Literal.class, false, false, true,
				true, false, true, false, true);
		initEAttribute(getLiteral_Icon(), ecorePackage.getEString(), "icon",
				null, 0, 1, Literal.class, false, false, true, true, false,
				true, false, true);
		initEAttribute(getLiteral_IconUrl(), ecorePackage.getEString(),
				"iconUrl", null, 0, 1, Literal.class, false, false, true, true,
				false, true, false, true);
		// defaultValue, unassigned and archived are the three EBoolean attributes of Literal.
		initEAttribute(getLiteral_DefaultValue(), ecorePackage.getEBoolean(),
				"defaultValue", null, 0, 1, Literal.class, false, false, true,
				true, false, true, false, true);
		initEAttribute(getLiteral_Unassigned(), ecorePackage.getEBoolean(),
				"unassigned", null, 0, 1, Literal.class, false, false, true,
				true, false, true, false, true);
		initEAttribute(getLiteral_Archived(), ecorePackage.getEBoolean(),
				"archived", null, 0, 1, Literal.class, false, false, true,
				true, false, true, false, true);

		initEClass(presentationsDTOEClass, PresentationsDTO.class,
				"PresentationsDTO", false, false, true);
		initEReference(getPresentationsDTO_PresentationMappings(), this
				.getPresentationMapping(), null, "presentationMappings", null,
				0, -1, PresentationsDTO.class, false, false, true, false, true,
				true, true, false, true);
		// Upper bound -1 makes editor a list despite its singular name; tab and section below are
		// declared the same way.
		initEReference(getPresentationsDTO_Editor(), this.getEditor(), null,
				"editor", null, 0, -1, PresentationsDTO.class, false, false,
				true, false, true, true, true, false, true);
		initEReference(getPresentationsDTO_Tab(), this.getTab(), null, "tab",
				null, 0, -1, PresentationsDTO.class, false, false, true, false,
				true, true, true, false, true);
		initEReference(getPresentationsDTO_Section(), this.getSection(), null,
				"section", null, 0, -1, PresentationsDTO.class, false, false,
				true, false, true, true, true, false, true);
		initEAttribute(getPresentationsDTO_IsFinal(), ecorePackage
				.getEBoolean(), "isFinal", null, 0, 1,
				PresentationsDTO.class, false, false, true, true, false, true,
				false, true);
		initEAttribute(getPresentationsDTO_ProcessProviderURL(),
				ecorePackage.getEString(), "processProviderURL", null, 0, 1,
				PresentationsDTO.class, false, false, true, true, false, true,
				false, true);
		initEAttribute(getPresentationsDTO_ProcessProviderName(),
				ecorePackage.getEString(), "processProviderName", null, 0, 1,
				PresentationsDTO.class, false, false, true, true, false, true,
				false, true);
		initEAttribute(getPresentationsDTO_IsProcessProviderFinal(),
				ecorePackage.getEBoolean(), "isProcessProviderFinal", null, 0,
				1, PresentationsDTO.class, false, false, true, true, false,
				true, false, true);
		initEAttribute(getPresentationsDTO_IsProcessConsumerWithDelta(),
				ecorePackage.getEBoolean(), "isProcessConsumerWithDelta", null,
				0, 1, PresentationsDTO.class, false, false, true, true, false,
				true, false, true);

		initEClass(presentationMappingEClass, PresentationMapping.class,
				"PresentationMapping", false, false, true);
		initEAttribute(getPresentationMapping_Kind(), ecorePackage
				.getEString(), "kind", null, 0, 1, PresentationMapping.class,
				false, false, true, true, false, true, false, true);
		initEAttribute(getPresentationMapping_Widget(), ecorePackage
				.getEString(), "widget", null, 0, 1, PresentationMapping.class,
				false, false, true, true, false, true, false, true);
		initEAttribute(getPresentationMapping_NeedsAttribute(), ecorePackage
				.getEBoolean(), "needsAttribute", null, 0, 1,
				PresentationMapping.class, false, false, true, true, false,
				true, false, true);

		initEClass(editorEClass, Editor.class, "Editor", false, false, true);
		initEAttribute(getEditor_Id(), ecorePackage.getEString(), "id", null,
				0, 1, Editor.class, false, false, true, true, false, true,
				false, true);
		// childTabs targets TabReference, so an Editor lists references carrying a tabId string
		// and a title.
		initEReference(getEditor_ChildTabs(), this.getTabReference(), null,
				"childTabs", null, 0, -1, Editor.class, false, false, true,
				false, true, true, true, false, true);

		initEClass(tabEClass, Tab.class, "Tab", false, false, true);
		initEAttribute(getTab_Id(), ecorePackage.getEString(), "id", null, 0,
				1, Tab.class, false, false, true, true, false, true, false, true);
		initEAttribute(getTab_Layout(), ecorePackage.getEString(), "layout",
				null, 0, 1, Tab.class, false, false, true, true, false, true,
				false, true);
		// childSections targets SectionReference, not Section.
		initEReference(getTab_ChildSections(), this.getSectionReference(),
				null, "childSections", null, 0, -1, Tab.class, false, false,
				true, false, true, true, true, false, true);

		initEClass(tabReferenceEClass, TabReference.class, "TabReference",
				false, false, true);
		initEAttribute(getTabReference_TabId(), ecorePackage.getEString(),
				"tabId", null, 0, 1, TabReference.class, false, false, true,
				true, false, true, false, true);
		initEAttribute(getTabReference_Title(), ecorePackage.getEString(),
				"title", null, 0, 1, TabReference.class, false, false, true,
				true, false, true, false, true);
		// The name "properties" is reused in TabReference, SectionReference and Presentation. Each
		// belongs to a different class, so the names do not clash.
		initEReference(getTabReference_Properties(), this
				.getPresentationProperty(), null, "properties", null, 0, -1,
				TabReference.class, false, false, true, false, true, true,
				true, false, true);

		initEClass(sectionEClass, Section.class, "Section", false, false, true);
		initEAttribute(getSection_Id(), ecorePackage.getEString(), "id", null,
				0, 1, Section.class, false, false, true, true, false, true,
				false, true);
		// presentations holds full Presentation objects directly, unlike the reference classes
		// used by Editor and Tab.
		initEReference(getSection_Presentations(), this.getPresentation(),
				null, "presentations", null, 0, -1, Section.class, false,
				false, true, false, true, true, true, false, true);

		initEClass(sectionReferenceEClass, SectionReference.class,
				"SectionReference", false, false, true);
		initEAttribute(getSectionReference_SectionId(), ecorePackage
				.getEString(), "sectionId", null, 0, 1,
				SectionReference.class, false, false, true, true, false, true,
				false, true);
		initEAttribute(getSectionReference_Title(), ecorePackage.getEString(),
				"title", null, 0, 1, SectionReference.class, false, false,
				true, true, false, true, false, true);
		initEAttribute(getSectionReference_Slot(), ecorePackage.getEString(),
				"slot", null, 0, 1, SectionReference.class, false, false, true,
				true, false, true, false, true);
		initEReference(getSectionReference_Properties(), this
				.getPresentationProperty(), null, "properties", null, 0, -1,
				SectionReference.class, false, false, true, false, true, true,
				true, false, true);

		initEClass(presentationEClass, Presentation.class, "Presentation",
				false, false, true);
		initEAttribute(getPresentation_Id(), ecorePackage.getEString(), "id",
				null, 0, 1, Presentation.class, false, false, true, true,
				false, true, false, true);
		initEAttribute(getPresentation_AttributeId(), ecorePackage.getEString(),
				"attributeId", null, 0, 1, Presentation.class, false, false,
				true, true, false, true, false, true);
		initEAttribute(getPresentation_AttributeLabel(), ecorePackage
				.getEString(), "attributeLabel", null, 0, 1,
				Presentation.class, false, false, true, true, false, true,
				false, true);
		initEAttribute(getPresentation_Kind(), ecorePackage.getEString(),
				"kind", null, 0, 1, Presentation.class, false, false, true,
				true, false, true, false, true);
		initEAttribute(getPresentation_Label(), ecorePackage.getEString(),
				"label", null, 0, 1, Presentation.class, false, false, true,
				true, false, true, false, true);
		initEAttribute(getPresentation_Description(), ecorePackage
				.getEString(), "description", null, 0, 1, Presentation.class,
				false, false, true, true, false, true, false, true);
		// The third "properties" list, again of PresentationProperty, at Presentation slot 6.
		initEReference(getPresentation_Properties(), this
				.getPresentationProperty(), null, "properties", null, 0, -1,
				Presentation.class, false, false, true, false, true, true,
				true, false, true);

		initEClass(presentationPropertyEClass, PresentationProperty.class,
				"PresentationProperty", false, false, true);
		initEAttribute(getPresentationProperty_Key(), ecorePackage.getEString(),
				"key", null, 0, 1, PresentationProperty.class, false, false,
				true, true, false, true, false, true);
		initEAttribute(getPresentationProperty_Value(), ecorePackage
				.getEString(), "value", null, 0, 1, PresentationProperty.class,
				false, false, true, true, false, true, false, true);

		initEClass(resolutionEClass, Resolution.class, "Resolution", false,
				false, true);
		initEAttribute(getResolution_Id(), ecorePackage.getEString(), "id",
				null, 0, 1, Resolution.class, false, false, true, true, false,
				true, false, true);
		initEAttribute(getResolution_Name(), ecorePackage.getEString(), "name",
				null, 0, 1, Resolution.class, false, false, true, true, false,
				true, false, true);
		initEAttribute(getResolution_Icon(), ecorePackage.getEString(), "icon",
				null, 0, 1, Resolution.class, false, false, true, true, false,
				true, false, true);
		initEAttribute(getResolution_IconUrl(), ecorePackage.getEString(),
				"iconUrl", null, 0, 1, Resolution.class, false, false, true,
				true, false, true, false, true);
		initEAttribute(getResolution_Description(), ecorePackage.getEString(),
				"description", null, 0, 1, Resolution.class, false, false,
				true, true, false, true, false, true);
		initEAttribute(getResolution_Group(), ecorePackage.getEString(),
				"group", null, 0, 1, Resolution.class, false, false, true,
				true, false, true, false, true);

		initEClass(resolutionReferenceEClass, ResolutionReference.class,
				"ResolutionReference", false, false, true);
		initEAttribute(getResolutionReference_Id(), ecorePackage.getEString(),
				"id", null, 0, 1, ResolutionReference.class, false, false,
				true, true, false, true, false, true);
		initEAttribute(getResolutionReference_Group(), ecorePackage
				.getEString(), "group", null, 0, 1, ResolutionReference.class,
				false, false, true, true, false, true, false, true);

		initEClass(actionEClass, Action.class, "Action", false, false, true);
		initEAttribute(getAction_Id(), ecorePackage.getEString(), "id", null,
				0, 1, Action.class, false, false, true, true, false, true,
				false, true);
		initEAttribute(getAction_Name(), ecorePackage.getEString(), "name",
				null, 0, 1, Action.class, false, false, true, true, false,
				true, false, true);
		initEAttribute(getAction_Icon(), ecorePackage.getEString(), "icon",
				null, 0, 1, Action.class, false, false, true, true, false,
				true, false, true);
		initEAttribute(getAction_State(), ecorePackage.getEString(), "state",
				null, 0, 1, Action.class, false, false, true, true, false,
				true, false, true);
		// Action's resolutions list targets ResolutionReference, holding only id and group.
		initEReference(getAction_Resolutions(), this.getResolutionReference(),
				null, "resolutions", null, 0, -1, Action.class, false, false,
				true, false, true, true, true, false, true);
		initEAttribute(getAction_IconUrl(), ecorePackage.getEString(),
				"iconUrl", null, 0, 1, Action.class, false, false, true, true,
				false, true, false, true);
		initEAttribute(getAction_Description(), ecorePackage.getEString(),
				"description", null, 0, 1, Action.class, false, false, true,
				true, false, true, false, true);

		initEClass(stateEClass, State.class, "State", false, false, true);
		initEAttribute(getState_Id(), ecorePackage.getEString(), "id", null, 0,
				1, State.class, false, false, true, true, false, true, false,
				true);
		initEAttribute(getState_Name(), ecorePackage.getEString(), "name",
				null, 0, 1, State.class, false, false, true, true, false, true,
				false, true);
		initEAttribute(getState_Icon(), ecorePackage.getEString(), "icon",
				null, 0, 1, State.class, false, false, true, true, false, true,
				false, true);
		initEAttribute(getState_Group(), ecorePackage.getEString(), "group",
				null, 0, 1, State.class, false, false, true, true, false, true,
				false, true);
		// actionIds is an unbounded list of strings.
		initEAttribute(getState_ActionIds(), ecorePackage.getEString(),
				"actionIds", null, 0, -1, State.class, false, false, true,
				true, false, true, false, true);
		initEAttribute(getState_IconUrl(), ecorePackage.getEString(), "iconUrl",
				null, 0, 1, State.class, false, false, true, true, false, true,
				false, true);
		// showResolution is the only boolean in State.
		initEAttribute(getState_ShowResolution(), ecorePackage.getEBoolean(),
				"showResolution", null, 0, 1, State.class, false, false, true,
				true, false, true, false, true);
		initEAttribute(getState_Description(), ecorePackage.getEString(),
				"description", null, 0, 1, State.class, false, false, true,
				true, false, true, false, true);

		initEClass(workflowEClass, Workflow.class, "Workflow", false, false,
				true);
		initEAttribute(getWorkflow_Name(), ecorePackage.getEString(), "name",
				null, 0, 1, Workflow.class, false, false, true, true, false,
				true, false, true);
		initEAttribute(getWorkflow_ReopenActionId(), ecorePackage.getEString(),
				"reopenActionId", null, 0, 1, Workflow.class, false, false,
				true, true, false, true, false, true);
		initEAttribute(getWorkflow_ResolveActionId(), ecorePackage.getEString(),
				"resolveActionId", null, 0, 1, Workflow.class, false, false,
				true, true, false, true, false, true);
		initEAttribute(getWorkflow_StartActionId(), ecorePackage.getEString(),
				"startActionId", null, 0, 1, Workflow.class, false, false,
				true, true, false, true, false, true);
		// Initializes slot 4 through getWorkflow_DuplicateResolutionId, which reads index 4 even
		// though it is the last Workflow getter above.
		initEAttribute(getWorkflow_DuplicateResolutionId(), ecorePackage
				.getEString(), "duplicateResolutionId", null, 0, 1,
				Workflow.class, false, false, true, true, false, true, false,
				true);
		// The three Workflow references, at slots 5 to 7, are lists of Resolution, Action and
		// State.
		initEReference(getWorkflow_Resolutions(), this.getResolution(), null,
				"resolutions", null, 0, -1, Workflow.class, false, false, true,
				false, true, true, true, false, true);
		initEReference(getWorkflow_Actions(), this.getAction(), null,
				"actions", null, 0, -1, Workflow.class, false, false, true,
				false, true, true, true, false, true);
		initEReference(getWorkflow_States(), this.getState(), null, "states",
				null, 0, -1, Workflow.class, false, false, true, false, true,
				true, true, false, true);
		initEAttribute(getWorkflow_Description(), ecorePackage.getEString(),
				"description", null, 0, 1, Workflow.class, false, false, true,
				true, false, true, false, true);

		initEClass(workflowDefinitionEClass, WorkflowDefinition.class,
				"WorkflowDefinition", false, false, true);
		initEAttribute(getWorkflowDefinition_Id(), ecorePackage.getEString(),
				"id", null, 0, 1, WorkflowDefinition.class, false, false, true,
				true, false, true, false, true);
		// workflows is an unbounded list of Workflow at slot 1.
		initEReference(getWorkflowDefinition_Workflows(), this.getWorkflow(),
				null, "workflows", null, 0, -1, WorkflowDefinition.class,
				false, false, true, false, true, true, true, false, true);

		initEClass(stateGroupDefinitionEClass, StateGroupDefinition.class,
				"StateGroupDefinition", false, false, true);
		initEAttribute(getStateGroupDefinition_Category(), ecorePackage
				.getEString(), "category", null, 0, 1,
				StateGroupDefinition.class, false, false, true, true, false,
				true, false, true);
		initEAttribute(getStateGroupDefinition_Id(), ecorePackage.getEString(),
				"id", null, 0, 1, StateGroupDefinition.class, false, false,
				true, true, false, true, false, true);
		initEAttribute(getStateGroupDefinition_Name(), ecorePackage
				.getEString(), "name", null, 0, 1, StateGroupDefinition.class,
				false, false, true, true, false, true, false, true);
		initEAttribute(getStateGroupDefinition_Icon(),
				ecorePackage.getEString(), "icon", null, 0, 1,
				StateGroupDefinition.class, false, false, true, true, false,
				true, false, true);

		initEClass(workflowsDTOEClass, WorkflowsDTO.class, "WorkflowsDTO",
				false, false, true);
		// workflowDefinitions and stateGroupDefinitions are lists at slots 0 and 1.
		initEReference(getWorkflowsDTO_WorkflowDefinitions(), this
				.getWorkflowDefinition(), null, "workflowDefinitions", null, 0,
				-1, WorkflowsDTO.class, false, false, true, false, true, true,
				true, false, true);
		initEReference(getWorkflowsDTO_StateGroupDefinitions(), this
				.getStateGroupDefinition(), null, "stateGroupDefinitions",
				null, 0, -1, WorkflowsDTO.class, false, false, true, false,
				true, true, true, false, true);
		initEAttribute(getWorkflowsDTO_IsFinal(), ecorePackage.getEBoolean(),
				"isFinal", null, 0, 1, WorkflowsDTO.class, false, false, true,
				true, false, true, false, true);
		initEAttribute(getWorkflowsDTO_ProcessProviderURL(), ecorePackage
				.getEString(), "processProviderURL", null, 0, 1,
				WorkflowsDTO.class, false, false, true, true, false, true,
				false, true);
		initEAttribute(getWorkflowsDTO_ProcessProviderName(), ecorePackage
				.getEString(), "processProviderName", null, 0, 1,
				WorkflowsDTO.class, false, false, true, true, false, true,
				false, true);
		initEAttribute(getWorkflowsDTO_IsProcessProviderFinal(), ecorePackage
				.getEBoolean(), "isProcessProviderFinal", null, 0, 1,
				WorkflowsDTO.class, false, false, true, true, false, true,
				false, true);

		initEClass(oslcConfigurationsEClass, OSLCConfigurations.class,
				"OSLCConfigurations", false, false, true);
		// Upper bound 1 makes typeBindings a single optional OSLCTypes object rather than a list.
		// stateGroups below is declared the same way.
		initEReference(getOSLCConfigurations_TypeBindings(), this
				.getOSLCTypes(), null, "typeBindings", null, 0, 1,
				OSLCConfigurations.class, false, false, true, false, true,
				true, true, false, true);
		initEReference(getOSLCConfigurations_StateGroups(), this
				.getOSLCStateGroups(), null, "stateGroups", null, 0, 1,
				OSLCConfigurations.class, false, false, true, false, true,
				true, true, false, true);
		initEAttribute(getOSLCConfigurations_IsFinal(), ecorePackage
				.getEBoolean(), "isFinal", null, 0, 1,
				OSLCConfigurations.class, false, false, true, true, false, true,
				false, true);
		initEAttribute(getOSLCConfigurations_ProcessProviderURL(),
				ecorePackage.getEString(), "processProviderURL", null, 0, 1,
				OSLCConfigurations.class, false, false, true, true, false, true,
				false, true);
		initEAttribute(getOSLCConfigurations_ProcessProviderName(),
				ecorePackage.getEString(), "processProviderName", null, 0, 1,
				OSLCConfigurations.class, false, false, true, true, false, true,
				false, true);
		initEAttribute(getOSLCConfigurations_IsProcessProviderFinal(),
				ecorePackage.getEBoolean(), "isProcessProviderFinal", null, 0,
				1, OSLCConfigurations.class, false, false, true, true, false,
				true, false, true);

		initEClass(oslcTypesEClass, OSLCTypes.class, "OSLCTypes", false, false,
				true);
		// The list inside OSLCTypes that holds the actual OSLCTypeBinding entries.
		initEReference(getOSLCTypes_TypeBinding(), this.getOSLCTypeBinding(),
				null, "typeBinding", null, 0, -1, OSLCTypes.class, false,
				false, true, false, true, true, true, false, true);

		initEClass(oslcTypeBindingEClass, OSLCTypeBinding.class,
				"OSLCTypeBinding", false, false, true);
		initEAttribute(getOSLCTypeBinding_OslcTypeId(), ecorePackage
				.getEString(), "oslcTypeId", null, 0, 1, OSLCTypeBinding.class,
				false, false, true, true, false, true, false, true);
		initEAttribute(getOSLCTypeBinding_WorkItemTypeId(), ecorePackage
				.getEString(), "workItemTypeId", null, 0, 1,
				OSLCTypeBinding.class, false, false, true, true, false, true,
				false, true);

		initEClass(oslcStateGroupsEClass, OSLCStateGroups.class,
				"OSLCStateGroups", false, false, true);
		// The list inside OSLCStateGroups, whose elements are OSLCStsteGroup objects.
		initEReference(getOSLCStateGroups_StateGroup(), this
				.getOSLCStsteGroup(), null, "stateGroup", null, 0, -1,
				OSLCStateGroups.class, false, false, true, false, true, true,
				true, false, true);

		initEClass(oslcStsteGroupEClass, OSLCStsteGroup.class, "OSLCStsteGroup",
				false, false, true);
		initEAttribute(getOSLCStsteGroup_State(), ecorePackage.getEString(),
				"state", null, 0, 1, OSLCStsteGroup.class, false, false, true,
				true, false, true, false, true);
		initEAttribute(getOSLCStsteGroup_Resolution(), ecorePackage
				.getEString(), "resolution", null, 0, 1, OSLCStsteGroup.class,
				false, false, true, true, false, true, false, true);
		initEAttribute(getOSLCStsteGroup_Id(), ecorePackage.getEString(), "id",
				null, 0, 1, OSLCStsteGroup.class, false, false, true, true,
				false, true, false, true);

		// EditorBinding gets two optional strings, id and target.
		initEClass(editorBindingEClass, EditorBinding.class, "EditorBinding",
				false, false, true);
		initEAttribute(getEditorBinding_Id(), ecorePackage.getEString(), "id",
				null, 0, 1, EditorBinding.class, false, false, true, true,
				false, true, false, true);
		initEAttribute(getEditorBinding_Target(), ecorePackage.getEString(),
				"target", null, 0, 1, EditorBinding.class, false, false, true,
				true, false, true, false, true);

		initEClass(providerDescriptionDTOEClass, ProviderDescriptionDTO.class,
				"ProviderDescriptionDTO", false, false, true);
		initEAttribute(getProviderDescriptionDTO_Id(), ecorePackage
				.getEString(), "id", null, 0, 1, ProviderDescriptionDTO.class,
				false, false, true, true, false, true, false, true);
		initEAttribute(getProviderDescriptionDTO_Name(), ecorePackage
				.getEString(), "name", null, 0, 1, ProviderDescriptionDTO.class,
				false, false, true, true, false, true, false, true);
		initEAttribute(getProviderDescriptionDTO_ElementName(), ecorePackage
				.getEString(), "elementName", null, 0, 1,
				ProviderDescriptionDTO.class, false, false, true, true, false,
				true, false, true);
		initEAttribute(getProviderDescriptionDTO_Icon(), ecorePackage
				.getEString(), "icon", null, 0, 1, ProviderDescriptionDTO.class,
				false, false, true, true, false, true, false, true);
		// requiresConfiguration is the only boolean in ProviderDescriptionDTO.
		initEAttribute(getProviderDescriptionDTO_RequiresConfiguration(),
				ecorePackage.getEBoolean(), "requiresConfiguration", null, 0,
				1, ProviderDescriptionDTO.class, false, false, true, true,
				false, true, false, true);
		// attributeTypes and attributes below are unbounded string lists at slots 5 and 6.
		initEAttribute(getProviderDescriptionDTO_AttributeTypes(), ecorePackage
				.getEString(), "attributeTypes", null, 0, -1,
				ProviderDescriptionDTO.class, false, false, true, true, false,
				true, false, true);
		initEAttribute(getProviderDescriptionDTO_Attributes(), ecorePackage
				.getEString(), "attributes", null, 0, -1,
				ProviderDescriptionDTO.class, false, false, true, true, false,
				true, false, true);
		initEAttribute(getProviderDescriptionDTO_ScriptClass(), ecorePackage
				.getEString(), "scriptClass", null, 0, 1,
				ProviderDescriptionDTO.class, false, false, true, true, false,
				true, false, true);

		// Places the package in a resource whose URI is the namespace URI, so it can be addressed
		// by that URI.
		createResource("com.ibm.team.workitem.process.dto");
		// Annotations come last, after every feature has been named and typed, because they attach
		// to the feature objects fetched through the getters.
		createTeamPackageAnnotations();
		createTeamAttributeAnnotations();
		createTeamReferenceAnnotations();
	}

	/**
	 * Adds one annotation with source "teamPackage" to the package itself. addAnnotation reads the
	 * array as alternating keys and values, so clientBasePackage maps to the service package name
	 * and clientPackageSuffix maps to "model".
	 */
	protected void createTeamPackageAnnotations() {
		// The source string identifies the annotation kind; the attribute and reference methods
		// below use their own sources.
		String source = "teamPackage";
		addAnnotation(this, source, new String[] { "clientBasePackage",
				"com.ibm.team.workitem.service.process.internal",
				"clientPackageSuffix", "model" });
	}

	/**
	 * Adds a "teamAttribute" annotation to 25 chosen attributes, each with the same four key and
	 * value pairs. Attributes not named here, such as WorkItemType iconUrl, carry no such
	 * annotation. Each array must keep an even length for the pairs to line up.
	 */
	protected void createTeamAttributeAnnotations() {
		String source = "teamAttribute";
		// The pairs decode as belongsToHandle=false, dbStringSize=SMALL, id=false and
		// minRetrievalProfile=LARGE.
		addAnnotation(getWorkItemType_Category(), source, new String[] {
				"belongsToHandle", "false", "dbStringSize", "SMALL", "id",
				"false", "minRetrievalProfile", "LARGE" });
		addAnnotation(getWorkItemType_Name(), source, new String[] {
				"belongsToHandle", "false", "dbStringSize", "SMALL", "id",
				"false", "minRetrievalProfile", "LARGE" });
		addAnnotation(getWorkItemType_Id(), source, new String[] {
				"belongsToHandle", "false", "dbStringSize", "SMALL", "id",
				"false", "minRetrievalProfile", "LARGE" });
		addAnnotation(getWorkItemType_Icon(), source, new String[] {
				"belongsToHandle", "false", "dbStringSize", "SMALL", "id",
				"false", "minRetrievalProfile", "LARGE" });
		// Only id, name and typeName of WorkItemAttribute are annotated; stringIdentifier, typeId
		// and isEnumeration are not.
		addAnnotation(getWorkItemAttribute_Id(), source, new String[] {
				"belongsToHandle", "false", "dbStringSize", "SMALL", "id",
				"false", "minRetrievalProfile", "LARGE" });
		addAnnotation(getWorkItemAttribute_Name(), source, new String[] {
				"belongsToHandle", "false", "dbStringSize", "SMALL", "id",
				"false", "minRetrievalProfile", "LARGE" });
		addAnnotation(getWorkItemAttribute_TypeName(), source, new String[] {
				"belongsToHandle", "false", "dbStringSize", "SMALL", "id",
				"false", "minRetrievalProfile", "LARGE" });
		addAnnotation(getCustomAttributes_Category(), source, new String[] {
				"belongsToHandle", "false", "dbStringSize", "SMALL", "id",
				"false", "minRetrievalProfile", "LARGE" });
		addAnnotation(getResolution_Id(), source, new String[] {
				"belongsToHandle", "false", "dbStringSize", "SMALL", "id",
				"false", "minRetrievalProfile", "LARGE" });
		addAnnotation(getResolution_Name(), source, new String[] {
				"belongsToHandle", "false", "dbStringSize", "SMALL", "id",
				"false", "minRetrievalProfile", "LARGE" });
		addAnnotation(getResolution_Icon(), source, new String[] {
				"belongsToHandle", "false", "dbStringSize", "SMALL", "id",
				"false", "minRetrievalProfile", "LARGE" });
		addAnnotation(getAction_Id(), source, new String[] { "belongsToHandle",
				"false", "dbStringSize", "SMALL", "id", "false",
				"minRetrievalProfile", "LARGE" });
		addAnnotation(getAction_Name(), source, new String[] {
				"belongsToHandle", "false", "dbStringSize", "SMALL", "id",
				"false", "minRetrievalProfile", "LARGE" });
		addAnnotation(getAction_Icon(), source, new String[] {
				"belongsToHandle", "false", "dbStringSize", "SMALL", "id",
				"false", "minRetrievalProfile", "LARGE" });
		addAnnotation(getAction_State(), source, new String[] {
				"belongsToHandle", "false", "dbStringSize", "SMALL", "id",
				"false", "minRetrievalProfile", "LARGE" });
		addAnnotation(getState_Id(), source, new String[] { "belongsToHandle",
				"false", "dbStringSize", "SMALL", "id", "false",
				"minRetrievalProfile", "LARGE" });
		addAnnotation(getState_Name(), source, new String[] {
				"belongsToHandle", "false", "dbStringSize", "SMALL", "id",
				"false", "minRetrievalProfile", "LARGE" });
		addAnnotation(getState_Icon(), source, new String[] {
				"belongsToHandle", "false", "dbStringSize", "SMALL", "id",
				"false", "minRetrievalProfile", "LARGE" });
		addAnnotation(getState_Group(), source, new String[] {
				"belongsToHandle", "false", "dbStringSize", "SMALL", "id",
				"false", "minRetrievalProfile", "LARGE" });
		// actionIds is a list attribute, yet it gets the same annotation as the single-string
		// attributes around it.
		addAnnotation(getState_ActionIds(), source, new String[] {
				"belongsToHandle", "false", "dbStringSize", "SMALL", "id",
				"false", "minRetrievalProfile", "LARGE" });
		addAnnotation(getWorkflow_Name(), source, new String[] {
				"belongsToHandle", "false", "dbStringSize", "SMALL", "id",
				"false", "minRetrievalProfile", "LARGE" });
		addAnnotation(getWorkflow_ReopenActionId(), source, new String[] {
				"belongsToHandle", "false", "dbStringSize", "SMALL", "id",
				"false", "minRetrievalProfile", "LARGE" });
		addAnnotation(getWorkflow_ResolveActionId(), source, new String[] {
				"belongsToHandle", "false", "dbStringSize", "SMALL", "id",
				"false", "minRetrievalProfile", "LARGE" });
		addAnnotation(getWorkflow_StartActionId(), source, new String[] {
				"belongsToHandle", "false", "dbStringSize", "SMALL", "id",
				"false", "minRetrievalProfile", "LARGE" });
		// The last attribute annotation. Of WorkflowDefinition, only its id is covered.
		addAnnotation(getWorkflowDefinition_Id(), source, new String[] {
				"belongsToHandle", "false", "dbStringSize", "SMALL", "id",
				"false", "minRetrievalProfile", "LARGE" });
	}

	/**
	 * Adds a "teamReference" annotation with three pairs to exactly three references:
	 * WorkItemTypesDTO types, WorkItemTypesDTO customAttributes and CustomAttributes attributes.
	 * Every other reference has none.
	 */
	protected void createTeamReferenceAnnotations() {
		String source = "teamReference";
		// The pairs decode as belongsToHandle=false, forceNonHandleType=false and
		// minRetrievalProfile=LARGE.
		addAnnotation(getWorkItemTypesDTO_Types(), source, new String[] {
				"belongsToHandle", "false", "forceNonHandleType", "false",
				"minRetrievalProfile", "LARGE" });
		addAnnotation(getWorkItemTypesDTO_CustomAttributes(), source,
				new String[] { "belongsToHandle", "false",
						"forceNonHandleType", "false", "minRetrievalProfile",
						"LARGE" });
		addAnnotation(getCustomAttributes_Attributes(), source, new String[] {
				"belongsToHandle", "false", "forceNonHandleType", "false",
				"minRetrievalProfile", "LARGE" });
	}
}
