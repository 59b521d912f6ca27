/*
 * Upgrades the XML text of a process specification when its work item version is missing or below
 * 19, using two text-level rewrites in sequence. Each rewrite parses the XML it receives into a
 * specification model through getProjectConfiguration and walks the project configuration data
 * looking for specific configuration ids. It records Replacement ranges keyed on element offsets
 * in that same text, and processReplacements applies them. The second rewrite parses the output of
 * the first, so its offsets fit its own input. Inserted fragments are built from string templates
 * whose line feeds are converted to the document's own line separator.
 */
package com.ibm.team.tpt.internal.service;

import com.ibm.team.process.common.IProcessConfigurationData;
import com.ibm.team.process.common.IProcessConfigurationElement;
import com.ibm.team.process.common.ModelElement;
import com.ibm.team.process.internal.common.model.specification.DataElement;
import com.ibm.team.process.internal.common.model.specification.ProcessSpecificationModel;
import com.ibm.team.process.internal.common.model.specification.ProjectConfigurationElement;
import com.ibm.team.process.internal.service.migration.AbstractProcessMigrationHelper;
import com.ibm.team.process.internal.service.migration.IProcessMigrationHelper.Replacement;
import com.ibm.team.repository.common.TeamRepositoryException;

import java.util.Iterator;
import java.util.SortedSet;
import java.util.TreeSet;

/**
 * Suppresses Eclipse restricted-access warnings raised by the internal process model and migration
 * packages imported here.
 */
@SuppressWarnings("restriction")
public class TPTProcessMigrationHelper extends	AbstractProcessMigrationHelper {
	
	/**
	 * Work item exported versions below this value are migrated: "18" is migrated and "19" is left
	 * as is.
	 */
	public static final int THRESHOLD_VERSION_NUMBER = 19;
	public static final String WORKITEM_TYPES_CONFIG_ID = "com.ibm.team.workitem.configuration.workItemTypes";
	public static final String PLAN_TYPES_CONFIG_ID = "com.ibm.team.apt.configuration.plantypes";
	public static final String PLAN_MODES_CONFIG_ID = "com.ibm.team.apt.configuration.planmodes";
	public static final String PROCESS_NATURE_TRADITIONAL_CONFIG_ID = "com.ibm.team.apt.configuration.processNature";
	public static final String PROCESS_NATURE_TRADITIONAL_ELEMENT_ID = "com.ibm.team.planning.processNature.traditional";
	public static final String ELEMENT_NAME_PLANMODES = "planmodes";
	public static final String ELEMENT_NAME_PLANMODE = "planmode";
	public static final String ELEMENT_NAME_PLANTYPE = "plantype";
	

	public static final String ATTRIBUTE_DEFINITIONS = "attributeDefinitions";
	public static final String EXPOSURE_ATTRIBUTE_ID = "com.ibm.team.workitem.workItemType.risk.exposure";
	public static final String PROBABILITY_COST_ATTRIBUTE_ID = "com.ibm.team.workitem.workItemType.risk.probabilitycost";
	/**
	 * Includes the trailing space, so removing it from a start tag keeps single spacing between
	 * the remaining attributes. It has no regex metacharacters, so replaceAll removes it
	 * literally.
	 */
	public static final String READ_ONLY_ATTRIBUTE = "readOnly=\"true\" ";
	
	public static final String EDITOR_PRESENTATIONS = "com.ibm.team.workitem.editor.configuration.presentations";
	public static final String SECTION_TAG = "section";
	public static final String ID = "id";
	public static final String ATTRIBUTE_ID = "attributeId";
	public static final String DEFINITION = "definition";
	
	/**
	 * Both the inserted definition and the inserted plan type reference use this plan mode id. A
	 * plan type that already lists it marks the specification as migrated.
	 */
	public static final String PLANMODE_RANKING_VIEW_ID =	"com.ibm.team.apt.viewmodes.internal.formalRankedList";		
	/**
	 * Reference added to a plan type's planmodes list; the leading tabs indent it under the
	 * existing reference it is appended after.
	 */
	public static final String PLANMODE_REFERENCE_FOR_RANKED_LIST	= "\t\t\t\t\t\t<planmode definition=\"" + PLANMODE_RANKING_VIEW_ID + "\"/>";	
	
	// placeholder that is replaced by the localized label of the ranked list plan mode
	public static final String PLANMODE_LABEL_ID = "%formalpm_spec_ranked_list_483";
	
	/**
	 * Ranked list plan mode definition inserted before the first existing planmode. Before use,
	 * its line feeds become the document's line separator and the label placeholder becomes a
	 * localized string. It ends with a newline and indentation so the original planmode tag keeps
	 * its own line.
	 */
	public static final String PLANMODE_DEFINITION_FOR_RANKED_LIST =
	                      "<!-- ************** Ranked List ******************************* -->\n\t\t\t\t" +
			                 "<planmode id=\"" + PLANMODE_RANKING_VIEW_ID + "\" name=\"" + PLANMODE_LABEL_ID + "\" progressMode=\"NONE\">\n\t\t\t\t\t" +
			                 "<viewmode definition=\"com.ibm.team.apt.internal.viewmode.backlog\"/>\n\t\t\t\t\t" +
			                 "<groupmode definition=\"com.ibm.team.apt.groupmode.none\"/>\n\t\t\t\t\t" +
			                 "<sortmode definition=\"com.ibm.team.apt.sortmode.ranking\"/>\n\t\t\t\t\t" +
			                 "<filters>\n\t\t\t\t\t\t" +
			                    "<filter definition=\"com.ibm.team.apt.filter.resolved\"/>\n\t\t\t\t\t" +
			                 "</filters>\n\t\t\t\t\t" +
			                 "<columns>\n\t\t\t\t\t\t" +
			                    "<column attribute=\"com.ibm.team.apt.attribute.planitem.estimate\"/>\n\t\t\t\t\t\t" +
			                    "<column attribute=\"com.ibm.team.apt.attribute.planitem.priority\"/>\n\t\t\t\t\t\t" +
			                    "<column attribute=\"com.ibm.team.apt.attribute.planitem.humanReadableRanking\"/>\n\t\t\t\t\t" +
			                 "</columns>\n\t\t\t\t" +
			                 "</planmode>\n\t\t\t\t";			                  
	
	// replaces the "/>" of a presentation element so that it gets a nested read-only property
	public static final String PROPERTY_READ_ONLY_SUBSTITUTE =
		">\n\t\t\t\t\t\t<property key=\"readonly\" value=\"true\"/>\n\t\t\t\t\t</presentation>"; 
						
	
	/**
	 * Regex matching a line feed, used with replaceAll to switch template line breaks to the
	 * separator that getNewLine reports for the document.
	 */
	public static final String DEFAULT_NEWLINE_REGEX = "\\n";			
	/**
	 * Compared against the last two characters of a presentation start tag to detect a
	 * self-closing element.
	 */
	public static final String ELEMENT_END = "/>";	

	public TPTProcessMigrationHelper() {}

	public String migrateSpecification(String xmlText, String originalXml) throws TeamRepositoryException {
		// Looks up the exported version recorded for the work item component and delegates, so
		// callers need not supply it.
		String version = getExportedVersion("com.ibm.team.workitem");
		return migrateSpecification(xmlText,originalXml, version);
	}
	
	/**
	 * A null version counts as old and triggers migration; a version that is not an integer makes
	 * Integer.parseInt throw NumberFormatException. The attribute step runs first and the ranked
	 * list step reparses its result.
	 */
	public String migrateSpecification(String xmlText, String originalXml, String version)	throws TeamRepositoryException {			
	    
	    if (version == null || (Integer.parseInt(version) < THRESHOLD_VERSION_NUMBER))
	    {
	    	xmlText = migrateAttributesInTraditionalTemplate(xmlText);
	        xmlText = migrateRankedListViewInTraditionalTemplate(xmlText);
	        
	    }
	    return xmlText;
	}
	
	/**
	 * Removes the readOnly attribute from the risk exposure and probability cost
	 * attribute definitions and instead adds a read-only property to their
	 * editor presentations.
	 */
	public String migrateAttributesInTraditionalTemplate(String xmlText) throws TeamRepositoryException {
	   
		// Empty when the specification has no project configuration data, in which case no
		// replacements are collected.
		IProcessConfigurationData[] datas = getProjectConfiguration(xmlText);
		
		String newLine = getNewLine(xmlText);
		
		// One sorted set collects the replacements from both configuration blocks, and they are
		// applied in a single call at the end, so every offset refers to the unmodified xmlText.
		SortedSet<Replacement> replacements = new TreeSet<Replacement>();
		for (IProcessConfigurationData data : datas)
		{			
			// Attribute definitions are matched on their id attribute.
			if (data.getId().equals(WORKITEM_TYPES_CONFIG_ID)) {
				IProcessConfigurationElement[] configElements = data.getElements();
				for (int j = 0; j < configElements.length; j++) {
					ModelElement configElement = (ModelElement)configElements[j];
					if (ATTRIBUTE_DEFINITIONS.equals(configElement.getName()))
					{
						for (IProcessConfigurationElement child : configElement.getChildElements())
						{
							ModelElement presentation = (ModelElement) child;
							if (EXPOSURE_ATTRIBUTE_ID.equals(presentation.getAttribute(ID)) ||
								PROBABILITY_COST_ATTRIBUTE_ID.equals(presentation.getAttribute(ID)) ) {
								// The range runs from the element start up to, but not including,
								// the start tag's closing '>', so only the tag's attributes are
								// rewritten. For example, a tag with id="...risk.exposure"
								// readOnly="true" name="Exposure" loses readOnly and its trailing
								// space.
								String original = xmlText.substring(presentation.getStartOffset(), presentation.getStartTagEndOffset());
								String replacement = original.replaceAll(READ_ONLY_ATTRIBUTE,"");
								replacements.add( new Replacement(presentation.getStartOffset(),presentation.getStartTagEndOffset(), replacement));
							}
						}
					}
				}
			}			
			
			if (data.getId().equals(EDITOR_PRESENTATIONS)) {				
				// Converted once per editor presentations block so the inserted lines match the
				// document's line separator.
				String read_only_substitute = PROPERTY_READ_ONLY_SUBSTITUTE.replaceAll(DEFAULT_NEWLINE_REGEX, newLine);
				IProcessConfigurationElement[] configElements = data.getElements();
				for (int j = 0; j < configElements.length; j++) {
					ModelElement configElement = (ModelElement)configElements[j];
					if (SECTION_TAG.equals(configElement.getName()))
					{
						for (IProcessConfigurationElement child : configElement.getChildElements())
						{
							ModelElement presentation = (ModelElement) child;
							// Presentations are matched on attributeId rather than id.
							if (EXPOSURE_ATTRIBUTE_ID.equals(presentation.getAttribute(ATTRIBUTE_ID)) ||
								PROBABILITY_COST_ATTRIBUTE_ID.equals(presentation.getAttribute(ATTRIBUTE_ID)) ) {
								String attributeId = presentation.getAttribute(ATTRIBUTE_ID);
								if (!(EXPOSURE_ATTRIBUTE_ID.equals(attributeId) || PROBABILITY_COST_ATTRIBUTE_ID.equals(attributeId) )) {
									continue;
								}
								// check whether the start tag ends with "/>"
								String substringEnd = xmlText.substring(presentation.getStartTagEndOffset()-1, 
										                               presentation.getStartTagEndOffset()+1);
								// Only self-closing presentations are rewritten. "/>" becomes ">",
								// a nested readonly property and a closing presentation tag, so a
								// tag ending in kind="x"/> gains a child property. Presentations
								// that already have a body are left as they are.
								if (substringEnd.equals(ELEMENT_END)) {
									replacements.add( new Replacement(presentation.getStartTagEndOffset()-1,
										                   presentation.getStartTagEndOffset()+1,	read_only_substitute));									  
									}
								}
							}
					}
				}
			}											
		} 
		return processReplacements(xmlText, replacements);			  			      				
	}
	
	
	/**
	 * Returns true only when a traditional process nature element and a plan modes configuration
	 * are both present and no plan type's planmodes list already references the ranked list plan
	 * mode.
	 */
	public boolean doesRankedListViewNeedMigration(String xmlText)
			throws TeamRepositoryException
	{
		IProcessConfigurationData[] datas = getProjectConfiguration(xmlText);
		boolean hasPlanmodes = false;
		boolean isTraditionalPlan = false;

		for (IProcessConfigurationData data : datas)
		{
			// look for the traditional process nature
			if (data.getId().equals(PROCESS_NATURE_TRADITIONAL_CONFIG_ID))
			{
				IProcessConfigurationElement[] configurationElements = data.getElements();
				for (int j = 0; j < configurationElements.length; j++)
				{
					ModelElement processNatureElement = (ModelElement) configurationElements[j];
					String id = processNatureElement.getAttribute("id");
					if (id.equals(PROCESS_NATURE_TRADITIONAL_ELEMENT_ID))
					{
						isTraditionalPlan = true;
					}
				}
			}

			// The presence of this configuration block is enough; its contents are not inspected.
			if (data.getId().equals(PLAN_MODES_CONFIG_ID))
			{
				hasPlanmodes = true;
			}

			if (data.getId().equals(PLAN_TYPES_CONFIG_ID))
			{
				IProcessConfigurationElement[] configElements = data.getElements();
				for (int j = 0; j < configElements.length; j++)
				{
					ModelElement planTypeElement = (ModelElement) configElements[j];
					if (planTypeElement.getName().equals(ELEMENT_NAME_PLANTYPE))
					{
						Iterator<IProcessConfigurationElement> it = planTypeElement.getChildElements().iterator();
						while (it.hasNext())
						{
							ModelElement child = (ModelElement) it.next();
							if (child.getName().equals(ELEMENT_NAME_PLANMODES))
							{
								Iterator<IProcessConfigurationElement> childIt = child.getChildElements().iterator();
								while (childIt.hasNext())
								{
									ModelElement elem = (ModelElement) childIt.next();
									if (elem.getName().equals(ELEMENT_NAME_PLANMODE))
									{
										String definition = elem.getAttribute(DEFINITION);
										if (definition.equals(PLANMODE_RANKING_VIEW_ID))
										{
											// A plan type that already lists the ranked list mode
											// means the migration has been applied, so the search
											// stops at once, whatever flags have been seen so far.
											return false;
										}
									}
								}
							}
						}
					}
				}
			}
		}

		if (isTraditionalPlan && hasPlanmodes)
		{
			return true;
		}

		return false;
	}
	
	public String migrateRankedListViewInTraditionalTemplate(String xmlText) throws TeamRepositoryException {
			
		// Returns the input unchanged when no migration is needed, which also stops a rerun on
		// migrated text from inserting the definition twice.
		if (!doesRankedListViewNeedMigration(xmlText)) {
			return xmlText;
		}
		
		String newLine = getNewLine(xmlText);
		// The placeholder is replaced with the localized label before line separators are
		// converted.
		String  plannedModeDefinitionForRankedList_updated = PLANMODE_DEFINITION_FOR_RANKED_LIST.replace("%formalpm_spec_ranked_list_483", Messages.getServerString("TPTProcessMigrationHelper.RankedListLabel"));
		plannedModeDefinitionForRankedList_updated = plannedModeDefinitionForRankedList_updated.replaceAll(DEFAULT_NEWLINE_REGEX, newLine);		
		
			
		// Parsed again from the same text after the check, so element offsets match xmlText.
		IProcessConfigurationData[] datas = getProjectConfiguration(xmlText);
		
		SortedSet<Replacement> replacements = new TreeSet<Replacement>();
		for (IProcessConfigurationData data : datas)
		{						
			if (data.getId().equals(PLAN_MODES_CONFIG_ID))
			{					
				IProcessConfigurationElement[] configElements = data.getElements();
				for (int j = 0; j < configElements.length; j++)
				{
					ModelElement configElement = (ModelElement) configElements[j];
					if (configElement.getName().equals(ELEMENT_NAME_PLANMODE))
					{
						// Replaces the first planmode start tag, without its closing '>', with the
						// ranked list definition followed by that same tag text, which inserts the
						// definition just before it. The break limits this to one insertion per
						// plan modes block.
						String planModeSpec = xmlText.substring(configElement.getStartOffset(), configElement.getStartTagEndOffset());
						StringBuilder planModeStringBuilder = new StringBuilder(plannedModeDefinitionForRankedList_updated);
						planModeStringBuilder.append(planModeSpec);
						replacements.add(new Replacement(configElement.getStartOffset(), configElement.getStartTagEndOffset(), planModeStringBuilder.toString()));
						break;
					}
				}
			}				
					
			if (data.getId().equals(PLAN_TYPES_CONFIG_ID))
			{
				IProcessConfigurationElement[] configElements = data.getElements();
				for (int j = 0; j < configElements.length; j++)
				{
					ModelElement configElement = (ModelElement) configElements[j];
					if (configElement.getName().equals(ELEMENT_NAME_PLANTYPE))
					{
						Iterator<IProcessConfigurationElement> it = configElement.getChildElements().iterator();
						while (it.hasNext())
						{
							ModelElement child = (ModelElement) it.next();
							if (child.getName().equals(ELEMENT_NAME_PLANMODES))
							{
								Iterator<IProcessConfigurationElement> childIt = child.getChildElements().iterator();
								while (childIt.hasNext())
								{
									ModelElement elem = (ModelElement) childIt.next();
									if (elem.getName().equals(ELEMENT_NAME_PLANMODE))
									{
										// The +1 includes the closing '>' of the first reference,
										// such as <planmode definition="a"/>, and the new ranked
										// list reference is appended after it on a new line.
										String planModeRefSpec = xmlText.substring(elem.getStartOffset(), elem.getStartTagEndOffset() + 1);
										planModeRefSpec = planModeRefSpec + "\n" + PLANMODE_REFERENCE_FOR_RANKED_LIST;
										// Converts the added line feed to the document's
										// separator.
										planModeRefSpec = planModeRefSpec.replaceAll(DEFAULT_NEWLINE_REGEX, newLine);
										replacements.add(new Replacement(elem.getStartOffset(), elem.getStartTagEndOffset() + 1, planModeRefSpec));
										// Only the first planmode in each planmodes list is used,
										// so each plan type gains one new reference.
										break;
									}
								}

							}
						}
					}
				}
			}
		}
		
		return processReplacements(xmlText, replacements);				
		}
	
	/**
	 * Parses xmlText into a specification model and returns the configuration data of its project
	 * configuration. A missing project configuration or data element yields an empty array rather
	 * than null, so callers can loop without checks.
	 */
	private IProcessConfigurationData[] getProjectConfiguration(String xmlText) throws TeamRepositoryException {
		ProcessSpecificationModel model = createSpecificationModel(xmlText);
		DataElement data = null;
		ProjectConfigurationElement element = model.getProjectConfiguration();
		if (element != null) {
			data = element.getData(); 
		}
		
		IProcessConfigurationData[] datas = (data!=null) 
				                             ? (IProcessConfigurationData[])data.getConfigurationData()
				                             : new IProcessConfigurationData[0];
				                             
				                             
		return datas;
	}	
	
		
}
