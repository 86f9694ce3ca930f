/* Stand-in for the Tencent QQ SDK (com.tencent.tauth / com.tencent.open), not served by any registry: written
 * from this app's callers. Nothing is sent anywhere: a share ends in the listener's onCancel. */
package com.tencent.tauth;

/** The stand-in never fails with an error (shares end in onCancel), so nothing is made of one. */
public class UiError {
}
