/*
 * Stand-in for the brand-2 camera SDK's account record (com.jwkj.entity.Account).
 */
package com.jwkj.entity;

/**
 * The account the camera library signs in with: its three-number id, the two codes and the
 * session id, as the app fills them before it watches a brand-2 camera.
 */
public class Account {
	public String three_number;
	public String rCode1;
	public String rCode2;
	public String sessionId;
}
