/*
 * Base for process extensions declared through plug-in configuration elements: the name, id and
 * description are read straight from the element. An extension equals another only when both have
 * exactly the same class and the same id. The optional schema location is parsed lazily by
 * getSchemaNamespace, which caches the target namespace. On a parse failure or schema errors it
 * logs the problems and drops the schema location, so later calls return null without parsing
 * again.
 */
package com.ibm.team.process.internal.ide.ui.extension;

import com.ibm.team.process.internal.client.InternalProcessClient;

import java.net.MalformedURLException;
import java.net.URI;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;

import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.osgi.util.NLS;
import org.eclipse.xsd.XSDDiagnostic;
import org.eclipse.xsd.XSDDiagnosticSeverity;
import org.eclipse.xsd.XSDSchema;
import org.eclipse.xsd.util.XSDParser;

public abstract class ProcessExtension implements IProcessExtension {

	protected static final String TAG_DESCRIPTION = "description"; //$NON-NLS-1$

	protected IConfigurationElement fConfigurationElement;
	private final boolean fIsClientDefined;
	private URI fSchemaURI;
	private String fSchemaNamespace;
	
	
	/**
	 * @param configurationElement The configuration element that defines this extension
	 */
	public ProcessExtension(IConfigurationElement configurationElement, URI schemaURI, boolean isClientDefined) {
		fConfigurationElement = configurationElement;
		fSchemaURI = schemaURI;
		fIsClientDefined = isClientDefined;
	}
	
	public final static String ATTR_ID = "id"; //$NON-NLS-1$
	public final static String ATTR_NAME = "name"; //$NON-NLS-1$

	public String getName() {
		return fConfigurationElement.getAttribute(ATTR_NAME);
	}
	
	public String getIdentifier() {
		return fConfigurationElement.getAttribute(ATTR_ID);
	}
	
	public boolean isClientDefined() {
		return fIsClientDefined;
	}
	
	public String getDescription() {
		// Only the first description child is used; with none, the description is null.
		IConfigurationElement[] elements = fConfigurationElement.getChildren(TAG_DESCRIPTION);
		if (elements.length > 0) {
			return elements[0].getValue();
		}
		return null;
	}
	
	public boolean equals(Object object) {
		if (object == this) {
			return true;
		}
		// Because the classes must match exactly, a subclass instance never equals a parent-class
		// instance, even when both share an id.
		if (object == null || !object.getClass().equals(this.getClass())) {
			return false;
		}
		ProcessExtension other = (ProcessExtension)object;
		return this.getIdentifier().equals(other.getIdentifier());
	}
	
	public int hashCode() {
		return 43 * getIdentifier().hashCode();
	}
	
	protected void setSchemaURI(URI schemaURI) {
		fSchemaURI = schemaURI;
	}
	
	public URI getSchemaURI() {
		return fSchemaURI;
	}

	public String getSchemaNamespace() {
		if (fSchemaNamespace == null && fSchemaURI != null) {
			XSDParser schemaParser = new XSDParser(null);
			try {
				// The parser reads the schema from the URL form of the location; toURL throws
				// MalformedURLException when no URL handler exists for the scheme.
				schemaParser.parse(fSchemaURI.toURL().toExternalForm());
				XSDSchema schema = schemaParser.getSchema();
				
				/*
				 * Check the schema file for errors
				 */
				ArrayList<String> errorList = new ArrayList<String>();
				// Diagnostics come from the parsed schema when one was built, and otherwise from
				// the parser itself.
				Collection<?> diagnostics = (schema != null) ? schema.getAllDiagnostics() : schemaParser.getDiagnostics();
				for (Iterator<?> it = diagnostics.iterator(); it.hasNext();) {
					XSDDiagnostic diagnostic = (XSDDiagnostic)it.next();
					XSDDiagnosticSeverity severity = diagnostic.getSeverity();
					
					/*
					 * We do not care about any warnings or information or advisory messages. Just fatal or error
					 */
					if (!severity.equals(XSDDiagnosticSeverity.ERROR_LITERAL) && !severity.equals(XSDDiagnosticSeverity.FATAL_LITERAL)) {
						continue;
					}
					// Each error becomes one line carrying the diagnostic's line, column and
					// message.
					errorList.add(NLS.bind(Messages.ProcessExtension_3, 
							new Object[]{Integer.valueOf(diagnostic.getLine()), Integer.valueOf(diagnostic.getColumn()), diagnostic.getMessage()}));
				}
				
				// A missing schema counts as a failure even with no collected errors; the logged
				// message then holds only its header line.
				if (schema == null || !errorList.isEmpty()) {
					StringBuffer message = new StringBuffer();
					message.append(NLS.bind(Messages.ProcessExtension_4, getIdentifier()));
					String lineSep = System.getProperty("line.separator"); //$NON-NLS-1$
					for (Iterator<String> it= errorList.iterator(); it.hasNext();) {
						String msg = (String)it.next();
						message.append(lineSep).append('\t').append(msg);
					}
					InternalProcessClient.log(message.toString());
					// Clearing the location stops further parse attempts, since parsing only
					// happens while a location is set.
					fSchemaURI = null;
				}
				else {
					fSchemaNamespace = schema.getTargetNamespace();
				}
			}
			catch (MalformedURLException e) {
				StringBuffer message = new StringBuffer();
				message.append(NLS.bind(Messages.ProcessExtension_6, getIdentifier()));
				InternalProcessClient.log(message.toString(), e);
				fSchemaURI = null;
			}
		}
		return fSchemaNamespace;
	}
}
