/*
 * Keeps the in-memory store of countries, leagues, teams and matches, fills it from JSON fetched
 * through NetworkManager, and reports outcomes as message codes to F24.instance.handler. Each
 * loader parses countries, then leagues, then matches, because adding a match looks up its league
 * and that league's country. Every change is recorded in the current DataUpdated batch while
 * holding the activeActions lock. A one-second handler tick expires timed actions, swaps that
 * batch for an empty one and dispatches the filled batch with code 2000. Matches whose start time
 * falls in the server-sent window are also tracked as live ids, and a moved window drives their
 * removal.
 */
package com.torravio.f24.data;

import android.os.Handler;
import android.os.Message;

import com.torravio.f24.R;
import com.torravio.f24.app.F24;
import com.torravio.f24.data.adapters.CountriesAdapter;
import com.torravio.f24.data.objects.DataAction;
import com.torravio.f24.data.objects.DataCountry;
import com.torravio.f24.data.objects.DataLeague;
import com.torravio.f24.data.objects.DataMatch;
import com.torravio.f24.data.objects.DataTeam;
import com.torravio.f24.net.NetworkCall;
import com.torravio.f24.net.NetworkManager;
import com.libs.utils.LOG;
import com.libs.utils.MessageDispatcher;
import com.libs.utils.TimeUtils;
import com.libs.utils.Utils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONObject;

public class DataManager extends MessageDispatcher 
{
	/**
	 * Set from the "user" object of the init response; null until doInit succeeds.
	 */
	private static String userId;
	
	private long matchesRangeMin;
	private long matchesRangeMax;
	/**
	 * Half-open window [matchesRangeStart, matchesRangeEnd): new matches starting inside it join
	 * matchesLive, and a changed window removes live matches outside it.
	 */
	private long matchesRangeStart;
	private long matchesRangeEnd;
	/**
	 * Server timestamp from the last matches payload that carried a range; sent back by
	 * getUpdates, and 0 before any such payload.
	 */
	private long matchesLastUpdate;
	private long countriesUpdate;
	
	private Hashtable<String, DataCountry> countries;
	private Hashtable<String, DataLeague> leagues;
	private Hashtable<String, DataTeam> teams;
	
	/**
	 * Keyed by match id; an entry stays until removeMatch finds both the match and its country.
	 */
	private final Hashtable<String, DataMatch> allMatches;
	/**
	 * Ids of matches whose start time was inside the window when they were first added; guarded by
	 * locking the set itself.
	 */
	private final HashSet<String> matchesLive;
	
	/**
	 * Batch being filled now, while dataUpdatedBackup holds the batch dispatched last; this class
	 * writes and swaps them only under the activeActions lock.
	 */
	public DataUpdated dataUpdated = new DataUpdated();
	private DataUpdated dataUpdatedBackup = new DataUpdated();
	
	/**
	 * Actions waiting to expire; its monitor also serializes every write to dataUpdated in this
	 * class against the swap in the tick.
	 */
	private final HashSet<DataAction> activeActions = new HashSet<DataAction>();
	
	/**
	 * Built on first request and then cached.
	 */
	private CountriesAdapter countriesAdapter;
	
	// Runs every second: expires timed-out actions and dispatches the collected changes
	private Handler refreshHandler = new Handler() 
	{
		public void handleMessage(Message msg) 
		{	
			try
			{
				synchronized (activeActions) 
				{
					long time = TimeUtils.getCurrentTimestamp();
					Iterator<DataAction> i = activeActions.iterator();
					while (i.hasNext()) 
					{
						DataAction e = i.next();
						// An action expires once it is active and its time is before now; its
						// match is then marked changed so the next dispatch includes it.
						if(e.isActive() && e.time < time)
						{
							e.deactivate();		
							i.remove();					
							dataUpdated.matchChanged(e.matchId);
						}
					}
					
					if(dataUpdated.somethingChanged())
					{
						// Double-buffer swap: the old backup, dispatched on an earlier tick, is
						// cleared and becomes the batch writers fill, while the just-filled batch
						// is dispatched. Writes in this class go only to dataUpdated, so the
						// dispatched batch stays unchanged until a later swap clears it.
						DataUpdated tmp = dataUpdated;
						
						dataUpdatedBackup.clear();
						
						dataUpdated = dataUpdatedBackup;
						dataUpdatedBackup = tmp;
						
						DataManager.this.dispatchMessage(2000, dataUpdatedBackup);
					}
				}
			}
			catch(Throwable e) {}
			finally
			{
				// Rescheduled in finally so a failing tick, whose error the empty catch drops,
				// does not stop the loop.
				Utils.sendMessage(refreshHandler, 0, null, 0, 0, 1000L);
			}
		}
	};
	
	public static String getUserId() 
	{
		return userId;
	}
	
	public Object getDataObject(String reference)
	{
		// Resolves prefixed references: "@country/42" strips 9 characters and looks up country
		// "42", "@league/" strips 8, and "@text/" returns the rest as literal text. Any other
		// string yields null, and a null reference throws.
		if(reference.startsWith("@country/"))
			return getCountry(reference.substring(9));
		else if(reference.startsWith("@league/"))
			return getLeague(reference.substring(8));
		else if(reference.startsWith("@text/"))
			return reference.substring(6);
				
		return null;
	}
	
	/**
	 * Must run on a thread with a Looper, since refreshHandler is built with new Handler(), which
	 * binds to the looper of the constructing thread.
	 */
	public DataManager()
	{
		countries = new Hashtable<String, DataCountry>();
		leagues	= new Hashtable<String, DataLeague>();
		teams 	= new Hashtable<String, DataTeam>();
		
		allMatches = new Hashtable<String, DataMatch>();
		matchesLive = new HashSet<String>();
		
		// Starts the tick, which from then on reschedules itself every second.
		Utils.sendMessage(refreshHandler, 0, Long.valueOf(1000L));
	}
	
	public void doInit()
	{
		// Reports 1001 on success and 1002 on network or parse failure to F24.instance.handler.
		NetworkManager.doInit(new NetworkCall.Listener() {
			
			@Override
			public void onSuccess(NetworkCall call) 
			{
				try 
				{
					JSONObject json = new JSONObject(call.getResponseString());

					if(json.has("ads"))
					{
						JSONObject adsJSON = json.getJSONObject("ads");
						if (adsJSON != null) 
						{
							F24.adsManager.loadFromJSON(adsJSON);
						}
					}
					
					// getJSONObject throws when "user" is absent, so such a reply ends in the
					// catch and reports 1002.
					JSONObject jsonUser = json.getJSONObject("user");
					if(jsonUser != null)
					{
						userId = jsonUser.getString("id");
						
						JSONArray jsonArray = jsonUser.has("matches") ? jsonUser.getJSONArray("matches") : null;
						if(jsonArray != null)
						{
							for (int i = 0; i < jsonArray.length(); i++) 
							{
								JSONObject jsonMatch = (JSONObject)jsonArray.get(i);
								if (jsonMatch.has("id")) 
								{
									// Ids arrive as numbers and are keyed as strings, e.g. 123
									// becomes "123".
									String matchId = "" + jsonMatch.getLong("id");
									
									// Only the presence of "push" is checked; its value is not
									// read.
									if (jsonMatch.has("push")) 
									{
										F24.pushManager.matchEnabledFromServer(matchId);
									}
								}
							}
						}
					}
					
					Utils.sendMessage(F24.instance.handler, 1001, null);
					
					LOG.d("InitCall - Done");					
				} 
				catch (Exception e) 
				{
					LOG.e("error loading today " + e);
					e.printStackTrace();
					Utils.sendMessage(F24.instance.handler, 1002, null);
				}
			}
			
			@Override
			public void onFailure(NetworkCall call) 
			{
				LOG.e("InitCall - Error initializing");
				Utils.sendMessage(F24.instance.handler, 1002, null);
			}
		});
	}
	
	public void addOrUpdateCountry(DataCountry country)
	{
		countries.put(country.id, country);
	}
	
	public DataCountry getCountry(String id)
	{
		return countries.get(id);
	}
	
	/**
	 * Each entry replaces any country with the same id. A malformed entry ends the loop, and
	 * entries added before it are kept.
	 */
	public void loadCountriesFromJSON(JSONArray jsonArray) 
	{
		try
		{
			for (int i=0; i<jsonArray.length(); i++) 
			{
				JSONObject jsonCountry = jsonArray.getJSONObject(i);
				DataCountry c = new DataCountry();	
				c.loadFromJSON(jsonCountry);
				addOrUpdateCountry(c);
			}
			
			if(jsonArray.length() > 0)
				LOG.d("loaded " + jsonArray.length() + " countries");
		}
		catch (Exception e) 
		{
			LOG.e("error loading countries " + e);
			e.printStackTrace();
		}
	}
	
	public CountriesAdapter getCountriesAdapter()
	{
		// Built only on the first call, so countries loaded later do not appear in the cached
		// adapter.
		if(countriesAdapter == null)
		{
			ArrayList<DataCountry> listInt = new ArrayList<DataCountry>();
			ArrayList<DataCountry> listNat = new ArrayList<DataCountry>();
			
			Iterator<DataCountry> i = countries.values().iterator();
			while(i.hasNext())
			{
				DataCountry c = i.next();
				// Only countries with matches are listed: non-national ones go under the
				// International header and national ones under the National header, each group in
				// DataCountry's natural order.
				if(c.hasMatches())
				{
					if(c.isNational())
						listNat.add(c);
					else
						listInt.add(c);
				}
			}
			
			Collections.sort(listInt);
			Collections.sort(listNat);
			
			ArrayList<String> listId = new ArrayList<String>();
			
			// Headers use the "@text/" form that getDataObject resolves to plain text, and the
			// other entries are bare country ids, e.g. ["@text/<International label>", "7", "12",
			// "@text/<National label>", "3"].
			listId.add("@text/" + Utils.getLocalizedText(R.string.Countries_International));
			i = listInt.iterator();
			while(i.hasNext())
			{
				DataCountry c = i.next();
				listId.add(c.id);
			}
			
			listId.add("@text/" + Utils.getLocalizedText(R.string.Countries_National));
			i = listNat.iterator();
			while(i.hasNext())
			{
				DataCountry c = i.next();
				listId.add(c.id);
			}
			
			countriesAdapter = new CountriesAdapter(F24.instance, listId);
		}
		
		return countriesAdapter;
	}
	
	public void addOrUpdateLeague(DataLeague league)
	{
		leagues.put(league.id, league);
	}
	
	public DataLeague getLeague(String id)
	{
		return leagues.get(id);
	}
	
	/**
	 * Same contract as loadCountriesFromJSON, keyed by league id.
	 */
	public void loadLeaguesFromJSON(JSONArray jsonArray) 
	{
		try
		{
			for (int i=0; i<jsonArray.length(); i++) 
			{
				JSONObject jsonLeague = jsonArray.getJSONObject(i);
				DataLeague l = new DataLeague();	
				l.loadFromJSON(jsonLeague);
				addOrUpdateLeague(l);
			}
			
			if(jsonArray.length() > 0)
				LOG.d("loaded " + jsonArray.length() + " leagues");
		}
		catch (Exception e) 
		{
			LOG.e("error loading leagues " + e);
			e.printStackTrace();
		}
	}
	
	/**
	 * Nothing happens unless both the match and its country are found; the match then leaves
	 * allMatches and matchesLive and is recorded as removed in the current batch.
	 */
	public void removeMatch(String matchId)
	{
		DataMatch m = getMatch(matchId);
		if(m != null)
		{
			DataCountry c = getCountry(m.countryId);
			if(c != null)
			{
				allMatches.remove(matchId);
				synchronized (matchesLive) { matchesLive.remove(matchId); }
				synchronized (activeActions) { dataUpdated.matchRemoved(matchId); }
			}
		}
	}
	
	public void addOrUpdateMatch(DataMatch match)
	{
		// Matches flagged unavailable are removed instead of stored.
		if(match.unavailable)
		{
			removeMatch(match.id);
		}
		else
		{		
			boolean isNew = !allMatches.containsKey(match.id);
		
			if(isNew)
			{
				// Only the first add checks the window, e.g. a start of 1500 is live in [1000,
				// 2000) but 2000 is not; updates to a known match leave matchesLive as it was.
				if(match.startTime >= matchesRangeStart && match.startTime < matchesRangeEnd) 
					synchronized (matchesLive) { matchesLive.add(match.id); }
				
				synchronized (activeActions) { dataUpdated.matchAdded(match.id); }
			}
			else
			{
				DataMatch oldMatch = allMatches.get(match.id);			
				match.grabGeneratedDataAndCheckEvents(oldMatch);
				synchronized (activeActions) { dataUpdated.matchChanged(match.id); }
			}

			// The league must already be loaded: a missing one throws here, which in
			// loadMatchesFromJSON aborts the rest of the list. The match's country id is then
			// overwritten with the league's.
			DataLeague l = leagues.get(match.leagueId);
			l.addMatch(match);			
			match.countryId = l.countryId;
			
			allMatches.put(match.id, match);
			
			DataCountry c = getCountry(match.countryId);
			// The country is found through the league's countryId, so it must be loaded as well.
			c.addMatch(match);
		}
	}
	
	public DataMatch getMatch(String id)
	{
		return allMatches.get(id);
	}
	
	/**
	 * The match must already be in allMatches; otherwise the lookup returns null and the error is
	 * only logged.
	 */
	public void refreshMatchDetails(final String id)
	{
		NetworkManager.doGetMatchDetails(id, new NetworkCall.Listener() {
			
			@Override
			public void onSuccess(NetworkCall call) 
			{
				try 
				{
					LOG.d("loading details for match '" + id + "'...\n" + call.getResponseString());
					
					JSONObject json = new JSONObject(call.getResponseString());					
					DataMatch match = getMatch(id);				
					match.loadDetailsFromJSON(json);
				} 
				catch (Exception e) 
				{
					LOG.e("error loading details " + e);
					e.printStackTrace();
				}
			}
			
			@Override
			public void onFailure(NetworkCall call) 
			{
				LOG.e("error loading details #" + call.getResponseCode());				
			}
		});
	}
	
	public void loadMatchesFromJSON(JSONObject jsonObj) 
	{
		try
		{
			// The range block is optional; without it the window and matchesLastUpdate keep their
			// old values.
			if(jsonObj.has("range"))
			{
				JSONObject range = jsonObj.getJSONObject("range");
				
				matchesLastUpdate = jsonObj.getLong("update");
				matchesRangeMin = range.getLong("min");
				matchesRangeMax = range.getLong("max");
				
				long newMatchesRangeStart = range.getLong("start");
				long newMatchesRangeEnd = range.getLong("end");
				
				// Live matches are pruned only when the window moves, e.g. going from [1000, 2000)
				// to [1500, 2500) removes a live match starting at 1200.
				if(newMatchesRangeStart != matchesRangeStart || newMatchesRangeEnd != matchesRangeEnd)
				{
					matchesRangeStart = newMatchesRangeStart;
					matchesRangeEnd = newMatchesRangeEnd;
					
					removeMatchesOutOfRange();
				}			
			}

			JSONArray list = jsonObj.getJSONArray("list");
			for (int i=0; i<list.length(); i++) 
			{
				JSONObject jsonMatch = list.getJSONObject(i);				
				DataMatch m = new DataMatch();
				
				// A match that fails to parse is logged and skipped, and the rest of the list
				// still loads.
				try 
				{
					m.loadFromJSON(jsonMatch);
				}
				catch (Exception e) 
				{
					LOG.e("Loading match", e);
					m = null;
				}
				
				if(m != null)
					addOrUpdateMatch(m);
			}
			
			if(list.length() > 0)
				LOG.d("loaded " + list.length() + " matches");
		}
		catch (Exception e) 
		{
			LOG.e("error loading matches " + e);
			e.printStackTrace();
		}
	}
	
	/**
	 * Success reports 1009 and a parse failure 1010, both carrying sender; a network failure
	 * reports 1010 with a null object.
	 */
	public void loadMatches(ArrayList<String> matchesId, final Object sender)
	{
		LOG.d("loading '" + matchesId.size() + "' matches...");
		
		NetworkManager.doGetMatches(matchesId, new NetworkCall.Listener() {
			
			@Override
			public void onSuccess(NetworkCall call) 
			{
				try 
				{
					JSONObject json = new JSONObject(call.getResponseString());
					
					JSONArray jsonCountries = json.getJSONObject("countries").getJSONArray("list");
					loadCountriesFromJSON(jsonCountries);
					
					JSONArray jsonLeagues = json.getJSONObject("leagues").getJSONArray("list");
					loadLeaguesFromJSON(jsonLeagues);
					
					JSONObject jsonMatches = json.getJSONObject("matches");
					loadMatchesFromJSON(jsonMatches);
					
					Utils.sendMessage(F24.instance.handler, 1009, sender);
				} 
				catch (Exception e) 
				{
					LOG.e("error loading matches " + e);
					e.printStackTrace();
					Utils.sendMessage(F24.instance.handler, 1010, sender);
				}
			}
			
			@Override
			public void onFailure(NetworkCall call) 
			{
				LOG.e("error loading matches #" + call.getResponseCode());
				Utils.sendMessage(F24.instance.handler, 1010, null);
			}
		});
	}
	
	/**
	 * Ids are collected first and removed afterwards, since removeMatch deletes from matchesLive
	 * and doing so during iteration would throw ConcurrentModificationException. removeMatch locks
	 * matchesLive again, which Java's reentrant monitors allow. Ids whose match is no longer in
	 * allMatches are skipped and stay in the set.
	 */
	private void removeMatchesOutOfRange()
	{
		ArrayList<String> matchesToRemove = new ArrayList<String>();
		
		synchronized (matchesLive) 
		{
			Iterator<String> matchesLiveIterator = matchesLive.iterator();
			
			while (matchesLiveIterator.hasNext()) 
			{
				String matchId = matchesLiveIterator.next();
				
				DataMatch match = getMatch(matchId);
				if(match != null)
				{
					LOG.d("MATCH TIME " + match.startTime + " " + matchesRangeStart + "-" + matchesRangeEnd);
					if(match.startTime < matchesRangeStart || match.startTime >= matchesRangeEnd)
					{
						matchesToRemove.add(matchId);
					}
				}
			}
			
			matchesLiveIterator = matchesToRemove.iterator();
			
			while (matchesLiveIterator.hasNext()) 
			{
				String matchId = matchesLiveIterator.next();
				
				removeMatch(matchId);
			}
		}
	}
	
	/**
	 * Returns a snapshot taken under the lock, so callers can iterate it without holding the lock.
	 */
	public ArrayList<String> getLiveMatchesIdListCopy()
	{
		synchronized (matchesLive) 
		{
			return new ArrayList<String>(matchesLive);
		}			
	}
	
	public void addOrUpdateTeam(DataTeam team)
	{
		// Only replacing a known team is recorded in the batch; a first insert is not.
		boolean isNew = !teams.containsKey(team.id);
		
		if(!isNew)
		{
			DataTeam oldTeam = teams.get(team.id);
			team.checkOldTeamForEvents(oldTeam);
			synchronized (activeActions) { dataUpdated.teamChanged(team.id); }
		}
		
		teams.put(team.id, team);
	}
	
	public DataTeam getTeam(String id)
	{
		return teams.get(id);
	}
	
	public void loadToday()
	{		
		NetworkManager.doGetToday(new NetworkCall.Listener() {
			
			@Override
			public void onSuccess(final NetworkCall call) 
			{
				// Parsing runs on a new thread, off the one that delivered the callback; the
				// result reaches the app only as handler code 1005 or 1006.
				new Thread(new Runnable() 
				{					
					@Override
					public void run() 
					{
						try 
						{
							LOG.d("loading today...");
							
							JSONObject json = new JSONObject(call.getResponseString());
							
							JSONArray jsonCountries = json.getJSONObject("countries").getJSONArray("list");
							loadCountriesFromJSON(jsonCountries);
							
							JSONArray jsonLeagues = json.getJSONObject("leagues").getJSONArray("list");
							loadLeaguesFromJSON(jsonLeagues);
							
							JSONObject jsonMatches = json.getJSONObject("matches");
							loadMatchesFromJSON(jsonMatches);
							
							Utils.sendMessage(F24.instance.handler, 1005, null);
						} 
						catch (Exception e) 
						{
							LOG.e("error loading today " + e);
							e.printStackTrace();
							Utils.sendMessage(F24.instance.handler, 1006, null);
						}
					}
				}).start();
			}
			
			@Override
			public void onFailure(NetworkCall call) 
			{
				LOG.e("error loading today #" + call.getResponseCode());
				Utils.sendMessage(F24.instance.handler, 1006, null);
			}
		});
	}
	
	/**
	 * The original joins activeActions so the tick can expire it later; the batch gets a separate
	 * DataAction filled by set(e).
	 */
	public void addEvent(DataAction e)
	{
		synchronized (activeActions) 
		{
			activeActions.add(e);
			
			DataAction actionCopy = new DataAction();
			actionCopy.set(e);
			
			dataUpdated.newEvent(actionCopy);
		}
	}
	
	public void getUpdates()
	{
		// Requests only changes since matchesLastUpdate, which is 0 before any matches payload
		// with a range. Success runs notifyUpdateEvents before reporting 1007, and failures report
		// 1008.
		NetworkManager.doGetUpdate(matchesLastUpdate, new NetworkCall.Listener() {
			
			@Override
			public void onSuccess(final NetworkCall call) 
			{
				new Thread(new Runnable() 
				{					
					@Override
					public void run() 
					{
						try 
						{
							JSONObject json = new JSONObject(call.getResponseString());
							
							JSONArray jsonCountries = json.getJSONObject("countries").getJSONArray("list");
							loadCountriesFromJSON(jsonCountries);
							
							JSONArray jsonLeagues = json.getJSONObject("leagues").getJSONArray("list");
							loadLeaguesFromJSON(jsonLeagues);
							
							JSONObject jsonMatches = json.getJSONObject("matches");
							loadMatchesFromJSON(jsonMatches);

							F24.instance.notifyUpdateEvents();
							
							Utils.sendMessage(F24.instance.handler, 1007, null);
						} 
						catch (Exception e) 
						{
							LOG.e("error loading update " + e);
							e.printStackTrace();
							Utils.sendMessage(F24.instance.handler, 1008, null);
						} 
					}
				}).start();
			}
			
			@Override
			public void onFailure(NetworkCall call) 
			{
				LOG.e("error loading update #" + call.getResponseCode());
				Utils.sendMessage(F24.instance.handler, 1008, null);
			}
		});
	}
}
