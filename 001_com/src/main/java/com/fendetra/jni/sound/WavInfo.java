/*
 * Holds a decoded WAV clip: its format, data size, a frame count derived at construction, and PCM
 * bytes that are supplied later.
 */
package com.fendetra.jni.sound;

public class WavInfo {
	/**
	 * wav信息，包括wav的格式、数据大小、帧数以及pcm数据
	 * */
	private final FormatSpec formatSpec;
	private final int dataSize;
	public byte pcms[];// 声音缓冲（pcm格式）
	public int frames=0;

    public WavInfo(FormatSpec formatSpec, int dataSize) {
        this.formatSpec = formatSpec;
        this.dataSize = dataSize;
        int bytesPerSample = formatSpec.getBits() == 16 ? 2 : 1;
        int channels = formatSpec.isStereo() ? 2 : 1;
        // Example: 16-bit stereo with 4000 data bytes gives 4000/2/2 = 1000 frames.
        frames=dataSize/bytesPerSample/channels;
    }

	public FormatSpec getFormatSpec() {
		return formatSpec;
	}

	public int getDataSize() {
		return dataSize;
	}

	public byte[] getPcms() {
		return pcms;
	}

	public void setPcms(byte [] Pcms) {
		pcms=Pcms;
	}
	
}
