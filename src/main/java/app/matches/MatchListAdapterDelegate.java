/*
 * Builds the rows of a match list grouped by competition. View type 2 items become full match rows
 * through BaseMatchRowHolder in its default mode, and all others become competition headers backed
 * by PlaceholderItem. A recycled view is reused when its tag holds the matching holder. Otherwise
 * a new view is inflated and its holder stored as the tag before the item is bound.
 */
package app.matches;

import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.torravio.f24.R;
import com.torravio.f24.data.model.CompetitionData;

import app.list.section.PlaceholderItem;
import app.listing.Adapter;
import app.listing.ContextAdapter;
import list.RowHolder;

public class MatchListAdapterDelegate implements Adapter {

	@Override
	public View createView(ContextAdapter adapter, LayoutInflater inflater, int index, View view, ViewGroup spacialParent, Object rawItem) {
		View result = null;
		
		RowHolder holder = null;
		
		int type = adapter.getItemViewType(index);
		
		// view type 2 is a match row, anything else a header
		if (view != null) {
			
			try {
				if (type == 2) {
					holder = (MatchRowHolder) view.getTag();
				}
				else {
					holder = (HeaderHolder) view.getTag();
				}				
			}
			catch (Exception exception) {
				// Clearing view makes the block below inflate a new row with its own holder, which
				// replaces the holder made here.
				view = null;
				
				if (type == 2) {
					holder = new MatchRowHolder();
				}
				else {
					holder = new HeaderHolder();
				}							
			}
		}
			
		if (view == null) {

			if (type == 2) {
				holder = new MatchRowHolder();
			}
			else {
				holder = new HeaderHolder();
			}						
			
			view = holder.createView(inflater);	
			holder.initViews(view, adapter);
			view.setTag(holder);
		}
				
		if (holder != null) {
			holder.bind(adapter, rawItem, index);
		}
	
		result = view;
		
		return result;
	}
	
	/**
	 * Built with the no-argument constructor, so mode stays 0 and bind takes the full-row path
	 * without the competition stripe.
	 */
	private static class MatchRowHolder extends BaseMatchRowHolder { 
		
	}
	
	/**
	 * Header for one competition: flag, name and a selection icon.
	 */
	private static class HeaderHolder implements RowHolder {

		SimpleDraweeView countryFlag;
		TextView headerText;
		ImageView selectionIcon;
		
        @Override
        public View createView(LayoutInflater inflater) {
        	return inflater.inflate(R.layout.matches_list_header_competitions, null);        
        }

        @Override
        public void initViews(View view, ContextAdapter adapter) {

        	this.headerText = (TextView) view.findViewById(R.id.matchesListHeaderText);
        	this.countryFlag = (SimpleDraweeView) view.findViewById(R.id.countryFlag);
        	this.selectionIcon = (ImageView) view.findViewById(R.id.matchesListCompetitionSelection);
        }

        /**
         * The header text is drawn by the item itself through bindText, and the selection icon is
         * shown for every header.
         */
        @Override
        public void bind(ContextAdapter adapter, Object placeholderObject, int index) {
        	PlaceholderItem ph = (PlaceholderItem) placeholderObject;
        	
			CompetitionData comp = (CompetitionData)ph.getTag();

			// The flag is shown when imageUrl is set and hidden otherwise, so a recycled header
			// does not keep the last shown flag.
			selectionIcon.setVisibility(View.VISIBLE);
			ph.bindText(headerText);

			if (ph.imageUrl != null) {
				countryFlag.setVisibility(View.VISIBLE);

				Uri uri = Uri.parse(ph.imageUrl);

				countryFlag.setImageURI(uri);
			}
			else {
				countryFlag.setVisibility(View.GONE);
				// Clearing the URI too drops the previous header's image from the reused view.
				countryFlag.setImageURI((Uri) null);
			}
        }		
	}
}
