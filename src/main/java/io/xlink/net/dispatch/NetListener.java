package io.xlink.net.dispatch;

/**
 * Marker type with no methods; it only serves as the element type for NetListenerRegistry.
 */
public interface NetListener {
}
