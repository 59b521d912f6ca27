/*
 * Declares the server-side REST operations for SCM OSLC data, each taking one parameter wrapper
 * and returning DTO arrays, a single DTO, a string or a boolean. Each wrapper is a nested class
 * implementing IParameterWrapper whose public fields are the request inputs, and the three
 * related-artifacts calls share one wrapper type. Every operation can fail with
 * TeamRepositoryException.
 */
package com.ibm.team.scm.oslc.common.internal;

import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.transport.IParameterWrapper;
import com.ibm.team.repository.common.transport.ITeamModelledRestService;
import com.ibm.team.scm.oslc.common.internal.dto.OslcFileAncestorDTO;
import com.ibm.team.scm.oslc.common.internal.dto.OslcFileSelectionNodeDTO;
import com.ibm.team.scm.oslc.common.internal.dto.OslcProcessAreaDTO;
import com.ibm.team.scm.oslc.common.internal.dto.OslcScmComponentDTO;
import com.ibm.team.scm.oslc.common.internal.dto.OslcScmConfigurationDTO;
import com.ibm.team.scm.oslc.common.internal.dto.RelatedArtifactsReportDTO;

/**
 * An interface for SCM_OSLC REST services provided at the server.
 */
public interface IScmOslcRestService extends ITeamModelledRestService {
	
	/**
	 * The only operation without a parameter wrapper; it returns process area DTOs directly.
	 */
	public OslcProcessAreaDTO[] getProjectAreas() throws TeamRepositoryException;
	/**
	 * A project area together with any number of tags selects configurations; the other search
	 * calls take their filters from their own wrappers below.
	 */
	public OslcScmConfigurationDTO[] getConfigurationsForTags( ParmsGetConfigurationsForTags parms ) throws TeamRepositoryException;
	public OslcScmConfigurationDTO[] getConfigurationsInGC( ParmsGetConfigurationsInGC parms ) throws TeamRepositoryException;
	public OslcScmConfigurationDTO[] getStreams( ParmsGetStreams parms ) throws TeamRepositoryException;
	public OslcScmConfigurationDTO[] getSnapshots( ParmsSnapshotSearch parms ) throws TeamRepositoryException;
	public OslcScmConfigurationDTO[] getBaselines( ParmsBaselineComponentSearch parms ) throws TeamRepositoryException;
	public OslcScmComponentDTO[] getScmComponents( ParmsComponentSearch parms ) throws TeamRepositoryException;
	/**
	 * Children are requested by a path within a local configuration and come back as selection
	 * nodes.
	 */
	public OslcFileSelectionNodeDTO[] getChildrenInConfiguration( ParamsGetChildrenInConfiguration parms ) throws TeamRepositoryException;
	/**
	 * Returns ancestor DTOs, each pairing an id with an ordered-list field of selection nodes.
	 */
	public OslcFileAncestorDTO[] getAncestorsInConfiguration( ParamsGetAncestorsInConfiguration parms ) throws TeamRepositoryException;
	public String getConfigurationUri( ParamsGetConfigurationUri parms ) throws TeamRepositoryException;
	/**
	 * Returns a primitive boolean, so the result carries no unset state, unlike the DTOs.
	 */
	public boolean getIsInConfiguration( ParamsGetIsInConfiguration parms ) throws TeamRepositoryException;
	public RelatedArtifactsReportDTO getRelatedArtifactsInWorkspace( ParamsGetRelatedArtifactsReport parms ) throws TeamRepositoryException;
	/**
	 * Workspace, snapshot and baseline variants take the same wrapper type and each returns one
	 * report DTO.
	 */
	public RelatedArtifactsReportDTO getRelatedArtifactsInSnapshot( ParamsGetRelatedArtifactsReport parms ) throws TeamRepositoryException;
	public RelatedArtifactsReportDTO getRelatedArtifactsInBaseline( ParamsGetRelatedArtifactsReport parms ) throws TeamRepositoryException;
	
	//
	// Parameter wrapper classes
	//

	public final static class ParmsGetConfigurationsForTags implements IParameterWrapper {
		/**
		 * Wrapper fields are plain public strings or string arrays with no defaults, so unassigned
		 * ones are null.
		 */
		public String projectArea;
		public String[] tags;
	}
	
	public final static class ParmsGetConfigurationsInGC implements IParameterWrapper {
		public String globalConfiguration;
		public String projectArea;
		public String nameFilter;
	}
	
	public final static class ParmsGetStreams implements IParameterWrapper {
		public String projectArea;
		public String nameFilter;
	}
	
	public final static class ParmsSnapshotSearch implements IParameterWrapper {
		public String stream;
	}
	
	public final static class ParmsBaselineComponentSearch implements IParameterWrapper {
		public String component;
	}
	
	public final static class ParmsComponentSearch implements IParameterWrapper {
		public String processArea;
		public String searchValue;
	}

	final static public class ParamsGetChildrenInConfiguration implements IParameterWrapper {
		public String path;
		public String localConfiguration;
	}
	
	public final static class ParamsGetAncestorsInConfiguration implements IParameterWrapper {
		/**
		 * Items are described by three separate string arrays for ids, type names and type
		 * namespaces, scoped by one component id and one workspace id.
		 */
		public String[] versionableItemIds;
		public String[] versionableItemTypeNames;
		public String[] versionableItemTypeNamespaces;
		public String componentItemId;
		public String workspaceItemId;
	}

	public final static class ParamsGetConfigurationUri implements IParameterWrapper {
		/**
		 * An item is named by its id plus its type string; ParamsGetIsInConfiguration adds the
		 * configuration URI to test against.
		 */
		public String itemId;
		public String itemType;
	}
	
	public final static class ParamsGetIsInConfiguration implements IParameterWrapper {
		public String itemType;
		public String itemId;
		public String configurationUri;
	}

	/**
	 * Unlike the other wrappers this class is not final; as a member of an interface it is still
	 * implicitly public and static.
	 */
	public class ParamsGetRelatedArtifactsReport implements IParameterWrapper {
		public String itemId;
		public String gcUri;
		/**
		 * A string field for resuming the report request, alongside the item id and global
		 * configuration URI.
		 */
		public String resumeToken;
	}
	
}
