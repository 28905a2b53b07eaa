// Host stand-in: the start. The host console reads one user action a line (from the script file given, or
// standard input) and prints what the user of the platform would see. Commands: see the README.
package hostsim;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;

public final class HostConsole {
    private HostConsole() { }

    public static void main(String[] args) throws IOException {
        PrintStream out = new PrintStream(System.out, true, "UTF-8");
        Host host = new Host(out);
        InputStream in = args.length > 0 ? new FileInputStream(args[0]) : System.in;
        try (BufferedReader r = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8))) {
            String line;
            while ((line = r.readLine()) != null) {
                try {
                    host.exec(line);
                } catch (RuntimeException e) {
                    out.println("[exception] " + e);
                }
            }
        }
    }
}
