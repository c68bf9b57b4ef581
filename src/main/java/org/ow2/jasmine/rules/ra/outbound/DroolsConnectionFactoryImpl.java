/*
 * A CCI connection factory that builds a new DroolsWorkingMemory for every getConnection call,
 * using this factory's class loader. The ConnectionSpec argument is ignored. The returned memory
 * has not had start called on it. The JNDI Reference is only stored and handed back.
 */
package org.ow2.jasmine.rules.ra.outbound;

import java.util.logging.Level;
import java.util.logging.Logger;

import javax.naming.NamingException;
import javax.naming.Reference;
import javax.resource.ResourceException;
import javax.resource.cci.Connection;
import javax.resource.cci.ConnectionFactory;
import javax.resource.cci.ConnectionSpec;
import javax.resource.cci.RecordFactory;
import javax.resource.cci.ResourceAdapterMetaData;

public class DroolsConnectionFactoryImpl implements ConnectionFactory {

    private static final long serialVersionUID = 1919860870296075621L;

    private static Logger logger = Logger.
            getLogger(DroolsConnectionFactoryImpl.class.getName());

    /**
     * Stays null until setReference runs, and getReference then returns null.
     */
    private Reference ref = null;

    public DroolsConnectionFactoryImpl() {}

    /**
     * @see {@link ConnectionFactory#getConnection()}
     */
    public Connection getConnection() throws ResourceException {
        // Each call returns a separate instance. Nothing is pooled or shared between callers, and
        // no rules are loaded here.
        return new DroolsWorkingMemory(getClass().getClassLoader());
    }

    /**
     * @see {@link ConnectionFactory#getConnection(ConnectionSpec)}
     */
    public Connection getConnection(ConnectionSpec connectionSpec) throws ResourceException {
        return new DroolsWorkingMemory(getClass().getClassLoader());
    }

    /**
     * @see {@link ConnectionFactory#getMetaData()}
     */
    public ResourceAdapterMetaData getMetaData() throws ResourceException {
        logger.log(Level.INFO, "not implemented");
        return null;
    }

    /**
     * @see {@link ConnectionFactory#getRecordFactory()}
     */
    public RecordFactory getRecordFactory() throws ResourceException {
        logger.log(Level.INFO, "not implemented");
        return null;
    }

    /**
     * Stores the reference as given, with no copy or check.
     */
    public void setReference(Reference ref){
        this.ref = ref;
    }

    @Override
    public Reference getReference() throws NamingException {
        return ref;
    }
}
