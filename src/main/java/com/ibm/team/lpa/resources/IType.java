/*
 * A type is itself a resource handle, with supertypes and type checks.
 */
package com.ibm.team.lpa.resources;

import java.util.List;

public interface IType extends IResourceHandle {
	List<IType> getSuperTypes();
	boolean isTypeOf(IType type);
	boolean isTypeOf(String typeUri);
}
