/*
 * Copies a resource tree into destDir depth-first, in sorted name order. A file over CHUNK_SIZE
 * bytes is cut into numbered pieces and a smaller one is copied whole. For each file, three lines
 * (relative path, byte length, and 1 if chunked else 0) are appended to the UTF-8 packinfo file.
 */
package com.fendetra.android;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.util.Arrays;

/**
 * 把资源目录打包成 assets：逐个复制文件，大文件切块，并写出 JniFile 读取的 packinfo。
 */
public class BuildResource {

	// 切块大小，与 JniFile 一致
	static final int CHUNK_SIZE = 1024000;

	public static void build(File sourceDir, File destDir) throws IOException {
		destDir.mkdirs();
		Writer packinfo = new OutputStreamWriter(new FileOutputStream(new File(destDir, "packinfo")), "UTF-8");
		try {
			pack(sourceDir, "", destDir, packinfo);
		} finally {
			// packinfo is closed even when packing fails, which can leave a partial packinfo
			// behind.
			packinfo.close();
		}
	}

	private static void pack(File dir, String prefix, File destDir, Writer packinfo) throws IOException {
		File[] files = dir.listFiles();
		// Sorting fixes the packinfo order; for example, "big.bin" comes before "sub/a.txt".
		Arrays.sort(files);
		for (File file : files) {
			String name = prefix + file.getName();
			if (file.isDirectory()) {
				pack(file, name + "/", destDir, packinfo);
				continue;
			}
			long length = file.length();
			// A file of exactly CHUNK_SIZE bytes is still copied whole.
			boolean large = length > CHUNK_SIZE;
			InputStream in = new FileInputStream(file);
			try {
				if (large) {
					// 分块文件名从 1 开始编号，共 length / CHUNK_SIZE + 1 块
					int count = (int) (length / CHUNK_SIZE + 1);
					// Every piece reads on from the same stream. For example, 1,500,000 bytes
					// gives 2 pieces of 1,024,000 and 476,000, while 2,048,000 gives 3, the last
					// one empty.
					for (int i = 1; i <= count; i++)
						copy(in, new File(destDir, name + "." + i), CHUNK_SIZE);
				} else {
					copy(in, new File(destDir, name), length);
				}
			} finally {
				in.close();
			}
			packinfo.write(name + "\n" + length + "\n" + (large ? "1" : "0") + "\n");
		}
	}

	private static void copy(InputStream in, File dest, long max) throws IOException {
		// Creates the folders needed for nested names such as sub/a.txt.
		dest.getParentFile().mkdirs();
		OutputStream out = new FileOutputStream(dest);
		try {
			byte[] buffer = new byte[8192];
			long left = max;
			while (left > 0) {
				int n = in.read(buffer, 0, (int) Math.min(buffer.length, left));
				if (n == -1)
					break;
				out.write(buffer, 0, n);
				left -= n;
			}
		} finally {
			out.close();
		}
	}
}
