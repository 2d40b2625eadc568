/*
 * Declares a class in the share package whose only member is its logging tag.
 */
package com.si.azbuka.share;

public class VkShareHelper {
	private static final String TAG = VkShareHelper.class.getSimpleName();
}
