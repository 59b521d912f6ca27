/*
 * Runs the validity client service on a live server and checks what it sends back. Tests store
 * validity records, each joining a source concept and content hash to a target concept and content
 * hash under a link type and a context. They then read the records back through yes/no checks,
 * bulk reads, queries for valid source or target versions, and lookups by concept and link types.
 * Other tests call the content hash provider singly, in bulk and through an external server URL.
 * Each test adds fresh UUIDs to its strings so its records stay apart from those of other tests
 * and runs. Lookups that find nothing come back either as a RestException with status 404 or as a
 * shorter or empty result, depending on the call.
 */
package com.ibm.team.repository.service.tests.validity;

import com.ibm.juno.server.RestException;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.common.tests.Secure;
import com.ibm.team.repository.common.tests.TestRunMode;
import com.ibm.team.repository.common.tests.utils.TestMode;
import com.ibm.team.repository.service.tests.AbstractRemoteServiceTestCase;
import com.ibm.team.repository.service.validity.IContentHashProvider.HashAndVersions;
import com.ibm.team.repository.service.validity.IContentHashProvider.HashAndVersionsWithError;
import com.ibm.team.repository.service.validity.IValidityClientService;
import com.ibm.team.repository.service.validity.IValidityClientService.IsValidQuery;
import com.ibm.team.repository.service.validity.IValidityClientService.QueryContentHash;
import com.ibm.team.repository.service.validity.IValidityClientService.QueryValidSourceVersions;
import com.ibm.team.repository.service.validity.IValidityClientService.QueryValidTargetVersions;
import com.ibm.team.repository.service.validity.IValidityClientService.QueryValidityByConceptAndTypes;
import com.ibm.team.repository.service.validity.IValidityClientService.ValidityByConceptAndTypesResult;
import com.ibm.team.repository.service.validity.IValidityClientService.ValidityInfo;
import com.ibm.team.repository.service.validity.IValidityClientService.ValidityInfoWithMetadata;
import com.ibm.team.repository.service.validity.IValidityClientService.VersionsMapping;

import java.util.Arrays;
import java.util.List;

/**
 * Every test gets its client from getValidityClientService and must store records with
 * addValidityInfo before it queries them. To update a record, a test changes a field on the same
 * ValidityInfo object and sends it again.
 */
@Secure
@TestRunMode(mode=TestMode.JTS)
public class ValidityServiceTests extends AbstractRemoteServiceTestCase {
    
    /**
     * The JUnit 3 style constructor passes the test method name to the base class, which uses it
     * to pick the test to run.
     */
    public ValidityServiceTests(String name) {
        super(name);
    }
    
    @Override
    protected void setUp() throws Exception {
        super.setUp();
    }
    
    /**
     * Looks up the service through the base class's getService with the proxy class and returns it
     * as IValidityClientService, the type every test calls through.
     */
    private IValidityClientService getValidityClientService() {
        return getService(IValidClientServiceProxy.class);
    }
    
    /**
     * Stores one valid and two invalid records in one call, checks each with isValid, then sends
     * one again with a new status to show that a second add updates the record rather than
     * failing.
     */
    public void testAddUpdateValidityInfo() throws Exception {
        
        // Each record gets its own UUID, so the three queries below each match only their own
        // record.
        UUID uid_1 = UUID.generate();
        UUID uid_2 = UUID.generate();
        UUID uid_3 = UUID.generate();
                
        ValidityInfo validityInfo_1 = new ValidityInfo(
                "info" + uid_1, 
                "validity description", 
                "scrConcept" + uid_1, 
                "srcContentHash" + uid_1, 
                "targetConcept" + uid_1, 
                "targetContentHash" + uid_1, 
                com.ibm.team.repository.service.internal.validitymodel.ValidityStatus.VALID_LITERAL.getValue(), 
                "A1", 
                "D1", 
                null, 
                null);
        
        ValidityInfo validityInfo_2 = new ValidityInfo(
                "info" + uid_2, 
                "validity description", 
                "scrConcept" + uid_2, 
                "srcContentHash" + uid_2, 
                "targetConcept" + uid_2, 
                "targetContentHash" + uid_2, 
                com.ibm.team.repository.service.internal.validitymodel.ValidityStatus.INVALID_LITERAL.getValue(), 
                "A1", 
                "D1", 
                null, 
                null);
        ValidityInfo validityInfo_3_1 = new ValidityInfo(
                "info node description" + uid_3, 
                null, 
                "scrConcept" + uid_3, 
                "srcContentHash" + uid_3, 
                "targetConcept" + uid_3, 
                "targetContentHash" + uid_3, 
                com.ibm.team.repository.service.internal.validitymodel.ValidityStatus.INVALID_LITERAL.getValue(), 
                "A1", 
                "D1", 
                null, 
                null);

        // The client comes from the server-side service registry, so each call below is a remote
        // request.
        IValidityClientService validityClient = getValidityClientService();   
        
        // The three records go in one batch, and every isValid query below copies the stored
        // record's key fields back.
        validityClient.addValidityInfo(new ValidityInfo[]{validityInfo_1, validityInfo_2, validityInfo_3_1});
        
        // checks
        boolean valid = validityClient.isValid(
                new IsValidQuery(
                        validityInfo_1.linkType, 
                        validityInfo_1.sourceConceptId, 
                        validityInfo_1.sourceContentHash, 
                        validityInfo_1.targetConceptId, 
                        validityInfo_1.targetContentHash, 
                        validityInfo_1.contextName,
                        null,
                        null));
        // validityInfo_1 was stored with VALID_LITERAL, so isValid must say true. validityInfo_2
        // and validityInfo_3_1 were stored as INVALID_LITERAL and must say false.
        assertTrue(valid);
        
        valid = validityClient.isValid(
                new IsValidQuery(
                        validityInfo_2.linkType, 
                        validityInfo_2.sourceConceptId, 
                        validityInfo_2.sourceContentHash, 
                        validityInfo_2.targetConceptId, 
                        validityInfo_2.targetContentHash, 
                        validityInfo_2.contextName,
                        null,
                        null));
        assertFalse(valid);
        
        valid = validityClient.isValid(
                new IsValidQuery(
                        validityInfo_3_1.linkType, 
                        validityInfo_3_1.sourceConceptId, 
                        validityInfo_3_1.sourceContentHash, 
                        validityInfo_3_1.targetConceptId, 
                        validityInfo_3_1.targetContentHash, 
                        validityInfo_3_1.contextName,
                        null,
                        null));
        assertFalse(valid);
        
       // change validityInfo_3_1
       validityInfo_3_1.status = 0;  // VALID_LITERAL
        
       // The object is re-added with the same link type, concepts, hashes and context, so the
       // service must treat it as an update of the record stored above.
       validityClient.addValidityInfo(new ValidityInfo[]{validityInfo_3_1});
        
       valid = validityClient.isValid(
               new IsValidQuery(
                       validityInfo_3_1.linkType, 
                       validityInfo_3_1.sourceConceptId, 
                       validityInfo_3_1.sourceContentHash, 
                       validityInfo_3_1.targetConceptId, 
                       validityInfo_3_1.targetContentHash, 
                       validityInfo_3_1.contextName,
                       null,
                       null));
       // A true result here shows the status change reached the server; had the second add created
       // a separate record instead, the query could still return false.
       assertTrue(valid);
        
    }
    /**
     * Repeats the add-and-update flow, then checks that version ids passed in queries are kept
     * against the matching record and come back from getValidityInfo.
     */
    public void testIsValidWithAddtionalVersions() throws Exception {
        
        UUID uid_1 = UUID.generate();
        UUID uid_2 = UUID.generate();
        UUID uid_3 = UUID.generate();
                
        ValidityInfo validityInfo_1 = new ValidityInfo(
                "info" + uid_1, 
                "validity description", 
                "scrConcept" + uid_1, 
                "srcContentHash" + uid_1, 
                "targetConcept" + uid_1, 
                "targetContentHash" + uid_1, 
                com.ibm.team.repository.service.internal.validitymodel.ValidityStatus.VALID_LITERAL.getValue(), 
                "A1", 
                "D1", 
                null, 
                null);
        
        ValidityInfo validityInfo_2 = new ValidityInfo(
                "info" + uid_2, 
                "validity description", 
                "scrConcept" + uid_2, 
                "srcContentHash" + uid_2, 
                "targetConcept" + uid_2, 
                "targetContentHash" + uid_2, 
                com.ibm.team.repository.service.internal.validitymodel.ValidityStatus.INVALID_LITERAL.getValue(), 
                "A1", 
                "D1", 
                null, 
                null);
        ValidityInfo validityInfo_3_1 = new ValidityInfo(
                "info node description" + uid_3, 
                null, 
                "scrConcept" + uid_3, 
                "srcContentHash" + uid_3, 
                "targetConcept" + uid_3, 
                "targetContentHash" + uid_3, 
                com.ibm.team.repository.service.internal.validitymodel.ValidityStatus.INVALID_LITERAL.getValue(), 
                "A1", 
                "D1", 
                null, 
                null);

        IValidityClientService validityClient = getValidityClientService();   
        
        validityClient.addValidityInfo(new ValidityInfo[]{validityInfo_1, validityInfo_2, validityInfo_3_1});
        
        // checks
        boolean valid = validityClient.isValid(
                new IsValidQuery(
                        validityInfo_1.linkType, 
                        validityInfo_1.sourceConceptId, 
                        validityInfo_1.sourceContentHash, 
                        validityInfo_1.targetConceptId, 
                        validityInfo_1.targetContentHash, 
                        validityInfo_1.contextName,
                        null,
                        null));
        assertTrue(valid);
        
        valid = validityClient.isValid(
                new IsValidQuery(
                        validityInfo_2.linkType, 
                        validityInfo_2.sourceConceptId, 
                        validityInfo_2.sourceContentHash, 
                        validityInfo_2.targetConceptId, 
                        validityInfo_2.targetContentHash, 
                        validityInfo_2.contextName,
                        null,
                        null));
        assertFalse(valid);
        
        valid = validityClient.isValid(
                new IsValidQuery(
                        validityInfo_3_1.linkType, 
                        validityInfo_3_1.sourceConceptId, 
                        validityInfo_3_1.sourceContentHash, 
                        validityInfo_3_1.targetConceptId, 
                        validityInfo_3_1.targetContentHash, 
                        validityInfo_3_1.contextName,
                        null,
                        null));
        assertFalse(valid);
        
       // change validityInfo_3_1
       validityInfo_3_1.status = 0;  // VALID_LITERAL
        
       validityClient.addValidityInfo(new ValidityInfo[]{validityInfo_3_1});
       
       // Unlike the earlier queries, this one carries source version v13 and target version v23,
       // and the assertions after getValidityInfo expect both to be stored against the record.
       valid = validityClient.isValid(
               new IsValidQuery(
                       validityInfo_3_1.linkType, 
                       validityInfo_3_1.sourceConceptId, 
                       validityInfo_3_1.sourceContentHash, 
                       validityInfo_3_1.targetConceptId, 
                       validityInfo_3_1.targetContentHash, 
                       validityInfo_3_1.contextName,
                       new String[]{"v13"},
                       new String[]{"v23"}));
       assertTrue(valid);
       
       // query_1 brings a second pair of versions, v11 and v21, for the same record. The test
       // expects them to be added to v13 and v23, not to replace them.
       IsValidQuery query_1 = new IsValidQuery(
               validityInfo_3_1.linkType, 
               validityInfo_3_1.sourceConceptId, 
               validityInfo_3_1.sourceContentHash, 
               validityInfo_3_1.targetConceptId, 
               validityInfo_3_1.targetContentHash, 
               validityInfo_3_1.contextName,
               new String[]{"v11"},
               new String[]{"v21"});
       
       // query_2 matches validityInfo_2, which was stored without versions, so v12 and v22 should
       // be its only ids.
       IsValidQuery query_2 = new IsValidQuery(
               validityInfo_2.linkType, 
               validityInfo_2.sourceConceptId, 
               validityInfo_2.sourceContentHash, 
               validityInfo_2.targetConceptId, 
               validityInfo_2.targetContentHash, 
               validityInfo_2.contextName,
               new String[]{"v12"},
               new String[]{"v22"});
       
       // Results are read by index, so the test expects them in the same order as the queries:
       // info[0] for query_1 and info[1] for query_2.
       ValidityInfoWithMetadata[] info = validityClient.getValidityInfo(
               new IsValidQuery[]{query_1, query_2});
       
       // info[0] holds two versions on each side, one from the isValid call and one from query_1
       // itself, which shows that getValidityInfo also records the versions it is given.
       assertTrue(info.length == 2);
       assertTrue(info[0].sourceVersionIds.length == 2);
       assertTrue(info[0].targetVersionIds.length == 2);
       // The service may return versions in any order, so both arrays are sorted before reading by
       // index. As strings "v11" sorts before "v13" and "v21" before "v23", which gives the
       // expected positions 0 and 1.
       Arrays.sort(info[0].sourceVersionIds);
       Arrays.sort(info[0].targetVersionIds);
       assertEquals(info[0].sourceVersionIds[0], "v11");
       assertEquals(info[0].targetVersionIds[0], "v21");
       assertEquals(info[0].sourceVersionIds[1], "v13");
       assertEquals(info[0].targetVersionIds[1], "v23");
       // validityInfo_2 was never queried with versions before query_2, so each side holds one id,
       // v12 and v22.
       assertTrue(info[1].sourceVersionIds.length == 1);
       assertTrue(info[1].targetVersionIds.length == 1);
       assertEquals(info[1].sourceVersionIds[0], "v12");
       assertEquals(info[1].targetVersionIds[0], "v22");
        
    }
    /**
     * Uses the stored record's key but a different context name, and expects isValid to throw
     * instead of returning false.
     */
    public void testIsValidNoLinkFound() throws Exception {
        UUID uid_1 = UUID.generate();
        
        ValidityInfo validityInfo_1 = new ValidityInfo(
                "info" + uid_1, 
                "validity description", 
                "scrConcept" + uid_1, 
                "srcContentHash" + uid_1, 
                "targetConcept" + uid_1, 
                "targetContentHash" + uid_1, 
                com.ibm.team.repository.service.internal.validitymodel.ValidityStatus.VALID_LITERAL.getValue(), 
                "A1", 
                "D1", 
                null, 
                null);
        
        IValidityClientService validityClient = getValidityClientService(); 
        
        validityClient.addValidityInfo(new ValidityInfo[]{validityInfo_1});
        
        // checks
        try {
            // Every key field matches the stored record except the context, "Somethingelse"
            // instead of "A1", so no record matches.
            validityClient.isValid(
                    new IsValidQuery(
                            validityInfo_1.linkType, 
                            validityInfo_1.sourceConceptId, 
                            validityInfo_1.sourceContentHash, 
                            validityInfo_1.targetConceptId, 
                            validityInfo_1.targetContentHash, 
                            "Somethingelse",
                            null,
                            null));
            // Reaching this line means isValid returned a value for a missing record, which the
            // test counts as failure.
            fail();
        } catch (RestException e) {
           // A missing link comes back as an HTTP 404 in the RestException, not as false. Callers
           // must tell not-found apart from invalid.
           assertTrue(e.getStatus() == 404);
        }        
        
    }

    /**
     * Like testAddUpdateValidityInfo, but all three records are updated in one second batch, and
     * queries give the context as the literal "A1".
     */
    public void testBulkAddUpdateValidityInfo() throws Exception {
        
        UUID uid_1 = UUID.generate();
        UUID uid_2 = UUID.generate();
        UUID uid_3 = UUID.generate();
                
        ValidityInfo validityInfo_1 = new ValidityInfo(
                "info" + uid_1, 
                "validity description", 
                "scrConcept" + uid_1, 
                "srcContentHash" + uid_1, 
                "targetConcept" + uid_1, 
                "targetContentHash" + uid_1, 
                com.ibm.team.repository.service.internal.validitymodel.ValidityStatus.VALID_LITERAL.getValue(), 
                "A1", 
                "D1", 
                null, 
                null);
        
        ValidityInfo validityInfo_2 = new ValidityInfo(
                "info" + uid_2, 
                "validity description", 
                "scrConcept" + uid_2, 
                "srcContentHash" + uid_2, 
                "targetConcept" + uid_2, 
                "targetContentHash" + uid_2, 
                com.ibm.team.repository.service.internal.validitymodel.ValidityStatus.INVALID_LITERAL.getValue(), 
                "A1", 
                "D1", 
                null, 
                null);
        ValidityInfo validityInfo_3_1 = new ValidityInfo(
                "info node description" + uid_3, 
                null, 
                "scrConcept" + uid_3, 
                "srcContentHash" + uid_3, 
                "targetConcept" + uid_3, 
                "targetContentHash" + uid_3, 
                com.ibm.team.repository.service.internal.validitymodel.ValidityStatus.INVALID_LITERAL.getValue(), 
                "A1", 
                "D1", 
                null, 
                null);

        IValidityClientService validityClient = getValidityClientService();   
        
        validityClient.addValidityInfo(new ValidityInfo[]{validityInfo_1, validityInfo_2, validityInfo_3_1});
        
        // checks
        boolean valid = validityClient.isValid(
                new IsValidQuery(
                        validityInfo_1.linkType, 
                        validityInfo_1.sourceConceptId, 
                        validityInfo_1.sourceContentHash, 
                        validityInfo_1.targetConceptId, 
                        validityInfo_1.targetContentHash, 
                        "A1",
                        null,
                        null));
        // The literal "A1" stands where the other tests pass contextName. It equals the context
        // given to every record here, so the same three records match.
        assertTrue(valid);
        
        valid = validityClient.isValid(
                new IsValidQuery(
                        validityInfo_2.linkType, 
                        validityInfo_2.sourceConceptId, 
                        validityInfo_2.sourceContentHash, 
                        validityInfo_2.targetConceptId, 
                        validityInfo_2.targetContentHash, 
                        "A1",
                        null,
                        null));
        assertFalse(valid);
        
        valid = validityClient.isValid(
                new IsValidQuery(
                        validityInfo_3_1.linkType, 
                        validityInfo_3_1.sourceConceptId, 
                        validityInfo_3_1.sourceContentHash, 
                        validityInfo_3_1.targetConceptId, 
                        validityInfo_3_1.targetContentHash, 
                        "A1",
                        null,
                        null));
        assertFalse(valid);
        
       // change all three validity infos
       validityInfo_1.status = 0;  // VALID_LITERAL
       validityInfo_2.status = 0;  // VALID_LITERAL
       validityInfo_3_1.status = 0;  // VALID_LITERAL
        
       // All three objects go in one batch again with their statuses set to 0, so a single bulk
       // add must update every record in it.
       validityClient.addValidityInfo(new ValidityInfo[]{validityInfo_1, validityInfo_2, validityInfo_3_1});
        
       valid = validityClient.isValid(
               new IsValidQuery(
                       validityInfo_1.linkType, 
                       validityInfo_1.sourceConceptId, 
                       validityInfo_1.sourceContentHash, 
                       validityInfo_1.targetConceptId, 
                       validityInfo_1.targetContentHash, 
                       "A1",
                       null,
                       null));
       // Records 2 and 3 change from false to true, which shows the bulk update reached every
       // record in the batch, not just the first.
       assertTrue(valid);
       
       valid = validityClient.isValid(
               new IsValidQuery(
                       validityInfo_2.linkType, 
                       validityInfo_2.sourceConceptId, 
                       validityInfo_2.sourceContentHash, 
                       validityInfo_2.targetConceptId, 
                       validityInfo_2.targetContentHash, 
                       "A1",
                       null,
                       null));
       assertTrue(valid);
       
       valid = validityClient.isValid(
               new IsValidQuery(
                       validityInfo_3_1.linkType, 
                       validityInfo_3_1.sourceConceptId, 
                       validityInfo_3_1.sourceContentHash, 
                       validityInfo_3_1.targetConceptId, 
                       validityInfo_3_1.targetContentHash, 
                       "A1",
                       null,
                       null));
       assertTrue(valid);
        
    }
    
    /**
     * Builds three records that share link type, source concept, source hash and target concept
     * and differ only in target content hash. It then checks that validTargetVersions returns the
     * target versions of the records that are still valid.
     */
    public void testValidTargetVersions() throws Exception {
        IValidityClientService validityClient = getValidityClientService();
        
        UUID uid_1 = UUID.generate();
        UUID uid_2 = UUID.generate();
        UUID uid_3 = UUID.generate();
        
        // All three records share this link type, so one validTargetVersions query covers all of
        // them.
        String linkType = "info" + uid_1;
        
        ValidityInfo validityInfo_1 = new ValidityInfo(
                linkType, 
                null, 
                "scrConcept" + uid_1, 
                "srcContentHash" + uid_1, 
                "targetConcept" + uid_1, 
                "targetContentHash" + uid_1, 
                com.ibm.team.repository.service.internal.validitymodel.ValidityStatus.VALID_LITERAL.getValue(), 
                "A1", 
                "D1", 
                null, 
                new String[]{"targetVersion" + uid_1});
        
        // This record and the next reuse uid_1 for every key field except the target content hash,
        // which uses uid_2 or uid_3. That makes them separate records under the same source.
        ValidityInfo validityInfo_2 = new ValidityInfo(
                linkType, 
                null, 
                "scrConcept" + uid_1, 
                "srcContentHash" + uid_1, 
                "targetConcept" + uid_1, 
                "targetContentHash" + uid_2, 
                com.ibm.team.repository.service.internal.validitymodel.ValidityStatus.VALID_LITERAL.getValue(), 
                "A1", 
                "D1", 
                null, 
                new String[]{"targetVersion" + uid_2});
        
        ValidityInfo validityInfo_3_1 = new ValidityInfo(
                linkType, 
                null, 
                "scrConcept" + uid_1, 
                "srcContentHash" + uid_1, 
                "targetConcept" + uid_1, 
                "targetContentHash" + uid_3, 
                com.ibm.team.repository.service.internal.validitymodel.ValidityStatus.VALID_LITERAL.getValue(), 
                "A1", 
                "D1", 
                null, 
                new String[]{"targetVersion" + uid_3});
        
        // Each record carries one target version id in the last constructor argument.
        validityClient.addValidityInfo(new ValidityInfo[]{validityInfo_1, validityInfo_2, validityInfo_3_1});
        
        // map targetVersions to targets content hash.
        validityClient.addVersionMapping(new VersionsMapping("targetContentHash" + uid_1, new String[]{"targetVersion" + uid_1}));
        // Each target content hash maps to the version id the record was built with. The test maps
        // all three before querying, so the service can turn valid target hashes into versions.
        validityClient.addVersionMapping(new VersionsMapping("targetContentHash" + uid_2, new String[]{"targetVersion" + uid_2}));
        validityClient.addVersionMapping(new VersionsMapping("targetContentHash" + uid_3, new String[]{"targetVersion" + uid_3}));
        
        // The query names the source side and the target concept but no target hash. It should
        // return versions for every matching target hash.
        List<String> versions = validityClient.validTargetVersions(
                new QueryValidTargetVersions(
                        linkType, 
                        "scrConcept" + uid_1,
                        "srcContentHash" + uid_1,
                        "targetConcept" + uid_1,
                        "A1"));
        
        String expectedA[] = new String[]{"targetVersion" + uid_1, "targetVersion" + uid_2, "targetVersion" + uid_3};
        // containsAll checks only that all three expected versions are present; extra entries
        // would still pass.
        assertTrue(versions.containsAll(Arrays.asList(expectedA)));
        
        // change versions 1 and 2 to invalid.
        validityInfo_1.status = 2;  // INVALID_LITERAL
        validityInfo_2.status = 2;  // INVALID_LITERAL
        // The existing comments name only the values 0 and 2. The assertions below expect record 3
        // to stay among the valid versions after this change.
        validityInfo_3_1.status = 1;
        
        validityClient.addValidityInfo(new ValidityInfo[]{validityInfo_1, validityInfo_2, validityInfo_3_1});
        
        versions = validityClient.validTargetVersions(
                new QueryValidTargetVersions(
                        linkType, 
                        "scrConcept" + uid_1,
                        "srcContentHash" + uid_1,
                        "targetConcept" + uid_1,
                        "A1"));
    
        // Only uid_3's version should be left. Checking containsAll in both directions makes the
        // two lists hold the same set of values, ignoring duplicates.
        expectedA = new String[]{"targetVersion" + uid_3};
        assertTrue(versions.containsAll(Arrays.asList(expectedA)));
        assertTrue(Arrays.asList(expectedA).containsAll(versions));
        
    }

    /**
     * Stores one record and its version mapping, then queries valid target versions under another
     * context and expects a 404 rather than an empty list.
     */
    public void testValidTargetVersionsNoLinksFound() throws Exception {
        IValidityClientService validityClient = getValidityClientService();
        
        UUID uid_1 = UUID.generate();
        
        String linkType = "info" + uid_1;
        
        ValidityInfo validityInfo_1 = new ValidityInfo(
                linkType, 
                null, 
                "scrConcept" + uid_1, 
                "srcContentHash" + uid_1, 
                "targetConcept" + uid_1, 
                "targetContentHash" + uid_1, 
                com.ibm.team.repository.service.internal.validitymodel.ValidityStatus.VALID_LITERAL.getValue(), 
                "A1", 
                "D1", 
                null, 
                new String[]{"targetVersion" + uid_1});
        
        validityClient.addValidityInfo(new ValidityInfo[]{validityInfo_1});
        
        // map targetVersion to target content hash.
        validityClient.addVersionMapping(new VersionsMapping("targetContentHash" + uid_1, new String[]{"targetVersion" + uid_1}));
        
        try {
            // Every field matches the stored record except the context "Somethingelse", so no link
            // is found.
            validityClient.validTargetVersions(
                        new QueryValidTargetVersions(
                                linkType, 
                                "scrConcept" + uid_1,
                                "srcContentHash" + uid_1,
                                "targetConcept" + uid_1,
                                "Somethingelse"));
            fail();
        } catch (RestException e) {
            // The 404 shows that validTargetVersions reports a missing link as an error, like
            // isValid.
            assertTrue(e.getStatus() == 404);
        }
    }

    /**
     * The source-side version of testValidTargetVersions. Three records share link type, source
     * concept and target side and differ in source content hash; each carries one source version
     * id in the tenth constructor argument.
     */
    public void testValidSourceVersions() throws Exception {
        IValidityClientService validityClient = getValidityClientService();
        
        UUID uid_1 = UUID.generate();
        UUID uid_2 = UUID.generate();
        UUID uid_3 = UUID.generate();
        
        String linkType = "info" + uid_1;
        
        ValidityInfo validityInfo_1 = new ValidityInfo(
                linkType, 
                null, 
                "scrConcept" + uid_1, 
                "srcContentHash" + uid_1, 
                "targetConcept" + uid_1, 
                "targetContentHash" + uid_1, 
                com.ibm.team.repository.service.internal.validitymodel.ValidityStatus.VALID_LITERAL.getValue(), 
                "A1", 
                "D1", 
                new String[]{"srcVersion" + uid_1},
                null);
        
        // Source hashes use uid_2 and uid_3 while the other key fields keep uid_1, so each record
        // is separate but all match the query below.
        ValidityInfo validityInfo_2 = new ValidityInfo(
                linkType, 
                null, 
                "scrConcept" + uid_1, 
                "srcContentHash" + uid_2, 
                "targetConcept" + uid_1, 
                "targetContentHash" + uid_1, 
                com.ibm.team.repository.service.internal.validitymodel.ValidityStatus.VALID_LITERAL.getValue(), 
                "A1", 
                "D1", 
                new String[]{"srcVersion" + uid_2},
                null);
        
        ValidityInfo validityInfo_3_1 = new ValidityInfo(
                linkType, 
                null, 
                "scrConcept" + uid_1, 
                "srcContentHash" + uid_3, 
                "targetConcept" + uid_1, 
                "targetContentHash" + uid_1, 
                com.ibm.team.repository.service.internal.validitymodel.ValidityStatus.VALID_LITERAL.getValue(), 
                "A1", 
                "D1", 
                new String[]{"srcVersion" + uid_3},
                null);
        
        validityClient.addValidityInfo(new ValidityInfo[]{validityInfo_1, validityInfo_2, validityInfo_3_1});
        
        // This test never calls addVersionMapping, yet it expects source versions. The versions
        // stored with the records are enough for this query.
        List<String> versions = validityClient.validSourceVersions(
                new QueryValidSourceVersions(
                        linkType, 
                        "scrConcept" + uid_1,
                        "targetConcept" + uid_1,
                        "targetContentHash" + uid_1,
                        "A1"));
        
        String expectedA[] = new String[]{"srcVersion" + uid_1, "srcVersion" + uid_2, "srcVersion" + uid_3};
        // As in the target test, this checks only that the three versions are present, not that
        // nothing else is.
        assertTrue(versions.containsAll(Arrays.asList(expectedA)));
        
        // change versions 2 and 3 to invalid.
        validityInfo_1.status = 1;
        // Records 2 and 3 become invalid, while record 1 takes the value 1 and is expected to stay
        // among the valid versions.
        validityInfo_2.status = 2;  // INVALID_LITERAL
        validityInfo_3_1.status = 2;  // INVALID_LITERAL
        
        validityClient.addValidityInfo(new ValidityInfo[]{validityInfo_1, validityInfo_2, validityInfo_3_1});
        
        versions = validityClient.validSourceVersions(
                new QueryValidSourceVersions(
                        linkType, 
                        "scrConcept" + uid_1,
                        "targetConcept" + uid_1,
                        "targetContentHash" + uid_1,
                        "A1"));
      
        expectedA = new String[]{"srcVersion" + uid_1};
        assertTrue(versions.containsAll(Arrays.asList(expectedA)));
        // The two containsAll checks together require that exactly srcVersion+uid_1 is returned.
        assertTrue(Arrays.asList(expectedA).containsAll(versions));
        
    }

    /**
     * Source-side check that a query under an unknown context ends in a RestException with status
     * 404.
     */
    public void testValidSourceVersionsNoLinksFound() throws Exception {
        IValidityClientService validityClient = getValidityClientService();
        
        UUID uid_1 = UUID.generate();
        
        String linkType = "info" + uid_1;
        
        ValidityInfo validityInfo_1 = new ValidityInfo(
                linkType, 
                null, 
                "scrConcept" + uid_1, 
                "srcContentHash" + uid_1, 
                "targetConcept" + uid_1, 
                "targetContentHash" + uid_1, 
                com.ibm.team.repository.service.internal.validitymodel.ValidityStatus.VALID_LITERAL.getValue(), 
                "A1", 
                "D1", 
                new String[]{"srcVersion" + uid_1},
                null);
        
        validityClient.addValidityInfo(new ValidityInfo[]{validityInfo_1});
        
        try {
            // Every field matches the stored record except the context, so validSourceVersions
            // must throw.
            validityClient.validSourceVersions(
                        new QueryValidSourceVersions(
                                linkType, 
                                "scrConcept" + uid_1,
                                "targetConcept" + uid_1,
                                "targetContentHash" + uid_1,
                                "Somethingelse"));
            fail();
        } catch (RestException e) {
            assertTrue(e.getStatus() == 404);
        }
    }    
    
    /**
     * Gets a content hash from the provider for a concept and configuration URL, stores a record
     * with that hash as its target content hash, and checks the record with isValid.
     */
    public void testAddUpdateValidityInfoWithContentHashProvider() throws Exception {
        
        UUID uid_1 = UUID.generate();
        
        IValidityClientService validityClient = getValidityClientService();
        
        // The call asks for the source concept id with the configuration URL "dummy". Only the
        // returned hash is used, and it goes in the target content hash field.
        HashAndVersions info = validityClient.getContentHashAndVersion("scrConcept" + uid_1, "dummy");
                
        ValidityInfo validityInfo_1 = new ValidityInfo(
                "info" + uid_1, 
                "validity description", 
                "scrConcept" + uid_1, 
                "srcContentHash" + uid_1, 
                "targetConcept" + uid_1, 
                info.getContentHash(), 
                com.ibm.team.repository.service.internal.validitymodel.ValidityStatus.VALID_LITERAL.getValue(), 
                "A1", 
                "D1", 
                null, 
                null);
        
        // The stored target hash is whatever the provider returned, so the query must pass
        // info.getContentHash() again to match.
        validityClient.addValidityInfo(new ValidityInfo[]{validityInfo_1});
        
        // checks
        boolean valid = validityClient.isValid(
                new IsValidQuery(
                        validityInfo_1.linkType, 
                        validityInfo_1.sourceConceptId, 
                        validityInfo_1.sourceContentHash, 
                        validityInfo_1.targetConceptId, 
                        info.getContentHash(), 
                        validityInfo_1.contextName,
                        null,
                        null));
        assertTrue(valid);

        
    }
    
    /**
     * Asks the provider with the configuration URL "returnNull" and expects an error result, not
     * an exception.
     */
    public void testContentHashProviderFoundNothing() throws Exception {
        
        UUID uid_1 = UUID.generate();
        
        IValidityClientService validityClient = getValidityClientService();
        
        // The cast needs the service to return the error subtype for this input; if a plain
        // HashAndVersions came back, the test would fail with ClassCastException.
        HashAndVersionsWithError info = (HashAndVersionsWithError)validityClient.getContentHashAndVersion("scrConcept" + uid_1, "returnNull");
         
        // Code 404 inside the result marks that no content was found.
        assertTrue(info.getErrorCode() == 404);
        
    }    
    
    
    /**
     * Sends two content hash queries in one call and checks the fields of each result.
     */
    public void testBulkContentHashProvider() throws Exception {
        
        UUID uid_1 = UUID.generate();
        
        IValidityClientService validityClient = getValidityClientService();
        
        // The concept ids and configuration URLs differ per query, so each result's echoed fields
        // show which query it answers.
        QueryContentHash query_1 = new QueryContentHash("scrConcept1"+uid_1, "dummy1"+uid_1);
        QueryContentHash query_2 = new QueryContentHash("scrConcept2"+uid_1, "dummy2"+uid_1);
       
        // Results come back as an array that the test reads by index, so it expects the same order
        // as the queries.
        com.ibm.team.repository.service.validity.IContentHashProvider.HashAndVersions[] info = validityClient.getBulkContentHashAndVersion(new QueryContentHash[]{query_1, query_2});
        assertTrue(info.length == 2);
        // The expected values come from the concept id. For concept "scrConcept1"+uid the hash is
        // that string plus "#hash" and the first version is that string plus "#version". The
        // configuration URL comes back unchanged.
        assertEquals(info[0].getContentHash(), "scrConcept1"+uid_1+"#hash");
        assertEquals(info[0].getVersionIds()[0], "scrConcept1"+uid_1+"#version");
        assertEquals(info[0].getConceptId(), "scrConcept1"+uid_1);
        assertEquals(info[0].getConfigurationUrl(), "dummy1"+uid_1);
        assertEquals(info[1].getContentHash(), "scrConcept2"+uid_1+"#hash");
        assertEquals(info[1].getVersionIds()[0], "scrConcept2"+uid_1+"#version");
        assertEquals(info[1].getConceptId(), "scrConcept2"+uid_1);
        assertEquals(info[1].getConfigurationUrl(), "dummy2"+uid_1);              
    }
    
    
    /**
     * Mixes one good query and one that fails in a bulk call, and expects both results in the
     * array instead of one failure for the whole call.
     */
    public void testBulkContentHashProviderWithError() throws Exception {
        
        UUID uid_1 = UUID.generate();
        
        IValidityClientService validityClient = getValidityClientService();
        
        QueryContentHash query_1 = new QueryContentHash("scrConcept1"+uid_1, "dummy1"+uid_1);
        // "returnNull" is the same configuration URL that gives an error in
        // testContentHashProviderFoundNothing.
        QueryContentHash query_2 = new QueryContentHash("scrConcept2"+uid_1, "returnNull");
       
        com.ibm.team.repository.service.validity.IContentHashProvider.HashAndVersions[] info = validityClient.getBulkContentHashAndVersion(new QueryContentHash[]{query_1, query_2});
        assertTrue(info.length == 2);
        assertEquals(info[0].getContentHash(), "scrConcept1"+uid_1+"#hash");
        assertEquals(info[0].getVersionIds()[0], "scrConcept1"+uid_1+"#version");
        assertEquals(info[0].getConceptId(), "scrConcept1"+uid_1);
        assertEquals(info[0].getConfigurationUrl(), "dummy1"+uid_1);
        // For the failed item the hash and the versions are null, but the concept id and
        // configuration URL are still set, so callers can match the error to its query.
        assertEquals(info[1].getContentHash(), null);
        assertEquals(info[1].getVersionIds(), null);
        assertEquals(info[1].getConceptId(), "scrConcept2"+uid_1);
        assertEquals(info[1].getConfigurationUrl(), "returnNull");              
        // The failed item is the error subtype with code 404 and a message that is not null, while
        // info[0] is a normal result.
        assertEquals(((HashAndVersionsWithError)info[1]).getErrorCode(), 404);          
        assertNotNull(((HashAndVersionsWithError)info[1]).getErrorMessage());          
    }
    
    /**
     * Sends the same query twice in one getValidityInfo call and expects two results, so repeated
     * queries are not merged into one.
     */
    public void testBulkGet() throws Exception {
        
        UUID uid_1 = UUID.generate();
                
        ValidityInfo validityInfo_1 = new ValidityInfo(
                "info" + uid_1, 
                "validity description", 
                "scrConcept" + uid_1, 
                "srcContentHash" + uid_1, 
                "targetConcept" + uid_1, 
                "targetContentHash" + uid_1, 
                com.ibm.team.repository.service.internal.validitymodel.ValidityStatus.VALID_LITERAL.getValue(), 
                "A1", 
                "D1", 
                null, 
                null);
 
        IValidityClientService validityClient = getValidityClientService();   
        
        validityClient.addValidityInfo(new ValidityInfo[]{validityInfo_1});
        
        // checks
        
        IsValidQuery  query = new IsValidQuery(
                validityInfo_1.linkType, 
                validityInfo_1.sourceConceptId, 
                validityInfo_1.sourceContentHash, 
                validityInfo_1.targetConceptId, 
                validityInfo_1.targetContentHash, 
                validityInfo_1.contextName,
                null,
                null);
        // Both queries match the same stored record; the length of 2 shows one result per query.
        ValidityInfoWithMetadata[] info = validityClient.getValidityInfo( new IsValidQuery[]{query, query});
        assertTrue(info.length == 2);
        
       
        
    }

    /**
     * Sends one query that matches and one that does not, and expects the missing link to be left
     * out of the result, unlike isValid, which throws 404.
     */
    public void testBulkGetWithANotFoundLink() throws Exception {
        
        UUID uid_1 = UUID.generate();
                
        ValidityInfo validityInfo_1 = new ValidityInfo(
                "info" + uid_1, 
                "validity description", 
                "scrConcept" + uid_1, 
                "srcContentHash" + uid_1, 
                "targetConcept" + uid_1, 
                "targetContentHash" + uid_1, 
                com.ibm.team.repository.service.internal.validitymodel.ValidityStatus.VALID_LITERAL.getValue(), 
                "A1", 
                "D1", 
                null, 
                null);
 
        IValidityClientService validityClient = getValidityClientService();   
        
        validityClient.addValidityInfo(new ValidityInfo[]{validityInfo_1});
        
        // checks
        
        IsValidQuery  query1 = new IsValidQuery(
                validityInfo_1.linkType, 
                validityInfo_1.sourceConceptId, 
                validityInfo_1.sourceContentHash, 
                validityInfo_1.targetConceptId, 
                validityInfo_1.targetContentHash, 
                validityInfo_1.contextName,
                null,
                null);
        // linkType+1 adds the character "1" to the link type string, so this query names a link
        // type that was never stored.
        IsValidQuery  query2 = new IsValidQuery(
                validityInfo_1.linkType+1, 
                validityInfo_1.sourceConceptId, 
                validityInfo_1.sourceContentHash, 
                validityInfo_1.targetConceptId, 
                validityInfo_1.targetContentHash, 
                validityInfo_1.contextName,
                null,
                null);
        ValidityInfoWithMetadata[] info = validityClient.getValidityInfo( new IsValidQuery[]{query1, query2});
        // Only the match comes back; the not-found query gives no entry, so results can no longer
        // be matched to queries by index.
        assertTrue(info.length == 1);
    }
    
    
    /**
     * Same checks as testBulkContentHashProvider, but the lookup goes through
     * getBulkExternalContentHashAndVersion to a server URL.
     */
    public void testBulkRemoteContentHashProvider() throws Exception {
        
        UUID uid_1 = UUID.generate();
        
        IValidityClientService validityClient = getValidityClientService();
        
        QueryContentHash query_1 = new QueryContentHash("scrConcept1"+uid_1, "dummy1"+uid_1);
        QueryContentHash query_2 = new QueryContentHash("scrConcept2"+uid_1, "dummy2"+uid_1);
       
        
        // The external URL is this test's own server, so the remote call should give the same
        // values as the local provider.
        String url = this.getJazzServerUrl();
        
        // The expected values follow the same concept id plus "#hash" and "#version" pattern as
        // the local bulk call.
        com.ibm.team.repository.service.validity.IContentHashProvider.HashAndVersions[] info = validityClient.getBulkExternalContentHashAndVersion(url, new QueryContentHash[]{query_1, query_2});
        assertTrue(info.length == 2);
        assertEquals(info[0].getContentHash(), "scrConcept1"+uid_1+"#hash");
        assertEquals(info[0].getVersionIds()[0], "scrConcept1"+uid_1+"#version");
        assertEquals(info[0].getConceptId(), "scrConcept1"+uid_1);
        assertEquals(info[0].getConfigurationUrl(), "dummy1"+uid_1);
        assertEquals(info[1].getContentHash(), "scrConcept2"+uid_1+"#hash");
        assertEquals(info[1].getVersionIds()[0], "scrConcept2"+uid_1+"#version");
        assertEquals(info[1].getConceptId(), "scrConcept2"+uid_1);
        assertEquals(info[1].getConfigurationUrl(), "dummy2"+uid_1);              
    }

    /**
     * Repeats the external bulk lookup through the functional-user variant and expects the same
     * values.
     */
    public void testFunctionalUserBulkRemoteContentHashProvider() throws Exception {
        
        UUID uid_1 = UUID.generate();
        
        IValidityClientService validityClient = getValidityClientService();
        
        QueryContentHash query_1 = new QueryContentHash("scrConcept1"+uid_1, "dummy1"+uid_1);
        QueryContentHash query_2 = new QueryContentHash("scrConcept2"+uid_1, "dummy2"+uid_1);
       
        
        String url = this.getJazzServerUrl();
        
        // Only the method called differs from the previous test, so any change in results comes
        // from the functional-user path.
        com.ibm.team.repository.service.validity.IContentHashProvider.HashAndVersions[] info = validityClient.functionalUserGetBulkExternalContentHashAndVersion(url, new QueryContentHash[]{query_1, query_2});
        assertTrue(info.length == 2);
        assertEquals(info[0].getContentHash(), "scrConcept1"+uid_1+"#hash");
        assertEquals(info[0].getVersionIds()[0], "scrConcept1"+uid_1+"#version");
        assertEquals(info[0].getConceptId(), "scrConcept1"+uid_1);
        assertEquals(info[0].getConfigurationUrl(), "dummy1"+uid_1);
        assertEquals(info[1].getContentHash(), "scrConcept2"+uid_1+"#hash");
        assertEquals(info[1].getVersionIds()[0], "scrConcept2"+uid_1+"#version");
        assertEquals(info[1].getConceptId(), "scrConcept2"+uid_1);
        assertEquals(info[1].getConfigurationUrl(), "dummy2"+uid_1);              
    }

    
    /**
     * Stores a record with UNKNOWN_LITERAL status and checks the number that getValidityStatus
     * returns for it.
     */
    public void testGetValidityStatus() throws Exception {
        
        UUID uid_1 = UUID.generate();
                
        ValidityInfo validityInfo_1 = new ValidityInfo(
                "info" + uid_1, 
                "validity description", 
                "scrConcept" + uid_1, 
                "srcContentHash" + uid_1, 
                "targetConcept" + uid_1, 
                "targetContentHash" + uid_1, 
                com.ibm.team.repository.service.internal.validitymodel.ValidityStatus.UNKNOWN_LITERAL.getValue(), 
                "A1", 
                "D1", 
                null, 
                null);
 
        IValidityClientService validityClient = getValidityClientService();   
        
        validityClient.addValidityInfo(new ValidityInfo[]{validityInfo_1});
        
        // checks
        
        IsValidQuery  query1 = new IsValidQuery(
                validityInfo_1.linkType, 
                validityInfo_1.sourceConceptId, 
                validityInfo_1.sourceContentHash, 
                validityInfo_1.targetConceptId, 
                validityInfo_1.targetContentHash, 
                validityInfo_1.contextName,
                null,
                null);
        
        // getValidityStatus returns the stored status as an int, unlike isValid, which returns a
        // boolean.
        int status = validityClient.getValidityStatus( query1 );
        
        // The test expects UNKNOWN_LITERAL to be stored and returned as 3.
        assertTrue(status == 3);
        
    }

    /**
     * Adds a record and reads its status through the functional-user methods, on a separate worker
     * thread.
     */
    public void testFunctionalUserAddAndGetValidityStatus() throws Exception {
        
        UUID uid_1 = UUID.generate();
                
        final ValidityInfo validityInfo_1 = new ValidityInfo(
                "info" + uid_1, 
                "validity description", 
                "scrConcept" + uid_1, 
                "srcContentHash" + uid_1, 
                "targetConcept" + uid_1, 
                "targetContentHash" + uid_1, 
                com.ibm.team.repository.service.internal.validitymodel.ValidityStatus.UNKNOWN_LITERAL.getValue(), 
                "A1", 
                "D1", 
                null, 
                null);
 
        final IValidityClientService validityClient = getValidityClientService();   
        
        // The anonymous Runnable can only capture final locals, so the one-element array is the
        // slot where the worker puts any error.
        final Throwable execp[] = new Throwable[1];

        // Assertion failures thrown on the worker thread would not reach JUnit, so the worker
        // catches every Throwable and stores it for the test thread to check.
        Thread worker = new Thread(new Runnable() {

            public void run() {
                try {
                    validityClient.functionalUserAddValidityInfo(new ValidityInfo[]{validityInfo_1});

                    // checks

                    IsValidQuery query1 = new IsValidQuery(
                            validityInfo_1.linkType,
                            validityInfo_1.sourceConceptId,
                            validityInfo_1.sourceContentHash,
                            validityInfo_1.targetConceptId,
                            validityInfo_1.targetContentHash,
                            validityInfo_1.contextName,
                            null,
                            null);

                    int status = validityClient.functionalUserGetValidityStatus(query1);

                    // If this assertion fails inside run(), the catch below stores the error
                    // instead of letting it end the thread unseen.
                    assertTrue(status == 3);

                } catch (Throwable e) {
                    execp[0] = e;
                }

            }

        });
        // join waits for the worker to finish and makes its write to execp visible to this thread
        // before the check.
        worker.start();
        worker.join();

        // A stored Throwable here means the worker failed, whether from an exception or from an
        // assertion.
        assertTrue(execp[0] == null);

    }

    /**
     * Bulk read through the functional-user methods on a worker thread, using the same
     * error-passing array as the previous test.
     */
    public void testFunctionalUserBulkGet() throws Exception {
        UUID uid_1 = UUID.generate();

        final ValidityInfo validityInfo_1 = new ValidityInfo(
                "info" + uid_1,
                "validity description",
                "scrConcept" + uid_1,
                "srcContentHash" + uid_1,
                "targetConcept" + uid_1,
                "targetContentHash" + uid_1,
                com.ibm.team.repository.service.internal.validitymodel.ValidityStatus.VALID_LITERAL.getValue(),
                "A1",
                "D1",
                null,
                null);

        final IValidityClientService validityClient = getValidityClientService();

        final Throwable execp[] = new Throwable[1];

        Thread worker = new Thread(new Runnable() {

            public void run() {
                try {
                    try {
                        validityClient.functionalUserAddValidityInfo(new ValidityInfo[]{validityInfo_1});
                    } catch (TeamRepositoryException e) {
                        // fail() throws an assertion error, which the outer Throwable catch stores
                        // in execp, so a repository error still fails the test after join.
                        fail();
                    }

                    // checks

                    IsValidQuery query = new IsValidQuery(
                            validityInfo_1.linkType,
                            validityInfo_1.sourceConceptId,
                            validityInfo_1.sourceContentHash,
                            validityInfo_1.targetConceptId,
                            validityInfo_1.targetContentHash,
                            validityInfo_1.contextName,
                            null,
                            null);
                    try {
                        // The duplicate query should give two results, as in testBulkGet.
                        ValidityInfoWithMetadata[] info = validityClient.functionalUserGetValidityInfo( new IsValidQuery[]
                                {query, query});
                        assertTrue(info.length == 2);

                    } catch (TeamRepositoryException e) {
                        fail();
                    }

                } catch (Throwable e) {
                    execp[0] = e;
                }

            }

        });
        worker.start();
        worker.join();

        assertTrue(execp[0] == null);

    }
    
    
    /**
     * Checks lookups by source concept and link types. Query results come back in query order, and
     * the records in each result are ordered by link type as given.
     */
    public void testBulkGetBySrcAndTypes() throws Exception {
        
        UUID uid_1 = UUID.generate();
        UUID uid_2 = UUID.generate();
        UUID uid_3 = UUID.generate();
                
        // The records are laid out as follows: records 1 and 2 share source scrConcept+uid_1 under
        // link types info+uid_1 and info+uid_2, and record 3 has source scrConcept+uid_3 under
        // info+uid_2.
        ValidityInfo validityInfo_1 = new ValidityInfo(
                "info" + uid_1, 
                "validity description", 
                "scrConcept" + uid_1, 
                "srcContentHash" + uid_1, 
                "targetConcept" + uid_1, 
                "targetContentHash" + uid_1, 
                com.ibm.team.repository.service.internal.validitymodel.ValidityStatus.VALID_LITERAL.getValue(), 
                "A1", 
                "D1", 
                null, 
                null);
        
        // This record reuses uid_1 for the source concept but uid_2 for its link type and hashes,
        // so source scrConcept+uid_1 ends up with two links.
        ValidityInfo validityInfo_2 = new ValidityInfo(
                "info" + uid_2, 
                "validity description", 
                "scrConcept" + uid_1, 
                "srcContentHash" + uid_2, 
                "targetConcept" + uid_2, 
                "targetContentHash" + uid_2, 
                com.ibm.team.repository.service.internal.validitymodel.ValidityStatus.INVALID_LITERAL.getValue(), 
                "A1", 
                "D1", 
                null, 
                null);
        // Record 3 reuses record 2's link type with its own source concept, so a type filter of
        // info+uid_2 matches records under two different sources.
        ValidityInfo validityInfo_3 = new ValidityInfo(
                "info" + uid_2, 
                null, 
                "scrConcept" + uid_3, 
                "srcContentHash" + uid_3, 
                "targetConcept" + uid_3, 
                "targetContentHash" + uid_3, 
                com.ibm.team.repository.service.internal.validitymodel.ValidityStatus.INVALID_LITERAL.getValue(), 
                "A1", 
                "D1", 
                null, 
                null);

        IValidityClientService validityClient = getValidityClientService();   
        
        validityClient.addValidityInfo(new ValidityInfo[]{validityInfo_1, validityInfo_2, validityInfo_3});
        
        // checks
        
        QueryValidityByConceptAndTypes query = new QueryValidityByConceptAndTypes(
                "scrConcept" + uid_1,
                new String[] {"info" + uid_1, "info" + uid_2},
                "A1");
      
        QueryValidityByConceptAndTypes query2 = new QueryValidityByConceptAndTypes(
                "scrConcept" + uid_3,
                new String[] {"info" + uid_2},
                "A1");
        // Two queries in one call: source 1 with both link types should give 2 records, and source
        // 3 with info+uid_2 should give 1.
        ValidityByConceptAndTypesResult[] infoA = validityClient.getValidityForSrcConceptAndTypes( new QueryValidityByConceptAndTypes[]{query, query2});
        assertTrue(infoA.length == 2);
        assertEquals(infoA[0].conceptId, "scrConcept" + uid_1);
        assertEquals(infoA[0].validityInfos.length, 2);
        // The test reads records by index and expects info+uid_1 before info+uid_2, the order the
        // types were listed.
        assertEquals(infoA[0].validityInfos[0].linkType, "info" + uid_1);
        assertEquals(infoA[0].validityInfos[1].linkType, "info" + uid_2);
        // second
        assertEquals(infoA[1].conceptId, "scrConcept" + uid_3);
        assertEquals(infoA[1].validityInfos.length, 1);
        assertEquals(infoA[1].validityInfos[0].linkType, "info" + uid_2);
        
        // An empty array of types gives the same 2 records as listing both types, so an empty
        // filter means no filter by type.
        query = new QueryValidityByConceptAndTypes(
                "scrConcept" + uid_1,
                new String[] {},
                "A1");
      
        // A null types array also applies no filter; source 3 still returns its single record.
        query2 = new QueryValidityByConceptAndTypes(
                "scrConcept" + uid_3,
                null,
                "A1");
        infoA = validityClient.getValidityForSrcConceptAndTypes( new QueryValidityByConceptAndTypes[]{query, query2});
        assertTrue(infoA.length == 2);
        assertEquals(infoA[0].conceptId, "scrConcept" + uid_1);
        assertEquals(infoA[0].validityInfos.length, 2);
        assertEquals(infoA[0].validityInfos[0].linkType, "info" + uid_1);
        assertEquals(infoA[0].validityInfos[1].linkType, "info" + uid_2);
        // second
        assertEquals(infoA[1].conceptId, "scrConcept" + uid_3);
        assertEquals(infoA[1].validityInfos.length, 1);
        assertEquals(infoA[1].validityInfos[0].linkType, "info" + uid_2);
        
        // Filtering source 1 by info+uid_2 alone leaves only record 2.
        query = new QueryValidityByConceptAndTypes(
                "scrConcept" + uid_1,
                new String[] {"info" + uid_2},
                "A1");
      
        // No types filter, but context "A2" matches none of the records stored under "A1".
        query2 = new QueryValidityByConceptAndTypes(
                "scrConcept" + uid_3,
                null,
                "A2");
        infoA = validityClient.getValidityForSrcConceptAndTypes( new QueryValidityByConceptAndTypes[]{query, query2});
        assertTrue(infoA.length == 2);
        assertEquals(infoA[0].conceptId, "scrConcept" + uid_1);
        assertEquals(infoA[0].validityInfos.length, 1);
        assertEquals(infoA[0].validityInfos[0].linkType, "info" + uid_2);
        // second
        assertEquals(infoA[1].conceptId, "scrConcept" + uid_3);
        // The result for source 3 is still there, with its concept id, but holds no records,
        // unlike isValid, which throws 404.
        assertEquals(infoA[1].validityInfos.length, 0);
    }
    
    /**
     * The target-side version of testBulkGetBySrcAndTypes, calling
     * getValidityForTgtConceptAndTypes on target concepts with the same filters and expected
     * counts.
     */
    public void testBulkGetByTgtAndTypes() throws Exception {
        
        UUID uid_1 = UUID.generate();
        UUID uid_2 = UUID.generate();
        UUID uid_3 = UUID.generate();
                
        // Records 1 and 2 share target targetConcept+uid_1 under link types info+uid_1 and
        // info+uid_2, and record 3 has target targetConcept+uid_3 under info+uid_2.
        ValidityInfo validityInfo_1 = new ValidityInfo(
                "info" + uid_1, 
                "validity description", 
                "scrConcept" + uid_1, 
                "srcContentHash" + uid_1, 
                "targetConcept" + uid_1, 
                "targetContentHash" + uid_1, 
                com.ibm.team.repository.service.internal.validitymodel.ValidityStatus.VALID_LITERAL.getValue(), 
                "A1", 
                "D1", 
                null, 
                null);
        
        // Record 2 keeps the uid_1 target concept while its link type and hashes use uid_2, which
        // gives target 1 two links.
        ValidityInfo validityInfo_2 = new ValidityInfo(
                "info" + uid_2, 
                "validity description", 
                "scrConcept" + uid_1, 
                "srcContentHash" + uid_2, 
                "targetConcept" + uid_1, 
                "targetContentHash" + uid_2, 
                com.ibm.team.repository.service.internal.validitymodel.ValidityStatus.INVALID_LITERAL.getValue(), 
                "A1", 
                "D1", 
                null, 
                null);
        ValidityInfo validityInfo_3 = new ValidityInfo(
                "info" + uid_2, 
                null, 
                "scrConcept" + uid_3, 
                "srcContentHash" + uid_3, 
                "targetConcept" + uid_3, 
                "targetContentHash" + uid_3, 
                com.ibm.team.repository.service.internal.validitymodel.ValidityStatus.INVALID_LITERAL.getValue(), 
                "A1", 
                "D1", 
                null, 
                null);

        IValidityClientService validityClient = getValidityClientService();   
        
        validityClient.addValidityInfo(new ValidityInfo[]{validityInfo_1, validityInfo_2, validityInfo_3});
        
        // checks
        
        QueryValidityByConceptAndTypes query = new QueryValidityByConceptAndTypes(
                "targetConcept" + uid_1,
                new String[] {"info" + uid_1, "info" + uid_2},
                "A1");
      
        QueryValidityByConceptAndTypes query2 = new QueryValidityByConceptAndTypes(
                "targetConcept" + uid_3,
                new String[] {"info" + uid_2},
                "A1");
        // Target 1 filtered by both link types should give records 1 and 2, and target 3 filtered
        // by info+uid_2 should give record 3.
        ValidityByConceptAndTypesResult[] infoA = validityClient.getValidityForTgtConceptAndTypes( new QueryValidityByConceptAndTypes[]{query, query2});
        assertTrue(infoA.length == 2);
        assertEquals(infoA[0].conceptId, "targetConcept" + uid_1);
        assertEquals(infoA[0].validityInfos.length, 2);
        assertEquals(infoA[0].validityInfos[0].linkType, "info" + uid_1);
        assertEquals(infoA[0].validityInfos[1].linkType, "info" + uid_2);
        // second
        assertEquals(infoA[1].conceptId, "targetConcept" + uid_3);
        assertEquals(infoA[1].validityInfos.length, 1);
        assertEquals(infoA[1].validityInfos[0].linkType, "info" + uid_2);
        
        // As on the source side, an empty types array returns all links for the concept.
        query = new QueryValidityByConceptAndTypes(
                "targetConcept" + uid_1,
                new String[] {},
                "A1");
      
        query2 = new QueryValidityByConceptAndTypes(
                "targetConcept" + uid_3,
                null,
                "A1");
        infoA = validityClient.getValidityForTgtConceptAndTypes( new QueryValidityByConceptAndTypes[]{query, query2});
        assertTrue(infoA.length == 2);
        assertEquals(infoA[0].conceptId, "targetConcept" + uid_1);
        assertEquals(infoA[0].validityInfos.length, 2);
        assertEquals(infoA[0].validityInfos[0].linkType, "info" + uid_1);
        assertEquals(infoA[0].validityInfos[1].linkType, "info" + uid_2);
        // second
        assertEquals(infoA[1].conceptId, "targetConcept" + uid_3);
        assertEquals(infoA[1].validityInfos.length, 1);
        assertEquals(infoA[1].validityInfos[0].linkType, "info" + uid_2);
        
        query = new QueryValidityByConceptAndTypes(
                "targetConcept" + uid_1,
                new String[] {"info" + uid_2},
                "A1");
      
        // Context "A2" matches no stored record, so the second result should come back empty.
        query2 = new QueryValidityByConceptAndTypes(
                "targetConcept" + uid_3,
                null,
                "A2");
        infoA = validityClient.getValidityForTgtConceptAndTypes( new QueryValidityByConceptAndTypes[]{query, query2});
        assertTrue(infoA.length == 2);
        assertEquals(infoA[0].conceptId, "targetConcept" + uid_1);
        assertEquals(infoA[0].validityInfos.length, 1);
        assertEquals(infoA[0].validityInfos[0].linkType, "info" + uid_2);
        // second
        assertEquals(infoA[1].conceptId, "targetConcept" + uid_3);
        // An empty result keeps its place in the array, so here results still line up with queries
        // by index.
        assertEquals(infoA[1].validityInfos.length, 0);
    }
    
}
