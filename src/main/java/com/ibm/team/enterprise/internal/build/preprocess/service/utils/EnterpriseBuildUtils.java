package com.ibm.team.enterprise.internal.build.preprocess.service.utils;

import com.ibm.team.build.common.model.IBuildProperty;
import com.ibm.team.build.common.model.IBuildRequest;
import com.ibm.team.enterprise.internal.build.preprocess.service.nls.Messages;
import com.ibm.team.enterprise.systemdefinition.common.ILanguageDefinition;
import com.ibm.team.enterprise.systemdefinition.common.ISystemDefinition;
import com.ibm.team.enterprise.systemdefinition.service.IServerSideSystemDefinitionService;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.scm.common.IChangeSet;
import com.ibm.team.scm.common.IVersionable;

import java.text.DateFormat;

public class EnterpriseBuildUtils {

	 /**
	  * Return the Language Definition assigned to the versionable, or the default one for its name,
	  * if it matches the given platform; null otherwise.
	  * @throws IllegalArgumentException
	  * @throws TeamRepositoryException
	  */
	 public static ILanguageDefinition getLanguageDefinition(IVersionable v, ISystemDefinition.Platform platform, IServerSideSystemDefinitionService sysdefsService) throws IllegalArgumentException, TeamRepositoryException {
		  String struuid = (String)v.getUserProperties().get("team.enterprise.language.definition");
		  ILanguageDefinition ld = null;
		  if(struuid == null || struuid.trim().equals(""))
		  	ld = sysdefsService.getDefaultLanguageDefinition(v.getName());
 		  else
			ld = sysdefsService.getLanguageDefinition(UUID.valueOf(struuid));

		  // Null also when no definition is found or its platform does not match.
		  return ((ld == null) || !verifySystemDefinitionPlatform(ld,platform))? null: ld;
	 }

	/**
	* Verify that the system definition platform matches the build requested platform.
	* @throws TeamRepositoryException
	*/
	public static boolean verifySystemDefinitionPlatform(ISystemDefinition sysDef, ISystemDefinition.Platform platform) throws TeamRepositoryException {
		boolean rc = false;
		if (sysDef == null)
			return rc;
		String platformstr = sysDef.getPlatform();
		if (platformstr.equals(ISystemDefinition.Platform.zos.name())
				&& platform.equals(ISystemDefinition.Platform.zos))
			rc = true;
		else if (platformstr.equals(ISystemDefinition.Platform.ibmi.name())
				&& platform.equals(ISystemDefinition.Platform.ibmi))
			rc = true;
		return rc;
	}
	
	/**
	 * A null or empty comment is replaced by a placeholder message. The date uses the JVM default
	 * locale and time zone, giving "comment-date".
	 */
	public static String  getChangeSetDetail(IChangeSet changeSet) {
        String cmt = changeSet.getComment();
        if(cmt == null || cmt.length() == 0)
                cmt = Messages.BuildableFilesGenerator_NO_COMMENT; 
        return cmt + '-'+ DateFormat.getDateTimeInstance().format(changeSet.getLastChangeDate());
	}
	
	/**
	 * Gets the String attribute of a given build property of a buildRequest
	 * 
	 * @param buildRequest - {@link IBuildRequest }
	 * @param propertyName - The name of the property 
	 * @param defaultPropertyValue - the property default value
	 * @return - String: returns the {@link IBuildRequest#getBuildDefinitionInstance()}.getBuildProperty(propertyName).getValue(),
	 *                    or defaultPropertyValue if buildRequest or propertyName are null or 
	 *                    the build property does not exist for a given build request/request definition instance    
	 */
    public static String getBuildPropertyValue(IBuildRequest buildRequest, String propertyName, String defaultPropertyValue) {
		if(buildRequest == null || propertyName ==null){
			// be defensive and return default value
		    return defaultPropertyValue;
		}
    	IBuildProperty buildProperty = buildRequest.getBuildDefinitionInstance()
		    .getProperty(propertyName);
    	if (buildProperty != null) { 
    	    return buildProperty.getValue();
    	} else {
		    return defaultPropertyValue;
    	}
    }

	/**
	 * Gets the boolean value of a given build property of a buildRequest
	 * 
	 * @param buildRequest - {@link IBuildRequest }
	 * @param propertyName - The name of the property 
	 * @param defaultPropertyValue - the property default value
	 * @return - boolean: returns the parsed {@link IBuildRequest#getBuildDefinitionInstance()}.getBuildProperty(propertyName).getValue(),
	 *                    or defaultPropertyValue if buildRequest or propertyName are null or 
	 *                    the build property does not exist for a given build request/request definition instance    
	 */
    public static boolean getBuildPropertyBooleanValue(IBuildRequest buildRequest, String propertyName, boolean defaultPropertyValue) {
		if(buildRequest == null || propertyName ==null){
			// be defensive and return default value
		    return defaultPropertyValue;
		}
    	IBuildProperty buildProperty = buildRequest.getBuildDefinitionInstance()
		    .getProperty(propertyName);
    	if (buildProperty != null) { 
    	    // Any value other than "true", ignoring case, yields false, not the default.
    	    return Boolean.parseBoolean(buildProperty.getValue());
    	} else {
		    return defaultPropertyValue;
    	}
    }
}
