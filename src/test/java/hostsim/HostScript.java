package hostsim;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.io.UnsupportedEncodingException;

/** Test helper: a fresh store and host, run as the console runs a script; returns what was printed. */
public final class HostScript {
    public final Host host;
    private final ByteArrayOutputStream buf = new ByteArrayOutputStream();

    public HostScript(String dataFile) {
        // Store is cleared through a static call, so every script starts from an empty store
        // rather than one left by an earlier test.
        Store.clear();
        try {
            host = new Host(new PrintStream(buf, true, "UTF-8"));
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
        if (dataFile != null) host.exec("data " + dataFile);
    }

    /** Runs the lines and returns only what they printed. */
    public String run(String... lines) {
        // Resetting here means each run returns only its own lines' output. The data load's output
        // is never returned.
        buf.reset();
        for (String l : lines) host.exec(l);
        try {
            return buf.toString("UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }
}
