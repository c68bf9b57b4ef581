package org.ow2.jasmine.rules.ra;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.lang.management.ManagementFactory;
import java.lang.management.ThreadMXBean;

import org.junit.Test;

/**
 * The adapter as the server runs it, on the rules of src/test/rules (JASMINE_RULES, set by Surefire).
 */
public class DroolsResourceAdapterTest {

    /**
     * Must match the thread name given in startRuleExecutor, since the executor is found by this
     * name.
     */
    static final String EXECUTOR = "Drools rule executor";

    /**
     * Waits until each rule has fired, checks that it fired on the rule executor, and clears its
     * mark for the next start.
     */
    public static void awaitFired(String... rules) throws InterruptedException {
        for (String rule : rules) {
            // Up to 300 waits of 100 ms, so about 30 seconds per rule before giving up.
            for (int i = 0; i < 300 && System.getProperty("fired." + rule) == null; i++) {
                Thread.sleep(100);
            }
            // clearProperty returns the old value, so one call both checks the firing thread and
            // resets the mark; a rule that never fired gives null and fails under its own name.
            assertEquals(rule, EXECUTOR, System.clearProperty("fired." + rule));
        }
    }

    public static boolean executorRunning() {
        return executor() != null;
    }

    /**
     * Returns the first live thread with the executor name, or null when none is running.
     */
    static Thread executor() {
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            if (EXECUTOR.equals(thread.getName())) {
                return thread;
            }
        }
        return null;
    }

    @Test
    public void startFiresTheFolderRulesAndStopHaltsThem() throws Exception {
        DroolsResourceAdapter adapter = new DroolsResourceAdapter();
        adapter.start(null);
        awaitFired("drl", "dsl", "xml");
        // README.txt and the subfolder sub/ are passed over
        assertNull(System.getProperty("fired.nested"));
        // once the rules have fired, the executor waits for the next ones instead of spinning
        ThreadMXBean threads = ManagementFactory.getThreadMXBean();
        long executorId = executor().getId();
        long cpu = threads.getThreadCpuTime(executorId);
        Thread.sleep(1000);
        // CPU time is in nanoseconds: 100000000 is 0.1 s of CPU allowed during 1 s of sleep.
        assertTrue(threads.getThreadCpuTime(executorId) - cpu < 100000000L);

        adapter.stop();
        assertFalse(executorRunning());
    }

    @Test
    public void stopWithoutStartDoesNothing() {
        new DroolsResourceAdapter().stop();
    }
}
