/*
 * Finds hosts on the local network by two routes at once: a UDP broadcast probe run by
 * UdpScanTask, and TCP connects to port 6793 on each address produced by expanding the local IP.
 * The constructor starts both on one cached thread pool, and a dispatcher runnable feeds PingTasks
 * while keeping at most six in flight, counted in the static pendingPings. Every answer in the
 * three-part dash form becomes a Host and goes through addHost, which drops duplicates and reports
 * new hosts on the main thread. When all pings end, the dispatcher stops the UDP loop, clears
 * XlinkAgent.scanning, reports the list or SCAN_NO_HOST, and resets the static state, so a second
 * scanner started meanwhile shares that state.
 */
package io.xlink.net;

import android.util.Log;

import io.xlink.net.network.NetRuntime;
import io.xlink.net.listener.XlinkScanListener;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadPoolExecutor;

public final class HostScanner {
    
    /**
     * Raised by the dispatcher and lowered in each PingTask's finally, both under the
     * HostScanner.class lock; volatile so the dispatcher's unlocked reads see the changes.
     */
    public static volatile int pendingPings = 0;// 执行ping 的线程数量
    /**
     * Keys are decimal strings "0" to "255"; a missing key is skipped without dispatching a ping.
     */
    private Map<String, String> hostMap;// 待ping 的ip 集合，键为 0-255
    protected static boolean scanning = true;// 扫描状态
    
    /**
     * Stays null until the first host arrives, so null at the end is what selects the SCAN_NO_HOST
     * failure.
     */
    private static ArrayList<Host> foundHosts;// 扫描的集合
    
    ThreadPoolExecutor executor;
    private static XlinkScanListener listener;
    
    // 主机响应数据的最大长度，与 UdpScanTask 接收缓冲区大小一致
    private static final int MAX_RESPONSE_LENGTH = 200;
    
    /**
     * Synchronized on the class, so UDP and TCP answers for the same host are merged by the
     * equals-based contains check before the listener hears of them.
     */
    public static synchronized void addHost(final Host host) {
        if (foundHosts == null) {
            foundHosts = new ArrayList<Host>();
        }
        if (!foundHosts.contains(host)) {
            foundHosts.add(host);
            XlinkAgent.postToMainThread(new Runnable() {
                
                @Override
                public void run() {
                    listener.onQueryHost(host);
                    
                }
            });
        }
    }
    
    /**
     * 扫描局域网中的所有活动ip
     */
    public HostScanner(XlinkScanListener l) {

        scanning = true;
        // A cached pool adds threads on demand, so the UDP task, the dispatcher and up to six
        // pings all run concurrently.
        executor = (ThreadPoolExecutor) Executors.newCachedThreadPool();
    
        listener = l;
        String ip = XlinkMessage.getLocalIp();
        // Without a local IP the failure and onFinish are reported at once on the caller's thread
        // and no task is queued.
        if (ip == null || ip.equals("")) {
                XlinkAgent.scanning = false;
                listener.onFailure(XlinkCode.SCAN_NO_IP);
                l.onFinish();
                return;// 没有获取到本机ip
        }
    
        // Cleared before the UDP task starts so results of an earlier scan are not reported again.
        foundHosts = null;
        executor.execute(new UdpScanTask());
        // 扩展ip段
        hostMap = XlinkMessage.expandIpRange(ip);
        executor.execute(new Runnable() {
            
            @Override
            public void run() {
                try {
                    // Declared outside the loop so each pass resumes at the address where the
                    // previous one stopped.
                    int i = 0;
                    scanning = true;
                    pendingPings = 0;
                    while (scanning) {
                        // Stops as soon as six pings are in flight; for example, after dispatching
                        // 0 to 5, i is 6, the loop sleeps 100 ms and resumes at 6 once a ping has
                        // ended.
                        for (; i < 256 && pendingPings < 6; i++) {
                            String ip = hostMap.get(String.valueOf(i));
                            if (ip != null) {
                                // Same lock as the decrement in PingTask, so concurrent ++ and --
                                // lose no updates.
                                synchronized (HostScanner.class) {
                                    pendingPings++;
                                }
                                Log.d("ScanClinet", "ping ip " + ip);
                                executor.execute(new PingTask(ip, 6793));
                            }
                        }
                        // Only one pass over 0 to 255 is made; the scan ends once every dispatched
                        // ping has finished.
                        if (i > 255) {// 遍历完成一轮
                            scanning = false;
                        } else {
                            Thread.sleep(100);
                        }
                        
                    }
                    // Waits for the last pings, each bounded by the 250 ms connect timeout and the
                    // 2 s read timeout.
                    while (pendingPings > 0) {
                        Thread.sleep(100);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    
                } finally {
                    // Runs even after an exception, so the UDP receive loop is always told to
                    // stop.
                    UdpScanTask.finished = true;
                    XlinkAgent.scanning = false;

                    XlinkAgent.postToMainThread(new Runnable() {
                        
                        @Override
                        public void run() {
                            if (foundHosts == null) {
                                listener.onFailure(XlinkCode.SCAN_NO_HOST);
                            } else {
                                listener.onSucceed(foundHosts);
                            } 
                            listener.onFinish();
                            // Cleared inside the posted runnable, so they are reset only after the
                            // callbacks have used them.
                            listener = null;
                            foundHosts = null;
                        }
                    }); 
                    // shutdown lets running tasks such as the UDP receiver finish but accepts no
                    // new ones.
                    executor.shutdown();
                    executor = null;
                }
                
            }
        });
    }
    
    /**
     * 执行单播的扫描
     *
     */
    final class PingTask implements Runnable {
        /**
         * Held in fields so closeAll in the finally block can release whatever was opened before a
         * step failed.
         */
        private Socket socket = null;
        private String ip;
        private int port;
        
        private InputStream is;
        private ByteArrayOutputStream baos = null;
        
        public PingTask(String ip, int port) {
            this.ip = ip;
            this.port = 6793;
        }
        
        @Override
        public void run() {
            String ip = this.ip;
            int port = this.port;
            try {
                // 创建一个Socket，跟目标ip的指定端口建立连接
                socket = new Socket();
                InetSocketAddress inetSocketAddress = new InetSocketAddress(ip, this.port);
                // A short connect timeout keeps addresses with no listener from holding one of the
                // six slots for long.
                socket.connect(inetSocketAddress, 250);
                // A host that accepts but never answers ends the ping after 2 s.
                socket.setSoTimeout(2000);
                // 得到Socket读写流
                is = socket.getInputStream();
                // 响应包头
                byte[] hearidrByte = new byte[4];
                byte[] sessionByte = new byte[4];
                byte[] typeByte = new byte[4];
                byte[] packetLengthByte = new byte[4];
                // 读取server的响应包头
                readFully(is, hearidrByte);
                Log.e("", "ping " + ip + "成功");
                readFully(is, sessionByte);
                readFully(is, typeByte);
                readFully(is, packetLengthByte);
                // The fourth 4-byte header field is the body length; zero, negative or over 200
                // means no body is read and no host is added.
                int packetlength = NetRuntime.bytesToInt(packetLengthByte);
                if (packetlength > 0 && packetlength <= MAX_RESPONSE_LENGTH) {// server有数据返回
                    byte[] serverData = readBytes(is, packetlength);
                    String respMessage = new String(serverData);
                    System.out.println(respMessage);
                    // Expects exactly three dash-separated parts, host name second and version
                    // third; for example "x-gw01-2.1" gives host gw01 with version 2.1.
                    String[] message = respMessage.split("-");// 1:主机,2:版本号
                    if (message.length == 3) {
                        String host = message[1];
                        String ipAddress = ip;
                        Log.d("Tcp_Client", "扫描到主机：" + host + "   ip:" + ipAddress);
                        Host serverHost = new Host(host, ipAddress);
                        serverHost.setVersion(message[2]);
                        HostScanner.addHost(serverHost);
                    }
                }
            } catch (UnknownHostException e) {
                e.printStackTrace();
            } catch (IOException e) {
            } finally {
                closeAll();
                // Always lowered, even on failure, so the dispatcher's wait for pendingPings to
                // reach zero ends.
                synchronized (HostScanner.class) {
                    pendingPings--;
                }
                
            }
        }
        
        /**
         * Loops because read may return fewer bytes than asked; end of stream before the array is
         * full throws, which ends the ping.
         */
        private void readFully(InputStream in, byte[] b) throws IOException {
            int off = 0;
            while (off < b.length) {
                int nr = in.read(b, off, b.length - off);
                if (nr < 0) {
                    throw new IOException("stream closed");
                }
                off += nr;
            }
        }
        
        // 读取字节
        private byte[] readBytes(InputStream in, long n) throws IOException {
            // Reads in 100-byte chunks until n bytes arrive or the stream ends; for n = 150 that
            // is 100 then 50, and an early end returns fewer bytes.
            baos = new ByteArrayOutputStream();
            long remaining = n;
            byte[] buf = new byte[100]; // 100 byte buffer
            int nr;
            while (remaining > 0) {
                nr = in.read(buf, 0, (int) Math.min(buf.length, remaining));
                if (nr < 0) {
                    break;
                }
                remaining -= nr;
                baos.write(buf, 0, nr);
            }
            return baos.toByteArray();
        }
        
        // 关闭流，socket
        private void closeAll() {
            if (baos != null) {
                try {
                    baos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                } 
                baos = null;
            }
            if (is != null) {
                try {
                    is.close();
                } catch (Throwable th) {
                }
                is = null;
            }
            
            try {
                socket.close();
                socket = null;
            } catch (Exception e) {
            }
        }
        
    }
    
}
