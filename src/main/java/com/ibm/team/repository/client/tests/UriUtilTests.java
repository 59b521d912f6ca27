/*
 * Checks UriUtil's URI helpers through JUnit 3 assertions on fixed inputs. testNormalization
 * covers how normalize canonicalizes absolute http and https addresses and which inputs it rejects
 * with IllegalArgumentException. The testFromComponents cases check that fromComponents builds a
 * java.net.URI without decoding or re-escaping the raw parts, and the testToRelative cases check
 * the same for toRelativeUri. Each test method is independent and shares no state.
 */
package com.ibm.team.repository.client.tests;

import com.ibm.team.repository.common.transport.UriUtil;

import java.net.URI;

import junit.framework.Assert;
import junit.framework.TestCase;

public class UriUtilTests extends TestCase {


    /**
     * The expected results show the rules normalize keeps: scheme and host are lowercased, the
     * default port is made explicit, an empty path becomes "/", and any fragment is dropped. The
     * boolean argument decides whether percent escapes and '+' are decoded.
     */
    public void testNormalization() throws Exception {
        Assert.assertEquals("http://www.ibm.com:80/", UriUtil.normalize("http://www.ibm.com", false));
        Assert.assertEquals("http://www.ibm.com:80/", UriUtil.normalize("http://www.ibm.com/" , false));
        // Only scheme and host are folded to lower case; the uppercase /path case below shows that
        // path text keeps its case.
        Assert.assertEquals("http://www.ibm.com:80/", UriUtil.normalize("HTTP://WWW.IBM.COM/", false));
        Assert.assertEquals("http://www.ibm.com:80/", UriUtil.normalize("http://www.ibm.com:80", false));
        Assert.assertEquals("http://www.ibm.com:80/", UriUtil.normalize("http://www.ibm.com:80/" , false));
        // A non-default port is kept as given rather than replaced by 80.
        Assert.assertEquals("http://www.ibm.com:81/", UriUtil.normalize("http://www.ibm.com:81/" , false));
        Assert.assertEquals("http://www.ibm.com:80/path", UriUtil.normalize("http://www.ibm.com/path" , false));
        Assert.assertEquals("http://www.ibm.com:80/path", UriUtil.normalize("HTTP://WWW.IBM.COM/path", false));
        // With decoding on, %20 in the path becomes a space; the next case shows '+' is also read
        // as a space, and with decoding off the escape is kept.
        Assert.assertEquals("http://www.ibm.com:80/test decode/", UriUtil.normalize("http://www.ibm.com/test%20decode/" , true));
        Assert.assertEquals("http://www.ibm.com:80/test decode/", UriUtil.normalize("http://www.ibm.com/test+decode/" , true));
        Assert.assertEquals("http://www.ibm.com:80/test%20decode/", UriUtil.normalize("http://www.ibm.com/test%20decode/" , false));
        // A bare '?' with no query text is removed, leaving just the path.
        Assert.assertEquals("http://www.ibm.com:80/path", UriUtil.normalize("http://www.ibm.com/path?" , false));
        Assert.assertEquals("http://www.ibm.com:80/path?query=test decode", UriUtil.normalize("http://www.ibm.com/path?query=test%20decode" , true));
        Assert.assertEquals("http://www.ibm.com:80/path?query=test decode", UriUtil.normalize("http://www.ibm.com/path?query=test+decode" , true));
        Assert.assertEquals("http://www.ibm.com:80/path?query=test%20decode", UriUtil.normalize("http://www.ibm.com/path?query=test%20decode" , false));
        Assert.assertEquals("http://www.ibm.com:80/path", UriUtil.normalize("http://www.ibm.com/path#" , false));
        Assert.assertEquals("http://www.ibm.com:80/path", UriUtil.normalize("http://www.ibm.com/path#fragment" , false));
        // The query survives while the fragment after '#' is cut off.
        Assert.assertEquals("http://www.ibm.com:80/path?query=value", UriUtil.normalize("http://www.ibm.com/path?query=value#fragment" , false));
        // For https the default port made explicit is 443.
        Assert.assertEquals("https://www.ibm.com:443/", UriUtil.normalize("https://www.ibm.com" , false));


        // The expected path here is the IllegalArgumentException catch. If normalize returns
        // instead, assertNull or fail throws AssertionFailedError, an Error that escapes both
        // catch blocks and fails the test; any other Exception is turned into a failure by the
        // last catch.
        try {
            Assert.assertNull(UriUtil.normalize(null, false));
            Assert.fail("Excpected IllegalArgumentException");
        } catch (IllegalArgumentException e) {
            // ok
        } catch (Exception e) {
            Assert.fail("Excpected IllegalArgumentException");
        }

        // An empty string is rejected the same way as null.
        try {
            Assert.assertNull(UriUtil.normalize("", false));
            Assert.fail("Excpected IllegalArgumentException");
        } catch (IllegalArgumentException e) {
            // ok
        } catch (Exception e) {
            Assert.fail("Excpected IllegalArgumentException");
        }

        // A URI that has a scheme but no "//" authority is rejected even though it is well formed.
        try {
            Assert.assertNull(UriUtil.normalize("news:comp.lang.java", false));
            Assert.fail("Excpected IllegalArgumentException");
        } catch (IllegalArgumentException e) {
            // ok
        } catch (Exception e) {
            Assert.fail("Excpected IllegalArgumentException");
        }

        // A bare relative path with no scheme or host is rejected too.
        try {
            Assert.assertNull(UriUtil.normalize("/jazz/testing", false));
            Assert.fail("Excpected IllegalArgumentException");
        } catch (IllegalArgumentException e) {
            // ok
        } catch (Exception e) {
            Assert.fail("Excpected IllegalArgumentException");
        }

    }

    /**
     * With null scheme and host and port -1, which java.net.URI uses for no port, the result is a
     * relative URI. The %3F, %3D and %26 escapes must come back unchanged from getRawPath, so they
     * are neither decoded nor turned into a query.
     */
    public void testFromComponents01() throws Exception {
        String pathSeg = "/dwa/rdm/%3Fversion%3D2%26prodID%3D0%26urn%3Durn%3Atelelogic%3A%3A1-4cc6d01147cd73e9-O-1-00000020";
        URI uri = UriUtil.fromComponents(null, null, -1, pathSeg, null, null);
        Assert.assertEquals(pathSeg, uri.getRawPath());
        Assert.assertNull(uri.getRawQuery());
        Assert.assertNull(uri.getRawFragment());
    }

    public void testFromComponents02() throws Exception {
        String pathSeg = "/dwa/rdm/%3Fversion%3D2%26prodID%3D0%26urn%3Durn%3Atelelogic%3A%3A1-4cc6d01147cd73e9-O-1-00000020";
        URI uri = UriUtil.fromComponents("http", "galbenia.net", 8080, pathSeg, null, null);
        assertEquals("http", uri.getScheme());
        assertEquals("galbenia.net", uri.getHost());
        assertEquals(8080, uri.getPort());
        Assert.assertEquals(pathSeg, uri.getRawPath());
        Assert.assertNull(uri.getRawQuery());
        Assert.assertNull(uri.getRawFragment());
    }

    public void testFromComponents03() throws Exception {
        String pathSeg = "/";
        URI uri = UriUtil.fromComponents("http", "galbenia.net", 80, pathSeg, null, null);
        Assert.assertEquals(pathSeg, uri.getRawPath());
        Assert.assertNull(uri.getRawQuery());
        Assert.assertNull(uri.getRawFragment());
    }

    public void testFromComponents04() throws Exception {
        // Once a host is given, a null path is filled in as "/"; the next two cases check that
        // this still holds with only a query or only a fragment.
        URI uri = UriUtil.fromComponents("http", "galbenia.net", 80, null, null, null);
        Assert.assertEquals("/", uri.getRawPath());
        Assert.assertNull(uri.getRawQuery());
        Assert.assertNull(uri.getRawFragment());
    }

    public void testFromComponents05() throws Exception {
        String query = "foo=bar";
        URI uri = UriUtil.fromComponents("http", "galbenia.net", 80, null, query, null);
        Assert.assertEquals("/", uri.getRawPath());
        Assert.assertEquals(query, uri.getRawQuery());
        Assert.assertNull(uri.getRawFragment());
    }

    public void testFromComponents06() throws Exception {
        String fragment = "fragment";
        URI uri = UriUtil.fromComponents("http", "galbenia.net", 80, null, null, fragment);
        Assert.assertEquals("/", uri.getRawPath());
        Assert.assertNull(uri.getRawQuery());
        Assert.assertEquals(fragment, uri.getRawFragment());
    }

    /**
     * The path mixes an escaped '+' with literal sub-delimiters, ':' and '@', all legal in a path;
     * the raw path must match exactly, so nothing is escaped twice or decoded.
     */
    public void testFromComponents07() throws Exception {
        String pathSeg = "/dwa/rdm/%2B!$/&'()*+,;=/:@";
        URI uri = UriUtil.fromComponents("http", "galbenia.net", 80, pathSeg, null, null);
        Assert.assertEquals(pathSeg, uri.getRawPath());
        Assert.assertNull(uri.getRawQuery());
        Assert.assertNull(uri.getRawFragment());
    }

    public void testFromComponents08() throws Exception {
        // '/' and '?' are legal inside a query and must stay literal.
        String query = "foo=bar&zotz=/?";
        String pathSeg = "/dwa/rdm/%2B!$/&'()*+,;=/:@";
        URI uri = UriUtil.fromComponents("http", "galbenia.net", 80, pathSeg, query, null);
        Assert.assertEquals(pathSeg, uri.getRawPath());
        Assert.assertEquals(query, uri.getRawQuery());
        Assert.assertNull(uri.getRawFragment());
    }

    public void testFromComponents09() throws Exception {
        // The fragment likewise keeps '/' and '?' unescaped next to a path and query.
        String fragment = "/fragment?";
        String query = "foo=bar&zotz=/?";
        String pathSeg = "/dwa/rdm/%2B!$/&'()*+,;=/:@";
        URI uri = UriUtil.fromComponents("http", "galbenia.net", 80, pathSeg, query, fragment);
        Assert.assertEquals(pathSeg, uri.getRawPath());
        Assert.assertEquals(query, uri.getRawQuery());
        Assert.assertEquals(fragment, uri.getRawFragment());
    }

    /**
     * The raw path, toString and toASCIIString must all equal the input, so existing escapes are
     * neither decoded nor escaped again.
     */
    public void testToRelative01() throws Exception {
        String pathSeg = "/dwa/rdm/%3Fversion%3D2%26prodID%3D0%26urn%3Durn%3Atelelogic%3A%3A1-4cc6d01147cd73e9-O-1-00000020";
        URI uri = UriUtil.toRelativeUri(pathSeg);
        Assert.assertEquals(pathSeg, uri.getRawPath());
        Assert.assertEquals(pathSeg, uri.toString());
        Assert.assertEquals(pathSeg, uri.toASCIIString());
    }

    public void testToRelative02() throws Exception {
        String pathSeg = "/dwa/rdm/%3Fversion%3D2%26prodID%3D0%26urn%3Durn%3Atelelogic%3A%3A1-4cc6d01147cd73e9-O-1-00000020";
        // With false, the two-argument form returns the text unchanged, escapes included.
        String uri = UriUtil.toRelativeUri(pathSeg, false);
        Assert.assertEquals(pathSeg, uri);
    }

    /**
     * With true, escapes are decoded, so %20 comes back as a space.
     */
    public void testToRelative03() throws Exception {
        String pathSeg = "/dwa/rdm/ /";
        String encodedPathSeg = "/dwa/rdm/%20/";
        String uri = UriUtil.toRelativeUri(encodedPathSeg, true);
        Assert.assertEquals(pathSeg, uri);
    }

}
