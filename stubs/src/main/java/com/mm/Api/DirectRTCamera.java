/*
 * Stand-in for the play component's real-time (live) camera of a device (com.mm.Api).
 */
package com.mm.Api;

public class DirectRTCamera extends DirectBaseCamera {
}
