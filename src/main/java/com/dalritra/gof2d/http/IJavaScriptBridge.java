package com.dalritra.gof2d.http;

/**
 * A web view's bridge to the page's JavaScript; named only as a parameter type.
 */
public interface IJavaScriptBridge
{
}
