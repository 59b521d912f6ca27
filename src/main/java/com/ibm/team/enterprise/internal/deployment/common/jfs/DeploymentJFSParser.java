/*
 * Converts a deployment record between an object graph and RDF/XML, in both directions.
 * toJFSResource parses the text into a DOM, takes the first rdf:Description and hands it to
 * parseDeployment. That method builds the deployment, then adds one load info per deployment:load
 * element and one deploy info, with its containers, per deployment:deploy element. toRDFXML walks
 * the same structure in reverse: deployment properties, then loads, then deploys, and the finished
 * DOM is returned as a string. Element names written and read match pair for pair, and the package
 * definition UUID is stored only on the deployment and handed to every load and deploy info during
 * parsing.
 */
package com.ibm.team.enterprise.internal.deployment.common.jfs;

import com.ibm.team.enterprise.automation.common.helper.DataTypeConverter;
import com.ibm.team.enterprise.automation.common.jfs.AbstractJFSParser;
import com.ibm.team.enterprise.automation.common.jfs.IJFSParser;
import com.ibm.team.enterprise.automation.common.jfs.IJFSResource;
import com.ibm.team.enterprise.deployment.common.jfs.DeploymentJFSConstants;
import com.ibm.team.enterprise.deployment.common.jfs.IDeployInfo;
import com.ibm.team.enterprise.deployment.common.jfs.IDeployment;
import com.ibm.team.enterprise.deployment.common.jfs.ILoadInfo;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;

import java.io.ByteArrayInputStream;
import java.io.FileInputStream;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class DeploymentJFSParser extends AbstractJFSParser implements IJFSParser, DeploymentJFSConstants {

	public IJFSResource toJFSResource(String rdfXml) throws TeamRepositoryException {

		try {
			// Encoding the string to UTF-8 bytes lets it go through the stream-based newDocument.
			Document doc = newDocument(new ByteArrayInputStream(rdfXml.getBytes("UTF-8")));
			NodeList rdfDescriptionElements = doc.getElementsByTagName("rdf:Description"); //$NON-NLS-1$
			// A document without a description element yields null rather than an exception.
			if (rdfDescriptionElements.getLength() <= 0) {
				return null;
			}

			// Note: we should only get one description
			Element rdfDescriptionElement = (Element)rdfDescriptionElements.item(0);
			return parseDeployment(rdfDescriptionElement);

		}
		catch (Exception e) {
			// Any failure while parsing or building the deployment reaches the caller as a
			// TeamRepositoryException wrapping the cause.
			throw new TeamRepositoryException(e);
		}

	}

	/**
	 * Reads a deployment from a fixed file, converts it back to RDF/XML and prints it, exercising
	 * both directions of the parser; errors are only printed.
	 */
	public static void main(String[] args) {

		String file = "/Users/developer/workspace/deploy.xml"; //$NON-NLS-1$

		try {
			FileInputStream fis = new FileInputStream(file);
			IJFSParser parser = new DeploymentJFSParser();
			IDeployment deployment = (IDeployment) parser.toJFSResource(fis);
			String xml = parser.toRDFXML(deployment);
			System.out.println (xml);
			fis.close();
		} catch (Exception e) {
			e.printStackTrace();
		} 

	}

	@Override
	public String toRDFXML(IJFSResource jfsResource) throws TeamRepositoryException {

		try{
			// The cast assumes the resource is a deployment; any other type raises
			// ClassCastException, which is wrapped below.
			IDeployment deployment = (IDeployment) jfsResource;
			Document doc = newDocument();

			// Creating the document DOM structure
			Element rdfElement= doc.createElement("rdf:RDF");
			doc.appendChild(rdfElement);
			// Elements are created by plain prefixed names rather than namespace-aware calls, so
			// these declared prefixes must match every prefixed tag name used below.
			rdfElement.setAttribute("xmlns:rdf", "http://www.w3.org/1999/02/22-rdf-syntax-ns#");
			rdfElement.setAttribute("xmlns:deployment", "http://www.ibm.com/team/enterprise/deployment/");
			rdfElement.setAttribute("xmlns:deploy", "http://www.ibm.com/team/enterprise/deployment/deploy/");
			rdfElement.setAttribute("xmlns:load", "http://www.ibm.com/team/enterprise/deployment/load/");
			rdfElement.setAttribute("xmlns:manifest", "http://www.ibm.com/team/enterprise/deployment/manifest/");
			Element rdfDescriptionElement = doc.createElement("rdf:Description");
			rdfDescriptionElement.setAttribute("rdf:about", deployment.getSlug());
			rdfElement.appendChild(rdfDescriptionElement);

			// The package definition, deployment definition and build agent UUIDs are required
			// here: a null one fails on getUuidValue and the call ends in a
			// TeamRepositoryException.
			createPropertyNode(doc, rdfDescriptionElement, "deployment:packageDefinitionUUID", deployment.getPackageDefinitionUUID().getUuidValue());
			createPropertyNode(doc, rdfDescriptionElement, "deployment:deploymentDefinitionUUID", deployment.getDeploymentDefinitionUUID().getUuidValue());
			createPropertyNode(doc, rdfDescriptionElement, "deployment:buildAgentUUID", deployment.getBuildAgentUUID().getUuidValue());
			createPropertyNode(doc, rdfDescriptionElement, "deployment:rollbackLocation", deployment.getRollbackLocation() ); 

			UUID rollbackDeployInfoUUID = deployment.getRollbackDeployInfoUUID();
			// An absent rollback result is written as the empty string; parseDeployment treats the
			// empty string as no rollback, so the value survives a round trip.
			String rollbackDeployInfo = ""; //$NON-NLS-1$
			if (rollbackDeployInfoUUID != null){
				rollbackDeployInfo = rollbackDeployInfoUUID.getUuidValue();
			}
			createPropertyNode(doc, rdfDescriptionElement, "deployment:rollbackDeployResultUUID", rollbackDeployInfo ); 

			// Create Loads 
			for ( ILoadInfo l : deployment.getLoadInfo()){			
				// Loads are appended before deploys, each as its own child of the description, in
				// the order the deployment returns them.
				createLoadInfoElement (doc, rdfDescriptionElement, l);
			}
			
			// Create deploys
			for ( IDeployInfo deploy : deployment.getDeployInfos()){			
				createDeployInfoElement (doc, rdfDescriptionElement,  deploy);
			}

			return transform(doc);
		}
		catch(Exception e){
			throw new TeamRepositoryException(e);
		}
	}

	private IDeployment parseDeployment(Element rdfDescriptionElement) {

		String packageDefinitionUUID  = getElementValue(rdfDescriptionElement, "deployment:packageDefinitionUUID") ; //$NON-NLS-1$
		String deploymentDefinitionUUID  = getElementValue (rdfDescriptionElement, "deployment:deploymentDefinitionUUID" ); //$NON-NLS-1$
		String buildAgentUUID  = getElementValue (rdfDescriptionElement, "deployment:buildAgentUUID");    //$NON-NLS-1$
		String rollbackLocation = getElementValue (rdfDescriptionElement, "deployment:rollbackLocation" ); //$NON-NLS-1$
		String rollbackDeployResultUUID = getElementValue (rdfDescriptionElement, "deployment:rollbackDeployResultUUID")  ; //$NON-NLS-1$
		
		// Constructor order is package definition, deployment definition, build agent, matching
		// the first three values read above.
		IDeployment deployment = new Deployment ( UUID.valueOf(packageDefinitionUUID),
												  UUID.valueOf(deploymentDefinitionUUID), 
												  UUID.valueOf(buildAgentUUID));
		deployment.setRollbackLocation(rollbackLocation);
		// Both a missing element and an empty value leave the rollback UUID unset; only a
		// non-empty value is converted.
		if (rollbackDeployResultUUID != null && !rollbackDeployResultUUID.equals("")){ //$NON-NLS-1$
			deployment.setRollbackDeployInfoUUID(UUID.valueOf(rollbackDeployResultUUID) );
		}

		// getElementsByTagName matches descendants at any depth, not only direct children. The
		// package definition UUID is passed down because load and deploy elements do not carry it
		// themselves.
		parseLoadInfos (rdfDescriptionElement.getElementsByTagName("deployment:load"), deployment, UUID.valueOf(packageDefinitionUUID)); //$NON-NLS-1$
		parseDeployInfos (rdfDescriptionElement.getElementsByTagName("deployment:deploy"), deployment, UUID.valueOf(packageDefinitionUUID)); //$NON-NLS-1$

		return deployment;
	}

	private void parseLoadInfos (  NodeList loadElements, IDeployment deployment, UUID packageDefinitionUUID) {

		for (int i = 0 ; i < loadElements.getLength(); i ++ ){
			Element loadElement = (Element) loadElements.item(i);
			deployment.addLoadInfo(parseLoadInfo (loadElement, packageDefinitionUUID));
		}
	}

	private ILoadInfo parseLoadInfo (Element loadElement, UUID packageDefinitionUUID){
		String packageResultUUID = getElementValue (loadElement, "load:packageResultUUID" ); //$NON-NLS-1$
		// The deploymentResultUUID element holds what the object calls its build result UUID;
		// createLoadInfoElement writes getBuildResultUUID under this same name.
		String buildResultUUID = getElementValue (loadElement, "load:deploymentResultUUID" ); //$NON-NLS-1$
		String summaryWorkItemId = getElementValue (loadElement, "load:summaryWorkItemId" ); //$NON-NLS-1$
		String summaryWorkItemUUID = getElementValue (loadElement, "load:summaryWorkItemUUID" ); //$NON-NLS-1$
		String packageLocation = getElementValue (loadElement, "load:packageLocation" ); //$NON-NLS-1$

		// Argument order is build result, package result, package definition, which differs from
		// the order the values were read.
		ILoadInfo loadInfo = new LoadInfo (UUID.valueOf(buildResultUUID), UUID.valueOf(packageResultUUID), packageDefinitionUUID) ;
		// Work item id and UUID are written only when the id is positive, so on input these
		// elements may be missing and the converters receive whatever getElementValue returns for
		// them.
		loadInfo.setSummaryWorkItemId(DataTypeConverter.toWorkItemId(summaryWorkItemId));
		loadInfo.setSummaryWorkItemUUID(DataTypeConverter.toUUID(summaryWorkItemUUID));
		loadInfo.setPackageLocation(packageLocation);
		return loadInfo;
	}
	
	private void parseDeployInfos ( NodeList deployElements,  IDeployment deployment, UUID packageDefinitionUUID) {

		for (int i = 0 ; i < deployElements.getLength(); i ++ ){
			Element deployElement = (Element) deployElements.item(i);
			deployment.addDeployInfo(parseDeployInfo(deployElement, packageDefinitionUUID));
		}
	}

	private IDeployInfo parseDeployInfo (Element deployElement, UUID packageDefinitionUUID) {

		String packageResultUUID = getElementValue (deployElement, "deploy:packageResultUUID" ); //$NON-NLS-1$
		String buildResultUUID = getElementValue (deployElement, "deploy:deploymentResultUUID" ); //$NON-NLS-1$
		String summaryWorkItemId = getElementValue (deployElement, "deploy:summaryWorkItemId" ); //$NON-NLS-1$
		String summaryWorkItemUUID = getElementValue (deployElement, "deploy:summaryWorkItemUUID" ); //$NON-NLS-1$

		IDeployInfo deployInfo = new DeployInfo (UUID.valueOf(buildResultUUID), UUID.valueOf(packageResultUUID),
												 packageDefinitionUUID) ;
		deployInfo.setSummaryWorkItemId(DataTypeConverter.toWorkItemId(summaryWorkItemId));
		deployInfo.setSummaryWorkItemUUID(DataTypeConverter.toUUID(summaryWorkItemUUID));
		// Containers are attached after the work item fields, so the deploy info is complete
		// before it is added to the deployment.
		parseContainers(deployElement, deployInfo);

		return deployInfo;
	}

	private void parseContainers( Element deployElement, IDeployInfo deployInfo ){
		// Containers are found at any depth under the deploy element, which includes inside the
		// deploy:manifest wrapper that createDeployInfoElement writes.
		NodeList containerNodes = deployElement.getElementsByTagName("manifest:container"); //$NON-NLS-1$
		for (int i = 0 ; i < containerNodes.getLength(); i ++ ){
			Element containerElement = (Element) containerNodes.item(i);
			deployInfo.addContainer(parseContainer(containerElement));
		}
	}


	private Element createLoadInfoElement (Document doc, Element parentElement,
						ILoadInfo loadInfo) {
		Element loadInfoElement =  createRDFResourceElement(doc, parentElement,  "deployment:load");
		createPropertyNode(doc, loadInfoElement, "load:packageResultUUID", loadInfo.getPackageResultUUID().getUuidValue());
		createPropertyNode(doc, loadInfoElement, "load:deploymentResultUUID", loadInfo.getBuildResultUUID().getUuidValue());
		int summaryWorkItemId = loadInfo.getSummaryWorkItemId();
		// A zero or negative id means no summary work item, and both id and UUID are skipped; a
		// positive id requires a non-null UUID. For example, id 0 writes neither element, while id
		// 42 writes "42" and the UUID.
		if ( summaryWorkItemId > 0) {
			createPropertyNode(doc, loadInfoElement, "load:summaryWorkItemId",  summaryWorkItemId + ""); //$NON-NLS-1$
			createPropertyNode(doc, loadInfoElement, "load:summaryWorkItemUUID",  loadInfo.getSummaryWorkItemUUID().getUuidValue());
		}
		// Package location is written only for loads; deploy infos carry a manifest of containers
		// instead.
		createPropertyNode(doc, loadInfoElement, "load:packageLocation", loadInfo.getPackageLocation());
		return loadInfoElement;

	}
	private Element createDeployInfoElement (Document doc, Element parentElement,
			IDeployInfo deployInfo){
		Element deployInfoElement =  createRDFResourceElement(doc, parentElement,  "deployment:deploy");
		createPropertyNode(doc, deployInfoElement, "deploy:packageResultUUID", deployInfo.getPackageResultUUID().getUuidValue());
		createPropertyNode(doc, deployInfoElement, "deploy:deploymentResultUUID", deployInfo.getBuildResultUUID().getUuidValue());
		int summaryWorkItemId = deployInfo.getSummaryWorkItemId();
		if ( summaryWorkItemId > 0) {
			createPropertyNode(doc, deployInfoElement, "deploy:summaryWorkItemId",  summaryWorkItemId + ""); //$NON-NLS-1$
			createPropertyNode(doc, deployInfoElement, "deploy:summaryWorkItemUUID",  deployInfo.getSummaryWorkItemUUID().getUuidValue());
		}

		// The containers are nested inside a deploy:manifest element rather than placed directly
		// under the deploy element.
		Element manifestElement = createXMLLiteralElement(doc, deployInfoElement,  "deploy:manifest");
		createContainerElements(doc, deployInfo.getContainers(), manifestElement);
		return deployInfoElement;
	}

}
