/*
 * Groups application info, session and user objects into a single start result.
 */
package com.torravio.f24.data.model.JsonResponse;

import com.torravio.f24.data.model.ApplicationInfo;
import com.torravio.f24.data.model.Session;
import com.torravio.f24.data.model.User;

public class StartResponse {

    public ApplicationInfo application;
    public Session session;
    public User user;

}
