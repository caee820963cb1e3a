/*
 * Runs a dedicated reader that decodes packets from a Bluetooth input stream and sorts them into
 * two queues shared with the owning connection code: ACK and ERROR packets go to the ack queue
 * tagged with a rising sequence number, and DATA packets go to the data queue. Control events
 * travel through the data queue as envelopes without a packet: REQUEST_RESTART when a queue passes
 * its size limit, and STREAM_CLOSED when reading stops because of interruption, an I/O error or a
 * malformed packet. In each of those stop cases the thread ends right after posting STREAM_CLOSED.
 */
package com.zennolor.automotive.caravremote.bluetoothclient.connection;

import app.common.support.Logger;
import app.protocol.codec.DppDebugLog;
import app.protocol.codec.PacketCodec;

import com.zennolor.asc.cse.lch.welleza.data.DppDebugKey;
import com.zennolor.asc.cse.poi.ocean2nd.data.BtMessage;
import com.zennolor.asc.cse.poi.ocean2nd.data.PacketEnvelope;

import java.io.IOException;
import java.io.InputStream;
import java.util.concurrent.BlockingQueue;

public class ReceiveThread extends Thread {
    private static final String TAG = ReceiveThread.class.getSimpleName();
    private PacketCodec packetReader;
    private InputStream inputStream;
    private BlockingQueue<PacketEnvelope<BtMessage>> ackQueue;
    private BlockingQueue<PacketEnvelope<?>> dataQueue;
    /**
     * Counts the ACK and ERROR packets queued so far, so the first one queued gets 1; only run
     * writes it, and volatile lets other threads see the latest value through getSequence.
     */
    private volatile int sequence;

    public ReceiveThread(InputStream inputStream, BlockingQueue<PacketEnvelope<BtMessage>> ackQueue,
                         BlockingQueue<PacketEnvelope<?>> dataQueue) {
        super(TAG);
        this.inputStream = inputStream;
        this.ackQueue = ackQueue;
        this.dataQueue = dataQueue;
        this.packetReader = new PacketCodec();
    }

    private void closeInputStream() {
        Logger.verbose(TAG, "closeInputStream");
        if (this.inputStream != null) {
            try {
                this.inputStream.close();
                Logger.verbose(TAG, "Input stream finished");
            } catch (IOException e) {
                Logger.error(TAG, "Failed to close input stream");
                e.printStackTrace();
            }
            // Clearing the field makes later calls return at once, so a second close never touches
            // the stream.
            this.inputStream = null;
        }
    }

    public int getSequence() {
        return sequence;
    }

    @Override
    public void run() {
        super.run();
        Logger.verbose(TAG, "BtReceive thread is created");
        try {
            Logger.verbose(TAG, "BtReceive thread: run()");
            BtMessage packet;
            while (true) {
                // Interruption is only checked between reads, and on this path the stream is left
                // open, unlike the malformed-packet path.
                if (isInterrupted()) {
                    Logger.verbose(TAG, "Abort request for receive thread");
                    PacketEnvelope envelope = new PacketEnvelope(PacketEnvelope.Direction.STREAM_CLOSED);
                    this.dataQueue.put(envelope);
                    break;
                }
                try {
                    // The dump flag is checked again on every read, so toggling the debug key
                    // takes effect on the next packet.
                    packet = this.packetReader.readPacketLogged(this.inputStream, DppDebugLog.isEnabled(DppDebugKey.LOG_DUMP_RECEIVE_PACKET));
                } catch (IOException e) {
                    Logger.verbose(TAG, "IOException on receive thread. Aborting receive thread");
                    this.dataQueue.put(new PacketEnvelope<>(PacketEnvelope.Direction.STREAM_CLOSED));
                    break;
                }
                if (packet != null) {
                    if (packet.getCategory() != null) {
                        Logger.verbose(TAG, "BtReceive thread: processing packet");
                        PacketEnvelope<?> envelope = null;
                        switch (packet.getCategory()) {
                            case ACK:
                            case ERROR:
                                // With 9 acks waiting, the packet is queued; at 10 it is dropped
                                // and a REQUEST_RESTART goes to the data queue instead.
                                if (this.ackQueue.size() < 10) {
                                    this.ackQueue.put(new PacketEnvelope<BtMessage>(PacketEnvelope.Direction.RECEIVE, packet, ++this.sequence));
                                    continue;
                                }
                                Logger.verbose(TAG, "ACK_QUEUE_LIMIT OVER " + this.ackQueue.size());
                                envelope = new PacketEnvelope<>(PacketEnvelope.Direction.REQUEST_RESTART);
                                this.dataQueue.put(envelope);
                                continue;
                            case DATA:
                                // At 30 or more waiting entries, the DATA packet is dropped and
                                // replaced by a REQUEST_RESTART envelope.
                                if (this.dataQueue.size() < 30) {
                                    envelope = new PacketEnvelope<BtMessage>(PacketEnvelope.Direction.RECEIVE, packet);
                                } else {
                                    Logger.verbose(TAG, "BT_QUEUE_LIMIT OVER " + this.dataQueue.size());
                                    envelope = new PacketEnvelope<>(PacketEnvelope.Direction.REQUEST_RESTART);
                                }
                                this.dataQueue.put(envelope);
                                continue;
                            default:
                                Logger.error(TAG, "Bad packet that have unknown Type." + packet.getCategory());
                                break;
                        }
                    } else {
                        Logger.error(TAG, "Bad packet that don't have Type." + packet.toString());
                    }
                    // Reached only for a packet with no category or an unknown one; such a packet
                    // ends the connection.
                    closeInputStream();
                    this.dataQueue.put(new PacketEnvelope<>(PacketEnvelope.Direction.STREAM_CLOSED));
                    break;
                }
            }
        } catch (InterruptedException e1) {
            // Thrown by a blocked put; the stream is closed here, but no STREAM_CLOSED envelope is
            // posted.
            closeInputStream();
        }
        Logger.verbose(TAG, "BtReceive thread is finished");
    }
}
