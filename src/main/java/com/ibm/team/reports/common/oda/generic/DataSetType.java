/*
 * Names the three data set kinds that GenericConnection maps type strings onto.
 */
package com.ibm.team.reports.common.oda.generic;

public enum DataSetType
{
    NORMAL, PARAMETER, ADVANCED
}
