/*
 * Unchecked exception that Queue.dequeue declares for an empty queue.
 */
package com.garmeza.sdk.utils;

public class QueueEmptyException extends RuntimeException {
}
