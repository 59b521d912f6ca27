/*
 * Holds a requirements artifact's type URIs, attribute values, contained artifact ids, content,
 * diagram, wrapped-resource and source fields, and converts it to and from a Jena RDF model.
 * Reading runs fromStream, then fromModel(Model), which picks the subject typed as an artifact or
 * composite artifact, then fromModel(model, uri, dest), which copies each known property onto the
 * destination; attribute nodes go through resourceToAttribute. Writing runs getModel, then
 * populateModel, which writes the base RMResource fields first and then the artifact properties,
 * with attribute nodes built by addAttribute; toRdfXml serializes that model. Attribute lookup and
 * removal match attrValList entries by AttrDef string, and several entries may share one AttrDef.
 */
package com.ibm.rdm.fronting.server.common.requirements;

import com.google.common.base.Function;
import com.google.common.collect.Lists;
import com.google.common.collect.Multimap;
import com.google.common.collect.Multimaps;
import com.hp.hpl.jena.datatypes.RDFDatatype;
import com.hp.hpl.jena.datatypes.xsd.impl.XMLLiteralType;
import com.hp.hpl.jena.rdf.model.Literal;
import com.hp.hpl.jena.rdf.model.Model;
import com.hp.hpl.jena.rdf.model.ModelFactory;
import com.hp.hpl.jena.rdf.model.RDFNode;
import com.hp.hpl.jena.rdf.model.RDFWriter;
import com.hp.hpl.jena.rdf.model.ResIterator;
import com.hp.hpl.jena.rdf.model.Resource;
import com.hp.hpl.jena.rdf.model.Statement;
import com.hp.hpl.jena.rdf.model.StmtIterator;
import com.hp.hpl.jena.shared.PrefixMapping;
import com.hp.hpl.jena.vocabulary.RDF;
import com.ibm.rdm.fronting.server.common.RMResource;
import com.ibm.rdm.fronting.server.common.XmlNamespaces;
import com.ibm.rdm.fronting.server.common.jena.core.RRMCollection;
import com.ibm.rdm.fronting.server.common.jena.core.RRMModules;
import com.ibm.rdm.fronting.server.common.jena.core.RRMOperation;
import com.ibm.rdm.fronting.server.common.jena.core.RRMReqIF;
import com.ibm.rdm.fronting.server.common.jena.core.RRMRequirements;
import com.ibm.rdm.fronting.server.common.jena.core.RRMWrapperResource;
import com.ibm.rdm.fronting.server.common.util.RDFWriterUtil;

import java.io.InputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * Extends RMResource, which supplies the URL and the base fields that populateModel and equals
 * delegate to.
 */
public class Artifact extends RMResource implements Serializable {
	
	

	private static final long serialVersionUID = -1452123089644762304L;
	
	/**
	 * Type URIs in insertion order; populateModel writes one ofType statement per entry.
	 */
	private List<String> ofTypeList;
	/**
	 * May hold several attributes with the same AttrDef; the lookup and removal methods below are
	 * written with that in mind.
	 */
	private List<Attribute> attrValList;
	private List<String> containedArtifactList; // List of artifact ids
	private String id;
	private String rrcContent;
	private String diagram;
	private String diagramImage;
	private String wrappedResourceContentType;
	private String wrappedResourceUrl;
	private String wrappedResourceRevisionUrl;
	private String processArea;
	/**
	 * Complete writes every artifact property; TypeOnly makes populateModel stop after the base
	 * RMResource properties.
	 */
	public enum ArtifactModelView {
		Complete,
		TypeOnly
	}
	/**
	 * Boxed flag that starts false; populateModel writes the literal whenever it is non-null.
	 */
	private Boolean hasServerGeneratedTitle = false;
	private boolean isSimplified = false;
	private String sourceComponentUrl;
	private String sourceConfigurationUrl;

	
	public Artifact() {
		this.ofTypeList=new ArrayList<String>();
		this.attrValList=new ArrayList<Attribute>();
		this.containedArtifactList=new ArrayList<String>();
	}
	
	/**
	 * Copies both lists so later changes to the caller's lists do not reach this artifact, but the
	 * Attribute objects themselves are shared.
	 */
	public Artifact(List<String> ofTypeList,List<Attribute> attrValList) {
		this.ofTypeList=new ArrayList<String>(ofTypeList);
		this.attrValList=new ArrayList<Attribute>(attrValList);
		this.containedArtifactList=new ArrayList<String>();
	}	
	
	

	/**
	 * Attributes are copied one by one through the Attribute copy constructor, so setAttrVal on
	 * the copy does not change the source; the string lists are new lists holding the same
	 * strings.
	 */
	public void copyFrom(Artifact artifact) {        
		super.copyFrom(artifact);
		ofTypeList = Lists.newArrayList(artifact.getOfTypeList());
		attrValList = Lists.newArrayList();
		List<Attribute> attrs = artifact.getAttrValList();
		for (Attribute attr : attrs) 
			attrValList.add(new Attribute(attr));
        containedArtifactList = Lists.newArrayList(artifact.getContainedArtifacts());
        id = artifact.getId();
        rrcContent = artifact.getRrcContent();
        diagram = artifact.getDiagram();
        diagramImage = artifact.getDiagramImage();
        wrappedResourceContentType = artifact.getWrappedResourceContentType();
        wrappedResourceUrl = artifact.getWrappedResourceUrl();
        wrappedResourceRevisionUrl = artifact.getWrappedResourceRevisionUrl();
        hasServerGeneratedTitle = artifact.hasServerGeneratedTitle;
        processArea = artifact.getProcessArea();
        sourceComponentUrl = artifact.getSourceComponentUrl();
        sourceConfigurationUrl = artifact.getSourceConfigurationUrl();
	}
	
	/**
	 * Delegates to getRdfType, so a subclass that overrides getRdfType changes both results.
	 */
	public String getArtifactType() {
		return getRdfType();
	}

	/**
	 * Returns the fixed artifact type URI whatever the artifact's state.
	 */
	public String getRdfType() {
		return RRMRequirements.artifactType.getURI(); 
	}
	
	public String getId() {
		return this.id;
	}

	public void setId(String id) {
		this.id = id;
	}



	/*
	 * Used to add ofType values for the Artifact
	 */
	public void addOfType(String ofType) {
		ofTypeList.add(ofType);
	}
	
	
	
	
	/*
	 * Used to add attribute values for the Artifact
	 */
	public void addAttrVal(String attrDef,String attrValue,Attribute.Type type) {
		// The three overloads differ only in which Attribute constructor they use; each appends,
		// so an existing attribute with the same AttrDef is kept alongside the new one.
		addAttrVal(new Attribute(attrDef,attrValue,type));
	}
	
	public void addAttrVal(String attrDef,String attrValue,RDFDatatype datatype) {
		addAttrVal(new Attribute(attrDef,attrValue,datatype));
	}	

	/*
	 * Used to add attribute values for the Artifact
	 */
	public void addAttrVal(String attrDef,String attrValue) {
		addAttrVal(new Attribute(attrDef,attrValue));
	}
	
	/*
	 * Used to add attribute values for the Artifact
	 */
	public void addAttrVal(Attribute attrVal) {
		attrValList.add(attrVal);
	}
	
	/*
	 * Used to remove all attributes in the given collection of AttrDefs.  Returns the number of attributes removed.
	 */
	public int removeAllAttributes(Collection<String> attrDefs) {
		// Sums the per-AttrDef removals; an AttrDef repeated in the collection contributes zero
		// the second time because its attributes are already gone.
		int count = 0;
		for (String attrDef : attrDefs) {
			count += removeAllAttributes(attrDef);
		}
		return count;
	}
	
	/*
	 * Used to remove the given contained artifact.  Returns true if it was removed.
	 */
	public boolean removeContainedArtifact(String artifact) {
		// The null check and contains test precede the removal; List.remove drops only the first
		// occurrence, so a duplicate id stays listed.
		if (this.containedArtifactList != null && this.containedArtifactList.contains(artifact)) {
			this.containedArtifactList.remove(artifact);
			return true;
		}
		else 
			return false;
	}
	
	/*
	 * Used to remove all attributes for the given AttrDef.  Returns the number of attributes removed.
	 */
	public int removeAllAttributes(String attrDef) {
		// Calls removeAttribute until it reports nothing removed, rescanning the list each time.
		// Example: three attributes with AttrDef X give removals on three passes, a fourth pass
		// returning false, and a result of 3.
		int count = 0;
		boolean removed;
		do { 
			removed = removeAttribute(attrDef);
			if (removed) 
				count++;
		} while(removed);
		return count;
	}
	
	/*
	 * Used to remove an attribute for the given AttrDef.  Returns true if the attribute was removed.
	 */
	public boolean removeAttribute(String attrDef) {
		// Finds a matching attribute by AttrDef, then List.remove(Object) removes the first
		// element equal to it according to Attribute.equals.
		Attribute attribute = getAttributeIfExists(attrDef);
		if( attribute != null )
		return attrValList.remove(attribute);
		return false;
	}


	/**
	 * Matches on the value alone, whatever the AttrDef, and returns right after the first removal,
	 * so the loop never continues over a modified list. An attribute whose value is null makes the
	 * equals call throw NullPointerException.
	 */
	public boolean removeAttributeValue(String attrValue) {
		for(Attribute attr : attrValList){
			if( attr.getAttrValue().equals(attrValue) ){
				return attrValList.remove(attr);
			}
		}		
		return false;
	
	}

	/**
	 * Assigns a new empty list rather than clearing, so a list obtained earlier from
	 * getContainedArtifacts keeps its elements.
	 */
	public void removeContainedArtifacts() {
		this.containedArtifactList = Lists.newArrayList();
	}
	
	/*
	 * Used to update an existing attribute.  If the attribute did not already exist then 
	 * it will be created.
	 */
	public void setAttrVal(Attribute attrVal) {
		// Every attribute with a matching AttrDef gets the new value; only attrValue is copied,
		// and datatype and type stay as they were. Example: two X attributes with values a and b,
		// then setAttrVal(X, v), leave both as v. With no match the passed object itself is
		// appended.
		boolean set = false;
		for (Attribute attr: attrValList) {
			if (attr.getAttrDef().equals(attrVal.getAttrDef())) {
				attr.attrValue = attrVal.attrValue;
				set = true;
			}
		}
		if (!set) {
			addAttrVal(attrVal);
		}
	}
	
    /*
     * Get an attribute by the AttrDef
     */
    public Attribute getAttribute (String attrDef) {
    	// Throws IllegalArgumentException where getAttributeIfExists would return null.
    	Attribute returnedAttribute = getAttributeIfExists(attrDef);        
        if (returnedAttribute == null){
        	throw new IllegalArgumentException("The AttrDef URL <"+attrDef+"> does not correspond to any of the Attributes on this Artifact");
        }
    	return returnedAttribute;
    }

    /*
     * Get a list of attributes by the AttrDef
     */	
    public List<Attribute> getAttributes(String attrDef){
		// getAttributesIfExist returns null for no match, so this method never returns an empty
		// list; it throws instead.
		List<Attribute> returnedAttributes = getAttributesIfExist(attrDef);
		if (returnedAttributes == null){
			throw new IllegalArgumentException("The AttrDef URL <" + attrDef + "> does not correspond to any of the Attributes on this Artifact");
		}
		return returnedAttributes;

	}

    /*
     * Get an attribute by the AttrDef (Returns null if attribute doesn't exist - similar to Map.get
     */
    public Attribute getAttributeIfExists (String attrDef) {
        Attribute returnedAttribute = null;
        // The loop does not stop at the first hit, so when several attributes share the AttrDef
        // the last one in the list is returned.
        for (Attribute attr: attrValList) {
            if (attr.getAttrDef().equals(attrDef)) {
                returnedAttribute = attr;
            }
        }
        return returnedAttribute;
    }

    /*
     * Get a list of attributes by the AttrDef (Returns null if attributes do not exist - similar to Map.get
     */
	public List<Attribute> getAttributesIfExist(String attrDef){
		List<Attribute> returnedAttributes = new ArrayList<Attribute>();
		for (Attribute attr : attrValList) {
			if (attr.getAttrDef().equals(attrDef)){
				returnedAttributes.add(attr);
			}
		}
		// No match yields null rather than an empty list, mirroring Map.get.
		if (returnedAttributes.size() == 0){
			return null;
		}
		return returnedAttributes;
	}
	
	/*
	 * Groups the attributes by their AttrDef URI
	 */
	public Multimap<String, Attribute> getAttributeDefURIToAttributeInstanceListsMapping() {
		// Guava's Multimaps.index builds an immutable snapshot keyed by AttrDef, keeping list
		// order within each key; later changes to attrValList are not reflected, and an attribute
		// with a null AttrDef makes it throw.
		Multimap<String, Attribute> attrDefURIToAttrInstanceMultiMapping = 
			Multimaps.index(attrValList.iterator(), new Function<Attribute, String>() {
				@Override
				public String apply(Attribute anAttribute) {
					return anAttribute.getAttrDef();
				}
			});
		
		return attrDefURIToAttrInstanceMultiMapping;
	}
	
	/*
	 * Used to add contained artifact ids
	 */
	public void addContainedArtifact(String artifact) {
		containedArtifactList.add(artifact);
	}
	
	/**
	 * Returns the live list, so callers that add or remove ids change this artifact directly.
	 */
	public List<String> getContainedArtifacts() {
		return this.containedArtifactList;
	}
	
	/**
	 * Live list, as with getContainedArtifacts.
	 */
	public List<String> getOfTypeList() {
		return ofTypeList;
	}
	
	/**
	 * Live list; edits to it or to its Attribute objects change this artifact and what
	 * populateModel writes.
	 */
	public List<Attribute> getAttrValList() {
		return this.attrValList;
	}
	
	public String getWrappedResourceContentType() {
		return wrappedResourceContentType;
	}

	public void setWrappedResourceContentType(String wrappedResourceContentType) {
		this.wrappedResourceContentType = wrappedResourceContentType;
	}

	public String getWrappedResourceUrl() {
		return wrappedResourceUrl;
	}

	public void setWrappedResourceUrl(String wrappedResourceUrl) {
		this.wrappedResourceUrl = wrappedResourceUrl;
	}

	public String getWrappedResourceRevisionUrl() {
		return wrappedResourceRevisionUrl;
	}

	public void setWrappedResourceRevisionUrl(String wrappedResourceRevisionUrl) {
		this.wrappedResourceRevisionUrl = wrappedResourceRevisionUrl;
	}	
	
	public Boolean hasServerGeneratedTitle() {
		return hasServerGeneratedTitle;
	}

	public void setServerGeneratedTitle(boolean hasServerGeneratedTitle) {
		this.hasServerGeneratedTitle = hasServerGeneratedTitle;
	}


	/******************************** Artifact Serialisation START ******************************/
	public static Artifact fromStream(InputStream stream) {
		// Passes an empty base URI to the two-argument overload.
		return fromStream(stream, "");
	}
	
	public static Artifact fromStream(InputStream stream, String urlBase) {
		//Create empty model and read requirement details from the stream
		Model m = ModelFactory.createDefaultModel();
		m.read(stream, urlBase);
		
		return fromModel(m);
	}
	
	public static Artifact fromModel(Model model) {
		//Identify the requirement resource
		ResIterator it = model.listResourcesWithProperty(RDF.type, model.getResource(RRMRequirements.artifactType.getURI()));
		if (!it.hasNext()) {
			//Try to find a composite artifact instead
			it = model.listResourcesWithProperty(RDF.type, model.getResource(RRMModules.compositeArtifactType.getURI()));
		}
		if (it.hasNext()) {
			Resource artifactResource = it.next();
			
			//Construct requirement representation based on the requirement resource identified in the model
			String about = artifactResource.getURI();
			return fromModel(model, about);
		}
		else {
			return null;
		}			
	}
	
	public static Artifact fromModel(Model model, String uri) {
		Artifact artifact = new Artifact();
		fromModel(model, uri, artifact);
		return artifact;
	}

	/**
	 * Protected so subclasses can fill their own instance. Values are appended to destArtifact's
	 * existing lists, so a destination that already holds data accumulates entries; single-valued
	 * properties use getProperty, which takes one statement when several exist.
	 */
	protected static Artifact fromModel(Model model, String uri, Artifact destArtifact) {
		destArtifact.setUrl(uri);
		
		Resource reqResource = model.getResource(uri);
		StmtIterator ofTypeIt = reqResource.listProperties(RRMRequirements.ofType);
		while (ofTypeIt.hasNext()) {
			// getResource throws when an ofType object is a literal rather than a resource.
			String ofType = ofTypeIt.next().getResource().getURI();
			destArtifact.addOfType(ofType);
		}
		
		if(reqResource.hasProperty(RRMRequirements.rrcContentType)){
			Statement property = reqResource.getProperty(RRMRequirements.rrcContentType);
			String rrcContent= property.getString();
			destArtifact.setRrcContent(rrcContent);
			
		}

		if(reqResource.hasProperty(RRMRequirements.diagramType)){
			Statement property = reqResource.getProperty(RRMRequirements.diagramType);
			String diagram= property.getString();
			destArtifact.setDiagram(diagram);
			
		}
		if(reqResource.hasProperty(RRMRequirements.diagramImageType)){
			Statement property = reqResource.getProperty(RRMRequirements.diagramImageType);
			String diagramImage= property.getString();
			destArtifact.setDiagramImage(diagramImage);
			
		}
		
		//Get attributes
		StmtIterator attrValIt = reqResource.listProperties(RRMRequirements.hasAttrVal);
		while (attrValIt.hasNext()){
			// Attribute nodes that resourceToAttribute cannot read come back null and are skipped,
			// so the artifact simply lacks them.
			Attribute attr = resourceToAttribute(attrValIt.next().getResource());
			if(attr!=null)
				destArtifact.addAttrVal(attr);
		}
		
		//Get contained Artifacts
		StmtIterator containedIt = reqResource.listProperties(RRMCollection.artifact);
		while (containedIt.hasNext()) {
			String contained = containedIt.next().getResource().getURI();
			destArtifact.addContainedArtifact(contained);
		}

		if(reqResource.hasProperty(RRMWrapperResource.wrappedResourceMimeType)){
			Statement property = reqResource.getProperty(RRMWrapperResource.wrappedResourceMimeType);
			String wrappedResourceMimeType= property.getString();
			destArtifact.setWrappedResourceContentType(wrappedResourceMimeType);
		}
		if(reqResource.hasProperty(RRMWrapperResource.wrappedResourceURI)){
			Statement property = reqResource.getProperty(RRMWrapperResource.wrappedResourceURI);
			String wrappedResourceURI= property.getResource().getURI();
			destArtifact.setWrappedResourceUrl(wrappedResourceURI);
		}
		if(reqResource.hasProperty(RRMWrapperResource.wrappedResourceRevisionURI)){
			Statement property = reqResource.getProperty(RRMWrapperResource.wrappedResourceRevisionURI);
			String wrappedResourceRevisionURI= property.getResource().getURI();
			destArtifact.setWrappedResourceRevisionUrl(wrappedResourceRevisionURI);
		}
		if(reqResource.hasProperty(RRMRequirements.hasServerGeneratedTitle)){
			Statement property = reqResource.getProperty(RRMRequirements.hasServerGeneratedTitle);
			// The literal is read with getBoolean, which throws if the value is not a boolean
			// literal.
			Boolean hasServerGeneratedTitle= property.getLiteral().getBoolean();
			destArtifact.setServerGeneratedTitle(hasServerGeneratedTitle);
		}		
		if(reqResource.hasProperty(RRMReqIF.isSimplified)){
			Statement property = reqResource.getProperty(RRMReqIF.isSimplified);
			Boolean isSimplified= property.getLiteral().getBoolean();
			destArtifact.setIsSimplified(isSimplified);
		}
		if(reqResource.hasProperty(RRMOperation.processArea)){
			Statement property = reqResource.getProperty(RRMOperation.processArea);
			String processArea= property.getResource().getURI();
			destArtifact.setProcessArea(processArea);

		}
		if(reqResource.hasProperty(RRMRequirements.sourceComponent)){
			Statement property = reqResource.getProperty(RRMRequirements.sourceComponent);
			String sourceComponentUrl= property.getResource().getURI();
			destArtifact.setSourceComponentUrl(sourceComponentUrl);
		}
		if(reqResource.hasProperty(RRMRequirements.sourceConfiguration)){
			Statement property = reqResource.getProperty(RRMRequirements.sourceConfiguration);
			String sourceConfigurationUrl= property.getResource().getURI();
			destArtifact.setSourceConfigurationUrl(sourceConfigurationUrl);
		}		
		
		return destArtifact;
	}


	private static Attribute resourceToAttribute(Resource attrVal) {
         // The hasAttrDef lookup sits outside the try block; a value node without hasAttrDef makes
         // getProperty return null, and the resulting NullPointerException propagates out of
         // fromModel.
         String attrDef = attrVal.getProperty(RRMRequirements.hasAttrDef).getResource().getURI();
         Statement rdfValue = attrVal.getProperty(RDF.value);
         String attrValue;
         RDFDatatype datatype = null;
         Attribute.Type type;
         try {
        	 // A node with no rdf:value yields null, so addAttribute's output for a null value is
        	 // dropped on reading back.
        	 if (rdfValue == null){
        		 return null;
        	 }else {
        		 RDFNode valueObject = rdfValue.getObject();
        		 // A literal keeps its lexical form and datatype with type NONE; a resource keeps
        		 // its URI with type RESOURCE and a null datatype, and a blank-node value gives a
        		 // null URI.
        		 if(valueObject.isLiteral()){
        			 Literal rdfValueLiteral = valueObject.asLiteral();
        			 attrValue = rdfValueLiteral.getString();
        			 datatype = rdfValueLiteral.getDatatype();
        			 type = Attribute.Type.NONE;
        		 }else{
        			 Resource rdfValueResource = valueObject.asResource();
        			 attrValue = rdfValueResource.getURI();
        			 type = Attribute.Type.RESOURCE;
        		 }
        	 }
             Attribute attr = new Attribute(attrDef,attrValue,datatype,type);
             return attr;
         } catch (Throwable e) {
         	e.printStackTrace();
         	return null;
         }  
	}
	
	public Model getModel() {
		// Starts from the model RRMRequirements.initialiseRRMModel supplies and writes the
		// Complete view of this artifact.
		Model model = RRMRequirements.initialiseRRMModel();
		populateModel(model, Artifact.ArtifactModelView.Complete, this);
        return model;
	}	
	
	public static void populateModel(Model reqModel, Artifact.ArtifactModelView view, Artifact artifact) {
		String url = artifact.getUrl();
		// A null URL becomes an empty string so getResource always receives a non-null URI.
		if (url == null) {
			url = "";
		}		
		// Base RMResource properties are written first, for both views.
		RMResource.populateModel(reqModel, artifact);		
		Resource reqResource = reqModel.getResource(url);	
		// The TypeOnly view stops here, leaving only what RMResource.populateModel wrote.
		if (!view.equals(ArtifactModelView.TypeOnly)){
			// Registers the collection namespace prefix so serializers can abbreviate the
			// contained-artifact property.
			PrefixMapping RRMCollectionPrefixMapping = reqModel.setNsPrefix(XmlNamespaces.RRMCollection.getPrefix(), XmlNamespaces.RRMCollection.getURL());
			reqModel.setNsPrefixes(RRMCollectionPrefixMapping);
			for (String ofType: artifact.getOfTypeList()) {
				createOfType(reqModel, reqResource, ofType);
			}
			// Each attribute becomes its own value node through addAttribute.
			for (Attribute attrVal : artifact.getAttrValList()) {
				addAttribute(reqModel, reqResource, attrVal);
			}
			for (String containedArtifact : artifact.getContainedArtifacts()) {
				reqResource.addProperty(RRMCollection.artifact, reqModel.getResource(containedArtifact));
			}
			if(artifact.getRrcContent() != null){
				reqResource.addProperty(RRMRequirements.rrcContentType, artifact.getRrcContent());	
			}
			if(artifact.hasDiagram()){
				reqResource.addProperty(RRMRequirements.diagramType, artifact.getDiagram());	
			}
			if(artifact.hasDiagramImage()){
				reqResource.addProperty(RRMRequirements.diagramImageType, artifact.getDiagramImage());	
			}
			if(artifact.getWrappedResourceContentType() != null){
				reqResource.addProperty(RRMWrapperResource.wrappedResourceMimeType, artifact.getWrappedResourceContentType());	
			}
			if(artifact.getWrappedResourceUrl() != null){
				reqResource.addProperty(RRMWrapperResource.wrappedResourceURI, reqModel.getResource(artifact.getWrappedResourceUrl()));	
			}
			if(artifact.getWrappedResourceRevisionUrl() != null){
				reqResource.addProperty(RRMWrapperResource.wrappedResourceRevisionURI, reqModel.getResource(artifact.getWrappedResourceRevisionUrl()));	
			}
			if(artifact.getWrappedResourceRevisionUrl() != null){
				reqResource.addProperty(RRMWrapperResource.wrappedResourceRevisionURI, reqModel.getResource(artifact.getWrappedResourceRevisionUrl()));	
			}			

			// Clears any hasServerGeneratedTitle already on the resource in this model, so
			// populating a shared model again leaves a single literal.
			if(reqResource.hasProperty(RRMRequirements.hasServerGeneratedTitle)){
				reqResource.removeAll(RRMRequirements.hasServerGeneratedTitle);	
			}
			if(artifact.hasServerGeneratedTitle() != null){
				reqResource.addLiteral(RRMRequirements.hasServerGeneratedTitle, artifact.hasServerGeneratedTitle());	
			}			
			// The simplified flag is written only when true; when it is absent, fromModel leaves
			// the default false.
			if(artifact.isSimplified){
				reqResource.addLiteral(RRMReqIF.isSimplified, artifact.isSimplified());	
			}
			if(artifact.getSourceComponentUrl() != null){
				reqResource.addProperty(RRMRequirements.sourceComponent, reqModel.getResource(artifact.getSourceComponentUrl()));	
			}
			if(artifact.getSourceConfigurationUrl() != null){
				reqResource.addProperty(RRMRequirements.sourceConfiguration, reqModel.getResource(artifact.getSourceConfigurationUrl()));	
			}
			if(artifact.getProcessArea() != null){
				reqResource.addProperty(RRMOperation.processArea,reqModel.getResource(artifact.getProcessArea()));	
			}				
			
		}
		
	}

	/******************************** Artifact Serialisation END ******************************/
	
	/******************************** Artifact Utils START ******************************/
	public boolean isRRCArtifact(){
		// True only for a non-null, non-empty content string.
		if(rrcContent!=null && rrcContent.length()>0)
			return true;
		else
			return false;
	}
	
	public boolean isNonEmptyCollection(){
		return !getContainedArtifacts().isEmpty();
	}	

	public boolean isWrapperAtifact(){
		// All three wrapped-resource fields must be set; any single null makes the artifact count
		// as not wrapped.
		if((wrappedResourceContentType!=null) && (wrappedResourceUrl!=null) && (wrappedResourceRevisionUrl!=null)){
			return true;
		}
		else{
			return false;
		}	
	}
	
	/*
	 * Create a ofType property and add it to a given RM Resource
	 * @param reqModel Model that contains the RM resource (e.g. Jena model)
	 * @param reqResource RM resource in Jena representation
	 * @param ofType OSLC RM Type property
	 */
	public static void createOfType (Model reqModel, Resource reqResource, String ofType) {
		// The ofType value is written as a resource named by the URI, not as a literal.
		reqResource.addProperty(RRMRequirements.ofType, reqModel.createResource(ofType));
	}
	 
	public static void addAttribute(Model reqModel, Resource reqResource, Attribute attrVal) {
		// A fresh blank node is created on every call, so writing the same Attribute twice yields
		// two value nodes.
		Resource hasAttrDefResource = reqModel.createResource();
		reqResource.addProperty(RRMRequirements.hasAttrVal, hasAttrDefResource);
		hasAttrDefResource.addProperty(RRMRequirements.hasAttrDef, reqModel.createResource(attrVal.attrDef));
		
		// A null value leaves the node with only its hasAttrDef link and, as a side effect, sets
		// the passed Attribute's value to an empty string.
		if (attrVal.attrValue==null){
			attrVal.attrValue="";
			return;
		}
		// The explicit type wins over the datatype. STRING_LITERAL gives a typed literal built
		// from the Java string, LITERAL gives a well-formed XML literal, and RESOURCE gives a URI
		// resource; only then is the datatype used, and with neither, a plain literal.
		if(attrVal.type==Attribute.Type.STRING_LITERAL)
			hasAttrDefResource.addProperty(RDF.value, reqModel.createTypedLiteral(attrVal.attrValue));
		else if (attrVal.type==Attribute.Type.LITERAL)
			hasAttrDefResource.addProperty(RDF.value, reqModel.createLiteral(attrVal.attrValue, true));			
		else if (attrVal.type==Attribute.Type.RESOURCE)
			hasAttrDefResource.addProperty(RDF.value, reqModel.createResource(attrVal.attrValue));			

		else if (attrVal.getDatatype()!=null){
			// A self-closing empty div is rewritten to an open and close pair before writing, and
			// the rewritten value is stored back on the Attribute.
			if(attrVal.attrValue != null && "<div/>".equals(attrVal.attrValue)){
				attrVal.attrValue = "<div></div>";
			}
			// XMLLiteral-typed values are written through createLiteral with the well-formed flag
			// instead of as an ordinary typed literal.
			if(attrVal.getDatatype() instanceof XMLLiteralType){
				hasAttrDefResource.addProperty(RDF.value,  reqModel.createLiteral(attrVal.attrValue, true));
			}else{
			hasAttrDefResource.addProperty(RDF.value, attrVal.attrValue, attrVal.getDatatype());
			}
		}
		else
			hasAttrDefResource.addProperty(RDF.value, attrVal.attrValue);

	}

	
	public String getProcessArea() {
		return processArea;
	}

	public void setProcessArea(String processArea) {
		this.processArea = processArea;
	}

	@Override
	public String toString() {
		// Builds and serializes the full model on every call.
		return toRdfXml();
	}

	public String toRdfXml() {
		// RDF/XML-ABBREV is Jena's abbreviated RDF/XML writer.
		return this.toRdfXml("RDF/XML-ABBREV");
	}
	
	public String toRdfXml(String lang) {
		StringBuilder sb = new StringBuilder();
		Model model = this.getModel();
		try {
			RDFWriter rdfWriter = model.getWriter(lang);
			// The artifact URL serves as the base for relative URIs; with no URL a fixed fallback
			// base is used.
			String stringModel = RDFWriterUtil.serializeModelToString(rdfWriter, model, url == null ? "http://placeholder" : url);
			sb.append(stringModel);
		} catch (Exception e) {
			sb.append(e.getMessage()).append(":\n");
			for (StmtIterator it = model.listStatements();it.hasNext();) {
				Statement statement = it.next();
				sb.append(statement + "\n");
			}
		}

		return sb.toString();
	}	
	
	@Override
	public boolean equals(Object obj) {
		// Also false for null. Only the fields checked below count, so rrcContent, diagrams, the
		// simplified flag and the source URLs do not affect equality.
		if (!(obj instanceof Artifact)) return false;
		Artifact otherArtifact = (Artifact)obj;
		if (!super.equals(otherArtifact)) return false;
		if (!nullEquals(this.ofTypeList, otherArtifact.getOfTypeList())) return false;
		// List equality is order-sensitive and uses Attribute.equals, so the same attributes in a
		// different order compare unequal.
		if (!nullEquals(this.attrValList, otherArtifact.getAttrValList())) return false;
		if (!nullEquals(this.containedArtifactList, otherArtifact.getContainedArtifacts())) return false;
		if (!nullEquals(this.id, otherArtifact.getId())) return false;
		if (!nullEquals(this.wrappedResourceContentType, otherArtifact.getWrappedResourceContentType())) return false;
		if (!nullEquals(this.wrappedResourceUrl, otherArtifact.getWrappedResourceUrl())) return false;
		if (!nullEquals(this.wrappedResourceRevisionUrl, otherArtifact.getWrappedResourceRevisionUrl())) return false;
		if (!nullEquals(this.hasServerGeneratedTitle, otherArtifact.hasServerGeneratedTitle())) return false;
		if (!nullEquals(this.processArea, otherArtifact.getProcessArea())) return false;
		
		return true;
	}

	public void setRrcContent(String rrcContent) {
		this.rrcContent = rrcContent;
	}	
	
	public String getRrcContent() {
		return this.rrcContent;
	}

	public void setDiagram(String diagram) {
		this.diagram = diagram;
	}	
	
	public String getDiagram() {
		return this.diagram;
	}
	
	public String getDiagramID() {		
		// Example: id A1 gives A1#Diagram; a null id gives the text null followed by the suffix.
		return id + "#Diagram";
	}
	
	/**
	 * Only null counts as absent; an empty diagram string still makes populateModel write the
	 * property.
	 */
	public boolean hasDiagram(){
		if(diagram!=null)
			return true;
		else
			return false;
	}
	
	public boolean hasDiagramImage(){
		if(diagramImage!=null)
			return true;
		else
			return false;
	}		

	public void setDiagramImage(String diagramImage) {
		this.diagramImage = diagramImage;
	}

	public String getDiagramImage() {
		return this.diagramImage;
	}
	
	public String getDiagramImageID() {		
		// Built the same way as getDiagramID, with the DiagramImage suffix.
		return id + "#DiagramImage";
	}	
	
	public void setIsSimplified(boolean isSimplified) {
		this.isSimplified = isSimplified;
	}	
	
	public boolean isSimplified() { 
		return this.isSimplified;
	}

	public String getSourceComponentUrl() {
		return sourceComponentUrl;
	}

	public void setSourceComponentUrl(String sourceComponentUrl) {
		this.sourceComponentUrl = sourceComponentUrl;
	}

	public String getSourceConfigurationUrl() {
		return sourceConfigurationUrl;
	}

	public void setSourceConfigurationUrl(String sourceConfigurationUrl) {
		this.sourceConfigurationUrl = sourceConfigurationUrl;
	}

	/******************************** Artifact Utils END ******************************/


}
