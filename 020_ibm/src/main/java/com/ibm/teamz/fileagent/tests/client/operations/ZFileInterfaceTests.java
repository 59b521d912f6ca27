/*
 * Pins down which charset names ZFileInterface.SOSIConversionNeeded answers true for. The 1047
 * names give false, and the 930 and 1390 names give true in several spellings.
 */
package com.ibm.teamz.fileagent.tests.client.operations;

import com.ibm.teamz.fileagent.internal.extensions.impl.ZFileInterface;

import java.nio.charset.UnsupportedCharsetException;

import junit.framework.TestCase;

import org.junit.Test;

public class ZFileInterfaceTests extends TestCase {

	@Test
	public final void testSOSIConversionNeeded() {
		  assertFalse( ZFileInterface.SOSIConversionNeeded( "IBM-1047" ) );
		  assertFalse( ZFileInterface.SOSIConversionNeeded( "CP1047" ) );
		  // The x-IBM1047 spelling must throw UnsupportedCharsetException instead of returning
		  // false, unlike the IBM-1047 and CP1047 spellings above.
		  try {
			  ZFileInterface.SOSIConversionNeeded( "x-IBM1047" );
			  fail( "Should throw a UnsupportedCharsetException" );
		  
		  } catch ( UnsupportedCharsetException e ) {
			  // expected
		  }
		  
		  assertTrue( ZFileInterface.SOSIConversionNeeded( "x-IBM930" ) );
		  assertTrue( ZFileInterface.SOSIConversionNeeded( "IBM-930"  ) );
		  assertTrue( ZFileInterface.SOSIConversionNeeded( "cp930"    ) );
		  assertTrue( ZFileInterface.SOSIConversionNeeded( "CP930"    ) );
		  
		  assertTrue( ZFileInterface.SOSIConversionNeeded( "x-IBM1390" ) );
		  assertTrue( ZFileInterface.SOSIConversionNeeded( "IBM-1390"  ) );
		  // A bare number is also accepted as a charset name here.
		  assertTrue( ZFileInterface.SOSIConversionNeeded( "1390"      ) );
	}

}
