/*
 * Mirrors everything written to the standard error stream into an IRecordAction that the caller
 * supplies, while the output still reaches the original stream. start swaps System.err for a
 * PrintStream that wraps the saved original. After each overridden print, append or println call,
 * that stream hands the written value to record, and stop puts the saved stream back. The started
 * flag makes start and stop idempotent, and both of them, like record, synchronize on the
 * recorder.
 */
package com.ibm.team.repotools.util;

import java.io.PrintStream;

public class SystemErrorRecorder {
    /**
     * Receives each written value: primitives boxed, char arrays and strings as passed, and the
     * line separator for println().
     */
    public interface IRecordAction {
        public void record(Object object);
    }

    private IRecordAction action;
    private PrintStream defaultSystemError;
    /**
     * Set while the action runs, so output that the action itself sends to System.err on the same
     * thread is written but not recorded again, which prevents endless recursion.
     */
    private boolean recording;
    private boolean started;

    public SystemErrorRecorder(IRecordAction action) {
        super();

        if (action == null) {
            throw new IllegalArgumentException("action must not be null");
        }

        setAction(action);
        setRecording(false);
        setStarted(false);
    }

    private PrintStream createRecordingPrintStream() {
        PrintStream stream = getDefaultSystemError();

        // Each override writes through super to the saved original stream before the action runs,
        // so the console output appears even if the action throws.
        return new PrintStream(stream) {
            @Override
            public PrintStream append(CharSequence sequence, int start, int end) {
                PrintStream result = super.append(sequence, start, end);
                // A null sequence is treated as the text "null", as in PrintStream.append, so null
                // with start 0 and end 2 records "nu".
                CharSequence value = (sequence != null) ? sequence : String.valueOf(sequence);
                Object object = value.subSequence(start, end);
                record(object);
                return result;
            }

            @Override
            public void print(boolean value) {
                super.print(value);
                Object object = value;
                record(object);
            }

            @Override
            public void print(char value) {
                super.print(value);
                Object object = value;
                record(object);
            }

            @Override
            public void print(char[] characters) {
                super.print(characters);
                record(characters);
            }

            @Override
            public void print(double value) {
                super.print(value);
                Object object = value;
                record(object);
            }

            @Override
            public void print(float value) {
                super.print(value);
                Object object = value;
                record(object);
            }

            @Override
            public void print(int value) {
                super.print(value);
                Object object = value;
                record(object);
            }

            @Override
            public void print(long value) {
                super.print(value);
                Object object = value;
                record(object);
            }

            @Override
            public void print(Object object) {
                super.print(object);
                record(object);
            }

            @Override
            public void print(String value) {
                super.print(value);
                record(value);
            }

            @Override
            public void println() {
                super.println();
                // Records the platform line separator property, not a fixed newline.
                Object object = System.getProperty("line.separator");
                record(object);
            }

            private void record(Object object) {
                SystemErrorRecorder.this.record(object);
            }
        };
    }

    private IRecordAction getAction() {
        return this.action;
    }

    private PrintStream getDefaultSystemError() {
        return this.defaultSystemError;
    }

    private void hook() {
        PrintStream stream;
        stream = System.err;
        setDefaultSystemError(stream);
        // Must run after the original is saved, because the recording stream wraps whatever
        // getDefaultSystemError returns.
        stream = createRecordingPrintStream();
        System.setErr(stream);
    }

    private boolean isRecording() {
        return this.recording;
    }

    private boolean isStarted() {
        return this.started;
    }

    private void record(Object object) {
        IRecordAction action = getAction();

        // The lock is reentrant, so a nested call from the action's own thread reaches the
        // recording check and returns, while other threads wait until the action finishes.
        synchronized (this) {
            if (isRecording()) {
                return;
            }

            setRecording(true);

            try {
                action.record(object);
            } finally {
                setRecording(false);
            }
        }
    }

    private void setAction(IRecordAction action) {
        this.action = action;
    }

    private void setDefaultSystemError(PrintStream defaultSystemError) {
        this.defaultSystemError = defaultSystemError;
    }

    private void setRecording(boolean recording) {
        this.recording = recording;
    }

    private void setStarted(boolean started) {
        this.started = started;
    }

    public void start() {
        synchronized (this) {
            if (isStarted()) {
                return;
            }

            setStarted(true);
            hook();
        }
    }

    public void stop() {
        synchronized (this) {
            if (!isStarted()) {
                return;
            }

            setStarted(false);
            // Restores the stream saved at start, even if other code replaced System.err in
            // between.
            unhook();
        }
    }

    private void unhook() {
        PrintStream stream = getDefaultSystemError();
        System.setErr(stream);
        setDefaultSystemError(null);
    }
}
