/*
 * Derives three log switches from one fixed level; at level none all three are false.
 */
package com.ralrebex.tv.util;

public class Config {

    private Config() {
    }

    private static final int GD_LOG_LEVEL_NONE = 0;
    private static final int GD_LOG_LEVEL_ERROR = 1;
    private static final int GD_LOG_LEVEL_WARNING = 2;
    private static final int GD_LOG_LEVEL_INFO = 3;
    /**
     * At 2, error and warning flags become true and info stays false.
     */
    private static final int GD_LOG_LEVEL = Config.GD_LOG_LEVEL_NONE;

    /**
     * Each flag is a compile-time constant, so an if on a false flag is dropped by the compiler.
     */
    public static final boolean GD_ERROR_LOGS_ENABLED = Config.GD_LOG_LEVEL >= Config.GD_LOG_LEVEL_ERROR;
    public static final boolean GD_WARNING_LOGS_ENABLED = Config.GD_LOG_LEVEL >= Config.GD_LOG_LEVEL_WARNING;
    public static final boolean GD_INFO_LOGS_ENABLED = Config.GD_LOG_LEVEL >= Config.GD_LOG_LEVEL_INFO;

}
