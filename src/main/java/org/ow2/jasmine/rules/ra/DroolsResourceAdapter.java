/*
 * Ties the adapter's lifecycle to one rule working memory. start builds it with the adapter's
 * class loader and starts it, and it logs and rethrows any failure so that deployment fails. stop
 * winds the memory down to the IDLE state. Endpoint activation and deactivation do nothing.
 */
package org.ow2.jasmine.rules.ra;

import java.util.logging.Level;
import java.util.logging.Logger;

import javax.resource.ResourceException;
import javax.resource.spi.ActivationSpec;
import javax.resource.spi.BootstrapContext;
import javax.resource.spi.ResourceAdapter;
import javax.resource.spi.ResourceAdapterInternalException;
import javax.resource.spi.endpoint.MessageEndpointFactory;
import javax.transaction.xa.XAResource;

import org.ow2.jasmine.rules.api.DroolsWorkingMemoryState;
import org.ow2.jasmine.rules.api.IDroolsWorkingMemory;
import org.ow2.jasmine.rules.ra.outbound.DroolsWorkingMemory;

public class DroolsResourceAdapter implements ResourceAdapter {

    private static Logger logger = Logger.getLogger(DroolsResourceAdapter.class.getName());

    /* The instance of the working memory */
    private IDroolsWorkingMemory droolsWorkingMemory;

    /**
     * Anything thrown while the working memory is constructed or started is logged at SEVERE. It
     * is then rethrown with the original exception as its cause. One example is an unset
     * JASMINE_RULES variable.
     */
    public void start(BootstrapContext ctx)
        throws ResourceAdapterInternalException {

        try {
            droolsWorkingMemory =
                new DroolsWorkingMemory(getClass().getClassLoader());
            droolsWorkingMemory.start();
        } catch (Exception e) {
            logger.log(Level.SEVERE,"Cannot start the working memory",e);
            throw new ResourceAdapterInternalException("Cannot start the working memory", e);
        }
    }

    public void stop() {
        // The field is still null only if start never ran or the constructor threw. After a failed
        // droolsWorkingMemory.start() the field is set, so stop is still called on it.
        if(droolsWorkingMemory != null)
            droolsWorkingMemory.stop(DroolsWorkingMemoryState.IDLE);
    }

    public void endpointActivation(MessageEndpointFactory endpointFactory,
                                   ActivationSpec spec)
        throws ResourceException {

        // Nothing to do
    }

    public void endpointDeactivation(MessageEndpointFactory endpointFactory,
                                     ActivationSpec spec) {

        // Nothing to do
    }

    public XAResource[] getXAResources(ActivationSpec[] specs)
        throws ResourceException {
        return null;
    }
}
