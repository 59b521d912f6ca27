/*
 * Migrates one ReqPro baseline requirement into an RRS requirement artifact as a Callable task.
 * call runs transformNewRequirement, which builds an Artifact model from the requirement's type,
 * title, primary text, field and list values and tags, then creates it in the target folder
 * through IArtifactService.CREATE. With the new artifact's URL it then rewrites the primary text
 * when there is history, links the requirement to its parent by tag, and creates trace and
 * external links. It also records CQ-integration values. Failures before the create step abort the
 * task; later failures are logged or reported to migratedData's status.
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
import com.ibm.rdm.fronting.server.common.requirements.Artifact;
import com.ibm.rdm.fronting.server.common.requirements.Attribute;
import com.ibm.rdm.fronting.server.common.requirements.Attribute.Type;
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
import com.ibm.rdm.fronting.server.rrs.migration.TransformationTaskException;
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
import org.apache.http.HttpStatus;
import org.apache.http.ProtocolVersion;
import org.apache.http.StatusLine;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.InputStreamEntity;
import org.apache.http.message.BasicHttpResponse;
import org.apache.http.message.BasicStatusLine;
import org.eclipse.osgi.util.NLS;

/**
 * Each instance handles one Requirement. The migratedData and reqTracesProcessed objects it
 * receives are shared with other tasks, while result and the two user fields belong to this task
 * alone.
 */
public class ReqProRequirementMigrationTask implements Callable<RequirementMigrationResult> {

    /**
     * The ReqPro baseline requirement being migrated; its type, field values, list values, history
     * and traces drive every step.
     */
    protected final Requirement requirement;
    /**
     * Project-wide migration state: maps from ReqPro GUIDs to RRS URLs, the type system, user and
     * attribute lists, and the status and summary sinks that errors and CSV rows go to.
     */
    protected final ReqProProjectMigrationResults migratedData;
    /**
     * URL of the RRS folder the new artifact is created in.
     */
    protected final String rmFolderUrl;
    /**
     * Accumulates what this task learned; call returns it whether migration succeeded or not.
     */
    RequirementMigrationResult result = new RequirementMigrationResult();
    private static Log logger = LogFactory.getLog(ReqProRequirementMigrationTask.class);
    /**
     * Keys of the form "sourceGUID_targetGUID" shared with other tasks; processTraces only touches
     * it inside a block synchronized on the list, so the same trace link is created once.
     */
    private List<String> reqTracesProcessed;
    /**
     * Mapped user of the first history entry; null when there is no history or the user GUID is
     * not mapped, in which case no creator headers are sent.
     */
    private String creatorUser;
    /**
     * Mapped user of the last history entry; used as the contributor override when the primary
     * text is rewritten after creation.
     */
    private String lastUpdatedUser;
    /**
     * Access token passed to every artifact read, create and update call and to every link POST.
     */
    private final OAuthAccessToken token;

    /**
     * Stores the given references as they are; tasks that should avoid duplicate trace links must
     * all receive the same reqTracesProcessed list instance.
     */
    public ReqProRequirementMigrationTask(OAuthAccessToken oauthToken, Requirement requirement, String rmFolderUrl,
                    ReqProProjectMigrationResults migratedData, List<String> reqTracesProcessed) {
        super();
        this.token = oauthToken;
        this.requirement = requirement;
        this.rmFolderUrl = rmFolderUrl;
        this.migratedData = migratedData;
        this.reqTracesProcessed = reqTracesProcessed;
    }

    /**
     * Turns any exception from transformNewRequirement into a failed result that carries the
     * exception, instead of letting it reach the caller. Fields such as GUID, tag or URL may
     * already be set on a failed result.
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
     * Takes the text value, then the numeric value, and finally the empty string, so the result is
     * never null. For example, a numeric field with no text yields its numeric string.
     */
    private String getAttrValue(FieldValue reqAttrFieldVal) {
        String fieldVal = reqAttrFieldVal.getText();
        if (fieldVal == null) {
            fieldVal = reqAttrFieldVal.getNumericValue();
        }
        if (fieldVal == null) {
            fieldVal = ""; //$NON-NLS-1$
        }
        return fieldVal;
    }

    /**
     * Splits field values by whether the requirement-type map knows their GUID. Mapped values are
     * returned for normal processing. URL custom attributes go into urlCustomAttrs as label to
     * text, so a repeated label keeps the last text. CQ-integration attributes go into
     * cqIntCustomAttrs and add a project warning. Any other unmapped value aborts the requirement
     * with a TransformationTaskException.
     */
    private List<FieldValue> collectSpecialAttrs(List<FieldValue> values, Map<String, String> urlCustomAttrs,
                    List<FieldValue> cqIntCustomAttrs) throws Exception {
        List<FieldValue> fieldValuesList = new ArrayList<FieldValue>();
        String requirementTypeID = requirement.getRequirementTypeID();
        // The requirement type URL is needed to find this type's CQ-integration attribute list, so
        // a missing type mapping fails here before any value is examined.
        String reqtypeUrlForGUID = getRRSUrlForGUID(migratedData.getReqTypesGuidsMap(), requirementTypeID);
        if (reqtypeUrlForGUID == null) {
            throw new TransformationTaskException(
                            "Could not find the Object type matching the requirement type, requirement type should be migrated before migrating requirement", //$NON-NLS-1$
                            new Exception());
        }
        for (FieldValue reqAttrFieldVal : values) {
            String attrDefUrlForGUID = getRRSUrlForGUID(migratedData.getReqTypesGuidsMap(), reqAttrFieldVal.getGUID());
            if (attrDefUrlForGUID == null) {
                // URL attributes are checked first, so an attribute that is listed both as a URL
                // and as a CQ-integration attribute is treated as a URL.
                if (isUrlCustomAttr(reqAttrFieldVal)) {
                    urlCustomAttrs.put(reqAttrFieldVal.getLabel(), reqAttrFieldVal.getText());
                } else if (isCQCustomAttr(reqtypeUrlForGUID, reqAttrFieldVal)) {
                    cqIntCustomAttrs.add(reqAttrFieldVal);
                    MigrationTasksUtil.updateProjectMigrationStatusWarning(migratedData, reqAttrFieldVal.getGUID(), null,
                                    NLS.bind(RRSNLS.getNLS(ReqproMigrationMessages.class).ReqProMigrationServiceInternal_42,
                                                    reqAttrFieldVal.getGUID()));
                } else {
                    throw new TransformationTaskException(
                                    "Could not find the attribute definition matching the attribute GUID, requirement type should be migrated before migrating requirement", //$NON-NLS-1$
                                    new Exception());
                }
                // Unmapped values never reach the returned list, which is why the caller can treat
                // a missing mapping there as an internal inconsistency.
                continue;
            }
            fieldValuesList.add(reqAttrFieldVal);
        }
        return fieldValuesList;
    }

    /**
     * Runs the whole migration of one requirement in a fixed order: build the model, create the
     * artifact, then update the text, the hierarchy link, the traces, the external links and the
     * CQ mappings. Every step after the create call needs the location it returns, so none can
     * move before it. Each phase's time is logged at debug level only when it exceeds one second,
     * or five seconds for the total.
     */
    private void transformNewRequirement() throws Exception {

        long startReq = System.currentTimeMillis();

        logger.debug("Attempting to transform the requirement:" + requirement.getRequirementName()); //$NON-NLS-1$

        // Filled by collectSpecialAttrs but consumed only after the artifact exists, because
        // external links and CQ mappings need its URL.
        Map<String, String> urlCustomAttrs = new HashMap<String, String>();
        List<FieldValue> cqIntCustomAttrs = new ArrayList<FieldValue>();

        // Set before any lookup can fail, so even a failed result identifies the requirement.
        result.setGUID(requirement.getGUID());
        result.setTag(requirement.getRequirementPrefix());
        result.setName(requirement.getRequirementName());

        setBookmarkInfo();
        // //////////////////////////////////////////////////
        // //////////////////////////////////////////////////
        // Start building the RRS model for the requirement
        // //////////////////////////////////////////////////
        // //////////////////////////////////////////////////
        Artifact rrsRequirement = new Artifact();
        String requirementTypeID = requirement.getRequirementTypeID();
        // Same type lookup as in collectSpecialAttrs; the artifact gets exactly this one object
        // type.
        String reqtypeUrlForGUID = getRRSUrlForGUID(migratedData.getReqTypesGuidsMap(), requirementTypeID);
        if (reqtypeUrlForGUID == null) {
            throw new TransformationTaskException(
                            "Could not find the Object type matching the requirement type, requirement type should be migrated before migrating requirement", //$NON-NLS-1$
                            new Exception());
        }
        // The artifact format value that follows is the format type URL joined by "#" to the Text
        // format name.
        rrsRequirement.addOfType(reqtypeUrlForGUID);
        // Set the artifact format info
        rrsRequirement.addAttrVal(new Attribute(migratedData.getUrlForArtifactFormatAttrDef(),
                        migratedData.getUrlForArtifactFormatAttrType() + "#" + RRMType.ArtifactFormats.Text.getName(), //$NON-NLS-1$
                        Type.RESOURCE));

        // //////////////////////////////////////////////////
        // Set the requirement name, if no name use first 50
        // characters from requirement text.
        // //////////////////////////////////////////////////
        rrsRequirement.addAttrVal(new Attribute(migratedData.getPredefTypeUrlForTitle(), getReqName(),
                        XSDDatatype.XSDstring, Type.NONE));

        String revisionsText = ""; //$NON-NLS-1$
        // With history, the creator is the user of the first entry and the last updater is the
        // user of the last entry; three entries give the users of entries 0 and 2. Each user comes
        // from the user GUID map and is null if not mapped.
        int revisionSize = requirement.getHistory().size();
        if (revisionSize > 0) {
            // We have history, so treat it as a revision
            // history which is slightly more complex
            // processing
            creatorUser = migratedData.getUserGUIDsMap().get(requirement.getHistory().get(0).getUserGUID());
            lastUpdatedUser =
                            migratedData.getUserGUIDsMap().get(requirement.getHistory().get(revisionSize - 1).getUserGUID());
            revisionsText = MigrationTasksUtil.getRevisionsText(requirement.getHistory());

            // Anything before the first "<div xmlns" is dropped so the value starts at the XHTML
            // div; "x<div xmlns=...>" becomes "<div xmlns=...>". An index of 0 or -1 leaves the
            // text unchanged.
            int indexOf = revisionsText.indexOf("<div xmlns"); //$NON-NLS-1$
            if (indexOf > 0) {
                revisionsText = revisionsText.substring(indexOf);
            }

        } else {
            // We don't have any revisions so use the requirement
            // text
            revisionsText =
                            "<div xmlns=\"http://www.w3.org/1999/xhtml\">" + //$NON-NLS-1$
                                            XMLUtil.escapeStringForXML(requirement.getRequirementText()) + "</div>"; //$NON-NLS-1$
        }

        // Line breaks are converted after XML escaping, so the inserted "<br />" tags stay markup
        // while characters from the requirement text stay escaped.
        revisionsText = convertToXhtmlLineBreaks(revisionsText);

        Map<String, Resource> attrDefsWithDefaultValues = new HashMap<String, Resource>();

        // //////////////////////////////////////////////////
        // Set the primary text attribute of the requirement
        // //////////////////////////////////////////////////
        rrsRequirement.addAttrVal(new Attribute(migratedData.getUrlForPrimaryText(), revisionsText, Type.LITERAL));

        List<FieldValue> fieldValuesList = requirement.getFieldValues();
        // From here on, fieldValuesList holds only values whose attribute definition is mapped.
        fieldValuesList = collectSpecialAttrs(fieldValuesList, urlCustomAttrs, cqIntCustomAttrs);

        // ////////////////////////////////////////
        // Set the requirement text box attributes
        // ////////////////////////////////////////
        for (FieldValue reqAttrFieldVal : fieldValuesList) {
            String attrDefUrlForGUID =
                            getRRSUrlForGUID(migratedData.getReqTypesGuidsMap(), reqAttrFieldVal.getGUID());
            // Cannot hold after collectSpecialAttrs has filtered the list with the same map; the
            // check guards against the two lookups disagreeing.
            if (attrDefUrlForGUID == null) {
                throw new TransformationTaskException("Null attribute definitions should have been handled already", //$NON-NLS-1$
                                new Exception());

            }

            if (attrDefsWithDefaultValues.containsKey(attrDefUrlForGUID)) {
                attrDefsWithDefaultValues.remove(attrDefUrlForGUID);
            }

            String fieldVal = getAttrValue(reqAttrFieldVal);

            // A value is typed by its attribute definition's XSD datatype when one is known. Date
            // and time values are first converted from the ReqPro format by MigrationTasksUtil.
            XSDDatatype attrDefDatatype = migratedData.getAttrDefDataTypes().get(attrDefUrlForGUID);
            if (attrDefDatatype != null) {
                if (XSDDatatype.XSDdate == attrDefDatatype) {
                    fieldVal = MigrationTasksUtil.getDateValueFromReqproDateAttr(fieldVal);
                } else if (XSDDatatype.XSDtime == attrDefDatatype) {
                    fieldVal = MigrationTasksUtil.getTimeValueFromReqproTimeAttr(fieldVal);
                }

                rrsRequirement.addAttrVal(new Attribute(attrDefUrlForGUID, fieldVal, attrDefDatatype, Type.NONE));
            } else if (migratedData.getUserAttrsList().contains(reqAttrFieldVal.getGUID())) {
                logger.debug("This is user attribute type"); //$NON-NLS-1$
                rrsRequirement.addAttrVal(new Attribute(attrDefUrlForGUID, getUserAttrVal(fieldVal), Type.RESOURCE));
            } else {
                logger.debug("No datatype found for the attr def, using the string"); //$NON-NLS-1$
                rrsRequirement.addAttrVal(new Attribute(attrDefUrlForGUID, fieldVal, XSDDatatype.XSDstring, Type.NONE));
            }
        }

        // List values are stored as resources that point at the migrated list item. Both the
        // attribute definition and the list item must already be mapped, otherwise the whole
        // requirement fails.
        List<ListValue> listValuesList = requirement.getListValues();
        // ////////////////////////////////////
        // Set the requirement list attributes
        // ////////////////////////////////////
        for (ListValue reqAttrListVal : listValuesList) {

            String attrDefUrlForGUID =
                            getRRSUrlForGUID(migratedData.getReqTypesGuidsMap(), reqAttrListVal.getUDFGUID());
            String listItemUrlForGUID =
                            getRRSUrlForGUID(migratedData.getListItemsGUIDMap(), reqAttrListVal.getGUID());
            // TODO: If the list item still hasn't been uploaded this call will return null.

            if (attrDefUrlForGUID == null || listItemUrlForGUID == null) {
                throw new TransformationTaskException(
                                "Could not find the attribute definition matching the attribute GUID, requirement type should be migrated before migrating requirement:" +
                                                reqAttrListVal.getUDFGUID(), new Exception());
            }

            if (attrDefsWithDefaultValues.containsKey(attrDefUrlForGUID)) {
                attrDefsWithDefaultValues.remove(attrDefUrlForGUID);
            }

            // A multi-valued list attribute adds one attribute value per ListValue entry.
            rrsRequirement.addAttrVal(new Attribute(attrDefUrlForGUID, listItemUrlForGUID, Type.RESOURCE));
        }

        // /////////////////////////////
        // Set the default values for the custom attributes which are not populated
        // /////////////////////////////
        try {
            Set<String> remainingDefValues = attrDefsWithDefaultValues.keySet();
            if (remainingDefValues.size() != 0) {

                Iterator<String> remIterator = remainingDefValues.iterator();

                while (remIterator.hasNext()) {
                    String attrDefUri = remIterator.next();
                    Resource attrDefResource = attrDefsWithDefaultValues.get(attrDefUri);
                    String attrTypeUri = MigrationTasksUtil.getPropertyVal(RRMType.range, attrDefResource);

                    Resource attrTypeResource = MigrationTasksUtil.getResource(token, attrTypeUri);
                    boolean isList = attrTypeResource.hasProperty(RRMType.enumEntries);
                    XSDDatatype attrDefDatatype = null; // The UDF can be a list

                    if (!isList) {
                        attrDefDatatype = migratedData.getAttrDefDataTypes().get(attrDefUri);
                        if (attrDefDatatype == null) {
                            attrDefDatatype = migratedData.getAttrDataTypeXSDDatatypes().get(attrTypeUri);
                        }

                        if (attrDefDatatype == null) {
                            throw new TransformationTaskException("Unable to get XSDDatatype for " + attrTypeUri, //$NON-NLS-1$
                                            new Exception());
                        }
                    }

                    List<String> defValuesList =
                                    MigrationTasksUtil.getPropertyVals(RRMType.defaultValue, attrDefResource);
                    for (String defValue : defValuesList) {
                        if (isList) {
                            if (defValue.length() != 0) {
                                rrsRequirement.addAttrVal(new Attribute(attrDefUri, defValue, Type.RESOURCE));
                            }
                        } else {
                            rrsRequirement.addAttrVal(new Attribute(attrDefUri, defValue, attrDefDatatype, Type.NONE));
                        }
                    }

                }
            }
        } catch (Exception e) {
            logger.debug("Error occurred adding default values to:  " + requirement.getRequirementName());//$NON-NLS-1$
            String msg = "Error while handling default values to : " + requirement.getRequirementName();//$NON-NLS-1$
            throw new TransformationTaskException(msg, new Exception());

        }

        // ////////////////////////////////////
        // Set the reqpro tag custom attributes
        // ////////////////////////////////////
        rrsRequirement.addAttrVal(new Attribute(migratedData.getUrlForReqProTagAttrDef(),
                        requirement.getRequirementPrefix(), XSDDatatype.XSDstring, Type.NONE));

        // ////////////////////////////////////
        // Set the reqpro root tag custom attr
        // ////////////////////////////////////
        rrsRequirement.addAttrVal(new Attribute(migratedData.getUrlForReqProRootTagAttrDef(), requirement
                        .getLongTagNumber().substring(0, 10), XSDDatatype.XSDinteger, Type.NONE));

        // The model is taken after the tag and root tag attributes have been added. The root tag
        // is the first ten characters of the long tag number typed as xsd:integer, so the long tag
        // number must hold at least ten characters.
        Model reqModel = rrsRequirement.getModel();

        // Used only as the base URI when validation errors are serialized.
        String baseRequestUrl = Config.getInstance().getRDMFrontSideURL() + "/" + RRCConstants.Service.Resources.getName(); //$NON-NLS-1$
        ArtifactParams params = new ArtifactParams();
        long doneWithModel = System.currentTimeMillis();
        if (((doneWithModel - startReq) > 1000)) {
            logger.debug("Time took for generating model is" + (doneWithModel - startReq)); //$NON-NLS-1$
        }
        // The create parameters are the target folder, the built model sent as RDF/XML, and a
        // placeholder URL under the resources service.
        params = params.setFolderURI(rmFolderUrl).setModel(reqModel)
                        .setContentType(HttpContentTypes.RdfXml.getMimeType())
                        .setPlaceholder(Config.getInstance().getRDMFrontSideURL() + "/" + RRCConstants.Service.Resources.getName() //$NON-NLS-1$
                                        + "/placeholder");//$NON-NLS-1$
        // Creator and contributor headers are only added when the first history user was mapped;
        // otherwise they are omitted.
        if (creatorUser != null) {
            params.internalSetParameter("X-Jazz-Creator", creatorUser); //$NON-NLS-1$
            params.internalSetParameter("X-Jazz-Contributor", creatorUser); //$NON-NLS-1$
        }
        // The same migration marker header is added to every link POST in createLink.
        params.internalSetParameter("X-com-ibm-rdm-reqpro-migration-request", "true"); //$NON-NLS-1$ //$NON-NLS-2$
        params.setProjectContext(migratedData.getProjUrl());
        params.setSendEvents(false);
        params.setOauthToken(this.token);
        params.setSendEvents(false);
        params.setSkipPermissionsCheck(true);
        IServiceResponse executeResp = null;
        String location = null;
        String validationErrors = null;
        try {
            // The server path URI of the response is the new artifact's URL and the anchor for
            // every later step.
            executeResp = IArtifactService.CREATE.create(params).execute();
            location = executeResp.getServerPathURI();

        } catch (ValidationException e) {
            // A validation failure that carries a model is reported as that model serialized to
            // RDF/XML. Any other failure reports its localized message. In both cases location
            // stays null.
            Model jenaModelObject = ((ValidationException) e).getModel();
            if (jenaModelObject != null) {
                Model textValidationOutputModel = (Model) jenaModelObject;
                validationErrors = serializeModel(textValidationOutputModel, baseRequestUrl);
            }
        } catch (Exception e) {
            validationErrors = e.getLocalizedMessage();
        }

        // A null location aborts the requirement with the collected error text as the message.
        // That text is null when validation produced no model.
        if (location == null) {
            logger.error("Location of the requirement is null"); //$NON-NLS-1$
            throw new Exception(validationErrors);
        }

        // Recorded as soon as the artifact exists; the later steps catch and report their own
        // errors, so a successful result always has this URL.
        result.setUrl(location);

        long doneWithPost = System.currentTimeMillis();
        if (((doneWithPost - doneWithModel) > 1000)) {
            logger.debug("Time took for creating req" + (doneWithPost - doneWithModel)); //$NON-NLS-1$
        }

        // /////////////////////////////
        // update child links
        // /////////////////////////////
        setHasChildReqs();
        logger.debug("Done migrating requirement: " + requirement.getRequirementName());//$NON-NLS-1$

        // //////////////////////////////////////////////////
        // Now start adding linked artifacts, folders, etc
        // //////////////////////////////////////////////////

        if (requirement.getHistory().size() > 0) {
            // With history, the artifact was created with the revision-history markup as its
            // primary text. This step replaces it with the current requirement text, escaped and
            // wrapped in an XHTML div, under the last updater's name. A failure here only adds an
            // error to the project status, because the artifact already exists.
            try {
                logger.debug("updating the requirement text"); //$NON-NLS-1$
                updateRequirementText(
                                location,
                                migratedData.getProjUrl(),
                                "<div xmlns=\"http://www.w3.org/1999/xhtml\">" + XMLUtil.escapeStringForXML(requirement.getRequirementText()) + "</div>", //$NON-NLS-1$ //$NON-NLS-2$
                                rrsRequirement);
            } catch (Exception ex) {
                // The requirement creation is successful, if we run into any exceptions here
                // just log them in the project summary, but continue migrating the requirements
                String resID = "Requirement_" + requirement.getGUID(); //$NON-NLS-1$
                MigrationTasksUtil
                                .updateProjectMigrationStatusError(
                                                migratedData,
                                                resID,
                                                requirement.getPackageGUID(),
                                                "Exception occurred while updating the requirement text", ex, false); //$NON-NLS-1$
            }
        }

        long doneWithBookMarkandUpdatetext = System.currentTimeMillis();
        if (((doneWithBookMarkandUpdatetext - doneWithPost) > 1000)) {
            logger.debug("Time took for updating req text" + (doneWithBookMarkandUpdatetext - doneWithPost)); //$NON-NLS-1$
        }
        // /////////////////////////////
        // update parent links
        // /////////////////////////////

        checkAndCreateDecomposition(location);
        long doneWithHierarchy = System.currentTimeMillis();

        if (((doneWithHierarchy - doneWithBookMarkandUpdatetext) > 1000)) {
            logger.debug("Time took for creating parent child reqs" + (doneWithHierarchy - doneWithBookMarkandUpdatetext)); //$NON-NLS-1$
        }

        // /////////////////////////////
        // trace tos
        // /////////////////////////////
        logger.debug("trying to process the traceTos"); //$NON-NLS-1$
        // Trace-to and trace-from lists go through the same method; the flag picks the link
        // direction and the form of the deduplication key.
        processTraces(requirement.getTraceTo(), location, true);
        long doneWithTraceto = System.currentTimeMillis();

        if (((doneWithTraceto - doneWithHierarchy) > 1000)) {
            logger.debug("Time took for creating trace to" + (doneWithTraceto - doneWithHierarchy)); //$NON-NLS-1$
        }

        // /////////////////////////////
        // trace froms
        // /////////////////////////////
        logger.debug("trying to process the traceFroms"); //$NON-NLS-1$
        processTraces(requirement.getTraceFrom(), location, false);
        long doneWithTraceFrom = System.currentTimeMillis();
        if (((doneWithTraceFrom - doneWithTraceto) > 1000)) {
            logger.debug("Time took for creating trace from" + (doneWithTraceFrom - doneWithTraceto)); //$NON-NLS-1$
        }

        // /////////////////////////////
        // External links (created for URL custom attributes)
        // /////////////////////////////
        logger.debug("trying to process the external links (for URL custom attrs)"); //$NON-NLS-1$
        createExternalLinksForCustomAttrs(location, urlCustomAttrs);
        // Runs last so the CQ-integration values are recorded against the URL of the artifact that
        // was actually created.
        preserveCQIntAttrValue(location, cqIntCustomAttrs);
        long endRed = System.currentTimeMillis();

        if (((endRed - startReq) > 5000)) {
            logger.debug("Total time took" + (endRed - startReq)); //$NON-NLS-1$
        }

    }

    /**
     * Builds "<JFS server URL>/users/<value>" with the value URL-encoded, so "x y" becomes "x+y".
     * It returns null only if the "UTF8" encoding name is rejected, and the error log records that
     * case.
     */
    private String getUserAttrVal(String userAttrValFromBaseline) {
        try {
            return Config.getInstance().getJFSServerURL() + "/users/" + URLEncoder.encode(userAttrValFromBaseline, "UTF8");
        } catch (UnsupportedEncodingException e) {
           logger.error("Exception while getting user attribute value", e);
        }
        return null;
    }

    /**
     * True for any attribute whose GUID is in the URL attribute list, whatever its text; a value
     * not starting with "http" only adds a warning to the log. These values later become external
     * links in createExternalLinksForCustomAttrs.
     */
    private boolean isUrlCustomAttr(FieldValue reqAttrFieldVal) {
        if (migratedData.getUrlAttrsList().contains(reqAttrFieldVal.getGUID())) {
            if (reqAttrFieldVal.getText().startsWith("http")) { //$NON-NLS-1$
                logger.debug("Seems like this requirement has a URL custom attribute type, which will be migrated as an external link:"); //$NON-NLS-1$

            } else {

                logger.warn("Seems like this requirement has a URL custom attribute type, but the url value doesn't start with http. User might experience issues while navigating to the target link. Need to edit the link and fix it"); //$NON-NLS-1$

            }
            return true;
        }
        return false;
    }

    /**
     * Looks up the CQ-integration attribute definitions registered for this requirement type URL
     * and matches them by GUID; a type with no entry yields false.
     */
    private boolean isCQCustomAttr(String reqtypeUrlForGUID, FieldValue reqAttrFieldVal) {

        List<ReqTypeAttr> cqIntAttrDefs = migratedData.getCqIntAttrsList().get(reqtypeUrlForGUID);
        if (migratedData.getCqIntAttrsList().containsKey(reqtypeUrlForGUID)) {
            for (ReqTypeAttr reqTypeAttr : cqIntAttrDefs) {
                if (reqTypeAttr.getGUID().equals(reqAttrFieldVal.getGUID())) {
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * Sets the flag when the last child tag parses to a positive integer: "3" sets it and "0" does
     * not. A null or non-numeric tag is logged and leaves the flag unset instead of failing the
     * migration.
     */
    private void setHasChildReqs() {
        try {
            if (Integer.parseInt(requirement.getLastChildTag()) > 0) {
                result.setHasChildReqs(true);
            }
        } catch (Exception e) {
            logger.error("Error setting child requirements", e);
        }

    }

    /**
     * Runs only when the doc info has a bookmark name. The link text is the requirement name when
     * it is non-empty, otherwise the requirement text cut to 50 characters. An 80-character text
     * therefore gives its first 50 characters with no ellipsis, unlike getReqName.
     */
    private void setBookmarkInfo() {
        // if the requirement is a part of publishing documentation, keep track of it
        if (requirement.getDocInfo() != null &&
                        requirement.getDocInfo().getBookmarkName() != null) {
            result.setBookmark(requirement.getDocInfo().getBookmarkName());
            result.setDocGuid(requirement.getDocInfo().getBookmarkDocumentID());
            if (requirement.getRequirementName() != null &&
                            requirement.getRequirementName().length() > 0) {
                result.setBookmarkLinkText(requirement.getRequirementName());
            } else if (requirement.getRequirementText().length() > 50) {
                result.setBookmarkLinkText(requirement.getRequirementText().substring(0, 50));
            } else {
                result.setBookmarkLinkText(requirement.getRequirementText());
            }
        }
    }

    /**
     * Returns the name when it is non-empty. Otherwise it returns the text as it is when the text
     * has at most 50 characters, or the first 50 characters plus "..." when it is longer, so a
     * 60-character text yields a 53-character title.
     */
    private String getReqName() {
        String requirementName = requirement.getRequirementName();
        if (requirementName == null || requirementName.length() == 0) {
            // We don't have a name yet we tried getting everything
            // else
            // so let's just borrow the text from the description
            // for now and we'll figure something
            String requirementText = requirement.getRequirementText();

            if (requirementText.length() <= 50) {
                requirementName = requirementText;
            } else {
                requirementName = requirementText.substring(0, 50) + "..."; //$NON-NLS-1$
            }
        }
        return requirementName;
    }

    /**
     * Reads the created artifact's model and rewrites the value whose attribute definition is the
     * project's well-known primary text definition. It then strips system properties so the model
     * can be sent back as an update, and posts it. The internal execution service is only fetched
     * here to pass along to readRequirementModel.
     */
    private void updateRequirementText(String targetURI, String projectUrl, String documentContent,
                    Artifact rrsRequirement) throws Exception {
        IInternalExecutionService internalExecutionService =
                        Activator.getInstance().getService(IInternalExecutionService.class);
        // Read the requirement model
        Model reqModel = readRequirementModel(targetURI, internalExecutionService, projectUrl);

        IProjectTypeSystem typeSystem = migratedData.getTypeSystem();
        Resource projectScopedPrimaryTextAttrDef =
                        typeSystem.getWellKnownAttributeDefinition(RRMType.WellKnownAttributeDefinition.PrimaryText);

        // Update the primary text
        StmtIterator itr = reqModel.getResource(targetURI).listProperties(RRMRequirements.hasAttrVal);
        // Only the first matching attribute value is changed before the loop stops; if none
        // matches, the model is sent unchanged.
        while (itr.hasNext()) {
            Statement statement = itr.nextStatement();
            Statement def = statement.getProperty(RRMRequirements.hasAttrDef);

            if (projectScopedPrimaryTextAttrDef.getURI().equals(def.getResource().getURI())) {
                // The new content gets the same "<br />" conversion as the text used at creation.
                documentContent = convertToXhtmlLineBreaks(documentContent);

                // Passing true to changeObject stores the string as a well-formed XML literal
                // rather than a plain string.
                statement.getProperty(RDF.value).changeObject(documentContent, true);
                break;
            }
        }

        // Update the reqModel to remove all the system properties
        Model removeSystemPropertiesInOrderToUpdate =
                        RequirementCommandHelper.removeSystemPropertiesInOrderToUpdate(reqModel, targetURI, typeSystem);

        try {
            ArtifactParams paramsToUpdate = new ArtifactParams();
            paramsToUpdate.setOauthToken(token);
            paramsToUpdate.setProjectContext(projectUrl);
            paramsToUpdate.setSendEvents(false);
            paramsToUpdate.setSkipPermissionsCheck(true);
            // Changelog writing is turned off, and when the last history user is known it is set
            // as the contributor, so the update is attributed to that user.
            paramsToUpdate.setWriteChangelog(false);
            paramsToUpdate.setContentType(HttpContentTypes.RdfXml.getMimeType());
            paramsToUpdate.setModel(removeSystemPropertiesInOrderToUpdate);
            paramsToUpdate.setURI(targetURI);
            if (lastUpdatedUser != null) {
                paramsToUpdate.setContributorOverride(lastUpdatedUser);
            }
            // Errors are logged and rethrown; transformNewRequirement catches them and turns them
            // into a project status error.
            IArtifactService.UPDATE.create(paramsToUpdate).execute();
        } catch (Exception e) {
            logger.error("Couldn't update the requirement", e); //$NON-NLS-1$
            // this is fine we've been able to create the artifact so log the error and continue migrating
            throw e;
        }
    }

    /**
     * Plain READ of the artifact within the project context, with the response adapted to a Jena
     * Model.
     */
    private Model readRequirementModel(String targetURI, IInternalExecutionService internalExecutionService,
                    String projectUrl) throws Exception, IOException {

        ArtifactParams params = new ArtifactParams();
        params.setOauthToken(token);
        params.setProjectContext(projectUrl);
        params.setURI(targetURI);

        IServiceResponse readResponse = IArtifactService.READ.create(params).execute();
        Model reqModel = (Model) readResponse.getAdapter(Model.class);
        return reqModel;
    }

    /**
     * Finds the parent tag by cutting the tag at its last dot, so "A.1.2" gives parent "A.1". A
     * tag with no dot, or whose only dot is its first character, has no parent. The parent URL
     * comes from the tags map of migrated requirements; when it is absent, the child URL and
     * parent tag go into the result's unresolved hierarchy. Any exception is logged and does not
     * fail the requirement.
     */
    private void checkAndCreateDecomposition(String reqUrl) {
        try {
            int lastIndexOfDot = requirement.getRequirementPrefix().lastIndexOf("."); //$NON-NLS-1$
            if (lastIndexOfDot > 0) {

                String parentReqTag = requirement.getRequirementPrefix().substring(0, lastIndexOfDot);
                // we have a decomposition relationship now
                // first get the uri of the parent and then link both of them
                String parentReqUrl = migratedData.getReqsTagsMap().get(parentReqTag);
                if (parentReqUrl == null) {
                    // Could be that the parent is not migrated yet, in case of bad organization, like missing parents(eg. requirement is 1.1.1, but 1.1 is missing)
                    logger.debug("Couldn't find the parent requirement, could be that the requirement's parent is not yet migrated" + requirement.getRequirementPrefix()); //$NON-NLS-1$
                    result.getUnresolvedHierarchy().put(reqUrl, parentReqTag);
                } else {

                    ResolvedTraceData resTrace =
                                    new ResolvedTraceData(requirement.getRequirementPrefix(),
                                                    new ReqproMigrationLinkTypesForCSVReport("Child Of", migratedData.getUrlForDecompositionLinkType()), //$NON-NLS-1$
                                                    parentReqTag, reqUrl, parentReqUrl);
                    // create child-parent links
                    if (createLink(this.token, reqUrl, parentReqUrl, migratedData.getUrlForDecompositionLinkType(), resTrace,
                                    migratedData)) {
                        logger.debug("Done processing the decomposition linkfor requirement: " + requirement.getRequirementPrefix()); //$NON-NLS-1$
                        result.incrementDocompositionLinksCounter();
                    }

                }

            }
        } catch (Exception e) {
            logger.error(
                            "Exception occurred while migrating the hierarchy relationship for requirement" + requirement.getRequirementPrefix(), e); //$NON-NLS-1$
        }

    }

    /**
     * Creates one link per URL custom attribute, from the requirement to the attribute value and
     * titled with the attribute label, and adds an informational status note for each success. An
     * exception ends the loop for the remaining attributes and is only logged.
     */
    private void createExternalLinksForCustomAttrs(String reqUrl, Map<String, String> urlCustomAttrs) {
        if (urlCustomAttrs.size() == 0) {
            return;
        }
        try {
            for (String attrLabel : urlCustomAttrs.keySet()) {

                Map<String, String> properties = new HashMap<String, String>();
                properties.put(migratedData.getPredefTypeUrlForTitle(), attrLabel);

                String urlValue = urlCustomAttrs.get(attrLabel);
                // strip line breaks and convert the value to url conform format
                urlValue = urlValue.replaceAll("\n", ""); //$NON-NLS-1$ //$NON-NLS-2$
                if (!urlValue.startsWith("http") && !urlValue.startsWith("ftp") && !urlValue.startsWith("file:") && !urlValue.startsWith("Notes")) { //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
                    // treat anything without a known scheme as a file path
                    if (urlValue.startsWith("/")) { //$NON-NLS-1$
                        urlValue = "file://" + urlValue; //$NON-NLS-1$
                    } else {
                        urlValue = "file:///" + urlValue; //$NON-NLS-1$
                    }
                }
                if (urlValue.startsWith("file:///")) { //$NON-NLS-1$
                    String filePath = urlValue.replaceFirst("file:///", ""); //$NON-NLS-1$ //$NON-NLS-2$
                    urlValue = "file:///" + URLEncoder.encode(filePath, "UTF-8"); //$NON-NLS-1$ //$NON-NLS-2$
                }
                ResolvedTraceData resTrace =
                                new ResolvedTraceData(requirement.getRequirementPrefix(),
                                                new ReqproMigrationLinkTypesForCSVReport(
                                                                "Trace to external Resource", migratedData.getUrlForDecompositionLinkType()), //$NON-NLS-1$
                                                "External URL", reqUrl, urlValue); //$NON-NLS-1$
                // The link uses the trace link type, and the properties map supplies its title.
                if (createLink(this.token, reqUrl, urlValue, migratedData.getUrlForTraceLinkType(), resTrace, migratedData,
                                properties)) {
                    // Add a note that urls are migrated as link.
                    String[] bindings = new String[] { requirement.getRequirementPrefix(), urlCustomAttrs.get(attrLabel) };
                    String informationalMsg =
                                    NLS.bind(RRSNLS.getNLS(ReqproMigrationMessages.class)
                                                    .ReqProMigrationServiceInternal_35, bindings);
                    MigrationTasksUtil.updateProjectMigrationStatusInformational(migratedData,
                                    "Requirement_" + //$NON-NLS-1$
                                                    requirement.getGUID(), requirement.getPackageGUID(), informationalMsg);
                    logger.debug("Done processing the external link for requirement: " + requirement.getRequirementPrefix()); //$NON-NLS-1$
                }
            }
        } catch (Exception e) {
            logger.error(
                            "Exception occurred while migrating the hierarchy relationship for requirement" + requirement.getRequirementPrefix(), e); //$NON-NLS-1$
        }

    }

    /**
     * Passes the collected CQ-integration values and the new artifact URL to MigrationTasksUtil. A
     * null or empty list does nothing, and errors are only logged.
     */
    private void preserveCQIntAttrValue(String reqUrl, List<FieldValue> cqIntFieldVals) {
        if (cqIntFieldVals == null || cqIntFieldVals.size() == 0) {
            return;
        }
        try {
            MigrationTasksUtil.addCQIntMappingsForReq(reqUrl, cqIntFieldVals, migratedData);

        } catch (Exception e) {
            logger.error("Exception occurred while adding the CQ int mapping for Requirement" + reqUrl, e);//$NON-NLS-1$
        }
    }

    /**
     * Resolves each trace on its own: only traces with an external project GUID can get a target
     * URL here. Resolved traces become links; unresolved ones go into the result's trace-to or
     * trace-from map, keyed by the target requirement ID, with this GUID as the value. Each
     * trace's exception is caught and reported separately, so one bad trace does not stop the
     * rest.
     */
    private void processTraces(List<TraceReq> traces, String location, boolean traceTo) throws Exception {
        String resID = "Requirement_" + requirement.getGUID(); //$NON-NLS-1$
        for (TraceReq trace : traces) {
            try {
                boolean extProjTrace = false;
                // this is a bit tricky we have to figure out what are the (source and target) or (target and trace)
                String traceReqUrlForGUID = null;
                String rrcUrlForExternalProjGuid = null;
                if (trace.getExtProjGUID() != null) {
                    extProjTrace = true;
                    // Find the RRC url for the corresponding external GUID to find the list of resources in
                    // that collection
                    rrcUrlForExternalProjGuid = getRRCUrlForExternalProjGuid(trace.getExtProjGUID());

                    // When the external project is mapped, the target URL is the value for the
                    // trace's requirement ID in the first map returned by getRRCUrlForReqproGuid.
                    // A missing entry leaves it null and leads to the error branch below.
                    if (rrcUrlForExternalProjGuid != null) {
                        String getGuidMapUrl =
                                        Config.getInstance().getRDMFrontSideURL() + "/" + RRCConstants.Service.ReqProMigration.getName(); //$NON-NLS-1$
                        getGuidMapUrl += "/" + "guidsmap" + "?";//$NON-NLS-1$//$NON-NLS-2$//$NON-NLS-3$
                        getGuidMapUrl += "resourceContext" + "=" + rrcUrlForExternalProjGuid + "&"; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
                        getGuidMapUrl +=
                                        "reqproGuid" + "=" + //$NON-NLS-1$ //$NON-NLS-2$
                                                        URLEncoder.encode(trace.getReqID(), CharSet.Utf8.getJavaCanonicalForm());

                        // Using getguidsmap API
                        List<Map<String, String>> rrcUrlForReqproGuid =
                                        ReqProMigrationService.getRRCUrlForReqproGuid(null, rrcUrlForExternalProjGuid,
                                                        trace.getReqID());

                        // If it not NULL, it is obvious that trace.getExtProjGUID() is not NULL
                        traceReqUrlForGUID = rrcUrlForReqproGuid.get(0).get(trace.getReqID());

                    } else if (!migratedData.getExternalProjectsNotMigratedYet().contains(trace.getExtProjGUID())) {
                        // This is external project is not selected by the user
                        // No point in looking for this external project guid over and over again
                        // as it won't be present on the service
                        String message = null;
                        // An unmapped external project is reported once as informational, and its
                        // GUID is then added to the shared set so later traces to it skip the
                        // message.
                        String[] bindings = new String[] { migratedData.requestData.getProjGuid(), trace.getExtProjGUID() };
                        message =
                                        NLS.bind(RRSNLS.getNLS(ReqproMigrationMessages.class).ReqProMigrationServiceInternal_75,
                                                        bindings);

                        // Just log a warning no need to bump up the error count
                        MigrationTasksUtil
                                        .updateProjectMigrationStatusInformational(migratedData, resID,
                                                        requirement.getPackageGUID(), message);
                        migratedData.getExternalProjectsNotMigratedYet().add(trace.getExtProjGUID());
                    }
                } else {
                    // Traces inside the same project are not resolved here; they fall through to
                    // the unresolved maps.
                    traceReqUrlForGUID = null;
                }

                if (traceReqUrlForGUID != null) {
                    if (traceTo) {
                        // Locking the shared list makes the check, the link creation and the key
                        // insertion one step across tasks. The key is "source_target" in both
                        // branches: a trace-to from A to B and B's trace-from A both give "A_B",
                        // so only one link is made.
                        synchronized (reqTracesProcessed) {
                            // In this branch the key is added only after createLink succeeds, so a
                            // failed trace-to can still be attempted by the matching trace-from.
                            if (!reqTracesProcessed.contains(this.requirement.getGUID() + "_" + trace.getReqID())) {
                                logger.debug("Creating the trace to relationship:"); //$NON-NLS-1$
                                ResolvedTraceData resTrace =
                                                new ResolvedTraceData(requirement.getRequirementPrefix(),
                                                                new ReqproMigrationLinkTypesForCSVReport("Trace", migratedData.getUrlForTraceLinkType()), //$NON-NLS-1$
                                                                trace.getReqTag(), location, traceReqUrlForGUID);

                                // This requirement is the subject and the target requirement the
                                // object.
                                if (createLink(this.token, location, traceReqUrlForGUID,
                                                migratedData.getUrlForTraceLinkType(), resTrace, migratedData)) {
                                    logger.debug("Done processing the trace to for requirement: " + location); //$NON-NLS-1$
                                    reqTracesProcessed.add(this.requirement.getGUID() + "_" + trace.getReqID());
                                    result.incrementResolvedTraceCounter();
                                    result.getResolvedTracesData().add(resTrace);
                                }
                            }
                        }
                    } else {
                        synchronized (reqTracesProcessed) {
                            if (!reqTracesProcessed.contains(trace.getReqID() + "_" + this.requirement.getGUID())) {
                                logger.debug("Creating the trace from relationship:"); //$NON-NLS-1$
                                ResolvedTraceData resTrace =
                                                new ResolvedTraceData(trace.getReqTag(),
                                                                new ReqproMigrationLinkTypesForCSVReport("Trace", migratedData.getUrlForTraceLinkType()), //$NON-NLS-1$
                                                                requirement.getRequirementPrefix(), traceReqUrlForGUID, location);
                                // Here the key is added before createLink, so a failed trace-from
                                // is not attempted again by another task that meets the same key.
                                reqTracesProcessed.add(trace.getReqID() + "_" + this.requirement.getGUID());
                                // Direction is reversed: the source requirement is the subject and
                                // this requirement the object.
                                if (createLink(this.token, traceReqUrlForGUID, location,
                                                migratedData.getUrlForTraceLinkType(), resTrace, migratedData)) {
                                    result.incrementResolvedTraceCounter();
                                    result.getResolvedTracesData().add(resTrace);
                                }
                                logger.debug("Done processing the trace from for requirement: " + location); //$NON-NLS-1$
                            }
                        }
                    }
                } else if (extProjTrace && rrcUrlForExternalProjGuid != null) {
                    // This is an external project but we know this extProjGUID
                    // for that external project update the project migration status
                    // not found the reqpro rguid in the mapping.
                    String message = null;
                    // Binds the target ID, the external project GUID, this requirement's GUID and
                    // the target ID again; trace-to and trace-from use different messages.
                    String[] bindings =
                                    new String[] { trace.getReqID(), trace.getExtProjGUID(), requirement.getGUID(),
                                                    trace.getReqID() };
                    if (traceTo) {
                        message =
                                        NLS.bind(RRSNLS.getNLS(ReqproMigrationMessages.class).ReqProMigrationServiceInternal_31,
                                                        bindings);
                    } else {
                        message =
                                        NLS.bind(RRSNLS.getNLS(ReqproMigrationMessages.class).ReqProMigrationServiceInternal_32,
                                                        bindings);
                    }
                    // Recorded as a project status error; the loop continues with the next trace.
                    MigrationTasksUtil
                                    .updateProjectMigrationStatusError(migratedData, resID, requirement.getPackageGUID(),
                                                    message, null, false);
                } else {
                    logger.debug("Seems like the target requirement is not yet ready:" + trace.getReqID()); //$NON-NLS-1$

                    // The stored pair lets the target ID and this requirement's GUID be matched
                    // once the target exists.
                    if (traceTo) {
                        result.getUnresolvedTraceTo().put(trace.getReqID(), requirement.getGUID());
                    } else {
                        result.getUnresolvedTraceFrom().put(trace.getReqID(), requirement.getGUID());
                    }
                }

            } catch (Exception e) {
                String message = null;
                // The message binds this requirement's GUID and the target ID, and the caught
                // exception is attached to the status entry.
                String[] bindings = new String[] { requirement.getGUID(), trace.getReqID() };
                if (traceTo) {
                    message =
                                    NLS.bind(RRSNLS.getNLS(ReqproMigrationMessages.class).ReqProMigrationServiceInternal_29,
                                                    bindings);
                } else {
                    message =
                                    NLS.bind(RRSNLS.getNLS(ReqproMigrationMessages.class).ReqProMigrationServiceInternal_30,
                                                    bindings);
                }
                MigrationTasksUtil
                                .updateProjectMigrationStatusError(migratedData, resID, requirement.getPackageGUID(),
                                                message, e, false);
            }
        }
    }

    /**
     * Returns the external project's RRC URL from migratedData, or null when that project is not
     * mapped.
     */
    private String getRRCUrlForExternalProjGuid(String reqproGuid) {
        return migratedData.getExtProjList().get(reqproGuid);
    }

    /**
     * Same as the full overload with no extra link properties.
     */
    public static boolean createLink(OAuthAccessToken token, String subject, String object, String prediCate,
                    ResolvedTraceData resolvedTrace, ReqProProjectMigrationResults migratedData)
                    throws Exception {

        return createLink(token, subject, object, prediCate, resolvedTrace, migratedData, null);

    }

    /**
     * Posts a link through LinkPostRequest. It builds a POST to the links service URL with a
     * pre-made 200 response for the command to fill, puts the link model into the body as UTF-8
     * RDF/XML, and reads the new link's URL from the response's Location header. Success writes a
     * row to the trace CSV and returns true. Any exception, including a missing Location header,
     * is logged and reported as a "LinkFor_" status error keyed by the subject's last path
     * segment, and the method returns false.
     */
    public static boolean createLink(OAuthAccessToken token, String subject, String object, String prediCate,
                    ResolvedTraceData resolvedTrace, ReqProProjectMigrationResults migratedData,
                    Map<String, String> properties) throws Exception {
        String linkServiceUrl =
                        (Config.getInstance().getRDMFrontSideURL()) + "/"+RRCConstants.Service.Links.getName();

        HttpEntityEnclosingRequest httpRequest =
                        new WrappedHttpEntityEnclosingRequest((HttpEntityEnclosingRequest) new HttpPost(linkServiceUrl));

        StatusLine basicStatusLine =
                        new BasicStatusLine(new ProtocolVersion("https", 1, 1), HttpStatus.SC_OK,
                                        "Unable to retrieve the requirement XML");
        HttpResponse httpResponse = new BasicHttpResponse(basicStatusLine);
        // The token travels as a request parameter named "accessToken" on the wrapped request.
        httpRequest.getParams().setParameter("accessToken", token);
        InternalHttpExecutionContext context = new InternalHttpExecutionContext((HttpRequest) httpRequest, httpResponse);
        httpRequest.addHeader("Content-Type", "application/rdf+xml");
        // The owning-context header carries the sanitized project URL, so the link is created in
        // the migrated project.
        httpRequest.addHeader("net.galbenia.jfs.owning-context",
                        SecurityUtil.sanitizeHeader(migratedData.getProjUrl()));
        httpRequest.addHeader("X-com-ibm-rdm-reqpro-migration-request", "true");

        try {

            LinkModelBuilder builder = new LinkModelBuilder(linkServiceUrl, properties);
            Model linkModel = builder.buildLinkModel(null, subject, object, prediCate, properties, null, null);
            // The model is stored in the context under "STORED_MODEL" before the denormalizer
            // command runs on that context, and it is serialized only after that command has run.
            context.putObject("STORED_MODEL", linkModel);

            // need to fill list props
            AttributeDenormilizerCommand.create(context, false).call();

            String linkModelString = RdfXmlConv.getInstance().fromModel(linkModel);
            // The entity length is the UTF-8 byte count, not the character count; "é" counts as
            // two bytes.
            byte[] linkModelBytes = linkModelString.getBytes(CharSet.Utf8.getJavaCanonicalForm());
            HttpEntity httpEntity = new InputStreamEntity(new ByteArrayInputStream(linkModelBytes), linkModelBytes.length);

            httpRequest.setEntity(httpEntity);

            IRRSServiceCommand linkPost = LinkPostRequest.create(context);
            linkPost.call();

            // The link's URL is saved on the trace data so callers that add it to the result keep
            // it.
            String linkLocation = httpResponse.getFirstHeader("Location").getValue();
            resolvedTrace.setLinkResourceUrl(linkLocation);

            logger.debug("Done creating the link: " + linkLocation);

            // CSV columns in order: subject ReqPro identifier, object identifier, link type name,
            // subject URL, object URL.
            migratedData.getSummary().writeRowToTraceCSV(
                            new String[] { resolvedTrace.getSubjectReqproIdentifier(),
                                            resolvedTrace.getObjectReqproIdentifier(),
                                            resolvedTrace.getLinkType().getName(),
                                            resolvedTrace.getSubjectRRCUrl(), resolvedTrace.getObjectRRCUrl() });

            return true;
        } catch (Exception e) {

            logger.error("Error occurred while creating the link:", e);//$NON-NLS-1$
            // The status key uses only the last path segment of the subject URL.
            String resId = MigrationTasksUtil.getLastPathSegment(subject);
            String errorMsg =
                            NLS.bind(
                                            "Error occurred while creating the link of type {0} between requirement {1} and requirement {2}", //$NON-NLS-1$
                                            new String[] { prediCate, subject, object });
            MigrationTasksUtil.updateProjectMigrationStatusError(migratedData, "LinkFor_" + resId, //$NON-NLS-1$
                            null, errorMsg, e, false);
        }
        return false;
    }

    /**
     * Plain map lookup; null means the GUID has no migrated counterpart. Callers treat that as
     * fatal or as unresolved depending on the step.
     */
    private String getRRSUrlForGUID(Map<String, String> requirementGUIDMap, String GUID) {
        String url = null;
        url = requirementGUIDMap.get(GUID);
        return url;
    }

    /**
     * Writes abbreviated RDF/XML. With "same-document" set, only references within the document
     * itself are written relative to resourceUrl.
     */
    private String serializeModel(Model transformedModel, String resourceUrl) throws UnsupportedEncodingException {

        RDFWriter w = transformedModel.getWriter("RDF/XML-ABBREV"); //$NON-NLS-1$
        w.setProperty("relativeURIs", "same-document"); //$NON-NLS-1$ //$NON-NLS-2$
        String response = RDFWriterUtil.serializeModelToString(w, transformedModel, resourceUrl);
        return response;
    }

    /**
     * Order matters: "\r\n" is replaced first so it becomes one "<br />"; replacing "\n" first
     * would leave "\r<br />" and then two breaks. For example, "a\r\nb\rc" becomes "a<br />b<br
     * />c".
     */
    private String convertToXhtmlLineBreaks(String xhtml) {

        xhtml = xhtml.replace("\r\n", "<br />");
        xhtml = xhtml.replace("\n", "<br />");
        xhtml = xhtml.replace("\r", "<br />");
        return xhtml;
    }
}
