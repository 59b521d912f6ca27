/*
 * Shared string constants for the SCM extended attribute definition page: artifact kind names,
 * filter values, attribute type names, value creation policies, and pieces for writing
 * extendedAttributeDefinition configuration XML. All members are static. Each of the five
 * getRestricted methods returns a new JSMap whose keys equal their values, holding the restricted
 * names for one kind.
 */
package com.ibm.team.scm.web.ui.internal.process.attributedefinition;

import com.ibm.jdojo.lang.DojoObject;
import com.ibm.jdojo.util.JSMap;

public class ScmExtendedAttributeConstants extends DojoObject
{
	/*
	 * Constants used both in here and the page
	 */
	public static String FILE                    = "file";        // Extended Attributes versionable
	public static String STREAM                  = "stream";      // Extended Attributes stream
	public static String BASELINE                = "baseline";    // Extended Attributes baseline
	public static String BASELINESET             = "baselineset"; // Extended Attributes baselineset
	public static String COMPONENT               = "component";   // Extended Attributes component
	
	public static String ARTIFACTTAG  = "|"; 
	
	/**
	 * Filter values reuse the artifact names, so a filter string and its artifact kind compare
	 * equal; FILTER_ALL is the only filter value not taken from an artifact name, and there is no
	 * component filter.
	 */
	public static String FILTER_FILE         = FILE; 
	public static String FILTER_STREAM       = STREAM; 
	public static String FILTER_BASELINE     = BASELINE;
	public static String FILTER_BASELINESET  = BASELINESET;
	public static String FILTER_ALL          = "all"; 
	
	public static String ATTR_TYPE_STRING    = "String";
	public static String ATTR_TYPE_TEXT      = "Text";
	public static String ATTR_TYPE_BOOLEAN   = "Boolean";
	public static String ATTR_TYPE_INTEGER   = "Integer";
	public static String ATTR_TYPE_DECIMAL	  = "Decimal";
	
	/**
	 * Each value equals its own constant name; for example USE_DEFAULT_VALUE is the string
	 * "USE_DEFAULT_VALUE".
	 */
	public static String DO_NOT_CREATE               = "DO_NOT_CREATE";
	public static String COPY_FROM_PREVIOUS_VERSION  = "COPY_FROM_PREVIOUS_VERSION";
	public static String USE_DEFAULT_VALUE           = "USE_DEFAULT_VALUE";
	
	/**
	 * Same piece layout as the workspace configuration page, but the outer id names
	 * extendedAttributeDefinition and the inner tag opens an extendedAttributeDefinition element
	 * that is closed by " />".
	 */
	public static String SPACE        = " ";
	public static String NEWLINE      = "\n";
	public static String CFD_BEGIN_OUTER_TAG = "<configuration-data final=\"false\" id=\"com.ibm.team.scm.service.extendedAttributeDefinition\">";
	public static String CFD_END_OUTER_TAG   = "</configuration-data>";
	public static String CFD_BEGIN_INNER_TAG = "<extendedAttributeDefinition";     
	public static String CFD_END_INNER_TAG   = " />";
	
	/**
	 * Derived names append a suffix to the element name, so EXTENDEDATTRIBUTEDEFINITIONKEY is
	 * "extendedAttributeDefinitionKey" and the Mod variant is "extendedAttributeDefinitionMod".
	 */
	public static String EXTENDEDATTRIBUTEDEFINITION              = "extendedAttributeDefinition";
	public static String EXTENDEDATTRIBUTEDEFINITIONKEY           = EXTENDEDATTRIBUTEDEFINITION + "Key";
	public static String EXTENDEDATTRIBUTEDEFINITIONTYPE          = EXTENDEDATTRIBUTEDEFINITION + "Type";
	public static String EXTENDEDATTRIBUTEDEFINITIONDEFAULT       = EXTENDEDATTRIBUTEDEFINITION + "Default";
	public static String EXTENDEDATTRIBUTEDEFINITIONINHERIT       = EXTENDEDATTRIBUTEDEFINITION + "Inherit";
	public static String EXTENDEDATTRIBUTEDEFINITIONMOD           = EXTENDEDATTRIBUTEDEFINITION + "Mod";
	
	public static String FILE_BEGIN_TAG  = "< " + FILE + ">"; 
	public static String FILE_END_TAG    = "< /" + FILE + ">"; 
	/**
	 * Tags are built from the artifact names; for example BASELINE_BEGIN_TAG is "<baseline>" and
	 * COMPONENT_END_TAG is "</component>".
	 */
	public static String BASELINE_BEGIN_TAG  = "<" + BASELINE + ">"; 
	public static String BASELINE_END_TAG    = "</" + BASELINE + ">";
	public static String BASELINESET_BEGIN_TAG  = "<" + BASELINESET + ">"; 
	public static String BASELINESET_END_TAG    = "</" + BASELINESET + ">";
	public static String STREAM_BEGIN_TAG  = "<" + STREAM + ">"; 
	public static String STREAM_END_TAG    = "</" + STREAM + ">";
	public static String COMPONENT_BEGIN_TAG  = "<" + COMPONENT + ">"; 
	public static String COMPONENT_END_TAG    = "</" + COMPONENT + ">";
	
	/**
	 * Fourteen versionable names, each stored with its key equal to its value so that a lookup by
	 * name finds it; a new map is built on every call, so changing one result does not affect
	 * later calls.
	 */
	public static JSMap<String> getRestrictedVersionableAttributeNames() {
    	JSMap<String> restrictedNames = new JSMap<String>();
    	
    	restrictedNames.put("content-type","content-type");
    	restrictedNames.put("created-by","created-by");
    	restrictedNames.put("creation-date","creation-date");
    	restrictedNames.put("encoding","encoding");
    	restrictedNames.put("is-executable","is-executable");
    	restrictedNames.put("line-delimiter","line-delimiter");
    	restrictedNames.put("modified","modified");
    	restrictedNames.put("modified-by","modified-by");
    	restrictedNames.put("name","name");
    	restrictedNames.put("state-id","state-id");
    	restrictedNames.put("tags","tags");
    	restrictedNames.put("url","url");
    	restrictedNames.put("uuid","uuid");
    	restrictedNames.put("version","version");
    	
    	return restrictedNames;
    }
	
	/**
	 * Ten stream names; unlike the versionable list it has owner, type, comment and description,
	 * but no creation fields.
	 */
	public static JSMap<String> getRestrictedStreamAttributeNames() {
    	JSMap<String> restrictedNames = new JSMap<String>();
    	
    	restrictedNames.put("comment","comment");
    	restrictedNames.put("description","description");
    	restrictedNames.put("modified","modified");
    	restrictedNames.put("modified-by","modified-by");
    	restrictedNames.put("name","name");
    	restrictedNames.put("owner","owner");
    	restrictedNames.put("tags","tags");
    	restrictedNames.put("type","type");
    	restrictedNames.put("url","url");
    	restrictedNames.put("uuid","uuid");
    	
    	return restrictedNames;
    }
	
	/**
	 * Eleven names: the stream set without type, plus created-by and creation-date.
	 */
	public static JSMap<String> getRestrictedSnapshotAttributeNames() {
    	JSMap<String> restrictedNames = new JSMap<String>();
    	
    	restrictedNames.put("comment","comment");
    	restrictedNames.put("created-by","created-by");
    	restrictedNames.put("creation-date","creation-date");
    	restrictedNames.put("description","description");
    	restrictedNames.put("modified","modified");
    	restrictedNames.put("modified-by","modified-by");
    	restrictedNames.put("name","name");
    	restrictedNames.put("owner","owner");
    	restrictedNames.put("tags","tags");
    	restrictedNames.put("url","url");
    	restrictedNames.put("uuid","uuid");
    	
    	return restrictedNames;
    }
	
	/**
	 * Twelve names: the snapshot set plus id.
	 */
	public static JSMap<String> getRestrictedbaselineAttributeNames() {
		JSMap<String> restrictedNames = new JSMap<String>();

		restrictedNames.put("comment", "comment");
		restrictedNames.put("created-by", "created-by");
		restrictedNames.put("creation-date", "creation-date");
		restrictedNames.put("description", "description");
		restrictedNames.put("id", "id");
		restrictedNames.put("modified", "modified");
		restrictedNames.put("modified-by", "modified-by");
		restrictedNames.put("name", "name");
		restrictedNames.put("owner", "owner");
		restrictedNames.put("tags", "tags");
		restrictedNames.put("url", "url");
		restrictedNames.put("uuid", "uuid");

		return restrictedNames;
	}
	
	/**
	 * Thirteen names: the baseline set plus baseline.
	 */
	public static JSMap<String> getRestrictedComponentAttributeNames() {
		JSMap<String> restrictedNames = new JSMap<String>();

		restrictedNames.put("comment", "comment");
		restrictedNames.put("created-by", "created-by");
		restrictedNames.put("creation-date", "creation-date");
		restrictedNames.put("description", "description");
		restrictedNames.put("id", "id");
		restrictedNames.put("modified", "modified");
		restrictedNames.put("modified-by", "modified-by");
		restrictedNames.put("name", "name");
		restrictedNames.put("owner", "owner");
		restrictedNames.put("tags", "tags");
		restrictedNames.put("url", "url");
		restrictedNames.put("uuid", "uuid");
		restrictedNames.put("baseline","baseline");

		return restrictedNames;
	}
}
