/*
 * Parses a RIFF/WAVE stream into a WavInfo. It checks the 12-byte header, then walks 8-byte chunk
 * headers: format fields come from the "fmt " chunk, unknown chunks are skipped, and it returns
 * once the "data" chunk's samples are read. read supplies every fixed-size little-endian slice.
 */
package com.fendetra.jni.sound;

import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class WavTools {

	/**
	 * 读取PCM格式的wav（8/16位，单声道/立体声），依次查找"fmt "块和"data"块
	 */
	public static WavInfo loadWav(InputStream in) throws IOException, DecoderException {
		ByteBuffer header = read(in, 12);
		if (!"RIFF".equals(chunkId(header, 0)) || !"WAVE".equals(chunkId(header, 8)))
			throw new DecoderException("不是wav文件");

		FormatSpec formatSpec = null;
		while (true) {
			ByteBuffer chunk = read(in, 8);
			String id = chunkId(chunk, 0);
			// The chunk size is little-endian and excludes the 8-byte chunk header.
			int size = chunk.getInt(4);
			if ("fmt ".equals(id)) {
				// Chunks are padded to an even length, so a 17-byte chunk takes 18 bytes to reach
				// the next header.
				ByteBuffer fmt = read(in, size + (size & 1));
				int format = fmt.getShort(0);
				int channels = fmt.getShort(2);
				int rate = fmt.getInt(4);
				// Offset 14 is bits per sample; bytes 8 to 13 of the chunk are not read.
				int bits = fmt.getShort(14);
				if (format != 1)
					throw new DecoderException("不是PCM格式");
				if ((channels != 1 && channels != 2) || (bits != 8 && bits != 16))
					throw new DecoderException("不支持的声道数或位数");
				formatSpec = new FormatSpec(rate, channels == 2, bits);
			} else if ("data".equals(id)) {
				// A "data" chunk that arrives before any "fmt " chunk is rejected, since its
				// sample layout is unknown.
				if (formatSpec == null)
					throw new DecoderException("缺少fmt块");
				WavInfo info = new WavInfo(formatSpec, size);
				// The data chunk is read at its declared size with no padding, because parsing
				// ends here.
				info.setPcms(read(in, size).array());
				return info;
			} else {
				// 跳过其它块
				read(in, size + (size & 1));
			}
		}
	}

	// 读满length个字节，按小端序包装
	private static ByteBuffer read(InputStream in, int length) throws IOException, DecoderException {
		byte[] bytes = new byte[length];
		int bytesRead = 0;
		while (bytesRead < length) {
			int n = in.read(bytes, bytesRead, length - bytesRead);
			if (n == -1)
				throw new DecoderException("wav文件不完整");
			bytesRead += n;
		}
		return ByteBuffer.wrap(bytes).order(ByteOrder.LITTLE_ENDIAN);
	}

	private static String chunkId(ByteBuffer buffer, int offset) {
		return new String(buffer.array(), offset, 4);
	}
}
