/*
 * Tests the member photo service over plain HttpURLConnection calls, naming the caller ADMIN
 * through a user id header. postPhotoTest wraps the given bytes in a multipart body, POSTs it, and
 * scans the response for a line matching a regex whose first group it returns as the location. For
 * an accepted upload that location goes to verifyPhotoContents, which fetches the stored photo and
 * compares its length, or its bytes, with what was sent; for a rejected upload the tests only
 * check that the returned text does not start with "content/".
 */
package com.ibm.team.repository.client.tests;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class MemberPhotoServiceTests extends AbstractAutoLoginClientTest {
	/**
	 * Service under test
	 */
	private static String SERVICE_CLASS_NAME = "com.ibm.team.repository.service.internal.IMemberPhotoService";
	/**
	 * Regular expression for a successful content POST
	 */
	private static String SUCCESSFUL_POST_RESPONSE_REGEX = "<html><body>File Upload Response:(.*),\\d*,\\w*/\\w*,\\d*</body></html>";
	/**
	 * Regular expression for a failed content POST
	 */
	private static String FAILED_POST_RESPONSE_REGEX = "<html><body>File Upload Response:(.*)</body></html>";
	/**
	 * Bytes used for POST data
	 */
	private static byte[] FAKE_PHOTO_DATA = "DATADATADATADATADATADATADATADATADATADATADATADATA".getBytes();
	/**
	 * Bytes used for JPEG POST data
	 */
	private static byte[] FAKE_JPEG_DATA = new byte[] {(byte)0xFF,(byte)0xD8,(byte)0xFF,(byte)0xE0};
	/**
	 * Relational operator to be used in comparing sizes of two byte arrays
	 */
	enum RelationalOperator {GT, LT, EQ};


	/**
	 * Reads the stream to its end in 500-byte chunks and closes it even if a read fails. Callers
	 * pass getResourceAsStream results, which resolve names relative to this class's package and
	 * are null when the resource is absent.
	 */
	private byte[] readStream(InputStream inStream) throws IOException {
		try {
			ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
			 
			// this is storage overwritten on each iteration with bytes
			int bufferSize = 500;
			byte[] buffer = new byte[bufferSize];
		 
			// we need to know how may bytes were read to write them to the byte array
			int len;
			while ((len = inStream.read(buffer)) != -1) {
				outputStream.write(buffer, 0, len);
			}	 
			return outputStream.toByteArray();
		} finally {
			inStream.close();
		}
	}


	public MemberPhotoServiceTests(String name) {
		super(name);
	}
	
	// Invalid image data, resulting in error
	public void testPostBadPhoto() throws IOException {
		// The failure regex captures everything after the colon, so loc here is the error text
		// rather than a location.
		String loc = postPhotoTest(FAKE_PHOTO_DATA, FAILED_POST_RESPONSE_REGEX );
		assertTrue("The location should not contain 'content'",!loc.startsWith("content/"));
	}
	

	// Valid JPEG signature, invalid content, resulting in an error
	public void testPostAndFetchPhoto_ValidSignature_WithInvalidContent() throws IOException {
		try {
			// The test passes only if posting throws IOException, for example from getInputStream
			// when the server answers with an error status; the AssertionFailedError from fail is
			// not caught.
			postPhotoTest(FAKE_JPEG_DATA, SUCCESSFUL_POST_RESPONSE_REGEX);
			fail( "Expected a failure for invalid content" );
		} catch (IOException ex) {
			// Expected
		}
	}

	// Valid JPEG post and fetch
	public void testPostAndFetch_ValidPhoto() throws IOException {
		byte[] contents = readStream(MemberPhotoServiceTests.class.getResourceAsStream("sample.jpg"));
		String loc = postPhotoTest(contents, SUCCESSFUL_POST_RESPONSE_REGEX);
		// LT: the test expects the fetched photo to be smaller than the uploaded file.
		verifyPhotoContents(loc, contents, RelationalOperator.LT);
	}

	// GIF masquerading as JPEG, detected as GIF
	public void testPost_Gifar() throws IOException {
		byte[] contents = readStream(MemberPhotoServiceTests.class.getResourceAsStream("gifar.gif"));
		String loc = postPhotoTest(contents, FAILED_POST_RESPONSE_REGEX);
		assertTrue("The location should not contain 'content'",!loc.startsWith("content/"));
	}

	private String postPhotoTest(byte[] data, String responsePattern) throws IOException {
		URL url = getPostUrl();
		HttpURLConnection conn = (HttpURLConnection)url.openConnection();
		conn.setRequestMethod("POST");
		// The boundary named here must match the "--frontier" lines that writeMultiPartPhotoData
		// writes.
		conn.setRequestProperty("Content-Type", "multipart/mixed; boundary=frontier" );
		conn.setRequestProperty("X-com-ibm-team-userid", "ADMIN" );
		conn.setDoOutput(true);
		// getOutputStream connects implicitly, so the connect call that follows has no further
		// effect.
		writeMultiPartPhotoData(conn.getOutputStream(), data);
		conn.connect();
		InputStreamReader isr = null; 
		BufferedReader br = null;
		Matcher m = null;
		
		try {
			isr = new InputStreamReader(conn.getInputStream());
			br = new BufferedReader(isr);
			Pattern p = Pattern.compile(responsePattern);

			// skip lines until the response pattern matches
			String line = br.readLine();
			m = p.matcher(line);
			// Lines are read until one matches; with the success regex, a line "File Upload
			// Response:x,12,image/jpeg,34" inside the html and body tags yields group 1 = "x".
			while (!m.find()) {
				line = br.readLine();
				m = p.matcher(line);
			}
		} finally {
			if (br !=null) br.close();
			if (isr != null) isr.close();
		}
		conn.disconnect();
		assertNotNull(m);
		String loc = m.group(1);
		return loc;
	}
	
	private void writeMultiPartPhotoData(OutputStream output, byte[] data) throws IOException {
		OutputStreamWriter writer = new OutputStreamWriter(output);
		writer.write("--frontier\r\n");
		writer.write("Content-Disposition: form-data; name=\"photoFileLocation\"; filename=\"doesNotMatter.jpg\"\r\n");
		writer.write("Content-Type: image/jpeg\r\n");
		writer.write("\r\n");
		writer.flush();
		// Flushing the writer before this raw write keeps the part headers ahead of the image
		// bytes; the writer buffers text, so without the flush they could land after the data.
		output.write(data);
		writer.write("\r\n");
		writer.write("--frontier\r\n");
		writer.flush();
	}

	private URL getPostUrl() {
		StringBuffer loc = new StringBuffer();
		// "service" is appended directly, so the repository URI is expected to end with a slash.
		loc.append(repo.getRepositoryURI());
		loc.append("service");
		loc.append('/');
		loc.append(SERVICE_CLASS_NAME);
		URL url = null;
		try {
			url = new URL(loc.toString());
		} catch (MalformedURLException mfe) {
			fail("Unexpected MalformedURLException for url " + loc.toString());
		}
		return url;	}

	private void verifyPhotoContents(String loc, byte[] contents, RelationalOperator op) throws IOException {
		URL url = getFetchUrl(loc);
		HttpURLConnection conn = (HttpURLConnection)url.openConnection();
		conn.setRequestProperty("X-com-ibm-team-userid", "ADMIN");
		conn.connect();
		conn.getContent();
		ByteArrayOutputStream output = new ByteArrayOutputStream();
		try {
			InputStream input = conn.getInputStream();
			try {		
				int bufferSize = 500;
				byte[] buffer = new byte[bufferSize];
		 
				// we need to know how may bytes were read to write them to the byte array
				int len;
				while ((len = input.read(buffer)) != -1) {
					output.write(buffer, 0, len);
				}	 
			} finally {
				input.close();
			}
		} finally {
			output.close();
		}
		byte[] actualContents = output.toByteArray();
		// GT and LT compare only lengths; any other operator, here EQ, also compares every byte.
		switch (op) {
			case GT:
				assertTrue("Expected the returned byte array size to be greater than the original", actualContents.length > contents.length);
				break;
			case LT:
				assertTrue("Expected the returned byte array size to be less than the original", actualContents.length < contents.length );
				break;
			default:
				assertTrue("Expected the returned byte array to be equal to the original", actualContents.length == contents.length);					
				for (int i = 0; i < contents.length; i++) {
					assertEquals("byte " + i, contents[i], actualContents[i]);
				}
		}
	}

	private URL getFetchUrl(String parm) {
		StringBuffer loc = new StringBuffer();
		loc.append(repo.getRepositoryURI());
		loc.append("service");
		loc.append('/');
		loc.append(SERVICE_CLASS_NAME);
		loc.append("?photoLocation=");
		// The location is appended without URL-encoding, so it must already be valid in a query
		// string.
		loc.append(parm);
		URL url = null;
		try {
			url = new URL(loc.toString());
		} catch (MalformedURLException mfe) {
			fail("Unexpected MalformedURLException for url " + loc.toString());
		}
		return url;
	}

}
