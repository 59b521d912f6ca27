/*
 * Holds an OAuth consumer's callback URL, key, secret and a map of extra properties as a value
 * object. Each setter leaves the instance as it is and returns a copy with one property added or
 * replaced. createConsumer turns the snapshot into a net.oauth OAuthConsumer and copies each
 * property across. Equality and hashing cover all four fields, so instances with equal properties
 * compare equal.
 */
package com.ibm.team.repository.service.internal.oauth;

import com.ibm.team.repository.service.internal.identity.UserIdentity;

import java.io.Serializable;
import java.security.PublicKey;
import java.util.HashMap;
import java.util.Map;

import net.oauth.OAuthConsumer;

/**
 * Class modeling an OAuth 3LO consumer (3rd party application)
 */
public class ImmutableConsumer implements Serializable {
  private static final long serialVersionUID = 3020767961644771355L;
  public final String callbackURL;
  public final String consumerKey;
  public final String consumerSecret;
  /**
   * Only the first constructor creates this map. The copy constructor stores the map it receives,
   * so the caller must not change that map afterwards.
   */
  private final Map<String,Object> properties;

  public ImmutableConsumer(String callbackURL, String consumerKey, String consumerSecret) {
    this.callbackURL = callbackURL;
    this.consumerKey =  consumerKey;
    this.consumerSecret = consumerSecret;
    this.properties = new HashMap<String, Object>();
  }
  
  /**
   * Takes the URL, key and secret from consumer. It uses the given map as is; setImmutableProperty
   * passes it a fresh copy.
   */
  public ImmutableConsumer(ImmutableConsumer consumer, Map<String, Object> properties) {
    this.callbackURL = consumer.callbackURL;
    this.consumerKey = consumer.consumerKey;
    this.consumerSecret = consumer.consumerSecret;
    this.properties = properties;
  }
  
  public Object getProperty(String propertyName) {
    return this.properties.get(propertyName);
  }
  
  /**
   * The typed overloads limit values to String, UserIdentity, Boolean and PublicKey, and all of
   * them reach setImmutableProperty.
   */
  public ImmutableConsumer setProperty(String propertyName, String propertyValue) {
    return setImmutableProperty(propertyName, (Object) propertyValue);
  }
  
  public ImmutableConsumer setProperty(String propertyName, UserIdentity propertyValue) {
    return setImmutableProperty(propertyName, (Object) propertyValue);
  }
  
  public ImmutableConsumer setProperty(String propertyName, Boolean propertyValue) {
    return setImmutableProperty(propertyName, (Object) propertyValue);
  }
  
  public ImmutableConsumer setProperty(String propertyName, PublicKey propertyValue) {
    return setImmutableProperty(propertyName, (Object) propertyValue);
  }
  
  private ImmutableConsumer setImmutableProperty(String propertyName, Object propertyValue) {
    // Copies the map before writing, so the receiver is unchanged. Example: c1 with {} gives c2 =
    // c1.setProperty("trusted", Boolean.TRUE) holding {trusted=true}, while c1 still holds {}. An
    // existing name gets its value replaced.
    final Map<String, Object> newProperties = new HashMap<String, Object>(this.properties);
    newProperties.put(propertyName, propertyValue);
    return new ImmutableConsumer(this, newProperties);
  }
  
  public OAuthConsumer createConsumer() {
    // No service provider is passed; only the URL, key, secret and properties go into the
    // OAuthConsumer.
    OAuthConsumer oauthConsumer = new OAuthConsumer(callbackURL, consumerKey, consumerSecret, null);
    for ( Map.Entry<String, Object> property : this.properties.entrySet() ) {
      oauthConsumer.setProperty(property.getKey(), property.getValue());
    }
    return oauthConsumer;
  }
  
  @Override
  public int hashCode() {
    // Standard 31-multiplier combination; null fields add 0, which keeps it consistent with
    // equals.
    final int prime = 31;
    int result = 1;
    result = prime * result + ((callbackURL == null) ? 0 : callbackURL.hashCode());
    result = prime * result + ((consumerKey == null) ? 0 : consumerKey.hashCode());
    result = prime * result + ((consumerSecret == null) ? 0 : consumerSecret.hashCode());
    result = prime * result + ((properties == null) ? 0 : properties.hashCode());
    return result;
  }

  @Override
  public boolean equals(Object obj) {
    if (this == obj)
      return true;
    if (obj == null)
      return false;
    // Comparing getClass means an instance never equals an instance of a subclass.
    if (getClass() != obj.getClass())
      return false;
    ImmutableConsumer other = (ImmutableConsumer) obj;
    if (callbackURL == null) {
      if (other.callbackURL != null)
        return false;
    }
    else if (!callbackURL.equals(other.callbackURL))
      return false;
    if (consumerKey == null) {
      if (other.consumerKey != null)
        return false;
    }
    else if (!consumerKey.equals(other.consumerKey))
      return false;
    if (consumerSecret == null) {
      if (other.consumerSecret != null)
        return false;
    }
    else if (!consumerSecret.equals(other.consumerSecret))
      return false;
    if (properties == null) {
      if (other.properties != null)
        return false;
    }
    else if (!properties.equals(other.properties))
      return false;
    return true;
  }

  @Override
  public String toString() {
    StringBuilder buf = new StringBuilder();
    // The secret is left out of the text. Only the URL, the key and one line per property appear,
    // each value shown through its own toString.
    buf.append(String.format("Immutable Consumer: callbackURL: \"%s\"; consumerKey: \"%s\"\n", callbackURL, consumerKey));
    if (properties != null) {
      for ( Map.Entry<String, Object> entry : properties.entrySet() ) {      
        buf.append(String.format("\tproperty key: %s; property value: %s\n", entry.getKey(), entry.getValue()));
      }
    }
    return buf.toString();
  }
  
}
