package com.ibm.team.enterprise.smpe.internal.client.packaging;

import com.ibm.team.build.common.model.IBuildDefinition;
import com.ibm.team.build.extensions.client.util.EclipseWorkspace;
import com.ibm.team.build.extensions.common.debug.Debug;
import com.ibm.team.build.extensions.common.debug.IDebugger;
import com.ibm.team.build.extensions.common.debug.MethodName;
import com.ibm.team.build.extensions.common.util.StringParser;
import com.ibm.team.build.extensions.common.util.Verification;
import com.ibm.team.enterprise.smpe.client.SystemDefinition;
import com.ibm.team.enterprise.smpe.client.nls.Messages;
import com.ibm.team.enterprise.smpe.client.packaging.PackagingTemplateFactory;
import com.ibm.team.enterprise.smpe.common.IPackagingToken;
import com.ibm.team.enterprise.smpe.common.IPackgingBinderModule;
import com.ibm.team.enterprise.smpe.common.IPackgingSysoutClass;
import com.ibm.team.enterprise.smpe.internal.common.PackagingBinderHashMap;
import com.ibm.team.enterprise.smpe.internal.common.PackagingBinderOptions;
import com.ibm.team.enterprise.smpe.internal.common.PackagingItemTools;
import com.ibm.team.enterprise.systemdefinition.common.IPackagingDataset;
import com.ibm.team.enterprise.systemdefinition.common.IPackagingFmidItem;
import com.ibm.team.enterprise.systemdefinition.common.IPackagingItem;
import com.ibm.team.enterprise.systemdefinition.common.IPackagingVersion;
import com.ibm.team.enterprise.systemdefinition.common.model.IConcatenation;
import com.ibm.team.enterprise.systemdefinition.common.model.IDDAllocation;
import com.ibm.team.enterprise.systemdefinition.common.model.IDataDefinitionEntry;
import com.ibm.team.enterprise.systemdefinition.common.model.IDataSetDefinition;
import com.ibm.team.enterprise.systemdefinition.common.model.ITranslatorEntry;
import com.ibm.team.enterprise.systemdefinition.common.model.IZosLanguageDefinition;
import com.ibm.team.enterprise.systemdefinition.common.model.IZosTranslator;
import com.ibm.team.enterprise.systemdefinition.common.util.DatasetUtil;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.IItemHandle;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.util.NLS;
import com.ibm.team.scm.common.IVersionable;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.eclipse.core.runtime.SubMonitor;

/**
 * Helper class used to create the JCLIN files used in z/OS software packaging
 */
public class PackagingArtifacts {

	final private IDebugger dbg;
	final private String simpleName;
	final private IBuildDefinition buildDefinition;
	final private IPackagingVersion version;
	final private ITeamRepository repository;
	final private SubMonitor monitor;
	final private IPackgingSysoutClass.SysoutClass sysoutClass;
	final private boolean sortContent;
	final private String wsPath ;
	final private String jclinFolder;

	/**
	 * Holds every packaging item across all FMIDs; createJclinBinderMap filters it by FMID on each
	 * pass.
	 */
	final private List<IPackagingItem> packagingItemList; 
	/**
	 * Sets the order in which FMIDs are processed; each key needs an entry in
	 * packagingFmidItemMap, because the lookup result is used without a null check.
	 */
	final private List<String> packagingFmidItemKeys;
	final private List<IVersionable> fileList;
	final private Map<String, IVersionable> folderMap;
	/**
	 * Packaging data sets keyed by UUID; they are consulted before the local cache and the
	 * repository when DD data sets are resolved, and are cast to IDataSetDefinition on use.
	 */
	final private Map<String, IPackagingDataset> packagingDatasetMap;
	final private Map<String, IPackagingFmidItem> packagingFmidItemMap;
	/**
	 * Caches of data set definitions and translators fetched from the repository, keyed by the
	 * fetched item's UUID; they are never cleared, so one fetch serves all FMIDs and steps handled
	 * by this object.
	 */
	final private Map<String, IDataSetDefinition> translatorDatasetMap = new HashMap<String, IDataSetDefinition>();
	final private Map<String, IZosTranslator> translatorMap = new HashMap<String, IZosTranslator>();

	/**
	 * Groups the current FMID's items by binder options; it is cleared and refilled for each FMID,
	 * so after createJclin it holds the groups of the last non-ignored FMID.
	 */
	final private PackagingBinderHashMap<PackagingBinderOptions, IPackagingItem> binderOptionMap = new PackagingBinderHashMap<PackagingBinderOptions, IPackagingItem>();

	/**
	 * Step number within the current JCLIN file; reset to zero for each FMID and incremented as
	 * each link step is formatted, so steps read STEP0000, STEP0001 and so on.
	 */
	private int stepCounter;
	
	/**
	 * 
	 * 
	 * @param repository
	 * @param version
	 * @param buildDefinition
	 * @param jclinFolder
	 * @param sysoutClass
	 * @param sortContent
	 * @param packagingItemList
	 * @param packagingFmidItemKeys
	 * @param fileList
	 * @param folderMap
	 * @param packagingDatasetMap
	 * @param packagingFmidItemMap
	 * @param monitor
	 * @param dbg
	 */
	public PackagingArtifacts(final ITeamRepository repository, final IPackagingVersion version, 
			final IBuildDefinition buildDefinition, String jclinFolder, final IPackgingSysoutClass.SysoutClass sysoutClass, 
			final boolean sortContent, final List<IPackagingItem> packagingItemList, final List<String> packagingFmidItemKeys,
			final List<IVersionable> fileList, final Map<String, IVersionable> folderMap, final Map<String, IPackagingDataset> packagingDatasetMap,
			final Map<String, IPackagingFmidItem> packagingFmidItemMap, final SubMonitor monitor, final IDebugger dbg) {
		// Lists and maps are stored by reference, so later changes made by the caller are seen
		// here.
		this.repository = repository;
		this.version = version;
		this.buildDefinition = buildDefinition;
		this.jclinFolder = jclinFolder;
		this.sysoutClass = sysoutClass;
		this.sortContent = sortContent;
		this.wsPath = EclipseWorkspace.getWorkspacePath();
		this.packagingItemList = packagingItemList; 
		this.packagingFmidItemKeys = packagingFmidItemKeys;
		this.fileList = fileList;
		this.folderMap = folderMap;
		this.packagingDatasetMap = packagingDatasetMap;
		this.packagingFmidItemMap = packagingFmidItemMap;
		this.monitor = monitor;
		this.dbg = dbg;
		
		// Used as the label for every debug enter and leave trace in this class.
		this.simpleName = getClass().getSimpleName();
		if (dbg.isFlow()) {
			Debug.setup(dbg, this.simpleName);
		}
	}

	/**
	 * Create JCLIN to link SYSLIN binder files.
	 * 
	 * @param work
	 * @throws TeamRepositoryException
	 */
	final public void createJclin(final int work) throws TeamRepositoryException {
		if (dbg.isFlow()) {
			Debug.enter(dbg, simpleName, new MethodName() {}.getName());
		}
		
		// Each FMID's share of the progress work, by integer division: work 100 over 3 keys gives
		// 33 per FMID, and the remaining 1 is never reported. Skipped FMIDs report no work.
		int jclinWork = work / this.packagingFmidItemKeys.size();
		
		final Iterator<String> fmidIter = packagingFmidItemKeys.iterator();
		while (fmidIter.hasNext()) {
			final IPackagingFmidItem fmid = packagingFmidItemMap.get(fmidIter.next());
			if (fmid.isIgnore()) { // Ignore
				continue;
			}
			// The map is shared state that createJclinLinkData and the key-list getters read
			// later, so it must be emptied before each FMID's items are collected.
			binderOptionMap.clear();
			createJclinBinderMap(fmid);
			// An FMID with no linkable items produces no JCLIN file and reports no progress.
			if (binderOptionMap.size() == 0) {
				continue;
			}
			final String jclinName = String.format("%s.jclin", fmid.getName());
			final StringBuilder sb = new StringBuilder();
			this.stepCounter = 0;
			final File jclinFile = new File(this.jclinFolder, jclinName);
			// The file is created and checked before any content is built, so a missing or
			// unwritable target fails with a specific message.
			if (!jclinFile.exists()) {
				try {
					if (!jclinFile.createNewFile()) {
						throw new TeamRepositoryException(NLS.bind(Messages.PKG_ARTIFACTS_JCLIN_FILE_CREATE, jclinName));
					}
				} catch (IOException e) {
					throw new TeamRepositoryException(NLS.bind(Messages.PKG_ARTIFACTS_JCLIN_EXCEPTION_CREATE, jclinName), e);
				}
			}
			if (!jclinFile.canWrite()) {
				throw new TeamRepositoryException(NLS.bind(Messages.PKG_ARTIFACTS_JCLIN_FILE_WRITE, jclinName));
			}
			createJclinJobCard(fmid, sb);
			List<PackagingBinderOptions> binderOptionKeyList;
			// Sorting gives a stable step order; the unsorted list follows the map's own iteration
			// order.
			if (this.sortContent) {
				binderOptionKeyList = getBinderOptionKeyListSorted();
			} else {
				binderOptionKeyList = getBinderOptionKeyList();
			}
			for (PackagingBinderOptions pbo : binderOptionKeyList) {
				createJclinLinkStep(fmid, pbo, sb);
				createJclinLinkData(fmid, pbo, sb);
			}
			// FileOutputStream truncates the file, so an existing JCLIN file for this FMID is
			// fully replaced by the new content.
			try (BufferedWriter bw = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(jclinFile), "UTF-8"))) {
				bw.write(sb.toString());
			} catch (Exception e) {
				throw new TeamRepositoryException(NLS.bind(Messages.PKG_ARTIFACTS_JCLIN_EXCEPTION_WRITE, jclinName), e);
			}
			// Cancellation is checked only after a whole file has been written; returning here
			// skips the remaining FMIDs.
			if (monitor.isCanceled()) {
				return;
			}
			monitor.worked(jclinWork);
		}
		
		if (dbg.isFlow()) {
			Debug.leave(dbg, simpleName, new MethodName() {}.getName());
		}
	}

	/**
	 * Create a binder map of package items to link. Used to map binder module to
	 * binder options and concatenate all modules uses these options.
	 * 
	 * @param fmid
	 * @throws TeamRepositoryException
	 */
	final private void createJclinBinderMap(final IPackagingFmidItem fmid) throws TeamRepositoryException {
		if (dbg.isFlow()) {
			Debug.enter(dbg, simpleName, new MethodName() {}.getName());
		}
		
		// An item is kept when its FMID UUID matches the FMID's function UUID and it is not
		// ignored. putValue files the item under its options key. createJclinLinkData later reads
		// every item stored under a key, so the items grouped under one key become one step's
		// SYSLIN input.
		for (IPackagingItem item : packagingItemList) {
			if (!fmid.getFunction().getUuid().equals(item.getFmid().getUuid())) { // not associated with FMID
				continue;
			}
			if (item.isIgnore()) { // Ignore item
				continue;
			}
			binderOptionMap.putValue(new PackagingBinderOptions(item), item);
		}
		
		if (dbg.isFlow()) {
			Debug.leave(dbg, simpleName, new MethodName() {}.getName());
		}
	}
	
	/**
	 * Create job card for the JCLIN
	 * 
	 * @param fmid
	 * @param sb
	 * @throws TeamRepositoryException
	 */
	final private void createJclinJobCard(final IPackagingFmidItem fmid, final StringBuilder sb) throws TeamRepositoryException {
		if (dbg.isFlow()) {
			Debug.enter(dbg, simpleName, new MethodName() {}.getName());
		}
		
		final List<IPackagingToken> tokens = new ArrayList<IPackagingToken>();
		// The FMID name fills the job token of the job card template.
		final PackagingToken jobToken = new PackagingToken("@JCLIN_JOB@", fmid.getName());
		tokens.add(jobToken);
		
		final StringBuilder copyright = new StringBuilder();
		if (fmid.hasMcscpyrt()) { // Use FMID copyright text
			// The text is split on the platform line separator, so text stored with different line
			// endings stays on one line.
			for (String copyrightLine : fmid.getMcscpyrt().split(System.lineSeparator())) {
				copyright.append(String.format("//* %s", copyrightLine));
				copyright.append("\n"); // do not use System.lineSeparator()
			}
		} else if (fmid.hasMcscpyrtId()) { // Use FMID copyright file 
			final IVersionable copyrightFile = PackagingItemTools.findMember(fileList, folderMap, 
					fmid.getMcscpyrtId(), fmid.getMcscpyrtLocationItem());
			if (copyrightFile == null) {
				throw new TeamRepositoryException(NLS.bind(Messages.PKG_ARTIFACTS_JCLIN_NOTFOUND_CPYRTFILE, fmid.getMcscpyrtId()));
			}
			final File file = new File(this.wsPath + PackagingItemTools.getPath(folderMap, copyrightFile));
			if (!file.exists()) {
				throw new TeamRepositoryException(NLS.bind(Messages.PKG_ARTIFACTS_JCLIN_FILE_CPYRGT_EXISTS, copyrightFile.getName()));
			}
			if (!file.canRead()) {
				throw new TeamRepositoryException(NLS.bind(Messages.PKG_ARTIFACTS_JCLIN_FILE_CPYRGT_READ, copyrightFile.getName()));
			}
			try (BufferedReader br = new BufferedReader(new InputStreamReader(new FileInputStream(file), "UTF8"))) {
				String line;
				while ((line = br.readLine()) != null) {
					if (line.trim().equals("/*") || line.trim().equals("*/")) {
						continue;
					}
					copyright.append(String.format("//* %s", line.trim()));
					copyright.append("\n"); // do not use System.lineSeparator()
				}
			} catch (IOException e) {
				throw new TeamRepositoryException(NLS.bind(Messages.PKG_ARTIFACTS_JCLIN_EXCEPTION_CPYRGT_READ, copyrightFile.getName()));
			}
		} else { // Use version copyright text
			if (!version.hasCopyright()) {
				throw new TeamRepositoryException(Messages.PKG_ARTIFACTS_JCLIN_NOTFOUND_COPYRIGHT);
			}
			for (String copyrightLine : version.getCopyright().split(System.lineSeparator())) {
				copyright.append(String.format("//* %s", copyrightLine));
				copyright.append("\n"); // do not use System.lineSeparator()
			}
		}
		copyright.setLength(copyright.length() - "\n".length()); // remove last line separator
		final PackagingToken cpyrToken = new PackagingToken("@JCLIN_CPYR@", copyright.toString());
		tokens.add(cpyrToken);

		// The job card is appended first, so it heads the file before any link step.
		sb.append(PackagingTemplateFactory.getJclinJob(tokens, dbg));
		
		if (dbg.isFlow()) {
			Debug.leave(dbg, simpleName, new MethodName() {}.getName());
		}
	}
	
	/**
	 * Create a single JCLIN link step to handle all binder files within the step
	 * 
	 * @param fmid
	 * @param pbo
	 * @param sb
	 * @throws TeamRepositoryException
	 */
	final private void createJclinLinkStep(final IPackagingFmidItem fmid, final PackagingBinderOptions pbo, final StringBuilder sb) throws TeamRepositoryException {
		if (dbg.isFlow()) {
			Debug.enter(dbg, simpleName, new MethodName() {}.getName());
		}
		
		// The language comes from the options key, and its translators are examined in the order
		// it lists them.
		final IZosLanguageDefinition language = (IZosLanguageDefinition)pbo.getLanguage();
		IZosTranslator binder = null;
		String binderPgm = null;
		for (ITranslatorEntry translatorEntry : language.getTranslators()) {
			String translatorUuid;
			// Entry kinds: a translator entry holds the UUID directly. A substitution variable
			// names a build property, found through StringParser.getPropertyName, and can only be
			// resolved when a build definition is present. Any other kind stops generation.
			if (translatorEntry.getKind().equals("com.ibm.team.enterprise.systemdefinition.entry.translator")) {
				translatorUuid = translatorEntry.getValue();
			} else if (translatorEntry.getKind().equals("com.ibm.team.enterprise.systemdefinition.entry.substitution_variable")) {
				if (!Verification.isNonNull(this.buildDefinition)) { // not a build definition
					throw new TeamRepositoryException(NLS.bind(Messages.PKG_ARTIFACTS_JCLIN_REQUIRED_BUILD_TRANSLATOR, language.getName()));
				}
				final String key = StringParser.getPropertyName(translatorEntry.getValue());
				translatorUuid = this.buildDefinition.getPropertyValue(key, null);
				if (translatorUuid == null) {
					throw new TeamRepositoryException(NLS.bind(Messages.PKG_ARTIFACTS_JCLIN_NOTFOUND_TRANSLATOR_PROPERTY, language.getName(), translatorEntry.getValue()));
				}
			} else {
				throw new TeamRepositoryException(NLS.bind(Messages.PKG_ARTIFACTS_JCLIN_NOTVALID_TRANSLATOR_KIND, language.getName(), translatorEntry.getKind()));
			}
			
			final IZosTranslator translator;
			// The cache is looked up by the requested UUID, while a fetched translator is stored
			// under its own item UUID; a null fetch is not cached, so it is retried next time and
			// then reported.
			if (this.translatorMap.containsKey(translatorUuid)) { // Local cached translator
				translator = this.translatorMap.get(translatorUuid);
			} else {
				translator = (IZosTranslator)SystemDefinition.getTranslator(this.repository, translatorUuid, this.monitor, this.dbg);
				if (translator != null) {
					this.translatorMap.put(getUuid(translator), translator);
				}
			}
			if (translator == null) {
				throw new TeamRepositoryException(NLS.bind(Messages.PKG_ARTIFACTS_JCLIN_NOTFOUND_TRANSLATOR, language.getName(), translatorUuid));
			}
			
			/*
			 * Locate the binder: the first translator whose data set member
			 * is a valid binder program.
			 */
			if (!Verification.isNonNull(translator.getDataSetDefinition())) { // No data set definition
				continue;
			}
			final IDataSetDefinition dataset = (IDataSetDefinition)translator.getDataSetDefinition();
			// The first translator whose data set member is a valid binder module wins.
			// Translators after it are never resolved, but every translator before it is resolved,
			// and any failure among them stops generation.
			if (Verification.isNonBlank(dataset.getDsMember()) 
					&& IPackgingBinderModule.BinderModule.isValid(dataset.getDsMember())) {
				binder = translator;
				binderPgm = dataset.getDsMember();
				break;
			}		
		}

		if (binder == null) {
			throw new TeamRepositoryException(NLS.bind(Messages.PKG_ARTIFACTS_JCLIN_NOTFOUND_TRANSLATOR_BINDER, language.getName()));
		}
		if (binderPgm == null) {
			throw new TeamRepositoryException(NLS.bind(Messages.PKG_ARTIFACTS_JCLIN_NOTFOUND_PROGRAM, language.getName(), binder.getName()));
		}
		
		final List<IPackagingToken> tokens = new ArrayList<IPackagingToken>();
		// The EXEC line ends in a comma so the PARM line continues it; with stepCounter 3 and
		// binder member M it reads "//STEP0003 EXEC PGM=M,", and the counter becomes 4.
		final PackagingToken stepToken = new PackagingToken("@JCLIN_STEP@", String.format("//STEP%1$04d EXEC PGM=%2$s,", this.stepCounter++, binderPgm));
		tokens.add(stepToken);
		
		// Binder parameters from the options key are wrapped in parentheses on the continuation
		// line.
		final PackagingToken parmToken = new PackagingToken("@JCLIN_PARM@", String.format("// PARM=(%s)", pbo.getBinderParm()));
		tokens.add(parmToken);
		
		final StringBuilder ddsb = new StringBuilder();
		// Within each concatenation the first data set line carries the DD name, padded to eight
		// columns; later lines leave the name field blank at the same width. A SYSLIB with two
		// data sets gives "//SYSLIB   DD DISP=SHR,DSN=a" and then "//         DD DISP=SHR,DSN=b".
		for (IConcatenation dd : binder.getConcatenations()) { // concatenation 
			String concatFormat = "//%1$-8s DD DISP=SHR,DSN=%2$s"; // allows first format to be provided
			for (IDataDefinitionEntry entry : dd.getDataDefinitionEntries()) { 
				String datasetUuid;
				// Same kind rules as for translators, except that the direct kind is a data
				// definition entry.
				if (entry.getKind().equals("com.ibm.teamz.langdef.entry.data_definition")) {
					datasetUuid = entry.getValue();
				} else if (entry.getKind().equals("com.ibm.team.enterprise.systemdefinition.entry.substitution_variable")) {
					if (!Verification.isNonNull(this.buildDefinition)) { // not a build definition
						throw new TeamRepositoryException(NLS.bind(Messages.PKG_ARTIFACTS_JCLIN_REQUIRED_BUILD_DATASET, dd.getName()));
					}
					final String key = StringParser.getPropertyName(entry.getValue());
					datasetUuid = this.buildDefinition.getPropertyValue(key, null);
					if (datasetUuid == null) {
						throw new TeamRepositoryException(NLS.bind(Messages.PKG_ARTIFACTS_JCLIN_NOTFOUND_DATASET_PROPERTY, dd.getName(), entry.getValue()));
					}
				} else {
					throw new TeamRepositoryException(NLS.bind(Messages.PKG_ARTIFACTS_JCLIN_NOTVALID_CONCAT_KIND, dd.getName(), entry.getKind()));
				}

				final IDataSetDefinition dataset;
				// Resolution order: the packaging data set map, then the local cache, then a
				// repository fetch, which is cached under the fetched item's UUID.
				if (this.packagingDatasetMap.containsKey(datasetUuid)) { // dataset in package
					dataset = (IDataSetDefinition)this.packagingDatasetMap.get(datasetUuid);
				} else if (this.translatorDatasetMap.containsKey(datasetUuid)) { // Local cached dataset
					dataset = this.translatorDatasetMap.get(datasetUuid);
				} else {
					dataset = (IDataSetDefinition)SystemDefinition.getResource(this.repository, datasetUuid, this.monitor, this.dbg);
					if (dataset != null) {
						this.translatorDatasetMap.put(getUuid(dataset), dataset);
					}
				}
				if (dataset == null) {
					throw new TeamRepositoryException(NLS.bind(Messages.PKG_ARTIFACTS_JCLIN_NOTFOUND_DATASET, dd.getName(), datasetUuid));
				}
				// A data set of usage type 2, which the allocation loop below writes as a new
				// output allocation, is rejected inside an input concatenation.
				if (dataset.getUsageType() == 2) {
					throw new TeamRepositoryException(NLS.bind(Messages.PKG_ARTIFACTS_JCLIN_NOTVALID_CONCAT_USAGE, dd.getName(), dataset.getName()));
				}
				// The DSN is built by getDsn from the FMID prefix instead of the data set name
				// being used as is.
				ddsb.append(String.format(concatFormat, dd.getName(), getDsn(fmid, dataset.getDsName())));
				ddsb.append("\n"); // do not use System.lineSeparator()
				concatFormat = "//         DD DISP=SHR,DSN=%2$s"; // adjust for additional concatenations
			}
		}
		
		for (IDDAllocation dd : binder.getDDAllocations()) {
			// SYSLIN is skipped because the step supplies it as in-stream data through the
			// @JCLIN_IS@ token.
			if (dd.getName().equals("SYSLIN")) { // handled as *
				continue;
			}
			if (dd.getName().equals("SYSPRINT")) {
				// SYSPRINT always goes to the configured sysout class, whatever data set its
				// allocation names.
				ddsb.append(String.format("//SYSPRINT DD SYSOUT=%s", this.sysoutClass.getLabel()));
				ddsb.append("\n"); // do not use System.lineSeparator()
				continue;
			}
			final IDataDefinitionEntry entry = dd.getDataDefinitionEntry();
			String datasetUuid;
			if (entry.getKind().equals("com.ibm.teamz.langdef.entry.data_definition")) {
				datasetUuid = entry.getValue();
			} else if (entry.getKind().equals("com.ibm.team.enterprise.systemdefinition.entry.substitution_variable")) {
				if (!Verification.isNonNull(this.buildDefinition)) { // Not build definition
					throw new TeamRepositoryException(NLS.bind(Messages.PKG_ARTIFACTS_JCLIN_REQUIRED_BUILD_DATASET, dd.getName()));
				}
				final String key = StringParser.getPropertyName(entry.getValue());
				datasetUuid = this.buildDefinition.getPropertyValue(key, null);
				if (datasetUuid == null) {
					throw new TeamRepositoryException(NLS.bind(Messages.PKG_ARTIFACTS_JCLIN_NOTFOUND_DATASET_PROPERTY, dd.getName(), entry.getValue()));
				}
			} else {
				throw new TeamRepositoryException(NLS.bind(Messages.PKG_ARTIFACTS_JCLIN_NOTVALID_ALLOC_KIND, dd.getName(), entry.getKind()));
			}

			final IDataSetDefinition dataset;
			if (this.packagingDatasetMap.containsKey(datasetUuid)) { // dataset in package
				dataset = (IDataSetDefinition)this.packagingDatasetMap.get(datasetUuid);
			} else if (this.translatorDatasetMap.containsKey(datasetUuid)) { // Local cached dataset
				dataset = this.translatorDatasetMap.get(datasetUuid);
			} else {
				dataset = (IDataSetDefinition)SystemDefinition.getResource(this.repository, datasetUuid, this.monitor, this.dbg);
				if (dataset != null) {
					this.translatorDatasetMap.put(getUuid(dataset), dataset);
				}
			}
			if (dataset == null) {
				throw new TeamRepositoryException(NLS.bind(Messages.PKG_ARTIFACTS_JCLIN_NOTFOUND_DATASET, dd.getName(), datasetUuid));
			}
			
			if (dataset.getUsageType() != 2) { // Not an output reference data set
				ddsb.append(String.format("//%1$-8s DD DISP=SHR,DSN=%2$s", dd.getName(), getDsn(fmid, dataset.getDsName())));
				ddsb.append("\n"); // do not use System.lineSeparator()
				continue;
			}
			// An output allocation gets UNIT, then SPACE and optionally DCB; each part goes on a
			// continuation line that follows a trailing comma.
			ddsb.append(String.format("//%1$-8s DD UNIT=%2$s", dd.getName(), dataset.getGenericUnit()));
			// getSpaceUnits recognises only "cyls" and "trks", so any other unit value counts as
			// blank here. With units and directory blocks the result is like SPACE=(CYL,(p,s,d)),
			// and with units alone SPACE=(TRK,(p,s)).
			if (Verification.isNonBlank(getSpaceUnits(dataset)) && Verification.isNonBlank(dataset.getDirectoryBlocks())) {
				ddsb.append(",");
				ddsb.append("\n"); // do not use System.lineSeparator()
				ddsb.append(String.format("//            %s", 
						String.format("SPACE=(%1$s,(%2$s,%3$s,%4$s))", 
						getSpaceUnits(dataset), 
						dataset.getPrimaryQuantity(), 
						dataset.getSecondaryQuantity(), 
						dataset.getDirectoryBlocks())));
			} else if (Verification.isNonBlank(getSpaceUnits(dataset))) {
				ddsb.append(",");
				ddsb.append("\n"); // do not use System.lineSeparator()
				ddsb.append(String.format("//            %s", 
					String.format("SPACE=(%1$s,(%2$s,%3$s))", 
					getSpaceUnits(dataset), 
					dataset.getPrimaryQuantity(), 
					dataset.getSecondaryQuantity())));
			} else if (Verification.isNonBlank(dataset.getDirectoryBlocks())) {
				ddsb.append(",");
				ddsb.append("\n"); // do not use System.lineSeparator()
				ddsb.append(String.format("//            %s", 
					String.format("SPACE=(%1$s,%2$s,%3$s)", 
					dataset.getPrimaryQuantity(), 
					dataset.getSecondaryQuantity(), 
					dataset.getDirectoryBlocks())));
			} else {
				ddsb.append(",");
				ddsb.append("\n"); // do not use System.lineSeparator()
				ddsb.append(String.format("//            %s", 
						String.format("SPACE=(%1$s,%2$s)", 
						dataset.getPrimaryQuantity(), 
						dataset.getPrimaryQuantity())));
			}
				
			final StringBuilder dcb = new StringBuilder();
			// DSORG comes from the data set type: 1 gives PS, 3 and 0 give PO, and any other type
			// leaves DSORG out.
			if (dataset.getDsType() == 1) { 
				dcb.append(String.format("DSORG=%s", "PS"));
			} else if (dataset.getDsType() == 3) {
				dcb.append(String.format("DSORG=%s", "PO"));
			} else if (dataset.getDsType() == 0) {
				dcb.append(String.format("DSORG=%s", "PO"));
			}
			// RECFM, LRECL and BLKSIZE are each added only when non-blank and are joined by
			// commas; type 3 with RECFM U and BLKSIZE 6144 gives
			// "DCB=(DSORG=PO,RECFM=U,BLKSIZE=6144)".
			if (Verification.isNonBlank(dataset.getRecordFormat())) {
				if (dcb.length() > 0) {
					dcb.append(",");
				}
				dcb.append(String.format("RECFM=%s", dataset.getRecordFormat()));
			}
			if (Verification.isNonBlank(dataset.getRecordLength())) {
				if (dcb.length() > 0) {
					dcb.append(",");
				}
				dcb.append(String.format("LRECL=%s", dataset.getRecordLength()));
			}
			if (Verification.isNonBlank(dataset.getBlockSize())) {
				if (dcb.length() > 0) {
					dcb.append(",");
				}
				dcb.append(String.format("BLKSIZE=%s", dataset.getBlockSize()));
			}
			// The DCB line is written only when at least one attribute was collected.
			if (dcb.length() > 0) {
				ddsb.append(",");
				ddsb.append("\n"); // do not use System.lineSeparator()
				ddsb.append(String.format("//            %s", String.format("DCB=(%s)", dcb.toString())));
			}
			// Ends the output allocation's last line, matching the "\n" that follows each input DD
			// line.
			ddsb.append("\n"); // do not use System.lineSeparator()
		}		
		// Drops the last "\n" so the @JCLIN_DD@ value does not end with a newline.
		ddsb.setLength(ddsb.length() - "\n".length()); // remove last line separator
		
		final PackagingToken ddToken = new PackagingToken("@JCLIN_DD@", ddsb.toString());
		tokens.add(ddToken);
		
		final PackagingToken isToken = new PackagingToken("@JCLIN_IS@", "//SYSLIN   DD *");
		tokens.add(isToken);
		
		// Appends the filled step template to the shared builder, after the job card and any
		// earlier steps.
		sb.append(PackagingTemplateFactory.getJclinStepLink(tokens, dbg));
		
		if (dbg.isFlow()) {
			Debug.leave(dbg, simpleName, new MethodName() {}.getName());
		}
	}
	
	/**
	 * Append obj module to the JCL Link prior to the SYSLIN terminator.
	 * 
	 * @param fmid
	 * @param pbo
	 * @param sb
	 * @throws TeamRepositoryException
	 */
	final private void createJclinLinkData(final IPackagingFmidItem fmid, final PackagingBinderOptions pbo, final StringBuilder sb) throws TeamRepositoryException {
		if (dbg.isFlow()) {
			Debug.enter(dbg, simpleName, new MethodName() {}.getName());
		}
		
		// The contents of every item stored under this options key are copied line by line, in
		// stored order. Each line ends with the platform line separator, unlike the "\n" used
		// inside tokens.
		for (IPackagingItem item : binderOptionMap.get(pbo)) {
			final File file = new File(this.wsPath + PackagingItemTools.getPath(folderMap, item));
			if (!file.exists()) {
				throw new TeamRepositoryException(NLS.bind(Messages.PKG_ARTIFACTS_JCLIN_FILE_BINDER_EXISTS, item.getFileName()));
			}
			if (!file.canRead()) {
				throw new TeamRepositoryException(NLS.bind(Messages.PKG_ARTIFACTS_JCLIN_FILE_BINDER_READ, item.getFileName()));
			}
			try (BufferedReader br = new BufferedReader(new InputStreamReader(new FileInputStream(file), "UTF8"))) {
				String line;
				while ((line = br.readLine()) != null) {
					sb.append(line).append(System.lineSeparator());
				}
			} catch (IOException e) {
				throw new TeamRepositoryException(NLS.bind(Messages.PKG_ARTIFACTS_JCLIN_EXCEPTION_BINDER_READ, item.getFileName()));						
			}
		}
		sb.append("/*");
		sb.append(System.lineSeparator());
		
		if (dbg.isFlow()) {
			Debug.leave(dbg, simpleName, new MethodName() {}.getName());
		}
	}

	/**
	 * Returns the live map itself, which holds the groups of the last non-ignored FMID processed.
	 */
	final public PackagingBinderHashMap<PackagingBinderOptions, IPackagingItem> getBinderOptionMap() {
		return this.binderOptionMap;
	}

	/**
	 * Takes a snapshot of the keys in the map's iteration order; later changes to the map do not
	 * affect the returned list.
	 */
	final public List<PackagingBinderOptions> getBinderOptionKeyList() {
		return new ArrayList<PackagingBinderOptions>(this.binderOptionMap.keySet());
	}
	
	final public List<PackagingBinderOptions> getBinderOptionKeyListSorted() {
		final List<PackagingBinderOptions> result = new ArrayList<PackagingBinderOptions>(getBinderOptionKeyList());
		Collections.sort(result, new Comparator<PackagingBinderOptions>() {
			@Override
			public int compare(PackagingBinderOptions o1, PackagingBinderOptions o2) {
				// The sort key is the flags zero-padded to ten digits, then a dot and the language
				// name, so text order follows numeric order for non-negative flags. Flags 5 and 12
				// give "0000000005.X" before "0000000012.X", whereas unpadded "5" would sort after
				// "12"; equal flags are then ordered by language name.
				final String key1 = String.format("%010d", o1.getFlags()) + "." + o1.getLanguage().getName();
				final String key2 = String.format("%010d", o2.getFlags()) + "." + o2.getLanguage().getName();
				return key1.compareTo(key2);
			}
		});
		return result;
	}

	/**
	 * Joins the FMID's prefix, a dot, and the part of the data set name returned by
	 * DatasetUtil.getLibrary.
	 */
	private final String getDsn(final IPackagingFmidItem fmid, final String dataset) {
		return fmid.getRfdsnpfx() 
				+ "."
				+ DatasetUtil.getLibrary(dataset);
	}
	
	/**
	 * Case-sensitive: only the exact values "cyls" and "trks" map to CYL and TRK. Anything else,
	 * including null, returns an empty string, which callers treat as no units.
	 */
	private final String getSpaceUnits(final IDataSetDefinition dataset) {
		if ("cyls".equals(dataset.getSpaceUnits())) {
			return "CYL";
		}
		if ("trks".equals(dataset.getSpaceUnits())) {
			return "TRK";
		}
		return "";
	}

	/**
	 * The UUID string of the item's id, used as the key for both repository caches.
	 */
	private final String getUuid(IItemHandle itemHandle) {
		return itemHandle.getItemId().getUuidValue();
	}
	
}
