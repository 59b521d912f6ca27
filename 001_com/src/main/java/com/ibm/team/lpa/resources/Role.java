/*
 * A ResourceContent subclass that holds a source role from the clients package, an application and
 * a context in protected fields. It has two constructors: one from a URI, and one from an
 * application, context and source role. Both pass their own throwing helper's result as the
 * superclass URI, so each throws an Error before ResourceContent's constructor runs.
 */
package com.ibm.team.lpa.resources;

import unnamed.Resource;

public class Role extends ResourceContent implements IRole
{
  protected com.ibm.team.lpa.clients.Role _sourceRole;
  protected IApplication _friend;
  protected IContext _context;
  
  public Role(String uri) {
    // The helper's result fills the uri slot, (String)null the label, and no types follow. Because
    // the helper throws, none of these values reach ResourceContent.
    super(unresolved("Unresolved compilation problems: \n\tThe import com.hp cannot be resolved\n\tThe import com.hp cannot be resolved\n\tThe import com.hp cannot be resolved\n\tResource cannot be resolved to a type\n\tModel cannot be resolved to a type\n\tModelFactory cannot be resolved\n\tResource cannot be resolved to a type\n\tResource cannot be resolved to a type\n\tProperty cannot be resolved to a type\n\tProperty cannot be resolved to a type\n\tProperty cannot be resolved to a type\n\tProperty cannot be resolved to a type\n\tProperty cannot be resolved to a type\n\tProperty cannot be resolved to a type\n"), (String)null);
  }

  public Role(IApplication application, IContext context, com.ibm.team.lpa.clients.Role sourceRole) {
    // The application, context and source role arguments are not stored, because the Error is
    // thrown while the superclass arguments are still being evaluated.
    super(unresolved("Unresolved compilation problems: \n\tThe import com.hp cannot be resolved\n\tThe import com.hp cannot be resolved\n\tThe import com.hp cannot be resolved\n\tResource cannot be resolved to a type\n\tModel cannot be resolved to a type\n\tModelFactory cannot be resolved\n\tResource cannot be resolved to a type\n\tResource cannot be resolved to a type\n\tProperty cannot be resolved to a type\n\tProperty cannot be resolved to a type\n\tProperty cannot be resolved to a type\n\tProperty cannot be resolved to a type\n\tProperty cannot be resolved to a type\n\tProperty cannot be resolved to a type\n"), (String)null);
  }

  /**
   * Throws the given error; usable as an argument so that it fires before
   * the superclass constructor runs.
   */
  private static String unresolved(String problems) {
    throw new Error(problems);
  }

  public String getRoleId() {
    throw new Error("Unresolved compilation problem: \n");
  }
  
  public String getDescription() {
    throw new Error("Unresolved compilation problem: \n");
  }

  /**
   * Unlike ResourceContent.getRdfResource, this override declares no IOException, so callers
   * holding a Role reference need not catch it.
   */
  @Override
  public Resource getRdfResource() {
    throw new Error("Unresolved compilation problems: \n\tResource cannot be resolved to a type\n\tModel cannot be resolved to a type\n\tModelFactory cannot be resolved\n\tResource cannot be resolved to a type\n\tResource cannot be resolved to a type\n\tProperty cannot be resolved to a type\n\tProperty cannot be resolved to a type\n\tProperty cannot be resolved to a type\n\tProperty cannot be resolved to a type\n\tProperty cannot be resolved to a type\n\tProperty cannot be resolved to a type\n");
  }
}
