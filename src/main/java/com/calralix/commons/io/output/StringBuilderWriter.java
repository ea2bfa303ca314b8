/*
 * Collects written characters in an in-memory StringBuilder so the text can be read back with
 * toString. Every Writer method passes straight to that builder without locking. close and flush
 * do nothing, so writing may go on after close and no IOException is ever thrown.
 */
package com.calralix.commons.io.output;

import java.io.Serializable;
import java.io.Writer;

/**
 * {@link Writer} implementation that outputs to a {@link StringBuilder}.
 * <p>
 * <strong>NOTE:</strong> This implementation provides not synchronized methods.
 */
public class StringBuilderWriter extends Writer implements Serializable {

    /**
     * Holds all text written so far; it is created once per instance and only ever appended to.
     */
    private final StringBuilder builder;

    /**
     * Constructs a new {@link StringBuilder} instance with a default capacity.
     */
    public StringBuilderWriter() {
        this.builder = new StringBuilder();
    }

    /**
     * Constructs a new instance with the specified capacity.
     *
     * @param capacity The initial capacity of the underlying {@link StringBuilder}
     */
    public StringBuilderWriter(final int capacity) {
        // A negative capacity makes the StringBuilder constructor throw
        // NegativeArraySizeException.
        this.builder = new StringBuilder(capacity);
    }

    /**
     * Closing a {@link StringBuilderWriter} has no effect. The methods in this class can be called after the stream has been
     * closed without generating an {@code IOException}.
     */
    @Override
    public void close() {
        // no-op
    }

    /**
     * Appends the value to the underlying builder.
     * @param value The value to append.
     * @return This writer.
     */
    @Override
    public Writer append(final char value) {
        builder.append(value);
        return this;
    }

    /**
     * Appends the value to the underlying builder.
     * @param value The value to append.
     * @return This writer.
     */
    @Override
    public Writer append(final CharSequence value) {
        // Unlike write(String), a null value is not skipped here: StringBuilder appends the four
        // characters null.
        builder.append(value);
        return this;
    }

    /**
     * Appends part of the value to the underlying builder.
     *
     * @param value The value to append.
     * @param start The index of the first character.
     * @param end   The index of the character following the last character.
     * @return This writer.
     */
    @Override
    public Writer append(final CharSequence value, final int start, final int end) {
        // Characters from start up to end minus one are copied; indexes outside the sequence make
        // StringBuilder throw IndexOutOfBoundsException.
        builder.append(value, start, end);
        return this;
    }

    /**
     * Flushing has no effect.
     */
    @Override
    public void flush() {
        // no-op
    }

    /**
     * Appends the value to the underlying builder; null is ignored.
     * @param value the value to write.
     */
    @Override
    public void write(final String value) {
        // A null string writes nothing, rather than the text null.
        if (value != null) {
            builder.append(value);
        }
    }

    /**
     * Appends part of the characters to the underlying builder; null is ignored.
     *
     * @param value  The character to append.
     * @param offset The index of the first character.
     * @param length The number of characters to append.
     */
    @Override
    public void write(final char[] value, final int offset, final int length) {
        if (value != null) {
            builder.append(value, offset, length);
        }
    }

    @Override
    public String toString() {
        // Returns a new String snapshot of everything written so far; later writes do not change
        // it.
        return builder.toString();
    }
}
