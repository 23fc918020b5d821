/*
 * Keeps request headers in an in-memory map that the constructor seeds from the
 * "HeadersPersistence" SharedPreferences, URI-decoding each stored value. putHeader changes memory
 * only, while saveHeader also persists, and it writes only when the value is new or differs.
 * getHeaders returns the live map itself, and headerWriter and headerReader are built with this
 * store.
 */
package rest;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class HeadersStore
{
  SharedPreferences prefs;

  private volatile HashMap headers = new HashMap();
  public HeaderWriter headerWriter = new HeaderWriter(this);
  public HeaderReader headerReader = new HeaderReader(this);

  HeadersStore(Context context)
  {
    // Mode 0 is Context.MODE_PRIVATE, so the file is readable only by this app.
    this.prefs = context.getSharedPreferences("HeadersPersistence", 0);
    Iterator iterator = this.prefs.getAll().entrySet().iterator();
    while (iterator.hasNext()) {
        Map.Entry value = (Map.Entry) iterator.next();
        String v = (String) value.getValue();
        // Each stored value was encoded by saveHeader and is decoded here, so in memory it holds
        // the value that was saved.
        this.headers.put((String) value.getKey(), Uri.decode(v));
    }
  }

  public void putHeader(String key, String value)
  {
    this.headers.put(key, value);
  }

  public void saveHeader(String key, String value)
  {
    // Skips both the map update and the disk write when the key already holds an equal value,
    // avoiding a needless commit.
    if ((!this.headers.containsKey(key)) || (!((String)this.headers.get(key)).equals(value))) {
      this.headers.put(key, value);
      SharedPreferences.Editor editor = this.prefs.edit();
      editor.putString(key, Uri.encode(value, "UTF-8"));
      // commit() writes synchronously, so the caller blocks until the value is on disk.
      editor.commit();
    }
  }

  public HashMap getHeaders()
  {
    return this.headers;
  }
}
