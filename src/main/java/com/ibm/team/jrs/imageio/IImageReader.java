/*
 * Contract for image readers: processImage consumes an InputStream and may throw IOException or
 * IllegalStateException, and the getters expose the file type, byte order and directories.
 */
package com.ibm.team.jrs.imageio;

import com.ibm.team.jrs.imageio.io.ByteOrdered;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;

public interface IImageReader
{

	public abstract void processImage(InputStream is) throws IOException, IllegalStateException;

	public abstract ExifConstants.FileType getFileType();

	public abstract ByteOrdered.ByteOrder getByteOrder();

	public abstract List<ImageFileDirectory> getDirectories();

}
