/*
 * Wraps an ArrayList of MatchAction entries in the public field list.
 */
package com.torravio.f24.data.model.JsonResponse;

import com.torravio.f24.data.model.MatchAction;

import java.util.ArrayList;

public class ListMatchActions {

    public ArrayList<MatchAction> list;

}
