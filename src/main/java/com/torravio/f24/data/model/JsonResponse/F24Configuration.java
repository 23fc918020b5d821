/*
 * Holds a map from String keys to Integer values in the notifications field.
 */
package com.torravio.f24.data.model.JsonResponse;

import java.util.HashMap;

public class F24Configuration {

    public HashMap<String, Integer> notifications;
}
