package com.anjlab.android.iab.v3;

/**
 * Stands in for the in-app billing library's record of a purchase; the stand-in store never makes one.
 */
public class TransactionDetails {
}
