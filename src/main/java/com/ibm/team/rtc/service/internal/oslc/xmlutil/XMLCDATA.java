package com.ibm.team.rtc.service.internal.oslc.xmlutil;

/**
 * XML character data (no markup)
 */
public interface XMLCDATA extends XMLContent {

    /**
     * Get the text (raw characters)
     * @return the text (not {@code null})
     */
    public String getText();
}
