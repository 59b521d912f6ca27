/*
 * Imports RDF/XML files exported from the legacy Vvc system and rebuilds their content in local
 * versioning as components, root streams, baselines, streams and change sets, through the local
 * configuration management service. The private import method reads numbered per-space
 * configuration files one after another. processNextLevelOfConfigurations walks each configuration
 * tree recursively, and addChangesetsToConfiguration loads the paged change set files of each
 * configuration. Two maps are shared across the whole walk. One maps exported configuration URIs
 * to new ids and is later used for cross-space dependencies and an optional CSV file; the other
 * groups delivered change sets by change concept for merged-from linking. A repository-wide
 * migration property is switched on at the start and off at the end.
 */
package com.ibm.team.repository.service.internal.vvc.migration;

import com.hp.hpl.jena.rdf.model.Model;
import com.hp.hpl.jena.rdf.model.RDFReader;
import com.hp.hpl.jena.rdf.model.ResIterator;
import com.hp.hpl.jena.rdf.model.Resource;
import com.hp.hpl.jena.vocabulary.DCTerms;
import com.hp.hpl.jena.vocabulary.RDF;
import com.ibm.team.foundation.documentation.annotation.Comment;
import com.ibm.team.foundation.documentation.annotation.ServiceDescription;
import com.ibm.team.foundation.documentation.annotation.ServiceMotivation;
import com.ibm.team.foundation.documentation.annotation.ServiceName;
import com.ibm.team.foundation.documentation.annotation.Visibility;
import com.ibm.team.repository.common.IContributorHandle;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.service.IContributorService;
import com.ibm.team.repository.common.util.JazzLog;
import com.ibm.team.repository.service.AbstractService;
import com.ibm.team.repository.service.internal.property.RepositoryServiceProperties;
import com.ibm.team.repository.service.vvc.IConfigurationDetails;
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

@ServiceName("VvcToLocalVersioningMigrationService")
@ServiceDescription("This service provide APIs to import and migrate configuration data exported from legacy VVC to Local versioning.<br/>")
@ServiceMotivation("Local Versioning client uses this service to import legacy VVC data to Local versioning.")
@Visibility("public")
@Comment("A service that supports Local Versioning client with the migration of legacy VVC data to Local Versioning.")
public class VvcToLocalVersioningMigrationService extends AbstractService implements IVvcToLocalVersioningMigrationService{

	private static JazzLog Logger = JazzLog.getLog(VvcToLocalVersioningMigrationService.class);

	/**
	 * Base file names. readModel and writeUriMap prefix them with "counter_" parts and readModel
	 * adds ".rdf", so space 3 reads "3_ConfigurationsForSpace.rdf" and change set page 2 of
	 * configuration counter 5 in that space reads "3_5_2_ChangeSetsForConfigurations.rdf".
	 */
	private static final String confsForSpaceModelName = "ConfigurationsForSpace";
	private static final String changeSetsForConfModelName = "ChangeSetsForConfigurations";
	/**
	 * Read without any counter prefix, so only one dependencies file,
	 * "CrossSpaceConfigurationDependencies.rdf", is looked for.
	 */
	private static final String dependenciesFileName = "CrossSpaceConfigurationDependencies";

	@Override
	public void importAndMigrateVvcExportFiles(ILocalConfigurationManagementService localConfigurationMgmtService, IClientInformationMapper clientInformationMapper, String importDirectoryPath, String outputDirectoryPath) throws TeamRepositoryException, IOException {
		// Passes runPrepareStorage as true, so storage is prepared for historical migration before
		// anything is imported.
		importAndMigrateVvcExportFiles(localConfigurationMgmtService, clientInformationMapper, importDirectoryPath, outputDirectoryPath, true);
	}
	
	@Override
	public void importAndMigrateVvcExportFilesWithoutClearingVersionTables(ILocalConfigurationManagementService localConfigurationMgmtService, IClientInformationMapper clientInformationMapper, String importDirectoryPath, String outputDirectoryPath) throws TeamRepositoryException, IOException {
		// Passes runPrepareStorage as false and skips the storage preparation step, leaving
		// whatever is already stored in place before the import adds to it.
		importAndMigrateVvcExportFiles(localConfigurationMgmtService, clientInformationMapper, importDirectoryPath, outputDirectoryPath, false);
	}

	/**
	 * Works in three phases: it imports every configuration space, then links merged-from
	 * relations between change sets that share a concept, then adds cross-space dependencies. The
	 * dependency phase can only resolve configurations that were registered in
	 * configurationMappings during the first phase, so the order matters.
	 */
	private void importAndMigrateVvcExportFiles(ILocalConfigurationManagementService localConfigurationMgmtService, IClientInformationMapper clientInformationMapper, String importDirectoryPath, String outputDirectoryPath, boolean runPrepareStorage) throws TeamRepositoryException, IOException{

		// Switched on before any storage call so the whole import, including the optional storage
		// preparation, runs in migration mode.
		setMigrationMode();

		// for dependency writing and read (stores map to dependencies)
		Map<String, String> configurationMappings = new HashMap<String, String>();

		// for merged from linking (stores map to import change set timeOrder values)
		Map<String, List<ChangeSetInfo>> changeSetConceptMappings = new HashMap<String, List<ChangeSetInfo>>();

		if (runPrepareStorage)
			localConfigurationMgmtService.prepareStorageForHistoricalMigration();

		// The counter is pre-incremented in the loop condition, so the first file read is "1_...".
		// The loop stops at the first missing number; with files 1, 2 and 4 present, file 4 is
		// never read.
		int spacesCounter = 0;
		String sChangeSetId = null;
		Long sChangeSetTimeOrder = null;
		Timestamp sCreationTime = null;
		Model confsForSpaceModel = null;

		// import all configuration spaces underlying configurations
		while ((confsForSpaceModel = readModel(importDirectoryPath, confsForSpaceModelName, ++spacesCounter)) != null) {

			Resource confSpace = VvcConstantsAndUtils.getSubjectForType(confsForSpaceModel, VvcConstantsAndUtils.RDF_TYPE_CONFIGURATION_SPACE);
			// The first resource carrying the top-level property is taken as the space's top-level
			// configuration. An empty result would throw before any component is created for that
			// space.
			Resource vvcTopLevelConfRes = VvcConstantsAndUtils.getResourcesWithProperty(confsForSpaceModel, VvcConstantsAndUtils.VVCM_TOPLEVEL).get(0);
			VvcConfigurationDetails vvcTopLevelConfDetails = new VvcConfigurationDetails(vvcTopLevelConfRes);

			String componentName = VvcConstantsAndUtils.getSingleString(confSpace, DCTerms.title, true);
			Logger.info("Creating component for configuration space: " + componentName);

			// The component context id comes from the client mapper, keyed by the space URI and
			// its title.
			String rootComponent = localConfigurationMgmtService.createComponent(componentName,
					VvcConstantsAndUtils.getSingleString(confSpace, DCTerms.description, false),
					clientInformationMapper.getComponentContextUuid(confSpace.getURI(), componentName));

			Logger.info("Component uri: " + rootComponent);

			String rootStream = localConfigurationMgmtService.createHistoricalRootStream(rootComponent,
					vvcTopLevelConfDetails.title, vvcTopLevelConfDetails.description,
					vvcTopLevelConfDetails.creator, vvcTopLevelConfDetails.creationTime);
			Logger.info("Created root stream: " + vvcTopLevelConfDetails.title + "with uri " + rootStream);

			// Registers the root stream so that child baselines can find their parent's local id
			// by the exported URI.
			configurationMappings.put(vvcTopLevelConfRes.getURI(), rootStream);

			// process concepts
			processNextLevelOfConfigurations(localConfigurationMgmtService, clientInformationMapper, importDirectoryPath, outputDirectoryPath, spacesCounter, 
					confsForSpaceModel, vvcTopLevelConfDetails, configurationMappings, changeSetConceptMappings);
			// Closed only after the whole subtree has been processed, because the recursion
			// queries this model for children at every level.
			confsForSpaceModel.close();
		}

		// link mergedFrom for superseded change sets
		if (changeSetConceptMappings.size() > 0){
			for (Map.Entry<String, List<ChangeSetInfo>> entry: changeSetConceptMappings.entrySet()) {                            
				List<ChangeSetInfo> changeSetsInfo = entry.getValue();
				Map<String, Long> mergedFromChangeSetIds = new HashMap<String, Long>();
				// Reset for every concept so the target chosen for an earlier concept is not
				// reused.
				sChangeSetId = null;
				sChangeSetTimeOrder = null;
				boolean isBackPointerUpdateRequired = false;
				// With exactly two change sets, the later one by creation time becomes the target
				// and the earlier one goes into its merged-from map. For example, if the first was
				// created at 10:00 and the second at 11:00, the second is updated and the first is
				// recorded as merged from. Equal times match neither branch, so no update is made.
				if (changeSetsInfo != null && changeSetsInfo.size() == 2) {
					isBackPointerUpdateRequired = true;
					ChangeSetInfo pChangeSetInfo = changeSetsInfo.get(0);
					ChangeSetInfo sChangeSetInfo = changeSetsInfo.get(1);
					if (pChangeSetInfo != null && sChangeSetInfo != null) {
						Timestamp pCreationTime = pChangeSetInfo.creationTime;
						sCreationTime = sChangeSetInfo.creationTime;
						if (pCreationTime != null && sCreationTime != null) {
							if (pCreationTime.after(sCreationTime)) {
								sChangeSetId = pChangeSetInfo.id;
								sChangeSetTimeOrder = pChangeSetInfo.timeOrder;
								mergedFromChangeSetIds.put(sChangeSetInfo.id, sChangeSetInfo.timeOrder);
							} else {
								if (sCreationTime.after(pCreationTime)) {
									sChangeSetId = sChangeSetInfo.id;
									sChangeSetTimeOrder = sChangeSetInfo.timeOrder;
									mergedFromChangeSetIds.put(pChangeSetInfo.id, pChangeSetInfo.timeOrder);
								} 
							}
						}
					}
					if (sChangeSetId != null && mergedFromChangeSetIds.size() > 0) {
						localConfigurationMgmtService.updateChangeSetMergedFromHistorical(sChangeSetId, sChangeSetTimeOrder, mergedFromChangeSetIds, isBackPointerUpdateRequired);
					}
				} else {
					// With more than two, every change set goes into the map and the update is
					// called with a null target id and time order and with back pointer update
					// off. A single change set per concept is never linked.
					if (changeSetsInfo != null && changeSetsInfo.size() > 2) {
						for (ChangeSetInfo changeSetInfo : changeSetsInfo) {
							mergedFromChangeSetIds.put(changeSetInfo.id, changeSetInfo.timeOrder);
						}
						localConfigurationMgmtService.updateChangeSetMergedFromHistorical(sChangeSetId, sChangeSetTimeOrder, mergedFromChangeSetIds, isBackPointerUpdateRequired);
					}
				}
			}
		}

		// import dependencies
		Model dependenciesModel = null;
		// A missing dependencies file makes readModel return null, so this phase is skipped.
		if ((dependenciesModel = readModel(importDirectoryPath, dependenciesFileName)) != null) {
			ResIterator iter = dependenciesModel.listSubjects();
			while(iter.hasNext()){
				Resource dependencyResource = iter.next();

				List<String> sourceUris = VvcConstantsAndUtils.getURIs(dependencyResource, VvcConstantsAndUtils.VVCM_SOURCE, true);
				List<Resource> dependencyReferenceResources = VvcConstantsAndUtils.getResources(dependencyResource, VvcConstantsAndUtils.DEPENDENCIES, false);

				// Every source is paired with every dependency target, so two sources and three
				// targets give six addDependency calls.
				for (String sourceUri : sourceUris) {
					for (Resource dependencyReferenceResource : dependencyReferenceResources) {
						String configurationId = configurationMappings.get(sourceUri);
						String dependencyId = configurationMappings.get(dependencyReferenceResource.getURI());
						
						// Pairs whose source or target was not created in this import are logged
						// and skipped, and the remaining pairs are still processed.
						if(configurationId == null){
							Logger.warn("No dependency added for Vvc sourceUri "+sourceUri+" as configurationId is null");
							continue;
						}
		
						if (dependencyId == null) {
							Logger.warn("No dependency added for Vvc dependencyReferenceResource Uri "+dependencyReferenceResource.getURI()+" as dependencyId is null");
							continue;
						}
						
						localConfigurationMgmtService.addDependency(configurationId, dependencyId);
					}
				}
			}
			Logger.info("Finished loading and importing cross-configuration dependencies.");
		}

		// write configuration map if requested
		if (outputDirectoryPath != null) {
			writeUriMap(outputDirectoryPath, configurationMappings, "CrossSpaceConfigurationMappings.csv");
			Logger.info("Finished writing configurations mapping file.");
		}


		disableMigrationMode();
	}

	/**
	 * Depth-first rebuild of one configuration level. It first imports the parent's own change
	 * sets, then creates every immutable child as a baseline of the parent, then creates every
	 * mutable child as a stream from its baseline and recurses into it. All baselines at a level
	 * are created before any stream, because a stream looks up its baseline's local id in
	 * configurationMappings.
	 */
	private void processNextLevelOfConfigurations(ILocalConfigurationManagementService localConfigurationMgmtService, 
			IClientInformationMapper clientInformationMapper, String importDirectoryPath, 
			String outputDirectoryPath, int spacesCounter, Model configurationsModel, 
			VvcConfigurationDetails vvcParentConfDetails, Map<String, String> configurationMappings, 
			Map<String, List<ChangeSetInfo>> changeSetConceptMappings) throws TeamRepositoryException, IOException {

		Logger.info("Started processing configuration "+vvcParentConfDetails.title);

		// add changes to parent if any
		if (vvcParentConfDetails.configurationCounter > 0) {
			addChangesetsToConfiguration(localConfigurationMgmtService, clientInformationMapper, importDirectoryPath, 
					outputDirectoryPath, spacesCounter, vvcParentConfDetails, configurationMappings, changeSetConceptMappings);
		}

		// process child configurations
		List<Resource> childrenVvcConfigurations = VvcConstantsAndUtils.getResourcesWithPropertyAndLinkValue(configurationsModel, 
				VvcConstantsAndUtils.VVCM_PARENT, vvcParentConfDetails.resource.getURI());

		Logger.info("Found '"+childrenVvcConfigurations.size() + "' child configurations.");

		// sub-Configurations (baselines) -- create the baselines this configuration
		for (Resource resource: childrenVvcConfigurations) {
			VvcConfigurationDetails confDetails = new VvcConfigurationDetails(resource);

			if (confDetails.isMutable)
				continue;

			// if child baseline but parent is Archived, then child should be Archived too
			IConfigurationDetails parent = getConfiguration(localConfigurationMgmtService, configurationMappings.get(vvcParentConfDetails.uri));
			if (parent.isArchived() && !confDetails.isArchived) {
				Logger.warn("Parent configuration " + vvcParentConfDetails.uri + 
						" is Archived. Updating child " + confDetails.uri + " to be archived");
				confDetails.setArchived(parent.isArchived());
			}

			String baseline = localConfigurationMgmtService.createHistoricalBaseline(configurationMappings.get(vvcParentConfDetails.uri), 
					confDetails.title, confDetails.description, confDetails.creationTime,
					confDetails.creator, confDetails.isArchived);
			// Registered so that sibling streams whose baseline is this one can find it in the
			// next loop.
			configurationMappings.put(confDetails.uri, baseline);

			Logger.info("Created baseline '"+confDetails.title + "' with uri "+baseline);
		}
		Logger.info("Finished recreating child baselines for this configuration.");

		// sub-Configurations (streams) -- create the streams from this configuration
		for (Resource resource: childrenVvcConfigurations) {
			VvcConfigurationDetails confDetails = new VvcConfigurationDetails(resource);

			if (!confDetails.isMutable)
				continue;

			// A stream whose baseline was not created is skipped together with its whole subtree,
			// because the recursion below is never reached.
			if (configurationMappings.get(confDetails.baselineUri) == null){
				Logger.warn("Failed creating stream for configuration "+confDetails.uri+" as baselineUri deleted or not found "+confDetails.baselineUri);
				continue;
			}

			// if child stream but parent is Archived, then child should be Archived too
			IConfigurationDetails parent = getConfiguration(localConfigurationMgmtService, configurationMappings.get(confDetails.baselineUri));
			if (parent.isArchived() && !confDetails.isArchived) {
				Logger.warn("Parent configuration " + confDetails.baselineUri + 
						" is Archived. Updating child " + confDetails.uri + " to be archived");
				confDetails.setArchived(parent.isArchived());
			}

			String stream = localConfigurationMgmtService.createHistoricalStreamFromBaseline(configurationMappings.get(confDetails.baselineUri), 
					confDetails.title, confDetails.description, confDetails.creationTime,
					confDetails.creator, confDetails.isArchived);
			configurationMappings.put(confDetails.uri, stream);

			Logger.info("Created stream '"+confDetails.title + "' with uri "+stream);

			// process the configuration's content
			processNextLevelOfConfigurations(localConfigurationMgmtService, clientInformationMapper, importDirectoryPath, 
					outputDirectoryPath, spacesCounter, configurationsModel, confDetails, configurationMappings, changeSetConceptMappings);
		}
		Logger.info("Finished processing child streams for this configuration.");
	}


	/**
	 * Reads the numbered change set pages of one configuration until a page file is missing. Each
	 * page is ordered by time order, its change sets are created, filled with versions and
	 * committed, and the exported-to-local change set ids are collected for an optional mapping
	 * file.
	 */
	private void addChangesetsToConfiguration(ILocalConfigurationManagementService localConfigurationMgmtService, 
			IClientInformationMapper clientInformationMapper, String importDirectoryPath,
			String outputDirectoryPath, int spacesCounter, VvcConfigurationDetails vvcConfiguration, Map<String, String> configurationMappings,
			Map<String, List<ChangeSetInfo>> changeSetConceptMappings) throws TeamRepositoryException, IOException {

		Map<String, String> changesetMappings = new HashMap<String, String>();

		// loop over all pages
		int page_counter = 0;
		Model changeSetModel = null;
		while ((changeSetModel = readModel(importDirectoryPath, changeSetsForConfModelName, 
				spacesCounter, vvcConfiguration.configurationCounter, ++page_counter)) != null) {

			Logger.info("Read change set page file number '"+page_counter+"' and started its migration.");

			// Ordering is per page: change sets are sorted only within the page being read.
			TreeMap<BigInteger, VvcChangesetDetails> changesetsForConfiguration = new TreeMap<BigInteger, VvcChangesetDetails>();

			ResIterator changeSetResourceIter = changeSetModel.listResourcesWithProperty(RDF.type, VvcConstantsAndUtils.RDF_TYPE_CHANGESET);
			while (changeSetResourceIter.hasNext()) {


				// Read all change sets, sort them according to timeOrder. Before sorting, take care of the change sets
				// with unset timeOrder(incomplete set, null), get the incomplete change sets at the end.
				VvcChangesetDetails vvcChangesetDetails = new VvcChangesetDetails(changeSetResourceIter.nextResource(), clientInformationMapper);
				// Complete change sets are keyed by their time order. A second change set with the
				// same time order replaces the earlier one in the map.
				if (!vvcChangesetDetails.isIncomplete && vvcChangesetDetails.timeorder != null) {
					changesetsForConfiguration.put(vvcChangesetDetails.timeorder, vvcChangesetDetails);
				} else {
					// Incomplete change sets, and any without a time order, get this fixed large
					// key, or the current last key plus one if it is taken. For example, the first
					// one gets K, and the next one gets K + 1 when K is the highest key. This
					// keeps them after the time-ordered entries whose keys are lower.
					BigInteger nextKey = new BigInteger("32503680000000");
					if (changesetsForConfiguration.containsKey(nextKey)) {
						nextKey = changesetsForConfiguration.lastKey().add(BigInteger.ONE);
					}
					changesetsForConfiguration.put(nextKey, vvcChangesetDetails);
				}
			}

			for (VvcChangesetDetails vvcChangesetDetails : changesetsForConfiguration.values()) {
				// Change sets with no version mappings are dropped unless undelivered, so
				// undelivered change sets are always recreated.
				if ((vvcChangesetDetails.conceptToVersionMappings == null || vvcChangesetDetails.conceptToVersionMappings.isEmpty()) && !vvcChangesetDetails.isUndelivered)
					continue;

				// if delivered change into a baseline but parent baseline archived, then delivery should be denied
				IConfigurationDetails parent = getConfiguration(localConfigurationMgmtService, configurationMappings.get(vvcConfiguration.uri));
				boolean allowDelivery = !parent.isArchived();

				String lcChangeset = localConfigurationMgmtService.createHistoricalChangeSet(configurationMappings.get(vvcConfiguration.uri), vvcChangesetDetails.title,
						vvcChangesetDetails.description, vvcChangesetDetails.creationTime,
						vvcChangesetDetails.creator, !allowDelivery);
				changesetMappings.put(vvcChangesetDetails.uri, lcChangeset);

				// store local changesets info
				if (changeSetConceptMappings != null && !vvcChangesetDetails.isUndelivered) {
					if (vvcChangesetDetails.timeorder != null) {
						List<ChangeSetInfo> changeSetList = changeSetConceptMappings.get(vvcChangesetDetails.changeConceptUri);
						if (changeSetList != null) {
							changeSetList.add(constructChangeSetInfo(lcChangeset, vvcChangesetDetails.creationTime, vvcChangesetDetails.timeorder));
						} else {
							changeSetList = new ArrayList<VvcToLocalVersioningMigrationService.ChangeSetInfo>();
							changeSetList.add(constructChangeSetInfo(lcChangeset, vvcChangesetDetails.creationTime, vvcChangesetDetails.timeorder));
							changeSetConceptMappings.put(vvcChangesetDetails.changeConceptUri, changeSetList);
						}
					} else {
						Logger.warn("Delivered Changeset " + vvcChangesetDetails.uri + " timeOrder value is null");
					}
				}

				// add versions and commit
				if (vvcChangesetDetails.conceptToVersionMappings != null) {
					// Version mappings are applied even to undelivered change sets. The title is
					// passed along again with them.
					localConfigurationMgmtService.updateConfigurationHistorical(lcChangeset, vvcChangesetDetails.title, vvcChangesetDetails.conceptToVersionMappings, null);
				}

				// if change set wasn't delivered then commit it to place it in the workspace
				if (!vvcChangesetDetails.isUndelivered) 
					localConfigurationMgmtService.commitHistoricalChangeSet(lcChangeset);
			}
			changeSetModel.close();
		}
		Logger.info("Finished importing all change set pages for this configuration.");

		// write change set map if requested
		if (outputDirectoryPath != null) {
			// Written once per configuration, after all its pages, with space and configuration
			// counters as prefix, for example "3_5_ChangesetMappings.csv".
			writeUriMap(outputDirectoryPath, changesetMappings, "ChangesetMappings.csv", spacesCounter, vvcConfiguration.configurationCounter);
			Logger.info("Finished writing change sets mapping file for "+ vvcConfiguration.title);
		}
	}

	/**
	 * Packs the merged-from linking data. BigInteger.longValue keeps only the low 64 bits, so a
	 * time order beyond the long range would wrap.
	 */
	private ChangeSetInfo constructChangeSetInfo(String changeSetId, Timestamp creationTime, BigInteger timeOrder) {
		ChangeSetInfo changeSetInfo = new ChangeSetInfo();
		changeSetInfo.id = changeSetId;
		changeSetInfo.creationTime = creationTime;
		changeSetInfo.timeOrder = timeOrder.longValue();
		return changeSetInfo;
	}

	/**
	 * Id, creation time and time order of an imported delivered change set, used for merged-from linking
	 *
	 */
	private static class ChangeSetInfo {
		String id;
		Timestamp creationTime;
		Long timeOrder;

		@Override
		public String toString() {
			return "ChangeSetInfo [id=" + id + ", creationTime="
					+ creationTime + ", timeOrder=" + timeOrder + "]";
		}

	}

	/**
	 * Reads one configuration resource's properties at construction. It is an inner class because
	 * findContributor uses the enclosing service.
	 */
	private class VvcConfigurationDetails{
		Resource resource;
		String uri;
		String title, description;
		boolean isArchived, isMutable;

		Timestamp creationTime;
		String creatorUri;
		IContributorHandle creator;
		int configurationCounter;
		// used only for streams
		String baselineUri;

		public VvcConfigurationDetails(Resource resource){
			this.resource = resource;
			this.uri = resource.getURI();
			this.title = VvcConstantsAndUtils.getSingleString(resource, DCTerms.title, true);
			this.description = VvcConstantsAndUtils.getSingleString(resource, DCTerms.description, false);
			// Archived and mutable both default to false when the property is missing, so an
			// unmarked child is treated as a baseline.
			this.isArchived = VvcConstantsAndUtils.getBoolean(resource, VvcConstantsAndUtils.ARCHIVED, false, false);
			this.isMutable = VvcConstantsAndUtils.getBoolean(resource, VvcConstantsAndUtils.MUTABLE, false, false);

			this.creationTime = VvcConstantsAndUtils.getTimestamp(resource, DCTerms.created, true);

			this.creatorUri = VvcConstantsAndUtils.getSingleURI(resource, DCTerms.creator, true);
			// The creator URI is resolved to a contributor, falling back to the authenticated user
			// as findContributor does.
			this.creator = findContributor(creatorUri);

			BigInteger confCountProp = VvcConstantsAndUtils.getSingleInteger(resource, VvcConstantsAndUtils.VVCM_COUNTER, false);
			this.configurationCounter = (confCountProp == null) ? -1 : confCountProp.intValue();

			// Only set for streams. It names the baseline that a mutable configuration is created
			// from and stays null otherwise.
			this.baselineUri = VvcConstantsAndUtils.getSingleURI(resource, VvcConstantsAndUtils.VVCM_BASELINE, false);
		}

		public String toString(){
			return title + (isMutable ? " [mutable]" : " [not mutable]") + ", " + uri;
		}

		/**
		 * Lets a child inherit the archived state of its parent before it is created.
		 */
		public void setArchived(boolean archived) {
			this.isArchived = archived;
		}
	}

	/**
	 * Reads one change set resource, including a map from each selected concept URI to the version
	 * info that will be applied to the new change set.
	 */
	private class VvcChangesetDetails{
		String uri, title, description;
		BigInteger timeorder;
		Timestamp creationTime;
		String creatorUri;
		boolean isIncomplete;
		boolean isUndelivered;
		IContributorHandle creator;
		String changeConceptUri;

		List<Resource> selectsMappings;
		Map<String, MigrationVersionInfo> conceptToVersionMappings = null;

		public VvcChangesetDetails(Resource resource, IClientInformationMapper clientInformationMapper){
			this.uri = resource.getURI();
			this.title = VvcConstantsAndUtils.getSingleString(resource, DCTerms.title, false);
			this.description = VvcConstantsAndUtils.getSingleString(resource, DCTerms.description, false);

			this.creationTime = VvcConstantsAndUtils.getTimestamp(resource, DCTerms.created, true);

			// A missing title is replaced by one built from the creation time, so every created
			// change set has a title.
			if (this.title == null) {
				title = "Changeset " + creationTime;
				Logger.warn("Changeset title is null. Generated default title: " + title);
			}

			this.timeorder = VvcConstantsAndUtils.getSingleInteger(resource, VvcConstantsAndUtils.VVCM_TIMEORDER, false);
			String incompleteValue = VvcConstantsAndUtils.getSingleString(resource, VvcConstantsAndUtils.INCOMPLETE, false);
			// Any value of the incomplete property, even "false", marks the change set as
			// incomplete.
			this.isIncomplete = (incompleteValue != null);
			this.isUndelivered = VvcConstantsAndUtils.getBoolean(resource, VvcConstantsAndUtils.VVCM_UNDELIVERED, false, false);

			this.creatorUri = VvcConstantsAndUtils.getSingleURI(resource, DCTerms.creator, true);
			this.changeConceptUri = VvcConstantsAndUtils.getSingleString(resource, VvcConstantsAndUtils.CONCEPT, true);
			this.creator = findContributor(creatorUri);

			this.selectsMappings = VvcConstantsAndUtils.getResources(resource, VvcConstantsAndUtils.SELECTS, false);

			// The mapping stays null when nothing is selected. A concept URI that is selected
			// twice keeps only the last version.
			if (selectsMappings != null && selectsMappings.size() > 0){
				this.conceptToVersionMappings = new HashMap<String, MigrationVersionInfo>();
				for (Resource select: selectsMappings){
					String versionUri = VvcConstantsAndUtils.getSingleURI(select, VvcConstantsAndUtils.VERSION, false);
					// A select without a version URI yields empty URI strings and true for the
					// following flag, and the client mapper is not asked for a storage URI.
					MigrationVersionInfo migrationInfo = new MigrationVersionInfo(versionUri == null ? "" : versionUri, versionUri == null ? "" : clientInformationMapper.getStorageUri(versionUri),
							VvcConstantsAndUtils.getTimestamp(select, DCTerms.created, true),
							findContributor(VvcConstantsAndUtils.getSingleURI(resource, DCTerms.creator, true)), versionUri == null, false);
					conceptToVersionMappings.put(VvcConstantsAndUtils.getSingleURI(select, VvcConstantsAndUtils.CONCEPT, true), migrationInfo);
				}
			}
		}

		public String toString(){
			return title + " [" + timeorder + "], " + uri;
		}

	}

	/**
	 * Both a lookup exception and a null result fall back to the authenticated contributor, so
	 * callers always receive that fallback instead of a failure.
	 */
	private IContributorHandle findContributor(String userUri){
		IContributorHandle userHandle;
		try {
			userHandle = this.getService(IContributorService.class).getContributorForURI(userUri);
		} catch (TeamRepositoryException e) {
			userHandle = getAuthenticatedContributor();
		}
		if (userHandle == null)
			userHandle = getAuthenticatedContributor();
		return userHandle;
	}

	/**
	 * Builds "directory/prefix + name + .rdf" and parses it as RDF/XML. A missing file returns
	 * null, which is how every numbered read loop knows to stop. Other I/O errors are printed and
	 * also return null, which ends those loops in the same way.
	 */
	private Model readModel(String importDirectoryPath, String filename, int... counter){
		String fullFilename = FilenameUtils.normalizeNoEndSeparator(importDirectoryPath) + // Path to directory
				File.separator + createNamePrefix(counter) + filename + ".rdf";

		try {
			Logger.info("Trying to open file " + fullFilename);
			InputStream inputStream= new FileInputStream(fullFilename);
			Model model = VvcConstantsAndUtils.createDefaultModel();
			RDFReader reader = model.getReader("RDF/XML");

			// The base URI is used only to resolve relative references inside the file.
			reader.read(model, inputStream, "http://example.org/");
			inputStream.close();
			Logger.info("Finished reading rdf model from file.");	
			return model;

		} catch (FileNotFoundException e) {
			return null;
		} catch (IOException exception) {
			exception.printStackTrace();
			return null;
		}
	}

	/**
	 * Writes one "key, value" line per map entry in HashMap iteration order, which is unspecified.
	 * PrintWriter on a File truncates any existing file of the same name.
	 */
	private void writeUriMap(String outputDirectoryPath, Map<String, String> map, String filename, int... counter) throws IOException{
		String fullFilename = FilenameUtils.normalizeNoEndSeparator(outputDirectoryPath) + // Path to directory
				File.separator + createNamePrefix(counter) + filename;
		Logger.info("Trying to open this file for writing: " + fullFilename);
		PrintWriter writer = new PrintWriter(new File(fullFilename), "UTF-8");
		for (Map.Entry<String, String> entry: map.entrySet()) {
			writer.print(entry.getKey() + ", " + entry.getValue() + System.getProperty("line.separator"));
		}
		writer.flush();
		writer.close();
	}

	/**
	 * Appends each counter followed by an underscore. For (3, 5) this gives "3_5_", and with no
	 * counters it gives an empty prefix.
	 */
	private String createNamePrefix(int... counter) {
		StringBuffer filenamePrefixBuffer = new StringBuffer();
		for(int c : counter) {
			filenamePrefixBuffer.append(c+ "_");
		}
		return filenamePrefixBuffer.toString();
	}

	/**
	 * Stored as the string "true" in the shared repository service properties, so the setting is
	 * visible outside this service until it is switched off.
	 */
	private void setMigrationMode(){
		RepositoryServiceProperties.INSTANCE.setProperty("com.ibm.team.repository.service.internal.migratingRepository", Boolean.TRUE.toString());
	}

	private void disableMigrationMode(){
		RepositoryServiceProperties.INSTANCE.setProperty("com.ibm.team.repository.service.internal.migratingRepository", Boolean.FALSE.toString());
	}

	/**
	 * Asks the service for details of a single id and returns its entry for that id.
	 */
	private IConfigurationDetails getConfiguration(ILocalConfigurationManagementService localConfigurationMgmtService, String configurationId) throws TeamRepositoryException {
		List<String> configurationIds = new ArrayList<String>();
		configurationIds.add(configurationId);
		Map<String, IConfigurationDetails> configurationDetails = 
				localConfigurationMgmtService.getConfigurationDetails(configurationIds);
		return configurationDetails.get(configurationId);
	}
}
