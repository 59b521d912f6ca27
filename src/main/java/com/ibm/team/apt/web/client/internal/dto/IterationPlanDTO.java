package com.ibm.team.apt.web.client.internal.dto;

@SuppressWarnings("nls")
public class IterationPlanDTO extends UIItemDTO {

    // project area
    public String projectArea;

    // type (has to be immutable after plan creation)
    public String planType;

    // area and iteration (have to be immutable after plan creation)
    public String teamArea;

    public String[] includedTeamMemberAreas;

    public String iteration;

    //member iterations
    public String[] includedIterations;

    public String[] attachedPages;

    public String defaultPlanMode;

    public boolean showChartPage;

    public String rankingMode;
    
    /**
     * teamLoad has the same type that fetchTeamLoad delivers in loadInfos.
     */
    public IterationPlanProgressDTO teamLoad;
    
    /**
     * Matches the alwaysLoadAllExecutionItems flag sent in PlanningClient.ModifyPlanParams.
     */
    public boolean alwaysLoadAllExecutionItems;
    
    public String planDashboardUrl;
    
    public String restrictedScope;
    
    public boolean fetchChildrenOnDemand;
    
    public boolean migrated;
}
