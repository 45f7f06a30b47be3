/*
 * A checked exception that carries only a message string.
 */
package com.fendetra.jni.sound;

public class DecoderException extends Exception{

	private static final long serialVersionUID = 1L;

    
    public DecoderException(String message) {
        super(message);
        
    }
}
