/*
 * Extends Competition with a notifications-enabled flag and a notifications token string.
 */
package com.torravio.f24.data.model.JsonResponse;

import app.list.section.Competition;

public class F24Device extends Competition{

    public boolean notifications_enabled;
    public String notifications_token;
}
