/*
 * Keeps a process description, a collection of practice references, in step between its public
 * presentation forms ("description" and "structure") and its stored model form. On save,
 * toStorageRepresentations copies the shared flag and the practice references from the public
 * representation into the model, turning each URI into a storage URI. On read, convertModelObject
 * turns each stored practice reference back into a labelled front-side reference and marks whether
 * it is archived. Archive lookups query the practice storage area, scoped by this description's
 * storage URL. Subclasses supply new instances and process area names for owner labels.
 */
package com.ibm.team.process.internal.authoring.service.utils;

import com.ibm.team.process.internal.authoring.common.utils.ProcessAuthoringException;
import com.ibm.team.process.internal.authoring.common.views.ElementView;
import com.ibm.team.process.internal.authoring.service.representations.LabelRepresentation;
import com.ibm.team.process.internal.authoring.service.representations.presentation.AbstractAuthoringRepresentation;
import com.ibm.team.process.internal.authoring.service.representations.presentation.PracticeReferenceRepresentation;
import com.ibm.team.process.internal.authoring.service.representations.presentation.ProcessDescriptionDescriptionRepresentation;
import com.ibm.team.process.internal.authoring.service.representations.presentation.ProcessDescriptionStructureRepresentation;
import com.ibm.team.process.internal.authoring.service.representations.storage.ModelRepresentation;
import com.ibm.team.process.internal.authoring.service.representations.storage.PracticeModelReferenceRepresentation;
import com.ibm.team.process.internal.authoring.service.representations.storage.ProcessDescriptionModelRepresentation;
import com.ibm.team.process.internal.common.rest.representations.AbstractRepresentation;

import java.util.List;
import java.util.Map;

import org.eclipse.osgi.util.NLS;
import org.w3c.dom.Document;

public abstract class AbstractProcessDescription extends PracticeCollection {

    /**
     * Cache of archived practice elements for this description, filled on first need by
     * convertModelObject and reused for every later non-practice model object of this instance.
     */
    private List<ElementView> archivedPracticeElementList = null;
    
    public AbstractProcessDescription(Document doc, AbstractProcessAuthoringJfsClient jfsClient) throws ProcessAuthoringException {
        super(doc, jfsClient);
    }
    
    public AbstractProcessDescription(String fileName, AbstractProcessAuthoringJfsClient jfsClient, String ext) throws ProcessAuthoringException {
        super(fileName, jfsClient, ext);
    }
    
    /**
     * Subclasses build a new description of their own concrete type from a file name, client and
     * extension.
     */
    protected abstract AbstractProcessDescription newInstance(String fileNmae, AbstractProcessAuthoringJfsClient jfsClient, String ext) throws ProcessAuthoringException;
    
    protected String getStorageAreaURL() {
        return jfsClient.getProcessDescriptionStorageURL();
    }
    
    protected Class<? extends ModelRepresentation> getModelRepresentationClass() {
        return ProcessDescriptionModelRepresentation.class;
    }
    
    @SuppressWarnings("unchecked")
    protected Class<? extends AbstractRepresentation>[] getPublicReprentationClasses() {
        // These two classes match the two presentation types that newPublicRepresentation and
        // toStorageRepresentations handle.
        return new Class[] {
            ProcessDescriptionDescriptionRepresentation.class,
            ProcessDescriptionStructureRepresentation.class
        };
    }

    /**
     * Runs the inherited conversion first, then casts the model and public representation by
     * presentation type, so the public object must be the class that matches its presentationType.
     */
    protected void toStorageRepresentations() throws ProcessAuthoringException {
        super.toStorageRepresentations();

        String presentationType = publicRepresentation.presentationType;
        
        ProcessDescriptionModelRepresentation descriptionModel = (ProcessDescriptionModelRepresentation) modelRepresentation;
        
        // Any presentation type other than "description" or "structure" leaves the model as the
        // inherited conversion left it.
        if (presentationType.equals("description")) {
            ProcessDescriptionDescriptionRepresentation publicDescRepresentation = (ProcessDescriptionDescriptionRepresentation) publicRepresentation;
            if (publicDescRepresentation.shared != null) {
                descriptionModel.shared = publicDescRepresentation.shared;
            }
            // References are copied only when the model has none yet, so a model that already
            // holds practices keeps them unchanged.
            if (publicDescRepresentation.practices != null && descriptionModel.practices == null) {
			    descriptionModel.practices = new PracticeModelReferenceRepresentation[publicDescRepresentation.practices.length];
			    int i = 0;
			    for (PracticeReferenceRepresentation practiceReference : publicDescRepresentation.practices) {
			        PracticeModelReferenceRepresentation practiceModelReference = new PracticeModelReferenceRepresentation();
			        // Public references carry front-side URIs, and the model stores the storage
			        // form of each one.
			        practiceModelReference.resource = jfsClient.getURIConverter().toStorageURI(practiceReference.resource);
			        // Each reference's shared value is written over the model's shared field in
			        // turn, so the last reference decides it; for references with true, false,
			        // false the model ends with false.
			        descriptionModel.shared = practiceReference.shared;
			        descriptionModel.practices[i++] = practiceModelReference;
			    }
		    }
        } else if (presentationType.equals("structure")) {
            ProcessDescriptionStructureRepresentation publicStructureRepresentation = (ProcessDescriptionStructureRepresentation) publicRepresentation;
            if (publicStructureRepresentation.shared != null) {
                descriptionModel.shared = publicStructureRepresentation.shared;
            }
            if (publicStructureRepresentation.practices != null && descriptionModel.practices == null) {
                descriptionModel.practices = new PracticeModelReferenceRepresentation[publicStructureRepresentation.practices.length];
                int i = 0;
                for (PracticeReferenceRepresentation practiceReference : publicStructureRepresentation.practices) {
                    PracticeModelReferenceRepresentation practiceModelReference = new PracticeModelReferenceRepresentation();
                    practiceModelReference.resource = jfsClient.getURIConverter().toStorageURI(practiceReference.resource);
                    descriptionModel.shared = practiceReference.shared;
                    descriptionModel.practices[i++] = practiceModelReference;
                }
            }
        }
    }

    protected void collectResourcesToBeArchivedOrRestored(Boolean archived) {
        // The flag is stored as the string "true" or "false".
        modelRepresentation.archived = archived.toString();
    }

    protected AbstractAuthoringRepresentation newPublicRepresentation(String presentationType) {
        // Maps a presentation type to an empty public representation; any other type yields null.
        if ("description".equals(presentationType)) {
            return new ProcessDescriptionDescriptionRepresentation();
        } else if("structure".equals(presentationType)) {
            return new ProcessDescriptionStructureRepresentation();
        }
        return null;
    }
    
    /**
     * Lists archived practices owned by this description, found by a query over the practice
     * storage area.
     */
    protected List<ElementView> getArchivedChildren() throws ProcessAuthoringException {
        List<ElementView> archivedPracticeList = null;
        String ownerStorageUrl = null;
        if (modelRepresentation.about != null && !modelRepresentation.about.isEmpty()) {
            ownerStorageUrl = modelRepresentation.about;
        } else {
            // With no stored about URI, the owner URL is built from the storage area URL and
            // resource id, so storage area S and id abc give S/abc.
            ownerStorageUrl = getStorageAreaURL() + '/' + resourceId;
        }
        
        archivedPracticeList = QueryHelper.getArchivedResourcesViews(jfsClient, null, ownerStorageUrl, jfsClient.getPracticeStorageURL());
 
        return archivedPracticeList;
    }
    
    @Override
    protected Object convertModelObject(Object model, Map<LabelRepresentation, String> newLabelRepresentationToFirstLanguageMap,
            List<ElementView> archivedChildren) throws ProcessAuthoringException {
        Object convertedObject = null;
        // Stored practice references get converted here, and every other model object goes to the
        // inherited conversion.
        if (model instanceof PracticeModelReferenceRepresentation) {
            PracticeModelReferenceRepresentation practiceModelReference = (PracticeModelReferenceRepresentation) model;
            PracticeReferenceRepresentation practiceReference = new PracticeReferenceRepresentation();
            String uri = practiceModelReference.resource;
            String title = uriToTitleMap.get(uri);
            // A reference whose URI has no known title is logged and converted to null rather than
            // failing the whole conversion.
            if (title == null) {
                logger.error(NLS.bind(Messages.getClientString("Practice.3"), uri)); //$NON-NLS-1$
                return null;
            }
            practiceReference.label = title;
            practiceReference.resource = jfsClient.getURIConverter().toFrontSideURI(uri);
            
            // The archived flag is set only when there is a non-empty archived list; otherwise it
            // stays unset rather than becoming "false".
            if (archivedChildren != null && !archivedChildren.isEmpty()) {
                Boolean archived = false;
                for (ElementView elementView : archivedChildren) {
                    // A reference counts as archived when its stored URI equals the URI of any
                    // archived element.
                    if (elementView.getUri().equals(uri)) {
                        archived = true;
                        break;
                    }
                }
                practiceReference.archived = archived.toString();
            }
            
            convertedObject = practiceReference;
        } else {
            // The archived practice elements are queried once per instance and cached for later
            // calls.
            if (archivedPracticeElementList == null) {
                String processDescriptionUri = getStorageAreaURL() + '/' + resourceId;
                
                archivedPracticeElementList = QueryHelper.getArchivedPracticeElementsInProcessDescription(jfsClient, null, processDescriptionUri);
            }
            // The cached archived practice elements are passed on in place of the archivedChildren
            // argument.
            convertedObject = super.convertModelObject(model, newLabelRepresentationToFirstLanguageMap, archivedPracticeElementList);
        }
        return convertedObject;
    }
    
    /**
     * After the inherited steps, the owner's label is rebuilt: a process area name for
     * project-area owner URIs, an empty string for all others.
     */
    protected void addToRepresentation(AbstractAuthoringRepresentation representation) throws ProcessAuthoringException {
        super.addToRepresentation(representation);

        String label = "";
        if (representation.owner != null) {
            String ownerURI = representation.owner.resource;
            if (ownerURI != null && ownerURI.indexOf("/process/project-areas/") != -1) {
                label = getProcessAreaName(ownerURI);
            }
            // When an owner exists, its label is always overwritten, even with the empty string.
            representation.owner.label = label;
        }
    }
    
    /**
     * Subclasses resolve the display name of the process area whose URI is given.
     */
    protected abstract String getProcessAreaName(String ownerUri) throws ProcessAuthoringException;
    
    @Override
    public String getDocumentRootTag() {
        // Name of the XML root element for process description documents.
        return "ProcessDescription";
    }

	@Override
	protected String getFrontSideURL() {
	    // Base URL under which descriptions are exposed to clients, as given by the client.
	    return jfsClient.getProcessDescriptionFrontSideURL();
	}

}
