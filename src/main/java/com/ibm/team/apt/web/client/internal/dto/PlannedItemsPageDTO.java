/*
 * Plan page that carries what the planned items view is built from: iterations with their
 * hierarchy and root time kind, categories, work item attributes, ids and types, and plan element
 * attributes. It also carries plan modes and a default, plan checks, overall progress, referenced
 * items, the team area, referenced plans and requirement service descriptors.
 */
package com.ibm.team.apt.web.client.internal.dto;

@SuppressWarnings("nls")
public class PlannedItemsPageDTO extends PlanPageDTO {
    // effective iterations
    // - or 1 iteration with all sub iterations
    public String[] iterations;

    public String iterationHierarchy;

    public String rootIterationTimeKind;

    // effective categories
    public String[] categories;

    public String[] workItemAttributes;

    public String[] workItems;

    /**
     * Each is a ConfigurationDTO, so each also carries parameters and the deprecated string.
     */
    public ConfigurationDTO[] planElementAttributes;

    public PlanModeDTO[] planModes;

    public String defaultPlanMode;

    /**
     * PlanCheckDTO entries, each with the problem definitions it lists.
     */
    public PlanCheckDTO[] planChecks;

    // summaries
    public IterationPlanProgressDTO planProgress;

    // data elements
    public UIItemDTO[] referencedItems;

    public String[] workItemTypes;

    public String teamArea;

    public String[] topLevelWorkItemTypes;

    public String[] referencedPlans;

    // requirement providers for tree
    public CALMServiceDescriptorDTO[] requirementServiceDescriptors;

}
