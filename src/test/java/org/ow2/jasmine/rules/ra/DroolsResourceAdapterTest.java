package org.ow2.jasmine.rules.ra;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import org.junit.Before;
import org.junit.Test;

/**
 * The adapter as the server runs it, on the rules of src/test/rules (JASMINE_RULES, set by Surefire).
 */
public class DroolsResourceAdapterTest {

    static final String EXECUTOR = "Drools rule executor";

    @Before
    public void clearFiredRules() {
        for (String rule : new String[] {"drl", "dsl", "xml", "nested"}) {
            System.clearProperty("fired." + rule);
        }
    }

    /** Waits until each rule has fired, then checks that it fired on the rule executor. */
    public static void awaitFired(String... rules) throws InterruptedException {
        for (String rule : rules) {
            for (int i = 0; i < 300 && System.getProperty("fired." + rule) == null; i++) {
                Thread.sleep(100);
            }
            assertEquals(rule, EXECUTOR, System.getProperty("fired." + rule));
        }
    }

    public static boolean executorRunning() {
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            if (EXECUTOR.equals(thread.getName())) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void startFiresTheFolderRulesAndStopHaltsThem() throws Exception {
        DroolsResourceAdapter adapter = new DroolsResourceAdapter();
        adapter.start(null);
        awaitFired("drl", "dsl", "xml");
        // README.txt and the subfolder sub/ are passed over
        assertNull(System.getProperty("fired.nested"));

        adapter.stop();
        assertFalse(executorRunning());
    }

    @Test
    public void stopWithoutStartDoesNothing() {
        new DroolsResourceAdapter().stop();
    }
}
