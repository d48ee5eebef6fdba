/*
 * Stand-in for the play component's camera description (com.mm.Api.Camera): what a window of the
 * play window is asked to play.
 */
package com.mm.Api;

public class Camera {
}
