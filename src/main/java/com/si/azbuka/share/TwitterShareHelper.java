/*
 * Declares an empty class in the share package; it has no members.
 */
package com.si.azbuka.share;

public class TwitterShareHelper {
}
