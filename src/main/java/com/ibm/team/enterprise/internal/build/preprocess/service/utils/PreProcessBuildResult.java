package com.ibm.team.enterprise.internal.build.preprocess.service.utils;

import com.ibm.rational.brinonix.buildagent.service.BuildAgentCmdBlock;
import com.ibm.team.enterprise.build.preprocess.common.IEntepriseBuildPreprocessRequest;

import java.util.List;

/**
 * Holder for the preprocess request and the build agent command blocks.
 */
public class PreProcessBuildResult
{
    private IEntepriseBuildPreprocessRequest fRequest;
    private List<BuildAgentCmdBlock>       fCommands;

    /**
     * Constructor.
     */
    public PreProcessBuildResult(IEntepriseBuildPreprocessRequest pRequest, List<BuildAgentCmdBlock> pCommands)
    {
        super();
        // Both values are stored as passed. The list is not copied, so changes the caller makes to
        // it show through getCommands.
        fRequest = pRequest;
        fCommands = pCommands;
    }

    /**
     * @return the request
     */
    public IEntepriseBuildPreprocessRequest getRequest()
    {
        return fRequest;
    }

    /**
     * @return the commands
     */
    public List<BuildAgentCmdBlock> getCommands()
    {
        return fCommands;
    }
}
