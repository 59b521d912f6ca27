/*
 * Loads a Velocity template from an OSGi bundle entry and merges it with a context into a writer
 * or a string. The parsed template is cached after the first successful load and reused until a
 * caller passes forceRefresh, which re-reads and re-parses the file. Both write and toString go
 * through load, so a subclass only supplies the bundle id and path.
 */
package com.ibm.team.qp.templated;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.StringWriter;
import java.io.Writer;
import java.net.URL;

import org.apache.commons.io.IOUtils;
import org.apache.velocity.Template;
import org.apache.velocity.context.Context;
import org.apache.velocity.runtime.RuntimeInstance;
import org.apache.velocity.runtime.parser.ParseException;
import org.apache.velocity.runtime.parser.node.SimpleNode;
import org.eclipse.core.runtime.Platform;
import org.osgi.framework.Bundle;

public abstract class ServerTemplate<T extends Context> {

	private final String fPath;
	private String fPlguinId;
	/**
	 * Cached parse result; it stays null until the first successful load.
	 */
	private Template fVelocityTemplate;

	/**
	 * Uses com.ibm.team.qp as the bundle id.
	 */
	public ServerTemplate(String path) {
		this("com.ibm.team.qp", path); //$NON-NLS-1$
	}

	public ServerTemplate(String plguinId, String path)
	{
		this.fPlguinId = plguinId;
		this.fPath = path;
	}

	protected Template load(boolean forceRefresh) throws IOException {
		if (fVelocityTemplate == null || forceRefresh) {

			final Bundle bundle = Platform.getBundle(this.fPlguinId);
			final URL url = bundle.getEntry(fPath);
			final InputStream stream = url.openStream();

			final Template template = new Template();
			final RuntimeInstance instance = new RuntimeInstance();
			try {
				// Parsed as UTF-8 with the path as the template name; a ParseException is wrapped
				// in IOException and leaves any earlier cached template in place, since the field
				// is set only after initDocument.
				final SimpleNode node = instance.parse(new BufferedReader(new InputStreamReader(stream, "UTF-8")), fPath); //$NON-NLS-1$
				template.setRuntimeServices(instance);
				template.setData(node);
				template.initDocument();
				this.fVelocityTemplate = template;
			} catch (ParseException e) {
				throw new IOException(e);
			} finally {
				// Closes the stream whether parsing succeeded or failed.
				IOUtils.closeQuietly(stream);
			}
		}

		return fVelocityTemplate;
	}

	public void write(T context, Writer writer) throws IOException {
		this.write(context, writer, false);
	}

	public void write(T context, Writer writer, boolean forceRefresh) throws IOException {
		final Template template = load(forceRefresh);
		template.merge(context, writer);
	}

	public String toString(T context) throws IOException {
		return this.toString(context, false);
	}

	/**
	 * Renders into an in-memory buffer and returns its contents.
	 */
	public String toString(T context, boolean forceRefresh) throws IOException {
		final StringWriter writer = new StringWriter();
		this.write(context, writer, forceRefresh);
		return writer.toString();
	}

}
