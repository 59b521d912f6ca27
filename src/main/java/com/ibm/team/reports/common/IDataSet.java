/*
 * Declares a repository helper that holds two strings, a snapshot and a table, each with a getter
 * and setter.
 */
package com.ibm.team.reports.common;

import com.ibm.team.reports.common.internal.ReportsPackage;
import com.ibm.team.repository.common.IHelper;
import com.ibm.team.repository.common.IHelperType;

public interface IDataSet extends IHelper {

    /**
     * The helper type is looked up by the model's DataSet class name under the reports component
     * id.
     */
    public static final IHelperType HELPER_TYPE = IHelperType.IRegistry.INSTANCE.getHelperType(
            ReportsPackage.eINSTANCE.getDataSet().getName(), ReportConstants.REPORTS_COMPOENENT_ID);

    public String getSnapshot();

    public void setSnapshot(String snapshot);

    public String getTable();

    public void setTable(String table);
}
