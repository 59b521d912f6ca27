/*
 * Round-trips model objects through the JSON marshaller from MarshalFactory and checks the wire
 * form it produces. serializeAndAssert writes an object to a byte stream, reads it back through
 * the same marshaller and compares the two with EcoreUtil.equals. The remaining tests marshal an
 * item, parse the text with JSONObject.parse and inspect single attributes by name. Each test
 * fetches its own marshaller, so the tests share no state and can run in any order.
 */
package com.ibm.team.repository.client.tests.transport;

import com.ibm.team.repository.common.IContributor;
import com.ibm.team.repository.common.IExternalUser;
import com.ibm.team.repository.common.internal.marshal.MarshalFactory;
import com.ibm.team.repository.common.internal.marshal.MarshallerType;
import com.ibm.team.repository.common.internal.marshal.impl.EObjectJSONMarshaller;
import com.ibm.team.repository.common.internal.util.ItemUtil;
import com.ibm.team.repository.common.json.JSONArray;
import com.ibm.team.repository.common.json.JSONObject;
import com.ibm.team.repository.common.model.HelperType;
import com.ibm.team.repository.common.model.RepositoryPackage;
import com.ibm.team.repository.common.serialize.tests.models.AllTypes;
import com.ibm.team.repository.common.serialize.tests.models.ModelsFactory;
import com.ibm.team.repository.common.transport.internal.services.PrimitiveArrayDataArg;
import com.ibm.team.repository.common.transport.internal.services.ServicesFactory;
import com.ibm.team.repository.internal.tests.primitiveattributes.PrimitiveItem;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.StringReader;
import java.nio.charset.Charset;
import java.util.List;

import junit.framework.TestCase;

import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.util.EcoreUtil;

public class EObjectJSONMarshallerTests extends TestCase {

	public EObjectJSONMarshallerTests() {
		super();
	}

	public EObjectJSONMarshallerTests(String name) {
		super(name);
	}

	/**
	 * Marshalls an EObject to a JSON string, and back to a object. Asserts that
	 * the two objects are the same
	 */
	private void serializeAndAssert(Object obj) throws Exception {
		// The cast expects the factory to hand back an EObjectJSONMarshaller for JSON_LITERAL; any
		// other marshaller type ends the test with a ClassCastException.
		EObjectJSONMarshaller jsonMarshaller = (EObjectJSONMarshaller) MarshalFactory.eINSTANCE.getMarshaller(MarshallerType.JSON_LITERAL);
		ByteArrayOutputStream out = new ByteArrayOutputStream();

		jsonMarshaller.marshalObjectToOutputStream(obj, out, Charset.forName("UTF-8"));

		// out.toString() and repr.getBytes() both use the platform default charset, so the bytes
		// read back equal the UTF-8 bytes written only for text that both encodings represent the
		// same way, such as plain ASCII.
		String repr = out.toString();
		// Prints the JSON text so a failing round trip can be inspected in the test output.
		System.out.println(repr);
		Object obj2 = jsonMarshaller.demarshalInputStreamToObject(new ByteArrayInputStream(repr.getBytes()));
		// EcoreUtil.equals compares the two objects structurally, feature by feature, so a fresh
		// instance built by demarshalling can match the original; a non-EObject on either side is
		// reported as an error, not as a failed assertion.
		if((obj instanceof EObject) && (obj2 instanceof EObject)){ 
			assertTrue("The deserialized object is not the same as the serialized object", EcoreUtil.equals((EObject)obj, (EObject)obj2));
		}else{
			throw new IllegalArgumentException("The objects to be compared must be EObjects!");
		}
	}

	/**
	 * Value enclosed by primitive array is correctly serialized
	 */
	public void testJSONDemarshallPrimitiveArray() throws Exception {
		PrimitiveArrayDataArg arg = ServicesFactory.eINSTANCE.createPrimitiveArrayDataArg();
		// Both indices are 0 and there is only one value, so the round trip must keep the
		// duplicate index and the two lists at different lengths.
		arg.getIndices().add(0);
		arg.getIndices().add(0);
		arg.getValues().add("foo");
		serializeAndAssert(arg);
	}

	/**
	 * Lists of primitive types are serialized correctly
	 */
	public void testJSONDemarshallPrimitiveLists() throws Exception {
		AllTypes allType = ModelsFactory.eINSTANCE.createAllTypes();

		allType.getListInteger().add(1);
		// The l suffix makes 111 a long literal, so it autoboxes to Long to match the list's
		// element type; the casts on the short and byte lines serve the same purpose.
		allType.getListLong().add(111l);
		allType.getListDouble().add(11.1);
		allType.getListShort().add((short) 10);
		allType.getListByte().add((byte) 82);

		serializeAndAssert(allType);
	}

	public void testJSONMarshaller() throws Exception {
		IContributor server = (IContributor) IContributor.ITEM_TYPE.createItem();
		EObjectJSONMarshaller jsonMarshaller = (EObjectJSONMarshaller) MarshalFactory.eINSTANCE.getMarshaller(MarshallerType.JSON_LITERAL);

		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// Uses the overload that takes no charset argument.
		jsonMarshaller.marshalObjectToOutputStream(server, out);

		String repr = out.toString();
		JSONObject obj = JSONObject.parse(new StringReader(repr));

		Object attr = obj.get("archived");
		// Requires the boolean attribute to be written as a JSON boolean rather than as a quoted
		// string.
		assertEquals(true, attr instanceof Boolean);
	}

	public void testJSONMarshaller2() throws Exception {
		PrimitiveItem item = (PrimitiveItem) PrimitiveItem.ITEM_TYPE.createItem();
		EObjectJSONMarshaller jsonMarshaller = (EObjectJSONMarshaller) MarshalFactory.eINSTANCE.getMarshaller(MarshallerType.JSON_LITERAL);

		ByteArrayOutputStream out = new ByteArrayOutputStream();
		jsonMarshaller.marshalObjectToOutputStream(item, out);

		String repr = out.toString();
		JSONObject obj = JSONObject.parse(new StringReader(repr));

		Object attr = obj.get("workingCopy");
		assertEquals(true, attr != null);
		assertEquals(true, attr instanceof Boolean);

		attr = obj.get("intAttr");
		assertEquals(true, attr != null);
		// The integer attribute is expected to parse back as a Long, so code reading this JSON
		// must widen or narrow rather than cast to Integer.
		assertEquals(true, attr instanceof Long);
	}

	public void testNullAttr01() throws Exception {
		IContributor server = (IContributor) IContributor.ITEM_TYPE.createItem();
		server.setEmailAddress(null);

		EObjectJSONMarshaller jsonMarshaller = (EObjectJSONMarshaller) MarshalFactory.eINSTANCE.getMarshaller(MarshallerType.JSON_LITERAL);
		String repr = jsonMarshaller.marshalObjectToString(server);
		JSONObject obj = JSONObject.parse(new StringReader(repr));

		// The assertion only requires get to yield null for this key after the attribute was set
		// to null.
		Object attr = obj.get("emailAddress");
		assertNull(attr);
	}

	/**
	 * A null entry in a string list stays in place in the JSONArray.
	 */
	public void testNullAttr02() throws Exception {
		// The external user is built through its helper type, looked up from the model's EClass,
		// rather than through an item type.
		HelperType contributorHT = ItemUtil.helperTypeFor(RepositoryPackage.eINSTANCE.getExternalUser());
		IExternalUser contributor = (IExternalUser) contributorHT.createHelper();

		// set email addresses
		List<String> emailAddrs = contributor.getEmailAddresses();
		assertNotNull(emailAddrs);
		emailAddrs.add("John Doe");
		emailAddrs.add(null);
		emailAddrs.add("Jane Doe");

		EObjectJSONMarshaller jsonMarshaller = (EObjectJSONMarshaller) MarshalFactory.eINSTANCE.getMarshaller(MarshallerType.JSON_LITERAL);
		String repr = jsonMarshaller.marshalObjectToString(contributor);
		JSONObject obj = JSONObject.parse(new StringReader(repr));

		// The cast requires the string list to be written as a JSON array.
		JSONArray emailAddrsForWireRepr = (JSONArray) obj.get("emailAddresses");
		assertEquals(3, emailAddrsForWireRepr.size());
		assertNotNull(emailAddrsForWireRepr);
		assertNotNull(emailAddrsForWireRepr.get(0));
		assertEquals("John Doe", emailAddrsForWireRepr.get(0));
		// The null stays at index 1, so "Jane Doe" keeps its original position at index 2 instead
		// of moving up.
		assertNull(emailAddrsForWireRepr.get(1));
		assertNotNull(emailAddrsForWireRepr.get(2));
		assertEquals("Jane Doe", emailAddrsForWireRepr.get(2));
	}

}
