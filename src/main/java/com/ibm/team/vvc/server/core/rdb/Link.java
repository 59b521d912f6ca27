package com.ibm.team.vvc.server.core.rdb;

/**
 * An association row from one stored object to the URI it refers to, as the association
 * statements of the mappers insert and delete it.
 */
public class Link {

  public String source;

  public String target;

  public Link(String source, String target) {
    this.source = source;
    this.target = target;
  }

}
