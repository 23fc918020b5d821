/*
 * Holds an array of PlacementData entries in the public field list.
 */
package com.torravio.f24.data.model.JsonResponse;

import com.torravio.f24.data.model.PlacementData;

public class AdPlacementList {

    public PlacementData[] list;
}
