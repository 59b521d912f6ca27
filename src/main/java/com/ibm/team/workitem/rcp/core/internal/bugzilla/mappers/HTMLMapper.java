/*
 * Maps a Bugzilla value into an HTML attribute by escaping it as plain text into XML and then
 * shortening it; every value mapping is accepted as accurate.
 */
package com.ibm.team.workitem.rcp.core.internal.bugzilla.mappers;

import com.ibm.team.foundation.common.text.XMLString;

public class HTMLMapper extends SimpleMapper {

    public HTMLMapper(BugzillaMapping.AttributeMapping attrMapping, BugzillaMapping.AttributeTypeMapping typeMapping) {
        super(attrMapping, typeMapping);
    }

    /**
     * Null or empty input is returned as is, without escaping or shortening.
     */
    protected Object findValue(String value) {
        if (value != null && value.length() != 0) {
            value = XMLString.createFromPlainText(value).getXMLText();
            return shortenValue(value);
        }
        return value;
    }

    protected boolean isAccurate(BugzillaMapping.ValueMapping mapping, String value) {
        return true;
    }

}
