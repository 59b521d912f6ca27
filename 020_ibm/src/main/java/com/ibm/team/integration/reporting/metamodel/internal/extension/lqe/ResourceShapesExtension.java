/*
 * Bound to one metamodel generated from resource shapes; its URI and prefix are read once in the
 * constructor. getMetaProperties returns inverse-label and inverse-definition triples for link
 * types only when that model requires the RM project type, and null otherwise.
 * updateProgrammatically runs the inherited update, then tests substrings of the ontology URI to
 * decide three things: whether to hide the whole model, which configuration or vocabulary types to
 * hide, and whether to copy a type property from requirement supertypes onto each type.
 */
package com.ibm.team.integration.reporting.metamodel.internal.extension.lqe;

import com.ibm.team.integration.reporting.common.metamodel.IMetaModel;
import com.ibm.team.integration.reporting.common.metamodel.IMetaProperty;
import com.ibm.team.integration.reporting.common.metamodel.IMetaType;
import com.ibm.team.integration.reporting.common.restservices.BaseRestService;
import com.ibm.team.integration.reporting.common.vocabulary.JrsVocabulary;
import com.ibm.team.integration.reporting.metamodel.internal.model.MetaModel;
import com.ibm.team.integration.reporting.model.querybuilder.QueryBuilderConstants;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

/**
 * Custom metamodel update for metamodels generated from resource shapes: hides some shape models and types
 * and adds special labels for RM link types.
 */
public class ResourceShapesExtension extends AbstractLQEExtension {
	
	// Shape models whose URI contains one of these fragments are hidden
	private static final Set<String> hiddenShapeModels = new HashSet<String>();
	
	static {
		// Entries are matched with indexOf anywhere in the ontology URI, not as prefixes or whole
		// URIs.
		hiddenShapeModels.add("/qm/oslc_config/resourceShapes/");
		hiddenShapeModels.add("gensym/qm/Configuration");
		hiddenShapeModels.add("http://galbenia.net/ns/process/shapes/");			
	}
						
	private String ontologyUri;
	
	private String ontologyPrefix;

	private MetaModel thisMetaModel;
	
	/**
	 * URI and prefix are copied here, so later calls return the values read at construction; the
	 * model reference is kept for the project-type check in getMetaProperties.
	 */
	public ResourceShapesExtension(MetaModel metaModel) {
		this.ontologyUri = metaModel.getURI();
		this.ontologyPrefix = metaModel.getResourceShapePrefix();
		thisMetaModel = metaModel;
	}
	
	@Override
	public String getOntologyURI() {
		return ontologyUri;
	}
	
	@Override
	protected String getPrefix() {
		return ontologyPrefix;
	}
	
	@Override
	public String getMetaProperties() {
	    // Stays null when the model does not require the RM project type, so callers receive null
	    // rather than an empty string.
	    String propertyTriples = null;
	    
	    if(thisMetaModel.getRequiredProjectTypes().contains(QueryBuilderConstants.PROJECT_TYPE_RM)) {
		    // Each of the seven link properties gets two triples, an inverse label and an
		    // inversePropertyDefinition naming itself, which declares it its own inverse: 14
		    // triples in all.
		    propertyTriples = 
		    "<http://www.ibm.com/xmlns/rdm/types/ArtifactTermReferenceLink>" + "<http://open-services.net/ns/core#inverseLabel>" + "'Artifact Term Reference' ." + "\n" +
		    "<http://www.ibm.com/xmlns/rdm/types/ArtifactTermReferenceLink>" + "<http://galbenia.net/ns/jrs#inversePropertyDefinition>" + "<http://www.ibm.com/xmlns/rdm/types/ArtifactTermReferenceLink> ." + "\n" +
		    "<http://www.ibm.com/xmlns/rdm/types/Decomposition>" + "<http://open-services.net/ns/core#inverseLabel>" + "'Decomposition' ." + "\n" +
		    "<http://www.ibm.com/xmlns/rdm/types/Decomposition>" + "<http://galbenia.net/ns/jrs#inversePropertyDefinition>" + "<http://www.ibm.com/xmlns/rdm/types/Decomposition> ." + "\n" +
		    "<http://www.ibm.com/xmlns/rdm/types/Embedding>" + "<http://open-services.net/ns/core#inverseLabel>" + "'Embedding' ." + "\n" +
		    "<http://www.ibm.com/xmlns/rdm/types/Embedding>" + "<http://galbenia.net/ns/jrs#inversePropertyDefinition>" + "<http://www.ibm.com/xmlns/rdm/types/Embedding> ." + "\n" +
		    "<http://www.ibm.com/xmlns/rdm/types/Extraction>" + "<http://open-services.net/ns/core#inverseLabel>" + "'Extraction' ." + "\n" +
		    "<http://www.ibm.com/xmlns/rdm/types/Extraction>" + "<http://galbenia.net/ns/jrs#inversePropertyDefinition>" + "<http://www.ibm.com/xmlns/rdm/types/Extraction> ." + "\n" +
		    "<http://www.ibm.com/xmlns/rdm/types/Link>" + "<http://open-services.net/ns/core#inverseLabel>" + "'Link' ." + "\n" +
		    "<http://www.ibm.com/xmlns/rdm/types/Link>" + "<http://galbenia.net/ns/jrs#inversePropertyDefinition>" + "<http://www.ibm.com/xmlns/rdm/types/Link> ." + "\n" +
		    "<http://www.ibm.com/xmlns/rdm/types/SynonymLink>" + "<http://open-services.net/ns/core#inverseLabel>" + "'Synonym' ." + "\n" +
		    "<http://www.ibm.com/xmlns/rdm/types/SynonymLink>" + "<http://galbenia.net/ns/jrs#inversePropertyDefinition>" + "<http://www.ibm.com/xmlns/rdm/types/SynonymLink> ." + "\n" +
		    "<http://purl.org/dc/terms/references>" + "<http://open-services.net/ns/core#inverseLabel>" + "'References' ." + "\n" +
		    "<http://purl.org/dc/terms/references>" + "<http://galbenia.net/ns/jrs#inversePropertyDefinition>" + "<http://purl.org/dc/terms/references> ." + "\n";
		}
	    
	    return propertyTriples;
	}
		
	@Override
	public void updateProgrammatically(Map<String, IMetaModel> metaModels, BaseRestService service) {		
		// Fetched before the inherited update; it is dereferenced only in the branches below, so a
		// missing entry throws only when the model is hidden or one of the URI tests matches.
		IMetaModel metaModel = metaModels.get(getOntologyURI());			
		
		super.updateProgrammatically(metaModels, service);
		
		boolean hideMetaModel = false;
		
		// Stops at the first fragment found; for example a URI containing
		// "/qm/oslc_config/resourceShapes/" hides the model whichever other fragments it also
		// contains.
		for(String hideModelUri : hiddenShapeModels) { 
			if (getOntologyURI().indexOf(hideModelUri) >= 0) {				
				hideMetaModel = true;
				break;
			}
		}
		
		// Applies only when the inherited hideDMTypes() returns true; the test accepts both
		// "gensym/dm/" and its percent-encoded form "gensym/dm%2F".
		if(hideDMTypes() &&
				(getOntologyURI().indexOf("gensym/dm/") >= 0 || getOntologyURI().indexOf("gensym/dm%2F") >= 0)) {
			hideMetaModel = true;
		}
		
		if(hideMetaModel) {
			metaModel.setHidden(true);
		}
		
		if (getOntologyURI().indexOf("/gensym/qm") >= 0) {
			for (IMetaType metaType : metaModel.getTypes()) {
				// Uses > 0, so the fragment must appear after the first character; the break means
				// only the first matching type is demoted and hidden.
				if (metaType.getURI().indexOf("/gensym/qm/Configuration%20Resource") > 0) {
					metaType.setPrimary(false);
					metaType.setHidden(true);
					break;
				}
			}
		}
		
		if (getOntologyURI().indexOf("/gensym/ns%2Flqe") >= 0) {
			for (IMetaType metaType : metaModel.getTypes()) {
				// No break here, so every type whose URI contains this fragment is demoted from
				// primary and hidden.
				if (metaType.getURI().indexOf("Vocabulary/Jazz%20Foundation") > 0) {
					metaType.setPrimary(false);
					metaType.setHidden(true);
				}
			}
		}
		
		// Copy the rm:type property of an rm:Requirement or rm:RequirementCollection supertype onto each type.
		if (getOntologyURI().indexOf("/gensym/rm") >= 0) {
			for (IMetaType metaType : metaModel.getTypes()) {
				IMetaProperty typeProp = null;
				// Scans all supertypes and keeps the first Requirement or RequirementCollection
				// supertype that has the type property; a matching supertype without it does not
				// end the search.
				for (IMetaType superType : metaType.getAllSuperTypes()) {
					if ((superType.getURI().equals("http://open-services.net/ns/rm#Requirement")) || (superType.getURI().equals("http://open-services.net/ns/rm#RequirementCollection"))) {
						typeProp = superType.getProperty(JrsVocabulary.type.getURI(), null);
						if (typeProp != null) {
							break;
						}
					}
				}
				// Types with no such supertype, or whose matching supertypes lack the property,
				// are left unchanged.
				if (typeProp != null) {
					metaType.createProperty(typeProp, null);
				}
			}
		}
	}
}
