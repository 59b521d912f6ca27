package com.ibm.rational.hudson.team.internal.service;

import com.ibm.team.build.common.BuildItemFactory;
import com.ibm.team.build.common.TeamBuildException;
import com.ibm.team.build.common.model.IBuildEngine;
import com.ibm.team.build.common.model.IBuildResult;
import com.ibm.team.build.common.model.IBuildResultContribution;
import com.ibm.team.build.common.model.IBuildResultHandle;
import com.ibm.team.build.internal.service.IInternalTeamBuildService;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.util.NLS;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URISyntaxException;

import javax.xml.parsers.ParserConfigurationException;

import org.apache.commons.logging.Log;
import org.eclipse.core.runtime.URIUtil;
import org.w3c.dom.Attr;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

@SuppressWarnings("deprecation")
public class HudsonBuildHelper implements IHudsonServiceConstants {

	/**
	 * Total number of attempts in getBuildNumberFromQueue when IOExceptions occur, counting the
	 * first attempt.
	 */
	private static final Integer MAX_EXCEPTION_RETRY = 3;
	private static HudsonBuildHelper instance = new HudsonBuildHelper();
	
	public static HudsonBuildHelper getInstance() {
		return instance;
	}
	
	/**
	 * Adds a Hudson-specific contribution to the result with the given BuildResultHandle
	 * @param resultHandle the IBuildResultHandle
	 */
	@SuppressWarnings("static-access")
	public void addHudsonContribution(IBuildResultHandle resultHandle, String jobName, String buildNum, String queueXML, IInternalTeamBuildService internalTeamBuildService) throws TeamRepositoryException {
		//First, try to find an existing build result contribution
		IBuildResultContribution[] existingContributions = internalTeamBuildService.getBuildResultContributions(resultHandle, new String[] {"com.ibm.rational.connector.hudson"});
		// The existing contributions were read before this add, so the delete below removes only
		// older ones, never the one just added, and the result is never left without a Hudson
		// contribution between the two calls.
		IBuildResultContribution contribution = BuildItemFactory.createBuildResultContribution();
		contribution.setExtendedContributionTypeId("com.ibm.rational.connector.hudson"); //$NON-NLS-1$
		contribution.setExtendedContributionProperty("jobName", jobName); //$NON-NLS-1$
		contribution.setExtendedContributionProperty("buildNumber", buildNum); //$NON-NLS-1$
		contribution.setExtendedContributionProperty("queueXML", queueXML); //$NON-NLS-1$
		internalTeamBuildService.addBuildResultContributionsWithoutProcess(resultHandle, new IBuildResultContribution[]{contribution}, null);
		//Remove the previous contribution that was in the way
		if (existingContributions.length > 0)
			internalTeamBuildService.deleteBuildResultContributionsWithoutProcess(resultHandle, existingContributions);
		
	}
	
	/**
	 * Adds a link to the Hudson build to the given result.
	 */
	@SuppressWarnings("static-access")
	public void addLinkToResult(IBuildEngine buildEngine, IBuildResult resultEditable, String jobName, String buildNumber, IInternalTeamBuildService internalTeamBuildService) throws TeamRepositoryException, URISyntaxException {
		IBuildResultContribution contribution = BuildItemFactory.createBuildResultContribution();
		contribution.setExtendedContributionTypeId(
				IBuildResultContribution.LINK_EXTENDED_CONTRIBUTION_ID);
		String jobLabel = resultEditable.getLabel();
		contribution.setLabel(jobLabel);
		// URIUtil.fromString encodes characters that are illegal in a URI. For example, host +
		// "/job/My Job/12/" becomes host + "/job/My%20Job/12/".
		String unencodedURI = HudsonConnection.getHostString(buildEngine) + "/job/" + jobName + "/" +buildNumber+"/";
		URI uri = URIUtil.fromString(unencodedURI);
		contribution.setExtendedContributionProperty(
				IBuildResultContribution.PROPERTY_NAME_URL,
				uri.toString());
		internalTeamBuildService.addBuildResultContributionsWithoutProcess(resultEditable, new IBuildResultContribution[] {contribution}, IBuildResult.PROPERTIES_COMPLETE);
	}
	
	public boolean parameterizeJob(IBuildEngine buildEngine, String jobName, Log log) throws TeamRepositoryException {
		HttpURLConnection conn = null;
		try {
			// Returns false when the parameter is already there and nothing was changed. The
			// method returns true only after a successful POST.
			if (isJobParameterized(buildEngine, jobName)) {
				return false;
			}
			if (log.isDebugEnabled()) log.debug(NLS.bind(Messages.getServerString("HudsonBuildHelper_BUILD_RESULT_PARAMETER_NOT_DEFINED"), jobName)); //$NON-NLS-1$
			HudsonConnection hudsonConnection = getHudsonConnection(buildEngine);
			
			conn = hudsonConnection.getHTTPConnection("/job/" + jobName + "/config.xml"); //$NON-NLS-1$ //$NON-NLS-2$
			
			// A 403 on reading config.xml means the credentials cannot change the job, so this
			// fails before any parsing.
			if (conn.getResponseCode() == 403) {
				throw new TeamBuildException(NLS.bind(Messages.getClientString("HudsonBuildHelper_INSUFFICIENT_PERMISSION_TO_ADD_PARAMETER"), "buildResultUUID", new Object[] { jobName })); //$NON-NLS-1$ //$NON-NLS-2$
			}
			Document document = hudsonConnection.readXML(conn);
			
			if (document == null) {
				throw new TeamBuildException(NLS.bind(Messages.getClientString("HudsonBuildHelper_CONFIGURATION_NOT_FOUND"), jobName)); //$NON-NLS-1$
			}
			// The connection that read config.xml is not disconnected by the finally block once
			// reading succeeds. The finally block then only disconnects the POST connection, or
			// the read connection when a failure happens before this point.
			conn = null; //To avoid disconnecting later, we need to call another method now
			
			NodeList paramDefinitionNodeList = document.getElementsByTagName("parameterDefinitions"); //$NON-NLS-1$
			
			Node parameterDefinitionsNode =  null;
			
			// Hudson and Jenkins keep job properties in different config.xml layouts. The wrapper
			// is built only when no parameterDefinitions element exists anywhere in the document.
			if (paramDefinitionNodeList.getLength() == 0) {
				// A parameterDefinitions node does not exist
				BuildEngineType buildEngineType = hudsonConnection.determineBuildEngineType();
				if (buildEngineType.equals(BuildEngineType.HUDSON)) {
					parameterDefinitionsNode =  addHudsonParameterConfigXml(document, jobName, log);
				} else {
					parameterDefinitionsNode =  addJenkinsParameterConfigXml(document, jobName, log);
				}
			} else {
				// getElementsByTagName searches the whole document in document order, so the first
				// parameterDefinitions element found is reused.
				parameterDefinitionsNode = paramDefinitionNodeList.item(0);
			}
				
			// Appends a string parameter named buildResultUUID with an empty default value.
			// isJobParameterized looks for exactly this name and type, so the two must stay in
			// step.
			Element rtcEnabledParam = document.createElement("hudson.model.StringParameterDefinition"); //$NON-NLS-1$
			parameterDefinitionsNode.appendChild(rtcEnabledParam);
			Element name = document.createElement("name"); //$NON-NLS-1$
			name.appendChild(document.createTextNode("buildResultUUID")); //$NON-NLS-1$
			rtcEnabledParam.appendChild(name);
			Element description = document.createElement("description"); //$NON-NLS-1$
			description.appendChild(document.createTextNode(Messages.getServerString("HudsonBuildHelper_BUILD_RESULT_PARAMETER_DESCRIPTION")));//$NON-NLS-1$
			rtcEnabledParam.appendChild(description);
			Element defaultValue = document.createElement("defaultValue"); //$NON-NLS-1$
			rtcEnabledParam.appendChild(defaultValue);

			// Posts the whole modified document back as the job configuration. Any response other
			// than 200 is treated as a failure.
			conn = hudsonConnection.getHTTPConnection("/job/" + jobName + "/config.xml", null, "POST", document); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
			
			if (conn.getResponseCode() != 200) {
				throw new IOException(NLS.bind(Messages.getClientString("HudsonService_ERROR_POSTING_XML_DOC"), conn.getResponseCode(), conn.getResponseMessage())); //$NON-NLS-1$
			}
			log.info(NLS.bind(Messages.getServerString("HudsonBuildHelper_ADDED_PARAMETER_TO_HUDSON_JOB"), jobName, "buildResultUUID")); //$NON-NLS-1$ //$NON-NLS-2$
			
			//Double-check that this worked
			if (log.isDebugEnabled()) {
				//First make sure it really was added
				try {
					if (!isJobParameterized(buildEngine, jobName)) {
						log.error(NLS.bind(Messages.getServerString("HudsonBuildHelper_PARAMETER_UNEXPECTEDLY_NOT_FOUND"), "buildResultUUID", jobName)); //$NON-NLS-1$ //$NON-NLS-2$
					}
				} catch (Exception e) {
					log.error(NLS.bind(Messages.getServerString("HudsonBuildHelper_PARAMETER_ADD_CHECK_FAILED"), "buildResultUUID", jobName), e); //$NON-NLS-1$ //$NON-NLS-2$
				}
			}
		} catch (Exception e) {
			// IOExceptions, including the config.xml structure errors from the
			// add*ParameterConfigXml helpers, are wrapped in a TeamBuildException. Every failure
			// reaches the caller as a TeamRepositoryException.
			if (e instanceof IOException)
				e = new TeamBuildException(e);
			throw new TeamRepositoryException(Messages.getClientString("HudsonService_ERROR_PARAMETERIZING_HUDSON_JOB"), e); //$NON-NLS-1$
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
		return true;
	}

	public String findRTCBuild(IBuildResult result, Document doc) {
		NodeList buildNodes = doc.getElementsByTagName("build"); //$NON-NLS-1$
		for (int i = 0; i < buildNodes.getLength(); i++) {
			Node buildNode = buildNodes.item(i);
			String buildNumber = null;
			boolean foundIt = false;//Did we find the right one?
			for (Node buildChild = buildNode.getFirstChild(); buildChild != null; buildChild = buildChild.getNextSibling()) {
				if ("number".equals(buildChild.getNodeName())) { //$NON-NLS-1$
					buildNumber = buildChild.getTextContent();
				}
				if ("action".equals(buildChild.getNodeName())) { //$NON-NLS-1$
					for (Node actionChild = buildChild.getFirstChild(); actionChild != null; actionChild = actionChild.getNextSibling()) {
						if ("parameter".equals(actionChild.getNodeName())) {//We will look for a parameter node //$NON-NLS-1$
							Node paramNode = actionChild;
							String paramName = null;
							String paramValue = null;
							for (Node paramChild = paramNode.getFirstChild(); paramChild != null; paramChild = paramChild.getNextSibling()) {
								if ("name".equals(paramChild.getNodeName())) { //$NON-NLS-1$
									paramName = paramChild.getTextContent();
								} else if ("value".equals(paramChild.getNodeName())) { //$NON-NLS-1$
									paramValue = paramChild.getTextContent();
								}
							}
							// A build matches only when its buildResultUUID parameter value equals
							// this result's item UUID. Builds without that parameter are skipped.
							if ("buildResultUUID".equals(paramName) && result.getItemId().getUuidValue().equals(paramValue)) { //$NON-NLS-1$
								foundIt = true;
							}
						}
					}
				}
			}
			// The build number and the match flag are gathered over all direct children, so
			// "number" may come before or after the matching "action". Only the first matching
			// build is returned.
			if (foundIt && buildNumber != null) {
				return buildNumber;
			}
		}
		return null;
	}
	
	/**
	 * Adds the Jenkins specific Node for the parameterDefinition
	 * 
	 * @param document - The Hudson Job document from the config.xml
	 * @param jobName - The name of the Hudson Job
	 * @param log - The log to write to
	 * @return - The parameterDefinitions node
	 * @throws IOException - This will be thrown if there is a problem understanding the jobs config.xml
	 */
	private static Node addJenkinsParameterConfigXml(Document document, String jobName, Log log) throws IOException {
		NodeList propertiesNodeList = document.getElementsByTagName("properties"); //$NON-NLS-1$
		if (propertiesNodeList.getLength() > 0) {
			Node propertiesNode = propertiesNodeList.item(0);
			// Search for the property
			Node parametersDefinitionPropertyNode = getNodeElementByTagName(propertiesNode.getChildNodes(), "hudson.model.ParametersDefinitionProperty"); //$NON-NLS-1$
			
			// Reuses an existing ParametersDefinitionProperty under the first properties element,
			// and creates one only when it is absent.
			if (parametersDefinitionPropertyNode == null) {
				// The Node does not exist so we need to create it
				Element parametersDefinitionProperty = document.createElement("hudson.model.ParametersDefinitionProperty"); //$NON-NLS-1$
				parametersDefinitionPropertyNode = propertiesNode.appendChild(parametersDefinitionProperty);
			}

			// A new parameterDefinitions element is always appended. The caller only reaches this
			// when the document has none.
			Element parameterDefinitions = document.createElement("parameterDefinitions"); //$NON-NLS-1$
			Node parameterDefinitionsNode = parametersDefinitionPropertyNode.appendChild(parameterDefinitions);
			return parameterDefinitionsNode;
		} else {
			// A Jenkins config.xml without any properties element cannot be extended here.
			throw new IOException(NLS.bind(Messages.getClientString("HudsonBuildHelper_UNEXPECTED_JENKINS_CONFIG_XML"), jobName, "properties")); //$NON-NLS-1$ //$NON-NLS-2$
		}
	}

	
	/**
	 *
	 * Adds the Hudson specific Node for the parameterDefinition
	 * 
	 * @param document - The Hudson Job document from the config.xml
	 * @param jobName - The name of the Hudson Job
	 * @param log - The log to write to
	 * @return - The parameterDefinitions node
	 * @throws IOException - This will be thrown if there is a problem understanding the jobs config.xml
	 */
	private static Node addHudsonParameterConfigXml(Document document, String jobName, Log log) throws IOException {
		
		//Get the project properties
		NodeList projectPropertiesNodeList = document.getElementsByTagName("project-properties"); //$NON-NLS-1$
		if (projectPropertiesNodeList.getLength() == 0) {
			log.error(NLS.bind(Messages.getServerString("HudsonBuildHelper_MISSING_HUDSON_CONFIG_XML_NODE"), jobName, "project-properties")); //$NON-NLS-1$ //$NON-NLS-2$
			throw new IOException(NLS.bind(Messages.getClientString("HudsonBuildHelper_MISSING_HUDSON_CONFIG_XML_NODE"), jobName, "project-properties")); //$NON-NLS-1$ //$NON-NLS-2$
		}
		Node projectProperties = projectPropertiesNodeList.item(0);
		
		// Check if the parametersDefinitionProperties entry exists
		NodeList entryNodeList = projectProperties.getChildNodes();
		Node parametersDefinitionsPropertiesNode = getNodeElementByTextValue(entryNodeList, "parametersDefinitionProperties"); //$NON-NLS-1$
		
		Node originalValueNode;
		if (parametersDefinitionsPropertiesNode == null) {
			// Add the nodes to the Hudson project-properties config XML
			// <entry> 
			//   <string>parametersDefinitionProperties</string> 
			//   <copy-write-list-property> 
			//     <originalValue class="hudson.util.CopyOnWriteList"> 
			//       <hudson.model.ParametersDefinitionProperty> 
			//         <parameterDefinitions> 
			Node entryNode = projectProperties.appendChild(document.createElement("entry")); //$NON-NLS-1$
			Node stringNode = entryNode.appendChild(document.createElement("string")); //$NON-NLS-1$
			stringNode.appendChild(document.createTextNode("parametersDefinitionProperties")); //$NON-NLS-1$
			Node copyWriteListPropertyNode = entryNode.appendChild(document.createElement("copy-write-list-property")); //$NON-NLS-1$
			originalValueNode = copyWriteListPropertyNode.appendChild(document.createElement("originalValue")); //$NON-NLS-1$
			// The class attribute marks originalValue as a CopyOnWriteList. When the entry already
			// exists, the other branch finds originalValue by this same attribute value.
			Attr classAttr = document.createAttribute("class"); //$NON-NLS-1$
			classAttr.setValue("hudson.util.CopyOnWriteList"); //$NON-NLS-1$
			originalValueNode.getAttributes().setNamedItem(classAttr);
			// The new entry is written with propertyOverridden set to false.
			Node propertyOverridden = copyWriteListPropertyNode.appendChild(document.createElement("propertyOverridden")); //$NON-NLS-1$
			propertyOverridden.appendChild(document.createTextNode("false")); //$NON-NLS-1$
		} else {
			//Find the entry node which should be the parent node of the previously found parametersDefinitionsPropertiesNode
			Node entryNode = parametersDefinitionsPropertiesNode.getParentNode();
			NodeList entryChildrenNodeList = entryNode.getChildNodes();
			Node copyWriteListPropertyNode = getNodeElementByTagName(entryChildrenNodeList, "copy-write-list-property"); //$NON-NLS-1$
			if (copyWriteListPropertyNode == null) {
				log.error(NLS.bind(Messages.getServerString("HudsonBuildHelper_MISSING_HUDSON_CONFIG_XML_NODE2"), jobName, "copy-write-list-property")); //$NON-NLS-1$ //$NON-NLS-2$
				throw new IOException(NLS.bind(Messages.getClientString("HudsonBuildHelper_MISSING_HUDSON_CONFIG_XML_NODE2"), jobName, "copy-write-list-property")); //$NON-NLS-1$ //$NON-NLS-2$
			}
			originalValueNode = getNodeElementByAttribute(copyWriteListPropertyNode.getChildNodes(), "class", "hudson.util.CopyOnWriteList"); //$NON-NLS-1$ //$NON-NLS-2$
			if (originalValueNode == null) {
				log.error(NLS.bind(Messages.getServerString("HudsonBuildHelper_MISSING_ATTRIBUTE_ON_HUDSON_CONFIG_XML_NODE"), jobName, "class", "hudson.util.CopyOnWriteList")); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
				throw new IOException(NLS.bind(Messages.getClientString("HudsonBuildHelper_MISSING_ATTRIBUTE_ON_HUDSON_CONFIG_XML_NODE"), jobName, "class", "hudson.util.CopyOnWriteList")); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
			}
		}
		
		// Existing nodes at each level are reused, and only the missing ones are created.
		// Definitions already present in the job are kept.
		Node hudsonModelParametersDefinitionPropertyNode = getNodeElementByTagName(originalValueNode.getChildNodes(), "hudson.model.ParametersDefinitionProperty"); //$NON-NLS-1$
		
		if (hudsonModelParametersDefinitionPropertyNode == null) {
			hudsonModelParametersDefinitionPropertyNode = originalValueNode.appendChild(document.createElement("hudson.model.ParametersDefinitionProperty")); //$NON-NLS-1$
		}
		
		Node parameterDefinitionsNode = getNodeElementByTagName(hudsonModelParametersDefinitionPropertyNode.getChildNodes(), "parameterDefinitions"); //$NON-NLS-1$
		if (parameterDefinitionsNode == null) {
			parameterDefinitionsNode = hudsonModelParametersDefinitionPropertyNode.appendChild(document.createElement("parameterDefinitions")); //$NON-NLS-1$
		}
		return parameterDefinitionsNode;
	}

	/*
	 * Helper method for getting Nodes
	 */
	private static Node getNodeElementByAttribute(NodeList originalValueNodeList, String propertyName, String propertyValue) {
		Node node = null;
		// Returns the first node whose class attribute equals propertyValue, or null when none
		// does.
		for (int i = 0; i < originalValueNodeList.getLength(); i++) {
			Node iterNode = originalValueNodeList.item(i);
			if (iterNode.getAttributes().getNamedItem("class").getNodeValue().equals(propertyValue)) { //$NON-NLS-1$
				node = iterNode;
				break;
			}
		}
		return node;
	}
	
	/*
	 * Helper method for getting Nodes
	 */
	private static Node getNodeElementByTextValue(NodeList originalValueNodeList, String textValue) {
		Node node = null;
		// Compares each node's whole text content, which includes the text of all its descendants.
		// Returns the first match, or null when none matches.
		for (int i = 0; i < originalValueNodeList.getLength(); i++) {
			Node iterNode = originalValueNodeList.item(i);
			if (textValue.equals(iterNode.getTextContent())) {
				node = iterNode;
				break;
			}
		}
		return node;
	}
	
	/*
	 * Helper method for getting Nodes
	 */
	private static Node getNodeElementByTagName(NodeList originalValueNodeList, String tagValue) {
		Node node = null;
		// Returns the first node in the list whose name matches exactly, or null when none does.
		// Only the nodes in the list are compared, not their descendants.
		for (int i = 0; i < originalValueNodeList.getLength(); i++) {
			Node iterNode = originalValueNodeList.item(i);
			if (tagValue.equals(iterNode.getNodeName())) {
				node = iterNode;
				break;
			}
		}
		return node;
	}
		
	protected boolean isJobParameterized(IBuildEngine buildEngine, String jobName) throws ParserConfigurationException, SAXException, IOException, URISyntaxException, TeamRepositoryException {
		HudsonConnection connection = getHudsonConnection(buildEngine);
		// The tree query limits the response to the names and types of the job's parameter
		// definitions.
		Document document = connection.getXMLNodes("/job/" + jobName + "/" + "api/xml" + "?tree=property[parameterDefinitions[name,type]]"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$

		return isJobParameterized(document, jobName);
	}

	private static boolean isJobParameterized(Document document, String jobName) throws TeamBuildException {
		// A missing document is an error here, not a "not parameterized" answer, so the caller
		// never tries to add the parameter blindly.
		if (document == null)
			throw new TeamBuildException(NLS.bind(Messages.getClientString("HudsonBuildHelper_CONFIGURATION_READ_FAILED"), jobName)); //$NON-NLS-1$

		// A definition counts only when its own name and type children match together. A
		// buildResultUUID of another type, or a string parameter with another name, does not
		// count.
		NodeList parameterNodes = document.getElementsByTagName("parameterDefinition"); //$NON-NLS-1$
		for (int i = 0; i < parameterNodes.getLength(); i++) {
			NodeList parametersNameNodes = parameterNodes.item(i).getChildNodes();
			boolean rtcParm = false;
			boolean stringParm = false;
			for (int j = 0; j < parametersNameNodes.getLength(); j++) {
				Node paramChildNode = parametersNameNodes.item(j);

				if (paramChildNode.getNodeName().equals("name") //$NON-NLS-1$
						&& paramChildNode.getTextContent().equals("buildResultUUID")) { //$NON-NLS-1$
					rtcParm = true;
				}
				if (paramChildNode.getNodeName().equals("type") //$NON-NLS-1$
						&& paramChildNode.getTextContent().equals("StringParameterDefinition")) { //$NON-NLS-1$
					stringParm = true;
				}
			}
			if (rtcParm && stringParm) {
				return true;
			}
		}
		
		return false;
	}
	
	public String getBuildNumberFromQueue(IBuildEngine buildEngine, String jobName, String queueXml, IBuildResult buildResult, Log log) {
		// Returns null when queueXml is null. When the queue item has started, the result is the
		// build number. While it is still waiting, the result is "queued". If no build can be
		// found or a non-retried error occurs, the result is null.
		if (queueXml == null) //We probably don't have enough info to do anything
			return null;
		Integer count = 0;
	    // try this up to three times
		do{
			try {
				HudsonConnection conn = getHudsonConnection(buildEngine);
				
				//Get the status of the queued item
				Document queueDoc = conn.getXMLNodes(queueXml, false);
				// When the queue item cannot be read, the job's builds are searched for the one
				// carrying this result's UUID instead.
				if (queueDoc == null) {
					//We will go back and try to find the Hudson buildResultParameter to identify the build
					String jobRelPath = "/job/" + jobName + "/" + "api/xml" + "?tree=builds[number,actions[name,value]]"; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
					Document jobDoc = conn.getXMLNodes(jobRelPath, true);
					return findRTCBuild(buildResult, jobDoc);
				}
				NodeList executableNodeList = queueDoc.getElementsByTagName("executable"); //$NON-NLS-1$
				// Only the first executable element is used. Until one appears, the item is
				// reported as still queued.
				if (executableNodeList.getLength() > 0) {
					Node numberNode = getNodeElementByTagName(executableNodeList.item(0).getChildNodes(), "number"); //$NON-NLS-1$
					return numberNode.getTextContent();
				} else {
					return "queued"; //$NON-NLS-1$
				}
			} catch (IOException e) {
				// Counts failed attempts. With a limit of 3, failures one and two loop back for
				// another try, and the third failure logs and returns null. Other exception types
				// are not retried.
				++count;
				if(count<MAX_EXCEPTION_RETRY)
					continue;
				log.error("IOException encountered in getBuildNumberFromQueue: "+e.getMessage());  //$NON-NLS-1$
			} catch (ParserConfigurationException e) {
				log.error("Exception encountered in getBuildNumberFromQueue: "+e.getMessage());  //$NON-NLS-1$
			} catch (SAXException e) {
				log.error("Exception encountered in getBuildNumberFromQueue: "+e.getMessage());  //$NON-NLS-1$
			} catch (URISyntaxException e) {
				log.error("Exception encountered in getBuildNumberFromQueue: "+e.getMessage());  //$NON-NLS-1$
			}
			return null;
	    } while (true);
	}
	
	/**
	 * A new connection is created for every call. Subclasses can override this to supply their own
	 * connection.
	 */
	protected HudsonConnection getHudsonConnection(IBuildEngine buildEngine) {
		return new HudsonConnection(buildEngine);
	}
	
}
