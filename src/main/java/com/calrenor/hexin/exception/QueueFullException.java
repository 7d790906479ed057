package com.calrenor.hexin.exception;

/**
 * Thrown when no more instance ids can be handed out. Unchecked: the registries that may throw it
 * declare no throws clause.
 */
public class QueueFullException extends RuntimeException {
}
