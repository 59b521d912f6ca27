/*
 * Round-trip tests for the reflection-based process-config XML mapping. Plain public classes
 * nested here are written into a DOM by ProcessConfigSerializer, turned into a string, parsed back
 * into an IFauxXmlNode and rebuilt by ProcessConfigDeserializer. The helpers serialize and
 * asNodeRoot are the two halves of that pipeline. Each test either runs the full loop or feeds
 * hand-written XML straight to asNodeRoot. Results are checked through per-class assertSame
 * methods, through DeSerTest_Simple.equals for list contents, and through string searches on the
 * serialized XML for the renaming and as-object annotations.
 */
package com.ibm.team.filesystem.client.tests.internal.process;

import com.ibm.team.filesystem.client.tests.internal.process.config.XmlNode;
import com.ibm.team.process.internal.common.model.AbstractModel;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.scm.common.internal.process.IFauxXmlNode;
import com.ibm.team.scm.common.internal.process.PCD_asObject;
import com.ibm.team.scm.common.internal.process.PCD_mayBeNull;
import com.ibm.team.scm.common.internal.process.PCD_serializationName;
import com.ibm.team.scm.common.internal.process.ProcessConfigDeserializer;
import com.ibm.team.scm.common.internal.process.ProcessConfigSerializer;
import com.ibm.team.scm.common.internal.util.XMLUtil;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import junit.framework.TestCase;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.xml.sax.SAXException;

@SuppressWarnings("nls")
public class ProcessConfigSerializationTest extends TestCase {
	
	public static enum DeSerTest_enum {
		VALUE1, VALUE2, VALUE3
	};
	
	public static class DeSerTest_Simple {
		public boolean bool;
		public int integer;
		public double doub;
		public UUID uuid;
		@PCD_mayBeNull
		public String string;
		@PCD_mayBeNull
		public DeSerTest_Simple child;
		
		/**
		 * No-arg constructor; test_missing_attribute uses a fresh instance from it as the source
		 * of default field values (false, 0, 0.0, null).
		 */
		public DeSerTest_Simple() {
			
		}
		
		public DeSerTest_Simple(boolean bool, int integer, double doub, String string) {
			this.bool = bool;
			this.integer = integer;
			this.doub = doub;
			this.string = string;
		}
		
		public DeSerTest_Simple(boolean bool, int integer, double doub, String string, UUID uuid) {
			this(bool, integer, doub, string);
			this.uuid = uuid;
		}
		
		/**
		 * Compares bool, integer, doub, string and uuid, where a null string or UUID equals only
		 * null; child is not compared. The list assertions in the complex-list tests rely on this,
		 * so two items whose generated UUIDs differ are unequal.
		 */
		@Override
		public boolean equals(Object obj) {
			DeSerTest_Simple casted = (DeSerTest_Simple) obj;
			if (bool != casted.bool ||
				integer != casted.integer ||
				doub != casted.doub
			) {
				return false;
			}
			if(string == null){
				if(casted.string != null){
					return false;
				}
			}else if(!string.equals(casted.string)){
				return false;
			}
			if(uuid == null){
				if(casted.uuid != null){
					return false;
				}
			}else if(!uuid.equals(casted.uuid)){
				return false;
			}
			return true;
		}
		
		/**
		 * Walks child recursively when this side has one, but never looks at uuid; doub is boxed,
		 * so the check uses Double.equals and needs an exact match.
		 */
		public void assertSame(Object other) {
			DeSerTest_Simple casted = (DeSerTest_Simple) other;
			assertEquals(bool, casted.bool);
			assertEquals(integer, casted.integer);
			assertEquals(Double.valueOf(doub), Double.valueOf(casted.doub));
			assertEquals(string, casted.string);
			if (child != null) {
				child.assertSame(casted.child);
			}
		}
		
		/**
		 * Each call generates a new UUID, so in test_nested the parent and child differ in uuid,
		 * which assertSame does not check.
		 */
		public static DeSerTest_Simple makeSimple() {
			DeSerTest_Simple simple = new DeSerTest_Simple();
			simple.bool = true;
			simple.integer = 1337;
			simple.doub = 2.5;
			simple.string = "blar";
			simple.uuid = UUID.generate();
			return simple;
		}
	}

	public void test_simple() throws Throwable {
		DeSerTest_Simple expected = DeSerTest_Simple.makeSimple();
		
		String data = serialize(expected);
		
		IFauxXmlNode node = asNodeRoot(data);
		
		ProcessConfigDeserializer deser = new ProcessConfigDeserializer();
		DeSerTest_Simple made = deser.<DeSerTest_Simple>deserialize(node, DeSerTest_Simple.class);
		
		expected.assertSame(made);
	}
	
	/**
	 * Creates an empty document whose root element is named iAmRoot. The serializer then writes
	 * the object's fields under that root through the XmlNode wrapper, and the whole document is
	 * returned as text.
	 */
	private String serialize(Object toSerialize) throws Exception{
		DocumentBuilderFactory factory = XMLUtil.getSecureDocumentBuilderFactory();
		// Validation and namespace awareness are off here as in asNodeRoot, so both helpers handle
		// element and attribute names the same way.
		factory.setValidating(false);
		factory.setNamespaceAware(false);
		
		DocumentBuilder builder = factory.newDocumentBuilder();
		
		Document doc = builder.newDocument();
		
		ProcessConfigSerializer serializer = new ProcessConfigSerializer();
		
		Element root = doc.createElement("iAmRoot");
		doc.appendChild(root);
				
		serializer.serialize(new XmlNode(doc, root), toSerialize);
		String data = AbstractModel.serializeDocument(doc);
		return data;
	}
	
	/**
	 * The XML sets every attribute except string.
	 */
	public void test_nullAttribute() throws Throwable {
		UUID uuid = UUID.generate();
		String data = "<thing bool=\"true\" integer=\"1337\" doub=\"2.5\" uuid=\"" + uuid.getUuidValue() + "\"/>";
		
		IFauxXmlNode node = asNodeRoot(data);
		
		ProcessConfigDeserializer deser = new ProcessConfigDeserializer();
		// Only the exception message is checked: a DeserializationException raised here must name
		// the absent field string.
		try {
			deser.<DeSerTest_Simple>deserialize(node, DeSerTest_Simple.class);
		} catch (ProcessConfigDeserializer.DeserializationException e) {
			assertTrue(e.getMessage().contains("string"));
		}
	}

	/**
	 * Parses the text with the same factory settings as serialize and wraps the document element,
	 * whatever its name, as the node the deserializer starts from.
	 */
	private IFauxXmlNode asNodeRoot(String data) throws ParserConfigurationException, SAXException, IOException {
		DocumentBuilderFactory factory = XMLUtil.getSecureDocumentBuilderFactory();
		factory.setValidating(false);
		factory.setNamespaceAware(false);
		
		DocumentBuilder builder = factory.newDocumentBuilder();
		
		Document doc = builder.parse(new ByteArrayInputStream(data.getBytes()));
		
		Element root = doc.getDocumentElement();
		IFauxXmlNode node = new XmlNode(doc, root);
		return node;
	}
	
	/**
	 * One level of nesting: the child is written and read back as a nested DeSerTest_Simple, and
	 * assertSame recurses into it.
	 */
	public void test_nested() throws Throwable {
		DeSerTest_Simple expected = DeSerTest_Simple.makeSimple();
		expected.child = DeSerTest_Simple.makeSimple();
		
		String data = serialize(expected);
		
		IFauxXmlNode node = asNodeRoot(data);
		
		ProcessConfigDeserializer deser = new ProcessConfigDeserializer();
		DeSerTest_Simple made = deser.<DeSerTest_Simple>deserialize(node, DeSerTest_Simple.class);
		
		expected.assertSame(made);
	}
	
	public static class DeSerTest_WithList {
		public List<String> list;
		
		public void assertSame(DeSerTest_WithList casted) {
			assertEquals(list, casted.list);
		}
	}
	
	/**
	 * A one-element list of strings must come back with equal contents.
	 */
	public void test_withAttributeList() throws Throwable {
		DeSerTest_WithList expected = new DeSerTest_WithList();
		expected.list = new ArrayList<String>();
		expected.list.add("1");
		
		String data = serialize(expected);
		
		IFauxXmlNode node = asNodeRoot(data);
		ProcessConfigDeserializer deser = new ProcessConfigDeserializer();
		DeSerTest_WithList deserialized = deser.<DeSerTest_WithList>deserialize(node, DeSerTest_WithList.class);
		
		expected.assertSame(deserialized);
	}
	
	public static class DeSerTest_WithComplexList {
		public List<DeSerTest_Simple> thing;
		
		public void assertSame(DeSerTest_WithComplexList casted) {
			assertEquals(thing, casted.thing);
		}
	}
	
	/**
	 * The two thing elements carry the list field's name and must become the list items in
	 * document order. The second omits string, so its expected item has a null string, and
	 * doub="1" must read back as 1.0.
	 */
	public void test_withComplexList() throws Throwable {
		UUID uuid1 = UUID.generate();
		UUID uuid2 = UUID.generate();
		String data = "<foo>" +
				      "<thing bool=\"true\" integer=\"1337\" doub=\"2.5\" string=\"blar\" uuid=\"" + uuid1.getUuidValue() + "\"/>" +
				      "<thing bool=\"false\" integer=\"99\" doub=\"1\" uuid=\"" + uuid2.getUuidValue() + "\"/>" +
				      "</foo>";
		
		IFauxXmlNode node = asNodeRoot(data);
		
		ProcessConfigDeserializer deser = new ProcessConfigDeserializer();
		DeSerTest_WithComplexList deserialized = deser.deserialize(node, DeSerTest_WithComplexList.class);
		
		DeSerTest_WithComplexList expected = new DeSerTest_WithComplexList();
		expected.thing = new ArrayList<DeSerTest_Simple>();
		expected.thing.add(new DeSerTest_Simple(true, 1337, 2.5, "blar", uuid1));
		expected.thing.add(new DeSerTest_Simple(false, 99, 1, null, uuid2));
		
		// assertEquals on the lists compares the items with DeSerTest_Simple.equals, so uuid
		// values are checked here as well.
		expected.assertSame(deserialized);
	}
	
	/**
	 * A root with no thing children must yield an empty list, not null, because the expected value
	 * is an empty ArrayList.
	 */
	public void test_withEmptyComplexList() throws Throwable {
		String data = "<foo/>";
		
		IFauxXmlNode node = asNodeRoot(data);
		
		ProcessConfigDeserializer deser = new ProcessConfigDeserializer();
		DeSerTest_WithComplexList deserialized = deser.deserialize(node, DeSerTest_WithComplexList.class);
		
		DeSerTest_WithComplexList expected = new DeSerTest_WithComplexList();
		expected.thing = new ArrayList<DeSerTest_Simple>();
		
		expected.assertSame(deserialized);
	}
	
	public static class DeSerTest_withEnum {
		public DeSerTest_enum en;
	}
	
	/**
	 * VALUE2 is not the first constant, so a result that fell back to VALUE1 would fail the check.
	 */
	public void test_withEnum() throws Throwable {
		DeSerTest_withEnum expected = new DeSerTest_withEnum();
		expected.en = DeSerTest_enum.VALUE2;
		
		String data = serialize(expected);
		ProcessConfigDeserializer deserializer = new ProcessConfigDeserializer();
		DeSerTest_withEnum deserialized = deserializer.<DeSerTest_withEnum>deserialize(asNodeRoot(data), DeSerTest_withEnum.class);
		
		assertEquals(expected.en, deserialized.en);
	}
	
	public static class DeSerTest_withSerializationName {
		@PCD_serializationName(SERIALIZATION_NAME1)
		public String field;
		@PCD_serializationName(SERIALIZATION_NAME2)
		public DeSerTest_withEnum contained;
	}
	
	private static final String SERIALIZATION_NAME1 = "meow-meow-meow";
	/**
	 * The X keeps the Java field name contained from being a substring of this name; without it
	 * the assertFalse on contained in test_serializationName could never pass.
	 */
	private static final String SERIALIZATION_NAME2 = "contXained-name";

	public void test_serializationName() throws Exception {
		DeSerTest_withSerializationName exp = new DeSerTest_withSerializationName();
		exp.field = "blar";
		exp.contained = new DeSerTest_withEnum();
		exp.contained.en = DeSerTest_enum.VALUE2;
		
		String dataString = serialize(exp);
		// Each renamed form must appear and the Java field names must not, so the annotation must
		// replace the names rather than add to them.
		assertTrue(dataString, dataString.contains(SERIALIZATION_NAME1));
		assertFalse(dataString, dataString.contains("field"));
		assertTrue(dataString, dataString.contains(SERIALIZATION_NAME2));
		assertFalse(dataString, dataString.contains("contained"));
		
		ProcessConfigDeserializer deserializer = new ProcessConfigDeserializer();
		DeSerTest_withSerializationName deser = deserializer.<DeSerTest_withSerializationName>deserialize(asNodeRoot(dataString), DeSerTest_withSerializationName.class);
		assertEquals(exp.field, deser.field);
		assertEquals(exp.contained.en, deser.contained.en);
	}
	
	public static class DeSerTest_withAsObject {
		@PCD_asObject
		public String field;
	}
	
	public void test_PCD_asObject() throws Exception {
		DeSerTest_withAsObject exp = new DeSerTest_withAsObject();
		exp.field = "boo";
		String data = serialize(exp);
		// With @PCD_asObject the String must appear as a field element carrying a value attribute.
		assertTrue(data, data.contains("value="));
		assertTrue(data, data.contains("<field"));
		ProcessConfigDeserializer deserializer = new ProcessConfigDeserializer();
		DeSerTest_withAsObject deser = deserializer.<DeSerTest_withAsObject>deserialize(asNodeRoot(data), DeSerTest_withAsObject.class);
		assertEquals(exp.field, deser.field);
	}
	
	public static class DeSerTest_withAsObjectOnList {
		@PCD_asObject
		public List<String> stuff;
	}
	
	/**
	 * The serialized text must contain a stuff element and a value= attribute. The list assertion
	 * then also requires the order ab, cde to be kept.
	 */
	public void test_PCD_asObject_list() throws Exception {
		DeSerTest_withAsObjectOnList exp = new DeSerTest_withAsObjectOnList();
		exp.stuff = new ArrayList<String>();
		exp.stuff.add("ab");
		exp.stuff.add("cde");
		String data = serialize(exp);
		assertTrue(data, data.contains("value="));
		assertTrue(data, data.contains("<stuff"));
		ProcessConfigDeserializer deserializer = new ProcessConfigDeserializer();
		DeSerTest_withAsObjectOnList deser = deserializer.<DeSerTest_withAsObjectOnList>deserialize(asNodeRoot(data), DeSerTest_withAsObjectOnList.class);
		assertEquals(exp.stuff, deser.stuff);
	}
	
	public void test_missing_attribute() throws Exception {
		// An empty root supplies no attributes at all.
		String data = "<?xml version=\"1.0\" encoding=\"UTF-8\"?><iAmRoot/>";
		
		ProcessConfigDeserializer deserializer = new ProcessConfigDeserializer();
		DeSerTest_Simple deser = deserializer.<DeSerTest_Simple>deserialize(asNodeRoot(data), DeSerTest_Simple.class);
		// Without a hook, every field absent from the XML must keep the value that a no-arg
		// instance has.
		DeSerTest_Simple exp = new DeSerTest_Simple();
		assertEquals(exp.bool, deser.bool);
		assertEquals(exp.integer, deser.integer);
		assertEquals(Double.valueOf(exp.doub), Double.valueOf(deser.doub));
		assertEquals(exp.uuid, deser.uuid);
		assertEquals(exp.string, deser.string);
		assertEquals(exp.child, deser.child);
		
		// Final so the anonymous class can capture it and the assertion below can compare against
		// it.
		final UUID uuid = UUID.generate();
		// This overload takes a DeserializationInstruction whose handleMissingAttribute answers by
		// field type and throws for any type not listed.
		deser = deserializer.<DeSerTest_Simple>deserialize(new ProcessConfigDeserializer.DeserializationInstruction() {
			@Override
			public Object handleMissingAttribute(IFauxXmlNode xml, Field f, Object target) throws ProcessConfigDeserializer.DeserializationException {
				if (f.getType().isAssignableFrom(boolean.class)) {
					return true;
				} else if (f.getType().isAssignableFrom(int.class)) {
					return -99;
				} else if (f.getType().isAssignableFrom(double.class)) {
					// -12 is an int literal, boxed as an Integer, yet the assertions below expect
					// -12.0 in the double field.
					return -12;
				} else if (f.getType().isEnum()) {
					return null;
				} else if (f.getType().isAssignableFrom(UUID.class)) {
					return uuid;
				} else if (f.getType().isAssignableFrom(String.class)) {
					return "narc";
				}
				throw new ProcessConfigDeserializer.DeserializationException("Unknown field type for: " + f);
			}
		}, asNodeRoot(data), DeSerTest_Simple.class);
		
		assertEquals(true, deser.bool);
		assertEquals(-99, deser.integer);
		assertEquals(Double.valueOf(-12d), Double.valueOf(deser.doub));
		assertEquals(uuid, deser.uuid);
		// string and child must stay null even though the hook would return narc for a String and
		// throw for DeSerTest_Simple, so the test requires the hook to be skipped for these
		// @PCD_mayBeNull fields.
		assertEquals(null, deser.string);
		assertEquals(null, deser.child);
	}
}
