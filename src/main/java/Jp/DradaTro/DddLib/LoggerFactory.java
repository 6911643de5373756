/*
 * Holds one log4j Logger in a lazily created singleton, so every class in the package logs to the
 * same named logger through getLogger.
 */
package Jp.DradaTro.DddLib;

import org.apache.log4j.Logger;

class LoggerFactory {

    protected static LoggerFactory singleton = null;

    protected Logger logger = null;

    public static synchronized LoggerFactory getInstance() {
        if (singleton == null) {
            singleton = new LoggerFactory();
        }
        return singleton;
    }

    /**
     * コンストラクタ。<br>
     */
    private LoggerFactory() {
        // Every caller shares one logger, named after this package plus ".TraceLogger", e.g.
        // "Jp.DradaTro.DddLib.TraceLogger".
        logger = Logger.getLogger(this.getClass().getPackage().getName() + ".TraceLogger");
    }

    /**
     * Goes through getInstance, so the first call also creates the singleton and its logger.
     */
    protected static Logger getLogger() {
        LoggerFactory instance = LoggerFactory.getInstance();
        return instance.logger;
    }
}
