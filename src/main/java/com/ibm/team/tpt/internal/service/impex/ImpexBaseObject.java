/*
 * Wraps one ImpexObject chosen from an XML tag name and forwards every call to it. setProperties
 * builds the object from an XML node, copying each child's name and text into its property map and
 * recording an "ID" child as the "xml" ID. Until a tag is recognised, the getters return null and
 * the setters do nothing.
 */
package com.ibm.team.tpt.internal.service.impex;

import java.util.HashMap;
import java.util.Map;

import org.w3c.dom.Node;

public class ImpexBaseObject {

	/**
	 * Stays null until setProperties or setType sees a recognised tag.
	 */
	private ImpexObject containedObject = null;
	
	/*
	 * Constructor for Base Object
	 */
	public ImpexBaseObject(){
		/*
		 * Nothing to do
		 */
	}
	
	public HashMap<java.lang.String, Object> getNamedValuePair(){
		if(containedObject != null)
			return containedObject.getNamedValuePair();
		else 
			return null;		
	}
	
	public void setProperties(Node xmlNode){
		/*
		 * Create object corresponding to xmlNode
		 */
		String nodeName = xmlNode.getNodeName();
		// Both the workitem and updateworkitem tags create an ImpexWorkItem and differ only in the
		// type string; an unrecognised tag leaves containedObject as it was.
		if(nodeName.compareTo(ImpexConstants.TAG_PROJECT)==0){
			containedObject = new ImpexProjectArea();
			containedObject.setType("ProjectArea");
		} else if(nodeName.compareTo(ImpexConstants.TAG_PLAN)==0){
			containedObject = new ImpexReleasePlan();
			containedObject.setType("ReleasePlan");
		}else if(nodeName.compareTo(ImpexConstants.TAG_WORKITEM)==0){
			containedObject = new ImpexWorkItem();
			containedObject.setType("WorkItem");
		}else if(nodeName.compareTo(ImpexConstants.TAG_UPDATE_WORKITEM)==0){
			containedObject = new ImpexWorkItem();
			containedObject.setType("UpdateWorkItem");
		}else if(nodeName.compareTo(ImpexConstants.TAG_PROJECT_ASSIGNMENT)==0){
			containedObject = new ImpexCalendar();
			containedObject.setType("Calendar");
		}
		
		/*
		 * Set all children as properties
		 */
	    if(containedObject != null && xmlNode != null
	    		&& xmlNode.getChildNodes()!= null){
	    	// Every child node is copied, text nodes included under the DOM name "#text"; a
	    	// repeated child name overwrites the earlier value in the map.
	    	for (int cnt = 0; cnt < xmlNode.getChildNodes().getLength(); cnt++) {
				String key = xmlNode.getChildNodes().item(cnt).getNodeName();
				Object value = xmlNode.getChildNodes().item(cnt).getTextContent();	
				containedObject.properties.put(key, value);
				
				// Also records the "ID" child as the "xml" ID, which ImpexWorkItem later maps to a
				// work item id.
				if(key.equals("ID")){
					containedObject.setID("xml", (String)value);
				}
				
	    	}	    	
	    	// The subclass hook runs after the property map has been filled.
	    	containedObject.setProperties(xmlNode);
	    }
	}
	
	public void setProperty(String key, String value){
		if(containedObject != null){
			// The value goes into the shared map first and then to the subclass hook.
			containedObject.properties.put(key, value);
			containedObject.setProperty(key, value);
		}
	}
	
	/**
	 * Recognises only the plan, workitem and project-assignment tags; for project or
	 * updateworkitem tags it leaves containedObject unchanged.
	 */
	public void setType(String nodeName){
		/*
		 * Create object corresponding to node name
		 */
		if(nodeName.compareTo(ImpexConstants.TAG_PLAN)==0){
			containedObject = new ImpexReleasePlan();
			containedObject.setType("ReleasePlan");
		}else if(nodeName.compareTo(ImpexConstants.TAG_WORKITEM)==0){
			containedObject = new ImpexWorkItem();
			containedObject.setType("WorkItem");
		}else if(nodeName.compareTo(ImpexConstants.TAG_PROJECT_ASSIGNMENT)==0){
			containedObject = new ImpexCalendar();
			containedObject.setType("Calendar");
		}		
	}
	
	public String getType(){
		if(containedObject != null)
			return containedObject.getType();
		else 
			return null;
	}
	
	public void setID(String type, String value){
		if(containedObject != null)
			containedObject.setID(type,value);
	}
	
	public String getID(String type){
		if(containedObject != null)
			return containedObject.getID(type);
		else 
			return null;
	}
	
	public void resolveIDs(Map<String, String> teamWorkItemMap) {
		if(containedObject != null)
			containedObject.resolveIDs(teamWorkItemMap); 

	}

}
