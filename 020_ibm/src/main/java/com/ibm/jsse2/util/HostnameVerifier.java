/*
 * Checks that a host name or IP literal matches an X.509 certificate's subject alternative names
 * or, for a DNS name when the certificate has no DNS name entry, its most specific subject common
 * name. Two shared instances exist, one per match type: forType hands them out, and verify sends
 * IP literals to an exact case-insensitive comparison against IP address entries and everything
 * else to matches. matches dispatches on the instance's type to either a token-by-token comparison
 * or a leading-part wildcard comparison, and both rely on matchWildcardSegments. Error messages
 * come from a string table filled in the static initializer.
 */
package com.ibm.jsse2.util;

import com.ibm.jsse2.PrincipalNames;
import com.ibm.security.util.DerValue;
import com.ibm.security.x509.X500Name;

import java.io.IOException;
import java.security.Principal;
import java.security.cert.CertificateException;
import java.security.cert.CertificateParsingException;
import java.security.cert.X509Certificate;
import java.util.Collection;
import java.util.List;
import java.util.StringTokenizer;

import javax.security.auth.x500.X500Principal;

import sun.net.util.IPAddressUtil;

public class HostnameVerifier
{
  public static final byte TYPE_EXACT = 1;
  /**
   * The constructor only stores the byte, so building these instances before decodedStrings is
   * filled is harmless.
   */
  private static final HostnameVerifier EXACT_MATCHER = new HostnameVerifier((byte) 1);
  
  public static final byte TYPE_WILDCARD = 2;
  private static final HostnameVerifier WILDCARD_MATCHER = new HostnameVerifier((byte) 2);
  
  /**
   * GeneralName type codes from RFC 5280, as returned in the first element of each
   * getSubjectAlternativeNames entry: 2 is dNSName and 7 is iPAddress, both returned with a String
   * second element.
   */
  private static final int DNS_NAME_TYPE = 2;
  private static final int IP_NAME_TYPE = 7;
  private final byte matchType;
  
  private static final String[] decodedStrings;
  
  private HostnameVerifier(byte matchType)
  {
    this.matchType = matchType;
  }
  
  /**
   * Returns one of the two shared instances; any byte other than 1 or 2 throws
   * IllegalArgumentException with the byte in its message.
   */
  public static HostnameVerifier forType(byte type) {
    if (type == 1) {
      return EXACT_MATCHER;
    }
    if (type == 2) {
      return WILDCARD_MATCHER;
    }
    throw new IllegalArgumentException(decodedStrings[0] + type);
  }
  
  public void verify(String host, X509Certificate cert)
    throws CertificateException
  {
    // Only a literal IPv4 or IPv6 address takes the IP path; IP hosts never fall back to the
    // common name.
    if (isIpAddress(host)) {
      matchIpAddressSan(host, cert);
    } else {
      matchDnsNameSan(host, cert);
    }
  }
  
  /**
   * Case-insensitive comparison with whatever PrincipalNames.getName produces for the principal.
   */
  public static boolean matchesPrincipal(String peerName, Principal peerPrincipal) {
    return peerName.equalsIgnoreCase(formatPrincipal(peerPrincipal));
  }
  
  public static String formatPrincipal(Principal peerPrincipal) { return PrincipalNames.getName(peerPrincipal); }
  
  private static boolean isIpAddress(String host)
  {
    return (IPAddressUtil.isIPv4LiteralAddress(host)) || (IPAddressUtil.isIPv6LiteralAddress(host));
  }
  
  private static void matchIpAddressSan(String host, X509Certificate cert)
    throws CertificateException
  {
    Collection<List<?>> sans = cert.getSubjectAlternativeNames();
    // A certificate with no subject alternative names cannot match an IP host at all.
    if (sans == null) {
      throw new CertificateException(decodedStrings[6]);
    }
    
    for (List<?> san : sans) {
      // The comparison is textual, ignoring case, with no wildcard handling.
      if (((Integer)san.get(0)).intValue() == 7) {
        String name = (String)san.get(1);
        if (host.equalsIgnoreCase(name))
        {
          return;
        }
      }
    }
    throw new CertificateException(decodedStrings[5] + host + decodedStrings[2]);
  }
  
  private void matchDnsNameSan(String host, X509Certificate cert) throws CertificateException
  {
    Collection<List<?>> sans = cert.getSubjectAlternativeNames();
    // Separates two failures: DNS entries exist but none match, which fails at once, and no DNS
    // entry at all, which falls through to the common name.
    boolean foundDnsSan = false;
    if (sans != null) {
      for (List<?> san : sans) {
        if (((Integer)san.get(0)).intValue() == 2) {
          foundDnsSan = true;
          String name = (String)san.get(1);
          
          if (matches(host, name))
          {
            return;
          }
        }
      }
      if (foundDnsSan) {
        throw new CertificateException(decodedStrings[1] + host + decodedStrings[4]);
      }
    }
    
    // No DNS name entries: fall back to the subject's common name.
    X500Name x500Name = getX500Name(cert);
    // Only the most specific common name attribute is tried, not every one.
    DerValue derValue = x500Name.findMostSpecificAttribute(X500Name.commonName_oid);
    if (derValue != null) {
      try {
        // An IOException while reading the attribute as a string is swallowed, so the method then
        // ends in the same failure as a non-matching name.
        if (matches(host, derValue.getAsString()))
        {
          return;
        }
      }
      catch (IOException ignored) {}
    }
    
    String errorString = decodedStrings[3] + host + decodedStrings[2];
    
    throw new CertificateException(errorString);
  }
  
  /**
   * Uses the subject DN directly when it already is an X500Name, otherwise re-parses the DER
   * encoding of the X500Principal; parse errors become a CertificateParsingException with the
   * IOException as cause.
   */
  public static X500Name getX500Name(X509Certificate cert) throws CertificateParsingException {
    try {
      Principal subjectDN = cert.getSubjectDN();
      if ((subjectDN instanceof X500Name)) {
        return (X500Name)subjectDN;
      }
      
      X500Principal subjectX500 = cert.getSubjectX500Principal();
      return new X500Name(subjectX500.getEncoded());
    } catch (IOException e) {
      throw ((CertificateParsingException)new CertificateParsingException().initCause(e));
    }
  }
  
  /**
   * The only two instances have type 1 or 2, so the final false is not reached by them.
   */
  private boolean matches(String expected, String found) {
    if (this.matchType == 1)
      return matchTokenized(expected, found);
    if (this.matchType == 2)
      return matchWildcard(expected, found);
    return false;
  }
  
  /**
   * Both names are lowercased, the token counts must be equal, and each pair of tokens in order
   * must pass matchWildcardSegments; one failing pair rejects the whole name.
   */
  private static boolean matchTokenized(String expected, String wildcarded)
  {
    String expectedLC = expected.toLowerCase();
    String wildcardedLC = wildcarded.toLowerCase();
    
    StringTokenizer expectedTokens = new StringTokenizer(expectedLC, "");
    StringTokenizer wildcardedTokens = new StringTokenizer(wildcardedLC, "");
    
    if (expectedTokens.countTokens() != wildcardedTokens.countTokens()) {
      return false;
    }
    
    while (expectedTokens.hasMoreTokens()) {
      String expectedToken = expectedTokens.nextToken();
      String wildcardToken = wildcardedTokens.nextToken();
      
      boolean matchOk = matchWildcardSegments(expectedToken, wildcardToken);
      if (!matchOk) {
        return false;
      }
    }
    
    return true;
  }
  
  /**
   * Each name is split at its first marker; the certificate's leading part may hold wildcards and
   * goes through matchWildcardSegments, while the rest of both names must be equal.
   */
  private static boolean matchWildcard(String expected, String wildcarded)
  {
    String expectedLC = expected.toLowerCase();
    String wildcardedLC = wildcarded.toLowerCase();
    
    int wildcardedIdx = wildcardedLC.indexOf("");
    int actualIdx = expectedLC.indexOf("");
    
    if (wildcardedIdx == -1) {
      wildcardedIdx = wildcardedLC.length();
    }
    if (actualIdx == -1) {
      actualIdx = expectedLC.length();
    }
    
    // Only the leading part may hold wildcards; the rest must match exactly.
    String wildcardedPrefix = wildcardedLC.substring(0, wildcardedIdx);
    String wildcardedSuffix = wildcardedLC.substring(wildcardedIdx);
    String expectedPrefix = expectedLC.substring(0, actualIdx);
    String expectedSuffix = expectedLC.substring(actualIdx);
    
    boolean prefixOk = matchWildcardSegments(expectedPrefix, wildcardedPrefix);
    
    if (!prefixOk) {
      return false;
    }
    
    return wildcardedSuffix.equals(expectedSuffix);
  }
  
  /**
   * The pattern is cut into fixed segments at each wildcard marker. The first segment must start
   * the name, each following segment is searched for left to right in what is left after the
   * previous match, and the last segment must end the remaining text. A pattern without a marker
   * needs an exact match.
   */
  private static boolean matchWildcardSegments(String expected, String wildcarded)
  {
    int wildcardIdx = wildcarded.indexOf("");
    
    if (wildcardIdx == -1) {
      return expected.equals(wildcarded);
    }
    
    String remain = expected;
    
    String subToken = "";
    
    // The first fixed segment must sit at the very start of the name.
    boolean begin = true;
    
    while (wildcardIdx != -1) {
      subToken = wildcarded.substring(0, wildcardIdx);
      // Drops the consumed segment and the one character after it before the next marker is
      // searched for.
      wildcarded = wildcarded.substring(wildcardIdx + 1);
      
      int startIdx = remain.indexOf(subToken);
      
      if ((startIdx == -1) || ((begin) && (startIdx != 0))) {
        return false;
      }
      begin = false;
      remain = remain.substring(startIdx + subToken.length());
      
      wildcardIdx = wildcarded.indexOf("");
    }
    
    subToken = wildcarded;
    // An empty last segment matches any remainder, since every string ends with the empty string.
    boolean finalMatch = remain.endsWith(subToken);
    
    return finalMatch;
  }
  
  static
  {
    // Seven encoded message entries, decoded in order into the table used by index elsewhere in
    // the class.
    String[] encoded = { "", "", "", "", "", "", "" };
    String[] strings = new String[7];
    // Each literal is decoded by XORing its chars with a five-value rotating key.
    for (int index = 0; index < encoded.length; index++) {
      char[] chars = encoded[index].toCharArray();
      int position = 0;
      do {
        int key;
        switch (position % 5) {
          case 0:
            key = 23;
            break;
          case 1:
            key = 92;
            break;
          case 2:
            key = 48;
            break;
          case 3:
            key = 93;
            break;
          default:
            key = 37;
            break;
        }
        chars[position] = (char) (chars[position] ^ key);
        position++;
      } while (position < chars.length);
      // Interning lets equal decoded strings share one instance.
      strings[index] = new String(chars).intern();
    }
    decodedStrings = strings;
  }
}
