/*
 * Holds the notification topics a user can toggle, one NotificationTopic per event bit, and
 * combines their enabled state into a bit mask. The constructor adds twelve topics, each given the
 * category, match settings and team index. applySoundType and applyFilter then set which topics
 * are enabled from masks read from the notifications manager. Static helpers map event type
 * numbers to a label and a sound name, and two static maps give short codes for the same bits the
 * topics use.
 */
package app.ads;

import com.torravio.f24.R;
import com.torravio.f24.ui.app.F24;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import app.state.AppServices;
import app.util.AppUtils;

public class NotificationEventSet
{
    public ArrayList<NotificationTopic> items;

    int category;
	int teamIndex;
    /**
     * Together with primaryCodes, keyed by exactly the twelve topic masks: three here and nine
     * there.
     */
    public static Map secondaryCodes = new HashMap();
    public static Map primaryCodes   = new HashMap();

	HashMap matchSettings;

    static {
        secondaryCodes.put(1024, "RMD");
        secondaryCodes.put(131072, "SHD");
        secondaryCodes.put(64, "YC");

        primaryCodes.put(1, "GL");
        primaryCodes.put(2, "GLS");
        primaryCodes.put(16, "RC");
        primaryCodes.put(2048, "PFH");
        primaryCodes.put(4096, "PHT");
        primaryCodes.put(8192, "PSH");
        primaryCodes.put(16384, "PET");
        primaryCodes.put(65536, "PFT");
        primaryCodes.put(32768, "PPN");
    }

    /**
     * Types 47 and 43 each have their own label, 20 and 25 share one, and so do 2 and 10. Any
     * other type gives "Info". A null type throws NullPointerException when the switch unboxes it.
     */
    public static String getSoundLabel(Integer type) {

        switch(type)
        {
            case 47: return AppUtils.getString(R.string.profile_sounds_ft);
            case 43: return AppUtils.getString(R.string.profile_sounds_ht);

            case 20: case 25: return AppUtils.getString(R.string.profile_sounds_cards);
            case 1: return AppUtils.getString(R.string.profile_sounds_goal);
            case 2: case 10: return AppUtils.getString(R.string.profile_sounds_goalc);

            default: return "Info";
        }
    }

	/**
	 * Builds a name from a fixed prefix and the sound index stored under a profile preference,
	 * falling back to a default from F24. For example, type 1 with 3 stored gives "F24Goal3".
	 * Types 20 and 25 read "ProfileSoundGoalError". Any other type returns "F24Dflt" without
	 * reading a preference.
	 */
	public static String getSoundName(Integer type) {

		switch(type)
		{
			case 47:  {
				int id = AppUtils.getIntPref("ProfileSoundFullTime", F24.soundFullTime);
				return "F24FT"+id;
			}

			case 43: {
				int id = AppUtils.getIntPref("ProfileSoundHalfTime", F24.soundHalfTime);
				return "F24HT"+id;
			}

			case 1: {
				int id = AppUtils.getIntPref("ProfileSoundGoal", F24.soundGoal);
				return "F24Goal"+id;
			}

			case 20: case 25: {
				int id = AppUtils.getIntPref("ProfileSoundGoalError", F24.soundWhistle);
				return "F24Card"+id;
			}

			case 2: case 10: {
				int id = AppUtils.getIntPref("ProfileSoundGoalCanceled", F24.soundGoalError);
				return "F24GoalErr"+id;
			}

			default: return "F24Dflt";
		}
	}

	public NotificationEventSet(int category, HashMap matchSettings, int teamIndex){

        this.category      = category;
        this.matchSettings = matchSettings;
		this.teamIndex	   = teamIndex;

        items = new ArrayList();

        // Each mask is a single bit, so getMask can OR them together without overlap. The items
        // list keeps the order of these calls.
        addItem(1      , R.drawable.ico_goal_23           , R.string.notifications_events_gol    );
        addItem(2      , R.drawable.ico_scorer            , R.string.notifications_events_scorer );
        addItem(64     , R.drawable.ico_yellow_card_23    , R.string.notifications_events_yellow );
        addItem(16     , R.drawable.ico_red_card_23       , R.string.notifications_events_red    );

        addItem(1024   , R.drawable.ico_reminder_23      , R.string.notifications_match_reminder);
        addItem(2048   , R.drawable.ico_match_start_23   , R.string.notifications_match_started );
        addItem(4096   , R.drawable.ico_half_time_23     , R.string.notifications_match_ht      );
        addItem(8192   , R.drawable.ico_second_half      , R.string.notifications_match_sh      );
        addItem(16384  , R.drawable.ico_extra_time       , R.string.notifications_match_et      );
        addItem(65536  , R.drawable.ico_match_end_23     , R.string.notifications_match_ft      );
        addItem(32768  , R.drawable.ico_penalty_23       , R.string.notifications_match_pen);
        addItem(131072 , R.drawable.ico_match_post       , R.string.notifications_match_scheduled);
    }

    public void selectAll(){
        for (NotificationTopic item : items) {
            item.setEnabled(true);
        }
    }

    public void addItem(int mask, int image_id, int str_id){

        NotificationTopic item = new NotificationTopic(mask, image_id, str_id, category, matchSettings, teamIndex);
        items.add(item);
    }

    /**
     * ORs together the masks of the enabled topics. Topics 1 and 16 enabled give 17, and none
     * enabled gives 0.
     */
    public int getMask(){

        int mask = 0;

        for (NotificationTopic item : items) {

            if (item.enabled){
                mask |= item.mask;
            }
        }

        return mask;
    }

    public void clearSelections(){

        for (NotificationTopic item : items){
            item.setEnabled(false);
        }
    }

    /**
     * Types 0, 1 and 2 each fetch their own available mask. Any other type returns before touching
     * the topics. Each topic is then enabled exactly when hasFlag accepts that mask, so earlier
     * selections are overwritten.
     */
    public void applySoundType(int type)
    {
        int mask;

		switch (type) {

			case 0:
                mask = AppServices.getInstance().getNotificationsManager().getAvailableMask(0);
				break;

			case 1:
                mask = AppServices.getInstance().getNotificationsManager().getAvailableMask(1);
				break;

            case 2:
                mask = AppServices.getInstance().getNotificationsManager().getAvailableMask(2);
                break;

            default:
                return;
		}

        for (NotificationTopic item : items)
        {
            if (item.hasFlag(mask)) {
                item.setEnabled(true);
            }
            else item.setEnabled(false);
        }
    }

    public void applyFilter(int soundType, int matchId)
    {
		// A nonzero sound type ignores matchId and applies that type's preset instead.
		if (soundType != 0)
        {
            applySoundType(soundType);
            return;
        }

		// For type 0, the enabled state comes from the match's stored notifications, and
		// teamEnabled comes from the entry under key 0 of the match's mask map. Both are reset for
		// every topic.
		int flags = AppServices.getInstance().getNotificationsManager().getNotifications(0, matchId, true);

		HashMap map = AppServices.getInstance().getNotificationsManager().getMatchMaskMap(matchId);

		for (NotificationTopic item : items)
		{
			if (item.hasFlag((Integer) map.get(0))) {
				item.teamEnabled = true;
			}
			else item.teamEnabled = false;

			if (item.hasFlag(flags)) {
				item.setEnabled(true);
			}
			else item.setEnabled(false);
		}
    }
}
