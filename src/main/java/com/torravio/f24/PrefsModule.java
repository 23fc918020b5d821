package com.torravio.f24;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.WritableMap;

import java.util.Map;

/**
 * Modulo nativo React Native per leggere SharedPreferences Android
 * salvate nativamente.
 */
public class PrefsModule extends ReactContextBaseJavaModule {

    // Nome delle SharedPreferences con i preferiti
    private static final String PREFS_NAME = "PREFERENCES";
    // Chiave in cui vengono salvati i preferiti
    private static final String KEY_USER_FAVORITES = "userFavorites";

    public PrefsModule(ReactApplicationContext reactContext) {
        super(reactContext);
    }

    /**
     * Nome del modulo visibile da JS come NativeModules.PrefsModule
     */
    @Override
    public String getName() {
        return "PrefsModule";
    }

    /**
     * Legge la stringa dei preferiti salvata in SharedPreferences.
     * Ritorna null se la chiave non esiste o è vuota.
     */
    @ReactMethod
    public void getUserFavorites(Promise promise) {
        try {
            SharedPreferences prefs = getReactApplicationContext()
                    .getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
            String value = prefs.getString(KEY_USER_FAVORITES, "");
            // Stored empty strings and missing keys both resolve to null in JS.
            if (value == null || value.isEmpty()) {
                promise.resolve(null);
            } else {
                promise.resolve(value);
            }
        } catch (Exception e) {
            promise.reject("ERR_PREFS_GET", e);
        }
    }

    /**
     * Cancella la chiave userFavorites da SharedPreferences.
     */
    @ReactMethod
    public void clearUserFavorites(Promise promise) {
        try {
            SharedPreferences prefs = getReactApplicationContext()
                    .getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
            // remove() + commit() sincrono
            boolean removed = prefs.edit()
                    .remove(KEY_USER_FAVORITES)
                    .commit();
            promise.resolve(removed);
        } catch (Exception e) {
            promise.reject("ERR_PREFS_CLEAR", e);
        }
    }

    private static final String HEADERS_PREFS = "HeadersPersistence";

    /**
     * Legge le SharedPreferences "HeadersPersistence" e restituisce una WritableMap
     * con tutti i valori decodificati. Ritorna null se non ci sono valori.
     */
    @ReactMethod
    public void getHeadersPersistence(Promise promise) {
        try {
            SharedPreferences prefs = getReactApplicationContext()
                    .getSharedPreferences(HEADERS_PREFS, Context.MODE_PRIVATE);

            Map<String, ?> all = prefs.getAll();
            // No stored entries resolve to null, not an empty map.
            if (all == null || all.isEmpty()) {
                promise.resolve(null);
                return;
            }

            WritableMap result = Arguments.createMap();
            // Entries of every stored type are turned to strings; null values are skipped, so
            // those keys do not appear in the map.
            for (Map.Entry<String, ?> entry : all.entrySet()) {
                Object val = entry.getValue();
                if (val != null) {
                    // Usa Uri.decode su tutti i campi per annullare l'encoding dei valori salvati
                    String str = Uri.decode(String.valueOf(val));
                    result.putString(entry.getKey(), str);
                }
            }
            promise.resolve(result);
        } catch (Exception e) {
            promise.reject("ERR_PREFS_HEADERS", e);
        }
    }
}
