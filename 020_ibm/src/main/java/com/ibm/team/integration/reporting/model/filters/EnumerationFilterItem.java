/*
 * Builds a metamodel filter whose option lookup asks for the possibleValues operation. It narrows
 * that lookup to this filter's domain and id by appending type and property parameters to the base
 * URL.
 */
package com.ibm.team.integration.reporting.model.filters;

import com.ibm.team.integration.reporting.model.querybuilder.QueryBuilderConstants;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.codehaus.jackson.JsonNode;

public class EnumerationFilterItem extends MetamodelQueryFilterItem {

    private String domainName;
	private String domainProp;

    public EnumerationFilterItem(JsonNode filterNode, boolean convertCsvToMetamodel) {
        super(filterNode, "possibleValues");
        // The node must carry domain and id entries, because their text values are read without a
        // null check.
        this.domainName = filterNode.get(QueryBuilderConstants.domain).getTextValue();
        this.domainProp = filterNode.get(QueryBuilderConstants.id).getTextValue();
    }

    @Override
	protected String getMetamodelQueryUrl() {
    	try {
			StringBuilder url = new StringBuilder(super.getMetamodelQueryUrl());
			url.append("&type=").
				append(URLEncoder.encode(this.domainName, "UTF-8")).
				append("&property=").
				append(URLEncoder.encode(this.domainProp, "UTF-8"));
			return url.toString();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			return null;
		}
	}
}
