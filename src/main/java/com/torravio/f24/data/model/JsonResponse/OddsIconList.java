/*
 * Holds an array of AdvertsingData entries in the public field list.
 */
package com.torravio.f24.data.model.JsonResponse;

import com.torravio.f24.data.model.AdvertsingData;

public class OddsIconList {

    public AdvertsingData[] list;

}
