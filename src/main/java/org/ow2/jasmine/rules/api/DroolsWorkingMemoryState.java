package org.ow2.jasmine.rules.api;

/**
 * The states of a working memory.
 */
public enum DroolsWorkingMemoryState {
    /**
     * The state the tests leave a working memory in when they stop it.
     */
    IDLE
}
