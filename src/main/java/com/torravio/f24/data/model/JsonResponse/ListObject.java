/*
 * Wraps an untyped ArrayList of Object entries in the public field list.
 */
package com.torravio.f24.data.model.JsonResponse;

import java.util.ArrayList;

public class ListObject {
    public ArrayList<Object> list;

}
