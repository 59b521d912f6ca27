/*
 * Round-trips EMF model objects through a serializer and deserializer built from the media type a
 * subclass supplies, then checks that what comes back matches field by field. Each test builds
 * objects, writes them to a string, reads them back and passes the expected and actual objects to
 * assertSameAs. assertSameAs recurses through EObject features, lists and arrays, and falls back
 * to assertEquals for anything else. dumpSerialized prints a fresh serialization to standard out
 * for inspection, controlled by a single flag.
 */
package com.ibm.team.repository.common.serialize.tests;

import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.common.serialize.IDeserializer2;
import com.ibm.team.repository.common.serialize.ISerializer2;
import com.ibm.team.repository.common.serialize.SerializeException;
import com.ibm.team.repository.common.serialize.tests.models.AllTypes;
import com.ibm.team.repository.common.serialize.tests.models.ModelsFactory;
import com.ibm.team.repository.common.serialize.tests.models.SampleEnum;
import com.ibm.team.repository.common.transport.HttpUtil;
import com.ibm.team.repository.internal.tests.LogContributor;
import com.ibm.team.repository.internal.tests.LogContributorHandle;
import com.ibm.team.repository.internal.tests.Team;
import com.ibm.team.repository.internal.tests.TestsFactory;

import java.io.IOException;
import java.io.StringReader;
import java.io.StringWriter;
import java.lang.reflect.Array;
import java.sql.Timestamp;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import junit.framework.AssertionFailedError;
import junit.framework.TestCase;

import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.EStructuralFeature;

public abstract class SerializeTestsAbstract extends TestCase {

    /**
     * Only read by dumpSerialized; when false that method returns before serializing anything.
     */
    private boolean doDump = true;

    public SerializeTestsAbstract() {
        super();
    }

    public SerializeTestsAbstract(String name) {
        super(name);
    }

    // implementing classes provide this
    public abstract HttpUtil.MediaType getMediaType();

    /**
     * Builds a new serializer from getMediaType() on every call, so a round trip and a later dump
     * never share serializer state.
     */
    private ISerializer2 getSerializer() {
        ISerializer2 res = ISerializer2.FACTORY.newInstance(getMediaType(), false, null);
        return res;
    }

    /**
     * Also builds a new instance per call; it is public, so subclasses can deserialize with the
     * same media type.
     */
    public IDeserializer2 getDeserializer() {
        IDeserializer2 res = IDeserializer2.FACTORY.newInstance(getMediaType(), null);
        return res;
    }

    /**
     * Serializes a team whose members are full contributor items and expects the members to come
     * back as handles. The name with ampersands and angle brackets checks escaping, and the email
     * is left null.
     */
    public void testItemsToHandles() throws SerializeException, TeamRepositoryException, IOException {
        LogContributor contributor1 = TestsFactory.eINSTANCE.createLogContributor();
        contributor1.setItemId(UUID.generate());
        contributor1.setModified(new Timestamp(System.currentTimeMillis()));
        contributor1.setWorkingCopy(true);
        contributor1.setMergePredecessor(UUID.generate());
        contributor1.setWorkingCopyPredecessor(UUID.generate());
        contributor1.setWorkingCopyMergePredecessor(UUID.generate());
        contributor1.setPredecessor(UUID.generate());
        contributor1.setName("Sam Example&&<<>>");
        contributor1.setEmailAddress(null);
        contributor1.setUserId("sam.example");

        LogContributor contributor2 = TestsFactory.eINSTANCE.createLogContributor();
        contributor2.setItemId(UUID.generate());
        contributor2.setModified(new Timestamp(new Date().getTime()));
        contributor2.setWorkingCopy(true);
        contributor2.setMergePredecessor(UUID.generate());
        contributor2.setWorkingCopyPredecessor(UUID.generate());
        contributor2.setWorkingCopyMergePredecessor(UUID.generate());
        contributor2.setPredecessor(UUID.generate());
        contributor2.setName("John Galt");
        contributor2.setEmailAddress(null);
        contributor2.setUserId("john.galt");

        Team team1 = TestsFactory.eINSTANCE.createTeam();
        team1.setItemId(UUID.generate());
        team1.setName("the team");
        team1.getMembers().add(contributor1);
        team1.getMembers().add(contributor2);

        // The expected handles are taken from the items themselves, so they keep the same item
        // ids.
        LogContributorHandle contributorHandle1 = (LogContributorHandle) contributor1.getItemHandle();
        LogContributorHandle contributorHandle2 = (LogContributorHandle) contributor2.getItemHandle();
        // assertSameAsEObjects fails when eIsSet differs for any feature, so origin is unset here
        // to match the state the test expects in the deserialized handles.
        contributorHandle1.unsetOrigin();
        contributorHandle2.unsetOrigin();

        // team2 is only the expected result and is never serialized; it copies team1's id and name
        // but holds handles instead of items.
        Team team2 = TestsFactory.eINSTANCE.createTeam();
        team2.setItemId(team1.getItemId());
        team2.setName(team1.getName());
        team2.getMembers().add(contributorHandle1);
        team2.getMembers().add(contributorHandle2);

        // do round trip
        StringWriter sWriter = new StringWriter();
        // team1, with full items, is what goes over the wire, not team2.
        getSerializer().serialize(team1, sWriter);
        sWriter.flush();
        StringReader sReader = new StringReader(sWriter.toString());
        // Uses deserializeItem here, while copyViaSerialize calls deserialize with the original
        // object.
        Team teamD = (Team) getDeserializer().deserializeItem(sReader);

        dumpSerialized("Team2", (EObject) team2);
        dumpSerialized("TeamD", (EObject) teamD);

        // Compared against team2, not team1, so the test passes only if each member comes back
        // with the handle's exact class and set features.
        assertSameAs(team2, teamD);
    }

    /**
     * A freshly created object has every feature at its default, so this mainly checks that no
     * feature becomes set on the way through.
     */
    public void testAllTypesEmpty() throws SerializeException, TeamRepositoryException, IOException {
        AllTypes allTypes1 = ModelsFactory.eINSTANCE.createAllTypes();
        AllTypes allTypes2 = (AllTypes) copyViaSerialize(allTypes1);

        assertSameAs(allTypes1, allTypes2);
    }

    /**
     * Every object-typed feature is explicitly given null; the round trip must keep both the null
     * values and whatever eIsSet state these assignments leave.
     */
    public void testAllTypesNull() throws SerializeException, TeamRepositoryException, IOException {
        AllTypes allTypes1 = ModelsFactory.eINSTANCE.createAllTypes();

        allTypes1.setDate(null);
        allTypes1.setOBoolean(null);
        allTypes1.setOByte(null);
        allTypes1.setOCharacter(null);
        allTypes1.setODouble(null);
        allTypes1.setOFloat(null);
        allTypes1.setOInteger(null);
        allTypes1.setOLong(null);
        allTypes1.setOShort(null);
        allTypes1.setSampleEnum(null);
        allTypes1.setString(null);
        allTypes1.setTimestamp(null);
        allTypes1.setUUID(null);

        AllTypes allTypes2 = (AllTypes) copyViaSerialize(allTypes1);

        assertSameAs(allTypes1, allTypes2);

        dumpSerialized("testAllTypesNull", allTypes1);
    }

    /**
     * Sets every scalar feature and fills each list with two values. The two nested AllTypes are
     * default instances, so the comparison also recurses into contained objects.
     */
    public void testAllTypes() throws SerializeException, TeamRepositoryException, IOException {
        AllTypes allTypes1 = ModelsFactory.eINSTANCE.createAllTypes();

        allTypes1.setDate(new Date());
        allTypes1.setSampleEnum(SampleEnum.ONE_VALUE_LITERAL);
        allTypes1.setOBoolean(Boolean.TRUE);
        allTypes1.setOByte((byte) 6);
        allTypes1.setOCharacter('6');
        // Boxed floating values are compared with equals, so the text form must parse back to
        // exactly the same bits; for example, 6.66 as a float must not come back as a nearby
        // float.
        allTypes1.setODouble(new Double(66.6));
        allTypes1.setOFloat(new Float(6.66));
        allTypes1.setOInteger(666);
        allTypes1.setOLong(666666L);
        allTypes1.setOShort((short) 66);
        allTypes1.setPBoolean(true);
        allTypes1.setPByte((byte) 6);
        allTypes1.setPChar('6');
        allTypes1.setPDouble(66.6);
        allTypes1.setPFloat(6.66f);
        allTypes1.setPInt(666);
        allTypes1.setPLong(666666L);
        allTypes1.setPShort((short) 66);
        allTypes1.setString("666");
        allTypes1.setTimestamp(new Timestamp(new Date().getTime()));
        allTypes1.setUUID(UUID.generate());

        allTypes1.getListAllTypes().add(ModelsFactory.eINSTANCE.createAllTypes());
        allTypes1.getListAllTypes().add(ModelsFactory.eINSTANCE.createAllTypes());

        allTypes1.getListBoolean().add(Boolean.FALSE);
        allTypes1.getListBoolean().add(Boolean.TRUE);

        allTypes1.getListByte().add(Byte.valueOf((byte) 22));
        allTypes1.getListByte().add(Byte.valueOf((byte) 44));

        allTypes1.getListCharacter().add(Character.valueOf('2'));
        allTypes1.getListCharacter().add(Character.valueOf('4'));

        // Small epoch offsets of 222 and 444 ms check that millisecond precision survives for Date
        // and, further down, Timestamp.
        allTypes1.getListDate().add(new Date(222));
        allTypes1.getListDate().add(new Date(444));

        allTypes1.getListDouble().add(new Double(22.2));
        allTypes1.getListDouble().add(new Double(44.4));

        allTypes1.getListFloat().add(new Float(2.2));
        allTypes1.getListFloat().add(new Float(4.4));

        allTypes1.getListInteger().add(Integer.valueOf(2));
        allTypes1.getListInteger().add(Integer.valueOf(4));

        allTypes1.getListLong().add(Long.valueOf(2222L));
        allTypes1.getListLong().add(Long.valueOf(4444L));

        allTypes1.getListSampleEnum().add(SampleEnum.ONE_VALUE_LITERAL);
        allTypes1.getListSampleEnum().add(SampleEnum.ANOTHER_VALUE_LITERAL);

        allTypes1.getListShort().add(Short.valueOf((short) 22));
        allTypes1.getListShort().add(Short.valueOf((short) 44));

        allTypes1.getListString().add("222");
        allTypes1.getListString().add("444");

        allTypes1.getListTimestamp().add(new Timestamp(222));
        allTypes1.getListTimestamp().add(new Timestamp(444));

        AllTypes allTypes2 = (AllTypes) copyViaSerialize(allTypes1);

        assertSameAs(allTypes1, allTypes2);

        dumpSerialized("testAllTypes", allTypes1);
    }

    // -------------------------------------------------------------------------
    // helpers
    // -------------------------------------------------------------------------

    private void dumpSerialized(String description, EObject eObject) throws TeamRepositoryException, IOException {
        // Serializes again instead of reusing the round-trip text, so a dump reflects the
        // serializer's current output for the object passed in.
        if (!doDump) return;
        StringWriter sWriter = new StringWriter();
        getSerializer().serialize(eObject, sWriter);

        System.out.println();
        System.out.println("----------------------------------------");
        System.out.println(description);
        System.out.println("----------------------------------------");
        System.out.println(sWriter.toString());
        System.out.println("----------------------------------------");
    }

    /**
     * You have a thing that is an EObject 
     * You'll get back another thing that is a copy of the original EObject, but is not the same object
     */
    private EObject copyViaSerialize(EObject eObject) throws SerializeException, TeamRepositoryException, IOException {
        StringWriter sWriter = new StringWriter();
        ISerializer2 serializer = getSerializer();
        IDeserializer2 deserializer = getDeserializer();
        serializer.serialize(eObject, sWriter);
        // The result is cast to EObject, so a deserializer that returns something else ends the
        // test with a ClassCastException instead of an assertion failure.
        return (EObject) deserializer.deserialize(eObject, new StringReader(sWriter.toString()));
    }

    /**
     * Inverts assertSameAs by catching its AssertionFailedError. The final fail sits outside the
     * try, so it is not swallowed, and any other exception propagates.
     */
    public void assertNotSameAs(Object o1, Object o2) {
        try {
            assertSameAs(o1, o2);
            // If it passed, then we're bad.
        } catch (AssertionFailedError e) {
            return;
        }

        fail("objects were the same");
    }

    /**
     * Two nulls match, and a single null fails. The classes must be identical, so Integer 2
     * against Long 2 fails here before any value is compared. EObject is checked before List, so
     * an object that is both is compared feature by feature.
     */
    public void assertSameAs(Object o1, Object o2) {
        if (o1 == null && o2 == null) return;
        if (o1 == null || o2 == null) fail("one object null, the other not");

        if (o1.getClass() != o2.getClass()) fail("objects are different types: " + o1.getClass().getName() + " vs " + o2.getClass().getName());

        if (o1 instanceof EObject)
            assertSameAsEObjects((EObject) o1, (EObject) o2);
        else if (o1 instanceof List)
            assertSameAsLists(o1, o2);
        else if (o1.getClass().isArray()) assertSameAsArrays(o1, o2);
        else
            assertEquals(o1, o2);
    }

    @SuppressWarnings("unchecked")
    private void assertSameAsEObjects(EObject o1, EObject o2) {
        if (o1 == null && o2 == null) return;
        if (o1 == null || o2 == null) fail("one object null, the other not");

        if (o1.getClass() != o2.getClass()) fail("objects are different types: " + o1.getClass().getName() + " vs " + o2.getClass().getName());

        // Uses o1's eClass; since the Java classes already match, o2 is asked about the same
        // feature list, including inherited features.
        List sfs = o1.eClass().getEAllStructuralFeatures();

        Iterator iter = sfs.iterator();
        while (iter.hasNext()) {
            EStructuralFeature sf = (EStructuralFeature) iter.next();
            // A set/unset mismatch fails before any values are read. This is what detects a null
            // that round-trips as unset.
            if (o1.eIsSet(sf) != o2.eIsSet(sf)) fail("feature " + sf.getName() + " set in one object, not in the other");

            // Unset features are skipped, so their default values are never compared.
            if (!o1.eIsSet(sf)) continue;

            Object f1 = o1.eGet(sf);
            Object f2 = o2.eGet(sf);

            // Recurses through assertSameAs, so a contained object, a feature list or a plain
            // value is each handled by the matching branch.
            assertSameAs(f1, f2);
        }
    }

    @SuppressWarnings("unchecked")
    private void assertSameAsLists(Object o1, Object o2) {
        if (o1 == null && o2 == null) return;
        if (o1 == null || o2 == null) fail("one object null, the other not");

        if (!(o1 instanceof List)) fail("expecting a list, but got a " + o1.getClass().getName());
        if (!(o2 instanceof List)) fail("expecting a list, but got a " + o2.getClass().getName());

        List l1 = (List) o1;
        List l2 = (List) o2;

        // The size check runs before the loop, so the loop never indexes past the end of l2.
        if (l1.size() != l2.size()) fail("lists are different sizes");

        int length = l1.size();

        // Elements are compared by position, so order matters: [FALSE, TRUE] against [TRUE, FALSE]
        // fails on index 0.
        for (int i = 0; i < length; i++) {
            Object e1 = l1.get(i);
            Object e2 = l2.get(i);
            assertSameAs(e1, e2);
        }
    }

    private void assertSameAsArrays(Object o1, Object o2) {
        if (o1 == null && o2 == null) return;
        if (o1 == null || o2 == null) fail("one object null, the other not");

        if (!o1.getClass().isArray()) fail("expecting an array, but got a " + o1.getClass().getName());
        if (!o2.getClass().isArray()) fail("expecting an array, but got a " + o2.getClass().getName());

        // Length and elements are read through java.lang.reflect.Array, so primitive arrays such
        // as byte[] work too; Array.get boxes each element before the recursive comparison.
        if (Array.getLength(o1) != Array.getLength(o2)) fail("arrays are different sizes");

        int length = Array.getLength(o1);

        for (int i = 0; i < length; i++) {
            Object e1 = Array.get(o1, i);
            Object e2 = Array.get(o2, i);
            assertSameAs(e1, e2);
        }
    }
}
