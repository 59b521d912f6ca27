/*
 * Builds a Jena RDF model that describes an OSLC 2.0 requirements service provider. The model
 * holds the provider's title, description, publisher, details and home links, and one service.
 * That service carries two selection dialogs, two creation dialogs, two creation factories, one or
 * two query capabilities and a changed-since filter. Entries registered through addCreationFactory
 * before getRdfXmlString runs are split by their format between the two factories. URLs, titles
 * and size hints come from fields inherited from ServiceDescriptor, and addNonOSLCContent runs
 * last so subclasses can extend the service.
 */
package com.ibm.rdm.fronting.server.common.discovery;

import com.hp.hpl.jena.rdf.model.Model;
import com.hp.hpl.jena.rdf.model.Resource;
import com.hp.hpl.jena.vocabulary.DCTerms;
import com.ibm.rdm.fronting.server.common.CommonMessages;
import com.ibm.rdm.fronting.server.common.HttpContentTypes;
import com.ibm.rdm.fronting.server.common.XmlNamespaces;
import com.ibm.rdm.fronting.server.common.globalization.RRSNLS;
import com.ibm.rdm.fronting.server.common.jena.core.CALMModel;
import com.ibm.rdm.fronting.server.common.jena.core.OSLCModel;
import com.ibm.rdm.fronting.server.common.jena.core.RRMModel;
import com.ibm.rdm.fronting.server.common.jena.core.RRMType;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class OSLC20ServiceDescriptor extends ServiceDescriptor
{
    /**
     * Only used to report factory entries rejected for having no format.
     */
    private static final Log logger = LogFactory.getLog(OSLC20ServiceDescriptor.class);
    
    /**
     * Read on every call to getRdfXmlString, in insertion order. Every stored entry has a non-null
     * format, which the format.equals calls in the factory loops rely on.
     */
    private List<CreationFactoryEntry> creationFactories = new ArrayList<CreationFactoryEntry>();

    /**
     * One registered type. The format decides which factory it joins, rmType becomes a resource
     * shape URI, and a non-null sameAs adds an extra resource type URI.
     */
    protected class CreationFactoryEntry
    {
        String title;
        String factoryURL;
        String rmType;
        RRMType.ArtifactFormats format;
        String sameAs; 
        CreationFactoryEntry (String title, String factoryURL, String rmType, RRMType.ArtifactFormats format, String sameAs) 
        { 
            this.title = title; 
            this.factoryURL = factoryURL; 
            this.rmType = rmType; 
            this.format = format; 
            this.sameAs = sameAs; 
        }
    }
    
    public String getContentType()
    {
        return HttpContentTypes.RdfXml.getMimeType();
    }
    
    /**
     * An entry with a null format is logged and dropped rather than stored. No duplicate check is
     * made here.
     */
    public void addCreationFactory(String title, String factoryURL, String rmType, RRMType.ArtifactFormats format, String sameAs)
    {
        if (format != null) {
            creationFactories.add(new CreationFactoryEntry(title, factoryURL, rmType, format, sameAs));
        } else {
            logger.error("Attempt to add CreationFactoryEntry with no format: " + title + " <" + factoryURL + "> for type <" + rmType + ">");
        }
    }
    
    
    /* helper method to allow additional model elements to be included
     * service - the oslc:Service element built in getRdfXmlString()
     */
    protected void addNonOSLCContent(Resource service)
    {
        // sub classes should add addtional elements
    }
    
    /* 
     * build the RDF model for this service descriptor
     */
    public Model getRdfXmlString() 
    {
    	// The namespace list covers the vocabularies used below: RRS30 for home, OSLC core, CALM
    	// for the filter, RDF and Dublin Core terms.
    	Model model  = RRMModel.initialiseRRMModel(
    			new XmlNamespaces [] 
    			{
    				XmlNamespaces.RRS30,
    				XmlNamespaces.OSLC_Core,
    				XmlNamespaces.CALM,
    				XmlNamespaces.Rdf,
    				XmlNamespaces.DcTerms,          				
    			} 
    	);
    	 	

        // The provider's URI is the inherited about field, and it is typed as the OSLC service
        // provider class.
        Resource  serviceProvider = 
        	model.createResource(about,OSLCModel.serviceProviderResource);
        
        // title and description
    	serviceProvider.addProperty(DCTerms.title,model.createTypedLiteral(dcTitle));        
    	serviceProvider.addProperty(DCTerms.description,model.createTypedLiteral(dcDescription));   
        
        // publisher
    	serviceProvider.addProperty(DCTerms.publisher,model.createResource(getPublisher()));  
        
        // oslc details
    	serviceProvider.addProperty(
    			OSLCModel.details,
    			model.createResource(getOslcDetailsUrl())
    	);
        
        // home        
    	serviceProvider.addProperty(
    			model.createProperty(XmlNamespaces.RRS30.getURL(),"home"),
    			model.createResource(getHomeUrl())
    	);
        
        // the service
    	Resource service = model.createResource(OSLCModel.Service);
    	// Every dialog, factory, query capability and filter below hangs off this single service,
    	// which is also what gets passed to addNonOSLCContent at the end.
    	serviceProvider.addProperty(OSLCModel.service,service);
        // oslc requirements domain ....   
    	service.addProperty(OSLCModel.domain,model.createResource(XmlNamespaces.OSLC_RM_20.getURL()));

        // add the selection and creation dialogs ....
        // Artefact Picker. 
        Resource dialog = model.createResource(OSLCModel.Dialog);
    	// The dialog variable is reused for all four dialogs, so each block must add all its
    	// properties before the variable is reassigned.
    	service.addProperty(OSLCModel.selectionDialog,dialog);

    	dialog.addProperty(DCTerms.title,
        		model.createTypedLiteral(RRSNLS.getNLS(CommonMessages.class).OSLC20ServiceDescriptor_3));
        
        // label
    	dialog.addProperty(OSLCModel.label,RRSNLS.getNLS(CommonMessages.class).OSLC20ServiceDescriptor_11);

    	dialog.addProperty(OSLCModel.dialog,model.createResource(webAppReqPickerUrl));
        
    	dialog.addProperty(OSLCModel.hintWidth,webAppReqPickerWidthHint); // hintWidth
        
    	dialog.addProperty(OSLCModel.hintHeight,webAppReqPickerHeightHint); // hintHeight
        
        
    	dialog.addProperty(
    			OSLCModel.resourceType,
    			OSLCModel.requirementClass20
    	);        
        

        // Collection Picker.
        dialog =  model.createResource(OSLCModel.Dialog);

        
    	// This second selection dialog targets requirement collections. Its label key _12 is
    	// shared with the collection creation dialog, while both requirement dialogs use _11.
    	service.addProperty(OSLCModel.selectionDialog,dialog);
        
    	dialog.addProperty(DCTerms.title,
        		model.createTypedLiteral(RRSNLS.getNLS(CommonMessages.class).OSLC20ServiceDescriptor_5));
        
    	dialog.addProperty(OSLCModel.label,RRSNLS.getNLS(CommonMessages.class).OSLC20ServiceDescriptor_12);
        
    	dialog.addProperty(OSLCModel.dialog,model.createResource(webAppCollectionPickerUrl));
        
    	dialog.addProperty(OSLCModel.hintWidth,webAppCollectionPickerWidthHint); // hintWidth
        
    	dialog.addProperty(OSLCModel.hintHeight,webAppCollectionPickerHeightHint); // hintHeight


    	dialog.addProperty(
    			OSLCModel.resourceType,
    			OSLCModel.requirementCollectionClass20
    	);     
        

        // Artefact Creation.
        dialog = model.createResource(OSLCModel.Dialog);
    	// The creation dialogs mirror the selection pair: one for requirements, then one for
    	// collections, each with its own URL and size hints.
    	service.addProperty(OSLCModel.creationDialog,dialog);

    	dialog.addProperty(DCTerms.title,
        		model.createTypedLiteral(RRSNLS.getNLS(CommonMessages.class).OSLC20ServiceDescriptor_7));
        
        // label
    	dialog.addProperty(OSLCModel.label,RRSNLS.getNLS(CommonMessages.class).OSLC20ServiceDescriptor_11);

        // dialog
        dialog.addProperty(  OSLCModel.dialog, model.createResource(webAppReqCreationUrl));

        // hintWidth
    	dialog.addProperty(OSLCModel.hintWidth,webAppReqCreationWidthHint);

        // hintHeight
    	dialog.addProperty(OSLCModel.hintHeight,webAppReqCreationHeightHint);
        

    	dialog.addProperty(
    			OSLCModel.resourceType,
    			OSLCModel.requirementClass20
    	);     
        

        // Collection Creation.
        dialog = model.createResource(OSLCModel.Dialog);
    	service.addProperty(OSLCModel.creationDialog,dialog);
        
    	dialog.addProperty(DCTerms.title,
        		model.createTypedLiteral(RRSNLS.getNLS(CommonMessages.class).OSLC20ServiceDescriptor_9));
        

    	dialog.addProperty(OSLCModel.label,RRSNLS.getNLS(CommonMessages.class).OSLC20ServiceDescriptor_12);
        
    	dialog.addProperty(OSLCModel.dialog,model.createResource(webAppColCreationURL));
        
    	dialog.addProperty(OSLCModel.hintWidth,webAppColCreationWidthHint);
        
    	dialog.addProperty(OSLCModel.hintHeight,webAppColCreationHeightHint);

    	dialog.addProperty(
    			OSLCModel.resourceType,
    			OSLCModel.requirementCollectionClass20
    	); 

        // the creation factories ...
    	Resource factory = model.createResource(OSLCModel.CreationFactory);    	
    	// Both factories post to the same requirementFactoryUrl and differ only in their resource
    	// types and shapes. This first factory is for requirements.
    	service.addProperty(OSLCModel.creationFactory,factory);
    	factory.addProperty(DCTerms.title,model.createTypedLiteral(RRSNLS.getNLS(CommonMessages.class).OSLC20ServiceDescriptor_14));    	
    	factory.addProperty(OSLCModel.creation,model.createResource(requirementFactoryUrl));
    	
    	
    	factory.addProperty(
    			OSLCModel.resourceType,
    			OSLCModel.requirementClass20
    	);    	

        // The test here is the exact complement of the one in the second loop, so each entry lands
        // in exactly one factory. For example, entries with formats Collection, Module and any
        // other format put only the third here; the first two go to the collection factory.
        for (CreationFactoryEntry f : creationFactories) 
        {
            if (!f.format.equals(RRMType.ArtifactFormats.Collection)) {
                if (!f.format.equals(RRMType.ArtifactFormats.Module)) {
                    // its an artifact type (neither collection nor module)
                	factory.addProperty(OSLCModel.resourceShape,model.createResource(f.rmType));
                    // A sameAs value adds a resource type alongside requirementClass20, so the
                    // factory can advertise more than one type.
                    if (f.sameAs != null) {
                    	factory.addProperty(OSLCModel.resourceType,model.createResource(f.sameAs));
                    } 
                }  
            }
        }
        
    	factory.addProperty(OSLCModel.usage,OSLCModel.defaultUsage);
        

    	// Second factory, for collection and module formats. It also carries
    	// requirementCollectionClass20.
    	factory = model.createResource(OSLCModel.CreationFactory);
    	service.addProperty(OSLCModel.creationFactory,factory);
    	factory.addProperty(DCTerms.title,model.createTypedLiteral(RRSNLS.getNLS(CommonMessages.class).OSLC20ServiceDescriptor_19));
    	factory.addProperty(OSLCModel.creation,model.createResource(requirementFactoryUrl));
    	
    	factory.addProperty(
    			OSLCModel.resourceType,
    			OSLCModel.requirementCollectionClass20
    	); 

        for (CreationFactoryEntry f : creationFactories) {
            // Both Collection and Module entries are treated as collection shapes.
            if ((f.format.equals(RRMType.ArtifactFormats.Collection) || f.format.equals(RRMType.ArtifactFormats.Module))) {
                // collection and module types
            	factory.addProperty(OSLCModel.resourceShape,model.createResource(f.rmType));
            	
                if (f.sameAs != null) {
                	factory.addProperty(OSLCModel.resourceType,model.createResource(f.sameAs));
                } 
            }
        }
        
    	factory.addProperty(OSLCModel.usage,OSLCModel.defaultUsage);
        
    	
        // create the query ..
    	Resource query= model.createResource(OSLCModel.QueryCapability);    	
    	service.addProperty(OSLCModel.queryCapability,query);
    	query.addProperty(DCTerms.title,model.createTypedLiteral(RRSNLS.getNLS(CommonMessages.class).OSLC20ServiceDescriptor_10));
    	query.addProperty(OSLCModel.queryBase,model.createResource(queryBase));

    	// This single query capability declares both the requirement and the collection class.
    	query.addProperty(
    			OSLCModel.resourceType,
    			OSLCModel.requirementClass20
    	); 
    	
    	query.addProperty(
    			OSLCModel.resourceType,
    			OSLCModel.requirementCollectionClass20
    	); 
        

        // derive a '/folders' query capability from the query base, if possible
        String folderQueryCapability = null;        
        try {
            folderQueryCapability = queryBase; // queryBase
            // If queryBase has no "?", indexOf returns -1 and substring throws. The same happens
            // when "/views" is absent or oslcDetailsUrl has no "/", and a null queryBase throws
            // too. The catch below absorbs all of these.
            folderQueryCapability = folderQueryCapability.substring(0,folderQueryCapability.indexOf("?")); // base
            folderQueryCapability = folderQueryCapability.substring(0,folderQueryCapability.lastIndexOf("/views"));
            folderQueryCapability += "/folders";
            
            String tempString = folderQueryCapability;
            
            folderQueryCapability+="?oslc.where=public_rm:parent="+tempString+oslcDetailsUrl.substring(oslcDetailsUrl.lastIndexOf("/"));
            
            
        } catch (Exception e) {
            // On any failure the folder query capability is silently left out, and no error is
            // logged.
            folderQueryCapability = null;
        }
        if (folderQueryCapability != null) {
            // add an additional query entry.
        	query= model.createResource(OSLCModel.QueryCapability);    	
        	service.addProperty(OSLCModel.queryCapability,query);
        	// The title is the localized query title with a fixed "Folder " prefix.
        	query.addProperty(DCTerms.title,model.createTypedLiteral("Folder " + RRSNLS.getNLS(CommonMessages.class).OSLC20ServiceDescriptor_10));
        	query.addProperty(OSLCModel.queryBase,model.createResource(folderQueryCapability));

        }
        
        // pre-canned queries ...
        Resource requirementsChanged = model.createResource(CALMModel.Filter);    	
        // A CALM filter for requirements changed since a given point. Its only resource type is
        // the generic requirement class.
        service.addProperty(CALMModel.filter,requirementsChanged);
        requirementsChanged.addProperty(DCTerms.title,RRSNLS.getNLS(CommonMessages.class).OSLC20ServiceDescriptor_18);
        requirementsChanged.addProperty(OSLCModel.usage,CALMModel.requirementsChangedSince);
        
        // NB: All we want here is the generic requirement .....        
        requirementsChanged.addProperty(
        		OSLCModel.resourceType,
        		OSLCModel.requirementClass20
        ); 
        
        
        requirementsChanged.addProperty(CALMModel.filerBase,model.createResource(requirementsChangedSinceFilterUrl));

        // let sub classes add further content to the service
        addNonOSLCContent(service);    

    	// Returns the model itself; serializing it to RDF/XML is up to the caller.
    	return model;
    }

    /**
     * Returns the live list, not a copy, so any changes a subclass makes appear in later builds.
     */
    protected List<CreationFactoryEntry> getCreationFactories()
    {
        return creationFactories;
    }

}
