/*
 * Declares an empty utility class with no fields or methods.
 */
package com.inter.sharesdk.util;

public class DistributeUtil {
}
