package com.ibm.team.calm.foundation.common.oslc;

import com.ibm.team.calm.foundation.common.Property;

/**
 * Terms from the W3C Linked Data Platform vocabulary, each split into the namespace and a local
 * name.
 */
public class LDPIdentifiers {
  /**
   * <div class="geeSpecDoc">
   * Corresponds to the name of a membership triple from the LDP container
   * </div>
   * <p>
   *   Corresponds to the <code>http://www.w3.org/ns/ldp#member</code> property.
   * </p>
   */
  public final static Property MEMBER = 
      new Property("http://www.w3.org/ns/ldp#", "member");

  /**
   * <div class="geeSpecDoc">
   * Points to the next page of members in paged results, if available
   * </div>
   * <p>
   *   Corresponds to the <code>http://www.w3.org/ns/ldp#nextPage</code> property.
   * </p>
   */
  public final static Property NEXT_PAGE = 
      new Property("http://www.w3.org/ns/ldp#", "nextPage");
  /**
   * Names the predicate a container uses for its membership triples, so clients need not assume
   * MEMBER.
   */
  public final static Property HAS_MEMBER_RELATION = 
      new Property("http://www.w3.org/ns/ldp#", "hasMemberRelation");
}
