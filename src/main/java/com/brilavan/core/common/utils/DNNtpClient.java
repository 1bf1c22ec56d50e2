/*
 * Runs one SNTP exchange over UDP and keeps the result in three fields that the getters expose.
 * requestTime stamps a 48-byte client packet with the local wall-clock time and receives the reply
 * into the same buffer. It then combines the server's receive and transmit stamps with the locally
 * measured elapsed time into a clock offset. The private helpers convert between Unix milliseconds
 * and the NTP format of 32-bit seconds plus a 32-bit fraction. The getters return the values from
 * the last successful request, or 0 before one.
 */
package com.brilavan.core.common.utils;

import android.os.SystemClock;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;

/**
 * SNTP 客户端 (RFC 4330)
 */
public class DNNtpClient {
    private static final int NTP_PORT = 123;
    private static final int NTP_PACKET_SIZE = 48;
    private static final int NTP_MODE_CLIENT = 3;
    private static final int NTP_VERSION = 3;
    private static final int TRANSMIT_TIME_OFFSET = 40;
    private static final int RECEIVE_TIME_OFFSET = 32;
    private static final int ORIGINATE_TIME_OFFSET = 24;
    // 1900-01-01 到 1970-01-01 的秒数
    private static final long OFFSET_1900_TO_1970 = ((365L * 70L) + 17L) * 24L * 60L * 60L;

    private long ntpTime;
    /**
     * Holds elapsedRealtime at the moment ntpTime was taken, so the current NTP time is ntpTime
     * plus the ticks elapsed since this value.
     */
    private long ntpTimeReference;
    private long timeOffset;

    /**
     * Blocks up to timeout ms on receive (0 waits without limit). It returns false on a timeout,
     * an unresolvable host or a reply with no transmit stamp, and then leaves the earlier results
     * unchanged.
     */
    public boolean requestTime(String host, int timeout) {
        try (DatagramSocket socket = new DatagramSocket()) {
            socket.setSoTimeout(timeout);
            InetAddress address = InetAddress.getByName(host);
            byte[] buffer = new byte[NTP_PACKET_SIZE];
            // Mode 3 in the low three bits and version 3 in bits 3 to 5 give 0x1B; the rest of the
            // packet stays zero.
            buffer[0] = NTP_MODE_CLIENT | (NTP_VERSION << 3);
            long requestTime = System.currentTimeMillis();
            // The monotonic tick count brackets the exchange, so a wall-clock change during the
            // wait can't skew the measured duration or the derived responseTime.
            long requestTicks = SystemClock.elapsedRealtime();
            writeTimeStamp(buffer, TRANSMIT_TIME_OFFSET, requestTime);
            socket.send(new DatagramPacket(buffer, buffer.length, address, NTP_PORT));
            // The reply reuses the request buffer and overwrites it, so the stamps read below are
            // the server's, with originate being its copy of the request's transmit stamp.
            DatagramPacket response = new DatagramPacket(buffer, buffer.length);
            socket.receive(response);
            long responseTicks = SystemClock.elapsedRealtime();
            long responseTime = requestTime + (responseTicks - requestTicks);

            long originateTime = readTimeStamp(buffer, ORIGINATE_TIME_OFFSET);
            long receiveTime = readTimeStamp(buffer, RECEIVE_TIME_OFFSET);
            long transmitTime = readTimeStamp(buffer, TRANSMIT_TIME_OFFSET);
            if (transmitTime == 0) {
                return false;
            }
            long roundTripTime = (responseTicks - requestTicks) - (transmitTime - receiveTime);
            // This is the SNTP offset ((T2-T1)+(T3-T4))/2. For example, originate 1000, receive
            // 1600, transmit 1610 and response 1220 give (600+390)/2 = 495 ms and ntpTime 1715.
            // With 220 ms between the tick readings, the round trip is 220-10 = 210 ms.
            timeOffset = ((receiveTime - originateTime) + (transmitTime - responseTime)) / 2;
            ntpTime = responseTime + timeOffset;
            ntpTimeReference = responseTicks;
            LogUtil.d("DNNtpClient", host + " round trip: " + roundTripTime + "ms, offset: " + timeOffset + "ms");
            return true;
        } catch (Exception e) {
            LogUtil.d("DNNtpClient", "request time failed: " + host + " " + e);
            return false;
        }
    }

    public long getNtpTime() {
        return ntpTime;
    }

    public long getNtpTimeReference() {
        return ntpTimeReference;
    }

    public long getTimeOffset() {
        return timeOffset;
    }

    private long read32(byte[] buffer, int offset) {
        // Masking each byte with 0xffL stops sign extension, so bytes FF FF FF FF read as
        // 4294967295 rather than -1.
        return ((buffer[offset] & 0xffL) << 24) | ((buffer[offset + 1] & 0xffL) << 16)
                | ((buffer[offset + 2] & 0xffL) << 8) | (buffer[offset + 3] & 0xffL);
    }

    private long readTimeStamp(byte[] buffer, int offset) {
        long seconds = read32(buffer, offset);
        long fraction = read32(buffer, offset + 4);
        // An all-zero stamp maps to 0 instead of a date in 1900, which is what the transmitTime ==
        // 0 check relies on.
        if (seconds == 0 && fraction == 0) {
            return 0;
        }
        // The fraction counts units of 1/2^32 second, so 0x80000000 becomes 500 ms.
        return ((seconds - OFFSET_1900_TO_1970) * 1000) + ((fraction * 1000L) / 0x100000000L);
    }

    private void writeTimeStamp(byte[] buffer, int offset, long time) {
        long seconds = time / 1000L;
        long milliseconds = time - seconds * 1000L;
        seconds += OFFSET_1900_TO_1970;
        for (int i = 3; i >= 0; i--) {
            buffer[offset + i] = (byte) (seconds & 0xff);
            seconds >>= 8;
        }
        // This is the inverse of the fraction read: 500 ms gives 500 × 2^32 / 1000 = 0x80000000.
        // Both loops write big-endian, from the last byte down.
        long fraction = milliseconds * 0x100000000L / 1000L;
        for (int i = 7; i >= 4; i--) {
            buffer[offset + i] = (byte) (fraction & 0xff);
            fraction >>= 8;
        }
    }
}
