/*
 * Tests the outbound path, in which every getConnection returns a new working memory that only the
 * caller's start and stop drive. Helpers from DroolsResourceAdapterTest find the executor thread
 * by its name and wait on the fired.* properties that the rules set.
 */
package org.ow2.jasmine.rules.ra.outbound;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.ow2.jasmine.rules.ra.DroolsResourceAdapterTest.awaitFired;
import static org.ow2.jasmine.rules.ra.DroolsResourceAdapterTest.executorRunning;

import javax.resource.cci.Connection;
import javax.resource.cci.ConnectionFactory;

import org.junit.Test;
import org.ow2.jasmine.rules.api.DroolsWorkingMemoryState;
import org.ow2.jasmine.rules.api.IDroolsWorkingMemory;

/**
 * The outbound path as the server joins it: the managed connection factory creates the CCI
 * connection factory that applications look up.
 */
public class DroolsManagedConnectionFactoryTest {

    @Test
    public void connectionsAreNewWorkingMemoriesThatTheCallerStarts() throws Exception {
        ConnectionFactory factory = (ConnectionFactory)
                new DroolsManagedConnectionFactory().createConnectionFactory(null);
        Connection connection = factory.getConnection();
        // The two getConnection overloads must give distinct objects, and getting them must not
        // start an executor.
        assertNotSame(connection, factory.getConnection(null));
        assertFalse(executorRunning());

        IDroolsWorkingMemory workingMemory = (IDroolsWorkingMemory) connection;
        workingMemory.start();
        awaitFired("drl", "dsl", "xml");
        workingMemory.stop(DroolsWorkingMemoryState.IDLE);
        connection.close();
        assertFalse(executorRunning());
    }

    /**
     * The timeout fails the test instead of hanging the build if stop's repeated halt never ends
     * the executor.
     */
    @Test(timeout = 60000)
    public void stopRightAfterStartEndsTheExecutor() throws Exception {
        IDroolsWorkingMemory workingMemory = (IDroolsWorkingMemory) ((ConnectionFactory)
                new DroolsManagedConnectionFactory().createConnectionFactory(null)).getConnection();
        workingMemory.start();
        // This stop can come before fireUntilHalt begins, yet the thread must still end.
        workingMemory.stop(DroolsWorkingMemoryState.IDLE);
        assertFalse(executorRunning());
        // the rules may have fired before the halt
        System.getProperties().keySet().removeIf(key -> key.toString().startsWith("fired."));
    }
}
