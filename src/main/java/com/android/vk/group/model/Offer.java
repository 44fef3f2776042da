/*
 * Serializable holder of an item name and an id, both strings.
 */
package com.android.vk.group.model;

import java.io.Serializable;

public class Offer implements Serializable {
	
	public String itemName;
	public String id;
}
