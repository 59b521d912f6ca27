/*
 * Prints, to standard output, text that fills two maps from each registered item type name and
 * each registered virtual type name to its namespace URI. Both registry arrays are sorted by name
 * first, so the output order is the same between runs, and a blank line separates the two blocks.
 */
package com.ibm.team.repository.client.tests;

import com.ibm.team.repository.common.IItemType;
import com.ibm.team.repository.common.IVirtualType;

import java.util.Arrays;
import java.util.Comparator;

/**
 * A convenience class to dump the complete list of item and virtual types to console, sorted by name.
 */
public class ItemTypeLister extends AbstractAutoLoginClientTest {
	public ItemTypeLister(String name) {
		super(name);
	}
	
	public void testListTypes() throws Exception {
		// 511 is only an initial capacity; the buffer grows as lines are appended.
		StringBuffer itemBuf = new StringBuffer(511);
		itemBuf.append("Map<String, String> _itemTypeShortnameMap = new Map<String, String>();\n");
		IItemType[] itemTypes = IItemType.IRegistry.INSTANCE.getAllItemTypes();
		itemTypes = sort(itemTypes);
		String expFormat = "_itemTypeShortnameMap.put(\"%s\", \"%s\");\n";
		for (IItemType type : itemTypes) {
			itemBuf.append(String.format(expFormat, type.getName(), type.getNamespaceURI()));
		}
		itemBuf.append('\n');
		
		itemBuf.append("Map<String, String> _virtualTypeShortnameMap = new Map<String, String>();\n");
		expFormat = "_virtualTypeShortnameMap.put(\"%s\", \"%s\");\n";
		IVirtualType[] virtualTypes = IVirtualType.IRegistry.INSTANCE.getAllVirtualTypes();
		virtualTypes = sort(virtualTypes);
		for (IVirtualType type : virtualTypes) {
			itemBuf.append(String.format(expFormat, type.getName(), type.getNamespaceURI()));
		}
		
		System.out.println(itemBuf);
	}

	private IItemType[] sort(IItemType[] types) {
		Comparator<IItemType> comparator = new Comparator<IItemType>() {
			@Override
			public int compare(IItemType first, IItemType second) {
				// String.compareTo orders by UTF-16 code units, so the sort is case-sensitive:
				// "Zeta" sorts before "alpha".
				return first.getName().compareTo(second.getName());
			}			
		};
		// Sorts the given array in place and returns the same reference rather than a copy.
		Arrays.sort(types, comparator);
		return types;
	}

	private IVirtualType[] sort(IVirtualType[] types) {
		Comparator<IVirtualType> comparator = new Comparator<IVirtualType>() {
			@Override
			public int compare(IVirtualType v1, IVirtualType v2) {
				return v1.getName().compareTo(v2.getName());
			}			
		};
		Arrays.sort(types, comparator);
		return types;
	}
}
