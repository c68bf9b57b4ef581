/*
 * Checks that DroolsResourceAdapter.start, with a null context and JASMINE_RULES unset, throws
 * ResourceAdapterInternalException.
 */
package org.ow2.jasmine.rules.ra;

import javax.resource.spi.ResourceAdapterInternalException;

import org.junit.Test;

/**
 * Run by Surefire without JASMINE_RULES.
 */
public class MissingRulesTest {

    @Test(expected = ResourceAdapterInternalException.class)
    public void startFailsWithoutJasmineRules() throws Exception {
        new DroolsResourceAdapter().start(null);
    }
}
