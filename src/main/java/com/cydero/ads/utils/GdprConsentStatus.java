/*
 * Lists the four consent states as plain constants without data, UNKNOWN first.
 */
package com.cydero.ads.utils;

/** The GDPR consent status reported to Unity. */
public enum GdprConsentStatus {
    UNKNOWN,
    DOES_NOT_APPLY,
    YES,
    NO
}
