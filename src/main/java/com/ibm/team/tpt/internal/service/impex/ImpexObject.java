/*
 * Holds the imported properties of one item in a public map, plus two IDs and a type string. Its
 * hooks for XML nodes, single properties and ID resolution do nothing here, and subclasses
 * override them.
 */
package com.ibm.team.tpt.internal.service.impex;

import java.util.HashMap;
import java.util.Map;

import org.w3c.dom.Node;

public class ImpexObject {
	private String mspID = null;
	private String workItemID = null;
	/**
	 * getNamedValuePair returns this same map, so changes made through it show up here.
	 */
	public HashMap<String, Object> properties = null;
	public String ImpexObjectType = null;
	
	/*
	 * Constructor for Impex Object
	 */
	public ImpexObject(){
		properties = new HashMap<String, Object>();
	}
	
	public void resolveIDs(Map<String, String> teamWorkItemMap) {
		
	}

	/**
	 * Only the exact type "xml" sets mspID; any other string, including a misspelled one, sets
	 * workItemID.
	 */
	public void setID(String type, String value){
		if(type.equals("xml")){
			mspID = value;
		} else{
			workItemID = value;
		}
	}
	
	public String getID(String type){
		if(type.equals("xml")){
			return mspID;
		} else{
			return workItemID;
		}
	}
	
	public HashMap<java.lang.String, Object> getNamedValuePair(){
		
		return properties;		
	}
	
	public void setProperties(Node xmlNode){
		
	}
	
	public void setProperty(String key, String value){
		
	}
	
	public String getType(){
		return ImpexObjectType;
	}
	
	public void setType(String type){
		ImpexObjectType = type;
	}
	
}
