/*
 * Stand-in for the Digits kit's controller of a screen (obfuscated com.digits.sdk.android.an): a plain stand-in.
 */
package com.digits.sdk.android;

interface an {
}
