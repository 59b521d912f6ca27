/*
 * Builds the model objects of the dto package for EMF. A generic caller passes an EClass to
 * create, which switches on its classifier ID and hands off to one typed factory method. Each
 * typed method returns a fresh implementation object. The shared factory comes from init: it
 * prefers the instance already registered in the global EPackage registry under the package
 * namespace, and builds a new one only when none is registered or the lookup fails. The package is
 * reached through getDtoPackage, which depends on the factory being bound to a package, or through
 * the static eINSTANCE shortcut.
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

import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.EPackage;
import org.eclipse.emf.ecore.impl.EFactoryImpl;
import org.eclipse.emf.ecore.plugin.EcorePlugin;

/**
 * Keeps no state of its own; every product is a new object, so two calls never share an instance.
 */
public class DtoFactoryImpl extends EFactoryImpl implements DtoFactory {

    /**
     * Returns the registered factory when there is one, so all callers going through the registry
     * get the same instance. The fallback instance built here is not put into the registry by this
     * method, so repeated calls in that case each return a different factory.
     */
    public static DtoFactory init() {
        try {
            // The lookup key is the package namespace URI. The cast to DtoFactory would throw a
            // ClassCastException if another factory type were registered under it, and that
            // failure is caught below like any other exception.
            DtoFactory theDtoFactory = (DtoFactory)EPackage.Registry.INSTANCE.getEFactory("com.ibm.team.workitem.process.dto"); 
            // A null result means nothing is registered for the namespace yet; that is not an
            // error and falls through to construction.
            if (theDtoFactory != null) {
                return theDtoFactory;
            }
        }
        catch (Exception exception) {
            // Lookup failures are logged rather than rethrown, so init still returns a usable
            // factory.
            EcorePlugin.INSTANCE.log(exception);
        }
        // Reached both after a null lookup and after a logged exception.
        return new DtoFactoryImpl();
    }

    /**
     * Does nothing beyond the EFactoryImpl constructor; getDtoPackage returns whatever package is
     * later assigned through the inherited EFactoryImpl state.
     */
    public DtoFactoryImpl() {
        super();
    }

    /**
     * Generic entry point for reflective EMF code that holds only an EClass. The classifier ID
     * picks the typed method: an EClass with ID 14 yields a new EditorImpl through createEditor,
     * and ID 34 yields a new EditorBindingImpl. These case numbers must match the classifier IDs
     * assigned in DtoPackage; if one side is renumbered without the other, create returns the
     * wrong type without any error.
     */
    public EObject create(EClass theEClass) {
        // Each case returns at once, so there is no fall-through. The cast to EObject is needed
        // because the typed methods return the model interfaces.
        switch (theEClass.getClassifierID()) {
            case 0: return (EObject)createWorkItemType();
            case 1: return (EObject)createWorkItemAttribute();
            case 2: return (EObject)createAttributeDefinition();
            case 3: return (EObject)createWorkItemTypesDTO();
            case 4: return (EObject)createCustomAttributes();
            case 5: return (EObject)createPresentationBindingTarget();
            case 6: return (EObject)createProcessAttachmentsDTO();
            case 7: return (EObject)createProcessAttachment();
            case 8: return (EObject)createAttributeTypesDTO();
            case 9: return (EObject)createBasicType();
            case 10: return (EObject)createEnumerationType();
            case 11: return (EObject)createLiteral();
            case 12: return (EObject)createPresentationsDTO();
            case 13: return (EObject)createPresentationMapping();
            case 14: return (EObject)createEditor();
            case 15: return (EObject)createTab();
            case 16: return (EObject)createTabReference();
            case 17: return (EObject)createSection();
            case 18: return (EObject)createSectionReference();
            case 19: return (EObject)createPresentation();
            case 20: return (EObject)createPresentationProperty();
            case 21: return (EObject)createResolution();
            case 22: return (EObject)createResolutionReference();
            case 23: return (EObject)createAction();
            case 24: return (EObject)createState();
            case 25: return (EObject)createWorkflow();
            case 26: return (EObject)createWorkflowDefinition();
            case 27: return (EObject)createStateGroupDefinition();
            case 28: return (EObject)createWorkflowsDTO();
            case 29: return (EObject)createOSLCConfigurations();
            case 30: return (EObject)createOSLCTypes();
            case 31: return (EObject)createOSLCTypeBinding();
            case 32: return (EObject)createOSLCStateGroups();
            case 33: return (EObject)createOSLCStsteGroup();
            case 34: return (EObject)createEditorBinding();
            case 35: return (EObject)createProviderDescriptionDTO();
        }
        // Any ID outside 0 to 35 ends here, for example an EClass whose ID is 40. An EClass from
        // another package whose ID falls inside that range would instead get the dto object for
        // that slot, since only the number is checked.
        throw new IllegalArgumentException("The class '" + theEClass.getName() + "' is not a valid classifier");
    }

    /**
     * Like each typed method below, this one creates the matching Impl class and returns it typed
     * as its interface, without attaching it to any container or resource.
     */
    public WorkItemType createWorkItemType() {
        WorkItemTypeImpl workItemType = new WorkItemTypeImpl();
        return workItemType;
    }

    public WorkItemAttribute createWorkItemAttribute() {
        WorkItemAttributeImpl workItemAttribute = new WorkItemAttributeImpl();
        return workItemAttribute;
    }

    public AttributeDefinition createAttributeDefinition() {
        AttributeDefinitionImpl attributeDefinition = new AttributeDefinitionImpl();
        return attributeDefinition;
    }

    public WorkItemTypesDTO createWorkItemTypesDTO() {
        WorkItemTypesDTOImpl workItemTypesDTO = new WorkItemTypesDTOImpl();
        return workItemTypesDTO;
    }

    public CustomAttributes createCustomAttributes() {
        CustomAttributesImpl customAttributes = new CustomAttributesImpl();
        return customAttributes;
    }

    public PresentationBindingTarget createPresentationBindingTarget() {
        PresentationBindingTargetImpl presentationBindingTarget = new PresentationBindingTargetImpl();
        return presentationBindingTarget;
    }

    public ProcessAttachmentsDTO createProcessAttachmentsDTO() {
        ProcessAttachmentsDTOImpl processAttachmentsDTO = new ProcessAttachmentsDTOImpl();
        return processAttachmentsDTO;
    }

    public ProcessAttachment createProcessAttachment() {
        ProcessAttachmentImpl processAttachment = new ProcessAttachmentImpl();
        return processAttachment;
    }

    public AttributeTypesDTO createAttributeTypesDTO() {
        AttributeTypesDTOImpl attributeTypesDTO = new AttributeTypesDTOImpl();
        return attributeTypesDTO;
    }

    public BasicType createBasicType() {
        BasicTypeImpl basicType = new BasicTypeImpl();
        return basicType;
    }

    public EnumerationType createEnumerationType() {
        EnumerationTypeImpl enumerationType = new EnumerationTypeImpl();
        return enumerationType;
    }

    public Literal createLiteral() {
        LiteralImpl literal = new LiteralImpl();
        return literal;
    }

    public PresentationsDTO createPresentationsDTO() {
        PresentationsDTOImpl presentationsDTO = new PresentationsDTOImpl();
        return presentationsDTO;
    }

    public PresentationMapping createPresentationMapping() {
        PresentationMappingImpl presentationMapping = new PresentationMappingImpl();
        return presentationMapping;
    }

    /**
     * Reached from create for classifier ID 14; the returned EditorImpl starts with its id unset
     * and its childTabs list not yet allocated.
     */
    public Editor createEditor() {
        EditorImpl editor = new EditorImpl();
        return editor;
    }

    public Tab createTab() {
        TabImpl tab = new TabImpl();
        return tab;
    }

    public TabReference createTabReference() {
        TabReferenceImpl tabReference = new TabReferenceImpl();
        return tabReference;
    }

    public Section createSection() {
        SectionImpl section = new SectionImpl();
        return section;
    }

    public SectionReference createSectionReference() {
        SectionReferenceImpl sectionReference = new SectionReferenceImpl();
        return sectionReference;
    }

    public Presentation createPresentation() {
        PresentationImpl presentation = new PresentationImpl();
        return presentation;
    }

    public PresentationProperty createPresentationProperty() {
        PresentationPropertyImpl presentationProperty = new PresentationPropertyImpl();
        return presentationProperty;
    }

    public Resolution createResolution() {
        ResolutionImpl resolution = new ResolutionImpl();
        return resolution;
    }

    public ResolutionReference createResolutionReference() {
        ResolutionReferenceImpl resolutionReference = new ResolutionReferenceImpl();
        return resolutionReference;
    }

    public Action createAction() {
        ActionImpl action = new ActionImpl();
        return action;
    }

    public State createState() {
        StateImpl state = new StateImpl();
        return state;
    }

    public Workflow createWorkflow() {
        WorkflowImpl workflow = new WorkflowImpl();
        return workflow;
    }

    public WorkflowDefinition createWorkflowDefinition() {
        WorkflowDefinitionImpl workflowDefinition = new WorkflowDefinitionImpl();
        return workflowDefinition;
    }

    public StateGroupDefinition createStateGroupDefinition() {
        StateGroupDefinitionImpl stateGroupDefinition = new StateGroupDefinitionImpl();
        return stateGroupDefinition;
    }

    public WorkflowsDTO createWorkflowsDTO() {
        WorkflowsDTOImpl workflowsDTO = new WorkflowsDTOImpl();
        return workflowsDTO;
    }

    public OSLCConfigurations createOSLCConfigurations() {
        OSLCConfigurationsImpl oslcConfigurations = new OSLCConfigurationsImpl();
        return oslcConfigurations;
    }

    public OSLCTypes createOSLCTypes() {
        OSLCTypesImpl oslcTypes = new OSLCTypesImpl();
        return oslcTypes;
    }

    public OSLCTypeBinding createOSLCTypeBinding() {
        OSLCTypeBindingImpl oslcTypeBinding = new OSLCTypeBindingImpl();
        return oslcTypeBinding;
    }

    public OSLCStateGroups createOSLCStateGroups() {
        OSLCStateGroupsImpl oslcStateGroups = new OSLCStateGroupsImpl();
        return oslcStateGroups;
    }

    /**
     * Reached from create for classifier ID 33.
     */
    public OSLCStsteGroup createOSLCStsteGroup() {
        OSLCStsteGroupImpl oslcStsteGroup = new OSLCStsteGroupImpl();
        return oslcStsteGroup;
    }

    /**
     * Reached from create for classifier ID 34; the new EditorBindingImpl has both id and target
     * unset, so its toString prints <unset> for each.
     */
    public EditorBinding createEditorBinding() {
        EditorBindingImpl editorBinding = new EditorBindingImpl();
        return editorBinding;
    }

    /**
     * Serves classifier ID 35, the highest one create handles.
     */
    public ProviderDescriptionDTO createProviderDescriptionDTO() {
        ProviderDescriptionDTOImpl providerDescriptionDTO = new ProviderDescriptionDTOImpl();
        return providerDescriptionDTO;
    }

    /**
     * Casts the package this factory is bound to. It returns null when no package has been
     * assigned, and throws ClassCastException if the bound package is not a DtoPackage.
     */
    public DtoPackage getDtoPackage() {
        return (DtoPackage)getEPackage();
    }

    /**
     * Static access to the package singleton that does not go through any factory instance.
     */
    public static DtoPackage getPackage() {
        return DtoPackage.eINSTANCE;
    }

}
