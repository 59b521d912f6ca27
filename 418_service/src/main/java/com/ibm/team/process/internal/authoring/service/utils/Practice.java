/*
 * Converts a practice between its stored model form and the public "structure" and "description"
 * forms exchanged with the Process Authoring client, adding practice-specific steps to the shared
 * work of PracticeElement. On the way in, toStorageRepresentations copies the shared flag,
 * rebuilds the stored structure view from the public tree through copyStructurePresentaion, and
 * then gathers the element references of that view into the model's practiceElements. Archive or
 * restore requests are turned into group and element maps held by the superclass, either from
 * archived flags on groups or for the whole practice. On the way out, generatePublicRepresentation
 * loads translations and titles first, then buildNodes and convertModelObject rebuild the tree
 * recursively and mark archived elements. Archived elements of the owning process description are
 * looked up once and cached.
 */
package com.ibm.team.process.internal.authoring.service.utils;

import com.ibm.team.process.internal.authoring.common.utils.ProcessAuthoringException;
import com.ibm.team.process.internal.authoring.common.views.ElementView;
import com.ibm.team.process.internal.authoring.common.views.HierarchyView;
import com.ibm.team.process.internal.authoring.common.views.OwnedElementView;
import com.ibm.team.process.internal.authoring.service.representations.AbstractReferenceRepresentation;
import com.ibm.team.process.internal.authoring.service.representations.LabelRepresentation;
import com.ibm.team.process.internal.authoring.service.representations.presentation.AbstractAuthoringRepresentation;
import com.ibm.team.process.internal.authoring.service.representations.presentation.GroupRepresentation;
import com.ibm.team.process.internal.authoring.service.representations.presentation.PracticeDescriptionRepresentation;
import com.ibm.team.process.internal.authoring.service.representations.presentation.PracticeElementReferenceRepresentation;
import com.ibm.team.process.internal.authoring.service.representations.presentation.PracticeReferenceRepresentation;
import com.ibm.team.process.internal.authoring.service.representations.presentation.PracticeStructureRepresentation;
import com.ibm.team.process.internal.authoring.service.representations.presentation.ProcessDescriptionStructureRepresentation;
import com.ibm.team.process.internal.authoring.service.representations.presentation.StructureRepresentation;
import com.ibm.team.process.internal.authoring.service.representations.presentation.StructureViewRepresentation;
import com.ibm.team.process.internal.authoring.service.representations.storage.EntryRepresentation;
import com.ibm.team.process.internal.authoring.service.representations.storage.GroupModelRepresentation;
import com.ibm.team.process.internal.authoring.service.representations.storage.ModelRepresentation;
import com.ibm.team.process.internal.authoring.service.representations.storage.NlsRepresentation;
import com.ibm.team.process.internal.authoring.service.representations.storage.PracticeElementModelReferenceRepresentation;
import com.ibm.team.process.internal.authoring.service.representations.storage.PracticeModelReferenceRepresentation;
import com.ibm.team.process.internal.authoring.service.representations.storage.PracticeModelRepresentation;
import com.ibm.team.process.internal.authoring.service.representations.storage.PresentationsModelRepresentation;
import com.ibm.team.process.internal.authoring.service.representations.storage.ProcessDescriptionModelRepresentation;
import com.ibm.team.process.internal.authoring.service.representations.storage.StructureViewModelRepresentation;
import com.ibm.team.process.internal.authoring.service.representations.storage.TextContentReferenceRepresentation;
import com.ibm.team.process.internal.common.rest.representations.AbstractRepresentation;
import com.ibm.team.repository.common.TeamRepositoryException;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import org.apache.http.client.HttpResponseException;
import org.eclipse.osgi.util.NLS;
import org.w3c.dom.Document;

/**
 * This class processes practices for the Process Authoring client. The public format of the
 * content of a practice is defined in
 * {@link #generatePublicRepresentation(String)}. To return a practice back to the Process Authoring client, the method
 * {@link #toXML()} converts the internal storage representation back to the public format.
 *
 */
public class Practice extends PracticeElement {

    /**
     * Maps storage URIs of referenced resources to their titles; generatePublicRepresentation
     * fills it before calling buildNodes, and convertModelObject reads it without a null check, so
     * element references can only be converted after that fill.
     */
    protected Map<String, String> uriToTitleMap = null;
    /**
     * Cached archived element views of the owning process description, loaded on the first call of
     * getArchivedChildren; it stays null when no process description is found, so the lookup is
     * repeated on the next call.
     */
    private List<ElementView> allArchivedPracticeElementsInOwningProcessDescription = null;

    /**
     * Hands the resource id, client and language to the superclass constructor; nothing
     * practice-specific is done here.
     */
    public Practice(String resourceId, AbstractProcessAuthoringJfsClient jfsClient, String lang) throws ProcessAuthoringException {
        super(resourceId, jfsClient, lang);
    }

    /**
     * Constructor
     *
     * @param xml
     *            the content of the practice in internal storage format.
     * @param jfsClient
     *            the jfsClient
     * @throws ProcessAuthoringException
     * @throws HttpResponseException
     */
    public Practice(String xml, AbstractProcessAuthoringJfsClient jfsClient) throws ProcessAuthoringException, HttpResponseException {
        super(xml, jfsClient);
    }

    /**
     * Constructor
     *
     * @param doc
     *            the content of the practice in DOM format
     * @param jfsClient
     *            the jfsClient
     * @throws ProcessAuthoringException
     */
    public Practice(Document doc, AbstractProcessAuthoringJfsClient jfsClient) throws ProcessAuthoringException {
        super(doc, jfsClient);
    }

    /**
     * Practices are read from and written to the practice storage URL supplied by the client.
     */
    @Override
    protected String getStorageAreaURL() {
        return jfsClient.getPracticeStorageURL();
    }

    /**
     * This method converts the internal storage representation of this practice back from the object representation
     * {@link PracticeModelRepresentation} into the public representation with a call of
     * {@link #generatePublicRepresentation(String)} and returns it in XML format.
     *
     * @return The content of this practice compliant to the public format
     * @throws ProcessAuthoringException
     */
    @Override
    public String toXML() throws ProcessAuthoringException {
        // Without an explicit presentation type the structure form is returned, not the
        // description form.
        return toXML("structure");
    }

    @Override
    public String getDocumentRootTag() {
        return "Practice";
    }

    @Override
    protected AbstractAuthoringRepresentation newPublicRepresentation(String presentationType) {
        // Only "description" and "structure" are known; any other type yields null, so callers
        // must check the result.
        if ("description".equals(presentationType)) { //$NON-NLS-1$
            return new PracticeDescriptionRepresentation();
        }
        if ("structure".equals(presentationType)) { //$NON-NLS-1$
            return new PracticeStructureRepresentation();
        }
        return null;
    }

    @Override
    protected Class<? extends ModelRepresentation> getModelRepresentationClass() {
        return PracticeModelRepresentation.class;
    }

    @SuppressWarnings("unchecked")
    @Override
    protected Class<? extends AbstractRepresentation>[] getPublicReprentationClasses() {
        // Both public forms this practice accepts, description first and structure second.
        return new Class[] { PracticeDescriptionRepresentation.class, PracticeStructureRepresentation.class };
    }

    /**
     * This method handles practice-specific convertions between the internal storage representation and
     * objects representing the public format.
     *
     * @throws ProcessAuthoringException
     */
    @Override
    protected void toStorageRepresentations() throws ProcessAuthoringException {
        // The superclass handles the common fields first; the steps below only add the shared
        // flag, the structure view and the element list.
        super.toStorageRepresentations();
        // The presentation type must be set on the public representation, since it is dereferenced
        // by equals below.
        String presentationType = publicRepresentation.presentationType;
        if (presentationType.equals("structure")) { //$NON-NLS-1$
            // The cast happens before any instanceof check, so a "structure" type requires a
            // StructureRepresentation subtype.
            StructureRepresentation publicStructureRepresentation = ((StructureRepresentation) publicRepresentation);

            if (publicRepresentation instanceof PracticeStructureRepresentation) {
                PracticeStructureRepresentation publicPracticeStructureRepresentation = (PracticeStructureRepresentation) publicRepresentation;
                // Shared is copied only when the client sent it, so an absent value keeps the
                // stored flag.
                if (publicPracticeStructureRepresentation.shared != null) {
                    ((PracticeModelRepresentation) modelRepresentation).shared = publicPracticeStructureRepresentation.shared;
                }
            }
            StructureViewModelRepresentation structureViewModel = null;
            // With no presentation, the stored presentations and the practiceElements list are
            // left as they were.
            if (publicStructureRepresentation.presentation != null) { // there might be no structure presentation created for the Practice yet
                // The presentations container is replaced by a new one holding exactly one
                // structure view, so earlier stored presentations are dropped.
                modelRepresentation.presentations = new PresentationsModelRepresentation();
                modelRepresentation.presentations.parseType = publicStructureRepresentation.presentation.parseType;
                structureViewModel = new StructureViewModelRepresentation();
                modelRepresentation.presentations.presentations = new Object[] { structureViewModel };

                if (publicStructureRepresentation.presentation.nodes != null) {
                    // The storage array is sized to the public node count and filled in the same
                    // order by the recursive copy.
                    structureViewModel.nodes = new Object[publicStructureRepresentation.presentation.nodes.length];
                    copyStructurePresentaion(publicStructureRepresentation.lang, publicStructureRepresentation.presentation.nodes, structureViewModel.nodes);
                }
            }
            if (structureViewModel != null) {
                // Collect the Practice Element model references forming the dependencies
                List<PracticeElementModelReferenceRepresentation> practiceElementRefs = new ArrayList<PracticeElementModelReferenceRepresentation>();
                // Walks the structure view just built and keeps only element references; groups
                // and practice references are skipped.
                StructureModelPresentationIterator iterator = new StructureModelPresentationIterator(structureViewModel, false);
                while (iterator.hasNext()) {
                    Object node = iterator.next();
                    if (node instanceof PracticeElementModelReferenceRepresentation) {
                        practiceElementRefs.add((PracticeElementModelReferenceRepresentation) node);
                    }
                }
                // practiceElements is assigned only when at least one element reference was found;
                // with none the model keeps its current value.
                if (!practiceElementRefs.isEmpty()) {
                    PracticeModelRepresentation practiceModel = (PracticeModelRepresentation) modelRepresentation;
                    practiceModel.practiceElements = practiceElementRefs.toArray(new PracticeElementModelReferenceRepresentation[practiceElementRefs.size()]);
                }
            }
        } else if (presentationType.equals("description")) { //$NON-NLS-1$
            // For the description form only the shared flag is practice-specific.
            if (publicRepresentation instanceof PracticeDescriptionRepresentation) {
                PracticeDescriptionRepresentation publicPracticeDescRepresentation = (PracticeDescriptionRepresentation) publicRepresentation;
                if (publicPracticeDescRepresentation.shared != null) {
                    ((PracticeModelRepresentation) modelRepresentation).shared = publicPracticeDescRepresentation.shared;
                }
            }
        }
    }

    /**
     * Mirrors public nodes into the pre-sized storage array: groups become group models with their
     * label copied and the first language stamped, while element and practice references get their
     * URIs turned into storage form. Groups carrying an archived flag start the collection of what
     * must be archived or restored.
     */
    private void copyStructurePresentaion(String firstLang, Object[] publicStructureNodes, Object[] storageStructureNodes) {
        int storageIndex = 0;
        for (Object obj : publicStructureNodes) {
            if (obj instanceof GroupRepresentation) {
                GroupRepresentation group = (GroupRepresentation) obj;
                GroupModelRepresentation groupModel = new GroupModelRepresentation();
                getLabelHelper().copyLabel(group, groupModel);
                // Every group gets the language of the public representation as its first
                // language.
                groupModel.firstLanguage = firstLang;

                // A group takes part only with an id and a non-empty archived value; parseBoolean
                // makes "true" in any case mean archive and every other text mean restore, e.g.
                // "TRUE" archives and "yes" restores.
                if (group.id != null && group.archived != null && !group.archived.isEmpty()) {
                    // Both maps are created lazily here because they may not exist when this is
                    // the first archived group seen.
                    if (practiceElementsToArchiveOrRestore == null) {
                        practiceElementsToArchiveOrRestore = new HashMap<String, Boolean>();
                    }
                    if (groupsToArchiveOrRestore == null) {
                        groupsToArchiveOrRestore = new HashMap<String, Boolean>();
                    }
                    // A group already recorded, for instance as a nested child of an archived
                    // parent handled earlier, is not reconsidered, so the parent's decision wins
                    // over the child's own flag.
                    if (!groupsToArchiveOrRestore.keySet().contains(group.id)) {
                        boolean isArchived = Boolean.parseBoolean(group.archived);
                        // Holds the decision of the last archived group processed.
                        archiveOrRestoreGroup = isArchived;
                        collectResourcesToBeArchivedOrRestored(group, isArchived);
                    }
                }
                // add externalized strings to NLS translation table
                if (contentRepresentation.nls == null) {
                    contentRepresentation.nls = new NlsRepresentation();
                }
                // With no externalized strings the existing entries are left untouched.
                if (!externalizedStrings.isEmpty()) {
                    EntryRepresentation[] entries = new EntryRepresentation[externalizedStrings.size()];
                    contentRepresentation.nls.entries = entries;

                    int k = 0;
                    for (Map.Entry<String, String> entry : externalizedStrings.entrySet()) {
                        EntryRepresentation entryRepresentation = new EntryRepresentation();
                        entryRepresentation.identifier = entry.getKey();
                        entryRepresentation.description = entry.getValue();
                        entries[k++] = entryRepresentation;
                    }
                }

                // Child nodes are copied recursively into an array of the same length as the
                // public children.
                if (group.nodes != null) {
                    groupModel.nodes = new Object[group.nodes.length];
                    copyStructurePresentaion(firstLang, group.nodes, groupModel.nodes);
                }
                storageStructureNodes[storageIndex++] = groupModel;
            } else if (obj instanceof PracticeElementReferenceRepresentation) {
                PracticeElementReferenceRepresentation practiceElementReference = (PracticeElementReferenceRepresentation) obj;
                PracticeElementModelReferenceRepresentation practiceElementModelReference = new PracticeElementModelReferenceRepresentation();
                // Element URIs arrive in front-side form and are stored in storage form.
                practiceElementModelReference.resource = jfsClient.getURIConverter().toStorageURI(practiceElementReference.resource);
                storageStructureNodes[storageIndex++] = practiceElementModelReference;
            } else if (obj instanceof PracticeReferenceRepresentation) {
                PracticeReferenceRepresentation practiceReference = (PracticeReferenceRepresentation) obj;
                PracticeModelReferenceRepresentation practiceModelReference = new PracticeModelReferenceRepresentation();
                practiceModelReference.resource = jfsClient.getURIConverter().toStorageURI(practiceReference.resource);
                storageStructureNodes[storageIndex++] = practiceModelReference;
            }
        }
    }

    // Collect the nested practice elements owned by the different groups and subgroups
    //
    private void collectResourcesToBeArchivedOrRestored(GroupRepresentation group, Boolean archive) {
        // Groups without an id, or already recorded, are skipped together with their whole
        // subtree; otherwise the group is recorded with the flag, each nested element is recorded
        // by storage URI, and nested groups recurse with the same flag.
        if (group.id != null && !groupsToArchiveOrRestore.keySet().contains(group.id)) {
            // if the group that was archived is not going to be restored, don't restore the nested elements and groups
            if (!archive && Boolean.parseBoolean(group.archived)) {
                return;
            }
            groupsToArchiveOrRestore.put(group.id, archive);
            if (group.nodes != null) {
                for (Object object : group.nodes) {
                    if (object instanceof PracticeElementReferenceRepresentation) {
                        PracticeElementReferenceRepresentation practiceElementRef = (PracticeElementReferenceRepresentation) object;
                        // if the element that was archived is not going to be restored, don't restore it
                        if (!archive && Boolean.parseBoolean(practiceElementRef.archived)) {
                            continue;
                        }
                        // Keys are storage URIs, so an element met twice keeps the flag of the
                        // last visit.
                        practiceElementsToArchiveOrRestore.put(jfsClient.getURIConverter().toStorageURI(practiceElementRef.resource), archive);
                    } else if (object instanceof GroupRepresentation) {
                        GroupRepresentation childGroup = (GroupRepresentation) object;
                        collectResourcesToBeArchivedOrRestored(childGroup, archive);
                    }
                }
            }
        }
    }

    @Override
    protected void collectResourcesToBeArchivedOrRestored(Boolean archive) {
        // Set before any checks so the practice-level decision is recorded even when there is no
        // structure to walk.
        archiveOrRestorePractice = archive;
        if (practiceElementsToArchiveOrRestore == null) {
            practiceElementsToArchiveOrRestore = new HashMap<String, Boolean>();
        }
        if (groupsToArchiveOrRestore == null) {
            groupsToArchiveOrRestore = new HashMap<String, Boolean>();
        }
        String presentationType = publicRepresentation.presentationType;
        if (presentationType.equals("structure")) { //$NON-NLS-1$
            if (publicRepresentation instanceof PracticeStructureRepresentation) {
                PracticeStructureRepresentation publicPracticeStructureRepresentation = (PracticeStructureRepresentation) publicRepresentation;
                StructureViewRepresentation structureViewPresentation = publicPracticeStructureRepresentation.presentation;
                if (structureViewPresentation != null && structureViewPresentation.nodes != null) {
                    for (Object object : structureViewPresentation.nodes) {
                        if (object instanceof PracticeElementReferenceRepresentation) {
                            PracticeElementReferenceRepresentation practiceElementRef = (PracticeElementReferenceRepresentation) object;
                            // If the element that was previously archived is not going to be restored,
                            // then don't restore it
                            if (!archive && Boolean.parseBoolean(practiceElementRef.archived)) {
                                continue;
                            }
                            practiceElementsToArchiveOrRestore.put(jfsClient.getURIConverter().toStorageURI(practiceElementRef.resource),
                                    archive);
                        } else if (object instanceof GroupRepresentation) {
                            GroupRepresentation group = (GroupRepresentation) object;
                            collectResourcesToBeArchivedOrRestored(group, archive);
                        }
                    }
                }
            }
        }
    }

    @Override
    protected String getFrontSideURL() {
        // The front-side URL is the practice URL supplied by the client.
        return jfsClient.getPracticeFrontSideURL();
    }

    /**
     * This method retrieves the practice's structure from the internal
     * storage representation to generate its counterpart in the public format.
     *
     * @param modelNodes
     *            the structure nodes read from the model representation
     * @param newLabelRepresentationToFirstLanguageMap
     *            a map that maps labels of type <code>LabelRepresentation</code>
     *            to the first language of the label's model representation counterpart
     * @param archivedChildren
     *            a list of archived Practice Element views that need to be set as Archived in the
     *            Practice structure
     * @return the structure nodes in the public format
     * @throws ProcessAuthoringException
     */
    protected Object[] buildNodes(Object[] modelNodes, Map<LabelRepresentation, String> newLabelRepresentationToFirstLanguageMap,
            List<ElementView> archivedChildren) throws ProcessAuthoringException {
        // Converts each model node, drops those that convert to null, and recurses into groups, so
        // the result can be shorter than the input; e.g. three nodes whose middle element has no
        // title yield two public nodes.
        int len = modelNodes.length;
        List<Object> presentationNodes = new ArrayList<Object>(len);
        for (int i = 0; i < len; ++i) {
            Object node = modelNodes[i];
            Object newNode = convertModelObject(node, newLabelRepresentationToFirstLanguageMap, archivedChildren);
            if (newNode != null) {
                presentationNodes.add(newNode);
                // Children are read from the original model group, because the converted group has
                // no nodes of its own yet.
                if (node instanceof GroupModelRepresentation) {
                    GroupModelRepresentation groupModel = (GroupModelRepresentation) node;
                    if (groupModel.nodes != null) {
                        ((GroupRepresentation) newNode).nodes = buildNodes(groupModel.nodes, newLabelRepresentationToFirstLanguageMap,
                                archivedChildren);
                    }
                }
            }
        }
        return presentationNodes.toArray();
    }

    /**
     * This method converts internal model representations into public representation objects describing the Practice structure.
     *
     *
     * @param model
     *            the model representation of a structure node
     * @param newLabelRepresentationToFirstLanguageMap
     *            a map that maps {@link LabelRepresentation}'s to first language information
     * @param archivedChildren
     *            a list of archived Practice Element views that need to set as archived in the
     *            Practice structure
     * @return an object representing a part of the Practice structure in the public format
     * @throws ProcessAuthoringException
     */
    protected Object convertModelObject(Object model, Map<LabelRepresentation, String> newLabelRepresentationToFirstLanguageMap,
            List<ElementView> archivedChildren) throws ProcessAuthoringException {
        Object convertedObject = null;
        if (model instanceof GroupModelRepresentation) {
            GroupModelRepresentation groupModel = (GroupModelRepresentation) model;
            GroupRepresentation group = new GroupRepresentation();
            group.id = groupModel.id;
            String labelKey = groupModel.label;
            // A null key gives an empty label; a key found in externalizedStrings gives its
            // translation; a key that is missing falls back to the key itself.
            String label = labelKey != null ? externalizedStrings.get(labelKey) : "";

            if (label == null) { // can be not null but also empty (""), we should not add to the map in the second case
                label = labelKey;
                if (groupModel.firstLanguage != null) {
                    // Only groups whose key had no translation and that know their first language
                    // are queued for default labels; e.g. key "g1" missing with first language
                    // "en" gives label "g1" and queues the group with "en".
                    newLabelRepresentationToFirstLanguageMap.put(group, groupModel.firstLanguage);
                }
            }
            group.label = label;

            // The archived value is passed through unchanged from the model.
            group.archived = groupModel.archived;
            convertedObject = group;
        } else if (model instanceof PracticeElementModelReferenceRepresentation) {
            PracticeElementModelReferenceRepresentation practiceElementModelReference = (PracticeElementModelReferenceRepresentation) model;
            PracticeElementReferenceRepresentation practiceElementReference = new PracticeElementReferenceRepresentation();

            String uri = practiceElementModelReference.resource;
            // Titles are keyed by storage URI, matching the URIs collected in
            // generatePublicRepresentation.
            String title = uriToTitleMap.get(uri);
            if (title == null) {
                // Skip the case when there is no title for a URI.
                // This may happen in the case when a referenced resource has been removed from the database,
                // but the reference remained in the storage.
                logger.error(NLS.bind(Messages.getClientString("Practice.3"), uri)); //$NON-NLS-1$
                // Returning null makes buildNodes leave this reference out of the public tree.
                return null;
            }
            practiceElementReference.label = title;
            // The client receives the front-side form of the URI.
            practiceElementReference.resource = jfsClient.getURIConverter().toFrontSideURI(uri);
            // The archived attribute is set only when there is a non-empty archived list; it
            // becomes "true" when some view's URI equals this storage URI and "false" otherwise.
            if (archivedChildren != null && !archivedChildren.isEmpty()) {
                Boolean archived = false;
                for (ElementView elementView : archivedChildren) {
                    if (elementView.getUri().equals(uri)) {
                        archived = true;
                        break;
                    }
                }
                practiceElementReference.archived = archived.toString();
            }
            convertedObject = practiceElementReference;
        }

        // Any other node type, practice references included, yields null and is left out by
        // buildNodes.
        return convertedObject;
    }

    /**
     * This method generates the public representation of a part of the practice
     * using the internal storage representation.
     *
     * @return the created public representation
     * @throws ProcessAuthoringException
     */
    @Override
    public AbstractAuthoringRepresentation generatePublicRepresentation(String presentationType)
            throws ProcessAuthoringException {

        if ("description".equals(presentationType)) { //$NON-NLS-1$
            // The description form needs no practice-specific handling and is built entirely by
            // the superclass.
            return super.generatePublicRepresentation(presentationType);
        }
        if ("structure".equals(presentationType)) { //$NON-NLS-1$
            StructureRepresentation representation = (StructureRepresentation) newPublicRepresentation(presentationType);
            // Basic information is filled first, and the attachments URL is added only for the
            // practice structure form.
            setBasicInformation(representation);

            if (representation instanceof PracticeStructureRepresentation) {
                setAttachmentsUrl(representation);
            }

            List<ElementView> archivedChildren = null;
            // Archived children are only looked up for these two structure forms; otherwise the
            // list stays null and no archived attribute is written.
            if (representation instanceof PracticeStructureRepresentation || representation instanceof ProcessDescriptionStructureRepresentation) {
                archivedChildren = getArchivedChildren();
            }
            // With no stored structure view, the representation is still registered and returned,
            // just without a presentation.
            StructureViewModelRepresentation presentation = RepresentationUtil.findPresentation(modelRepresentation, StructureViewModelRepresentation.class);
            if (presentation != null) {
                representation.presentation = new StructureViewRepresentation();

                // collect labels that have been newly generated using their first language
                Map<LabelRepresentation, String> newLabelRepresentationToFirstLanguageMap = new HashMap<LabelRepresentation, String>();

                // Translations must be loaded before buildNodes, because group labels are looked
                // up in externalizedStrings.
                loadExternalizedStrings();
                StructureModelPresentationIterator iterator = new StructureModelPresentationIterator(presentation, false);
                // A set removes duplicate URIs so each title is requested once; references without
                // a resource are skipped.
                Collection<String> uriCollection = new HashSet<String>();
                while (iterator.hasNext()) {
                    Object o = iterator.next();
                    if (o instanceof AbstractReferenceRepresentation) {
                        String uri = ((AbstractReferenceRepresentation) o).resource;
                        if (uri != null) {
                            uriCollection.add(uri);
                        }
                    }
                }
                // All titles are fetched in a single call before any node is converted, since
                // convertModelObject depends on this map.
                uriToTitleMap = getUriToTitleMap(uriCollection, null);
                if (presentation.nodes != null) {
                    representation.presentation.nodes = buildNodes(presentation.nodes, newLabelRepresentationToFirstLanguageMap, archivedChildren);
                }

                // Set default labels
                if (!newLabelRepresentationToFirstLanguageMap.isEmpty()) {
                    // Default labels are produced only for the groups whose label key had no
                    // translation.
                    setDefaultLabels(newLabelRepresentationToFirstLanguageMap);
                }
            }
            // The finished structure form is registered through addToRepresentation before it is
            // returned.
            addToRepresentation(representation);
            return representation;
        }

        // Any presentation type other than description or structure ends in an exception naming
        // that type.
        throw new ProcessAuthoringException(NLS.bind(Messages.getClientString("Practice.0"), presentationType)); //$NON-NLS-1$
    }

    // Collects the list of archived children in the containing Process Description
    //
    protected List<ElementView> getArchivedChildren() throws ProcessAuthoringException {
        // Computed once and cached in the field; the hierarchy and archive queries run only while
        // the cache is still null.
        if (allArchivedPracticeElementsInOwningProcessDescription == null) {
            HierarchyView hierarchy = QueryHelper.getPracticeHierarchy(resourceId, jfsClient);
            // Without a hierarchy or an owning process description, null is returned, which
            // convertModelObject treats as "no archive information".
            if (hierarchy != null && hierarchy.getProcessDescription() != null) {
                String processDescriptionUri = hierarchy.getProcessDescription();
                allArchivedPracticeElementsInOwningProcessDescription = QueryHelper.getArchivedPracticeElementsInProcessDescription(jfsClient,
                        null, processDescriptionUri);
            }
        }
        return allArchivedPracticeElementsInOwningProcessDescription;
    }

    /**
     * Uses only its parameters and no state of this practice, delegating the query to QueryHelper
     * and rethrowing failures as a new ProcessAuthoringException.
     */
    public List<OwnedElementView> getPracticeElements(AbstractProcessAuthoringJfsClient jfsClient, String elementLanguage, String modifiedSince,
            String practiceUri) throws ProcessAuthoringException {
        try {
            List<OwnedElementView> list = QueryHelper.getPracticeElementViews(elementLanguage, jfsClient, modifiedSince, practiceUri);
            return list;
        } catch (ProcessAuthoringException e) {
            throw new ProcessAuthoringException(e);
        }
    }

    @Override
    protected String calculateOwningProcessDescriptionDefaultLanguage() throws ProcessAuthoringException {
        // Returns the language of the owning process description's default text content, which can
        // only be found for a non-shared practice with an owner.
        if (modelRepresentation instanceof PracticeModelRepresentation) {
            PracticeModelRepresentation practiceModelRepresentation = (PracticeModelRepresentation) modelRepresentation;
            if (practiceModelRepresentation.owner != null) {
                // A shared practice skips the lookup and falls through to null.
                if (!practiceModelRepresentation.getShared()) {
                    String processDescriptionUrl = practiceModelRepresentation.owner.resource;
                    if (processDescriptionUrl != null) {
                        // The owner's XML is fetched and parsed here; a parse failure is rethrown
                        // as a ProcessAuthoringException.
                        String processDescriptionXml = getResource(processDescriptionUrl);
                        ProcessDescriptionModelRepresentation processDescriptionModelRepresentation = new ProcessDescriptionModelRepresentation();
                        try {
                            processDescriptionModelRepresentation.fromXml(processDescriptionXml);
                        } catch (TeamRepositoryException e) {
                            throw new ProcessAuthoringException(e);
                        }

                        // The first text content flagged as default wins, e.g. "en" not default
                        // followed by "de" default returns "de"; if there are text contents but
                        // none is the default, null is returned.
                        if (processDescriptionModelRepresentation.textContents != null && processDescriptionModelRepresentation.textContents.length > 0) {
                            for (TextContentReferenceRepresentation processDescriptoionTextContentRef : processDescriptionModelRepresentation.textContents) {
                                if (processDescriptoionTextContentRef.isDefault) {
                                    return processDescriptoionTextContentRef.lang;
                                }
                            }
                            return null;
                        }
                    }
                }
            }
        }
        return null; // shared practices might not have a parent process description
    }
}
