/*
 * Adds a filter that limits a report to chosen projects. It uses the fixed runtime variable name
 * "ProjectIds" and a localized title. The metamodel query URL it inherits gets an extra "resource"
 * argument listing the added resource types.
 */
package com.ibm.team.integration.reporting.model.filters;

import com.ibm.team.integration.reporting.common.messages.SGSMessages;
import com.ibm.team.integration.reporting.common.metamodel.IMetaType;
import com.ibm.team.integration.reporting.model.querybuilder.QueryBuilderConstants;
import com.ibm.team.integration.reporting.model.utils.StringUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Locale;

public class LimitScopeFilterItem extends MetamodelQueryFilterItem {

    public static final String RUNTIME_VARIABLE_NAME = "ProjectIds";

    public LimitScopeFilterItem(Locale locale) {
        // setDynamicVarName runs after the superclass constructor, so
        // ReportFilterItems.addFilterItem sees a name already set and assigns no "parmVar_" name.
        super(null, "userProjects");
        setDynamicVarName(RUNTIME_VARIABLE_NAME);
        setTitle(SGSMessages.getClientString("WebUI_Projects_Title", locale, new Object[0])); 
    }

    public void addResourceType(IMetaType metaType) {
        // Short IDs go into a set, so adding the same type twice lists it once; the order in the
        // URL follows the set, not the order of the calls.
        resourceTypes.add(metaType.getShortID());
    }

    public void addProjectField(String field) {
        projectFields.add(field);
    }

    @Override
    protected String getMetamodelQueryUrl() {
        try {
            String result = super.getMetamodelQueryUrl();
            // The joined type list is URL-encoded as a whole, so the separator between types is
            // encoded along with the IDs.
            result += "&resource=";
            String types = StringUtils.join(new ArrayList<String>(resourceTypes), QueryBuilderConstants.comma);
            result += URLEncoder.encode(types, "UTF-8");
            return result;
        } catch (UnsupportedEncodingException e) {
            // this shouldn't happen
            return null;
        }
    }

    @Override
    protected String getQuerySubjectVariable() {
        return "Project:@id";
    }

    private HashSet<String> resourceTypes = new HashSet<String>();
    private ArrayList<String> projectFields = new ArrayList<String>();

}
