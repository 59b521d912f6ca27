package com.ibm.team.fulltext.common.internal.index;

/**
 * interface to define a language to be associated with an item to be indexed
 */
public interface IIndexingLanguage {

    /**
     * language associated with current indexing item
     * @return language id
     */
    String getLanguage();
}
