/*
 * Holds a list of report definition references plus list-level metadata, and renders them three
 * ways: a hand-built RDF/XML widget catalog string, a Jena-built widget catalog cached in a field,
 * and a Jena model describing the list itself. members must be set before
 * addReportDefinitionReference, either catalog method or serializeToRDF runs, because those use
 * the array directly. Both catalog methods cast each member to ReportDefinitionReferenceBean and
 * keep only those whose visibility is "public", numbering kept entries entry1, entry2 and so on in
 * member order. populateFromMap fills the metadata fields that serializeToRDF later writes out.
 */
package com.ibm.team.integration.reporting.model.beans;

import com.hp.hpl.jena.datatypes.xsd.XSDDatatype;
import com.hp.hpl.jena.datatypes.xsd.XSDDateTime;
import com.hp.hpl.jena.rdf.model.Model;
import com.hp.hpl.jena.rdf.model.ModelFactory;
import com.hp.hpl.jena.rdf.model.Resource;
import com.hp.hpl.jena.shared.PrefixMapping;
import com.hp.hpl.jena.vocabulary.DCTerms;
import com.hp.hpl.jena.vocabulary.RDF;
import com.hp.hpl.jena.vocabulary.RDFS;
import com.ibm.team.integration.reporting.common.beans.ResourceBean;
import com.ibm.team.integration.reporting.common.configs.AppConfiguration;
import com.ibm.team.integration.reporting.common.utils.Utils;
import com.ibm.team.integration.reporting.model.messages.SGSMessages;
import com.ibm.team.integration.reporting.model.utils.SR_Utils;
import com.ibm.team.integration.reporting.model.vocabulary.GW;
import com.ibm.team.integration.reporting.model.vocabulary.WidgetCatalog;

import java.io.ByteArrayOutputStream;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

public class ReportDefinitionListBean  {
	
  /**
   * Cached catalog model, built on the first getWidgetCatalog call and released through
   * closeWidgetCatalogModel.
   */
  protected Model widgetCatalogModel = null;
	
  /**
   * Null until setMembers is called; addReportDefinitionReference grows it by one slot per call.
   */
  ResourceBean[] members;
  
  private String title;
  private String description = "";
  private String created = "";
  private String creator = "";
  private String modified = "";
  private String modifiedBy = "";
  /**
   * Read from the attribute map only when given as an Integer, and written by serializeToRDF as a
   * typed literal.
   */
  private int nextIdentifier;
  
  
  public ReportDefinitionListBean() {	
  }

  public ResourceBean[] getMembers(){
    return members;
  }

  public void setMembers(ResourceBean[] members){
    this.members = members;
  }

  public void addReportDefinitionReference(int id, String title, String description, String creator, String category){
    ReportDefinitionReferenceBean r = new ReportDefinitionReferenceBean(id, title, description, creator, category);
    // Copies the whole array into one that is one slot longer and fills the new last slot, e.g. 3
    // members become 4 with the new reference at index 3.
    members = Arrays.copyOf(members, members.length + 1);
    members[members.length - 1] = r;
  }
  
  private void outputTag(StringBuffer buffer, String tag, String content){
	  outputTag(buffer, tag, null, content);
  }
  
  /**
   * Writes <tag attrs>content</tag> plus a newline. Content and attribute values go in verbatim,
   * so callers must pass text that is already escaped. Attribute order follows the map's iteration
   * order.
   */
  private void outputTag(StringBuffer buffer, String tag, Map<String, String> tagProps, String content){
	  buffer.append("<" + tag);
	  if(tagProps != null && tagProps.size() > 0){
		  for(String tagProp: tagProps.keySet()){
			  buffer.append(" " + tagProp + "=\"" + tagProps.get(tagProp) + "\"");
		  }
	  }
	  buffer.append(">");
	  buffer.append(content);
	  buffer.append("</" + tag + ">\n");
  }
  
  private static String NO_TAGS = "__notags__";
  
  /**
   * Builds an RDF/XML catalog by string concatenation, one ju:catalog-entry per public member,
   * each carrying title, description, gadget URL, categories and three image links.
   */
  public String getCLMWidgetCatalog(HttpServletRequest request){
	  
    StringBuffer catalogRDF = new StringBuffer();
    StringBuffer catalogList = new StringBuffer();
    	   
    int i = 0;
    for(ResourceBean bean: members){
    	ReportDefinitionReferenceBean repdef = (ReportDefinitionReferenceBean) bean;
    	if("public".equals(repdef.getVisibility())){
    		List<String> catTags = repdef.getTags();
    		StringBuffer catalogEntry = new StringBuffer();
    		outputTag(catalogEntry, "dc:description", repdef.getDescription4UI());
    		outputTag(catalogEntry, "dc:title", repdef.getTitle4UI());
    		outputTag(catalogEntry, "dc:type", "org.opensocial.gadget");
    		outputTag(catalogEntry, "ju:widgetUri", repdef.getGadgetUrl());
    		// no gadget launch from catalog
    		outputTag(catalogEntry, "ju:gadgetable", "false");    		

    		if(catTags != null && !catTags.isEmpty()){
	    		for(String tag: catTags){
	    			// Only tag values are passed through Utils.getSafeHTMLStr here; title,
	    			// description and gadget URL are used as the bean returns them.
	    			outputTag(catalogEntry, "ju:category", Utils.getSafeHTMLStr(tag));
	    		}
    		}
    		
    		// E.g. an app URL ending in "/app/" and index 7 give
    		// ".../app/reportdefinition/7.png?mode=", to which icon, preview or thumb is appended
    		// below.
    		String imageURL = AppConfiguration.getInstance().getAppURL() + "reportdefinition/" + repdef.getIndex() + ".png?mode=";

    		// The same map is reused: each put replaces the single rdf:resource key, so every
    		// image element gets exactly one attribute.
    		Map<String, String> imgProps = new HashMap<String, String>();
    		imgProps.put("rdf:resource", imageURL + "icon");
    		outputTag(catalogEntry, "ju:icon", imgProps, "");
    		
    		imgProps.put("rdf:resource", imageURL + "preview");
    		outputTag(catalogEntry, "ju:preview", imgProps, "");
    		
    		imgProps.put("rdf:resource", imageURL + "thumb");
    		outputTag(catalogEntry, "ju:thumbnail", imgProps, "");
    		
    		Map<String, String> tagProps = new HashMap<String, String>();
    		// i rises only for public entries, so ids stay consecutive (entry1, entry2) even when
    		// private members are skipped.
    		tagProps.put("xml:id", "entry" + (++i));
    				
    		outputTag(catalogList, "ju:catalog-entry", tagProps, catalogEntry.toString());
    	}
    }
    
    Map<String, String> namespaces = new HashMap<String, String>();
    
    namespaces.put("xmlns:rdf", "http://www.w3.org/1999/02/22-rdf-syntax-ns#");
    namespaces.put("xmlns:ju", "http://galbenia.net/ns/ui#");
    namespaces.put("xmlns:dc", "http://purl.org/dc/terms/");
    
    catalogRDF.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n");
    // Wraps all entries in rdf:RDF declaring the rdf, ju and dc namespaces the entry tags use.
    outputTag(catalogRDF, "rdf:RDF", namespaces, catalogList.toString());
    
    return catalogRDF.toString();
  }
	
	public String getWidgetCatalog(HttpServletRequest request) {
		
		// The model is built only once; later calls reserialize the cached model, so members added
		// after the first call do not appear.
		if(widgetCatalogModel == null){
			
			// Register Namespaces
			widgetCatalogModel = ModelFactory.createDefaultModel();
			widgetCatalogModel.setNsPrefixes(PrefixMapping.Standard);
			widgetCatalogModel.setNsPrefix("dcterms", "http://purl.org/dc/terms/");
			widgetCatalogModel.setNsPrefix("wui", "http://galbenia.net/ns/wui#");
			widgetCatalogModel.setNsPrefix("ldp", "http://www.w3.org/ns/ldp#");
	
			String catalogURL = AppConfiguration.getInstance().getAppURL() + "reportdefinition" + "/" +"widget_catalog";
			
			Resource catalogResource = widgetCatalogModel.createResource(catalogURL, WidgetCatalog.WidgetCatalog);
			catalogResource.addProperty(RDF.type, WidgetCatalog.Container);
			catalogResource.addProperty(DCTerms.title, SGSMessages.getClientString("Resources_GadgetCatalogName", request) + " " + AppConfiguration.getInstance().getAppURL());
			int i = 0;
	    
			for(ResourceBean bean: members){
				ReportDefinitionReferenceBean repdef = (ReportDefinitionReferenceBean) bean;
				if("public".equals(repdef.getVisibility())){
					// Entry URIs are the catalog URL plus a fragment, e.g.
					// ".../reportdefinition/widget_catalog#entry1".
					Resource entryResource = widgetCatalogModel.createResource(catalogURL + "#" + "entry" + (++i), WidgetCatalog.WidgetCatalogEntry);
					entryResource.addProperty(DCTerms.title, repdef.getTitle());
					entryResource.addProperty(DCTerms.description, repdef.getDescription());
					// The category must not be null; an empty category adds no category property.
					if(repdef.getCategory().length() > 0)
						entryResource.addProperty(WidgetCatalog.category, repdef.getCategory());
					// The creator string is used as a resource URI, not as a literal name.
					entryResource.addProperty(DCTerms.creator, widgetCatalogModel.createResource(repdef.getCreator()));
					entryResource.addProperty(WidgetCatalog.widgetType, WidgetCatalog.OpenSocialGadget);
					entryResource.addProperty(WidgetCatalog.widgetDefinition, repdef.getGadgetUrl());
	
					catalogResource.addProperty(RDFS.member, entryResource);
				}
			}
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// Serialization runs on every call, even when the model came from the cache.
		widgetCatalogModel.write(out, "RDF/XML");
		String catalog = out.toString();
		return catalog;
	}

	public void closeWidgetCatalogModel() {
			if(widgetCatalogModel != null){
				widgetCatalogModel.close();
			}
	}
  
  public String getTitle() {
    return title;
  }

  public void setTitle(String title) {
    this.title = title;
  }

  public String getDescription() {
    return description;
  }

  public void setDescription(String description) {
    this.description = description;
  }

  public String getCreated() {
    return created;
  }

  public void setCreated(String created) {
    this.created = created;
  }

  public String getCreator() {
    return creator;
  }

  public void setCreator(String creator) {
    this.creator = creator;
  }

  public String getModified() {
    return modified;
  }

  public void setModified(String modified) {
    this.modified = modified;
  }

  public String getModifiedBy() {
    return modifiedBy;
  }

  public void setModifiedBy(String modifiedBy) {
    this.modifiedBy = modifiedBy;
  }
  
	public int getNextIdentifier() {
		return nextIdentifier;
	}

	public void setNextIdentifier(int nextIdentifier) {
		this.nextIdentifier = nextIdentifier;
	}

	/**
	 * Copies recognised keys into the fields only when the value has the expected type; unknown
	 * keys and values of another type are ignored and leave the field unchanged.
	 */
	public void populateFromMap(Map<String, Object> attributes) {

		for (String attrKey : attributes.keySet()) {

			// consume attributes of interest, ignore others.

			Object attribute = attributes.get(attrKey);

			if ("title".equals(attrKey) && attribute instanceof String) {
				this.title = (String) attribute;
			}

			if ("description".equals(attrKey) && attribute instanceof String) {
				this.description = (String) attribute;
			}
			
			if ("creator".equals(attrKey) && attribute instanceof String) {
				this.creator = (String) attribute;
			}

			// Dates must arrive as XSDDateTime; they are kept as its string form, which
			// serializeToRDF later types as xsd:date.
			if ("created".equals(attrKey) && attribute instanceof XSDDateTime) {
				this.created = ((XSDDateTime) attribute).toString();
			}
			
			if ("modifiedBy".equals(attrKey) && attribute instanceof String) {
				this.modifiedBy = (String) attribute;
			}

			if ("modified".equals(attrKey) && attribute instanceof XSDDateTime) {
				this.modified = ((XSDDateTime) attribute).toString();
			}

			if ("nextIdentifier".equals(attrKey) && attribute instanceof Integer) {
				this.nextIdentifier = (Integer) attribute;
			}
		}
	}

	/**
	 * Builds a fresh model each call with resourceName as subject: one memberReportDefinition link
	 * per reference bean, then gateway, identifier and Dublin Core metadata.
	 */
	public Model serializeToRDF(String resourceName, Resource resourceType) {
		
		Model model = ModelFactory.createDefaultModel();
		Resource listResource = model.createResource(resourceName, resourceType);

		// Report Definition references
		for ( ResourceBean member : getMembers() ) {
			
			String memberURL = null;
			
			if ( member instanceof ReportDefinitionReferenceBean ) {
				
				ReportDefinitionReferenceBean reportDefinitionReferenceBean = (ReportDefinitionReferenceBean) member;
				
				// Members whose index maps to no URL, and members of other bean types, add no
				// link.
				memberURL = SR_Utils.indexToReportDefinitionUrl(reportDefinitionReferenceBean.getIndex());
				
				if ( memberURL != null ) {
					listResource.addProperty(model.createProperty(
							"http://galbenia.net/ns/reporting/sparqlreporting#memberReportDefinition"),
							model.createResource(memberURL));
				}
			}
		}

		// Points the list at the application's "service" URL as its gateway.
		listResource.addProperty(model.createProperty(GW.getURI()+"inGateway"),
				model.createResource(AppConfiguration.getInstance().getAppURL()
						+ "service"));
		listResource.addProperty(model.createProperty(GW.getURI()+"nextIdentifier"),
				model.createTypedLiteral(getNextIdentifier()));

		listResource.addProperty(model.createProperty(
				"http://purl.org/dc/terms/description"), model
				.createTypedLiteral(getDescription()));

		listResource.addProperty(model
				.createProperty("http://purl.org/dc/terms/title"), model
				.createTypedLiteral(getTitle()));

		listResource.addProperty(model.createProperty(
				"http://purl.org/dc/terms/creator"), model
				.createResource(getCreator()));
		// The stored string is typed as xsd:date as-is; no parsing or reformatting happens here.
		listResource.addProperty(model.createProperty(
				"http://purl.org/dc/terms/created"), model
				.createTypedLiteral(getCreated(), XSDDatatype.XSDdate));
		listResource.addProperty(model.createProperty(
				"http://purl.org/dc/terms/modified"), model
				.createTypedLiteral(getModified(), XSDDatatype.XSDdate));
		
		listResource.addProperty(model.createProperty(GW.getURI()+"modifiedBy"), model
				.createResource(getModifiedBy()));
		
		return model;
	}
}
