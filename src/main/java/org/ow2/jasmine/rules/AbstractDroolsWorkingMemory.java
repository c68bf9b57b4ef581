package org.ow2.jasmine.rules;

import java.util.logging.Level;
import java.util.logging.Logger;

import org.drools.KnowledgeBase;
import org.drools.runtime.StatefulKnowledgeSession;
import org.ow2.jasmine.rules.api.DroolsWorkingMemoryState;
import org.ow2.jasmine.rules.api.IDroolsWorkingMemory;

/**
 * Runs the rules of a knowledge base in a stateful session, on a thread of its own.
 */
public abstract class AbstractDroolsWorkingMemory implements IDroolsWorkingMemory {

    /* The logger of the subclass */
    private Logger logger;

    /* The class loader the rules are compiled with */
    protected ClassLoader classLoader;

    /* The knowledge base the session is opened on */
    protected KnowledgeBase knowledgeBase;

    /* The session holding the facts */
    private StatefulKnowledgeSession session;

    /* The thread firing the rules until halted */
    private Thread ruleExecutor;

    /* The state of the working memory */
    private DroolsWorkingMemoryState state;

    /**
     * The logger is the subclass's own, so messages from this class come out under the subclass's
     * name.
     */
    protected AbstractDroolsWorkingMemory(Logger logger) {
        this.logger = logger;
    }

    protected void initKnowledgeBuilderConfiguration(ClassLoader classLoader) {
        this.classLoader = classLoader;
    }

    /**
     * knowledgeBase must already be set; a second call replaces the session without disposing of
     * the first.
     */
    protected void createWorkingMemory() {
        logger.log(Level.INFO, "Creating the working memory...");
        session = knowledgeBase.newStatefulKnowledgeSession();
    }

    /**
     * Call only after createWorkingMemory, since the executor reads the session field when it
     * runs.
     */
    protected void startRuleExecutor() {
        ruleExecutor = new Thread(new Runnable() {
            public void run() {
                session.fireUntilHalt();
            }
        }, "Drools rule executor");
        // A daemon executor does not keep the JVM alive if stop is never called.
        ruleExecutor.setDaemon(true);
        ruleExecutor.start();
        logger.log(Level.INFO, "Rule executor started");
    }

    public void stop(DroolsWorkingMemoryState state) {
        // A working memory that was never started has nothing to halt.
        if (ruleExecutor != null) {
            try {
                // A halt that comes before fireUntilHalt has begun is lost, so it is repeated
                // until the executor ends.
                do {
                    session.halt();
                    ruleExecutor.join(100);
                } while (ruleExecutor.isAlive());
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            session.dispose();
            // Clearing the executor makes a second stop skip the halt and dispose steps.
            ruleExecutor = null;
        }
        // The state is set even when nothing was started.
        this.state = state;
        logger.log(Level.INFO, "Working memory stopped, now " + this.state);
    }
}
