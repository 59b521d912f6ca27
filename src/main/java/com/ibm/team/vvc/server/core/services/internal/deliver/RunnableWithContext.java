/*
 * Contract for a step that runs with a request context.
 */
package com.ibm.team.vvc.server.core.services.internal.deliver;

import com.ibm.team.vvc.server.common.services.RequestContext;

public abstract interface RunnableWithContext
{
  public abstract void run(RequestContext context);
}
