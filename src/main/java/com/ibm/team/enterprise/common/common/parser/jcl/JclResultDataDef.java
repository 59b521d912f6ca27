package com.ibm.team.enterprise.common.common.parser.jcl;

import java.util.ArrayList;
import java.util.List;

/**
 * The Class JclResultDataDef.
 */
public class JclResultDataDef implements IJclResultDataDef {
    /** The statement. */
    private JclStatement statement;

    /** The name. */
    private String name;

    /** The operation. */
    private String operation;

    /** The comments. */
    private String comments;

    /** The dataset. */
    private IJclResultDataSet dataset;

    /** The datasets. */
    private final List<IJclResultDataSet> datasets = new ArrayList<>();

    /**
     * Instantiates a new jcl result data def.
     */
    public JclResultDataDef() {
    }

    /**
     * Instantiates a new jcl result data def.
     *
     * @param statement
     *            the statement
     */
    public JclResultDataDef(final JclStatement statement) {
        // Name, operation and comments are copied once here. A later setStatement does not refresh
        // them.
        this.statement = statement;
        this.name = statement.getName();
        this.operation = statement.getOperation();
        this.comments = statement.getComments();
    }

    /**
     * This method returns the field <b>statement</b>.<br>
     *
     * @return the field <b>statement</b>. 
     */
    @Override
    public final JclStatement getStatement() {
        // This is null for an instance built with the no-argument constructor until setStatement
        // is called. The same holds for name, operation, comments and dataset.
        return this.statement;
    }

    /**
     * Sets the field <b>statement.</b><br>
     *
     * @param statement
     *            the field statement.
     */
    @Override
    public final void setStatement(final JclStatement statement) {
        this.statement = statement;
    }

    /**
     * This method returns the field <b>name</b>.<br>
     *
     * @return the field <b>name</b>. 
     */
    @Override
    public final String getName() {
        return this.name;
    }

    /**
     * Sets the field <b>name.</b><br>
     *
     * @param name
     *            the field name.
     */
    @Override
    public final void setName(final String name) {
        this.name = name;
    }

    /**
     * This method returns the field <b>operation</b>.<br>
     *
     * @return the field <b>operation</b>. 
     */
    @Override
    public final String getOperation() {
        return this.operation;
    }

    /**
     * Sets the field <b>operation.</b><br>
     *
     * @param operation
     *            the field operation.
     */
    @Override
    public final void setOperation(final String operation) {
        this.operation = operation;
    }

    /**
     * This method returns the field <b>comments</b>.<br>
     *
     * @return the field <b>comments</b>. 
     */
    @Override
    public final String getComments() {
        return this.comments;
    }

    /**
     * Sets the field <b>comments.</b><br>
     *
     * @param comments
     *            the field comments.
     */
    @Override
    public final void setComments(final String comments) {
        this.comments = comments;
    }

    /**
     * This method returns the field <b>dataset</b>.<br>
     *
     * @return the field <b>dataset</b>. 
     */
    @Override
    public final IJclResultDataSet getDataset() {
        return this.dataset;
    }

    /**
     * Sets the field <b>dataset.</b><br>
     *
     * @param dataset
     *            the field dataset.
     */
    @Override
    public final void setDataset(final IJclResultDataSet dataset) {
        // The single dataset is only consulted by getLastDataset when the datasets list is empty.
        this.dataset = dataset;
    }

    /**
     * Checks for datasets.
     *
     * @return true, if successful
     */
    @Override
    public final boolean hasDatasets() {
        if (this.datasets != null && !this.datasets.isEmpty()) {
            return true;
        }
        return false;
    }

    /**
     * This method returns the field <b>datasets</b>.<br>
     *
     * @return the field <b>datasets</b>. 
     */
    @Override
    public final List<IJclResultDataSet> getDatasets() {
        // This returns the live list, so entries added through it are what hasDatasets and
        // getLastDataset see.
        return this.datasets;
    }

    /**
     * Gets the last dataset.
     *
     * @return the last dataset
     */
    @Override
    public final IJclResultDataSet getLastDataset() {
        // Prefers the last entry of datasets and falls back to the single dataset field. The
        // result is null when neither was ever set.
        IJclResultDataSet result;

        if (hasDatasets()) {
            result = this.datasets.get(this.datasets.size() - 1);
        } else {
            result = this.dataset;
        }

        return result;
    }
}
