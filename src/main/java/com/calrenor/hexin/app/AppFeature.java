package com.calrenor.hexin.app;

/**
 * Feature holder handed to MiddlewareProxy.init. Nothing reads a member of it.
 */
public class AppFeature {
}
