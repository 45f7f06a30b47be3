/*
 * Gives native code integer handles for reading and appending files, which can be absolute
 * filesystem paths or packaged assets. init must run first: it stores the context and asset
 * manager, computes the write and cache directories, clears the external write directory on first
 * launch, loads the asset index from packinfo, and then calls initJni. open stores an AmStream in
 * the shared handles map under the next counter value, and read, getLength, append and close look
 * it up by that handle. Assets flagged as large are stored as numbered 1,024,000-byte chunk assets
 * and are read as one logical stream.
 */
package com.fendetra.jni.file;

import android.content.Context;
import android.content.res.AssetManager;
import android.os.Build;
import android.os.Environment;
import android.util.Log;

import com.android.base.tools.Tools;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.RandomAccessFile;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.util.HashMap;
import java.util.Map;

public class JniFile
{
	/**
	 * Write and cache directory paths as bytes in the platform default charset, set by init.
	 */
	public static byte[] file_cache_path = null;
	public static byte[] file_write_path = null;

	private static AssetManager am = null;
	private static Context context = null;

	/**
	 * Open streams keyed by the handle that open returned; count is the next handle to give out,
	 * and it starts at 1 so that 0 can mean failure.
	 */
	static Map<Integer, AmStream> handles = new HashMap<Integer, AmStream>();
	static int count = 1;
	/**
	 * Asset index that init fills from packinfo, keyed by asset path.
	 */
	static Map<String, FileInfo> assetFiles = new HashMap<String, FileInfo>();
	
	/**
	 * A path starting with a slash is checked on the filesystem; any other name counts only if
	 * init found it in packinfo.
	 */
	public static boolean hasFile(String filename)
	{
		if (filename.startsWith("/") == true)
		{
			File fl = new File(filename);
			if(fl.exists()==true) return true;
			return false;
		}
		return assetFiles.containsKey(filename);
	}

	/**
	 * Returns a new handle, or 0 if the asset is not indexed, a write to an asset is asked for, or
	 * opening throws. The handle is the current count, which is incremented only on success.
	 */
	public static int open(String filename, boolean isWrite)
	{
		try
		{
			if (filename.startsWith("/"))// 本地文件
			{
				File file = new File(filename);
				if (isWrite)
				{
					// Mode rw creates the file if it is absent; the recorded size is the length at
					// open time, and append refreshes it.
					RandomAccessFile out = new RandomAccessFile(file, "rw");
					handles.put(count, new AmStream(out, file.length()));
				}
				else
				{
					RandomAccessFile in = new RandomAccessFile(file, "r");
					handles.put(count, new AmStream(in, file.length()));
				}
			}
			else
			// 包内文件
			{
				if (isWrite)
					throw new Exception(filename + " can't be write.");
				else
				{
					FileInfo info = assetFiles.get(filename);
					if(info==null) return 0;
					if (!info.isLarge)
					{
						InputStream in = am.open(filename);
						// The mark sits at the start, with the whole length as its read limit, so
						// read can call reset to rewind before each random-access read.
						in.mark((int) info.length);	
						handles.put(count, new AmStream(in, info.length));
					}
					else
					{
						// Integer division plus one, so an asset of 2,500,000 bytes opens chunks 1
						// to 3.
						int chunkCount = (int) (info.length / 1024000 + 1);// 获取文件个数
						InputStream[] streams = new InputStream[chunkCount];
						for(int i=0;i<chunkCount;i++)
						{
							// 分块文件名从 1 开始编号
							streams[i] = am.open(filename + "." + (i + 1));
							// Each chunk is marked at its start so read can reset it; the limit is
							// the number of asset bytes remaining from this chunk onward.
							streams[i].mark((int) (info.length - i * 1024000L));
							handles.put(count, new AmStream(streams, info.length));					
						}
					}
				}
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
			return 0;
		}
		return count++;
	}

	/**
	 * Reads up to _length bytes into a new direct ByteBuffer, or returns null if anything throws,
	 * including on an unknown handle. An offset of -1 means continue from the current position
	 * without seeking; any other offset clips the length to the bytes left before size.
	 */
	public static ByteBuffer read(int handle, long _offset, long _length)
	{
		ByteBuffer buf = null;
		try
		{
			long offset = _offset;
			AmStream ams = handles.get(handle);
			long length = _length;
			if(_offset!=-1&&(_offset + _length) > ams.size)
				length = ams.size - _offset;
			byte[] buffer = new byte[(int) length];
			Object stream = ams.stream;
			if (stream.getClass().isArray())
			{
				// Chunked streams track their own position, which is updated after each read, so
				// -1 resumes at the previous end.
				if (offset == -1) offset = ams.position;
				// Maps the logical offset to a chunk and an offset within it. For offset 1,000,000
				// and length 100,000: chunkIndex 0, inOffset 1,000,000, blocks 2; the first chunk
				// gives 24,000 bytes and the second gives 1,100,000 % 1,024,000 = 76,000.
				int chunkIndex = (int) (offset/1024000);
				InputStream[] streams = (InputStream[])stream;
				long inOffset = offset - chunkIndex * 1024000L;
				int blocks = (int) ((inOffset+length)/1024000+1);
				int bytesRead = 0;
				for(int i=0;i<blocks;i++)
				{
					// Rewinds to the mark set in open so that skip counts from the chunk start;
					// later chunks are read from their start.
					streams[chunkIndex+i].reset();
					int toRead = 1024000;
					if(i==0)
					{
						streams[chunkIndex+i].skip(inOffset);
						if(inOffset+length>1024000)
							toRead = (int)(1024000-inOffset);
						else
							toRead = (int)(length);
					}
					else if(i==blocks-1)
					{
						toRead = (int)((inOffset+length)%1024000);
					}
					// A zero remainder, when the range ends exactly on a chunk boundary, skips the
					// read; -1 means the chunk had no more data and stops the loop.
					if(toRead!=0)
						toRead = readFully(streams[chunkIndex+i], buffer, bytesRead, toRead);
					if(toRead==-1) break;
					bytesRead+= toRead;
				}
				ams.position = offset + length;
			}
			else
			if (stream instanceof InputStream)
			{
				InputStream in = (InputStream) stream;
				// Rewinds to the mark and then skips to the offset, looping because skip may move
				// fewer bytes than asked; with -1 the stream is read from where it stands.
				if (offset != -1) {
					in.reset();
					for (long left = offset, n; left > 0 && (n = in.skip(left)) > 0; left -= n);
				}
				if (length > 0) {
					readFully(in, buffer, 0, buffer.length);
				}
			}
			else {
				RandomAccessFile rfile = (RandomAccessFile) stream;
				if (offset != -1)
					rfile.seek(offset);
				if (length > 0)
					rfile.read(buffer);
			}
			buf = ByteBuffer.allocateDirect((int) length);
			buf.put(buffer);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		return buf;
	}

	// 流每次可能只返回一部分数据：读满 len 个字节或读到结尾为止，返回读到的字节数（一个也没读到时为 -1）
	private static int readFully(InputStream in, byte[] buffer, int off, int len) throws Exception
	{
		int done = 0;
		for (int n; done < len && (n = in.read(buffer, off + done, len - done)) != -1; done += n);
		return done == 0 && len > 0 ? -1 : done;
	}

	/**
	 * Returns the size recorded at open or after the last append; an unknown handle throws.
	 */
	public static long getLength(int handle)
	{
		return handles.get(handle).size;
	}
	/**
	 * Writes the whole buffer, from index 0 to its capacity and whatever its position or limit, to
	 * the end of a file opened from an absolute path. Returns the byte count, or 0 on failure,
	 * including for asset handles whose stream is not a RandomAccessFile.
	 */
	public static long append(int handle, ByteBuffer buffer)
	{
		try
		{
			RandomAccessFile rfile = (RandomAccessFile) handles.get(handle).stream;
			((Buffer) buffer).rewind();
			int size = buffer.capacity();
			byte[] byte_buf = new byte[size];
			buffer.get(byte_buf);
			// 追加到文件末尾，并更新记录的长度
			rfile.seek(rfile.length());
			rfile.write(byte_buf);
			handles.get(handle).size = rfile.length();
		}
		catch (Exception e)
		{
			e.printStackTrace();
			return 0;
		}
		return buffer.capacity();
	}

	/**
	 * Closes every chunk of a chunked stream, or the single stream, then frees the handle; errors
	 * are only printed.
	 */
	public static void close(int handle)
	{
		try
		{
			Object s = handles.get(handle).stream;
			if (s.getClass().isArray())
			{
				InputStream[] streams = (InputStream[])s;
				for(InputStream stream:streams)
					stream.close();
			}
			if (s instanceof InputStream)
				((InputStream) s).close();
			else if (s instanceof RandomAccessFile)
				((RandomAccessFile) s).close();
			handles.remove(handle);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}
	
	/**
	 * Must run before any other method, since the directory helpers read context and open reads
	 * am.
	 */
	public static void init(Context ctx) throws Exception
	{
		context = ctx;
		am = context.getAssets();
		
		file_write_path = getWriteDir().getBytes();
		file_cache_path = getCacheDir().getBytes();
		
		File internal_filedir = context.getFilesDir();
		// The flag file in internal storage records that first-launch cleanup has run: on the
		// first run, a write directory under an sdcard path is deleted and recreated, and then the
		// flag is created so later runs skip this step.
		File flagfile = new File(internal_filedir,"_flag.mos");
		if(!flagfile.exists())
		{
			String ext_dir = getWriteDir();
			if(ext_dir.startsWith("/mnt/sdcard") || ext_dir.startsWith("/sdcard"))
			{
				Tools.delete_dir(ext_dir);
				File filedir = new File(ext_dir);
				filedir.mkdirs();
			}
			
			flagfile.createNewFile();
		}
		// packinfo holds three-line records: the asset path, its byte length, then 1 if the asset
		// is chunked; blank lines between records are skipped.
		InputStream in = am.open("packinfo");
		try (BufferedReader bin = new BufferedReader(new InputStreamReader(in)))
		{
			String line;
			while((line=bin.readLine())!=null)
			{
				if(line.length() == 0) continue;
				String length = bin.readLine();
				String large = bin.readLine();
				FileInfo info = new FileInfo();
				info.filename = line;
				info.length = Long.valueOf(length);
				info.isLarge = large.equals("1");
				assetFiles.put(info.filename, info);
			}
		}
		
		initJni();
	}

	/**
	 * Recursively copies an asset directory into /sdcard/avg/ plus dest; an entry that cannot be
	 * opened as a file is treated as a subdirectory and copied recursively.
	 */
	static void copyDir(String src, String dest) throws Exception
	{
		String root = "/sdcard/avg/";
		String abDest = root + dest;
		File  destDir = new File(abDest);
		if(!destDir.exists())
			destDir.mkdirs();
		
		String[] files = am.list(src);
		byte[] buffer = new byte[1024];
		for(String file:files)
		{
			InputStream in = null;
			try
			{
				in = am.open(src + "/" + file);
			}
			catch(Exception e)
			{
				copyDir(src + "/" + file, dest + "/" + file);
			}
			
			if(in!=null)
			{	
				print(JniFile.class,"copy",src + "/" +file);
				FileOutputStream out = new FileOutputStream(
						new File( abDest + "/" + file));
				while(true)
				{
					int size = in.read(buffer);
					if(size==-1) break;
					out.write(buffer,0,size);
				}
				in.close();
				out.close();
			}
		}
	}
	
	/**
	 * Shared builder that mergeString clears and reuses on every call.
	 */
	private static StringBuffer sb = new StringBuffer();

	/**
	 * Logs the message at verbose level, with a tag made of the class name, a slash and the title.
	 */
	public static void print(Class<?> targetClass, String title, Object message)
	{
		Log.v(mergeString(targetClass.getName(), "/", title),
				message.toString());
	}

	public static String mergeString(String... args)
	{
		sb.setLength(0);
		for (String s : args)
		{
			sb.append(s);
		}
		return sb.toString();
	}
	/**
	 * Returns the external app files directory when storage is mounted, built by hand at SDK level
	 * 7 or below; otherwise returns the internal files directory.
	 */
	public static String getWriteDir()
	{
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED))
		{
			if (Integer.valueOf(Build.VERSION.SDK) > 7)
			{
				File file = context.getExternalFilesDir(null);
				return file.getAbsolutePath();
	        }
			else
				return getExWriteDirectoryIn_2_1();
		}
		else
		{
			final File file = context.getFilesDir();
			return file.getAbsolutePath();
		}
	}

	/**
	 * Returns null if building the path throws, for instance when context is not set.
	 */
	public static String getExWriteDirectoryIn_2_1()
	{
		String s = null;
		try
		{
			s = "/mnt/sdcard/Android/data/" + context.getPackageName()
					+ "/files";
		}
		catch (Exception e)
		{
		}
		return s;
	}
	/**
	 * Makes the same choice as getWriteDir, but for cache directories.
	 */
	public static String getCacheDir()
	{
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED))
		{
			if (Integer.valueOf(Build.VERSION.SDK) > 7)
			{
				File file = context.getExternalCacheDir();
				return file.getAbsolutePath();
	        }
			else
				return getExCacheDirectoryIn_2_1();
		}
		else
		{
			File file = context.getCacheDir();
			return file.getAbsolutePath();
		}
	}
	
	public static String getExCacheDirectoryIn_2_1()
	{
		String s = null;
		try
		{
			s = "/mnt/sdcard/Android/data/" + context.getPackageName()
					+ "/cache";
		}
		catch (Exception e)
		{
		}
		return s;
	}

	protected static native void initJni();
}
