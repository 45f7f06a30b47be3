/*
 * Holds a sample format: rate, mono or stereo, and bits per sample. The values are set once in the
 * constructor and are only read afterward.
 */
package com.fendetra.jni.sound;

public class FormatSpec {
    private int rate;
    private boolean stereo;
    private final int bits;

    public FormatSpec(int rate, boolean stereo, int bits) {
        this.rate = rate;
        this.stereo = stereo;
        this.bits = bits;
    }

	public int getRate() {
		return rate;
	}

	public boolean isStereo() {
		return stereo;
	}

	public int getBits() {
		return bits;
	}


}
