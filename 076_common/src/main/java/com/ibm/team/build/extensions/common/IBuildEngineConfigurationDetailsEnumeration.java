/*
 * Catalogs the engine configuration elements a build definition can carry as constants of
 * EngineConfigurationElement. Each constant fixes an element id, license id, display name and
 * description, build phase, substitution flag, property name list, build property list, and XML
 * comment and element names. The constants implement IBuildEngineConfigurationElementItem through
 * its raw type, so the collector parameters carry no type argument. The data type class, property
 * factory, data collector factory, process and validate methods return null or do nothing for all
 * six constants, so only the stored metadata carries information.
 */
package com.ibm.team.build.extensions.common;

import com.ibm.rational.brinonix.buildagent.common.builddefinition.BuildAgentConfigurationElement;
import com.ibm.rational.connector.brinonix.common.builddefinition.BrinoNixConfigurationElement;
import com.ibm.rational.connector.hudson.internal.common.HudsonConfigurationElement;
import com.ibm.team.build.common.builddefinition.IEmailNotificationConfigurationElement;
import com.ibm.team.build.common.builddefinition.IPropertiesConfigurationElement;
import com.ibm.team.build.common.model.BuildPhase;
import com.ibm.team.build.common.model.IBuildEngine;
import com.ibm.team.build.extensions.common.debug.IDebugger;
import com.ibm.team.build.extensions.common.nls.Descriptions;
import com.ibm.team.repository.common.TeamRepositoryException;

import java.util.ArrayList;
import java.util.List;

/*
 * Interface enumerates details for defining Engine Configuration Element in Build Definition 
 */
public interface IBuildEngineConfigurationDetailsEnumeration {
	
	/**
	 * Each constant is a singleton; the constructor keeps every argument as given, and the getters
	 * return those same objects.
	 */
	public enum EngineConfigurationElement implements IBuildEngineConfigurationElementItem {
		/**
		 * DEFAULT passes null for both its build phase and its property name list, so callers
		 * reading getBuildPhase or walking getPropertyNameList must check for null on this
		 * constant; its id is the literal none.
		 */
		DEFAULT("none", 
				/*	license		*/	IBuildEngineConstants.BUILD_LICENSE_NULL,
				/*	name 		*/	"",
				/*	description */	"",
				/*	buildPhase 	*/	null,
				/*	substitution*/	false,
				/*	prop name   */	null,
				/*	build props */	new ArrayList<String>(),
				/*	xmlComment */	"",
				/*	xmlElement */	""
				),
		/**
		 * GENERAL and PROPERTIES take their license id from IBuildDefinitionConstants rather than
		 * IBuildEngineConstants, and they pass null for both XML names, whereas DEFAULT passes
		 * empty strings, so code emitting XML must tell null from empty.
		 */
		GENERAL("com.ibm.team.build.engine.general", 
				/*	license		*/	IBuildDefinitionConstants.BUILD_LICENSE_NULL,
				/*	name 		*/	Descriptions.GeneralConfigElementName,
				/*	description */	Descriptions.GeneralConfigElementDescription,
				/*	buildPhase 	*/	IEmailNotificationConfigurationElement.BUILD_PHASE,
				/*	substitution*/	false,
				/*	prop name   */	new ArrayList<String>(),
				/*	build props */	new ArrayList<String>(),
				/*	xmlComment */	null,
				/*	xmlElement */	null
				),
		/**
		 * HUDSON, RBA and RBF fill their property name list from a static getName call on a
		 * companion details class, run once while the enum class initializes; an exception there
		 * fails initialization of the whole enum.
		 */
		HUDSON("com.ibm.rational.connector.hudson.engine", 
				/*	license		*/	IBuildEngineConstants.BUILD_LICENSE_NULL,
				/*	name 		*/	Descriptions.HudsonConfigElementName,
				/*	description */	Descriptions.HudsonConfigElementDescription,
				/*	buildPhase 	*/	HudsonConfigurationElement.BUILD_PHASE,
				/*	substitution*/	false,
				/*	prop name   */	BuildEngineConfigurationDetailsHdsn.getName(),
				/*	build props */	new ArrayList<String>(),
				/*	xmlComment */	"  Hudson/Jenkins Build - Engine Properties  ",
				/*	xmlElement */	"hdsnEngineProperty"
				),
		PROPERTIES("com.ibm.team.build.engine.properties", 
				/*	license		*/	IBuildDefinitionConstants.BUILD_LICENSE_NULL,
				/*	name 		*/	Descriptions.PropertiesConfigElementName,
				/*	description */	Descriptions.PropertiesConfigElementDescription,
				/*	buildPhase 	*/	IPropertiesConfigurationElement.BUILD_PHASE,
				/*	substitution*/	false,
				/*	prop name   */	new ArrayList<String>(),
				/*	build props */	new ArrayList<String>(),
				/*	xmlComment */	null,
				/*	xmlElement */	null
				),
		/**
		 * RBA and RBF carry the same XML comment text, so only their XML element name tells their
		 * output apart.
		 */
		RBA("com.ibm.rational.brinonix.buildagent", 
				/*	license		*/	IBuildEngineConstants.BUILD_LICENSE_NULL,
				/*	name 		*/	Descriptions.BuildAgentConfigElementName,
				/*	description */	Descriptions.BuildAgentConfigElementDescription,
				/*	buildPhase 	*/	BuildAgentConfigurationElement.BUILD_PHASE,
				/*	substitution*/	false,
				/*	prop name   */	BuildEngineConfigurationDetailsRba.getName(),
				/*	build props */	new ArrayList<String>(),
				/*	xmlComment */	"  Rational Build Forge - Engine Properties  ",
				/*	xmlElement */	"rbaEngineProperty"
				),
		RBF("com.ibm.rational.connector.brinonix.engine", 
				/*	license		*/	IBuildEngineConstants.BUILD_LICENSE_NULL,
				/*	name 		*/	Descriptions.BrinoNixConfigElementName,
				/*	description */	Descriptions.BrinoNixConfigElementDescription,
				/*	buildPhase 	*/	BrinoNixConfigurationElement.BUILD_PHASE,
				/*	substitution*/	false,
				/*	prop name   */	BuildEngineConfigurationDetailsRbf.getName(),
				/*	build props */	new ArrayList<String>(),
				/*	xmlComment */	"  Rational Build Forge - Engine Properties  ",
				/*	xmlElement */	"rbfEngineProperty"
				);
		
		/**
		 * getId and getElementId both return this one field, so the two always agree for every
		 * constant.
		 */
		private final String	elementId;
		private final BuildPhase buildPhase;
		private final String 	desc;
		private final String 	licenseId;
		private final String 	name;
		private final boolean	substitution;
		private final String	xmlComment;
		private final String	xmlElement;
		/**
		 * Both lists are held as passed in and returned directly by their getters, so an add made
		 * through a getter changes what every later caller of that constant sees.
		 */
		private final List<String> propertyNameList;
		private final List<String> buildPropertyList;
		
		EngineConfigurationElement(String elementId, String licenseId, String name, String desc, 
										BuildPhase buildPhase, boolean substitution,
										List<String> propertyNameList, List<String> buildPropertyList, 
										String xmlComment, String xmlElement ) {
			this.elementId = elementId;
			this.licenseId = licenseId;
			this.name = name;
			this.desc = desc;
			this.buildPhase = buildPhase;
			this.substitution = substitution;
			this.propertyNameList = propertyNameList;
			this.buildPropertyList = buildPropertyList;
			this.xmlComment = xmlComment;
			this.xmlElement = xmlElement;
		}

		@Override
		public String getId() {return this.elementId;}
		
		@Override
		public String getElementId() {return this.elementId;}

		@Override
		public String getLicenseId() { return this.licenseId; }

		@Override
		public String getName() { return this.name; }

		@Override
		public String getDescription() { return this.desc; }

		@Override
		public BuildPhase getBuildPhase() { return this.buildPhase; }

		@Override
		public boolean getSubstitution() { return this.substitution; }

		@Override
		public List<String> getPropertyNameList() { return this.propertyNameList; }
		@Override
		public List<String> getBuildPropertyList() { return this.buildPropertyList; }

		@Override
		public String getXmlComment() { return this.xmlComment; }

		@Override
		public String getXmlElement() { return this.xmlElement; }
		
		/**
		 * Every case returns null. The final return after the switch is still required, because a
		 * switch statement over an enum does not count as exhaustive for the method's definite
		 * return.
		 */
		@Override
		public Class getDataTypeClass() {
			switch (this) {
			case DEFAULT:	return null;
			case GENERAL:	return null;
			case HUDSON:	return null;
			case PROPERTIES:return null;
			case RBA:		return null;
			case RBF:		return null;
			}
			return null;
		}

		@Override
		public IBuildEngineProperty newConfigProperty(String name, IDebugger dbg) {
			switch (this) {
			case DEFAULT:	return null;
			case GENERAL:	return null;
			case HUDSON:	return null;
			case PROPERTIES:return null;
			case RBA:		return null;
			case RBF:		return null;
			}
			return null;
		}
		
		/**
		 * Returns null for all six constants, so a caller must check the result before using it.
		 */
		@Override
		public IBuildEngineDataCollector newDataInstance(IBuildEngineTask task) {
			switch (this) {
			case DEFAULT:	return null;
			case GENERAL:	return null;
			case HUDSON:	return null;
			case PROPERTIES:return null;
			case RBA:		return null;
			case RBF:		return null;
			}
			return null;
		}

		/**
		 * Every case breaks without acting, so process and validate return normally for each
		 * constant and never throw, despite their throws clause.
		 */
		@Override
		public void process(IBuildEngine engine, IBuildEngineDataCollector dataCollector, IDebugger dbg) throws TeamRepositoryException {
			switch (this) {
			case DEFAULT:	break;
			case GENERAL:	break;
			case HUDSON:	break;
			case PROPERTIES:break;
			case RBA:		break;
			case RBF:		break;
			}
		}

		@Override
		public void validate(IBuildEngineDataCollector dataCollector, IDebugger dbg) throws TeamRepositoryException {
			switch (this) {
			case DEFAULT:	break;
			case GENERAL:	break;
			case HUDSON:	break;
			case PROPERTIES:break;
			case RBA:		break;
			case RBF:		break;
			}
		}
	};
	
}
