/*
 * Keeps a usage count per key and ranks keys by it, highest first. The constructor parses a string
 * of "key@count|" entries. touch() and promote() raise counts, and toString() writes them back in
 * the same format. Counts are written relative to the smallest one, so the order survives a round
 * trip while the numbers shrink.
 */
package com.ibm.team.apt.internal.ide.ui.editor.outliner;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class UsageStatistics implements IUsageStatistics{
	 
	/**
	 * "a@3|b@1|" yields a=3 and b=1. The lazy key grows past an '@' that is not followed by digits
	 * and '|', so "x@y@2|" yields key "x@y". Text that does not fit the pattern is skipped.
	 */
	private static final Pattern PATTERN = Pattern.compile("(.*?)@(\\d+)\\|");//$NON-NLS-1$
	private HashMap<String, Integer> fRegistry = new HashMap<String, Integer>();
	
	public UsageStatistics(String value) {
		if(value != null)
			load(value);
	}
	
	private void load(String s){
		Matcher m = PATTERN.matcher(s);
		while(m.find()){
			String key = m.group(1);
			// A repeated key keeps its last count. A digit run beyond int range makes parseInt
			// throw NumberFormatException.
			Integer n = Integer.parseInt(m.group(2));
			fRegistry.put(key, n);
		}
	}
	
	public List<String> keys(){
		ArrayList<String> result = new ArrayList<String>(fRegistry.keySet());
		sort(result);
		return result;
	}
	
	public void sort(List<String> list){
		Comparator<String> comparator = new Comparator<String>() {
			public int compare(String o1, String o2) {
				// Higher rank sorts first. Keys of equal rank keep their list order, because
				// Collections.sort is stable.
				return rank(o2)-rank(o1);
			}
		};
		Collections.sort(list, comparator);
	}
	
	public int rank(String key){
		Integer n = fRegistry.get(key);
		// Unknown keys rank 0, so touch() on a new key stores 1.
		return n == null ? 0 : n;
	}
	
	public void touch(String key){
		fRegistry.put(key, rank(key)+1);
	}
	
	public void promote(String key){
		// The key becomes strictly highest. On an empty registry max() returns Integer.MIN_VALUE,
		// so the stored value is MIN_VALUE + 1.
		fRegistry.put(key, max() + 1);
	}
	
	public boolean remove(String key){
		if(fRegistry.remove(key) != null)
			return true;
		return false;
	}
	
	private int max(){
		int max = Integer.MIN_VALUE;
		for(Integer n : fRegistry.values()){
			max = Math.max(n, max);
		}
		return max;
	}

	private int min(){
		int min = Integer.MAX_VALUE;
		for(Integer n : fRegistry.values()){
			min = Math.min(n, min);
		}
		return min;
	}
	
	public String toString() {
		StringBuilder result = new StringBuilder(fRegistry.size()*10);
		// With a=5 and b=3 the output holds "a@2|" and "b@0|", in HashMap order. An empty registry
		// gives "".
		int min = min();
		for(Iterator<Map.Entry<String, Integer>> iter = fRegistry.entrySet().iterator(); iter.hasNext(); ){
			Map.Entry<String, Integer> entry = iter.next();
			result.append(entry.getKey()).append('@').append(entry.getValue()-min).append('|');
		}
		return result.toString();
	}
	
}
