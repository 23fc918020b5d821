/*
 * Holds OddInfo entries and offers a lookup by id.
 */
package com.torravio.f24.data.model.JsonResponse;

import java.util.ArrayList;

public class ListOdds {

    public ArrayList<OddInfo> list;

    /**
     * Returns the first OddInfo whose id matches, or null if none does; a null list throws
     * NullPointerException.
     */
    public OddInfo get(int id) {

        for (OddInfo oddInfo : list) {
            if (oddInfo.id == id) {
                return oddInfo;
            }
        }
        return null;
    }
}
