/*
 * Sends one "xlink_probe" datagram to broadcastAddress on port 6985, then reads replies until
 * finished is set or no reply arrives for 2 s. Each reply with three dash-separated parts becomes
 * a Host, named by the second part and versioned by the third, and is passed to
 * HostScanner.addHost. HostScanner runs this task at scan start and sets finished when its TCP
 * pings are done.
 */
package io.xlink.net;

import android.util.Log;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketException;
import java.net.UnknownHostException;

public final class UdpScanTask implements Runnable {
    
    private DatagramSocket socket;
    /**
     * Static and written from the scanner's thread as well as here; reset to false at the start of
     * each run.
     */
    public static boolean finished = false;
    /** Where the probe goes; runs and tests on one machine set 127.0.0.1. */
    public static String broadcastAddress = "255.255.255.255";
    
    /**
     * Replies longer than 200 bytes are cut to fit this buffer.
     */
    private static DatagramPacket newPacket() {

        return new DatagramPacket(new byte[200], 200);

    }
    
    @Override
    public void run() {
        try {
            finished = false;
            // Created unbound; the send binds it to a free local port, where replies then arrive.
            socket = new DatagramSocket(null);
            socket.setBroadcast(true);
            socket.setSoTimeout(2000);
            DatagramPacket packet = newPacket();
            packet.setAddress(InetAddress.getByName(broadcastAddress));
            packet.setPort(6985);
            byte[] bytes = "xlink_probe".getBytes("UTF-8");
            packet.setData(bytes);
            packet.setLength(bytes.length);
            socket.send(packet);
    
            while (!finished) {
                DatagramPacket packet2 = newPacket();
                // Blocks up to 2 s; the timeout is an IOException caught below, so the first 2 s
                // of silence ends listening even before finished is set.
                socket.receive(packet2);
                if (packet2 != null && packet2.getAddress() != null && packet2.getLength() != 0) {
                    try {
                        // getHostName may resolve the sender's name; otherwise it gives the
                        // address literal.
                        String ip = packet2.getAddress().getHostName();
                        String message = new String(packet2.getData(), 0, packet2.getLength(), "UTF-8");
                        String[] messages = message.split("-");
                        // Same three-part form PingTask parses from TCP replies.
                        if (messages.length == 3) {

                            String  host = messages[1];
                            Log.e("", "udp scan device :" + messages[1] + " ip:" + ip);
                            Host serverHost = new Host(host, ip);;
                            serverHost.setVersion(messages[2]);
                            HostScanner.addHost(serverHost);

                        }
            
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }
            }
        } catch (SocketException e) {
            e.printStackTrace();
        } catch (UnknownHostException e) {
            e.printStackTrace();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        
        } finally {
            // Set on every exit so the flag reports that this task is no longer listening.
            finished = true;
            if (socket != null) {
                socket.close();
            }
        }
        
    }
}
