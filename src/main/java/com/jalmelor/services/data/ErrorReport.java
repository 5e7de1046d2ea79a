/*
 * Immutable record of an error's time, exception class name and message. Its toString renders, for
 * example, ErrorReport{when=5, exceptionClass='X', message='m'}, and null fields print as null.
 */
package com.jalmelor.services.data;

public class ErrorReport {
    private final long when;
    private final String exceptionClass;
    private final String message;

    public ErrorReport(long when, String exceptionClass, String message) {
        this.when = when;
        this.exceptionClass = exceptionClass;
        this.message = message;
    }

    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder("ErrorReport{");
        sb.append("when=").append(when);
        sb.append(", exceptionClass='").append(exceptionClass).append('\'');
        sb.append(", message='").append(message).append('\'');
        sb.append('}');

        return sb.toString();
    }
}
