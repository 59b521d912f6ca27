/*
 * Holds BuildableResource objects added one at a time through addBuildable and exposes them as an
 * Ant resource collection; when used as a reference, iterator and size delegate to the referenced
 * list.
 */
package com.ibm.team.enterprise.build.ant.types.resources;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.apache.tools.ant.types.DataType;
import org.apache.tools.ant.types.Resource;
import org.apache.tools.ant.types.ResourceCollection;

public class BuildableResourceList extends DataType implements ResourceCollection {

	private static final int DEFAULT_SIZE = 8 ;

    private final List resources = new ArrayList( DEFAULT_SIZE ) ;

	public boolean isFilesystemOnly() {
		return false;
	}

	public Iterator<Resource> iterator() {
		// Iteration follows insertion order.
		return isReference() ? ( ( BuildableResourceList ) getCheckedRef( getProject() ) ).iterator() : resources.iterator() ;
	}

	public int size() {
		return isReference() ? ( ( BuildableResourceList ) getCheckedRef() ).size() : resources.size() ;
	}

	public void addBuildable( BuildableResource resource ) {
		resources.add( resource ) ;
	}

}
