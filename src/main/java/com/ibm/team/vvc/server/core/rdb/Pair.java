/*
 * Row shape for one predicate–target link from a source resource.
 */
package com.ibm.team.vvc.server.core.rdb;

public class Pair {

  public String source;

  public String predicate;

  public String target;

  public Pair() {

  }

  public Pair(String source, String predicate, Object target) {
    this.source = source;
    this.predicate = predicate;
    // Any target object is stored as its toString text; a null target throws.
    this.target = target.toString();
  }

}
