/*
 * A verb resource with an optional parent and an ancestry test.
 */
package com.ibm.team.lpa.events;

import com.ibm.team.lpa.resources.IResourceContent;

public interface IVerb 
	extends IResourceContent, IVerbHandle {
	IVerb getParent();
	boolean isTypeOf(final IVerbHandle type);
}
