/*
 * Exercises HostUtil.authorityEquiv, which decides whether two absolute URIs refer to the same
 * server. Across the tests the scheme must match ignoring case, a missing port equals the scheme's
 * default port, and host case and path are ignored. Different names and addresses of one machine
 * also count as equal. The later tests resolve names through the local resolver and DNS, so their
 * results depend on the machine and network they run on.
 */
package com.ibm.team.repository.common.util.tests;

import com.ibm.team.repository.common.transport.HostUtil;

import java.net.InetAddress;
import java.net.URI;

import junit.framework.TestCase;

public class HostUtilTests extends TestCase {
    
    public void testAuthorityEquiv01() throws Exception {
        try {
            // A null on either side must throw IllegalArgumentException; because the other
            // argument is the empty, relative URI, these two cases pass whichever argument check
            // fires first.
            HostUtil.authorityEquiv(null, new URI(""));
            fail("Unexpected success");
        } catch (IllegalArgumentException e) {
            // expected
        }
        try {
            HostUtil.authorityEquiv(new URI(""), null);
            fail("Unexpected success");
        } catch (IllegalArgumentException e) {
            // expected
        }
        try {
            // "/relative" has a path but no scheme, so it is relative like "relative" below, and
            // either position must be rejected.
            HostUtil.authorityEquiv(new URI("/relative"), new URI("http://localhost"));
            fail("Unexpected success");
        } catch (IllegalArgumentException e) {
            // expected
        }
        try {
            HostUtil.authorityEquiv(new URI("http://localhost"), new URI("relative"));
            fail("Unexpected success");
        } catch (IllegalArgumentException e) {
            // expected
        }
    }
    
    public void testAuthorityEquiv02() throws Exception {
        URI uri1, uri2;
        uri1 = new URI("http://localhost");
        uri2 = new URI("HTTP://localhost");
        assertTrue(HostUtil.authorityEquiv(uri1, uri2));
        
        uri1 = new URI("https://localhost");
        uri2 = new URI("http://localhost");
        // The same host over https and http is not equivalent, so the scheme is compared, while
        // the uppercase HTTP case above shows its letter case is not.
        assertFalse(HostUtil.authorityEquiv(uri1, uri2));
        
        uri1 = new URI("jazz://localhost");
        uri2 = new URI("jazz://localhost");
        // A scheme other than http or https still compares equal to itself.
        assertTrue(HostUtil.authorityEquiv(uri1, uri2));
        
    }
    
    public void testAuthorityEquiv03() throws Exception {
        URI uri1, uri2;
        uri1 = new URI("http://localhost");
        uri2 = new URI("http://localhost");
        assertTrue(HostUtil.authorityEquiv(uri1, uri2));
        
        uri1 = new URI("http://localhost");
        uri2 = new URI("http://localhost:80");
        // Port 80 for http and 443 for https must match a URI with no port, so an absent port is
        // treated as the scheme's default rather than compared as missing.
        assertTrue(HostUtil.authorityEquiv(uri1, uri2));
        
        uri1 = new URI("https://localhost");
        uri2 = new URI("https://localhost");
        assertTrue(HostUtil.authorityEquiv(uri1, uri2));
        
        uri1 = new URI("https://localhost");
        uri2 = new URI("https://localhost:443");
        assertTrue(HostUtil.authorityEquiv(uri1, uri2));
    }
    
    public void testAuthorityEquiv04() throws Exception {
        URI uri1, uri2;
        uri1 = new URI("http://localhost");
        uri2 = new URI("http://localhost");
        assertTrue(HostUtil.authorityEquiv(uri1, uri2));
        
        uri1 = new URI("http://localhost");
        uri2 = new URI("http://LOCALHOST");
        assertTrue(HostUtil.authorityEquiv(uri1, uri2));
        
        uri1 = new URI("http://localhost/foo");
        // The /foo path is ignored, so only the authority part takes part in the comparison.
        uri2 = new URI("http://LOCALHOST");
        assertTrue(HostUtil.authorityEquiv(uri1, uri2));
    }
    
    public void testAuthorityEquiv05() throws Exception {
        URI uri1, uri2;
        uri1 = new URI("http://localhost");
        uri2 = new URI("http://127.0.0.1");
        assertTrue(HostUtil.authorityEquiv(uri1, uri2));

        // The local host name, its canonical name and its address must all match one another, so
        // the outcome depends on how this machine's resolver maps them.
        uri1 = new URI("http://"+InetAddress.getLocalHost().getHostName());
        uri2 = new URI("http://"+InetAddress.getLocalHost().getCanonicalHostName());
        assertTrue(HostUtil.authorityEquiv(uri1, uri2));
        
        uri2 = new URI("http://"+InetAddress.getLocalHost().getHostAddress());
        assertTrue(HostUtil.authorityEquiv(uri1, uri2));
        
        uri1 = new URI("http://"+InetAddress.getLocalHost().getHostName());
        uri2 = new URI("http://127.0.0.2");
        assertFalse(HostUtil.authorityEquiv(uri1, uri2));
    }
    
    public void testAuthorityEquiv07() throws Exception {
        URI uri1, uri2;
        // This needs network access: the bare domain and its www form must be equivalent, and so
        // must the www form and the address the bare domain resolves to.
        uri1 = new URI("http://www.galbenia.net");
        uri2 = new URI("http://galbenia.net");
        assertTrue(HostUtil.authorityEquiv(uri1, uri2));
        
        uri1 = new URI("http://"+InetAddress.getByName("galbenia.net").getHostAddress());
        uri2 = new URI("http://www.galbenia.net");
        assertTrue(HostUtil.authorityEquiv(uri1, uri2));
    }
    
}
