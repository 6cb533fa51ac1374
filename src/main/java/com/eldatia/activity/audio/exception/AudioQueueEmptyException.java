/*
 * Unchecked exception holding only a message, so callers need not declare it.
 */
package com.eldatia.activity.audio.exception;

public class AudioQueueEmptyException extends RuntimeException {


    public AudioQueueEmptyException(String message) {
        super(message);
    }
}
