/*
 * Reads a data set's AMP subparameter list once, in the constructor. The first subparameter's
 * first value becomes amorg, and its keywords are copied into the map. With no AMP entry, or an
 * empty list, both amorg and the map stay empty.
 */
package com.ibm.team.enterprise.common.common.parser.jcl;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class JclResultDDAmp implements IJclResultDDAmp {
	private String amorg = "";
	private final Map<String,String> keywords = new HashMap<String,String>();

	public JclResultDDAmp(JclResultDataSet ds) {
		if (ds.getSubParameters().containsKey("AMP")) {
			List<IJclResultSubParm> subParameters = ds.getSubParameters().get("AMP");
			if (subParameters != null & !subParameters.isEmpty()) {
				if (subParameters.get(0).hasValues()) {
					amorg = subParameters.get(0).getValues().get(0);
				}
				keywords.putAll(subParameters.get(0).getKeywords());
			}
		}
	}
	
	public final String getAmorg() {
		return amorg;
	}

	public final Map<String,String> getKeywords() {
		return keywords;
	}

}
