package com.ibm.team.qp.cql.workitem.services.internal.query;

/**
 * Helper class for dynamically creating a CQL query.
 *
 *
 */
public class CqlQueryBuilder {

    /*
     * The CQL query string.
     */
    private String fCqlQuery;

    /**
     * CqlQueryBuilder constructor.
     */
    public CqlQueryBuilder() {
        super();
        fCqlQuery = ""; //$NON-NLS-1$
    }

    /**
     * Adds a new fragment to the CQL query.
     * @param fragment the CQL fragment.
     * @return the instance of the builder to support method chaining.
     */
    public CqlQueryBuilder add(String fragment) {
        // Every fragment gets a trailing space, so add("a").add("b") holds "a b " until build
        // trims it.
        addWithOutSpace(fragment + " "); //$NON-NLS-1$
        return this;
    }

    /**
     * Adds a new fragment to the CQL query without adding an extra space.
     * @param fragment the CQL fragment.
     * @return the instance of the builder to support method chaining.
     */
    public CqlQueryBuilder addWithOutSpace(String fragment) {
        // A null fragment appends the text "null", following Java string concatenation.
        fCqlQuery += fragment;
        return this;
    }

    /**
     * Trims the query by removing any leading or trailing extra spaces.
     *
     * @return the instance of the builder to support method chaining.
     */
    public CqlQueryBuilder trim() {
        fCqlQuery = fCqlQuery.trim();
        return this;
    }

    /**
     * Returns the CQL query as String.
     * @return the CQL query.
     */
    public String build() {
        // Trimming changes the stored query, so a later add continues from the trimmed text:
        // add("a"), build(), then add("b") gives "ab ".
        trim();
        return fCqlQuery;
    }
}
