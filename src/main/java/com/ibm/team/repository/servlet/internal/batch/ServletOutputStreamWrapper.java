package com.ibm.team.repository.servlet.internal.batch;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

import javax.servlet.ServletOutputStream;
import javax.servlet.WriteListener;

public class ServletOutputStreamWrapper extends ServletOutputStream{
	ServletOutputStream servletOutput;
	/**
	 * Bytes written so far, or -1 once flush() has run.
	 */
	int count = 0;
	int bufferSize = 0;
	ByteArrayOutputStream tempOutput;

	ServletOutputStreamWrapper (ServletOutputStream output, int size) throws IOException{
		servletOutput = output;
		bufferSize = size;
	}
	
	@Override
	public void close() throws IOException {
		if(tempOutput != null){
			// Held bytes are written out before the underlying stream closes.
			servletOutput.write(tempOutput.toByteArray());
			tempOutput = null;
		}
		servletOutput.close();
	}

	@Override
	public void flush() throws IOException {
		if(tempOutput != null){
			tempOutput.writeTo(servletOutput);
			tempOutput = null;
		}
		servletOutput.flush();
		// after the first flush all writes go straight to the servlet output
		count = -1;
	}
	
	boolean hasReachedBufferSize(){
		if(count >= bufferSize)
			return true;
		return false;
	}
	
	@Override
	public void write(byte[] b, int off, int len) throws IOException {
		// Until the first flush, bytes within the first bufferSize pass straight through and later
		// ones are held in memory until flush() or close().
		if(count == -1 || (count += len) < bufferSize){
			servletOutput.write(b, off, len);
		}else{
			if(tempOutput == null){
				tempOutput = new ByteArrayOutputStream();
			}
			tempOutput.write(b, off, len);
		}
	}
	
	@Override
	public void write(int b) throws IOException {

		if(count == -1 || ++count < bufferSize){
			servletOutput.write(b);
		}else{
			if(tempOutput == null){
				tempOutput = new ByteArrayOutputStream();
			}
			tempOutput.write(b);
		}	
	}

	@Override
	public boolean isReady() {
		return true;
	}

	@Override
	public void setWriteListener(WriteListener writeListener) {
		throw new IllegalStateException("The batch output is written blocking"); //$NON-NLS-1$
	}
}
