/*
 * Holds one titled group of match odds, with header labels and Odd entries.
 */
package com.torravio.f24.data.model;

import java.util.ArrayList;

public class MatchOdds {
    public String title;
    public ArrayList<String> header;
    public int type_id;
    public String display;
    public ArrayList<Odd> list;
}
