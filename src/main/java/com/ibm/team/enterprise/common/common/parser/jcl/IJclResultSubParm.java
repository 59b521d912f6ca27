package com.ibm.team.enterprise.common.common.parser.jcl;

import java.util.List;
import java.util.Map;

/**
 * Enterprise JCL Subparameter block
 * Holds a single value, a list of values and the subkeywords information
 * in the keyword maps.
 * 
 */
public interface IJclResultSubParm
{
	/**
	 * Holds one value, a list of values, or subkeywords. Subkeywords map to a single value, a
	 * value list, or a nested map, each kept in a separate map.
	 */
	public String getValue();

	public void setValue(String _value);

	public List<String> getValues();

	public boolean hasValues();

	public void setValues(List<String> _values);

	public Map<String, String> getKeywords();

	public boolean hasKeywords();

	public void setKeywords(Map<String, String> _keywords);

	public Map<String, List<String>> getKeywordValues();

	public void setKeywordValues(Map<String, List<String>> _keywordValues);

	public Map<String, Map<String, String>> getKeywordKeywords();

	public void setKeywordKeywords(Map<String, Map<String, String>> _keywordKeywords);
}
