package com.ibm.team.enterprise.internal.build.preprocess.service.utils;

import com.ibm.team.enterprise.buildmap.common.IOutput;
import com.ibm.team.enterprise.internal.build.preprocess.service.ServerSideSystemDefinitionCache;
import com.ibm.team.enterprise.systemdefinition.common.ILanguageDefinition;
import com.ibm.team.enterprise.systemdefinition.service.IServerSideSystemDefinitionService;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.service.internal.verticalRegistry.MappingException;

import java.util.Map;
import java.util.Set;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Generates an Ant macro definition for a given language type.
 * 
 */
public interface IMacrodefGenerator {

    /**
     * Setters that configure the generator ahead of macro definition creation.
     */
    public abstract void setIsPreviewBuild(boolean isPreviewBuild);

    public abstract void setLangDefOutputs(Map<String, Set<IOutput>> langDefOutputs);

    public abstract void setLangDefOutputsWithDDName(Map<String, Map<IOutput, String>> langDefOutputs);

    public abstract void setBuildProperties(Map<String, String> buildProperties);

    /**
     * Build definition Id.
     * @param buildDefinitionId
     */
    public abstract void setBuildDefinitionId(String buildDefinitionId);

    public abstract void setSystemDefinitionService(IServerSideSystemDefinitionService systemDefinitionService);

    /**
     * Components from the original build, as opposed to those produced by this one.
     */
    public abstract void setOriginalBuildComponents(BuildComponents originalBuildComponents);

    /**
     * @param isFullRebuild the isFullRebuild to set
     */
    public abstract void setIsFullRebuild(boolean isFullRebuild);

    public abstract void setIsBinaryRebuild(boolean isBinaryRebuild);

    /**
     * attrAntNamespace and antNamespace are separate values.
     */
    public abstract String attrAntNamespace();

    /**
     * Get the Ant namespace
     * @return
     */
    public abstract String antNamespace();

    /**
     * @param isSkipMvsExec the isSkipMvsExec to set
     */
    public abstract void setIsSkipMvsExec(boolean isSkipMvsExec);
    
    /**
     * Without modifiers these are still public and abstract, like every other interface method.
     */
    void setIsDependencyBasedBuild(boolean isDependencyBasedBuild);
    
    void setIsPersonalDependencyBuild(boolean isPersonalDependencyBuild);

    /**
     * Creates a macro definition for the given language definitions.
     * @param languageDefAndExtDefs 
     * @return
     * @throws Exception
     */
    public abstract String createMacroDef(ILanguageDefinition[] languageDefAndExtDefs) throws Exception;

    /**
     * Besides repository errors, lookups in the vertical registry can raise MappingException.
     */
    void createMacroDefHeaderInformation(ILanguageDefinition[] languageDefAndExtDefs, Element sequence, Document document) throws IllegalArgumentException, TeamRepositoryException, MappingException;

    /**
     * Set the translator cache
     * @param translatorCache
     */
    public abstract void setTranslatorCache(ServerSideSystemDefinitionCache translatorCache);

}
