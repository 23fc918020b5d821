/*
 * Shows a list of country ids as rows with a flag, a name and a live-match count, mixed with
 * header rows for items that start with "@". Items come from the ArrayAdapter's list. Each country
 * row looks up its DataCountry in the data manager and requests its flag through the network
 * manager.
 */
package com.torravio.f24.data.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.C;
import com.torravio.f24.R;
import com.torravio.f24.app.F24;
import com.torravio.f24.data.objects.DataCountry;
import com.torravio.f24.net.NetworkManager;

import java.util.ArrayList;

public class CountriesAdapter extends ArrayAdapter {
    LayoutInflater inflater;

    public CountriesAdapter(Context c, ArrayList<String> countries) {
        super(c, android.R.layout.activity_list_item, countries);

        inflater = (LayoutInflater) c.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        // Items starting with "@" are header rows (type 1) and use the header layout; all other
        // items are treated as country ids.
        return ((String) getItem(position)).startsWith("@") ? 1 : 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        int type = getItemViewType(position);

        class MyTag {
            ImageView countryImage;
            TextView countryName, matchesLive;
        }

        MyTag holder;
        if (convertView == null) {
            holder = new MyTag();

            if (type == 0) {
                convertView = inflater.inflate(R.layout.list_item_country, null);
                holder.countryImage = (ImageView) convertView.findViewById(R.id.image);

                holder.countryName = (TextView) convertView.findViewById(R.id.countryName);
                holder.matchesLive = (TextView) convertView.findViewById(R.id.liveMatches);
            } else {
                convertView = inflater.inflate(R.layout.list_item_header, null);
                holder.countryName = (TextView) convertView.findViewById(R.id.text);
                holder.countryImage = (ImageView) convertView.findViewById(R.id.image);
            }
            convertView.setTag(holder);
        } else {
            holder = (MyTag) convertView.getTag();
        }

        if (type == 0) {
            final DataCountry c = F24.dataManager.getCountry((String) getItem(position));

            // The previous image is cleared before the new request, so a recycled row does not
            // keep another country's flag in the meantime.
            holder.countryImage.setImageResource(0);
            holder.countryImage.invalidate();

            holder.countryName.setText(c.name);

            int numLiveMatches = c.numLiveMatches();
            // The count is shown only when it is above zero: 3 shows "3", and 0 leaves the label
            // empty.
            holder.matchesLive.setText(numLiveMatches > 0 ? numLiveMatches + "" : "");

            int imageSize = F24.getServerImageSize(holder.countryImage.getWidth(), holder.countryImage.getHeight(), C.ui.country_flag_sizes);
            // A size of 0 falls back to 64 before the flag is requested.
            if (imageSize == 0) {
                imageSize = 64;
            }

            NetworkManager.doGetCountryFlag(c.id, imageSize, holder.countryImage);
        } else {
            // The first six characters, starting with the "@" marker, are dropped for the header
            // text, so a header item must be at least six characters long or substring throws.
            holder.countryName.setText(((String) getItem(position)).substring(6));
            holder.countryImage.setVisibility(View.GONE);
        }
        return convertView;
    }
}
