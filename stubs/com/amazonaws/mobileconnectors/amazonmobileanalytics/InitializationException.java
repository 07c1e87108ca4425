// Stand-in for Amazon Mobile Analytics, which no served package has: see README.
package com.amazonaws.mobileconnectors.amazonmobileanalytics;

public class InitializationException extends RuntimeException {

    public InitializationException(String message) {
        super(message);
    }
}
