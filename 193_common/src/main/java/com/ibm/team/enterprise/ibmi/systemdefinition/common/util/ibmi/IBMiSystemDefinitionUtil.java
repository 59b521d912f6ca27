package com.ibm.team.enterprise.ibmi.systemdefinition.common.util.ibmi;

import com.ibm.team.enterprise.systemdefinition.common.util.Namespace;
import com.ibm.team.enterprise.systemdefinition.common.util.SystemDefinitionUtil;
import com.ibm.team.enterprise.systemdefinition.common.util.TagWithNS;

/**
 * Holds the qualified tag names for iTranslator elements. Every tag is built on
 * ITRANSLATOR_NAMESPACE, so changing its URI or the itranslator prefix changes every tag here at
 * once. Each string literal is a tag's local name and is marked as not to be translated.
 */
public final class IBMiSystemDefinitionUtil extends SystemDefinitionUtil
{
	/**
	 * The Common iTranslator Namespace
	 */
	public static final Namespace ITRANSLATOR_NAMESPACE = new Namespace("http://www.ibm.com/teamp/itranslator/", "itranslator"); //$NON-NLS-1$ //$NON-NLS-2$
	
	/**
	 * The iTranslator Command IF Object Exists
	 */
    public static final TagWithNS ITRANSLATOR_COMMAND_OBJECT_EXISTS_TAG = new TagWithNS(ITRANSLATOR_NAMESPACE, "commandIfObjectExists");   //$NON-NLS-1$
	
	/**
	 * The iTranslator Command IF Object Doesn't Exist
	 */
    public static final TagWithNS ITRANSLATOR_COMMAND_OBJECT_DOESNT_EXIST_TAG =  new TagWithNS(ITRANSLATOR_NAMESPACE, "commandIfObjectDoesntExist");   //$NON-NLS-1$
	
	/**
	 * The iTranslator Search Path
	 */
    public static final TagWithNS ITRANSLATOR_SEARCH_PATH_TAG =  new TagWithNS(ITRANSLATOR_NAMESPACE, "searchPath");   //$NON-NLS-1$

	/**
	 * The iTranslator Output Type
	 */
    public static final TagWithNS ITRANSLATOR_OUTPUT_TYPE_TAG =  new TagWithNS(ITRANSLATOR_NAMESPACE, "outputType");   //$NON-NLS-1$

	/**
	 * The iTranslator Introspection
	 */
    public static final TagWithNS ITRANSLATOR_INTROSPECTION_TAG =  new TagWithNS(ITRANSLATOR_NAMESPACE, "introspection");   //$NON-NLS-1$
    
	/**
	 * The iTranslator Output Name Kind
	 */
    public static final TagWithNS ITRANSLATOR_OUTPUT_NAME_KIND_TAG =  new TagWithNS(ITRANSLATOR_NAMESPACE, "outputNameKind");   //$NON-NLS-1$
    
	/**
	 * The iTranslator Output Name
	 */
    public static final TagWithNS ITRANSLATOR_OUTPUT_NAME_TAG =  new TagWithNS(ITRANSLATOR_NAMESPACE, "outputName");   //$NON-NLS-1$
    
}
