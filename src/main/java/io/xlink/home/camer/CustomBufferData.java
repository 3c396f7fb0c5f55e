/*
 * Holds one buffer's header together with its raw byte payload.
 */
package io.xlink.home.camer;

public class CustomBufferData {

    public CustomBufferHead head;
    public byte[] data;

}
