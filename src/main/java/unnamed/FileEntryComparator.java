/*
 * Orders list entries by comparing the files wrapped in two ExistingFile entries; ProxyBypassPage
 * uses it to keep its favorites list sorted.
 */
package unnamed;

import java.util.Comparator;

public final class FileEntryComparator
   implements
      Comparator {

   private ProxyBypassPage owner;

   FileEntryComparator(ProxyBypassPage owner) {
      this.owner = owner;
   }

   @Override
   public final boolean equals(final Object obj) {
      return true;
   }

   @Override
   public final int compare(Object o1, Object o2) {
      final FileHolder f1 = (ExistingFile)o1;
      final FileHolder f2 = (ExistingFile)o2;
      return f1.file.compareTo(f2.file);
   }
}
