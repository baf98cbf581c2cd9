/*
 * Holds one breadcrumb message with its timestamp in milliseconds. It can serialize itself to
 * bytes, a long followed by a modified-UTF string, or format itself as a text line that uses a
 * formatter shared by every instance.
 */
package com.flurry.android.impl.crash;

import com.flurry.android.impl.core.util.GeneralUtil;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Locale;

public final class CrashBreadcrumb {
   private static final String TIMESTAMP_FORMAT = "yyyy-MM-dd'T'HH:mm:ssZ";
   private static SimpleDateFormat dateFormat = new SimpleDateFormat(TIMESTAMP_FORMAT, Locale.US);
   
   private String breadcrumb;
   private long timestamp;
   
   public CrashBreadcrumb(String breadcrumb, long timestamp) {
      this.breadcrumb = breadcrumb;
      this.timestamp = timestamp;
   }
   
   public String getBreadcrumb() {
      return breadcrumb;
   }
   
   public long getTimestamp() {
      return timestamp;
   }
   
   public byte[] getBytes() {
      byte[] bytes;
      
      DataOutputStream dos = null;
      try {
         ByteArrayOutputStream bos = new ByteArrayOutputStream();
         dos = new DataOutputStream(bos);
         // Readers must read the long and then the UTF string, in this order. If writing fails,
         // for example when the encoded text is over 65535 bytes, an empty array is returned.
         dos.writeLong(timestamp);
         dos.writeUTF(breadcrumb);
         dos.flush();
         bytes = bos.toByteArray();
      } catch (IOException e) {
         bytes = new byte[0];
      } finally {
         GeneralUtil.safeClose(dos);
      }
      
      return bytes;
   }
   
   @Override
   public String toString() {
      String formatted;
      // SimpleDateFormat is not thread-safe, and this one static instance is shared by every
      // breadcrumb.
      synchronized (dateFormat) {
         formatted = dateFormat.format(timestamp);
      }
      return (formatted + ": " + breadcrumb + "\n");
   }
}
