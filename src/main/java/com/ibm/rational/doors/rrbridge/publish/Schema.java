package com.ibm.rational.doors.rrbridge.publish;

import com.ibm.rational.doors.rrbridge.logging.Logger;
import com.ibm.rational.doors.rrbridge.logging.LoggerFactory;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;

import javax.ws.rs.GET;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.Produces;
import javax.ws.rs.WebApplicationException;
import javax.ws.rs.core.Response;

/**
 * This class handles REST requests for retrieving schema from the server. 
 */
@Path("schema")
public class Schema {
	
	private final Logger	logger;
	
	/**
	 * Creates an instance of the class.
	 */
	public Schema() {
		this(LoggerFactory.getInstance().getLogger(Schema.class));
	}
	
	/**
	 * Creates an instance of the class.
	 * @param logger The logger to use.
	 */
	Schema(Logger logger) {
		this.logger = logger;
	}
	
	/**
	 * Returns the specified schema.
	 * @param schemaName The name of the schema to retrieve.
	 * @return A reader to the schema. 
	 * @throws IOException If an error occurs.
	 */
	@GET
	@Path("{schemaName}")
	@Produces({"application/xml"})
	public Reader getSchema(@PathParam("schemaName")String schemaName) throws IOException {
		try {
			logger.traceEntry();
			logger.trace("About to retrieve schema [" + schemaName + "]");
			// Only ASCII letters followed by ".xsd" are accepted, so the lookup cannot leave
			// "schemas/". "resources.xsd" passes, while "../a.xsd" and "a1.xsd" are rejected.
			if(schemaName.matches("[a-zA-Z]+\\.xsd")) {
				InputStream	inputStream = getSchemaFromClassLoader(schemaName);
				if(inputStream != null) {
					// No charset is given, so the stream is decoded with the platform default
					// encoding.
					Reader	reader = new InputStreamReader(inputStream);
					return reader;
				}
			}
			logger.debug("Unable to retrieve schema [" + schemaName + "]");
			// A rejected name and a schema that is not on the class path both produce 404.
			throw new WebApplicationException(Response.Status.NOT_FOUND);
		} finally {
			logger.traceExit();
		}
	}
	
	/**
	 * Returns a stream to a published schema from the class loader. 
	 * @param schemaName The name of the schema to retrieve.
	 * @return An open stream to the schema, or null if it was not found.
	 */
	InputStream getSchemaFromClassLoader(String schemaName) {
		// getResourceAsStream returns null when the resource is absent. The caller must close the
		// returned stream.
		InputStream	inputStream = getClass().getClassLoader().getResourceAsStream("schemas/" + schemaName);
		return inputStream;
	}
}
