/*
 * Computes content-assist proposals and template context types for a process settings source
 * editor, working from the model element at the cursor and its ancestors. Proposals come from the
 * process extension registry (operations, events, static data, participants, advisors, event
 * handlers), from the cached action trees of operations, and from platform extension contributions
 * that supply attribute values. Loading actions or querying attribute value providers runs in a
 * single background Job; while it runs, a placeholder proposal is returned. When the job finishes,
 * content assist is re-triggered on the UI thread so the cached results appear. assistSessionEnded
 * cancels the job and clears the attribute value cache.
 */
package com.ibm.team.process.internal.ide.ui.settings.assist;

import com.ibm.team.process.client.workingcopies.IProcessContainerWorkingCopy;
import com.ibm.team.process.common.IProcessArea;
import com.ibm.team.process.ide.ui.IAttributeValueProposalProvider;
import com.ibm.team.process.ide.ui.IProcessCompletionProposal;
import com.ibm.team.process.internal.client.workingcopies.ProcessModelHandle;
import com.ibm.team.process.internal.common.model.AbstractElement;
import com.ibm.team.process.internal.common.model.settings.BehaviorElement;
import com.ibm.team.process.internal.common.model.settings.BehaviorRoleElement;
import com.ibm.team.process.internal.common.model.settings.ChangeEventConfiguration;
import com.ibm.team.process.internal.common.model.settings.IterationConfiguration;
import com.ibm.team.process.internal.common.model.settings.OperationBehaviorConfiguration;
import com.ibm.team.process.internal.common.model.settings.OperationPermissionsConfiguration;
import com.ibm.team.process.internal.common.model.settings.PermissionActionElement;
import com.ibm.team.process.internal.common.model.settings.PermissionsElement;
import com.ibm.team.process.internal.common.model.settings.PermissionsRoleElement;
import com.ibm.team.process.internal.common.model.settings.ProcessConfigurationElement;
import com.ibm.team.process.internal.ide.ui.ImagePool;
import com.ibm.team.process.internal.ide.ui.ProcessIdeUIPlugin;
import com.ibm.team.process.internal.ide.ui.extension.AdvisorExtension;
import com.ibm.team.process.internal.ide.ui.extension.EventExtension;
import com.ibm.team.process.internal.ide.ui.extension.IAdvisorExtension;
import com.ibm.team.process.internal.ide.ui.extension.IConfigurationPointExtension;
import com.ibm.team.process.internal.ide.ui.extension.IEventHandlerExtension;
import com.ibm.team.process.internal.ide.ui.extension.IParticipantExtension;
import com.ibm.team.process.internal.ide.ui.extension.IProcessExtension;
import com.ibm.team.process.internal.ide.ui.extension.OperationExtension;
import com.ibm.team.process.internal.ide.ui.extension.ParticipantExtension;
import com.ibm.team.process.internal.ide.ui.extension.StaticConfigurationDataExtension;
import com.ibm.team.process.internal.ide.ui.extension.StaticOperationExtension;
import com.ibm.team.process.internal.ide.ui.settings.AbstractProcessSourceEditor;
import com.ibm.team.process.internal.ide.ui.settings.text.ProcessCustomizationEditorInput;
import com.ibm.team.process.internal.ide.ui.settings.text.ProcessSpecificationEditorInput;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.TeamRepositoryException;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.ListIterator;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExtensionRegistry;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.ISafeRunnable;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.OperationCanceledException;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.SafeRunner;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.SubProgressMonitor;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.text.IRegion;
import org.eclipse.jface.text.ITextViewer;
import org.eclipse.jface.text.Position;
import org.eclipse.jface.text.contentassist.CompletionProposal;
import org.eclipse.jface.text.contentassist.ContentAssistEvent;
import org.eclipse.jface.text.contentassist.ICompletionProposal;
import org.eclipse.jface.text.templates.TemplateContextType;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IEditorInput;

/**
 * Subclasses supply the schema URI, the supported source type and the process area. The proposal
 * builders here share one replacement-range rule: offset minus prefix length, and selection length
 * plus prefix length.
 */
public abstract class AbstractSettingsEditorCompletionProcessor extends AbstractSourceEditorCompletionProcessor {
    
    /**
     * Element and attribute names read from the attributeValueProposalProviders contributions in
     * findMatchingExtensionProviders.
     */
    private static final String TAG_ATTRIBUTE = "attribute"; //$NON-NLS-1$
    private static final String TAG_NAMESPACE = "namespace"; //$NON-NLS-1$
    private static final String TAG_SOURCE_TYPE = "sourceType"; //$NON-NLS-1$
    
    private static final String ATTR_NAME = "name"; //$NON-NLS-1$
    private static final String ATTR_URI = "uri"; //$NON-NLS-1$
    private static final String ATTR_VALUE = "value"; //$NON-NLS-1$

    /**
     * Pseudo action id offered first in every non-empty action proposal list, whatever prefix was
     * typed.
     */
    private static final String ANY_ACTION = "any"; //$NON-NLS-1$
    
    /**
     * Display text of the placeholder proposal shown while a background job computes the real
     * proposals.
     */
    protected static final String PENDING_PROPOSALS_MESSAGE = Messages.AbstractSettingsEditorCompletionProcessor_0; 
    
    /**
     * Attribute value proposals produced by the background job. Once non-null they are returned
     * for every request until assistSessionEnded resets the field to null. NO_PROPOSALS, not null,
     * marks a finished job that found nothing.
     */
    private ICompletionProposal[] fExtensionProposals;
    /**
     * The one scheduled proposals job, or null. It is set and cleared under jobLock so a second
     * job is not scheduled while one is registered here.
     */
    private Job fBackgroundProposalsJob;
    /**
     * Monitor guarding fBackgroundProposalsJob between the UI thread and the job thread.
     */
    private Object jobLock = new Object();

    public AbstractSettingsEditorCompletionProcessor(AbstractProcessSourceEditor editor) {
        super(editor);
    }

    /**
     * Returns null for a missing viewer or region. Document context types -1 and 1 always look up
     * a template context from the model element. Type 0 does so only at a tag start, and any other
     * type yields null.
     */
    protected TemplateContextType getContextType(ITextViewer viewer, IRegion region) {
        if (viewer == null || region == null)
            return null;
        
        DocumentContext docContext = getDocumentContext(viewer);
        
        int docContextType = docContext.getDocumentContextType();
        switch (docContextType) {
        case -1:
        case 1:
            return internalGetTemplateContextType(docContext);
        case 0:
            if (docContext.isTagStartContext()) {
                return internalGetTemplateContextType(docContext);
            }
            break;
        }
        
        return null;
    }
    
    /**
     * Maps the model element at the cursor to a template context id and resolves it. Without a
     * model handle or context, or for an element with no id mapping, the result is null.
     */
    private TemplateContextType internalGetTemplateContextType(DocumentContext docContext) {
        ProcessModelHandle model = getModelHandle();
        if (model == null || docContext == null) {
            return null;
        }
        
        AbstractElement element = docContext.getModelElement();
        String contextTypeId = getTemplateContextTypeId(element);
        if (contextTypeId != null) {
            return getTemplateContextType(contextTypeId);
        }
        return null;
    }
    
    /**
     * The instanceof checks run in order and the first match wins, so ProcessConfigurationElement
     * is only consulted for elements that matched none of the types above. Only its
     * "preconditions" and "followup-actions" names map to ids; any other name falls through to
     * null.
     */
    protected String getTemplateContextTypeId(AbstractElement element) {
        if (element instanceof IterationConfiguration) {
            return "com.ibm.team.process.IterationContextType"; //$NON-NLS-1$
        } else if (element instanceof PermissionsElement) {
            return "com.ibm.team.process.PermissionsContextType"; //$NON-NLS-1$
        } else if (element instanceof PermissionsRoleElement) {
            return "com.ibm.team.process.PermissionsRoleContextType"; //$NON-NLS-1$
        } else if (element instanceof OperationPermissionsConfiguration) {
            return "com.ibm.team.process.PermissionsOperationContextType"; //$NON-NLS-1$
        } else if (element instanceof BehaviorElement) {
            return "com.ibm.team.process.BehaviorContextType"; //$NON-NLS-1$
        } else if (element instanceof BehaviorRoleElement) {
            return "com.ibm.team.process.BehaviorRoleContextType"; //$NON-NLS-1$
        } else if (element instanceof OperationBehaviorConfiguration) {
            return "com.ibm.team.process.BehaviorOperationContextType"; //$NON-NLS-1$
        } else if (element instanceof ChangeEventConfiguration) {
            return "com.ibm.team.process.ChangeEventContextType"; //$NON-NLS-1$
        } else if (element instanceof ProcessConfigurationElement) {
            String elementName = element.getName();
            String contextTypeId = null;
            if (elementName.equals("preconditions")) { //$NON-NLS-1$
                contextTypeId = "com.ibm.team.process.PreconditionsContextType"; //$NON-NLS-1$
            } else if (elementName.equals("followup-actions")) { //$NON-NLS-1$
                contextTypeId = "com.ibm.team.process.FollowupActionsContextType"; //$NON-NLS-1$
            }
            if (contextTypeId != null) {
                AbstractElement parentElement = element.getParentElement();
                if (parentElement instanceof OperationBehaviorConfiguration) {
                    OperationBehaviorConfiguration behavior = (OperationBehaviorConfiguration)parentElement;
                    String operationId = behavior.getId();
                    // When the parent operation behavior has a non-blank id, that id is appended
                    // after '#'. For example, preconditions under operation "op.save" yields
                    // "com.ibm.team.process.PreconditionsContextType#op.save"; a blank or missing
                    // id leaves the plain id.
                    if (operationId != null && !operationId.trim().equals("")) {  //$NON-NLS-1$
                        contextTypeId = new StringBuffer(contextTypeId).append('#').append(operationId).toString();
                    }
                }
                return contextTypeId;
            }
        }
        return null;
    }
    
    protected abstract String getProcessSchemaURI();
    
    /**
     * Proposes operation ids for configuration point type 1, which extensionMatchesType pairs with
     * OperationExtension.
     */
    protected ICompletionProposal[] computeOperationIdProposals(DocumentContext docContext, boolean permissionProposals, ITeamRepository repo) {
        return computeOperationIdProposals(docContext, 1, permissionProposals, repo);
    }

    /**
     * Same as above with type 5, which extensionMatchesType pairs with StaticOperationExtension.
     */
    protected ICompletionProposal[] computeProjectOperationIdProposals(DocumentContext docContext, boolean permissionProposals, ITeamRepository repo) {
        return computeOperationIdProposals(docContext, 5, permissionProposals, repo);
    }
    
    /**
     * Returns NO_PROPOSALS when the registry has no configuration points at all, but an empty
     * array when points exist and none pass the filters. A point must match the type and be an
     * OperationExtension. permissionProposals true requires it to allow permission specification;
     * false requires it to allow behavior specification.
     */
    protected ICompletionProposal[] computeOperationIdProposals(DocumentContext docContext, int configPointType, boolean permissionProposals, ITeamRepository repo) {
        IConfigurationPointExtension[] configPoints = getProcessExtensionRegistry(repo).getConfigurationPoints();
        if (configPoints.length > 0) {
            ArrayList proposals = new ArrayList();
            String prefix = docContext.getPrefixText();
            // The replacement covers the typed prefix plus any selection. With prefix "ab" at
            // offset 10 and a 3-character selection, the proposal replaces 5 characters starting
            // at offset 8.
            int replacementOffset = docContext.getOffset() - prefix.length();
            int replacementLength = docContext.getSelectionLength() + prefix.length();
            for (int i = 0; i < configPoints.length; i++) {
                IConfigurationPointExtension point = configPoints[i];
                if (extensionMatchesType(point, configPointType) && point instanceof OperationExtension) {
                    OperationExtension extension = (OperationExtension)point;
                    if ((!permissionProposals || extension.allowsPermissionSpecification())
                            && (permissionProposals || extension.allowsBehaviorSpecification())) {
                        String replacementString = point.getIdentifier();
                        String displayString = point.getName();
                        // The prefix is compared with the lowercased name and the lowercased
                        // identifier, and a point is kept if either starts with it. An empty
                        // prefix keeps every point.
                        if (displayString.toLowerCase().startsWith(prefix) || replacementString.toLowerCase().startsWith(prefix)) {
                            // The label is wrapped by one of two messages depending on whether the
                            // point is client-defined, and the image chosen below follows the same
                            // split.
                            if (point.isClientDefined()) {
                                displayString = NLS.bind(Messages.AbstractSettingsEditorCompletionProcessor_2, displayString); 
                            } else {
                                displayString = NLS.bind(Messages.AbstractSettingsEditorCompletionProcessor_3, displayString); 
                            }
                            String replacementNs = null;
                            String namespace = point.getSchemaNamespace();
                            // A namespace is passed to the proposal only when it differs from the
                            // namespace of the element being edited. A null or equal namespace
                            // passes null.
                            if (namespace != null && !namespace.equals(docContext.getModelElement().getNamespaceURI())) {
                                replacementNs = namespace;
                            }
                            proposals.add(new ConfigPointIdProposal(new Position(replacementOffset, replacementLength), 
                                    replacementString, displayString, replacementNs, point.getDescription(), getConfigPointImage(configPointType, point.isClientDefined())));
                        }
                    }
                }
            }
            return (ICompletionProposal[])proposals.toArray(new ICompletionProposal[proposals.size()]);
        }
        return NO_PROPOSALS;
    }
    
    /**
     * Same prefix, label and namespace handling as computeOperationIdProposals. Here, though, any
     * extension matching configPointType is offered, with no OperationExtension check and no
     * permission or behavior filter.
     */
    protected ICompletionProposal[] computeConfigPointProposals(DocumentContext docContext, int configPointType, ITeamRepository repo) {
        IConfigurationPointExtension[] configPoints = getProcessExtensionRegistry(repo).getConfigurationPoints();
        if (configPoints.length > 0) {
            ArrayList proposals = new ArrayList();
            String prefix = docContext.getPrefixText();
            int replacementOffset = docContext.getOffset() - prefix.length();
            int replacementLength = docContext.getSelectionLength() + prefix.length();
            for (int i = 0; i < configPoints.length; i++) {
                IConfigurationPointExtension point = configPoints[i];
                if (extensionMatchesType(point, configPointType)) {
                    String replacementString = point.getIdentifier();
                    String displayString = point.getName();
                    if (displayString.toLowerCase().startsWith(prefix) || replacementString.toLowerCase().startsWith(prefix)) {
                        if (point.isClientDefined()) {
                            displayString = NLS.bind(Messages.AbstractSettingsEditorCompletionProcessor_2, displayString); 
                        } else {
                            displayString = NLS.bind(Messages.AbstractSettingsEditorCompletionProcessor_3, displayString); 
                        }
                        String replacementNs = null;
                        String namespace = point.getSchemaNamespace();
                        if (namespace != null && !namespace.equals(docContext.getModelElement().getNamespaceURI())) {
                            replacementNs = namespace;
                        }
                        proposals.add(new ConfigPointIdProposal(new Position(replacementOffset, replacementLength), 
                                replacementString, displayString, replacementNs, point.getDescription(), getConfigPointImage(configPointType, point.isClientDefined())));
                    }
                }
            }
            return (ICompletionProposal[])proposals.toArray(new ICompletionProposal[proposals.size()]);
        }
        return NO_PROPOSALS;
    }

    /**
     * Types 1 and 5 use the operation image, 2 and 6 the event image, and 4 the static
     * configuration data image, each in a client or server variant. Any other type passes a null
     * descriptor to getImage.
     */
    private Image getConfigPointImage(int configPointType, boolean isClientDefined) {
        ImageDescriptor imageDescriptor = null;
        switch (configPointType) {
        case 1:
        case 5:
            imageDescriptor = isClientDefined ? ImagePool.PROCESS_OPERATION : ImagePool.PROCESS_OPERATION_SERVER;
            break;
        case 2:
        case 6:
            imageDescriptor = isClientDefined ? ImagePool.PROCESS_EVENT : ImagePool.PROCESS_EVENT_SERVER;
            break;
        case 4:
            imageDescriptor = isClientDefined ? ImagePool.PROCESS_STATIC_CONFIGURATION_DATA : ImagePool.PROCESS_STATIC_CONFIGURATION_DATA_SERVER;
            break;
        default:
            break;
        }
        return getImage(imageDescriptor);
    }

    /**
     * Most types require the exact extension class, so subclasses of the named classes do not
     * match. Types 2 and 6 accept any EventExtension and split on isProjectEvent: 2 takes
     * non-project events and 6 takes project events. Unknown types match nothing.
     */
    protected boolean extensionMatchesType(IProcessExtension extension, int elementType) {
        Class extensionClass = extension.getClass();
        switch (elementType) {
        case 1:
            return extensionClass.equals(OperationExtension.class);
        case 5:
            return extensionClass.equals(StaticOperationExtension.class);
        case 2:
            if (extension instanceof EventExtension) {
                return !((EventExtension)extension).isProjectEvent();
            }
            return false;
        case 6:
            if (extension instanceof EventExtension) {
                return ((EventExtension)extension).isProjectEvent();
            }
            return false;
        case 4:
            return extensionClass.equals(StaticConfigurationDataExtension.class);
        case -2:
            return extensionClass.equals(AdvisorExtension.class);
        case -1:
            return extensionClass.equals(ParticipantExtension.class);
        default:
            return false;
        }
    }

    /**
     * Deprecated participants and those bound to a different operation are removed before prefix
     * matching, and if none remain NO_PROPOSALS is returned. Client-defined participants get the
     * plain participant image, others the server variant.
     */
    protected ICompletionProposal[] computeOperationParticipantProposals(DocumentContext docContext, ITeamRepository repo) {
        IParticipantExtension[] participantExtensions = getProcessExtensionRegistry(repo).getParticipantExtensions();
        AbstractElement modelElement = docContext.getModelElement();
        participantExtensions = filterParticipantProposals(participantExtensions, modelElement);
        if (participantExtensions.length > 0) {
            ArrayList proposals = new ArrayList();
            String prefix = docContext.getPrefixText();
            int replacementOffset = docContext.getOffset() - prefix.length();
            int replacementLength = docContext.getSelectionLength() + prefix.length();
            // Read once before the loop, because every proposal compares its namespace against
            // this same element namespace.
            String namespaceURI = modelElement.getNamespaceURI();
            for (int i = 0; i < participantExtensions.length; i++) {
                IParticipantExtension participant = participantExtensions[i];
                String replacementString = participant.getIdentifier();
                String displayString = participant.getName();
                if (displayString.toLowerCase().startsWith(prefix) || replacementString.toLowerCase().startsWith(prefix)) {
                    Image participantImage = null;
                    if (participant.isClientDefined()) {
                        displayString = NLS.bind(Messages.AbstractSettingsEditorCompletionProcessor_2, displayString); 
                        participantImage = getImage(ImagePool.PROCESS_PARTICIPANT);
                    } else {
                        displayString = NLS.bind(Messages.AbstractSettingsEditorCompletionProcessor_3, displayString); 
                        participantImage = getImage(ImagePool.PROCESS_PARTICIPANT_SERVER);
                    }
                    String replacementNs = null;
                    String namespace = participant.getSchemaNamespace();
                    if (namespace != null && !namespace.equals(namespaceURI)) {
                        replacementNs = namespace;
                    }
                    proposals.add(new ConfigPointIdProposal(new Position(replacementOffset, replacementLength), 
                            replacementString, displayString, replacementNs, participant.getDescription(), participantImage));
                }
            }
            // An empty array, not NO_PROPOSALS, when participants survived filtering but none
            // matched the prefix.
            return (ICompletionProposal[])proposals.toArray(new ICompletionProposal[proposals.size()]);
        }
        return NO_PROPOSALS;
    }
    
    /**
     * Mirrors computeOperationParticipantProposals for advisor extensions, using
     * filterAdvisorProposals and the advisor images.
     */
    protected ICompletionProposal[] computeOperationAdvisorProposals(DocumentContext docContext, ITeamRepository repo) {
        IAdvisorExtension[] advisorExtensions = getProcessExtensionRegistry(repo).getAdvisorExtensions();
        AbstractElement modelElement = docContext.getModelElement();
        advisorExtensions = filterAdvisorProposals(advisorExtensions, modelElement);
        if (advisorExtensions.length > 0) {
            ArrayList proposals = new ArrayList();
            String prefix = docContext.getPrefixText();
            int replacementOffset = docContext.getOffset() - prefix.length();
            int replacementLength = docContext.getSelectionLength() + prefix.length();
            String namespaceURI = modelElement.getNamespaceURI();
            for (int i = 0; i < advisorExtensions.length; i++) {
                IAdvisorExtension advisor = advisorExtensions[i];
                String replacementString = advisor.getIdentifier();
                String displayString = advisor.getName();
                if (displayString.toLowerCase().startsWith(prefix) || replacementString.toLowerCase().startsWith(prefix)) {
                    Image advisorImage = null;
                    if (advisor.isClientDefined()) {
                        displayString = NLS.bind(Messages.AbstractSettingsEditorCompletionProcessor_2, displayString); 
                        advisorImage = getImage(ImagePool.PROCESS_ADVISOR);
                    } else {
                        displayString = NLS.bind(Messages.AbstractSettingsEditorCompletionProcessor_3, displayString); 
                        advisorImage = getImage(ImagePool.PROCESS_ADVISOR_SERVER);
                    }
                    String replacementNs = null;
                    String namespace = advisor.getSchemaNamespace();
                    if (namespace != null && !namespace.equals(namespaceURI)) {
                        replacementNs = namespace;
                    }
                    proposals.add(new ConfigPointIdProposal(new Position(replacementOffset, replacementLength), 
                            replacementString, displayString, replacementNs, advisor.getDescription(), advisorImage));
                }
            }
            return (ICompletionProposal[])proposals.toArray(new ICompletionProposal[proposals.size()]);
        }
        return NO_PROPOSALS;
    }
    
    /**
     * Copies the array into an ArrayList because the fixed-size list from Arrays.asList cannot
     * remove elements. An extension is dropped if it is deprecated, or if it names a valid
     * operation id that differs from the enclosing operation id. With no operation ancestor that
     * id is null, so every extension with a valid id is dropped and only unrestricted ones stay.
     */
    private IParticipantExtension[] filterParticipantProposals(IParticipantExtension[] participantExtensions, AbstractElement modelElement) {
        List proposals = new ArrayList(Arrays.asList(participantExtensions));
        String operationId = getOperationId(modelElement);
        ListIterator iter = proposals.listIterator();
        while (iter.hasNext()) {
            IParticipantExtension extension = (IParticipantExtension)iter.next();
            String validId = extension.getValidOperationIdentifier();
            if (extension.isDeprecated() || (validId != null && !validId.equals(operationId))) {
                iter.remove();
            }
        }
        return (IParticipantExtension[])proposals.toArray(new IParticipantExtension[proposals.size()]);
    }
    
    /**
     * Same filtering rule as filterParticipantProposals, applied to advisors.
     */
    private IAdvisorExtension[] filterAdvisorProposals(IAdvisorExtension[] advisorExtensions, AbstractElement modelElement) {
        List proposals = new ArrayList(Arrays.asList(advisorExtensions));
        String operationId = getOperationId(modelElement);
        ListIterator iter = proposals.listIterator();
        while (iter.hasNext()) {
            IAdvisorExtension extension = (IAdvisorExtension)iter.next();
            String validId = extension.getValidOperationIdentifier();
            if (extension.isDeprecated() || (validId != null && !validId.equals(operationId))) {
                iter.remove();
            }
        }
        return (IAdvisorExtension[])proposals.toArray(new IAdvisorExtension[proposals.size()]);
    }

    /**
     * Walks the ancestors, starting from the parent rather than the element itself, and returns
     * the id of the nearest OperationBehaviorConfiguration. Returns null when there is none.
     */
    private String getOperationId(AbstractElement modelElement) {
        AbstractElement parentElement = modelElement.getParentElement();
        while (parentElement != null) {
            if (parentElement instanceof OperationBehaviorConfiguration) {
                OperationBehaviorConfiguration configuration = (OperationBehaviorConfiguration)parentElement;
                return configuration.getId();
            }
            parentElement = parentElement.getParentElement();
        }
        return null;
    }

    /**
     * Event handlers are filtered by the enclosing change event's id. These proposals carry no
     * image and no client/server label.
     */
    protected ICompletionProposal[] computeEventHandlerProposals(DocumentContext context, ITeamRepository repo) {
        IEventHandlerExtension[] handlers = getProcessExtensionRegistry(repo).getEventHandlerExtensions();
        AbstractElement modelElement = context.getModelElement();
        handlers = filterEventHandlerProposals(handlers, modelElement);
        if (handlers.length > 0) {
            ArrayList proposals = new ArrayList();
            String prefix = context.getPrefixText();
            int replacementOffset = context.getOffset() - prefix.length();
            int replacementLength = context.getSelectionLength() + prefix.length();
            for (int i = 0; i < handlers.length; i++) {
                IEventHandlerExtension handler = handlers[i];
                String replacementString = handler.getIdentifier();
                String displayString = handler.getName();
                // An empty handler name falls back to the identifier, which then serves both as
                // the label and in prefix matching.
                if (displayString.length() == 0) {
                    displayString = replacementString;
                }
                if (displayString.toLowerCase().startsWith(prefix) || replacementString.toLowerCase().startsWith(prefix)) {
                    String replacementNs = null;
                    String namespace = handler.getSchemaNamespace();
                    if (namespace != null && !namespace.equals(modelElement.getNamespaceURI())) {
                        replacementNs = namespace;
                    }
                    proposals.add(new ConfigPointIdProposal(new Position(replacementOffset, replacementLength), 
                            replacementString, displayString, replacementNs, handler.getDescription(), null));
                }
            }
            return (ICompletionProposal[])proposals.toArray(new ICompletionProposal[proposals.size()]);
        }
        return NO_PROPOSALS;
    }

    /**
     * Finds the nearest ancestor whose element name is "change-event" and reads its id attribute;
     * without such an ancestor the event id is null. Handlers are removed if deprecated, or if
     * they declare a valid category different from that id, so with a null id only handlers
     * without a category remain.
     */
    private IEventHandlerExtension[] filterEventHandlerProposals(IEventHandlerExtension[] eventHandlers, AbstractElement modelElement) {
        List proposals = new ArrayList(Arrays.asList(eventHandlers));
        AbstractElement parentElement = modelElement.getParentElement();
        while (parentElement != null) {
            if (parentElement.getName().equals("change-event")) { //$NON-NLS-1$
                break;
            }
            parentElement = parentElement.getParentElement();
        }
        String eventId = null;
        if (parentElement != null) {
            eventId = parentElement.getAttribute("id"); //$NON-NLS-1$
        }
        ListIterator iter = proposals.listIterator();
        while (iter.hasNext()) {
            IEventHandlerExtension extension = (IEventHandlerExtension)iter.next();
            String validCategory = extension.getValidCategory();
            if (extension.isDeprecated() || (validCategory != null && !validCategory.equals(eventId))) {
                iter.remove();
            }
        }
        return (IEventHandlerExtension[])proposals.toArray(new IEventHandlerExtension[proposals.size()]);
    }

    /**
     * Unless the cursor is in an incomplete start tag, the enclosing element is used instead of
     * the element at the cursor, so the action path ends at the parent.
     */
    protected ICompletionProposal[] computeActionIdProposals(DocumentContext context, ITeamRepository repo) {
        AbstractElement contextElement = context.getModelElement();
        if (!context.isIncompleteStartContext()) {
            contextElement = (contextElement == null) ? null : contextElement
                    .getParentElement();
        }
        // A null list means the operation's actions are still loading in the background. A single
        // placeholder proposal at the prefix start is returned instead.
        List actions = getActions(contextElement, repo);
        if (actions == null) {
            String prefix = context.getPrefixText();
            int replacementOffset = context.getOffset() - prefix.length();
            return new ICompletionProposal[] { createPendingProposal(
                    PENDING_PROPOSALS_MESSAGE, replacementOffset) };
        }
        if (actions.size() > 0) {
            ArrayList proposals = new ArrayList();
            String prefix = context.getPrefixText();
            int replacementOffset = context.getOffset() - prefix.length();
            int replacementLength = context.getSelectionLength()
                    + prefix.length();
            // The "any" proposal is always first and is not checked against the prefix. The
            // remaining action ids are matched by their lowercased form.
            proposals.add(new FilterableCompletionProposal(ANY_ACTION,
                    replacementOffset, replacementLength, ANY_ACTION.length()));
            for (Iterator iterator = actions.iterator(); iterator.hasNext();) {
                OperationExtension.ActionElement action = (OperationExtension.ActionElement) iterator
                        .next();
                String id = action.getId();
                if (id.toLowerCase().startsWith(prefix)) {
                    proposals
                            .add(new FilterableCompletionProposal(id,
                                    replacementOffset, replacementLength, id
                                            .length()));
                }
            }
            return (ICompletionProposal[]) proposals
                    .toArray(new ICompletionProposal[proposals.size()]);
        }
        return NO_PROPOSALS;
    }

    /**
     * Resolves the action list for the element's action path: the first path entry names the
     * operation and each later entry selects a child action. Returns an empty list whenever the
     * path, operation or working copy cannot be found. Returns null only when the operation's
     * actions are not cached yet, after starting a job to load them.
     */
    private List getActions(AbstractElement element, ITeamRepository repo) {
        IConfigurationPointExtension[] configPoints = getProcessExtensionRegistry(repo).getConfigurationPoints();
        if (configPoints.length > 0) {
            List actionPath = new LinkedList();
            computeActionPath(element, actionPath);
            if (!actionPath.isEmpty()) {
                OperationExtension operation = getOperationExtension(configPoints, (String)actionPath.get(0));
                if (operation != null) {
                    IProcessContainerWorkingCopy specificationContainerWorkingCopy = null;
                    // The working copy comes from the editor input. Specification inputs look it
                    // up through their working copy manager, and customization inputs use their
                    // private project area copy; any other input yields an empty list.
                    final IEditorInput input = getEditor().getEditorInput();
                    if (input instanceof ProcessSpecificationEditorInput) {
                        ProcessSpecificationEditorInput editorInput = (ProcessSpecificationEditorInput) input;
                        specificationContainerWorkingCopy = (IProcessContainerWorkingCopy)editorInput.getWorkingCopyManager() 
                            .getWorkingCopy(editorInput.getProcessContainer());
                        
                    } else if (input instanceof ProcessCustomizationEditorInput) {
                        ProcessCustomizationEditorInput editorInput = (ProcessCustomizationEditorInput) input;
                        specificationContainerWorkingCopy = editorInput.getPrivateProjectAreaWorkingCopy();
                    }
                    if (specificationContainerWorkingCopy != null) {
                        // A null result means the actions for this working copy have not been
                        // loaded; the loop below is then skipped and null is returned.
                        List actions = operation.getCachedActions(specificationContainerWorkingCopy);
                        if (actions == null) {
                            startBackgroundOperationActionsJob(operation, specificationContainerWorkingCopy);
                        } else {
                            // Descends one level per remaining path entry. For path [op, a, b] it
                            // takes op's cached actions, then a's children, then b's children. It
                            // stops once a level is empty and returns that empty list; an id
                            // missing at some level returns a new empty list.
                            for (Iterator iterator = actionPath.subList(1, actionPath.size()).iterator(); 
                                iterator.hasNext() && actions.size() != 0;) {
                                String actionId = (String) iterator.next();
                                OperationExtension.ActionElement actionElement = findAction(actionId, actions);
                                if (actionElement != null) {
                                    actions = actionElement.getChildActions();
                                } else {
                                    return new ArrayList(0);
                                }
                            }
                        }
                        return actions;
                    }
                }
            }
        }
        return new ArrayList(0);
    }

    /**
     * Linear search by exact id; returns the first match or null.
     */
    private OperationExtension.ActionElement findAction(String actionId, List actions) {
        for (Iterator iterator = actions.iterator(); iterator.hasNext();) {
            OperationExtension.ActionElement action 
                = (OperationExtension.ActionElement) iterator.next();
            if (action.getId().equals(actionId)) {
                return action;
            }
        }
        return null;
    }

    /**
     * Returns the first OperationExtension whose identifier equals operationId, or null if none
     * does.
     */
    private OperationExtension getOperationExtension(IConfigurationPointExtension[] configPoints, String operationId) {
        OperationExtension result = null;
        for (int i = 0; i < configPoints.length; i++) {
            if (configPoints[i] instanceof OperationExtension) {
                OperationExtension operationExtension = (OperationExtension)configPoints[i];
                if (operationExtension.getIdentifier().equals(operationId)) {
                    result = operationExtension;
                    break;
                }
            }
        }
        return result;
    }

    /**
     * Builds the path root-first, recursing to the parent before adding this element's id. An
     * OperationPermissionsConfiguration contributes its id as the root. Any other element type,
     * including null, adds nothing and ends the recursion, so an action chain with no operation
     * ancestor yields a path that starts with an action id.
     */
    private void computeActionPath(AbstractElement element, List actionPath) {
        if (element instanceof OperationPermissionsConfiguration) {
            OperationPermissionsConfiguration conf = (OperationPermissionsConfiguration)element;
            actionPath.add(conf.getId());
        } else if (element instanceof PermissionActionElement) {
            PermissionActionElement configElement = (PermissionActionElement)element;
            computeActionPath(configElement.getParentElement(), actionPath);
            actionPath.add(configElement.getAttribute("id")); //$NON-NLS-1$
        }
    }

    /**
     * The first request in a session finds matching providers, starts a background job and returns
     * a placeholder. When the job completes it fills fExtensionProposals and re-triggers content
     * assist, and the next call returns that cache. Without matching providers the superclass
     * proposals are used.
     */
    protected ICompletionProposal[] computeAttributeValueProposals(DocumentContext docContext) {
        if (fExtensionProposals != null) {
            return fExtensionProposals;
        }
        
        IConfigurationElement[] providers = findMatchingExtensionProviders("attributeValueProposalProviders", docContext); //$NON-NLS-1$
        if (providers.length > 0) {
            // If a job is already running no new one is started, but the placeholder is still
            // returned.
            startBackgroundAttributeValueProposalsJob(providers, getProcessAreaForInput(), new ProcessProposalContext(getSupportedSourceType(), docContext));
            String prefix = docContext.getPrefixText();
            int replacementOffset = docContext.getOffset() - prefix.length();
            return new ICompletionProposal[] { createPendingProposal( PENDING_PROPOSALS_MESSAGE, replacementOffset) };
        } else {
            return super.computeAttributeValueProposals(docContext);
        }
    }

    /**
     * Loads the operation's actions off the UI thread so a later getActions call finds them
     * cached. A repository failure is only logged, and the UI refresh is still requested
     * afterwards.
     */
    private void startBackgroundOperationActionsJob(final OperationExtension operation, final IProcessContainerWorkingCopy workingCopy) {
        startBackgroundProposalsJob(new ProposalRunnable() {
            public void computeProposals(IProgressMonitor monitor) {
                try {
                    operation.loadActions(workingCopy, monitor);
                } catch (TeamRepositoryException e) {
                    ProcessIdeUIPlugin.getDefault().log(e);
                }
            }
        });
    }
    
    /**
     * Runs each matching provider in turn with 1000 units of progress each. Only proposals whose
     * lowercased replacement string starts with the prefix are kept.
     */
    private void startBackgroundAttributeValueProposalsJob(final IConfigurationElement[] providers, final IProcessArea processArea, final ProcessProposalContext context) {
        startBackgroundProposalsJob(new ProposalRunnable() {
            public void computeProposals(IProgressMonitor monitor) {
                final ArrayList proposals = new ArrayList();
                monitor.beginTask(Messages.AbstractSettingsEditorCompletionProcessor_11, 1000 * providers.length);
                for (int i = 0; i < providers.length; i++) {
                    IConfigurationElement provider = providers[i];
                    try {
                        // A provider whose class cannot be created is logged and skipped, and the
                        // remaining providers still run.
                        final IAttributeValueProposalProvider proposalProvider = (IAttributeValueProposalProvider)provider.createExecutableExtension("class"); //$NON-NLS-1$
                        SafeRunner.run(new ISafeRunnable() {
                            public void run() throws Exception {
                                SubProgressMonitor subMonitor = new SubProgressMonitor(monitor, 1000);
                                try {
                                    IProcessCompletionProposal[] extensionProposals = proposalProvider.computeProposals(processArea, context, subMonitor);
                                    for (int j = 0; j < extensionProposals.length; j++) {
                                        String prefix = context.getPrefixText();
                                        if (extensionProposals[j].getReplacementString().toLowerCase().startsWith(prefix)) {
                                            proposals.add(extensionProposals[j]);
                                        }
                                    }
                                } finally {
                                    subMonitor.done();
                                }
                            }
                            // Cancellation is rethrown so it leaves SafeRunner instead of being
                            // absorbed there. Other provider exceptions stay with SafeRunner, and
                            // any proposals the provider had already added to the shared list are
                            // kept.
                            public void handleException(Throwable exception) {
                                if (exception instanceof OperationCanceledException) {
                                    throw (OperationCanceledException)exception;
                                }
                            }
                        });
                    } catch (CoreException e) {
                        ProcessIdeUIPlugin.getDefault().log(Messages.AbstractSettingsEditorCompletionProcessor_12, e); 
                    }
                }
                // An empty result is stored as NO_PROPOSALS rather than null, so
                // computeAttributeValueProposals treats the work as done and does not start
                // another job in this session.
                if (proposals.size() > 0) {
                    fExtensionProposals = (ICompletionProposal[])proposals.toArray(new ICompletionProposal[proposals.size()]);
                } else {
                    fExtensionProposals = NO_PROPOSALS;
                }
            }
        });
    }

    /**
     * Schedules at most one job: a call while another job is still registered returns without
     * scheduling. The job runs the work, asks the UI to refresh proposals, then clears the field
     * under the lock so a later request can start a new job.
     */
    private void startBackgroundProposalsJob(final ProposalRunnable runnable) {
        synchronized (jobLock) {
            if (fBackgroundProposalsJob != null) {
                return;
            }
            fBackgroundProposalsJob = new Job(Messages.AbstractSettingsEditorCompletionProcessor_10) {
                protected IStatus run(IProgressMonitor monitor) {
                    runnable.computeProposals(monitor);
                    // Requested after the work so the re-triggered assist sees the finished cache
                    // or the newly cached actions.
                    updateContentAssistProposals();
                    synchronized (jobLock) {
                        fBackgroundProposalsJob = null;
                    }
                    return Status.OK_STATUS;
                }
            };
        }
        fBackgroundProposalsJob.schedule();
    }
    
    /**
     * Searches the "attributeValueProposalProviders" contributions of the
     * com.ibm.team.process.ide.ui plug-in. A contribution matches when a sourceType child fits
     * this editor and a namespace child has the element's namespace URI. That namespace must list
     * an element named like the nearest tag, and that element must list an attribute named like
     * the nearest attribute. A contribution is added once per matching attribute entry, so it can
     * appear more than once. Without a model element the result is empty.
     */
    private IConfigurationElement[] findMatchingExtensionProviders(String extensionId, DocumentContext docContext) {
        ArrayList matchingExtensions = new ArrayList();
        AbstractElement element = docContext.getModelElement();
        if (element != null) {
            IExtensionRegistry registry = Platform.getExtensionRegistry();
            IConfigurationElement[] configurationElements = registry.getConfigurationElementsFor("com.ibm.team.process.ide.ui", extensionId); //$NON-NLS-1$
            for (int i = 0; i < configurationElements.length; i++) {
                IConfigurationElement configElement = configurationElements[i];
                IConfigurationElement[] supportedTypes = configElement.getChildren(TAG_SOURCE_TYPE);
                if (isSupportedSourceType(supportedTypes)) {
                    IConfigurationElement[] namespaces = configElement.getChildren(TAG_NAMESPACE);
                    for (int j = 0; j < namespaces.length; j++) {
                        IConfigurationElement namespace = namespaces[j];
                        String namespaceURI = namespace.getAttribute(ATTR_URI);
                        if (namespaceURI != null && namespaceURI.equals(element.getNamespaceURI())) {
                            IConfigurationElement[] elements = namespace.getChildren("element"); //$NON-NLS-1$
                            for (int k = 0; k < elements.length; k++) {
                                IConfigurationElement extensionElement = elements[k];
                                String elementName = extensionElement.getAttribute(ATTR_NAME);
                                if (elementName != null && elementName.equals(docContext.getNearestTag())) {
                                    IConfigurationElement[] attributes = extensionElement.getChildren(TAG_ATTRIBUTE);
                                    for (int l = 0; l < attributes.length; l++) {
                                        String attributeName = docContext.getNearestAttribute();
                                        if (attributeName != null && attributeName.equals(attributes[l].getAttribute(ATTR_NAME))) {
                                            matchingExtensions.add(configElement);
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        return (IConfigurationElement[])matchingExtensions.toArray(new IConfigurationElement[matchingExtensions.size()]);
    }
    
    /**
     * A contribution with no sourceType children is never supported.
     */
    private boolean isSupportedSourceType(IConfigurationElement[] sourceTypes) {
        for (int i = 0; i < sourceTypes.length; i++) {
            String value = sourceTypes[i].getAttribute(ATTR_VALUE);
            if (getSupportedSourceType() == getSourceTypeForLiteral(value)) {
                return true;
            }
        }
        return false;
    }
    
    /**
     * "specification" maps to 1, "customization" to 2, and anything else, including null, to -1.
     */
    public final static int getSourceTypeForLiteral(String sourceTypeLiteral) {
        if("specification".equals(sourceTypeLiteral)) { //$NON-NLS-1$
            return 1;
        } else if("customization".equals(sourceTypeLiteral)) { //$NON-NLS-1$
            return 2;
        }
        else {
            return -1;
        }
    }
    
    protected abstract int getSupportedSourceType();
    
    /**
     * The placeholder replaces nothing: an empty replacement string, zero length and cursor 0 mean
     * choosing it leaves the document unchanged. A null message shows as an empty label.
     */
    protected ICompletionProposal createPendingProposal(String placeholderMsg, int proposalOffset) {
        return new CompletionProposal("", proposalOffset, 0, 0, null,  //$NON-NLS-1$
                placeholderMsg != null ? placeholderMsg : "", null, null); //$NON-NLS-1$
    }

    /**
     * Posted with asyncExec because it is called from the job thread, and SWT work must run on the
     * UI thread. Nothing happens unless an assistant is set and fTemplateOnlyMode is true; the
     * ContentAssistProposal action is then run twice.
     */
    protected void updateContentAssistProposals() {
        Display.getDefault().asyncExec(new Runnable() {
            public void run() {
                if (fAssistant != null && fTemplateOnlyMode) {
                    IAction assist = getEditor().getAction("ContentAssistProposal"); //$NON-NLS-1$
                    assist.run();
                    assist.run();
                }
            }
        });
    }
    
    protected abstract IProcessArea getProcessAreaForInput();

    /**
     * Cancels any running job and drops the cached attribute value proposals, so the next assist
     * session computes them again.
     */
    public void assistSessionEnded(ContentAssistEvent event) {
        synchronized (jobLock) {
            if (fBackgroundProposalsJob != null) {
                fBackgroundProposalsJob.cancel();
                fBackgroundProposalsJob = null;
            }
        }
        fExtensionProposals = null;
        super.assistSessionEnded(event);
    }

    protected ITeamRepository getTeamRepository() {
        return null;
    }

    /**
     * Keeps ids whose lowercased form starts with the prefix, using the same replacement range as
     * the other proposal builders. Null or empty ids give NO_PROPOSALS.
     */
    protected final ICompletionProposal[] createIdProposals(DocumentContext context, String[] ids) {
        if (ids != null && ids.length > 0) {
            String prefix = context.getPrefixText();
            int replacementOffset = context.getOffset() - prefix.length();
            int replacementLength = context.getSelectionLength() + prefix.length();
            ArrayList proposals = new ArrayList();
            for (int i = 0; i < ids.length; i++) {
                String lineId = ids[i];
                if (lineId.toLowerCase().startsWith(prefix)) {
                    proposals.add(new FilterableCompletionProposal(lineId, replacementOffset, replacementLength, lineId.length()));
                }
            }
            return (ICompletionProposal[])proposals.toArray(new ICompletionProposal[proposals.size()]);
        }
        return NO_PROPOSALS;
    }
    
    /**
     * Checks ancestors only, not the element itself. The element must be non-null.
     */
    protected final boolean isInsideChangeEvent(AbstractElement element) {
        AbstractElement parentElement = element.getParentElement();
        while (parentElement != null) {
            if (parentElement instanceof ChangeEventConfiguration) {
                return true;
            }
            parentElement = parentElement.getParentElement();
        }
        return false;
    }

    /**
     * Checks ancestors only, not the element itself. The element must be non-null.
     */
    protected final boolean isInsidePermissions(AbstractElement element) {
        AbstractElement parentElement = element.getParentElement();
        while (parentElement != null) {
            if (parentElement instanceof PermissionsElement) {
                return true;
            }
            parentElement = parentElement.getParentElement();
        }
        return false;
    }
    
    /**
     * Work run on the background job thread by startBackgroundProposalsJob, before the UI refresh
     * is requested.
     */
    private interface ProposalRunnable {
        public void computeProposals(IProgressMonitor monitor);
    }
}
