/*
 * Holds the state of one queued disk cache entry: its name, path, size, timestamp, sequence, tag,
 * count and handler, with -1 marking an unset index or size. Its kind comes from the attached
 * callback, and PriorityComparator orders items by that kind and then by sequence, so a callback
 * must be set before items are compared.
 */
package com.torrobex.sdk.queue;

import java.util.Comparator;

public class QueueItem {
  private DiskCache.Callback callback = null;
  /**
   * Defaults to 3 until setPriority is called; PriorityComparator does not read it.
   */
  private int priority = 3;
  private int index = -1;
  private String name = null;
  private String fileName = null;
  private String path = null;
  private long size = -1L;
  private long timestamp = 0L;
  private boolean pinned = false;
  private long sequence = 0L;
  private int count = 0;
  private String tag = null;
  private DiskCache.MessageHandler handler = null;

  public int getKind() {
    // Throws if no callback has been set.
    return this.callback.getKind();
  }

  public void setCallback(DiskCache.Callback callback) {
    this.callback = callback;
  }

  public int getCount() {
    return this.count;
  }

  public void setCount(int count) {
    this.count = count;
  }

  public void setTag(String value) {
    this.tag = value;
  }

  public String getTag() {
    return this.tag;
  }

  public int getPriority() {
    return this.priority;
  }

  public void setPriority(int priority) {
    this.priority = priority;
  }

  public boolean hasIndex() {
    return this.index != -1;
  }

  public int getIndex() {
    return this.index;
  }

  public String getName() {
    return this.name;
  }

  public void setName(String name) {
    this.name = name;
  }

  public String getFileName() {
    // Derived lazily from the last path segment and cached, so a later setPath leaves it
    // unchanged. Example: "cache/ads/a.mp4" gives "a.mp4", and because split drops trailing empty
    // strings, "cache/ads/" gives "ads".
    if (this.path != null && this.fileName == null) {
      String[] splits = this.path.split("/");
      this.fileName = splits[splits.length - 1];
    }

    return this.fileName;
  }

  public String getPath() {
    return this.path;
  }

  public void setPath(String path) {
    this.path = path;
  }

  public long getSize() {
    return this.size;
  }

  public boolean hasSize() {
    return this.size != -1L;
  }

  public void setSize(long size) {
    this.size = size;
  }

  public long getTimestamp() {
    return this.timestamp;
  }

  public void setTimestamp(long value) {
    this.timestamp = value;
  }

  public DiskCache.MessageHandler getHandler() {
    return this.handler;
  }

  public void setHandler(DiskCache.MessageHandler handler) {
    this.handler = handler;
  }

  public void setSequence(long sequence) {
    this.sequence = sequence;
  }

  public long getSequence() {
    return this.sequence;
  }

  // Higher kind first; equal kinds ordered by ascending sequence.
  public static class PriorityComparator implements Comparator<QueueItem> {
    @Override
    public int compare(QueueItem o1, QueueItem o2) {
      return this.compareItems(o1, o2);
    }

    public int compareItems(QueueItem o1, QueueItem o2) {
      // Example: kinds 2 and 1 give 1 - 2 = -1, so the kind-2 item comes first; equal kinds with
      // sequences 5 and 7 give -2, so sequence 5 comes first.
      return o1.getKind() != o2.getKind()?o2.getKind() - o1.getKind():(int)(o1.getSequence() - o2.getSequence());
    }
  }
}
