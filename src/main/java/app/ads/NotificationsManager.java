/*
 * Tracks the user's per-match, per-team and per-competition notification masks and keeps Firebase
 * topic subscriptions and the push token in step with them. A set*Notifications call marks the
 * item's list entry as loading through startMaskUpdate, updates the item's topic and sends a
 * numbered command with sendCommand. onStatus handles the status messages for those commands and
 * either applies the mask or rolls the entry back. loadSubscriptions fills the three lists and the
 * static default masks from the start response and, once, resubscribes the category topics. The
 * token is guarded by lock, and only an empty token lets refreshToken fetch a new one.
 */
package app.ads;

import app.core.AppHolder;
import app.list.section.MessageFactory;
import app.messaging.Message2;
import app.messaging.MessageBus;
import app.messaging.MessageConstants;
import app.messaging.MessageListener;
import app.messaging.MessageStatus;
import app.state.AppServices;
import app.state.PushService;
import app.util.AppUtils;

import com.torravio.f24.data.model.DATA_TYPES;
import com.torravio.f24.data.model.JsonResponse.F24Device;
import com.torravio.f24.data.model.JsonResponse.StartResponse;
import com.torravio.f24.data.model.MatchData;
import com.torravio.f24.data.model.NotificationItemMask;
import com.torravio.f24.ui.app.AppConstants.SettingsKeys;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.messaging.FirebaseMessaging;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

public class NotificationsManager extends MessageListener {

    /**
     * The manager registers on this bus, and loading and result messages for items are posted back
     * through it.
     */
    MessageBus listener;

    /**
     * Empty until a token is fetched. unregisterToken and resetNotifications set the text "null"
     * instead, which refreshToken treats as already set.
     */
    String token;
    /**
     * Raw lists of NotificationItemMask with one entry per item id. loadSubscriptions replaces
     * them wholesale and the mask helpers edit them in place. They stay null until a start
     * response with a user arrives.
     */
    public volatile ArrayList matchMasks;
    public volatile ArrayList teamMasks;
    public volatile ArrayList competitionMasks;

    Object lock = new Object();

    /**
     * These are shared by every instance. loadSubscriptions loads them from preferences, and
     * getAvailableMask and getMatchStatus fall back on them.
     */
    public static int defaultCompetitionMask;
    public static int defaultMatchMask;
    public static int defaultTeamMask;

    public NotificationsManager(MessageBus mbus)
    {
        this.listener = mbus;
        // Registering as "Notifications" lets the bus deliver command replies to onStatus.
        mbus.register("Notifications",this);
        token = "";
    }

    private void updateTopic(int i_id, int mask, String topic_prefix )
    {

        // The language is narrowed to it, de or es, and anything else becomes en. So id 57 with
        // prefix MT on a French device gives topic 3-en-T-MT57.
        String lang = AppUtils.getLanguage();
        if (!lang.equalsIgnoreCase("it") && !lang.equalsIgnoreCase("de") && !lang.equalsIgnoreCase("es"))
            lang = "en";


        // Only zero versus non-zero matters here: a zero mask unsubscribes the item's own topic
        // and any other value subscribes it.
        if(mask==0)
        {
            final String topic = "3-"+lang+"-T-"+topic_prefix+i_id;
            FirebaseMessaging.getInstance().unsubscribeFromTopic(topic)
                    .addOnCompleteListener(new OnCompleteListener() {
                        @Override
                        public void onComplete(Task task) {
                            AppUtils.logDebug("TOPIC UNSUBSCRIBED TO "+topic);
                        }
                    });
        } else {
            final String     topic ="3-"+lang+"-T-"+topic_prefix+i_id;
            FirebaseMessaging.getInstance().subscribeToTopic(topic)
                    .addOnCompleteListener(new OnCompleteListener() {
                        @Override
                        public void onComplete(Task task) {
                            AppUtils.logDebug("TOPIC SUBSCRIBED TO "+topic);
                        }
                    });
        }
    }



     /**
      * Subscribes the category topics for a mask and never unsubscribes any. Each primaryCodes key
      * whose bits are all in mask gives prefix-name, and each secondaryCodes key not fully in mask
      * gives prefix-n-name. With mask 5, a primary key 4 is subscribed, and a secondary key 2 is
      * subscribed in its n- form, mirroring NotificationTopic.updateTopic.
      */
     private void resubscribeTopics(String topic_prefix,int mask)
     {
         for(Map.Entry<Integer,String> entry : (Set<Map.Entry<Integer,String>>) NotificationEventSet.primaryCodes.entrySet())
         {
             if((entry.getKey() & mask)==entry.getKey())
             {
                 final String t = topic_prefix+"-"+entry.getValue();
                 FirebaseMessaging.getInstance().subscribeToTopic(t).addOnCompleteListener(new OnCompleteListener() {
                     @Override
                     public void onComplete(Task task) {
                         AppUtils.logDebug("TOPIC SUBSCRIBED   TO " + t);
                     }
                 });

             }
         }

         for(Map.Entry<Integer,String> entry : (Set<Map.Entry<Integer,String>>) NotificationEventSet.secondaryCodes.entrySet())
         {
             if((entry.getKey() & mask)!=entry.getKey())
             {
                 final String t = topic_prefix+"-n-"+entry.getValue();
                 FirebaseMessaging.getInstance().subscribeToTopic(t).addOnCompleteListener(new OnCompleteListener() {
                     @Override
                     public void onComplete(Task task) {
                         AppUtils.logDebug("TOPIC SUBSCRIBED   TO " + t);
                     }
                 });

             }
         }
     }

    /**
     * @return true if processed
     */
    boolean applyMask(ArrayList masks, int id, int mask)
    {
        // Only an existing entry is changed, so an unknown id returns false. A zero mask removes
        // the entry; any other value stores it and clears loading. Returning right after remove
        // keeps the iterator from advancing over the changed list.
        if (masks != null) {
            Iterator<NotificationItemMask> i = masks.iterator();
            while (i.hasNext())
            {
                NotificationItemMask push_mask = i.next();
                if (push_mask.id == id) {
                    if (mask == 0) {
                        masks.remove(push_mask);
                        return true;
                    } else {
                        push_mask.notifications = mask;
                        push_mask.loading = false;
                        return true;
                    }

                }
            }
        }
        return false ;
    }

    /**
     * @return true if new value to set
     */
    boolean startMaskUpdate(ArrayList masks, int id, int mask)
    {
        // An existing entry with the same mask needs no request, so the result is false. A
        // different mask only marks the entry loading, because applyMask writes the new value once
        // the reply succeeds.
        if (masks != null) {
            Iterator<NotificationItemMask> i = masks.iterator();
            while (i.hasNext())
            {
                NotificationItemMask push_mask = i.next();
                if (push_mask.id == id) {
                    if (push_mask.notifications == mask) return false;
                    push_mask.loading = true;
                    return true;
                }
            }
        }

        // A new id asking for nothing needs no request. Otherwise a placeholder with notifications
        // 0 is appended, so failMaskUpdate can drop it again and getNotifications reports 0 while
        // it loads.
        if(mask==0) return false;

        NotificationItemMask new_mask = new NotificationItemMask();
        new_mask.id = id;
        new_mask.notifications = 0;
        new_mask.loading = true;

        masks.add(new_mask);
        return true;
    }

    /**
     * Rolls back a rejected request. It clears loading and removes, through the iterator, an entry
     * whose notifications is still 0, as a startMaskUpdate placeholder is. It returns false when
     * no entry has the id.
     */
    boolean failMaskUpdate(ArrayList masks, int id)
    {
        Iterator<NotificationItemMask> i = masks.iterator();
        while (i.hasNext())
        {
            NotificationItemMask mask = i.next();
            if (mask.id == id)
            {
                mask.loading = false;
                if(mask.notifications==0)
                    i.remove();
                return true;
            }
        }
        return false ;
    }

    public void  setMatchNotifications(final int match_id,  int mask )
    {
        AppHolder.getInstance();

        // The match must already be in the match loader, because its teams and competition supply
        // the extra masks.
        MatchData match = (MatchData) AppServices.getInstance().getMatchLoader().getItem(match_id);

        int team1 = getNotifications(1,match.home.team_id,false);
        int team2 = getNotifications(1,match.guest.team_id,false);
        int comp  = getNotifications(2,match.competition.id,false);

        // Explicit team and competition masks are merged in so the match entry carries their bits
        // too. A requested 1 with home team 4, guest 0 and competition 8 gives 13.
        mask = mask | team1 | team2 | comp;

        AppUtils.logDebug("SET MASK: "+Integer.valueOf(mask).toString()+ "" +
                " t1: "+Integer.valueOf(team1).toString()+
                " t2: "+Integer.valueOf(team2).toString()+
                " comp: "+Integer.valueOf(comp).toString());


        if(startMaskUpdate(matchMasks,match.id,mask))
        {
            updateTopic(match_id,mask,"M");

            // Command 15 carries id and mask joined by the separator. onStatus handles its reply
            // against matchMasks.
            this.sendCommand(15,match.id+MessageConstants.SEPARATOR+mask);
            // This is posted as LOADING now; onStatus posts a code-29 SUCCESS message for the same
            // item when the reply arrives.
            Message2 message2 = MessageFactory.intResult(29, match_id, DATA_TYPES.MATCH_DTYPE);
            listener.post(MessageStatus.NTFY_MSG_STATUS_API_LOADING, message2);
            AppServices.getInstance().getMatchLoader().notifyItem(match, MessageFactory.UpdateStatus.UPDATED, message2);

        }
    }
    public void  setTeamNotifications(int teamId, int  mask )
    {
        AppHolder.getInstance();

        // Unknown teams are ignored. Unlike matches, the mask is used as given, with no merging.
        if(AppServices.getInstance().getFileManager().getTeam(teamId)==null) return;

        if(startMaskUpdate(teamMasks,teamId,mask))
        {
            // Prefix MT and command 23 pair this request with the teamMasks branch of onStatus.
            updateTopic(teamId,mask,"MT");

            Message2 message2 = MessageFactory.intResult(29, teamId, DATA_TYPES.TEAM_DTYPE);
            listener.post(MessageStatus.NTFY_MSG_STATUS_API_LOADING, message2);
            this.sendCommand(23,teamId+MessageConstants.SEPARATOR+mask);
            AppServices.getInstance().getFileManager().notifyItem(AppServices.getInstance().getFileManager().getTeam(teamId), MessageFactory.UpdateStatus.UPDATED, message2);
        }
    }

    public boolean isTeamEnabled(int id)
    {
        // A team counts as enabled only if its entry holds a non-zero mask, so a placeholder still
        // loading reads false.
        if (teamMasks != null) {
            Iterator<NotificationItemMask> i = teamMasks.iterator();
            while (i.hasNext())
            {
                NotificationItemMask mask = i.next();
                if (mask.id == id) {
                    if(mask.notifications!=0) return true;
                    return false;
                }
            }
        }

        return false;
    }
    public void  unregisterToken()
    {
        // Turns the enabled preference off, sets token to "null" so later refreshToken calls
        // return early, and clears the session device's push fields. It then posts message 1 with
        // a fifth argument of 0, where enableNotifications passes 1 and resetNotifications passes
        // 2.
        synchronized (lock) {
            AppUtils.putBooleanPref(SettingsKeys.settingsKeys[3], false);
            this.setToken("null");


            F24Device device = AppServices.getInstance().getSession().device;
            if (device != null) {
                device.notifications_enabled = false;
                device.notifications_token = null;
            }

            AppHolder.sendMessage(AppHolder.mainHandler, 1, null, 0, 0, 1000);
        }
    }

    public void  setToken(String token)
    {
        // setToken takes the lock itself, so the token callbacks still write under it even when
        // they run after refreshToken or enablePush has left its block.
        synchronized (lock) {
            this.token = token;
        }
    }

    @Override
    public void  onStatus(MessageStatus status, Message2 message2, int code, String info)
    {
        AppUtils.logDebug("MESSAGE_RECEIVED 'notificationsManager' ==> [" + message2.getId()+
                "] " + status.toString() + " -> " + System.currentTimeMillis());

        // The data is split the way the set methods build it, item id then mask. The first field
        // is therefore a match, team or competition id, depending on the command.
        String[] temp = message2.getData().split(MessageConstants.SEPARATOR);
        String  i_match_id_s = temp[0];
        String    i_mask_s  = temp[1];

        if (i_match_id_s==null||i_mask_s==null ) {
            return;
        }

        int     mask;

        int i_match_id = Integer.parseInt(i_match_id_s);
        mask = Integer.parseInt(i_mask_s);



        // Commands 19, 23 and 15 map to competitionMasks, teamMasks and matchMasks. ERROR rolls
        // the entry back, SUCCESS applies the mask, and any other status returns before complete
        // is called.
        if(message2.getCommand()==19)
        {
            if(status==MessageStatus.NTFY_MSG_STATUS_API_ERROR)
            {
                failMaskUpdate(competitionMasks,i_match_id);
            } else if(status==MessageStatus.NTFY_MSG_STATUS_API_SUCCESS)
            {
                applyMask(competitionMasks,i_match_id,mask);
            } else
                return;

            // complete and the result message follow either outcome. The follow-up is posted as
            // SUCCESS in both cases, and the list entry carries the actual result.
            complete(message2);
            Message2 m = MessageFactory.stringResult(29, i_match_id_s, DATA_TYPES.COMPETITION_DTYPE);
            listener.post(MessageStatus.NTFY_MSG_STATUS_API_SUCCESS, m);
        }

        if(message2.getCommand()==23)
        {
            if(status==MessageStatus.NTFY_MSG_STATUS_API_ERROR)
            {
                failMaskUpdate(teamMasks,i_match_id);
            } else    if(status==MessageStatus.NTFY_MSG_STATUS_API_SUCCESS)
            {
                applyMask(teamMasks,i_match_id,mask);
            } else return;

            complete(message2);
            Message2 m = MessageFactory.stringResult(29, i_match_id_s, DATA_TYPES.TEAM_DTYPE);
            listener.post(MessageStatus.NTFY_MSG_STATUS_API_SUCCESS,m);
        }

        if(message2.getCommand()==15) {
            if(status==MessageStatus.NTFY_MSG_STATUS_API_ERROR)
            {
                failMaskUpdate(matchMasks,i_match_id);
            } else if(status==MessageStatus.NTFY_MSG_STATUS_API_SUCCESS)
            {
                applyMask(matchMasks,i_match_id,mask);
            } else
                return;

            complete(message2);
            Message2 m = MessageFactory.stringResult(29, i_match_id_s, DATA_TYPES.MATCH_DTYPE);
            listener.post(MessageStatus.NTFY_MSG_STATUS_API_SUCCESS, m);
        }

    }

    public void  refreshToken()
    {

        synchronized (lock) {

            AppUtils.logDebug("###################### TOKEN CHECK ");
            // Any non-empty token, including "null" after unregisterToken or resetNotifications,
            // means no fetch; only the initial empty value lets one through.
            if (!token.equals("")) {
                AppUtils.logDebug("###################### TOKEN CHECK update_token -");
                return;
            }

            boolean enabled = AppUtils.getBooleanPref(SettingsKeys.settingsKeys[3], SettingsKeys.settingsDefaults[3]);

            // With push switched off in preferences, only the main-handler message is posted.
            if (!enabled) {
                AppHolder.sendMessage(AppHolder.mainHandler, 1, null, 0, 0, 1000);
                return;
            }

            // The device is read before the asynchronous fetch, so the callback compares against
            // the session device as it was at this call.
            final F24Device device = AppServices.getInstance().getSession().device;

            FirebaseMessaging.getInstance().getToken()
                    .addOnCompleteListener(new OnCompleteListener<String>() {
                        @Override
                        public void onComplete(Task<String> task) {
                            if (!task.isSuccessful()) {
                                AppUtils.logDebug("Fetching FCM registration token failed " + task.getException());
                                return;
                            }

                            // Get new FCM registration token
                            AppUtils.logDebug("Installation auth token: " + task.getResult());

                            // Every registered token carries the FBC- prefix, and the comparison
                            // below uses the prefixed form.
                            String token_temp = "FBC-" + task.getResult();

                            if (device != null) {
                                boolean update = true;

                                // Registration is skipped only when the device already holds this
                                // exact token with notifications enabled. When it is skipped, or
                                // the device is null, token stays empty, so the next refreshToken
                                // fetches again.
                                if (device.notifications_token != null) {
                                    if (device.notifications_token.equals(token_temp)
                                            && device.notifications_enabled) {
                                        update = false;
                                    }
                                }


                                if (update) {
                                    AppUtils.logDebug("###################### TOKEN REFRESH " + token_temp + " old:" + device.notifications_token);
                                    setToken(token_temp);
                                    PushService.getInstance().registerPushToken(token_temp);
                                }
                            }
                        }
                    });
        }
    }

    public boolean isCompetitionEnabled(int id)
    {
        // This follows the same rule as isTeamEnabled, applied to competitionMasks.
        if (competitionMasks != null) {
            Iterator<NotificationItemMask> i = competitionMasks.iterator();
            while (i.hasNext())
            {
                NotificationItemMask mask = i.next();
                if (mask.id == id) {
                    if(mask.notifications!=0) return true;
                    return false;
                }
            }
        }
        return false;
    }


    public void disablePush() {
        synchronized (lock) {
            AppUtils.logDebug("Disabling Push");
            // Unregisters only when the session device exists and is currently enabled. The token
            // and preferences are left as they are.
            F24Device device = AppServices.getInstance().getSession().device;
            if (device != null)
                if (device.notifications_enabled)
                    PushService.getInstance().unregisterPushToken();
        }
    }

    public boolean enablePush()
    {
        synchronized (lock) {
            AppUtils.logDebug("Enabling Push");
            // Unlike refreshToken, this always re-registers, with no check of the device or the
            // existing token.
            FirebaseMessaging.getInstance().getToken()
                    .addOnCompleteListener(new OnCompleteListener<String>() {
                        @Override
                        public void onComplete(Task<String> task) {
                            if (!task.isSuccessful()) {
                                AppUtils.logDebug("Fetching FCM registration token failed " + task.getException());
                                return;
                            }

                            AppUtils.logDebug("Installation auth token: " + task.getResult());
                            String str = "FBC-" + task.getResult();

                            setToken(str);
                            PushService.getInstance().registerPushToken(str);
                        }

                    });
            // The result is always true and is returned before the token arrives; a failed fetch
            // only logs.
            return true;
        }
    }

    // Topic Notifications
    public int getAvailableMask(int type)
    {
        // Types 0, 1 and 2 read the stored match, team and competition masks, falling back to the
        // static defaults; any other type gives 0. loadSubscriptions writes these same preference
        // keys.
        switch(type)
        {
            case 0:
                return AppUtils.getIntPref(SettingsKeys.settingsKeys[4], defaultMatchMask);
            case 1:
                return AppUtils.getIntPref(SettingsKeys.settingsKeys[10], defaultTeamMask);
            case 2:
                return AppUtils.getIntPref(SettingsKeys.settingsKeys[11], defaultCompetitionMask);
            default:
                return 0;
        }
    }

    public int getMaskForType(int type,int id)
    {
        // Matches get a mask computed from the match itself. Teams and competitions use the stored
        // type-wide mask, and id is ignored.
        if(type == 0)
            return getMatchMask(id);
        return getAvailableMask(type);
    }

    public int getNotifications(final int type, final int id, boolean include_default_subscriptions)
    {
        int mask = 0;
        // The default only seeds the result: an item entry replaces it rather than adding to it.
        // So a stored team mask of 6 with an entry of 1 gives 1.
        if(include_default_subscriptions)
             mask = getMaskForType(type,id);

        ArrayList masks =  null;
        switch(type)
        {
            case 0:
                masks = matchMasks;
                break;
            case 1:
                masks = teamMasks;
                break;
            case 2:
                masks = competitionMasks;
                break;
        }

        if(masks!=null)
        {
            // The loop does not stop at the first hit, so with duplicate ids the last entry wins.
            // Types outside 0 to 2 leave masks null and return the seed, which is 0 for them.
            Iterator<NotificationItemMask> i = masks.iterator();
            while (i.hasNext())
            {
                NotificationItemMask push_mask = i.next();
                if (push_mask.id == id)
                    mask = push_mask.notifications;
            }
        }
        return mask;
    }

    // Topic Notifications
    public int getMatchMask(int id)
    {
        // Merges the stored match mask with both teams' and the competition's explicit masks, then
        // keeps only the flags the match offers. For example, 3 | 4 | 0 | 8 gives 15, and with
        // available_notifications 6 the result is 6.
        MatchData match = (MatchData) AppServices.getInstance().getMatchLoader().getItem(id);


        int mask_match = getAvailableMask(0);
        int availableMask = match.available_notifications;

        int mask_team1 = getNotifications(1,match.home.team_id,false);
        int mask_team2 = getNotifications(1,match.guest.team_id,false);

        int mask_compe = getNotifications(2,match.competition.id,false);

        return ((mask_match|mask_team1|mask_team2|mask_compe) & availableMask);
    }

    public HashMap  getMatchMaskMap(int id)
    {
        // Key 0 is the key NotificationTopic's constructor reads from its team map. The value
        // merges team and competition masks without the match preference or the available filter.
        HashMap map = new HashMap();
        MatchData match = (MatchData) AppServices.getInstance().getMatchLoader().getItem(id);
        int mask_team1 = getNotifications(1,match.home.team_id,false);
        int mask_team2 = getNotifications(1,match.guest.team_id,false);
        int mask_compe = getNotifications(2,match.competition.id,false);

        map.put(0,mask_team1|mask_team2|mask_compe);
        return map;

    }

    public String getToken()
    {
        synchronized (lock) {
            return token;
        }
    }

    public int getMatchStatus(MatchData match)
    {

        // The checks run in a fixed precedence: an enabled competition wins, then either enabled
        // team, then the match's own entry. Competition and team hits use the static defaults, not
        // the stored preference masks.
        if(match.available_notifications==0) return 0;

        if (match.competition!=null) {
            if (isCompetitionEnabled(match.competition.id)) {
                return (match.available_notifications & defaultCompetitionMask);
            }
        }

        // Teams selected and competition not selected
        if(isTeamEnabled(match.home.team_id)||isTeamEnabled(match.guest.team_id))
        {
            return (match.available_notifications & defaultTeamMask);
        }

        if (matchMasks != null) {
            Iterator<NotificationItemMask> i = matchMasks.iterator();
            while (i.hasNext()) {
                NotificationItemMask mask = i.next();
                // A match entry still waiting for its reply reports 0, and a settled one reports
                // everything the match offers.
                if (mask.id == match.id) {
                    if (mask.loading) return 0;
                    return match.available_notifications;
                }
            }
        }

        // The value -1 separates "no entry at all" from 0, which means nothing is available or a
        // request is pending.
        return -1; // unknown
    }

    public void resetNotifications()
    {
        synchronized (lock) {
            // The token becomes "null" on this manager and on the one AppServices returns, which
            // blocks refreshToken. Message 1 goes out with argument 2.
            setToken("null");
            AppServices.getInstance().getNotificationsManager().setToken("null");
            AppHolder.sendMessage(AppHolder.mainHandler, 1, null, 0, 2, 1000);
        }
    }

    public void enableNotifications()
    {
        synchronized (lock) {
            // The device takes whatever token is current, which may still be empty or "null" if no
            // fetch has completed.
            AppUtils.putBooleanPref(SettingsKeys.settingsKeys[3], true);
            F24Device device = AppServices.getInstance().getSession().device;
            if (device != null) {
                device.notifications_enabled = true;
                device.notifications_token = getToken();
            }

            AppHolder.sendMessage(AppHolder.mainHandler, 1, null, 0, 1, 1000);
        }
    }

    public void setCompetitionNotifications(int  competitionId,  int mask )
    {

        AppHolder.getInstance();

        // Unknown competitions are ignored, and the mask is used as given.
        if(AppServices.getInstance().getCompetitionStore().getCompetition(competitionId)==null) return;

        if(startMaskUpdate(competitionMasks,competitionId,mask))
        {
            // Prefix MCP and command 19 pair this request with the competitionMasks branch of
            // onStatus.
            updateTopic(competitionId, mask, "MCP");

            Message2 message2 = MessageFactory.intResult(29, competitionId, DATA_TYPES.COMPETITION_DTYPE);
            listener.post(MessageStatus.NTFY_MSG_STATUS_API_LOADING, message2);
            this.sendCommand(19,competitionId+MessageConstants.SEPARATOR+mask);
            AppServices.getInstance().getCompetitionStore().notifyItem(AppServices.getInstance().getCompetitionStore().getCompetition(competitionId), MessageFactory.UpdateStatus.UPDATED, message2);

        }
    }

    public void loadSubscriptions(StartResponse response)
    {
        // Only types named in the configure map reload their default; the others keep their
        // earlier static value. Each falls back to the same fixed literal when its preference is
        // unset.
        if(response!=null&&response.session!=null&&response.session.configure!=null)
        {
            Set<String> set = response.session.configure.notifications.keySet();
            Iterator it = set.iterator();
            while(it.hasNext())
            {
                String notification_type = (String)it.next();

                if(notification_type.equals("competitions")){
                    defaultCompetitionMask = AppUtils.getIntPref(SettingsKeys.settingsKeys[11],129043);
                }

                if(notification_type.equals("matches")){
                    defaultMatchMask = AppUtils.getIntPref(SettingsKeys.settingsKeys[4],129043);
                }

                if(notification_type.equals("teams")){
                    defaultTeamMask = AppUtils.getIntPref(SettingsKeys.settingsKeys[10],129043);
                }
            }
        }

        AppUtils.logDebug("Topic COMP  selected: " + defaultCompetitionMask);
        AppUtils.logDebug("Topic MATCH selected: " + defaultMatchMask);
        AppUtils.logDebug("Topic TEAM  selected: " + defaultTeamMask);


        // Without a user the lists keep their old values, which stay null if they were never set.
        if(response!=null && response.user!=null)
        {

            if(response.user.competitions!=null)
                 competitionMasks = response.user.competitions.list;
            else competitionMasks = new ArrayList();

            if(response.user.teams!=null)
                 teamMasks = response.user.teams.list;
            else teamMasks = new ArrayList();

            if(response.user.matches!=null)
                 matchMasks = response.user.matches.list;
            else matchMasks = new ArrayList();
        }

        // This block runs once: the preference defaults to true and is set false at the end, so
        // later start responses only refresh the lists.
        if(AppUtils.getBooleanPref("subscribeNotifications", true))
        {
            //reset subscription
            int mask;
            // The competition topic mask is the OR of every competition entry, so entries of 1 and
            // 4 give 5; with no entries, the default is used. Teams follow the same rule, while
            // matches always use defaultMatchMask.
            if(competitionMasks!=null && competitionMasks.size()>0)
            {
                mask = 0;
                Iterator i = competitionMasks.iterator();
                while (i.hasNext()) {
                    NotificationItemMask m = (NotificationItemMask) i.next();
                    AppUtils.logDebug("Topic COMP " + m.id + " -> " + m.notifications);
                    mask = mask | m.notifications;
                }
            } else mask = defaultCompetitionMask;

            int team_mask;
            if(teamMasks!=null && teamMasks.size()>0)

            {
                team_mask = 0;
                Iterator i = teamMasks.iterator();
                while (i.hasNext()) {
                    NotificationItemMask m = (NotificationItemMask) i.next();
                    team_mask = team_mask | m.notifications;
                }
            } else team_mask = defaultTeamMask;

            AppUtils.logDebug("Topic COMP  using: " + mask);
            AppUtils.logDebug("Topic MATCH using: " + defaultMatchMask);
            AppUtils.logDebug("Topic TEAM  using: " + team_mask);
            // Each mask is stored back under the key getAvailableMask reads, so the type-wide
            // masks afterwards reflect what was subscribed here.
            resubscribeTopics("MCP", mask);
            AppUtils.putIntPref(SettingsKeys.settingsKeys[11], mask);

            resubscribeTopics("M", defaultMatchMask);
            AppUtils.putIntPref(SettingsKeys.settingsKeys[4], defaultMatchMask);

            resubscribeTopics("MT", team_mask);
            AppUtils.putIntPref(SettingsKeys.settingsKeys[10], team_mask);
            AppUtils.putBooleanPref("subscribeNotifications", false);
        }


    }
}
