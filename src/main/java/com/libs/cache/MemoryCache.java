/*
 * Maps string keys to soft references, so cached values can be reclaimed by the garbage collector
 * under memory pressure. get returns null both for a missing key and for a value that has been
 * reclaimed.
 */
package com.libs.cache;

import java.lang.ref.SoftReference;
import java.util.HashMap;

public class MemoryCache<T>{
        private HashMap<String, SoftReference<T>> cache=new HashMap<String, SoftReference<T>>();
        
        public T get(String id){
                if(!cache.containsKey(id))
                        return null;
                SoftReference<T> ref=cache.get(id);
                return ref.get();
        }
        
        public void put(String id, T obj){
                cache.put(id, new SoftReference<T>(obj));
        }
        
        public void clear() {
                cache.clear();
        }
        
        
}
