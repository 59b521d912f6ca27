package com.ibm.team.enterprise.smpe.client.query;

import com.ibm.team.enterprise.smpe.internal.client.query.FmidItemItemQuery;
import com.ibm.team.enterprise.smpe.internal.client.query.ZosLanguageFolderQuery;
import com.ibm.team.enterprise.smpe.internal.client.query.ZosLanguageItemQuery;
import com.ibm.team.enterprise.smpe.internal.client.query.ZosLanguageJclincsQuery;
import com.ibm.team.repository.common.query.IItemQuery;

/**
 * Factory for creating standard SMP/E queries
 * 
 */
public class QueryFactory {

    /**
     * Not instantiable; use the static methods.
     */
    private QueryFactory() {
    }

    /**
     * Create a new FMID item query
     * 
     * @return the created query
     */
    public static IItemQuery createFmidItemItemQuery() {
        // Each call builds a new query helper and returns what its create() produces.
        return new FmidItemItemQuery().create();
    }

    /**
     * Create a new z/OS language folder query
     * 
     * @return the created query
     */
    public static IItemQuery createZosLanguageFolderQuery() {
        return new ZosLanguageFolderQuery().create();
    }

    /**
     * Create a new z/OS language query
     * 
     * @return the created query
     */
    public static IItemQuery createZosLanguageItemQuery() {
        return new ZosLanguageItemQuery().create();
    }

    /**
     * Create a new z/OS language JCLINCS query
     * 
     * @return the created query
     */
    public static IItemQuery createZosLanguageJclincsQuery() {
        return new ZosLanguageJclincsQuery().create();
    }
}
