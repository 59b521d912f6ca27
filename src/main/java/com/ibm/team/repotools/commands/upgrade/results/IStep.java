/*
 * XML-bound record of one completed step, with its name and id held as attributes.
 */
package com.ibm.team.repotools.commands.upgrade.results;

import com.ibm.team.jfs.app.xml.binding.XPathLocation;

public interface IStep {
    @XPathLocation(path="@name")
    String getName();
    void setName(String name);
    
    @XPathLocation(path="@id")
    String getId();
    void setId(String id);
}
