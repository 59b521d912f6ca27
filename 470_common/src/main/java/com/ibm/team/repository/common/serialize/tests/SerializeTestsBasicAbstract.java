/*
 * Round-trips EMF model objects through a serializer and a deserializer obtained for the format a
 * subclass names, then checks the copy against an expected object. Each test builds a model,
 * writes it into a StringWriter, reads the text back through a StringReader and hands both objects
 * to assertSameAs. assertSameAs compares recursively: EObjects feature by feature, lists and
 * arrays element by element in order, and anything else with equals. getSerializer and
 * getDeserializer assert that the factory honoured the requested format, version and verbosity
 * before a test uses them. dumpSerialized prints output only when doDump is true.
 */
package com.ibm.team.repository.common.serialize.tests;

import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.common.serialize.IDeserializeResult;
import com.ibm.team.repository.common.serialize.IDeserializer;
import com.ibm.team.repository.common.serialize.ISerializer;
import com.ibm.team.repository.common.serialize.ISerializerFactory;
import com.ibm.team.repository.common.serialize.SerializeException;
import com.ibm.team.repository.common.serialize.tests.models.AllTypes;
import com.ibm.team.repository.common.serialize.tests.models.ModelsFactory;
import com.ibm.team.repository.common.serialize.tests.models.SampleEnum;
import com.ibm.team.repository.internal.tests.LogContributor;
import com.ibm.team.repository.internal.tests.LogContributorHandle;
import com.ibm.team.repository.internal.tests.Team;
import com.ibm.team.repository.internal.tests.TestsFactory;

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

/** 
 * These tests exercise direct use of ISerializer & IDeserializer.
 *
 */
public abstract class SerializeTestsBasicAbstract extends TestCase {

	/**
	 * Set to true to print the compact and verbose serialized text of objects from the tests;
	 * while false, dumpSerialized returns at once and writes nothing.
	 */
	private boolean doDump = false;
	
    public SerializeTestsBasicAbstract() {
    }

    public SerializeTestsBasicAbstract(String name) {
        super(name);
    }

    /**
     * Format name passed to the serializer factory for both the serializer and the deserializer,
     * and expected back from their getFormat.
     */
    public abstract String getFormat();

    /**
     * Builds a serializer for the subclass format and version "0.3" with a fixed repository URI.
     * It fails the test if the object reports a different verbosity, format or version than was
     * requested.
     */
    public ISerializer getSerializer(boolean verbose) {
        ISerializer result = ISerializerFactory.INSTANCE.getSerializer(getFormat(), "0.3"); //$NON-NLS-1$
        result.setVerbose(verbose);
        result.setRepoUri("http://localhost:9080"); //$NON-NLS-1$

        assertEquals(verbose, result.isVerbose());
        assertEquals(getFormat(), result.getFormat());
        assertEquals("0.3", result.getVersion()); //$NON-NLS-1$

        return result;
    }

    /**
     * Fails the test if the factory returns a deserializer whose format differs from getFormat.
     */
    public IDeserializer getDeserializer() {
        IDeserializer result = ISerializerFactory.INSTANCE.getDeserializer(getFormat());
        assertEquals(getFormat(), result.getFormat());

        return result;
    }

    /**
     * Checks that items held in a Team's members list come back as handles. The expected team2
     * carries the same ids and name as team1, but it holds the contributors' handles instead of
     * the contributors.
     */
    public void testItemsToHandles() throws SerializeException {
        LogContributor contributor1 = TestsFactory.eINSTANCE.createLogContributor();
        contributor1.setItemId(UUID.generate());
        contributor1.setModified(new Timestamp(new Date().getTime()));
        contributor1.setWorkingCopy(true);
        contributor1.setStateId(UUID.generate());
        contributor1.setMergePredecessor(UUID.generate());
        contributor1.setWorkingCopyPredecessor(UUID.generate());
        contributor1.setWorkingCopyMergePredecessor(UUID.generate());
        contributor1.setPredecessor(UUID.generate());

        // The name contains ampersands and angle brackets, so the round trip must keep characters
        // that markup formats have to escape.
        contributor1.setName("Alex Sample&&<<>>"); //$NON-NLS-1$
        contributor1.setEmailAddress(null);
        contributor1.setUserId("alex.sample"); //$NON-NLS-1$

        LogContributor contributor2 = TestsFactory.eINSTANCE.createLogContributor();
        contributor2.setItemId(UUID.generate());
        contributor2.setModified(new Timestamp(new Date().getTime()));
        contributor2.setWorkingCopy(true);
        contributor2.setStateId(UUID.generate());
        contributor2.setMergePredecessor(UUID.generate());
        contributor2.setWorkingCopyPredecessor(UUID.generate());
        contributor2.setWorkingCopyMergePredecessor(UUID.generate());
        contributor2.setPredecessor(UUID.generate());

        contributor2.setName("John Galt"); //$NON-NLS-1$
        contributor2.setEmailAddress(null);
        contributor2.setUserId("john.galt"); //$NON-NLS-1$

        Team team1 = TestsFactory.eINSTANCE.createTeam();
        team1.setItemId(UUID.generate());
        team1.setStateId(UUID.generate());
        team1.setName("the team"); //$NON-NLS-1$
        team1.getMembers().add(contributor1);
        team1.getMembers().add(contributor2);

        LogContributorHandle contributorHandle1 = (LogContributorHandle)contributor1.getItemHandle();
        LogContributorHandle contributorHandle2 = (LogContributorHandle)contributor2.getItemHandle();

        // assertSameAs requires eIsSet to agree feature by feature, so with origin unset here the
        // deserialized handles must also have no origin set.
        contributorHandle1.unsetOrigin();
        contributorHandle2.unsetOrigin();

        Team team2 = TestsFactory.eINSTANCE.createTeam();
        team2.setItemId(team1.getItemId());
        team2.setStateId(team1.getStateId());
        team2.setName(team1.getName());
        team2.getMembers().add(contributorHandle1);
        team2.getMembers().add(contributorHandle2);

        StringWriter sWriter = new StringWriter();

        // Serialized in verbose mode, but the assertion below compares against team2, not team1,
        // so the members must not come back as full items.
        getSerializer(true).serialize(sWriter, team1);
        sWriter.flush();

        StringReader sReader = new StringReader(sWriter.toString());

        IDeserializeResult desResult = getDeserializer().deserialize(sReader);

        Team teamD = (Team)desResult.getEObject();

        assertSameAs(team2, teamD);

        dumpSerialized("Team compact", teamD, false); //$NON-NLS-1$
        dumpSerialized("Team verbose", teamD, true); //$NON-NLS-1$
    }

    /**
     * A freshly created AllTypes: the copy must leave unset each feature the original leaves
     * unset, since assertSameAs skips a feature only when it is unset in both.
     */
    public void testAllTypesEmpty() throws SerializeException {
        AllTypes allTypes1 = ModelsFactory.eINSTANCE.createAllTypes();

        AllTypes allTypes2 = (AllTypes)copyViaSerialize(allTypes1);

        assertSameAs(allTypes1, allTypes2);
    }

    /**
     * Sets each object-typed scalar feature to null explicitly; the copy must agree with the
     * original on eIsSet for each one and, where set, hold null too.
     */
    public void testAllTypesNull() throws SerializeException {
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

        AllTypes allTypes2 = (AllTypes)copyViaSerialize(allTypes1);

        assertSameAs(allTypes1, allTypes2);
        dumpSerialized("testAllTypesNull compact", allTypes1, false); //$NON-NLS-1$
        dumpSerialized("testAllTypesNull verbose", allTypes1, true); //$NON-NLS-1$
    }
    public void testAllTypes() throws SerializeException {
        AllTypes allTypes1 = createPopulatedAllTypes();

        AllTypes allTypes2 = (AllTypes)copyViaSerialize(allTypes1);

        assertSameAs(allTypes1, allTypes2);
        dumpSerialized("testAllTypes compact", allTypes1, false); //$NON-NLS-1$
        dumpSerialized("testAllTypes verbose", allTypes1, true); //$NON-NLS-1$
    }
    
    /**
     * Fills the scalar features in both wrapper and primitive form and puts two entries in each
     * list feature, two of them empty nested AllTypes, so the comparison also exercises list order
     * and recursion into contained objects. It is protected so subclasses can reuse it as a
     * payload, as the JSON tests do.
     */
    protected AllTypes createPopulatedAllTypes() {
        
        AllTypes allTypes1 = ModelsFactory.eINSTANCE.createAllTypes();
        // The current time has millisecond precision, so the serialized form must keep the
        // milliseconds for the final equals check to pass.
        allTypes1.setDate(new Date());
        allTypes1.setSampleEnum(SampleEnum.ONE_VALUE_LITERAL);
        allTypes1.setOBoolean(Boolean.TRUE);
        allTypes1.setOByte((byte)6);
        allTypes1.setOCharacter('6');
        allTypes1.setODouble(new Double(66.6));
        allTypes1.setOFloat(new Float(6.66));
        allTypes1.setOInteger(666);
        allTypes1.setOLong(666666L);
        allTypes1.setOShort((short)66);
        allTypes1.setPBoolean(true);
        allTypes1.setPByte((byte)6);
        allTypes1.setPChar('6');
        allTypes1.setPDouble(66.6);
        allTypes1.setPFloat(6.66f);
        allTypes1.setPInt(666);
        allTypes1.setPLong(666666);
        allTypes1.setPShort((short)66);
        allTypes1.setString("666"); //$NON-NLS-1$
        allTypes1.setTimestamp(new Timestamp(new Date().getTime()));
        allTypes1.setUUID(UUID.generate());
        allTypes1.getListAllTypes().add(ModelsFactory.eINSTANCE.createAllTypes());
        allTypes1.getListAllTypes().add(ModelsFactory.eINSTANCE.createAllTypes());
        allTypes1.getListBoolean().add(Boolean.FALSE);
        allTypes1.getListBoolean().add(Boolean.TRUE);
        allTypes1.getListByte().add(Byte.valueOf((byte)22));
        allTypes1.getListByte().add(Byte.valueOf((byte)44));
        allTypes1.getListCharacter().add('2');
        allTypes1.getListCharacter().add('4');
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
        allTypes1.getListShort().add(Short.valueOf((short)22));
        allTypes1.getListShort().add(Short.valueOf((short)44));
        allTypes1.getListString().add("222"); //$NON-NLS-1$
        allTypes1.getListString().add("444"); //$NON-NLS-1$
        allTypes1.getListTimestamp().add(new Timestamp(222));
        allTypes1.getListTimestamp().add(new Timestamp(444));
        
        return allTypes1;
        
    }

    /**
     * Writes eObject with a fresh serializer of the given verbosity and prints it between
     * separator lines under the description. It does nothing unless doDump is true, and a
     * serialization failure propagates and fails the calling test.
     */
    private void dumpSerialized(String description, EObject eObject, boolean verbose) throws SerializeException {
    	if (! doDump) {
    		return;
    	}
    	
        StringWriter sWriter = new StringWriter();

        getSerializer(verbose).serialize(sWriter, eObject);

        System.out.println();
        System.out.println("----------------------------------------"); //$NON-NLS-1$
        System.out.println(description);
        System.out.println("----------------------------------------"); //$NON-NLS-1$
        System.out.println(sWriter.toString());
        System.out.println("----------------------------------------"); //$NON-NLS-1$
    }

    /**
     * Returns a copy of eObject made by writing it in compact form and reading the text back. It
     * asserts that the serializer and deserializer share a format and that the version recorded in
     * the result matches the serializer's version.
     */
    private EObject copyViaSerialize(EObject eObject) throws SerializeException {
        StringWriter sWriter = new StringWriter();
        ISerializer serializer = getSerializer(false);
        IDeserializer deserializer = getDeserializer();

        serializer.serialize(sWriter, eObject);
               
        IDeserializeResult result = getDeserializer().deserialize(new StringReader(sWriter.toString()));

        assertEquals(serializer.getFormat(), deserializer.getFormat());
        assertEquals(serializer.getVersion(), result.getSerializeVersion());

        return result.getEObject();
    }

    /**
     * Passes only when assertSameAs fails with AssertionFailedError; if assertSameAs returns, the
     * objects match and this fails instead. Any other exception thrown during the comparison
     * propagates unchanged.
     */
    public void assertNotSameAs(Object o1, Object o2) {
    	try {
    		assertSameAs(o1, o2);
    	} catch(AssertionFailedError e){
    		return;
    	}
    	
    	fail("objects were the same"); //$NON-NLS-1$
    }
    
    /**
     * Recursive structural equality. Two nulls match and one null fails; otherwise the runtime
     * classes must be identical, so an ArrayList never matches a different List implementation
     * even with equal elements. The shared class then picks the comparison: EObject, List, array,
     * or plain equals for everything else, such as strings, boxed numbers and dates.
     */
    public void assertSameAs(Object o1, Object o2) {
        if( o1 == null && o2 == null )
        	return;
        
        if( o1 == null || o2 == null ) {
        	fail("one object null, the other not"); //$NON-NLS-1$
        }
        
        if (o1.getClass() != o2.getClass()) {
        	fail("objects are different types: "+o1.getClass().getName()+" vs "+o2.getClass().getName()); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
        }
        
        // Because both classes are equal, the cast in each branch also succeeds on o2.
        if (o1 instanceof EObject) {
            assertSameAsEObjects((EObject)o1, (EObject)o2);
            
        } else if (o1 instanceof List) {
            assertSameAsLists(o1, o2);
            
        } else if( o1.getClass().isArray()) {
            assertSameAsArrays(o1, o2);
            
        } else {
            assertEquals(o1, o2);
        }
    }
    
    /**
     * Walks each structural feature of o1's EClass, inherited ones included, through
     * getEAllStructuralFeatures; o2 has the same class, so the same features apply. A feature must
     * be set in both objects or in neither. Unset pairs are skipped and set pairs are compared
     * recursively, so contained objects and lists are followed down.
     */
    private void assertSameAsEObjects(EObject o1, EObject o2) {
        // we will have already checked for (both null) and (classes not the same)
        
        if( o1 == null && o2 == null ) {
        	return;
        }
        
        if( o1 == null || o2 == null ) {
        	fail("one object null, the other not"); //$NON-NLS-1$
        }
        
        if (o1.getClass() != o2.getClass()) {
            fail("objects are different types: "+o1.getClass().getName()+" vs "+o2.getClass().getName()); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
        }
        
        List sfs = o1.eClass().getEAllStructuralFeatures();
        for( Iterator iter = sfs.iterator(); iter.hasNext(); ) {
            EStructuralFeature sf = (EStructuralFeature)iter.next();

            if(o1.eIsSet(sf) != o2.eIsSet(sf)) {
                fail("feature " + sf.getName() + " set in one object, not in the other"); //$NON-NLS-1$ //$NON-NLS-2$
            }
    
            // Unset in both: default values are not compared.
            if(!o1.eIsSet(sf)) {
                continue;
            }
    
            Object f1 = o1.eGet(sf);
            Object f2 = o2.eGet(sf);

            assertSameAs(f1, f2);  
        }
    }
    
    /**
     * Compares the sizes first, then the elements pairwise by index, so order matters: the lists
     * [1, 2] and [2, 1] fail at index 0.
     */
    private void assertSameAsLists(Object o1, Object o2) {
        // we will have already checked for (both null) and (classes not the same)
        
        if( o1 == null && o2 == null ) {
        	return;
        }
        
        if( o1 == null || o2 == null ) {
        	fail("one object null, the other not"); //$NON-NLS-1$
        }
        
        if( !(o1 instanceof List) ) {
        	fail("expecting a list, but got a "+o1.getClass().getName()); //$NON-NLS-1$
        }
        
        if( !(o2 instanceof List) ) {
        	fail("expecting a list, but got a "+o2.getClass().getName()); //$NON-NLS-1$
        }
                
        List l1 = (List)o1;
        List l2 = (List)o2;

        if( l1.size() != l2.size()) {
        	fail("lists are different sizes"); //$NON-NLS-1$
        }
        
        for( int i = 0, length = l1.size(); i < length; i++ ) {
        	Object e1 = l1.get(i);
        	Object e2 = l2.get(i);
        	assertSameAs(e1, e2);
        }
    }
    
    /**
     * Uses java.lang.reflect.Array so primitive arrays work too. Each element comes back boxed, so
     * an int 4 arrives as Integer 4, and it is compared through assertSameAs, which ends in
     * equals.
     */
    private void assertSameAsArrays(Object o1, Object o2) {
        // we will have already checked for (both null) and (classes not the same)
        
        if( o1 == null && o2 == null ) {
        	return;
        }
        
        if( o1 == null || o2 == null ) {
        	fail("one object null, the other not"); //$NON-NLS-1$
        }
        
        if( !o1.getClass().isArray() ) {
        	fail("expecting an array, but got a "+o1.getClass().getName()); //$NON-NLS-1$
        }
        
        if( !o2.getClass().isArray() ) {
        	fail("expecting an array, but got a "+o2.getClass().getName()); //$NON-NLS-1$
        }
                
        if( Array.getLength(o1) != Array.getLength(o2)) {
        	fail("arrays are different sizes"); //$NON-NLS-1$
        }
        
        for( int i = 0, length = Array.getLength(o1); i < length; i++ ) {
        	Object e1 = Array.get(o1, i);
        	Object e2 = Array.get(o2, i);
        	assertSameAs(e1, e2);
        }
    }
}
