/*
 * Base handle: a URI, a label and types, with flags telling whether state, content or content
 * metadata is present.
 */
package com.ibm.team.lpa.resources;

import java.util.List;

public interface IResourceHandle extends ILabel {
	String getUri();
	List<IType> getTypes();
	boolean isTypeOf(IType type);
	boolean isTypeOf(String typeUri);
    boolean hasState();
	boolean hasContent();
	boolean hasContentMetadata();
}
