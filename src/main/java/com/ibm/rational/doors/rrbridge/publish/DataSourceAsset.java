package com.ibm.rational.doors.rrbridge.publish;

import com.ibm.rational.doors.rrbridge.xml.DataSource;

import javax.ws.rs.Produces;

import org.apache.wink.common.annotations.Asset;

/**
 * WINK asset wrapping a data source POJO for XML marshalling.
 */
@Asset
public class DataSourceAsset {
	
	private DataSource	datasourcePojo;
	
	/**
	 * Creates an instance of the asset with no POJO.
	 */
	public DataSourceAsset() {
		// The wrapped POJO stays null here, and getDataSource returns null until the other
		// constructor is used.
		this(null);
	}
	
	/**
	 * Creates an instance of the asset for the specified POJO.
	 * @param datasourcePojo A POJO to wrap.
	 */
	public DataSourceAsset(DataSource datasourcePojo) {
		this.datasourcePojo = datasourcePojo;
	}
	
	/**
	 * @return The POJO this asset is for.
	 */
	@Produces("application/xml")
	public DataSource getDataSource() {
		return datasourcePojo;
	}
}
