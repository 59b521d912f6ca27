package com.ibm.team.qp.internal.resources.templated.templates;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Writer;
import java.net.URL;

import org.apache.commons.io.IOUtils;
import org.apache.velocity.Template;
import org.apache.velocity.context.Context;
import org.apache.velocity.runtime.RuntimeInstance;
import org.apache.velocity.runtime.parser.ParseException;
import org.apache.velocity.runtime.parser.node.SimpleNode;
import org.eclipse.core.runtime.Platform;

/**
 * Loads a Velocity template from a bundle entry, parses it with its own RuntimeInstance, and
 * caches the result.
 */
public abstract class ServerTemplate<T extends Context>
{
	private final String fPath;
	private String fPlguinId;
	private Template fVelocityTemplate;
	
	public ServerTemplate(String path)
	{
		// Uses the com.ibm.team.qp bundle as the default plugin.
		this("com.ibm.team.qp", path);
	}
	
	public ServerTemplate(String plguinId, String path)
	{
		fPlguinId = plguinId;
		fPath = path;
	}
	
	protected Template load(boolean forceRefresh) throws IOException
	{
		// The cached template is reused unless a refresh is forced.
		if (fVelocityTemplate == null || forceRefresh)
		{
			URL url = Platform.getBundle(fPlguinId).getEntry(fPath);
	        InputStream stream = url.openStream();
	        Template template = new Template();
			RuntimeInstance instance = new RuntimeInstance();
	        try
	        {
	        	// The template is read as UTF-8. fPath serves as the template name in parse
	        	// errors.
	        	SimpleNode node = instance.parse(new BufferedReader(new InputStreamReader(stream, "UTF-8")), fPath); //$NON-NLS-1$
				template.setRuntimeServices(instance);
				template.setData(node);
				template.initDocument();	
				// The cache is replaced only after a successful parse, so a failed refresh keeps
				// the previous template.
				fVelocityTemplate = template;
	        }
			catch (ParseException e)
			{
				// Parse errors are wrapped so that callers deal with IOException only.
				throw new IOException(e);
			}
	        finally
	        {
	        	// The stream is closed whether parsing succeeds or fails.
	        	IOUtils.closeQuietly(stream);
	        }
		}
		return fVelocityTemplate;
	}
	
	public void write(T context, Writer writer) throws IOException
	{
		// Uses the cached template without reloading it.
		write(context, writer, false);
	}
	
	/**
	 * Write the contents of this template to the passed writer after merging the passed context into the template
	 * @param context the context containing variable values to use when merging
	 * @param writer the writer to write the contents to
	 * @param forceRefresh indicates if the template should be reloaded from its bundle
	 * @throws IOException if the template file cannot be accessed
	 */
	public void write(T context, Writer writer, boolean forceRefresh) throws IOException
	{
        Template template = load(forceRefresh);
        template.merge(context, writer);
	}
}
