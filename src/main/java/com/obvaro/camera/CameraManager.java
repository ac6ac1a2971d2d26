/*
 * Declares a final class with no fields or methods.
 */
package com.obvaro.camera;

public final class CameraManager {

}
