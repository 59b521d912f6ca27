/*
 * Adds optional state to a resource handle: a state URI, an ETag, a modification timestamp and a
 * modifier, each settable independently and null until set. hasState reports whether any of the
 * four is set. equals and hashCode build on ResourceHandle's URI-based identity using the state
 * URI, ETag and timestamp, but not the modifier.
 */
package com.ibm.team.lpa.resources;

import java.sql.Timestamp;

/**
 * Resource state implementation
 *
 */
public class ResourceState extends ResourceHandle implements IResourceState
{
  /**
   * May stay null; hasState and equals treat null as "not set" rather than as a value to compare.
   */
  protected String _stateUri;
  
  protected String _eTag;
  
  protected Timestamp _modified;
  
  /**
   * Counts toward hasState but is compared by neither equals nor hashCode.
   */
  protected IUserHandle _modifier;

  public ResourceState(String uri, String label, IType... types)
  {
    super(uri, label, types);
  }

  /**
   * @see com.ibm.team.lpa.resources.IResourceState#setETag(java.lang.String)
   */
  public void setETag(String eTag)
  {
    _eTag = eTag;
  }

  /**
   * @see com.ibm.team.lpa.resources.IResourceState#getETag()
   */
  public String getETag()
  {
    return _eTag;
  }

  /**
   * @see com.ibm.team.lpa.resources.IResourceState#setModified(java.sql.Timestamp)
   */
  public void setModified(Timestamp modified)
  {
    _modified = modified;
  }

  /**
   * @see com.ibm.team.lpa.resources.IResourceState#getModified()
   */
  public Timestamp getModified()
  {
    return _modified;
  }

  /**
   * @see com.ibm.team.lpa.resources.IResourceState#setModifier(com.ibm.team.lpa.resources.IUserHandle)
   */
  public void setModifier(IUserHandle modifier)
  {
    _modifier = modifier;
  }

  /**
   * @see com.ibm.team.lpa.resources.IResourceState#getModifier()
   */
  public IUserHandle getModifier()
  {
    return _modifier;
  }
  
  /**
   * @see com.ibm.team.lpa.resources.IResourceState#setStateUri(java.lang.String)
   */
  public void setStateUri(String stateUri) 
  {
    _stateUri = stateUri;
  }

  /**
   * @see com.ibm.team.lpa.resources.IResourceState#getStateUri()
   */
  public String getStateUri() {
    return _stateUri;
  }

  /**
   * @see com.ibm.team.lpa.resources.ResourceHandle#hasState()
   */
  @Override
  public boolean hasState()
  {
    // True as soon as any one of the four fields is non-null; a resource with only a modifier set
    // still has state.
    return getStateUri() != null || getModifier() != null || getModified() != null || getETag() != null;
  }

  /**
   * @see java.lang.Object#equals(java.lang.Object)
   */
  @Override
  public boolean equals(Object o)
  {
    // ResourceHandle.equals compares only URIs, so two states for different URIs are never equal,
    // whatever state they carry.
    if ((o instanceof IResourceState) && super.equals(o))
    {
      IResourceState oState = (IResourceState)o;
      boolean _hasState = hasState();
      boolean o_hasState = oState.hasState();
      
      // With state on both sides, a single matching non-null field is enough, checked in the order
      // state URI, ETag, timestamp. For example, state URIs "s1" and "s2" with equal ETags "e"
      // fail the first test, pass the second, and so are equal.
      if (_hasState && o_hasState)
      {
        if (_stateUri != null && _stateUri.equals(oState.getStateUri()))
          return true;
        if (_eTag != null && _eTag.equals(oState.getETag()))
          return true;
        if (_modified != null && _modified.equals(oState.getModified()))
          return true;
      }
      else if (!(_hasState) && !(o_hasState))
        return true;
    }
    
    // Reached when only one side has state, when both do but none of this side's non-null state
    // URI, ETag or timestamp equals the other's, or when the URIs differ.
    return false;
  }

  /**
   * @see com.ibm.team.lpa.resources.ResourceHandle#hashCode()
   */
  @Override
  public int hashCode()
  {
    // Starts from the handle hash, 31 + uri.hashCode(), as computed in ResourceHandle.
    int hash = super.hashCode();
    // Only the first non-null of state URI, ETag and timestamp is mixed in. For example, with both
    // a state URI and an ETag set, only the state URI affects the hash.
    if (_stateUri != null)
      hash = hash * 31 + _stateUri.hashCode();
    else if (_eTag != null)
      hash = hash * 31 + _eTag.hashCode();
    else if (_modified != null)
      hash = hash * 31 + _modified.hashCode();
    
    return hash;
      
  }
}
