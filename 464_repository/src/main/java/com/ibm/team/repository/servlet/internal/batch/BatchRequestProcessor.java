package com.ibm.team.repository.servlet.internal.batch;

import com.ibm.team.repository.common.util.NLS;
import com.ibm.team.repository.service.internal.util.IRequestHandler;
import com.ibm.team.repository.servlet.BatchRequestConstants;
import com.ibm.team.repository.servlet.internal.Messages;

import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URISyntaxException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.http.HttpException;

public class BatchRequestProcessor extends BatchRequestConstants {
	
	public static String extractContentTypeParam(String header, final String lowerParam) {
		if( header != null) {
			int p = header.toLowerCase().indexOf(lowerParam);
			if(p > 0) {
				int l = header.length(), q = 0, start;
				p += lowerParam.length() ;
				while(p < l && ((q = header.charAt(p)) == ' ' || q == '\t') )
					p++;
				if( q == '=') {
					p++;
					while(p < l && ((q = header.charAt(p)) == ' ' || q == '\t') )
						p++;
					switch(header.charAt(p)) {
					case '"':
						p++;
						start = p;
						while(p < l && (q = header.charAt(p)) != '"')
							p++;
						if(p > start)
							return header.substring(start, p);
						break;
					case '\'':
						p++;
						start = p;
						while(p < l && (q = header.charAt(p)) != '\'')
							p++;
						if(p > start)
							return header.substring(start, p);
						break;
					default:
						start = p;
						while(p < l && (q = header.charAt(p)) != ';' && q != ',' && q != ' ' && q != '\t' )
							p++;
						if(p > start)
							return header.substring(start, p);
							break;
						}
					}
			}
		}
		return null;
	}

	private void finalizeResponse(PartServletResponse batchResponse, String boundary) throws IOException {
		try {
			OutputStream os = batchResponse.getBatchOutput();
			os.write(BATCH_RESPONSE_DASHDASH);
			os.write(boundary.getBytes(batchResponse.getCharacterEncoding()));
			os.write(BATCH_RESPONSE_DASHDASH);
			os.write(BATCH_RESPONSE_CRLF);
			os.flush();
			os.close();
			batchResponse.setStatus(HttpServletResponse.SC_OK);
		} catch ( IOException e) {
		}
	}
	
	public void process(HttpServletRequest batchRequest, HttpServletResponse batchResponse, IRequestHandler handler)
		throws IOException {
	
		String boundary;
		
		
		// Since only POST is supported, return an error message for other methods.
		
		if(!"POST".equals(batchRequest.getMethod())) {
			batchResponse.sendError(HttpServletResponse.SC_METHOD_NOT_ALLOWED, 
					NLS.bind(Messages.getClientString("BatchRequestProcessor.PostMethodOnly"),
					batchRequest.getMethod()));
			return;
		}
		
		// The multi-part content type must be in the Content-type header.
		// It may be extended by the client, the mandatory parameters being
		//  
		// Content-Type: multipart/http;version=1.1;msgtype=request;boundary=boundary_string
		
		String contentType = batchRequest.getHeader("Content-Type");
		if(contentType != null && !contentType.startsWith("multipart/http")) {
			batchResponse.sendError(HttpServletResponse.SC_UNSUPPORTED_MEDIA_TYPE,
					NLS.bind(Messages.getClientString("BatchRequestProcessor.MultiPartOnly"),
					batchRequest.getContentType()));
			return;
		}
		
		// A boundary is mandatory
				
		if( (boundary = extractContentTypeParam(contentType, "boundary")) == null) {
			batchResponse.sendError(HttpServletResponse.SC_BAD_REQUEST,
					NLS.bind(Messages.getClientString("BatchRequestProcessor.MissingBoundary"),
					batchRequest.getContentType()));
			return;
		}
	
		// The content type must be set on the response before
		// opening the output stream.
		
		batchResponse.setContentType("multipart/http;version=1.1;msgtype=response;boundary=" + boundary);
		batchResponse.setCharacterEncoding("UTF-8");
		
		InputStream bis = batchRequest.getInputStream();
		
		try {
			PartIterator pi = new PartIterator(bis, batchRequest.getCharacterEncoding(), boundary);
			PartServletRequest psr = new PartServletRequest(batchRequest);
			PartServletResponse psrp = new PartServletResponse(boundary, batchResponse);
			int step = 0;
			
			try {
				do {
					// Pass the copy of the part with the part-request, part-response pair 
					// to the handler.  Catch errors and exceptions from the handler, 
					// so that the remaining parts (if any) are still processed.
					
					try {
						step = pi.readNextPart();
						if( (step & PartIterator.PART ) == 0)
							break;
						// Check that the part has a valid content-id header
						
						String partId = pi.getPartContentID();
						
						if(partId == null) {
							batchResponse.sendError(HttpServletResponse.SC_BAD_REQUEST,
									NLS.bind(Messages.getClientString("BatchRequestProcessor.NoValidContentID"),
									pi.getPartCount()));
							return;
						}
						
						psr.initialize(pi);
						psrp.initialize(psr);
						handler.service(psr, psrp);
					}
					catch (URISyntaxException e) {
						psrp.sendError(HttpServletResponse.SC_BAD_REQUEST, e.getMessage());
					}
					catch (HttpException e) {
						psrp.sendError(HttpServletResponse.SC_BAD_REQUEST, e.getMessage());						
					}					
					catch(ServletException e) {
						psrp.sendError(HttpServletResponse.SC_INTERNAL_SERVER_ERROR, e.getRootCause().getMessage());
					}
					finally {
						if( ! psrp.isCommitted()) {
							psrp.flushBuffer();
						}
						psr.clear();
						psrp.clear();
					}
					// If last part then exit the loop
					if( (step & PartIterator.LAST) != 0) {
						break;
					}
				} while (true);
				// No more parts: finalize the batch response
				finalizeResponse(psrp, boundary);
			}
			catch (EOFException e) {
				batchResponse.sendError(HttpServletResponse.SC_BAD_REQUEST, e.getMessage());			
			}					
		}
		finally {
			try {
				bis.close();
			}
			catch (IOException e) {
			}
		}
	}	
	
}
