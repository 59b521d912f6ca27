/*
 * Exports the SMP/E packaging of one z/OS language definition as an XML "language" element with
 * one nested "packaging" element per packaging detail. doExecute first fills two lookup tables
 * from the InitTask singleton, mapping dataset and function item UUIDs to their names. It then
 * builds the element tree, writing referenced datasets and functions as names looked up in those
 * tables rather than as UUIDs. The tables and the element fields are instance state, so the tables
 * must be filled before addLanguageExtension runs. Any failure is printed and rethrown as a
 * BuildException.
 */
package team.ant.task;

import com.ibm.team.build.extensions.common.util.Verification;
import com.ibm.team.enterprise.systemdefinition.common.internal.impl.PackagingItemLanguage;
import com.ibm.team.enterprise.systemdefinition.common.model.IFunctionDefinition;
import com.ibm.team.enterprise.systemdefinition.common.model.ILanguageDefinition;
import com.ibm.team.enterprise.systemdefinition.common.model.IPackagingDetailDefinition;
import com.ibm.team.enterprise.systemdefinition.common.model.IPackagingItemDefinition;
import com.ibm.team.enterprise.systemdefinition.common.model.IResourceDefinition;
import com.ibm.team.enterprise.systemdefinition.common.model.IZosLanguageDefinition;
import com.ibm.team.enterprise.systemdefinition.common.model.Id;
import com.ibm.team.enterprise.systemdefinition.common.packaging.IPackagingItem;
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

public class ExportLanguageExtensionSmpeTask extends AbstractExportLanguageExtensionTask {
	
	/**
	 * Root element built by addLanguageExtension and returned by doExecute; it holds a value only
	 * after that method has run.
	 */
	private Element languageElement;
	/**
	 * Reassigned for every packaging detail, so after the loop it holds only the last detail's
	 * element, which is already appended to languageElement.
	 */
	private Element packagingElement;
	/**
	 * Maps a resource definition's item UUID string to its dataset name, filled by setDatasetMap.
	 * Reference attributes such as distlib, syslib and location are resolved through it.
	 */
	private final Map<String, String> datasetMap = new HashMap<String, String>();
	/**
	 * Maps a function definition's item UUID string to its name, filled by setFunctionMap. It
	 * resolves fmid, originalFmid and the fmidoverride attributes.
	 */
	private final Map<String, String> functionMap = new HashMap<String, String>();

	@Override
	public Element doExecute(Document document, ILanguageDefinition languageDefinition) {
		try {
			// Both tables are loaded before the element is built, because addLanguageExtension
			// resolves every dataset and function reference through them; loaded later, those
			// lookups would find nothing.
			setDatasetMap();
			setFunctionMap();
			addLanguageExtension(document, languageDefinition);
			return languageElement;
		} catch (Exception e) {
			// Every exception is caught here, including TeamRepositoryException from the table
			// loaders and a ClassCastException from the casts in addLanguageExtension. Each one is
			// printed and wrapped so that Ant reports a build failure.
			e.printStackTrace();
			throw new BuildException(e);
		}
	}
	
	/*
	 * addLanguageExtension Creates the language element containing the SMPE packaging of the Language Extension definition,
	 * with one packaging sub-element per packaging detail.
	 */

	protected void addLanguageExtension(Document document, ILanguageDefinition languageDefinition) {
		// The cast requires a z/OS language definition; any other kind throws, and doExecute turns
		// that into a BuildException.
		IZosLanguageDefinition zosLanguageDefinition = (IZosLanguageDefinition) languageDefinition;
		IPackagingItemDefinition smpePackaging = (IPackagingItemDefinition) zosLanguageDefinition.getSmpePackaging();
		// All later reads of the packaging data go through this IPackagingItem view of the SMP/E
		// packaging definition.
		IPackagingItem packagingItem = new PackagingItemLanguage(smpePackaging);
		
		log(NLS.bind(Messages.LED_FOUND_LANGUAGE_DEFINITION, packagingItem.getName()),
				Project.MSG_INFO);
		// Both the language and packaging elements use this toolkit namespace with the "ld"
		// prefix.
		languageElement = document.createElementNS("antlib:com.ibm.team.enterprise.zos.systemdefinition.toolkit", "language");
		languageElement.setPrefix("ld");

		/*
		 * Each item is processed individually: text and reference attributes are only added when non-blank or non-null,
		 * boolean flags are always written.
		 */

		if (Verification.isNonBlank(packagingItem.getDescription()))
			languageElement.setAttribute("description", packagingItem.getDescription());

		if (Verification.isNonBlank(packagingItem.getName()))
			languageElement.setAttribute("name", packagingItem.getName());

		languageElement.setAttribute("nonImpacting", Boolean.toString(packagingItem
				.isNonImpacting()));

		if (Verification.isNonBlank(packagingItem.getClazz()))
			languageElement.setAttribute("class", packagingItem.getClazz());

		languageElement.setAttribute("deleted", Boolean.toString(packagingItem
				.getDeleted()));

		if (Verification.isNonNull(packagingItem.getDisttype()))
			languageElement.setAttribute("disttype", packagingItem.getDisttype()
					.getName());

		// The attribute holds the function's name, looked up by the UUID of the referenced
		// function, rather than the reference itself.
		if (Verification.isNonNull(packagingItem.getFmid()))
			languageElement.setAttribute("fmid",
					functionMap.get(packagingItem.getFmid().getUuid()));

		if (Verification.isNonBlank(packagingItem.getFolders()))
			languageElement.setAttribute("folders", packagingItem.getFolders());

		if (Verification.isNonNull(packagingItem.getHfsdata()))
			languageElement.setAttribute("hfsdata", packagingItem.getHfsdata()
					.getName());

		if (Verification.isNonBlank(packagingItem.getHfspath()))
			languageElement.setAttribute("hfspath", packagingItem.getHfspath());

		if (Verification.isNonNull(packagingItem.getItemtype()))
			languageElement.setAttribute("itemtype", packagingItem.getItemtype()
					.getName());

		languageElement.setAttribute("jclincs", Boolean.toString(packagingItem
				.getJclincs()));

		if (Verification.isNonNull(packagingItem.getMcsclass()))
			languageElement.setAttribute("mcsclass", packagingItem.getMcsclass()
					.getName());

		if (Verification.isNonBlank(packagingItem.getLeparm()))
			languageElement.setAttribute("leparm", packagingItem.getLeparm());

		if (Verification.isNonNull(packagingItem.getOriginalFmid()))
			languageElement.setAttribute("originalFmid",
					functionMap.get(packagingItem.getOriginalFmid().getUuid()));

		// Unlike the other references, the original state id is written as its raw UUID value and
		// is not mapped to a name.
		if (Verification.isNonNull(packagingItem.getOriginalStateId()))
			languageElement.setAttribute("originalStateid",
					packagingItem.getOriginalStateId().getUuidValue());

		languageElement.setAttribute("shipped", Boolean.toString(packagingItem
				.getShipped()));
		languageElement.setAttribute("updated", Boolean.toString(packagingItem
				.getUpdated()));
		languageElement.setAttribute("transform", Boolean.toString(packagingItem
				.getTransform()));
		languageElement.setAttribute("vpl", Boolean.toString(packagingItem.getVpl()));

		// Add the packaging details
		for (IPackagingDetailDefinition packagingDetail : packagingItem.getDetails() ) {
			// A fresh element is created for each detail and appended to the language element at
			// the end of the iteration, so the children keep the order of getDetails().
			packagingElement = document.createElementNS("antlib:com.ibm.team.enterprise.zos.systemdefinition.toolkit", "packaging");
			packagingElement.setPrefix("ld");
			log(NLS.bind(Messages.LED_FOUND_PACKAGING_DEFINITION, packagingDetail.getId()),
					Project.MSG_INFO);
			if (Verification.isNonBlank(packagingDetail.getDescription()))
				packagingElement.setAttribute("description", packagingDetail.getDescription());
			if (Verification.isNonBlank(packagingDetail.getName()))
				packagingElement.setAttribute("name", packagingDetail.getName());
			if (Verification.isNonBlank(packagingDetail.getExtension()))
				packagingElement.setAttribute("extension", packagingDetail.getExtension());
			if (Verification.isNonBlank(packagingDetail.getFolder()))
				packagingElement.setAttribute("folder", packagingDetail.getFolder());
			// The id attribute holds the Id's name. The same Id value decides below which group of
			// extra attributes this detail receives.
			if (Verification.isNonNull(packagingDetail.getId()) )
				packagingElement.setAttribute("id", packagingDetail.getId().getName());
			packagingElement.setAttribute("nonImpacting", Boolean.toString(packagingDetail.isNonImpacting()));

			// Start of fields that are set only when the packaging detail element is "OBJ" or "SRC"

			if (Id.OBJ_LITERAL.equals(packagingDetail.getId()) || Id.SRC_LITERAL.equals(packagingDetail.getId())) {

				// The binary flag is written only for OBJ and SRC details, but inside that branch
				// it is always written, even when false.
				packagingElement.setAttribute("binary", Boolean.toString(packagingDetail.getBinary()));

				// Dataset references are resolved by their item UUID string, the same key form
				// that setDatasetMap stores.
				if ( Verification.isNonNull(packagingDetail.getDistlib()) )
					packagingElement.setAttribute("distlib", datasetMap.get(packagingDetail.getDistlib().getItemId().getUuidValue()));

				if ( Verification.isNonNull(packagingDetail.getFmidoverride()))
					packagingElement.setAttribute("fmidoverride", functionMap.get(packagingDetail.getFmidoverride().getUuid()));

				if ( Verification.isNonNull(packagingDetail.getLocation()))
					packagingElement.setAttribute("location", datasetMap.get(packagingDetail.getLocation().getItemId().getUuidValue()));

				if ( Verification.isNonNull(packagingDetail.getMcstype()) )
					packagingElement.setAttribute("mcstype", packagingDetail.getMcstype().getName());

				if ( Verification.isNonNull(packagingDetail.getOriginalDistlib()))
					packagingElement.setAttribute("originalDistlib",
							datasetMap.get(packagingDetail.getOriginalDistlib().getItemId().getUuidValue()));

				if ( Verification.isNonNull(packagingDetail.getOriginalFmidoverride()))
					packagingElement.setAttribute("originalFmidoverride",
							functionMap.get(packagingDetail.getOriginalFmidoverride().getUuid()));

				if ( Verification.isNonNull(packagingDetail.getOriginalSyslib()) )
					packagingElement.setAttribute("originalSyslib", datasetMap.get(packagingDetail.getOriginalSyslib().getItemId().getUuidValue()));

				if ( Verification.isNonNull(packagingDetail.getProcessor()) )
					packagingElement.setAttribute("processor", packagingDetail.getProcessor().getName());

				if ( Verification.isNonNull(packagingDetail.getSyslib()))
					packagingElement.setAttribute("syslib", datasetMap.get(packagingDetail.getSyslib().getItemId().getUuidValue()));

			}

			// Start of fields that are set only when the packaging detail element is "LST"

			if (Id.LST_LITERAL.equals(packagingDetail.getId())) {

				// An LST detail gets only location beyond the common attributes. A detail whose Id
				// is not OBJ, SRC or LST gets just description, name, extension, folder, id and
				// nonImpacting.
				if ( Verification.isNonNull(packagingDetail.getLocation()) )
					packagingElement.setAttribute("location", datasetMap.get(packagingDetail.getLocation().getItemId().getUuidValue()));

			}
			languageElement.appendChild(packagingElement);
			}
	}
	
	/**
	 * Stores maps of dataset item id, name pairs
	 * 
	 * @throws TeamRepositoryException
	 */
	private final void setDatasetMap() throws TeamRepositoryException {
		// Reads every resource definition of the current project area from the InitTask singleton;
		// a repository failure propagates to doExecute.
		Set<IResourceDefinition> datasets = InitTask.getInstance().getResourceDefinitionsInThisProjectArea();
		for (IResourceDefinition dataset : datasets) {
			// Keys are item UUID strings, so a repeated UUID overwrites the earlier name, and
			// entries are only ever added or replaced, never removed.
			datasetMap.put(dataset.getItemId().getUuidValue(), dataset.getName());
		}
	}
	
	/**
	 * Stores maps of function item id, name pairs
	 * 
	 * @throws TeamRepositoryException
	 */
	private final void setFunctionMap() throws TeamRepositoryException {
		// Same loading as setDatasetMap, but for the project area's function definitions.
		Set<IFunctionDefinition> functions = InitTask.getInstance().getFunctionDefinitionsInThisProjectArea();
		for (IFunctionDefinition function: functions) {
			// The key uses getItemId().getUuidValue(), while callers look entries up with
			// getUuid() on the referenced function.
			functionMap.put(function.getItemId().getUuidValue(), function.getName());
		}
	}

}
