/*
 * Static helpers that work from an Ant Task or Project. They check for properties by exact name or
 * prefix, derive a task's 'antlib:<uri>:' namespace prefix, resolve the project base directory,
 * and register build cache data types under namespaced names.
 */
package com.ibm.team.build.extensions.toolkit.ant;

import com.ibm.team.build.extensions.client.IBuildCacheElementItem;
import com.ibm.team.build.extensions.common.IBuildCacheType;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

import org.apache.tools.ant.Project;
import org.apache.tools.ant.Task;

public class AntTools {
	
    private AntTools() {
    	
    }
    
    
    /**
     * Checks the exact name first, then scans all property names for one starting with the prefix.
     * The scan stops at the first match.
     */
    public static boolean findPropertyPrefix(final Task task, final String prefix) {
    	 
   	 boolean result = false;
    	
   	 final Project ant = task.getProject();
   	 
   	 if (ant.getProperty(prefix) != null) {
   		 result = true;
   	 }
   	 else {
   		 for (Object key : ant.getProperties().keySet()) {  
   			 final String key2 = (String) key;

   			 if (key2.startsWith(prefix)) {
   				 result = true;
   				 break;
   			 }
   		 }
   	 }

   	 return result;
    }
	
    public static String getAntlibPrefix(final Task task) {
   	 
   	 String namespace = "";
   	 
   	 // For a type such as 'antlib:my.lib:task', split gives ['antlib', 'my.lib', 'task'], so the
   	 // result is 'antlib:my.lib:'. Any other type yields an empty string.
   	 if (task.getTaskType().startsWith("antlib:")) {
   	 	final String[] array = task.getTaskType().split(":");
   		namespace = "antlib:"+array[1]+":";   			
   	 }
   	 
   	 return namespace;
   }
    
    
    public static String getBasedir(final Task task) {
   	 
   	 return task.getProject().getBaseDir().getAbsolutePath();
    }
    
    
    /**
     * For each key, registers the item's data type class under namespace+key and under
     * namespace+lowercased key, skipping names already defined. Returns a map from each original
     * key to a new empty list. With namespace 'antlib:a:' and key 'Foo', both 'antlib:a:Foo' and
     * 'antlib:a:foo' are defined.
     */
    public static Map<String,List<IBuildCacheType>> getBuildCacheTypeMap(
   		 final Task task,
   		 final String namespace,
   		 final Map<String, IBuildCacheElementItem> map) {
   	
   	 final Map<String,List<IBuildCacheType>> result = new HashMap<>();
   	 
   	 for (String key : map.keySet()) {
   	 	
   		 final IBuildCacheElementItem item = map.get(key);

  		 
   		 final String key1 = namespace+key;
   		 final String key2 = namespace+key.toLowerCase();
   		
   		 if (!task.getProject().getDataTypeDefinitions().containsKey(key1)) {
   		 	task.getProject().addDataTypeDefinition(key1,item.getDataTypeClass());
   		 }
   		 if (!task.getProject().getDataTypeDefinitions().containsKey(key2)) {
   		 	task.getProject().addDataTypeDefinition(key2,item.getDataTypeClass());
   		 }
   		 
   		 final List<IBuildCacheType> list = new ArrayList<>(); 
   		 result.put(key, list);
   	 }
   	 
   	 return result;
 	}
 	
 	
 	/**
 	 * Reverse lookup: finds the first task definition whose class equals classObject and returns
 	 * its antlib prefix. Returns an empty string when that name is not an antlib name or nothing
 	 * matches. Hashtable key order is unspecified, so when one class has several names the one
 	 * chosen is not fixed.
 	 */
 	public static String getTaskNameSpace(final Project project, final Object classObject) {

  	 String result = "";
  	 
  	 final Hashtable<String,Class<?>> antTasks = project.getTaskDefinitions();
 	          
  	 for (String key : antTasks.keySet()) {
  	 	
  	 	 if (antTasks.get(key).equals(classObject)) {
  	 		 
  	 		 if (key.startsWith("antlib:")) {
  	 			String[] array = key.split(":");
  	 			result = "antlib:"+array[1]+":";   			
  	 		 }
  	 		 
  	 		 break;
  	 	 }	     		
  	 }
  	 
  	 return result;
 	}
 	
 	
	/**
	 * Unlike getAntlibPrefix, this never returns an empty string: a plain type 'echo' gives
	 * 'echo:', and 'ns:task' gives 'ns:'.
	 */
	public static String getTaskTypePrefix(final Task task) {
		 
		 String result = null;
		 
		 if (task.getTaskType().startsWith("antlib:")) {
		 	final String[] array = task.getTaskType().split(":");
			result = "antlib:"+array[1]+":";   			
		 }
		 else {
		 	final String[] array = task.getTaskType().split(":");
			result = array[0]+":";   			
		 }
		 
		 return result;
	}
    
    
    

}
