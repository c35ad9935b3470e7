/*
 * An int-keyed fastutil hash map that never starts below 256 expected entries. After clear(), it
 * reaches into the parent class's private key array and rehash method by reflection, and it
 * regrows the table if that array is missing or shorter than 256 slots. Each constructor raises a
 * smaller requested size to 256 and logs the effective value. A reflection failure during clear()
 * is logged and not propagated.
 */
package com.renravia.tensurajs.ftbquests;

import com.renravia.tensurajs.TensuraJS;

import it.unimi.dsi.fastutil.ints.Int2ObjectOpenHashMap;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

/**
 * Int2ObjectOpenHashMap that keeps a minimum capacity, also after clear().
 */
public class SafeInt2ObjectOpenHashMap<V> extends Int2ObjectOpenHashMap<V> {
    
    /**
     * This floor applies to every constructor's expected size and to the key-array length checked
     * after clear().
     */
    private static final int MIN_CAPACITY = 256;
    
    public SafeInt2ObjectOpenHashMap() {
        super(MIN_CAPACITY);
        TensuraJS.LOGGER.debug("SafeInt2ObjectOpenHashMap: Created with initial capacity {}", MIN_CAPACITY);
    }
    
    public SafeInt2ObjectOpenHashMap(int expected) {
        // Example: a request of 10 becomes max(10, 256) = 256, while a request of 1000 stays 1000.
        super(Math.max(expected, MIN_CAPACITY));
        TensuraJS.LOGGER.debug("SafeInt2ObjectOpenHashMap: Created with capacity {} (requested: {})", 
            Math.max(expected, MIN_CAPACITY), expected);
    }
    
    public SafeInt2ObjectOpenHashMap(int expected, float loadFactor) {
        // Only the size is raised; the load factor goes to the parent unchanged.
        super(Math.max(expected, MIN_CAPACITY), loadFactor);
        TensuraJS.LOGGER.debug("SafeInt2ObjectOpenHashMap: Created with capacity {} (requested: {}) and load factor {}", 
            Math.max(expected, MIN_CAPACITY), expected, loadFactor);
    }
    
    @Override
    public void clear() {
        // The size is read before super.clear() resets it, and it is used only for the log line.
        int oldSize = size();
        
        super.clear();
        
        TensuraJS.LOGGER.debug("SafeInt2ObjectOpenHashMap: Cleared (old size: {}). Ensuring minimum capacity...", oldSize);
        
        // Inspect the internal key array via reflection and grow it if needed
        try {
            // The lookup is on Int2ObjectOpenHashMap, not on this subclass, because
            // getDeclaredField sees only the named class's own fields.
            Field keyField = Int2ObjectOpenHashMap.class.getDeclaredField("key");
            keyField.setAccessible(true);
            int[] keys = (int[]) keyField.get(this);
            
            // If keys is null or too small, force rehash
            if (keys == null || keys.length < MIN_CAPACITY) {
                TensuraJS.LOGGER.warn("SafeInt2ObjectOpenHashMap: Arrays too small after clear (length: {}), forcing rehash to {}", 
                    keys != null ? keys.length : 0, MIN_CAPACITY);
                // rehash(int) is also declared on the parent class, so it has to be looked up
                // there and made accessible before it can be invoked.
                Method rehashMethod = Int2ObjectOpenHashMap.class.getDeclaredMethod("rehash", int.class);
                rehashMethod.setAccessible(true);
                
                // Calculate proper capacity for rehash
                int newCapacity = Integer.highestOneBit(MIN_CAPACITY - 1);
                // Trace with the constant 256: highestOneBit(255) = 128, and 128 < 255, so it
                // doubles to 256. The floor of 16 below never applies to this value.
                if (newCapacity < MIN_CAPACITY - 1) {
                    newCapacity = newCapacity << 1;
                }
                if (newCapacity < 16) {
                    newCapacity = 16;
                }
                
                // Rebuilds the internal arrays for the computed capacity of 256.
                rehashMethod.invoke(this, newCapacity);
                TensuraJS.LOGGER.warn("SafeInt2ObjectOpenHashMap: Rehashed to capacity {}", newCapacity + 1);
            }
        } catch (Exception e) {
            // If reflection fails, log error but continue
            TensuraJS.LOGGER.error("SafeInt2ObjectOpenHashMap: Failed to ensure capacity after clear()", e);
        }
    }
}
