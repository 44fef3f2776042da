/*
 * Declares an empty public class with no fields or methods of its own.
 */
package com.android.vk.group.managers;

public class ConnectionManager {
}
