/*
 * Stand-in for the Facebook SDK 3.x user (com.facebook.model.GraphUser): a plain stand-in, type only.
 */
package com.facebook.model;

public interface GraphUser {
}
