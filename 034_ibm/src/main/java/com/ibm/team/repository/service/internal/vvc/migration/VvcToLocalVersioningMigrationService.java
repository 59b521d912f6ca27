package com.ibm.team.repository.service.internal.vvc.migration;

import com.hp.hpl.jena.rdf.model.Model;
import com.hp.hpl.jena.rdf.model.RDFReader;
import com.hp.hpl.jena.rdf.model.ResIterator;
import com.hp.hpl.jena.rdf.model.Resource;
import com.hp.hpl.jena.vocabulary.DCTerms;
import com.hp.hpl.jena.vocabulary.RDF;
import com.ibm.team.repository.common.IContributorHandle;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.service.IContributorService;
import com.ibm.team.repository.common.util.JazzLog;
import com.ibm.team.repository.service.AbstractService;
import com.ibm.team.repository.service.internal.property.RepositoryServiceProperties;
import com.ibm.team.repository.service.vvc.ILocalConfigurationManagementService;
import com.ibm.team.repository.service.vvc.IVvcToLocalVersioningMigrationService;
import com.ibm.team.repository.service.vvc.MigrationVersionInfo;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintWriter;
import java.math.BigInteger;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.apache.commons.io.FilenameUtils;

/**
 * A service that performs complete migration and import of RDF files exported
 * from a VVC repository into LV tables
 * 
 */
public class VvcToLocalVersioningMigrationService extends AbstractService implements IVvcToLocalVersioningMigrationService {

	private static JazzLog Logger = JazzLog.getLog(VvcToLocalVersioningMigrationService.class);
	private static final String confsForSpaceModelName = "ConfigurationsForSpace";
	private static final String changeSetsForConfModelName = "ChangeSetsForConfigurations";
	private static final String dependenciesFileName = "CrossSpaceConfigurationDependencies";

	/**
	 * Passing true drops all pre-existing version data first.
	 */
	@Override
	public void importAndMigrateVvcExportFiles(ILocalConfigurationManagementService localConfigurationMgmtService, IVvcToLocalVersioningMigrationService.IClientInformationMapper clientInformationMapper,
			String importDirectoryPath, String outputDirectoryPath) throws TeamRepositoryException, IOException {
		// the default behavior is to drop all pre-existing data:
		importAndMigrateVvcExportFiles(localConfigurationMgmtService, clientInformationMapper, importDirectoryPath, outputDirectoryPath, true);
	}

	@Override
	public void importAndMigrateVvcExportFilesWithoutClearingVersionTables(ILocalConfigurationManagementService localConfigurationMgmtService,
			IVvcToLocalVersioningMigrationService.IClientInformationMapper clientInformationMapper, String importDirectoryPath, String outputDirectoryPath)
			throws TeamRepositoryException, IOException {
		importAndMigrateVvcExportFiles(localConfigurationMgmtService, clientInformationMapper, importDirectoryPath, outputDirectoryPath, false);
	}

	/**
	 * @param clearHistoricalVersionsData
	 *            true = this performs a complete migration, clearing everything
	 *            in the version tables. false = this only imports the new data
	 *            while keeping the data that is already in the version tables
	 *            intact.
	 */
	private void importAndMigrateVvcExportFiles(ILocalConfigurationManagementService localConfigurationMgmtService,
			IVvcToLocalVersioningMigrationService.IClientInformationMapper clientInformationMapper, String importDirectoryPath, String outputDirectoryPath,
			boolean clearHistoricalVersionsData) throws TeamRepositoryException, IOException {
		// Migration mode stays set for the whole import and is cleared at the end of this method.
		setMigrationMode();

		// map of VVC configuration URI to the LV stream/baseline URI
		Map<String, String> configurationMappings = new HashMap<String, String>();

		// map of VVC change concept URI to the LV change sets created for it
		Map<String, List<ChangeSetInfo>> changeSetConceptMappings = new HashMap<String, List<ChangeSetInfo>>();

		// prepare storage for the historical migration, if requested
		if (clearHistoricalVersionsData) {
			// Only the full migration clears existing version data. The import-only path adds to
			// what is already stored.
			localConfigurationMgmtService.prepareStorageForHistoricalMigration();
		}

		int spacesCounter = 0;
		while (true) {
			spacesCounter++;

			// read the next set of configurations for space, automatically
			// discovering if there are additional files (once we run out of
			// files, this will return null)
			Model confsForSpaceModel = readModel(importDirectoryPath, confsForSpaceModelName, spacesCounter);
			if (confsForSpaceModel == null) {
				// we're done!
				break;
			}

			// 1. Create component
			Resource confSpace = VvcConstantsAndUtils.getSubjectForType(confsForSpaceModel, VvcConstantsAndUtils.RDF_TYPE_CONFIGURATION_SPACE);

			// 2. Create root stream
			Resource vvcTopLevelConfRes = (Resource) VvcConstantsAndUtils.getResourcesWithProperty(confsForSpaceModel, VvcConstantsAndUtils.VVCM_TOPLEVEL).get(0);
			VvcConfigurationDetails vvcTopLevelConfDetails = new VvcConfigurationDetails(vvcTopLevelConfRes);

			String componentName = VvcConstantsAndUtils.getSingleString(confSpace, DCTerms.title, true);
			Logger.info("Creating component for configuration space: " + componentName);
			String rootComponent = localConfigurationMgmtService.createComponent(componentName, VvcConstantsAndUtils.getSingleString(confSpace, DCTerms.description, false),
					clientInformationMapper.getComponentContextUuid(confSpace.getURI(), componentName));
			Logger.info("Component uri: " + rootComponent);

			String rootStream = localConfigurationMgmtService.createHistoricalRootStream(rootComponent, vvcTopLevelConfDetails.title, vvcTopLevelConfDetails.description,
					vvcTopLevelConfDetails.creator, vvcTopLevelConfDetails.creationTime);
			Logger.info("Created root stream: " + vvcTopLevelConfDetails.title + "with uri " + rootStream);
			// record the mapping between the vvc configuration and the new LV
			// stream
			configurationMappings.put(vvcTopLevelConfRes.getURI(), rootStream);

			processNextLevelOfConfigurations(localConfigurationMgmtService, clientInformationMapper, importDirectoryPath, outputDirectoryPath, spacesCounter, confsForSpaceModel,
					vvcTopLevelConfDetails, configurationMappings, changeSetConceptMappings);

			// Closed only after the whole configuration tree of this space is processed, because
			// the recursion still reads this model.
			confsForSpaceModel.close();
		} // end of loop on configuration spaces

		if (changeSetConceptMappings.size() > 0) {
			// handle delivered change sets

			for (Map.Entry<String, List<ChangeSetInfo>> entry : changeSetConceptMappings.entrySet()) {
				List<ChangeSetInfo> changeSetsInfo = entry.getValue();
				Map<String, Long> mergedFromChangeSetIds = new HashMap<String, Long>();
				String sChangeSetId = null;
				Long sChangeSetTimeOrder = null;
				boolean isBackPointerUpdateRequired = false;
				// Exactly two change sets for one concept: the one created later becomes the
				// target, and the earlier one is recorded as merged into it, with the back-pointer
				// update requested. Equal creation times or a missing time match neither branch,
				// so no update is made. A single change set for a concept is left alone.
				if ((changeSetsInfo != null) && (changeSetsInfo.size() == 2)) {
					isBackPointerUpdateRequired = true;
					ChangeSetInfo pChangeSetInfo = changeSetsInfo.get(0);
					ChangeSetInfo sChangeSetInfo = changeSetsInfo.get(1);

					if ((pChangeSetInfo != null) && (sChangeSetInfo != null)) {
						Timestamp pCreationTime = pChangeSetInfo.creationTime;
						Timestamp sCreationTime = sChangeSetInfo.creationTime;
						if ((pCreationTime != null) && (sCreationTime != null)) {

							if (pCreationTime.after(sCreationTime)) {
								sChangeSetId = pChangeSetInfo.id;
								sChangeSetTimeOrder = pChangeSetInfo.timeOrder;
								mergedFromChangeSetIds.put(sChangeSetInfo.id, sChangeSetInfo.timeOrder);
							} else if (sCreationTime.after(pCreationTime)) {
								sChangeSetId = sChangeSetInfo.id;
								sChangeSetTimeOrder = sChangeSetInfo.timeOrder;
								mergedFromChangeSetIds.put(pChangeSetInfo.id, pChangeSetInfo.timeOrder);
							}
						}
					}
					if ((sChangeSetId != null) && (mergedFromChangeSetIds.size() > 0)) {
						localConfigurationMgmtService.updateChangeSetMergedFromHistorical(sChangeSetId, sChangeSetTimeOrder, mergedFromChangeSetIds,
								isBackPointerUpdateRequired);
					}
				} else if ((changeSetsInfo != null) && (changeSetsInfo.size() > 2)) {
					for (ChangeSetInfo changeSetInfo : changeSetsInfo) {
						mergedFromChangeSetIds.put(changeSetInfo.id, changeSetInfo.timeOrder);
					}

					localConfigurationMgmtService.updateChangeSetMergedFromHistorical(sChangeSetId, sChangeSetTimeOrder, mergedFromChangeSetIds, isBackPointerUpdateRequired);
				}
			}
		}

		// now do another iteration and process the dependencies
		Model dependenciesModel = readModel(importDirectoryPath, dependenciesFileName);
		if (dependenciesModel != null) {
			// process all cross-space dependencies
			ResIterator iter = dependenciesModel.listSubjects();
			while (iter.hasNext()) {
				Resource dependencyResource = iter.next();

				List<String> sourceUris = VvcConstantsAndUtils.getURIs(dependencyResource, VvcConstantsAndUtils.VVCM_SOURCE, true);
				List<Resource> dependencyReferenceResources = VvcConstantsAndUtils.getResources(dependencyResource, VvcConstantsAndUtils.DEPENDENCIES, false);

				// process every source URI
				for (String sourceUri : sourceUris) {
					for (Resource dependencyReferenceResource : dependencyReferenceResources) {
						String referenceUri = dependencyReferenceResource.getURI();
						// get the LV stream/baseline URI for VVC configuration
						localConfigurationMgmtService.addDependency(configurationMappings.get(sourceUri), configurationMappings.get(referenceUri));
					}
				}
			}

			Logger.info("Finished loading and importing cross-configuration dependencies.");
		}

		// Write mappings of configurations
		if (outputDirectoryPath != null) {
			writeUriMap(outputDirectoryPath, configurationMappings, "CrossSpaceConfigurationMappings.csv");
			Logger.info("Finished writing configurations mapping file.");
		}

		disableMigrationMode();
	}

	private void processNextLevelOfConfigurations(ILocalConfigurationManagementService localConfigurationMgmtService,
			IVvcToLocalVersioningMigrationService.IClientInformationMapper clientInformationMapper, String importDirectoryPath, String outputDirectoryPath, int spacesCounter,
			Model configurationsModel, VvcConfigurationDetails vvcParentConfDetails, Map<String, String> configurationMappings, Map<String, List<ChangeSetInfo>> changeSetConceptMappings)
			throws TeamRepositoryException, IOException {
		Logger.info("Started processing configuration " + vvcParentConfDetails.title);

		// configurationCounter is -1 when the counter property is absent, so change sets are only
		// read for configurations with a positive counter. That counter is also part of the page
		// file names.
		if (vvcParentConfDetails.configurationCounter > 0) {
			addChangesetsToConfiguration(localConfigurationMgmtService, clientInformationMapper, importDirectoryPath, outputDirectoryPath, spacesCounter,
					vvcParentConfDetails, configurationMappings, changeSetConceptMappings);
		}

		// Baselines go first, because a child stream is created from its baseline and finds the LV
		// baseline through configurationMappings using baselineUri.
		List<Resource> childrenVvcConfigurations = VvcConstantsAndUtils.getResourcesWithPropertyAndLinkValue(configurationsModel, VvcConstantsAndUtils.VVCM_PARENT, vvcParentConfDetails.resource.getURI());
		Logger.info("Found '" + childrenVvcConfigurations.size() + "' child configurations.");

		// 1. process baselines for the current stream
		for (Resource resource : childrenVvcConfigurations) {
			VvcConfigurationDetails confDetails = new VvcConfigurationDetails(resource);

			if (confDetails.isMutable == false) {
				String baseline = localConfigurationMgmtService.createHistoricalBaseline(configurationMappings.get(vvcParentConfDetails.uri), confDetails.title, confDetails.description,
						confDetails.creationTime, confDetails.creator, confDetails.isArchived);
				configurationMappings.put(confDetails.uri, baseline);
				Logger.info("Created baseline '" + confDetails.title + "' with uri " + baseline);
			}
		}

		Logger.info("Finished recreating child baselines for this configuration.");

		// 2. process child streams for the current stream, after all child
		// baselines have been recreated
		for (Resource resource : childrenVvcConfigurations) {
			VvcConfigurationDetails confDetails = new VvcConfigurationDetails(resource);

			if (confDetails.isMutable) {
				String stream = localConfigurationMgmtService.createHistoricalStreamFromBaseline(configurationMappings.get(confDetails.baselineUri), confDetails.title, confDetails.description,
						confDetails.creationTime, confDetails.creator, confDetails.isArchived);
				configurationMappings.put(confDetails.uri, stream);
				Logger.info("Created stream '" + confDetails.title + "' with uri " + stream);

				// process sub-configuration
				processNextLevelOfConfigurations(localConfigurationMgmtService, clientInformationMapper, importDirectoryPath, outputDirectoryPath, spacesCounter,
						configurationsModel, confDetails, configurationMappings, changeSetConceptMappings);
			}
		}
		Logger.info("Finished processing child streams for this configuration.");
	}

	private void addChangesetsToConfiguration(ILocalConfigurationManagementService localConfigurationMgmtService,
			IVvcToLocalVersioningMigrationService.IClientInformationMapper clientInformationMapper, String importDirectoryPath, String outputDirectoryPath, int spacesCounter,
			VvcConfigurationDetails vvcConfiguration, Map<String, String> configurationMappings, Map<String, List<ChangeSetInfo>> changeSetConceptToVersionMappings)
			throws TeamRepositoryException, IOException {
		// local map variable keeping track of all change sets migrated so far
		Map<String, String> changesetMappings = new HashMap<String, String>();

		int page_counter = 0;
		while (true) {
			page_counter++;

			// read next page of versions under this configuration and migrate
			// each one, automatically discovering whether this has
			// a next page or not (once we hit the last page, this will return
			// null)
			Model changeSetModel = readModel(importDirectoryPath, changeSetsForConfModelName, spacesCounter, vvcConfiguration.configurationCounter, page_counter);
			if (changeSetModel == null) {
				// this is the end
				break;
			}
			Logger.info("Read change set page file number '" + page_counter + "' and started its migration.");

			// sort the changesets for this configuration by time order before
			// saving them in local version table
			TreeMap<BigInteger, VvcChangesetDetails> changesetsForConfiguration = new TreeMap<BigInteger, VvcChangesetDetails>();
			ResIterator changeSetResourceIter = changeSetModel.listResourcesWithProperty(RDF.type, VvcConstantsAndUtils.RDF_TYPE_CHANGESET);
			while (changeSetResourceIter.hasNext()) {

				VvcChangesetDetails vvcChangesetDetails = new VvcChangesetDetails(changeSetResourceIter.nextResource(), clientInformationMapper);
				// incomplete changesets and those without a time order are
				// sorted after all others, using a key far in the future
				if (!vvcChangesetDetails.isIncomplete && (vvcChangesetDetails.timeorder != null)) {
					changesetsForConfiguration.put(vvcChangesetDetails.timeorder, vvcChangesetDetails);
				} else {
					// A changeset that is incomplete or has no time order gets this fixed key,
					// which sorts after any ordinary time order below it. Only the first such
					// changeset in a page takes the key itself.
					BigInteger nextKey = new BigInteger("32503680000000");
					// When the fixed key is already taken, the next key is one past the current
					// largest key, so later fallbacks keep their reading order. With fixed key K,
					// three fallbacks get K, K+1 and K+2.
					if (changesetsForConfiguration.containsKey(nextKey)) {
						nextKey = changesetsForConfiguration.lastKey().add(BigInteger.ONE);
					}
					changesetsForConfiguration.put(nextKey, vvcChangesetDetails);
				}
			}

			// migrate each changeset into a versions in the stream of this
			// iteration
			for (VvcChangesetDetails vvcChangesetDetails : changesetsForConfiguration.values()) {
				// A changeset that selects no versions and is not undelivered is skipped entirely.
				// It gets no LV change set and no line in the mapping file.
				if (((vvcChangesetDetails.conceptToVersionMappings != null) && (!vvcChangesetDetails.conceptToVersionMappings.isEmpty()))
						|| (vvcChangesetDetails.isUndelivered == true)) {
					String lcChangeset = localConfigurationMgmtService.createHistoricalChangeSet(configurationMappings.get(vvcConfiguration.uri), vvcChangesetDetails.title,
							vvcChangesetDetails.description, vvcChangesetDetails.creationTime, vvcChangesetDetails.creator);

					// record the mapping between the VVC change set and the new
					// LV change set
					changesetMappings.put(vvcChangesetDetails.uri, lcChangeset);

					// Only delivered change sets with a time order take part in the merged-from
					// pass that runs after all spaces.
					if ((changeSetConceptToVersionMappings != null) && (vvcChangesetDetails.isUndelivered == false)) {
						if (vvcChangesetDetails.timeorder != null) {
							List<ChangeSetInfo> changeSetList = changeSetConceptToVersionMappings.get(vvcChangesetDetails.changeConceptUri);
							if (changeSetList != null) {
								changeSetList.add(constructChangeSetInfo(lcChangeset, vvcChangesetDetails.creationTime, vvcChangesetDetails.timeorder));
							} else {
								changeSetList = new ArrayList<ChangeSetInfo>();
								changeSetList.add(constructChangeSetInfo(lcChangeset, vvcChangesetDetails.creationTime, vvcChangesetDetails.timeorder));
								changeSetConceptToVersionMappings.put(vvcChangesetDetails.changeConceptUri, changeSetList);
							}
						} else {
							Logger.warn("Delivered Changeset " + vvcChangesetDetails.uri + " timeOrder value is null");
						}
					}

					if (vvcChangesetDetails.conceptToVersionMappings != null) {
						localConfigurationMgmtService.updateConfigurationHistorical(lcChangeset, vvcChangesetDetails.title, vvcChangesetDetails.conceptToVersionMappings, null);
					}
					// Undelivered change sets are created and filled but left uncommitted.
					if (vvcChangesetDetails.isUndelivered == false) {
						localConfigurationMgmtService.commitHistoricalChangeSet(lcChangeset);
					}
				}
			}

			changeSetModel.close();
		}

		Logger.info("Finished importing all change set pages for this configuration.");

		// Write mappings of change sets
		if (outputDirectoryPath != null) {
			writeUriMap(outputDirectoryPath, changesetMappings, "ChangesetMappings.csv", spacesCounter, vvcConfiguration.configurationCounter);
			Logger.info("Finished writing change sets mapping file for " + vvcConfiguration.title);
		}
	}

	private ChangeSetInfo constructChangeSetInfo(String changeSetId, Timestamp creationTime, BigInteger timeOrder) {
		ChangeSetInfo changeSetInfo = new ChangeSetInfo();
		changeSetInfo.id = changeSetId;
		changeSetInfo.creationTime = creationTime;
		// longValue keeps only the low 64 bits of the time order.
		changeSetInfo.timeOrder = timeOrder.longValue();

		return changeSetInfo;
	}

	private static class ChangeSetInfo {
		String id;
		Timestamp creationTime;
		Long timeOrder;

		@Override
		public String toString() {
			return "ChangeSetInfo [id=" + id + ", creationTime=" + creationTime + ", timeOrder=" + timeOrder + "]";
		}
	}

	// ------------------------------
	// = private inner classes --

	private class VvcConfigurationDetails {
		Resource resource;
		String uri;
		String title;
		String description;
		boolean isArchived;
		boolean isMutable;
		Timestamp creationTime;
		String creatorUri;
		IContributorHandle creator;
		int configurationCounter;
		String baselineUri;

		public VvcConfigurationDetails(Resource resource) {
			this.resource = resource;
			this.uri = resource.getURI();
			this.title = VvcConstantsAndUtils.getSingleString(resource, DCTerms.title, true);
			this.description = VvcConstantsAndUtils.getSingleString(resource, DCTerms.description, false);
			this.isArchived = VvcConstantsAndUtils.getBoolean(resource, VvcConstantsAndUtils.ARCHIVED, false, false);
			this.isMutable = VvcConstantsAndUtils.getBoolean(resource, VvcConstantsAndUtils.MUTABLE, false, false);
			this.creationTime = VvcConstantsAndUtils.getTimestamp(resource, DCTerms.created, true);
			this.creatorUri = VvcConstantsAndUtils.getSingleURI(resource, DCTerms.creator, true);
			this.creator = findContributor(creatorUri);
			BigInteger confCountProp = VvcConstantsAndUtils.getSingleInteger(resource, VvcConstantsAndUtils.VVCM_COUNTER, false);
			// -1 marks a missing counter.
			this.configurationCounter = (confCountProp == null) ? -1 : confCountProp.intValue();
			this.baselineUri = VvcConstantsAndUtils.getSingleURI(resource, VvcConstantsAndUtils.VVCM_BASELINE, false);
		}

		@Override
		public String toString() {
			return title + (isMutable ? " [mutable]" : " [not mutable]") + ", " + uri;
		}
	}

	private class VvcChangesetDetails {
		String uri;
		String title;
		String description;
		BigInteger timeorder;
		Timestamp creationTime;
		String creatorUri;
		boolean isIncomplete;
		boolean isUndelivered;
		IContributorHandle creator;
		String changeConceptUri;
		List<Resource> selectsMappings;

		// a map where the KEY is the VVC concept URI and the VALUE
		// is the details of the new version that will be migrated for it.
		Map<String, MigrationVersionInfo> conceptToVersionMappings = null;

		public VvcChangesetDetails(Resource resource, IVvcToLocalVersioningMigrationService.IClientInformationMapper clientInformationMapper) {
			this.uri = resource.getURI();
			this.title = VvcConstantsAndUtils.getSingleString(resource, DCTerms.title, true);
			this.description = VvcConstantsAndUtils.getSingleString(resource, DCTerms.description, false);
			this.creationTime = VvcConstantsAndUtils.getTimestamp(resource, DCTerms.created, true);

			this.timeorder = VvcConstantsAndUtils.getSingleInteger(resource, VvcConstantsAndUtils.VVCM_TIMEORDER, false);
			String incompleteValue = VvcConstantsAndUtils.getSingleString(resource, VvcConstantsAndUtils.INCOMPLETE, false);
			// Any value present for this property counts as incomplete, whatever its text.
			this.isIncomplete = (incompleteValue != null);
			this.isUndelivered = VvcConstantsAndUtils.getBoolean(resource, VvcConstantsAndUtils.VVCM_UNDELIVERED, false, false);

			this.creatorUri = VvcConstantsAndUtils.getSingleURI(resource, DCTerms.creator, true);
			this.changeConceptUri = VvcConstantsAndUtils.getSingleString(resource, VvcConstantsAndUtils.CONCEPT, true);
			this.creator = findContributor(creatorUri);
			this.selectsMappings = VvcConstantsAndUtils.getResources(resource, VvcConstantsAndUtils.SELECTS, false);

			if ((selectsMappings != null) && (selectsMappings.size() > 0)) {
				conceptToVersionMappings = new HashMap<String, MigrationVersionInfo>();
				for (Resource select : selectsMappings) {
					String versionUri = VvcConstantsAndUtils.getSingleURI(select, VvcConstantsAndUtils.VERSION, false);
					// With no version URI, both URIs become empty strings and the flag argument is
					// true. The creator comes from the changeset resource, not from the select.
					MigrationVersionInfo migrationInfo = new MigrationVersionInfo((versionUri == null) ? "" : versionUri, (versionUri == null) ? ""
							: clientInformationMapper.getStorageUri(versionUri), VvcConstantsAndUtils.getTimestamp(select, DCTerms.created, true), findContributor(VvcConstantsAndUtils.getSingleURI(resource, DCTerms.creator, true)),
							(versionUri == null), false);
					// Keyed by concept, so a second select for the same concept in one changeset
					// replaces the first.
					conceptToVersionMappings.put(VvcConstantsAndUtils.getSingleURI(select, VvcConstantsAndUtils.CONCEPT, true), migrationInfo);
				}
			}
		}

		@Override
		public String toString() {
			return title + " [" + timeorder + "], " + uri;
		}
	}

	// ------------------------------
	// -- helper methods --

	private IContributorHandle findContributor(String userUri) {
		// Falls back to the authenticated contributor both when the lookup throws and when it
		// returns null, so a handle is returned whenever one of the two lookups yields one.
		IContributorHandle userHandle = null;
		try {
			userHandle = getService(IContributorService.class).getContributorForURI(userUri);
		} catch (TeamRepositoryException e) {
			// no such user- use the invoking user
			userHandle = getAuthenticatedContributor();
		}
		if (userHandle == null) {
			userHandle = getAuthenticatedContributor();
		}
		return userHandle;
	}

	/**
	 * Read and parse an RDF/XML model from disk, using Apache Jena to do the
	 * parsing/extracting
	 * 
	 * @param importDirectoryPath
	 *            the direction where VVC exported file to all reside
	 * @param filename
	 *            the full or partial (until where the counter fields start)
	 *            filename (automatically adds the .rdf part at the end)
	 * @param counter
	 *            a variable argument list of counters that form the full
	 *            filename in order, each followed by an underscore (i.e. the
	 *            last one is also followed by an underscore, so that it doesn't
	 *            mess up when part of the counters are missing)
	 * @return an Apache Jena Model with the RDF contents or (null if the file
	 *         does not exist)
	 */
	private Model readModel(String importDirectoryPath, String filename, int... counter) {
		// The trailing separator is removed first, so exactly one separator sits between directory
		// and name. With counters (2,5,1) the name is 2_5_1_ plus the base name and ".rdf".
		String fullFilename = FilenameUtils.normalizeNoEndSeparator(importDirectoryPath) + File.separator + createNamePrefix(counter) + filename + ".rdf";

		try {
			Logger.info("Trying to open file " + fullFilename);
			InputStream inputStream = new FileInputStream(fullFilename);

			Model model = VvcConstantsAndUtils.createDefaultModel();
			RDFReader reader = model.getReader("RDF/XML");
			// The base URI is only used to resolve relative references in the file.
			reader.read(model, inputStream, "http://example.org/");
			inputStream.close();
			Logger.info("Finished reading rdf model from file.");
			return model;
		} catch (FileNotFoundException e) {
			// this is OK- return null if not found
			return null;
		} catch (IOException exception) {
			// A read failure also returns null, so callers stop the sequence just as for a missing
			// file.
			exception.printStackTrace();
			return null;
		}
	}

	/**
	 * Writes one "key, value" line per entry in HashMap order, which is unspecified. An existing
	 * file with the same name is truncated.
	 */
	private void writeUriMap(String outputDirectoryPath, Map<String, String> map, String filename, int... counter) throws IOException {
		String fullFilename = FilenameUtils.normalizeNoEndSeparator(outputDirectoryPath) + File.separator + createNamePrefix(counter) + filename;
		Logger.info("Trying to open this file for writing: " + fullFilename);

		PrintWriter writer = new PrintWriter(new File(fullFilename), "UTF-8");

		for (Map.Entry<String, String> entry : map.entrySet()) {
			writer.print(entry.getKey() + ", " + entry.getValue() + System.getProperty("line.separator"));
		}

		writer.flush();
		writer.close();
	}

	/**
	 * Each counter is followed by an underscore. No counters gives an empty prefix, and (2,5)
	 * gives "2_5_".
	 */
	private String createNamePrefix(int... counter) {
		// create prefix from counters
		StringBuffer filenamePrefixBuffer = new StringBuffer();
		for (int value : counter) {
			filenamePrefixBuffer.append(value + "_");
		}
		return filenamePrefixBuffer.toString();
	}
	
	private void setMigrationMode() {
		RepositoryServiceProperties.INSTANCE.setProperty("com.ibm.team.repository.service.internal.migratingRepository", Boolean.TRUE.toString());
	}

	private void disableMigrationMode() {
		RepositoryServiceProperties.INSTANCE.setProperty("com.ibm.team.repository.service.internal.migratingRepository", Boolean.FALSE.toString());
	}

}
