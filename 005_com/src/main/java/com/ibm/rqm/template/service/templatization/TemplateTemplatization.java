/*
 * Saves a project area's test templates and their sections as a byte array, and recreates them
 * from that array in another project area. On save, the templates and sections for the project
 * area are fetched and converted to serializable copies. Both arrays are bundled in one
 * TemplatesAndSectionSerializables object, which the serializer turns into bytes. On restore, the
 * sections are created first, producing a map from each saved section item id to its new id or to
 * the deprecated marker. The templates are then created with their section JSON rewritten through
 * that map, so sections must come before templates.
 */
package com.ibm.rqm.template.service.templatization;

import com.ibm.rqm.common.service.util.ExceptionUtil;
import com.ibm.rqm.common.service.util.JSONUtil;
import com.ibm.rqm.common.service.util.LogUtils;
import com.ibm.rqm.planning.common.editor.EditorExtensionRegistry;
import com.ibm.rqm.planning.common.web.editor.dto.Section;
import com.ibm.rqm.planning.service.internal.rest.TestArtifactRestCommon;
import com.ibm.rqm.template.common.service.ITemplateRestService;
import com.ibm.rqm.template.common.service.ITemplateRestService.GetTemplateParms;
import com.ibm.rqm.template.common.service.ITemplateRestService.PostTemplateParms;
import com.ibm.rqm.template.common.service.ITemplateSectionRestService;
import com.ibm.rqm.template.common.service.ITemplateSectionRestService.GetSectionParms;
import com.ibm.rqm.template.common.service.ITemplateSectionRestService.PostSectionParms;
import com.ibm.rqm.template.common.web.rest.dto.TemplateDTO;
import com.ibm.team.process.common.IProjectAreaHandle;
import com.ibm.team.process.service.ITemplatizationParticipant;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.common.json.JSONArray;
import com.ibm.team.repository.common.json.JSONObject;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;

public class TemplateTemplatization extends TestArtifactRestCommon implements ITemplatizationParticipant {

	private static Logger log = Logger.getLogger(TemplateTemplatization.class);
	
	/**
	 * Marker id that createSections maps to for each registry section with no extension
	 * configuration; fixSections drops template section entries whose itemId equals it, ignoring
	 * case.
	 */
	public static String deprecatedSection = "DEPRECATED";
	
	ITemplateRestService getTemplateRestSvc(){
		return getService(ITemplateRestService.class);
	}
	
	ITemplateSectionRestService getTemplateSectionRestSvc(){
		return getService(ITemplateSectionRestService.class);
	}

	private TemplateTemplatizationSerializer serializer = new TemplateTemplatizationSerializer();

	/**
	 * Templates are fetched before sections, both filtered by the project area's UUID; any
	 * Throwable is logged and rethrown as a TeamRepositoryException.
	 */
	public byte[] getDataToBeSavedInTemplate(IProjectAreaHandle projectAreaHandle) throws TeamRepositoryException {
		try {
			// Get and serialize templates
			GetTemplateParms params = new GetTemplateParms();
			params.processAreaUUID = projectAreaHandle.getItemId().getUuidValue();
			TemplateDTO[] templates = getTemplateRestSvc().getTemplates(params);
			TemplateSerializable[] templateSerializables = toTemplateSerializable(templates);
			
			// Get and serialize static sections
			GetSectionParms paramsSection = new GetSectionParms();
			paramsSection.processAreaUUID = projectAreaHandle.getItemId().getUuidValue();
			Section[] sections = getTemplateSectionRestSvc().getSections(paramsSection);
			SectionSerializable[] sectionSerializables = toSectionSerializable(sections);
			
			return doSerialize(sectionSerializables, templateSerializables);

		} catch (Throwable e) {
			log.error(LogUtils.getMessage("com.ibm.rqm.planning.service",
					"PROCESS_ATTACHMENT_EXPORT_ERROR"), e);
			throw ExceptionUtil.wrapAsTeamRepositoryException(e);
		}
	}

	public void restoreDataFromTemplate(IProjectAreaHandle projectAreaHandle,
			byte[] data) throws TeamRepositoryException {
		try {
			// Create the static sections
			TemplatesAndSectionSerializables serializables = deserialize(data);
			// Stays null when no sections were saved, and updateItemIds then leaves every
			// template's section JSON unchanged.
			Map<String, String> links = null;
			if (serializables.sectionSerializables != null) {
				links = createSections(serializables.sectionSerializables,
						projectAreaHandle.getItemId());
			}

			if (serializables.templateSerializables != null) {
				createTemplates(serializables.templateSerializables,
						projectAreaHandle.getItemId(), links);
			}
		} catch (Throwable e) {
			log.error(LogUtils.getMessage("com.ibm.rqm.planning.service",
					"PROCESS_ATTACHMENT_IMPORT_ERROR"), e);
			throw ExceptionUtil.wrapAsTeamRepositoryException(e);
		}
	}

	private byte[] doSerialize(SectionSerializable[] sections, TemplateSerializable[] templates)
			throws TeamRepositoryException {
		// Returns null only when both arrays are null; if just one is null the other is still
		// saved, and restore checks each array separately.
		if (templates == null && sections == null) {
			return null;
		}else{
			TemplatesAndSectionSerializables templatesAndSections = new TemplatesAndSectionSerializables();
			templatesAndSections.templateSerializables = templates;
			templatesAndSections.sectionSerializables = sections;
			return serializer.serialize(templatesAndSections);
		}

	}

	protected TemplatesAndSectionSerializables deserialize(byte[] data) throws TeamRepositoryException{
		
		// If the bytes hold some other type, the cast throws ClassCastException, which
		// restoreDataFromTemplate wraps like any other failure.
		return (TemplatesAndSectionSerializables) serializer.deserialize(data);
		
	}
	
	
	/**
	 * Converts the given templates into an array of TemplateSerializable.
	 */
	protected TemplateSerializable[] toTemplateSerializable(TemplateDTO[] templates) throws TeamRepositoryException {
		// Null input yields null, so doSerialize can tell "nothing fetched" apart from an empty
		// array, which yields an empty array.
		if (templates == null) {
			return null;
		}
		List<TemplateSerializable> serializables = new ArrayList<TemplateSerializable>();
		for (TemplateDTO template : templates) {
			TemplateSerializable serializable = new TemplateSerializable();
			serializable.setFromTemplateDTO(template);
			serializables.add(serializable);
		}
		return serializables.toArray(new TemplateSerializable[serializables
				.size()]);
	}
	
	/**
	 * Mirrors toTemplateSerializable: null stays null and each Section is copied through
	 * setFromSection in order.
	 */
	protected SectionSerializable[] toSectionSerializable(Section[] sections) throws TeamRepositoryException {
		if (sections == null) {
			return null;
		}
		List<SectionSerializable> serializables = new ArrayList<SectionSerializable>();
		for (Section section : sections) {
			SectionSerializable serializable = new SectionSerializable();
			serializable.setFromSection(section);
			serializables.add(serializable);
		}
		return serializables.toArray(new SectionSerializable[serializables.size()]);
	}	


	protected void createTemplates(
			TemplateSerializable[] templateSerializables, UUID projectArea, Map<String,String> links)
			throws TeamRepositoryException {
		// Every template is posted as a new item in the target project area with the saved id,
		// name, editor and flags.
		for (TemplateSerializable serializable : templateSerializables) {
			PostTemplateParms _params = new PostTemplateParms();
			
			_params.processAreaUUID = projectArea.getUuidValue();
			_params.isNewItem = true;
			_params.name = serializable.name;
			_params.editorId = serializable.editorId;
			_params.id = serializable.id;
			_params.description  = serializable.description;
			_params.isDefault = serializable.isDefault;
			_params.isModifiable = serializable.modifiable;
			// Ids are remapped before filtering, so a deprecated section's old id first becomes
			// the marker and is then removed. For example, with links {"_a"->"DEPRECATED",
			// "_b"->"_n"}, [{"itemId":"_a"},{"itemId":"_b"}] becomes [{"itemId":"_n"}].
			_params.sectionsJsonString = this.fixSections(updateItemIds(serializable.sectionsJsonString, links));
			
			getTemplateRestSvc().postTemplate(_params);
		}
	}

	/**
	 * Rebuilds the array keeping each object whose itemId is not the marker; an entry without
	 * itemId gives null, which equalsIgnoreCase treats as unequal, so it is kept. Elements are
	 * expected to be JSON objects, as the typed toArray requires.
	 */
	private String fixSections(String sectionsJsonString) throws TeamRepositoryException {
		JSONArray fixedArray = new JSONArray();
		JSONArray jsonArray = JSONUtil.toJSONArray(sectionsJsonString);
		JSONObject[] jsonObjects = (JSONObject[]) jsonArray.toArray(new JSONObject[jsonArray.size()]);
		for(JSONObject sectionJson : jsonObjects){
			String itemId = (String) sectionJson.get("itemId");
			
			if (!(deprecatedSection.equalsIgnoreCase(itemId)))
				fixedArray.add(sectionJson);

		}
		return fixedArray.toString();
	}

	/**
	 * Applies each map entry with String.replaceAll, so each old id is used as a regular
	 * expression, every matching occurrence anywhere in the JSON text is replaced, and HashMap
	 * iteration order decides the sequence of replacements.
	 */
	protected String updateItemIds(String sectionsJsonString,
			Map<String, String> links) {
		if (links != null) {
			for (String oldId : links.keySet()) {
				String newId = links.get(oldId);
				sectionsJsonString = sectionsJsonString.replaceAll(oldId, newId);
			}

			return sectionsJsonString;
		} else
			return sectionsJsonString;
		
	}

	/**
	 * Creates the sections and returns a map from each old item id to the new one.
	 */
	protected Map<String, String> createSections(
			SectionSerializable[] SectionSerializables, UUID projectArea)
			throws TeamRepositoryException {
		// Each saved section adds exactly one entry keyed by its old item id, either to the marker
		// or to the item id returned by postSection.
		Map<String,String> links = new HashMap<String,String>();
		for (SectionSerializable serializable : SectionSerializables) {
			
			// Deprecated sections are not posted at all; only their mapping is recorded, so
			// templates can drop references to them.
			if (isDeprecatedStaticSection(serializable)){
				links.put(serializable.itemId, deprecatedSection);
			}
			else{
				PostSectionParms _params = new PostSectionParms();
				_params.processAreaUUID = projectArea.getUuidValue();
				_params.isNewItem = true;
				_params.name = serializable.name;
				_params.allowedEditorsAdded = serializable.allowedEditors;
				_params.id = serializable.id;
				_params.description = serializable.description;
				_params.configurationData = serializable.configurationData;
				_params.attributesJSON = serializable.attributesJSON;
				_params.isRegistrySection = serializable.isRegistrySection;
					
				// The returned Section carries the new item id that template JSON must point to
				// instead of the saved one.
				Section section = getTemplateSectionRestSvc().postSection(_params);
				links.put(serializable.itemId, section.getItemId());
			}
		}
		return links;
	}

	private boolean isDeprecatedStaticSection(
			SectionSerializable serializable) {
		
		// Returns true only for a registry section whose id has no configuration in
		// EditorExtensionRegistry; non-registry sections always return false.
		if(serializable.isRegistrySection){
			//registry section
			if((EditorExtensionRegistry.getInstance()).getSectionExtensionConfiguration(serializable.id) == null)
				return true;
			else
				return false;
		}else{
			//static section
			return false;
		}
		
	}
	
	/**
	 * Single object holding both arrays, written by doSerialize and read back by deserialize;
	 * serialVersionUID must stay as it is for previously saved bytes to deserialize.
	 */
	public static class TemplatesAndSectionSerializables implements Serializable{

		private static final long serialVersionUID = -7114103934997137246L;
		/**
		 * Either array may be null when nothing of that kind was fetched on save.
		 */
		protected TemplateSerializable[] templateSerializables;
		protected SectionSerializable[] sectionSerializables;
		
		public TemplateSerializable[] getTemplateSerializables() {
			return templateSerializables;
		}
		
		public void setTemplateSerializables(
				TemplateSerializable[] templateSerializables) {
			this.templateSerializables = templateSerializables;
		}
		
		public SectionSerializable[] getSectionSerializables() {
			return sectionSerializables;
		}

		public void setSectionSerializables(
				SectionSerializable[] sectionSerializables) {
			this.sectionSerializables = sectionSerializables;
		}
	}
}
