package com.ibm.team.repository.client.tests.transport;

import com.ibm.team.repository.common.internal.marshal.util.XMLEscapeUtil;

import junit.framework.Assert;
import junit.framework.TestCase;

public class XMLEscapeUtilTest extends TestCase
{
	/**
	 * {@inheritDoc}
	 */
	@Override
	protected void setUp() throws Exception {
		super.setUp();
	}
	
	/**
	 * Test that a string is not changed
	 */
	public void testNoChange() {
		String testString = "Test String";
		String output = XMLEscapeUtil.convert(testString);
		Assert.assertEquals(testString, output);
	}
	
	/**
	 * Test that a string is not changed
	 */
	public void testGreater() {
		String input = "a > b";
		String output = XMLEscapeUtil.convert(input);
		Assert.assertEquals(input, output);
	}

	/**
	 * Test that a control character is encoded
	 */
	public void testEncodeControlChar01() {
		String input = "Test \u0001 String";
		StringBuffer buf = new StringBuffer("Test ");
		buf.append('\\'); buf.append('u'); buf.append('0'); buf.append('0'); buf.append('0'); buf.append('1');
		buf.append(" String");
		String expectedResponse = buf.toString();
		String output = XMLEscapeUtil.convert(input);
		assertEquals(expectedResponse, output);
	}

	/**
	 * Test that a literal is encoded
	 */
	public void testEncodeControlChar02() {
		StringBuffer input = new StringBuffer("Test \u0001 string: literal: ");
		input.append('\\'); input.append('u'); input.append('f'); input.append('f'); input.append('f'); input.append('f');
		input.append(" String");
		StringBuffer expectedEncoding = new StringBuffer("Test ");
		expectedEncoding.append('\\'); expectedEncoding.append('u'); expectedEncoding.append('0'); expectedEncoding.append('0'); expectedEncoding.append('0'); expectedEncoding.append('1');
		expectedEncoding.append(" string: literal: ");
		expectedEncoding.append('\\'); expectedEncoding.append('\\'); expectedEncoding.append('u'); expectedEncoding.append('f'); expectedEncoding.append('f'); expectedEncoding.append('f'); expectedEncoding.append('f');
		expectedEncoding.append(" String");
		String expectedResponse = expectedEncoding.toString();
		String output = XMLEscapeUtil.convert(input.toString());
		assertEquals(expectedResponse, output);
	}

	/**
	 * Test that a literal and escaped characters are encoded
	 */
	public void testEncodeControlChar03() {
		StringBuffer input = new StringBuffer("Test \u0001 string: literal: ");
		input.append('\\'); input.append('u'); input.append('f'); input.append('f'); input.append('f'); input.append('f');
		input.append(" String: escaped stuff \" \\");
		StringBuffer expectedEncoding = new StringBuffer("Test ");
		expectedEncoding.append('\\'); expectedEncoding.append('u'); expectedEncoding.append('0'); expectedEncoding.append('0'); expectedEncoding.append('0'); expectedEncoding.append('1');
		expectedEncoding.append(" string: literal: ");
		expectedEncoding.append('\\'); expectedEncoding.append('\\'); expectedEncoding.append('u'); expectedEncoding.append('f'); expectedEncoding.append('f'); expectedEncoding.append('f'); expectedEncoding.append('f');
		expectedEncoding.append(" String: escaped stuff &quot; \\");
		String expectedResponse = expectedEncoding.toString();
		String output = XMLEscapeUtil.convert(input.toString());
		assertEquals(expectedResponse, output);
	}

	/**
	 * Test that a control character is decoded
	 */
	public void testDecodeControlChar01() {
		StringBuffer buf = new StringBuffer("Test ");
		buf.append('\\'); buf.append('u'); buf.append('0'); buf.append('0'); buf.append('1'); buf.append('9');
		buf.append(" String");
		String input = buf.toString();
		String expectedResponse = "Test \u0019 String";
		String output = XMLEscapeUtil.decodeControlChars(input);
		assertEquals(expectedResponse, output);
	}

	/**
	 * Test that a literal is not decoded
	 */
	public void testDecodeControlChar02() {
		StringBuffer buf = new StringBuffer("Test ");
		buf.append('\\'); buf.append('u'); buf.append('0'); buf.append('0'); buf.append('1'); buf.append('9');
		buf.append(" string: literal: ");
		buf.append('\\'); buf.append('\\'); buf.append('u'); buf.append('0'); buf.append('0'); buf.append('1'); buf.append('9');
		String input = buf.toString();
		StringBuffer expectedDecoding = new StringBuffer("Test \u0019 string: literal: ");
		expectedDecoding.append('\\'); expectedDecoding.append('u'); expectedDecoding.append('0'); expectedDecoding.append('0'); expectedDecoding.append('1'); expectedDecoding.append('9');
		String expectedResponse = expectedDecoding.toString();
		String output = XMLEscapeUtil.decodeControlChars(input);
		assertEquals(expectedResponse, output);
	}

	/**
	 * Test that a literal is not decoded
	 */
	public void testDecodeControlChar03() {
		StringBuffer buf = new StringBuffer();
		buf.append('\\'); buf.append('u'); buf.append('0'); buf.append('0'); buf.append('1'); buf.append('9');
		buf.append(" string: literal: ");
		buf.append('\\'); buf.append('\\'); buf.append('u'); buf.append('0'); buf.append('0'); buf.append('1'); buf.append('9');
		String input = buf.toString();
		StringBuffer expectedDecoding = new StringBuffer("\u0019 string: literal: ");
		expectedDecoding.append('\\'); expectedDecoding.append('u'); expectedDecoding.append('0'); expectedDecoding.append('0'); expectedDecoding.append('1'); expectedDecoding.append('9');
		String expectedResponse = expectedDecoding.toString();
		String output = XMLEscapeUtil.decodeControlChars(input);
		assertEquals(expectedResponse, output);
	}

	/**
	 * Test that a literal is not decoded
	 */
	public void testDecodeControlChar04() {
		StringBuffer buf = new StringBuffer();
		buf.append('\\'); buf.append('\\'); buf.append('u'); buf.append('0'); buf.append('0'); buf.append('1'); buf.append('9');
		buf.append(" :literal - literal: ");
		buf.append('\\'); buf.append('\\'); buf.append('u'); buf.append('0'); buf.append('0'); buf.append('1'); buf.append('9');
		String input = buf.toString();
		StringBuffer expectedDecoding = new StringBuffer();
		expectedDecoding.append('\\'); expectedDecoding.append('u'); expectedDecoding.append('0'); expectedDecoding.append('0'); expectedDecoding.append('1'); expectedDecoding.append('9');
		expectedDecoding.append(" :literal - literal: ");
		expectedDecoding.append('\\'); expectedDecoding.append('u'); expectedDecoding.append('0'); expectedDecoding.append('0'); expectedDecoding.append('1'); expectedDecoding.append('9');
		String expectedResponse = expectedDecoding.toString();
		String output = XMLEscapeUtil.decodeControlChars(input);
		assertEquals(expectedResponse, output);
	}

	/**
	 * Test that whitespace and a trailing back slash after a decoded control character are left unchanged
	 */
	public void testDecodeControlChar05() {
		StringBuffer buf = new StringBuffer("Test ");
		buf.append('\\'); buf.append('u'); buf.append('0'); buf.append('0'); buf.append('1'); buf.append('9');
		buf.append(" String \t \f \\");
		String input = buf.toString();
		String expectedResponse = "Test \u0019 String \t \f \\";
		String output = XMLEscapeUtil.decodeControlChars(input);
		assertEquals(expectedResponse, output);
	}

	/**
	 * Test encoding a CDATA with a hanging ']' before the end. Verify that the '>' is encoded.
	 */
    public void testEndOfCDATA() {
    	String input = "[CData]]> text follows";
    	String output = XMLEscapeUtil.convert(input);
    	String expectedOutput = "[CData]]&gt; text follows";
    	
        // the strings lengths will not be equal as the '>'
        // will be encoded.
        Assert.assertFalse(input.length() == output.length());
		Assert.assertEquals(expectedOutput, output);
    }
    
    /**
     * Test encoding a CDATA with a hanging ']' before the end. Verify that the '>' is encoded.
     */
    public void testEndOfCDATA2() {
        String input = "[CData]]>";
        String output = XMLEscapeUtil.convert(input);
        String expectedOutput = "[CData]]&gt;";
        
        // the strings lengths will not be equal as the '>'
        // will be encoded.
        Assert.assertFalse(input.length() == output.length());
        Assert.assertEquals(expectedOutput, output);
    }
    
    /**
     * Test encoding a CDATA with a hanging ']' before the end. Verify that it does not encode anything.
     */
    public void testEndOfCDATA3() {
        String input = "[CData]]";
        String output = XMLEscapeUtil.convert(input);
        String expectedOutput = "[CData]]";
        
        Assert.assertTrue(input.length() == output.length());
        Assert.assertEquals(expectedOutput, output);
    }
    
    /**
     * Test encoding a CData with hanging ']' before the end.
     */
    public void testEndOfCDATA4() {
        String input = "[CData]] text follows";
        String output = XMLEscapeUtil.convert(input);
        String expectedOutput = "[CData]] text follows";
        
        Assert.assertTrue(input.length() == output.length());
        Assert.assertEquals(expectedOutput, output);
    }
    
    /**
     * Test encoding a CData with hanging ']' before the end.
     */
    public void testEndOfCDATA5() {
        String input = "[CData]>";
        String output = XMLEscapeUtil.convert(input);
        String expectedOutput = "[CData]>";
        
        Assert.assertTrue(input.length() == output.length());
        Assert.assertEquals(expectedOutput, output);
    }
    
    /**
     * Test encoding a CData with hanging ']' before the end.
     */
    public void testEndOfCDATA6() {
        String input = "[CData]> text";
        String output = XMLEscapeUtil.convert(input);
        String expectedOutput = "[CData]> text";
        
        Assert.assertTrue(input.length() == output.length());
        Assert.assertEquals(expectedOutput, output);
    }
    
    /**
     * Test encoding a CData with hanging ']' before the end.
     */
    public void testEndOfCDATA7() {
        String input = "[CData]>< text";
        String output = XMLEscapeUtil.convert(input);
        String expectedOutput = "[CData]>&lt; text";
        
        // the strings lengths will not be equal as the '<'
        // will be encoded.
        Assert.assertFalse(input.length() == output.length());
        Assert.assertEquals(expectedOutput, output);
    }
    
    /**
     * Test encoding a CData with hanging ']' before the end.
     */
    public void testEndOfCDATA8() {
        String input = "[CData]<<< text";
        String output = XMLEscapeUtil.convert(input);
        String expectedOutput = "[CData]&lt;&lt;&lt; text";
        
        // the strings lengths will not be equal as the '<'
        // will be encoded.
        Assert.assertFalse(input.length() == output.length());
        Assert.assertEquals(expectedOutput, output);
    }
    
    /**
     * Test encoding a CData with hanging ']' before the end.
     */
    public void testEndOfCDATA9() {
        String input = "[CData<<]]< text";
        String output = XMLEscapeUtil.convert(input);
        String expectedOutput = "[CData&lt;&lt;]]&lt; text";
        
        // the strings lengths will not be equal as the '<'
        // will be encoded.
        Assert.assertFalse(input.length() == output.length());
        Assert.assertEquals(expectedOutput, output);
    }
    
    //
    // Encode/Decode Tests
    //
    
    /**
     * Test to make sure that a back slash, gt sequence is decoded properly
     */
    public void testEncodeDecodeBSGT() {
          String original = "\\>";
          Assert.assertEquals(original, XMLEscapeUtil.decodeControlChars(
              XMLEscapeUtil.convert(original)));
     }
    
    /**
     * Test to make sure a back slash preceding a control character 
     *     survives an encode/decode round trip
     */
    public void testEncodeDecodeControlChar() {
          String original = "\\\u0001";
          Assert.assertEquals(original, XMLEscapeUtil.decodeControlChars(
              XMLEscapeUtil.convert(original)));
     }
    
    /**
     * Test to make sure a back slash preceding a null character
     *     survives an encode/decode round trip
     */
    public void testEncodeDecodeControlChar2() {
        String original = "\\\0";
        Assert.assertEquals(original, XMLEscapeUtil.decodeControlChars(
            XMLEscapeUtil.convert(original)));
   }
    
    /**
     * Test back slash sequence
     */
    public void testBackslashSequence() {
        String original = "\\\\\\\\\\\\\\\\\\\\\\\\\\\0";
        Assert.assertEquals(original, XMLEscapeUtil.decodeControlChars(
            XMLEscapeUtil.convert(original)));
        
        original = "\\\\\\\\\\\\\\\\\\\\\\\\\\u0000";
        Assert.assertEquals(original, XMLEscapeUtil.decodeControlChars(
            XMLEscapeUtil.convert(original)));
    }
}
