/*
 * Stand-in for the Facebook SDK 3.x graph object (com.facebook.model.GraphObject): a plain stand-in, called
 * members only. A graph object is a set of named values; cast views it as another graph object interface.
 */
package com.facebook.model;

public interface GraphObject {
    <T extends GraphObject> T cast(Class<T> graphObjectClass);
}
