/*
 * One packaged asset's name, byte length, and whether it is stored in chunks.
 */
package com.fendetra.jni.file;

public class FileInfo
{
	public String filename = null;
	public long length = 0;
	public boolean isLarge = false;
}
