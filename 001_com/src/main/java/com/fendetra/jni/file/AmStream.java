/*
 * Pairs an open stream, or an array of chunk streams, with its size and read position.
 */
package com.fendetra.jni.file;

public class AmStream
{
	public Object stream = null;
	public long size = 0;
	public long position = 0;

	public AmStream(Object stream, long size)
	{
		this.stream = stream;
		this.size = size;
	}
}
