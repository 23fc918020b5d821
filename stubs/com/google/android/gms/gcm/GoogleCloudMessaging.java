// Stand-in for legacy GCM's GoogleCloudMessaging (play-services-gcm is not served): the token scope.
package com.google.android.gms.gcm;

public class GoogleCloudMessaging {
    public static final String INSTANCE_ID_SCOPE = "GCM";
}
