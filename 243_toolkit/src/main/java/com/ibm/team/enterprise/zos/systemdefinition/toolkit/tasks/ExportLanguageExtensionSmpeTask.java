/*
 * Builds the XML element that exports one z/OS language definition's SMP/E packaging settings.
 * doExecute first fills two lookup tables that map repository item UUIDs to names, one for the
 * project area's resource (data set) definitions and one for its function definitions.
 * addLanguageExtension then builds an ld:language element from the packaging item and appends one
 * ld:packaging child for each packaging detail. The tables must be filled before the element is
 * built, because every data set or function reference is written as the name found there rather
 * than as a UUID. The built element is kept in a field and returned to the caller.
 */
package com.ibm.team.enterprise.zos.systemdefinition.toolkit.tasks;

import com.ibm.team.build.extensions.common.util.Verification;
import com.ibm.team.enterprise.systemdefinition.common.IPackagingItem;
import com.ibm.team.enterprise.systemdefinition.common.internal.impl.PackagingItemLanguage;
import com.ibm.team.enterprise.systemdefinition.common.model.IFunctionDefinition;
import com.ibm.team.enterprise.systemdefinition.common.model.ILanguageDefinition;
import com.ibm.team.enterprise.systemdefinition.common.model.IPackagingDetailDefinition;
import com.ibm.team.enterprise.systemdefinition.common.model.IPackagingItemDefinition;
import com.ibm.team.enterprise.systemdefinition.common.model.IResourceDefinition;
import com.ibm.team.enterprise.systemdefinition.common.model.IZosLanguageDefinition;
import com.ibm.team.enterprise.systemdefinition.common.model.Id;
import com.ibm.team.enterprise.systemdefinition.toolkit.tasks.AbstractExportLanguageExtensionTask;
import com.ibm.team.enterprise.zos.systemdefinition.toolkit.nls.Messages;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.util.NLS;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import org.apache.tools.ant.BuildException;
import org.apache.tools.ant.Project;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Ant task extension to create language extensions for export of language definitions with the SMP/e packaging method.
 */
public class ExportLanguageExtensionSmpeTask extends AbstractExportLanguageExtensionTask {

	//============================================================================================
	// ================================== Fields ================================================
	//============================================================================================
	/**
	 * The element returned by the method, storing the data for the current language
	 */
	private Element languageElement;
	
	/**
	 * The element storing the current packaging detail
	 */
	private Element packagingElement;
	
	/**
	 * Store the data set IDs against its name
	 */
	private final Map<String, String> datasetMap = new HashMap<String, String>();
	
	/**
	 * Store the function IDs against its name
	 */
	private final Map<String, String> functionMap = new HashMap<String, String>();
	
	//============================================================================================
	// ================================== Methods - Public ======================================
	//============================================================================================

	@Override
	public Element doExecute( Document document, ILanguageDefinition languageDefinition ) {
		try {
			// Order matters here: both lookup maps are read while attributes are written, so they
			// are filled before addLanguageExtension runs. The maps are instance fields and are
			// not cleared, so entries from an earlier call remain and a repeated UUID just
			// overwrites its name.
			setDatasetMap();
			setFunctionMap();
			addLanguageExtension( document, languageDefinition );
			// Returns the element built by the call above, held in the languageElement field.
			return languageElement;
		} catch (Exception e) {
			// Any failure is printed and rethrown as an Ant BuildException so the build stops.
			// This includes a language definition that is not an IZosLanguageDefinition.
			e.printStackTrace();
			throw new BuildException(e);
		}
	}
	
	//============================================================================================
	// ================================== Methods - Protected ===================================
	//============================================================================================

	protected void addLanguageExtension( Document document, ILanguageDefinition languageDefinition ) {
		
		// The language definition must be a z/OS one; otherwise the cast throws, and doExecute
		// turns that into a BuildException. The SMP/E packaging item is wrapped so its values are
		// read through the IPackagingItem accessors.
		final IZosLanguageDefinition zosLanguageDefinition = (IZosLanguageDefinition) languageDefinition;
		final IPackagingItemDefinition smpePackaging = (IPackagingItemDefinition) zosLanguageDefinition.getSmpePackaging();
		final IPackagingItem packagingItem = new PackagingItemLanguage( smpePackaging );
		
		log( NLS.bind(Messages.LED_FOUND_LANGUAGE_DEFINITION, packagingItem.getName()), Project.MSG_INFO);
		
		// The element gets the toolkit antlib namespace and the ld prefix, so it serializes as
		// ld:language, matching the Ant library namespace of the toolkit tasks.
		languageElement = document.createElementNS("antlib:com.ibm.team.enterprise.zos.systemdefinition.toolkit","language");
		languageElement.setPrefix("ld");

		// Text attributes are written only when non-blank and object-valued ones only when
		// non-null. The boolean flags nonImpacting, deleted, jclincs, shipped, updated, transform
		// and vpl are always written as true or false.
		if ( Verification.isNonBlank(packagingItem.getDescription()) ) {
			languageElement.setAttribute("description", packagingItem.getDescription());
		}
		
		if ( Verification.isNonBlank(packagingItem.getName()) ) {
			languageElement.setAttribute("name", packagingItem.getName());
		}
		languageElement.setAttribute("nonImpacting", Boolean.toString(packagingItem.isNonImpacting()));
		
		if (Verification.isNonBlank(packagingItem.getClazz())) {
			languageElement.setAttribute("class", packagingItem.getClazz());
		}
		
		languageElement.setAttribute("deleted", Boolean.toString(packagingItem.getDeleted()));
		
		if (Verification.isNonNull(packagingItem.getDisttype())) {
			// Enumerated values such as disttype, hfsdata, itemtype and mcsclass are exported by
			// their getName() value.
			languageElement.setAttribute("disttype", packagingItem.getDisttype().getName());
		}
		
		if (Verification.isNonNull(packagingItem.getFmid())) {
			// The FMID is a function definition reference. Its UUID is looked up in functionMap,
			// so the attribute holds that function definition's name instead of the UUID.
			languageElement.setAttribute("fmid", functionMap.get(packagingItem.getFmid().getUuid()));
		}
		
		if (Verification.isNonBlank(packagingItem.getFolders())) {
			languageElement.setAttribute("folders", packagingItem.getFolders());
		}
		
		if (Verification.isNonNull(packagingItem.getHfsdata())) {
			languageElement.setAttribute("hfsdata", packagingItem.getHfsdata().getName());
		}
		
		if (Verification.isNonBlank(packagingItem.getHfspath())) {
			languageElement.setAttribute("hfspath", packagingItem.getHfspath());
		}
		
		if (Verification.isNonNull(packagingItem.getItemtype())) {
			languageElement.setAttribute("itemtype", packagingItem.getItemtype().getName());
		}
		
		languageElement.setAttribute("jclincs", Boolean.toString(packagingItem.getJclincs()));
		
		if (Verification.isNonNull(packagingItem.getMcsclass())) {
			languageElement.setAttribute("mcsclass", packagingItem.getMcsclass().getName());
		}
		
		if (Verification.isNonBlank(packagingItem.getLeparm())) {
			languageElement.setAttribute("leparm", packagingItem.getLeparm());
		}
		
		if (Verification.isNonNull(packagingItem.getOriginalFmid())) {
			languageElement.setAttribute("originalFmid", functionMap.get(packagingItem.getOriginalFmid().getUuid()));
		}
		
		if (Verification.isNonNull(packagingItem.getOriginalStateId())) {
			// Unlike the FMID references, the original state ID is written as its raw UUID value,
			// with no name lookup.
			languageElement.setAttribute("originalStateid", packagingItem.getOriginalStateId().getUuidValue());
		}
		
		languageElement.setAttribute("shipped", Boolean.toString(packagingItem.getShipped()));
		languageElement.setAttribute("updated", Boolean.toString(packagingItem.getUpdated()));
		languageElement.setAttribute("transform", Boolean.toString(packagingItem.getTransform()));
		languageElement.setAttribute("vpl", Boolean.toString(packagingItem.getVpl()));
		
		// Each packaging detail becomes one ld:packaging child. packagingElement is reassigned on
		// every pass, so after the loop it holds only the last child.
		for (IPackagingDetailDefinition packagingDetail : packagingItem.getDetails()) {
			
			packagingElement = document.createElementNS("antlib:com.ibm.team.enterprise.zos.systemdefinition.toolkit","packaging");
			packagingElement.setPrefix("ld");
			
			log( NLS.bind(Messages.LED_FOUND_PACKAGING_DEFINITION, packagingDetail.getId()), Project.MSG_INFO);
			
			if ( Verification.isNonBlank(packagingDetail.getDescription()) ) {
				packagingElement.setAttribute("description", packagingDetail.getDescription());
			}
			
			if ( Verification.isNonBlank(packagingDetail.getName()) ) {
				packagingElement.setAttribute("name", packagingDetail.getName());
			}
			
			if (Verification.isNonBlank(packagingDetail.getExtension())) {
				packagingElement.setAttribute("extension", packagingDetail.getExtension());
			}
			
			if (Verification.isNonBlank(packagingDetail.getFolder())) {
				packagingElement.setAttribute("folder", packagingDetail.getFolder());
			}
			
			if (Verification.isNonNull(packagingDetail.getId())) {
				packagingElement.setAttribute("id", packagingDetail.getId().getName());
			}
			
			packagingElement.setAttribute("nonImpacting", Boolean.toString(packagingDetail.isNonImpacting()));
			
			// Only OBJ and SRC details carry the binary flag and the data set and FMID override
			// references. A detail whose ID is null or any other value gets just the common
			// attributes above.
			if ( Id.OBJ_LITERAL.equals(packagingDetail.getId()) || Id.SRC_LITERAL.equals(packagingDetail.getId()) ) {
				
				packagingElement.setAttribute("binary", Boolean.toString(packagingDetail.getBinary()));
				
				if (Verification.isNonNull(packagingDetail.getDistlib())) {
					// Data set references are item handles; their UUID value is mapped through
					// datasetMap to the resource definition's name.
					packagingElement.setAttribute("distlib", datasetMap.get(packagingDetail.getDistlib().getItemId().getUuidValue()));
				}
				
				if (Verification.isNonNull(packagingDetail.getFmidoverride())) {
					packagingElement.setAttribute("fmidoverride", functionMap.get(packagingDetail.getFmidoverride().getUuid()));
				}
				
				if (Verification.isNonNull(packagingDetail.getLocation())) {
					packagingElement.setAttribute("location", datasetMap.get(packagingDetail.getLocation().getItemId().getUuidValue()));
				}
				
				if (Verification.isNonNull(packagingDetail.getMcstype())) {
					packagingElement.setAttribute("mcstype", packagingDetail.getMcstype().getName());
				}
				
				if (Verification.isNonNull(packagingDetail.getOriginalDistlib())) {
					packagingElement.setAttribute("originalDistlib", datasetMap.get(packagingDetail.getOriginalDistlib().getItemId().getUuidValue()));
				}
				
				if (Verification.isNonNull(packagingDetail.getOriginalFmidoverride())) {
					packagingElement.setAttribute("originalFmidoverride", functionMap.get(packagingDetail.getOriginalFmidoverride().getUuid()));
				}
				
				if (Verification.isNonNull(packagingDetail.getOriginalSyslib())) {
					packagingElement.setAttribute("originalSyslib", datasetMap.get(packagingDetail.getOriginalSyslib().getItemId().getUuidValue()));
				}
				
				if (Verification.isNonNull(packagingDetail.getProcessor())) {
					packagingElement.setAttribute("processor", packagingDetail.getProcessor().getName());
				}
				
				if (Verification.isNonNull(packagingDetail.getSyslib())) {
					packagingElement.setAttribute("syslib", datasetMap.get(packagingDetail.getSyslib().getItemId().getUuidValue()));
				}
				
			}
			
			// LST details add only the location, mapped to a data set name in the same way.
			if ( Id.LST_LITERAL.equals(packagingDetail.getId()) ) {
				
				if (Verification.isNonNull(packagingDetail.getLocation())) {
					packagingElement.setAttribute("location", datasetMap.get(packagingDetail.getLocation().getItemId().getUuidValue()));
				}
				
			}
			
			// Appending attaches the detail to the language element. The language element itself
			// is not added to the document here; doExecute returns it to the caller.
			languageElement.appendChild(packagingElement);
		}
	}

	//============================================================================================
	// ================================== Methods - Private =====================================
	//============================================================================================
	
	private final void setDatasetMap() throws TeamRepositoryException {
		// Keys are item UUID values and values are names, the same form the lookups in
		// addLanguageExtension use. The source is the project-area set kept by the InitTask
		// singleton.
		Set<IResourceDefinition> datasets = InitTask.getInstance()
				.getResourceDefinitionsInThisProjectArea();
		for (IResourceDefinition dataset : datasets) {
			datasetMap.put(dataset.getItemId().getUuidValue(), dataset.getName());
		}
	}
	
	private final void setFunctionMap() throws TeamRepositoryException {
		// Same mapping for function definitions, used to turn FMID and FMID override references
		// into function names.
		Set<IFunctionDefinition> functions = InitTask.getInstance()
				.getFunctionDefinitionsInThisProjectArea();
		for (IFunctionDefinition function : functions) {
			functionMap.put(function.getItemId().getUuidValue(), function.getName());
		}
	}
}
