/*
 * Measures how long a TDB-backed dataset provider takes to store a large number of small named
 * graphs. Each run starts from an empty store directory, which setup creates and teardown deletes,
 * so no run sees data left by another. The single test opens a provider on that directory. For
 * each index it builds an RDF/XML document from a shared template, parses it into an in-memory
 * Jena model and stores that model under a URI ending in the same index. Every hundred resources
 * it prints a timestamped progress line, so elapsed time is read from the console; nothing is
 * asserted about the stored content.
 */
package com.ibm.team.jis.lqe.dataset.tdb;

import com.hp.hpl.jena.rdf.model.Model;
import com.hp.hpl.jena.rdf.model.ModelFactory;
import com.ibm.team.jis.lqe.acp.BasicAcpChallengePolicy;
import com.ibm.team.jis.lqe.dataset.IDatasetProvider;
import com.ibm.team.jis.lqe.http.client.BasicHttpContextFactory;
import com.ibm.team.jis.lqe.testutils.TestUtils;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.InputStream;
import java.util.Date;

import org.apache.commons.configuration.Configuration;
import org.junit.After;
import org.junit.Assert;
import org.junit.Before;
import org.junit.Test;

/**
 * JUnit 4 builds a new instance of this class for each test method, so the constructor, before and
 * after all run around every test.
 */
public class TdbDatasetProviderPerfTests {

    /**
     * Root directory of the TDB store under test, set once in the constructor from the shared test
     * temp directory; before and after both wipe it.
     */
    final File TDB_FILE_PERF;

    /**
     * Number of resources stored by testPerf; with the print interval of 100 this gives 1000
     * progress lines, the last one reading 100000.
     */
    static final int TEST_RESOURCE_COUNT = 100000;

    static final int TEST_TRIPLE_COUNT = 100;

    /**
     * Held in a field rather than a local so that after can still close the provider when testPerf
     * fails before its own close.
     */
    IDatasetProvider _perf = null;
    /**
     * Never assigned in this class, so the factory in testPerf receives null for the
     * configuration.
     */
    Configuration _config = null;

    /**
     * Only computes the path here; the directory itself is created fresh in before.
     */
    public TdbDatasetProviderPerfTests() throws Exception {
        File configDir = TestUtils.getTestTempDir();
        TDB_FILE_PERF = new File(configDir, "tdbperf");
    }

    @Before
    public void before() throws Exception {
        // Reset so that after only ever closes a provider opened by the current test.
        _perf = null;
        // Removes leftovers from an earlier, possibly aborted run so the TDB store starts empty.
        TestUtils.deleteFileOrDir(TDB_FILE_PERF);
        // mkdirs returns false if the directory already exists or could not be created, so this
        // stops the test before a provider is opened on a directory that was not freshly made.
        Assert.assertTrue(TDB_FILE_PERF.mkdirs());
    }

    @After
    public void after() throws Exception {
        // Close failures are swallowed so the directory below is still deleted; the isOpen check
        // skips a provider that testPerf has already closed.
        try {
            if ((null != _perf) && _perf.isOpen()) {
                _perf.close();
            }
        } catch (Exception e) {
            // do nothing
        }
        _perf = null;
        // Deleting the store after each run keeps the files for 100000 graphs from piling up in
        // the temp directory.
        TestUtils.deleteFileOrDir(TDB_FILE_PERF);
    }

    @Test
    public void testPerf() throws Exception {
        // The canonical path removes relative or symbolic parts of the temp directory before the
        // factory gets it; the HTTP context factory and challenge policy are the basic
        // implementations, and the last argument is null.
        _perf = DatasetProviderFactory.createTdbProvider(TDB_FILE_PERF.getCanonicalPath(), _config,
                BasicHttpContextFactory.getInstance(), new BasicAcpChallengePolicy(), null);
        // Opened once and reused for every insert, so the loop below times writes rather than
        // store setup.
        _perf.open();

        for (int i = 0; i < TEST_RESOURCE_COUNT; i++) {
            // A new stream is built for each index because every document carries its own number
            // in three places.
            InputStream instream = getGraph(i);
            // A fresh model per resource keeps the graphs separate; reading into one shared model
            // would add each document's triples to all earlier ones.
            Model m = ModelFactory.createDefaultModel();
            // A null base URI is enough because the only subject in the template is an absolute
            // URI; with no language argument Jena parses the stream as RDF/XML.
            m.read(instream, null);
            // Closing a ByteArrayInputStream releases nothing, but the stream is fully consumed by
            // the read above.
            instream.close();
            // The graph name equals the rdf:about subject inside the document, e.g. index 7 is
            // stored under .../resource/7 and its subject is .../resource/7.
            _perf.setNamedModel("https://testserver.example:9443/testtrsprovider/resource/" + i, m);
            // True after every hundredth stored resource: i = 99, 199, and so on up to 99999.
            if ((i + 1) % (100) == 0) {
                // Integer division followed by the literal 00 rebuilds the count: for i = 199, (i
                // + 1) / 100 is 2 and the line shows 200; for i = 99999 it is 1000 followed by 00,
                // i.e. 100000.
                System.out.println((i + 1) / (100) + "00\t at: " + new Date());
            }
        }

        // Closing inside the test counts the close in the run; after checks isOpen before trying a
        // second close.
        _perf.close();

    }


    /**
     * RDF/XML describing one resource with many typed string properties, a title, a description
     * and a j.1:accessControl reference that points to acp/0 in every generated document. %NUMBER%
     * appears in the subject URI, the description and the title, so generated documents differ
     * only in those three places. Lines end in CRLF.
     */
    public static final String RESOURCE_TEMPLATE = "<rdf:RDF\r\n"
            + "    xmlns:dc_terms=\"http://purl.org/dc/terms/\"\r\n"
            + "    xmlns:rdf=\"http://www.w3.org/1999/02/22-rdf-syntax-ns#\"\r\n"
            + "    xmlns:oslc_trs=\"http://open-services.net/ns/core/trs#\"\r\n"
            + "    xmlns:j.0=\"http://example.org/ns/1.0/\"\r\n"
            + "    xmlns:j.1=\"http://open-services.net/ns/access#\" > \r\n"
            + "  <rdf:Description rdf:about=\"https://testserver.example:9443/testtrsprovider/resource/%NUMBER%\">\r\n"
            + "    <j.0:prop56 rdf:datatype=\"http://www.w3.org/2001/XMLSchema#string\">Property value 56</j.0:prop56>\r\n"
            + "    <j.0:prop57 rdf:datatype=\"http://www.w3.org/2001/XMLSchema#string\">Property value 57</j.0:prop57>\r\n"
            + "    <j.0:prop31 rdf:datatype=\"http://www.w3.org/2001/XMLSchema#string\">Property value 31</j.0:prop31>\r\n"
            + "    <j.0:prop39 rdf:datatype=\"http://www.w3.org/2001/XMLSchema#string\">Property value 39</j.0:prop39>\r\n"
            + "    <j.0:prop11 rdf:datatype=\"http://www.w3.org/2001/XMLSchema#string\">Property value 11</j.0:prop11>\r\n"
            + "    <j.0:prop74 rdf:datatype=\"http://www.w3.org/2001/XMLSchema#string\">Property value 74</j.0:prop74>\r\n"
            + "    <j.0:prop76 rdf:datatype=\"http://www.w3.org/2001/XMLSchema#string\">Property value 76</j.0:prop76>\r\n"
            + "    <j.0:prop29 rdf:datatype=\"http://www.w3.org/2001/XMLSchema#string\">Property value 29</j.0:prop29>\r\n"
            + "    <j.0:prop41 rdf:datatype=\"http://www.w3.org/2001/XMLSchema#string\">Property value 41</j.0:prop41>\r\n"
            + "    <j.0:prop64 rdf:datatype=\"http://www.w3.org/2001/XMLSchema#string\">Property value 64</j.0:prop64>\r\n"
            + "    <dc_terms:description rdf:datatype=\"http://www.w3.org/2001/XMLSchema#string\">description of %NUMBER%</dc_terms:description>\r\n"
            + "    <j.0:prop75 rdf:datatype=\"http://www.w3.org/2001/XMLSchema#string\">Property value 75</j.0:prop75>\r\n"
            + "    <j.0:prop20 rdf:datatype=\"http://www.w3.org/2001/XMLSchema#string\">Property value 20</j.0:prop20>\r\n"
            + "    <j.0:prop93 rdf:datatype=\"http://www.w3.org/2001/XMLSchema#string\">Property value 93</j.0:prop93>\r\n"
            + "    <j.0:prop17 rdf:datatype=\"http://www.w3.org/2001/XMLSchema#string\">Property value 17</j.0:prop17>\r\n"
            + "    <j.0:prop80 rdf:datatype=\"http://www.w3.org/2001/XMLSchema#string\">Property value 80</j.0:prop80>\r\n"
            + "    <j.0:prop60 rdf:datatype=\"http://www.w3.org/2001/XMLSchema#string\">Property value 60</j.0:prop60>\r\n"
            + "    <j.1:accessControl rdf:resource=\"https://testserver.example:9443/testtrsprovider/acp/0\"/>\r\n"
            + "    <j.0:prop71 rdf:datatype=\"http://www.w3.org/2001/XMLSchema#string\">Property value 71</j.0:prop71>\r\n"
            + "    <j.0:prop68 rdf:datatype=\"http://www.w3.org/2001/XMLSchema#string\">Property value 68</j.0:prop68>\r\n"
            + "    <j.0:prop77 rdf:datatype=\"http://www.w3.org/2001/XMLSchema#string\">Property value 77</j.0:prop77>\r\n"
            + "    <j.0:prop79 rdf:datatype=\"http://www.w3.org/2001/XMLSchema#string\">Property value 79</j.0:prop79>\r\n"
            + "    <j.0:prop81 rdf:datatype=\"http://www.w3.org/2001/XMLSchema#string\">Property value 81</j.0:prop81>\r\n"
            + "    <j.0:prop65 rdf:datatype=\"http://www.w3.org/2001/XMLSchema#string\">Property value 65</j.0:prop65>\r\n"
            + "    <j.0:prop66 rdf:datatype=\"http://www.w3.org/2001/XMLSchema#string\">Property value 66</j.0:prop66>\r\n"
            + "    <j.0:prop89 rdf:datatype=\"http://www.w3.org/2001/XMLSchema#string\">Property value 89</j.0:prop89>\r\n"
            + "    <j.0:prop25 rdf:datatype=\"http://www.w3.org/2001/XMLSchema#string\">Property value 25</j.0:prop25>\r\n"
            + "    <j.0:prop26 rdf:datatype=\"http://www.w3.org/2001/XMLSchema#string\">Property value 26</j.0:prop26>\r\n"
            + "    <j.0:prop34 rdf:datatype=\"http://www.w3.org/2001/XMLSchema#string\">Property value 34</j.0:prop34>\r\n"
            + "    <j.0:prop6 rdf:datatype=\"http://www.w3.org/2001/XMLSchema#string\">Property value 6</j.0:prop6>\r\n"
            + "    <j.0:prop0 rdf:datatype=\"http://www.w3.org/2001/XMLSchema#string\">Property value 0</j.0:prop0>\r\n"
            + "    <j.0:prop23 rdf:datatype=\"http://www.w3.org/2001/XMLSchema#string\">Property value 23</j.0:prop23>\r\n"
            + "    <j.0:prop69 rdf:datatype=\"http://www.w3.org/2001/XMLSchema#string\">Property value 69</j.0:prop69>\r\n"
            + "    <j.0:prop37 rdf:datatype=\"http://www.w3.org/2001/XMLSchema#string\">Property value 37</j.0:prop37>\r\n"
            + "    <j.0:prop36 rdf:datatype=\"http://www.w3.org/2001/XMLSchema#string\">Property value 36</j.0:prop36>\r\n"
            + "    <j.0:prop44 rdf:datatype=\"http://www.w3.org/2001/XMLSchema#string\">Property value 44</j.0:prop44>\r\n"
            + "    <j.0:prop53 rdf:datatype=\"http://www.w3.org/2001/XMLSchema#string\">Property value 53</j.0:prop53>\r\n"
            + "    <j.0:prop54 rdf:datatype=\"http://www.w3.org/2001/XMLSchema#string\">Property value 54</j.0:prop54>\r\n"
            + "    <j.0:prop55 rdf:datatype=\"http://www.w3.org/2001/XMLSchema#string\">Property value 55</j.0:prop55>\r\n"
            + "    <j.0:prop1 rdf:datatype=\"http://www.w3.org/2001/XMLSchema#string\">Property value 1</j.0:prop1>\r\n"
            + "    <j.0:prop42 rdf:datatype=\"http://www.w3.org/2001/XMLSchema#string\">Property value 42</j.0:prop42>\r\n"
            + "    <j.0:prop43 rdf:datatype=\"http://www.w3.org/2001/XMLSchema#string\">Property value 43</j.0:prop43>\r\n"
            + "    <j.0:prop94 rdf:datatype=\"http://www.w3.org/2001/XMLSchema#string\">Property value 94</j.0:prop94>\r\n"
            + "    <j.0:prop95 rdf:datatype=\"http://www.w3.org/2001/XMLSchema#string\">Property value 95</j.0:prop95>\r\n"
            + "    <j.0:prop85 rdf:datatype=\"http://www.w3.org/2001/XMLSchema#string\">Property value 85</j.0:prop85>\r\n"
            + "    <j.0:prop72 rdf:datatype=\"http://www.w3.org/2001/XMLSchema#string\">Property value 72</j.0:prop72>\r\n"
            + "    <j.0:prop88 rdf:datatype=\"http://www.w3.org/2001/XMLSchema#string\">Property value 88</j.0:prop88>\r\n"
            + "    <j.0:prop45 rdf:datatype=\"http://www.w3.org/2001/XMLSchema#string\">Property value 45</j.0:prop45>\r\n"
            + "    <j.0:prop87 rdf:datatype=\"http://www.w3.org/2001/XMLSchema#string\">Property value 87</j.0:prop87>\r\n"
            + "    <j.0:prop19 rdf:datatype=\"http://www.w3.org/2001/XMLSchema#string\">Property value 19</j.0:prop19>\r\n"
            + "    <j.0:prop21 rdf:datatype=\"http://www.w3.org/2001/XMLSchema#string\">Property value 21</j.0:prop21>\r\n"
            + "    <j.0:prop22 rdf:datatype=\"http://www.w3.org/2001/XMLSchema#string\">Property value 22</j.0:prop22>\r\n"
            + "    <j.0:prop48 rdf:datatype=\"http://www.w3.org/2001/XMLSchema#string\">Property value 48</j.0:prop48>\r\n"
            + "    <j.0:prop40 rdf:datatype=\"http://www.w3.org/2001/XMLSchema#string\">Property value 40</j.0:prop40>\r\n"
            + "    <j.0:prop82 rdf:datatype=\"http://www.w3.org/2001/XMLSchema#string\">Property value 82</j.0:prop82>\r\n"
            + "    <j.0:prop51 rdf:datatype=\"http://www.w3.org/2001/XMLSchema#string\">Property value 51</j.0:prop51>\r\n"
            + "    <j.0:prop47 rdf:datatype=\"http://www.w3.org/2001/XMLSchema#string\">Property value 47</j.0:prop47>\r\n"
            + "    <j.0:prop27 rdf:datatype=\"http://www.w3.org/2001/XMLSchema#string\">Property value 27</j.0:prop27>\r\n"
            + "    <j.0:prop24 rdf:datatype=\"http://www.w3.org/2001/XMLSchema#string\">Property value 24</j.0:prop24>\r\n"
            + "    <j.0:prop33 rdf:datatype=\"http://www.w3.org/2001/XMLSchema#string\">Property value 33</j.0:prop33>\r\n"
            + "    <j.0:prop15 rdf:datatype=\"http://www.w3.org/2001/XMLSchema#string\">Property value 15</j.0:prop15>\r\n"
            + "    <j.0:prop14 rdf:datatype=\"http://www.w3.org/2001/XMLSchema#string\">Property value 14</j.0:prop14>\r\n"
            + "    <j.0:prop12 rdf:datatype=\"http://www.w3.org/2001/XMLSchema#string\">Property value 12</j.0:prop12>\r\n"
            + "    <j.0:prop4 rdf:datatype=\"http://www.w3.org/2001/XMLSchema#string\">Property value 4</j.0:prop4>\r\n"
            + "    <j.0:prop30 rdf:datatype=\"http://www.w3.org/2001/XMLSchema#string\">Property value 30</j.0:prop30>\r\n"
            + "    <j.0:prop38 rdf:datatype=\"http://www.w3.org/2001/XMLSchema#string\">Property value 38</j.0:prop38>\r\n"
            + "    <j.0:prop91 rdf:datatype=\"http://www.w3.org/2001/XMLSchema#string\">Property value 91</j.0:prop91>\r\n"
            + "    <j.0:prop58 rdf:datatype=\"http://www.w3.org/2001/XMLSchema#string\">Property value 58</j.0:prop58>\r\n"
            + "    <j.0:prop73 rdf:datatype=\"http://www.w3.org/2001/XMLSchema#string\">Property value 73</j.0:prop73>\r\n"
            + "    <j.0:prop61 rdf:datatype=\"http://www.w3.org/2001/XMLSchema#string\">Property value 61</j.0:prop61>\r\n"
            + "    <dc_terms:title rdf:datatype=\"http://www.w3.org/2001/XMLSchema#string\">title of %NUMBER%</dc_terms:title>\r\n"
            + "    <j.0:prop8 rdf:datatype=\"http://www.w3.org/2001/XMLSchema#string\">Property value 8</j.0:prop8>\r\n"
            + "    <j.0:prop62 rdf:datatype=\"http://www.w3.org/2001/XMLSchema#string\">Property value 62</j.0:prop62>\r\n"
            + "    <j.0:prop35 rdf:datatype=\"http://www.w3.org/2001/XMLSchema#string\">Property value 35</j.0:prop35>\r\n"
            + "    <j.0:prop90 rdf:datatype=\"http://www.w3.org/2001/XMLSchema#string\">Property value 90</j.0:prop90>\r\n"
            + "    <j.0:prop96 rdf:datatype=\"http://www.w3.org/2001/XMLSchema#string\">Property value 96</j.0:prop96>\r\n"
            + "    <j.0:prop2 rdf:datatype=\"http://www.w3.org/2001/XMLSchema#string\">Property value 2</j.0:prop2>\r\n"
            + "    <j.0:prop18 rdf:datatype=\"http://www.w3.org/2001/XMLSchema#string\">Property value 18</j.0:prop18>\r\n"
            + "    <j.0:prop7 rdf:datatype=\"http://www.w3.org/2001/XMLSchema#string\">Property value 7</j.0:prop7>\r\n"
            + "    <j.0:prop63 rdf:datatype=\"http://www.w3.org/2001/XMLSchema#string\">Property value 63</j.0:prop63>\r\n"
            + "    <j.0:prop86 rdf:datatype=\"http://www.w3.org/2001/XMLSchema#string\">Property value 86</j.0:prop86>\r\n"
            + "    <j.0:prop59 rdf:datatype=\"http://www.w3.org/2001/XMLSchema#string\">Property value 59</j.0:prop59>\r\n"
            + "    <j.0:prop9 rdf:datatype=\"http://www.w3.org/2001/XMLSchema#string\">Property value 9</j.0:prop9>\r\n"
            + "    <j.0:prop92 rdf:datatype=\"http://www.w3.org/2001/XMLSchema#string\">Property value 92</j.0:prop92>\r\n"
            + "    <j.0:prop46 rdf:datatype=\"http://www.w3.org/2001/XMLSchema#string\">Property value 46</j.0:prop46>\r\n"
            + "    <j.0:prop70 rdf:datatype=\"http://www.w3.org/2001/XMLSchema#string\">Property value 70</j.0:prop70>\r\n"
            + "    <j.0:prop84 rdf:datatype=\"http://www.w3.org/2001/XMLSchema#string\">Property value 84</j.0:prop84>\r\n"
            + "    <j.0:prop78 rdf:datatype=\"http://www.w3.org/2001/XMLSchema#string\">Property value 78</j.0:prop78>\r\n"
            + "    <j.0:prop49 rdf:datatype=\"http://www.w3.org/2001/XMLSchema#string\">Property value 49</j.0:prop49>\r\n"
            + "    <j.0:prop50 rdf:datatype=\"http://www.w3.org/2001/XMLSchema#string\">Property value 50</j.0:prop50>\r\n"
            + "    <j.0:prop3 rdf:datatype=\"http://www.w3.org/2001/XMLSchema#string\">Property value 3</j.0:prop3>\r\n"
            + "    <j.0:prop52 rdf:datatype=\"http://www.w3.org/2001/XMLSchema#string\">Property value 52</j.0:prop52>\r\n"
            + "    <j.0:prop67 rdf:datatype=\"http://www.w3.org/2001/XMLSchema#string\">Property value 67</j.0:prop67>\r\n"
            + "    <j.0:prop83 rdf:datatype=\"http://www.w3.org/2001/XMLSchema#string\">Property value 83</j.0:prop83>\r\n"
            + "    <j.0:prop28 rdf:datatype=\"http://www.w3.org/2001/XMLSchema#string\">Property value 28</j.0:prop28>\r\n"
            + "    <j.0:prop10 rdf:datatype=\"http://www.w3.org/2001/XMLSchema#string\">Property value 10</j.0:prop10>\r\n"
            + "    <j.0:prop13 rdf:datatype=\"http://www.w3.org/2001/XMLSchema#string\">Property value 13</j.0:prop13>\r\n"
            + "    <j.0:prop16 rdf:datatype=\"http://www.w3.org/2001/XMLSchema#string\">Property value 16</j.0:prop16>\r\n"
            + "    <j.0:prop5 rdf:datatype=\"http://www.w3.org/2001/XMLSchema#string\">Property value 5</j.0:prop5>\r\n"
            + "    <j.0:prop32 rdf:datatype=\"http://www.w3.org/2001/XMLSchema#string\">Property value 32</j.0:prop32>\r\n"
            + "  </rdf:Description>\r\n" + "</rdf:RDF>\r\n";

    /**
     * Builds the RDF/XML document for resource number no as an in-memory byte stream; the template
     * is substituted again on every call, so that cost falls inside each loop iteration of
     * testPerf.
     */
    private static InputStream getGraph(int no) {
        // replaceAll treats the pattern as a regular expression; %NUMBER% contains no special
        // characters and the replacement holds only digits or a leading minus, so nothing needs
        // escaping. For no = 42 the subject becomes .../resource/42 and the title becomes "title
        // of 42".
        String graph = RESOURCE_TEMPLATE.replaceAll("%NUMBER%", String.valueOf(no));
        // getBytes uses the platform default charset; the template and the digits are ASCII, so
        // any ASCII-compatible default yields the same bytes, which the XML parser reads as UTF-8
        // since the document has no encoding declaration.
        return new ByteArrayInputStream(graph.getBytes());
    }

}
