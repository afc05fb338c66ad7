package app.master.boostmaster.model;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;

/**
 * A process read from /proc/&lt;pid&gt;: its name from cmdline and its real uid from the Uid line
 * of status.
 */
public class ProcessInfo {
    public int pid;
    public int uid;
    public String name;

    public ProcessInfo(int pid) throws IOException, ProcessParseException {
        this.pid = pid;
        this.name = readName(pid);
        this.uid = readUid(pid);
    }

    /** The name before any ':' (an app's secondary processes are named package:suffix). */
    public String getPackageName() {
        return name.split(":")[0];
    }

    private static String readName(int pid) throws IOException, ProcessParseException {
        InputStream in = new FileInputStream("/proc/" + pid + "/cmdline");
        byte[] buffer = new byte[512];
        int length;
        try {
            length = in.read(buffer);
        } finally {
            in.close();
        }
        // The command line's arguments are separated by NUL; the first is the process name.
        int end = 0;
        while (end < length && buffer[end] != 0) {
            end++;
        }
        if (end == 0) {
            throw new ProcessParseException("No name for pid " + pid);
        }
        return new String(buffer, 0, end);
    }

    private static int readUid(int pid) throws IOException, ProcessParseException {
        BufferedReader reader = new BufferedReader(new FileReader("/proc/" + pid + "/status"));
        try {
            String line;
            while ((line = reader.readLine()) != null) {
                // "Uid:" is followed by the real, effective, saved and file system uids.
                if (line.startsWith("Uid:")) {
                    try {
                        return Integer.parseInt(line.substring(4).trim().split("\\s+")[0]);
                    } catch (NumberFormatException e) {
                        throw new ProcessParseException("Bad uid for pid " + pid + ": " + line);
                    }
                }
            }
        } finally {
            reader.close();
        }
        throw new ProcessParseException("No uid for pid " + pid);
    }

    public static class ProcessParseException extends Exception {
        public ProcessParseException(String message) {
            super(message);
        }
    }
}
