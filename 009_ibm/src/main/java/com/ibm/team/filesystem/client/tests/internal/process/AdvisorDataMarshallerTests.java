/*
 * Round-trip tests for AdvisorDataMarshaller. Each test fills a small public-field class, turns it
 * into an XML string through the marshall helpers at the end, rebuilds it with
 * AdvisorDataMarshaller.demarshall and a ClassInstantiator, then compares fields. The covered
 * field types are strings, booleans, ints, UUIDs, item handles, enums, nested objects and lists,
 * including null and empty values. Later tests insert the output under a foreign root element,
 * edit the parsed DOM to add unknown elements and attributes, or hand-write the XML to check
 * origin hints. The instance field ci overrides origin parsing and is shared by the two origin
 * tests.
 */
package com.ibm.team.filesystem.client.tests.internal.process;

import com.ibm.team.process.internal.common.model.AbstractModel;
import com.ibm.team.repository.common.IItemHandle;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.scm.common.IChangeSet;
import com.ibm.team.scm.common.IComponent;
import com.ibm.team.scm.common.IComponentHandle;
import com.ibm.team.scm.common.internal.process.AdvisorDataMarshaller;
import com.ibm.team.scm.common.internal.process.AdvisorDataMarshaller.ClassInstantiator;
import com.ibm.team.scm.common.internal.process.AdvisorDataMarshaller.IScmAdvisorMarshallable;
import com.ibm.team.scm.common.internal.process.AdvisorDataMarshaller.MarshallerException;
import com.ibm.team.scm.common.internal.process.UnifiedProcessDescriptionUtil;
import com.ibm.team.scm.common.internal.util.XMLUtil;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import junit.framework.TestCase;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Tests both marshalling to, and demarshalling from strings
 * for each possible field that can appear in a marshallable
 * object, including strings, booleans, integers, uuids, null pointers,
 * and lists of all those. Also includes some tests for how marshalling
 * of null values is done correctly and when there are no null values.
 */
public class AdvisorDataMarshallerTests extends TestCase {

  /**
   * Holds one enum value and a list of enums, so a test can check that a single constant, a null
   * value and an ordered list each survive a round trip. The nested enum itself implements the
   * marshallable interface.
   */
  public static class TestEnum_class implements IScmAdvisorMarshallable {
    public static enum TestEnum implements IScmAdvisorMarshallable { A, B, C }

    public TestEnum val;
    public List<TestEnum> enumList;
  }

  /**
   * Demarshalling an empty string yields null rather than throwing, so callers can pass in absent
   * advisor data unchanged.
   */
  public void testEmptyString() throws Exception {
    // Each test builds an instantiator from this test class's loader so that the demarshaller can
    // load the nested test classes named in the XML.
    ClassInstantiator ci = new AdvisorDataMarshaller.ClassInstantiator(getClass().getClassLoader());
    Object copy = AdvisorDataMarshaller.demarshall("", ci);
    assertNull(copy);
  }
  
  public static class TestString_class implements IScmAdvisorMarshallable {
    public String v1;
  }
  
  /**
   * Covers a null string and a string containing a quote, ampersand, hash, dollar, plus and dot.
   * The quote and ampersand must be escaped inside XML, so the last case checks that the escaping
   * round-trips exactly.
   */
  public void testString() throws Exception {
    ClassInstantiator ci = new AdvisorDataMarshaller.ClassInstantiator(getClass().getClassLoader());
    
    TestString_class orig = new TestString_class();
    String s;
    TestString_class copy;
    
    {
      orig.v1 = null;
      s = marshall(orig);
      copy = (TestString_class) AdvisorDataMarshaller.demarshall(s, ci);
      assertEquals(orig.v1, copy.v1);
    }

    {
      // A fresh instance for each case keeps values set in one block from leaking into the next.
      orig = new TestString_class();
      orig.v1 = "ssss";
      s = marshall(orig);
      copy = (TestString_class) AdvisorDataMarshaller.demarshall(s, ci);
      assertEquals(orig.v1, copy.v1);
    }

    {
      orig = new TestString_class();
      orig.v1 = null;
      s = marshall(orig);
      copy = (TestString_class) AdvisorDataMarshaller.demarshall(s, ci);
      assertEquals(orig.v1, copy.v1);
    }  
    
    {
      orig = new TestString_class();
      orig.v1 = "\".+#$&foo";
      s = marshall(orig);
      copy = (TestString_class) AdvisorDataMarshaller.demarshall(s, ci);
      assertEquals(orig.v1, copy.v1);
    }
  }
  
  public static class TestBoolean_class implements IScmAdvisorMarshallable {
    /**
     * The explicit no-argument constructor is required here because declaring the boolean
     * constructor removes Java's implicit default one.
     */
    public TestBoolean_class() { super(); }
    public TestBoolean_class(boolean b) { b1 = b; }
    
    public boolean b1;
  }
  
  /**
   * Both boolean values are checked, since a marshaller that dropped false as a default would
   * still pass the true case.
   */
  public void testBoolean() throws Exception {
    ClassInstantiator ci = new AdvisorDataMarshaller.ClassInstantiator(getClass().getClassLoader());
    
    TestBoolean_class orig = new TestBoolean_class();
    String s;
    TestBoolean_class copy;
    
    {
      orig.b1 = true;
      s = marshall(orig);
      copy = (TestBoolean_class) AdvisorDataMarshaller.demarshall(s, ci);
      assertEquals(orig.b1, copy.b1);
    }

    {
      orig = new TestBoolean_class();
      orig.b1 = false;
      s = marshall(orig);
      copy = (TestBoolean_class) AdvisorDataMarshaller.demarshall(s, ci);
      assertEquals(orig.b1, copy.b1);
    }
  }

  public static class TestInteger_class implements IScmAdvisorMarshallable{
    /**
     * Like TestBoolean_class, this keeps a no-argument constructor next to the int constructor.
     */
    public TestInteger_class() { super(); }
    public TestInteger_class(int i) { i1 = i; }

    public int i1;
  }
  
  /**
   * Checks zero, a negative value (-19) and a positive value (3), so both the sign handling and
   * the zero value are exercised.
   */
  public void testInteger() throws Exception {
    ClassInstantiator ci = new AdvisorDataMarshaller.ClassInstantiator(getClass().getClassLoader());
    
    TestInteger_class orig = new TestInteger_class();
    String s;
    TestInteger_class copy;
    
    {
      orig.i1 = 0;
      s = marshall(orig);
      copy = (TestInteger_class) AdvisorDataMarshaller.demarshall(s, ci);
      assertEquals(orig.i1, copy.i1);
    }

    {
      orig = new TestInteger_class(-19);
      s = marshall(orig);
      copy = (TestInteger_class) AdvisorDataMarshaller.demarshall(s, ci);
      assertEquals(orig.i1, copy.i1);
    }

    {
      orig = new TestInteger_class(3);
      s = marshall(orig);
      copy = (TestInteger_class) AdvisorDataMarshaller.demarshall(s, ci);
      assertEquals(orig.i1, copy.i1);
    }  
  }

  public static class TestUUID_class implements IScmAdvisorMarshallable {
    public UUID uuid;
  }
  
  public void testUUID() throws Exception {
    ClassInstantiator ci = new AdvisorDataMarshaller.ClassInstantiator(getClass().getClassLoader());
    
    TestUUID_class orig = new TestUUID_class();
    String s;
    TestUUID_class copy;
    
    {
      // A freshly generated UUID guarantees a non-trivial value. The comparison uses UUID
      // equality, not string identity.
      orig.uuid = UUID.generate();
      s = marshall(orig);
      copy = (TestUUID_class) AdvisorDataMarshaller.demarshall(s, ci);
      assertEquals(orig.uuid, copy.uuid);
    }
  }
  
  public static class TestItemHandle_class implements IScmAdvisorMarshallable {
    /**
     * Declared as the IItemHandle interface, so the marshaller must record the concrete item type
     * in the XML to rebuild the right kind of handle.
     */
    public IItemHandle comp;
  }
  
  public void testItemHandle() throws Exception {
    ClassInstantiator ci = new AdvisorDataMarshaller.ClassInstantiator(getClass().getClassLoader());
    
    TestItemHandle_class orig = new TestItemHandle_class();
    String s;
    TestItemHandle_class copy;
    
    {
      // The second argument is null here, so only the item type and item id are expected to
      // survive.
      orig.comp = (IComponentHandle) IComponent.ITEM_TYPE.createItemHandle(UUID.generate(), null);
      s = marshall(orig);
      copy = (TestItemHandle_class) AdvisorDataMarshaller.demarshall(s, ci);
      // The handles are compared by type namespace, type name and item id instead of handle
      // equality. These three parts are what the tests rely on the XML carrying.
      assertEquals(orig.comp.getItemType().getNamespaceURI(), copy.comp.getItemType().getNamespaceURI());
      assertEquals(orig.comp.getItemType().getName(), copy.comp.getItemType().getName());
      assertEquals(orig.comp.getItemId(), copy.comp.getItemId());
    }
  }
    
  /**
   * Marshallable object used as a nested list element in testSample. Both fields have
   * initializers, so they marshall with non-default values without any setup.
   */
  public static class OtherObject implements IScmAdvisorMarshallable {
    public boolean flux_capacitor_operational = false;
    public String required = "1.21 gigawatts";
  }
  /**
   * Mixes every supported kind of field, including a raw List whose elements have different
   * runtime types, to show what a single marshalled object can contain.
   */
  public static class TestExample implements IScmAdvisorMarshallable {
    public String sample_string;
    public boolean boolean_example;
    public UUID myUuid;
    public int my_int;
    public IComponentHandle exampleComponentHandle;
    public List listExample; 
  }
  // This isn't testing anything, it's just a sample of what could be marshalled
  public void testSample() throws Exception {
    TestExample ex = new TestExample();
    ex.sample_string = "a string";
    ex.boolean_example = true;
    ex.myUuid = UUID.generate();
    ex.my_int = 2011;
    // Unlike testItemHandle, both arguments are generated UUIDs here.
    ex.exampleComponentHandle = (IComponentHandle) IComponent.ITEM_TYPE.createItemHandle(UUID.generate(), UUID.generate());
    ex.listExample = new ArrayList();
    ex.listExample.add("Another string");
    // Autoboxing turns false and 42 into Boolean and Integer, so the raw list holds boxed
    // primitives next to a UUID, a change-set handle and a nested marshallable object.
    ex.listExample.add(false);
    ex.listExample.add(UUID.generate());
    ex.listExample.add(42);
    ex.listExample.add(IChangeSet.ITEM_TYPE.createItemHandle(UUID.generate(), UUID.generate()));
    ex.listExample.add(new OtherObject());
    
    // No assertion follows; the test fails only if marshall throws on this mixed content.
    marshall(ex);
  }
  
  public static class TestList_class implements IScmAdvisorMarshallable {
    public List list;
  }
  
  /**
   * The three cases separate null, empty and populated lists. A demarshaller that turned an empty
   * list into null, or dropped null elements, would fail here.
   */
  public void testList() throws Exception {
    ClassInstantiator ci = new AdvisorDataMarshaller.ClassInstantiator(getClass().getClassLoader());
    
    String s;
    TestList_class orig;
    TestList_class copy;
    
    {
      orig = new TestList_class();
      orig.list = null;
      s = marshall(orig);
      copy = (TestList_class) AdvisorDataMarshaller.demarshall(s, ci);
      // A null list field must come back as null, not as an empty list.
      assertNull(copy.list);
    }
    
    {
      orig = new TestList_class();
      orig.list = Collections.EMPTY_LIST;
      s = marshall(orig);
      copy = (TestList_class) AdvisorDataMarshaller.demarshall(s, ci);
      // An empty list must come back as a non-null list of size 0, so the XML must record empty
      // and absent lists differently.
      assertNotNull(copy.list);
      assertEquals(0, copy.list.size());
    }
    
    {
      orig = new TestList_class();
      orig.list = new LinkedList();
      orig.list.add("cheese");
      // A null element inside a list must keep its position. The size check and the index-1
      // comparison confirm that it is neither dropped nor replaced.
      orig.list.add(null);
      s = marshall(orig);
      copy = (TestList_class) AdvisorDataMarshaller.demarshall(s, ci);
      assertEquals(orig.list.size(), copy.list.size());
      assertEquals(orig.list.get(0), copy.list.get(0));
      assertEquals(orig.list.get(1), copy.list.get(1));

    }
  }
  
  public static class TestMulti_class implements IScmAdvisorMarshallable {
    public List<IItemHandle> handles;
    public List<String> strings;
    public TestString_class cont1;
    public List<TestBoolean_class> booleans;
  }
  
  /**
   * First checks that an object with every field unset comes back with all four fields null. Then
   * it fills handles of two different item types, an empty typed string list, a nested object and
   * a list of nested objects, and compares them one by one.
   */
  public void testMulti() throws Exception {
    ClassInstantiator ci = new AdvisorDataMarshaller.ClassInstantiator(getClass().getClassLoader());
    
    {
      TestMulti_class orig = new TestMulti_class();
      String originalString  = marshall(orig);
      TestMulti_class copy = (TestMulti_class) AdvisorDataMarshaller.demarshall(originalString, ci);
      assertNull(copy.handles);
      assertNull(copy.strings);
      assertNull(copy.cont1);
      assertNull(copy.booleans);
    }

    TestMulti_class orig = new TestMulti_class();
    String s;
    TestMulti_class copy;
    
    {
      orig.handles = new LinkedList<IItemHandle>();
      // Two handles of different item types in one list check that the type is stored per element,
      // not once per list.
      orig.handles.add(IComponent.ITEM_TYPE.createItemHandle(UUID.generate(), null));
      orig.handles.add(IChangeSet.ITEM_TYPE.createItemHandle(UUID.generate(), null));
      
      orig.strings = new ArrayList<String>();
      
      orig.cont1 = new TestString_class();
      orig.cont1.v1 = "value";
      
      orig.booleans = new ArrayList<TestBoolean_class>();
      // The booleans alternate true, false, true, so index-by-index comparison catches both
      // reordering and lost values.
      orig.booleans.add(new TestBoolean_class(true));
      orig.booleans.add(new TestBoolean_class(false));
      orig.booleans.add(new TestBoolean_class(true));
      
      s = marshall(orig);
      copy = (TestMulti_class) AdvisorDataMarshaller.demarshall(s, ci);
      
      assertEquals(orig.handles.size(), copy.handles.size());
      assertEquals(orig.handles.get(0).getItemId(), copy.handles.get(0).getItemId());
      assertEquals(orig.handles.get(0).getItemType().getName(), copy.handles.get(0).getItemType().getName());
      assertEquals(orig.handles.get(1).getItemId(), copy.handles.get(1).getItemId());
      assertEquals(orig.handles.get(1).getItemType().getName(), copy.handles.get(1).getItemType().getName());
      assertTrue(orig.strings.isEmpty());
      assertEquals(orig.cont1.v1, copy.cont1.v1);
      assertEquals(orig.booleans.size(), copy.booleans.size());
      assertEquals(orig.booleans.get(0).b1, copy.booleans.get(0).b1);
      assertEquals(orig.booleans.get(1).b1, copy.booleans.get(1).b1);
      assertEquals(orig.booleans.get(2).b1, copy.booleans.get(2).b1);
    }
  }
  
  public static class TestFieldExclusion_class implements IScmAdvisorMarshallable {
    /**
     * A static field with an initialized value. The test checks that neither its name nor its
     * value appears in the output.
     */
    public static String BADNESS = "badness";

    public String v1;
    /**
     * A transient field must be skipped on marshalling, so it comes back null even when set.
     */
    public transient String trans;
  }
  
  // transient fields and static fields must not be marshalled
  public void testFieldExclusion() throws Exception {
    ClassInstantiator ci = new AdvisorDataMarshaller.ClassInstantiator(getClass().getClassLoader());
    
    TestFieldExclusion_class orig = new TestFieldExclusion_class();
    String s;
    TestFieldExclusion_class copy;
    
    {
      orig.v1 = null;
      s = marshall(orig);
      // Both the field name and its value are searched for in the raw XML, so a static field
      // written under either form would be caught.
      assertFalse(s.contains("BADNESS"));
      assertFalse(s.contains("badness"));
      copy = (TestFieldExclusion_class) AdvisorDataMarshaller.demarshall(s, ci);
      assertEquals(orig.v1, copy.v1);
    }

    {
      orig = new TestFieldExclusion_class();
      orig.v1 = "ssss";
      // Setting the transient field before marshalling makes the null check on the copy
      // meaningful.
      orig.trans = "t";
      s = marshall(orig);
      copy = (TestFieldExclusion_class) AdvisorDataMarshaller.demarshall(s, ci);
      assertEquals(orig.v1, copy.v1);
      assertNull(copy.trans);
    }
  }
  
  // nested containers must work
  public void test_nesting() throws Exception {
    // Builds a document whose root is a foreign element with a serialization-root child and
    // marshalls into that child. Demarshalling the whole serialized document must still find the
    // object beneath the unrelated wrapper.
    ClassInstantiator ci = new AdvisorDataMarshaller.ClassInstantiator(getClass().getClassLoader());
    
   final Document doc;
    try {
      // Uses the same secure factory as the marshall helper, so this document is built the same
      // way as one created by marshall.
      DocumentBuilderFactory factory = XMLUtil.getSecureDocumentBuilderFactory();
      doc = factory.newDocumentBuilder().newDocument();
    } catch (ParserConfigurationException e) {
      // this should never happen
      throw new MarshallerException(e);
    } 
    
    Element root = doc.createElement("foreign-root");
    doc.appendChild(root);
    Element serializeInto = doc.createElement("serialization-root");
    root.appendChild(serializeInto);
    
    TestList_class orig;
    TestList_class copy;
    String s;
    {
      orig = new TestList_class();
      orig.list = new LinkedList();
      orig.list.add("foo");
      
      // Passing serializeInto as the parent places the marshalled content inside it. The null last
      // argument means no origin hint.
      AdvisorDataMarshaller.marshallInto(orig, doc, serializeInto, null);
      s = UnifiedProcessDescriptionUtil.serializeDoc(doc);
      copy = (TestList_class) AdvisorDataMarshaller.demarshall(s, ci);
      assertEquals(orig.list.size(), copy.list.size());
      assertEquals(orig.list.get(0), copy.list.get(0));
    }
  }
  
  /**
   * The first block marshalls a single constant with the list left unset. The second marshalls a
   * null value with the list C, B, A, and checks that both the nulls and the list order come back.
   */
  public void test_enums() throws Exception {
    {
      // First test enums by themselves
      TestEnum_class orig = new TestEnum_class();
      orig.val = TestEnum_class.TestEnum.A;
      String s = marshall(orig);
      
      ClassInstantiator ci = new AdvisorDataMarshaller.ClassInstantiator(getClass().getClassLoader());
      TestEnum_class copy = (TestEnum_class) AdvisorDataMarshaller.demarshall(s, ci);

      assertEquals(TestEnum_class.TestEnum.A, copy.val);
      assertEquals(null, copy.enumList);
    }
    TestEnum_class orig = new TestEnum_class();
    orig.val = null;
    orig.enumList = new ArrayList<TestEnum_class.TestEnum> ();
    // The list is added in reverse order (C, B, A) so that a demarshaller which sorted enum values
    // by ordinal would fail the index checks.
    orig.enumList.add(TestEnum_class.TestEnum.C);
    orig.enumList.add(TestEnum_class.TestEnum.B);
    orig.enumList.add(TestEnum_class.TestEnum.A);
    String s = marshall(orig);
    
    ClassInstantiator ci = new AdvisorDataMarshaller.ClassInstantiator(getClass().getClassLoader());
    TestEnum_class copy = (TestEnum_class) AdvisorDataMarshaller.demarshall(s, ci);

    assertEquals(null, copy.val);
    assertEquals(3, copy.enumList.size());
    assertEquals(TestEnum_class.TestEnum.C, copy.enumList.get(0));
    assertEquals(TestEnum_class.TestEnum.B, copy.enumList.get(1));
    assertEquals(TestEnum_class.TestEnum.A, copy.enumList.get(2));
  }
  public void test_enums_null() throws Exception {
    {
      // First test enums by themselves
      TestEnum_class orig = new TestEnum_class();
      orig.val = null;
      String s = marshall(orig);
      
      ClassInstantiator ci = new AdvisorDataMarshaller.ClassInstantiator(getClass().getClassLoader());
      TestEnum_class copy = (TestEnum_class) AdvisorDataMarshaller.demarshall(s, ci);

      assertEquals(null, null);
      assertEquals(null, copy.enumList);
    }
  }
  
  
  /******************************************************
   * This ends all the sets of positive marshalling tests
   * The following structures are to ensure that 
   * forward-version compatibility is maintained in 
   * demarshallers.
   ******************************************************/
  
  /**
   * If new fields are added, as long as the type(s) haven't changed
   * the demarshaller should be able to deal.
   */
  public static class TestForwardCompatInternal_class implements IScmAdvisorMarshallable {
    public String f0;
    public String f1;
    public boolean f2 = false;
  }
  /**
   * Two fields of the same type give the XML two f2 elements, one per nested object. The
   * forward-compatibility test relies on this.
   */
  public static class TestForwardCompat_class implements IScmAdvisorMarshallable {
    public TestForwardCompatInternal_class a;
    public TestForwardCompatInternal_class b;
  }
  
  /**
   * Simulates data written by a newer version. After parsing the marshalled output, it adds an
   * unknown child element and attribute to b, a new sibling field c, and an unparseable value on
   * the first f2 element. Demarshalling must not throw, and a's strings must still match.
   */
  public void test_forwardCompat() throws Exception {
    ClassInstantiator ci = new AdvisorDataMarshaller.ClassInstantiator(getClass().getClassLoader());
    
    TestForwardCompat_class orig;
    TestForwardCompat_class copy;
    String s;

    {
      orig = new TestForwardCompat_class();
      orig.a = new TestForwardCompatInternal_class();
      orig.a.f0 = "s1";
      orig.a.f1 = "s2";
      orig.a.f2 = true;
      // b is left with default values, but its f2 is still written, which is why exactly two f2
      // elements are expected below.
      orig.b = new TestForwardCompatInternal_class();
      s = marshall(orig);
      
      Document doc;
      DocumentBuilderFactory factory = XMLUtil.getSecureDocumentBuilderFactory();
      doc = factory.newDocumentBuilder().parse(new ByteArrayInputStream(s.getBytes()));
      NodeList els = doc.getElementsByTagName("b");
      // Element names follow field names, so exactly one element named b is expected.
      assertEquals(1, els.getLength());
      Element tfci = (Element) els.item(0);
      tfci.appendChild(doc.createElement("blar"));
      tfci.setAttribute("newAttribute", "asdasfdasfd");
      
      Element newField = doc.createElement("c");
      newField.setAttribute("isa", "string");
      newField.setAttribute("value", "99");
      // The new field c is appended to b's parent, making it a sibling field the current class
      // does not declare.
      tfci.getParentNode().appendChild(newField);
      
      els = doc.getElementsByTagName("f2");
      assertEquals(2, els.getLength());
      {
        Element f2 = (Element) els.item(0);
        // Replaces the boolean value on the first f2 element with text that is not a boolean. The
        // assertion below expects a.f2 to come back false, although the original was true.
        f2.setAttribute("value", "zzz");
      }

      // Re-serializes the edited DOM so that the demarshaller sees the changes as plain input
      // text.
      s = AbstractModel.serializeDocument(doc);
      
      copy = (TestForwardCompat_class) AdvisorDataMarshaller.demarshall(s, ci);
      assertEquals(orig.a.f0, copy.a.f0);
      assertEquals(orig.a.f1, copy.a.f1);
      assertEquals(false, copy.a.f2);
    }
  }
  
  /**
   * Shared by the two origin tests, this instantiator overrides createOrigin to read an
   * origin-hint of the form "uuid <value>". For "uuid X", the substring after the 4-character
   * prefix is " X", and trim gives "X", which UUID.valueOf parses.
   */
  final ClassInstantiator ci = new ClassInstantiator(getClass().getClassLoader()) {
    public Object createOrigin(String desc) {
      return UUID.valueOf(desc.substring("uuid".length()).trim());
    };
  };
  public void test_origin_hint() throws Exception {
    final UUID ORIGIN = UUID.generate();
    {
      TestItemHandle_class orig = new TestItemHandle_class();
      orig.comp = (IComponentHandle) IComponent.ITEM_TYPE.createItemHandle(UUID.generate(), null);
      // The second argument passes ORIGIN as the origin hint, which the custom ci turns back into
      // a UUID.
      String s = marshall(orig, ORIGIN);
      TestItemHandle_class copy = (TestItemHandle_class) AdvisorDataMarshaller.demarshall(s, ci);
      assertEquals(orig.comp.getItemType().getNamespaceURI(), copy.comp.getItemType().getNamespaceURI());
      assertEquals(orig.comp.getItemType().getName(), copy.comp.getItemType().getName());
      assertEquals(orig.comp.getItemId(), copy.comp.getItemId());
      // Beyond type and id, the handle's origin must equal the UUID passed to marshall, so the
      // hint written at marshall time reaches the rebuilt handle.
      assertEquals(ORIGIN, copy.comp.getOrigin());
    }
  }
  
  /**
   * If the origin-hint cannot be dereferenced for some reason, 
   * ignore the error and demarshall without the hint
   * @throws Exception
   */
  public void test_origin_future() throws Exception {
    // The hand-written XML puts the FAKE UUID as the origin-hint on the root and the REAL UUID on
    // the comp element. The assertions expect the comp handle to take REAL, the hint on its own
    // element.
    final UUID FAKE = UUID.generate();
    final UUID REAL = UUID.generate();
    String s = "<?xml version='1.0' encoding='UTF-8'?>" + 
        "<!--jazzscm-reflective-serialization-->" + 
        "<root bundle='com.ibm.team.filesystem.client.tests' " +
        "class='com.ibm.team.filesystem.client.tests.internal.process.AdvisorDataMarshallerTests$TestItemHandle_class' " +
        "origin-hint='uuid " + FAKE.getUuidValue() +
        "'>" + 
        "     <comp isa='handle'  " +
        "origin-hint='uuid " + REAL.getUuidValue() + 
        "' value='com.ibm.team.scm Component _abnB8Ao5EeC2dPrxTV5r7Q'/>" +
      "</root>";
    // Uses the instance field ci, not a plain instantiator, so the "uuid ..." hints are parsed by
    // the overridden createOrigin.
    TestItemHandle_class copy = (TestItemHandle_class) AdvisorDataMarshaller.demarshall(s, ci);
    assertEquals(IComponent.ITEM_TYPE.getName(), copy.comp.getItemType().getName());
    assertEquals(REAL, copy.comp.getOrigin());
  }

  
  
  // Helper Methods
  public static String marshall(IScmAdvisorMarshallable m, UUID origin) throws MarshallerException, TeamRepositoryException {
    // Builds an empty DOM, marshalls into it with a null parent element and an optional origin
    // hint, and returns the serialized XML. A ParserConfigurationException is wrapped in
    // MarshallerException, so callers see one checked marshalling exception type.
    final Document doc;
    try {
      DocumentBuilderFactory factory = XMLUtil.getSecureDocumentBuilderFactory();
      doc = factory.newDocumentBuilder().newDocument();
    } catch (ParserConfigurationException e) {
      // this should never happen
      throw new MarshallerException(e);
    } 

    AdvisorDataMarshaller.marshallInto(m, doc, null, origin);
    return UnifiedProcessDescriptionUtil.serializeDoc(doc);
  }

  /**
   * Marshalls with no origin hint. Every round-trip test except test_origin_hint uses this form.
   */
  public static String marshall(IScmAdvisorMarshallable m) throws MarshallerException, TeamRepositoryException {
    return marshall(m, null);
  }
}
