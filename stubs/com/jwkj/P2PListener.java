/*
 * Stand-in for the brand-2 camera SDK's call listener (com.jwkj.P2PListener), handed to
 * com.p2p.core.P2PHandler.p2pInit. The camera is a device; the app calls no member of it.
 */
package com.jwkj;

/**
 * The listener the camera library reports call events to. The app only creates it and hands it
 * to P2PHandler.p2pInit; the watch screen of this stand-in (CallActivity) needs no events.
 */
public class P2PListener {
}
