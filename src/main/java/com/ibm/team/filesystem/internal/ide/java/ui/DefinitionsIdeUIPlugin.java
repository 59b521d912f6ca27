/*
 * Plug-in lifecycle class holding a static instance, a lazily created TestRunManager, logging
 * helpers and XML serialization. The constructor publishes the instance that getDefault returns;
 * start creates and starts the manager, while stop stops and drops it and clears the instance
 * before the superclass stops. All log overloads end in the bundle log as error statuses.
 */
package com.ibm.team.filesystem.internal.ide.java.ui;

import com.ibm.team.filesystem.internal.ide.java.ui.deliver.TestRunManager;

import java.io.CharArrayWriter;
import java.io.IOException;

import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.ui.plugin.AbstractUIPlugin;
import org.osgi.framework.BundleContext;
import org.w3c.dom.Document;

public class DefinitionsIdeUIPlugin extends AbstractUIPlugin {
	
	public static final String PLUGIN_ID = "com.ibm.team.process.definitions.ide.ui"; //$NON-NLS-1$

	/**
	 * Set by the constructor and cleared in stop, so getDefault returns null before construction
	 * and after stop.
	 */
	private static DefinitionsIdeUIPlugin plugin;
	
	private TestRunManager fTestRunManager;
	
	public DefinitionsIdeUIPlugin() {
		plugin = this;
	}
	
	public void start(BundleContext context) throws Exception {
		super.start(context);
		TestRunManager manager = getTestRunManager();
		manager.start();
	}
	
	public void stop(BundleContext context) throws Exception {
		// The manager may not exist, so stop only acts on one; clearing it means a later
		// getTestRunManager builds a new manager.
		if (fTestRunManager != null) {
			fTestRunManager.stop();
			fTestRunManager = null;
		}
		plugin = null;
		super.stop(context);
	}
	
	public static DefinitionsIdeUIPlugin getDefault() {
		return plugin;
	}
	
	public void log(Throwable e) {
		log(Messages.DefinitionsIdeUIPlugin_0, e);
	}
	
	public void log(String message, Throwable throwable) {
		// Every message becomes an ERROR status under PLUGIN_ID with code 0.
		log(new Status(IStatus.ERROR, PLUGIN_ID, 0, message, throwable));
	}
	
	public void log(IStatus status) {
		getLog().log(status);
	}
	
	public TestRunManager getTestRunManager() {
		if (fTestRunManager == null) {
			fTestRunManager = new TestRunManager();
		}
		return fTestRunManager;
	}
	
	public static ImageDescriptor getImageDescriptor(String relPath) {
		return AbstractUIPlugin.imageDescriptorFromPlugin(PLUGIN_ID, relPath);
	}
	
	/**
	 * Writes the DOM document into an in-memory character buffer as indented XML and returns the
	 * text; a TransformerException from setup or transform reaches the caller.
	 */
	public static String serializeDocument(Document doc)
	throws TransformerException, IOException
	{
		// Serialize the document as indented XML.
	
		TransformerFactory factory =  TransformerFactory.newInstance();	
		
		//This is an attribute which might work for some implementations
		try
		{
			//Setting an unsupported attribute can throw an exception, setting in a try-catch
			factory.setAttribute("indent-number", new Integer( 4 ) );
		}
		catch( IllegalArgumentException e )
		{/*Ignore the exception*/}
					
		Transformer transformer = factory.newTransformer();
		transformer.setOutputProperty( OutputKeys.METHOD, "xml" );
		transformer.setOutputProperty( OutputKeys.INDENT, "yes" );
		
		//These are attributes for Apache's Xalan
		//they can throw with other implementations, so set in a try-catch
		try
		{
			// Both keys ask for a four-space indent; since they share one try, a rejection of the
			// first skips the second.
			transformer.setOutputProperty("{http://xml.apache.org/xalan}indent-amount", "4" );
			transformer.setOutputProperty("{http://xml.apache.org/xslt}indent-amount", "4" );
		}
		catch( IllegalArgumentException e )
		{/*ignore*/}
		
		CharArrayWriter writer = new CharArrayWriter();
		StreamResult outputTarget = new StreamResult( writer );
		
		DOMSource source = new DOMSource( doc );
	
		transformer.transform( source, outputTarget );
	
		return writer.toString();
	}

}
