/*
 * Builds the rows of a fixture list in which view type 2 items are matches and all others are
 * section headers backed by PlaceholderItem. createView reuses a recycled view when its tag holds
 * a holder of the right kind; otherwise it inflates a new view through the holder, then binds the
 * item. Two modes set before rows are made decide the look: headerMode becomes the match rows'
 * BaseMatchRowHolder mode, and initialMode the header rows' mode.
 */
package app.matches;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.torravio.f24.R;

import app.list.section.PlaceholderItem;
import app.listing.Adapter;
import app.listing.ContextAdapter;
import list.RowHolder;

public class FixtureListAdapterDelegate implements Adapter {


	/**
	 * Leaves both modes at 0: full match rows, and kickoff headers showing counts.
	 */
	public FixtureListAdapterDelegate() {

	}
	
	int initialMode = 0;

	int headerMode = 0;
	
	/**
	 * Only rows created after this call get the new mode, since a holder keeps the mode it was
	 * built with and a recycled view keeps its holder.
	 */
	public void setHeaderMode(int mode) {
		this.headerMode = mode;
	}

	public FixtureListAdapterDelegate(int mode) {
		this.initialMode = mode;
	}
	
	@Override
	public View createView(ContextAdapter adapter, LayoutInflater inflater, int index, View view, ViewGroup spacialParent, Object rawItem) {
		View result = null;
		
		RowHolder holder = null;
		
		int type = adapter.getItemViewType(index);
		
		// view type 2 is a match row, anything else a header
		if (view != null) {
			
			// A tag holding the other holder kind fails the cast, and the view is dropped so a
			// fresh one of the right type is inflated below.
			try {
				if (type == 2) {
					holder = (ExtraMatchRowHolder) view.getTag();
				}
				else {
					holder = (FixtureHeaderHolder) view.getTag();
				}				
			}
			catch (Exception exception) {
				view = null;
			}
		}
			
		if (view == null) {
			
			if (type == 2) {
				holder = new ExtraMatchRowHolder(headerMode);
			}
			else {
				holder = new FixtureHeaderHolder(initialMode);
			}						
			
			// The holder inflates its layout and caches the child views, then is stored as the tag
			// so later reuse skips both steps.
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
	
	private static class ExtraMatchRowHolder extends BaseMatchRowHolder { 

		public ExtraMatchRowHolder(int mode) {
			super(mode);
		}
	}

	private static class FixtureHeaderHolder implements RowHolder 
	{

		SimpleDraweeView countryFlag;
		TextView headerText;
		TextView headerCount;
		View mainHeaderMarker;
		int headerMode;
		
		public FixtureHeaderHolder(int mode) 
		{
			this.headerMode = mode;
		}
		
        @Override
        public View createView(LayoutInflater inflater) {

        	// Mode 2 uses the team fixtures header layout; every other mode uses the kickoff
        	// layout.
        	if (headerMode != 2) {
        		return inflater.inflate(R.layout.matches_list_header_kickoff, null);
        	}
        	else {
        		return inflater.inflate(R.layout.matches_list_header_team_fixtures, null);
        	}
        }

        @Override
        public void initViews(View view, ContextAdapter adapter) {

        	headerText = (TextView) view.findViewById(R.id.matchesListHeaderText);
        	countryFlag = (SimpleDraweeView) view.findViewById(R.id.countryFlag);
        	headerCount = (TextView) view.findViewById(R.id.matchesListHeaderCount);
        	mainHeaderMarker = (View) view.findViewById(R.id.isMainHeader);
        }

        @Override
        public void bind(ContextAdapter adapter, Object placeholderObject, int index) 
        {
        	PlaceholderItem ph = (PlaceholderItem) placeholderObject;
        	
        	Integer count = new Integer(ph.dataCount);
        	
        	headerCount.setText("");
        	
        	// modes 0 and 1 show the header text, only mode 0 also shows the count;
        	// mode 2 splits the text at "@" into the header and the count field
        	if (headerMode == 0 || headerMode == 1) {
        		if (ph.text != null) {
        			headerText.setText(ph.text);
        		}

        		if (count > 0 && headerMode == 0) {
        			headerCount.setText(count.toString());
        		}
        		else {
        			headerCount.setText("");
        		}        		
        	}
        	else if (headerMode == 2) {
        		// Splits at "@". "Alpha@Beta" puts Alpha in the header text, shows the main marker
        		// and puts Beta in the count field. Text without "@" empties the header, hides the
        		// marker and shows the whole text in the count field.
        		String teams[] = ph.text.split("@");
        		
        		if (teams.length > 1) {
        			String team0 = teams[0];
        			String team1 = teams[1];
        			
        			headerText.setText(team0);	
        			mainHeaderMarker.setVisibility(View.VISIBLE);
        			headerCount.setText(team1);
        		}
        		else {
        			headerText.setText("");	
        			mainHeaderMarker.setVisibility(View.GONE);
        			headerCount.setText(ph.text);        			
        		}        		
        	}
        	
        	// A style of 0 keeps the layout's text color; any other value is applied as a color
        	// int.
        	if (ph.style != 0) {
        		headerText.setTextColor(ph.style);
        	}
        	
    		// Image headers load their picture through the item, and badge headers use ph.count as
    		// a drawable resource id for the background. Any other type hides the flag.
    		if (ph.getType() == PlaceholderItem.TYPE_IMAGE) {
				countryFlag.setVisibility(View.VISIBLE);
				ph.loadImage(countryFlag);
    		}
        	else if (ph.getType() == PlaceholderItem.TYPE_BADGE)
        	{
        		countryFlag.setVisibility(View.VISIBLE);
        		countryFlag.setBackgroundResource(ph.count); 
        	}
        	else {
        		countryFlag.setVisibility(View.GONE);
        	}
        }		
	}
}
