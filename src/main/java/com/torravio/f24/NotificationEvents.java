/*
 * Defines two separate sets of notification type codes and maps the integer PUSH_ANDROID codes to
 * notification channel identifiers and readable labels. NotificationPresenter passes a payload's
 * type to getTypeId, appends its channel suffix to build the channel id, and uses getTypeName for
 * the name shown in system settings. Both switches group the codes identically, so each channel id
 * has exactly one matching label; codes not listed in the switches share the Info channel.
 */
package com.torravio.f24;

public class NotificationEvents {

    // ========== Tipi notifica F24T (bitmask) ==========

    // possibili tipi di notifiche
    public static final int F24TNotificationTypeNone = 0;
    /**
     * Every F24T value after None is a power of two, so values can be OR-ed into a mask and tested
     * with AND, e.g. Goal | KickOff = 1 | 2048 = 2049.
     */
    public static final int F24TNotificationTypeGoal = 1;
    public static final int F24TNotificationTypeGoalScorer = (1<<1);
    public static final int F24TNotificationTypeGenericInfo = (1<<4);
    public static final int F24TNotificationTypeRedCard = (1<<4);
    public static final int F24TNotificationTypeRedCardPlayer = (1<<5);
    public static final int F24TNotificationTypeYellowCard = (1<<6);
    public static final int F24TNotificationTypeYellowCardPlayer = (1<<7);
    // tipi di notifiche per partite di calcio
    public static final int F24TNotificationTypeReminder = (1<<10);
    /**
     * Match-phase flags occupy bits 11 through 17, e.g. FullTime is 1<<16 = 65536.
     */
    public static final int F24TNotificationTypeKickOff = (1<<11);
    public static final int F24TNotificationTypeHalfTime = (1<<12);
    public static final int F24TNotificationTypeSecondHalf = (1<<13);
    public static final int F24TNotificationTypeExtraTime = (1<<14);
    public static final int F24TNotificationTypePenaltiesTime = (1<<15);
    public static final int F24TNotificationTypeFullTime = (1<<16);
    public static final int F24TNotificationTypeScheduled = (1<<17);
    public static final int F24TNotificationTypeMissedPenalty = (1<<20);
    public static final int F24TNotificationTypeLineupAvailable = (1<<26);
    public static final int F24TNotificationTypeSubstitution = (1<<25);
    public static final int F24TNotificationTypeMedia = (1<<30);
    
    // ========== Tipi notifica intero (PUSH_ANDROID_*) ==========
    
    public static final int PUSH_ANDROID_GENERAL = 0;
    /**
     * PUSH_ANDROID codes are plain integers, not bits, and related events sit in numeric bands:
     * 1-3 goals, 10-11 missed penalties, 20-21 red cards, 25-26 yellow cards, 30-31 substitutions,
     * 40-50 match status, 60 lineup, 70 media.
     */
    public static final int PUSH_ANDROID_GOAL = 1;
    public static final int PUSH_ANDROID_GOAL_CANCELLED = 2;
    public static final int PUSH_ANDROID_GOAL_SCORER = 3;
    public static final int PUSH_ANDROID_YELLOW_CARD = 25;
    public static final int PUSH_ANDROID_YELLOW_CARD_PLAYER = 26;
    public static final int PUSH_ANDROID_RED_CARD = 20;
    public static final int PUSH_ANDROID_RED_CARD_PLAYER = 21;
    public static final int PUSH_ANDROID_MATCH_MISSED_PENALTY = 10;
    public static final int PUSH_ANDROID_MATCH_MISSED_PENALTY_PLAYER = 11;
    public static final int PUSH_ANDROID_SUBSTITUTION = 30;
    public static final int PUSH_ANDROID_SUBSTITUTION_PLAYER = 31;
    public static final int PUSH_ANDROID_MATCH_LINEUP = 60;
    public static final int PUSH_ANDROID_MATCH_MEDIA = 70;
    public static final int PUSH_ANDROID_MATCH_STATUS_WILL_START = 40;
    public static final int PUSH_ANDROID_MATCH_STATUS_STARTED = 41;
    public static final int PUSH_ANDROID_MATCH_STATUS_RESTARTED = 42;
    public static final int PUSH_ANDROID_MATCH_STATUS_HALF_TIME = 43;
    public static final int PUSH_ANDROID_MATCH_STATUS_SECOND_HALF = 44;
    public static final int PUSH_ANDROID_MATCH_STATUS_PENALTIES = 46;
    public static final int PUSH_ANDROID_MATCH_STATUS_ENDED = 47;
    public static final int PUSH_ANDROID_MATCH_STATUS_SCHEDULED = 48;
    public static final int PUSH_ANDROID_MATCH_STATUS_ANTICIPATED = 49;
    public static final int PUSH_ANDROID_MATCH_STATUS_DELAYED = 50;
    
    // ========== getTypeId ==========
    
    static public String getTypeId(Integer type) {
        // Switching on the boxed Integer unboxes it, so a null type throws NullPointerException
        // instead of reaching default. For example, 43 (HALF_TIME) shares the F24End id with 47
        // (ENDED), while 26 (YELLOW_CARD_PLAYER) is not listed and falls to F24Info.
        switch (type) {
            case PUSH_ANDROID_GOAL:
                return "F24Goal";
            case PUSH_ANDROID_GOAL_CANCELLED:
            case PUSH_ANDROID_MATCH_MISSED_PENALTY:
                return "F24GoalErr";
            case PUSH_ANDROID_GOAL_SCORER:
                return "F24Scorer";
            case PUSH_ANDROID_YELLOW_CARD:
            case PUSH_ANDROID_RED_CARD:
                return "F24Card";
            case PUSH_ANDROID_MATCH_STATUS_ENDED:
            case PUSH_ANDROID_MATCH_STATUS_HALF_TIME:
                return "F24End";
            case PUSH_ANDROID_MATCH_STATUS_SCHEDULED:
            case PUSH_ANDROID_MATCH_STATUS_WILL_START:
                return "F24Reminder";
            case PUSH_ANDROID_MATCH_STATUS_STARTED:
            case PUSH_ANDROID_MATCH_STATUS_SECOND_HALF:
                return "F24Period";
            // Every unlisted code lands here, including GENERAL, all the _PLAYER variants,
            // substitutions, lineup, media, and the restarted, penalties, anticipated and delayed
            // statuses.
            default:
                return "F24Info";
        }
    }
    
    // ========== getTypeName (nome canale visibile nelle impostazioni Android) ==========
    
    /**
     * Nome leggibile del canale notifica, mostrato nelle impostazioni di sistema.
     */
    static public String getTypeName(Integer type) {
        // Mirrors getTypeId case for case. Adding a code to one switch but not the other would
        // pair a channel id with the label of a different group.
        switch (type) {
            case PUSH_ANDROID_GOAL:
                return "Goal";
            case PUSH_ANDROID_GOAL_CANCELLED:
            case PUSH_ANDROID_MATCH_MISSED_PENALTY:
                return "Goal Error";
            case PUSH_ANDROID_GOAL_SCORER:
                return "Scorer";
            case PUSH_ANDROID_YELLOW_CARD:
            case PUSH_ANDROID_RED_CARD:
                return "Card";
            case PUSH_ANDROID_MATCH_STATUS_ENDED:
            case PUSH_ANDROID_MATCH_STATUS_HALF_TIME:
                return "End Period";
            case PUSH_ANDROID_MATCH_STATUS_SCHEDULED:
            case PUSH_ANDROID_MATCH_STATUS_WILL_START:
                return "Reminder";
            case PUSH_ANDROID_MATCH_STATUS_STARTED:
            case PUSH_ANDROID_MATCH_STATUS_SECOND_HALF:
                return "Period";
            default:
                return "Info";
        }
    }
}
