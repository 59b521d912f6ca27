/*
 * A ResourceContent subclass whose URI constructor throws an Error through its own helper, and
 * which overrides getRdfResource without the parent's IOException clause.
 */
package com.ibm.team.lpa.resources;

import unnamed.Resource;

public class User extends ResourceContent implements IUser
{
  public User(String uri) {
    super(unresolved("Unresolved compilation problems: \n\tThe import com.hp cannot be resolved\n\tThe import com.hp cannot be resolved\n\tThe import com.hp cannot be resolved\n\tResource cannot be resolved to a type\n\tModel cannot be resolved to a type\n\tModelFactory cannot be resolved\n\tResource cannot be resolved to a type\n\tResource cannot be resolved to a type\n"), null);
  }

  /**
   * Throws the given error; usable as an argument so that it fires before
   * the superclass constructor runs.
   */
  private static String unresolved(String problems) {
    throw new Error(problems);
  }

  @Override
  public Resource getRdfResource() {
    throw new Error("Unresolved compilation problems: \n\tResource cannot be resolved to a type\n\tModel cannot be resolved to a type\n\tModelFactory cannot be resolved\n\tResource cannot be resolved to a type\n\tResource cannot be resolved to a type\n");
  }
  
}
