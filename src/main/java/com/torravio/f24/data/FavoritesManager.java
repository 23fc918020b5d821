/*
 * Keeps the user's favourite match ids in one list and saves them to a DataStore under the key
 * "list". When the autopush preference is on, adding or removing a favourite also turns push on or
 * off for that match. Each public change locks matchList, edits the list through the underscore
 * helpers, sends message 2001 (2002 for clearAll) and then saves. The constructor loads the saved
 * ids first and then listens to dataManager. When dataManager sends message 2000, favourites whose
 * match data is not loaded yet are requested in one batch.
 */
package com.torravio.f24.data;

import android.os.Handler;
import android.os.Message;

import com.torravio.f24.app.F24;
import com.torravio.f24.data.objects.DataLeague;
import com.torravio.f24.data.objects.DataMatch;
import com.libs.utils.DataStore;
import com.libs.utils.LOG;
import com.libs.utils.MessageDispatcher;
import com.libs.utils.Utils;

import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONArray;

public class FavoritesManager extends MessageDispatcher {
	/**
	 * This list's monitor is the lock for all edits and most reads; the locks nest safely because
	 * Java monitors are reentrant. An id is only added after isMatchFavorite finds it absent, so
	 * the list holds no duplicates.
	 */
	private final IdArrayList matchList = new IdArrayList();
	
	private DataStore favoritesStore = new DataStore("f24.favorites");
	
	private Handler handler;
	
	public FavoritesManager() {
		loadList();
		
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				// Message 2000 from dataManager triggers the missing-match load. Any Throwable it
				// raises is swallowed here, so a failed request never reaches the handler's
				// caller.
				if (msg.what == 2000) {
					try {
						synchronized (matchList) {
							loadMissingMatches();
						}
					}catch(Throwable th) {
					}
				}
			}
		};
		
		// The handler is registered only after loadList, so the first 2000 message already sees
		// the saved ids.
		F24.dataManager.addMessageHandler(handler);
	}
	
	/**
	 * Adding an id that is already a favourite does nothing, and no push call is made for it. This
	 * helper neither sends a message nor saves; the public callers do that once per batch.
	 */
	private void _addMatch(String matchId) {
		synchronized (matchList) {
			if (!isMatchFavorite(matchId)) {
				matchList.add(matchId);
				if (Utils.getBoolPref(F24.instance, "preference_push_autopushfavorites", false)) {
					F24.pushManager.enableMatch(matchId);
				}
			}
		}
	}
	
	/**
	 * Removing an id that is not a favourite does nothing. Push is disabled only when the autopush
	 * preference is on.
	 */
	public void _removeMatch(String matchId) {
		synchronized (matchList) {
			if (isMatchFavorite(matchId)) {
				matchList.remove(matchId);
				if (Utils.getBoolPref(F24.instance, "preference_push_autopushfavorites", false)) {
					F24.pushManager.disableMatch(matchId);
				}
			}
		}
	}
	
	public void addMatch(String matchId) {
		synchronized(matchList) {
			_addMatch(matchId);
			dispatchMessage(2001, this);
			F24.instance.tracker.trackPageView("Matches.Favorites.Add");
			saveList();
		}
	}
	
	public void removeMatch(String matchId) {
		synchronized (matchList) {
			_removeMatch(matchId);
			F24.instance.tracker.trackPageView("Matches.Favorites.Remove");
			dispatchMessage(2001, this);
			saveList();
		}
	}
	
	public void clearAll() {
		synchronized (matchList) {
			// The loop runs over a copy because _removeMatch removes from matchList, and editing
			// the list while iterating it would throw ConcurrentModificationException.
			IdArrayList copy = new IdArrayList();
			copy.addAll(matchList);
			
			for (String mId : copy) {
				_removeMatch(mId);
			}
			
			dispatchMessage(2002, this);
			saveList();
		}
	}
	
	public boolean isMatchFavorite(String matchId) {
		synchronized (matchList) {
			return matchList.contains(matchId);
		}
	}
	
	public boolean leageHasALeastOneFavorite(String leagueId) {
		DataLeague l = F24.dataManager.getLeague(leagueId);
		
		// A league with no matches counts as having no favourites. For isLeagueFavorite this also
		// stops an empty loop from returning true. Example: for league matches [a, b] where only a
		// is a favourite, leageHasALeastOneFavorite gives true and isLeagueFavorite gives false.
		if (l.getMatches().size() == 0) {
			return false;
		}
		
		synchronized (matchList) {
			for (String mId : l.getMatches()) {
				if (isMatchFavorite(mId)) {
					return true;
				}
			}
		}
		
		return false;
	}
	
	public boolean isLeagueFavorite(String leagueId) {
		DataLeague l = F24.dataManager.getLeague(leagueId);
		
		// An empty league is never a favourite league; without this check the loop below would
		// never run and the method would return true.
		if (l.getMatches().size() == 0) {
			return false;
		}
		
		synchronized (matchList) {
			for (String mId : l.getMatches()) {
				if (!isMatchFavorite(mId)) {
					return false;
				}
			}	
		}
		
		return true;
	}
	
	public void addLeague(String leagueId) {
		DataLeague league = F24.dataManager.getLeague(leagueId);
		
		synchronized (matchList) {
			for (String mId : league.getMatches()) {
				_addMatch(mId);
			}
			
			F24.instance.tracker.trackPageView("Matches.Favorites.AddLeague");
			dispatchMessage(2001, this);
			saveList();
		}
	}
	
	public void removeLeague(String leagueId) {
		DataLeague league = F24.dataManager.getLeague(leagueId);
		
		synchronized (matchList) {
			for (String mId : league.getMatches()) {
				_removeMatch(mId);
			}
			
			F24.instance.tracker.trackPageView("Matches.Favorites.RemoveLeague");
			dispatchMessage(2001, this);
			saveList();
		}
	}
	
	/**
	 * Returns a new list, so the caller can change it without touching the favourites.
	 */
	public IdArrayList getMatchesListCopy() {
		IdArrayList l = new IdArrayList();
		l.addAll(matchList);
		return l;
	}
	
	/**
	 * This runs from the handler while matchList is held. It collects every favourite that
	 * dataManager has no match for and asks for them in a single loadMatches call. If every match
	 * is present, nothing is requested.
	 */
	private void loadMissingMatches() {
		ArrayList<String> missingMatches = new ArrayList<String>();
		
		for (String mId : matchList) {
			DataMatch match = F24.dataManager.getMatch(mId);
			if (match == null) {
				missingMatches.add(mId);
			}
		}
		
		if (missingMatches.size() > 0) {
			F24.dataManager.loadMatches(missingMatches, this);
		}
	}
	
	public void removeFavoritesNotFound() {
		ArrayList<String> listToRemove = new ArrayList<String>();
		
		// The ids are collected first and removed in a second loop, because removeMatch edits
		// matchList. Each removeMatch sends its own 2001 message and saves, and one more 2001
		// follows at the end.
		for(Iterator<String> iter = matchList.iterator(); iter.hasNext();) {
		    String mId = iter.next();
		    DataMatch match = F24.dataManager.getMatch(mId);
			if (match == null) {
				listToRemove.add(mId);
			}
		}
		
		for (Iterator<String> iter = listToRemove.iterator(); iter.hasNext();) {
			String mId = iter.next();
			removeMatch(mId);
		}
		
		dispatchMessage(2001, this);
	}
	
	private void loadList() {
		try {
			JSONArray jsonList = favoritesStore.getJSONArray("list");
			if (jsonList != null) {
				LOG.d("FavoritesManager - Found " + jsonList.length() + " saved favorites.");

				for (int i = 0; i < jsonList.length(); i++) {
					// Ids are stored as integers and turned back into strings. If an exception is
					// thrown partway, the ids added before it stay in the list.
					matchList.add("" + jsonList.getInt(i));
				}
			}
		}catch(Exception e) {
			e.printStackTrace();
		}
	}
	
	private void saveList() {
		// Saves the list in its toString form under "list", which overwrites the previous value.
		favoritesStore.setString("list", matchList.toString());
	}
}
