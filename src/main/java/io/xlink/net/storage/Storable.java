package io.xlink.net.storage;

/**
 * Marker interface with no members, so implementing it adds no methods.
 */
public abstract interface Storable {

}
