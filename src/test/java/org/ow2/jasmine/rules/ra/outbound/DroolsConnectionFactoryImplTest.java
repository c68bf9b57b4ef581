package org.ow2.jasmine.rules.ra.outbound;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.ow2.jasmine.rules.ra.DroolsResourceAdapterTest.awaitFired;
import static org.ow2.jasmine.rules.ra.DroolsResourceAdapterTest.executorRunning;

import javax.resource.cci.Connection;

import org.junit.Test;
import org.ow2.jasmine.rules.api.DroolsWorkingMemoryState;
import org.ow2.jasmine.rules.api.IDroolsWorkingMemory;

public class DroolsConnectionFactoryImplTest {

    @Test
    public void connectionsAreNewWorkingMemoriesThatTheCallerStarts() throws Exception {
        DroolsConnectionFactoryImpl factory = new DroolsConnectionFactoryImpl();
        Connection connection = factory.getConnection();
        assertNotSame(connection, factory.getConnection(null));
        assertFalse(executorRunning());

        IDroolsWorkingMemory workingMemory = (IDroolsWorkingMemory) connection;
        workingMemory.start();
        awaitFired("drl", "dsl", "xml");
        workingMemory.stop(DroolsWorkingMemoryState.IDLE);
        connection.close();
        assertFalse(executorRunning());
    }
}
