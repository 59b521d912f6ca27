/*
 * Migrates one requirement from a baseline data model into the repository as a new artifact, then
 * connects it to the artifacts that are already migrated. call() runs transformNewRequirement,
 * which builds a Jena model with the object type, format, title, primary text, mapped attribute
 * values and list values, and posts it through the artifact CREATE service. After the server
 * returns a location, the same method rewrites title and text when history exists, links the
 * artifact to its parent by tag, creates trace and external-URL links, and records CQ integration
 * values. State is shared with the other tasks of the same project through migratedData and the
 * reqTracesProcessed list; the per-requirement outcome goes into result.
 */
package com.ibm.rdm.fronting.server.rrs.migration.reqpro;

import com.hp.hpl.jena.datatypes.xsd.XSDDatatype;
import com.hp.hpl.jena.rdf.model.Model;
import com.hp.hpl.jena.rdf.model.RDFWriter;
import com.hp.hpl.jena.rdf.model.Resource;
import com.hp.hpl.jena.rdf.model.Statement;
import com.hp.hpl.jena.rdf.model.StmtIterator;
import com.hp.hpl.jena.vocabulary.RDF;
import com.ibm.rdm.fronting.server.Activator;
import com.ibm.rdm.fronting.server.common.CharSet;
import com.ibm.rdm.fronting.server.common.HttpContentTypes;
import com.ibm.rdm.fronting.server.common.globalization.RRSNLS;
import com.ibm.rdm.fronting.server.common.jena.core.RRMRequirements;
import com.ibm.rdm.fronting.server.common.jena.core.RRMType;
import com.ibm.rdm.fronting.server.common.reqpro.migration.baselinedatamodel.FieldValue;
import com.ibm.rdm.fronting.server.common.reqpro.migration.baselinedatamodel.ListValue;
import com.ibm.rdm.fronting.server.common.reqpro.migration.baselinedatamodel.ReqTypeAttr;
import com.ibm.rdm.fronting.server.common.reqpro.migration.baselinedatamodel.Requirement;
import com.ibm.rdm.fronting.server.common.reqpro.migration.baselinedatamodel.TraceReq;
import com.ibm.rdm.fronting.server.common.reqpro.migration.baselinedatamodel.VersionInfo;
import com.ibm.rdm.fronting.server.common.requirements.Artifact;
import com.ibm.rdm.fronting.server.common.requirements.Attribute;
import com.ibm.rdm.fronting.server.common.throwables.TransformationTaskException;
import com.ibm.rdm.fronting.server.common.util.RDFWriterUtil;
import com.ibm.rdm.fronting.server.common.util.RdfXmlConv;
import com.ibm.rdm.fronting.server.common.util.SecurityUtil;
import com.ibm.rdm.fronting.server.common.util.XMLUtil;
import com.ibm.rdm.fronting.server.core.IServiceResponse;
import com.ibm.rdm.fronting.server.core.artifacts.ArtifactParams;
import com.ibm.rdm.fronting.server.core.artifacts.IArtifactService;
import com.ibm.rdm.fronting.server.core.internal.IInternalExecutionService;
import com.ibm.rdm.fronting.server.core.internal.InternalHttpExecutionContext;
import com.ibm.rdm.fronting.server.core.internal.WrappedHttpEntityEnclosingRequest;
import com.ibm.rdm.fronting.server.core.internal.request.IRRSServiceCommand;
import com.ibm.rdm.fronting.server.exception.ValidationException;
import com.ibm.rdm.fronting.server.rrs.links.internal.LinkModelBuilder;
import com.ibm.rdm.fronting.server.rrs.links.internal.LinkPostRequest;
import com.ibm.rdm.fronting.server.services.RRCConstants;
import com.ibm.rdm.fronting.server.services.reqpro.migration.internal.ReqproMigrationLinkTypesForCSVReport;
import com.ibm.rdm.fronting.server.services.reqpro.migration.internal.ResolvedTraceData;
import com.ibm.rdm.fronting.server.services.requirements.internal.AttributeDenormilizerCommand;
import com.ibm.rdm.fronting.server.services.requirements.internal.RequirementCommandHelper;
import com.ibm.rdm.fronting.server.services.types.IProjectTypeSystem;
import com.ibm.rdm.fronting.server.util.Config;
import com.ibm.team.jfs.app.oauth.OAuthAccessToken;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Callable;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.http.HttpEntity;
import org.apache.http.HttpEntityEnclosingRequest;
import org.apache.http.HttpRequest;
import org.apache.http.HttpResponse;
import org.apache.http.ProtocolVersion;
import org.apache.http.StatusLine;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.InputStreamEntity;
import org.apache.http.message.BasicHttpResponse;
import org.apache.http.message.BasicStatusLine;
import org.eclipse.osgi.util.NLS;

public class ReqProRequirementMigrationTask implements Callable<RequirementMigrationResult> {
	
	/**
	 * Baseline requirement being migrated; all tag, GUID, text, history, attribute and trace data
	 * is read from it.
	 */
	protected final Requirement requirement;
	/**
	 * Project-wide migration state: GUID-to-URL maps built by earlier steps, the type system, URL
	 * and CQ attribute lists, status messages and the CSV summary. This task both reads it and
	 * adds to its sets.
	 */
	protected final ReqProProjectMigrationResults migratedData;
	
	/**
	 * Folder URI that the created artifact is placed in.
	 */
	protected final String rmFolderUrl;
	
	/**
	 * Outcome returned by call(); fields such as GUID, tag, name and bookmark are set before any
	 * step that can fail, so a failed result still identifies the requirement.
	 */
	RequirementMigrationResult result = new RequirementMigrationResult();
	
	private static Log logger = LogFactory.getLog(ReqProRequirementMigrationTask.class);
	/**
	 * Keys of the form "sourceGUID_targetReqID" for traces already handled; the list is shared, so
	 * every read and write happens inside a block synchronized on the list itself.
	 */
	private final List<String> reqTracesProcessed;
	
	/**
	 * Mapped from the first history entry; stays null when there is no history or the user GUID
	 * has no mapping, and only a non-null value is sent as creator and contributor.
	 */
	private String creatorUser;
	/**
	 * Mapped from the last history entry and used as the contributor override for the second write
	 * of title and text.
	 */
	private String lastUpdatedUser;
	private final OAuthAccessToken token;
	

	/**
	 * Only stores the arguments; no lookup or service call happens until call().
	 */
	public ReqProRequirementMigrationTask(OAuthAccessToken oauthToken, Requirement requirement, String rmFolderUrl, ReqProProjectMigrationResults migratedData, List<String> reqTracesProcessed) {
		this.token = oauthToken;
		this.requirement = requirement;
		this.rmFolderUrl = rmFolderUrl;
		this.migratedData = migratedData;
		this.reqTracesProcessed = reqTracesProcessed; 
	}

	/**
	 * Returns success only if transformNewRequirement completes. Errors in the later link,
	 * text-update and CQ steps are caught inside that method and reported to project status
	 * instead, so they leave success true.
	 */
	public RequirementMigrationResult call() {
		
		try {
	       transformNewRequirement();     
		} catch (Exception e) {
	       logger.error("Exception occurred while migrating requirement", e);
	       result.addException(e);
	       result.setSuccess(false);
	       return result;
		}
		result.setSuccess(true);
		return result;
	}

	/**
	 * Falls back from text to numeric value to the empty string; for example text null and numeric
	 * "42" gives "42", and both null gives "".
	 */
	private String getAttrValue(FieldValue reqAttrFieldVal) {
		String fieldVal = reqAttrFieldVal.getText();
    
    	if (fieldVal == null)
    		fieldVal = reqAttrFieldVal.getNumericValue();
    
    	if (fieldVal == null)
    		fieldVal = "";
		
		return fieldVal;
	}

	/**
	 * Splits the field values into three groups: those with a migrated attribute definition are
	 * returned, URL custom attributes go into urlCustomAttrs keyed by label, and CQ integration
	 * attributes are appended to cqIntCustomAttrs. Any other unmapped value aborts the
	 * requirement.
	 */
	private List<FieldValue> collectSpecialAttrs(List<FieldValue> values, Map<String, String> urlCustomAttrs, List<FieldValue> cqIntCustomAttrs) throws Exception{
		List<FieldValue> fieldValuesList = new ArrayList<FieldValue>();
		String requirementTypeID = requirement.getRequirementTypeID();
		
		String reqtypeUrlForGUID = getRRSUrlForGUID(migratedData.getReqTypesGuidsMap(),requirementTypeID);
		
    	// The type URL is needed here because isCQCustomAttr looks up CQ attribute definitions by
    	// it.
    	if (reqtypeUrlForGUID == null){
    		throw new TransformationTaskException("Could not find the Object type matching the requirement type, requirement type should be migrated before migrating requirement", new Exception());
    	}
    	
        // Separate URL and CQ integration attributes from the regular attribute values
        for(FieldValue reqAttrFieldVal : values){
        	
        	// reqTypesGuidsMap holds attribute definition GUIDs as well as requirement type GUIDs,
        	// so the same lookup decides whether the attribute was migrated.
        	String attrDefUrlForGUID = getRRSUrlForGUID(migratedData.getReqTypesGuidsMap(),reqAttrFieldVal.getGUID());
        	if (attrDefUrlForGUID == null) {
		    	if (isUrlCustomAttr(reqAttrFieldVal)) {
		    		// Keyed by label, so two URL attributes with the same label keep only the
		    		// later text.
		    		urlCustomAttrs.put(reqAttrFieldVal.getLabel(), reqAttrFieldVal.getText());
		    		continue;
		    	} else if (isCQCustomAttr(reqtypeUrlForGUID, reqAttrFieldVal)) {
		    		cqIntCustomAttrs.add(reqAttrFieldVal);
		    		String attrId = reqAttrFieldVal.getGUID();
		    		// The value is always kept for preservation, but the warning is issued once
		    		// per attribute GUID for the whole project because the processed set lives in
		    		// migratedData.
		    		if (migratedData.getCQAttrsProcesssed().contains(attrId)) {
		    			continue; //warn only once per attribute
		    		} else {
		    			migratedData.getCQAttrsProcesssed().add(attrId);
		    		}
		    		MigrationTasksUtil.updateProjectMigrationStatusWarning(migratedData, reqAttrFieldVal.getGUID(), null, 
		    						NLS.bind(RRSNLS.getNLS(ReqproMigrationMessages.class).ReqProMigrationServiceInternal_42, reqAttrFieldVal.getGUID()));
		    		continue;
		    	}
		    	// An unmapped attribute that is neither URL nor CQ type means its requirement type
		    	// was not migrated, and the whole requirement fails.
		    	throw new TransformationTaskException("Could not find the attribute definition matching the attribute GUID, requirement type should be migrated before migrating requirement", new Exception());
		    }
		    fieldValuesList.add(reqAttrFieldVal);
        }
        return fieldValuesList;
	}
	
	/**
	 * Builds and creates the artifact, then runs the follow-up steps in order: child flag, title
	 * and text rewrite, parent link, trace-to, trace-from, external links, CQ mappings. Every
	 * follow-up step needs the location returned by creation. Debug timings are logged only when a
	 * phase exceeds one second, or five seconds in total.
	 */
	private void transformNewRequirement() throws Exception{
		
		long startReq = System.currentTimeMillis();
		
		logger.debug ("Attempting to transform the requirement:" + requirement.getRequirementName());
		Map<String, String> urlCustomAttrs = new HashMap<String,String>();
		List<FieldValue> cqIntCustomAttrs = new ArrayList<FieldValue>();
		result.setGUID(requirement.getGUID());
		result.setTag(requirement.getRequirementPrefix());
		result.setName(requirement.getRequirementName());
		
		// Runs before any step that can throw, so bookmark data reaches the result even when
		// migration fails.
		setBookmarkInfo();
		
		Artifact rrsRequirement = new Artifact();
		
		String requirementTypeID = requirement.getRequirementTypeID();
		String reqtypeUrlForGUID = getRRSUrlForGUID(migratedData.getReqTypesGuidsMap(),requirementTypeID);
    	
    	if (reqtypeUrlForGUID == null){
    		throw new TransformationTaskException("Could not find the Object type matching the requirement type, requirement type should be migrated before migrating requirement", new Exception());
    	}
    	rrsRequirement.addOfType(reqtypeUrlForGUID);
    	// Every migrated requirement gets the Text artifact format, addressed as the format type
    	// URL plus "#" plus the format name.
    	rrsRequirement.addAttrVal(new Attribute(migratedData.getUrlForArtifactFormatAttrDef(), migratedData.getUrlForArtifactFormatAttrType() + "#" +RRMType.ArtifactFormats.Text.getName(), Attribute.Type.RESOURCE));
    	rrsRequirement.addAttrVal(new Attribute(migratedData.getPredefTypeUrlForTitle(), requirement.getRequirementName(), XSDDatatype.XSDstring, Attribute.Type.NONE));
    	String revisionsText = "";
    	int revisionSize = requirement.getHistory().size();
    	
    	// With history, the primary text posted at creation is the rendered revision history; the
    	// current text is written later by updateRequirementTitleAndText.
    	if (revisionSize > 0) {
    		creatorUser = migratedData.getUserGUIDsMap().get(requirement.getHistory().get(0).getUserGUID());
    		lastUpdatedUser = migratedData.getUserGUIDsMap().get(requirement.getHistory().get(revisionSize - 1).getUserGUID());
    		revisionsText = MigrationTasksUtil.getRevisionsText(requirement.getHistory());
    		int indexOf = revisionsText.indexOf("<div xmlns");
	        // Drops anything before the first "<div xmlns" so the literal starts at the XHTML
	        // root; if the marker is at index 0 or absent the text is kept as is.
	        if (indexOf>0) revisionsText = revisionsText.substring(indexOf);
    	} else {
   			// Without history the current text is escaped for XML and wrapped in an XHTML div, so
   			// no second write is needed.
   			revisionsText = "<div xmlns=\"http://www.w3.org/1999/xhtml\">" + XMLUtil.escapeStringForXML(requirement.getRequirementText()) + "</div>";
    	}
    	// Turns line breaks, tabs and runs of spaces into markup that keeps their layout; see
    	// processRequirementText.
    	revisionsText = processRequirementText(revisionsText);
    	
    	Map<String,Resource>attrDefsWithDefaultValues = new HashMap<String,Resource>();
		
		rrsRequirement.addAttrVal(new Attribute(migratedData.getUrlForPrimaryText(), revisionsText, Attribute.Type.LITERAL));
        List<FieldValue> fieldValuesList = requirement.getFieldValues();
        
        // After this call every remaining value has a mapped attribute definition; URL and CQ
        // values are handled after creation.
        fieldValuesList = collectSpecialAttrs(fieldValuesList, urlCustomAttrs, cqIntCustomAttrs);
        
        // Map attribute values and use them to populate requirement
        for(FieldValue reqAttrFieldVal : fieldValuesList){
        	
        	String attrDefUrlForGUID = getRRSUrlForGUID(migratedData.getReqTypesGuidsMap(),reqAttrFieldVal.getGUID());
		    if (attrDefUrlForGUID == null) {
		    	// Guards the invariant set up by collectSpecialAttrs.
		    	throw new TransformationTaskException("Null attribute definitions should have been handled already", new Exception());
		    }
		    
		    // A value given explicitly for an attribute definition removes it from the
		    // default-value map, so its default is not added as well.
		    if (attrDefsWithDefaultValues.containsKey(attrDefUrlForGUID)){
		    	attrDefsWithDefaultValues.remove(attrDefUrlForGUID);
		    }
		    
		    String fieldVal = getAttrValue(reqAttrFieldVal);
		    XSDDatatype attrDefDatatype = migratedData.getAttrDefDataTypes().get(attrDefUrlForGUID);
		    
		    // A known XSD datatype wins; date and time values are first converted from the
		    // baseline format, and all others are written as typed literals.
		    if (attrDefDatatype != null){
		    	if (XSDDatatype.XSDdate == attrDefDatatype)
		    		fieldVal = MigrationTasksUtil.getDateValueFromReqproDateAttr(fieldVal);
		    	else if (XSDDatatype.XSDtime == attrDefDatatype)
		    		fieldVal = MigrationTasksUtil.getTimeValueFromReqproTimeAttr(fieldVal);
		    	rrsRequirement.addAttrVal(new Attribute(attrDefUrlForGUID, fieldVal, attrDefDatatype, Attribute.Type.NONE));
		    } else if (migratedData.getUserAttrsList().contains(reqAttrFieldVal.getGUID())){
		    	logger.debug("This is user attribute type");
		    	rrsRequirement.addAttrVal(new Attribute(attrDefUrlForGUID, getUserAttrVal(fieldVal), Attribute.Type.RESOURCE));
		    } else {
		    	// Without a datatype or user marker the value is stored as a plain string.
		    	logger.debug("No datatype found for the attr def, using the string");
		    	rrsRequirement.addAttrVal(new Attribute(attrDefUrlForGUID, fieldVal, XSDDatatype.XSDstring, Attribute.Type.NONE));
		    }
        }
        
        List<ListValue> listValuesList = requirement.getListValues();
        // Map list attribute values and use them to populate requirement
        for(ListValue reqAttrListVal : listValuesList){
        	// Both the attribute definition (via the UDF GUID) and the selected list item must
        	// already be migrated; either missing fails the requirement.
        	String attrDefUrlForGUID = getRRSUrlForGUID(migratedData.getReqTypesGuidsMap(),reqAttrListVal.getUDFGUID());
        	String listItemUrlForGUID = getRRSUrlForGUID(migratedData.getListItemsGUIDMap(),reqAttrListVal.getGUID());
	    	if (attrDefUrlForGUID == null || listItemUrlForGUID == null) {
		    	throw new TransformationTaskException("Could not find the attribute definition matching the attribute GUID, requirement type should be migrated before migrating requirement:" + reqAttrListVal.getUDFGUID(), new Exception());
		    }
	    	
	    	if (attrDefsWithDefaultValues.containsKey(attrDefUrlForGUID)){
			    	attrDefsWithDefaultValues.remove(attrDefUrlForGUID);
			}
	    	
	    	// Enumerated values are stored as a link to the list item resource, not as a literal.
	    	rrsRequirement.addAttrVal(new Attribute(attrDefUrlForGUID, listItemUrlForGUID, Attribute.Type.RESOURCE));
        }
        
        try {
        	
        	//handling defaultvalues atttributes			
        		Set<String> remainingDefValues = attrDefsWithDefaultValues.keySet();
        		if (remainingDefValues.size() != 0) {
        			Iterator remIterator = remainingDefValues.iterator();
        			 while (remIterator.hasNext()) {
        				 String attrDefUri = (String)remIterator.next();
						  Resource attrDefResource = attrDefsWithDefaultValues.get(attrDefUri);
						  String attrTypeUri = MigrationTasksUtil.getPropertyVal(RRMType.range, attrDefResource);
						  Resource attrTypeResource = MigrationTasksUtil.getResource(token, attrTypeUri);
							// A range type that has enum entries is treated as a list, which needs
							// no XSD datatype.
							boolean isList = attrTypeResource.hasProperty(RRMType.enumEntries);
							XSDDatatype attrDefDatatype = null;
							if (!isList) {
							attrDefDatatype = 
								migratedData.getAttrDefDataTypes().get(attrDefUri);

							if (attrDefDatatype == null) {
								attrDefDatatype = migratedData.getAttrDataTypeXSDDatatypes().get(attrTypeUri);
							}
							if (attrDefDatatype==null){
								throw new TransformationTaskException("Unable to get XSDDatatype for " + attrTypeUri, new Exception());
							} 
						  }

							List<String> defValuesList = MigrationTasksUtil.getPropertyVals(RRMType.defaultValue, attrDefResource);
							for (String defValue: defValuesList){
								if (isList){
									// Empty default strings for lists are skipped because they
									// cannot form a resource link.
									if (defValue.length() != 0) {
										rrsRequirement.addAttrVal(new Attribute(attrDefUri, defValue, Attribute.Type.RESOURCE));
									}
								}
								else {
		    						rrsRequirement.addAttrVal(new Attribute(attrDefUri, defValue, attrDefDatatype, Attribute.Type.NONE));
								}
							}
						 }
        		}
        	} catch (Exception e) {
        		// Any failure while handling defaults, including fetching the range type, fails
        		// the whole requirement with a message naming it.
        		logger.debug("Error occurred adding default values to:  " + requirement.getRequirementName());
        		String msg = "Error while handling default values to : " + requirement.getRequirementName();
        		throw new TransformationTaskException(msg, new Exception());
	     }
        
		// The baseline tag, for example "FEAT1.2", is stored as a string attribute.
		rrsRequirement.addAttrVal(new Attribute(migratedData.getUrlForReqProTagAttrDef(), requirement.getRequirementPrefix(), XSDDatatype.XSDstring, Attribute.Type.NONE));
		// The first ten characters of the long tag number are stored as an integer; a long tag
		// number shorter than ten characters throws here, and call() records it as a failure.
		rrsRequirement.addAttrVal(new Attribute(migratedData.getUrlForReqProRootTagAttrDef(), requirement.getLongTagNumber().substring(0, 10), XSDDatatype.XSDinteger, Attribute.Type.NONE));

		
		Model reqModel = rrsRequirement.getModel();
		
	
		String baseRequestUrl = Config.getInstance().getRDMFrontSideURL() + "/" + RRCConstants.Service.Resources.getName();
		long doneWithModel = System.currentTimeMillis();
		if ((doneWithModel - startReq) > 1000){
			logger.debug("Time took for generating model is" + (doneWithModel - startReq));
		}
		
		// The placeholder URL lives under the same resources service as baseRequestUrl.
		ArtifactParams params = new ArtifactParams()
													.setFolderURI(rmFolderUrl)
													.setModel(reqModel)
													.setContentType(HttpContentTypes.RdfXml.getMimeType())
													.setPlaceholder(Config.getInstance().getRDMFrontSideURL() + "/" + RRCConstants.Service.Resources.getName() + "/placeholder");
		// The history author becomes both creator and contributor; without a mapped author the
		// server applies its own values.
		if (creatorUser != null){
     	   params.internalSetParameter("X-Jazz-Creator", creatorUser);
     	   params.internalSetParameter("X-Jazz-Contributor", creatorUser);
        }
		
		// Marks the request as part of a migration for the artifact service.
		params.internalSetParameter("X-com-ibm-rdm-reqpro-migration-request", "true");
		
		params.setProjectContext(migratedData.getProjUrl());
		params.setSendEvents(false);
		
		params.setOauthToken(token);
		params.setSendEvents(false);

		// Permission checks are skipped and events are not sent for this create.
		params.setSkipPermissionsCheck(true);
		IServiceResponse executeResp = null;
		
		String location = null;
		String validationErrors = null;
		
		try {
			// The location returned here is the artifact URL used by every later step.
			executeResp = IArtifactService.CREATE.create(params).execute();
			location = executeResp.getServerPathURI();
			
		} catch (ValidationException e) {
			// A validation failure may carry a model describing the problems; it is serialized to
			// RDF/XML so the text can be used as the failure message.
			Model jenaModelObject = e.getModel();
				if(jenaModelObject != null){
					Model textValidationOutputModel = jenaModelObject;
					validationErrors = serializeModel(textValidationOutputModel, baseRequestUrl);
				}
		} catch(Exception e) {
			validationErrors = e.getLocalizedMessage();
		}
		
		// Any failed create leaves location null; the collected text becomes the exception
		// message, and call() marks the result failed.
		if (location == null){
			logger.error("Location of the requirement is null");
			throw new Exception(validationErrors);
		}
		
		result.setUrl(location);
		
		
		long doneWithPost = System.currentTimeMillis();
		
		if ((doneWithPost - doneWithModel) > 1000){
			logger.debug("Time took for creating req" + (doneWithPost - doneWithModel));
		}
		
		// Runs only after a successful create, so only created requirements can report children.
		setHasChildReqs();
		
		logger.debug("Done migrating requirement: " + requirement.getRequirementName());
		
			// Second write, only when history exists: the create posted the revision history as
			// primary text, and this replaces it with the current name and text, attributed to the
			// last history user.
			if (requirement.getHistory().size() > 0) {
				try {
					logger.debug("updating the requirement title and text");
					updateRequirementTitleAndText(location, migratedData.getProjUrl(), requirement.getRequirementName(), "<div xmlns=\"http://www.w3.org/1999/xhtml\">" + XMLUtil.escapeStringForXML(requirement.getRequirementText()) + "</div>");
				} catch (Exception ex) {
					String resID = "Requirement_" + requirement.getGUID();
					// A failed rewrite is recorded as a project error but does not fail the
					// requirement, since the artifact already exists.
					MigrationTasksUtil.updateProjectMigrationStatusError(migratedData, resID, requirement.getPackageGUID(), "Exception occurred while updating the requirement text", ex, false);
				}
			}
			long doneWithBookMarkandUpdatetext = System.currentTimeMillis();
	
			if ((doneWithBookMarkandUpdatetext - doneWithPost) > 1000){
				logger.debug("Time took for updating req text" + (doneWithBookMarkandUpdatetext - doneWithPost));
			}
			
			// Hierarchy and link failures are caught inside each step, so the remaining steps
			// still run.
			checkAndCreateDecomposition(location);
			
			long doneWithHierarchy = System.currentTimeMillis();
	
			if ((doneWithHierarchy - doneWithBookMarkandUpdatetext) > 1000){
				logger.debug("Time took for creating parent child reqs" + (doneWithHierarchy - doneWithBookMarkandUpdatetext));
			}
			
		    logger.debug("trying to process the traceTos");
			// Trace-to links start at this requirement; trace-from links end at it.
			processTraces(requirement.getTraceTo(), location, true);
			
			long doneWithTraceto = System.currentTimeMillis();
			
			if ((doneWithTraceto - doneWithHierarchy) > 1000){
				logger.debug("Time took for creating trace to" + (doneWithTraceto - doneWithHierarchy));
			}
			
			logger.debug("trying to process the traceFroms");
			processTraces(requirement.getTraceFrom(), location, false);
			
			long doneWithTraceFrom = System.currentTimeMillis();
			
			if ((doneWithTraceFrom - doneWithTraceto) > 1000){
				logger.debug("Time took for creating trace from" + (doneWithTraceFrom - doneWithTraceto));
			}
			
			logger.debug("trying to process the external links (for URL custom attrs)");
			// URL custom attributes gathered by collectSpecialAttrs become external links only
			// now, because a link needs the created artifact's URL.
			createExternalLinksForCustomAttrs(location, urlCustomAttrs);
			
			preserveCQIntAttrValue(location, cqIntCustomAttrs);
			
			long endRed =  System.currentTimeMillis();
			
			if ((endRed - startReq) > 5000){
				logger.debug("Total time took" + (endRed - startReq));
			}
	}
	
	
	/**
	 * Builds a user resource URL from the users service URL and the URL-encoded baseline value;
	 * "UTF8" is a charset alias Java accepts. Returns null if encoding fails.
	 */
	private String getUserAttrVal(String userAttrValFromBaseline){
		try {
			return Config.getInstance().getJFSUsersUrl() + "/" + URLEncoder.encode(userAttrValFromBaseline, "UTF8");
		} catch (UnsupportedEncodingException e) {
			logger.error("Exception while getting user attribute value", e);
			return null;
		}
		
	}
	
	/**
	 * True when the attribute GUID is listed as a URL type; the http check only decides whether a
	 * debug or a warning is logged, and both cases return true.
	 */
	private boolean isUrlCustomAttr(FieldValue reqAttrFieldVal) {
		if (migratedData.getUrlAttrsList().contains(reqAttrFieldVal.getGUID())){
			if (reqAttrFieldVal.getText().startsWith("http")){
				logger.debug("Seems like this requirement has a URL custom attribute type, which will be migrated as an external link:");
			} else {
				logger.warn("Seems like this requirement has a URL custom attribute type, but the url value doesn't start with http. " +
				"User might experience issues while navigating to the target link. Need to edit the link and fix it");
			}
			return true;
		}
		return false;
	}
	
	/**
	 * True when the requirement type has CQ integration attribute definitions and one of them has
	 * the value's GUID.
	 */
	private boolean isCQCustomAttr(String reqtypeUrlForGUID, FieldValue reqAttrFieldVal) {
		List<ReqTypeAttr> cqIntAttrDefs = migratedData.getCqIntAttrsList().get(reqtypeUrlForGUID);
		if (migratedData.getCqIntAttrsList().containsKey(reqtypeUrlForGUID)){
			for (ReqTypeAttr reqTypeAttr : cqIntAttrDefs) {
				if (reqTypeAttr.getGUID().equals(reqAttrFieldVal.getGUID())) {
					return true;
				}
			}
		}
		return false;
	}
	
	/**
	 * Flags the result when the last child tag parses to a positive number; a tag that is null or
	 * not a number is only logged.
	 */
	private void setHasChildReqs(){
		try {
			if (Integer.parseInt(requirement.getLastChildTag()) > 0) {
				result.setHasChildReqs(true);
			}
		} catch (Exception e1) {
			logger.error("Error setting child requirements", e1);
		}
	}
	
	/**
	 * Bookmark data is set only when a bookmark name exists. The link text is the requirement
	 * name, or the first 50 characters of the text when the name is empty.
	 */
	private void setBookmarkInfo(){
		if (requirement.getDocInfo() != null && requirement.getDocInfo().getBookmarkName() != null) {
			result.setBookmark(requirement.getDocInfo().getBookmarkName());
			result.setDocGuid(requirement.getDocInfo().getBookmarkDocumentID());
			if (requirement.getRequirementName() != null && requirement.getRequirementName().length() > 0)
				result.setBookmarkLinkText(requirement.getRequirementName());
			else {
				if (requirement.getRequirementText().length() > 50)
					result.setBookmarkLinkText(requirement.getRequirementText().substring(0, 50));
				else
					result.setBookmarkLinkText(requirement.getRequirementText());
			}
		}
	}

	/**
	 * Reads the created artifact back, changes the title and primary text values in the returned
	 * model, removes the system properties, and sends the model through UPDATE with changelog and
	 * events off.
	 */
	private void updateRequirementTitleAndText(String targetURI, String projectUrl, String title, String documentContent) throws Exception {
		IInternalExecutionService internalExecutionService = (IInternalExecutionService) Activator.getInstance().getService(IInternalExecutionService.class);
		Model reqModel = readRequirementModel(targetURI, internalExecutionService, projectUrl);
		
		IProjectTypeSystem typeSystem = migratedData.getTypeSystem();
		String titleAttrDef = typeSystem.getWellKnownAttributeDefinition(RRMType.WellKnownAttributeDefinition.Title).getURI();
		String primaryTextAttrDef = typeSystem.getWellKnownAttributeDefinition(RRMType.WellKnownAttributeDefinition.PrimaryText).getURI();
		
		// Each attribute value is a node reached by hasAttrVal that names its definition through
		// hasAttrDef and carries the value in rdf:value.
		StmtIterator itr = reqModel.getResource(targetURI).listProperties(RRMRequirements.hasAttrVal);
        
        while(itr.hasNext()){
        	Statement statement = itr.nextStatement();
        	String attrDef = statement.getProperty(RRMRequirements.hasAttrDef).getResource().getURI();
        	
        	if(titleAttrDef.equals(attrDef)){	
        		// The title is written as a plain literal.
        		statement.getProperty(RDF.value).changeObject(title, false);
        	} else if (primaryTextAttrDef.equals(attrDef)){
        		// The primary text goes through the same whitespace conversion as at creation, and
        		// the true flag stores it as well-formed XML.
        		documentContent = processRequirementText(documentContent);
        		statement.getProperty(RDF.value).changeObject(documentContent, true);
        	}
        }
        
        // The server rejects or ignores system-managed properties on update, so they are removed
        // from the model that was read.
        Model removeSystemPropertiesInOrderToUpdate = RequirementCommandHelper.removeSystemPropertiesInOrderToUpdate(reqModel, targetURI, typeSystem);
        
        try {
			ArtifactParams paramsToUpdate = new ArtifactParams();
			paramsToUpdate.setOauthToken(token);
			paramsToUpdate.setProjectContext(projectUrl);
			paramsToUpdate.setSendEvents(false);
			paramsToUpdate.setSkipPermissionsCheck(true);
			paramsToUpdate.setWriteChangelog(false);
			paramsToUpdate.setContentType(HttpContentTypes.RdfXml.getMimeType());
			paramsToUpdate.setModel(removeSystemPropertiesInOrderToUpdate);
			paramsToUpdate.setURI(targetURI);
			// Without a mapped last editor, no contributor override is sent.
			if (lastUpdatedUser != null){
				paramsToUpdate.setContributorOverride(lastUpdatedUser);
			}
			
			IArtifactService.UPDATE.create(paramsToUpdate).execute();
		} catch (Exception e) {
			logger.error("Couldn't update the requirement", e);
			throw e;
		}
	}

	/**
	 * Reads the artifact as a Jena model with the migration token in the project context.
	 */
	private Model readRequirementModel(String targetURI, IInternalExecutionService internalExecutionService, String projectUrl)
			throws Exception, IOException {
		Model reqModel;
		ArtifactParams params = new ArtifactParams();
		params.setOauthToken(token);
		params.setProjectContext(projectUrl);
		params.setURI(targetURI);
		IServiceResponse readResp = IArtifactService.READ.create(params).execute();
		reqModel = (Model) readResp.getAdapter(Model.class);
		return reqModel;
	}
	
	/**
	 * Links a child to its parent by tag: the parent tag is the prefix before the last dot. If the
	 * parent is not migrated yet, the pair is left in unresolvedHierarchy for a later pass.
	 */
	private void checkAndCreateDecomposition(String reqUrl){
		
		try {
			// For "FEAT1.2.3" the parent tag is "FEAT1.2"; a tag with no dot, or a dot only at
			// index 0, has no parent.
			int lastIndexOfDot = requirement.getRequirementPrefix().lastIndexOf(".");
			
			if (lastIndexOfDot > 0) {
				String parentReqTag = requirement.getRequirementPrefix().substring(0, lastIndexOfDot);
				
				String parentReqUrl = migratedData.getReqsTagsMap().get(parentReqTag);
				if (parentReqUrl == null) {
					logger.debug("Couldn't find the parent requirement, could be that the requirement's parent is not yet migrated" + requirement.getRequirementPrefix());
					result.getUnresolvedHierarchy().put(reqUrl, parentReqTag);
				} else {
					
					//log the decomposition info
					
					ResolvedTraceData resTrace = new ResolvedTraceData(requirement.getRequirementPrefix(), 
							new ReqproMigrationLinkTypesForCSVReport
							("Child Of", migratedData.getUrlForDecompositionLinkType()),parentReqTag, reqUrl, parentReqUrl);
					
					// The link runs from child to parent with the decomposition link type; the
					// counter grows only when createLink reports success.
					if (createLink(token,reqUrl, parentReqUrl, migratedData.getUrlForDecompositionLinkType(),resTrace, migratedData)){
						logger.debug("Done processing the decomposition linkfor requirement: " + requirement.getRequirementPrefix());
						result.incrementDocompositionLinksCounter();
					}
				}
			}
		} catch (Exception e) {
			logger.error("Exception occurred while migrating the hierarchy relationship for requirement" + requirement.getRequirementPrefix(), e);
		}
	}
	
	/**
	 * Turns each URL custom attribute into an external trace link titled with the attribute label,
	 * and records an informational status message for each link created.
	 */
	private void createExternalLinksForCustomAttrs(String reqUrl, Map<String, String> urlCustomAttrs){
		if (urlCustomAttrs.size() == 0)
			return;
		
		//Creating an external link for each URL custom attribute
		try {
			Iterator<String> attrLabels = urlCustomAttrs.keySet().iterator();
			
			while (attrLabels.hasNext()) {
				
				Map<String, String> properties = new HashMap<String,String>();
				String attrLabel = attrLabels.next();
		
				properties.put(migratedData.getPredefTypeUrlForTitle(), attrLabel);
				String urlValue = urlCustomAttrs.get(attrLabel);
				// Newlines are removed, and a value without a known scheme prefix is treated as a
				// file path.
				urlValue = urlValue.replaceAll("\n", "");
				if (!urlValue.startsWith("http") && !urlValue.startsWith("ftp") && !urlValue.startsWith("file:") && !urlValue.startsWith("Notes")){
					if (urlValue.startsWith("/")){
						urlValue = "file://" + urlValue;
					} else {
						urlValue = "file:///" + urlValue;
					}
				}
				
				if (urlValue.startsWith("file:///")){
					String filePath = urlValue.replaceFirst("file:///", "");
					urlValue = "file:///" + URLEncoder.encode(filePath,"UTF-8");
				}
				
				ResolvedTraceData resTrace = new ResolvedTraceData(requirement.getRequirementPrefix(), 
						new ReqproMigrationLinkTypesForCSVReport
						("Trace to external Resource", migratedData.getUrlForDecompositionLinkType()), "External URL", reqUrl, urlValue);

				if (createLink(token,reqUrl, urlValue, migratedData.getUrlForTraceLinkType(), resTrace, migratedData, properties)){
					// The message shows the original attribute value, not the rewritten URL.
					String[] bindings = {requirement.getRequirementPrefix(), urlCustomAttrs.get(attrLabel)};
					String informationalMsg = NLS.bind(RRSNLS.getNLS(ReqproMigrationMessages.class).ReqProMigrationServiceInternal_35, bindings);
	    			MigrationTasksUtil.updateProjectMigrationStatusInformational(migratedData, "Requirement_" + requirement.getGUID(), requirement.getPackageGUID(), informationalMsg);

					logger.debug("Done processing the external link for requirement: " + requirement.getRequirementPrefix());
				}
			}
			
		} catch (Exception e) {
			logger.error("Exception occurred while migrating the hierarchy relationship for requirement" + requirement.getRequirementPrefix(), e);
		}
	}
	
	/**
	 * Hands the CQ integration values to MigrationTasksUtil to be written out with the artifact
	 * URL; failures are only logged.
	 */
	private void preserveCQIntAttrValue(String reqUrl, List<FieldValue> cqIntFieldVals) {
		
		if (cqIntFieldVals == null || cqIntFieldVals.size() == 0)
			return;
		
		try {
			
			MigrationTasksUtil.addCQIntMappingsForReqToFile(reqUrl, cqIntFieldVals, migratedData);
			
		} catch (Exception e) {
			logger.error("Exception occurred while adding the CQ int mapping for Requirement " + reqUrl, e);
		}
	}
	
	/**
	 * Handles trace-to (traceTo true) or trace-from links. Only traces into an external, already
	 * migrated project are resolved here; a trace without an external project GUID always lands in
	 * the unresolved maps, keyed by target requirement ID with this requirement's GUID, for a
	 * later pass. Each trace runs in its own try, so one failure does not stop the others.
	 */
	private void processTraces(List<TraceReq> traces, String location, boolean traceTo ) throws Exception {
		String resID = "Requirement_" + requirement.getGUID();
		for (TraceReq trace: traces) {
			try {
				boolean extProjTrace = false;
				//none external
				String traceReqUrlForGUID = null;
				String rrcUrlForExternalProjGuid = null;
				// A trace counts as external when it names an external project GUID.
				if (trace.getExtProjGUID() != null) {
					//external
					extProjTrace = true;
					rrcUrlForExternalProjGuid = getRRCUrlForExternalProjGuid(trace.getExtProjGUID());
					if (rrcUrlForExternalProjGuid != null) {
						String getGuidMapUrl = 
							Config.getInstance().getRDMFrontSideURL() + "/" + RRCConstants.Service.ReqProMigration.getName() + "/" + "guidsmap";
						getGuidMapUrl = getGuidMapUrl + "?" + "resourceContext" + "=" + rrcUrlForExternalProjGuid + "&" +  "reqproGuid" + "=" + URLEncoder.encode(trace.getReqID(), CharSet.Utf8.getJavaCanonicalForm());
						// Asks the migration service for the URL of the target in the external
						// project and takes the first returned map; an empty answer throws and is
						// reported through the catch below.
						List<Map<String,String>> rrcUrlForReqproGuid = ReqProMigrationService.getRRCUrlForReqproGuid(null, rrcUrlForExternalProjGuid, trace.getReqID());	
						traceReqUrlForGUID = rrcUrlForReqproGuid.get(0).get(trace.getReqID());
					} else if (!migratedData.getExternalProjectsNotMigratedYet().contains(trace.getExtProjGUID())) {
						String message = null;
						String[] bindings = {(migratedData.requestData.getProjGuid()), trace.getExtProjGUID()};
						message = NLS.bind(RRSNLS.getNLS(ReqproMigrationMessages.class).ReqProMigrationServiceInternal_75, bindings);
						MigrationTasksUtil.updateProjectMigrationStatusInformational(migratedData, resID, requirement.getPackageGUID(), message);
						migratedData.getExternalProjectsNotMigratedYet().add(trace.getExtProjGUID());
					}					
				} else {
					traceReqUrlForGUID =  null;
				}
				
				if (traceReqUrlForGUID != null){
					
					if (traceTo ){
						//This is Trace to
						synchronized (reqTracesProcessed) {
							// Key is "thisGUID_targetID", the same form trace-from builds on the
							// other end, so a link reached from both requirements is created only
							// once.
							if (!reqTracesProcessed.contains(requirement.getGUID() + "_" + trace.getReqID())) {
								logger.debug("Creating the trace to relationship:");
								ResolvedTraceData resTrace = new ResolvedTraceData(requirement.getRequirementPrefix(),
										new ReqproMigrationLinkTypesForCSVReport("Trace", migratedData.getUrlForTraceLinkType()), 
										trace.getReqTag(), location, traceReqUrlForGUID);
								if (createLink(token, location, traceReqUrlForGUID, migratedData.getUrlForTraceLinkType(), resTrace, migratedData)){
									logger.debug("Done processing the trace to for requirement: " + location);
									// Trace-to marks the key only after a successful link, so a
									// failed link can be tried again from the other side.
									reqTracesProcessed.add(requirement.getGUID() + "_" + trace.getReqID());
									result.incrementResolvedTraceCounter(); 
									result.getResolvedTracesData().add(resTrace);
								}
							}
						}
					
					} else {
						//This is Trace from
						synchronized (reqTracesProcessed) {
							// Trace-from builds the key as "sourceID_thisGUID", matching the key
							// trace-to builds for the same pair.
							if (!reqTracesProcessed.contains(trace.getReqID() + "_" + requirement.getGUID())) {
								logger.debug("Creating the trace from relationship:");
								ResolvedTraceData resTrace = new ResolvedTraceData(trace.getReqTag(),
										new ReqproMigrationLinkTypesForCSVReport("Trace", migratedData.getUrlForTraceLinkType()), 
										requirement.getRequirementPrefix(), traceReqUrlForGUID, location);
								// Trace-from marks the key before creating the link, so a failure
								// here is not retried from the trace-to side.
								reqTracesProcessed.add(trace.getReqID() + "_" + requirement.getGUID());
									// The link runs from the other requirement to this one,
									// keeping the baseline direction.
									if (createLink(token, traceReqUrlForGUID, location, migratedData.getUrlForTraceLinkType(),resTrace, migratedData)){
										result.incrementResolvedTraceCounter();
										result.getResolvedTracesData().add(resTrace);
									}
									logger.debug("Done processing the trace from for requirement: " + location);
							}
						}
					}
				} else {

					// The external project is migrated but the target requirement was not found
					// there, so this is reported as an error instead of deferred.
					if (extProjTrace && rrcUrlForExternalProjGuid != null) {
						String message = null;
						String[] bindings = {(trace.getReqID()), trace.getExtProjGUID(), requirement.getGUID(), trace.getReqID()};
						
						if (traceTo) {
							message = NLS.bind(RRSNLS.getNLS(ReqproMigrationMessages.class).ReqProMigrationServiceInternal_31, bindings);
						} else {
							message = NLS.bind(RRSNLS.getNLS(ReqproMigrationMessages.class).ReqProMigrationServiceInternal_32, bindings);
						}
						
						MigrationTasksUtil.updateProjectMigrationStatusError(migratedData, resID,  requirement.getPackageGUID(), message, null, false);
					} else {
						// Unresolved maps are keyed by the other requirement's ID with this
						// requirement's GUID as value.
						logger.debug("Seems like the target requirement is not yet ready:" + trace.getReqID());
						if (traceTo) {
							result.getUnresolvedTraceTo().put(trace.getReqID(),requirement.getGUID());
						} else {
							result.getUnresolvedTraceFrom().put(trace.getReqID(),requirement.getGUID());
						}
					}
				}
			} catch (Exception e) {
				
				// Errors name this requirement and the trace target and are recorded under
				// "Requirement_" plus the GUID.
				String message = null;
				String[] bindings = {(requirement.getGUID()), trace.getReqID()};
				if (traceTo) {
					message = NLS.bind(RRSNLS.getNLS(ReqproMigrationMessages.class).ReqProMigrationServiceInternal_29, bindings);
				} else {
					message = NLS.bind(RRSNLS.getNLS(ReqproMigrationMessages.class).ReqProMigrationServiceInternal_30, bindings);
				}

				MigrationTasksUtil.updateProjectMigrationStatusError(migratedData, resID,  requirement.getPackageGUID(), message, e, false);
			}
		}
	}

	private String getRRCUrlForExternalProjGuid(String reqproGuid) {
		
		// Returns null when the external project has no migrated URL.
		String rrcUrl = migratedData.getExtProjList().get(reqproGuid);	
		return rrcUrl;
	}
	
	
	/**
	 * Creates a link of the given type between the resources.
	 * @return true if the link is created successfully
	 * @throws Exception
	 */
	public static boolean createLink( OAuthAccessToken token, String subject, String object, String prediCate, ResolvedTraceData resolvedTrace, ReqProProjectMigrationResults migratedData) throws Exception {
		// Delegates with no extra link properties.
		return createLink( token,subject,  object,  prediCate,  resolvedTrace,  migratedData, null);
	}
	
	/**
	 * Creates a link of the given type between the resources.
	 * @return true if the link is created successfully
	 * @throws Exception
	 */
	
	public static boolean createLink( OAuthAccessToken token, String subject, String object, String prediCate, ResolvedTraceData resolvedTrace, ReqProProjectMigrationResults migratedData, Map<String,String> properties ) throws Exception {
		
		// Builds an internal POST to the links service with a response object that the link
		// command fills, so the new link's Location header can be read back afterwards. Returns
		// true after writing a CSV summary row. Any failure, including a missing Location header,
		// is logged, recorded as a project error under "LinkFor_" plus the subject's last path
		// segment, and turned into false.
		String linkServiceUrl = 
			Config.getInstance().getRDMFrontSideURL() + "/" + RRCConstants.Service.Links.getName();
		  
		HttpEntityEnclosingRequest httpRequest = new  WrappedHttpEntityEnclosingRequest( new HttpPost(linkServiceUrl));
		
		// Response starts at status 200; LinkPostRequest writes its outcome, including the
		// Location header, into this object.
		StatusLine basicStatusLine = new BasicStatusLine(new ProtocolVersion("https", 1, 1), 200, "Unable to retrieve the requirement XML");
		HttpResponse httpResponse = new BasicHttpResponse(basicStatusLine);
		// The token travels as a request parameter so the internal command runs with the migration
		// user's access.
		httpRequest.getParams().setParameter("accessToken", token);
		
		InternalHttpExecutionContext execContext = new InternalHttpExecutionContext((HttpRequest) httpRequest, httpResponse);
		httpRequest.addHeader("Content-Type", "application/rdf+xml");
		// The owning-context header carries the sanitized project URL so the link is created in
		// that project.
		httpRequest.addHeader("net.galbenia.jfs.owning-context",	SecurityUtil.sanitizeHeader(migratedData.getProjUrl()));
		
		httpRequest.addHeader("X-com-ibm-rdm-reqpro-migration-request", "true");
		 
		
		try {
			LinkModelBuilder builder = new LinkModelBuilder(linkServiceUrl, properties);
			// The link model has subject, predicate and object, plus any extra properties such as
			// the external link title.
			Model linkModel = builder.buildLinkModel(null, subject, object, prediCate,properties,null,null);
	
			// The model is put under "STORED_MODEL" in the context; the denormalizer command then
			// runs against the same context.
			execContext.putObject("STORED_MODEL", linkModel);
			
			AttributeDenormilizerCommand.create(execContext,false).call();

			// The model is also serialized to UTF-8 RDF/XML and set as the request body, with its
			// exact byte length.
			String linkModelString  = RdfXmlConv.getInstance().fromModel(linkModel);
			
       	    byte[] linkModelBytes = (linkModelString).getBytes(CharSet.Utf8.getJavaCanonicalForm());
       	    HttpEntity httpEntity = new InputStreamEntity(new ByteArrayInputStream(linkModelBytes),linkModelBytes.length);
       	    httpRequest.setEntity(httpEntity);

		
		IRRSServiceCommand linkPost = LinkPostRequest.create(execContext);
		
		 linkPost.call(); 
		 // Throws a NullPointerException when the command set no Location header, which the catch
		 // below turns into false.
		 String linkLocation =  httpResponse.getFirstHeader("Location").getValue();
		 resolvedTrace.setLinkResourceUrl(linkLocation);
		 logger.debug("Done creating the link: " + linkLocation);
		 
		 // Each created link adds one row: subject and object identifiers, link type name, and
		 // both URLs.
		 migratedData.getSummary().writeRowToTraceCSV(new String[]
             {resolvedTrace.getSubjectReqproIdentifier(),
                     resolvedTrace.getObjectReqproIdentifier(),
                     resolvedTrace.getLinkType().getName(),
                     resolvedTrace.getSubjectRRCUrl(),
                     resolvedTrace.getObjectRRCUrl()});
             
		return true;
		} catch (Exception e1) {
			logger.error("Error occurred while creating the link:", e1);
			String resId = MigrationTasksUtil.getLastPathSegment(subject);
			String errorMsg = NLS.bind("Error occurred while creating the link of type %1 between requirement %2 and requirement %3", new String [] {prediCate,subject,object});
			MigrationTasksUtil.updateProjectMigrationStatusError(migratedData, "LinkFor_"+ resId, null, errorMsg, e1, false);
			return false;
		}
	}

	/**
	 * Plain map lookup; null means the GUID was not migrated, which callers treat as a missing
	 * prerequisite.
	 */
	private String getRRSUrlForGUID(Map<String, String> requirementGUIDMap, String GUID) {
		String url = null;
		
		url = requirementGUIDMap.get(GUID);
		
		return url;
	}

	/**
	 * Writes abbreviated RDF/XML with URIs relative to the given base, used to turn a validation
	 * model into a readable message.
	 */
	private String serializeModel(Model transformedModel, String resourceUrl) throws UnsupportedEncodingException{
		RDFWriter writer = transformedModel.getWriter("RDF/XML-ABBREV");
		writer.setProperty("relativeURIs","same-document");
	    String response = RDFWriterUtil.serializeModelToString(writer, transformedModel, resourceUrl);
		return response;
	}
	
	/**
	 * Converts plain-text layout to XHTML that keeps it: line breaks become <br /> tags, and
	 * spaces outside tags that HTML would collapse become non-breaking spaces (char 160). Text is
	 * gathered per segment and flushed at each '<' and '>', so the markup passes through
	 * unchanged.
	 */
	private String processRequirementText(String xhtml){
		
		// "\r\n" is replaced first so a Windows line break gives one <br /> and not two.
		xhtml = xhtml.replace("\r\n", "<br />");
		xhtml = xhtml.replace("\n", "<br />");
		xhtml = xhtml.replace("\r", "<br />");
		// A tab becomes five non-breaking spaces.
		xhtml = xhtml.replace("\t", (char)160 + "" + (char)160 + "" +
						(char)160 + "" + (char)160 + "" + (char)160);
		
		StringBuilder xhtmlTextBuilder = new StringBuilder();
		StringBuilder currentText = new StringBuilder();

		char[] charArray = xhtml.toCharArray();

		// insideTAG marks characters between '<' and '>'; indexInCurrentRun counts text characters
		// since the last '>', so 0 means the start of a text segment.
		boolean insideTAG = false;
		boolean wroteNBSPOnPrevious = false;
		boolean previousWrittenCharIsWhiteSpaceExcludingSpace = false;
		long indexInCurrentRun = 0;
		for (int i = 0; i < charArray.length; i++) {

			char currentChar = charArray[i];
			boolean isLastChar = i == charArray.length - 1;

			// At the last character the next character is treated as a space that does not open a
			// tag.
			char nextChar  = isLastChar ? ' ' : charArray[i + 1] ;
			boolean isNextATagOpen = isLastChar ? false : nextChar == '<';
			// A run ends where the next character opens a tag.
			boolean thereIsAnotherCharacterInRun = !isNextATagOpen;

			boolean wroteNBSP = false;

			// Opening a tag flushes the pending text; the tag itself is buffered until its '>'.
			if(currentChar == '<'){
				insideTAG = true;
				xhtmlTextBuilder.append(currentText.toString());
				currentText.delete(0, currentText.length());
				currentText.append(currentChar);
			} else if(currentChar == '>'){
				insideTAG = false;
				previousWrittenCharIsWhiteSpaceExcludingSpace = false;
				wroteNBSPOnPrevious = false;
				indexInCurrentRun = 0;
				currentText.append(currentChar);
				xhtmlTextBuilder.append(currentText.toString());
				currentText.delete(0, currentText.length());
			} else if(insideTAG){
				currentText.append(currentChar);
			} else {

				boolean currentCharacterIsSpace = currentChar == ' ';
				boolean nextCharacterIsASpace = nextChar == ' ';
				boolean nextCharacterIsWhiteSpace = Character.isWhitespace(nextChar);

				if(currentCharacterIsSpace && indexInCurrentRun == 0){
					currentText.append((char)160);
					wroteNBSP = true;
				} else if (currentCharacterIsSpace && !thereIsAnotherCharacterInRun && !wroteNBSPOnPrevious){
					//If there is no other character, in run so this is the last space 
					currentText.append((char)160); // \u00A0 is the 160th unicode character (non breaking space)
					wroteNBSP = true;
				}	else if(previousWrittenCharIsWhiteSpaceExcludingSpace && currentCharacterIsSpace){
					currentText.append((char)160); // \u00A0 is the 160th unicode character (non breaking space)
					wroteNBSP = true;
				} else if (currentCharacterIsSpace && thereIsAnotherCharacterInRun && nextCharacterIsASpace){
					currentText.append(currentChar);
					currentText.append((char)160); // \u00A0 is the 160th unicode character (non breaking space)
					wroteNBSP = true;
					i++;
					indexInCurrentRun++;
				} else if(currentCharacterIsSpace && thereIsAnotherCharacterInRun && nextCharacterIsWhiteSpace && !nextCharacterIsASpace ){
					currentText.append((char)160); // \u00A0 is the 160th unicode character (non breaking space)
					wroteNBSP = true;
				} else {
					currentText.append(currentChar);
				}

				// These flags hold for the next character; wroteNBSPOnPrevious stops the
				// end-of-run rule from adding a second NBSP right after one.
				previousWrittenCharIsWhiteSpaceExcludingSpace = Character.isWhitespace(currentChar) && (currentChar != ' ') && !wroteNBSP;
				wroteNBSPOnPrevious = wroteNBSP;
				indexInCurrentRun++;
			}
		}
		// Only text flushed at a tag boundary is returned; the callers always wrap the text in a
		// div, so it ends with '>'.
		return xhtmlTextBuilder.toString();
	}
	
}
