/*
 * Caches one Range per day number and reports whether an incoming range replaced an existing one.
 */
package app.ads;

import app.messaging.MessageBus;

import com.torravio.f24.data.model.Range;

import java.util.HashMap;

public class RangeCache {

    protected final HashMap ranges;
    MessageBus manager;

    public RangeCache(MessageBus mbus)
    {
        ranges = new HashMap();
        manager = mbus;
    }
    
    public Range getRange(int day)
    {
        return (Range) ranges.get(day);
    }

    public boolean updateRange(Range range)
    {
        boolean result;
        Range existingRange = (Range) ranges.get(range.day);
        
        // A first range for a day is stored but returns false. A known day is replaced only when
        // checkUpdate accepts the new one, and day 0 clears every cached day first.
        if(existingRange != null)
        {
        	if(existingRange.checkUpdate(range))
        	{
                 if(range.day==0)
                     ranges.clear();
                ranges.put(range.day, range);

        		result = true;
        	}
        	else
        		result = false;
        }
        else
        {
            ranges.put(range.day, range);
            result = false;
        }
        
        return result;
    }
    
}
