/*
 * Lists the severity values of the sample, each tied to a fixed severity literal id. Identifiers
 * are created and matched by type plus string id.
 */
package com.ibm.team.workitem.sample.money.internal.constants;

import com.ibm.team.workitem.common.model.ISeverity;
import com.ibm.team.workitem.common.model.Identifier;
import com.ibm.team.workitem.sample.money.internal.builder.IPredefinedArtifact;

public enum Severity implements IPredefinedArtifact<Identifier<ISeverity>>{
  /**
   * NORMAL is declared first, so the order of values() and ordinal() differs from the order of the
   * literal ids, where NORMAL is l3.
   */
  NORMAL("severity.literal.l3"),
  UNCLASSIFIED("severity.literal.l1"),
  MINOR("severity.literal.l2"),
  MAJOR("severity.literal.l4"),
  CRITICAL("severity.literal.l5"),
  BLOCKER("severity.literal.l6");
  
  private final String fId;
  
  private Severity(String id) {
    fId = id;
  }
  
  @Override
  public String getName() {
    return fId;
  }
  
  public String getId() {
      return fId;
  }
  
  public Identifier<ISeverity> getIdentifier() {
      return Identifier.create(ISeverity.class, fId);
  }
  
  @Override
  public boolean isInstance(Identifier<ISeverity> artifact) {
      if(artifact.getType().equals(ISeverity.class) && artifact.getStringIdentifier().equals(fId))
          return true;
      return false;
  }
  
}
