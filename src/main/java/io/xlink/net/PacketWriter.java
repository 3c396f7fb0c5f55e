/*
 * Sends framed messages over the service's output stream from one daemon writer thread. sendPacket
 * queues strings, blocking when 500 are pending, and wakes the writer; buildPacket waits on the
 * queue's monitor, then frames the next string behind a 16-byte header of head 1, the current
 * ssid, type 0 and the body length. A null or empty string becomes a header-only heartbeat. init
 * must build the thread before startWriter runs it, stopWriter sets stopped and wakes the writer,
 * and a write failure ends the thread and goes to service.reader.handleError.
 */
package io.xlink.net;

import io.xlink.net.network.NetRuntime;

import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;

public final class PacketWriter {
    
    public static String loginPwd;
    public static String loginUid;
    /**
     * Read afresh for every frame, so a change here affects all later packets.
     */
    private static int ssid = 0;// ssid 号，每个packet 都会带上
    public static int packetCount = 0;
    
    private Thread writerThread;
    private XTService service;
    private OutputStream output;
    
    //用户消息集合
    private final BlockingQueue<String> packetQueue = new ArrayBlockingQueue<String>(500, true);
    private Boolean stopped;
    
    protected PacketWriter(XTService service) {
        super();
        this.service = service;
        init();
    }
    
    /**
     * 初始化
     */
    protected final void init() {
        output = service.outputStream;
        stopped = false;
        packetCount = 0;
        writerThread = new Thread() {
            @Override
            public final void run() {
                try {
                    // Checking writerThread == this lets a later init replace the thread; the old
                    // one exits at its next check.
                    while (!stopped && writerThread == this) {
                        byte[] packet = buildPacket();
                        // buildPacket yields null only if UTF-8 encoding fails; after a stop it
                        // still returns one heartbeat, which is written before the loop ends.
                        if (packet == null) {
                            continue;
                        } else {
                            // Locks the stream so writes from any other code holding the same lock
                            // cannot interleave with a frame.
                            synchronized (output) {
                                try {
                                    Thread.sleep(10);
                                } catch (InterruptedException e) {
                                    e.printStackTrace();
                                }
                                output.write(packet, 0, packet.length);
                                output.flush();
                                // Frames under 18 bytes are the 16-byte heartbeat or a message
                                // with a 1-byte body; both are logged as heartbeats.
                                if (packet.length < 18) {
                                    MyLog.e("PacketWriter", "发出一个心跳..");
                                } else {
                                    // 发包日志
                                    String packetInfo = new String(packet);
                                    // After a logout is sent, ssid goes back to 0 so later frames
                                    // carry session 0.
                                    if (packetInfo.contains("user.logout")) {
                                        PacketWriter.setSsid(0);
                                    }
                                }
                            }
                        }
                    }
                } catch (IOException e) {
                    service.reader.handleError(e);
                }
            }
        };
        writerThread.setName("XtService Packet Writer");
        // Daemon, so the writer never keeps the process alive on its own.
        writerThread.setDaemon(true);
        MyLog.e("", "writerThread init done = " + stopped);
    }
    
    public final void sendPacket(String message) {
        // Messages offered after stopWriter are dropped without notice.
        if (!stopped) {
            try {
                packetQueue.put(message);
            } catch (InterruptedException e) {
                e.printStackTrace();
                return;
            }
            // The writer waits on the queue's own monitor rather than using take, so an explicit
            // notifyAll is needed to wake it.
            synchronized (packetQueue) {
                packetQueue.notifyAll();
            }
        }
    }
    
    public final void startWriter() {
        // A Thread can start only once; after it ends, init must build a new one.
        if (writerThread != null && !writerThread.isAlive()) {
            writerThread.start();
        }
        
    }
    
    public final void stopWriter() {
        stopped = true;
        // Wakes a writer blocked in wait so it sees stopped and leaves buildPacket.
        synchronized (packetQueue) {
            packetQueue.notifyAll();
        }
        
    }
    
    public static int getSsid() {
        return ssid;
    }
    
    public static void setSsid(int ssid) {
        PacketWriter.ssid = ssid;
    }
    
    /**
     * Constructs and returns the next packet from the outgoing message,
     * or a header-only heartbeat packet if the message is empty.
     *
     * @return the next packet or null if no packet was created
     */
    private byte[] buildPacket() {
        byte[] packet = null;
        String message = null;
        // Sleep if no message is ready to be sent.
        while (!stopped) {
            try {
                // poll and wait happen under one lock, and sendPacket notifies under that lock, so
                // a message queued between them cannot go unnoticed.
                synchronized (packetQueue) {
                    message = packetQueue.poll();
                    if (message != null) {
                        break;
                    }
                    if (!stopped) {
                        packetQueue.wait();
                    }
                }
                
            } catch (InterruptedException ie) {
            }
        }
        
        byte[] messageArray = null;
        
        // Null only after a stop; an empty string is how callers ask for a heartbeat.
        if (message == null || message.length() == 0) {
            messageArray = new byte[16];
            byte[] head = NetRuntime.intToBytes(1);
            byte[] seesionId = NetRuntime.intToBytes(ssid);
            byte[] type = NetRuntime.intToBytes(0);
            byte[] length = NetRuntime.intToBytes(0);
            System.arraycopy(head, 0, messageArray, 0, head.length);
            System.arraycopy(seesionId, 0, messageArray, 4, seesionId.length);
            System.arraycopy(type, 0, messageArray, 8, type.length);
            System.arraycopy(length, 0, messageArray, 12, length.length);
            packet = messageArray;
            return packet;
        }
        
        byte[] head = NetRuntime.intToBytes(1);
        byte[] seesionId = NetRuntime.intToBytes(ssid);
        byte[] type = NetRuntime.intToBytes(0);
        
        // 先把json字符串转换成字节数组
        try {
            // Length is counted in UTF-8 bytes, not characters; for example "{}" is 2 bytes,
            // giving an 18-byte packet with 2 in the field at offset 12.
            messageArray = message.getBytes("UTF-8");
            int messageSize = messageArray.length;
            // message字节流的长度也要知道
            byte[] mesageLength = NetRuntime.intToBytes(messageSize);
            
            int bufferSize = 16 + messageSize;
            packet = new byte[bufferSize];
            
            System.arraycopy(head, 0, packet, 0, head.length);
            System.arraycopy(seesionId, 0, packet, 4, seesionId.length);
            System.arraycopy(type, 0, packet, 4 + 4, type.length);
            System.arraycopy(mesageLength, 0, packet, 4 + 4 + 4, mesageLength.length);
            System.arraycopy(messageArray, 0, packet, 4 + 4 + 4 + 4, messageArray.length);
            
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        
        return packet;
    }

}
