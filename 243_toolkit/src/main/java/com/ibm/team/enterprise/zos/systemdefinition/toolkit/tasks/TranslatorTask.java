/*
 * Builds a z/OS translator model from this task's attributes and nested elements and saves it
 * through the InitTask singleton. The public setters and the add methods receive the values before
 * execute runs. execute looks for a same-named translator in the current project area; if one
 * exists, it edits a working copy whose variables, DD allocations, concatenations and HFS outputs
 * are cleared first. Otherwise it may stop early when duplicates are ignored and the name exists
 * in the wider translator list, or it creates a new item. It then copies the fields for the chosen
 * call method, converts allocations and concatenations into model objects using the resource
 * definitions loaded into dataSetDefinitions, and saves.
 */
package com.ibm.team.enterprise.zos.systemdefinition.toolkit.tasks;

import com.ibm.team.enterprise.systemdefinition.common.MemberNamePattern;
import com.ibm.team.enterprise.systemdefinition.common.model.HFSFileType;
import com.ibm.team.enterprise.systemdefinition.common.model.HFSPathDisp;
import com.ibm.team.enterprise.systemdefinition.common.model.IConcatenation;
import com.ibm.team.enterprise.systemdefinition.common.model.IDDAllocation;
import com.ibm.team.enterprise.systemdefinition.common.model.IDataDefinitionEntry;
import com.ibm.team.enterprise.systemdefinition.common.model.IDataSetDefinition;
import com.ibm.team.enterprise.systemdefinition.common.model.IHFSDD;
import com.ibm.team.enterprise.systemdefinition.common.model.IHFSOutput;
import com.ibm.team.enterprise.systemdefinition.common.model.IResourceDefinition;
import com.ibm.team.enterprise.systemdefinition.common.model.IStringHelper;
import com.ibm.team.enterprise.systemdefinition.common.model.ITranslator;
import com.ibm.team.enterprise.systemdefinition.common.model.IVariable;
import com.ibm.team.enterprise.systemdefinition.common.model.IZosPlatformObject;
import com.ibm.team.enterprise.systemdefinition.common.model.IZosTranslator;
import com.ibm.team.enterprise.systemdefinition.common.model.ModelFactory;
import com.ibm.team.enterprise.systemdefinition.common.model.OutputNameKind;
import com.ibm.team.enterprise.systemdefinition.toolkit.tasks.AbstractInitTask;
import com.ibm.team.enterprise.systemdefinition.toolkit.tasks.AbstractTranslatorTask;
import com.ibm.team.enterprise.zos.systemdefinition.toolkit.nls.Messages;
import com.ibm.team.enterprise.zos.systemdefinition.toolkit.types.Allocation;
import com.ibm.team.enterprise.zos.systemdefinition.toolkit.types.Concatenation;
import com.ibm.team.process.common.IProjectAreaHandle;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.apache.tools.ant.BuildException;
import org.apache.tools.ant.Project;
import org.eclipse.osgi.util.NLS;

/**
 * <p>
 * Task for creating (or updating) a translator for a particular project area.
 * </p>
 * 
 */
public class TranslatorTask extends AbstractTranslatorTask {

	/**
	 * Default for every string field, so a getter returns "" rather than null unless a setter was
	 * given null.
	 */
	private static final String ZERO_LENGTH_STRING = ""; //$NON-NLS-1$
	private static final int DEFAULT_ARRAY_SIZE = 5;

	/**
	 * Used with the prefix by formatBuildProperty to wrap a property name as ${name}.
	 */
	private static final String BUILD_PROPERTY_SUFFIX = "}";
	private static final String BUILD_PROPERTY_PREFIX = "${";

	/**
	 * {@code String} data set definition
	 */
	private String fDataSetDefinition = ZERO_LENGTH_STRING;

	/**
	 * {@code String} DD name list
	 */
	private String fDdnamelist = ZERO_LENGTH_STRING;


	/**
	 * {@code String} Defaults options
	 */
	private String fDefaultOptions = ZERO_LENGTH_STRING;
	/**
	 * {@code int} Translator Call Method
	 */
	private int fCallMethod;

	/**
	 * {@code String} Command Member
	 */
	private String fCommandMember = ZERO_LENGTH_STRING;
	/**
	 * Copied to the translator only when the call method is 3.
	 */
	private String fAntSnippet = ZERO_LENGTH_STRING;

	/**
	 * <code>int</code> max return code
	 */
	private int fMaxRC;
	/**
	 * Copied to the translator only when the call method is 0.
	 */
	private boolean fLinkEdit;
	
	/**
	 * The ISPF log fields are copied only for call methods 1 and 2; publish type defaults to 1 and
	 * consolidate to 0.
	 */
	private int fISPFLogPublishType = 1;
	private int fISPFLogConsolidate = 0;
	
	/**
	 * Defaults to false; copied only for call methods 1 and 2.
	 */
	private boolean fISPFLogCompact;

	/**
	 * {@code Concatenations} concatenations needed to be added to the new translator.
	 */
	private final ArrayList<Concatenation> concatenations = new ArrayList<Concatenation>(
			DEFAULT_ARRAY_SIZE);
	/**
	 * {@code DDAllocations} DD allocations (allocations and concatenations)
	 * needed to be added to the new translator.
	 */
	private final ArrayList<Allocation> allocations = new ArrayList<Allocation>(
			DEFAULT_ARRAY_SIZE);;

	/**
	 * Set of data set definitions {@link IResourceDefinition}
	 */
	private Set<IResourceDefinition> dataSetDefinitions;

	/**
	 * Order is kept and duplicates are not filtered; processAllocations appends one DD allocation
	 * per entry in this order.
	 */
	public final void addAllocation(Allocation allocation) {
		this.allocations.add(allocation);
	}

	/**
	 * Order is kept; processConcatenations appends one model concatenation per entry in this
	 * order.
	 */
	public final void addConcatenation(Concatenation concatenation) {
		this.concatenations.add(concatenation);
	}

	/**
	 * This method is used to store the translator defined in this task in the
	 * repository. If a translator with the same name exists in this project area,
	 * it is updated. Otherwise, if duplicates are ignored and a translator with
	 * the same name exists in another project area, a message will be logged and
	 * the task will exit without further actions.
	 */
	public void execute() {
		log(NLS.bind(Messages.CREATE_TRANSLATOR, getName()));
		
		try {
			IZosTranslator translator = null;
			boolean found = false;
			ITranslator tr;
			ITranslator existingTranslator = null;
			// The local project area is searched first, by exact case-sensitive name; the first
			// match wins.
			Set<ITranslator> translators = InitTask.getInstance().getTranslatorsInThisProjectArea();
			Iterator<ITranslator> iterator = translators.iterator();
			while (iterator.hasNext()) {
				tr = iterator.next();
				if (tr.getName().equals(this.getName())) {
					existingTranslator = tr;
					break;
				}
			}
			
			found = (existingTranslator != null);
			
			if (found) {
				log(NLS.bind(Messages.SAME_TRANSLATOR_FOUND_IN_THIS_PROJECT_AREA, getName()), 
						Project.MSG_INFO);
				
				// get the existing translator
				
				if (existingTranslator.isNewItem()) {
					// refresh the cached copy first
				    existingTranslator = (ITranslator) InitTask.getInstance().refreshCachedCopy(existingTranslator);
				}
				// Edits go to a working copy that is later saved; the four lists are cleared
				// because the process and add steps below only append, so without clearing each
				// rerun would duplicate the old entries.
				translator = (IZosTranslator) existingTranslator.getWorkingCopy();
				List<IVariable> variables = translator.getVariables();
				if (variables != null) {
					variables.clear();
				}
				List<IDDAllocation> allocations = translator.getDDAllocations();
				if (allocations != null) {
					allocations.clear();
				}
				List<IConcatenation> concatenations = translator.getConcatenations();
				if (concatenations != null) {
					concatenations.clear();
				}
				List<IHFSOutput> hfsOutputs = translator.getHFSOutputs();
				if (hfsOutputs != null) {
					hfsOutputs.clear();
				}
				
				
			} 
	
			// Reached only when there is no local match and duplicates are ignored; a same-named
			// translator in the list from getTranslators ends the task without saving anything.
			if (!found && InitTask.getInstance().isIgnoreDuplicateItemException()) {
				// check other project areas
				translators = InitTask.getInstance().getTranslators();
				iterator = translators.iterator();
				while (iterator.hasNext()) {
					tr = iterator.next();
					if (tr.getName().equals(this.getName())) {
						log(NLS.bind(Messages.SAME_TRANSLATOR_FOUND, getName()),
								Project.MSG_INFO);
						return;
					}
				}
			}

			// Must be loaded before the call-method switch and processAllocations, because
			// getDataSetDefinitionObject returns null whenever this set is null.
			dataSetDefinitions = InitTask.getInstance()
					.getResourceDefinitions();

			// Still null only when no local match was found, so a new item is created.
			if (translator == null) {
				translator = (IZosTranslator) IZosTranslator.ITEM_TYPE
						.createItem();
			}

			IProjectAreaHandle projectAreaHandle = AbstractInitTask
					.getInstance().getProjectAreaHandle();
			// Set on both new and updated translators, so an existing item always ends up bound to
			// the current project area.
			translator.setProjectArea(projectAreaHandle);

			translator.setName(getName());
			translator.setDescription(getDescription());
			
			final int callMethod = getCallMethod();
			translator.setCallMethod(callMethod);
			// Method 0 copies data set definition, default options, DD names and link edit; 1 and
			// 2 share command member and ISPF log settings; 3 copies the Ant snippet; 4 copies
			// command member, DD names and default options. Any other value copies none of these,
			// and on an updated translator fields outside the chosen case keep their previous
			// values.
			switch(callMethod){
			case 0:	
				// When the name matches no resource definition, or one that is not a data set
				// definition, the translator's data set definition is left unchanged.
				IResourceDefinition dsDef = getDataSetDefinitionObject(getDataSetDefinition());
				if (dsDef != null && dsDef instanceof IDataSetDefinition ){
					translator.setDataSetDefinition((IDataSetDefinition)dsDef);
				}
				translator.setDefaultOptions(getDefaultOptions());
				translator.setDdNameList(getDdnamelist());
				translator.setLinkEdit(isLinkedit());
				break;
			case 1:
			case 2:
				translator.setCommandMember(getCommandMember());
				translator.setISPFLogPublishType(getIspfLogPublishType());
				translator.setISPFLogConsolidate(getIspfLogConsolidate());
				translator.setISPFLogCompact(isIspfLogCompact());

				break;
				
			case 3:
				translator.setAntSnippet(getAntSnippet());
				break;
			case 4:
				translator.setCommandMember(this.getCommandMember());
				translator.setDdNameList(this.getDdnamelist());
				translator.setDefaultOptions(this.getDefaultOptions());
				
				break;
				
			}
			// These two are applied for every call method.
			translator.setNonImpacting(isNonImpacting());
			translator.setMaxRC(getMaxRC());

			// Allocations first, then concatenations, variables and HFS outputs; each step appends
			// to the lists cleared above.
			processAllocations(translator);

			processConcatenations(translator);

			this.addVariables(translator);
			this.addHFSOutputs(translator);

			InitTask.getInstance().saveTranslator(translator);

		} catch (Exception e) {
			// Every failure, including BuildExceptions raised while processing allocations, is
			// printed and then wrapped in a new BuildException.
			e.printStackTrace();
			throw new BuildException(e);
		}
	}

	/**
	 * Refers to the definition by the UUID string of its item id, not by its name.
	 */
	private IDataDefinitionEntry getDataDefinitionEntry(IDataSetDefinition dsDef) {
		IDataDefinitionEntry dsDefEntry = ModelFactory.eINSTANCE
				.createDataDefinitionEntry();
		dsDefEntry
				.setKind("com.ibm.teamz.langdef.entry.data_definition");
		dsDefEntry.setValue(dsDef.getItemId().getUuidValue());

		return dsDefEntry;
	}

	/**
	 * @param propertyName
	 *            the property name
	 * @return constructs a DataDefinitionEntry for this propName
	 */
	private IDataDefinitionEntry getPropertyDataDefinitionEntry(String propertyName) {
		IDataDefinitionEntry dsDefEntry = ModelFactory.eINSTANCE
				.createDataDefinitionEntry();
		dsDefEntry
				.setKind("com.ibm.team.enterprise.systemdefinition.entry.substitution_variable");
		// The name is normalized first, so "HLQ" is stored as "${HLQ}" and "${HLQ}" is stored
		// unchanged.
		dsDefEntry.setValue(formatBuildProperty(propertyName));

		return dsDefEntry;
	}

	/**
	 * Stores the HFS path exactly as given; the path's file type, disposition and options are kept
	 * separately on the DD's HFS object.
	 */
	private IDataDefinitionEntry getHfsDataDefinitionEntry(String path) {
		IDataDefinitionEntry dsDefEntry = ModelFactory.eINSTANCE
				.createDataDefinitionEntry();
		dsDefEntry
				.setKind("com.ibm.teamz.langdef.entry.hfs");
		dsDefEntry.setValue(path);

		return dsDefEntry;
	}

	/**
	 * Stores the in-stream text verbatim as the entry value.
	 */
	private IDataDefinitionEntry getInStreamDataDefinitionEntry(String inStream) {
		IDataDefinitionEntry dsDefEntry = ModelFactory.eINSTANCE
				.createDataDefinitionEntry();
		dsDefEntry
				.setKind("com.ibm.teamz.langdef.entry.constant.instream");
		dsDefEntry.setValue(inStream);

		return dsDefEntry;
	}

	/**
	 * Wraps unless both markers are present: "A" gives "${A}", "${A}" stays as is, and "${A" gives
	 * "${${A}".
	 */
	private String formatBuildProperty(String propertyName) {
		if (propertyName.startsWith(BUILD_PROPERTY_PREFIX)
				&& propertyName.endsWith(BUILD_PROPERTY_SUFFIX)) {
			return propertyName;
		}
		return new StringBuffer(BUILD_PROPERTY_PREFIX).append(propertyName)
				.append(BUILD_PROPERTY_SUFFIX).toString();
	}

	/**
	 * @return {@code String} data set definition
	 */
	public final String getDataSetDefinition() {
		return fDataSetDefinition;
	}
	
	/**
	 * Looks up the allocation's definition name and casts the match; returns null when no name
	 * matches.
	 */
	private IDataSetDefinition getDataSetDefinitionObject(Allocation allocation) {
		String dsDefString = allocation.getDataSetDefinition();
		return (IDataSetDefinition) getDataSetDefinitionObject(dsDefString);
	}

	/**
	 * Linear search by exact name; null entries are skipped, the first match is returned, and null
	 * results when the set, the name or every match is absent.
	 */
	private IResourceDefinition getDataSetDefinitionObject(String dataSetDefinition) {
		IResourceDefinition dsDef = null;
		IResourceDefinition def;
		if (dataSetDefinitions != null && dataSetDefinition != null) {
			Iterator<IResourceDefinition> iterator = dataSetDefinitions.iterator();
			while (iterator.hasNext()) {
				def = (IResourceDefinition) iterator.next();
				if (def != null) {
					if (dataSetDefinition.equals(def.getName())) {
						dsDef = def;
						break;
					}
				}
			}
		}
		return dsDef;
	}

	/**
	 * @return {@code String} DD name list
	 */
	public final String getDdnamelist() {
		return fDdnamelist;
	}

	
	/**
	 * @return {@code String} default options
	 */
	public final String getDefaultOptions() {
		return fDefaultOptions;
	}
	
	

	/**
	 * Carries no data set reference; the entry's value holds the input constant's kind string.
	 */
	private IDataDefinitionEntry getInputDataDefinitionEntry() {
		IDataDefinitionEntry dsDefEntry = ModelFactory.eINSTANCE
				.createDataDefinitionEntry();
		dsDefEntry
				.setKind("com.ibm.team.enterprise.systemdefinition.entry.constant");
		dsDefEntry
				.setValue("com.ibm.teamz.langdef.entry.constant.input");
		return dsDefEntry;
	}

	/**
	 * @return {@code int} max return code
	 */
	public final int getMaxRC() {
		return fMaxRC;
	}

	/**
	 * Creates one DD allocation per nested Allocation and appends it; returns quietly when the
	 * translator or its DD allocation list is null.
	 */
	private void processAllocations(ITranslator translator) {
		IDDAllocation ddAllocation = null;
		IHFSDD hfsDD = null;
		boolean isOutput = false;

		if (translator == null) {
			return;
		}

		List<IDDAllocation> ddAllocationsList = ((IZosTranslator)translator).getDDAllocations();
		if (ddAllocationsList == null) {
			return;
		}

		for (Allocation allocation : allocations) {
			ddAllocation = ModelFactory.eINSTANCE.createDDAllocation();

			String allocationName = allocation.getName();
			
			ddAllocation.setName(allocationName);
			ddAllocation.setCondition(allocation.getCondition());
			log("allocation:name = " + allocationName, Project.MSG_VERBOSE);
			String propertyName = allocation.getPropertyName();
			String inStream = allocation.getInStream();
			String hfsPath = allocation.getPath();
			// Reset for each allocation because only the data set definition branch can set it to
			// true.
			isOutput = false;

			// Entry source precedence is in-stream, then property, then HFS path, then the input
			// flag, then a data set definition; blank strings count as absent, so an allocation
			// with both in-stream text and a property name gets only the in-stream entry.
			if (inStream != null && inStream.trim().length() > 0) {
				ddAllocation.setDataDefinitionEntry(getInStreamDataDefinitionEntry(inStream));
			} else if (propertyName != null && propertyName.trim().length() > 0) {
				ddAllocation
						.setDataDefinitionEntry(getPropertyDataDefinitionEntry(propertyName));
			} else if (hfsPath != null && hfsPath.trim().length() > 0) {
				hfsDD = ModelFactory.eINSTANCE.createHFSDD();
				hfsDD.setFileType(HFSFileType.get(allocation.getFileType()));
				hfsDD.setPath(hfsPath);
				hfsDD.setPathDisp(HFSPathDisp.get(allocation.getDisp()));
				hfsDD.setPathPerm(allocation.getPerm());
				String options = allocation.getOptions();
				// Each comma-separated option becomes one string helper, so "a,b" adds two; an
				// empty string still yields one empty helper.
				for (String option : options.split(",")) {
					IStringHelper sh = ModelFactory.eINSTANCE.createStringHelper();
					sh.setValue(option);
					hfsDD.getPathOpts().add(sh);
				}
				ddAllocation.setDataDefinitionEntry(getHfsDataDefinitionEntry(hfsPath));
				ddAllocation.setHfs(hfsDD);
			} else if (allocation.isInput()) {
				ddAllocation.setDataDefinitionEntry(getInputDataDefinitionEntry());
			} else {
				// A named data set definition that cannot be found stops the task with a
				// BuildException naming it.
				IDataSetDefinition dsDef = getDataSetDefinitionObject(allocation);
				if (dsDef != null) {
					ddAllocation.setDataDefinitionEntry(getDataDefinitionEntry(dsDef));
					// For a definition with usage type 2 the output flag stays false, and a
					// message is logged if output was requested.
					if (dsDef.getUsageType() != 2) {
						isOutput = allocation.isOutput();
					} else {
						if (allocation.isOutput()) {
							log(NLS.bind(Messages.OUTPUT_IN_TEMPORARY, allocationName));
						}
					}
				} else {
					throw new BuildException(NLS.bind(Messages.DS_DEF_NOT_FOUND,
							allocation.getDataSetDefinition()));
				}
			}
			// These flags are copied whatever entry source was chosen above.
			ddAllocation.setKeep(allocation.isKeep());
			ddAllocation.setMod(allocation.isMod());
			ddAllocation.setMember(allocation.isMember());
			ddAllocation.setOutput(isOutput);
			ddAllocation.setPublish(allocation.isPublish());
			ddAllocation.setSequential(allocation.isfSequential());
			ddAllocation.setUsedAsInput(allocation.isUsedAsInput());
			ddAllocation.setDeployType(allocation.getDeployType());

			
			// Publish type is set only for published allocations; an empty string means 1,
			// otherwise the text must parse as an integer or execute fails.
			if (allocation.isPublish()) {
				if ("".equals(allocation.getPublishType())) {
					ddAllocation.setPublishType(1);
				} else {
					ddAllocation.setPublishType(Integer.parseInt(allocation.getPublishType()));
				}
			}
			
			// Consolidate log and compact are set even for unpublished allocations; an empty
			// string gives 0, otherwise the text is parsed as an integer.
			if (allocation.getConsolidateLog().isEmpty()) {
				ddAllocation.setConsolidateLog(0);
			} else {
				ddAllocation.setConsolidateLog(Integer.parseInt(allocation.getConsolidateLog()));
			}
			
			if (allocation.getCompact().isEmpty()) {
				ddAllocation.setCompact(0);
			} else {
				ddAllocation.setCompact(Integer.parseInt(allocation.getCompact()));
			}
			
			// Output name settings are stored only when the kind differs from same-as-input; a
			// pattern kind is first passed to MemberNamePattern.validate with the given output
			// name.
			if (!allocation.getOutputNameKind().equals(OutputNameKind.SAME_AS_INPUT_LITERAL.getLiteral())) {
				if (allocation.getOutputNameKind().equals(OutputNameKind.USE_PATTERN_LITERAL.getLiteral())) {
					(new MemberNamePattern(IZosPlatformObject.class)).validate(allocation.getOutputName());
				}
				ddAllocation.setOutputNameKind(OutputNameKind.get(allocation.getOutputNameKind()));
				ddAllocation.setOutputName(allocation.getOutputName());
			}

			ddAllocationsList.add(ddAllocation);
		}
	}

	/**
	 * Creates one model concatenation per nested Concatenation, each holding one entry per nested
	 * allocation; returns quietly when the translator or its concatenation list is null.
	 */
	private void processConcatenations(ITranslator translator) {
		IConcatenation concat = null;
		IDataDefinitionEntry dsDefEntry;

		if (translator == null) {
			return;
		}

		List<IConcatenation> concatenationsList = ((IZosTranslator)translator).getConcatenations();
		if (concatenationsList == null) {
			return;
		}

		for (Concatenation concatenation : concatenations) {
			concat = ModelFactory.eINSTANCE.createConcatenation();

			concat.setName(concatenation.getName());
			concat.setCondition(concatenation.getCondition());

			List<IDataDefinitionEntry> concatDSDs = concat.getDataDefinitionEntries();

			List<Allocation> allocs = concatenation.getAllocations();

			for (Allocation allocation : allocs) {
				String dsDefString = allocation.getDataSetDefinition();
				// A data set definition name takes precedence over a property name; allocations
				// with neither are skipped without a message.
				if ((dsDefString != null) && (dsDefString.length() > 0)) {
					IDataSetDefinition dsDef = getDataSetDefinitionObject(allocation);
					if (dsDef != null) {
						dsDefEntry = getDataDefinitionEntry(dsDef);
						if (dsDefEntry != null) {
							// The member flag is the only allocation attribute carried over into a
							// concatenation entry.
							dsDefEntry.setMember(allocation.isMember());
							concatDSDs.add(dsDefEntry);
						}
					} else {
						throw new BuildException(NLS.bind(Messages.DS_DEF_NOT_FOUND,
								dsDefString));
					}
				} else {
					String propertyName = allocation.getPropertyName();
					if (propertyName != null && propertyName.length() > 0) {
						// The property name is trimmed before it is wrapped as ${name}.
						dsDefEntry = getPropertyDataDefinitionEntry(propertyName.trim());
						if (dsDefEntry != null) {
							concatDSDs.add(dsDefEntry);
						}
					}
				}
			}
			// Added even when no entries were produced for it.
			concatenationsList.add(concat);
		}
	}

	/**
	 * @param dataSetDefinition
	 *            the data set definition
	 */
	public final void setDataSetDefinition(String dataSetDefinition) {
		this.fDataSetDefinition = dataSetDefinition;
	}

	/**
	 * @param ddnamelist
	 *            the DD name list
	 */
	public final void setDdnamelist(String ddnamelist) {
		this.fDdnamelist = ddnamelist;
	}

	
	/**
	 * @param defaultOptions
	 *            the Default Options
	 */
	public final void setDefaultOptions(String defaultOptions) {
		this.fDefaultOptions = defaultOptions;
	}

	/**
	 * @param maxRC
	 *            the maximum return code
	 */
	public final void setMaxRC(int maxRC) {
		this.fMaxRC = maxRC;
	}

	/**
	 * Get CallMethod
	 * @return CallMethod
	 */
	public int getCallMethod() {
		return fCallMethod;
	}

	/**
	 * Set CallMethod
	 * @param callMethod the callMethod to set
	 */
	public void setCallMethod(int callMethod) {
		// execute acts on values 0 through 4; any value is still stored on the translator, but
		// other values copy no method-specific fields.
		this.fCallMethod = callMethod;
	}

	/**
	 * Get Command Member
	 * @return Command Member
	 */
	public String getCommandMember() {
		return fCommandMember;
	}

	/**
	 * Set Command Member
	 * @param commandMember the commandMember to set
	 */
	public void setCommandMember(String commandMember) {
		// Used by call methods 1, 2 and 4.
		this.fCommandMember = commandMember;
	}

	/**
	 * Get antSnippet
	 * @return antSnippet
	 */
	public String getAntSnippet() {
		return fAntSnippet;
	}

	/**
	 * Set antSnippet
	 * @param antSnippet
	 */
	public void setAntSnippet(String antSnippet) {
		// Used only when the call method is 3.
		this.fAntSnippet = antSnippet;
	}

	/**
	 * Get LINKEDIT member
	 * @return linkedit
	 */
	public boolean isLinkedit() {
		return fLinkEdit;
	}

	/**
	 * Set Linkedit member
	 * @param linkedit the linkedit flag
	 */
	public void setLinkedit(boolean linkedit) {
		// Takes effect only when the call method is 0.
		this.fLinkEdit = linkedit;
	}

	/**
	 * Gets the ispfLogPublishType
	 * @return the ispfLogPublishType
	 */
	public int getIspfLogPublishType() {
		return fISPFLogPublishType;
	}

	/**
	 * Sets the ispf Log Publish Type
	 * @param type the type to set
	 */
	public void setIspfLogPublishType(int type) {
		// Takes effect only for call methods 1 and 2.
		fISPFLogPublishType = type;
	}

	/**
	 * Gets the ispf Log Consolidate type
	 * @return the Log consolidate type
	 */
	public int getIspfLogConsolidate() {
		return fISPFLogConsolidate;
	}

	/**
	 * Sets the ispf Log Consolidate type
	 * @param type
	 */
	public void setIspfLogConsolidate(int type) {
		// Takes effect only for call methods 1 and 2.
		fISPFLogConsolidate = type;
	}

	/**
	 * Gets the ispf Log Compact type 
	 * @return the ispf Log Compact 
	 */
	public boolean isIspfLogCompact() {
		return fISPFLogCompact;
	}

	/**
	 * sets the ispf Log Compact 
	 * @param compact
	 */
	public void setIspfLogCompact(boolean compact) {
		// Takes effect only for call methods 1 and 2.
		fISPFLogCompact = compact;
	}
}
