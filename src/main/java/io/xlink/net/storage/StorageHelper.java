/*
 * Static key-value access that creates one PropertyStore on the first get or put and forwards
 * every call to it.
 */
package io.xlink.net.storage;

public final class StorageHelper {
    private static PropertyStore backend = null;

    public static String getValue(String key){
        if (null==backend){
            backend = PropertyStore.create();
        }
        return backend.getValue(key);
    }

    public static void putValue(String key,String value){
        if (null==backend){
            backend = PropertyStore.create();
        }
        backend.putValue(key,value);
    }


}
