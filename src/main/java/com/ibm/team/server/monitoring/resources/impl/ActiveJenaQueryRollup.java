/*
 * Aggregates SPARQL query resources under one name with the same "SPARQL" type as the queries it
 * groups, through the parent's single-argument constructor.
 */
package com.ibm.team.server.monitoring.resources.impl;

import com.ibm.team.server.monitoring.resources.IActiveJenaQuery;
import com.ibm.team.server.monitoring.resources.IActiveJenaQueryRollup;

public class ActiveJenaQueryRollup extends ActiveResourceRollup<IActiveJenaQuery, IActiveJenaQueryRollup>
implements IActiveJenaQueryRollup {

private static final long serialVersionUID = 1L;

ActiveJenaQueryRollup(String name) {
    super(name);
}



public String getType() {
    return "SPARQL";
}



}
