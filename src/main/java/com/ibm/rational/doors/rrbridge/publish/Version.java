package com.ibm.rational.doors.rrbridge.publish;

import com.ibm.rational.doors.rrbridge.IConstants;
import com.ibm.rational.doors.rrbridge.logging.Logger;
import com.ibm.rational.doors.rrbridge.logging.LoggerFactory;
import com.ibm.rational.doors.rrbridge.xml.DataSource;
import com.ibm.rational.doors.rrbridge.xml.ObjectFactory;

import java.io.IOException;

import javax.ws.rs.GET;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;

/**
 * This class handles REST requests for retrieving version information. 
 */
@Path("version")
public class Version implements IConstants {
	
	private final Logger	logger;
	
	/**
	 * Creates an instance of the class.
	 */
	public Version() {
		this(LoggerFactory.getInstance().getLogger(Version.class));
	}
	
	/**
	 * Creates an instance of the class.
	 * @param logger The logger to use.
	 */
	Version(Logger logger) {
		this.logger = logger;
	}
	
	/**
	 * Returns version information for our OSLC over REST server.
	 * @return Asset for marshalling results.
	 * @throws IOException If an error occurs.
	 */
	@GET
	@Produces({"application/xml"})
	public DataSourceAsset getVersion(
									) throws IOException {
		try {
			logger.traceEntry();
			// This response needs no session, dataset or request data. The identity values must
			// match those set in Resources and LinkTypes.
			ObjectFactory factory = new ObjectFactory();
			DataSource	dataSource = factory.createDataSource(); 
			dataSource.setAppId("DOORS");
			dataSource.setVMajor("9");
			dataSource.setVMinor("729");
			DataSourceAsset	asset = new DataSourceAsset(dataSource);
			return asset;
		} finally {
			logger.traceExit();
		}
	}

}
