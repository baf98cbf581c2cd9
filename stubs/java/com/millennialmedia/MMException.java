/*
 * Stand-in for the Millennial Media ad SDK, which no registry serves: the SDK's checked error.
 */
package com.millennialmedia;

public class MMException extends Exception {

    public MMException(String message) {
        super(message);
    }
}
