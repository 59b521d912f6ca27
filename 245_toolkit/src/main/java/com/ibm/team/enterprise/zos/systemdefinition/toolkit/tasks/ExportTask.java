/*
 * Turns the system definition resources held by the InitTask singleton into an Ant build file, as
 * an XML DOM. execute fills in the document in a fixed order: first data set definitions, then
 * translators, then language definitions, and then prints it. Each resource becomes an element
 * with the ld prefix in the LD_NS namespace, and its attributes are copied from the resource's
 * getters. Sets are copied to arrays and sorted by name, so the output order does not depend on
 * hash order. References to data set definitions are stored as UUIDs, and the export resolves them
 * through InitTask to write names instead.
 */
package com.ibm.team.enterprise.zos.systemdefinition.toolkit.tasks;

import com.ibm.team.enterprise.systemdefinition.common.IResourceDefinition;
import com.ibm.team.enterprise.systemdefinition.common.ITranslator;
import com.ibm.team.enterprise.systemdefinition.toolkit.tasks.AbstractExportTask;
import com.ibm.team.enterprise.systemdefinition.toolkit.tasks.AbstractInitTask;
import com.ibm.team.enterprise.zos.systemdefinition.common.IConcatenation;
import com.ibm.team.enterprise.zos.systemdefinition.common.IDDAllocation;
import com.ibm.team.enterprise.zos.systemdefinition.common.IDataDefinitionEntry;
import com.ibm.team.enterprise.zos.systemdefinition.common.IDataSetDefinition;
import com.ibm.team.enterprise.zos.systemdefinition.common.IZosTranslator;
import com.ibm.team.enterprise.zos.systemdefinition.toolkit.nls.Messages;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;

import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.Set;

import javax.xml.parsers.ParserConfigurationException;

import org.apache.tools.ant.BuildException;
import org.apache.tools.ant.Project;
import org.eclipse.osgi.util.NLS;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * This ant task exports the persisted system definition resources to the local
 * file system, producing an Ant build file.
 */

@SuppressWarnings("nls")
public class ExportTask extends AbstractExportTask {

    // From antlib.xml of Systems Definition Toolkit
    private static final String OUTPUT_NAME_ATTR = "outputName";
    private static final String OUTPUT_NAME_KIND_ATTR = "outputNameKind";
    private static final String ALLOCATION_TAG = "allocation";
    private static final String BLOCK_SIZE_ATTR = "blockSize";
    private static final String CALL_METHOD_ATTR = "callMethod";
    private static final String COMMAND_MEMBER_ATTR = "commandMember";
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
     * Namespace URI given to every element this class creates, and also returned by getNamespace;
     * it is paired with the ld prefix.
     */
    private static final String LD_NS = "antlib:com.ibm.team.enterprise.zos.systemdefinition.toolkit";
    private static final String LD_PREFIX = "ld";
    private static final String MANAGEMENT_CLASS_ATTR = "managementClass";
    private static final String MAX_RC_ATTR = "maxRC";
    private static final String MEMBER_ATTR = "member";
    private static final String NAME_ATTR = "name";
    private static final String OUTPUT_ATTR = "output";
    private static final String PREFIX_DSN_ATTR = "prefixDSN";
    private static final String PRIMARY_QUANTITY_ATTR = "primaryQuantity";
    private static final String PROPERTY_NAME_ATTR = "propertyName";
    /**
     * Together with the suffix below, this marks a value written as ${name}, which
     * setDataDefinitonEntry strips down to the bare property name.
     */
    private static final String BUILD_PROPERTY_PREFIX = "${";
    private static final String BUILD_PROPERTY_SUFFIX = "}";
    private static final String PUBLISH_ATTR = "publish";
    private static final String RECORD_FORMAT_ATTR = "recordFormat";
    private static final String RECORD_LENGTH_ATTR = "recordLength";
    private static final String SECONDARY_QUANTITY_ATTR = "secondaryQuantity";
    private static final String SPACE_UNITS_ATTR = "spaceUnits";
    private static final String STORAGE_CLASS_ATTR = "storageClass";
    private static final String TRANSLATOR = "translator";
    private static final String TRUE = "true";
    private static final String VOLUME_SERIAL_ATTR = "volumeSerial";
    private static final String LINKEDIT_ATTR = "linkedit";
    
    /**
     * Comma-separated list of target names returned by getDefaultTargets, so a run with no named
     * target builds all three groups.
     */
    private static final String DSDEFS__TRANSLATORS_LANGDEFS = "dsdefs,translators,langdefs";

    /**
     * Ant target element that receives one dsdef child per data set definition. It is assigned
     * only in addPlatformDependentTargets, so that hook must run before addDataSetDefinitions
     * appends to it.
     */
    private Element dsdefsTarget;

    @Override
    public void execute() {
	// The output file is checked before any document work starts, so a bad destination fails the
	// task before any resources are read.
	checkOutputFile();

	try {
	    // The steps must run in this order: the document has to exist before anything is appended,
	    // and printing comes last so that every target is filled in.
	    createDocument();
	    addDataSetDefinitions();
	    addTranslators();
	    addLanguageDefinitions();
	    printDocument();
	} catch (ParserConfigurationException e) {
	    throw new BuildException(e);
	} catch (IllegalArgumentException e) {
	    throw new BuildException(e);
	} catch (TeamRepositoryException e) {
	    throw new BuildException(e);
	}
    }

    @Override
    protected void addPlatformDependentTargets(Element projectElement) {
	// Creates the z/OS-specific dsdefs target, keeps it in the field for addDataSetDefinitions,
	// and attaches it to the project element.
	dsdefsTarget = getTargetElement();
	dsdefsTarget.setAttribute(NAME_ATTR, DSDEFS);
	dsdefsTarget.setAttribute(DESCRIPTION_ATTR,
		Messages.CREATE_DS_DEFS_DESCRIPTION);
	projectElement.appendChild(dsdefsTarget);
    }

    protected String getDefaultTargets() {
	// Ant splits this value on commas, so it selects the dsdefs, translators and langdefs targets
	// in that order.
	return DSDEFS__TRANSLATORS_LANGDEFS;
    }

    @Override
    protected String getNamespace() {
	return LD_NS;
    }

    /**
     * Appends one translator element per translator to the translators target. It exports every
     * translator when isGlobal is true, and otherwise only those in the current project area.
     */
    protected void addTranslators() throws IllegalArgumentException,
	    TeamRepositoryException {
	Set<ITranslator> translatorSet;

	// Get the set of translators we need to export (global or project area)
	if (isGlobal()) {
	    AbstractInitTask initTask = InitTask.getInstance();
	    translatorSet = initTask.getTranslators();
	} else {
	    AbstractInitTask initTask = InitTask.getInstance();
	    translatorSet = initTask.getTranslatorsInThisProjectArea();
	}

	// No translators? Nothing more to do
	if ((translatorSet == null) || (translatorSet.size() == 0)) {
	    // A null or empty set adds no elements, and the translators target is left without
	    // children.
	    return;
	}

	// Translators come out of set in arbitrary order (based on hash code).
	// To have predictable order in generated output, we need to sort them
	ITranslator[] translators = new ITranslator[translatorSet.size()];
	translatorSet.toArray(translators);

	// Sort the translators by name
	Arrays.sort(translators, 0, translators.length,
		new Comparator<ITranslator>() {
		    // Comparison uses String.compareTo, so the order is case-sensitive and lexicographic:
		    // for example "ZCOMP" sorts before "acomp".
		    public int compare(ITranslator t0, ITranslator t1) {
			return t0.getName().compareTo(t1.getName());
		    }
		});

	for (ITranslator translator : translators) {
	    // Each translator is logged at info level before it is cast to IZosTranslator and
	    // exported.
	    log(NLS.bind(Messages.TRANSLATOR_FOUND, translator.getName()),
		    Project.MSG_INFO);
	    getTranslatorsTarget().appendChild(
		    getTranslatorTask((IZosTranslator) translator));
	}

    }

    /**
     * Builds one translator element. It sets scalar attributes first, then sorted concatenation
     * children, then sorted allocation children, and finally the variables added by addVariables.
     * Optional text attributes are written only when they are non-empty.
     */
    protected Element getTranslatorTask(ITranslator tr)
	    throws IllegalArgumentException, TeamRepositoryException {
	IZosTranslator translator = (IZosTranslator) tr;
	Element element = getDocument().createElementNS(LD_NS, TRANSLATOR);
	element.setPrefix(LD_PREFIX);

	// The data set definition link is optional; when a UUID is present it is resolved through
	// InitTask and written as the definition's name.
	UUID uuid = translator.getDataDefinitionUuid();
	if (uuid != null) {
	    InitTask newInitTask = (InitTask) InitTask.getInstance();
	    IDataSetDefinition dsdef = newInitTask.getDataSetDefinition(uuid);
	    element.setAttribute(DATA_SET_DEFINITION_ATTR, dsdef.getName());
	}
	// callMethod and maxRC are always written, converted to text with String.valueOf; name is
	// always written as well.
	element.setAttribute(CALL_METHOD_ATTR, String.valueOf(translator
		.getCallMethod()));
	String text = translator.getCommandMember();
	// Null and empty strings are treated the same way: the attribute is left out rather than
	// written empty.
	if ((text != null) && (text.length() > 0)) {
	    element.setAttribute(COMMAND_MEMBER_ATTR, text);
	}
	text = translator.getDdnamelist();
	if ((text != null) && (text.length() > 0)) {
	    element.setAttribute(DDNAMELIST_ATTR, text);
	}
	text = translator.getDefaultOptions();
	if ((text != null) && (text.length() > 0)) {
	    element.setAttribute(DEFAULT_OPTIONS_ATTR, text);
	}
	text = translator.getDescription();
	if ((text != null) && (text.length() > 0)) {
	    element.setAttribute(DESCRIPTION_ATTR, text);
	}
	// nonImpacting and linkedit are flags written only when true, so an absent attribute means
	// false.
	boolean nonImpacting = translator.isNonImpacting();
	if (nonImpacting) {
	    element.setAttribute("nonImpacting", Boolean.TRUE.toString());
	}
	element.setAttribute(MAX_RC_ATTR, String.valueOf(translator.getMaxRC()));
	element.setAttribute(NAME_ATTR, translator.getName());
	if (translator.isLinkEdit()) {
	    element.setAttribute(LINKEDIT_ATTR, TRUE);
	}
	// Concatenations are sorted by name before they are appended, so they appear in name order
	// whatever order the list holds.
	List<IConcatenation> concatenationList = translator.getConcatenations();
	if ((concatenationList != null) && (concatenationList.size() > 0)) {
	    IConcatenation[] concatenations = new IConcatenation[concatenationList
		    .size()];
	    concatenationList.toArray(concatenations);

	    // Sort the concatenations by name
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
	List<IDDAllocation> allocationList = translator.getDDAllocations();
	if ((allocationList != null) && (allocationList.size() > 0)) {
	    IDDAllocation[] allocations = new IDDAllocation[allocationList
		    .size()];
	    allocationList.toArray(allocations);

	    // Sort the allocations by name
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
	// Variables are added last, so they follow the concatenation and allocation children inside
	// the translator element.
	addVariables(translator, getDocument(), element, LD_NS);

	return element;
    }

    /**
     * Builds a concatenation element that holds one allocation child per data definition entry.
     * The entries keep their list order and are not sorted.
     */
    private Element getConcatenationTask(IConcatenation concat)
	    throws IllegalArgumentException, TeamRepositoryException {
	Document document = getDocument();
	Element element = document.createElementNS(LD_NS, CONCATENATION);
	element.setPrefix(LD_PREFIX);

	element.setAttribute(NAME_ATTR, concat.getName());

	List<IDataDefinitionEntry> entries = concat.getDataDefinitionEntries();
	for (IDataDefinitionEntry entry : entries) {
	    Element allocElement = document
		    .createElementNS(LD_NS, ALLOCATION_TAG);
	    allocElement.setPrefix(LD_PREFIX);
	    setDataDefinitonEntry(allocElement, entry);
	    element.appendChild(allocElement);
	}

	return element;
    }

    /**
     * Builds a named allocation element. Its boolean flags are written only when true, and its
     * single data definition entry is handled by setDataDefinitonEntry.
     */
    private Element getAllocationTask(IDDAllocation alloc)
	    throws IllegalArgumentException, TeamRepositoryException {
	Element element = getDocument().createElementNS(LD_NS, ALLOCATION_TAG);
	element.setPrefix(LD_PREFIX);

	element.setAttribute(NAME_ATTR, alloc.getName());
	if (alloc.isOutput()) {
	    element.setAttribute(OUTPUT_ATTR, TRUE);
	}
	if (alloc.isKeep()) {
	    element.setAttribute(KEEP_ATTR, TRUE);
	}
	if (alloc.isMod()) {
	    element.setAttribute(MOD_ATTR, TRUE);
	}
	if (alloc.isMember()) {
	    element.setAttribute(MEMBER_ATTR, TRUE);
	}
	if (alloc.isPublish()) {
	    element.setAttribute(PUBLISH_ATTR, TRUE);
	}
	// SAME_AS_INPUT is the implied default, so outputNameKind is written only for other kinds. For
	// example, a kind other than SAME_AS_INPUT with a non-null output name writes both attributes.
	if (alloc.getOutputNameKind() != ITranslator.OutputNameKind.SAME_AS_INPUT) {
	    element.setAttribute(OUTPUT_NAME_KIND_ATTR, alloc
		    .getOutputNameKind().toString());
	    if (alloc.getOutputName() != null) {
		element.setAttribute(OUTPUT_NAME_ATTR, alloc.getOutputName());
	    }
	}

	IDataDefinitionEntry entry = alloc.getDataDefinitionEntry();
	setDataDefinitonEntry(element, entry);

	return element;
    }

    /**
     * Writes the source of one entry onto an allocation element, based on its kind string. A data
     * definition kind writes the definition name, a substitution variable kind writes a property
     * name, and any other kind writes input=true.
     */
    private void setDataDefinitonEntry(Element element,
	    IDataDefinitionEntry entry) throws IllegalArgumentException,
	    TeamRepositoryException {
	String kind = entry.getKind();
	String value = entry.getValue();
	if ("com.ibm.teamz.langdef.entry.data_definition".equals(kind)) {

	    InitTask initTask = (InitTask) InitTask.getInstance();
	    // For this kind, the entry value holds a UUID in text form; it is parsed and then looked
	    // up to get the data set definition name.
	    IDataSetDefinition dsdef = initTask.getDataSetDefinition(UUID
		    .valueOf(value));
	    element.setAttribute(DATA_SET_DEFINITION_ATTR, dsdef.getName());
	    if (entry.isMember()) {
		element.setAttribute(MEMBER_ATTR, TRUE);
	    }
	} else if ("com.ibm.team.enterprise.systemdefinition.entry.substitution_variable"
		.equals(kind)) {

	    // Wrapped values are unwrapped. For example, "${HLQ}" has length 6, and substring(2, 5)
	    // gives "HLQ", which is written as propertyName. Unwrapped values are written as they
	    // stand.
	    if (value.startsWith(BUILD_PROPERTY_PREFIX)
		    && value.endsWith(BUILD_PROPERTY_SUFFIX)) {
		int len = value.length();
		String valueOnly = value.substring(
			BUILD_PROPERTY_PREFIX.length(),
			len - BUILD_PROPERTY_SUFFIX.length());
		element.setAttribute(PROPERTY_NAME_ATTR, valueOnly);
	    } else {
		element.setAttribute(PROPERTY_NAME_ATTR, value);
	    }
	    if (entry.isMember()) {
		element.setAttribute(MEMBER_ATTR, TRUE);
	    }
	} else {
	    // Any other kind writes only input=true; the entry's value and member flag are not
	    // exported.
	    element.setAttribute(INPUT_ATTR, TRUE);
	}

    }

    /**
     * Appends one dsdef element per resource definition to the dsdefsTarget field. It uses every
     * definition when isGlobal is true, and otherwise only those in the current project area.
     */
    private void addDataSetDefinitions() throws IllegalArgumentException,
	    TeamRepositoryException {
	Set<IResourceDefinition> resDefSet;

	// Get the set of data set definitions we need to export (global or
	// project area)
	if (isGlobal()) {
	    InitTask initTask = (InitTask) InitTask.getInstance();
	    resDefSet = initTask.getResourceDefinitions();
	} else {
	    AbstractInitTask initTask = AbstractInitTask.getInstance();
	    resDefSet = initTask.getResourceDefinitionsInThisProjectArea();
	}

	// No resource definitions? Nothing to do
	if ((resDefSet == null) || (resDefSet.size() == 0)) {
	    // A null or empty set leaves the dsdefs target with no children.
	    return;
	}

	// Resource definitions come out of set in arbitrary order (based on hash
	// code).
	// To have predictable order in generated output, we need to sort them
	IResourceDefinition[] resDefs = new IResourceDefinition[resDefSet.size()];
	resDefSet.toArray(resDefs);

	// Sort the resource definitions by name
	Arrays.sort(resDefs, 0, resDefs.length,
		new Comparator<IResourceDefinition>() {
		    public int compare(IResourceDefinition r0,
			    IResourceDefinition r1) {
			return r0.getName().compareTo(r1.getName());
		    }
		});

	// Definitions are logged and appended in sorted name order, so repeated exports of the same
	// definitions give the same element order.
	for (IResourceDefinition resDef : resDefs) {
	    log(NLS.bind(Messages.DS_DEF_FOUND, resDef.getName()),
		    Project.MSG_INFO);
	    dsdefsTarget.appendChild(getDsDefTask(resDef));
	}
    }

    private Element getDsDefTask(IResourceDefinition resDef)
	    throws IllegalArgumentException, TeamRepositoryException {
	// Every resource definition in the set is treated as an IDataSetDefinition, because of this
	// cast.
	IDataSetDefinition dsdef = (IDataSetDefinition) resDef;
	Element element = getDocument().createElementNS(LD_NS, DSDEF);
	element.setPrefix(LD_PREFIX);

	// blockSize, dsDefUsageType, dsName, dsType and name are always written; the other text
	// attributes are written only when non-empty.
	element.setAttribute(BLOCK_SIZE_ATTR, dsdef.getBlockSize());
	String text = dsdef.getDataClass();
	if ((text != null) && (text.length() > 0)) {
	    element.setAttribute(DATA_CLASS_ATTR, text);
	}
	text = dsdef.getDescription();
	if ((text != null) && (text.length() > 0)) {
	    element.setAttribute(DESCRIPTION_ATTR, text);
	}
	boolean nonImpacting = dsdef.isNonImpacting();
	if (nonImpacting) {
	    element.setAttribute("nonImpacting", Boolean.TRUE.toString());
	}
	text = dsdef.getDirectoryBlocks();
	if ((text != null) && (text.length() > 0)) {
	    element.setAttribute(DIRECTORY_BLOCKS_ATTR, text);
	}
	// The usage type and the data set type are written as String.valueOf of whatever their getters
	// return.
	element.setAttribute(DS_DEF_USAGE_TYPE_ATTR, String.valueOf(dsdef
		.getUsageType()));
	text = dsdef.getDsMember();
	if ((text != null) && (text.length() > 0)) {
	    element.setAttribute(DS_MEMBER_ATTR, text);
	}
	element.setAttribute(DS_NAME_ATTR, dsdef.getDsName());
	element.setAttribute(DS_TYPE_ATTR, String.valueOf(dsdef.getDsType()));
	text = dsdef.getGenericUnit();
	if ((text != null) && (text.length() > 0)) {
	    element.setAttribute(GENERIC_UNIT_ATTR, text);
	}
	text = dsdef.getManagementClass();
	if ((text != null) && (text.length() > 0)) {
	    element.setAttribute(MANAGEMENT_CLASS_ATTR, text);
	}
	element.setAttribute(NAME_ATTR, dsdef.getName());
	text = dsdef.getPrimaryQuantity();
	if ((text != null) && (text.length() > 0)) {
	    element.setAttribute(PRIMARY_QUANTITY_ATTR, text);
	}
	text = dsdef.getRecordFormat();
	if ((text != null) && (text.length() > 0)) {
	    element.setAttribute(RECORD_FORMAT_ATTR, text);
	}
	text = dsdef.getRecordLength();
	if ((text != null) && (text.length() > 0)) {
	    element.setAttribute(RECORD_LENGTH_ATTR, text);
	}
	text = dsdef.getSecondaryQuantity();
	if ((text != null) && (text.length() > 0)) {
	    element.setAttribute(SECONDARY_QUANTITY_ATTR, text);
	}
	text = dsdef.getSpaceUnits();
	if ((text != null) && (text.length() > 0)) {
	    element.setAttribute(SPACE_UNITS_ATTR, text);
	}
	text = dsdef.getStorageClass();
	if ((text != null) && (text.length() > 0)) {
	    element.setAttribute(STORAGE_CLASS_ATTR, text);
	}
	text = dsdef.getVolumeSerial();
	if ((text != null) && (text.length() > 0)) {
	    element.setAttribute(VOLUME_SERIAL_ATTR, text);
	}
	// prefixDSN is written only when false, so an absent attribute stands for the true default.
	boolean prefixDSN = dsdef.isPrefixDSN();
	if (!prefixDSN) {
	    element.setAttribute(PREFIX_DSN_ATTR, Boolean.FALSE.toString());
	}

	return element;
    }

}
