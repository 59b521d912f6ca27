/*
 * Pairs templates/messages.template in the com.ibm.team.qp bundle with a context that holds one
 * string under the key data, which is merged into the template.
 */
package com.ibm.team.qp.internal.resources.templated.templates;

import org.apache.velocity.VelocityContext;

public class MessagesTemplate extends ServerTemplate<MessagesTemplate.MessagesContext>
{
	public static class MessagesContext extends VelocityContext
	{	
		public MessagesContext(String data)
		{
			put("data", data); //$NON-NLS-1$
		}
	}
	
	public MessagesTemplate()
	{
		super("com.ibm.team.qp", "templates/messages.template");
	}
}
