package com.ibm.team.analysis.common;

/**
 * Item factory for analysis items.
 * 
 * @see AnalysisItemFactory#createAnalysisContribution()
 */
public class AnalysisItemFactory {

    /**
     * Only static factory methods; this class is never instantiated.
     */
    private AnalysisItemFactory() {
    }

    /**
     * Create an IAnalysisContribution item instance, without persisting it.
     * 
     * @return a new IAnalysisContribution instance.
     */
    public static IAnalysisContribution createAnalysisContribution() {
        // Nothing is persisted here; the cast fails at run time if ITEM_TYPE creates another item
        // class.
        return (IAnalysisContribution)IAnalysisContribution.ITEM_TYPE.createItem();
    }
}
