/*
 * Adds a flag bitmask to Competition.
 */
package com.torravio.f24.data.model.JsonResponse;

import app.list.section.Competition;

public class OddInfo extends Competition {

    public static int MASK_EMPTY = 0;
    public static int MASK_BET = 2;
    public static int MASK_TV = 4;

    public int mask = MASK_EMPTY;

    /**
     * True only if all bits of tag are set in mask, so mask 6 passes both 2 and 4.
     */
    public boolean hasTag(int tag){
        return(mask & tag) == tag;
    }

}
