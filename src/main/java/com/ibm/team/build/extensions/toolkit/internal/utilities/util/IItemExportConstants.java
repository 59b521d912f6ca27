/*
 * Collects the element names, attribute names and fixed values used to write an Ant build file
 * that defines items. That file has a project with a default target, a target running the
 * component and stream creation tasks, and comment text for its sections. Task element names get
 * the xt prefix through SdcUtil.addNs, and that prefix is the one the xmlns:xt declaration binds
 * on the project element. The interface holds only constants and one static helper, so
 * XML-building code can refer to these names instead of repeating the literals.
 */
package com.ibm.team.build.extensions.toolkit.internal.utilities.util;

public interface IItemExportConstants {
    // ===========================================================
    // Convention constants
    // ===========================================================

    String ANT_NS = "xt"; //$NON-NLS-1$

    // ===========================================================
    // Ant constants - use only for other tool generated xml
    // i.e. no constants when manually coding xml
    // ===========================================================
    String ANT_PROJECT = "project"; //$NON-NLS-1$
    String ANT_DESCRIPTION = "description"; //$NON-NLS-1$
    String ANT_DESCRIPTION_TEXT = "Item Definitions"; //$NON-NLS-1$
    /**
     * This is the namespace URI that DOM reserves for xmlns-prefixed attributes, so it is the one
     * the xmlns:xt declaration is set under.
     */
    String ANT_PROJECT_XMLNS = "http://www.w3.org/2000/xmlns/"; //$NON-NLS-1$
    String ANT_PROJECT_XMLNS_XT = "xmlns:xt"; //$NON-NLS-1$
    /**
     * The antlib URI bound to the xt prefix, under which Ant looks up the toolkit's task
     * definitions.
     */
    String ANT_PROJECT_XMLNS_XT_VALUE = "antlib:com.ibm.team.build.extensions.toolkit"; //$NON-NLS-1$
    String ANT_PROJECT_DEFAULT = "default"; //$NON-NLS-1$
    String ANT_PROJECT_DEFAULT_VALUE = "all"; //$NON-NLS-1$
    String ANT_PROJECT_NAME = "name"; //$NON-NLS-1$
    String ANT_PROJECT_NAME_VALUE = "ItemDefinitions"; //$NON-NLS-1$
    String ANT_TARGET = "target"; //$NON-NLS-1$
    String ANT_TARGET_DESCRIPTION = "description"; //$NON-NLS-1$
    String ANT_TARGET_DESCRIPTION_VALUE = "Create item definitions"; //$NON-NLS-1$
    String ANT_TARGET_NAME = "name"; //$NON-NLS-1$
    String ANT_TARGET_NAME_VALUE = "Item.Definitions"; //$NON-NLS-1$
    /**
     * ANT_DEFAULT_* describe a second target element, the project's default one, which uses the
     * same element name as ANT_TARGET.
     */
    String ANT_DEFAULT = "target"; //$NON-NLS-1$
    String ANT_DEFAULT_DESCRIPTION = "description"; //$NON-NLS-1$
    String ANT_DEFAULT_DESCRIPTION_ALL = "Default.Target"; //$NON-NLS-1$
    String ANT_DEFAULT_DEPENDS = "depends"; //$NON-NLS-1$
    /**
     * The default target depends on Item.Definitions, so running the default target runs the item
     * definitions target first.
     */
    String ANT_DEFAULT_DEPENDS_VALUE = ANT_TARGET_NAME_VALUE;
    String ANT_DEFAULT_NAME = "name"; //$NON-NLS-1$
    /**
     * This matches ANT_PROJECT_DEFAULT_VALUE so the project's default attribute names this target;
     * changing one without the other leaves the default target unresolved.
     */
    String ANT_DEFAULT_NAME_VALUE = ANT_PROJECT_DEFAULT_VALUE;

    // ===========================================================
    // Task basic constants
    // ===========================================================

    String COMMENT_COPYRIGHT = "\n" + //$NON-NLS-1$
        "\tLicensed Materials - Property of IBM\n" + //$NON-NLS-1$
        "\t(c) Copyright IBM Corporation 2021. All Rights Reserved.\n\n" + //$NON-NLS-1$
        "\tNote to U.S. Government Users Restricted Rights:\n" + //$NON-NLS-1$
        "\tUse, duplication or disclosure restricted by GSA ADP Schedule\n" + //$NON-NLS-1$
        "\tContract with IBM Corp.\n"; //$NON-NLS-1$
    /**
     * Each comment text is padded with a space at both ends so it stays apart from the comment
     * delimiters.
     */
    String COMMENT_DEFAULT = " Default Target "; //$NON-NLS-1$
    String COMMENT_INIT = " Initialization "; //$NON-NLS-1$
    String COMMENT_LOAD = " Load Ant Tasks "; //$NON-NLS-1$
    String COMMENT_TARGET = " Item Definitions "; //$NON-NLS-1$
    String COMMENT_TASK = " Create Items "; //$NON-NLS-1$
    
    // ===========================================================
    // Task constants
    // ===========================================================

    String ELEMENT_ECT = "createComponents"; //$NON-NLS-1$
    String ELEMENT_ECT_PASSWORD = "password"; //$NON-NLS-1$
    /**
     * The attribute values are Ant property references, so Ant substitutes the password,
     * repository, user and process area at run time instead of storing them in the file.
     */
    String ELEMENT_ECT_PASSWORD_VALUE = "${password}"; //$NON-NLS-1$
    String ELEMENT_ECT_REPOSITORY = "repositoryAddress"; //$NON-NLS-1$
    String ELEMENT_ECT_REPOSITORY_VALUE = "${repositoryAddress}"; //$NON-NLS-1$
    String ELEMENT_ECT_USERID = "userId"; //$NON-NLS-1$
    String ELEMENT_ECT_USERID_VALUE = "${userId}"; //$NON-NLS-1$
    String ELEMENT_ECT_PANAME = "processAreaName"; //$NON-NLS-1$
    String ELEMENT_ECT_PANAME_VALUE = "${processAreaName}"; //$NON-NLS-1$
    String ELEMENT_ECTC = "component"; //$NON-NLS-1$
    String ELEMENT_ECTC_NAME = "name"; //$NON-NLS-1$
    String ELEMENT_EST = "createStreams"; //$NON-NLS-1$
    String ELEMENT_EST_PASSWORD = "password"; //$NON-NLS-1$
    String ELEMENT_EST_PASSWORD_VALUE = "${password}"; //$NON-NLS-1$
    String ELEMENT_EST_REPOSITORY = "repositoryAddress"; //$NON-NLS-1$
    String ELEMENT_EST_REPOSITORY_VALUE = "${repositoryAddress}"; //$NON-NLS-1$
    String ELEMENT_EST_USERID = "userId"; //$NON-NLS-1$
    String ELEMENT_EST_USERID_VALUE = "${userId}"; //$NON-NLS-1$
    String ELEMENT_EST_PANAME = "processAreaName"; //$NON-NLS-1$
    String ELEMENT_EST_PANAME_VALUE = "${processAreaName}"; //$NON-NLS-1$
    String ELEMENT_ESTS = "stream"; //$NON-NLS-1$
    String ELEMENT_ESTS_NAME = "name"; //$NON-NLS-1$
    String ELEMENT_ESTS_DESC = "description"; //$NON-NLS-1$
    String ELEMENT_ESTC = "components"; //$NON-NLS-1$
    String ELEMENT_ESTA = "acceptSources"; //$NON-NLS-1$
    String ELEMENT_ESTAS = "acceptSource"; //$NON-NLS-1$
    String ELEMENT_ESTAS_NAME = "name"; //$NON-NLS-1$
    String ELEMENT_ESTAS_CURRENT = "current"; //$NON-NLS-1$
    String ELEMENT_ESTAS_DEFAULT = "default"; //$NON-NLS-1$
    String ELEMENT_ESTD = "deliverTargets"; //$NON-NLS-1$
    String ELEMENT_ESTDT = "deliverTarget"; //$NON-NLS-1$
    String ELEMENT_ESTDT_NAME = "name"; //$NON-NLS-1$
    String ELEMENT_ESTDT_CURRENT = "current"; //$NON-NLS-1$
    String ELEMENT_ESTDT_DEFAULT = "default"; //$NON-NLS-1$

    /**
     * A class nested in an interface is implicitly public and static, so callers use it as
     * IItemExportConstants.SdcUtil without any instance.
     */
    public class SdcUtil {
        /**
         * Prefixes an element name with ANT_NS and a colon. For example, addNs("createStreams")
         * gives "xt:createStreams", and a null argument gives "xt:null" because StringBuilder
         * appends null as that text.
         */
        public static String addNs( String xmlElement ) {
            StringBuilder sb = new StringBuilder();
            sb.append( ANT_NS );
            sb.append( ":" ); //$NON-NLS-1$
            sb.append( xmlElement );
            return sb.toString();
        }
    }
}
