/*
 * Reads COPIES from a data set in the constructor. One subparameter gives the number from its
 * value, and two also take the second's values as groups. Three or more leave the number empty.
 * With no COPIES subparameter list, or an empty one, the number comes from the plain parameter map
 * and defaults to empty.
 */
package com.ibm.team.enterprise.common.common.parser.jcl;

import java.util.ArrayList;
import java.util.List;

public class JclResultDDCopies implements IJclResultDDCopies {
	private String number = "";
	private List<String> groups = new ArrayList<String>();

	public JclResultDDCopies(JclResultDataSet ds) {
		if (ds.getSubParameters().containsKey("COPIES")) {
			List<IJclResultSubParm> subParameters = ds.getSubParameters().get("COPIES");
			if (subParameters != null & !subParameters.isEmpty()) {
				switch (subParameters.size()) {
				case 1:
					break;
				case 2:
					groups = subParameters.get(1).getValues();
					break;
				default:
					return;
				}
				number = subParameters.get(0).getValue();
			} else {
				number = ds.getParameters().getOrDefault("COPIES", "");
			}
		} else {
			number = ds.getParameters().getOrDefault("COPIES", "");
		}
	}
	
	public final String getNumber() {
		return number;
	}

	public final List<String> getGroups() {
		return groups;
	}

}
