/*
 * Unchecked exception that Queue.enqueue declares for a full queue.
 */
package com.garmeza.sdk.utils;

public class QueueFullException extends RuntimeException {
}
