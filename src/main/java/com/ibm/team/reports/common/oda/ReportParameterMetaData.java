/*
 * Describes an empty parameter list: getParameterCount returns 0. Every per-parameter getter
 * returns 0 or null for any index without checking it against that count, so no call throws for an
 * out-of-range index.
 */
package com.ibm.team.reports.common.oda;

import org.eclipse.datatools.connectivity.oda.IParameterMetaData;
import org.eclipse.datatools.connectivity.oda.OdaException;

public class ReportParameterMetaData implements IParameterMetaData
{
    public int getParameterCount() throws OdaException
    {
        return 0;
    }

    public int getParameterMode(int param) throws OdaException
    {
        return 0;
    }

    public String getParameterName(int param) throws OdaException
    {
        // Null rather than an empty string, so a caller must check before using the name.
        return null;
    }

    public int getParameterType(int param) throws OdaException
    {
        return 0;
    }

    public String getParameterTypeName(int param) throws OdaException
    {
        return null;
    }

    public int getPrecision(int param) throws OdaException
    {
        return 0;
    }

    public int getScale(int param) throws OdaException
    {
        return 0;
    }

    public int isNullable(int param) throws OdaException
    {
        return 0;
    }

}
