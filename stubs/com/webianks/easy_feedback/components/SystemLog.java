// Stand-in for EasyFeedback's SystemLog (com.webianks:easy-feedback, not served here): only the members
// this app calls. This process's log, read from logcat.
package com.webianks.easy_feedback.components;

import android.os.Process;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

public class SystemLog {

    /** The log lines of this app's process, or the reason they could not be read. */
    public static String extractLogToString() {
        StringBuilder log = new StringBuilder();
        try {
            java.lang.Process logcat = Runtime.getRuntime().exec(new String[]{
                    "logcat", "-d", "-v", "threadtime", "--pid=" + Process.myPid()});
            try (BufferedReader reader = new BufferedReader(new InputStreamReader(logcat.getInputStream()))) {
                String line;
                while ((line = reader.readLine()) != null) {
                    log.append(line).append('\n');
                }
            }
        } catch (IOException e) {
            log.append("log unavailable: ").append(e.getMessage());
        }
        return log.toString();
    }
}
