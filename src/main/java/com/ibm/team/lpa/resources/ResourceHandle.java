package com.ibm.team.lpa.resources;

import com.ibm.team.lpa.util.Assert;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Basic implementation of {@link IResourceHandle}.
 *
 */
public class ResourceHandle implements IResourceHandle
{

  /**
   * Convenience factory method for instantiating a resource handle.
   * @param uri Resource URI
   * @param label Resource label
   * @param types Resource types
   * @return Initialized {@link IResourceHandle} instance
   */
  public static IResourceHandle create(String uri, String label, IType... types) {
    return new ResourceHandle(uri, label, types);
  }

  /**
   * Convenience factory method that prepares a handle for just an URI, with the URI
   * as label and no types.  Useful for handle-based references to containment hierarchies.
   * @param uri Resource URI
   * @return ResourceHandle URI-only handle
   */
  public static IResourceHandle create(String uri) {
    return new ResourceHandle(uri);
  }

  protected final String _uri;
  protected String _label;
  protected final List<IType> _types = new ArrayList<IType>();

  /**
   * Creates a new handle; a null label becomes an empty one.
   * @param uri
   * @param types
   * @param label
   */
  public ResourceHandle(String uri, String label, IType... types)
  {
    // The URI is checked before it is stored; it is the handle's whole identity for equals and
    // hashCode.
    Assert.absoluteUri(uri, "uri");
    _uri = uri;
    _label = label != null ? label : "";
    // A null varargs array throws NullPointerException here. Null elements are stored as given and
    // would fail later in isTypeOf.
    for (IType type : types)
      _types.add(type);
  }

  public ResourceHandle(String uri)
  {
    Assert.absoluteUri(uri, "uri");
    _uri = uri;
    // With no label given, the URI doubles as the label, and the handle has no types.
    _label = uri;
  }

  public String getUri()
  {
    return _uri;
  }

  public String getLabel()
  {
    return _label;
  }

  public List<IType> getTypes()
  {
    // A read-only view: callers cannot add types, but later changes to _types still show through
    // it.
    return Collections.unmodifiableList(_types);
  }

  public boolean hasContent()
  {
    return false;
  }

  public boolean hasContentMetadata()
  {
    return false;
  }

  public boolean hasState()
  {
    return false;
  }

  public boolean isTypeOf(IType type)
  {
    Assert.notNull(type, "type");
    // A handle counts as a type of itself when URIs match. Each declared type then checks its own
    // supertypes recursively.
    if (this.equals(type))
      return true;
    for (IType atype : _types)
    {
      if (atype.isTypeOf(type))
        return true;
    }
    return false;
  }

  public boolean isTypeOf(String typeUri)
  {
    Assert.absoluteUri(typeUri, "typeUri");
    // A throwaway type is enough because equality compares URIs only. Its null label and empty
    // supertypes never affect the result.
    ResourceType type = new ResourceType(typeUri, null);
    return this.isTypeOf(type);
  }

  @Override
  public boolean equals(Object o)
  {
    if (o == this)
      return true;

    // Any IResourceHandle implementation with the same URI is equal, whatever its label, types or
    // concrete class.
    if (o instanceof IResourceHandle)
    {
      IResourceHandle h = (IResourceHandle)o;
      return _uri.equals(h.getUri());
    }

    return super.equals(o);
  }

  @Override
  public int hashCode()
  {
    int hash = 1;
    // Hashes the URI alone, matching equals. For example, a URI with hashCode 7 gives 31 * 1 + 7 =
    // 38.
    hash = (31 * hash) + _uri.hashCode();
    return hash;
  }

  @Override
  public String toString()
  {
    return MessageFormat.format("{0} [{1}]", getLabel(), getUri());
  }
}
