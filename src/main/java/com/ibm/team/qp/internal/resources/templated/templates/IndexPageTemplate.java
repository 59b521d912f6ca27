/*
 * Binds the index page template file to the value objects it reads. IndexPageContext stores meta,
 * init, client, config and clientMessages under fixed keys, plus an instance of the templates
 * Messages class under messages. The nested classes expose their values through getters that the
 * template reads. The template text is loaded from templates/index.html.template in the
 * com.ibm.team.qp bundle.
 */
package com.ibm.team.qp.internal.resources.templated.templates;

import org.apache.velocity.VelocityContext;
import org.apache.velocity.context.Context;

public class IndexPageTemplate extends ServerTemplate<IndexPageTemplate.IndexPageContext>
{
	public static class IndexPageContext extends VelocityContext implements Context
	{	
		public IndexPageContext(MetaInformation meta, InitializationDataContext init, ClientScripts client, Config config, ClientMessages clientMessages)
		{
			put("meta", meta); //$NON-NLS-1$
			put("init", init); //$NON-NLS-1$
			put("client", client); //$NON-NLS-1$
			put("config", config); //$NON-NLS-1$
			put("clientMessages", clientMessages); //$NON-NLS-1$
			// getString is static, so the instance only gives the template a handle through which
			// to call it.
			put("messages", new Messages()); //$NON-NLS-1$
		}
	}
	
	public static class InitializationDataContext extends VelocityContext
	{
		public InitializationDataContext(String json)
		{
			// The merged initialization data arrives already serialized as one JSON string under
			// the key json.
			put("json", json); //$NON-NLS-1$
		}
	}
	
	public IndexPageTemplate()
	{
		super("com.ibm.team.qp", "templates/index.html.template");
	}
	
	public static class MetaInformation
	{
		private String title;
		private String description;
		
		public MetaInformation(String title, String description)
		{
			this.title = title;
			this.description = description;
		}
		
		public String getTitle()
		{
			return title;
		}
		
		public String getDescription()
		{
			return description;
		}
	}
	
	public static class ClientScripts
	{
		private String css;
		private String init;
		/**
		 * The index subclasses set this to true for the minified, caching variants and false for
		 * the debug variants.
		 */
		private boolean minimized;
		
		public ClientScripts(String css, String init, boolean minimized)
		{
			this.css = css;
			this.init = init;
			this.minimized = minimized;
		}
		
		public String getCss()
		{
			return css;
		}
		
		public String getInit()
		{
			return init;
		}
		
		public boolean isMinimized()
		{
			return minimized;
		}
	}	
	
	public static class Config
	{
		private boolean useGoogleAnalytics;
		
		public Config(boolean useGoogleAnalytics)
		{
			this.useGoogleAnalytics = useGoogleAnalytics;
		}
		
		public boolean isUseGoogleAnalytics()
		{
			return useGoogleAnalytics;
		}
	}
	
	public static class ClientMessages
	{
		private final String path;
		
		public ClientMessages(String path)
		{
			this.path = path;
		}
		
		public String getPath()
		{
			return path;
		}
	}
}
