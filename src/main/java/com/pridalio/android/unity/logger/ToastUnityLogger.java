/*
 * Registers, in one call, the eight bridge actions the logger offers Unity. Five are for the
 * logger itself: initialize, log, user field, exception and listener. Three are for logger
 * instances: initialize, log and user field.
 */
package com.pridalio.android.unity.logger;

import com.pridalio.android.unity.core.UnityActionRegistry;
import com.pridalio.android.unity.logger.actions.ExceptionLoggerAction;
import com.pridalio.android.unity.logger.actions.InitializeInstanceLoggerAction;
import com.pridalio.android.unity.logger.actions.InitializeLoggerAction;
import com.pridalio.android.unity.logger.actions.LogInstanceLoggerAction;
import com.pridalio.android.unity.logger.actions.LogLoggerAction;
import com.pridalio.android.unity.logger.actions.SetLoggerListenerLoggerAction;
import com.pridalio.android.unity.logger.actions.SetUserFieldInstanceLoggerAction;
import com.pridalio.android.unity.logger.actions.SetUserFieldLoggerAction;

/**
 * The logger part of the Unity bridge; ToastUnityCore calls initialize by name.
 */
public final class ToastUnityLogger {
    /**
     * No instances; the class only holds the static registration step.
     */
    private ToastUnityLogger() {
    }

    /** Registers the logger's actions. */
    public static void initialize() {
        // The actions become reachable through the shared registry only after initialize runs.
        // Calling initialize again hands the registry a second, new instance of each action.
        UnityActionRegistry.registerAction(new InitializeLoggerAction());
        UnityActionRegistry.registerAction(new LogLoggerAction());
        UnityActionRegistry.registerAction(new SetUserFieldLoggerAction());
        UnityActionRegistry.registerAction(new ExceptionLoggerAction());
        UnityActionRegistry.registerAction(new SetLoggerListenerLoggerAction());
        UnityActionRegistry.registerAction(new InitializeInstanceLoggerAction());
        UnityActionRegistry.registerAction(new LogInstanceLoggerAction());
        UnityActionRegistry.registerAction(new SetUserFieldInstanceLoggerAction());
    }
}
