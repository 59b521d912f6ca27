/*
 * Builds a preflight promotion report as an indented XML string, using the report data that the
 * parent class collects (reportInfo, skippedFileImpacts, languageDefMap). The constructor only
 * creates an empty DOM document. getReportData is the entry point: it calls generateXML while
 * nothing is cached and keeps the result. generateXML first turns skipped impacts into general
 * info messages. It then appends inputs, general errors, general messages, preconditions,
 * validation errors and promote output, in that order, under one root element, and serializes the
 * tree in memory.
 */
package com.ibm.team.enterprise.internal.promotion.service.report;

import com.ibm.team.enterprise.internal.promotion.service.Util;
import com.ibm.team.enterprise.internal.promotion.service.nls.Messages;
import com.ibm.team.enterprise.promotion.common.IPromotableFile;
import com.ibm.team.enterprise.promotion.common.IPromotableResource;
import com.ibm.team.enterprise.promotion.common.report.IXmlPreflightReportConstants;
import com.ibm.team.enterprise.promotion.common.report.info.BuildMapValidationInfo;
import com.ibm.team.enterprise.promotion.common.report.info.ChangeSetInfo;
import com.ibm.team.enterprise.promotion.common.report.info.ChangeSetValidationInfo;
import com.ibm.team.enterprise.promotion.common.report.info.GapChangeSetInfo;
import com.ibm.team.enterprise.promotion.common.report.info.InputsInfo;
import com.ibm.team.enterprise.promotion.common.report.info.PreconditionInfo;
import com.ibm.team.enterprise.promotion.common.report.info.ValidationInfo;
import com.ibm.team.enterprise.promotion.common.report.info.WorkItemInfo;
import com.ibm.team.enterprise.promotion.common.util.PromotionInfo;
import com.ibm.team.enterprise.systemdefinition.common.ILanguageDefinition;
import com.ibm.team.repository.common.Location;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.service.IRepositoryItemService;
import com.ibm.team.workitem.common.model.IWorkItem;
import com.ibm.teamz.internal.langdef.common.helper.StringHelperUtil;

import java.io.ByteArrayOutputStream;
import java.util.Enumeration;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Result;
import javax.xml.transform.Source;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.eclipse.osgi.util.NLS;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * XML implementation of preflight report data generator. 
 * @see DefaultPromotionPreflightReport
 * @see IXmlPreflightReportConstants
 */
public class XMLPreflightReport extends DefaultPromotionPreflightReport 
                                implements IXmlPreflightReportConstants {

	/** Contains the pretty-printed XML string, or the exception raised while generating it */
	private Object report;

	/** DOM Document containing the data for this report */
	protected Document doc;

	/** Root report element for document */
	protected Element reportElement;
	
	/** Team repository item service */
	protected IRepositoryItemService repositoryItemService;

	/** String containing the repository URL. */
	protected String repositoryUrl;
	
	/**
	 * Constructor
	 * 
	 * @param repositoryItemService The repository item service. Used to obtain descriptions of change sets.
	 * @param repositoryUrl The URL of the Team Repository. Used to form the locations of build maps.
	 * @throws TeamRepositoryException if the DOM document cannot be created
	 */
	public XMLPreflightReport (IRepositoryItemService repositoryItemService,
			                   String repositoryUrl) throws TeamRepositoryException {
		// Both values are only stored here; generateXML uses the item service to describe change
		// sets through Util.getDescription and the URL to build absolute build map locations.
		this.repositoryItemService = repositoryItemService;
		this.repositoryUrl = repositoryUrl;
		
		// The document is created once per report object and filled later by generateXML, so no
		// XML parsing happens at construction.
		DocumentBuilderFactory documentBuilderFactory = DocumentBuilderFactory.newInstance();
		
		DocumentBuilder documentBuilder;
		try {
			documentBuilder = documentBuilderFactory.newDocumentBuilder();			
			doc = documentBuilder.newDocument();
		} catch (ParserConfigurationException e) {
			// The checked parser configuration exception is rethrown as a TeamRepositoryException
			// carrying its localized message, so callers handle a single repository exception
			// type.
			throw new TeamRepositoryException(e.getLocalizedMessage());
		}
		
	}

	/**
	 * Generate the XML data
	 * @return the generated XML
	 * @throws Exception 
	 */
	protected String generateXML() throws Exception {
		// This must run before the general messages section below is written, because it adds its
		// messages to reportInfo; moved later, those messages would be missing from the output.
		generateSkippedImpactMessages();
		// Every element in this method is created in the same namespace with the "pp" prefix, so
		// all report elements share one qualified vocabulary.
		Element reportElement = doc.createElementNS("http://enterprise.example/promotion/preview",
		                                            "pp:report");
		reportElement.setAttribute("preflight", "true"); //$NON-NLS-1$
		doc.appendChild(reportElement);
		
		// Save build definition ID
		Element inputsElement = doc.createElementNS("http://enterprise.example/promotion/preview",
													"pp:inputs");
		reportElement.appendChild(inputsElement);
		
		// The build definition info and its build definition are dereferenced without a null
		// check, so report data must always include them before generation.
		InputsInfo inputsInfo = reportInfo.getInputsInfo();
		Element buildDefinitionElement = doc.createElementNS("http://enterprise.example/promotion/preview",
															 "pp:buildDefinition");
		buildDefinitionElement.setAttribute("id", inputsInfo.getBuildDefinitionInfo().getBuildDefinition().getId());
		buildDefinitionElement.setAttribute("uuid", inputsInfo.getBuildDefinitionInfo().getBuildDefinition().getItemId().getUuidValue());
		inputsElement.appendChild(buildDefinitionElement);
		
		// Save work items IDs
		Element workItemsElement = doc.createElementNS("http://enterprise.example/promotion/preview",
													   "pp:workItems");
		inputsElement.appendChild(workItemsElement);
		for (WorkItemInfo workItemInfo : inputsInfo.getWorkItemInfos()) {
			Element workItemElement = doc.createElementNS("http://enterprise.example/promotion/preview",
														  "pp:workItem");
			// The numeric work item ID becomes decimal text through StringBuilder, e.g. 1234 gives
			// "1234".
			workItemElement.setAttribute("id", new StringBuilder().append(workItemInfo.getWorkItem().getId()).toString());
			workItemElement.setAttribute("summary", workItemInfo.getWorkItem().getHTMLSummary().getPlainText());
			workItemElement.setAttribute("uuid", workItemInfo.getWorkItem().getItemId().getUuidValue());
			workItemsElement.appendChild(workItemElement);
			// Save changesets associated with work item (if any)
			for (ChangeSetInfo changeSetInfo : workItemInfo.getChangeSetInfos()) {
				Element changesetElement = doc.createElementNS("http://enterprise.example/promotion/preview",
															   "pp:changeset");
				changesetElement.setAttribute("description",
												Util.getDescription(changeSetInfo.getChangeSet(), repositoryItemService));
				changesetElement.setAttribute("uuid", changeSetInfo.getChangeSet().getItemId().getUuidValue());
				// Appending the boolean gives the text "true" or "false", taken from
				// isAlreadyDelivered.
				changesetElement.setAttribute("alreadyPromoted", new StringBuilder().append(changeSetInfo.isAlreadyDelivered()).toString());
				workItemElement.appendChild(changesetElement);
			}
		}
		
		// Save options
		Element optionsElement = doc.createElementNS("http://enterprise.example/promotion/preview",
				                                     "pp:options");
		inputsElement.appendChild(optionsElement);
		
		// Each option name is cast to String, and its value is read back by that name, so one
		// option element is written per name in enumeration order.
		Enumeration<?> optionEnumer = inputsInfo.optionNames();
		while (optionEnumer.hasMoreElements()) {
			String name = (String) optionEnumer.nextElement();
			String value = inputsInfo.getOptionValue(name);
			Element optionElement = doc.createElementNS("http://enterprise.example/promotion/preview",
					                                    "pp:option");
			optionElement.setAttribute("name", name);
			optionElement.setAttribute("value", value);
			optionsElement.appendChild(optionElement);
		}
		
		// Save general errors
		Element generalErrorsElement = doc.createElementNS("http://enterprise.example/promotion/preview",
														   "pp:generalErrors");
		// Container elements such as this one are always appended, even when their list is empty,
		// so the report structure stays the same whatever the data.
		reportElement.appendChild(generalErrorsElement);
		for (String generalError : reportInfo.getGeneralErrors()) {
			Element generalErrorElement = doc.createElementNS("http://enterprise.example/promotion/preview",
															  "pp:error");
			generalErrorElement.setAttribute("value", generalError);
			generalErrorsElement.appendChild(generalErrorElement);
		}
		
		// Save general messages
		Element generalInfoMessagesElement = doc.createElementNS("http://enterprise.example/promotion/preview",
				                                                 "pp:generalMessages");
		reportElement.appendChild(generalInfoMessagesElement);
		// This loop also emits the skipped impact messages added by generateSkippedImpactMessages
		// at the start of this method.
		for (String generalInfoMessage : reportInfo.getGeneralInfoMessages()) {
			Element generalInfoMessageElement = doc.createElementNS("http://enterprise.example/promotion/preview",
					                                                "pp:message");
			generalInfoMessageElement.setAttribute("value", generalInfoMessage);
			generalInfoMessagesElement.appendChild(generalInfoMessageElement);
		}
		
		// Save precondition errors
		Element preconditionsElement = doc.createElementNS("http://enterprise.example/promotion/preview",
				                                           "pp:preconditions");
		reportElement.appendChild(preconditionsElement);
		List<PreconditionInfo> preconditionInfos = reportInfo.getPreconditionInfos();
		for (PreconditionInfo preconditionInfo : preconditionInfos) {
			Element preconditionElement = doc.createElementNS("http://enterprise.example/promotion/preview",
					                                          "pp:precondition");
			// The precondition element is attached before its attributes and params are set; DOM
			// nodes are live, so the order does not change the output.
			preconditionsElement.appendChild(preconditionElement);
			preconditionElement.setAttribute("error", preconditionInfo.getErrorMessage());
			// A precondition may name one bad build definition and any number of bad work items,
			// each written as a param element whose type attribute tells them apart.
			if (preconditionInfo.getBadBuildDefinition() != null) {
				Element paramElement = doc.createElementNS("http://enterprise.example/promotion/preview",
						                                   "pp:param");
				paramElement.setAttribute("type", "builddefinition");
				paramElement.setAttribute("id", preconditionInfo.getBadBuildDefinition().getId());
				paramElement.setAttribute("uuid", preconditionInfo.getBadBuildDefinition().getItemId().getUuidValue());
				preconditionElement.appendChild(paramElement);
			}
			if (preconditionInfo.getBadWorkItems() != null) {
				for (IWorkItem badWorkItem : preconditionInfo.getBadWorkItems()) {
					Element paramElement = doc.createElementNS("http://enterprise.example/promotion/preview",
							                                   "pp:param");
					paramElement.setAttribute("type", "workitem");
					paramElement.setAttribute("id", new StringBuilder().append(badWorkItem.getId()).toString());
					paramElement.setAttribute("summary", badWorkItem.getHTMLSummary().getPlainText());
					paramElement.setAttribute("uuid", badWorkItem.getItemId().getUuidValue());
					// The state message is looked up by the work item's UUID and added only when
					// one exists; otherwise the param has no message attribute.
					String stateValidationMessage = getWorkItemStateMessage(badWorkItem.getItemId().getUuidValue());
					if (stateValidationMessage != null) {
						paramElement.setAttribute("message", stateValidationMessage);
					}
					preconditionElement.appendChild(paramElement);
				}
			}
		}
		
		// Save validation errors
		ValidationInfo validationInfo = reportInfo.getValidationInfo();
		Element validationElement = doc.createElementNS("http://enterprise.example/promotion/preview",
				                                        "pp:validation");
		reportElement.appendChild(validationElement);
		// The validation element is always present, but it gets child error elements only when the
		// validation info reports errors.
		if (validationInfo.hasErrors()) {
			// Save change set errors
			for (ChangeSetValidationInfo changeSetValidationInfo : validationInfo.getChangeSetValidationInfos()) {
				Element errorElement = doc.createElementNS("http://enterprise.example/promotion/preview",
						                                   "pp:error");
				errorElement.setAttribute("type", "changeset");
				// Without a change set, the error still gets its type and value, but no target,
				// uuid or workItemId; with one, the work item is read without a check and must be
				// present.
				if (changeSetValidationInfo.getChangeSet() != null) {
					errorElement.setAttribute("target",
							Util.getDescription(changeSetValidationInfo.getChangeSet(), repositoryItemService));
					errorElement.setAttribute("uuid", changeSetValidationInfo.getChangeSet().getItemId().getUuidValue());
					errorElement.setAttribute("workItemId", new StringBuilder().append(changeSetValidationInfo.getWorkItem().getId()).toString());
				}
				errorElement.setAttribute("value", changeSetValidationInfo.getErrorInfo().getErrorMessage());
				validationElement.appendChild(errorElement);
			}
			
			// Save gap change set validation errors
			for (GapChangeSetInfo gapChangeSetInfo : validationInfo.getGapChangeSetInfos()) {
				// Gap entries without a change set are skipped entirely, unlike the change set
				// errors above, which keep a value-only element.
				if (gapChangeSetInfo.getChangeSet() != null) {
					Element errorElement = doc.createElementNS("http://enterprise.example/promotion/preview",
							                                   "pp:error");
					errorElement.setAttribute("type", "gap");
					errorElement.setAttribute("value", 
							Util.getDescription(gapChangeSetInfo.getChangeSet(), repositoryItemService));
					errorElement.setAttribute("uuid", gapChangeSetInfo.getChangeSet().getItemId().getUuidValue());
					// Each work item tied to the gap is nested inside that gap's error element.
					for (IWorkItem wi : gapChangeSetInfo.getWorkItems()) {
						Element gapWorkItemElement = doc.createElementNS("http://enterprise.example/promotion/preview",
								                                         "pp:workItem");
						// String.valueOf gives the same decimal text as the StringBuilder form
						// used for other IDs.
						gapWorkItemElement.setAttribute("id", String.valueOf(wi.getId()));
						gapWorkItemElement.setAttribute("summary", wi.getHTMLSummary().getPlainText());
						gapWorkItemElement.setAttribute("uuid", wi.getItemId().getUuidValue());
						errorElement.appendChild(gapWorkItemElement);
					}
					validationElement.appendChild(errorElement);
				}
			}
			
			// Save build map errors
			for (BuildMapValidationInfo buildMapValidationInfo : validationInfo.getBuildMapValidationInfos()) {
				Element errorElement = doc.createElementNS("http://enterprise.example/promotion/preview",
						                                   "pp:error");
				errorElement.setAttribute("type", "buildmap");
				// The buildable file is read without a null check, while the build map and work
				// item below are optional attributes.
				errorElement.setAttribute("buildableFile", buildMapValidationInfo.getBuildableFile().getName());
				errorElement.setAttribute("value", buildMapValidationInfo.getErrorInfo().getErrorMessage());
				if (buildMapValidationInfo.getBuildMap() != null) {
					// The target is the absolute URI of the build map's repository item location,
					// built against the repository URL passed to the constructor.
					errorElement.setAttribute("target",
										      Location.itemLocation(buildMapValidationInfo.getBuildMap(), repositoryUrl).toAbsoluteUri().toString());
				}
				if (buildMapValidationInfo.getWorkItem() != null) {
					errorElement.setAttribute("workItemId", new StringBuilder().append(buildMapValidationInfo.getWorkItem().getId()).toString());
				}
				validationElement.appendChild(errorElement);
			}
		}
		
		// Save promote output
		PromotionInfo promotionInfo = reportInfo.getPromotionInfo();  
		Element promoteOutput = doc.createElementNS("http://enterprise.example/promotion/preview",
				                                    "pp:promoteOutput");
		reportElement.appendChild(promoteOutput);
		// With no promotion info, promoteOutput stays an empty element; with info but no resources
		// map, it holds an empty datasets element.
		if (promotionInfo != null) {
			Element datasetsElement = doc.createElementNS("http://enterprise.example/promotion/preview",
					                                      "pp:datasets");
			promoteOutput.appendChild(datasetsElement);
			if (promotionInfo.getPromotableResources() != null) {
				// Each key of the resources map is a source PDS name, and it yields one dataset
				// holding sourcePDS, members and targetPDS in that order; datasets follow the
				// map's key iteration order.
				for (String sourcePDS : promotionInfo.getPromotableResources().keySet()) {
					Element datasetElement = doc.createElementNS("http://enterprise.example/promotion/preview",
							                                     "pp:dataset");
					datasetsElement.appendChild(datasetElement);
					Element sourcePDSElement = doc.createElementNS("http://enterprise.example/promotion/preview",
							                                       "pp:sourcePDS");
					sourcePDSElement.setAttribute("name", sourcePDS);
					datasetElement.appendChild(sourcePDSElement);
					Element membersElement = doc.createElementNS("http://enterprise.example/promotion/preview",
							                                     "pp:members");
					datasetElement.appendChild(membersElement);
					IPromotableResource resource = promotionInfo.getPromotableResources().get(sourcePDS);
					// A resource with a null file list still gets an empty members element
					// followed by its targetPDS.
					if (resource.getFiles() != null) {
						for (IPromotableFile file : resource.getFiles()) {
							Element memberElement = doc.createElementNS("http://enterprise.example/promotion/preview",
									                                    "pp:member");
							memberElement.setAttribute("name", file.getName());
							// The timestamp is written as the decimal text of the long value.
							memberElement.setAttribute("timestamp", Long.toString(file.getTimestamp()));
							// The type attribute is written only when it is non-null and not
							// blank, so a value of "  " leaves it out.
							if (file.getType() != null && !file.getType().trim().equals("")) {
								memberElement.setAttribute("type", file.getType());
							}
							membersElement.appendChild(memberElement);
						}
					}
					Element targetPDSElement = doc.createElementNS("http://enterprise.example/promotion/preview",
		                     										   "pp:targetPDS");
					targetPDSElement.setAttribute("name", resource.getTargetResource());
					datasetElement.appendChild(targetPDSElement);
				}
			}
		}
		
		// Serialize DOM object
		ByteArrayOutputStream outputStream = new ByteArrayOutputStream(1024); 
		Result result = new StreamResult(outputStream);
		// The whole document, root included, is the transform source, and an identity transformer
		// copies it to the stream as text.
		Source source = new DOMSource(doc);
		Transformer transformer;
		transformer = TransformerFactory.newInstance().newTransformer();
		transformer.setOutputProperty(OutputKeys.INDENT, "yes"); //$NON-NLS-1$
		// This namespaced output property asks a Xalan-based transformer to indent nested elements
		// by three spaces on top of the INDENT setting.
		transformer.setOutputProperty("{http://xml.apache.org/xalan}indent-amount", "3"); //$NON-NLS-1$ //$NON-NLS-2$
		transformer.transform(source, result);
		
		// The bytes are decoded as UTF-8, which matches the XML output method's default encoding
		// because no encoding property is set.
		return outputStream.toString("UTF-8"); //$NON-NLS-1$
	}

	/**
	 * Generate skipped impact messages and add to report
	 */
	private void generateSkippedImpactMessages() {
		
		// skippedFileImpacts maps a language definition key to the names of files whose impact was
		// skipped; each key with a non-empty set yields one general info message.
		if (!skippedFileImpacts.isEmpty()) {
			// There are some skipped files.  We need to add a message for each language
			for (Map.Entry<String, Set<String>> entry : skippedFileImpacts.entrySet()) {
				if (!entry.getValue().isEmpty()) {
					StringBuilder buf = new StringBuilder(200);
					// The language definition must be present in languageDefMap for every key
					// here, because its name is read without a check.
					ILanguageDefinition langDef = languageDefMap.get(entry.getKey());
					// Make a comma separated list of the file names
					StringBuilder fileBuf = new StringBuilder(100);
					// Names are joined with ", " and no trailing separator, e.g. a set holding A
					// and B gives "A, B", in the set's iteration order.
					for (String fileName : entry.getValue()) {
						if (fileBuf.length() != 0) {
							fileBuf.append(", "); //$NON-NLS-1$
						}
						fileBuf.append(fileName);
					}
					// Put this string into a message
					buf.append(NLS.bind(Messages.XMLPreflightReport_SKIPPED_IMPACTS_LABEL, 
							            langDef.getName(), 
							            fileBuf.toString()));
					reportInfo.addGeneralInfoMessage(buf.toString());
				}
			}
		}
	}

	/**
	 * Returns the generated XML, or the exception raised while generating it.
	 */
	@Override
	public Object getReportData() {
		// The result is computed at most once: later calls return the cached value. A failure is
		// cached as well, so the same exception object is returned without retrying.
		if (report == null) {
			try {
				report = StringHelperUtil.toStringHelper(generateXML());
			
			} catch (Exception e) {
				// The exception is returned as the report data instead of being thrown, so callers
				// must check whether the returned object is a String or an Exception.
				this.report = e;
			} 
		}
		return (report);
	}
	
}
