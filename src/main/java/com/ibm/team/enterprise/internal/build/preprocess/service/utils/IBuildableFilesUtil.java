package com.ibm.team.enterprise.internal.build.preprocess.service.utils;

import com.ibm.team.build.common.model.IBuildDefinition;
import com.ibm.team.build.common.model.IBuildRequest;
import com.ibm.team.build.internal.common.ITeamBuildService;
import com.ibm.team.enterprise.buildmap.common.IOutput;
import com.ibm.team.enterprise.build.common.dependencyset.IDependencySet;
import com.ibm.team.enterprise.internal.build.preprocess.service.BuildableFile;
import com.ibm.team.enterprise.internal.build.preprocess.service.ServerSideSystemDefinitionCache;
import com.ibm.team.enterprise.systemdefinition.common.ILanguageDefinition;
import com.ibm.team.enterprise.systemdefinition.common.IResourceDefinition;
import com.ibm.team.enterprise.systemdefinition.service.IServerSideSystemDefinitionService;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.service.IRepositoryItemService;

import java.util.List;
import java.util.Map;
import java.util.Set;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Contract for computing build order, resource names, build components and output elements during
 * build preprocessing.
 */
public interface IBuildableFilesUtil {

    /**
     * isFullRebuild selects between building everything and building only what the request
     * requires; the result is an ordered list of names.
     */
    public abstract List<String> getBuildOrderList(IBuildRequest buildRequest,
            IBuildDefinition buildDefinition, boolean isFullRebuild,
            ITeamBuildService teamBuildService, IRepositoryItemService repositoryItemService,
            IServerSideSystemDefinitionService systemDefinitionService) throws TeamRepositoryException;

    public abstract String getFullyQualifiedResourceName(IResourceDefinition resourceDef, String name) throws TeamRepositoryException;

    public abstract void populateTeamBuildComponents(BuildComponents teamBuildComponents,
            IBuildRequest buildRequest, Map<String, String> buildProperties, IServerSideSystemDefinitionService systemDefinitionService,
            ServerSideSystemDefinitionCache translatorCache) throws Exception;

    /**
     * The element is created for the given document and is filled from the output maps and the
     * translator cache supplied by the caller.
     */
    public abstract Element createOutputElement(Document document, BuildableFile buildableFile,
            Map<String, Set<IOutput>> langDefToOutputMap, Map<String, Map<IOutput, String>> langDefToOutputMapForImpactAnalysis, 
            Map<String, String> propertyToSysDefInfoMap, IBuildRequest buildRequest, 
            IServerSideSystemDefinitionService systemDefinitionService, ServerSideSystemDefinitionCache translatorCache,
            Map<String, String> compilerDdMap) throws TeamRepositoryException;

    /**
     * @param dependencySet
     * @param systemDefSubType System Definition sub type
     * @param systemDefinitionService
     * @throws TeamRepositoryException
     */
    public abstract void updateDependencySetForFullRebuild(IDependencySet dependencySet, String systemDefSubType,
            IServerSideSystemDefinitionService systemDefinitionService) throws IllegalArgumentException, TeamRepositoryException;


    /**
     * Resolves the build path of the given buildable file.
     * 
     * @param buildableFile
     */
    public abstract void resolveBuildPath(BuildableFile buildableFile);

    /**
     * Results may be cached across calls; clearObjectLibraryCache drops them, for example between
     * builds whose properties differ.
     */
    public abstract String resolveObjectLibrary(ILanguageDefinition langDef,
            Map<String, String> buildProperties, String objectLibraryName, IServerSideSystemDefinitionService systemDefinitionService, String systemDefinitonSubDir)
            throws TeamRepositoryException;

    /**
     * Clear all values cached as part of resolveObjectLibrary above.
     */
    public abstract void clearObjectLibraryCache();

}
