package com.torravio.f24.data;

import com.torravio.f24.app.F24;
import com.torravio.f24.data.objects.DataCountry;
import com.torravio.f24.data.objects.DataLeague;
import com.torravio.f24.data.objects.DataMatch;

import java.util.ArrayList;
import java.util.Iterator;

@SuppressWarnings("serial")
public class IdArrayList extends ArrayList<String> {

	/**
	 * Inserts before the first match that starts later, so matches with equal start times keep
	 * their insertion order. Every id must resolve to a loaded DataMatch.
	 */
	public void insertMatchInOrderByStartTime(String matchId) {
		DataMatch m = F24.dataManager.getMatch(matchId);
		
		int index = 0;
		synchronized (this) {
			for (Iterator<String> iter = this.iterator(); iter.hasNext();) {
				String mid2 = iter.next();
				DataMatch m2 = F24.dataManager.getMatch(mid2);
				
				if (m2.startTime > m.startTime) {
					break;
				}
			
				index++;
			}
			
			this.add(index, matchId);
		}
	}
	
	/**
	 * Orders by order descending, then international before national, then by "country: league"
	 * name ascending. The new league goes before the first entry it should precede.
	 */
	public void insertLeagueInOrder(String leagueId) {
		DataLeague l = F24.dataManager.getLeague(leagueId);
		
		int index = 0;
		synchronized (this) {
			for (Iterator<String> iter = this.iterator(); iter.hasNext();) {
				String lid2 = iter.next();
				DataLeague l2 = F24.dataManager.getLeague(lid2);

				if (l.order > l2.order) { 	// first compare by 'order report'
					break;
				} else if (l.order == l2.order){ // if has same 'order report' like compare by country and name
					DataCountry c1 = F24.dataManager.getCountry(l.countryId);
					DataCountry c2 = F24.dataManager.getCountry(l2.countryId);

					// A national league facing an international one at the same order never breaks
					// here, so it moves past it.
					if (c1.isInternational() && c2.isNational()) { 			// international leagues go before national ones
						break;
					} else if (c1.isNational() == c2.isNational()){			// if they are of the same nation or internation extra check the name
						String fullName1 = c1.sname + ": " + l.name; 
						String fullName2 = c2.sname + ": " + l2.name; 
						if (fullName1.compareTo(fullName2) < 0) {
							break;
						}
					}
				}

				index++;
			}

			this.add(index, leagueId);
		}	
	}
}
