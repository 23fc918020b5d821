/*
 * Holds MatchPredictions entries and reads one prediction value by type and side.
 */
package com.torravio.f24.data.model.JsonResponse;

import com.torravio.f24.data.model.Statistics.MatchPredictions;

import java.util.ArrayList;

public class ListPredictions {

    public ArrayList<MatchPredictions> list;

    /**
     * Returns a field from the first entry whose type_id equals type and whose branch fits
     * teamType; entries whose branch doesn't fit are skipped, and 0 is returned when none fits.
     */
    public int get(int type, int teamType) {

        for (MatchPredictions pred : list) {
            if (pred.type_id == type) {
                if (type == MatchPredictions.PREDICTION_FT) {
                    if (teamType == 1) {
                        return pred.h;
                    } else if (teamType == 0) {
                        return pred.d;
                    } else if (teamType == 2) {
                        return pred.g;
                    }
                }
                // There is no teamType 0 case here, so 0 falls through to the next entry.
                if (type == MatchPredictions.PREDICTION_UO) {
                    if (teamType == 1) {
                        return pred.u;
                    } else if (teamType == 2) {
                        return pred.o;
                    }
                }
                // Works like the FT case, except that teamType 0 reads n instead of d.
                if (type == MatchPredictions.PREDICTION_NG) {
                    if (teamType == 1) {
                        return pred.h;
                    } else if (teamType == 0) {
                        return pred.n;
                    } else if (teamType == 2) {
                        return pred.g;
                    }
                }
            }
        }
        return 0;
    }
}
