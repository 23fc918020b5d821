package com.torravio.f24;

import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;

/**
 * Modulo nativo React Native per chiudere completamente l'app Android.
 *
 * Il nome "ExitModule" deve corrispondere esattamente al nome usato in JS.
 *
 * Comportamento:
 *   killProcess() termina il processo Linux dell'app.
 *   L'app si chiude senza dialog di conferma.
 */
public class ExitModule extends ReactContextBaseJavaModule {

    /**
     * Kills the process itself, so no activity or service lifecycle callbacks run and unsaved
     * state is lost.
     */
    public ExitModule(ReactApplicationContext reactContext) {
        super(reactContext);
    }

    /**
     * Nome del modulo visibile in JS come NativeModules.ExitModule
     */
    @Override
    public String getName() {
        // Must match the name JS reads from NativeModules; renaming here without changing the JS
        // side leaves the module undefined there.
        return "ExitModule";
    }

    /**
     * Termina il processo Android corrente.
     */
    @ReactMethod
    public void killApp() {
        // Termina immediatamente il processo dell'app
        android.os.Process.killProcess(android.os.Process.myPid());
    }
}
