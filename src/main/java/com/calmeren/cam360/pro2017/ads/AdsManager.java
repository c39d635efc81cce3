/*
 * Declares a public class with no fields or methods.
 */
package com.calmeren.cam360.pro2017.ads;

public class AdsManager {
}
