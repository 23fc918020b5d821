/*
 * Channel entry holding a link URL and its tracking URLs, exposed through plain getters.
 */
package com.torravio.f24.data.model;

import app.list.section.Competition;

public class BettingChannel extends Competition {

    public String tg;
    public String[] track;

    public String getChannelUrl() {
        return tg;
    }

    public String[] getTrackingUrls() {
        return track;
    }
}
