/*
 * Holds one notification flag (a bit mask) for an item and keeps a Firebase topic subscription in
 * step with its enabled state. The constructor derives three booleans by testing the mask against
 * three notification values. toggle flips enabled and then subscribes or unsubscribes the matching
 * topic.
 */
package app.ads;

import app.util.AppUtils;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.messaging.FirebaseMessaging;

import java.util.HashMap;

public class NotificationTopic
{
    public int id;
    public int mask;
    public int     type;
    public boolean enabled;
    public boolean matchEnabled;
    public boolean teamEnabled;

    public NotificationTopic(int mask, int id, int i_contruct_type, int match_notifications, HashMap team_notifications, int competition_notifications)
    {
        this.mask      = mask;
        this.id        = id;
        type           = i_contruct_type;
        enabled        = hasFlag(match_notifications);
        // A null map counts as the value 0. Otherwise the entry under key 0 is unboxed, which is
        // the key getMatchMaskMap fills.
        teamEnabled    = hasFlag(team_notifications!=null?(int)team_notifications.get(0):0);
        matchEnabled   = hasFlag(competition_notifications);
    }

    public boolean hasFlag(int notifications )
    {
        // Every bit of mask must be present. Mask 4 with value 6 gives 4, so true; with value 2 it
        // gives 0, so false. A mask of 0 is true for any value.
        return ((notifications & mask)==mask);
    }

    public void setEnabled(boolean setEnabled) {
        enabled = setEnabled;
    }

    public void  toggle(final int matchId)
    {
        enabled = !enabled;

        updateTopic(matchId);
    }

    private void updateTopic(final int matchId)
    {
        boolean    type;

        String topic_prefix="";


        // matchId selects the prefix: 0 gives M, 2 gives MCP, and any other value gives MT.
        if (matchId == 0)  {
            topic_prefix = "M";
        } else if (matchId == 2) {
            topic_prefix = "MCP";
        } else {
            topic_prefix = "MT";
        }


        final String topic;
        String topicName = (String) NotificationEventSet.primaryCodes.get(mask);

        // flags without a plain topic use the negated ("n-") topic, so the subscription is inverted
        if(topicName!=null)
            type = enabled;
        else
        {
            // This path is taken only when primaryCodes has no name for the mask, so enabling
            // unsubscribes from the n- topic and disabling subscribes to it.
            topicName = (String) NotificationEventSet.secondaryCodes.get(mask);
            type = !enabled;
            topicName = "n-"+topicName;
        }

        topic = topic_prefix+"-"+topicName;


        // Both Firebase calls are asynchronous and their listeners only log, so enabled has
        // already flipped whether or not the request succeeds.
        if(!type)
        {
            FirebaseMessaging.getInstance().unsubscribeFromTopic(topic)
                    .addOnCompleteListener(new OnCompleteListener() {
                        @Override
                        public void onComplete(Task task)
                        {
                            AppUtils.logDebug("TOPIC UNSUBSCRIBED TO "+topic);
                        }
                    });
        } else {
            FirebaseMessaging.getInstance().subscribeToTopic(topic)
                    .addOnCompleteListener(new OnCompleteListener() {
                        @Override
                        public void onComplete(Task task)
                        {
                            AppUtils.logDebug("TOPIC SUBSCRIBED   TO " + topic);
                        }
                    });
        }

    }

}
