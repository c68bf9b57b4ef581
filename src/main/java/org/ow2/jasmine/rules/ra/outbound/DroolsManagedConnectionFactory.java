/*
 * Gives the application server a CCI connection factory. Both createConnectionFactory overloads
 * build a new DroolsConnectionFactoryImpl and ignore any connection manager. The log writer is
 * only stored and returned for the server, and the managed-connection methods log a message and
 * return null.
 */
package org.ow2.jasmine.rules.ra.outbound;

import java.io.PrintWriter;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.resource.ResourceException;
import javax.resource.spi.ConnectionManager;
import javax.resource.spi.ConnectionRequestInfo;
import javax.resource.spi.ManagedConnection;
import javax.resource.spi.ManagedConnectionFactory;
import javax.security.auth.Subject;

/**
 * Creates the CCI connection factory for the application server. The factory hands out working
 * memories itself, so no managed connection is ever asked for.
 */
public class DroolsManagedConnectionFactory implements ManagedConnectionFactory {

    /**
     * ManagedConnectionFactory extends Serializable, so the server may serialize this factory, and
     * the fixed UID keeps stored forms readable.
     */
    private static final long serialVersionUID = -3263409211815916151L;

    /**
     * Static, so it is left out of the serialized state and shared by every instance.
     */
    private static Logger logger = Logger.
            getLogger(DroolsManagedConnectionFactory.class.getName());

    /**
     * Transient because PrintWriter is not serializable, so it comes back null after
     * deserialization until setLogWriter runs again.
     */
    private transient PrintWriter logWriter = null;

    /**
     * @see {@link ManagedConnectionFactory#createConnectionFactory(ConnectionManager)}
     */
    public Object createConnectionFactory(ConnectionManager cxManager) throws ResourceException {
        // cxManager is not kept, so connections bypass the server's pooling and each call yields a
        // separate factory.
        return new DroolsConnectionFactoryImpl();
    }

    /**
     * @see {@link ManagedConnectionFactory#createConnectionFactory()}
     */
    public Object createConnectionFactory() throws ResourceException {
        return new DroolsConnectionFactoryImpl();
    }

    /**
     * @see {@link ManagedConnectionFactory#createManagedConnection(Subject, ConnectionRequestInfo)}
     */
    public ManagedConnection createManagedConnection(Subject subject,
            ConnectionRequestInfo cxRequestInfo) throws ResourceException {
        logger.log(Level.INFO, "not implemented");
        return null;
    }

    /**
     * @see {@link ManagedConnectionFactory#matchManagedConnections(Set, Subject, ConnectionRequestInfo)}
     */
    @SuppressWarnings("rawtypes")
    public ManagedConnection matchManagedConnections(Set connectionSet, Subject subject,
            ConnectionRequestInfo cxRequestInfo) throws ResourceException {
        logger.log(Level.INFO, "not implemented");
        return null;
    }

    public void setLogWriter(PrintWriter out) throws ResourceException {
        logWriter = out;
    }

    public PrintWriter getLogWriter() throws ResourceException {
        return logWriter;
    }
}
