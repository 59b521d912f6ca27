package com.ibm.team.datawarehouse.common;

/**
 * Interface representing the descriptor for an private table.
 * 
 * 
 */
public interface IDataDescriptor extends ITableDescriptor {

    /**
     * Returns the data provider.
     * 
     * @return data provider
     */
    public String getDataProvider();

    /**
     * Sets the data provider.
     * 
     * @param value data provider
     */
    public void setDataProvider(String value);

}
