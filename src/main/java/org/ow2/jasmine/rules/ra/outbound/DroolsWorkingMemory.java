/*
 * A rule working memory exposed as a CCI Connection, whose rules come from the files in one
 * folder. The constructor hands the logger to the base class and prepares the builder
 * configuration from the given class loader. start resolves the folder, from JASMINE_RULES when no
 * location is set. It feeds each .drl.xml or .drl file into one package builder and wraps the
 * resulting rule base as the knowledge base. Only then does it call createWorkingMemory and
 * startRuleExecutor. close does nothing, and the interaction, transaction and metadata accessors
 * return null.
 */
package org.ow2.jasmine.rules.ra.outbound;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.resource.ResourceException;
import javax.resource.cci.Connection;
import javax.resource.cci.ConnectionMetaData;
import javax.resource.cci.Interaction;
import javax.resource.cci.LocalTransaction;
import javax.resource.cci.ResultSetInfo;

import org.drools.KnowledgeBase;
import org.drools.RuleBase;
import org.drools.RuleBaseFactory;
import org.drools.compiler.DroolsParserException;
import org.drools.compiler.PackageBuilder;
import org.drools.compiler.PackageBuilderConfiguration;
import org.drools.impl.KnowledgeBaseImpl;
import org.drools.rule.Rule;
import org.drools.rule.builder.dialect.java.JavaDialectConfiguration;
import org.ow2.jasmine.rules.AbstractDroolsWorkingMemory;

public class DroolsWorkingMemory
    extends AbstractDroolsWorkingMemory implements Connection  {

    /* The logger of the working memory */
    private static Logger logger = Logger.getLogger(DroolsWorkingMemory.class.getName());

    /* The name of the folder where the rule files are located. */
    private String location = null;


    public DroolsWorkingMemory(ClassLoader classloader) {

        super(logger);
        initKnowledgeBuilderConfiguration(classloader);
    }

    public void start() throws Exception {

        // The operating system check only changes the log message. The variable lookup below is
        // the same on every platform.
        if ("Linux".equals(System.getProperty("os.name"))) {
            logger.log(Level.INFO, "Load the files contained in $JASMINE_RULES");
        } else if (System.getProperty("os.name").startsWith("Windows")) {
            logger.log(Level.INFO, "Load the files contained in %JASMINE_RULES%");
        }

        // location is private and assigned only here. The environment variable is therefore read
        // on the first start, and its value is reused if start runs again.
        if(location == null) {
            location = System.getenv("JASMINE_RULES");
            if (location == null) {
                logger.log(Level.SEVERE, "The environment variable JASMINE_RULES does not exist");
                throw new Exception("The environment variable JASMINE_RULES does not exist");
            }
        }
        // The inherited knowledgeBase field is assigned before the working memory is created and
        // the executor started.
        knowledgeBase = loadRules();
        createWorkingMemory();
        startRuleExecutor();
    }

    /**
     * @see Connection#close()
     */
    public void close() throws ResourceException {
        // Nothing to do
    }

    /**
     * @see Connection#createInteraction()
     */
    public Interaction createInteraction() throws
            ResourceException {
        //not implemented
        return null;
    }

    @Override
    public LocalTransaction getLocalTransaction() throws ResourceException {
        //not implemented
        return null;
    }

    @Override
    public ConnectionMetaData getMetaData() throws ResourceException {
        //not implemented
        return null;
    }

    @Override
    public ResultSetInfo getResultSetInfo() throws ResourceException {
        //not implemented
        return null;
    }

    /**
     * Loads the rule files of the location folder into a package builder.
     * @return The current knowledge base
     */
    private KnowledgeBase loadRules(){
        // The thread's context class loader is swapped for this class's loader while rules are
        // compiled. The finally block puts the caller's loader back even if building throws.
        ClassLoader lastClassLoader = Thread.currentThread().getContextClassLoader();
        Thread.currentThread().setContextClassLoader(getClass().getClassLoader());
        try {

            // Initialize the packageBuilder
            logger.log(Level.INFO, "Configuration of the packageBuiler for the new ruleBase...");
            // classLoader is an inherited field, separate from the context loader set just above.
            PackageBuilderConfiguration pkgBuilderCfg = new PackageBuilderConfiguration(classLoader);

            JavaDialectConfiguration javaConf = (JavaDialectConfiguration) pkgBuilderCfg.getDialectConfiguration("java");

            // Java code inside rules is compiled with Janino instead of the default compiler.
            javaConf.setCompiler(JavaDialectConfiguration.JANINO);
            PackageBuilder packageBuilder = new PackageBuilder(pkgBuilderCfg);

            RuleBase ruleBase = RuleBaseFactory.newRuleBase();

            // use the package builder to build up a rule package
            File directory = new File(location);
            // If the location is missing or is a plain file, nothing is read, and start continues
            // with an empty rule base.
            if (directory.isDirectory()) {
                // Every file lands in the same builder, so all rules end up in one package. The
                // listing order is whatever the file system returns.
                for (File file : directory.listFiles()) {
                    logger.log(Level.INFO, "loading " + file.getAbsolutePath() + " ...");

                    // The reader is opened before the extension is checked, so unrecognized files
                    // are opened too. Try-with-resources closes each one.
                    try (FileReader fr = new FileReader(file.getAbsoluteFile())) {

                        String name = file.getName();
                        if (name.endsWith(".drl.xml")) {
                            packageBuilder.addPackageFromXml(fr);
                            logger.log(Level.INFO, file.getAbsolutePath() + " loaded");
                        }
                        else if (name.endsWith(".drl")) {
                            // the DSL file sits next to the DRL file
                            File dslFile = new File(directory, name.substring(0,name.length()-4)+".dsl");
                            // For "alerts.drl", cutting the last four characters and appending
                            // ".dsl" gives "alerts.dsl" in the same folder. Without that file, the
                            // DRL is parsed alone.
                            if(dslFile.exists()) {
                                try (FileReader dsl = new FileReader(dslFile)) {
                                    packageBuilder.addPackageFromDrl(fr, dsl);
                                }
                            } else {
                                packageBuilder.addPackageFromDrl(fr);
                            }
                            logger.log(Level.INFO, file.getAbsolutePath() + " loaded");
                        }
                        else {
                            logger.log(Level.INFO, "extension not recognized");
                        }

                    } catch (DroolsParserException e) {
                        // A parse error skips only this file, and the loop moves on to the rest.
                        logger.log(Level.WARNING, "Cannot add file " + file.getName() + "to the package builder", e);
                    } catch (FileNotFoundException e) {
                        // A subdirectory or unreadable entry makes FileReader throw here. It is
                        // logged as ignored, with detail only at FINE.
                        logger.log(Level.INFO, file.getAbsolutePath() + " ignored");
                        logger.log(Level.FINE, "Cannot access at " + file, e);
                    } catch (IOException e) {
                        logger.log(Level.WARNING, "Cannot add file " + file.getName() + "to the package builder", e);
                    }
                }
            }

            // add the package to a rulebase (deploy the rule package).
            org.drools.rule.Package pack = null;
            try {
                // Returns the single package built from all files added above.
                pack = packageBuilder.getPackage();
                if(pack != null) {
                    pack.checkValidity();

                    Rule[] rules = pack.getRules();
                    // A package without rules is not added, which leaves the rule base empty.
                    if(rules.length != 0) {
                        ruleBase.addPackage(pack);
                    }
                }
            } catch (Exception e) {
                // Any failure in validation or adding is only logged. An empty rule base is still
                // returned, so start goes on to create the working memory.
                logger.log(Level.SEVERE, "Cannot add a package for " + pack, e);
            }
            // Wraps the RuleBase in the KnowledgeBase API that the inherited field expects.
            return new KnowledgeBaseImpl(ruleBase);
        } finally {
            Thread.currentThread().setContextClassLoader(lastClassLoader);
        }
    }
}
