package com.ibm.team.build.extensions.common;

/**
 * <b>
 * Interface to contain the definition constants used by Ant build definitions tasks.
 * </b>
 * <p>
 * To access the constant values, simply implement the interface and then use the class
 * constant value. Example:
 * </p>
 * 
 * <pre>
 * &lt;code&gt;
 *    public class MyClass implements IBuildDefinitionElements {
 *      ...some methods...
 *      public void myMethod() {
 *        ...some code...
 *        ...value = ANT_NS;
 *        ...some more code...
 *      }
 *    }
 * &lt;/code&gt;
 * </pre>
 * 
 * <p>
 * <b>Accepted String Values 'types':</b>
 * </p>
 * <ul>
 * <li><i>ANT_</i> -- string value constant</li>
 * <li><i>COMMENT_</i> -- string value constant</li>
 * <li><i>ELEMENT_</i> -- string value constant</li>
 * </ul>
 */
public interface IBuildDefinitionElements {

	/**
	 * Constant: Ant Description element (description)
	 */
	public static final String ANT_DESCRIPTION = "description"; //$NON-NLS-1$

	/**
	 * Constant: Ant Description element text (Build Definitions)
	 */
	public static final String ANT_DESCRIPTION_TEXT = "Build Definitions"; //$NON-NLS-1$

	/**
	 * Constant: Ant Namespace element (xt)
	 */
	public static final String ANT_NS = "xt"; //$NON-NLS-1$

	/**
	 * Constant: Create Build Definition Ant function
	 */
	public static final String ANT_NS_CBE = "xt:createBuildDefinition"; //$NON-NLS-1$

	/**
	 * Constant: Update Build Definition Ant function
	 */
	public static final String ANT_NS_UPD = "xt:updateBuildDefinition"; //$NON-NLS-1$

	/**
	 * Constant: Ant Project element (project)
	 */
	public static final String ANT_PROJECT = "project"; //$NON-NLS-1$

	/**
	 * Constant: Ant Project default attribute (default)
	 */
	public static final String ANT_PROJECT_DEFAULT = "default"; //$NON-NLS-1$

	/**
	 * Constant: Ant Project default attribute value (all)
	 */
	public static final String ANT_PROJECT_DEFAULT_VALUE = "all"; //$NON-NLS-1$

	/**
	 * Constant: Ant Project name attribute (name)
	 */
	public static final String ANT_PROJECT_NAME = "name"; //$NON-NLS-1$

	/**
	 * Constant: Ant Project name attribute value (BuildDefinitions)
	 */
	public static final String ANT_PROJECT_NAME_VALUE = "BuildDefinitions"; //$NON-NLS-1$

	/**
	 * Constant: Ant XmlNS 2000 element (http://www.w3.org/2000/xmlns/)
	 */
	public static final String ANT_PROJECT_XMLNS = "http://www.w3.org/2000/xmlns/"; //$NON-NLS-1$

	/**
	 * Constant: Ant XmlNS element (xmlns:xt)
	 */
	public static final String ANT_PROJECT_XMLNS_XT = "xmlns:xt"; //$NON-NLS-1$

	/**
	 * Constant: Ant Project XmlNS element (antlib:com.ibm.team.build.extensions.toolkit)
	 */
	public static final String ANT_PROJECT_XMLNS_XT_VALUE = "antlib:com.ibm.team.build.extensions.toolkit"; //$NON-NLS-1$

	/**
	 * Constant: Ant Target element (target)
	 */
	public static final String ANT_TARGET = "target"; //$NON-NLS-1$

	/**
	 * Constant: Ant Target description attribute (description)
	 */
	public static final String ANT_TARGET_DESCRIPTION = "description"; //$NON-NLS-1$

	/**
	 * Constant: Ant target description attribute value (Create build definitions)
	 */
	public static final String ANT_TARGET_DESCRIPTION_VALUE = "Create build definitions"; //$NON-NLS-1$

	/**
	 * Constant: Ant target name attribute (name)
	 */
	public static final String ANT_TARGET_NAME = "name"; //$NON-NLS-1$

	/**
	 * Constant: Ant target name attribute value (Build.Definitions)
	 */
	public static final String ANT_TARGET_NAME_VALUE = "Build.Definitions"; //$NON-NLS-1$

	/**
	 * Constant: Ant default target element (target)
	 */
	public static final String ANT_DEFAULT = "target"; //$NON-NLS-1$

	/**
	 * Constant: Ant default target attribute (description)
	 */
	public static final String ANT_DEFAULT_DESCRIPTION = "description"; //$NON-NLS-1$

	/**
	 * Constant: Ant default target attribute value (Default.Target)
	 */
	public static final String ANT_DEFAULT_DESCRIPTION_ALL = "Default.Target"; //$NON-NLS-1$

	/**
	 * Constant: Ant default target depends attribute (depends)
	 */
	public static final String ANT_DEFAULT_DEPENDS = "depends"; //$NON-NLS-1$

	/**
	 * Constant: Ant default target depends attribute value (Build.Definitions)
	 */
	public static final String ANT_DEFAULT_DEPENDS_VALUE = "Build.Definitions"; //$NON-NLS-1$

	/**
	 * Constant: Ant default target name attribute (name)
	 */
	public static final String ANT_DEFAULT_NAME = "name"; //$NON-NLS-1$

	/**
	 * Constant: Ant default target name attribute value (all)
	 */
	public static final String ANT_DEFAULT_NAME_VALUE = "all"; //$NON-NLS-1$

	/**
	 * Constant: Ant Comment value (  Build Properties  )
	 */
	public static final String COMMENT_CBD_BP = "  Build Properties  "; //$NON-NLS-1$

	/**
	 * Constant: Ant Comment value (  Build Notification  )
	 */
	public static final String COMMENT_CBD_BN = "  Build Notification  "; //$NON-NLS-1$

	/**
	 * Constant: Ant Comment value (  Build Schedule  )
	 */
	public static final String COMMENT_CBD_BS = "  Build Schedule  "; //$NON-NLS-1$

	/**
	 * Constant: Ant Comment value (  Ant Build - Build Properties  )
	 */
	public static final String COMMENT_CBD_ANT = "  Ant Build - Build Properties  "; //$NON-NLS-1$

	/**
	 * Constant: Ant Comment value (  Antz Build - Build Properties  )
	 */
	public static final String COMMENT_CBD_ANTZ = "  Antz Build - Build Properties  "; //$NON-NLS-1$

	/**
	 * Constant: Ant Comment value (  Build Engines  )
	 */
	public static final String COMMENT_CBD_BED = "  Build Engines  "; //$NON-NLS-1$

	/**
	 * Constant: Ant Comment value (  Build Orchestrator - Build Properties  )
	 */
	public static final String COMMENT_CBD_BORC = "  Build Orchestrator - Build Properties  "; //$NON-NLS-1$

	/**
	 * Constant: Ant Comment value (  Command Line - Build Properties  )
	 */
	public static final String COMMENT_CBD_CMD = "  Command Line - Build Properties  "; //$NON-NLS-1$

	/**
	 * Constant: Ant Comment value (  Deliver Build Properties  )
	 */
	public static final String COMMENT_CBD_DLVR = "  Deliver Build Properties  "; //$NON-NLS-1$

	/**
	 * Constant: Ant Comment value (  Dependency Build - Build Properties  )
	 */
	public static final String COMMENT_CBD_DPND = "  Dependency Build - Build Properties  "; //$NON-NLS-1$

	/**
	 * Constant: Ant Comment value (  Interactive Gateway - Build Properties  )
	 */
	public static final String COMMENT_CBD_GWAY = "  Interactive Gateway - Build Properties  "; //$NON-NLS-1$

	/**
	 * Constant: Ant Comment value (  Hudson/Jenkins Build - Build Properties  )
	 */
	public static final String COMMENT_CBD_HDSN = "  Hudson/Jenkins Build - Build Properties  "; //$NON-NLS-1$

	/**
	 * Constant: Ant Comment value (  IBM i Command Build - Build Properties  )
	 */
	public static final String COMMENT_CBD_ICMD = "  IBM i Command Build - Build Properties  "; //$NON-NLS-1$

	/**
	 * Constant: Ant Comment value (  Dependency Build - Build Properties  )
	 */
	public static final String COMMENT_CBD_IDPN = "  Dependency Build - Build Properties  "; //$NON-NLS-1$

	/**
	 * Constant: Ant Comment value (  Promotion Build - Build Properties  )
	 */
	public static final String COMMENT_CBD_IPRM = "  Promotion Build - Build Properties  "; //$NON-NLS-1$

	/**
	 * Constant: Ant Comment value (  ECJ Publishing - Build Properties  )
	 */
	public static final String COMMENT_CBD_JDT = "  ECJ Publishing - Build Properties  "; //$NON-NLS-1$

	/**
	 * Constant: Ant Comment value (  JUnit Publishing - Build Properties  )
	 */
	public static final String COMMENT_CBD_JNT = "  JUnit Publishing - Build Properties  "; //$NON-NLS-1$

	/**
	 * Constant: Ant Comment value (  Live Logging - Build Properties  )
	 */
	public static final String COMMENT_CBD_LIVE = "  Live Logging - Build Properties  "; //$NON-NLS-1$

	/**
	 * Constant: Ant Comment value (  Microsoft Visual Studio Build - Build Properties  )
	 */
	public static final String COMMENT_CBD_MSB = "  Microsoft Visual Studio Build - Build Properties  "; //$NON-NLS-1$

	/**
	 * Constant: Ant Comment value (  MSTest Configuration - Build Properties  )
	 */
	public static final String COMMENT_CBD_MST = "  MSTest Configuration - Build Properties  "; //$NON-NLS-1$

	/**
	 * Constant: Ant Comment value (  VSTest Configuration - Build Properties  )
	 */
	public static final String COMMENT_CBD_VST = "  VSTest Configuration - Build Properties  "; //$NON-NLS-1$

	/**
	 * Constant: Ant Comment value (  Maven Build - Build Properties  )
	 */
	public static final String COMMENT_CBD_MVN = "  Maven Build - Build Properties  "; //$NON-NLS-1$

	/**
	 * Constant: Ant Comment value (  NUnit Configuration - Build Properties  )
	 */
	public static final String COMMENT_CBD_NUT = "  NUnit Configuration - Build Properties  "; //$NON-NLS-1$

	/**
	 * Constant: Ant Comment value (  Orchestrated Build - Build Properties  )
	 */
	public static final String COMMENT_CBD_ORCB = "  Orchestrated Build - Build Properties  "; //$NON-NLS-1$

	/**
	 * Constant: Ant Comment value (  Promotion Build - Build Properties  )
	 */
	public static final String COMMENT_CBD_PRMT = "  Promotion Build - Build Properties  "; //$NON-NLS-1$

	/**
	 * Constant: Ant Comment value (  Rational Build Forge - Build Properties  )
	 */
	public static final String COMMENT_CBD_RBF = "  Rational Build Forge - Build Properties  "; //$NON-NLS-1$

	/**
	 * Constant: Ant Comment value (  Team Build Properties  )
	 */
	public static final String COMMENT_CBD_TEAM = "  Team Build Properties  "; //$NON-NLS-1$

	/**
	 * Constant: Ant Comment value (  Post-build Deploy - Build Properties  )
	 */
	public static final String COMMENT_CBD_UCDP = "  Post-build Deploy - Build Properties  "; //$NON-NLS-1$

	/**
	 * Constant: Ant Comment value (  Command Line - Rational Build Agent - Build Properties  )
	 */
	public static final String COMMENT_CBD_ZCMD = "  Command Line - Rational Build Agent - Build Properties  "; //$NON-NLS-1$

	/**
	 * Constant: Ant Comment value (  Pre-Build Command Line - Rational Build Agent - Build Properties  )
	 */
	public static final String COMMENT_CBD_ZPRE = "  Pre-Build Command Line - Rational Build Agent - Build Properties  "; //$NON-NLS-1$

	/**
	 * Constant: Ant Comment value (  Post-Build Command Line - Rational Build Agent - Build Properties  )
	 */
	public static final String COMMENT_CBD_ZPST = "  Post-Build Command Line - Rational Build Agent - Build Properties  "; //$NON-NLS-1$

	/**
	 * Constant: Ant Copy right xml comment value
	 */
	public static final String COMMENT_COPYRIGHT = "\n\tLicensed Materials - Property of IBM\n\t(c) Copyright IBM Corporation 2015, 2016. All Rights Reserved.\n\n\tNote to U.S. Government Users Restricted Rights:\n\tUse, duplication or disclosure restricted by GSA ADP Schedule\n\tContract with IBM Corp.\n"; //$NON-NLS-1$

	/**
	 * Constant: Ant Comment value ( Default Target ) comment
	 */
	public static final String COMMENT_DEFAULT = " Default Target "; //$NON-NLS-1$

	/**
	 * Constant: Ant Comment value ( Build Target ) comment
	 */
	public static final String COMMENT_TARGET = " Build Target "; //$NON-NLS-1$

	/**
	 * Constant: Ant create build definition namespace element (createBuildDefinition)
	 */
	public static final String ELEMENT_CBD = "createBuildDefinition"; //$NON-NLS-1$

	/**
	 * Constant: Ant create build definition buildDescription element (buildDescription)
	 */
	public static final String ELEMENT_CBD_BUILDDESCRIPTION = "buildDescription"; //$NON-NLS-1$

	/**
	 * Constant: Ant create build definition buildFolder element (buildFolder)
	 */
	public static final String ELEMENT_CBD_BUILDFOLDER = "buildFolder"; //$NON-NLS-1$

	/**
	 * Constant: Ant create build definition buildId element (buildId)
	 */
	public static final String ELEMENT_CBD_BUILDID = "buildId"; //$NON-NLS-1$

	/**
	 * Constant: Ant create build definition buildWorkspace element (buildWorkspace)
	 */
	public static final String ELEMENT_CBD_BUILDWORKSPACE = "buildWorkspace"; //$NON-NLS-1$

	/**
	 * Constant: Ant create build definition commaSeparated element (commaSeparated)
	 */
	public static final String ELEMENT_CBD_COMMASEPARATED = "commaSeparated"; //$NON-NLS-1$

	/**
	 * Constant: Ant create build definition createReport element (createReport)
	 */
	public static final String ELEMENT_CBD_CREATEREPORT = "createReport"; //$NON-NLS-1$

	/**
	 * Constant: Ant create build definition createWorkspace element (createWorkspace)
	 */
	public static final String ELEMENT_CBD_CREATEWORKSPACE = "createWorkspace"; //$NON-NLS-1$

	/**
	 * Constant: Ant create build definition ignoreWarnings element (ignoreWarnings)
	 */
	public static final String ELEMENT_CBD_IGNOREWARNINGS = "ignoreWarnings"; //$NON-NLS-1$

	/**
	 * Constant: Ant create build definition password element (password)
	 */
	public static final String ELEMENT_CBD_PASSWORD = "password"; //$NON-NLS-1$

	/**
	 * Constant: Ant create build definition password value (${password})
	 */
	public static final String ELEMENT_CBD_PASSWORD_VALUE = "${password}"; //$NON-NLS-1$

	/**
	 * Constant: Ant create build definition processAreaName element (processAreaName)
	 */
	public static final String ELEMENT_CBD_PROCESSAREANAME = "processAreaName"; //$NON-NLS-1$

	/**
	 * Constant: Ant create build definition processAreaNameDefinitions element (processAreaNameDefinitions)
	 */
	public static final String ELEMENT_CBD_PROCESSAREANAMESD = "processAreaNameDefinitions"; //$NON-NLS-1$

	/**
	 * Constant: Ant create build definition pruning element (pruning)
	 */
	public static final String ELEMENT_CBD_PRUNING = "pruning"; //$NON-NLS-1$

	/**
	 * Constant: Ant create build definition pruningFailed element (pruningFailed)
	 */
	public static final String ELEMENT_CBD_PRUNINGFAILED = "pruningFailed"; //$NON-NLS-1$

	/**
	 * Constant: Ant create build definition pruningSuccessful element (pruningSuccessful)
	 */
	public static final String ELEMENT_CBD_PRUNINGSUCCESSFUL = "pruningSuccessful"; //$NON-NLS-1$

	/**
	 * Constant: Ant create build definition reportAppend element (reportAppend)
	 */
	public static final String ELEMENT_CBD_REPORTAPPEND = "reportAppend"; //$NON-NLS-1$

	/**
	 * Constant: Ant create build definition reportCondensed element (reportCondensed)
	 */
	public static final String ELEMENT_CBD_REPORTCONDENSED = "reportCondensed"; //$NON-NLS-1$

	/**
	 * Constant: Ant create build definition reportFile element (reportFile)
	 */
	public static final String ELEMENT_CBD_REPORTFILE = "reportFile"; //$NON-NLS-1$

	/**
	 * Constant: Ant create build definition reportFolder element (reportFolder)
	 */
	public static final String ELEMENT_CBD_REPORTFOLDER = "reportFolder"; //$NON-NLS-1$

	/**
	 * Constant: Ant create build definition reportNoUuid element (reportNoUuid)
	 */
	public static final String ELEMENT_CBD_REPORTNOUUID = "reportNoUuid"; //$NON-NLS-1$

	/**
	 * Constant: Ant create build definition reportOnly element (reportOnly)
	 */
	public static final String ELEMENT_CBD_REPORTONLY = "reportOnly"; //$NON-NLS-1$

	/**
	 * Constant: Ant create build definition reportSorted element (reportSorted)
	 */
	public static final String ELEMENT_CBD_REPORTSORTED = "reportSorted"; //$NON-NLS-1$

	/**
	 * Constant: Ant create build definition createBuildDefinition repositoryAddress element (repositoryAddress)
	 */
	public static final String ELEMENT_CBD_REPOSITORY = "repositoryAddress"; //$NON-NLS-1$

	/**
	 * Constant: Ant create build definition createBuildDefinition repositoryAddress value (${repositoryAddress})
	 */
	public static final String ELEMENT_CBD_REPOSITORY_VALUE = "${repositoryAddress}"; //$NON-NLS-1$

	/**
	 * Constant: Ant create build definition scheduleEnabled attribute (scheduleEnabled)
	 */
	public static final String ELEMENT_CBD_SCHEDULEENABLED = "scheduleEnabled"; //$NON-NLS-1$

	/**
	 * Constant: Ant create build definition templateId attribute (templateId)
	 */
	public static final String ELEMENT_CBD_TEMPLATEID = "templateId"; //$NON-NLS-1$

	/**
	 * Constant: Ant create build definition userId element (userId)
	 */
	public static final String ELEMENT_CBD_USERID = "userId"; //$NON-NLS-1$

	/**
	 * Constant: Ant create build definition userId value (${userId})
	 */
	public static final String ELEMENT_CBD_USERID_VALUE = "${userId}"; //$NON-NLS-1$

	/**
	 * Constant: Ant create buildProperty element (buildProperty)
	 */
	public static final String ELEMENT_CBD_BP = "buildProperty"; //$NON-NLS-1$

	/**
	 * Constant: Ant create buildProperty asis attribute (asis)
	 */
	public static final String ELEMENT_CBD_BP_ASIS = "asis"; //$NON-NLS-1$

	/**
	 * Constant: Ant create buildProperty asis attribute false value (false)
	 */
	public static final String ELEMENT_CBD_BP_ASIS_FALSE = "false"; //$NON-NLS-1$

	/**
	 * Constant: Ant create buildProperty asis attribute true value (true)
	 */
	public static final String ELEMENT_CBD_BP_ASIS_TRUE = "true"; //$NON-NLS-1$

	/**
	 * Constant: Ant create buildProperty description element (description)
	 */
	public static final String ELEMENT_CBD_BP_DESCRIPTION = "description"; //$NON-NLS-1$

	/**
	 * Constant: Ant create buildProperty id attribute (id)
	 */
	public static final String ELEMENT_CBD_BP_ID = "id"; //$NON-NLS-1$

	/**
	 * Constant: Ant create buildProperty kind attribute (kind)
	 */
	public static final String ELEMENT_CBD_BP_KIND = "kind"; //$NON-NLS-1$

	/**
	 * Constant: Ant create buildProperty label attribute (label)
	 */
	public static final String ELEMENT_CBD_BP_LABEL = "label"; //$NON-NLS-1$

	/**
	 * Constant: Ant create buildProperty name attribute (name)
	 */
	public static final String ELEMENT_CBD_BP_NAME = "name"; //$NON-NLS-1$

	/**
	 * Constant: Ant create buildProperty override attribute (override)
	 */
	public static final String ELEMENT_CBD_BP_OVERRIDE = "override"; //$NON-NLS-1$

	/**
	 * Constant: Ant create buildProperty override attribute false value (false)
	 */
	public static final String ELEMENT_CBD_BP_OVERRIDE_FALSE = "false"; //$NON-NLS-1$

	/**
	 * Constant: Ant create buildProperty override attribute true value (true)
	 */
	public static final String ELEMENT_CBD_BP_OVERRIDE_TRUE = "true"; //$NON-NLS-1$

	/**
	 * Constant: Ant create buildProperty value attribute (value)
	 */
	public static final String ELEMENT_CBD_BP_VALUE = "value"; //$NON-NLS-1$

	/**
	 * Constant: Ant create buildNotification element (buildNotification)
	 */
	public static final String ELEMENT_CBD_BN = "buildNotification"; //$NON-NLS-1$

	/**
	 * Constant: Ant create buildNotification emailsToNotify element (emailsToNotify)
	 */
	public static final String ELEMENT_CBD_BN_EMAILSTONOTIFY = "emailsToNotify"; //$NON-NLS-1$

	/**
	 * Constant: Ant create buildNotification enabled element (enabled)
	 */
	public static final String ELEMENT_CBD_BN_ENABLED = "enabled"; //$NON-NLS-1$

	/**
	 * Constant: Ant create buildNotification includePersonalBuilds element (includePersonalBuilds)
	 */
	public static final String ELEMENT_CBD_BN_INCLUDEPB = "includePersonalBuilds"; //$NON-NLS-1$

	/**
	 * Constant: Ant create buildNotification name element (name)
	 */
	public static final String ELEMENT_CBD_BN_NAME = "name"; //$NON-NLS-1$

	/**
	 * Constant: Ant create buildNotification notifyBuildRequestor element (notifyBuildRequestor)
	 */
	public static final String ELEMENT_CBD_BN_NOTIFYBR = "notifyBuildRequestor"; //$NON-NLS-1$

	/**
	 * Constant: Ant create buildNotification notifyOnBuildAbandoned element (notifyOnBuildAbandoned)
	 */
	public static final String ELEMENT_CBD_BN_NOTIFYONA = "notifyOnBuildAbandoned"; //$NON-NLS-1$
	/**
	 * Constant: Ant create buildNotification notifyOnBuildAbandonedAlways element (notifyOnBuildAbandonedAlways)
	 */
	public static final String ELEMENT_CBD_BN_NOTIFYONAA = "notifyOnBuildAbandonedAlways"; //$NON-NLS-1$

	/**
	 * Constant: Ant create buildNotification notifyOnBuildCompleted element (notifyOnBuildCompleted)
	 */
	public static final String ELEMENT_CBD_BN_NOTIFYONBC = "notifyOnBuildCompleted"; //$NON-NLS-1$

	/**
	 * Constant: Ant create buildNotification notifyOnBuildCompletedAlways element (notifyOnBuildCompletedAlways)
	 */
	public static final String ELEMENT_CBD_BN_NOTIFYONBCA = "notifyOnBuildCompletedAlways"; //$NON-NLS-1$

	/**
	 * Constant: Ant create buildNotification notifyUsersWhoDelivered element (notifyUsersWhoDelivered)
	 */
	public static final String ELEMENT_CBD_BN_NOTIFYUWD = "notifyUsersWhoDelivered"; //$NON-NLS-1$

	/**
	 * Constant: Ant create buildNotification rolesToNotify element (rolesToNotify)
	 */
	public static final String ELEMENT_CBD_BN_ROLESTONOTIFY = "rolesToNotify"; //$NON-NLS-1$

	/**
	 * Constant: Ant create buildNotification usersToNotify element (usersToNotify)
	 */
	public static final String ELEMENT_CBD_BN_USERSTONOTIFY = "usersToNotify"; //$NON-NLS-1$

	/**
	 * Constant: Ant create buildSchedule element (buildSchedule)
	 */
	public static final String ELEMENT_CBD_BS = "buildSchedule"; //$NON-NLS-1$

	/**
	 * Constant: Ant create buildSchedule fri element (fri)
	 */
	public static final String ELEMENT_CBD_BS_FRI = "fri"; //$NON-NLS-1$

	/**
	 * Constant: Ant create buildSchedule hour element (hour)
	 */
	public static final String ELEMENT_CBD_BS_HOUR = "hour"; //$NON-NLS-1$

	/**
	 * Constant: Ant create buildSchedule interval element (interval)
	 */
	public static final String ELEMENT_CBD_BS_INTERVAL = "interval"; //$NON-NLS-1$

	/**
	 * Constant: Ant create buildSchedule minute element (minute)
	 */
	public static final String ELEMENT_CBD_BS_MINUTE = "minute"; //$NON-NLS-1$

	/**
	 * Constant: Ant create buildSchedule mon element (mon)
	 */
	public static final String ELEMENT_CBD_BS_MON = "mon"; //$NON-NLS-1$

	/**
	 * Constant: Ant create buildSchedule sat element (sat)
	 */
	public static final String ELEMENT_CBD_BS_SAT = "sat"; //$NON-NLS-1$

	/**
	 * Constant: Ant create buildSchedule sun element (sun)
	 */
	public static final String ELEMENT_CBD_BS_SUN = "sun"; //$NON-NLS-1$

	/**
	 * Constant: Ant create buildSchedule thu element (thu)
	 */
	public static final String ELEMENT_CBD_BS_THU = "thu"; //$NON-NLS-1$

	/**
	 * Constant: Ant create buildSchedule tue element (tue)
	 */
	public static final String ELEMENT_CBD_BS_TUE = "tue"; //$NON-NLS-1$

	/**
	 * Constant: Ant create buildSchedule wed element (wed)
	 */
	public static final String ELEMENT_CBD_BS_WED = "wed"; //$NON-NLS-1$

	/**
	 * Constant: Ant create buildSchedule scheduleproperty element (scheduleproperty)
	 */
	public static final String ELEMENT_CBD_BS_SP = "scheduleproperty"; //$NON-NLS-1$

	/**
	 * Constant: Ant create buildSchedule scheduleproperty override attribute (override)
	 */
	public static final String ELEMENT_CBD_BS_SP_OVRD = "override"; //$NON-NLS-1$

	/**
	 * Constant: Ant create buildSchedule scheduleproperty override attribute false value (false)
	 */
	public static final String ELEMENT_CBD_BS_SP_OVRD_FALSE = "false"; //$NON-NLS-1$

	/**
	 * Constant: Ant create buildSchedule scheduleproperty override attribute true value (true)
	 */
	public static final String ELEMENT_CBD_BS_SP_OVRD_TRUE = "true"; //$NON-NLS-1$

	/**
	 * Constant: Ant create antBuildProperty element (antBuildProperty)
	 */
	public static final String ELEMENT_CBD_ANT = "antBuildProperty"; //$NON-NLS-1$

	/**
	 * Constant: Ant create antzBuildProperty element (antzBuildProperty)
	 */
	public static final String ELEMENT_CBD_ANTZ = "antzBuildProperty"; //$NON-NLS-1$

	/**
	 * Constant: Ant create buildEngineDefine element (buildEngineDefine)
	 */
	public static final String ELEMENT_CBD_BED = "buildEngineDefine"; //$NON-NLS-1$

	/**
	 * Constant: Ant create borcBuildProperty element (borcBuildProperty)
	 */
	public static final String ELEMENT_CBD_BORC = "borcBuildProperty"; //$NON-NLS-1$

	/**
	 * Constant: Ant create cmdBuildProperty element (cmdBuildProperty)
	 */
	public static final String ELEMENT_CBD_CMD = "cmdBuildProperty"; //$NON-NLS-1$

	/**
	 * Constant: Ant create deliverProperty element (deliverProperty)
	 */
	public static final String ELEMENT_CBD_DLVR = "deliverProperty"; //$NON-NLS-1$

	/**
	 * Constant: Ant create dpndBuildProperty element (dpndBuildProperty)
	 */
	public static final String ELEMENT_CBD_DPND = "dpndBuildProperty"; //$NON-NLS-1$

	/**
	 * Constant: Ant create gwayBuildProperty element (gwayBuildProperty)
	 */
	public static final String ELEMENT_CBD_GWAY = "gwayBuildProperty"; //$NON-NLS-1$

	/**
	 * Constant: Ant create hdsnBuildProperty element (hdsnBuildProperty)
	 */
	public static final String ELEMENT_CBD_HDSN = "hdsnBuildProperty"; //$NON-NLS-1$

	/**
	 * Constant: Ant create icmdBuildProperty element (icmdBuildProperty)
	 */
	public static final String ELEMENT_CBD_ICMD = "icmdBuildProperty"; //$NON-NLS-1$

	/**
	 * Constant: Ant create idpnBuildProperty element (idpnBuildProperty)
	 */
	public static final String ELEMENT_CBD_IDPN = "idpnBuildProperty"; //$NON-NLS-1$

	/**
	 * Constant: Ant create iprmBuildProperty element (iprmBuildProperty)
	 */
	public static final String ELEMENT_CBD_IPRM = "iprmBuildProperty"; //$NON-NLS-1$

	/**
	 * Constant: Ant create jdtBuildProperty element (jdtBuildProperty)
	 */
	public static final String ELEMENT_CBD_JDT = "jdtBuildProperty"; //$NON-NLS-1$

	/**
	 * Constant: Ant create jntBuildProperty element (jntBuildProperty)
	 */
	public static final String ELEMENT_CBD_JNT = "jntBuildProperty"; //$NON-NLS-1$

	/**
	 * Constant: Ant create liveBuildProperty element (liveBuildProperty)
	 */
	public static final String ELEMENT_CBD_LIVE = "liveBuildProperty"; //$NON-NLS-1$

	/**
	 * Constant: Ant create msbBuildProperty element (msbBuildProperty)
	 */
	public static final String ELEMENT_CBD_MSB = "msbBuildProperty"; //$NON-NLS-1$

	/**
	 * Constant: Ant create mstBuildProperty element (mstBuildProperty)
	 */
	public static final String ELEMENT_CBD_MST = "mstBuildProperty"; //$NON-NLS-1$

	/**
	 * Constant: Ant create vstBuildProperty element (vstBuildProperty)
	 */
	public static final String ELEMENT_CBD_VST = "vstBuildProperty"; //$NON-NLS-1$

	/**
	 * Constant: Ant create mvnBuildProperty element (mvnBuildProperty)
	 */
	public static final String ELEMENT_CBD_MVN = "mvnBuildProperty"; //$NON-NLS-1$

	/**
	 * Constant: Ant create nutBuildProperty element (nutBuildProperty)
	 */
	public static final String ELEMENT_CBD_NUT = "nutBuildProperty"; //$NON-NLS-1$

	/**
	 * Constant: Ant create orcbBuildProperty element (orcbBuildProperty)
	 */
	public static final String ELEMENT_CBD_ORCB = "orcbBuildProperty"; //$NON-NLS-1$

	/**
	 * Constant: Ant create prmtBuildProperty element (prmtBuildProperty)
	 */
	public static final String ELEMENT_CBD_PRMT = "prmtBuildProperty"; //$NON-NLS-1$

	/**
	 * Constant: Ant create rbfBuildProperty element (rbfBuildProperty)
	 */
	public static final String ELEMENT_CBD_RBF = "rbfBuildProperty"; //$NON-NLS-1$

	/**
	 * Constant: Ant create teamBuildProperty element (teamBuildProperty)
	 */
	public static final String ELEMENT_CBD_TEAM = "teamBuildProperty"; //$NON-NLS-1$

	/**
	 * Constant: Ant create ucdpBuildProperty element (ucdpBuildProperty)
	 */
	public static final String ELEMENT_CBD_UCDP = "ucdpBuildProperty"; //$NON-NLS-1$

	/**
	 * Constant: Ant create zcmdBuildProperty element (zcmdBuildProperty)
	 */
	public static final String ELEMENT_CBD_ZCMD = "zcmdBuildProperty"; //$NON-NLS-1$

	/**
	 * Constant: Ant create zpreBuildProperty element (zpreBuildProperty)
	 */
	public static final String ELEMENT_CBD_ZPRE = "zpreBuildProperty"; //$NON-NLS-1$

	/**
	 * Constant: Ant create zpstBuildProperty element (zpstBuildProperty)
	 */
	public static final String ELEMENT_CBD_ZPST = "zpstBuildProperty"; //$NON-NLS-1$

	/**
	 * Constant: Ant export namespace element (exportBuildDefinition)
	 */
	public static final String ELEMENT_EXP = "exportBuildDefinition"; //$NON-NLS-1$

	/**
	 * Constant: Ant update namespace element (updateBuildDefinition)
	 */
	public static final String ELEMENT_UPD = "updateBuildDefinition"; //$NON-NLS-1$

	/**
	 * Constant: Ant create msbBuildProperty buildItem element (msbBuildItem)
	 */
	public static final String ELEMENT_CBD_MSI = "msbBuildItem"; //$NON-NLS-1$

	/**
	 * Constant: Ant create msbBuildItem arguments element (arguments)
	 */
	public static final String ELEMENT_CBD_MSI_A = "arguments"; //$NON-NLS-1$

	/**
	 * Constant: Ant create msbBuildItem configuration element (configuration)
	 */
	public static final String ELEMENT_CBD_MSI_C = "configuration"; //$NON-NLS-1$

	/**
	 * Constant: Ant create msbBuildItem directory element (directory)
	 */
	public static final String ELEMENT_CBD_MSI_D = "directory"; //$NON-NLS-1$

	/**
	 * Constant: Ant create msbBuildItem log element (log)
	 */
	public static final String ELEMENT_CBD_MSI_L = "log"; //$NON-NLS-1$

	/**
	 * Constant: Ant create msbBuildItem solution element (solution)
	 */
	public static final String ELEMENT_CBD_MSI_S = "solution"; //$NON-NLS-1$

	/**
	 * Constant: Ant create msbBuildItem type element (type)
	 */
	public static final String ELEMENT_CBD_MSI_T = "type"; //$NON-NLS-1$

	/**
	 * Constant: Ant create msbBuildProperty buildText element (msbBuildText)
	 */
	public static final String ELEMENT_CBD_MSX = "msbBuildText"; //$NON-NLS-1$
}
