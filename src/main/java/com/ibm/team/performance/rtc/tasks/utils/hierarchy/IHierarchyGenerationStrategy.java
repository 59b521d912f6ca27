package com.ibm.team.performance.rtc.tasks.utils.hierarchy;

/**
 * Represents an orchestrator of hierarchy generation. This is used to encapsulate the generation of a hierarchy and the generation of
 * the nodes in that hierarchy.
 */
public interface IHierarchyGenerationStrategy {

    /**
     * Set an explicit hierarchy generator.
     * 
     * @param hierarchy The class that will perform the hierarchy generation.
     * @return This generation strategy.
     */
    IHierarchyGenerationStrategy hierarchy(IHierarchy hierarchy);

    /**
     * Get the hierarchy node generator that this strategy encapsulates.
     * 
     * @return The node generator for this strategy.
     */
    INodeGenerator<?, ?> getNodeGenerator();

}
