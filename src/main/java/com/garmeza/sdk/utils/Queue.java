package com.garmeza.sdk.utils;

/**
 * FIFO queue of log entries, implemented by CircularFifoBuffer.
 */
public interface Queue {

    int size();

    boolean isEmpty();

    boolean isFull();

    void enqueue(Object obj) throws QueueFullException;

    Object dequeue() throws QueueEmptyException;

    String getBufferDump();
}
