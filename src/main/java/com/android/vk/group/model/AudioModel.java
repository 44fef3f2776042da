/*
 * Plain holder pairing an Audio with a string id and attachment number.
 */
package com.android.vk.group.model;

import com.perm.kate.api.Audio;

public class AudioModel {
  public Audio audio;
  public String id;
  public int attachmentNumber;
}
