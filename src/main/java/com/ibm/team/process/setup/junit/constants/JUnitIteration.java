/*
 * Names the iterations that setup expects: one release-level entry, four numbered sprint entries
 * and a backlog. A repository iteration matches when its id equals the stored string ignoring
 * case, so an id of "backlog" matches dev_backlog.
 */
package com.ibm.team.process.setup.junit.constants;

import com.ibm.team.foundation.setup.client.repository.IPredefinedArtifact;
import com.ibm.team.process.common.IIteration;

public enum JUnitIteration implements IPredefinedArtifact<IIteration> {

    dev_FourOhFour("4.4"),

    dev_FourOhFourM1("4.4 s1"),
    dev_FourOhFourM2("4.4 s2"),
    dev_FourOhFourRC1("4.4 s3"),
    dev_FourOhFourRC2("4.4 s4"),

    dev_backlog("Backlog");
    
    private final String fName;

    private JUnitIteration(String name)
    {
        fName= name;
    }
    
    public String getName()
    {
        return fName;
    }
    
    public Class<IIteration> getResolvedType()
    {
        return IIteration.class;
    }
    
    public boolean isInstance(IIteration item)
    {
        return item.getId().equalsIgnoreCase(fName);
    }
}
