/*
 * Collects one tick's worth of changes for listeners: ids of changed teams, ids of added, changed
 * and removed matches, and new actions, plus flags that summarize them. DataManager fills one
 * instance while another is being read, and clear() resets a batch before it is reused. Each
 * collection is locked on itself, but clear() takes no lock, so callers must serialize it with
 * writes, as DataManager does under activeActions.
 */
package com.torravio.f24.data;

import com.torravio.f24.data.objects.DataAction;

import java.util.ArrayList;
import java.util.HashSet;

public class DataUpdated 
{	
	private boolean someDataChanged = false;

	private boolean someMatchAdded = false;
	private boolean someMatchRemoved = false;
	private final HashSet<String> teamsChanged = new HashSet<String>();
	private final HashSet<String> matchesAdded = new HashSet<String>();
	private final HashSet<String> matchesChanged = new HashSet<String>();
	private final HashSet<String> matchesRemoved = new HashSet<String>();
	private final ArrayList<DataAction> newActions = new ArrayList<DataAction>();

	public void clear()
	{
		someDataChanged = false;
		someMatchAdded = false;
		someMatchRemoved = false;
		
		teamsChanged.clear();
		matchesAdded.clear();
		matchesChanged.clear();
		matchesRemoved.clear();
		newActions.clear();
	}
	
	public boolean isMatchChanged(String matchId)
	{
		synchronized (matchesChanged) 
		{
			return matchesChanged.contains(matchId);
		}
	}
	
	public boolean isTeamChanged(String teamId)
	{
		synchronized (teamsChanged) 
		{
			return teamsChanged.contains(teamId);
		}
	}
	
	public void teamChanged(String teamId)
	{
		synchronized (teamsChanged) 
		{
			teamsChanged.add(teamId);
			someDataChanged = true;
		}
	}
	
	public void matchRemoved(String matchId)
	{
		synchronized (matchesRemoved) 
		{
			matchesRemoved.add(matchId);
			someDataChanged = true;
			someMatchRemoved = true;
		}
	}
	
	public void matchAdded(String matchId)
	{
		synchronized (matchesAdded) 
		{
			matchesAdded.add(matchId);
			someDataChanged = true;
			someMatchAdded = true;
		}
	}
	
	public void matchChanged(String matchId)
	{
		synchronized (matchesChanged) 
		{
			matchesChanged.add(matchId);
			someDataChanged = true;
		}
	}
	
	/**
	 * Set only by the team and match recorders; newEvent leaves it false, so actions alone do not
	 * count as a change.
	 */
	public boolean somethingChanged()
	{
		return someDataChanged;
	}
	
	public boolean someMatchAdded()
	{
		return someMatchAdded;
	}
	
	public boolean someMatchRemoved()
	{
		return someMatchRemoved;
	}
	
	public void newEvent(DataAction action)
	{
		synchronized (newActions) 
		{
			// Inserts at the front so the list is newest first: adding A then B gives [B, A].
			newActions.add(0, action);	
		}		
	}
	
	/**
	 * Returns a copy, so the caller can iterate while new actions keep arriving.
	 */
	public ArrayList<DataAction> getNewActions()
	{
		synchronized (newActions) 
		{
			ArrayList<DataAction> copy = new ArrayList<DataAction>(newActions);
			return copy;
		}
	}
}
