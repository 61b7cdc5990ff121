/*
 * Writes 40 entries through Logging.AddLog and checks that LogOutput keeps only the newest of
 * them, with entry 40 present and entry 11 dropped.
 */
package com.android.itransport.utility;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * The log that the background info shows keeps the newest entries only.
 */
public class LoggingTest {
    @Test
    public void logKeepsTheNewestEntriesOnly() throws InterruptedException {
        for (int i = 1; i <= 40; i++) {
            Logging.AddLog("Test", "entry " + i);
            Thread.sleep(2);
        }
        String output = Logging.LogOutput();
        // The output holds 29 lines, because split without a limit drops the empty part after the
        // final newline.
        assertEquals(29, output.split("\n").length);
        assertTrue(output.contains("[Test] entry 40\n"));
        assertFalse(output.contains("[Test] entry 11\n"));
    }
}
