/*
 * Holds one key and value of a model's property map as a row, with the value placed in a string
 * column or an integer column by its type.
 */
package com.ibm.team.vvc.server.core.rdb;

import com.ibm.team.vvc.server.common.services.ServerRuntimeException;

import java.math.BigInteger;
import java.net.URI;
import java.net.URISyntaxException;

public class Property {

  public String uri;
  public String pkey;
  public String svalue;
  public BigInteger ivalue;
  
  public Property() {

  }

  /**
   * A BigInteger goes to ivalue, while a String or a URI goes to svalue; any other type, including
   * null, is rejected.
   */
  public Property(String uri, String key, Object value) {
    this.uri = uri;
    this.pkey = key;

    if (value instanceof BigInteger) {
      this.ivalue = (BigInteger) value;
    } else if (value instanceof String) {
      this.svalue = (String) value;
    } else if (value instanceof URI) {
      this.svalue = value.toString();
    } else {
      assert false;
      throw new ServerRuntimeException("Invalid property value");
    }    
  }
  
  /**
   * A non-null svalue is always returned as a URI, so a value stored from a String comes back as a
   * URI. An unparsable string, or a row with both columns null, ends in the exception.
   */
  public Object getValue() {
    try {
      if (this.svalue != null) {
        return new URI(this.svalue);
      } else if (this.ivalue != null) {
        return this.ivalue;
      }
    } catch (URISyntaxException e) {
      assert false;
    }
    
    assert false;
    throw new ServerRuntimeException("Invalid property value");
  }
  
}
