/*
 * Keeps a fixed-size first-in first-out queue in an array, where front marks the oldest item and
 * rear the next free slot, and both wrap modulo bufferSize. One slot always stays empty so that
 * front == rear means empty, so n slots hold at most n - 1 items. When the buffer is full, enqueue
 * drops the oldest item, so the buffer keeps the most recent entries.
 */
package com.garmeza.sdk.utils;

public class CircularFifoBuffer implements Queue {

    private static String TAG = "Garmeza CircularFIFOBuffer";
    private static final int capacity = 5;
    private final int bufferSize;

    private int front = 0;
    private int rear = 0;
    private Object[] buffer;

    public CircularFifoBuffer() {
        this(capacity);
    }

    /**
     * Capacity must be at least 2 to hold anything: with 1 slot, every enqueue leaves front ==
     * rear.
     */
    public CircularFifoBuffer(int capacity) {
        bufferSize = capacity;
        buffer = new Object [bufferSize];
    }

    @Override
    public int size() {
        if (rear >= front) return (rear - front);

        return (bufferSize - front + rear);
    }

    @Override
    public boolean isEmpty() {
        return rear == front;
    }

    @Override
    public boolean isFull() {
        int diff = rear - front;
        // Full when rear sits one slot behind front. The difference is -1 after wrapping, or
        // bufferSize - 1 when front is 0.
        return (diff == -1) || (diff == bufferSize - 1);
    }

    @Override
    public void enqueue(final Object obj) throws QueueFullException {
        if (isFull()) {
            // remove one front element if the buffer is full
            buffer[front] = null;
            // With 5 slots, front 0 and rear 4: slot 0 is cleared, front becomes 1, the item goes
            // into slot 4, and rear wraps to 0, still holding 4 items.
            front = (front + 1) % bufferSize;

            //then add element to the buffer
            buffer[rear] = obj;
            rear = (rear + 1) % bufferSize;

        } else {
            buffer[rear] = obj;
            rear = (rear + 1) % bufferSize;
        }
    }

    @Override
    public Object dequeue() throws QueueEmptyException {
        if (! isEmpty()) {
            Object item = buffer[front];
            buffer[front] = null;
            front = (front + 1) % bufferSize;
            return item;
        }
        else{
            throw new QueueEmptyException();
        }
    }

    @Override
    public String getBufferDump() {
        StringBuilder sb = new StringBuilder("");
        String sep = "\n";
        int i = front;
        while (i != rear) {
            sb.append(sep).append(buffer[i]);
            i = (i+1) % bufferSize;
        }

        return sb.toString();
    }
}
