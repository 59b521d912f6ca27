/*
 * Orders resources by type (root, project, folder, file) and then by name within a type, through
 * one shared instance.
 */
package com.ibm.team.internal.filesystem.ui.ignore;

import java.util.Comparator;

import org.eclipse.core.resources.IResource;

public class ResourceComparator implements Comparator<IResource> {

	public static final int[] TYPE_ORDERING = new int[]{IResource.ROOT, IResource.PROJECT, IResource.FOLDER, IResource.FILE};
	
	/**
	 * Linear search over the four types, and any other type value throws `RuntimeException`.
	 */
	private static int getIndex(int type) {
		for (int i = 0; i < TYPE_ORDERING.length; i++) {
			if (TYPE_ORDERING[i] == type)
				return i;			
		}
		throw new RuntimeException("Unknown resource type " + type);  //$NON-NLS-1$
	}
	
	private ResourceComparator() {
		//Not instantiable
	}
	private static ResourceComparator instance = new ResourceComparator();
	public static ResourceComparator getInstance() {
		return instance;	
	}
	
	
	public int compare(IResource o1, IResource o2) {
		// Names of the same type compare with case-sensitive `String.compareTo`, so "B" sorts
		// before "a".
		if (o1.getType() == o2.getType())
			return o1.getName().compareTo(o2.getName());

		// Different types compare by their position in `TYPE_ORDERING`: a folder (index 2) sorts
		// before a file (index 3).
		int o1Index = getIndex(o1.getType());
		int o2Index = getIndex(o2.getType());
		
		if (o1Index < o2Index)
			return -1;
		if (o1Index == o2Index)
			return 0;
		return 1;
	}

}
