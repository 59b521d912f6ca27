/*
 * Declares two platform-specific analysis steps that each work on a shared analysis report and
 * look things up through a server-side system definition service.
 */
package com.ibm.team.enterprise.build.preprocess.common;

import com.ibm.team.enterprise.systemdefinition.common.ITranslator;
import com.ibm.team.enterprise.systemdefinition.service.IServerSideSystemDefinitionService;
import com.ibm.team.repository.common.TeamRepositoryException;

public interface IEntepriseBuildPlatformAnalyzer
{
    /**
     * Works on one translator at a time, so a caller with several translators must call it once
     * for each.
     */
    void addSearchPathComponents(IEnterpriseBuildAnalysisReport analysisReport, ITranslator translator,
            IServerSideSystemDefinitionService sysDefSrv) throws TeamRepositoryException;

    /**
     * Takes no translator, so it works across the whole report.
     */
    void computeOutputsForLangDefs(IEnterpriseBuildAnalysisReport analysisReport,
            IServerSideSystemDefinitionService sysDefSrv) throws TeamRepositoryException;
}
