/*
 * Model interface for the data set helper. The snapshot is required and the table is not, and each
 * attribute has unset and isSet calls beside its accessors.
 */
package com.ibm.team.reports.common.internal;

import com.ibm.team.reports.common.IDataSet;
import com.ibm.team.repository.common.model.Helper;

/**
 * @model className="DataSet" helperType="com.ibm.team.reports.IDataSet"
 * @model interface="true" abstract="true"
 */
public interface DataSet extends Helper, IDataSet {

    /** @model required="true"*/
    public String getSnapshot();

    public void setSnapshot(String snapshot);

    public void unsetSnapshot();

    public boolean isSetSnapshot();
    
    public String getTable();
    
    public void setTable(String table);

    public void unsetTable();

    public boolean isSetTable();
}
