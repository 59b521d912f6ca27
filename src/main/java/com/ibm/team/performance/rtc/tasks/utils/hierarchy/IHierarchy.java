package com.ibm.team.performance.rtc.tasks.utils.hierarchy;

/**
 * Represents a generator of hierarchies.
 */
public interface IHierarchy {

    /**
     * Associate a node generator with this hierarchy generator.
     * 
     * @param generator The node generator to set in this generator.
     * @return This hierarchy generator.
     */
    IHierarchy nodeGenerator(INodeGenerator<?, ?> generator);

    /**
     * Generate the hierarchy that this generator represents.
     */
    void generate();

}
