/*
 * Accessibility context for a badge icon that reports the icon role and a fixed 20-by-20 size, and
 * reads and writes its description on the icon itself. It has no parent, children, states or
 * locale, and answers those queries with null, -1 or 0.
 */
package unnamed;

import java.util.Locale;

import javax.accessibility.Accessible;
import javax.accessibility.AccessibleContext;
import javax.accessibility.AccessibleIcon;
import javax.accessibility.AccessibleRole;
import javax.accessibility.AccessibleStateSet;

public final class BadgeAccessibleContext extends AccessibleContext implements AccessibleIcon {

   private BadgeIcon icon;

   protected BadgeAccessibleContext(final BadgeIcon icon) {
       this.icon = icon;
   }

   public final AccessibleRole getAccessibleRole() {
       return AccessibleRole.ICON;
   }
   
   public final AccessibleStateSet getAccessibleStateSet() {
       return null;
   }

   public final Accessible getAccessibleParent() {
       return null;
   }

   public final int getAccessibleIndexInParent() {
       return -1;
   }

   public final int getAccessibleChildrenCount() {
       return 0;
   }    

   public final Accessible getAccessibleChild(int i) {
       return null;
   }

   public final java.util.Locale getLocale() {
       return null;
       }

   /**
    * Reads the icon's own description field, so a change made through the setter is seen by both
    * the icon and this context.
    */
   public final String getAccessibleIconDescription() {
       return icon.description;
   }
   
   public final void setAccessibleIconDescription(String description) {
       icon.description = description;
   }

   /**
    * Matches the 20-pixel size the icon reports for painting.
    */
   public final int getAccessibleIconHeight() {
       return 20;
   }
   
   public final int getAccessibleIconWidth() {
       return 20;
   }
}
