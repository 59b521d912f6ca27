/*
 * Holds the fixed set of compare tools and exposes it as an array, a list, a map keyed by name, or
 * a single lookup by name. Every view shares the same tool instances, except getCustomTool, which
 * builds a new one on each call.
 */
package com.ibm.team.filesystem.rcp.core.internal.externalcompare;

import com.ibm.team.filesystem.rcp.core.internal.Messages;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Map;
import java.util.TreeMap;

public class ExternalCompareToolManager {

	/**
	 * Shared by every method; getExternalCompareToolsArray returns this array itself, so writing
	 * into the returned array changes what all later calls see.
	 */
	private static IExternalCompareTool[] externalTools = {new CompareToolCustom(),
														   new CompareToolBeyondCompare(),
							 							   new CompareToolDiffMerge(),
							 							   new CompareToolP4Merge(),
							 							   new CompareToolWinMerge()};
	
	public static IExternalCompareTool getCustomTool(){
		return new CompareToolCustom();
	}
	
	public static ArrayList<IExternalCompareTool> getExternalCompareToolsArrayList(){
		// A new list holding the same element references; adding or removing entries leaves the
		// shared array unchanged.
		return new ArrayList<IExternalCompareTool>(Arrays.asList(externalTools));
	}

	public static IExternalCompareTool[] getExternalCompareToolsArray(){
		return externalTools;
	}

	public static Map<String, IExternalCompareTool> getExternalCompareToolsMap(){
		// TreeMap orders entries by name; if two tools report the same name, the later one in the
		// array replaces the earlier.
		Map<String, IExternalCompareTool> externalToolsMap = new TreeMap<String, IExternalCompareTool>();
		for (int i = 0; i < externalTools.length; i++){
			externalToolsMap.put(externalTools[i].getName(), externalTools[i]);
		}
		return externalToolsMap;
	}
	
	public static IExternalCompareTool getToolByName(String toolName){
		for (int i = 0; i < externalTools.length; i++){
			// Returns the first exact, case-sensitive match, or null when none matches; a null
			// toolName throws NullPointerException.
			if (toolName.equals(externalTools[i].getName())){
				return externalTools[i];
			}
		}
		return null;
	}
	
	public static String getCustomToolName(){
		return Messages.ExternalCompareToolManager_CONTENT_ASSIST_LABELS_8;
	}
}
