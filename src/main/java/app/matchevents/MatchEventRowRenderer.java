/*
 * Builds and fills list rows for match events. createView reuses a row whose tag is a ViewHolder;
 * otherwise it inflates match_events_row, binds the child views once and stores the holder in the
 * tag. Each call then fills the row through onItemEvent, which combines the MatchEvent with its
 * MatchData from the match loader: elapsed time, competition and team names, status and result
 * boxes, and an icon on the side the event concerns.
 */
package app.matchevents;

import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.LinearLayoutCompat;

import com.facebook.drawee.view.SimpleDraweeView;
import com.torravio.f24.R;
import com.torravio.f24.data.model.MatchData;

import app.ads.MatchEvent;
import app.listing.Adapter;
import app.listing.ContextAdapter;
import app.listing.ItemRenderer;
import app.state.AppServices;
import display.ResultInfo;

public class MatchEventRowRenderer implements Adapter {

    @Override
    public View createView(ContextAdapter adapter, LayoutInflater inflater, int position, View view, ViewGroup parent, Object obj) {
        ItemRenderer holder = null;

        // check if can re-use view
        if (view != null) {
            // A tag of another type throws ClassCastException, which is caught below.
            try {
                holder = (ViewHolder) view.getTag();
            }
            catch (Exception e) {
                holder = new ViewHolder();
                // Clearing view forces the creation branch below, so the foreign row is replaced.
                view = null;
            }
        }

        // create a new one?
        if (view == null) {
            holder = new ViewHolder();
            // Inflate first, then bind the children, then tag the row so a later call can reuse
            // the holder.
            view = holder.createView(inflater);
            holder.bindView(view, adapter);
            view.setTag(holder);
        }

        // fill
        if (holder != null) {
            holder.onItemEvent(adapter, obj, position);
        }
        return view;
    }


    /**
     * Caches the child views, looked up once in bindView; onItemEvent only writes into them.
     */
    private static class ViewHolder implements ItemRenderer {

        RelativeLayout layout;
        SimpleDraweeView flag;
        TextView countryName;
        TextView minutes;
        TextView homeTeam;
        TextView guestTeam;
        TextView resultBox;
        TextView periodBox;
        LinearLayoutCompat competitionColor;
        TextView homeEvent;
        TextView guestEvent;

        /**
         * Seconds are dropped: 3,725,000 ms gives 3725 s, which is 1 h and 2 m, so the result is
         * "1h 2m " with a trailing space. Anything under one minute returns null. A negative span
         * gives negative parts, so nothing is appended and an empty string is returned rather than
         * null.
         */
        public static String formatElapsedTime(final long millis)
        {
            long seconds = millis / 1000;
            long hours = seconds / 3600;
            long minutes = seconds % 3600 / 60;
            seconds = seconds % 60;

            if (hours == 0 && minutes == 0) {
                return null;
            }
            StringBuilder buffer = new StringBuilder();

            if(hours > 0){
                buffer.append(hours+"h ");
            }

            if (minutes > 0 ) {
                buffer.append(minutes + "m ");
            }
            return buffer.toString();
        }


        @Override
        public void onItemEvent(ContextAdapter adapter, Object obj, int position) {
            MatchEvent item = (MatchEvent)obj;
            MatchData matchdata = (MatchData)AppServices.getInstance().getMatchLoader().getItem(item.matchId);

            // The timestamp is in epoch milliseconds, matching System.currentTimeMillis.
            long difference = System.currentTimeMillis() - item.timestamp;

            String diff = formatElapsedTime(difference);
            // Null means the event is under a minute old, so the events_now text is shown.
            if(diff == null){
                minutes.setText(R.string.events_now);
            }
            else{
                minutes.setText(diff);
            }
            // matchdata is dereferenced throughout, so the loader must hold the event's match.
            countryName.setText(matchdata.competition.country.sname + " " + matchdata.competition.name);
            homeTeam.setText(matchdata.teamHome.fitName);
            guestTeam.setText(matchdata.teamGuest.fitName);

            // The period box takes its text, color resource, visibility and background resource
            // from the event's status ResultInfo.
            ResultInfo periodBoxEl = item.status;

            periodBox.setText(periodBoxEl.text);
            periodBox.setTextColor(adapter._ctx.getResources().getColor(periodBoxEl.color));
            periodBox.setVisibility(periodBoxEl.visibility);
            periodBox.setBackgroundResource(periodBoxEl.secondaryColor);

            ResultInfo resultBoxEl = item.result;
            resultBox.setText(resultBoxEl.text);
            resultBox.setTextColor(adapter._ctx.getResources().getColor(resultBoxEl.color));
            resultBox.setVisibility(resultBoxEl.visibility);
            // The result box background is always reset to whiteTwo here, and is only overridden
            // below for active events.
            resultBox.setBackgroundResource(R.color.whiteTwo);

            competitionColor.setBackgroundColor(matchdata.competition.getCompetitionColor());

            // Both icons are hidden first because rows are reused, and a recycled row could
            // otherwise keep an icon from its previous event.
            homeEvent.setVisibility(View.GONE);
            guestEvent.setVisibility(View.GONE);

            // With no flag URI the image view is left unchanged.
            if(matchdata.competition.country.getFlag()!=null) {
                Uri countryFlagUri = Uri.parse(matchdata.competition.country.getFlag());
                flag.setImageURI(countryFlagUri);
            }

            // Types 6–7 highlight the period box when active. Types 1–5 show an icon on the home
            // side when extra is -1 and on the guest side for any other value, and highlight the
            // result box when active. Any other type only highlights the result box when active.
            // For example, type 4 with extra -1 and active shows the red card icon on the home
            // side and gives the result box the event border with whiteTwo text.
            switch (item.eventType){
                // period events
                case 6:
                case 7:
                    if(item.active){
                        periodBox.setBackgroundResource(R.drawable.z_border_matches_list_event);
                        periodBox.setTextColor(adapter._ctx.getResources().getColor(R.color.whiteTwo));
                    }
                    break;
                // goal
                case 1:
                    if(item.extra == -1){
                        //significa che ha fatto goal la squadra di casa
                        homeEvent.setVisibility(View.VISIBLE);
                        homeEvent.setBackgroundResource(R.drawable.ico_match_event_goal_12);
                    } else {
                        guestEvent.setVisibility(View.VISIBLE);
                        guestEvent.setBackgroundResource(R.drawable.ico_match_event_goal_12);
                    }
                    if(item.active){
                        resultBox.setBackgroundResource(R.drawable.z_border_matches_list_event);
                        resultBox.setTextColor(adapter._ctx.getResources().getColor(R.color.whiteTwo));
                    }
                    break;
                // goal cancelled
                case 2:
                    if(item.extra == -1){
                        homeEvent.setVisibility(View.VISIBLE);
                        homeEvent.setBackgroundResource(R.drawable.ico_match_event_goal_cancel_12);
                    } else {
                        guestEvent.setVisibility(View.VISIBLE);
                        guestEvent.setBackgroundResource(R.drawable.ico_match_event_goal_cancel_12);
                    }
                    if(item.active){
                        resultBox.setBackgroundResource(R.drawable.z_border_matches_list_event);
                        resultBox.setTextColor(adapter._ctx.getResources().getColor(R.color.whiteTwo));
                    }
                    break;
                // missed penalty
                case 3:
                    if(item.extra == -1){
                        homeEvent.setVisibility(View.VISIBLE);
                        homeEvent.setBackgroundResource(R.drawable.ico_match_event_penalty_missed_12);
                    } else {
                        guestEvent.setVisibility(View.VISIBLE);
                        guestEvent.setBackgroundResource(R.drawable.ico_match_event_penalty_missed_12);
                    }
                    if(item.active){
                        resultBox.setBackgroundResource(R.drawable.z_border_matches_list_event);
                        resultBox.setTextColor(adapter._ctx.getResources().getColor(R.color.whiteTwo));
                    }
                    break;
                // red card
                case 4:
                    if (item.extra == -1) {
                        homeEvent.setVisibility(View.VISIBLE);
                        homeEvent.setBackgroundResource(R.drawable.ico_red_card10);
                    } else {
                        guestEvent.setVisibility(View.VISIBLE);
                        guestEvent.setBackgroundResource(R.drawable.ico_red_card10);
                    }
                    if (item.active) {
                        resultBox.setBackgroundResource(R.drawable.z_border_matches_list_event);
                        resultBox.setTextColor(adapter._ctx.getResources().getColor(R.color.whiteTwo));
                    }
                    break;
                // red card cancelled
                case 5:
                    if (item.extra == -1) {
                        homeEvent.setVisibility(View.VISIBLE);
                        homeEvent.setBackgroundResource(R.drawable.ico_red_card_cancel_10);
                    } else {
                        guestEvent.setVisibility(View.VISIBLE);
                        guestEvent.setBackgroundResource(R.drawable.ico_red_card_cancel_10);
                    }
                    if (item.active) {
                        resultBox.setBackgroundResource(R.drawable.z_border_matches_list_event);
                        resultBox.setTextColor(adapter._ctx.getResources().getColor(R.color.whiteTwo));
                    }
                    break;
                default:
                    if (item.active) {
                        resultBox.setBackgroundResource(R.drawable.z_border_matches_list_event);
                        resultBox.setTextColor(adapter._ctx.getResources().getColor(R.color.whiteTwo));
                    }
                    break;

            }
        }

        @Override
        public void bindView(View view, ContextAdapter adapter) {
            // Each id must exist in match_events_row, because onItemEvent writes into these fields
            // without null checks.
            layout = view.findViewById(R.id.relativeLayout1);
            flag = view.findViewById(R.id.countryFlag);
            countryName = view.findViewById(R.id.eventsCountry);
            minutes = view.findViewById(R.id.eventsMinutes);
            homeTeam = view.findViewById(R.id.teamHome);
            guestTeam = view.findViewById(R.id.teamGuest);
            resultBox = view.findViewById(R.id.resultBox);
            periodBox = view.findViewById(R.id.periodBox);
            competitionColor = view.findViewById(R.id.competitionColor);
            homeEvent = view.findViewById(R.id.homeEvent1);
            guestEvent = view.findViewById(R.id.guestEvent1);
        }


        @Override
        public View createView(LayoutInflater layout) {
            // Inflating with a null root means the layout params declared on the row's root
            // element are not applied.
            return layout.inflate(R.layout.match_events_row, null);
        }
    }
}
