/*
 * A resource handle that names a type and keeps a fixed list of supertypes given at construction.
 * isTypeOf first compares by URI, through ResourceHandle's equals, then asks each supertype in
 * turn, so the check walks the inheritance chain depth-first and stops at the first match.
 */
package com.ibm.team.lpa.resources;

import com.ibm.team.lpa.util.Assert;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Resource type capable of expressing an inheritance chain
 *
 */
public class ResourceType extends ResourceHandle implements IType, ILabel
{
  protected final List<IType> _superTypes;

  public ResourceType(String uri, String label, IType... superTypes)
  {
    // Passes no types to the handle, so the inherited _types list stays empty; the supertypes are
    // kept separately in _superTypes.
    super(uri, label);
    List<IType> superTypeList = new ArrayList<IType>();
    for (IType superType : superTypes)
      superTypeList.add(superType);
    // Wrapped once here, so the list cannot be changed after construction, even by this class.
    _superTypes = Collections.unmodifiableList(superTypeList);
  }

  public List<IType> getSuperTypes()
  {
    return Collections.unmodifiableList(_superTypes);
  }

  @Override
  public boolean isTypeOf(IType type)
  {
    Assert.notNull(type, "type");
    // Matches any handle with the same URI, whatever its label or types.
    if (this.equals(type))
      return true;
    // Recursive: a supertype matches if it equals the target or one of its own supertypes does.
    // For example, with A extending B and B extending C, A.isTypeOf(C) is decided by
    // B.isTypeOf(C).
    for (IType superType : _superTypes)
    {
      if (superType.isTypeOf(type))
        return true;
    }
    return false;
  }

  @Override
  public boolean isTypeOf(String typeUri)
  {
    Assert.absoluteUri(typeUri, "typeUri");
    // The null label becomes "" in ResourceHandle; only the URI matters, since matching compares
    // URIs.
    ResourceType type = new ResourceType(typeUri, null);
    return this.isTypeOf(type);
  }
}
