/*
 * Unchecked, so the code that builds the handlers can throw it without declaring it; it carries
 * only the caller's message.
 */
package csdk.gluads.impl;

/**
 * Thrown while the handlers are built when the config asks for something that can't be made.
 */
public class IllegalConfigurationException extends RuntimeException {
    public IllegalConfigurationException(String message) {
        super(message);
    }
}
