package org.ow2.jasmine.rules.api;

/**
 * A working memory that runs the rules of its knowledge base between start and stop.
 */
public interface IDroolsWorkingMemory {

    /**
     * Loads the rules, opens the session and starts firing the rules.
     */
    void start() throws Exception;

    /**
     * Halts the rules and disposes of the session.
     * @param state The state the working memory is left in
     */
    void stop(DroolsWorkingMemoryState state);
}
