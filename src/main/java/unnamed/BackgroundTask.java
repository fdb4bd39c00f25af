/*
 * Runs one call of the owning Game's process method with the stored row and column on its own
 * thread. Any Throwable it raises goes to the crash reporter, so the thread does not end with an
 * uncaught error.
 */
package unnamed;

import com.lannonia.droidbridge.crashreporter.CrashReporter;

final class BackgroundTask extends Thread {
    private final Game owner;
    private final int mode;
    private final int row;
    private final int column;

    BackgroundTask(final Game owner, final int mode, final int row, final int column) {
        this.owner = owner;
        this.mode = mode;
        this.row = row;
        this.column = column;
    }

    public final void execute() {
        this.owner.process(this.row, this.column);
    }

    @Override
    public final void run() {
        try {
            this.execute();
        } catch (Throwable t) {
            CrashReporter.crashReport(t);
        }
    }
}
