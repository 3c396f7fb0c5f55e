/*
 * Plain pair of int header fields, a start code and a length.
 */
package io.xlink.home.camer;

public class CustomBufferHead {

    public int startcode;
    public int length;

}
