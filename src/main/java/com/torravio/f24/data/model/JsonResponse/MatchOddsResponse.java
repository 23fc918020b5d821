/*
 * Holds a list of odds providers, an OddInterface of assets, and an int r.
 */
package com.torravio.f24.data.model.JsonResponse;

import com.torravio.f24.data.model.MatchProviderInfo;
import com.torravio.f24.data.model.OddInterface;

import java.util.ArrayList;

public class MatchOddsResponse {

    public ArrayList<MatchProviderInfo> providers;
    public OddInterface assets;
    /**
     * Defaults to -1 rather than the 0 that Java gives unset int fields.
     */
    public int r = -1;
}
