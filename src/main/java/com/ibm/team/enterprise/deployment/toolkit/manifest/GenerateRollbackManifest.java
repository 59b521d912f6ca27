package com.ibm.team.enterprise.deployment.toolkit.manifest;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.PrintWriter;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.TransformerConfigurationException;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactoryConfigurationError;

import org.w3c.dom.Attr;
import org.w3c.dom.Document;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

/**
 * Utility class that encapsulates a customized DOM parser based on the deltaDeploy 
 * manifest and used to generate an appropriate rollback manifest. The rollback manifest
 * is generated based on the original deltaDeploy manifest passed to this utility.
 * 
 */
public class GenerateRollbackManifest extends AbstractGenerateManifest {
  
  /**
   * Tag and attribute names matched against the deltaDeploy manifest; lookups are case-sensitive.
   */
  private String CREATED_TAG = "created";  //$NON-NLS-1$
  private String DELETED_TAG = "deleted";  //$NON-NLS-1$
  private String UPDATED_TAG = "updated";  //$NON-NLS-1$
  private String CONTAINER_TAG = "container";  //$NON-NLS-1$
  private String RESOURCE_TAG = "resource";  //$NON-NLS-1$
  private String CHANGE_TYPE = "changeType";  //$NON-NLS-1$
  
  private String ADD_TYPE = "ADD";  //$NON-NLS-1$
  private String DELETE_TYPE = "DELETE";  //$NON-NLS-1$
  private String SIZE_TYPE = "size";  //$NON-NLS-1$
  private String LAST_MODIFIED_TIME_TYPE = "lastModifiedTimestamp";  //$NON-NLS-1$
  private String WORKITEM_NUMBER_TYPE = "workItemId";  //$NON-NLS-1$
  private String WORKITEM_UUID_TYPE = "workItemUUID";  //$NON-NLS-1$
  private String ROLLBACK_WORKITEM_NUMBER_TYPE = "rollbackWorkItemId";  //$NON-NLS-1$
  private String ROLLBACK_WORKITEM_UUID_TYPE = "rollbackWorkItemUUID";  //$NON-NLS-1$
 
  private String TRANSIENT = "_tmp";   //$NON-NLS-1$
  private String MISSING_ATTR = "missing";   //$NON-NLS-1$
  
  /**
   * Create the instance of the DOM parser based on the deltaDeploy manifest path 
   * contained.
   * @param deltaDeployManifestPath
   */
  public GenerateRollbackManifest(String deltaDeployManifestPath, String rollbackManifestPath) throws Exception{
   
	super(deltaDeployManifestPath, rollbackManifestPath);
		
    // Whitespace, CDATA coalescing and comment options shape which child nodes appear, which the
    // name checks below rely on.
    DocumentBuilderFactory docBldrFactory = DocumentBuilderFactory.newInstance();
    docBldrFactory.setIgnoringElementContentWhitespace(true);
    docBldrFactory.setCoalescing(true);
    docBldrFactory.setIgnoringComments(true);
    
    try {
      // Do not resolve external entities or load external DTDs.
      docBldrFactory.setFeature("http://xml.org/sax/features/external-general-entities", false); //$NON-NLS-1$
      docBldrFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false); //$NON-NLS-1$
      docBldrFactory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false); //$NON-NLS-1$
      docBldrFactory.setExpandEntityReferences(false);
      
      DocumentBuilder docBldr = docBldrFactory.newDocumentBuilder();
      
      Document document = docBldr.parse(inputManifest);
      
      // begin the tricky bits of processing to generate the rollback document
      
      // step1: handle the created elements, these will have to use a combination of creates
      // and updates.
      NodeList createdNodes = document.getElementsByTagName(CREATED_TAG);
      if (createdNodes.getLength() > 0) {
      
        // Only the first created element is processed; any others are left as they are.
        Node createdNode = createdNodes.item(0);
        
        // First, rename the created tag to use deleted. This is a little inefficient since we will delete this
        // node if no containers are left and this will also get renamed when we handle the deleted nodes in step 2
        // so mark as transient to deal with this properly in later steps.
        document.renameNode(createdNode, null, (DELETED_TAG+TRANSIENT));
        
        // Loop through the container nodes updating the attributes
        int containerCount = 0;
        // Child lists include text nodes, so only elements named container are counted and
        // processed.
        NodeList createdChildNodes = createdNode.getChildNodes();
        for( int i = 0 ; i < createdChildNodes.getLength(); i++){
          Node container = createdChildNodes.item(i);
          if(container.getNodeName().equals(CONTAINER_TAG)){
          	containerCount++;
            //Loop through the attributes of this container that includes action, path, size
            // change type etc.
            for( int j = 0 ; j < container.getAttributes().getLength(); j++ ){
              NamedNodeMap attributes = container.getAttributes();
              Node type = attributes.getNamedItem(CHANGE_TYPE);
              // Switch Created to be Deleted since changeType=ADD
              if(type.getNodeValue().equals(ADD_TYPE)){
                type.setNodeValue(DELETE_TYPE);
                // It is assumed we iterate only once in this case since the changeType should be the 
                // only attribute - unfortunately this is not robust to future changes.
              }
            }
            cleanUpAttributes(container, document);
          }       
        }
        // It is possible (especially with exclude rules) for there to be no containers under
        // Created, we should remove this node from the document in this case.
        if( containerCount == 0){
        	// Once removed, step 4 finds no transient node and nothing is renamed.
        	createdNode.getParentNode().removeChild(createdNode);
        }
      }
      
      //
      // step2: handle the deleted elements, these will be converted all to created
      // elements and updated since this will only have container and resource information
      // and not the content.
      NodeList deletedNodes = document.getElementsByTagName(DELETED_TAG);
      if (deletedNodes.getLength() > 0) {
        // Only the first deleted node is processed.
        Node deletedNode = deletedNodes.item(0);
    
        // Rename the deleted node as a created node.
        document.renameNode(deletedNode, null, CREATED_TAG);
        
        // Loop through the container nodes updating the attributes
        int containerCount = 0;
        // This list is live: removing a container shifts later siblings down, which the index
        // decrement below compensates for.
        NodeList deletedChildNodes = deletedNode.getChildNodes();
        for( int i = 0 ; i < deletedChildNodes.getLength(); i++){
          Node container = deletedChildNodes.item(i);
          if(container.getNodeName().equals(CONTAINER_TAG)){
            //Loop through the attributes of this container that includes action, path, size
            // change type etc.
            for( int j = 0 ; j < container.getAttributes().getLength(); j++ ){
              NamedNodeMap attributes = container.getAttributes();
              Node type = attributes.getNamedItem(CHANGE_TYPE);
              // Transform the delete type to ADD, this will be an Create, with the custom
              // being updates (the content and attributes will be applied.
              type.setNodeValue(ADD_TYPE);
            }
            cleanUpAttributes(container, document);
            
            // Remove resources marked as missing from this container and count
            // the resources that remain.
            int resourceCount = 0;
            
            // Also live, so after removing a missing resource j is decremented to revisit the
            // sibling that moved into its slot.
            NodeList containerKids = container.getChildNodes();
            for (int j = 0; j < containerKids.getLength(); j++) {
            	Node kid = containerKids.item(j);
            	if (kid.getNodeName().equals(RESOURCE_TAG)) {
            		Node missing = kid.getAttributes().getNamedItem(MISSING_ATTR);
            		// Only an attribute value of "true" (any case) counts as missing; an absent
            		// attribute keeps the resource.
            		if(missing != null && Boolean.parseBoolean(missing.getNodeValue())){
            			container.removeChild(kid);
            			j--;
            		}else{
            			resourceCount++;
            		}
            	}
            }
            
            // If we have no resources left, remove the container from the deleted node.
            if( resourceCount == 0){
            	deletedNode.removeChild(container);
            	// Compensates for the live child list shrinking by one.
            	i--;
            }else{
            	// Something to write out.
            	containerCount++;
            }
          }       
        }
        
        // It is possible (especially with exclude rules) for there to be no containers under
        // deleted, we should remove this node from the document in this case as embed at least one
        // container attribute.
        if( containerCount == 0){
        	deletedNode.getParentNode().removeChild(deletedNode);
        }
      } 
      
      //
      // step3: handle the containers not processed within Create and Deleted. Only the
      // resource attributes are cleaned up on these.
      NodeList updatedNodes = document.getElementsByTagName(UPDATED_TAG);
      if (updatedNodes.getLength() > 0) {
      
        // Only the first updated element is processed.
        Node updatedNode = updatedNodes.item(0);
                
        // Loop through the container nodes updating the attributes
        int containerCount = 0;
        NodeList updatedChildNodes = updatedNode.getChildNodes();
        for( int i = 0 ; i < updatedChildNodes.getLength(); i++){
          Node container = updatedChildNodes.item(i);
          if(container.getNodeName().equals(CONTAINER_TAG)){
          	containerCount++;
            //Loop through the attributes of this container that includes action, path, size
            // change type etc.
            cleanUpAttributes(container, document);
          }       
        }
        // It is possible (especially with exclude rules) for there to be no containers under
        // Updated, we should remove this node from the document in this case. This could happen
        // in the case where some of the containers were already deletes and containers pulled out
        // from within created.
        if( containerCount == 0){
        	updatedNode.getParentNode().removeChild(updatedNode);
        }
      }
      
      // step4: give the transient node from step 1 its final deleted name.
      NodeList deletedTmpNodes = document.getElementsByTagName((DELETED_TAG+TRANSIENT));
      // Absent when step 1 found no created element or removed it for having no containers.
      if (deletedTmpNodes.getLength() > 0) {
        // Rename the transient node as a deleted node.
        Node deletedTmpNode = deletedTmpNodes.item(0);
        document.renameNode(deletedTmpNode, null, DELETED_TAG);
      }
      // Written first by the transformer, then re-read and rewritten by convertToDefaultEncoding.
      saveRollbackFile(document);
      
      // Convert encoding 
      convertToDefaultEncoding();
      
      // end work with rollback document objects.
      //
    } catch (ParserConfigurationException e) {
       // Checked parser and transformer failures are rewrapped as a plain Exception keeping the
       // cause; an IOException from parse propagates unwrapped.
       throw new Exception(e.getMessage(), e);
    } catch (SAXException e) {
       throw new Exception(e.getMessage(), e);
    } catch (TransformerConfigurationException e) {
       throw new Exception(e.getMessage(), e);
    } catch (TransformerFactoryConfigurationError e) {
       throw new Exception(e.getMessage(), e);
    } catch (TransformerException e) {	
       throw new Exception(e.getMessage(), e);
    }
  }
  
  /*
   * Rewrites the output manifest using the default character set encoding.
   */
  private void convertToDefaultEncoding()
  {
	 try{
	    // For example, rollback.xml is copied to rollback.xml.tmp in the same directory.
	    File temp = new File(outputManifest.getAbsolutePath() + ".tmp");  //$NON-NLS-1$
	    // Open the input file.
	    BufferedReader br = new BufferedReader(new FileReader( outputManifest ));
	    PrintWriter pw = new PrintWriter(new FileWriter( temp ));
	    String line = null;
	    // Loop through each line, stuffing the contents into the output file.
	    while ((line = br.readLine()) != null){pw.println( line );pw.flush();}
	    // Close and delete the output file.
	    pw.close();
	    br.close();
	    // If the original cannot be deleted, it stays in place and the .tmp copy is left beside
	    // it.
	    if( ! outputManifest.delete()){return;}
	    // Rename the output file.
	    temp.renameTo( outputManifest );
	 }catch(Exception e){System.err.println(e.getMessage());}
  }
  
  /**
   * Size and timestamp are dropped; work item attributes are renamed while keeping their values,
   * e.g. workItemId="123" becomes rollbackWorkItemId="123".
   */
  private void cleanUpAttributesOnResource(NamedNodeMap attributes, Document document){

    Node size = attributes.getNamedItem(SIZE_TYPE);
    if( size != null ){
      // parse and set attribute here, for now just be cheeky and just remove it entirely.
      attributes.removeNamedItem(SIZE_TYPE);
    }
    
    Node lastModifiedTime = attributes.getNamedItem(LAST_MODIFIED_TIME_TYPE);
    if( lastModifiedTime != null ){
      // parse and set attribute here, for now just be cheeky and just remove it entirely.
      attributes.removeNamedItem(LAST_MODIFIED_TIME_TYPE);
    }
    
    Node workItemNumber = attributes.getNamedItem(WORKITEM_NUMBER_TYPE);
    if( workItemNumber != null ){
      // parse and set attribute here, for now just be cheeky and just rename it.
      // create a new to add to the list
      Attr attr = document.createAttribute(ROLLBACK_WORKITEM_NUMBER_TYPE);
      // set the old value
      attr.setValue( workItemNumber.getNodeValue() );
      // remove the old attribute
      attributes.removeNamedItem(WORKITEM_NUMBER_TYPE);
      // add the new attribute.
      attributes.setNamedItem(attr);
    }
    
    Node workItemUUID = attributes.getNamedItem(WORKITEM_UUID_TYPE);
    if( workItemUUID != null ){
      Attr attr = document.createAttribute(ROLLBACK_WORKITEM_UUID_TYPE);
      // set the old value
      attr.setValue( workItemUUID.getNodeValue() );
      // remove the old attribute
      attributes.removeNamedItem(WORKITEM_UUID_TYPE);
      // add the new attribute.
      attributes.setNamedItem(attr);
    }
  }
  
  /**
   * Only direct children named resource are touched; deeper descendants are not visited.
   */
  private void cleanUpAttributes(Node container, Document document){
    //Loop over all resources and update the attributes for delta play.
    NodeList resources = container.getChildNodes();
    for( int i = 0 ; i < resources.getLength(); i++){
      Node resource = resources.item(i);
      if(resource.getNodeName().equals(RESOURCE_TAG)){
        cleanUpAttributesOnResource(resource.getAttributes(), document);
      }
    }
  }
}
