/*
 * Tests the line-delimiter streams by feeding fixed and generated byte arrays through them and
 * checking the characters or bytes that come out. The converting and verifying streams go to the
 * six-argument doReadTest, which reads three fresh streams over the same content in three patterns
 * and checks delimiters with readVerify. That helper requires ContentLineDelimiterError exactly
 * when the caller marks the content as mixed, and callers then compare the reported delimiter
 * counts. The non-verifying converters go through ReaderToInputStream into the four-argument
 * doReadTest, which compares them byte for byte with an expected array. Some of those arrays are
 * built by getBytes, which runs a uniform array through a converting stream.
 */
package com.ibm.team.repository.client.tests;

import com.ibm.team.repository.common.LineDelimiter;
import com.ibm.team.repository.common.tests.utils.ContentGenerator;
import com.ibm.team.repository.common.utils.ContentLineDelimiterError;
import com.ibm.team.repository.common.utils.LineDelimiterUtil;
import com.ibm.team.repository.common.utils.LineDelimiterVerifier;
import com.ibm.team.repository.common.utils.ReaderToInputStream;
import com.ibm.team.repository.common.utils.VerifyConvertToCRInputStream;
import com.ibm.team.repository.common.utils.VerifyConvertToCRLFInputStream;
import com.ibm.team.repository.common.utils.VerifyConvertToLFInputStream;
import com.ibm.team.repository.common.utils.VerifyLineDelimiterInputStream;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import junit.framework.TestCase;

/**
 * Test names give source array then target: testMixedCRToLF feeds mixedCR to
 * VerifyConvertToLFInputStream. Verify tests use VerifyLineDelimiterInputStream, and Convert tests
 * use getNonVerifyingLineDelimiterConverter. Every test builds three identical streams because
 * doReadTest reads each one to the end with a different pattern and then closes it.
 */
@SuppressWarnings("nls")
public class VerifyConvertToInputStreamTests extends TestCase {

    /**
     * After the first three bytes come two adjacent lone 13s, and the array ends with the pair
     * 13,10, so its first delimiter form differs from its last; 10 bytes long.
     */
    private byte[] mixedCR = new byte[] {
                97, 98, 99, 13, 13, 100, 101, 102,
                13, 10
    };
    /**
     * mixedCR with the closing 13,10 pair reduced to one 13, 9 bytes. It is the expected output of
     * the non-verifying CR converter and the uniform source for the LF and CRLF expectations built
     * by getBytes.
     */
    private byte[] mixedCRasCR = new byte[] {
                97, 98, 99, 13, 13, 100, 101, 102,
                13
    };
    /**
     * Like mixedCR, but the second lone 13 sits at index 7, directly before the pair at indexes 8
     * and 9. A converter must therefore split the run 13,13,10 into two delimiters, as
     * mixedCR2asCR shows.
     */
    private byte[] mixedCR2 = new byte[] {
                97, 98, 99, 13, 100, 101, 102, 13,
                13, 10
    };
    /**
     * Expected CR result for mixedCR2: the trailing 13,13,10 becomes 13,13, leaving 9 bytes with
     * three delimiters.
     */
    private byte[] mixedCR2asCR = new byte[] {
                97, 98, 99, 13, 100, 101, 102, 13, 13
    };
    /**
     * A lone 10 at index 3, followed by a 13,10 pair at indexes 6 and 7; 8 bytes.
     */
    private byte[] mixedLF = new byte[] {
                97, 98, 99, 10, 100, 101, 13, 10
    };
    /**
     * mixedLF with the final pair reduced to a single 10, giving 7 bytes. It is compared directly
     * in the LF conversion test and converted by getBytes for the CR and CRLF cases.
     */
    private byte[] mixedLFasLF = new byte[] {
                97, 98, 99, 10, 100, 101, 10
    };
    /**
     * Reverses mixedLF's order: a 13,10 pair at indexes 3 and 4 comes first, and a lone 10 at
     * index 7 comes last.
     */
    private byte[] mixedCRLF = new byte[] {
                97, 98, 99, 13, 10, 100, 101, 10
    };
    /**
     * mixedCRLF with the lone 10 widened to 13,10, so the array grows from 8 to 9 bytes.
     */
    private byte[] mixedCRLFasCRLF = new byte[] {
                97, 98, 99, 13, 10, 100, 101, 13,
                10
    };
    /**
     * Same opening pair as mixedCRLF, but it ends with a lone 13 as the very last byte, so nothing
     * follows it in the source.
     */
    private byte[] mixedCRLF2 = new byte[] {
                97, 98, 99, 13, 10, 100, 101, 13
    };
    /**
     * Same bytes as mixedCRLFasCRLF: both inputs normalise to these 9 bytes once the last
     * delimiter becomes 13,10.
     */
    private byte[] mixedCRLF2asCRLF = new byte[] {
                97, 98, 99, 13, 10, 100, 101, 13,
                10
            };
    /**
     * Ten bytes that put all three delimiter forms side by side: 13,10, then 13, then 13,10, the
     * byte 97, a lone 10, 13,10, and the byte 98. That makes five delimiters in all.
     */
    private byte[] allMixed = new byte[] {
                13, 10, 13, 13, 10, 97, 10, 13,
                10, 98
        };
    /**
     * allMixed converted to CR, with each of the five delimiters becoming one 13 and 10 bytes
     * shrinking to 7. Traced: 13,10→13, 13→13, 13,10→13, 97, 10→13, 13,10→13, 98.
     */
    private byte[] allMixedasCR = new byte[] {
                13, 13, 13, 97, 13, 13, 98
        };
    /**
     * 22 lone 13 bytes with nothing between them, so the expected delimiter count equals the array
     * length.
     */
    private byte[] allCR = new byte[] {
                13, 13, 13, 13, 13, 13, 13, 13,
                13, 13, 13, 13, 13, 13, 13, 13,
                13, 13, 13, 13, 13, 13
        };
    /**
     * 24 lone 10 bytes; as with allCR, each byte is one delimiter, so the count is the length.
     */
    private byte[] allLF = new byte[] {
                10, 10, 10, 10, 10, 10, 10, 10,
                10, 10, 10, 10, 10, 10, 10, 10,
                10, 10, 10, 10, 10, 10, 10, 10
        };
    /**
     * 18 back-to-back 13,10 pairs in 36 bytes, which is why the tests expect length/2 delimiters.
     */
    private byte[] allCRLF = new byte[] {
                13, 10, 13, 10, 13, 10, 13, 10,
                13, 10, 13, 10, 13, 10, 13, 10,
                13, 10, 13, 10, 13, 10, 13, 10,
                13, 10, 13, 10, 13, 10, 13, 10,
                13, 10, 13, 10
        };
    /**
     * One byte that is both the whole content and the only delimiter, so the count must be 1.
     */
    private byte[] oneCR = new byte[] {
            13
    };
    /**
     * Single 10 byte, the one-delimiter case for a lone 10.
     */
    private byte[] oneLF = new byte[] {
            10
    };
    /**
     * Two bytes that must count as one delimiter, not two.
     */
    private byte[] oneCRLF = new byte[] {
            13, 10
    };
    
    /**
     * Encoding handed to every stream constructor. The fixed arrays hold only values below 128,
     * which UTF-8 decodes one byte per char, so char positions seen by readVerify line up with
     * byte positions in the arrays.
     */
    private String encoding = "UTF-8";
    
    
	/**
	 * The CR stream must raise ContentLineDelimiterError in all three read patterns, because the
	 * trailing 13,10 pair differs from the lone 13s before it. Buffer size 4 makes the buffered
	 * pass read in chunks of up to four chars.
	 */
	public void testMixedCRToCR() throws IOException{
    	// Three separate ByteArrayInputStreams are needed because doReadTest consumes and closes
    	// each stream, and a drained stream cannot be read a second time.
    	VerifyConvertToCRInputStream verify = new VerifyConvertToCRInputStream(new ByteArrayInputStream(mixedCR), encoding);
    	VerifyConvertToCRInputStream verify2 = new VerifyConvertToCRInputStream(new ByteArrayInputStream(mixedCR), encoding);
    	VerifyConvertToCRInputStream verify3 = new VerifyConvertToCRInputStream(new ByteArrayInputStream(mixedCR), encoding);
    	// CR is the delimiter readVerify should see, and it matches the lone 13s that come first.
    	// Output up to the conflict therefore passes readVerify, and the test's outcome rests on
    	// whether the stream raises.
    	doReadTest(verify, verify2, verify3, 4, LineDelimiter.LINE_DELIMITER_CR, true);
    }
    
    /**
     * The conflict here is in the run 13,13,10 at the end, where a lone 13 is followed immediately
     * by a pair rather than by data.
     */
    public void testMixedCR2ToCR() throws IOException{
    	VerifyConvertToCRInputStream verify = new VerifyConvertToCRInputStream(new ByteArrayInputStream(mixedCR2), encoding);
    	VerifyConvertToCRInputStream verify2 = new VerifyConvertToCRInputStream(new ByteArrayInputStream(mixedCR2), encoding);
    	VerifyConvertToCRInputStream verify3 = new VerifyConvertToCRInputStream(new ByteArrayInputStream(mixedCR2), encoding);
    	doReadTest(verify, verify2, verify3, 4, LineDelimiter.LINE_DELIMITER_CR, true);
    }
    
    /**
     * The CR stream must still reject mixedLF, whose lone 10 and later 13,10 pair disagree, even
     * though the target form differs from both.
     */
    public void testMixedLFToCR() throws IOException{
    	VerifyConvertToCRInputStream verify = new VerifyConvertToCRInputStream(new ByteArrayInputStream(mixedLF), encoding);
    	VerifyConvertToCRInputStream verify2 = new VerifyConvertToCRInputStream(new ByteArrayInputStream(mixedLF), encoding);
    	VerifyConvertToCRInputStream verify3 = new VerifyConvertToCRInputStream(new ByteArrayInputStream(mixedLF), encoding);
    	doReadTest(verify, verify2, verify3, 4, LineDelimiter.LINE_DELIMITER_CR, true);
    }
    
    /**
     * Here the pair comes first and the lone 10 last, so the stream must raise on a lone delimiter
     * after accepting a pair.
     */
    public void testMixedCRLFToCR() throws IOException{
    	VerifyConvertToCRInputStream verify = new VerifyConvertToCRInputStream(new ByteArrayInputStream(mixedCRLF), encoding);
    	VerifyConvertToCRInputStream verify2 = new VerifyConvertToCRInputStream(new ByteArrayInputStream(mixedCRLF), encoding);
    	VerifyConvertToCRInputStream verify3 = new VerifyConvertToCRInputStream(new ByteArrayInputStream(mixedCRLF), encoding);
    	doReadTest(verify, verify2, verify3, 4, LineDelimiter.LINE_DELIMITER_CR, true);
    }
    
    /**
     * Same mixedCR input through the LF stream. readVerify is told LF and fails on any 13, so the
     * stream must emit the early lone 13s as 10s or raise before emitting them.
     */
    public void testMixedCRToLF() throws IOException{
    	VerifyConvertToLFInputStream verify = new VerifyConvertToLFInputStream(new ByteArrayInputStream(mixedCR), encoding);
    	VerifyConvertToLFInputStream verify2 = new VerifyConvertToLFInputStream(new ByteArrayInputStream(mixedCR), encoding);
    	VerifyConvertToLFInputStream verify3 = new VerifyConvertToLFInputStream(new ByteArrayInputStream(mixedCR), encoding);
    	doReadTest(verify, verify2, verify3, 4, LineDelimiter.LINE_DELIMITER_LF, true);
    }
    
    /**
     * mixedCR2 through the LF stream: the lone 13 at index 7 and the pair after it must not be
     * merged into one delimiter without an error.
     */
    public void testMixedCR2ToLF() throws IOException{
    	VerifyConvertToLFInputStream verify = new VerifyConvertToLFInputStream(new ByteArrayInputStream(mixedCR2), encoding);
    	VerifyConvertToLFInputStream verify2 = new VerifyConvertToLFInputStream(new ByteArrayInputStream(mixedCR2), encoding);
    	VerifyConvertToLFInputStream verify3 = new VerifyConvertToLFInputStream(new ByteArrayInputStream(mixedCR2), encoding);
    	doReadTest(verify, verify2, verify3, 4, LineDelimiter.LINE_DELIMITER_LF, true);
    }
    
    /**
     * The target matches mixedLF's first delimiter, yet the LF stream must still raise on the
     * later 13,10 pair instead of rewriting it. testConvertMixedLFToLF covers the non-verifying
     * path that rewrites it.
     */
    public void testMixedLFToLF() throws IOException{
    	VerifyConvertToLFInputStream verify = new VerifyConvertToLFInputStream(new ByteArrayInputStream(mixedLF), encoding);
    	VerifyConvertToLFInputStream verify2 = new VerifyConvertToLFInputStream(new ByteArrayInputStream(mixedLF), encoding);
    	VerifyConvertToLFInputStream verify3 = new VerifyConvertToLFInputStream(new ByteArrayInputStream(mixedLF), encoding);
    	doReadTest(verify, verify2, verify3, 4, LineDelimiter.LINE_DELIMITER_LF, true);
    }
    
    /**
     * The first delimiter is a 13,10 pair, and readVerify with LF fails on any 13. The stream must
     * therefore hand that pair over as a single 10, or raise before emitting it.
     */
    public void testMixedCRLFToLF() throws IOException{
    	VerifyConvertToLFInputStream verify = new VerifyConvertToLFInputStream(new ByteArrayInputStream(mixedCRLF), encoding);
    	VerifyConvertToLFInputStream verify2 = new VerifyConvertToLFInputStream(new ByteArrayInputStream(mixedCRLF), encoding);
    	VerifyConvertToLFInputStream verify3 = new VerifyConvertToLFInputStream(new ByteArrayInputStream(mixedCRLF), encoding);
    	doReadTest(verify, verify2, verify3, 4, LineDelimiter.LINE_DELIMITER_LF, true);
    }
    
    /**
     * With CRLF expected, readVerify reads the char after every 13 and demands a 10. Each lone 13
     * the stream emits before raising must therefore come out as a pair.
     */
    public void testMixedCRToCRLF() throws IOException{
    	VerifyConvertToCRLFInputStream verify = new VerifyConvertToCRLFInputStream(new ByteArrayInputStream(mixedCR), encoding);
    	VerifyConvertToCRLFInputStream verify2 = new VerifyConvertToCRLFInputStream(new ByteArrayInputStream(mixedCR), encoding);
    	VerifyConvertToCRLFInputStream verify3 = new VerifyConvertToCRLFInputStream(new ByteArrayInputStream(mixedCR), encoding);
    	doReadTest(verify, verify2, verify3, 4, LineDelimiter.LINE_DELIMITER_CRLF, true);
    }
    
    /**
     * mixedCR2 to CRLF: the 13,13,10 run at the end is where the lone and paired forms meet.
     */
    public void testMixedCR2ToCRLF() throws IOException{
    	VerifyConvertToCRLFInputStream verify = new VerifyConvertToCRLFInputStream(new ByteArrayInputStream(mixedCR2), encoding);
    	VerifyConvertToCRLFInputStream verify2 = new VerifyConvertToCRLFInputStream(new ByteArrayInputStream(mixedCR2), encoding);
    	VerifyConvertToCRLFInputStream verify3 = new VerifyConvertToCRLFInputStream(new ByteArrayInputStream(mixedCR2), encoding);
    	doReadTest(verify, verify2, verify3, 4, LineDelimiter.LINE_DELIMITER_CRLF, true);
    }
    
    /**
     * mixedLF to CRLF: a lone 10 first, then a pair, and the stream must raise rather than widen
     * both.
     */
    public void testMixedLFToCRLF() throws IOException{
    	VerifyConvertToCRLFInputStream verify = new VerifyConvertToCRLFInputStream(new ByteArrayInputStream(mixedLF), encoding);
    	VerifyConvertToCRLFInputStream verify2 = new VerifyConvertToCRLFInputStream(new ByteArrayInputStream(mixedLF), encoding);
    	VerifyConvertToCRLFInputStream verify3 = new VerifyConvertToCRLFInputStream(new ByteArrayInputStream(mixedLF), encoding);
    	doReadTest(verify, verify2, verify3, 4, LineDelimiter.LINE_DELIMITER_CRLF, true);
    }
    
    /**
     * The target matches the opening pair, so the error has to come from the lone 10 at index 7.
     */
    public void testMixedCRLFToCRLF() throws IOException{
    	VerifyConvertToCRLFInputStream verify = new VerifyConvertToCRLFInputStream(new ByteArrayInputStream(mixedCRLF), encoding);
    	VerifyConvertToCRLFInputStream verify2 = new VerifyConvertToCRLFInputStream(new ByteArrayInputStream(mixedCRLF), encoding);
    	VerifyConvertToCRLFInputStream verify3 = new VerifyConvertToCRLFInputStream(new ByteArrayInputStream(mixedCRLF), encoding);
    	doReadTest(verify, verify2, verify3, 4, LineDelimiter.LINE_DELIMITER_CRLF, true);
    }
    
    /**
     * The lone 13 ending mixedCRLF2 has nothing after it, yet the CRLF stream must still treat it
     * as a conflicting delimiter when the source runs out.
     */
    public void testMixedCRLF2ToCRLF() throws IOException{
    	VerifyConvertToCRLFInputStream verify = new VerifyConvertToCRLFInputStream(new ByteArrayInputStream(mixedCRLF2), encoding);
    	VerifyConvertToCRLFInputStream verify2 = new VerifyConvertToCRLFInputStream(new ByteArrayInputStream(mixedCRLF2), encoding);
    	VerifyConvertToCRLFInputStream verify3 = new VerifyConvertToCRLFInputStream(new ByteArrayInputStream(mixedCRLF2), encoding);
    	doReadTest(verify, verify2, verify3, 4, LineDelimiter.LINE_DELIMITER_CRLF, true);
    }
    
    /**
     * The verifying stream is built without an expected delimiter. The CR given to doReadTest
     * names the first delimiter form in mixedCR, and the stream must raise once the 13,10 pair
     * appears.
     */
    public void testMixedCRVerify() throws IOException{
    	VerifyLineDelimiterInputStream verify = new VerifyLineDelimiterInputStream(new ByteArrayInputStream(mixedCR), encoding);
    	VerifyLineDelimiterInputStream verify2 = new VerifyLineDelimiterInputStream(new ByteArrayInputStream(mixedCR), encoding);
    	VerifyLineDelimiterInputStream verify3 = new VerifyLineDelimiterInputStream(new ByteArrayInputStream(mixedCR), encoding);
    	doReadTest(verify, verify2, verify3, 4, LineDelimiter.LINE_DELIMITER_CR, true);
    }
    
    /**
     * Same check on mixedCR2, where the differing pair directly follows a lone 13.
     */
    public void testMixedCR2Verify() throws IOException{
    	VerifyLineDelimiterInputStream verify = new VerifyLineDelimiterInputStream(new ByteArrayInputStream(mixedCR2), encoding);
    	VerifyLineDelimiterInputStream verify2 = new VerifyLineDelimiterInputStream(new ByteArrayInputStream(mixedCR2), encoding);
    	VerifyLineDelimiterInputStream verify3 = new VerifyLineDelimiterInputStream(new ByteArrayInputStream(mixedCR2), encoding);
    	doReadTest(verify, verify2, verify3, 4, LineDelimiter.LINE_DELIMITER_CR, true);
    }
    
    /**
     * LF is the first form in mixedLF, so the error must come from the 13,10 pair at the end.
     */
    public void testMixedLFVerify() throws IOException{
    	VerifyLineDelimiterInputStream verify = new VerifyLineDelimiterInputStream(new ByteArrayInputStream(mixedLF), encoding);
    	VerifyLineDelimiterInputStream verify2 = new VerifyLineDelimiterInputStream(new ByteArrayInputStream(mixedLF), encoding);
    	VerifyLineDelimiterInputStream verify3 = new VerifyLineDelimiterInputStream(new ByteArrayInputStream(mixedLF), encoding);
    	doReadTest(verify, verify2, verify3, 4, LineDelimiter.LINE_DELIMITER_LF, true);
    }
    
    /**
     * CRLF is the first form in mixedCRLF, so the error must come from the lone 10.
     */
    public void testMixedCRLFVerify() throws IOException{
    	VerifyLineDelimiterInputStream verify = new VerifyLineDelimiterInputStream(new ByteArrayInputStream(mixedCRLF), encoding);
    	VerifyLineDelimiterInputStream verify2 = new VerifyLineDelimiterInputStream(new ByteArrayInputStream(mixedCRLF), encoding);
    	VerifyLineDelimiterInputStream verify3 = new VerifyLineDelimiterInputStream(new ByteArrayInputStream(mixedCRLF), encoding);
    	doReadTest(verify, verify2, verify3, 4, LineDelimiter.LINE_DELIMITER_CRLF, true);
    }
    
    /**
     * CRLF is the first form; the conflicting delimiter is a lone 13 that is also the final byte.
     */
    public void testMixedCRLF2Verify() throws IOException{
    	VerifyLineDelimiterInputStream verify = new VerifyLineDelimiterInputStream(new ByteArrayInputStream(mixedCRLF2), encoding);
    	VerifyLineDelimiterInputStream verify2 = new VerifyLineDelimiterInputStream(new ByteArrayInputStream(mixedCRLF2), encoding);
    	VerifyLineDelimiterInputStream verify3 = new VerifyLineDelimiterInputStream(new ByteArrayInputStream(mixedCRLF2), encoding);
    	doReadTest(verify, verify2, verify3, 4, LineDelimiter.LINE_DELIMITER_CRLF, true);
    }
    
    /**
     * Unlike the Mixed tests, the non-verifying converter must accept mixed content without
     * raising. It rewrites mixedCR to mixedCRasCR, which drops the 10 at index 9.
     */
    public void testConvertMixedCRToCR() throws IOException{
    	// getNonVerifyingLineDelimiterConverter returns the same LineDelimiterVerifier type the
    	// verifying streams are passed as, so both kinds feed the same doReadTest shapes.
    	LineDelimiterVerifier verify = LineDelimiterUtil.getNonVerifyingLineDelimiterConverter(new ByteArrayInputStream(mixedCR), encoding, LineDelimiter.LINE_DELIMITER_CR);
    	LineDelimiterVerifier verify2 = LineDelimiterUtil.getNonVerifyingLineDelimiterConverter(new ByteArrayInputStream(mixedCR), encoding, LineDelimiter.LINE_DELIMITER_CR);
    	LineDelimiterVerifier verify3 = LineDelimiterUtil.getNonVerifyingLineDelimiterConverter(new ByteArrayInputStream(mixedCR), encoding, LineDelimiter.LINE_DELIMITER_CR);
    	doReadTest(verify, verify2, verify3, mixedCRasCR);
    }
    
    /**
     * All five delimiters in three forms must come out as single 13s, giving exactly the 7 bytes
     * traced at allMixedasCR.
     */
    public void testConvertAllMixedToCR() throws IOException{
    	LineDelimiterVerifier verify = LineDelimiterUtil.getNonVerifyingLineDelimiterConverter(new ByteArrayInputStream(allMixed), encoding, LineDelimiter.LINE_DELIMITER_CR);
    	LineDelimiterVerifier verify2 = LineDelimiterUtil.getNonVerifyingLineDelimiterConverter(new ByteArrayInputStream(allMixed), encoding, LineDelimiter.LINE_DELIMITER_CR);
    	LineDelimiterVerifier verify3 = LineDelimiterUtil.getNonVerifyingLineDelimiterConverter(new ByteArrayInputStream(allMixed), encoding, LineDelimiter.LINE_DELIMITER_CR);
    	doReadTest(verify, verify2, verify3, allMixedasCR);
    }
    
    /**
     * 13,13,10 must become 13,13 rather than one 13, so the output is 9 bytes and keeps three
     * delimiters.
     */
    public void testConvertMixedCR2ToCR() throws IOException{
    	LineDelimiterVerifier verify = LineDelimiterUtil.getNonVerifyingLineDelimiterConverter(new ByteArrayInputStream(mixedCR2), encoding, LineDelimiter.LINE_DELIMITER_CR);
    	LineDelimiterVerifier verify2 = LineDelimiterUtil.getNonVerifyingLineDelimiterConverter(new ByteArrayInputStream(mixedCR2), encoding, LineDelimiter.LINE_DELIMITER_CR);
    	LineDelimiterVerifier verify3 = LineDelimiterUtil.getNonVerifyingLineDelimiterConverter(new ByteArrayInputStream(mixedCR2), encoding, LineDelimiter.LINE_DELIMITER_CR);
    	doReadTest(verify, verify2, verify3, mixedCR2asCR);
    }
    
    /**
     * The lone 10 and the 13,10 pair in mixedLF must come out in whatever form the CR converting
     * stream gives the uniform LF array.
     */
    public void testConvertMixedLFToCR() throws IOException{
    	LineDelimiterVerifier verify = LineDelimiterUtil.getNonVerifyingLineDelimiterConverter(new ByteArrayInputStream(mixedLF), encoding, LineDelimiter.LINE_DELIMITER_CR);
    	LineDelimiterVerifier verify2 = LineDelimiterUtil.getNonVerifyingLineDelimiterConverter(new ByteArrayInputStream(mixedLF), encoding, LineDelimiter.LINE_DELIMITER_CR);
    	LineDelimiterVerifier verify3 = LineDelimiterUtil.getNonVerifyingLineDelimiterConverter(new ByteArrayInputStream(mixedLF), encoding, LineDelimiter.LINE_DELIMITER_CR);
    	// Expected bytes come from mixedLFasLF rather than mixedLF, because the converting stream
    	// raises ContentLineDelimiterError on mixedLF, as testMixedLFToCR requires.
    	byte[] mixedLFasCR = getBytes(new ReaderToInputStream(new VerifyConvertToCRInputStream(new ByteArrayInputStream(mixedLFasLF), encoding)));
    	doReadTest(verify, verify2, verify3, mixedLFasCR);
    }
    
    /**
     * Both the leading pair and the lone 10 must become the form the CR converting stream gives a
     * uniform CRLF array.
     */
    public void testConvertMixedCRLFToCR() throws IOException{
    	LineDelimiterVerifier verify = LineDelimiterUtil.getNonVerifyingLineDelimiterConverter(new ByteArrayInputStream(mixedCRLF), encoding, LineDelimiter.LINE_DELIMITER_CR);
    	LineDelimiterVerifier verify2 = LineDelimiterUtil.getNonVerifyingLineDelimiterConverter(new ByteArrayInputStream(mixedCRLF), encoding, LineDelimiter.LINE_DELIMITER_CR);
    	LineDelimiterVerifier verify3 = LineDelimiterUtil.getNonVerifyingLineDelimiterConverter(new ByteArrayInputStream(mixedCRLF), encoding, LineDelimiter.LINE_DELIMITER_CR);
    	// The uniform mixedCRLFasCRLF is converted instead of mixedCRLF, since the converting
    	// stream rejects mixed input.
    	byte[] mixedCRLFasCR = getBytes(new ReaderToInputStream(new VerifyConvertToCRInputStream(new ByteArrayInputStream(mixedCRLFasCRLF), encoding)));
    	doReadTest(verify, verify2, verify3, mixedCRLFasCR);
    }
    
    /**
     * Lone 13s and the closing pair must all come out as the form produced for a uniform CR array.
     */
    public void testConvertMixedCRToLF() throws IOException{
    	LineDelimiterVerifier verify = LineDelimiterUtil.getNonVerifyingLineDelimiterConverter(new ByteArrayInputStream(mixedCR), encoding, LineDelimiter.LINE_DELIMITER_LF);
    	LineDelimiterVerifier verify2 = LineDelimiterUtil.getNonVerifyingLineDelimiterConverter(new ByteArrayInputStream(mixedCR), encoding, LineDelimiter.LINE_DELIMITER_LF);
    	LineDelimiterVerifier verify3 = LineDelimiterUtil.getNonVerifyingLineDelimiterConverter(new ByteArrayInputStream(mixedCR), encoding, LineDelimiter.LINE_DELIMITER_LF);
    	// Built from mixedCRasCR, the 9-byte uniform version, so the LF converting stream sees one
    	// delimiter form and does not raise.
    	byte[] mixedCRasLF = getBytes(new ReaderToInputStream(new VerifyConvertToLFInputStream(new ByteArrayInputStream(mixedCRasCR), encoding)));
    	doReadTest(verify, verify2, verify3, mixedCRasLF);
    }
    
    /**
     * The five-delimiter allMixed array converted to LF must match the LF form of allMixedasCR.
     */
    public void testConvertAllMixedToLF() throws IOException{
    	LineDelimiterVerifier verify = LineDelimiterUtil.getNonVerifyingLineDelimiterConverter(new ByteArrayInputStream(allMixed), encoding, LineDelimiter.LINE_DELIMITER_LF);
    	LineDelimiterVerifier verify2 = LineDelimiterUtil.getNonVerifyingLineDelimiterConverter(new ByteArrayInputStream(allMixed), encoding, LineDelimiter.LINE_DELIMITER_LF);
    	LineDelimiterVerifier verify3 = LineDelimiterUtil.getNonVerifyingLineDelimiterConverter(new ByteArrayInputStream(allMixed), encoding, LineDelimiter.LINE_DELIMITER_LF);
    	// allMixedasCR is all lone 13s, so converting it to LF gives the expectation without
    	// tripping the mixed-content check.
    	byte[] allMixedasLF = getBytes(new ReaderToInputStream(new VerifyConvertToLFInputStream(new ByteArrayInputStream(allMixedasCR), encoding)));
    	doReadTest(verify, verify2, verify3, allMixedasLF);
    }
    
    /**
     * The 13,13,10 run must again split into two delimiters, now in LF form.
     */
    public void testConvertMixedCR2ToLF() throws IOException{
    	LineDelimiterVerifier verify = LineDelimiterUtil.getNonVerifyingLineDelimiterConverter(new ByteArrayInputStream(mixedCR2), encoding, LineDelimiter.LINE_DELIMITER_LF);
    	LineDelimiterVerifier verify2 = LineDelimiterUtil.getNonVerifyingLineDelimiterConverter(new ByteArrayInputStream(mixedCR2), encoding, LineDelimiter.LINE_DELIMITER_LF);
    	LineDelimiterVerifier verify3 = LineDelimiterUtil.getNonVerifyingLineDelimiterConverter(new ByteArrayInputStream(mixedCR2), encoding, LineDelimiter.LINE_DELIMITER_LF);
    	byte[] mixedCR2asLF = getBytes(new ReaderToInputStream(new VerifyConvertToLFInputStream(new ByteArrayInputStream(mixedCR2asCR), encoding)));
    	doReadTest(verify, verify2, verify3, mixedCR2asLF);
    }
    
    /**
     * Only the closing 13,10 changes, so the result is compared with the hand-written 7-byte
     * mixedLFasLF rather than a generated array.
     */
    public void testConvertMixedLFToLF() throws IOException{
    	LineDelimiterVerifier verify = LineDelimiterUtil.getNonVerifyingLineDelimiterConverter(new ByteArrayInputStream(mixedLF), encoding, LineDelimiter.LINE_DELIMITER_LF);
    	LineDelimiterVerifier verify2 = LineDelimiterUtil.getNonVerifyingLineDelimiterConverter(new ByteArrayInputStream(mixedLF), encoding, LineDelimiter.LINE_DELIMITER_LF);
    	LineDelimiterVerifier verify3 = LineDelimiterUtil.getNonVerifyingLineDelimiterConverter(new ByteArrayInputStream(mixedLF), encoding, LineDelimiter.LINE_DELIMITER_LF);
    	doReadTest(verify, verify2, verify3, mixedLFasLF);
    }
    
    /**
     * Expected bytes come from the uniform CRLF array through the LF converting stream.
     */
    public void testConvertMixedCRLFToLF() throws IOException{
    	LineDelimiterVerifier verify = LineDelimiterUtil.getNonVerifyingLineDelimiterConverter(new ByteArrayInputStream(mixedCRLF), encoding, LineDelimiter.LINE_DELIMITER_LF);
    	LineDelimiterVerifier verify2 = LineDelimiterUtil.getNonVerifyingLineDelimiterConverter(new ByteArrayInputStream(mixedCRLF), encoding, LineDelimiter.LINE_DELIMITER_LF);
    	LineDelimiterVerifier verify3 = LineDelimiterUtil.getNonVerifyingLineDelimiterConverter(new ByteArrayInputStream(mixedCRLF), encoding, LineDelimiter.LINE_DELIMITER_LF);
    	byte[] mixedCRLFasLF = getBytes(new ReaderToInputStream(new VerifyConvertToLFInputStream(new ByteArrayInputStream(mixedCRLFasCRLF), encoding)));
    	doReadTest(verify, verify2, verify3, mixedCRLFasLF);
    }
    
    
    /**
     * The lone 13s and the closing pair must all come out as 13,10 pairs.
     */
    public void testConvertMixedCRToCRLF() throws IOException{
    	LineDelimiterVerifier verify = LineDelimiterUtil.getNonVerifyingLineDelimiterConverter(new ByteArrayInputStream(mixedCR), encoding, LineDelimiter.LINE_DELIMITER_CRLF);
    	LineDelimiterVerifier verify2 = LineDelimiterUtil.getNonVerifyingLineDelimiterConverter(new ByteArrayInputStream(mixedCR), encoding, LineDelimiter.LINE_DELIMITER_CRLF);
    	LineDelimiterVerifier verify3 = LineDelimiterUtil.getNonVerifyingLineDelimiterConverter(new ByteArrayInputStream(mixedCR), encoding, LineDelimiter.LINE_DELIMITER_CRLF);
    	// Expected CRLF bytes come from widening the uniform mixedCRasCR, which holds three lone
    	// 13s.
    	byte[] mixedCRasCRLF = getBytes(new ReaderToInputStream(new VerifyConvertToCRLFInputStream(new ByteArrayInputStream(mixedCRasCR), encoding)));
    	doReadTest(verify, verify2, verify3, mixedCRasCRLF);
    }
    
    /**
     * Five mixed delimiters must each become one pair, matching the widened allMixedasCR.
     */
    public void testConvertAllMixedToCRLF() throws IOException{
    	LineDelimiterVerifier verify = LineDelimiterUtil.getNonVerifyingLineDelimiterConverter(new ByteArrayInputStream(allMixed), encoding, LineDelimiter.LINE_DELIMITER_CRLF);
    	LineDelimiterVerifier verify2 = LineDelimiterUtil.getNonVerifyingLineDelimiterConverter(new ByteArrayInputStream(allMixed), encoding, LineDelimiter.LINE_DELIMITER_CRLF);
    	LineDelimiterVerifier verify3 = LineDelimiterUtil.getNonVerifyingLineDelimiterConverter(new ByteArrayInputStream(allMixed), encoding, LineDelimiter.LINE_DELIMITER_CRLF);
    	byte[] allMixedasCRLF = getBytes(new ReaderToInputStream(new VerifyConvertToCRLFInputStream(new ByteArrayInputStream(allMixedasCR), encoding)));
    	doReadTest(verify, verify2, verify3, allMixedasCRLF);
    }
    
    /**
     * The 13,13,10 run must become two pairs, matching the widened mixedCR2asCR.
     */
    public void testConvertMixedCR2ToCRLF() throws IOException{
    	LineDelimiterVerifier verify = LineDelimiterUtil.getNonVerifyingLineDelimiterConverter(new ByteArrayInputStream(mixedCR2), encoding, LineDelimiter.LINE_DELIMITER_CRLF);
    	LineDelimiterVerifier verify2 = LineDelimiterUtil.getNonVerifyingLineDelimiterConverter(new ByteArrayInputStream(mixedCR2), encoding, LineDelimiter.LINE_DELIMITER_CRLF);
    	LineDelimiterVerifier verify3 = LineDelimiterUtil.getNonVerifyingLineDelimiterConverter(new ByteArrayInputStream(mixedCR2), encoding, LineDelimiter.LINE_DELIMITER_CRLF);
    	byte[] mixedCR2asCRLF = getBytes(new ReaderToInputStream(new VerifyConvertToCRLFInputStream(new ByteArrayInputStream(mixedCR2asCR), encoding)));
    	doReadTest(verify, verify2, verify3, mixedCR2asCRLF);
    }
    
    /**
     * The lone 10 at index 3 and the closing pair must both end as pairs, matching the widened
     * mixedLFasLF.
     */
    public void testConvertMixedLFToCRLF() throws IOException{
    	LineDelimiterVerifier verify = LineDelimiterUtil.getNonVerifyingLineDelimiterConverter(new ByteArrayInputStream(mixedLF), encoding, LineDelimiter.LINE_DELIMITER_CRLF);
    	LineDelimiterVerifier verify2 = LineDelimiterUtil.getNonVerifyingLineDelimiterConverter(new ByteArrayInputStream(mixedLF), encoding, LineDelimiter.LINE_DELIMITER_CRLF);
    	LineDelimiterVerifier verify3 = LineDelimiterUtil.getNonVerifyingLineDelimiterConverter(new ByteArrayInputStream(mixedLF), encoding, LineDelimiter.LINE_DELIMITER_CRLF);
    	byte[] mixedLFasCRLF = getBytes(new ReaderToInputStream(new VerifyConvertToCRLFInputStream(new ByteArrayInputStream(mixedLFasLF), encoding)));
    	doReadTest(verify, verify2, verify3, mixedLFasCRLF);
    }
    
    /**
     * Only the lone 10 at index 7 needs widening, and the expected output is the hand-written
     * 9-byte mixedCRLFasCRLF.
     */
    public void testConvertMixedCRLFToCRLF() throws IOException{
    	LineDelimiterVerifier verify = LineDelimiterUtil.getNonVerifyingLineDelimiterConverter(new ByteArrayInputStream(mixedCRLF), encoding, LineDelimiter.LINE_DELIMITER_CRLF);
    	LineDelimiterVerifier verify2 = LineDelimiterUtil.getNonVerifyingLineDelimiterConverter(new ByteArrayInputStream(mixedCRLF), encoding, LineDelimiter.LINE_DELIMITER_CRLF);
    	LineDelimiterVerifier verify3 = LineDelimiterUtil.getNonVerifyingLineDelimiterConverter(new ByteArrayInputStream(mixedCRLF), encoding, LineDelimiter.LINE_DELIMITER_CRLF);
    	doReadTest(verify, verify2, verify3, mixedCRLFasCRLF);
    }
    
    /**
     * The final lone 13 must be completed to 13,10 even though it is the last input byte, giving
     * the same 9 bytes as the mixedCRLF case.
     */
    public void testConvertMixedCRLF2ToCRLF() throws IOException{
    	LineDelimiterVerifier verify = LineDelimiterUtil.getNonVerifyingLineDelimiterConverter(new ByteArrayInputStream(mixedCRLF2), encoding, LineDelimiter.LINE_DELIMITER_CRLF);
    	LineDelimiterVerifier verify2 = LineDelimiterUtil.getNonVerifyingLineDelimiterConverter(new ByteArrayInputStream(mixedCRLF2), encoding, LineDelimiter.LINE_DELIMITER_CRLF);
    	LineDelimiterVerifier verify3 = LineDelimiterUtil.getNonVerifyingLineDelimiterConverter(new ByteArrayInputStream(mixedCRLF2), encoding, LineDelimiter.LINE_DELIMITER_CRLF);
    	doReadTest(verify, verify2, verify3, mixedCRLF2asCRLF);
    } 
    
    
    /**
     * Compares a converter's output with expected bytes in three patterns, each on its own stream:
     * single bytes, chunks of up to five, and chunks of up to three alternating with single bytes.
     * ReaderToInputStream turns each char stream back into bytes, so expected holds encoded bytes.
     * All three streams are closed in the finally block even when an assertion fails.
     */
    private void doReadTest(LineDelimiterVerifier toVerify, LineDelimiterVerifier toVerify2, LineDelimiterVerifier toVerify3, byte[] expected) throws IOException{
    	// No encoding is passed to ReaderToInputStream; the expected arrays built by getBytes come
    	// through the same wrapper, so both sides are encoded the same way.
    	InputStream verify = new ReaderToInputStream(toVerify);
        InputStream verify2 = new ReaderToInputStream(toVerify2);
        InputStream verify3 = new ReaderToInputStream(toVerify3);
    	try {
    		// First pass: i counts the bytes read and indexes expected.
    		int i = 0;
    		byte read;
    		// The read() result is cast to byte before the end test, so each element is compared
    		// as the same signed byte type expected holds.
    		while (-1 != (read = (byte)verify.read())){
    			assertEquals(expected[i], read);
    			i++;
    		}
    		// Confirms the stream produced neither fewer nor more bytes than expected.
    		assertEquals(expected.length, i);
    		
    		// Second pass: buffer is exactly expected.length, so for a 9-byte expectation the
    		// reads ask for 5 and then 4.
    		byte[] buffer = new byte[expected.length];
    		int off = 0;
    		int toRead = 5;
    		int bytesRead;
    		// A short read only advances off and asks again. A -1 before the buffer fills ends the
    		// loop, and the length check below then fails.
    		while (-1 != (bytesRead = verify2.read(buffer, off, toRead))){
    			off += bytesRead;
    			// Shrinks the last request so it never asks beyond the end of buffer.
    			toRead = Math.min(5, buffer.length - off);
    			// Once full, one more read() must return -1 to show the stream holds nothing
    			// beyond expected.
    			if (toRead == 0){
    				assertEquals(-1, verify2.read());
    				break;
    			}
    		}
    		// off counts bytes placed, so it must reach buffer.length exactly.
    		assertEquals(buffer.length, off);
    		for (i = 0; i < buffer.length; i++){
    			assertEquals(expected[i], buffer[i]);
    		}
    		
    		// Third pass reuses and overwrites buffer. For 9 bytes: a chunk of 3 (off 3), a single
    		// (4), 3 (7), a single (8), 1 (9), then toRead is 0 and read() must return -1.
    		bytesRead = 0;
    		off = 0;
    		while (-1 != bytesRead){
    			// Recomputed each round so the final request fits what is left; 0 means the buffer
    			// is full.
    			toRead = Math.min(3, buffer.length - off);
    			if (toRead == 0){
    				assertEquals(-1, verify3.read());
    				break;
    			}
    			bytesRead = verify3.read(buffer, off, toRead);
    			// A -1 from the chunk read ends the loop through the while test, and the assertion
    			// after it then catches a short stream.
    			if (bytesRead == -1){
    				continue;
    			}
    			off += bytesRead;
    			// When the chunk filled the buffer, the single read is skipped so it cannot write
    			// past the end. The next round sees toRead 0 and checks for end of stream.
    			if (off >= buffer.length){
    				continue;
    			}
    			// Interleaving read() with read(byte[],int,int) makes ReaderToInputStream keep its
    			// position across both call styles.
    			int byteRead = verify3.read();
    			if (byteRead == -1){
    				break;
    			}
    			// An early -1 above exits before this store, leaving off short for the assertion
    			// after the loop.
    			buffer[off] = (byte)byteRead;
    			off ++;
    		}
    		// Same completeness check as the second pass, applied to the alternating pattern.
    		assertEquals(buffer.length, off);
    		for (i = 0; i < buffer.length; i++){
    			assertEquals(expected[i], buffer[i]);
    		}
    	} finally {
    		// Closed in finally so that streams are released whichever assertion fails.
    		verify.close();
        	verify2.close();
        	verify3.close();
    	}
    	
    }

	/**
	 * Drains inputStream into a byte array in reads of up to 100 bytes, then closes it. Tests use
	 * it to build expected output by passing a uniform array through a converting stream; the
	 * input must have one delimiter form, because those streams raise ContentLineDelimiterError on
	 * mixed arrays.
	 */
	private byte[] getBytes(InputStream inputStream) throws IOException {
		ByteArrayOutputStream output = new ByteArrayOutputStream();
		// 100 bytes is only the chunk size; input of any length is gathered, since
		// ByteArrayOutputStream grows as needed.
		byte[] buff = new byte[100];
		int bytesRead;
		while (-1 != (bytesRead = inputStream.read(buff))){
			output.write(buff, 0, bytesRead);
		}
		// buff is reused to hold the result; the 100-byte scratch array is no longer needed.
		buff = output.toByteArray();
		inputStream.close();
		output.close();
		return buff;
	}
    
        
    /**
     * 32001 bytes of generated content using lone 13s, where count is the delimiter total
     * ContentGenerator reports. All three patterns must finish without error, and the first two
     * streams must report that same count.
     */
    public void testCRToCR() throws IOException {
    	byte[] content = new byte[32001];
    	// The returned count, not the array, is the expected figure for getLineDelimiterCount
    	// below.
    	int count = ContentGenerator.getRandomContent(content, 50, true, LineDelimiter.LINE_DELIMITER_CR);
    	VerifyConvertToCRInputStream verify = new VerifyConvertToCRInputStream(new ByteArrayInputStream(content), encoding);
    	VerifyConvertToCRInputStream verify2 = new VerifyConvertToCRInputStream(new ByteArrayInputStream(content), encoding);
    	VerifyConvertToCRInputStream verify3 = new VerifyConvertToCRInputStream(new ByteArrayInputStream(content), encoding);
    	// Flag false: any ContentLineDelimiterError in any pattern lands in a catch whose
    	// assertTrue then fails the test.
    	doReadTest(verify, verify2, verify3, 256, LineDelimiter.LINE_DELIMITER_CR, false);
    	// The counts are read after doReadTest has closed both streams, so getLineDelimiterCount
    	// must keep its value past close.
    	assertEquals(count, verify.getLineDelimiterCount());
    	assertEquals(count, verify2.getLineDelimiterCount());
    }
    
    /**
     * readVerify with CR rejects any 10, so the 10 of each generated pair must not reach the
     * output, yet the pair still counts once toward count.
     */
    public void testCRLFToCR() throws IOException {
    	byte[] content = new byte[32001];
    	int count = ContentGenerator.getRandomContent(content, 50, true, LineDelimiter.LINE_DELIMITER_CRLF);
    	VerifyConvertToCRInputStream verify = new VerifyConvertToCRInputStream(new ByteArrayInputStream(content), encoding);
    	VerifyConvertToCRInputStream verify2 = new VerifyConvertToCRInputStream(new ByteArrayInputStream(content), encoding);
    	VerifyConvertToCRInputStream verify3 = new VerifyConvertToCRInputStream(new ByteArrayInputStream(content), encoding);
    	doReadTest(verify, verify2, verify3, 256, LineDelimiter.LINE_DELIMITER_CR, false);
    	assertEquals(count, verify.getLineDelimiterCount());
    	assertEquals(count, verify2.getLineDelimiterCount());
    }

	/**
	 * Generated lone 10s must each be replaced, since readVerify with CR fails on any 10 it sees.
	 */
	public void testLFToCR() throws IOException {
    	byte[] content = new byte[32001];
    	int count = ContentGenerator.getRandomContent(content, 50, true, LineDelimiter.LINE_DELIMITER_LF);
    	VerifyConvertToCRInputStream verify = new VerifyConvertToCRInputStream(new ByteArrayInputStream(content), encoding);
    	VerifyConvertToCRInputStream verify2 = new VerifyConvertToCRInputStream(new ByteArrayInputStream(content), encoding);
    	VerifyConvertToCRInputStream verify3 = new VerifyConvertToCRInputStream(new ByteArrayInputStream(content), encoding);
    	doReadTest(verify, verify2, verify3, 256, LineDelimiter.LINE_DELIMITER_CR, false);
    	assertEquals(count, verify.getLineDelimiterCount());
    	assertEquals(count, verify2.getLineDelimiterCount());
    }
    
    /**
     * 22 lone 13s with no other bytes. The buffered pass reads five at a time, and the count must
     * equal 22.
     */
    public void testAllCRToCR() throws IOException {
    	VerifyConvertToCRInputStream verify = new VerifyConvertToCRInputStream(new ByteArrayInputStream(allCR), encoding);
    	VerifyConvertToCRInputStream verify2 = new VerifyConvertToCRInputStream(new ByteArrayInputStream(allCR), encoding);
    	VerifyConvertToCRInputStream verify3 = new VerifyConvertToCRInputStream(new ByteArrayInputStream(allCR), encoding);
    	doReadTest(verify, verify2, verify3, 5, LineDelimiter.LINE_DELIMITER_CR, false);
    	assertEquals(allCR.length, verify.getLineDelimiterCount());
    	assertEquals(allCR.length, verify2.getLineDelimiterCount());
    }
    
    /**
     * The first read returns the only delimiter and the next returns -1; the count must still be
     * 1.
     */
    public void testOneCRToCR() throws IOException {
    	VerifyConvertToCRInputStream verify = new VerifyConvertToCRInputStream(new ByteArrayInputStream(oneCR), encoding);
    	VerifyConvertToCRInputStream verify2 = new VerifyConvertToCRInputStream(new ByteArrayInputStream(oneCR), encoding);
    	VerifyConvertToCRInputStream verify3 = new VerifyConvertToCRInputStream(new ByteArrayInputStream(oneCR), encoding);
    	doReadTest(verify, verify2, verify3, 5, LineDelimiter.LINE_DELIMITER_CR, false);
    	assertEquals(1, verify.getLineDelimiterCount());
    	assertEquals(1, verify2.getLineDelimiterCount());
    }
    
    /**
     * 24 consecutive 10s must each be a separate delimiter and not be merged in twos, so the count
     * is 24, not 12.
     */
    public void testAllLFToCR() throws IOException {
    	VerifyConvertToCRInputStream verify = new VerifyConvertToCRInputStream(new ByteArrayInputStream(allLF), encoding);
    	VerifyConvertToCRInputStream verify2 = new VerifyConvertToCRInputStream(new ByteArrayInputStream(allLF), encoding);
    	VerifyConvertToCRInputStream verify3 = new VerifyConvertToCRInputStream(new ByteArrayInputStream(allLF), encoding);
    	doReadTest(verify, verify2, verify3, 5, LineDelimiter.LINE_DELIMITER_CR, false);
    	assertEquals(allLF.length, verify.getLineDelimiterCount());
    	assertEquals(allLF.length, verify2.getLineDelimiterCount());
    }
    
    /**
     * A single 10 to CR, the smallest case of replacing one form with another.
     */
    public void testOneLFToCR() throws IOException {
    	VerifyConvertToCRInputStream verify = new VerifyConvertToCRInputStream(new ByteArrayInputStream(oneLF), encoding);
    	VerifyConvertToCRInputStream verify2 = new VerifyConvertToCRInputStream(new ByteArrayInputStream(oneLF), encoding);
    	VerifyConvertToCRInputStream verify3 = new VerifyConvertToCRInputStream(new ByteArrayInputStream(oneLF), encoding);
    	doReadTest(verify, verify2, verify3, 5, LineDelimiter.LINE_DELIMITER_CR, false);
    	assertEquals(1, verify.getLineDelimiterCount());
    	assertEquals(1, verify2.getLineDelimiterCount());
    }
    
    /**
     * 36 bytes must count 18 delimiters, one per 13,10 pair, with no 10 left in the output.
     */
    public void testAllCRLFToCR() throws IOException {
    	VerifyConvertToCRInputStream verify = new VerifyConvertToCRInputStream(new ByteArrayInputStream(allCRLF), encoding);
    	VerifyConvertToCRInputStream verify2 = new VerifyConvertToCRInputStream(new ByteArrayInputStream(allCRLF), encoding);
    	VerifyConvertToCRInputStream verify3 = new VerifyConvertToCRInputStream(new ByteArrayInputStream(allCRLF), encoding);
    	doReadTest(verify, verify2, verify3, 5, LineDelimiter.LINE_DELIMITER_CR, false);
    	assertEquals(allCRLF.length/2, verify.getLineDelimiterCount());
    	assertEquals(allCRLF.length/2, verify2.getLineDelimiterCount());
    }
    
    /**
     * Two input bytes, one delimiter: the 10 must be absorbed into the pair rather than counted or
     * emitted.
     */
    public void testOneCRLFToCR() throws IOException {
    	VerifyConvertToCRInputStream verify = new VerifyConvertToCRInputStream(new ByteArrayInputStream(oneCRLF), encoding);
    	VerifyConvertToCRInputStream verify2 = new VerifyConvertToCRInputStream(new ByteArrayInputStream(oneCRLF), encoding);
    	VerifyConvertToCRInputStream verify3 = new VerifyConvertToCRInputStream(new ByteArrayInputStream(oneCRLF), encoding);
    	doReadTest(verify, verify2, verify3, 5, LineDelimiter.LINE_DELIMITER_CR, false);
    	assertEquals(1, verify.getLineDelimiterCount());
    	assertEquals(1, verify2.getLineDelimiterCount());
    }
    
    /**
     * readVerify with LF fails on any 13, so every generated lone 13 must be replaced while count
     * stays the generator's figure.
     */
    public void testCRToLF() throws IOException {
    	byte[] content = new byte[32001];
    	int count = ContentGenerator.getRandomContent(content, 50, true, LineDelimiter.LINE_DELIMITER_CR);
    	VerifyConvertToLFInputStream verify = new VerifyConvertToLFInputStream(new ByteArrayInputStream(content), encoding);
    	VerifyConvertToLFInputStream verify2 = new VerifyConvertToLFInputStream(new ByteArrayInputStream(content), encoding);
    	VerifyConvertToLFInputStream verify3 = new VerifyConvertToLFInputStream(new ByteArrayInputStream(content), encoding);
    	doReadTest(verify, verify2, verify3, 256, LineDelimiter.LINE_DELIMITER_LF, false);
    	assertEquals(count, verify.getLineDelimiterCount());
    	assertEquals(count, verify2.getLineDelimiterCount());
    }
    
    /**
     * Each generated pair must come out with no 13 and still count once.
     */
    public void testCRLFToLF() throws IOException {
    	byte[] content = new byte[32001];
    	int count = ContentGenerator.getRandomContent(content, 50, true, LineDelimiter.LINE_DELIMITER_CRLF);
    	VerifyConvertToLFInputStream verify = new VerifyConvertToLFInputStream(new ByteArrayInputStream(content), encoding);
    	VerifyConvertToLFInputStream verify2 = new VerifyConvertToLFInputStream(new ByteArrayInputStream(content), encoding);
    	VerifyConvertToLFInputStream verify3 = new VerifyConvertToLFInputStream(new ByteArrayInputStream(content), encoding);
    	doReadTest(verify, verify2, verify3, 256, LineDelimiter.LINE_DELIMITER_LF, false);
    	assertEquals(count, verify.getLineDelimiterCount());
    	assertEquals(count, verify2.getLineDelimiterCount());
    }

	/**
	 * Content already in the target form must pass through all three patterns unchanged and
	 * without error.
	 */
	public void testLFToLF() throws IOException {
    	byte[] content = new byte[32001];
    	int count = ContentGenerator.getRandomContent(content, 50, true, LineDelimiter.LINE_DELIMITER_LF);
    	VerifyConvertToLFInputStream verify = new VerifyConvertToLFInputStream(new ByteArrayInputStream(content), encoding);
    	VerifyConvertToLFInputStream verify2 = new VerifyConvertToLFInputStream(new ByteArrayInputStream(content), encoding);
    	VerifyConvertToLFInputStream verify3 = new VerifyConvertToLFInputStream(new ByteArrayInputStream(content), encoding);
    	doReadTest(verify, verify2, verify3, 256, LineDelimiter.LINE_DELIMITER_LF, false);
    	assertEquals(count, verify.getLineDelimiterCount());
    	assertEquals(count, verify2.getLineDelimiterCount());
    }
    
    /**
     * 22 lone 13s to LF, one delimiter per byte.
     */
    public void testAllCRToLF() throws IOException {
    	VerifyConvertToLFInputStream verify = new VerifyConvertToLFInputStream(new ByteArrayInputStream(allCR), encoding);
    	VerifyConvertToLFInputStream verify2 = new VerifyConvertToLFInputStream(new ByteArrayInputStream(allCR), encoding);
    	VerifyConvertToLFInputStream verify3 = new VerifyConvertToLFInputStream(new ByteArrayInputStream(allCR), encoding);
    	doReadTest(verify, verify2, verify3, 5, LineDelimiter.LINE_DELIMITER_LF, false);
    	assertEquals(allCR.length, verify.getLineDelimiterCount());
    	assertEquals(allCR.length, verify2.getLineDelimiterCount());
    }
    
    /**
     * A single 13 with nothing after it must still be recognised as a complete delimiter once the
     * source ends.
     */
    public void testOneCRToLF() throws IOException {
    	VerifyConvertToLFInputStream verify = new VerifyConvertToLFInputStream(new ByteArrayInputStream(oneCR), encoding);
    	VerifyConvertToLFInputStream verify2 = new VerifyConvertToLFInputStream(new ByteArrayInputStream(oneCR), encoding);
    	VerifyConvertToLFInputStream verify3 = new VerifyConvertToLFInputStream(new ByteArrayInputStream(oneCR), encoding);
    	doReadTest(verify, verify2, verify3, 5, LineDelimiter.LINE_DELIMITER_LF, false);
    	assertEquals(1, verify.getLineDelimiterCount());
    	assertEquals(1, verify2.getLineDelimiterCount());
    }
    
    /**
     * 24 lone 10s in the target form; the count equals the length.
     */
    public void testAllLFToLF() throws IOException {
    	VerifyConvertToLFInputStream verify = new VerifyConvertToLFInputStream(new ByteArrayInputStream(allLF), encoding);
    	VerifyConvertToLFInputStream verify2 = new VerifyConvertToLFInputStream(new ByteArrayInputStream(allLF), encoding);
    	VerifyConvertToLFInputStream verify3 = new VerifyConvertToLFInputStream(new ByteArrayInputStream(allLF), encoding);
    	doReadTest(verify, verify2, verify3, 5, LineDelimiter.LINE_DELIMITER_LF, false);
    	assertEquals(allLF.length, verify.getLineDelimiterCount());
    	assertEquals(allLF.length, verify2.getLineDelimiterCount());
    }
    
    /**
     * One 10 in, one delimiter counted.
     */
    public void testOneLFToLF() throws IOException {
    	VerifyConvertToLFInputStream verify = new VerifyConvertToLFInputStream(new ByteArrayInputStream(oneLF), encoding);
    	VerifyConvertToLFInputStream verify2 = new VerifyConvertToLFInputStream(new ByteArrayInputStream(oneLF), encoding);
    	VerifyConvertToLFInputStream verify3 = new VerifyConvertToLFInputStream(new ByteArrayInputStream(oneLF), encoding);
    	doReadTest(verify, verify2, verify3, 5, LineDelimiter.LINE_DELIMITER_LF, false);
    	assertEquals(1, verify.getLineDelimiterCount());
    	assertEquals(1, verify2.getLineDelimiterCount());
    }
    
    /**
     * 18 pairs to LF: no 13 may survive, and the count is 36/2.
     */
    public void testAllCRLFToLF() throws IOException {
    	VerifyConvertToLFInputStream verify = new VerifyConvertToLFInputStream(new ByteArrayInputStream(allCRLF), encoding);
    	VerifyConvertToLFInputStream verify2 = new VerifyConvertToLFInputStream(new ByteArrayInputStream(allCRLF), encoding);
    	VerifyConvertToLFInputStream verify3 = new VerifyConvertToLFInputStream(new ByteArrayInputStream(allCRLF), encoding);
    	doReadTest(verify, verify2, verify3, 5, LineDelimiter.LINE_DELIMITER_LF, false);
    	assertEquals(allCRLF.length/2, verify.getLineDelimiterCount());
    	assertEquals(allCRLF.length/2, verify2.getLineDelimiterCount());
    }
    
    /**
     * The pair must produce one delimiter, with its 13 dropped.
     */
    public void testOneCRLFToLF() throws IOException {
    	VerifyConvertToLFInputStream verify = new VerifyConvertToLFInputStream(new ByteArrayInputStream(oneCRLF), encoding);
    	VerifyConvertToLFInputStream verify2 = new VerifyConvertToLFInputStream(new ByteArrayInputStream(oneCRLF), encoding);
    	VerifyConvertToLFInputStream verify3 = new VerifyConvertToLFInputStream(new ByteArrayInputStream(oneCRLF), encoding);
    	doReadTest(verify, verify2, verify3, 5, LineDelimiter.LINE_DELIMITER_LF, false);
    	assertEquals(1, verify.getLineDelimiterCount());
    	assertEquals(1, verify2.getLineDelimiterCount());
    }
    
    /**
     * With CRLF expected, readVerify consumes the char after every 13 and demands a 10, so each
     * generated lone 13 must be widened.
     */
    public void testCRToCRLF() throws IOException {
    	byte[] content = new byte[32001];
    	int count = ContentGenerator.getRandomContent(content, 50, true, LineDelimiter.LINE_DELIMITER_CR);
    	VerifyConvertToCRLFInputStream verify = new VerifyConvertToCRLFInputStream(new ByteArrayInputStream(content), encoding);
    	VerifyConvertToCRLFInputStream verify2 = new VerifyConvertToCRLFInputStream(new ByteArrayInputStream(content), encoding);
    	VerifyConvertToCRLFInputStream verify3 = new VerifyConvertToCRLFInputStream(new ByteArrayInputStream(content), encoding);
    	doReadTest(verify, verify2, verify3, 256, LineDelimiter.LINE_DELIMITER_CRLF, false);
    	assertEquals(count, verify.getLineDelimiterCount());
    	assertEquals(count, verify2.getLineDelimiterCount());
    }
    
    /**
     * Pairs already in the target form; the count must equal the generator's.
     */
    public void testCRLFToCRLF() throws IOException {
    	byte[] content = new byte[32001];
    	int count = ContentGenerator.getRandomContent(content, 50, true, LineDelimiter.LINE_DELIMITER_CRLF);
    	VerifyConvertToCRLFInputStream verify = new VerifyConvertToCRLFInputStream(new ByteArrayInputStream(content), encoding);
    	VerifyConvertToCRLFInputStream verify2 = new VerifyConvertToCRLFInputStream(new ByteArrayInputStream(content), encoding);
    	VerifyConvertToCRLFInputStream verify3 = new VerifyConvertToCRLFInputStream(new ByteArrayInputStream(content), encoding);
    	doReadTest(verify, verify2, verify3, 256, LineDelimiter.LINE_DELIMITER_CRLF, false);
    	assertEquals(count, verify.getLineDelimiterCount());
    	assertEquals(count, verify2.getLineDelimiterCount());
    }

	/**
	 * The buffered pass uses five-char chunks here instead of 256, so more output pairs can
	 * straddle a chunk boundary and reach readVerify's refill branch.
	 */
	public void testLFToCRLF() throws IOException {
    	byte[] content = new byte[32001];
    	int count = ContentGenerator.getRandomContent(content, 50, true, LineDelimiter.LINE_DELIMITER_LF);
    	VerifyConvertToCRLFInputStream verify = new VerifyConvertToCRLFInputStream(new ByteArrayInputStream(content), encoding);
    	VerifyConvertToCRLFInputStream verify2 = new VerifyConvertToCRLFInputStream(new ByteArrayInputStream(content), encoding);
    	VerifyConvertToCRLFInputStream verify3 = new VerifyConvertToCRLFInputStream(new ByteArrayInputStream(content), encoding);
    	doReadTest(verify, verify2, verify3, 5, LineDelimiter.LINE_DELIMITER_CRLF, false);
    	assertEquals(count, verify.getLineDelimiterCount());
    	assertEquals(count, verify2.getLineDelimiterCount());
    }
    
    /**
     * 22 lone 13s must each become a pair, and the count stays 22.
     */
    public void testAllCRToCRLF() throws IOException {
    	VerifyConvertToCRLFInputStream verify = new VerifyConvertToCRLFInputStream(new ByteArrayInputStream(allCR), encoding);
    	VerifyConvertToCRLFInputStream verify2 = new VerifyConvertToCRLFInputStream(new ByteArrayInputStream(allCR), encoding);
    	VerifyConvertToCRLFInputStream verify3 = new VerifyConvertToCRLFInputStream(new ByteArrayInputStream(allCR), encoding);
    	doReadTest(verify, verify2, verify3, 5, LineDelimiter.LINE_DELIMITER_CRLF, false);
    	assertEquals(allCR.length, verify.getLineDelimiterCount());
    	assertEquals(allCR.length, verify2.getLineDelimiterCount());
    }
    
    /**
     * A single trailing 13 must be widened even with no following byte.
     */
    public void testOneCRToCRLF() throws IOException {
    	VerifyConvertToCRLFInputStream verify = new VerifyConvertToCRLFInputStream(new ByteArrayInputStream(oneCR), encoding);
    	VerifyConvertToCRLFInputStream verify2 = new VerifyConvertToCRLFInputStream(new ByteArrayInputStream(oneCR), encoding);
    	VerifyConvertToCRLFInputStream verify3 = new VerifyConvertToCRLFInputStream(new ByteArrayInputStream(oneCR), encoding);
    	doReadTest(verify, verify2, verify3, 5, LineDelimiter.LINE_DELIMITER_CRLF, false);
    	assertEquals(1, verify.getLineDelimiterCount());
    	assertEquals(1, verify2.getLineDelimiterCount());
    }
    
    /**
     * 24 lone 10s must each become a pair, read in 256-char chunks.
     */
    public void testAllLFToCRLF() throws IOException {
    	VerifyConvertToCRLFInputStream verify = new VerifyConvertToCRLFInputStream(new ByteArrayInputStream(allLF), encoding);
    	VerifyConvertToCRLFInputStream verify2 = new VerifyConvertToCRLFInputStream(new ByteArrayInputStream(allLF), encoding);
    	VerifyConvertToCRLFInputStream verify3 = new VerifyConvertToCRLFInputStream(new ByteArrayInputStream(allLF), encoding);
    	doReadTest(verify, verify2, verify3, 256, LineDelimiter.LINE_DELIMITER_CRLF, false);
    	assertEquals(allLF.length, verify.getLineDelimiterCount());
    	assertEquals(allLF.length, verify2.getLineDelimiterCount());
    }
    
    /**
     * A single 10 must come out as a full pair.
     */
    public void testOneLFToCRLF() throws IOException {
    	VerifyConvertToCRLFInputStream verify = new VerifyConvertToCRLFInputStream(new ByteArrayInputStream(oneLF), encoding);
    	VerifyConvertToCRLFInputStream verify2 = new VerifyConvertToCRLFInputStream(new ByteArrayInputStream(oneLF), encoding);
    	VerifyConvertToCRLFInputStream verify3 = new VerifyConvertToCRLFInputStream(new ByteArrayInputStream(oneLF), encoding);
    	doReadTest(verify, verify2, verify3, 256, LineDelimiter.LINE_DELIMITER_CRLF, false);
    	assertEquals(1, verify.getLineDelimiterCount());
    	assertEquals(1, verify2.getLineDelimiterCount());
    }
    
    /**
     * 18 pairs already in the target form; the count is 36/2.
     */
    public void testAllCRLFToCRLF() throws IOException {
    	VerifyConvertToCRLFInputStream verify = new VerifyConvertToCRLFInputStream(new ByteArrayInputStream(allCRLF), encoding);
    	VerifyConvertToCRLFInputStream verify2 = new VerifyConvertToCRLFInputStream(new ByteArrayInputStream(allCRLF), encoding);
    	VerifyConvertToCRLFInputStream verify3 = new VerifyConvertToCRLFInputStream(new ByteArrayInputStream(allCRLF), encoding);
    	doReadTest(verify, verify2, verify3, 256, LineDelimiter.LINE_DELIMITER_CRLF, false);
    	assertEquals(allCRLF.length/2, verify.getLineDelimiterCount());
    	assertEquals(allCRLF.length/2, verify2.getLineDelimiterCount());
    }
    
    /**
     * One pair in the target form, counted once.
     */
    public void testOneCRLFToCRLF() throws IOException {
    	VerifyConvertToCRLFInputStream verify = new VerifyConvertToCRLFInputStream(new ByteArrayInputStream(oneCRLF), encoding);
    	VerifyConvertToCRLFInputStream verify2 = new VerifyConvertToCRLFInputStream(new ByteArrayInputStream(oneCRLF), encoding);
    	VerifyConvertToCRLFInputStream verify3 = new VerifyConvertToCRLFInputStream(new ByteArrayInputStream(oneCRLF), encoding);
    	doReadTest(verify, verify2, verify3, 256, LineDelimiter.LINE_DELIMITER_CRLF, false);
    	assertEquals(1, verify.getLineDelimiterCount());
    	assertEquals(1, verify2.getLineDelimiterCount());
    }
    
   
    /**
     * The second stream uses the two-argument constructor, while the first and third are given CR.
     * All three must read the generated CR content without error, and the first two must report
     * count.
     */
    public void testCRVerify() throws IOException {
    	byte[] content = new byte[32001];
    	int count = ContentGenerator.getRandomContent(content, 50, true, LineDelimiter.LINE_DELIMITER_CR);
    	VerifyLineDelimiterInputStream verify = new VerifyLineDelimiterInputStream(new ByteArrayInputStream(content), encoding, LineDelimiter.LINE_DELIMITER_CR);
    	// This stream gets no expected delimiter, unlike the other two in this test.
    	VerifyLineDelimiterInputStream verify2 = new VerifyLineDelimiterInputStream(new ByteArrayInputStream(content), encoding);
    	VerifyLineDelimiterInputStream verify3 = new VerifyLineDelimiterInputStream(new ByteArrayInputStream(content), encoding, LineDelimiter.LINE_DELIMITER_CR);
    	doReadTest(verify, verify2, verify3, 256, LineDelimiter.LINE_DELIMITER_CR, false);
    	assertEquals(count, verify.getLineDelimiterCount());
    	assertEquals(count, verify2.getLineDelimiterCount());
    }
    
    /**
     * All three streams are given CRLF, and the generated pairs must pass every pattern unchanged.
     */
    public void testCRLFVerify() throws IOException {
    	byte[] content = new byte[32001];
    	int count = ContentGenerator.getRandomContent(content, 50, true, LineDelimiter.LINE_DELIMITER_CRLF);
    	VerifyLineDelimiterInputStream verify = new VerifyLineDelimiterInputStream(new ByteArrayInputStream(content), encoding, LineDelimiter.LINE_DELIMITER_CRLF);
    	VerifyLineDelimiterInputStream verify2 = new VerifyLineDelimiterInputStream(new ByteArrayInputStream(content), encoding, LineDelimiter.LINE_DELIMITER_CRLF);
    	VerifyLineDelimiterInputStream verify3 = new VerifyLineDelimiterInputStream(new ByteArrayInputStream(content), encoding, LineDelimiter.LINE_DELIMITER_CRLF);
    	// 255 is odd, so with two-char pairs in the output a chunk can end on a 13 whose 10
    	// arrives only on the next read. That is the case readVerify handles by refilling.
    	doReadTest(verify, verify2, verify3, 255, LineDelimiter.LINE_DELIMITER_CRLF, false);
    	assertEquals(count, verify.getLineDelimiterCount());
    	assertEquals(count, verify2.getLineDelimiterCount());
    }

	/**
	 * LF content checked against LF; the count must match the generator's.
	 */
	public void testLFVerify() throws IOException {
    	byte[] content = new byte[32001];
    	int count = ContentGenerator.getRandomContent(content, 50, true, LineDelimiter.LINE_DELIMITER_LF);
    	VerifyLineDelimiterInputStream verify = new VerifyLineDelimiterInputStream(new ByteArrayInputStream(content), encoding, LineDelimiter.LINE_DELIMITER_LF);
    	VerifyLineDelimiterInputStream verify2 = new VerifyLineDelimiterInputStream(new ByteArrayInputStream(content), encoding, LineDelimiter.LINE_DELIMITER_LF);
    	VerifyLineDelimiterInputStream verify3 = new VerifyLineDelimiterInputStream(new ByteArrayInputStream(content), encoding, LineDelimiter.LINE_DELIMITER_LF);
    	doReadTest(verify, verify2, verify3, 256, LineDelimiter.LINE_DELIMITER_LF, false);
    	assertEquals(count, verify.getLineDelimiterCount());
    	assertEquals(count, verify2.getLineDelimiterCount());
    }
    
    /**
     * 22 lone 13s verified as CR, one delimiter per byte.
     */
    public void testAllCRVerify() throws IOException {
    	VerifyLineDelimiterInputStream verify = new VerifyLineDelimiterInputStream(new ByteArrayInputStream(allCR), encoding, LineDelimiter.LINE_DELIMITER_CR);
    	VerifyLineDelimiterInputStream verify2 = new VerifyLineDelimiterInputStream(new ByteArrayInputStream(allCR), encoding, LineDelimiter.LINE_DELIMITER_CR);
    	VerifyLineDelimiterInputStream verify3 = new VerifyLineDelimiterInputStream(new ByteArrayInputStream(allCR), encoding, LineDelimiter.LINE_DELIMITER_CR);
    	doReadTest(verify, verify2, verify3, 5, LineDelimiter.LINE_DELIMITER_CR, false);
    	assertEquals(allCR.length, verify.getLineDelimiterCount());
    	assertEquals(allCR.length, verify2.getLineDelimiterCount());
    }
    
    /**
     * One 13 verified as CR, counted once.
     */
    public void testOneCRVerify() throws IOException {
    	VerifyLineDelimiterInputStream verify = new VerifyLineDelimiterInputStream(new ByteArrayInputStream(oneCR), encoding, LineDelimiter.LINE_DELIMITER_CR);
    	VerifyLineDelimiterInputStream verify2 = new VerifyLineDelimiterInputStream(new ByteArrayInputStream(oneCR), encoding, LineDelimiter.LINE_DELIMITER_CR);
    	VerifyLineDelimiterInputStream verify3 = new VerifyLineDelimiterInputStream(new ByteArrayInputStream(oneCR), encoding, LineDelimiter.LINE_DELIMITER_CR);
    	doReadTest(verify, verify2, verify3, 5, LineDelimiter.LINE_DELIMITER_CR, false);
    	assertEquals(1, verify.getLineDelimiterCount());
    	assertEquals(1, verify2.getLineDelimiterCount());
    }
    
    /**
     * 24 lone 10s verified as LF, one delimiter per byte.
     */
    public void testAllLFVerify() throws IOException {
    	VerifyLineDelimiterInputStream verify = new VerifyLineDelimiterInputStream(new ByteArrayInputStream(allLF), encoding, LineDelimiter.LINE_DELIMITER_LF);
    	VerifyLineDelimiterInputStream verify2 = new VerifyLineDelimiterInputStream(new ByteArrayInputStream(allLF), encoding, LineDelimiter.LINE_DELIMITER_LF);
    	VerifyLineDelimiterInputStream verify3 = new VerifyLineDelimiterInputStream(new ByteArrayInputStream(allLF), encoding, LineDelimiter.LINE_DELIMITER_LF);
    	doReadTest(verify, verify2, verify3, 5, LineDelimiter.LINE_DELIMITER_LF, false);
    	assertEquals(allLF.length, verify.getLineDelimiterCount());
    	assertEquals(allLF.length, verify2.getLineDelimiterCount());
    }
    
    /**
     * One 10 verified as LF, counted once.
     */
    public void testOneLFVerify() throws IOException {
    	VerifyLineDelimiterInputStream verify = new VerifyLineDelimiterInputStream(new ByteArrayInputStream(oneLF), encoding, LineDelimiter.LINE_DELIMITER_LF);
    	VerifyLineDelimiterInputStream verify2 = new VerifyLineDelimiterInputStream(new ByteArrayInputStream(oneLF), encoding, LineDelimiter.LINE_DELIMITER_LF);
    	VerifyLineDelimiterInputStream verify3 = new VerifyLineDelimiterInputStream(new ByteArrayInputStream(oneLF), encoding, LineDelimiter.LINE_DELIMITER_LF);
    	doReadTest(verify, verify2, verify3, 5, LineDelimiter.LINE_DELIMITER_LF, false);
    	assertEquals(1, verify.getLineDelimiterCount());
    	assertEquals(1, verify2.getLineDelimiterCount());
    }
    
    /**
     * 18 pairs verified as CRLF. With five-char chunks, a pair can split across reads and exercise
     * the refill in readVerify.
     */
    public void testAllCRLFVerify() throws IOException {
    	VerifyLineDelimiterInputStream verify = new VerifyLineDelimiterInputStream(new ByteArrayInputStream(allCRLF), encoding, LineDelimiter.LINE_DELIMITER_CRLF);
    	VerifyLineDelimiterInputStream verify2 = new VerifyLineDelimiterInputStream(new ByteArrayInputStream(allCRLF), encoding, LineDelimiter.LINE_DELIMITER_CRLF);
    	VerifyLineDelimiterInputStream verify3 = new VerifyLineDelimiterInputStream(new ByteArrayInputStream(allCRLF), encoding, LineDelimiter.LINE_DELIMITER_CRLF);
    	doReadTest(verify, verify2, verify3, 5, LineDelimiter.LINE_DELIMITER_CRLF, false);
    	assertEquals(allCRLF.length/2, verify.getLineDelimiterCount());
    	assertEquals(allCRLF.length/2, verify2.getLineDelimiterCount());
    }
    
    /**
     * One pair verified as CRLF, counted once.
     */
    public void testOneCRLFVerify() throws IOException {
    	VerifyLineDelimiterInputStream verify = new VerifyLineDelimiterInputStream(new ByteArrayInputStream(oneCRLF), encoding, LineDelimiter.LINE_DELIMITER_CRLF);
    	VerifyLineDelimiterInputStream verify2 = new VerifyLineDelimiterInputStream(new ByteArrayInputStream(oneCRLF), encoding, LineDelimiter.LINE_DELIMITER_CRLF);
    	VerifyLineDelimiterInputStream verify3 = new VerifyLineDelimiterInputStream(new ByteArrayInputStream(oneCRLF), encoding, LineDelimiter.LINE_DELIMITER_CRLF);
    	doReadTest(verify, verify2, verify3, 5, LineDelimiter.LINE_DELIMITER_CRLF, false);
    	assertEquals(1, verify.getLineDelimiterCount());
    	assertEquals(1, verify2.getLineDelimiterCount());
    }
    
    /**
     * Reads three streams over the same content in three patterns: single chars checked by
     * readVerify, chunks of bufferSize checked by the buffered readVerify, and alternating read()
     * and read(char[4]) with no content check. Each pattern requires ContentLineDelimiterError
     * when mixedDelimiters is true and forbids it otherwise. Each stream is closed in its own
     * finally, even when a check fails.
     */
    private void doReadTest(LineDelimiterVerifier toVerify, LineDelimiterVerifier toVerify2, LineDelimiterVerifier toVerify3, int bufferSize, LineDelimiter lineDelimiter, boolean mixedDelimiters) throws IOException {
    	try {
			// Reads until readVerify returns -1. A wrong delimiter makes readVerify call fail, and
			// that AssertionFailedError is not a ContentLineDelimiterError, so the catch below
			// does not swallow it.
			while (-1 != readVerify(toVerify, lineDelimiter)){}
			// Reached only when the whole content read without error, which must not happen for
			// mixed input.
			assertFalse("should not be able to read mixed line delimiter content", mixedDelimiters); //$NON-NLS-1$
    	} catch (ContentLineDelimiterError e){
			// Reached when the stream raised, which is correct only for mixed input.
			assertTrue("Found unexpected line delimiter in content", mixedDelimiters); //$NON-NLS-1$
		} finally {
			toVerify.close();
    	}
		
		try {
			// The caller's bufferSize decides where chunk boundaries fall in the output, and
			// therefore whether pairs are split across reads.
			char[] buffer = new char[bufferSize];
			// The buffered readVerify returns -1 only when the stream is exhausted.
			while (-1 != readVerify(toVerify2, buffer, bufferSize, lineDelimiter)){}
			assertFalse("should not be able to read mixed line delimiter content", mixedDelimiters); //$NON-NLS-1$
		} catch (ContentLineDelimiterError e){
			assertTrue("Found unexpected line delimiter in content", mixedDelimiters); //$NON-NLS-1$
		} finally {
			toVerify2.close();
    	}
		
		try {
			// A fixed 4-char buffer; this pattern checks only whether the stream raises, not the
			// chars it returns.
			char[] buffer = new char[4];
			int singleRead = 0;
			int multiRead = 0;
			// alternate single-char and buffered reads until either hits the end
			while (singleRead != -1 && multiRead != -1){
				singleRead = toVerify3.read();
				// read(buffer) still runs in the round where read() returned -1; the while test
				// stops the loop only afterwards.
				multiRead = toVerify3.read(buffer);
			}
			// Same outcome rule as the first two patterns, now under mixed single-char and
			// buffered calls.
			assertFalse("should not be able to read mixed line delimiter content", mixedDelimiters); //$NON-NLS-1$
		} catch (ContentLineDelimiterError e){
			assertTrue("Found unexpected line delimiter in content", mixedDelimiters); //$NON-NLS-1$
		} finally {
			toVerify3.close();
    	}
		
	}
    
    /**
     * Returns the next char and fails on a delimiter form that does not match expectedDelimiter. A
     * 10 is accepted only for LF and a 13 is rejected for LF. For CRLF, a 13 must be followed by a
     * 10, which is read here so the caller does not see it. Other chars and -1 are returned
     * unchanged.
     */
    private int readVerify(LineDelimiterVerifier inputStream, LineDelimiter expectedDelimiter) throws IOException{
		int content = inputStream.read();
		// A 10 seen here is a lone one, because under CRLF the 10 after a 13 is consumed by the
		// branch below.
		if ('\n' == content && expectedDelimiter != LineDelimiter.LINE_DELIMITER_LF){
			fail("wrong line delimter returned - LF"); //$NON-NLS-1$
		} else if ('\r' == content){
			if (expectedDelimiter == LineDelimiter.LINE_DELIMITER_LF){
				fail("wrong line delimiter returned - CR"); //$NON-NLS-1$
			} else if (expectedDelimiter == LineDelimiter.LINE_DELIMITER_CRLF){
				// At end of stream nextByte is -1, which is not '\n', so a 13 left without its 10
				// fails too.
				int nextByte = inputStream.read();
				if (nextByte != '\n'){
					fail("wrong line delimiter: " + content); //$NON-NLS-1$
				}
			}
		}
		// Returns the 13 even when its 10 was also consumed; callers only compare the result with
		// -1.
		return content;
	}
	
	/**
	 * Reads one chunk of up to bufferSize chars and checks each delimiter in it with the same
	 * rules as the single-char readVerify. Returns the chunk length or -1. When a CRLF pair is
	 * split across chunks it returns the second chunk's length, which callers only compare with
	 * -1.
	 */
	private int readVerify(LineDelimiterVerifier inputStream, char[] buffer, int bufferSize, LineDelimiter expectedLineDelimiter) throws IOException {
		// Always fills from index 0, so the refill further down overwrites this chunk.
		int length = inputStream.read(buffer, 0, bufferSize);
		// A zero-length read is tolerated only at the end: the retry must return -1, and that -1
		// then skips the loop and is returned.
		if (length == 0 && bufferSize != 0){
			length = inputStream.read(buffer, 0, bufferSize);
			if (length != -1){
				fail("Should never return 0 bytes read when there are more bytes in the stream"); //$NON-NLS-1$
			}
		}
		// length is reassigned inside the loop by a refill, so the bound grows or shrinks to the
		// new chunk.
		for (int i = 0; i < length; i++){
			if ('\n' == buffer[i] && expectedLineDelimiter != LineDelimiter.LINE_DELIMITER_LF){
				fail("wrong line delimter returned - LF"); //$NON-NLS-1$
			} else if ('\r' == buffer[i]){
				if (expectedLineDelimiter == LineDelimiter.LINE_DELIMITER_LF){
					fail("wrong line delimiter returned - CR"); //$NON-NLS-1$
				} else if (expectedLineDelimiter == LineDelimiter.LINE_DELIMITER_CRLF){
					// Pair within this chunk: i is stepped past the 10 so the next iteration does
					// not recheck it as a lone 10.
					if (i+1 < length){
						i++;
						if (buffer[i] != '\n'){
							fail("wrong line delimiter: " + buffer[i]); //$NON-NLS-1$
						}
					} else {
						// CR was the last char in the buffer; its LF must start the next chunk
						length = inputStream.read(buffer, 0, bufferSize);
						// No more input after a final 13 means the output ended partway through a
						// pair.
						if (length == -1){
							fail("missing LF"); //$NON-NLS-1$
						} else {
							// The refill overwrote buffer from index 0, so the check looks there.
							// The for loop's i++ then moves to index 1, skipping the 10 just
							// checked.
							i = 0;
							if (buffer[i] != '\n'){
								fail("wrong line delimiter: " + buffer[i]); //$NON-NLS-1$
							}
						}
					}
				}
			}
		}
		// Callers loop until -1, so any other value, including a refill's length, just means keep
		// reading.
		return length;
	}
    

}
