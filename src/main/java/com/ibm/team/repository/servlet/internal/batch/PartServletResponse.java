/*
 * Buffers one part of a batch HTTP response in memory, then writes it framed into the shared batch
 * response output. Status, reason and headers set through the overridden servlet methods are kept
 * in local fields and in FieldProperties. The body goes to byteStream through either
 * getOutputStream or getWriter, never both. initialize supplies the protocol and content ID.
 * flushBuffer then writes, while holding a lock on the batch response, a boundary line, the
 * content-id header, an empty line, the status line, the headers and the body, and marks the part
 * committed.
 */
package com.ibm.team.repository.servlet.internal.batch;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.util.Enumeration;
import java.util.Locale;

import javax.servlet.ServletOutputStream;
import javax.servlet.WriteListener;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpServletResponseWrapper;

public class PartServletResponse extends HttpServletResponseWrapper
{
    /**
     * Initial capacity of byteStream only; setBufferSize is ignored, and the byte stream grows as
     * needed.
     */
    private final static int DEFAULT_BUFFER_SIZE = 8*1024;
    
    /**
     * Parameter name handed to extractContentTypeParam when setContentType looks for a charset.
     */
    private static final String LOWER_CHARSET = "charset".intern();
    
    private HttpServletResponse batchResponse;
    private String boundary;
    private FieldProperties headers = new FieldProperties();
    private String protocol;
    private int statusCode = 200;
    private String reason;
    private String contentID;
    private ServletOutputStream outputStream;
    private PrintWriter writer;
    private String encoding;
    private boolean wasCommitted;
    /**
     * Holds the whole part body until flushBuffer copies it out; both the stream and the writer
     * feed it.
     */
    private final ByteArrayOutputStream byteStream = new ByteArrayOutputStream(DEFAULT_BUFFER_SIZE);
    /**
     * Created once in the constructor, so building a part calls getOutputStream on the batch
     * response; flushBuffer writes every framed part through it.
     */
    private final OutputStream localOutputStream;
    
    PartServletResponse(String boundary, HttpServletResponse batchResponse) throws IOException
    {
        super(batchResponse);
        this.boundary = boundary;
        this.batchResponse = batchResponse;
        localOutputStream = new ServletOutputStreamWrapper(this.batchResponse.getOutputStream(), this.batchResponse.getBufferSize());
    }

    public void addDateHeader(String name, long value)
    {
        headers.addDate(name, value);
    }

    public void addHeader(String name, String value)
    {
        headers.add(name, value);
    }

    public void addIntHeader(String name, int value)
    {
        addHeader(name, String.valueOf(value));
    }

    public void clear()
    {
        // The flag must drop before reset, because reset throws while the part counts as
        // committed; reset also clears contentID.
        wasCommitted = false;
        reset();
    }

    public boolean containsHeader(String name)
    {
        return headers.contains(name);
    }
    
    public OutputStream getBatchOutput()
    {
        return localOutputStream;
    }
    
    @Override
    public void flushBuffer() throws IOException
    {
        // A part can be flushed only once; a second call fails instead of writing the part again.
        if(wasCommitted)
        {
            throw new IllegalStateException("The response was already committed previously");
        }

        // Returning here skips the finally block, so a part with no content ID writes nothing and
        // stays uncommitted.
        if(contentID == null)
        {
            return;
        }

        try
        {
            // we need to flush the batch output as one big piece, which includes the batch headers.
            synchronized(batchResponse)
            {
                // The lock on batchResponse keeps the bytes of one part contiguous when other code
                // flushing parts locks the same object.
                OutputStream batchOutput = localOutputStream;
                
                // Framing begins with "--", the boundary in UTF-8 and CRLF, then the content-id
                // header line and an empty line before the part's own status line.
                batchOutput.write(BatchRequestProcessor.BATCH_RESPONSE_DASHDASH); // --
                batchOutput.write(boundary.getBytes("UTF-8"));
                batchOutput.write(BatchRequestProcessor.BATCH_RESPONSE_CRLF); // \r\n
                
                batchOutput.write(BatchRequestProcessor.BATCH_RESPONSE_HEADER_CONTENT_ID);
                batchOutput.write(BatchRequestProcessor.BATCH_RESPONSE_COLON);
                batchOutput.write(BatchRequestProcessor.BATCH_RESPONSE_SPACE);
                batchOutput.write(contentID.getBytes("UTF-8"));
                batchOutput.write(BatchRequestProcessor.BATCH_RESPONSE_CRLF); // \r\n
                
                batchOutput.write(BatchRequestProcessor.BATCH_RESPONSE_CRLF); // \r\n
                
                // Protocol comes from initialize. For example, protocol HTTP/1.1 with status 404
                // and reason Not Found gives the line "HTTP/1.1 404 Not Found".
                batchOutput.write(protocol.getBytes("UTF-8"));
                batchOutput.write(BatchRequestProcessor.BATCH_RESPONSE_SPACE);
                batchOutput.write(String.valueOf(statusCode).getBytes("UTF-8"));
                // A null or empty reason is left out, so the line ends right after the code, e.g.
                // "HTTP/1.1 200".
                if(reason != null && reason.length()>0)
                {
                    batchOutput.write(BatchRequestProcessor.BATCH_RESPONSE_SPACE);
                    batchOutput.write(reason.getBytes("UTF-8"));
                }
                batchOutput.write(BatchRequestProcessor.BATCH_RESPONSE_CRLF); // \r\n
                Enumeration<String> names = headers.getNames();
                while(names.hasMoreElements())
                {
                    String name = names.nextElement();
                    batchOutput.write(name.getBytes("UTF-8"));
                    batchOutput.write(BatchRequestProcessor.BATCH_RESPONSE_COLON);
                    batchOutput.write(BatchRequestProcessor.BATCH_RESPONSE_SPACE);
                    Enumeration<String> values = headers.getValues(name);
                    int valueCount = 0;
                    while(values.hasMoreElements())
                    {
                        // Every value of one header shares one line, joined by the comma constant,
                        // e.g. values a and b give "name: a,b".
                        if(valueCount++ > 0)
                        {
                            batchOutput.write(BatchRequestProcessor.BATCH_RESPONSE_COMMA);
                        }
                        String value = values.nextElement();
                        batchOutput.write(value.getBytes("UTF-8"));
                    }
                    batchOutput.write(BatchRequestProcessor.BATCH_RESPONSE_CRLF);
                }
                
                // flush the part's output so everything the servlet wrote is in the byte stream
                if(outputStream != null)
                {
                    outputStream.flush();
                }
                else if(writer != null)
                {
                    writer.flush();
                }
                
                // With an empty body, the separator CRLF and the body are both skipped, and the
                // header block runs straight into the part's closing CRLF.
                if(byteStream.size() > 0)
                {
                    batchOutput.write(BatchRequestProcessor.BATCH_RESPONSE_CRLF); // \r\n
                    byteStream.writeTo(batchOutput);
                }
                
                batchOutput.write(BatchRequestProcessor.BATCH_RESPONSE_CRLF); // end this part          
            }
        }
        finally
        {
            // The part is marked committed even when a write above threw, so it cannot be flushed
            // again; closing only reaches byteStream, and closing a ByteArrayOutputStream has no
            // effect.
            wasCommitted = true;
            try {
                if(outputStream != null)
                {
                    outputStream.close();
                }
                else if(writer != null)
                {
                    writer.close();
                }
            }
            catch(IOException i) {}
        }
    }

    /**
     * Reports the number of body bytes buffered so far, not a capacity.
     */
    public int getBufferSize()
    {
        return byteStream.size();
    }

    @Override
    public String getCharacterEncoding()
    {
        // Set either by setCharacterEncoding or by a charset found in setContentType; otherwise
        // falls back to the wrapped batch response.
        if(encoding != null)
        {
            return encoding;
        }
        
        return super.getCharacterEncoding();
    }

    public String getContentType()
    {
        return headers.getFirst("Content-Type");
    }

    public long getDateHeader(String name)
    {
        return headers.getFirstDate(name);
    }

    public ServletOutputStream getOutputStream() throws IOException
    {
        if(writer != null)
        {
            throw new IllegalStateException("Cannot use #getOutputStream() since #getWriter() was invoked already before...");
        }
        
        if(outputStream == null)
        {
            // The encoding is captured once, so a charset set after this call does not change how
            // print encodes strings.
            final String encoding = getCharacterEncoding();
            outputStream = new ServletOutputStream() {
                
                @Override
                public void close() throws IOException 
                {
                    byteStream.close();
                }

                @Override
                public void flush() throws IOException 
                {
                    byteStream.flush();
                }
                
                @Override
                public void print(String str) throws IOException 
                {
                    write(str.getBytes(encoding));
                }

                @Override
                public void write(byte[] b) throws IOException
                {
                    byteStream.write(b);
                }

                @Override
                public void write(byte[] b, int off, int len) throws IOException
                {
                    byteStream.write(b, off, len);
                }

                @Override
                public void write(int b) throws IOException 
                {
                    byteStream.write(b);
                }   

                @Override
                public boolean isReady()
                {
                    return true;
                }

                @Override
                public void setWriteListener(WriteListener writeListener)
                {
                    // Only blocking writes are offered; isReady always reports true.
                    throw new IllegalStateException("The part response is written blocking"); //$NON-NLS-1$
                }
            };
        }
        
        return outputStream;
    }

    public PrintWriter getWriter() throws IOException
    {
        if(outputStream != null)
        {
            throw new IllegalStateException("Cannot use #getWriter() since #getOutputStream() was invoked already before...");
        }
        
        if(writer == null)
        {
            // The writer's encoding is fixed at its first creation.
            writer = new PrintWriter(new OutputStreamWriter(byteStream, getCharacterEncoding()));
        }
        
        return writer;
    }

    /**
     * Must run before flushBuffer; without a content ID, flushBuffer writes nothing.
     */
    public void initialize(PartServletRequest partRequest)
    {
        protocol = partRequest.getProtocol();
        contentID = partRequest.getContentID();
    }

    public boolean isCommitted()
    {
        return wasCommitted;
    }

    public void reset()
    {
        if(wasCommitted)
        {
            throw new IllegalStateException("Cannot reset once the response got committed already");
        }
        
        // Restores the defaults of a new part, including clearing contentID. initialize or
        // setContentID must run again before a flush can write output.
        headers.clear();
        statusCode = 200;
        reason = null;
        encoding = null;
        contentID = null;
        
        resetBuffer();
    }

    public void resetBuffer()
    {
        if(wasCommitted)
        {
            throw new IllegalStateException("Cannot reset once the response got committed already");
        }
        
        // Dropping both references lets the next caller choose the stream or the writer afresh.
        // Any stream or writer handed out before still writes into the same byteStream.
        outputStream = null;
        writer = null;
        
        byteStream.reset();
    }

    /**
     * Only records the status; nothing is committed or written until flushBuffer.
     */
    public void sendError(int statusCode) throws IOException
    {   
        this.statusCode = statusCode;
    }

    public void sendError(int statusCode, String reason) throws IOException
    {
        this.statusCode = statusCode;
        this.reason = reason;
    }

    public void sendRedirect(String location) throws IOException
    {
        // A redirect is just status 302 plus a Location header; the body buffer is left as it is.
        this.statusCode = 302;
        addHeader("Location", location);
    }

    public void setBufferSize(int bufferSize)
    {
        // we don't support setting of buffer size on a part
    }

    public void setCharacterEncoding(String encoding)
    {
        this.encoding = encoding;
    }
    
    public void setContentID(String contentID)
    {
        this.contentID = contentID;
    }

    public void setContentLength(int length)
    {
        setIntHeader("Content-Length", length);
    }

    public void setContentType(String contentType)
    {
        // A charset parameter, when found, overrides any earlier encoding. A content type without
        // one leaves the previous encoding in place.
        String charset = BatchRequestProcessor.extractContentTypeParam(contentType, LOWER_CHARSET);
        if(charset != null)
        {
            encoding = charset;
        }
        
        setHeader("Content-Type", contentType);
    }

    public void setDateHeader(String name, long date)
    {
        headers.setDate(name, date);
    }

    public void setHeader(String name, String value)
    {
        headers.set(name, value);
    }

    public void setIntHeader(String name, int value)
    {
        headers.setInt(name, value);
    }

    public void setLocale(Locale locale)
    {
        // Locales are not supported on a part and always fail.
        throw new UnsupportedOperationException("not supported in batch request part servlet response");
    }

    public void setStatus(int statusCode)
    {
        this.statusCode = statusCode;
    }

    public void setStatus(int statusCode, String reason)
    {
        this.statusCode = statusCode;
        this.reason = reason;
    }

    @Override
    public String toString()
    {
        // Debug text listing the part's framing and state fields, followed by the header set on
        // its own line.
        StringBuilder buffer = new StringBuilder(30);
        buffer.append("PartServletResponse: ");
        buffer.append("[content-id:").append(contentID).append("]");
        buffer.append("[boundary:").append(boundary).append("]\n");
        buffer.append("[statusCode:").append(statusCode).append("]");
        buffer.append("[reason:").append(reason).append("]");
        buffer.append("[encoding:").append(encoding).append("]");
        buffer.append("[committed:").append(wasCommitted).append("]");
        if(headers != null)
        {
            buffer.append('\n').append(headers);
        }
        return buffer.toString();
    }

}
