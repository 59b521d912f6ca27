/*
 * Catalogs the engine templates a build definition can use as EngineTemplate constants. Each
 * constant fixes an id, display text, an alias list, a definition-data flag, four engine-kind
 * flags of which exactly one is true, one required configuration element and a list of supported
 * ones. The configuration elements are constants of IBuildEngineConfigurationDetailsEnumeration,
 * so referencing them initializes that enum first. All fields are final and set once by the
 * constructor.
 */
package com.ibm.team.build.extensions.common;

import com.ibm.team.build.extensions.common.nls.Descriptions;

import java.util.ArrayList;
import java.util.List;

/*
 * Interface enumerates details for defining Engine Templates in Build Definition 
 */
public interface IBuildEngineDetailsEnumeration {
	
	/**
	 * DEFAULT and JBE pass identical arguments, including the same id, so they differ only by
	 * constant name and ordinal. Both require the DEFAULT configuration element and support none.
	 */
	public enum EngineTemplate {
		// platform provided engine templates
		DEFAULT("com.ibm.team.build.engine.jbe",
				/*	name 		*/	Descriptions.BuildEngineTemplateJbeName,
				/*	description */	Descriptions.BuildEngineTemplateJbeDescription,
				/*	aliases		*/	new ArrayList<String>(),
				/*	dd required */	false,
				/*	hdsn	 	*/	false,
				/*	jbe		 	*/	true,
				/*	rba		 	*/	false, 
				/*	rbf		 	*/	false,
				/* required 	*/	IBuildEngineConfigurationDetailsEnumeration.EngineConfigurationElement.DEFAULT,
				/* supported 	*/	new ArrayList<IBuildEngineConfigurationDetailsEnumeration.EngineConfigurationElement>()
				),
		/**
		 * Aliases are built with an anonymous ArrayList subclass and an instance initializer.
		 * List.contains compares with equals, which is case-sensitive, so each capitalization is
		 * listed on its own.
		 */
		HUDSON("com.ibm.rational.connector.hudson.engine.template",
				/*	name 		*/	Descriptions.BuildEngineTemplateHudsonName,
				/*	description */	Descriptions.BuildEngineTemplateHudsonDescription,
				/*	aliases		*/	new ArrayList<String>() {
					// The anonymous subclass inherits Serializable from ArrayList, so it declares
					// serialVersionUID to keep a fixed serial form.
					private static final long serialVersionUID = 1L;

				{add("hdsn");add("Hdsn");
											add("hudson");add("Hudson"); 
											add("Hudson/Jenkins");add("Hudson/Jenkins Build Engine");}},
				/*	dd required */	false,
				/*	hdsn	 	*/	true,
				/*	jbe		 	*/	false,
				/*	rba		 	*/	false, 
				/*	rbf		 	*/	false,
				/* required 	*/	IBuildEngineConfigurationDetailsEnumeration.EngineConfigurationElement.HUDSON,
				/* supported 	*/	new ArrayList<IBuildEngineConfigurationDetailsEnumeration.EngineConfigurationElement>() {
					private static final long serialVersionUID = 1L;

				{add(IBuildEngineConfigurationDetailsEnumeration.EngineConfigurationElement.HUDSON);}}
				), 
		
		JBE("com.ibm.team.build.engine.jbe",
				/*	name 		*/	Descriptions.BuildEngineTemplateJbeName,
				/*	description */	Descriptions.BuildEngineTemplateJbeDescription,
				/*	aliases		*/	new ArrayList<String>(),
				/*	dd required */	false,
				/*	hdsn	 	*/	false,
				/*	jbe		 	*/	true,
				/*	rba		 	*/	false, 
				/*	rbf		 	*/	false,
				/* required 	*/	IBuildEngineConfigurationDetailsEnumeration.EngineConfigurationElement.DEFAULT,
				/* supported 	*/	new ArrayList<IBuildEngineConfigurationDetailsEnumeration.EngineConfigurationElement>()
				),
		/**
		 * RBA is the only template whose definition-data flag is true. For HUDSON, RBA and RBF the
		 * required element is also the sole supported element.
		 */
		RBA("com.ibm.rational.brinonix.buildagent.engine",
				/*	name 		*/	Descriptions.BuildEngineTemplateRbaName,
				/*	description */	Descriptions.BuildEngineTemplateRbaDescription,
				/*	aliases		*/	new ArrayList<String>() {
					private static final long serialVersionUID = 1L;

				{add("rba");add("Rba");
											add("Rational Build Agent"); add("Rational Build Agent Engine");}},
				/*	dd required */	true,
				/*	hdsn	 	*/	false,
				/*	jbe		 	*/	false,
				/*	rba		 	*/	true, 
				/*	rbf		 	*/	false,
				/* required 	*/	IBuildEngineConfigurationDetailsEnumeration.EngineConfigurationElement.RBA,
				/* supported 	*/	new ArrayList<IBuildEngineConfigurationDetailsEnumeration.EngineConfigurationElement>() {
					private static final long serialVersionUID = 1L;

				{add(IBuildEngineConfigurationDetailsEnumeration.EngineConfigurationElement.RBA);}}
				), 
		RBF("com.ibm.rational.connector.brinonix.engine.template",
				/*	name 		*/	Descriptions.BuildEngineTemplateRbfName,
				/*	description */	Descriptions.BuildEngineTemplateRbfDescription,
				/*	aliases		*/	new ArrayList<String>() {
					private static final long serialVersionUID = 1L;

				{add("rbf");add("Rbf"); 
											add("Rational Build Forge");add("Rational Build Forge Engine");}},
				/*	dd required */	false,
				/*	hdsn	 	*/	false,
				/*	jbe		 	*/	false,
				/*	rba		 	*/	false, 
				/*	rbf		 	*/	true,
				/* required 	*/	IBuildEngineConfigurationDetailsEnumeration.EngineConfigurationElement.RBF,
				/* supported 	*/	new ArrayList<IBuildEngineConfigurationDetailsEnumeration.EngineConfigurationElement>() {
					private static final long serialVersionUID = 1L;

				{add(IBuildEngineConfigurationDetailsEnumeration.EngineConfigurationElement.RBF);}}
				);
		
		private final String id;
		private final String name;
		private final String desc;
		private final List<String> aliasList;
		/**
		 * dd backs isDefinitionDataRequired. Each of hdsn, jbe, rba and rbf is true for exactly
		 * one engine kind, with DEFAULT and JBE both setting jbe.
		 */
		private final boolean dd;
		private final boolean hdsn;
		private final boolean jbe;
		private final boolean rba;
		private final boolean rbf;
		/**
		 * For DEFAULT and JBE the required element, EngineConfigurationElement.DEFAULT, is absent
		 * from their empty supported list, so checking the required element against
		 * supportedElements fails for them.
		 */
		private final IBuildEngineConfigurationDetailsEnumeration.EngineConfigurationElement requiredElement;
		private final List<IBuildEngineConfigurationDetailsEnumeration.EngineConfigurationElement> supportedElements;
		

		EngineTemplate(	String id, 
				String name, 
				String desc,
				List<String> aliasList, 
				boolean dd, 
				boolean hdsn, 
				boolean jbe, 
				boolean rba, 
				boolean rbf,
				IBuildEngineConfigurationDetailsEnumeration.EngineConfigurationElement requiredElement,
				List<IBuildEngineConfigurationDetailsEnumeration.EngineConfigurationElement> supportedElements) 
		{
			this.id = id;
			this.name = name;
			this.desc = desc;
			// Lists are kept by reference and handed out by their getters, so a caller's change to
			// an alias or supported list is shared by every user of that constant.
			this.aliasList = aliasList;
			this.dd = dd;
			this.hdsn = hdsn;
			this.jbe = jbe;
			this.rba = rba;
			this.rbf = rbf;
			this.requiredElement = requiredElement;
			this.supportedElements = supportedElements;
		}
	
		public String getId() { return this.id; }
		
		public String getName() { return this.name; }
		
		public String getDescription() { return this.desc; }
		
		public List<String> getAliasList() { return this.aliasList; }
		
		/**
		 * Returns the constant itself, so a template can be passed wherever an accessor for its
		 * EngineTemplate is expected.
		 */
		public EngineTemplate getEngineTemplate() { return this; }

		public IBuildEngineConfigurationDetailsEnumeration.EngineConfigurationElement getRequiredElement() { return this.requiredElement; }
		
		public List<IBuildEngineConfigurationDetailsEnumeration.EngineConfigurationElement> getSupportedElements() { return this.supportedElements; }
		
		public boolean isDefinitionDataRequired() { return this.dd; }
		
		public boolean isHdsn() { return this.hdsn; }
		
		public boolean isJbe() { return this.jbe; }
		
		public boolean isRba() { return this.rba; }
		
		public boolean isRbf() { return this.rbf; }
	}
		
}
