/*
 * Serves a project area's work item process configuration over REST, converting configuration
 * elements and repository data into transfer objects built with DtoFactory. The configuration
 * getters share one pattern. Each turns parms.projectAreaItemId into a handle and reads one
 * configuration data point. It copies the final, process provider and delta flags onto the result,
 * then walks the elements by name and fills the transfer object's lists.
 * postWorkItemConfigurations writes in the other direction. It parses up to five JSON strings,
 * stores them in the process specification, and keeps enumerations persisted in the database in
 * step with that data. The class holds no mutable state; every call fetches its services again
 * through getService.
 */
package com.ibm.team.workitem.service.process.internal.rest.impl;

import com.ibm.team.process.common.IProcessArea;
import com.ibm.team.process.common.IProcessAttachment;
import com.ibm.team.process.common.IProcessAttachmentHandle;
import com.ibm.team.process.common.IProcessConfigurationData;
import com.ibm.team.process.common.IProcessConfigurationElement;
import com.ibm.team.process.common.IProjectArea;
import com.ibm.team.process.common.IProjectAreaHandle;
import com.ibm.team.process.internal.common.ProjectArea;
import com.ibm.team.process.internal.common.model.specification.ConfigurationDataElement;
import com.ibm.team.process.internal.service.IInternalServerProcess;
import com.ibm.team.process.service.IProcessServerService;
import com.ibm.team.process.service.IServerProcess;
import com.ibm.team.repository.common.IContext;
import com.ibm.team.repository.common.IItem;
import com.ibm.team.repository.common.IItemHandle;
import com.ibm.team.repository.common.IItemType;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.common.json.JSONArray;
import com.ibm.team.repository.common.json.JSONObject;
import com.ibm.team.repository.service.AbstractService;
import com.ibm.team.repository.service.IContentService;
import com.ibm.team.repository.service.IRepositoryItemService;
import com.ibm.team.rtc.common.configuration.IComponentConfigurationService;
import com.ibm.team.workitem.common.internal.BindingTarget;
import com.ibm.team.workitem.common.internal.EnumerationsHelper;
import com.ibm.team.workitem.common.internal.IEnumerationService;
import com.ibm.team.workitem.common.internal.IWorkItemConfiguration;
import com.ibm.team.workitem.common.internal.IWorkItemRepositoryService;
import com.ibm.team.workitem.common.internal.ProcessConfigurationManager;
import com.ibm.team.workitem.common.internal.ResourceLocation;
import com.ibm.team.workitem.common.internal.StateGroups;
import com.ibm.team.workitem.common.internal.WorkItemCommon;
import com.ibm.team.workitem.common.internal.attributeValueProviders.AttributeValueProviderDescriptor;
import com.ibm.team.workitem.common.internal.attributeValueProviders.AttributeValueProviderRegistry;
import com.ibm.team.workitem.common.internal.enumeration.Enumeration;
import com.ibm.team.workitem.common.internal.enumeration.EnumerationFactory;
import com.ibm.team.workitem.common.internal.expression.QueryAttributeMigrationHelper;
import com.ibm.team.workitem.common.internal.model.WorkItem;
import com.ibm.team.workitem.common.internal.model.WorkItemAttributes;
import com.ibm.team.workitem.common.internal.presentations.AttributeTypePresentationIdBindingManager;
import com.ibm.team.workitem.common.internal.presentations.EditorPresentationManager;
import com.ibm.team.workitem.common.internal.util.CacheHelper;
import com.ibm.team.workitem.common.internal.util.Utils;
import com.ibm.team.workitem.common.model.AttributeType;
import com.ibm.team.workitem.common.model.AttributeTypes;
import com.ibm.team.workitem.common.model.IAttribute;
import com.ibm.team.workitem.common.model.ICategory;
import com.ibm.team.workitem.common.model.IResolution;
import com.ibm.team.workitem.common.model.IState;
import com.ibm.team.workitem.common.model.IWorkItem;
import com.ibm.team.workitem.common.model.Identifier;
import com.ibm.team.workitem.common.model.ItemProfile;
import com.ibm.team.workitem.common.query.SyntheticAttributeIdentifiers;
import com.ibm.team.workitem.service.IWorkItemServer;
import com.ibm.team.workitem.service.WorkItemServerLibraries;
import com.ibm.team.workitem.service.internal.rest.Messages;
import com.ibm.team.workitem.service.internal.rest.PresentationsManager;
import com.ibm.team.workitem.service.process.internal.dto.model.Action;
import com.ibm.team.workitem.service.process.internal.dto.model.AttributeDefinition;
import com.ibm.team.workitem.service.process.internal.dto.model.AttributeTypesDTO;
import com.ibm.team.workitem.service.process.internal.dto.model.BasicType;
import com.ibm.team.workitem.service.process.internal.dto.model.CustomAttributes;
import com.ibm.team.workitem.service.process.internal.dto.model.DtoFactory;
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
import com.ibm.team.workitem.service.process.internal.rest.IWorkItemConfigRestService;
import com.ibm.team.workitem.service.process.internal.util.ProcessSpecificationStore;

import java.io.Reader;
import java.io.StringReader;
import java.net.MalformedURLException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class WorkItemConfigRestService extends AbstractService implements IWorkItemConfigRestService {
    /**
     * Configuration point ids. They are passed to getProjectConfigurationData to read a
     * configuration section, and to isProcessProviderFinal and
     * isProcessConfigurationDataUsingDeltas to ask about that same section.
     */
    public static final String WORK_ITEM_TYPES_CONFIGURATION_DATA_POINT = "com.ibm.team.workitem.configuration.workItemTypes";
    public static final String WORK_ITEM_ENUMERATIONS_CONFIGURATION_DATA_POINT = "com.ibm.team.workitem.configuration.enumerations"; //$NON-NLS-1$
    public static final String WORK_ITEM_EDITORS_CONFIGURATION_DATA_POINT = "com.ibm.team.workitem.editor.configuration.presentations"; //$NON-NLS-1$
    public static final String WORK_ITEM_EDITOR_BINDINGS_CONFIGURATION_DATA_POINT = "com.ibm.team.workitem.editor.configuration.workitemTypeEditorIdBinding"; //$NON-NLS-1$
    public static final String WORK_ITEM_WORKFLOW_BINDINGS_CONFIGURATION_DATA_POINT = "com.ibm.team.workitem.configuration.workflowBinding"; //$NON-NLS-1$
    public static final String WORK_ITEM_OSLC_CONFIGURATION_DATA_POINT = "com.ibm.team.workitem.configuration"; //$NON-NLS-1$

    /**
     * Element and attribute names that the getters compare against
     * IProcessConfigurationElement.getName() and getAttribute(). LITERAL_UNASSIGNED_ATTRIBUTE is
     * the literal attribute named "null", whose value is tested against "true"; it is not the Java
     * null.
     */
    public static final String ENUMERATION_ELEMENT = "enumeration"; //$NON-NLS-1$
    public static final String ATTR_TYPE_ID_ATTRIBUTE = "attributeTypeId"; //$NON-NLS-1$
    public static final String LITERAL_ELEMENT = "literal"; //$NON-NLS-1$
    public static final String LITERAL_ID_ATTRIBUTE = "id"; //$NON-NLS-1$
    public static final String LITERAL_NAME_ATTRIBUTE = "name"; //$NON-NLS-1$
    public static final String LITERAL_EXTERNAL_VALUE_ATTRIBUTE = "externalValue"; //$NON-NLS-1$
    public static final String LITERAL_ICON_ATTRIBUTE = "icon"; //$NON-NLS-1$
    public static final String LITERAL_DEFAULT_ATTRIBUTE = "default"; //$NON-NLS-1$
    public static final String LITERAL_UNASSIGNED_ATTRIBUTE = "null"; //$NON-NLS-1$
    public static final String LITERAL_ARCHIVED_ATTRIBUTE = "archived"; //$NON-NLS-1$
    public static final String EDITOR_ELEMENT = "editor"; //$NON-NLS-1$
    public static final String TAB_ELEMENT = "tab"; //$NON-NLS-1$
    public static final String SECTION_ELEMENT = "section"; //$NON-NLS-1$
    public static final String TYPE_ELEMENT = "type"; //$NON-NLS-1$
    public static final String CUSTOM_ATTRIBUTES_ELEMENT = "customAttributes"; //$NON-NLS-1$
    public static final String CUSTOM_ATTRIBUTE_ELEMENT = "customAttribute"; //$NON-NLS-1$
    public static final String ATTRIBUTE_DEFINITIONS_ELEMENT = "attributeDefinitions"; //$NON-NLS-1$
    public static final String ATTRIBUTE_DEFINITION_ELEMENT = "attributeDefinition"; //$NON-NLS-1$
    public static final String DEPENDSON_ELEMENT = "dependsOn"; //$NON-NLS-1$
    public static final String VALUESET_PROVIDER_ELEMENT = "valueSetProvider"; //$NON-NLS-1$
    public static final String VALUE_PROVIDER_ELEMENT = "valueProvider"; //$NON-NLS-1$
    public static final String DEFAULT_VALUE_PROVIDER_ELEMENT = "defaultValueProvider"; //$NON-NLS-1$
    public static final String VALIDATOR_ELEMENT = "validator"; //$NON-NLS-1$
    /**
     * Although it sits among the element names, this is a configuration point id like the
     * DATA_POINT constants above, used only by getWorkflows.
     */
    public static final String WORK_ITEM_WORKFLOW_CONFIGURATION_DATA_POINT = "com.ibm.team.workitem.configuration.workflow"; //$NON-NLS-1$ 
    public static final String WORKFLOW_DEFINITION_ELEMENT = "workflowDefinition"; //$NON-NLS-1$
    public static final String STATEGROUP_DEFINITION_ELEMENT = "stateGroupDefinition"; //$NON-NLS-1$
    public static final String WORKFLOW_ELEMENT = "workflow"; //$NON-NLS-1$
    public static final String RESOLUTION_ELEMENT = "resolution"; //$NON-NLS-1$
    public static final String ACTION_ELEMENT = "action"; //$NON-NLS-1$
    public static final String STATE_ELEMENT = "state"; //$NON-NLS-1$
    public static final String OSLC_TYPE_BINDING_ELEMENT = "typeBinding"; //$NON-NLS-1$

    /**
     * Returns null when the id is null or empty, and callers pass that null handle on unchanged.
     * The handle is built without a state id, so it names the item rather than one stored state,
     * unlike the pinned handle built in postWorkItemConfigurations.
     */
    private IItemHandle getItemHandle(IItemType itemType, String uuidValue) {
        if (uuidValue != null && uuidValue.length() != 0) {
            final UUID itemId = UUID.valueOf(uuidValue);
            return itemType.createItemHandle(itemId, null);
        }
        return null;
    }

    /**
     * Fetches the complete project area, asks the process server service for its server process,
     * and returns the configuration data for one point id. Callers treat a null result as "section
     * not configured" and skip the element walk. Every call fetches the project area again;
     * getWorkItemTypes calls this three times per request.
     */
    private IProcessConfigurationData getProcessConfigurationData(IProjectAreaHandle projectAreaHandle, String entry)
            throws TeamRepositoryException {
        IProcessArea processArea = (IProcessArea) getRepoItemService().fetchItem(projectAreaHandle,
                IRepositoryItemService.COMPLETE);
        IServerProcess serverProcess = ((IProcessServerService) getService(IProcessServerService.class))
                .getServerProcess(processArea);
        IProcessConfigurationData data = serverProcess.getProjectConfigurationData(entry);
        return data;
    }

    /**
     * Categories are read with ICategory.SMALL_PROFILE and no progress monitor, and the list is
     * copied into an array sized to its length.
     */
    public ICategory[] getCategories(ParmsGetConfig parms) throws TeamRepositoryException {
        IWorkItemServer workItemServer = (IWorkItemServer) getService(IWorkItemServer.class);
        IProjectAreaHandle projectArea = (IProjectAreaHandle) getItemHandle(IProjectArea.ITEM_TYPE,
                parms.projectAreaItemId);
        List<ICategory> categories = workItemServer.findCategories(projectArea, ICategory.SMALL_PROFILE, null);
        return categories.toArray(new ICategory[categories.size()]);
    }

    /**
     * Repeats the lookup in getProcessConfigurationData but casts the server process to the
     * internal interface. That interface is the one that answers provider URL, provider name,
     * provider-final and delta questions.
     */
    private IInternalServerProcess getInternalServerProcess(IProjectAreaHandle projectAreaHandle)
            throws TeamRepositoryException {
        IProcessArea processArea = (IProcessArea) getRepoItemService().fetchItem(projectAreaHandle,
                IRepositoryItemService.COMPLETE);
        return (IInternalServerProcess) ((IProcessServerService) getService(IProcessServerService.class))
                .getServerProcess(processArea);
    }

    /**
     * Each of these three helpers fetches the project area and server process again, so a getter
     * that uses all three fetches it three more times.
     */
    private String getProcessProviderURL(IProjectAreaHandle projectAreaHandle) throws TeamRepositoryException {
        return getInternalServerProcess(projectAreaHandle).getProcessProviderURL();
    }

    private boolean isProcessProviderFinal(IProjectAreaHandle projectAreaHandle, String configPointId)
            throws TeamRepositoryException {
        return getInternalServerProcess(projectAreaHandle).isProcessProviderFinal(configPointId);
    }

    private String getProcessProviderName(IProjectAreaHandle projectAreaHandle) throws TeamRepositoryException {
        return getInternalServerProcess(projectAreaHandle).getProcessProviderName();
    }

    private IWorkItemRepositoryService getWorkitemRepositoryService() {
        return (IWorkItemRepositoryService) getService(IWorkItemRepositoryService.class);
    }

    /**
     * Builds the result in two parts. First come widget mappings taken from the globally
     * registered widget bindings, which do not depend on the project area. Then come the editor,
     * tab and section definitions from the project area's presentations configuration. If that
     * configuration is missing, the result carries only the mappings.
     */
    @Override
    public PresentationsDTO getPresentations(ParmsGetConfig parms) throws TeamRepositoryException {
        IProjectAreaHandle projectAreaHandle = (IProjectAreaHandle) getItemHandle(IProjectArea.ITEM_TYPE,
                parms.projectAreaItemId);
        PresentationsDTO ret = DtoFactory.eINSTANCE.createPresentationsDTO();
        // get presentation mappings
        List<PresentationMapping> mappings = ret.getPresentationMappings();
        List<PresentationsManager.WidgetBinding> presentationBindings = PresentationsManager.getAllWidgetBindings();
        for (PresentationsManager.WidgetBinding binding : presentationBindings) {
            // be sure these bindings are checked against the condition they authored with
            if (!new ConditionalPresentationExtension((IComponentConfigurationService) getService(IComponentConfigurationService.class)).isAvailable(binding)) {
                continue;
            }
            PresentationMapping mapping = DtoFactory.eINSTANCE.createPresentationMapping();
            String kind = binding.getKind();
            mapping.setKind(kind);
            mapping.setWidget(binding.getWidgetId());
            // needsAttribute is only set when true, so a binding without it leaves the DTO's own
            // default in place. The same set-only-when-true pattern is used for isFinal and
            // isProcessProviderFinal throughout this class.
            boolean needsAttribute = binding.needsAttribute();
            if (needsAttribute) {
                mapping.setNeedsAttribute(needsAttribute);
            }
            mappings.add(mapping);
        }
        // get editor presentations
        ConfigurationDataElement data = (ConfigurationDataElement) getProcessConfigurationData(projectAreaHandle,
                WORK_ITEM_EDITORS_CONFIGURATION_DATA_POINT);
        if (data != null) {
            IWorkItemServer workItemServer = (IWorkItemServer) getService(IWorkItemServer.class);
            IProcessConfigurationElement[] elements = data.getElements();
            int num = elements.length;
            boolean bFinal = data.isFinal();
            if (bFinal) {
                ret.setIsFinal(bFinal);
            }
            // add process provider info if required
            if (data.isInheritedFromProcessProvider()) {
                String providerURL = getProcessProviderURL(projectAreaHandle);
                if (providerURL != null) {
                    ret.setProcessProviderURL(providerURL);
                }
                String providerName = getProcessProviderName(projectAreaHandle);
                if (providerName != null) {
                    ret.setProcessProviderName(providerName);
                }
            }
            // Being final at the provider is queried separately from data.isFinal(), which
            // describes the section in this project area itself. Both flags can be set on the same
            // result.
            if (isProcessProviderFinal(projectAreaHandle, WORK_ITEM_EDITORS_CONFIGURATION_DATA_POINT)) {
                ret.setIsProcessProviderFinal(true);
            }
            // determines if the process provider exposes difference data on this config area
            IInternalServerProcess serverProcess = getInternalServerProcess(projectAreaHandle);
            ret.setIsProcessConsumerWithDelta(serverProcess
                    .isProcessConfigurationDataUsingDeltas(WORK_ITEM_EDITORS_CONFIGURATION_DATA_POINT));

            List<Editor> editors = ret.getEditor();
            List<Tab> tabs = ret.getTab();
            List<Section> sections = ret.getSection();
            // Top-level elements are sorted by name into editors, tabs and sections; any other
            // element name is ignored. Editors and tabs refer to tabs and sections by id. Only
            // sections carry the actual attribute presentations.
            for (int i = 0; i < num; i++) {
                IProcessConfigurationElement elm = elements[i];
                if (EDITOR_ELEMENT.equals(elm.getName())) {
                    Editor ed = DtoFactory.eINSTANCE.createEditor();
                    String id = elm.getAttribute("id");
                    ed.setId(id);
                    editors.add(ed);
                    List<TabReference> tabRefs = ed.getChildTabs();
                    IProcessConfigurationElement[] children = elm.getChildren();
                    int len = children.length;
                    // Each child of an editor becomes a tab reference, whatever its element name.
                    // Each grandchild becomes a key/value property of that reference.
                    for (int j = 0; j < len; j++) {
                        TabReference tabRef = DtoFactory.eINSTANCE.createTabReference();
                        tabRef.setTabId(children[j].getAttribute("tabId"));
                        tabRef.setTitle(children[j].getAttribute("title"));
                        tabRefs.add(tabRef);
                        List<PresentationProperty> properties = tabRef.getProperties();
                        IProcessConfigurationElement[] grandChildren = children[j].getChildren();
                        int len2 = grandChildren.length;
                        for (int k = 0; k < len2; k++) {
                            PresentationProperty property = DtoFactory.eINSTANCE.createPresentationProperty();
                            property.setKey(grandChildren[k].getAttribute("key"));
                            property.setValue(grandChildren[k].getAttribute("value"));
                            properties.add(property);
                        }
                    }
                } else if (TAB_ELEMENT.equals(elm.getName())) {
                    Tab tab = DtoFactory.eINSTANCE.createTab();
                    String id = elm.getAttribute("id");
                    tab.setId(id);
                    tab.setLayout(elm.getAttribute("layout"));
                    tabs.add(tab);
                    List<SectionReference> sectionRefs = tab.getChildSections();
                    IProcessConfigurationElement[] children = elm.getChildren();
                    int len = children.length;
                    // Each child of a tab becomes a section reference carrying sectionId, title
                    // and slot. Its grandchildren are copied as key/value properties in the same
                    // way as for editors.
                    for (int j = 0; j < len; j++) {
                        SectionReference sectionRef = DtoFactory.eINSTANCE.createSectionReference();
                        sectionRef
                                .setSectionId(children[j].getAttribute("sectionId"));
                        sectionRef.setTitle(children[j].getAttribute("title"));
                        sectionRef.setSlot(children[j].getAttribute("slot"));
                        sectionRefs.add(sectionRef);
                        List<PresentationProperty> properties = sectionRef.getProperties();
                        IProcessConfigurationElement[] grandChildren = children[j].getChildren();
                        int len2 = grandChildren.length;
                        for (int k = 0; k < len2; k++) {
                            PresentationProperty property = DtoFactory.eINSTANCE.createPresentationProperty();
                            property.setKey(grandChildren[k].getAttribute("key"));
                            property.setValue(grandChildren[k].getAttribute("value"));
                            properties.add(property);
                        }
                    }
                } else if (SECTION_ELEMENT.equals(elm.getName())) {
                    Section section = DtoFactory.eINSTANCE.createSection();
                    String id = elm.getAttribute("id");
                    section.setId(id);
                    sections.add(section);
                    List<Presentation> presentations = section.getPresentations();
                    IProcessConfigurationElement[] children = elm.getChildren();
                    int len = children.length;
                    for (int j = 0; j < len; j++) {
                        // Each child of a section becomes one presentation. id and attributeId are
                        // set only when present, so a presentation without an attribute keeps only
                        // its kind, label, description and properties.
                        Presentation presentation = DtoFactory.eINSTANCE.createPresentation();
                        String presentationId = children[j].getAttribute("id");
                        if (presentationId != null) {
                            presentation.setId(presentationId);
                        }
                        String attrId = children[j].getAttribute("attributeId");
                        if (attrId != null) {
                            presentation.setAttributeId(attrId);
                        }
                        String internalAttrId = null;
                        if (attrId != null) {
                            // The external attributeId is wrapped as an Identifier and mapped to
                            // the internal attribute id. That id drives both the time-spent label
                            // override and the kind lookup below.
                            internalAttrId = WorkItemAttributes.getAttributeId(Identifier.<IAttribute> create(
                                    IAttribute.class, attrId));
                        }
                        if (internalAttrId != null) {
                            IWorkItemServer workItemCommon = (IWorkItemServer) WorkItemServerLibraries.getLibrary(this,
                                    IWorkItemServer.class);
                            // Only for the time spent attribute: when the project area's
                            // configuration reports that it uses time remaining, the presentation
                            // gets the localized time remaining label instead of its default one.
                            if (WorkItem.TIME_SPENT_PROPERTY.equals(internalAttrId)) {
                                ProcessConfigurationManager processConfigurationManager = (ProcessConfigurationManager) workItemCommon
                                        .getWorkItemConfiguration();
                                if (processConfigurationManager.usesTimeRemaining(projectAreaHandle, null)) {
                                    presentation
                                            .setAttributeLabel(Messages.getString("WorkItemRestService.ATTRIBUTE_NAME_TIME_REMAINING")); //$NON-NLS-1$
                                }
                            }
                        }
                        String kind = children[j].getAttribute("kind");
                        // if there's no explicit presentation defined then lookup the presenation based
                        // on the
                        // custom attribute type
                        if (kind == null) {
                            // get presentation for custom attribute type
                            IAttribute attr = workItemServer.findAttribute(projectAreaHandle, internalAttrId, null);
                            if (attr != null) {
                                String typeId = attr.getAttributeType();
                                if (typeId != null) {
                                    kind = AttributeTypePresentationIdBindingManager.getAttributeTypePresentationId(
                                            typeId);
                                }
                            }
                        }
                        if (kind != null) {
                            presentation.setKind(kind);
                        }
                        String label = children[j].getAttribute("label");
                        if (label != null) {
                            presentation.setLabel(label);
                        }
                        String desc = children[j].getAttribute("description");
                        if (desc != null) {
                            presentation.setDescription(desc);
                        }
                        List<PresentationProperty> properties = presentation.getProperties();
                        IProcessConfigurationElement[] grandChildren = children[j].getChildren();
                        int len2 = grandChildren.length;
                        // Grandchildren of a presentation become key/value properties in document
                        // order, the same as for tab and section references.
                        for (int k = 0; k < len2; k++) {
                            PresentationProperty property = DtoFactory.eINSTANCE.createPresentationProperty();
                            property.setKey(grandChildren[k].getAttribute("key"));
                            property.setValue(grandChildren[k].getAttribute("value"));
                            properties.add(property);
                        }
                        presentations.add(presentation);
                    }
                }
            }
        }

        return ret;
    }

    /**
     * Scans every element of the editor binding section and adds one binding, with editorId and
     * target, for each element whose workitemType equals the given type id. A type can therefore
     * receive several bindings, for example one per target. A null section adds nothing.
     */
    private void addEditorBinding(String workItemType, IProcessConfigurationData src, List<EditorBinding> target) {
        if (src != null) {
            IProcessConfigurationElement[] elements = src.getElements();
            int num = elements.length;
            for (int i = 0; i < num; i++) {
                String type = elements[i].getAttribute("workitemType");
                if (workItemType.equals(type)) {
                    EditorBinding eb = DtoFactory.eINSTANCE.createEditorBinding();
                    eb.setId(elements[i].getAttribute("editorId"));
                    eb.setTarget(elements[i].getAttribute("target"));
                    target.add(eb);
                }
            }
        }
    }

    /**
     * Unlike addEditorBinding, only the first element whose workItemCategoryId matches the
     * category sets the workflow id; the loop returns right after it. With no match or a null
     * section, the type's workflow id stays unset.
     */
    private void addWorkflowId(String category, IProcessConfigurationData src, WorkItemType target) {
        if (src != null) {
            IProcessConfigurationElement[] elements = src.getElements();
            int num = elements.length;
            for (int i = 0; i < num; i++) {
                String type = elements[i].getAttribute("workItemCategoryId");
                if (category.equals(type)) {
                    target.setWorkflowId(elements[i].getAttribute("workflowId"));
                    return;
                }
            }
        }
    }

    /**
     * Gathers, in order: reserved query attribute names, presentation binding targets, and the
     * project area's built-in attributes. It then walks the type configuration for work item
     * types, custom attribute groups and attribute definitions. It finishes with archived
     * attributes, which are the non-built-in attributes not declared in any customAttributes
     * element.
     */
    @Override
    public WorkItemTypesDTO getWorkItemTypes(ParmsGetConfig parms) throws TeamRepositoryException {

        IProjectAreaHandle projectAreaHandle = (IProjectAreaHandle) getItemHandle(IProjectArea.ITEM_TYPE,
                parms.projectAreaItemId);

        WorkItemTypesDTO ret = DtoFactory.eINSTANCE.createWorkItemTypesDTO();
        // get reserved synthetic query variables
        List<String> reservedAttributeNames = ret.getReservedAttributeNames();
        // Reserved names are the synthetic query attribute ids followed by the keys of the
        // reserved query attribute map. They are appended to a list, so an id present in both
        // sources appears twice.
        for (String sa : SyntheticAttributeIdentifiers.ATTRIBUTE_LIST) {
            reservedAttributeNames.add(sa);
        }
        for (String id : QueryAttributeMigrationHelper.getReservedQueryAttributeIDs().keySet()) {
            reservedAttributeNames.add(id);
        }
        // get presentation binding targets
        List<PresentationBindingTarget> presentationBindingTargets = ret.getPresentationBindingTargets();
        List<BindingTarget> bindingTargets = EditorPresentationManager.getBindingTargets();
        for (BindingTarget bt : bindingTargets) {
            PresentationBindingTarget presentationBindingTarget = DtoFactory.eINSTANCE
                    .createPresentationBindingTarget();
            presentationBindingTarget.setDisplayName(bt.getDisplayName());
            presentationBindingTarget.setElementType(bt.getElementType());
            String targetId = bt.getTargetId();
            // targetId and tooltip text are set only when non-null. Display name and element type
            // are copied as they are.
            if (targetId != null) {
                presentationBindingTarget.setTarget(targetId);
            }
            String tooltipText = bt.getToolTipText();
            if (tooltipText != null) {
                presentationBindingTarget.setToolTipText(tooltipText);
            }
            presentationBindingTargets.add(presentationBindingTarget);
        }

        // get attributes to used in saved query, empty WI
        List<WorkItemAttribute> builtInAttributes = ret.getBuiltInAttributes();
        IWorkItemServer workItemServer = (IWorkItemServer) getService(IWorkItemServer.class);
        // All attributes of the project area are read once. Built-in ones feed builtInAttributes,
        // and all others start out as archived candidates.
        List<IAttribute> allAttributes = workItemServer.findAttributes(projectAreaHandle, null);
        // a Map from ID to IAttribute
        // Fill this with all the non built-in attributes, and remove ones that are declared as custom attributes
        Map<String, IAttribute> archivedCustomAttributes = new HashMap<String, IAttribute>();
        for (IAttribute attribute : allAttributes) {
            if (attribute.isBuiltIn()) {
                String attrId = attribute.getIdentifier();
                // Internal built-in attributes and the two approval properties are left out of the
                // built-in list that the client offers for queries.
                if (attribute.isInternal() || attrId.equals(IWorkItem.APPROVALS_PROPERTY)
                        || attrId.equals(IWorkItem.APPROVAL_DESCRIPTORS_PROPERTY)) {
                    continue;
                }
                WorkItemAttribute builtInAttr = DtoFactory.eINSTANCE.createWorkItemAttribute();
                builtInAttr.setId(attrId);
                builtInAttr.setName(attribute.getDisplayName());
                String attrTypeId = attribute.getAttributeType();
                builtInAttr.setTypeId(attrTypeId);
                // The string identifier is filled in only when the attribute id maps to a known
                // property identifier; otherwise the field stays unset.
                Identifier<IAttribute> pId = WorkItemAttributes.getPropertyIdentifier(attrId);
                if (pId != null) {
                    builtInAttr.setStringIdentifier(pId.getStringIdentifier());
                }
                // don't use NLS since this is used only programmatically
                builtInAttr.setTypeName(AttributeTypes.getDisplayName(null, attrTypeId));
                builtInAttr.setIsEnumeration(AttributeTypes.isEnumerationAttributeType(attrTypeId));
                builtInAttributes.add(builtInAttr);
            } else {
                // Keyed by identifier so that the customAttributes loop below can remove declared
                // ones. Whatever remains in the map becomes the archived list.
                archivedCustomAttributes.put(attribute.getIdentifier(), attribute);
            }
        }

        ConfigurationDataElement data = (ConfigurationDataElement) getProcessConfigurationData(projectAreaHandle,
                WORK_ITEM_TYPES_CONFIGURATION_DATA_POINT);
        // The archived list is filled only inside this branch. Without a type configuration, the
        // result carries just the reserved names, binding targets and built-in attributes.
        if (data != null) {
            IProcessConfigurationElement[] elements = data.getElements();
            int num = elements.length;
            boolean bFinal = data.isFinal();
            if (bFinal) {
                ret.setIsFinal(bFinal);
            }
            // determines if the process provider exposes difference data on this config area
            IInternalServerProcess serverProcess = getInternalServerProcess(projectAreaHandle);
            ret.setIsProcessConsumerWithDelta(serverProcess
                    .isProcessConfigurationDataUsingDeltas(WORK_ITEM_TYPES_CONFIGURATION_DATA_POINT));
            if (data.isInheritedFromProcessProvider()) {
                String providerURL = getProcessProviderURL(projectAreaHandle);
                if (providerURL != null) {
                    ret.setProcessProviderURL(providerURL);
                }
                String providerName = getProcessProviderName(projectAreaHandle);
                if (providerName != null) {
                    ret.setProcessProviderName(providerName);
                }
            }
            if (isProcessProviderFinal(projectAreaHandle, WORK_ITEM_TYPES_CONFIGURATION_DATA_POINT)) {
                ret.setIsProcessProviderFinal(true);
            }

            List<WorkItemType> workItemTypes = ret.getTypes();
            List<CustomAttributes> cusomAttributes = ret.getCustomAttributes();
            List<AttributeDefinition> attrDefs = ret.getAttributeDefinitions();

            // Editor and workflow binding sections are read once before the loop and shared by
            // every type. Either may be null, and both helper methods handle that.
            IProcessConfigurationData editorBindings = getProcessConfigurationData(projectAreaHandle,
                    WORK_ITEM_EDITOR_BINDINGS_CONFIGURATION_DATA_POINT);
            IProcessConfigurationData workflowBindings = getProcessConfigurationData(projectAreaHandle,
                    WORK_ITEM_WORKFLOW_BINDINGS_CONFIGURATION_DATA_POINT);

            for (int i = 0; i < num; i++) {
                IProcessConfigurationElement elm = elements[i];
                if (TYPE_ELEMENT.equals(elm.getName())) {
                    WorkItemType wit = DtoFactory.eINSTANCE.createWorkItemType();
                    String id = elm.getAttribute("id");
                    wit.setId(id);
                    wit.setName(elm.getAttribute("name"));

                    // add aliases to element
                    IProcessConfigurationElement[] aliases = elm.getChildren();
                    List<String> targetAliases = wit.getAliases();
                    for (int j = 0; j < aliases.length; j++) {
                        IProcessConfigurationElement aliase = aliases[j];
                        targetAliases.add(aliase.getAttribute("name"));
                    }

                    String category = elm.getAttribute("category");
                    wit.setCategory(category);

                    // An empty icon string is treated like a missing one. iconUrl comes from
                    // getIconUrl and may be null when the icon cannot be resolved, while the raw
                    // icon is still kept.
                    String icon = elm.getAttribute("icon");
                    if (icon != null && icon.length() > 0) {
                        wit.setIcon(icon);
                        wit.setIconUrl(getIconUrl(icon, projectAreaHandle));
                    }

                    String dimmedicon = elm.getAttribute("dimmedicon");
                    if (dimmedicon != null) {
                        wit.setDimmedicon(dimmedicon);
                    }

                    addEditorBinding(id, editorBindings, wit.getEditorBindings());
                    // The workflow is bound by the type's category, not its id. So all types
                    // sharing a category get the same workflow id from the first matching binding
                    // element.
                    addWorkflowId(category, workflowBindings, wit);
                    workItemTypes.add(wit);

                } else if (CUSTOM_ATTRIBUTES_ELEMENT.equals(elm.getName())) {
                    CustomAttributes cas = DtoFactory.eINSTANCE.createCustomAttributes();
                    cas.setCategory(elm.getAttribute("category"));
                    IProcessConfigurationElement[] attrs = elm.getChildren();
                    List<WorkItemAttribute> customAttributes = cas.getAttributes();
                    for (int j = 0; j < attrs.length; j++) {
                        IProcessConfigurationElement attr = attrs[j];
                        WorkItemAttribute ca = DtoFactory.eINSTANCE.createWorkItemAttribute();
                        String attributeId = attr.getAttribute("id");
                        ca.setId(attributeId);
                        ca.setName(attr.getAttribute("name"));
                        String typeId = attr.getAttribute("type");
                        ca.setTypeId(typeId);
                        // don't use NLS since this is used only programmatically
                        ca.setTypeName(AttributeTypes.getDisplayName(null, typeId));
                        ca.setIsEnumeration(AttributeTypes.isEnumerationAttributeType(typeId));
                        customAttributes.add(ca);
                        // remove the attributes that are declared as custom attributes
                        archivedCustomAttributes.remove(attributeId);
                    }
                    cusomAttributes.add(cas);
                } else if (ATTRIBUTE_DEFINITIONS_ELEMENT.equals(elm.getName())) {
                    IProcessConfigurationElement[] attrDefElems = elm.getChildren();
                    // Each attribute definition child becomes one AttributeDefinition. Its
                    // children are sorted by element name into five lists: dependsOn ids and four
                    // kinds of provider id. Children with other names are ignored.
                    for (int j = 0; j < attrDefElems.length; j++) {
                        AttributeDefinition attrDef = DtoFactory.eINSTANCE.createAttributeDefinition();
                        attrDef.setId(attrDefElems[j].getAttribute("id"));
                        String name = attrDefElems[j].getAttribute("name");
                        if (name != null) {
                            attrDef.setName(name);
                        }
                        attrDef.setTypeId(attrDefElems[j].getAttribute("type"));
                        // readOnly is set only for the exact string "true"; any other value or a
                        // missing attribute leaves the DTO default.
                        String readOnly = attrDefElems[j].getAttribute("readOnly");
                        if ("true".equals(readOnly)) { //$NON-NLS-1$
                            attrDef.setReadOnly(true);
                        }
                        List<String> dependsOn = attrDef.getDependsOn();
                        List<String> valueSetProvider = attrDef.getValueSetProvider();
                        List<String> valueProvider = attrDef.getValueProvider();
                        List<String> defaultValueProvider = attrDef.getDefaultValueProvider();
                        List<String> validator = attrDef.getValidator();
                        IProcessConfigurationElement[] childElems = attrDefElems[j].getChildren();
                        for (int k = 0; k < childElems.length; k++) {
                            String elemName = childElems[k].getName();
                            if (DEPENDSON_ELEMENT.equals(elemName)) {
                                dependsOn.add(childElems[k].getAttribute("id"));
                            } else if (VALUESET_PROVIDER_ELEMENT.equals(elemName)) {
                                valueSetProvider
                                        .add(childElems[k].getAttribute("providerId"));
                            } else if (VALUE_PROVIDER_ELEMENT.equals(elemName)) {
                                valueProvider
                                        .add(childElems[k].getAttribute("providerId"));
                            } else if (DEFAULT_VALUE_PROVIDER_ELEMENT.equals(elemName)) {
                                defaultValueProvider
                                        .add(childElems[k].getAttribute("providerId"));
                            } else if (VALIDATOR_ELEMENT.equals(elemName)) {
                                validator.add(childElems[k].getAttribute("providerId"));
                            }
                        }
                        attrDefs.add(attrDef);
                    }
                }
            }

            // add archived attributes
            List archivedAttributesDto = ret.getArchivedAttributes();
            // Each leftover non-built-in attribute is reported with the same id, name, type and
            // enumeration fields used for built-in and custom attributes.
            for (IAttribute archivedAttribute : archivedCustomAttributes.values()) {
                WorkItemAttribute aa = DtoFactory.eINSTANCE.createWorkItemAttribute();
                aa.setId(archivedAttribute.getIdentifier());
                aa.setName(archivedAttribute.getDisplayName());
                String typeId = archivedAttribute.getAttributeType();
                aa.setTypeId(typeId);
                aa.setTypeName(AttributeTypes.getDisplayName(null, typeId));
                aa.setIsEnumeration(AttributeTypes.isEnumerationAttributeType(typeId));

                archivedAttributesDto.add(aa);
            }

        }

        return ret;
    }

    @Override
    public AttributeTypesDTO getAttributeTypes(ParmsGetConfig parms) throws TeamRepositoryException {

        // Builds three groups in order. Basic types are global, not per project. Enumerations
        // defined in the process specification come next. Enumerations persisted in the database
        // are appended to the same list last and flagged storeInDb.
        AttributeTypesDTO ret = DtoFactory.eINSTANCE.createAttributeTypesDTO();
        List<BasicType> basicTypes = ret.getBasicTypes();
        // get basic types
        for (AttributeType t : AttributeTypes.getAttributeTypes()) {
            // A basic type is any type the attribute type registry allows for custom attributes
            // that is not an enumeration. Enumerations are reported separately below with their
            // literals.
            if (AttributeTypes.isSupportedCustomAttributeType(t.getIdentifier())
                    && !AttributeTypes.isEnumerationAttributeType(t.getIdentifier())) {
                BasicType basicType = DtoFactory.eINSTANCE.createBasicType();
                String attrTypeId = t.getIdentifier();
                basicType.setId(attrTypeId);
                // don't use NLS since this is used only programmatically
                basicType.setDisplayName(AttributeTypes.getDisplayName(null, attrTypeId));
                basicTypes.add(basicType);
            }
        }

        // The project area handle is needed only from here on, because the basic types above do
        // not depend on it.
        IProjectAreaHandle projectAreaHandle = (IProjectAreaHandle) getItemHandle(IProjectArea.ITEM_TYPE,
                parms.projectAreaItemId);

        // get enums in process spec
        ConfigurationDataElement data = (ConfigurationDataElement) getProcessConfigurationData(projectAreaHandle,
                WORK_ITEM_ENUMERATIONS_CONFIGURATION_DATA_POINT);
        if (data != null) {
            boolean bFinal = data.isFinal();
            if (bFinal) {
                ret.setIsFinal(bFinal);
            }

            // add process provider info if required
            if (data.isInheritedFromProcessProvider()) {
                String providerURL = getProcessProviderURL(projectAreaHandle);
                if (providerURL != null) {
                    ret.setProcessProviderURL(providerURL);
                }
                String providerName = getProcessProviderName(projectAreaHandle);
                if (providerName != null) {
                    ret.setProcessProviderName(providerName);
                }
            }
            if (isProcessProviderFinal(projectAreaHandle, WORK_ITEM_ENUMERATIONS_CONFIGURATION_DATA_POINT)) {
                ret.setIsProcessProviderFinal(true);
            }
            // determines if the process provider exposes difference data on this config area
            IInternalServerProcess serverProcess = getInternalServerProcess(projectAreaHandle);
            ret.setIsProcessConsumerWithDelta(serverProcess
                    .isProcessConfigurationDataUsingDeltas(WORK_ITEM_ENUMERATIONS_CONFIGURATION_DATA_POINT));

            List<EnumerationType> enumTypes = ret.getEnumerationTypes();
            IProcessConfigurationElement[] elements = data.getElements();
            int num = elements.length;
            for (int i = 0; i < num; i++) {
                IProcessConfigurationElement elm = elements[i];
                // Only enumeration elements are read, and within them only literal children; other
                // element names at either level are skipped.
                if (ENUMERATION_ELEMENT.equals(elm.getName())) {
                    EnumerationType enumType = DtoFactory.eINSTANCE.createEnumerationType();
                    String attrTypeId = elm.getAttribute(ATTR_TYPE_ID_ATTRIBUTE);
                    enumType.setId(attrTypeId);
                    enumType.setDisplayName(elm.getAttribute("name"));
                    enumType.setExternalValue(elm.getAttribute("externalValue"));

                    List<Literal> literals = enumType.getLiterals();
                    enumTypes.add(enumType);
                    IProcessConfigurationElement[] literalElems = elm.getChildren();
                    int num2 = literalElems.length;
                    for (int j = 0; j < num2; j++) {
                        IProcessConfigurationElement literalElem = literalElems[j];
                        if (LITERAL_ELEMENT.equals(literalElem.getName())) {
                            Literal lit = DtoFactory.eINSTANCE.createLiteral();
                            lit.setId(literalElem.getAttribute(LITERAL_ID_ATTRIBUTE));
                            lit.setName(literalElem.getAttribute(LITERAL_NAME_ATTRIBUTE));
                            lit.setExternalValue(literalElem.getAttribute(LITERAL_EXTERNAL_VALUE_ATTRIBUTE));
                            String icon = literalElem.getAttribute(LITERAL_ICON_ATTRIBUTE);
                            if (icon != null) {
                                lit.setIcon(icon);
                                // The icon string is parsed as a URI and resolved against the
                                // project area and the request's repository URL. Any exception
                                // leaves iconUrl unset while the raw icon is still reported.
                                try {
                                    URI uri = new URI(icon);
                                    lit.setIconUrl(ResourceLocation
                                            .getResourceURL(projectAreaHandle, uri, getRequestRepositoryURL())
                                            .toString());
                                } catch (Exception e) {
                                    // do nothing
                                }
                            }
                            // The default, null and archived attributes each count only when their
                            // value is exactly "true"; otherwise the literal keeps the DTO's
                            // default.
                            String defaultLiteral = literalElem.getAttribute(LITERAL_DEFAULT_ATTRIBUTE);
                            if ("true".equals(defaultLiteral)) { //$NON-NLS-1$
                                lit.setDefaultValue(true);
                            }
                            String unassignedLiteral = literalElem.getAttribute(LITERAL_UNASSIGNED_ATTRIBUTE);
                            if ("true".equals(unassignedLiteral)) { //$NON-NLS-1$
                                lit.setUnassigned(true);
                            }
                            String archivedLiteral = literalElem.getAttribute(LITERAL_ARCHIVED_ATTRIBUTE);
                            if ("true".equals(archivedLiteral)) { //$NON-NLS-1$
                                lit.setArchived(true);
                            }

                            literals.add(lit);
                        }
                    }

                }
            }
        }

        // get enums stored in db
        IEnumerationService enumService = (IEnumerationService) getService(IEnumerationService.class);
        // Database enumerations are read after the specification ones and do not depend on the
        // configuration section existing. They are added even when data is null.
        Enumeration[] persistedEnumerations = enumService.resolveEnumerations(projectAreaHandle);
        for (Enumeration enumeration : persistedEnumerations) {
            EnumerationType enumType = DtoFactory.eINSTANCE.createEnumerationType();
            enumType.setStoreInDb(true);
            String attrTypeId = enumeration.getIdentifier();
            enumType.setId(attrTypeId);
            enumType.setDisplayName(enumeration.getName());
            enumType.setExternalValue(enumeration.getExternalValue());

            List<Literal> literals = enumType.getLiterals();
            // This goes through ret.getEnumerationTypes() because enumTypes is only declared
            // inside the specification branch. Both reach the same result list.
            ret.getEnumerationTypes().add(enumType);
            List<com.ibm.team.workitem.common.internal.enumeration.Literal> literalElems = enumeration.getLiterals();
            int num2 = literalElems.size();
            for (int j = 0; j < num2; j++) {
                com.ibm.team.workitem.common.internal.enumeration.Literal literalElem = literalElems.get(j);
                Literal lit = DtoFactory.eINSTANCE.createLiteral();
                lit.setId(literalElem.getIdentifier());
                lit.setName(literalElem.getName());
                lit.setExternalValue(literalElem.getExternalValue());
                // Unlike specification literals, archived is copied as stored, whether true or
                // false.
                lit.setArchived(literalElem.isArchived());
                String icon = literalElem.getIconUrl();
                if (icon != null) {
                    lit.setIcon(icon);
                    try {
                        URI uri = new URI(icon);
                        lit.setIconUrl(ResourceLocation.getResourceURL(projectAreaHandle, uri, getRequestRepositoryURL())
                                .toString());
                    } catch (Exception e) {
                        // do nothing
                    }
                }
                // Default and unassigned flags are stored on the enumeration as literal ids, not
                // on the literals. For example, with defaultLiteralId "l2", only the literal whose
                // identifier is "l2" is marked default.
                if (enumeration.getDefaultLiteralId() != null
                        && enumeration.getDefaultLiteralId().equals(literalElem.getIdentifier()))
                    lit.setDefaultValue(true);
                if (enumeration.getUnassignedLiteralId() != null
                        && enumeration.getUnassignedLiteralId().equals(literalElem.getIdentifier()))
                    lit.setUnassigned(true);
                literals.add(lit);
            }
        }
        return ret;
    }

    /**
     * Lists the project area's process attachments whose path starts with parms.prefix. Each match
     * gets a relative URI path, a resolved URL and its display name.
     */
    @Override
    public ProcessAttachmentsDTO getProcessAttachments(ParmsGetProcessAttachmentsConfig parms)
            throws TeamRepositoryException {

        ProcessAttachmentsDTO ret = DtoFactory.eINSTANCE.createProcessAttachmentsDTO();

        IProjectAreaHandle projectAreaHandle = (IProjectAreaHandle) getItemHandle(IProjectArea.ITEM_TYPE,
                parms.projectAreaItemId);
        IProcessArea processArea = (IProcessArea) getRepoItemService().fetchItem(projectAreaHandle,
                IRepositoryItemService.COMPLETE);
        IServerProcess serverProcess = ((IProcessServerService) getService(IProcessServerService.class))
                .getServerProcess(processArea);
        IProcessAttachmentHandle[] handles = serverProcess.getProcessAttachments(processArea);
        IRepositoryItemService service = (IRepositoryItemService) getService(IRepositoryItemService.class);
        // All attachment handles are fetched in one call with the complete profile, so each
        // element can be cast to IProcessAttachment to read its path and name.
        IItem[] items = service.fetchItems(handles, IRepositoryItemService.COMPLETE);
        List<ProcessAttachment> attachments = ret.getProcessAttachments();
        int len = items.length;
        for (int i = 0; i < len; i++) {
            IProcessAttachment pa = (IProcessAttachment) items[i];
            String path = pa.getPath();
            // Filtering is a plain string prefix test on the stored path. For example, prefix
            // "/icons/" keeps "/icons/bug.gif" and "/icons/sub/a.png" but not "/images/x.png".
            if (path.startsWith(parms.prefix)) {
                ProcessAttachment attachment = DtoFactory.eINSTANCE.createProcessAttachment();
                // If building the relative URI or the URL fails, the attachment is still added
                // with its display name, but without path and URL.
                try {
                    URI uri = ResourceLocation.createRelativeProcessAttachmentURI(pa);
                    attachment.setPath(uri.toString());
                    attachment.setUrl(ResourceLocation.getResourceURL(projectAreaHandle, uri, getRequestRepositoryURL())
                            .toString());
                } catch (Exception e) {
                    // do nothing
                }
                attachment.setDisplayName(pa.getName());
                attachments.add(attachment);
            }
        }
        return ret;
    }

    /**
     * Resolves an icon path into a URL in two steps. It is first located relative to the project
     * area and the request's repository URL, then passed through the work item library's
     * resolveURL. It returns null for a null or empty icon and for URI syntax, malformed URL or
     * repository exceptions. Other runtime exceptions propagate to the caller.
     */
    private String getIconUrl(String icon, IProjectAreaHandle projectAreaHandle) {
        if (icon != null && icon.length() > 0) {
            try {
                URL resourceURL = ResourceLocation.getResourceURL(projectAreaHandle, new URI(icon),
                        getRequestRepositoryURL());
                IWorkItemServer workItemServer = (IWorkItemServer) WorkItemServerLibraries.getLibrary(this,
                        IWorkItemServer.class);
                return ((WorkItemCommon) workItemServer).resolveURL(resourceURL, null).toString();
            } catch (URISyntaxException e) {
                return null;
            } catch (MalformedURLException e) {
                return null;
            } catch (TeamRepositoryException e) {
                return null;
            }
        }
        return null;
    }

    /**
     * Reads workflow definitions and state group definitions from the workflow configuration. Each
     * workflowDefinition holds workflow children, and each workflow holds resolution, action and
     * state children, which are sorted by element name.
     */
    @Override
    public WorkflowsDTO getWorkflows(ParmsGetConfig parms) throws TeamRepositoryException {
        IProjectAreaHandle projectAreaHandle = (IProjectAreaHandle) getItemHandle(IProjectArea.ITEM_TYPE,
                parms.projectAreaItemId);

        WorkflowsDTO ret = DtoFactory.eINSTANCE.createWorkflowsDTO();
        ConfigurationDataElement data = (ConfigurationDataElement) getProcessConfigurationData(projectAreaHandle,
                WORK_ITEM_WORKFLOW_CONFIGURATION_DATA_POINT);
        if (data != null) {
            boolean bFinal = data.isFinal();
            if (bFinal) {
                ret.setIsFinal(bFinal);
            }

            // add process provider info if required
            if (data.isInheritedFromProcessProvider()) {
                String providerURL = getProcessProviderURL(projectAreaHandle);
                if (providerURL != null) {
                    ret.setProcessProviderURL(providerURL);
                }
                String providerName = getProcessProviderName(projectAreaHandle);
                if (providerName != null) {
                    ret.setProcessProviderName(providerName);
                }
            }
            if (isProcessProviderFinal(projectAreaHandle, WORK_ITEM_WORKFLOW_CONFIGURATION_DATA_POINT)) {
                ret.setIsProcessProviderFinal(true);
            }

            List<WorkflowDefinition> workflowDefinitions = ret.getWorkflowDefinitions();
            List<StateGroupDefinition> stateGroups = ret.getStateGroupDefinitions();
            IProcessConfigurationElement[] elements = data.getElements();

            for (int i = 0; i < elements.length; i++) {
                IProcessConfigurationElement elm = elements[i];
                if (WORKFLOW_DEFINITION_ELEMENT.equals(elm.getName())) {
                    WorkflowDefinition wfd = DtoFactory.eINSTANCE.createWorkflowDefinition();
                    wfd.setId(elm.getAttribute("id"));
                    List<Workflow> workflows = wfd.getWorkflows();
                    IProcessConfigurationElement[] workflowElems = elm.getChildren();
                    for (int j = 0; j < workflowElems.length; j++) {
                        IProcessConfigurationElement workflowElem = workflowElems[j];
                        Workflow workflow = DtoFactory.eINSTANCE.createWorkflow();
                        workflow.setName(workflowElem.getAttribute("name"));
                        workflow.setDescription(workflowElem.getAttribute("description"));
                        // The reopen, resolve and start action ids and the duplicate resolution id
                        // are copied as plain attribute values. Null or dangling ids are not
                        // checked here.
                        workflow.setReopenActionId(workflowElem
                                .getAttribute("reopenActionId"));
                        workflow.setResolveActionId(workflowElem
                                .getAttribute("resolveActionId"));
                        workflow.setStartActionId(workflowElem
                                .getAttribute("startActionId"));
                        workflow.setDuplicateResolutionId(workflowElem
                                .getAttribute("duplicateResolutionId"));

                        List<Resolution> resolutions = workflow.getResolutions();
                        List<Action> actions = workflow.getActions();
                        List<State> states = workflow.getStates();
                        // id, name, icon, iconUrl and description are read for every child before
                        // its name is checked. getIconUrl is therefore called even for children
                        // that match none of the three kinds and are dropped.
                        for (IProcessConfigurationElement workflowChildElem : workflowElem.getChildren()) {
                            String elemName = workflowChildElem.getName();
                            String id = workflowChildElem.getAttribute("id");
                            String name = workflowChildElem.getAttribute("name");
                            String icon = workflowChildElem.getAttribute("icon");
                            String iconUrl = getIconUrl(icon, projectAreaHandle);
                            String description = workflowChildElem
                                    .getAttribute("description");
                            if (RESOLUTION_ELEMENT.equals(elemName)) {
                                Resolution resolution = DtoFactory.eINSTANCE.createResolution();
                                resolution.setId(id);
                                resolution.setName(name);
                                resolution.setIcon(icon);
                                resolution.setIconUrl(iconUrl);
                                resolution.setDescription(description);
                                String group = workflowChildElem
                                        .getAttribute("group");
                                // A resolution's group is set only when present, while a state's
                                // group is set even when null.
                                if (group != null) {
                                    resolution.setGroup(group);
                                }

                                resolutions.add(resolution);
                            } else if (ACTION_ELEMENT.equals(elemName)) {
                                Action action = DtoFactory.eINSTANCE.createAction();
                                action.setId(id);
                                action.setName(name);
                                action.setIcon(icon);
                                action.setIconUrl(iconUrl);
                                action.setDescription(description);
                                action.setState(workflowChildElem.getAttribute("state"));
                                List<ResolutionReference> resolutionRefs = action.getResolutions();

                                // Every child of an action becomes a resolution reference with its
                                // id and optional group, whatever the child's element name.
                                for (IProcessConfigurationElement resolutionIdElem : workflowChildElem.getChildren()) {
                                    ResolutionReference rr = DtoFactory.eINSTANCE.createResolutionReference();
                                    rr.setId(resolutionIdElem.getAttribute("id"));
                                    String group = resolutionIdElem
                                            .getAttribute("group");
                                    if (group != null) {
                                        rr.setGroup(group);
                                    }
                                    resolutionRefs.add(rr);
                                }

                                actions.add(action);

                            } else if (STATE_ELEMENT.equals(elemName)) {
                                State state = DtoFactory.eINSTANCE.createState();
                                state.setId(id);
                                state.setName(name);
                                state.setIcon(icon);
                                state.setIconUrl(iconUrl);
                                state.setDescription(description);
                                state.setGroup(workflowChildElem.getAttribute("group"));
                                // showResolution is true only when the attribute is exactly
                                // "true". A missing attribute gives false, which is set
                                // explicitly.
                                state.setShowResolution(
                                        "true".equals(workflowChildElem.getAttribute("showResolution")));
                                List<String> actionIds = state.getActionIds();

                                // Every child of a state contributes its id attribute as an action
                                // id available from that state.
                                for (IProcessConfigurationElement actionIdElem : workflowChildElem.getChildren()) {
                                    actionIds.add(actionIdElem.getAttribute("id"));
                                }
                                states.add(state);
                            }
                        }
                        workflows.add(workflow);
                    }
                    workflowDefinitions.add(wfd);
                } else if (STATEGROUP_DEFINITION_ELEMENT.equals(elm.getName())) {
                    // Category and icon are set only when present; id and name are copied as they
                    // are.
                    StateGroupDefinition sgd = DtoFactory.eINSTANCE.createStateGroupDefinition();
                    sgd.setId(elm.getAttribute("id"));
                    sgd.setName(elm.getAttribute("name"));
                    String category = elm.getAttribute("category");
                    if (category != null) {
                        sgd.setCategory(category);
                    }
                    String icon = elm.getAttribute("icon");
                    if (icon != null) {
                        sgd.setIcon(icon);
                    }
                    stateGroups.add(sgd);
                }
            }
        }
        return ret;
    }

    /**
     * Returns null when the work item library has no configuration. Otherwise it reports OSLC type
     * bindings for four fixed OSLC type ids and two fixed state groups. Both are resolved against
     * the provider project area when the provider's OSLC section is final, and against this
     * project area otherwise.
     */
    @Override
    public OSLCConfigurations getOSLCConfigurations(ParmsGetConfig parms) throws TeamRepositoryException {

        IProjectAreaHandle projectAreaHandle = (IProjectAreaHandle) getItemHandle(IProjectArea.ITEM_TYPE,
                parms.projectAreaItemId);
        IWorkItemServer workItemServer = (IWorkItemServer) WorkItemServerLibraries.getLibrary(this, IWorkItemServer.class);
        IWorkItemConfiguration workItemConfiguration = workItemServer.getWorkItemConfiguration();
        if (workItemConfiguration != null) {
            OSLCConfigurations ret = DtoFactory.eINSTANCE.createOSLCConfigurations();

            // type bindings
            OSLCTypes types = DtoFactory.eINSTANCE.createOSLCTypes();
            ret.setTypeBindings(types);
            ConfigurationDataElement data = (ConfigurationDataElement) getProcessConfigurationData(projectAreaHandle,
                    WORK_ITEM_OSLC_CONFIGURATION_DATA_POINT);
            // A missing OSLC section leaves the final and provider fields unset, but type bindings
            // and state groups are still filled from the work item configuration.
            if (data != null) {
                boolean bFinal = data.isFinal();
                if (bFinal) {
                    ret.setIsFinal(bFinal);
                }
            }
            if (data != null && data.isInheritedFromProcessProvider()) {
                String providerURL = getProcessProviderURL(projectAreaHandle);
                if (providerURL != null) {
                    ret.setProcessProviderURL(providerURL);
                }
                String providerName = getProcessProviderName(projectAreaHandle);
                if (providerName != null) {
                    ret.setProcessProviderName(providerName);
                }
            }

            // get type bindings
            IProjectAreaHandle providerHandle;
            // When the provider marks this section final, the full project area is resolved to
            // read its process provider handle. Bindings and state groups are then read from the
            // provider's configuration instead of this area's.
            if (isProcessProviderFinal(projectAreaHandle, WORK_ITEM_OSLC_CONFIGURATION_DATA_POINT)) {
                ret.setIsProcessProviderFinal(true);
                ProjectArea projectArea = (ProjectArea) workItemServer.getAuditableServer().resolveAuditable(
                        projectAreaHandle,
                        ItemProfile.createFullProfile(projectAreaHandle.getItemType()),
                        null);
                providerHandle = projectArea.getProcessProvider();
            } else {
                providerHandle = projectAreaHandle;
            }
            List<OSLCTypeBinding> typeBindings = types.getTypeBinding();
            // One binding entry is added for each of the four OSLC type ids, in this order. An
            // entry is added even when no work item type is bound, with whatever id
            // getOSLCTypeBinding returns.
            addTypeBinding(providerHandle, workItemConfiguration, typeBindings, "defect"); //$NON-NLS-1$
            addTypeBinding(providerHandle, workItemConfiguration, typeBindings, "planItem"); //$NON-NLS-1$
            addTypeBinding(providerHandle, workItemConfiguration, typeBindings, "task"); //$NON-NLS-1$
            addTypeBinding(providerHandle, workItemConfiguration, typeBindings, "requirementChangeRequest"); //$NON-NLS-1$

            // state groups
            OSLCStateGroups stateGroups = DtoFactory.eINSTANCE.createOSLCStateGroups();
            ret.setStateGroups(stateGroups);
            List<OSLCStsteGroup> stateGroupList = stateGroups.getStateGroup();
            // hard coded state group ids
            StateGroups sgs = workItemConfiguration.getStateGroups(providerHandle, null);
            addStateGroup(providerHandle, sgs, stateGroupList, "com.ibm.team.rqm.stateGroup.readyForTesting.defect"); //$NON-NLS-1$
            addStateGroup(providerHandle, sgs, stateGroupList, "com.ibm.team.rqm.stateGroup.readyForTesting"); //$NON-NLS-1$

            return ret;
        }
        return null;
    }

    /**
     * Takes the work item type id bound to the OSLC type from the work item configuration of the
     * given area, with no progress monitor, and appends one binding.
     */
    private void addTypeBinding(IProjectAreaHandle projectAreaHandle, IWorkItemConfiguration workItemConfiguration,
            List<OSLCTypeBinding> typeBindings, String oslcTypeId) throws TeamRepositoryException {
        OSLCTypeBinding typeBinding = DtoFactory.eINSTANCE.createOSLCTypeBinding();
        typeBinding.setOslcTypeId(oslcTypeId);
        typeBinding.setWorkItemTypeId(workItemConfiguration.getOSLCTypeBinding(projectAreaHandle, oslcTypeId, null));
        typeBindings.add(typeBinding);
    }

    /**
     * Exports only the first state and the first resolution of the group, each as a scoped
     * identifier. For example, a group with states [s1, s2] is reported with state s1. Empty lists
     * leave the field unset.
     */
    private void addStateGroup(IProjectAreaHandle projectAreaHandle, StateGroups src, List<OSLCStsteGroup> target, String id)
            throws TeamRepositoryException {
        StateGroups.StateGroup sg = src.getStateGroup(id);
        if (sg != null) {
            OSLCStsteGroup stateg = DtoFactory.eINSTANCE.createOSLCStsteGroup();
            stateg.setId(sg.getIdentifier());
            List<Identifier<IState>> states = sg.getStateIds();
            if (states.size() > 0) {
                Identifier<IState> i = states.get(0);
                stateg.setState(i.getScopedIdentifier());
            }
            List<Identifier<IResolution>> resolutions = sg.getResolutionIds();
            if (resolutions.size() > 0) {
                Identifier<IResolution> i = resolutions.get(0);
                stateg.setResolution(i.getScopedIdentifier());
            }
            target.add(stateg);
        }
    }

    private IRepositoryItemService getRepoItemService() {
        return (IRepositoryItemService) getService(IRepositoryItemService.class);
    }

    /**
     * Stores new configuration for a project area. The handle is pinned to parms.stateId, so the
     * working copy is made from that exact state. The JSON sections that were supplied are parsed
     * and passed to the process specification store together. Persisted enumerations are then
     * synchronized, and the cached work item configuration is flushed. Any exception, including a
     * TeamRepositoryException, is printed and rethrown wrapped in a new TeamRepositoryException.
     */
    @Override
    public void postWorkItemConfigurations(ParmsPostWorkItemConfig parms) throws TeamRepositoryException {
        try {
            IRepositoryItemService repoService = getRepoItemService();
            IProjectAreaHandle projectAreaHandle = (IProjectAreaHandle) IProjectArea.ITEM_TYPE.createItemHandle(
                    UUID.valueOf(parms.projectAreaItemId), UUID.valueOf(parms.stateId));
            IProjectArea projectArea = (IProjectArea) repoService.fetchState(projectAreaHandle,
                    IRepositoryItemService.COMPLETE).getWorkingCopy();

            ProcessSpecificationStore store = new ProcessSpecificationStore(projectArea,
                    (IProcessServerService) getService(IProcessServerService.class),
                    (IContentService) getService(IContentService.class));

            // Each of the five JSON sections is optional. A null string stays null and is passed
            // as null to addWorkItemConfigData.
            JSONObject types = null;
            JSONObject enumerations = null;
            JSONObject oslc = null;
            JSONObject workflows = null;
            JSONObject presentations = null;
            if (parms.types != null) {
                Reader r = new StringReader(parms.types);
                types = JSONObject.parse(r);
            }
            if (parms.enumerations != null) {
                Reader r = new StringReader(parms.enumerations);
                enumerations = JSONObject.parse(r);
            }
            if (parms.oslc != null) {
                Reader r = new StringReader(parms.oslc);
                oslc = JSONObject.parse(r);
            }
            if (parms.workflows != null) {
                Reader r = new StringReader(parms.workflows);
                workflows = JSONObject.parse(r);
            }
            if (parms.presentations != null) {
                Reader r = new StringReader(parms.presentations);
                presentations = JSONObject.parse(r);
            }
            // The specification is written first. Database enumerations are synchronized
            // afterwards, and only when an enumerations section was supplied, so omitting it
            // leaves the persisted enumerations untouched.
            store.addWorkItemConfigData(types, enumerations, oslc, workflows, presentations);
            if (enumerations != null) {
                updateEnumerationsInDb(projectArea, enumerations);
            }
            // flush the cached work item configuration of the project area
            if (oslc != null) {
                IWorkItemServer workItemServer = (IWorkItemServer) WorkItemServerLibraries.getLibrary(this,
                        IWorkItemServer.class);
                IWorkItemConfiguration workItemConfiguration = workItemServer.getWorkItemConfiguration();
                if (workItemConfiguration instanceof CacheHelper) {
                    ((CacheHelper) workItemConfiguration).flushCache(projectArea);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            throw new TeamRepositoryException(e);
        }
    }

    /**
     * Makes the persisted enumerations match the posted JSON. Every persisted enumeration starts
     * out marked for deletion. Each posted enumeration whose storeInDb is true is unmarked and
     * saved as a newly built item with its literals. Those still marked are deleted after all
     * saves. For example, with e1 and e2 persisted, posting e1 with storeInDb true and e2 with
     * storeInDb false saves e1 and deletes e2.
     */
    private void updateEnumerationsInDb(IProjectArea projectArea, JSONObject enumerations) throws TeamRepositoryException {
        IEnumerationService enumService = (IEnumerationService) getService(IEnumerationService.class);
        Enumeration[] persistedEnumerations = enumService.resolveEnumerations(projectArea);
        Map<String, Enumeration> enumsToDelete = new HashMap<String, Enumeration>();

        for (Enumeration enumeration : persistedEnumerations) {
            enumsToDelete.put(enumeration.getIdentifier(), enumeration);
        }

        // The JSON must hold an "enumerations" array; its entries are read as JSON objects
        // carrying id, displayName, externalValue and literals.
        JSONArray enumArray = (JSONArray) enumerations.get("enumerations");
        int numEnum = enumArray.size();
        for (int i = 0; i < numEnum; i++) {
            JSONObject enumeration = (JSONObject) enumArray.get(i);
            // storeInDb must be present and true. Enumerations without it live only in the process
            // specification and are neither saved nor kept from deletion.
            if (enumeration.get("storeInDb") != null
                    && (Boolean) enumeration.get("storeInDb")) {
                String id = (String) enumeration.get("id");
                String name = (String) enumeration.get("displayName");
                String externalValue = (String) enumeration.get("externalValue");
                JSONArray literals = (JSONArray) enumeration.get("literals");
                enumsToDelete.remove(id);
                // A fresh enumeration item is created for every save, marked with the public
                // context and tied to the project area. The previously persisted item with the
                // same id is not reused.
                Enumeration persistedEnumeration = (Enumeration) EnumerationsHelper.getEnumerationItemType()
                        .createItem();
                persistedEnumeration.setContextId(IContext.PUBLIC);
                persistedEnumeration.setProjectArea(projectArea);
                persistedEnumeration.setName(name);
                persistedEnumeration.setExternalValue(externalValue);
                persistedEnumeration.setIdentifier(id);

                // A missing literals array saves the enumeration with no literals.
                if (literals != null) {
                    for (int j = 0; j < literals.size(); j++) {
                        JSONObject literal = (JSONObject) literals.get(j);
                        Boolean isDefault = (Boolean) literal.get("defaultValue");
                        Boolean isUnassigned = (Boolean) literal.get("unassigned");
                        Boolean isArchived = (Boolean) literal.get("archived");
                        String icon = (String) literal.get("icon");
                        String literalId = (String) literal.get("id");
                        String literalName = (String) literal.get("name");
                        String lexternalValue = (String) literal
                                .get("externalValue");

                        com.ibm.team.workitem.common.internal.enumeration.Literal persistedLiteral = EnumerationFactory.eINSTANCE
                                .createLiteral();
                        // Each literal is initialized as a new item before its fields are set.
                        Utils.initNew(persistedLiteral);
                        persistedLiteral.setIdentifier(literalId);
                        persistedLiteral.setName(literalName);
                        persistedLiteral.setExternalValue(lexternalValue);
                        persistedLiteral.setIconUrl(icon);
                        // The sequence value is the literal's position in the posted array, so
                        // order is kept. For example, the third literal gets 2.
                        persistedLiteral.setSequenceValue(j);
                        if (isArchived != null && isArchived) {
                            persistedLiteral.setArchived(isArchived);
                        }
                        // Default and unassigned are stored as literal ids on the enumeration. If
                        // several literals are flagged, each later one overwrites the earlier id,
                        // so the last flagged literal wins.
                        if (isDefault != null && isDefault) {
                            persistedEnumeration.setDefaultLiteralId(persistedLiteral.getIdentifier());
                        }
                        if (isUnassigned != null && isUnassigned) {
                            persistedEnumeration.setUnassignedLiteralId(persistedLiteral.getIdentifier());
                        }
                        persistedEnumeration.getLiterals().add(persistedLiteral);
                    }
                }

                enumService.save(persistedEnumeration);
            }
        }
        Collection<Enumeration> enumerationsToDelete = enumsToDelete.values();
        for (Enumeration enumeration : enumerationsToDelete) {
            enumService.delete(enumeration);
        }

    }

    /**
     * Returns one description per attribute value provider registered in the global registry, in
     * registry order. None of it depends on the project area. The icon is the URL's string form,
     * or null when the descriptor has no icon URL.
     */
    @Override
    public ProviderDescriptionDTO[] getProviderDescriptions(ParmsGetProviderDescriptions parms)
            throws TeamRepositoryException {
        List<AttributeValueProviderDescriptor> descriptors = AttributeValueProviderRegistry.getInstance()
                .getDescriptors();
        ProviderDescriptionDTO[] dtos = new ProviderDescriptionDTO[descriptors.size()];
        for (int i = 0; i < dtos.length; i++) {
            AttributeValueProviderDescriptor descriptor = descriptors.get(i);
            ProviderDescriptionDTO dto = DtoFactory.eINSTANCE.createProviderDescriptionDTO();
            dto.setId(descriptor.getId());
            URL iconURL = descriptor.getIconURL();
            dto.setIcon(iconURL != null ? iconURL.toString() : null);
            dto.setName(descriptor.getName());
            dto.setElementName(descriptor.getElementName());
            dto.setRequiresConfiguration(descriptor.requiresConfiguration());
            // Attribute types and attributes are copied into the DTO's own lists with addAll.
            dto.getAttributeTypes().addAll(descriptor.getAttributeTypes());
            dto.getAttributes().addAll(descriptor.getAttributes());
            dto.setScriptClass(descriptor.getScriptClass());
            dtos[i] = dto;
        }
        return dtos;
    }

    @Override
    public boolean getProcessScriptsEnabled(ParmsGetProcessScriptsEnabled params) throws TeamRepositoryException {
        IWorkItemServer workItemServer = (IWorkItemServer) getService(IWorkItemServer.class);
        // Asks the internal work item server whether process scripts are allowed, passing null as
        // the argument.
        return workItemServer.getInternal().allowProcessScripts(null);
    }

}
