package com.ibm.team.workitem.web.ui2.internal.presentation.model;

import com.ibm.jdojo.lang.DojoObject;
import com.ibm.jdojo.util.JSArrays;
import com.ibm.jdojo.util.JSMap;

/**
* 
* DTOArray utility class.
* This class provides utilities to find DTO entries inside the presentation model DTO array object.
*
 */
public class DTOArray extends DojoObject {

	/** 
	 * Subject DTO array object presents an array of DTO objects, which contains specific attribute of DTO object.
	 * @return found DTO entry object (or null if it was not found)
	 * @param subjectDTOArray
	 * @param keyName
	 * @param keyValue
	 */
	public static Object findDTO (Object[] subjectDTOArray, String keyName, String keyValue){
		// Returns the first entry whose keyName value matches keyValue, and later matches are
		// ignored. Every element is cast to a JSMap, so each one must be a map, and the array
		// itself must not be null.
		for (int i = 0; i < subjectDTOArray.length; i++) {
			JSMap<Object> item = (JSMap<Object>) subjectDTOArray[i];
			if (item.get(keyName) == keyValue) {
				return item;
			}
		}
		return null;
	}

	/** 
	 * Subject DTO array object presents an array of DTO objects, which contains specific attribute of DTO object.
	 * @return found DTO entry objects (an empty array if none was found)
	 * @param subjectDTOArray 
	 * @param keyName 
	 * @param keyValue 
	 */
	public static Object[] findDTOs (Object[] subjectDTOArray, String keyName, String keyValue){
		// The result starts empty and only grows by push, so no match gives an empty array, never
		// null.
		Object[] result = new Object[] {};
		for ( int i= 0; i< subjectDTOArray.length; i++) {
			 JSMap<Object> item = (JSMap<Object>)subjectDTOArray[i];
		     if(item.get(keyName) == keyValue) {
		    	 JSArrays.push(result,item);
		     }
		}
		return result;
	}

	/** 
	 * Subject DTO array object presents an array of DTO objects, which contains specific attribute of DTO object.
	 * @return found DTO entry object (or null if it was not found)
	 * @param subjectDTOArray 
	 * @param id
	 * @param endpointId 
	 */
	public static Object findDTOWithIdAndEndpoint (Object[] subjectDTOArray, String id, String endpointId) {
		// Narrows by ID first and then by endpoint ID. If several entries share both values, the
		// first in array order wins.
		Object[] dtos =  findDTOs(subjectDTOArray,PresentationPropertyNames.ID, id);
		return findDTO(dtos,PresentationPropertyNames.ENDPOINT_ID, endpointId);
	}

	/** 
	 * Subject DTO array object presents an array of key and value objects.  
	 * @return found value object (or null if it was not found)
	 * @param subjectDTOArray
	 * @param keyName 
	 */
	public static Object findProperty(Object[] subjectDTOArray, String keyName){
		// Entries are key/value maps. This returns the "value" of the first entry whose "key"
		// matches keyName.
		for (int i = 0; i < subjectDTOArray.length; i++) {
			JSMap<Object> item = (JSMap<Object>) subjectDTOArray[i];
			if (item.get("key") == keyName) {
				return  item.get("value");
			}
		}
		return null;
	}
}
