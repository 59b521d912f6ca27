/*
 * Generates an Ant build file that describes z/OS system definitions as DOM elements in the ld
 * namespace, one target per kind of definition. execute fixes the order of work: it fills the
 * UUID-to-name maps for data sets and functions, creates the document, then adds data set
 * definitions, translators, language definitions, function definitions and version definitions,
 * and finally prints the document. Each section reads its definitions from the InitTask singleton,
 * taking either every definition or only the current project area's as isGlobal decides, and sorts
 * them by name. Version and FMID elements refer to functions and data sets by name through the two
 * maps, so the maps must be filled before those sections run. Any ParserConfigurationException,
 * IllegalArgumentException or TeamRepositoryException raised on the way is rethrown as a
 * BuildException.
 */
package com.ibm.team.enterprise.zos.systemdefinition.toolkit.tasks;

import com.ibm.team.build.extensions.common.util.Verification;
import com.ibm.team.enterprise.systemdefinition.common.IPackagingFmidItem;
import com.ibm.team.enterprise.systemdefinition.common.IPackagingFunction;
import com.ibm.team.enterprise.systemdefinition.common.IPackagingVersion;
import com.ibm.team.enterprise.systemdefinition.common.LanguageExtensionDetails;
import com.ibm.team.enterprise.systemdefinition.common.internal.impl.PackagingFactory;
import com.ibm.team.enterprise.systemdefinition.common.internal.impl.PackagingFunction;
import com.ibm.team.enterprise.systemdefinition.common.model.IConcatenation;
import com.ibm.team.enterprise.systemdefinition.common.model.IDDAllocation;
import com.ibm.team.enterprise.systemdefinition.common.model.IDataDefinitionEntry;
import com.ibm.team.enterprise.systemdefinition.common.model.IDataSetDefinition;
import com.ibm.team.enterprise.systemdefinition.common.model.IDataSetDefinitionHandle;
import com.ibm.team.enterprise.systemdefinition.common.model.IFunctionDefinition;
import com.ibm.team.enterprise.systemdefinition.common.model.IHFSDD;
import com.ibm.team.enterprise.systemdefinition.common.model.ILanguageDefinition;
import com.ibm.team.enterprise.systemdefinition.common.model.IResourceDefinition;
import com.ibm.team.enterprise.systemdefinition.common.model.IScopedProperty;
import com.ibm.team.enterprise.systemdefinition.common.model.IStringHelper;
import com.ibm.team.enterprise.systemdefinition.common.model.ITranslator;
import com.ibm.team.enterprise.systemdefinition.common.model.IVersionDefinition;
import com.ibm.team.enterprise.systemdefinition.common.model.IZosPlatformObject;
import com.ibm.team.enterprise.systemdefinition.common.model.IZosTranslator;
import com.ibm.team.enterprise.systemdefinition.common.model.OutputNameKind;
import com.ibm.team.enterprise.systemdefinition.toolkit.tasks.AbstractExportTask;
import com.ibm.team.enterprise.systemdefinition.toolkit.tasks.AbstractInitTask;
import com.ibm.team.enterprise.zos.systemdefinition.toolkit.nls.Messages;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.xml.parsers.ParserConfigurationException;

import org.apache.tools.ant.BuildException;
import org.apache.tools.ant.Project;
import org.eclipse.osgi.util.NLS;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Ant task for package definition ant export
 */

public class ExportTask extends AbstractExportTask {
	
	/**
	 * Attribute names used to write an allocation's output naming; getAllocationTask only writes
	 * them when the kind differs from SAME_AS_INPUT.
	 */
	private static final String OUTPUT_NAME_ATTR = "outputName";
	private static final String OUTPUT_NAME_KIND_ATTR = "outputNameKind";
	
	/**
	 * Element and attribute names written into the generated file; renaming any of them changes
	 * the file's format.
	 */
	private static final String ALLOCATION_TAG = "allocation";
	private static final String BLOCK_SIZE_ATTR = "blockSize";
	private static final String CALL_METHOD_ATTR = "callMethod";
	private static final String COMMAND_MEMBER_ATTR = "commandMember";
	private static final String ANT_SNIPPET_ATTR = "antSnippet";
	private static final String CONCATENATION = "concatenation";
	private static final String DATA_CLASS_ATTR = "dataClass";
	private static final String DATA_SET_DEFINITION_ATTR = "dataSetDefinition";
	private static final String DDNAMELIST_ATTR = "ddnamelist";
	private static final String DEFAULT_OPTIONS_ATTR = "defaultOptions";
	private static final String DESCRIPTION_ATTR = "description";
	private static final String DIRECTORY_BLOCKS_ATTR = "directoryBlocks";
	private static final String DS_DEF_USAGE_TYPE_ATTR = "dsDefUsageType";
	private static final String DS_MEMBER_ATTR = "dsMember";
	private static final String DS_NAME_ATTR = "dsName";
	private static final String DS_TYPE_ATTR = "dsType";
	private static final String DSDEF = "dsdef";
	private static final String DSDEFS = "dsdefs";
	private static final String GENERIC_UNIT_ATTR = "genericUnit";
	private static final String INPUT_ATTR = "input";
	private static final String KEEP_ATTR = "keep";
	private static final String MOD_ATTR = "mod";
	
	/**
	 * Namespace URI given to every element this class creates; each one also gets LD_PREFIX as its
	 * prefix, and getNamespace returns this value.
	 */
	public static final String LD_NS = 
			"antlib:com.ibm.team.enterprise.zos.systemdefinition.toolkit";
	public static final String LD_PREFIX = "ld";
	
	private static final String MANAGEMENT_CLASS_ATTR = "managementClass";
	private static final String MAX_RC_ATTR = "maxRC";
	private static final String MEMBER_ATTR = "member";
	private static final String NAME_ATTR = "name";
	private static final String CONDITION_ATTR = "condition";
	private static final String OUTPUT_ATTR = "output";
	private static final String PREFIX_DSN_ATTR = "prefixDSN";
	private static final String PRIMARY_QUANTITY_ATTR = "primaryQuantity";
	private static final String PROPERTY_NAME_ATTR = "propertyName";
	/**
	 * Delimiters that setDataDefinitonEntry strips from a substitution-variable value, so "${hlq}"
	 * is written as "hlq".
	 */
	private static final String BUILD_PROPERTY_PREFIX = "${"; 
	private static final String BUILD_PROPERTY_SUFFIX = "}"; 
	private static final String PUBLISH_ATTR = "publish";
	private static final String PUBLISH_TYPE_ATTR = "publishType";
	private static final String USED_AS_INPUT_ATTR = "usedAsInput";
	private static final String CONSOLIDATE_LOG_ATTR = "consolidateLog";
	private static final String COMPACT_ATTR = "compact";
	private static final String DEPLOY_TYPE_ATTR = "deployType";
	private static final String RECORD_FORMAT_ATTR = "recordFormat";
	private static final String RECORD_LENGTH_ATTR = "recordLength";
	private static final String SECONDARY_QUANTITY_ATTR = "secondaryQuantity";
	private static final String SPACE_UNITS_ATTR = "spaceUnits";
	private static final String STORAGE_CLASS_ATTR = "storageClass";
	private static final String TRANSLATOR = "translator";
	private static final String TRUE = "true";
	private static final String FALSE = "false";
	private static final String VOLUME_SERIAL_ATTR = "volumeSerial";
	
	private static final String LINKEDIT_ATTR = "linkedit";
	private static final String INSTREAMDD_ATTR = "instream";
	private static final String PATH_ATTR = "path";
	private static final String DISP_ATTR = "disp";
	private static final String PERM_ATTR = "perm";
	private static final String OPTIONS_ATTR = "options";
	private static final String FILETYPE_ATTR = "fileType";
	private static final String ISPF_LOG_PUBLISH_TYPE_ATTR = "ispfLogPublishType";
	private static final String ISPF_LOG_CONSOLIDATE_ATTR = "ispfLogConsolidate";
	private static final String ISPF_LOG_COMPACT_ATTR = "ispfLogCompact";

	/**
	 * Comma-separated target names returned by getDefaultTargets, in the order dsdefs, funcdefs,
	 * versdefs, translators, langdefs.
	 */
	private static final String DSDEFS__TRANSLATORS_LANGDEFS_VERSIONS_FUNCTIONS = "dsdefs,funcdefs,versdefs,translators,langdefs";

	/**
	 * Set by addPlatformDependentTargets and used by addDataSetDefinitions; it must be set before
	 * that method runs, or appendChild is called on null.
	 */
	private Element dsdefsTarget;

	/**
	 * Parent target for the function elements; set by addPlatformDependentTargets and filled by
	 * addFunctionDefinitions.
	 */
	private Element functionDefinitionTarget;

	/**
	 * Parent target for the version elements; set by addPlatformDependentTargets and filled by
	 * addVersionDefinitions.
	 */
	private Element versionDefinitionTarget;

	/**
	 * Maps a data set definition's UUID string to its name. setDatasetMap fills it, and addJclin
	 * and addMcsCpyrt read it to write data sets by name instead of by id.
	 */
	private final Map<String, String> datasetMap = new HashMap<>();

	/**
	 * Maps a function definition's UUID string to its name. setFunctionMap fills it, and version
	 * and FMID elements read it to write their function references by name.
	 */
	private final Map<String, String> functionMap = new HashMap<>();

	@Override
	public void execute() {
		// Runs first, before any repository access or document building.
		checkOutputFile();
		try {
			// The maps are filled before any element is built, because the version and FMID export
			// reads them.
			setDatasetMap();
			setFunctionMap();
			// Every element below is created through getDocument(), so the document must exist
			// before any add step runs.
			createDocument();
			// The order of these calls fixes the order in which the sections are filled.
			addDataSetDefinitions();
			addTranslators();
			addLanguageDefinitions();
			addFunctionDefinitions();
			addVersionDefinitions();
			printDocument();

		} catch (ParserConfigurationException e) {
			// Each of the three failure types is wrapped the same way, so Ant reports the task as
			// failed and stops the build.
			throw new BuildException(e);
		} catch (IllegalArgumentException e) {
			throw new BuildException(e);
		} catch (TeamRepositoryException e) {
			throw new BuildException(e);
		}
	}

	/**
	 * Adds the platform specific targets to the project element.
	 * @param domProject
	 */
	protected void addPlatformDependentTargets(Element domProject) {		
		// Creates the three targets in the order dsdefs, funcdefs, versdefs and appends each to
		// the project. The references are kept in fields so that later add methods can append
		// children to them.
		dsdefsTarget = getTargetElement();
		dsdefsTarget.setAttribute(NAME_ATTR, DSDEFS);
		dsdefsTarget.setAttribute(DESCRIPTION_ATTR, Messages.CREATE_DS_DEFS_DESCRIPTION);
		domProject.appendChild(dsdefsTarget);		
		functionDefinitionTarget = getTargetElement();
		// Unlike the dsdefs target, the function and version targets take their descriptions from
		// literals, not from Messages.
		functionDefinitionTarget.setAttribute(NAME_ATTR, "funcdefs"); //$NON-NLS-1$
		functionDefinitionTarget.setAttribute(DESCRIPTION_ATTR, "Function definitions"); //$NON-NLS-1$
		domProject.appendChild(functionDefinitionTarget);
		
		versionDefinitionTarget = getTargetElement();
		versionDefinitionTarget.setAttribute(NAME_ATTR, "versdefs"); //$NON-NLS-1$
		versionDefinitionTarget.setAttribute(DESCRIPTION_ATTR, "Version definitions"); //$NON-NLS-1$
		domProject.appendChild(versionDefinitionTarget);
	}

	/**
	 * @return {@link String} - the default targets to call
	 */
	@Override
	protected String getDefaultTargets() {
		return DSDEFS__TRANSLATORS_LANGDEFS_VERSIONS_FUNCTIONS;
	}
	

	/**	 
	 * @return {@link String} - the expected namespace for the ant file we generate, according to platform.
	 */
	protected String getNamespace() {
		return LD_NS;
	}
	
	/**
	 * Adds all of the translators that we found to the list:
	 * @throws TeamRepositoryException 
	 * @throws IllegalArgumentException 
	 */
	protected void addTranslators() throws IllegalArgumentException, TeamRepositoryException {
		// isGlobal chooses between every known translator and only those in the current project
		// area.
		Set<ITranslator> translatorSet = isGlobal() ?
				InitTask.getInstance().getTranslators() :
				InitTask.getInstance().getTranslatorsInThisProjectArea();
		// A null or empty set adds no elements, so the translators target is left without
		// children.
		if (null != translatorSet && translatorSet.size() > 0) {
			ITranslator[] translators = new ITranslator[translatorSet.size()];
			translatorSet.toArray(translators);			
			// Sort the translator set by translator name:
			Arrays.sort(translators, 0, translators.length,
					new Comparator<ITranslator>() {
						// Sorting by name makes the output order independent of the set's
						// iteration order.
						public int compare(ITranslator t0, ITranslator t1) {
							return t0.getName().compareTo(t1.getName());
						}
					});
			for (ITranslator translator : translators) {
				log(NLS.bind(Messages.TRANSLATOR_FOUND, translator.getName()),
						Project.MSG_INFO);				
				// The translators target comes from the base class, unlike the dsdefs, function
				// and version targets held in this class.
				getTranslatorsTarget().appendChild(getTranslatorTask(translator));
			}
		}
	}
	
	/**
	 * Return the string representation of the translator
	 * @param tr the {@link IZosTranslator}
	 * @return {@link Element}
	 * @throws TeamRepositoryException 
	 * @throws IllegalArgumentException 
	 */
	protected Element getTranslatorTask(ITranslator tr) throws IllegalArgumentException, TeamRepositoryException {
		// The cast requires every translator to be an IZosTranslator; any other type throws
		// ClassCastException here.
		IZosTranslator translator = (IZosTranslator) tr;
		Element element = getDocument().createElementNS(LD_NS,TRANSLATOR);
		element.setPrefix(LD_PREFIX);
		element.setAttribute(NAME_ATTR, translator.getName());
		String s = translator.getDescription();
		// An empty or null description is left off rather than written as an empty attribute.
		if (s != null && s.length() > 0) element.setAttribute(DESCRIPTION_ATTR, s);
		// call method attribute:
		int callMethod = translator.getCallMethod();
		// The call method is always written as its number, and the switch below adds only the
		// attributes that method uses. For example, callMethod 3 adds only antSnippet, and a value
		// outside 0 to 4 adds nothing extra.
		element.setAttribute(CALL_METHOD_ATTR, String.valueOf(callMethod));
		// additional attributes based on call method:
		switch (callMethod) {
		case 0: // ProgramCall
			IDataSetDefinitionHandle dsd = translator.getDataSetDefinition();
			if (dsd != null) {
				// The handle is resolved to the full definition so that the file names the data
				// set definition rather than holding its id.
				IDataSetDefinition dsdef = ((InitTask)InitTask.getInstance()).getDataSetDefinition(dsd);
				element.setAttribute(DATA_SET_DEFINITION_ATTR, dsdef.getName());
			}
			s = translator.getDefaultOptions();
			if (s != null && s.length() > 0) element.setAttribute(DEFAULT_OPTIONS_ATTR, s);
			s = translator.getDdNameList();
			if (s != null && s.length() > 0) element.setAttribute(DDNAMELIST_ATTR, s);
			if (translator.isLinkEdit()) element.setAttribute(LINKEDIT_ATTR, TRUE);
			break;
		case 1: // ISPFCommand
		case 2: // ISPF Dialog Manager
			s = translator.getCommandMember();
			if (s != null && s.length() > 0) element.setAttribute(COMMAND_MEMBER_ATTR, s);
			// Consolidate is written only when it is not 0 and the publish type only when it is
			// not 1. So a publish type of 1 is absent from the file, while 2 is written as "2".
			if (translator.getISPFLogConsolidate() != 0) element.setAttribute(ISPF_LOG_CONSOLIDATE_ATTR, 
					Integer.toString(translator.getISPFLogConsolidate()));
			if (translator.getISPFLogPublishType() != 1) element.setAttribute(ISPF_LOG_PUBLISH_TYPE_ATTR, 
					Integer.toString(translator.getISPFLogPublishType()));
			if (translator.isISPFLogCompact()) element.setAttribute(ISPF_LOG_COMPACT_ATTR, java.lang.Boolean.TRUE.toString());
			break;
		case 3:	// Ant Snippet
			s = translator.getAntSnippet();
			if (s != null && s.length() > 0) element.setAttribute(ANT_SNIPPET_ATTR, s);
			break;
		case 4:	// BPXBATCH Call
			s = translator.getCommandMember();
			if (s != null && s.length() > 0) element.setAttribute(COMMAND_MEMBER_ATTR, s);
			s = translator.getDdNameList();
			if (s != null && s.length() > 0) element.setAttribute(DDNAMELIST_ATTR, s);
			s = translator.getDefaultOptions();
			if (s != null && s.length() > 0) element.setAttribute(DEFAULT_OPTIONS_ATTR, s);
			break;
		}
		// nonImpacting is written only when it is true; absence stands for false.
		boolean nonImpacting = translator.isNonImpacting();
		if (nonImpacting){
			element.setAttribute("nonImpacting", java.lang.Boolean.TRUE.toString());
		}
		// maxRC is always written, even when it is 0.
		element.setAttribute(MAX_RC_ATTR, String.valueOf(translator.getMaxRC()));
		// add concatenations:
		List<IConcatenation> concatenationList = translator.getConcatenations();
		// The list is copied into an array and sorted by name, so the concatenation children come
		// out in the same order whatever the list's order. Sorting the array leaves the
		// translator's own list untouched.
		if (null != concatenationList && concatenationList.size() > 0) {
			IConcatenation[] concatenations = new IConcatenation[concatenationList
					.size()];
			concatenationList.toArray(concatenations);
			// Sort the concatenation set by concatenation name:
			Arrays.sort(concatenations, 0, concatenations.length,
					new Comparator<IConcatenation>() {
						public int compare(IConcatenation c0, IConcatenation c1) {
							return c0.getName().compareTo(c1.getName());
						}
					});
			for (IConcatenation concat : concatenations) {
				element.appendChild(getConcatenationTask(concat));
			}
		}
		
		// add allocations:
		List<IDDAllocation> allocationList = translator.getDDAllocations();
		// Allocations are sorted by name the same way and appended after every concatenation, so
		// all concatenations come first within the translator element.
		if (null != allocationList && allocationList.size() > 0) {
			IDDAllocation[] allocations = new IDDAllocation[allocationList.size()];
			allocationList.toArray(allocations);
			// Sort the allocation set by allocation name:
			Arrays.sort(allocations, 0, allocations.length,
					new Comparator<IDDAllocation>() {
						public int compare(IDDAllocation dd0, IDDAllocation dd1) {
							return dd0.getName().compareTo(dd1.getName());
						}
					});
			for (IDDAllocation alloc : allocations) {
				element.appendChild(getAllocationTask(alloc));
			}
		}
		
		// The base class's variable and HFS output children are appended last, after the
		// concatenations and allocations.
		addVariables(translator, this.getDocument(), element, LD_NS);
		addHFSOutputs(translator, this.getDocument(), element, LD_NS);

		return element;
	}

	/**
	 * Adds a concatenation Ant task
	 * @param concat the {@link IConcatenation}
	 * @return {@link Element}
	 * @throws TeamRepositoryException 
	 * @throws IllegalArgumentException 
	 */
	private Element getConcatenationTask(IConcatenation concat) throws IllegalArgumentException, TeamRepositoryException {
		// Each data definition entry becomes an unnamed allocation child; setDataDefinitonEntry
		// decides which attribute that child carries.
		Document document = getDocument();
		Element element = document.createElementNS(LD_NS,CONCATENATION);
		element.setPrefix(LD_PREFIX);
		element.setAttribute(NAME_ATTR, concat.getName());
		// The condition is written only when it is non-null and non-empty.
		if (null != concat.getCondition() && !concat.getCondition().isEmpty())
			element.setAttribute(CONDITION_ATTR, concat.getCondition());
		List<IDataDefinitionEntry> entries = concat.getDataDefinitionEntries();
		// Entries are appended in list order and, unlike the translator's concatenations and
		// allocations, are not sorted.
		for (IDataDefinitionEntry entry : entries) {
			Element allocElement = document.createElementNS(LD_NS, ALLOCATION_TAG);
			allocElement.setPrefix(LD_PREFIX);
			setDataDefinitonEntry(allocElement, entry);
			element.appendChild(allocElement);
		}
		return element;
	}

	/**
	 * Adds an allocation Ant Task
	 * @param alloc the {@link IDDAllocation}
	 * @return {@link Element}
	 * @throws TeamRepositoryException 
	 * @throws IllegalArgumentException 
	 */
	private Element getAllocationTask(IDDAllocation alloc) throws IllegalArgumentException, TeamRepositoryException {
		// Flags are written only when they differ from what an absent attribute implies: output,
		// keep, mod, member and publish only when true, and usedAsInput only when false.
		Element element = getDocument().createElementNS(LD_NS, ALLOCATION_TAG);
		element.setPrefix(LD_PREFIX);
		element.setAttribute(NAME_ATTR, alloc.getName());
		if (null != alloc.getCondition() && !alloc.getCondition().isEmpty()){
			element.setAttribute(CONDITION_ATTR, alloc.getCondition());
		}
		if (alloc.isOutput()){
			element.setAttribute(OUTPUT_ATTR, TRUE);
		}
		if (alloc.isKeep()){
			element.setAttribute(KEEP_ATTR, TRUE);
		}
		if (alloc.isMod()){
			element.setAttribute(MOD_ATTR, TRUE);
		}
		if (alloc.isMember()){
			element.setAttribute(MEMBER_ATTR, TRUE);
		}
		if (alloc.isPublish()) {
			element.setAttribute(PUBLISH_ATTR, TRUE);
			// The publish type is written only for a published allocation whose type is not 1;
			// type 3, for example, gives publishType="3".
			if (1 != alloc.getPublishType()) {
				element.setAttribute(PUBLISH_TYPE_ATTR, String.valueOf(alloc.getPublishType()));
			}
		}
		if (!alloc.isUsedAsInput()){
			element.setAttribute(USED_AS_INPUT_ATTR, FALSE);
		}
		// Consolidate and compact are written only when they are non-zero.
		if (alloc.getConsolidateLog() != 0){
			element.setAttribute(CONSOLIDATE_LOG_ATTR, Integer.toString(alloc.getConsolidateLog()));
		}
		if (alloc.getCompact() != 0){
			element.setAttribute(COMPACT_ATTR, Integer.toString(alloc.getCompact()));
		}
		String s = alloc.getDeployType();
		if (s != null && !s.isEmpty())
			element.setAttribute(DEPLOY_TYPE_ATTR, s);
		// Nothing is written for SAME_AS_INPUT. For any other kind, its literal is written, and
		// then the output name as well if it is non-null.
		if (alloc.getOutputNameKind() != OutputNameKind.SAME_AS_INPUT_LITERAL) {
			element.setAttribute(OUTPUT_NAME_KIND_ATTR, alloc.getOutputNameKind().getLiteral());
			if (alloc.getOutputName() != null)
				element.setAttribute(OUTPUT_NAME_ATTR, alloc.getOutputName());
		}
		// An HFS entry takes precedence: when one is present, the data definition entry is not
		// exported at all.
		IHFSDD hfsEntry = alloc.getHfs();
		if (hfsEntry != null)
			sethfsEntry(element, hfsEntry);

		else {
			IDataDefinitionEntry entry = alloc.getDataDefinitionEntry();
			setDataDefinitonEntry(element, entry);
		}
		return element;
	}

	/**
	 * Writes the path attribute, and then disp, options, perm and fileType only when each is
	 * present.
	 */
	private void sethfsEntry(Element element, IHFSDD entry) throws 	IllegalArgumentException, TeamRepositoryException {
		element.setAttribute(PATH_ATTR, entry.getPath());
		if (entry.getPathDisp() != null) {
			element.setAttribute(DISP_ATTR, entry.getPathDisp().getName());
		}
		if (entry.getPathOpts() != null) {
			// Option values are joined with commas, so A, B and C give "A,B,C". While the result
			// is still null or empty the next value replaces it, so values "" and "X" give "X".
			String options = null;
			for (IStringHelper s : entry.getPathOpts()) {
				if (options == null || options.isEmpty()) {
					options = s.getValue();
				} else {
					options += "," + s.getValue();
				}
			}
			element.setAttribute(OPTIONS_ATTR, options);
		}
		if (entry.getPathPerm() != null) {
			element.setAttribute(PERM_ATTR, entry.getPathPerm());
		}
		if (entry.getFileType() != null) {
			element.setAttribute(FILETYPE_ATTR, entry.getFileType().getName());
		}	
		
	}

	private void setDataDefinitonEntry(Element element, IDataDefinitionEntry entry) throws IllegalArgumentException, TeamRepositoryException {
		// based on the entry we select to do...
		String kind = entry.getKind();
		String value = entry.getValue();
		if ("com.ibm.teamz.langdef.entry.data_definition".equals(kind)) { //$NON-NLS-1$
			// For a data definition entry the value is a UUID string; it is resolved to the
			// definition so that its name can be written.
			IDataSetDefinition dsdef = ((InitTask)InitTask.getInstance()).getDataSetDefinition(UUID.valueOf(value));
			element.setAttribute(DATA_SET_DEFINITION_ATTR, 
					dsdef.getName());
			if (entry.isMember()){
				element.setAttribute(MEMBER_ATTR, TRUE);
			}
		}
		else if("com.ibm.team.enterprise.systemdefinition.entry.substitution_variable".equals(kind)) { //$NON-NLS-1$
			// Only a value that both starts with "${" and ends with "}" is stripped: "${hlq}"
			// becomes "hlq", while "hlq" and "${hlq" are written unchanged.
			if (value.startsWith(BUILD_PROPERTY_PREFIX) && value.endsWith(BUILD_PROPERTY_SUFFIX))  {
				int len = value.length();
				String valueOnly = value.substring(BUILD_PROPERTY_PREFIX.length(),
						len - BUILD_PROPERTY_SUFFIX.length());
				element.setAttribute(PROPERTY_NAME_ATTR,	valueOnly);
			} else {
				element.setAttribute(PROPERTY_NAME_ATTR,	value);
			}
			// The member flag is carried over only for data definition and substitution-variable
			// entries.
			if (entry.isMember()){
				element.setAttribute(MEMBER_ATTR, TRUE);
			}
		} else if ("com.ibm.teamz.langdef.entry.constant.instream".equals(kind)) {
			// For an instream entry, the value itself is written as the instream attribute.
			element.setAttribute(INSTREAMDD_ATTR, value);
		}
		else {
			// Any other kind is written as input="true" and its value is ignored.
			element.setAttribute(INPUT_ATTR, TRUE);
		}

	}

	/**
	 * Adds DS definition information
	 * @throws TeamRepositoryException 
	 * @throws IllegalArgumentException 
	 */
	private void addDataSetDefinitions() throws IllegalArgumentException, TeamRepositoryException {
		// Chooses every resource definition when isGlobal is true, otherwise only those in the
		// current project area.
		Set<IResourceDefinition> resDefSet = isGlobal() ? ((InitTask) InitTask.getInstance())
				.getResourceDefinitions() : AbstractInitTask.getInstance()
				.getResourceDefinitionsInThisProjectArea();
		// A null or empty set adds nothing to the dsdefs target.
		if (null != resDefSet && resDefSet.size() > 0) {
			IResourceDefinition[] resDefs = new IResourceDefinition[resDefSet
					.size()];
			// Sort the resource definition set by resource definition name:
			resDefSet.toArray(resDefs);
			// Sorting by name gives a stable order of dsdef elements from run to run.
			Arrays.sort(resDefs, 0, resDefs.length,
					new Comparator<IResourceDefinition>() {
						public int compare(IResourceDefinition r0,
								IResourceDefinition r1) {
							return r0.getName().compareTo(r1.getName());
						}
					});
			for (IResourceDefinition resDef : resDefs) {
				log(NLS.bind(Messages.DS_DEF_FOUND,
						resDef.getName()), Project.MSG_INFO);
				// Each definition is logged and appended in sorted order.
				dsdefsTarget.appendChild(getDsDefTask(resDef));
			}

		}	
	}

	private Element getDsDefTask(IResourceDefinition resDef) throws IllegalArgumentException, TeamRepositoryException {
		// The cast requires every resource definition to be an IDataSetDefinition.
		IDataSetDefinition dsdef = (IDataSetDefinition) resDef;
		Element element = getDocument().createElementNS(LD_NS,DSDEF);
		element.setPrefix(LD_PREFIX);	
		element.setAttribute(NAME_ATTR, dsdef.getName());
		element.setAttribute(DS_NAME_ATTR, dsdef.getDsName());
		// The usage type is always written as a number; it also decides below whether allocation
		// attributes are exported.
		element.setAttribute(DS_DEF_USAGE_TYPE_ATTR, String.valueOf(dsdef.getUsageType()));		
		String s = dsdef.getDescription();
		if (s != null && s.length() > 0) element.setAttribute(DESCRIPTION_ATTR, s);
		s = dsdef.getDsMember();
		if (s != null && s.length() > 0) element.setAttribute(DS_MEMBER_ATTR, s);	
		boolean nonImpacting = dsdef.isNonImpacting();
		if (nonImpacting){
			element.setAttribute("nonImpacting", java.lang.Boolean.TRUE.toString());
		}
		// prefixDSN is written only when it is false, so its absence means true.
		boolean prefixDSN = dsdef.isPrefixDSN();
		if (!prefixDSN) {
			element.setAttribute(PREFIX_DSN_ATTR, java.lang.Boolean.FALSE.toString());
		}
		boolean compact = dsdef.isCompact();
		if (compact) {
			element.setAttribute(COMPACT_ATTR, java.lang.Boolean.TRUE.toString());
		}
		
		s = dsdef.getGenericUnit();
		if (s != null && s.length() > 0) element.setAttribute(GENERIC_UNIT_ATTR, s);
		s = dsdef.getVolumeSerial();
		if (s != null && s.length() > 0) element.setAttribute(VOLUME_SERIAL_ATTR, s);	
		// allocation attributes are not exported for usage type 3
		if (dsdef.getUsageType() != 3){
			// For any usage type other than 3, blockSize and dsType are always written.
			// recordFormat and recordLength are written whenever they are non-null, so an empty
			// value still appears, while the other strings need to be non-empty.
			element.setAttribute(BLOCK_SIZE_ATTR, dsdef.getBlockSize());
			element.setAttribute(DS_TYPE_ATTR, String.valueOf(dsdef.getDsType()));
			s = dsdef.getDataClass();
			if (s != null && s.length() > 0) element.setAttribute(DATA_CLASS_ATTR, s);
			s = dsdef.getDirectoryBlocks();
			if (s != null && s.length() > 0) element.setAttribute(DIRECTORY_BLOCKS_ATTR, s);
			s = dsdef.getManagementClass();
			if (s != null && s.length() > 0) element.setAttribute(MANAGEMENT_CLASS_ATTR, s);
			s = dsdef.getPrimaryQuantity();
			if (s != null && s.length() > 0) element.setAttribute(PRIMARY_QUANTITY_ATTR, s);
			s = dsdef.getRecordFormat();
			if (s != null) element.setAttribute(RECORD_FORMAT_ATTR, s);
			s = dsdef.getRecordLength();
			if (s != null) element.setAttribute(RECORD_LENGTH_ATTR, s);
			s = dsdef.getSecondaryQuantity();
			if (s != null && s.length() > 0) element.setAttribute(SECONDARY_QUANTITY_ATTR, s);
			s = dsdef.getSpaceUnits();
			if (s != null && s.length() > 0) element.setAttribute(SPACE_UNITS_ATTR, s);
			s = dsdef.getStorageClass();
			if (s != null && s.length() > 0) element.setAttribute(STORAGE_CLASS_ATTR, s);
		}
		
		return element;
	}
	
	/**
	 * Adds a platform language definition/extension... every instance is a
	 * language definition, that may be or not of a supported zos platform type
	 * @param document {@link Document} - the document 
	 * @param langDef the language definition {@link ILanguageDefinition}
	 * @return {@link Element} - the language definition extension
	 */
	@Override 
	protected Element addLanguageExtension(final Document document, final ILanguageDefinition langDef) throws TeamRepositoryException {
		// A language definition that is not an IZosPlatformObject gets no extension, and the
		// method returns null.
		Element languageExtensionElement = null;
		if (langDef instanceof IZosPlatformObject) {
			LanguageExtensionDetails languageExtensionDetails = new LanguageExtensionDetails("zos"); //$NON-NLS-1$
			// The export class name is the package name, a dot and the export class, so package p
			// with class C gives "p.C". It is then called by reflection with the document and the
			// language definition as arguments.
			String className = new StringBuilder(String.valueOf(languageExtensionDetails.getPackageName()))
					.append(".")
					.append(languageExtensionDetails.getExportClass())
					.toString();
			String methodName = languageExtensionDetails.getExportMethod();
			Class<?>[] paramTypes = languageExtensionDetails.getExportParamTypes();
			Object[] args = new Object[]{document, langDef};
			languageExtensionElement = invokeExportTask(className, methodName, paramTypes, args);
		}
		return languageExtensionElement;
	}
	
	private void addFunctionDefinitions() throws IllegalArgumentException, TeamRepositoryException {		
		// The definitions are copied into a new list so that they can be sorted without reordering
		// the collection that InitTask returned.
		final List<IFunctionDefinition> functionDefinitions =
				isGlobal() ?
						new ArrayList<IFunctionDefinition>(((InitTask) InitTask.getInstance()).getFunctionDefinitions())
						: new ArrayList<IFunctionDefinition>(AbstractInitTask.getInstance().getFunctionDefinitionsInThisProjectArea());
		// An empty list adds nothing to the function target.
		if (Verification.isNonEmpty(functionDefinitions)){
			Collections.sort(functionDefinitions, new Comparator<IFunctionDefinition>(){
				public int compare( IFunctionDefinition o1,final IFunctionDefinition o2){
					return o1.getName().compareTo(o2.getName());
				}
			});

			for (IFunctionDefinition functionDefinition : functionDefinitions){
				log(NLS.bind(Messages.FND_FOUND_FUNCTION_DEFINITION, functionDefinition.getName()), 
						Project.MSG_INFO);
				// Each function is logged and appended in name order.
				functionDefinitionTarget.appendChild(addFunctionDefinition(functionDefinition));
			}
		}
	}

	/**
	 * @param functionDefinition
	 * @throws IllegalArgumentException
	 * @throws TeamRepositoryException
	 */
	private Element addFunctionDefinition(IFunctionDefinition functionDefinition)
		throws IllegalArgumentException, TeamRepositoryException {
		
		// The packaging wrapper supplies the id, MCS description and scoped properties, which are
		// read from it rather than from the raw definition.
		PackagingFunction function = new PackagingFunction(functionDefinition);

		Element functionElement = getDocument().createElementNS(LD_NS, "function");
		functionElement.setPrefix(LD_PREFIX);
		
		if (Verification.isNonBlank(functionDefinition.getDescription())){
			functionElement.setAttribute("description", 
				functionDefinition.getDescription());		
		}
		
		if (Verification.isNonBlank(functionDefinition.getName())) {
			functionElement.setAttribute("name",
				functionDefinition.getName());
		}
		
		// nonImpacting is always written here as "true" or "false", unlike translators and dsdefs,
		// which write it only when true.
		functionElement.setAttribute("nonImpacting",
			Boolean.toString(functionDefinition.isNonImpacting()));
		
		if (Verification.isNonBlank(function.getId())) {
			functionElement.setAttribute("id",
				function.getId());	
		}
		
		if (Verification.isNonBlank(function.getMcsDescription())) {
			functionElement.setAttribute("mcsDescription",
				function.getMcsDescription());
		}
		
		// Only a function that has scoped properties gets scopedProperty children.
		if (function.hasScopedProperties()) {
			addScopedProperties(functionElement, function);
		}
		
		return functionElement;	
	}

	/**
	 * @param functionElement
	 * @param packagingFunction
	 */
	private final void addScopedProperties(
		Element functionElement, IPackagingFunction packagingFunction) {
		
		// One scopedProperty child is added per property, and a blank condition, name or value is
		// left off. Which overload runs depends on the argument's static type: IPackagingFunction
		// here, IPackagingVersion in the other.
		for (IScopedProperty scopedProperty : packagingFunction.getScopedProperties()) {
			
			Element scopedPropertyElement = 
				getDocument().createElementNS(LD_NS, "scopedProperty");
			scopedPropertyElement.setPrefix(LD_PREFIX);
			
			if (Verification.isNonBlank(scopedProperty.getCondition())) {
				scopedPropertyElement.setAttribute("condition", scopedProperty.getCondition());
			}
			
			if (Verification.isNonBlank(scopedProperty.getName())) {
				scopedPropertyElement.setAttribute("name", scopedProperty.getName());
			}
			
			if (Verification.isNonBlank(scopedProperty.getValue())){
				scopedPropertyElement.setAttribute("value", scopedProperty.getValue());
			}
			
			functionElement.appendChild(scopedPropertyElement);
		}
				
	}

	private final void addVersionDefinitions() throws IllegalArgumentException, TeamRepositoryException {
		
		// The definitions are copied into a new list so that they can be sorted by name without
		// changing the source collection.
		final List<IVersionDefinition> versionDefinitions = 
				isGlobal() ?
						new ArrayList<IVersionDefinition>(((InitTask) InitTask.getInstance()).getVersionDefinitions())
						: new ArrayList<IVersionDefinition>(AbstractInitTask.getInstance().getVersionDefinitionsInThisProjectArea());
		if (Verification.isNonEmpty(versionDefinitions)) {
			
			Collections.sort(versionDefinitions, new Comparator<IVersionDefinition>(){
				public int compare( IVersionDefinition o1,final IVersionDefinition o2){
					return o1.getName().compareTo(o2.getName());
				}
			});

			for (IVersionDefinition versionDefinition : versionDefinitions){
				log(NLS.bind(Messages.VND_FOUND_VERSION_DEFINITION, versionDefinition.getName()),
						Project.MSG_INFO);
				// Each version is logged and appended in name order.
				versionDefinitionTarget.appendChild(addVersionDefinition(versionDefinition));
			}
		} 
		
	}

	/**
	 * @param version
	 * @throws IllegalArgumentException
	 * @throws TeamRepositoryException
	 */
	private final Element addVersionDefinition(IVersionDefinition version) throws IllegalArgumentException, TeamRepositoryException {
		
		// The factory result is cast to IPackagingVersion; that view supplies the FMID items and
		// scoped properties used below.
		IPackagingVersion packagingVersion =
			(IPackagingVersion) PackagingFactory.createVersionDefinition(version);
		
		Element versionElement = getDocument().createElementNS(LD_NS, "version");
		versionElement.setPrefix(LD_PREFIX);
		
		if (Verification.isNonBlank(packagingVersion.getDescription())) {
			versionElement.setAttribute("description", packagingVersion.getDescription());
		}
		
		if (Verification.isNonBlank(packagingVersion.getName())) {
			versionElement.setAttribute("name", packagingVersion.getName());
		}
		
		versionElement.setAttribute("nonImpacting", Boolean.toString(packagingVersion.isNonImpacting()));
		
		// When a base FMID is present, the name of its FMID item is written.
		if (Verification.isNonNull(packagingVersion.getBaseFmid())) {
			versionElement.setAttribute("baseFmid",
				packagingVersion.getBaseFmidItem().getName());
		}
		
		// Function references are written as names looked up in functionMap by UUID, so the lookup
		// depends on setFunctionMap having run first.
		if (Verification.isNonNull(packagingVersion.getBaseFunction())) {
			versionElement.setAttribute("baseFunction",
				functionMap.get(packagingVersion.getBaseFunction().getUuid()));
		}
		
		if (Verification.isNonBlank(packagingVersion.getChangeTeam())) {
			versionElement.setAttribute("changeTeam",
				packagingVersion.getChangeTeam());
		}
		
		if (Verification.isNonBlank(packagingVersion.getComponentId())) {
			versionElement.setAttribute("componentId",
					packagingVersion.getComponentId());
		}
		
		if (Verification.isNonBlank(packagingVersion.getCopyright())) {
			versionElement.setAttribute("copyright",
				packagingVersion.getCopyright());
		}
		
		if (Verification.isNonNull(packagingVersion.getDefaultFunction())) {
			versionElement.setAttribute("defaultFunction",
				functionMap.get(packagingVersion.getDefaultFunction().getUuid()));
		}
		
		// These booleans are always written, whether true or false.
		versionElement.setAttribute("extendedService",
			Boolean.toString(packagingVersion.isExtendedService()));
		
		versionElement.setAttribute("generallyAvailable",
			Boolean.toString(packagingVersion.isGenerallyAvailable()));
		
		if (Verification.isNonBlank(packagingVersion.getId())) {
			versionElement.setAttribute("id", packagingVersion.getId());
		}
		
		if (Verification.isNonNull(packagingVersion.getLevelCreated())) {
			// The creation level is written as epoch milliseconds, so a time one second after the
			// epoch gives "1000".
			versionElement.setAttribute("levelCreated", Long.toString(packagingVersion.getLevelCreated().getTime()));
		}
		
		if (Verification.isNonNull(packagingVersion.getLevelCreatedBy())) {
			// The user id of the creating contributor is written rather than its item id.
			versionElement.setAttribute("levelCreatedBy", packagingVersion.getLevelCreatedByItem().getUserId());
		}
		
		if (Verification.isNonNull(packagingVersion.getLevelStatus())) {
			versionElement.setAttribute("levelStatus", packagingVersion.getLevelStatus().getName());
		}
		
		if (Verification.isNonBlank(packagingVersion.getLevelSupFile())) {
			versionElement.setAttribute("levelSupFile", packagingVersion.getLevelSupFile());
		}
		
		if (Verification.isNonBlank(packagingVersion.getLevelSupList())) {
			versionElement.setAttribute("levelSupList", packagingVersion.getLevelSupList());
		}
		
		if (Verification.isNonNull(packagingVersion.getLevelType())) {
			versionElement.setAttribute("levelType", packagingVersion.getLevelType().getName());
		}
		
		versionElement.setAttribute("neverSup", Boolean.toString(packagingVersion.isNeverSup()));
		
		versionElement.setAttribute("outOfService", Boolean.toString(packagingVersion.isOutOfService()));
		
		if (Verification.isNonBlank(packagingVersion.getReleaseId())) {
			versionElement.setAttribute("releaseId", packagingVersion.getReleaseId());
		}
		
		versionElement.setAttribute("singleFunction", Boolean.toString(packagingVersion.isSingleFunction()));
		
		if (Verification.isNonBlank(packagingVersion.getSystemRelease())) {
			versionElement.setAttribute("systemRelease", packagingVersion.getSystemRelease());
		}
		
		if (Verification.isNonBlank(packagingVersion.getUsermodPrefix())) {
			versionElement.setAttribute("usermodPrefix", packagingVersion.getUsermodPrefix());
		}
		
		// FMID children are appended before scoped properties, which fixes their order within the
		// version element.
		addFmidItems(versionElement, packagingVersion);
		
		if (packagingVersion.hasScopedProperties()) {
			addScopedProperties(versionElement, packagingVersion);
		}
		
		return versionElement;
	}

	/**
	 * @param versionElement
	 * @param packagingVersion
	 * @throws TeamRepositoryException
	 */
	private final void addFmidItems(Element versionElement, IPackagingVersion packagingVersion)
		throws TeamRepositoryException {
	
		// One fmid element is added per item, in the order the version returns them; these are not
		// sorted.
		for (IPackagingFmidItem packagingFmidItem : packagingVersion.getFmidItems()) {
			
			Element fmidElement = getDocument().createElementNS(LD_NS, "fmid");
			fmidElement.setPrefix(LD_PREFIX);
			
			log(NLS.bind(Messages.VND_FOUND_FMID_DEFINITION, packagingFmidItem.getName()),
					Project.MSG_INFO);
			
			if (Verification.isNonBlank(packagingFmidItem.getDescription())) {
				fmidElement.setAttribute("description", packagingFmidItem.getDescription());
			}
			
			if (Verification.isNonBlank(packagingFmidItem.getName())) {
				fmidElement.setAttribute("name", packagingFmidItem.getName());
			}
			
			fmidElement.setAttribute("nonImpacting", Boolean.toString(packagingFmidItem.isNonImpacting()));
			
			if (Verification.isNonBlank(packagingFmidItem.getAlias())) {
				fmidElement.setAttribute("alias", packagingFmidItem.getAlias());
			}
			
			fmidElement.setAttribute("base", Boolean.toString(packagingFmidItem.isBase()));
			
			if (Verification.isNonBlank(packagingFmidItem.getFesn())) {
				fmidElement.setAttribute("fesn", packagingFmidItem.getFesn());
			}
			
			// The function is written by name through functionMap, the same way as a version's
			// base and default functions.
			if (Verification.isNonNull(packagingFmidItem.getFunction())) {
				fmidElement.setAttribute("function", functionMap.get(packagingFmidItem.getFunction().getUuid()));
			}
			
			fmidElement.setAttribute("ignore", Boolean.toString(packagingFmidItem.isIgnore()));
			
			if (Verification.isNonNull(packagingFmidItem.getInitialRevision())) {
				// toPlainString writes the number without exponent notation, so 1E+2 is written as
				// "100".
				fmidElement.setAttribute("initialRevision", packagingFmidItem.getInitialRevision().toPlainString());
			}

			if (Verification.isNonNull(packagingFmidItem.getOsPlatform())) {
				fmidElement.setAttribute("osPlatform", packagingFmidItem.getOsPlatform().getName());
			}
			
			if (Verification.isNonBlank(packagingFmidItem.getRfdsnpfx())) {
				fmidElement.setAttribute("rfdsnpfx", packagingFmidItem.getRfdsnpfx());
			}
			
			fmidElement.setAttribute("scp", Boolean.toString(packagingFmidItem.isScp()));
			
			// Each optional child is added only when the item has content for it, and an MCS child
			// is added when either its inline text or its file exists. The fixed order is jclin,
			// mcscpyrt, mcsdel, mcsnpr, mcspre, mcsreq, mcssup, mcsver, then relfiles.
			if (packagingFmidItem.hasJclinDistlib()) {
				addJclin(fmidElement, packagingFmidItem);
			}
			
			if (packagingFmidItem.hasMcscpyrt() || packagingFmidItem.hasMcscpyrtLocation()) {
				addMcsCpyrt(fmidElement, packagingFmidItem);
			}
			
			if (packagingFmidItem.hasMcsDel() || packagingFmidItem.hasMcsDelFile()) {
				addMcsDel(fmidElement, packagingFmidItem);
			}
			
			if (packagingFmidItem.hasMcsNpr() || packagingFmidItem.hasMcsNprFile()) {
				addMcsNpr(fmidElement, packagingFmidItem);
			}
			
			if (packagingFmidItem.hasMcsPre() || packagingFmidItem.hasMcsPreFile()) {
				addMcsPre(fmidElement, packagingFmidItem);
			}
			
			if (packagingFmidItem.hasMcsReq() || packagingFmidItem.hasMcsReqFile()) {
				addMcsReq(fmidElement, packagingFmidItem);
			}
			
			if (packagingFmidItem.hasMcsSup() || packagingFmidItem.hasMcsSupFile()) {
				addMcsSup(fmidElement, packagingFmidItem);
			}
			
			if (packagingFmidItem.hasMcsVer() || packagingFmidItem.hasMcsVerFile()) {
				addMcsVer(fmidElement, packagingFmidItem);
			}
			
			if (packagingFmidItem.hasRelfiles()) {
				addRelFiles(fmidElement, packagingFmidItem);
			}
			
			// The fmid element is attached only after all its attributes and children are built.
			versionElement.appendChild(fmidElement);
		}
		
	}

	/**
	 * @param fmidElement
	 * @param packagingFmidItem
	 */
	private final void addJclin(Element fmidElement, IPackagingFmidItem packagingFmidItem) {
		Element jclinElement = getDocument().createElementNS(LD_NS, "jclin");
		jclinElement.setPrefix(LD_PREFIX);
		// The element is attached before its attributes are set; in a DOM the order makes no
		// difference to the result.
		fmidElement.appendChild(jclinElement);
		
		jclinElement.setAttribute("calllibs", Boolean.toString(packagingFmidItem.isJclinCalllibs()));
		
		if (Verification.isNonNull(packagingFmidItem.getJclinDistlib())) {
			// Distlib and location are data set references, written as names taken from datasetMap
			// by UUID string.
			jclinElement.setAttribute("distlib", datasetMap.get(packagingFmidItem.getJclinDistlib().getItemId().getUuidValue()));
		}
		
		if (Verification.isNonBlank(packagingFmidItem.getJclinId())) {
			jclinElement.setAttribute("id", packagingFmidItem.getJclinId());
		}
		
		jclinElement.setAttribute("inSource", Boolean.toString(packagingFmidItem.isJclinInSource()));
		
		if (Verification.isNonNull(packagingFmidItem.getJclinLocation())) {
			jclinElement.setAttribute("location", datasetMap.get(packagingFmidItem.getJclinLocation().getItemId().getUuidValue()));
		}
		
	}

	/**
	 * @param fmidElement
	 * @param packagingFmidItem
	 */
	private final void addMcsCpyrt(Element fmidElement, IPackagingFmidItem packagingFmidItem) {
		Element mcsCpyrtElement = getDocument().createElementNS(LD_NS, "mcscpyrt");
		mcsCpyrtElement.setPrefix(LD_PREFIX);
		fmidElement.appendChild(mcsCpyrtElement);
		
		if (Verification.isNonBlank(packagingFmidItem.getMcscpyrtId())) {
			mcsCpyrtElement.setAttribute("id", packagingFmidItem.getMcscpyrtId());
		}
		
		if (Verification.isNonNull(packagingFmidItem.getMcscpyrtLocation())) {
			mcsCpyrtElement.setAttribute("location",
					datasetMap.get(packagingFmidItem.getMcscpyrtLocation().getItemId().getUuidValue()));
		}
		
		if (Verification.isNonBlank(packagingFmidItem.getMcscpyrt())) {
			mcsCpyrtElement.setAttribute("text", packagingFmidItem.getMcscpyrt());
		}
		
	}

	/**
	 * @param fmidElement
	 * @param packagingFmidItem
	 */
	private final void addMcsDel(Element fmidElement, IPackagingFmidItem packagingFmidItem) {
		// Either the file, the text, or both may be written; a blank one is left off.
		Element mcsdelElement = getDocument().createElementNS(LD_NS, "mcsdel");
		mcsdelElement.setPrefix(LD_PREFIX);
		fmidElement.appendChild(mcsdelElement);
		
		if (Verification.isNonBlank(packagingFmidItem.getMcsDelFile())) {
			mcsdelElement.setAttribute("file", packagingFmidItem.getMcsDelFile());
		}
		
		if (Verification.isNonBlank(packagingFmidItem.getMcsDel())) {
			mcsdelElement.setAttribute("text", packagingFmidItem.getMcsDel());
		}
		
	}

	/**
	 * @param fmidElement
	 * @param packagingFmidItem
	 */
	private final void addMcsNpr(Element fmidElement, IPackagingFmidItem packagingFmidItem) {
		// Same file and text layout as mcsdel: each attribute is written only when non-blank.
		Element mcsnprElement = getDocument().createElementNS(LD_NS, "mcsnpr");
		mcsnprElement.setPrefix(LD_PREFIX);
		fmidElement.appendChild(mcsnprElement);
		
		if (Verification.isNonBlank(packagingFmidItem.getMcsNprFile())) {
			mcsnprElement.setAttribute("file", packagingFmidItem.getMcsNprFile());
		}
		
		if (Verification.isNonBlank(packagingFmidItem.getMcsNpr())) {
			mcsnprElement.setAttribute("text", packagingFmidItem.getMcsNpr());
		}
	}

	/**
	 * @param fmidElement
	 * @param packagingFmidItem
	 */
	private final void addMcsPre(Element fmidElement, IPackagingFmidItem packagingFmidItem) {
		// Same file and text layout as mcsdel, for the mcspre content.
		Element mcspreElement = getDocument().createElementNS(LD_NS, "mcspre");
		mcspreElement.setPrefix(LD_PREFIX);
		fmidElement.appendChild(mcspreElement);
		
		if (Verification.isNonBlank(packagingFmidItem.getMcsPreFile())) {
			mcspreElement.setAttribute("file", packagingFmidItem.getMcsPreFile());
		}
		
		if (Verification.isNonBlank(packagingFmidItem.getMcsPre())) {
			mcspreElement.setAttribute("text", packagingFmidItem.getMcsPre());
		}
	}

	/**
	 * @param fmidElement
	 * @param packagingFmidItem
	 */
	private final void addMcsReq(Element fmidElement, IPackagingFmidItem packagingFmidItem) {
		// Same file and text layout as mcsdel, for the mcsreq content.
		Element mcsreqElement = getDocument().createElementNS(LD_NS, "mcsreq");
		mcsreqElement.setPrefix(LD_PREFIX);
		fmidElement.appendChild(mcsreqElement);
		
		if (Verification.isNonBlank(packagingFmidItem.getMcsReqFile())) {
			mcsreqElement.setAttribute("file", packagingFmidItem.getMcsReqFile());
		}
		
		if (Verification.isNonBlank(packagingFmidItem.getMcsReq())) {
			mcsreqElement.setAttribute("text", packagingFmidItem.getMcsReq());
		}
		
	}

	/**
	 * @param fmidElement
	 * @param packagingFmidItem
	 */
	private final void addMcsSup(Element fmidElement, IPackagingFmidItem packagingFmidItem) {
		// Same file and text layout as mcsdel, for the mcssup content.
		Element mcssupElement = getDocument().createElementNS(LD_NS, "mcssup");
		mcssupElement.setPrefix(LD_PREFIX);
		fmidElement.appendChild(mcssupElement);
		
		if (Verification.isNonBlank(packagingFmidItem.getMcsSupFile())) {
			mcssupElement.setAttribute("file", packagingFmidItem.getMcsSupFile());
		}
		
		if (Verification.isNonBlank(packagingFmidItem.getMcsSup())) {
			mcssupElement.setAttribute("text", packagingFmidItem.getMcsSup());
		}
		
	}

	/**
	 * @param fmidElement
	 * @param packagingFmidItem
	 */
	private final void addMcsVer(Element fmidElement, IPackagingFmidItem packagingFmidItem) {
		// Same file and text layout as mcsdel, for the mcsver content.
		Element mcsverElement = getDocument().createElementNS(LD_NS, "mcsver");
		mcsverElement.setPrefix(LD_PREFIX);
		fmidElement.appendChild(mcsverElement);
		
		if (Verification.isNonBlank(packagingFmidItem.getMcsVerFile())) {
			mcsverElement.setAttribute("file", packagingFmidItem.getMcsVerFile());
		}
		
		if (Verification.isNonBlank(packagingFmidItem.getMcsVer())) {
			mcsverElement.setAttribute("text", packagingFmidItem.getMcsVer());
		}
		
	}

	/**
	 * @param fmidElement
	 * @param packagingFmidItem
	 */
	private final void addRelFiles(Element fmidElement, IPackagingFmidItem packagingFmidItem) {
		
		// Each relfile names its data set definition directly from the item, without going through
		// datasetMap.
		for (IDataSetDefinition relfile : packagingFmidItem.getRelfileItems()) {
			
			Element relfileElement = getDocument().createElementNS(LD_NS, "relfile");
			relfileElement.setPrefix(LD_PREFIX);
			
			// A null entry still yields a relfile element, one without a dsdef attribute.
			if (Verification.isNonNull(relfile)) {
				relfileElement.setAttribute("dsdef", relfile.getName());
			}
			
			fmidElement.appendChild(relfileElement);
			
		}
		
	}

	/**
	 * @param versionElement
	 * @param packagingVersion
	 */
	private final void addScopedProperties(Element versionElement, IPackagingVersion packagingVersion) {
		
		// This overload builds its elements exactly like the one for functions, with the same
		// omission of blank fields.
		for (IScopedProperty scopedProperty : packagingVersion.getScopedProperties()){
			
			Element scopedPropertyElement = 
				getDocument().createElementNS(LD_NS, "scopedProperty");
			scopedPropertyElement.setPrefix(LD_PREFIX);
			
			if (Verification.isNonBlank(scopedProperty.getCondition())) {
				scopedPropertyElement.setAttribute("condition", scopedProperty.getCondition());
			}
			
			if (Verification.isNonBlank(scopedProperty.getName())) {
				scopedPropertyElement.setAttribute("name", scopedProperty.getName());
			}
			
			if (Verification.isNonBlank(scopedProperty.getValue())) {
				scopedPropertyElement.setAttribute("value", scopedProperty.getValue());
			}
			
			versionElement.appendChild(scopedPropertyElement);
		}
		
	}

	/**
	 * @throws TeamRepositoryException 
	 * 
	 */
	private final void setDatasetMap() throws TeamRepositoryException {
		
		// Reads the current project area's resource definitions to build the lookup.
		Set<IResourceDefinition> datasets = InitTask.getInstance().getResourceDefinitionsInThisProjectArea();
		
		for (IResourceDefinition dataset : datasets) {			
			// The key is the UUID string value, the same form the jclin and mcscpyrt lookups pass
			// in. If a UUID repeats, the last name put wins.
			datasetMap.put(dataset.getItemId().getUuidValue(), dataset.getName());			
		}
		
	}

	/**
	 * @throws TeamRepositoryException 
	 * 
	 */
	private final void setFunctionMap() throws TeamRepositoryException {

		// Reads the current project area's function definitions to build the lookup.
		Set<IFunctionDefinition> functions = InitTask.getInstance().getFunctionDefinitionsInThisProjectArea();
		
		for (IFunctionDefinition function : functions) {			
			// Keyed by UUID string value so that version and FMID export can turn a function
			// reference into its name.
			functionMap.put(function.getItemId().getUuidValue(), function.getName());			
		}
		
	}
}
