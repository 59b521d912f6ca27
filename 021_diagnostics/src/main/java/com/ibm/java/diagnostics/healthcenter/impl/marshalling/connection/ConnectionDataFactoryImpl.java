/*
 * Chooses and builds the connection-data object for a data origin. With no argument it builds a
 * local connection. A File becomes a zip-backed or plain file connection. An existing
 * AgentConnection becomes a JMX connection, and a host and port or JMX properties are first turned
 * into a live agent connection.
 */
package com.ibm.java.diagnostics.healthcenter.impl.marshalling.connection;

import com.ibm.java.diagnostics.healthcenter.connection.ConnectionDataBuilder;
import com.ibm.java.diagnostics.healthcenter.impl.jmx.AgentConnection;
import com.ibm.java.diagnostics.healthcenter.impl.jmx.AgentConnectionManager;
import com.ibm.java.diagnostics.healthcenter.impl.jmx.HealthCenterConnectionException;
import com.ibm.java.diagnostics.healthcenter.impl.jmx.JMXConnectionProperties;
import com.ibm.java.diagnostics.healthcenter.impl.marshalling.JMXConnectionDataImpl;
import com.ibm.java.diagnostics.healthcenter.impl.marshalling.LocalConnectionDataImpl;
import com.ibm.java.diagnostics.healthcenter.marshalling.ConnectionDataFactory;

import java.io.File;
import java.io.IOException;
import java.util.zip.ZipFile;

public class ConnectionDataFactoryImpl implements ConnectionDataFactory {

	public ConnectionDataBuilder createConnectionData() {
		return new LocalConnectionDataImpl();
	}

	/**
	 * Any file that opens as a zip archive (for example a .hcd export) gets the zip
	 * implementation; everything else, including a missing file, is read as a single plain file.
	 */
	public ConnectionDataBuilder createConnectionData(File f) {
		ConnectionDataImpl data;
		if (isZipFile(f)) {		
			data =  new ZipFileConnectionDataImpl(f);
		} else {
			data =  new FileConnectionDataImpl(f);
		}
		return data;
	}
	
	/**
	 * Probes the file by opening it as a ZipFile. Any IOException, such as a missing file or a
	 * non-zip format, counts as "not a zip". The archive is closed on both paths so no handle is
	 * left open.
	 */
	private boolean isZipFile(File f) {
	   ZipFile zipfile = null;
	   try
	   {
	      zipfile = new ZipFile(f);
	      return true;
	   }
	   catch (IOException e)
	   {
	      return false;
	   }
	   finally
	   {
	      if (zipfile != null)
	      {
	         try
	         {
	            zipfile.close();
	         }
	         catch(IOException ioe)
	         {
	            // Ignore
	         }
	      }
	   }

	}
	public ConnectionDataBuilder createConnectionData(AgentConnection p)
	{
		return new JMXConnectionDataImpl(p);
	}
	
	/**
	 * Shorthand that wraps the host and port in JMXConnectionProperties, with false as its third
	 * argument, and then connects.
	 */
	public ConnectionDataBuilder createConnectionData(String machine, int port) throws HealthCenterConnectionException{
		return createConnectionData(new JMXConnectionProperties(machine, port, false));
	}
	
	/**
	 * Connects at once: getHealthCenterAgent may throw HealthCenterConnectionException, in which
	 * case no connection data is returned.
	 */
	public ConnectionDataBuilder createConnectionData(JMXConnectionProperties connectionProperties) throws HealthCenterConnectionException{
		AgentConnectionManager manager =  new AgentConnectionManager(connectionProperties);
		AgentConnection connection = manager.getHealthCenterAgent();
		return new JMXConnectionDataImpl(connection);
	}

}
