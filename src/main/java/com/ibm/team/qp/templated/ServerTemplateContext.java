/*
 * Velocity context that gives templates this package's Messages lookup under the name messages.
 */
package com.ibm.team.qp.templated;

import org.apache.velocity.VelocityContext;
import org.apache.velocity.context.Context;

public class ServerTemplateContext extends VelocityContext implements Context{

	public ServerTemplateContext(){
		this.put("messages", new Messages()); //$NON-NLS-1$
	}
}
