/*
 * Checks the resources of an RDF model against OSLC-style resource shapes that a
 * ResourceShapeManager reads from a Turtle file, and collects errors and warnings in a
 * ValidateResult. Each call to validate() first clears the previous result and instance map. It
 * then maps every type that a shape describes to the subjects the model types with it, and checks
 * each of those subjects statement by statement against that shape's per-property constraints.
 * Error messages are localized through the request given to validate(HttpServletRequest). That
 * request stays on the instance and is reused by later calls to validate().
 */
package com.ibm.team.integration.reporting.model.validation;

import com.hp.hpl.jena.rdf.model.Literal;
import com.hp.hpl.jena.rdf.model.Model;
import com.hp.hpl.jena.rdf.model.Property;
import com.hp.hpl.jena.rdf.model.RDFNode;
import com.hp.hpl.jena.rdf.model.Resource;
import com.hp.hpl.jena.rdf.model.Selector;
import com.hp.hpl.jena.rdf.model.SimpleSelector;
import com.hp.hpl.jena.rdf.model.Statement;
import com.hp.hpl.jena.rdf.model.StmtIterator;
import com.hp.hpl.jena.rdf.model.impl.ResourceImpl;
import com.hp.hpl.jena.vocabulary.RDF;
import com.ibm.team.integration.reporting.model.beans.ReportDefinitionBean;
import com.ibm.team.integration.reporting.model.messages.SGSMessages;
import com.ibm.team.integration.reporting.model.utils.FileUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.servlet.http.HttpServletRequest;

/**
 * Validates a generic report model
 * 
 */
public class ReportValidationBasic {

	/**
	 * OSLC core namespace from which ResourceShape is built.
	 */
	public static final String oslc = "http://open-services.net/ns/core#";

    public static final String nResourceShape = "ResourceShape";

    public static final Resource ResourceShape = new ResourceImpl(
            oslc, nResourceShape);

	/**
	 * Relative path that the one-argument constructor resolves with FileUtils.getRealPath.
	 */
	private static final String resourceShapeFilePath = "WEB-INF/queryStoreSparqlreports/sparql-reporting-resource-shape.ttl";
	
	private Model model;
	private ValidateResult validateResult;
	/**
	 * Keyed by the type a shape describes; each value lists the model subjects whose rdf:type is
	 * that type.
	 */
	private Map<Resource, List<Resource>> shapeInstancesMap;
	private ResourceShapeManager resourceShapeManager;
	/**
	 * Set only by validate(HttpServletRequest) and never cleared, so getString keeps localizing
	 * for that request on later validate() calls.
	 */
	private HttpServletRequest request;
	
	/**
	 * Uses the shape file bundled under WEB-INF, resolved to a real path.
	 */
	public ReportValidationBasic(Model model) {
		if (notReady) return;
		String resourceShapeFileUrl = FileUtils.getInstance().getRealPath(resourceShapeFilePath);
		init(model, resourceShapeFileUrl);
	}

	/**
	 * Takes an explicit shape file location.
	 */
	public ReportValidationBasic(Model model, String resourceShapeFileUrl) {
		notReady = false;
		init(model, resourceShapeFileUrl);
	}
	
	private void init(Model model, String resourceShapeFileUrl) {
		this.model = model;
		// The manager reads the file lazily, so the shape file is first read during the first
		// validate().
		this.resourceShapeManager = new ResourceShapeManager(resourceShapeFileUrl, "TURTLE");
	}
	
	// when notReady is set, no validation is performed
	private boolean notReady = false;
	
	
	private void initValidate() {
		// Without this reset, errors from an earlier run would stay in the result, because the
		// getters reuse existing objects.
		validateResult = null; // clear validate result
		shapeInstancesMap = null; // clear map
	}
	
	/**
	 * A null request returns an empty result, which counts as valid, and no checks are run.
	 */
	public ValidateResult validate(HttpServletRequest request) {
		if (request == null) {
			return new ValidateResult(); // valid
		}
		setRequest(request);
		return validate();
	}
	
	/**
	 * The order is required: the map must be rebuilt before instances are checked, and both fill
	 * the freshly cleared state.
	 */
	public ValidateResult validate() {
		if (notReady) {
			return new ValidateResult(); // valid
		}
		
		initValidate();
		
		buildShapeInstancesMap();
		
		validateShapeInstances();

		return getValidateResult();
	}

	/**
	 * Created on first use so that a run with no findings still returns an empty, valid result.
	 */
	protected ValidateResult getValidateResult() {
		if (validateResult == null) {
			validateResult = new ValidateResult();
		}
		return validateResult;
	}
	
	private Map<Resource, List<Resource>> getShapeInstancesMap() {
		if (shapeInstancesMap == null) {
			shapeInstancesMap = new HashMap<Resource, List<Resource>>();
		}
		return shapeInstancesMap;
	}

	private void buildShapeInstancesMap() {
		FileUtils.debug("LD> -> buildShapeInstancesMap");
		// Every described type gets an entry, even one with no instances, whose empty list is then
		// skipped.
		for (Resource shape : (getResourceShapeManager().getShapeResources())) {
			List<Resource> instanceList = new ArrayList<Resource>();
			getShapeInstancesMap().put(shape, instanceList);
			
			// A null subject matches any subject, so this selects every "X rdf:type shape"
			// statement in the model.
			Selector selector = new SimpleSelector(null, RDF.type, shape);
			
			StmtIterator iter = model.listStatements(selector);
			while (iter.hasNext()) {
				Statement st = iter.next();
				Resource resource = st.getSubject();
				// A subject typed with two described types lands in two lists and is checked once
				// against each shape.
				instanceList.add(resource);
				
			}
			
			FileUtils.debug("LD> shape: " + shape);
			if (instanceList.size() > 0) {
				FileUtils.debug("LD> instanceList size: " + instanceList.size());
			}
		}
		FileUtils.debug("LD> <- buildShapeInstancesMap");
		FileUtils.debug("");
	}

	/**
	 * The boolean is ignored by validate(); the outcome is read from validateResult.
	 */
	private boolean validateShapeInstances() {
		boolean result = true;
		for (Map.Entry<Resource, List<Resource>> entry : getShapeInstancesMap().entrySet()) {
			Resource shape = entry.getKey();
			List<Resource> instanceList = entry.getValue();
			for (Resource instance : instanceList) {
				if (!validateShapeInstance(instance, shape)) {
					result = false;
				}
			}
		}
		return result;
	}

	/**
	 * Checks each statement whose subject is the instance. It records in instancePropSet the
	 * properties counted as present, and then reports required properties that are absent.
	 */
	protected boolean validateShapeInstance(Resource instance, Resource shape) {
		FileUtils.debug("LD> validateShapeInstance: " + instance + ", shape: "
				+ shape.getLocalName());
		boolean result = true;
		
		// Null when the shape is not indexed; the check below tolerates that.
		Set<Property> propSet = getResourceShapeManager().getProperties(shape);
		Set<Property> instancePropSet = new HashSet<Property>();
		// Holds subject+property+language strings, used to detect two values in the same language.
		Set<String> lanValueIdSet = new HashSet<String>();
		StmtIterator iter = instance.listProperties();

		FileUtils.debug("listProperties: ");
		while (iter.hasNext()) {
			Statement st = iter.next();
			Resource subj = st.getSubject();
			Property prop = st.getPredicate();
			RDFNode rdfValue = st.getObject();
			
			// A property outside the shape only raises a warning when it is in the reporting
			// namespace; a property from any other namespace passes without a message.
			if (propSet != null && !propSet.contains(prop)) {
				
				if (prop.getURI().startsWith("http://galbenia.net/ns/reporting/sparqlreporting#")) {
					// report warning RD has a property that is not defined in the core report definition
					// in the resource property meta model
					String message = "Resource " + subj.getLocalName() + " that is not defined in the core report definition vocabulary " 
							+ prop;
					getValidateResult().addWarning(message);
				}
			}
			
			boolean multiValue = false;
			boolean isExactlyOne = getResourceShapeManager().isExactlyOne(prop);
			boolean isOneOrMany = getResourceShapeManager().isOneOrMany(prop);
			// Properties with no occurs constraint, with zero-or-many, or with no meta at all are
			// only marked present and never flagged as repeated.
			if (!isOneOrMany && !isExactlyOne && !getResourceShapeManager().isZeroOrOne(prop)) {
				instancePropSet.add(prop);
			}
			else if (ReportDefinitionBean.langPropeties.contains(prop) && (rdfValue instanceof Literal)) {
				// property value can be multiple, but if there are values for a given language 
				// only one is allowed e.g. 2 NAME (eng) for a report definition resource are not permited
				
				Literal literal = (Literal)rdfValue;
				// An untagged literal is keyed with an empty language.
				String lang = literal.getLanguage();
				if (lang == null) {
					lang = "";
				}
				// Example: two values "Report"@en on the same subject give the same id, so the
				// second add returns false and multiValue is set.
				String langValueId = subj.toString() + prop.toString() + lang;
				
				if (!lanValueIdSet.add(langValueId)) {
					// the langValueId has already been added
					// it is not permitted to have multiple values in the same language
					multiValue = true;
				}

				// Only untagged values are recorded as present here; language-tagged values leave
				// instancePropSet unchanged.
				if (lang.length() == 0) {
					// there is no "lang qualifier" on the value
					if (isExactlyOne) {
						// special case for potentially "empty" values (e.g. OSLC_Name =a = "")
						String value = (literal.getValue() == null ? null : literal.getValue().toString());
						
						// For an exactly-one property, a blank value such as "" does not count as
						// present, so the final pass reports it as missing.
						if (value != null && !value.trim().isEmpty()) {
							// actual value found
							instancePropSet.add(prop);
						}
					}
					else {
						// can't be a repeat of another value without the language qualifier
						instancePropSet.add(prop);						
					}
				}
			}
			else {
				// Exactly-one and zero-or-one properties reach here, and their second occurrence
				// is flagged.
				if (!instancePropSet.add(prop)) {
					// the prop as already been added
					// unless the resource/property meta allows multiples this is an error
					multiValue = true;
				}
			}
			
			// One-or-many properties may repeat. Example: two statements for an exactly-one
			// property give one error.
			if (multiValue && !isOneOrMany) {
				String[] args = new String[] { subj.getLocalName(), prop.toString() };
				String message = getString("ValidationErrorNoMultipleValue", args);
				getValidateResult().addError(message);
				result = false;
			}
			
			// A disallowed value is an error, while range and type failures below are warnings;
			// all three make the method return false.
			if (!getResourceShapeManager().valueIsAllowed(prop, rdfValue)) {
				String [] args = new String[] {subj.getLocalName(),  rdfValue.toString(), prop.toString()};
				String message = getString("ValidationErrorValueNotAllowed", args);
				getValidateResult().addError(message);
				result = false;
			}
			if (!getResourceShapeManager().valueIsInRange(prop, rdfValue)) {
				String message = "Resource " + subj.getLocalName() + ", value: " + rdfValue 
						+ " is not in range for property " + prop; 
				getValidateResult().addWarning(message);
				result = false;
			}
			if (!getResourceShapeManager().valueIsValidType(prop, rdfValue)) {
				String message = "Resource " + instance.getLocalName() + ", value: " + rdfValue 
						+ " is not valid type for property " + prop; 
				getValidateResult().addWarning(message);
				result = false;
			}
		}
		
		// Second pass over the shape's properties: any exactly-one or one-or-many property never
		// recorded as present produces a missing-value error.
		for (Property prop : propSet) {
			if (!instancePropSet.contains(prop)) {
				if (getResourceShapeManager().isExactlyOne(prop) ||
						getResourceShapeManager().isOneOrMany(prop)) {
					// a required property is missing a value
					
					String [] args = new String[] {instance.getLocalName(), prop.toString()};
		            String message = getString("ValidationErrorMissingValue", args);
		            getValidateResult().addError(message);
		            result = false;
				}
			}
		}
		
		FileUtils.debug("");

		return result;
	}
	
	/**
	 * Messages gathered by one validation run. The result is valid exactly when the error list is
	 * null or empty; warnings and infos never affect validity.
	 */
	public static class ValidateResult {

		public List<String> errorList;
		public List<String> warningList;
		public List<String> infoList;

		public ValidateResult() {
			errorList = new ArrayList<String>();
			warningList = new ArrayList<String>();
			infoList = new ArrayList<String>();
		}

		public boolean isValid() {
			if (errorList == null || errorList.isEmpty()) {
				return true;
			}
			return false;
		}

		/**
		 * Each error gets the prefix "-> ", and the errors are joined with no separator between
		 * them.
		 */
		public String getErrors() {
			String errors = "";
			for (String error : errorList) {
				errors += "-> " + error;
			}
			return errors;
		}

		@Override
		public String toString() {
			String text = "";
			text += "isValid: " + isValid();
			if (!errorList.isEmpty()) {
				text += listToString(errorList, "Errors:");
			}
			if (!warningList.isEmpty()) {
				text += listToString(warningList, "Warnings:");
			}
			if (!infoList.isEmpty()) {
				text += listToString(infoList, "Infos:");
			}
			return text;
		}

		/**
		 * The label starts on a new line, and each message follows on its own line after "->".
		 */
		private String listToString(List<String> list, String label) {
			String text = "\n" + label;
			for (String msg : list) {
				text += " \n-> " + msg;
			}
			return text;
		}

		public void addError(String error) {
			this.errorList.add(error);
		}

		public void addWarning(String warning) {
			this.warningList.add(warning);
		}
		public void addInfo(String info) {
			this.infoList.add(info);
		}
	}
	
	public ResourceShapeManager getResourceShapeManager() {
		return resourceShapeManager;
	}

	/**
	 * A replacement manager is used from the next validate() call on.
	 */
	public void setResourceShapeManager(ResourceShapeManager resourceShapeManager) {
		this.resourceShapeManager = resourceShapeManager;
	}

	protected Model getModel() {
		return model;
	}

	/**
	 * With a stored request, the message is localized through SGSMessages.getClientString;
	 * otherwise the request-free SGSMessages.getString is used.
	 */
	public String getString(String key, String[] substitutions) {
        HttpServletRequest request = getRequest();
        if (request == null) {
        	return SGSMessages.getString(key, substitutions);
        }
        String value = SGSMessages.getClientString(key, request, substitutions);
        return value;
    }

	private HttpServletRequest getRequest() {
		return this.request;
	}
	
	private void setRequest(HttpServletRequest request) {
		this.request = request;
	}
}
