package com.ibm.team.enterprise.internal.build.preprocess.service;

import com.ibm.team.enterprise.build.common.IDeletedOutputFile;
import com.ibm.team.enterprise.build.preprocess.common.IEntepriseBuildPreprocessRequest;
import com.ibm.team.enterprise.build.preprocess.common.IEnterpriseBuildChangesReport;
import com.ibm.team.enterprise.build.preprocess.common.IEnterpriseBuildImpactsReport;
import com.ibm.team.enterprise.buildablesubset.common.dto.IBuildableFileDesc2;
import com.ibm.team.enterprise.internal.build.preprocess.service.nls.Messages;
import com.ibm.team.enterprise.internal.build.preprocess.service.utils.EntepriseBuildQueries;
import com.ibm.team.enterprise.internal.build.preprocess.service.utils.EnterpriseBuildUtils;
import com.ibm.team.enterprise.systemdefinition.common.ILanguageDefinition;
import com.ibm.team.enterprise.systemdefinition.service.IServerSideSystemDefinitionService;
import com.ibm.team.jfs.app.http.util.DateFormatterUtil;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.common.query.IDataQuery;
import com.ibm.team.scm.common.IVersionable;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.osgi.util.NLS;

/**
 * Changes report extended with impact analysis state: impacted files grouped by ImpactType,
 * candidates for impact computation, files needing a dependency set comparison, and deleted
 * outputs.
 */
public class EnterpriseBuildImpactsReport extends EnterpriseBuildChangesReport implements IEnterpriseBuildImpactsReport {
	
	/**
	 * the files UUIDS impacted by the changes determined from the snapshot, or directly by change flags
	 */
	protected Map<ImpactType,Set<UUID>> fImpactedFiles;
	
	/**
	 * the set of files found in the snapshot which have been modified and for which dependencies should be computed
	 * but not the set of found UUIDs from the delta of the changes which are also part of this class parent
	 */
	protected Set<UUID> fFileUUIDsToComputeImpacts ;
	
	/**
	 * the set of files found in the snapshot which have same state id in the repo BUT have a different version (=dependency set ID) 
	 * ie, which have been flattened or deDeployed 
	 */
	protected Set<UUID> fFilesToCompareDependencySets;
	
	/**
	 * the deleted outputs found during impacts analysis
	 */
	protected Set<IDeletedOutputFile> fDeletedOutputs;
	
	public EnterpriseBuildImpactsReport(EnterpriseBuildChangesReport other, IServerSideSystemDefinitionService systemDefinitionHandler) throws TeamRepositoryException, SecurityException, IllegalArgumentException, NoSuchFieldException, IllegalAccessException {
		super(other);
		// Every ImpactType gets an empty set up front, so init and getImpactedFilesUUID can call
		// get(type) without a null check.
		fImpactedFiles = new HashMap<ImpactType, Set<UUID>>();
		for(ImpactType type : ImpactType.values()) {
			fImpactedFiles.put(type, new HashSet<UUID>());
		}
		fDeletedOutputs = new HashSet<IDeletedOutputFile>();
		fFilesToCompareDependencySets = new HashSet<UUID>();
		fFileUUIDsToComputeImpacts = new HashSet<UUID>();
		// Without a handler no changed file is classified, so both the direct impacts and the
		// impact candidates stay empty.
		if(systemDefinitionHandler != null) {
			init(systemDefinitionHandler);
		}
	}
	
	/**
	 * create an instance by copying the fields of the given report with reflection
	 */
	protected EnterpriseBuildImpactsReport(IEnterpriseBuildImpactsReport other) throws SecurityException, IllegalArgumentException, NoSuchFieldException, IllegalAccessException {
		super(other);
		// Walks from the runtime class up through every superclass, so fields declared at any
		// level are copied. Values are assigned, not cloned, so collections end up shared with
		// other.
		for(Class<?> clazz = other.getClass();clazz != null; clazz = clazz.getSuperclass()) {
			Field[] fields = clazz.getDeclaredFields();
			for(Field field : fields) {
				field.setAccessible(true);
				int mod = field.getModifiers();
				// Static fields are skipped so that class-wide state is not reassigned.
				if(Modifier.isNative(mod) || Modifier.isStatic(mod)) {
					continue;
				}
				Object value = field.get(other);
				field.set(this, value);
			}
		}
	}
	
	/**
	 * Initialize the object
	 * 
	 * @param systemDefinitionHandler the system definition handler to get language definitions
	 * @throws TeamRepositoryException
	 */
	private void init(IServerSideSystemDefinitionService systemDefinitionHandler) throws TeamRepositoryException {
	
		// Each changed file that has a versionable ends up in exactly one place: the impact
		// candidates or the DIRECT impacts. Files without a versionable go to neither.
		for(UUID fileUUID : getAllChangedFilesUUID()) {
			//make sure file is in preprocess set
			IVersionable v = getVersionableChange(fileUUID);
			if(v!= null) {
			
				try {
					boolean computeImpacts = true;
					// With SKIP_IMPACTS_ALWAYS_BUILD, files changed for the ALWAYS_BUILD reason
					// become direct impacts without any language definition lookup.
					if(isFlagSet(IEntepriseBuildPreprocessRequest.RequestFlag.SKIP_IMPACTS_ALWAYS_BUILD)
					  && getAllFilesUUIDByChange(IEnterpriseBuildChangesReport.FileChangeReason.ALWAYS_BUILD).contains(fileUUID)) {
						computeImpacts = false;
					} else {
						// get file's language definition
						ILanguageDefinition ld = null;
						String ldUUID = (String) v.getUserProperties().get("team.enterprise.language.definition"); //$NON-NLS-1$
						// An explicit language definition property takes precedence. An empty
						// value is treated as absent and falls back to the default definition for
						// the file name.
						if(ldUUID != null && !ldUUID.equals("")) { //$NON-NLS-1$
						    ld = systemDefinitionHandler.getLanguageDefinition(UUID.valueOf(ldUUID));
						} else {
						    // try to get the default language definition based on the file name
							ld = systemDefinitionHandler.getDefaultLanguageDefinition(v.getName());
						}
						// A definition for another platform is treated the same as having no
						// definition.
						if(ld != null && EnterpriseBuildUtils.verifySystemDefinitionPlatform(ld, getPlatform())) {
			                if(!ld.isCalculateImpacts()) {
								computeImpacts = false;
			                	logger.log(NLS.bind(Messages.BuildableFilesGenerator_SKIPPED_FILE_IMPACTS,v.getName(),ld.getName()));
			                }
						} else { // no definition (maybe it is a bind, or not part of system definition) or platform mismatch
							computeImpacts = false;
						}
					}
					
					if(computeImpacts) {
						fFileUUIDsToComputeImpacts.add(v.getItemId());
					} else {
						fImpactedFiles.get(ImpactType.DIRECT).add(fileUUID);
					}
				} catch(TeamRepositoryException e) {
					// Repository exceptions pass through unchanged, and any other exception is
					// wrapped.
					throw e;
				} catch(Exception e) {
					throw new TeamRepositoryException(e);
				}
			}
		}
	}
	
	/*
	 * (non-Javadoc)
	 * @see com.ibm.team.enterprise.build.preprocess.common.IEnterpriseBuildImpactsReport#getImpactedFilesUUID()
	 */
	@Override
	public List<UUID> getImpactedFilesUUID() {
		// The per-type sets may overlap, so a file registered under two types appears twice in the
		// result.
		List<UUID> allImpacts = new ArrayList<UUID>();
		for(ImpactType type : ImpactType.values()) {
			allImpacts.addAll(fImpactedFiles.get(type));
		}
		return allImpacts;
	}
	
	
	
	/**
	 * @param changesReport the changes report with impacts already computed
	 * @return the data query to find additional impacted files, or null if there are no impact candidates
	 */
	public static IDataQuery getImpactedFilesQuery(IEnterpriseBuildImpactsReport changesReport) {
		IDataQuery query = null;
		if(changesReport.getImpactCandidateFiles() != null && !changesReport.getImpactCandidateFiles().isEmpty()) {
			
			ArrayList<UUID> states = new ArrayList<UUID>(changesReport.getImpactCandidateFiles().size());
			// State IDs are collected from every changed file, not only from the candidates. Files
			// with no versionable or no state ID are left out.
			for(UUID changedFileUUID : changesReport.getAllChangedFilesUUID()) {
				IVersionable versionable = changesReport.getVersionableChange(changedFileUUID);
				UUID stateUUID = versionable != null ? versionable.getStateId() : null;
				if(stateUUID != null) {
					states.add(stateUUID);
				}
			}
			if(changesReport.isSubsetBuild()) {
				// restrict resources to the subset
				ArrayList<UUID> subsetFiles = new ArrayList<UUID>();
				Iterator iterator = changesReport.getSubset().getBuildableFileDescs().iterator();
				while(iterator.hasNext()) {
					IBuildableFileDesc2 bfd = (IBuildableFileDesc2) iterator.next();
					subsetFiles.add(bfd.getFileItem().getItemId());
				}
				// A subset build whose subset yields no buildable files falls back to the
				// unrestricted query.
				if(!subsetFiles.isEmpty()) {
					return EntepriseBuildQueries.getImpactedFilesQuery(changesReport.getImpactCandidateFiles(), states, subsetFiles);
				}
			}
			return EntepriseBuildQueries.getImpactedFilesQuery(changesReport.getImpactCandidateFiles(), states);
		}
		return query;
	}
	
	/**
	 * add a new impacted file with the given impact type
	 * @param impactFileUuid the UUID of the impacted file to add
	 * @param impactType the ImpactType
	 */
	public void addImpactedFile(UUID impactFileUuid, ImpactType impactType) {
		// Creates the set if the map has no entry for this type.
		Set<UUID> impacts = fImpactedFiles.get(impactType);
		if(impacts == null) {
			impacts = new HashSet<UUID>();
			fImpactedFiles.put(impactType, impacts);
		}
		impacts.add(impactFileUuid);
	}
	
	/**
	 * @param impactType the ImpactType of the Impacted files
	 * @return the files that are impacted with the given Impact Type, or null if there are none registered for it
	 */
	public List<UUID> getImpactedFilesUUIDByType(ImpactType impactType) {
		
		// Returns a copy. The result is null only when the map lacks the type, which does not
		// happen right after the public constructor.
		if(fImpactedFiles.get(impactType) != null) {
			return new ArrayList<UUID>(fImpactedFiles.get(impactType));
		}
		else {
			return null;
		}
	}
	
	/**
	 * adds the list of UUIDS with the specified impact type. if there the set associated with that impact type is not present, it is added
	 * to the fImpacted files map
	 * 
	 * @param impactFileUUIDs
	 * @param impactType
	 */
	public void addImpactedFiles(List<UUID> impactFileUUIDs, ImpactType impactType) {
		Set<UUID> impacts = fImpactedFiles.get(impactType);
		if(impacts == null) {
			impacts = new HashSet<UUID>();
			fImpactedFiles.put(impactType, impacts);
		}
		impacts.addAll(impactFileUUIDs);
	}
	
	/**
	 * Returns the live set, so changes made by callers affect the report.
	 */
	public Set<IDeletedOutputFile> getDeletedOuputs() {
		return fDeletedOutputs;
	}
	
	public void addDeletedOutput(IDeletedOutputFile deletedOutput) {
		fDeletedOutputs.add(deletedOutput);
	}
	
	public void addDeletedOutputs(List<IDeletedOutputFile> deletedOutputs) {
		fDeletedOutputs.addAll(deletedOutputs);
	}
	
	@Override
	public boolean canDoChangeSetAnalysis() throws TeamRepositoryException {
		// If the force flag is present
		if(isFlagSet(IEntepriseBuildPreprocessRequest.RequestFlag.FORCE_CS_ANALYSIS)) {
			if(isFlagSet(IEntepriseBuildPreprocessRequest.RequestFlag.FORCE_FULL_ANALYSIS)) {
				throw new TeamRepositoryException(Messages.BuildableFilesGenerator_CANNOT_PERFORM_CHANGE_SET_DEPENDENCY_ANALYSIS_SINCE_FULL_ANALYSIS);
			}
			else {
				return canForceCSAnalysis();
			}
		}
		
		// set a series of request flags that, if present, allow change set analysis
		EnumSet<IEntepriseBuildPreprocessRequest.RequestFlag> csIfPresent = EnumSet.of(IEntepriseBuildPreprocessRequest.RequestFlag.TRUST_OUTPUTS,
				IEntepriseBuildPreprocessRequest.RequestFlag.DEPENDENCY_BUILD, 
				IEntepriseBuildPreprocessRequest.RequestFlag.BUILD_CHANGES_ONLY);
		
		// set a series of request flags that, if present, prevent change set analysis
		EnumSet<IEntepriseBuildPreprocessRequest.RequestFlag> csIfMissing = EnumSet.of(IEntepriseBuildPreprocessRequest.RequestFlag.FORCE_FULL_ANALYSIS,
				IEntepriseBuildPreprocessRequest.RequestFlag.REBUILD_BINARY,
				IEntepriseBuildPreprocessRequest.RequestFlag.REBUILD_FULL,
				IEntepriseBuildPreprocessRequest.RequestFlag.CREATE_ALLDEPSETS, 
				IEntepriseBuildPreprocessRequest.RequestFlag.PROMOTION, 
				IEntepriseBuildPreprocessRequest.RequestFlag.REBUILD);
		
		// If any of the request flags in csIfMissing is in the preprocess request then don't do change set analysis
		csIfMissing.retainAll(getFlags());
		if (!csIfMissing.isEmpty()) {
			return false;
		}
		
		// check if subset build contains previous snapshot components and the target build does not contain these components, do a full analysis
		if(isFlagSet(IEntepriseBuildPreprocessRequest.RequestFlag.SUBSET_PREVIOUS_NOT_INCURRENT)) {
		    return false;
		}
		
		// If the combination of request flags in csIfPresent are in the preprocess request then do change set analysis
		// and do change set analysis if no snapshot comparison has been set and its a personal build and its not only using outgoing changes to compute build map
		if (getFlags().containsAll(csIfPresent) 
				&& (!isFlagSet(IEntepriseBuildPreprocessRequest.RequestFlag.NO_SNAPSHOT_COMPARISON) || (isPersonalBuild() && isFlagSet(IEntepriseBuildPreprocessRequest.RequestFlag.ONLY_OUTGOING_CHANGES)))) {
			// the build components must be the same as in the snapshot
			if(haveBuildComponentsChanged()) {
				// if the snapshot has been changed (added or removed one of the component) we must do a full analysis
				return false;
			} else {
				return true;
			}
		} else {
			return false;
		}
	}
	
	@Override
	public List<UUID> getImpactCandidateFiles() {
		return new ArrayList<UUID>(fFileUUIDsToComputeImpacts);
	}

	/**
	 * Checks run in order, and only the first blocking reason is logged. Unlike the unforced path,
	 * DEPENDENCY_BUILD is not required, and NO_SNAPSHOT_COMPARISON blocks only a personal build
	 * that does not use only outgoing changes.
	 */
	private boolean canForceCSAnalysis() {
		if(isFlagSet(IEntepriseBuildPreprocessRequest.RequestFlag.REBUILD_BINARY) ||
				isFlagSet(IEntepriseBuildPreprocessRequest.RequestFlag.REBUILD_FULL) || 
				isFlagSet(IEntepriseBuildPreprocessRequest.RequestFlag.REBUILD) ){
			logger.error(Messages.BuildableFilesGenerator_CANNOT_PERFORM_CHANGE_SET_DEPENDENCY_ANALYSIS_SINCE_REBUILD);
			return false;
		} else if (!isFlagSet(IEntepriseBuildPreprocessRequest.RequestFlag.TRUST_OUTPUTS)) {
			logger.error(Messages.BuildableFilesGenerator_CANNOT_PERFORM_CHANGE_SET_DEPENDENCY_ANALYSIS_SINCE_NO_TRUST_OUTPUT);
			return false;
		} else if (!isFlagSet(IEntepriseBuildPreprocessRequest.RequestFlag.BUILD_CHANGES_ONLY)) {
			logger.error(Messages.BuildableFilesGenerator_CANNOT_PERFORM_CHANGE_SET_DEPENDENCY_ANALYSIS_SINCE_FULL_BUILD);
			return false;
		} else if (isFlagSet(IEntepriseBuildPreprocessRequest.RequestFlag.NO_SNAPSHOT_COMPARISON) && 
				isPersonalBuild() && !isFlagSet(IEntepriseBuildPreprocessRequest.RequestFlag.ONLY_OUTGOING_CHANGES)) {	
			logger.error(Messages.BuildableFilesGenerator_CANNOT_PERFORM_CHANGE_SET_DEPENDENCY_ANALYSIS_SINCE_NO_SNAPSHOT);
			return false;
		} else {
			return true;
		}
	}

	/**
	 * Builds a SPARQL query for resources in the team_enterprise_user_metadata storage modified
	 * strictly after buildStartTime. The URL is joined directly to "storage", so it must end with
	 * a slash.
	 */
	public static String getChangedUserDataQuery(String repositoryURL,
			long buildStartTime) {
		
		Timestamp t = new Timestamp(buildStartTime);
		// The start time is rendered as an XSD dateTime literal so it can be compared with
		// dc:modified.
		String buildStartTimeString = DateFormatterUtil.formatTimeXSD(t);
		
		String isPartOf = new StringBuilder(String.valueOf(repositoryURL)).append("storage").append("/").append("team_enterprise_user_metadata").toString(); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$

		StringBuffer buffer = new StringBuffer();
		buffer.append("PREFIX dc: <http://purl.org/dc/terms/> \n");//$NON-NLS-1$
		buffer.append("PREFIX fn: <http://www.w3.org/2005/xpath-functions> \n");//$NON-NLS-1$
		buffer.append("PREFIX xsd: <http://www.w3.org/2001/XMLSchema#> \n");//$NON-NLS-1$
		
		buffer.append("SELECT ?resource \n");//$NON-NLS-1$ 
		buffer.append("WHERE { \n  ");//$NON-NLS-1$
		buffer.append(new StringBuilder("?resource dc:isPartOf <").append(isPartOf).append("> .\n").toString());
		buffer.append("?resource dc:modified ?modified .\n");//$NON-NLS-1$
		buffer.append(new StringBuilder("FILTER ( ?modified > \"").append(buildStartTimeString).append("\"^^xsd:dateTime ). \n").toString());//$NON-NLS-1$ $NON-NLS-2$ $NON-NLS-3$
		buffer.append("}\n");//$NON-NLS-1$
		return buffer.toString();
	}
	
	/* (non-Javadoc)
	 * @see com.ibm.team.enterprise.build.common.IEnterpriseBuildchangesReport#getDependencySetComparisonFilesUUID()
	 */
	@Override
	public List<UUID> getDependencySetComparisonFilesUUID() {
		return new ArrayList<UUID>(fFilesToCompareDependencySets);
	}

	/**
	 * add a file in the set of files to compare for their dependency set (for flattened and de deployed files that have same statId but different dependency set)
	 * @param fileUUID
	 */
	public void addFileForDependencySetComp(UUID fileUUID) {
		// Creates the set if it is absent before the file is added.
		if(fFilesToCompareDependencySets == null) {
			fFilesToCompareDependencySets = new HashSet<UUID>();
		}
		fFilesToCompareDependencySets.add(fileUUID);
		
	}


}
