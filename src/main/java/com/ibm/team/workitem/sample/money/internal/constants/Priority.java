/*
 * Lists the priority values of the sample, each tied to a fixed priority literal id. It turns a
 * constant into an IPriority identifier or checks whether a given identifier refers to it. getName
 * returns the raw id, not a label.
 */
package com.ibm.team.workitem.sample.money.internal.constants;

import com.ibm.team.workitem.common.model.IPriority;
import com.ibm.team.workitem.common.model.Identifier;
import com.ibm.team.workitem.sample.money.internal.builder.IPredefinedArtifact;

public enum Priority implements IPredefinedArtifact<Identifier<IPriority>> {
  UNASSIGNED("priority.literal.l01"),
  LOW("priority.literal.l02"),
  MEDIUM("priority.literal.l07"),
  HIGH("priority.literal.l11");

  private final String fId;

  private Priority(String id) {
    fId = id;
  }

  @Override
  public String getName() {
    return fId;
  }
  
  public String getId() {
    return fId;
  }
  
  public Identifier<IPriority> getIdentifier() {
    return Identifier.create(IPriority.class, fId);
  }
  
  @Override
  public boolean isInstance(Identifier<IPriority> artifact) {
    if (artifact.getType().equals(IPriority.class) && artifact.getStringIdentifier().equals(fId))
      return true;
    return false;
  }
}
